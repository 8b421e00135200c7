/*
 * Holds the search criteria for excluded keywords on top of CRAdapter: an id and a key, each read
 * back trimmed. A null id reads as an empty string and a null key as AB_EMPTY_STRING.
 */
package it.quamezo.help;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

/**
 * Help Glossary Excluded words, search arguments.
 * 
 * Words not to be addend in Index
 */
public class ExcludeKeywordsCR extends CRAdapter { /*STARTTAG*/

	private String id_excludeKeywords;
	private String theKey;


	public ExcludeKeywordsCR(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}
	public ExcludeKeywordsCR() {	}

	
	public void setId_excludeKeywords(String newId_excludeKeywords) {
		id_excludeKeywords = newId_excludeKeywords ;
	}
	public String getId_excludeKeywords() {
		return id_excludeKeywords == null ? "" : id_excludeKeywords.trim();
	}
	public String getTheKey() {
		return theKey == null ? AB_EMPTY_STRING : theKey.trim();
	}
	public void setTheKey(String theKey) {
		this.theKey = theKey;
	}
} /*ENDTAG*/
