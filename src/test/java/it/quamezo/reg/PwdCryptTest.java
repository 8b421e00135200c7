/*
 * Copies every base table of the test database into COPY, where PWD_CRYPT is reset to numero 0.
 * For each mode 1 to 3, the test switches that row, clears ApplParm's table, and opens
 * ApplParmFull on the copy. It then sets the admin password through Parm.initMainParms and checks
 * the stored form, the logon and PasswordPolicy's history check. A random password is finally
 * checked against the policy, and the copy is dropped at the end.
 */
package it.quamezo.reg;

import static it.quamezo.tomcat.TestApp.exec;
import static it.quamezo.tomcat.TestApp.one;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import it.quamezo.common.Parm;
import it.quamezo.common.Users;
import it.quamezo.db.ApplParm;
import it.quamezo.db.ApplParmFull;
import it.quamezo.tomcat.TestApp;
import it.quamezo.util.PasswordPolicy;

/**
 * The password modes rewrite user 1 and every parameter, so they run on a copy of the test
 * database (same tables and rows), dropped at the end.
 */
class PwdCryptTest {

	static final String COPY = TestApp.DB + "_pwdcrypt";

	@BeforeAll
	static void copyDb() throws Exception {
		exec("DROP DATABASE IF EXISTS " + COPY);
		exec("CREATE DATABASE " + COPY);
		// Only base tables are listed, so views are not copied.
		for (String t : one("SELECT GROUP_CONCAT(TABLE_NAME) FROM information_schema.TABLES WHERE TABLE_SCHEMA=? AND TABLE_TYPE='BASE TABLE'", TestApp.DB).split(",")) {
			// LIKE copies the structure and indexes; the next statement copies the rows.
			exec("CREATE TABLE " + COPY + "." + t + " LIKE " + TestApp.DB + "." + t);
			exec("INSERT INTO " + COPY + "." + t + " SELECT * FROM " + TestApp.DB + "." + t);
		}
		// Deleting first leaves exactly one PWD_CRYPT row, whatever the source database held.
		exec("DELETE FROM " + COPY + ".PARM WHERE codice='PWD_CRYPT'");
		exec("INSERT INTO " + COPY + ".PARM (codice, descrizione, tipoParm, flgTipo, flgAdmin, numero) VALUES ('PWD_CRYPT', 'PWD_CRYPT', 'POLICY', 1, 1, 0)");
	}

	@AfterAll
	static void dropDb() throws Exception {
		exec("DROP DATABASE IF EXISTS " + COPY);
	}

	@Test
	void passwordSetByParmLogsInByApplParmFull() throws Exception {
		for (int mode = 1; mode <= 3; mode++) {
			exec("UPDATE " + COPY + ".PARM SET numero=? WHERE codice='PWD_CRYPT'", mode);
			// Cleared before each new ApplParm, so parameters loaded under the previous mode are
			// not reused.
			ApplParm.resetHashtable();
			ApplParmFull ap = new ApplParmFull(new ApplParm(17, "//127.0.0.1:3306/" + COPY, COPY, "quamezo", "quamezo", 1, 10, 300));
			String pwd = "Nuova" + mode + "!";
			Parm.initMainParms(ap, null, "", pwd);
			Users u = new Users(ap);
			u.findByPrimaryKey(1L);
			// The stored value differs from the plain password in every mode.
			assertNotEquals(pwd, u.getPwd());
			assertTrue(new Users(ap).findLogonUtente("admin", pwd, "127.0.0.1").getStatus(), "mode " + mode);
			// the history holds the passwords encrypted in this mode: the one in use is refused, another is not
			PasswordPolicy pp = new PasswordPolicy(ap);
			// The history is "x|" followed by the password as stored, so the password in use is
			// found among the last 3.
			assertTrue(pp.checkPasswordPolicy(pwd, "x|" + u.getPwd(), 0, false, 3, "it").getMsg().contains("ultime 3 utilizzate"));
			assertTrue(pp.checkPasswordPolicy(pwd + "x", "x|" + u.getPwd(), 0, false, 3, "it").getStatus());
		}
		ApplParm.resetHashtable();
		String random = PasswordPolicy.getRandomPassword(10, true);
		assertEquals(10, random.length());
		// A random password of length 10 passes a policy whose minimum length is 10.
		assertTrue(new PasswordPolicy().checkPasswordPolicy(random, null, 10, true, 0, "it").getStatus(), random);
	}
}
