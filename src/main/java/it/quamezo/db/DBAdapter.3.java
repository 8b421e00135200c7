package it.quamezo.db;

import it.quamezo.util.AbMessages;
import it.quamezo.util.Debug;
import it.quamezo.util.Timer;
import it.quamezo.util.Vectumerator;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;

/**
 * <p>
 * <code>DBAdapter</code> è una classe astratta per i bean associati a una
 * tabella: legge i record tramite PreparedStatement usando una CPConnection
 * ottenuta dal ConnectionPool.
 * </p>
 */

public abstract class DBAdapter extends Debug implements DbInterface, Cloneable, Serializable {

  public static final String[] DAY_DES;
  public static final String[] DAY_DES_short;
  public static final Vectumerator<? extends DBAdapter> AB_EMPTY_VECTUMERATOR;
  private static Hashtable<String, Boolean> initTableSafeUpdate;
  private transient ConnectionPool cp;
  private Date dataFineVld;
  private int DBState;

  public ResParm refreshBean() {
    final boolean debug = false;
    ResParm rp = new ResParm(true);
    ResultSet rst = null;
    PreparedStatement ps = null;
    boolean forceRemove = false;
    acquireConnection();
    try {
      checkLic();
      ps = getConn().prepareStatement(sqlStringfindByPrimaryKey());
      setPkFieldsFromBean(ps, 1);
      setSqlQuery(ps.toString());
      rst = ps.executeQuery();
      if (!rst.next()) {
        rp.setMsg(AbMessages.getMessage(getCurrentLocale(), "REFRESH_BEAN_FAILED"));
        rp.setStatus(false);
        handleDebug(rp.getMsg() + "\nsqlquery: " + getSqlQuery(), 0);
        logDebug(debug, "refreshBean sql ERRORE: " + ps.toString());
        setDBState(0);
        initFields();
      } else {
        // found
        fillFields(rst);
        rp.setMsg(AbMessages.getMessage(getCurrentLocale(), "READ_OK"));
        handleDebug(rp.getMsg(), 5);
        rp.setStatus(true);
        setDBState(1);
      }
    } catch (SQLException sqle) {
      rp = gestisciSQLException(sqle);
      // A ResParm that is not ok after the handler means the connection should be dropped instead
      // of returned to the pool.
      forceRemove = rp.isOk() ? false : true;
      if (getCpc() != null) {
        getCpc().setTxFailed(true);
      }
    } catch (Exception e) {
      rp = gestisciEccezioneGenerica(e);
      forceRemove = rp.isOk() ? false : true;
      if (getCpc() != null) {
        getCpc().setTxFailed(true);
      }
    } finally {
      // Runs on every path, so the connection taken above is always given back, together with the
      // statement and result set.
      releaseConnection(rst, ps, forceRemove);
    }
    // On failure callers get null rather than the ResParm, so the message is only logged; a
    // non-null result always means the record was read and the bean filled.
    if (!rp.isOk()) {
      return null;
    }
    return rp;
  }

  /**
   * Cerca il record tramite una chiave primaria di tipo long.
   *
   * @param l_pk primary key LONG
   */
  public void findByPrimaryKey(long l_pk) {
    findByPrimaryKey((Object) (Long) l_pk);
  }

