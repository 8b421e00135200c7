/*
 * Holds criteria for a language-specific description on top of CRAdapter: table name, row id,
 * field, language and the description text. The ApplParmFull constructor passes it to the
 * superclass; the empty one leaves that for later.
 */
package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

public class DescTxtLangCR extends CRAdapter{

	public DescTxtLangCR(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public DescTxtLangCR() {
	}

	//valore dei compo chiave - nella tabella relativa
	public void setTabella(String newTabella){
		tabella=newTabella;
	}
	
	public void setIdTabella(long newIdTabella){
		idTabella=newIdTabella;
	}

	public void setCampo(String newCampo){
		campo=newCampo;
	}
	
	public void setLang(String newLang){
		lang=newLang;
	}
	
	public void setDescrizione(String newDescrizione){
		descrizione=newDescrizione;
	}
	
	//-----getter
	public String getTabella(){
		// Each String getter trims and turns null into an empty string, so callers can compare
		// without null checks; idTabella is a primitive and reads 0 when unset.
		return tabella==null?"":tabella.trim();
	}

	public long getIdTabella(){
		return idTabella;
	}
	
	public String getCampo(){
		return campo==null?"":campo.trim();
	}
	
	public String getLang(){
		return lang==null?"":lang.trim();
	}

	public String getDescrizione(){
		return descrizione==null?"":descrizione.trim();
	}

	private String tabella;
	private long idTabella;
	private String campo;
	private String lang;
	private String descrizione;

}
