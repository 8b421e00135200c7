/*
 * Builds the HTML option list for a select from a list object stored under a request attribute,
 * and outputs it in place of the tag. doStartTag fills bodyString with one option per element,
 * skipping the excluded key and marking as selected the element whose bound value equals value.
 * doAfterBody then puts an empty-valued option holding the trimmed body text, if any, in front of
 * that list. doEndTag prints the result to the enclosing writer and clears the per-use fields.
 * Each element is either a String, used as both value and label, or a bean whose getters are named
 * by boundcolumn and desccolumn.
 */
package it.quamezo.taglib;

import it.quamezo.util.StringTokenizer;
import it.quamezo.util.Vectumerator;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class OptionVecTag extends AbstractDbTag {
	private String bodyString;
	private String boundcolumn;
	private String desccolumn;
	private String lang;
	private String langResource;
	private String excludekey;
	/**
	 * Elements read in doStartTag, looked up under the request attribute named by vectumerator.
	 */
	private Vectumerator theList;
	private String value; //valore bound da selezionare

	private String vectumerator;

	public int doAfterBody() throws JspException {
		try {
			String temp = "";
			String body = getBodyContent().getString().trim();
			if (body.isEmpty()) {
				// non fare nulla
			} else {
				temp = "\n<option value = \"\"";
				// The blank option is selected when value is unset, empty or exactly "0":
				// setValue(0) stores "0" and selects it, while setValue(0.0) stores "0.0" and does
				// not.
				if (getValue().isEmpty() || getValue().equals("0")) temp += " selected ";
				temp += ">" + body + "</option>";
				// Prepending keeps the blank option ahead of the element options already built in
				// doStartTag.
				bodyString = temp + bodyString;
			}
			return SKIP_BODY;
			
		} catch (Exception e) {
			throw new JspException("Tag optionvec: doAfterBody(): " + e.getMessage());
		}
	}

	public int doEndTag() throws JspException {
		try {
			// When the container supplied no body content, nothing is printed and a JspException
			// is raised instead.
			if (bodyContent != null) {
				bodyContent.getEnclosingWriter().print(bodyString);
			} else {
				throw new JspException("Tag optionvec: doEndTag(): body content must be NOT empty");
			}
		} catch (java.io.IOException ioe) {
			// ritorna l'eccezione se riscontra errori I/O
			throw new JspException("Tag optionvec: doEndTag(): " + ioe.getMessage());
		}
		// pulisce risorse non piu' utilizzate
		bodyString = null;
		// lang and langResource are not reset here and keep their values for the next use of this
		// handler.
		boundcolumn = null;
		desccolumn = null;
		excludekey = null;
		theList = null;
		value = null;
		vectumerator = null;
	
		return super.doEndTag();
	}

	public int doStartTag() throws javax.servlet.jsp.JspException {
		// Yields null when no request attribute has this name; then only the blank body option can
		// be emitted.
		theList = (Vectumerator)pageContext.getAttribute(getVectumerator(),PageContext.REQUEST_SCOPE);
		try {
			bodyString = "";
			String bcv;
			if (theList != null) {
				// Rewinds the list so that it is walked from its first element even if something
				// iterated it earlier.
				theList.moveFirst();
				while (theList.hasMoreElements()) {
					Object obj = theList.nextElement();
					bcv = getBoundcolumnValue(obj);
					// An empty excludekey keeps every element; otherwise the element whose bound
					// value equals it is dropped, e.g. excludekey "3" skips the element with bound
					// value "3".
					if (
						getExcludekey().equals("") || !getExcludekey().equals(bcv)
					) {
						bodyString += "\n<option ";
						// Compares the raw, unescaped bound value with getValue(), which turns
						// null into "", so an unset value selects only an element whose bound
						// value is empty.
						if (getBoundcolumnValue(obj).equals(getValue())) {
							bodyString += "selected=\"selected\" ";
						}
						// Both the value attribute and the label are HTML-escaped, so quotes or
						// angle brackets in the data cannot break the markup.
						bodyString += " value = \"" + escapeHtml(bcv)  + "\">" + escapeHtml(getDesccolumnValue(obj)) + "</option>" ;
					}
				}
			}
			// Buffered evaluation makes the body text available to doAfterBody as the label of the
			// blank option.
			return EVAL_BODY_BUFFERED;
		} catch (Exception e) {
			throw new JspException("Tag optionvec: startTag(): " + e.getMessage());
		}
	}

	/**
	 * Null stays null; e.g. a<"b" becomes a&lt;&quot;b&quot;.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public String getBoundcolumn() {
		return boundcolumn;
	}
	private String getBoundcolumnValue(Object obj)
		throws JspException
	{
		// A String element is returned as is and boundcolumn is ignored.
		if (obj instanceof String) {
			return (String) obj;
		} else {
			String getMethodName = "";
			try {
				Method getMth = null;
				// The getter name is "get" plus boundcolumn with its first letter upper-cased,
				// e.g. "id" gives getId(). It is called with no arguments and its result converted
				// with toString. A null boundcolumn or a null getter result ends in a
				// JspException.
				getMethodName = "get"
							+ getBoundcolumn().substring(0,1).toUpperCase()
							+ getBoundcolumn().substring(1);
				getMth = obj.getClass().getMethod(getMethodName, null);
				return getMth.invoke(obj, null).toString();
			} catch (Exception e) {
				throw new JspException("BoundcolumnValue: "
							+e.toString() + " " + getMethodName) ;
			}
		}
	}
	public String getDesccolumn() {
		// Falls back to boundcolumn when desccolumn is unset, so the label then comes from the
		// same getter as the value.
		return (desccolumn == null ? getBoundcolumn() : desccolumn).trim();
	}
	private String getDesccolumnValue(Object obj)
		throws JspException
	{
		if (obj instanceof String) {
			return (String) obj;
		} else {
			String getMethodName = "";
			try {
				Method getMth = null;
				Object currentObj = obj;
				// desccolumn is a dotted path split on "."; each segment names a getter called on
				// the previous result, e.g. "category.name" calls getCategory() and then getName()
				// on what it returns.
				StringTokenizer st = new StringTokenizer(getDesccolumn() + ".", ".");
				String currentFieldName;
				Class[] parmClass = {null};
				Object[] parmValues = {null};
				// When lang is set, the last getter is looked up with a single String parameter
				// and receives the lower-cased, trimmed language.
				if (lang != null) {
					parmClass[0] = getLang().getClass();
					parmValues[0] = getLang();
				}
				while (st.hasMoreTokens()) {
					currentFieldName = st.nextToken();
					getMethodName = "get"
								+ currentFieldName.substring(0,1).toUpperCase()
								+ currentFieldName.substring(1);
					// Only the final segment gets the language argument; earlier segments are
					// called without arguments.
					if (lang != null && !st.hasMoreTokens()) {
						getMth = currentObj.getClass().getMethod(getMethodName, parmClass);
						currentObj = getMth.invoke(currentObj, parmValues);
					} else {
						getMth = currentObj.getClass().getMethod(getMethodName, null);
						currentObj = getMth.invoke(currentObj, null);
					}
				}
				// Translation through getApFull() happens only when no language is set but
				// langResource is, using the lower-cased resource name.
				if (getLang().isEmpty() && !getLangResource().isEmpty()) {
					return getApFull().translate(currentObj.toString(), getLangResource());					
				} else {
					return currentObj.toString();
				}
			} catch (Exception e) {
				// Any failure, including a getter that throws or a null intermediate result, is
				// reported as a missing method, naming the last getter name tried.
				throw new JspException("ComboVec - getDesccolumnValue(Object): metodo "
							+ getMethodName + "()  inesistente!!!!" );
			}
		}
	}
	public String getExcludekey() {
		 // An empty string here means that no element is excluded.
		 return (excludekey == null) ? "" : excludekey;
	}
	public String getValue() {
		return (value == null) ? "" : value;
	}
	public String getVectumerator() {
		return vectumerator;
	}
	public void setBoundcolumn(String newBoundcolumn) {
		boundcolumn = newBoundcolumn;
	}
	public void setDesccolumn(String newDesccolumn) {
		desccolumn = newDesccolumn;
	}
	public void setExcludekey(String newExclude) {
		excludekey = newExclude;
	}
	/**
	 * The numeric overloads store String.valueOf, so setValue(5.0) stores "5.0" and matches a
	 * bound value of "5.0", not "5".
	 */
	public void setValue(double newValue) {
		value = String.valueOf(newValue);
	}
	public void setValue(int newValue) {
		value = String.valueOf(newValue);
	}
	public void setValue(String newValue) {
		value = newValue;
	}
	public void setValue(long newValue) {
		value = String.valueOf(newValue);
	}
	public void setVectumerator(String newVectumerator) {
		vectumerator = newVectumerator;
	}
	/**
	 * @return Returns the lang.
	 */
	public String getLang() {
		return (lang == null) ? "" : lang.toLowerCase().trim();
	}
	/**
	 * @param lang The lang to set.
	 */
	public void setLang(String lang) {
		this.lang = lang;
	}
	/**
	 * @return Returns the langResource.
	 */
	public String getLangResource() {
		return (langResource == null) ? "" : langResource.toLowerCase().trim();
	}
	/**
	 * @param langResource The langResource to set.
	 */
	public void setLangResource(String langResource) {
		this.langResource = langResource;
	}
}
