package it.quamezo.db;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import it.quamezo.common.DescTxtLang;
import it.quamezo.common.Parm;
import it.quamezo.common.StatusMsg;
import it.quamezo.log.Log;
import it.quamezo.tools.FileHash;
import it.quamezo.util.Debug;
import it.quamezo.util.StringTokenizer;
import it.quamezo.util.Vectumerator;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Time;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;
import javax.servlet.http.HttpServletRequest;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.tools.imageio.ImageIOUtil;

/**
 * Adapter class for all database beans classes<br>
 */
public abstract class DBAdapter extends Debug implements DbInterface, Cloneable, Serializable {

	/**
	 * One ThreadLocal per connection code, shared by every bean instance.
	 */
	public static final transient Map<String, ThreadLocal<CPConnection>> threadLocalConnsByCode = new ConcurrentHashMap<>();

	private static Hashtable<String, LinkedHashMap<String, ColumnDescriptor>> initTableDescriptorDbPk = null;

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

			// Disconnect
			channelSftp.exit();
		} catch (JSchException | SftpException ex) {
			System.out.println("sendFileViaSFtp:  " + ex.getMessage());
			rp.setException(ex);
			rp.setMsg(ex.getMessage());
			rp.setStatus(false);
		} finally {
			// Ensure the channel is disconnected even if an exception occurs
			try {
				// exit also runs here after a successful transfer. Any error it raises overwrites
				// the result.
				if (channelSftp != null) {
					channelSftp.exit();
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
