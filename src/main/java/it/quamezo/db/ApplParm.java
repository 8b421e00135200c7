/*
 * Holds the connection settings for one database and serves application parameters, text
 * resources, translations and URL rewrite rules, caching most of them in static maps that every
 * instance shares. Getters fill missing values lazily, some from the properties file named by
 * getPropertyFileName() or from "f3", and getResource looks first in the parameter table and then
 * in a ResourceBundle. The shared caches are keyed by strings built from dbType, database, user
 * and password, so the setters for those fields clear the key with setApCode(null). The reset
 * methods drop cached entries so the next getParm, getRewriteRule or translate call rebuilds them.
 */
package it.quamezo.db;

import it.quamezo.common.Parm;
import it.quamezo.common.TtFont;
import it.quamezo.util.Debug;
import it.quamezo.util.FileWr;
import it.quamezo.util.SimpleDateFormat;
import it.quamezo.util.StringTokenizer;
import it.quamezo.util.Vectumerator;

import java.io.FileInputStream;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gestione parametri def-prodotto, env-macchina (f3). Utile per trasferire parametri, connessioni, da
 * progetto a progetto.
 */
public class ApplParm extends Debug implements Serializable {
  private static final long serialVersionUID = 1625626154486087748L;

  /**
   * hmNf0 to hmNf5 map a Locale to a NumberFormat with 0 to 5 fraction digits; cachedNumberFormat
   * fills them and locks on each map while reading or writing it.
   */
  private static HashMap<Locale, NumberFormat> hmNf0 = new HashMap<Locale, NumberFormat>();

  private static HashMap<Locale, NumberFormat> hmNf1 = new HashMap<Locale, NumberFormat>();

  private static HashMap<Locale, NumberFormat> hmNf2 = new HashMap<Locale, NumberFormat>();

  private static HashMap<Locale, NumberFormat> hmNf3 = new HashMap<Locale, NumberFormat>();

  private static HashMap<Locale, NumberFormat> hmNf4 = new HashMap<Locale, NumberFormat>();

  private static HashMap<Locale, NumberFormat> hmNf5 = new HashMap<Locale, NumberFormat>();

  /**
   * Locale objects cached by lower-case language code, built once per code in getLocale and read
   * under a lock on this map.
   */
  private static HashMap<String, Locale> hmLocale = new HashMap<String, Locale>();

  /**
   * Important:<br>
   * note: this query will be connect-pooling in cache, it MUST be fast, must return one column, and
   * the value is not important
   */
  public static final String DB_VALIDATION_QUERY = "SELECT 1";
  /**
   * Built as dbType + database + user + password when empty, and used as the key for the rewrite
   * rules and, with a language prefix, for cached dictionaries.
   */
  private String apCode; // la chiave deve essere sempre non vuota.
  private boolean block = true;
  public static final int CONNECTION_LIFE_TIME_DEFAULT_MIN = 0;
  private int connectionLifeTime = 0;
  private String database;
  public static final String DB_PROPERTIES_FILE = "f3";

  public static final String PROP_DB_DRIVER = "dbDriver";
  public static final String PROP_DB_DATABASE = "database";

  public static final String PROP_DB_PASSWORD = "password";
  public static final String PROP_DB_ATINAV_PASSWORD = "atinavPassword";
  public static final String PROP_DB_INITIAL_CONS = "initialCons";
  public static final String PROP_DB_REUSE_CONS = "reuseCons";
  public static final String PROP_DB_TIMEOUT = "timeout";
  public static final String PROP_DB_USER = "user";
  public static final String PROP_DB_CATALOG = "catalog";
  public static final String PROP_DB_PROPERTY_FILE = "dbPropertyFile";
  public static final String PROP_DB_PROPERTY_DEFAULT_FILE = "f3";

  public static final String PROP_DB_MAX_CONS = "maxCons";
  public static final String PROP_DB_MAX_CONNECTION_HITS = "maxConnectionHits";
  public static final String PROP_DB_CONN_LIFE_TIME = "connectionLifeTime";

  public static final String PROP_INSTANCE = "instance";
  public static final String USER = "User";

  private Properties dbEnvironProperty;
  private String dbAtinavpasswd;

  /**
   * 0 means not set: getDbType then tries to read it from the properties file on every call until
   * a non-zero value is stored.
   */
  private int dbType = 0;
  private SimpleDateFormat tsf;
  private SimpleDateFormat tsfForFile;

  /**
   * Pool defaults kept by the constructors that take no pool sizes: 1 initial connection, at most
   * 10, timeout 300.
   */
  private int initialCons = 1;
  private String langCode;
  private int maxConnectionHits = 0;
  private int maxCons = 10;
  private String mdwpath;
  private String password;

  public static final String PASSWORD = "Password";

  public static final String PROP_FALSE = "FALSE";

  public static final String PROP_TRUE = "true";
  private String propertyFileName;
  private ResourceBundle propertyResource;
  private boolean reuseCons = true;
  private SimpleDateFormat tf;
  private int timeout = 300;
  private String user;
  private SimpleDateFormat df;

  /**
   * Key of this connection in allWebAppParms; like apCode but with "_log" removed from the
   * database name, so a log database shares the parameters of its main one.
   */
  private String apCodeParms;

  /**
   * Parameter rows per apCodeParms, each table keyed by the row's codice; created lazily by
   * getParm and emptied by the reset methods.
   */
  private static ConcurrentHashMap<String, Hashtable<String, Parm>> allWebAppParms;

  /**
   * ResourceBundles keyed by language code + apCode; the reset methods may set it to null, and
   * getDictionarys creates a new empty table when that happens.
   */
  private static Hashtable<String, ResourceBundle> dictionarys;

  // key: chiave + "_" + codice lingua; value: chiave
  private static Hashtable<String, String> missedDictionaryKey = new Hashtable<>();

  /**
   * Rewrite rules per apCode, each table keyed by rule code; built on demand by getRewriteRule.
   */
  private static Hashtable<String, Hashtable<String, RewriteRule>> allRewriteRules = new Hashtable<>();

  private boolean isLogParm = false;

