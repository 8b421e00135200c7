/*
 * Starts the application server once for the class with TestApp.start and drives it over HTTP
 * through a Session, then checks the database with one. start seeds the fixtures before the server
 * runs: three HELP pages coded T9PUB, T9PRIV and T9EXP, their Italian texts copied into
 * DESC_TXT_LANG, and HELP_PUBLIC_CODES naming T9PUB as public. clean removes every T9-coded page
 * and its dependent rows, both before seeding and after the server stops. Tests that write files
 * under DOCBASE delete them in finally blocks.
 */
package it.quamezo.help;

import static it.quamezo.tomcat.TestApp.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import it.quamezo.tomcat.TestApp;

/**
 * Help pages: the public viewer, the editor (HelpA.abl) and the excluded keywords; on the
 * same application, started without REWRITE_URL_ENABLE, the friendly URLs with rewriting off.
 */
class HelpTest {

	/**
	 * Thread returned by TestApp.start and handed back to TestApp.stop.
	 */
	static Thread server;
	/**
	 * The editor's path, used by most tests.
	 */
	static final String A = "/admin/help/HelpA.abl";

	@BeforeAll
	static void start() throws Exception {
		// Cleaning first removes rows left by an interrupted run, which would otherwise duplicate
		// the T9 codes.
		clean();
		exec("INSERT INTO PARM (codice, descrizione, testo) VALUES ('HELP_PUBLIC_CODES','HELP_PUBLIC_CODES','T9PUB')");
		exec("INSERT INTO HELP (codice, titolo_it, text_it, flgVisibile) VALUES ('T9PUB','Guida pubblica','<p>Benvenuti nella guida</p>',1),"
				+ "('T9PRIV','Guida interna','<p>Riservata</p>',1),('T9EXP','Da esportare','<p>Testo esportato</p>',1)");
		for (String campo : new String[] { "titolo", "text" }) // the pages' texts, as the editor saves them
			exec("INSERT INTO DESC_TXT_LANG (tabella, idTabella, campo, lang, descrizione) SELECT 'HELP', id_help, ?, 'it', " + campo
					+ "_it FROM HELP WHERE codice LIKE 'T9%'", campo);
		server = TestApp.start();
	}

	static void clean() throws Exception {
		exec("DELETE FROM PARM WHERE codice='HELP_PUBLIC_CODES'");
		exec("DELETE FROM EXCLUDE_KEYWORDS WHERE id_excludeKeywords='T9X'");
		// Dependent rows are found through subqueries on HELP, so HELP must be deleted last;
		// deleting it first would leave keywords, attachments and texts unmatched.
		exec("DELETE FROM HELP_KEYWORD WHERE id_help IN (SELECT id_help FROM HELP WHERE codice LIKE 'T9%')");
		exec("DELETE FROM HELP_ALLEGATO WHERE id_help IN (SELECT id_help FROM HELP WHERE codice LIKE 'T9%')");
		exec("DELETE FROM DESC_TXT_LANG WHERE tabella='HELP' AND idTabella IN (SELECT id_help FROM HELP WHERE codice LIKE 'T9%')");
		exec("DELETE FROM HELP WHERE codice LIKE 'T9%'");
	}

	@AfterAll
	static void stop() throws Exception {
		TestApp.stop(server);
		// Cleanup runs after the server stops.
		clean();
	}

	@Test
	void publicViewerShowsPublicPagesAndSearches() throws Exception {
		Session s = new Session();
		String page = get(s, "/Help.abl?cmd=md&cod=T9PUB").body();
		assertTrue(page.contains("<h1>Guida pubblica</h1>") && page.contains("<p>Benvenuti nella guida</p>"), page);
		// An unknown code gives an error page rather than an empty one.
		assertTrue(get(s, "/Help.abl?cmd=md&cod=T9PUBX").body().contains("ERRORE: help per T9PUBX non presente."));
		// Search results also list the private page by code and title.
		assertTrue(get(s, "/Help.abl?cmd=search&cod=T9PUB&searchTxt=T9P").body().contains("T9PRIV - Guida interna</a>"));
		// a page that is not public asks to log in, and shows once logged in
		HttpResponse<String> r = get(s, "/Help.abl?cmd=md&cod=T9PRIV");
		// Without a Location header the body is compared instead, so a failure shows what the
		// server sent.
		assertEquals("/admin/help/v/helpView.jsp", r.headers().firstValue("Location").orElse(r.body()));
		assertTrue(get(s, "/admin/help/v/helpView.jsp").body().contains("Pagina riservata"));
		// Logging in on the same session lets the private page show.
		login(s, "admin", "admin");
		assertTrue(get(s, "/Help.abl?cmd=md&cod=T9PRIV").body().contains("<h1>Guida interna</h1>"));
	}

