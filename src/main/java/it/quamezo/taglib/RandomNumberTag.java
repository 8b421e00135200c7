/*
 * Before evaluating the body, stores a random whole number as a String in page attribute
 * "rndNumber", then writes the body out unchanged.
 */
package it.quamezo.taglib;

import it.quamezo.util.DoubleOperator;

import javax.servlet.jsp.JspException;

public class RandomNumberTag extends AbstractDbTag {
	private long startnumber;
	private long stopnumber;



	public int doAfterBody()  throws JspException {
		try {
			String body = getBodyContent().getString();
			bodyContent.getEnclosingWriter().print(body);
			return SKIP_BODY;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SKIP_BODY;
	}

	public int doStartTag() {
		try {
			DoubleOperator dop = new DoubleOperator(Math.random());
			dop.multiply(getStopnumber());
		 	// A value from Math.random(), in [0,1), goes through DoubleOperator with stopnumber;
		 	// the result is truncated to a long and added to startnumber.
		 	long result = getStartnumber() + (long)dop.getResult();
			pageContext.setAttribute("rndNumber",String.valueOf(result));
			return EVAL_BODY_BUFFERED;
		} catch (Exception e) {
			// On failure the exception is printed and the body is skipped, so "rndNumber" is not
			// set.
			e.printStackTrace();
		}
		return SKIP_BODY;
	}
	protected String getBannerAbsolutePath() {
		return "";
	}
	public long getStartnumber() {
		return startnumber;
	}
	public void setStartnumber(long startnumber) {
		this.startnumber = startnumber;
	}
	public long getStopnumber() {
		return stopnumber;
	}
	public void setStopnumber(long stopnumber) {
		this.stopnumber = stopnumber;
	}
}
