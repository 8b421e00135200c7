package it.quamezo.util;

/**
 * Implementa il tokenizer senza utilizzare un Enumeration ma restituendo un vector di stringhe
 * gestito dalla classe Vectumerator
 * 
 */
public class StringTokenizer {
	private static final char SPACE = ' ';

	private String theString = "";

	private Vectumerator<String> theTokens;

	private char theQualificatoreTesto = SPACE;// rende possibile l'utilizzo del separato in una stringa identificate da un carattere

	private long[] columnSizes;

	private boolean useColumnSize = false;

	private String theDelimiter = ";";


	/**
	 * @param s
	 * @param l_theDelimiter
	 */
	public StringTokenizer(String s, String l_theDelimiter) {
		theString = s;
		this.theDelimiter = l_theDelimiter;
	}


	/**
	 * @param s
	 * @param l_columSizes
	 *            array che definisce le misure dei campi
	 */
	public StringTokenizer(String s, long[] l_columSizes) {
		// useColumnSize stays false, so the array is read as cumulative end positions, not widths.
		theString = s;
		columnSizes = l_columSizes;
	}


	/**
	 * @param s
	 * @param l_columSizes
	 *            larghezze delle colonne
	 * @param l_useColumnSize
	 *            se false dice che l'array in input contiene le posizioni cumulate anziche la
	 *            dimensione assoluta
	 */
	public StringTokenizer(String s, long[] l_columSizes, boolean l_useColumnSize) {
		theString = s;
		columnSizes = l_columSizes;
		useColumnSize = l_useColumnSize;
	}


	/**
	 * Costruttore utilizzato per se il delimitatore cambia a seconda che la stringa e racchiusa tra
	 * il qualificatore testo (default spazio).
	 * 
	 * @param s
	 * @param l_theDelimiter
	 * @param l_theQualificatoreTesto
	 */
	public StringTokenizer(String s, String l_theDelimiter, char l_theQualificatoreTesto) {
		theString = s;
		theDelimiter = l_theDelimiter;
		theQualificatoreTesto = l_theQualificatoreTesto;
	}


	public boolean hasMoreTokens() {
		return getTheTokens().hasMoreElements();
	}


	public int countToken() {
		return getTheTokens().size();
	}


	public String nextToken() {
		return getTheTokens().nextElement();
	}


	public String getToken(int tokenNumber) {
		getTheTokens().setIndex(tokenNumber);
		return nextToken();
	}


	public String getTokenCleaned(int tokenNumber) {
		String temp = getTheTokens().elementAt(tokenNumber);
		if (temp.isEmpty())
			return "";
		if (temp.charAt(0) == '"')
			temp = temp.substring(1);
		// Checked again because a token made of a single quote is empty after the first strip;
		// "\"x\"" becomes "x".
		if (!temp.isEmpty() && temp.charAt(temp.length() - 1) == '"')
			temp = temp.substring(0, temp.length() - 1);

		return temp;
	}


	/**
	 * Tokens are built once, on first use. Building may append a delimiter to theString.
	 */
	private Vectumerator<String> getTheTokens() {
		if (theTokens == null) {

			theTokens = new Vectumerator<>();
			if (columnSizes == null) {
				int startIdx = 0;
				int endIdx = -1;
				String temp = theString;
				String currentDelimeter = theDelimiter;
				// Marks the end of a quoted field: qualifier '"' and delimiter ";" give "\";".
				String qtDelimeter = theQualificatoreTesto + theDelimiter;

				// The trailing delimiter lets the loop capture the last field: "a;b" yields "a"
				// and "b", and so does "a;b;".
				if (!theString.endsWith(theDelimiter)) {
					theString += theDelimiter;
				}

				// inserisce un delimitatore di quoting se si comincia con quel
				// carattere
				if (theQualificatoreTesto != SPACE) {
					// controlla se al carattere 0 e presente il qualificatore testo
					if (theString.indexOf(theQualificatoreTesto) == 0) {
						currentDelimeter = qtDelimeter;
						startIdx++;
					}
				}

				while ((endIdx = theString.indexOf(currentDelimeter, startIdx)) != -1) {
					temp = theString.substring(startIdx, endIdx);
					// With a space delimiter, empty tokens from repeated spaces are dropped; other
					// delimiters keep empty fields.
					if (!theDelimiter.equals(" ") || !temp.equals(""))
						theTokens.add(temp);
					// Steps over one character, so the delimiter is taken as one character long.
					// After a quoted field, the extra step below skips the closing qualifier too.
					startIdx = endIdx + 1;

					if (theQualificatoreTesto != SPACE && currentDelimeter.equals(qtDelimeter)) {
						// ora dovrei ragionare col delimitatore standard quindi
						// avanzo una volta
						startIdx++;
					}
					if (theQualificatoreTesto != SPACE) {
						// se c'e un carattere di quoting alla prossima occorrenza
						// del delimiter, utilizza un altro tipo di delimitatore per la
						// stringa successiva
						if (theString.substring(startIdx).indexOf(theQualificatoreTesto) == 0) {
							startIdx++;
							currentDelimeter = qtDelimeter;
							continue;// passa allo step successivo altrimenti torna ad usare il
									 // delimeter standard
						}
					}
					currentDelimeter = theDelimiter;

				}

			} else {
				int startIdx = 0;
				// Widths: a field longer than the remaining text takes the rest and stops.
				// "abcdef" with {2,3,5} yields "ab", "cde", "f".
				if (useColumnSize) {
					// se l'array contiene la misura dei campi
					for (long element : columnSizes) {
						int cs = (int) element;
						if (cs > (theString.length() - startIdx)) {
							// controlla se la lunghezza supera la lunghezza della
							// stringa
							theTokens.add(theString.substring(startIdx));
							break;
						} else {
							theTokens.add(theString.substring(startIdx, startIdx + cs));
							startIdx += cs;
						}
					}
				} else {
					// se l'array contiene le posizioni delle colonne
					for (long element : columnSizes) {
						int cs = (int) element;
						// End positions: one not increasing or past the end is skipped, and text
						// after the last position is dropped. "abcdef" with {2,5} yields "ab",
						// "cde".
						if (cs <= (theString.length()) && cs > startIdx) {
							// controlla se la lunghezza supera la lunghezza
							// della stringa
							theTokens.add(theString.substring(startIdx, cs));
							startIdx = cs;
						}
					}
				}
			}
		}
		return theTokens;
	}

}
