/*
 * Serves the admin TableDesc page through AblServletSvlt, backing it with TableDesc and
 * TableDescCR beans. After both detail and search it fills listaAccess with the access headers.
 * checkLoginProfile admits user id 1 only, otherCommands lets profile 1 reset the cached
 * parameters, and _createTableDesc builds a table description for an Access record flagged as a
 * table.
 */
package it.quamezo.servlet;

import it.quamezo.common.Access;
import it.quamezo.common.TableDesc;
import it.quamezo.common.TableDescCR;
import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * Classe per l'implementazione dell'azione "TableDesc.abl"
 * 
 */
@WebServlet(urlPatterns = { "/admin/config/TableDesc.abl" })
public class TableDescSvlt extends AblServletSvlt {
	private static final long serialVersionUID = 5581899231419364360L;

	// A logged user other than id 1 is logged off and refused (false), as on an exception; the
	// forced JSP page is the login page.
	@Override
	protected boolean checkLoginProfile(HttpServletRequest req) {
		// TODO Fare un controllo di sicurezza migliore
		try {
			// With no user in the session the check still passes (true), but the login page is
			// forced as the JSP to show.
			if (getLoginUser(req) == null) {
				forceJspPage(getLoginPage(null, null), req);
				return true;
			}
			if (getLoginUser(req).getId_users() == 1L)
				return true;
			forceJspPage(super.getLoginPage(null, null), req);
			req.getSession().removeAttribute("loginUser_id");
			req.getSession().removeAttribute("utenteLogon");
			return false;
		} catch (Exception e) {
			handleDebug(e);
			return false;
		}
	}

	@Override
	protected void fillComboAfterDetail(DBAdapter beanA, HttpServletRequest req, HttpServletResponse res) {
		req.setAttribute("listaAccess", new Access(getApFull(req)).findAccessHeader(""));
	}

	@Override
	protected void fillComboAfterSearch(CRAdapter CR, HttpServletRequest req, HttpServletResponse res) {
		req.setAttribute("listaAccess", new Access(getApFull(req)).findAccessHeader(""));
	}

	@Override
	protected DBAdapter getBean(HttpServletRequest req) {
		return new TableDesc(getApFull(req));
	}

	@Override
	protected CRAdapter getBeanCR(HttpServletRequest req) {
		return new TableDescCR(getApFull(req));
	}

	@Override
	protected boolean isSimpleServlet(HttpServletRequest req) {
		// false selects the non-simple mode of AblServletSvlt, unlike TipoPostazioneSvlt and
		// UserProfileSvlt, which return true.
		return false;
	}

	@Override
	protected void prepareNewRecord(HttpServletRequest req, HttpServletResponse res) {
	}

	@Override
	protected void addRows(HttpServletRequest req, HttpServletResponse res) {
	}

	@Override
	protected void otherCommands(HttpServletRequest req, HttpServletResponse res) {
		// This gate tests the user's profile id, not the user id that checkLoginProfile tests;
		// other profiles, and profile-1 commands not starting with _RST_ALL, just rerun search.
		if (getLoginUser(req).getId_userProfile() == 1L) {
			if (getCmd(req).startsWith("_RST_ALL")) {
				// Both the current parameter cache and DBAdapter's static tables are reset before
				// the message is queued, so the reload is complete whichever page follows.
				getApFull(req).resetCurrentApParms();
				DBAdapter.resetHashtables();
				sendMessage(req, "Ht parametri cancellata e ricaricata. Dictionary Resource Bundle ricaricati");
				// Exactly "_RST_ALL" returns to the search list, while a longer command such as
				// "_RST_ALL_X" shows the current bean again instead.
				if (getCmd(req).equals("_RST_ALL"))
					search(req, res);
				else
					showBean(req, res);
			} else
				search(req, res);
		} else
			search(req, res);
	}

	// Loads the Access record named by the id_access parameter and calls createTableDesc only when
	// its table flag is 1. The outcome, including ResParm's error message, is reported with
	// sendMessage, and the bean page is shown again in every case.
	public void _createTableDesc(HttpServletRequest req, HttpServletResponse res) {
		String id_access = getRequestParameter(req, "id_access");
		Access bean = new Access(getApFull(req));
		bean.findByPrimaryKey(id_access);
		if (bean.getFlgTabella() == 1L) {
			ResParm rp = bean.createTableDesc();
			if (rp.getStatus())
				sendMessage(req, "Table desc creata correttamente.");
			else
				sendMessage(req, "Errore!! " + rp.getMsg());
		} else
			sendMessage(req, "Attenzione!! " + id_access + " NON e' una tabella!");
		showBean(req, res);
	}
}
