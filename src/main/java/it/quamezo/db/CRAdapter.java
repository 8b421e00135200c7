package it.quamezo.db;

import it.quamezo.annotation.CRDescriptor;
import it.quamezo.common.Parm;
import it.quamezo.util.Debug;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * <p>
 * Adapter comune per la creazione delle classi con la variabile createTmst.
 * */
public class CRAdapter extends Debug implements Serializable {


  private static final long serialVersionUID = -693587215327844433L;


  /** valore di default di una stringa vuota */
  public static String AB_EMPTY_STRING = "";

  protected HashMap<String, FieldsDescriptor> crFieldDescriptor;

  private ApplParmFull apFull;

  /** se valorizzato rappresenta l'istante di creazione del record. */
  private Timestamp createTmst;

  /** text in search. */
  private String searchTxt;

  /** true if a search was requested. */
  private boolean searchRequest = false;

  /** flag by order. */
  private long flgOrderBy;

  /** flag tipo report. */
  private long flgTipoReport;

  /** page row. */
  private int pageRow;

  /** page number. */
  private int pageNumber;

  /** pagina in uscita */
  private int searchPageNumber;

  /** current tab */
  private String currentTab;

  /** comando via http */
  private String cmd;
  
  /** print, pdf. */
  private String flgReport;

  /** id user */
  private long id_users;

  private String act;

  private String lang;


  /**
   * Default value is 0.
   */
  private long flgShowDeleteLogic = 0;

  /** focus */
  private String currentFocus;

  /** anchor */
  private String _id;

  /** path of pdf file */
  private String filePdf;

  /** file name */
  private String fileName;

  /** last update timestamp. */
  private Timestamp lastUpdTmst;

  private String searchRighe;
  
  private String searchRighe2;

  /**
   * flgMobileView. Default value is 1.
   */
  private long flgMobileView = 1;

  /**
   * indica il nome del tag thread.
   */
  private String TAG_THREAD_MSG;
  
  /**
   * Default Constructor
   * */
  public CRAdapter() {
    super();

  } // CRAdapter

  /**
   * Sets ApplParmFull from caller.
   * 
   * @param newAp
   */
  public CRAdapter(ApplParmFull newAp) {
    // Only apFull is set; the other fields keep their declared defaults, e.g. flgMobileView 1 and
    // flgShowDeleteLogic 0.
    setApFull(newAp);
  } // CRAdapter

  /**
   * @return Returns the apFull.
   */
  public ApplParmFull getApFull() {
    return apFull;
  }

  public String getFlgReport() {
    return flgReport == null ? "" : flgReport.trim();
  }

  /**
   * @return the language in lowercase, "it" if not set.
   */
  public String getLang() {
    return lang == null ? "it" : lang.trim().toLowerCase();
  }

  /**
   * 
   * @return 1 if not set.
   */
  public int getSearchPageNumber() {
    // 0 means not set and is read as page 1; every other value, negatives included, is returned as
    // stored.
    return searchPageNumber == 0 ? 1 : searchPageNumber;
  }

  /**
   * @return Returns the searchRequest.
   */
  public boolean isSearchRequest() {
    return searchRequest;
  }

  /**
   * Set applparm full.
   * 
   * @param newAp
   */
  public void setApFull(ApplParmFull newAp) {
    this.apFull = newAp;
  } // setAp

  public void setFlgReport(String newFlgReport) {
    this.flgReport = newFlgReport;
  } // setFlgReport


  public void setLang(String newLang) {
    this.lang = newLang;
  } // setLang


  public void setSearchPageNumber(int newSearchPageNumber) {
    this.searchPageNumber = newSearchPageNumber;
  } // setPageNumber

  /**
   * @param newSearchRequest The searchRequest to set.
   */
  public void setSearchRequest(boolean newSearchRequest) {
    this.searchRequest = newSearchRequest;
  } // setSearchRequest


  /**
   * 
   * @return tipo report.
   */
  public long getFlgTipoReport() {
    return flgTipoReport;
  } // getFlgTipoReport