  /**
   * Legge il primo record indicato dal PreparedStatement ps e compila la
   * classe DBAdapter-derivata a mezzo fillFields, aggiornando lo stato del
   * bean.
   * 
   * @param ps         preparedStatement iniettato
   * @param releaseCon non utilizzato: la connessione viene sempre rilasciata
   */
  public void findFirstRecord(PreparedStatement ps, boolean releaseCon) {
    boolean forceRemove = false;
    ResultSet rst = null;
    ResParm rp = new ResParm(true);

    acquireConnection();
    try {
      // This early return still passes through the finally block, which releases the connection
      // already acquired.
      if (checkProfile(getTableBeanName()) <= 0) {
        handleDebug(AbMessages.getMessage(getCurrentLocale(), "GRANT_NO_R"));
        return;
      }
      setSqlQuery(ps.toString());
      rst = ps.executeQuery();
      // Fields are reset before the read, so when no row matches the bean keeps its defaults
      // rather than values from an earlier read.
      initFields();
      if (!rst.next()) {
        handleDebug(AbMessages.getMessage(getCurrentLocale(), "READ_FAIL"), 5);
        setDBState(0);
      } else {
        fillFields(rst);
        handleDebug(AbMessages.getMessage(getCurrentLocale(), "READ_OK"), 5);
        setDBState(1);
      }
    } catch (SQLException sqle) {
      rp = gestisciSQLException(sqle);
      forceRemove = rp.isOk() ? false : true;
      handleDebug(sqle, 0);
      setDBState(0);
      return;
    } catch (Exception e) {
      rp = gestisciEccezioneGenerica(e);
      forceRemove = rp.isOk() ? false : true;
      handleDebug(e, 0);
      setDBState(0);
      return;
    } finally {
      releaseConnection(rst, ps, forceRemove);
    }
  }

  // Read the first record , get the connection from pool
  public void findFirstRecord(PreparedStatement ps) {
    findFirstRecord(ps, true);
  }

  /**
   * Restituisce una copia del bean populated di parametri di un PS che
   * contiene il primo record, gestisce errori JDBC, acquisizione e cessione
   * della connessione, aggiornamento lo stato del bean Esempio d'uso:
   * <code>
   * Nomi nomi = new Nomi();
   * Nomi nomino = (Nomi)nomi.getFirstRecord(ps);
   * </code>
   *
   *
   * @param ps : PreparedStatement with Parameters set
   */
  public DbInterface getFirstRecord(PreparedStatement ps) {
    DBAdapter myBean = null;
    boolean forceRemove = false;
    ResParm rp = new ResParm(true);
    ResultSet rst = null;

    acquireConnection();
    try {
      if (checkProfile(getTableBeanName()) <= 0) {
        handleDebug(AbMessages.getMessage(getCurrentLocale(), "GRANT_NO_R"));
        return null;
      }
      setSqlQuery(ps.toString());
      rst = ps.executeQuery();
      if (!rst.next()) {
        handleDebug(AbMessages.getMessage(getCurrentLocale(), "READ_FAIL"), 5);
      } else {
        // The row goes into a clone, so this bean is left unchanged; initFields clears the values
        // the clone copied from it before the row is loaded.
        myBean = (DBAdapter) clone();
        myBean.initFields();
        myBean.fillFields(rst);
        myBean.setDBState(1);
        handleDebug(AbMessages.getMessage(getCurrentLocale(), "READ_OK"), 5);
      }
    } catch (SQLException sqle) {
      rp = gestisciSQLException(sqle);
      forceRemove = rp.isOk() ? false : true;
      handleDebug(sqle, 0);
      myBean = null;
      return myBean;
    } catch (Exception e) {
      rp = gestisciEccezioneGenerica(e);
      forceRemove = rp.isOk() ? false : true;
      handleDebug(e, 2);
      myBean = null;
      return myBean;
    } finally {
      releaseConnection(rst, ps, forceRemove);
    }

    return myBean;

  }

  /**
   * Restituisce TUTTI i record letti dal PreparedStatement in un vector di
   * bean. Alias di findRows senza paginazione.
   * 
   * @param ps : PreparedStatement
   * @return Vectumerator che contiene tutti i records letti
   * @see findRows(PreparedStatement ps, int page, int pageRows)
   */
  protected Vectumerator<? extends DBAdapter> findRows(PreparedStatement ps) {
    return findRows(ps, 0, 0);
  }

