package it.quamezo.db;

import it.quamezo.common.Access;
import it.quamezo.common.Users;
import it.quamezo.log.Log;
import it.quamezo.reg.RegKey;
import it.quamezo.util.AbMessages;
import it.quamezo.util.Debug;
import it.quamezo.util.StringTokenizer;
import it.quamezo.util.Vectumerator;
import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Il bean serve per creare una tabella Java che mappi una tabella di un db.
 */
public abstract class DBAdapter extends Debug implements DbInterface, Cloneable, Serializable {

  private static final Boolean INIT_BOOLEAN_0 = Boolean.FALSE;
  private static final Long INIT_LONG_0 = Long.valueOf(0L);
  private static final Integer INIT_INTEGER_0 = Integer.valueOf(0);
  private static final Float INIT_FLOAT_0 = Float.valueOf(0F);
  private static final Double INIT_DOUBLE_0 = Double.valueOf(0D);
  /*e' un field statico da poter restituire per evitare il null pointer
   exception, anche nel caso di error o vuoto
   */
  public final static Vectumerator<? extends DBAdapter> AB_EMPTY_VECTUMERATOR;

  private static String licFullFileName = null;
  private static RegKey regKey = null;
  protected Users lastUpdUser;
  protected static ConcurrentHashMap<String, Hashtable<String, ColumnDescriptor>> initTableDescriptorDb;
  private static Hashtable<String, String> initSqlStringDbLogicDelete;
  private static Hashtable<String, LinkedHashMap<String, ColumnDescriptor>> initTableDescriptorDbPk;

  /**
   * Returns a column from a prepared statement.
   * Used by finder methods like getMax() and getSum().
   *
   * @param ps the statement to execute
   * @param columnName the name of the column to read
   * @return the value of the named column in the first row, 0 if there is no row
   */
  protected double getDoubleCol(final PreparedStatement ps, final String columnName , boolean releaseCon) {
    double result = 0.0;
    ResultSet rst = null;
    boolean forceRemove = false;
    ResParm rp = new ResParm(true);
    this.acquireConnection();
    try {
      this.setSqlQuery(ps.toString());
      rst = ps.executeQuery();
      if (!rst.next()) {
        this.handleDebug(AbMessages.getMessage(getCurrentLocale(), "READ_FAIL SEL_MAX_FAIL"), 5);
      } else {
        this.handleDebug(AbMessages.getMessage(getCurrentLocale(), "READ_OK"), 5);
        result = rst.getDouble(columnName);
      }
    } catch (SQLException sqle) {
      rp = gestisciSQLException(sqle);
      forceRemove = !rp.isOk();
      this.handleDebug(sqle, 0);
      return result;
    } catch (Exception e) {
      rp = gestisciEccezioneGenerica(e);
      forceRemove = !rp.isOk();
      this.handleDebug(e, 2);
      return result;
    } finally {
      this.releaseConnection(rst, ps, forceRemove);
    }
    return result;
  }

  /**
   * Gets the field object by name.
   * Checks all the extended classes.
   *
   * @param obj the instance of the (sub)class
   * @param parmName the name of the field met by <i>obj</i>
   * @return the Field object
   */
  private Field getField(Object obj, String parmName) throws Exception {
    Field field = null;
    Class<?> cls = obj.getClass();
    while (!cls.equals(Object.class)) {
      try {
        field = cls.getDeclaredField(parmName);
        break;
      } catch (NoSuchFieldException nsfe) {
        cls = cls.getSuperclass();
        if (cls.equals(DBAdapter.class)) {
          throw nsfe;
        }
      } catch (Exception e) {
        throw e;
      }
    }
    return field;
  }

  /**
   * Not implemented.
   *
   * @param xslFile xsl file
   * @param pw the PrintWriter
   * @return always null
   */
  @Override
  public PrintWriter getHTML(String xslFile, PrintWriter pw) throws Exception {
    return null;
  }

  /**
   * Not implemented.
   *
   * @param xmlFile the xml file
   * @param xslFile xsl file
   * @param pw the PrintWriter
   * @return always null
   */
  @Override
  public PrintWriter getHTML(String xmlFile, String xslFile, PrintWriter pw) throws Exception {
    return null;
  }

