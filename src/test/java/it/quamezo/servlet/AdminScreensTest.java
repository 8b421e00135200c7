/*
 * Drives the users, access groups, accesses and parameters screens of the running application with
 * HTTP requests and checks the pages, database rows, files and mails they produce. start() removes
 * leftover rows, inserts two users, writes the PARM values the screens read, starts the
 * application and reads DOCBASE. stop() stops the application before cleaning, then restores PARM
 * through settings.close(). Each test posts forms or fetches pages as the admin session or as a
 * user logged in with session(). It reads generated ids back out of the returned HTML with regular
 * expressions and checks the effects with SQL through one(). Mails are caught by the test SMTP
 * server, whose port the settings point to.
 */
package it.quamezo.servlet;

import static it.quamezo.servlet.Screens.*;
import static it.quamezo.tomcat.TestApp.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMailUtil;

import it.quamezo.tomcat.Parms;

/**
 * Users, parameters, accesses and access groups screens over HTTP on the started
 * application. Own rows: users 7101-7103 (logins zq71..), groups "Gruppo71..", ACCESS WHITELIST, PARM
 * ZQ_7101; the PARM rows of settings are put back as they were.
 */
class AdminScreensTest {

	/** The PARM rows the screens read, put back as they were at the end. */
	static Parms settings;
	/**
	 * Root folder of the application on disk, read from PARM after start; image files and the XML
	 * import folder are resolved under it.
	 */
	static String docBase;

	@BeforeAll
	static void start() throws Exception {
		// Cleaning first also removes rows left behind by a run that stopped before stop().
		clean();
		// User 7101 has an e-mail address and flgMl 1, so it is the one the mailing list rebuild
		// and the user-data mails reach; 7102 has neither.
		exec("INSERT INTO USERS (id_users, login, pwd, flgValido, id_userProfile, lang, langMl, dataCreazionePwd, eMail, flgMl) VALUES "
				+ "(7101,'zq7101','Vecchia1','S',2,'it','it',CURDATE(),'zq7101@example.com',1),(7102,'zq7102','Vecchia2','S',2,'it','it',CURDATE(),NULL,0)");
		// Inserted only if missing, and clean() never deletes it, because other data may rely on
		// the USERS access; the grant tests below refer to it.
		exec("INSERT INTO ACCESS (id_access, descrizione, nomeClasse, flgTabella) SELECT 'USERS','Utenti','it.quamezo.common.Users',1 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM ACCESS WHERE id_access='USERS')");
		// The values are written before startApp so they are in place when the application starts.
		// PWD_REUSE_LUNGHEZZA 8 gives the "minimo 8 caratteri" refusal below. MAIL_LIST_FILE is
		// the prefix of the file the rebuild writes, for example target/ml7101_it for Italian.
		// PATH_USR_IMG_PROFILO is where profile images land under docBase.
		settings = new Parms().set("MLIST_MSG", "mailMessage/mlist.htm", 0).set("USER_MSG", "mailMessage/user.html", 0)
				.set("P_WWW_ADDRESS", "localhost:" + PORT, 0).set("TO", "admin@example.com", 0).set("FROM", "web@example.com", 0)
				.set("PATH_USR_IMG_PROFILO", "_tmp/usr7101/", 0).set("MAIL_LIST_FILE", new File("target/ml7101").getAbsolutePath(), 0)
				.set("PWD_REUSE_LUNGHEZZA", "", 8).set("PWD_COMPLESSA", "", 1).set("PWD_REUSE_TIMES", "", 3)
				.set("SMTP", "127.0.0.1", 0).set("SMTP_PORT", "", SMTP_PORT);
		startApp();
		docBase = one("SELECT testo FROM PARM WHERE codice='DOCBASE'");
	}

	@AfterAll
	static void stop() throws Exception {
		// The application is stopped before the rows are deleted, so nothing running writes them
		// back while cleaning.
		stopApp();
		clean();
		settings.close();
	}

