/*
 * Persists keyword rows for help entries and searches them. findByCR turns free search text into a
 * word-by-word match on the key, and deleteByHelp removes every keyword of one help. getHelp
 * lazily resolves the owning help from id_help, and setting id_help clears that cached help so the
 * next read matches the new id.
 */
package it.quamezo.help;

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

public class HelpKeyword extends DBAdapter implements Serializable {

	private long id_helpKeyword;
	private String lang;
	private String theKey;
	private long id_help;
	
	private Help help;

	public HelpKeyword(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public HelpKeyword() {
		super();
	}
	
	public void setId_helpKeyword(long newId_helpKeyword) {
		id_helpKeyword = newId_helpKeyword;
	}
	public void setLang(String newLang) {
		lang = newLang;
	}
	public void setTheKey(String newTheKey) {
		theKey = newTheKey;
	}
	public void setId_help(long newId_help) {
		id_help = newId_help;
		setHelp(null);
	}
	public long getId_helpKeyword() {
		return id_helpKeyword;
	}
	public String getLang() {
		return lang == null ? "" : lang.trim();
	}
	public String getTheKey() {
		return theKey == null ? "" : theKey.trim();
	}
	public long getId_help() {
		return id_help;
	}
	
	public void setHelp(Help newHelp) {
		help = newHelp;
	}

	public Help getHelp() {
		help = (Help)getSecondaryObject(help, Help.class, getId_help());
		return help;
	}
	
	/**
	 * Deletion is never blocked here: the check unconditionally answers ResParm(true), and
	 * deleteCascade below removes nothing further.
	 */
	protected ResParm checkDeleteCascade() {
		return new ResParm(true);
	}

	protected void deleteCascade() {
	}

	/**
	 * CRITERI RICERCA
	 * @param in int pageRows : numeri delle righe di ogni pagina
	 * @param in int pageNumber : numero della pagina richiesta
	 */
	public Vectumerator findByCR(HelpKeywordCR CR, final int pageNumber, final int pageRows) {

		String s_Sql_Find = "select A.* from HELP_KEYWORD AS A";
		String s_Sql_Order = "";

		WcString wc = new WcString();
		List<String> params = new ArrayList<String>();

		// ogni parola deve comparire nella chiave,
		// in qualunque ordine venga scritta

		if (!CR.getSearchTxt().trim().isEmpty()) {

			StringTokenizer st = new StringTokenizer(CR.getSearchTxt().trim(), " ");

			// One group per word, joined with "and", with one bound value per word, as in
			// HelpAllegato.findByCR.
			StringBuffer txt = new StringBuffer("(");
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				txt.append(	"(A.theKey like ?)");
				params.add("%" + token + "%");
				if (st.hasMoreTokens())
					txt.append(" and ");
			}
			txt.append(")");
			wc.addWc(txt.toString());
		}

		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			// Placeholders are numbered from 1 in the order the groups were appended, so value i
			// of the list fills placeholder i+1.
			for (int i = 0; i < params.size(); i++)
				stmt.setString(i + 1, params.get(i));
			return findRows(stmt, pageNumber, pageRows);
		} catch (SQLException e) {
			removeCPConnection();
			handleDebug(e);
			return AB_EMPTY_VECTUMERATOR;
		}
	}

	protected ResParm deleteByHelp(long l_id_help) {
		// The long id is appended directly, so one statement removes every keyword of that help;
		// for example, id 42 gives "delete from HELP_KEYWORD where id_help=42".
		String s_sql_delete = "delete from HELP_KEYWORD where id_help=" + l_id_help;
		return delete(s_sql_delete);
	}

}
