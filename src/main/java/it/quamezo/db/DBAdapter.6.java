package it.quamezo.db;

import it.quamezo.common.Parm;
import it.quamezo.reg.EcDc;
import it.quamezo.util.Debug;
import it.quamezo.util.DoubleOperator;
import it.quamezo.util.StringTokenizer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.sql.Date;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;

abstract public class DBAdapter extends Debug implements DbInterface, Cloneable, Serializable {
	/**
	 * Shared by all adapters: column descriptors per table column, grouped by application code,
	 * null until loaded.
	 */
	protected static ConcurrentHashMap<String, Hashtable<String,ColumnDescriptor>> initTableDescriptorDb = null; 

	
	private String versionString;
	private boolean debugging = true;

	private String imgTmst;
	private String reqIpAddress;


	/**
	 * Metodo per estrarre un parametro di tipo Long
	 * @param theKey,@param defaultValue
	 * 
	 * @return long
	 */
	public long getParmValue(String theKey, long defaultValue) {
		// All three getParmValue overloads return the default when no application context is set.
		if (getApFull() != null)
			return getApFull().getParmValue(theKey, defaultValue);
		else
			return defaultValue;
	}
	

	/**
	 * Metodo per estrarre un parametro di tipo String
	 * @param theKey,@param defaultValue
	 * 
	 * @return String
	 */
	public String getParmValue(String theKey, String defaultValue) {
		if (getApFull() != null)
			return getApFull().getParmValue(theKey, defaultValue);
		else
			return defaultValue;
	}
	

	/**
	 * Metodo per estrarre un parametro di tipo Double
	 * @param theKey,@param defaultValue
	 * 
	 * @return Double
	 */
	public double getParmValue(String theKey, double defaultValue) {
		if (getApFull() != null)
			return getApFull().getParmValue(theKey, defaultValue);
		else
			return defaultValue;
	}
	

	/**
	 * Metodo per la verifica della versione in caricamento.
	 * <p>
	 * Il metodo controlla se la chiave è presente nell'elenco del parametro VERSION
	 * 
	 * @param theKey
	 * @return true se la chiave è presente
	 */
	public final boolean checkVersion(String theKey) {
		// The leading comma lets the first entry match like the others; the match is anchored only
		// at the start of an entry, so a key also matches any entry it prefixes, e.g. "AB" in
		// "X,ABC".
		String temp = "," + getVersionString();
		if (temp.indexOf("," + theKey) >= 0)
			return true;
		else {
			return false;
		}
	}
	

	
	
	private String getVersionString() {
		// While debugging (the default) VERSION is reread on every call; otherwise the first value
		// read is kept for the life of this instance, and later changes to the parameter are not
		// seen.
		if (isDebugging())
			return getParm("VERSION").getTesto();
		if (versionString == null)
			versionString = getParm("VERSION").getTesto();
		return versionString;
	}

	/**
	 * 
	 * @return the 'debugging' flag
	 */
	public boolean isDebugging() {
		return debugging;
	}

	/**
	 * it set 'debugging' parameter with value: passed as argument
	 * 
	 * @param debugging
	 */
	public void setDebugging(boolean debugging) {
		this.debugging = debugging;
	}	
	
	/**
	 * Clone the current Object.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		DBAdapter bean = (DBAdapter) super.clone();
		return bean;
	}
	/**
	 * get field with language
	 */
	protected final String getLangField(String field, String lang) {
		try {
			// A null or empty language falls back to the application locale's language.
			if(lang == null || lang.isEmpty())
				lang = getApFull().getAp().getLocale().getLanguage();
			// Builds the getter from field and language, e.g. "descr" and "en" call getDescr_en();
			// it must be public, take no arguments and return a String, otherwise the error is
			// logged and "" returned.
			Method getMth = this.getClass().getMethod("get"+field.substring(0,1).toUpperCase()+field.substring(1)+"_"+lang, (Class[]) null);
			Object value = getMth.invoke(this, (Object[]) null);
			return (String) value;
		} catch (Exception e) {
			handleDebug(e, 3);
		}
		return "";
	}
	/**
	 * get current tab
	 * @return String
	 */
	private String currentTab;
	@Override
	public String getCurrentTab() {
		// A tab that was never set reads as "".
		return currentTab==null?"":currentTab;
	}
	/**
	 * set current tab
	 * @param currentTab
	 */
	public void setCurrentTab(String currentTab) {
		this.currentTab = currentTab;
	}


	
	
