/*
 * Holds the settings for an encoded field: whether encoding is on, an algorithm flag, and a mode
 * that is MODALITA_MASTER (0) or MODALITA_USER (1).
 */
package it.quamezo.db;

import java.io.Serializable;

public class EncodedField implements Serializable{
	private static final long serialVersionUID = 5011020454180333811L;
	public static final long MODALITA_MASTER = 0;
	public static final long MODALITA_USER = 1;
	public EncodedField(boolean l_codifica,long l_flgAlgoritmo,long l_modalita) {
		flgAlgoritmo = l_flgAlgoritmo;
		codifica = l_codifica;
		flgModalita = l_modalita;
	}
	/**
	 * The default of 1 holds only after the no-argument constructor; the three-argument one
	 * overwrites it.
	 */
	private long flgAlgoritmo = 1;
	private boolean codifica = false;
	
	private long flgModalita;
	public EncodedField() {
		super();
		
	}
	public long getFlgAlgoritmo() {
		return flgAlgoritmo;
	}
	public void setFlgAlgoritmo(long flgAlgoritmo) {
		this.flgAlgoritmo = flgAlgoritmo;
	}
	public boolean isCodifica() {
		return codifica;
	}
	public void setCodifica(boolean codifica) {
		this.codifica = codifica;
	}
	public long getFlgModalita() {
		return flgModalita;
	}
	public void setFlgModalita(long modalita) {
		this.flgModalita = modalita;
	}
	/**
	 * Builds "mode,algorithm,0", e.g. mode 1 and algorithm 1 give "1,1,0".
	 */
	public String getEncodedFieldsPrefix(){
		return getFlgModalita() + "," + getFlgAlgoritmo() + ",0";
	}
	/**
	 * Any mode other than 0 or 1 gives an empty label.
	 */
	public static final String getModalita(long l_flgModalita){
		if (l_flgModalita == MODALITA_MASTER)
			return "Master Key";
		else if (l_flgModalita == MODALITA_USER)
			return "User";
		return "";
	}
}
