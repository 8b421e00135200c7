/*
 * Writes the tag's body after passing it through DBAdapter.prepareScriptString, and nothing else.
 * If that call throws NumberFormatException or IllegalArgumentException, nothing is written and
 * the tag ends normally; I/O errors become JspTagException.
 */
package it.quamezo.taglib;

import it.quamezo.db.DBAdapter;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class ScriptTextFormatTag extends AbstractDbTag {
	public int doAfterBody() throws JspException {
		try {
			bodyContent.getEnclosingWriter().print(DBAdapter.prepareScriptString(getBodyContent().getString()));
			return SKIP_BODY;
		} catch (NumberFormatException e) {
			return SKIP_BODY;
		} catch (IllegalArgumentException e) {
			return SKIP_BODY;
		} catch (IOException ioexception) {
			throw new JspTagException(ioexception.toString());
		}
	}

	public int doStartTag() {
		return EVAL_BODY_BUFFERED;
	}
}
