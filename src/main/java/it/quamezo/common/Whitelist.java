/*
 * Maps a WHITELIST row holding a description and an IP address, and searches those rows. The
 * getters give back trimmed text, or an empty string when unset. findByCR builds a where condition
 * from the criteria's search words, binds each word as a LIKE parameter and returns one page of
 * rows, or AB_EMPTY_VECTUMERATOR on a SQL error.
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

public class Whitelist extends DBAdapter implements Serializable{
	private long id_whitelist;
	private String descrizione;
	private String ipAddress;
	
	
	public Whitelist(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}
	public Whitelist() {
		super();
	}
	public void setId_whitelist(long newId_whitelist) {
		id_whitelist = newId_whitelist;
	}
	@Override
	public void setDescrizione(String newDescrizione) {
		descrizione = newDescrizione;
	}
	public void setIpAddress(String newIpAddress) {
		ipAddress = newIpAddress;
	}
	public long getId_whitelist() {
		return id_whitelist;
	}
	@Override
	public String getDescrizione() {
		return descrizione == null ? "" : descrizione.trim();
	}
	public String getIpAddress() {
		return ipAddress == null ? "" : ipAddress.trim();
	}
	/* (non-Javadoc)
	 * @see it.quamezo.db.DBAdapter#checkDeleteCascade()
	 */
	@Override
	protected ResParm checkDeleteCascade() {
		return new ResParm(true);
	}
	/* (non-Javadoc)
	 * @see it.quamezo.db.DBAdapter#deleteCascade()
	 */
	@Override
	protected void deleteCascade() {
	}

	/**
	 * @return it.quamezo.util.Vectumerator
	 * @param CR WhitelistCR
	 */
	public Vectumerator findByCR(WhitelistCR CR,int pageNumber,int pageRows) {
		// No join and no order: rows come from WHITELIST alone, in whatever order the database
		// returns them.
		String s_Sql_Find = "select  A.* from WHITELIST AS A";
		String s_Sql_Order = "";
		WcString wc = new WcString();
		java.util.List<String> params = new java.util.ArrayList<String>();
	
		// Every space separated word must match description or address, and the words are joined with
		// and. Each word binds two parameters, "%word%" twice.
		if (!CR.getSearchTxt().trim().isEmpty()) {
			StringTokenizer st = new StringTokenizer(CR.getSearchTxt().trim(), " ");			
			StringBuffer txt = new StringBuffer("(");
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				txt.append("(A.descrizione like ? or A.ipAddress like ?)");
				// For the text "10.0 office" the parameters are %10.0%, %10.0%, %office%,
				// %office%, bound to placeholders 1 to 4.
				params.add("%" + token + "%");
				params.add("%" + token + "%");
				if (st.hasMoreTokens()) txt.append(" and ");
			}
			txt.append(")");
			wc.addWc(txt.toString());						
		}
		try	{
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			for (int i = 0; i < params.size(); i++) {
				stmt.setString(i + 1, params.get(i));
			}
			return findRows(stmt,  pageNumber,pageRows );
		} catch (SQLException e) {
			// The pooled connection is dropped before logging, and the empty result that follows
			// looks the same as no match.
			removeCPConnection();
			handleDebug(e);
		}
		return AB_EMPTY_VECTUMERATOR;
	}	
}
