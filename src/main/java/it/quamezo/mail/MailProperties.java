/*
 * Holds the string keys that the mail sender reads from a MailProperties map or looks up as
 * parameter codes, plus fixed HTML wrapper fragments. As a Properties it maps strings to strings,
 * and getProperty falls through to an optional defaults set. MAIL_SMTP and PROP_SMTP_SERVER share
 * the key "SMTP".
 */
package it.quamezo.mail;

import java.util.Properties;

public class MailProperties extends Properties {

	public static final String MAIL_TO = "TO";
	public static final String MAIL_TO_TEST = "TO_TEST"; // nel caso in cui non sia vuoto l'invio va solo a questo indirizzo e vengono mostrati quelli 'reali' nel corpo del messaggio
	public static final String MAIL_TO_DEBUG = "TO_DEBUG";
	public static final String MAIL_CC = "CC";
	public static final String MAIL_ID_USERS = "ID_USERS";
	public static final String MAIL_SUBJECT = "SUBJECT";
	public static final String MAIL_ISHTML = "ISHTML";
	public static final String MAIL_FROM = "FROM";
	public static final String MAIL_MSG = "MSG";
	public static final String MAIL_FILES = "FILES";
	
	public static final String MAIL_SMTP = "SMTP";
	public static final String MAIL_SMTP_USER = "SMTP_USER";
	public static final String MAIL_SMTP_PASSWORD = "SMTP_PASSWORD";
	public static final String MAIL_SMTP_PORT = "SMTP_PORT";
	public static final String MAIL_SMTP_USE_AUTH = "SMTP_USE_AUTH";
	public static final String MAIL_SMTP_STARTTLS = "SMTP_STARTTLS";
	public static final String PROP_SMTP_SERVER = "SMTP";

	
	/**
	 * Opening fragment of a full HTML document with a UTF-8 content type and a zero body margin;
	 * MSG_HTML_FOOTER closes it.
	 */
	public static final String MSG_HTML_HEADER="<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /><title>Mail Message</title></head><body style=\"margin:0; padding:0\">";
	public static final String MSG_HTML_FOOTER="</body></html>";
	
	public static final String MAIL_NO_REPLY="NO_REPLY";
	public static final String MAIL_TOT_IND_BCC="MAILING_LIST_TOT_IND_BCC"; 
	// numero di indirizzi da inserire in BCC in unica invio
	
	public static final String MAIL_BCC="BCC";
	
	public static final String TAG_IP="ip";
	public static final String TAG_TIMESTAMP="timestamp";
	
	public MailProperties() {
		super();
	}
	
	
	/**
	 * getProperty answers keys missing here from defaults, and the sender reads every value
	 * through getProperty.
	 */
	public MailProperties(Properties defaults) {
		super(defaults);
	}

	
}
