/*
 * Starts an in-memory UnboundID directory once for the class and logs a user in through
 * Users.findLogonUtente with directory authentication turned on, once with the right password and
 * once with a wrong one. An interceptor maps bind names of the form login@domain to the uid entry
 * added at start, so such a bind reaches that entry. Parms sets the logon settings for the test
 * and closes them afterwards, while the user row is added and deleted around the two calls.
 */
package it.quamezo.transfer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.quamezo.common.Users;
import it.quamezo.db.ResParm;
import it.quamezo.tomcat.Parms;
import it.quamezo.tomcat.TestApp;

import java.net.InetAddress;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.SimpleBindRequest;

/** Domain login against an in-memory LDAP server on 127.0.0.1 (setting test.ldap, port 19524). */
class LdapLogonTest {

	/**
	 * Port from the system property test.ldap, or 19524 when unset.
	 */
	static final int PORT = Integer.getInteger("test.ldap", 19524);
	static final String SERVER = "127.0.0.1:" + PORT, DOMAIN = "quamezo.test", LOGIN = "ldap.rossi", PWD = "Segreta.1";
	static InMemoryDirectoryServer ldap;

	@BeforeAll
	static void startLdap() throws Exception {
		InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("dc=quamezo,dc=test");
		// Listens only on loopback, with plain LDAP since no socket factory is given.
		cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), PORT, null));
		// like a domain controller, bind with the user principal name login@domain
		cfg.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			@Override
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest r) {
				String upn = r.getRequest().getBindDN();
				if (upn.endsWith("@" + DOMAIN))
					r.setRequest(new SimpleBindRequest("uid=" + upn.substring(0, upn.indexOf('@')) + ",dc=quamezo,dc=test",
							r.getRequest().getPassword().getValue()));
			}
		});
		ldap = new InMemoryDirectoryServer(cfg);
		// The base entry goes first, because the user entry must have its parent.
		ldap.add("dn: dc=quamezo,dc=test", "objectClass: domain", "dc: quamezo");
		ldap.add("dn: uid=" + LOGIN + ",dc=quamezo,dc=test", "objectClass: inetOrgPerson", "uid: " + LOGIN, "cn: Mario Rossi",
				"sn: Rossi", "userPassword: " + PWD);
		ldap.startListening();
	}

	@AfterAll
	static void stopLdap() {
		// Closes open connections too.
		ldap.shutDown(true);
	}

	@Test
	void usersLogonGoesThroughLdap() throws Exception {
		// stored passwords encrypted (SHA-256): the domain controller still gets the typed one
		try (Parms p = new Parms().set("PWD_CRYPT", "", 3).set("AUTENTICAZIONE_LDAP_ENABLE", "", 1)
				.set("AUTENTICAZIONE_LDAP_SERVER", SERVER, 0).set("AUTENTICAZIONE_LDAP_DOM_NAME", DOMAIN, 0)) {
			// The stored pwd is empty, and the row is marked to use the domain controller, with
			// the login as its domain user.
			TestApp.exec("INSERT INTO USERS (id_users, login, pwd, utenteDominio, cognome, flgValido, id_userProfile, lang,"
					+ " flgUsaDomainController, dataInizioVld) VALUES (71101, ?, '', ?, 'Rossi', 'S', 1, 'it', 1, CURDATE())", LOGIN, LOGIN);
			try {
				ResParm rp = new Users(TestApp.ap()).findLogonUtente(LOGIN, PWD, "127.0.0.1");
				assertTrue(rp.getStatus(), rp.getMsg());
				rp = new Users(TestApp.ap()).findLogonUtente(LOGIN, "wrong", "127.0.0.1");
				assertFalse(rp.getStatus());
				assertTrue(rp.getMsg().startsWith("LDAP: autenticazione fallita per " + LOGIN), rp.getMsg());
			} finally {
				// Deleted before Parms closes, even when an assertion fails.
				TestApp.exec("DELETE FROM USERS WHERE id_users=71101");
			}
		}
	}
}
