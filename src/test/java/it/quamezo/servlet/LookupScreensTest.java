/*
 * Drives the table-description, help, lookup-table, blacklist, log and status screens of the
 * running application over HTTP and checks pages, database rows, files and mails. start() removes
 * leftovers, inserts a user, a FIELD_CACHE access with one described column, and PARM values that
 * turn on logging, log mails, the crontab log file and the test SMTP server, then starts the
 * application. stop() stops it, deletes the rows and restores PARM through settings.close(). Most
 * requests go through the admin session; the blacklist test opens its own sockets to choose the
 * client address.
 */
package it.quamezo.servlet;

import static it.quamezo.servlet.Screens.*;
import static it.quamezo.tomcat.TestApp.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import it.quamezo.tomcat.Parms;

/**
 * Table descriptions, help JSON, lookup tables, blacklist, logs and status screens over
 * HTTP on the started application. Own rows: users 7201-7202 (logins zq72..), ACCESS FIELD_CACHE and its
 * TABLE_DESC, descriptions "..7201", blacklist of 127.0.0.2; the PARM rows of settings are put back.
 */
class LookupScreensTest {

	/** The PARM rows the screens read, put back as they were at the end. */
	static Parms settings;
	/**
	 * Absolute, so the application writes the crontab log to the same file the test writes and
	 * reads.
	 */
	static final Path CLOG = Path.of("target/crontab7201.log").toAbsolutePath();

	@BeforeAll
	static void start() throws Exception {
		clean();
		// User 7201 is the non-administrator whose requests are checked for refusals.
		exec("INSERT INTO USERS (id_users, login, pwd, flgValido, id_userProfile, lang, dataCreazionePwd, flgNoStatusMsg) VALUES "
				+ "(7201,'zq7201','Utente1','S',2,'it',CURDATE(),1)");
		// The help text and description are what the table-help JSON returns.
		exec("INSERT INTO ACCESS (id_access, descrizione, nomeClasse, flgTabella, help) VALUES ('FIELD_CACHE','Cache campi','it.quamezo.common.FieldCache',1,'Valori proposti')");
		// Label and tooltip of descrizione are what the field-help JSON returns.
		exec("INSERT INTO TABLE_DESC (id_access, nomeColonna, label, toolTip) VALUES ('FIELD_CACHE','descrizione','Valore','Valore proposto')");
		// USE_LOG and LOG_MAIL_ENABLE are on because the log test looks up the failed login and
		// the sent mail in the logs.
		settings = new Parms().set("USE_LOG", "", 1).set("LOG_MAIL_ENABLE", "", 1).set("DAILY_CRONTAB_MAIN_LOG_FILE", CLOG.toString(), 0)
				.set("TO", "log7201@example.com", 0).set("FROM", "web@example.com", 0).set("SMTP", "127.0.0.1", 0).set("SMTP_PORT", "", SMTP_PORT);
		startApp();
	}

	@AfterAll
	static void stop() throws Exception {
		stopApp();
		clean();
		settings.close();
	}

	static void clean() throws Exception {
		exec("DELETE FROM USERS WHERE id_users BETWEEN 7201 AND 7299");
		exec("DELETE FROM TABLE_DESC WHERE id_access='FIELD_CACHE'");
		exec("DELETE FROM ACCESS WHERE id_access='FIELD_CACHE'");
		// These rows are created through the screens during the tests, so they are matched by
		// description.
		exec("DELETE FROM USER_PROFILE WHERE descrizione LIKE 'Prof7201%'");
		exec("DELETE FROM TIPO_POSTAZIONE WHERE descrizione LIKE 'Tipo7201%'");
		exec("DELETE FROM FIELD_CACHE WHERE descrizione LIKE '%7201'");
		exec("DELETE FROM BLACKLIST WHERE ipAddress='127.0.0.2'");
	}

