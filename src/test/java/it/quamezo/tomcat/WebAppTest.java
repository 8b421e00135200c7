/*
 * Drives the started application over HTTP as a user would: logins, the logon cookie, expired
 * passwords, control codes, the language switch, the mail form, file download and upload, and an
 * HTML tool. start seeds users 2 to 4, resets admin, and sets PARM rows through Parms, which stop
 * undoes. It then starts the SMTP server and the application and writes files/test/t.txt under
 * DOCBASE. Tests that change PARM rows while the server runs request Parm.abl?cmd=_RST_ALL as
 * admin after the change and again after undoing it. stop ends the server and mail server,
 * restores the parameters, checks the port is closed, and deletes the folder.
 */
package it.quamezo.tomcat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static it.quamezo.tomcat.TestApp.*;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;

import it.quamezo.common.Parm;
import it.quamezo.common.Users;
import it.quamezo.util.UploadFile;
import it.quamezo.util.UploadFileCallable;

/**
 * The application as a user reaches it: started by StartTomcat on the database of .ci/run
 * (MariaDB, database quamezo, schema createDbMysql.sql), driven over HTTP, stopped by StopTomcat.
 */
class WebAppTest {

	/**
	 * Loopback SMTP server that receives every mail the application sends.
	 */
	static GreenMail smtp;
	/** The PARM rows these tests set, put back as they were at the end. */
	static Parms settings;
	/**
	 * Joined by TestApp.stop; stop then asserts that it is no longer alive.
	 */
	static Thread server;
	/** A folder of the application's files/ folder, the one GetFile.abl serves and ReceiveFile.abl writes; removed at the end. */
	static Path files;
	/**
	 * Path of files/test/t.txt, used as fileName to probe whether a session is logged in: 200 when
	 * it is, a redirect to /logon.jsp when it is not.
	 */
	static String served;

	@BeforeAll
	static void start() throws Exception {
		// Removing users 2 to 4 and resetting admin's password and control code lets each run
		// start from the same accounts, even after a run that changed passwords.
		exec("DELETE FROM USERS WHERE id_users IN (2,3,4)");
		exec("UPDATE USERS SET pwd='admin', controlCode=NULL WHERE id_users = 1");
		// Users 2 and 4 have a password date long past, so with PWD_DAYS 30 they are expired. User
		// 3 is current and holds control code CC123.
		exec("INSERT INTO USERS (id_users, login, pwd, flgValido, id_userProfile, lang, dataCreazionePwd, eMail, controlCode) VALUES "
				+ "(2,'scaduto','vecchia1','S',1,'it','2000-01-01','scaduto@example.com',NULL),"
				+ "(4,'scaduto4','vecchia4','S',1,'it','2000-01-01','scaduto4@example.com',NULL),"
				+ "(3,'nuovo','nuovo1','S',1,'it',CURDATE(),'nuovo@example.com','CC123')");
		// Each set reloads the cached parameters. SMTP and SMTP_PORT point mail at the loopback
		// server, and the two MAILER addresses are the defaults contactFormSendsTheMail expects.
		settings = new Parms().set("PWD_DAYS", "", 30).set("SMTP", "127.0.0.1", 0).set("SMTP_PORT", "", SMTP_PORT)
				.set("MAIL_TO_MAILER", "info@example.com", 0).set("MAIL_FROM_MAILER", "web@example.com", 0);
		// Started before the application, so it is listening before any test sends mail.
		smtp = smtp();
		server = TestApp.start();
		// createDirectories does not fail when the folder is left over from a previous run.
		files = Files.createDirectories(Path.of(one("SELECT testo FROM PARM WHERE codice='DOCBASE'"), "files", "test"));
		served = Files.writeString(files.resolve("t.txt"), "t").toString();
	}

	@AfterAll
	static void stop() throws Exception {
		// The server stops first and the parameters are restored last; the assertions that follow
		// check that the join ended the thread and closed the port.
		TestApp.stop(server);
		smtp.stop();
		settings.close();
		assertFalse(server.isAlive(), "StopTomcat stops the server");
		assertFalse(listening(PORT));
		org.apache.commons.io.FileUtils.deleteDirectory(files.toFile());
	}

