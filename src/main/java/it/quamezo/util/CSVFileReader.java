package it.quamezo.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads a delimited text file line by line. The separator defaults to "|", and in fixed-column
 * mode fixedColumn is used as the token delimiter.
 */
public class CSVFileReader {
    /** Holds value of property fileName. */
    private String fileName;

    /** Holds value of property columnCount. */
    private int columnCount;

    /** Holds value of property separator. */
    private String separator;

    /** Holds value of property reader. */
    private BufferedReader reader;

    /** Holds value of property currentRecord. */
    private String[] currentRecord;

    /** Holds value of property recordNumber. */
    private int recordNumber = 0;

    /**
     * Creates a new instance of CSVFileReader
     *
     * @param l_fileName
     */
    public CSVFileReader(String l_fileName) {
        setFileName(l_fileName);
    }

    /**
     * Creates a new instance of CSVFileReader
     *
     * @param l_fileName
     * @param l_separator
     */
    public CSVFileReader(String l_fileName, char l_separator) {
        setSeparator(new Character(l_separator).toString());
        setFileName(l_fileName);
    }

    /**
     * Creates a new instance of CSVFileReader for fixed column file
     *
     * @param l_fileName
     * @param l_fixedColumn
     */
    public CSVFileReader(String l_fileName, String l_fixedColumn) {
        // In this mode the column count is not taken from the first line.
        setFixedColumn(l_fixedColumn);
        setFileName(l_fileName);
    }

