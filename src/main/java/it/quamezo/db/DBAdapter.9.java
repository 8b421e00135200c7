package it.quamezo.db;

import com.lowagie.text.Chunk;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import it.quamezo.common.DescTxtLang;
import it.quamezo.util.AbMessages;
import it.quamezo.util.Debug;
import it.quamezo.util.DoubleOperator;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.io.IOUtils;

public abstract class DBAdapter extends Debug implements DbInterface, Cloneable, Serializable {
	/*
	 * DBADAPTER: Classe astratta da estendere per creare una classe java
	 * corrispondente ad una tabella del database.
	 */

	private Timestamp createTmst;

	protected static ConcurrentHashMap<String, Hashtable<String, ColumnDescriptor>> initTableDescriptorDb;

	private static Hashtable<String, Boolean> initTableSafeUpdate;

	private static Hashtable<String, String> initSqlStringDbFindAll;

	private static Hashtable<String, String> initSqlStringDbFindPk;
	private static Hashtable<String, String> initSqlStringDbLogicDelete;
	private static Hashtable<String, String> initSqlStringDbDelete;
	private static Hashtable<String, String> initSqlStringDbMysqlFindRows;

	private static Hashtable<String, String> initSqlStringDbInsert;
	private static Hashtable<String, String> initSqlStringDbUpdate;

	private String descrizione;

	private String sqlQuery;

	@Override
	public String get_Id() {
		String l_idS = "";

		if (isDatabaseBean()) {

			if (getApFull() == null) {
				return l_idS;
			}

			ColumnDescriptor cd = getPrimaryKeyDescriptor();

			if (cd != null)
				try {
					// For data type 4 the primary key getter must return a Long. A null value
					// throws inside the try and is swallowed, so "" is returned.
					if (cd.getDataType() == 4) {
						l_idS = String.valueOf(((Long) cd.getGetMethod().invoke(this, (Object[]) null)).longValue());
					} else {
						Object value = cd.getGetMethod().invoke(this, (Object[]) null);
						l_idS = (value != null) ? String.valueOf(value) : "";
					}
				} catch (Exception e) {
					handleDebug(e);
				}
		}
		return l_idS;
	}

	@Override
	public long get_IdL() {
		long l_idS = 0;

		if (isDatabaseBean()) {

			if (getApFull() == null) {
				return 0;
			}

			ColumnDescriptor cd = getPrimaryKeyDescriptor();

			if (cd != null)
				try {

					// Returns 0 when this is not a database bean or has no ApFull, and -1 when the
					// key is not type 4 or the getter fails. A type-4 key can therefore never be
					// told apart from these cases by sign alone.
					if (cd.getDataType() == 4) {
						l_idS = ((Long) cd.getGetMethod().invoke(this, (Object[]) null)).longValue();
					} else {
						l_idS = -1;
					}

				} catch (Exception e) {
					handleDebug(e);
					l_idS = -1;
				}
		}
		return l_idS;
	}

	@Override
	public String get_IdName() {
		if (getPrimaryKeyDescriptor() == null) {
			return "";
		}

		return getPrimaryKeyDescriptor().getColumnName();
	}

	public String getLastUpdInfo() {
		StringBuilder sb = new StringBuilder();
		// Only stored rows (DB state above 0) get text. When a last-update timestamp is set,
		// getLastUpdUser() must not return null.
		if (getDBState() > 0) {
			if (getCreateTmst() != null) {
				sb.append("Create on: ");
				sb.append(getTimestampFormat().format(getCreateTmst()));
				sb.append(" ");
			}
			if (getLastUpdTmst() != null) {
				sb.append("Last upd: ");

				sb.append(getTimestampFormat().format(getLastUpdTmst()));
				sb.append(" - ");
				sb.append(getLastUpdUser().getCognomeNome());
			}
		}
		return sb.toString();
	}

	// Trasforma una data in stringa
	public static final String dateToString(java.sql.Date data, String format) {
		// An empty format falls back to dd/MM/yyyy. A null format throws.
		if (format.equals("")) {
			format = "dd/MM/yyyy";
		}
		SimpleDateFormat df = new SimpleDateFormat(format);
		return df.format(data);
	}

