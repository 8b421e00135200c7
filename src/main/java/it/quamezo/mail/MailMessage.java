/*
 * Builds and sends SMTP mail through JavaMail, resolving each header from a per-message
 * MailProperties first, then from the Parm table, then from application resources. The public send
 * methods store the properties on this object and queue it on the shared MailSender. The
 * no-argument sendMailMessage() then picks one of two builders: one makes a multipart with inline
 * Content-ID images plus optional attachments, and the other makes a plain or HTML body with
 * optional attachments. Both builders apply the same test-mode redirect, optional SMTP
 * authentication and port defaulting, writing their SMTP settings into the JVM system properties.
 * JavaMail send failures are caught and reported through the returned ResParm.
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

import java.util.Date;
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
 * Inherits its file name and getMessage() from FileFormatter; the file name's extension decides
 * HTML versus plain text, and getMessage() supplies the body in the standard path.
 */
public class MailMessage extends FileFormatter {

	/**
	 * Source of both the resource lookups and the Parm table used for fallback values.
	 */
	private ApplParmFull	apFull;
	/**
	 * One Parm instance reused for every lookup; each getParm call repositions it on a new key.
	 */
	private Parm			parm;
	/**
	 * Per-message overrides; must be set before sendMailMessage() runs, or that method returns a
	 * failure.
	 */
	private MailProperties mailProp;
	/**
	 * When set, sendMailMessage() routes to the embedded-image builder.
	 */
	private Vectumerator<MailEmbededImages> mailEmbeddedImages;
	/**
	 * Read only by the standard builder and getRealMailTo; when false, CC, BCC, SUBJECT and TO do
	 * not fall back to Parm or resources.
	 */
	private boolean useDefaultParameter;

	/**
	 * The file name and flag go unchanged to FileFormatter.
	 */
	public MailMessage(ApplParmFull ap,String l_fileName,
			boolean useQuestionMark) {
		super(l_fileName, useQuestionMark);
		setApFull(ap);
	}

	public MailMessage(ApplParmFull ap,String l_fileName) {
		super(l_fileName, false);
		setApFull(ap);
	}

	/**
	 * No file name, so HTML mode comes from the ISHTML property instead of an extension.
	 */
	public MailMessage(ApplParmFull ap) {
		super(false);
		setApFull(ap);
	}
	
	public ApplParmFull getApFull()
	{
		return apFull;
	}
	
	protected String getResource(String l_key) {
		return(getApFull().getResource(l_key));
	}
	
	public void setApFull(ApplParmFull ap)
	{
		apFull=ap;
	}
	
	/**
	 * Must run only after mailProp is set; without it this returns a failed ResParm with a message
	 * and sends nothing. Any non-null embedded image list selects the embedded builder, and
	 * otherwise the standard builder is used.
	 */
	public ResParm sendMailMessage() {
		ResParm rp;
		if(getMailProp()==null){
			rp=new ResParm(true);
			rp.setStatus(false);
			rp.setMsg("Errore.. impossibile chiamare sendMailMessage se MailProp non è stato impostato!");
		} 
		else if (getMailEmbeddedImages()!=null && getMailEmbeddedImages().getTotNumberOfRecords()>=0)
		{
			rp=_sendMailMessageEmbedded();
		} else {
			rp=_sendMailMessageStd();
		}
		return rp;
	}

	/**
	 * Does not send; it hands this object, with its current mailProp and flags, to the shared
	 * MailSender queue, so the returned ResParm reports only the queuing.
	 */
	private ResParm _sendMailMessageOnQueue()
	{
		ResParm rp=new ResParm(true);
		MailSender mailSender=MailSender.getInstance(getApFull());
		mailSender.queueMailMessage(this);
		return rp;
	}
	
	/**
	 * Asks the same shared MailSender instance to stop after its queue has drained.
	 */
	public void shutdownMailSender() {
		MailSender.getInstance(getApFull()).shutdownWhenQueueIsEmpty();
	}

