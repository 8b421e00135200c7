/*
 * Reads and deletes DESC_TXT_LANG rows, each holding a long and a short text for one field (campo)
 * of one record (tabella, idTabella) in one language. Finders build a WHERE clause with WcString
 * and bind string values in placeholder order. They then delegate to the inherited findRows,
 * findFirstRecord or delete. On SQLException they call removeCPConnection, log through
 * handleDebug, and return an empty result or a failed ResParm. fillFields then applies a
 * per-column case rule to each loaded row; the rule comes from Access and is cached in a static
 * table that resetHashtables clears.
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

public class DescTxtLang extends DBAdapter implements Serializable {

	/**
	 * Shared by all instances: the key is table name plus application code, then campo maps to its
	 * case rule (see fillFields).
	 */
	private static Hashtable<String, Hashtable<String, Integer>> initTableDescLangDescriptorDb;
	
	private String tabella;
	private long idTabella;
	private String campo;
	private String lang;
	private String descrizione;
	private String descrizione254;

	public DescTxtLang(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public DescTxtLang() {
	}

	public void setTabella(String newTabella) {
		tabella = newTabella;
	}

	public void setIdTabella(long newIdTabella) {
		idTabella = newIdTabella;
	}

	public void setCampo(String newCampo) {
		campo = newCampo;
	}

	public void setLang(String newLang) {
		lang = newLang;
	}

	@Override
	public void setDescrizione(String newDescrizione) {
		descrizione = newDescrizione;
	}

	public String getTabella() {
		return (tabella == null ? "" : tabella.trim());
	}

	public long getIdTabella() {
		return idTabella;
	}

	public String getCampo() {
		return (campo == null ? "" : campo.trim());
	}

	public String getLang() {
		return (lang == null ? "" : lang.trim());
	}

	public String getDescrizioneScript() {
		return prepareScriptString(getDescrizione(), true, false);
	}

	@Override
	protected ResParm checkDeleteCascade() {
		return new ResParm(true);
	}

	@Override
	protected void deleteCascade() {
	}

	/**
	 * Each search word must appear in descrizione or descrizione254; words are ANDed, with no
	 * other filter and no ordering.
	 */
	public Vectumerator<DescTxtLang> findByCR(DescTxtLangCR CR, int pageNumber, int pageRows) {
		String s_Sql_Find = "select  A.* from DESC_TXT_LANG AS A";
		String s_Sql_Order = "";
		WcString wc = new WcString();
		ArrayList<String> params = new ArrayList<>();

		if (!CR.getSearchTxt().trim().isEmpty()) {
						
			// Example: "red car" gives two groups and four parameters: "%red%", "%red%", "%car%",
			// "%car%".
			StringTokenizer st = new StringTokenizer(CR.getSearchTxt().trim(), " ");
			StringBuffer txt = new StringBuffer("(");
			while (st.hasMoreTokens()) {
				String token =  st.nextToken();
				txt.append("(A.descrizione like ? or A.descrizione254 like ?)");
				params.add("%" + token + "%");
				params.add("%" + token + "%");
				if (st.hasMoreTokens()) {
					txt.append(" and ");
				}
			}
			txt.append(")");
			wc.addWc(txt.toString());
		}

		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			for (int i = 0; i < params.size(); i++) {
				stmt.setString(i + 1, params.get(i));
			}
			return (Vectumerator<DescTxtLang>) findRows(stmt, pageNumber, pageRows);
		} catch (SQLException e) {
			// The connection is dropped before logging, so a later call starts from a new one.
			removeCPConnection();
			handleDebug(e);
			return (Vectumerator<DescTxtLang>) AB_EMPTY_VECTUMERATOR;
		}
	}

	public String getDescrizione254() {
		return (descrizione254 == null ? "" : descrizione254.trim());
	}

	public void setDescrizione254(String descrizione254) {
		this.descrizione254 = descrizione254;
	}

	@Override
	public String getDescrizione() {
		return (descrizione == null ? "" : descrizione.trim());
	}

	public String getDescrizione254Script() {
		return prepareScriptString(getDescrizione254(), true, false);
	}

	/**
	 * Looks up the text of one field of one record in one language.
	 */
	public void findByIdtabellaLangTabellaCampo(long l_idTabella, String l_lang, String l_tabella, String l_campo) {
		String s_Sql_Find = "select  A.* from DESC_TXT_LANG AS A";
		String s_Sql_Order = "";
		WcString wc = new WcString();

		// idTabella is a long and goes into the SQL text; the three string values are bound as
		// parameters instead.
		wc.addWc("A.idTabella=" + l_idTabella);
		wc.addWc("A.lang=?");
		wc.addWc("A.tabella=?");
		wc.addWc("A.campo=?");

		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			// The binding order lang, tabella, campo must follow the order of the addWc calls
			// above.
			stmt.setString(1, l_lang);
			stmt.setString(2, l_tabella);
			stmt.setString(3, l_campo);
			findFirstRecord(stmt);
		} catch (SQLException e) {
			removeCPConnection();
			handleDebug(e);
		}
	}

	/**
	 * Returns all fields of one record in one language.
	 */
	public Vectumerator<DescTxtLang> findCampiByIdtabellaLangTabella(long l_idTabella, String l_lang, String l_tabella) {
		String s_Sql_Find = "select  A.* from DESC_TXT_LANG AS A";
		String s_Sql_Order = "";
		WcString wc = new WcString();

		wc.addWc("A.idTabella=" + l_idTabella);
		wc.addWc("A.lang=?");
		wc.addWc("A.tabella=?");

		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			stmt.setString(1, l_lang);
			stmt.setString(2, l_tabella);
			return (Vectumerator<DescTxtLang>) findRows(stmt);
		} catch (SQLException e) {
			removeCPConnection();
			handleDebug(e);
			return (Vectumerator<DescTxtLang>) AB_EMPTY_VECTUMERATOR;
		}
	}

	@Override
	protected final int getStringValueCase(String l_columnName) {
		return 0;
	}
	
	/**
	 * Selects only the campo column, so the other fields of the returned rows are not filled from
	 * this query.
	 */
	public Vectumerator<? extends DBAdapter> findCampiTabella(String l_tabella) {
		String s_Sql_Find = "select  A.campo from DESC_TXT_LANG AS A";
		String s_Sql_Order = "";
		WcString wc = new WcString();

		wc.addWc("A.tabella=?");

		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			stmt.setString(1, l_tabella);
			return findRows(stmt);
		} catch (SQLException e) {
			removeCPConnection();
			handleDebug(e);
			return AB_EMPTY_VECTUMERATOR;
		}
	}

	/**
	 * Deletes every field and language row for one record, and returns a failed ResParm carrying
	 * the exception if the statement cannot be prepared.
	 */
	public ResParm deleteByTabellaIdtabella(String l_tabella, long l_id_tabella) {
		String s_Sql_Find = "delete from DESC_TXT_LANG ";
		WcString wc = new WcString();

		wc.addWc("tabella=?");
		wc.addWc("idTabella=" + l_id_tabella);

		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString());
			stmt.setString(1, l_tabella);
			return delete(stmt);
		} catch (SQLException e) {
			removeCPConnection();
			handleDebug(e);
			return new ResParm(false, e);
		}
	}

	/**
	 * An empty l_lang returns the texts of a record in every language; a null l_lang would fail at
	 * isEmpty.
	 */
	public Vectumerator findAllTxtByIdLangTable(long l_idTabella, String l_lang, String l_tabella) {
		String s_Sql_Find = "select  A.* from DESC_TXT_LANG AS A";
		String s_Sql_Order = "";
		WcString wc = new WcString();
		ArrayList<String> params = new ArrayList<>();

		wc.addWc("A.idTabella=" + l_idTabella);
		// The lang parameter is added only together with its placeholder, so indexes stay aligned:
		// with a language the binds are lang then tabella, otherwise tabella alone.
		if (!l_lang.isEmpty()) {
			wc.addWc("A.lang=?");
			params.add(l_lang);
		}
		wc.addWc("A.tabella=?");
		params.add(l_tabella);

		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			for (int i = 0; i < params.size(); i++) {
				stmt.setString(i + 1, params.get(i));
			}
			return findRows(stmt);
		} catch (SQLException e) {
			removeCPConnection();
			handleDebug(e);
			return AB_EMPTY_VECTUMERATOR;
		}
	}

	/**
	 * Clears the static case cache, so the next loaded rows read their rules from Access again.
	 */
	public static void resetHashtables() {
		if (initTableDescLangDescriptorDb != null)
			initTableDescLangDescriptorDb.clear();
	}
	
	/**
	 * Creates the cache on first use.
	 */
	private static Hashtable<String, Hashtable<String, Integer>> getInitTableDescLangDescriptorDb(){
		if (initTableDescLangDescriptorDb == null) {
			initTableDescLangDescriptorDb = new Hashtable<>();
		}
		return initTableDescLangDescriptorDb;
	}

	@Override
	protected void fillFields(ResultSet rst) {
		// The base fill runs first so getTabella, getCampo and the texts are set before the case
		// rule is looked up.
		super.fillFields(rst);

		// 0 = nessuna conversione, 1 = maiuscolo, 2 = minuscolo, 3 = prima lettera maiuscola
		int l_stringCaseValue = 0;
		// cache per tabella + codice applicazione: campo -> case
		Hashtable<String, Integer> columnDescriptorHT = getInitTableDescLangDescriptorDb().get(getTabella() + getApFull().getApCode());

		// A cached entry skips the Access lookup; on a miss, an Access object is loaded by table
		// name and its rule for campo is stored.
		if (columnDescriptorHT != null && columnDescriptorHT.containsKey(getCampo())) {
			// Colonna già in cache
			l_stringCaseValue = columnDescriptorHT.get(getCampo()).intValue();
		} else {
			// Colonna non in cache, legge il case da Access
			Access access = new Access(getApFull());
			access.findByPrimaryKey(getTabella());
			l_stringCaseValue = access.getTableColumnStringValueCase(getCampo());

			if (columnDescriptorHT == null) {
				columnDescriptorHT = new Hashtable<>();
			}
			columnDescriptorHT.put(getCampo(), Integer.valueOf(l_stringCaseValue));
			// Putting the map back is needed when it was just created; for an existing map it
			// replaces the entry with itself.
			getInitTableDescLangDescriptorDb().put(getTabella() + getApFull().getApCode(), columnDescriptorHT);
		}

		// Ora applica il case al risultato
		if (l_stringCaseValue != 0) {
			// Example: with rule 1, "caffè 2 &euro;" becomes "CAFFÈ 2 &euro;".
			switch (l_stringCaseValue) {
			case 1: {
				String temp = getDescrizione();
				if (temp != null) {
					temp = temp.toUpperCase();
					// toUpperCase turns the "&euro;" entity into "&EURO;", so it is restored here.
					temp = temp.replaceAll("&EURO;", "&euro;");
				}
				setDescrizione(temp);

				temp = getDescrizione254();
				if (temp != null) {
					temp = temp.toUpperCase();
					temp = temp.replaceAll("&EURO;", "&euro;");
				}
				setDescrizione254(temp);
				break;
			}

			case 2: {
				String temp = getDescrizione();
				if (temp != null) {
					temp = temp.toLowerCase();
				}
				setDescrizione(temp);

				temp = getDescrizione254();
				if (temp != null) {
					temp = temp.toLowerCase();
				}
				setDescrizione254(temp);
				break;
			}

			// Rule 3 applies convertTo1stCap to descrizione but lowercases descrizione254.
			case 3: {
				String temp = getDescrizione();
				if (temp != null) {
					temp = convertTo1stCap(temp);
				}
				setDescrizione(temp);

				temp = getDescrizione254();
				if (temp != null) {
					temp = temp.toLowerCase();
				}
				setDescrizione254(temp);
				break;
			}

			default:
				break;
			}
		}
	}
}
