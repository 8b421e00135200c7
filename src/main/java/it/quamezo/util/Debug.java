package it.quamezo.util;

import it.quamezo.common.Blacklist;
import it.quamezo.db.ApplParm;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.log.Log;
import it.quamezo.mail.MailProperties;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Base for beans that report diagnostics. Each message is gated by the debug flag and level, then
 * written to the debug file. At FATAL level it may also record the fatal in the database, update
 * the IP blacklist, and mail the debug address.
 */
public class Debug implements DebugInterface,Serializable
	{

	private static final long serialVersionUID = -4327567118036402062L;


	/** holds value of property debug. */
	private boolean debug = false;

	/** Property for system debug RESOURCE BUNDLE. */
	private transient ResourceBundle propertyResource;

	//applicativo
	protected ApplParmFull apFull = null;
	protected ApplParmFull apFullCache=null;
	protected ApplParmFull apFullLog=null;

	/** file di log di debug. */
	private String debugFile = "/var/log/f3_debug.log";

	private static final String PROPERTY_DEBUG_FILE = "debug";

	/**
	 * Numerically lower levels are more severe. The default WARNING (3) passes FATAL, INFO_1,
	 * ERROR and WARNING, and drops INFORMATION and DEBUG.
	 */
	private int debugLevel = DebugInterface.LOG_LVL_WARNING;
	
	
	
	
	
	

	/**
	 * The level indexes LOG_DESC, so it must be 0 to 5 or the array lookup throws. The apFull
	 * parameter shadows the field, and the pool section reads the parameter.
	 */
	protected String createDebugMessage(final int l_debugLevel, final String theMsg, final Exception exc, final ApplParmFull apFull) {

		final StringBuffer msg = new StringBuffer(LOG_DESC[l_debugLevel]);

		final Date d = new Date(System.currentTimeMillis());
		msg.append(d.toString());

		msg.append("\nVersion: ");
		msg.append(DBAdapter.getVersion());

		msg.append("\nClass: ");
		msg.append(this.getClass().getName());

		if (theMsg != null) {
			msg.append("\n0-------------------- DEBUG MESSAGE --------------------\n");
			msg.append(theMsg);

			msg.append("\n0------------------------------------------------------------------\n");
		}

		// The bean record and the calling stack are added only for DEBUG, ERROR and FATAL.
		if ((l_debugLevel == LOG_LVL_DEBUG) || (l_debugLevel == LOG_LVL_ERROR) || (l_debugLevel == LOG_LVL_FATAL)) {
			if (this instanceof DBAdapter) {
				msg.append("\n\n1-------------------- BEAN DESC RECORD --------------------\n");
				msg.append(((DBAdapter) this).getDescRecord());

				msg.append("\n1------------------------------------------------------------------\n");
			}

			msg.append("\n2-------------------- Calling Stack Trace --------------------\n");
			// For a reflective call the calling stack is replaced by a fixed note, and only the
			// wrapped cause is printed below.
			if (exc instanceof InvocationTargetException) {
				msg.append("Eccezione lanciata dal metodo invocato.");
			} else {
				msg.append(getCallingStackTrace());
			}

			msg.append("\n2------------------------------------------------------------------\n");
		}

		if (exc != null) {
			msg.append("\nquamezo-------------------- Exception --------------------\n");
			if (exc instanceof InvocationTargetException) {
				final Throwable cause = exc.getCause();
				msg.append(cause.toString());
			} else {
				msg.append(exc.toString());
				msg.append("\nException Stack trace follow:\n");
				for (final StackTraceElement s : exc.getStackTrace()) {
					msg.append(s);
					msg.append("\n");
				}
			}

			msg.append("3------------------------------------------------------------------\n");

			// Memory and pool stats need both a non-null exception and one of the verbose levels.
			if ((l_debugLevel == LOG_LVL_DEBUG) || (l_debugLevel == LOG_LVL_ERROR) || (l_debugLevel == LOG_LVL_FATAL)) {
				final Runtime rt = Runtime.getRuntime();
				final NumberFormat nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits(0);
				nf.setMinimumFractionDigits(0);

				msg.append("\n");
				msg.append("4-------------------- Virtual Machine Memory stats --------------------");
				msg.append("\n");

				msg.append(" used memory = ");
				// Used memory is total minus free. With 512000000 total and 200000000 free this
				// prints 312000000, grouped per the default locale and without decimals.
				msg.append(nf.format((rt.totalMemory() - rt.freeMemory())));
				msg.append("\n");

				msg.append(" total memory = ");
				msg.append(nf.format(rt.totalMemory()));
				msg.append("\n");

				msg.append(" free memory = ");
				msg.append(nf.format(rt.freeMemory()));

				msg.append("\n");

				msg.append("4------------------------------------------------------------------\n");
				msg.append("\n");

				if (apFull != null) {
					msg.append("5-------------------- CONNECTION POOL STATS --------------------\n");
					msg.append(apFull.getApDescription());
					msg.append("\n");
					msg.append("5------------------------------------------------------------------\n");
				}
			}
		}
		return msg.toString();
	}

	/**
	 * Getter for property debug.
	 * @return Value of property debug.
	 */
	@Override
	public boolean getDebug() {
		return this.debug;
	}

	/**
	 * Getter for property debugFile.
	 * @return Value of property debugFile.
	 */
	@Override
	public String getDebugFile() {
		return this.debugFile;
	}

	/**
	 * Getter for property debugLevel.
	 * @return Value of property debugLevel.
	 */
	@Override
	public int getDebugLevel() {
		return this.debugLevel;
	}

	/**
	 * An SQLException is handled twice, first at FATAL and then at INFORMATION. Every other
	 * exception gets only the INFORMATION pass.
	 */
	@Override
	public void handleDebug(final Exception exception) {
		if (exception instanceof SQLException) {
			handleDebug(exception, LOG_LVL_FATAL);
		}
		handleDebug(exception, LOG_LVL_INFORMATION);
	}

	@Override
	public void handleDebug(final Exception exception, final int logLevel) {
		// The message is built only when it will be emitted, so createDebugMessage costs nothing
		// when filtered out.
		if (getDebug() && getDebugLevel() >= logLevel) {
			final String msg = createDebugMessage(logLevel, null, exception, apFull);
			
			DBAdapter.printDebug(msg);
			writeLog(msg);

			// Only FATAL goes on to the database log, the blacklist and the mail.
			if (logLevel == LOG_LVL_FATAL) {
				//inserisco automaticamente per la memorizzazione del numero di blacklist
				if ((apFull != null)
					&& (apFull.getDatabase().endsWith("_log") ==false)
					&& (getClass().getName().equals("it.quamezo.common.Blacklist") == false)
					
					) {
					// This is skipped when the database name ends in _log or when this bean is a
					// Blacklist. The Blacklist saved below therefore cannot re-enter this branch
					// through its own fatal errors.
					Log.addFatal(apFull,apFull.getReqIpAddress(),apFull.getLastUpdId_user(),msg);
					
					//BLACKLIST AUTOMATICA
					if (apFull.getParm("BLACKLIST_AUTO_FILL").isTrue()) {
						System.out.println(getClass().getName());
						// The record for the request IP is loaded, or started fresh, and its fatal
						// count is raised by one before any check.
						final Blacklist bl = new Blacklist(apFull);
						bl.findByIp(apFull.getReqIpAddress(),false);
						bl.setIpAddress(apFull.getReqIpAddress());
						bl.setFatalCount(bl.getFatalCount()+1);
						
						if (apFull.getParm("BLACKLIST_AUTO_ENABLE").isTrue()) {
								final Timestamp tmstStartCount=bl.getTmstStartCount();
								// The long division by 1000 runs before widening to double, so
								// fractional seconds are dropped. 1999 ms gives 1.0.
								double secondiTraFatal=(DBAdapter.getTimestamp().getTime()-tmstStartCount.getTime())/1000;
								// Inside a 60 s window the count is compared with a limit. Once
								// the window is older, it restarts now and this fatal counts as
								// the first.
								if (secondiTraFatal < 60) {
									// The allowed count grows in proportion to elapsed time. With
									// BLACKLIST_FATAL_COUNT 30 and 20 s elapsed the limit is 10,
									// so an 11th fatal blacklists the IP.
									final double l_fatalCountMax=(apFull.getParm("BLACKLIST_FATAL_COUNT").getNumeroDouble()*secondiTraFatal)/60;
									System.out.println("#####\nsecondiFraFatalMax: "+l_fatalCountMax+" current fatal count for "+bl.getIpAddress()+": "+bl.getFatalCount()+"\n#####");
									// In the first second, and when the parameter is 0, the limit
									// is 0 and nothing is blacklisted.
									if (l_fatalCountMax>0) {
										if (bl.getFatalCount() > l_fatalCountMax) {
											bl.setTmstStartBlacklist(DBAdapter.getTimestamp());
											bl.setDescrizione("Too many fatal error. Probably a sql injection attack!!!");
											bl.setNotaBlacklist(apFull.getReqUrl());
											bl.setFlgAttivo(1);
	
											this.sendDebugMailMessage("QUAMEZO AUTO BLACKLIST :"+bl.getIpAddress(), bl.getTmstStartBlacklist()+"\n\n"+bl.getNotaBlacklist());
										}
									}
								} else {
									//incremento e azzero
									bl.setTmstStartCount(DBAdapter.getTimestamp());
									bl.setFatalCount(1);
								}
						}
						
						// The record is saved whenever BLACKLIST_AUTO_FILL is on, so the count
						// persists across requests even without blacklisting.
						bl.save();
					}				
				} //end apFull
				// The fatal mail goes out whether or not apFull is set.
				this.sendDebugMailMessage("quamezo debug mail - FATAL EXCEPTION",msg);
			}
		}
	}

	@Override
	public void handleDebug(final PreparedStatement ps) {
		handleDebug(ps, LOG_LVL_WARNING);
	}

	@Override
	public void handleDebug(final PreparedStatement ps, final int logLevel) {
		if (getDebug() && getDebugLevel() >= logLevel) {
			final String msg = createDebugMessage(logLevel, ps.toString(), null, apFull);
			DBAdapter.printDebug(msg);
			writeLog(msg);

			if (logLevel == LOG_LVL_FATAL) {
				this.sendDebugMailMessage("quamezo  debug mail - FATAL PreparedStatement ERROR",msg);
			}
		}
	}

	@Override
	public void handleDebug(final String s) {
		handleDebug(s, LOG_LVL_INFORMATION);
	}

	@Override
	public void handleDebug(final String s, final int logLevel) {
		// Unlike the exception variant, this one does not print to the console and never touches
		// the blacklist.
		if (getDebug() && getDebugLevel() >= logLevel) {
			final String msg = createDebugMessage(logLevel, s, null, apFull);
			writeLog(msg);

			if (logLevel == LOG_LVL_FATAL) {
				if (apFull != null) {
					// This variant skips any database whose name contains _log anywhere, not only
					// at the end.
					if (apFull.getDatabase().indexOf("_log") <0) {
						Log.addFatal(apFull,apFull.getReqIpAddress(),apFull.getLastUpdId_user(),msg);
					}
				}
				this.sendDebugMailMessage("quamezo  debug mail - FATAL MESSAGE ERROR",msg);
			}
		}
	}

	/**
	 * Setter for property debug.
	 * @param flag New value of property debug.
	 */
	@Override
	public void setDebug(final boolean flag) {
		// Only disabling is announced on the console.
		if (!flag) {
			System.out.println("Debug disabled");
		}
		this.debug = flag;
	}

	/**
	 * Setter for property debugFile.
	 * @param debugFile New value of property debugFile.
	 */
	@Override
	public void setDebugFile(final String debugFile) {
		this.debugFile = debugFile;
	}

	/**
	 * Setter for property debugLevel.
	 * @param debugLevel New value of property debugLevel.
	 */
	@Override
	public void setDebugLevel(final int debugLevel) {
		this.debugLevel = debugLevel;
	}

	@Override
	public synchronized void writeLog(final String msg) {
		// Synchronized so that concurrent writes through this bean do not interleave. Nothing is
		// written when debug is off or no file is set.
		if (getDebug() && (getDebugFile() != null) && !getDebugFile().isEmpty()) {
			final FileLogger fl = FileLogger.getInstance(getDebugFile());
			fl.writeMessage(msg);
		}
	}

	/**
	 * Send mail message with specified properties.
	 * @param prop Properties of mail message.
	 * @see MailProperties
	 */
	private void sendMailMessage(final MailProperties prop) {

		String subject = null;
		String from = null;
		String cc = null;
		String bcc = null;
		String l_msg = null;
		String l_files = null;
		String l_smtp = getMailSMTPServer();

		final boolean isHtml = false;

		from = prop.getProperty("FROM");
		subject = prop.getProperty("SUBJECT");
		final String to = prop.getProperty("TO");
		l_msg = prop.getProperty("MSG");
		l_files = prop.getProperty("FILES");
		// An SMTP entry in the properties overrides the configured server.
		if (prop.getProperty("SMTP") != null) {
			l_smtp = prop.getProperty("SMTP");
		}

		// -- mailer name, used in X-Mailer header
		final String mailer = "F3ct(c) mail Servlet";

		// cfg
		// A per-call copy backed by the system properties, so the host set here applies only to
		// this message.
		final Properties props = new Properties(System.getProperties());
		props.put("mail.smtp.host", l_smtp);

		// get a mail session
		final Session mailSession = Session.getInstance(props, null);
		mailSession.setDebug(false);

		try {
			// construct the message
			final MimeMessage msg = new MimeMessage(mailSession);
			msg.setFrom(new InternetAddress(from));

			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, false));

			if (cc != null) {
				msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc, false));
			}
			if (bcc != null) {
				msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc, false));
			}

			msg.setSubject(subject);

			if (l_files == null) {
				if (isHtml) {
					msg.setDataHandler(new DataHandler(new ByteArrayDataSource(l_msg, "text/html")));
				} else {
					msg.setText(l_msg);
				}
			} else {
				final Multipart mp = new MimeMultipart();
				final MimeBodyPart mbText = new MimeBodyPart();
				if (isHtml) {
					mbText.setDataHandler(new DataHandler(new ByteArrayDataSource(l_msg, "text/html")));
				} else {
					mbText.setText(l_msg);
				}

				mp.addBodyPart(mbText);

				// FILES is a comma-separated list of paths, each attached under its own file name
				// after the text part.
				final java.util.StringTokenizer st = new java.util.StringTokenizer(l_files, ",");

				while (st.hasMoreElements()) {
					final MimeBodyPart mbFile = new MimeBodyPart();
					final FileDataSource fds = new FileDataSource(st.nextToken());
					mbFile.setDataHandler(new DataHandler(fds));
					mbFile.setFileName(fds.getName());
					mp.addBodyPart(mbFile);
				}

				msg.setContent(mp);
			}

			msg.setHeader("X-Mailer", mailer);

			msg.setSentDate(new Date());

			Transport.send(msg);

			final String msgOk = createDebugMessage(LOG_LVL_INFORMATION, "Debug mail message sent to "+to, null, apFull);
			System.out.print(msgOk);
			writeLog(msgOk);

		} catch (final Exception e) {
			// A send failure is logged at WARNING, so it can never reach the FATAL branch and
			// trigger another mail.
			handleDebug(e,LOG_LVL_WARNING);
		}
	}
	
	
	private void sendDebugMailMessage(final String subject,final String l_msg) {
		// Sending needs FROM, TO_DEBUG and SMTP all present. Otherwise only a warning is logged.
		if (getMailFrom().isEmpty() ==true || getMailToDebug().isEmpty() ==true || getMailSMTPServer().isEmpty() ==true ) {
			final String msg = createDebugMessage(LOG_LVL_WARNING, "Cannot send debug mail message!", null, apFull);
			System.out.println(msg);
			writeLog(msg);
		} else {
			final MailProperties mp = new MailProperties();
			mp.setProperty("FROM", getMailFrom());
			mp.setProperty("TO", getMailToDebug());
			String hostname = "";
			try	{
		        final InetAddress addr = InetAddress.getLocalHost();
		        hostname = addr.getHostName();
		    }
		    catch (final UnknownHostException ex)
		    {

		    }
			// If the local host name cannot be resolved it stays empty, and the subject starts
			// with " - ".
			mp.setProperty("SUBJECT", hostname+" - "+subject);
			mp.setProperty("MSG",l_msg);

			sendMailMessage(mp);
		}
	}

	/**
	 * getResource already yields "" for a missing key, so this returns either the configured value
	 * or "".
	 */
	protected String getMailSMTPServer() {
		if (!getResource("SMTP").equals("")) {
			return getResource("SMTP");
		}
		return "";
	}

	protected String getMailTo() {
		if (!getResource("TO").equals("")) {
			return getResource("TO");
		}
		return "";
	}
	
	/**
	 * Recupera l'indirizzo e-mail al quale inviare i messaggi di debug,
	 * letto dal file di proprietà.
	 * @return l'indirizzo o "" se non impostato
	 */
	protected String getMailToDebug() {
		if (!getResource("TO_DEBUG").equals("")) {
			return getResource("TO_DEBUG");
		}
		return "";
	}

	protected String getMailFrom() {
		if (!getResource("FROM").equals("")) {
			return getResource("FROM");
		}
		return "";
	}