	@Test
	void tableDescriptionsCrudAndCreate() throws Exception {
		// Adds description rows for the columns of FIELD_CACHE that lack one, such as fieldTag,
		// next to the descrizione row inserted at start.
		assertTrue(post(admin, CFG + "TableDesc.abl", "cmd=createTableDesc&id_access=FIELD_CACHE").contains("Table desc creata correttamente."));
		String list = page(admin, "TableDesc.abl?cmd=search&searchTxt=FIELD_CACHE");
		assertTrue(list.contains(">fieldTag<") && list.contains(">Valore<"), list);
		String id = one("SELECT id_tableDesc FROM TABLE_DESC WHERE id_access='FIELD_CACHE' AND nomeColonna='fieldTag'");
		// The generated label is the column name with a capital first letter.
		assertTrue(page(admin, "TableDesc.abl?cmd=md&id_tableDesc=" + id).contains("name=\"label\" value=\"FieldTag\""));
		assertTrue(post(admin, CFG + "TableDesc.abl", "cmd=asq&act=save&id_tableDesc=" + id + "&label=Etichetta").contains("Salvataggio effettuato"));
		assertEquals("Etichetta", one("SELECT label FROM TABLE_DESC WHERE id_tableDesc=?", id));
		// An empty id_tableDesc inserts a row for a column name that belongs to no real column.
		String added = post(admin, CFG + "TableDesc.abl", "cmd=asq&act=save&id_tableDesc=&id_access=FIELD_CACHE&nomeColonna=extra7201&label=Extra");
		String idNew = find("name=\"id_tableDesc\" value=\"(\\d+)\"", added);
		assertTrue(post(admin, CFG + "TableDesc.abl", "cmd=asq&act=del&id_tableDesc=" + idNew).contains("Cancellazione effettuata"));
		assertEquals(null, one("SELECT id_tableDesc FROM TABLE_DESC WHERE id_tableDesc=?", idNew));
		// user 1 only: another user is sent to the login page
		assertEquals("/logon.jsp", get(session("zq7201", "Utente1"), CFG + "TableDesc.abl").headers().firstValue("Location").get());
	}

	@Test
	void helpTooltipsAsJson() throws Exception {
		// The access is found by its id column name, id_fieldCache, and the answer holds the
		// tooltip and label of the named column.
		assertEquals("{\"tooltip\":\"Valore proposto\",\"label\":\"Valore\"}", page(admin, "Help.abl?cmd=fetchFieldHelp&id_name=id_fieldCache&fieldName=descrizione"));
		assertEquals("{\"help\":\"Valori proposti\",\"title\":\"Cache campi\"}", page(admin, "Help.abl?cmd=fetchTableHelp&id_name=id_fieldCache"));
		assertEquals("", page(admin, "Help.abl?cmd=fetchFieldHelp&id_name=id_fieldCache&fieldName=fieldTag"));
		assertEquals("/logon.jsp", get(session("zq7201", "Utente1"), CFG + "Help.abl?cmd=fetchTableHelp&id_name=id_fieldCache").headers().firstValue("Location").get());
	}

