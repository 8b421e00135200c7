/*
 * End-to-end tests against the web application that TestApp starts under the context path /q. They
 * use a cookie-keeping Session with the get, post and upload helpers. start writes the URL-rewrite
 * PARM rows before the server starts, and stop restores them only after the server has stopped and
 * the context-path property is cleared. Servlet results are checked through the "stato=… act=…
 * id=…" text of stato.jsp, and bookmark state through the list on bookmark.jsp.
 */
package it.quamezo.jsp;

import static it.quamezo.tomcat.TestApp.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import it.quamezo.tomcat.Parms;
import it.quamezo.tomcat.TestApp;

/**
 * Friendly URLs, the mail-open pixel and the base servlets (through the
 * subclasses of BaseServlets; the bookmark list read back through acx:bookmark), on the
 * application started under the context path /q.
 */
class ServletsTest {

	static Thread server;
	/** The rewrite rows, put back as they were at the end. */
	static Parms settings;

	@BeforeAll
	static void start() throws Exception {
		// The rules text is CSV and its header line is commented with "#". The single row maps
		// code vedi to jsp/Stnd.abl with cmd md, act dett and parameter spec x@id, which is how
		// /q/vedi-42.html later yields "act=dett id=42".
		settings = new Parms().set("REWRITE_URL_ENABLE", "", 1).set("REWRITE_URL_LANG", "it,en", 0)
				.set("REWRITE_URL_RULES", "#codice,servlet,cmd,act,parametri\nvedi,jsp/Stnd.abl,md,dett,x@id\n", 0);
		// Set before TestApp.start so the server picks it up, and cleared in stop so other test
		// classes, such as PresenzaTest with its root paths, are not affected.
		System.setProperty("tomcat.contextPath", "/q");
		server = TestApp.start();
	}

	@AfterAll
	static void stop() throws Exception {
		TestApp.stop(server);
		System.clearProperty("tomcat.contextPath");
		settings.close();
	}

	@Test
	void friendlyUrlsForwardToTheRuleOrThePageElseError404() throws Exception {
		Session s = new Session();
		post(s, "/q/Logon.abl", "cmdIU=check&login=admin&pwd=admin");
		// a rule: code vedi, servlet jsp/Stnd.abl, cmd md, act dett, first parameter id
		assertEquals("stato=mostraDettaglio act=dett id=42", get(s, "/q/vedi-42.html").body().trim());
		// no rule: name-lang.html serves name-lang.jsp, else name.jsp, and keeps the language
		HttpResponse<String> r = get(s, "/q/menu-en.jspx");
		assertTrue(r.body().contains("lang=\"en\"") && r.body().contains("id=\"menu\""), r.body());
		r = get(s, "/q/nessuna-it.html");
		// Neither nessuna-it.jsp nor nessuna.jsp exists, so the fallback ends in the 404 page.
		assertEquals(404, r.statusCode());
		assertTrue(r.body().contains("Pagina non trovata"), r.body());
	}

	@Test
	void screenPageInTheRequestedLanguage() throws Exception {
		Session s = new Session();
		post(s, "/q/Logon.abl", "cmdIU=check&login=admin&pwd=admin");
		// The DOCBASE row's testo is used as the directory the server serves pages from, so the
		// English variant written here is what the request finds.
		Path en = Path.of(one("SELECT testo FROM PARM WHERE codice='DOCBASE'"), "admin/config/userProfile-en.jsp");
		Files.writeString(en, "profili en");
		try {
			// the first request finds the page userProfile-en.jsp, the next one knows it
			for (int i = 0; i < 2; i++)
				assertEquals("profili en", get(s, "/q/admin/config/UserProfile.abl?cmd=search&lang=en").body().trim());
		} finally {
			// Deleted in finally so a failed assertion does not leave the page in place for later
			// runs.
			Files.delete(en);
		}
	}

	@Test
	void mailOpenPixelAnswersTheLogoAndRecordsTheOpen() throws Exception {
		// The nanoTime suffix makes the subject unique, so the query on the next line finds only
		// this run's row.
		String subject = "pixel " + System.nanoTime();
		exec("INSERT INTO " + DB + "_log.LOG_MAIL (lmTo, oggetto, tsInvio) VALUES ('a@example.com', ?, NOW())", subject);
		String id = one("SELECT id_logMail FROM " + DB + "_log.LOG_MAIL WHERE oggetto=?", subject);
		// A raw client with a byte-array handler is used because the answer is binary. No logon
		// precedes this request.
		HttpResponse<byte[]> r = new Session().client.send(HttpRequest.newBuilder(URI.create(BASE + "/q/_imgMsg/mail/news_" + id + ".png")).build(),
				HttpResponse.BodyHandlers.ofByteArray());
		assertEquals("image/png", r.headers().firstValue("Content-Type").get());
		assertArrayEquals(Files.readAllBytes(Path.of("src/main/webapp/_img/logo/logo.png")), r.body());
		// The column starts empty on insert, so a non-null value shows that the pixel request
		// updated the row.
		assertTrue(one("SELECT lastUpdTmst FROM " + DB + "_log.LOG_MAIL WHERE id_logMail=?", id) != null, "the open is recorded");
	}

