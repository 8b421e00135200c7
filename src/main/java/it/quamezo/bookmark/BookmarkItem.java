package it.quamezo.bookmark;

import it.quamezo.db.ApplParmFull;

import java.io.Serializable;

/**
 * Elemento della bookmark di sessione: un link oppure un oggetto (id, classe, descrizione).
 * L'id dell'elemento nella bookmark (bookmarkItemId) e' assegnato da {@link Bookmark#addBookmarkItem(BookmarkItem)}.
 */
public class BookmarkItem implements Serializable {

	private static final long serialVersionUID = 4406781283357512790L;

	private Long bookmarkItemId;
	private String link;
	private String itemId;
	private Class itemClass;
	private String itemDescription;
	private ApplParmFull apFull;

	/**
	 * Elemento di tipo link
	 */
	public BookmarkItem(String l_link) {
		link = l_link;
	}

	/**
	 * Elemento di tipo oggetto
	 */
	public BookmarkItem(String l_itemId, Class l_itemClass, String l_itemDescription, ApplParmFull l_apFull) {
		itemId = l_itemId;
		itemClass = l_itemClass;
		itemDescription = l_itemDescription;
		apFull = l_apFull;
	}

	public Long getBookmarkItemId() {
		return bookmarkItemId;
	}

	void setBookmarkItemId(Long l_bookmarkItemId) {
		bookmarkItemId = l_bookmarkItemId;
	}

	public String getLink() {
		return link;
	}

	public String getItemDescription() {
		return itemDescription;
	}

	/**
	 * Stesso link, oppure stessa classe e stesso id (l'id nella bookmark non conta).
	 */
	boolean isSameItem(BookmarkItem other) {
		if (link != null || other.link != null)
			return link != null && link.equals(other.link);
		return itemClass == other.itemClass
				&& (itemId == null ? other.itemId == null : itemId.equals(other.itemId));
	}
}
