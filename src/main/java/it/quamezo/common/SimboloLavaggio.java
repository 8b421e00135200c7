/*
 * Pairs an integer symbol code with its description; the no-argument constructor leaves code 0 and
 * a null description, which SimboliLavaggio returns for codes missing from its table.
 */
package it.quamezo.common;

public class SimboloLavaggio {

	private int codiceSimbolo;
	private String descrizione;
	
	public SimboloLavaggio(){
		super();
	}
	
	public SimboloLavaggio(int codiceSimbolo, String descrizione){
		this.codiceSimbolo = codiceSimbolo;
		this.descrizione = descrizione;
	}
	
	public int getCodiceSimbolo() {
		return codiceSimbolo;
	}
	public String getDescrizione() {
		return descrizione;
	}
	public void setCodiceSimbolo(int newCodiceSimbolo) {
		codiceSimbolo = newCodiceSimbolo;
	}
	public void setDescrizione(String newDescrizione) {
		descrizione = newDescrizione;
	}
	
}
