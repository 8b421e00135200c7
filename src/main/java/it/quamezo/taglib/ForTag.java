package it.quamezo.taglib;

import java.io.IOException;

import javax.servlet.jsp.JspException;

/**
 * Tag che ripete il body per ogni valore del contatore da begin a end.
 */
public class ForTag extends AbstractDbTag {

	/* ForCount */
	private String varname = "_count";
	private long count = 0;
	/* ForEnd */
	private long end;
	private long begin;
	private Boolean forOdd;
	private Boolean forFirst;

/**
 * @return int
 * @throws JspException 
 */
public int doAfterBody() throws JspException {
	
	try {
		// The body has already been evaluated once for count == begin, so incrementing first gives
		// one pass per value. With begin=1 and end=3 the body runs for 1, 2 and 3, and the loop
		// stops when count reaches 4.
		count++;
		if (count <= getEnd()) {
			pageContext.setAttribute(getVarname(), new Long(count));
			// Odd flips on every pass from the parity set in doStartTag, so it always matches the
			// parity of count.
			forOdd = (forOdd.booleanValue()) ? Boolean.FALSE : Boolean.TRUE;
			forFirst = Boolean.FALSE;
			pageContext.setAttribute("Odd",forOdd);
			pageContext.setAttribute("First",forFirst);
			return EVAL_BODY_AGAIN;
		} else {
			// Every pass writes into the same buffer, and that buffer is sent to the page only
			// once, here.
			bodyContent.writeOut(bodyContent.getEnclosingWriter());
			return SKIP_BODY;
		}
	}
	catch (IOException ex) {
		throw new JspException(ex.getMessage());
	}

}
/**
 * Con questa implementazione viene valorizzato l'attributo correlato alla variabile valorizzata nella classe ForTagExtraInfo
 */
public void doInitBody() {
	pageContext.setAttribute(getVarname(), new Long(count));
}
/**
 * @return int
 */
public int doStartTag() {
	// The body is always evaluated at least once, even when begin is greater than end.
	count = getBegin();
	if (count % 2 == 0)
		forOdd = new Boolean(false);
	else
		forOdd = new Boolean(true);
	forFirst =  new Boolean(true);
	pageContext.setAttribute("Odd",forOdd);
	pageContext.setAttribute("First",forFirst);
	return EVAL_BODY_BUFFERED;
}
/**
 * @return long
 */
public long getEnd() {
	return end;
}
/**
 * @return java.lang.String
 */
public String getVarname() {
	return varname;
}
/**
 * @param newBegin long
 */
public void setBegin(long newBegin) {
	begin = newBegin;
}
/**
 * @param val long
 */
public void setEnd(long val) {
	end = val;
}
/**
 * @param val java.lang.String
 */
public void setVarname(String val) {
	 varname = val;
}
	/**
	 * @return long
	 */
	public long getBegin() {
		return begin;
	}
	@Override
	public int doEndTag() throws JspException {
		forOdd = null;
		forFirst = null;
		return super.doEndTag();
	}
}