	/**
	 * Stores the properties and default flag on this object before queuing, so they must not be
	 * changed until the queued message is sent.
	 */
	public ResParm sendMailMessage(MailProperties prop,boolean useDefaultParameter) {
		setMailProp(prop);
		setUseDefaultParameter(useDefaultParameter);
		return _sendMailMessageOnQueue();
	}

	/**
	 * Leaves useDefaultParameter as it was; the embedded builder resolves CC, BCC, SUBJECT and TO
	 * through the defaults regardless.
	 */
	public ResParm sendMailMessageEmbedded(MailProperties prop,Vectumerator<MailEmbededImages> embeddedImages) {
		setMailProp(prop);
		setMailEmbeddedImages(embeddedImages);
		return _sendMailMessageOnQueue();
	}
			
	
	/**
	 * Each of these getters looks up the Parm text first and then the resource with the same key;
	 * when both are empty, addresses give null and SMTP or SUBJECT give an empty string.
	 */
	public String getMailBcc() {
		if(!getParm("BCC").getTesto().equals(""))
			return getParm("BCC").getTesto();
		else if(!getResource("BCC").equals(""))
			return getResource("BCC");
		else
			return null;
	}

	public String getMailCc() {
		if(!getParm("CC").getTesto().equals(""))
			return getParm("CC").getTesto();
		else if(!getResource("CC").equals(""))
			return getResource("CC");
		else
			return null;
	}

	public String getMailFrom() {
		if(!getParm("FROM").getTesto().equals(""))
			return getParm("FROM").getTesto();
		else if(!getResource("FROM").equals(""))
			return getResource("FROM");
		else
			return null;
	}

	protected String getMailSMTPServer()
	{
		if(!getParm("SMTP").getTesto().equals(""))
			return getParm("SMTP").getTesto();
		else if(!getResource("SMTP").equals(""))
			return getResource("SMTP");
		else
			return "";
	}

	public String getMailSubject()
	{
		if(!getParm("SUBJECT").getTesto().equals(""))
			return getParm("SUBJECT").getTesto();
		else if(!getResource("SUBJECT").equals(""))
			return getResource("SUBJECT");
		else
			return "";
	}

	public String getMailTo()
	{
		if(!getParm("TO").getTesto().equals(""))
			return getParm("TO").getTesto();
		else if(!getResource("TO").equals(""))
			return getResource("TO");
		else
			return null;
	}

	/**
	 * The check ignores case, so "Report.HTML" and "page.htm" both count as HTML, while a null
	 * file name counts as plain text.
	 */
	public boolean isHtmlMail()
	{
		if(getFileName()==null)
			return false;
		else if(getFileName().toLowerCase().endsWith(".html"))
			return true;
		else if(getFileName().toLowerCase().endsWith(".htm"))
			return true;
		else 
			return false;
	}

