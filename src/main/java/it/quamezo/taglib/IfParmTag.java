package it.quamezo.taglib;

import it.quamezo.common.Parm;
import it.quamezo.util.StringTokenizer;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Supporta anche la condizione rispetto a più valori se passati nell'attributo 'value' separandoli con un "|".
 * Es.: value="9|18"
 * In tal caso il body del tag sarà visualizzabile se condition="true" e il valore del parmettro è 9, oppure 18.
 */
public class IfParmTag extends AbstractDbTag {

	/**
	 * These are the same key values as IfTag's, so nesting levels are shared with it.
	 */
	protected static final String _NESTVAL = "_WCNESTVAL";
	protected static final String _WC = "_WC";
    protected static final String _VALUE_SEP= "|";
	private String codice;
	private boolean condition = true;
	protected int currentNestedValue;
	private Parm parm;
	private String value;

	/**
	 * Fine del body del tag.
	 * 
	 * @return int
	 * @throws JspException 
	 */
	public int doAfterBody() throws JspException {

		try {
			bodyContent.writeOut(bodyContent.getEnclosingWriter());
			setNestedValue();
			return SKIP_BODY;
		} catch (IOException ex) {
			throw new JspTagException(ex.toString());
		}
	}

	/**
	 * Se la condizione non è soddisfatta ritorna SKIP_BODY.
	 * 
	 * @return int
	 */
	public int doStartTag() {
				       
		currentNestedValue = getNestedValue();

		// getWherecondition runs twice, and each call looks the parameter up again.
		pageContext.setAttribute(_WC + currentNestedValue, new Boolean(getWherecondition()));
		if ( getWherecondition() ) {
			return EVAL_BODY_BUFFERED;
		} else {
			return SKIP_BODY;
		}
	}

	/**
	 * @return java.lang.String
	 */
	public String getCodice() {
		return codice;
	}

	/**
	 * @return boolean
	 */
	public boolean getCondition() {
		return condition;
	}

	/**
	 * Incrementa e restituisce il livello di annidamento corrente.
	 * 
	 * @return int
	 */
	protected int getNestedValue() {

		if ( pageContext.getAttribute(_NESTVAL) == null ) {
			pageContext.setAttribute(_NESTVAL, "1");
			return 1;
		} else {
			int nv = Integer.parseInt((String) pageContext.getAttribute(_NESTVAL));
			nv++;
			pageContext.setAttribute(_NESTVAL, String.valueOf(nv));
			return nv;

		}
	}

	/**
	 * @return it.quamezo.common.Parm
	 */
	public Parm getParm() {
		// Created once per tag instance and reused for every lookup.
		if ( parm == null ) {
			parm = new Parm(getApFull());
		}
		return parm;
	}
	
	/**
	 * @return java.lang.String
	 */
	public String getValue() {
		// A null value becomes "", which is then compared as the empty string.
		return value == null ? "" : value;
		
	}

	/**
	 * @return boolean
	 */
	public boolean getWherecondition() {

		getParm().findByCodice(getCodice());
		// The value is compared only when getDBState() is 1 after the lookup. Otherwise the result
		// is false.
		if ( parm.getDBState() == 1 ) {
            String parmValue = getParm().getValore();
			// For a single value, condition true requires equality and condition false requires
			// inequality.
			if (getValue().indexOf(_VALUE_SEP) < 0) {
				if ( (parmValue.equals(getValue()) && getCondition()) 
						|| (!parmValue.equals(getValue()) && !getCondition()) ) {
					return true;
				}
			} else {
				// With condition true the result is true if any token matches; with condition false
				// it is true only if no token matches.
				StringTokenizer st = new StringTokenizer(getValue(), _VALUE_SEP);
				boolean found = false;
				while (st.hasMoreTokens()){
					String currentValue = st.nextToken();
					if ( parmValue.equals( currentValue ) ) {
						found = true;
					}
				}
				return found == getCondition();
			}
		}
		return false;
	}

	/**
	 * @param code java.lang.String
	 */
	public void setCodice(String code) {
		codice = code;
	}

	/**
	 * @param condition boolean
	 */
	public void setCondition(boolean condition) {
		this.condition = condition;
	}

	/**
	 * Ripristina il livello di annidamento di questo tag.
	 */
	protected void setNestedValue() {

		// After the body, the counter goes back to this tag's level, discarding increments made by
		// nested tags.
		pageContext.setAttribute(_NESTVAL, String.valueOf(currentNestedValue));
	}

	/**
	 * @param value java.lang.String
	 */
	public void setValue(String value) {
		this.value = value;
	}
}