	// Trasforma una stringa in data (accetta : dd/mm/yy e dd/mm/yyyy)
	public static final Date stringToDate(String data) {
		// Fewer than three '/' parts returns null. The time of day stays that of the call, because
		// the calendar is not cleared. A two-digit year is prefixed with "20", so "1/2/24" becomes
		// 2024.
		String splitData[] = data.split("/");
		if (splitData.length > 2) {

			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DATE, Integer.valueOf(splitData[0]).intValue());
			cal.set(Calendar.MONTH, Integer.valueOf(splitData[1]).intValue() - 1);
			if (splitData[2].length() > 2) {
				cal.set(Calendar.YEAR, Integer.valueOf(splitData[2]).intValue());
			} else {
				cal.set(Calendar.YEAR, Integer.valueOf("20" + splitData[2]).intValue());
			}
			Date ret = new Date(cal.getTimeInMillis());
			return ret;
		} else {
			return null;
		}
	}

	/**
	 * Each cache may still be null if never filled, hence the checks. The description, message and
	 * parameter caches are cleared too, so all of them are rebuilt on next use.
	 */
	public static void resetHashtables() {
		// Reset Hashtables
		if (initTableDescriptorDb != null) {
			initTableDescriptorDb.clear();
		}

		if (initSqlStringDbDelete != null) {
			initSqlStringDbDelete.clear();
		}

		if (initSqlStringDbFindAll != null) {
			initSqlStringDbFindAll.clear();
		}

		if (initSqlStringDbFindPk != null) {
			initSqlStringDbFindPk.clear();
		}

		if (initSqlStringDbInsert != null) {
			initSqlStringDbInsert.clear();
		}

		if (initSqlStringDbLogicDelete != null) {
			initSqlStringDbLogicDelete.clear();
		}

		if (initSqlStringDbMysqlFindRows != null) {
			initSqlStringDbMysqlFindRows.clear();
		}

		if (initSqlStringDbUpdate != null) {
			initSqlStringDbUpdate.clear();
		}

		if (initTableSafeUpdate != null) {
			initTableSafeUpdate.clear();
		}

		DescTxtLang.resetHashtables();

		AbMessages.resetMessages();

		ApplParm.resetHashtable();

		System.gc();
	}

	/*
	 * Metodo che estrae lo zip in destDir; gli zip contenuti vengono a loro
	 * volta estratti
	 */

	public static boolean unzip(String zipFile, String destDir) {
		System.out.println("unzipping " + zipFile);
		try {
			int BUFFER = 2048;

			File file = new File(zipFile);

			FileInputStream fis = new FileInputStream(file);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry entry;

			String newPath = destDir;
			new File(newPath).mkdirs();

			while ((entry = zis.getNextEntry()) != null) {

				String currentEntry = entry.getName();
				File destFile = new File(newPath, currentEntry);
				// Each entry is checked before anything is written, so one entry resolving outside
				// destDir aborts the whole extraction and the method returns false.
				if (!isInsideFolder(newPath, destFile)) {
					throw new IOException("Entry outside target folder: " + currentEntry);
				}

				// gestione directories
				if (currentEntry.lastIndexOf(File.separator) >= 0) {
					String destinationDir = newPath + currentEntry.substring(0, currentEntry.lastIndexOf(File.separator));
					File destinationParent = new File(destinationDir);
					destinationParent.mkdirs();
				}

				if (!entry.isDirectory()) {
					byte data[] = new byte[BUFFER];
					// write the current file to disk
					FileOutputStream fos = new FileOutputStream(destFile);
					BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);

					int currentByte;

					// read and write until last byte is encountered
					while ((currentByte = zis.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, currentByte);
					}

					dest.flush();

					dest.close();
					fos.close();
				} else {
					// if we have an entry which is a directory
					new File(newPath + "/" + destFile.getName()).mkdir();
				}

				// An entry named *.zip is extracted again once it has been written. Its contents
				// therefore land wherever that call puts them.
				if (currentEntry.endsWith(".zip")) {
					// found a zip file, try to open
					unzip(destFile.getAbsolutePath());
				}
			}

			zis.close();
			fis.close();

			return true;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Canonical paths resolve "..", "." and links before comparing. The separator added to the
	 * prefix stops a sibling like "out2" from passing as inside "out".
	 */
	private static boolean isInsideFolder(String folder, File target) throws IOException {
		String basePath = new File(folder, ".").getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

	public static final Paragraph creaParagrafoConGrassetto(String testo, Font theFont, Font theFontB) {
		return creaParagrafoConGrassetto(testo, theFont, theFontB, 0);
	}

	public static final Paragraph creaParagrafoConGrassetto(String testo, Font theFont, Font theFontB, float spacing) {
		Paragraph p;
		// A spacing of 0 selects the Paragraph's default leading.
		if (spacing == 0) {
			p = new Paragraph();
		} else {
			p = new Paragraph(spacing);
		}
		String tb;
		// Every "<b>" must be followed by a "</b>". Otherwise substring gets a bad range and
		// throws. Text before each tag goes out in the plain font.
		while (testo.indexOf("<b>") >= 0) {
			int idx1 = testo.indexOf("<b>");
			int idx2 = testo.indexOf("</b>");

			tb = testo.substring(idx1 + 3, idx2);

			if (idx1 != 0) {
				String temp = testo.substring(0, idx1);
				p.add(new Chunk(temp, theFont));
			}
			p.add(new Chunk(tb, theFontB));

			testo = testo.substring(idx2 + 4, testo.length());
		}
		p.add(new Chunk(testo, theFont));
		return p;
	}

	public static final Paragraph creaParagrafoConGrassetto(String testo, Font theFont, Font theFontB, Font theFontI, float spacing) {
		Paragraph p = (spacing == 0) ? new Paragraph() : new Paragraph(spacing);

		// Pattern per riconoscere <b>...</b> e <i>...</i>
		String regex = "(<b>(.*?)</b>)|(<i>(.*?)</i>)|([^<]+)";
		Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
		Matcher matcher = pattern.matcher(testo);

		// find() skips characters no alternative matches. A '<' that does not start a complete <b>
		// or <i> pair is dropped, e.g. "a < b" yields "a " and " b". Tags do not nest, and DOTALL
		// lets a tagged span cross line breaks.
		while (matcher.find()) {
			if (matcher.group(2) != null) {
				// Gestisce il grassetto <b>...</b>
				String boldText = matcher.group(2);
				p.add(new Chunk(boldText, theFontB));
			} else if (matcher.group(4) != null) {
				// Gestisce il corsivo <i>...</i>
				String italicText = matcher.group(4);
				p.add(new Chunk(italicText, theFontI));
			} else if (matcher.group(5) != null) {
				// Gestisce il testo normale
				String normalText = matcher.group(5);
				p.add(new Chunk(normalText, theFont));
			}
		}

		return p;
	}

	public static final String getVersionLog() {
		String packageName = "/it/quamezo/db/";
		return Debug.getResourceAsString(packageName + "versionLog.txt");
	}

	public final String getVersionHtmlLog() {
	    final String l_fileName = getDocBase() + "/admin/_V4/__LTE_version.txt";
	    BufferedReader reader = null;
	    String currentLine = "";
	    StringBuilder sb = new StringBuilder();
	    try {
	        reader = new BufferedReader(new FileReader(l_fileName));
	        if (reader != null) {
	            while ((currentLine = reader.readLine()) != null) {
	                sb.append(currentLine).append("\n");
	            }
	        }
	    } catch (Exception e) {
	        handleDebug(e);
	        e.printStackTrace();
	    } finally {
	        try {
	            reader.close();
	        } catch (Exception e) {
	            handleDebug(e);
	        }
	    }
	    return sb.toString();
	}


	public static final void gunzip(String inFile, String outFile) {
		byte[] buffer = new byte[1024];

		try {

			GZIPInputStream gzis = new GZIPInputStream(new FileInputStream(inFile));

			FileOutputStream out = new FileOutputStream(outFile);

			int len;
			while ((len = gzis.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}

			gzis.close();
			out.close();

			// The source archive is deleted only after a complete copy. Any exception leaves it in
			// place and is only printed.
			File file = new File(inFile);
			file.delete();

		} catch (FileNotFoundException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		}
	}

	public static final void untar(String inFile, String outFolder) {
		TarArchiveInputStream debInputStream;
		File file;

		try {
			file = new File(outFolder);
			if (!file.exists()) {
				file.mkdirs();
			}

			List<File> untaredFiles = new LinkedList<File>();
			InputStream is = new FileInputStream(inFile);
			debInputStream = (TarArchiveInputStream) new ArchiveStreamFactory().createArchiveInputStream("tar", is);
			TarArchiveEntry entry = null;
			while ((entry = (TarArchiveEntry) debInputStream.getNextEntry()) != null) {
				final File outputFile = new File(outFolder, entry.getName());
				if (!isInsideFolder(outFolder, outputFile)) {
					throw new IOException("Entry outside target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {

					if (!outputFile.exists()) {
						if (!outputFile.mkdirs()) {
							throw new IllegalStateException(String.format("Failed to create directory %s.", outputFile.getAbsolutePath()));
						}
					}
				} else {

					final OutputStream outputFileStream = new FileOutputStream(outputFile);
					IOUtils.copy(debInputStream, outputFileStream);
					outputFileStream.close();
				}
				untaredFiles.add(outputFile);
			}
			debInputStream.close();

			// The tar file is removed only when every entry was extracted. Errors are printed and
			// not rethrown.
			file = new File(inFile);
			file.delete();

		} catch (ArchiveException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getMailToDebug() {
		// getParm("TO_DEBUG") must return non-null. An empty text yields "".
		if (!getParm("TO_DEBUG").getTesto().isEmpty())
			return getParm("TO_DEBUG").getTesto();
		else
			return "";
	}

	public static boolean isNumeric(String number) {
		// match a number with optional sign and decimal.
		if (number.matches("((-|\\+)?[0-9]+(\\.[0-9]+)?)+")) {
			return true;
		} else {
			return false;
		}
	}

	private String reqUrl;

	@Override
	public String getReqUrl() {
		// Never returns null. The stored value is trimmed on every read.
		return (reqUrl == null) ? "" : reqUrl.trim();
	}

	@Override
	public String getSqlQuery() {
		return sqlQuery;
	}

	public void setSqlQuery(String sqlQuery) {
		this.sqlQuery = sqlQuery;
	}

	public static int getWorkingDaysByTwoDates(Date startDate, Date endDate) {
		Calendar startCal = Calendar.getInstance();
		startCal.setTime(startDate);

		Calendar endCal = Calendar.getInstance();
		endCal.setTime(endDate);

		int workDays = 0;

		// Return 0 if start and end are the same
		if (startCal.getTimeInMillis() == endCal.getTimeInMillis()) {
			return 0;
		}

		// Arguments may come in either order. The earlier date is moved into startCal.
		if (startCal.getTimeInMillis() > endCal.getTimeInMillis()) {
			startCal.setTime(endDate);
			endCal.setTime(startDate);
		}

		// The do-while counts at least one day. Example: Friday to Monday returns 1, because
		// Saturday and Sunday are skipped and Monday is counted.
		do {
			startCal.add(Calendar.DAY_OF_MONTH, 1);
			if (startCal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && startCal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
				workDays++;
			}
		} while (startCal.getTimeInMillis() < endCal.getTimeInMillis()); // start date excluded, end date included

		return workDays;
	}

	public int getWorkingDaysBetweenTwoDates(Date startDate, Date endDate) {
		return getWorkingDaysByTwoDates(startDate, endDate);
	}

	public static String getDateInline(Date data) {
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy");
		// Example: 5 March 2024 gives "050324". The 4-digit variant gives "05032024".
		String dataInline = df.format(data);
		dataInline = dataInline.replace("/", "");
		return dataInline;
	}

	public static String getDateInline4(Date data) {
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		String dataInline = df.format(data);
		dataInline = dataInline.replace("/", "");
		return dataInline;
	}

	public static int getImportoInCentesimi(double importo) {
		DoubleOperator dop = new DoubleOperator(importo);
		dop.multiply(100);

		// The int cast drops any fraction left after the multiply. Example: 12.34 gives 1234.
		return (int) dop.getResult();
	}

	public void setReqUrl(String reqUrl) {
		this.reqUrl = reqUrl;
	}

	public static final double conIva(double prezzoSenzaIva, double l_aliquota) {
		if (l_aliquota == 0 || prezzoSenzaIva == 0)
			return prezzoSenzaIva;

		// Example: 100 at rate 22 gives 100 * 22 / 100 + 100 = 122.00. A zero rate or zero price
		// returns the price unchanged.
		DoubleOperator ppi = new DoubleOperator(prezzoSenzaIva);
		ppi.setScale(4, 5);
		ppi.multiply(l_aliquota);
		ppi.divide(100.0F);
		ppi.add(prezzoSenzaIva);
		ppi.setScale(2, 5);
		return ppi.getResult();
	}

	public static final double scorporaIva(double prezzoConIva, double l_aliquota) {
		if (prezzoConIva == 0 || prezzoConIva == 0)
			return 0;

		// The divisor is 1 + rate/100. Example: 122 at rate 22 gives 122 / 1.22 = 100.00.
		DoubleOperator dop = new DoubleOperator(l_aliquota);
		dop.setScale(4, 5);
		dop.divide(100.0F);
		dop.add(1);

		DoubleOperator dop2 = new DoubleOperator(prezzoConIva);
		dop2.setScale(4, 5);
		dop2.divide(dop);
		dop2.setScale(2, 5);
		return dop2.getResult();
	}

	public static final String readMSSqlString(String sqlString, boolean convertPerc) {
		// Collapses doubled backslashes and doubled single quotes back to single ones.
		sqlString = sqlString.replace("\\\\", "\\");
		sqlString = sqlString.replace("''", "'");

		return sqlString;
	}

	public static final String convertMinToHourMin(long min) {
		// Minutes are not zero-padded. Example: 125 gives "2:5".
		int h = (int) (min / 60);
		int m = (int) (min - (h * 60));
		return h + ":" + m;
	}

	/**
	 * Create a Date instance based on a String in format dd/mm/yyyy or dd/mm/yy (the
	 * separator could be '/' or '-'); if there is just one separator, the year is
	 * set to the current year
	 * 
	 * @param theDate the date string to convert
	 * @return the Date built from the string theDate
	 **/
	public static final java.sql.Date getDateFromString(String theDate) {
		try {
			// sostituisce il segnaposto aaaa con l'anno corrente
			if (theDate.endsWith("aaaa")) {
				theDate = theDate.replace("aaaa", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
			}

			if (theDate.endsWith("/")) {
				theDate = theDate.substring(0, theDate.length() - 1);
			}

			theDate = theDate.replace('-', '/');

			// Input without separators is split only when it has 4 digits ("1006" becomes "10/06",
			// then the current year is appended) or 6 digits ("100607" becomes "10/06/07"). Any
			// other length is passed on unchanged.
			if (theDate.indexOf('/') < 0) {
				// verifica che sia senza separatori come 1006 o 100607
				if (theDate.length() == 4) {
					theDate = theDate.substring(0, 2) + "/" + theDate.substring(2, 4);
				} else if (theDate.length() == 6)
					theDate = theDate.substring(0, 2) + "/" + theDate.substring(2, 4) + "/" + theDate.substring(4, 6);
			}

			// verificare quanti separatori ci sono?
			int j = 0;
			int i = 0;
			String temp = theDate;
			// Counts separators, but the loop stops if a '/' is the first character left. Example:
			// "5/6/07" gives j = 2 and temp = "07", then year 7 becomes 2007, giving "5/6/2007".
			while ((i = temp.indexOf('/')) > 0) {
				temp = temp.substring(i + 1);
				j++;
			}

			if (j == 2) {
				// quando ci sono 2 separatori possiamo avere 1 o
				// 2 caratteri per l'anno
				i = theDate.lastIndexOf('/');
				int anno = Integer.valueOf(temp);

				if (anno < 100) {
					anno += 2000;
					theDate = theDate.substring(0, i + 1) + String.valueOf(anno);
				}

			} else if (j == 1) {

				// quando ce n'e' uno soltanto dobbiamo prendere l'anno corrente
				theDate = theDate + "/" + String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

			}

			return (convertStringToDate(theDate));
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Create a java.sql.Time instance based on a String containing a time in format
	 * hh:mm:ss or hh:mm Locale aware: creates a java.sql.Time which contains the
	 * time value expressed in milliseconds relative to the local time zone (if hh,
	 * mm and ss are written as user would when he's in his timezone)
	 * 
	 * @param theTime the time string to convert
	 * @return the Time built from the string theTime
	 */
	public static final java.sql.Time getTimeFromString(String theTime) {
		try {
			// Short forms are widened first: "12" becomes "12:00", "18:" becomes "18:00", "7"
			// becomes "07:00", "1230" becomes "12:30". Anything not matching either pattern
			// returns null.
			if (theTime.matches("[0-9][0-9]")) {
				// 12
				theTime = theTime + ":00";
			} else if (theTime.matches("[0-9][0-9]:")) {
				// 18:
				theTime = theTime + "00";
			} else if (theTime.matches("[0-9]")) {
				// 7
				theTime = "0" + theTime + ":00";
			} else if (theTime.matches("[0-9][0-9][0-9][0-9]")) {
				// 1230
				theTime = theTime.substring(0, 2) + ":" + theTime.substring(2, 4);
			}

			if (theTime.matches("[0-9]{1,2}+:[0-9]{1,2}+")) {

				// format HH:mm or H:m
				java.util.StringTokenizer st = new java.util.StringTokenizer(theTime, ":");
				int hour = Integer.parseInt(st.nextToken());
				int min = Integer.parseInt(st.nextToken());
				int sec;
				if (st.hasMoreElements())
					sec = Integer.parseInt(st.nextToken());
				else
					sec = 0;

				TimeZone tz = Calendar.getInstance().getTimeZone();
				// The zone offset at the epoch is subtracted so the stored millis read back as the
				// typed local clock time. Example: 12:30 with a +1h offset gives 45,000,000 -
				// 3,600,000 = 41,400,000 ms. Daylight saving in effect today is not applied.
				return new Time(hour * 3600000 + min * 60000 + sec * 1000 - tz.getOffset(0));

			} else if (theTime.matches("[0-9]{1,2}+:[0-9]{1,2}+:[0-9]{1,2}+")) {

				// format HH:mm:ss or H:m:s
				java.util.StringTokenizer st = new java.util.StringTokenizer(theTime, ":");
				int hour = Integer.parseInt(st.nextToken());
				int min = Integer.parseInt(st.nextToken());
				int sec;
				if (st.hasMoreElements())
					sec = Integer.parseInt(st.nextToken());
				else
					sec = 0;

				TimeZone tz = Calendar.getInstance().getTimeZone();
				return new Time(hour * 3600000 + min * 60000 + sec * 1000 - tz.getOffset(0));
			}

			return null;
		} catch (Exception e) {
			return null;
		}

	}

	public static String searchStringFromFile(String filePath, String searchQuery) throws IOException {

		searchQuery = searchQuery.trim();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));
			String line = null;
			while ((line = br.readLine()) != null) {
				// Returns the first line containing the trimmed query, or null if none. An empty
				// query matches the first line. Read errors propagate, while close errors are only
				// printed.
				if (line.contains(searchQuery)) {
					return line;
				}
			}
			return null;
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (Exception e) {
				System.err.println("Exception while closing bufferedreader " + e.toString());
			}
		}
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public final java.sql.Timestamp getCreateTmst() {
		return createTmst;
	}

	public void setCreateTmst(Timestamp createTmst) {
		this.createTmst = createTmst;
	}

}