  /**
   * Gets the image file extension using the document base.
   *
   * @param imageName the name of the image without the extension
   * @return the image file extension - empty string if the image file does not exist
   */
  public String getImageExtension(String imageName) {
    try {
      String fullImageName = getDocBase() + "/" + imageName;
      if (isFileExist(fullImageName)) {
        return "";
      }
      if (isFileExist(fullImageName + ".jpg")) {
        return ".jpg";
      }
      if (isFileExist(fullImageName + ".gif")) {
        return ".gif";
      } else {
        return "";
      }
    } catch (Exception e) {
      handleDebug(e);
      return "";
    }
  }

  /**
   * Gets the image file extension using the image path resource.
   *
   * @param imageName the name of the image without the extension
   * @return the image file extension - empty string if the image file does not exist
   */
  public String getImageFileExtension(String imageName) {
    try {
      String fullImageName = getApFull().getAp().getResource("imgPath") + "/" + imageName;
      if (isFileExist(fullImageName)) {
        return "";
      }
      if (isFileExist(fullImageName + ".jpg")) {
        return ".jpg";
      }
      if (isFileExist(fullImageName + ".gif")) {
        return ".gif";
      } else {
        return "";
      }
    } catch (Exception e) {
      handleDebug(e);
      return "";
    }
  }

  /**
   * Gets the value to init the instance variables
   *
   * @param dataType
   * @return Object to use in method invoke
   */
  private Object[] getInitValueByeDataType(short dataType) {
    Object[] returnObj = new Object[1];
    switch (dataType) {
      case 4:
        returnObj[0] = INIT_LONG_0;
        break;
      case 6:
      case 7:
        returnObj[0] = INIT_FLOAT_0;
        break;
      case 8:
      case 3:
        returnObj[0] = INIT_DOUBLE_0;
        break;
      case -6:
      case 5:
        returnObj[0] = INIT_INTEGER_0;
        break;
      case -7:
        returnObj[0] = INIT_BOOLEAN_0;
        break;
      default:
        returnObj[0] = null;
    }
    return returnObj;
  }

  /**
   * Used for returning the auto_increment value after an insert.
   *
   * @return the <strong>LAST_INSERT_ID</strong> value
   */
  protected long getLastInsertId() throws SQLException {
    long myPK = 1;
    PreparedStatement ps = null;
    ResultSet rst = null;
    boolean forceRemove = false;
    ResParm rp = new ResParm(true);
    this.acquireConnection();
    try {
      switch (this.getApFull().getAp().getDbType()) {
        case 3:
        case 5:
        case 17:
          String S_Sql = "Select LAST_INSERT_ID() as id ";
          ps = this.getConn().prepareStatement(S_Sql);
          rst = ps.executeQuery();
          if (rst.next()) {
            myPK = rst.getLong(1);
          }
          break;
        case 4:
          String seq = getPostgresSequenceName();
          S_Sql = "Select currval('" + seq +"";
          ps = this.getConn().prepareStatement(S_Sql);
          rst = ps.executeQuery();
          if (rst.next()) {
            myPK = rst.getLong(1);
          }
          break;          
        case 9:
          String tableName = getTableBeanName();
          S_Sql = "Select dbinfo('sqlca.sqlerrd1') as id from " + tableName;
          ps = this.getConn().prepareStatement(S_Sql);
          rst = ps.executeQuery();
          if (rst.next()) {
            myPK = rst.getLong(1);
          }
          break;
        case 13:
        case 14:
          S_Sql = "SELECT @@IDENTITY AS id ";
          ps = this.getConn().prepareStatement(S_Sql);
          rst = ps.executeQuery();
          if (rst.next()) {
            myPK = rst.getLong(1);
          }
          break;
        default:
          S_Sql = "Select LAST_INSERT_ID() as id ";
          ps = this.getConn().prepareStatement(S_Sql);
          rst = ps.executeQuery();
          if (rst.next()) {
            myPK = rst.getLong(1);
          }
          break;
      }
    } catch (SQLException sqle) {
      rp = gestisciSQLException(sqle);
      forceRemove = !rp.isOk();
      this.handleDebug(sqle, 0);
      throw sqle;
    } catch (Exception e) {
      rp = gestisciEccezioneGenerica(e);
      forceRemove = !rp.isOk();
      this.handleDebug(e, 0);
      throw new SQLException(e.getMessage());
    } finally {
      this.releaseConnection(rst, ps, forceRemove);
    }
    return myPK;
  }

