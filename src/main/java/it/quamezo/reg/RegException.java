/*
 * Checked exception. Wrapping another exception keeps only its message.
 */
package it.quamezo.reg;

public class RegException extends Exception {

	public RegException(String msg) { 
		super(msg);
	}

	public RegException(Exception e ) {
		super(e.getMessage());
	}

}
