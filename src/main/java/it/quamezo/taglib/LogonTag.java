/*
 * Decides whether the current request counts as logged on, shows the body only in that case, and
 * publishes the outcome as a page attribute at end tag. doStartTag tries three routes in order: a
 * non-secure request when trueifnotsecure is set, then a session user id that passes
 * checkLoginProfile and wherecondition, then a logon cookie whose user is copied back into the
 * session. Every path through doStartTag sets logonOk, and utente is cleared first, so no result
 * carries over from an earlier use of the instance.
 */
package it.quamezo.taglib;

import it.quamezo.common.Users;

import java.io.IOException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Basic logon tag, checks that the 'loginUser_id' session attribute exists.
 * This tag implements only basic check. To fulfill more specific checks
 * extend this tag by creating your own.
 * From this tag a PageContext atrribute '_WCLOGON' is set.
 * _WCLOGON is a java Boolean.
 */
public class LogonTag extends AbstractDbTag {
	protected static final String _WC = "_WCLOGON";
	protected boolean logonOk = false;
	protected boolean trueifnotsecure = false; //invece che controllare il logon, restituisce true se la servlet viene chiamata senza un protocollo sicuro (ad es. https)
	protected Users utente;

	private boolean wherecondition = true;

	/**
	 * Hook for subclasses that need stricter checks; the base version accepts every request.
	 */
	protected boolean checkLoginProfile(final HttpServletRequest req) {
		return true;
	}

	@Override
	public int doAfterBody() throws JspException {
		try {
			// The buffered body is copied unchanged to the enclosing writer.
			bodyContent.writeOut(bodyContent.getEnclosingWriter());
		} catch (IOException ex) {
			throw new JspTagException(ex.toString());
		}
		return (SKIP_BODY);
	}

	@Override
	public int doEndTag() throws JspException {
		// Set at end tag so the attribute reflects whichever branch doStartTag took, including the
		// SKIP_BODY case.
		pageContext.setAttribute(_WC, new Boolean(logonOk));
		return super.doEndTag();
	}

	@Override
	public int doStartTag() {
		// Drops any user cached by an earlier use of this instance, so getLoginUser loads it again
		// for this request.
		utente = null;
		if ((!isSecureServlet(getReq())) && (isTrueifnotsecure())) {
			logonOk = true;
			return (EVAL_BODY_BUFFERED);
		}
		if ((getLoginUserId(getReq()) != null) && (checkLoginProfile(getReq())) && (getWherecondition())) {
			// With cookie logon enabled, a session logon that has no usable LUId cookie gets one
			// built from the user's logon cookie value, with the largest max age and the request's
			// server name as domain.
			if (isUseLogonCookie() && (getCookieLoginUserId(getReq()) == null)) {
				Cookie theCookie = new Cookie("LUId", getLoginUser(getReq()).getLogonCookie());
				theCookie.setComment("F3ct");
				theCookie.setMaxAge(Integer.MAX_VALUE);
				theCookie.setDomain(getReq().getServerName());
				getRes().addCookie(theCookie);
			}
			logonOk = true;
			return (EVAL_BODY_BUFFERED);
		}
		// Reached only when the session has no usable logon; getCookieLoginUserId runs its cookie
		// lookup again on each call.
		if (isUseLogonCookie() && (getCookieLoginUserId(getReq()) != null) && (getWherecondition())) {
			getReq().getSession().setAttribute("loginUser_id", getCookieLoginUserId(getReq()));
			// Must follow the line above, because getLoginUser reads loginUser_id from the
			// session; in the other order it would store null.
			getReq().getSession().setAttribute("utenteLogon", getLoginUser(getReq()));
			logonOk = true;
			return (EVAL_BODY_BUFFERED);
		}
		// No route succeeded: the cached user object is removed from the session, while
		// loginUser_id is left as it is.
		logonOk = false;
		getReq().getSession().removeAttribute("utenteLogon");
		return (SKIP_BODY);
	}

	protected Long getCookieLoginUserId(final HttpServletRequest req) {
		final Cookie[] cookies = getReq().getCookies();
		if (cookies == null) {
			return null;
		}
		for (Cookie element : cookies) {
			final Cookie thisCookie = element;
			// Only the first LUId cookie is examined. A value of the text "null" is not decoded;
			// the cookie is sent back with max age 0 so the browser drops it, and null is
			// returned.
			if (thisCookie.getName().equals("LUId")) {
				if (!thisCookie.getValue().equals("null")) {
					thisCookie.setMaxAge(Integer.MAX_VALUE);
					return Users.getLogonCookieUserId(getApFull(), thisCookie.getValue());
				}
				thisCookie.setMaxAge(0);
				getRes().addCookie(thisCookie);
				break;
			}
		}
		return null;
	}

	protected Users getLoginUser(final HttpServletRequest req) {
		final HttpSession session = req.getSession(true);

		if (session.getAttribute("loginUser_id") == null) {
			utente = null;
		} else {
			// The Users object is loaded by primary key once and cached in utente until doStartTag
			// clears it.
			if (utente == null) {
				final Long l_id_utente = (Long) session.getAttribute("loginUser_id");
				utente = getUtente();
				utente.findByPrimaryKey(l_id_utente);
			}
		}
		return utente;
	}

	protected Long getLoginUserId(final HttpServletRequest req) {
		final HttpSession session = req.getSession(true);

		if (session.getAttribute("loginUser_id") == null) {
			return null;
		}
		return (Long) session.getAttribute("loginUser_id");
	}

	@Override
	protected Users getUtente() {
		return new Users(getApFull());
	}

	public boolean getWherecondition() {
		return this.wherecondition;
	}

	/**
	 * Cookie logon is on only when the useLogonCookie context parameter is exactly "true"; absence
	 * or any other text turns it off.
	 */
	protected boolean isUseLogonCookie() {
		String ulc = "false";
		if (pageContext.getServletContext().getInitParameter("useLogonCookie") != null) {
			ulc = pageContext.getServletContext().getInitParameter("useLogonCookie");
		}
		return ulc.equals("true");
	}

	public void setWherecondition(final boolean newWherecondition) {
		wherecondition = newWherecondition;
	}

	public boolean isTrueifnotsecure() {
		return trueifnotsecure;
	}

	public void setTrueifnotsecure(final boolean usesecureservlet) {
		this.trueifnotsecure = usesecureservlet;
	}
}
