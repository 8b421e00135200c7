/*
 * Buffers the tag body, trims it and writes it to the enclosing page either unchanged or
 * translated into the tag's language. doStartTag asks for buffering so that doAfterBody can read
 * the whole body at once.
 */
package it.quamezo.taglib;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class LangTag extends AbstractDbTag {
	private static final long serialVersionUID = 2282251709293847599L;

	@Override
	public int doAfterBody() throws JspException {
		try {
			String theContent = getBodyContent().getString().trim();
			// An empty language or the default language means no translation; only the trimming is
			// applied.
			if (getLang().isEmpty() || getLang().equals(getDafaultLang())) {
				bodyContent.getEnclosingWriter().print(theContent);
			} else {
				final String jspPage = getJspPageName();
				// The translation is looked up by the JSP page name together with the trimmed body
				// text.
				String langContent = getApFull().translate(jspPage, theContent, getLang());
				bodyContent.getEnclosingWriter().print(langContent);
			}
			return (SKIP_BODY);
		} catch (IllegalArgumentException e) {
			return (SKIP_BODY); // we have nothing to emit
		} catch (IOException ioexception) {
			throw new JspTagException(ioexception.toString());
		}
	}

	@Override
	public int doStartTag() {
		return (EVAL_BODY_BUFFERED);
	}
}