	/**
	 * Returns the shared Parm, so its value must be read before the next getParm call moves it. A
	 * lookup exception is printed, and the Parm is still returned in whatever state it was left.
	 */
	public Parm getParm(String theKey) {
		if (parm==null) {
		  parm=new Parm(getApFull());
		}
		try {
		  parm.findByCodice(theKey);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return(parm);
	}

	/**
	 * Sends with a user id of 1.
	 */
	public ResParm sendMailMessageSystem(String l_to, String l_subject,boolean useDefaultParameter) {
		return(sendMailMessage(l_to, l_subject,useDefaultParameter,1));
	}

	/**
	 * TO and SUBJECT are set only when non-null, so a null lets the builder fall back to the
	 * defaults. FROM and MSG are captured now from getMailFrom() and getMessage(), not at send
	 * time.
	 */
	public ResParm sendMailMessage(String l_to, String l_subject,boolean useDefaultParameter,long l_id_users) {
		MailProperties mp=new MailProperties();
		if(l_to!=null)
			mp.setProperty("TO", l_to);
		if(l_subject!=null)
			mp.setProperty("SUBJECT", l_subject);
		mp.setProperty("FROM", getMailFrom());
		mp.setProperty("MSG", getMessage());
		mp.setProperty("ID_USERS", String.valueOf(l_id_users));

		return sendMailMessage(mp,useDefaultParameter);
	}


	/**
	 * An empty result means test mode is off.
	 */
	protected String getMailToTest() {
		if (!getParm("TO_TEST").getTesto().isEmpty())
			return getParm("TO_TEST").getTesto();
		else
			return("");
	}
	public MailProperties getMailProp() {
		return mailProp;
	}

	public void setMailProp(MailProperties mailProp) {
		this.mailProp = mailProp;
	}

	public Vectumerator<MailEmbededImages> getMailEmbeddedImages() {
		return mailEmbeddedImages;
	}

	public void setMailEmbeddedImages(
			Vectumerator<MailEmbededImages> mailEmbeddedImages) {
		this.mailEmbeddedImages = mailEmbeddedImages;
	}

	public boolean isUseDefaultParameter() {
		return useDefaultParameter;
	}

	public void setUseDefaultParameter(boolean useDefaultParameter) {
		this.useDefaultParameter = useDefaultParameter;
	}


	/**
	 * Always resolves addresses through the defaults, taking mailProp first, then Parm, then
	 * resources. The message is a mixed multipart whose first part wraps a related multipart
	 * holding the text and inline images. A second part holding the attachments is added only when
	 * FILES is non-empty.
	 */
	private ResParm _sendMailMessageEmbedded() {
		ResParm rp=new ResParm(true);
		String subject = null;
		String from = null;

		String to = null;
		String cc = null;
		String bcc = null;

		String l_msg = null;
		String l_files = null;
		String l_smtp = getMailSMTPServer();
		boolean isHtml = false;
		boolean useSmtpAuth = false;
		String to_TEST = null;
		// Used when SMTP_PORT is missing, cannot be parsed, or resolves to 0.
		long smtpPort=25;

		cc = (getMailProp().getProperty("CC") == null) ? getMailCc() : getMailProp().getProperty("CC");
		from = (getMailProp().getProperty("FROM") == null) ? getMailFrom() : getMailProp().getProperty("FROM");
		bcc = (getMailProp().getProperty("BCC") == null) ? getMailBcc() : getMailProp().getProperty("BCC");
		subject = (getMailProp().getProperty("SUBJECT") == null)? getMailSubject():getMailProp().getProperty("SUBJECT");
		to = (getMailProp().getProperty("TO") == null) ? getMailTo() : getMailProp().getProperty("TO");
		to_TEST = (getMailProp().getProperty("TO_TEST") == null) ? getMailToTest() : getMailProp().getProperty("TO_TEST");
		
		// accept ';' as address separator as well
		if (cc!=null && !cc.isEmpty() && cc.contains(";"))
			cc=cc.replaceAll(";", ",");
		if (bcc!=null && !bcc.isEmpty() && bcc.contains(";"))
			bcc=bcc.replaceAll(";", ",");
		if (to!=null && !to.isEmpty() && to.contains(";"))
			to=to.replaceAll(";", ",");
		if (to_TEST!=null && !to_TEST.isEmpty() && to_TEST.contains(";"))
			to_TEST=to_TEST.replaceAll(";", ",");
		
		// Unlike the standard builder, the body comes only from the MSG property, never from
		// getMessage().
		l_msg = (getMailProp().getProperty("MSG") == null) ? "Mail with no body!!!" : getMailProp().getProperty("MSG");
		l_files = getMailProp().getProperty("FILES");
		if (getMailProp().getProperty("SMTP") != null)
			l_smtp = getMailProp().getProperty("SMTP");

		// A file name takes priority; only when no file is set does ISHTML decide, and any value
		// other than null or "false" means HTML.
		if (getFileName() != null) {
			isHtml = isHtmlMail();
		} else {
			if (getMailProp().getProperty("ISHTML")==null || getMailProp().getProperty("ISHTML").equals("false"))
				isHtml = false;
			else
				isHtml = true;
		}

		// Only marks the result as failed; building continues, and the send attempt then fails
		// inside the try block.
		if (to == null) {
			rp.setStatus(false);
			rp.setMsg("SendMailMessage(): No TO mail specified!");
		}

		String aCapo;
		// In plain text, <br> and <BR> in the body become line breaks, so "Hi<br>there" is sent as
		// "Hi\nthere", while HTML keeps <br> as its line separator.
		if (isHtml) aCapo = "<br>"; else { aCapo = "\n"; l_msg = l_msg.replace("<br>", aCapo); l_msg = l_msg.replace("<BR>", aCapo); }
		if (!to_TEST.isEmpty()) {
			l_msg = "----------- TEST MODE -----------" + aCapo + "TO: " + to + aCapo + "CC: " + cc + aCapo +
					"BCC: " + bcc + aCapo + "--------------------------------------" + 
					aCapo + aCapo + l_msg;
			to = to_TEST;
			bcc = null;
			cc = null;
			subject = "TEST! - " + subject;
		}

		//SMTP AUTH
		useSmtpAuth = (getMailProp().getProperty("SMTP_USE_AUTH")==null)?getParm("SMTP_USE_AUTH").getNumero()==1.0:getMailProp().getProperty("SMTP_USE_AUTH").equals("true");
		final String smtpUser = (getMailProp().getProperty("SMTP_USER")==null)?getParm("SMTP_USER").getTesto():getMailProp().getProperty("SMTP_USER");
		final String smtpPassword = (getMailProp().getProperty("SMTP_PASSWORD")==null)?getParm("SMTP_PASSWORD").getTesto():getMailProp().getProperty("SMTP_PASSWORD");
		try {
			// The try block covers a non-numeric SMTP_PORT: smtpPort keeps 25, and "587" becomes
			// 587.
			smtpPort = (getMailProp().getProperty("SMTP_PORT")==null)?getParm("SMTP_PORT").getNumeroLong():Long.parseLong(getMailProp().getProperty("SMTP_PORT"));
		}catch(Exception e) {
		}
		if (smtpPort==0)
			smtpPort=25;

		String mailer = "F3ct(c) mail Servlet";
		
		// These are the JVM-wide system properties, so the host, port and auth values stay set for
		// every later session in the process.
		Properties props = System.getProperties();
		props.put("mail.smtp.host", l_smtp);
		props.put("mail.smtp.localhost","127.0.0.1");
		props.put("mail.smtp.port", String.valueOf(smtpPort));

		Authenticator auth=null;

		
		// mail.smtp.auth is written on both branches, so a value left by an earlier send
		// does not carry over when auth is off.
		if (useSmtpAuth){
			props.put("mail.smtp.auth", "true");
			if (getParm("SMTP_STARTTLS").isTrue()) {
				props.put("mail.smtp.starttls.enable","true");
			}
			
			// The credentials are captured in final locals and handed back whenever the session
			// asks for authentication.
			auth = new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					PasswordAuthentication passwordAuthentication = new PasswordAuthentication(smtpUser, smtpPassword);
					return passwordAuthentication;
				}
			};
		} else {
			props.put("mail.smtp.auth", "false");
		}
		