	@Test
	void lookupTablesCrudAndFieldCacheUpdate() throws Exception {
		// Each entry holds the screen name, its id field and a description prefix; the same
		// create, read, update and delete run on both tables.
		for (String[] t : new String[][] { { "UserProfile", "id_userProfile", "Prof7201" }, { "TipoPostazione", "id_tipoPostazione", "Tipo7201" } }) {
			// A lower-case letter followed by an upper-case one gets an underscore between them,
			// then everything is upper-cased: UserProfile becomes USER_PROFILE and TipoPostazione
			// becomes TIPO_POSTAZIONE.
			String table = t[0].replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase();
			String saved = post(admin, CFG + t[0] + ".abl", "cmd=asq&act=save&" + t[1] + "=&descrizione=" + t[2]);
			assertTrue(saved.contains("Salvataggio effettuato") && saved.contains(">" + t[2] + "<"), saved);
			String id = one("SELECT " + t[1] + " FROM " + table + " WHERE descrizione=?", t[2]);
			assertTrue(page(admin, t[0] + ".abl?cmd=md&" + t[1] + "=" + id).contains("name=\"descrizione\" value=\"" + t[2] + "\""));
			post(admin, CFG + t[0] + ".abl", "cmd=asq&act=save&" + t[1] + "=" + id + "&descrizione=" + t[2] + "b");
			assertEquals(t[2] + "b", one("SELECT descrizione FROM " + table + " WHERE " + t[1] + "=?", id));
			assertTrue(post(admin, CFG + t[0] + ".abl", "cmd=asq&act=del&" + t[1] + "=" + id).contains("Cancellazione effettuata"));
			assertEquals(null, one("SELECT " + t[1] + " FROM " + table + " WHERE " + t[1] + "=?", id));
		}
		// text search in the descriptions, paged, the same page asked twice
		exec("INSERT INTO TIPO_POSTAZIONE (descrizione) VALUES (?),(?)", "Tipo7201 uno", "Tipo7201 due");
		// The same page is asked for twice and must hold the same single row both times.
		for (int i = 0; i < 2; i++) {
			String found = page(admin, "TipoPostazione.abl?cmd=search&searchTxt=Tipo7201&pageRow=1&pageNumber=2");
			assertTrue(found.contains(">Tipo7201 due<") && !found.contains(">Tipo7201 uno<"), found);
		}
		// updateFieldCache saves a new value once and answers nothing
		for (int i = 0; i < 2; i++)
			assertEquals("", page(admin, "FieldCache.abl?cmd=updateFieldCache&t=citta&v=Roma7201").trim());
		assertEquals("1", one("SELECT COUNT(*) FROM FIELD_CACHE WHERE fieldTag='citta' AND descrizione='Roma7201'"));
		assertTrue(page(admin, "FieldCache.abl?cmd=search").contains(">Roma7201<"));
	}

	@Test
	void blacklistedAddressIsRefusedEverywhere() throws Exception {
		String saved = post(admin, CFG + "Blacklist.abl", "cmd=asq&act=save&id_blacklist=&ipAddress=127.0.0.2&descrizione=Bl7201&flgAttivo=1");
		String id = find("name=\"id_blacklist\" value=\"(\\d+)\"", saved);
		// ipMin stores the address as a number: 127 x 16777216 + 0 + 0 + 2 = 2130706434.
		assertEquals("2130706434", one("SELECT ipMin FROM BLACKLIST WHERE id_blacklist=?", id));
		assertTrue(page(admin, "Blacklist.abl?cmd=search").contains(">Bl7201<"));
		// Both an admin screen and the login page refuse the blacklisted address.
		for (String path : new String[] { "/admin/config/Users.abl", "/Logon.abl" })
			assertTrue(getFrom("127.0.0.2", path).contains("L'indirizzo 127.0.0.2 e' in blacklist."), path);
		assertTrue(page(admin, "Blacklist.abl?cmd=search").contains("<h1>Blacklist</h1>"));
		assertTrue(post(admin, CFG + "Blacklist.abl", "cmd=asq&act=del&id_blacklist=" + id).contains("Cancellazione effettuata"));
		// Once the entry is deleted, the same address reaches the login page again.
		assertFalse(getFrom("127.0.0.2", "/Logon.abl").contains("in blacklist"));
	}