  /**
   * Reinits the fields, sets the DBState to 0 and releases the connection.
   */
  public void resetBean() {
    initFields();
    setDBState(0);
    this.releaseConnection(null, null, false);
  }

  private final String getLicFullFileName() {
    if (licFullFileName == null) {
      String classPath = System.getProperty("java.class.path");
      StringTokenizer st
          = new StringTokenizer(classPath, System.getProperty("path.separator"));
      while (st.hasMoreTokens()) {
        String temp
            = st.nextToken() + System.getProperty("file.separator") + dcd("");
        if ((new File(temp)).exists()) {
          licFullFileName = temp;
          break;
        }
      }
      if (licFullFileName == null) {
        // first class path entry, or the whole class path if it has only one entry
        int sepIdx = classPath.indexOf(System.getProperty("path.separator"));
        String temp = sepIdx >= 0 ? classPath.substring(0, sepIdx) : classPath;
        licFullFileName = temp + System.getProperty("file.separator") + dcd("");
      }
    }
    this.handleDebug(licFullFileName);
    return licFullFileName;
  }

  /**
   * Gets the <em>LastUpdUser</em> object.  Use the getLastUpdId_user method and
   * the current context to retrieve the object.
   *
   * @return the user object that made the last update
   */
  public Users getLastUpdUser() {
    lastUpdUser = (Users) this.getSecondaryObject(lastUpdUser, Users.class, new Long(this.
        getLastUpdId_user()));
    return lastUpdUser;
  }

  /**
   * Gets the max value from a prepared statement.
   *
   * @param ps the statement to execute
   * @return the value of the _max column in the first row in the result set
   */
  protected double getMax(PreparedStatement ps, boolean releaseCon) {
    return getDoubleCol(ps, "_max", releaseCon);
  }

  /**
   * Gets the max value from a prepared statement.
   *
   * @param ps the statement to execute
   * @return the value of the _max column in the first row in the result set
   */
  protected double getMax(PreparedStatement ps) {
    return getDoubleCol(ps, "_max", true);
  }

  /**
   * Gets the max value from a sql statement.
   *
   * @param l_sql the sql statement to execute
   * @return the value of the _max column in the first row in the result set
   */
  protected double getMax(String l_sql, boolean releaseCon) throws DBAdapterException, SQLException {
    PreparedStatement ps = this.getConn().prepareStatement(l_sql);
    return getMax(ps, releaseCon);
  }

  /**
   * Gets the NumberFormat with two decimals.
   *
   * @return a NumberFormat object
   */
  public NumberFormat getNf() {
    return this.getNf2();
  }

  /**
   * Gets the NumberFormat with no decimals of the application parameters.
   *
   * @return a NumberFormat object
   */
  public NumberFormat getNf0() {
    return this.getApFull().getAp().getNf0();
  }

  /**
   * Gets the NumberFormat with two decimals of the application parameters.
   *
   * @return a NumberFormat object
   */
  public NumberFormat getNf2() {
    return this.getApFull().getAp().getNf2();
  }

  /**
   * Genera il nome della sequenza PostgreSQL:
   * - Prende i primi 13 caratteri del nome tabella
   * - Aggiunge il carattere "_"
   * - Prende i primi 13 caratteri del nome colonna della chiave primaria
   * - Aggiunge il suffisso "_seq"
   * 
   * @return il nome della sequenza, oppure un nome di errore se manca il descrittore della chiave primaria
   */
  private String getPostgresSequenceName() {
    ColumnDescriptor cd = this.getPrimaryKeyDescriptor(); 
    if (cd != null) {
      String columnName = cd.getColumnName();
      String tableName = this.getTableBeanName();
      return tableName.substring(0, Math.min(13, tableName.length())) + "_" 
             + columnName.substring(0, Math.min(13, columnName.length())) + "_seq";
    } else {
      // Nome di errore se non riesce a determinare la chiave
      this.handleDebug("getPostgresSequenceName: Primary key descriptor is null for " + this.getTableBeanName(), 2);
      return this.getTableBeanName() + "_ERROR_PK_DESC_SEQ";
    }
  }

