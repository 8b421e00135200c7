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
import it.quamezo.common.DescTxtLangKey;
import it.quamezo.log.Log;
import it.quamezo.reg.EcDc;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import it.quamezo.util.Timer;
import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import it.quamezo.common.Access;
import it.quamezo.util.StringTokenizer;
import java.io.PrintWriter;
import java.text.NumberFormat;
import it.quamezo.common.Parm;
import java.io.FileOutputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.sql.Types;
import it.quamezo.util.DoubleOperator;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import com.lowagie.text.DocumentException;
import it.quamezo.common.Lang;
import it.quamezo.mail.MailMessage;
import it.quamezo.mail.MailProperties;
import it.quamezo.util.ScaleImage;
import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import javax.xml.transform.TransformerException;
import it.quamezo.util.FileWr;
import java.io.FileNotFoundException;
import java.util.HashSet;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.io.IOUtils;
import it.quamezo.util.GoogleTranslator;
import java.util.LinkedHashSet;
import java.util.Set;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import java.io.DataInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import it.quamezo.common.StatusMsg;
import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.TrustManagerUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.json.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpException;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import it.quamezo.tools.FileHash;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Properties;
import java.util.TreeSet;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;
import javax.servlet.http.HttpServletRequest;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.tools.imageio.ImageIOUtil;

/**
 * <p>
 * <code>DBAdapter</code> è una classe astratta per i bean associati a una
 * tabella: legge i record tramite PreparedStatement usando una CPConnection
 * ottenuta dal ConnectionPool.
 * </p>
 */
/**
 * Il bean serve per creare una tabella Java che mappi una tabella di un db.
 */
/**
 * Base class for table beans. The descriptor and SQL caches are static, so every instance and
 * subclass shares them, each entry keyed by application code. The pool reference is transient, so
 * it is not serialized with the bean.
 */
/**
<p>Classe utilizzata per la gestione dei record */
/**
 * Adapter class for all database beans classes<br>
 */