	public it.quamezo.util.SimpleDateFormat getDataFormat() {
		return getApFull().getAp().getDataFormat();
	}

	public it.quamezo.util.SimpleDateFormat getTimeFormat() {
		return getApFull().getAp().getTimeFormat();
	}
	
	public boolean isLocalhost() {
		return getApFull().getParm("IS_LOCALHOST").isTrue();
	}

	public ApplParmFull getApFull() {
		return apFull;
	}

	protected long checkProfile(String l_permesso) {
		return 4L;
	}
	/**
	 * <h2>translate</h2>
	 *
	 * <p> translate paramater
	 *
	 * <p> <pre>
	 * Description...: translate paramater
	 * return.......: String
	 **/
	public String translate(String sentence, String l_lang) {
		// Without an application context the sentence comes back wrapped in "..", which makes
		// missing translations visible.
		if (getApFull() != null)
			return getApFull().getAp().translate(sentence, l_lang);
		else
			return ".." + sentence + "..";
	}


	
	public String getImgFileName(int imgNumber) {
		return getImgFileName(imgNumber, getImgTmst());
	}

	public String getImgFileName(long imgNumber) {
		// The long number is narrowed to int before building the name.
		return getImgFileName((int) imgNumber);
	}

	public String getImgFileName(int imgNumber, String oldTmst) {
		try {
			// Name pattern is pk_tmst_n.jpg, e.g. key 42, empty timestamp, image 3 gives
			// "42__3.jpg"; any failure yields a fixed marker name instead of an exception.
			return this.getPkValue() + "_" + oldTmst + "_" + imgNumber + ".jpg";
		} catch (Exception e) {
			handleDebug(e);
			return "ERROREIMGFILENAME";
		}
	}

	/**
	 * 
	 * @return String: the image timestamp, "" if not set
	 * <p> Set at: setImgTmst()
	 * <p><b>Attention</b>: required for the method: getImgFileName()
	 */
	public String getImgTmst() {
		return imgTmst == null ? "" : imgTmst;
	}

	public static final String getAccessType(long l_flgRw) {
		// Codes 0..4 are cumulative access levels; anything else, including values changed by the
		// int narrowing, gives "??". getRW uses the same codes.
		switch ((int) l_flgRw) {
			case 0:
				return "Nessuno";  //nothing...
			case 1:
				return "Lettura";  //R
			case 2:
				return "Lettura/Modifica";  //RM
			case 3:
				return "Lettura/Scrittura";  //RW
			case 4:
				return "Lettura/Scrittura/Cancellazione";  //RWD
		}
		return "??";
	}
	

	public static final String getRW(long l_flgRw) {
		switch ((int) l_flgRw) {
		case 0:
			return "N";  //nothing...
		case 1:
			return "R";  //R
		case 2:
			return "RM";  //RM
		case 3:
			return "RW";  //RW
		case 4:
			return "RWD";  //DELETE
		}
		return "??";
	}


	/**
	 * <h2>copyDir</h2>
	 *
	 * <p> copyDir from source to target dir
	 *
	 * <p> <pre>
	 * Description...: copyDir from source to target dir
	 * Fields........: 
	 * 	String sourceDir
	 * 	String targetDir
	 * @throws IOException 
	 **/
	public static final void copyDir(String sourceDir, String targetDir) throws IOException {
		File inputDir = new File(sourceDir);
		// A missing source, or one that is not a directory, copies nothing and raises no error.
		if ((!inputDir.exists()) || (!inputDir.isDirectory())) {
		} else {
			 File[] dirList = inputDir.listFiles();
			 for (File element : dirList) {
	            if (element.isDirectory()){
	                copyDir(element.getAbsolutePath(), targetDir + "/" + element.getName());
	            } else {
	            	// The target directory is created only when a file is copied into it, so empty
	            	// source subdirectories are not recreated.
	            	File dirTarget = new File(targetDir);
	            	if (!dirTarget.exists()) {
	            		dirTarget.mkdirs();
	            	}
	            	copyFile(element.getAbsolutePath(), targetDir + "/" + element.getName());
	            }
	        }
		}
	}
	
