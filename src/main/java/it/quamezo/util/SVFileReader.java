package it.quamezo.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Classe in grado di leggere un file così composto:
 *
 * val_col1|val_col2|val_col3|...
 *
 * Il numero di colonne viene ricavato dalla prima riga del file.
 * Il separatore predefinito è "|".
 */
@Deprecated
public class SVFileReader {

	private String fileName;
	private int columnCount;
	private String separator;
	private String fixedColumn;

	private BufferedReader reader;
	private String[] currentRecord;
	private int recordNumber = 0;


/**
 * Uses "|" as the separator, and counts columns from the first line at the first read.
 */
public SVFileReader(String l_fileName) {
	super();
	setFileName(l_fileName);
}



/**
 * The separator must be a single character, because parsing always skips exactly one character
 * past each match.
 */
public SVFileReader(String l_fileName, char l_separator) {
	super();
	setSeparator(new Character(l_separator).toString());
	setFileName(l_fileName);
}


	/**
	 * Creazione del file in lettura con i dati disposti su "colonne" di dimensione fissa.
	 */
	public SVFileReader(String l_fileName, String l_fixedColumn) {
		super();
		setFixedColumn(l_fixedColumn);
		setFileName(l_fileName);
	}


	public void closeFile() {
		try {
			if (reader != null) {
				// If close throws, the error is printed and reader keeps the old stream.
				getReader().close();
				reader = null;
				}
		} catch (Exception exception) {
			exception.printStackTrace(System.out);
			}
		}


@Override
protected void finalize() throws Throwable {
	closeFile();
	}


public int getColumnCount() {
	// Reading the first record sets the count as a side effect. Dropping the reader afterwards
	// makes the next nextRecord start again from the first line.
	if (columnCount == 0) {
		if (gotoFirstRecord()) recordNumber--;
		closeFile();
		}
	return columnCount;
	}


public String[] getCurrentRecord() {
	if (currentRecord == null) {
		// The array is sized from the column count. Extra fields of a line longer than the first
		// line are ignored by nextRecord, and fields missing from a shorter line stay null.
		currentRecord = new String[getColumnCount()];
		}
	return currentRecord;
	}


	public String getField(int l_column) {
		return getCurrentRecord()[l_column];
		}

	public String getFileName() {
		return fileName;
		}


/**
 * Apre il file; se non a colonne fisse, conta le colonne leggendo la prima riga.
 */
private BufferedReader getReader() throws java.io.IOException {
	// Each time the reader is reopened outside fixed-column mode, the first line is read to
	// recount the columns. The file is then reopened so that line comes back as the first record.
	if (reader == null) {
		if (getFileName() == null) {
			throw new java.io.IOException("Filename not valid");
			}
		try {
			if (getFixedColumn() == null) {
				reader = new BufferedReader(new FileReader(getFileName()));
				
				String temp="";
				int cc=0, fi=0, nfi=0;
				if ((temp = reader.readLine()) != null) {
					// One leading and one trailing separator are ignored. For example, "|a|b|c|"
					// becomes "a|b|c", which has two separators and so 3 columns.
					if (temp.indexOf(getSeparator()) == 0) {
						temp = temp.substring(1);
					}
					if (temp.length() > 0 && temp.lastIndexOf(getSeparator()) == temp.length()-1) {
						temp = temp.substring(0, temp.length()-1);
					}
					while ((nfi = temp.indexOf(getSeparator(), fi)) >= 0) {
						cc++;
						fi = nfi + 1;
					}
					cc++;
					setColumnCount(cc);
				}

				reader.close();
				reader = null;
			}

			reader = new BufferedReader(new FileReader(getFileName()));
			
		} catch (Exception exception) { 
				// Open errors are only printed, so reader may stay null. nextRecord then catches
				// the resulting failure and returns false.
				exception.printStackTrace(System.out); 
			}
		} 
	return reader;
	}


public int getRecordNumber() {
	return recordNumber;
}


public String getSeparator() {
	return separator == null ? "|" : separator;
}


public boolean gotoFirstRecord() {
	closeFile();
	return nextRecord();
}


public boolean nextRecord() {
	try {
		String temp = "";
		// Cleared so that getCurrentRecord builds a fresh array and no field from the previous
		// line survives.
		setCurrentRecord(null);
		if ((temp = getReader().readLine()) == null)
			return false;
			
		if (getFixedColumn() != null) {
			return false;
		} else {
		
			int beginIndex = 0;
			int endIndex   = 0;
			int i = 0;
			
			// A closing separator is added so the last field is also ended by a separator and is
			// picked up by the loop below.
			if (!temp.endsWith(getSeparator()))
				temp += getSeparator();
				
			// Toglie l'eventuale "separator" posto all'inizio
			if (temp.indexOf(getSeparator()) == 0)
				temp = temp.substring(1);
			
			String temp2 = "";
			while (i < getCurrentRecord().length && (endIndex = temp.indexOf(getSeparator(), beginIndex)) >= 0) {
				// Fields are trimmed, so "a | b" gives "a" and "b".
				temp2 = temp.substring(beginIndex, endIndex).trim();
				getCurrentRecord()[i] = temp2;
				beginIndex = (endIndex+1);
				i++;
				}
				
		}//fixedColumn or not
			
		// Counts lines read since construction. gotoFirstRecord does not reset this count.
		recordNumber++;
		return true;

	} catch (Exception exception) { 
		exception.printStackTrace(System.out);
		return false;
		}
}


private void setColumnCount(int newColumnCount) {
	columnCount = newColumnCount;
	setCurrentRecord(null);
}


private void setCurrentRecord(String[] newCurrentRecord) {
	currentRecord = newCurrentRecord;
}


public void setFileName(String newFileName) {
	fileName = newFileName;
}


private void setReader(java.io.BufferedReader newReader) {
	reader = newReader;
}


public void setRecordNumber(int newRecordNumber) {
	recordNumber = newRecordNumber;
}


public void setSeparator(String newSeparator) {
	separator = newSeparator;
}


	public String getFixedColumn() {
		return fixedColumn;
	}


	public void setFixedColumn(String fixedColumn) {
		this.fixedColumn = fixedColumn;
	}


}
