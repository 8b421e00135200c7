package it.quamezo.taglib;

import it.quamezo.db.DBAdapter;

import java.io.IOException;
import java.sql.Date;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Valuta il body se la data odierna cade nell'intervallo di blocco.
 */
public class IfBlockDateTag extends IfTag {
	private String dataDa;
	private String dataA;

	/**
	 * Fine del body del tag.
	 * 
	 * @return int
	 * @throws JspException
	 */
	@Override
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
	 * @return int
	 */
	@Override
	public int doStartTag() {

		currentNestedValue = getNestedValue();
		boolean _whereCondition;

		// The condition is false only when neither date is set, by attribute or by the
		// BLOCK_DATA_ON and BLOCK_DATA_OFF parameters.
		if ( getDataDaD() == null && getDataAD() == null ) {
			_whereCondition = false;
		} else {
			Date today = DBAdapter.getToday();
			// Both tests must hold. A difference of 0, meaning today is a bound, satisfies either
			// test.
			if ( DBAdapter.getDateDiff(today, getDataDaD()) <= 0
				&& DBAdapter.getDateDiff(today, getDataAD()) >= 0 ) {
				_whereCondition = true;
			} else {
				_whereCondition = false;
			}
		}

		if ( _whereCondition ) {
			// blockText is set only when the block applies. Its name must match
			// IfBlockDateTagExtraInfo.
			pageContext.setAttribute("blockText", getParm("BLOCK_DATA_TEXT")
				.getTesto());
		}
		// The result is stored under "_WC" plus the nesting level, for tags nested inside to read.
		pageContext.setAttribute(IfTag._WC + currentNestedValue, new Boolean(
			_whereCondition));

		if ( _whereCondition ) {
			return EVAL_BODY_BUFFERED;
		} else {
			return SKIP_BODY;
		}

	}

	/**
	 * @return java.sql.Date
	 */
	private Date getDataDaD() {
		if ( getDataDa() == null ) {
			// When there is no attribute, the date comes from the BLOCK_DATA_ON parameter.
			return getParm("BLOCK_DATA_ON").getDataParm();
		} else {
			try {
				// When parsing fails, the stack trace is printed and null is returned.
				return new Date(getDataFormat().parse(getDataDa()).getTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	public void setDataDa(String dataDa) {
		this.dataDa = dataDa;
	}

	/**
	 * @return java.sql.Date
	 */
	private Date getDataAD() {
		if ( getDataA() == null ) {
			return getParm("BLOCK_DATA_OFF").getDataParm();
		} else {
			try {
				return new Date(getDataFormat().parse(getDataA()).getTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	public void setDataA(String dataA) {
		this.dataA = dataA;
	}

	public String getDataDa() {
		return dataDa;
	}

	public String getDataA() {
		return dataA;
	}
}