  /**
   * Sets the standard PK field in the input PreparedStatement and returns the
   * last index used
   *
   * @param ps
   * @param startIndex
   * @return last index
   * @throws java.sql.SQLException
   * @throws java.lang.Exception
   */
  protected int setPkFieldsFromBean(PreparedStatement ps, final int startIndex) throws SQLException, Exception {
    LinkedHashMap<String, ColumnDescriptor> primaryKeyDescriptors = DBAdapter.initTableDescriptorDbPk
        .get(this.getApFull().getAp().getApCode(this));
    if (primaryKeyDescriptors == null) {
      throw new SQLException("Primary key descriptors not initialized for " + this.getClassName());
    }
    int paramIndex = startIndex;
    for (ColumnDescriptor cd : primaryKeyDescriptors.values()) {
      short dataType = cd.getDataType();
      Object pkValue = cd.getGetMethod().invoke(this, (Object[]) null);
      setPSByDataType(ps, dataType, paramIndex, pkValue);
      paramIndex++;
    }
    return paramIndex - 1;
  }

  /**
   * Ritorna il nome corretto di un field (case-sensitive) lanciando la ricerca nella classe e nelle super classi.
   *
   * @param columnName
   * @return
   */
  private String getRealColumnName(Class<?> theClass, String columnName) {
    if (this.getApFull().getAp().getDbType() != 2) {
      Field[] fields = theClass.getDeclaredFields();
      for (Field field : fields) {
        String fieldName = field.getName();
        if (fieldName.equals(columnName)
            || fieldName.toLowerCase().equals(columnName)
            || fieldName.toUpperCase().equals(columnName)) {
          return fieldName;
        }
      }
      if (theClass.equals(Object.class)) {
        return null;
      } else {
        return getRealColumnName(theClass.getSuperclass(), columnName);
      }
    } else {
      return columnName;
    }
  }

  private RegKey getRegKey() {
    if (regKey == null) {
      regKey = new RegKey();
      regKey.setKey("", Integer.valueOf(0));
      regKey.setKey("", Long.valueOf(10002));
      String temp = ""
          + "\n-------------- LICENSE INFO -----------------\n";
      int tli = regKey.getKeyI("");
      String maxhits = String.valueOf(regKey.getKeyL(""));
      String custno = String.valueOf(regKey.getKeyL(""));
      String licno = regKey.getKeyS("");
      if (tli == 1) {
        temp += "Unlimited"; //NOI18N
      } else if (tli == 0) {
        temp += "Development: max Hits: " + maxhits; //NOI18N
      } else if (tli == 2) {
        temp += "Time Limit"; //NOI18N
      } else {
        temp += "??"; //NOI18N
      }
      temp += " - Cust. Numb.:" + custno; //NOI18N
      temp += "" + licno; //NOI18N
      temp += "";
      this.handleDebug(temp);
    }
    return regKey;
  }

  /**
   * Get the secondary Object.
   * Find the object if initialized and found by PK, null if not initialized, if not found create a non initialized one.
   *
   * @param obj
   * @param objClass
   * @param pkLongValue
   * @return
   */
  protected DBAdapter getSecondaryObject(DBAdapter obj, Class<?> objClass, long pkLongValue) {
    return getSecondaryObject(obj, objClass, new Long(pkLongValue));
  }

  /**
   * Get the secondary Object.
   * Find the object if initialized and found by PK, null if not initialized, if not found create a non initialized one.
   *
   * @param obj
   * @param objClass
   * @param pkValue
   * @return
   */
  public static final DBAdapter getSecondaryObject(ApplParmFull ap, DBAdapter obj, Class<?> objClass, Object pkValue) throws Exception {
    if (obj == null) {
      boolean pkNull = false;
      if (pkValue instanceof String) {
        if (((String) pkValue).isEmpty()) {
          pkNull = true;
        }
      } else if (pkValue instanceof Long) {
        if (((Long) pkValue).longValue() == 0) {
          pkNull = true;
        }
      }
      if (obj == null && (!pkNull) && ap != null) {
        obj = (DBAdapter) objClass.getDeclaredConstructor().newInstance();
        obj.setApFull(ap);
        obj.findByPrimaryKey(pkValue);
      } else if (pkNull || ap == null) {
        obj = (DBAdapter) objClass.getDeclaredConstructor().newInstance();
        obj.setApFull(ap);
      }
    }
    return obj;
  }