	@Test
	void editorSavesIndexesWithoutExcludedKeywordsAndDeletes() throws Exception {
		Session s = session("admin", "admin");
		assertTrue(get(s, A).body().contains("<h1>Help</h1>"), "the menu's link");
		assertTrue(get(s, A + "?cmd=ni").body().contains("name=\"codice\""));
		String id = newPage(s, "T9ED", "&titolo_it=Editor&flgVisibile=1&text_it=" + enc("<p>Gestione presenze giornaliere</p>"));
		String page = get(s, A + "?cmd=md&id_help=" + id).body();
		assertTrue(page.contains("value=\"Editor\""), page);

		String ek = "/admin/help/ExcludeKeywords.abl";
		assertTrue(get(s, ek).body().contains("Parole escluse dall'indice"), "the menu's link");
		// Excludes "giornaliere" for Italian before indexing.
		assertTrue(post(s, ek, "cmd=asq&act=save&id_excludeKeywords=T9X&theKey=giornaliere&lang=it").contains("giornaliere (it)</a>"));
		assertTrue(get(s, ek + "?cmd=md&id_excludeKeywords=T9X").body().contains("value=\"giornaliere\""));
		assertTrue(get(s, ek + "?cmd=search&searchTxt=giorn").body().contains("giornaliere (it)</a>"));
		// "Gestione" and "presenze" become keys; "giornaliere" is excluded, which leaves 2.
		assertTrue(get(s, A + "?cmd=idx&id_help=" + id).body().contains("Create 2 chiavi"));
		assertEquals("Gestione,presenze", one("SELECT GROUP_CONCAT(theKey ORDER BY theKey) FROM HELP_KEYWORD WHERE id_help=?", id));
		assertTrue(post(s, A, "cmd=search&searchTxt=presenze").contains("T9ED - Editor</a>"));
		// Once the exclusion is removed, reindexing every match of T9ED gives the page 3 keys.
		assertFalse(post(s, ek, "cmd=asq&act=del&id_excludeKeywords=T9X").contains("giornaliere (it)"));
		page = post(s, A, "cmd=idxAll&searchTxt=T9ED");
		assertTrue(page.contains("Numero record indicizzati: 1"), page);
		assertEquals("3", one("SELECT COUNT(*) FROM HELP_KEYWORD WHERE id_help=?", id));

		post(s, A, "cmd=asq&act=del&id_help=" + id);
		// one returns null when the query finds no row.
		assertEquals(null, one("SELECT id_help FROM HELP WHERE id_help=?", id));
	}

	/** Saves a new page through the editor; returns its id. */
	static String newPage(Session s, String codice, String fields) throws Exception {
		// id_help=0 makes the editor insert a new page.
		post(s, A, "cmd=asq&act=save&id_help=0&codice=" + codice + fields);
		return one("SELECT id_help FROM HELP WHERE codice=?", codice);
	}

	@Test
	void editorRefusesAPageUnderItsOwnChild() throws Exception {
		Session s = session("admin", "admin");
		String p = newPage(s, "T9P1", "&titolo_it=Padre");
		String c = newPage(s, "T9C1", "&titolo_it=Figlio&id_helpPadre=" + p);
		// indici stores the chain of ids from the root down to the page, between colons.
		assertEquals(":" + p + ":" + c + ":", one("SELECT indici FROM HELP WHERE id_help=?", c));
		// Making the parent a child of its own child would form a loop, so the save is refused and
		// the parent stays at the top (null parent read as 0).
		String page = post(s, A, "cmd=asq&act=save&id_help=" + p + "&codice=T9P1&titolo_it=Padre&id_helpPadre=" + c);
		assertTrue(page.contains("Legame circolare"), page);
		assertEquals("0", one("SELECT COALESCE(id_helpPadre, 0) FROM HELP WHERE id_help=?", p));
	}

