/*
 * Supplies a fixed SMTP user name and password to a JavaMail session when that session asks for
 * credentials.
 */
package it.quamezo.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Authenticator per la autenticazione SMTP
 */

public class MailAuthenticator extends Authenticator {
	private String smtpUser;
	private String smtpPassword;

	public MailAuthenticator(String user, String password) {
		super();
		this.smtpUser = user;
		this.smtpPassword = password;
	}

	/**
	 * Builds a new PasswordAuthentication from the stored pair on each request.
	 */
	protected PasswordAuthentication getPasswordAuthentication() {
		PasswordAuthentication passwordAuthentication = new PasswordAuthentication(this.smtpUser, this.smtpPassword);
		return passwordAuthentication;
	}
}
