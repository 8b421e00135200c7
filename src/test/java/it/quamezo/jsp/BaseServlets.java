package it.quamezo.jsp;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import it.quamezo.servlet.AcBookmarkSvlt;
import it.quamezo.servlet.AcStndSvlt;
import it.quamezo.servlet.StndInsertSearchSvlt;
import it.quamezo.servlet.StndInsertSvlt;

/**
 * The short subclasses an application hands in for the base servlets: each method names itself in
 * the request attribute "stato" and shows /jsp/stato.jsp (src/test/webapp).
 */
public class BaseServlets {

	/**
	 * Forwards to the page that prints "stato". Any value already set earlier in the same request
	 * is kept, so the first name given wins.
	 */
	static void show(javax.servlet.GenericServlet s, HttpServletRequest req, HttpServletResponse res, String stato) {
		if (req.getAttribute("stato") == null)
			req.setAttribute("stato", stato);
		try {
			// The dispatcher comes from the servlet context, so the path is resolved against the
			// context root; under the tests that root is /q.
			s.getServletContext().getRequestDispatcher("/jsp/stato.jsp").forward(req, res);
		} catch (Exception e) {
			// The hooks declare no checked exceptions, so the ServletException or IOException from
			// forward is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	/**
	 * afterAddItem and afterDeleteBookmark hand over to the inherited chiamaJsp, and the test
	 * expects a redirect whose Location ends in bookmark.jsp. afterCheckBookmark prints the
	 * "items" attribute as a string, which the test expects to start with "[".
	 */
	@WebServlet("/jsp/Bookmark.abl")
	public static class Bookmark extends AcBookmarkSvlt {
		protected void afterAddItem(HttpServletRequest req, HttpServletResponse res) { chiamaJsp(req, res); }
		protected void afterCheckBookmark(HttpServletRequest req, HttpServletResponse res) { show(this, req, res, "check " + req.getAttribute("items")); }
		protected void afterDeleteBookmark(HttpServletRequest req, HttpServletResponse res) { chiamaJsp(req, res); }
		/**
		 * Writes nothing itself; the response is left to the base servlet.
		 */
		protected void afterDeleteItem(HttpServletRequest req, HttpServletResponse res) { }
	}

	/**
	 * Every hook here forwards its own name directly, with no sendStato step.
	 */
	@WebServlet("/jsp/Stnd.abl")
	public static class Stnd extends AcStndSvlt {
		protected void accessiSql(HttpServletRequest req, HttpServletResponse res) { show(this, req, res, "accessiSql"); }
		protected void chiamaJsp(HttpServletRequest req, HttpServletResponse res) { show(this, req, res, "chiamaJsp"); }
		protected void mostraDettaglio(HttpServletRequest req, HttpServletResponse res) { show(this, req, res, "mostraDettaglio"); }
		protected void search(HttpServletRequest req, HttpServletResponse res) { show(this, req, res, "search"); }
	}

	@WebServlet("/jsp/StndInsert.abl")
	public static class StndInsert extends StndInsertSvlt {
		protected void accessiSql(HttpServletRequest req, HttpServletResponse res) { sendStato(req, "accessiSql"); chiamaJsp(req, res); }
		protected void chiamaJsp(HttpServletRequest req, HttpServletResponse res) { show(this, req, res, "chiamaJsp"); }
		/**
		 * The test expects "gestioneRighe" on the page, so the second forceStato replaces the "x"
		 * set by the first. This is unlike show, which keeps the first value.
		 */
		protected void gestioneRighe(HttpServletRequest req, HttpServletResponse res) { forceStato(req, "x"); forceStato(req, "gestioneRighe"); chiamaJsp(req, res); }
		protected void mostraDettaglio(HttpServletRequest req, HttpServletResponse res) { sendStato(req, "mostraDettaglio"); chiamaJsp(req, res); }
		protected void nuovoInserimento(HttpServletRequest req, HttpServletResponse res) { sendStato(req, "nuovoInserimento"); chiamaJsp(req, res); }
	}

	/**
	 * Each hook except chiamaJsp names itself through sendStato and then goes through chiamaJsp.
	 * The page then shows that name, not "chiamaJsp".
	 */
	@WebServlet("/jsp/StndInsertSearch.abl")
	public static class StndInsertSearch extends StndInsertSearchSvlt {
		protected void accessiSql(HttpServletRequest req, HttpServletResponse res) { sendStato(req, "accessiSql"); chiamaJsp(req, res); }
		protected void chiamaJsp(HttpServletRequest req, HttpServletResponse res) { show(this, req, res, "chiamaJsp"); }
		protected void mostraCriteriRicerca(HttpServletRequest req, HttpServletResponse res) { sendStato(req, "mostraCriteriRicerca"); chiamaJsp(req, res); }
		protected void mostraDettaglio(HttpServletRequest req, HttpServletResponse res) { sendStato(req, "mostraDettaglio"); chiamaJsp(req, res); }
		protected void nuovoInserimento(HttpServletRequest req, HttpServletResponse res) { sendStato(req, "nuovoInserimento"); chiamaJsp(req, res); }
		protected void search(HttpServletRequest req, HttpServletResponse res) { sendStato(req, "search"); chiamaJsp(req, res); }
	}
}
