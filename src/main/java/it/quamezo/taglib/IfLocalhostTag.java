package it.quamezo.taglib;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Valuta il body solo se la richiesta è diretta a localhost.
 */
public class IfLocalhostTag extends AbstractDbTag {
	private static final long serialVersionUID = -8397663937355577357L;
	private static final String LOCALHOST = "localhost";
	private int currentNestedValue;

	/**
	 * Fine del body del tag.
	 * 
	 * @return int
	 * @throws JspException 
	 */
	public int doAfterBody() throws JspException {

		try {
			bodyContent.writeOut(bodyContent.getEnclosingWriter());
			setNestedValue();
			return SKIP_BODY;
		} catch (IOException ex) {
			throw new JspTagException(ex.toString());
		}
	}

	/**
	 * @return int
	 */
	public int doStartTag() {
		currentNestedValue = getNestedValue();
		boolean result = false;

		// Both checks must pass: the server name must equal "localhost" exactly, case included,
		// and the remote address must be loopback.
		if (getReq().getServerName().equals(LOCALHOST) && isLoopback(getReq().getRemoteAddr()) ) {
			result = true;
		}
		pageContext.setAttribute(IfTag._WC + currentNestedValue, new Boolean(result));

		if ( result ) {
			return EVAL_BODY_BUFFERED;
		} else {
			return SKIP_BODY;
		}
	}

	/**
	 * Verifica che l'indirizzo della connessione sia di loopback.
	 */
	private boolean isLoopback(String addr) {
		if ( addr == null ) {
			return false;
		}
		try {
			// For an IP literal such as a remote address, getByName only parses it. An unknown
			// host counts as not loopback.
			return InetAddress.getByName(addr).isLoopbackAddress();
		} catch (UnknownHostException e) {
			return false;
		}
	}

	/**
	 * Incrementa e restituisce il livello di annidamento corrente.
	 */
	private int getNestedValue() {

		// Uses IfTag's keys, so this tag shares the level counter and the "_WC" results with the
		// If tags on the page. The counter is stored as a string.
		if ( pageContext.getAttribute(IfTag._NESTVAL) == null ) {
			pageContext.setAttribute(IfTag._NESTVAL, "1");
			return 1;
		} else {
			int nv = Integer.parseInt((String) pageContext.getAttribute(IfTag._NESTVAL));
			nv++;
			pageContext.setAttribute(IfTag._NESTVAL, String.valueOf(nv));
			return nv;

		}
	}

	/**
	 * Ripristina il livello di annidamento di questo tag.
	 */
	private void setNestedValue() {

		// After the body, the counter drops back to this tag's level, discarding increments made
		// by tags nested inside it.
		pageContext.setAttribute(IfTag._NESTVAL, String.valueOf(currentNestedValue));
	}
}
