package it.quamezo.pre;

import static it.quamezo.tomcat.TestApp.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import it.quamezo.tomcat.TestApp;

/** Attendance (J18) as its user reaches it: clock in, clock out, today's view, the printable report. */
class PresenzaTest {

	static final long USER = 9181;
	static Thread server;

	@BeforeAll
	static void start() throws Exception {
		try (Connection c = db(); Statement st = c.createStatement()) {
			st.executeUpdate("DELETE FROM PRESENZA WHERE id_users=" + USER);
			st.executeUpdate("DELETE FROM USERS WHERE id_users=" + USER);
			st.executeUpdate("INSERT INTO USERS (id_users, login, pwd, flgValido, id_userProfile, lang, dataCreazionePwd, cognome, nome, flgPresenza) VALUES ("
					+ USER + ",'presenza9181','pres9181','S',1,'it',CURDATE(),'Bianchi','Anna',1)");
			st.executeUpdate("INSERT INTO PRESENZA (id_users, dataPresenza, ora, flgIngressoUscita) VALUES (" + USER + ",'2001-02-03','08:00',1),("
					+ USER + ",'2001-02-03','12:30',2),(" + USER + ",'2001-02-03','14:00',1),(" + USER + ",'2001-02-03','17:00',2)");
		}
		server = TestApp.start();
	}

	@AfterAll
	static void stop() throws Exception {
		TestApp.stop(server);
	}

	@Test
	void clockInClockOutAndTodaysView() throws Exception {
		Session s = new Session();
		assertTrue(login(s, "presenza9181", "pres9181").contains("id=\"menu\""));
		assertTrue(get(s, "/Presenza.abl?cmd=in").body().contains("id=\"menu\""));
		get(s, "/Presenza.abl?cmd=out");
		String view = get(s, "/Presenza.abl?cmd=view").body();
		String today = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
		assertTrue(view.matches("(?s).*Bianchi Anna Ingresso il " + today + " alle \\d\\d:\\d\\d</li>.*Bianchi Anna Uscita il " + today + " alle .*"), view);
		assertTrue(!view.contains("2001"), "only today's rows");
		try (Connection c = db(); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("SELECT flgIngressoUscita FROM PRESENZA WHERE id_users=" + USER + " AND dataPresenza=CURDATE() ORDER BY id_presenza");
			assertTrue(rs.next() && rs.getInt(1) == 1 && rs.next() && rs.getInt(1) == 2 && !rs.next());
		}
		// the menu's link reaches the search page
		assertTrue(get(s, "/Presenza.abl").body().contains("<h1>Presenze</h1>"));
	}

	@Test
	void printShowsTheDaysReport() throws Exception {
		Session s = new Session();
		login(s, "admin", "admin");
		String page = post(s, "/Presenza.abl", "cmd=print&id_users=" + USER + "&dataPresenza=03/02/2001&dataPresenzaDa=01/02/2001");
		assertTrue(page.contains("<td>03/02/2001</td><td>Bianchi Anna</td>\n  <td>7:30</td><td>Mattino - Pomeriggio - </td>"), page);
		assertEquals(1, page.split("<td>03/02/2001").length - 1);
	}
}
