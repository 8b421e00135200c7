/*
 * Represents one language code on top of DBAdapter; the static findAllLangAvailable builds the
 * list of codes from an application parameter.
 */
package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.DBAdapterException;
import it.quamezo.db.ResParm;
import it.quamezo.util.StringTokenizer;
import it.quamezo.util.Vectumerator;

import java.io.Serializable;
import java.sql.SQLException;

public class Lang extends DBAdapter implements Serializable{

	private static final long serialVersionUID=4734855776441745596L;

	protected void deleteCascade(){
		
	}

	
	
	
	/**
	 * Reads the text of the LANG_AVAILABLE parameter and turns each comma-separated token, in
	 * order, into one Lang, e.g. tokens it and en give two entries; tokens are stored as returned,
	 * without trimming here.
	 */
	public static Vectumerator<Lang> findAllLangAvailable(ApplParmFull ap) {
		Vectumerator<Lang> vec = new Vectumerator<Lang>();
		
		String lingue = ap.getParm("LANG_AVAILABLE").getTesto();
		
		StringTokenizer st = new StringTokenizer(lingue, ",");
		
		while (st.hasMoreTokens()) {
			Lang lg = new Lang();
			lg.setLang(st.nextToken());
			vec.add(lg);
		}
		
		return vec;
	}


	/**
	 * Returns null rather than a ResParm, so callers get no result object.
	 */
	@Override
	protected ResParm checkDeleteCascade() throws DBAdapterException, SQLException {
		return null;
	}




	public String getLang() {
		return lang==null?"":lang;
	}




	public void setLang(String lang) {
		this.lang=lang;
	}
	
	private String lang;

}