	/**
	 * <h2>mkDirs</h2>
	 *
	 * <p> mkDirs crea la directory (o la directory padre del file), se errore restituisce false
	 *
	 * <p> <pre>
	 * Description...: mkDirs
	 * Fields........:
	 * String pathOrFile
	 * return.......:boolean
	 **/
	public static final boolean mkDirs(String pathOrFile) {
		// Always false, so the messages below are never printed.
		final boolean debug = false;
		/*** raccoglie il path della directory su cui eseguire mkdirs() ***/
		File f = new File(pathOrFile);
		// A path that is not an existing directory is taken as a file, so only its parent is
		// created.
		File targetDir = f.isDirectory() ? f : f.getParentFile();
		/*** se non riesce a determinare il path padre ***/
		if (targetDir == null) {
			printDebug(debug, "mkDirs: impossibile determinare la directory padre -> " + pathOrFile);
			return false;
		}
		/*** controlla se esiste già una directory uguale al path richiesto ***/
		if (targetDir.exists()) {
			if (targetDir.isDirectory()) {
				return true;
			}
			printDebug(debug, "mkDirs: esiste un file con lo stesso nome -> " + targetDir);
			return false;
		}
		/*** tenta di creare la directory richiesta ***/
		boolean created = targetDir.mkdirs();
		if (!created) {
			printDebug(debug, "mkDirs: impossibile creare la directory -> " + targetDir);
		}
		return created;
	}

	
	public static final String getVersion() {
		String temp = getVersionLog();
		try {
			// First line of the version log; with no newline indexOf gives -1, substring throws
			// and the error text is returned.
			return temp.substring(0, temp.indexOf("\n"));
		} catch (Exception e) {
			return "getVersion error";
		}
	}

	
	@Override
	public final String getVersionHtml() {
		String temp = getVersionHtmlLog();
		// Without a newline the HTML version is empty.
		if (temp.indexOf("\n") >= 0)
			return temp.substring(0, temp.indexOf("\n"));
		else
			return "";
	}

	@Override
	public final String getVersionDB() {
		try {
			// Any failure, including a missing application context, reports "NO DB SET"; the same
			// holds for the other version getters below.
			Parm parm = new Parm(getApFull());
			return parm.getDbVersions();
		} catch (Exception e) {
			return "NO DB SET";
		}
	}

	@Override
	public final String getVersionDBLte() {
		try {
			Parm parm = new Parm(getApFull());
			return parm.getDbVersionsLte();
		} catch (Exception e) {
			return "NO DB SET";
		}
	}

	@Override
	public final String getVersionLibLte() {
		try {
			Parm parm = new Parm(getApFull());
			return parm.getLibVersionsLte();
		} catch (Exception e) {
			return "NO DB SET";
		}
	}

