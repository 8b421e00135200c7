/*
 * Carries criteria for searching whitelist entries: an id, a description and an IP address, whose
 * text getters return trimmed values, or an empty string when unset.
 */
package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

public class WhitelistCR extends CRAdapter {

	private long id_whitelist;
	private String descrizione;
	private String ipAddress;
	
	
	public WhitelistCR(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}
	public WhitelistCR() {
		super();
	}
	public void setId_whitelist(long newId_whitelist) {
		id_whitelist = newId_whitelist;
	}
	public void setDescrizione(String newDescrizione) {
		descrizione = newDescrizione;
	}
	public void setIpAddress(String newIpAddress) {
		ipAddress = newIpAddress;
	}
	public long getId_whitelist() {
		return id_whitelist;
	}
	public String getDescrizione() {
		return descrizione == null ? "" : descrizione.trim();
	}
	public String getIpAddress() {
		return ipAddress == null ? "" : ipAddress.trim();
	}

}
