/*
 * Stores and reads the application's named settings, one row of the PARM table per setting, and
 * seeds that table when the application initializes. Each row is keyed by an upper-cased codice
 * and holds one typed value in testo, numero, dataParm, ora, coloreHex or timeStamp; flgTipo,
 * using the TIPO_* codes, says which value getTipo and getValore read. tipoParm groups rows, and
 * flgAdmin hides rows from non-administrators in findByCR. initMainParms walks group by group with
 * one reused instance: it loads each row with findByCodice, sets its fields and saves it, deletes
 * codes no longer wanted, and posts its progress as StatusMsg rows under STATUS_TAG_INIT. The
 * other methods read rows by code, by search criteria or by version prefix, and format the values
 * for display.
 */
package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.db.WcString;
import it.quamezo.mail.MailProperties;
import it.quamezo.reg.EcDc;
import it.quamezo.rest._AblRestAdapter;
import it.quamezo.util.SimpleDateFormat;
import it.quamezo.util.StringTokenizer;
import it.quamezo.util.Vectumerator;

import java.awt.Color;
import java.io.File;
import java.io.Serializable;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class Parm extends DBAdapter implements Serializable    {
               
    private static final long serialVersionUID = -1311795148673561804L;
    /**
     * The P_* strings are the codice values stored in PARM. initMainParms writes most of them, and
     * other code looks them up through getParm, as svuotaCartellaTmp does with DOCBASE and
     * PATH_TMP.
     */
    public static final String P_IS_LOCALHOST = "IS_LOCALHOST";
    public static final String P_LOG_MAIL_ATTACH = "LOG_MAIL_ATTACH";
    public static final String P_LOG_MAIL_ENABLE = "LOG_MAIL_ENABLE";
    public static final String P_PWD_REUSE_TIMES = "PWD_REUSE_TIMES";
    public static final String P_PWD_COMPLESSA   = "PWD_COMPLESSA";
    public static final String P_REWRITE_URL_ENABLE = "REWRITE_URL_ENABLE";
    public static final String P_DEBUG = "DEBUG";
    public static final String P_BLACKLIST_AUTO_FILL = "BLACKLIST_AUTO_FILL";
    public static final String P_BLACKLIST_AUTO_ENABLE = "BLACKLIST_AUTO_ENABLE";
    public static final String P_BLACKLIST_EMAIL_ENABLE = "BLACKLIST_EMAIL_ENABLE";
    public static final String P_BLACKLIST_FATAL_COUNT = "BLACKLIST_FATAL_COUNT";
    public static final String P_BLACKLIST_MAX_REQUEST_COUNT = "BLACKLIST_MAX_REQUEST_COUNT";
    public static final String P_USER_PROFILE_ID_MAILING_LIST = "USER_PROFILE_ID_MAILING_LIST";
    /**
     * Unlike the other keys, this stored code keeps its P_ prefix. initMainParms seeds it with the
     * same literal, so both spellings name one row.
     */
    public static final String P_WWW_ADDRESS = "P_WWW_ADDRESS";
    public static final String P_USE_CONTROL_CODE_ACCESS = "USE_CONTROL_CODE_ACCESS";
    public static final String P_BLOCK_DATA_TEXT = "BLOCK_DATA_TEXT";
    public static final String P_BLOCK_DATA_ON = "BLOCK_DATA_ON";
    public static final String P_BLOCK_DATA_OFF = "BLOCK_DATA_OFF";
    public static final String P_REWRITE_URL_RULES = "REWRITE_URL_RULES";
    public static final String P_REWRITE_URL_LANG = "REWRITE_URL_LANG";
    public static final String P_REWRITE_URL_FILE_PATH = "REWRITE_URL_FILE_PATH";
    public static final String P_WATERMARK_TEXT = "WATERMARK_TEXT";
    public static final String P_WATERMARK_COPYRIGHT = "WATERMARK_COPYRIGHT";
    public static final String P_WATERMARK_NUMBER = "WATERMARK_NUMBER";
    public static final String P_WATERMARK_IMG = "WATERMARK_IMG";
    public static final String P_WATERMARK_VIDEO = "WATERMARK_VIDEO";
    public static final String P_LOG_USERS_DELETES = "LOG_USERS_DELETES";
    public static final String P_DAILY_CRONTAB_MAIN_LOG_FILE = "DAILY_CRONTAB_MAIN_LOG_FILE";
    public static final String P_DAILY_CRONTAB_ENABLE = "DAILY_CRONTAB_ENABLE";
    public static final String P_DAILY_CRONTAB = "DAILY_CRONTAB";
    public static final String P_DAILY_CRONTAB_INSTANCE = "DAILY_CRONTAB_INSTANCE";
    public static final String P_LOG_CRONTAB_MAIL = "LOG_CRONTAB_MAIL";
    public static final String P_CRONTAB_LOCALHOST = "CRONTAB_LOCALHOST";
    public static final String P_LANG = "LANG";
    public static final String P_USE_GOOGLE_TRANSLATOR = "USE_GOOGLE_TRANSLATOR";
    public static final String P_CHECK_TMST_SQL = "CHECK_TMST_SQL";
    public static final String P_USER_PROFILE_ID_WWW = "USER_PROFILE_ID_WWW";
    public static final String P_USER_PROFILE_ID_NO_REG = "USER_PROFILE_ID_NO_REG";
    public static final String P_USER_PROFILE_ID_STANDARD_USER = "USER_PROFILE_ID_STANDARD_USER";
    public static final String P_USER_MIN_MAIL_RECUPERO = "USER_MIN_MAIL_RECUPERO";
    public static final String P_LOG_USERS_UPDATES = "LOG_USERS_UPDATES";
    public static final String TABLE_NAME_PARM = "PARM";
    public static final String P_ANNO_START = "ANNO_START";
    public static final String P_ANNO_STOP = "ANNO_STOP";
    public static final String P_CHANGE_LOG_TEXT = "CHANGE_LOG_TEXT";
    /**
     * The constant's name and its stored code differ: the row is MAIL_LIST_FILE, which
     * initMainParms seeds in the MAILING LIST group with the same literal.
     */
    public static final String P_MAILING_LIST_FILE = "MAIL_LIST_FILE";
	public static final String P_SVLT_CONTEXT = "SVLT_CONTEXT";
	public static final String P_MAX_NUMBER_OF_THREAD = "MAX_NUMBER_OF_THREAD";
	public static final String P_SINGLE_SIGN_ON = "SINGLE_SIGN_ON";
	
	/**
	 * Percorso icona sulle pagine admin
	 */
	public static final String P_FAVICON_ADMIN = "FAVICON_ADMIN";
	
	
	public static final String P_LOGO_DOCS = "LOGO_DOCS";
	public static final String P_LOGO_DOCS_ALTERNATIVO = "LOGO_DOCS_ALTERNATIVO";
	public static final String P_SHORTCUT_ICON = "SHORTCUT_ICON";
    public static final String P_PAGE_ROW = "PAGE_ROW";
    /**
     * E' un modo per codificare le password
     * Gestione interna
     */
    public static final long PWD_CRYPT_TYPE_CRYPT = 1;
    /**
     * Together with PWD_CRYPT_TYPE_CRYPT (1), PWD_CRYPT_TYPE_SHA_256 (3) and PWD_CRYPT_TYPE_PLAIN
     * (0), these are the numero values of the PWD_CRYPT row. initMainParms compares the stored
     * value against them to pick how a reset administrator password is encoded. Any value outside
     * 1 to 3 stores the password exactly as given.
     */
    public static final long PWD_CRYPT_TYPE_MD5 = 2;
    public static final long PWD_CRYPT_TYPE_SHA_256= 3;
    
    public static final String P_PWD_CRYPT = "PWD_CRYPT";

    public static final long PWD_CRYPT_TYPE_PLAIN = 0;
	public static final String P_RECEIVE_FILE_SERVLET = "RECEIVE_FILE_SERVLET";
    /**
     * The constant's name and its stored code differ: the row is PWD_REUSE_LUNGHEZZA, and the
     * POLICY block of initMainParms seeds it with that literal.
     */
    public static final String P_PWD_LUNGHEZZA = "PWD_REUSE_LUNGHEZZA";
    public static final String P_DOC_PATH = "DOC_PATH";
    /**
     * The stored code is TTF_PATH. initMainParms deletes this row on every run instead of seeding
     * it.
     */
    public static final String P_DEFAULT_TTF_PATH = "TTF_PATH";
    public static final String P_LOGO_DOCS_W = "LOGO_DOCS_W";
    public static final String P_LOGO_MENU = "LOGO_MENU";
    public static final String P_PATH_IMG_ART = "PATH_IMG_ART";
    public static final String P_TEST = "TEST";
    public static final String P_TEST_ID_USER = "TEST_ID_USER";
    public static final String P_DEBUG_LEVEL = "DEBUG_LEVEL";
    public static final String P_LOGO_SX = "LOGO_SX";
    public static final String P_TITLE = "TITLE";
    public static final String P_PWD_DAYS = "PWD_DAYS";
    public static final String P_LOGO_DOCS_H = "LOGO_DOCS_H";
    public static final String P_USE_LOGON_COOKIE = "USE_LOGON_COOKIE";
    public static final String P_LANG_AVAILABLE = "LANG_AVAILABLE";
    
    /**
     * Abilita lingua primaria e secondaria per gestione descrizioni in lingua.
     * Si basa sull'ordine immesso su LANG_AVAILABLE
     * Di default non e' attivo
     */
    public static final String P_LANG_PRI_SEC_ENABLE = "LANG_PRI_SEC_ENABLE";
    
    /**
     * Lingua primaria di lavoro
     */
    public static final String P_LANG_PRIMARY = "LANG_PRIMARY";
    
    /**
     * Lingua secondaria di lavoro
     */
    public static final String P_LANG_SECONARY = "LANG_SECONARY";
    public static final String P_DATA_FORMAT = "DATA_FORMAT";
    public static final String P_PATH_USR_IMG_PROFILO = "PATH_USR_IMG_PROFILO";
    public static final String P_CREATE_GRANT = "CREATE_GRANT";
    public static final String P_STYLES = "STYLES";
    public static final String P_MAIN_STYLE = "MAIN_STYLE";
    /**
     * A default value, not a key. initMainParms writes it into the LOG_FILE row when that row's
     * text is empty, and quotes it in the row's note.
     */
    public static final String P_DEBUG_DEFAULT_FILE ="/var/log/f3jar.log";
    public static final String P_SERVERNAME = "SERVERNAME";
    /**
     * A default value, not a key. It is cited in the DICT_PROP_FILE note, and the seeding writes
     * the same literal into that row when the row is empty.
     */
    public static final String P_DICTIONARY_PROPERTY_DEFAULT_FILE ="dict";
    public static final String P_DICTIONARY_PROPERTY_FILE ="DICT_PROP_FILE";
    public static final String P_DOCBASE = "DOCBASE";
    public static final String P_DB_VERSION = "DB_VERSION";
    public static final String P_LIB_VERSION = "LIB_VERSION";
    public static final String P_LOCALE = "LOCALE";
    /**
     * The stored code is LOG_FILE. The DEBUG group seeds it with P_DEBUG_DEFAULT_FILE as its
     * default.
     */
    public static final String P_DEBUG_LOG_FILE ="LOG_FILE";
    public static final String P_DICTIONARY_MISS_PROPERTY_PATH ="DICT_MISS_PROP_PTH";
    public static final String P_PATH_TMP = "PATH_TMP";
    public static final String P_TIME_FORMAT = "TIME_FORMAT";
    public static final String P_USE_BLACKLIST = "USE_BLACKLIST";
    /**
     * The stored code is GRANT, without the USE_ prefix that the constant's name suggests.
     */
    public static final String P_USE_GRANT = "GRANT";
    public static final String P_USE_LOG = "USE_LOG";
    /**
     * Log gg. Valore di default in gg al'interno del quale posso ancora visualizzare un log
     */
    public static final String P_LOG_GG = "LOG_GG";
    public static final String P_LOG_MAIL_GG = "LOG_MAIL_GG";
    public static final String P_VERSION = "VERSION";
    public static final String P_WM_COPIA = "WM_COPIA";
    public static final String P_AUTENTICAZIONE_LDAP_ENABLE = "AUTENTICAZIONE_LDAP_ENABLE";
    public static final String P_AUTENTICAZIONE_LDAP_SERVER = "AUTENTICAZIONE_LDAP_SERVER";
    public static final String P_AUTENTICAZIONE_LDAP_PORTA = "AUTENTICAZIONE_LDAP_PORTA";
    public static final String P_AUTENTICAZIONE_LDAP_DOM_NAME = "AUTENTICAZIONE_LDAP_DOM_NAME";
    public static final String P_MNU_ENABLE = "MNU_ENABLE";
    public static final String P_DEBUG_QUERY_ENABLE = "DEBUG_QUERY_ENABLE";
    /**
     * Impostare il numero di millisecondi oltre i quali la query si puo' considerare lenta.
     * Viene messa sull'output anche la parola SLOW_QUERY
     */
    public static final String P_DEBUG_QUERY_SLOW_MILLISEC = "DEBUG_QUERY_SLOW_MILLISEC";
    /**
     * Non si effettua il debug query per niente
     */
    public static final long DEBUG_QUERY_NO = 0;
    /**
     * Si effettua il debug query solo per le query lente
     */
    public static final long DEBUG_QUERY_SOLO_SLOW_QUERY = 1;
    /**
     * Si effettua il debug query per tutte le query
     */
    public static final long DEBUG_QUERY_TUTTE = 2;
    /**
     * Elenco in lowercase, separati da , dello user agent con identifica i crawler dei siti
     */
    public static final String P_CRAWLER_BOT_LIST = "CRAWLER_BOT_LIST";
    public static final String P_PATH_IMG_STEP_ID = "PATH_IMG_STEP_ID";
    

	/**
	 * Row columns. A row uses only one of testo, numero, dataParm, ora, coloreHex and timeStamp,
	 * chosen by flgTipo. The string getters turn null into an empty string, so callers test
	 * isEmpty instead of checking for null.
	 */
	private String codice;
	private String coloreHex;
	private Date dataParm;
	private String descrizione;
	/**
	 * Non-zero marks an administrative row. findByCR shows such rows only to user id 1, and only
	 * when the criterion asks for them.
	 */
	private long flgAdmin;
	/**
	 * Holds one of the TIPO_* codes. getTipo, getValore and getValoreNoHT branch on it to decide
	 * which value column to present.
	 */
	private long flgTipo;
	private long id_parm;
	private String nota; 
	private double numero;
	private Time ora; 
	private Timestamp timeStamp; 
	private String testo;
	private String tipoParm;
	/**
	 * A pending group name. prepareSave copies it into tipoParm when it is non-empty, so setting
	 * it before a save moves the row to another group.
	 */
	private String tipoParmNew;
	/**
	 * A cache filled from coloreHex on the first getColor call. setColoreHex does not clear it, so
	 * only setColor replaces it once it is set.
	 */
	private Color color;
	/**
	 * A date-format cache shared by getDataFormat and getDataFormatNoHT. Whichever of the two runs
	 * first on an instance fixes the pattern, and the other then returns the same object.
	 */
	private SimpleDateFormat df;
	
	public static String P_USERMSG = "USER_MSG";
	public static String P_RESOMSG = "RESO_MSG";
	public static String P_LOSTPWDMSG = "LOSTPWD_MSG";
	public static String P_MLISTMSG = "MLIST_MSG";
    
	/**
	 * The tag of the StatusMsg rows that initMainParms updates with the name of the group it is
	 * currently seeding. The rows are deleted only after every group has been written.
	 */
	public static final String STATUS_TAG_INIT = "INIT";
	/**
	 * The flgTipo codes. initMainParms passes them as bare numbers: setFlgTipo(0) is text, 1 is
	 * number, 2 is date and 5 is boolean. getTipo and getValore map any code outside 0 to 6 to ??.
	 */
	public static final long TIPO_TEXT = 0;
	public static final long TIPO_NUMBER = 1;
	public static final long TIPO_DATE = 2;
	public static final long TIPO_TIME = 3;
	public static final long TIPO_COLOR = 4;
	public static final long TIPO_BOOL = 5;
	public static final long TIPO_TIMESTAMP = 6;
	/**
	 * The same string as P_USE_LOG. Both name the row that initMainParms seeds first.
	 */
	public static final String USE_LOG = "USE_LOG";
	public static final String PARM_NEW_PWD_USER_1 = "newPwd1";
	/**
     * Restituisce il token in posizione index (a partire da 1) di una stringa separata da virgole
     */
    public static final String getStringToken(String theString, int index) {
        // A null list gives an empty string, the same result as an index that matches no token.
        if (theString == null) {
			return "";
		}
        // The counter is 1-based because it is pre-incremented before the comparison. An index of
        // 0 or less therefore never matches and falls through to the empty result. For the list
        // a,b,c with index 2, the second pass returns b.
        int i=0;
        StringTokenizer st = new StringTokenizer(theString, ",");
        while(st.hasMoreTokens()){
            if (++i==index){
                return st.nextToken();
            }else{
                // Tokens that do not match must still be consumed, or the tokenizer would not move
                // on to the next one.
                st.nextToken();
            }
        }
        return "";
    }
    /**
     * 
     * @param ap
	 * @param req 
	 * @param newPwd1 
     */
	public static final void initMainParms(ApplParmFull ap, HttpServletRequest req, 
			String servletRealPath, String newPwd1) {
        boolean debug=false;
		try {
	        logDebug(debug, "initMainParms:start");
	        // With a null ApplParmFull nothing is written, and only the start and end debug calls
	        // run.
	        if (ap != null){
	        	// The administrator password reset runs before any PARM row is seeded. It
	        	// therefore uses the PWD_CRYPT value that user.getParm returns before this run's
	        	// seeding, not anything written below.
	        	if (newPwd1!=null && !newPwd1.isEmpty()) {
	        		Users user = new Users(ap);
	        		// The reset always targets the user whose primary key is 1, whatever the
	        		// request or the caller.
	        		user.findByPrimaryKey(1L);
	        		long flgCrypt = user.getParm("PWD_CRYPT").getNumeroLong();
	        		String l_password = newPwd1;
	        		// numero is truncated to long before the comparison. A value of 1 uses the
	        		// application's own encryption, 2 uses MD5 and 3 uses SHA-256. A value of 0,
	        		// or any other number, keeps the password as typed.
	        		if(flgCrypt==Parm.PWD_CRYPT_TYPE_CRYPT){
	        			l_password = ap.getEncryptedPassword(newPwd1);
	        		}else if(flgCrypt==Parm.PWD_CRYPT_TYPE_MD5){
	        			l_password = EcDc.cryptMD5(newPwd1);
	        		} else if(flgCrypt==Parm.PWD_CRYPT_TYPE_SHA_256){
	        			l_password = EcDc.cryptSHA(newPwd1,"SHA-256");
	        		}
	        		// The encoded value is saved at once, so it stays stored even if a later
	        		// seeding step throws.
	        		user.setPwd(l_password);
	        		user.save();
	        	}
            	// One bean is reused for every row below. Each block sets codice, descrizione,
            	// tipoParm, flgAdmin, flgTipo and nota explicitly, so these fields never depend on
            	// what the previous block left in the shared instance.
            	Parm bean = new Parm(ap);
	        	// This stays empty when no request is passed. IS_LOCALHOST then becomes 0, and
	        	// P_WWW_ADDRESS keeps its stored text further down.
	        	String serverName="";
	        	if (req!=null) {
	        		System.out.println("########### REQUEST HEADERS ############");
	                // Request headers are printed to standard output as a diagnostic aid. Cookie
	                // and authorization values, matched case-insensitively, are printed as *** so
	                // no session or credential reaches the log.
	                Enumeration<String> headers = req.getHeaderNames();
	                while (headers.hasMoreElements()) {
	                    String header = headers.nextElement();
	                    //Non stampo i valori che contengono credenziali o sessioni
	                    if ("cookie".equalsIgnoreCase(header) || "authorization".equalsIgnoreCase(header)) {
	                    	System.out.println(header + ":  ***");
	                    } else {
	                    	System.out.println(header + ":  " + req.getHeader(header));
	                    }
	                }
	        		System.out.println("############################################");

	                if (req.getHeader("x-forwarded-proto")==null){
	                	serverName=req.getScheme()+"://"+req.getServerName()+req.getContextPath()+"/";
	                }else{
	                	serverName=req.getHeader("x-forwarded-proto")+"://"+req.getServerName()+req.getContextPath()+"/";
	                }
	                
	                
	        	}
	        	
        		String l_tipoParm = "LOG BL";
        		// Posting the group name under the INIT tag lets an observer see how far seeding
        		// has got. Every later group repeats this step with its own name before its rows.
        		StatusMsg.updateMsgByTag(ap, STATUS_TAG_INIT, l_tipoParm);

	        	// Every block follows the same steps: load by code, set the group, type, admin
	        	// flag and note, then save. USE_LOG is a boolean (type 5), and its numero is
	        	// forced to 1 on every run, so logging is switched back on at each initialization
	        	// even if it was cleared.
	        	bean.findByCodice("USE_LOG");
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice("USE_LOG");
            	bean.setDescrizione("USE_LOG");
            	bean.setFlgTipo(5);
            	bean.setNumero(1);
            	bean.setNota("Abilita la registrazione dei movimenti sul DB sulla tabella LOG. "
            			+ "La tabella LOG, LOG_MAIL e LOG_MAIL_ATTACH devono essere su un database con nome [databasse]_log");
            	bean.save();
	            
            	// USE_BLACKLIST is forced to 1 on every run in the same way. The lookup uses the
            	// constant and the set uses the literal, and both are the same string.
            	bean.findByCodice(P_USE_BLACKLIST);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice("USE_BLACKLIST");
            	bean.setDescrizione("USE_BLACKLIST");
            	bean.setFlgTipo(5);
            	bean.setNumero(1);
            	bean.setNota("Abilita la tabella BLACKLIST");
            	bean.save();
	            
            	
            	// numero is not set here, so the value loaded by findByCodice survives. Only the
            	// descriptive fields are refreshed.
            	bean.findByCodice("LOG_USERS_DELETES");
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice("LOG_USERS_DELETES");
            	bean.setDescrizione("LOG_USERS_DELETES");
            	bean.setFlgTipo(5);
            	bean.setNota("Registra tutte le cancellazioni effettuate dagli utenti.<br> Default:NO");
            	bean.save();
	            
            	// A number row (type 1) with no default, so the day count that was loaded is kept.
            	bean.findByCodice(P_LOG_GG);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(P_LOG_GG);
            	bean.setDescrizione(P_LOG_GG);
            	bean.setFlgTipo(1);
            	bean.setNota("Numero di giorni di mantenimento dei log. 0--> nessuna scadenza.<BR>"
            			+ "ATTENZIONE! IL PARAMETRO DAILY_CRONTAB_ENABLE DEVE ESSERE ABILITATO.<br>");
            	bean.save();
            	
            	bean.findByCodice(P_LOG_MAIL_GG);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(P_LOG_MAIL_GG);
            	bean.setDescrizione(P_LOG_MAIL_GG);
            	bean.setFlgTipo(1);
            	bean.setNota("Numero di giorni di mantenimento dei log MAIL. 0--> nessuna scadenza.<BR>"
            			+ "ATTENZIONE! IL PARAMETRO DAILY_CRONTAB_ENABLE DEVE ESSERE ABILITATO.<br>");
            	bean.save();
            	
            	bean.findByCodice(P_LOG_CRONTAB_MAIL);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(P_LOG_CRONTAB_MAIL);
            	bean.setDescrizione(P_LOG_CRONTAB_MAIL);
            	bean.setFlgTipo(0);
            	// getTesto trims and maps null to empty. A blank or missing address is therefore
            	// replaced by the default, while one already configured is kept. Every text
            	// default below uses the same guard.
            	if (bean.getTesto().isEmpty()){
            		bean.setTesto("log@company.example");
            	}
            	bean.setNota("Indirizzo email a cui vengono spediti i risultati della crontab dei LOG.");
            	bean.save();
	            
            	bean.findByCodice("LOG_USERS_UPDATES");
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice("LOG_USERS_UPDATES");
            	bean.setDescrizione("LOG_USERS_UPDATES");
            	bean.setFlgTipo(5);
            	bean.setNota("Registra tutte gli aggiornamenti effettuate dagli utenti.<br> Default:NO");
            	bean.save();

            	bean.findByCodice(P_LOG_MAIL_ENABLE);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(P_LOG_MAIL_ENABLE);
            	bean.setDescrizione(P_LOG_MAIL_ENABLE);
            	bean.setFlgTipo(5);
            	bean.setNota("Abilita la memorizzazione delle mail su LOG_MAIL.<br> Default:NO ");
            	bean.save();
	            

            	bean.findByCodice(P_LOG_MAIL_ATTACH);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(P_LOG_MAIL_ATTACH);
            	bean.setDescrizione(P_LOG_MAIL_ATTACH);
            	bean.setFlgTipo(0);
            	// The default relative path ends with a slash so that it can be appended directly
            	// to the docbase, as the note requires.
            	if (bean.getTesto().isEmpty()){
            		bean.setTesto("_attach/_log/");
            	}
            	bean.setNota("Percorso dove vengono salvati gli attach delle mail, relativo a docbase. Deve finire con /"); 
            	bean.save();
	            
            	// -------------------------------   MAILING LIST --------------------------
        		l_tipoParm = "MAILING LIST";
        		StatusMsg.updateMsgByTag(ap, STATUS_TAG_INIT, l_tipoParm);

            	bean.findByCodice("MAIL_LIST_FILE");
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice("MAIL_LIST_FILE");
            	bean.setDescrizione("MAIL_LIST_FILE");
            	bean.setFlgTipo(0);
            	// An absolute path default, written only when the row has no text.
            	if (bean.getTesto().isEmpty()){
            		bean.setTesto("/usr/local/minimalist/dominio/list");
            	}
            	bean.setNota("PATH ASSOLUTO. MAILING LIST UTENTI"); 
            	bean.save();
            	
	            
            	// -------------------------------   HELP --------------------------
        		l_tipoParm = "HELP";
        		StatusMsg.updateMsgByTag(ap, STATUS_TAG_INIT, l_tipoParm);
	            
            	// These HELP codes are looked up and deleted on every run instead of being seeded,
            	// so they no longer appear among the parameters after initialization.
            	bean.findByCodice("HELP_ATTACH_PATH");
            	bean.delete();
            	bean.findByCodice("HELP_IMG_PATH");
            	bean.delete();

	            bean.delete();
            	bean.findByCodice("HELP_PUBLIC_CODES");
            	bean.delete();

	            
            	// -------------------------------   POLICY --------------------------
        		l_tipoParm = "POLICY";
        		StatusMsg.updateMsgByTag(ap, STATUS_TAG_INIT, l_tipoParm);

            	// No default number is written here. An empty or zero value therefore falls into
            	// the branch above that keeps a reset password as typed.
            	bean.findByCodice(P_PWD_CRYPT);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(P_PWD_CRYPT);
            	bean.setDescrizione(P_PWD_CRYPT);
            	bean.setFlgTipo(1);
            	bean.setNota("UTILIZZA PASSWORD SUL DB CRIPTATE: 0=NO, 1=SI,2=MD5,3=SHA-256");
            	bean.save();
	            
            	bean.findByCodice(P_AUTENTICAZIONE_LDAP_ENABLE);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(P_AUTENTICAZIONE_LDAP_ENABLE);
            	bean.setDescrizione(P_AUTENTICAZIONE_LDAP_ENABLE);
            	bean.setFlgTipo(5);
            	bean.setNota("ABILITA AUTENTICAZIONE LDAP (DOMAIN CONTROLLER)<BR>COMPILARE SERVER LDAP, DOMINIO E PORTA");
            	bean.save();

            	bean.findByCodice(P_AUTENTICAZIONE_LDAP_SERVER);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(P_AUTENTICAZIONE_LDAP_SERVER);
            	bean.setDescrizione(P_AUTENTICAZIONE_LDAP_SERVER);
            	bean.setFlgTipo(0);
            	bean.setNota("NOME O INDIRIZZO IP DEL SERVER LDAP/DOMAIN CONTROLLER");
            	bean.save();

            	// The LDAP port is a number row.
            	bean.findByCodice(P_AUTENTICAZIONE_LDAP_PORTA);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(P_AUTENTICAZIONE_LDAP_PORTA);
            	bean.setDescrizione(P_AUTENTICAZIONE_LDAP_PORTA);
            	bean.setFlgTipo(1);
            	// The default of 389 is applied only when the loaded number is exactly 0, so a
            	// negative value is kept as stored.
            	if (bean.getNumero()==0){
            		bean.setNumero(389);
            	}
            	bean.setNota("PORTA SERVER LDAP (DI SOLITO 389)");
            	bean.save();

            	bean.findByCodice(P_AUTENTICAZIONE_LDAP_DOM_NAME);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(P_AUTENTICAZIONE_LDAP_DOM_NAME);
            	bean.setDescrizione(P_AUTENTICAZIONE_LDAP_DOM_NAME);
            	bean.setFlgTipo(0);
            	bean.setNota("NOME DOMAIN CONTROLLER PER AUTENTICAZIONE LDAP");
            	bean.save();

            	// A number with no default. An existing password lifetime is left untouched, and
            	// only the descriptive fields change.
            	bean.findByCodice(P_PWD_DAYS);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(P_PWD_DAYS);
            	bean.setDescrizione(P_PWD_DAYS);
            	bean.setFlgTipo(1);
            	bean.setNota("NUMERO GIORNI DURATA PASSWORD. 0= NESSUNA SCADENZA.");
            	bean.save();

            	// A number with no default, like PWD_DAYS above. Only the group, type and note are
            	// refreshed.
            	bean.findByCodice(P_PWD_REUSE_TIMES);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(P_PWD_REUSE_TIMES);
            	bean.setDescrizione(P_PWD_REUSE_TIMES);
            	bean.setFlgTipo(1);
            	bean.setNota("NUMERO DI PASSWORD DA NON RIUTILIZZARE: 0=NESSUN CONTROLLO ");
            	bean.save();

            	// A boolean row with no forced value, so the stored choice about complex passwords
            	// survives each run.
            	bean.findByCodice(P_PWD_COMPLESSA);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(P_PWD_COMPLESSA);
            	bean.setDescrizione(P_PWD_COMPLESSA);
            	bean.setFlgTipo(5);
            	bean.setNota("PASSWORD COMPLESSA:<br>SE IMPOSTATO A TRUE: "
            			+ "1 MAIUSCOLA, 1 MINUSCOLA, 1 NUMERO, 1 CARATTERE SPECIALE");
            	bean.save();

            	bean.findByCodice("PWD_REUSE_LUNGHEZZA");
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice("PWD_REUSE_LUNGHEZZA");
            	bean.setDescrizione("PWD_REUSE_LUNGHEZZA");
            	bean.setFlgTipo(1);
            	bean.setNota("0: QUANTO CI PARE");
            	bean.save();
	            
            	
            	// SINGLE_SIGN_ON is a text row (type 0), not a boolean. Its text is overwritten
            	// with false on every run, so any true set earlier is reset each time
            	// initialization runs.
            	bean.findByCodice(Parm.P_SINGLE_SIGN_ON);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_SINGLE_SIGN_ON);
            	bean.setDescrizione(Parm.P_SINGLE_SIGN_ON);
            	bean.setFlgTipo(0);
            	bean.setTesto("false");
            	bean.setNota("EFFETTUA IL LOGON DIRETTAMENTE TRAMITE IL NOME UTENTE DI ACCESSO.<br>"
            			+ "false: login e password<br>"
            			+ "true: single sign on");
            	bean.save();


            	// -------------------------------   VERSIONE --------------------------
        		l_tipoParm = "VERSIONE";
        		StatusMsg.updateMsgByTag(ap, STATUS_TAG_INIT, l_tipoParm);

            	// VERSION keeps its loaded text. Only its group, type and note are refreshed.
            	bean.findByCodice(P_VERSION);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(P_VERSION);
            	bean.setDescrizione(P_VERSION);
            	bean.setFlgTipo(0);
            	bean.setNota("NB: valori maiuscoli separati da ,");
            	bean.save();

            	
            	// -------------------------------   CRONTAB --------------------------
        		l_tipoParm = "CRONTAB";
        		StatusMsg.updateMsgByTag(ap, STATUS_TAG_INIT, l_tipoParm);
        		
            	// A text row listing one job per line. Its text is never written here, so the job
            	// list is kept across runs.
            	bean.findByCodice(P_DAILY_CRONTAB);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(P_DAILY_CRONTAB);
            	bean.setDescrizione(P_DAILY_CRONTAB);
            	bean.setFlgTipo(0);
            	bean.setNota("Elenco classi che implementano l'interfaccia CrontabInterface. Una classe per linea."
            			+ "<br>Si esegue il seguente schema:"
            			+ "<br><br>CronInterfaceClass  [email] --> viene eseguito alle 00:00  di ogni giorno"
            			+ "<br>CronInterfaceClass minute hour    mday    month   wday [email]"
            			+ "<br>CronInterfaceClass 01 0    *    *   *  aa@aa.com,bb@bb.com"
            			+ "<br>Il valore * vuol dire 'ogni'" 
            			+ "<br>il valore /n vuol dire 'ogni n' (se n=10 nei minuti, "
            			+ "è vero per 0,10,20,30,40,50 minuti ovvero il test è min%n=0)"
            			+ "<br>N.B. il campo email è opzionale."
            			); 
            	bean.save();

            	// A text row with no default, so an empty value stays empty unless it was
            	// configured.
            	bean.findByCodice(P_DAILY_CRONTAB_INSTANCE);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(P_DAILY_CRONTAB_INSTANCE);
            	bean.setDescrizione(P_DAILY_CRONTAB_INSTANCE);
            	bean.setFlgTipo(0);
            	bean.setNota("Se l'applicazione risiede su + istanze, la crontab deve partire su una sola istanza."
            			+ "<br>Se questo parametro è vuoto, parte comunque ma su + istanze non è l'ideale."
            			+ "<br>Quindi se questo parametro è impostato, la crontab parte solo se coincide con il paramento "
            			+ "instance sul web.xml"); 
            	bean.save();
	            
            	// A boolean with no forced value. The log-retention rows seeded earlier point to
            	// this flag in their notes.
            	bean.findByCodice(P_DAILY_CRONTAB_ENABLE);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(P_DAILY_CRONTAB_ENABLE);
            	bean.setDescrizione(P_DAILY_CRONTAB_ENABLE);
            	bean.setFlgTipo(5);
            	bean.setNota("Abilita la crontab."); 
            	bean.save();
	            
            	bean.findByCodice(P_DAILY_CRONTAB_MAIN_LOG_FILE);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(P_DAILY_CRONTAB_MAIN_LOG_FILE);
            	bean.setDescrizione(P_DAILY_CRONTAB_MAIN_LOG_FILE);
            	bean.setFlgTipo(0);
            	// The default log name is built from the database string: the part from its last
            	// slash onward, slash included, goes between /var/log and Crontab.log. A database
            	// string ending in /shop gives /var/log/shopCrontab.log. A string with no slash
            	// makes lastIndexOf return -1 and substring throw, which stops the rest of the
            	// seeding through the rethrow at the end.
            	if (bean.getTesto().isEmpty()){
            		//Prendo la string da database
            		String temp = ap.getDatabase().substring(
            				ap.getDatabase().lastIndexOf('/'),
            				ap.getDatabase().length());
            		bean.setTesto("/var/log"+temp.trim()+"Crontab.log");
            	}
            	bean.setNota("File di log della crontab."); 
            	bean.save();

            	bean.findByCodice(P_CRONTAB_LOCALHOST);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(P_CRONTAB_LOCALHOST);
            	bean.setDescrizione(P_CRONTAB_LOCALHOST);
            	bean.setFlgTipo(5);
            	bean.setNota("Se true esegue la crontab in localhost"); 
            	bean.save();
	            
            	// -------------------------------   ADMIN --------------------------
        		l_tipoParm = "ADMIN";
        		StatusMsg.updateMsgByTag(ap, STATUS_TAG_INIT, l_tipoParm);
        		
            	// FAVICON_ADMIN has flgAdmin 0, unlike the rows around it, so findByCR lists it
            	// for users who are not administrators as well.
            	bean.findByCodice(P_FAVICON_ADMIN);
            	bean.setFlgAdmin(0);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(P_FAVICON_ADMIN);
            	bean.setDescrizione(P_FAVICON_ADMIN);
            	bean.setFlgTipo(0);
            	if (bean.getTesto().isEmpty()){
            		bean.setTesto("admin/_V4/_img/logo/favicon.ico");
            	}
            	bean.setNota("Percorso favicon pagine amministrative. Default<br>admin/_V4/_img/favicon.ico"); 
            	bean.save();
            	
            	bean.findByCodice(P_IS_LOCALHOST);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(P_IS_LOCALHOST);
            	bean.setDescrizione(P_IS_LOCALHOST);
            	bean.setFlgTipo(5);
            	// The flag is recomputed on every run from serverName: 1 when the name contains
            	// localhost anywhere, otherwise 0. With no request, serverName is empty, so the
            	// flag becomes 0.
            	if (serverName.indexOf("localhost")>=0) {
                	bean.setNumero(1);
                }else {
                	bean.setNumero(0);
                }
            	bean.setNota("MI MEMORIZZO SE SIAMO IN LOCALHOST O NO. PER DEBUG"); 
            	bean.save();
	            
            	// The lookup uses the literal and the set uses P_PATH_USR_IMG_PROFILO; both name
            	// the same code.
            	bean.findByCodice("PATH_USR_IMG_PROFILO");
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(P_PATH_USR_IMG_PROFILO);
            	bean.setDescrizione(P_PATH_USR_IMG_PROFILO);
            	bean.setFlgTipo(0);
            	if (bean.getTesto().isEmpty()){
            		bean.setTesto("_img/_imgUsers/");
            	}
            	bean.setNota("Path relativo a docbase che finisce con /");
            	bean.save();
	            
            	bean.findByCodice(Parm.P_USER_PROFILE_ID_MAILING_LIST);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_USER_PROFILE_ID_MAILING_LIST);
            	bean.setDescrizione(Parm.P_USER_PROFILE_ID_MAILING_LIST);
            	bean.setFlgTipo(1);
            	// Each user-profile id receives its default only when the loaded number is exactly
            	// 0: 10 here, then 9, 12 and 11 for the next three rows. A non-zero id set
            	// elsewhere is kept.
            	if (bean.getNumero()==0){
            		bean.setNumero(10);
            	}
            	bean.setNota("ID user profile che identifica l'utente MAILING LIST");
            	bean.save();
	            
            	bean.findByCodice(Parm.P_USER_PROFILE_ID_WWW);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_USER_PROFILE_ID_WWW);
            	bean.setDescrizione(Parm.P_USER_PROFILE_ID_WWW);
            	bean.setFlgTipo(1);
            	if (bean.getNumero()==0){
            		bean.setNumero(9);
            	}
            	bean.setNota("ID user profile che identifica l'utente WWW");
            	bean.save();
	            
            	bean.findByCodice(Parm.P_USER_PROFILE_ID_NO_REG);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_USER_PROFILE_ID_NO_REG);
            	bean.setDescrizione(Parm.P_USER_PROFILE_ID_NO_REG);
            	bean.setFlgTipo(1);
            	if (bean.getNumero()==0){
            		bean.setNumero(12);
            	}
            	bean.setNota("ID user profile che identifica l'utente WWW che effettua ordini senza registrarsi");
            	bean.save();
	            
            	bean.findByCodice(Parm.P_USER_PROFILE_ID_STANDARD_USER);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_USER_PROFILE_ID_STANDARD_USER);
            	bean.setDescrizione(Parm.P_USER_PROFILE_ID_STANDARD_USER);
            	bean.setFlgTipo(1);
            	if (bean.getNumero()==0){
            		bean.setNumero(11);
            	}
            	bean.setNota("ID user profile che identifica l'utente standard (operazioni limitate sul sito)");
            	bean.save();
	            
            	// A number of minutes with no default, so the stored interval is kept.
            	bean.findByCodice(Parm.P_USER_MIN_MAIL_RECUPERO);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_USER_MIN_MAIL_RECUPERO);
            	bean.setDescrizione(Parm.P_USER_MIN_MAIL_RECUPERO);
            	bean.setFlgTipo(1);
            	bean.setNota("MINUTI NECESSARI PER POTER EFFETTUARE UN NUOVO INVIO DATI DI RECUPERO VIA EMAIL (");
            	bean.save();
	            
            	// CHECK_TMST_SQL is deleted on every run, like the HELP codes earlier.
            	bean.findByCodice(Parm.P_CHECK_TMST_SQL);
            	bean.delete();

            	bean.findByCodice(Parm.P_ANNO_START);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_ANNO_START);
            	bean.setDescrizione(Parm.P_ANNO_START);
            	bean.setFlgTipo(1);
            	// The test is <= 0, so a negative start year is also replaced by 2015.
            	if (bean.getNumero()<=0){
            		bean.setNumero(2015);
            	}
            	bean.setNota("ANNO DI INIZIO PER COMBO SU RICERCHE ");
            	bean.save();
	            
            	// The text shown after logon is never written here, so any message set earlier is
            	// kept.
            	bean.findByCodice(Parm.P_CHANGE_LOG_TEXT);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_CHANGE_LOG_TEXT);
            	bean.setDescrizione(Parm.P_CHANGE_LOG_TEXT);
            	bean.setFlgTipo(0);
            	bean.setNota("Definisce il testo da visualizzare dopo il logon solo per la prima volta.");
            	bean.save();
	            
            	// TTF_PATH is deleted on every run.
            	bean.findByCodice(Parm.P_DEFAULT_TTF_PATH);
            	bean.delete();

            	bean.findByCodice(Parm.P_PAGE_ROW);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_PAGE_ROW);
            	bean.setDescrizione(Parm.P_PAGE_ROW);
            	bean.setFlgTipo(1);
            	// The value is truncated to int before the test, so a stored 0.5 counts as 0 and
            	// is replaced by 12 rows per page.
            	if (bean.getNumeroInt()==0){
            		bean.setNumero(12);
            	}
            	bean.setNota("NUMERO RIGHE PER PAGINA PER IL SALTO PAGINA");
            	bean.save();
	            
            	// TEST and the TEST_ID_USER row below are booleans with no forced value, so their
            	// loaded numero is kept.
            	bean.findByCodice(Parm.P_TEST);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_TEST);
            	bean.setDescrizione(Parm.P_TEST);
            	bean.setFlgTipo(5);
            	bean.setNota("Abilita le funzioni di test, come ad esempio sandbox paypal");
            	bean.save();
	            
            	bean.findByCodice(Parm.P_TEST_ID_USER);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_TEST_ID_USER);
            	bean.setDescrizione(Parm.P_TEST_ID_USER);
            	bean.setFlgTipo(5);
            	bean.setNota("SE TEST E' ATTIVATO, UTILIZZATO PER BYPASSARE "
            			+ "VARI CONTROLLI COME PER RECORD ORDER SU TEST BANCHE");
            	bean.save();
	            
            	bean.findByCodice(Parm.P_CREATE_GRANT);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_CREATE_GRANT);
            	bean.setDescrizione(Parm.P_CREATE_GRANT);
            	bean.setFlgTipo(5);
            	// CREATE_GRANT is forced to 1 on every run, so automatic grant creation is
            	// switched back on at each initialization.
            	bean.setNumero(1);
            	bean.setNota("Crea automaticamente i grant sulla tabella ACCESS");
            	bean.save();
	            
            	bean.findByCodice(Parm.P_DOCBASE);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_DOCBASE);
            	bean.setDescrizione(Parm.P_DOCBASE);
            	bean.setFlgTipo(0);
            	//Su linux mi sostituisce / a \
            	String temp = servletRealPath;
            	// DOCBASE is rewritten from the servlet real path on every run that supplies one;
            	// with a null path the loaded text is kept. A separator is appended when missing,
            	// and then every backslash becomes a slash. Where SEPARATOR is a slash, /srv/app
            	// becomes /srv/app/.
            	if (temp!=null) {
            		if (!temp.endsWith(SEPARATOR)){
            			temp = temp + SEPARATOR;
            		}
                  bean.setTesto(temp.replace('\\','/'));
            	}
            	bean.setNota("NB: deve finire con una sola /");
            	bean.save();
	            
            	// The DB_VERSION text is not touched here. getDbVersions and its variants read
            	// every code that starts with DB_VERSION.
            	bean.findByCodice(Parm.P_DB_VERSION);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_DB_VERSION);
            	bean.setDescrizione(Parm.P_DB_VERSION);
            	bean.setFlgTipo(0);
            	bean.setNota("VERSIONE DB. TIENE TRACCIA FINO A CHE ALTER SONO ARRIVATO.<BR>"
            			+ "ALLA FINE DI OGNI FILE DI ALTER "
            			+ "AGGIUNGERE:<BR>UPDATE PARM SET testo='xxx' where codice='DB_VERSION';<br>Dove xxx è la versione dell'ultimo alter a cui sono arrivato");
            	bean.save();
            	
            	bean.findByCodice("P_WWW_ADDRESS");
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice("P_WWW_ADDRESS");
            	bean.setDescrizione("P_WWW_ADDRESS");
            	bean.setFlgTipo(0);
            	// The stored web address is replaced by serverName only when a request supplied
            	// one; otherwise the loaded value stays.
            	if (!serverName.isEmpty()) {
            		bean.setTesto(serverName);
            	}
            	bean.setNota("INDIRIZZO WWW (https://WWW.MIOSITO.COM) PER LINK SULLE EMAIL");
            	bean.save();
	            
            	bean.findByCodice(Parm.P_USE_LOGON_COOKIE);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_USE_LOGON_COOKIE);
            	bean.setDescrizione(Parm.P_USE_LOGON_COOKIE);
            	bean.setFlgTipo(0);
            	// USE_LOGON_COOKIE is a text row whose value is reset to false on every run.
            	bean.setTesto("false");
            	bean.setNota("Attiva o disattiva i cookie per il logon automatico. Valori corretti: true, false");
            	bean.save();
	            
            	bean.findByCodice(Parm.P_SERVERNAME);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_SERVERNAME);
            	bean.setDescrizione(Parm.P_SERVERNAME);
            	bean.setFlgTipo(0);
            	// The default server name is written only when the row is empty, so a configured
            	// address survives.
            	if (bean.getTesto().isEmpty()){
            		bean.setTesto("http://localhost:8080/");
            	}
            	bean.setNota("Utilizzato per comandi tipo getLinkPreview.\nEs.: http://localhost:8080/"); 
            	bean.save();
	            
            	bean.findByCodice(Parm.P_SHORTCUT_ICON);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_SHORTCUT_ICON);
            	bean.setDescrizione(Parm.P_SHORTCUT_ICON);
            	bean.setFlgTipo(0);
            	if (bean.getTesto().isEmpty()){
            		// The default is written with doubled backslashes in the Java literal, so the
            		// stored text contains single backslashes.
            		bean.setTesto("..\\img\\Icons\\shIcon\\shi.gif");
            	}
            	bean.setNota("Icona del Browser: path completo ad una icona. Di solito sono su admin\\img\\Icons\\shIcon\\24x24.gif"); 
            	bean.save();
	            
            	// SVLT_CONTEXT is deleted on every run.
            	bean.findByCodice(Parm.P_SVLT_CONTEXT);
            	bean.delete();
	            
            	bean.findByCodice(Parm.P_LOGO_SX);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_LOGO_SX);
            	bean.setDescrizione(Parm.P_LOGO_SX);
            	bean.setFlgTipo(0);
            	if (bean.getTesto().isEmpty()){
            		bean.setTesto("Logo Applicazione");
            	}
            	bean.setNota("Va bene qualsiasi codice html, anche tag img.<brAppare nella parte sinistra sopra box Amm.re");
            	bean.save();
	            
            	bean.findByCodice(Parm.P_MAX_NUMBER_OF_THREAD);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_MAX_NUMBER_OF_THREAD);
            	bean.setDescrizione(Parm.P_MAX_NUMBER_OF_THREAD);
            	bean.setFlgTipo(1);
            	// The thread count defaults to 2 when it is zero or negative.
            	if (bean.getNumero()<=0){
            		bean.setNumero(2);
            	}
            	bean.setNota("MASSIMO NUMERO THREAD PER I PROCESSI CON ExecutorService");
                bean.save();

	            
            	bean.findByCodice(Parm.P_LOGO_MENU);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_LOGO_MENU);
            	bean.setDescrizione(Parm.P_LOGO_MENU);
            	bean.setFlgTipo(0);
            	if (bean.getTesto().isEmpty()){
            		bean.setTesto("Titolo Applicazione");
            	}
            	bean.setNota("Va bene qualsiasi codice html, anche tag img. "
            			+ "Main title sulla pagina menu.jsp");
            	bean.save();
	            
            	bean.findByCodice(Parm.P_DOC_PATH);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_DOC_PATH);
            	bean.setDescrizione(Parm.P_DOC_PATH);
            	bean.setFlgTipo(0);
            	if (bean.getTesto().isEmpty()){
            		bean.setTesto("_docs/");
            	}
            	bean.setNota("PATH STAMPA DOCUMENTI RELATIVO A DOCBASE (DEVE FINIRE CON /)");
            	bean.save();
	            
            	bean.findByCodice(Parm.P_TITLE);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_TITLE);
            	bean.setDescrizione(Parm.P_TITLE);
            	bean.setFlgTipo(0);
            	if (bean.getTesto().isEmpty()){
            		bean.setTesto(".:Titolo Applicazione:.");
            	}
            	bean.setNota("Va nel tag title della pagina principale menu.jsp");
            	bean.save();
	            
            	bean.findByCodice(P_CRAWLER_BOT_LIST);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(P_CRAWLER_BOT_LIST);
            	bean.setDescrizione(P_CRAWLER_BOT_LIST);
            	bean.setFlgTipo(0);
            	// The default is a lowercase, comma-separated list of user-agent fragments. It is
            	// written only when the row is empty, so entries an administrator added persist.
            	if (bean.getTesto().isEmpty()){
            		bean.setTesto("googlebot,ahrefsbot,semrushbot,dataforseobot,mj12bot,barkrowler,petalbot,adsbot,bingbot,dotbot");
            	}
            	bean.setNota("ELENCO USER AGENT CHE IDENTIFICATO I CRAWLER E I BOT DEI SITI. "
            			+ "SERVE PER EVITARE IMPRESSION SULLE PAGINE WEB DOVUTI AI BOT"
            			+ "<BR>"
            			+ "UTILIZZATO DAL METODO ACServlet.isRequestFromCrawler(..)");
            	bean.save();
	            
            	// -------------------------------   ADMIN FORMAT --------------------------
	            
        		l_tipoParm = "ADMIN FORMAT";
        		StatusMsg.updateMsgByTag(ap, STATUS_TAG_INIT, l_tipoParm);
        		
            	bean.findByCodice(Parm.P_LOCALE);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm); 
            	bean.setCodice(Parm.P_LOCALE);
            	bean.setDescrizione("Locale "); 
            	bean.setFlgTipo(0);
            	// LOCALE defaults to IT when empty. Its descrizione is a fixed label rather than
            	// the code itself; LANG below works the same way.
            	if (bean.getTesto().isEmpty()){
            		bean.setTesto("IT");
            	} 
            	bean.setNota("Default: IT");
            	bean.save();
            	
            	bean.findByCodice(Parm.P_LANG);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_LANG);
            	bean.setDescrizione("Lang "); 
            	bean.setFlgTipo(0);
            	if (bean.getTesto().isEmpty()){
            		bean.setTesto("IT");
            	}
            	bean.setNota("Default: IT. Utilizzato quando non abbiamo ne'"
            			+ " lang su user che sulla request.");
            	bean.save();
          
            	bean.findByCodice(Parm.P_USE_GOOGLE_TRANSLATOR);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_USE_GOOGLE_TRANSLATOR); 
            	bean.setDescrizione("Lang "); 
            	// A boolean with no forced value, so the stored translate-button setting is kept.
            	bean.setFlgTipo(5);
            	bean.setNota("ABILITA IL TASTO TRADUCI SUI BEAN "
            			+ "CHE SUPPORTANO DESC_TXT_LANG.");
            	bean.save();

            	//Lingue
            	bean.findByCodice(Parm.P_LANG_AVAILABLE);
            	// Order matters in this comma-separated list. The note says the first code is the
            	// primary language and the second the secondary one, and LANG_PRI_SEC_ENABLE below
            	// refers back to that order.
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_LANG_AVAILABLE);
            	bean.setDescrizione("Lingue supportate "); 
            	bean.setFlgTipo(0);
            	if (bean.getTesto().isEmpty()){
            		bean.setTesto("it,en");
            	}
            	bean.setNota("Default: it,en. Definisce le lingue gestite dal sito."
            			+ "<br>Utilizzare codici lingua separati da virgola. <br>"
            			+ "In genere, se è una lingua diversa da it e en, uso en di default"
            			+ "<br>L'ordine di inserimento identifica la lingua primaria "
            			+ "e secondaria utilizzata in getDescrizionePS per i campi di ricerca in amministrazione");
            	bean.save();
            	
            	//Lingue PRIMARIA-SECONDARIA
            	bean.findByCodice(Parm.P_LANG_PRI_SEC_ENABLE);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_LANG_PRI_SEC_ENABLE);
            	bean.setDescrizione("Abilita lingua primaria e secondaria"); 
            	// A boolean with no forced value, so the primary/secondary handling stays as
            	// configured.
            	bean.setFlgTipo(5);
            	bean.setNota("Abilita lingua primaria e secondaria per gestione descrizioni in lingua."
            			+ "<br>Si basa sull'ordine immesso su "+Parm.P_LANG_AVAILABLE);
            	bean.save();
           	
	          	bean.findByCodice(Parm.P_STYLES);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_STYLES);
            	bean.setDescrizione("CSS DISPONIBILI SELEZIONABILI DALL'UTENTE"); 
            	bean.setFlgTipo(0);
            	// The default is a comma-separated list of style names, written only when the row
            	// is empty.
            	if (bean.getTesto().isEmpty()){
            		bean.setTesto("_std,_desk,_purple,_red,_www");
            	}
            	bean.setNota("NON UTILIZZATO PER ADESSO!!! Campi separati da ','. " +
            			"Sono gli stili sotto la dir admin/menu/_css/<br>" +
            			"Di solito li nomino con _ iniziale. " +
            			"Mettere il nome completo con _ senza estensione .css");
            	bean.save();
	            
            	bean.findByCodice(Parm.P_MAIN_STYLE);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_MAIN_STYLE);
            	bean.setDescrizione("CSS STANDARD"); 
            	bean.setFlgTipo(0);
            	// A single style name is the default for pages that set no style of their own.
            	if (bean.getTesto().isEmpty()){
            		bean.setTesto("_std");
            	}
            	bean.setNota("CSS STANDARD PER LE PAGINE AMMINISTRATIVE QUANDO"
            			+ " NON ALTRIMENTI DEFINITO SU USER<BR>" 
            			+ "Sono gli stili sotto la dir admin/menu/_css/<br>" 
            			+ "Di solito li nomino con _ iniziale. " 
            			+ "Mettere il nome completo con _ senza estensione .css<br>"
            			+ "Per adesso sono disponibili i seguenti stili:<br>"
            			+ "_std,_desk,_purple,_red,_www");
            	bean.save();
            	
            	bean.findByCodice(Parm.P_TIME_FORMAT);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm); 
            	bean.setCodice(Parm.P_TIME_FORMAT);
            	bean.setDescrizione("Time format"); 
            	bean.setFlgTipo(0);
            	// TIME_FORMAT and DATA_FORMAT hold date-format patterns. getDataFormat reads
            	// DATA_FORMAT and uses its own fallback when this text is empty.
            	if (bean.getTesto().isEmpty()){
            		bean.setTesto("HH:mm");
            	}
            	bean.setNota("Default: HH:mm");
            	bean.save();
	            
            	bean.findByCodice(Parm.P_DATA_FORMAT);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm); 
            	bean.setCodice(Parm.P_DATA_FORMAT);
            	bean.setDescrizione("Data format"); 
            	bean.setFlgTipo(0);
            	if (bean.getTesto().isEmpty()){
            		bean.setTesto("dd/MM/yyyy");
            	}
            	bean.setNota("Default: dd/MM/yyyy");
            	bean.save();
	           
            	// -------------------------------   APPS --------------------------
            	
        		l_tipoParm = "APPS";
        		StatusMsg.updateMsgByTag(ap, STATUS_TAG_INIT, l_tipoParm);
        		

            	bean.findByCodice(Parm.P_PATH_IMG_ART);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_PATH_IMG_ART);
            	bean.setDescrizione(Parm.P_PATH_IMG_ART);
            	bean.setFlgTipo(0);
            	// The image path is relative to the docbase and ends with a slash, so the two are
            	// concatenated directly.
            	if (bean.getTesto().isEmpty()){
            		bean.setTesto("_img/_imgArt/");
            	}
            	bean.setNota("Path relativo a docbase che finisce con /");
            	bean.save();
	            
            	bean.findByCodice(Parm.P_PATH_IMG_STEP_ID);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_PATH_IMG_STEP_ID);
            	bean.setDescrizione(Parm.P_PATH_IMG_STEP_ID);
            	bean.setFlgTipo(1);
            	// A number row with no default. Zero leaves record images in a single directory,
            	// as the note describes.
            	bean.setNota("Se > 0 le immagini dei record sono suddivise secondo dir definite dallo step. "
            			+ "Ad esempio se stepid=100000, i primi 10000 id sono sotto _10000, da 10000 a 20000 sono sotto _20000 e cos' via.<br>"
            			+ "Se ci sono ad esempio 5 immagini per articolo, i file sotto la dir sono 5*10000 ....");
            	bean.save();
            	
            	bean.findByCodice(Parm.P_PATH_TMP);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_PATH_TMP);
            	bean.setDescrizione(Parm.P_PATH_TMP);
            	bean.setFlgTipo(0);
            	// The temporary path default is relative to the docbase and ends with a slash.
            	if (bean.getTesto().isEmpty()){
            		bean.setTesto("_tmp/");
            	}
            	bean.setNota("Path relativo a docbase. Finisce con /. Di solito _tmp/");
            	bean.save();
            	// Creates the temporary directory only after both DOCBASE and PATH_TMP have been
            	// saved in this pass.
            	checkAndMakeDir(bean.getDocBase()+bean.getPathTmp());
	            
        		l_tipoParm = "WATERMARK";
        		StatusMsg.updateMsgByTag(ap, STATUS_TAG_INIT, l_tipoParm);
        		
            	bean.findByCodice(Parm.P_WM_COPIA);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_WM_COPIA);
            	bean.setDescrizione("Watermark PDF"); 
            	bean.setFlgTipo(0);
            	// The relative watermark image default is written only when the row is empty.
            	if (bean.getTesto().isEmpty()){
            		bean.setTesto("admin/img/wmCopia.jpg");
            	}
            	bean.setNota("Immagine con path relativo watermark \"COPIA\" per le immagini. "
            			+ "Standard per A4");
            	bean.save();
            	
            	bean.findByCodice(Parm.P_WM_COPIA);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_WM_COPIA);
            	bean.setDescrizione("Watermark PDF"); 
            	bean.setFlgTipo(0);
            	if (bean.getTesto().isEmpty()){
            		bean.setTesto("admin/img/wmCopia.jpg");
            	}
            	bean.setNota("Immagine con path relativo watermark \"COPIA\" per le immagini. "
            			+ "Standard per A4");
            	bean.save();

            	bean.findByCodice(Parm.P_WATERMARK_TEXT);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_WATERMARK_TEXT);
            	bean.setDescrizione(Parm.P_WATERMARK_TEXT); 
            	bean.setFlgTipo(0);
            	// The watermark text default is written only when the row is empty.
            	if (bean.getTesto().isEmpty()){
            		bean.setTesto("Copyright (c)");
            	}
            	bean.setNota("TESTO CHE VIENE INSERITO NELLE IMMAGINI COME WATERMARK PERSONALIZZATO");
            	bean.save();

            	bean.findByCodice(Parm.P_WATERMARK_COPYRIGHT);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_WATERMARK_COPYRIGHT);
            	bean.setDescrizione(Parm.P_WATERMARK_COPYRIGHT); 
            	bean.setFlgTipo(0);
            	if (bean.getTesto().isEmpty()){
            		bean.setTesto("(c) Le immagini sono di proprietà di ____. "
            				+ "E' vietata la riproduzione anche parziale. ");
            	}
            	bean.setNota("TESTO di copyright");
            	bean.save();

           	
            	bean.findByCodice(Parm.P_WATERMARK_NUMBER);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_WATERMARK_NUMBER);
            	bean.setDescrizione(Parm.P_WATERMARK_NUMBER); 
            	bean.setFlgTipo(1);
            	// The watermark count is forced up to 1 when it is zero or negative, matching the
            	// note.
            	if (bean.getNumero()<=0){
            		bean.setNumero(1);
            	}
            	bean.setNota("Numero di watermark da inserire nelle immagini. Se <=0 sarà 1");
            	bean.save();

            	// WATERMARK_IMG and WATERMARK_VIDEO are text rows (type 0) with flgAdmin 0, yet
            	// the guard still sets their numero to 1 when it is not positive. getValore shows
            	// the text for these rows, not the number.
            	bean.findByCodice(Parm.P_WATERMARK_IMG);
            	bean.setFlgAdmin(0);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_WATERMARK_IMG);
            	bean.setDescrizione(Parm.P_WATERMARK_IMG); 
            	bean.setFlgTipo(0);
            	if (bean.getNumero()<=0){
            		bean.setNumero(1);
            	}
            	bean.setNota("PATH IMMAGINE WATERMARK PER FOTO");
            	bean.save();
            	
            	bean.findByCodice(Parm.P_WATERMARK_VIDEO);
            	bean.setFlgAdmin(0);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_WATERMARK_VIDEO);
            	bean.setDescrizione(Parm.P_WATERMARK_VIDEO); 
            	bean.setFlgTipo(0);
            	if (bean.getNumero()<=0){
            		bean.setNumero(1);
            	}
            	bean.setNota("PATH IMMAGINE WATERMARK PER VIDEO");
            	bean.save();
            	
            	
           	//---------------------------------------- DEBUG----------------------------------------------
            	l_tipoParm = "DEBUG";
        		StatusMsg.updateMsgByTag(ap, STATUS_TAG_INIT, l_tipoParm);

            	bean.findByCodice(Parm.P_DEBUG);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_DEBUG);
            	bean.setDescrizione("Debug: true/false"); 
            	bean.setFlgTipo(0);
            	// DEBUG is a text row whose text is forced to true and whose numero is forced to 1
            	// on every run, so debugging is on after each initialization whatever was stored.
            	bean.setTesto("true");
            	bean.setNumero(1);
            	bean.setNota("Attiva o disattiva il debug. Valori corretti: true, false");
            	bean.save();

            	bean.findByCodice(Parm.P_DEBUG_LOG_FILE);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_DEBUG_LOG_FILE);
            	bean.setDescrizione("File log"); 
            	bean.setFlgTipo(0);
            	if (bean.getTesto().isEmpty()){
            		bean.setTesto(P_DEBUG_DEFAULT_FILE);
            	}
            	bean.setNota("File log di default: "+P_DEBUG_DEFAULT_FILE);
            	bean.save();

            	bean.findByCodice(Parm.P_DEBUG_LEVEL);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_DEBUG_LEVEL);
            	bean.setDescrizione("Livello debug: da 0 a 5"); 
            	bean.setFlgTipo(1);
            	// DEBUG_LEVEL is reset to 0 on every run. Combined with the forced DEBUG above,
            	// this gives the errors-only setting the note describes.
            	bean.setNumero(0);
            	bean.setNota("Per solo errori fatal: debug=true e debugLevel=0");
            	bean.save();

            	bean.findByCodice("TO_DEBUG");
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice("TO_DEBUG");
            	bean.setDescrizione("TO_DEBUG"); 
            	bean.setFlgTipo(0);
            	// A default recipient is written only when the row is empty.
            	if (bean.getTesto().isEmpty()){
            		bean.setTesto("crontab@company.example");
            	}
            	bean.setNota("Mail a cui vengono inviati gli errori FATAL! Default: crontab@company.example");
            	bean.save();
            	
            	bean.findByCodice(Parm.P_DEBUG_QUERY_ENABLE);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_DEBUG_QUERY_ENABLE);
            	bean.setDescrizione(Parm.P_DEBUG_QUERY_ENABLE); 
            	bean.setFlgTipo(1);
            	// Both query-debug settings are reset to 0 on every run, which is DEBUG_QUERY_NO,
            	// so query debugging starts off after each initialization.
            	bean.setNumero(0);
            	bean.setNota("ABILITA IL DEBUG DELLE QUERY.<br>"
            			+ "0 --> DISABILITATO <br>"
            			+ "1 --> ATTIVO SOLO SLOW QUERY (" + Parm.P_DEBUG_QUERY_SLOW_MILLISEC + " DEVE ESSERE >0)<br>"
            			+ "2 --> ATTIVO SEMPRE ");
            	bean.save();

            	bean.findByCodice(Parm.P_DEBUG_QUERY_SLOW_MILLISEC);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_DEBUG_QUERY_SLOW_MILLISEC);
            	bean.setDescrizione(Parm.P_DEBUG_QUERY_SLOW_MILLISEC); 
            	bean.setFlgTipo(1);
            	bean.setNumero(0);
            	bean.setNota("MILLISECONDI OLTRE I QUALI LA QUERY VIENE CONSIDERATA SLOW. "
            			+ "AGGIUNGE IN OUTPT ANCHE LA PAROLA SLOW_QUERY");
            	bean.save();
            	
            	bean.findByCodice(P_BLACKLIST_AUTO_ENABLE);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(P_BLACKLIST_AUTO_ENABLE);
            	bean.setDescrizione(P_BLACKLIST_AUTO_ENABLE);
            	// The automatic blacklist flags are booleans with no forced value, so their stored
            	// state is kept.
            	bean.setFlgTipo(5);
            	bean.setNota("Attiva il riempimento automatico della tabella blacklist"); 
            	bean.save();
	            
            	bean.findByCodice(P_BLACKLIST_AUTO_FILL);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(P_BLACKLIST_AUTO_FILL);
            	bean.setDescrizione(P_BLACKLIST_AUTO_FILL);
            	bean.setFlgTipo(5);
            	bean.setNota("Insieme a blacklist auto enable, rende effettivamente attiva la blacklist"); 
            	bean.save();
	            
            	bean.findByCodice(P_BLACKLIST_FATAL_COUNT);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(P_BLACKLIST_FATAL_COUNT);
            	bean.setDescrizione(P_BLACKLIST_FATAL_COUNT);
            	bean.setFlgTipo(1);
            	// The fatal-error and request limits below each default to 5 per minute, and only
            	// when the loaded number is exactly 0.
            	if (bean.getNumero()==0){
            		bean.setNumero(5);
            	}
            	bean.setNota("Numero di fatal al minuto. Viene comunque fatta una proporzione"); 
            	bean.save();
	            
            	bean.findByCodice(P_BLACKLIST_MAX_REQUEST_COUNT);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(P_BLACKLIST_MAX_REQUEST_COUNT);
            	bean.setDescrizione(P_BLACKLIST_MAX_REQUEST_COUNT);
            	bean.setFlgTipo(1);
            	if (bean.getNumero()==0){
            		bean.setNumero(5);
            	}
            	bean.setNota("Numero di richieste massime al minuto. Utilizzato dal metodo checkBlacklist generico, di solito per invio form in genere."
            			+ "<br>Per il mailer ci sono parametri ad Hoc (MAILER).<br>Viene comunque fatta una proporzione"); 
            	bean.save();
	            
            	bean.findByCodice(P_BLACKLIST_EMAIL_ENABLE);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(P_BLACKLIST_EMAIL_ENABLE);
            	bean.setDescrizione(P_BLACKLIST_EMAIL_ENABLE);
            	// A boolean with no forced value.
            	bean.setFlgTipo(5);
            	bean.setNota("Abilita blacklist email su logon utente (inutiie??)"); 
            	bean.save();
	            
            	
            	l_tipoParm = "DICT";
        		StatusMsg.updateMsgByTag(ap, STATUS_TAG_INIT, l_tipoParm);
        		
            	bean.findByCodice(Parm.P_DICTIONARY_PROPERTY_FILE);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_DICTIONARY_PROPERTY_FILE);
            	bean.setDescrizione("File dizionario"); 
            	bean.setFlgTipo(0);
            	// The dictionary prefix default equals P_DICTIONARY_PROPERTY_DEFAULT_FILE, written
            	// only when the row is empty.
            	if (bean.getTesto().isEmpty()){
            		bean.setTesto("dict");
            	}
            	bean.setNota("Prefisso file dizionario del tipo [pref]_en.properties."
            			+ " Se vuoto default file: "+P_DICTIONARY_PROPERTY_DEFAULT_FILE+"\n"
            			+ "Deve essere nel classpath!!");
            	bean.save();

            	bean.findByCodice(Parm.P_DICTIONARY_MISS_PROPERTY_PATH);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_DICTIONARY_MISS_PROPERTY_PATH);
            	bean.setDescrizione("Path file dizionari mancanti"); 
            	bean.setFlgTipo(0);
            	// No default path is written, although the note gives / as the default.
            	bean.setNota("Path file dizionari mancanti. Default: / .\n" +
            			"Nota bene: deve finire con /"); 
            	bean.save();

            	l_tipoParm = "MAIL";
        		StatusMsg.updateMsgByTag(ap, STATUS_TAG_INIT, l_tipoParm);
        		
            	bean.findByCodice(Parm.P_USE_CONTROL_CODE_ACCESS);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_USE_CONTROL_CODE_ACCESS);
            	bean.setDescrizione(Parm.P_USE_CONTROL_CODE_ACCESS);
            	bean.setFlgTipo(5);
            	// A boolean with no forced value.
            	bean.setNota("Usa contro code access per siti web."); 
            	bean.save();

            	// BCC is seeded here and again later in this group with a different note; the
            	// later save decides which note is stored.
            	bean.findByCodice("BCC");
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice("BCC");
            	bean.setDescrizione("BCC");
            	bean.setFlgTipo(0);
            	bean.setNota("Blank carbon copy"); 
            	bean.save();
  	            

            	bean.findByCodice("MAILING_LIST_TOT_IND_BCC");
            	// A number row with flgAdmin 0, so findByCR lists it for users who are not
            	// administrators.
            	bean.setFlgAdmin(0);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice("MAILING_LIST_TOT_IND_BCC");
            	bean.setDescrizione("MAILING_LIST_TOT_IND_BCC");
            	bean.setFlgTipo(1);
            	bean.setNota("NUMERO DI INDIRIZZI MAIL PER INVIO IN BCC NEL CASO CHE SI VOGLIA INVIARE "
            			+ "N MESSAGGI INSIEME IN BCC NEGLI INVII MASSIVI."); 
            	bean.save();
  	            
            	bean.findByCodice("CC");
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice("CC");
            	bean.setDescrizione("CC");
            	bean.setFlgTipo(0);
            	bean.setNota("Carbon copy"); 
            	bean.save();
	         
            	bean.findByCodice("FROM");
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice("FROM");
            	bean.setDescrizione("FROM");
            	bean.setFlgTipo(0);
            	bean.setNota("Email from"); 
            	bean.save();
	            
            	bean.findByCodice("SMTP");
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice("SMTP");
            	bean.setDescrizione("SMTP");
            	bean.setFlgTipo(0);
            	bean.setNota("Server SMTP"); 
            	bean.save();
	            
            	bean.findByCodice("SUBJECT");
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice("SUBJECT");
            	bean.setDescrizione("SUBJECT");
            	bean.setFlgTipo(0);
            	// The mail header rows in this group have no defaults; only their group, type and
            	// notes are refreshed.
            	bean.setNota("Oggetto standard in tutti gli invio di email"); 
            	bean.save();

            	bean.findByCodice("TO");
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice("TO");
            	bean.setDescrizione("TO");
            	bean.setFlgTipo(0);
            	bean.setNota("To quando non specificato in sendMailMessage"); 
            	bean.save();
	            
            	bean.findByCodice("TO_TEST");
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice("TO_TEST");
            	bean.setDescrizione("TO_TEST");
            	bean.setFlgTipo(0);
            	// TO_TEST has no default, so it stays empty unless configured.
            	bean.setNota("TO DI TEST. SE IMPOSTATO VENGONO INGNORATI CC, BCC E TUTTO VIENTE INVIATO A TO_TEST"); 
            	bean.save();
	            
            	bean.findByCodice("BCC");
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice("BCC");
            	bean.setDescrizione("BCC");
            	bean.setFlgTipo(0);
            	bean.setNota("BLANK CARBON COPY"); 
            	bean.save();

            	bean.findByCodice("NO_REPLY");
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice("NO_REPLY");
            	bean.setDescrizione("NO_REPLY");
            	bean.setFlgTipo(0);
            	bean.setNota("INDIRIZZO A CUI INVIARE E DA CUI INVIARE LE MAIL DI NEWSLETTER"); 
            	bean.save();

            	
            	// The SMTP credentials get no defaults and their stored text is never overwritten
            	// here.
            	bean.findByCodice("SMTP_USER");
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice("SMTP_USER");
            	bean.setDescrizione("SMTP_USER");
            	bean.setFlgTipo(0);
            	bean.setNota("UTENTE PER AUTENTICAZIONE SMTP"); 
            	bean.save();
	            
            	bean.findByCodice("SMTP_PASSWORD");
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice("SMTP_PASSWORD");
            	bean.setDescrizione("SMTP_PASSWORD");
            	bean.setFlgTipo(0);
            	bean.setNota("PASSWORD PER AUTENTICAZIONE SMTP"); 
            	bean.save();

            	bean.findByCodice("SMTP_PORT");
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice("SMTP_PORT");
            	bean.setDescrizione("SMTP_PORT");
            	// SMTP_PORT is a number row with no default written, even though its note cites
            	// 25.
            	bean.setFlgTipo(1);
            	bean.setNota("PORTA SMTP. DEFAULT: 25"); 
            	bean.save();

            	bean.findByCodice("SMTP_USE_AUTH");
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice("SMTP_USE_AUTH");
            	bean.setDescrizione("SMTP_USE_AUTH");
            	// The SMTP authentication and STARTTLS switches below are booleans with no forced
            	// value.
            	bean.setFlgTipo(5);
            	bean.setNota("ABILITA SMTP AUTH"); 
            	bean.save();
	            

            	bean.findByCodice("SMTP_STARTTLS");
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice("SMTP_STARTTLS");
            	bean.setDescrizione("SMTP_STARTTLS");
            	bean.setFlgTipo(5);
            	bean.setNota("ABILITA SMTP STARTTLS"); 
            	bean.save();
	            

            	l_tipoParm = "MAILER SERVLET";
        		StatusMsg.updateMsgByTag(ap, STATUS_TAG_INIT, l_tipoParm);

            	bean.findByCodice("MAIL_MSG_PATH_MAILER");
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice("MAIL_MSG_PATH_MAILER");
            	bean.setDescrizione("MAIL_MSG_PATH_MAILER");
            	bean.setFlgTipo(0);
            	// The default relative message path ends with a slash, written only when the row
            	// is empty.
            	if (bean.getTesto().isEmpty()){
            		bean.setTesto("mailMessage/");
            	}
            	bean.setNota("PERCORSO RELATIVO A DOCBASE DOVE TROVO I FILE UTILIZZATI PER FORMATTARE IL MESSAGGIO "
            			+ "(/ finale).<BR>IL FILE VIENE INVIATO NELLA REQUEST. SE NON C'E', MANDA I PARAMETRI CHE TROVA"); 
            	bean.save();
	            
            	bean.findByCodice("MAIL_TO_MAILER");
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice("MAIL_TO_MAILER");
            	bean.setDescrizione("MAIL_TO_MAILER");
            	bean.setFlgTipo(0);
            	// A text row with no default, so the stored destination address is kept.
            	bean.setNota("INDIRIZZO EMAIL DESTINAZIONE DEL MAILER SE NON VIENE DEFINITO mailTo SUL FORM PER L'INVIO DELLA MAIL."
            			+ "<BR>POTREBBE ANCHE ESSERE DEFINITO COME PARAMETRO SULLA REQUEST. IN QUEL CASO CONTIENTE IL CODICE "
            			+ "PARM DOVE E' IMPOSTATA LA MAIL_TO<BR>"
            			+ "ES.: MAIL_TO_MAILER NELA REQUEST E'=MAIL_PRODOTTI. NELLA TABELLA PARM MAIL_PRODOTTIE'= PIPPO@COMPANY.EXAMPLE"); 
            	bean.save();
            	
            	bean.findByCodice("MAIL_BCC_MAILER");
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice("MAIL_BCC_MAILER");
            	bean.setDescrizione("MAIL_BCC_MAILER");
            	bean.setFlgTipo(0);
            	bean.setNota("INDIRIZZO EMAIL DESTINAZIONE BCC DEL MAILER. SE NON DEFINITO VIENE UTILIZZATO IL PARAMETRO BCC"); 
            	bean.save();

            	bean.findByCodice("MAIL_FROM_MAILER");
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice("MAIL_FROM_MAILER");
            	bean.setDescrizione("MAIL_FROM_MAILER");
            	bean.setFlgTipo(0);
            	bean.setNota("INDIRIZZO EMAIL FROM DEL MAILER SE NON VIENE DEFINITO mailFrom SUL FORM PER L'INVIO DELLA MAIL"); 
            	bean.save();

            	bean.findByCodice("MAIL_BLACKLIST_AUTO_FILL");
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice("MAIL_BLACKLIST_AUTO_FILL");
            	bean.setDescrizione("MAIL_BLACKLIST_AUTO_FILL");
            	// The mailer blacklist switches below are booleans with no forced value.
            	bean.setFlgTipo(5);
            	bean.setNota("CARICA IN BLACKLIST AUTOMATICAMENTE UN IP SE QUESTO SUPERA MAIL_BLACKLIST_MAX_COUNT " +
            			"INVII AL MINUTO. ATTIVATO AUTOMATICAMENTE SE MAIL_BLACKLIST_AUTO_ENABLE=TRUE "); 
            	bean.save();


            	bean.findByCodice("MAIL_BLACKLIST_AUTO_ENABLE");
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice("MAIL_BLACKLIST_AUTO_ENABLE");
            	bean.setDescrizione("MAIL_BLACKLIST_AUTO_ENABLE");
            	bean.setFlgTipo(5);
            	bean.setNota("ATTIVA AUTOMATICAMENTE GLI IP APPENA MESSI IN BLACKLIST."); 
            	bean.save();

            	
            	bean.findByCodice("MAIL_BLACKLIST_MAX_COUNT");
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice("MAIL_BLACKLIST_MAX_COUNT");
            	bean.setDescrizione("MAIL_BLACKLIST_MAX_COUNT");
            	bean.setFlgTipo(1);
            	// The mailer blacklist threshold defaults to 3 sends per minute when it is zero or
            	// negative.
            	if (bean.getNumero()<=0){
            		bean.setNumero(3);
            	}
            	bean.setNota("NUMERO DI INVII AL MINUTO DI MAILER PER ENTRARE AUTOMATICAMENTE IN BLACKLIST"); 
            	bean.save();

            	// -------------------------------   DOCUMENTI --------------------------
        		l_tipoParm = "DOCUMENTI";
        		StatusMsg.updateMsgByTag(ap, STATUS_TAG_INIT, l_tipoParm);
        		
            	bean.findByCodice(Parm.P_LOGO_DOCS);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_LOGO_DOCS);
            	bean.setDescrizione(Parm.P_LOGO_DOCS);
            	bean.setFlgTipo(0);
            	// Both logo paths default to the same relative image when empty.
            	if (bean.getTesto().isEmpty()){
            		bean.setTesto("_img/logo/logo.jpg");
            	}
            	bean.setNota("Percorso relativo rispetto a docbase del logo per le stampe dei documenti"); 
            	bean.save();
	            
            	bean.findByCodice(Parm.P_LOGO_DOCS_ALTERNATIVO);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_LOGO_DOCS_ALTERNATIVO);
            	bean.setDescrizione(Parm.P_LOGO_DOCS_ALTERNATIVO);
            	bean.setFlgTipo(0);
            	if (bean.getTesto().isEmpty()){
            		bean.setTesto("_img/logo/logo.jpg");
            	}
            	bean.setNota("Percorso relativo rispetto a docbase del logo alternativo per le stampe dei documenti"); 
            	bean.save();
	            
            	bean.findByCodice(Parm.P_LOGO_DOCS_W);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_LOGO_DOCS_W);
            	bean.setDescrizione(Parm.P_LOGO_DOCS_W);
            	bean.setFlgTipo(1);
            	// Logo width and the height row below are numbers with no default, so 0 stays 0.
            	bean.setNota("Larghezza logo per le stampe documenti. Se 0 non viene impostata."); 
            	bean.save();
	            
            	bean.findByCodice(Parm.P_LOGO_DOCS_H);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_LOGO_DOCS_H);
            	bean.setDescrizione(Parm.P_LOGO_DOCS_H);
            	bean.setFlgTipo(1);
            	bean.setNota("Altezza logo per le stampe documenti. Se 0 non viene impostata."); 
            	bean.save();
	            
        		l_tipoParm = "RECEIVE FILES";
        		StatusMsg.updateMsgByTag(ap, STATUS_TAG_INIT, l_tipoParm);

            	bean.findByCodice(Parm.P_RECEIVE_FILE_SERVLET);
            	bean.setFlgAdmin(1);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_RECEIVE_FILE_SERVLET);
            	bean.setDescrizione(Parm.P_RECEIVE_FILE_SERVLET);
            	bean.setFlgTipo(0);
            	// A default servlet address is written only when the row is empty.
            	if (bean.getTesto().isEmpty()){
            		bean.setTesto("http://serverremoto/fe4/ReceiveFile.abl");
            	}
            	bean.setNota("Servlet per la ricezione file.<br>" +
            			"Es.: http://127.0.0.1:8080/fe4/ReceiveFile.abl"); 
            	bean.save();
	            
        		l_tipoParm = "DATE BLOCCO APP.";
        		StatusMsg.updateMsgByTag(ap, STATUS_TAG_INIT, l_tipoParm);
        		
           	// The block rows use type 2 (date) for the two dates and flgAdmin 0 for all three. No
           	// date is written, so an unset date keeps the meaning the notes give for an empty
           	// value.
           	bean.findByCodice(Parm.P_BLOCK_DATA_OFF);
            	bean.setFlgAdmin(0);
            	bean.setTipoParm(l_tipoParm); 
            	bean.setCodice(Parm.P_BLOCK_DATA_OFF);
            	bean.setDescrizione(Parm.P_BLOCK_DATA_OFF); 
            	bean.setFlgTipo(2);
            	bean.setNota("DATA FINE BLOCCO. SE NULLA IL BLOCCO NON HA MAI FINE");
            	bean.save();

           	bean.findByCodice(Parm.P_BLOCK_DATA_ON);
            	bean.setFlgAdmin(0);
            	bean.setTipoParm(l_tipoParm);
            	bean.setCodice(Parm.P_BLOCK_DATA_ON);
            	bean.setDescrizione(Parm.P_BLOCK_DATA_ON);  
            	bean.setFlgTipo(2);
            	bean.setNota("DATA INIZIO BLOCCO. SE NULLA IL BLOCCO NON AVVIENE MAI");
            	bean.save();

           	bean.findByCodice(Parm.P_BLOCK_DATA_TEXT);
            	bean.setFlgAdmin(0);
            	bean.setTipoParm(l_tipoParm); 
            	bean.setCodice(Parm.P_BLOCK_DATA_TEXT);
            	bean.setDescrizione(Parm.P_BLOCK_DATA_TEXT); 
            	bean.setFlgTipo(0);
            	bean.setNota("TESTO OPZIONALE CHE APPARE SE LA DATA E' TRA INIZIO E FINE BLOCCO");
            	bean.save();

            	
            	// -------------------------------   REWRITE PARMS --------------------------
        		
        		l_tipoParm = "REWRITE URL ";
        		StatusMsg.updateMsgByTag(ap, STATUS_TAG_INIT, l_tipoParm);

		    	bean.findByCodice(P_REWRITE_URL_ENABLE);
		    	bean.setFlgAdmin(1);
		    	bean.setTipoParm(l_tipoParm);
		    	bean.setCodice(P_REWRITE_URL_ENABLE);
		    	bean.setDescrizione(P_REWRITE_URL_ENABLE);
		    	// A boolean with no forced value, so URL rewriting stays as configured.
		    	bean.setFlgTipo(5);
		    	bean.setNota("ABILITA IL REWRITE URL."); 
		    	bean.save();
	            
		    	bean.findByCodice(P_REWRITE_URL_LANG);
		    	bean.setFlgAdmin(1);
		    	bean.setTipoParm(l_tipoParm);
		    	bean.setCodice(P_REWRITE_URL_LANG);
		    	bean.setDescrizione(P_REWRITE_URL_LANG);
		    	bean.setFlgTipo(0);
		    	// The default language list is the same as the LANG_AVAILABLE default.
		    	if (bean.getTesto().isEmpty()){
		    		bean.setTesto("it,en");
		    	}
		    	bean.setNota("LINGUE ABILITATE PER IL REWRITE URL. " +
		    	"SE COME ULTIMO PARAMETRO DELL'URL, MI INDICA LA LINGUA DA UTILIZZARE"); 
		    	bean.save();
	            
		    	bean.findByCodice(P_REWRITE_URL_RULES);
		    	bean.setFlgAdmin(1);
		    	bean.setTipoParm(l_tipoParm);
		    	bean.setCodice(P_REWRITE_URL_RULES);
		    	bean.setDescrizione(P_REWRITE_URL_RULES);
		    	bean.setFlgTipo(0);
		    	// Only the note is refreshed; the rules text is left as loaded.
		    	bean.setNota("esempio di rewrite url<br />" +
		    			"xxxxxcxxxx-xxx-xx-xx-xx_cod-parms-lang.html<br />" +
		    			"oppure<br />" +
		    			"xxxxxxxx-xxx-xx-x-xxxx-x_cod-parms.html<br />" +
		    			"oppure <br>"+
		    			"desc1+desc2+desxn+cod-parms.html " +
		    			"o desc1+desc2+desxn+cod-parms-lang.html<br>"+
		    			"In questo caso il codice e' l'elemento prima del primo -<br>"+
		    			"il codice mi serve ad individuare la regola<br />" +
		    			"cod,servlet,cmd,act,parmsRule<br />" +
		    			"<br />" +
		    			"parms sono del tipo<br />" +
		    			"630-44-434-ad3334<br />" +
		    			"e sono tutti codici o chiavi di ricerca<br />" +
		    			"metre parmsRule indica per ogni chiave che trovo, il campo<br />" +
		    			"corrispondente da passare<br />" +
		    			"nel seguente formato<br />" +
		    			"@id_articolo@id_marca@id_famiglia@id_sottoFamiglia<br />" +
		    			"nel caso di parametri fissi, il formato è del tipo @test=olina" +
		    			" e nella creazione dell'url va ignorata<br />" +
		    			"esempio di url<br />" +
		    			"ARCHIVIO%20FOTO-Esempio_01-630-44-434-ad3334-it.html<br />" +
		    			"LIGHTING+&+STUDIO+Flash+Off-Camera+articoli-323-0--1-15.html<br>"+
		    			"ARCHIVIO%20FOTO-Esempio_01-630-44-434-ad3334.html<br />" +
		    			"<br />" +
		    			"esempio di regola (CAMPO PARM RW_URL_RULES)<br />" +
		    			"01,Catalogo.abl,search,,@id_articolo@id_marca@id_famiglia@id_sottoFamiglia<br />" +
		    			"<br />" +
		    			"ho bisogno anche di un elenco di lang che supporto. Se finiscono<br />" +
		    			"con uno di quei lang è la lingua, altrimenti è un parametro<br />" +
		    			"(CAMPO PARM RW_URL_LANG)it,en,de,fr<br />" +
		    			"(CAMPO PARM RW_URL_ENABLE) <br>" +
		    			"Ovviamente, se si usa apache, ci vuole il mapping su .html");
		    	bean.save();
	            
		    	bean.findByCodice(P_REWRITE_URL_FILE_PATH);
		    	bean.setFlgAdmin(1);
		    	bean.setTipoParm(l_tipoParm);
		    	bean.setCodice(P_REWRITE_URL_FILE_PATH);
		    	bean.setDescrizione(P_REWRITE_URL_FILE_PATH);
		    	bean.setFlgTipo(0);
		    	if (bean.getTesto().isEmpty()){
		    		// A default path is written only when the row is empty.
		    		bean.setTesto("/admin/_alterTable/");
		    	}
		    	bean.setNota("PATH ASSOLUTO DELLA ALTERTABLE NEL QUALE SALVARE IL FILE rewrite.txt"); 
		    	bean.save();
	            
        		l_tipoParm = "MENU";
        		StatusMsg.updateMsgByTag(ap, STATUS_TAG_INIT, l_tipoParm);

		    	bean.findByCodice(P_MNU_ENABLE);
		    	bean.setFlgAdmin(1);
		    	bean.setTipoParm(l_tipoParm);
		    	bean.setCodice(P_MNU_ENABLE);
		    	bean.setDescrizione(P_MNU_ENABLE);
		    	// A boolean with no forced value.
		    	bean.setFlgTipo(5);
		    	bean.setNota("ABILITA O MENO IL CONTROLLO SUI PARAMETRI MNU." +
		    			"<BR>" +
		    			"SERVE A GESTIRE I MENU IN BASE ALLE VERSIONI INSTALLATE"); 
		    	bean.save();
		    	// After the last PARM row, _AblRestAdapter.initApplicationParms runs its own
		    	// parameter seeding with the same ApplParmFull.
		    	_AblRestAdapter.initApplicationParms(ap);
	            
            	// The progress messages are removed only on this success path. If any step throws,
            	// the INIT messages remain and show the last group posted.
            	StatusMsg.deleteMsgByTag(ap, STATUS_TAG_INIT);
	        } 
        } catch (Exception e) {
			// The method declares no checked exceptions, so only unchecked ones get here. They are
			// traced and rethrown, so the caller sees the failure and the end-of-method debug call
			// is skipped.
			logDebug(debug, "initMainParms: errore!!!: ");
			e.printStackTrace();
			throw e;
		}
        logDebug(debug, "initMainParms:fine");
	}
	public Parm() {
		super();
	}
	/**
	 * Binds the bean to the given ApplParmFull; initMainParms and sendTestMail build their beans
	 * this way.
	 */
	public Parm(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}
	/* (non-Javadoc)
	 * @see it.quamezo.db.DBAdapter#checkDeleteCascade()
	 */
	@Override
	protected ResParm checkDeleteCascade(){
		// Deletion is never vetoed, because this check always returns a successful ResParm.
		return new ResParm(true);
	}
	/*(non-Javadoc)
	 * @see it.quamezo.db.DBAdapter#deleteCascade()
	 */
	@Override
	protected void deleteCascade() {
		
	}

	/**
	 * Loads the first PARM row whose codice equals the argument into this bean, with the value
	 * bound as a statement parameter. On SQLException the pooled connection is dropped and the
	 * error is only logged, not thrown. Callers such as initMainParms therefore carry on and save
	 * whatever the bean then holds.
	 */
	public void findByCodice(String l_codice) {
		String s_Sql_Find = "select "+" A.* from PARM AS A";
		String s_Sql_Order = "";
		WcString wc = new WcString();
		wc.addWc("A.codice=?");
		try {
			PreparedStatement stmt = getConn().prepareStatement(
					s_Sql_Find.toString()+wc.toString()+s_Sql_Order);
			stmt.setString(1, l_codice);
			findFirstRecord(stmt);
		} catch (SQLException e) {
			removeCPConnection();
			handleDebug("Parm.findByCodice():"+e.getMessage());
		}
	}

	/**
	 * Mi permette di fare findByCR ma solo su tabella parm.
	 * Mi ritorna vectumerator
	 * 
	 * @param CR
	 * @param pageNumber
	 * @param pageRows
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Vectumerator<Parm> findByCR(ParmCR CR, int pageNumber, int pageRows){
		// Builds a filtered query from the criterion, sorted by codice. The tipoParm filter is the
		// only bound parameter; the other conditions are written into the SQL text. findRows then
		// returns the page given by pageNumber and pageRows.
		String s_Sql_Find = "select "+" A.* from PARM AS A";
		String s_Sql_Order = " ORDER BY "+ " codice";
		WcString wc = new WcString();

		// Search words are separated by spaces and all must match: each one must occur in codice
		// or in descrizione. The words are escaped with prepareSqlLikeString for the database type
		// before being placed inside the LIKE patterns.
		if (!CR.getSearchTxt().trim().isEmpty()){
			StringTokenizer st = new StringTokenizer(CR.getSearchTxt().trim()," ");
			StringBuffer txt = new StringBuffer("(");
			while (st.hasMoreTokens()) {
				String token = prepareSqlLikeString(st.nextToken(),
						this.getApFull().getDbType());
				// For example, the search mail log produces ((A.codice like '%mail%' or
				// A.descrizione like '%mail%') and (A.codice like '%log%' or A.descrizione like
				// '%log%')).
				txt.append("(A.codice like '%"+token+"%' or A.descrizione like '%"+token+"%')");
				if (st.hasMoreTokens()){
					txt.append(" and ");
				}
			}
			txt.append(")");
			wc.addWc(txt.toString());
		}
		// The tipoParm filter is the only placeholder in the statement, which is why it is bound
		// at index 1 below.
		if (!CR.getTipoParm().isEmpty()){
			wc.addWc("A.tipoParm=?");
		}

		// Any user other than id 1 gets the non-administrative filter, whatever the criterion's
		// flgAdmin holds.
		if (CR.getId_user()!=1L){ //NON SE AMM

			wc.addWc("(A.flgAdmin is null or flgAdmin=0)");
			
		}else{ // SE L'UTENTE E' AMMINISTRATORE VEDE TUTTO
			//Se vuole vedere i parametri di amministrazione deve però indicarlo sul criterio
			if (CR.getFlgAdmin()==0){
				// For user id 1, a criterion flgAdmin of 0 shows only non-administrative rows, a
				// positive value shows rows with exactly that flag, and a negative value adds no
				// filter, so every row is shown.
				wc.addWc("(A.flgAdmin is null or flgAdmin=0)");
			}else if(CR.getFlgAdmin()>0){
				wc.addWc("A.flgAdmin="+CR.getFlgAdmin());
			}
		}
		// flgTipo follows the same rule: 0 matches rows whose type is null or 0, a positive value
		// matches that exact type, and a negative value does not filter by type.
		if (CR.getFlgTipo()==0){
			wc.addWc("(A.flgTipo is null or flgTipo=0)");
		}else if(CR.getFlgTipo()>0){
			wc.addWc("A.flgTipo="+CR.getFlgTipo());
		}
			
		try {
			PreparedStatement stmt = getConn().prepareStatement(
					s_Sql_Find.toString()+wc.toString()+s_Sql_Order);
			if (!CR.getTipoParm().isEmpty()){
				stmt.setString(1, CR.getTipoParm());
			}
			return (Vectumerator<Parm>) findRows(stmt,pageNumber,pageRows);
		} catch (SQLException e) {
			handleDebug(e);
			// SQL errors are logged and turned into the shared empty result, so callers always
			// receive a list.
			return (Vectumerator<Parm>) AB_EMPTY_VECTUMERATOR;
		}
    }


    public Vectumerator<? extends DBAdapter> findTipiParm(){
    	// Returns each distinct group name once, in alphabetical order. The query selects only
    	// tipoParm, and any exception yields the shared empty result.
    	String s_Sql_Find = "select distinct"+
				" A.tipoParm from PARM AS A";
    	String s_Sql_OrderBy = " order by A.tipoParm";
    	PreparedStatement stmt;
		try {
			stmt = getConn().prepareStatement(s_Sql_Find+s_Sql_OrderBy);
	    	return findRows(stmt);
		} catch (Exception e) {
			handleDebug(e);
		}
    	return AB_EMPTY_VECTUMERATOR;
    }
    
	public String getCodice() {
		// Codes are returned upper-cased and trimmed, so a row saved as use_log reads back as
		// USE_LOG. prepareSave also relies on this to detect an empty code.
		return codice==null?"":codice.toUpperCase().trim();
	}
	/**
	 * @return the coloreHex
	 */
	public String getColoreHex() {
		return coloreHex==null?"":coloreHex;
	}

	public Date getDataParm() {
		return dataParm;
	}

	public String getDataParmString() {
		// Formats the date with the cached pattern from getDataFormat.
		return getDataFormat().format(dataParm);
	}
	@Override
	public String getDescrizione() {
		return descrizione==null?"":descrizione.trim();
	}
	/**
	 * @return the flgAdmin
	 */
	public long getFlgAdmin() {
		return flgAdmin;
	}
	public long getFlgTipo() {
		return flgTipo;
	}

	/**
	 * @return the id_parm
	 */
	public long getId_parm() {
		return id_parm;
	}
	/**
	 * @return the nota
	 */
	public String getNota() {
		return nota==null?"":nota;
	}
	public String getNota(int len) {
		// Text shorter than len is returned whole; otherwise it is cut to len characters with no
		// ellipsis. A note of exactly len characters therefore comes back unchanged.
		if (getNota().length()<len){
			return getNota();
		}else{
			return getNota().substring(0,len);
		}
	}
	/**
	 * @return the numero
	 */
	public double getNumero() {
		return this.numero;
	}
	public double getNumeroDouble() {
		return this.numero;
	}
	public float getNumeroFloat() {
		return (float) this.numero;
	}
	public int getNumeroInt() {
		return (int) this.numero;
	}
	public long getNumeroLong() {
		return (long) this.numero;
	}
	
	public Time getOra() {
		return ora;
	}
	public String getOraS() {
		return ora==null?"":ora.toString();
	}
	public String getTesto() {
		// The text is trimmed on every read, so leading and trailing spaces in the stored value
		// never reach callers. The isEmpty guards in initMainParms therefore treat text made only
		// of spaces as empty.
		return testo==null?"":testo.trim();
	}
	public String getTesto(int len) {
		// Text of up to len characters is returned whole; longer text keeps len characters and
		// gains three dots. For example, abcdef with len 4 gives abcd....
		if (getTesto().length()<=len){
			return getTesto();
		}else{
			return getTesto().substring(0,len)+"...";
		}
	}
	/**
	 * Come getTesto() ma formala il testo per fare escape dei \n \t e \\
	 * 
	 * @return
	 */
	public String getTesto4String() {
		// Turns the escape pairs \\, \n and \t in the stored text into a backslash, a newline and
		// a tab. Any other backslash pair is copied unchanged, both characters included.
		if (getTesto().isEmpty()){
			return getTesto();
		}else{
			String temp = getTesto();

			StringBuffer res= new StringBuffer();
			int i = 0;
			// The loop stops one character early, so charAt(i+1) can always be read. When a
			// backslash starts a pair, i is advanced once more so the escaped character is not
			// handled again.
			for(; i< temp.length()-1; i++ ){
				//Ho trovato il carattere di escape
				if (temp.charAt(i)=='\\'){
					switch (temp.charAt(i+1)){
						case '\\':{
							res.append('\\');
							break;
						}
						case 'n':{
							res.append('\n');
							break;
						}
						case 't':{
							res.append('\t');
							break;
						}
						default:{
							res.append('\\');
							res.append(temp.charAt(i+1));
							break;
						}
					}
					i=i+1;
				}else{
					res.append(temp.charAt(i));
				}
			}
			// The last character is appended only if it was not consumed as the second half of a
			// pair. For the characters a \ n b, the loop emits a and a newline and stops with i at
			// 3, so b is added here. A trailing lone backslash is kept the same way.
			if (i < temp.length()){
				res.append(temp.charAt(temp.length()-1));
			}
			return res.toString();
		}
	}

	/**
	 * @return the tipo
	 */
	
	public String getTipo() {
		// Returns a short label for each TIPO_* code; codes outside the table give ??.
		if (getFlgTipo()==TIPO_TEXT){
			return "Txt ";
		} else if (getFlgTipo()==TIPO_NUMBER){
			return "Num. ";
		} else if (getFlgTipo()==TIPO_DATE){
			return "Date ";
		} else if (getFlgTipo()==TIPO_TIME){
			return "Time ";
		} else if (getFlgTipo()==TIPO_COLOR){
			return "Col. ";
		} else if (getFlgTipo()==TIPO_BOOL){
			return "Bool ";
		} else if (getFlgTipo()==TIPO_TIMESTAMP){
			return "Timestamp ";
		}else{
			return "??";
		}
	}
	/**
	 * @return the tipoParm
	 */
	public String getTipoParm() {
		return tipoParm==null?"":tipoParm;
	}

	public String getTipoParmNew() {
		return tipoParmNew==null?"":tipoParmNew;
	}

	public String getValore() {
		// Returns a display string from the column that the type selects. Text is shortened to 25
		// characters plus dots, numbers go through the number format, dates through getDataFormat,
		// and booleans read numero, so only exactly 1 shows true.
		if (getFlgTipo()==TIPO_TEXT){
			return getTesto(25);
		} else if (getFlgTipo()==TIPO_NUMBER){
			return getNf().format(getNumero());
		} else if (getFlgTipo()==TIPO_DATE){
			return getDataFormat().format(getDataParm());
		} else if (getFlgTipo()==TIPO_TIME){
			return getOraS();
		} else if (getFlgTipo()==TIPO_COLOR){
			return getColoreHex();
		} else if (getFlgTipo()==TIPO_TIMESTAMP){
			return getTimeStampValue();
		} else if (getFlgTipo()==TIPO_BOOL){
			return getNumero()==1?"true":"false";
		}else{
			return "??";
		}
	}
	/**
	 * (non-Javadoc)
	 * @see it.quamezo.db.DBAdapter#prepareSave(java.sql.PreparedStatement)
	 */
	@Override
	protected void prepareSave(PreparedStatement ps) throws SQLException {
		// A non-empty pending group is moved into tipoParm before the parent prepares the
		// statement, so the saved row carries the new group.
		if(!getTipoParmNew().isEmpty()){
			setTipoParm(getTipoParmNew());
		}
		// A row saved without a code gets its id as the code; for example, id 42 is stored with
		// codice 42.
		if (getCodice().isEmpty()){
			setCodice(String.valueOf(getId_parm()));
		}
		super.prepareSave(ps);
	}
	/**
	 * @param codice the codice to set
	 */
	public void setCodice(String codice) {
		this.codice = codice;
	}
	public void setColor(Color newColor) {
		this.color = newColor;
	}

	/**
	 * @param coloreHex the coloreHex to set
	 */
	public void setColoreHex(String coloreHex) {
		this.coloreHex = coloreHex;
	}

	public void setDataParm(Date newData) {
		this.dataParm = newData;
	}
	@Override
	public void setDescrizione(String newDescrizione) {
		descrizione = newDescrizione;

	}
	/**
	 * @param flgAdmin the flgAdmin to set
	 */
	public void setFlgAdmin(long flgAdmin) {
		this.flgAdmin = flgAdmin;
	}
	/**
	 * @param newTipo
	 */
	public void setFlgTipo(long newTipo) {
		flgTipo = newTipo;
	}
	/**
	 * @param newId_parm
	 *            the id_parm to set
	 */
	public void setId_parm(long newId_parm) {
		this.id_parm = newId_parm;
	}

	/**
	 * @param nota the nota to set
	 */
	public void setNota(String nota) {
		this.nota = nota;
	}
	/**
	 * @param newNumero
	 *            the numero to set
	 */
	public void setNumero(double newNumero) {
		this.numero = newNumero;
	}
	public void setOra(Time newOra) {
		this.ora = newOra; 
	}

	public void setTesto(String newTesto) {
		this.testo = newTesto;
	}
	/**
	 * @param tipoParm
	 *            the tipoParm to set
	 */
	public void setTipoParm(String tipoParm) {
		this.tipoParm = tipoParm;
	}

	public void setTipoParmNew(String tipoParmNew) {
		this.tipoParmNew = tipoParmNew;
	}
	@Override
	protected boolean useNullFor0() {
		return false; 
	}
	
    @Override
    public SimpleDateFormat getDataFormat(){
    	// The pattern is built once from the DATA_FORMAT parameter, falling back to
    	// SimpleDateFormat.ITALIAN_DF when that text is empty. Later calls return the cached
    	// object, so a change to DATA_FORMAT does not affect an instance that has already
    	// formatted a date.
    	if (df==null){
    		Parm bean = getApFull().getParm(P_DATA_FORMAT);	
    		if(bean.getTesto().isEmpty()){
    			df = new SimpleDateFormat(SimpleDateFormat.ITALIAN_DF); 
    		}else{
    			df = new SimpleDateFormat(bean.getTesto());
    		}
    	}
    	return df;
    }

    public SimpleDateFormat getDataFormatNoHT(){
    	// The same as getDataFormat, but the parameter is read through getParmNoHt and the
    	// fallback pattern is dd/MM/yyyy. Because both methods share df, the first one called
    	// decides the pattern for the other.
    	if (df==null){
    		Parm bean = getApFull().getParmNoHt(P_DATA_FORMAT);	
    		if(bean.getTesto().isEmpty()){
    			df = new SimpleDateFormat("dd/MM/yyyy"); 
    		}else{
    			df = new SimpleDateFormat(bean.getTesto());
    		}
    	}
    	return df;
    }
    
	public String getValoreNoHT() {
		// Identical to getValore except that dates are formatted through getDataFormatNoHT.
		if (getFlgTipo()==TIPO_TEXT){
			return getTesto(25);
		} else if (getFlgTipo()==TIPO_NUMBER){
			return getNf().format(getNumero());
		} else if (getFlgTipo()==TIPO_DATE){
			return getDataFormatNoHT().format(getDataParm());
		} else if (getFlgTipo()==TIPO_TIME){
			return getOraS();
		} else if (getFlgTipo()==TIPO_COLOR){
			return getColoreHex();
		} else if (getFlgTipo()==TIPO_TIMESTAMP){
			return getTimeStampValue();
		} else if (getFlgTipo()==TIPO_BOOL){
			return getNumero()==1?"true":"false";
		}else{
			return "??";
		}
	}

    public Color getColor() {
		// Converts coloreHex on first use through getColorFromHex and keeps the result in color.
		if (color==null){
			color=getColorFromHex(getColoreHex());
		}
		return color;
	}
    
    public void appendAndSaveTesto(String newTesto){
		// Appends the new text on a new line and saves at once, but only when getDBState() returns
		// 1; in any other state nothing changes.
		if (getDBState()== 1){
			setTesto(getTesto()+"\n"+newTesto);
			this.save();
		}
    }
    public String getFontColoreHex(){
		final String BLACK = "000";
		// Chooses black or white text for a background colour. An empty colour gives 000, the
		// three-digit black.
		if (getColoreHex().isEmpty()){
			return BLACK;
		}
		// A leading # is removed and written back into coloreHex, so the stored value changes as a
		// side effect of this getter.
		if (getColoreHex().startsWith("#")){
			setColoreHex(getColoreHex().substring(1));
		}
		// Only six-digit colours are measured; any other length, such as a three-digit form, gives
		// 000. Characters that are not hex make Integer.parseInt throw NumberFormatException.
		if (getColoreHex().length()==6){
			double r = Integer.parseInt(getColoreHex().substring(0,2), 16)/255d;
			double g = Integer.parseInt(getColoreHex().substring(2,4), 16)/255d;
			double b = Integer.parseInt(getColoreHex().substring(4,6), 16)/255d;
		    // Each channel is scaled to the 0 to 1 range and weighted into a luminance. For
		    // 336699, r = 0.2, g = 0.4 and b = 0.6 give 0.0426 + 0.286 + 0.0432 = 0.372, which is
		    // below 0.5, so white FFF is returned.
		    double col = 0.213 *r + 0.715*g + 0.072*b;
		    String ret = BLACK;
		    if (col<0.5){
		    	ret="FFF";
		    }else{
		    	ret=BLACK;
		    }
		    return ret;
		}else{
			return BLACK;
		}
	}


	/**
	 * Mi cancella tutti i files del path tmp relativo al docbase
	 */
	public ResParm svuotaCartellaTmp(){
		ResParm rp = new ResParm(true);
		// The folder is DOCBASE text followed by PATH_TMP text. Both are stored with a trailing
		// slash, so plain concatenation forms the path.
		final String tmpDirName= getParm(P_DOCBASE).getTesto()+getParm(P_PATH_TMP).getTesto();
		File tmpDir = new File(tmpDirName);
		// listFiles returns null when the path is not a readable directory. Nothing is then
		// deleted and the message reports 0 files.
		File tmpFiles[] = tmpDir.listFiles();
		File tmpFile;
		int numFileCancellati=0;
		if(tmpFiles!=null){
			try {
				for(int i=0;i<tmpFiles.length;i++){
					tmpFile=tmpFiles[i];
					//Non cancello la index trovata
					if (!tmpFile.getName().toLowerCase().endsWith("index.html")){
						// The counter is raised before delete() is called, so it counts attempted
						// deletions; the delete result is not checked.
						numFileCancellati++;
						tmpFile.delete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				rp.setException(e);
			}
		}
		rp.setMsg("Cartella temporanea "+tmpDirName+" cancellatei "+
				numFileCancellati+" files.");
		return rp;
	}

	/**
	 * TRE AUTOMATICAMENTE SE MI METTO 1 SU NUMERO
	 * @return
	 */
	public boolean isTrue() {
		// True only for exactly 1, so values such as 2 or 0.5 read as false, and isFalse is always
		// the opposite.
		return numero==1d;
	}
	public boolean isFalse() {
		return numero!=1d;
	}

    /**
     * Spedisco una email di test con i parametri da usare.
     * 
     * @param ap
     * @return
     */
    public static final ResParm sendTestMail(ApplParmFull ap) {
        // Sends a test message using the TO, FROM and SUBJECT parameters, with the database name
        // added to the subject and the body, and with CC and BCC cleared. A failure is caught and
        // turned into status false with a timestamped message naming the recipient, so it is not
        // thrown.
        ResParm rp = new ResParm(true);
        MailProperties mp = new MailProperties();
        String eMail = ap.getParm("TO").getTesto();
        mp.put("TO", eMail);
    	mp.setProperty("FROM", ap.getParm("FROM").getTesto());
		mp.put("SUBJECT", ap.getParm("SUBJECT").getTesto() + " Test Message - " + ap.getDatabase());
        mp.setProperty("BCC", "");
        mp.setProperty("CC", "");
		mp.put("MSG", "This is a test message from webapp " + ap.getDatabase());
        try {	
        	Parm bean= new Parm(ap);
			bean.sendMailMessage(mp);
		} catch (Exception e) {
			e.printStackTrace();
			rp.setMsg(new Timestamp(System.currentTimeMillis()).toString() + "  SEND TEST MAIL ERROR TO " + eMail + "\n" +e.getMessage());
			rp.setStatus(false);
		}

        return rp;
    }
	
    @Override
    public ResParm save() {
    	if (getTipoParm().isEmpty()) {
    	}
    	return super.save();
    }

    @SuppressWarnings("unchecked")
    public String getDbVersions(){
    	// Joins the text of every row whose code starts with DB_VERSION into one space-separated
    	// string. Rows with empty text are skipped, and there is no ORDER BY, so the order is
    	// whatever the database returns.
    	String s_Sql_Find = "select "+" A.* from PARM AS A";
    	String s_Sql_Order = "";
    	WcString wc = new WcString();
    	wc.addWc("A.codice like'"+ P_DB_VERSION+"%'");
    	try{
    		PreparedStatement stmt= getConn().prepareStatement(s_Sql_Find.toString()+wc.toString()+s_Sql_Order);
    		Vectumerator<Parm> vec=(Vectumerator<Parm>) findRows(stmt);
    		Parm row;
    		StringBuilder sb= new StringBuilder();
    		while (vec.hasMoreElements()) {
    			row = vec.nextElement();
    			if(!row.getTesto().isEmpty()){
        			//Appende la versione al giro sucessivo
            		sb.append(row.getTesto());
            		// The separator depends on whether another row follows, not on whether that
            		// row has text, so rows 1.2 and an empty one give 1.2 followed by a space.
            		if (vec.hasMoreElements()){
            			sb.append(" ");
            		}
    			}
			}
    		return sb.toString();
    	}catch (SQLException e) {
			// On SQLException the pooled connection is dropped, the error is logged and a fixed
			// error text is returned instead of throwing.
			removeCPConnection();
			handleDebug("Parm.getDbVersions():"+e.getMessage());
			return "getDbVersions error!";
		}
    }
    @SuppressWarnings("unchecked")
    public String getLibVersions(){
    	// The same joining as getDbVersions, applied to codes starting with LIB_VERSION.
    	String s_Sql_Find = "select "+" A.* from PARM AS A";
    	String s_Sql_Order = "";
    	WcString wc = new WcString();
    	wc.addWc("A.codice like'"+ P_LIB_VERSION+"%'");
    	try{
    		PreparedStatement stmt= getConn().prepareStatement(s_Sql_Find.toString()+wc.toString()+s_Sql_Order);
    		Vectumerator<Parm> vec=(Vectumerator<Parm>) findRows(stmt);
    		Parm row;
    		StringBuilder sb= new StringBuilder();
    		while (vec.hasMoreElements()) {
    			row = vec.nextElement();
    			if(!row.getTesto().isEmpty()){
        			//Appende la versione al giro sucessivo
            		sb.append(row.getTesto());
            		if (vec.hasMoreElements()){
            			sb.append(" ");
            		}
    			}
			}
    		return sb.toString();
    	}catch (SQLException e) {
			removeCPConnection();
			handleDebug("Parm.getDbVersions():"+e.getMessage());
			return "getDbVersions error!";
		}
    }
    @SuppressWarnings("unchecked")
    public String getDbVersionsLte(){
    	String s_Sql_Find = "select "+" A.* from PARM AS A";
    	String s_Sql_Order = "";
    	WcString wc = new WcString();
    	wc.addWc("A.codice like'"+ P_DB_VERSION+"%'");
    	try{
    		PreparedStatement stmt= getConn().prepareStatement(s_Sql_Find.toString()+wc.toString()+s_Sql_Order);
    		Vectumerator<Parm> vec=(Vectumerator<Parm>) findRows(stmt);
    		Parm row;
    		StringBuilder sb= new StringBuilder();
    		// Builds HTML list items. The first item shows the current database name with a
    		// highlighted icon, followed by one item per non-empty version, with newlines between
    		// items.
    		sb.append("<li><a href='#'><i class='fa fa-database' aria-hidden='true' style='color:darkorange'></i>");
    		sb.append(this.getApFull().getDatabase());
    		sb.append("</a></li>");
    		while (vec.hasMoreElements()) {
    			row = vec.nextElement();
    			if(!row.getTesto().isEmpty()){
        			sb.append("<li><a href='#'><i class='fa fa-database' aria-hidden='true'></i>");
            		sb.append(row.getTesto());
        			sb.append("</a></li>");
        				
            		if (vec.hasMoreElements()){
            			sb.append("\n");
            		}
    			}
			}
    		return sb.toString();
    	}catch (SQLException e) {
			removeCPConnection();
			handleDebug("Parm.getDbVersions():"+e.getMessage());
			return "<li> <a href='#'><i class='fa fa-database' aria-hidden='true'></i>getDbVersionsHtml error!</a></li>";
		}
    }

    @SuppressWarnings("unchecked")
    public String getDbVersionsLte4(){
    	String s_Sql_Find = "select "+" A.* from PARM AS A";
    	String s_Sql_Order = "";
    	WcString wc = new WcString();
    	wc.addWc("A.codice like'"+ P_DB_VERSION+"%'");
    	try{
    		PreparedStatement stmt= getConn().prepareStatement(s_Sql_Find.toString()+wc.toString()+s_Sql_Order);
    		Vectumerator<Parm> vec=(Vectumerator<Parm>) findRows(stmt);
    		Parm row;
    		StringBuilder sb= new StringBuilder();
    		// The same list as getDbVersionsLte, using the nav-item and nav-link classes with a
    		// space before each label.
    		sb.append("<li class=\"nav-item\"><a href='#' class=\"nav-link\"><i class='nav-icon bi bi-database' aria-hidden='true' style='color:darkorange'></i>");
    		sb.append("&nbsp;");
    		sb.append(this.getApFull().getDatabase());
    		sb.append("</a></li>");
    		while (vec.hasMoreElements()) {
    			row = vec.nextElement();
    			if(!row.getTesto().isEmpty()){
        			sb.append("<li class=\"nav-item\"> <a href='#' class=\"nav-link\"><i class='nav-icon bi bi-database' aria-hidden='true'></i>");
            		sb.append("&nbsp;");
            		sb.append(row.getTesto());
        			sb.append("</a></li>");
        				
            		if (vec.hasMoreElements()){
            			sb.append("\n");
            		}
    			}
			}
    		return sb.toString();
    	}catch (SQLException e) {
			removeCPConnection();
			handleDebug("Parm.getDbVersions():"+e.getMessage());
			return "<li> <a href='#'><i class='nav-icon bi bi-database' aria-hidden='true'></i>getDbVersionsHtml error!</a></li>";
		}
    }
    
    @SuppressWarnings("unchecked")
    public String getLibVersionsLte(){
    	String s_Sql_Find = "select "+" A.* from PARM AS A";
    	String s_Sql_Order = "";
    	WcString wc = new WcString();
    	wc.addWc("A.codice like'"+ P_LIB_VERSION+"%'");
    	try{
    		PreparedStatement stmt= getConn().prepareStatement(s_Sql_Find.toString()+wc.toString()+s_Sql_Order);
    		Vectumerator<Parm> vec=(Vectumerator<Parm>) findRows(stmt);
    		Parm row;
    		StringBuilder sb= new StringBuilder();
    		while (vec.hasMoreElements()) {
    			row = vec.nextElement();
    			if(!row.getTesto().isEmpty()){
        			// One list item per non-empty library version, with no database header item.
        			sb.append("<li><a href='#'><i class='fa fa-code-fork' aria-hidden='true'></i>");
            		sb.append(row.getTesto());
        			sb.append("</a></li>");
            		if (vec.hasMoreElements()){
            			sb.append("\n");
            		}
    			}
			}
    		return sb.toString();
    	}catch (SQLException e) {
			removeCPConnection();
			handleDebug("Parm.getDbVersions():"+e.getMessage());
			return "<li> <a href='#'><i class='fa fa-code-fork' aria-hidden='true'></i>getDbVersionsHtml error!</a></li>";
		}
    }

    @SuppressWarnings("unchecked")
    public String getLibVersionsLte4(){
    	String s_Sql_Find = "select "+" A.* from PARM AS A";
    	String s_Sql_Order = "";
    	WcString wc = new WcString();
    	wc.addWc("A.codice like'"+ P_LIB_VERSION+"%'");
    	try{
    		PreparedStatement stmt= getConn().prepareStatement(s_Sql_Find.toString()+wc.toString()+s_Sql_Order);
    		Vectumerator<Parm> vec=(Vectumerator<Parm>) findRows(stmt);
    		Parm row;
    		StringBuilder sb= new StringBuilder();
    		while (vec.hasMoreElements()) {
    			row = vec.nextElement();
    			if(!row.getTesto().isEmpty()){
        			// The same as getLibVersionsLte, using the nav-item classes.
        			sb.append("<li class=\"nav-item\"><a href='#'  class=\"nav-link\"><i class='nav-icon bi bi-code-square' aria-hidden='true'></i>");
            		sb.append(row.getTesto());
        			sb.append("</a></li>");
            		if (vec.hasMoreElements()){
            			sb.append("\n");
            		}
    			}
			}
    		return sb.toString();
    	}catch (SQLException e) {
			removeCPConnection();
			handleDebug("Parm.getDbVersions():"+e.getMessage());
			return "<li> <a href='#'><i class='nav-icon bi bi-code-square' aria-hidden='true'></i>getLibVersionsLte4 error!</a></li>";
		}
    }
    public String getLibVersionsLte4(String app){
    	// Looks up the single row whose code is LIB_VERSION_ followed by the application name, for
    	// example LIB_VERSION_CORE for CORE. The row is loaded into this bean, overwriting its
    	// fields, and its text is returned.
    	String s_Sql_Find = "select "+" A.* from PARM AS A";
    	String s_Sql_Order = "";
    	WcString wc = new WcString();
    	wc.addWc("A.codice =?");
    	try{
    		PreparedStatement stmt= getConn().prepareStatement(s_Sql_Find.toString()+wc.toString()+s_Sql_Order);
    		stmt.setString(1, P_LIB_VERSION+"_"+app);
    		this.findFirstRecord(stmt);
   			return getTesto();
    	}catch (SQLException e) {
			removeCPConnection();
			handleDebug("Parm.getDbVersions(app):"+e.getMessage());
			return "getLibVersionsLte4(app) error!";
		}
    }

	public Timestamp getTimeStamp() {
		return timeStamp;
	}
	public String getTimeStampValue() {
		// A null timestamp gives an empty string, so getValore returns an empty value for
		// timestamp rows that have never been set.
		return timeStamp==null?"":getTimeStamp().toString();
	}
	public void setTimeStamp(Timestamp timeStamp) {
		this.timeStamp = timeStamp;
	}

}