  /**
   * 
   * @param flgTipoReport tipo report
   */
  public void setFlgTipoReport(long flgTipoReport) {
    this.flgTipoReport = flgTipoReport;
  } // setFlgTipoReport

  public int getPageNumber() {
    return pageNumber;
  } // getPageNumber

  public void setPageNumber(int pageNumber) {
    this.pageNumber = pageNumber;
  } // setPageNumber

  /**
   * Recupera la variabile page row.
   * 
   * @return page row.
   */
  public int getPageRow() {
    return pageRow;
  } // getPageRow

  /**
   * Set la variabile page row.
   * 
   * @param pageRow The pageRow to set.
   */
  public void setPageRow(int pageRow) {
    this.pageRow = pageRow;
  } // setPageRow

  /**
   * Recupera il search text.
   * 
   * @return always string, trim
   */
  public String getSearchTxt() {
    return searchTxt == null ? AB_EMPTY_STRING : searchTxt.trim();
  } // getSearchTxt

  /**
   * Set the search text.
   * 
   * @param searchTxt The searchTxt to set.
   */
  public void setSearchTxt(String searchTxt) {
    this.searchTxt = searchTxt;
  } // setSearchTxt

  /**
   * 
   * @return current tab, always trimmed.
   */
  public String getCurrentTab() {
    return currentTab == null ? AB_EMPTY_STRING : currentTab.trim();
  } // getCurrentTab


  /**
   * 
   * @param currentTab current tab.
   */
  public void setCurrentTab(String currentTab) {
    this.currentTab = currentTab;
  } // setCurrentTab

  /**
   * @return flgOrderBy.
   */
  public long getFlgOrderBy() {
    return flgOrderBy;
  } // getFlgOrderBy

  /**
   * 
   * @param flgOrderBy order by to set.
   */
  public void setFlgOrderBy(long flgOrderBy) {
    this.flgOrderBy = flgOrderBy;
  } // setFlgOrderBy

  /**
   * Recupera id user.
   * 
   * @return the id user.
   */
  public long getId_users() {
    return id_users;
  } // getId_users


  /**
   * Set id user.
   * 
   * @param newId_users the id user.
   */
  public void setId_users(long newId_users) {
    this.id_users = newId_users;
  } // setId_users

  /**
   * @return always trim
   */
  public String getCmd() {
    return cmd == null ? AB_EMPTY_STRING : cmd.trim();
  } // getCmd

  /**
   * Set cmd, via http.
   * 
   * @param cmd
   */
  public void setCmd(String cmd) {
    this.cmd = cmd;
  } // setCmd

 

  /**
   * @return act always trimmed.
   */
  public String getAct() {
    return act == null ? AB_EMPTY_STRING : act.trim();
  } // getAct


  /**
   * @param act the act to set.
   */
  public void setAct(String act) {
    this.act = act;
  } // setAct

  /**
   * @return default is 0.
   */
  public long getFlgShowDeleteLogic() {
    return flgShowDeleteLogic;
  } // getFlgShowDeleteLogic


  /**
   * 
   * @param flgShowDeleteLogic 0, 1
   */
  public void setFlgShowDeleteLogic(long flgShowDeleteLogic) {
    this.flgShowDeleteLogic = flgShowDeleteLogic;
  } // setFlgShowDeleteLogic

  /**
   * @return always text trim.
   */
  public String getCurrentFocus() {
    return currentFocus == null ? AB_EMPTY_STRING : currentFocus.trim();
  } // getCurrentFocus

  /**
   * 
   * @param currentFocus value to set.
   */
  public void setCurrentFocus(String currentFocus) {
    this.currentFocus = currentFocus;
  } // setCurrentFocus

  public String get_id() {
    return _id == null ? AB_EMPTY_STRING : _id.trim();
  }

  public void set_id(String anchor) {
    this._id = anchor;
  } // set_id

  public String getFilePdf() {
    // Unlike most String getters here, this one is not trimmed and may return null.
    return filePdf;
  }

  public void setFilePdf(String filePdf) {
    this.filePdf = filePdf;

  }

