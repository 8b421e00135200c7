package it.quamezo.db;

import it.quamezo.util.Vectumerator;

/**
 * Holds one rule's cmd, servlet, code and act plus three Vectumerator lists. All fields start null
 * until set.
 */
public class RewriteRule {

	public RewriteRule() {
		super();
	}

	private String cmd;
	private String servlet;
	private String code;
	private Vectumerator parms;
	private String act;
	private Vectumerator constValues;
	private Vectumerator constParms;

	/**
	 * @return the cmd
	 */
	public String getCmd() {
		return cmd;
	}

	/**
	 * @param cmd
	 *            the cmd to set
	 */
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	/**
	 * @return the act
	 */
	public String getAct() {
		return act;
	}

	/**
	 * @param act
	 *            the act to set
	 */
	public void setAct(String act) {
		this.act = act;
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param code
	 *            the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @return the parms
	 */
	public Vectumerator getParms() {
		return parms;
	}

	/**
	 * @param parms
	 *            the parms to set
	 */
	public void setParms(Vectumerator parms) {
		this.parms = parms;
	}

	/**
	 * @return the servlet
	 */
	public String getServlet() {
		return servlet;
	}

	/**
	 * @param servlet
	 *            the servlet to set
	 */
	public void setServlet(String servlet) {
		this.servlet = servlet;
	}

	/**
	 * Returns null when there are no parms or idx is not below getTotNumberOfRecords(). Entries
	 * are cast to String, so every parm must be a String.
	 */
	public String getParm(int idx) {
		if (getParms() != null) {
			if (idx < getParms().getTotNumberOfRecords())
				return (String) getParms().get(idx);

			return null;
		}
		else
			return null;

	}

	/**
	 * @return the constValues
	 */
	public Vectumerator getConstValues() {
		return constValues;
	}

	/**
	 * @param values
	 *            the constValues to set
	 */
	public void setConstValues(Vectumerator values) {
		this.constValues = values;
	}

	/**
	 * @return the constParms
	 */
	public Vectumerator getConstParms() {
		return constParms;
	}

	/**
	 * @param constParms
	 *            the constParms to set
	 */
	public void setConstParms(Vectumerator constParms) {
		this.constParms = constParms;
	}

}
