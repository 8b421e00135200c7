/*
 * Builds HTML option elements for a select, one per comma-separated value in valuelist. The option
 * whose value equals a bean property is marked selected, and each label comes from a getter on
 * that bean. doStartTag builds the options into bodyString; doAfterBody puts an empty-value option
 * in front, using the trimmed body as its label, unless the bean is a CRAdapter; doEndTag writes
 * everything and clears the per-use fields. The bean is the dbadapter when set, else found by name
 * in several scopes, else the request attributes "bean" and "CR".
 */
package it.quamezo.taglib;

import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;
import it.quamezo.util.StringTokenizer;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.servlet.jsp.JspException;

public class OptionFlgTag extends AbstractDbTag {
	private static final long serialVersionUID = 7874789255110823328L;

	/**
	 * Fallback label getter taking the flag value as a long, used when the getter derived from
	 * boundcolumn does not exist.
	 */
	private final static String GET_YES_NO_METHOD_NAME = "getYesNo";
	private String bodyString;
	private String boundcolumn;
	private String lang;
	private String valuelist;
	private String bean;
	private DBAdapter dbadapter;
	private Object dbObject;

	@Override
	public int doAfterBody() throws JspException {
		try {
			String temp = "";
			final String body = getBodyContent().getString().trim();

			if (!body.isEmpty() && !isCR()) {
				// Prepending places this option before every option built in doStartTag; it is
				// selected when valuelist is empty or "0".
				temp = "\n<option value = \"\"";

				if (getValuelist().isEmpty() || getValuelist().equals("0")) {
					temp += " selected ";
				}
				temp += ">" + body + "</option>";
				bodyString = temp + bodyString;
			}

			return (SKIP_BODY);
		} catch (Exception e) {
			throw new JspException("Tag optionflg: doAfterBody(): " + e.getMessage());
		}
	}

	@Override
	public int doEndTag() throws JspException {
		try {
			// A tag used without a body has no BodyContent and is rejected here, since the options
			// are written only through the body's enclosing writer.
			if (getBodyContent() == null) {
				throw new JspException("Tag optionFlgvec: doEndTag(): body content must NOT be empty");
			}
			getBodyContent().getEnclosingWriter().print(bodyString);
		} catch (IOException ioe) {
			throw new JspException("Tag optionFlgvec: doEndTag(): " + ioe.getMessage());
		}

		// Tag handlers can be reused, so the per-use values, including the dbObject cached by
		// getDbObject, are cleared; lang, bean and dbadapter are kept.
		bodyString = null;
		boundcolumn = null;
		valuelist = null;
		dbObject = null;

		return super.doEndTag();
	}

	@Override
	public int doStartTag() throws JspException {
		try {
			bodyString = "";

			// indexOf is a substring test, so a valuelist such as "1,-10" also leaves out the
			// extra "-1" option.
			if ((isCR()) && (getValuelist().indexOf("-1") < 0)) {
				final String value = "-1";
				bodyString += "\n<option ";
				if (getBoundcolumnValue().equals(value)) {
					bodyString += "selected=\"selected\" ";
				}
				bodyString += " value = \"" + value + "\">"
						+ getDesccolumnValue(value) + "</option>";
			}
			// When a bean is found, each token must parse as a Long to be passed to the label
			// getter; a non-numeric token ends in a JspException.
			final StringTokenizer st = new StringTokenizer(getValuelist(), ",");
			while (st.hasMoreTokens()) {
				final String value = st.nextToken();
				bodyString += "\n<option ";

				if (getBoundcolumnValue().equals(value)) {
					bodyString += "selected=\"selected\" ";
				}
				bodyString += " value = \"" + value + "\">"
						+ getDesccolumnValue(value) + "</option>";
			}

			return (EVAL_BODY_BUFFERED);
		} catch (Exception e) {
			throw new JspException("Tag optionvec: startTag(): " + e.getMessage());
		}
	}

	public String getBoundcolumn() {
		return boundcolumn;
	}