  /**
   * Set: set map in memory.
   */
  private void buildDescrizioneCRMap() {

    // Fills crFieldDescriptor with one entry per readable, non-empty field. The key is the
    // CRDescriptor description, or the field name when there is no annotation. The map is only
    // created when null; entries from an earlier call stay with their order, but their values are
    // reset first, so a field that is empty now shows no value.
    final boolean debug = false;

    initCrFieldDescriptor();

    for (FieldsDescriptor existing : getCrFieldDescriptor().values()) {
      existing.setVal(AB_EMPTY_STRING);
    }

    // Starts at the runtime class, so subclass fields are read before those of their superclasses.
    // A plain CRAdapter instance adds nothing, because the loop stops before reading CRAdapter's
    // own fields.
    Class currentClass = getClass();

    // walks up the hierarchy until CRAdapter itself
    while (!currentClass.getName().equals("it.quamezo.db.CRAdapter")) {

      Field ff1[] = currentClass.getDeclaredFields();

      /** in this case use the counter . */
      int order = 1000;

      // Order numbers follow declaration order within one class and restart at 1000 for the next
      // superclass, so fields of two classes can get equal numbers.
      for (Field element : ff1) {

        String name = element.getName();

        String desc = name;

        CRDescriptor annotation = element.getAnnotation(CRDescriptor.class);

        // A field with no annotation is included under its own name; an annotation with abilita
        // false excludes it.
        if (annotation == null || annotation.abilita()) {

          if (annotation != null) {
            desc = annotation.descrizione();
          }

          Object valueUpd = getCRValueByFieldname(name, element.getType(), this);

          String valueS = convertCRValueToString(valueUpd, element.getType());

          DBAdapter.logDebug(debug, "buildDescrizioneCRMap: " + desc + " (" + name + "): " + valueS);
          DBAdapter.logDebug(debug, name + ": " + valueUpd);

          // Unset values (null, zero, negative numbers, blank strings) produce no entry.
          if (!valueS.isEmpty()) {

            // An existing description, from an earlier call or an earlier class with the same
            // description, keeps its order and only takes the new value.
            if (getCrFieldDescriptor().containsKey(desc)) {
              FieldsDescriptor currentCRFD = getCrFieldDescriptor().get(desc);
              currentCRFD.setVal(valueS);

              getCrFieldDescriptor().put(desc, currentCRFD);

            } else {

              // in this case use the counter
              getCrFieldDescriptor().put(desc, new FieldsDescriptor(desc, order, desc,
                  convertCRValueToString(valueUpd, element.getType())));

              // Counts only new entries, so numbers stay consecutive among the fields that showed
              // a value.
              ++order;
            }
          }

        } // abilita
      } // for

      currentClass = currentClass.getSuperclass();

    } // while


  } // buildDescrizioneCRMap

  /**
   * Reads the value of a field through its getter. For flg fields holding a Long the getter
   * without the flg prefix is used; for id_ fields the description of the referenced object.
   * 
   * @param filedName
   * @param tipo
   * @param owner
   * @return the value, null if it could not be read.
   * 
   */
  private static Object getCRValueByFieldname(String filedName, Class<?> tipo, CRAdapter owner) {

    // The getter name is the field name with its first letter upper-cased: flgOrderBy gives
    // getFlgOrderBy, _id gives get_id. getMethod finds only public getters, so a field without one
    // reads as null and is left out.
    String functionName = "get" + filedName.substring(0, 1).toUpperCase() + filedName.substring(1);

    // inizializzazione object
    Object value = null;

    // Any reflective failure ends the lookup and returns the value read last, or null if the first
    // getter failed.
    try {

      Method method = owner.getClass().getMethod(functionName);

      value = method.invoke(owner);

      // A primitive long getter also arrives here as a Long. The value is replaced by the getter
      // without the prefix, e.g. flgOrderBy then getOrderBy; if that getter is missing, the Long
      // already read stays.
      if (filedName.startsWith("flg") && value instanceof Long) {

        String descColumn = filedName.substring(3);
        functionName = "get" + descColumn.substring(0, 1).toUpperCase() + descColumn.substring(1);
        Class<?>[] parm = new Class[1];
        parm[0] = long.class;
        Long[] parmValue = new Long[] {(Long) value};

        method = owner.getClass().getMethod(functionName);

        value = method.invoke(owner);


      } else if (filedName.startsWith("id_")) {

        // id_users gives getUsers, and the getDescrizione result of the returned object replaces
        // the id. If either method is missing, the numeric id stays as the value.
        functionName =
            "get" + filedName.substring(3, 3 + 1).toUpperCase() + filedName.substring(3 + 1);

        method = owner.getClass().getMethod(functionName);
        Object currentObj = method.invoke(owner);

        if (currentObj != null) {
          Method descMethod = currentObj.getClass().getMethod("getDescrizione");
          value = descMethod.invoke(currentObj);
        }
      }

    } catch (SecurityException | NoSuchMethodException e) {
      // does nothing
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException | InvocationTargetException e) {
      // does nothing
    }

    return value;
  } // getCRValueByFieldname

