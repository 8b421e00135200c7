/*
 * Checks that Help.translateAllDbDesc translates a description only into the available languages
 * that lack it. It runs against the local TranslatorServer, which swaps words from its fixed list.
 * The test seeds an Italian and a French row, leaves English missing, and then reads every
 * language row back.
 */
package it.quamezo.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.quamezo.help.Help;
import it.quamezo.stub.TranslatorServer;
import it.quamezo.tomcat.Parms;
import it.quamezo.tomcat.TestApp;

import org.junit.jupiter.api.Test;

/** TranslateAllDbDesc through GoogleTranslator and the translation stand-in (setting test.translator, port 19525). */
class TranslateTest {

	@Test
	void translateAllDbDescFillsOnlyMissingLanguages() throws Exception {
		int port = Integer.getInteger("test.translator", 19525);
		TranslatorServer server = new TranslatorServer(port);
		// The translator URL must be set before the translation runs. It is cleared in the outer
		// finally so that later tests in the same JVM do not reach a stopped server.
		System.setProperty("quamezo.translator.url", "http://127.0.0.1:" + port + "/translate");
		try (Parms p = new Parms().set("LANG_AVAILABLE", "it,en,fr", 0).set("USE_GOOGLE_TRANSLATOR", "", 1)) {
			Help help = new Help(TestApp.ap());
			String sql = "INSERT INTO DESC_TXT_LANG (tabella, idTabella, campo, lang, descrizione, descrizione254) VALUES (?, 71102, ?, ?, ?, ?)";
			TestApp.exec("INSERT INTO HELP (id_help, codice) VALUES (71102, 'translate')");
			// Only it and fr are seeded, so en is the single language of LANG_AVAILABLE that is
			// missing.
			TestApp.exec(sql, help.getTableBeanName(), "text", "it", "la casa rossa", "la casa rossa");
			TestApp.exec(sql, help.getTableBeanName(), "text", "fr", "maison", "maison");
			try {
				help.findByPrimaryKey(71102L);
				assertTrue(help.isGoogleTranslatorEnable());
				assertEquals("Tradotte 1 descrizioni", help.translateAllDbDesc("it").getMsg());
				// Traced word by word, "la casa rossa" becomes "the house red", in both columns.
				// The fr row still reads maison, which shows that existing languages are not
				// overwritten.
				assertEquals("en=the house red/the house red;fr=maison/maison;it=la casa rossa/la casa rossa", TestApp.one("SELECT GROUP_CONCAT(lang, '=',"
						+ " descrizione, '/', descrizione254 ORDER BY lang SEPARATOR ';') FROM DESC_TXT_LANG WHERE idTabella=71102"));
			} finally {
				// The cleanup runs in finally, so a failed assertion does not leave rows with id
				// 71102 for the next run.
				TestApp.exec("DELETE FROM DESC_TXT_LANG WHERE idTabella=71102 AND tabella=?", help.getTableBeanName());
				TestApp.exec("DELETE FROM HELP WHERE id_help=71102");
			}
		} finally {
			System.clearProperty("quamezo.translator.url");
			server.stop();
		}
	}
}
