package it.quamezo.util;

import it.quamezo.db.ResParm;

import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * Verifica le credenziali di un utente di dominio con un bind semplice sul server LDAP (domain
 * controller).
 * <p>
 * The server is the AUTENTICAZIONE_LDAP_SERVER parameter: a host name or IP address, optionally
 * followed by ":port" (389 when missing), or a full "ldap://host:port" URL. The bind principal is
 * the user principal name login + "@" + domain, the domain being AUTENTICAZIONE_LDAP_DOM_NAME.
 */
public class LdapCredential {

	private static final String LDAP_CTX_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
	private static final String LDAP_PROTOCOL = "ldap://";

	private String server;
	private String domainName;

	public LdapCredential(String l_server, String l_domainName) {
		this.server = l_server;
		this.domainName = l_domainName;
	}

	/**
	 * Bind semplice con login@dominio e password. Status true solo se il bind riesce. A rejected
	 * bind (AuthenticationException) gives status false with the server message, and so does any
	 * other naming error, such as a server that cannot be reached. An empty password gives false
	 * without contacting the server, because LDAP would treat it as an anonymous bind.
	 */
	public ResParm checkDomainUser(String l_login, String l_password) {
		ResParm rp = new ResParm(true, "");

		if (l_password == null || l_password.isEmpty()) {
			rp.setStatus(false);
			rp.setMsg("LDAP: password vuota per " + l_login);
			return rp;
		}

		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, LDAP_CTX_FACTORY);
		env.put(Context.PROVIDER_URL, getProviderUrl());
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, l_login + "@" + getDomainName());
		env.put(Context.SECURITY_CREDENTIALS, l_password);

		DirContext ctx = null;
		try {
			ctx = new InitialDirContext(env);
			rp.setMsg("LDAP: utente " + l_login + " autenticato");
		} catch (AuthenticationException ae) {
			rp.setStatus(false);
			rp.setException(ae);
			rp.setMsg("LDAP: autenticazione fallita per " + l_login + ": " + ae.getMessage());
		} catch (NamingException ne) {
			rp.setStatus(false);
			rp.setException(ne);
			rp.setMsg("LDAP: errore server " + getProviderUrl() + ": " + ne.getMessage());
		} finally {
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException e) {
				}
			}
		}
		return rp;
	}

	private String getProviderUrl() {
		String temp = getServer();
		if (temp.toLowerCase().startsWith("ldap"))
			return temp;
		return LDAP_PROTOCOL + temp;
	}

	private String getServer() {
		return server == null ? "" : server.trim();
	}

	private String getDomainName() {
		return domainName == null ? "" : domainName.trim();
	}

}
