/*
 * Tests against the log database TestApp.DB + "_log", which is created once before all tests. They
 * check the flgMovimento codes written by the Log.add… calls and by a bean's save and delete, and
 * the crontab purge driven by LOG_GG and LOG_MAIL_GG. They also check FileLogger's daily rotation
 * and its close. The FileLogger test reaches the private fields currentDay and queue by reflection
 * to imitate midnight and to hold messages in the queue.
 */
package it.quamezo.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Date;
import java.time.LocalDate;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import it.quamezo.common.TipoPostazione;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CrontabJobThread;
import it.quamezo.tomcat.Parms;
import it.quamezo.tomcat.TestApp;
import it.quamezo.util.FileLogger;

/** Rows of the log database written by Log.add…, the crontab purge, and FileLogger's files. */
class LogTest {

	/**
	 * Prefix that qualifies the log tables with their database name.
	 */
	static final String LOG = TestApp.DB + "_log.";
	static ApplParmFull ap;

	@BeforeAll
	static void logDatabase() {
		ap = TestApp.ap();
		assertTrue(_LogAdapter.createLogDatabase(ap));
	}

	@Test
	void addWritesARowForEachMove() throws Exception {
		// Gives this run its own address, so the query at the end reads only rows written here.
		String ip = "10.30.0." + System.nanoTime() % 1000;
		Log.addLogin(ap, ip, 7);
		Log.addLogin(ap, ip, 1); // user 1 is never logged
		Log.addLogout(ap, ip, 7);
		Log.addLoginCancellato(ap, ip, 7, Date.valueOf("2020-01-02"));
		Log.addInitialUpdateDb(ap, ip, 1, "aggiornamento db");
		// The login for user 1 leaves no row. The remaining codes are 1 login, 2 logout, 5 deleted
		// login (its date written as dd/MM/yyyy) and 40. IFNULL shows a missing description as
		// "null".
		assertEquals("1 7 null,2 7 null,5 7 Data cancellazione: 02/01/2020,40 1 aggiornamento db", TestApp.one("SELECT GROUP_CONCAT(CONCAT_WS(' ', flgMovimento,"
				+ " id_users, IFNULL(descrizione, 'null')) ORDER BY id_log) FROM " + LOG + "LOG WHERE ipAddress=?", ip));

		// a bean's own save and delete, with LOG_USERS_UPDATES and LOG_USERS_DELETES set
		try (Parms p = new Parms().set("LOG_USERS_UPDATES", "", 1).set("LOG_USERS_DELETES", "", 1)) {
			TipoPostazione tp = new TipoPostazione(ap);
			tp.setDescrizione("registrata");
			assertTrue(tp.save().getStatus());
			tp.setDescrizione("cambiata");
			assertTrue(tp.save().getStatus());
			String id = String.valueOf(tp.getId_tipoPostazione());
			assertTrue(tp.delete().getStatus());
			// Codes in id_log order: 30 for the insert, 31 for the update, 20 for the delete.
			assertEquals("30,31,20", TestApp.one("SELECT GROUP_CONCAT(flgMovimento ORDER BY id_log) FROM " + LOG
					+ "LOG WHERE tabella='TIPO_POSTAZIONE' AND pkValue=?", id));
		}
	}

	@Test
	void crontabPurgeRemovesRowsOlderThanLogGgAndLogMailGg() throws Exception {
		String key = "purge" + System.nanoTime();
		// With LOG_GG 30, the 40-day row goes and the 5-day row stays. With LOG_MAIL_GG 20, the
		// 40-day mail goes and the 15-day one stays.
		for (int days : new int[] { 40, 5 })
			TestApp.exec("INSERT INTO " + LOG + "LOG (dataLog, ipAddress) VALUES (CURDATE() - INTERVAL ? DAY, ?)", days, key + days);
		for (int days : new int[] { 40, 15 })
			TestApp.exec("INSERT INTO " + LOG + "LOG_MAIL (tsInvio, oggetto) VALUES (NOW() - INTERVAL ? DAY, ?)", days, key + days);
		try (Parms p = new Parms().set("LOG_GG", "", 30).set("LOG_MAIL_GG", "", 20)) {
			// join waits up to 60 s for the job thread, so the purge has run before the Parms are
			// restored and the rows are read.
			CrontabJobThread.getInstance(new Log(), ap, "Pulizia Log giornaliera", null).join(60000);
		}
		assertEquals(key + 5, TestApp.one("SELECT GROUP_CONCAT(ipAddress) FROM " + LOG + "LOG WHERE ipAddress LIKE ?", key + "%"));
		assertEquals(key + 15, TestApp.one("SELECT GROUP_CONCAT(oggetto) FROM " + LOG + "LOG_MAIL WHERE oggetto LIKE ?", key + "%"));
	}

	@Test
	void fileLoggerWritesRotatesCompressesAndDropsOldFiles(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("prova.log");
		Path old = Files.writeString(dir.resolve("prova.log_2000-01-01.gz"), "vecchio");
		// Modification time 0 makes the file older than the 7 retention days.
		old.toFile().setLastModified(0);
		FileLogger fl = FileLogger.getInstance(file.toString(), 7);
		fl.writeMessage("primo");
		waitFor(file, "primo");
		// the next message comes on a new day: the logger's day is set back one, as after midnight
		LocalDate yesterday = LocalDate.now().minusDays(1);
		Field day = FileLogger.class.getDeclaredField("currentDay");
		day.setAccessible(true);
		// Setting the day back makes the next write see a day change and rotate.
		day.set(fl, yesterday);
		fl.writeMessage("secondo");
		waitFor(file, "secondo");
		FileLogger.closeInstance(file.toString());
		// After rotation the live file holds only the new day's message.
		assertFalse(Files.readString(file).contains("primo"));
		try (GZIPInputStream in = new GZIPInputStream(Files.newInputStream(dir.resolve("prova.log_" + yesterday + ".gz")))) {
			assertEquals("primo", new String(in.readAllBytes()).trim());
		}
		// The rotated plain file is removed once it has been compressed to .gz.
		assertFalse(Files.exists(dir.resolve("prova.log_" + yesterday)));
		assertFalse(Files.exists(old), "dated files older than the retention days are removed");
		// messages still queued when the logger is closed are all written
		Path closing = dir.resolve("chiuso.log");
		FileLogger fc = FileLogger.getInstance(closing.toString(), 7);
		Field queue = FileLogger.class.getDeclaredField("queue");
		queue.setAccessible(true);
		// The three writes and the close happen while the test holds the queue's monitor. If the
		// logger's writer locks the same object, all three are still queued at close.
		synchronized (queue.get(fc)) {
			for (String m : new String[] { "uno", "due", "tre" })
				fc.writeMessage(m);
			FileLogger.closeInstance(closing.toString());
		}
		waitFor(closing, "tre");
		assertTrue(Files.readString(closing).matches("(?s)uno\\s+due\\s+tre\\s*"), Files.readString(closing));
	}

	static void waitFor(Path file, String text) throws InterruptedException, IOException {
		// Polls up to 40 × 100 ms = 4 s; the final assert reports the failure if the text never
		// appears.
		for (int i = 0; i < 40 && !(Files.exists(file) && Files.readString(file).contains(text)); i++)
			Thread.sleep(100);
		assertTrue(Files.readString(file).contains(text));
	}
}
