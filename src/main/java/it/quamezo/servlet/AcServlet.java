package it.quamezo.servlet;

import com.google.gson.JsonObject;

import it.quamezo.common.Blacklist;
import it.quamezo.common.DescLangItem;
import it.quamezo.common.Lang;
import it.quamezo.common.Parm;
import it.quamezo.common.Users;
import it.quamezo.db.ApplParm;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.ConnectionPool;
import it.quamezo.db.CrontabThread;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.DbInterface;
import it.quamezo.db.ResParm;
import it.quamezo.db.RewriteRule;
import it.quamezo.jsp.Ab;
import it.quamezo.log.Log;
import it.quamezo.mail.MailEmbededImages;
import it.quamezo.mail.MailMessage;
import it.quamezo.mail.MailProperties;
import it.quamezo.util.AbMessages;
import javax.mail.util.ByteArrayDataSource;
import it.quamezo.util.Debug;
import it.quamezo.util.DebugInterface;
import it.quamezo.util.SimpleDateFormat;
import it.quamezo.util.Vectumerator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Paths;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Classe astratta che prevede le funzioni di sicurezza e relative funzioni annesse
 *
 *
 *<p><b>Parametri da definire nel file:</b>
 * <br>/conf/web.xml</b>
 * <p>
 * <b><i>BCC</i></b> - indirizzo e-mail destinatario in copia nascosta
 * </p><p>
 * <b><i>CC</i></b> - destinatario in copia
 * </p><p>
 * <b><i>cssPath</i> </b> - indica il percorso di ricerca del file css
 * </p><p>
 * <b><i>database</i></b> - nome del database
 * </p><p>
 *
 * <b><i>DEBUG</i></b> - indicatore di stampa degli errori: true, false/mancante
 * </p><p>
 *
 * <b><i>DEBUG_LEVEL</i></b> - livello di dettaglio di stampa degli errori per DEBUG
 * </p><p>
 *
 * <b><i>DOCBASE</i></b> - percorso di esecuzione dell'applicazione (server container).<br>Utilizzato da {@link #getDocBase()}; se non specificato viene usato il percorso reale del {@link javax.servlet.ServletContext} </p>
 * <p>
 * <b><i>filePathName</i></b> - percorso di upload di file
 * </p><p>
 * <b><i>FROM</i></b>  - indirizzo e-mail mittente
 * </p><p> 
 * <b><i>loginPage</i></b> - nome della pagina di login da utilizzare. Se non definito usa <i>{@value AcServlet#PROP_LOGIN_DEFAULT_PAGE}</i>
 * </p><p>
 * <b><i>password</i></b> - password per l'accesso al database 
 * </p><p>
 * <b><i>SMTP</i></b> - indirizzo server smtp
 * </p><p>
 * <b><i>TO</i></b> - indirizzo e-mail destinatario
 * </p><p>
 * <b><i>user</i></b> - nome utente per l'accesso al database 
 * </p><p>
 * <b><i>useSendRedirect</i></b> -  true/false, indica se inviare in ogni caso un _send_redirect_ al client in caso di richiesta non autorizzata impedendo l'uso del back e in generale non lasciando nel browser del client l'informazione relativa alla pagina che ha l'accesso proibito. Se false redirige all'altra pagina mandando solo l'attributo "<i>logon=true</i>" lasciando il riferimento alla pagina richiesta ma non autorizzata 
 * </p>
 *
 *<p><b>Costruzione:</b>
 * <br>
 * {@link #getPathTmpFull()} si aspetta che la directory DOCBASE+PATH_TMP esista o possa essere creata e sia scrivibile dal server.
 */
public abstract class AcServlet extends HttpServlet implements DebugInterface {
	
	private static final String HEADER_CONTENT_DISPOSITION = "Content-Disposition";

	private static final String CONTENT_TYPE_APPLICATION_PDF = "application/pdf";
	private static final String GOOGLEBOT_COM = "googlebot.com";
	/**
	 * Lista dei crawler noti, letta dal parametro CRAWLER_BOT_LIST
	 */
	protected static HashSet<String> CRAWLER_BOT_HS ;
	
	protected final static ConcurrentHashMap<String, Object> locks = new ConcurrentHashMap<String, Object>();

	private static final String GOOGLEBOT = "googlebot";
	
	private static final String USER_AGENT = "user-agent";
	/** Ip address passato da proxy o apache nelle chiamate */
	public static final String X_FORWARDED_FOR = "X-FORWARDED-FOR";
	private static final String CURRENT_LANG = "currentLang";
	private static final long serialVersionUID = 123456789000L;
	
	private static Hashtable<String, Method> otherCmdMethods = new Hashtable<String, Method>();

	private final static String CONST_REQUEST_HEADER_CONTENT_TYPE_HTML = "text/html;charset=UTF-8";
	private final static String CONST_REQUEST_HEADER_CONTENT_TYPE_JSON = "application/json;charset=UTF-8";
	private final static String CONST_REQUEST_HEADER_ALLOW = "Access-Control-Allow-Origin";
	private final static String CONST_STAR = "*";
	
	private final static String CONST_PAGE_NUMBER = "pageNumber";
	private final static String CONST_PAGE_ROW = "pageRow";
	
	/** Parametro con il nome della pagina per i nuovi utenti */ 
	protected static final String PROP_NEW_USER_PAGE = "newUsersPage";
	/**  Lista delle pagine multilingua che hanno effettivamente una versione
	 * in una lingua diversa da quella di default e già verificata.
	 */
	protected static Hashtable<String, Boolean> jspLangPages;
	/** Lista estensioni file immagine separate da virgole: jpg,png,bmp */
	public static final String IMAGES_EXT = "jpg,png,bmp";
	/** Attributo contenente l'hashtable dei parametri multivalore di una richiesta multipart */
	protected final static String MP_ATTR_HASH_TABLE = "_MPHT";
	/** Attributo flag associato alle variabili con valore fisso ma che non devono essere modificate direttamente dall'utente.
	 * Serve principalmente per identificare nei tag AC le variabili di sola input che comunque devono
	 * essere sottomesse con la form. */
	protected final static String VAL_READONLY = " readonly ";

	
	private final static String ACT_AB_GARBACE_COLLECTION = "gc";
	private final static String ACT_AB_RESET_ALL = "rh";
	private final static String ACT_AB_RESET_ONE = "ro";
	private final static String PARM_AB_WEB_APP_NAME = "waName";
	private final static String PARM_AB_WEB_APP_CODE = "wa";
	
	/** Contiene i parametri dell'applicazione. 
	 Non sincronizzato. Il controllo contesto.. etc è da fare all'esterno tramite le routine synchronized */
	private static Hashtable<String, ApplParm> applParms;

	
	/** Chiave di accesso al vector contenente la lista dei nomi completi dei file caricati tramite metodo {@link #manageMultipartRequestParameters(HttpServletRequest, int, String[], String[], String[], String)} */
	public final static String ATTR_COMPLETE_ATTACH_NAME = "completeAttachName";
	/** Chiave di accesso al vector contenente la lista nomi originali dei files caricati tramite metodo {@link #manageMultipartRequestParameters(HttpServletRequest, int, String[], String[], String[], String)}.
	 */  
	public final static String ATTR_ATTACH_NAME="attachName";
	/** Chiave di accesso all'oggetto HashMap&lt;String,String&gt; contenente la lista dei file caricati tramite metodo {@link #manageMultipartRequestParameters(HttpServletRequest, int, String[], String[], String[], String)} */
	public final static String ATTR_UPLOADED_FILE_NAMES = "_UFN";
	
	/** identifica l'attributo che tiene il nome del parametro in cui deve tornare indietro 
	 * (viene usato come nome dell'attributo su 
	 * {@link ServletRequest} ) */
	protected static final String ATTR_BACK = "back";
	/** identifica l'attributo che tiene il valore del parametro cmdIU  "login" (usato come: nome dell'attributo su 
	 * {@link ServletRequest} così come valore dell'attributo cmdIU) */ 
	protected final static String ATTR_LOGIN = "login";
	/** Identifica il valore del parametro cmdIU per il logoff */
	protected final static String CMDIU_LOGOFF = "login";
	/** Identifica il valore del parametro cmdIU per il check del codice di controllo */
	protected final static String CMDIU_CHECK_CONTROL_CODE = "checkCC";
	/** Identifica il valore del parametro cmdIU per il check del codice di controllo ottenuto tramite link al posto di 
	 * inserimento manuale*/
	protected final static String CMDIU_CHECK_CONTROL_CODE_BY_LINK = "ckcclnk";
	/** Identifica il valore del parametro cmdIU per il check del codice di controllo via mail */
	protected final static String CMDIU_CHECK_MAIL_CONTROL_CODE = "cmcc";
	/** Identifica il valore del parametro cmdIU per la visualizzazione delle informazioni relative alla versione installata */
	protected final static String CMDIU_SHOW_VERSION_INFO = "showVersionInfo";
	/** Identifica il valore del parametro cmdIU per il cambio della password */
	protected final static String CMDIU_NEW_PASSWORD_CHANGE_PAGE = "callNewPasswordChangePage";
	/** Valore parametro cmdIU per nuovo inserimento  */
	protected final static String CMDIU_NEW_INSERT = "ni";
	/** Valore parametro cmdIU per cambio password  */
	protected final static String CMDIU_NEW_PASSWORD = "np";
	/** utilizzato nelle servlet per indicare che come uscita deve tornare il messaggio ok o ko per inviare il risultato
	 * del controllo su login e password  */
	public final static String CMDIU_CHECK_LOGIN_PWD = "check";
	/** Nome del parametro contenente la password */
	protected final static String ATTR_PASSWORD = "pwd";
	/** Contiene il nome dell'attributo della request relativo al formato data */
	private final static String ATTR_DATA_FORMAT = "df";
	/** identifica l'attributo che indica se forzare la chiamata alla pagina di login
	 * (nome dell'attributo su ServletRequest) 
	 */
	protected final static String ATTR_LOGON = "logon";
	/** Contiene il nome dell'attributo della request relativo all'oggetto formato numeri a 2 cifre decimali */
	protected final static String ATTR_NUMBER_FORMAT = "nf";
	/** Contiene il nome dell'attributo della request relativo all'oggetto formato numeri senza cifre decimali */
	protected final static String ATTR_NUMBER_FORMAT0 = "nf0";
	/** Contiene il nome dell'attributo della request relativo all'oggetto formato numeri a 3 cifre decimali */
	protected final static String ATTR_NUMBER_FORMAT3 = "nf3";
	/** Contiene il nome dell'attributo della request relativo all'oggetto formato numeri a 4 cifre decimali */
	protected final static String ATTR_NUMBER_FORMAT4 = "nf4";
	/** identifica l'attributo di sessione che contiene l'oggetto {@link SavedHttpRequest} */
	protected final static String ATTR_SAVED_HTTP_REQUEST = "savedHttpRequest";
	/** identifica l'attributo che contiene l'oggetto {@link SavedHttpRequest} restituito alla servlet di login 
	 * con le informazioni relative alla richiesta originale. */
	protected final static String ATTR_SAVED_HTTP_REQUEST_REDIRECT = "_shr";
	/** Contiene il nome dell'attributo della request relativo al formato ora */
	protected final static String ATTR_TIME_FORMAT = "tf";
	/** identifica l'attributo che contiene il java bean (nome dell'attributo su 
	 * {@link ServletRequest} ) 
	 * @see #fillObject(javax.servlet.http.HttpServletRequest, java.lang.Object)  */
	public final static String BEAN = "bean";
	/** identifica l'attributo che contiene il messaggio d'errore in generazione per le modifiche di {@link #BEAN} */
	public static final String BEAN_ERROR_MSG = "errorMsg";
	/** Pagina di errore standard */
	public static final String ERROR_STD_PAGE = "/admin/config/error.jsp";
	/** identifica l'attributo che contiene il 2° java bean (nome dell'attributo su 
	 * {@link ServletRequest} )
	 * @see #fillObject2(javax.servlet.http.HttpServletRequest, java.lang.Object)  */
	protected final static String BEAN2 = "bean2";
	/** identifica l'attributo che contiene il parametro che segnala che è stato correttamente inserito 
	 * il codice di controllo */
	protected final static String ATTR_CONTROL_CODE = "controlCode";

	/** identifica l'attributo che indica se utilizzare la chiamata in sendRedirect */
	protected final static String ATTR_USE_SEND_REDIRECT = "usesendredirect";
	/** identifica il valore "yes" */
	protected final static String ATTRVAL_YES = "yes";
	/** identifica l'attributo che contiene l'id dell'operazione da eseguire */
	protected final static String ACT = "act";
	/** identifica l'attributo che contiene il comando da eseguire */
	protected final static String CMD = "cmd";
	/** Comando per l'accesso alla pagina di stato */
	protected static final String CMD_QUAMEZO_STATUS = "quamezo-status";
	/** identifica l'attributo che contiene l'id del comando secondario da eseguire */
	private static final String CMD2 = "cmd2";
	/** identifica l'attributo che contiene l'id del comando IUD (Insert, Update, Delete)da eseguire */
	protected final static String CMDIU = "cmdIU";
	/** identifica un valore {@link #CMDIU} nullo. */
	public final static String CMDIU_NULL = "null";
	/** nome del cookie in cui è contenuto l'id dell'utente loggato (serve per il logon automatico) */
	public final static String COKIE_ID_USER = "LUId";
	/** identifica il comando di aggiornamento del messaggio di stato */
	public static final String CMD_AGGIORNA_STATUS = "aggiornaStatusMsg";
	/** In caso di {@link #unzipFile(String, String, HttpServletRequest)} è il nome dell'attributo contenente l'elenco dei file contenuti nello zip scompattato */
	public static final String EXTRACTED_ZIP_FILES = "_EZF_";
	/** Percorso di default delle risorse grafiche/css */
	protected final static String PROP_CSS_DEFAULT_PATH = "/Theme";
	/** indica il percorso di ricerca del file css */
	protected final static String PROP_CSS_PATH = "cssPath";
	/** default locale part dell'indirizzo completo del locale */
	protected final static String PROP_DEFAULT_LOCALE = "it";
	/** indica il nome della href che richiama la servlet a cui tornare quando si clicca sulle pagine di errore */
	protected final static String PROP_HREF = "hrf";
	/** pagina di default per i nuovi utenti */ 
	protected final static String PROP_NEW_USER_DEFAULT_PAGE = "/newUsers.jsp";
	
	/** parametro con il nome della pagina di login; default {@value #PROP_LOGIN_DEFAULT_PAGE} */ 
	protected final static String PROP_LOGIN_PAGE = "loginPage";
	/** default: true 
	 * <br>true = usa SEMPRE 
	 * {@link javax.servlet.http.HttpServletResponse#sendRedirect(String)} altrimenti 
	 * usa solo quando specificatamente necessario */
	protected final static String PROP_USE_SEND_REDIRECT = "useSendRedirect";
	/** properties: indica la versione del software */
	public final static String PROP_SOFTWARE_VERSION =  "softwareVersion";
	/**
	 * default false
	 * <br>true indica che la servlet deve essere protetta tramite controllo utente loggato
	 */
	protected final static String PROP_SECURE_SERVLET = "secureServlet";
	/** identifica la variabile di sessione per passare il codice di controllo elettronico alla servlet successiva, 
	 * dopo che l'utente ha superato il controllo positivamente */
	public final static String SESS_CONTROL_CODE = "codiceControllo";
	/** identifica la variabile di sessione con cui si gestisce l'utente che ha completato la procedura 
	 * di login  */
	public final static String SESS_ID_USER = "loginUser_id";
	/** identifica la variabile di sessione contenente l'utente loggato  */
	public final static String  SESS_USER = "utenteLogon";
	/** identifica la variabile di sessione con cui si gestisce anche il controllo dell'utente che ha terminato 
	 * la procedura di login e del codice di controllo elettronico (è un incapsulamento delle variabili
	 * {@link #SESS_USER} e {@link #SESS_CONTROL_CODE})
	 * <br>utilizzata per controlli di accesso semplici. Per quelli più complessi utilizzare {@link #getLoginUser(HttpServletRequest)} 
	 */
	public final static String SESS_USER_CC = "utenteCC";
	
	/** pagina di login di default */ 
	protected final static String PROP_LOGIN_DEFAULT_PAGE = "/logon.jsp";
	/** properties: indica la pagina di controllo  del codice di controllo utilizzato 
	 * nell'accesso al sito */
	protected final static String PROP_CONTROL_CODE_PAGE = "controlCodePage";
	/** default controlCode.jsp */
	protected final static String PROP_CONTROL_CODE_DEFAULT_PAGE = "controlCode.jsp";
	/** Identifica l'attributo del {@link javax.servlet.ServletRequest} contenente l'url completo della richiesta */
	protected final static String PROP_REQUEST_URL = "_requestUrl";
	/** utilizzato dal metodo {@link #getApFull(HttpServletRequest)} */
	protected final static String LABEL_LOG_CMD = " cmd: ";
	/** utilizzato dal metodo {@link #getApFull(HttpServletRequest)} */
	protected final static String LABEL_LOG_ACT = " act: ";
	protected static final String DOTJSP = ".jsp";
	protected static final String BR = "<br>";
	
	/** contiene il nome dell'attributo contenente l'elenco dei linguaggi disponibili. 
	 */
	public static final String VEC_LANG_AVAILABLE="_listaLang";
	/** definisce la costante per il comando per la chiamata al metodo di ricerca via ajax
	 */
	public final static String CMD_AJ_SEARCH_TEXT = "ajst";
	/** definisce la costante per il comando della servlet per la chiamata di un file include
	 */
	public static final String CMD__INCLUDE_JSP = "_ij";
	/** prefisso dei comandi per fare chiamate a metodi Ajax di AcServlet del tipo _ajNAMEMETHOD.
	 * */
	public final static String CMD_AJ_ACTIONS_PREFIX = "aj";
	/** valore parametro su cui identificare la richiesta di target */
	protected static final String CALL_TYPE_TARGET = "_target";
	/** valore parametro su cui identificare la richiesta di body */
	protected static final String CALL_TYPE_BODY = "_body";
	/** nome del parametro da interessare in {@link #getRequestParameter(HttpServletRequest, String)} per determinare il tipo di chiamata
	 * 
	 * */
	protected final static String CALL_TYPE = "_callType";
	
	/** valore per attributo {@link #CALL_TYPE}. Identifica una chiamata che restituisce un messaggio JSon 
	 * 
	 * */
	protected final static String CALL_TYPE_JSON = "_json";
	/** identifica la chiave del messaggio da portare in output
	 * (nome dell'attributo su 
	 * {@link ServletRequest} ) */
	public final static String ATTR_MSG = "msg";
	
	/** identifica la chiave del messaggio di grant errore per i secure
	 * (nome dell'attributo su 
	 * {@link ServletRequest} ) */
	public final static String ATTR_GRANT_MSG = "grantMsg";
	
	/** identifica il comando di controllo del codice di controllo */
	public final static String CMD_CHECKCC = "checkCC";
	
	/** definisce il comando ML */ 
	public final static String CMD_ML = "ML";
	
	/** contiene il nome dell'attributo contenente la pagina da chiamare alla fine della servlet */
	protected final static String JSP_PAGE = "_jspPage";
	/** identifica il check del login tramite un cookie fornito da SSO*/
	public final static String CMDIU_CHECK_LOGIN_SSO = "checkSso";
	
	/** Comando per il check in UPD del codice fiscale */
	public static final String CMD_CHECK_USER_CF = "checkUCF";

	/** Comando per check login SSO abbinato a jsp*/
	public static final String CMD_ML_CHECKCC = "ML_CC";
	protected static final String HEADER_ACCEPT_LANGUAGE = "accept-language";
	private final static String ACT_AB_RESET_USED = "ru";
	/** Attributo in cui è presente l'oggetto {@link ApplParm} */
	public final static String ATTR_APPL_PARM = "_PARM_";
	
	/** Tag per comandi specifici dell'admin */
	public final static String TAG_MSG = "tagMsg";
	public static String PARM_CAL = "cal";

	private static Debug debug = new Debug();
	public static final String ADMIN_MENU_INDEX_JSP = "/admin/menu/index.jsp";

	private static Hashtable<String, ApplParm> getApplParms() {
		if (applParms == null) {
			applParms = new Hashtable<String, ApplParm>();
		}
		return applParms;
	}

	
	/**
	 * Overload del metodo {@link #sendMessage(HttpServletRequest, String)} in cui si aggiunge la stringa al valore precedente al posto di sovrascriverlo
	 * @param req
	 * @param msg
	 */
	protected void appendMessage(HttpServletRequest req, String msg) {
		if (req.getAttribute(ATTR_MSG) == null)
			req.setAttribute(ATTR_MSG, msg);
		else 
			req.setAttribute(ATTR_MSG, req.getAttribute(ATTR_MSG) + BR + msg);
	}
	
	protected boolean checkLoginProfile(HttpServletRequest req) {
		try {
			Users ute = getLoginUser(req);
			if (ute == null) { 
				handleDebug("Ko. Checkin profile: user is null.");
				forceJspPage(getLoginPage(null, null), req);
				return false;
			} else if (ute.getFlgValido().equals("N")) {
				handleDebug("Ko. Checkin profile: user no longer valid.");
				forceJspPage(getLoginPage(null, null), req);
				req.getSession().removeAttribute(SESS_ID_USER);
				req.getSession().removeAttribute(SESS_USER);
				return false;
			} else if (!getGrantedProfiles().equals("")) {
				StringTokenizer st = new StringTokenizer(getGrantedProfiles(), ",");
				long currentProfile = 0;
				while (st.hasMoreTokens()) {
					currentProfile = Long.parseLong(st.nextToken());
					if (ute.getId_userProfile() == currentProfile) return true;
				}
				handleDebug("Ko. Checkin profile: user grant not enough.");
				forceJspPage(getLoginPage(null, null), req);
				req.getSession().removeAttribute(SESS_ID_USER);
				req.getSession().removeAttribute(SESS_USER);
				return false;
			} else return true;
		}catch (Exception e) {
			handleDebug(e);
			return false;
		}
	}
	

	
	protected boolean checkVersion(String key) {
		String temp = "," + getSoftwareVersion();
		if (temp.indexOf("," + key) >= 0) return true;
		else return false;
	}
	
	protected boolean copyFile(String source, String target) {
	      try (FileInputStream fis  = new FileInputStream(source);
		      FileOutputStream fos = new FileOutputStream(target)) {
		      final byte[] temp = new byte[1024];
		      int nByte = 0;
			  while((nByte = fis.read(temp)) != -1) fos.write(temp,0,nByte);
		      fos.flush();
		      fis.close(); 
		      fos.close();
              return true;
	      } catch (Exception e){
	         e.printStackTrace();
	         return false;
	      }
	}

	
	/**
	 * Genera un oggetto java bean da un insieme di parametri passati in input, le variabili
	 * devono essere di tipo the database o tipo standard Java 
	 * e non devono essere array
	 * <br>in particolare le seguenti variabili di tipo java passate
	 * dal browser sono convertite in:
	 * <ul>
	 * <li>String: rimangono così
	 * <li>int: convertita in Integer
	 * <li>long: convertita in Long
	 * <li>double: convertita in Double 
	 * <li>all'interno della pagina jsp i valori devono essere inseriti dallo sviluppatore tramite apposite form.
	 * </ul> 
	 * @param req richiesta in arrivo come oggetto {@link javax.servlet.http.HttpServletRequest} contenente i parametri in arrivo tramite GET o POST http
	 * @param obj oggetto da riempire
	 */
	protected void fillObject2(final HttpServletRequest req, Object obj) {
		fillObject2(req, obj, 0);
	}

	
	/**
	 * Genera un oggetto java bean da un insieme di parametri passati in input, le variabili
	 * devono essere di tipo the database o tipo standard Java 
	 * e non devono essere array
	 * <br>in particolare le seguenti variabili di tipo java passate
	 * dal browser sono convertite in:
	 * <ul>
	 * <li>String: rimangono così
	 * <li>int: convertita in Integer
	 * <li>long: convertita in Long
	 * <li>double: convertita in Double 
	 * <li>all'interno della pagina jsp i valori devono essere inseriti dallo sviluppatore tramite apposite form.
	 * </ul>
	 * @param req richiesta in arrivo come oggetto {@link javax.servlet.http.HttpServletRequest} contenente i parametri in arrivo tramite GET o POST http
	 * @param index indica la parte del nome della variabile da cancellare per l'assegnazione al metodo set con il nome privato della parte
	 * index. In questo modo è possibile utilizzare variabili con indici correlati a quelli di un loop  
	 */
	protected void fillObjectOld17_1_2012(final HttpServletRequest req, Object obj, int index) {
		String parmName = "";
		String parmValue = "";
		Object objParmValue = null;
		String setMethodName = "";
		Object[] args = {null};
		Class[] param = {null};
		
		if (obj instanceof DBAdapter) ((DbInterface)obj).setReqIpAddress(req.getRemoteAddr());
		Enumeration parms = req.getParameterNames();

		while (parms.hasMoreElements()) {
			parmName = (String) parms.nextElement();
			parmValue = req.getParameter(parmName);

			if (parmName.equals("lastUpdTmst") && parmValue.indexOf(".") > 0 && obj instanceof DBAdapter) {
				Timestamp t = new Timestamp(Long.parseLong(parmValue.substring(0, parmValue.indexOf("."))));
				t.setNanos(Integer.parseInt(parmValue.substring(parmValue.indexOf(".")+1, parmValue.length())));
				((DBAdapter)obj).setLastUpdTmst(t);
			} else {
				if (index != 0) 
					if (parmName.endsWith(String.valueOf(index)))
						parmName = parmName.substring(0, parmName.lastIndexOf(String.valueOf(index)));
				try	{
					Field field = getField(obj, parmName);
					param[0] = field.getType();
					setMethodName = "set" + parmName.substring(0, 1).toUpperCase() + parmName.substring(1);
					Method mth = obj.getClass().getMethod(setMethodName, param);
					args = processParmValue(parmValue, field.getType(), getNf(), getDataFormat());
					mth.invoke(obj, args);
				} catch (NoSuchFieldException | NoSuchMethodException ex) {					
				} catch (Exception e) {
					handleDebug(e);
				}

			}
		}
		
		parms = req.getAttributeNames();
		while (parms.hasMoreElements()) {
			parmName = (String) parms.nextElement();
			objParmValue = req.getAttribute(parmName);

			if (parmName.equals("lastUpdTmst") && ((String)objParmValue).indexOf(".") > 0 && obj instanceof DBAdapter) {
				parmValue = (String)objParmValue;
				Timestamp t = new Timestamp(Long.parseLong(parmValue.substring(0, parmValue.indexOf("."))));
				t.setNanos(Integer.parseInt(parmValue.substring(parmValue.indexOf(".")+1, parmValue.length())));
				((DBAdapter)obj).setLastUpdTmst(t);
			} else 
				if (objParmValue.getClass().equals(String.class)) {
					if (index != 0) 
						if (parmName.endsWith(String.valueOf(index)))
							parmName = parmName.substring(0, parmName.lastIndexOf(String.valueOf(index)));
					try	{
						Field field = getField(obj, parmName);
						param[0] = field.getType();
						setMethodName = "set" + parmName.substring(0, 1).toUpperCase() + parmName.substring(1);
						Method mth = obj.getClass().getMethod(setMethodName, param);
						args = processParmValue((String) objParmValue, field.getType(), getNf(), getDataFormat());
						mth.invoke(obj, args);
					} catch (NoSuchFieldException ex) {					
					} catch (Exception e) {
						handleDebug(e);
					}
				}
		}
	}

	
	/**
	 * Forza la pagina jsp di output.
	 * @param newJspPage indirizzo pagina
	 * @param req oggetto di tipo {@link javax.servlet.http.HttpServletRequest}.
	 */
	protected void forceJspPage(String newJspPage, HttpServletRequest req) {
		req.setAttribute(JSP_PAGE, newJspPage);
	}
	
	/**
	 * 
	 * Stesso comportamento della {@link #forceJspPage(String, HttpServletRequest)} però partendo da una pagina relativa
	 * anzich&eacute; una assoluta e perciò in grado di tener conto di eventuali cartelle  
	 * */
	protected void forceJspPageRelative(String newJspPage, HttpServletRequest req) {
		String absPage = req.getServletPath();
		absPage = absPage.substring(0,absPage.lastIndexOf('/')+1) + newJspPage;
		req.setAttribute(JSP_PAGE, absPage);
	}
	
	/**
	 * Imposta il messaggio sovrascrivendo quello eventualmente presente
	 * @param req
	 * @param msg	 */
	protected void forceMessage(HttpServletRequest req, String msg) {
		req.setAttribute(ATTR_MSG, msg);
	}
	
	protected String getAct(HttpServletRequest req) {
		return getRequestParameter(req,ACT);
	}
	
	protected final String getAct2(HttpServletRequest req) {
		return getRequestParameter(req,"act2");
	}

	
	/**
	 * Restituisce lo stesso oggetto {@link ApplParm} per tutte le servlet in uno stesso context. 
	 * le informazioni relative al database sono prese sui parametri init per il context.
	 * <br><b>Il metodo è synchronized per garantire l'integrità dell'hashtable che contiene la lista degli {@link ApplParm}
	  * @return oggetto contenente i parametri dell'application
	  * */
	private final synchronized ApplParm getAp() {
		return getAp(null);
	}
	
	/**
	 * ritorna la chiave dell'ApplParm nell'hashtable dei parametri applicazione
	 * @return stringa chiave di accesso ad ApplParm
	 */
	private String getApKey(HttpServletRequest req) {
		return (new ApplParm(getDbDriver(), getDbName(), getUserDb(), getPassword())).getApCode();
	}

	protected String getBack(HttpServletRequest req) {
		return getRequestParameter(req, ATTR_BACK).trim();
	}

	/**
	 * Pagina da inoltrare scelta dalla richiesta: un percorso semplice (lettere, cifre, _ . / -, pi&ugrave; l'eventuale query)
	 * che, normalizzato, non cade in WEB-INF o META-INF, le cartelle che il container non serve al client.
	 */
	protected static boolean isIncludablePage(String page) {
		String path = page.split("\\?", 2)[0];
		return path.matches("[\\w./-]*") && !Paths.get("/", path).normalize().toString().toUpperCase().matches("/(WEB|META)-INF.*");
	}

	protected boolean isLocalUrl(String url, HttpServletRequest req) {
		try {
			URI uri = new URI(url);
			if (uri.getScheme() == null && uri.getRawAuthority() == null)
				return true;
			return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
					&& req.getServerName().equalsIgnoreCase(uri.getHost());
		} catch (URISyntaxException e) {
			return false;
		}
	}
	
	/** Recupera il comando della servlet */
	protected String getCmd(HttpServletRequest req) {
		return getRequestParameter(req, CMD);
	}
	
	/** Recupera il comando secondario della servlet */
	protected String getCmd2(HttpServletRequest req) {
		return getRequestParameter(req, CMD2);
	}
	
	protected String getCmdIU(HttpServletRequest req) {
		return getRequestParameter(req, CMDIU);
	}
	
	/**
	 * Ritorna il parametro di context connectionLifeTime, 0 se non specificato  
	 */
	private int getConnectionLifeTime() {
		if (getServletContext().getInitParameter("connectionLifeTime") != null) 
			return Integer.parseInt(getServletContext().getInitParameter("connectionLifeTime"));
		else return 0;
	}
	
	private Long getCookieLoginUserId(HttpServletRequest req, HttpServletResponse res) {
		Cookie[] cookies = req.getCookies();
		if (cookies == null) return null;
	    for (Cookie element : cookies) {
			Cookie thisCookie = element;
			if (thisCookie.getName().equals(COKIE_ID_USER)) {
				if (!thisCookie.getValue().equals(CMDIU_NULL)) {
					thisCookie.setMaxAge(Integer.MAX_VALUE);
					return Users.getLogonCookieUserId(getApFull(req), thisCookie.getValue());
				}else {
					thisCookie.setMaxAge(0);
					res.addCookie(thisCookie);
					return null;
				}
			}
		}
	    return null;
	}
	
	/** Ritorna il percorso per ricerca file css */
	protected String getCssPath() {
		if (!getWebappResource(PROP_CSS_PATH).equals("")) return getWebappResource(PROP_CSS_PATH);
		else return PROP_CSS_DEFAULT_PATH;
	}
	
	protected SimpleDateFormat getDataFormat() {
		return getApFull().getDataFormat();
	}

	private String getDbAtinavPasswd() {
		return getServletContext().getInitParameter("atinavPassword");
	}

	/** ritorna il driver del database dal parametro di context dbDriver */
	private int getDbDriver() {
		return Integer.parseInt(getServletContext().getInitParameter("dbDriver"));
	}

	/** ritorna il database su cui si deve accedere */
	protected String getDbName() {
	    return getServletContext().getInitParameter("database");
	}

	/** ritorna il nome del file di properties di sistema */
	private String getDbPropertyFile() {
		String value = null;
	    if (getServletContext().getInitParameter("dbPropertyFile") != null) 
	   		value = getServletContext().getInitParameter("dbPropertyFile");
	    else value = ApplParm.PROP_DB_PROPERTY_DEFAULT_FILE; 
	    return value;
	}
	
	/**
	 * Stato del debug, delegato a {@link Debug}
	 */
	@Override
	public boolean getDebug() {
		
		return debug.getDebug();
	}
	/**
	 * Livello del debug, delegato a {@link Debug}
	 */
	@Override
	public int getDebugLevel(){
		return debug.getDebugLevel();
	}
	
	private int getDebugLevelResource() {
		if (!getWebappResource("DEBUG_LEVEL").equals("")) return Integer.parseInt(getWebappResource("DEBUG_LEVEL"));
		else return 1;
	}
	
	/** Utilizzato per abilitare il debug da webapp resource tramite 
	 * context-param con nome=DEBUG  value=true; se mancante il debug è attivo
	 * @return
	 */
	private boolean getDebugResource() {
		if (!getWebappResource("DEBUG").isEmpty() && !getWebappResource("DEBUG").equals("true"))
			return false;
		else return true;
	}

	
	/** ritorna il percorso root dell'applicazione */
	protected String getDocBase() { 
		String docBase;
		if (getWebappResource("DOCBASE").equals("")) docBase = getServletContext().getRealPath("");
		else docBase=getWebappResource("DOCBASE");
		
		// Serve per le webapp distribuite, in cui il docbase può essere differente tra i
		//vari ambienti production 
		String webappInstance = getServletContext().getInitParameter("instance");
		if (webappInstance != null && !webappInstance.isEmpty()) {
			String docBaseI = getWebappResource("DOCBASE_" +webappInstance);
			if (!docBaseI.isEmpty()) docBase = docBaseI;
		}
		return docBase;
	}

	/** verifica l'esistenza della directory e se necessario la crea */
	public static final boolean checkAndMakeDir(String targetDir) {
		return DBAdapter.checkAndMakeDir(targetDir);
	}

	/**
	 * Cerca il campo nella classe dell'oggetto passato e nelle sue superclassi (fino a Object escluso) 
	 * @param obj
	 * @return
	 * @throws Exception {@link NoSuchFieldException} se il campo non esiste
	 */
	protected Field getField(Object obj, String parmName) throws Exception {
		Field field = null;
		Class cls = obj.getClass();
		while (!cls.equals(Object.class)) {
		    try {
		    	field = cls.getDeclaredField(parmName);
		    	break;
		    }catch(NoSuchFieldException nsfe) {
		    	cls  = cls.getSuperclass();
		    	if (cls.equals(Object.class)) {
		    		throw nsfe;
		    	}
		    }catch(Exception e) {
		    	throw e;
		    }
		} 
		return field;
	}
	
	/**
	 * Ritorna la lista dei profili abilitati separati da virgola,
	 * di default vuota.
	 * <br/>L'utilizzo è per generalizzare il controllo di accesso alle pagine
	 * */
	protected String getGrantedProfiles() {

		return "";
	}

	/**
	 * Ritorna il parametro di context initialCons, 1 se non specificato  
	 */
	private int getInitialCons() {
		if (getServletContext().getInitParameter("initialCons") != null) 
			return Integer.parseInt(getServletContext().getInitParameter("initialCons"));
		else return 1;
	}

	/** Restituisce la pagina jsp contenuta nell'attributo {@value AcServlet#JSP_PAGE} */
	protected String getJspPage(HttpServletRequest req) {
		if (req != null && req.getAttribute(JSP_PAGE) != null) return (String)req.getAttribute(JSP_PAGE);
		else return "";
	}

	/** 
	 * Restituisce il codice lingua del client 
	 * @param req
	 * */
	protected String getLang(HttpServletRequest req) {
		String l_lang=null;
		if (req != null) {
			String defaultLocaleLang = PROP_DEFAULT_LOCALE;
			if (!getWebappResource("LOCALE").isEmpty()) defaultLocaleLang = getWebappResource("LOCALE");
			
			//lingua da parametro
			if (!getRequestParameter(req,"lang").equals("")) {
				l_lang = getRequestParameter(req,"lang");
			//lingua da sessione
			}else if (req.getSession().getAttribute("lang") != null && 
					!req.getSession().getAttribute("lang").equals("")) {
				l_lang = (String) req.getSession().getAttribute("lang");
			//lingua dal profilo utente loggato
			}else {
				Users ute = getLoginUser(req);
				if (ute != null && !ute.getLang().isEmpty())
					l_lang = ute.getLang();
				//lingua dal browser 
				else {
					l_lang = Ab.getBrowserLang(req, defaultLocaleLang);
				}
			}
		}
		
		String availableLang = getParm("LANG_AVAILABLE").getTesto();
		if (!availableLang.isEmpty() && availableLang.indexOf(l_lang) < 0)
			return "en"; //impostato in inglese di default
		
		return l_lang;
	}
	

	protected String getCurrentLang(HttpServletRequest req) {
		return getRequestParameter(req,CURRENT_LANG);
	}
	
	/** 
	 * Restituisce il locale del client */
	protected Locale getLocale(HttpServletRequest req) {
		if (getLang(req) != null) {
			Locale locale=null;
			locale = Locale.forLanguageTag(getLang(req));
			return locale;
		}else {
			return Locale.ITALIAN;
		}
	}
	
	/** Recupera nome del file di log dalla risorsa LOG_FILE se specificata */
	private String getLogFile() {
		if (!getWebappResource("LOG_FILE").equals("")) return getWebappResource("LOG_FILE");
		else return "/var/log/f3jar.log";
	}

	/** ritorna la pagina da invocare per il login.
	 * <br>Il metodo può essere usato con parametri nulli 
	 */
	protected String getLoginPage(HttpServletRequest req, HttpServletResponse res) {
		if (!getWebappResource(PROP_LOGIN_PAGE).equals("")) return getWebappResource(PROP_LOGIN_PAGE);
		else return PROP_LOGIN_DEFAULT_PAGE;
	}
	
	/**
	 * ritorna lo stato del parametro {@value #PROP_USE_SEND_REDIRECT}, true se non specificato
	 * **/
	protected boolean useAlwaysSendRedirect() {
		if (getWebappResource(PROP_USE_SEND_REDIRECT).equals("true")) return true;
		else if (getWebappResource(PROP_USE_SEND_REDIRECT).equals("false")) return false; 
		else return true;
	}


	/** Restituisce l'oggetto {@link Users} associato all'utente attuale loggato.
	 */
	protected Users getLoginUser(HttpServletRequest req) {
		if (req != null) {
			HttpSession session = req.getSession(true);
			if (session.getAttribute(SESS_USER) != null) {
				return (Users) session.getAttribute(SESS_USER);
			}else return null;
		}else return null;
	}

	
	/**
	 * Restituisce il valore della variabile di sessione identificata da {@value #SESS_ID_USER} 
	 * <br>Restituisce l'id utente loggato nella sessione attiva
	 * @param req
	 * @return 0 nessun utente loggato, id utente se loggato correttamente
	 */
	protected Long getLoginUserId(HttpServletRequest req) {
		if (req != null && req.getSession(true).getAttribute(SESS_ID_USER) != null) {
			handleDebug("Ok. Login user id found in the session.");
			return (Long)req.getSession(true).getAttribute(SESS_ID_USER);
		}else {
			if (req == null)
				handleDebug("Ko. Getting login user id: no valid request.");
			else
				handleDebug("Ko. Getting login user id: no valid id in the session ." );
			return 0L;
		}	
	}
	/** ritorna la lista dei destinatari in copia nascosta (parametro BCC) */
	protected String getMailBcc() {
		if (!getParm("BCC").getTesto().equals("")) return getParm("BCC").getTesto();
		else if (!getWebappResource("BCC").equals("")) return getWebappResource("BCC");
		else return null;
	}
	
	/** ritorna la lista dei destinatari in copia (parametro CC) */
	protected String getMailCc() {
		if (!getParm("CC").getTesto().equals("")) return getParm("CC").getTesto();
		else if (!getWebappResource("CC").equals("")) return getWebappResource("CC");
		else return null;
	}
	
	/** ritorna il mittente del messaggio (parametro FROM) */
	protected String getMailFrom() {
		if (!getParm("FROM").getTesto().equals("")) return getParm("FROM").getTesto();
		else if (!getWebappResource("FROM").equals("")) return getWebappResource("FROM");
		else return null;
	}
	
	/** ritorna l'indirizzo al quale spedire eventuali messaggi di debug */
	protected String getMailToDebug() {
		if (!getParm("TO_DEBUG").getTesto().equals("")) return getParm("TO_DEBUG").getTesto();
		else if (!getWebappResource("TO_DEBUG").equals("")) return getWebappResource("TO_DEBUG");
		else return null;
	}

	/** ritorna il testo relativo all'indirizzo del server smtp */
	protected String getMailSMTPServer() {
		if (!getParm("SMTP").getTesto().equals("")) return getParm("SMTP").getTesto();
		else if (!getWebappResource("SMTP").equals("")) return getWebappResource("SMTP");
		else return "";
	}

	/** ritorna il soggetto del messaggio (parametro SUBJECT) */
	protected String getMailSubject() {
		if (!getParm("SUBJECT").getTesto().equals("")) return getParm("SUBJECT").getTesto();
		else if (!getWebappResource("SUBJECT").equals("")) return getWebappResource("SUBJECT");
		else return "";
	}
	
	/** ritorna la lista dei destinatari standard da 
	 * utilizzare in caso di mancata specifica del destinatario (parametro TO) */
	protected String getMailTo() {
		if (!getParm("TO").getTesto().equals("")) return getParm("TO").getTesto();
		else if (!getWebappResource("TO").equals("")) return getWebappResource("TO");
		else return null;
	}


	/**
	 * ritorna il valore del parametro di context maxConnectionHits, se non specificato torna zero 
	 */
	private int getMaxConnectionHits() {
		if (getServletContext().getInitParameter("maxConnectionHits") != null)
			return Integer.parseInt(getServletContext().getInitParameter("maxConnectionHits"));
		else return 0;
	}
	
	/** ritorna il parametro di context maxCons, 20 se non specificato.
	 */
	private int getMaxCons() {
		if (getServletContext().getInitParameter("maxCons") != null) 
			return Integer.parseInt(getServletContext().getInitParameter("maxCons"));
		else return 20;
	}
	
	/** Recupera il numero massimo di cifre decimali accettate 
	 * <br>Se non specificato torna default 2 
	 * */
	protected int getMaximumFractionDigits() {
		if (!getWebappResource("maximumFractionDigits").equals("")) return Integer.parseInt(getWebappResource("maximumFractionDigits"));
		else return 2;
	}

	/** Recupera il numero minimo di cifre decimali accettate 
	 * <br>Se non specificato torna default 2 
	 * */
	protected int getMinimumFractionDigits() {
		if (!getWebappResource("minimumFractionDigits").equals("")) return Integer.parseInt(getWebappResource("minimumFractionDigits"));
		else return 2;
	}

	/** ritorna la pagina per i nuovi utenti; default {@value #PROP_NEW_USER_DEFAULT_PAGE}
	 */
	protected String getNewUserPage() {
		if (!getWebappResource(PROP_NEW_USER_PAGE).equals("")) return getWebappResource(PROP_NEW_USER_PAGE);
		else return PROP_NEW_USER_DEFAULT_PAGE;
	}
	
	/** 
	 * Restituisce l'oggetto formato numeri a 2 cifre decimali */
	protected NumberFormat getNf() {
		return getNf2();
	}
	
	/**
	 *  Restituisce l'oggetto formato numeri senza cifre decimali */
	protected NumberFormat getNf0() {
		return getApFull().getNf0();
	}
	
	/**
	 *  Restituisce l'oggetto formato numeri a 2 cifre decimali */
	protected NumberFormat getNf2() {
		return getApFull().getNf2();
	}
	/**
	 *  Restituisce l'oggetto formato numeri a 3 cifre decimali */
	protected NumberFormat getNf3() {
		return getApFull().getNf3();
	}
	/**
	 *  Restituisce l'oggetto formato numeri a 4 cifre decimali */
	protected NumberFormat getNf4() {
		return getApFull().getNf4();
	}
	
	/** Recupera il numero della pagina corrente di visualizzazione dati
	 * <br/>tenta prima tramite il parametro {@value #CONST_PAGE_NUMBER} e poi tramite l'attributo {@value #CONST_PAGE_NUMBER}..
	 * 
	 * <br/>torna 1 se non trova nulla o il valore non è valido
	 * */
	protected final int getPageNumber(HttpServletRequest req) {
		String temp;
		
		if (req.getParameter(CONST_PAGE_NUMBER) != null && !req.getParameter(CONST_PAGE_NUMBER).equals("")) 
		{
			temp = req.getParameter(CONST_PAGE_NUMBER);
		} 
		else
			if (req.getAttribute(CONST_PAGE_NUMBER) != null)
			{
				temp = (String) req.getAttribute(CONST_PAGE_NUMBER);
			}
			else
			{
				temp = "1";
			}
		int pn;
		try
		{
			pn = Integer.parseInt(temp);
		}
		catch (Exception e)
		{
			pn = 1;
		}
		return (pn == 0 ? 1 : pn); //pagenumber sia almeno 1!!
	}
	
	
	/** ritorna il numero di linee per pagina dal parametro {@value #CONST_PAGE_ROW} della request, 
	 * altrimenti dal parametro di context omonimo, altrimenti 20. */
	protected int getPageRow(HttpServletRequest req) {
		if (req != null && getRequestLongParameter(req, CONST_PAGE_ROW) > 0L) 
			return (int)getRequestLongParameter(req, CONST_PAGE_ROW);
		
		if (getServletContext().getInitParameter(CONST_PAGE_ROW) != null)
			return new Integer(getServletContext().getInitParameter(CONST_PAGE_ROW));
		
		return 20; 
	}
	
	/** ritorna il numero di linee per pagina senza considerare la request */
	@Deprecated
	protected int getPageRow() {
		return getPageRow(null);
	}

	/**
	 * Torna il parametro associato alla chiave. 
	 * Ritorna sempre un oggetto {@link Parm} anche vuoto ma mai NULL.
	 * */
	public Parm getParm(String theKey) {
		if (getApFull() != null)
			return getApFull().getParm(theKey);
		else
			return new Parm();
	}
	private String getPassword() {
		if (getServletContext().getInitParameter("password") != null) return getServletContext().getInitParameter("password");
		else return "";
	}

	/** ritorna il path di upload per file */
	@Deprecated
	protected String getPathUpload() {
		if (!getWebappResource("filePathName").equals("")) 
			return getWebappResource("filePathName");
		else return getDocBase() + "/Icons ";
	}
	
	/** esegue il trim del valore ritornato (NumberFormat).
	 * <br>Se non riesce ritorna <code>0.0</code>
	 * @param req
	 * @param parmName
	 * @return valore double con il parametro scelto
	 */
	protected double getRequestDoubleParameter(HttpServletRequest req, String parmName) {
		try	{
			Number num = 
				getNf().parse(getRequestParameter(req, parmName).trim().equals("")? "0" : getRequestParameter(req, parmName).trim());
			return	num.doubleValue();
		}catch(Exception e){
			handleDebug(e, 2);
			return 0.0;
		}	
	}

	/** 
	 * @param parmName
	 * @return valore data del parametro scelto
	 */
	protected Date getRequestDateParameter(HttpServletRequest req, String parmName) {
		return DBAdapter.getDateFromString(getRequestParameter(req, parmName));
	}
	
	protected Timestamp getRequestTmstParameter(HttpServletRequest req, String parmName) {
		String parmValue = getRequestParameter(req, parmName);
		if (!parmValue.isEmpty()) {
			Timestamp t = new Timestamp(Long.parseLong(parmValue.substring(0, parmValue.indexOf("."))));
			t.setNanos(Integer.parseInt(parmValue.substring(parmValue.indexOf(".")+1, parmValue.length())));
			return t;
		}else return null;
	}
	
	/** 
	 * @param parmName
	 * @return valore time del parametro scelto */
	protected Time getRequestTimeParameter(HttpServletRequest req, String parmName) {
		return DBAdapter.getTimeFromString(getRequestParameter(req, parmName));
	}
	
	/**
	 * esegue il trim del valore ritornato 
	 * @param parmName
	 * @return valore long con il parametro scelto
	 */
	protected long getRequestLongParameter(HttpServletRequest req, String parmName) {
		if (getRequestParameter(req, parmName).equals("")) 
			return 0L;
		try	{
			return	Long.parseLong(getRequestParameter(req, parmName).trim());
		}catch(Exception e){
			handleDebug(e, 2);
			return 0L;
		}	
	}

	/**
	 * 
	 * prova prima a recuperare l'attributo e se non riesce fa lo stesso con il parametro 
	 * @param req
	 * @param parmName
	 * @return
	 */
	protected String getRequestParameter(HttpServletRequest req, String parmName) {
		if (req.getAttribute(parmName) != null) 
			return req.getAttribute(parmName).toString();
		else if (req.getParameter(parmName) != null) 
			return req.getParameter(parmName);
		else
			return "";
	}


	private boolean getReuseCons() {
		if (getServletContext().getInitParameter("reuseCons") != null) return Boolean.valueOf(getServletContext().getInitParameter("reuseCons"));
		else return true;
	}
	
	/** ritorna il valore della versione del software dal parametro VERSION
	 *<br>se non presente prende il parametro di context {@value #PROP_SOFTWARE_VERSION}  */
	protected String getSoftwareVersion() {
		String temp = getParm("VERSION").getTesto();
		if (temp.isEmpty()) {
			if (getServletContext().getInitParameter(PROP_SOFTWARE_VERSION) != null) 
				return getServletContext().getInitParameter(PROP_SOFTWARE_VERSION);
			else return "";
		}
		return temp;
	}

	/** Recupera il formato dell'ora */
	protected SimpleDateFormat getTimeFormat() {
		return getApFull().getTimeFormat();
	} 
	
	
	/**
	 * ritorna il nome da utilizzare per l'upload dei file, basato sul tempo corrente
	 * */
	protected String getTimeNameForFileUpload() {
		return DBAdapter.getTimeNameForFileUpload();
	}
	
	/**
	 * torna il parametro di context timeout, 300 se non specificato
	 */
	private int getTimeout() {
		if (getServletContext().getInitParameter("timeout") != null) 
			return Integer.parseInt(getServletContext().getInitParameter("timeout"));
		else return 300;
	}
	
	/**
	 * Ritorna un nuovo oggetto {@link Users} basato sui parametri dell'applicazione
	 */
	protected Users getUser(HttpServletRequest req) {
		return  new Users(getApFull(req));
	}

	private String getUserDb() {
		if (getServletContext().getInitParameter("user") != null) return getServletContext().getInitParameter("user");
		else return "";
	}
	
	private String getCatalog() {
		if (getServletContext().getInitParameter("catalog") != null && !getServletContext().getInitParameter("catalog").equals("")) return getServletContext().getInitParameter("catalog");
		else return null;
	}
	
	/**
	 * Ritorna la risorsa cercandola dapprima nel web.xml
	 * e successivamente nelle risorse dell'applicazione; "" se non trovata
	 */
	protected String getWebappResource(String resourceName) {
		String value = "";
		if (getServletContext().getInitParameter(resourceName) != null) 
			value = getServletContext().getInitParameter(resourceName);
		else if (!getApFull().getResource(resourceName).equals(""))
			value = getApFull().getResource(resourceName);
		else value = "";
		return value;
	}

	@Override
	public void handleDebug(Exception exception) {
		debug.handleDebug(exception);
	}

	@Override
	public void handleDebug(Exception exception, int logLevel) {
		debug.handleDebug(exception, logLevel);
	}

	@Override
	public void handleDebug(PreparedStatement ps) {
		debug.handleDebug(ps);
	}

	@Override
	public void handleDebug(PreparedStatement ps, int logLevel) {
		debug.handleDebug(ps, logLevel);
	}

	@Override
	public void handleDebug(String msg) {
		debug.handleDebug(msg);
	}

	@Override
	public void handleDebug(String msg, int logLevel) {
		debug.handleDebug(msg, logLevel);
	
	}
	
	/**
	 * Inizializza la servlet impostando file, livello e stato del debug
	 * e l'orario di avvio nelle statistiche
	 */
	@Override
	public void init() throws ServletException {
		super.init();
		setDebugFile(getLogFile());
		setDebugLevel(getDebugLevelResource());
		setDebug(getDebugResource());
		getStats().setStartTime(System.currentTimeMillis());
		handleDebug("---------- STARTING ACSERVLET REQUEST --------- ",5);
	}

	private static AcServletStats getStats() {
		return AcServletStats.INSTANCE;
	}

	/**
	 * @param fileName
	 * @return false se non esiste
	 */

	protected boolean isFileExist(String fileName) {
		return new Boolean(new File(fileName).exists());
	}
	
	/** torna true se il nome del file passato ha estensione htm o html, false altrimenti */
	public boolean isMessageHtml(String fileName) {
		String fileType = fileName.substring(fileName.lastIndexOf(".")+1,fileName.length()).toLowerCase();
		if (fileType.toLowerCase().equals("htm") || 
			fileType.toLowerCase().equals("html")) return true;
		else return false;
	}
	
	protected boolean isRegisterServlet() {
		return false;
	}
	/**
	 *  Ritorna il parametro standard di protezione servlet
	 *  tramite il parametro globale {@value #PROP_SECURE_SERVLET}.
	 * */
	protected boolean isSecureServlet(HttpServletRequest req) {
		String temp = getWebappResource(PROP_SECURE_SERVLET);
		if (temp.toLowerCase().equals("true")) return true;
		else return false;
	}
	
	/**
	 * Recupera il parametro USE_LOGON_COOKIE che identifica se abilitare l'utilizzo dei cookie 
	 * per il logon.
	 * <br>Qualsiasi valore diverso da "true" lo disabilita
	 */
	public boolean isUseLogonCookie() {
		String temp = getWebappResource("USE_LOGON_COOKIE");
		if (temp.toLowerCase().equals("true")) 
			return true;
		else return false;
	}
	
	/**
	 * Ritorna true se l'utente risulta loggato.
	 * <br>Controlla l'id relativo all'utente attualmente loggato. 
	 */
	protected boolean isUserLogged(HttpServletRequest req, HttpServletResponse res) {
		if (getLoginUserId(req) != null && getLoginUserId(req) > 0 &&
				checkLoginProfile(req)) {
			//put cookie
			if (isUseLogonCookie() && getCookieLoginUserId(req,res) == null)
				putLogonCookie(req, res);
			
			return true;
		}else {
			if (isUseLogonCookie()) {
				final Long cookieUserId = getCookieLoginUserId(req, res);
				if (cookieUserId != null) {
					final Users ute = getUser(req);
					ute.findByPrimaryKey(cookieUserId);
					if (ute.getDBState() == 1) req.getSession().setAttribute(SESS_USER, ute);
				}
				if (cookieUserId != null && checkLoginProfile(req)) {
					req.getSession().setAttribute(SESS_ID_USER,cookieUserId);
					req.getSession().setAttribute(SESS_USER,getLoginUser(req));
					return true;
				}else
					return false;
			}else return false;
		}	
	}
	
	
	/**
	 * Registra all'interno del log la fine della richiesta.
	 * <br>Esegue il log solo se attivo il livello di debug  
	 * */
	protected void logServletEnd(HttpServletRequest req, HttpServletResponse res) {
		if (getDebugLevel() >= 5) {
			handleDebug("\n--------- E N D   R E Q U E S T -----------",5);
		}
	}
	
	/**
	 * Registra all'interno del log i parametri passati alla servlet nella richiesta corrente.
	 * <br>Esegue il log solo se attivo il livello di debug  
	 * */
	protected void logServletStart(HttpServletRequest req, HttpServletResponse res) {
		if (getDebugLevel() >= 5) {
			StringBuffer temp = new StringBuffer();
			temp.append("\n------ S T A R T    R E Q U E S T -----\nServlet path: ");
			temp.append(req.getServletPath());
			temp.append("\n--PARAMETRI--");
			Enumeration enu = req.getParameterNames();
			while (enu.hasMoreElements()) {
				String parmName = (String)enu.nextElement();
					temp.append("\n");
				temp.append(parmName);
				temp.append(": ");
				temp.append(req.getParameter(parmName));
			}
			
			handleDebug(temp.toString(),5);
		}
	}
	private static final Object[] processParmValue(String parmValue,
			Class<?> type, 
			NumberFormat nf,
			SimpleDateFormat df) throws ParseException
	{
		Object[] retParm = {null};
		if (parmValue == null) parmValue = ""; 

		parmValue = parmValue.trim();

		// tratto le stringhe
		if (type.equals(String.class))
		{
			retParm[0] = parmValue;
		}
		else
			// create a Long Object
			if (type.equals(Long.class) || type.getName().equals("long"))
			{
				Number num = nf.parse(parmValue.isEmpty()? "0" : parmValue);
				retParm[0] = num.longValue();
			}
			else
				// create a Integer Object
				if (type.equals(Integer.class) || type.getName().equals("int"))
				{
					Number num = nf.parse(parmValue.isEmpty()? "0" : parmValue);
					retParm[0] = num.intValue();
				}
				else
					// create a Double Object
					if (type.equals(Double.class) || type.getName().equals("double"))
					{
						Number num = nf.parse(parmValue.isEmpty()? "0" : parmValue);
						retParm[0] = num.doubleValue();
					}
					else
						// create a Float Object
						if (type.equals(Float.class) || type.getName().equals("float"))
						{
							Number num = nf.parse(parmValue.isEmpty()? "0" : parmValue);
							retParm[0] = num.floatValue();
						}
						else
							// create a Boolean Object
							if (type.equals(Boolean.class) || type.getName().equals("boolean"))
							{
								retParm[0] = Boolean.valueOf(parmValue);
							}
							else
								// create a Date Object
								if (type.equals(Date.class)) 
								{
									retParm[0] = DBAdapter.getDateFromString(parmValue);	

								}
								else
									// create a Time Object
									if (type.equals(Time.class))
									{
										retParm[0] = DBAdapter.getTimeFromString(parmValue);									
									}else if (type.equals(Timestamp.class)) {
										try {
											retParm[0] = Timestamp.valueOf(parmValue);
										}catch (Exception e) {
											retParm[0] = null;
										}
									}else if (type.equals(OffsetDateTime.class)) {
										try {
											retParm[0] = OffsetDateTime.parse(parmValue);
										}catch (Exception e) {
											retParm[0] = null;
										}
									}else if (type.equals(LocalDateTime.class)) {
										try {
											retParm[0] = LocalDateTime.parse(parmValue);
										}catch (Exception e) {
											retParm[0] = null;
										}
									}else if (type.equals(LocalDate.class)) {
										try {
											retParm[0] = LocalDate.parse(parmValue);
										}catch (Exception e) {
											retParm[0] = null;
										}
									}
		return retParm;
	}
	
	/**Metodo astratto che deve gestire tutta la richiesta indicata da req e successivamente passa alla
	 * visualizzazione della pagina richiesta
	 * <p>
	 * @param req oggetto contenente tutti i parametri passati sia con metodo GET che con POST 
	 */
	protected abstract void processRequest(HttpServletRequest req, HttpServletResponse res);

	/**
	 * invia al client il cookie {@value #COKIE_ID_USER} con l'id firmato dell'utente presente nella variabile di sessione {@value #SESS_USER} (vedi {@link Users#getLogonCookie()}).
	 */
	protected void putLogonCookie(HttpServletRequest req, HttpServletResponse res) {
		Cookie theCookie = new Cookie(COKIE_ID_USER, getLoginUser(req).getLogonCookie());
		theCookie.setMaxAge(999999999);
		theCookie.setDomain(req.getServerName());
		theCookie.setPath("/");
		res.addCookie(theCookie);
	}
	
	/** Inserisce un messaggio grant per l'attributo standard grantMsg */
	protected void sendGrantMessage(HttpServletRequest req, String msg) {
		if (req.getAttribute(ATTR_GRANT_MSG) == null) req.setAttribute(ATTR_GRANT_MSG, msg);
	} 
	
	/** Invia un messaggio e-mail con le proprietà passate, usando i default per quelle mancanti 
	 * @param req oggetto servlet che fa parte della request
	 * @param prop proprietà del messaggio
	 */
	@Deprecated
	protected void sendMailMessage(HttpServletRequest req, MailProperties prop) throws Exception {
		String subject		= null; 
		String from			= null; 
		String cc			= null; 
		String bcc			= null; 
		String l_msg		= null; 
		String l_files		= null;
		String to			= null;
		String l_smtp 		= getMailSMTPServer();
		boolean isHtml		= false;
		
		// per sovrascrivere il default con quelle passate nei parametri
		cc 			= prop.getProperty("CC") == null? getMailCc() : prop.getProperty("CC"); 
		from 		= prop.getProperty("FROM") == null? getMailFrom() : prop.getProperty("FROM"); 
		bcc			= prop.getProperty("BCC") == null? getMailBcc() : prop.getProperty("BCC"); 
		subject		= prop.getProperty("SUBJECT") == null? getMailSubject() : prop.getProperty("SUBJECT"); 
		to 			= prop.getProperty("TO") == null? getMailTo() : prop.getProperty("TO"); 
		l_msg 		= prop.getProperty("MSG") == null? "Mail with no body!!!" : prop.getProperty("MSG");
		l_files		= prop.getProperty("FILES");
		if (prop.getProperty("SMTP") != null) l_smtp = prop.getProperty("SMTP");
		isHtml 		= prop.getProperty("ISHTML") == null? false : (prop.getProperty("ISHTML").equals("false")? false : true);
		
		if (to == null) {
			try {
				Users utente = getUser(req);
				utente.findByPrimaryKey(getLoginUserId(req));
				to 	=  utente.getEMail();
			} catch (Exception e){
				throw new SendFailedException("SendMailMessage(): Can't get user email");
			}
		}
		
		String mailer = "F3ct(c) mail Servlet";

		// a copy of the system properties: the host set here applies only to this message
		Properties props = new Properties(System.getProperties());
		// set l_smtp host
		props.put("mail.smtp.host", l_smtp);
		// Get session
		Session mailSession = Session.getInstance(props, null);
		mailSession.setDebug(true);
		try {
			// Define the message
			MimeMessage msg = new MimeMessage(mailSession);
			msg.setFrom(new InternetAddress(from));
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to,false));
			if (cc != null) msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc,false));
			if (bcc != null) msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc,false));
			msg.setSubject(subject);
			if (l_files == null) {
// Gestione Html
				if (isHtml) msg.setDataHandler(new DataHandler(new ByteArrayDataSource(l_msg,"text/html")));
				else msg.setText(l_msg);
			}else {	
				// split the files string
				Multipart mp = new MimeMultipart();
				MimeBodyPart mbText = new MimeBodyPart();

// Gestione Html
				if (isHtml) mbText.setDataHandler(new DataHandler(new ByteArrayDataSource(l_msg,"text/html")));
				else mbText.setText(l_msg);
				
				mp.addBodyPart(mbText);
				StringTokenizer st = new StringTokenizer(l_files,"," );
				while (st.hasMoreElements()) {
					MimeBodyPart mbFile = new MimeBodyPart();
					FileDataSource fds = new FileDataSource(st.nextToken());
					mbFile.setDataHandler(new DataHandler(fds));
					mbFile.setFileName(fds.getName());
					mp.addBodyPart(mbFile);
				}
				msg.setContent(mp);
			}
			msg.setHeader("X-Mailer", mailer);
			msg.setSentDate(new java.util.Date()); // set date of send mail
			handleDebug("Sending mail to "+to+" with subject:" + subject);
			Transport.send(msg);
			handleDebug("Mail "+to+" with subject:" + subject + " sent!");

		}catch (Exception e) {
			handleDebug("CANNOT SEND MAIL TO "+to+" with subject:" + subject,2);

			handleDebug(e,2);
			throw e;
		}
	}
	/**
	 * Invia un messaggio html con le immagini passate inserite inline 
	 * 
	 * @param req oggetto servlet che fa parte della request
	 * @param embeddedImages contiene gli oggetti {@link MailEmbededImages} con le immagini da inserire nella mail
	 * 
	 * @throws Exception In caso di errore nell'invio
	 */
	@Deprecated
	protected void sendMailMessageEmbedded(HttpServletRequest req, MailProperties prop, Vectumerator embeddedImages) throws Exception {
		String subject		= null; 
		String from			= null; 
		String cc			= null; 
		String bcc			= null; 
		String l_msg		= null; 
		String l_files		= null;
		String to			= null;
		String l_smtp 		= getMailSMTPServer();
		
		// per sovrascrivere il default con quelle passate nei parametri
		cc 			= prop.getProperty("CC") == null? getMailCc() : prop.getProperty("CC"); 
		from 		= prop.getProperty("FROM") == null? getMailFrom() : prop.getProperty("FROM"); 
		bcc			= prop.getProperty("BCC") == null? getMailBcc() : prop.getProperty("BCC"); 
		subject		= prop.getProperty("SUBJECT") == null? getMailSubject() : prop.getProperty("SUBJECT"); 
		to 			= prop.getProperty("TO") == null? getMailTo() : prop.getProperty("TO"); 
		l_msg 		= prop.getProperty("MSG") == null? "Mail with no body!!!" : prop.getProperty("MSG");
		l_files		= prop.getProperty("FILES");
		if (prop.getProperty("SMTP") != null) l_smtp = prop.getProperty("SMTP");		
		
		if (to == null) {
			try {
				Users utente = getUser(req);
				utente.findByPrimaryKey(getLoginUserId(req));
				to 	=  utente.getEMail();
			} catch (Exception e){
				throw new SendFailedException("SendMailMessage(): Can't get user email");
			}
		}
		
		String mailer = "F3ct(c) mail Servlet";
		
		// a copy of the system properties: the host set here applies only to this message
		Properties props = new Properties(System.getProperties());
		// set l_smtp host
		props.put("mail.smtp.host", l_smtp);
		// Get session
		Session mailSession = Session.getInstance(props, null);
		mailSession.setDebug(true);
		try {
			// Define the message
			MimeMessage msg = new MimeMessage(mailSession);
			msg.setFrom(new InternetAddress(from));
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to,false));
			if (cc != null) msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc,false));
			if (bcc != null) msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc,false));
			msg.setSubject(subject);
			Multipart msgBody = new MimeMultipart("mixed");
			Multipart html_mp = new MimeMultipart("related");
			
			MimeBodyPart mbText = new MimeBodyPart();
			mbText.setDataHandler(new DataHandler(new ByteArrayDataSource(l_msg,"text/html")));
			html_mp.addBodyPart(mbText);
			
			while(embeddedImages.hasMoreElements())
			{
				MailEmbededImages mei = (MailEmbededImages) embeddedImages.nextElement();
				String imagefile = mei.getFileName();
				String cid = mei.getCid();
				
				MimeBodyPart rel_bpi = new MimeBodyPart();
				FileDataSource ifds = new FileDataSource(imagefile);
				rel_bpi.setFileName(ifds.getName());
				rel_bpi.setText(mei.getImageName());
				rel_bpi.setDataHandler(new DataHandler(ifds));
				rel_bpi.setHeader("Content-ID", "<" + cid + ">");
				rel_bpi.setDisposition(MimeBodyPart.INLINE);
				html_mp.addBodyPart(rel_bpi);
			}
			
			BodyPart attach = null;
			if (l_files != null && !l_files.isEmpty()) {
				Multipart mpAttach = new MimeMultipart();
				attach = new MimeBodyPart();
				// split the files string
				StringTokenizer st = new StringTokenizer(l_files,"," );
				while (st.hasMoreElements()) {
					MimeBodyPart mbFile = new MimeBodyPart();
					FileDataSource fds = new FileDataSource(st.nextToken());
					mbFile.setDataHandler(new DataHandler(fds));
					mbFile.setFileName(fds.getName());
					mpAttach.addBodyPart(mbFile);
				}
				attach.setContent(mpAttach);
			}
			BodyPart embed = new MimeBodyPart();
			embed.setContent(html_mp);
			msgBody.addBodyPart(embed);
			if (attach != null) msgBody.addBodyPart(attach);
			msg.setContent(msgBody);
			
			msg.setHeader("X-Mailer", mailer);
			msg.setSentDate(new java.util.Date()); // set date of send mail
			
			handleDebug("Sending mail to "+to+" with subject:" + subject);
			Transport.send(msg);
			handleDebug("Mail "+to+" with subject:" + subject + " sent!");
			
		}catch (Exception e) {

			handleDebug("CANNOT SEND MAIL TO "+to+" with subject:" + subject,2);
			
			handleDebug(e,2);
			throw e;
		}
	}

	
	/** Invia un messaggio e-mail con una stringa
	 * come corpo del messaggio 
	 * @param req oggetto servlet che fa parte della request
	 * @param to destinatario
	 * @param l_msg è il corpo del messaggio
	 * @param isHtml true se è un messaggio html
	 */
	@Deprecated
	protected void sendMailMessage(HttpServletRequest req, String to, String l_msg, boolean isHtml) 
		throws Exception {
		// prepara l'input param
		MailProperties mp = new MailProperties();
		if (to != null) mp.setProperty("TO", to);
		if (l_msg != null) mp.setProperty("MSG", l_msg);
		mp.setProperty("ISHTML", isHtml? "true" : "false");
		sendMailMessage(req, mp);	
	}
	
	
	/** Invia un messaggio e-mail con una stringa
	 * come corpo del messaggio 
	 * @param req oggetto servlet che fa parte della request
	 * @param from mittente  
	 * @param to destinatario
	 * @param l_msg è il corpo del messaggio
	 * @param subject oggetto del messaggio
	 * @param isHtml true se è un messaggio html
	 */
	@Deprecated
	protected void sendMailMessage(HttpServletRequest req, 
			String from, String to, String cc, String bcc, String subject, String l_msg, boolean isHtml) 
		throws Exception {
		// prepara l'input param
		MailProperties mp = new MailProperties();
		if (from != null) mp.setProperty("FROM", from);
		if (to != null) mp.setProperty("TO", to);
		if (cc != null) mp.setProperty("CC", cc);
		if (bcc != null) mp.setProperty("BCC", bcc);
		if (subject != null) mp.setProperty("SUBJECT", subject);
		if (l_msg != null) mp.setProperty("MSG", l_msg);
		mp.setProperty("ISHTML", isHtml? "true" : "false");
		sendMailMessage(req, mp);	

	}
	
	
	/**
	 * inserisce un messaggio per l'attributo standard msg se non già presente
	 */
	protected void sendMessage(HttpServletRequest req, String msg) {
		if (req.getAttribute(ATTR_MSG) == null || 
				req.getAttribute(ATTR_MSG).equals("")) 
			req.setAttribute(ATTR_MSG, msg);
	}
	
	/**
	 * Invia il Pdf al client
	 * @param res response da utilizzare per l'invio al client 
	 * @param ba bytearrayoutputstream relativo al file
	 * @param docName nome da attribuire al file (gli spazi vengono convertiti in -)
	 */
	protected void sendPdf(HttpServletResponse res, ByteArrayOutputStream ba, String docName) {
		res.setContentType(CONTENT_TYPE_APPLICATION_PDF);
		if (!docName.toLowerCase().endsWith(".pdf")) docName+=".pdf";
		res.setHeader(HEADER_CONTENT_DISPOSITION, "inline; filename=\""+DBAdapter.convertSpacesToMinus(docName)+"\"");
		res.setContentLengthLong(ba.size());
		try {
			ServletOutputStream out = res.getOutputStream();
			ba.writeTo(out);
			out.flush();
		}catch(Exception e) {
			handleDebug(e,0);
		}
	}
	
	/** funzione di output generico di un file.
	 * <br>I file html, jsp e php vengono inviati con un redirect
	 * @param fileName percorso completo + nome del file. Tipicamente {@link #getDocBase()}+nome_file_dal_docBase
	 * @param req richiesta; il parametro "ti" indica la dimensione del buffer di invio
	 *  */
	protected void sendFile(String fileName, HttpServletRequest req, HttpServletResponse res) {
		try {
			String ext = fileName.substring(fileName.lastIndexOf('.')+1,fileName.length()).toLowerCase();
			String tipoInvio = getRequestParameter(req, "ti");
			
			if (ext.equals("html") || ext.equals("jsp") || ext.equals("php")) {
				String thePage = req.getContextPath()+fileName;
				setJspPage(thePage, req);
			
				res.sendRedirect(getJspPage(req));	
			}
			else {
				File theFile = new File(fileName);
				FileInputStream fis = null;
				if(theFile.exists()) {
					if (Arrays.asList(IMAGES_EXT.split(",")).contains(ext)) {
						res.setHeader("Content-Type", "image/" + ext);
					}else res.setContentType("application/" + ext);
					fis = new FileInputStream(theFile);
					try {
					ServletOutputStream sos = res.getOutputStream(); 
					if (tipoInvio.isEmpty()) {
						
						IOUtils.copy(fis, sos);

						sos.flush();
						sos.close();
					}else {
						
						int bufferSize = Integer.parseInt(tipoInvio);
						if ( bufferSize <= 0)
							bufferSize = 1024;
						
						final byte[] temp = new byte[bufferSize];
						int nByte = 0;
						while((nByte = fis.read(temp)) != -1) {
							sos.write(temp,0,nByte);
							sos.flush();
							res.flushBuffer();
						}	
						sos.flush();
						sos.close();
					}
					} finally {
						fis.close();
					}
				}else {
					String msg = "ERRORE!<br>AcServlet.sendFile(..): file <b>"+fileName+"</b> inesistente!";
					handleDebug(msg,2);
					res.setContentType("text/html");
					ServletOutputStream sos = res.getOutputStream();
					
					sos.print(msg);
					sos.flush();

				}
			}
		}catch (Exception e) {
			handleDebug(e,2);
			if (!res.isCommitted()) {
				try {
					res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				} catch (IOException ioe) {
					handleDebug(ioe,2);
				}
			}
		}
	}
	
	public final void service(HttpServletRequest req, HttpServletResponse response) {
		if (req.getAttribute(PROP_REQUEST_URL) == null || req.getAttribute(PROP_REQUEST_URL).equals("")) {
			//set url richiesta req
			String scheme = req.getScheme(); 
			String serverName = req.getServerName(); 
			int serverPort = req.getServerPort(); 
			String contextPath = req.getContextPath(); 
			String servletPath = req.getServletPath(); 
			String pathInfo = req.getPathInfo(); 
			String queryString = req.getQueryString(); 
			 
			  
			StringBuilder url =  
			  new StringBuilder(); 
			url.append(scheme).append("://").append(serverName); 
			 
			if (serverPort != 80 && serverPort != 443) { 
			  url.append(":").append(serverPort); 
			} 
			 
			url.append(contextPath).append(servletPath); 
			 
			if (pathInfo != null) { 
			  url.append(pathInfo); 
			} 
			if (queryString != null) { 
			  url.append("?").append(queryString); 
			} 
			req.setAttribute(PROP_REQUEST_URL, url.toString());
		}
		processRequest(req, response);
	}	
	
	public void service(ServletRequest request, ServletResponse response) throws ServletException, IOException {

		HttpServletRequest req = (HttpServletRequest)request;
		HttpServletResponse res = (HttpServletResponse)response;

		logServletStart(req, res);

		ApplParmFull apFull = getApFull(req);

		forceJspPage("", req); //inizializza la pagina 
		
		boolean blacklisted = false;
		String l_reqIp = apFull.getReqIpAddress();
		if (!l_reqIp.isEmpty()) {
			Blacklist bl = new Blacklist(getApFull());
			bl.findByIpV4(l_reqIp, true);
			if (bl.getId_blacklist() > 0) {
				blacklisted = true;
				blacklistOutput(bl, req, res);
				Log.addIpBlacklisted(getApFull(), l_reqIp, getLoginUserId(req), bl);
			}
		}

		if (blacklisted) return;
		
		if (getCmd(req).equals(CMD_QUAMEZO_STATUS) && isUserLogged(req, res) && getLoginUser(req).getId_userProfile() == 1) {
			statsMain(req, res);
			logServletEnd(req, res);
			return;
		}
		
		getStats().addTotalHit();
		getStats().addTotalHit(getServletContext().getServletContextName(), apFull.getApCode());
					
		if (!CrontabThread.isInstance(apFull) && apFull.isCrontabEnable(getServletContext()))
			CrontabThread.getInstance(apFull);
		
		boolean passRequest = false;
		//imposta alcuni valori per i parametri tipici di una AcSevlet
		request.setAttribute(ATTR_APPL_PARM, 			getAp(req));
		request.setAttribute(ATTR_DATA_FORMAT, 			getDataFormat());
		request.setAttribute(ATTR_TIME_FORMAT, 			getTimeFormat());
		request.setAttribute(ATTR_NUMBER_FORMAT,		getNf());
		request.setAttribute(ATTR_NUMBER_FORMAT0,		getNf0());
		request.setAttribute(ATTR_NUMBER_FORMAT3,		getNf3());
		request.setAttribute(ATTR_NUMBER_FORMAT4,		getNf4());
		request.setAttribute(ATTR_LOGON,				getRequestParameter(req,ATTR_LOGON));
		//imposta la lista dei linguaggi disponibili
		request.setAttribute(VEC_LANG_AVAILABLE,Lang.findAllLangAvailable(apFull));
		
		// imposta il linguaggio nel caso sia eventualmente modificato 
		if (!getRequestParameter(req,"lang").equals(""))
			req.getSession().setAttribute("lang", getRequestParameter(req, "lang"));
		if (req.getSession().getAttribute("lang") == null || 
				req.getSession().getAttribute("lang").equals(""))
			req.getSession().setAttribute("lang", getLang(req));		
		
		//aggiorna il database attivo in sessione
		if (req.getSession().getAttribute("database") != null)
			req.getSession().setAttribute("database", getDbName());
				
		if(isSecureServlet(req)){
			// è secure faccio il check
			if(isUserLogged(req,res))  {
				passRequest = true;
			}
			
			else {
				// non è autorizzato
				//le chiamate target, json e di ricerca ajax non salvano la request
				SavedHttpRequest shr = (SavedHttpRequest)req.getSession().getAttribute(ATTR_SAVED_HTTP_REQUEST);
				if (shr == null && !getCallType(req).equals(CALL_TYPE_TARGET) &&
						!getCallType(req).equals(CALL_TYPE_JSON) &&
						!getCmd(req).toLowerCase().equals(CMD_AJ_SEARCH_TEXT)) {
					shr = new SavedHttpRequest();
					shr.setCompleteRequestedURI(req.getRequestURI());
					shr.setServletPath(req.getServletPath());

					shr.setAllParametersNAttributes(req);
					if (useAlwaysSendRedirect())
						shr.setUseSendRedirect(true);
					req.getSession().setAttribute(ATTR_SAVED_HTTP_REQUEST, shr);
				}
				

				if (getCallType(req).equals(CALL_TYPE_BODY) ||
						getCallType(req).equals(CALL_TYPE_JSON) ||
						getCmd(req).toLowerCase().equals(CMD_AJ_SEARCH_TEXT) ||
						//redirect dal back tramite salvataggio sessione
						getAct(req).equals(ATTR_BACK))
					sendHtmlMsgResponse(req, res, AbMessages.getMessage(getLocale(req),"LOGIN_SESSION_CLOSED"));
				else {
					// redirect alla pagina di login oppure forward con messaggio
					if (shr != null && shr.isUseSendRedirect()) {
					String absPage = getLoginPage(req,res).startsWith("/")? req.getContextPath() + getLoginPage(req,res) : req.getContextPath() + "/" + getLoginPage(req,res);
					res.sendRedirect(absPage);
				} else {
						sendMessage(req, AbMessages.getMessage(getLocale(req),"LOGIN_SESSION_CLOSED"));
						req.setAttribute(ATTR_LOGON,"true");
						final RequestDispatcher rd = getServletContext().getRequestDispatcher(getLoginPage(null,null));
						rd.forward(req,res);
					}
				}
			}
		} else {
			// non richiede controllo di sicurezza!
			passRequest = true;
			// è stato chiesto un back: lo salva nella request salvata in sessione
			if (!getBack(req).isEmpty()) {
				 SavedHttpRequest shr = (SavedHttpRequest)req.getSession().getAttribute(ATTR_SAVED_HTTP_REQUEST);
				 if (shr == null)
					 shr = new SavedHttpRequest();
				 shr.setUseSendRedirect(useAlwaysSendRedirect());
				 shr.getAllParametersNAttributes().addElement(
						 new RequestAttribute(ATTR_BACK,getRequestParameter(req, ATTR_BACK)));
				 req.getSession().setAttribute(ATTR_SAVED_HTTP_REQUEST, shr);
			}
		}
		
		if (passRequest) {
			// le servlet di logon e registrazione non ricaricano la request salvata
			if (!(LogonSvlt.class.isInstance(this) || Logon4Svlt.class.isInstance(this)) &&
					!isRegisterServlet()) {

				final SavedHttpRequest savedHttpRequest = (SavedHttpRequest)req.getSession().getAttribute(ATTR_SAVED_HTTP_REQUEST);
				if (savedHttpRequest != null) {
					req.getSession().removeAttribute(ATTR_SAVED_HTTP_REQUEST);
					savedHttpRequest.loadRequest(req);
				}
			}
			service(req,res); //rimanda nella service che chiama il processRequest.
		}
		logServletEnd(req, res);
		
	}

	/** abilita o disabilita gli output di debug*/
	@Override
	public void setDebug(boolean flag) {
		debug.setDebug(flag);
	}
	
	/** chiama il metodo equivalente in {@link Debug} */
	@Override
	public void setDebugFile(String string) {
		debug.setDebugFile(string);
	}

	/**  chiama il metodo equivalente in {@link Debug} */
	@Override
	public void setDebugLevel(int i) {
		debug.setDebugLevel(i);
	}

	/** Definisce la pagina richiesta per la chiamata di output, se non già impostata */
	protected void setJspPage(String newJspPage, HttpServletRequest req) {
		if (req.getAttribute(JSP_PAGE) == null || 
				req.getAttribute(JSP_PAGE).equals(""))
			req.setAttribute(JSP_PAGE, newJspPage);
	}

	/** Definisce la pagina richiesta per la chiamata di output relativa al percorso della servlet, se non già impostata */
	protected void setJspPageRelative(String newJspPage, HttpServletRequest req) {
		if (req.getAttribute(JSP_PAGE) == null || 
				req.getAttribute(JSP_PAGE).equals("")) {
			String absPage = req.getServletPath();
			if (newJspPage.contains("/"))
				absPage = absPage.substring(0,absPage.lastIndexOf("/"))+newJspPage;
			else absPage = absPage.substring(0,absPage.lastIndexOf("/")+1)+newJspPage;
			req.setAttribute(JSP_PAGE, absPage);
		}
	}

	private void statsMain(HttpServletRequest req, HttpServletResponse res) {
		try
		{
			String statsFileName = req.getSession().getServletContext().getRealPath("")+"/admin/menu/stats.jsp";
			handleDebug("STATS: statsFile: "+statsFileName, 1);
			
			if (!isFileExist(statsFileName)) 
			{
				handleDebug("STATS: statsFile: "+statsFileName+" not found. Copying from resource...", 1);
				copyFile(DBAdapter.class.getResource("/com/f3/servlet/stats.jsp").getFile(),statsFileName);
			}
			
			if (getAct(req).equals(ACT_AB_RESET_ALL)) {
				  // Reset di tutte le configurazioni
				  DBAdapter.resetHashtables();
				  applParms = null;
				  ConnectionPool.resetAll();
				  
				  System.gc();
				  sendMessage(req, "ALL THE WEB APPLICATIONS HAS BEEN RESET!!");
			} else if (getAct(req).equals(ACT_AB_RESET_USED)) {
				// resetta le connessioni marcate used
				  ConnectionPool.resetOldUsed(1L);
				  System.gc();
				  sendMessage(req, "ALL USED CONNECTIONS HAS BEEN RESET!! ");
			}else if (getAct(req).equals(ACT_AB_RESET_ONE)) {
				String theWebApp = getRequestParameter(req, PARM_AB_WEB_APP_CODE);
				String theWebAppName = getRequestParameter(req, PARM_AB_WEB_APP_NAME);
				getApFull(req).resetCurrentApParms();

				DBAdapter.resetHashtables(theWebApp);
		
				System.gc();
				sendMessage(req, theWebAppName +" WEB APPLICATIONS HAS BEEN RESET!!");
			}	 else if (getAct(req).equals(ACT_AB_GARBACE_COLLECTION)) {
			  System.gc();
			  sendMessage(req, "GARBAGE COLLECTION DONE!");
			}	 
			getStats().setVersion(DBAdapter.getVersion());
			getStats().setCPools(new Vectumerator(ConnectionPool.getCpools()));
			req.setAttribute("stats", getStats());
			final RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/admin/menu/stats.jsp");
			dispatcher.forward(req, res);
		} catch(Exception exception)
		{
			handleDebug(exception,1);
			handleDebug(exception);
		}
	}

	private void blacklistOutput(Blacklist bean, HttpServletRequest req, HttpServletResponse res)
	{
		try
		{
			String jspPage = "/admin/menu/blacklist.jsp";
			String l_fileName  = req.getSession().getServletContext().getRealPath("")+jspPage;
			handleDebug("BLACKLIST: JSPFILE: "+l_fileName, 1);
			
			if (!isFileExist(l_fileName)) 
			{
				handleDebug("BLACKLIST: JSPFILE: "+l_fileName+" not found. Copying from resource...", 1);
				copyFile(DBAdapter.class.getResource("/com/f3/servlet/blacklist.jsp").getFile(),l_fileName);
			}
			req.setAttribute(BEAN, bean);
			final RequestDispatcher dispatcher = getServletContext().getRequestDispatcher(jspPage);
			dispatcher.forward(req, res);
		} catch(Exception exception)
		{
			handleDebug(exception,1);
			handleDebug(exception);
		}
	}

	/** Scompatta lo zip e mette l'elenco dei file estratti nell'attributo {@value #EXTRACTED_ZIP_FILES} */
	@SuppressWarnings("unchecked")
	protected void unzipFile(String zipFile, String pathtoExtract, HttpServletRequest req) {
		try
	      {
	      	  final int BUFFER = 2048;
	 	      Vectumerator completeFileNames = new Vectumerator();
	 	      
	 	      BufferedOutputStream dest = null;
		      FileInputStream fis = new FileInputStream(zipFile);
		      ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
		      ZipEntry entry;
		      while((entry = zis.getNextEntry()) != null) {
		         DBAdapter.printDebug("Extracting: " +entry);
		         int count;
		         final byte data[] = new byte[BUFFER];
		         // write the files to the disk
		         final File outFile = new File(pathtoExtract+"/"+entry.getName());
		         if (!DBAdapter.isInsideFolder(pathtoExtract, outFile)) {
		            DBAdapter.printDebug("Skipping entry outside target dir: " + entry.getName());
		            continue;
		         }
		         final FileOutputStream fos = new FileOutputStream(outFile);
		         
		         completeFileNames.add(entry.getName());
		         dest = new BufferedOutputStream(fos, BUFFER);
		         while ((count = zis.read(data, 0, BUFFER)) != -1) {
		            dest.write(data, 0, count);
		         }
		         dest.flush();
		         dest.close();
		      }
		      zis.close();
		      
		      req.setAttribute(EXTRACTED_ZIP_FILES, completeFileNames);
	      } catch(Exception e) {
	         e.printStackTrace();
	      }
	}

	@Deprecated
	protected void uploadFile(HttpServletRequest req, String fileName)
	{
		try{
			final BufferedInputStream bis = new BufferedInputStream(req.getInputStream());
			final FileOutputStream fos = new FileOutputStream(getPathUpload() + "/" + fileName);
			final BufferedOutputStream bos = new BufferedOutputStream(fos);
			// allocate 10k buffer
			final byte [] buffer = new byte[10000] ;
			
			int nByte;
			while ((nByte = bis.read(buffer)) != -1)			    {
				bos.write(buffer, 0, nByte);
			}
			bos.flush();
			bos.close();
			bis.close();
			
		} catch(Exception e) {
			handleDebug("Impossibile Salvare");
			handleDebug(e);
		}
	}

	@Override
	public void writeLog(String msg) {
		debug.writeLog(msg);
	}

	/** Ritorna il grant dell'utente loggato per il permesso indicato; 
	 * se la servlet non è secure torna 4
	 * */
	protected long getLoginUserGrant(HttpServletRequest req, String l_permesso) {
		if (isSecureServlet(req)) {
			try {
				return getLoginUser(req).getGrantType(l_permesso);
			}catch(Exception e) {
				handleDebug(e);
				return 0L;
			}
		}
		return 4L;
	}
	
	@Override
	public String getDebugFile() {
		
		return debug.getDebugFile();
		
	}

	/** ritorna il percorso relativo dei file temporanei, senza nome di file.
	 * <br>Utilizzata dal metodo {@link #getPathTmpFull()}
	 * */
	protected String getPathTmp() {
		return getWebappResource("PATH_TMP");
	}
	/** ritorna il percorso completo dei file temporanei, senza nome del file;
	 * uguale a {@link #getDocBase()}+{@link #getPathTmp()}. Crea la directory se non esiste */
	protected String getPathTmpFull() {
		String temp = getDocBase()+getPathTmp();
		DBAdapter.checkAndMakeDir(temp);
		return temp;
	}
	
	/**
	 * Ritorna il linguaggio del browser (codice a due lettere).
	 * <br>Se ritorna una stringa vuota il linguaggio non è identificabile
	 * @return
	 */
	@Deprecated
	public static final String getBrowserLang(HttpServletRequest req) {
		String temp = req.getHeader(HEADER_ACCEPT_LANGUAGE);
		if (temp == null) {
			final StringBuffer msg = new StringBuffer("WARNING!!!!! NO accept-language. All headers found for :");
			msg.append(req.getServletPath());
			msg.append("\n");
			Enumeration enu = req.getHeaderNames();
			while (enu.hasMoreElements()) {
				String h = (String)enu.nextElement();
				msg.append(h);
				msg.append(": ");
				msg.append(req.getHeader(h));
				msg.append("\n");
			}
			return "";
		}else return (temp.length() >= 2? temp.substring(0,2) : "");
	}
	
	/**
	 * Genera un oggetto java bean da un insieme di parametri passati in input, le variabili
	 * devono essere di tipo the database o tipo standard Java 
	 * e non devono essere array
	 * <br>in particolare le seguenti variabili di tipo java passate
	 * dal browser sono convertite in:
	 * <ul>
	 * <li>String: rimangono così
	 * <li>int: convertita in Integer
	 * <li>long: convertita in Long
	 * <li>double: convertita in Double 
	 * <li>all'interno della pagina jsp i valori devono essere inseriti dallo sviluppatore tramite apposite forms.
	 * </ul>
	 * <br>lavora solo sulle variabili con suffisso "2", ignorando gli altri valori in input. 
	 * @param req richiesta in arrivo come oggetto {@link javax.servlet.http.HttpServletRequest} contenente i parametri in arrivo tramite GET o POST http
	 * @param obj oggetto da riempire
	 */
	protected void fillObject2(final HttpServletRequest req, Object obj, int index) {
		String parmName = "";
		String parmValue = "";
		Object objParmValue = null;
		String setMethodName = "";
		Object[] args = {null};
		Class[] param = {null};

		DbInterface bean = null;

		if (obj instanceof DBAdapter) {
			bean = (DbInterface)obj;
		}
		
		Enumeration<String> parms = req.getParameterNames();
		Vector<DescLangItem> v = new Vector<DescLangItem>();
		
		while (parms.hasMoreElements()) {
			parmName = parms.nextElement();
			if (parmName.endsWith("2")) {
				parmValue = req.getParameter(parmName);
				parmName = parmName.substring(0,parmName.length()-1);
				if (parmName.equals("lastUpdTmst") && parmValue.indexOf(".") > 0 && obj instanceof DBAdapter) {
					Timestamp t = new Timestamp(Long.parseLong(parmValue.substring(0, parmValue.indexOf("."))));
					t.setNanos(Integer.parseInt(parmValue.substring(parmValue.indexOf(".")+1, parmValue.length())));
					((DBAdapter)obj).setLastUpdTmst(t);
				} else {
					//controllo desc lang
					if (obj instanceof DBAdapter && bean.useDescLangTables() &&
							parmName.indexOf('_') > 0 && parmName.indexOf('_') == parmName.length()-3) {
						//gestisce internazionalizzazione
						String campo = parmName.substring(0,parmName.indexOf("_"));
						String lang = parmName.substring(parmName.indexOf("_")+1);
						v.add(new DescLangItem(campo,lang,parmValue));
					}else {
						if (index != 0) 
							if (parmName.endsWith(String.valueOf(index)))
								parmName = parmName.substring(0, parmName.lastIndexOf(String.valueOf(index)));
						try	{
							Field field = getField(obj, parmName);
							param[0] = field.getType();
							setMethodName = "set" + parmName.substring(0, 1).toUpperCase() + parmName.substring(1);
							Method mth = obj.getClass().getMethod(setMethodName, param);
							args = processParmValue(parmValue, field.getType(), getNf(), getDataFormat());
							mth.invoke(obj, args);
						} catch (NoSuchFieldException | NoSuchMethodException ex) {					
						} catch (Exception e) {
							handleDebug(e);
						}
					}
				}
			}
		}
		
		parms = req.getAttributeNames();
		while (parms.hasMoreElements()) {
			parmName = parms.nextElement();
			if (parmName.endsWith("2")) {
				objParmValue = req.getAttribute(parmName);
				parmName = parmName.substring(0,parmName.length()-1);
				if (parmName.equals("lastUpdTmst") && ((String)objParmValue).indexOf(".") > 0 && obj instanceof DBAdapter) {
					parmValue = (String)objParmValue;
					Timestamp t = new Timestamp(Long.parseLong(parmValue.substring(0, parmValue.indexOf("."))));
					t.setNanos(Integer.parseInt(parmValue.substring(parmValue.indexOf(".")+1, parmValue.length())));
					((DBAdapter)obj).setLastUpdTmst(t);
				} else {
					//controllo desc lang
					if (obj instanceof DBAdapter && bean.useDescLangTables() && 
							parmName.indexOf('_') > 0 && parmName.indexOf('_') == parmName.length()-3) {
						//gestisce internazionalizzazione
						String campo = parmName.substring(0,parmName.indexOf("_"));
						String lang = parmName.substring(parmName.indexOf("_")+1);
						parmValue = (String)objParmValue;
						v.add(new DescLangItem(campo,lang,parmValue));
					}else {
						if (index != 0) 
							if (parmName.endsWith(String.valueOf(index)))
								parmName = parmName.substring(0, parmName.lastIndexOf(String.valueOf(index)));
						
						try	{							
							Field field = getField(obj, parmName);
							param[0] = field.getType();
							setMethodName = "set" + parmName.substring(0, 1).toUpperCase() + parmName.substring(1);
							Method mth = obj.getClass().getMethod(setMethodName, param);
							if (objParmValue instanceof String) {
								args = processParmValue((String) objParmValue, field.getType(),getNf(), getDataFormat());
							}else 
								args = processParmValue(objParmValue.toString(), field.getType(), getNf(), getDataFormat());
							mth.invoke(obj, args);
						} catch (NoSuchFieldException ex) {					

						} catch (Exception e) {
							handleDebug(e);
						}
					}
				}
			}
		}
		
		if (bean != null && v.size() > 0) {
			bean.setDescTxtLangValues(v);
		}
	}

	protected RewriteRule getRewriteRule(String theCode) {
		if (getApFull() != null)
			return getApFull().getRewriteRule(theCode);
		else return null;
	}
	/**
	 * Torna true se il parametro REWRITE_URL_ENABLE vale 1
	 */
	protected boolean getRewriteUrlEnable() {
		if (getApFull() != null)
			return getApFull().getParm("REWRITE_URL_ENABLE").getNumeroInt()==1;
		else return false;
	}
	/**
	 * Torna il parametro REWRITE_URL_LANG con le lingue per la riscrittura delle pagine; se vuoto la riscrittura non viene eseguita
	 */
	protected String getRewriteUrlLang() {
		if (getApFull() != null)
			return getApFull().getParm("REWRITE_URL_LANG").getTesto();
		else return "";
	}

	protected String[] getRequestParameters(HttpServletRequest req, String parmName) {
		if (req.getAttribute(MP_ATTR_HASH_TABLE) != null) {
			@SuppressWarnings("unchecked")
			Hashtable<String, Vector<String>> htParms = (Hashtable<String, Vector<String>>)req.getAttribute(MP_ATTR_HASH_TABLE);
			if (htParms.containsKey(parmName)) {
				final Vector<String> v = htParms.get(parmName);
				return v.toArray(new String[v.size()]);
			}
		}
		
		if (req.getAttribute(parmName) != null) 
			return new String[]{req.getAttribute(parmName).toString()};
		if (req.getParameter(parmName) != null) 
			return req.getParameterValues(parmName);
		return new String[0];
	}

	/**
	 * scrive il messaggio passato come risposta html
	 * */
	protected void sendHtmlMsgResponse(HttpServletRequest req, HttpServletResponse res, String msg) {
		res.setContentType(CONST_REQUEST_HEADER_CONTENT_TYPE_HTML);
		/// this tells allow access by origin ALL
		res.setHeader(CONST_REQUEST_HEADER_ALLOW, CONST_STAR);
		try {
			res.getWriter().write(msg);
		}catch (Exception e) {
			handleDebug(e,5);
		}
	}
	
	/**
	 * scrive il messaggio passato come risposta json
	 * */
	protected void sendJsonMsgResponse(HttpServletRequest req, HttpServletResponse res, String msg) {
		res.setContentType(CONST_REQUEST_HEADER_CONTENT_TYPE_JSON);
		//this tells allow access by origin ALL
		res.setHeader(CONST_REQUEST_HEADER_ALLOW, CONST_STAR);
		try {
			res.getWriter().write(msg);
		}catch (Exception e) {
			handleDebug(e,5);
		}
	}

	/**
	 * invia l'oggetto json passato come risposta json
	 * */
	protected void sendJsonMsgResponse(HttpServletRequest req, HttpServletResponse res, JsonObject msg) {

		sendJsonMsgResponse(req, res, msg.toString());

	}
	protected void sendCmdJspFetchPageResponse(HttpServletRequest req,HttpServletResponse res) {
		try {
			String jspPage = req.getServletPath();
			jspPage = jspPage.substring(0,jspPage.lastIndexOf('/')+1) +
					"/_fetch_" + getCmd(req) + ".jsp";

			final RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage);
			rd.forward(req,res);
		}catch (Exception e) {
			handleDebug(e,2);
		}
	}
	
	/**
	 * Recupera il tipo di chiamata, vedi {@link #CALL_TYPE}
	 */
	protected String getCallType(HttpServletRequest req) {
		return getRequestParameter(req, CALL_TYPE);
	}

	/** 
	 * Gestisce una richiesta multipart: i campi diventano attributi della request e i file vengono salvati in targetDir.
	 * In caso di errore imposta il messaggio nella request e torna false 
	 * @param req
	 * @param fileSize dimensione massima di ogni file in Kb
	 * @param fileNameParameter
	 * @param fileNameTarget
	 * @param fileTypes estensioni ammesse; null se non serve controllo 
	 */
	@SuppressWarnings("unchecked")
	protected boolean manageMultipartRequestParameters(HttpServletRequest req, int fileSize, String fileNameParameter[], 
			String fileNameTarget[], String fileTypes[], String targetDir) throws IOException {
		boolean debug = false;
		if (debug) DBAdapter.printDebug("manageMultipartRequestParameters: INIZIO CHIAMATA!!!");
		String parmName = "";
		String parmValue = "";

		HashMap<String, String> uploadedFiles = new HashMap<String, String>();
		Vectumerator completeFileNames  = new Vectumerator(); 
		Vectumerator fileNames  = new Vectumerator();
		int currentFileNameIndex = 0, currentFileTypeIndex = 0;
		String fileExt;
		String tempFileName = "";
		int realFileSize = (fileSize * fileNameParameter.length * 1024)+10240;
		
		int yourMaxMemorySize = 10000;
		// Create a factory for disk-based file items
		DiskFileItemFactory factory = new DiskFileItemFactory();
		// Set factory constraints
		factory.setSizeThreshold(yourMaxMemorySize);
		File repository = new File(getPathTmpFull());
		factory.setRepository(repository);
		
		boolean fileSizeok = true;
		Hashtable<String, Vector<String>> htParms = new Hashtable<String, Vector<String>>();
		Vector<String> parmArrays = new Vector<String>();
		
		// Create a new file upload handler
		try {
			ServletFileUpload upload = new ServletFileUpload(factory);

			// Set overall request size constraint
			upload.setSizeMax(realFileSize);
			if (debug) DBAdapter.printDebug("manageMultipartRequestParameters: trovo file.. realfilesize:"+realFileSize);
			// Parse the request
			List<FileItem> items;
			try {
				items = upload.parseRequest(req);
			}catch(Exception e) {
				// richiesta troppo grande: la rilegge con un limite maggiore e segnala l'errore sui file
				upload = new ServletFileUpload(factory);
				upload.setSizeMax(realFileSize*4);
				fileSizeok = false;
				items = upload.parseRequest(req);
			}
			// Process the uploaded items
			Iterator<FileItem> iter = items.iterator();
			while (iter.hasNext()) {
				FileItem item = iter.next();
				if (item.isFormField()) {
					parmName = item.getFieldName();
					parmValue = item.getString("UTF-8");
					
					Vector<String> parmV = null;
					if (htParms.containsKey(parmName)) {
						parmV = htParms.get(parmName);
						if (!parmArrays.contains(parmName))
							parmArrays.add(parmName);
					} else parmV = new Vector<String>();
					parmV.add(parmValue);
					
					htParms.put(parmName, parmV);
					//setto il valore nella request
					req.setAttribute(parmName, parmValue);
				} else {
					if (debug) DBAdapter.printDebug("manageMultipartRequestParameters: trovato file:"+item.getName());
					if (fileSizeok) {
						String fieldName = item.getFieldName();
						String fileName = FilenameUtils.getName(item.getName());
						if (fileName != null && !fileName.isEmpty()) {
							
							if (fileName.indexOf(".")<0) {
								//il file non ha estensione: bisogna trovare un nome univoco
								fileName = getLoginUserId(req)+"_"+getTimeNameForFileUpload()+"_"+fileName;
							}
							fileExt = "";
							
							//controllo la lista delle estensioni ammesse.. se specificata
							boolean l_flgOK = false;
							if (fileTypes != null) {
								for (int i=0;i<fileTypes.length;i++) {
									if (fileName.toLowerCase().endsWith(fileTypes[i])) {
										l_flgOK = true;
										currentFileTypeIndex = i;
										fileExt = "."+fileTypes[currentFileTypeIndex];
										break;
									}
								}
								//se non è uno dei tipi ammessi lancio un errore
								if (!l_flgOK) {
									sendMessage(req, AbMessages.getMessage(getLocale(req),"MR_FILE_ERROR"));
									final String errorFile = AbMessages.getMessage(getLocale(req),"MR_FILE_ERROR")+ " "+fileName;
									handleDebug(errorFile,5);
									return false;
								}							
							}else {
								//se fileTypes == null => tutti i tipi ammessi !!!
								fileExt = fileName.substring(fileName.indexOf('.'),fileName.length());
							}
							// cerca la correlazione fra il nome del campo in arrivo e il nome fisico
							l_flgOK = false;
							
							for (int i=0;i<fileNameParameter.length;i++) 
								if (fileNameParameter[i].equals(fieldName)) {
									l_flgOK = true;
									currentFileNameIndex = i;
									break;
								}
							
							if (l_flgOK) {
								//preparo il nome file
								if (fileNameTarget != null)
									tempFileName = targetDir + fileNameTarget[currentFileNameIndex] + fileExt;
								else tempFileName = targetDir + fileName;
								uploadedFiles.put(fileName,tempFileName);
								completeFileNames.add(tempFileName);
								fileNames.add(fileName);
								if (debug) DBAdapter.printDebug("manageMultipartRequestParameters: scrivo file "+tempFileName);
								item.write(new File(tempFileName));
								
								//controllo la size del file scritto
								File tempFile = new File(tempFileName);
								
								req.setAttribute(fieldName, fileName);

								// faccio il controllo della lunghezza
								if (tempFile.length() > (fileSize * 1024)) {
									if (debug) DBAdapter.printDebug("manageMultipartRequestParameters: "+
									" file "+tempFileName+" cancellato: troppo grosso: "+fileSize);
									//cancello il file e ne avviso la pagina chiamante
									tempFile.delete();
									appendMessage(req, AbMessages.getMessage(getLocale(req),"WARNING")+
											"("+fileName+")" + AbMessages.getMessage(getLocale(req),"MR_FILE_LENGTH_ERROR")+
											"("+fileSize+" Kb)\n");
								}
							}else {
								//campo non riconosciuto: il file viene comunque salvato
								tempFileName = targetDir + fileName;
								uploadedFiles.put(fileName,tempFileName);
								completeFileNames.add(tempFileName);
								fileNames.add(fileName);
								
								item.write(new File(tempFileName));
								File tempFile = new File(tempFileName);
								// faccio il controllo della lunghezza ugualmente	
								if (tempFile.length() > (fileSize * 1024)) {
									//cancello il file e ne avviso la pagina chiamante
									tempFile.delete();
									appendMessage(req, AbMessages.getMessage(getLocale(req),"WARNING")+"(" +
											fileName+")" + AbMessages.getMessage(getLocale(req),"MR_FILE_LENGTH_ERROR")+ "("+fileSize+" Kb)\n");
								}
								
							}
						}
					}else {
						sendMessage(req, 
								"Errore! " + AbMessages.getMessage(getLocale(req),"MR_FILE_LENGTH_ERROR")+ 
								"("+fileSize+" Kb)\n");
						handleDebug(AbMessages.getMessage(getLocale(req),"MR_FILE_LENGTH_ERROR")+ "("+fileSize+" Kb)\n",5);
						return false;
					}
					
				} //fine parte file
			} 
		
			// inserisce l'oggetto hashtable con i parametri multivalore negli attributi della request
			if (!parmArrays.isEmpty()) {
				Enumeration<String> enu = parmArrays.elements();
				Hashtable<String, Vector<String>>  htParms2 = new Hashtable<String, Vector<String>> ();
				while (enu.hasMoreElements()) {
					String arrayParm = enu.nextElement();
					htParms2.put(arrayParm, htParms.get(arrayParm));
				}
				req.setAttribute(MP_ATTR_HASH_TABLE,htParms2);
			}
			
			// setta i parametri standard dei file uploadati
			req.setAttribute(ATTR_UPLOADED_FILE_NAMES,uploadedFiles);
			req.setAttribute(ATTR_COMPLETE_ATTACH_NAME,completeFileNames);
			req.setAttribute(ATTR_ATTACH_NAME,fileNames);
			
			return true;
		}catch(Exception e) {
			appendMessage(req, e.getMessage());
			handleDebug(e);
			return false;
		}
	}
	/**
	 * Se la riscrittura per lingua è attiva, sostituisce la pagina jsp con la sua versione nella lingua corrente
	 * (nome-lang.ext) quando questa esiste
	 */
	protected void checkLangJspPage(HttpServletRequest req) {
		if (!getRewriteUrlLang().isEmpty()) {
				String jspPage = getJspPage(req);
				int idxMinus = jspPage.lastIndexOf("-");
				int idxDot = jspPage.lastIndexOf(".");
				if (idxMinus < 0 || 
						idxDot < idxMinus || 
						!getRewriteUrlLang().contains(jspPage.substring(idxMinus,idxDot))) {
					// la pagina non è già in versione multilingua
					String lang = getLang(req);

					if (getRewriteUrlLang().contains(lang) && jspPage.lastIndexOf(".") > 0) {
						int jspPageLastDot = jspPage.lastIndexOf(".");
						jspPage = jspPage.substring(0, jspPageLastDot)+"-"+ lang+
								jspPage.substring(jspPageLastDot);
						//setta la pagina solo se esiste nella directory
						String theKey = getApFull(req).getApCode()+jspPage;
						if (getJspLangPages().containsKey(theKey)) {
							if (getJspLangPages().get(theKey)) forceJspPage(jspPage,req);
						}else if (new File(getDocBase()+jspPage).exists())  {
							forceJspPage(jspPage,req);
							getJspLangPages().put(theKey, new Boolean(true));
						}else getJspLangPages().put(theKey, new Boolean(false));
					}
				}
		}
	}
	
	public final static synchronized ApplParm getStoredAp(HttpServletRequest req, Object parmKey, String lang) {
  
		if (getApplParms().containsKey(parmKey)) {
			final ApplParm ap = getApplParms().get(parmKey);
			if (req != null && !lang.isEmpty()) ap.setLangCode(lang);
			return ap;
		}
	
		return null;
	}

	/**
	 * Esegue una chiamata GET all'url indicato passando le proprietà come parametri di query
	 * @param ap parametri applicazione
	 * @param parms parametri da passare nella query string, può essere null
	 * @param theUrl url da chiamare
	 * 
	 * @return esito della chiamata
	 */
	@SuppressWarnings({ "static-method", "resource" })
	public synchronized static ResParm startRemoteCmd(ApplParmFull ap, Properties parms, String theUrl) {

		ResParm rp = new ResParm(true);
		try {
			URL url;
			if (parms != null) {
				// associa le varie proprietà da passare..
				StringBuffer p = new StringBuffer("?");
				
				Enumeration<Object> e = 	parms.keys();
		    	while (e.hasMoreElements()) {
		    		String currentKey=(String)e.nextElement();
					p.append(currentKey);
					p.append("=");
					p.append(parms.getProperty(currentKey));
					if (e.hasMoreElements()) p.append("&");
				}
				//fa il get passando i parametri..
				url = new URL(theUrl+p.toString());
				DBAdapter.printDebug("startremotecmd: chiamata a "+theUrl+p.toString());
			}else {
				//fa il get diretto!!!
				url = new URL(theUrl);
				DBAdapter.printDebug("startremotecmd: chiamata a "+theUrl);
			}
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	     
	        BufferedReader read = new BufferedReader(
	        new InputStreamReader(connection.getInputStream()));
	     
	        //legge la risposta in una stringa
	        String line;
	        String html = "";
	        for (line = read.readLine(); line != null; line = read.readLine()) {
	            html += line;
	        }
	        read.close();
	        connection.disconnect();
	        rp.setMsg("Chiamata Remota eseguita con successo");
		}
		catch (MalformedURLException ex) {
			ex.printStackTrace();
			
			rp.setException(ex);
			rp.setStatus(false);
		} catch (IOException ioex) {
			ioex.printStackTrace();
			
			rp.setException(ioex);
			rp.setStatus(false);
		}
		return rp;
		
	}
	
	protected static Hashtable<String, Boolean> getJspLangPages() {
		
		if (jspLangPages == null) {
			jspLangPages = new Hashtable<String, Boolean>();
		}
		
		return jspLangPages;
	}

	protected final synchronized ApplParmFull getApFull(HttpServletRequest req) {
		ApplParmFull apFull;
		if (req != null) {
				final StringBuilder requestUrl = new StringBuilder();
				requestUrl.append((String)req.getAttribute(PROP_REQUEST_URL));
				requestUrl.append(LABEL_LOG_CMD);
				requestUrl.append(getCmd(req));
				requestUrl.append(LABEL_LOG_ACT);
				
				final Map<String, String[]> parms = req.getParameterMap();
				requestUrl.append("\n");
				for (Map.Entry<String, String[]> entry : parms.entrySet()) {
					final String key = entry.getKey();
					final String[] values = entry.getValue();
					requestUrl.append(key);
					requestUrl.append("-");
					for (int i=0;i<values.length;i++) {
						requestUrl.append(values[i]);
						if (i+1 < values.length)
							requestUrl.append("-");
					}
					requestUrl.append("\n");
				}
				apFull = new ApplParmFull(getAp(req), 
						getLoginUserId(req).longValue(), req.getRemoteAddr(), requestUrl.toString());
		}else {
			apFull = new ApplParmFull(getAp());
		}
		
		return apFull;
		
	}

	protected final synchronized ApplParmFull getApFull() {
		return getApFull((HttpServletRequest)null);
	}

	/**
	 * Restituisce lo stesso oggetto per tutte le servlet in uno stesso context. 
	 * le informazioni relative al database sono prese sui parametri init per il context.
	 * <br><b>Il metodo è synchronized per garantire l'integrità dell'hashtable che contiene la lista degli {@link ApplParm}
	  * @return oggetto contenente i parametri dell'application
	  * */
	private final synchronized ApplParm getAp(HttpServletRequest req) {
		final String parmKey = getApKey(req);
		if (getApplParms().containsKey(parmKey)) {
			final ApplParm ap = getApplParms().get(parmKey);
			String l_lang = "";
			if (req != null)
				l_lang = getLang(req);
			if (!l_lang.isEmpty())
				ap.setLangCode(l_lang);
			return ap;
		}

		final ApplParm apMain = new ApplParm(
			getDbDriver(), 
			getDbName(), 
			getCatalog(),
			getUserDb(), 
			getPassword(),
			getInitialCons(), 
			getMaxCons(), 
			getTimeout());
		
		apMain.setReuseCons(getReuseCons());
		apMain.setMaxConnectionHits(getMaxConnectionHits());
		apMain.setConnectionLifeTime(getConnectionLifeTime());
		apMain.setPropertyFileName(getDbPropertyFile());
		
		if (req != null)
			apMain.setLangCode(getLang(req));
		
		getApplParms().put(parmKey,apMain);
		
		return apMain;
	}

	/**
	 * Genera un oggetto java bean da un insieme di parametri passati in input, le variabili
	 * devono essere di tipo the database o tipo standard Java 
	 * e non devono essere array
	 * <br>in particolare le seguenti variabili di tipo java passate
	 * dal browser sono convertite in:
	 * <ul>
	 * <li>String: rimangono così
	 * <li>int: convertita in Integer
	 * <li>long: convertita in Long
	 * <li>double: convertita in Double 
	 * <li>all'interno della pagina jsp i valori devono essere inseriti dallo sviluppatore tramite apposite form.
	 * </ul>
	 * @param req richiesta in arrivo come oggetto {@link javax.servlet.http.HttpServletRequest} contenente i parametri in arrivo tramite GET o POST http
	 */
	protected void fillObject(final HttpServletRequest req, Object obj) {
		fillObject(req, obj, 0);
	}

	/**
	 * Genera un oggetto java bean da un insieme di parametri passati in input, le variabili
	 * devono essere di tipo the database o tipo standard Java 
	 * <br>in particolare le seguenti variabili di tipo java passate
	 * dal browser sono convertite in:
	 * <ul>
	 * <li>String: rimangono così
	 * <li>int: convertita in Integer
	 * <li>long: convertita in Long
	 * <li>double: convertita in Double 
	 * <li>List: valori separati da virgola convertiti nel tipo degli elementi
	 * <li>all'interno della pagina jsp i valori devono essere inseriti dallo sviluppatore tramite apposite form.
	 * </ul>
	 * @param req richiesta in arrivo come oggetto {@link javax.servlet.http.HttpServletRequest} contenente i parametri in arrivo tramite GET o POST http
	 * @param index indica la parte del nome della variabile da cancellare per l'assegnazione al metodo set con il nome privato della parte
	 * index. In questo modo è possibile utilizzare variabili con indici correlati a quelli di un loop  
	 */
	protected void fillObject(final HttpServletRequest req, Object obj, int index) {
		String parmName = "";
		String parmValue = "";
		Object objParmValue = null;
		String setMethodName = "";
		Object[] args = {null};
		Class[] param = {null};
		DbInterface bean = null;

		if (obj instanceof DBAdapter) {
			bean = (DbInterface)obj;
		}
		
		Enumeration<String> parms = req.getParameterNames();
		Vector<DescLangItem> vecDescLangItem = new Vector<DescLangItem>();
		
		while (parms.hasMoreElements()) {
			parmName = parms.nextElement();	
			parmValue = req.getParameter(parmName);
			if (parmName.equals("lastUpdTmst") && parmValue.indexOf(".") > 0 && obj instanceof DBAdapter) {
				Timestamp t = new Timestamp(Long.parseLong(parmValue.substring(0, parmValue.indexOf("."))));
				t.setNanos(Integer.parseInt(parmValue.substring(parmValue.indexOf(".")+1, parmValue.length())));
				((DBAdapter)obj).setLastUpdTmst(t);
			} else { 
				if (obj instanceof DBAdapter && bean.useDescLangTables() &&
						parmName.indexOf('_')>0 && parmName.indexOf('_') == parmName.length()-3) {

					String campo = parmName.substring(0,parmName.indexOf("_"));
					String lang = parmName.substring(parmName.indexOf("_")+1);
					vecDescLangItem.add(new DescLangItem(campo,lang,parmValue));
				} else {
					if (index != 0) 
						if (parmName.endsWith(String.valueOf(index)))
							parmName = parmName.substring(0, parmName.lastIndexOf(String.valueOf(index)));
					try	{
						Field field = getField(obj, parmName);
						Class<?> fieldType = field.getType();

						// Gestione List<...>
						if (List.class.isAssignableFrom(fieldType)) {
							ParameterizedType listType = (ParameterizedType) field.getGenericType();
							Class<?> itemType = (Class<?>) listType.getActualTypeArguments()[0];

							// Split in base alla virgola
							List<Object> parsedList = new ArrayList<>();
							for (String s : parmValue.split(",")) {
								Object[] parsed = processParmValue(s.trim(), itemType, getNf(), getDataFormat());
								parsedList.add(parsed[0]);
							}

							setMethodName = "set" + parmName.substring(0, 1).toUpperCase() + parmName.substring(1);
							Method mthList = obj.getClass().getMethod(setMethodName, List.class);
							mthList.invoke(obj, parsedList);

						} else {
							param[0] = fieldType;
							setMethodName = "set" + parmName.substring(0, 1).toUpperCase() + parmName.substring(1);
							Method mth = obj.getClass().getMethod(setMethodName, param);
							args = processParmValue(parmValue, field.getType(), getNf(), getDataFormat());
							mth.invoke(obj, args);
						}
					} catch (NoSuchFieldException nsf) {
						handleDebug(nsf);
					} catch (NoSuchMethodException nsm) {
						handleDebug(nsm);
					} catch (Exception e) {
						handleDebug(e);
					}
				}
			}
		}
		
		parms = req.getAttributeNames();
		while (parms.hasMoreElements()) {
			parmName = parms.nextElement();
			objParmValue = req.getAttribute(parmName);
		
			if (parmName.equals("lastUpdTmst") && ((String)objParmValue).indexOf(".") > 0 && obj instanceof DBAdapter) {
				parmValue = (String)objParmValue;
				Timestamp t = new Timestamp(Long.parseLong(parmValue.substring(0, parmValue.indexOf("."))));
				t.setNanos(Integer.parseInt(parmValue.substring(parmValue.indexOf(".")+1, parmValue.length())));
				((DBAdapter)obj).setLastUpdTmst(t);
			} else {
				if (obj instanceof DBAdapter && bean.useDescLangTables() &&
						parmName.indexOf('_') > 0 && parmName.indexOf('_') == parmName.length()-3) {

					//campo da salvare x tabella strlang
					String campo = parmName.substring(0,parmName.indexOf("_"));
					String lang = parmName.substring(parmName.indexOf("_")+1);
					parmValue = (String)objParmValue;
					vecDescLangItem.add(new DescLangItem(campo,lang,parmValue));
				} else {
					if (index != 0) 
						if (parmName.endsWith(String.valueOf(index)))
							parmName = parmName.substring(0, parmName.lastIndexOf(String.valueOf(index)));
					try	{							
						Field field = getField(obj, parmName);
						param[0] = field.getType();								
						setMethodName = "set" + parmName.substring(0, 1).toUpperCase() + parmName.substring(1);
						Method mth = obj.getClass().getMethod(setMethodName, param);
						if (objParmValue instanceof String) {
							args = processParmValue((String) objParmValue, field.getType(),getNf(), getDataFormat());
						}else 
							args = processParmValue(objParmValue.toString(), field.getType(), getNf(), getDataFormat());
						mth.invoke(obj, args);
					} catch (NoSuchFieldException ignored) {					
					} catch (Exception e) {
						handleDebug(e);
					}
				}
			}
		}
		
		if (bean != null && vecDescLangItem.size() > 0) {
			bean.setDescTxtLangValues(vecDescLangItem);
		}
	}
	
	/**
	 * get the request IP address from the request header.
	 * @param request - HttpServletRequest.
	 * @return - String 
	 */
	public String getRequestIp(HttpServletRequest request) {
		String ipAddress = request.getHeader(X_FORWARDED_FOR); 
        if (ipAddress == null) { 
            ipAddress = request.getRemoteAddr(); 
        }
        return ipAddress; 
    }  
	
	public String executeCommand(String command)
	{
		StringBuffer output = new StringBuffer();
		try {
			Process p = Runtime.getRuntime().exec(command);
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = "";
			while ((line = reader.readLine()) != null)
			{
				output.append(line + "\n");
			}
			p.waitFor();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return output.toString();
	}
	public ResParm isRequestFromCrawler(HttpServletRequest req) {
		String userAgent = req.getHeader(USER_AGENT);
		ResParm rp = new ResParm(false,userAgent);
		if(!StringUtils.isEmpty(userAgent)) {
			for(String ele:getCRAWLER_BOT_HS(getApFull())) {
				if(userAgent.toLowerCase().contains(ele)) {
					rp.setStatus(true);
					break;
		    	}
		    }
		} 
		if (!rp.getStatus()) {
			System.out.println("isRequestFromCrawler: User Agent : "+userAgent);
		}
		return rp;
	}

	/**
	 * Carica una sola volta la lista dei crawler dal parametro CRAWLER_BOT_LIST
	 * @param apFull
	 * @return
	 */
	private static synchronized HashSet<String> getCRAWLER_BOT_HS(ApplParmFull apFull) {
		if (CRAWLER_BOT_HS == null) {
			final HashSet<String> hs = new HashSet<String>();
			StringTokenizer st = new StringTokenizer(apFull.getParm("CRAWLER_BOT_LIST").getTesto(), ",");
			while (st.hasMoreTokens()) {
				final String row = st.nextToken().toLowerCase();
				
				hs.add(row);
			}
			CRAWLER_BOT_HS = hs;
		}
		return CRAWLER_BOT_HS;
	}
	/**
	 * resetta le proprietà statiche, in modo che vengano ricaricate dal db.
	 * 
	 */
	public static final void resetStaticVars() {
		CRAWLER_BOT_HS = null;
		
	}
	/**
	 * Invoca il metodo pubblico "_"+cmd della servlet corrente con la request e la response
	 */
	protected ResParm callCmdMethod(HttpServletRequest req, HttpServletResponse res) {
		Method cmdMethod = null;
		ResParm rp = new ResParm(true);
		try
		{
			cmdMethod = getOtherCmdMethod(getCmd(req));
			if(cmdMethod != null)
			{
				final Object[] args = { req, res};
				cmdMethod.invoke(this, args);
			}		
			else
			{
				rp.setStatus(false);
			}
			return rp;
		}	
		catch(InvocationTargetException ie)
		{
			final Throwable cause = ie.getCause();
			DBAdapter.printDebug("Eccezione lanciata dal metodo: ");
			DBAdapter.printDebug(cause.toString());
			handleDebug(ie, 0);
			DBAdapter.printDebug(cmdMethod.toString());
			rp.setStatus(false);
			rp.setMsg("Errore! Eccezione lanciata dal metodo: " + cause);
			return rp;
		}	
		catch(Exception e)
		{
			handleDebug(e, 0);
			DBAdapter.printDebug(cmdMethod.toString()+"\n"+e.getMessage());
			rp.setStatus(false);
			rp.setMsg("Errore!: "+e.getMessage());
			return rp;
		}
	}
	@SuppressWarnings("unchecked")
	private Method getOtherCmdMethod(String cmd) {
		String mthKey = this.getClass().toString()+"_"+cmd;
		if (otherCmdMethods.containsKey(mthKey)) {
			return otherCmdMethods.get(mthKey);
		}else {
			Class[] parms = {HttpServletRequest.class, HttpServletResponse.class};
			Class currentClass = this.getClass();
			try {
				Method cmdMethod = currentClass.getMethod("_"+cmd, parms);
				otherCmdMethods.put(mthKey, cmdMethod);
				return cmdMethod;
			}catch(NoSuchMethodException e){
				return null;
			}catch(Exception e) {
				handleDebug(e, 0);
				return null;
			}
		}
	}
	/**
	 * Ritorna il cookie cercato sulla request 
	 * @param request
	 * @param name
	 * @return il riferimento all'oggetto cookie o null
	 */
	protected static Cookie getCookie(HttpServletRequest request, String name){
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies){
				if (cookie.getName().equals(name)){
					return cookie;
				}
			}
		}
	    return null;
	}

	
	/** 
	 * Invia un messaggio all'indirizzo e-mail di debug presente nei parametri
	 * utilizzando l'oggetto di utilità {@link MailMessage}
	 * @param req oggetto servlet che fa parte della request
	 * @param l_msg è il corpo del messaggio
	 */
	protected void sendDebugMailMessage (HttpServletRequest req, String subject, String l_msg) {
		
		ApplParmFull apFull = getApFull(req);
		if (getMailFrom() != null && !getMailFrom().isEmpty() &&
			getMailToDebug() != null && !getMailToDebug().isEmpty() &&
			getMailSMTPServer() != null && !getMailSMTPServer().isEmpty()) {
			
			MailProperties mp = new MailProperties();
			mp.setProperty("FROM", getMailFrom());
			mp.setProperty("TO", getMailToDebug());
			String hostname="";
			try {
				final InetAddress addr = InetAddress.getLocalHost();
				hostname = addr.getHostName();
			} catch (UnknownHostException ignore) {}
			
			mp.setProperty("SUBJECT", hostname+
					" - "+subject);
			mp.setProperty("MSG", l_msg);
			MailMessage mf = new MailMessage(apFull); 
			mf.sendMailMessage(mp, false);
		}else handleDebug("Cannot send debug mail message!",3);
	}


	/** 
	 * Conta le richieste dell'ip corrente e, se abilitato, lo mette in blacklist quando
	 * supera il numero massimo di richieste al minuto
	 * @return status false se l'ip è stato messo in blacklist
	 */
	protected ResParm checkBlacklist(HttpServletRequest req,
			HttpServletResponse res, String tagMsg) {
		ApplParmFull apFull = getApFull(req);
		ResParm rp = new ResParm(true);
		if (apFull.getParm("BLACKLIST_AUTO_FILL").isTrue()) {
			
			System.out.println(this.getClass().getName());
			final Blacklist bl = new Blacklist(apFull);
			
			String l_ip = apFull.getReqIpAddress();
			
			bl.findByIp(l_ip, false);
			bl.setIpAddress(l_ip);
			bl.setFatalCount(bl.getFatalCount()+1);
			if (apFull.getParm("BLACKLIST_AUTO_ENABLE").isTrue()) {
				final Timestamp tmstStartCount = bl.getTmstStartCount();
				
				double secondiTraFatal = ((DBAdapter.getTimestamp().getTime() - 
						tmstStartCount.getTime())/1000); 
				if (secondiTraFatal < 60) {
					// numero massimo di richieste proporzionato ai secondi trascorsi
					double l_fatalCountMax = ((apFull.getParm("BLACKLIST_MAX_REQUEST_COUNT").getNumeroDouble() * 
							secondiTraFatal) / 60);
					System.out.println(
						"##### checkBlacklist\n" +
								"fatal count max: "+l_fatalCountMax+" current fatal for "+bl.getIpAddress()+ " bl fatal count "+bl.getFatalCount() + "  secondi fra fatal :"+ secondiTraFatal+"\n#####");
					if (!l_ip.equals("127.0.0.0") && !l_ip.equals("127.0.0.1") && 
							l_fatalCountMax > 0 && bl.getFatalCount() > l_fatalCountMax) {
						
						bl.setTmstStartBlacklist(DBAdapter.getTimestamp());
						bl.setDescrizione("Too many request. Probably a sql injection attack!!!");
						bl.setNotaBlacklist(apFull.getReqUrl());
						bl.setFlgAttivo(1L);
						sendDebugMailMessage(req, 
								"QUAMEZO "+tagMsg+" AUTO BLACKLIST :"+bl.getIpAddress(), 
								bl.getTmstStartBlacklist()+"\n\n"+bl.getNotaBlacklist());
						rp.setStatus(false);
						rp.setMsg(apFull.translate("Attenzione! Sono stati rilevati troppe richieste da questo ip. Il tuo indirizzo ip \u00e8 stato messo in blacklist:",getLang(req))+" "+bl.getIpAddress());
					}
				}else {
					bl.setTmstStartCount(DBAdapter.getTimestamp());
					bl.setFatalCount(1);
				}
			}
			bl.save();
		} 
		return rp;
		
	}


	/**
	 * Ritorna un oggetto {@link ApplParm} recuperando i parametri connessione db dal {@link ServletConfig}
	 * @return
	 */
	protected ApplParm getApSc(ServletConfig sc) {
		final int dbDriver = Integer.parseInt(sc.getServletContext().getInitParameter("dbDriver"));
		final String dbName = sc.getServletContext().getInitParameter("database");
		final String userDb = sc.getServletContext().getInitParameter("user");
		final String password = sc.getServletContext().getInitParameter("password");
		String catalog = sc.getServletContext().getInitParameter("catalog");
		if (catalog == null || catalog.isEmpty()) {
			catalog = null;
		}
		
		final int initialCons = Integer.parseInt(sc.getServletContext().getInitParameter("initialCons"));
		final int maxCons = Integer.parseInt(sc.getServletContext().getInitParameter("maxCons"));
		final int timeOut = Integer.parseInt(sc.getServletContext().getInitParameter("timeout"));
	
		final String dbPropertyFile = sc.getServletContext().getInitParameter("dbPropertyFile");
		final ApplParm ap = new ApplParm(
				dbDriver, 
				dbName, 
				catalog,
				userDb, 
				password,
				initialCons, 
				maxCons, 
				timeOut);
		
		ap.setPropertyFileName(dbPropertyFile);
		ap.setDebug(true);
		
		if (sc.getServletContext().getInitParameter("reuseCons") != null) {
			boolean reuseCons = Boolean.parseBoolean(sc.getServletContext().getInitParameter("reuseCons"));
			ap.setReuseCons(reuseCons);
		}
		if (sc.getServletContext().getInitParameter("maxConnectionHits") != null) {
			int maxConnectionHits = Integer.parseInt(sc.getServletContext().getInitParameter("maxConnectionHits"));
			ap.setMaxConnectionHits(maxConnectionHits);
		}
		if (sc.getServletContext().getInitParameter("connectionLifeTime") != null) {
			final int connectionLifeTime = Integer.parseInt(sc.getServletContext().getInitParameter("connectionLifeTime"));
			ap.setConnectionLifeTime(connectionLifeTime);
		}

		return  ap;

	}
	
	protected ApplParmFull getApFullSc(ServletConfig sc) {
		return new ApplParmFull(getApSc(sc),1L, "127.0.0.0", "Init Servlet");
	}

	protected boolean checkUriTs9(HttpServletRequest req, HttpServletResponse res) {
		String uri = req.getRequestURI();

		String ctx = req.getContextPath();
		if (uri.startsWith(ctx)) {
			uri = uri.substring(ctx.length());
		}

		if (uri.matches("^/[0-9]{9}\\+.*")) {
			final int ALLOWED_TIME_DIFF_SECONDS = 300;  // ±5 minuti

			int plus = uri.indexOf('+');
			String numStr = uri.substring(1, plus);

			try {
				long ts = Long.parseLong(numStr);
				long now = System.currentTimeMillis();
				// conserva solo le ultime 9 cifre
				now = now % 1_000_000_000L;

				// timestamp nel futuro: rifiutato
				if (now < ts) {
					res.setStatus(503); // ← Solo status, niente body
					return false;
				}

				// Verifica se TS è valido in base all’orario corrente
				long diff = Math.abs(now - ts) / 1000;

				if (diff <= ALLOWED_TIME_DIFF_SECONDS) {
					return true;
				} else {
					res.setStatus(503); // ← Solo status, niente body
				}
			} catch (NumberFormatException e) {
				res.setStatus(503); // ← Solo status, niente body
			}
			return false;
		}
		return true;
	}
}