  /**
   * Prepare sqlString for an Execution without exception
   * 
   * @param input
   * @param isLike
   * @return Wrapped String input
   */
  public static final String prepareSqlString(String input, boolean isLike, boolean convertPerc, int dbType) {
    if (input == null)
      return null;

    // Sostituzione UNA TANTUM caratteri che possono causare eccezioni SQL
    input = input.replace('’', '\'').replace('‘', '\'').replace('`', '\'').replace('´', '\'')
        .replace('\u201c', '\"').replace('\u201d', '\"');
    // Sostituzione speciale preparedstatement per LIKE

    switch (dbType) {
      case 3:
      case 5:
      case 17:
        // Backslashes are doubled before the escapes for % and ' are added, so the backslashes
        // those escapes introduce are not doubled again. For LIKE a single backslash becomes four,
        // e.g. a\b becomes a\\\\b, and 50% becomes 50\%.
        if (isLike)
          input = input.replace("\\", "\\\\\\\\").replace("%", "\\%");
        else
          input = input.replace("\\", "\\\\");
        if (convertPerc && !isLike)
          input = input.replace("%", "\\%");
        // For these types a quote is escaped with a backslash: O'Neil becomes O\'Neil.
        input = input.replace("'", "\\'");
        break;
      case 13:
      case 14:
        input = input.replace("\\", "\\\\");
        if (isLike)
          input = input.replace("%", "[%]");
        // For these types a quote is doubled, O'Neil becomes O''Neil, and a LIKE % becomes the
        // bracket class [%].
        input = input.replace("'", "''");
        break;
    }
    return input;
  }

  public static final String prepareSqlLikeString(String input, int dbType) {
    return prepareSqlString(input, true, false, dbType);
  }

  public static final String prepareInputMSSqlString(String sqlString, boolean convertPerc) {
    return prepareSqlString(sqlString, false, convertPerc, 14);
  }

  public static final String prepareInputMySqlString(String sqlString, boolean convertPerc) {
    return prepareSqlString(sqlString, false, convertPerc, 17);
  }

  @Deprecated
  public static final String prepareSqlString(String sqlString) {
    return prepareSqlString(sqlString, false, false, 17);
  }

