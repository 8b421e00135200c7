/*
 * Covers the text and file utilities one behaviour at a time: delimited-file readers, ini editing,
 * template filling, message bundles, sitemap output, rounding, file hashes, compression, URL
 * encoding, lookup return items, file writing and shell calls. Every file is created by the write
 * helper inside a JUnit temporary directory, so the tests share no state.
 */
package it.quamezo.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import it.quamezo.db.DBAdapter;
import it.quamezo.tools.FileHash;

class TextUtilTest {

	@TempDir
	Path dir;

	/**
	 * Writes the text to a new file in the temporary directory and returns its path for the
	 * readers under test.
	 */
	private String write(String name, String text) throws Exception {
		return Files.writeString(dir.resolve(name), text).toString();
	}

	@Test
	void csvAndSvReadersSplitEveryLine() throws Exception {
		// The bars delimit the fields: "|a|b|c|" gives three columns, with no empty field before
		// the first bar or after the last.
		String f = write("a.csv", "|a|b|c|\n|d||f|\n");
		CSVFileReader csv = new CSVFileReader(f);
		assertEquals(3, csv.getColumnCount());
		assertTrue(csv.nextRecord());
		assertEquals(1, csv.getRecordNumber(), "the column count probe is no record");
		assertArrayEquals(new String[] { "a", "b", "c" }, csv.getCurrentRecord());
		assertTrue(csv.nextRecord());
		// An empty field between two bars is kept as an empty string, not dropped.
		assertArrayEquals(new String[] { "d", "", "f" }, csv.getCurrentRecord());
		assertFalse(csv.nextRecord());
		// With the delimiter given explicitly, ";" splits the fields.
		CSVFileReader fixed = new CSVFileReader(write("b.txt", "1;2\n3;4\n"), ";");
		assertTrue(fixed.nextRecord());
		assertArrayEquals(new String[] { "1", "2" }, fixed.getCurrentRecord());
		SVFileReader sv = new SVFileReader(f);
		assertEquals(3, sv.getColumnCount());
		assertTrue(sv.nextRecord());
		assertEquals("c", sv.getField(2));
		assertEquals(1, sv.getRecordNumber());
		// a file whose first line is empty
		String e = write("e.csv", "\na|b\n");
		CSVFileReader csvE = new CSVFileReader(e);
		// An empty first line yields a column count of 1, yet the record that follows can still be
		// read.
		assertEquals(1, csvE.getColumnCount());
		assertTrue(csvE.nextRecord());
		assertEquals(1, new SVFileReader(e).getColumnCount());
	}

	@Test
	void iniDeletesNoKeyItLacks() throws Exception {
		// Deleting a key that the file lacks reports false.
		assertFalse(new FileIniManager(write("a.ini", "A=1\n")).deleteProperty("Z"));
	}

