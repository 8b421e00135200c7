/*
 * Pads a string to a fixed width, with spaces on the right or left or zeros on the left, by adding
 * a slice of a constant filler string.
 */
package it.quamezo.util;

public class CharFillString {
    private static final String ZERO =      "0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
    private static final String SPACE =     "                                                                                                                                                                              ";

    /**
     * The pad is the first len minus source.length() characters of SPACE, so len must be at least
     * the source length and the gap no longer than SPACE, or substring throws; "ab" with len 5
     * gives "ab   ".
     */
    public static String spaceFillStringRight(String source, int len) {
        return source + SPACE.substring(0,len-source.length());
    }

    public static String spaceFillStringLeft(String source, int len) {
        return SPACE.substring(0,len-source.length()) + source;
    }

    /**
     * "42" with len 5 gives "00042".
     */
    public static String zeroFillStringLeft(String source, int len) {
        return ZERO.substring(0,len-source.length()) + source;
    }
}
