/*
 * Routes every request to one handler by its command string, with no multipart branch and no
 * search, print, mail or fetch commands. Subclasses implement the SQL, JSP, row, detail and
 * new-insert handlers, and unknown commands go to otherCommands, which defaults to chiamaJsp.
 * forceStato overwrites the stato request attribute, while sendStato sets it only if no handler
 * has set it yet.
 */
package it.quamezo.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@Deprecated
public abstract class StndInsertSvlt extends AcServlet {
	protected void forceStato(HttpServletRequest req, String stato) {
		req.setAttribute("stato", stato);
	}

	protected void sendStato(HttpServletRequest req, String stato) {
		if (req.getAttribute("stato") == null)
			req.setAttribute("stato", stato);
	}

	protected abstract void accessiSql(HttpServletRequest req, HttpServletResponse res);

	protected abstract void chiamaJsp(HttpServletRequest req, HttpServletResponse res);

	protected abstract void gestioneRighe(HttpServletRequest req, HttpServletResponse res);

	protected abstract void mostraDettaglio(HttpServletRequest req, HttpServletResponse res);

	protected abstract void nuovoInserimento(HttpServletRequest req, HttpServletResponse res);

	protected void otherCommands(HttpServletRequest req, HttpServletResponse res) {
		chiamaJsp(req, res);
	}

	@Override
	protected void processRequest(HttpServletRequest req, HttpServletResponse res) {
		// Multipart requests are not split off here, so they are dispatched by command like any
		// other request.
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
			; // il comando "cr" non esegue nulla
		else
			otherCommands(req, res);
	}
}

/* end of StndInsertSvlt Class */
