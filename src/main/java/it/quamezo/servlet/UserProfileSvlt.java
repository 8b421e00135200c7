/*
 * Serves the admin UserProfile page as a simple AblServletSvlt backed by UserProfile and
 * UserProfileCR beans, with its row, combo and new-record hooks left empty. checkLoginProfile
 * forces the login page when no user is logged in or the user is not id 1. For a user other than
 * id 1 it also removes loginUser_id and utenteLogon from the session.
 */
package it.quamezo.servlet;

import it.quamezo.common.UserProfile;
import it.quamezo.common.UserProfileCR;
import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * Classe per l'implementazione dell'azione "UserProfile.abl"
 * 
 */
@WebServlet(urlPatterns = { "/admin/config/UserProfile.abl" })
public class UserProfileSvlt extends AblServletSvlt {
	@Override
	protected boolean checkLoginProfile(HttpServletRequest req) {
		// TODO Fare un controllo di sicurezza migliore
		try {
			// A missing user passes the check (true), with the login page forced as the JSP to
			// show.
			if (getLoginUser(req) == null) {
				forceJspPage(getLoginPage(null, null), req);
				return true;
			}
			// Unlike TableDescSvlt, a logged user other than id 1 is logged off but the method
			// still returns true, so only an exception makes it return false.
			if (getLoginUser(req).getId_users() == 1L)
				return true;
			forceJspPage(super.getLoginPage(null, null), req);
			req.getSession().removeAttribute("loginUser_id");
			req.getSession().removeAttribute("utenteLogon");
			return true;
		} catch (Exception e) {
			handleDebug(e);
			return false;
		}
	}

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
		return new UserProfile(getApFull(req));
	}

	@Override
	protected CRAdapter getBeanCR(HttpServletRequest req) {
		return new UserProfileCR(getApFull(req));
	}

	@Override
	protected void prepareNewRecord(HttpServletRequest req, HttpServletResponse res) {
	}

	@Override
	protected boolean isSimpleServlet(HttpServletRequest req) {
		return true;
	}
}
