/*
 * Search criteria for help keywords: keyword id, language, key text and owning help id, plus the
 * Help that id resolves to. The string getters turn null into "" and trim, and setId_help clears
 * the cached Help so getHelp looks it up again for the new id.
 */
package it.quamezo.help;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

@SuppressWarnings("serial")
public class HelpKeywordCR extends CRAdapter {

	private long id_helpKeyword;

	private String lang;

	private String theKey;

	private long id_help;

	private Help help;
	
	public HelpKeywordCR(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public HelpKeywordCR() {
		super();
	}

	public void setId_helpKeyword(long newId_helpKeyword) {
		id_helpKeyword = newId_helpKeyword;
	}

	public void setLang(String newLang) {
		lang = newLang;
	}

	public void setTheKey(String newTheKey) {
		theKey = newTheKey;
	}

	public void setId_help(long newId_help) {
		id_help = newId_help;
		setHelp(null);
	}

	public long getId_helpKeyword() {
		return id_helpKeyword;
	}

	public String getLang() {
		return lang == null ? "" : lang.trim();
	}

	public String getTheKey() {
		return theKey == null ? "" : theKey.trim();
	}

	public long getId_help() {
		return id_help;
	}

	public void setHelp(Help newHelp) {
		help = newHelp;
	}

	public Help getHelp() {
		help = (Help)getSecondaryObject(help, Help.class, getId_help());
		return help;
	}


}
