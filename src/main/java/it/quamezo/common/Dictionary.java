/*
 * Database-backed dictionary entry built on DBAdapter, holding a dictionary id, a language id and
 * a description.
 */
package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;

import java.io.Serializable;

public class Dictionary extends DBAdapter implements Serializable{

	/**
	 * Only this constructor calls the inherited initFields; the ApplParmFull one relies on the
	 * superclass alone.
	 */
	public Dictionary() {
		initFields();
	}

	public Dictionary(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}
	
	/**
	 * Always answers with a ResParm built from true, and deleteCascade below does nothing.
	 */
	protected ResParm checkDeleteCascade() {
		ResParm resp=new ResParm(true);
		return resp;
	}

	protected void deleteCascade(){
		
	}

	public String getDescrizione() {
		// Getters map null to an empty string but, unlike most classes here, do not trim.
		return descrizione==null?"":descrizione;
	}

	public String getId_dictionary() {
		return id_dictionary==null?"":id_dictionary;
	}

	public String getId_language() {
		return id_language==null?"":id_language;
	}

	public void setDescrizione(String newDescrizione) {
		descrizione=newDescrizione;
	}

	public void setId_dictionary(String newId_dictionary) {
		id_dictionary=newId_dictionary;
	}

	public void setId_language(String newId_language) {
		id_language=newId_language;
	}
	
	private String id_dictionary;
	private String id_language;
	private String descrizione;

}
