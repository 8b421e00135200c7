package it.quamezo.bookmark;

import it.quamezo.util.AbMessages;
import it.quamezo.util.Vectumerator;

import java.io.Serializable;

/**
 * Bookmark tenuta nella sessione utente (attributo "bookmark"): elenco di {@link BookmarkItem}
 * ciascuno con un id progressivo, usato per la cancellazione.
 */
public class Bookmark implements Serializable {

	private static final long serialVersionUID = -2129873512641239108L;

	private Vectumerator<BookmarkItem> items = new Vectumerator<BookmarkItem>();
	private long lastBookmarkItemId = 0;

	public Bookmark() {
	}

	/**
	 * Aggiunge l'elemento se non e' gia' presente.
	 *
	 * @return messaggio BM_ITEM_ADDED o BM_ITEM_PRESENT
	 */
	public String addBookmarkItem(BookmarkItem bi) {
		for (BookmarkItem item : items) {
			if (item.isSameItem(bi))
				return AbMessages.getMessage(AbMessages.BM_ITEM_PRESENT);
		}
		bi.setBookmarkItemId(Long.valueOf(++lastBookmarkItemId));
		items.add(bi);
		return AbMessages.getMessage(AbMessages.BM_ITEM_ADDED);
	}

	/**
	 * Rimuove l'elemento con l'id indicato.
	 *
	 * @return messaggio BM_ITEM_DELETED o BM_ITEM_NOT_PRESENT
	 */
	public String removeBookmarkItem(Long l_bookmarkItemId) {
		for (BookmarkItem item : items) {
			if (item.getBookmarkItemId().equals(l_bookmarkItemId)) {
				items.remove(item);
				return AbMessages.getMessage(AbMessages.BM_ITEM_DELETED);
			}
		}
		return AbMessages.getMessage(AbMessages.BM_ITEM_NOT_PRESENT);
	}

	public int getNumberOfItems() {
		return items.size();
	}

	/**
	 * @return l'elenco degli elementi (lo stesso oggetto, non una copia)
	 */
	public Vectumerator<BookmarkItem> getItems() {
		return items;
	}
}
