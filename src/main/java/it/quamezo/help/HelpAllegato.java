package it.quamezo.help;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.db.WcString;
import it.quamezo.util.StringTokenizer;
import it.quamezo.util.Vectumerator;

import java.io.File;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Attachment of a help page: a row of HELP_ALLEGATO plus a file on disk named
 * "<id_help>_<nomeFile>".
 */
public class HelpAllegato extends DBAdapter implements Serializable {

	private long id_helpAllegato;
	private long id_help;
	private String nomeFile;

	private Help help;
	private long flgTipoAllegato;
	
	public HelpAllegato(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public HelpAllegato() {
		super();
	}
	
	public void setId_helpAllegato(long newId_allegato) {
		id_helpAllegato = newId_allegato;
	}

	public void setId_help(long newId_help) {
		id_help = newId_help;
		// Drops the cached Help, which was loaded for the previous id.
		setHelp(null);
	}

	public void setNomeFile(String newNomeFile) {
		nomeFile = newNomeFile;
	}

	public long getId_helpAllegato() {
		return id_helpAllegato;
	}
	
	public long getId_help() {
		return id_help;
	}

	public String getNomeFile() {
		// Never returns null. A missing name gives "", so the file name on disk becomes just "12_"
		// for id_help 12.
		return nomeFile == null ? "" : nomeFile;
	}

	/**
	 * Percorso completo del file, a partire dal path immagini dell'help
	 * @return
	 */
	public String getNomeFileCompleto() {
		// Needs the owning Help to be loadable, because the directory comes from its image path.
		return getNomeFileCompleto(getHelp().getPathImg());
	}
	
	/**
	 * @param l_path
	 * @return
	 */
	private String getNomeFileCompleto(String l_path) {
		// Plain concatenation, so the path must already end with a separator: "/img/help/" +
		// "12_a.pdf".
		return l_path + getNomeFileSuDisco();
	}
	
	/**
	 * URL assoluto dell'allegato
	 * @param req
	 * @return
	 */
	public String xgetNomeFileAbsUrl(HttpServletRequest req) {
		// A context path of "/" is dropped so the URL does not begin with "//". Example: context
		// "/app", HELP_ATTACH_PATH "att/", id 12, file "a.pdf" gives "/app/att/12_a.pdf".
		return (req.getContextPath().equals("/") ? "" : req.getContextPath()) +
		"/" + getParm("HELP_ATTACH_PATH").getTesto() + getId_help() + "_" + getNomeFile();
	}
	
	public void setHelp(Help newHelp) {
		help = newHelp; 
	}

	public Help getHelp() {
		help = (Help)getSecondaryObject(help, Help.class, getId_help());
		return help;
	}

	protected ResParm checkDeleteCascade() {
		// Deletion of an attachment is never blocked.
		return new ResParm(true);
	}

	/**
	 * The result of File.delete is ignored, so a file already missing from disk does not stop the
	 * row from being deleted.
	 */
	protected void deleteCascade() {
		// cancella il file fisico
		new File(getNomeFileCompleto()).delete();
	}

	/**
	 * CRITERI RICERCA
	 * @param in int pageRows : numeri delle righe di ogni pagina
	 * @param in int pageNumber : numero della pagina richiesta
	 */
	public Vectumerator findByCR(HelpAllegatoCR CR, final int pageNumber, final int pageRows) {

		String s_Sql_Find = "select A.* from HELP_ALLEGATO AS A";
		String s_Sql_Order = "";

		WcString wc = new WcString();
		List<String> params = new ArrayList<String>();

		// ogni parola deve comparire nel nome del file,
		// in qualunque ordine venga scritta

		if (!CR.getSearchTxt().trim().isEmpty()) {

			StringTokenizer st = new StringTokenizer(CR.getSearchTxt().trim(), " ");

			StringBuffer txt = new StringBuffer("(");
			// Each word adds one bracketed group and one bound value. "ab cd" gives "((A.nomeFile
			// like ?) and (A.nomeFile like ?))" with values %ab%, %cd%.
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				txt.append(	"(A.nomeFile like ?)");
				params.add("%" + token + "%");
				if (st.hasMoreTokens())
					txt.append(" and ");
			}
			txt.append(")");
			wc.addWc(txt.toString());
		}

		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			// Values are bound in the order they were added; JDBC indexes start at 1.
			for (int i = 0; i < params.size(); i++)
				stmt.setString(i + 1, params.get(i));
			return findRows(stmt, pageNumber, pageRows);
		} catch (SQLException e) {
			// SQL errors are only logged, and the caller gets an empty result instead of an
			// exception.
			handleDebug(e);
			return AB_EMPTY_VECTUMERATOR;
		}
	}

	public Vectumerator findById_help(long l_id_help, final int pageNumber, final int pageRows) {

		String s_Sql_Find = "select A.* from HELP_ALLEGATO AS A";
		String s_Sql_Order = ""; 

		WcString wc = new WcString();
		// The id is a long, so it is inlined; only text values use bind parameters.
		wc.addWc("A.id_help=" + l_id_help);

		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			return findRows(stmt, pageNumber, pageRows);
		} catch (SQLException e) {
			handleDebug(e);
			return AB_EMPTY_VECTUMERATOR;
		}
	}

	public void findByHelpNomeFile(long l_id_help, String l_id_nomeFile) {

		String s_Sql_Find = "select A.* from HELP_ALLEGATO AS A";
		String s_Sql_Order = ""; 

		WcString wc = new WcString();
		wc.addWc("A.id_help=" + l_id_help);
		wc.addWc("A.nomeFile=?");

		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString()	+ s_Sql_Order);
			stmt.setString(1, l_id_nomeFile);
			// Loads the first matching row into this object. Errors are only logged and there is
			// no return value to check.
			findFirstRecord(stmt);
		} catch (SQLException e) {
			handleDebug(e);
		}
	}

	public long getFlgTipoAllegato() {
		return flgTipoAllegato;
	}

	public void setFlgTipoAllegato(long flgTipoAllegato) {
		this.flgTipoAllegato = flgTipoAllegato;
	}

	/**
	 * Percorso del file relativo alla directory di base
	 * @return
	 */
	public String xgetNomeFileRel() {
		// Same path as the absolute URL, without the context path.
		return getParm("HELP_ATTACH_PATH").getTesto() + getId_help() + "_" + getNomeFile();
	}
	
	/**
	 * Restituisce solo il NOME FILE
	 * @return
	 */
	public String getNomeFileSuDisco() {
		// id_help 12 and "a.pdf" give "12_a.pdf". The prefix keeps files with the same name from
		// different help pages apart.
		return getId_help() + "_" + getNomeFile();
	}
}
