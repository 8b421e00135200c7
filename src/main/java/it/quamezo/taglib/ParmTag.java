/*
 * Looks up a parameter record by code, or by "code-LANG" when a language is given. It exposes the
 * record to the body as page attribute "parm" and a number format as "nfP", and emits the body
 * only when a record was found. If a language is given and only the plain code exists, it saves a
 * copy under the language code with its text wrapped in dots, then resets the application's
 * parameter cache.
 */
package it.quamezo.taglib;

import it.quamezo.common.Parm;

public class ParmTag extends AbstractDbTag {
	public static final String BEAN_CLASS = "it.quamezo.common.Parm";
	public static final String BEAN_NAME = "parm";
	private String codice;
	/**
	 * When true, records are read through getParm(codice); when false, a new Parm bound to
	 * getApFull() is filled by findByCodice.
	 */
	private boolean useHT = true;
	private String lang;

	public int doEndTag() {
		return SKIP_BODY;
	}

	public void doInitBody() {
	
	}

	public int doStartTag() {
		pageContext.setAttribute("nfP", getNf());
		try {
			Parm theParm = new Parm();
			// Stays empty when no language is set, and the plain code is then used below.
			String codice = "";
			if (getLang().isEmpty()) {
			} else {
				codice = getCodice() + "-" + getLang().toUpperCase();
				theParm = getTheParm(codice);
			}
			// The code treats DBState 0 as not loaded and 1 as a loaded record.
			if (theParm.getDBState() == 0) {
				theParm = getTheParm(getCodice());
				// Example: code "TITLE", lang "en": "TITLE-EN" is missing and "TITLE" has text
				// "Hello", so a copy with code and description "TITLE-EN", text ".Hello.", id 0
				// and state 0 is saved.
				if (!getLang().isEmpty() && theParm.getDBState() == 1) {
					// The copy is made on a clone, so the record returned by the lookup keeps its
					// own fields.
					theParm = (Parm) theParm.clone();
					theParm.setTesto("." + theParm.getTesto() + ".");
					theParm.setDBState(0);
					theParm.setId_parm(0L);
					theParm.setCodice(codice);
					theParm.setDescrizione(codice);
					theParm.save();
					getApFull().resetCurrentApParms();
				}
			}
			if (theParm.getDBState() == 1) {
				pageContext.setAttribute(BEAN_NAME, theParm);
				return EVAL_BODY_BUFFERED;
			} else {
				// When no record was found, the body is skipped and nothing is written.
				return SKIP_BODY;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SKIP_BODY;
	}
	public String getCodice() {
		return codice;
	}
	public void setCodice(String code) {
		codice = code;
	}
	public int doAfterBody() {
		try {
			String body = getBodyContent().getString();
			bodyContent.getEnclosingWriter().print(body);
			return SKIP_BODY;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SKIP_BODY;
	}
	public boolean getUseHT() {
		return useHT;
	}
	public void setUseHT(boolean useHT) {
		this.useHT = useHT;
	}
	/**
	 * @return Returns the lang.
	 */
	public String getLang() {
		return (lang == null) ? "" : lang.trim();
	}
	/**
	 * @param lang The lang to set.
	 */
	public void setLang(String lang) {
		this.lang = lang;
	}
	
	/**
	 * If the lookup throws, the exception is printed and an empty new Parm is returned, whose
	 * state the caller then checks.
	 */
	private Parm getTheParm(String codice) {
		Parm theParm = new Parm();
		try {
			if (useHT) {
				theParm = getParm(codice);
			} else {
				theParm = new Parm(getApFull());
				theParm.findByCodice(codice);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return theParm;
	}
}