	@Test
	void templatesFillMarksAndKeys() throws Exception {
		// With true, the template uses positional "?" marks, and setString numbers them from 1.
		FileFormatter m = new FileFormatter(true);
		m.setTextMessage("Caro ?, totale ?");
		m.setString(1, "Rossi");
		m.setString(2, "10");
		assertEquals("Caro Rossi, totale 10", m.getMessage());
		// a value holding a question mark (a link with a query) keeps it, and the next value takes the next mark
		for (int i = 0; i < 3; i++) {
			FileFormatter q = new FileFormatter(true);
			q.setTextMessage("Vai a ? entro il ?");
			q.setString(1, "http://h/p?id=7");
			q.setString(2, "31/01");
			// For i = 0, 1 and 2, the same expectation is checked against getMessage,
			// getMessageForJsp and getMessageGtLt in turn.
			assertEquals("Vai a http://h/p?id=7 entro il 31/01", i == 0 ? q.getMessage() : i == 1 ? q.getMessageForJsp() : q.getMessageGtLt());
		}
		// With false, values are set by name into <%=name%> marks.
		FileFormatter o = new FileFormatter(false);
		o.setTextMessage("Ore <%=ora%>");
		o.setTime("ora", java.sql.Time.valueOf("09:05:00"));
		// The time 09:05:00 is printed as hours and minutes, so the seconds are dropped.
		assertEquals("Ore 09:05", o.getMessage());

		String t = "Ciao <%=nome%>.<acx:if nota> Nota: <%=nota%>.</acx:if><acx:if tel> Tel <%=tel%></acx:if>!";
		FileFormatter k = new FileFormatter(false);
		k.setTextMessage(t);
		k.setString("nome", "Ada");
		k.setString("nota", "x");
		// An acx:if block is kept only when its key has a value. nota is set, so " Nota: x."
		// stays; tel is not, so the Tel block disappears, leaving "Ciao Ada. Nota: x.!".
		assertEquals("Ciao Ada. Nota: x.!", k.getMessage());
		FileFormatter j = new FileFormatter(false);
		// The JSP variant reads <?=name?> marks instead of <%=name%>.
		j.setTextMessage(t.replace("<%=", "<?=").replace("%>", "?>"));
		j.setString("nome", "Ada");
		j.setString("nota", "x");
		assertEquals("Ciao Ada. Nota: x.!", j.getMessageForJsp());
		FileFormatter g = new FileFormatter(false);
		// The GtLt variant reads the angle brackets escaped as &lt; and &gt;, and its conditional
		// tag has the ab: prefix.
		g.setTextMessage(t.replace("<", "&lt;").replace(">", "&gt;").replace("acx:", "ab:"));
		g.setString("nome", "Ada");
		g.setString("nota", "x");
		assertEquals("Ciao Ada. Nota: x.!", g.getMessageGtLt());
	}

	@Test
	void messagesKeepTheirAccents() {
		// both overloads give the text of a UTF-8 bundle as written
		assertEquals("perché sì", AbMessages.getMessage(java.util.Locale.forLanguageTag("eo"), "PROVA_ACCENTI"));
		assertEquals("perché sì", AbMessages.getMessage("eo", "PROVA_ACCENTI"));
	}