	@Override
	public final String getVersionLib() {
		try {
			Parm parm = new Parm(getApFull());
			return parm.getLibVersions();
		} catch (Exception e) {
			return "NO DB SET";
		}
	}



	
	/**
	* <h2>numberToString</h2>
	*
	* <p> <pre>
	* Description...: mette numero in lettere partendo dal numero
	* 
	* <p> <pre>
	* Fields........: 
	* if (sempreDecimali == true) mette sempre i decimali /00
	**/
	public static String numberToString(double numeroD, boolean sempreDecimali) {
		// The integer part and two truncated decimals are handled apart: the integer becomes
		// words, the decimals a "/nn" suffix, e.g. 1234.5 gives "milleduecentotrentaquattro/50".
		long numero = (long) numeroD;
		DoubleOperator nd = new DoubleOperator(numeroD);
		nd.subtract(numero);
		nd.multiply(100);
		long decimali = (long) ((DoubleOperator) nd).getResult();
		// A zero integer part returns "Zero" with no decimal suffix, whatever the decimals.
		if (numero == 0)
			return "Zero";
		// Index is value + 1 for 0..20, so cifra[1] is the empty word for zero, and tens sit at
		// tens digit + 19, e.g. 2 gives cifra[21] "venti"; index 0 is never read.
		String[] cifra = new String[29];
		cifra[1] = "";
		cifra[2] = "uno";
		cifra[3] = "due";
		cifra[4] = "tre";
		cifra[5] = "quattro";
		cifra[6] = "cinque";
		cifra[7] = "sei";
		cifra[8] = "sette";
		cifra[9] = "otto";
		cifra[10] = "nove";
		cifra[11] = "dieci";
		cifra[12] = "undici";
		cifra[13] = "dodici";
		cifra[14] = "tredici";
		cifra[15] = "quattordici";
		cifra[16] = "quindici";
		cifra[17] = "sedici";
		cifra[18] = "diciassette";
		cifra[19] = "diciotto";
		cifra[20] = "diciannove";
		cifra[21] = "venti";
		cifra[22] = "trenta";
		cifra[23] = "quaranta";
		cifra[24] = "cinquanta";
		cifra[25] = "sessanta";
		cifra[26] = "settanta";
		cifra[27] = "ottanta";
		cifra[28] = "novanta";
		StringBuilder inLettere = new StringBuilder();
		// Three-digit groups from billions (esp 3) down to units; only integer parts below 10^12
		// fit these groups.
		for (int esp = 3; esp >= 0; esp--) {
			double temp = (double) numero / Math.pow(1000, esp);
			int fraz1 = (int) temp;
			if (fraz1 > 0) {
				int fraz2 = fraz1;
				if (fraz2 > 99) {
					int fraz3 = fraz2 / 100;
					fraz2 -= fraz3 * 100;
					// One hundred is "cento", not "unocento"; others prefix the digit word, e.g.
					// 300 gives "trecento".
					inLettere.append(fraz3 == 1 ? "cento" : cifra[fraz3 + 1] + "cento");
				}
				if (fraz2 <= 20) {
					inLettere.append(cifra[fraz2 + 1]);
				} else {
					int fraz3 = fraz2 / 10;
					inLettere.append(cifra[fraz3 + 19]);
					fraz2 -= fraz3 * 10;
					// Before "uno" and "otto" the tens word drops its last vowel: 21 gives
					// "ventuno", 38 gives "trentotto".
					if (fraz2 == 1 || fraz2 == 8)
						inLettere.setLength(inLettere.length() - 1);
					inLettere.append(cifra[fraz2 + 1]);
				}
				switch (esp) {
				case 1:
					if (fraz1 == 1) {
						// A thousands group of exactly 1 has just written "uno"; those 3 chars are
						// removed so 1000 reads "mille", while 2000 reads "duemila".
						inLettere.setLength(inLettere.length() - 3);
						inLettere.append("mille");
					} else {
						inLettere.append("mila");
					}
					break;
				case 2:
					inLettere.append(fraz1 == 1 ? "unmilione" : "milioni");
					break;
				case 3:
					inLettere.append(fraz1 == 1 ? "unmiliardo" : "miliardi");
					break;
				}
				// Removes the group just written so the next pass sees only lower digits, e.g.
				// 1234 leaves 234 after the thousands pass.
				numero -= (long) (fraz1 * (long) Math.pow(1000, esp));
			}
		}
		if (decimali == 0) {
			return (sempreDecimali ? inLettere + "/00" : inLettere.toString());
		} else {
			// Decimals are always two digits: 5 gives "/05", 50 gives "/50"; "/00" appears only
			// when sempreDecimali is set.
			return inLettere + "/"
					+ (String.valueOf(decimali > 9 ? decimali : "0" + decimali));
		}
	}
	
	
	public static final ResParm createFileFromByteArray(ByteArrayOutputStream ba, String fileName) {
		ResParm rp = new ResParm(true);
		try {
			// An existing file is overwritten; the result status is true unless opening or writing
			// fails.
			FileOutputStream fos = new FileOutputStream(new File(fileName));
			fos.write(ba.toByteArray());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			rp.setStatus(false);
			rp.setMsg(e);
		}
		return rp;
	}
	
	public static final ResParm createFileFromByteArray(byte[] ba, String fileName) {
		ResParm rp = new ResParm(true);
		try {
			FileOutputStream fos = new FileOutputStream(new File(fileName));
			fos.write(ba);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			rp.setStatus(false);
			rp.setMsg(e);
		}
		return rp;
	}
	