	static void clean() throws Exception {
		String groups = "(SELECT id_accessGroup FROM ACCESS_GROUP WHERE descrizione LIKE 'Gruppo71%')";
		exec("DELETE FROM ACCESS_GROUP_ACCESS WHERE id_accessGroup IN " + groups);
		exec("DELETE FROM USER_ACCESS_GROUP WHERE id_accessGroup IN " + groups + " OR id_users BETWEEN 7101 AND 7199");
		exec("DELETE FROM ACCESS_GROUP WHERE descrizione LIKE 'Gruppo71%'");
		exec("DELETE FROM USER_ACCESS WHERE id_users BETWEEN 7101 AND 7199");
		// The login pattern also catches users created through the screens (zq7103a, zq7103b),
		// whose generated ids can fall outside 7101-7199; the e-mail catches the row the
		// mailing-list subscription creates.
		exec("DELETE FROM USERS WHERE id_users BETWEEN 7101 AND 7199 OR login LIKE 'zq71%' OR eMail='ml7101@example.com'");
		exec("DELETE FROM TABLE_DESC WHERE id_access='WHITELIST'");
		exec("DELETE FROM ACCESS WHERE id_access='WHITELIST'");
		exec("DELETE FROM PARM WHERE codice='ZQ_7101'");
	}

	@Test
	void usersSearchPagingDetailSaveDelete() throws Exception {
		// An empty id_users makes the save insert a new row; the page returned shows the id it was
		// given.
		String a = post(admin, CFG + "Users.abl", "cmd=asq&act=save&id_users=&login=zq7103a&cognome=Zq7103&nome=Anna&id_userProfile=2&flgValido=S");
		assertTrue(a.contains("Salvataggio effettuato"), a);
		String idA = find("name=\"id_users\" value=\"(\\d+)\"", a);
		post(admin, CFG + "Users.abl", "cmd=asq&act=save&id_users=&login=zq7103b&cognome=Zq7103&nome=Bruno&id_userProfile=2&flgValido=S");
		// search by text, one row a page, ordered by surname and name
		String p1 = page(admin, "Users.abl?cmd=search&searchTxt=Zq7103&pageRow=1");
		// With pageRow=1 each page holds one of the two Zq7103 users: Anna is on page 1, with a >>
		// link to page 2; Bruno is on page 2, with a << link back.
		assertTrue(p1.contains(">zq7103a<") && !p1.contains(">zq7103b<") && p1.contains("pageNumber=2&pageRow=1\">&gt;&gt;"), p1);
		String p2 = page(admin, "Users.abl?cmd=search&searchTxt=Zq7103&pageRow=1&pageNumber=2");
		assertTrue(p2.contains(">zq7103b<") && p2.contains("pageNumber=1&pageRow=1\">&lt;&lt;"), p2);
		// With the two words "Zq7103 Bru", only the user matching both is listed, so Anna drops
		// out.
		String two = page(admin, "Users.abl?cmd=search&searchTxt=" + enc("Zq7103 Bru"));
		assertTrue(two.contains(">zq7103b<") && !two.contains(">zq7103a<"), two);
		assertTrue(page(admin, "Users.abl?cmd=md&id_users=" + idA).contains("name=\"login\" value=\"zq7103a\""));
		// The save sends only the id and nome, and the check below shows the name changed on the
		// stored row.
		assertTrue(post(admin, CFG + "Users.abl", "cmd=asq&act=save&id_users=" + idA + "&nome=Annalisa").contains("Salvataggio effettuato"));
		assertEquals("Annalisa", one("SELECT nome FROM USERS WHERE id_users=?", idA));
		assertTrue(post(admin, CFG + "Users.abl", "cmd=asq&act=del&id_users=" + idA).contains("Cancellazione effettuata"));
		assertFalse(page(admin, "Users.abl?cmd=search&searchTxt=Zq7103").contains(">zq7103a<"));
		// init and initPwd of user 1
		assertTrue(page(admin, "Users.abl?cmd=init").contains("<h1>Utenti</h1>"));
		assertTrue(page(admin, "Users.abl?cmd=initPwd").contains("Aggiornamento Password avvenuto correttamente"));
	}

