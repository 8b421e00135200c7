package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

/**
 * Holds the id, tag and text of one status message.
 */
@Deprecated
public class StatusMsgCR extends CRAdapter {

	/** The id statusMsg. */
	private long id_statusMsg;

	/** The tag. */
	private String tag;

	/** The msg. */
	private String msg;

	/**
	 * @param newApplParmFull
	 */
	public StatusMsgCR(ApplParmFull newApplParmFull) {
		super( newApplParmFull );
	}

	public StatusMsgCR() {
		super();
	}

	/**
	 * Sets the id statusMsg.
	 */
	public void setId_statusMsg( long newId_statusMsg ) {
		this.id_statusMsg = newId_statusMsg;
	}

	/**
	 * Sets the tag.
	 */
	public void setTag( String newTag ) {
		this.tag = newTag;
	}

	/**
	 * Sets the msg.
	 */
	public void setMsg( String newMsg ) {
		this.msg = newMsg;
	}

	/**
	 * Gets the id statusMsg.
	 * 
	 * @return the id statusMsg
	 */
	public long getId_statusMsg() {
		return id_statusMsg;
	}

	/**
	 * Gets the tag.
	 * 
	 * @return the tag
	 */
	public String getTag() {
		// Never returns null: a null tag becomes "" and surrounding spaces are removed.
		return tag == null ? "" : tag.trim();
	}

	/**
	 * Gets the msg.
	 * 
	 * @return the msg
	 */
	public String getMsg() {
		// Same rule as getTag: null becomes "" and the text is trimmed.
		return msg == null ? "" : msg.trim();
	}

}
