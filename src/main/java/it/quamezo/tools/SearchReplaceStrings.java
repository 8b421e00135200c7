/*
 * Holds search text, replacement, extensions and a replace flag as public fields.
 */
package it.quamezo.tools;

public class SearchReplaceStrings {
	public String search;
	public String replace;
	public String estensioni;
	public boolean isReplace;
}