	@Test
	void ownPasswordPolicyAndSuperPassword() throws Exception {
		// The seeded plain-text password Vecchia1 logs in as user 7101.
		Session u = session("zq7101", "Vecchia1");
		String change = CFG + "Users.abl?cmd=changePwd&id_users=7101";
		// The refusals run in order: wrong old password, new passwords that differ, empty
		// passwords, too short (Ab1! has 4 characters, under 8), then two of at least 8 characters
		// refused for complexity. Only then is Nuova7101! accepted.
		assertTrue(post(u, change, "oldPwd=Sbagliata&newpwd=Nuova7101!&newpwd2=Nuova7101!").contains("Vecchia password errata"));
		assertTrue(post(u, change, "oldPwd=Vecchia1&newpwd=Nuova7101!&newpwd2=Altra7101!").contains("non coincidono o sono vuote"));
		assertTrue(post(u, change, "oldPwd=Vecchia1&newpwd=&newpwd2=").contains("non coincidono o sono vuote"));
		assertTrue(post(u, change, "oldPwd=Vecchia1&newpwd=Ab1!&newpwd2=Ab1!").contains("minimo 8 caratteri"));
		assertTrue(post(u, change, "oldPwd=Vecchia1&newpwd=semplice1&newpwd2=semplice1").contains("requisiti di complessit"));
		assertTrue(post(u, change, "oldPwd=Vecchia1&newpwd=Semplice12&newpwd2=Semplice12").contains("requisiti di complessit"));
		assertTrue(post(u, change, "oldPwd=Vecchia1&newpwd=Nuova7101!&newpwd2=Nuova7101!").contains("Password modificata correttamente!"));
		// Setting the current password again is refused as already used, because it is now in the
		// history kept under PWD_REUSE_TIMES 3.
		assertTrue(post(u, change, "oldPwd=Nuova7101!&newpwd=Nuova7101!&newpwd2=Nuova7101!").contains("utilizzata gi"));
		// Logging in with the new password proves it was stored.
		session("zq7101", "Nuova7101!");
		// User 7101 is not an administrator, so changing user 7102's password is refused.
		assertTrue(post(u, CFG + "Users.abl?cmd=changePwd&id_users=7102", "oldPwd=Vecchia2&newpwd=Nuova7102!&newpwd2=Nuova7102!").contains("senza essere amministratori"));
		// The administrator sets the super password of 7101 without giving the old one; the query
		// below only checks that something was stored.
		assertTrue(post(admin, CFG + "Users.abl?cmd=changePwdSuper&id_users=7101", "newpwdSuper=Super7101!&newpwd2Super=Super7101!").contains("Password Super modificata correttamente!"));
		assertFalse(one("SELECT pwdSuper FROM USERS WHERE id_users=7101").isEmpty());
	}

	@Test
	void grantsOfAccessesAndGroupsAndRefusals() throws Exception {
		// User 7102 has no grant yet, so even a search is refused.
		Session u = session("zq7102", "Vecchia2");
		assertTrue(page(u, "Users.abl?cmd=search").contains("Utente non abilitato alla lettura"));
		// read grant on USERS
		String d = post(admin, CFG + "Users.abl", "cmd=gr&act=addAccess&id_users=7102&id_access=USERS&flgRW=1");
		String idUa = find("id_userAccess=(\\d+)\">Revoca", d);
		// A new login is made after each grant change, and the pages then reflect the new rights.
		u = session("zq7102", "Vecchia2");
		assertTrue(page(u, "Users.abl?cmd=search").contains("Ricerca effettuata"));
		// Read level 1 is not enough to save.
		assertTrue(post(u, CFG + "Users.abl", "cmd=asq&act=save&id_users=7101&nome=X").contains("Utente non abilitato"));
		// a group granting 3 raises it: save allowed, delete refused
		String g = post(admin, CFG + "AccessGroup.abl", "cmd=asq&act=save&id_accessGroup=&descrizione=Gruppo7102");
		String idG = find("name=\"id_accessGroup\" value=\"(\\d+)\"", g);
		// Level 3 reaches the user only through group membership; the next lines show it allows
		// saving but not deleting.
		post(admin, CFG + "AccessGroup.abl", "cmd=gr&act=addAccess&id_accessGroup=" + idG + "&id_access=USERS&flgRW=3");
		String ug = post(admin, CFG + "Users.abl", "cmd=gr&act=addAccessGroup&id_users=7102&id_accessGroup=" + idG);
		String idUag = find("id_userAccessGroup=(\\d+)\">Revoca", ug);
		u = session("zq7102", "Vecchia2");
		assertTrue(post(u, CFG + "Users.abl", "cmd=asq&act=save&id_users=7101&nome=Gino").contains("Salvataggio effettuato"));
		assertEquals("Gino", one("SELECT nome FROM USERS WHERE id_users=7101"));
		assertTrue(post(u, CFG + "Users.abl", "cmd=asq&act=del&id_users=7101").contains("Utente non abilitato alla cancellazione"));
		// revoke both
		assertTrue(page(admin, "Users.abl?cmd=gr&act=delAccess&id_users=7102&id_userAccess=" + idUa).contains("Permesso Cancellato"));
		assertTrue(page(admin, "Users.abl?cmd=gr&act=delAccessGroup&id_users=7102&id_userAccessGroup=" + idUag).contains("Permessi Cancellati"));
		// After both revocations a fresh login is back to no access.
		u = session("zq7102", "Vecchia2");
		assertTrue(page(u, "Users.abl?cmd=search").contains("Utente non abilitato alla lettura"));
		// accesses are for user 1 only: another user is sent to the login page and loses his session
		assertEquals("/logon.jsp", get(u, CFG + "Access.abl").headers().firstValue("Location").get());
		assertEquals("/logon.jsp", get(u, CFG + "Users.abl").headers().firstValue("Location").get());
	}

