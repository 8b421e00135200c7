/*
 * Writes database tables as XML through a FileWr, one element tag per written line. Callers must
 * call the methods in nesting order: startFile, startDbExport, then startTable for each table, and
 * for each row startRow, one addColumn per column and endRow, followed by endTable, endDbExport,
 * endFile and close. The class does not track which elements are open, so calls made out of order
 * produce mismatched tags rather than an error.
 */
package it.quamezo.db;

import it.quamezo.util.FileWr;

import java.io.IOException;

/**
 * Utility for export tabular DB data in XML forma.
 */
public class XmlTableExporter {

        private static final String START_DB			= "<export-database name='"	;
        private static final String END_DB 				= "</export-database>"		;
        private static final String START_FILE 			= "<dbadapter>"				;
        private static final String START_TABLE			= "<table name='"			;
        private static final String END_TABLE			= "</table>"				;
        private static final String END_FILE 			= "</dbadapter>"			;
        private static final String START_ROW 			= "<row>"  					;
        private static final String END_ROW				= "</row>"					;
        private static final String START_COL			= "<col name='"				;
        private static final String END_COL				= "</col>"					;
        private static final String START_CDATA			= "<![CDATA[" 				;
        private static final String END_CDATA			= "]]>"						;
        private static final String CLOSING_WITH_TICK	= "'>"						;

        /**
         * Every method writes through this one writer. It is handed in by the constructor and
         * closed by close(), so after construction the exporter owns it.
         */
        private FileWr _fw = null;

        public XmlTableExporter(FileWr fw) {
                _fw = fw;
        }

        public void close()
        throws IOException {
                // Only close() checks for a null writer; the write methods use it without a null
                // check.
                if (_fw != null) {
                        _fw.closeFile();
                }
        }

        public void startDbExport(String dbName)
        throws IOException {
                
                // Names go between single quotes exactly as given, so dbName "shop" gives
                // <export-database name='shop'>.
                String stg = START_DB + dbName + CLOSING_WITH_TICK;
                _fw.writeLine(stg);
        }

        public void endDbExport()
        throws IOException {
                _fw.writeLine(END_DB);
        }
        
        public void startTable(String tableName)
        throws IOException {
                
                String stg = START_TABLE + tableName + CLOSING_WITH_TICK;
                _fw.writeLine(stg);
        }

        public void endTable()
        throws IOException {
                _fw.writeLine(END_TABLE);
        }
        
        public void endFile()
        throws IOException {
                _fw.writeLine(END_FILE);
        }
        
        public void startRow()
        throws IOException {
                _fw.writeLine(START_ROW);
        }

        public void endRow()
        throws IOException {
                _fw.writeLine(END_ROW);
        }
        
        public void addColumn(String name, String val)
        throws IOException {
        	String stg = null;

        	// values containing markup characters are wrapped in CDATA
        	if (val != null && (val.indexOf("<") >= 0 || val.indexOf(">") >= 0 || val.indexOf("&") >= 0)) {
        		// For example, name "note" with val "a<b" gives <col
        		// name='note'><![CDATA[a<b]]></col>, so the value text is kept unchanged.
        		stg = START_COL + name + CLOSING_WITH_TICK + START_CDATA + val + END_CDATA + END_COL;
        	} else {
        		// A value with none of the three markup characters, such as "abc", is written
        		// inline as <col name='note'>abc</col>.
        		stg = START_COL + name + CLOSING_WITH_TICK + val + END_COL;
        	}
            _fw.writeLine(stg);
    }

	public void startFile() throws IOException {
		_fw.writeLine(START_FILE);
	}

}