	@Test
	void sitemapIsValidXml() throws Exception {
		Sitemap sm = new Sitemap(dir.resolve("sitemap.xml").toString());
		// The & in the URL must be escaped in the file; otherwise the parse below would fail.
		// getTextContent returns the URL unescaped.
		assertTrue(sm.addUrl("http://h/p?a=1&b=2", "2024-01-31", Sitemap.C_F_DAILY, 0.5));
		sm.closeFile();
		Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dir.resolve("sitemap.xml").toFile());
		assertEquals("http://h/p?a=1&b=2", d.getElementsByTagName("loc").item(0).getTextContent());
		assertEquals("0.5", d.getElementsByTagName("priority").item(0).getTextContent());
	}

	@Test
	void roundingHalfDown() {
		// The default rounds to 2 decimals half-down: 2.3459 gives 2.35 and 2.345 gives 2.34.
		assertEquals(2.35, DoubleOperator.round(2.3459));
		assertEquals(2.34, DoubleOperator.round(2.345));
		// 2.3455 lies past the halfway point between 2.34 and 2.35, so even HALF_DOWN rounds it
		// up.
		assertEquals(2.35, DoubleOperator.round(2.3455, 2, RoundingMode.HALF_DOWN));
		// The int overload takes the BigDecimal rounding constants: 5 is HALF_DOWN, 4 is HALF_UP
		// and 1 is DOWN.
		assertEquals(-2.35, DoubleOperator.round(-2.3459, 2, 5));
		assertEquals(2.34, DoubleOperator.round(2.349, 2, RoundingMode.DOWN));
		assertEquals(List.of(2.35, 2.35, 2.35, 2.34), List.of(DoubleOperator.round(2.345, 2, RoundingMode.HALF_UP),
				DoubleOperator.round(2.341, 2, RoundingMode.CEILING), DoubleOperator.round(2.345, 2, 4), DoubleOperator.round(2.349, 2, 1)));
		DoubleOperator d = new DoubleOperator(10.0);
		d.divide(4.0);
		d.multiply(3);
		d.subtract(0.5);
		d.add(1);
		// Traced: 10 / 4 = 2.5, then × 3 = 7.5, then − 0.5 = 7, then + 1 = 8.
		assertEquals(8.0, d.getResult());
	}

	@Test
	void fileHashKeepsLeadingZeros() throws Exception {
		byte[] md5;
		String text;
		int i = 0;
		// The loop tries "x0", "x1" and so on until the MD5 first byte is 0 to 15. Its hex then
		// starts with "0", which the hash helpers must keep.
		do {
			text = "x" + i++;
			md5 = MessageDigest.getInstance("MD5").digest(text.getBytes());
		} while (md5[0] >= 16 || md5[0] < 0);
		String f = write("h.txt", text);
		assertEquals(HexFormat.of().formatHex(md5), DBAdapter.getFileMd5(f));
		// "SHA" is the JDK name for SHA-1.
		assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA").digest(text.getBytes())),
				new FileHash(f, FileHash.SHA).getFileHash());
		// A missing file gives an empty hash instead of an exception.
		assertEquals("", DBAdapter.getFileMd5(dir.resolve("none").toString()));
		FileHash none = new FileHash(dir.resolve("none").toString(), FileHash.MD5);
		assertEquals("", none.getFileHash());
		assertFalse(none.equals(new FileHash(dir.resolve("none2").toString(), FileHash.MD5)), "two missing files are not the same file");
	}

	@Test
	void compressAndCryptGoThereAndBack() throws Exception {
		String text = "Perché sì, ".repeat(50);
		String z = DBAdapter.compressText(text);
		// Fifty repeats of the same phrase must compress to a shorter string, and the round trip
		// keeps the accented letters.
		assertTrue(z.length() < text.length());
		assertEquals(text, DBAdapter.decompressText(z));
		String inUrl = DBAdapter.encodeUrl("4711");
		// The encoded value must not show the plain id.
		assertFalse(inUrl.contains("4711"));
		// the container decodes the query parameter before the servlet calls decodeUrl
		assertEquals("4711", DBAdapter.decodeUrl(URLDecoder.decode(inUrl, "ISO-8859-1")));
	}

	@Test
	@SuppressWarnings("deprecation")
	void returnItemsPairValuesWithTheirFields() {
		// two lookup windows open at once: each keeps its own next field
		ReturnItem a = new ReturnItem("dettaglio.id,dettaglio.citta,NSF.dettaglio.qta");
		ReturnItem b = new ReturnItem("dettaglio.cod");
		// The first value is empty, to show that an empty value still takes its own field.
		a.addRiValues("");
		a.addRiValues("Roma");
		// Each value is quoted before its field. The field with the NSF. prefix is listed last,
		// without the prefix and without a value.
		assertEquals("'','dettaglio.id','Roma','dettaglio.citta','dettaglio.qta'", a.getSelectedKey());
		// The NSF. prefix is absent from the field name that is returned.
		assertEquals("dettaglio.qta", new ReturnItemOld("dettaglio.id,NSF.dettaglio.qta").getNextField());
	}

	@Test
	void fileWrWritesAgainAfterClose() throws Exception {
		FileWr fw = new FileWr(dir.resolve("w.txt").toString());
		assertTrue(fw.writeLine("uno"));
		fw.closeFile();
		// Writing after closeFile reopens the file and appends, so both lines are kept, each
		// ending in \n.
		assertTrue(fw.writeLine("due"));
		fw.closeFile();
		assertEquals("uno\ndue\n", Files.readString(dir.resolve("w.txt")));
	}

	@Test
	void shellWrapperReportsACommandThatCannotStart() {
		// A command that cannot be started is reported as text beginning "Errore: " instead of an
		// exception.
		assertTrue(ShellWrapper.executeShellScript(List.of("/nonexistent/cmd")).startsWith("Errore: "));
	}
}
