/*
 * Search criteria for FieldCache on top of CRAdapter: an id, a tag and a description, with the
 * free-text search inherited.
 */
package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

public class FieldCacheCR extends CRAdapter{

	public FieldCacheCR(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public FieldCacheCR() {
	}

	//valore dei compo chiave
	public void setId_fieldCacheS(long newId_fieldCache){
		id_fieldCacheS=newId_fieldCache;
	}

	public void setFieldTagS(String newFieldTag){
		fieldTagS=newFieldTag;
	}

	public void setDescrizioneS(String newDescrizione){
		descrizioneS=newDescrizione;
	}

	//-----getter
	public long getId_fieldCacheS(){
		return id_fieldCacheS;
	}

	/**
	 * findByCR adds the tag filter only when this is non-empty; null and blank both give empty.
	 */
	public String getFieldTagS(){
		return fieldTagS==null?"":fieldTagS.trim();
	}

	public String getDescrizioneS(){
		return descrizioneS==null?"":descrizioneS.trim();
	}

	/**
	 * FieldCache.findByCR reads only fieldTagS from this class; the id and description criteria
	 * are not used there.
	 */
	private long id_fieldCacheS;
	private String fieldTagS;
	private String descrizioneS;

}
