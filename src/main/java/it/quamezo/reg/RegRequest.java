/*
 * Serializable pairing of a command code, such as CMD_LOG or CMD_ATTIVA, with a RegKey. cmd starts
 * at 0.
 */
package it.quamezo.reg;

import java.io.Serializable;

public class RegRequest implements Serializable{

	private int cmd=0;
	private RegKey regkey;
	
	public int getCmd() {
		return cmd;
	}

	public RegKey getRegkey() {
		return regkey;
	}

	public void setCmd(int i) {
		cmd = i;
	}

	public void setRegkey(RegKey key) {
		regkey = key;
	}

}
