/*
 * Exercises the PDF, spreadsheet and image helpers on files under a JUnit temporary directory.
 * PDFs are written with OpenPDF (com.lowagie) and read back with PDFBox to count pages and
 * content-stream operators. One PDF, built once, then goes through encryption, rendering to images
 * and merging. Images are plain single-colour rectangles, so their sizes and pixel colours show
 * what scaling, rotation and watermarking did.
 */
package it.quamezo.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import it.quamezo.common.PdfWatermarkEvent;
import it.quamezo.db.DBAdapter;
import it.quamezo.tools.PDFMerger;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableWorkbook;

class PdfImageTest {

	@TempDir
	Path dir;

	/**
	 * Resolves a file name inside the per-test temporary directory, which JUnit deletes
	 * afterwards.
	 */
	private String f(String name) {
		return dir.resolve(name).toString();
	}

	/**
	 * Fills the whole image with one colour and writes it as PNG when the name ends in "png",
	 * otherwise as JPEG. It returns the path of the written file.
	 */
	private String image(String name, int w, int h, Color c) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		var g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.dispose();
		String format = name.endsWith("png") ? "png" : "jpeg";
		ImageIO.write(img, format, new File(f(name)));
		return f(name);
	}

	/**
	 * The page index is zero-based. The method parses that page's content stream and counts the
	 * operator tokens with the given name, ignoring their operands.
	 */
	private static int ops(PDDocument doc, int page, String op) throws Exception {
		PDFStreamParser p = new PDFStreamParser(doc.getPage(page));
		p.parse();
		return (int) p.getTokens().stream().filter(t -> t instanceof Operator && ((Operator) t).getName().equals(op)).count();
	}

	@Test
	void pdfWatermarkEncryptImagesAndMerge() throws Exception {
		Document doc = new Document();
		PdfWriter w = PdfWriter.getInstance(doc, new FileOutputStream(f("a.pdf")));
		w.setPageEvent(new PdfWatermarkEvent(image("wm.png", 20, 10, Color.RED), true));
		doc.open();
		doc.add(new Paragraph("uno", PdfFontFactory.getPdfFontMonospaced("Helvetica", 0, 600)));
		doc.newPage();
		doc.add(new Paragraph("due"));
		doc.close();
		try (PDDocument pd = PDDocument.load(new File(f("a.pdf")))) {
			assertEquals(2, pd.getNumberOfPages());
			// On the second page the test expects 18 Do operators, which paint XObjects such as
			// images, and one d operator, which sets a dash pattern.
			assertEquals(18, ops(pd, 1, "Do"));
			assertEquals(1, ops(pd, 1, "d"));
		}
		// 9.6 = 2 glyphs × 600/1000 × 8 points, so the narrow i and the wide W get the same 600
		// width.
		assertEquals(9.6f, PdfFontFactory.getPdfFontMonospaced("Helvetica", 0, 600).getBaseFont().getWidthPoint("iW", 8), 0.001);

		assertTrue(DBAdapter.encryptPdf("utente", "segreta", f("a.pdf"), f("e.pdf")).getStatus());
		assertTrue(DBAdapter.encryptPdfOldLowagie("utente", "segreta", f("a.pdf"), f("o.pdf")).getStatus());
		for (String e : List.of("e.pdf", "o.pdf")) {
			// Loading without a password fails for both outputs, and loading with "utente" opens
			// them. Both encryption methods therefore produce files that need a password.
			assertThrows(InvalidPasswordException.class, () -> PDDocument.load(new File(f(e))));
			try (PDDocument pd = PDDocument.load(new File(f(e)), "utente")) {
				assertEquals(2, pd.getNumberOfPages());
			}
		}

		// Each page of a.pdf becomes one image file, and the returned sorted set holds their
		// paths. Each image must be within 1 pixel of 2480 wide.
		TreeSet<String> imgs = DBAdapter.generateImageFromPDF(f("a.pdf"), dir + File.separator, "png");
		assertEquals(2, imgs.size());
		for (String i : imgs)
			assertEquals(2480, ImageIO.read(new File(i)).getWidth(), 1);

		// Merging the two-page file with itself must give 2 + 2 = 4 pages.
		assertTrue(PDFMerger.concatenatePdfs(List.of(new File(f("a.pdf")), new File(f("a.pdf"))), new File(f("m.pdf"))).getStatus());
		try (PDDocument pd = PDDocument.load(new File(f("m.pdf")))) {
			assertEquals(4, pd.getNumberOfPages());
		}
	}

	@Test
	void xlsToCsv() throws Exception {
		WritableWorkbook wb = Workbook.createWorkbook(new File(f("a.xls")));
		var s = wb.createSheet("s", 0);
		s.addCell(new Label(0, 0, "a"));
		s.addCell(new Label(1, 0, "b"));
		s.addCell(new Label(0, 1, "c"));
		s.addCell(new Label(1, 1, "d"));
		wb.write();
		wb.close();
		assertTrue(DBAdapter.convertXlsToCsv(null, f("a.xls"), f("a.csv")).getStatus());
		// Each row becomes its cells joined by ";", with a trailing ";" after the last cell.
		assertEquals(List.of("a;b;", "c;d;"), Files.readAllLines(dir.resolve("a.csv")));
	}

	@Test
	void scaleRotateAndWatermark() throws Exception {
		String src = image("a.jpg", 200, 100, Color.BLUE);
		// The thumbnail is written under TH/ beside the source file.
		ScaleImage si = new ScaleImage(src, "TH/", 0, 50, 0, 90, false, false);
		assertTrue(si.scaleIt(image("wm.png", 10, 10, Color.RED)).getStatus());
		BufferedImage th = ImageIO.read(new File(f("TH/a.jpg")));
		// The 200×100 source, rotated by 90, becomes 100×200; scaled to width 50, it becomes
		// 50×100.
		assertEquals(50, th.getWidth());
		assertEquals(100, th.getHeight());
		// The centre pixel is red and a pixel near the top is still blue, so the watermark sits in
		// the middle over the source.
		assertTrue(new Color(th.getRGB(25, 50)).getRed() > 200);
		assertTrue(new Color(th.getRGB(25, 5)).getBlue() > 200);

		assertTrue(ScaleImage.scaleImageToFile(src, f("s.jpg"), dir.toString(), 40, 40).getStatus());
		// Fitting 200×100 inside 40×40 keeps the ratio, which gives 40×20.
		assertEquals(20, ImageIO.read(new File(f("s.jpg"))).getHeight());
		assertTrue(ImageTool.scaleImageW(src, "T2/", 100));
		// Width 100 of 200 halves the height, from 100 to 50.
		assertEquals(50, ImageIO.read(new File(f("T2/a.jpg"))).getHeight());
		assertTrue(new ImageTool().scaleImageFactor(src, "T3/", 25));
		// A factor of 25 percent of a width of 200 gives 50.
		assertEquals(50, ImageIO.read(new File(f("T3/a.jpg"))).getWidth());
		assertTrue(new ScaleImage(src, "T4/", 50, 0, 0, false, false).scaleIt().getStatus()); // by factor, as ScaleImages2 asks
		assertEquals(100, ImageIO.read(new File(f("T4/a.jpg"))).getWidth());
	}
}
