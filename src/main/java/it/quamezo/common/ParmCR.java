/*
 * Criteria for parameter searches on top of CRAdapter: a parameter type, user, user profile and
 * parameter ids, and two flags.
 */
package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

public class ParmCR extends CRAdapter{

	public ParmCR(){}

	/**
	 * Stores the parameters through setApFull instead of a superclass constructor.
	 */
	public ParmCR(ApplParmFull newAp){
		setApFull(newAp);
	}
	
	/**
	 * Maps null to an empty string but does not trim.
	 */
	public String getTipoParm(){
		return tipoParm==null? "" : tipoParm;
	}

	/**
	 * The parameter is named newTxtRicerca but it sets tipoParm.
	 */
	public void setTipoParm(String newTxtRicerca){
		tipoParm=newTxtRicerca;
	}
	
	private String tipoParm;
	
	private long id_userProfile;
	public long getId_user() {
		return id_user;
	}

	public void setId_user(long id_user) {
		this.id_user=id_user;
	}

	public long getId_userProfile() {
		return id_userProfile;
	}

	public void setId_userProfile(long id_userProfile) {
		this.id_userProfile=id_userProfile;
	}

	public long getFlgAdmin() {
		return flgAdmin;
	}

	public void setFlgAdmin(long flgAdmin) {
		this.flgAdmin=flgAdmin;
	}

	public long getFlgTipo() {
		return flgTipo;
	}

	public void setFlgTipo(long flgTipo) {
		this.flgTipo=flgTipo;
	}

	public long getId_parm() {
		return id_parm;
	}

	public void setId_parm(long id_parm) {
		this.id_parm=id_parm;
	}

	private long id_user;
	
	
	//parametri per la visibilità dei parametri
	private long flgAdmin=-1;
	/**
	 * Both flags start at -1, while the id fields start at 0.
	 */
	private long flgTipo=-1;
	
	private long id_parm;

}