  /**
   * Legge i record del PS, eventualmente paginati per page e pageRows, in un
   * Vectumerator di bean.
   */
  private Vectumerator<? extends DBAdapter> findRowsNotOptimized(PreparedStatement ps, int page, int pageRows) {
    // Page numbers below 1 are read as the first page; pageRows 0 means read every row with no
    // paging.
    if (page <= 0) {
      page = 1;
    }
    setSqlQuery(ps.toString());
    Vectumerator<DBAdapter> vec = new Vectumerator<DBAdapter>();
    boolean debug = false;
    Timer timer = new Timer();
    String methodName = "";
    if (checkProfile(getTableBeanName()) <= 0) {
      handleDebug(AbMessages.getMessage(getCurrentLocale(), "GRANT_NO_R"));
      return AB_EMPTY_VECTUMERATOR;
    }
    if (debug) {
      timer.start();
      // Stack index 2 is the caller of this method; when that is a findRows overload, index 3
      // gives the real caller.
      methodName = Thread.currentThread().getStackTrace()[2].getMethodName();
      if (methodName.contains("findRows")) {
        methodName = Thread.currentThread().getStackTrace()[3].getMethodName();
      }
    }
    boolean forceRemove = false;
    ResultSet rst = null;
    int numRec = 0;
    acquireConnection();
    try {
      checkLic();
      boolean lastRecord = false;
      if (pageRows == 0) {
        rst = ps.executeQuery();
        while (rst.next()) {
          fillAndAddBean(rst, vec);
          numRec++;
        }
        lastRecord = true;
      } else {
        // Enough rows are fetched to reach the end of the requested page: page 3 with 10 rows per
        // page gives 30.
        ps.setFetchSize(((page - 1) * pageRows) + pageRows);
        rst = ps.executeQuery();
        if (page > 1) {
          int skip = (page - 1) * pageRows;
          // For these dbType values the rows before the page are skipped one at a time with
          // next(); for all others the cursor is positioned with absolute(skip), so the following
          // next() reads row skip + 1.
          switch (getApFull().getAp().getDbType()) {
            case 0:
            case 11:
            case 13:
            case 14:
              // use rst.next()
              for (int i = 1; i <= skip; i++) {
                if (!rst.next()) {
                  lastRecord = true;
                  break;
                }
              }
              break;
            default:
              rst.first();
              rst.absolute(skip);
              break;
          }
          // skipped records count towards the absolute position
          numRec = skip;
        }
        // read the page
        int stop = ((page - 1) * pageRows) + pageRows; // exclusive
        // The count is checked before next(), so no row past the page is consumed here.
        while ((numRec < stop) && rst.next()) {
          DBAdapter bean = (DBAdapter) this.clone();
          bean.initFields();
          bean.fillFields(rst);
          bean.setDBState(1);
          vec.addElement(bean);
          numRec++;
        }
        vec.setPageRow(pageRows);
        vec.setPageNumber(page);
        if (numRec < stop) { // not enough records
          lastRecord = true;
        } else {
          // One more row is probed to tell whether this is the last page; when it exists it is
          // counted in numRec.
          if (!rst.next()) {
            lastRecord = true; // enough rows but no more records
          } else {
            numRec++;
          }
        }
      }
      // When the page is empty the total number of records is left unset.
      if (vec.isEmpty()) {
        handleDebug(AbMessages.getMessage(getCurrentLocale(), "NO_RECORDS_FOUND"), 5);
      } else {
        // A forward-only result set cannot jump to its end, so the remaining rows are counted one
        // by one; other types read the total from the row number of the last row.
        if (ps.getResultSetType() == ResultSet.TYPE_FORWARD_ONLY) {
          if (!lastRecord) { // not the last page, count the rest of the records
            while (rst.next()) {
              numRec++;
            }
          }
          vec.setTotNumberOfRecords(numRec);
        } else {
          vec.setTotNumberOfRecords(rst.last() ? rst.getRow() : 0);
        }
        handleDebug(AbMessages.getMessage(getCurrentLocale(), "READ_OK"), 5);
      }
    } catch (SQLException sqle) {
      forceRemove = true;
      // SQLState 08S01 is a communication link failure, so the connection bound to the thread is
      // removed as well.
      if ("08S01".equals(sqle.getSQLState())) {
        // communication link failure: the connection is no longer usable
        removeCPConnection();
      }
      handleDebug(sqle, 0);
      // Every error path returns the shared static empty vector, so callers must not add elements
      // to the result.
      return AB_EMPTY_VECTUMERATOR;
    } catch (Exception e) {
      forceRemove = true;
      handleDebug(e, 2);
      return AB_EMPTY_VECTUMERATOR; // exception? return empty list
    } finally {
      releaseConnection(rst, ps, forceRemove);
    }
    if (debug) {
      timer.stop();
      vec.setQueryTime(methodName + " : " + timer.getDurataMilliSec());
    }
    return vec;
  }

  /**
   * Restituisce la classe Java del parametro corrispondente al tipo SQL
   * (java.sql.Types) indicato.
   */
  private Class<?>[] getClassParamByDataType(short dataType) {
    // The one-element array can be passed directly as the parameter types of a reflective method
    // lookup. INTEGER maps to long and SMALLINT and TINYINT to int; unlisted types fall back to
    // String.
    Class<?>[] returnClass = new Class[1];
    switch (dataType) {
      case (java.sql.Types.VARCHAR):
      case (java.sql.Types.CHAR):
      case (java.sql.Types.LONGNVARCHAR):
      case (java.sql.Types.LONGVARCHAR):
      case (java.sql.Types.OTHER):
      case (java.sql.Types.NVARCHAR):
      case (java.sql.Types.NCHAR):
        returnClass[0] = java.lang.String.class;
        break;

      case (java.sql.Types.SMALLINT):
      case (java.sql.Types.TINYINT):
        returnClass[0] = int.class;
        break;

      case (java.sql.Types.REAL):
      case (java.sql.Types.FLOAT):
        returnClass[0] = float.class;
        break;

      case (java.sql.Types.DECIMAL):
      case (java.sql.Types.DOUBLE):
      case (java.sql.Types.NUMERIC):
        returnClass[0] = double.class;
        break;

      case (java.sql.Types.INTEGER):
        returnClass[0] = long.class;
        break;

      case (java.sql.Types.BIT):
        returnClass[0] = boolean.class;
        break;

      case (java.sql.Types.TIMESTAMP):
        returnClass[0] = java.sql.Timestamp.class;
        break;

      case (java.sql.Types.TIME):
        returnClass[0] = java.sql.Time.class;
        break;

      case (java.sql.Types.DATE):
        returnClass[0] = java.sql.Date.class;
        break;

      default:
        returnClass[0] = java.lang.String.class;

    }
    return returnClass;
  }

