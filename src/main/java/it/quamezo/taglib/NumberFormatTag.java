/*
 * Formats the tag's numeric body with a chosen locale and fraction-digit limits, writing nothing
 * for zero or for text that is not a number. Each limit comes from its tag attribute when that is
 * positive, otherwise from a webapp resource, otherwise 0. The locale comes from a webapp resource
 * and falls back to Italian. A new NumberFormat is built for every body.
 */
package it.quamezo.taglib;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class NumberFormatTag extends AbstractDbTag {
	private int minfd;
	private int maxfd;

	@Override
	public int doAfterBody() throws JspException {
		try {
			final Double ilNumero = new Double(getBodyContent().getString().trim());
			// Zero, including -0.0, is written as an empty string.
			if (ilNumero.doubleValue() == 0) {
				bodyContent.getEnclosingWriter().print("");
			} else {
				bodyContent.getEnclosingWriter().print(getNf().format(ilNumero));
			}
			return (SKIP_BODY);
		} catch (java.lang.NumberFormatException e) {
			return (SKIP_BODY); // we have nothing to emit
		} catch (java.lang.IllegalArgumentException e) {
			return (SKIP_BODY); // we have nothing to emit
		} catch (IOException ioexception) {
			throw new JspTagException(ioexception.toString());
		}
	}

	@Override
	public int doStartTag() {
		return (EVAL_BODY_BUFFERED);
	}

	protected Locale getLocale() {
		// Only "IT", "US" and "UK" are recognised, case-sensitively; any other value, or no value,
		// gives Italian.
		if (getWebappResource("locale") != null) {
			final String s_locale = getWebappResource("locale");
			if (s_locale.equals("IT")) {
				return (Locale.ITALIAN);
			} else if (s_locale.equals("US")) {
				return (Locale.US);
			} else if (s_locale.equals("UK")) {
				return (Locale.UK);
			} else {
				return (Locale.ITALIAN);
			}
		} else {
			return (Locale.ITALIAN);
		}
	}

	protected int getMaximumFractionDigits() {
		// Zero or a negative value means the attribute is unset. Example: maxfd 0 with a resource
		// of "3" gives 3.
		if (getMaxfd() > 0) {
			return getMaxfd();
		} else if ((getWebappResource("maximumFractionDigits") != null) && (!getWebappResource("maximumFractionDigits").equals(""))) {
			return Integer.parseInt(getWebappResource("maximumFractionDigits"));
		} else {
			return 0;
		}
	}

	protected int getMinimumFractionDigits() {
		if (getMinfd() > 0) {
			return getMinfd();
		} else if ((getWebappResource("minimumFractionDigits") != null) && (!getWebappResource("minimumFractionDigits").equals(""))) {
			return Integer.parseInt(getWebappResource("minimumFractionDigits"));
		} else {
			return 0;
		}
	}

	@Override
	protected NumberFormat getNf() {
		// Max is set before min, and NumberFormat raises the maximum when the minimum exceeds it.
		// Example: max 1 with min 3 gives 3 digits.
		final NumberFormat nf = NumberFormat.getInstance(getLocale());
		nf.setMaximumFractionDigits(getMaximumFractionDigits());
		nf.setMinimumFractionDigits(getMinimumFractionDigits());
		return nf;
	}

	public int getMaxfd() {
		return this.maxfd;
	}

	public int getMinfd() {
		return this.minfd;
	}

	public void setMaxfd(final int l) {
		this.maxfd = l;
	}

	public void setMinfd(final int l) {
		this.minfd = l;
	}
}