	@Test
	void deploymentCreatesLogDatabaseVersionRowsAndTmpDir() throws Exception {
		// The log tables live in a second schema, named after the database plus _log.
		assertEquals("3", one("SELECT COUNT(*) FROM information_schema.TABLES WHERE TABLE_SCHEMA=? AND TABLE_NAME IN ('LOG','LOG_MAIL','LOG_MAIL_ATTACH')",
				DB + "_log"));
		assertTrue(new File(one("SELECT testo FROM PARM WHERE codice='DOCBASE'"), "logon.jsp").exists());
		assertTrue(new File(one("SELECT testo FROM PARM WHERE codice='PATH_TMP'")).isDirectory());
		assertTrue(Integer.parseInt(one("SELECT COUNT(*) FROM PARM WHERE tipoParm='VERSIONE'")) > 0);
	}

	@Test
	void logInWrongEmptyRightAndLogOff() throws Exception {
		Session s = new Session();
		assertTrue(login(s, "admin", "sbagliata").contains("Login errato"));
		assertTrue(login(s, "", "").contains("Login errato"));
		String menu = login(s, "admin", "admin");
		assertTrue(menu.contains("Login effettuato") && menu.contains("id=\"menu\""), menu);
		// The second logon servlet refuses a wrong password too.
		assertTrue(post(new Session(), "/admin/menu/Logon4.abl", "cmdIU=check&login=admin&pwd=sbagliata").contains("Login errato"));
		// a user allowed from 10.0.0.10 only logs in from there, not from 10.0.0.1
		exec("UPDATE USERS SET elencoIpAbilitati='10.0.0.10' WHERE id_users = 1");
		try {
			// Checked through Users directly, because that call takes the client address as an
			// argument and an HTTP request cannot choose it.
			assertFalse(new Users(ap()).findLogonUtente("admin", "admin", "10.0.0.1").getStatus());
			assertTrue(new Users(ap()).findLogonUtente("admin", "admin", "10.0.0.10").getStatus());
		} finally {
			// Restored in finally so that a failed assertion does not leave admin tied to one
			// address for the other tests.
			exec("UPDATE USERS SET elencoIpAbilitati=NULL WHERE id_users = 1");
		}
		// a secured screen is reachable once logged in
		assertEquals(200, get(s, "/GetFile.abl?fileName=" + served).statusCode());
		// cmdIU=ni shows the new-user heading but no form.
		String ni = get(s, "/Logon.abl?cmdIU=ni").body();
		assertTrue(ni.contains("<h1>Nuovo utente</h1>") && !ni.contains("<form"), ni);
		// cmdIU=login logs the session off: the password field is back, the menu is gone, and
		// GetFile now redirects to /logon.jsp.
		String off = get(s, "/Logon.abl?cmdIU=login").body();
		assertTrue(off.contains("name=\"pwd\"") && !off.contains("id=\"menu\""));
		assertEquals("/logon.jsp", get(s, "/GetFile.abl?fileName=" + served).headers().firstValue("Location").get());
		// the login gives the session a new id and keeps what it held, here the language chosen before
		for (String logon : new String[] { "/Logon.abl", "/admin/menu/Logon4.abl" }) {
			Session l = new Session();
			get(l, "/Lang.abl?lang=en&hrf=" + enc("/menu.jsp"));
			// Read from the cookie store before the login so it can be compared with the id
			// afterwards.
			String id = sessionId(l);
			post(l, logon, "cmdIU=check&login=admin&pwd=admin");
			assertFalse(id.equals(sessionId(l)), logon);
			assertEquals(200, get(l, "/GetFile.abl?fileName=" + served).statusCode(), logon);
			assertTrue(get(l, "/menu.jsp").body().contains("lang=\"en\""), logon);
		}
		// after the login a back link of this site is followed, one to another site is not
		String check = "/Logon.abl?cmdIU=check&login=admin&pwd=admin&back=";
		// Back comes from a GET here; the Location is exactly the local path with its query.
		assertEquals("/menu.jsp?x=1", get(new Session(), check + enc("/menu.jsp?x=1")).headers().firstValue("Location").get());
		HttpResponse<String> away = get(new Session(), check + enc("https://example.org/"));
		// An off-site back gives no Location header, and the menu is shown instead.
		assertTrue(away.headers().firstValue("Location").isEmpty() && away.body().contains("id=\"menu\""), away.body());
		// a failed login does not show a back page of WEB-INF
		assertFalse(post(new Session(), "/Logon.abl", "cmdIU=check&login=nessuno&pwd=x&back=/WEB-INF/web.xml").contains("<web-app"));
	}