	/** A GET sent from the given loopback address (the HTTP client cannot choose its own). */
	static String getFrom(String address, String path) throws Exception {
		// Binding the socket's local side to this address makes the server see it as the client
		// address.
		InetAddress local = InetAddress.getByName(address);
		try (Socket socket = new Socket(local, PORT, local, 0); OutputStream out = socket.getOutputStream(); InputStream in = socket.getInputStream()) {
			// Connection: close makes the server end the connection after answering, so
			// readAllBytes returns; the text returned includes the status line and headers.
			out.write(("GET " + path + " HTTP/1.1\r\nHost: localhost\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void logsListDetailDeleteAndCrontabLog() throws Exception {
		// A failed login writes a log row that holds the login name.
		assertTrue(login(new Session(), "zq7201x", "sbagliata").contains("Login errato"));
		String list = post(admin, CFG + "Log.abl", "cmd=search&descLog=zq7201x");
		// Links in the list are HTML-escaped, so the & appears as &amp;.
		String id = find("cmd=md&amp;id_log=(\\d+)\"", list);
		assertTrue(page(admin, "Log.abl?cmd=md&id_log=" + id).contains("value=\"login: zq7201x\""));
		assertTrue(post(admin, CFG + "Log.abl", "cmd=delLogByCr&descLog=zq7201x").contains("Thread CANCELLAZIONE LOG avviato"));
		// The deletion runs in a thread: the search is repeated up to 40 times every 250 ms (10
		// seconds) until the row is gone.
		for (int i = 0; i < 40 && post(admin, CFG + "Log.abl", "cmd=search&descLog=zq7201x").contains("id_log=" + id); i++)
			Thread.sleep(250);
		assertFalse(post(admin, CFG + "Log.abl", "cmd=search&descLog=zq7201x").contains("id_log=" + id));
		// mails sent are logged
		assertTrue(page(admin, "Parm.abl?cmd=_TEST_MAIL").contains("Test email inviata correttamente."));
		// Waits until at least one message has arrived in total.
		assertTrue(smtp.waitForIncomingEmail(20000, 1));
		String mails = "";
		// The mail log row may be written after the send returns, so the search is polled the same
		// way.
		for (int i = 0; i < 40 && !(mails = post(admin, CFG + "LogMail.abl", "cmd=search&lmTo=log7201")).contains("id_logMail="); i++)
			Thread.sleep(250);
		String idMail = find("cmd=md&amp;id_logMail=(\\d+)\"", mails);
		assertTrue(page(admin, "LogMail.abl?cmd=md&id_logMail=" + idMail).contains("value=\"log7201@example.com\""));
		// the status test's mail may be logged after a purge has run, so the purge is asked again until no row is left
		for (int i = 0; i < 40 && post(admin, CFG + "LogMail.abl", "cmd=search&lmTo=log7201").contains("id_logMail="); i++) {
			post(admin, CFG + "LogMail.abl", "cmd=delLogMailByCr&lmTo=log7201");
			Thread.sleep(250);
		}
		assertFalse(post(admin, CFG + "LogMail.abl", "cmd=search&lmTo=log7201").contains("id_logMail="));
		// crontab log: download and clear
		Files.writeString(CLOG, "riga7201\n");
		// getClog answers with the raw content of the crontab log file.
		assertEquals("riga7201\n", page(admin, "Log.abl?cmd=getClog"));
		assertTrue(page(admin, "Log.abl?cmd=gr&act=delClog").contains("cancellato."));
		// Either the file is gone or it no longer holds the line.
		assertFalse(Files.exists(CLOG) && Files.readString(CLOG).contains("riga7201"));
	}

	@Test
	void statusMessagesAndStatusPage() throws Exception {
		// A test mail is sent first so there is a Mail Sender status message to show.
		page(admin, "Parm.abl?cmd=_TEST_MAIL");
		assertTrue(get(admin, "/admin/menu/StatusMsg.abl").body().contains("<div>#Mail Sender"));
		// User 7201 gets an empty body from the status messages page.
		assertEquals("", get(session("zq7201", "Utente1"), "/admin/menu/StatusMsg.abl").body());
		HttpResponse<String> stats = get(admin, "/admin/menu/Index.abl?cmd=quamezo-status");
		// The status page lists the application version in its table.
		assertTrue(stats.body().contains("<h1>Stato dell'applicazione</h1>") && stats.body().contains("<th>Versione</th><td>quamezo-core 117."), stats.body());
		// the status page is the administrators': a visitor and a user of another profile do not get it
		for (Session other : new Session[] { new Session(), session("zq7201", "Utente1") })
			assertFalse(get(other, "/admin/menu/Index.abl?cmd=quamezo-status").body().contains("Stato dell'applicazione"));
	}
}
