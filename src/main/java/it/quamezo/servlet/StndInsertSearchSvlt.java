/*
 * Dispatches each non-multipart request to one handler chosen by the command string from getCmd,
 * and sends every multipart/form-data request to manageMultipartRequest instead. Subclasses supply
 * the SQL, JSP, detail, new-insert, search and criteria handlers. By default print, mail, fetch
 * and unknown commands go to chiamaJsp, multipart goes to accessiSql, and gr does nothing.
 * Handlers share the stato request attribute: forceStato overwrites it, while sendStato sets it
 * only when it is absent.
 */
package it.quamezo.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@Deprecated
public abstract class StndInsertSearchSvlt extends AcServlet {
	protected void forceStato(HttpServletRequest req, String stato) {
		req.setAttribute("stato", stato);
	}

	/**
	 * The first value set wins: after sendStato(req, "A") then sendStato(req, "B"), stato stays
	 * "A"; use forceStato to replace it.
	 */
	protected void sendStato(HttpServletRequest req, String stato) {
		if (req.getAttribute("stato") == null)
			req.setAttribute("stato", stato);
	}

	protected abstract void accessiSql(HttpServletRequest req, HttpServletResponse res);

	protected abstract void chiamaJsp(HttpServletRequest req, HttpServletResponse res);

	protected void fetch(HttpServletRequest req, HttpServletResponse res) {
		chiamaJsp(req, res);
	}

	protected void gestioneRighe(HttpServletRequest req, HttpServletResponse res) {
	}

	protected void mail(HttpServletRequest req, HttpServletResponse res) {
		chiamaJsp(req, res);
	}

	protected void manageMultipartRequest(HttpServletRequest req, HttpServletResponse res) {
		accessiSql(req, res);
	}

	protected abstract void mostraCriteriRicerca(HttpServletRequest req, HttpServletResponse res);

	protected abstract void mostraDettaglio(HttpServletRequest req, HttpServletResponse res);

	protected abstract void nuovoInserimento(HttpServletRequest req, HttpServletResponse res);

	protected void otherCommands(HttpServletRequest req, HttpServletResponse res) {
		chiamaJsp(req, res);
	}

	/**
	 * metodo modificabile per cambiare il comando relativo alla stampa
	 */
	protected void print(HttpServletRequest req, HttpServletResponse res) {
		chiamaJsp(req, res);
	}

	protected abstract void search(HttpServletRequest req, HttpServletResponse res);

	@Override
	protected void processRequest(HttpServletRequest req, HttpServletResponse res) {
		// A null content type counts as non-multipart; a multipart body goes to
		// manageMultipartRequest without getCmd being called at all.
		if (req.getContentType() == null || !req.getContentType().startsWith("multipart/form-data")) {
			// Comparisons are exact and case-sensitive, so a command such as "Search" or "ccp "
			// matches nothing here and falls through to otherCommands.
			String cmd = getCmd(req);
			// gestione del comando chiama JSP
			if (cmd.equals("ccp"))
				chiamaJsp(req, res);
			else if (cmd.equals("ni"))
				nuovoInserimento(req, res);
			else if (cmd.equals("asq"))
				accessiSql(req, res);
			else if (cmd.equals("md"))
				mostraDettaglio(req, res);
			else if (cmd.equals("gr"))
				gestioneRighe(req, res);
			else if (cmd.equals("cr"))
				mostraCriteriRicerca(req, res);
			else if (cmd.equals("search"))
				search(req, res);
			else if (cmd.equals("print"))
				print(req, res);
			else if (cmd.equals("mail"))
				mail(req, res);
			else if (cmd.equals("fetch"))
				fetch(req, res);
			else
				otherCommands(req, res);
		} else
			manageMultipartRequest(req, res);
	}
}

/* end of StndInsertSearchSvlt Class */