  /**
   * 
   * @param valueUpd
   * @param tipo
   * @return false se e' zero o stringa vuota.
   */
  private static boolean isNotEmpty(Object valueUpd, Class<?> tipo) {

    // Long counts as empty when 0 or -1, Double when 0, String when it has no characters. Any
    // non-null Date or Time counts as set, and values of other classes are always empty.
    boolean ret = false;

    if (valueUpd != null) {

      String sclass = valueUpd.getClass().getName();

      // Class names are matched by substring after the package prefix, so java.lang.Long,
      // java.sql.Date and java.sql.Timestamp all pass this check.
      if (sclass.indexOf("Long") > 0 || sclass.indexOf("Double") > 0 || sclass.indexOf("String") > 0
          || sclass.indexOf("Date") > 0 || sclass.indexOf("Time") > 0) {

        if (tipo.getName() == "long") {

          if (((Long) valueUpd).longValue() != 0 && ((Long) valueUpd).longValue() != -1) {
            ret = true;
          } else {
            ret = false;
          }

        } else if (tipo.getName() == "double") {

          if (((Double) valueUpd).doubleValue() == 0) {
            ret = false;
          } else {
            ret = true;
          }

        } else if (tipo.getName().indexOf("String") > 0) {

          if (!((String) valueUpd).equals("") && !((String) valueUpd).isEmpty()) {
            ret = true;
          } else {
            ret = false;
          }

        } else if (tipo.getName().indexOf("Date") > 0) {

          Date data = (Date) valueUpd;
          if (data == null) {
            ret = false;
          } else {
            ret = true;
          }

        } else if (tipo.getName().indexOf("Time") > 0) {

          if (((Time) valueUpd) == null) {
            ret = false;
          } else {
            ret = true;
          }
        }

      }
    }

    return ret;
  } // isNotEmpty


  /**
   * 
   * @param valueUpd oggetto.
   * @param tipo classe.
   * @return the value as trimmed string, empty if not set.
   */
  private final String convertCRValueToString(Object valueUpd, Class<?> tipo) {

    // Numbers print only when greater than zero, so 0 and -1 both give an empty string, and so do
    // negatives.
    String ret = AB_EMPTY_STRING;

    if (valueUpd == null) {
      return ret;
    }

    String sclass = valueUpd.getClass().getName();

    // Strings are handled first so a String value never reaches the numeric casts below.
    if (sclass.indexOf("String") > 0) {

      ret = (String) valueUpd;

    } else if (sclass.indexOf("Long") > 0 || sclass.indexOf("Double") > 0 || sclass.indexOf("String") > 0
        || sclass.indexOf("Date") > 0 || sclass.indexOf("Time") > 0) {

      if (tipo.getName() == "long") {

        if ((Long) valueUpd > 0) {

          ret = valueUpd.toString();
        }

      } else if (tipo.getName() == "double" || tipo.getName() == "float") {

        // Positive double and float values are formatted with the number format of apFull, so
        // apFull must be set for them.
        if ((Double) valueUpd > 0) {

          ret = getApFull().getNf().format(valueUpd);
        }

      } else if (tipo.getName().indexOf("String") > 0) {

        ret = (String) valueUpd;

      } else if (tipo.getName().indexOf("Date") > 0) {

        Date data = (Date) valueUpd;
        if (data != null) {

          // Without apFull a Date falls back to Date.toString, the JDBC yyyy-mm-dd form.
          if (getApFull() == null) {
            ret = data.toString();
          } else {
            ret = getApFull().getDataFormat().format(data);
          }
        }

      } else if (tipo.getName().indexOf("Time") > 0) {

        // Time values need apFull; unlike Date there is no fallback.
        if (valueUpd instanceof Timestamp) {
          ret = getApFull().getTimestampFormat().format((Timestamp) valueUpd);
        } else if (valueUpd != null) {
          ret = getApFull().getTimeFormat().format((Time) valueUpd);
        }
      }

    }


    // Trimmed, so a String of only spaces counts as empty in buildDescrizioneCRMap.
    return ret.trim();

  } // convertCRValueToString

