/*
 * Renders page-number links for a paged Vectumerator stored in request scope under the name in the
 * vectumerator attribute. doStartTag looks the list up and rewinds it, skipping the body when the
 * list is absent. doAfterBody picks a window of pages, adds the first and last pages with ellipses
 * when the window misses them, and prints the result. buildPageLink renders each entry as a list
 * item or as a separator-prefixed anchor, leaves the current page unlinked and puts the page
 * number in place of the link's placeholder.
 */
package it.quamezo.taglib;

import it.quamezo.util.Vectumerator;

import java.io.IOException;

import javax.servlet.jsp.JspException;

/**
 * Tag per la visualizzazione dei link per cambiare pagina di un
 * Vectumerator presente nella request.
 */
public class VecPageList2Tag extends AbstractDbTag {

	private Vectumerator theList;
	private String link;
	private String vectumerator;
	private boolean firstPage = true;
	private String separator;
	private String cssclass;
	private String cssclassdots;
	private int numberofpages; // se l'utente usa questo parametro allora la
	// visualizzazione delle pagine avviene a partire da quella
	// corrente (ampiezza minore)
	private String htmlCssclass;
	private String cssclassactive;
	private String htmlCssclassActive;
	private boolean useli; // usa il tag <li>
	private String htmlCssclassDots;

