/*
 * Models one row of the POSTAZIONE table through DBAdapter: a description, an IP address, a
 * hostname, stampanteA4 and stampanteEtichette values, an endpointFirma value and the key of a
 * TipoPostazione. Setters store values as given, and every String getter turns null into an empty
 * string and trims otherwise. The three finders build a select on POSTAZIONE, bind their values to
 * a PreparedStatement and hand it to findRows or findFirstRecord, passing any SQLException to
 * handleDebug instead of throwing it. The TipoPostazione object is fetched lazily from its key and
 * dropped when the key changes, and getDescrizioneLogon joins the description, the IP and
 * whichever other values are non-empty into one text separated by <br>.
 */
package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.db.WcString;
import it.quamezo.util.StringTokenizer;
import it.quamezo.util.Vectumerator;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Postazione extends DBAdapter implements PostazioneI, Serializable {

	private static final long serialVersionUID = -8782732844262606524L;
	
	private long id_postazione;
	private String descrizione;
	private String ipAddress;
	private String stampanteA4;
	private String stampanteEtichette;
	
	private String endpointFirma;
	
	private String hostname;
	
	/**
	 * Key of the related TipoPostazione; the tipoPostazione field below caches the object resolved
	 * for this key and is reset to null each time setId_tipoPostazione runs.
	 */
	private long id_tipoPostazione;
	private TipoPostazione tipoPostazione;
	
	public Postazione(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}
	
	public Postazione() {
		super();
	}
	
	public void setId_postazione(long newId_postazione) {
		id_postazione = newId_postazione;
	}
	/**
	 * Raw values are kept, so a field may still hold null or padded text; only the getters
	 * normalize.
	 */
	public void setDescrizione(String newDescrizione) {
		descrizione = newDescrizione;
	}
	public void setIpAddress(String newIpAddress) {
		ipAddress = newIpAddress;
	}
	public void setStampanteA4(String newStampanteLaser) {
		stampanteA4 = newStampanteLaser;
	}
	public void setStampanteEtichette(String newStampanteEtichette) {
		stampanteEtichette = newStampanteEtichette;
	}
	
	public long getId_postazione() {
		return id_postazione;
	}
	/**
	 * Null gives an empty string and other values are trimmed, e.g. "  Cassa " is returned as
	 * "Cassa"; getIpAddress, the printer getters, getHostname and getEndpointFirma follow the same
	 * rule.
	 */
	public String getDescrizione() {
		return descrizione == null ? "" : descrizione.trim();
	}
	public String getIpAddress() {
		return ipAddress == null ? "" : ipAddress.trim();
	}
	public String getStampanteA4() {
		return stampanteA4 == null ? "" : stampanteA4.trim();
	}
	public String getStampanteEtichette() {
		return stampanteEtichette == null ? "" : stampanteEtichette.trim();
	}
	
	/**
	 * Builds a ResParm from true without looking at any related data, whatever rows exist.
	 */
	protected ResParm checkDeleteCascade() {
		return new ResParm(true);
	}

	protected void deleteCascade() {
		// Non faccio assolutamente niente...
	}
	

	/**
	 * Each word of the search text must match one of two columns, and the words are joined with
	 * "and". For example, "ab cd" gives ((A.descrizione like ? or A.hostname like ?) and
	 * (A.descrizione like ? or A.hostname like ?)) with parameters %ab%, %ab%, %cd%, %cd%. A blank
	 * search adds no condition and lists every row ordered by descrizione.
	 */
	public Vectumerator<Postazione> findByCR(PostazioneCR CR, int pageNumber, int pageRows) {
		String s_Sql_Find = "select  A.* from POSTAZIONE AS A";
		String s_Sql_Order = " order By A.descrizione";
		
		WcString wc = new WcString();
		List<String> params = new ArrayList<>();
		
		// The search text is trimmed before the test, so text made only of spaces counts as blank.
		if(!CR.getSearchTxt().trim().isEmpty()) {
			StringTokenizer st = new StringTokenizer(CR.getSearchTxt().trim(), " ");
			StringBuffer txt = new StringBuffer("(");
			while (st.hasMoreTokens()){
		    	String token = st.nextToken();
		    	// Each word adds two placeholders and, just below, two parameters in the same
		    	// order, so params.get(k) always matches the k-th placeholder in the SQL.
		    	txt.append("(A.descrizione like ? or A.hostname like ?)");
		    	params.add("%" + token + "%");
		    	params.add("%" + token + "%");
		    	// The joiner goes only between groups, so the last group is followed directly by
		    	// the closing parenthesis.
		    	if(st.hasMoreTokens()){
		    		txt.append(" and ");
		    	}
		    }
			txt.append(")");
			wc.addWc(txt.toString());
		}
				
		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			// JDBC parameter indexes start at 1, hence i + 1: params.get(0) binds the first
			// placeholder.
			for (int i = 0; i < params.size(); i++) {
				stmt.setString(i + 1, params.get(i));
			}
			// Paging is left to findRows with the given page number and page size; the cast
			// narrows its result to Postazione elements.
			return (Vectumerator<Postazione>) findRows(stmt, pageNumber, pageRows);
		} catch (SQLException e) {
			// After a SQL failure the method falls back to AB_EMPTY_VECTUMERATOR, so the caller
			// gets no exception.
			handleDebug(e);
		}
		return (Vectumerator<Postazione>) AB_EMPTY_VECTUMERATOR;
	}
	
	/**
	 * Matches the IP exactly with = rather than like, and returns nothing; the query has no order
	 * by, so when several rows share the IP the row findFirstRecord sees first is not fixed by the
	 * SQL.
	 */
	public void findByIp(String l_ip) {
		String s_Sql_Find = "select  A.* from POSTAZIONE AS A";
		String s_Sql_Order = "";
		
		WcString wc = new WcString();
		
		wc.addWc("A.ipAddress=?");
				
		PreparedStatement stmt;
		try {
			stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			stmt.setString(1, l_ip);
			findFirstRecord(stmt);
		} catch (SQLException e) {
			handleDebug(e);
		}
	}

	/**
	 * Same exact-match lookup as findByIp, on the hostname column instead of the IP.
	 */
	public void findByHostname(String l_hostname) {
		String s_Sql_Find = "select  A.* from POSTAZIONE AS A";
		String s_Sql_Order = "";
		
		WcString wc = new WcString();
		
		wc.addWc("A.hostname=?");
				
		PreparedStatement stmt;
		try {
			stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			stmt.setString(1, l_hostname);
			findFirstRecord(stmt);
		} catch (SQLException e) {
			handleDebug(e);
		}
	}
	
	public String getStampanteA4Script() {
		// The regex matches one backslash and the replacement writes two, so every backslash is
		// doubled, e.g. \\srv\lab becomes \\\\srv\\lab; a null printer value yields an empty
		// string.
		return getStampanteA4().replaceAll("\\\\", "\\\\\\\\");
	}
	
	public String getStampanteEtichetteScript() {
		return getStampanteEtichette().replaceAll("\\\\", "\\\\\\\\");
	}

	public String getHostname() {
		return hostname == null ? "" : hostname.trim();
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getEndpointFirma() {
		return endpointFirma == null ? "" : endpointFirma.trim();
	}

	public void setEndpointFirma(String endpointFirma) {
		this.endpointFirma = endpointFirma;
	}

	public long getId_tipoPostazione() {
		return id_tipoPostazione;
	}

	public void setId_tipoPostazione(long id_tipoPostazione) {
		this.id_tipoPostazione = id_tipoPostazione;
		// Dropping the cached object means the next getTipoPostazione call passes null, not the
		// object of the old key, to getSecondaryObject.
		setTipoPostazione(null);
	}

	public TipoPostazione getTipoPostazione() {
		// Stores whatever getSecondaryObject returns for the current cached value and key, so
		// later calls pass that object back in.
		tipoPostazione = (TipoPostazione) getSecondaryObject(tipoPostazione, TipoPostazione.class, getId_tipoPostazione());
		return tipoPostazione;
	}

	public void setTipoPostazione(TipoPostazione tipoPostazione) {
		this.tipoPostazione = tipoPostazione;
	}
	
	/**
	 * Description and IP are always written, even when empty, while the other four lines appear
	 * only if non-empty; e.g. description "Cassa", null IP and A4 "PR1" give "Descrizione:
	 * Cassa<br>Indirizzo IP: <br>Stampante A4: PR1".
	 */
	public String getDescrizioneLogon() {
		
		StringBuilder sb = new StringBuilder("Descrizione: ");
		sb.append(getDescrizione());
		sb.append("<br>Indirizzo IP: ");
		sb.append(getIpAddress());
		
		if(! getHostname().isEmpty()) {
			sb.append("<br>Hostname: ");
			sb.append(getHostname());
		}
		
		if(! getStampanteA4().isEmpty()) {
			sb.append("<br>Stampante A4: ");
			sb.append(getStampanteA4());
		}
		
		if(! getStampanteEtichette().isEmpty()) {
			sb.append("<br>Stampante Etichetyte: ");
			sb.append(getStampanteEtichette());
		}
		
		if(! getEndpointFirma().isEmpty()) {
			sb.append("<br>Endpoint Firma: ");
			sb.append(getEndpointFirma());
		}

		return sb.toString();
	}
}