  /**
   * Get the secondary Object.
   * Find the object if initialized and found by PK, null if not initialized, if not found create a non initialized one.
   *
   * @param obj
   * @param objClass
   * @param pkValue
   * @return
   */
  protected DBAdapter getSecondaryObject(DBAdapter obj, Class<?> objClass, Object pkValue) {
    try {
      return getSecondaryObject(this.getApFull(), obj, objClass, pkValue);
    } catch (Exception e) {
      handleDebug(e);
    }
    return obj;
  }

  /**
   * Gets the sum value from a prepared statement.
   *
   * @param ps the statement to execute
   * @return the value of the _sum column in the first row in the result set
   */
  protected double getSum(PreparedStatement ps, boolean releaseCon) {
    return getDoubleCol(ps, "_sum", releaseCon);
  }

  /**
   * Gets the sum value from a prepared statement.
   *
   * @param ps the statement to execute
   * @return the value of the _sum column in the first row in the result set
   */
  protected double getSum(PreparedStatement ps) {
    return getDoubleCol(ps, "_sum", true);
  }

  /**
   * Gets the sum value from a sql statement.
   *
   * @param l_sql the sql statement to execute
   * @return the value of the _sum column in the first row in the result set
   */
  protected double getSum(String l_sql, boolean releaseCon) {
    PreparedStatement ps;
    try {
      ps = this.getConn().prepareStatement(l_sql);
      return getSum(ps, releaseCon);
    } catch (Exception e) {
      handleDebug(e);
      return 0;
    }
  }

  /**
   * Gets the class name as it is in the database.
   *
   * @return the table name
   */
  public String getTableBeanName() {
    String temp = this.getClass().toString();
    temp = temp.substring(temp.lastIndexOf('.') + 1, temp.length());
    StringBuffer tn = new StringBuffer();
    tn.append(temp.charAt(0));
    for (int i = 1; i < temp.length(); i++) {
      if (Character.isUpperCase(temp.charAt(i))) {
        tn.append('_');
      }
      tn.append(Character.toUpperCase(temp.charAt(i)));
    }
    return tn.toString();
  }

  protected String getClassName() {
    return getClass().getName();
  }

  /**
   * Gets the total in the database.
   *
   * @param ps the statement to execute
   * @return the tots
   */
  protected double getTots(PreparedStatement ps) {
    double result = 0.0;
    ResultSet rst = null;
    boolean forceRemove = false;
    ResParm rp = new ResParm(true);
    this.acquireConnection();
    try {
      checkLic();
      this.setSqlQuery(ps.toString());
      rst = ps.executeQuery();
      if (!rst.next()) {
        this.handleDebug(AbMessages.getMessage(getCurrentLocale(), "READ_FAIL SEL_SUM_FAIL"), 5);
      } else {
        this.handleDebug(AbMessages.getMessage(getCurrentLocale(), "READ_OK"), 5);
        result = rst.getDouble("");
      }
    } catch (SQLException sqle) {
      rp = gestisciSQLException(sqle);
      forceRemove = !rp.isOk();
      this.handleDebug(sqle, 0);
      return result;
    } catch (Exception e) {
      rp = gestisciEccezioneGenerica(e);
      forceRemove = !rp.isOk();
      this.handleDebug(e, 2);
      return result;
    } finally {
      this.releaseConnection(rst, ps, forceRemove);
    }
    return result;
  }

