/*
 * Copies a SQL dump <name>.sql to <name>_up.sql line by line. Where a line holds one of five
 * backquote-ended markers such as INSERT INTO, the table name after the marker is uppercased;
 * other lines are copied unchanged. The base name comes from setSqlFileName or, when unset, from a
 * console prompt. converti returns false if reading fails and true otherwise.
 */
package it.quamezo.tools;

import it.quamezo.util.DbConsole;
import it.quamezo.util.FileWr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class MysqlLowerToUppercase extends DbConsole {
	private String sqlFileName;

	public static void main(String[] args) {
		MysqlLowerToUppercase d2b = new MysqlLowerToUppercase();
		d2b.converti();
		System.out.println("bye");
	}

	public boolean converti() {
		BufferedReader reader = null;
		String outputFileName = this.getSqlFileName() + "_up.sql";
		new File(outputFileName).delete();
		FileWr outputfile = new FileWr(outputFileName);
		char delim = '`';
		String createTable = "TABLE `";
		String lockTable = "LOCK TABLES `";
		String insertInto = "INSERT INTO `";
		String drop = "DROP TABLE IF EXISTS `";
		String references = "REFERENCES `";

		try {
			reader = new BufferedReader(new FileReader(this.getSqlFileName() + ".sql"));
			if (reader != null) {
				String currentLine;

				while ((currentLine = reader.readLine()) != null) {
					if (currentLine.indexOf(createTable) < 0 && currentLine.indexOf(lockTable) < 0
							&& currentLine.indexOf(insertInto) < 0 && currentLine.indexOf(drop) < 0
							&& currentLine.indexOf(references) < 0) {
						outputfile.writeLine(currentLine);
						continue;
					}
					// ho trovato uno degli elementi di merda da sostituire
					String currentDelim;
					// Markers are tried in this order, and only the first occurrence of the first
					// match is changed. A line holding two markers keeps the second name as it
					// was.
					if (currentLine.indexOf(createTable) >= 0) {
						currentDelim = createTable;
					} else if (currentLine.indexOf(lockTable) >= 0) {
						currentDelim = lockTable;
					} else if (currentLine.indexOf(insertInto) >= 0) {
						currentDelim = insertInto;
					} else if (currentLine.indexOf(drop) >= 0) {
						currentDelim = drop;
					} else if (currentLine.indexOf(references) >= 0) {
						currentDelim = references;
					} else {
						break;
					}
					// For INSERT INTO `abc` VALUES, startIdx points at a, and the closing
					// backquote is searched for from the next character on, so abc becomes ABC.
					// With no closing backquote, endiIdx equals startIdx and the line is written
					// unchanged.
					int startIdx = currentLine.indexOf(currentDelim) + currentDelim.length();
					int endiIdx = currentLine.substring(startIdx + 1).indexOf(delim) + startIdx + 1;
					String table = currentLine.substring(startIdx, endiIdx);
					String temp = currentLine.substring(0, startIdx) + table.toUpperCase()
							+ currentLine.substring(endiIdx);
					outputfile.writeLine(temp);

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (reader != null)
					reader.close();
				outputfile.closeFile();
			} catch (Exception e) {
				this.handleDebug(e);
			}
		}

		return true;
	}

	public void setSqlFileName(String sqlFileName) {
		this.sqlFileName = sqlFileName;
	}

	public String getSqlFileName() {
		// An empty answer leaves the name unset, so the next call prompts again; converti calls
		// this twice.
		if (this.sqlFileName == null || this.sqlFileName.equals("")) {
			String temp = this.getCi().readLine("File sql (senza estensione): ");
			if (!temp.isEmpty())
				this.sqlFileName = temp;
		}

		return this.sqlFileName;
	}

}
