/*
 * Reads mail and database settings from a resource bundle, fills gaps with built-in defaults, and
 * builds and sends MIME mail through an SMTP host. getResource loads the bundle named by
 * getPropertyFileName on first use and caches it, so setPropertyFileName only takes effect if
 * called before the first lookup. The per-key getters treat an empty string as "absent" and return
 * a default. getApFull builds an ApplParm from the database getters unless one was given to the
 * constructor, and the locale and fraction-digit settings are read through it. The instance
 * sendMailMessage overloads fill a MailProperties and hand it to the static sendMailMessage, which
 * builds the message and reports the outcome as a ResParm.
 */
package it.quamezo.mail;

import it.quamezo.db.ApplParm;
import it.quamezo.db.ResParm;
import javax.mail.util.ByteArrayDataSource;
import it.quamezo.util.Debug;
import it.quamezo.util.SimpleDateFormat;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class AbMailer extends Debug {
	/**
	 * Bundle cached on the first getResource call and never reloaded.
	 */
	private ResourceBundle propertyResource;
	private ApplParm ap;
	private String propertyFileName;
	/**
	 * Resolved once by getCurrentLocale and reused afterwards.
	 */
	private Locale currentLocale;


	public AbMailer() {
	}
	
	public AbMailer(ApplParm theAp) {
		ap = theAp;
	}

	
	/**
	 * Restituisce l'applParm completo
	 * @return
	 */
	public ApplParm getApFull(){
		// Built at most once, from eight bundle lookups; an ApplParm passed to the constructor
		// skips this.
		if (ap == null)
			ap = new ApplParm(getDbDriver(), getDbName(), getCatalog(), getUser(), getPassword(), getInitialCons(), getMaxCons(), getTimeout());
		return ap;
	}

	/**
	 * @return java.util.Locale
	 */
	protected java.util.Locale getCurrentLocale() {
	     // "IT", "US" and "UK" map to Locale.ITALIAN, US and UK; any other value, or no value,
	     // falls back to the JVM default locale.
	     if (currentLocale == null)
	  	   if (getApFull().getResource("locale") != null) {
	           String s_locale = getApFull().getResource("locale");
	           if (s_locale.equals("IT"))
	        	   currentLocale = Locale.ITALIAN;
	           else if (s_locale.equals("US"))
	        	   currentLocale = Locale.US;
	           else if (s_locale.equals("UK"))
	        	   currentLocale = Locale.UK;
	           else //default
	        	   currentLocale = Locale.getDefault();
	  	   }
	  	   else
	  		   currentLocale = Locale.getDefault();
	     return currentLocale;
	}

	/**
	 * Method getDataFormat.
	 * @return SimpleDateFormat
	 */
	protected SimpleDateFormat getDataFormat() {
			// A missing key yields "" from getResource, so the pattern falls back to dd/MM/yyyy.
			if ((getResource("dataFormat") != null) && !getResource("dataFormat").equals("")) 
					return new SimpleDateFormat(getResource("dataFormat"));
			else
				return new SimpleDateFormat("dd/MM/yyyy");
	}
	
	/**
	 * @return int
	 */
	protected int getDbDriver() {
		// Integer.parseInt throws NumberFormatException on a non-numeric value; an absent key
		// gives 5.
		if ((getResource("dbDriver")!= null) && !getResource("dbDriver").equals("")) 
				return Integer.parseInt(getResource("dbDriver"));
		else
			return 5;
	}
	
	/**
	 * Returns the dbName.
	 * @return String
	 */
	protected String getDbName() {
		if ((getResource("dbName") != null) && !getResource("dbName").equals("")) 
				return getResource("dbName");
		else
			return "";
	}
	
	/**
	 * Returns the catalog.
	 * @return String
	 */
	private String getCatalog() {
		if ((getResource("catalog") != null) && !getResource("catalog").equals("")) 
				return getResource("catalog");
		else
			return "";
	}

	/**
	 * Method getInitialCons.
	 * @return int
	 */
	protected int getInitialCons() {
		if ((getResource("initialCons") != null) && !getResource("initialCons").equals("")) 
				return Integer.parseInt(getResource("initialCons"));
		else
			return 1;
	}
	
	/**
	 * Method getMailBcc.
	 * @return String return the mailBcc.
	 */
	protected String getMailBcc() {
		// Returns null rather than "" when absent, matching the null checks used for CC and BCC in
		// the send path.
		if ((getResource("mailBcc") != null) && !getResource("mailBcc").equals("")) 
				return getResource("mailBcc");
		else
			return null;
	}
	
	/**
	 * Method getMailCc.
	 * @return String return the mailCc.
	 */
	protected String getMailCc() {
		if ((getResource("mailCc") != null) && !getResource("mailCc").equals("")) 
				return getResource("mailCc");
		else
			return null;
	}

	/**
	 * Method getMailDebug.
	 * @return boolean
	 */
	protected boolean getMailDebug() {
		// Only a case-insensitive "true" enables this; any other text gives false.
		if ((getResource("mailDebug") != null) && getResource("mailDebug").toLowerCase().equals("true")) 
				return true;
		else
			return false;
	}
	
	/***
	 * Method getMailFrom.
	 * @return String return the mailFrom.
	 */
	@Override
	protected String getMailFrom() {
		if ((getResource("mailFrom") != null) && !getResource("mailFrom").equals("")) 
				return getResource("mailFrom");
		else
			return null;
	}
	
	/***
	 * Method getMailSMTPServer.
	 * @return String return the mailSMTPServer.
	 */
	@Override
	protected String getMailSMTPServer() {
		// Returns "" rather than null when absent, so the instance send overloads always put an
		// SMTP entry into the properties.
		if ((getResource("mailSMTPServer")!= null) && !getResource("mailSMTPServer").equals("")) 
				return getResource("mailSMTPServer");
		else
			return "";
	}
	
	/***
	 * Method getMailSubject.
	 * @return String return the mailSubject.
	 */
	protected String getMailSubject() {
		if ((getResource("mailSubject")!= null) && !getResource("mailSubject").equals("")) 
				return getResource("mailSubject");
		else
			return "";
	}

	/***
	 * Method getMailTo.
	 * @return String return the mailTo.
	 */
	@Override
	protected String getMailTo() {
		if ((getResource("mailTo") != null) && !getResource("mailTo").equals("")) 
				return getResource("mailTo");
		else
			return null;
	}

	/**
	 * Method getMaxCons.
	 * @return int
	 */
	protected int getMaxCons() {
		if ((getResource("maxCons") != null) && !getResource("maxCons").equals("")) 
				return Integer.parseInt(getResource("maxCons"));
		else
			return 20;
	}

	/**
	 * Method getMaximumFractionDigits.
	 * @return int
	 */
	protected int getMaximumFractionDigits() {
		// An empty value gives 2; a non-numeric value throws NumberFormatException.
		if (getApFull().getResource("maximumFractionDigits").equals(""))
			return 2;
		else
			return Integer.parseInt(getApFull().getResource("maximumFractionDigits"));
	}

	/**
	 * Method getMinimumFractionDigits.
	 * @return int
	 */
	protected int getMinimumFractionDigits() {
		if (getApFull().getResource("minimumFractionDigits").equals(""))
			return 2;
		else
			return Integer.parseInt(getApFull().getResource("minimumFractionDigits"));
	}

	/**
	 * Method getNf.
	 * @return NumberFormat
	 */
	protected java.text.NumberFormat getNf() {
		// Example: with Locale.ITALIAN and both digit limits at 2, the value 1234.5 formats as
		// "1.234,50".
		java.text.NumberFormat nf = NumberFormat.getInstance(getCurrentLocale());
		nf.setMaximumFractionDigits(getMaximumFractionDigits());
		nf.setMinimumFractionDigits(getMinimumFractionDigits());
		return nf;
	}

	/**
	 * Method getPassword.
	 * @return String
	 */
	protected String getPassword() {
		if ((getResource("password")!= null) && !getResource("password").equals("")) 
				return getResource("password");
		else
			return "";
	}

	/**
	 * @return java.lang.String
	 */
	public String getPropertyFileName() {
		// Falls back to ApplParm.DB_PROPERTIES_FILE when no name was set.
		return propertyFileName == null ? ApplParm.DB_PROPERTIES_FILE : propertyFileName ;
	}

	/**
	 * @param key java.lang.String
	 * @return java.lang.String
	 */
	@Override
	protected String getResource(String key) {
		// A missing bundle makes getBundle throw MissingResourceException; this happens outside
		// the try, so it reaches the caller.
		if (propertyResource == null)
			propertyResource = ResourceBundle.getBundle(getPropertyFileName());
		try {
			// A missing key throws inside the try; it is passed to handleDebug and turned into "",
			// which every getter reads as "absent".
			return propertyResource.getString(key);
		} catch (Exception e) {
			handleDebug(e);
			return "";
		}
	}

	/**
	 * @return int
	 */
	protected int getTimeout() {
		if ((getResource("timeout")!= null) && !getResource("timeout").equals("")) 
				return Integer.parseInt(getResource("timeout"));
		else
			return 300;
	}
	
	/**
	 * @return java.lang.String
	 */
	protected String getUser() {
		if ((getResource("user")!= null) && !getResource("user").equals("")) 
				return getResource("user");
		else
			return "";
	}

	/**
	 * @return boolean
	 */
	public static boolean isMessageHtml(String fileName) {
		// Takes the text after the last dot, lower-cased: "Report.HTML" gives "html" (true). A
		// name with no dot uses the whole name, so "page" gives "page" (false).
		String fileType = fileName.substring(fileName.lastIndexOf(".")+1,fileName.length()).toLowerCase();
		if (fileType.equals("htm") || fileType.equals("html")) 
				return true;
		else
			return false;
	}
	

	/**
	 * @param newPropertyFileName java.lang.String
	 */
	public void setPropertyFileName(String newPropertyFileName) {
		propertyFileName = newPropertyFileName;
	}

	/**
	 * Reads the keys TO, FROM, CC, BCC, SUBJECT, MSG, FILES, SMTP and ISHTML. It throws only for a
	 * missing TO or SMTP; all later failures become a false ResParm.
	 */
	public static ResParm sendMailMessage(MailProperties prop) throws Exception {
		String subject = null;
		String from = null;
		String cc = null;
		String bcc = null;
		String l_msg = null;
		String l_files = null;
		String l_smtp = null;
		boolean isHtml = false;

		
		cc = prop.getProperty("CC") == null ? null : prop.getProperty("CC");
		from = prop.getProperty("FROM") == null ? null : prop.getProperty("FROM");
		bcc = prop.getProperty("BCC") == null ? null : prop.getProperty("BCC");
		// A missing subject or body is replaced by placeholder text, so the message always has
		// both.
		subject = prop.getProperty("SUBJECT") == null ? "No Subject!!!" : prop.getProperty("SUBJECT");
		String to = prop.getProperty("TO") == null ? null : prop.getProperty("TO");
		l_msg = prop.getProperty("MSG") == null ? "Mail with no body!!!" : prop.getProperty("MSG");
		l_files = prop.getProperty("FILES");
		if (prop.getProperty("SMTP") != null) 
			l_smtp = prop.getProperty("SMTP");
		// Any ISHTML value other than exactly "false" counts as HTML, so "FALSE" or "no" still
		// send as text/html.
		isHtml = (prop.getProperty("ISHTML") != null) && !prop.getProperty("ISHTML").equals("false");

		// These checks run before the try, so they surface as exceptions instead of a false
		// ResParm.
		if (to == null)
			throw new javax.mail.SendFailedException("SendMailMessage(): Can't get user email");
		if (l_smtp == null)
			throw new javax.mail.SendFailedException("SendMailMessage(): No SMTP Server found --> " + l_smtp);
		
		final String mailer = "F3ct(c) mail Servlet";
		ResParm rp;

		// A per-call copy backed by the system properties, so the host set here applies only to
		// this message.
		Properties props = new Properties(System.getProperties());
		props.put("mail.smtp.host", l_smtp);

		// No Authenticator is passed, so this session sends without SMTP login.
		Session mailSession = Session.getInstance(props, null);
		mailSession.setDebug(false);
		try {
			MimeMessage msg = new MimeMessage(mailSession);
			msg.setFrom(new InternetAddress(from));
			// Non-strict parsing accepts a comma-separated list of recipients.
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, false));
			if (cc != null) {
				msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc, false));
			}
			if (bcc != null)
				msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc, false));
			msg.setSubject(subject);
			// Without FILES the body becomes the whole message content. With FILES a multipart is
			// built instead: the body first, then one part per comma-separated path.
			if (l_files == null) {
				if (isHtml) 
					msg.setDataHandler(new javax.activation.DataHandler(new ByteArrayDataSource(l_msg, "text/html")));
				else
					msg.setText(l_msg);
			}
			else { // Attachament!
				// create and fill the first message part
				Multipart mp = new MimeMultipart();
				MimeBodyPart mbText = new MimeBodyPart();
				if (isHtml) 
					mbText.setDataHandler(new javax.activation.DataHandler(new ByteArrayDataSource(l_msg, "text/html")));
				else
					mbText.setText(l_msg);
				mp.addBodyPart(mbText);
				//then each filename in the StringTokenizer
				StringTokenizer st = new StringTokenizer(l_files, ",");
				while (st.hasMoreElements()) {
					MimeBodyPart mbFile = new MimeBodyPart();
					FileDataSource fds = new FileDataSource(st.nextToken());
					mbFile.setDataHandler(new javax.activation.DataHandler(fds));
					// The attachment is labelled with the file's own name, without its directory.
					mbFile.setFileName(fds.getName());
					mp.addBodyPart(mbFile);
				}
				msg.setContent(mp);
			}
			msg.setHeader("X-Mailer", mailer);
			msg.setSentDate(new Date());
			Transport.send(msg);
			rp = new ResParm(true, "Mail " + to + " with subject:" + subject + " sent!");
		}
		catch (Exception e) {
			rp = new ResParm(false, "CANNOT SEND MAIL TO " + to + " with subject:" + subject + " and smtp " + l_smtp + " !!!");
		}
		return rp;
	}

	/*
	 * Send an email message with the supplied values
	 */
	public ResParm sendMailMessage(String to, String l_msg, boolean isHtml) throws Exception {
		// No subject is set, so the static sender uses its placeholder; the SMTP host and sender
		// always come from the bundle.
		MailProperties mp = new MailProperties();
		mp.setProperty("SMTP", getMailSMTPServer());
		if (getMailFrom() != null)
			mp.setProperty("FROM", getMailFrom());
		if (to != null)
			mp.setProperty("TO", to);
		if (l_msg != null)
			mp.setProperty("MSG", l_msg);
		mp.setProperty("ISHTML", isHtml ? "true" : "false");
		return sendMailMessage(mp);
	}

	public ResParm sendMailMessage(String from, String to, String cc, String bcc, String subject, String l_msg, boolean isHtml) throws Exception {
		MailProperties mp = new MailProperties();
		mp.setProperty("SMTP", getMailSMTPServer());
		// An explicit sender wins over the bundle's mailFrom; if both are null, FROM stays unset.
		if (from != null)
			mp.setProperty("FROM", from);
		else if (getMailFrom() != null)
			mp.setProperty("FROM", getMailFrom());
		if (to != null)
			mp.setProperty("TO", to);
		if (cc != null)
			mp.setProperty("CC", cc);		
		if (bcc != null)
			mp.setProperty("BCC", bcc);
		if (subject != null)
			mp.setProperty("SUBJECT", subject);
		if (l_msg != null)
			mp.setProperty("MSG", l_msg);
		mp.setProperty("ISHTML", isHtml ? "true" : "false");
		return sendMailMessage(mp);
	}

}
