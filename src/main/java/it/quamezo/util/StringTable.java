/*
 * Builds fixed-width text tables: addColumn pads or cuts each value to its column width and adds
 * one space, and newRow starts a new line and resets the column index.
 */
package it.quamezo.util;

/**
 * Facilitatore per la creazione di una stringa tabulata
 * 
 */
public class StringTable {
	public int[] columnLength;

	private int currentColumn = 0;

	private String formattedString = "";

	public StringTable(int[] columnLen) {
		this.columnLength = columnLen;
	}


	public void addColumn(String col) {
		int len = columnLength[currentColumn];
		col += getSpacesString(len);
		// Padding and then cutting gives exactly len characters: with width 4, "ab" becomes "ab  "
		// and "abcdef" becomes "abcd".
		col = col.substring(0, len);
		formattedString += col + " ";
		currentColumn++;
	}

	public String getFormattedString() {
		return formattedString;
	}

	private String getSpacesString(int len) {
		String spaces = "                                               ";
		return spaces.substring(0, len);
	}

	public void newRow() {
		formattedString += "\n";
		currentColumn = 0;
	}

}