  private String catalog;

  public ApplParm() {
    super();
  }

  /**
   * @param theDbType
   * @param theDatabase
   * @param theUser
   * @param thePassword
   */
  @Deprecated
  public ApplParm(int theDbType, String theDatabase, String theUser, String thePassword) {
    super();
    dbType = theDbType;
    database = theDatabase;
    user = theUser;
    password = thePassword;
  }

  /**
   * catalog is stored but is not part of apCode, so two instances that differ only in catalog
   * share every cache entry.
   */
  public ApplParm(int theDbType, String theDatabase, String theCatalog, String theUser, String thePassword) {
    super();
    dbType = theDbType;
    database = theDatabase;
    user = theUser;
    password = thePassword;
    catalog = theCatalog;
  }

  /**
   * costruttore applParms x utilizzo connectionPooling.
   * 
   * 
   * @param theDbType
   * @param theDatabase
   * @param theUser
   * @param thePassword
   * @param initial_Cons
   * @param max_Cons
   * @param time_Out
   * @see CPConnection.
   * @see ConnectionPool.
   */
  @Deprecated
  public ApplParm(int theDbType, String theDatabase, String theUser, String thePassword, int initial_Cons, int max_Cons,
      int time_Out) {
    super();
    dbType = theDbType;
    database = theDatabase;
    user = theUser;
    password = thePassword;
    initialCons = initial_Cons;
    maxCons = max_Cons;
    timeout = time_Out;
  }

  /**
   * costruttore applParms x utilizzo connectionPooling.
   */
  public ApplParm(int theDbType, String theDatabase, String theCatalog, String theUser, String thePassword,
      int initial_Cons,
      int max_Cons, int time_Out) {
    super();
    dbType = theDbType;
    database = theDatabase;
    user = theUser;
    password = thePassword;
    initialCons = initial_Cons;
    maxCons = max_Cons;
    timeout = time_Out;
    catalog = theCatalog;
  }

  /**
   * The key is built once and kept until setApCode clears it; with no separators, dbType 3,
   * database "shop", user "u" and password "p" give "3shopup".
   */
  public String getApCode() {
    if (apCode == null || apCode.isEmpty()) {
      apCode = dbType + database + user + password;
    }
    return apCode;
  }

  /**
   * Only a "_log" found after position 0 is stripped, and replace removes every occurrence; dbType
   * 3, "shop_log", "u", "p" gives "3shopup", the same key as database "shop", so both read one
   * parameter table.
   */
  private String getApCodeParms() {
    if (apCodeParms == null || apCodeParms.isEmpty()) {
      // i parametri del DB secondario (_log) sono quelli del DB principale
      StringBuffer temp = new StringBuffer();
      String tempDB = database;

      if (database != null && database.indexOf("_log") > 0) {
        tempDB = database.replace("_log", "");
      }
      temp.append(dbType);
      temp.append(tempDB);
      temp.append(user);
      temp.append(password);
      apCodeParms = temp.toString();
    }
    return apCodeParms;
  }

  /**
   * Prefixing the class name of obj gives each DBAdapter subclass its own key on the same
   * connection.
   */
  public String getApCode(DBAdapter obj) {
    StringBuilder sb = new StringBuilder(obj.getClass().getName());
    sb.append(getApCode());
    return sb.toString();
  }

  /**
   * Svuota tutte le cache statiche (dizionari, parametri, regole di rewrite).
   */
  public static final void resetHashtable() {
    if (dictionarys != null) {
      dictionarys.clear();
    }
    if (allWebAppParms != null) {
      allWebAppParms.clear();
    }
    if (allRewriteRules != null) {
      allRewriteRules.clear();
    }
  }

  /**
   * Descrizione dei parametri di connessione.
   * 
   * @return java.lang.String
   */
  public String getApDescription() {
    // Goes through the getters, so building the text may trigger their lazy loads, such as reading
    // dbType or the password from a file.
    StringBuffer temp = new StringBuffer();
    temp.append("PropFile: " + getPropertyFileName());
    temp.append("\nSOURCE DB ");
    temp.append("\ndriver: " + getDbType());
    temp.append("\ndb name: " + getDatabase());
    temp.append("\nuser: " + getUser());
    temp.append("\npassword: " + getPassword());
    temp.append("\nConnection String: " + getConnectionString());
    temp.append("\ntimeout: " + getTimeout());
    temp.append("\ninitial cons: " + getInitialCons());
    temp.append("\nmax cons: " + getMaxCons());
    temp.append("\nAP CODE: " + getApCode());

    return temp.toString();
  }

  public int getConnectionLifeTime() {
    return connectionLifeTime;
  }

  public String getConnectionString() {
    // The prefix depends only on getDbType(), so it may read the properties file when dbType is
    // still 0.
    return DriversJdbc.getConnectionString(getDbType());
  }

  public String getDatabase() {
    // A null database becomes "test" and stays so; setDatabase is not called here, so apCode is
    // not cleared.
    if (database == null) {
      database = "test";
    }
    return database;
  }

  public SimpleDateFormat getDataFormat() {
    // DATA_FORMAT is resolved through getResource, so the parameter table wins over the properties
    // file; the format stays cached until resetCurrentApParms sets df to null.
    if (df == null) {
      if (getResource("DATA_FORMAT").isEmpty()) {
        df = new SimpleDateFormat("dd/MM/yyyy");
      } else {
        df = new SimpleDateFormat(getResource("DATA_FORMAT"));
      }
    }
    return df;
  }

