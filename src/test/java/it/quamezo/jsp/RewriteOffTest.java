package it.quamezo.jsp;

import static it.quamezo.tomcat.TestApp.*;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import it.quamezo.tomcat.TestApp;

/** Friendly URLs (J14) with REWRITE_URL_ENABLE not set: the page of the same name, else a message. */
class RewriteOffTest {

	static Thread server;

	@BeforeAll
	static void start() throws Exception {
		server = TestApp.start();
	}

	@AfterAll
	static void stop() throws Exception {
		TestApp.stop(server);
	}

	@Test
	void namedHtmlServesTheJspElseAMessage() throws Exception {
		Session s = new Session();
		assertTrue(get(s, "/menu.html").body().contains("id=\"menu\""));
		assertTrue(get(s, "/logon.jspx").body().contains("name=\"pwd\""));
		assertTrue(get(s, "/nessuna.html").body().contains("Errore rewrite rule non abilitato"));
	}
}
