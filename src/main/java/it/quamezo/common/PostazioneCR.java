/*
 * Carries search criteria for Postazione lookups on top of CRAdapter, with the same fields as
 * Postazione except that a stampanteLaser value takes the place of stampanteA4 and there is no
 * endpointFirma. Setters store values as given and getters normalize them on read. The
 * TipoPostazione object is fetched lazily from its key through getSecondaryObject and cleared when
 * the key is set.
 */
package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

public class PostazioneCR extends CRAdapter {
	
	private static final long serialVersionUID = -4627724827847959132L;
	
	private long id_postazione;
	private String descrizione;
	private String ipAddress;
	
	private String stampanteLaser;
	private String stampanteEtichette;
	
	private TipoPostazione tipoPostazione;
	private long id_tipoPostazione;
	private String hostname;
	
	public PostazioneCR(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public PostazioneCR() {
		super();
	}

	public void setId_postazione(long newId_postazione) {
		id_postazione = newId_postazione;
	}
	public void setDescrizione(String newDescrizione) {
		descrizione = newDescrizione;
	}
	public void setIpAddress(String newIpAddress) {
		ipAddress = newIpAddress;
	}
	
	public void setStampanteLaser(String newStampanteLaser) {
		stampanteLaser = newStampanteLaser;
	}
	
	public void setStampanteEtichette(String newStampanteEtichette) {
		stampanteEtichette = newStampanteEtichette;
	}
	
	public long getId_postazione() {
		return id_postazione;
	}
	/**
	 * Null becomes an empty string and other values are trimmed; the IP and printer getters behave
	 * the same.
	 */
	public String getDescrizione() {
		return descrizione == null ? "" : descrizione.trim();
	}
	public String getIpAddress() {
		return ipAddress == null ? "" : ipAddress.trim();
	}
	
	public String getStampanteLaser() {
		return stampanteLaser == null ? "" : stampanteLaser.trim();
	}
	
	public String getStampanteEtichette() {
		return stampanteEtichette == null ? "" : stampanteEtichette.trim();
	}


	public TipoPostazione getTipoPostazione() {
		// The field keeps whatever getSecondaryObject returns for the current cached value and
		// key.
		tipoPostazione = (TipoPostazione) getSecondaryObject(tipoPostazione, TipoPostazione.class, getId_tipoPostazione());
		return tipoPostazione;
	}

	public void setTipoPostazione(TipoPostazione tipoPostazione) {
		this.tipoPostazione = tipoPostazione;
	}

	public long getId_tipoPostazione() {
		return id_tipoPostazione;
	}

	public void setId_tipoPostazione(long id_tipoPostazione) {
		this.id_tipoPostazione = id_tipoPostazione;
		// Clearing the object makes the next getTipoPostazione call pass null, not the old key's
		// object, to getSecondaryObject.
		setTipoPostazione(null);
	}

	public String getHostname() {
		// Unlike the other String getters here, null maps to the AB_EMPTY_STRING constant rather
		// than a literal.
		return hostname == null ? AB_EMPTY_STRING : hostname.trim();
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}
	
}
