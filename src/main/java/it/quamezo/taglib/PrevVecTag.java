/*
 * Renders a link to the previous page of a paged list stored under a request attribute, using the
 * trimmed body text as the link label, optionally inside an li element. Nothing is written when
 * the list is missing or the list is on page 1. A "#" in the link marks where the previous page
 * number is inserted, and every "-0" in the link becomes "-" first.
 */
package it.quamezo.taglib;

import it.quamezo.util.Vectumerator;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class PrevVecTag extends AbstractDbTag {
	private String link;
	private Vectumerator theList;
	private String vectumerator;
	private String cssclass;
	private String id;
	private boolean useli;
	private String csslinkclass;
	/**
	 * Cached class attribute for the a element, built lazily from csslinkclass and reset whenever
	 * csslinkclass is set.
	 */
	private String htmlLinkCssclass;
	

	public int doAfterBody() throws JspException {
		try {
			String s = getBodyContent().getString().trim();
			String l_cssClass = getCssclass().equals("") ? "" : " class=\"" + getCssclass() + "\"";
			String l_id = getId().isEmpty() ? "" : " id=\"" + getId() + "\"";
			// Output happens only from page 2 on; on page 1 the buffered body is discarded.
			if (theList.getPageNumber() > 1) {
				int idx = getLinkNoZero().indexOf("#");
				// A link without "#" is used unchanged apart from the "-0" replacement.
				if (idx < 0) {
					if (useli) {
						s = "<li" + l_cssClass + "><a href=\"" + getLinkNoZero() + "\"" + getHtmlLinkCssclass() + l_id + ">" + s + "</a></li>";
					} else {
						s = "<a href=\"" + getLinkNoZero() + "\"" + getHtmlLinkCssclass() + l_id + ">" + s + "</a>";
					}
				} else {
					// Only the first "#" is replaced, e.g. link "list-#.htm" on page 3 becomes
					// "list-2.htm".
					int pageNumber = theList.getPageNumber() - 1;
					if (useli) {
						s = "<li" + l_cssClass + "><a href=\"" + getLinkNoZero().substring(0, idx) + pageNumber
								 + getLinkNoZero().substring(idx+1, getLinkNoZero().length()) + "\"" + getHtmlLinkCssclass() + l_id + ">" + s + "</a></li>";
					} else {
						s = "<a href=\"" + getLinkNoZero().substring(0, idx) + pageNumber
								 + getLinkNoZero().substring(idx+1, getLinkNoZero().length()) + "\"" + getHtmlLinkCssclass() + l_id + ">" + s + "</a>";
					}
				}
				bodyContent.getEnclosingWriter().print(s);
			}
			return SKIP_BODY;
		} catch (IOException ioexception) {
			throw new JspException(ioexception.getMessage());
		} catch (Exception exception) {
			throw new JspException(exception.getMessage());
		}
	}
	public void doInitBody() {
	}

	public int doStartTag() {
	
		theList = (Vectumerator)pageContext.getAttribute(getVectumerator(),PageContext.REQUEST_SCOPE);
		if (theList != null) {
			// Rewinds the list; its page number is read later, in doAfterBody.
			theList.moveFirst();
			return EVAL_BODY_BUFFERED;
		} else {
			return SKIP_BODY;
		}
	}
	public String getCssclass() {
		return (cssclass == null) ? "" : cssclass;
	}
	public String getLink() {
		return link;
	}
	public String getVectumerator() {
		return vectumerator;
	}
	public void setCssclass(String newCssclass) {
		cssclass = newCssclass;
	}
	public void setLink(String newLink) {
		link = newLink;
	}
	public void setVectumerator(String newVectumerator) {
		vectumerator = newVectumerator;
	}
	public String getId() {
		return (id == null) ? "" : id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public boolean isUseli() {
		return useli;
	}
	public void setUseli(boolean useli) {
		this.useli = useli;
	}
	private String getLinkNoZero() {
		// replaceAll treats "-0" as a regular expression matching those two characters, e.g.
		// "page-0#" becomes "page-#".
		return getLink().replaceAll("-0", "-");
	}
	private String getHtmlLinkCssclass() {
		if (htmlLinkCssclass == null) {
			htmlLinkCssclass = getCsslinkclass().equals("") ? "" : " class=\"" + getCsslinkclass() + "\"";
		}
		return htmlLinkCssclass;
	}
	public String getCsslinkclass() {
		return (csslinkclass == null) ? "" : csslinkclass;
	}
	public void setCsslinkclass(String csslinkclass) {
		this.csslinkclass = csslinkclass;
		htmlLinkCssclass = null;
	}
}
