/*
 * Serves the admin TipoPostazione page as a simple AblServletSvlt. The base class does all the
 * work over TipoPostazione and TipoPostazioneCR beans built from the request's getApFull. The row,
 * combo and new-record hooks are left empty, so no extra lists are put on the request before the
 * detail or search pages.
 */
package it.quamezo.servlet;

import it.quamezo.common.TipoPostazione;
import it.quamezo.common.TipoPostazioneCR;
import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * Classe per l'implementazione dell'azione "TipoPostazione.abl"
 * 
 */
@WebServlet(urlPatterns = { "/admin/config/TipoPostazione.abl" })
public class TipoPostazioneSvlt extends AblServletSvlt {
	private static final long serialVersionUID = -3683251461038687859L;

	@Override
	protected void addRows(HttpServletRequest req, HttpServletResponse res) {
	}

	@Override
	protected void fillComboAfterDetail(DBAdapter bean, HttpServletRequest req, HttpServletResponse res) {

	}

	@Override
	protected void fillComboAfterSearch(CRAdapter CR, HttpServletRequest req, HttpServletResponse res) {

	}

	@Override
	protected DBAdapter getBean(HttpServletRequest req) {
		return new TipoPostazione(getApFull(req));
	}

	@Override
	protected CRAdapter getBeanCR(HttpServletRequest req) {
		return new TipoPostazioneCR(getApFull(req));
	}

	@Override
	protected void prepareNewRecord(HttpServletRequest req, HttpServletResponse res) {
	}

	@Override
	protected boolean isSimpleServlet(HttpServletRequest req) {
		// true marks this servlet as simple for AblServletSvlt, unlike TableDescSvlt, which
		// returns false.
		return true;
	}

}
