/*
 * Builds a NumberFormat with the given fraction-digit limits, both 2 by default, and stores it in
 * request scope under "nf" plus the max value, for example "nf2". doStartTag returns SKIP_BODY, so
 * the body is not evaluated.
 */
package it.quamezo.taglib;

import java.io.IOException;
import java.text.NumberFormat;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.PageContext;

/**
 * Number format tag.
 */
public class NfTag extends AbstractDbTag {
	private int max=2;
	private int min=2;

	@Override
	public int doStartTag() throws JspException {
		try {
			// Uses the JVM default locale rather than any webapp setting.
			final NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(getMax());
			nf.setMinimumFractionDigits(getMin());
			// The key depends only on max, so two tags with the same max and different min share
			// one key and the later one replaces the earlier.
			pageContext.setAttribute("nf"+getMax(), nf, PageContext.REQUEST_SCOPE);
			return (SKIP_BODY);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspException("Can't instantiate nf: " + e.getMessage());
		}
	}

	public int getMax() {
		return this.max;
	}

	public int getMin() {
		return this.min;
	}

	public void setMax(final int max) {
		this.max=max;
	}

	public void setMin(final int min) {
		this.min=min;
	}

	@Override
	public int doAfterBody() throws JspException {
		try {
			bodyContent.print("<jsp:useBean id=\"nf" + getMax() + "\" scope=\"request\" type=\"java.text.NumberFormat\" /> ");
		} catch (IOException ex) {
			throw new JspTagException(ex.toString());
		}
		return(SKIP_BODY);
	}

}
