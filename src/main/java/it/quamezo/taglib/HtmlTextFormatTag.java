package it.quamezo.taglib;

import it.quamezo.db.DBAdapter;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Tag per gestire l'input in un tipo di file testuale standard - stampa ancja tag HTML che riconosce
 */
public class HtmlTextFormatTag extends AbstractDbTag {
	private boolean changenl = true; // Indica se inserire i tag <br>

/**
 * Fine del body del tag.
 * @return int
 */
public int doAfterBody() throws JspException {
	// On a NumberFormatException or IllegalArgumentException nothing from the body is printed.
	try {
		// The whole buffered body is converted in one call. changenl, true by default, is passed
		// to the conversion.
		bodyContent.getEnclosingWriter().print(DBAdapter.convertStringToHtml(getBodyContent().getString(), getChangenl()));
	}
	catch (NumberFormatException ex) {
	}
	catch (IllegalArgumentException ex) {
	}
	catch (IOException ex) {
		throw new JspTagException(ex.toString());
	}
	return SKIP_BODY;
}
/**
 * @return int
 */
public int doStartTag() {
	// The body is buffered so that doAfterBody can convert it as a whole.
	return EVAL_BODY_BUFFERED;
}
/**
 * @return boolean
 */
public boolean getChangenl() {
	return changenl;
}
/**
 * @param newDoublequote boolean
 */
public void setChangenl(boolean newDoublequote) {
	changenl = newDoublequote;
}
}
