package it.quamezo.db;

import com.lowagie.text.DocumentException;
import it.quamezo.common.DescLangItem;
import it.quamezo.common.DescTxtLang;
import it.quamezo.common.DescTxtLangKey;
import it.quamezo.common.Lang;
import it.quamezo.mail.MailMessage;
import it.quamezo.mail.MailProperties;
import it.quamezo.reg.EcDc;
import it.quamezo.util.AbMessages;
import it.quamezo.util.Debug;
import it.quamezo.util.DoubleOperator;
import it.quamezo.util.ScaleImage;
import it.quamezo.util.StringTokenizer;
import it.quamezo.util.Vectumerator;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.NumberFormat;
import java.util.Deque;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import javax.xml.transform.TransformerException;

@SuppressWarnings("unchecked")
public abstract class DBAdapter extends Debug implements DbInterface, Cloneable, Serializable {

	private Vector<DescLangItem> descTxtLangValues;
	/**
	 * Static cache of column descriptors keyed by ap code, shared by all instances.
	 */
	protected static ConcurrentHashMap<String, Hashtable<String, ColumnDescriptor>> initTableDescriptorDb;
	private static Hashtable<String, LinkedHashMap<String, ColumnDescriptor>> initTableDescriptorDbPk;
	private String reqIpAddress;
	private long prtCommand;
	private String currentLang;
	private String logRecord;

	/**
	 * Left-pads with zeros up to len, e.g. ("42",5) gives "00042". When source is already len or
	 * longer it is cut to its first len chars, e.g. ("12345",3) gives "123".
	 */
	public static final String zeroLeft(String source, int len){
		// This early return also keeps the pad width positive, because a "%0s" format would throw.
		if (len <= source.length()) return source.substring(0,len);
		return String.format("%"+(len - source.length())+"s", "").replace(' ', '0') + source; 
	}	


	@Override
	public void setReqIpAddress(String reqIpAddress) {
		this.reqIpAddress = reqIpAddress;
	}

	protected String getDocLogoPath(){
		return getParm("LOGO_DOCS").getTesto();
	}

	protected String getDocLogoAlternativoPath(){
		return getParm("LOGO_DOCS_ALTERNATIVO").getTesto();
	}

	protected float getDocLogoWidth(){
		return getParm("LOGO_DOCS_W").getNumeroFloat();
	}

	protected float getDocLogoHeight(){
		return getParm("LOGO_DOCS_H").getNumeroFloat();
	}

	

	public String getImgTmst(int imgNumber){
		// Returns "" when the comma list holds fewer than imgNumber tokens.
		StringTokenizer temp = new StringTokenizer(getImgTmst(),",");
		if (temp.countToken()>=imgNumber)
			return temp.getToken(imgNumber);
		else
			return "";
	}