  /**
   * Acquisisci la connessione reale associata all'oggetto
   * 
   * @return Connection jdbc
   */

  public Connection getConn() {
    return getConn(true);
  }

  /**
   * Acquisisci la connessione reale associata all'oggetto
   *
   * @param isIncrementTxtOwnerDepth non utilizzato
   * @return Connection JDBC reale, null se non disponibile
   */

  public Connection getConn(boolean isIncrementTxtOwnerDepth) {
    CPConnection cpc = getCpc();
    if (cpc == null) {
      return null;
    }
    return cpc.getConn();
  }

  /**
   * Chiedo alla CPConnection di entrare in una transazione
   */

  public void beginTransaction() {
    try {
      getCpc().startTX();
    } catch (SQLException e) {
      handleDebug(e, 0);
      getCpc().setTxFailed(true);
    }
  }

  // Acquisisce la CPConnection associata al thread corrente
  public void acquireConnection() {
    getCpc().acquire();
  }

  /**
   * Rilascia la connesione e chiude tutte le risorse
   * 
   * @param rst         ResultSet
   * @param ps          PreparedStatement
   * @param forceRemove : se true rimuove la connessione in uso e la distrugge
   * @param rp          esito dell'operazione
   */

  public void endTransaction(ResultSet rst, PreparedStatement ps, boolean forceRemove, ResParm rp) {
    _releaseOrFinalizeConnection(rst, ps, forceRemove, rp);
  }

  /**
   * Rilascia la connesione e chiude tutte le risorse, utilizzata in caso di
   * metodi senza result set e preparedStatement
   * 
   */

  public void endTransaction(ResParm rp) {
    _releaseOrFinalizeConnection(null, null, false, rp);
  }

  /**
   * Restituisce la CPConnection associata al thread corrente oppure ne ottiene
   * una nuova dal pool se assente o non più valida.
   * 
   * @return la CPConnection, null in caso di errore
   */
  public CPConnection getCpc() {
    StackTraceElement[] st = Thread.currentThread().getStackTrace();
    // Stack index 2 is the method that called getCpc.
    trace("getCpc called by: " + st[2].getClassName() + '.' + st[2].getMethodName());
    // Each application code has its own ThreadLocal, so a thread holds at most one connection per
    // application.
    ThreadLocal<CPConnection> threadLocal = getThreadLocal(getApFull().getApCode());

    try {
      CPConnection cpc = threadLocal.get();
      // A missing, closed or invalid connection is replaced from the pool; the request address,
      // URL and user are copied only onto a newly obtained connection.
      if (cpc == null || cpc.getConn() == null || cpc.getConn().isClosed() || !cpc.isValid()) {
        if (cpc != null) {
          // rimuove dal thread la connessione non più valida
          threadLocal.remove();
        }
        cpc = getCp().getCPConnection();
        cpc.setReqIpAddress(this.getReqIpAddress());
        cpc.setReqUrl(this.getReqUrl());
        cpc.setLastUpdId_user(this.getLastUpdId_user());
        threadLocal.set(cpc);
      }
      return cpc;
    } catch (SQLException | RuntimeException sqle) {
      handleDebug(sqle, 0);
      return null;
    }
  }