		// A new session is created for each send, built from the shared properties and the
		// authenticator, which is null when auth is off.
		Session mailSession = Session.getInstance(props,auth);
		mailSession.setDebug(false);


		try {
			MimeMessage msg = new MimeMessage(mailSession);
			msg.setFrom(new InternetAddress(from));
			
            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, false));
            if (cc!=null)
            	msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc, false));
            if (bcc!=null)
            	msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc, false));

			msg.setSubject(subject);
			
	      	Multipart  msgBody = new MimeMultipart("mixed"); 
	        Multipart  html_mp = new MimeMultipart("related"); 
	      
	        
	        MimeBodyPart    mbText;         
            mbText = new MimeBodyPart(); 
            // The text part is sent as text/html, or as text/plain when isHtml is false.
            mbText.setDataHandler(new DataHandler(new ByteArrayDataSource(l_msg,isHtml ? "text/html" : "text/plain"))); 
            html_mp.addBodyPart(mbText); 
	      

	        
	        // Each image becomes an inline part whose Content-ID is the cid in angle brackets, so
	        // HTML can point to it as cid:value. This loop advances the enumerator stored in the
	        // field.
	        while(getMailEmbeddedImages().hasMoreElements()) {

	        	MailEmbededImages mei;
	        	mei = getMailEmbeddedImages().nextElement();

	        	String imagefile = mei.getFileName();
	        	String cid = mei.getCid(); 
	        	
	          	MimeBodyPart rel_bpi; 
	          	FileDataSource ifds; 

	        	rel_bpi = new MimeBodyPart(); 
            	ifds = new FileDataSource(imagefile); 
            	rel_bpi.setFileName(ifds.getName());
            	rel_bpi.setText(mei.getImageName());
            	rel_bpi.setDataHandler(new DataHandler(ifds)); 
            	rel_bpi.setHeader("Content-ID", "<"+cid+">"); 
            	rel_bpi.setDisposition("inline"); 
            	html_mp.addBodyPart(rel_bpi);
	        }
	        
	        
	        BodyPart attach=null;
	        // FILES is a comma-separated list of file paths; "a.pdf,b.txt" yields two parts, each
	        // named by its file's base name.
	        if (l_files != null && !l_files.isEmpty()) {
	        	Multipart mpAttach = new MimeMultipart();
	        	attach = new MimeBodyPart();

	            StringTokenizer st = new StringTokenizer(l_files, ",");

	            while (st.hasMoreElements()) {
	                MimeBodyPart mbFile = new MimeBodyPart();
	                FileDataSource fds = new FileDataSource((st.nextToken()));
	                mbFile.setDataHandler(new DataHandler(fds));
	                mbFile.setFileName(fds.getName());
	                mpAttach.addBodyPart(mbFile);
	            }
	            attach.setContent(mpAttach);
	        }
	        
	        // The related multipart is wrapped in a body part so it can sit inside the mixed
	        // multipart ahead of the attachments.
	        BodyPart embed = new MimeBodyPart();
            embed.setContent(html_mp);
	        msgBody.addBodyPart(embed); 
	        if (attach!=null)
	        	msgBody.addBodyPart(attach);

	        msg.setContent(msgBody);  

			msg.setHeader("X-Mailer", mailer);
			msg.setSentDate(new Date());

			Transport.send(msg);	
		

		} catch (Exception e) {
			rp.setStatus(false);
			rp.setMsg("CANNOT SEND MAIL TO " + to + " with subject:" + subject + ": " + e.getMessage());

		}
		return rp;
	}

	public String getRealMailTo() {
		String to;
		String to_TEST;
		if (useDefaultParameter) {
			to = (getMailProp().getProperty("TO") == null) ? getMailTo() : getMailProp().getProperty("TO");
		} else {
			to = (getMailProp().getProperty("TO") == null) ? "" : getMailProp().getProperty("TO");
		}

		to_TEST = (getMailProp().getProperty("TO_TEST") == null) ? getMailToTest() : getMailProp().getProperty("TO_TEST");

		if (to!=null && !to.isEmpty() && to.contains(";"))
			to=to.replaceAll(";", ",");
		if (to_TEST!=null && !to_TEST.isEmpty() && to_TEST.contains(";"))
			to_TEST=to_TEST.replaceAll(";", ",");

		if (!to_TEST.isEmpty())
			to=to_TEST;
		return(to);
	}


	/**
	 * The body text comes from getMessage() first, then MSG, then a placeholder. Without FILES the
	 * message is a single text or HTML part; with FILES it becomes a multipart with the text first
	 * and one part per file. After a successful send it may write a log entry.
	 */
	private ResParm _sendMailMessageStd() {

		boolean debug=false;
		
		ResParm rp=new ResParm(true);
		String subject = null;
		String from = null;

		String to = null;
		String cc = null;
		String bcc = null;

		String l_msg = null;
		String l_files = null;
		String l_smtp = getMailSMTPServer();
		boolean isHtml = false;
		boolean useSmtpAuth = false;
		String to_TEST = null;
		long l_id_users = 0;
		long smtpPort=25;
		

		// With defaults off, only FROM still falls back to Parm or resources; the other fields
		// become an empty string when their property is absent.
		if (useDefaultParameter) {
			cc = (getMailProp().getProperty("CC") == null) ? getMailCc() : getMailProp().getProperty("CC");
			from = (getMailProp().getProperty("FROM") == null) ? getMailFrom() : getMailProp().getProperty("FROM");
			bcc = (getMailProp().getProperty("BCC") == null) ? getMailBcc() : getMailProp().getProperty("BCC");
			subject = (getMailProp().getProperty("SUBJECT") == null)? getMailSubject():getMailProp().getProperty("SUBJECT");
			to = (getMailProp().getProperty("TO") == null) ? getMailTo() : getMailProp().getProperty("TO");
		} else {
			cc = (getMailProp().getProperty("CC") == null) ? "" : getMailProp().getProperty("CC");
			from = (getMailProp().getProperty("FROM") == null) ? getMailFrom() : getMailProp().getProperty("FROM");
			bcc = (getMailProp().getProperty("BCC") == null) ? "" : getMailProp().getProperty("BCC");
			subject = (getMailProp().getProperty("SUBJECT") == null)? "":getMailProp().getProperty("SUBJECT");
			to = (getMailProp().getProperty("TO") == null) ? "" : getMailProp().getProperty("TO");
		}
		to_TEST = (getMailProp().getProperty("TO_TEST") == null) ? getMailToTest() : getMailProp().getProperty("TO_TEST");

		// Parsed outside any try block, so a non-numeric ID_USERS throws NumberFormatException out
		// of this method.
		l_id_users = (getMailProp().getProperty("ID_USERS") == null) ? 0 : Long.parseLong(getMailProp().getProperty("ID_USERS"));

		l_msg = getMessage();
		if (l_msg==null || l_msg.isEmpty())
		  l_msg = getMailProp().getProperty("MSG");
		if (l_msg==null|| l_msg.isEmpty())
			l_msg="Mail with no body!!!";
		
		l_files = getMailProp().getProperty("FILES");
		// In this path the host comes only from getMailSMTPServer(); an SMTP property is not read.
		l_smtp = 	getMailSMTPServer();

		// accept ';' as address separator as well
		if (cc!=null && !cc.isEmpty() && cc.contains(";"))
			cc=cc.replaceAll(";", ",");
		if (bcc!=null && !bcc.isEmpty() && bcc.contains(";"))
			bcc=bcc.replaceAll(";", ",");
		if (to!=null && !to.isEmpty() && to.contains(";"))
			to=to.replaceAll(";", ",");
		if (to_TEST!=null && !to_TEST.isEmpty() && to_TEST.contains(";"))
			to_TEST=to_TEST.replaceAll(";", ",");
		if (getFileName() != null) {
			isHtml = isHtmlMail();
		} else {
			if (getMailProp().getProperty("ISHTML")==null || getMailProp().getProperty("ISHTML").equals("false"))
				isHtml = false;
			else
				isHtml = true;
		}

		if (to == null) {
			rp.setStatus(false);
			rp.setMsg("SendMailMessage(): No TO mail specified!");
		}

		String aCapo;
		if (isHtml) aCapo = "<br>"; else { aCapo = "\n"; l_msg = l_msg.replace("<br>", aCapo); l_msg = l_msg.replace("<BR>", aCapo); }
		if (!to_TEST.isEmpty()) {
			l_msg = "----------- TEST MODE ------------" + aCapo + "TO: " + to + aCapo + "CC: " + cc + aCapo + "BCC: " + bcc + 
					aCapo + "--------------------------------------" + 
					aCapo + aCapo + l_msg;
			to = to_TEST;
			bcc = null;
			cc = null;
			subject = "TEST! - " + subject;
		}

		//SMTP AUTH
		useSmtpAuth = (getMailProp().getProperty("SMTP_USE_AUTH")==null)?getParm("SMTP_USE_AUTH").getNumero()==1.0:getMailProp().getProperty("SMTP_USE_AUTH").equals("true");
		try {
			smtpPort = (getMailProp().getProperty("SMTP_PORT")==null)?getParm("SMTP_PORT").getNumeroLong():Long.parseLong(getMailProp().getProperty("SMTP_PORT"));
		}catch(Exception e) {
		}
		if (smtpPort==0)
			smtpPort=25;

		
		
		if (debug) {
			System.out.println("----------------sendMailMessage----------------------\n");
			System.out.println("TO TEST: " + to_TEST);

			System.out.println("smtp: " + l_smtp);
			System.out.println("to: " + to);
			System.out.println("bcc: " + bcc);
			System.out.println("-----------------------------------------------------\n");
		}
		
		String mailer = "F3ct(c) mail Servlet";

		Properties props = System.getProperties();
		props.put("mail.smtp.host", l_smtp);
		props.put("mail.smtp.localhost","127.0.0.1");
		props.put("mail.smtp.port", String.valueOf(smtpPort));
		MailAuthenticator auth=null;
		Authenticator auth2=null;
		if (useSmtpAuth){
			props.put("mail.smtp.auth", "true");
			if (getParm("SMTP_STARTTLS").isTrue()) {
				props.put("mail.smtp.starttls.enable","true");
			}
			final String smtpUser = (getMailProp().getProperty("SMTP_USER")==null)?getParm("SMTP_USER").getTesto():getMailProp().getProperty("SMTP_USER");
			final String smtpPassword = (getMailProp().getProperty("SMTP_PASSWORD")==null)?getParm("SMTP_PASSWORD").getTesto():getMailProp().getProperty("SMTP_PASSWORD");
			// This MailAuthenticator is the one passed to the session below.
			auth = new MailAuthenticator(smtpUser,smtpPassword);
			auth2 = new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(smtpUser, smtpPassword);
		            }
		    };
		    
		} else {
			props.put("mail.smtp.auth", "false");
		}

		Session mailSession = Session.getInstance(props,auth);
		if (debug)
		  mailSession.setDebug(true);
	
		try {
			MimeMessage msg = new MimeMessage(mailSession);
			msg.setFrom(new InternetAddress(from));
			
            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, false));
            if (cc!=null)
            	msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc, false));
            if (bcc!=null)
            	msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc, false));

			msg.setSubject(subject);
			// Only a null FILES avoids the multipart; an empty FILES string still builds a
			// multipart containing just the text.
			if (l_files==null) {
				if (isHtml)
				  msg.setDataHandler(new DataHandler(new ByteArrayDataSource(l_msg, "text/html")));  
				else
				  msg.setText(l_msg);
			} else  {
				Multipart mp = new MimeMultipart();
				//message text first
				MimeBodyPart mbText = new MimeBodyPart();
				if (isHtml)
				  mbText.setDataHandler(new DataHandler(new ByteArrayDataSource(l_msg, "text/html")));
				else
				  mbText.setText(l_msg);
				mp.addBodyPart(mbText);
				//file list
                StringTokenizer  st=new StringTokenizer (l_files,",");
                
                while(st.hasMoreElements()) {
                	//each file
                	MimeBodyPart mbFile = new MimeBodyPart(); 
                    FileDataSource fds = new FileDataSource((st.nextToken())); 
                	mbFile.setDataHandler(new DataHandler(fds)); 
                	mbFile.setFileName(fds.getName()); 
                    mp.addBodyPart(mbFile); 
                }
                msg.setContent(mp);
			}

			msg.setHeader("X-Mailer", mailer);
			// The sent date comes from DBAdapter rather than from the local clock used in the
			// embedded builder.
			msg.setSentDate(DBAdapter.getToday());

			Transport.send(msg);		
			
			// Logging happens only after Transport.send returns and only when both flags are true.
			// The entry records the final subject and body, including any test-mode banner and
			// prefix.
			if(getParm("USE_LOG").isTrue() && getParm("LOG_MAIL_ENABLE").isTrue()) {
				LogMail.addLogMail(getApFull(), getMailProp(), subject, l_msg, "Sent", l_id_users);
			}

		} catch(Exception e) {
			System.out.println("ERRORE MailMessage.sendMailMessage(..): ");
			e.printStackTrace();
			
			// A failure here is printed and returned but never logged, since the log call is
			// skipped when send throws.
			rp.setStatus(false);
			rp.setMsg("CANNOT SEND MAIL TO " + to + " with subject:" + subject + ":  " + e.getMessage());

		}
		return(rp);
	}
}
