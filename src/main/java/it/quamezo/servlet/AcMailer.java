package it.quamezo.servlet;

import it.quamezo.db.DBAdapter;
import it.quamezo.mail.MailMessage;
import it.quamezo.mail.MailProperties;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  This servlet sends mails from the WEB interface.
 *
 *  Necessita che vengano impostati alcuni parametri di configurazione:<BR>
 *  <BR>
 *  #############################<BR>
 *  # MAIL SECTION<BR>
 *  #############################<BR>
 *  MAIL_FROM_MAILER<BR>
 *  MAIL_TO_MAILER<BR>
 *  MAIL_BCC_MAILER<BR>
 *  MAIL_MSG_PATH_MAILER<BR>
 *  <BR>
 *  Mail has "mailSubject", "mailFrom"<BR>
 *  or it is possibile to specify a message file.<br>
 */
public class AcMailer extends AcServlet {


	protected static final String ATTR_MAIL_MSG_FILE = "mailFile";
	protected static final String ATTR_MAIL_SUBJECT_CD = "mailSubject";
	protected static final String ATTR_MAIL_TO_CD = "mailTo";
	protected static final String ATTR_MAIL_FROM_CD = "mailFrom";
	protected static final String ATTR_MAIL_RESPONSE_PAGE_CD = "mailResponsePage";
	protected static final String ATTR_MAIL_OK_MSG_CD = "mailOkMsg";
	protected static final String ATTR_MAIL_KO_MSG_CD = "mailKoMsg";

	public static final String P_MAIL_TO_CD = "MAIL_TO_MAILER";
	public static final String P_MAIL_FROM_CD = "MAIL_FROM_MAILER";
	public static final String P_MAIL_BCC_CD = "MAIL_BCC_MAILER";
	public static final String P_MAIL_MSG_PATH = "MAIL_MSG_PATH_MAILER";
	public static final String P_MAIL_BLACKLIST_AUTO_FILL = "MAIL_BLACKLIST_AUTO_FILL";
	public static final String P_MAIL_BLACKLIST_AUTO_ENABLE = "MAIL_BLACKLIST_AUTO_ENABLE";
	public static final String P_MAIL_BLACKLIST_MAX_COUNT = "MAIL_BLACKLIST_MAX_COUNT";

	protected void chiamaJsp(HttpServletRequest req, HttpServletResponse res) {
		String responsePage = getRequestParameter(req, ATTR_MAIL_RESPONSE_PAGE_CD);
		setJspPageRelative(isIncludablePage(responsePage) ? responsePage : "",req);
		try{
			RequestDispatcher rd = getServletContext().getRequestDispatcher(getJspPage(req));
			rd.forward(req, res);
		}catch (Exception e){
			handleDebug(e);
		}
	}

	protected String getMailMessageFile(HttpServletRequest req) {
		String temp = getRequestParameter(req, ATTR_MAIL_MSG_FILE);
		if(temp.isEmpty()) {
			return temp;
		} else {
			String base = getDocBase() + getParm(P_MAIL_MSG_PATH).getTesto();
			String path = base + temp;
			try {
				String basePrefix = new File(base).getCanonicalPath();
				if (base.endsWith("/") || base.endsWith("\\") || base.endsWith(File.separator)) {
					if (!basePrefix.endsWith(File.separator)) {
						basePrefix = basePrefix + File.separator;
					}
				}
				String canonicalPath = new File(path).getCanonicalPath();
				if (!canonicalPath.startsWith(basePrefix)) {
					throw new IllegalArgumentException("Invalid message file: " + temp);
				}
			} catch (IOException e) {
				throw new IllegalArgumentException("Invalid message file: " + temp, e);
			}
			return path;
		}
	}

	@Override
	protected boolean isSecureServlet(HttpServletRequest req) {
		return false;
	}

	protected void otherCommands(HttpServletRequest req, HttpServletResponse res) {
		chiamaJsp(req, res);
	}