	/**
	 * The label getter name drops the first three characters of boundcolumn. Example: "flgActive"
	 * gives getActive(long), and getYesNo(long) is used if that is missing. The bean is searched
	 * in request, session and page, in that order.
	 */
	private String getDesccolumnValue(final String flgValue) throws JspException {
		Object obj = getDbadapter();

		if ((obj == null) && (getBean() != null)) {
			obj = getReq().getAttribute(getBean());
			if (obj == null) {
				obj = getReq().getSession().getAttribute(getBean());
			}
			if (obj == null) {
				obj = pageContext.getAttribute(getBean());
			}
		}
		if (obj == null) {
			obj = getReq().getAttribute("bean");
		}
		if (obj == null) {
			obj = getReq().getAttribute("CR");
		}
		if (obj != null) {

			// costruisco il nome del metodo
			String getMethodName = "";
			try {
				final String descColumn = getBoundcolumn().substring(3);
				getMethodName = "get" + descColumn.substring(0, 1).toUpperCase() + descColumn.substring(1);

				// costruisco i parametri del metodo
				final Class<?> parm[] = new Class[1];
				parm[0] = Long.TYPE;

				// valorizzo il parametro del metodo
				final Long[] parmValue = { new Long(flgValue) };

				Method getMth = null;

				try {
					// A missing specific getter is not an error here; the fallback is tried next.
					getMth = obj.getClass().getMethod(getMethodName, parm);
				} catch (Exception e) { /* ignore */ }

				if (getMth == null) {
					getMth = obj.getClass().getMethod(GET_YES_NO_METHOD_NAME, parm);
				}
				if (!getLang().isEmpty()) {
					return getApFull().translate(getMth.invoke(obj, parmValue).toString(), getLang());
				} else {
					return getMth.invoke(obj, parmValue).toString();
				}
			} catch (Exception e) {
				// Every failure, whether a missing getYesNo, a non-numeric value, an exception
				// from the getter or a null result, is reported as a missing method under the
				// derived name.
				throw new JspException("OptionFlgTag - getDesccolumnValue(Object): metodo " + getMethodName + "()  inesistente!!!!");
			}
		}
		return "";
	}

	public String getValuelist() {
		return (valuelist == null) ? "" : valuelist;
	}

	public void setBoundcolumn(final String newBoundcolumn) {
		boundcolumn = newBoundcolumn;
	}

	/**
	 * Each setValue overload replaces the whole list with one value; for example, 2.0 is stored as
	 * "2.0".
	 */
	public void setValue(final double newValue) {
		valuelist = String.valueOf(newValue);
	}

	public void setValue(final int newValue) {
		valuelist = String.valueOf(newValue);
	}

	public void setValuelist(final String newValue) {
		valuelist = newValue;
	}

	public void setValue(final long newValue) {
		valuelist = String.valueOf(newValue);
	}

	@Override
	public String getLang() {
		// Lower-cased and trimmed; an empty result means labels are not translated.
		return lang == null ? "" : lang.toLowerCase().trim();
	}

	public void setLang(final String lang) {
		this.lang = lang;
	}

	/**
	 * The bean is searched in request, page and session, in a different order from
	 * getDesccolumnValue.
	 */
	private String getBoundcolumnValue() throws JspException {

		Object obj = getDbadapter();

		if ((obj == null) && (getBean() != null)) {
			obj = getReq().getAttribute(getBean());
			if (obj == null) {
				obj = pageContext.getAttribute(getBean());
			}
			if (obj == null) {
				obj = getReq().getSession().getAttribute(getBean());
			}
		}
		if (obj == null) {
			obj = getReq().getAttribute("bean");
		}
		if (obj == null) {
			obj = getReq().getAttribute("CR");
		}
		if (obj != null) {
			// costruisco il nome del metodo
			String getMethodName = "";
			try {
				// No-argument getter from boundcolumn with its first letter capitalised; for
				// example, "flgActive" gives getFlgActive(). Its toString is compared as text with
				// each option value, and a null result ends in a JspException.
				getMethodName = "get" + getBoundcolumn().substring(0, 1).toUpperCase() + getBoundcolumn().substring(1);
				final Method getMth = obj.getClass().getMethod(getMethodName, (Class<?>[])null);
				return getMth.invoke(obj, (Class<?>[])null).toString();
			} catch (Exception e) {
				throw new JspException("BoundcolumnValue: " + e.toString() + " " + getMethodName);
			}
		} else {
			return "";
		}
	}

	public String getBean() {
		return bean;
	}

	public void setBean(final String bean) {
		this.bean = bean;
	}

	public DBAdapter getDbadapter() {
		return dbadapter;
	}

	public void setDbadapter(final DBAdapter dbAdapter) {
		dbadapter = dbAdapter;
	}

	private Object getDbObject() {
		// Cached after the first lookup, which checks only the dbadapter and request attributes,
		// never session or page, so isCR can be false even when the labels come from a session
		// bean.
		if (dbObject == null) {
			dbObject = getDbadapter();
	
			if ((dbObject == null) && (getBean() != null)) {
				dbObject = getReq().getAttribute(getBean());
			}
			if (dbObject == null) {
				dbObject = getReq().getAttribute("bean");
			}
			if (dbObject == null) {
				dbObject = getReq().getAttribute("CR");
			}
		}
		return dbObject;
	}
	
	private boolean isCR() {
		// A CRAdapter adds the "-1" option in doStartTag and removes the empty body option in
		// doAfterBody.
		if (getDbObject() instanceof CRAdapter) {
			return true;
		}
		return false;
	}
	
	/**
	 * Only isCR reads this value; the bound-value and label lookups do their own search.
	 */
	public void setDbObject(final Object dbObject) {
		this.dbObject = dbObject;
	}
}