  public int doAfterBody() throws JspException {

		try {
			StringBuffer s = new StringBuffer();
			int startPage;
			int endPage;

			// A width of 0, the default, shows every page from 1 to the total.
			if (getNumberofpages() == 0) {
				startPage = 1;
				endPage = theList.getTotNumberOfPages();
			} else {
				// Centres a window of numberofpages on the current page, then widens it toward
				// whichever end was not clipped. Example with width 5 and 20 pages: current 7
				// gives 5 to 9; current 2 gives 0, clipped to 1, with end 4, widened to 1 to 5;
				// current 19 gives 17 to 20, widened to 16 to 20. With width 4 and current 7, 6 to
				// 8 becomes 5 to 8.
				int pageLeftRight = (getNumberofpages() - 1) / 2;
				startPage = theList.getPageNumber() - pageLeftRight;
				if (startPage <= 0) {
					startPage = 1;
				}
				endPage = theList.getPageNumber() + pageLeftRight;
				if (endPage > theList.getTotNumberOfPages()) {
					endPage = theList.getTotNumberOfPages();
				}
				if ((endPage - startPage + 1) < getNumberofpages()) {
					if (startPage == 1) {
						endPage = Math.min(theList.getTotNumberOfPages(), getNumberofpages());
					} else {
						startPage = Math.max(1, endPage - getNumberofpages() + 1);
					}
				}

			}
			// costruzione del link
			int idx = getLink().indexOf("#");

			// The placeholder is the first # or, failing that, the last closing parenthesis, and
			// buildPageLink replaces that one character with the page number, so goPage(#) becomes
			// goPage(3). With neither present, idx is -1 and the substring call fails, ending in a
			// JspException.
			if (idx < 0) {
				idx = getLink().lastIndexOf(")");
			}

			// A gap of one page gets no ellipsis: a window starting at page 2 or ending one before
			// the last is stretched to reach the end.
			if (startPage == 2) startPage = 1;
			if (endPage == theList.getTotNumberOfPages() - 1) endPage = theList.getTotNumberOfPages();
			if (startPage > 1) {
				s.append(buildPageLink(1, idx, true));
				if (getCssclassdots().isEmpty()) {
					s.append(" ... ");
				} else {
					s.append("<li");
					s.append(getHtmlCssclassDots());
					s.append(">");
					s.append(" ... ");
					s.append("</li>");
				}
			}

			// Example: current 7 of 20 with width 5 prints a link to 1, an ellipsis, links 5, 6, 8
			// and 9 with 7 unlinked, an ellipsis and a link to 20.
			for (int pageNumber = startPage; pageNumber <= endPage; pageNumber++) {
				if (pageNumber == theList.getPageNumber()) {
					s.append(buildPageLink(pageNumber, idx, false));
				} else {
					s.append(buildPageLink(pageNumber, idx, true));
				}
			}

			if (endPage < theList.getTotNumberOfPages()) {
				if (getCssclassdots().isEmpty()) {
					s.append(" ... ");
				} else {
					s.append("<li");
					s.append(getHtmlCssclassDots());
					s.append(">");
					s.append(" ... ");
					s.append("</li>");
				}

				s.append(buildPageLink(theList.getTotNumberOfPages(), idx, true));
			}

			bodyContent.getEnclosingWriter().print(s.toString());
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
		// Resetting firstPage keeps a separator from preceding the first anchor of each use; the
		// list is looked up in request scope only.
		firstPage = true;
		theList = (Vectumerator) pageContext.getAttribute(getVectumerator(), javax.servlet.jsp.PageContext.REQUEST_SCOPE);
		if (theList != null) {
			theList.moveFirst();
			return EVAL_BODY_TAG;
		} else {
			return SKIP_BODY;
		}
	}

  public String getCssclass() {
		return cssclass == null ? "" : cssclass;
	}

  public String getLink() {
		return link;
	}

  public int getNumberofpages() {
		return numberofpages;
	}

  public String getSeparator() {
		// The first call of each use returns an empty string so that no separator precedes the
		// first page.
		if (firstPage) {
			firstPage = false;
			return "";
		}
		return separator == null ? "-" : separator;
	}

  public String getVectumerator() {
		return vectumerator;
	}

  public void setCssclass(String newCssclass) {
		cssclass = newCssclass;
		setHtmlCssclass(null);
	}

  public void setLink(String link) {
		this.link = link;
	}

  public void setNumberofpages(int newNumberofpages) {
		numberofpages = newNumberofpages;
	}

  public void setSeparator(String newSeparator) {
		separator = newSeparator;
	}

  public void setVectumerator(String vectumerator) {
		this.vectumerator = vectumerator;
	}

  /**
   * In list-item mode no separator is written, and the current page becomes a plain li or, with
   * cssclassactive set, an li holding an empty-href anchor. In anchor mode the current page is the
   * bare number, or an li when cssclassactive is set.
   */
  private String buildPageLink(int pageNumber, int idx, boolean useLink) {
		StringBuffer s = new StringBuffer();

		if (useli) {
			if (useLink) {
				s.append("<li");
				s.append(getHtmlCssclass());
				s.append(">");
				s.append("<a href=\"");
				s.append(getLink().substring(0, idx));
				s.append(pageNumber);
				s.append(getLink().substring(idx + 1, getLink().length()));
				s.append("\"");
				s.append(">");
				s.append(pageNumber);
				s.append("</a>");
				s.append("</li>");
			} else {
				if (getCssclassactive().isEmpty()) {
					s.append("<li>");
					s.append(pageNumber);
					s.append("</li>");
				} else {
					s.append("<li");
					s.append(getHtmlCssclassActive());
					s.append("><a href=\"\">");
					s.append(pageNumber);
					s.append("</a></li>");
				}
			}
		} else {
			if (useLink) {
				s.append(getSeparator());
				s.append("<a href=\"");
				s.append(getLink().substring(0, idx));
				s.append(pageNumber);
				s.append(getLink().substring(idx + 1, getLink().length()));
				s.append("\"");
				s.append(getHtmlCssclass());
				s.append(">");
				s.append(pageNumber);
				s.append("</a>");
			} else {
				s.append(getSeparator());
				if (getCssclassactive().isEmpty()) {
					s.append(pageNumber);
				} else {
					s.append("<li " + getHtmlCssclassActive() + ">");
					s.append(pageNumber);
					s.append("</li>");
				}
			}

		}

		return s.toString();
	}

	/**
	 * Built once and cached, and reset to null by setCssclass so a new class is picked up: pg
	 * becomes class="pg" with a leading space, and an empty class adds nothing.
	 */
	private String getHtmlCssclass() {
		if (htmlCssclass == null) {
			htmlCssclass = getCssclass().equals("") ? "" : " class=\"" + getCssclass() + "\"";
		}
		return htmlCssclass;
	}

  private void setHtmlCssclass(String htmlCssclass) {
		this.htmlCssclass = htmlCssclass;
	}

  public String getCssclassactive() {
		return cssclassactive == null ? "" : cssclassactive.trim();
	}

  public void setCssclassactive(String cssclassactive) {
		this.cssclassactive = cssclassactive;
		setHtmlCssclassActive(null);
	}

	private String getHtmlCssclassActive() {
		if (htmlCssclassActive == null) {
			htmlCssclassActive = getCssclassactive().equals("") ? "" : " class=\"" + getCssclassactive() + "\"";
		}
		return htmlCssclassActive;
	}

  private void setHtmlCssclassActive(String htmlCssclass) {
		this.htmlCssclassActive = htmlCssclass;
	}

  public String getCssclassdots() {
		return cssclassdots == null ? "" : cssclassdots.trim();
	}

  public void setCssclassdots(String cssclassdots) {
		this.cssclassdots = cssclassdots;
		htmlCssclassDots = null;
	}

  public boolean isUseli() {
		return useli;
	}

  public void setUseli(boolean useli) {
		this.useli = useli;
	}

	private String getHtmlCssclassDots() {
		if (htmlCssclassDots == null) {
			htmlCssclassDots = getCssclassdots().equals("") ? "" : " class=\"" + getCssclassdots() + "\"";
		}
		return htmlCssclassDots;
	}
	
}
