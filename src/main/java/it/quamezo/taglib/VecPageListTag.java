/*
 * Renders a page-number bar as HTML built in code; the text of the tag body is not used.
 * doStartTag fetches a Vectumerator from request scope under the vectumerator name and rewinds it.
 * doAfterBody picks a window of page numbers around the current page, finds the page-number slot
 * in the link once, and asks buildPageLink for each entry. It adds " ... " list items around the
 * window when page 1 or the last page lies outside it. The useli flag switches between list-item
 * markup and a run of anchors joined by the separator.
 */
package it.quamezo.taglib;

import it.quamezo.util.Vectumerator;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class VecPageListTag extends AbstractDbTag
{
	private String	link = null;
	private String	separator = null;
	private boolean	firstPage = true;
	private Vectumerator	theList = null;
	private String vectumerator = null;
	private String cssclass = null;
	private int numberofpages = 0;
	private String htmlCssclass = null;
	private String htmlLinkCssclass = null;
	private String cssclassactive = null;
	private String htmlCssclassActive = null;
	private String cssclassdots = null;
	/**
	 * When false, buildPageLink emits bare anchors joined by getSeparator instead of list items.
	 */
	private boolean useli;
	private String htmlCssclassDots = null;
	private boolean useactivehref = false;
    /**
     * Class for the anchor elements in list-item mode, rendered through the cached
     * getHtmlLinkCssclass.
     */
    private String csslinkclass;
	
	
	public int doAfterBody() throws JspException
	{
		try {
			StringBuffer s = new StringBuffer();
			int startPage=0,endPage=0;
			// A size of 0 lists 1..total with no dots, since neither boundary test below can pass.
			if (getNumberofpages() == 0){
				startPage = 1;
				endPage = theList.getTotNumberOfPages();
			}
			else
			{
				//PAGINE DA COSTRUIRE A DESTRA E A SINISTRA DI QUELLA IN USO
				int pagePerSide = (getNumberofpages() - 1) / 2;
				//PAGINA (A SINISTRA) DI INIZIO
				startPage = theList.getPageNumber() - pagePerSide;
				// Size 5 at page 1 of 3 gives start -1, clamped to 1, and end 3; the adjustment
				// below keeps end at min(3, 5) = 3.
				if(startPage <= 0) startPage = 1;
				//PAGINA (A DESTRA) DI FINE
				endPage = theList.getPageNumber() + pagePerSide;
				if(endPage > theList.getTotNumberOfPages()) endPage = theList.getTotNumberOfPages();
				//AGGIUSTAMENTO PER INIZIO E FINE - GARANTIAMOLI SE POSSIBILE
				if(endPage - startPage + 1 < getNumberofpages())
				{
					// The window grows on whichever side has room; size 5 at page 19 of 20 gives
					// 17..20, then start moves to 16.
					if(startPage == 1)
					endPage = Math.min(theList.getTotNumberOfPages(), getNumberofpages());
					else
						startPage = Math.max(1, endPage - getNumberofpages() + 1);
				}
			}
			//----------------------------------------------------------------------------
			//INIZIO - COMPLETA SEPARATORE
			//----------------------------------------------------------------------------
            int idx = getLinkNoZero().indexOf("#");
            // idx marks the single link character that each page number replaces: the first "#",
            // or else the last ")". The link needs one of them, because buildPageLink cuts the
            // link at idx.
            if (idx < 0) {
                 idx = getLinkNoZero().lastIndexOf(")");
            }
			// Avoids dots between consecutive numbers; page 4 of 10 with size 5 gives 2..6, which
			// is widened to 1..6.
			if (startPage == 2) startPage = 1;
			if (endPage == theList.getTotNumberOfPages() - 1) endPage = theList.getTotNumberOfPages();
			if (startPage > 1) {
			    // The dots item is a list item holding a span in both modes, with a class
			    // attribute only when cssclassdots is set.
			    s.append(buildPageLink(1, idx, true));
		        if (getCssclassdots().isEmpty()) {
                    s.append("<li"); 
                    s.append(getHtmlCssclassDots());
                    s.append(">"); 
                    s.append("<span>"); 
                    s.append(" ... ");
                    s.append("</span>"); 
                    s.append("</li>");
		        } else {
		            s.append("<li"); 
                    s.append(getHtmlCssclassDots());
                    s.append(">"); 
                    s.append("<span>"); 
                    s.append(" ... ");
                    s.append("</span>"); 
                    s.append("</li>");
		        }
			}
			//----------------------------------------------------------------------------
			//CICLO DI ELABORAZIONE DELLA LISTA
			//----------------------------------------------------------------------------
			for(int pageNumber=startPage;pageNumber<=endPage;pageNumber++)
			{
				// The current page is built with useLink false, so it never gets its real URL.
				if(pageNumber == theList.getPageNumber()){
					s.append(buildPageLink(pageNumber, idx, false));
				}
				else {
					s.append(buildPageLink(pageNumber, idx, true));
				}
			}
			//----------------------------------------------------------------------------
			//FINE - COMPLETA SEPARATORE
			//----------------------------------------------------------------------------
			if (endPage<theList.getTotNumberOfPages()){
			    if (getCssclassdots().isEmpty()) {
			        s.append("<li"); 
                    s.append(getHtmlCssclassDots());
                    s.append(">"); 
                    s.append("<span>"); 
                    s.append(" ... ");
                    s.append("</span>"); 
                    s.append("</li>");
			     }else {
			         s.append("<li"); 
                     s.append(getHtmlCssclassDots());
                     s.append(">"); 
                     s.append("<span>"); 
                     s.append(" ... ");
                     s.append("</span>"); 
                     s.append("</li>");
                }
			    // Page 7 of 20 with size 5 gives 1, dots, 5 to 9, dots, 20.
			    s.append(buildPageLink(theList.getTotNumberOfPages(), idx, true));
			}
			bodyContent.getEnclosingWriter().print(s.toString());
			return SKIP_BODY;
		} catch(IOException ioexception) {
			// Any exception, such as a null link or one with neither "#" nor ")", becomes a
			// JspException that keeps only the original message.
			throw new JspException(ioexception.getMessage());
		} catch (Exception exception){
			throw new JspException(exception.getMessage());
		}

	}
	
	public void doInitBody()
	{
	}
	
	public int doStartTag()
	{
		// Resets the separator state, so the first anchor-mode entry of each use has no leading
		// separator.
		firstPage = true;
		// With no list in request scope the body is skipped, so doAfterBody never sees a null
		// list.
		theList = (Vectumerator)pageContext.getAttribute(getVectumerator(), PageContext.REQUEST_SCOPE);
		if(theList != null){
			theList.moveFirst();
			return EVAL_BODY_BUFFERED;
		}
		return SKIP_BODY;
	}
	
	public String getCssclass() {
		return (cssclass == null? "" : cssclass);
	}
	
	public String getLink()
	{
		return link;
	}
	
	public int getNumberofpages() {
		return numberofpages;
	}

	public String getSeparator()
	{
		if(firstPage)
		{
			firstPage = false;
			return "";
		}
		else
			return (separator == null? "-" : separator);
	}
	
	public String getVectumerator()
	{
		return vectumerator;
	}
	
	public void setCssclass(String newCssclass) {
		cssclass = newCssclass;
		setHtmlCssclass(null);
	}
	
	public void setLink(String newLink)
	{
		link = newLink;
	}

	public void setNumberofpages(int newNumberofpages) {
		numberofpages = newNumberofpages;
	}
	
	public void setSeparator(String newSeparator)
	{
		separator = newSeparator;
	}
	
	public void setVectumerator(String newVectumerator)
	{
		vectumerator = newVectumerator;
	}
	
	/**
	 * Builds one entry. The link character at idx is dropped and the page number put in its place,
	 * so "page.jsp?p=#" with page 3 links to "page.jsp?p=3".
	 */
	private String buildPageLink(int pageNumber, int idx, boolean useLink) {
	    StringBuffer s = new StringBuffer();
	    boolean useActiveHref = isUseactivehref();
	    if (isUseli()) {
	        if(useLink) {
	                s.append("<li"); 
	                s.append(getHtmlCssclass());
	                s.append(">"); 
	        		s.append("<a "); 
	        		s.append(getHtmlLinkCssclass());
	        		s.append(" href=\""); 
	        		s.append(getLinkNoZero().substring(0, idx)); 
	                s.append(pageNumber);
	        		s.append(getLinkNoZero().substring(idx + 1, getLinkNoZero().length())); 
	        		s.append("\""); 
	        		s.append(">"); 
	                s.append(pageNumber);
	                s.append("</a>");
	                s.append("</li>");
	         }
	         else {
                 // The active item has a class only when cssclassactive is set, and wraps its
                 // number in an anchor to "#" only when useactivehref is true.
                 if (getCssclassactive().isEmpty()) {
                     s.append("<li>"); 
                     if (useActiveHref) {
                     s.append("<a "); 
                     s.append(getHtmlLinkCssclass());
                     s.append(" href='#'>");
                     }
                     s.append(pageNumber);
                     if (useActiveHref) {
                         s.append("</a>");
                     }
                     s.append("</li>");
                } else {
                     s.append("<li"); 
                     s.append(getHtmlCssclassActive());
                     s.append(">"); 
                     if (useActiveHref) {
                     s.append("<a ");
                     s.append(getHtmlLinkCssclass());
                     s.append( " href='#'>");
                     }
                     s.append(pageNumber);
                     if (useActiveHref) {
                         s.append("</a>");
                     }
                     s.append("</li>");
                }
	         }
	    } else {
            if (useLink) {
                // getSeparator returns "" on its first call in each use of the tag, so the first item
                // has no leading separator. Example with the default: "1-2-3".
                s.append(getSeparator());
                s.append("<a href=\"");
                s.append(getLinkNoZero().substring(0, idx)); 
                s.append(pageNumber);
                s.append(getLinkNoZero().substring(idx + 1, getLinkNoZero().length())); 
                s.append("\""); 
                // In anchor mode the cssclass attribute goes on the anchor itself, after the href.
                s.append(getHtmlCssclass());
                s.append(">");
                s.append(pageNumber);
                s.append("</a>");
            }
            else {
                // The current page also takes a separator, so the default run reads like "1-2-3"
                // whichever page is active.
                s.append(getSeparator());
                if (getCssclassactive().isEmpty()) {
                    s.append(pageNumber);
                } else {
                    s.append("<span " + getHtmlCssclassActive() + ">");
                    s.append(pageNumber);
                    s.append("</span>");
                }
               
            }
        }
	    
	    
	    return s.toString();
	}

    private String getHtmlLinkCssclass() {
        if (htmlLinkCssclass == null) 
            htmlLinkCssclass = (getCsslinkclass().equals("")? "" : " class=\"" + getCsslinkclass() + "\"");
        return htmlLinkCssclass;
    }

         
	private void setHtmlCssclass(String htmlCssclass) {
		this.htmlCssclass = htmlCssclass;
	}

	public String getCssclassactive() {
		// Trimmed, so a class of only spaces counts as empty and the plain markup is used.
		return (cssclassactive == null? "" : cssclassactive.trim());
	}
	
	public void setCssclassactive(String cssclassactive) {
		this.cssclassactive = cssclassactive;
		setHtmlCssclassActive(null);
	}

	private String getHtmlCssclassActive() {
		if (htmlCssclassActive == null)
			htmlCssclassActive = (getCssclassactive().equals("")? "" : " class=\"" + getCssclassactive() + "\"");//SE ' ' IGNORA
		return htmlCssclassActive;
	}

	private void setHtmlCssclassActive(String htmlCssclass) {
		this.htmlCssclassActive = htmlCssclass;
	}

	public String getCssclassdots() {
		return (cssclassdots == null? "" : cssclassdots.trim());
	}

	public void setCssclassdots(String cssclassdots) {
		this.cssclassdots = cssclassdots;
		// Clears the cached dots attribute so the new class is picked up.
		htmlCssclassDots = null;
	}

    public boolean isUseli() {
        return useli;
    }

    public void setUseli(boolean useli) {
        this.useli = useli;
    }
    private String getHtmlCssclassDots() {
        if (htmlCssclassDots == null)
            htmlCssclassDots = (getCssclassdots().equals("")? "" : " class=\"" + getCssclassdots() + "\"");//SE ' ' IGNORA
        return htmlCssclassDots;
    }

    public boolean isUseactivehref() {
        return useactivehref;
    }

    public void setUseactivehref(boolean useactivehref) {
        this.useactivehref = useactivehref;
    }
    private String getLinkNoZero() {
        // Every "-0" becomes "-" before idx is found and before each cut; for example, "list-01-#"
        // becomes "list-1-#".
        return getLink().replaceAll("-0", "-");
    }

    private String getHtmlCssclass() {
        if (htmlCssclass == null)
            htmlCssclass = (getCssclass().equals("")? "" : " class=\"" + getCssclass() + "\"");
        return htmlCssclass;
    }

    public String getCsslinkclass() {
        return (csslinkclass == null ? "" : csslinkclass);
    }

    public void setCsslinkclass(String csslinkclass) {
        this.csslinkclass = csslinkclass;
        htmlLinkCssclass = null;
    }
}