	public static final ByteArrayOutputStream  getByteArrayFromFile(String fileName) {
		 ByteArrayOutputStream ba = new ByteArrayOutputStream();
		
		try {
			File myFile = new File (fileName);
			FileInputStream inputFile = new FileInputStream(myFile);
			// Buffer sized to the whole file so a regular file is usually read in one pass.
			int bytes = (int) myFile.length();
			// at least one byte, so that read() can reach end of stream on an empty file
			byte[] buffer = new byte[Math.max(bytes, 1)];
			while ((bytes = inputFile.read(buffer)) != -1) {
				ba.write(buffer, 0, bytes);
			}
			inputFile.close();
			// On error the bytes read so far are returned, possibly none; the result is never
			// null.
			return ba;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ba;
	}
	
	public static final String getBase64StringFromFile(String fileName) {
		return "";
	}
	
	public void setImgTmst(String imgTmst) {
		this.imgTmst = imgTmst;
	}
	
	
	@Deprecated
	protected int getStringValueCaseOLD(String l_columnName) {
		return 0;
	}

	/**
	 * Returns the string case value of the column from the table descriptor;
	 * 0 for columns whose name contains "email" or that are not described.
	 *      
	 * @param l_columnName
	 * @return int
	 */
	protected int getStringValueCase(String l_columnName) {
		// Column names containing "email", in any case, always get case value 0.
		if (l_columnName.toLowerCase().contains("email"))
			return 0;	
		
		int l_stringCaseValue = 0;
		// Requires the descriptor map to be loaded for this application's code; columns not
		// described get 0.
		Hashtable<String,ColumnDescriptor> columnDescriptorHT = initTableDescriptorDb.get(getApFull().getAp().getApCode(this));

		if (columnDescriptorHT.containsKey(l_columnName)) {
			l_stringCaseValue = columnDescriptorHT.get(l_columnName).getStringCaseValue();
		}
		return l_stringCaseValue;
	}

	protected EncodedField getEncodedStatus(String l_columnName) {
		Hashtable<String,ColumnDescriptor> columnDescriptorHT = initTableDescriptorDb.get(getApFull().getAp().getApCode(this));
	
		// Columns not described get a new default EncodedField rather than null.
		if (columnDescriptorHT.containsKey(l_columnName)) {
			return columnDescriptorHT.get(l_columnName).getEncodedField();
		}
		return new EncodedField();
	}
	
	public String getPathTmp() {
		if (getApFull() == null) return "";
		return getApFull().getAp().getResource("PATH_TMP");
	}


	public String getPathTmpFull() {
		// Creates the temporary directory as a side effect on every call.
		String temp = getDocBase() + getPathTmp();
		checkAndMakeDir(temp);
		return temp;
	}	

	public static final boolean checkAndMakeDir(String targetDir) {
		File fileDir = new File(targetDir);
		// Any existing path counts as success, even a plain file.
		if (fileDir.exists()) return true;
		return fileDir.mkdirs();
	}

	protected String getMailBcc() {
		if (!getParm("BCC").getTesto().isEmpty())
			return getParm("BCC").getTesto();
		return "";
	}
	
	protected String getMailToTest() {
		if (!getParm("TO_TEST").getTesto().isEmpty())
			return getParm("TO_TEST").getTesto();
		return "";
	}
	
	protected String getLangPrimary() {
		// Both language getters return "" unless LANG_PRI_SEC_ENABLE is true and the language
		// parameter is not empty.
		if(getParm("LANG_PRI_SEC_ENABLE").isTrue())
			if (!getParm("LANG_PRIMARY").getTesto().isEmpty())
				return getParm("LANG_PRIMARY").getTesto();
		
		return "";
	}
	
	protected String getLangSecondary() {
		if(getParm("LANG_PRI_SEC_ENABLE").isTrue())
			if (!getParm("LANG_SECONARY").getTesto().isEmpty())
				return getParm("LANG_SECONARY").getTesto();
		
			return "";
	}
	
	protected String getMailCc() {
		if (!getParm("CC").getTesto().isEmpty())
			return getParm("CC").getTesto();
		return "";
	}

	@Override
	protected String getMailFrom() {
		if (!getParm("FROM").getTesto().isEmpty())
			return getParm("FROM").getTesto();
		return "";
	}

	@Override
	protected String getMailSMTPServer() {
		if (!getParm("SMTP").getTesto().isEmpty())
			return getParm("SMTP").getTesto();
		return "";
	}
	
	protected String getMailSubject() {
		if (!getParm("SUBJECT").getTesto().isEmpty())
			return getParm("SUBJECT").getTesto();
		return "";
	}

	@Override
	protected String getMailTo() {
		if (!getParm("TO").getTesto().isEmpty())
			return getParm("TO").getTesto();
		return "";
	}

	protected String getMailToSfx(String _suffix) {
		// Suffix is upper-cased into the key, e.g. "sales" reads parameter TO_SALES.
		String newParmKey = "TO_" + _suffix.toUpperCase();
		if (!getParm(newParmKey).getTesto().isEmpty())
			return getParm(newParmKey).getTesto();
		return "";
	}

	
	/**
	 * @return true
	 */
	protected boolean useNullForString() {
		return true;
	}

	@Override
	public String getReqIpAddress() {
		return reqIpAddress == null ? "" : reqIpAddress;
	}

	public static final String getETA(long startTmst, long currentTmst, long totRecord, long currentRecord) {
			SimpleDateFormat df = new SimpleDateFormat ("dd/MM/yyyy HH:mm:ss");
			SimpleDateFormat dfMS = new SimpleDateFormat ("HH:mm:ss ");
			// Linear projection of total duration from the records done so far; currentRecord must
			// be above zero. E.g. 60000 ms for 100 of 400 records projects 240000 ms, leaving
			// 180000 ms.
			long durataPevista = (((currentTmst - startTmst) * totRecord) / currentRecord);
			long etaFinale = durataPevista + startTmst;
			long tempoRimanente = ((durataPevista - currentTmst) + startTmst);
			String temp = "Start: " + df.format(new Date(startTmst)) + " current: " + df.format(new Date(currentTmst)) + " elab:" + dfMS.format(new Time(currentTmst-startTmst-3600000)) + " ETA: " + dfMS.format(new Time(tempoRimanente-3600000)) + " (" +df.format(new Date(etaFinale))+")";
			return temp;
	}

	/**
	 *  Escapes backslash, optionally '%', and single quotes for MySQL.
	 *      
	 * @param sqlString the value of the text
	 * @param convertPerc boolean to convert % to \\% if true
	 * @return sqlString edited
	 */
	@Deprecated
	public static final String prepareMySqlStringGPT(String sqlString, boolean convertPerc) {
		if (sqlString == null)
			return null;
	
		// 1) Escape backslash
		sqlString = sqlString.replace("\\", "\\\\");
	
		// 2) Escape percent, if enabled
		if (convertPerc) {
			sqlString = sqlString.replace("%", "\\%");
		}
	
		// 3) Escape single quote
		sqlString = sqlString.replace("'", "\\'");
	
		return sqlString;
	}

	/**
	 * @param sqlString
	 * @param isLike
	 * @return sqlString edited
	 */
	@Deprecated
	public static final String XXXprepareMySqlQueryStringGPT(String sqlString, boolean isLike) {
		if (sqlString == null)
			return null;
	
		// 0) normalizza TUTTI gli apostrofi tipografici → apostrofo normale '
		sqlString = sqlString.replace('\u2019', '\'')  // ’
		                     .replace('\u2018', '\'')  // ‘
		                     .replace('\u0060', '\'')  // ` grave accent
		                     .replace('\u00B4', '\''); // ´ acute accent
	 // Normalizza anche le virgolette doppie
	    sqlString = sqlString.replace('\u201C', '"')   // “
	                         .replace('\u201D', '"');  // ”
	    // 1) se è per una LIKE, escape speciali
	    if (isLike) {
	        sqlString = sqlString
	            .replace("\\", "\\\\")
	            .replace("%",  "\\%")
	            .replace("_",  "\\_");
	    }
		// 2) QUOTE: se c’è già una barra → uso escape MySQL
	    if (sqlString.contains("\\")) {
	    	sqlString = sqlString.replace("\\", "\\\\\\\\");
	        sqlString = sqlString.replace("'", "''");
	    } else {
	        sqlString = sqlString.replace("'", "%''");
	    }
	    return sqlString;
	}
	
	@Deprecated
	private static String XXXXXinternalPrepareMySqlString(String sqlString, boolean escapeLikeChars, boolean normalizeSmartQuotes) {

	    if (sqlString == null)
	        return null;

	    // 0) Normalizza virgolette tipografiche (se richiesto)
	    if (normalizeSmartQuotes) {
	        sqlString = sqlString
	                .replace('\u2019', '\'')
	                .replace('\u2018', '\'')
	                .replace('`', '\'')
	                .replace('\u00B4', '\'')
	                .replace('\u201C', '"')
	                .replace('\u201D', '"');
	    }

	    // 1) Escape speciali usati in LIKE (solo se richiesto)
	    if (escapeLikeChars) {
	        sqlString = sqlString.replace("\\", "\\\\\\\\"); // backslash doppio per LIKE
	        sqlString = sqlString.replace("%", "\\%");
	        sqlString = sqlString.replace("_", "\\_");
	    }
	    else {
	        // se non è LIKE, escape backslash base
	        sqlString = sqlString.replace("\\", "\\\\");
	    }

	    // 2) Escape delle singole quote (SEMPRE in modalità MySQL)
	    sqlString = sqlString.replace("'", "\\'");

	    return sqlString;
	}


	/**
	 * Reverts the MySQL escaping of backslashes, optionally of '%', and of single quotes.
	 * 
	 * @param sqlString   the value of the text
	 * @param convertPerc if the value of the text need a usage of '%'
	 * @return sqlString edited
	 */
	public static final String readMySqlString(String sqlString, boolean convertPerc) {
		// Undoes the escaping of prepareMySqlStringGPT; a null input is not accepted here.
		sqlString = sqlString.replace("\\\\", "\\");
		if (convertPerc)
			sqlString = sqlString.replace("\\%", "%");
		sqlString = sqlString.replace("\\'", "'");
		return sqlString;
	}

	public static String convertTo1stCap(String theString) {
		if (theString == null || theString.isEmpty())
			return "";

		StringBuffer sb = new StringBuffer();
		// Each space-separated word gets a capital first letter and lower-case rest; words with an
		// inner apostrophe capitalise each piece, e.g. "dell'ANNO" gives "Dell'Anno".
		StringTokenizer st = new StringTokenizer(theString, " ");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.length() > 1) {
				//gestione apostrofo interno alla parola - inizio
				if (token.indexOf("'") > 0) {
					StringTokenizer st2 = new StringTokenizer(token, "'");
					while (st2.hasMoreTokens()) {
						String token2 = st2.nextToken();
						if (token2.length() > 1){
							sb.append(token2.substring(0, 1).toUpperCase());
							sb.append(token2.substring(1, token2.length()).toLowerCase());
							if (st2.hasMoreTokens())
								sb.append("'");
						} else {
							sb.append(token2.toUpperCase());
							if (st2.hasMoreTokens())
								sb.append("'");
						}
					}
				//gestione apostrofo interno alla parola - fine
				} else {
					sb.append(token.substring(0, 1).toUpperCase());
					sb.append(token.substring(1, token.length()).toLowerCase());
				}
			} else {
				sb.append(token.toUpperCase());
			}
			if (st.hasMoreTokens()) {
				sb.append(" ");
			}
		}
		//gestione: se testo finisce con apostrofo - inizio
		if (theString.endsWith("'"))
			sb.append("'");
		//gestione: se testo finisce con apostrofo - fine
		return sb.toString();
	}


	/**
	* <h2>getToday</h2>
	*
	* <p> getToday
	*
	* <p> <pre>
	* Description...: restituisce la data odierna
	* return.......: java.sql.Date
	**/
	public static java.sql.Date getToday() {
		java.sql.Date date;
		Calendar cal = Calendar.getInstance();
		date = new java.sql.Date(cal.getTime().getTime());
		return date;
	}

	/**
	 * from current data add days
	 * @param days
	 * @return date
	 */
	public static java.sql.Date getToday(int days) {
		java.sql.Date date;
		Calendar cal = Calendar.getInstance();
		if (days != 0)
			cal.add(Calendar.DAY_OF_YEAR, days);
		date = new java.sql.Date(cal.getTime().getTime());
		return date;
	}
	/**
	 * get current year
	 */
	public static int getCurrentYear() {
		Calendar cal = Calendar.getInstance();
		return  cal.get(Calendar.YEAR);
	}
		/**
		 * Converti in ore/minuti
		 *
		 * @param min
		 * @return String
		 */
		public static final String convertMinToHourMin(double min) {
			// Fractional minutes are truncated before conversion.
			return convertMinToHourMin((long)min);
		}

		/**
		 * Converte secondi in ore:minuti:secondi
		 *
		 * @param sec
		 * @return String
		 */
		public static final String secToHourMinSec(long sec) {
			// No zero padding: 3725 seconds gives "1:2:5".
			int h = (int)(sec/3600);
			int m = (int)(((sec-h*3600))/60);
			int s = (int)(sec-h*3600-m*60);
			return h +":"+m+":"+s;
		}
		
		/**
		 * decodeUrl con chiave 7, inverso di encodeUrl
		 *
		 * @param theUrl to decode
		 * @return String
		 */
		public static final String decodeUrl(String theUrl) {
			String temp = EcDc.decodeIntKey(theUrl, 7);
			return temp;
		}
		
		/**
		 * encodeUrl con chiave 7, inverso di decodeUrl
		 *
		 * @param theUrl to encode
		 * @return String
		 */
		public static final String encodeUrl(String theUrl) {
			try {
				// The encoded text is also URL-encoded as ISO-8859-1; a null argument is encoded
				// as the text "null", and any failure returns a fixed error text.
				return URLEncoder.encode(EcDc.encodeIntKey(String.valueOf(theUrl),7),"ISO-8859-1");
			} catch (Exception e) {
				return "Error! Encode Exception";
			}
		}

		/**
		 * To fill with Spaces from Left
		 * 
		 * @param longValue
		 * @param len
		 * @return String
		 */
		public static final String spaceLeft(long longValue, int len) {
			return spaceLeft(String.valueOf(longValue), len);
		}

		
		/**
		 * To fill with Spaces from Left
		 * 
		 * @param source
		 * @param len
		 * @return String
		 */
		public static final String spaceLeft(String source, int len) {
			// A longer source is cut to len keeping its left part, e.g. ("12345", 3) gives "123";
			// a shorter one is padded, e.g. ("7", 3) gives "  7". The other pad methods follow the
			// same rule.
			if (len <= source.length())
				return source.substring(0,len);


			return String.format("%"+(len-source.length())+"s", "") + source;
		}
		
		/**
		 * To fill with l_char from Left
		 * 
		 * @param source
		 * @param len
		 * @param l_char
		 * @return String
		 */
		public static final String charLeft(String source, int len, String l_char) {
			if (len <= source.length())
				return source.substring(0,len);


			// Each pad space is replaced by l_char, e.g. ("7", 3, "0") gives "007"; a multi-char
			// l_char makes the result longer than len.
			return String.format("%"+(len-source.length())+"s", "").replace(" ", l_char) + source;
		}
		
		/**
		 * To fill with Spaces from Right
		 * 
		 * @param longValue
		 * @param len
		 * @return String
		 */
		public static final String spaceRight(long longValue, int len) {
			return spaceRight(String.valueOf(longValue), len);
		}

		
		/**
		 * To fill with Spaces from Right
		 * 
		 * @param source
		 * @param len
		 * @return String
		 */
		public static final String spaceRight(String source, int len) {
			if (len <= source.length())
				return source.substring(0,len);
			return source + String.format("%"+(len-source.length())+"s", "");
		}
		
		/**
		 * To fill with l_char from Right
		 * 
		 * @param source
		 * @param len
		 * @param l_char
		 * @return String
		 */
		public static final String charRight(String source, int len, String l_char) {
			if (len <= source.length())
				return source.substring(0,len);


			return source + String.format("%"+(len-source.length())+"s", "").replace(" ", l_char);
		}
		/**
		 * To fill with zeros from Left
		 * 
		 * @param doubleValue
		 * @param len
		 * @return String
		 */
		public static final String zeroLeft(double doubleValue, int len) {
			// The decimal text of the double is padded, so the point and fraction are kept, e.g.
			// 1.5 is padded as "1.5".
			return zeroLeft(String.valueOf(doubleValue), len);
		}

		/**
		 * To fill with zeros from Left
		 * 
		 * @param longValue
		 * @param len
		 * @return String
		 */
		public static final String zeroLeft(long longValue, int len) {
			return zeroLeft(String.valueOf(longValue), len);
		}
}
