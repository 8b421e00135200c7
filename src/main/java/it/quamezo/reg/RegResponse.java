/*
 * Serializable reply carrying a RegKey or a RegException. The exception flag is set separately and
 * is not kept in step with regException here.
 */
package it.quamezo.reg;

import java.io.Serializable;

public class RegResponse  implements Serializable {

	private RegException regException;
	private RegKey regkey;

	private boolean exception;
	
	public RegException getRegException() {
		return regException;
	}

	public RegKey getRegkey() {
		return regkey;
	}

	public void setException(boolean newException) {
		exception = newException;
	}

	public boolean isException() {
		return exception;
	}

	public void setRegException(RegException exception) {
		regException = exception;
	}

	public void setRegkey(RegKey key) {
		regkey = key;
	}

}
