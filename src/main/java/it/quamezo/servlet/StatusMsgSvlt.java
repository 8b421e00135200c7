package it.quamezo.servlet;

import it.quamezo.common.StatusMsg;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Servlet per l'aggiornamento della pagina corrente per verificare se ci sono messaggi di stato da evidenziare.<br>
 * Utilizzata a livello di template perché se c'è un messaggio di sistema,
 * deve poter essere mostrato su ogni pagina web.
 * @see <a href="it.quamezo.common.StatusMsg.html">StatusMsg</a> */
@WebServlet(urlPatterns = {"/admin/menu/StatusMsg.abl"})
public class StatusMsgSvlt extends AcServlet {
	private static final long serialVersionUID = 5007197683636939678L;
	@Override
	protected void processRequest(HttpServletRequest req, HttpServletResponse res) {
		_aggiornaStatusMsg(req, res);
	}
	
	@Override
	protected boolean isSecureServlet(HttpServletRequest req) {
		return false;
	}
	/** Aggiorna la pagina corrente con la descrizione del messaggio di stato, se l'utente ne ha. */
	public void _aggiornaStatusMsg(HttpServletRequest req, HttpServletResponse res) {
		if (getLoginUser(req) != null && getLoginUser(req).hasStatusMsg()) {
			String temp = StatusMsg.getStatusMsgHtml(getApFull());
			sendHtmlMsgResponse(req, res, temp);
		}
		else {
			sendHtmlMsgResponse(req, res, "");
		}
	}
}