    /**
     * After closing, the next read reopens the file at its first line.
     */
    public void closeFile() {
        try {
            if (reader != null) {
                getReader().close();
                reader = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace(System.out);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs only if and when the object is garbage collected, so call closeFile explicitly.
        closeFile();
    }

    /**
     * Getter for property columnCount.
     *
     * @return Value of property columnCount.
     */
    public int getColumnCount() {
        // Zero means the count is not yet known. Reading the first record opens the file, which
        // counts the columns. Closing the reader afterwards makes the next read start at line one
        // again, and recordNumber is restored.
        if (columnCount == 0) {
            int savedRecordNumber = recordNumber;
            gotoFirstRecord();
            closeFile();
            recordNumber = savedRecordNumber;
        }
        return columnCount;
    }

    /**
     * Getter for property currentRecord.
     *
     * @return Value of property currentRecord.
     */
    public String[] getCurrentRecord() {
        if (currentRecord == null) {
            currentRecord = new String[getColumnCount()];
        }
        return currentRecord;
    }

    public String getField(int l_column) {
        // l_column is zero-based. An index at or beyond the column count throws
        // ArrayIndexOutOfBoundsException.
        return getCurrentRecord()[l_column];
    }

    /**
     * Getter for property fileName.
     *
     * @return Value of property fileName.
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Getter for property reader.
     *
     * @return Value of property reader.
     */
    private BufferedReader getReader() throws IOException {
        if (reader == null) {
            if (getFileName() == null) {
                throw new IOException("Filename not valid");
            } else {
                try {
                    if (getFixedColumn() == null) {
                        reader = new BufferedReader(new FileReader(getFileName()));
                        String temp = "";
                        int cc = 0;
                        int fi = 0;
                        int nfi = 0;
                        if ((temp = reader.readLine()) != null) {
                            // One leading and one trailing separator are stripped before counting.
                            // For example, "|a|b|c|" becomes "a|b|c", with 2 separators, giving 3
                            // columns. The stripping assumes a one-character separator.
                            if (temp.indexOf(getSeparator()) == 0) {
                                temp = temp.substring(1);
                            }
                            if (temp.length() > 0 && temp.lastIndexOf(getSeparator()) == (temp.length() - 1)) {
                                temp = temp.substring(0, temp.length() - 1);
                            }

                            while ((nfi = temp.indexOf(getSeparator(), fi)) >= 0) {
                                cc++;
                                fi = nfi + 1;
                            }
                            cc++;
                            setColumnCount(cc);
                        }
                        // The file is reopened after the counting pass so that the first line is
                        // also returned as a record.
                        reader.close();
                        reader = null;
                    }
                    reader = new BufferedReader(new FileReader(getFileName()));
                } catch (Exception exception) {
                    // If opening fails, reader stays null, and nextRecord then returns false.
                    exception.printStackTrace(System.out);
                }
            }
        }
        return reader;
    }

    /**
     * @return Value of property recordNumber.
     */
    public int getRecordNumber() {
        return recordNumber;
    }

    public String getSeparator() {
        return separator == null ? "|" : separator;
    }

    /**
     * recordNumber is not reset here.
     */
    public boolean gotoFirstRecord() {
        closeFile();
        return nextRecord();
    }

    @Deprecated
    public boolean nextRecordOld() {
        try {
            String temp = "";
            if ((temp = getReader().readLine()) == null) {
                return false;
            }
            if (getFixedColumn() != null) {
                return false;
            }
            int beginIndex = 0, endIndex = 0;
            int i = 0;

            if (!temp.endsWith(getSeparator()))
                temp += getSeparator();
            if (temp.indexOf(getSeparator()) == 0) {
                temp = temp.substring(1);
            }
            String temp2;
            while (i < getCurrentRecord().length && (endIndex = temp.indexOf(getSeparator(), beginIndex)) >= 0) {
                temp2 = temp.substring(beginIndex, endIndex).trim();
                getCurrentRecord()[i] = temp2;
                beginIndex = endIndex + 1;
                i++;
            }
            recordNumber++;
            return true;
        } catch (Exception exception) {
            exception.printStackTrace(System.out);
        }
        return false;
    }

    /** @param newColumnCount */
    private void setColumnCount(int newColumnCount) {
        columnCount = newColumnCount;
        setCurrentRecord(null);
    }

    /** @param newCurrentRecord */
    private void setCurrentRecord(String[] newCurrentRecord) {
        currentRecord = newCurrentRecord;
    }

    /**
     * Setter for property fileName.
     *
     * @param newFileName New value of property fileName.
     */
    public void setFileName(String newFileName) {
        fileName = newFileName;
    }

    /**
     * Setter for property reader.
     *
     * @param newReader New value of property reader.
     */
    private void setReader(BufferedReader newReader) {
        reader = newReader;
    }

    /**
     * Setter for property recordNumber.
     *
     * @param newRecordNumber New value of property recordNumber.
     */
    public void setRecordNumber(int newRecordNumber) {
        recordNumber = newRecordNumber;
    }

    /** @param newSeparator */
    public void setSeparator(String newSeparator) {
        separator = newSeparator;
    }

    /** Holds value of property fixedColumn. */
    private String fixedColumn;

    /**
     * Getter for property fixedColumn.
     *
     * @return Value of property fixedColumn.
     */
    public String getFixedColumn() {
        return this.fixedColumn;
    }

    /**
     * Setter for property fixedColumn.
     *
     * @param fixedColumn New value of property fixedColumn.
     */
    public void setFixedColumn(String fixedColumn) {
        this.fixedColumn = fixedColumn;
    }

    public boolean nextRecord() {
        try {
            String temp = "";
            // Each line gets a fresh array sized to the column count. Missing fields stay null. A
            // line with more fields than columns throws, and nextRecord returns false as at end of
            // file.
            setCurrentRecord(null);
            if ((temp = getReader().readLine()) == null) {
                return false;
            }
            StringTokenizer st;

            if (getFixedColumn() == null) {
                st = new StringTokenizer(temp.startsWith(getSeparator()) ? temp.substring(1) : temp, getSeparator());
            } else {
                st = new StringTokenizer(temp, getFixedColumn());
                setColumnCount(st.countToken());
            }
            int i = 0;
            String token;
            while (st.hasMoreTokens()) {
                token = st.nextToken();
                getCurrentRecord()[i] = token;
                if (st.hasMoreTokens())
                    i++;
            }
            // Counts every line read, including the first line.
            recordNumber++;
            return true;
        } catch (Exception exception) {
            exception.printStackTrace(System.out);
        }
        return false;
    }

}