	@Test
	void bookmarkCommandsOverTheSessionList() throws Exception {
		Session s = new Session();
		String bm = "/q/jsp/Bookmark.abl?callingJsp=bookmark.jsp&cmd=";
		// With an empty list, checkBookmark redirects back to callingJsp. The regex strips
		// everything up to the last "/" of the Location.
		assertEquals("bookmark.jsp", get(s, bm + "checkBookmark").headers().firstValue("Location").get().replaceAll(".*/", ""));
		get(s, bm + "addBmItem&flgTipoBookmark=L&link=/a.jsp");
		get(s, bm + "addBmItem&flgTipoBookmark=L&link=/a.jsp");
		get(s, bm + "addBmItem&itemId=7&itemClass=it.quamezo.common.Users&itemDescription=Rossi");
		// /a.jsp was added twice but is listed once; items are numbered 1 and 2 in insertion
		// order.
		assertEquals("<li>1:/a.jsp</li><li>2:Rossi</li>", list(s));
		// an item that cannot be added or removed brings the user back to the page as well
		assertEquals("bookmark.jsp", get(s, bm + "addBmItem&itemId=8&itemClass=it.quamezo.common.Nessuna").headers().firstValue("Location").get().replaceAll(".*/", ""));
		// A non-numeric item id.
		assertEquals("bookmark.jsp", get(s, bm + "deleteBmItem&bookmarkItemId=uno").headers().firstValue("Location").get().replaceAll(".*/", ""));
		// Once the list holds items, checkBookmark reaches afterCheckBookmark instead of
		// redirecting.
		assertTrue(get(s, bm + "checkBookmark").body().contains("stato=check ["), "items go to the subclass");
		get(s, bm + "deleteBmItem&bookmarkItemId=1");
		assertEquals("<li>2:Rossi</li>", list(s));
		// Without callingJsp, the Location is the bare "bookmark.jsp".
		assertEquals("bookmark.jsp", get(s, "/q/jsp/Bookmark.abl?cmd=deleteBookmark").headers().firstValue("Location").get());
		assertEquals("", list(s));
	}

	static String list(Session s) throws Exception {
		// "(?s)" lets ".*" cross line breaks, so only the text between <ul> and </ul> is kept; an
		// empty list gives "".
		return get(s, "/q/jsp/bookmark.jsp").body().replaceAll("(?s).*<ul>(.*)</ul>.*", "$1");
	}

	@Test
	void standardServletsDispatchEachCommandToTheSubclass() throws Exception {
		Session s = new Session();
		post(s, "/q/Logon.abl", "cmdIU=check&login=admin&pwd=admin");
		// Each row is servlet, cmd and expected hook. An empty hook means the command produces an
		// empty body. act and id stay empty because these URLs bypass the rewrite rules.
		String[][] cases = { { "Stnd", "MD", "mostraDettaglio" }, { "Stnd", "presave", "accessiSql" }, { "Stnd", "asqcr", "accessiSql" },
				{ "Stnd", "search", "search" }, { "Stnd", "print", "chiamaJsp" }, { "Stnd", "gr", "" },
				{ "StndInsert", "ni", "nuovoInserimento" }, { "StndInsert", "asq", "accessiSql" }, { "StndInsert", "gr", "gestioneRighe" },
				{ "StndInsert", "cr", "" }, { "StndInsert", "altro", "chiamaJsp" },
				{ "StndInsertSearch", "cr", "mostraCriteriRicerca" }, { "StndInsertSearch", "search", "search" },
				{ "StndInsertSearch", "md", "mostraDettaglio" }, { "StndInsertSearch", "fetch", "chiamaJsp" } };
		for (String[] c : cases) {
			String body = get(s, "/q/jsp/" + c[0] + ".abl?cmd=" + c[1]).body().trim();
			// The message names the servlet and cmd so a failing row can be identified.
			assertEquals(c[2].isEmpty() ? "" : "stato=" + c[2] + " act= id=", body, c[0] + " " + c[1]);
		}
		// a multipart form goes to accessiSql
		assertEquals("stato=accessiSql act= id=", upload(s, "/q/jsp/StndInsertSearch.abl?cmd=md", "x=1", "f", "a.txt", new byte[0]).trim());
	}
}
