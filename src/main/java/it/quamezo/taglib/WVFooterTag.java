/*
 * Prints its trimmed body only when a page-scope Boolean named "_NEWFOOTER" plus a list id plus an
 * index is true, or when the flag for any lower index is true. After printing, it clears the flag
 * for its own index only. The list id is the vectumerator name, "list" by default, or the toString
 * of vectumeratorobj plus "_HF" when an object is set.
 */
package it.quamezo.taglib;

import it.quamezo.util.Vectumerator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class WVFooterTag extends AbstractDbTag
{
	private String vectumerator = null;
	private int idx;
	
	public int doAfterBody() throws JspException
	{
		try{
			String body = getBodyContent().getString().trim();
			// The null value removes the page attribute, so a later footer with the same id and
			// index prints only if a lower-index flag is still true.
			bodyContent.getEnclosingWriter().print(body);
			//hope you use it only once!
			pageContext.setAttribute("_NEWFOOTER" + getHeaderFooterId() + getIdx(), null);
		} catch(Exception e) {
			throw new JspTagException(e.toString());
		}
		return SKIP_BODY;
	}
	
	public void doInitBody(){}
	
	public int doStartTag(){
		if (this.getNewFooter()) {
			return EVAL_BODY_BUFFERED;
		} else {
			return SKIP_BODY;
		}
	}
	
	private boolean getNewFooter() {
		// With list id "list" and idx 2 it checks _NEWFOOTERlist2, then list1 and list0; a missing
		// attribute counts as false.
		boolean res = (pageContext.getAttribute("_NEWFOOTER" + getHeaderFooterId() + getIdx()) == null ? false : ((Boolean)pageContext.getAttribute("_NEWFOOTER" + getHeaderFooterId() + getIdx())).booleanValue());
		if (this.getIdx() > 0) {
			//CONSIDERA ANCHE I FLAG DEGLI INDICI PRECEDENTI
			for (int i = this.getIdx() - 1; i >= 0; i--) 
			{
				boolean currentResIdx = (pageContext.getAttribute("_NEWFOOTER" + getHeaderFooterId() + i) == null ? false : ((Boolean)pageContext.getAttribute("_NEWFOOTER" + getHeaderFooterId() + i)).booleanValue());
				if (debug) System.out.println("wvfooter currentResIdx " +i + ": " + currentResIdx);
				res = res || currentResIdx; 
			}
		} 
		if (debug) System.out.println("wvfooter " +this.getIdx() + ": " + res);
		return res;
	}
	
	private Vectumerator vectumeratorobj = null;
	private boolean debug = false;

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
			return getVectumerator();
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
