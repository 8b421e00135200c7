/*
 * Keeps status messages in memory, one store per application code, keyed by tag plus the local
 * hostname, and renders them as HTML. Each static entry point calls getInstance to find or create
 * the store, then reads, appends, replaces, removes or clears entries in its table. A null
 * ApplParmFull selects a shared "default" store, which is the one every deprecated x-method uses.
 * The DBAdapter persistence hooks return fixed values or do nothing.
 */
package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;

import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class StatusMsg extends DBAdapter {

	private static final long serialVersionUID = -8904636781719831584L;

	// Usare una mappa o un concurrentmap poi con ogni apfull una istanza
	private static final Map<String, StatusMsg> instancesByApCode = new ConcurrentHashMap<>();

	/**
	 * Maps tag-and-hostname keys to message text. After construction, only the static synchronized
	 * entry points change it, and reset swaps in a new empty table rather than clearing this one.
	 */
	private Hashtable<Key, String> tagMessageTable;
	private static final String DIV_CLOSE = "</div>";
	private static final String DIV_OPEN = "<div>";

	/**
	 * Chiave composta da tag e hostname.
	 */
	private static class Key {
		private String tag;
		private String hostname;

		/**
		 * @param tag
		 * @param hostname
		 */
		public Key(String tag, String hostname) {
			this.tag = tag;
			this.hostname = hostname;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			// Hash and equality both use tag and hostname, so two keys built from the same strings
			// reach the same entry. A message written under one hostname is not found when looked
			// up under another.
			return Objects.hash(tag, hostname);
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;
			Key key = (Key) o;
			return Objects.equals(tag, key.tag) && Objects.equals(hostname, key.hostname);
		}

		@Override
		public String toString() {
			// Only the tag is trimmed: tag "job1 " with host "srv" renders as "job1 (srv)".
			return tag.trim() + " (" + hostname + ")";
		}
	}

	private StatusMsg() {
		super();

		this.tagMessageTable = new Hashtable<StatusMsg.Key, String>();

	}

	private StatusMsg(ApplParmFull newApplParmFull) {
		super();
		setApFull(newApplParmFull);

		this.tagMessageTable = new Hashtable<StatusMsg.Key, String>();
	}

	// Metodi del template

	/*
	 * (non-Javadoc)
	 *
	 * @see it.quamezo.db.DBAdapter#delete()
	 */
	@Override
	public ResParm delete() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see it.quamezo.db.DBAdapter#findByPrimaryKey(java.lang.Object)
	 */
	@Override
	public void findByPrimaryKey(Object comProcPK) {

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see it.quamezo.db.DBAdapter#getDBState()
	 */
	@Override
	public int getDBState() {
		// Anche se non è un db bean restituisco un db state
		return 1;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see it.quamezo.db.DBAdapter#save()
	 */
	@Override
	public ResParm save() {
		return null;
	}

	public void setNuovaIstanzaOggettoRemoto(boolean nuovaIstanzaOggettoRemoto) {

	}

	@SuppressWarnings("rawtypes")
	public Object[] getFieldSetArg(String parmValue, Class argParmType) {
		return null;
	}

	@Override
	protected ResParm checkDeleteCascade() {
		return new ResParm(true);
	}

	@Override
	protected void deleteCascade() {

	}

	private void removeTag(String tag) {
		Key key = new Key(tag, getLocalHostname());

		// A missing key is not an error: the requested tag and every stored key and value are
		// written to the debug log instead.
		if (tagMessageTable.containsKey(key)) {
			tagMessageTable.remove(key);
		} else {
			printDebug("Errore: Il tag '" + tag + "' non esiste. hostname " + DBAdapter.getLocalHostname());
			for (Map.Entry<Key, String> entry : tagMessageTable.entrySet()) {	
				printDebug(
						"Chiave: '" + entry.getKey().tag + " " + entry.getKey().hostname + "', Valore: "
								+ entry.getValue());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see it.quamezo.db.DBAdapter#isDatabaseBean()
	 */
	@Override
	protected boolean isDatabaseBean() {
		return false;
	}

	/**
	 * Metodo splegot per get Instance: una istanza per ogni codice applicazione.
	 */
	public static StatusMsg getInstance(ApplParmFull ap) {
	  // computeIfAbsent creates at most one store per code, even under concurrent calls. The store
	  // keeps the ApplParmFull passed on the first call for that code; later calls with the same
	  // code reuse it.
	  String apCode = (ap != null) ? ap.getApCode() : "default";
	  return instancesByApCode.computeIfAbsent(apCode, k -> new StatusMsg(ap));
	}
	/**
	 * Reset console.
	 */
	private synchronized void reset() {

		this.tagMessageTable = new Hashtable<StatusMsg.Key, String>();
	}

	/**
	 * Aggiunge un valore al dizionario
	 *
	 * @param tag
	 * @param newMessageValue
	 */
	private void updateTagMessage(String tag, String newMessageValue) {
		// The hostname is read at call time, so the same tag gets separate entries per host.
		Key key = new Key(tag, getLocalHostname());
		this.tagMessageTable.put(key, newMessageValue);
	}

	/**
	 * Ritorna un valore
	 *
	 * @param tag
	 * @return
	 */
	public String getMessage(String tag) {
		Key key = new Key(tag, getLocalHostname());
		return this.tagMessageTable.get(key);
	}

	private String getStatusMsgHtmlReal() {

		// Emits one div per entry in Hashtable iteration order, not insertion order. For example,
		// tag "job1" on host "srv" with message "a" gives "<div>#job1 (srv): " followed by the
		// converted "a" and "</div>".
		StringBuilder sb = new StringBuilder();

		// <div>#tag (hostname): messaggio</div>
		for (Key key : this.tagMessageTable.keySet()) {

			String message = tagMessageTable.get(key);

			sb.append(DIV_OPEN);

			sb.append("#");
			sb.append(key.toString());
			sb.append(": ");
			sb.append(convertStringToHtml(message));

			sb.append(DIV_CLOSE);
		}

		return sb.toString();
	}

	/**
	 * Scorre tutti i valori presenti nel dizionario senza stamparli.
	 */
	public void printAllTagsAndMessagesForEach() {
		for (Key key : this.tagMessageTable.keySet()) {

			String _msg = this.tagMessageTable.get(key);
		}
	}

	/**
	 * Metodo splegot per append message
	 */
	@Deprecated
	public static final synchronized void xappendMsgByTag(String l_tag, String l_msg) {
	  appendMsgByTag(null, l_tag, l_msg);
	}

	public static final synchronized void appendMsgByTag(ApplParmFull l_apFull, String l_tag, String l_msg) {
	  StatusMsg store = getInstance(l_apFull);

	  String currentMsg = store.getMessage(l_tag);
	  // Joins with a newline: an existing "step 1" plus "step 2" stores "step 1\nstep 2", and an
	  // absent tag stores the new text as is. All static synchronized methods share the class
	  // lock, so two appends through them cannot interleave between the read and the write.
	  store.updateTagMessage(l_tag, currentMsg == null ? l_msg : currentMsg + "\n" + l_msg);
	}

	@Deprecated
	public static final synchronized void xdeleteAllMsg() {
	  deleteAllMsg(null);
	}

	public static final synchronized void deleteAllMsg(ApplParmFull l_apFull) {
	  StatusMsg store = getInstance(l_apFull);
	  // Drops every tag for every hostname in this application's store.
	  store.reset();
	}

	@Deprecated
	public static final synchronized void xdeleteMsgByTag(String l_tag) {
	  deleteMsgByTag(null, l_tag);
	}
	/**
	 * Metodo splegot per delete Msg
	 *
	 * @param l_apFull
	 * @param l_tag
	 */
	public static final synchronized void deleteMsgByTag(ApplParmFull l_apFull, String l_tag) {
	  StatusMsg store = getInstance(l_apFull);
	  // Removes only the entry for the current hostname; other hosts' entries with the same tag
	  // stay.
	  store.removeTag(l_tag);
	}

	@Deprecated
	public static final synchronized String xgetStatusMsgHtml() {
	  return getStatusMsgHtml(null);
	}
	
	/**
	 * @param l_apFull
	 * @return
	 */
	public static final synchronized String getStatusMsgHtml(ApplParmFull l_apFull) {
	  StatusMsg store = getInstance(l_apFull);
	  return store.getStatusMsgHtmlReal();
	}

	@Deprecated
	public static final synchronized void xupdateMsgByTag(String l_tag, String l_msg) {
	  updateMsgByTag(null, l_tag, l_msg);
	}
	/**
	 * @param l_apFull
	 * @param l_tag
	 * @param l_msg
	 */
	public static final synchronized void updateMsgByTag(ApplParmFull l_apFull, String l_tag, String l_msg) {
	  StatusMsg store = getInstance(l_apFull);
	  // Replaces any earlier text for the tag outright, unlike appendMsgByTag.
	  store.updateTagMessage(l_tag, l_msg);
	}
}
