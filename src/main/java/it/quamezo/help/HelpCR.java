/*
 * Search criteria for help entries: descriptions, texts and keywords in Italian and English, tree
 * data (parent id, level, indices, leaf flag, order), visibility and type flags, a code and an
 * export path. The string getters never return null, and all of them except getStrPathExport also
 * trim. Changing the parent id discards the cached parent Help, so getHelpPadre loads the one that
 * matches the new id.
 */
package it.quamezo.help;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

@SuppressWarnings("serial")
public class HelpCR extends CRAdapter {

	private long id_help;

	private long id_helpPadre;

	private String descrizione_it;

	private String descrizione_en;

	private long livello;

	private String indici;

	private long flgFoglia;

	/**
	 * Starts at -1, while every other numeric criterion starts at 0, so a 0 set by a caller can be
	 * told apart from the untouched value.
	 */
	private long flgVisibile = -1;

	private long ordine;

	private long flgTipoHelp;

	private String text_it;

	private String text_en;

	private String keywords_it;

	private String keywords_en;

	private Help helpPadre;
	
	private String codice;
	
	private String strPathExport;
	


	
	public HelpCR(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}
	
	public HelpCR() {
		super();
	}
	
	public void setId_help(long newId_help) {
		id_help = newId_help;
	}

	public void setId_helpPadre(long newId_helpPadre) {
		id_helpPadre = newId_helpPadre;
		// Drop the cached parent so the next getHelpPadre call resolves it from the new id instead
		// of returning the old parent.
		setHelpPadre(null);
	}

	public void setDescrizione_it(String newDescrizione_it) {
		descrizione_it = newDescrizione_it;
	}

	public void setDescrizione_en(String newDescrizione_en) {
		descrizione_en = newDescrizione_en;
	}

	public void setLivello(long newLivello) {
		livello = newLivello;
	}

	public void setIndici(String newIndici) {
		indici = newIndici;
	}

	public void setFlgFoglia(long newFlgFoglia) {
		flgFoglia = newFlgFoglia;
	}

	public void setFlgVisibile(long newFlgNascondi) {
		flgVisibile = newFlgNascondi;
	}

	public void setOrdine(long newOrdine) {
		ordine = newOrdine;
	}

	public void setFlgTipoHelp(long newFlgTipoHelp) {
		flgTipoHelp = newFlgTipoHelp;
	}

	public void setText_it(String newText_it) {
		text_it = newText_it;
	}

	public void setText_en(String newText_en) {
		text_en = newText_en;
	}

	public void setKeywords_it(String newKeywords_it) {
		keywords_it = newKeywords_it;
	}

	public void setKeywords_en(String newKeywords_en) {
		keywords_en = newKeywords_en;
	}

	public long getId_help() {
		return id_help;
	}

	public long getId_helpPadre() {
		return id_helpPadre;
	}

	public String getDescrizione_it() {
		// Null becomes "" and surrounding blanks are removed, so "  guida " reads as "guida"; the
		// other trimmed getters below behave the same way.
		return descrizione_it == null ? "" : descrizione_it.trim();
	}

	public String getDescrizione_en() {
		return descrizione_en == null ? "" : descrizione_en.trim();
	}

	public long getLivello() {
		return livello;
	}

	public String getIndici() {
		return indici == null ? "" : indici.trim();
	}

	public long getFlgFoglia() {
		return flgFoglia;
	}

	public long getFlgVisibile() {
		return flgVisibile;
	}

	public long getOrdine() {
		return ordine;
	}

	public long getFlgTipoHelp() {
		return flgTipoHelp;
	}

	public String getText_it() {
		return text_it == null ? "" : text_it.trim();
	}

	public String getText_en() {
		return text_en == null ? "" : text_en.trim();
	}

	public String getKeywords_it() {
		return keywords_it == null ? "" : keywords_it.trim();
	}

	public String getKeywords_en() {
		return keywords_en == null ? "" : keywords_en.trim();
	}

	public void setHelpPadre(Help newHelpPadre) {
		helpPadre = newHelpPadre;
	}

	public Help getHelpPadre() {
		// The cached parent and the current parent id go to getSecondaryObject, and whatever it
		// returns replaces the cache.
		helpPadre = (Help)getSecondaryObject(helpPadre, Help.class, getId_helpPadre());
		return helpPadre;
	}

	public String getCodice() {
		// Null gives AB_EMPTY_STRING rather than a literal "".
		return codice == null ? AB_EMPTY_STRING : codice.trim();
	}

	public void setCodice(String codice) {
		this.codice = codice;
	}		
	
	public String getStrPathExport() {
		// When unset this reads as the literal "xyz"; a set value is returned as is, without
		// trimming.
		return strPathExport==null ? "xyz"  : strPathExport;
	}

	public void setStrPathExport(String pathExport) {
		strPathExport = pathExport;
	}


	
}
