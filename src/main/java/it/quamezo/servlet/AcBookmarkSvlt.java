package it.quamezo.servlet;

import it.quamezo.bookmark.Bookmark;
import it.quamezo.bookmark.BookmarkItem;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** <P>The AcBookmarkSvlt</P>
// <P>This extension of LogonSvlt defines a servlet for managing
// bookmark mechanisms in web pages.</P>
//
// <P>The bookmark object is always stored in the
// user's session.</P>
//
// <P>The servlet behavior depends on the value passed via the 'cmd'
// request parameter:
// <ul>
// <li>addBmItem: an item, corresponding to the request parameters 
// (link or real item) is added to the user's session's bookmark object.</li>
// <li>deleteBmItem: an item, specified by the 'bookmarkItemId' request 
// parameter is removed from user's session's bookmark object.</li>
// <li>deleteBookmark: the user's session's bookmark object is removed 
// from the session.</li>
// <li>checkBookmark: bookmark contents are pre-processed and a jsp page
// is choosen for displaying those informations.</li>
// </ul>
// These commands can be customised (according to application needs)
// implementing the corresponding abstract methods ({@link #afterAddItem(HttpServletRequest, HttpServletResponse) afterAddItem(req, res)},
// {@link #afterDeleteItem(HttpServletRequest, HttpServletResponse) afterDeleteItem(req, res)},
// {@link #afterDeleteBookmark(HttpServletRequest, HttpServletResponse) afterDeleteBookmark(req, res)},
// {@link #afterCheckBookmark(HttpServletRequest, HttpServletResponse) afterCheckBookmark(req, res)}).</P>
//
//
// @see HttpServlet
// @see LogonSvlt
// @see it.quamezo.bookmark.Bookmark
// @see it.quamezo.bookmark.BookmarkItem
*/

