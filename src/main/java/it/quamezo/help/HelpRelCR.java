/*
 * Search criteria for help links, holding two help ids and their cached Help objects; each id
 * setter drops the matching cached Help so its getter reloads it by the new id. Unlike HelpRel,
 * the link id is held as a String and the second id is named id_help2.
 */
package it.quamezo.help;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

@SuppressWarnings("serial")
public class HelpRelCR extends CRAdapter {

	private String id_helpRel;

	private long id_help1;

	private long id_help2;

	private Help help1;

	private Help help2;

	
	public HelpRelCR(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}
	
	public HelpRelCR() {
		super();
	}
	
	public void setId_helpRel(String newId_helpRel) {
		id_helpRel = newId_helpRel;
	}
	
	public void setId_help1(long newId_help1) {
		id_help1 = newId_help1;
		setHelp1(null);
	}
	public void setId_help2(long newId_help2) {
		id_help2 = newId_help2;
		setHelp2(null);
	}

	public String getId_helpRel() {
		// Null reads as "" and surrounding blanks are trimmed.
		return id_helpRel == null ? "" : id_helpRel.trim();
	}
	
	public long getId_help1() {
		return id_help1;
	}
	
	public long getId_help2() {
		return id_help2;
	}
	
	public void setHelp1(Help newHelp1) {
		help1 = newHelp1;
	}

	public Help getHelp1() {
		help1 = (Help)getSecondaryObject(help1, Help.class, getId_help1());
		return help1;
	}

	public void setHelp2(Help newHelp2) {
		help2 = newHelp2;
	}

	public Help getHelp2() {
		help2 = (Help)getSecondaryObject(help2, Help.class, getId_help2());
		return help2;
	}

	
}