  public String getFileName() {
    return fileName == null ? AB_EMPTY_STRING : fileName.trim();
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  /**
   * Returns the stored object parameter.
   * 
   * @param theKey the search key.
   * @return the Parm object. An empty Parm if apFull is not set.
   */
  public Parm getParm(String theKey) {

    if (getApFull() != null) {
      return getApFull().getAp().getParm(theKey);
    }
    return new Parm();

  } // getParm

  /**
   * Check if the VERSION parm has the version passed.
   * 
   * @param theKey the key to check.
   * @return true if exists inside the VERSION parm, false if not.
   */
  public final boolean checkVersion(String theKey) {

    // The leading comma lets the first entry match too. With VERSION "A,B", temp is ",A,B" and
    // checkVersion("B") finds ",B". The test matches a prefix, so key "A" also matches an entry
    // "AB".
    String temp = "," + getParm("VERSION").getTesto();
    if (temp.indexOf("," + theKey) >= 0) {
      return true;
    }

    return false;

  } // checkVersion

  public Timestamp getCreateTmst() {
    return createTmst;
  }

  public void setCreateTmst(Timestamp createTmst) {
    this.createTmst = createTmst;
  }

  public final HashMap<String, FieldsDescriptor> getCrFieldDescriptor() {

    if (crFieldDescriptor == null) {
    }

    // Null until initCrFieldDescriptor or the setter has run; buildDescrizioneCRMap creates it.
    return crFieldDescriptor;
  }

  public void setCrFieldDescriptor(HashMap<String, FieldsDescriptor> crFieldDescriptor) {
    this.crFieldDescriptor = crFieldDescriptor;
  }

  /**
   * Creates the map if it does not exist yet.
   */
  protected void initCrFieldDescriptor() {

    if (this.crFieldDescriptor == null) {
      this.crFieldDescriptor = new HashMap<>();
    }
  }

  public String getDescrizioneCR() {

    // Output is "desc: val" pairs joined by " - ", e.g. "Codice: 5 - Note: abc", in the order
    // FieldsComparator gives over the descriptors. Entries whose value is empty are skipped.
    StringBuilder sb = new StringBuilder();

    buildDescrizioneCRMap();

    FieldsComparator comparator = new FieldsComparator(getCrFieldDescriptor());
    Map<String, FieldsDescriptor> orderMap = new TreeMap<String, FieldsDescriptor>(comparator);
    orderMap.putAll(getCrFieldDescriptor());

    for (Map.Entry<String, FieldsDescriptor> entry : orderMap.entrySet()) {

      if (!entry.getValue().getVal().isEmpty()) {

        if (sb.length() > 0) {
          sb.append(" - ");
        }

        sb.append(entry.getValue().getDesc() + ": ");

        sb.append(entry.getValue().getVal());
      }

    } // for

    return sb.toString();

  } // getDescrizioneCR

  /**
   * html version, rows separated by br.
   * 
   * @return the log row.
   */
  public String getDescrizioneHtmlCR() {

    // Same entries and order as getDescrizioneCR, joined by <br /> instead of " - ".
    StringBuilder sb = new StringBuilder();

    buildDescrizioneCRMap();

    FieldsComparator comparator = new FieldsComparator(getCrFieldDescriptor());
    Map<String, FieldsDescriptor> orderMap = new TreeMap<String, FieldsDescriptor>(comparator);
    orderMap.putAll(getCrFieldDescriptor());

    for (Map.Entry<String, FieldsDescriptor> entry : orderMap.entrySet()) {

      if (!entry.getValue().getVal().isEmpty()) {

        if (sb.length() > 0) {
          sb.append("<br />");
        }

        sb.append(escapeHtml(entry.getValue().getDesc()) + ": ");

        sb.append(escapeHtml(entry.getValue().getVal()));
      }

    } // for

    return sb.toString();

  } // getDescrizioneHtmlCR

  /**
   * 
   * @param obj the current object.
   * @param objClass the dto / fastable class.
   * @param pkLongValue the primary key value.
   * @return the secondary object.
   * 
   */
  protected DBAdapter getSecondaryObject(DBAdapter obj, Class<?> objClass, long pkLongValue) {
    // The cast to Object selects the Object overload; without it this call would resolve to itself
    // and recurse forever.
    return getSecondaryObject(obj, objClass, (Object) pkLongValue);
  } // getSecondaryObject

  /**
   * 
   * @param obj the current object.
   * @param objClass the dto / fastable class.
   * @param pkValue could be long or String.
   * 
   * @return the secondary object, obj on error.
   * 
   */
  protected DBAdapter getSecondaryObject(DBAdapter obj, Class<?> objClass, Object pkValue) {

    try {
      // Any exception goes to handleDebug and the caller gets obj back unchanged.
      return DBAdapter.getSecondaryObject(getApFull(), obj, objClass, pkValue);
    } catch (Exception e) {
      handleDebug(e);
    }

    return obj;

  } // getSecondaryObject

  public Timestamp getLastUpdTmst() {
    return lastUpdTmst;
  }

  public void setLastUpdTmst(Timestamp lastUpdTmst) {
    this.lastUpdTmst = lastUpdTmst;
  }

  public String getSearchRighe() {
    return searchRighe == null ? AB_EMPTY_STRING : searchRighe.trim();
  }

  public void setSearchRighe(String searchRighe) {
    this.searchRighe = searchRighe;
  }

  public String getSearchRighe2() {
    return searchRighe2 == null ? AB_EMPTY_STRING : searchRighe2.trim();
  }

  public void setSearchRighe2(String searchRighe2) {
    this.searchRighe2 = searchRighe2;
  }

  /**
   * 
   * @return the USE_GOOGLE_TRANSLATOR parm.
   */
  public boolean isGoogleTranslatorEnable() {
    return getParm("USE_GOOGLE_TRANSLATOR").isTrue();
  } // isGoogleTranslatorEnable

  /**
   * @return Returns the flgMobileView.
   */
  public long getFlgMobileView() {
    return flgMobileView;
  }

  /**
   * @param flgMobileView The flgMobileView to set.
   */
  public void setFlgMobileView(long flgMobileView) {
    this.flgMobileView = flgMobileView;
  }

  /**
   * 
   * @return tag thread msg, always trimmed.
   */
  public String getTAG_THREAD_MSG() {
    return TAG_THREAD_MSG == null ? AB_EMPTY_STRING : TAG_THREAD_MSG.trim();
  }

  /**
   * 
   * @param tAG_THREAD_MSG The TAG_THREAD_MSG to set.
   */
  public void setTAG_THREAD_MSG(String tAG_THREAD_MSG) {
    TAG_THREAD_MSG = tAG_THREAD_MSG;
  }

  /**
   * Delegates to DBAdapter.getYesNo.
   * 
   * @param l_flg the flag value.
   * @return the yes / no representation.
   */
  public static final String getYesNo(long l_flg) {
    return DBAdapter.getYesNo(l_flg);
  } // getYesNo


} // End of CRAdapter
