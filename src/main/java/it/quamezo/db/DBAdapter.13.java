package it.quamezo.db;

import it.quamezo.common.StatusMsg;
import it.quamezo.util.AbMessages;
import it.quamezo.util.Debug;
import it.quamezo.util.DoubleOperator;
import it.quamezo.util.FileWr;
import it.quamezo.util.Timer;
import it.quamezo.util.Vectumerator;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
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

/**
<p>Classe utilizzata per la gestione dei record */

public abstract class DBAdapter extends Debug implements DbInterface, Cloneable, Serializable {
	public static final String SEPARATOR = File.separator;
	public final static Vectumerator<? extends DBAdapter> AB_EMPTY_VECTUMERATOR;
	/**
	 * Note del record
	 */
	private String beanNotes;
	/**
	 * Descrittori delle colonne di ogni tabella
	 */
	protected static ConcurrentHashMap<String, Hashtable<String, ColumnDescriptor>> initTableDescriptorDb;
	/**
	 * Descrittori dei campi della primary key di ogni tabella
	 */
	private static Hashtable<String, LinkedHashMap<String, ColumnDescriptor>> initTableDescriptorDbPk;
	/* se positivo mostro il record in versione smartphone
	 *
	 */
	private long flgMobileView = 1;
	private long currentTabId;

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
			Cell currentcCell = null;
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
						currentcCell = sheet.getCell(col, i); //leggo il contenuto
						if (currentcCell.getContents().isEmpty()) numero_colonne_vuote++;
						currentLine.append(currentcCell.getContents());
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
			if ("08S01".equals(sqle.getSQLState())) {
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
						ColumnDescriptor cd = (ColumnDescriptor) enu.nextElement();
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
						ColumnDescriptor cd = (ColumnDescriptor) enu.nextElement();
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
}