  /**
   * Gets the total in the database.
   *
   * @param l_sql SELECT SUM( table.campo ) FROM table
   * @return the total, -1 on error
   */
  protected double getTots(String l_sql) {
    PreparedStatement ps = null;
    try {
      ps = this.getConn().prepareStatement(l_sql);
      return getTots(ps);
    } catch (SQLException sqle) {
      ResParm rp = gestisciSQLException(sqle);
      boolean forceRemove = !rp.isOk();
      this.releaseConnection(null, ps, forceRemove);
      this.handleDebug(sqle, 0);
      return -1;
    } catch (Exception e) {
      ResParm rp = gestisciEccezioneGenerica(e);
      boolean forceRemove = !rp.isOk();
      this.releaseConnection(null, ps, forceRemove);
      this.handleDebug(e, 0);
      return -1;
    }
  }

  private final Field getDeclaredField(String realColumnName) {
    Field theField = null;
    Class currentClass = this.getClass();
    String startingClass = currentClass.getSimpleName();
    while (theField == null) {
      try {
        theField = currentClass.getDeclaredField(realColumnName);
      } catch (NoSuchFieldException e) {
      }
      if (currentClass.getSimpleName().equals("DBAdapter")) {
        break;
      }
      currentClass = currentClass.getSuperclass();
    }
    if (theField == null) {
      System.out.println("\n##### INIT BEAN NoSuchFieldException ##### " + startingClass + " " + realColumnName + ": ");
    }
    return theField;
  }

  /**
   * Inits the fields.
   * Look at the field type and init with default value the field.
   */
  protected void initFields() {
    Hashtable<String, ColumnDescriptor> columnDescriptor;
    if (this.getApFull() != null) {
      columnDescriptor = initTableDescriptorDb.get(this.getApFull().getAp().getApCode(this));
      Enumeration<ColumnDescriptor> enu = columnDescriptor.elements();
      while (enu.hasMoreElements()) { //per ogni colonna della tabella
        ColumnDescriptor cd = enu.nextElement();
        short dataType = cd.getDataType();
        try {
          Method mth = cd.getSetMethod();
          mth.invoke(this, this.getInitValueByeDataType(dataType));
        } catch (Exception e) {
          this.handleDebug(e);
        }
      }
    }
  }

  /**
   * Check if it is logic delete.
   *
   * @return boolean value
   */
  public boolean isDeleteLogic() {
    Access.getAccess(this, this.getApFull());
    return false;
  }

  protected boolean isDatabaseBean() {
    return true;
  }

  /**
   * Test if the Bean is mapped to a database table.
   */
  @Override
  public boolean isDbTable() {
    return true;
  }

  /**
   * Checks if a file exists.
   *
   * @param fileNameCode the full name of the file
   * @return <strong>true</strong> if the file exists, <strong>false</strong> otherwise
   */
  public final static boolean isFileExist(String fileNameCode) {
    File ft = new File(fileNameCode);
    return ft.exists();
  }

  /**
   * Cancella il file se esiste sul file system
   *
   * @param fileNameCode the full name of the file
   * @return <strong>true</strong> if the file was found and successfully deleted, <strong>false</strong> otherwise
   */
  public static boolean deleteFile(String fileNameCode) {
    File file = new File(fileNameCode);
    if (!file.exists()) {
      printDebug("deleteFile: il file non esiste -> " + fileNameCode);
      return false;
    } else {
      if (file.isFile()) {
        boolean deleted = file.delete();
        if (!deleted) {
          printDebug("deleteFile: impossibile cancellare -> " + fileNameCode);
        }
        return deleted;
      } else {
        printDebug("deleteFile: il path non è un file -> " + fileNameCode);
      }
    }
    return false;
  }

  /**
   * Checks if an image file exists using the document base.
   *
   * @param imageName the name of the image without the extension
   * @return <strong>true</strong> if the image file is found, <strong>false</strong> otherwise
   */
  public boolean isImageExist(String imageName) {
    try {
      String fullImageName = getDocBase() + "/" + imageName;
      if (isFileExist(fullImageName)) {
        return true;
      }
      if (isFileExist(fullImageName + ".jpg")) {
        return true;
      }
      return (isFileExist(fullImageName + ".gif"));
    } catch (Exception e) {
      handleDebug(e, 3);
      return false;
    }
  }

