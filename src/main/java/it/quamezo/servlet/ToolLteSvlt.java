/*
 * Offers text conversions through LteTools. Each public underscore method reads the source request
 * parameter, passes it to one LteTools conversion, stores source and result as request attributes
 * and renders with callJsp. No bean is used, so getBean and getBeanCR return null and both combo
 * hooks are empty. isSecureServlet returns false, and the page name is fixed.
 */
package it.quamezo.servlet;

import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;
import it.quamezo.tools.LteTools;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ToolLteSvlt extends AblServletSvlt {
	@Override
	protected boolean isSecureServlet(HttpServletRequest req) {
		return false;
	}

	@Override
	protected void fillComboAfterDetail(DBAdapter beanA, HttpServletRequest req, HttpServletResponse res) {
	}

	@Override
	protected void fillComboAfterSearch(CRAdapter CRA, HttpServletRequest req, HttpServletResponse res) {
	}

	@Override
	protected DBAdapter getBean(HttpServletRequest req) {
		return null;
	}

	@Override
	protected CRAdapter getBeanCR(HttpServletRequest req) {
		return null;
	}

	@Override
	protected String getBeanPageName(HttpServletRequest req) {
		// The page name is a constant and does not depend on the request or on which conversion
		// ran.
		return "/convertLte";
	}

	@Override
	protected boolean isSimpleServlet(HttpServletRequest req) {
		return true;
	}

	/**
	 * Each call builds a new LteTools, so no converter state carries over between requests or
	 * between the conversion methods.
	 */
	public void _convertiTabRicerca(HttpServletRequest req, HttpServletResponse res) {
		String source = getRequestParameter(req, "source");
		LteTools lte = new LteTools();
		String result = lte.convertiTabRicerca(source);
		// source is set back on the request so the JSP has both the input and its converted
		// result.
		req.setAttribute("source", source);
		req.setAttribute("result", result);
		callJsp(req, res);
	}

	public void _convertiTabListe(HttpServletRequest req, HttpServletResponse res) {
		String source = getRequestParameter(req, "source");
		LteTools lte = new LteTools();
		String result = lte.convertiTabellaListe(source);
		req.setAttribute("source", source);
		req.setAttribute("result", result);
		callJsp(req, res);
	}

	public void _convertiTabDettaglio(HttpServletRequest req, HttpServletResponse res) {
		String source = getRequestParameter(req, "source");
		LteTools lte = new LteTools();
		String result = lte.convertiTabDettaglio(source);
		req.setAttribute("source", source);
		req.setAttribute("result", result);
		callJsp(req, res);
	}

	/**
	 * Besides source it reads baseLink, text2search and textLimit and passes them in that order to
	 * getLinkFromHtml. Only source and result are set as attributes, so the other three are not
	 * echoed back to the page.
	 */
	public void _getLinkFromHtml(HttpServletRequest req, HttpServletResponse res) {
		String source = getRequestParameter(req, "source");
		String baseLink = getRequestParameter(req, "baseLink");
		String text2search = getRequestParameter(req, "text2search");
		String textLimit = getRequestParameter(req, "textLimit");
		LteTools lte = new LteTools();
		String result = lte.getLinkFromHtml(source, baseLink, text2search, textLimit);
		req.setAttribute("source", source);
		req.setAttribute("result", result);
		callJsp(req, res);
	}
}
