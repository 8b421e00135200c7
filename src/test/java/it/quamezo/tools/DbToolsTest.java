package it.quamezo.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import it.quamezo.tomcat.TestApp;

/** The database tools through their main, each in its own JVM: they end with System.exit and read the f3 bundle. */
public class DbToolsTest {
	static final String CONN = "//127.0.0.1:3306/" + TestApp.DB;

	@TempDir
	Path tmp;

	/** Runs main in a new JVM with dir (bundles) first on the class path, feeds in to its standard input, returns its output. */
	static String run(Path dir, String in, String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				(dir == null ? "" : dir + File.pathSeparator) + System.getProperty("java.class.path"), main));
		cmd.addAll(List.of(args));
		File out = File.createTempFile("tool", ".out");
		out.deleteOnExit();
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
		try (OutputStream o = p.getOutputStream()) {
			o.write(in.getBytes());
		}
		boolean ended = p.waitFor(90, TimeUnit.SECONDS);
		p.destroyForcibly();
		assertTrue(ended, main + " did not end");
		return Files.readString(out.toPath());
	}

	/** An f3 bundle naming the test database. */
	Path f3() throws Exception {
		Files.writeString(tmp.resolve("f3.properties"), "dbDriver=17\ndatabase=" + CONN + "\ncatalog=" + TestApp.DB
				+ "\nuser=quamezo\npassword=quamezo\nDEBUG_LEVEL=0\n");
		return tmp;
	}

	@Test
	void db2BeanWritesClassesThatCompile() throws Exception {
		try (Connection c = TestApp.db(); Statement st = c.createStatement()) {
			st.execute("CREATE TABLE IF NOT EXISTS TOOLT_RIGA (id_toolRiga INT AUTO_INCREMENT PRIMARY KEY, org VARCHAR(10),"
					+ " quantita DOUBLE, num SMALLINT, dataOrdine DATE, ok BIT, lastUpdTmst TIMESTAMP NULL)");
			st.execute("CREATE TABLE IF NOT EXISTS TOOLT_LANG (codice VARCHAR(10), lang CHAR(2), testo TEXT, PRIMARY KEY(codice, lang))");
		}
		Path src = Files.createDirectories(tmp.resolve("src"));
		String out = run(f3(), "TOOLT_\n" + src + "\ngen.tool\n", "it.quamezo.tools.Db2Bean.Db2Bean");
		assertTrue(out.endsWith("bye\n"), out);
		String bean = Files.readString(src.resolve("TooltRiga.java"));
		assertTrue(bean.contains("private String org;") && bean.contains("public void setOk(boolean newOk)"), bean);
		List<String> args = new ArrayList<>(List.of("-d", Files.createDirectories(tmp.resolve("cls")).toString(), "-cp",
				System.getProperty("java.class.path"), "-nowarn"));
		for (String n : new String[] { "TooltRiga", "TooltRigaCR", "TooltLang", "TooltLangCR", "TooltLangKey" })
			args.add(src.resolve(n + ".java").toString());
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
	}

	@Test
	void migraDbCopiesTheRowsOfATable() throws Exception {
		String target = TestApp.DB + "_migra", desc = "migra-" + System.nanoTime();
		try (Connection c = TestApp.db(); Statement st = c.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + target);
			st.execute("CREATE DATABASE " + target);
			st.execute("CREATE TABLE " + target + ".TIPO_POSTAZIONE LIKE TIPO_POSTAZIONE");
			st.execute("INSERT INTO TIPO_POSTAZIONE (descrizione) VALUES ('" + desc + "')");
			String out = run(f3(), "17\n//127.0.0.1:3306/" + target + "\nquamezo\nquamezo\n\nit.quamezo.common\ny\nn\n",
					"it.quamezo.tools.Db2Bean.MigraDB", "TIPO_POSTAZIONE");
			assertTrue(out.contains("END Migrating table TIPO_POSTAZIONE") && out.contains("Done"), out);
			ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + target + ".TIPO_POSTAZIONE WHERE descrizione = '" + desc + "'");
			rs.next();
			assertEquals(1, rs.getInt(1), out);
			st.execute("DELETE FROM TIPO_POSTAZIONE WHERE descrizione = '" + desc + "'");
			st.execute("DROP DATABASE " + target);
		}
	}

	@Test
	void testJdbcRunsTypedSqlUntilEndOfInput() throws Exception {
		String out = run(null, "17\n" + CONN + "\nquamezo\nquamezo\n" + TestApp.DB + "\nselect 6*7 as risposta\n\n",
				"it.quamezo.util.TestJdbc");
		// the empty line repeats the last query; the end of input ends the tool
		assertEquals(2, out.split("risposta.*\\|\\s+42 ", -1).length - 1, out);
		assertTrue(out.endsWith("bye\n"), out);
		assertTrue(run(null, "17\n" + CONN + "\nquamezo\nquamezo\n\nquit\nselect 1\n", "it.quamezo.util.TestJdbc").endsWith("bye\n"));
	}
}