	public String getDescRecord(){
		if (getApFull() != null){
			StringBuffer sb = new StringBuffer();
			sb.append("\n");
			sb.append("---------------------------");
			sb.append("<B>BEAN DESCRIPTION</B>");
			sb.append("---------------------------");
			sb.append("\n");
			sb.append(getTableBeanName());
			sb.append("\n");
			try{
				sb.append("PK: ");
				// PKs come from a LinkedHashMap, so they print in declared order. The column
				// Hashtable below has no defined order.
				LinkedHashMap<String,ColumnDescriptor> primaryKeyDescriptors = initTableDescriptorDbPk.get(getApFull().getAp().getApCode(this));
				if (primaryKeyDescriptors != null){
					Iterator<ColumnDescriptor> pkIterator = primaryKeyDescriptors.values().iterator();
					while(pkIterator.hasNext()){
						ColumnDescriptor cd = pkIterator.next();
						sb.append(cd.getColumnName());
						sb.append(":");
						sb.append(String.valueOf(cd.getGetMethod().invoke(this,(Object[])null)));
						if (pkIterator.hasNext())
							sb.append("-");
					}
				}else{
					sb.append("ERROR! primaryKeyDescriptors null!!");
				}
				sb.append("\n");
				Hashtable<String,ColumnDescriptor> columneDescriptor = initTableDescriptorDb.get(getApFull().getAp().getApCode(this));
				if (columneDescriptor != null){
					Enumeration<ColumnDescriptor> enu = columneDescriptor.elements();
					while(enu.hasMoreElements()){
						ColumnDescriptor cd = enu.nextElement();
						sb.append(cd.getColumnName());
						sb.append(": ");
						sb.append(String.valueOf(cd.getGetMethod().invoke(this,(Object[])null)));
						if (enu.hasMoreElements())	
							sb.append("\n");
					}
				}else{
					sb.append("ERROR! columneDescriptor null!!");
				}

			}catch(Exception e){
				sb.append("\nErrore! \n");
				sb.append(e.getMessage());
			}
			sb.append("\n");
			sb.append("---------------------------");
			sb.append("<B>REQUEST URL</B>");
			sb.append("---------------------------");
			sb.append("\n");
			sb.append(getApFull().getReqUrl());
			sb.append("\n");
			sb.append("REQUEST IP: ");
			sb.append(getApFull().getReqIpAddress());
			sb.append("\n");
			if (getSqlQuery() != null){
				sb.append("---------------------------");
				sb.append("<B>SQL QUERY</B>");
				sb.append("---------------------------");
				sb.append("\n");
				sb.append(": ");
				sb.append(getSqlQuery());
				sb.append("\n");
			}
			return sb.toString().trim();
		} else {
			// Returned when there is no ApFull, since all the data below comes from it.
			return "--";
		}
	}

	public String getPathLogoDocumenti(){
		return getParm("LOGO_DOCS").getTesto();
	}
	
	/**
	 * Expects "#rrggbb" because char 0 is skipped. For example "#FF8000" gives (255,128,0). An
	 * empty string gives black, and a shorter string throws.
	 */
	public static final Color getColorFromHex(String hexString){
		Color color;
		if (hexString.isEmpty()) {// empty
			color = new Color(0,0,0);
		} else {			
			int r = Integer.parseInt( hexString.substring(1, 3), 16 );
			int g = Integer.parseInt( hexString.substring(3, 5), 16 );
			int b = Integer.parseInt( hexString.substring(5, 7), 16 );
			color = new Color(r, g, b);			
		}		
		return color;
	}	
	/**
	 * Clears the message and parameter caches, then asks the JVM for a collection.
	 */
	public static void resetUsedConnections(){
		
		if (initTableDescriptorDb != null){
		}
		AbMessages.resetMessages();
		ApplParm.resetHashtable();
		System.gc();

	}

	/**
	 * Built from full millis, so the date part is kept as well as the time.
	 */
	public static Time getNow(){
		java.util.Calendar cal = java.util.Calendar.getInstance();
		Time time=new Time(cal.getTime().getTime());
		return time;
	}

	public static Timestamp getNowTs(){
		java.util.Calendar cal = java.util.Calendar.getInstance();
		Timestamp time = new Timestamp(cal.getTime().getTime());
		return time;
	}

	public static String getNowTsB(){
		// Adds a trailing space for use as a log prefix.
		return getNowTs().toString()+" ";
	}


	public long getPrtCommand(){
		return prtCommand;
	}

	public void setPrtCommand(long prtCommand){
		this.prtCommand = prtCommand;
	}

	public boolean isEmpty(){
		// A DBState of 0 counts as empty.
		if (getDBState() == 0){
			return true;
		}else{
			return false;
		}
	}
	
	public NumberFormat getNf1() {
		return getApFull().getAp().getNf1();
	}	
	
	public NumberFormat getNf3() {
		return getApFull().getAp().getNf3();
	}
	
	public NumberFormat getNf4() {
		return getApFull().getAp().getNf4();
	}
	
	public NumberFormat getNf5() {
		return getApFull().getAp().getNf5();
	}	
	