  /**
   * 
   * Restituisce il valore della colonna indicata nel primo record del PS
   *
   * @param columnName String
   * @return long
   *
   */

  protected long getCount(PreparedStatement ps, String columnName) {
    long result = 0;
    ResultSet rst = null;
    boolean forceRemove = false;
    ResParm rp = new ResParm(true);
    acquireConnection();
    try {
      setSqlQuery(ps.toString());
      rst = ps.executeQuery();
      // Returns 0 both when no row is found and on any error, so a zero count does not tell the
      // two apart.
      if (!rst.next()) {
        handleDebug(AbMessages.getMessage(getCurrentLocale(), "READ_FAIL SEL_MAX_FAIL"), 5);
      } else {
        handleDebug(AbMessages.getMessage(getCurrentLocale(), "READ_OK"), 5);
        result = rst.getLong(columnName);
      }
    } catch (SQLException sqle) {
      rp = gestisciSQLException(sqle);
      forceRemove = rp.isOk() ? false : true;
      handleDebug(sqle, 0);
      return result;
    } catch (Exception e) {
      rp = gestisciEccezioneGenerica(e);
      forceRemove = rp.isOk() ? false : true;
      handleDebug(e, 2);
      return result;
    } finally {
      releaseConnection(rst, ps, forceRemove);
    }
    return result;
  }

  /**
   * Ottiene l'istanza dell'oggetto ConnectionPool centralizzato
   * 
   * @return Connection Pool
   */
  private ConnectionPool getCp() {
    // cp is transient, so after deserialization it is null and is looked up again here on first
    // use.
    if (cp == null && getApFull() != null) {
      cp = ConnectionPool.getInstance(getApFull());
    }
    return cp;
  }

  public final String getCpDescription() {
    ConnectionPool l_cp = getCp();
    if (l_cp != null) {
      StringBuilder sb = new StringBuilder();
      if (getApFull() != null) {
        sb.append(getApFull().getApDescription());
      } else {
        sb.append("APFULL NULL!!");
      }
      sb.append("\nFree cons: ").append(getCp().getFreeCons());
      sb.append("\nUsed cons: ").append(getCp().getUsedCons());
      sb.append("\nConnections stats:\n");
      sb.append(convertHtmlToString(getApFull().getAp().getConnectionsCreateTs()));
      return sb.toString();
    } else {
      return "Connection pool NULL!! Ap: " + getApFull().getApDescription();
    }
  }

  protected Locale getCurrentLocale() {
    // An empty language code falls back to the application's default locale.
    if (getApFull().getLangCode().isEmpty()) {
      return getApFull().getAp().getLocale();
    } else {
      return Locale.forLanguageTag(getApFull().getLangCode());
    }
  }

  protected boolean isUseSafeUpdate() {
    return false;
  }

  private boolean isSafeUpdateOn() {
    return initTableSafeUpdate.get(getApFull().getAp().getApCode(this));
  }

  public Date getDataFineVld() {
    return dataFineVld;
  }

  @Override
  public int getDBState() {
    return DBState;
  }

