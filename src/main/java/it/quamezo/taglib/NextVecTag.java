/*
 * Renders a "next page" link around its body for a paged list stored as a request attribute, named
 * by the vectumerator attribute. doStartTag fetches the list, moves it to the first record and
 * skips the body when no list is found. doAfterBody decides whether a next link applies and writes
 * it, optionally wrapped in an li element. When numberofpages is set, the link appears only if a
 * later group of pages exists.
 */
package it.quamezo.taglib;

import it.quamezo.util.Vectumerator;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/*
 * The link attribute can include a string '#' whose first occurence will be replaced
 * with the next page number of the vectumerator request attribute
 */
public class NextVecTag extends AbstractDbTag {
    private String link;
    private Vectumerator theList;
    private String vectumerator;
    private String cssclass;
    private int numberofpages;
    private String id;
    private boolean useli;
	private String csslinkclass;
	private String htmlLinkCssclass;

    public int doAfterBody() throws JspException {
        try {
            String s = getBodyContent().getString().trim();

            // aggiungo la class al li
            final String l_cssClass = getCssclass().equals("") ? "" : " class=\"" + getCssclass() + "\"";
            // The id attribute goes on the anchor, not on the li; an empty id leaves it out.
            final String l_id = getId().isEmpty() ? "" : " id=\"" + getId() + "\"";
            int firstPageNextGroup = 0;
            if (getNumberofpages() != 0) {
            	// First page of the next group. Example: page 7 with groups of 5 gives
            	// ((7-1)/5+1)*5+1 = 11, so with 10 pages in all no link is written.
            	firstPageNextGroup = ((theList.getPageNumber() - 1) / getNumberofpages() + 1) * getNumberofpages() + 1;
			}
            // Nothing at all is written unless more records follow, there is more than one page,
            // and, when grouping is on, the next group starts within the page count.
            if (theList.hasMoreRecords() && (theList.getTotNumberOfPages()>1) && (getNumberofpages() == 0 ||firstPageNextGroup <= theList.getTotNumberOfPages())) {
                // analizzo il link (cambiare il numero di pagina)
                final int idx = getLinkNoZero().indexOf("#");
                if (idx < 0) {
                    if (isUseli()) {
                		s = "<li"+l_cssClass+"><a href=\"" + getLinkNoZero() + "\"" + getHtmlLinkCssclass()+l_id + ">" + s + "</a></li>";
					} else {
						s = "<a href=\"" + getLinkNoZero() + "\"" + getHtmlLinkCssclass()+l_id + ">" + s + "</a>";
					}
                } else {
                    // Example: link "list-#.html" on page 3 gives "list-4.html".
                    final int pageNumber = theList.getPageNumber()+1;
                    if (isUseli()) {
                		s = "<li"+l_cssClass+"><a href=\"" + getLinkNoZero().substring(0, idx) +
                                  pageNumber + getLinkNoZero().substring(idx+1, getLinkNoZero().length()) + "\""+ getHtmlLinkCssclass()+l_id + ">" + s + "</a></li>";
					} else {
						s = "<a href=\"" + getLinkNoZero().substring(0, idx) +
	                            pageNumber + getLinkNoZero().substring(idx+1, getLinkNoZero().length()) + "\""+ getHtmlLinkCssclass()+l_id + ">" + s + "</a>";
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

    @Override
    public void doInitBody() {
    }

    @Override
    public int doStartTag() {
        theList = (Vectumerator)pageContext.getAttribute(getVectumerator(), PageContext.REQUEST_SCOPE);
        if (theList != null) {
            theList.moveFirst();
            return (EVAL_BODY_BUFFERED);
        }
        return (SKIP_BODY);
    }

    public String getCssclass() {
        return (cssclass == null) ? "" : cssclass;
    }

    public String getLink() {
        return link;
    }

    public int getNumberofpages() {
        return numberofpages;
    }

    public String getVectumerator() {
        return vectumerator;
    }

    public void setCssclass(final String newCssclass) {
        cssclass = newCssclass;
    }

    public void setLink(final String s) {
        link = s;
    }

    public void setNumberofpages(final int newNumberofpages) {
        numberofpages = newNumberofpages;
    }

    public void setVectumerator(final String s) {
        vectumerator = s;
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public void setId(final String id) {
        this.id = id;
    }

	public boolean isUseli() {
		return useli;
	}

	public void setUseli(final boolean useli) {
		this.useli = useli;
	}

	private String getLinkNoZero() {
		// Every "-0" becomes "-"; this pattern has no regex metacharacters, so it matches
		// literally. Example: "p-0#" becomes "p-#".
		return getLink().replaceAll("-0", "-");
	}

	private String getHtmlLinkCssclass() {
		// The class attribute text is built once and cached; setCsslinkclass clears the cache so
		// that a new class takes effect.
		if (htmlLinkCssclass == null) {
			htmlLinkCssclass = getCsslinkclass().equals("") ? "" : " class=\"" + getCsslinkclass() + "\"";
		}
		return htmlLinkCssclass;
	}

	public String getCsslinkclass() {
		return csslinkclass == null ? "" : csslinkclass;
	}

	public void setCsslinkclass(final String csslinkclass) {
		this.csslinkclass = csslinkclass;
		htmlLinkCssclass = null;
	}
}
