/*
 * Prints its trimmed body only when the page-scope Boolean named "_NEWHEADER" plus a list id plus
 * its index is true. It checks only its own index and leaves the flag in place. The list id is the
 * vectumerator name, "list" by default, or the toString of vectumeratorobj plus "_HF".
 */
package it.quamezo.taglib;

import it.quamezo.util.Vectumerator;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class WVHeaderTag extends AbstractDbTag
{
	private String vectumerator = null;
	private int idx;
	
	public int doAfterBody() throws JspException
	{
		try {
			String body = getBodyContent().getString().trim();
			bodyContent.getEnclosingWriter().print(body);
		}catch(IOException ioexception){
			throw new JspTagException(ioexception.toString());
		}
		return SKIP_BODY;
	}
	
	public void doInitBody(){}
	
	public int doStartTag(){
		if (this.getNewHeader()) {
			return EVAL_BODY_BUFFERED;
		} else {
			return SKIP_BODY;	
		}
	}
	
	private boolean getNewHeader() {
		// A missing attribute counts as false and the body is skipped; for example, vectumerator
		// "orders" with idx 0 reads _NEWHEADERorders0.
		return (pageContext.getAttribute("_NEWHEADER" + getHeaderFooterId() + getIdx()) == null ? false : ((Boolean)pageContext.getAttribute("_NEWHEADER" + getHeaderFooterId() + getIdx())).booleanValue());
	}
	
	private Vectumerator vectumeratorobj = null;

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public String getVectumerator() {
		return (vectumerator == null ? "list" : this.vectumerator);
	}

	public void setVectumerator(String vectumerator) {
		this.vectumerator = vectumerator;
	}
	
	private String getHeaderFooterId() {
		if (this.getVectumeratorobj() == null){
			return this.getVectumerator();
		} else {
			return (this.getVectumeratorobj().toString() + "_HF");
		}
	}

	public Vectumerator getVectumeratorobj() {
		return vectumeratorobj;
	}

	public void setVectumeratorobj(Vectumerator vectumeratorobj) {
		this.vectumeratorobj = vectumeratorobj;
	}

}