  public static Date getFirstOfYear(int theYear) {
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.YEAR, theYear);
    Calendar foy = Calendar.getInstance();
    // Month 0 is January. Only the date fields are set, so the result keeps the current time of
    // day.
    foy.set(cal.get(Calendar.YEAR), 0, 1);
    Date firstOfYear = new Date(foy.getTime().getTime());
    return firstOfYear;
  }

  public static final String getTimeNameForFileUpload() {
    Calendar cal = Calendar.getInstance();
    String temp = String.valueOf(cal.getTimeInMillis());
    // A random value from 0 to 999 is appended without padding, so the name length varies: millis
    // 1700000000000 with 42 gives 170000000000042.
    String randS = String.valueOf((long) (Math.random() * 1000));
    temp = temp + randS;
    return temp;
  }

  public static Date getFirstOfYearCurrentDate() {
    Calendar cal = Calendar.getInstance();
    Calendar foy = Calendar.getInstance();
    foy.set(cal.get(Calendar.YEAR), 0, 1);
    Date firstOfYear = new Date(foy.getTime().getTime());
    return firstOfYear;
  }

  public static void logDebug(boolean debug, String msg) {
    if (debug) {
      // Stack indexes 2, 3 and 4 are the caller and the two frames above it; when called through
      // the long or int overload, index 2 is that overload.
      printDebug("\n##LOGDEBUG ### " + getTimestamp() + ' ' + Thread.currentThread().getStackTrace()[4].getMethodName()
          + "->"
          + Thread.currentThread().getStackTrace()[3].getMethodName() + "->"
          + Thread.currentThread().getStackTrace()[2].getMethodName() + ": "
          + msg);
    }
  }

  public static void logDebug(boolean debug, long msg) {
    logDebug(debug, "" + msg);
  }

  public static void logDebug(boolean debug, int msg) {
    logDebug(debug, "" + msg);
  }

  public static String subString(String theString, int length) {
    if (theString.length() <= length) {
      return theString;
    } else {
      return theString.substring(0, length - 1);
    }
  }

  public static Date getLastOfYear(int theYear) {
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.YEAR, theYear);
    Calendar loy = Calendar.getInstance();
    loy.set(cal.get(Calendar.YEAR), 11, 31);
    Date lastOfYear = new Date(loy.getTime().getTime());
    return lastOfYear;
  }

  public static Date getLastOfYearCurrentDate() {
    Calendar cal = Calendar.getInstance();
    Calendar loy = Calendar.getInstance();
    loy.set(cal.get(Calendar.YEAR), 11, 31);
    Date lastOfYear = new Date(loy.getTime().getTime());
    return lastOfYear;
  }

  /*
   * effettua la differenza fra le due date passate restituisce l'arrotondamento
   * ad intero del numero di giorni che separa tali date. Le date possono essere
   * inoltre null
   */
  public static long getDateDiff(Date date1, Date date2) {
    if (date1 == null || date2 == null) {
      return 0;
    }

    Calendar c1 = Calendar.getInstance();
    Calendar c2 = Calendar.getInstance();
    c1.setTime(date1);
    if (date2 != null) {
      c2.setTime(date2);
    }

    c1.set(Calendar.HOUR_OF_DAY, 0);
    c1.set(Calendar.MINUTE, 0);
    c1.set(Calendar.SECOND, 0);
    c1.set(Calendar.MILLISECOND, 0);

    c2.set(Calendar.HOUR_OF_DAY, 0);
    c2.set(Calendar.MINUTE, 0);
    c2.set(Calendar.SECOND, 0);
    c2.set(Calendar.MILLISECOND, 0);

    double DdifInDays = (c2.getTime().getTime() - c1.getTime().getTime()) / 8.64E07;
    long difInDays = Math.round(DdifInDays);

    return difInDays;
  }

  public static long getDateDiff(java.util.Date date1, java.util.Date date2) {
    Date d1 = new Date(date1.getTime());
    Date d2 = new Date(date2.getTime());

    return getDateDiff(d1, d2);
  }

  /**
   * Only the time of day counts, in seconds, and a null time counts as midnight: 08:30 to 10:00
   * gives 5400, and the result is negative when time2 is earlier.
   */
  public static long getTimeDiff(Time time1, Time time2) {
    long c1, c2;

    if (time1 == null) {
      c1 = 0;
    } else {
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(time1.getTime());
      c1 = (cal.get(Calendar.HOUR_OF_DAY) * 3600) + (cal.get(Calendar.MINUTE) * 60) + cal.get(Calendar.SECOND);
    }

    if (time2 == null) {
      c2 = 0;
    } else {
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(time2.getTime());
      c2 = (cal.get(Calendar.HOUR_OF_DAY) * 3600) + (cal.get(Calendar.MINUTE) * 60) + cal.get(Calendar.SECOND);
    }

    long difInSecs = (c2 - c1);

    return difInSecs;

  }

  /**
   * A null argument is taken as the current time; the division truncates toward zero, so 1999 ms
   * gives 1 second.
   */
  public static long getTimestampDiff(Timestamp ts1, Timestamp ts2) {
    if (ts1 == null) {
      ts1 = getNowTs();
    }
    if (ts2 == null) {
      ts2 = getNowTs();
    }
    long difInSecs = (ts2.getTime() - ts1.getTime()) / 1000;
    return difInSecs;
  }

  public static long getTimestampDiff(Time ts1, Time ts2) {
    if (ts1 == null) {
      ts1 = getNow();
    }
    if (ts2 == null) {
      ts2 = getNow();
    }
    long difInSecs = (ts2.getTime() - ts1.getTime()) / 1000;
    return difInSecs;
  }

  /**
   * Unlike getTimestampDiff, a null argument counts as epoch millisecond 0 here.
   */
  public static long getTimeDiff(Timestamp time1, Timestamp time2) {
    long c1, c2;

    if (time1 == null) {
      c1 = 0;
    } else {
      c1 = time1.getTime();
    }

    if (time2 == null) {
      c2 = 0;
    } else {
      c2 = time2.getTime();
    }

    long difInSecs = (c2 - c1) / 1000;

    return difInSecs;
  }

  public static String getDateDay(Date date) {
    Calendar cal = Calendar.getInstance();
    if (date != null) {
      cal.setTime(date);
      // DAY_OF_WEEK runs from 1 (Sunday) to 7, so index 0 of DAY_DES is Sunday.
      return DAY_DES[cal.get(Calendar.DAY_OF_WEEK) - 1];
    } else {
      return "";
    }
  }

  public static Date convertStringToDate(String date) {
    // SimpleDateFormat is lenient by default, so an out-of-range day such as 31/02 rolls into the
    // next month instead of failing; unparsable text gives null.
    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
    java.util.Date data = null;
    Date dataRet = null;
    if (!date.isEmpty()) {
      try {
        data = formatter.parse(date);
        dataRet = new Date(data.getTime());
      } catch (Exception npe) {
        dataRet = null;
      }
    }
    return dataRet;
  }

  public final String convertTimestampToString(Timestamp tmst) {
    if (tmst != null && getApFull() != null) {
      return getTimestampFormat().format(tmst);
    } else {
      return "";
    }
  }

  public static Time convertStringToTime(String ora) {

    try {
      // Parsing only HH:mm places the time on the epoch day in the default time zone.
      SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
      java.util.Date ora1 = sdf.parse(ora);
      return new Time(ora1.getTime());
    } catch (ParseException pe) {
      return null;
    }
  }

  public static Date getDateByDate(Date date, long operation, int field, int amount) {
    Calendar cal = Calendar.getInstance();
    if (date != null) {
      cal.setTime(date);
      // Operation 1 subtracts the amount and any other value adds it; field is a Calendar field
      // constant, so DAY_OF_MONTH with amount 5 and operation 1 gives a date 5 days earlier.
      if (operation == 1) {
        amount = amount * -1;
      }
      cal.add(field, amount);
      return new java.sql.Date(cal.getTimeInMillis());
    } else {
      return null;
    }
  }

  // Procedura che ritorna un giorno della settimana tramite l'inserimento
  // del suo indice , ad esempio 4 = mercoledi
  public static String getDateDayByDay(long day) {
    return DAY_DES[(int) day - 1];
  }

  /**
   *
   * Restituisce la descrizione del giorno della settimana della data.
   *
   * @param data Date
   * @return String
   *
   */
  public String getLongDayByDate(Date data) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(data);
    long day = cal.get(Calendar.DAY_OF_WEEK) - 1;

    return DAY_DES[(int) day];

  }

  public String getShortDayByDate(Date data) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(data);
    long day = cal.get(Calendar.DAY_OF_WEEK) - 1;
    return DAY_DES_short[(int) day];
  }

  public String getDocBase() {
    return (getParm("DOCBASE")).getTesto();
  }

}
