package it.quamezo.util;

import java.security.SecureRandom;

/**
 * Genera stringhe casuali alfanumeriche (A-Z, a-z, 0-9) di lunghezza fissa.
 */
public class RandomString {

	private static final String SIMBOLI = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	private final SecureRandom random = new SecureRandom();
	private final char[] buf;

	/**
	 * @param length lunghezza delle stringhe generate
	 */
	public RandomString(int length) {
		buf = new char[length];
	}

	/**
	 * @return una nuova stringa casuale
	 */
	public String nextString() {
		for (int i = 0; i < buf.length; i++)
			buf[i] = SIMBOLI.charAt(random.nextInt(SIMBOLI.length()));
		return new String(buf);
	}
}
