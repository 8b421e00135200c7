package it.quamezo.taglib;

import it.quamezo.common.Access;
import it.quamezo.common.Users;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * @attribute desc="if the users has got rights to read/write grant specified as <b>rw</b>" rtexprvalue="true"
 */
public class IfUserGrant extends AbstractDbTag {

	private static final long serialVersionUID = 3285629381435146772L;
	private Users user;
	private String grant;
	private long rw = 0;
	private boolean useparm = false;
	private boolean adminalwaysyes = true;
	private int currentNestedValue;

	public int doAfterBody() throws JspException {
		try {
			bodyContent.writeOut(bodyContent.getEnclosingWriter());
			// After the body, reset the page counter to this tag's level, undoing the increments
			// made by tags nested inside it. This runs only when the body was evaluated.
			setNestedValue();
		} catch (IOException ex) {
			throw new JspTagException(ex.toString());
		}
		return (SKIP_BODY);

	}

	public int doStartTag() {
		// When CREATE_GRANT is set, register the grant before checking it.
		if (getParm("CREATE_GRANT").isTrue())
			(new Access(getApFull())).addAccess(getGrant());
		user = (Users) pageContext.getSession().getAttribute("utenteLogon");
		currentNestedValue = getNestedValue();
		boolean result = getGrantBool();
		// without a logged user result is already false
		if (isUseparm() && user != null) {
			if (!user.getParmDB("MNU_ENABLE").isTrue())
				;
			// With useparm, the user's parameter named like the grant must also be true.
			result = result && user.getParmDB(getGrant()).isTrue();
		}
		// The result is stored under "_WC" plus the nesting level, so nested tags on the same page
		// keep separate results.
		pageContext.setAttribute("_WC" + currentNestedValue, new Boolean(
				result));
		if (result)
			return EVAL_BODY_BUFFERED;
		else
			return SKIP_BODY;

	}

	private int getNestedValue() {
		// Recupera il valore di annidamento
		if (pageContext.getAttribute("_WCNESTVAL") == null) {
			pageContext.setAttribute("_WCNESTVAL", "1");
			return 1;
		} else {
			int nv = Integer.parseInt((String) pageContext
					.getAttribute("_WCNESTVAL"));
			nv++;
			pageContext.setAttribute("_WCNESTVAL", String.valueOf(nv));
			return nv;
		}
	}

	public String getGrant() {
		// Recupera il grant, stringa vuota se non impostato
		return grant == null ? "" : grant;
	}

	private boolean getGrantBool() {
		if (user == null)
			return false;
		// Passes when the user's level for the grant is at least rw.
		return user.getGrantType(getGrant(), isAdminalwaysyes()) >= getRw();
	}

	private void setNestedValue() {
		pageContext.setAttribute("_WCNESTVAL", String
				.valueOf(currentNestedValue));
	}

	public void setGrant(String grant) {
		this.grant = grant;
	}

	/**
	 * @attribute desc="grant level needed to match this condition" default="0"
	 */
	public long getRw() {
		return rw;
	}

	public void setRw(long rw) {
		this.rw = rw;
	}

	/**
	 * @attribute desc="use parm DB_GRANT&LT;nomegrant&GT; to restric access" default="false"
	 */
	public boolean isUseparm() {
		return useparm;
	}

	public void setUseparm(boolean useParm) {
		this.useparm = useParm;
	}

	/**
	 * @attribute desc="applica il grant anche a chi ha il parm ADMIN (uguale a true)" default="true"
	 */
	public boolean isAdminalwaysyes() {
		return adminalwaysyes;
	}

	public void setAdminalwaysyes(boolean adminalwaysyes) {
		this.adminalwaysyes = adminalwaysyes;
	}

}
