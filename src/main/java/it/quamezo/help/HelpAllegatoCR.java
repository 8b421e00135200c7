/*
 * Search criteria for attachments: an attachment id, a help id, a file name and the Help that the
 * help id resolves to. Setting the help id drops the cached Help, so getHelp looks it up again for
 * the new id.
 */
package it.quamezo.help;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

@SuppressWarnings("serial")
public class HelpAllegatoCR extends CRAdapter {

	private long id_helpAllegato;

	private long id_help;

	private String nomeFile;
	
	private Help help;

	public HelpAllegatoCR(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}
	
	public HelpAllegatoCR() {
		super();
	}
		
	public void setId_helpAllegato(long newId_allegato) {
		id_helpAllegato = newId_allegato;
	}

	public void setId_help(long newId_help) {
		id_help = newId_help;
		setHelp(null);
	}

	public void setNomeFile(String newNomeFile) {
		nomeFile = newNomeFile;
	}

	public long getId_helpAllegato() {
		return id_helpAllegato;
	}
	
	public long getId_help() {
		return id_help;
	}

	public String getNomeFile() {
		return nomeFile == null ? "" : nomeFile;
	}
	
	public void setHelp(Help newHelp) {
		help = newHelp;
	}

	/**
	 * Passes the cached Help and the current id to getSecondaryObject and keeps whatever it
	 * returns as the new cache.
	 */
	public Help getHelp() {
		help = (Help)getSecondaryObject(help, Help.class, getId_help());
		return help;
	}

}
