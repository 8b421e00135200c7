package it.quamezo.taglib;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyContent;

public class VersionTag extends AbstractDbTag
{
	protected static final String _WC = "_WCV";
	protected static final String _NESTVAL = "_WCVNESTVAL";
	private String key = null;
	private int currentNestedValue;

	/**
	 * A page-scope counter stored as a String, raised by every tag start on the page: 1, 2, 3.
	 * After its body a tag sets it back to its own number, so a following elseversion reads this tag.
	 */
	private int getNestedValue(){
		if (pageContext.getAttribute(_NESTVAL) == null){
			pageContext.setAttribute(_NESTVAL, "1");
			return 1;
		} else {
			int nv = Integer.parseInt((String)pageContext.getAttribute(_NESTVAL));
			nv++;
			pageContext.setAttribute(_NESTVAL, String.valueOf(nv));
			return nv;
		}
	}

	public int doAfterBody() throws JspException
	{
		try{
			BodyContent bc = getBodyContent();
			// The body is copied out unchanged.
			bc.writeOut(bc.getEnclosingWriter());
			pageContext.setAttribute(_NESTVAL, String.valueOf(currentNestedValue));
		} catch (IOException ex){
			throw new javax.servlet.jsp.JspTagException(ex.toString());
		}
		return SKIP_BODY;
	}

	// Initial processing for this tag.
	public int doStartTag()
	{
		currentNestedValue = getNestedValue();
		// An empty key always skips the body and records false.
		if (this.getKey().isEmpty()){
			pageContext.setAttribute(_WC + currentNestedValue, new Boolean(false));
			return SKIP_BODY;
		} else {
			// A comma is prepended so the key must begin a comma-separated entry. It then matches
			// as a prefix. Example: version "A,B2" with key "B" matches, because ",A,B2" contains
			// ",B".
			String temp = "," + getSoftwareVersion();
			if (temp.indexOf("," + this.getKey()) >= 0) {
				//VERSIONE PRESENTE: ELABORA IL BODY
				pageContext.setAttribute(_WC + currentNestedValue, new Boolean(true));
				return EVAL_BODY_BUFFERED;
			} else {
				pageContext.setAttribute(_WC + currentNestedValue, new Boolean(false));
				return SKIP_BODY;
			}
		}
	}

	public String getKey()
	{
		return (key == null ? "" : key);
	}
	
	/**
	 * The VERSION parameter wins. If it is empty, the softwareVersion context init parameter is
	 * used, and if that is absent, "".
	 */
	protected String getSoftwareVersion(){
		String temp = getParm("VERSION").getTesto();
		if (temp.isEmpty()){
			if (pageContext.getServletContext().getInitParameter("softwareVersion") != null){
				return pageContext.getServletContext().getInitParameter("softwareVersion");
			} else {
				return "";
			}
		} else {
			return temp;
		}
	}
	
	public void setKey(String newNumber)
	{
		key = newNumber;
	}

}