/**
	 * Get the Property File Resource.
	 * @return ResourceBundle
	 */
	private ResourceBundle getPropertyResource() {
		// The bundle is loaded once and cached. Calling setPropertyFile after the first lookup has
		// no effect on this instance. An empty name falls back to the "debug" bundle.
		if (this.propertyResource == null) {

			if (getPropertyFile().isEmpty() == true) {
				this.propertyResource = ResourceBundle.getBundle(Debug.PROPERTY_DEBUG_FILE);
			} else {
				this.propertyResource = ResourceBundle.getBundle(getPropertyFile());
			}
		}
		return this.propertyResource;
	}

	/**
	 * Returns the requested item from the property file.
	 * @param item String containing the name of the requested item.
	 * @return String containing the item contents or "" if file or item not found.
	 */
	protected String getResource(final String item) {
		try {
			return getPropertyResource().getString(item);
		} catch (final Exception e) {
			// Logged at WARNING, so a missing key cannot reach the fatal mail path, which itself
			// reads resources.
			this.handleDebug("Debug: " + e.getMessage() +" . Property file:" + Debug.PROPERTY_DEBUG_FILE, LOG_LVL_WARNING);
			return "";
		}
	}

	/**
	 * Returns the requested int value from the property file.
	 * @param item String containing the name of the requested item.
	 * @return int value of the item or 0 if file or item not found or not a number.
	 */
	protected int getResourceInt(final String item) {
		// A missing key gives 0, and so does text that does not parse ("12" gives 12, "12.5" gives
		// 0, with a warning).
		if (getResource(item).isEmpty()) {
			return 0;
		}
		try {
			return Integer.parseInt(getResource(item));
		} catch (final Exception e) {
			handleDebug(e, LOG_LVL_WARNING);
			return 0;
		}
	}




	/**
	 * Returns the requested long value from the property file.
	 * @param item String containing the name of the requested item.
	 * @return long value of the item or 0 if file or item not found or not a number.
	 */
	protected long getResourceLong(final String item) {
		if (getResource(item).isEmpty()) {
			return 0;
		}
		try {
			return Long.parseLong(getResource(item));
		} catch (final Exception e) {
			handleDebug(e, LOG_LVL_WARNING);
			return 0;
		}
	}




	/**
	 * Returns the requested double value from the property file.
	 * @param item String containing the name of the requested item.
	 * @return double value of the item or 0 if file or item not found or not a number.
	 */
	protected double getResourceDouble(final String item) {
		if (getResource(item).isEmpty()) {
			return 0;
		}
		try {
			return Double.parseDouble(getResource(item));
		} catch (final Exception e) {
			handleDebug(e, LOG_LVL_WARNING);
			return 0;
		}
	}
	
	/** Getter for property propertyFile.
	 * @return Value of property propertyFile.
	 */
	public String getPropertyFile() {
		// Null reads as "", and surrounding spaces are dropped before the bundle lookup.
		return (this.propertyFile == null ? "" : this.propertyFile.trim());
	}

	/** Property for system debug. */
	private String propertyFile = ApplParm.DB_PROPERTIES_FILE;


	/** Setter for property propertyFile.
	 * @param propertyFile New value of property propertyFile.
	 */
	public void setPropertyFile(String propertyFile) {
		this.propertyFile = propertyFile;
	}
	
	
	/** Nome del file di log della versione del software.
	 */
	public static final String VERSION_LOG_FILE = "versionLog.txt";

	/** Recupera la prima riga del versionLog.txt, cioè la versione software.
	 * 
	 * @return java.lang.String. La versione software.
	 */
	public final String getSoftwareVersion() {
		final String temp  = getSoftwareVersionLog();
		// Content with no newline at all, including a single unterminated line, counts as missing.
		if (temp != null && temp.indexOf("\n")>=0) {
			return temp.substring(0,temp.indexOf("\n"));
		} else {
			return  "no version log!";	
		}

	}

	/** Recupera il contenuto del file versionLog.txt
	 * 
	 * @return java.lang.String. Il contenuto del versionLog.
	 */	
	public final String getSoftwareVersionLog() {
		// The path follows the runtime class. it.quamezo.util.Debug reads
		// /it/quamezo/util/versionLog.txt, and a subclass reads from its own package.
		final String packageName = "/"+getClass().getPackage().getName().replace('.', '/')+"/";

		return getResourceAsString(packageName + VERSION_LOG_FILE);
	}
	
	
	/**
	 * Costruisce lo stack trace delle chiamate: al massimo 5 metodi chiamanti
	 * successivi alle classi DBAdapter, oppure l'intero stack se non ne viene trovata nessuna.
	 * @return java.lang.String
	 */
	public final static String getCallingStackTrace() {
		// Keeps up to 5 frames, starting at the first non-DBAdapter frame after a DBAdapter frame.
		// Without such a transition the whole stack is returned.
		final StringBuilder msg= new StringBuilder("Connection Calling Stack Trace:\n");
		final StringBuilder msgAll= new StringBuilder("Connection Calling Stack Trace (NO DBAdapter class found!):\n");;

		boolean dbAdapterTrovato=false;
		boolean dbAdapterSparito=false;

        final StackTraceElement[] callingFrame = Thread.currentThread().getStackTrace();

        if (callingFrame.length > 0) {
        	int numRigheDBAdapter=0;
            // Frame 0 is Thread.getStackTrace itself and is skipped.
            for(int i=1; i<callingFrame.length;++i)	 {
            	final String temp=callingFrame[i].getClassName()+"."+callingFrame[i].getMethodName();
            	msgAll.append(temp);
            	msgAll.append("\n");
            	if (temp.indexOf("DBAdapter") >1){
            		dbAdapterTrovato=true;
            	}
            	if (dbAdapterTrovato && temp.indexOf("DBAdapter")<0) {
            		dbAdapterSparito=true;
            	}
            	// Once the DBAdapter frames have been left, every later frame is kept, DBAdapter
            	// or not, up to the limit.
            	if (dbAdapterSparito) {
                	msg.append(temp);
                	msg.append("\n");
                	numRigheDBAdapter++;
                	if (numRigheDBAdapter >=5){
                		break;
                	}
            	}
            }
        }

		if (dbAdapterSparito) {
			return msg.toString();
		} else {
			return msgAll.toString();
		}


	}
	
	/** recupera il file dentro il classpath.
	*  a livello di pattern utilizzare la "/" iniziale per un percorso assoluto nel classpath
	* 
	 * @param resource String
	 * @return String
	 */
	public final static String getResourceAsString(final String resource) {
		final StringBuilder temp = new StringBuilder();

		// A missing resource yields text starting with ERROR READING instead of an exception.
		// Bytes are decoded with the platform charset in 1024-byte chunks.
		final InputStream input = Debug.class.getResourceAsStream(resource);
		final BufferedInputStream bis = new BufferedInputStream(input);

		int bytesRead = 0;
		final byte[] contents = new byte[1024];

		try {

			while ((bytesRead = bis.read(contents)) != -1) {
				temp.append(new String(contents, 0, bytesRead));
			}
		} catch (final Exception e) {
			temp.append("ERROR READING "+resource);
			temp.append(e.getMessage());
		} finally {
			try {
				bis.close();
				input.close();
			} catch (final Exception e1) {
				e1.printStackTrace();
			}
		}


		return temp.toString();
	}

	/** The text with &, <, >, " and ' written as HTML entities; null gives "". */
	protected static String escapeHtml(String s) {
		if (s == null) return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
			.replace("'", "&#39;");
	}

}
