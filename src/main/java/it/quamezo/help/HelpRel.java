/*
 * Stores links between two help entries, one at id_help1 and one at id_help, and queries them. A
 * link is treated as undirected: the lookups match an id on either side, and getHelpAssociato and
 * getId_help1(long) return whichever end is opposite a given id. Each side keeps its own cached
 * Help, which is dropped when its id changes and reloaded through getSecondaryObject.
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

public class HelpRel extends DBAdapter implements Serializable {

	private long id_helpRel;
	private long id_help1;
	private long id_help;
	
	private Help help1;
	private Help help;

	public HelpRel(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public HelpRel() {
		super();
	}
	
	public void setId_helpRel(long newId_helpRel) {
		id_helpRel = newId_helpRel;
	}
	public void setId_help1(long newId_help1) {
		id_help1 = newId_help1;
		setHelp1(null);
	}
	public void setId_help(long newId_help2) {
		id_help = newId_help2;
		setHelp(null);
	}
	public long getId_helpRel() {
		return id_helpRel;
	}
	public long getId_help1() {
		return id_help1;
	}
	public long getId_help() {
		return id_help;
	}
		
	public void setHelp1(Help newHelp1) {
		help1 = newHelp1;
	}

	public Help getHelp1() {
		help1 = (Help)getSecondaryObject(help1, Help.class, getId_help1());
		return help1;
	}

	public void setHelp(Help newHelp2) {
		help = newHelp2;
	}

	public Help getHelp() {
		help = (Help)getSecondaryObject(help, Help.class, getId_help());
		return help;
	}

	
	/**
	 * Deletion is always allowed, and deleteCascade removes nothing else.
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
	public Vectumerator findByCR(HelpRelCR CR, final int pageNumber, final int pageRows) {

		String s_Sql_Find = "select A.* from HELP_REL AS A";
		String s_Sql_Order = "";

		WcString wc = new WcString();
		List<String> params = new ArrayList<String>();

		// ogni parola deve comparire nel cognome o nel nome,
		// in qualunque ordine venga scritta

		if (!CR.getSearchTxt().trim().isEmpty()) {

			StringTokenizer st = new StringTokenizer(CR.getSearchTxt().trim(), " ");

			StringBuffer txt = new StringBuffer("(");
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				txt.append(	"(A.Cognome like ? or A.Nome like ?)");
				// Each word's group holds two placeholders, so the same %word% value is added
				// twice to keep the values and placeholders in step.
				params.add("%" + token + "%");
				params.add("%" + token + "%");
				if (st.hasMoreTokens())
					txt.append(" and ");
			}
			txt.append(")");
			wc.addWc(txt.toString());
		}

		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			for (int i = 0; i < params.size(); i++)
				stmt.setString(i + 1, params.get(i));
			return findRows(stmt, pageNumber, pageRows);
		} catch (SQLException e) {
			handleDebug(e);
			return AB_EMPTY_VECTUMERATOR;
		}
	}

	public Vectumerator findById_help(long l_id_help,  final int pageNumber, final int pageRows) {

		String s_Sql_Find = "select A.* from HELP_REL AS A";
		String s_Sql_Order = "";

		WcString wc = new WcString();
		// Matches a help on either end, so a link stored as (5, 9) is listed both for 5 and for 9.
		wc.addWc("(id_help1=" + l_id_help + "  or id_help=" + l_id_help + ")");

		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			return findRows(stmt, pageNumber, pageRows);
		} catch (SQLException e) {
			handleDebug(e);
			return AB_EMPTY_VECTUMERATOR;
		}
	}

	public void findById_helpId_help1(long l_id_help, long l_id_help1) {

		String s_Sql_Find = "select A.* from HELP_REL AS A";
		String s_Sql_Order = "";

		WcString wc = new WcString();
		// Both orders are tried, so asking for (5, 9) finds a link stored as id_help1=9, id_help=5
		// as well as the reverse; the result goes through findFirstRecord rather than a paged
		// list.
		wc.addWc("((id_help1=" + l_id_help1 + " and id_help=" + l_id_help + ") or(id_help1=" + l_id_help + " and id_help="	+ l_id_help1 + "))");

		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			findFirstRecord(stmt);
		} catch (SQLException e) {
			handleDebug(e);
		}
	}

	// help all'altro capo della relazione rispetto a l_id
	public	Help getHelpAssociato(long l_id){
		// With id_help1=5 and id_help=9, passing 5 gives the Help for 9 and passing 9 gives the
		// Help for 5; an id on neither side gives a fresh Help built with getApFull().
		if (l_id==getId_help1()){return (getHelp());}
		else if (l_id==getId_help()){return (getHelp1());}
		else {return (new Help(getApFull()));}
	}
	
	// id dell'help all'altro capo della relazione rispetto a l_id
	public	long getId_help1(long l_id){
		// The same choice as getHelpAssociato, but on ids: with (5, 9), 5 gives 9, 9 gives 5, and
		// any other id gives 0. If both ends hold the same id, the first branch wins and that id
		// comes back.
		if (l_id==getId_help1()){return (getId_help());}
		else if (l_id==getId_help()){return (getId_help1());}
		else {return (0);}
	}
	
	
}