	protected boolean isLogUserDeletes(){
		return getParm("LOG_USERS_DELETES").getNumero() == 1;
	}

	protected boolean isLogUserUpdates(){
		return getParm("LOG_USERS_UPDATES").getNumero() == 1;
	}
	
	protected void afterDelete(){
	}	
	
	protected ResParm sendMailMessage(MailProperties prop) throws Exception{
		MailMessage mm = new MailMessage(getApFull());
		// Fills ID_USERS with the last updating user only when the caller has not set it.
		if (prop.getProperty("ID_USERS") == null)
			prop.setProperty("ID_USERS",String.valueOf(getApFull().getLastUpdId_user()));
		ResParm rp = mm.sendMailMessage(prop,true);
		return rp;
	}
	
	public String getScaledImageName(String imgName,String scaledPrefix,int scaledWidth,int scaledHeight,int scaledFactor,int rotateDegree,boolean checkScaled,boolean useTimestamp) {
		String fullImgName = getDocBase()+imgName;
		ScaleImage si;
		if(rotateDegree==0){
			si = new ScaleImage(fullImgName, scaledPrefix, scaledFactor,scaledWidth, scaledHeight, checkScaled, false);// solo mettere false !
		}else{
			si = new ScaleImage(fullImgName, scaledPrefix, scaledFactor, scaledWidth, scaledHeight, rotateDegree, checkScaled, false);// solo mettere false !
		}

		ResParm rp = si.scaleIt();
		if (rp.getStatus()){
			String temp = si.getTheScaledImageName();
			// Returns a path relative to getDocBase(), so the scaled name must start with that
			// base. Returns null when scaling fails.
			return temp.substring(getDocBase().length());
		}else{
			return null;
		}
	}

	public String getScaledImageName(String imgName,String scaledPrefix,int scaledWidth,int scaledHeight,boolean useTimestamp){
		// Factor 0 and rotation 0 select the non-rotating ScaleImage constructor.
		return getScaledImageName(imgName,scaledPrefix, scaledWidth,scaledHeight,0,0,false,useTimestamp);
	}

