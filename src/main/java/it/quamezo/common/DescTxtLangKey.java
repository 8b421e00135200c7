/*
 * Serializable key that names one language-specific description by table, row id, field and
 * language.
 */
package it.quamezo.common;

import java.io.Serializable;

public class DescTxtLangKey implements Serializable {

	public DescTxtLangKey() {
	}

	/**
	 * Goes through the setters, so these values are stored as given, untrimmed and possibly null.
	 */
	public DescTxtLangKey(String newTabella, long newIdTabella, String newCampo, String newLang){
		setTabella(newTabella);
		setIdTabella(newIdTabella);
		setCampo(newCampo);
		setLang(newLang);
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

	//-----getter
	public String getTabella(){
		// Only the getters clean values, trimming and mapping null to an empty string; the fields
		// keep what was set.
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
	
	private String tabella;
	private long idTabella;
	private String campo;
	private String lang;

}