	@Test
	void accessGroupsCrudMembersAndDuplicate() throws Exception {
		// An empty id_accessGroup creates the group.
		String g = post(admin, CFG + "AccessGroup.abl", "cmd=asq&act=save&id_accessGroup=&descrizione=Gruppo7101");
		String idG = find("name=\"id_accessGroup\" value=\"(\\d+)\"", g);
		assertTrue(page(admin, "AccessGroup.abl?cmd=search&searchTxt=Gruppo7101").contains(">Gruppo7101<"));
		String withAccess = post(admin, CFG + "AccessGroup.abl", "cmd=gr&act=addAccess&id_accessGroup=" + idG + "&id_access=USERS&flgRW=2");
		String idGa = find("id_accessGroupAccess=(\\d+)\">Togli", withAccess);
		String withUser = post(admin, CFG + "AccessGroup.abl", "cmd=gr&act=addUser&id_accessGroup=" + idG + "&id_users=7101");
		String idUag = find("id_userAccessGroup=(\\d+)\">Togli", withUser);
		// duplica returns the detail of a new group with its own id.
		String dup = page(admin, "AccessGroup.abl?cmd=duplica&id_accessGroup=" + idG);
		String idDup = find("name=\"id_accessGroup\" value=\"(\\d+)\"", dup);
		assertFalse(idDup.equals(idG));
		// The copy carries the USERS access at level 2 that the original held.
		assertEquals("1", one("SELECT COUNT(*) FROM ACCESS_GROUP_ACCESS WHERE id_access='USERS' AND flgRW=2 AND id_accessGroup=?", idDup));
		assertTrue(page(admin, "AccessGroup.abl?cmd=gr&act=delUser&id_accessGroup=" + idG + "&id_userAccessGroup=" + idUag).contains("Utente Cancellato"));
		assertTrue(page(admin, "AccessGroup.abl?cmd=gr&act=delAccess&id_accessGroup=" + idG + "&id_accessGroupAccess=" + idGa).contains("Permesso Cancellato"));
		// Removing the member and the access leaves the original group without access rows before
		// it is deleted.
		assertEquals("0", one("SELECT COUNT(*) FROM ACCESS_GROUP_ACCESS WHERE id_accessGroup=?", idG));
		assertTrue(post(admin, CFG + "AccessGroup.abl", "cmd=asq&act=del&id_accessGroup=" + idG).contains("Cancellazione effettuata"));
		assertEquals(null, one("SELECT id_accessGroup FROM ACCESS_GROUP WHERE id_accessGroup=?", idG));
	}

