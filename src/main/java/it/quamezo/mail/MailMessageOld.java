/*
 * Builds and sends SMTP mail through JavaMail. Headers, body, server settings and credentials come
 * from a MailProperties map first; where a key is missing, they come from named application
 * parameters and then from resources reached through the ApplParmFull. sendMailMessage(prop, ...)
 * sends a plain or HTML body with optional file attachments and may log the send.
 * sendMailMessageEmbedded puts an HTML body with inline images into a related part, with optional
 * attachments beside it. In both, a nonempty TO_TEST redirects the send to that address and writes
 * the real recipients at the top of the body. Parameter lookups go through getParm, which reuses
 * one cached Parm object.
 */
package it.quamezo.mail;

import it.quamezo.common.Parm;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.log.LogMail;
import javax.mail.util.ByteArrayDataSource;
import it.quamezo.util.FileFormatter;
import it.quamezo.util.Vectumerator;

import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * The file name and the message text come from FileFormatter. When a file name is set, its
 * extension decides HTML or plain.
 */
public class MailMessageOld extends FileFormatter {

	private ApplParmFull apFull;
	/**
	 * Created on the first getParm call and repositioned by each later call, so a returned Parm
	 * reflects only the most recently looked-up key.
	 */
	private Parm parm; 
	MailProperties mailProp;
	
	public MailMessageOld(ApplParmFull ap, String l_fileName, boolean useQuestionMark) {
		super(l_fileName, useQuestionMark);
		setApFull(ap);
	}

	public MailMessageOld(ApplParmFull ap, String l_fileName) {
		super(l_fileName, false);
		setApFull(ap);
	}

	/**
	 * Without a file name, HTML or plain is chosen from the ISHTML property instead.
	 */
	public MailMessageOld(ApplParmFull ap) {
		super(false);
		setApFull(ap);
	}

	/**
	 * @return Returns the apFull.
	 */
	public ApplParmFull getApFull() {
		return apFull;
	}
	
	/**
	 * Second fallback for the header getters, consulted only when the matching parameter text is
	 * empty.
	 */
	protected String getResource(String l_key) {
		return getApFull().getResource(l_key);
	}

	/**
	 * @param ap The apFull to set.
	 */
	public void setApFull(ApplParmFull ap) {
		this.apFull = ap;
	}

