package it.quamezo.db;

import it.quamezo.common.DescLangItem;
import it.quamezo.common.DescTxtLang;
import it.quamezo.common.Users;
import it.quamezo.reg.RegKey;
import it.quamezo.util.AbMessages;
import it.quamezo.util.Debug;
import it.quamezo.util.Vectumerator;
import java.io.File;
import java.io.Serializable;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public abstract class DBAdapter extends Debug implements DbInterface, Cloneable, Serializable
{

	private final static String LOG_MAIL_ATTACH_TABLE = "LOG_MAIL_ATTACH";
	private final static String LOG_MAIL_TABLE = "LOG_MAIL";	
	/**
	 * Holds one ThreadLocal per application code, so a thread holds at most one connection per
	 * application at a time.
	 */
	public static final transient Map<String, ThreadLocal<CPConnection>> threadLocalConnsByCode = new ConcurrentHashMap(); 

	/**
	 * Pair of queries: the one fetching the rows and the one counting them
	 */
	private static class SqlPair
	{
		String fetchQuery;
		String totalQuery;

		SqlPair(String fetchQuery, String totalQuery)
		{
			this.fetchQuery = fetchQuery;
			this.totalQuery = totalQuery;
		}
	}
    //---------------------------------------------------------------------------------------------------------DEBUG
	/**
	 * TRACE ------------------------------------------------------------<b></b>
	 */
	private static boolean traceDebug = false;
	/**
	 * The queue is unbounded and is filled only while traceDebug is true. dumpTrace prints it
	 * without clearing it.
	 */
	private static final ConcurrentLinkedQueue<String> TRACE_LOG = new ConcurrentLinkedQueue<>();

	private static void trace(final String msg) 
	{
		if (traceDebug)
			TRACE_LOG.add(System.currentTimeMillis() + " | " + msg);
	}

	private static void dumpTrace() 
	{
		System.out.println("=========== TRACE DUMP ===========");
		TRACE_LOG.forEach(System.out::println);
		System.out.println("==================================");
	}
	/**
	 * TRACE end------------------------------------------------------------<b></b>
	 */
    //---------------------------------------------------------------------------------------------------------PUBLIC CONSTANT
	protected static final String COLON_SLASHES="://";
	/**
	 * The servlet container sets this request attribute on a forward. It holds the URI the client
	 * originally requested.
	 */
	protected static final String JAVAX_SERVLET_FORWARD_REQUEST_URI="javax.servlet.forward.request_uri";
 	/** 
 	 *  Costanti comuni Indentazioni
 	 * INDENT_4_SPACES:
 	 *       4 white spaces
 	 */
	public static final String INDENT_4_SPACES="    ";
 	/** 
 	 *  Costanti Tipo wordpress per paginazione
 	 * GET_TOTS_TOT
 	 */
	public static final String GET_TOTS_TOT="tot";
	/**
	 * Paired with WITH_CTE_AS to wrap a fetch query as WITH cte AS (query) SELECT COUNT(*) AS tot
	 * FROM cte, giving the total row count for paging.
	 */
	private static final String SELECT_COUNT_AS_TOT_FROM_CTE=") SELECT COUNT(*) AS tot FROM cte";
	private static final String WITH_CTE_AS="WITH cte AS (";
	public static final String QUESTIONMARKS="??";
	/** Si */
	public static final String SI="Si";
	/** No */
	public static final String NO="No";
    //---------------------------------------------------------------------------------------------------------PRIVATE CONSTANT
	private static final Boolean  INIT_BOOLEAN_0 = false;	  
	/**
	 * Shared boxed zeros, reused instead of boxing a new zero each time.
	 */
	private static final Long     INIT_LONG_0 = 0L;	  
	private static final Integer  INIT_INTEGER_0 = 0;	 
	private static final Float    INIT_FLOAT_0 = 0.0F;	   
	private static final Double   INIT_DOUBLE_0 = 0.0;   
	private final static int COL_LEN_DESC_RECORD = 40;
	/**
	 * This block of statements uses MySQL syntax (ON UPDATE CURRENT_TIMESTAMP, now()). The ADD ...
	 * datetime and GETDATE() strings further down are the SQL Server forms of the same columns.
	 */
	private final static String INIT_ADD_COLUMN_LAST_UPD_TMST_TIMESTAMP_DEFAULT_CURRENT_TIMESTAMP_ON_INIT_UPDATE_CURRENT_TIMESTAMP=" ADD COLUMN lastUpdTmst TIMESTAMP DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP ";
	private final static String INIT_SET_LAST_UPD_TMST_NOW=" SET lastUpdTmst=now()";
	private final static String INIT_ADD_COLUMN_LAST_UPD_ID_USER_INTEGER=" ADD COLUMN lastUpdId_user INTEGER";
	private final static String INIT_ADD_COLUMN_ENCODED_FIELDS_VARCHAR_1000=" ADD COLUMN encodedFields varchar(1000)";
	private final static String INIT_ADD_COLUMN_CREATE_TMST_DATETIME=" ADD COLUMN createTmst DATETIME";
	/**
	 * Fills rows whose timestamp holds the zero value, so they get a real value.
	 */
	private final static String INIT_SET_LAST_UPD_TMST_NOW_WHERE_LAST_UPD_TMST_0=" SET lastUpdTmst=now() where lastUpdTmst=0 ";
	private static final String INIT_COMMA_QMARK=",?";
	private static final String INIT_VALUES=") VALUES(?";
	private static final String INIT_INSERT_INTO_OPEN_BR=" (";
	private static final String INIT_SET=" SET ";
	private static final String INIT_SET_DATA_FINE_VLD_LAST_UPD_TMST_NULL=" SET dataFineVld=?, lastUpdTmst=null ";
	private static final String INIT_SET_DATA_FINE_VLD=" SET dataFineVld=?";
	private static final String INIT_ID="id_";
	private static final String INIT_ADD_ENCODED_FIELDS_VARCHAR_1000=" ADD encodedFields varchar(1000)";
	private static final String INIT_ADD_CREATE_TMST_DATETIME=" ADD createTmst datetime";
	private static final String INIT_ADD_LAST_UPD_ID_USER_INTEGER=" ADD lastUpdId_user INTEGER";
	private static final String INIT_SET_LAST_UPD_TMST_GETDATE=" SET lastUpdTmst=GETDATE()";
	private static final String INIT_ADD_LAST_UPD_TMST_DATETIME=" ADD lastUpdTmst datetime";
	/**
	 * Appended to an update's WHERE clause, so the update matches only if the row still has the
	 * timestamp that was read.
	 */
	private static final String INIT_AND_LAST_UPD_TMST=" and lastUpdTmst=?";
	private static final String INIT_DELETE_FROM="DELETE FROM ";
	private static final String INIT_SELECT_FROM="SELECT * FROM ";
	private static final String INIT_WHERE_DATA_FINE_VLD_IS_NULL=" WHERE dataFineVld is null ";
	private static final String INIT_ORDER_BY=" ORDER BY ";
	private static final String INIT_INSERT_INTO="INSERT INTO ";
	private static final String INIT_UQ_QUESTIONMARK="=?";
	private static final String INIT_AND=" AND ";
	private static final String INIT_WHERE=" WHERE ";
	private static final String CONST_IS="is";
	private static final String INIT_COLUMN_SIZE="COLUMN_SIZE";
	private static final String INIT_DATA_TYPE="DATA_TYPE";
	private static final String INIT_COLUMN_NAME="COLUMN_NAME";
	  private static final String INIT_FKCOLUMN_NAME="FKCOLUMN_NAME";
	private static final String INIT_UPDATE="UPDATE ";
	private static final String INIT_ALTER_TABLE="ALTER TABLE ";
	private final static String LIMIT="limit";
	//---------------------------------------------------------------------------------------------------------CONST FIND ROWS
	/** sql query field */
	private final static String FINDROWS_SELECT_1="select 1";
	/** sql query field */
	private final static String FINDROWS_AS_X=") as _X";
	/** sql query field */
	private final static String FINDROWS_SELECT_COUNT_AS_TOT_FROM="select count(*) as tot from (";
	/** sql query field */
	private final static String FINDROWS_LIMIT_MYSQL_QUERY=" limit ";
    //---------------------------------------------------------------------------------------------------------FINE CONST FIND ROWS
	public static final String BR="<br/>";
	public static final String NEW_LINE="\n";
	/** separator line */
	public static final String LINE_SEPARATOR="-----------------------------------------------";
    	//---------------------------------------------------------------------------------------------------------DIRECTORIES 
	public static final String SEPARATOR=File.separator;
	/** directory dos | */
	public static final String SEPARATOR_DOS="\\";
	/** directory unix | */
	public static final String SEPARATOR_UX="/";
	private static final String SEPARATOR_DOUBLE_DOS="\\\\";
	private static final String SEPARATOR_DOUBLE_UX="//";
	private static final char SEPARATOR_DOS_CHAR='\\';
	private static final char SEPARATOR_UX_CHAR='/';
	public static final String PLUS="+";
	public static final String MINUS="-";
	public static final String SLASH="/";
	public static final String BACK_SLASH="/";
	public static final String URL_WORD_SEPARATOR="-";
    	//---------------------------------------------------------------------------------------------------------CARATTERE Separatore di parola da usare nei file
	public static final String UNDERSCORE="_";
	/** UNDERSCORE_CHAR */
	public static final char UNDERSCORE_CHAR='_';
	public static final String HASHTAG="#";
    	//---------------------------------------------------------------------------------------------------------ESTENSIONI FILE PRINCIPALI
	/** Estensioni Gif */
	public static final String EXT_GIF=".gif";
	/** Estensioni Jpg */
	public static final String EXT_JPG=".jpg";
	/** Estensioni */
	public static final String EXT_PNG=".png";
	/** Estensioni Jpeg */
	public static final String EXT_JPEG=".jpeg";
	/** EXT_BMP */
	public static final String EXT_BMP=".bmp";
	/** Estensioni Tiff */
	public static final String EXT_TIF=".tif";
	/** Estensioni */
	public static final String EXT_TIFF=".tiff";
	/** Estensioni Pdf */
	public static final String EXT_PDF=".pdf";
	/** Estensioni Txt */
	public static final String EXT_TXT=".txt";
	/** Estensioni Htm */
	public static final String EXT_HTM=".htm";
	/** Estensioni Html */
	public static final String EXT_HTML=".html";
	/** Estensioni Xml */
	public static final String EXT_XML=".xml";
	/** Estensioni Zip */
	public static final String EXT_ZIP=".zip";
	/** Estensioni */
	public static final String EXT_DOC=".doc";
	/** Estensioni */
	public static final String EXT_DOCX=".docx";
	/** Estensioni */
	public static final String EXT_XLS=".xls";
	/** Estensioni */
	public static final String EXT_XLSX=".xlsx";
	/** Estensioni Cxv */
	public static final String EXT_CSV=".cxv";
    //---------------------------------------------------------------------------------------------------------SERIALIZZAZIONE BEAN CLONE
private static final long serialVersionUID = -878185466202377842L;
	private static final boolean _AB_TRY=true;
	private static final String STRING_COGNOME="cognome";
	/** codici separati da , */
	public static final String SEP_CODICI=",";
	/** SPACE */
	public static final String SPACE=" ";
	/** SPACE_PIPE_SPACE */
	public static final String SPACE_PIPE_SPACE=" | ";
	/** PIPE */
	public static final String PIPE="|";
	/** COMMA_SPACE */
	public static final String COMMA_SPACE=", ";
	/** POINT_SPACE */
	public static final String POINT_SPACE=". ";
	/** COMMA */
	public static final String COMMA=",";
	/** COLON */
	public static final String COLON=":";
	/** COLON_SPACE */
	public static final String COLON_SPACE=": ";
	/** singol quote */
	public static final String SINGOL_QUOTE="'";
	/** SEMICOLON */
	public static final String SEMICOLON=";";
	/** SEMICOLON_SPACE */
	public static final String SEMICOLON_SPACE="; ";
	/** nuova data per le query */
	public static final Date DATA_NULL=null;
	/** ID_0 */
	public static final long ID_0 = 0;
	public static final String GO="GO";
	private final static String STRING_CASE_EMAIL="email";
   	/** Sql String tab access */
	private static final String ACCESS_TABLE = "ACCESS";
   	/** Sql String tab desc_txt_lang */
	private static final String DESC_TXT_LANG_TABLE = "DESC_TXT_LANG";
	/**
	 * htmlReplaces is used to replace html strings
	 */
	private final static Hashtable<Character, String> htmlReplaceCodes = new Hashtable<Character, String>();
   	/** Sql String tab log */
	private static final String LOG_TABLE = "LOG";
	/**
	 * This is the zero-date literal, already quoted for direct use in SQL text.
	 */
	public static final String NULL_TIMESTAMP="'0000-00-00 00:00:00'";
	private final static Hashtable<Character, String> stringReplaceCodes;
	/**
	 * accentati is used to replace accentati
	 */
	private final static Hashtable<Character, String> accentatiReplaceCodes;
	/**
	 * MONTH_DES: Month
	 */
	public static final String[] MONTH_DES;
	/**
	 * DAY_DES: Day
	 */
	public static final String[] DAY_DES;
	public static final String[] DAY_DES_short;
	public static final String AB_EMPTY_STRING = "";
	public static final String AB_SPACE_STRING = " ";
	public static final Vectumerator<? extends DBAdapter> AB_EMPTY_VECTUMERATOR;
	public static final String AB_NEW_LINE_STRING = "\n";
	public static final String AB_NO="N";
	public static final long AB_NO_I=0;
	public static final String AB_SI="S";
	public static final String AB_TRUE="true";
	public static final String AB_FALSE="false";
	public static final long AB_SI_I=1;
	/**
	 * ** ALL **
	 */
	public static final long AB_ALL=-1l;
  /** 
   * Si 
   */
  public static final String AB_YES="S";
  /** 
   * Si 
   */
  public static final long AB_YES_I=1l;
 	/** LicKeyExpiredMessage */
	private static final String LIC_KEY_EXPIRED_MESSAGE="Sorry! the key is expired!. Please renew the sampleco package at https://www.sampleco.example";
	private static final String LIC_FILE_NAME_E="\u007f|vAtu\u007f";
	private static final char[] LIC_SERVER_C;
	private static final String LIC_SERVER_E;
	private static String licFullFileName;
	private static long numberOfHits;
	private static final long MNH=10002;
	private static RegKey regKey;
	   	/**-------------------------------------------------------------------------------
	 * DescTxtLang
	 */
	private Vector<DescLangItem> descTxtLangValues;
	/**
	 * Record states held in DBState: new, being edited or locked.
	 */
	public final static int ST_EDIT = 1;
	public final static int ST_LOCK = 2;
	public final static int ST_NEW = 0;
	public static final String CONST_SET = "set";
	public static final String CONST_GET = "get";
	public static final String CONST_DOT=".";
	private Timestamp lastUpdTmst;
	private Timestamp createTmst;
	protected Users lastUpdUser;
	private String beanNotes;
	private String reqUrl;
   	public static final String COL_LAST_UPD_ID_USER="lastUpdId_user";
	public static final String COL_CREATE_TMST="createTmst";
	public static final String COL_ENCODED_FIELDS="encodedFields";
	/**
	 * The outer key is the application code. It is a ConcurrentHashMap, unlike the Hashtable
	 * caches below, all of which resetHashtables clears by the same key.
	 */
	protected static ConcurrentHashMap<String,Hashtable<String, ColumnDescriptor>> initTableDescriptorDb;
	private static Hashtable<String,Boolean> initTableSafeUpdate;
	private static Hashtable<String,String>  initSqlStringDbFindAll;
	private static Hashtable<String,String>  initSqlStringDbFindPk;
	private static Hashtable<String,String>  initSqlStringDbLogicDelete;
	private static Hashtable<String,String>  initSqlStringDbDelete;
	private static Hashtable<String,String>  initSqlStringDbMysqlFindRows;
		private static Hashtable<String,String>  initSqlStringDbInsert;
			private static Hashtable<String,String>  initSqlStringDbUpdate;
	private static Hashtable<String,LinkedHashMap<String, ColumnDescriptor>> initTableDescriptorDbPk;
	public final static String LANG_DEFAULT="it";
	/**
	 * The column name must match the lastUpdTmst field for the generated SQL to map back onto it.
	 */
	public final static String COL_LAST_UPD_TMST="lastUpdTmst";
	public final static String COL_LAST_UPD_TMST_NONE="0.0";
	public final static Time TIME_00;
	/**
	 * Padding sources. Padding can never exceed their lengths.
	 */
	protected static final String BLANK="                                                                                                                                                                                                                                                                                                                                                                                                                ";
	protected static final String ZERO= "0000000000000000000000000000000000000000000000000000000";

	private String descrizione;
	private transient ConnectionPool cp;
	private String versionString;

    /**
     * @return Returns the debug .
     */
    public boolean getDebug() {
    	// Debug settings come from the application parameters when an application is bound.
    	// Otherwise the inherited values apply.
    	if (this.getApFull()!=null) {
        return this.getApFull().getAp().getDebug();
    	} else return super.getDebug();
    }
    /**
     * @return Returns the debugFile.
     */
    public String getDebugFile() {
    	// Same precedence as getDebug: the application parameters first, then the inherited value.
    	if (this.getApFull()!=null) {
        return this.getApFull().getAp().getDebugFile();
    	} else return super.getDebugFile();
    }
    /**
     * @return Returns the debugLevel.
     */
    public int getDebugLevel() {
    	// Same precedence as getDebug: the application parameters first, then the inherited value.
    	if (this.getApFull()!=null) {
        return this.getApFull().getAp().getDebugLevel();
    	} else return super.getDebugLevel();
 }
	public final String getLastUpdTmstString() 
	{
		if (lastUpdTmst!=null) 
		{
             // The format is epoch milliseconds, a dot, then nanoseconds. Example: 1000 ms with 0
             // nanos gives "1000.0". A missing timestamp gives COL_LAST_UPD_TMST_NONE, which uses
             // the same shape.
             return String.valueOf(lastUpdTmst.getTime()) + "." + String.valueOf(lastUpdTmst.getNanos());
		}
 		return DBAdapter.COL_LAST_UPD_TMST_NONE;
	}
	/**
	 * Returns an empty string rather than null when there is no timestamp, so callers can
	 * concatenate it directly.
	 */
	public final String getLastUpdTmstForFiles() 
	{
		if (lastUpdTmst!=null) 
		{
             return this.getTimestampFormatForFiles().format(lastUpdTmst);
		}
 		return "";
	}
	/**
	 * Replace html characters in a text <br>
	 * @param theString : the string
	 * @return the result string
	 */
	public final static String convertStringToHtml(final String theString)
	{
		return convertStringToHtml(theString,true);
	}
    public static final String prepareScriptString(final String scriptString)
    {
   	 return prepareScriptString(scriptString,true,true);
    }
	/**
	 * Jsoup's text() strips tags and collapses whitespace, so line breaks in the HTML are not
	 * kept.
	 */
	public static String convertHtmlToText(String theHtmlText) 
	{
		Document doc = Jsoup.parse(theHtmlText);
		return doc.text();
	}
    public static final String prepareScriptString(final String scriptString,final boolean withDoubleQuote)
    {
   	 return prepareScriptString(scriptString,withDoubleQuote,true);
    }
    
 /**
 * Prepares a string for embedding into script code by escaping special
 * characters. 
 * - converts double quotes into &quot;
 * - Escapes single quotes (') by adding a backslash before them,
 *   or drops them when withSingleQuote is false.<b></b>
 * 
 * @param scriptString The input string to prepare for script usage.
 * @return The escaped string.
 */@Deprecated public static String prepareScriptStringGPT(
  final String scriptString,
  final boolean withDoubleQuote,
  final boolean withSingleQuote
) {
    // Same output as the three-flag prepareScriptString, including the empty string for null.
    if(scriptString == null) return "";

    StringBuilder sb = new StringBuilder();
    for(int i = 0; i < scriptString.length(); i++) {
        char c = scriptString.charAt(i);
        if((c == '\"') && withDoubleQuote) {
            sb.append("&quot;");
        } else if((c == '\'') && withSingleQuote) {
            sb.append("\\'");
        } else if((c == '\'') && !withSingleQuote) {
            continue; // lo ignora
        } else {
            sb.append(c);
        }
    }
    return sb.toString();
}

/**
 * Escapes text for embedding in script or attribute code. A double quote becomes &quot; only when
 * withDoubleQuote is set. A single quote becomes \' when withSingleQuote is set and is dropped
 * otherwise. Example with both flags set: It's "x" becomes It\'s &quot;x&quot;. Null gives an
 * empty string.
 */
public static String prepareScriptString(final String scriptString,final boolean withDoubleQuote,final boolean withSingleQuote) 
{
    if(scriptString == null) 
    	return "";
    StringBuilder sb = new StringBuilder(scriptString.length());
    for(int i = 0; i < scriptString.length(); i++) 
    {
        char c = scriptString.charAt(i);
        switch(c) 
        {
            case '\"':
            	sb.append(withDoubleQuote?"&quot;":c);
                break;
            case '\'':
                if(withSingleQuote) 
                    sb.append('\\').append('\'');
                break;
            default:
                sb.append(c);
        }
    }
    return sb.toString();
}

@Deprecated
public final static String prepareSqlStringGPT(String sqlString) 
{
 int idx=sqlString.indexOf('\'');
 while (idx!=-1) 
 {
 	sqlString=sqlString.substring(0,idx)+SINGOL_QUOTE+sqlString.substring(idx,sqlString.length());
 	idx=sqlString.indexOf('\'',idx+2);
 }
 return sqlString;
}

/**
 * Derives a table name from a key column name by dropping its first three characters and turning
 * each capital into an underscore plus the letter. Example: "id_anagCliente" gives "anag_cliente",
 * then "ANAG_CLIENTE". The name must have at least three characters, or substring throws.
 */
public final static String getTableFromId(String id_name) 
{
 StringBuilder table = new StringBuilder();
 String temp = id_name.substring(3);
 for (int i = 0; i < temp.length(); i++) 
 {
 	if (Character.isUpperCase(temp.charAt(i))) 
 	{
 		 table.append(UNDERSCORE);
 		 table.append(Character.toLowerCase(temp.charAt(i)));
 	}
 	else 
 	{
 		table.append(temp.charAt(i));
 	}
 }
 return table.toString().toUpperCase();
}

/**
 * Releases the statement, result set and pooled connection at the end of one call. Each acquire
 * raises the owner depth on the thread's connection. Only the release that brings the depth back
 * to zero ends the transaction and returns the connection. The lock is on this instance only, so
 * it does not order releases made through other adapters sharing the same thread-local connection.
 */
private final synchronized void _releaseOrFinalizeConnection(ResultSet rst, PreparedStatement ps, boolean forceRemove, ResParm rp) {
    boolean closeOk = true;
    boolean debug = false;
    this.printDebug(debug, "_releaseOrFinalizeConnection: Inizio rilascio/finalizzazione connessione.");
    
    // chiusura statement e resultset 
    try {
        if (rst != null && !rst.isClosed()) rst.close();
    } catch (Exception e) {
        closeOk = false;
        this.handleDebug(e, 0);
    }

    try {
        if (ps != null && !ps.isClosed()) ps.close();
    } catch (Exception e) {
        closeOk = false;
        this.handleDebug(e, 0);
    }

    // If either close failed, the connection's state is uncertain, so it is dropped from the pool
    // instead of being reused.
    if (!closeOk) forceRemove = true;

    CPConnection cpc = getCpc();
    if (cpc == null) return;

    // A failed ResParm marks the whole transaction failed, so the outermost release rolls back
    // even if later nested calls succeed.
    if (rp != null && !rp.isOk()) {
        cpc.setTxFailed(true);
        if (rp.getException() instanceof SQLException) {
            SQLException sqle = (SQLException) rp.getException();
            // SQL state 08S01 is a communication link failure. The connection is unusable and must
            // not go back to the pool.
            if ("08S01".equals(sqle.getSQLState())) {
                forceRemove = true;
            }
        }
    }
    // Nested calls only decrement the depth. Committing here before depth 0 would split one
    // logical transaction into pieces.
    if (cpc.getTxOwnerDepth() > 0) {
        cpc.decrementTxOwnerDepth();
        this.printDebug(debug, "_releaseOrFinalizeConnection: depth -> " + cpc.getTxOwnerDepth());

        if (cpc.getTxOwnerDepth() == 0) {
            this.printDebug(debug, "_releaseOrFinalizeConnection: Depth 0, finalizzo.");

            if (cpc.isTxStarted()) {
                this.printDebug(debug, "_releaseOrFinalizeConnection: Era in TX (autoCommit=false), eseguo commit/rollback.");
                try {
					if (cpc.getConn() != null && !cpc.getConn().isClosed()) {
					    // Rollback wins whenever any nested step failed or the connection is being
					    // discarded. Commit happens only when every step was ok.
					    if (cpc.isTxFailed() || forceRemove) {
					        cpc.getConn().rollback();
					        printDebug("=======================> TX rollback");
					    } else {
					        cpc.getConn().commit();
					        printDebug("TX commit");
					    }
					}
				} catch (SQLException e) {
					this.handleDebug(e, 0);
				} finally {
					// Autocommit is restored even after a failed commit or rollback, so the next
					// borrower of this pooled connection does not inherit an open transaction.
					try {
						if (cpc.getConn() != null && !cpc.getConn().isClosed()) {
							cpc.getConn().setAutoCommit(true);
						}
					} catch (SQLException e) {
						this.handleDebug(e, 3);
					}
				}
            } else {
                this.printDebug(debug, "_releaseOrFinalizeConnection: Era solo 'acquire' (read-only), nessun commit.");
            }

            // Flags and the thread-local entry are cleared before the connection goes back to the
            // pool. Otherwise this thread could keep using a connection handed to another thread.
            cpc.resetTxFlags();
            getThreadLocal(getApFull().getApCode()).remove();
            if (forceRemove) {
                this.printDebug(debug, "_releaseOrFinalizeConnection: Rimuovo connessione (forceRemove=true).");
                getCp().removeCPConnection(cpc);
            } else {
                this.printDebug(debug, "_releaseOrFinalizeConnection: Rilascio connessione al pool.");
                getCp().releaseCPConnection(cpc);
            }
        }

    } else {
        // chiamata non bilanciata
        this.handleDebug("RELEASE connection (chiamata non bilanciata): " + cpc.getCreateTs(), 3);
        getThreadLocal(getApFull().getApCode()).remove();
        getCp().releaseCPConnection(cpc);
    }
}

/**
 * Drops every cached descriptor and SQL string for one application code, plus the shared language
 * and message caches, so they are rebuilt on next use. Hashtable and ConcurrentHashMap reject null
 * keys, so apCode must not be null.
 */
public static void resetHashtables(String apCode){
	DBAdapter.initTableDescriptorDb.remove(apCode);
	DBAdapter.initSqlStringDbDelete.remove(apCode);
	DBAdapter.initSqlStringDbFindAll.remove(apCode);
	DBAdapter.initSqlStringDbFindPk.remove(apCode);
	DBAdapter.initSqlStringDbInsert.remove(apCode);
	DBAdapter.initSqlStringDbLogicDelete.remove(apCode);
	DBAdapter.initSqlStringDbMysqlFindRows.remove(apCode);
	DBAdapter.initSqlStringDbUpdate.remove(apCode);
	DBAdapter.initTableSafeUpdate.remove(apCode);
	DescTxtLang.resetHashtables();
	AbMessages.resetMessages();
	ApplParm.resetHashtable(apCode);
}

	/** Set to <code>true</code> to debug. */
	private boolean debugging=true;
    	   	/**
     * DataFineVld to check the end date record
     */
	private Date dataFineVld;
	  private int DBState;
	protected final static String STRING_DESCRIPTION="description";
	protected final static String STRING_NOMINATIVO="nominativo";
	protected static final String STRING_DATA_FINE_VLD="dataFineVld";
	public final static String STRING_DESCRIZIONE="descrizione";
	public final static String CSN_ISO_8859_1="ISO-8859-1";
	public final static String CSN_UTF_8="UTF-8";
	public final static String JPEG="JPEG";
	/**
	 * Case-handling codes. ASIS leaves the text unchanged.
	 */
	protected final static int STRING_CASE_1STUP=3;
	protected final static int STRING_CASE_ASIS=0;
	protected final static int STRING_CASE_UPPERCASE=1;
	protected final static int STRING_CASE_LOWERCASE=2;
	private static final boolean _AB_FULL=true;
	    private String currentFocus;
	private long flgMobileView=AB_YES_I;
	private String imgTmst;
	private Vector<String> rstColums;
	private String reqIpAddress;
	private String sqlQuery;
	@SuppressWarnings("unused")
		private  long lastUpdId_user;
	private long prtCommand;
    /**
     * Grant levels rise in order, from none to read, write and delete. Compare them numerically
     * only in that order.
     */
    public final static int GRANT_NO=0;
    public final static int GRANT_R=1;
    public final static int GRANT_RM=2;
    public final static int GRANT_RW=3;
    public final static int GRANT_RWD=4;
	private String currentLang;
		private String logRecord;
	private String currentTab;
	private long id_ditta;
	private long step;
	private String encodedFields;
	protected Users userLogon;
	private long currentTabId;
}
