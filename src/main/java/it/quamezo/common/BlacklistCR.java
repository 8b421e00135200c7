/*
 * Holds the search criteria passed to Blacklist.findByCR, which reads only getSearchTxt
 * (inherited) and getFlgAttivo. The other fields are stored and returned with null turned into an
 * empty string.
 */
package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

public class BlacklistCR extends CRAdapter {

	private static final long serialVersionUID = -8588412967337016926L;

	private long id_blacklist;
	/**
	 * -1 means no filter on the active flag; findByCR filters only for 0 or 1.
	 */
	private long flgAttivo = -1;
	private String ipAddress;
	private String eMail;
	private String descrizione;

	public BlacklistCR(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public BlacklistCR() {
		super();
	}

	public void setId_blacklist(long newId_blackList) {
		id_blacklist = newId_blackList;
	}

	public void setFlgAttivo(long newFlgAttivo) {
		flgAttivo = newFlgAttivo;
	}

	public void setIpAddress(String newIpAddress) {
		ipAddress = newIpAddress;
	}

	public void setEMail(String newEMail) {
		eMail = newEMail;
	}

	public long getId_blacklist() {
		return id_blacklist;
	}

	public long getFlgAttivo() {
		return flgAttivo;
	}

	public String getIpAddress() {
		return (ipAddress == null ? "" : ipAddress.trim());
	}

	public String getEMail() {
		return (eMail == null ? "" : eMail.trim());
	}

	public String getDescrizione() {
		return (descrizione == null ? AB_EMPTY_STRING : descrizione.trim());
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

}