  /**
   * Checks if an image file exists using the image path resource.
   *
   * @param imageName the name of the image without the extension
   * @return <strong>true</strong> if the image file is found, <strong>false</strong> otherwise
   */
  public boolean isImageFileExist(String imageName) {
    try {
      String fullImageName = getApFull().getAp().getResource("imgPath") + "/" + imageName;
      if (isFileExist(fullImageName)) {
        return true;
      }
      if (isFileExist(fullImageName + ".jpg")) {
        return true;
      }
      return (isFileExist(fullImageName + ".gif"));
    } catch (Exception e) {
      handleDebug(e, 3);
      return false;
    }
  }

  /**
   * Mark a record as deleted using the primary key fields.
   * Execute the SQL logic delete statement obtained from initSqlStringDbLogicDelete
   *
   * @see #initSqlStringDbLogicDelete
   * @return a ResParm object
   */
  private ResParm logicDelete() {
    ResParm rp = new ResParm();
    PreparedStatement ps = null;
    boolean forceRemove = false;

    String apCode = getApFull().getAp().getApCode(this);

    // Recupera la stringa SQL per la logic delete dalla cache
    String sqlString = initSqlStringDbLogicDelete.get(apCode);
    if (sqlString == null) {
      String msg = "SQL logic delete non trovato per apCode=" + apCode;
      handleDebug(msg, 2);
      return new ResParm(false, msg);
    }

    this.acquireConnection();
    try {
      ps = this.getConn().prepareStatement(sqlString);

      // Passa il PreparedStatement al metodo prepareLogicDeleteKeyField che lo popola e lo prepara
      this.prepareLogicDeleteKeyField(ps);

      this.setSqlQuery(ps.toString());
      int affectedRows = ps.executeUpdate();

      if (affectedRows == 0) {
        String msg = AbMessages.getMessage(getCurrentLocale(), "DELETE_FAIL 0");
        rp.setStatus(false);
        rp.setMsg(msg);
        this.handleDebug(msg, 3);
        this.getCpc().setTxFailed(true);
      } else {
        initFields();
        setDBState(0);
        rp.setStatus(true);
        rp.setMsg(AbMessages.getMessage(getCurrentLocale(), "DELETE_OK"));
        this.handleDebug(rp.getMsg(), 5);

      }
    } catch (SQLException e) {
      rp = gestisciSQLException(e);
      forceRemove = !rp.isOk();
      this.getCpc().setTxFailed(true);
      Log.addCancellazioneRecordFallita(this, e.getMessage());
      return rp;
    } catch (Exception e) {
      rp = gestisciEccezioneGenerica(e);
      forceRemove = !rp.isOk();
      this.getCpc().setTxFailed(true);
      Log.addCancellazioneRecordFallita(this, e.getMessage());
      return rp;
    } finally {
      this.releaseConnection(null, ps, forceRemove);
    }
    return rp;
  }

  /**
   * Finds all the records in the table, dropping the where and order clauses
   * of the find all query.
   *
   * @return the Vectumerator of beans found
   */
  public Vectumerator<? extends DBAdapter> migraFindAll() throws DBAdapterException {
    String s_Sql_Find = sqlStringfindAll();
    int idx = s_Sql_Find.toLowerCase().indexOf("where");
    if (idx > 0) {
      s_Sql_Find = s_Sql_Find.substring(0, idx);
    } else {
      idx = s_Sql_Find.toLowerCase().indexOf("order");
      if (idx > 0) {
        s_Sql_Find = s_Sql_Find.substring(0, idx);
      }
    }
    this.handleDebug(s_Sql_Find);
    try {
      PreparedStatement stmt = this.getConn().prepareStatement(s_Sql_Find);
      return findRows(stmt);
    } catch (SQLException e) {
      handleDebug(e);
    }
    return AB_EMPTY_VECTUMERATOR;
  }

  /**
   * Prepares the statement to delete records; sets the primary key values
   * and, when safe update is on and the DBState is 1, the last update timestamp.
   *
   * @param ps
   */
  protected void prepareDeleteKeyField(PreparedStatement ps) throws SQLException, Exception {
    int lastPkIndex = setPkFieldsFromBean(ps, 1);
    if (this.isSafeUpdateOn() && this.getDBState() == 1) {
      ps.setTimestamp(lastPkIndex + 1, this.getLastUpdTmst());
    }
  }

}
