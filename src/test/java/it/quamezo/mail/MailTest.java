/*
 * Tests the mail senders against a GreenMail server from TestApp.smtp. start writes the shared
 * PARM rows, which stop restores, and every test begins with empty mailboxes and no
 * mail.smtp.auth. The JVM-wide properties mail.smtp.port, mail.smtp.auth and
 * mail.smtp.starttls.enable are set or removed in single tests to reproduce what earlier sends in
 * a run leave behind. Deliveries are awaited by count in received, because some senders work from
 * a queue on another thread.
 */
package it.quamezo.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.mail.Message;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;

import it.quamezo.common.Parm;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.ResParm;
import it.quamezo.log._LogAdapter;
import it.quamezo.tomcat.Parms;
import it.quamezo.tomcat.TestApp;
import it.quamezo.util.DebugInterface;
import it.quamezo.util.Vectumerator;

/**
 * Each sender delivers to GreenMail on 127.0.0.1 (port test.smtp), pointed at by the PARM rows
 * SMTP and SMTP_PORT (Debug and AbMailer read the port from the JVM property mail.smtp.port).
 */
class MailTest {

	static GreenMail smtp;
	static ApplParmFull ap;
	/** The PARM rows of every test, put back as they were at the end. */
	static Parms settings;
	/**
	 * Static, so one temporary directory is shared by all tests in the class.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		ap = TestApp.ap();
		// Needed by the tests that log mails and debug events.
		_LogAdapter.createLogDatabase(ap);
		// Logging, authentication and test redirection start off. Single tests turn them on with
		// nested Parms.
		settings = new Parms().set("SMTP", "127.0.0.1", 0).set("SMTP_PORT", "", TestApp.SMTP_PORT).set("FROM", "mittente@example.com", 0)
				.set("TO_DEBUG", "debug@example.com", 0).set("USE_LOG", "", 0).set("SMTP_USE_AUTH", "", 0).set("TO_TEST", "", 0);
		smtp = TestApp.smtp();
		// The account the authentication test logs in with.
		smtp.setUser("utente@example.com", "utente", "segreta");
	}

	@AfterAll
	static void stop() throws Exception {
		smtp.stop();
		settings.close();
	}

	@BeforeEach
	void empty() throws Exception {
		smtp.purgeEmailFromAllMailboxes();
		System.getProperties().remove("mail.smtp.auth"); // no test starts with what an earlier one left
	}

	/** Waits for n deliveries (one per recipient, BCC included) and returns the first message. */
	static MimeMessage received(int n) throws Exception {
		// Polls up to 80 × 250 ms = 20 s. The count is then asserted exactly, so an unexpected
		// extra delivery fails too.
		for (int i = 0; i < 80 && smtp.getReceivedMessages().length < n; i++)
			Thread.sleep(250);
		assertEquals(n, smtp.getReceivedMessages().length);
		return smtp.getReceivedMessages()[0];
	}

	@Test
	void queuedTemplateMailWithAttachmentIsSentAndLogged() throws Exception {
		// Turns on mail logging, with attachment copies kept under mailtest-att/ of the document
		// base.
		Parms logged = new Parms().set("USE_LOG", "", 1).set("LOG_MAIL_ENABLE", "", 1).set("LOG_MAIL_ATTACH", "mailtest-att/", 0);
		Path html = Files.writeString(dir.resolve("modello.html"), "<p>Ciao <%=nome%></p>");
		Path file = Files.writeString(dir.resolve("allegato.txt"), "dati allegati");
		MailMessage mm = new MailMessage(ap, html.toString());
		mm.setString("nome", "Mario");
		MailProperties mp = new MailProperties();
		mp.setProperty("TO", "a@example.com");
		mp.setProperty("CC", "c@example.com");
		mp.setProperty("BCC", "b@example.com");
		String subject = "Coda modello " + System.nanoTime();
		mp.setProperty("SUBJECT", subject);
		mp.setProperty("FILES", file.toString());
		mp.setProperty("ID_USERS", "1");
		assertTrue(mm.sendMailMessage(mp, false).getStatus());
		// Three deliveries: TO, CC and BCC.
		MimeMessage m = received(3);
		assertEquals("mittente@example.com", m.getFrom()[0].toString());
		assertEquals("c@example.com", m.getRecipients(Message.RecipientType.CC)[0].toString());
		assertEquals(subject, m.getSubject());
		MimeMultipart mpart = (MimeMultipart) m.getContent();
		assertTrue(mpart.getBodyPart(0).isMimeType("text/html"));
		assertEquals("<p>Ciao Mario</p>", mpart.getBodyPart(0).getContent().toString().trim());
		assertEquals("allegato.txt", mpart.getBodyPart(1).getFileName());

		// the worker logs the mail after sending it: LOG_MAIL, LOG_MAIL_ATTACH and the attachment's copy
		try {
			String log = null;
			// Polls until the worker's LOG_MAIL row, joined with its attachment row, appears.
			for (int i = 0; i < 40 && (log = TestApp.one("SELECT CONCAT_WS('|', M.id_logMail, lmTo, nomeFile, testoMessaggio) FROM " + TestApp.DB
					+ "_log.LOG_MAIL M JOIN " + TestApp.DB + "_log.LOG_MAIL_ATTACH A ON A.id_logMail=M.id_logMail WHERE oggetto=?", subject)) == null; i++)
				Thread.sleep(250);
			// The limit of 4 keeps any "|" inside the message text in the last field.
			String[] row = log.split("\\|", 4);
			assertEquals("a@example.com", row[1]);
			assertEquals("allegato.txt", row[2]);
			assertTrue(row[3].contains("Ciao Mario"));
			// The copy is stored under document base + LOG_MAIL_ATTACH + id_logMail.
			File copy = new File(new Parm(ap).getDocBase() + "mailtest-att/" + row[0] + "/allegato.txt");
			assertEquals("dati allegati", Files.readString(copy.toPath()));
			Files.delete(copy.toPath());
			// Removes the id directory and then mailtest-att; each delete succeeds only once the
			// directory is empty.
			copy.getParentFile().delete();
			copy.getParentFile().getParentFile().delete();
		} finally {
			logged.close();
		}
	}

