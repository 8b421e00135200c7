/*
 * Carries company search criteria on top of CRAdapter: cognome, nome, indirizzo, numeroCivico, the
 * comune's description, province and cap, capZona, the nation's description, codFisc, pIva, two
 * e-mail and two telephone fields, cellulare, fax, nota, imgTmst and id_ditta. The ApplParmFull
 * constructor hands its argument to the superclass, while the empty one does nothing. Setters
 * store values as given and the getters clean them on the way out, so a criterion set to null, to
 * spaces or never set all read back the same.
 */
package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

public class DittaCR extends CRAdapter{

	public DittaCR(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public DittaCR() {
	}

	//valore dei compo chiave
	public void setCognome(String newCognome){
		// Setters keep the raw value, spaces and null included; all cleaning happens in the
		// getters.
		cognome=newCognome;
	}
	
	public void setNome(String newNome){
		nome=newNome;
	}

	public void setIndirizzo(String newIndirizzo){
		indirizzo=newIndirizzo;
	}

	public void setNumeroCivico(String newNumeroCivico){
		numeroCivico=newNumeroCivico;
	}

	public void setDescrizioneComune(String newDescrizioneComune){
		descrizioneComune=newDescrizioneComune;
	}

	public void setProvinciaComune(String newProvinciaComune){
		provinciaComune=newProvinciaComune;
	}

	public void setCapComune(String newCapComune){
		capComune=newCapComune;
	}

	public void setCapZona(String newCapZona){
		capZona=newCapZona;
	}

	public void setDescrizioneNazione(String newDescrizioneNazione){
		descrizioneNazione=newDescrizioneNazione;
	}

	public void setCodFisc(String newCodFisc){
		codFisc=newCodFisc;
	}

	public void setPIva(String newPIva){
		pIva=newPIva;
	}

	public void setEMail(String newEMail){
		eMail=newEMail;
	}

	public void setEMailAmm(String newEMailAmm){
		eMailAmm=newEMailAmm;
	}

	public void setCellulare(String newCellulare){
		cellulare=newCellulare;
	}

	public void setTelefono(String newTelefono){
		telefono=newTelefono;
	}

	public void setTelefonoAmm(String newTelefonoAmm){
		telefonoAmm=newTelefonoAmm;
	}

	public void setFax(String newFax){
		fax=newFax;
	}

	public void setNota(String newNota){
		nota=newNota;
	}

	/**
	 * imgTmst is kept as a String like the rest, so it is trimmed and defaulted to empty rather
	 * than parsed.
	 */
	public void setImgTmst(String newImgTmst){
		imgTmst=newImgTmst;
	}

	//-----getter
	public String getCognome(){
		// This getter and every other String getter trim on each call and return an empty string
		// for null, so a value set as "  abc " reads back as "abc".
		return cognome==null?"":cognome.trim();
	}
	
	public String getNome(){
		return nome==null?"":nome.trim();
	}

	public String getIndirizzo(){
		return indirizzo==null?"":indirizzo.trim();
	}

	public String getNumeroCivico(){
		return numeroCivico==null?"":numeroCivico.trim();
	}

	public String getDescrizioneComune(){
		return descrizioneComune==null?"":descrizioneComune.trim();
	}

	public String getProvinciaComune(){
		return provinciaComune==null?"":provinciaComune.trim();
	}

	public String getCapComune(){
		return capComune==null?"":capComune.trim();
	}

	public String getCapZona(){
		return capZona==null?"":capZona.trim();
	}

	public String getDescrizioneNazione(){
		return descrizioneNazione==null?"":descrizioneNazione.trim();
	}

	public String getCodFisc(){
		return codFisc==null?"":codFisc.trim();
	}

	public String getPIva(){
		return pIva==null?"":pIva.trim();
	}

	public String getEMail(){
		return eMail==null?"":eMail.trim();
	}

	public String getEMailAmm(){
		return eMailAmm==null?"":eMailAmm.trim();
	}

	public String getCellulare(){
		return cellulare==null?"":cellulare.trim();
	}

	public String getTelefono(){
		return telefono==null?"":telefono.trim();
	}

	public String getTelefonoAmm(){
		return telefonoAmm==null?"":telefonoAmm.trim();
	}

	public String getFax(){
		return fax==null?"":fax.trim();
	}

	public String getNota(){
		return nota==null?"":nota.trim();
	}

	public String getImgTmst(){
		return imgTmst==null?"":imgTmst.trim();
	}

	private String cognome;
	private String nome;
	private String indirizzo;
	private String numeroCivico;
	private String descrizioneComune;
	private String provinciaComune;
	private String capComune;
	private String capZona;
	private String descrizioneNazione;
	private String codFisc;
	private String pIva;
	private String eMail;
	private String eMailAmm;
	private String cellulare;
	private String telefono;
	private String telefonoAmm;
	private String fax;
	private String nota;
	private String imgTmst;
	/**
	 * Unlike the String criteria, id_ditta is a primitive long, so an unset criterion reads 0
	 * instead of an empty string, and its getter does no cleaning.
	 */
	private long id_ditta;
	public long getId_ditta() {
		return id_ditta;
	}

	public void setId_ditta(long id_ditta) {
		// The parameter shares the field's name, so this. is needed to assign the field instead of
		// the parameter.
		this.id_ditta=id_ditta;
	}

}
