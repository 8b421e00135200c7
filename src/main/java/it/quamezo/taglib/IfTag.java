/*
 * Evaluates its body only when the wherecondition attribute is true. Page-scope attributes track
 * nesting: _WCNESTVAL holds the current level as a string, and _WC plus the level holds each tag's
 * boolean result; subclasses such as IfImgTag reuse both through these methods.
 */
package it.quamezo.taglib;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class IfTag extends AbstractDbTag {
	private static final long serialVersionUID = -8243492975234898706L;
    private boolean wherecondition;
    protected int currentNestedValue;
    protected static final String _WC = "_WC";
    protected static final String _NESTVAL = "_WCNESTVAL";

    public int doAfterBody() throws JspException {

	    try {
            bodyContent.writeOut(bodyContent.getEnclosingWriter());
            setNestedValue();
            return SKIP_BODY;
        } catch (IOException ex) {
            throw new JspTagException(ex.toString());
        }

    }

    public int doStartTag() {

    	currentNestedValue = getNestedValue();
        pageContext.setAttribute(_WC + currentNestedValue, Boolean.valueOf(getWherecondition()) );
        if (getWherecondition()) {
            return EVAL_BODY_BUFFERED;
        } else {
            return SKIP_BODY;
        }

    }

	/**
	 * Starts at 1 when the attribute is absent and increments it otherwise, so an outer tag gets 1
	 * and a tag nested in its body gets 2.
	 */
	protected int getNestedValue() {

		if (pageContext.getAttribute(IfTag._NESTVAL) == null) {
			pageContext.setAttribute(IfTag._NESTVAL, "1");
			return 1;
		} else {
			int nv = Integer.parseInt((String)pageContext.getAttribute(IfTag._NESTVAL));
			nv++;
			pageContext.setAttribute(IfTag._NESTVAL, String.valueOf(nv));
			return nv;

		}
	}

    public boolean getWherecondition() {
        return wherecondition;
    }

	/**
	 * Resets the counter to this tag's level after its body; doAfterBody, the only caller here,
	 * does not run when the body is skipped.
	 */
	protected void setNestedValue() {

		pageContext.setAttribute(IfTag._NESTVAL, String.valueOf(currentNestedValue));

	}

    public void setWherecondition(boolean flag) {
        wherecondition = flag;
    }
}