public abstract class AcBookmarkSvlt extends LogonSvlt {
/** Adds the requested item to bookmark object
*
*/
protected void addItem(HttpServletRequest req, HttpServletResponse res) {

	try {
		// gets bookmark from session
		Bookmark bookmark = getBookmark(req);

		// creates bookmark item
		BookmarkItem bi;
		if (getFlgTipoBookmark(req).equals("L")) {
			bi =
				new BookmarkItem(
					getLink(req));
		} else {
			bi =
				new BookmarkItem(
					getItemId(req),
					Class.forName(getItemClass(req)),
					getItemDescription(req),
					getApFull(req));
		}

		// adds item to bookmark
		forceMessage(req, bookmark.addBookmarkItem(bi));

		// stores updated bookmark in session
		setBookmark(req, bookmark);

		// executes user's after add requirements
		afterAddItem(req, res);
	} catch (Exception ex) {
		handleDebug(ex);
		forceMessage(req, "Impossibile aggiungere l'elemento al bookmark!");
		chiamaJsp(req, res);
	}
}
/** Abstract method for user's after add requirements.
*
*/
protected abstract void afterAddItem(HttpServletRequest req, HttpServletResponse res);
/** Abstract method for user's after checkBookmark requirements.
*
*/
protected abstract void afterCheckBookmark(HttpServletRequest req, HttpServletResponse res);
/** Abstract method for user's after deleteBookmark requirements.
*
*/
protected abstract void afterDeleteBookmark(HttpServletRequest req, HttpServletResponse res);
/** Abstract method for user's after deleteItem requirements.
*
*/
protected abstract void afterDeleteItem(HttpServletRequest req, HttpServletResponse res);
/** Checks the bookmark: if empty returns to the calling jsp page,
* otherwise passes the items to the request and executes user's requirements.
*
*/
protected void checkBookmark(HttpServletRequest req, HttpServletResponse res) {
	String msg="";

	try {
			// carica il bookmark
			Bookmark bookmark = getBookmark(req);

			// se la bookmark e` vuota avverte
			// va avanti solo se ci sono elementi
			// passa gli elementi alla jsp
			if (bookmark.getNumberOfItems() == 0) {
				msg = " Il carrello è vuoto!";
				handleDebug(msg);
				sendMessage(
					req,
					msg);
				chiamaJsp(req, res);
			} else {
				req.setAttribute("items", bookmark.getItems());

				afterCheckBookmark(req, res);
			}

	} catch (Exception e) {
		handleDebug(e);
	}
}
/** Executes redirection to the jsp page specified via the 'callingJsp' request parameter
* or, if not specified, 'bookmark.jsp'
*
*/
protected void chiamaJsp(HttpServletRequest req, HttpServletResponse res) {
	try {
		if (!getCallingJsp(req).isEmpty()) {
			setJspPageRelative(getCallingJsp(req), req);
		} else {
			setJspPageRelative("bookmark.jsp", req);
		}

		// forces jsp page
		forceJspPage(getCallingJsp(req).isEmpty() ? "bookmark.jsp" : getCallingJsp(req), req);

		res.sendRedirect(getJspPage(req));
	} catch (Exception e) {
		handleDebug(e);
	}
}
/** Deletes the bookmark from user's session.
*
*/
protected void deleteBookmark(HttpServletRequest req, HttpServletResponse res) {

	try {
		removeBookmark(req);
		forceMessage(req, "Bookmark svuotato");

		afterDeleteBookmark(req, res);
	} catch (Exception ex) {
		handleDebug(ex);
	}
}
/** Deletes the item specified by the 'bookmarkItemId' request parameter from the user's session bookmark.
*
*/
protected void deleteItem(HttpServletRequest req, HttpServletResponse res) {

	String msg="";
	Bookmark bookmark;

	try {
		bookmark = getBookmark(req);
		if (bookmark != null) {
			sendMessage(
				req,
				bookmark.removeBookmarkItem(
					getBookmarkItemId(req)));

			// stores updated bookmark in session
			setBookmark(req, bookmark);

			// if bookmark empty, appends a warning message
			if (bookmark.getNumberOfItems() == 0) {
				msg = " Il bookmark è vuoto!";
				handleDebug(msg);
				appendMessage(req, msg);
			}

			// executes user's requirements
			afterDeleteItem(req, res);

		} else {
			msg = "Impossibile rimuovere un bookmark nullo!!";
			handleDebug(msg);
			forceMessage(req, msg);
		}

		chiamaJsp(req, res);

	} catch (Exception ex) {
		handleDebug(ex);
		forceMessage(req, "Impossibile rimuovere l'elemento dal bookmark!");
		chiamaJsp(req, res);
	}
}
/** Utility method to retrieve bookmark object from user's session.
*
* @return   the user's session bookmark
*/
protected Bookmark getBookmark(HttpServletRequest req) {
	HttpSession session = req.getSession(true);
	if (session.getAttribute("bookmark") != null) {
		Bookmark bookmark = (Bookmark) session.getAttribute("bookmark");
		return bookmark;
	} else {
		return new Bookmark();
	}
}
/** Utility method to extract the 'bookmarkItemId' request parameter
* converted in a Long object.
*
* @return   the 'bookmarkItemId' request parameter converted in a Long object
*/
protected Long getBookmarkItemId(HttpServletRequest req) {
	if(getRequestParameter(req, "bookmarkItemId").isEmpty())
		return null;

	else
		return new Long(getRequestParameter(req, "bookmarkItemId"));
}
/** Utility method to extract the 'callingJsp' request parameter.
*
* @return   the 'callingJsp' request parameter (page to return to)
*/
protected String getCallingJsp(HttpServletRequest req) {
	return getRequestParameter(req, "callingJsp");
}
/** Utility method to extract the 'flgTipoBookmark' request parameter.
*
* @return   the 'flgTipoBookmark' request parameter (expected L or Item)
*/
protected String getFlgTipoBookmark(HttpServletRequest req) {
	return getRequestParameter(req, "flgTipoBookmark");
}
/** Utility method to extract the 'itemClass' request parameter.
*
* @return   the 'itemClass' request parameter (jsp, class or servlet)
*/
protected String getItemClass(HttpServletRequest req) {
	return getRequestParameter(req, "itemClass");
}
/** Utility method to extract the 'itemDescription' request parameter.
*
* @return   the 'itemDescription' request parameter
*/
protected String getItemDescription(HttpServletRequest req) {
	return getRequestParameter(req, "itemDescription");
}
/** Utility method to extract the 'itemId' request parameter.
*
* @return   the 'itemId' request parameter
*/
protected String getItemId(HttpServletRequest req) {
	return getRequestParameter(req, "itemId");
}
/** Utility method to extract the 'link' request parameter.
*
* @return   the 'link' request parameter
*/
protected String getLink(HttpServletRequest req) {
	return getRequestParameter(req, "link");
}
/** Implementation of the inherited member of the LogonSvlt class.
* Redirects to the calling jsp page.
*/
@Override
protected void otherCommands(HttpServletRequest req, HttpServletResponse res) {
	chiamaJsp(req, res);
}
/** Utility method to remove bookmark object from user's session.
*
*/
protected void removeBookmark(HttpServletRequest req) {
	req.getSession(true).removeAttribute("bookmark");
}
/** The main entry point for this class, launched by all HttpRequests.
*
*/
@Override
protected void processRequest(HttpServletRequest req, HttpServletResponse res) {
//
// riceve req, res e i dati provenienti dalle jsp
// secondo cmd invoca i metodi corrispondenti
//

// grabs cmd from the request
String cmd = getCmd(req);

	// forces empty jsp page
	forceJspPage("", req);

	// add a bookmark item
	if (cmd.equals("addBmItem")){
		addItem(req, res);
	}

	// delete a bookmark item
	else if (cmd.equals("deleteBmItem")){
		deleteItem(req, res);
	}

	// delete bookmark
	else if (cmd.equals("deleteBookmark")){
		deleteBookmark(req, res);
	}

	// check bookmark contents
	else if (cmd.equals("checkBookmark")){
		checkBookmark(req, res);
	}

	// other commands
	else {
		otherCommands(req, res);
	}

}
/** Utility method to store bookmark object to user's session.
*
*/
protected void setBookmark(HttpServletRequest req, Bookmark bookmark) {
	req.getSession(true).setAttribute("bookmark", bookmark);
}
}
