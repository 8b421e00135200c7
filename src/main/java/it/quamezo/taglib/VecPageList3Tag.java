/*
 * Renders a page-number bar by repeating the tag's trimmed body once per entry and filling its
 * #CLASS_ACTIVE#, #PAGE_NUMBER# and #PAGE_LINK# markers. doStartTag looks up a Vectumerator in
 * request scope under the name given by the vectumerator attribute, and lets the body buffer only
 * when one is found. doAfterBody then picks a window of page numbers around the list's current
 * page. It adds a first-page entry and a separator before the window when the window starts after
 * page 1, and a separator and a last-page entry after it when it ends before the last page, then
 * writes the result in place of the body.
 */
package it.quamezo.taglib;

import it.quamezo.util.Vectumerator;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * <pre>
 *    - il layout base viene passato dentro al body
 * </pre>
 *
 */
public class VecPageList3Tag extends AbstractDbTag
{
	/**
	 * Replaced by the active class name on the current page's entry and by an empty string on
	 * every other entry.
	 */
	private static final String CLASS_ACTIVE_PLACEHOLDER 	= "#CLASS_ACTIVE#";
	/**
	 * If this marker appears anywhere in the body, the body supplies its own link markup;
	 * otherwise #PAGE_NUMBER# receives a complete anchor element.
	 */
	private static final String PAGE_LINK_PLACEHOLDER 		= "#PAGE_LINK#";
	private static final String PAGE_NUMBER_PLACEHOLDER 	= "#PAGE_NUMBER#";
	
