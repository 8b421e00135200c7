/*
 * Runs each command-line tool of the project as a separate java process through run, answering its
 * prompts on standard input and checking the captured output plus the files or database rows it
 * leaves behind. f3 writes a properties bundle into tmp, and run can put that directory first on
 * the child's class path so a tool reading the bundle reaches the test database. Tests that touch
 * the database create and drop their own tables or schemas through TestApp. Inputs are written
 * under tmp, which JUnit makes fresh for each test method, so tests do not see each other's files.
 */
package it.quamezo.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.tools.ToolProvider;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.tomcat.Parms;
import it.quamezo.tomcat.TestApp;

/** The command-line tools through their main, each in its own JVM (some end with System.exit, some read a bundle). */
public class ToolsTest {
	/**
	 * Database location without a driver prefix, on the loopback port; tools get it both from the
	 * f3 bundle and as a typed answer at their prompts.
	 */
	static final String CONN = "//127.0.0.1:3306/" + TestApp.DB;

	/**
	 * Injected anew per test method; f3 writes its bundle here and some tests pass it to run as
	 * the class-path directory.
	 */
	@TempDir
	Path tmp;

	/** Runs main (with any -D settings before it) in a new JVM with dir (bundles) first on the class path, feeds in to its standard input, returns its output. */
	static String run(Path dir, String in, String main, String... args) throws Exception {
		// The child uses the same runtime as the test through java.home and the test's own class
		// path, with dir prepended when given: dir /t gives "/t:<class path>" on Unix, while null
		// prepends nothing.
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				(dir == null ? "" : dir + File.pathSeparator) + System.getProperty("java.class.path")));
		// main is split on spaces so one string can carry -D settings or extra arguments, as the
		// FileMailingListManager calls do; none of those words may contain a space.
		cmd.addAll(List.of(main.split(" ")));
		cmd.addAll(List.of(args));
		// Output goes to a file rather than a pipe, and stderr is merged into it, so a chatty tool
		// cannot block on a full pipe nobody is reading.
		File out = File.createTempFile("tool", ".out");
		out.deleteOnExit();
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
		// Closing standard input after writing gives the tool end of input, which several tests
		// use to end a tool or to answer its last question.
		try (OutputStream o = p.getOutputStream()) {
			o.write(in.getBytes());
		}
		// Waits at most 90 seconds; destroyForcibly runs either way, doing nothing to an ended
		// process and killing a hung one so a failed assertion leaves no JVM behind.
		boolean ended = p.waitFor(90, TimeUnit.SECONDS);
		p.destroyForcibly();
		assertTrue(ended, main + " did not end");
		// Holds standard output and standard error together, in the order the tool wrote them.
		return Files.readString(out.toPath());
	}

	/** An f3 bundle naming the test database. */
	Path f3() throws Exception {
		// run finds this file by name on the class path, so it must stay f3.properties in the
		// directory that is returned.
		Files.writeString(tmp.resolve("f3.properties"), "dbDriver=17\ndatabase=" + CONN + "\ncatalog=" + TestApp.DB
				+ "\nuser=quamezo\npassword=quamezo\nDEBUG_LEVEL=0\n");
		// Returns the directory, not the file, because run puts directories on the class path.
		return tmp;
	}

	@Test
	void db2BeanWritesClassesThatCompileAndSave() throws Exception {
		// Dropping first clears tables left by an earlier run that stopped before its finally, so
		// the CREATE does not fail.
		TestApp.exec("DROP TABLE IF EXISTS TOOLT_RIGA, TOOLT_LANG");
		// Columns of several SQL types, so the generated accessors span several Java types; the
		// checks below expect BIT as boolean, FLOAT as float and VARCHAR as String.
		TestApp.exec("CREATE TABLE TOOLT_RIGA (id_toolRiga INT AUTO_INCREMENT PRIMARY KEY, quantita DOUBLE, num SMALLINT, dataOrdine DATE, ok BIT,"
				+ " peso FLOAT, org VARCHAR(10), lastUpdTmst TIMESTAMP NULL, lastUpdId_user INT, createTmst DATETIME, encodedFields VARCHAR(1000))");
		// Two-column primary key; it is the only table whose output includes a separate key class,
		// TooltLangKey.
		TestApp.exec("CREATE TABLE TOOLT_LANG (codice VARCHAR(10), lang CHAR(2), testo TEXT, PRIMARY KEY(codice, lang))");
		try {
			Path src = Files.createDirectories(tmp.resolve("src")), cls = Files.createDirectories(tmp.resolve("cls"));
			// Answers the prompts with the table prefix, the source directory and the package
			// gen.tool that loadClass later expects; TOOLT_RIGA becomes the class TooltRiga.
			String out = run(f3(), "TOOLT_\n" + src + "\ngen.tool\n", "it.quamezo.tools.Db2Bean.Db2Bean");
			assertTrue(out.endsWith("bye\n"), out);
			String bean = Files.readString(src.resolve("TooltRiga.java"));
			assertTrue(bean.contains("private String org;") && bean.contains("public void setOk(boolean newOk)"), bean);
			List<String> args = new ArrayList<>(List.of("-d", cls.toString(), "-cp", System.getProperty("java.class.path"), "-nowarn"));
			// Five sources: a bean and a CR class per table, plus the key class of the
			// composite-key table.
			for (String n : new String[] { "TooltRiga", "TooltRigaCR", "TooltLang", "TooltLangCR", "TooltLangKey" })
				args.add(src.resolve(n + ".java").toString());
			// Compiled against the test's class path so the generated code finds the project
			// classes; 0 is the compiler's success code.
			assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
			// the generated bean as an application uses it: saved, then found again
			try (URLClassLoader cl = new URLClassLoader(new URL[] { cls.toUri().toURL() }, getClass().getClassLoader())) {
				Class<?> k = cl.loadClass("gen.tool.TooltRiga");
				DBAdapter riga = (DBAdapter) k.getConstructor(ApplParmFull.class).newInstance(TestApp.ap());
				k.getMethod("setOk", boolean.class).invoke(riga, true);
				k.getMethod("setPeso", float.class).invoke(riga, 2.5f);
				k.getMethod("setOrg", String.class).invoke(riga, "acme");
				// The auto-increment id is known only after save, and it is read back through
				// getId_toolRiga to find the row.
				assertTrue(riga.save().isOk());
				DBAdapter found = (DBAdapter) k.getConstructor(ApplParmFull.class).newInstance(TestApp.ap());
				found.findByPrimaryKey(k.getMethod("getId_toolRiga").invoke(riga));
				// A new instance loaded by key must return the same values, so each type mapping
				// survives a round trip; 2.5 is exact in float, so equals can compare it.
				assertEquals(List.of(true, 2.5f, "acme"), List.of(k.getMethod("isOk").invoke(found), k.getMethod("getPeso").invoke(found),
						k.getMethod("getOrg").invoke(found)));
			}
		} finally {
			// Runs even when an assertion fails, so the next run finds no tables.
			TestApp.exec("DROP TABLE TOOLT_RIGA, TOOLT_LANG");
		}
	}

	@Test
	void migraDbCopiesTheRowsOfATable() throws Exception {
		// nanoTime makes the description unique, so the count and the final DELETE touch only this
		// test's rows.
		String target = TestApp.DB + "_migra", desc = "migra-" + System.nanoTime();
		TestApp.exec("DROP DATABASE IF EXISTS " + target);
		TestApp.exec("CREATE DATABASE " + target);
		// LIKE copies only the structure: the target table starts empty.
		TestApp.exec("CREATE TABLE " + target + ".TIPO_POSTAZIONE LIKE TIPO_POSTAZIONE");
		TestApp.exec("INSERT INTO TIPO_POSTAZIONE (descrizione) VALUES (?)", desc);
		String out = run(f3(), "17\n//127.0.0.1:3306/" + target + "\nquamezo\nquamezo\n\nit.quamezo.common\ny\n",
				"it.quamezo.tools.Db2Bean.MigraDB", "TIPO_POSTAZIONE");
		// the end of input answers "Begin again" with no
		assertTrue(out.contains("END Migrating table TIPO_POSTAZIONE") && out.contains("Done"), out);
		// Exactly one copied row: the row inserted above and nothing more.
		assertEquals("1", TestApp.one("SELECT COUNT(*) FROM " + target + ".TIPO_POSTAZIONE WHERE descrizione = ?", desc), out);
		// asked every record, a no ends the table: no further page is read
		TestApp.exec("INSERT INTO TIPO_POSTAZIONE (descrizione) VALUES (?)", desc);
		out = run(f3(), "17\n//127.0.0.1:3306/" + target + "\nquamezo\nquamezo\n1\nit.quamezo.common\ny\nn\n",
				"it.quamezo.tools.Db2Bean.MigraDB", "TIPO_POSTAZIONE");
		assertTrue(out.contains("END Migrating table TIPO_POSTAZIONE") && !out.contains("Find source   page 2"), out);
		// Removes both source rows with this description, then the whole target schema.
		TestApp.exec("DELETE FROM TIPO_POSTAZIONE WHERE descrizione = ?", desc);
		TestApp.exec("DROP DATABASE " + target);
	}

	@Test
	void testJdbcRunsTypedSqlUntilEndOfInput() throws Exception {
		// Answers driver, location, user, password and catalog, then one query followed by an
		// empty line.
		String out = run(null, "17\n" + CONN + "\nquamezo\nquamezo\n" + TestApp.DB + "\nselect 6*7 as risposta\n\n",
				"it.quamezo.util.TestJdbc");
		// the empty line repeats the last query; the end of input ends the tool
		assertEquals(2, out.split("risposta.*\\|\\s+42 ", -1).length - 1, out);
		assertTrue(out.endsWith("bye\n"), out);
		// A run with an empty catalog answer and then quit must still end with bye.
		assertTrue(run(null, "17\n" + CONN + "\nquamezo\nquamezo\n\nquit\nselect 1\n", "it.quamezo.util.TestJdbc").endsWith("bye\n"));
	}

	@Test
	void mailSenderSendsTwentyMailsToTheLoopbackServer() throws Exception {
		// The loopback SMTP server from TestApp; it is stopped in finally whatever the outcome.
		GreenMail smtp = TestApp.smtp();
		// The child JVM cannot see this JVM's memory, so these settings reach the tool through the
		// database that the f3 bundle names; closing Parms ends them.
		try (Parms p = new Parms().set("SMTP", "127.0.0.1", 0).set("SMTP_PORT", "", TestApp.SMTP_PORT)) {
			String out = run(f3(), "", "it.quamezo.mail.MailSender", "tools@example.com");
			// Waits up to ten seconds for twenty messages, and shows the tool's output if they do
			// not come.
			assertTrue(smtp.waitForIncomingEmail(10000, 20), out);
			assertEquals(20, smtp.getReceivedMessages().length);
		} finally {
			smtp.stop();
		}
		// With no recipient the tool prints its usage instead of sending.
		assertTrue(run(null, "", "it.quamezo.mail.MailSender").startsWith("Usage"));
	}

	@Test
	void findReplaceReplacesInTheFilesOfTheGivenExtension() throws Exception {
		// Files sit at two depths: a.js under web/js, the others directly in web.
		Path js = Files.writeString(Files.createDirectories(tmp.resolve("web/js")).resolve("a.js"), "var foo = 1;\n");
		// The command line names the extension js: only the .js file must change.
		Path css = Files.writeString(tmp.resolve("web/b.css"), "foo\n"), cmd = Files.writeString(tmp.resolve("cmd.txt"), "r|js|foo|bar\n");
		Path json = Files.writeString(tmp.resolve("web/c.json"), "foo\n");
		// Arguments: the folder to walk, the command file and the word long.
		String out = run(null, "", "it.quamezo.tools.FindReplace", tmp.resolve("web").toString(), cmd.toString(), "long");
		assertTrue(out.contains("a.js: 1 volte FILE MODIFICATO"), out);
		assertEquals("var bar = 1;\n", Files.readString(js));
		assertEquals("foo\n", Files.readString(css));
		// The .json file stays unchanged, so js matches the whole extension and not a prefix of
		// it.
		assertEquals("foo\n", Files.readString(json));
		// With no arguments the tool prints its syntax text.
		assertTrue(run(null, "", "it.quamezo.tools.FindReplace").startsWith("Sintassi"));
	}

	@Test
	void consoleToolsReadTheirPrompts() throws Exception {
		// Lowercase table name in backticks in DROP, CREATE and INSERT; the expected output
		// uppercases only the table name, and the column codice stays lowercase.
		Files.writeString(tmp.resolve("dump.sql"), "DROP TABLE IF EXISTS `parm`;\nCREATE TABLE `parm` (\n  `codice` varchar(30)\n"
				+ ") ;\nINSERT INTO `parm` VALUES ('a');\n");
		// Given the path without .sql, the tool writes dump_up.sql beside the input.
		run(null, tmp.resolve("dump") + "\n", "it.quamezo.tools.MysqlLowerToUppercase");
		assertEquals("DROP TABLE IF EXISTS `PARM`;\nCREATE TABLE `PARM` (\n  `codice` varchar(30)\n) ;\nINSERT INTO `PARM` VALUES ('a');\n",
				Files.readString(tmp.resolve("dump_up.sql")));
		// For 5 pages the first pass lists 1,2,5 and the second 3,4.
		String out = run(null, "5\n", "it.quamezo.tools.SelectPrintPage");
		assertTrue(out.endsWith("Prima Stampa:\n1,2,5,\n\nseconda Stampa:\n3,4,"), out);
		Path dir = Files.createDirectories(tmp.resolve("pdf/sub"));
		// Written in shuffled order, so the merged order cannot come from creation order.
		for (String n : new String[] { "c", "e", "a", "d", "b" })
			try (PDDocument d = new PDDocument()) {
				// the page width tells which file it came from
				d.addPage(new PDPage(new PDRectangle(100 + n.charAt(0), 100)));
				d.save(tmp.resolve("pdf/" + n + ".pdf").toFile());
			}
		// Answers d, the pdf folder and the output path without extension; pdf also holds the
		// empty folder sub.
		out = run(null, "d\n" + dir.getParent() + "\n" + tmp.resolve("unito") + "\n", "it.quamezo.tools.PDFMerger");
		try (PDDocument d = PDDocument.load(tmp.resolve("unito.pdf").toFile())) {
			StringBuilder order = new StringBuilder();
			for (PDPage page : d.getPages())
				order.append((char) (page.getMediaBox().getWidth() - 100));
			assertEquals("abcde", order.toString(), out);
		}
	}

	@Test
	void fileToolsWorkOnTheFilesGivenAsArguments() throws Exception {
		Path css = Files.writeString(tmp.resolve("m.css"), "BODY { font-family: Arial; }\n");
		// The tool prints the old and the new font, and rewrites the file with the new one.
		assertEquals(" Arial\nComic Sans MS \n", run(null, "", "it.quamezo.servlet.CssManager", css.toString()));
		assertEquals("BODY { font-family:Comic Sans MS ; }\n", Files.readString(css));
		Path txt = Files.writeString(tmp.resolve("msg.txt"), "Caro ?, ordine ? del ?\n");
		// Each ? is replaced, in order, by a fixed word, and a blank line follows.
		assertEquals("Caro primo campo, ordine secondo campo del terzo campo\n\n", run(null, "", "it.quamezo.util.FileFormatter", txt.toString()));
		Path ini = Files.writeString(tmp.resolve("a.ini"), "A=1\nMaxDoc=5\n");
		// A fixed sequence of reads, writes and deletes on MaxDoc, printed step by step.
		assertEquals("LETTURA1 5\nLETTURA DOPO WRITE ANDREA\nDopo cancella: \nDopo riwrite: 111 riwrite\n", run(null, "", "it.quamezo.util.FileIniManager", ini.toString()));
		assertEquals("A=1\nMaxDoc=111 riwrite\n", Files.readString(ini), "the other keys stay");
		Path lte = Files.writeString(tmp.resolve("lte.txt"), "<table>\n<tr>\n<td>Nome <input type=\"text\" name=\"nome\"></td>\n</tr>\n</table>\n");
		// A form laid out in table rows is rewritten as labelled form-control inputs.
		String out = run(null, "", "it.quamezo.tools.LteTools", lte.toString());
		assertTrue(out.contains("<label for=\"txtRicerca\">Nome </label><input type=\"text\" class=\"form-control  input-sm\""), out);
		// the first cell right after the row tag is a field too
		Files.writeString(lte, "<table><tr><td>Nome <input type=\"text\" name=\"nome\"></td><td>Via <input type=\"text\" name=\"via\"></td></tr></table>\n");
		out = run(null, "", "it.quamezo.tools.LteTools", lte.toString());
		assertTrue(out.contains("<label for=\"txtRicerca\">Nome </label>") && out.contains("<label for=\"txtRicerca\">Via </label>"), out);
		Path list = tmp.resolve("lista.txt");
		// Path and command travel in main and are split by run, so the temporary path must hold no
		// spaces; each command prints true.
		for (String a : new String[] { "add a@example.com", "add b@example.com", "add a@example.co", "remove a@example.com" })
			assertTrue(run(null, "", "it.quamezo.util.FileMailingListManager " + list + " " + a).endsWith("true\n"));
		// The address ending in .co is kept apart from the .com one, and removing the .com one
		// leaves the others in their order.
		assertEquals("b@example.com\na@example.co\n", Files.readString(list));
		assertTrue(run(null, "", "it.quamezo.util.FileMailingListManager").startsWith("Usage"));
		// No arguments or input; the tool prints a fixed number.
		assertEquals("86401\n", run(null, "", "it.quamezo.util.Timer"));
		Path py = Files.writeString(tmp.resolve("s.py"), "print(6*7)\n");
		// The wrapper runs the script and echoes its output, 42, after a header ending in a colon.
		assertTrue(run(null, "", "it.quamezo.util.ShellWrapper", py.toString()).endsWith(":\n42\n\n"));
	}

	@Test
	void imageToolsWriteTheirImages() throws Exception {
		// each glyph (digits, plus, space) is marked by a blue of its own: "+39 3232 23232323" is drawn glyph after glyph
		Path glyphs = Files.createDirectories(tmp.resolve("numbers"));
		// Index in this array fixes each glyph's blue: digit d gets d*20, piu 200, spazio 220.
		String[] names = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "piu", "spazio" };
		for (int i = 0; i < names.length; i++) {
			BufferedImage g = new BufferedImage(10, 12, BufferedImage.TYPE_INT_RGB);
			// At most 11*20 = 220, so the value fits the blue byte and the other channels stay
			// zero.
			g.setRGB(5, 1, i * 20);
			ImageIO.write(g, "png", glyphs.resolve(names[i] + ".png").toFile());
		}
		// The folder argument needs its trailing slash; the image is written to n.png.
		run(null, "", "it.quamezo.util.NumbersToImage", glyphs + "/", tmp.resolve("n.png").toString());
		BufferedImage n = ImageIO.read(tmp.resolve("n.png").toFile());
		// The number has 17 characters, each glyph 10 pixels wide: 17*10 = 170.
		assertEquals(170, n.getWidth());
		// Pixels at x 5, 15, 25 and 35 are the marks of the first four glyphs, plus, 3, 9 and
		// space, giving 200, 60, 180 and 220.
		assertEquals(List.of(200, 60, 180, 220), List.of(n.getRGB(5, 1) & 0xff, n.getRGB(15, 1) & 0xff, n.getRGB(25, 1) & 0xff, n.getRGB(35, 1) & 0xff));
		// each photo, landscape or portrait, fits in the box
		for (String tool : new String[] { "ScaleImages", "ScaleImages2" }) {
			Path dir = Files.createDirectories(tmp.resolve(tool));
			// JPEG is lossy, so only the sizes are checked; the second photo uses the .jpeg
			// extension.
			ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "jpg", dir.resolve("a.jpg").toFile());
			ImageIO.write(new BufferedImage(100, 200, BufferedImage.TYPE_INT_RGB), "jpg", dir.resolve("b.jpeg").toFile());
			// Arguments: source folder, output subfolder, maximum width and height.
			String out = run(null, "", "it.quamezo.util." + tool, dir.toString(), "mini", "50", "50");
			BufferedImage a = ImageIO.read(dir.resolve("mini/a.jpg").toFile()), b = ImageIO.read(dir.resolve("mini/b.jpeg").toFile());
			// 200x100 scaled into 50x50 becomes 50x25, and 100x200 becomes 25x50: the ratio is
			// kept.
			assertEquals(List.of(50, 25, 25, 50), List.of(a.getWidth(), a.getHeight(), b.getWidth(), b.getHeight()), out);
			// With no arguments each tool prints usage text.
			assertTrue(run(null, "", "it.quamezo.util." + tool).contains("Utilizzare"));
		}
	}

	@Test
	void aggiornaV3CopiesTheSharedFilesToEachTarget() throws Exception {
		// dst is tmp/dst; the two getParent calls step back over admin/_V3, which so exists in the
		// target beforehand.
		Path src = tmp.resolve("src"), dst = Files.createDirectories(tmp.resolve("dst/admin/_V3")).getParent().getParent();
		Files.writeString(Files.createDirectories(src.resolve("admin/_V3/_js")).resolve("a.js"), "js");
		Files.writeString(src.resolve("admin/_V3/_f3js.txt"), "f3js");
		Files.writeString(Files.createDirectories(src.resolve("Templates")).resolve("t.html"), "t");
		// Both folders end in a slash; the file sits in tmp so the run below finds it on the class
		// path.
		Files.writeString(tmp.resolve("aggiornaV3.properties"), "SOURCE_DIR=" + src + "/\nTARGET_DIR_1=" + dst + "/\n");
		// tmp is the class-path directory, the place where the properties file was written.
		run(tmp, "", "it.quamezo.util.AggiornaV3");
		assertEquals("js", Files.readString(dst.resolve("admin/_V3/_js/a.js")));
		assertEquals("f3js", Files.readString(dst.resolve("admin/_V3/_f3js.txt")));
		assertEquals("t", Files.readString(dst.resolve("Templates/t.html")));
	}
}