	@Test
	void logonCookieOpensANewSessionAndABareUserIdDoesNot() throws Exception {
		Session admin = session("admin", "admin");
		// Closing the Parms restores USE_LOGON_COOKIE before the finally block runs, so the final
		// _RST_ALL reloads the restored value.
		try (Parms cookies = new Parms().set("USE_LOGON_COOKIE", "true", 0)) {
			get(admin, "/admin/config/Parm.abl?cmd=_RST_ALL");
			// A client without a cookie manager keeps no JSESSIONID, so only the LUId cookie from
			// Set-Cookie can carry the login.
			HttpResponse<String> in = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(BASE + "/Logon.abl")).header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString("cmdIU=check&login=admin&pwd=admin")).build(), HttpResponse.BodyHandlers.ofString());
			assertEquals(200, getWithCookie("/GetFile.abl?fileName=" + served, setCookie(in, "LUId")).statusCode());
			// A bare user id is redirected with 302 instead of being served.
			assertEquals(302, getWithCookie("/GetFile.abl?fileName=" + served, "LUId=1").statusCode());
		} finally {
			get(admin, "/admin/config/Parm.abl?cmd=_RST_ALL");
		}
	}

	/**
	 * Throws NoSuchElementException if the session holds no JSESSIONID cookie.
	 */
	static String sessionId(Session s) {
		return ((CookieManager) s.client.cookieHandler().get()).getCookieStore().getCookies().stream()
				.filter(c -> c.getName().equals("JSESSIONID")).findFirst().get().getValue();
	}

	@Test
	void expiredPasswordIsChangedAndTheNewOneLogsIn() throws Exception {
		Session s = new Session();
		// An expired user gets the new-password form instead of the menu.
		assertTrue(login(s, "scaduto", "vecchia1").contains("name=\"newpwd\""));
		// When the two new passwords differ, the page reports an error and the password is not
		// changed.
		assertTrue(post(s, "/Logon.abl", "cmdIU=np&login=scaduto&pwd=vecchia1&newpwd=nuova2&newpwd2=altra").contains("Errore!"));
		assertTrue(post(s, "/Logon.abl", "cmdIU=np&login=scaduto&pwd=vecchia1&newpwd=nuova2&newpwd2=nuova2").contains("id=\"menu\""));
		assertTrue(login(new Session(), "scaduto", "vecchia1").contains("Login errato"));
		assertTrue(login(new Session(), "scaduto", "nuova2").contains("id=\"menu\""));
		// the same change through the other logon servlet
		String form4 = post(new Session(), "/admin/menu/Logon4.abl", "cmdIU=check&login=scaduto4&pwd=vecchia4");
		// The form on the second servlet posts back to that servlet.
		assertTrue(form4.contains("name=\"newpwd\"") && form4.contains("/admin/menu/Logon4.abl"), form4);
		// %21 is the encoded "!", so the password sent is Nuova4!x, the same one the login on 583
		// uses.
		String np4 = post(new Session(), "/admin/menu/Logon4.abl", "cmdIU=np&login=scaduto4&pwd=vecchia4&newpwd=Nuova4%21x&newpwd2=altra");
		assertTrue(np4.contains("Errore!") && np4.contains("name=\"newpwd\""), np4);
		String np = post(new Session(), "/admin/menu/Logon4.abl", "cmdIU=np&login=scaduto4&pwd=vecchia4&newpwd=Nuova4%21x&newpwd2=Nuova4%21x");
		assertTrue(np.contains("id=\"menu\""), np);
		assertTrue(login(new Session(), "scaduto4", "Nuova4!x").contains("id=\"menu\""));
		// with PWD_CRYPT=1 the history holds encrypted passwords: one of them is refused
		Session admin = session("admin", "admin");
		try (Parms crypt = new Parms().set("PWD_CRYPT", "", 1).set("PWD_REUSE_TIMES", "", 3)) {
			String pwd = TestApp.ap().getEncryptedPassword("nuova2");
			// The history column holds the encrypted password followed by "|", and the cache reset
			// on the next line makes the application read PWD_CRYPT 1.
			exec("UPDATE USERS SET pwd=?, oldPwd=? WHERE id_users=2", pwd, pwd + "|");
			get(admin, "/admin/config/Parm.abl?cmd=_RST_ALL");
			// Reusing a password already in the history is refused.
			assertTrue(post(new Session(), "/Logon.abl", "cmdIU=np&login=scaduto&pwd=nuova2&newpwd=nuova2&newpwd2=nuova2").contains("utilizzata gi"));
		} finally {
			get(admin, "/admin/config/Parm.abl?cmd=_RST_ALL");
		}
	}

	@Test
	void controlCodeLinkChecksTheCodeAndLogsIn() throws Exception {
		Session s = new Session();
		// A wrong code is refused; the right one for the same address logs the user in.
		assertTrue(get(s, "/Logon.abl?cmdIU=ckcclnk&controlCode=XX&e=nuovo@example.com").body().contains("Codice di controllo errato"));
		String ok = get(s, "/Logon.abl?cmdIU=ckcclnk&controlCode=CC123&e=nuovo@example.com").body();
		assertTrue(ok.contains("Codice di controllo corretto") && ok.contains("id=\"menu\""), ok);
		String controlCode = one("SELECT controlCode FROM USERS WHERE id_users = 3");
		// After use the code is cleared; both null and empty are accepted.
		assertEquals("", controlCode == null ? "" : controlCode);
		// the control-code pages post the link form; that of the other logon servlet is there
		String form = get(new Session(), "/controlCode.jsp").body();
		assertTrue(form.contains("value=\"ckcclnk\"") && form.contains("name=\"e\""), form);
		String wrong4 = get(new Session(), "/admin/menu/Logon4.abl?cmdIU=ckcclnk&controlCode=XX").body();
		assertTrue(wrong4.contains("Codice di controllo errato") && wrong4.contains("name=\"controlCode\""), wrong4);
	}

	@Test
	void menuAndLanguageSwitch() throws Exception {
		Session s = new Session();
		assertTrue(get(s, "/admin/menu/Index.abl").body().contains("id=\"menu\""));
		// Lang drops the lang parameter from hrf and keeps the rest: "/menu.jsp?lang=it&x=1"
		// redirects to "/menu.jsp?x=1".
		HttpResponse<String> r = get(s, "/Lang.abl?lang=en&hrf=" + enc("/menu.jsp?lang=it&x=1"));
		assertEquals(302, r.statusCode());
		assertEquals("/menu.jsp?x=1", r.headers().firstValue("Location").get());
		assertTrue(get(s, "/menu.jsp?x=1").body().contains("lang=\"en\""));
	}

	@Test
	void contactFormSendsTheMail() throws Exception {
		String page = post(new Session(), "/AcMailer.abl", "cmd=send&mailSubject=Contatto&mailResponsePage=logon.jsp&nome=Mario&testo=Ciao");
		assertTrue(page.contains("La mail e' stata inviata correttamente."), page);
		// Waits up to 20 seconds for at least one received message.
		assertTrue(smtp.waitForIncomingEmail(20000, 1));
		MimeMessage m = smtp.getReceivedMessages()[0];
		assertEquals("Contatto", m.getSubject());
		assertEquals("info@example.com", m.getAllRecipients()[0].toString());
		assertTrue(m.getContent().toString().contains("nome: Mario"));
		// a visitor's own address: sent from and to the configured addresses, the visitor's in the body
		post(new Session(), "/AcMailer.abl", "cmd=send&mailSubject=Contatto2&mailResponsePage=logon.jsp&mailFrom=mario%40example.org&mailTo=email&email=mario%40example.org");
		// Found by subject, because earlier messages are still in the server's list.
		m = mail("Contatto2");
		assertEquals("web@example.com", m.getFrom()[0].toString());
		assertEquals("info@example.com", m.getAllRecipients()[0].toString());
		assertTrue(m.getContent().toString().contains("mailFrom: mario@example.org"));
		// a logged-in user's form chooses its recipient and sender
		post(session("admin", "admin"), "/AcMailer.abl", "cmd=send&mailSubject=Contatto3&mailResponsePage=logon.jsp&mailFrom=admin%40example.com&mailTo=email&email=socio%40example.org");
		m = mail("Contatto3");
		assertEquals("admin@example.com", m.getFrom()[0].toString());
		assertEquals("socio@example.org", m.getAllRecipients()[0].toString());
		// nor does the form show a response page of WEB-INF
		assertFalse(post(new Session(), "/AcMailer.abl", "cmd=send&mailSubject=Contatto4&mailResponsePage=/WEB-INF/web.xml&nome=Mario").contains("<web-app"));
	}

	static MimeMessage mail(String subject) throws Exception {
		// Polls up to 80 times, 250 ms apart (about 20 seconds), scanning all received messages
		// each pass; the sleep in the loop update runs after each unsuccessful pass.
		for (int i = 0; i < 80; i++, Thread.sleep(250))
			for (MimeMessage m : smtp.getReceivedMessages())
				if (subject.equals(m.getSubject()))
					return m;
		throw new AssertionError("no mail " + subject);
	}

	@Test
	void fileDownloadAndUpload(@org.junit.jupiter.api.io.TempDir Path dir) throws Exception {
		Session s = session("admin", "admin");
		Path f = Files.writeString(files.resolve("a.txt"), "contenuto");
		assertEquals("contenuto", get(s, "/GetFile.abl?fileName=" + f).body());
		HttpResponse<String> missing = get(s, "/GetFile.abl?fileName=" + files.resolve("no.txt"));
		// A missing file inside files/ redirects to /fileNotFound.jsp.
		assertEquals("/fileNotFound.jsp", missing.headers().firstValue("Location").get());
		// a file outside files/ is not found, and a body call without login gets no file
		Path outside = Files.writeString(dir.resolve("b.txt"), "fuori");
		// Neither the temporary directory nor a ../ path climbing out of files/ is served.
		for (String name : new String[] { outside.toString(), files + "/../../WEB-INF/web.xml" })
			assertEquals("/fileNotFound.jsp", get(s, "/GetFile.abl?fileName=" + name).headers().firstValue("Location").get(), name);
		// Without a login, a _body call does not return the file's content.
		assertFalse(get(new Session(), "/GetFile.abl?_callType=_body&fileName=" + f).body().contains("contenuto"));

		// uploads to ReceiveFile.abl: the UploadFile tool, its two senders and its task come through byte for byte
		byte[] data = new byte[300_000];
		// Seed 31 gives the same 300000 bytes on every run.
		new Random(31).nextBytes(data);
		File src = Files.write(dir.resolve("src.bin"), data).toFile();
		String url = BASE + "/ReceiveFile.abl", in = files + "/in/";
		// UploadFile.main reads its URL from this property; clearing it afterwards keeps it from
		// reaching later code.
		System.setProperty("quamezo.upload.url", url);
		UploadFile.main(new String[] { src.toString(), in });
		System.clearProperty("quamezo.upload.url");
		UploadFile uf = new UploadFile();
		assertTrue(uf.transferFile(url, src, in, "a.bin", false).getStatus());
		// The second sender reports the HTTP status in its message, not only in its status.
		assertEquals("Risposta HTTP: 200", uf.transferFile2(url, src, in, "b.bin", false).getMsg());
		UploadFileCallable call = new UploadFileCallable(url, src.toString(), files + "/task/", true);
		// The task is given a Parm object before call.
		call.setObj(new Parm());
		assertTrue(call.call().getStatus());
		// The four files written by the main method, the two senders and the task must all equal
		// the source bytes.
		for (String name : new String[] { "in/src.bin", "in/a.bin", "in/b.bin", "task/src.bin" })
			assertArrayEquals(data, Files.readAllBytes(files.resolve(name)), name);
		// a destination outside files/ is refused and nothing is written there
		assertFalse(uf.transferFile(url, src, dir + "/out/", "c.bin", false).getStatus());
		// The refused upload did not even create the out folder.
		assertFalse(Files.exists(dir.resolve("out")));
	}

	@Test
	void htmlConverterShowsSourceAndResult() throws Exception {
		// The source table is URL-encoded into the form, and the page must show the converted
		// result in the pre element.
		String page = post(new Session(), "/admin/config/ToolLte.abl", "cmd=convertiTabRicerca&source=" + enc("<table><tr><td>Nome</td></tr></table>"));
		assertTrue(page.contains("<pre id=\"result\"><div class=\"row"), page);
	}
}