	/**
	 * Each "#" in it becomes a page number, so "list.jsp?p=#" becomes "list.jsp?p=4"; it must be
	 * set because every non-current entry calls replace on it.
	 */
	private String	link = null;
	private String	separator = null;
	private boolean	firstPage = true;
	private Vectumerator	theList = null;
	private String vectumerator = null;
	private String cssclass = null;
	/**
	 * Window size; 0 lists every page.
	 */
	private int numberofpages = 0;
	private String htmlCssclass = null;
	private String cssclassactive = null;
	private String htmlCssclassActive = null;
	private String cssclassdots = null;
	private String htmlCssclassDots = null;
	private boolean useactivehref = false;
	
	
	public int doAfterBody() throws JspException
	{
		try
		{
			StringBuffer s = new StringBuffer();
			// Trimmed once and reused for every entry, so whitespace around the body markup is not
			// repeated between entries.
			String theContent = getBodyContent().getString().trim();
			boolean hasPageLink = theContent.indexOf(PAGE_LINK_PLACEHOLDER) >= 0;
			int startPage=0,endPage=0;
			// Without a window size the range is 1..total, and neither boundary test below can
			// pass, so no separators appear.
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
				// Clamped into 1..total; the adjustment below gives the clipped pages to the other
				// side. For example, size 5 at page 2 of 20 gives start 0, clamped to 1, and end
				// 4, then end is raised to 5.
				if(startPage <= 0) startPage = 1;
				//PAGINA (A DESTRA) DI FINE
				endPage = theList.getPageNumber() + pagePerSide;
				if(endPage > theList.getTotNumberOfPages()) endPage = theList.getTotNumberOfPages();
				//AGGIUSTAMENTO PER INIZIO E FINE - GARANTIAMOLI SE POSSIBILE
				if(endPage - startPage + 1 < getNumberofpages())
				{
					// At the left edge the window grows to the right, otherwise to the left. Size
					// 5 at page 19 of 20 gives 17..20, then start becomes 16. Size 4 at page 7
					// gives 6..8, then start becomes 5.
					if(startPage == 1)
					endPage = Math.min(theList.getTotNumberOfPages(), getNumberofpages());
					else
						startPage = Math.max(1, endPage - getNumberofpages() + 1);
				}
			}
			//----------------------------------------------------------------------------
			//INIZIO - COMPLETA SEPARATORE
			//----------------------------------------------------------------------------
			// Every gap entry shows the separator, which defaults to "-".
			firstPage = false;
			// Widening a start of 2 or an end one below the total keeps a separator from sitting
			// between two consecutive numbers; for example, 2..6 becomes 1..6 and no leading entry
			// is built.
			if (startPage == 2) startPage = 1;
			if (endPage == theList.getTotNumberOfPages() - 1) endPage = theList.getTotNumberOfPages();
			if (startPage > 1) {
				if (hasPageLink){
					// Page 1, then a separator entry whose link marker becomes a bare "#".
					s.append(theContent
						.replace(CLASS_ACTIVE_PLACEHOLDER, "")
						.replace(PAGE_NUMBER_PLACEHOLDER, String.valueOf(1))
						.replace(PAGE_LINK_PLACEHOLDER, getLink().replace("#", String.valueOf(1)))
					);
					s.append(theContent
						.replace(CLASS_ACTIVE_PLACEHOLDER, "")
						.replace(PAGE_NUMBER_PLACEHOLDER, getSeparator())
						.replace(PAGE_LINK_PLACEHOLDER, "#")
					);
				} else {
					s.append(theContent
						.replace(CLASS_ACTIVE_PLACEHOLDER, "")
						.replace(PAGE_NUMBER_PLACEHOLDER, "<a href=\"" + getLink().replace("#", String.valueOf(1)) + "\">" + String.valueOf(1) + "</a>")
					);
					s.append(theContent
						.replace(CLASS_ACTIVE_PLACEHOLDER, "")
						.replace(PAGE_NUMBER_PLACEHOLDER, getSeparator())
					);
				}
			}
			//----------------------------------------------------------------------------
			//CICLO DI ELABORAZIONE DELLA LISTA
			//----------------------------------------------------------------------------
			for(int pageNumber=startPage;pageNumber<=endPage;pageNumber++)
			{
				// The current page gets the active class and a bare "#" link, or plain text when
				// the body has no link marker, so it never links to a page.
				if(pageNumber == theList.getPageNumber()){
					if (hasPageLink){
						s.append(theContent
							.replace(CLASS_ACTIVE_PLACEHOLDER, getCssclassactive())
							.replace(PAGE_NUMBER_PLACEHOLDER, String.valueOf(pageNumber))
							.replaceAll(PAGE_LINK_PLACEHOLDER, "#")
						);
					} else {
						s.append(theContent
							.replace(CLASS_ACTIVE_PLACEHOLDER, getCssclassactive())
							.replace(PAGE_NUMBER_PLACEHOLDER, String.valueOf(pageNumber))
						);
					}
				}
				else {
					if (hasPageLink){
						s.append(theContent
							.replace(CLASS_ACTIVE_PLACEHOLDER, "")
							.replace(PAGE_NUMBER_PLACEHOLDER, String.valueOf(pageNumber))
							.replace(PAGE_LINK_PLACEHOLDER, getLink().replace("#", String.valueOf(pageNumber)))
						);
					} else {
						s.append(theContent
							.replace(CLASS_ACTIVE_PLACEHOLDER, "")
							.replace(PAGE_NUMBER_PLACEHOLDER, "<a href=\"" + getLink().replace("#", String.valueOf(pageNumber)) + "\">" + String.valueOf(pageNumber) + "</a>")
						);
					}
				}
			}
			//----------------------------------------------------------------------------
			//FINE - COMPLETA SEPARATORE
			//----------------------------------------------------------------------------
			if (endPage<theList.getTotNumberOfPages()){
				if (hasPageLink){
					s.append(theContent
						.replace(CLASS_ACTIVE_PLACEHOLDER, "")
						.replace(PAGE_NUMBER_PLACEHOLDER, getSeparator())
						.replaceAll(PAGE_LINK_PLACEHOLDER, "#")
					);
					s.append(theContent
						.replace(CLASS_ACTIVE_PLACEHOLDER, "")
						.replace(PAGE_NUMBER_PLACEHOLDER, String.valueOf(theList.getTotNumberOfPages()))
						.replace(PAGE_LINK_PLACEHOLDER, getLink().replace("#", String.valueOf(theList.getTotNumberOfPages())))
					);
				} else {
					s.append(theContent
						.replace(CLASS_ACTIVE_PLACEHOLDER, "")
						.replace(PAGE_NUMBER_PLACEHOLDER, getSeparator())
					);
					s.append(theContent
						.replace(CLASS_ACTIVE_PLACEHOLDER, "")
						.replace(PAGE_NUMBER_PLACEHOLDER, "<a href=\"" + getLink().replace("#", String.valueOf(theList.getTotNumberOfPages())) + "\">" + String.valueOf(theList.getTotNumberOfPages()) + "</a>")
					);
				}
			}
			bodyContent.getEnclosingWriter().print(s.toString());
			return SKIP_BODY;
		}
		catch(IOException ioexception)
		{
			// Any failure, for example a null link, is rethrown as a JspException that keeps only
			// the original message.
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
		firstPage = true;
		// A missing request attribute skips the body, so doAfterBody only runs with a list
		// present.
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

	/**
	 * The first call in each use returns "" and flips firstPage. Later calls return the
	 * separator, or "-" when none is set.
	 */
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

	private String getHtmlCssclass() {
		// Cached; setCssclass clears the cache. For example, "pg" yields ' class="pg"', and an
		// empty class yields "".
		if (htmlCssclass == null)
			htmlCssclass = (getCssclass().equals("")? "" : " class=\"" + getCssclass() + "\"");
		return htmlCssclass;
	}
	private void setHtmlCssclass(String htmlCssclass) {
		this.htmlCssclass = htmlCssclass;
	}

	public String getCssclassactive() {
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
}
