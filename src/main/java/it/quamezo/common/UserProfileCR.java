/*
 * Holds search criteria for user profiles on top of CRAdapter; its own criterion, a description
 * text, reads back trimmed, or as AB_EMPTY_STRING when unset.
 */
package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

public class UserProfileCR extends CRAdapter {
	
	
	private String descrizioneS;

	public UserProfileCR() {
	}
	public UserProfileCR(ApplParmFull newAp) {
		super(newAp);
	}
	public String getDescrizioneS() {
		return descrizioneS == null ? AB_EMPTY_STRING : descrizioneS.trim();
	}
	/**
	 * @param descrizioneS the descrizioneS to set
	 */
	public void setDescrizioneS(String descrizioneS) {
		this.descrizioneS = descrizioneS;
	}
}