  public Properties getDbEnvironProperty() {
    // Built once for a few dbType codes and then kept, so later changes to user or password do not
    // reach it; for any other code it stays null unless setDbEnvironProperty supplies it.
    if (dbEnvironProperty == null) {
      if (getDbType() == 13 || getDbType() == 14) {
        dbEnvironProperty = new Properties();
        if (!getUser().isEmpty()) {
          dbEnvironProperty.put("user", getUser());
        }
        if (!getPassword().isEmpty()) {
          dbEnvironProperty.put("password", getPassword());
        }
        dbEnvironProperty.put("encrypt", "false");
      } else if (getDbType() == 11
          && (!getDbAtinavpasswd().isEmpty() || !getMdwpath().isEmpty())) {
        dbEnvironProperty = new Properties();
        if (!getMdwpath().isEmpty()) {
          dbEnvironProperty.put("mdwpath", getMdwpath());
        }
        if (!getUser().isEmpty()) {
          dbEnvironProperty.put("user", getUser());
        }
        if (!getPassword().isEmpty()) {
          dbEnvironProperty.put("password", getPassword());
        }
        if (!getDbAtinavpasswd().isEmpty()) {
          dbEnvironProperty.put("dbpasswd", getDbAtinavpasswd());
        }
      } else if (getDbType() == 12) {
        dbEnvironProperty = new Properties();
        dbEnvironProperty.put("logonuser", getUser());
        dbEnvironProperty.put("logonpassword", getPassword());
      } else if (getDbType() == 3 || getDbType() == 17) {
        dbEnvironProperty = new Properties();
        if (!getUser().isEmpty()) {
          dbEnvironProperty.put("user", getUser());
        }
        if (!getPassword().isEmpty()) {
          dbEnvironProperty.put("password", getPassword());
        }
        if (getDbType() == 17) {
          dbEnvironProperty.put("autoReconnect", "true");
        }
        // per evitare messaggio publicKey
        dbEnvironProperty.put("allowPublicKeyRetrieval", "true");
        dbEnvironProperty.put("useSSL", "false");
      }
    }
    return dbEnvironProperty;
  }

  public String getDbAtinavpasswd() {
    if (dbAtinavpasswd == null) {
      dbAtinavpasswd = "";
    }
    return dbAtinavpasswd;
  }

  /**
   * @return Returns the dbType.
   */
  public int getDbType() {
    // se non impostato legge dbDriver dal file di properties
    if (dbType == 0) {
      Properties prop = new Properties();
      try (FileInputStream in = new FileInputStream(getPropertyFileName())) {
        prop.load(in);
        dbType = Integer.valueOf(prop.getProperty(PROP_DB_DRIVER));
      } catch (Exception e) {
      }
    }
    return dbType;
  }

