/*
 * Declares what Postazione offers to callers: setters for its key, description, IP and two printer
 * values, their getters, the type lookup, three finders, the printer names with doubled
 * backslashes, endpointFirma and the combined logon text.
 */
package it.quamezo.common;

import it.quamezo.util.Vectumerator;

public interface PostazioneI {
	
	public void setId_postazione(long newId_postazione);
	public void setDescrizione(String newDescrizione);
	public void setIpAddress(String newIpAddress);
	public void setStampanteA4(String newStampanteA4);
	public void setStampanteEtichette(String newStampanteEtichette);
	
	public long getId_postazione();
	public long getId_tipoPostazione();

	public TipoPostazione getTipoPostazione();

	public String getDescrizione();
	public String getIpAddress();
	public String getStampanteA4();
	public String getStampanteEtichette();
	public Vectumerator<Postazione> findByCR(PostazioneCR CR, int pageNumber, int pageRows);
	public void findByIp(String l_ip);
	public void findByHostname(String l_hostname);
	public String getStampanteA4Script();
	public String getStampanteEtichetteScript();

	public String getEndpointFirma();

	public String getDescrizioneLogon();
}