	@Test
	void editorAttachesFilesAndLoadsImages() throws Exception {
		Session s = session("admin", "admin");
		String id = newPage(s, "T9ALL", "&titolo_it=Allegati&text_it=testo");
		String docBase = one("SELECT testo FROM PARM WHERE codice='DOCBASE'");
		// Attachments keep their name after the id and an underscore; an uploaded image is stored
		// as id__1.jpg, under DOCBASE plus _atch or _img.
		File atch = new File(docBase + "_atch/help/" + id + "_guida.txt"), img = new File(docBase + "_img/help/" + id + "__1.jpg");
		try {
			String page = upload(s, A, "cmd=gr&act=addAllegato&id_help=" + id, "nomeFile", "guida.txt", "contenuto".getBytes());
			assertTrue(page.contains("<li>guida.txt <a"), page);
			assertTrue(atch.isFile());
			page = upload(s, A, "cmd=asq&act=save&id_help=" + id + "&codice=T9ALL&titolo_it=Allegati&text_it=testo&imgSel=1", "imgFile", "foto.jpg",
					"contenuto".getBytes());
			assertTrue(img.isFile(), page);
			String idA = one("SELECT id_helpAllegato FROM HELP_ALLEGATO WHERE id_help=?", id);
			assertFalse(get(s, A + "?cmd=gr&act=delAllegato&id_help=" + id + "&id_helpAllegato=" + idA).body().contains("guida.txt"));
			assertEquals("0", one("SELECT COUNT(*) FROM HELP_ALLEGATO WHERE id_help=?", id));
		} finally {
			atch.delete();
			img.delete();
		}
	}

	@Test
	void friendlyUrlsWithRewritingOffServeTheJspElseAMessage() throws Exception {
		Session s = new Session();
		// With rewriting off, known friendly URLs still serve their JSP, and an unknown one gets a
		// message.
		assertTrue(get(s, "/menu.html").body().contains("id=\"menu\""));
		assertTrue(get(s, "/logon.jspx").body().contains("name=\"pwd\""));
		assertTrue(get(s, "/nessuna.html").body().contains("Errore rewrite rule non abilitato"));
	}

	@Test
	void zipExportThenImportGivesThePagesBack() throws Exception {
		Session s = session("admin", "admin");
		String docBase = one("SELECT testo FROM PARM WHERE codice='DOCBASE'");
		File atch = new File(docBase + "_atch/help/T9EXP.txt"), img = new File(docBase + "_img/help/T9EXP.jpg");
		try {
			// Empty files are enough: the export must pack them, and after they are deleted the
			// import must recreate them.
			atch.getParentFile().mkdirs();
			img.getParentFile().mkdirs();
			assertTrue(atch.createNewFile() && img.createNewFile());
			assertTrue(get(s, A + "?cmd=exporta").body().contains("Esportazione eseguita con successo."));
			atch.delete();
			img.delete();
			// The page's texts are deleted before the page, because their subquery looks up its
			// id.
			exec("DELETE FROM DESC_TXT_LANG WHERE tabella='HELP' AND idTabella IN (SELECT id_help FROM HELP WHERE codice='T9EXP')");
			exec("DELETE FROM HELP WHERE codice='T9EXP'");
			String page = get(s, A + "?cmd=importa").body();
			assertTrue(page.contains("Num. Record Importati") && atch.isFile() && img.isFile(), page);
			page = get(s, "/Help.abl?cmd=md&cod=T9EXP").body();
			assertTrue(page.contains("<h1>Da esportare</h1>") && page.contains("<p>Testo esportato</p>"), page);
		} finally {
			atch.delete();
			img.delete();
		}
	}
}
