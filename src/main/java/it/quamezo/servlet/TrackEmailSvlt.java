package it.quamezo.servlet;

import it.quamezo.log.LogMail;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class TrackEmailSvlt
 */
@WebServlet("/_imgMsg/mail/*")
public class TrackEmailSvlt extends GetFileSvlt {
	private static final long serialVersionUID = -210951678819299056L;

	@Override
	protected String getFileName(HttpServletRequest req, HttpServletResponse res) {
		// Prelevo il nome della richiesta dato che non contiene nessun parametro
		String temp = req.getRequestURI();
		// id numerico tra l'ultimo "_" e ".png"
		int idx1 = temp.lastIndexOf("_") + 1;
		int idx2 = temp.lastIndexOf(".png");
		try {
			// The open is recorded as the last update of the mail's LOG_MAIL row; a failure is only
			// printed. The logo path is returned in every case.
			LogMail logMail = new LogMail(getApFull(req));
			logMail.findByPrimaryKey(Long.parseLong(temp.substring(idx1, idx2)));
			if (logMail.getDBState() == 1)
				logMail.save();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getDocBase() + "_img//logo/logo.png";
	}

	@Override
	protected String getFileFolder(HttpServletRequest req, HttpServletResponse res) {
		return getDocBase() + "_img/";
	}

	@Override
	protected boolean checkProfile(HttpServletRequest req, HttpServletResponse res) {
		// Profile and login checks both pass, so the image is served to anyone.
		return true;
	}

	@Override
	protected boolean isSecureServlet(HttpServletRequest req) {
		return false;
	}
}
