/*
 * Entry page after login. If the session holds a request saved before login, it restores it and
 * sends the user on through the "back" target, a redirect or a forward, then drops the saved
 * request. Otherwise it forwards to the menu page.
 */
package it.quamezo.servlet;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IndexSvlt extends AcServlet {
	private static final long serialVersionUID = 3957620797715882L;
	private	static final String _INC_MENU_JSP =  "_inc-menu.jsp"; 


	@Override
	protected void processRequest(HttpServletRequest req,
			HttpServletResponse res) {
		
		try {
			SavedHttpRequest shr=(SavedHttpRequest)req.getSession().getAttribute(ATTR_SAVED_HTTP_REQUEST);
			if (shr!=null) {
				shr.loadRequest(req);
				if (!getBack(req).isEmpty()){
					String absPage = getBack(req);
					res.sendRedirect(absPage);						
				} 
				else {
					if (shr.isUseSendRedirect()) {
						if (getRequestParameter(req,"logon").equals("")) {
							res.sendRedirect(shr.getCompleteRequestedURI());
						} else {
							// The logon value is appended with "&" when the saved URI already has
							// a query, else with "?". "/app/x.abl?a=1" gets "&logon=",
							// "/app/x.abl" gets "?logon=".
							String delim=shr.getCompleteRequestedURI().indexOf('?')>0?"&":"?";
							res.sendRedirect(shr.getCompleteRequestedURI()+delim+"logon="+getRequestParameter(req,"logon"));
						}
					} else {
						RequestDispatcher rd = getServletContext().getRequestDispatcher(shr.getServletPath());
						rd.forward(req, res);	
					}
				}
				
				// The saved request is removed only after the redirect or forward returns; if they
				// throw, it stays in the session.
				req.getSession().removeAttribute(ATTR_SAVED_HTTP_REQUEST);
			}
			else {
				setJspPageRelative(_INC_MENU_JSP, req);
				RequestDispatcher rd = getServletContext().getRequestDispatcher(getJspPage(req));
				rd.forward(req, res);
			}
		}
		catch(Exception e) {
			handleDebug(e);
		}
	}
	
	@Override
	protected boolean isSecureServlet(HttpServletRequest req) {
		return false;
	}

}