	@Test
	void accessesCrudTableDescPagesAndXml() throws Exception {
		// servletPath is the folder under the application where the page generators below write
		// their JSP files.
		String saved = post(admin, CFG + "Access.abl", "cmd=asq&act=save&id_access=WHITELIST&descrizione=Whitelist7101"
				+ "&nomeClasse=it.quamezo.common.Whitelist&servletPath=/_tmp/gen7101/&flgTabella=1&flgMaskType=1&flgAutoPD=1&flgAutoCR=1");
		assertTrue(saved.contains("Salvataggio effettuato"), saved);
		assertTrue(page(admin, "Access.abl?cmd=search&searchTxt=WHITELIST").contains(">Whitelist7101<"));
		// createTableDesc builds one TABLE_DESC row per column of the WHITELIST class; the
		// descrizione row is then edited.
		assertTrue(page(admin, "Access.abl?cmd=createTableDesc&id_access=WHITELIST").contains("Table desc creata correttamente."));
		String idTd = one("SELECT id_tableDesc FROM TABLE_DESC WHERE id_access='WHITELIST' AND nomeColonna='descrizione'");
		// updateTdField answers with plain text rather than a page, so the whole trimmed body is
		// compared.
		assertEquals("Campo aggiornato correttamente.", page(admin, "Access.abl?cmd=updateTdField&tab=0&act=label&value=Voce&id_tableDesc=" + idTd).trim());
		assertEquals("Voce", one("SELECT label FROM TABLE_DESC WHERE id_tableDesc=?", idTd));
		// pages written from the templates; the detail page is served
		String pd = find("Primary Detail creata: \\S*?(/_tmp/gen7101/\\S+\\.jsp)", page(admin, "Access.abl?cmd=createJspPagesDetail&id_access=WHITELIST"));
		String detail = get(admin, pd).body();
		assertTrue(detail.contains("<h1>Whitelist7101</h1>") && detail.contains("<div class=\"row\">"), detail);
		// Generating the detail page gives every visible non-key column a row number: no such row
		// may be left at 0 or null.
		assertEquals("0", one("SELECT COUNT(*) FROM TABLE_DESC WHERE id_access='WHITELIST' AND flgPk=0 AND COALESCE(flgHidden,0)=0 AND COALESCE(rowNumb,0)=0"));
		String cr = find("Pagina di ricerca CR creata: \\S*?(/_tmp/gen7101/\\S+\\.jsp)", page(admin, "Access.abl?cmd=createJspPagesCR&id_access=WHITELIST"));
		assertTrue(get(admin, cr).body().contains("<h1>Whitelist7101</h1>"));
		// export, change, import: the exported rows come back
		Path xml = Path.of(find("Creati il file di export: (\\S+\\.xml)", page(admin, "Access.abl?cmd=exportToXml")));
		// The file is moved into docBase plus PATH_TMP as acc7101.xml, the name that the import
		// below passes in fileNameOnServer_1; REPLACE_EXISTING overwrites a copy left there
		// before.
		Path moved = Files.move(xml, Path.of(docBase, one("SELECT testo FROM PARM WHERE codice='PATH_TMP'"), "acc7101.xml"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// File.delete removes the export folder only if it is now empty and otherwise just returns
		// false.
		xml.getParent().toFile().delete();
		// The description is changed and the edited label row is deleted, so the import has to
		// restore both.
		exec("UPDATE ACCESS SET descrizione='Cambiata' WHERE id_access='WHITELIST'");
		exec("DELETE FROM TABLE_DESC WHERE id_tableDesc=?", idTd);
		assertTrue(post(admin, CFG + "Access.abl", "cmd=importFromXml&fileNameOnServer_1=acc7101.xml").contains("Dati maschere importate correttamente"));
		assertEquals("Whitelist7101", one("SELECT descrizione FROM ACCESS WHERE id_access='WHITELIST'"));
		assertEquals("Voce", one("SELECT label FROM TABLE_DESC WHERE id_access='WHITELIST' AND nomeColonna='descrizione'"));
		Files.delete(moved);
		// An empty file name gives the not-found message.
		assertTrue(post(admin, CFG + "Access.abl", "cmd=importFromXml&fileNameOnServer_1=").contains("File xml import non trovato"));
		assertTrue(post(admin, CFG + "Access.abl", "cmd=asq&act=del&id_access=WHITELIST").contains("Cancellazione effettuata"));
		assertEquals(null, one("SELECT id_access FROM ACCESS WHERE id_access='WHITELIST'"));
	}

	@Test
	void parametersCrudInitResetsAndTestMail() throws Exception {
		// An empty id_parm creates the parameter with numero 1.
		String p = post(admin, CFG + "Parm.abl", "cmd=asq&act=save&id_parm=&codice=ZQ_7101&descrizione=Prova&numero=1");
		String id = find("name=\"id_parm\" value=\"(\\d+)\"", p);
		assertTrue(page(admin, "Parm.abl?cmd=search&searchTxt=ZQ_7101").contains(">ZQ_7101<"));
		// a page of the application is included, the descriptor in WEB-INF is not
		assertTrue(page(admin, "Parm.abl?cmd=_ij&includePage=admin/menu/stats.jsp").contains("<h1>Stato dell'applicazione</h1>"));
		assertFalse(page(admin, "Parm.abl?cmd=_ij&includePage=WEB-INF/web.xml").contains("<web-app"));
		// cambiaBool flips numero, so 1 becomes 0.
		assertTrue(page(admin, "Parm.abl?cmd=cambiaBool&id_parm=" + id).contains("Aggiornamento Effettuato"));
		assertEquals("0", one("SELECT CAST(numero AS SIGNED) FROM PARM WHERE id_parm=?", id));
		assertTrue(post(admin, CFG + "Parm.abl", "cmd=asq&act=del&id_parm=" + id).contains("Cancellazione effettuata"));
		assertTrue(page(admin, "Parm.abl?cmd=_RST_ALL").contains("Database Log creato correttamente."));
		// a dictionary edited on disk is read again after _RST_BUNDLE (once the host's resource cache expires)
		Path dict = Files.writeString(Path.of("target/test-classes/dict_en.properties"), "Ciao=Uno");
		boolean reloaded = false;
		try {
			// The key Ciao is shown by the lang tag as [lang:value], here Uno from the file just
			// written.
			assertTrue(get(new Session(), "/tags/lang.jsp?lang=en").body().contains("[lang:Uno]"));
			Files.writeString(dict, "Ciao=Due");
			// At most 20 tries, 500 ms apart (about 10 seconds), reloading the bundles each time
			// until the new text shows.
			for (int i = 0; i < 20 && !reloaded; i++) {
				Thread.sleep(500);
				assertTrue(page(admin, "Parm.abl?cmd=_RST_BUNDLE").contains("Dictionary Resource Bundle ricaricati"));
				reloaded = get(new Session(), "/tags/lang.jsp?lang=en").body().contains("[lang:Due]");
			}
		} finally {
			// The dictionary file is removed even when an assertion fails, so other tests keep the
			// bundled one.
			Files.delete(dict);
		}
		assertTrue(reloaded);
		// Counting the messages first gives the index the new mail will have.
		int before = smtp.getReceivedMessages().length;
		assertTrue(page(admin, "Parm.abl?cmd=_TEST_MAIL").contains("Test email inviata correttamente."));
		// Waits up to 20 seconds for the total to reach before + 1.
		assertTrue(smtp.waitForIncomingEmail(20000, before + 1));
		MimeMessage m = smtp.getReceivedMessages()[before];
		// The recipient is the TO value from the settings.
		assertTrue(m.getSubject().contains("Test Message") && m.getAllRecipients()[0].toString().equals("admin@example.com"), m.getSubject());
		// init seeds the default rows in a thread (and deletes some); the table is put back as it was
		String maxId = one("SELECT MAX(id_parm) FROM PARM");
		exec("DROP TABLE IF EXISTS PARM_J5");
		// Full copy of PARM, used to put the table back, since init also deletes some rows.
		exec("CREATE TABLE PARM_J5 AS SELECT * FROM PARM");
		assertTrue(page(admin, "Parm.abl?cmd=init").contains("Ricaricati parametri standard."));
		// Polls up to 60 times every 500 ms (30 seconds) until init's MNU_ENABLE row shows up
		// above maxId.
		for (int i = 0; i < 60 && one("SELECT id_parm FROM PARM WHERE codice='MNU_ENABLE' AND id_parm>?", maxId) == null; i++)
			Thread.sleep(500);
		// The extra second leaves time for the thread to finish the inserts after that row.
		Thread.sleep(1000);
		// Over 50 new rows shows the default set was seeded.
		assertTrue(exec("DELETE FROM PARM WHERE id_parm>?", maxId) > 50);
		// The whole table is replaced from the copy, restoring the rows init deleted with their
		// original ids.
		exec("DELETE FROM PARM");
		exec("INSERT INTO PARM SELECT * FROM PARM_J5");
		exec("DROP TABLE PARM_J5");
		// Resetting makes the application read the restored parameters.
		page(admin, "Parm.abl?cmd=_RST_ALL");
	}

	@Test
	void mailingListAndUserDataMails() throws Exception {
		int before = smtp.getReceivedMessages().length;
		// Subscribing an address sends a verification mail to it.
		assertTrue(post(admin, CFG + "Users.abl", "cmd=ML&eMail=ml7101@example.com&langMl=it").contains("<h1>Mailing list</h1>"));
		assertTrue(smtp.waitForIncomingEmail(20000, before + 1));
		MimeMessage m = smtp.getReceivedMessages()[before];
		assertEquals("ml7101@example.com", m.getAllRecipients()[0].toString());
		// The body is quoted-printable: removing the "=\r\n" soft line breaks and turning "=3D"
		// back into "=" rebuilds the href, whose path and mlCzy code are then requested.
		String link = find("href=\"http://[^\"]*?(/admin/config/Users.abl\\?mlCzy=[^\"]+)\"", GreenMailUtil.getBody(m).replace("=\r\n", "").replace("=3D", "="));
		assertTrue(get(admin, link).body().contains("Mail verificata."));
		// Following the link sets flgMl on the row created for that address.
		assertEquals("1", one("SELECT flgMl FROM USERS WHERE eMail='ml7101@example.com'"));
		// A code that does not verify gets the error message instead.
		assertTrue(page(admin, "Users.abl?mlCzy=" + enc("!!")).contains("Codice di controllo non valido"));
		assertTrue(page(admin, "Users.abl?cmd=rebuildMl").contains("Rebuild Mailing list riuscito"));
		// The rebuild writes one file per language with the MAIL_LIST_FILE prefix; user 7101 has
		// flgMl 1 and langMl it, so it is in the _it file.
		assertTrue(Files.readString(Path.of("target/ml7101_it")).contains("zq7101@example.com"));
		// a user's data by mail, in the language asked for
		before = smtp.getReceivedMessages().length;
		// The page shows the user's detail while the mail goes to that user's own address.
		assertTrue(page(session("admin", "admin"), "Users.abl?cmd=mail&id_users=7101&lang=it").contains("name=\"login\" value=\"zq7101\""));
		assertTrue(smtp.waitForIncomingEmail(20000, before + 1));
		m = smtp.getReceivedMessages()[before];
		assertTrue(m.getAllRecipients()[0].toString().equals("zq7101@example.com") && GreenMailUtil.getBody(m).contains("Login: zq7101"));
		// with control codes in use, a user holding one gets the CC template with the link that checks it
		try (Parms cc = new Parms().set("USE_CONTROL_CODE_ACCESS", "", 1)) {
			exec("UPDATE USERS SET controlCode=? WHERE id_users=7101", "CC7101");
			// The reset makes the changed parameter and the new control code take effect before
			// the mail is asked for.
			page(admin, "Parm.abl?cmd=_RST_ALL");
			before = smtp.getReceivedMessages().length;
			page(admin, "Users.abl?cmd=mail&id_users=7101&lang=it");
			assertTrue(smtp.waitForIncomingEmail(20000, before + 1));
			String body = GreenMailUtil.getBody(smtp.getReceivedMessages()[before]).replace("=\r\n", "").replace("=3D", "=");
			// The link carries the control code and the user's e-mail.
			assertTrue(body.contains("Logon.abl?cmdIU=ckcclnk&controlCode=CC7101&e=zq7101@example.com"), body);
		} finally {
			// The code is cleared and the parameters are reset even on failure; closing cc has
			// already restored USE_CONTROL_CODE_ACCESS.
			exec("UPDATE USERS SET controlCode=NULL WHERE id_users=7101");
			page(admin, "Parm.abl?cmd=_RST_ALL");
		}
	}

	@Test
	void profileImageLoadShowRemove() throws Exception {
		// A 300 by 200 JPEG made on the fly, so the thumbnail width can be checked.
		Path img = Files.createTempFile("img7101", ".jpg");
		ImageIO.write(new java.awt.image.BufferedImage(300, 200, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", img.toFile());
		// Sent as a multipart upload with the file in field imgFile; the answer is JSON.
		String json = upload(admin, CFG + "Users.abl", "cmd=loadImg&id=7101&codImage=1", "imgFile", "a.jpg", Files.readAllBytes(img));
		assertTrue(json.contains("\"result\":true") && json.contains("Immagine 1 Salvata"), json);
		// Both files are named id__code.jpg under PATH_USR_IMG_PROFILO; the thumbnail sits in the
		// 100 subfolder.
		File full = new File(docBase + "_tmp/usr7101/7101__1.jpg"), thumb = new File(docBase + "_tmp/usr7101/100/7101__1.jpg");
		assertTrue(full.isFile());
		// The thumbnail is scaled to width 100.
		assertEquals(100, ImageIO.read(thumb).getWidth());
		assertTrue(page(admin, "Users.abl?cmd=showImage&id=7101&codImage=1").contains("<img src=\"../../_tmp/usr7101/7101__1.jpg\">"));
		page(admin, "Users.abl?cmd=removeImg&id=7101&codImage=1");
		// removeImg deletes both the full image and the thumbnail.
		assertFalse(full.exists() || thumb.exists());
	}
}