	public static File xmlToHtml(String xmlFile,String xlsFile,String resultFile)
	throws TransformerException, DocumentException, IOException{
		// Create a transform factory instance.
		File res = new File(resultFile);
		javax.xml.transform.TransformerFactory tFactory =
			javax.xml.transform.TransformerFactory.newInstance();

		// Create a transformer for the stylesheet.
		javax.xml.transform.Transformer transformer =
			tFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xlsFile));
		// Transform the source XML into the result file.
		transformer.transform(new javax.xml.transform.stream.StreamSource(xmlFile),
                new javax.xml.transform.stream.StreamResult(new FileOutputStream(resultFile)));
		String url = new File(resultFile).toURI().toURL().toString();
		System.out.println(""+url);
		return res;
	}

	/**
	 * 1 gives upper case, 2 lower case and 3 first-cap. Any other value, or a null string, is
	 * returned unchanged.
	 */
	protected static final String convertStringCase(String l_string, int stringCaseType) {
		String temp = l_string;
		switch (stringCaseType) {
			case 1:
				if (temp != null) {
					temp = temp.toUpperCase();	
                	temp = temp.replaceAll("&EURO;","&euro;");// ripristino il caso &euro;
				}
				break;
			case 2:
				if (temp != null) {
					temp = temp.toLowerCase();
				}
				break;
			case 3:
				if (temp != null) {
					temp = convertTo1stCap(temp);
				}
				break;
			default:
				break;
		}
		return temp;
	}

	// copio da source a target forzando il replace del file di destinazione
	public static final void copyFile(String sourceFile, String targetFile){

		Path sourcePath = Paths.get( sourceFile );
		Path targetPath = Paths.get( targetFile );

		try {
			Files.copy(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING );
		} catch (IOException e) {
			e.printStackTrace(System.out);
		}
	}

	// muovo da source a target forzando il replace del file di destinazione
	public static final void moveFile(String sourceFile, String targetFile){

		Path sourcePath = Paths.get( sourceFile );
		Path targetPath = Paths.get( targetFile );

		try {
			Files.move(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING );
		} catch (IOException e) {
			e.printStackTrace(System.out);
		}
	}


	/**
	 * Converts mm to PDF points at 72 pt per 25.4 mm, e.g. 10 mm becomes 28.346457 pt, kept to 6
	 * decimals.
	 */
	protected static float getPdfPointSize(long l_mm){
		// 25.4 Millimetri  ===> 72 point
		// lm point ===> 72 : 25.4 = lm : x 
    	DoubleOperator dop = new DoubleOperator(l_mm); 
    	dop.divide(25.4);
    	dop.multiply(72);
    	dop.setScale(6,5);
		return (float)dop.getResult();
    }	  
	
	public static final String zeroLeft(int intValue, int len){
		return zeroLeft(String.valueOf(intValue),len);
	}	
	
	public static boolean zipDir(File directory, String zipfile, boolean saveOriginalPath){
		boolean ok = true;
		System.out.println("ZipDir: start zipping: " + directory.getName());
		// A non-directory argument writes no zipfile and still returns true.
		if (directory.isDirectory()) {
			URI base = directory.toURI();
			// Used as a stack through push and pop, so subfolders are walked depth-first.
			Deque<File> queue = new LinkedList<File>();
			queue.push(directory);
			OutputStream out = null;
			ZipOutputStream zout = null;
			try {
				out = new FileOutputStream(zipfile);
				zout = new ZipOutputStream(out);
				while (!queue.isEmpty()) {
					directory = queue.pop();
					for (File kid : directory.listFiles()) {
						// Entry names are relative to the starting directory, so the root folder
						// itself never appears in the archive.
						String name = base.relativize(kid.toURI()).getPath();
						if (kid.isDirectory()) {
							queue.push(kid);
							// Folder entries need a trailing "/" to be stored as directories.
							name = name.endsWith("/") ? name : name + "/";
							zout.putNextEntry(new ZipEntry(name));
						} else {
							zout.putNextEntry(new ZipEntry(name));
							System.out.println("ZipDir: adding file" + kid.getCanonicalPath());

							InputStream in = new FileInputStream(kid);
							try {
								byte[] buffer = new byte[1024];
								while (true) {
									int readCount = in.read(buffer);
									if (readCount < 0) {
										break;
									}
									zout.write(buffer, 0, readCount);
								}
							} finally {
								in.close();
							}
							zout.closeEntry();
						}
					}
				}
			} catch (Exception e) {
				ok = false;
				e.printStackTrace();
			}finally{
				try{
					if (zout != null) zout.close();
				} catch(Exception e){
					ok = false;
					e.printStackTrace();
				}
			}
		}
		
		if (ok){
			System.out.println("ZipDir: " + directory.getName());
		}else{
			System.out.println("ZipDir: Error zipping "+ directory.getName() + " on file " + zipfile);
		}
					
		return ok;
	}

	
	public static final String deCrypt(String l_id_ordineCript){
		String temp = EcDc.decodeIntKey(l_id_ordineCript,7);
		return temp;
    }
	
    /**
     * Crittografa una stringa
     */
	public static final String crypt(String l_id){
		try{
			return EcDc.encodeIntKey(l_id,7);
		}catch(Exception e){
			return "Error! Encode Exception";
		}
	}	
	
	public static Time getMidDay(){
		// Worked value: (14-1)*3600000 = 46,800,000 ms, which is 13:00:00 UTC on the epoch day.
		// The wall-clock time shown depends on the JVM default zone.
		int hour = 14;
		int min = 00;
		int sec = 00;
		return new Time((hour-1)*3600000 + min*60000 + sec*1000);
	}
	
	/**
	 * Worked value: (23-1)*3600000 + 59*60000 + 59*1000 = 82,799,000 ms, which is 22:59:59 UTC on
	 * the epoch day. The wall-clock time shown depends on the JVM default zone.
	 */
	public static Time getMidnight(){
		int hour = 23;
		int min = 59;
		int sec = 59;
		return new Time((hour-1)*3600000 + min*60000 + sec*1000);
	}	
	
	/**
	 * Deletes depth-first and stops at the first child that cannot be removed. A plain file is
	 * deleted directly.
	 */
	public static boolean deleteDir(File dir) {
		boolean ok = true;
		if (dir.isDirectory()) {
			String[] children = dir.list();
			if (children.length > 0) {
				for (int i = 0; ok && i < children.length; i++) {
					ok = deleteDir(new File(dir, children[i]));
				}
			}
		}
		if (ok) {
			// The directory is now empty so delete it
			System.out.println("deleteDir; cancello " + dir.getName());
			return dir.delete();
		} else {
			return ok;
		}
	}	
	
	public static boolean unzipAndrea(String zipFile) {
		System.out.println("unzipping " + zipFile);
		try  {
			int BUFFER = 2048;
			File file = new File(zipFile);
			FileInputStream fis = new FileInputStream(file);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry entry;
			// Necessario creare una cartella col nome dello zip
			String newPath = zipFile.substring(0,zipFile.length()-4);
			new File(newPath).mkdir();
			while((entry = zis.getNextEntry()) != null) {
				String currentEntry = entry.getName();
				File destFile = new File(newPath, currentEntry);
				// i file vengono estratti senza il percorso interno dello zip
				destFile = new File(newPath, destFile.getName());
				File destinationParent = destFile.getParentFile();
				// Creo la cartella
				destinationParent.mkdirs();
				if (!entry.isDirectory()) {
					int currentByte;
					// Buffer per salvare i data estratti nel file destinazione
					byte data[] = new byte[BUFFER];
					// Scrivo il file sul disco
					FileOutputStream fos = new FileOutputStream(destFile);
					BufferedOutputStream dest  = new BufferedOutputStream(fos, BUFFER);
					while ((currentByte = zis.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, currentByte);
					}
					// chiudo tutto
					dest.flush();
					dest.close();
					fos.close();
				}
				// A nested archive is first written to disk above, then passed to unzip. A
				// directory entry writes nothing.
				if (currentEntry.endsWith(".zip")) {
					// trova un file zip, estraggo gli altri files che sono dentro di lui
					unzip(destFile.getAbsolutePath());
				}
			}
			zis.close();
			fis.close();
		} catch(Exception e) {
			e.printStackTrace();
			// Any failure, including one partway through the entries, returns false and leaves the
			// files extracted so far.
			return false;
		}
		return true;
	}	
	
	/**
	 * Only a loaded record (DBState 1) gets a real key of table, pk, field and lang. Any other
	 * state gets an empty key.
	 */
	private DescTxtLangKey getDescTxtLangKey(String campo, String lang){
		if (getDBState() == 1){
			return new DescTxtLangKey(getTableBeanName(),getPkValue(),campo,lang);
		} else {
			return new DescTxtLangKey();
		}
	}

	/**
	 * Returns 0 when there is no PK descriptor, when the getter fails, or when the PK is not
	 * Types.INTEGER. Only an INTEGER key is read as a Long.
	 */
	private long getPkValue(){
		long pkValue = 0;
		ColumnDescriptor cd = getPrimaryKeyDescriptor();
		if (cd != null){
			try{
				if (cd.getDataType() == Types.INTEGER)
					pkValue = ((Long)cd.getGetMethod().invoke(this,(Object[])null)).longValue();
				else
					handleDebug("getPkValue: La chiave primaria non è di tipo long (Types.INTEGER).",3);
			}catch(Exception e){
				handleDebug(e);
			}
		}
		return pkValue;
	}
	
	/**
	 * Splits at the first underscore, e.g. "descr_en" becomes field "descr" and lang "en", so a
	 * field name cannot hold an underscore. Input with no underscore, or one at index 0, is
	 * ignored.
	 */
	public void setDescTxtLang(String campo_lang, String value){
		if (campo_lang.indexOf("_")>0){
			String campo = campo_lang.substring(0,campo_lang.indexOf("_"));
			String lang 	= campo_lang.substring(campo_lang.indexOf("_")+1);
			setDescTxtLang(campo,lang,value);
		}
	}
	
	@Override
	public boolean useDescLangTables(){
		return false;
	}
	
	/**
	 * Created lazily, so callers never get null.
	 */
	public Vector<DescLangItem> getDescTxtLangValues() {
		if (descTxtLangValues == null)
			descTxtLangValues = new Vector<DescLangItem>();
		return descTxtLangValues;
	}

	@Override
	public void setDescTxtLangValues(Vector<DescLangItem> descTxtLangValues){
		this.descTxtLangValues = descTxtLangValues;
	}	
	
	/**
	 * Runs one lookup per call and returns "" when there is no ApFull.
	 */
	public String getDescTxtLang(String campo,String lang){
		if (getApFull() != null){
			DescTxtLang dtl = new DescTxtLang(getApFull());
			dtl.findByPrimaryKey(getDescTxtLangKey(campo,lang)); 
			return dtl.getDescrizione().trim();
		}else{
			return "";
		}
	}

	public String getDescTxtLangScript(String campo_lang){
		if (campo_lang.indexOf("_")>0){
			String campo = campo_lang.substring(0,campo_lang.indexOf("_"));
			String lang 	= campo_lang.substring(campo_lang.indexOf("_")+1);
			return getDescTxtLangScript(campo,lang);
		}
		return "";
	}  
	
	public String getDescTxtLangScript(String campo,String lang){
		if (getApFull() != null){
			DescTxtLang dtl = new DescTxtLang(getApFull());
			dtl.findByPrimaryKey(getDescTxtLangKey(campo,lang)); 
			return dtl.getDescrizioneScript();
		}else{
			return "";
		}
	}

	@Override
	public String getCurrentLang() {
		// Falls back to "it" when no language is set.
		return currentLang == null ? "it" : currentLang.trim();
	}
	
	public void setCurrentLang(String currentLang) {
		this.currentLang = currentLang;
	}

	/**
	 * Only queues the value in descTxtLangValues. Nothing is written to the lang table here.
	 */
	public void setDescTxtLang(String campo,String lang,String value){
		getDescTxtLangValues().add(new DescLangItem(campo,lang,value));
	}
	
	public String getLogRecord() {
		return logRecord == null ? "":logRecord.trim();
	}
	
	public void setLogRecord(String logRecord) {
		this.logRecord = logRecord;
	}	
	
	public it.quamezo.util.SimpleDateFormat getTimestampFormat(){
		return getApFull().getAp().getTimestampFormat();
	}
	
	public it.quamezo.util.SimpleDateFormat getTimestampFormatForFiles(){
		return getApFull().getAp().getTimestampFormatForFiles();
	}

	public String getDescTxtLang(String campo_lang){
		if (campo_lang.indexOf("_")>0){
			String campo 	= campo_lang.substring(0,campo_lang.indexOf("_"));
			String lang 	= campo_lang.substring(campo_lang.indexOf("_")+1);
			return getDescTxtLang(campo,lang);
		}
		return "";
	}
	
	/**
	 * Gives one "lang: text" line per available language and runs one lookup for each.
	 */
	public String getDescTxtAllLang(String campo) {
		StringBuilder sb = new StringBuilder();
		Vectumerator<Lang> vec = Lang.findAllLangAvailable(getApFull());
		while (vec.hasMoreElements()) {
			Lang row = vec.nextElement();
			sb.append(row.getLang());
			sb.append(": ");
			sb.append(getDescTxtLang(campo, row.getLang()));
			if (vec.hasMoreElements()) sb.append("\n");
		}
		return sb.toString();
	}

	public String getDescTxtAllLangScript(String campo) {
		return convertStringToHtml(getDescTxtAllLang(campo)) ;
	}
	
}