	/**
	 * Send an email message.
	 *
	 * @param "TO": if null get from parameters
	 * @param "CC": if null get from parameters (optional)
	 * @param "BCC": if null get from parameters (optional)
	 *
	 * @param "ISHTML": if true the mail is formatted as html
	 *
	 * @return ResParm indicating success/failure.
	 */
	public ResParm sendMailMessage(MailProperties prop, boolean useDefaultParameter) {
		// Only when true are the resolved values printed and the session's protocol debug output
		// turned on.
		boolean debug = false;
		ResParm rp = new ResParm(true);
		String subject = null;
		String from = null;
		String cc = null;
		String bcc = null;
		String l_msg = null;
		String l_files = null;
		String l_smtp = getMailSMTPServer();
		boolean isHtml = false;
		boolean useSmtpAuth = false;
		String to_TEST = null;
		String to;
		long l_id_users=0;
		long smtpPort=25L;

		// With defaults on, missing CC, BCC, subject and TO come from parameters and then
		// resources; with defaults off they become empty strings. FROM falls back to getMailFrom
		// either way.
		if (useDefaultParameter) {
			cc = prop.getProperty(MailProperties.MAIL_CC)==null ?  getMailCc() : prop.getProperty(MailProperties.MAIL_CC); 
			from = prop.getProperty(MailProperties.MAIL_FROM)==null ? getMailFrom() : prop.getProperty(MailProperties.MAIL_FROM);
			bcc = prop.getProperty(MailProperties.MAIL_BCC)==null ? getMailBcc() : prop.getProperty(MailProperties.MAIL_BCC);
			subject = prop.getProperty(MailProperties.MAIL_SUBJECT)==null ? getMailSubject() : prop.getProperty(MailProperties.MAIL_SUBJECT);
			to =prop.getProperty(MailProperties.MAIL_TO)==null ? getMailTo() : prop.getProperty(MailProperties.MAIL_TO);
		} else {
			cc = prop.getProperty(MailProperties.MAIL_CC)==null ?  "" : prop.getProperty(MailProperties.MAIL_CC); 
			from = prop.getProperty(MailProperties.MAIL_FROM)==null ? getMailFrom() : prop.getProperty(MailProperties.MAIL_FROM);
			bcc = prop.getProperty(MailProperties.MAIL_BCC)==null ? "" : prop.getProperty(MailProperties.MAIL_BCC);
			subject = prop.getProperty(MailProperties.MAIL_SUBJECT)==null ? "" : prop.getProperty(MailProperties.MAIL_SUBJECT);
			to =prop.getProperty(MailProperties.MAIL_TO)==null ? "" : prop.getProperty(MailProperties.MAIL_TO);
		}
		// A nonempty value here switches on test mode below; when the property is missing, the
		// TO_TEST parameter decides.
		to_TEST=prop.getProperty(MailProperties.MAIL_TO_TEST)==null ? getMailToTest() : prop.getProperty(MailProperties.MAIL_TO_TEST);
		
		// Used only for the mail log entry. This parse sits outside any try, so a non-numeric
		// value throws NumberFormatException out of the method.
		l_id_users=prop.getProperty(MailProperties.MAIL_ID_USERS)==null ? 0L: Long.parseLong(prop.getProperty(MailProperties.MAIL_ID_USERS));

			// The formatter's message wins over the MSG property; the fixed text is used only when
			// both are null or empty.
			l_msg = getMessage();
			if (l_msg==null || l_msg.isEmpty())
				l_msg = prop.getProperty(MailProperties.MAIL_MSG);
			if (l_msg==null || l_msg.isEmpty())
				l_msg = "Mail with no body!!!";

			l_files = prop.getProperty(MailProperties.MAIL_FILES);

			l_smtp = getMailSMTPServer();

			// get formatted message if needed
			if (getFileName() != null) {
				// With a template file the extension alone decides, and ISHTML is ignored.
				isHtml = isHtmlMail();
			} else {
				// Any value other than the exact lowercase "false" means HTML, so "TRUE" and
				// "False" both select HTML.
				if (prop.getProperty(MailProperties.MAIL_ISHTML) != null && !prop.getProperty(MailProperties.MAIL_ISHTML).equals("false"))
					isHtml = true;
				else
					isHtml = false;
			}

			// Execution continues after this; if sending later fails, the catch below replaces
			// this message.
			if (to == null) {
				rp.setStatus(false);
				rp.setMsg("SendMailMessage(): No TO mail specified!");
			}

			// aCapo is the line break used in the test-mode header: a break tag for HTML, a
			// newline otherwise. Plain bodies also get "<br>" and "<BR>" turned into newlines,
			// while mixed case such as "<Br>" stays as is.
			String aCapo;
			if (isHtml)
				aCapo="<br>";
			else
			{
				aCapo="\n";
				l_msg = l_msg.replace("<br>",aCapo);
				l_msg = l_msg.replace("<BR>",aCapo);
			}

			// Test mode writes the real TO, CC and BCC into the body, sends only to to_TEST, drops
			// CC and prefixes the subject.
			if (!to_TEST.isEmpty()) {
				l_msg =  "----------- TEST MODE ------------"+aCapo+
						"TO: " + to+aCapo+
						"CC: " + cc+aCapo+
						"BCC: " + bcc+aCapo+
						"--------------------------------------"+aCapo+
						aCapo+
						l_msg+
						"";
				to = to_TEST;
				// A fixed BCC copy is added unless to_TEST contains the fixed domain at a position
				// after its first character (indexOf > 0).
				if (to_TEST.indexOf("@testdomain.example") > 0)
					bcc = null;
				else
					bcc = "tester@mailhost.example";
				cc = null;
				subject = "TEST! - " + subject;
			}

			// A property must equal exactly "true" to turn auth on; without the property, the
			// parameter's number must be 1.
			useSmtpAuth = prop.getProperty(MailProperties.MAIL_SMTP_USE_AUTH)== null ? (getParm(MailProperties.MAIL_SMTP_USE_AUTH).getNumero() == 1 ) : prop.getProperty(MailProperties.MAIL_SMTP_USE_AUTH).equals("true");
			try {
				// A non-numeric property throws here and is swallowed, leaving the default 25, and
				// a 0 from either source is also replaced by 25. Example: "587" gives 587, while
				// "abc" gives 25.
				smtpPort = prop.getProperty(MailProperties.MAIL_SMTP_PORT)== null  ? getParm(MailProperties.MAIL_SMTP_PORT).getNumeroLong() : Long.parseLong(prop.getProperty(MailProperties.MAIL_SMTP_PORT));
			} catch (Exception e) {
				
			}
			if (smtpPort == 0 )
				smtpPort=25L;

			if (debug) {
				System.out.println("----------------sendMailMessage----------------------\n");
				System.out.println("TO TEST: " + to_TEST);
				System.out.println("smtp: " + l_smtp);
				System.out.println("to: " + to);
				System.out.println("bcc: " + bcc);
				System.out.println("-----------------------------------------------------\n");
			}

			String mailer = "Demo(c) mail Servlet";

			// A per-call copy backed by the JVM-wide system properties as defaults. Puts here stay
			// local to this send and are not seen by other sends.
			Properties props = new Properties(System.getProperties());
			// The host is the SMTP parameter, else the resource, else an empty string; unlike
			// sendMailMessageEmbedded, no property overrides it.
			props.put("mail.smtp.host", l_smtp);
			props.put("mail.smtp.localhost", "127.0.0.1");
			props.put("mail.smtp.port", String.valueOf(smtpPort));

			MailAuthenticator auth = null;
			Authenticator auth2=null;
			final String smtpUser, smtpPassword;
			// Credentials are read only when auth is on, from the properties first and then from
			// parameters. STARTTLS is added only if the SMTP_STARTTLS parameter is true.
			if (useSmtpAuth == true) {
				props.put("mail.smtp.auth", "true");
				if (getParm("SMTP_STARTTLS").isTrue())
					props.put("mail.smtp.starttls.enable", "true");

				smtpUser = prop.getProperty(MailProperties.MAIL_SMTP_USER)==null ? getParm(MailProperties.MAIL_SMTP_USER).getTesto() : prop.getProperty(MailProperties.MAIL_SMTP_USER);
				smtpPassword= prop.getProperty(MailProperties.MAIL_SMTP_PASSWORD)==null ? getParm(MailProperties.MAIL_SMTP_PASSWORD).getTesto() : prop.getProperty(MailProperties.MAIL_SMTP_PASSWORD);
				auth = new MailAuthenticator(smtpUser,smtpPassword);
				auth2=new Authenticator() {
					protected PasswordAuthentication getPasswordAuthentication() {
						PasswordAuthentication passwordAuthentication = new PasswordAuthentication(smtpUser, smtpPassword);
						return passwordAuthentication;
					}
				};
			} else {
				props.put("mail.smtp.auth", "false");
			}

			// get Session
			Session mailSession = Session.getInstance(props, auth);
			if (debug) {
				// This will output a lot on the debug stream...
				mailSession.setDebug(true);
			}

			// Any address parse error, unreadable attachment or transport failure in this block
			// lands in the catch and becomes a failed ResParm instead of an exception.
			try {
				// get a message object and set its attributes
				MimeMessage msg = new MimeMessage(mailSession);
				msg.setFrom(new InternetAddress(from));

				// TO may hold several comma-separated addresses; parse with strict false accepts
				// them without full RFC syntax checking.
				msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, false));
				// CC and BCC are skipped only when null; test mode nulls CC, so redirected mail
				// carries no CC header.
				if (cc != null) {
					msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc, false));
				}
				if (bcc != null) {
					msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc, false));
				}

				msg.setSubject(subject);

				// Without FILES the message has a single body. With FILES it becomes a multipart
				// whose first part is the text and whose remaining parts are the files.
				if (l_files == null)
				{
					if (isHtml)	{
						msg.setDataHandler(new DataHandler(new ByteArrayDataSource(l_msg, "text/html")));
					} else {
						msg.setText(l_msg);
					}
				} else
				{
					Multipart mp = new MimeMultipart();
					MimeBodyPart mbText = new MimeBodyPart();
	
					if (isHtml)
					{
						mbText.setDataHandler(new DataHandler(new ByteArrayDataSource(l_msg, "text/html")));
					} else
					{
						mbText.setText(l_msg);
					}
	
					mp.addBodyPart(mbText);
	
	
					// FILES is a comma-separated list of paths, and each token becomes one
					// attachment named after its last path segment. For instance,
					// "/tmp/a.pdf,/tmp/b.csv" yields parts named a.pdf and b.csv; empty tokens are
					// skipped by StringTokenizer.
					StringTokenizer st = new StringTokenizer(l_files, ",");
					while (st.hasMoreElements())
					{
						MimeBodyPart mbFile = new MimeBodyPart();
						FileDataSource fds = new FileDataSource(st.nextToken());
						mbFile.setDataHandler(new DataHandler(fds));
						mbFile.setFileName(fds.getName());
						mp.addBodyPart(mbFile);
					}
					msg.setContent(mp);
				}
				msg.setHeader("X-Mailer", mailer);
				msg.setSentDate(DBAdapter.getToday());
	
				// Transport.send connects using the message's session, sends to all its recipients
				// and closes the connection.
				Transport.send(msg);

				// Logging happens only after a successful send and only when both USE_LOG and
				// LOG_MAIL_ENABLE are true. The logged body is the final one, including any
				// test-mode header.
				if (getParm("USE_LOG").isTrue() && getParm("LOG_MAIL_ENABLE").isTrue())
					LogMail.addLogMail(getApFull(), prop, subject, l_msg, "Sent", l_id_users);
			} catch (Exception e) {
				System.out.println("ERRORE MailMessage.sendMailMessage(..): ");
				e.printStackTrace();
				rp.setStatus(false);
				rp.setMsg("CANNOT SEND MAIL TO " + to+ " with subject:"+subject+":  "+e.getMessage());
			}
			return rp;
		}

		/**
		 * Unlike sendMailMessage, the body comes only from the MSG property and header fields
		 * always use the parameter and resource defaults. The SMTP host can be overridden by the
		 * SMTP property, and nothing is logged.
		 */
		public ResParm sendMailMessageEmbedded(MailProperties prop, Vectumerator <MailEmbededImages> embeddedImages) {

			ResParm rp = new ResParm(true);
			String subject = null;
			String from = null;
			String cc = null;
			String bcc = null;
			String l_msg = null;
			String l_files = null;
			String l_smtp = getMailSMTPServer();
			boolean isHtml = false;
			boolean useSmtpAuth = false;
			String to_TEST = null;
			long smtpPort=25L;

			cc = prop.getProperty(MailProperties.MAIL_CC)==null ? getMailCc() : prop.getProperty(MailProperties.MAIL_CC);
			from = prop.getProperty(MailProperties.MAIL_FROM)==null ? getMailFrom() : prop.getProperty(MailProperties.MAIL_FROM);
			bcc = prop.getProperty(MailProperties.MAIL_BCC)==null ? getMailBcc() : prop.getProperty(MailProperties.MAIL_BCC);
			subject = prop.getProperty(MailProperties.MAIL_SUBJECT)==null ? getMailSubject() : prop.getProperty(MailProperties.MAIL_SUBJECT);
			String to =prop.getProperty(MailProperties.MAIL_TO)==null ? getMailTo() : prop.getProperty(MailProperties.MAIL_TO);
			to_TEST=prop.getProperty(MailProperties.MAIL_TO_TEST)==null ? getMailToTest() : prop.getProperty(MailProperties.MAIL_TO_TEST);
			l_msg = prop.getProperty(MailProperties.MAIL_MSG)==null ? "Mail with no body!!!" : prop.getProperty(MailProperties.MAIL_MSG);
			l_files = prop.getProperty(MailProperties.MAIL_FILES);

			if (prop.getProperty(MailProperties.PROP_SMTP_SERVER) != null) {
				l_smtp = prop.getProperty(MailProperties.PROP_SMTP_SERVER);
			}

			// get formatted message if needed
			if (getFileName() != null) {
				isHtml = isHtmlMail();
			} else {
				if (prop.getProperty(MailProperties.MAIL_ISHTML) != null && !prop.getProperty(MailProperties.MAIL_ISHTML).equals("false"))
					isHtml = true;
				else
					isHtml = false;
			}

			if (to == null) {
				rp.setStatus(false);
				rp.setMsg("SendMailMessage(): No TO mail specified!");
			}


			String aCapo;
			// isHtml changes the test-mode separators, the "<br>" replacement and the body's type.
			if (isHtml)
				aCapo="<br>";
			else
			{
				aCapo="\n";
				l_msg = l_msg.replace("<br>",aCapo);
				l_msg = l_msg.replace("<BR>",aCapo);
			}
			if (!to_TEST.isEmpty())
			{
				l_msg =  "----------- TEST MODE -----------"+aCapo+
						"TO: " + to+aCapo+
						"CC: " + cc+aCapo+
						"BCC: " + bcc+aCapo+
						"--------------------------------------"+aCapo+
						aCapo+
						l_msg+
						"";
				to = to_TEST;
				// In this method test mode drops both CC and BCC and adds no fixed BCC copy.
				bcc = null;
				cc = null;
				subject = "TEST! - " + subject;
			}

			useSmtpAuth = prop.getProperty(MailProperties.MAIL_SMTP_USE_AUTH)== null ? (getParm(MailProperties.MAIL_SMTP_USE_AUTH).getNumero() == 1 ) : prop.getProperty(MailProperties.MAIL_SMTP_USE_AUTH).equals("true");
			// Credentials are resolved even when auth is off; only the authenticator below uses
			// them.
			final String smtpUser = prop.getProperty(MailProperties.MAIL_SMTP_USER)==null ? getParm(MailProperties.MAIL_SMTP_USER).getTesto() : prop.getProperty(MailProperties.MAIL_SMTP_USER);
			final String smtpPassword = prop.getProperty(MailProperties.MAIL_SMTP_PASSWORD)==null ? getParm(MailProperties.MAIL_SMTP_PASSWORD).getTesto() : prop.getProperty(MailProperties.MAIL_SMTP_PASSWORD);
			
			try {
				smtpPort = prop.getProperty(MailProperties.MAIL_SMTP_PORT)== null  ? getParm(MailProperties.MAIL_SMTP_PORT).getNumeroLong() : Long.parseLong(prop.getProperty(MailProperties.MAIL_SMTP_PORT));
			} catch (Exception e) {
				
			}
			if (smtpPort == 0 )
				smtpPort=25L;
			
			String mailer = "Demo(c) mail Servlet";

			// a per-call copy, as in sendMailMessage: nothing set here outlives this send
			Properties props = new Properties(System.getProperties());
			props.put("mail.smtp.host", l_smtp);
			props.put("mail.smtp.localhost", "127.0.0.1");
			props.put("mail.smtp.port", String.valueOf(smtpPort));
			
			Authenticator auth = null;
			if (useSmtpAuth == true) {
				props.put("mail.smtp.auth", "true");
				if (getParm(MailProperties.MAIL_SMTP_STARTTLS).isTrue())
					props.put("mail.smtp.starttls.enable", "true");
				
				auth=new Authenticator() {
				     protected PasswordAuthentication getPasswordAuthentication() {
				          PasswordAuthentication passwordAuthentication = new PasswordAuthentication(smtpUser, smtpPassword);
				          return passwordAuthentication;
				     }
				};
			} else {
				props.put("mail.smtp.auth", "false");
			}

			// get Session
			Session mailSession = Session.getInstance(props, auth);
			mailSession.setDebug(false);

			try {
				// get a message object and set its attributes
				MimeMessage msg = new MimeMessage(mailSession);
				msg.setFrom(new InternetAddress(from));

				msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, false));
				if (cc != null) {
					msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc, false));
				}
				if (bcc != null) {
					msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc, false));
				}

				msg.setSubject(subject);

				// The message is a mixed multipart. Its first part holds a related multipart (the
				// text, then each image); its optional second part holds a nested multipart of
				// file attachments.
				Multipart msgBody = new MimeMultipart("mixed");
				Multipart html_mp = new MimeMultipart("related");
				MimeBodyPart mbText = new MimeBodyPart();
				// The content type follows isHtml directly, so a plain body travels as text/plain
				// inside the related part.
				mbText.setDataHandler(new DataHandler(new ByteArrayDataSource(l_msg, isHtml ? "text/html" : "text/plain")));

				html_mp.addBodyPart(mbText);

				// Reads the enumeration through to its end. Each image becomes an inline part
				// whose Content-ID is the cid in angle brackets, which an HTML body refers to as
				// "cid:" plus the same value.
				while (embeddedImages.hasMoreElements()) {
					MailEmbededImages mei = embeddedImages.nextElement();

					String imagefile = mei.getFileName(); // filename or filepath
					                           		// from image directory.
					String cid = mei.getCid(); // place in HTML where the image
					                                // is displayed
					MimeBodyPart rel_bpi = new MimeBodyPart();
					FileDataSource ifds = new FileDataSource(imagefile);
					rel_bpi.setFileName(ifds.getName());
					rel_bpi.setText(mei.getImageName());
					rel_bpi.setDataHandler(new DataHandler(ifds));
					rel_bpi.setHeader("Content-ID","<" + cid + ">");
					rel_bpi.setDisposition("inline");

					html_mp.addBodyPart(rel_bpi);
				}

				BodyPart attach = null;
				// Unlike sendMailMessage, an empty FILES string adds no attachment part.
				if (l_files != null && !l_files.isEmpty()) {
					Multipart mpAttach = new MimeMultipart();
					attach = new MimeBodyPart();

					StringTokenizer st = new StringTokenizer(l_files, ",");
					while (st.hasMoreElements())
					{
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

				if (attach != null) {
					msgBody.addBodyPart(attach);
				}

				msg.setContent(msgBody);

				msg.setHeader("X-Mailer", mailer);
				// The sent date here is the JVM's current time, not DBAdapter.getToday().
				msg.setSentDate(new java.util.Date());

				Transport.send(msg);

			} catch(Exception e) {
				rp.setStatus(false);
				rp.setMsg("CANNOT SEND MAIL TO " + to+ " with subject:"+subject+": "+e.getMessage());
			}

			return rp;
		}


		/**
		 * Retrieve properties of the email message.
		 */
		public  String getMailBcc() {
			// Parameter text first, then the resource, else null; in default mode a null result
			// makes the send skip the BCC header.
			if (!getParm("BCC").getTesto().equals(""))
				return getParm("BCC").getTesto();
			else if (!getResource("BCC").equals(""))
				return getResource("BCC");
			else
				return null;
		}

		public  String getMailCc() {
			if (!getParm("CC").getTesto().equals(""))
				return getParm("CC").getTesto();
			else if (!getResource("CC").equals(""))
				return getResource("CC");
			else
				return null;
		}

		public  String getMailFrom() {
			if (!getParm("FROM").getTesto().equals(""))
				return getParm("FROM").getTesto();
			else if (!getResource("FROM").equals(""))
				return getResource("FROM");
			else
				return null;
		}

		/**
		 * Returns an empty string, not null, when neither source is set.
		 */
		protected  String getMailSMTPServer() {
			if (!getParm("SMTP").getTesto().equals(""))
				return getParm("SMTP").getTesto();
			else if (!getResource("SMTP").equals(""))
				return getResource("SMTP");
			else
				return "";
		}

		public  String getMailSubject() {
			if (!getParm("SUBJECT").getTesto().equals(""))
				return getParm("SUBJECT").getTesto();
			else if (!getResource("SUBJECT").equals(""))
				return getResource("SUBJECT");
			else
				return "";
		}

		/**
		 * A null result leaves TO null, and sendMailMessage then sets the failed status.
		 */
		public  String getMailTo() {
			if (!getParm("TO").getTesto().equals(""))
				return getParm("TO").getTesto();
			else if (!getResource("TO").equals(""))
				return getResource("TO");
			else
				return null;
		}

		public  boolean isHtmlMail() {
			if (getFileName() == null)
				return false;

			// Case-insensitive, so "Welcome.HTM" counts as HTML, while "page.xhtml" does not.
			if (getFileName().toLowerCase().endsWith(".html") || getFileName().toLowerCase().endsWith(".htm"))
				return true;
			else
				return false;
		}

		/**
		 * Looks up theKey on the shared cached Parm and returns that same object. If the lookup
		 * throws, the exception is printed and the object is still returned, holding whatever
		 * state the failed lookup left.
		 */
		public Parm getParm(String theKey) {
			if (parm == null)
				parm = new Parm(getApFull());

			try {
				parm.findByCodice(theKey);
				return parm;
			} catch (Exception e) {
				e.printStackTrace();
				return parm;
			}
		}

		public ResParm sendMailMessageSystem(String l_to, String l_subject, boolean useDefaultParameter) {
			// System sends use user id 1 for the log entry.
			return sendMailMessage(l_to, l_subject, useDefaultParameter, 1L);
		}

		/**
		 * A null to or subject is left unset so the main method's fallbacks apply. FROM and MSG
		 * are filled from getMailFrom and getMessage, and the id travels as text to be parsed
		 * back.
		 */
		public ResParm sendMailMessage(String l_to, String l_subject, boolean useDefaultParameter, long l_id_users) {
			MailProperties mp = new MailProperties();
			if (l_to != null)
				mp.setProperty(MailProperties.MAIL_TO, l_to);
			if (l_subject != null)
				mp.setProperty(MailProperties.MAIL_SUBJECT, l_subject);
			mp.setProperty(MailProperties.MAIL_FROM, getMailFrom());
			mp.setProperty(MailProperties.MAIL_MSG, getMessage());
			mp.setProperty(MailProperties.MAIL_ID_USERS, String.valueOf(l_id_users));
			
			return sendMailMessage(mp, useDefaultParameter);
		}

		protected String getMailToTest() {
			// Only the TO_TEST parameter is checked, with no resource fallback; an empty result
			// keeps test mode off.
			if (!getParm("TO_TEST").getTesto().isEmpty())
				return getParm("TO_TEST").getTesto();
			else 
				return "";
		}
		
	}
