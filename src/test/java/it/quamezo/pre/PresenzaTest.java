/*
 * Creates user 9181 with four attendance rows on 2001-02-03, then starts the server at the root
 * context. The tests drive Presenza.abl as that user and as admin. Earlier rows for the user are
 * deleted first, so a rerun starts from the same data.
 */
package it.quamezo.pre;

import static it.quamezo.tomcat.TestApp.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import it.quamezo.tomcat.TestApp;

/** Attendance as its user reaches it: clock in, clock out, today's view, the printable report. */
class PresenzaTest {

	static final long USER = 9181;
	static Thread server;

	@BeforeAll
	static void start() throws Exception {
		// Attendance rows go before the user row, so a rerun starts clean.
		exec("DELETE FROM PRESENZA WHERE id_users=?", USER);
		exec("DELETE FROM USERS WHERE id_users=?", USER);
		exec("INSERT INTO USERS (id_users, login, pwd, flgValido, id_userProfile, lang, dataCreazionePwd, cognome, nome, flgPresenza) VALUES "
				+ "(?,'presenza9181','pres9181','S',1,'it',CURDATE(),'Bianchi','Anna',1)", USER);
		// Two spans on the same day, 08:00–12:30 and 14:00–17:00; flag 1 is entry and 2 is exit.
		exec("INSERT INTO PRESENZA (id_users, dataPresenza, ora, flgIngressoUscita) VALUES (?,'2001-02-03','08:00',1),(?,'2001-02-03','12:30',2),"
				+ "(?,'2001-02-03','14:00',1),(?,'2001-02-03','17:00',2)", USER, USER, USER, USER);
		server = TestApp.start();
	}

	@AfterAll
	static void stop() throws Exception {
		TestApp.stop(server);
	}

	@Test
	void clockInClockOutAndTodaysView() throws Exception {
		Session s = session("presenza9181", "pres9181");
		assertTrue(get(s, "/Presenza.abl?cmd=in").body().contains("id=\"menu\""));
		get(s, "/Presenza.abl?cmd=out");
		String view = get(s, "/Presenza.abl?cmd=view").body();
		String today = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
		// Today's date is formatted dd/MM/yyyy, as the page shows it.
		assertTrue(view.matches("(?s).*Bianchi Anna Ingresso il " + today + " alle \\d\\d:\\d\\d</li>.*Bianchi Anna Uscita il " + today + " alle .*"), view);
		assertTrue(!view.contains("2001"), "only today's rows");
		// One entry then one exit, in insertion order.
		assertEquals("1,2", one("SELECT GROUP_CONCAT(flgIngressoUscita ORDER BY id_presenza) FROM PRESENZA WHERE id_users=? AND dataPresenza=CURDATE()", USER));
		// the menu's link reaches the search page
		assertTrue(get(s, "/Presenza.abl").body().contains("<h1>Presenze</h1>"));
	}

	@Test
	void printShowsTheDaysReport() throws Exception {
		String page = post(session("admin", "admin"), "/Presenza.abl", "cmd=print&id_users=" + USER + "&dataPresenza=03/02/2001&dataPresenzaDa=01/02/2001");
		// 4:30 + 3:00 gives the 7:30 total for the day.
		assertTrue(page.contains("<td>03/02/2001</td><td>Bianchi Anna</td>\n  <td>7:30</td><td>Mattino - Pomeriggio - </td>"), page);
		// Splitting on the cell and subtracting one counts its occurrences: one row for that day,
		// although the range starts on 01/02.
		assertEquals(1, page.split("<td>03/02/2001").length - 1);
	}
}