  @Override
  public boolean getDebug() {
    // Only the exact text "true" enables debug. Before the parameters are loaded, getParm answers
    // DEBUG with "false", which is not empty, so the properties file is not consulted; any
    // exception makes getResource return "", which also means false.
    if (getResource("DEBUG").equals(PROP_TRUE)) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public String getDebugFile() {
    // An empty LOG_FILE, including the "" that getResource returns on error, falls back to the
    // inherited debug file.
    if (getResource("LOG_FILE").isEmpty()) {
      return super.getDebugFile();
    } else {
      return getResource("LOG_FILE");
    }
  }

  @Override
  public int getDebugLevel() {
    // While this connection's parameters are not cached, getParm returns a fixed DEBUG_LEVEL with
    // numero 0 without touching the database.
    return getParm("DEBUG_LEVEL").getNumeroInt();
  }

  public String getDefaultLangCode() {
    // ITALIAN se non settato LOCALE
    if (!getResource("LOCALE").isEmpty()) {
      return getResource("LOCALE").toLowerCase();
    } else {
      return Locale.ITALIAN.getLanguage();
    }
  }

  public String getDriverManager() {
    return DriversJdbc.getDriverManager(getDbType());
  }

  public int getInitialCons() {
    return initialCons;
  }

  public String getLangCode() {
    // Filled once from the default when empty; setLangCode ignores empty values, so it can only be
    // replaced by a non-empty code.
    if (langCode == null || langCode.isEmpty()) {
      langCode = getDefaultLangCode(); // lowercase
    }
    return langCode;
  }

  public Locale getLocale() {
    // The language code is used as both language and country, so "it" becomes it_IT and "en"
    // becomes en_EN; the first build of each code also prints a line to standard output.
    String lang = getLangCode();
    synchronized (hmLocale) {
      if (!hmLocale.containsKey(lang)) {
        Locale locale = new Locale(lang, lang);
        System.out.println("applparm getlocale  lang:" + lang);
        hmLocale.put(lang, locale);
      }
      return hmLocale.get(lang);
    }
  }

  public int getMaxConnectionHits() {
    return maxConnectionHits;
  }

  public int getMaxCons() {
    return maxCons;
  }

  public String getMdwpath() {
    if (mdwpath == null) {
      mdwpath = "";
    }
    return mdwpath;
  }

  /**
   * @return java.text.NumberFormat con due decimali
   */
  public NumberFormat getNf() {
    return getNf2();
  }

  public String getPassword() {
    // Always reads the fixed "f3" file, not getPropertyFileName(), and any failure is ignored;
    // after the first call the field is never null, at worst "".
    if (password == null) {
      // legge la password di default dal file f3
      Properties prop = new Properties();
      try (FileInputStream in = new FileInputStream(DB_PROPERTIES_FILE)) {
        prop.load(in);
        password = prop.getProperty(PROP_DB_PASSWORD);
      } catch (Exception e) {
      }

      if (password == null) {
        password = "";
      }
    }
    return password;
  }

  /**
   * f3 se non specificato un file property.
   * 
   * @return String
   */
  public String getPropertyFileName() {
    return propertyFileName == null ? DB_PROPERTIES_FILE : propertyFileName;
  }

  /**
   * @return ResourceBundle
   */
  private ResourceBundle getPropertyResource() {
    try {
      if (propertyResource == null) {
        propertyResource = ResourceBundle.getBundle(getPropertyFileName());
      }
    } catch (Exception e) {
      System.out.println(
          "ERROR!! ApplParm.getPropertyResource() property file: " + getPropertyFileName() + "\n" + e.getMessage());
    }
    return propertyResource;
  }

  /**
   * Prende prima dalla tabella parm poi dal file di properties.
   */
  @Override
  public String getResource(String key) {
    // Order: the text of the parameter row, then the properties file when that text is empty; any
    // exception, such as a failing database load, yields "". DEBUG and LOG_FILE errors go to
    // standard output, while other keys are logged at level 5.
    try {
      String temp = getParm(key).getTesto();
      if (!temp.isEmpty()) {
        return temp;
      } else {
        return getResourceFromPropertyFile(key);
      }
    } catch (Exception e) {
      if (key.equals("DEBUG") || key.equals("LOG_FILE")) {
        System.out.println("SEVERE ERROR!! DEBUG or LOG_FILE not set. ApplParm: " + e.getMessage()
            + " . Property file:" + getPropertyFileName());
      } else {
        handleDebug("ApplParm: " + e.getMessage() + " . Property file:" + getPropertyFileName(), 5);
      }

      return "";
    }
  } // getResource

  /**
   * @param key
   * @return java.lang.String
   */

  public String getResourceFromPropertyFile(String key) {
    // A missing key raises MissingResourceException and a missing bundle a NullPointerException;
    // both end in "".
    try {
      return getPropertyResource().getString(key);
    } catch (Exception e) {
      if (key.equals("DEBUG")) {
        System.out.println("WARNING!!! ApplParm: " + e.getMessage() + " . Property file:" + getPropertyFileName());
      } else {
        handleDebug("ApplParm: " + e.getMessage() + " . Property file:" + getPropertyFileName(), 5);
      }
      return "";
    }
  } // getResourceFromPropertyFile

  public SimpleDateFormat getTimeFormat() {
    // TIME_FORMAT follows the same rules as DATA_FORMAT, defaulting to "HH:mm".
    if (tf == null) {
      if (getResource("TIME_FORMAT").isEmpty()) {
        tf = new SimpleDateFormat("HH:mm");
      } else {
        tf = new SimpleDateFormat(getResource("TIME_FORMAT"));
      }
    }
    return tf;
  }

  public int getTimeout() {
    return timeout;
  }

  /**
   * The connection-string prefix for the db type and the database name are joined with ":".
   */
  public String getUrl() {
    return getConnectionString() + ":" + getDatabase();
  }

  public String getUser() {
    if (user == null) {
      user = "";
    }
    return user;
  }

  public boolean isBlock() {
    return block;
  }

  public boolean isReuseCons() {
    return reuseCons;
  }

  /**
   * @param newApCode The apCode to set.
   */
  public void setApCode(String newApCode) {
    // apCodeParms is cleared too, so both keys are rebuilt from the current fields on their next
    // use; null is the usual argument for forcing that rebuild.
    apCode = newApCode;
    apCodeParms = null;
  }

  public void setBlock(boolean block) {
    this.block = block;
  }

  public void setConnectionLifeTime(int l_connectionLifeTime) {
    this.connectionLifeTime = l_connectionLifeTime;
  }

  public void setDatabase(String s) {
    database = s;
    // The database is part of both cache keys, so the cleared key makes later lookups use the
    // entries of the new connection.
    setApCode(null);
  }

  /**
   * @param newDbEnvironProperty
   */
  public void setDbEnvironProperty(Properties newDbEnvironProperty) {
    dbEnvironProperty = newDbEnvironProperty;
  }

  /**
   * Db Atinav Password
   */
  public void setDbAtinavpasswd(String dbpasswd) {
    dbAtinavpasswd = dbpasswd;
  }

  /**
   * @param newDbType The dbType to set.
   */
  public void setDbType(int newDbType) {
    dbType = newDbType;
    // dbType is part of apCode, so the key is cleared here.
    setApCode(null);
  }

  /**
   * @param string
   */
  @Override
  public void setDebugFile(String string) {
    super.setDebugFile(string);
  }

  /**
   * @param i
   */
  public void setInitialCons(int i) {
    initialCons = i;
  }

  /**
   * 
   * @param newLangCode The langCode to set.
   */
  public void setLangCode(String newLangCode) {
    // A null argument throws NullPointerException on isEmpty; an empty one leaves the current code
    // unchanged.
    if (!newLangCode.isEmpty() && langCode != newLangCode) {
      langCode = newLangCode;
    }
  }

  /**
   * @param maxConnectionHits
   */
  public void setMaxConnectionHits(int maxConnectionHits) {
    this.maxConnectionHits = maxConnectionHits;
  }

  /**
   * @param i
   */
  public void setMaxCons(int i) {
    maxCons = i;
  }

  /**
   * @param mdwpath The mdwpath to set.
   */
  public void setMdwpath(String mdwpath) {
    this.mdwpath = mdwpath;
  }

  /**
   * @param s
   */
  public void setPassword(String s) {
    if (password == null) {
      password = "db2admin";
    }
    password = s;
    // The password is part of both cache keys, so they are cleared after it changes.
    setApCode(null);
  }

  /**
   * @param newPropertyFileName The propertyFileName to set.
   */
  public void setPropertyFileName(String newPropertyFileName) {
    // The cached ResourceBundle is not cleared here; it is rebuilt from the new name only after
    // reloadAllResourceBundles sets it to null.
    propertyFileName = newPropertyFileName;
  }

  /**
   * @param reuseCons
   */
  public void setReuseCons(boolean reuseCons) {
    this.reuseCons = reuseCons;
  }

  /**
   * @param i
   */
  public void setTimeout(int i) {
    timeout = i;
  }

  /**
   * @param s
   */
  public void setUser(String s) {
    user = s;
    // user is part of apCode, so the key is cleared.
    setApCode(null);
  }

  /**
   * Regole lette dal parametro REWRITE_URL_RULES, una per riga.
   */
  public RewriteRule getRewriteRule(String theCode) {

    // Each line of REWRITE_URL_RULES is "code,servlet,cmd,act,parms". For example
    // "news,news,show,list,x@id@lang=en" gives code news, servlet "/news", cmd show and act list,
    // and the parms part adds "id" as a parameter and "lang" with value "en" as a constant. Lines
    // with fewer than 2 fields are skipped, and a repeated code replaces the earlier rule.
    if (allRewriteRules == null) {
      allRewriteRules = new Hashtable<>();
    }

    // Locking the shared map means only one thread builds the rules of an apCode, and others wait
    // instead of parsing the same text again.
    synchronized (allRewriteRules) {
      if (!allRewriteRules.containsKey(getApCode())) { // caricamento iniziale hashtable
        Hashtable<String, RewriteRule> theApRules = new Hashtable<>();

        StringTokenizer rules = new StringTokenizer(getParm("REWRITE_URL_RULES").getTesto(), "\n");
        while (rules.hasMoreTokens()) {
          String currentRule = rules.nextToken();
          // le righe che iniziano con # sono commenti
          if (!currentRule.startsWith("#")) {
            // se la regola finisce con un CR ("\r") lo tolgo
            if (currentRule.endsWith("\r")) {
              currentRule = currentRule.substring(0, currentRule.length() - 1);
            }

            it.quamezo.util.StringTokenizer ruleValues = new it.quamezo.util.StringTokenizer(currentRule, ",");
            if (ruleValues.countToken() >= 2) // 0 = code, 1 = servlet, 2 = cmd, 3 = act, 4 = parms
            {
              RewriteRule aRule = new RewriteRule();
              aRule.setCode(ruleValues.getToken(0));
              if (ruleValues.getToken(1).startsWith("/")) {
                aRule.setServlet(ruleValues.getToken(1));
              } else {
                aRule.setServlet("/" + ruleValues.getToken(1));
              }
              aRule.setCmd(ruleValues.getToken(2));
              aRule.setAct(ruleValues.getToken(3));
              if (ruleValues.getToken(4) != null)// parms
              {
                // The text before the first "@" is dropped by the nextToken call below, so "x@id"
                // keeps only "id".
                StringTokenizer ruleParms = new StringTokenizer(ruleValues.getToken(4), "@");
                if (ruleParms.hasMoreTokens()) {
                  Vectumerator<String> vecParms = new Vectumerator<>();
                  Vectumerator<String> vecConstParms = new Vectumerator<>();
                  Vectumerator<String> vecConstValues = new Vectumerator<>();
                  String aParm;
                  String theParm;
                  String theValue;
                  int idx;
                  // il primo token viene saltato
                  ruleParms.nextToken();
                  while (ruleParms.hasMoreTokens()) {
                    aParm = ruleParms.nextToken();
                    // parm=valore: costanti
                    if ((idx = aParm.indexOf('=')) > 0) {
                      theParm = aParm.substring(0, idx);
                      theValue = aParm.substring(idx + 1);
                      vecConstParms.add(theParm);
                      vecConstValues.add(theValue);
                    } else {
                      vecParms.add(aParm);
                    }
                  }
                  aRule.setParms(vecParms);
                  aRule.setConstParms(vecConstParms);
                  aRule.setConstValues(vecConstValues);

                }
              }

              theApRules.put(aRule.getCode(), aRule);
            }
          } // ! comment
        }
        allRewriteRules.put(getApCode(), theApRules);
      }
    }
    // A code that is not found is logged at level 3 and gives null, so callers must handle a
    // missing rule.
    Hashtable<String, RewriteRule> apRules = allRewriteRules.get(getApCode());
    if (apRules.containsKey(theCode)) {
      return apRules.get(theCode);
    } else {
      handleDebug("WARNING: AP: " + getDatabase() + " rewrite rule non presente: " + theCode, 3);
      return null;
    }
  }

  /**
   * refresha tutti i parametri e ruleUrls per ap corrente
   */
  public void resetCurrentApParms() {
    // Parameters are removed under apCodeParms, so a "_log" database and its main one are
    // refreshed together, and rules are removed under apCode. The date and time formats of this
    // instance are dropped, and the shared dictionary table is set to null for every connection.
    if (allWebAppParms != null) {
      if (allWebAppParms.containsKey(getApCodeParms()))
      {
        allWebAppParms.remove(getApCodeParms());
      }
    }

    if (allRewriteRules != null) {
      if (allRewriteRules.containsKey(getApCode())) {
        allRewriteRules.remove(getApCode());
      }
    }

    df = null;
    tf = null;
    dictionarys = null;

    // Because dictionarys was just set to null, getDictionarys inside this call creates a new
    // empty table; the bundle cache and propertyResource are then cleared.
    reloadAllResourceBundles();

    TtFont.reset();
  }

  /*
   * Aggiunge la chiave mancante al file <missedFileName>_missed_<lang>.properties, una volta per chiave e
   * lingua.
   */
  private static synchronized void appendNewLangKey(String theContentKey, String l_lang, String missedFileName) {
    try {
      if (!missedDictionaryKey.containsKey(theContentKey + "_" + l_lang)) {
        missedFileName = missedFileName + "_missed";
        try {
          // If the "_missed" bundle for this language already has the key, nothing is written; a
          // missing bundle or key throws, and the catch writes "key=" to
          // "<name>_missed_<lang>.properties".
          ResourceBundle rb = ResourceBundle.getBundle(missedFileName, new Locale(l_lang, l_lang));
          rb.getString(theContentKey);
        } catch (Exception e) {
          FileWr fw = new FileWr(missedFileName + "_" + l_lang + ".properties", true);
          fw.writeLine(theContentKey + "=");
          fw.closeFile();
        }
        missedDictionaryKey.put(theContentKey + "_" + l_lang, theContentKey);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private String getMissDictionaryPropertyPath() {
    // The path is put directly in front of the dictionary file name, so "/" plus "dict" gives
    // "/dict"; a configured path needs its own trailing separator.
    String temp = getResource("DICT_MISS_PROP_PTH");
    return temp.isEmpty() ? "/" : temp;
  }

  /**
   * @return String nome del file di dizionario, "dict" se non impostato
   **/
  private String getDictionaryPropertyFile() {
    // Used as the ResourceBundle base name for translations and, with the miss path in front, as
    // the base of the "_missed" files.
    String temp = getResource("DICT_PROP_FILE");
    return temp.isEmpty() ? "dict" : temp;
  }

  /**
   * @param sentence String in lang
   * @param l_lang Language in cui deve essere tradotto
   * @return String
   */
  public String translate(String sentence, String l_lang) {
    // The key is the decimal text of String.hashCode(), so it may begin with a minus sign.
    String sentenceKeyH = String.valueOf(sentence.hashCode());
    return translate(sentenceKeyH, sentence, l_lang);
  }

  /**
   * @param sentenceKeyH Hash
   * @param sentence String in lang
   * @param l_lang Language in cui deve essere tradotto
   * @return String
   */

  public String translate(String sentenceKeyH, String sentence, String l_lang) {
    // Newlines and carriage returns become spaces, then the text is trimmed and runs of spaces
    // become "_", so "Save  file\n" gives "Save_file" and the combined key "<hash>_Save_file". An
    // empty language or the default language returns the sentence unchanged, and a null language
    // throws before the try.
    String sentenceKey = sentence;

    sentenceKey = sentence.replace('\n', ' ');
    sentenceKey = sentenceKey.replace('\r', ' ');
    sentenceKey = sentenceKey.trim().replaceAll(" +", "_");

    String sentenceKeyNew = sentenceKeyH + "_" + sentenceKey;
    l_lang = l_lang.toLowerCase();
    if (!l_lang.isEmpty() && !l_lang.equals(getDefaultLangCode())) {
      try {
        String translation = null;
        ResourceBundle rb;
        Hashtable<String, ResourceBundle> dicts = getDictionarys();
        if (!(dicts.containsKey(l_lang + getApCode()))) {
          rb = ResourceBundle.getBundle(getDictionaryPropertyFile(), new Locale(l_lang, l_lang));
          // dicts is read once above, so it stays non-null here. Bundles are cached per language
          // plus apCode.
          dicts.put(l_lang + getApCode(), rb);
        } else {
          rb = dicts.get(l_lang + getApCode());
        }

        // Lookup order is the normalized sentence, then the hash, then the combined key; if none
        // is present, getString throws MissingResourceException, which is handled below.
        if (rb.containsKey(sentenceKey)) {
          translation = rb.getString(sentenceKey);
        } else if (rb.containsKey(sentenceKeyH)) {
          translation = rb.getString(sentenceKeyH);
        } else {
          translation = rb.getString(sentenceKeyNew);
        }

        // An empty value, such as one of the "key=" lines written by appendNewLangKey, counts as
        // untranslated: the key is recorded again (skipped if already seen) and the sentence comes
        // back wrapped in dots.
        if (translation != null && !translation.isEmpty()) {
          return translation;
        } else {
          if (translation != null) {
            // chiave presente ma traduzione vuota
            appendNewLangKey(sentenceKeyNew, l_lang, getMissDictionaryPropertyPath() + getDictionaryPropertyFile());
          }
          return "." + sentence + ".";
        }
      } catch (MissingResourceException mre) {
        String temp = "Translate key for " + getDictionaryPropertyFile() + "_" + l_lang + " missed: " + sentenceKey;
        appendNewLangKey(sentenceKeyNew, l_lang, getMissDictionaryPropertyPath() + getDictionaryPropertyFile());
        handleDebug(temp, 2);
        return "." + sentence + ".";
      } catch (Exception e) {
        handleDebug(e, 2);
        return "Translate failed";
      }
    } else {
      return sentence;
    }
  } // translate

  /**
   * Keyed by the current locale, but always built with Locale.ITALIAN. Every language therefore
   * gets Italian separators. Each call returns a copy of a format shared by all ApplParm objects.
   */
  public NumberFormat getNf0() {
    return cachedNumberFormat(hmNf0, 0);
  }

  /**
   * @return NumberFormat
   */
  public NumberFormat getNf2() {
    // With Italian separators and two fixed decimals, 1234.5 formats as "1.234,50".
    return cachedNumberFormat(hmNf2, 2);
  }

  public NumberFormat getNf3() {
    return cachedNumberFormat(hmNf3, 3);
  }


  /**
   * Builds an HTML report of the pool for this connection: free connections numbered "F #1", "F
   * #2" and so on, then the used ones in red, numbered again from 1, with any stored IP, URL, user
   * id and stack trace. Both lists are copied first, so the loops run over fixed snapshots while
   * the pool may change.
   */
  public String getConnectionsCreateTs() {
    ConnectionPool cp = ConnectionPool.getInstance(this);
    StringBuilder res = new StringBuilder();

    CPConnection row;
    int i = 0; // serve a numerare le connessioni FREE o OCCUPATE

    // connessioni FREE
    List<CPConnection> freeSnapshot = new ArrayList<>(cp.getFree());
    for (CPConnection row2 : freeSnapshot) {
      row = row2;
      i++;
      res.append("F #").append(i).append(" ").append(row.getLifeTime()).append("-->").append(row.getHits())
          .append(" hits");
      res.append("<br>");
    }

    // connessioni OCCUPATE
    List<CPConnection> usedSnapshot = new ArrayList<>(cp.getUsed());
    i = 0;
    if (!usedSnapshot.isEmpty()) {
      res.append("<br><span style=\"color:#FF0000\">");
      for (CPConnection row2 : usedSnapshot) {
        i++;
        row = row2;
        res.append("U #").append(i).append(" ").append(row.getLifeTime()).append(" (")
            .append(row.getCallTime()).append(")").append("-->")
            .append(row.getHits()).append(" hits").append(" --> depth: ").append(row.getTxOwnerDepth());
        if (!row.getReqIpAddress().isEmpty()) {
          // IP and URL go through escapeHtml before being placed in the HTML, and the stack trace
          // through DBAdapter.convertStringToHtml.
          res.append("<br><b>ip</b>: ").append(escapeHtml(row.getReqIpAddress()));
        }
        if (!row.getReqUrl().isEmpty()) {
          res.append("<br><b>Url</b>: ").append(escapeHtml(row.getReqUrl()));
        }
        if (row.getLastUpdId_user() != 0) {
          res.append("<br><b>User id</b>: ").append(row.getLastUpdId_user());
        }
        if (!row.getLastCallingStackTrace().isEmpty()) {
          res.append("<br>").append(DBAdapter.convertStringToHtml(row.getLastCallingStackTrace()));
        }
        res.append("<br>");
      }
      res.append("</span>");
    }
    return res.toString();
  }

  public NumberFormat getNf4() {
    return cachedNumberFormat(hmNf4, 4);
  }

  public NumberFormat getNf5() {
    return cachedNumberFormat(hmNf5, 5);
  }

  public NumberFormat getNf1() {
    return cachedNumberFormat(hmNf1, 1);
  }

  /**
   * The format with the given fraction digits from cache, built with Locale.ITALIAN under the
   * current locale the first time; each call returns a copy.
   */
  private NumberFormat cachedNumberFormat(HashMap<Locale, NumberFormat> cache, int fractionDigits) {
    Locale locale = getLocale();
    synchronized (cache) {
      if (!cache.containsKey(locale)) {
        NumberFormat nf = NumberFormat.getInstance(Locale.ITALIAN);
        nf.setMaximumFractionDigits(fractionDigits);
        nf.setMinimumFractionDigits(fractionDigits);
        cache.put(locale, nf);
      }
      // Callers get a clone, so changing their copy never alters the shared cached instance.
      return (NumberFormat) cache.get(locale).clone();
    }
  }


  /**
   * Loads this connection's parameters like getParm but without the fixed answers given before
   * loading and without deriving LANG_PRIMARY; a missing DEBUG gives "false" with numero 1, a
   * missing LOCALE gives "it" and a missing LOG_USERS_UPDATES gives 0.
   */
  public Parm xxxxgetParmXXXXXX(String theKey) {
    int logLevel = 2;
    if (allWebAppParms == null) {
      allWebAppParms = new ConcurrentHashMap<>();
    }

    // The unlocked check keeps later calls off the lock, and the check repeated inside the lock
    // ensures only one thread runs findAll for a key.
    if (!allWebAppParms.containsKey(getApCodeParms())) {
      synchronized (allWebAppParms) {
        if (!allWebAppParms.containsKey(getApCodeParms())) {
          Hashtable<String, Parm> theParms = new Hashtable<>();
          Parm bean = new Parm(new ApplParmFull(this));

          Vectumerator<? extends DBAdapter> vec = bean.findAll();
          while (vec.hasMoreElements()) {

            Parm row = (Parm) vec.nextElement();

            theParms.put(row.getCodice(), row);

          }

          allWebAppParms.put(getApCodeParms(), theParms);
        }
      }
    }

    // Stored codes are used exactly as the database returns them, while the requested key is
    // trimmed and upper-cased, so only upper-case codes can match.
    theKey = theKey.trim().toUpperCase();

    Hashtable<String, Parm> parms = allWebAppParms.get(getApCodeParms());
    if (parms.containsKey(theKey)) {
      // caching
      return parms.get(theKey);
    } else {
      Parm bean = new Parm();
      if (theKey.equals("DEBUG")) {
        bean.setCodice("DEBUG");
        bean.setTesto("false");
        bean.setNumero(1);
      } else if (theKey.equals("LOCALE")) {
        bean.setCodice("LOCALE");
        bean.setTesto("it");
      } else if (theKey.equals("LOG_USERS_UPDATES")) {
        bean.setCodice("LOG_USERS_UPDATES");
        bean.setNumero(0);
      } else {
        if (theKey.equals("FROM") || theKey.equals("TO_DEBUG") || theKey.equals("SMTP")) {
          logLevel = 2;
        }
        handleDebug("Parm.getParm(theKey): codice NON PRESENTE: " + theKey, logLevel);
      }
      System.out.println("WARNING: AP: " + getDatabase() + " codice non presente: " + theKey);
      return bean;
    }
  }

  /**
   * Fixed pattern, built once per instance; resetCurrentApParms does not reset it.
   */
  public SimpleDateFormat getTimestampFormat() {
    if (tsf == null) {
      tsf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    }
    return tsf;
  }

  /**
   * Formato timestamp utilizzabile nei nomi di file.
   *
   * @return SimpleDateFormat
   */
  public SimpleDateFormat getTimestampFormatForFiles() {
    // The pattern uses only digits, "-" and "_", so its output can go into a file name without
    // "/", ":" or spaces.
    if (tsfForFile == null) {
      tsfForFile = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
    }
    return tsfForFile;
  }

  /**
   * Svuota i dizionari e le hashtable dell'apCode indicato.
   * 
   * @param apCode
   */
  public static final void resetHashtable(String apCode) {
    // Dictionaries are dropped for every connection, not only for apCode. Parameters are cached
    // under apCodeParms and rules under apCode, so one string removes both only when those two
    // keys are equal.
    if (dictionarys != null) {
      dictionarys.clear();
      dictionarys = null;
    }
    if (allWebAppParms != null && allWebAppParms.containsKey(apCode)) {
      allWebAppParms.remove(apCode);
    }
    if (allRewriteRules != null && allRewriteRules.containsKey(apCode)) {
      allRewriteRules.remove(apCode);
    }
  }

  /**
   * Svuota la cache dei ResourceBundle, i dizionari e il file di property caricato.
   */
  public void reloadAllResourceBundles() {
    // clearCache() without arguments clears the bundles loaded through this class's loader.
    // The dictionaries are emptied and propertyResource nulled, so translate/getResource reload them.
    try {
      ResourceBundle.clearCache();
      getDictionarys().clear();
      propertyResource = null;
    } catch (Exception e) {
      System.err.println("ApplPrm.reloadAllResourceBundles : " + e.getMessage());
    }
  }

  /**
   * Recreates the table after a reset has set it to null, so callers always get a non-null table.
   */
  private static Hashtable<String, ResourceBundle> getDictionarys() {

    if (dictionarys == null) {
      dictionarys = new Hashtable<>();
    }

    return dictionarys;
  }



  /**
   * Legge il parametro senza passare dalla cache: DEBUG e LOCALE dal file di properties, il resto dal db.
   */
  public Parm getParmNoHt(String theKey) {
    // DEBUG numero becomes 1 only when the file text is exactly "true"; other values keep the
    // default of a new Parm. A database error is logged at level 3, and the Parm is returned as
    // findByCodice left it.
    if (theKey.equals("DEBUG")) {
      Parm bean = new Parm();
      bean.setCodice("DEBUG");
      bean.setTesto(getResourceFromPropertyFile(theKey));
      if (bean.getTesto().equals(PROP_TRUE)) {
        bean.setNumero(1);
      }
      return bean;
    } else if (theKey.equals("LOCALE")) {
      Parm bean = new Parm();
      bean.setCodice("LOCALE");
      bean.setTesto(getResourceFromPropertyFile(theKey));
      return bean;
    } else {
      Parm parm = new Parm(new ApplParmFull(this));
      try {
        parm.findByCodice(theKey);
        return parm;
      } catch (Exception e) {
        handleDebug(e, 3);
        return parm;
      }
    }
  }

  /**
   * Before this connection's parameters are cached, five keys (DEBUG, LOCALE, LOG_USERS_UPDATES,
   * DEBUG_QUERY_ENABLE, DEBUG_LEVEL) get fixed answers without a database read; any other key
   * loads every row under a double-checked lock. After that, lookups are by trimmed, upper-cased
   * key.
   */
  public Parm getParm(String theKey) {
    if (allWebAppParms == null) {
      allWebAppParms = new ConcurrentHashMap<>();
    }

    int logLevel = 2;
    // valori di default finche' i parametri non sono caricati
    if (!allWebAppParms.containsKey(getApCodeParms())) {
      if (theKey.equals("DEBUG")) {
        Parm bean = new Parm();
        bean.setCodice("DEBUG");
        bean.setTesto("false");
        bean.setNumero(0);
        return bean;
      } else if (theKey.equals("LOCALE")) {
        Parm bean = new Parm();
        bean.setCodice("LOCALE");
        bean.setTesto("it");
        return bean;
      } else if (theKey.equals("LOG_USERS_UPDATES")) {
        Parm bean = new Parm();
        bean.setCodice("LOG_USERS_UPDATES");
        bean.setNumero(0);
        return bean;
      } else if (theKey.equals("DEBUG_QUERY_ENABLE")) {
        Parm bean = new Parm();
        bean.setCodice("DEBUG_QUERY_ENABLE");
        bean.setNumero(0);
        return bean;
      } else if (theKey.equals("DEBUG_LEVEL")) {
        Parm bean = new Parm();
        bean.setCodice("DEBUG_LEVEL");
        bean.setNumero(0);
        return bean;
      }
    }

    if (!allWebAppParms.containsKey(getApCodeParms())) {
      synchronized (allWebAppParms) {
        if (!allWebAppParms.containsKey(getApCodeParms())) {
          Hashtable<String, Parm> theParms = new Hashtable<>();

          Parm bean = new Parm(new ApplParmFull(this));

          Vectumerator<? extends DBAdapter> vec = bean.findAll();
          while (vec.hasMoreElements()) {
            Parm row = (Parm) vec.nextElement();
            theParms.put(row.getCodice(), row);
          }

          // LANG_PRIMARY e LANG_SECONARY dai primi due valori di LANG_AVAILABLE
          if (theParms.containsKey("LANG_AVAILABLE")) {
            Parm pLangAvail = theParms.get("LANG_AVAILABLE");
            StringTokenizer st = new StringTokenizer(pLangAvail.getTesto(), ",");
            if (st.hasMoreTokens()) {
              Parm p = new Parm(new ApplParmFull(this));
              p.setCodice("LANG_PRIMARY");
              p.setTesto(st.nextToken());
              theParms.put(p.getCodice(), p);
            }

            if (st.hasMoreTokens()) {
              Parm p = new Parm(new ApplParmFull(this));
              p.setCodice("LANG_SECONARY");
              p.setTesto(st.nextToken());
              theParms.put(p.getCodice(), p);
            }
          }

          allWebAppParms.put(getApCodeParms(), theParms);
        }
      }
    }

    theKey = theKey.trim().toUpperCase();
    Hashtable<String, Parm> parms = allWebAppParms.get(getApCodeParms());
    if (parms != null && parms.containsKey(theKey)) {
      // caching
      return parms.get(theKey);
    } else {
      Parm bean = new Parm();

      // A missing DEBUG gives "false" with numero 1 and a missing LOCALE gives "it"; any other
      // missing key gives an empty Parm, is logged at level 2, and the warning goes through
      // DBAdapter.printDebug.
      if (theKey.equals("DEBUG")) {
        bean.setCodice("DEBUG");
        bean.setTesto("false");
        bean.setNumero(1);
      } else if (theKey.equals("LOCALE")) {
        bean.setCodice("LOCALE");
        bean.setTesto("it");
      } else {
        if (theKey.equals("FROM") || theKey.equals("TO_DEBUG") || theKey.equals("SMTP")) {
          logLevel = 2;
        }
        handleDebug("Parm.getParm(theKey): codice NON PRESENTE: " + theKey, logLevel);
      }
      DBAdapter.printDebug("WARNING: AP: " + getDatabase() + " codice non presente: " + theKey);
      return bean;
    }
  }

  /**
   * @return true se i parametri dell'ap corrente sono gia' in cache
   */
  public boolean isParmsHtReadyxxx() {
    // True once getParm has loaded the table for this connection's apCodeParms and no reset has
    // removed it.
    if ((allWebAppParms != null) && (allWebAppParms.containsKey(getApCodeParms()))) {
      return true;
    }

    return false;
  }

  public String getCatalog() {
    return catalog;
  }

  /**
   * @param databaseName
   */
  public void setCatalog(String databaseName) {
    // Changing the catalog does not clear apCode, because the catalog is not part of it.
    catalog = databaseName;
  }
  
  /**
   * Adds the hit counters of free and used connections from copies of both pool lists, in the same
   * way as getConnectionsCreateTs.
   */
  public long getTotalHits() {
    ConnectionPool cp = ConnectionPool.getInstance(this);
    long totalHits = 0;
    for (CPConnection row : new ArrayList<>(cp.getFree())) {
      totalHits += row.getHits(); 
    }
    for (CPConnection row : new ArrayList<>(cp.getUsed())) {
      totalHits += row.getHits(); 
    }
    return totalHits;
  }

}
// ApplParm
