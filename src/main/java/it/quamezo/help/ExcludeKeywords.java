/*
 * Maps rows of the EXCLUDE_KEYWORDS table, which holds words kept out of the help index, onto an
 * id, a language and a key, and reads them through the DBAdapter base. findByKeyLang passes a
 * key-and-language query to findFirstRecord, while findByCR builds a paged search on findRows for
 * rows whose id or key contains every search word. The getters trim their value and turn null into
 * an empty string.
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

/**
 * Help Glossary Excluded words.
 * 
 * Words not to be addend in Index
 */
public class ExcludeKeywords extends DBAdapter implements Serializable { /*STARTTAG*/

	private String id_excludeKeywords;
	private String lang;
	private String theKey;


	public ExcludeKeywords(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}
	public ExcludeKeywords() {	}

	
	public void setId_excludeKeywords(String newId_excludeKeywords) {
		id_excludeKeywords = newId_excludeKeywords ;
	}
	public void setLang(String newLang) {
		lang = newLang ;
	}
	public String getId_excludeKeywords() {
		return id_excludeKeywords == null ? "" : id_excludeKeywords.trim();
	}
	public String getLang() {
		return lang == null ? "" : lang.trim();
	}
	protected ResParm checkDeleteCascade() {
		return new ResParm( true );
	}
	protected void deleteCascade() {
	}
	public void findByKeyLang(String l_key, String lang) {
		String s_Sql_Find = "select A.* from EXCLUDE_KEYWORDS AS A";
		String s_Sql_Order = "";
		WcString wc = new WcString();
		wc.addWc("A.lang=?");
		wc.addWc("A.theKey=?");
		try {
			// The order of the addWc calls fixes the placeholder order, so lang binds to index 1
			// and the key to index 2.
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order );
			stmt.setString(1, String.valueOf(lang));
			stmt.setString(2, l_key);
			findFirstRecord(stmt);
		} catch (SQLException e) {
			// On an SQL error the exception goes to handleDebug and the method returns without
			// reaching findFirstRecord's result.
			handleDebug(e);
		}
	}
	public String getTheKey() {
		return theKey == null ? "" : theKey.trim();
	}
	public void setTheKey(String theKey) {
		this.theKey = theKey;
	}
	public Vectumerator findByCR(ExcludeKeywordsCR CR, int pageNumber, int pageRows) {
		String s_Sql_Find = "select A.* from EXCLUDE_KEYWORDS AS A";
		String s_Sql_Order = "";
		WcString wc = new WcString();
		List<String> params = new ArrayList<String>();
		// An empty or blank search text adds no condition, so the query is not narrowed.
		if ( ! CR.getSearchTxt().trim().isEmpty() ) {
			StringTokenizer st = new StringTokenizer(CR.getSearchTxt().trim(), " ");
			StringBuffer txt = new StringBuffer( "(" );
			while( st.hasMoreTokens() ) {
				String token = st.nextToken();
				// Each token may match either column, and tokens are joined with "and", so every
				// token must match. For "foo bar" two groups are built and four parameters are
				// bound: %foo%, %foo%, %bar%, %bar%.
				txt.append( "(A.id_excludeKeywords like ? or A.theKey like ?)" );
				params.add( "%" + token + "%" );
				params.add( "%" + token + "%" );
				if ( st.hasMoreTokens() ) txt.append( " and " );
			}
			txt.append( ")" );
			wc.addWc(txt.toString());	
		}
		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order );
			// Parameters are bound in the order they were added, two per token, matching the
			// placeholders left to right.
			for (int i = 0; i < params.size(); i++) {
				stmt.setString(i + 1, params.get(i));
			}
			return findRows(stmt, pageNumber, pageRows);
		} catch (SQLException e) {
			handleDebug(e);
		}
		// Reached only after an SQLException, and it returns the shared empty result instead of
		// null.
		return AB_EMPTY_VECTUMERATOR;
	}
} /*ENDTAG*/
