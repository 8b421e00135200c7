package it.quamezo.taglib;

import java.io.File;
import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Questo è il tag per controllare se un determinato file esiste o meno. 
 */
public class IfFileExistTag extends IfTag {
	private String filename;
	private String path;

	/**
	 * Fine del body del tag.
	 * 
	 * @return int
	 * @throws JspException
	 */
	@Override
	public int doAfterBody() throws JspException {

		try {
			// The body is trimmed, so its leading and trailing whitespace never reaches the page.
			String temp = getBodyContent().getString().trim();

			bodyContent.getEnclosingWriter().print(temp);
			return SKIP_BODY;
		} catch (IOException ex) {
			throw new JspTagException(ex.toString());
		}
	}

	/**
	 * Se il file esiste valuta il body.
	 * 
	 * @return int
	 */
	@Override
	public int doStartTag() {
		currentNestedValue = getNestedValue();
		pageContext.setAttribute(IfTag._WC + currentNestedValue, new Boolean(
			getWherecondition()));
		// Each call checks the file system again.
		if ( getWherecondition() ) {
			return EVAL_BODY_BUFFERED;
		} else {
			return SKIP_BODY;
		}
	}

	/**
	 * @return java.lang.String
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * @param newFilename java.lang.String
	 */
	public void setFilename(String newFilename) {
		filename = newFilename;
	}

	public String getPath() {
		// A null path becomes "", and the full name is then docBase plus the file name.
		return path == null ? "" : path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public boolean getWherecondition() {
		return new File(getFullFilename()).exists();
	}

	public String getFullFilename() {
		// The parts are joined without adding a separator, so path must carry its own slashes. For
		// example, path "img/" and filename "a.png" give docBase + "img/a.png".
		return getDocBase() + getPath() + getFilename();
	}

}