@SuppressWarnings("unchecked")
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

	
	private final static Hashtable<Character, String> htmlReplaceCodes = new Hashtable<>();
   	/** Sql String tab log */
	private static final String LOG_TABLE = "LOG";
	/**
	 * This is the zero-date literal, already quoted for direct use in SQL text.
	 */
	public static final String NULL_TIMESTAMP="'0000-00-00 00:00:00'";

	
	private final static Hashtable<Character, String> stringReplaceCodes;

	private final static Hashtable<Character, String> accentatiReplaceCodes;

	public static final String[] MONTH_DES = { "Gennaio", "Febbraio", "Marzo", "Aprile", "Maggio", // 4
			"", "Luglio", // 6
			"Agosto", "Settembre", "Ottobre", "Novembre", "Dicembre" };

	public static final String[] DAY_DES = { "Domenica", "Lunedi", "Martedi", // 2
			"Mercoledi", "Giovedi", "Venerdi", "Sabato" };
	public static final String[] DAY_DES_short = { "", "", "", "", "", "", "", };
	public static final String AB_EMPTY_STRING = "";
	public static final String AB_SPACE_STRING = " ";

	public static final Vectumerator<? extends DBAdapter> AB_EMPTY_VECTUMERATOR = new Vectumerator<>();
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

	private static final char[] LIC_SERVER_C = {};

	private static final String LIC_SERVER_E = new String(LIC_SERVER_C);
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

	protected static ConcurrentHashMap<String, Hashtable<String, ColumnDescriptor>> initTableDescriptorDb = new ConcurrentHashMap<>();
	private static Hashtable<String, Boolean> initTableSafeUpdate = new Hashtable<>();
	private static Hashtable<String, String> initSqlStringDbFindAll = new Hashtable<>();
	private static Hashtable<String, String> initSqlStringDbFindPk = new Hashtable<>();
	private static Hashtable<String, String> initSqlStringDbLogicDelete = new Hashtable<>();
	private static Hashtable<String, String> initSqlStringDbDelete = new Hashtable<>();
	private static Hashtable<String, String> initSqlStringDbMysqlFindRows = new Hashtable<>();
	private static Hashtable<String, String> initSqlStringDbInsert = new Hashtable<>();
	private static Hashtable<String, String> initSqlStringDbUpdate = new Hashtable<>();
	private static Hashtable<String, LinkedHashMap<String, ColumnDescriptor>> initTableDescriptorDbPk = new Hashtable<>();
	public final static String LANG_DEFAULT="it";
	/**
	 * The column name must match the lastUpdTmst field for the generated SQL to map back onto it.
	 */
	public final static String COL_LAST_UPD_TMST="lastUpdTmst";
	public final static String COL_LAST_UPD_TMST_NONE="0.0";
	
	public static final Time TIME_00 = new Time(-3600000L);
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
            if (DriversJdbc.SLQSTATE_COMMUNICATION_ERROR.equals(sqle.getSQLState())) {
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
	DBAdapter.initTableDescriptorDb.keySet().removeIf(k -> k.endsWith(apCode));
	DBAdapter.initSqlStringDbDelete.keySet().removeIf(k -> k.endsWith(apCode));
	DBAdapter.initSqlStringDbFindAll.keySet().removeIf(k -> k.endsWith(apCode));
	DBAdapter.initSqlStringDbFindPk.keySet().removeIf(k -> k.endsWith(apCode));
	DBAdapter.initSqlStringDbInsert.keySet().removeIf(k -> k.endsWith(apCode));
	DBAdapter.initSqlStringDbLogicDelete.keySet().removeIf(k -> k.endsWith(apCode));
	DBAdapter.initSqlStringDbMysqlFindRows.keySet().removeIf(k -> k.endsWith(apCode));
	DBAdapter.initSqlStringDbUpdate.keySet().removeIf(k -> k.endsWith(apCode));
	DBAdapter.initTableSafeUpdate.keySet().removeIf(k -> k.endsWith(apCode));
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

	static {
		htmlReplaceCodes.put('&', "");
		htmlReplaceCodes.put('"', "&quot;");
		htmlReplaceCodes.put('<', "");
		htmlReplaceCodes.put('>', "");
		htmlReplaceCodes.put('\u00e0', "&agrave;");
		htmlReplaceCodes.put('\u00e1', "&aacute;");
		htmlReplaceCodes.put('\u00e8', "&egrave;");
		htmlReplaceCodes.put('\u00e9', "&eacute;");
		htmlReplaceCodes.put('\u00ec', "&igrave;");
		htmlReplaceCodes.put('\u00ed', "&iacute;");
		htmlReplaceCodes.put('\u00f2', "&ograve;");
		htmlReplaceCodes.put('\u00f3', "&oacute;");
		htmlReplaceCodes.put('\u00f9', "&ugrave;");
		htmlReplaceCodes.put('\u00fa', "&uacute;");
		htmlReplaceCodes.put('\u00e7', "&ccedil;");
		htmlReplaceCodes.put('\u00c7', "&Ccedil;");
		htmlReplaceCodes.put('\u0153', "&oelig;");
		htmlReplaceCodes.put('\u0152', "&OElig;");
		htmlReplaceCodes.put('\u00f1', "&ntilde;");
		htmlReplaceCodes.put('\u00a1', "&iexcl;");
		htmlReplaceCodes.put('\u00bf', "&iquest;");
		htmlReplaceCodes.put('\u20ac', "&euro;");
	}

	static {

		stringReplaceCodes = new Hashtable<Character, String>();

		stringReplaceCodes.put('"', "&quot;");
		stringReplaceCodes.put('\'', "&rsquo;");
		stringReplaceCodes.put('&', "");
		stringReplaceCodes.put('<', "");
		stringReplaceCodes.put('>', "");
		stringReplaceCodes.put('\u00e0', "&agrave;");
		stringReplaceCodes.put('\u00e1', "&aacute;");
		stringReplaceCodes.put('\u00e8', "&egrave;");
		stringReplaceCodes.put('\u00e9', "&eacute;");
		stringReplaceCodes.put('\u00ec', "&igrave;");
		stringReplaceCodes.put('\u00f2', "&ograve;");
		stringReplaceCodes.put('\u00f3', "&oacute;");
		stringReplaceCodes.put('\u00f9', "&ugrave;");
		stringReplaceCodes.put('\u00fa', "&uacute;");
		stringReplaceCodes.put('\u20ac', "&euro;");

		stringReplaceCodes.put('\u00ab', "");

		stringReplaceCodes.put('\u00ae', "&reg;"); // register
		stringReplaceCodes.put('\u00b0', ""); // degree
		stringReplaceCodes.put('\u00b1', "&plusmn;"); // piu' o meno

		stringReplaceCodes.put('\u00bb', "");

		stringReplaceCodes.put('\u0020', ""); // spazio

	}

	static {
		accentatiReplaceCodes = new Hashtable<Character, String>();

		accentatiReplaceCodes.put('\u00a7', " ");
		accentatiReplaceCodes.put('\u00b0', " ");

		accentatiReplaceCodes.put('\u00c0', "");
		accentatiReplaceCodes.put('\u00c1', "");
		accentatiReplaceCodes.put('\u00c2', "");
		accentatiReplaceCodes.put('\u00c3', "");
		accentatiReplaceCodes.put('\u00c4', "");
		accentatiReplaceCodes.put('\u00c5', "");
		accentatiReplaceCodes.put('\u00c6', "");
		accentatiReplaceCodes.put('\u00c7', "");
		accentatiReplaceCodes.put('\u00c8', "");
		accentatiReplaceCodes.put('\u00c9', "");
		accentatiReplaceCodes.put('\u00ca', "");
		accentatiReplaceCodes.put('\u00cb', "");
		accentatiReplaceCodes.put('\u00cc', "");
		accentatiReplaceCodes.put('\u00cd', "");
		accentatiReplaceCodes.put('\u00ce', "");
		accentatiReplaceCodes.put('\u00cf', "");
		accentatiReplaceCodes.put('\u00d0', "");
		accentatiReplaceCodes.put('\u00d1', "");
		accentatiReplaceCodes.put('\u00d2', "");
		accentatiReplaceCodes.put('\u00d3', "");
		accentatiReplaceCodes.put('\u00d4', "");
		accentatiReplaceCodes.put('\u00d5', "");
		accentatiReplaceCodes.put('\u00d6', "");
		accentatiReplaceCodes.put('\u00d9', "");
		accentatiReplaceCodes.put('\u00da', "");
		accentatiReplaceCodes.put('\u00db', "");

		accentatiReplaceCodes.put('\u00e0', "");
		accentatiReplaceCodes.put('\u00e1', "");
		accentatiReplaceCodes.put('\u00e2', "");
		accentatiReplaceCodes.put('\u00e3', "");
		accentatiReplaceCodes.put('\u00e4', "");
		accentatiReplaceCodes.put('\u00e5', "");
		accentatiReplaceCodes.put('\u00e6', "");
		accentatiReplaceCodes.put('\u00e7', "");
		accentatiReplaceCodes.put('\u00e8', "");
		accentatiReplaceCodes.put('\u00e9', "");
		accentatiReplaceCodes.put('\u00ea', "");
		accentatiReplaceCodes.put('\u00eb', "");
		accentatiReplaceCodes.put('\u00ec', "");
		accentatiReplaceCodes.put('\u00ed', "");
		accentatiReplaceCodes.put('\u00ee', "");
		accentatiReplaceCodes.put('\u00ee', "");

		accentatiReplaceCodes.put('\u00f1', "");
		accentatiReplaceCodes.put('\u00f2', "");
		accentatiReplaceCodes.put('\u00f3', "");
		accentatiReplaceCodes.put('\u00f4', "");
		accentatiReplaceCodes.put('\u00f5', "");
		accentatiReplaceCodes.put('\u00f8', "");
		accentatiReplaceCodes.put('\u00f9', "");
		accentatiReplaceCodes.put('\u00fa', "");
		accentatiReplaceCodes.put('\u00fb', "");
		accentatiReplaceCodes.put('\u00fc', "");
		accentatiReplaceCodes.put('\u20ac', "");
		accentatiReplaceCodes.put('\u00fd', "");
		accentatiReplaceCodes.put('\u00ff', "");
	}

	public DBAdapter() {
		super();
	}

	public DBAdapter(ApplParmFull newApplParmFull) {
		super();
		setApFull(newApplParmFull);
		if (this.getApFull() != null) {
			this.setLastUpdId_user(getApFull().getLastUpdId_user());
			this.setReqIpAddress(getApFull().getReqIpAddress());
			this.setReqUrl(getApFull().getReqUrl());
		}
	}

	/**
	 * Ritorna true se la classe indicata e' presente nel classpath.
	 */
	public static final boolean isClassExist(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	private void activateRegKey() {
	}

	/**
	 * Set the HAVING clause for the where query used in the find object method.
	 * 
	 * parameter wc = represent the where clause parameter sc = represent the sub clause
	 * 
	 * @return where query to insert into the query builder
	 */

	protected String buildHavingWc(String wc, String sc) {
		if (wc.isEmpty()) {
			wc = " HAVING " + sc;
		} else {
			wc = wc + " AND " + sc;
		}
		return wc;
	}

	/**
	 * Set the basic where clause for the where query used in the find object method.
	 * 
	 * parameter wc = represent the where clause parameter sc = represent the sub clause
	 * 
	 * @return where query to insert into the query builder
	 */

	@Deprecated
	protected String buildWc(String wc, String sc) {
		if (wc.isEmpty()) {
			if (!sc.trim().isEmpty()) {
				wc = " WHERE " + sc;
			}
		} else {
			if (!sc.trim().isEmpty()) {
				wc = wc + " AND " + sc;
			}
		}
		return wc;
	}

	/**
	 * Verifica i vincoli di integrita' referenziale prima della cancellazione.
	 * 
	 * @return esito del controllo; se non ok la cancellazione non viene eseguita
	 */
	protected abstract ResParm checkDeleteCascade() throws DBAdapterException, SQLException;

	private final void checkLic() {
	}

	/**
	 * Calcola la nuova PK come max(pkColumn) + 1; ritorna 1 se la tabella e' vuota o in caso di
	 * errore.
	 */
	protected long createPkwithSelMax(String table, String pkColumn) {
		long myPK = 1;
		boolean forceRemove = false;
		String S_Sql = "Select max(" + pkColumn + ") as id from " + table;
		ResultSet rst = null;
		PreparedStatement ps = null;
		acquireConnection();
		ResParm rp = new ResParm(true);
		try {
			ps = getConn().prepareStatement(S_Sql);
			rst = ps.executeQuery();
			if (rst.next()) {
				myPK = rst.getLong(1) + 1;
			}
		} catch (SQLException e) {
			rp = gestisciSQLException(e);
			forceRemove = !rp.isOk();
		} catch (Exception e) {
			rp = gestisciEccezioneGenerica(e);
			forceRemove = !rp.isOk();
		} finally {
			releaseConnection(rst, ps, forceRemove);
		}

		return myPK;
	}

	private final String dcd(String theString) {
		return EcDc.decodeIntKey(theString, 19);
	}

	/**
	 * Rimuove il record corrente (logicamente se previsto). A cancellazione avvenuta i campi
	 * vengono reinizializzati e DBState diventa FREE.
	 * 
	 * @return esito della cancellazione
	 */
	@Override
	public ResParm delete() {
	    ResParm rp = new ResParm();
	    PreparedStatement ps = null;
	    boolean forceRemove = false;
	    long pkValue = getPkValue(); // salva valore PK prima della delete

	    beginTransaction();

	    try {
	        // 1. Check vincoli integrità
	        rp = this.checkDeleteCascade();
	        if (!rp.isOk()) {
	            if (rp.getMsg().isEmpty()) {
	                rp.setMsg(AbMessages.getMessage(this.getCurrentLocale(), "DELETE_FAIL") + " "
	                        + AbMessages.getMessage(this.getCurrentLocale(), "REF_INTEGRITY_FAIL"));
	            }
	            handleDebug(rp.getMsg(), 5);
	            getCpc().setTxFailed(true);
	            return rp;
	        }

	        // 2. Cancellazione logica
	        if (isDeleteLogic()) {
	            rp = logicDelete();
	            if (!rp.isOk()) {
	                getCpc().setTxFailed(true);
	            }
	            return rp;
	        }

	        // 3. Cancellazioni a cascata
	        this.deleteCascade();

	        // 4. Verifica stato DB
	        if (this.getDBState() != 1) {
	            return rp; // nessuna cancellazione fisica se stato non valido
	        }

	        // 5. Esegui la cancellazione fisica
	        ps = getConn().prepareStatement(this.sqlStringDelete());
	        prepareDeleteKeyField(ps);
	        setSqlQuery(ps.toString());

	        int affectedRows = ps.executeUpdate();

	        // 6. Gestione concorrenza e log
	        if (affectedRows != 1) {
	            StringBuilder msg = new StringBuilder(
	                    AbMessages.getMessage(this.getCurrentLocale(), "DELETE_FAIL"));
	            Log.addCancellazioneRecordFallita(this, msg.toString());

	            if (isSafeUpdateOn()) {
	                msg.append(AbMessages.getMessage(this.getCurrentLocale(), "ALREADY_SAVED"));
	                if (getLastUpdId_user() != 0) {
	                    msg.append(" - ").append(getLastUpdUser().getLogin());
	                }
	            }

	            rp.setStatus(false);
	            rp.setMsg(msg.toString());
	            handleDebug(rp.getMsg(), 3);
	            getCpc().setTxFailed(true);
	            return rp;
	        }

	        // 7. Cancellazione descrizioni multilingua se necessario
	        this.deleteDescLangIfNeeded(pkValue);

	        // 8. Log e messaggio finale
	        this.logCancellazione();
	        this.afterDelete();
	        this.initFields();
	        this.setDBState(0);
	        rp.setStatus(true);
	        rp.setMsg(AbMessages.getMessage(this.getCurrentLocale(), "DELETE_OK"));
	        handleDebug(rp.getMsg(), 5);

	    } catch (SQLException sqle) {
	        rp = gestisciSQLException(sqle);
	        forceRemove = !rp.isOk();
	        if ("".equals(sqle.getSQLState())) {
	            forceRemove = true;
	        }
	        getCpc().setTxFailed(true);
	        Log.addCancellazioneRecordFallita(this, sqle.getMessage());
	        rp.setStatus(false);
	        return rp;
	    } catch (Exception e) {
	        rp = gestisciEccezioneGenerica(e);
	        forceRemove = !rp.isOk();
	        getCpc().setTxFailed(true);
	        Log.addCancellazioneRecordFallita(this, e.getMessage());
	        return rp;
	    } finally {
	        endTransaction(null, ps, forceRemove, rp);
	    }

	    return rp;
	}

	public ResParm delete(PreparedStatement ps) {
		return update(ps);
	}

	public ResParm delete(String sqlString) {
		return update(sqlString);
	}

	/**
	 * Cancella i record delle tabelle collegate a questa.
	 */
	protected abstract void deleteCascade();

	/*
	 * Return true if columnName is one of the result set columns (cached until resetRstColumns()).
	 */
	protected boolean isColumnInResultSet(ResultSet rst, String columnName) {
		if (rst == null || columnName == null) {
			return false;
		}
		if (rstColums == null) {
			try {
				rstColums = new Vector<String>();
				for (int i = 1; i <= rst.getMetaData().getColumnCount(); i++) {
					rstColums.add(rst.getMetaData().getColumnName(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (rstColums.contains(columnName)) {
			return true;
		} else {
			return false;
		}
	}
	
	protected void resetRstColumns() {
		rstColums = null;
	}

	/**
	 * Riempe questo oggetto con i valori passati nell'hashMap sotto forma di chiave/valore.
	 * 
	 * @param htable hashmap contenente chiave parametro,valore parametro
	 */
	@Deprecated
	protected void fillObjectGPT(Hashtable<String, Object> htable) {
		Enumeration<String> parms = htable.keys();
		String parmName = "";
		String setMethodName = "";
		Method mth = null;
		Object[] args = { null };
		Class<?>[] param = { null };
		Object obj = this;
		while (parms.hasMoreElements()) {
			parmName = parms.nextElement();
			Object parmValue = htable.get(parmName);
			try {
				Field field = getField(obj, parmName);
				param[0] = field.getType();
				setMethodName = "set" + parmName.substring(0, 1).toUpperCase() + parmName.substring(1);
				mth = obj.getClass().getMethod(setMethodName, param);
				args[0] = parmValue;
				mth.invoke(obj, args);
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
		}
	}

	
	/**
	 * Riempie l'oggetto corrente con i valori della Hashtable.
	 * Effettua il cast automatico dei valori se necessario.
	 */
	protected void fillObject(Hashtable<String, Object> htable) {
	    for (String parmName : htable.keySet()) {
	        Object parmValue = htable.get(parmName);
	        try {
	            // Ottieni campo e tipo
	            Field field = getField(this, parmName);
	            if (field == null) {
	                continue;
	            }
	            Class<?> fieldType = field.getType();

	            // Costruisci il nome del metodo "set" corretto
	            String setMethodName = "set" + Character.toUpperCase(parmName.charAt(0)) + parmName.substring(1);
	            Method setter = this.getClass().getMethod(setMethodName, fieldType);

	            // Conversione valore
	            Object valueToSet = convertValueIfNeeded(parmValue, fieldType);

	            // Invoca setter
	            setter.invoke(this, valueToSet);

	        } catch (Exception e) {
	            handleDebug("Errore durante il set del campo '" + parmName + "': " + e.getMessage(), 2);
	        }
	    }
	}

	
	/**
	 * Converte il valore se necessario, per adattarlo al tipo del campo.
	 */
	private Object convertValueIfNeeded(Object value, Class<?> targetType) {
		if(value == null)return null;
	    if (targetType.isAssignableFrom(value.getClass())) {
	        return value;
	    }

	    // Conversione da String a tipo specifico
	    if (value instanceof String) {
	        String strVal = (String) value;
	        try {
	        	if (targetType == Integer.class || targetType == int.class) {
	                return Integer.parseInt(strVal);
	            } else if (targetType == Long.class || targetType == long.class) {
	                return Long.parseLong(strVal);
	            } else if (targetType == Double.class || targetType == double.class) {
	                return Double.parseDouble(strVal);
	            } else if (targetType == Boolean.class || targetType == boolean.class) {
	                return Boolean.parseBoolean(strVal);
	            } else if (targetType == Timestamp.class) {
	                return Timestamp.valueOf(strVal); // Formato: "yyyy-[m]m-[d]d hh:mm:ss[.f...]"
	            } else if (targetType == Date.class) {
	                return Date.valueOf(strVal); // Formato: "yyyy-[m]m-[d]d"
	            }
	        } catch (Exception e) {
	            handleDebug("Errore conversione valore '" + strVal + "" + targetType.getName(), 2);
	        }
	    }

	    // negli altri casi il valore resta invariato
	    return value;
	}

	
	/**
	 * Riempe l'oggetto corrente con i valori recuperati, tramite i getter, da un oggetto passato
	 * come parametro.
	 * 
	 * @param sourceObj oggetto sorgente
	 */
	protected void fillObject(Object sourceObj) {
		String parmName = "";
		String setMethodName = "";
		String getMethodName = "";
		Method mth = null;
		Object[] args = { null };
		Class<?>[] param = { null };
		Object obj = this;
		Field[] srcField = sourceObj.getClass().getDeclaredFields();

		for (Field element : srcField) {
			try {
				parmName = element.getName();
				// obtain the object parameter value
				getMethodName = "get" + parmName.substring(0, 1).toUpperCase() + parmName.substring(1);
				mth = sourceObj.getClass().getMethod(getMethodName, (Class[]) null);
				Object parmValue = mth.invoke(sourceObj, (Object[]) null);
				// recupero il field ed il suo tipo
				Field field = getField(obj, parmName);
				param[0] = field.getType();
				// ora il set per il field di questo oggetto
				setMethodName = "set" + parmName.substring(0, 1).toUpperCase() + parmName.substring(1);
				mth = obj.getClass().getMethod(setMethodName, param);
				args[0] = parmValue;
				mth.invoke(obj, args);
			} catch (Exception e) {
				handleDebug(e, 4);
				handleDebug("fillObject(Object): error on source filed " + parmName, 4);
			}
		}
	}

	

	/**
	 * Esegue la select all per la sola tabella del bean corrente, senza paginazione.
	 */
	@Override
	public Vectumerator<? extends DBAdapter> findAll() {

		return findAll(0, 0);
	}

	/**
	 * Legge il record con la PK indicata e ne riempe il bean stesso. La PK puo' essere un Object
	 * o un builtin type.
	 * <p>
	 * qualora sul db non esista nessun elemento con quella PK:
	 * <ul>
	 * &nbsp;&nbsp;&nbsp;&nbsp;i valori del bean si inizializzano
	 * &nbsp;&nbsp;&nbsp;&nbsp;DB_STATE diventa FREE
	 * <ul>
	 * 
	 * @param pk Chiave primaria dell'elemento da cercare
	 */
	@Override
	public void findByPrimaryKey(Object pk) {
		// apro la connessione
		acquireConnection();

		ResultSet rst = null;
		PreparedStatement ps = null;
		boolean forceRemove = false;

		ResParm rp = new ResParm(true);

		try {
			// controllo sul permesso
			if (checkProfile(getTableBeanName()) > 0) {
				checkLic();
			} else {
				handleDebug(AbMessages.getMessage(getCurrentLocale(), "GRANT_NO_R"));
				return;
			}

			ps = getConn().prepareStatement(sqlStringfindByPrimaryKey());
			prepareKeyField(ps, pk);
			setSqlQuery(ps.toString());
			rst = ps.executeQuery();
			if (!rst.next()) {
				handleDebug(AbMessages.getMessage(getCurrentLocale(), "READ_FAIL"), 5);
				setDBState(0);
				initFields();
			} else {
				// solo per il bean DescTxtLang forzo la chiave con i valori della PK passata
				if (this.getClassName().equals(DescTxtLang.class.getName())) {
					DescTxtLang bean = (DescTxtLang) this;
					DescTxtLangKey beanPk = (DescTxtLangKey) pk;
					bean.setIdTabella(beanPk.getIdTabella());
					bean.setCampo(beanPk.getCampo());
					bean.setTabella(beanPk.getTabella());
					bean.setLang(beanPk.getLang());
				}
				fillFields(rst);
				handleDebug(AbMessages.getMessage(getCurrentLocale(), "READ_OK"), 5);
				setDBState(1);
			}

		} catch (SQLException sqle) {
			rp = gestisciSQLException(sqle);
			forceRemove = !rp.isOk();
			handleDebug("findByPrimaryKey" + "\n" + "sqlstring: " + sqlStringfindByPrimaryKey() + "\n"
					+ "SqlException:" + "\n" + createDebugMessage(0, null, sqle, getApFull()),
					0);
			return;

		} catch (Exception e) {
			rp = gestisciEccezioneGenerica(e);
			forceRemove = !rp.isOk();
			handleDebug("findByPrimaryKey" + "\n" + "sqlstring: " + sqlStringfindByPrimaryKey() + "\n"
					+ "Exception:" + "\n" + createDebugMessage(0, null, e, getApFull()),
					0);
			return;
		} finally {
			releaseConnection(rst, ps, forceRemove);
		}
	}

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
          // For forward-only result sets and these dbType values the rows before the page are
          // skipped one at a time with next(); for all others the cursor is positioned with
          // absolute(skip), so the following next() reads row skip + 1.
          switch (ps.getResultSetType() == ResultSet.TYPE_FORWARD_ONLY ? 0 : getApFull().getAp().getDbType()) {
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
      if (DriversJdbc.SLQSTATE_COMMUNICATION_ERROR.equals(sqle.getSQLState())) {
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
    if (this.getApFull().getAp().getDbType() != DriversJdbc.HSQLDB) {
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
        result = rst.getDouble(1);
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
    return Access.getAccess(this, this.getApFull()).getFlgLogicDelete() == 1;
  }

  protected boolean isDatabaseBean() {
    return true;
  }

  /**
   * Test if the Bean is mapped to a database table.
   */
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

    /**
     * With a single key column, pk is the raw key value and is bound at parameter 1. With a
     * composite key, pk must be an object that has one getter per key column. Values are bound in
     * the iteration order of the key descriptor map.
     */
    protected void prepareKeyField(PreparedStatement ps, Object pk) throws SQLException, Exception {
        LinkedHashMap<String, ColumnDescriptor> primaryKeyDescriptors = initTableDescriptorDbPk.get(this.getApFull().getAp().getApCode(this));
        if (primaryKeyDescriptors == null) {
            // Fails fast when the bean was never initialised for this application code. Without
            // this check the lookup below would throw a NullPointerException.
            throw new SQLException("Primary key descriptors not initialized for " + this.getClassName() + " with apCode " + this.getApFull().getAp().getApCode(this));
        }

        if (primaryKeyDescriptors.size() == 1) {
            ColumnDescriptor cd = primaryKeyDescriptors.values().iterator().next();
            short dataType = cd.getDataType();
            setPSByDataType(ps, dataType, 1, pk);
        } else {
            int paramIndex = 1;
            for (ColumnDescriptor currentCd : primaryKeyDescriptors.values()) {
                short dataType = currentCd.getDataType();
                String columnName = currentCd.getColumnName();
                // The getter name is built from the column name. For example, column "idOrdine" is
                // read through getIdOrdine().
                Method mth = pk.getClass().getMethod("get"
                        + columnName.substring(0, 1).toUpperCase()
                        + columnName.substring(1), (Class[]) null);
                Object pkValue = mth.invoke(pk, (Object[]) null);
                setPSByDataType(ps, dataType, paramIndex, pkValue);
                paramIndex++;
            }
        }
    }

    protected void prepareLogicDeleteKeyField(PreparedStatement ps) throws SQLException, Exception {
        // data fine validità
        int numPk = 0;
        numPk++;
        ps.setDate(numPk, new java.sql.Date(new java.util.Date().getTime()));
        // Key fields start at parameter 2, right after the closing date.
        numPk = setPkFieldsFromBean(ps, numPk + 1);
        // Only an update (DBState 1) with safe update on takes the extra timestamp, one past the
        // last index returned for the key fields.
        if (isSafeUpdateOn() && getDBState() == 1) {
            ps.setTimestamp(numPk + 1, this.getLastUpdTmst());
        }
    }

    protected void preparePrimaryKeyBeforeInsert() {
    }

    /**
     * Binds every column of the cached descriptor table to ps. Parameters go by position in the
     * iteration order of that table, so this order must match the placeholder order of the
     * statement passed in. Any failure, including a ClassCastException from a mismatched value
     * type, is rethrown as SQLException.
     */
    protected void prepareSave(PreparedStatement ps) throws SQLException {
        if (ps.isClosed()) {
            throw new SQLException("prepareSave: PreparedStatement is closed");
        }
        try {
            // Ottenere i descrittori di colonna per questa tabella
            Hashtable<String, ColumnDescriptor> columnDescriptor = initTableDescriptorDb.get(this.getApFull().getAp().getApCode(this));

            // totCol starts as the number of descriptors. It drops by one for each key column left
            // out, so after the loop it equals the last bound column position.
            int totCol = columnDescriptor.size();
            int numCol = 0;
            int numColEncodedFields = 0;
            StringBuilder encodedFields = new StringBuilder();

            // FASE 1: Preparare i parametri delle colonne
            for (ColumnDescriptor cd : columnDescriptor.values()) {
                numCol++;
                printDebug(false, "Preparing save for numCol:" + numCol + " column: " + cd.getColumnName());

                // Gestione campi speciali
                if (cd.getColumnName().equals("lastUpdTmst")) {
                    // lastUpdTmst never comes from the bean's getter here. Its slot is filled by
                    // setTimestampForLastUpd.
                    setTimestampForLastUpd(ps, cd, numCol);
                    continue;
                }
                // A bean that already has a createTmst does not take this branch. Its value is
                // then bound through its getter like any other column.
                if (cd.getColumnName().equals("createTmst") && this.getCreateTmst() == null) {
                    ps.setTimestamp(numCol, new Timestamp(System.currentTimeMillis()));
                    continue;
                }
                if (cd.getColumnName().equals("encodedFields")) {
                    // The slot is taken with an empty string now. It is overwritten in the final
                    // phase, once every encoded column name is known.
                    numColEncodedFields = numCol;
                    setPSByDataType(ps, cd.getDataType(), numCol, "");
                    continue;
                }

                // Recupero e normalizzazione del valore
                Object value = cd.getGetMethod().invoke(this);
                // Empty strings become null here, before the key branch. normalizeNullValues
                // itself never nulls a key value.
                value = normalizeNullValues(cd, value);

                // Gestione speciale per le PK
                if (cd.isPk()) {
                    // A key column that is not bound gives up its slot. numCol and totCol both
                    // step back, so the next column reuses that position.
                    boolean includeInInsert = shouldIncludePkInInsert(cd);
                    if (includeInInsert) {
                        setPSByDataType(ps, cd.getDataType(), numCol, value);
                        if (shouldSetPostgresSequence(cd, value)) {
                            setPostgresSequence(value);
                        }
                        continue;
                    } else {
                        // PK non usata perché autoincrement
                        totCol--;
                        numCol--;
                        continue;
                    }
                }

                // Conversione per tipi speciali (es: compressione testo)
                value = handleSpecialTypes(cd, value);

                // Set normale con tipo dinamico
                setPSByDataType(ps, cd.getDataType(), numCol, value);

                // Costruzione encodedFields se prevista
                if (cd.getEncodedField().isCodifica()) {
                    // Builds "<prefix>col1,col2". For example, encoded columns nome and email give
                    // the prefix followed by "nome,email".
                    encodedFields.append(encodedFields.length() == 0 ? cd.getEncodedField().getEncodedFieldsPrefix() : ",")
                            .append(cd.getColumnName());
                }
            }

            // FASE 2: Parametri per UPDATE (WHERE PK)
            if (this.getDBState() == 1) {
                // In an update the key values follow all column parameters. With 4 bound columns
                // and one key, the key goes to position 5.
                totCol = setPkWhereCondition(ps, totCol);
            }

            // FASE 3: Gestione encodedFields finale
            if (encodedFields.length() > 0) {
                // Only written when at least one column is marked for encoding. Otherwise the
                // empty string bound in the loop stays.
                setPSByDataType(ps, Types.VARCHAR, numColEncodedFields,
                        EcDc.encodeAES(encodedFields.toString(), "AES_KEY_PLACEHOLDER"));
            }

            // FASE 4: Timestamp per safe update se richiesto
            if (isSafeUpdateOn() && this.getDBState() == 1) {
                // The timestamp comes after the key parameters. In the example above it is
                // position 6.
                setSafeUpdateTimestamp(ps, totCol + 1);
            }

        } catch (Exception e) {
            throw new SQLException("Errore nella preparazione dei parametri del PreparedStatement", e);
        }
    }

// ---------------- Metodi ausiliari -----------------
    private void setTimestampForLastUpd(PreparedStatement ps, ColumnDescriptor cd, int index) throws SQLException {
        // DB types 13 and 14 receive NULL in this column. All others receive the current time.
        if (this.getApFull().getAp().getDbType() == DriversJdbc.MS_SQL_SERVER_2000 || this.getApFull().getAp().getDbType() == DriversJdbc.MS_SQL_SERVER_2005_2008) {
            ps.setTimestamp(index, null);
        } else {
            ps.setTimestamp(index, new java.sql.Timestamp(System.currentTimeMillis()));
        }

    }

    /**
     * A String is turned to null only when it is empty, the column is not a key, and
     * useNullForString() is on.
     */
    private Object normalizeNullValues(ColumnDescriptor cd, Object value) {
        if (value instanceof String && ((String) value).isEmpty() && !cd.isPk() && useNullForString()) {
            return null;
        }
        return value;
    }

    /**
     * A non-autoincrement key is always bound. An autoincrement key is bound only on insert
     * (DBState 0) and for DB types other than 4, 13 and 14.
     */
    private boolean shouldIncludePkInInsert(ColumnDescriptor cd) {
        return !cd.isAutoIncrement() || (getDBState() == 0
                && this.getApFull().getAp().getDbType() != DriversJdbc.POSTGRES
                && this.getApFull().getAp().getDbType() != DriversJdbc.MS_SQL_SERVER_2000
                && this.getApFull().getAp().getDbType() != DriversJdbc.MS_SQL_SERVER_2005_2008);
    }

    /**
     * Applies only to an autoincrement Long id above 1 on insert with DB type 4. An id of 0 or 1
     * leaves the sequence untouched.
     */
    private boolean shouldSetPostgresSequence(ColumnDescriptor cd, Object value) {
        return cd.isAutoIncrement()
                && this.getApFull().getAp().getDbType() == DriversJdbc.POSTGRES
                && getDBState() == 0
                && value instanceof Long && (Long) value > 1;
    }

    private void setPostgresSequence(Object value) throws Exception {
        // Sets the sequence to one below the given id. For example, inserting id 100 runs
        // setval(..., 99). The statement runs on its own, before the main statement is executed.
        String seqSql = "SELECT setval('"
                + this.getPostgresSequenceName()
                + "'," + ((Long) value - 1) + ")";
        try (PreparedStatement pspg = this.getConn().prepareStatement(seqSql)) {
            pspg.execute();
        }
    }

    /**
     * Binds key values from the bean starting at baseIndex + 1 and returns the last position used.
     */
    private int setPkWhereCondition(PreparedStatement ps, int baseIndex) throws Exception {
        LinkedHashMap<String, ColumnDescriptor> pkDescriptors
                = initTableDescriptorDbPk.get(this.getApFull().getAp().getApCode(this));

        int currentColumn = baseIndex;
        for (ColumnDescriptor cd : pkDescriptors.values()) {
            Object value = cd.getGetMethod().invoke(this);
            currentColumn++;
            setPSByDataType(ps, cd.getDataType(), currentColumn, value);
        }
        return currentColumn;
    }

    /**
     * Zero values are sent as NULL when useNullFor0() is on. Each branch casts to a fixed boxed
     * type: Double for NUMERIC, DECIMAL and DOUBLE; Integer for TINYINT and SMALLINT; Float for
     * FLOAT and REAL; Long for INTEGER. A different boxed type throws ClassCastException.
     */
    private Object handleSpecialTypes(ColumnDescriptor cd, Object value) throws Exception {
        if (value == null) {
            return null;
        }
        switch (cd.getDataType()) {
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.DOUBLE:
                return useNullFor0() && (Double) value == 0 ? null : value;

            case Types.TINYINT:
            case Types.SMALLINT:
                return useNullFor0() && (Integer) value == 0 ? null : value;

            case Types.FLOAT:
            case Types.REAL:
                return useNullFor0() && (Float) value == 0 ? null : value;

            case Types.INTEGER:
                // A zero key or foreign key is always written as NULL, whatever useNullFor0()
                // returns.
                if ((Long) value == 0 && (cd.isPk() || cd.isFk() || useNullFor0())) {
                    return null;
                }
                return value;

            default:
                // Text compression is reached only for types not listed above.
                if (cd.isCompressedText()) {
                    return compressText((String) value);
                }
                return value;
        }
    }

    private void setSafeUpdateTimestamp(PreparedStatement ps, int index) throws SQLException {
        System.out.println("setSafeUpdateTimestamp:" + index
                + " column: LastUpdTmst");
        // Binds the timestamp the bean currently holds, not the current time.
        ps.setTimestamp(index, getLastUpdTmst());
    }

    /**
     * txOwnerDepth counts nested owners of the thread's transaction. Inner callers only decrement
     * it. Commit or rollback, restoring autocommit and returning the connection to the pool happen
     * only when the depth reaches 0.
     */
    protected final synchronized void releaseCPConnection() {
        CPConnection cpc = getCpc();
        if (cpc == null) {
            return;
        }

        if (cpc.getTxOwnerDepth() > 0) {
            cpc.decrementTxOwnerDepth();
            printDebug(false, "releaseCPConnection: decrement cpc.getTxOwnerDepth(): " + cpc.getTxOwnerDepth());
            if (cpc.getTxOwnerDepth() < 0) {
                String msg = "ATTENZIONE: txOwnerDepth negativo! "
                        + "Forse releaseCPConnection() chiamato troppe volte.";
                handleDebug(msg, 3);
                // Forza lo stato "libero"
                cpc.resetTxFlags();
                this.getThreadLocal(this.getApFull().getApCode()).remove();
                this.getCp().releaseCPConnection(cpc);
                return;
            }
            // A transaction marked failed by any owner is rolled back as a whole.
            if (cpc.getTxOwnerDepth() == 0) {
                printDebug(false, "releaseCPConnection: Depth \u00e8 0, finalizzo transazione.");
                // Left the TX, close ThreadLocal
                try {
                    if (cpc.isTxFailed()) {
                        cpc.getConn().rollback();
                        handleDebug("TX rollback", 5);
                        this.printDebug("=======================> ATTENZIONE! TX rollback");
                    } else {
                        cpc.getConn().commit();
                        handleDebug("TX commit", 5);
                        this.printDebug("TX commit");
                    }
                } catch (SQLException e) {
                    handleDebug(e, 0);
                    // The finally block still runs after this return, so the connection is
                    // released even when commit or rollback fails.
                    return;
                } finally {
                    try {
                        if (cpc.getConn() != null && !cpc.getConn().isClosed()) {
                            // Autocommit is restored before the connection goes back to the pool.
                            // The next borrower then gets it outside a transaction.
                            cpc.getConn().setAutoCommit(true);
                        }
                    } catch (SQLException e) {
                        handleDebug(e, 3);
                    }
                    cpc.resetTxFlags();
                    this.getThreadLocal(this.getApFull().getApCode()).remove();
                    this.getCp().releaseCPConnection(cpc);
                }
            }
        } else {
            // RELEASE effettivo dal pool
            handleDebug("RELEASE connection (fuori TX): " + cpc.getCreateTs(), 5);
            // Outside a transaction the ThreadLocal is cleared first, so this thread no longer
            // sees a connection that is back in the pool.
            this.getThreadLocal(this.getApFull().getApCode()).remove();
            this.getCp().releaseCPConnection(cpc);
        }
    }

    public void releaseConnection(ResultSet rst, PreparedStatement ps, boolean forceRemove) {
        _releaseOrFinalizeConnection(rst, ps, forceRemove, null); // Passa null per ResParm
    }

    /**
     * Discards pending work and drops the connection from the pool instead of returning it,
     * whatever the transaction depth.
     */
    protected final void removeCPConnection() {
        CPConnection cpc = getCpc();
        if (cpc == null) {
            return;
        }

        printDebug(false, "Connection removed FORZATAMENTE. (Depth era: " + cpc.getTxOwnerDepth() + ")");

        try {
            if (cpc.getConn() != null && !cpc.getConn().isClosed()) {
                cpc.getConn().rollback();
                cpc.getConn().setAutoCommit(true);
            }
        } catch (SQLException e) {
            handleDebug(e, 3);
            // The finally block still runs after this return, so the connection is removed even if
            // the rollback fails.
            return;
        } finally {
            // Forza la rimozione dal ThreadLocal
            cpc.resetTxFlags();
            this.getThreadLocal(this.getApFull().getApCode()).remove();
            this.getCp().removeCPConnection(cpc);
        }
    }

    protected void retrieveAutoIncrementID() throws SQLException {
        try {
            ColumnDescriptor cd = getPrimaryKeyDescriptor();
            if (cd == null) {
                handleDebug("Primary key descriptors not initialized", 2);
                return;
            }
            if (cd != null && cd.isAutoIncrement()) {
                // The getter must return a Long. An id other than 0 means it was set explicitly
                // and is kept.
                long currentId = (long) cd.getGetMethod().invoke(this, (Object[]) null);
                if (currentId == 0) {
                    long newId = this.getLastInsertId();
                    cd.getSetMethod().invoke(this, newId);
                }
            }
        } catch (InvocationTargetException | IllegalAccessException | IllegalArgumentException e) {
            // Rilancia l'eccezione
            throw new RuntimeException("Errore nel metodo retrieveAutoIncrementID()", e);
        }
    }

    public void setApFull(ApplParmFull newFieldApFull) {
        this.apFull = newFieldApFull;
        // Dropping cp forces the pool to be resolved again for the new environment. initBean runs
        // only for a non-null value on a database table.
        cp = null;
        if (newFieldApFull != null && isDbTable()) {
            initBean();
        }
    }

    public void setDataFineVld(Date newDataFineVld) {
        this.dataFineVld = newDataFineVld;
    }

    public void setDBState(int newDBState) {
        DBState = newDBState;
    }

    public void setLastUpdUser(Users user) {
        this.lastUpdUser = user;
    }

    private String prepareStringForDb(String value, boolean isCompressed) {
        if (isCompressed) {
            return value;
        }

        int dbType = this.getApFull().getAp().getDbType();
        switch (dbType) {
            case 3:
            case 5:
            case 17:
                return prepareInputMySqlString(value, true);

            case 13:
            case 14:
                return prepareInputMSSqlString(value, true);

            default:
                return value;
        }
    }

    private void setPSByDataType(PreparedStatement ps, int dataType, int position, Object value) {
        setPSByDataType(ps, dataType, position, value, false);
    }

    /**
     * Null goes to setObject with no type for every dataType. Each other branch casts to one fixed
     * type: Integer for TINYINT and SMALLINT, Long for INTEGER, Double for NUMERIC, DECIMAL and
     * DOUBLE, Float for FLOAT and REAL, Boolean for BIT. A different type throws
     * ClassCastException.
     */
    private void setPSByDataType(PreparedStatement ps, int dataType, int position, Object value, boolean isCompressed) {
        try {
            boolean debug = false;
            // gestione null prima dello switch
            if (value == null) {
                ps.setObject(position, null);
                return;
            }

            switch (dataType) {
                case Types.VARCHAR:
                case Types.CHAR:
                case Types.LONGVARCHAR:
                case Types.LONGNVARCHAR:
                case Types.NCHAR:
                case Types.NVARCHAR:
                case Types.OTHER:
                    if (isCompressed) {
                        ps.setString(position, (String) value);
                    } else {
                        int dbType = this.getApFull().getAp().getDbType();
                        String val = (String) value;
                        // Uncompressed strings are escaped per DB type: 3, 5 and 17 one way, 13
                        // and 14 the other. All other types are passed as is.
                        if (dbType == DriversJdbc.MYSQL_CONNECTORJ
                                || dbType == DriversJdbc.MARIA_DB
                                || dbType == DriversJdbc.MYSQL8_CONNECTORJ) {
                            ps.setString(position, prepareInputMySqlString(val, true));
                        } else if (dbType == DriversJdbc.MS_SQL_SERVER_2000
                                || dbType == DriversJdbc.MS_SQL_SERVER_2005_2008) {
                            ps.setString(position, prepareInputMSSqlString(val, true));
                        } else {
                            ps.setString(position, val);
                        }
                    }
                    break;
                case Types.TINYINT:
                case Types.SMALLINT:
                    ps.setInt(position, (int) value);
                    break;
                case Types.INTEGER:
                    ps.setLong(position, (long) value);
                    break;
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.DOUBLE:
                    ps.setDouble(position, (double) value);
                    break;
                case Types.FLOAT:
                case Types.REAL:
                    ps.setFloat(position, (float) value);
                    break;
                case Types.BIT:
                    ps.setBoolean(position, (boolean) value);
                    break;
                case Types.DATE:
                    if (value instanceof java.sql.Date) {
                        ps.setDate(position, (java.sql.Date) value);
                    } else if (value instanceof Time) {
                        ps.setTime(position, (java.sql.Time) value);
                    } else {
                        ps.setString(position, value.toString());
                    }
                    break;
                case Types.TIME:
                    if (value instanceof java.sql.Date) {
                        ps.setDate(position, (java.sql.Date) value);
                    } else if (value instanceof Time) {
                        ps.setTime(position, (java.sql.Time) value);
                    } else if (value instanceof java.sql.Timestamp) {
                        ps.setTimestamp(position, (java.sql.Timestamp) value);
                    } else {
                        ps.setString(position, value.toString());
                    }
                    break;
                case Types.TIMESTAMP:
                    printDebug(debug, "setPSByDataType: Setting TIMESTAMP at position " + position + " with value: " + value);
                    if (value instanceof java.sql.Timestamp) {
                        ps.setTimestamp(position, (java.sql.Timestamp) value);
                    } else if (value instanceof java.sql.Date) {
                        java.sql.Timestamp ts = new java.sql.Timestamp(((java.sql.Date) value).getTime());
                        ps.setTimestamp(position, ts);
                    } else if (value instanceof java.util.Date) {
                        // Convert java.util.Date to java.sql.Timestamp
                        java.sql.Timestamp ts = new java.sql.Timestamp(((java.util.Date) value).getTime());
                        ps.setTimestamp(position, ts);
                    } else if (value instanceof Time) {
                        java.sql.Timestamp ts = new java.sql.Timestamp(((java.sql.Time) value).getTime());
                        ps.setTimestamp(position, ts);
                    } else if (value instanceof String) {
                        String s = (String) value;
                        // A blank string or the text "null" in any case is stored as SQL NULL.
                        if (s.trim().isEmpty() || s.equalsIgnoreCase("null")) {
                            ps.setNull(position, Types.TIMESTAMP);
                        } else {
                            try {
                                // Replacing 'T' with a space lets the ISO form
                                // "yyyy-mm-ddThh:mm:ss" pass Timestamp.valueOf.
                                java.sql.Timestamp ts = java.sql.Timestamp.valueOf(s.replace('T', ' '));
                                ps.setTimestamp(position, ts);
                            } catch (IllegalArgumentException ex) {
                                printDebug(debug, "setPSByDataType: Setting TIMESTAMP at position " + position + " with value: " + value + " Formato timestamp non valido: " + s);
                                handleDebug("Formato timestamp non valido: " + s, 3);
                                // An unparseable timestamp is logged and stored as NULL. It does
                                // not fail the statement.
                                ps.setNull(position, Types.TIMESTAMP);
                            }
                        }
                    } else {
                        // fallback generico
                        handleDebug("Tipo non gestito in TIMESTAMP: " + value.getClass(), 3);
                        ps.setNull(position, Types.TIMESTAMP);
                    }
                    break;
                default:
                    ps.setObject(position, value);
            }
        } catch (SQLException e) {
            handleDebug("Errore durante il setPSByDataType: posizione=" + position
                    + ", tipo=" + dataType + ", valore=" + value, 2);
            // Callers get an unchecked exception. prepareSave catches it and rethrows it as
            // SQLException.
            throw new RuntimeException("Errore nel setPSByDataType", e);
        }
    }

// Helper method per gestire parametri di tipo data/ora
    private void setDateTimeParameter(PreparedStatement ps, int position, Object value) throws SQLException {
        if (value instanceof Timestamp) {
            ps.setTimestamp(position, (Timestamp) value);
        } else if (value instanceof Time) {
            ps.setTime(position, (Time) value);
        } else if (value instanceof java.sql.Date) {
            ps.setDate(position, (java.sql.Date) value);
        } else {
            ps.setString(position, value.toString());
        }
    }

    /**
     * The delete, findAll, insert and update caches are keyed by class name plus application code.
     * findByPrimaryKey uses getApCode(this). Each lookup returns null when the bean was never
     * initialised.
     */
    protected String sqlStringDelete() {
        return initSqlStringDbDelete.get(this.getClassName() + this.getApFull().getAp().getApCode());
    }

    protected String sqlStringfindAll() {
        return initSqlStringDbFindAll.get(this.getClassName() + this.getApFull().getAp().getApCode());
    }

    protected String sqlStringfindByPrimaryKey() {
        return initSqlStringDbFindPk.get(this.getApFull().getAp().getApCode(this));
    }

    protected String sqlStringInsert() {
        return initSqlStringDbInsert.get(this.getClassName() + this.getApFull().getAp().getApCode());
    }

    protected String sqlStringUpdate() {
        return initSqlStringDbUpdate.get(this.getClassName() + this.getApFull().getAp().getApCode());
    }

    private synchronized final void storeRegKeyFile() {
        try {
            String plainFile = "xcdfv";
            // Order matters: the registration key is first written in plain form, then encoded
            // into the licence file, then the plain file is deleted.
            ObjectOutput out = new ObjectOutputStream(new FileOutputStream(plainFile));
            out.writeObject(getRegKey());
            out.close();
            //cifra la registrazione
            new EcDc(plainFile, getLicFullFileName()).encodeFile();
            //cancella il file in chiaro
            new File(plainFile).delete();
        } catch (Exception fe) {
            handleDebug(fe);
        }
    }

    /**
     * Method to be used in case of unspecific dinamic queries using
     * concatenated strings without specifing any SQL query. Status: ok
     * without errore or KO with error (see {@link ResParm })
     *
     * @param sqlString query SQL da eseguire
     *
     * @return rp Return status & messages
     */
    public ResParm update(String sqlString) {
        ResParm rp = new ResParm();
        boolean forceRemove = false;
        // The connection is acquired before the statement is prepared, because prepareStatement
        // needs it.
        acquireConnection();
        try (PreparedStatement ps = getConn().prepareStatement(sqlString)) {
            setSqlQuery(ps.toString());
            checkLic();
            int numUpd = ps.executeUpdate();
            // Zero affected rows still counts as success. The caller tells it apart by error code
            // -1 and the UPDATE_0 message.
            if (numUpd == 0) {
                rp.setStatus(true);
                rp.setMsg(AbMessages.getMessage(getCurrentLocale(), "UPDATE_0"));
                rp.setErrorCode(-1L);
                handleDebug(rp.getMsg(), 3);
            } else {
                rp.setStatus(true);
                rp.setMsg(AbMessages.getMessage(getCurrentLocale(), "SAVE_OK"));
                handleDebug(rp.getMsg(), 5);
            }
            return rp;
        } catch (SQLException sqle) {
            rp = gestisciSQLException(sqle);
            forceRemove = !rp.isOk();
            // Marks the surrounding transaction failed, so it is rolled back when its depth
            // reaches 0.
            getCpc().setTxFailed(true);
            return rp;
        } catch (Exception e) {
            rp = gestisciEccezioneGenerica(e);
            forceRemove = !rp.isOk();
            getCpc().setTxFailed(true);
            return rp;
        } finally {
            // The statement was already closed by try-with-resources. forceRemove drops the
            // connection instead of returning it after a non-ok result.
            releaseConnection(null, null, forceRemove);
        }
    }

    /**
     * Method to be used in case of unspecific dinamic queries using a
     * PreparedStatement without specifing any SQL query. Status: ok without
     * errore or KO with error (see {@link ResParm })
     *
     * @param ps PreparedStatement with params set
     *
     * @return rp Return status & messages
     */
    public ResParm update(PreparedStatement ps) {
        setSqlQuery(ps.toString());
        ResParm rp = new ResParm();
        boolean forceRemove = false;
        acquireConnection();
        try {
            checkLic();
            int numUpd = ps.executeUpdate();
            if (numUpd == 0) {
                rp.setStatus(true);
                rp.setMsg(AbMessages.getMessage(getCurrentLocale(), "UPDATE_0"));
                rp.setErrorCode(-1L);
                handleDebug(rp.getMsg(), 3);
            } else {
                rp.setStatus(true);
                rp.setMsg(AbMessages.getMessage(getCurrentLocale(), "SAVE_OK"));
                handleDebug(rp.getMsg(), 5);
            }
            return rp;
        } catch (SQLException sqle) {
            rp = gestisciSQLException(sqle);
            forceRemove = !rp.isOk();
            getCpc().setTxFailed(true);
            return rp;
        } catch (Exception e) {
            rp = gestisciEccezioneGenerica(e);
            forceRemove = !rp.isOk();
            getCpc().setTxFailed(true);
            return rp;
        } finally {
            // The caller's statement is passed to releaseConnection together with the connection.
            releaseConnection(null, ps, forceRemove);
        }
    }

    /**
     * Subclasses override this to keep numeric zeros instead of storing NULL.
     */
    protected boolean useNullFor0() {
        return true;
    }

    public final long getLastUpdId_user() {
        return lastUpdId_user;
    }

    public final java.sql.Timestamp getLastUpdTmst() {
        return lastUpdTmst;
    }

    public final void setLastUpdId_user(long l) {
        lastUpdId_user = l;
    }

    public final void setLastUpdTmst(Timestamp timestamp) {
        lastUpdTmst = timestamp;
    }

    /*    
    Legge il parametro con chiave theKey dal database

    @param theKey : chiave da leggere
    @return oggetto Parm letto con quella chiave
     */
    public Parm getParmDB(String theKey) {
        if (getApFull() != null) {
            Parm bean = new Parm(getApFull()); // get the current environment
            bean.findByCodice(theKey);
            if (bean.getDBState() == 1) {
                return bean;
            } else {

                // DEBUG and LOCALE get in-memory defaults when missing, so startup works without
                // them. Other missing keys are only logged. The returned bean then has DBState
                // other than 1.
                if (theKey.equals("DEBUG")) {
                    //METTI A TRUE IL DEBUG ALL'AVVIO DELL'APPLICAZIONE PER VEDERE I LOG DI AVVIO
                    bean.setCodice("DEBUG");
                    bean.setTesto("false");
                    bean.setNumero(1.0);
                } else if (theKey.equals("LOCALE")) {
                    bean.setCodice("LOCALE");
                    //METTI ITALIANO di Default in caso la parm NON esista
                    bean.setTesto("it");
                } else {
                    int logLevel = 2;
                    handleDebug("DBAdapter.getParmDB(theKey): codice NON PRESENTE: " + theKey, logLevel);
                }
            }
            return bean;
        }
        // Without an environment an empty Parm is returned, never null.
        return new Parm();
    }

    public Parm getParm(String theKey) {
        if (getApFull() != null) {
            return getApFull().getAp().getParm(theKey);
        }
        return new Parm();
    }

    public int getParmValue(String theKey, int defaultValue) {
        if (getApFull() != null) {
            return getApFull().getParmValue(theKey, defaultValue);
        }
        return defaultValue;
    }


	/**
	 * Metodo per estrarre un parametro di tipo Long
	 * @param theKey,@param defaultValue
	 * 
	 * @return long
	 */
	public long getParmValue(String theKey, long defaultValue) {
		// All three getParmValue overloads return the default when no application context is set.
		if (getApFull() != null)
			return getApFull().getParmValue(theKey, defaultValue);
		else
			return defaultValue;
	}
	

	/**
	 * Metodo per estrarre un parametro di tipo String
	 * @param theKey,@param defaultValue
	 * 
	 * @return String
	 */
	public String getParmValue(String theKey, String defaultValue) {
		if (getApFull() != null)
			return getApFull().getParmValue(theKey, defaultValue);
		else
			return defaultValue;
	}
	

	/**
	 * Metodo per estrarre un parametro di tipo Double
	 * @param theKey,@param defaultValue
	 * 
	 * @return Double
	 */
	public double getParmValue(String theKey, double defaultValue) {
		if (getApFull() != null)
			return getApFull().getParmValue(theKey, defaultValue);
		else
			return defaultValue;
	}
	

	/**
	 * Metodo per la verifica della versione in caricamento.
	 * <p>
	 * Il metodo controlla se la chiave è presente nell'elenco del parametro VERSION
	 * 
	 * @param theKey
	 * @return true se la chiave è presente
	 */
	public final boolean checkVersion(String theKey) {
		// The leading comma lets the first entry match like the others; the match is anchored only
		// at the start of an entry, so a key also matches any entry it prefixes, e.g. "AB" in
		// "X,ABC".
		String temp = "," + getVersionString();
		if (temp.indexOf("," + theKey) >= 0)
			return true;
		else {
			return false;
		}
	}
	

	
	
	private String getVersionString() {
		// While debugging (the default) VERSION is reread on every call; otherwise the first value
		// read is kept for the life of this instance, and later changes to the parameter are not
		// seen.
		if (isDebugging())
			return getParm("VERSION").getTesto();
		if (versionString == null)
			versionString = getParm("VERSION").getTesto();
		return versionString;
	}

	/**
	 * 
	 * @return the 'debugging' flag
	 */
	public boolean isDebugging() {
		return debugging;
	}

	/**
	 * it set 'debugging' parameter with value: passed as argument
	 * 
	 * @param debugging
	 */
	public void setDebugging(boolean debugging) {
		this.debugging = debugging;
	}	
	
	/**
	 * Clone the current Object.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		DBAdapter bean = (DBAdapter) super.clone();
		return bean;
	}
	/**
	 * get field with language
	 */
	protected final String getLangField(String field, String lang) {
		try {
			// A null or empty language falls back to the application locale's language.
			if(lang == null || lang.isEmpty())
				lang = getApFull().getAp().getLocale().getLanguage();
			// Builds the getter from field and language, e.g. "descr" and "en" call getDescr_en();
			// it must be public, take no arguments and return a String, otherwise the error is
			// logged and "" returned.
			Method getMth = this.getClass().getMethod("get"+field.substring(0,1).toUpperCase()+field.substring(1)+"_"+lang, (Class[]) null);
			Object value = getMth.invoke(this, (Object[]) null);
			return (String) value;
		} catch (Exception e) {
			handleDebug(e, 3);
		}
		return "";
	}
	@Override
	public String getCurrentTab() {
		// A tab that was never set reads as "".
		return currentTab==null?"":currentTab;
	}
	/**
	 * set current tab
	 * @param currentTab
	 */
	public void setCurrentTab(String currentTab) {
		this.currentTab = currentTab;
	}


	
	
	public it.quamezo.util.SimpleDateFormat getDataFormat() {
		return getApFull().getAp().getDataFormat();
	}

	public it.quamezo.util.SimpleDateFormat getTimeFormat() {
		return getApFull().getAp().getTimeFormat();
	}
	
	public boolean isLocalhost() {
		return getApFull().getParm("IS_LOCALHOST").isTrue();
	}

	public ApplParmFull getApFull() {
		return apFull;
	}

	protected long checkProfile(String l_permesso) {
		return 4L;
	}
	/**
	 * <h2>translate</h2>
	 *
	 * <p> translate paramater
	 *
	 * <p> <pre>
	 * Description...: translate paramater
	 * return.......: String
	 **/
	public String translate(String sentence, String l_lang) {
		// Without an application context the sentence comes back wrapped in "..", which makes
		// missing translations visible.
		if (getApFull() != null)
			return getApFull().getAp().translate(sentence, l_lang);
		else
			return ".." + sentence + "..";
	}


	
	public String getImgFileName(int imgNumber) {
		return getImgFileName(imgNumber, getImgTmst());
	}

	public String getImgFileName(long imgNumber) {
		// The long number is narrowed to int before building the name.
		return getImgFileName((int) imgNumber);
	}

	public String getImgFileName(int imgNumber, String oldTmst) {
		try {
			// Name pattern is pk_tmst_n.jpg, e.g. key 42, empty timestamp, image 3 gives
			// "42__3.jpg"; any failure yields a fixed marker name instead of an exception.
			return this.getPkValue() + "_" + oldTmst + "_" + imgNumber + ".jpg";
		} catch (Exception e) {
			handleDebug(e);
			return "ERROREIMGFILENAME";
		}
	}

	/**
	 * 
	 * @return String: the image timestamp, "" if not set
	 * <p> Set at: setImgTmst()
	 * <p><b>Attention</b>: required for the method: getImgFileName()
	 */
	public String getImgTmst() {
		return imgTmst == null ? "" : imgTmst;
	}

	public static final String getAccessType(long l_flgRw) {
		// Codes 0..4 are cumulative access levels; anything else, including values changed by the
		// int narrowing, gives "??". getRW uses the same codes.
		switch ((int) l_flgRw) {
			case 0:
				return "Nessuno";  //nothing...
			case 1:
				return "Lettura";  //R
			case 2:
				return "Lettura/Modifica";  //RM
			case 3:
				return "Lettura/Scrittura";  //RW
			case 4:
				return "Lettura/Scrittura/Cancellazione";  //RWD
		}
		return "??";
	}
	

	public static final String getRW(long l_flgRw) {
		switch ((int) l_flgRw) {
		case 0:
			return "N";  //nothing...
		case 1:
			return "R";  //R
		case 2:
			return "RM";  //RM
		case 3:
			return "RW";  //RW
		case 4:
			return "RWD";  //DELETE
		}
		return "??";
	}


	/**
	 * <h2>copyDir</h2>
	 *
	 * <p> copyDir from source to target dir
	 *
	 * <p> <pre>
	 * Description...: copyDir from source to target dir
	 * Fields........: 
	 * 	String sourceDir
	 * 	String targetDir
	 * @throws IOException 
	 **/
	public static final void copyDir(String sourceDir, String targetDir) throws IOException {
		File inputDir = new File(sourceDir);
		// A missing source, or one that is not a directory, copies nothing and raises no error.
		if ((!inputDir.exists()) || (!inputDir.isDirectory())) {
		} else {
			 File[] dirList = inputDir.listFiles();
			 for (File element : dirList) {
	            if (element.isDirectory()){
	                copyDir(element.getAbsolutePath(), targetDir + "/" + element.getName());
	            } else {
	            	// The target directory is created only when a file is copied into it, so empty
	            	// source subdirectories are not recreated.
	            	File dirTarget = new File(targetDir);
	            	if (!dirTarget.exists()) {
	            		dirTarget.mkdirs();
	            	}
	            	copyFile(element.getAbsolutePath(), targetDir + "/" + element.getName());
	            }
	        }
		}
	}
	
	/**
	 * <h2>mkDirs</h2>
	 *
	 * <p> mkDirs crea la directory (o la directory padre del file), se errore restituisce false
	 *
	 * <p> <pre>
	 * Description...: mkDirs
	 * Fields........:
	 * String pathOrFile
	 * return.......:boolean
	 **/
	public static final boolean mkDirs(String pathOrFile) {
		// Always false, so the messages below are never printed.
		final boolean debug = false;
		/*** raccoglie il path della directory su cui eseguire mkdirs() ***/
		File f = new File(pathOrFile);
		// A path that is not an existing directory is taken as a file, so only its parent is
		// created.
		File targetDir = f.isDirectory() ? f : f.getParentFile();
		/*** se non riesce a determinare il path padre ***/
		if (targetDir == null) {
			printDebug(debug, "mkDirs: impossibile determinare la directory padre -> " + pathOrFile);
			return false;
		}
		/*** controlla se esiste già una directory uguale al path richiesto ***/
		if (targetDir.exists()) {
			if (targetDir.isDirectory()) {
				return true;
			}
			printDebug(debug, "mkDirs: esiste un file con lo stesso nome -> " + targetDir);
			return false;
		}
		/*** tenta di creare la directory richiesta ***/
		boolean created = targetDir.mkdirs();
		if (!created) {
			printDebug(debug, "mkDirs: impossibile creare la directory -> " + targetDir);
		}
		return created;
	}

	
	public static final String getVersion() {
		String temp = getVersionLog();
		try {
			// First line of the version log; with no newline indexOf gives -1, substring throws
			// and the error text is returned.
			return temp.substring(0, temp.indexOf("\n"));
		} catch (Exception e) {
			return "getVersion error";
		}
	}

	
	@Override
	public final String getVersionHtml() {
		String temp = getVersionHtmlLog();
		// Without a newline the HTML version is empty.
		if (temp.indexOf("\n") >= 0)
			return temp.substring(0, temp.indexOf("\n"));
		else
			return "";
	}

	@Override
	public final String getVersionDB() {
		try {
			// Any failure, including a missing application context, reports "NO DB SET"; the same
			// holds for the other version getters below.
			Parm parm = new Parm(getApFull());
			return parm.getDbVersions();
		} catch (Exception e) {
			return "NO DB SET";
		}
	}

	@Override
	public final String getVersionDBLte() {
		try {
			Parm parm = new Parm(getApFull());
			return parm.getDbVersionsLte();
		} catch (Exception e) {
			return "NO DB SET";
		}
	}

	@Override
	public final String getVersionLibLte() {
		try {
			Parm parm = new Parm(getApFull());
			return parm.getLibVersionsLte();
		} catch (Exception e) {
			return "NO DB SET";
		}
	}

	@Override
	public final String getVersionLib() {
		try {
			Parm parm = new Parm(getApFull());
			return parm.getLibVersions();
		} catch (Exception e) {
			return "NO DB SET";
		}
	}



	
	/**
	* <h2>numberToString</h2>
	*
	* <p> <pre>
	* Description...: mette numero in lettere partendo dal numero
	* 
	* <p> <pre>
	* Fields........: 
	* if (sempreDecimali == true) mette sempre i decimali /00
	**/
	public static String numberToString(double numeroD, boolean sempreDecimali) {
		// The integer part and two truncated decimals are handled apart: the integer becomes
		// words, the decimals a "/nn" suffix, e.g. 1234.5 gives "milleduecentotrentaquattro/50".
		long numero = (long) numeroD;
		DoubleOperator nd = new DoubleOperator(numeroD);
		nd.subtract(numero);
		nd.multiply(100);
		long decimali = (long) nd.getResult();
		// A zero integer part returns "Zero" with no decimal suffix, whatever the decimals.
		if (numero == 0)
			return "Zero";
		// Index is value + 1 for 0..20, so cifra[1] is the empty word for zero, and tens sit at
		// tens digit + 19, e.g. 2 gives cifra[21] "venti"; index 0 is never read.
		String[] cifra = new String[29];
		cifra[1] = "";
		cifra[2] = "uno";
		cifra[3] = "due";
		cifra[4] = "tre";
		cifra[5] = "quattro";
		cifra[6] = "cinque";
		cifra[7] = "sei";
		cifra[8] = "sette";
		cifra[9] = "otto";
		cifra[10] = "nove";
		cifra[11] = "dieci";
		cifra[12] = "undici";
		cifra[13] = "dodici";
		cifra[14] = "tredici";
		cifra[15] = "quattordici";
		cifra[16] = "quindici";
		cifra[17] = "sedici";
		cifra[18] = "diciassette";
		cifra[19] = "diciotto";
		cifra[20] = "diciannove";
		cifra[21] = "venti";
		cifra[22] = "trenta";
		cifra[23] = "quaranta";
		cifra[24] = "cinquanta";
		cifra[25] = "sessanta";
		cifra[26] = "settanta";
		cifra[27] = "ottanta";
		cifra[28] = "novanta";
		StringBuilder inLettere = new StringBuilder();
		// Three-digit groups from billions (esp 3) down to units; only integer parts below 10^12
		// fit these groups.
		for (int esp = 3; esp >= 0; esp--) {
			double temp = (double) numero / Math.pow(1000, esp);
			int fraz1 = (int) temp;
			if (fraz1 > 0) {
				int fraz2 = fraz1;
				if (fraz2 > 99) {
					int fraz3 = fraz2 / 100;
					fraz2 -= fraz3 * 100;
					// One hundred is "cento", not "unocento"; others prefix the digit word, e.g.
					// 300 gives "trecento".
					inLettere.append(fraz3 == 1 ? "cento" : cifra[fraz3 + 1] + "cento");
				}
				if (fraz2 <= 20) {
					inLettere.append(cifra[fraz2 + 1]);
				} else {
					int fraz3 = fraz2 / 10;
					inLettere.append(cifra[fraz3 + 19]);
					fraz2 -= fraz3 * 10;
					// Before "uno" and "otto" the tens word drops its last vowel: 21 gives
					// "ventuno", 38 gives "trentotto".
					if (fraz2 == 1 || fraz2 == 8)
						inLettere.setLength(inLettere.length() - 1);
					inLettere.append(cifra[fraz2 + 1]);
				}
				switch (esp) {
				case 1:
					if (fraz1 == 1) {
						// A thousands group of exactly 1 has just written "uno"; those 3 chars are
						// removed so 1000 reads "mille", while 2000 reads "duemila".
						inLettere.setLength(inLettere.length() - 3);
						inLettere.append("mille");
					} else {
						inLettere.append("mila");
					}
					break;
				case 2:
					inLettere.append(fraz1 == 1 ? "unmilione" : "milioni");
					break;
				case 3:
					inLettere.append(fraz1 == 1 ? "unmiliardo" : "miliardi");
					break;
				}
				// Removes the group just written so the next pass sees only lower digits, e.g.
				// 1234 leaves 234 after the thousands pass.
				numero -= fraz1 * (long) Math.pow(1000, esp);
			}
		}
		if (decimali == 0) {
			return (sempreDecimali ? inLettere + "/00" : inLettere.toString());
		} else {
			// Decimals are always two digits: 5 gives "/05", 50 gives "/50"; "/00" appears only
			// when sempreDecimali is set.
			return inLettere + "/"
					+ (String.valueOf(decimali > 9 ? decimali : "0" + decimali));
		}
	}
	
	
	public static final ResParm createFileFromByteArray(ByteArrayOutputStream ba, String fileName) {
		ResParm rp = new ResParm(true);
		try {
			// An existing file is overwritten; the result status is true unless opening or writing
			// fails.
			FileOutputStream fos = new FileOutputStream(new File(fileName));
			fos.write(ba.toByteArray());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			rp.setStatus(false);
			rp.setMsg(e);
		}
		return rp;
	}
	
	public static final ResParm createFileFromByteArray(byte[] ba, String fileName) {
		ResParm rp = new ResParm(true);
		try {
			FileOutputStream fos = new FileOutputStream(new File(fileName));
			fos.write(ba);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			rp.setStatus(false);
			rp.setMsg(e);
		}
		return rp;
	}
	
	public static final ByteArrayOutputStream  getByteArrayFromFile(String fileName) {
		 ByteArrayOutputStream ba = new ByteArrayOutputStream();
		
		try {
			File myFile = new File (fileName);
			FileInputStream inputFile = new FileInputStream(myFile);
			// Buffer sized to the whole file so a regular file is usually read in one pass.
			int bytes = (int) myFile.length();
			// at least one byte, so that read() can reach end of stream on an empty file
			byte[] buffer = new byte[Math.max(bytes, 1)];
			while ((bytes = inputFile.read(buffer)) != -1) {
				ba.write(buffer, 0, bytes);
			}
			inputFile.close();
			// On error the bytes read so far are returned, possibly none; the result is never
			// null.
			return ba;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ba;
	}
	
	public static final String getBase64StringFromFile(String fileName) {
		return "";
	}
	
	public void setImgTmst(String imgTmst) {
		this.imgTmst = imgTmst;
	}
	
	
	@Deprecated
	protected int getStringValueCaseOLD(String l_columnName) {
		return 0;
	}

	/**
	 * Returns the string case value of the column from the table descriptor;
	 * 0 for columns whose name contains "email" or that are not described.
	 *      
	 * @param l_columnName
	 * @return int
	 */
	protected int getStringValueCase(String l_columnName) {
		// Column names containing "email", in any case, always get case value 0.
		if (l_columnName.toLowerCase().contains("email"))
			return 0;	
		
		int l_stringCaseValue = 0;
		// Requires the descriptor map to be loaded for this application's code; columns not
		// described get 0.
		Hashtable<String,ColumnDescriptor> columnDescriptorHT = initTableDescriptorDb.get(getApFull().getAp().getApCode(this));

		if (columnDescriptorHT.containsKey(l_columnName)) {
			l_stringCaseValue = columnDescriptorHT.get(l_columnName).getStringCaseValue();
		}
		return l_stringCaseValue;
	}

	protected EncodedField getEncodedStatus(String l_columnName) {
		Hashtable<String,ColumnDescriptor> columnDescriptorHT = initTableDescriptorDb.get(getApFull().getAp().getApCode(this));
	
		// Columns not described get a new default EncodedField rather than null.
		if (columnDescriptorHT.containsKey(l_columnName)) {
			return columnDescriptorHT.get(l_columnName).getEncodedField();
		}
		return new EncodedField();
	}
	
	public String getPathTmp() {
		if (getApFull() == null) return "";
		return getApFull().getAp().getResource("PATH_TMP");
	}


	public String getPathTmpFull() {
		// Creates the temporary directory as a side effect on every call.
		String temp = getDocBase() + getPathTmp();
		checkAndMakeDir(temp);
		return temp;
	}	

	public static final boolean checkAndMakeDir(String targetDir) {
		File fileDir = new File(targetDir);
		// Any existing path counts as success, even a plain file.
		if (fileDir.exists()) return true;
		return fileDir.mkdirs();
	}

	protected String getMailBcc() {
		if (!getParm("BCC").getTesto().isEmpty())
			return getParm("BCC").getTesto();
		return "";
	}
	
	protected String getMailToTest() {
		if (!getParm("TO_TEST").getTesto().isEmpty())
			return getParm("TO_TEST").getTesto();
		return "";
	}
	
	protected String getLangPrimary() {
		// Both language getters return "" unless LANG_PRI_SEC_ENABLE is true and the language
		// parameter is not empty.
		if(getParm("LANG_PRI_SEC_ENABLE").isTrue())
			if (!getParm("LANG_PRIMARY").getTesto().isEmpty())
				return getParm("LANG_PRIMARY").getTesto();
		
		return "";
	}
	
	protected String getLangSecondary() {
		if(getParm("LANG_PRI_SEC_ENABLE").isTrue())
			if (!getParm("LANG_SECONARY").getTesto().isEmpty())
				return getParm("LANG_SECONARY").getTesto();
		
			return "";
	}
	
	protected String getMailCc() {
		if (!getParm("CC").getTesto().isEmpty())
			return getParm("CC").getTesto();
		return "";
	}

	@Override
	protected String getMailFrom() {
		if (!getParm("FROM").getTesto().isEmpty())
			return getParm("FROM").getTesto();
		return "";
	}

	@Override
	protected String getMailSMTPServer() {
		if (!getParm("SMTP").getTesto().isEmpty())
			return getParm("SMTP").getTesto();
		return "";
	}
	
	protected String getMailSubject() {
		if (!getParm("SUBJECT").getTesto().isEmpty())
			return getParm("SUBJECT").getTesto();
		return "";
	}

	@Override
	protected String getMailTo() {
		if (!getParm("TO").getTesto().isEmpty())
			return getParm("TO").getTesto();
		return "";
	}

	protected String getMailToSfx(String _suffix) {
		// Suffix is upper-cased into the key, e.g. "sales" reads parameter TO_SALES.
		String newParmKey = "TO_" + _suffix.toUpperCase();
		if (!getParm(newParmKey).getTesto().isEmpty())
			return getParm(newParmKey).getTesto();
		return "";
	}

	
	/**
	 * @return true
	 */
	protected boolean useNullForString() {
		return true;
	}

	@Override
	public String getReqIpAddress() {
		return reqIpAddress == null ? "" : reqIpAddress;
	}

	public static final String getETA(long startTmst, long currentTmst, long totRecord, long currentRecord) {
			SimpleDateFormat df = new SimpleDateFormat ("dd/MM/yyyy HH:mm:ss");
			SimpleDateFormat dfMS = new SimpleDateFormat ("HH:mm:ss ");
			// Linear projection of total duration from the records done so far; currentRecord must
			// be above zero. E.g. 60000 ms for 100 of 400 records projects 240000 ms, leaving
			// 180000 ms.
			long durataPevista = (((currentTmst - startTmst) * totRecord) / currentRecord);
			long etaFinale = durataPevista + startTmst;
			long tempoRimanente = ((durataPevista - currentTmst) + startTmst);
			String temp = "Start: " + df.format(new Date(startTmst)) + " current: " + df.format(new Date(currentTmst)) + " elab:" + dfMS.format(new Time(currentTmst-startTmst-3600000)) + " ETA: " + dfMS.format(new Time(tempoRimanente-3600000)) + " (" +df.format(new Date(etaFinale))+")";
			return temp;
	}

	/**
	 *  Escapes backslash, optionally '%', and single quotes for MySQL.
	 *      
	 * @param sqlString the value of the text
	 * @param convertPerc boolean to convert % to \\% if true
	 * @return sqlString edited
	 */
	@Deprecated
	public static final String prepareMySqlStringGPT(String sqlString, boolean convertPerc) {
		if (sqlString == null)
			return null;
	
		// 1) Escape backslash
		sqlString = sqlString.replace("\\", "\\\\");
	
		// 2) Escape percent, if enabled
		if (convertPerc) {
			sqlString = sqlString.replace("%", "\\%");
		}
	
		// 3) Escape single quote
		sqlString = sqlString.replace("'", "\\'");
	
		return sqlString;
	}

	/**
	 * @param sqlString
	 * @param isLike
	 * @return sqlString edited
	 */
	@Deprecated
	public static final String XXXprepareMySqlQueryStringGPT(String sqlString, boolean isLike) {
		if (sqlString == null)
			return null;
	
		// 0) normalizza TUTTI gli apostrofi tipografici → apostrofo normale '
		sqlString = sqlString.replace('\u2019', '\'')  // ’
		                     .replace('\u2018', '\'')  // ‘
		                     .replace('\u0060', '\'')  // ` grave accent
		                     .replace('\u00B4', '\''); // ´ acute accent
	 // Normalizza anche le virgolette doppie
	    sqlString = sqlString.replace('\u201C', '"')   // “
	                         .replace('\u201D', '"');  // ”
	    // 1) se è per una LIKE, escape speciali
	    if (isLike) {
	        sqlString = sqlString
	            .replace("\\", "\\\\")
	            .replace("%",  "\\%")
	            .replace("_",  "\\_");
	    }
		// 2) QUOTE: se c’è già una barra → uso escape MySQL
	    if (sqlString.contains("\\")) {
	    	sqlString = sqlString.replace("\\", "\\\\\\\\");
	        sqlString = sqlString.replace("'", "''");
	    } else {
	        sqlString = sqlString.replace("'", "%''");
	    }
	    return sqlString;
	}
	
	@Deprecated
	private static String XXXXXinternalPrepareMySqlString(String sqlString, boolean escapeLikeChars, boolean normalizeSmartQuotes) {

	    if (sqlString == null)
	        return null;

	    // 0) Normalizza virgolette tipografiche (se richiesto)
	    if (normalizeSmartQuotes) {
	        sqlString = sqlString
	                .replace('\u2019', '\'')
	                .replace('\u2018', '\'')
	                .replace('`', '\'')
	                .replace('\u00B4', '\'')
	                .replace('\u201C', '"')
	                .replace('\u201D', '"');
	    }

	    // 1) Escape speciali usati in LIKE (solo se richiesto)
	    if (escapeLikeChars) {
	        sqlString = sqlString.replace("\\", "\\\\\\\\"); // backslash doppio per LIKE
	        sqlString = sqlString.replace("%", "\\%");
	        sqlString = sqlString.replace("_", "\\_");
	    }
	    else {
	        // se non è LIKE, escape backslash base
	        sqlString = sqlString.replace("\\", "\\\\");
	    }

	    // 2) Escape delle singole quote (SEMPRE in modalità MySQL)
	    sqlString = sqlString.replace("'", "\\'");

	    return sqlString;
	}


	/**
	 * Reverts the MySQL escaping of backslashes, optionally of '%', and of single quotes.
	 * 
	 * @param sqlString   the value of the text
	 * @param convertPerc if the value of the text need a usage of '%'
	 * @return sqlString edited
	 */
	public static final String readMySqlString(String sqlString, boolean convertPerc) {
		// Undoes the escaping of prepareMySqlStringGPT; a null input is not accepted here.
		sqlString = sqlString.replace("\\\\", "\\");
		if (convertPerc)
			sqlString = sqlString.replace("\\%", "%");
		sqlString = sqlString.replace("\\'", "'");
		return sqlString;
	}

	public static String convertTo1stCap(String theString) {
		if (theString == null || theString.isEmpty())
			return "";

		StringBuffer sb = new StringBuffer();
		// Each space-separated word gets a capital first letter and lower-case rest; words with an
		// inner apostrophe capitalise each piece, e.g. "dell'ANNO" gives "Dell'Anno".
		StringTokenizer st = new StringTokenizer(theString, " ");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.length() > 1) {
				//gestione apostrofo interno alla parola - inizio
				if (token.indexOf("'") > 0) {
					StringTokenizer st2 = new StringTokenizer(token, "'");
					while (st2.hasMoreTokens()) {
						String token2 = st2.nextToken();
						if (token2.length() > 1){
							sb.append(token2.substring(0, 1).toUpperCase());
							sb.append(token2.substring(1, token2.length()).toLowerCase());
							if (st2.hasMoreTokens())
								sb.append("'");
						} else {
							sb.append(token2.toUpperCase());
							if (st2.hasMoreTokens())
								sb.append("'");
						}
					}
				//gestione apostrofo interno alla parola - fine
				} else {
					sb.append(token.substring(0, 1).toUpperCase());
					sb.append(token.substring(1, token.length()).toLowerCase());
				}
			} else {
				sb.append(token.toUpperCase());
			}
			if (st.hasMoreTokens()) {
				sb.append(" ");
			}
		}
		//gestione: se testo finisce con apostrofo - inizio
		if (theString.endsWith("'"))
			sb.append("'");
		//gestione: se testo finisce con apostrofo - fine
		return sb.toString();
	}


	/**
	* <h2>getToday</h2>
	*
	* <p> getToday
	*
	* <p> <pre>
	* Description...: restituisce la data odierna
	* return.......: java.sql.Date
	**/
	public static java.sql.Date getToday() {
		java.sql.Date date;
		Calendar cal = Calendar.getInstance();
		date = new java.sql.Date(cal.getTime().getTime());
		return date;
	}

	/**
	 * from current data add days
	 * @param days
	 * @return date
	 */
	public static java.sql.Date getToday(int days) {
		java.sql.Date date;
		Calendar cal = Calendar.getInstance();
		if (days != 0)
			cal.add(Calendar.DAY_OF_YEAR, days);
		date = new java.sql.Date(cal.getTime().getTime());
		return date;
	}
	/**
	 * get current year
	 */
	public static int getCurrentYear() {
		Calendar cal = Calendar.getInstance();
		return  cal.get(Calendar.YEAR);
	}
		/**
		 * Converti in ore/minuti
		 *
		 * @param min
		 * @return String
		 */
		public static final String convertMinToHourMin(double min) {
			// Fractional minutes are truncated before conversion.
			return convertMinToHourMin((long)min);
		}

		/**
		 * Converte secondi in ore:minuti:secondi
		 *
		 * @param sec
		 * @return String
		 */
		public static final String secToHourMinSec(long sec) {
			// No zero padding: 3725 seconds gives "1:2:5".
			int h = (int)(sec/3600);
			int m = (int)(((sec-h*3600))/60);
			int s = (int)(sec-h*3600-m*60);
			return h +":"+m+":"+s;
		}
		
		/**
		 * decodeUrl con chiave 7, inverso di encodeUrl
		 *
		 * @param theUrl to decode
		 * @return String
		 */
		public static final String decodeUrl(String theUrl) {
			return EcDc.decodeIntKey(theUrl, 7);
		}
		
		/**
		 * encodeUrl con chiave 7, inverso di decodeUrl
		 *
		 * @param theUrl to encode
		 * @return String
		 */
		public static final String encodeUrl(String theUrl) {
			try {
				// The encoded text is also URL-encoded as ISO-8859-1; a null argument is encoded
				// as the text "null", and any failure returns a fixed error text.
				return URLEncoder.encode(EcDc.encodeIntKey(String.valueOf(theUrl),7),"ISO-8859-1");
			} catch (Exception e) {
				return "Error! Encode Exception";
			}
		}

		/**
		 * To fill with Spaces from Left
		 * 
		 * @param longValue
		 * @param len
		 * @return String
		 */
		public static final String spaceLeft(long longValue, int len) {
			return spaceLeft(String.valueOf(longValue), len);
		}

		
		/**
		 * To fill with Spaces from Left
		 * 
		 * @param source
		 * @param len
		 * @return String
		 */
		public static final String spaceLeft(String source, int len) {
			// A longer source is cut to len keeping its left part, e.g. ("12345", 3) gives "123";
			// a shorter one is padded, e.g. ("7", 3) gives "  7". The other pad methods follow the
			// same rule.
			if (len <= source.length())
				return source.substring(0,len);


			return String.format("%"+(len-source.length())+"s", "") + source;
		}
		
		/**
		 * To fill with l_char from Left
		 * 
		 * @param source
		 * @param len
		 * @param l_char
		 * @return String
		 */
		public static final String charLeft(String source, int len, String l_char) {
			if (len <= source.length())
				return source.substring(0,len);


			// Each pad space is replaced by l_char, e.g. ("7", 3, "0") gives "007"; a multi-char
			// l_char makes the result longer than len.
			return String.format("%"+(len-source.length())+"s", "").replace(" ", l_char) + source;
		}
		
		/**
		 * To fill with Spaces from Right
		 * 
		 * @param longValue
		 * @param len
		 * @return String
		 */
		public static final String spaceRight(long longValue, int len) {
			return spaceRight(String.valueOf(longValue), len);
		}

		
		/**
		 * To fill with Spaces from Right
		 * 
		 * @param source
		 * @param len
		 * @return String
		 */
		public static final String spaceRight(String source, int len) {
			if (len <= source.length())
				return source.substring(0,len);
			return source + String.format("%"+(len-source.length())+"s", "");
		}
		
		/**
		 * To fill with l_char from Right
		 * 
		 * @param source
		 * @param len
		 * @param l_char
		 * @return String
		 */
		public static final String charRight(String source, int len, String l_char) {
			if (len <= source.length())
				return source.substring(0,len);


			return source + String.format("%"+(len-source.length())+"s", "").replace(" ", l_char);
		}
		/**
		 * To fill with zeros from Left
		 * 
		 * @param doubleValue
		 * @param len
		 * @return String
		 */
		public static final String zeroLeft(double doubleValue, int len) {
			// The decimal text of the double is padded, so the point and fraction are kept, e.g.
			// 1.5 is padded as "1.5".
			return zeroLeft(String.valueOf(doubleValue), len);
		}

		/**
		 * To fill with zeros from Left
		 * 
		 * @param longValue
		 * @param len
		 * @return String
		 */
		public static final String zeroLeft(long longValue, int len) {
			return zeroLeft(String.valueOf(longValue), len);
		}

	/**
	 * Left-pads with zeros up to len, e.g. ("42",5) gives "00042". When source is already len or
	 * longer it is cut to its first len chars, e.g. ("12345",3) gives "123".
	 */
	public static final String zeroLeft(String source, int len){
		// This early return also keeps the pad width positive, because a "%0s" format would throw.
		if (len <= source.length()) return source.substring(0,len);
		return String.format("%"+(len - source.length())+"s", "").replace(' ', '0') + source; 
	}	


	@Override
	public void setReqIpAddress(String reqIpAddress) {
		this.reqIpAddress = reqIpAddress;
	}

	protected String getDocLogoPath(){
		return getParm("LOGO_DOCS").getTesto();
	}

	protected String getDocLogoAlternativoPath(){
		return getParm("LOGO_DOCS_ALTERNATIVO").getTesto();
	}

	protected float getDocLogoWidth(){
		return getParm("LOGO_DOCS_W").getNumeroFloat();
	}

	protected float getDocLogoHeight(){
		return getParm("LOGO_DOCS_H").getNumeroFloat();
	}

	

	public String getImgTmst(int imgNumber){
		// Returns "" when the comma list holds fewer than imgNumber tokens.
		StringTokenizer temp = new StringTokenizer(getImgTmst(),",");
		if (temp.countToken()>=imgNumber)
			return temp.getToken(imgNumber);
		else
			return "";
	}

	public String getDescRecord(){
		if (getApFull() != null){
			StringBuffer sb = new StringBuffer();
			sb.append("\n");
			sb.append("---------------------------");
			sb.append("<B>BEAN DESCRIPTION</B>");
			sb.append("---------------------------");
			sb.append("\n");
			sb.append(getTableBeanName());
			sb.append("\n");
			try{
				sb.append("PK: ");
				// PKs come from a LinkedHashMap, so they print in declared order. The column
				// Hashtable below has no defined order.
				LinkedHashMap<String,ColumnDescriptor> primaryKeyDescriptors = initTableDescriptorDbPk.get(getApFull().getAp().getApCode(this));
				if (primaryKeyDescriptors != null){
					Iterator<ColumnDescriptor> pkIterator = primaryKeyDescriptors.values().iterator();
					while(pkIterator.hasNext()){
						ColumnDescriptor cd = pkIterator.next();
						sb.append(cd.getColumnName());
						sb.append(":");
						sb.append(String.valueOf(cd.getGetMethod().invoke(this,(Object[])null)));
						if (pkIterator.hasNext())
							sb.append("-");
					}
				}else{
					sb.append("ERROR! primaryKeyDescriptors null!!");
				}
				sb.append("\n");
				Hashtable<String,ColumnDescriptor> columneDescriptor = initTableDescriptorDb.get(getApFull().getAp().getApCode(this));
				if (columneDescriptor != null){
					Enumeration<ColumnDescriptor> enu = columneDescriptor.elements();
					while(enu.hasMoreElements()){
						ColumnDescriptor cd = enu.nextElement();
						sb.append(cd.getColumnName());
						sb.append(": ");
						sb.append(String.valueOf(cd.getGetMethod().invoke(this,(Object[])null)));
						if (enu.hasMoreElements())	
							sb.append("\n");
					}
				}else{
					sb.append("ERROR! columneDescriptor null!!");
				}

			}catch(Exception e){
				sb.append("\nErrore! \n");
				sb.append(e.getMessage());
			}
			sb.append("\n");
			sb.append("---------------------------");
			sb.append("<B>REQUEST URL</B>");
			sb.append("---------------------------");
			sb.append("\n");
			sb.append(getApFull().getReqUrl());
			sb.append("\n");
			sb.append("REQUEST IP: ");
			sb.append(getApFull().getReqIpAddress());
			sb.append("\n");
			if (getSqlQuery() != null){
				sb.append("---------------------------");
				sb.append("<B>SQL QUERY</B>");
				sb.append("---------------------------");
				sb.append("\n");
				sb.append(": ");
				sb.append(getSqlQuery());
				sb.append("\n");
			}
			return sb.toString().trim();
		} else {
			// Returned when there is no ApFull, since all the data below comes from it.
			return "--";
		}
	}

	public String getPathLogoDocumenti(){
		return getParm("LOGO_DOCS").getTesto();
	}
	
	/**
	 * Expects "#rrggbb" because char 0 is skipped. For example "#FF8000" gives (255,128,0). An
	 * empty string gives black, and a shorter string throws.
	 */
	public static final Color getColorFromHex(String hexString){
		Color color;
		if (hexString.isEmpty()) {// empty
			color = new Color(0,0,0);
		} else {			
			int r = Integer.parseInt( hexString.substring(1, 3), 16 );
			int g = Integer.parseInt( hexString.substring(3, 5), 16 );
			int b = Integer.parseInt( hexString.substring(5, 7), 16 );
			color = new Color(r, g, b);			
		}		
		return color;
	}	
	/**
	 * Clears the message and parameter caches, then asks the JVM for a collection.
	 */
	public static void resetUsedConnections(){
		
		if (initTableDescriptorDb != null){
		}
		AbMessages.resetMessages();
		ApplParm.resetHashtable();
		System.gc();

	}

	/**
	 * Built from full millis, so the date part is kept as well as the time.
	 */
	public static Time getNow(){
		java.util.Calendar cal = java.util.Calendar.getInstance();
		Time time=new Time(cal.getTime().getTime());
		return time;
	}

	public static Timestamp getNowTs(){
		java.util.Calendar cal = java.util.Calendar.getInstance();
		Timestamp time = new Timestamp(cal.getTime().getTime());
		return time;
	}

	public static String getNowTsB(){
		// Adds a trailing space for use as a log prefix.
		return getNowTs().toString()+" ";
	}


	public long getPrtCommand(){
		return prtCommand;
	}

	public void setPrtCommand(long prtCommand){
		this.prtCommand = prtCommand;
	}

	public boolean isEmpty(){
		// A DBState of 0 counts as empty.
		if (getDBState() == 0){
			return true;
		}else{
			return false;
		}
	}
	
	public NumberFormat getNf1() {
		return getApFull().getAp().getNf1();
	}	
	
	public NumberFormat getNf3() {
		return getApFull().getAp().getNf3();
	}
	
	public NumberFormat getNf4() {
		return getApFull().getAp().getNf4();
	}
	
	public NumberFormat getNf5() {
		return getApFull().getAp().getNf5();
	}	
	
	protected boolean isLogUserDeletes(){
		return getParm("LOG_USERS_DELETES").getNumero() == 1;
	}

	protected boolean isLogUserUpdates(){
		return getParm("LOG_USERS_UPDATES").getNumero() == 1;
	}
	
	protected void afterDelete(){
	}	
	
	protected ResParm sendMailMessage(MailProperties prop) throws Exception{
		MailMessage mm = new MailMessage(getApFull());
		// Fills ID_USERS with the last updating user only when the caller has not set it.
		if (prop.getProperty("ID_USERS") == null)
			prop.setProperty("ID_USERS",String.valueOf(getApFull().getLastUpdId_user()));
		ResParm rp = mm.sendMailMessage(prop,true);
		return rp;
	}
	
	public String getScaledImageName(String imgName,String scaledPrefix,int scaledWidth,int scaledHeight,int scaledFactor,int rotateDegree,boolean checkScaled,boolean useTimestamp) {
		String fullImgName = getDocBase()+imgName;
		ScaleImage si;
		if(rotateDegree==0){
			si = new ScaleImage(fullImgName, scaledPrefix, scaledFactor,scaledWidth, scaledHeight, checkScaled, false);// solo mettere false !
		}else{
			si = new ScaleImage(fullImgName, scaledPrefix, scaledFactor, scaledWidth, scaledHeight, rotateDegree, checkScaled, false);// solo mettere false !
		}

		ResParm rp = si.scaleIt();
		if (rp.getStatus()){
			String temp = si.getTheScaledImageName();
			// Returns a path relative to getDocBase(), so the scaled name must start with that
			// base. Returns null when scaling fails.
			return temp.substring(getDocBase().length());
		}else{
			return null;
		}
	}

	public String getScaledImageName(String imgName,String scaledPrefix,int scaledWidth,int scaledHeight,boolean useTimestamp){
		// Factor 0 and rotation 0 select the non-rotating ScaleImage constructor.
		return getScaledImageName(imgName,scaledPrefix, scaledWidth,scaledHeight,0,0,false,useTimestamp);
	}

	public static File xmlToHtml(String xmlFile,String xlsFile,String resultFile)
	throws TransformerException, DocumentException, IOException{
		// Create a transform factory instance.
		File res = new File(resultFile);
		javax.xml.transform.TransformerFactory tFactory =
			javax.xml.transform.TransformerFactory.newInstance();

		// Create a transformer for the stylesheet.
		javax.xml.transform.Transformer transformer =
			tFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xlsFile));
		// Transform the source XML into the result file.
		transformer.transform(new javax.xml.transform.stream.StreamSource(xmlFile),
                new javax.xml.transform.stream.StreamResult(new FileOutputStream(resultFile)));
		String url = new File(resultFile).toURI().toURL().toString();
		System.out.println(""+url);
		return res;
	}

	/**
	 * 1 gives upper case, 2 lower case and 3 first-cap. Any other value, or a null string, is
	 * returned unchanged.
	 */
	protected static final String convertStringCase(String l_string, int stringCaseType) {
		String temp = l_string;
		switch (stringCaseType) {
			case 1:
				if (temp != null) {
					temp = temp.toUpperCase();	
                	temp = temp.replaceAll("&EURO;","&euro;");// ripristino il caso &euro;
				}
				break;
			case 2:
				if (temp != null) {
					temp = temp.toLowerCase();
				}
				break;
			case 3:
				if (temp != null) {
					temp = convertTo1stCap(temp);
				}
				break;
			default:
				break;
		}
		return temp;
	}

	// copio da source a target forzando il replace del file di destinazione
	public static final void copyFile(String sourceFile, String targetFile){

		Path sourcePath = Paths.get( sourceFile );
		Path targetPath = Paths.get( targetFile );

		try {
			Files.copy(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING );
		} catch (IOException e) {
			e.printStackTrace(System.out);
		}
	}

	// muovo da source a target forzando il replace del file di destinazione
	public static final void moveFile(String sourceFile, String targetFile){

		Path sourcePath = Paths.get( sourceFile );
		Path targetPath = Paths.get( targetFile );

		try {
			Files.move(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING );
		} catch (IOException e) {
			e.printStackTrace(System.out);
		}
	}


	/**
	 * Converts mm to PDF points at 72 pt per 25.4 mm, e.g. 10 mm becomes 28.346457 pt, kept to 6
	 * decimals.
	 */
	protected static float getPdfPointSize(long l_mm){
		// 25.4 Millimetri  ===> 72 point
		// lm point ===> 72 : 25.4 = lm : x 
    	DoubleOperator dop = new DoubleOperator(l_mm); 
    	dop.divide(25.4);
    	dop.multiply(72);
    	dop.setScale(6,5);
		return (float)dop.getResult();
    }	  
	
	public static final String zeroLeft(int intValue, int len){
		return zeroLeft(String.valueOf(intValue),len);
	}	
	
	public static boolean zipDir(File directory, String zipfile, boolean saveOriginalPath){
		boolean ok = true;
		System.out.println("ZipDir: start zipping: " + directory.getName());
		// A non-directory argument writes no zipfile and still returns true.
		if (directory.isDirectory()) {
			URI base = directory.toURI();
			// Used as a stack through push and pop, so subfolders are walked depth-first.
			Deque<File> queue = new LinkedList<File>();
			queue.push(directory);
			OutputStream out = null;
			ZipOutputStream zout = null;
			try {
				out = new FileOutputStream(zipfile);
				zout = new ZipOutputStream(out);
				while (!queue.isEmpty()) {
					directory = queue.pop();
					for (File kid : directory.listFiles()) {
						// Entry names are relative to the starting directory, so the root folder
						// itself never appears in the archive.
						String name = base.relativize(kid.toURI()).getPath();
						if (kid.isDirectory()) {
							queue.push(kid);
							// Folder entries need a trailing "/" to be stored as directories.
							name = name.endsWith("/") ? name : name + "/";
							zout.putNextEntry(new ZipEntry(name));
						} else {
							zout.putNextEntry(new ZipEntry(name));
							System.out.println("ZipDir: adding file" + kid.getCanonicalPath());

							InputStream in = new FileInputStream(kid);
							try {
								byte[] buffer = new byte[1024];
								while (true) {
									int readCount = in.read(buffer);
									if (readCount < 0) {
										break;
									}
									zout.write(buffer, 0, readCount);
								}
							} finally {
								in.close();
							}
							zout.closeEntry();
						}
					}
				}
			} catch (Exception e) {
				ok = false;
				e.printStackTrace();
			}finally{
				try{
					if (zout != null) zout.close();
				} catch(Exception e){
					ok = false;
					e.printStackTrace();
				}
			}
		}
		
		if (ok){
			System.out.println("ZipDir: " + directory.getName());
		}else{
			System.out.println("ZipDir: Error zipping "+ directory.getName() + " on file " + zipfile);
		}
					
		return ok;
	}

	
	public static final String deCrypt(String l_id_ordineCript){
		try{
			return EcDc.decodeIntKey(l_id_ordineCript,7);
		}catch(Exception e){
			return "Error! Decode Exception";
		}
    }
	
    /**
     * Crittografa una stringa
     */
	public static final String crypt(String l_id){
		try{
			return EcDc.encodeIntKey(l_id,7);
		}catch(Exception e){
			return "Error! Encode Exception";
		}
	}	
	
	public static Time getMidDay(){
		// Worked value: (14-1)*3600000 = 46,800,000 ms, which is 13:00:00 UTC on the epoch day.
		// The wall-clock time shown depends on the JVM default zone.
		int hour = 14;
		int min = 00;
		int sec = 00;
		return new Time((hour-1)*3600000 + min*60000 + sec*1000);
	}
	
	/**
	 * Worked value: (23-1)*3600000 + 59*60000 + 59*1000 = 82,799,000 ms, which is 22:59:59 UTC on
	 * the epoch day. The wall-clock time shown depends on the JVM default zone.
	 */
	public static Time getMidnight(){
		int hour = 23;
		int min = 59;
		int sec = 59;
		return new Time((hour-1)*3600000 + min*60000 + sec*1000);
	}	
	
	/**
	 * Deletes depth-first and stops at the first child that cannot be removed. A plain file is
	 * deleted directly.
	 */
	public static boolean deleteDir(File dir) {
		boolean ok = true;
		if (dir.isDirectory()) {
			String[] children = dir.list();
			if (children.length > 0) {
				for (int i = 0; ok && i < children.length; i++) {
					ok = deleteDir(new File(dir, children[i]));
				}
			}
		}
		if (ok) {
			// The directory is now empty so delete it
			System.out.println("deleteDir; cancello " + dir.getName());
			return dir.delete();
		} else {
			return ok;
		}
	}	
	
	public static boolean unzipAndrea(String zipFile) {
		System.out.println("unzipping " + zipFile);
		try  {
			int BUFFER = 2048;
			File file = new File(zipFile);
			FileInputStream fis = new FileInputStream(file);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry entry;
			// Necessario creare una cartella col nome dello zip
			String newPath = zipFile.substring(0,zipFile.length()-4);
			new File(newPath).mkdir();
			while((entry = zis.getNextEntry()) != null) {
				String currentEntry = entry.getName();
				File destFile = new File(newPath, currentEntry);
				if (!isInsideFolder(newPath, destFile)) {
					throw new IOException("Entry outside target folder: " + currentEntry);
				}
				File destinationParent = destFile.getParentFile();
				// Creo la cartella
				destinationParent.mkdirs();
				if (!entry.isDirectory()) {
					int currentByte;
					// Buffer per salvare i data estratti nel file destinazione
					byte data[] = new byte[BUFFER];
					// Scrivo il file sul disco
					FileOutputStream fos = new FileOutputStream(destFile);
					BufferedOutputStream dest  = new BufferedOutputStream(fos, BUFFER);
					while ((currentByte = zis.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, currentByte);
					}
					// chiudo tutto
					dest.flush();
					dest.close();
					fos.close();
				}
				// A nested archive is first written to disk above, then passed to unzip. A
				// directory entry writes nothing.
				if (currentEntry.endsWith(".zip")) {
					// trova un file zip, estraggo gli altri files che sono dentro di lui
					unzip(destFile.getAbsolutePath());
				}
			}
			zis.close();
			fis.close();
		} catch(Exception e) {
			e.printStackTrace();
			// Any failure, including one partway through the entries, returns false and leaves the
			// files extracted so far.
			return false;
		}
		return true;
	}	
	
	/**
	 * Only a loaded record (DBState 1) gets a real key of table, pk, field and lang. Any other
	 * state gets an empty key.
	 */
	private DescTxtLangKey getDescTxtLangKey(String campo, String lang){
		if (getDBState() == 1){
			return new DescTxtLangKey(getTableBeanName(),getPkValue(),campo,lang);
		} else {
			return new DescTxtLangKey();
		}
	}

	/**
	 * Returns 0 when there is no PK descriptor, when the getter fails, or when the PK is not
	 * Types.INTEGER. Only an INTEGER key is read as a Long.
	 */
	private long getPkValue(){
		long pkValue = 0;
		ColumnDescriptor cd = getPrimaryKeyDescriptor();
		if (cd != null){
			try{
				if (cd.getDataType() == Types.INTEGER)
					pkValue = ((Long)cd.getGetMethod().invoke(this,(Object[])null)).longValue();
				else
					handleDebug("getPkValue: La chiave primaria non è di tipo long (Types.INTEGER).",3);
			}catch(Exception e){
				handleDebug(e);
			}
		}
		return pkValue;
	}
	
	/**
	 * Splits at the first underscore, e.g. "descr_en" becomes field "descr" and lang "en", so a
	 * field name cannot hold an underscore. Input with no underscore, or one at index 0, is
	 * ignored.
	 */
	public void setDescTxtLang(String campo_lang, String value){
		if (campo_lang.indexOf("_")>0){
			String campo = campo_lang.substring(0,campo_lang.indexOf("_"));
			String lang 	= campo_lang.substring(campo_lang.indexOf("_")+1);
			setDescTxtLang(campo,lang,value);
		}
	}
	
	@Override
	public boolean useDescLangTables(){
		return false;
	}
	
	/**
	 * Created lazily, so callers never get null.
	 */
	public Vector<DescLangItem> getDescTxtLangValues() {
		if (descTxtLangValues == null)
			descTxtLangValues = new Vector<DescLangItem>();
		return descTxtLangValues;
	}

	@Override
	public void setDescTxtLangValues(Vector<DescLangItem> descTxtLangValues){
		this.descTxtLangValues = descTxtLangValues;
	}	
	
	/**
	 * Runs one lookup per call and returns "" when there is no ApFull.
	 */
	public String getDescTxtLang(String campo,String lang){
		if (getApFull() != null){
			DescTxtLang dtl = new DescTxtLang(getApFull());
			dtl.findByPrimaryKey(getDescTxtLangKey(campo,lang)); 
			return dtl.getDescrizione().trim();
		}else{
			return "";
		}
	}

	public String getDescTxtLangScript(String campo_lang){
		if (campo_lang.indexOf("_")>0){
			String campo = campo_lang.substring(0,campo_lang.indexOf("_"));
			String lang 	= campo_lang.substring(campo_lang.indexOf("_")+1);
			return getDescTxtLangScript(campo,lang);
		}
		return "";
	}  
	
	public String getDescTxtLangScript(String campo,String lang){
		if (getApFull() != null){
			DescTxtLang dtl = new DescTxtLang(getApFull());
			dtl.findByPrimaryKey(getDescTxtLangKey(campo,lang)); 
			return dtl.getDescrizioneScript();
		}else{
			return "";
		}
	}

	@Override
	public String getCurrentLang() {
		// Falls back to "it" when no language is set.
		return currentLang == null ? "it" : currentLang.trim();
	}
	
	public void setCurrentLang(String currentLang) {
		this.currentLang = currentLang;
	}

	/**
	 * Only queues the value in descTxtLangValues. Nothing is written to the lang table here.
	 */
	public void setDescTxtLang(String campo,String lang,String value){
		getDescTxtLangValues().add(new DescLangItem(campo,lang,value));
	}
	
	public String getLogRecord() {
		return logRecord == null ? "":logRecord.trim();
	}
	
	public void setLogRecord(String logRecord) {
		this.logRecord = logRecord;
	}	
	
	public it.quamezo.util.SimpleDateFormat getTimestampFormat(){
		return getApFull().getAp().getTimestampFormat();
	}
	
	public it.quamezo.util.SimpleDateFormat getTimestampFormatForFiles(){
		return getApFull().getAp().getTimestampFormatForFiles();
	}

	public String getDescTxtLang(String campo_lang){
		if (campo_lang.indexOf("_")>0){
			String campo 	= campo_lang.substring(0,campo_lang.indexOf("_"));
			String lang 	= campo_lang.substring(campo_lang.indexOf("_")+1);
			return getDescTxtLang(campo,lang);
		}
		return "";
	}
	
	/**
	 * Gives one "lang: text" line per available language and runs one lookup for each.
	 */
	public String getDescTxtAllLang(String campo) {
		StringBuilder sb = new StringBuilder();
		Vectumerator<Lang> vec = Lang.findAllLangAvailable(getApFull());
		while (vec.hasMoreElements()) {
			Lang row = vec.nextElement();
			sb.append(row.getLang());
			sb.append(": ");
			sb.append(getDescTxtLang(campo, row.getLang()));
			if (vec.hasMoreElements()) sb.append("\n");
		}
		return sb.toString();
	}

	public String getDescTxtAllLangScript(String campo) {
		return convertStringToHtml(getDescTxtAllLang(campo)) ;
	}

	/**
	 * Fills all bean attributes with the corresponding columns found in the input
	 * parameter rst (ResultSet), applying the string case configured for each column.
	 *
	 * @param rst the query result set
	 * @deprecated
	 */
	@Deprecated
	protected void fillFieldsGPT(ResultSet rst) {
		boolean debug = false;
		Method setter;
		Object[] columnValue = new Object[1];
		String columnName;
		ColumnDescriptor cd;
		short dataType;
		String temp;
		Hashtable<String, ColumnDescriptor> columnDescriptor = initTableDescriptorDb.get(getApFull().getAp().getApCode(this));
		Enumeration<ColumnDescriptor> enu = columnDescriptor.elements();
		while (enu.hasMoreElements()) {
			cd = enu.nextElement();
			dataType = cd.getDataType();
			columnName = cd.getColumnName();
			if (debug) {
				if (columnName.equals("id_users"))
					System.out.println(columnName);
			}
			try {
				switch (dataType) {
					case Types.VARCHAR:
					case Types.CHAR:
					case Types.NCHAR:
					case Types.LONGNVARCHAR:
					case Types.LONGVARCHAR:
					case Types.NVARCHAR:
						temp = null;
						// Here compressed text skips the case conversion entirely. If
						// decompression throws, the column is read again without it.
						if (cd.isCompressedText()) {
							try {
								temp = decompressText(rst.getString(columnName));
							} catch (Exception ex) {
								temp = rst.getString(columnName);
							}
						} else {
							switch (cd.getStringCaseValue()) {
								case 0:
									temp = rst.getString(columnName);
									break;
								case 1:
									temp = rst.getString(columnName);
									if (temp != null) {
										temp = temp.toUpperCase();
										temp = temp.replaceAll("&EURO;", "&euro;");
									}
									break;
								case 2:
									temp = rst.getString(columnName);
									if (temp != null) {
										temp = temp.toLowerCase();
									}
									break;
								case 3:
									temp = rst.getString(columnName);
									if (temp != null) {
										temp = convertTo1stCap(temp);
									}
									break;
								default:
									temp = rst.getString(columnName);
							}
						}
						if (temp != null) {
							// database types that use MySQL string escaping
							if (getApFull().getAp().getDbType() == DriversJdbc.MYSQL_CONNECTORJ
									|| getApFull().getAp().getDbType() == DriversJdbc.MARIA_DB
									|| getApFull().getAp().getDbType() == DriversJdbc.MYSQL8_CONNECTORJ) {
								if (!cd.isCompressedText()) {
									temp = readMySqlString(temp, true);
								}
                            }
							else if ((getApFull().getAp().getDbType() == DriversJdbc.MS_SQL_SERVER_2000
                                    || getApFull().getAp().getDbType() == DriversJdbc.MS_SQL_SERVER_2005_2008)) {
								if (!cd.isCompressedText()) {
									temp = readMSSqlString(temp, true);
                                }
                            }
                        }
						columnValue[0] = temp;
						break;
					case Types.TINYINT:
					case Types.SMALLINT:
						columnValue[0] = Integer.valueOf(rst.getInt(columnName));
						break;
					case Types.INTEGER:
						columnValue[0] = Long.valueOf(rst.getLong(columnName));
						break;
					case Types.DOUBLE:
						columnValue[0] = Double.valueOf(rst.getDouble(columnName));
						break;
					case Types.FLOAT:
					case Types.REAL:
						columnValue[0] = Float.valueOf(rst.getFloat(columnName));
						break;
					case Types.DECIMAL:
					case Types.NUMERIC:
						columnValue[0] = Double.valueOf(rst.getDouble(columnName));
						break;
					case Types.DATE:
						columnValue[0] = rst.getDate(columnName);
						break;
					case Types.TIME:
						columnValue[0] = rst.getTime(columnName);
						break;
					case Types.TIMESTAMP:
						columnValue[0] = rst.getTimestamp(columnName);
						break;
					case Types.BIT:
						columnValue[0] = Boolean.valueOf(rst.getBoolean(columnName));
						break;
					default:
						columnValue[0] = null;
				}
				// minimum timestamp when lastUpdTmst is null
				if (columnName.equals("lastUpdTmst")) {
					if (columnValue[0]==null) {
                        columnValue[0] = new Timestamp(3600l);
                    }
                }
				if (debug) {
                    System.out.println("fillfields: " + columnName + " " + columnValue);
                }
				setter = cd.getSetMethod();
				setter.invoke(this, columnValue);
			} catch (Exception ex) {
				handleDebug(ex, 3);
			}
		}

		if (isSafeUpdateOn()) {
			try {
				this.setLastUpdTmst(rst.getTimestamp("lastUpdTmst"));
			} catch (Exception ex) {
				handleDebug(ex, 3);
			}
		}

	}

	/**
	 * fill all bean attributes with corresponding columns found in the input
	 * parameter rst (ResultSet), applying the string case configured for each column.
	 *
	 * @param rst the query result set
	 */
	protected void fillFields(ResultSet rst) {
		// initTableDescriptorDb must already hold an entry for this bean's ap code. A missing
		// entry throws NullPointerException before any field is set.
		Hashtable<String, ColumnDescriptor> columnDescriptor = initTableDescriptorDb.get(getApFull().getAp().getApCode(this));
		Object[] columnValue = new Object[1];

		for (ColumnDescriptor cd : columnDescriptor.values()) {
			String columnName = cd.getColumnName();
			short dataType = cd.getDataType();

			// Each column has its own try, so a failing read or setter is only logged and the
			// remaining columns are still filled. Hashtable order is unspecified, so setters run
			// in no fixed order.
			try {
				switch (dataType) {
					case Types.VARCHAR:
					case Types.CHAR:
					case Types.NCHAR:
					case Types.LONGNVARCHAR:
					case Types.LONGVARCHAR:
					case Types.NVARCHAR:
						columnValue[0] = processStringColumn(cd, rst.getString(columnName));
						break;
					case Types.BIT:
						// JDBC returns false for a NULL BIT and 0 for NULL numeric columns, so
						// numeric fields never receive null. Date, time and timestamp columns can.
						columnValue[0] = rst.getBoolean(columnName);
						break;
					case Types.TINYINT:
					case Types.SMALLINT:
						columnValue[0] = rst.getInt(columnName);
						break;
					case Types.INTEGER:
						columnValue[0] = rst.getLong(columnName);
						break;
					case Types.FLOAT:
					case Types.REAL:
						columnValue[0] = rst.getFloat(columnName);
						break;
					case Types.DOUBLE:
					case Types.DECIMAL:
					case Types.NUMERIC:
						columnValue[0] = rst.getDouble(columnName);
						break;
					case Types.DATE:
						columnValue[0] = rst.getDate(columnName);
						break;
					case Types.TIME:
						columnValue[0] = rst.getTime(columnName);
						break;
					case Types.TIMESTAMP:
						columnValue[0] = rst.getTimestamp(columnName);
						break;
					default:
						columnValue[0] = null;
				}

				// Imposta data minima se lastUpdTmst è null
				if (columnName.equals("lastUpdTmst") && columnValue[0] == null) {
					columnValue[0] = new Timestamp(3600L);
				}

				Method setter = cd.getSetMethod();
				// The boxed type must match the setter parameter: Integer for TINYINT/SMALLINT,
				// Long for INTEGER, Float for FLOAT/REAL, Double otherwise. A mismatch throws and
				// is caught per column.
				setter.invoke(this, columnValue);

			} catch (Exception ex) {
				handleDebug("Errore su colonna " + columnName + ": " + ex.getMessage(), 3);
			}
		}

		// This runs after the column loop, so it overwrites whatever the loop set for lastUpdTmst,
		// including the 3600 ms fallback, with the raw column value, which may be null.
		if (isSafeUpdateOn()) {
			try {
				this.setLastUpdTmst(rst.getTimestamp("lastUpdTmst"));
			} catch (Exception ex) {
				handleDebug("Errore lettura  lastUpdTmst: " + ex.getMessage(), 3);
			}
		}
	}

	private String processStringColumn(ColumnDescriptor cd, String raw) {
		if (raw == null) {
			return null;
		}

		String temp = raw;

		// If decompression throws, temp keeps the raw column text.
		if (cd.isCompressedText()) {
			try {
				temp = decompressText(raw);
			} catch (Exception ignore) {
				// fallback senza decompressione
			}
		}

		// Case conversion is applied after decompression. Example for case 1: "&euro;" becomes
		// "&EURO;" and is then restored to "&euro;".
		switch (cd.getStringCaseValue()) {
			case 1:
				temp = temp.toUpperCase().replace("&EURO;", "&euro;");
				break;
			case 2:
				temp = temp.toLowerCase();
				break;
			case 3:
				temp = convertTo1stCap(temp);
				break;
			default:
				break;
		}

		int dbType = getApFull().getAp().getDbType();

		// Compressed text is never passed through the MySQL or MSSQL unescaping, even when
		// decompression failed and the raw text is kept.
		if (!cd.isCompressedText()) {
			// database types that use MySQL string escaping
			if (dbType == DriversJdbc.MYSQL_CONNECTORJ || dbType == DriversJdbc.MARIA_DB || dbType == DriversJdbc.MYSQL8_CONNECTORJ) {
				temp = readMySqlString(temp, true);
			} else if (dbType == DriversJdbc.MS_SQL_SERVER_2000 || dbType == DriversJdbc.MS_SQL_SERVER_2005_2008) {
				temp = readMSSqlString(temp, true);
			}
		}

		return temp;
	}

	/**
	 * Export dell'intera table interessata dalla classe in formato xml
	 *
	 * @param fileName nome del file xml
	 * @param append   accoda al file esistente
	 * @param close    chiude il documento xml
	 * @return esito dell'export
	 */
	public ResParm xmlExport(String fileName, boolean append, boolean close) {
		return this.xmlExport(fileName, sqlStringfindAll(), append, close);
	}

	/**
	 * Export della selezione effettuata sql string, nella tabella interessata dalla
	 * classe, in formato xml
	 *
	 * @param fileName nome del file xml
	 * @param sqlFind  query di selezione
	 * @param append   accoda al file esistente
	 * @param close    chiude il documento xml
	 * @return esito dell'export
	 */
	public ResParm xmlExport(String fileName, String sqlFind, boolean append, boolean close) {

		ResParm rp = new ResParm(true);
		int i = 0;
		int se1 = 10;
		int se2 = 100;
		ResultSet rst = null;
		boolean forceRemove = false;
		PreparedStatement ps = null;
		// The connection is taken before the try. The finally block always gives it back, and
		// drops it when the exception handling reports not ok.
		acquireConnection();
		// FileWr is closed by try-with-resources even when the query fails.
		try (FileWr fw = new FileWr(fileName, append)) {
			XmlTableExporter _exporter = new XmlTableExporter(fw);
			// startFile is written only when not appending. To put several tables into one file,
			// append after the first call and pass close only on the last.
			if (!append) {
				_exporter.startFile();
			}
			_exporter.startTable(this.getTableBeanName());

			ps = getConn().prepareStatement(sqlFind);
			this.setSqlQuery(ps.toString());
			rst = ps.executeQuery();
			int numcols = rst.getMetaData().getColumnCount();
			System.out.println("Export DB: Start exporting table " + this.getTableBeanName());
			while (rst.next()) {
				_exporter.startRow();
				for (int idx = 1; idx <= numcols; idx++) {
					String name = rst.getMetaData().getColumnName(idx);
					// Every value is exported as its string form, and a NULL column gives a null
					// value.
					String val = rst.getString(idx);

					_exporter.addColumn(name, val);
				}
				_exporter.endRow();
				i++;
				// Progress output: a dot every 10 rows and the count every 100. For example, 250
				// rows print 25 dots plus 100 and 200.
				if ((se1 > 0) && ((i % se1) == 0)) {
					System.out.print(".");
				}
				if ((se2 > 0) && ((i % se2) == 0)) {
					System.out.println(i);
				}
			}
			_exporter.endTable();
			if (close) {
				_exporter.endFile();
			}
		} catch (SQLException sqle) {
			rp = gestisciSQLException(sqle);
			forceRemove = !rp.isOk();
			handleDebug(sqle, 0);
			rp.setException(sqle);
		} catch (FileNotFoundException e) {
			rp = gestisciEccezioneGenerica(e);
			forceRemove = !rp.isOk();
			handleDebug(e, 0);
			rp.setException(e);
		} catch (IOException e) {
			rp = gestisciEccezioneGenerica(e);
			forceRemove = !rp.isOk();
			handleDebug(e, 0);
			rp.setException(e);
		} finally {
			releaseConnection(rst, ps, forceRemove);
		}
		return rp;
	}

	/**
	 * Import from Xml File
	 *
	 * @param xmlFile the xml file to import
	 * @return esito dell'import, with the imported primary keys as return object
	 */
	public ResParm xmlImport(String xmlFile) {
		boolean debug = false;
		ResParm rp = new ResParm();
		StringBuilder msg = new StringBuilder();
		HashSet<String> importedPks = new HashSet<String>();

		long numRecord = 0;
		try {
			Hashtable<String, ColumnDescriptor> columnDescriptor = initTableDescriptorDb.get(getApFull().getAp().getApCode(this));

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// no external entities or external DTDs while parsing the import file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Uses the parse method to return a Document
			org.w3c.dom.Document doc = builder.parse(new File(xmlFile));
			// fetch the root element
			Element root = doc.getDocumentElement();
			NodeList rowTables = root.getChildNodes();
			for (int t = 0; t < rowTables.getLength(); t++) {
				Node tableNode = rowTables.item(t);
				if (tableNode.getNodeType() == Node.ELEMENT_NODE) {
					Element table = (Element) tableNode;
					// Only table elements whose name attribute equals this bean's table name are
					// imported. The expected layout is root, then table, then row, then column
					// elements with a name attribute and a text value.
					String tableName = table.getAttribute("name");
					String colName = "";
					String colValue = "";
					Method setter;
					Object[] columnValue = new Object[1];
					if (tableName.equals(this.getTableBeanName())) {
						NodeList rows = table.getChildNodes();
						for (int i = 0; i < rows.getLength(); i++) {
							Node currentRow = rows.item(i);
							if (currentRow.getNodeType() == Node.ELEMENT_NODE) {
								//inizializzo i campi da importare
								this.initFields();
								this.setDBState(0);
								NodeList columns = currentRow.getChildNodes();
								for (int j = 0; j < columns.getLength(); j++) {
									Node currentColumn = columns.item(j);
									if (currentColumn.getNodeType() == Node.ELEMENT_NODE) {
										Element detail = (Element) currentColumn;
										colName = detail.getAttribute("name");
										if (detail.getFirstChild() != null) {
											colValue = detail.getFirstChild().getNodeValue();
										} else {
											colValue = "";
										}
										// Columns with no descriptor are skipped without error.
										ColumnDescriptor cd = columnDescriptor.get(colName);
										if (cd != null) {
											// findByPrimaryKey runs at the point the pk column is
											// met in document order. Columns already applied for
											// this row come before that lookup.
											if (cd.isPk()) {
												if (debug) {
													System.out.println("\n----- new record -----");
												}
												// This counts pk columns met, not rows saved. A row
												// with two pk columns counts twice, and a row
												// without one is saved but not counted.
												numRecord++;
												// Keys are kept as text in a set, so a duplicate key
												// is listed once.
												importedPks.add(colValue);
												if (cd.getDataType() == Types.INTEGER) {
													// A non-numeric key for an INTEGER pk throws
													// NumberFormatException. The outer catch then ends
													// the whole import, and rows saved so far stay
													// saved.
													this.findByPrimaryKey(Long.parseLong(colValue));
												} else {
													this.findByPrimaryKey(colValue);
												}
											}
										}
										if (debug) {
											printDebug(colName + ":  " + colValue);
										}
										if (cd != null) {
											int dataType = cd.getDataType();
                                            switch (dataType) {
                                                case Types.VARCHAR:
                                                case Types.CHAR:
                                                case Types.NCHAR:
                                                case Types.LONGVARCHAR:
                                                case Types.LONGNVARCHAR:
												case Types.NVARCHAR:
												// OTHER is imported as text here, while fillFields
												// sets null for it.
												case Types.OTHER:
                                                    // The literal text "null" stands for a null value.
                                                    // For strings, dates, times and timestamps it sets
                                                    // null; for numeric types it becomes 0.
                                                    if (colValue.equals("null")) {
                                                        columnValue[0] = null;
                                                    } else {
                                                        String temp = colValue;

                                                        switch (this.getStringValueCase(colName)) {
                                                            case 0:
                                                                columnValue[0] = temp;
                                                                break;
                                                            case 1:
                                                                temp = colValue;
                                                                if (temp != null) {
                                                                    temp = temp.toUpperCase();
                                                                    temp = temp.replaceAll("&EURO;", "&euro;");
                                                                }
                                                                columnValue[0] = temp;
                                                                break;
                                                            case 2:
                                                                temp = colValue;
                                                                if (temp != null) {
                                                                    temp = temp.toLowerCase();
                                                                }
                                                                columnValue[0] = temp;
                                                                break;
                                                            case 3:
                                                                temp = colValue;
                                                                if (temp != null) {
                                                                    temp = convertTo1stCap(temp);
                                                                }
                                                                columnValue[0] = temp;
                                                                break;
                                                            default:
                                                                columnValue[0] = colValue;
                                                        }
                                                    }
                                                    break;
                                                case Types.TINYINT:
                                                case Types.SMALLINT:
                                                    if (colValue.equals("null")) {
                                                        colValue = "0";
                                                    }
                                                    // An empty column element gives "" here, and the
                                                    // parse throws, which ends the import at this row.
                                                    columnValue[0] = Integer.valueOf(colValue);
                                                    break;

                                                case Types.INTEGER:
                                                    if (colValue.equals("null")) {
                                                        colValue = "0";
                                                    }
                                                    columnValue[0] = new Long(colValue);
                                                    break;
                                                case Types.DOUBLE:
                                                case Types.DECIMAL:
                                                case Types.NUMERIC:
                                                    if (colValue.equals("null")) {
                                                        colValue = "0";
                                                    }
                                                    columnValue[0] = Double.valueOf(colValue);
                                                    break;
                                                case Types.FLOAT:
                                                case Types.REAL:
                                                    if (colValue.equals("null")) {
                                                        colValue = "0";
                                                    }
                                                    columnValue[0] = new Float(colValue);
                                                    break;
                                                case Types.TIMESTAMP:
                                                    if (colValue.equals("null")) {
                                                        columnValue[0] = null;
                                                    } else {
                                                        // Timestamp.valueOf needs the yyyy-[m]m-[d]d
                                                        // hh:mm:ss[.f...] form. Date.valueOf below needs
                                                        // yyyy-[m]m-[d]d, and Time.valueOf needs hh:mm:ss.
                                                        columnValue[0] = Timestamp.valueOf(colValue);
                                                    }
                                                    break;
                                                case Types.DATE:
                                                    if (colValue.equals("null")) {
                                                        columnValue[0] = null;
                                                    } else {
                                                        columnValue[0] = java.sql.Date.valueOf(colValue);
                                                    }

                                                    break;
                                                case Types.TIME:
                                                    if (colValue.equals("null")) {
                                                        columnValue[0] = null;
                                                    } else {
                                                        columnValue[0] = java.sql.Time.valueOf(colValue);
                                                    }
                                                    break;
                                                case Types.BIT:
                                                    // Only "true", in any case, gives true. "null", ""
                                                    // and "1" all give false.
                                                    columnValue[0] = new Boolean(colValue);
                                                    break;
                                                default: {
                                                    columnValue[0] = null;
                                                }
                                            }
                                            if (debug) {
                                                System.out.println(" colvalue: " + colValue);
                                            }
                                            setter = cd.getSetMethod();
                                            setter.invoke(this, columnValue);
                                        } else {
                                            if (debug) {
                                                System.out.println(" colonna non presente nel db!!");
                                            }
                                        }
                                    }
								}
								// A failed save only adds its message, and the import goes on with
								// the next row. rp ends up holding the result of the last save
								// unless an exception occurs.
								rp = this.save();
								if (!rp.getStatus()) {
									msg.append(rp.getMsg());
									msg.append('\n');
								}
							}
						}
					}
				}
			}
		} catch (SAXException e) {
			handleDebug(e, 2);
		} catch (IOException e) {
			handleDebug(e, 2);
			rp.setStatus(false);
			rp.setMsg(e.getMessage());
		} catch (ParserConfigurationException pe) {
			handleDebug(pe, 2);
			rp.setStatus(false);
			rp.setMsg(pe.getMessage());
		} catch (Exception pe) {
			handleDebug(pe, 2);
			rp.setStatus(false);
			rp.setMsg(pe.getMessage());
		}
		// The message is always replaced here with the collected save errors and the record count.
		rp.setMsg(msg.toString() + '\n' + "Num. Record Importati: " + numRecord);
		rp.setReturnObj(importedPks);
		return rp;
	}

	/**
	 * @param theString String to be converted on html format
	 * @param changeNl  if true also new lines are converted: warning on sql it must
	 *                  be false
	 * @return the converted string, empty if theString is null
	 */
	public static final String convertStringToHtml(String theString, boolean changeNl) {
		if (theString != null) {
			// CRLF and LFCR are first reduced to LF, so one line break gives a single <br/>. For
			// example, "a\r\nb" becomes "a<br/>b" when changeNl is true.
			String temp = theString.replace("\r\n", "\n");
			temp = temp.replace("\n\r", "\n");
			StringBuffer modifiedContent = new StringBuffer();
			for (int i = 0; i < temp.length(); i++) {
				// A mapping in htmlReplaceCodes takes precedence over the newline handling for the
				// same character.
				if (htmlReplaceCodes.containsKey(temp.charAt(i)))
					modifiedContent.append(htmlReplaceCodes.get(temp.charAt(i)));
				else if (changeNl && (temp.charAt(i) == '\n' || temp.charAt(i) == '\r')) {
					modifiedContent.append("<br/>");
				} else if (changeNl && (temp.charAt(i) == '\'')) {
					modifiedContent.append("'");
				} else
					modifiedContent.append(temp.charAt(i));
			}
			return modifiedContent.toString();
		} else
			return "";
	}

	/**
	 * Comprime in un file zip il contenuto di una cartella
	 *
	 * @param dir              Cartella da esportare
	 * @param zipFileName      il file zip
	 * @param saveOriginalPath false= not save original dir
	 * @deprecated
	 */
	@Deprecated
	public static boolean zipDirOld(File dir, String zipFileName, boolean saveOriginalPath) {

		boolean ok = true;
		// A path that is not a directory writes nothing and still returns true.
		if (dir.isDirectory()) {
			try {
				// Create an output stream to the destination file.
				FileOutputStream dest = new FileOutputStream(zipFileName);
				// Create a ZipOutputStream from the FileOutputStream.
				ZipOutputStream zos = new ZipOutputStream(dest);

				// Create an input buffer to an entry.
				BufferedInputStream origin = null;
				int BUFFER = 2048;
				// Create a buffer for reading the files
				byte data[] = new byte[BUFFER];
				int count;
				ZipEntry entry;

				//Create the list of files to zip
				String[] filenames = dir.list();
				// For each file:
				for (String filename2 : filenames) {
					FileInputStream fi;
					String filename = dir.getPath() + "/" + filename2;
					if (!new File(filename).isDirectory()) {
						// Create an input stream from the file.
						fi = new FileInputStream(filename);
						// Create a buffered input stream from the file input stream.
						origin = new BufferedInputStream(fi, BUFFER);
						// Create a new ZipEntry containing the file name and assign it to the zip output stream.
						if (saveOriginalPath) {
							// With saveOriginalPath, the entry name is dir path + "/" + file name.
							// Otherwise it is the bare file name.
							entry = new ZipEntry(filename);
						} else {
							entry = new ZipEntry(filename2);
						}
						zos.putNextEntry(entry);

						// Read from the input stream, and write to the output stream until finished.
						while ((count = origin.read(data, 0, BUFFER)) != -1) {
							zos.write(data, 0, count);
						}
					} else {
						// for directories
						if (saveOriginalPath) {
							entry = new ZipEntry(filename);
						} else {
							entry = new ZipEntry(filename2);
						}
						zos.putNextEntry(entry);
					}
					// Close the input stream and the entry.
					if (origin != null) {
						origin.close();
						origin = null;
					}
					zos.closeEntry();
				}
				// Finally, close the zip file.
				zos.close();
			} catch (Exception e) {
				ok = false;
			}
		}
		if (ok) {
			System.out.println("ZipDir" + dir.getName());
		} else {
			System.out.println("ZipDirError zipping " + dir.getName() + " on file " + zipFileName);
		}
		return ok;
	}

	/**
	 * @param descString text to be converted into a link-friendly string
	 * @return the converted string
	 */
	public static final String convertStringToLink(String descString) {
		// descString must not be null, since the first replace would throw.
		String temp = descString;
		temp = temp.replace("\t", " ");
		temp = temp.replace("/", "-");
		temp = temp.replace("-\u00ad", "-");
		temp = temp.replace("_\u00ad", "-");
		temp = temp.replace("_", "-");
		temp = temp.replace("–", "-");
		temp = temp.replace("\"", "");
		temp = temp.replace("&", "e");
		temp = temp.replace("&euro;", "€");
		// For example, "50%" becomes "50x100".
		temp = temp.replace("%", "x100");
		temp = temp.replace("×", "x");
		temp = temp.replace("®", "(R)");
		temp = temp.replace("©", "(C)");
		temp = temp.replace("à", "a");
		temp = temp.replace("ò", "o");
		temp = temp.replace("ì", "i");
		temp = temp.replace("ù", "u");
		temp = temp.replace("è", "e");
		temp = temp.replace("é", "e");
		// Each pass halves runs of spaces, so two passes turn 4 spaces into 1. Runs of 5 or more
		// keep more than one space, and each remaining space becomes '-' below.
		temp = temp.replace("  ", " ");
		temp = temp.replace("  ", " ");
		temp = temp.replace("°", "");
		temp = temp.replace("Ø", "0");
		temp = temp.replace(".", "");
		temp = temp.replace("'", "");
		temp = temp.replace(">", "gt");
		temp = temp.replace("<", "lt");
		temp = temp.replace("’", "");
		temp = temp.replace("^", "");
		boolean usaMinus = true;


		if (usaMinus) {
			temp = temp.replace(" ", "-");
			temp = temp.replace("\n", "-");
			temp = temp.replace("\r", "-");
			temp = temp.replace(":", "-");
			temp = temp.replace("/", "-");
			temp = temp.replace("\\", "-");
			// "++" becomes "-", so "C++" ends as "C-".
			temp = temp.replace("++", "-");
			temp = temp.replace("++", "-");
			temp = temp.replace("++", "-");
			temp = temp.replace("++", "-");
		} else {
			temp = temp.replace(" ", "+");
			temp = temp.replace("\n", "+");
			temp = temp.replace("\r", "+");
			temp = temp.replace(":", "+");
			temp = temp.replace("/", "+");
			temp = temp.replace("\\", "+");
			temp = temp.replace("++", "+");
			temp = temp.replace("++", "+");
			temp = temp.replace("++", "+");
			temp = temp.replace("++", "+");

		}

		return temp;

	}

	public static java.sql.Timestamp getTimestamp() {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		// Current time with millisecond precision.
		java.sql.Timestamp ts = new java.sql.Timestamp(cal.getTime().getTime());
		return ts;
	}

	// -------------------------------------------------------------
	// ---------------------- Scompattamento -----------------------
	// -------------------------------------------------------------
	public static boolean unzip(String zipFile) {
		// The target folder is the zip name without its last 4 characters, for example "data.zip"
		// gives "data". A name shorter than 4 characters throws StringIndexOutOfBoundsException.
		return unzip(zipFile, zipFile.substring(0, zipFile.length() - 4));
	}

	@Override
	public String getCurrentFocus() {
		// Never returns null. An unset focus reads as "".
		return this.currentFocus == null ? "" : this.currentFocus;
	}

	public void setCurrentFocus(String currentFocus) {
		this.currentFocus = currentFocus;
	}

	public long getId_ditta() {
		return id_ditta;
	}

	public void setId_ditta(long id_ditta) {
		this.id_ditta = id_ditta;
	}

	@Override
	public String get_Id() {
		String l_idS = "";

		if (isDatabaseBean()) {

			if (getApFull() == null) {
				return l_idS;
			}

			ColumnDescriptor cd = getPrimaryKeyDescriptor();

			if (cd != null)
				try {
					// For data type 4 the primary key getter must return a Long. A null value
					// throws inside the try and is swallowed, so "" is returned.
					if (cd.getDataType() == 4) {
						l_idS = String.valueOf(((Long) cd.getGetMethod().invoke(this, (Object[]) null)).longValue());
					} else {
						Object value = cd.getGetMethod().invoke(this, (Object[]) null);
						l_idS = (value != null) ? String.valueOf(value) : "";
					}
				} catch (Exception e) {
					handleDebug(e);
				}
		}
		return l_idS;
	}

	@Override
	public long get_IdL() {
		long l_idS = 0;

		if (isDatabaseBean()) {

			if (getApFull() == null) {
				return 0;
			}

			ColumnDescriptor cd = getPrimaryKeyDescriptor();

			if (cd != null)
				try {

					// Returns 0 when this is not a database bean or has no ApFull, and -1 when the
					// key is not type 4 or the getter fails. A type-4 key can therefore never be
					// told apart from these cases by sign alone.
					if (cd.getDataType() == 4) {
						l_idS = ((Long) cd.getGetMethod().invoke(this, (Object[]) null)).longValue();
					} else {
						l_idS = -1;
					}

				} catch (Exception e) {
					handleDebug(e);
					l_idS = -1;
				}
		}
		return l_idS;
	}

	@Override
	public String get_IdName() {
		if (getPrimaryKeyDescriptor() == null) {
			return "";
		}

		return getPrimaryKeyDescriptor().getColumnName();
	}

	public String getLastUpdInfo() {
		StringBuilder sb = new StringBuilder();
		// Only stored rows (DB state above 0) get text. When a last-update timestamp is set,
		// getLastUpdUser() must not return null.
		if (getDBState() > 0) {
			if (getCreateTmst() != null) {
				sb.append("Create on: ");
				sb.append(getTimestampFormat().format(getCreateTmst()));
				sb.append(" ");
			}
			if (getLastUpdTmst() != null) {
				sb.append("Last upd: ");

				sb.append(getTimestampFormat().format(getLastUpdTmst()));
				sb.append(" - ");
				sb.append(getLastUpdUser().getCognomeNome());
			}
		}
		return sb.toString();
	}

	// Trasforma una data in stringa
	public static final String dateToString(java.sql.Date data, String format) {
		// An empty format falls back to dd/MM/yyyy. A null format throws.
		if (format.equals("")) {
			format = "dd/MM/yyyy";
		}
		SimpleDateFormat df = new SimpleDateFormat(format);
		return df.format(data);
	}

	// Trasforma una stringa in data (accetta : dd/mm/yy e dd/mm/yyyy)
	public static final Date stringToDate(String data) {
		// Fewer than three '/' parts returns null. The time of day stays that of the call, because
		// the calendar is not cleared. A two-digit year is prefixed with "20", so "1/2/24" becomes
		// 2024.
		String splitData[] = data.split("/");
		if (splitData.length > 2) {

			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DATE, Integer.valueOf(splitData[0]).intValue());
			cal.set(Calendar.MONTH, Integer.valueOf(splitData[1]).intValue() - 1);
			if (splitData[2].length() > 2) {
				cal.set(Calendar.YEAR, Integer.valueOf(splitData[2]).intValue());
			} else {
				cal.set(Calendar.YEAR, Integer.valueOf("20" + splitData[2]).intValue());
			}
			Date ret = new Date(cal.getTimeInMillis());
			return ret;
		} else {
			return null;
		}
	}

	/**
	 * Each cache may still be null if never filled, hence the checks. The description, message and
	 * parameter caches are cleared too, so all of them are rebuilt on next use.
	 */
	public static void resetHashtables() {
		// Reset Hashtables
		if (initTableDescriptorDb != null) {
			initTableDescriptorDb.clear();
		}

		if (initSqlStringDbDelete != null) {
			initSqlStringDbDelete.clear();
		}

		if (initSqlStringDbFindAll != null) {
			initSqlStringDbFindAll.clear();
		}

		if (initSqlStringDbFindPk != null) {
			initSqlStringDbFindPk.clear();
		}

		if (initSqlStringDbInsert != null) {
			initSqlStringDbInsert.clear();
		}

		if (initSqlStringDbLogicDelete != null) {
			initSqlStringDbLogicDelete.clear();
		}

		if (initSqlStringDbMysqlFindRows != null) {
			initSqlStringDbMysqlFindRows.clear();
		}

		if (initSqlStringDbUpdate != null) {
			initSqlStringDbUpdate.clear();
		}

		if (initTableSafeUpdate != null) {
			initTableSafeUpdate.clear();
		}

		DescTxtLang.resetHashtables();

		AbMessages.resetMessages();

		ApplParm.resetHashtable();

		System.gc();
	}

	/*
	 * Metodo che estrae lo zip in destDir; gli zip contenuti vengono a loro
	 * volta estratti
	 */

	public static boolean unzip(String zipFile, String destDir) {
		System.out.println("unzipping " + zipFile);
		try {
			int BUFFER = 2048;

			File file = new File(zipFile);

			FileInputStream fis = new FileInputStream(file);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry entry;

			String newPath = destDir;
			new File(newPath).mkdirs();

			while ((entry = zis.getNextEntry()) != null) {

				String currentEntry = entry.getName();
				File destFile = new File(newPath, currentEntry);
				// Each entry is checked before anything is written, so one entry resolving outside
				// destDir aborts the whole extraction and the method returns false.
				if (!isInsideFolder(newPath, destFile)) {
					throw new IOException("Entry outside target folder: " + currentEntry);
				}

				// gestione directories
				if (currentEntry.lastIndexOf(File.separator) >= 0) {
					String destinationDir = newPath + currentEntry.substring(0, currentEntry.lastIndexOf(File.separator));
					File destinationParent = new File(destinationDir);
					destinationParent.mkdirs();
				}

				if (!entry.isDirectory()) {
					byte data[] = new byte[BUFFER];
					// write the current file to disk
					FileOutputStream fos = new FileOutputStream(destFile);
					BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);

					int currentByte;

					// read and write until last byte is encountered
					while ((currentByte = zis.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, currentByte);
					}

					dest.flush();

					dest.close();
					fos.close();
				} else {
					// if we have an entry which is a directory
					new File(newPath + "/" + destFile.getName()).mkdir();
				}

				// An entry named *.zip is extracted again once it has been written. Its contents
				// therefore land wherever that call puts them.
				if (currentEntry.endsWith(".zip")) {
					// found a zip file, try to open
					unzip(destFile.getAbsolutePath());
				}
			}

			zis.close();
			fis.close();

			return true;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Canonical paths resolve "..", "." and links before comparing. The separator added to the
	 * prefix stops a sibling like "out2" from passing as inside "out".
	 */
	public static boolean isInsideFolder(String folder, File target) throws IOException {
		String basePath = new File(folder, ".").getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

	public static final Paragraph creaParagrafoConGrassetto(String testo, Font theFont, Font theFontB) {
		return creaParagrafoConGrassetto(testo, theFont, theFontB, 0);
	}

	public static final Paragraph creaParagrafoConGrassetto(String testo, Font theFont, Font theFontB, float spacing) {
		Paragraph p;
		// A spacing of 0 selects the Paragraph's default leading.
		if (spacing == 0) {
			p = new Paragraph();
		} else {
			p = new Paragraph(spacing);
		}
		String tb;
		// Every "<b>" must be followed by a "</b>". Otherwise substring gets a bad range and
		// throws. Text before each tag goes out in the plain font.
		while (testo.indexOf("<b>") >= 0) {
			int idx1 = testo.indexOf("<b>");
			int idx2 = testo.indexOf("</b>");

			tb = testo.substring(idx1 + 3, idx2);

			if (idx1 != 0) {
				String temp = testo.substring(0, idx1);
				p.add(new Chunk(temp, theFont));
			}
			p.add(new Chunk(tb, theFontB));

			testo = testo.substring(idx2 + 4, testo.length());
		}
		p.add(new Chunk(testo, theFont));
		return p;
	}

	public static final Paragraph creaParagrafoConGrassetto(String testo, Font theFont, Font theFontB, Font theFontI, float spacing) {
		Paragraph p = (spacing == 0) ? new Paragraph() : new Paragraph(spacing);

		// Pattern per riconoscere <b>...</b> e <i>...</i>
		String regex = "(<b>(.*?)</b>)|(<i>(.*?)</i>)|([^<]+)";
		Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
		Matcher matcher = pattern.matcher(testo);

		// find() skips characters no alternative matches. A '<' that does not start a complete <b>
		// or <i> pair is dropped, e.g. "a < b" yields "a " and " b". Tags do not nest, and DOTALL
		// lets a tagged span cross line breaks.
		while (matcher.find()) {
			if (matcher.group(2) != null) {
				// Gestisce il grassetto <b>...</b>
				String boldText = matcher.group(2);
				p.add(new Chunk(boldText, theFontB));
			} else if (matcher.group(4) != null) {
				// Gestisce il corsivo <i>...</i>
				String italicText = matcher.group(4);
				p.add(new Chunk(italicText, theFontI));
			} else if (matcher.group(5) != null) {
				// Gestisce il testo normale
				String normalText = matcher.group(5);
				p.add(new Chunk(normalText, theFont));
			}
		}

		return p;
	}

	public static final String getVersionLog() {
		String packageName = "/it/quamezo/db/";
		return Debug.getResourceAsString(packageName + "versionLog.txt");
	}

	public final String getVersionHtmlLog() {
	    final String l_fileName = getDocBase() + "/admin/_V4/__LTE_version.txt";
	    BufferedReader reader = null;
	    String currentLine = "";
	    StringBuilder sb = new StringBuilder();
	    try {
	        reader = new BufferedReader(new FileReader(l_fileName));
	        if (reader != null) {
	            while ((currentLine = reader.readLine()) != null) {
	                sb.append(currentLine).append("\n");
	            }
	        }
	    } catch (Exception e) {
	        handleDebug(e);
	        e.printStackTrace();
	    } finally {
	        try {
	            reader.close();
	        } catch (Exception e) {
	            handleDebug(e);
	        }
	    }
	    return sb.toString();
	}


	public static final void gunzip(String inFile, String outFile) {
		byte[] buffer = new byte[1024];

		try {

			GZIPInputStream gzis = new GZIPInputStream(new FileInputStream(inFile));

			FileOutputStream out = new FileOutputStream(outFile);

			int len;
			while ((len = gzis.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}

			gzis.close();
			out.close();

			// The source archive is deleted only after a complete copy. Any exception leaves it in
			// place and is only printed.
			File file = new File(inFile);
			file.delete();

		} catch (FileNotFoundException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		}
	}

	public static final void untar(String inFile, String outFolder) {
		TarArchiveInputStream debInputStream;
		File file;

		try {
			file = new File(outFolder);
			if (!file.exists()) {
				file.mkdirs();
			}

			List<File> untaredFiles = new LinkedList<File>();
			InputStream is = new FileInputStream(inFile);
			debInputStream = (TarArchiveInputStream) new ArchiveStreamFactory().createArchiveInputStream("tar", is);
			TarArchiveEntry entry = null;
			while ((entry = debInputStream.getNextEntry()) != null) {
				final File outputFile = new File(outFolder, entry.getName());
				if (!isInsideFolder(outFolder, outputFile)) {
					throw new IOException("Entry outside target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {

					if (!outputFile.exists()) {
						if (!outputFile.mkdirs()) {
							throw new IllegalStateException(String.format("Failed to create directory %s.", outputFile.getAbsolutePath()));
						}
					}
				} else {

					final OutputStream outputFileStream = new FileOutputStream(outputFile);
					IOUtils.copy(debInputStream, outputFileStream);
					outputFileStream.close();
				}
				untaredFiles.add(outputFile);
			}
			debInputStream.close();

			// The tar file is removed only when every entry was extracted. Errors are printed and
			// not rethrown.
			file = new File(inFile);
			file.delete();

		} catch (ArchiveException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getMailToDebug() {
		// getParm("TO_DEBUG") must return non-null. An empty text yields "".
		if (!getParm("TO_DEBUG").getTesto().isEmpty())
			return getParm("TO_DEBUG").getTesto();
		else
			return "";
	}

	public static boolean isNumeric(String number) {
		// match a number with optional sign and decimal.
		if (number.matches("((-|\\+)?[0-9]+(\\.[0-9]+)?)+")) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String getReqUrl() {
		// Never returns null. The stored value is trimmed on every read.
		return (reqUrl == null) ? "" : reqUrl.trim();
	}

	@Override
	public String getSqlQuery() {
		return sqlQuery;
	}

	public void setSqlQuery(String sqlQuery) {
		this.sqlQuery = sqlQuery;
	}

	public static int getWorkingDaysByTwoDates(Date startDate, Date endDate) {
		Calendar startCal = Calendar.getInstance();
		startCal.setTime(startDate);

		Calendar endCal = Calendar.getInstance();
		endCal.setTime(endDate);

		int workDays = 0;

		// Return 0 if start and end are the same
		if (startCal.getTimeInMillis() == endCal.getTimeInMillis()) {
			return 0;
		}

		// Arguments may come in either order. The earlier date is moved into startCal.
		if (startCal.getTimeInMillis() > endCal.getTimeInMillis()) {
			startCal.setTime(endDate);
			endCal.setTime(startDate);
		}

		// The do-while counts at least one day. Example: Friday to Monday returns 1, because
		// Saturday and Sunday are skipped and Monday is counted.
		do {
			startCal.add(Calendar.DAY_OF_MONTH, 1);
			if (startCal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && startCal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
				workDays++;
			}
		} while (startCal.getTimeInMillis() < endCal.getTimeInMillis()); // start date excluded, end date included

		return workDays;
	}

	public int getWorkingDaysBetweenTwoDates(Date startDate, Date endDate) {
		return getWorkingDaysByTwoDates(startDate, endDate);
	}

	public static String getDateInline(Date data) {
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy");
		// Example: 5 March 2024 gives "050324". The 4-digit variant gives "05032024".
		String dataInline = df.format(data);
		dataInline = dataInline.replace("/", "");
		return dataInline;
	}

	public static String getDateInline4(Date data) {
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		String dataInline = df.format(data);
		dataInline = dataInline.replace("/", "");
		return dataInline;
	}

	public static int getImportoInCentesimi(double importo) {
		DoubleOperator dop = new DoubleOperator(importo);
		dop.multiply(100);

		// The int cast drops any fraction left after the multiply. Example: 12.34 gives 1234.
		return (int) dop.getResult();
	}

	public void setReqUrl(String reqUrl) {
		this.reqUrl = reqUrl;
	}

	public static final double conIva(double prezzoSenzaIva, double l_aliquota) {
		if (l_aliquota == 0 || prezzoSenzaIva == 0)
			return prezzoSenzaIva;

		// Example: 100 at rate 22 gives 100 * 22 / 100 + 100 = 122.00. A zero rate or zero price
		// returns the price unchanged.
		DoubleOperator ppi = new DoubleOperator(prezzoSenzaIva);
		ppi.setScale(4, 5);
		ppi.multiply(l_aliquota);
		ppi.divide(100.0F);
		ppi.add(prezzoSenzaIva);
		ppi.setScale(2, 5);
		return ppi.getResult();
	}

	public static final double scorporaIva(double prezzoConIva, double l_aliquota) {
		if (prezzoConIva == 0 || prezzoConIva == 0)
			return 0;

		// The divisor is 1 + rate/100. Example: 122 at rate 22 gives 122 / 1.22 = 100.00.
		DoubleOperator dop = new DoubleOperator(l_aliquota);
		dop.setScale(4, 5);
		dop.divide(100.0F);
		dop.add(1);

		DoubleOperator dop2 = new DoubleOperator(prezzoConIva);
		dop2.setScale(4, 5);
		dop2.divide(dop);
		dop2.setScale(2, 5);
		return dop2.getResult();
	}

	public static final String readMSSqlString(String sqlString, boolean convertPerc) {
		// Collapses doubled backslashes and doubled single quotes back to single ones.
		sqlString = sqlString.replace("\\\\", "\\");
		sqlString = sqlString.replace("''", "'");

		return sqlString;
	}

	public static final String convertMinToHourMin(long min) {
		// Minutes are not zero-padded. Example: 125 gives "2:5".
		int h = (int) (min / 60);
		int m = (int) (min - (h * 60));
		return h + ":" + m;
	}

	/**
	 * Create a Date instance based on a String in format dd/mm/yyyy or dd/mm/yy (the
	 * separator could be '/' or '-'); if there is just one separator, the year is
	 * set to the current year
	 * 
	 * @param theDate the date string to convert
	 * @return the Date built from the string theDate
	 **/
	public static final java.sql.Date getDateFromString(String theDate) {
		try {
			// sostituisce il segnaposto aaaa con l'anno corrente
			if (theDate.endsWith("aaaa")) {
				theDate = theDate.replace("aaaa", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
			}

			if (theDate.endsWith("/")) {
				theDate = theDate.substring(0, theDate.length() - 1);
			}

			theDate = theDate.replace('-', '/');

			// Input without separators is split only when it has 4 digits ("1006" becomes "10/06",
			// then the current year is appended) or 6 digits ("100607" becomes "10/06/07"). Any
			// other length is passed on unchanged.
			if (theDate.indexOf('/') < 0) {
				// verifica che sia senza separatori come 1006 o 100607
				if (theDate.length() == 4) {
					theDate = theDate.substring(0, 2) + "/" + theDate.substring(2, 4);
				} else if (theDate.length() == 6)
					theDate = theDate.substring(0, 2) + "/" + theDate.substring(2, 4) + "/" + theDate.substring(4, 6);
			}

			// verificare quanti separatori ci sono?
			int j = 0;
			int i = 0;
			String temp = theDate;
			// Counts separators, but the loop stops if a '/' is the first character left. Example:
			// "5/6/07" gives j = 2 and temp = "07", then year 7 becomes 2007, giving "5/6/2007".
			while ((i = temp.indexOf('/')) > 0) {
				temp = temp.substring(i + 1);
				j++;
			}

			if (j == 2) {
				// quando ci sono 2 separatori possiamo avere 1 o
				// 2 caratteri per l'anno
				i = theDate.lastIndexOf('/');
				int anno = Integer.valueOf(temp);

				if (anno < 100) {
					anno += 2000;
					theDate = theDate.substring(0, i + 1) + String.valueOf(anno);
				}

			} else if (j == 1) {

				// quando ce n'e' uno soltanto dobbiamo prendere l'anno corrente
				theDate = theDate + "/" + String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

			}

			return (convertStringToDate(theDate));
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Create a java.sql.Time instance based on a String containing a time in format
	 * hh:mm:ss or hh:mm Locale aware: creates a java.sql.Time which contains the
	 * time value expressed in milliseconds relative to the local time zone (if hh,
	 * mm and ss are written as user would when he's in his timezone)
	 * 
	 * @param theTime the time string to convert
	 * @return the Time built from the string theTime
	 */
	public static final java.sql.Time getTimeFromString(String theTime) {
		try {
			// Short forms are widened first: "12" becomes "12:00", "18:" becomes "18:00", "7"
			// becomes "07:00", "1230" becomes "12:30". Anything not matching either pattern
			// returns null.
			if (theTime.matches("[0-9][0-9]")) {
				// 12
				theTime = theTime + ":00";
			} else if (theTime.matches("[0-9][0-9]:")) {
				// 18:
				theTime = theTime + "00";
			} else if (theTime.matches("[0-9]")) {
				// 7
				theTime = "0" + theTime + ":00";
			} else if (theTime.matches("[0-9][0-9][0-9][0-9]")) {
				// 1230
				theTime = theTime.substring(0, 2) + ":" + theTime.substring(2, 4);
			}

			if (theTime.matches("[0-9]{1,2}+:[0-9]{1,2}+")) {

				// format HH:mm or H:m
				java.util.StringTokenizer st = new java.util.StringTokenizer(theTime, ":");
				int hour = Integer.parseInt(st.nextToken());
				int min = Integer.parseInt(st.nextToken());
				int sec;
				if (st.hasMoreElements())
					sec = Integer.parseInt(st.nextToken());
				else
					sec = 0;

				TimeZone tz = Calendar.getInstance().getTimeZone();
				// The zone offset at the epoch is subtracted so the stored millis read back as the
				// typed local clock time. Example: 12:30 with a +1h offset gives 45,000,000 -
				// 3,600,000 = 41,400,000 ms. Daylight saving in effect today is not applied.
				return new Time(hour * 3600000 + min * 60000 + sec * 1000 - tz.getOffset(0));

			} else if (theTime.matches("[0-9]{1,2}+:[0-9]{1,2}+:[0-9]{1,2}+")) {

				// format HH:mm:ss or H:m:s
				java.util.StringTokenizer st = new java.util.StringTokenizer(theTime, ":");
				int hour = Integer.parseInt(st.nextToken());
				int min = Integer.parseInt(st.nextToken());
				int sec;
				if (st.hasMoreElements())
					sec = Integer.parseInt(st.nextToken());
				else
					sec = 0;

				TimeZone tz = Calendar.getInstance().getTimeZone();
				return new Time(hour * 3600000 + min * 60000 + sec * 1000 - tz.getOffset(0));
			}

			return null;
		} catch (Exception e) {
			return null;
		}

	}

	public static String searchStringFromFile(String filePath, String searchQuery) throws IOException {

		searchQuery = searchQuery.trim();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));
			String line = null;
			while ((line = br.readLine()) != null) {
				// Returns the first line containing the trimmed query, or null if none. An empty
				// query matches the first line. Read errors propagate, while close errors are only
				// printed.
				if (line.contains(searchQuery)) {
					return line;
				}
			}
			return null;
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (Exception e) {
				System.err.println("Exception while closing bufferedreader " + e.toString());
			}
		}
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public final java.sql.Timestamp getCreateTmst() {
		return createTmst;
	}

	public void setCreateTmst(Timestamp createTmst) {
		this.createTmst = createTmst;
	}



  protected Vectumerator<? extends DBAdapter> findRows(PreparedStatement ps, int page,
    int pageRows) {

    boolean ottimizza = false;

    switch(getApFull().getAp().getDbType()){
      case 3:
      case 17:
        ottimizza = !ps.toString().contains("limit");
        if (!ottimizza) {
          handleDebug("findRows con limit: " + ps.toString(), 2);
        }
        break;

      default:
        ottimizza = false;
        break;
    }

    // Proteggo la paginazione da valori negativi
    if (page < 0) {
      page = 0;
    }

    if (pageRows < 0) {
      pageRows = 0;
    }

    // Se possibile l'istruzione viene ottimizzata in termini di query al DB
    if (!ottimizza || (page == 1 && pageRows == 1) || pageRows == 0) {
      return findRowsNotOptimized(ps, page, pageRows);
    }

    acquireConnection();

    // Se si richiede la pagina "0" in realtà si richiedono i primi "pageRows" record
    // e allora poniamo pageNumber a 1
    if (page == 0) {
      page = 1;
    }
    setSqlQuery(ps.toString());

    boolean debug = isDebugEnabled();
    ResultSet rst = null;
    Vectumerator<DBAdapter> vec = new Vectumerator<DBAdapter>();
    Timer timer = new Timer();
    int i = 0;
    Connection conn = null;

    if (checkProfile(getTableBeanName()) <= 0L) {
      handleDebug(AbMessages.getMessage(getCurrentLocale(), "GRANT_NO_R"));
      return DBAdapter.AB_EMPTY_VECTUMERATOR;
    }

    if (debug) {
      timer.start();
    }

    /*
     * da qui in poi bisogna rilasciare la connessione
     */
    boolean forceRemove = false;
    try {
      checkLic();

      SqlPair sqlPair = buildOptimizedQueries(ps, page, pageRows);
      ps.close();

      // non utilizziamo ps derivato da una connessione ancora attiva, per evitare problemi di annidamento connessioni
      // usiamo una connessione dedicata al metodo
      conn = getConn(false);
      ps = conn.prepareStatement(sqlPair.fetchQuery);

      rst = ps.executeQuery();
      // fillAndAddBean and vec.setXxxx could throw an SQLException
      trace("findRowsException: Thread=" + Thread.currentThread().getId() + " conn=" + ((conn == null) ? "null" : conn) + " PRIMA DI WHILE RST" );

      while (rst.next()) {
        i++;
        trace("findRowsException: Thread=" + Thread.currentThread().getId() + " conn=" + ((conn == null) ? "null" : conn) + " ciclo RST i=" + i );
        fillAndAddBean(rst, vec);
      }

      vec.setPageRow(pageRows);
      vec.setPageNumber(page);

      if (!vec.isEmpty()) {
        PreparedStatement psTot = getConn().prepareStatement(sqlPair.totalQuery);
        vec.setTotNumberOfRecords((int)getTots(psTot));
        handleDebug(AbMessages.getMessage(getCurrentLocale(), "READ_OK"), 5);
      }
      else {
        handleDebug(AbMessages.getMessage(getCurrentLocale(), "NO_RECORDS_FOUND"), 5);
      }
    }
    catch (SQLException sqle) {
      getCpc().setTxFailed(true);
      try {
        trace("findRowsException: i:" + i + " Thread=" + Thread.currentThread().getId() + " conn="
            + ((conn == null) ? "null" : conn) + " msg=" + sqle.getMessage());
      } catch (Throwable t) {
        trace("findRowsException: i:" + i + " failed to trace connection info: " + t.getMessage());
      }
      traceDebug = false;
      dumpTrace();	
      forceRemove = true;
      if (DriversJdbc.SLQSTATE_COMMUNICATION_ERROR.equals(sqle.getSQLState())) {
        removeCPConnection();
      }
      handleDebug(sqle, 0);
      return DBAdapter.AB_EMPTY_VECTUMERATOR;
    }
    catch (Exception e) {
      getCpc().setTxFailed(true);
      forceRemove = true;
      handleDebug(e, 2);
      return DBAdapter.AB_EMPTY_VECTUMERATOR;
    }
    finally {
      releaseConnection(rst, ps, forceRemove);
    }
    if (debug) {
      timer.stop();
      vec.setQueryTime(timer.getDurataMilliSec() + " ms");
      printDebugQuery(getApFull(), timer, this);
    }

    return vec;  
  }
  
  
  private SqlPair buildOptimizedQueries(PreparedStatement ps, int page, int pageRows) {
	    String rawSql = ps.toString();
	    String baseQuery = rawSql.substring(rawSql.indexOf(':') + 1).trim();

	    String fetchQuery = pageRows > 0 ? addPagination(baseQuery, page, pageRows) : baseQuery;
	    String totalQuery = "SELECT COUNT(*) AS tot FROM (" + baseQuery + ") AS X";

	    return new SqlPair(fetchQuery, totalQuery);
	  }

  private String addPagination(String baseQuery, int page, int pageRows) {
	    int start = Math.max(0, (page - 1) * pageRows);
	    return baseQuery + " LIMIT " + start + "," + pageRows;
	  }

  /**
   * Restituisce il valore del campo createTmst sotto forma di stringa
   */
  public final String getCreateTmstS() {
    return convertTimestampToString(getCreateTmst());
  }
  /**
   * Restituisce il valore del campo lastUpdTmst sotto forma di stringa
   */
  public final String getLastUpdTmstS() {
    return convertTimestampToString(getLastUpdTmst());
  }

  public String getDescrizione(String lang){

    if(lang==null || lang.isEmpty()) lang="it";

    //se non uso le tabelle descTxtLang traduco la descrizione base (primaria: it)
    if(useDescLangTables()){
      String temp=getDescTxtLang("descrizione",lang);
      if(temp.isEmpty() && !lang.equals("it")) return "."+getDescTxtLang("descrizione","it")+".";
      return temp;
    }else{
      if(lang.equals("it")) return getDescrizione();
      return translate(getDescrizione(),lang);
    }
  }
  public String getDescrizionePS(String lang){
    if(lang.isEmpty()) lang="it";
    if(useDescLangTables()) {
      if(lang.equals(getLangPrimary()) || lang.equals(getLangSecondary())){
        StringBuilder temp=new StringBuilder(getDescTxtLang("descrizione",getLangPrimary()));
        temp.append(" ");
        temp.append(getDescTxtLang("descrizione",getLangSecondary()));
        return temp.toString().trim();
      }else{
        StringBuilder temp=new StringBuilder(getDescTxtLang("descrizione",lang));
        temp.append(" ");
        temp.append(getDescTxtLang("descrizione",getLangPrimary()));
        return temp.toString().trim();
      }
    }else{
      if(lang.equals("it")) return getDescrizione();
      return translate(getDescrizione(),lang);
    }
  }

  /**
   * Restituisce l'attributo step dell'oggetto DBAdapter
   */
  public long getStep() {
    return step;
  }

  /**
   * Imposta l'attributo step dell'oggetto DBAdapter
   */
  public void setStep(long step) {
    this.step = step;
  }

  public static final String getPathMeseAnno(Date data) {

    Calendar cal = Calendar.getInstance();
    cal.setTime(data);

    int mese = cal.get(Calendar.MONTH);
    int anno = cal.get(Calendar.YEAR);

    if (mese < 10) {
      String.valueOf("0" + mese);
    } else {
      String.valueOf(mese);   
    }

    return String.valueOf(anno)+"/"+String.valueOf(mese)+"/";
  }

  public static final String appendSuffixToFile(String theFile, String suffix) {

    int lastDot = theFile.lastIndexOf(".");

    String result = theFile.substring(0,lastDot) + suffix + theFile.substring(lastDot);

    return result;
  }

  public static final int getSommaArray(int[] array) {

    if(array != null) {

      int tot = 0;

      for (int i = 0; i < array.length; i++) {

        int j = array[i];
        tot += j;

      }

      return tot;
    } else {
      return 0;
    }
  }

  public static final String convertHtmlToString(String htmlString) {
    String temp = htmlString.replace("\n"," ");
    temp = temp.replace("\r", " ");
    temp = temp.replace("<br>", "\n");
    temp = temp.replace("<br/>", "\n");
    temp = temp.replace("<br />", "\n");
    temp = temp.replace("<BR/>", "\n");
    temp = temp.replace("<BR />", "\n");
    temp = temp.replace("<BR>", "\n");
    Set<Character> keys = stringReplaceCodes.keySet();
    for(Character key: keys){
      if(temp.indexOf(stringReplaceCodes.get(key))>=0)
        temp = temp.replace(stringReplaceCodes.get(key),key.toString());
    }
    return temp;
  }


  public static final String convertStringToStringNoAccenti(String htmlString) {
    String temp = htmlString;
    Set<Character> keys = accentatiReplaceCodes.keySet();
    for(Character key: keys){
      if(temp.indexOf(key.toString())>=0)
      temp = temp.replace(key.toString(),accentatiReplaceCodes.get(key));
    }
    return temp;
  }

  public static final String convertStringToISO_8859_1(String value){
    if(value==null) return null;
    if(value.isEmpty()) return "";
    try {
      byte[] latin1 = value.getBytes("ISO-8859-1");
      return new String(latin1).replace("?"," ");
    } catch (Exception e){
      return value;
    }
  }


  public static final String eliminaDoppioniInStringa(String laStringa, int minLen, boolean puntievirgole){
    return eliminaDoppioniInStringa(laStringa, " ", minLen, puntievirgole);
  }


  public static final String eliminaDoppioniInStringa(String laStringa, String sep, int minLen, boolean puntievirgole){

		StringTokenizer st=new StringTokenizer(laStringa,sep);

		StringBuilder sb = new StringBuilder();

		LinkedHashSet<String> hsLC = new LinkedHashSet<String>();
		LinkedHashSet<String> hs = new LinkedHashSet<String>();

		while(st.hasMoreTokens()){

			String token = st.nextToken();

			if(token.length() >= minLen) {
			    if(token.endsWith(",") || token.endsWith("."))
			      token = token.substring(0, token.length()-1);
			    if(token.startsWith(",") || token.startsWith("."))
			      token = token.substring(1, token.length());

			    if(hsLC.add(token.toLowerCase())) {
			      hs.add(token);
			      if(puntievirgole) {
			        if(token.indexOf(".") > 0)
			          hs.add(token.replace(".",","));
			        else
			          if(token.indexOf(",") > 0)
	                    hs.add(token.replace(",","."));
			      }
			    }
			}
		}

		Iterator<String> itr = hs.iterator();

		while(itr.hasNext()){
		  sb.append(itr.next());
		  if(itr.hasNext()){
			  sb.append(sep);
		  }
		}
		return sb.toString();
	}


  public static final String eliminaDoppioniInStringa(String laStringa){
    return eliminaDoppioniInStringa(laStringa, 1, false);
  }

  public static final String eliminaDoppioniTokenInStringa (
  String laStringa, String l_separatore){

    StringTokenizer st = new StringTokenizer(laStringa,l_separatore);

      StringBuilder sb = new StringBuilder();

      LinkedHashSet<String> hs = new LinkedHashSet<String>();

      while(st.hasMoreTokens()){

        String token = st.nextToken();

        if(token.length()>1){
          hs.add(token);
        }
      }

      for(String element : hs){
        sb.append(element);
        sb.append(l_separatore);
      }

      String temp = sb.toString();
      if(temp.isEmpty()) return "";

      temp = temp.substring(0, temp.length()-1).trim();
      return temp;
  }

  public String getEncodedFields() {
     return encodedFields==null ? "" : encodedFields.trim();
   }

  public void setEncodedFields(String encodingFields) {
    encodedFields = encodingFields;
  }

  public Users getUserLogon(long l_id_users){

    if(userLogon == null && l_id_users > 0){
      userLogon = new Users(getApFull());
      userLogon.findByPrimaryKey(l_id_users);
    }

    return userLogon == null ? new Users(getApFull()) : userLogon;

  }

  public void setUserLogon(Users userLogon){
    this.userLogon = userLogon;
  }

  @Override
  public ResParm translateAllDbDesc(String mainLang){
    ResParm rp = new ResParm();
    long numTrad = 0;
    long numTradErr = 0;

    if(useDescLangTables()){
      String descLang="";
      String desc254Lang="";
      String availableLang = this.getParm("LANG_AVAILABLE").getTesto();

      DescTxtLang dtl = new DescTxtLang(getApFull());
      Vectumerator<DescTxtLang> vec = dtl.findCampiByIdtabellaLangTabella(getPkValue(), mainLang, getTableBeanName());

      while(vec.hasMoreElements()){
        DescTxtLang row = vec.nextElement();
        StringTokenizer stLang = new StringTokenizer(availableLang,",");
        for(int i=0;i<stLang.countToken();i++){
            String currentLang = stLang.getToken(i);
            if(!currentLang.toLowerCase().equals(mainLang.toLowerCase())){
              dtl.findByPrimaryKey(getDescTxtLangKey(row.getCampo(),currentLang));
              if(dtl.getDBState()==0) { // solo se non già presente
                // se il campo non ha descrizione non faccio il salvataggio
                if(!row.getDescrizione().isEmpty()){
                  descLang = GoogleTranslator.translate(row.getDescrizione(), mainLang, currentLang);
                  if(descLang.length()>254){
                    desc254Lang = descLang.substring(0,254);
                  } else {
                    desc254Lang = descLang;
                  }
                } else {
                  descLang="";
                  desc254Lang="";
                }

                if(!descLang.isEmpty()) {
                  dtl.setCampo(row.getCampo());
                  dtl.setLang(currentLang);
                  dtl.setTabella(getTableBeanName());
                  dtl.setIdTabella(getPkValue());
                  dtl.setDescrizione(descLang);
                  dtl.setDescrizione254(desc254Lang);
                  rp=dtl.save();
                  if(rp.getStatus()){
                    numTrad++;
                    System.out.println("translateAllDbDesc: campo: "+dtl.getCampo()+" lang: "+dtl.getLang()+" val: "+dtl.getDescrizione254());
                  }else{
                    numTradErr++;
                  }
                }
              }
            }
          }
        }
    }
    if(numTradErr>0){
      rp.setMsg("Attenzione! Tradotte "+numTrad+" descrizioni. NON Tradotte  "+numTradErr+" descrizioni");
    }else{
      rp.setMsg("Tradotte "+numTrad+" descrizioni");
    }
    return rp;
  }


  private static synchronized void appendNewMissedDescTxtLang(DescTxtLang dtl) {
  }


  @Override
  public final boolean isGoogleTranslatorEnable(){
    return useDescLangTables() && getParm("USE_GOOGLE_TRANSLATOR").isTrue();
  }

  @Override
  public ResParm save() {
    ResParm rp = new ResParm();
    boolean forceRemove = false;
    int dbState = getDBState();

    acquireConnection();

    try {
      if(!haPermessiScrittura()){
        rp=errorePermessiScrittura(rp);
        getCpc().setTxFailed(true);
        return rp;
      }
      
      rp = doSave();

    } catch (SQLException e) {
      rp=gestisciSQLException(e);
      forceRemove = !rp.isOk();
      getCpc().setTxFailed(true);
    } catch (Exception e) {
      rp=gestisciEccezioneGenerica(e);
      forceRemove = !rp.isOk();
      getCpc().setTxFailed(true);
    } finally {
      releaseConnection(null, null, forceRemove);
    }
    
    logAggiornamento(rp, dbState);

    return rp;
  }

  private ResParm doSave() throws SQLException {

    ResParm rp=new ResParm();
    boolean isNuovo=getDBState() == 0;
    String sql=isNuovo ? sqlStringInsert() : sqlStringUpdate();

    if (isNuovo) {
      preparePrimaryKeyBeforeInsert();
    }

    try (PreparedStatement ps = getConn().prepareStatement(sql)) {

      prepareSave(ps);
      setSqlQuery(ps.toString());

      handleDebug(sql, 5);

      int numUpd=ps.executeUpdate();
      if (numUpd != 1){
        return erroreSafeUpdate(numUpd);
      }

      if (isNuovo){
        retrieveAutoIncrementID();
      }

      ResParm rpSu = refreshBean();
      if (rpSu.getStatus() && useDescLangTables()) gestisciDescTxtLang();

      if (rpSu.getStatus()) {
        rp.setStatus(true);
        rp.setMsg(AbMessages.getMessage(getCurrentLocale(), "SAVE_OK"));
        handleDebug(rp.getMsg(), 5);
      } else {
        rp.setStatus(false);
        rp.setMsg(rpSu.getMsg());
        Log.addAggiornamentoRecordFallito(this, rpSu.getMsg());
      }
    }

    setDBState(1);

    return rp;
  }

  private void gestisciDescTxtLang() {
    DescTxtLang dtl = new DescTxtLang(getApFull());
    Vector<DescLangItem> v = getDescTxtLangValues();
    if (v == null) {
      return;
    }
    for (DescLangItem item : v) {
      dtl.findByPrimaryKey(getDescTxtLangKey(item.getCampo(), item.getLang()));
      dtl.setCampo(item.getCampo());
      dtl.setLang(item.getLang());
      dtl.setTabella(getTableBeanName());
      dtl.setIdTabella(getPkValue());
      if (item.getValue().isEmpty()) {
        dtl.delete();
        continue;
      }
      dtl.setDescrizione(item.getValue());
      dtl.setDescrizione254(item.getValue().length() > 254 ?
          item.getValue().substring(0, 254) : item.getValue());
      dtl.save();
    }
    setDescTxtLangValues(null);
  }

  private boolean haPermessiScrittura(){
    return checkProfile(getTableBeanName())>=3;
  }

  private ResParm errorePermessiScrittura(ResParm rp) {
    rp.setStatus(false);
    rp.setMsg(AbMessages.getMessage(getCurrentLocale(), "GRANT_NO_RW"));
    return rp;
  }

  private ResParm erroreSafeUpdate(int numUpd){
    ResParm rp=new ResParm();
    rp.setStatus(false);
    StringBuffer msg = new StringBuffer(AbMessages.getMessage(getCurrentLocale(), "SAVE_FAIL"));
    if (isSafeUpdateOn()) {
      msg.append(AbMessages.getMessage(getCurrentLocale(), "ALREADY_SAVED"));
      if (getLastUpdId_user() != 0) {
        refreshBean();
        msg.append(" " + getLastUpdUser().getCognomeNome());
      }
    }
    rp.setMsg(msg.toString());
    handleDebug(rp.getMsg(), 3);
    return rp;
  }

  private ResParm gestisciSQLException(SQLException e){
    ResParm rp=new ResParm();
    rp.setStatus(false);

    if (!DriversJdbc.SLQSTATE_INTEGRITY_CONSTRAINT_VIOLATION.equals(e.getSQLState()) && !DriversJdbc.SLQSTATE_SQLSERVER_LOCK_REQUEST_TIME_EXEDEED.equals(e.getSQLState())) {
      if (DriversJdbc.SLQSTATE_COMMUNICATION_ERROR.equals(e.getSQLState())) {
        rp.setMsg(AbMessages.getMessage(getCurrentLocale(), "COMMUNICATION_ERROR") + " " + e.getMessage());
        rp.setStatus(false);
      }
      if (!isOnLogDb()) {
        handleDebug(e, 0);
        rp.setMsg(AbMessages.getMessage(getCurrentLocale(), "ERROR") + " " + e.getMessage());
      } else {
        String msg = AbMessages.getMessage(getCurrentLocale(), "LOG_ERROR") +
            " db: " + getApFull().getDatabase() + "\n" + createDebugMessage(0, null, e, apFull);
        printDebug(Thread.currentThread().getStackTrace()[1].getLineNumber() + " " + msg);
        rp.setMsg(msg);
      }
    } else {
      rp.setMsg(AbMessages.getMessage(getCurrentLocale(), "DUPLICATE_KEY") + " " + e.getMessage());
    }
    return rp;
  }

  private ResParm gestisciEccezioneGenerica(Exception e){
    ResParm rp=new ResParm();
    rp.setStatus(false);
    if (!isOnLogDb()) {
      handleDebug(e, 0);
      rp.setMsg(AbMessages.getMessage(getCurrentLocale(), "ERROR") + " " + e.getMessage());
    } else {
      String msg = AbMessages.getMessage(getCurrentLocale(), "LOG_ERROR") +
          " db: " + getApFull().getDatabase() + "\n" + createDebugMessage(0, null, e, apFull);
      printDebug(Thread.currentThread().getStackTrace()[1].getLineNumber() + " " + msg);
      rp.setMsg(msg);
    }
    return rp;
  }

  private boolean isOnLogDb(){
    return getApFull().getDatabase().contains("_log");
  }

  private void logAggiornamento(ResParm rp, int dbState){
    if (isLogUserUpdates() && !getTableBeanName().startsWith("LOG")) {
      if (dbState == 0) {
        Log.addCreazioneRecord(this);
      } else {
        Log.addAggiornamentoRecord(this);
      }
    }
  }

  private final void initBean() {
    boolean debug = false;
    if (!isDatabaseBean()) {
      return;
    }

    setDescTxtLangValues(null);
    String tableName = getTableBeanName();
    printDebug(debug, "initBean tableName: " + tableName + " db: " + getApFull().getApCode());

    if (getApFull() == null) {
      return;
    }

    int dbType = getApFull().getAp().getDbType();


    if (dbType == 0 ||
        dbType == 11 ||
        dbType == 12
        ) {
      return;
    }

    getRegKey();  

    String catalog = getApFull().getCatalog();
    String apCode;

    apCode = getApFull().getAp().getApCode(this);

    // i metadati della tabella vengono costruiti una sola volta per codice applicazione
    // (not inside computeIfAbsent: building one table's metadata initialises other beans, ACCESS)
    if (!initTableDescriptorDb.containsKey(apCode)) {
      Hashtable<String, ColumnDescriptor> descriptor;
      try {
        printDebug(true, "initBean " + tableName + " inizializzo metadati tabella per db [" + catalog + "] su host [" + getApFull().getDatabase() + "]");
        descriptor = buildTableDescriptor(catalog, tableName, debug);
      } catch (Exception e) {
        handleDebug(e, 0);
        printDebug(true, "initBean ===> ERRORE!! catalog=" + catalog + " table=" + tableName +
            "                                                                                                                                                                                                                                                                                                                                                                                                                " + e.getMessage());
        descriptor = new Hashtable<>();
      }
      initTableDescriptorDb.putIfAbsent(apCode, descriptor);
    }
  }

	private Hashtable<String, ColumnDescriptor> buildTableDescriptor(String catalog, String tableName, boolean debug)
			throws SQLException, NoSuchMethodException {
		Hashtable<String, ColumnDescriptor> columnDescriptorHT = new Hashtable<>();
		Hashtable<String, Integer> columnDescCaseHT = new Hashtable<>();
		LinkedHashMap<String, ColumnDescriptor> primaryKeyDescriptorsHt = new LinkedHashMap<>();
		LinkedHashSet<String> pkColumns = new java.util.LinkedHashSet<>();
		Set<String> fkColumns = new HashSet<>();

		boolean l_safeUpdateOn= false;

		// ----------- ACCESS -------------------

		ResultSet rstColumns = null;
		Access access = null;

		if (tableName.equalsIgnoreCase("foto")) {
		}
		// La tabella access posso utilizzarla solo se non sono all'interno del
		// suo
		// init di inizializzazione!
		try {
			// For ACCESS and the LOG tables, access stays null, so safe update is off and no case,
			// encoding or compression is read. The comment above says ACCESS cannot be used inside
			// its own init.
			if (!tableName.equalsIgnoreCase("ACCESS")
					&& !tableName.equalsIgnoreCase("LOG")
					&& !tableName.equalsIgnoreCase("LOG_MAIL")
					&& !tableName.equalsIgnoreCase("LOG_MAIL_ATTACH")) {
				// ACCESS is queried only if the table exists in this catalog; otherwise access
				// stays null.
				rstColumns = getConn().getMetaData().getTables(catalog, null, "ACCESS", null);

				if (rstColumns.next()) {
					access = new Access(getApFull());
					access.findByPrimaryKey(tableName);
					l_safeUpdateOn= (access.getFlgSafeUpdate()==1L);
				}
				rstColumns.close();
			}
		} catch (Exception e) {
			handleDebug(e, 2);
			printDebug(true, "initBean ===> ERRORE!! catalog=" + catalog
					+ " table="
					+ tableName
					+ "                                                                                                                                                                                                                                                                                                                                                                                                                " + e.getMessage());
		}
		finally {
			if (rstColumns!=null) {try {rstColumns.close();} catch (Exception e) {handleDebug(e, 0);printDebug(true, "initBean ===> ERRORE!! catalog=" + catalog
								+ " table="
								+ tableName
								+ "                                                                                                                                                                                                                                                                                                                                                                                                                " + e.getMessage());}}
		}

		// apCode is the key shared by every static cache below; each build overwrites the entries
		// for that key.
		String apCode= getApFull().getAp().getApCode(this);
		initTableSafeUpdate.put(apCode, l_safeUpdateOn);

		// Runs before any metadata is read, so the lastUpdTmst, lastUpdId_user, createTmst and
		// encodedFields columns it may add already show up in the column and primary key lists
		// below.
		ensureStandardColumns(catalog, tableName, debug);

		printDebug(debug,"buildTableDescriptor "+tableName+" foreignKey");
		fkColumns= this.loadForeignKeys(catalog, tableName, debug);

		printDebug(debug,"buildTableDescriptor "+tableName+" primaryKey");
		pkColumns = this.loadPrimaryKeys(catalog, tableName, debug);

		printDebug(debug,"buildTableDescriptor "+tableName+" column descriptors");
		this.loadColumnDescriptors(catalog, tableName, pkColumns, fkColumns, access, debug, columnDescriptorHT, primaryKeyDescriptorsHt, columnDescCaseHT);

		initTableDescriptorDbPk.put(apCode,primaryKeyDescriptorsHt);

		printDebug(debug,"buildTableDescriptor "+tableName+" buildSqlStatements");
		// ----------- Creo le stringhe di SQL per INSERT, UPDATE, DELETE,
		// DELETE logica e SELECT
		this.buildSqlStatements(tableName, primaryKeyDescriptorsHt.keySet(), columnDescriptorHT, l_safeUpdateOn, apCode);

		return columnDescriptorHT;

	}

	private void loadColumnDescriptors(String catalog, String tableName, LinkedHashSet<String> pkColumns,
			Set<String> fkColumns, Access access, boolean debug, Map<String, ColumnDescriptor> columnDescriptorHT,
			LinkedHashMap<String, ColumnDescriptor> primaryKeyDescriptorsHt, Map<String, Integer> columnDescCaseHT)
			throws SQLException, NoSuchMethodException {
		Connection conn = getConn();
		ResultSet rstColumns = null;
		try {
			rstColumns = conn.getMetaData().getColumns(catalog, null,
					tableName, null);
			// No rows for the name as given; retry with the lowercased name for catalogs that
			// store names in lower case.
			if (!rstColumns.isBeforeFirst()) {
				rstColumns.close();
				rstColumns = conn.getMetaData().getColumns(catalog, null,
						tableName.toLowerCase(), null);
			}

			while (rstColumns.next()) {
				short dataType = rstColumns.getShort("DATA_TYPE"); //$NON-NLS-1$
				String columnName = rstColumns.getString("COLUMN_NAME"); //$NON-NLS-1$
				int columnSize = rstColumns.getInt("COLUMN_SIZE"); //$NON-NLS-1$
				String realColumnName = getRealColumnName(this.getClass(),
						columnName);

				int col_case = 0;
				boolean isTextCompressed = false;
				EncodedField encodedField = new EncodedField();

				// Case, encoding and compression apply only to character columns, only when an
				// ACCESS row was loaded, and never for DESC_TXT_LANG.
				if ((access != null) && !tableName.toUpperCase().equals("DESC_TXT_LANG")
						&& ((dataType == Types.VARCHAR)
						|| (dataType == Types.CHAR)
						|| (dataType == Types.LONGNVARCHAR)
						|| (dataType == Types.LONGVARCHAR)
						|| (dataType == Types.NCHAR)
						|| (dataType == Types.NVARCHAR))
				) {
					col_case = access
							.getTableColumnStringValueCase(realColumnName);
					encodedField = access
							.getTableColumnEncodedField(realColumnName);
					isTextCompressed = access
							.isTableColumnStringCompressed(realColumnName);
				}
				// Columns with no matching bean property get no descriptor. Only lastUpdTmst is
				// skipped without a warning.
				if (realColumnName != null) {
					// Ho trovato la proprieta'. Creo il ColumnDescriptor
					boolean isPk = pkColumns.contains(columnName);
					boolean isFk = fkColumns.contains(columnName);
					Field declaredField = getDeclaredField(realColumnName);
					// Compression is never applied to primary key or foreign key columns.
					boolean z=(!isPk && !isFk) && isTextCompressed;
					ColumnDescriptor cd = new ColumnDescriptor(realColumnName,
							dataType, columnSize, isPk, declaredField, col_case, encodedField, z);
					if (isPk) {
						/********************************************
						 * COLONNE PRIMARY KEY di TIPO INTEGER * CON UNA SOLA PK e inizia per id_ * DICO CHE
						 * LA COLONNA E' AUTO-INCREMENT  ********************************************/
						if ((dataType == Types.INTEGER) && pkColumns.size() == 1 && realColumnName.startsWith("id_")) {
							cd.setAutoIncrement(true);
						}
						if (isFk) {
							cd.setFk(true);
							if ((dataType == Types.INTEGER) || (dataType == Types.SMALLINT)) {
								cd.setFkNum(true);
							}
						}

						// Getter e setter
						setGetterSetter(cd, realColumnName, dataType);

						// Put method/field in the columnDescriptor HT.
						primaryKeyDescriptorsHt.put(columnName, cd);
					} else {
						// E' una colonna normale. Faccio l'introspection per
						// trovare i miei getter setter
						if (isFk) {
							cd.setFk(true);
							if ((dataType == Types.INTEGER) || (dataType == Types.SMALLINT)) {
								cd.setFkNum(true);
							}
						}
						// Getter e setter
						setGetterSetter(cd, realColumnName, dataType);
					}
					// Regardless of whether it is a primary key, I add the
					// descriptor anyway to the hashtable
					columnDescriptorHT.put(columnName, cd);
					columnDescCaseHT.put(columnName, col_case);
				} else if (!columnName.equals("lastUpdTmst")){
					handleDebug("WARNING!!! NO PROPERTY FOUND FOR COLUMN " + columnName);
				}
			} // while
		} catch (Exception e) {
			handleDebug(e, 0);
			printDebug(true, "initBean ===> ERRORE!! catalog=" + catalog
					+ " table=" + tableName + "                                                                                                                                                                                                                                                                                                                                                                                                                "
					+ e.getMessage());
		} finally {
			try {
				if (rstColumns != null) {
					rstColumns.close();
				}
			} catch (Exception ex) {
				handleDebug(ex, 0);
			}
		}

	}

	private void setGetterSetter(ColumnDescriptor cd, String realColumnName, short dataType) throws NoSuchMethodException {
		// BIT columns use an isX getter, all other types getX; a missing getter throws
		// NoSuchMethodException.
		if (dataType == Types.BIT) {
			cd.setGetMethod(this
					.getClass()
					.getMethod("is" + capitalize(realColumnName),
							(Class[]) null)); //$NON-NLS-1$
		} else {
			cd.setGetMethod(this
					.getClass()
					.getMethod("get" + capitalize(realColumnName),
							(Class[]) null)); //$NON-NLS-1$
		}

		// Per i dbType 13 e 14 il setter di una colonna TIMESTAMP puo' accettare Timestamp, Date o Time
		if (dataType == Types.TIMESTAMP && (getApFull().getAp().getDbType() == DriversJdbc.MS_SQL_SERVER_2000 || (getApFull().getAp().getDbType() == DriversJdbc.MS_SQL_SERVER_2005_2008))) {
			Method mth = null;
			try {mth = this.getClass().getMethod("set" + capitalize(realColumnName), this.getClassParamByDataType((short) Types.TIMESTAMP));} catch (Exception ignored) {}

			if (mth == null) {
				try {
					mth = this.getClass().getMethod("set" + capitalize(realColumnName), this.getClassParamByDataType((short) Types.DATE));
					cd.setDataType((short) Types.DATE);
				} catch (Exception ignored) {}
			}

			if (mth == null) {
				try {
					mth = this.getClass().getMethod("set" + capitalize(realColumnName), this.getClassParamByDataType((short) Types.TIME));
					cd.setDataType((short) Types.TIME);
				} catch (Exception ignored) {}
			}

			cd.setSetMethod(mth);
		} else {
			cd.setSetMethod(this.getClass().getMethod("set" + capitalize(realColumnName), this.getClassParamByDataType(dataType)));
		}
	}

	// ***********
	// Uppercase first letter
	// ***********
	private String capitalize(String name) {
		// "id_cliente" becomes "Id_cliente". An empty name throws StringIndexOutOfBoundsException.
		return name.substring(0, 1).toUpperCase()
				+ name.substring(1);
	}

	/**
	 * Example: table cliente with key id_cliente (auto-increment) and descrizione gives UPDATE
	 * cliente SET descrizione=? WHERE id_cliente=?, and find-all gives SELECT * FROM cliente ORDER
	 * BY descrizione.
	 */
	private void buildSqlStatements(String tableName, Set<String> pkColumns, Map<String, ColumnDescriptor> columnDescriptorHT,
			boolean safeUpdate, String apCode) {
		// ----------- Creo le stringhe di SQL per INSERT, UPDATE, DELETE,
		// DELETE logica e SELECT

		StringBuilder sqlInsert = new StringBuilder();
		StringBuilder sqlInsertValue = new StringBuilder();
		StringBuilder sqlUpdate = new StringBuilder();
		StringBuilder whereCondition = new StringBuilder();
		String orderBy = ""; //$NON-NLS-1$
		String whereFindAll = ""; //$NON-NLS-1$

		try {
			for (String pk: pkColumns)
			{
				// With no primary key descriptors this stays empty, so the UPDATE, DELETE and
				// find-by-PK strings carry no condition.
				if (whereCondition.length() == 0) {
					whereCondition.append(" WHERE ").append(pk) //$NON-NLS-1$
							.append("=?"); //$NON-NLS-1$
				} else {
					whereCondition.append(" AND ").append(pk) //$NON-NLS-1$
							.append("=?"); //$NON-NLS-1$
				}
			}

			// columnDescriptorHT is a Hashtable, so the INSERT column list and the UPDATE SET list
			// follow its iteration order, not the table's column order. Parameters must be bound
			// in that same order.
			for (ColumnDescriptor cd: columnDescriptorHT.values()) {
				String columnName = cd.getColumnName();

				// --- INSERT ---
				// la colonna auto-increment non va inserita per i dbType 4, 13 e 14
				if (!cd.isAutoIncrement()
						|| ((getApFull().getAp().getDbType() != DriversJdbc.POSTGRES)
								&& (getApFull().getAp().getDbType() != DriversJdbc.MS_SQL_SERVER_2000) &&
						getApFull().getAp().getDbType() != DriversJdbc.MS_SQL_SERVER_2005_2008))
				{

					if (sqlInsert.length() == 0) {
						sqlInsert.append("INSERT INTO ").append(tableName) //$NON-NLS-1$
								.append(" (").append(columnName); //$NON-NLS-1$
						sqlInsertValue.append(") VALUES(?"); //$NON-NLS-1$
					} else {
						sqlInsert.append(", ").append(columnName); //$NON-NLS-1$
						sqlInsertValue.append(",?"); //$NON-NLS-1$
					}
				}

				// --- UPDATE ---
				if (!cd.isAutoIncrement()) {
					if (sqlUpdate.length() == 0) {
						sqlUpdate.append("UPDATE ").append(tableName) //$NON-NLS-1$
								.append(" SET ").append(columnName).append("=?");
					} else {
						sqlUpdate.append(", ").append(columnName).append("=?"); //$NON-NLS-1$
					}
				}

				// - Order by -
				if (orderBy.isEmpty()) {
					if (columnName.equals("descrizione") || columnName.equals("description") || columnName.equals("nominativo") || columnName.equals("cognome")) {
						orderBy = " ORDER BY " + columnName;
					}
				}
				// - where FindAll -
				if (whereFindAll.isEmpty()) {
					// With a dataFineVld column, find-all returns only rows not logically deleted
					// (dataFineVld null).
					if (columnName.equals("dataFineVld")) {
						whereFindAll = " WHERE dataFineVld is null ";
					}
				}

			}
			sqlInsertValue.append(")"); //$NON-NLS-1$
			sqlInsert.append(sqlInsertValue);
			sqlUpdate.append(whereCondition);

			String sqlFindAll = "SELECT * FROM " + tableName + whereFindAll + orderBy;
			String sqlFindByPk = "SELECT * FROM " + tableName + whereCondition;
			String sqlDelete = "DELETE FROM " + tableName + whereCondition;
			String sqlLogicDelete = "UPDATE " + tableName + " SET dataFineVld=?" + whereCondition;

			// Optimistic check: the lastUpdTmst placeholder comes after all primary key
			// placeholders, so it is bound last. In the logical delete the order is dataFineVld,
			// then the keys, then lastUpdTmst, and the stored lastUpdTmst is reset to null.
			if (safeUpdate) {
				sqlUpdate.append(" and lastUpdTmst=?");
				sqlDelete+= " and lastUpdTmst=?";
				sqlLogicDelete = "UPDATE " + tableName + " SET dataFineVld=?, lastUpdTmst=null " + whereCondition + " and lastUpdTmst=?";
			}

			initSqlStringDbInsert.put(apCode, sqlInsert.toString());
			initSqlStringDbUpdate.put(apCode, sqlUpdate.toString());
			initSqlStringDbFindAll.put(apCode, sqlFindAll);
			initSqlStringDbFindPk.put(apCode, sqlFindByPk);
			initSqlStringDbDelete.put(apCode, sqlDelete);
			initSqlStringDbLogicDelete.put(apCode, sqlLogicDelete);

			handleDebug("\n------------- INIT SQL STRINGS for " + tableName + " -------------\n" + //
					"Insert: " + sqlInsert + "\n" + //
					"Update: " + sqlUpdate + "\n" + //
					"Delete: " + sqlDelete + "\n" + //
					"Logic Delete: " + sqlLogicDelete+ "\n" + //
					"Find All: " + sqlFindAll+ "\n" + //
					"Find by PK: " + sqlFindByPk + "\n"
					, 5);

		} catch (Exception e) {
			handleDebug(e, 0);
			printDebug(true, "initBean ===> ERRORE!! table=" + tableName + "                                                                                                                                                                                                                                                                                                                                                                                                                " + e.getMessage());
		}

	}

	/**
	 * Looks up only the exact table name, with no lowercase retry. On error it returns whatever
	 * keys were read so far.
	 */
	private LinkedHashSet<String> loadPrimaryKeys(String catalog, String tableName, boolean debug) throws SQLException {
		LinkedHashSet<String> pkColumns = new LinkedHashSet<>();
		ResultSet rstPk = null;

		try {
			rstPk = getConn().getMetaData().getPrimaryKeys(catalog, null, tableName);
			while (rstPk.next()) {
				String columnName = rstPk.getString("COLUMN_NAME"); //$NON-NLS-1$
				pkColumns.add(columnName);
				printDebug(debug,"initBean "+tableName+" primaryKey : " + columnName);
			}
			if (pkColumns.isEmpty()) {
				handleDebug("WARNING!!!! Table "+ tableName + " without a primary key.");
			}
		} catch (Exception e) {
			handleDebug(e, 0);
			printDebug(true, "initBean ===> ERRORE!! catalog=" + catalog + " table=" + tableName + "                                                                                                                                                                                                                                                                                                                                                                                                                " + e.getMessage());
		}
		finally {
			if (rstPk!=null) {try {rstPk.close();} catch (Exception e) {handleDebug(e, 0);}}
		}
		return pkColumns;

	}

	private void ensureStandardColumns(String catalog, String tableName, boolean debug) throws SQLException {
		int dbType = getApFull().getAp().getDbType();

		// dbType 3, 5 and 17 use the MySQL-style DDL, 13 and 14 the SQL Server path. Other types
		// get no schema changes.
		if (dbType == DriversJdbc.MYSQL_CONNECTORJ || dbType == DriversJdbc.MARIA_DB || dbType == DriversJdbc.MYSQL8_CONNECTORJ) {
			this.ensureMySqlColumns(catalog, tableName, debug);
		} else if (dbType == DriversJdbc.MS_SQL_SERVER_2000 || dbType == DriversJdbc.MS_SQL_SERVER_2005_2008) {
			this.ensureSqlServerColumns(catalog, tableName, debug);
		}
	}

	private void ensureMySqlColumns(String catalog, String tableName, boolean debug) throws SQLException {
		Connection conn = getConn();
		PreparedStatement ps = null;
		ResultSet rstColumns = null;

		try {
			printDebug(debug,"initBean "+tableName+" lastUpdTmst ");
			rstColumns = conn.getMetaData().getColumns(catalog, null, tableName, "lastUpdTmst");

			if (rstColumns.next()) {
				rstColumns.close();
			} else {
				rstColumns.close();
				// ON UPDATE CURRENT_TIMESTAMP makes the database refresh lastUpdTmst on every
				// update, which is the value the safe-update conditions compare against. Existing
				// rows are then stamped with now(); if that fails, it is only logged.
				ps = conn.prepareStatement ("ALTER TABLE "+tableName+" ADD COLUMN lastUpdTmst TIMESTAMP DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP " );
				ps.execute();
				ps.close();
				ps= null;

				ps = conn.prepareStatement ("UPDATE "+tableName+" SET lastUpdTmst=now()" );
				try { ps.execute(); } catch (Exception e) { handleDebug(e, 2); printDebug(true, "initBean ===> ERRORE!! catalog=" + catalog + " table=" + tableName + "                                                                                                                                                                                                                                                                                                                                                                                                                " + e.getMessage());}
				ps.close();
				ps= null;
			}

			rstColumns = null;
			printDebug(debug,"initBean "+tableName+" lastUpdId_user ");
			rstColumns = conn.getMetaData().getColumns(catalog, null, tableName,"lastUpdId_user");

			if (rstColumns.next()) {
				rstColumns.close();
			} else {
				rstColumns.close();
				ps = conn.prepareStatement ("ALTER TABLE "+tableName+" ADD COLUMN lastUpdId_user INTEGER" );
				ps.execute();
				ps.close();
				ps= null;
			}

			rstColumns = null;
			printDebug(debug,"initBean "+tableName+" createTmst ");
			rstColumns = conn.getMetaData().getColumns(catalog, null, tableName, "createTmst"); //$NON-NLS-1$

			if (rstColumns.next()) {
				rstColumns.close();
			} else {
				rstColumns.close();
				// Zero timestamps are repaired only in the run that adds createTmst, so this
				// backfill happens once per table.
				ps= conn.prepareStatement( "UPDATE "+tableName+" SET lastUpdTmst=now() where lastUpdTmst=0 "); //$NON-NLS-1$ //$NON-NLS-2$
				ps.execute();
				ps.close();
				ps= null;
				ps= conn.prepareStatement( "ALTER TABLE "+tableName+" ADD COLUMN createTmst DATETIME"); //$NON-NLS-1$ //$NON-NLS-2$
				ps.execute();
				ps.close();
				ps= null;
			}

			rstColumns = null;
			printDebug(debug,"initBean "+tableName+" encodedFields ");
			rstColumns = conn.getMetaData().getColumns(catalog, null, tableName, "encodedFields");

			if (rstColumns.next()) {
				rstColumns.close();
			} else {
				rstColumns.close();
				ps = conn.prepareStatement("ALTER TABLE " + tableName + " ADD COLUMN encodedFields varchar(1000)");
				ps.execute();
				ps.close();
				ps = null;
			}

			rstColumns = null;
			printDebug(debug,"initBean "+tableName+" idx_safeupdate ");
			// The index is named idx_safeupdate_<lowercase table> and covers (id_<table>,
			// lastUpdTmst), the shape of a safe-update WHERE clause. It is created only when both
			// columns exist and no index with that name, compared without case, is found.
			String idColumnName = "id_" + tableName.toLowerCase();
			boolean idExists = false;
			rstColumns = conn.getMetaData().getColumns(catalog, null, tableName, idColumnName);
			idExists = rstColumns.next();
			rstColumns.close();

			rstColumns = null;
			boolean lastUpdExists = false;
			rstColumns = conn.getMetaData().getColumns(catalog, null, tableName, "lastUpdTmst");
			lastUpdExists = rstColumns.next();
			rstColumns.close();
			rstColumns = null;

			if (idExists && lastUpdExists) {
				ResultSet rstIndex = conn.getMetaData().getIndexInfo(catalog, null, tableName, false, false);
				boolean found = false;
				while (rstIndex.next()) {
					String indexName = rstIndex.getString("INDEX_NAME");
					if (("idx_safeupdate_" + tableName.toLowerCase()).equalsIgnoreCase(indexName)) {
						found = true;
						break;
					}
				}
				rstIndex.close();
				if (!found) {
					String createIndex = "CREATE INDEX idx_safeupdate_" + tableName.toLowerCase() + " ON " + tableName + " (" + idColumnName + ", lastUpdTmst)";
					ps = conn.prepareStatement(createIndex);
					ps.execute();
					ps.close();
					ps = null;
				}
			}
		} catch (Exception e) {
			handleDebug(e, 2);
			printDebug(true, "initBean ===> ERRORE!! catalog=" + catalog + " table=" + tableName + "                                                                                                                                                                                                                                                                                                                                                                                                                " + e.getMessage());
		} finally {
			try {if (rstColumns!=null) rstColumns.close();} catch (Exception e) {handleDebug(e, 0);printDebug(true, "ERRORE!! catalog="+catalog+" table="+tableName+"                                                                                                                                                                                                                                                                                                                                                                                                                "+e.getMessage());}
			try {if (ps!=null) ps.close();} catch (Exception e) {handleDebug(e, 0);printDebug(true, "ERRORE!! catalog="+catalog+" table="+tableName+"                                                                                                                                                                                                                                                                                                                                                                                                                "+e.getMessage());}
		}

	}
		   
    /**
     * search is a regular expression, not literal text, and matches do not overlap. For example,
     * "aa" in "aaaa" counts 2, and "." counts every character.
     */
    public static final int countStringInString(String search, String text) {
	    Pattern pattern = 
	    		Pattern.compile(search);
		Matcher matcher = pattern.matcher(text);
	    
	    int stringOccurrence = 0;
	    while (matcher.find()) {
	    	stringOccurrence++;
	        // just find, do nothing
	    }
	    return stringOccurrence;
	}	
    
 

	/**
	 * Any failure is reported through the returned ResParm with status false, never thrown.
	 */
	public static final ResParm getFileFromUrl(String urlSrc, String dest)
	{
 
		ResParm rp = new ResParm(true);
		try
		{
			if(urlSrc.startsWith("https:")){
				URL url = new URL(urlSrc);
				URLConnection connection = url.openConnection();
				FileUtils.copyURLToFile(connection.getURL(), new File(dest));
				
			}else{			
				FileUtils.copyURLToFile(new URL(urlSrc), new File(dest));
			}
		}
		catch (Exception e)
		{
			rp.setStatus(false);
			rp.setException(e);
		}

		return rp;
	}
	private void writeObject(java.io.ObjectOutputStream aOutputStream)
			throws java.io.IOException {
		aOutputStream.defaultWriteObject();
	}	
	/**
	 * Always uses port 21. A refused connection or login returns status false with a message
	 * instead of throwing.
	 */
	public static final ResParm getFileViaFtp(String server, String user, String pass, String fileDaPrendere, String fileLocale) {
		
        boolean debug = false;
		int port = 21;
		ResParm rp = new ResParm(false);
        FTPClient ftp;
       
		ftp = new FTPClient();
		System.out.println("getFileViaFtp: " + server + " " + port + " " + user + " " + fileDaPrendere + " " + fileLocale);
		try {
				ftp.connect(server, port);
				int reply = ftp.getReplyCode();
			   if (!FTPReply.isPositiveCompletion(reply)) {
				   ftp.disconnect();
				   rp.setMsg("FTP server refused connection.");;
				   return rp;	
			   }
			   if (!ftp.login(user, pass)) {
					ftp.logout();
				   rp.setMsg("FTP server refused connection.");
				   return rp;	
			   }
			   // In local passive mode the client opens the data connection. Binary type keeps the
			   // file bytes unchanged.
			   ftp.enterRemotePassiveMode();
			   ftp.enterLocalPassiveMode();
			   ftp.setFileType(FTP.BINARY_FILE_TYPE);
 
			    File downloadFile = new File(fileLocale);
			    OutputStream os = new BufferedOutputStream(new FileOutputStream(downloadFile));
			    boolean success = ftp.retrieveFile(fileDaPrendere, os);
		 	    os.close();

			    if (success) {
			    	rp.setStatus(true);
			    	rp.setMsg("File " + fileDaPrendere + " salvato in " + fileLocale);
			    } else {
			    	rp.setMsg("Errore! Impossibile salvare File " + fileDaPrendere + " in " + fileLocale);
			    }
    	}
	    catch (IOException ex) 
        {
    		System.out.println("getFileViaFtp: " + ex.getMessage());
    		rp.setException(ex);
    		rp.setMsg(ex.getMessage());
    		rp.setStatus(false);
       }
       finally 
       {
	        // A failure while logging out or disconnecting sets status false, even after a
	        // successful transfer.
	        try 
            {
    		  if (ftp.isConnected()) {
    			    ftp.logout();
    	            ftp.disconnect();
    		  }
	       }
	       catch (IOException ex) 
           {
	    		System.out.println("getFileViaFtp: " + ex.getMessage());
	    		rp.setException(ex);
	    		rp.setMsg(ex.getMessage());
	    		rp.setStatus(false);
	       }
       }

		return rp;
	}
	 
	/**
	 * The Basic credentials are user:password in Base64. For example, user u with password p gives
	 * "Basic dTpw".
	 */
	public static final ResParm getFileFromUrl(String urlSrc, String dest, String l_user, String l_pwd ) {
		ResParm rp = new ResParm();
	      try {
	         URL url = new URL(urlSrc); 
	         URLConnection con = url.openConnection();  
	 		  String userPassword = l_user + ":" + l_pwd;
			  String basicAuth = new String(Base64.encodeBase64(userPassword.getBytes()));
			  con.setRequestProperty("Authorization", "Basic " + basicAuth);
			  

			  con.setRequestProperty("REQUEST_METHOD", "POST");
			  con.setDoInput(true);
			  con.setDoOutput(true);
			  con.setUseCaches(true);
			  con.setRequestProperty("Content-Type", "multipart-formdata");

	         DataInputStream dataIn = new DataInputStream(con.getInputStream());
	         BufferedOutputStream buffOut = new BufferedOutputStream(new FileOutputStream(dest));
	         int c = 1024;
			 byte b[] = new byte[c];
	         int cnt = 0;
	         // Copies in 1024-byte chunks until read returns -1 at end of stream.
	         while ((cnt = dataIn.read(b)) > -1)
	         {
	               buffOut.write(b, 0, cnt);
	         }
	         buffOut.flush();
	         buffOut.close();
	         rp.setStatus(true);
	         rp.setMsg("getFileFromUrl: file " + dest + " ready.");
	         
	         
	      } catch (Exception e) {
	    	  rp.setStatus(false);
	    	  rp.setException(e);
	      }
	      return rp;
	}
	
	
	/**
	 * Writes the object to file.ser in the working directory, then deletes it. Any IOException,
	 * including a non-serializable member, gives false. Unchecked exceptions propagate to the
	 * caller.
	 */
	public static boolean isSerializable(final Object object)
	{
	    //create tmp file
		String filename="file.ser";
	    try
	    {
	        final FileOutputStream file = new FileOutputStream(filename);
	        final ObjectOutputStream out = new ObjectOutputStream(file);
	        out.writeObject(object);
	        out.close();
	        file.close();
	        new File(filename).delete();
	        return true;
	    }
	    catch (final IOException ex)
	    {
	    	System.out.println("IOException is caught: ");
	    	ex.printStackTrace();
	    	ex.getMessage();
	        return false;
	    }
		
	}
	public String getWwwAddressParm() {
		// Returns the text of the P_WWW_ADDRESS parameter.
		return this.getParm("P_WWW_ADDRESS").getTesto();
	}
	
	
	public static final ResParm getFileViaSFtp(String server, int port, String user, String pass, String fileDaPrendere, String fileLocale) {
		
        boolean debug = false;
        // A port of zero or less means 22.
        if (port <= 0)
        	port = 22;
		ResParm rp = new ResParm(false);
		System.out.println("getFileViaSFtp: " + server + " " + port + " " + user + " " + fileDaPrendere + " " + fileLocale);
		  JSch jsch = new JSch();
      	Session session = null;
      	ChannelSftp sftpChannel = null;
	  
		try {
				// The server's host key must already be in the user's known_hosts. With strict
				// checking set to yes, unknown or changed keys make connect fail.
				jsch.setKnownHosts(System.getProperty("user.home") + File.separator + ".ssh" + File.separator + "known_hosts");
				session = jsch.getSession(user, server, port);
				session.setConfig("StrictHostKeyChecking", "yes");
				session.setPassword(pass);
				session.connect();
        		Channel channel = session.openChannel("sftp");
        		channel.connect();

        		sftpChannel = (ChannelSftp) channel;

        		sftpChannel.get(fileDaPrendere, fileLocale);
        		
         	
        		sftpChannel.exit();
    
        		rp.setStatus(true);
    	}
	    catch (Exception ex) 
        {
    		System.out.println("getFileViaSFtp: " + ex.getMessage());
    		rp.setException(ex);
    		rp.setMsg(ex.getMessage());
    		rp.setStatus(false);
       }
       finally 
       {
	        try 
            {
    		  if (session.isConnected()) {
					sftpChannel.exit();
					session.disconnect();
    		  }
	       }
	       catch (Exception ex) 
           {
	    		System.out.println("getFileViaSFtp: " + ex.getMessage());
	    		rp.setException(ex);
	    		rp.setMsg(ex.getMessage());
	    		rp.setStatus(false);
	       }
       }

		return rp;
	}	

	public static final ResParm sendFileViaFtp(String server,  String user, String pass, String fileDainviare, String fileRemoto)
	{
		return  sendFileViaFtp(server, user, pass, true, true, 10000, 20000, fileDainviare, fileRemoto);
	}
	private Set<String> loadForeignKeys(String catalog, String tableName, boolean debug) throws SQLException {
	    Set<String> fkColumns = new HashSet<>();
	    ResultSet rstFk = null;
	    try {
	        rstFk = getConn().getMetaData().getImportedKeys(catalog, null, tableName);

	        // An empty result retries with the lower-case table name, because metadata lookups can
	        // be case-sensitive.
	        if (!rstFk.isBeforeFirst()) {
	            rstFk.close();
	            rstFk = getConn().getMetaData().getImportedKeys(catalog, null, tableName.toLowerCase());
	        }

	        while (rstFk.next()) {
	            String columnName = rstFk.getString("FKCOLUMN_NAME");
	            fkColumns.add(columnName);
	            DBAdapter.printDebug(debug, "initBean " + tableName + " foreignKey : " + columnName);
	        }

	    } catch (Exception e) {
	        handleDebug(e, 2);
	        DBAdapter.printDebug(true, "initBean ===> ERRORE!! catalog=" + catalog + " table=" + tableName + "                                                                                                                                                                                                                                                                                                                                                                                                                " + e.getMessage());
	    } finally {
	        if (rstFk != null) {
	            try {
	                rstFk.close();
	            } catch (Exception e) {
	                handleDebug(e, 0);
	            }
	        }
	    }
	    // Errors are logged, not thrown, so the caller gets whatever columns were read before the
	    // failure, possibly none.
	    return fkColumns;
	}
	/**
	 * Adds the lastUpdTmst, lastUpdId_user, createTmst and encodedFields columns and the
	 * idx_safeupdate index when they are absent. Each step checks metadata first, so repeated
	 * calls change nothing.
	 */
	private void ensureSqlServerColumns(String catalog, String tableName, boolean debug) throws SQLException {
	    Connection conn = getConn();
	    PreparedStatement ps = null;
	    ResultSet rstColumns = null;

	    try {
	        // lastUpdTmst
	        DBAdapter.printDebug(debug, "initBean " + tableName + " lastUpdTmst ");
	        rstColumns = conn.getMetaData().getColumns(catalog, null, tableName, "lastUpdTmst");
	        if (!rstColumns.next()) {
	            rstColumns.close();
	            ps = conn.prepareStatement("ALTER TABLE " + tableName + " ADD lastUpdTmst datetime");
	            ps.execute();
	            ps.close();
	            ps = null;
	            // Runs only right after the column is added, giving existing rows the current time
	            // instead of null.
	            ps = conn.prepareStatement("UPDATE " + tableName + " SET lastUpdTmst=GETDATE()");
	            ps.execute();
	            ps.close();
	            ps = null;
	        } else {
	            rstColumns.close();
	        }
	        rstColumns = null;

	        // lastUpdId_user
	        DBAdapter.printDebug(debug, "initBean " + tableName + " colLastUpdIdUser ");
	        rstColumns = conn.getMetaData().getColumns(catalog, null, tableName, "lastUpdId_user");
	        if (!rstColumns.next()) {
	            rstColumns.close();
	            ps = conn.prepareStatement("ALTER TABLE " + tableName + " ADD lastUpdId_user INTEGER");
	            ps.execute();
	            ps.close();
	            ps = null;
	        } else {
	            rstColumns.close();
	        }
	        rstColumns = null;

	        // createTmst
	        DBAdapter.printDebug(debug, "initBean " + tableName + " createtmst ");
	        rstColumns = conn.getMetaData().getColumns(catalog, null, tableName, "createTmst");
	        if (!rstColumns.next()) {
	            rstColumns.close();
	            ps = conn.prepareStatement("ALTER TABLE " + tableName + " ADD createTmst datetime");
	            ps.execute();
	            ps.close();
	            ps = null;
	        } else {
	            rstColumns.close();
	        }
	        rstColumns = null;

	        // encodedFields
	        DBAdapter.printDebug(debug, "initBean " + tableName + " encodedfields ");
	        rstColumns = conn.getMetaData().getColumns(catalog, null, tableName, "encodedFields");
	        if (!rstColumns.next()) {
	            rstColumns.close();
	            ps = conn.prepareStatement("ALTER TABLE " + tableName + " ADD encodedFields varchar(1000)");
	            ps.execute();
	            ps.close();
	            ps = null;
	        } else {
	            rstColumns.close();
	        }
	        rstColumns = null;

	        // index idx_safeupdate
	        DBAdapter.printDebug(debug, "initBean " + tableName + " idx_safeupdate ");
	        // The key column is derived from the table name. For table Cliente it is id_cliente,
	        // and the index is idx_safeupdate_cliente.
	        String idColumnName = "id_" + tableName.toLowerCase();

	        rstColumns = conn.getMetaData().getColumns(catalog, null, tableName, idColumnName);
	        boolean idExists = rstColumns.next();
	        rstColumns.close();
	        rstColumns = null;

	        // Checked again because lastUpdTmst may have been added a few steps earlier.
	        rstColumns = conn.getMetaData().getColumns(catalog, null, tableName, "lastUpdTmst");
	        boolean lastUpdExists = rstColumns.next();
	        rstColumns.close();
	        rstColumns = null;

	        if (idExists && lastUpdExists) {
	            ResultSet rstIndex = conn.getMetaData().getIndexInfo(catalog, null, tableName, false, false);
	            boolean found = false;
	            while (rstIndex.next()) {
	                String indexName = rstIndex.getString("INDEX_NAME");
	                // Index names are compared ignoring case, since the database may report them
	                // in a different case.
	                if (("idx_safeupdate_" + tableName.toLowerCase()).equalsIgnoreCase(indexName)) {
	                    found = true;
	                    break;
	                }
	            }
	            rstIndex.close();

	            if (!found) {
	                String createIndex = "CREATE INDEX idx_safeupdate_" + tableName.toLowerCase()
	                        + " ON " + tableName + " (" + idColumnName + ", lastUpdTmst)";
	                ps = conn.prepareStatement(createIndex);
	                ps.execute();
	                ps.close();
	                ps = null;
	            }
	        }

	    } catch (Exception e) {
	        handleDebug(e, 2);
	        DBAdapter.printDebug(true, "initBean ===> ERRORE!! catalog=" + catalog + " table=" + tableName + "                                                                                                                                                                                                                                                                                                                                                                                                                " + e.getMessage());
	    } finally {
	        if (rstColumns != null) {
	            try { rstColumns.close(); } catch (Exception e) { handleDebug(e, 0); }
	        }
	        if (ps != null) {
	            try { ps.close(); } catch (Exception e) { handleDebug(e, 0); }
	        }
	    }
	}
	public static final void printDebugQuery(ApplParmFull apFull, Timer timer, DBAdapter bean) {
	    // If any frame's class name contains db.ApplParm, nothing is printed, so queries run while
	    // parameters are being read are never logged.
	    boolean calledFromApplParm = Arrays.stream(Thread.currentThread().getStackTrace())
	            .anyMatch(e -> e.getClassName().contains("db.ApplParm"));

	    if (!calledFromApplParm) {
	        long debugQuery = apFull.getParm("DEBUG_QUERY_ENABLE").getNumeroLong();
	        long slowQueryMs = apFull.getParm("DEBUG_QUERY_SLOW_MILLISEC").getNumeroLong();
	        System.out.println("###### durata query:" + timer.getDurataMilliSec());
	        // Mode 2 logs every query. Mode 1 logs only when a positive threshold is set and
	        // exceeded; for example, with a 500 ms threshold, a 650 ms query is logged and a 300
	        // ms one is not. Zero or any other value logs nothing.
	        if (debugQuery > 0 && (debugQuery == 2 || (debugQuery == 1 && slowQueryMs > 0 && timer.getDurataMilliSec() > slowQueryMs))) {
	            StringBuilder sb = new StringBuilder();
	            // Frame 0 is getStackTrace and frame 1 is this method, so frame 2 is the caller.
	            // When the caller is a findRows method, the next frame up names the method that
	            // asked for the rows.
	            String methodName = Thread.currentThread().getStackTrace()[2].getMethodName();
	            if (methodName.indexOf("findRows") >= 0) {
	                methodName = Thread.currentThread().getStackTrace()[3].getMethodName();

	            }
	            sb.append(">>>>>>>>>>>>>>>>>>>>>>\n");
	            sb.append(bean.getClassName());
	            sb.append(".");
	            sb.append(methodName);
	            sb.append("\n");
	            sb.append(apFull.getReqUrl());
	            sb.append("\n");
	            java.util.Date d = new java.util.Date(System.currentTimeMillis());
	            sb.append(d.toString());
	            sb.append("\nip: ");
	            sb.append(apFull.getReqIpAddress());
	            sb.append("\n");
	            sb.append(bean.getSqlQuery());
	            // The SLOW QUERY tag is added in mode 2 too, whenever a positive threshold is
	            // exceeded.
	            if (slowQueryMs > 0 && timer.getDurataMilliSec() > slowQueryMs) {
	                sb.append("\nSLOW QUERY! (");
	                sb.append(slowQueryMs);
	                sb.append(" ms)");
	            }
	            sb.append("\nDurata query: ms ");
	            sb.append(timer.getDurataMilliSec());
	            sb.append("\n<<<<<<<<<<<<");
	            System.out.println(sb.toString());
	        }
	    }
	}

	/**
	 * Invia un File attraverso protocollo Ftp
	 * @param server indirizzo del server
	 * @param user  utente
	 * @param pass password
	 * @param fileDainviare es. /tmp/sitrep.txt
	 * @param fileRemoto es. sitrep.txt
	 * @param isLocalPassive metodo di connessione in sessione passiva oppure no
	 */
	public static final ResParm sendFileViaFtp(final String server
			, final String user
			, final String pass
			, boolean isLocalPassive
			, boolean isRemotePassive
			, int activeMinPort, int activeMaxPort
			, final String fileDainviare
			, final String fileRemoto
	) {
		final boolean debug = false;
		// The port is always 21. Passive modes and the active port range are set only after a
		// successful login.
		final int port = 21;
		ResParm rp = new ResParm(false);

		FTPClient ftp = new FTPClient();
		System.out.println("sendFileViaFtp: "+server+" "+ port+" "+user+" ***** "+fileDainviare+" --> "+fileRemoto);
		try {
			ftp.connect(server, port);
			int reply = ftp.getReplyCode();

			if (!FTPReply.isPositiveCompletion(reply)) {
				ftp.disconnect();
				rp.setMsg("FTP server refused connection.");
			} else {
				if (ftp.login(user, pass)) {
					if (isRemotePassive) {
						ftp.enterRemotePassiveMode();
					}
					if (isLocalPassive) {
						ftp.enterLocalPassiveMode();
					}
					// The active port range is applied only when both bounds are given and max is
					// strictly greater than min.
					if (activeMinPort > 0 && activeMaxPort > activeMinPort) {
						ftp.setActivePortRange(activeMinPort, activeMaxPort);
					}
					ftp.setFileType(FTP.BINARY_FILE_TYPE);

					File uploadFile =
							new File(fileDainviare);
					BufferedInputStream bis = null;
					{
						bis = new BufferedInputStream(new FileInputStream(uploadFile));
					}

					boolean success = ftp.storeFile(fileRemoto, bis);
					bis.close();
					if (success) {
						rp.setStatus(true);
						rp.setMsg("File " + fileDainviare + " inviato  con nome " + fileRemoto);
					} else {
						rp.setMsg("Errore! Impossibile inviare File " + fileDainviare);
					}
				} else {
					ftp.logout();
					rp.setMsg("FTP server refused connection.");
				}
			}
		} catch (IOException ex) {
			System.out.println("sendFileViaFtp: " + ex.getMessage());
			rp.setException(ex);
			rp.setMsg(ex.getMessage());
			rp.setStatus(false);
		} finally {
			// An IOException during logout or disconnect sets the status to false, even after a
			// successful upload.
			try {
				if (ftp.isConnected()) {
					ftp.logout();
					ftp.disconnect();
				}
			} catch (IOException ex) {
				System.out.println("sendFileViaFtp: " + ex.getMessage());
				rp.setException(ex);
				rp.setMsg(ex.getMessage());
				rp.setStatus(false);
			}
		}
		return rp;
	}
	/**
	 * Synchronized so only one conversion runs at a time, since every call reports under the same
	 * status tag. Only the first sheet is read, and every cell is written followed by ";" with no
	 * quoting.
	 */
	public static final synchronized ResParm convertXlsToCsv(ApplParmFull apFull, String filenameXls, String filenameCsv) {
		final String TAG_THREAD_MSG = "XLS TO CSV ";
		Timer timer = new Timer();
		timer.start();
		StatusMsg.updateMsgByTag(apFull, TAG_THREAD_MSG, "...inizio ...");
		ResParm rp = new ResParm(true);
		String SEP=";";
		long totRighe = 0;
		int i = 0;
		int se1 = 10; //ogni 10 righe scrivo un . a video
		int se2 = 100; //ogni 100 righe scrivo un numero a video

		try {

			Workbook wb = null;

			wb = Workbook.getWorkbook(new File(filenameXls));
			Sheet sheet = wb.getSheet(0);

			int maxRighe_senza_dati = 10;
			int maxColonne_senza_dati = 10;
			int numero_righe_vuote = 0;
			int numero_colonne_vuote = 0;
			boolean noMoreCols = false;
			Cell currentCell = null;
			i = 0;
			int col = 0;
			StringBuilder currentLine = new StringBuilder();
			FileWr outCvsFile = new FileWr(filenameCsv, "UTF-8", false); //controllare se può piantarsi
			//leggo tutte le righe, sinché non raggiungo un tot di righe vuote, senza poi leggere le colonne
			while (numero_righe_vuote < maxRighe_senza_dati ) {
				totRighe++;
				currentLine = new StringBuilder();
				numero_colonne_vuote = 0;
				col = 0;
				noMoreCols = false;
				//leggo le colonne in orizzontale, sinché non arrivo ad un certo numero di colonne senza dati con dati, oppure sinché non ho finito di leggere per quella riga
				while (numero_colonne_vuote < maxColonne_senza_dati && !noMoreCols) {
					//leggo le singole celle
					try {
						currentCell = sheet.getCell(col, i); //leggo il contenuto
						if (currentCell.getContents().isEmpty()) numero_colonne_vuote++;
						currentLine.append(currentCell.getContents());
						currentLine.append(SEP);
					} catch (Exception e) {
						numero_colonne_vuote++;
					}
					col++;
				}
				// The empty-row count is never reset, so the loop stops after 10 empty rows in
				// total, not 10 consecutive ones.
				if (currentLine.length()==0) {
					numero_righe_vuote++;
				} else {
					outCvsFile.writeLine(currentLine.toString());
				}
				StatusMsg.updateMsgByTag(apFull, TAG_THREAD_MSG, " righe processate: " + i + " righe vuote: " + numero_righe_vuote);
				i++;

				// Solo per far vedere che sono ancora vivo!!!
				if(se1 > 0 && i % se1 == 0) System.out.print(".");
				if(se2 > 0 && i % se2 == 0) System.out.println(i);
			}
			outCvsFile.closeFile();

			System.out.println("Fine");
			// Overwrites the counter with the real number of rows read, empty ones included.
			totRighe = i;
		} catch (Exception e) {
			System.out.println("ERRORE!!! riga "+i+" "+e.getMessage());
			rp.setStatus(false);
			rp.setMsg(e);
		}
		timer.stop();
		// The final message is posted and then removed right away, so the tag does not stay listed
		// after the conversion.
		StatusMsg.updateMsgByTag(apFull, TAG_THREAD_MSG, "Conversione xsl avvenuto con successo. Righe processate: " + totRighe + " durata: " + timer.getDurataSec() + " sec.");
		StatusMsg.deleteMsgByTag(apFull, TAG_THREAD_MSG);
		return rp;
	}
	/*******************************************************************/
	public static final String getFontColoreHex(String backgroundColor) {
		// Picks black or white text for a hex background using weighted luminance. "#FF0000" gives
		// 0.213 < 0.5, so "FFF"; "#808080" gives about 0.502, so "000". Lengths other than 6 (e.g.
		// "#FFF") return black, non-hex digits throw NumberFormatException and null throws
		// NullPointerException.
		final String BLACK = "000";
		if(backgroundColor.isEmpty()) return BLACK;
		if(backgroundColor.startsWith("#")) {
			backgroundColor=backgroundColor.substring(1);
		}
		if(backgroundColor.length()==6) {

			double r =Integer.parseInt(backgroundColor.substring(0,2),16)/255.0;
			double g =Integer.parseInt(backgroundColor.substring(2,4),16)/255.0;
			double b =Integer.parseInt(backgroundColor.substring(4,6),16)/255.0;
			double  col = 0.213 * r + 0.715 * g + 0.072 * b;
			String ret = "000";
			if(col<0.5) ret = "FFF";
			else ret = "000";
			return ret;
		} else {
			return "000";
		}
	}
	/*******************************************************************/
	public static final ResParm encryptPdf(String user,String pwd,String src, String dest) {
		ResParm rp = new ResParm(true);
		try {
			PDDocument document = PDDocument.load(new File(src));
			AccessPermission accessPermission = new AccessPermission();
			// pwd is passed as the owner password and user as the user password. The empty
			// AccessPermission is also set as the permission set.
			StandardProtectionPolicy policy = new StandardProtectionPolicy(pwd, user, accessPermission);
			policy.setEncryptionKeyLength(256);
			policy.setPermissions(accessPermission);
			document.protect(policy);
			document.save(dest);
			document.close();
			// The file's existence is checked after saving, as a separate check from the
			// exceptions.
			if(!(new File(dest)).exists()) {
				rp.setStatus(false);
				rp.setMsg("Errore. Non trovo il file criptato "+dest);
			}
		} catch (Exception e) {
			e.printStackTrace();
			rp.setStatus(false);
			rp.setException(e);
		}
		return rp;
	}

	public String getBeanNotes() {
		// Never returns null; stored notes are trimmed.
		return beanNotes==null ? ""
				: beanNotes.trim();
	}

	public void setBeanNotes(String beanNotes) {
		this.beanNotes = beanNotes;
	}

	/**
	 * Rounds the price to a whole multiple of decimale: the price is divided by the step, brought
	 * to scale 0, then multiplied back. For 10.37 with step 0.05, 207.4 is rounded to an integer
	 * and multiplied by 0.05.
	 */
	public static final double arrotonda(double prezzo,double decimale) {
		DoubleOperator round=new DoubleOperator(prezzo);
		round.divide(decimale);
		round.setScale(0, 2);

		DoubleOperator value=new DoubleOperator(decimale);
		value.setScale(2, 5);
		value.multiply(round.getResult());

		return value.getResult();
	}
	/*******************************************************************/
	public static String replaceLast(String text, String source, String target) {
		StringBuilder b = new StringBuilder(text);

		// An empty source matches at text.length(), so target is appended to the end. Example:
		// ("a.b.c", ".", "-") gives "a.b-c".
		int lastIndex = text.lastIndexOf(source);
		if (lastIndex < 0) {
			return text;
		}
		b.replace(lastIndex,
				lastIndex + source.length(),
				target);

		return b.toString();

	}
	/*******************************************************************/
	public static ResParm getJSONObjectFromUrl(String urlSrc) {
		boolean debug= false;
		ResParm rp = new ResParm();
		try {
			if(debug) System.out.println("DBAdapter --> getJSONObjectFromUrl");
			HttpClient client = HttpClientBuilder.create().build();
			HttpGet request = new HttpGet(urlSrc);
			// A 200 body that is not valid JSON throws inside JSONObject and ends up as status
			// false. Any other status code stores the raw body as the message.
			request.setHeader("Accept-Encoding", "application/gzip");
			HttpResponse resp = client.execute(request);


			String  content = EntityUtils.toString(resp.getEntity());
			int statusCode = resp.getStatusLine().getStatusCode();
			if(statusCode==200) {
				JSONObject  jo = new JSONObject(content);
				rp.setStatus(true);
				rp.setReturnObj(jo);
			} else {
				rp.setMsg(content);
				rp.setStatus(false);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
			rp.setMsg(e);
			rp.setStatus(false);
		}
		return rp;
	}
	/*************************************/
	public long getFlgMobileView() {
		return flgMobileView;
	}
	/*************************************/
	public void setFlgMobileView(long flgMobileView) {
		this.flgMobileView = flgMobileView;
	}
	/*************************************/
	@Override
	public Vectumerator<? extends DBAdapter> findAll(int pageNumber, int pageRows) {
		// On a denied grant or any error, the shared empty AB_EMPTY_VECTUMERATOR is returned,
		// never null.
		Vectumerator<? extends DBAdapter> vec = AB_EMPTY_VECTUMERATOR;
		if (checkProfile(getTableBeanName()) <= 0) {
			handleDebug(AbMessages.getMessage(getCurrentLocale(), "GRANT_NO_R"));
			return vec;
		}

		String sql = sqlStringfindAll();
		handleDebug(sql, 5);

		PreparedStatement ps = null;

		boolean forceRemove = false;
		try {
			ps = getConn().prepareStatement(sql);

			vec = findRows(ps, pageNumber, pageRows);
		} catch (SQLException sqle) {
			forceRemove = true;
			// SQLSTATE 08S01 is a communication link failure, so the pooled connection is dropped
			// only in that case.
			if (DriversJdbc.SLQSTATE_COMMUNICATION_ERROR.equals(sqle.getSQLState())) {
				removeCPConnection();
			}
			handleDebug(sqle,0);
		} catch (Exception e) {
			forceRemove = true;
			handleDebug(e, 2);
		}
		return vec;
	}
	/**
	 * Trasforma il percorso in base al filesystem attuale
	 * @param theFilePath String -- percorso in formato Linux/Windows
	 * @return String -- filePath formattata secondo il filesystem attuale
	 */
	public static final String convertPathToCurrentFileSystemSeparator(String theFilePath) {
		String temp;
		// On Windows, "C:/dir//f.txt" becomes "C:\dir\f.txt". Every doubled separator collapses, a
		// leading "\\\\" or "//" included.
		if(SEPARATOR.equals("\\")) {
			if(theFilePath.indexOf("/")>=0) {
				temp = theFilePath.replace('/', '\\');
			} else {
				temp = theFilePath;
			}
			while ((temp.indexOf("\\\\")>=0)) {
				temp = temp.replace("\\\\", "\\");
			}
			return temp;
		} else {
			if(theFilePath.indexOf("\\")>=0) {
				temp = theFilePath.replace('\\', '/');
			} else {
				temp = theFilePath;
			}
			while ((temp.indexOf("//")>=0)) {
				temp = temp.replace("//","/");
			}
			return temp;
		}
	}
	/*************************************/
	public long getCurrentTabId() {
		return currentTabId;
	}
	/*************************************/
	public void setCurrentTabId(long currentTabId) {
		this.currentTabId = currentTabId;
	}
	/*************************************/
	public boolean isCurrentTabIdOk(long l_theTabid) {
		// A current tab id of 0 accepts any tab.
		if(getCurrentTabId()==0) return true; //se la tabid corrente e' 0 io restituisco true quindi valorizzo il campo
		else return (getCurrentTabId()==l_theTabid);
	}
	/*************************************/
	/**
	 * Ritorna l'intestazione con i nomi dei campi del record
	 */
	public String getDescRecordHeader() {
		// Primary-key columns come first, then every column, primary-key ones included. Each name
		// is followed by "|", padded by 40 minus its length with a minimum of 1. getDescRecordLine
		// walks the same maps in the same way, so its values line up under these names.
		if(getApFull()!=null) {
			StringBuffer sb = new StringBuffer();
			sb.append("\n");
			try {
				/* Prendo tutti i campi che compongono la chiave
				 */
				LinkedHashMap<String, ColumnDescriptor> primaryKeyDescriptors =
						initTableDescriptorDbPk.get(getApFull().getAp().getApCode(this));

				if (primaryKeyDescriptors != null) {
					for (ColumnDescriptor cd : primaryKeyDescriptors.values()) {
						sb.append(cd.getColumnName());
						sb.append(spaceLeft("|",Math.max(1, 40 - cd.getColumnName().length())));
					}

				} else {
					sb.append("ERROR! primaryKeyDescriptors null!!");
				}
				/*
				 * Devo scorrere tutti i campi di ColumnDescriptor compresi quelli della primary key in quanto vanno tutti sulla stessa riga
				 */
				Hashtable<String, ColumnDescriptor> columneDescriptor = initTableDescriptorDb.get(getApFull().getAp().getApCode(this));
				if (columneDescriptor != null) {
					Enumeration<ColumnDescriptor> enu = columneDescriptor.elements();
					while (enu.hasMoreElements()) {
						ColumnDescriptor cd = enu.nextElement();
						sb.append(cd.getColumnName());
						sb.append(spaceLeft("|",Math.max(1, 40 - cd.getColumnName().length())));
					}

				} else {
					sb.append("ERROR! columneDescriptor null!!");
				}

			} catch (Exception e) {
				sb.append("\nErrore! \n");
				sb.append(e.getMessage());
			}
			return sb.toString().trim();
		} else {
			return "No ap --";
		}
	}
	/**
	 * Ritorna la stringa con i valori dei campi del record
	 */
	public String getDescRecordLine() {
		if(getApFull()!=null) {
			StringBuffer sb = new StringBuffer();
			sb.append("\n");
			try {
				/* Prendo tutti i campi che compongono la chiave
				 */
				LinkedHashMap<String, ColumnDescriptor> primaryKeyDescriptors =
						initTableDescriptorDbPk.get(getApFull().getAp().getApCode(this));

				if (primaryKeyDescriptors != null) {
					for (ColumnDescriptor cd : primaryKeyDescriptors.values()) {
						// Values are read through each column's getter by reflection. A failing
						// getter stops the line and appends the error message instead.
						String temp = String.valueOf(cd.getGetMethod().invoke(this, (Object[]) null));
						sb.append(temp);
						sb.append(spaceLeft("|",Math.max(1, 40 - temp.length())));
					}

				} else {
					sb.append("ERROR! primaryKeyDescriptors null!!");
				}
				/*
				 * Devo scorrere tutti i campi di ColumnDescriptor compresi quelli della primary key in quanto vanno tutti sulla stessa riga
				 */
				Hashtable<String, ColumnDescriptor> columneDescriptor = initTableDescriptorDb.get(getApFull().getAp().getApCode(this));
				if (columneDescriptor != null) {
					Enumeration<ColumnDescriptor> enu = columneDescriptor.elements();
					while (enu.hasMoreElements()) {
						ColumnDescriptor cd = enu.nextElement();
						String temp = String.valueOf(cd.getGetMethod().invoke(this, (Object[]) null));
						sb.append(temp);
						sb.append(spaceLeft("|",Math.max(1, 40 - temp.length())));
					}
				} else {
					sb.append("ERROR! columneDescriptor null!!");
				}

			} catch (Exception e) {
				sb.append("\nErrore! \n");
				sb.append(e.getMessage());
			}
			return sb.toString().trim();
		} else {
			return "Ap null ";
		}
	}

	/**
	 * Invia un File attraverso protocollo Ftps esplicito
	 * @param server indirizzo del server
	 * @param user  utente
	 * @param pass password
	 * @param fileDainviare es. /tmp/sitrep.txt
	 * @param fileRemoto es. sitrep.txt
	 */
	public static final ResParm sendFileViaFtps(final String server, final int port, final String md5
		, final String user
		, final String pass
		, final String fileDainviare
		, final String fileRemoto
	) {
		final boolean debug = false;
		final String protocol = "ssl";
		ResParm rp = new ResParm(false);


		// False selects explicit mode: the connection starts in plain text on the given port and
		// is then upgraded to TLS.
		FTPSClient ftp = new FTPSClient(protocol, false);

		// The true flag keeps login commands, and so the password, out of the stdout command log.
		ftp.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out), true));
		// The server certificate is validated, so an untrusted certificate makes connect throw an
		// IOException.
		ftp.setTrustManager(TrustManagerUtils.getValidateServerCertificateTrustManager());
		ftp.setStrictReplyParsing(true);
		System.out.println("sendFileViaFtp: "+server+" "+ port+" "+user+" ***** "+fileDainviare+" --> "+fileRemoto);
		try {
			ftp.connect(server, port);
			int reply = ftp.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply)) {
				ftp.disconnect();
				rp.setMsg("FTP server refused connection.");
			} else {
				if (ftp.login(user, pass)) {
					// Passive mode is always used here, unlike sendFileViaFtp where the caller
					// chooses.
					ftp.enterRemotePassiveMode();
					ftp.enterLocalPassiveMode();
					ftp.setFileType(FTP.BINARY_FILE_TYPE);
					File uploadFile =
							new File(fileDainviare);
					BufferedInputStream bis = new BufferedInputStream(new FileInputStream(uploadFile));
					boolean success = ftp.storeFile(fileRemoto, bis);
					bis.close();
					if (success) {
						rp.setStatus(true);
						rp.setMsg("File " + fileDainviare + " inviato  con nome " + fileRemoto);
					} else {
						rp.setMsg("Errore! Impossibile inviare File " + fileDainviare);
					}
				} else {
					ftp.logout();
					rp.setMsg("FTP server refused connection.");
				}
			}
		} catch (IOException ex) {
			System.out.println("sendFileViaFtp:  "+ex.getMessage());
			rp.setException(ex);
			rp.setMsg(ex.getMessage());
			rp.setStatus(false);
		} finally {
			try {
				if (ftp.isConnected()) {
					ftp.logout();
					ftp.disconnect();
				}
			} catch (IOException ex) {
				System.out.println("sendFileViaFtp: "+ex.getMessage());
				rp.setException(ex);
				rp.setMsg(ex.getMessage());
				rp.setStatus(false);
			}
		}
		return rp;
	}

	public static final ResParm sendFileViaSFtp(String server, int port, String knownHostPublicKey, String user,
			String pass, String fileDainviare, String fileRemoto) {
		boolean debug = false;
		int SESSION_TIMEOUT = 10000;
		int CHANNEL_TIMEOUT = 5000;
		ResParm rp = new ResParm(false); // status false di default !
		// Session and channel
		Session jschSession = null;
		Channel sftp = null;

		// Modified channel object and remote SFTP server
		ChannelSftp channelSftp = null;
		System.out.println("sendFileViaSFtp: " + server + " " + port + " " + user + " " + fileDainviare
				+ " --> " + fileRemoto);
		try {
			// Create a JSch instance
			JSch jsch = new JSch();
			Properties config = new Properties();

			// Configure known hosts from the provided public key, or from the user's known_hosts file
			if (knownHostPublicKey != null && !knownHostPublicKey.isEmpty()) {
				jsch.setKnownHosts(new ByteArrayInputStream(knownHostPublicKey.getBytes(StandardCharsets.UTF_8)));
				config.put("StrictHostKeyChecking", "yes");
			} else {
				File userKnownHosts = new File(System.getProperty("user.home"), ".ssh" + File.separator + "known_hosts");
				if (userKnownHosts.isFile()) {
					jsch.setKnownHosts(userKnownHosts.getAbsolutePath());
				}
				config.put("StrictHostKeyChecking", "yes");
			}

			// Create a new session
			jschSession = jsch.getSession(user, server, port);
			jschSession.setConfig(config);
			jschSession.setPassword(pass);

			// Establish a connection
			jschSession.connect(SESSION_TIMEOUT);

			// Create an SFTP channel
			sftp = jschSession.openChannel("sftp");
			sftp.connect(CHANNEL_TIMEOUT);
			channelSftp = (ChannelSftp) sftp;

			// Send the file
			channelSftp.put(fileDainviare, fileRemoto);
			rp.setStatus(true);

			// Disconnect
			channelSftp.exit();
		} catch (JSchException | SftpException ex) {
			System.out.println("sendFileViaSFtp:  " + ex.getMessage());
			rp.setException(ex);
			rp.setMsg(ex.getMessage());
			rp.setStatus(false);
		} finally {
			// Ensure the channel and the session are disconnected even if an exception occurs
			try {
				// exit also runs here after a successful transfer. Any error it raises overwrites
				// the result.
				if (channelSftp != null) {
					channelSftp.exit();
				}
				if (jschSession != null) {
					jschSession.disconnect();
				}
			} catch (Exception e) {
				System.out.println("sendFileViaSFtp: " + e.getMessage());
				rp.setException(e);
				rp.setMsg(e.getMessage());
				rp.setStatus(false);
			}
		}

		return rp;
	}



	public long getPathIdStep() {
		return getParm("PATH_IMG_STEP_ID").getNumeroLong();
	}

	public String getPathIdStepDir() {
		// A step of zero or less means no subdirectory, and returning here also keeps the division
		// below from running with a zero divisor.
		if (getPathIdStep() <= 0) {
			return "";
		}
		if (get_IdL()>0) {
			
		}
		// The directory is the next multiple of the step above the id. With step 1000, id 2500
		// gives 1000 * (2 + 1) = 3000, so "_3000/"; id 3000 gives "_4000/" and id 0 gives
		// "_1000/".
		return "_" + getPathIdStep() * ((get_IdL() / getPathIdStep()) + 1) + "/";
	}

	/*
	 * GENERA IMMAGINI DA PDF
	 */

	public static final TreeSet<String> generateImageFromPDF(String filenamePdf, String targetDir, String extension, boolean grayScale, ApplParmFull apFull,
			String TAG_THREAD_MSG) {

		try {
			
			if (apFull!=null)
				StatusMsg.updateMsgByTag(apFull, TAG_THREAD_MSG, "Ceazione immagini da pdf " + filenamePdf + " in corso ....");
			
			// A TreeSet sorts names as strings, so "-10" comes before "-2" once there are ten or
			// more pages.
			TreeSet<String> res = new TreeSet<String>();
	
			File filePdf = new File(filenamePdf);
			String fileNamePdf = filePdf.getName();
	
			PDDocument document = PDDocument.load(filePdf);
			PDFRenderer pdfRenderer = new PDFRenderer(document);
	
			for (int page = 0; page < document.getNumberOfPages(); ++page) {
				try {
	
					BufferedImage bim;
					if (grayScale) {
						bim = pdfRenderer.renderImageWithDPI(page, 300, ImageType.GRAY);
					} else {
						bim = pdfRenderer.renderImageWithDPI(page, 300, ImageType.RGB);
					}
	
					// Example: "doc.pdf", page index 0, extension "png" gives "doc.pdf-1.png".
					// targetDir is concatenated as is, so it must end with a separator.
					String currentFile = String.format(filePdf.getName() + "-%d.%s", page + 1, extension);
					String currentFileFull = targetDir + currentFile;
					println(currentFile);
					res.add(currentFileFull);
					ImageIOUtil.writeImage(bim, currentFileFull, 300);
					if (apFull!=null)
						StatusMsg.updateMsgByTag(apFull, TAG_THREAD_MSG, "Ceazione immagini da pdf " + fileNamePdf + " -----> " + currentFile + " (" + (page+1) + "/" + document.getNumberOfPages()+")");
						
	
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			}
	
			document.close();
			StatusMsg.updateMsgByTag(apFull, TAG_THREAD_MSG, "Ceazione immagini da pdf " + fileNamePdf + " concluso...");
			return res;
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		// null, not an empty set, when the PDF cannot be loaded.
		return null;
	}

	public static final TreeSet<String> generateImageFromPDF(String filenamePdf, String targetDir, String extension, boolean grayScale) {
		return generateImageFromPDF(filenamePdf, targetDir, extension,grayScale,null, null);
	}
	public static final TreeSet<String> generateImageFromPDF(String filenamePdf, String targetDir, String extension) {
		return generateImageFromPDF(filenamePdf, targetDir, extension,false,null, null);
	}

	/**
	 * 
	 * Ritorna il valore di un campo contenuto in questo oggetto
	 *
	 * @param theField
	 * @return
	 * 
	 * 
	 */
	public String getStringValueOfField(String theField) {

		DBAdapter currentObj = this;

		Object resObj = "";
		String res = "";

		StringTokenizer st = new StringTokenizer(theField, ".");
		try {
			while (st.hasMoreTokens()) {
				String currentField = st.nextToken();

				// Each dot-separated name becomes a getter: "cliente.nome" calls
				// getCliente().getNome(). A non-DBAdapter value in the middle stops the walk, and
				// that value is formatted.
				String getMethodName = "get" + currentField.substring(0, 1).toUpperCase() + currentField.substring(1);

				Method getMth = currentObj.getClass().getMethod(getMethodName, (Class[]) null);

				resObj = getMth.invoke(currentObj, (Object[]) null);

				if (st.hasMoreTokens()) {
					if (resObj instanceof DBAdapter) {
						currentObj = (DBAdapter) resObj;
					} else {
						handleDebug("getStringValueOfField: " + theField + " probabilmente errato", 1);
						break;
					}
				}
			}

			if (resObj instanceof String) {
				res = (String) resObj;
			} else if (resObj instanceof Long) {
				res = String.valueOf(resObj);
			} else if (resObj instanceof Double) {
				res = getNf().format((Double) resObj);
			} else if (resObj instanceof Date) {
				res = getDataFormat().format((Date) resObj);
			} else if (resObj instanceof Integer) {
				res = String.valueOf(resObj);
			} else if (resObj instanceof Time) {
				res = getTimeFormat().format((Time) resObj);
			} else if (resObj instanceof Float) {
				res = getNf().format((Float) resObj);
			} else {
				res = String.valueOf(resObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public ApplParmFull getApFullCache() {
		// Built once, with the same credentials and "_cache" appended to database and catalog. It
		// stays null while getApFull() is null, and is retried on the next call.
		if (apFullCache == null) {
			if (getApFull() != null) {
				ApplParm apTemp = getApFull().getAp();
				ApplParm apCache = new ApplParm(apTemp.getDbType(), apTemp.getDatabase() + "_cache",
						apTemp.getCatalog() + "_cache", apTemp.getUser(), apTemp.getPassword(), apTemp.getInitialCons(),
						apTemp.getMaxCons(), apTemp.getTimeout());
				apFullCache = new ApplParmFull(apCache);
			}
		}
		return apFullCache;
	}
	
	public static final String getLocalHostname() {
		String hostname;
		try {
			hostname = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			hostname = "N/A";
		}
		return hostname;
	}
	
	@Deprecated
	public static final ResParm encryptPdfOldLowagie(String user, String pwd, String src, String dest) {
		ResParm rp = new ResParm(true); // presume success

		try {

			System.out.println("invio referto 71 " + src + " dest: " + dest);

			PdfReader reader = new PdfReader(src);

			System.out.println("invio referto 72");

			PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(dest));

			System.out.println("invio referto 73");

			/*
			 * otherPermissions definisce le regole di utilizzo del file PDF
			 * PdfWriter.ALLOW_PRINTING = stampa ammessa
			 */

			int permissions = PdfWriter.ALLOW_PRINTING;

			/*
			 * PdfWriter.ENCRYPTION_AES_128 is the guided mode
			 */
			int enc = PdfWriter.ENCRYPTION_AES_128;

			System.out.println("invio referto 73 bis PdfWriter.ALLOW_PRINTING: " + PdfWriter.ALLOW_PRINTING);
			System.out.println("invio referto 73 ter PdfWriter.ENCRYPTION_AES_128: " + PdfWriter.ENCRYPTION_AES_128);

			System.out.println("invio referto 73 4 user: ****");

			System.out.println("invio referto 73 5 pwd: ****");

			System.out.println("invio referto 73 6 stamper: " + stamper);

			try {
				// Both passwords are converted with the platform default charset; only printing is
				// allowed on the output.
				stamper.setEncryption(user.getBytes(), pwd.getBytes(), permissions, enc);
			} catch (Exception e) {

				System.out.println("invio referto 73 7 exc: " + e.getMessage());
				e.printStackTrace();

			}

			System.out.println("invio referto 74");

			stamper.close();
			reader.close();

			System.out.println("invio referto 75");

			// The output file is checked after closing because the stamper writes it on close.
			if (!new File(dest).exists()) {

				System.out.println("invio referto 76");

				rp.setStatus(false);
				rp.setMsg("Errore. Non trovo il file criptato " + dest);
			}

		} catch (Exception e) {

			System.out.println("invio referto 77");

			e.printStackTrace();
			rp.setStatus(false);
			rp.setException(e);
		}
		return rp;
	}

	public static final ResParm exeqSqlFile(ApplParmFull apFull, File file, String tagMsg) {

		ResParm rp = new ResParm();
		StringBuilder logMsg = new StringBuilder("Escuzione query file " + file.getName());
		boolean status = true;
		Parm parm = new Parm(apFull);

		try {

			BufferedReader reader = new BufferedReader(new FileReader(file.getAbsolutePath()));
			StringBuilder queryBuilder = new StringBuilder();
			String line;
			int queryNumber = 0;
			int lineNumber = 0;

			while ((line = reader.readLine()) != null) {
				lineNumber++;

				// Ignora le righe che iniziano con #
				if (line.startsWith("#")) {
					continue;
				}

				// Rimuovi la parola chiave 'GO' senza eseguire nulla
				if (!line.equals("GO")) {
					queryBuilder.append(line.trim());
					queryBuilder.append(" ");
				}

				// Verifica se la query è completa (finisce con ';' o 'GO')
				if (line.endsWith(";") || line.equals("GO")) {
					queryNumber++;
					StatusMsg.appendMsgByTag(apFull, tagMsg,
							"File " + file.getName() + " Linea " + lineNumber + " query " + queryNumber);
					// Lines are trimmed and joined by one space, and the closing ';' stays in the
					// text sent to the database. Text after the last terminator is never executed.
					System.out.println("****************************************************\n" + "exeqSqlFile:"
							+ file.getName() + " eseguo query\n" + queryBuilder.toString());
					// rp is replaced by each statement's result; its message is overwritten with
					// the whole log before returning.
					rp = parm.update(queryBuilder.toString());

					if (rp.getStatus()) {
						queryBuilder.setLength(0); // Pulisce StringBuilder per la prossima query
					} else {
						status = false;

						System.out.println(queryBuilder.toString() + "\n" + rp.getMsg());
						logMsg.append("\n");
						logMsg.append(
								"Linea " + lineNumber + " query " + queryNumber + "\n" + queryBuilder.toString());
						logMsg.append("\n");
						logMsg.append("Errore: " + rp.getMsg());

						break;
					}
				}
			}

			logMsg.append("\n");
			logMsg.append("Fine esecuzione di " + queryNumber + " query di aggiornamento.");
		} catch (Exception e) {
			e.printStackTrace();
			logMsg.append("\n");
			logMsg.append("Eccezione: " + e.getMessage());
		}

		logMsg.append("\n");
		logMsg.append("-----------------------------------------------");

		rp.setMsg(logMsg.toString());
		System.out.println(rp.getMsg());
		rp.setStatus(status);

		return rp;
	}

	// Metodo per stampa standard
	public static void println(String testo) {
		System.out.println(testo);
	}

	// Metodo per stampa debug semplice
	public static void printDebug(String testo) {
		printDebug(true, testo);
	}

	// Metodo per stampa debug con flag
	public static void printDebug(boolean debug, String testo) {
		if (debug) {
			StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
			// Index 0 is getStackTrace and index 1 is this method, so 2 is the caller. Through the
			// one-argument overload the caller is that overload, so the class printed is
			// DBAdapter.
			String callerClassName = stackTrace[2].getClassName();
			System.out.println(getNowTsB() + callerClassName + ": " + testo + " ");
		}
	}

	// Overload per gestire i numeri
	public static void println(long testo) {
		System.out.println(testo);
	}

	// Overload per print standard
	public static void print(String testo) {
		System.out.print(testo);
	}

	// Overload per print standard
	public static void print(long testo) {
		System.out.print(testo);
	}

	public static final String getCompleteRequestUrl(HttpServletRequest request) {
		// The forward request_uri attribute is set only on forwarded requests; otherwise "null" is
		// appended. Port and query string are not included.
		String res = request.getScheme() + "://" + request.getServerName()
				+ request.getAttribute("javax.servlet.forward.request_uri");
		return res;
	}

	public static final boolean isRequestCanonical(HttpServletRequest request, String canonical) {
		// The scheme is left out, so http and https forms of the same URL both match.
		String noSchemeUrl = "://" + request.getServerName()
				+ request.getAttribute("javax.servlet.forward.request_uri");
		return canonical.endsWith(noSchemeUrl);
	}

	// -1 = nessun valore, 0 = No, 1 = Si
	public static final String getYesNo(long l_flg) {
		// Any value other than -1, 0 or 1 yields "??".
		if (l_flg == -1L) {
			return "";
		}
		if (l_flg == 0L) {
			return "No";
		}
		if (l_flg == 1L) {
			return "Si";
		}

		return "??";
	}

	/**
	 * Comprime una stringa e restituisce i byte compressi come stringa ISO-8859-1.
	 *
	 * @param text La stringa da comprimere.
	 * @return La stringa compressa (byte compressi letti come ISO-8859-1).
	 * @throws IOException Se si verifica un errore durante la compressione.
	 */
	public static final String compressText(String text) throws IOException {
		byte[] data = text.getBytes();
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(data.length);
		// The deflater must be finished before the buffer is read; the end of this block
		// guarantees that.
		try (DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(byteArrayOutputStream)) {
			deflaterOutputStream.write(data);
			deflaterOutputStream.close();
		}
		// ISO-8859-1 maps every byte 0-255 to one char, so the compressed bytes survive the round
		// trip through a String. Both directions use the platform default charset for the text
		// itself, so they must run with the same default.
		return byteArrayOutputStream.toString("ISO-8859-1");
	}

	/**
	 * Decomprime una stringa prodotta da compressText e restituisce la stringa decompressa.
	 *
	 * @param compressedText La stringa compressa (byte compressi letti come ISO-8859-1).
	 * @return La stringa decompressa.
	 * @throws IOException Se si verifica un errore durante la decompressione.
	 */
	public static final String decompressText(String compressedText) throws IOException {
		byte[] compressedData = compressedText.getBytes("ISO-8859-1");
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(compressedData);
		try (InflaterInputStream inflaterInputStream = new InflaterInputStream(byteArrayInputStream)) {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			int data;
			while ((data = inflaterInputStream.read()) != -1) {
				byteArrayOutputStream.write(data);
			}
			inflaterInputStream.close();
			return byteArrayOutputStream.toString();
		}
	}

	/**
	 * Verifica se una stringa è nulla o vuota.
	 * 
	 * @param str La stringa da verificare.
	 * @return true se la stringa è nulla o vuota, altrimenti false.
	 */
	public static boolean isNullOrEmpty(String str) {
		return (str == null || str.length() == 0);
	}

	/**
	 * Conta il numero di occorrenze di una sottosequenza in una stringa.
	 * 
	 * @param text   La stringa in cui cercare.
	 * @param target La sottosequenza da cercare.
	 * @return Il numero di occorrenze della sottosequenza.
	 */
	public static int countOccurrences(String text, String target) {
		int count = 0, index = 0;
		if (target.isEmpty()) {
			return 0;
		}
		// Matches do not overlap: "aaaa" with "aa" counts 2. The empty-target check above keeps
		// this loop from never advancing.
		while ((index = text.indexOf(target, index)) != -1) {
			count++;
			index += target.length();
		}
		return count;
	}

	public static final void sleepInSecond(int secondi) {
		try {
			printDebug(" sleepInSecond: " + secondi + "....");
			// The product overflows int above 2147483 seconds and turns negative, which
			// Thread.sleep rejects.
			Thread.sleep(secondi * 1000);
			printDebug(" sleepInSecond: " + secondi + " DONE");

		} catch (InterruptedException e) {
			e.printStackTrace();
			printDebug(" sleepInSecond: " + secondi + " ERRORE: " + e.getMessage());
		}

	}

	public static final void sleepInMilliSecond(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
			printDebug(" sleepInMilliSecond: " + ms + " ERRORE: " + e.getMessage());
		}

	}

	public static final String getPathFromFileName(String theFile) {

		// '/' wins over '\\': "a/b\\c" gives "a". The separator itself is dropped, so "/x" gives
		// "".
		int idx = theFile.lastIndexOf("/");
		if (idx < 0) {
			idx = theFile.lastIndexOf("\\");
		}

		if (idx < 0) {
			return "";
		}

		return theFile.substring(0, idx);
	}

	public static final String getFileMd5(String filename) {

		// A missing file yields an empty string, not an exception.
		if (new File(filename).exists()) {
			FileHash fh = new FileHash(filename, "MD5");
			return fh.getFileHash();
		} else {
			return "";
		}
	}

	public static String gsonToString(JsonObject jsonData) {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		StringWriter writer = new StringWriter();
		gson.toJson(jsonData, writer);
		// Gson indents two spaces per level and this regex only widens the first two of each line.
		// A depth-2 line goes from 4 to 6 spaces, not 8.
		return writer.toString().replaceAll("(?m)^  ", "    ");
	}

	public static final String removeDuplicates(String input, String separator) {
		if (input == null || input.isEmpty()) {
			return "";
		}

		// split takes the separator as a regex but join uses it literally, so separators such as
		// "|" or "." need escaping here. Parts are trimmed, and the first occurrence keeps its
		// place: "a, b,a" with "," gives "a,b".
		String[] parts = input.split(separator);
		Set<String> uniqueSet = new LinkedHashSet<>();

		for (String part : parts) {
			uniqueSet.add(part.trim());
		}

		return String.join(separator, uniqueSet);
	}

	public static JsonObject tryParseJsonObject(String json) {
		try {
			JsonElement parsed = JsonParser.parseString(json);
			// Valid JSON that is not an object, such as an array, also yields null.
			if (parsed.isJsonObject()) {
				return parsed.getAsJsonObject();
			} else {
				printDebug("Il contenuto è JSON valido ma non è un oggetto JSON.");
			}
		} catch (JsonSyntaxException | IllegalStateException e) {
			printDebug("Errore nel parsing del JSON:");
			printDebug(json); // Mostra il contenuto problematico
			e.printStackTrace();
		}
		return null; // Restituisce null in caso di errore
	}

	public static void checkSerializable(Object obj) {

		try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(baos)) {
			oos.writeObject(obj);
			System.out.println("Oggetto serializzabile correttamente.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Ottieni o crea un ThreadLocal per il tipo di connessione
	public static ThreadLocal<CPConnection> getThreadLocal(String l_apCode) {
		// computeIfAbsent is atomic on ConcurrentHashMap, so threads asking for the same code at
		// once still share one ThreadLocal, and each thread keeps its own connection per code.
		return threadLocalConnsByCode.computeIfAbsent(l_apCode, k -> new ThreadLocal<>());
	}

	@Override
	public final String getVersionDBLte4() {
		try {
			Parm parm = new Parm(getApFull());
			// Any failure, including no database configured, returns a placeholder instead of
			// throwing.
			return parm.getDbVersionsLte4();
		} catch (Exception e) {
			return "NO DB SET";
		}
	}

	@Override
	public String getVersionLibLte4() {
		try {
			Parm parm = new Parm(getApFull());
			return parm.getLibVersionsLte4();
		} catch (Exception e) {
			return "NO DB SET";
		}
	}

	@Override
	public String getVersionLibLte4(String app) {
		try {
			Parm parm = new Parm(getApFull());
			return parm.getLibVersionsLte4(app);
		} catch (Exception e) {
			return "...";
		}
	}

	/**
	 * Conta il numero di file JPG presenti in una cartella.
	 *
	 * @param directoryPath Percorso della cartella.
	 * @return Numero di file .jpg, oppure -1 se il path non è valido.
	 */
	public static int countJpgFiles(String directoryPath) {
		File dir = new File(directoryPath);

		if (!dir.exists() || !dir.isDirectory()) {
			return -1; // Path non valido
		}

		// Only ".jpg" in any case is counted; ".jpeg" is not. The -1 above keeps a bad path
		// distinct from an empty folder.
		File[] files = dir.listFiles((d, name) -> name.toLowerCase().endsWith(".jpg"));
		return (files == null) ? 0 : files.length;
	}

	public void setLongPrimaryKey(long pk)
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		// Only a single-column key has a descriptor. Composite or uninitialised keys are logged
		// and nothing is set.
		ColumnDescriptor cd = getPrimaryKeyDescriptor();
		if (cd == null) {
			handleDebug("setLongPrimaryKey: Primary key descriptors not initialized.", 2);
			return;
		}
		if (cd != null) {
			cd.getSetMethod().invoke(this, pk);
		}
	}
	
	private void deleteDescLangIfNeeded(long pkValue) throws Exception {
		if (useDescLangTables()) {
			DescTxtLang dtl = new DescTxtLang(getApFull());
			dtl.deleteByTabellaIdtabella(getTableBeanName(), pkValue);
		}
	}

	private void logCancellazione() {
		// Tables whose bean name starts with "LOG" are excluded so that deleting log rows does not
		// write new log rows.
		if (isLogUserDeletes() && !getTableBeanName().startsWith("LOG")) {
			// With safe update on, the deletion is recorded as logical.
			if (isSafeUpdateOn()) {
				Log.addCancellazioneRecordLogico(this);
			} else {
				Log.addCancellazioneRecord(this);
			}
		}
	}
	
	public static final String getDayTimeTimestamp() {
		// Hyphens throughout keep the result usable in file names.
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm"));
	}
	
	public static final String getDayTimestamp() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
	}
	
	public static final String convertSpacesToMinus(String input) {
        return input.replace(" ", "-");
    }

	public ColumnDescriptor getPrimaryKeyDescriptor() {
		if (isDatabaseBean()) {
			LinkedHashMap<String, ColumnDescriptor> primaryKeyDescriptors = initTableDescriptorDbPk
					.get(getApFull().getAp().getApCode(this));
			if (primaryKeyDescriptors == null) {
				return null;
			}
			// With a key on several columns there is no single setter, so callers get null just as
			// for a non-database bean.
			if (primaryKeyDescriptors.size() == 1) {
				return primaryKeyDescriptors.values().iterator().next();
			} else {
				// Chiave primaria su più colonne: nessun descrittore unico
				return null;
			}
		} else {
			return null;
		}
	}
	
	private boolean isDebugEnabled() {
	    return getParm("DEBUG_QUERY_ENABLE").getNumeroLong() > 0;
	}
	
	protected void fillAndAddBean(ResultSet rst, Vectumerator<DBAdapter> vec) throws Exception {
		// This bean acts as a prototype. initFields clears the values the clone copied before the
		// row is read in.
		DBAdapter bean = (DBAdapter) clone();
		bean.initFields();
		bean.fillFields(rst);
		bean.setDBState(1);
		vec.addElement(bean);
	}
}