	@Test
	void queuedEmbeddedImageGoesOutWithItsCid() throws Exception {
		System.getProperties().remove("mail.smtp.port"); // as in a run where only this path sends
		System.setProperty("mail.smtp.auth", "true"); // as left by an authenticated send earlier in the run
		Path png = Files.write(dir.resolve("logo.png"), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		Vectumerator<MailEmbededImages> images = new Vectumerator<>();
		images.add(new MailEmbededImages(png.toString(), "logo", "logo.png"));
		MailProperties mp = new MailProperties();
		mp.setProperty("TO", "img@example.com");
		mp.setProperty("SUBJECT", "Immagine");
		mp.setProperty("MSG", "<img src=\"cid:logo\">");
		new MailMessage(ap).sendMailMessageEmbedded(mp, images);
		MimeMessage m = received(1);
		assertEquals("Immagine", m.getSubject());
		// The outer multipart's first part holds a multipart/related with the HTML first and the
		// image second.
		MimeMultipart related = (MimeMultipart) ((MimeMultipart) m.getContent()).getBodyPart(0).getContent();
		assertTrue(related.getContentType().startsWith("multipart/related"));
		assertEquals("<img src=\"cid:logo\">", related.getBodyPart(0).getContent());
		MimeBodyPart img = (MimeBodyPart) related.getBodyPart(1);
		// The cid "logo" comes back as a Content-ID in angle brackets.
		assertEquals("<logo>", img.getContentID());
		assertEquals("logo.png", img.getFileName());
	}

	@Test
	void authenticationStarttlsTestRedirectAndNoRecipient() throws Exception {
		MailProperties mp = new MailProperties();
		mp.setProperty("TO", "vero@example.com");
		mp.setProperty("CC", "copia@example.com");
		mp.setProperty("SUBJECT", "Autenticata");
		mp.setProperty("MSG", "riga1<br>riga2");
		MailMessage mm = new MailMessage(ap);
		mm.setMailProp(mp);
		try (Parms auth = new Parms()) {
			System.getProperties().remove("mail.smtp.starttls.enable");
			auth.set("SMTP_USE_AUTH", "", 1).set("SMTP_USER", "utente", 0).set("SMTP_PASSWORD", "sbagliata", 0).set("SMTP_STARTTLS", "", 1);
			ResParm rp = mm.sendMailMessage();
			assertFalse(rp.getStatus(), "a wrong password is refused by the server");
			assertEquals("true", System.getProperty("mail.smtp.starttls.enable"));
			// Correct password now, and TO_TEST set, so the next send is redirected.
			auth.set("SMTP_PASSWORD", "segreta", 0).set("TO_TEST", "prova@example.com", 0);
			assertTrue(mm.sendMailMessage().getStatus());
		} finally {
			System.getProperties().remove("mail.smtp.starttls.enable");
		}
		MimeMessage m = received(1); // TO_TEST takes the place of TO and drops CC
		assertEquals("prova@example.com", m.getAllRecipients()[0].toString());
		// Redirected mails get the "TEST! - " subject prefix.
		assertEquals("TEST! - Autenticata", m.getSubject());
		String body = m.getContent().toString().replace("\r", "");
		// The body keeps the original recipient. "<br>" becomes a line break, and "\r" is removed
		// before comparing.
		assertTrue(body.contains("TO: vero@example.com") && body.contains("riga1\nriga2"), body);

		// no recipient: the error, not a send
		mm = new MailMessage(ap);
		mm.setMailProp(new MailProperties());
		ResParm rp = mm.sendMailMessage();
		assertFalse(rp.getStatus());
		assertTrue(rp.getMsg().startsWith("CANNOT SEND MAIL TO"), rp.getMsg());
		// Still the single redirected mail: the failed call sent nothing.
		assertEquals(1, smtp.getReceivedMessages().length);
	}

	@Test
	void mailMessageOldSendsHtmlWithAttachment() throws Exception {
		Path file = Files.writeString(dir.resolve("vecchio.txt"), "vecchio");
		MailProperties mp = new MailProperties();
		mp.setProperty("TO", "old@example.com");
		mp.setProperty("BCC", "oldbcc@example.com");
		mp.setProperty("SUBJECT", "Vecchia");
		mp.setProperty("MSG", "<b>vecchia</b>");
		mp.setProperty("ISHTML", "true");
		mp.setProperty("FILES", file.toString());
		assertTrue(new MailMessageOld(ap).sendMailMessage(mp, false).getStatus());
		// Two deliveries: TO and BCC.
		MimeMessage m = received(2);
		assertEquals("mittente@example.com", m.getFrom()[0].toString());
		MimeMultipart mpart = (MimeMultipart) m.getContent();
		assertEquals("<b>vecchia</b>", mpart.getBodyPart(0).getContent());
		assertEquals("vecchio.txt", mpart.getBodyPart(1).getFileName());
		System.getProperties().remove("mail.smtp.port"); // as in a fresh program: the embedded path takes SMTP_PORT itself
		System.setProperty("mail.smtp.auth", "true"); // as left by an authenticated send: this send has no auth
		assertTrue(new MailMessageOld(ap).sendMailMessageEmbedded(mp, new Vectumerator<>()).getStatus());
		// The embedded send adds two more, for four in all.
		received(4);
	}

	@Test
	void abMailerSendsWithTheF3Settings() throws Exception {
		// Set again because earlier tests may have removed it.
		System.setProperty("mail.smtp.port", String.valueOf(TestApp.SMTP_PORT));
		AbMailer mailer = new AbMailer();
		ResParm rp = mailer.sendMailMessage(null, "ab@example.com", "abcc@example.com", null, "Da AbMailer", "<i>ab</i>", true);
		assertTrue(rp.getStatus(), rp.getMsg());
		MimeMessage m = received(2);
		// The sender comes from AbMailer's own settings, not from the FROM row.
		assertEquals("quamezo@example.com", m.getFrom()[0].toString());
		assertEquals("Da AbMailer", m.getSubject());
		assertTrue(m.isMimeType("text/html"));
		// the short form: sender from the bundle, plain text
		assertTrue(mailer.sendMailMessage("ab2@example.com", "testo", false).getStatus());
		received(3);
		// The third delivery is the short-form mail.
		m = smtp.getReceivedMessages()[2];
		assertEquals("quamezo@example.com", m.getFrom()[0].toString());
		assertEquals("testo", m.getContent().toString().trim());
	}

	@Test
	void debugFatalIsLoggedAndMailed() throws Exception {
		System.setProperty("mail.smtp.port", String.valueOf(TestApp.SMTP_PORT));
		// DEBUG on, at level 0, with the log file inside the temporary directory.
		try (Parms debug = new Parms().set("DEBUG", "true", 0).set("DEBUG_LEVEL", "", 0).set("LOG_FILE", dir.resolve("debug.log").toString(), 0)) {
			new Parm(ap).handleDebug(new java.sql.SQLException("rottura di prova"), DebugInterface.LOG_LVL_FATAL);
		}
		MimeMessage m = received(1);
		assertEquals("debug@example.com", m.getAllRecipients()[0].toString());
		assertTrue(m.getSubject().endsWith(" - quamezo debug mail - FATAL EXCEPTION"), m.getSubject());
		assertTrue(m.getContent().toString().contains("rottura di prova"));
		// The fatal error is also recorded as a flgMovimento 99 row.
		assertTrue(Integer.parseInt(TestApp.one("SELECT COUNT(*) FROM " + TestApp.DB
				+ "_log.LOG WHERE flgMovimento=99 AND descrizione LIKE '%rottura di prova%'")) > 0);
	}
}