	/**
	 *  Estrae i parametri della request e li inserisce nel messaggio.
	 *  Se viene indicato un file di messaggio formattato, i parametri
	 *  vengono sostituiti in tale messaggio, altrimenti il corpo della
	 *  mail e' una lista di coppie nome/valore.
	 */
	protected void sendMail(HttpServletRequest req, HttpServletResponse res) {
		try{
			MailMessage mf=null;
			String mailMessageFile = getMailMessageFile(req);
			Date d = new Date(System.currentTimeMillis());

			if(!mailMessageFile.isEmpty())
			{	mf = new MailMessage(getApFull(req), mailMessageFile);
			}
			
			// format the message body
			Enumeration enu = req.getParameterNames();
			StringBuffer theMsg = new StringBuffer("");
			String attName = "";
			String attValue = "";

			// for each parameter
			while (enu.hasMoreElements()) {

				// get the attribute name
				attName = (String) enu.nextElement();

				// filter only real parms
				if (   !attName.equals("cmd")
					&& !attName.equals("act")
					&& !(attName.equals(ATTR_MAIL_FROM_CD) && getLoginUser(req) != null)
					&& !attName.equals(P_MAIL_FROM_CD)
					&& !attName.equals(P_MAIL_TO_CD)
					&& !attName.equals(ATTR_MAIL_TO_CD)
					&& !attName.equals(ATTR_MAIL_SUBJECT_CD)
					&& !attName.equals(ATTR_MAIL_OK_MSG_CD)
					&& !attName.equals(ATTR_MAIL_KO_MSG_CD)
					&& !attName.equals(ATTR_MAIL_RESPONSE_PAGE_CD)
					&& !attName.equals(ATTR_MAIL_MSG_FILE)
					)
				{

				 // get the attribute value
				 attValue = getRequestParameter(req,attName);


				 if(mf!=null)
				  //append to the message file
				  mf.setString(attName,attValue);
				 else
				  //append to the mail body
				  theMsg.append(attName).append(": ").append(attValue).append("\n");
				}
			} // while
			
			// get event properties
			MailProperties prop =new MailProperties();
						
			if(getRequestParameter(req, ATTR_MAIL_TO_CD).trim().isEmpty()) {
				if(getRequestParameter(req, P_MAIL_TO_CD).trim().isEmpty()) {
					prop.setProperty("TO", getParm(P_MAIL_TO_CD).getTesto().trim());
				} else {
					prop.setProperty("TO", getParm(getRequestParameter(req, P_MAIL_TO_CD)).getTesto().trim());
				} //if(getRequestParameter(req, P_MAIL_TO_CD)
			} else if (getLoginUser(req) != null) {
				// a recipient chosen by the form is taken from a logged-in user only
				prop.setProperty("TO", getRequestParameter(req,getRequestParameter(req, ATTR_MAIL_TO_CD).trim()));
			} else {
				prop.setProperty("TO", getParm(P_MAIL_TO_CD).getTesto().trim());
			} //if(getRequestParameter(req, ATTR_MAIL_TO_CD)
			  
			if(!getParm(P_MAIL_BCC_CD).getTesto().equals("")) {
				prop.setProperty("BCC", getParm(P_MAIL_BCC_CD).getTesto());
			}
			
			if(getRequestParameter(req, ATTR_MAIL_FROM_CD).equals("")) {
				if(getRequestParameter(req, P_MAIL_FROM_CD).trim().isEmpty()) {
					prop.setProperty("FROM", getParm(P_MAIL_FROM_CD).getTesto());
				} else {
					prop.setProperty("FROM", getParm(getRequestParameter(req, P_MAIL_FROM_CD)).getTesto());
				}
			} else if (getLoginUser(req) != null) {
				prop.setProperty("FROM", getRequestParameter(req, ATTR_MAIL_FROM_CD));
			} else {
				prop.setProperty("FROM", getParm(P_MAIL_FROM_CD).getTesto());
			}
			prop.setProperty("SUBJECT", getRequestParameter(req, ATTR_MAIL_SUBJECT_CD));
			
			if(mf!=null)
			{				// append IP address and timestamp
				String ipAddress = req.getRemoteHost() + " " + req.getRemoteAddr();
				mf.setString("ip", ipAddress);
				mf.setString("timestamp", d.toString());

				// put message in event properties
				prop.setProperty("MSG", mf.getMessage());
				prop.setProperty("ISHTML", String.valueOf(isMessageHtml(mailMessageFile)));
			}
			else
			{
				// append IP address and timestamp
				String ipAddress = req.getRemoteHost() + " " + req.getRemoteAddr();
				theMsg.append("\nIP: ").append(ipAddress);
				theMsg.append("\ntimestamp:").append(d.toString()).append("\n");
	
				// put message in event properties
				prop.setProperty("MSG", theMsg.toString());
				prop.setProperty("ISHTML", "false");
			}			
			
			// logs the mail properties
			DBAdapter.logDebug(true, "\n" + prop.toString());

			// sending the mail
			MailMessage mm = new MailMessage(getApFull());
			mm.sendMailMessage(prop, false);
			if (getRequestParameter(req, ATTR_MAIL_OK_MSG_CD).equals("")) {
				sendMessage(req, "La mail e' stata inviata correttamente.");
			} else {
				sendMessage(req, getRequestParameter(req, ATTR_MAIL_OK_MSG_CD));
			}

			chiamaJsp(req, res);

		}catch (Exception e){
			handleDebug(e);
			if (getRequestParameter(req, ATTR_MAIL_KO_MSG_CD).equals("")) {
					sendMessage(req, "Impossibile inviare mail: " + e.getMessage());
			} else {
					sendMessage(req, getRequestParameter(req, ATTR_MAIL_KO_MSG_CD) + ": " + e.getMessage());
			}
			chiamaJsp(req, res);
		}


	}

	@Override
	protected void processRequest(HttpServletRequest req, HttpServletResponse res) {

		try{
			String cmd = getCmd(req);
			if(cmd.equals("send")){ //The Mail Message form has been sent
				sendMail(req, res);
			} else {
			  otherCommands(req, res);
			}
		} catch (Exception e){
			handleDebug(e);
	}
	}

}
