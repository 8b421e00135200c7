/*
 * Renders the acx tag pages through a running application and checks the HTML fragments they
 * print. start seeds a user, PARM codes and a small HELP tree, starts the server with the logon
 * cookie turned on, then prepares files under the DOCBASE folder _tmp/tags; every test reads these
 * rows and files, so this setup has to come first. page fetches one page with its whitespace
 * collapsed, and has checks that each expected bracketed marker, such as "[parm:P7]", appears in
 * it.
 */
package it.quamezo.taglib;

import static it.quamezo.tomcat.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import it.quamezo.tomcat.TestApp;

/**
 * The acx tags (WEB-INF/acx.tld) in the pages of src/test/webapp/tags, rendered by the started
 * application, one test per tag group. Files the tags read go under DOCBASE/_tmp/tags/. The
 * bookmark list with items is shown in ServletsTest, over the bookmark servlet's commands.
 */
class TagsTest {

	/**
	 * Stopped and joined in stop.
	 */
	static Thread server;
	/**
	 * Set in start from the DOCBASE parameter, so it follows whichever database test.db names.
	 */
	static File dir;

	@BeforeAll
	static void start() throws Exception {
		// Deleting before inserting lets a rerun insert id 61 again instead of meeting the row a
		// previous run left.
		exec("DELETE FROM USERS WHERE id_users = 61");
		exec("INSERT INTO USERS (id_users, login, pwd, flgValido, id_userProfile, lang, dataCreazionePwd, style) VALUES "
				+ "(61,'tagsuser','tags61','S',1,'it',CURDATE(),'blue')");
		// Some codes are only deleted here, not inserted (TAGS_L-EN, TAGS_P-EN, TAGS_NONE-EN,
		// BLOCK_DATA_ON). They start absent, so the counts in lang can show which of them
		// rendering the page created.
		exec("DELETE FROM PARM WHERE codice IN ('TAGS_P','VERSION','BLOCK_DATA_ON','BLOCK_DATA_OFF','BLOCK_DATA_TEXT','TAGS_L',"
				+ "'TAGS_L-EN','TAGS_P-EN','TAGS_NONE-EN','LANG_AVAILABLE','DICT_MISS_PROP_PTH','ProductLogo')");
		// The single ? takes the last argument, the absolute target path with a trailing slash.
		// BLOCK_DATA_OFF is dated one day after today. ProductLogo names _tmp/tags/a, and the logo
		// marker in helpAndMisc shows it as _tmp/tags/a.jpg.
		exec("INSERT INTO PARM (codice, descrizione, flgTipo, testo, numero, dataParm) VALUES ('TAGS_P','TAGS_P',0,'7',0,NULL),"
				+ "('VERSION','VERSION',0,'BASE,PRO',0,NULL),('BLOCK_DATA_OFF','BLOCK_DATA_OFF',2,'',0,CURDATE() + INTERVAL 1 DAY),"
				+ "('BLOCK_DATA_TEXT','BLOCK_DATA_TEXT',0,'closed',0,NULL),('TAGS_L','TAGS_L',0,'l',0,NULL),('LANG_AVAILABLE','LANG_AVAILABLE',0,'it,en',0,NULL),"
				+ "('DICT_MISS_PROP_PTH','DICT_MISS_PROP_PTH',0,?,0,NULL),('ProductLogo','ProductLogo',0,'_tmp/tags/a',0,NULL)",
				new File("target").getAbsolutePath() + "/");
		// Tree: 6100 is the root (H0); 6101 (H1) and 6103 (H3) sit under it, and 6102 (H2) sits
		// under 6101. H3 has flgVisibile 0, and helpAndMisc expects it nowhere in the page.
		exec("DELETE FROM HELP WHERE id_help BETWEEN 6100 AND 6103");
		exec("INSERT INTO HELP (id_help, id_helpPadre, codice, titolo_it, ordine, flgVisibile) VALUES (6100,0,'H0','',1,1),"
				+ "(6101,6100,'H1','',1,1),(6102,6101,'H2','',1,1),(6103,6100,'H3','',2,0)");
		// Only 6101 and 6102 get Italian titles, which are the "Uno" and "Due" labels the tree
		// output shows.
		exec("DELETE FROM DESC_TXT_LANG WHERE tabella='HELP' AND idTabella BETWEEN 6100 AND 6103");
		exec("INSERT INTO DESC_TXT_LANG (tabella, idTabella, campo, lang, descrizione) VALUES ('HELP',6101,'titolo','it','Uno'),"
				+ "('HELP',6102,'titolo','it','Due')");
		System.setProperty("tomcat.param.useLogonCookie", "true");  // the logon tag's cookie, for this server only
		server = TestApp.start();
		System.clearProperty("tomcat.param.useLogonCookie");
		// Read only after the application has started.
		dir = new File(one("SELECT testo FROM PARM WHERE codice='DOCBASE'"), "_tmp/tags");
		dir.mkdirs();
		// The empty d/x.txt is the one entry the directory loop prints, as "[dir:x.txt;]".
		new File(dir, "d").mkdir();
		new File(dir, "d/x.txt").createNewFile();
		// Removing the thumbnail beforehand means the exists check in conditionals proves the
		// image tag wrote it during that render.
		new File(dir, "TH/a.jpg").delete();
		// The 40 by 20 source image: conditionals expects an img tag of 10px by 5px for it, and
		// the logo marker expects width 20.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, "a.jpg"));
	}

	@AfterAll
	static void stop() throws Exception {
		// Blocks for up to 30 seconds while the server thread ends.
		TestApp.stop(server);
	}

	static String page(Session s, String name) throws Exception {
		// Appends .jsp to everything before the first '?'. For example, "lang?lang=en" becomes
		// /tags/lang.jsp?lang=en, and "loops" becomes /tags/loops.jsp.
		var r = get(s, "/tags/" + name.replaceFirst("^[^?]+", "$0.jsp"));
		// If the status is not 200, the test fails with the page body as its message.
		assertEquals(200, r.statusCode(), r.body());
		// Runs of whitespace become one space, so the expected fragments do not depend on how the
		// JSP breaks its lines.
		return r.body().replaceAll("\\s+", " ");
	}

	/**
	 * Every part must occur in the body; a failure message shows the part together with the whole
	 * body.
	 */
	static void has(String body, String... parts) {
		for (String p : parts)
			assertTrue(body.contains(p), p + " in " + body);
	}

	@Test
	void conditionals() throws Exception {
		// Only this page is rendered for a logged-in admin; the other tests use a fresh session
		// with no login.
		String b = page(session("admin", "admin"), "conditionals");
		has(b, "[nest:AC]", "[parm:P7]", "[notparm:hidden]", "[noparm:missing]", "[file:here]", "[nofile:nofile]", "[block:on closed]", "[blockparm:on]",
				"[local:local]", "<img src=\"/_tmp/tags/TH/a.jpg\" width=\"10px\" height=\"5px\" alt=\"x\"/>", "[noimg:ALTnoimg]", "[grant:granted]",
				"[version:pro]", "[nokey:nokey]");
		assertTrue(new File(dir, "TH/a.jpg").exists());
	}

	@Test
	void logon() throws Exception {
		// Before login the page shows the logged-out markers and the green stylesheet. After
		// logging in as user 61, whose style column is blue, the stylesheet becomes blue.
		Session s = new Session();
		has(page(s, "logon"), "[logon:out]", "[nowc:out]", "[css:<link href=\"css/colors/green/site.css\">]");
		login(s, "tagsuser", "tags61");
		has(page(s, "logon"), "[logon:in]", "[nowc:out]", "[css:<link href=\"css/colors/blue/site.css\">]");
		// the cookie the tag gives logs in a request without the session; a cookie with a bare user id does not
		String luid = setCookie(get(s, "/tags/logon.jsp"), "LUId");
		has(getWithCookie("/tags/logon.jsp", luid).body(), "[logon:in]");
		has(getWithCookie("/tags/logon.jsp", "LUId=61").body(), "[logon:out]");
	}

	@Test
	void loops() throws Exception {
		Session s = new Session();
		has(page(s, "loops"), "[vec:{A}(X)12/2/1/0{B}(X)45/2/1/0 sum 12.0]", "[empty:]", "[for:(1true)(2false)(3true)(5)(6)]", "[dir:x.txt;]", "[nodir:]",
				"[bookmark:]");
		has(page(s, "loopsDate"), "[data:(2026-02-27)(2026-02-28)(2026-03-01)]", "[nodata:]");
	}

	@Test
	void paging() throws Exception {
		Session s = new Session();
		for (int i = 0; i < 2; i++) // the second request reuses the tag handlers
			has(page(s, "paging"), "[prev:<a href=\"l.jsp?p=4\">prev</a>]", "[next:<li class=\"n\"><a href=\"l.jsp?p=6\">next</a></li>]",
					"[pl:<a href=\"l.jsp?p=1\">1</a><li><span> ... </span></li>-<a href=\"l.jsp?p=4\">4</a>-5-<a href=\"l.jsp?p=6\">6</a><li>",
					"[pl2:<a href=\"l.jsp?p=1\">1</a> ... |<a href=\"l.jsp?p=4\">4</a>|5|<a href=\"l.jsp?p=6\">6</a> ... |",
					"[pl3:<a href=\"l.jsp?k=$x&p=1\">1</a><a href=\"#\">-</a><a href=\"l.jsp?k=$x&p=4\">4</a><a href=\"#\">5</a><a href=\"l.jsp?k=$x&p=6\">6</a>"
							+ "<a href=\"#\">-</a><a href=\"l.jsp?k=$x&p=10\">10</a>]", "[one:]", "[nolist:]",
					"[near:<a href=\"l.jsp?p=1\">1</a>-<a href=\"l.jsp?p=2\">2</a>-3-<a href=\"l.jsp?p=4\">4</a>-<a href=\"l.jsp?p=5\">5</a>]",
					"[near2:<a href=\"l.jsp?p=1\">1</a>|<a href=\"l.jsp?p=2\">2</a>|3|<a href=\"l.jsp?p=4\">4</a>|<a href=\"l.jsp?p=5\">5</a>]",
					"[near3:<a href=\"l.jsp?p=1\">1</a><a href=\"l.jsp?p=2\">2</a><a href=\"#\">3</a><a href=\"l.jsp?p=4\">4</a><a href=\"l.jsp?p=5\">5</a>]");
	}

	@Test
	void formatting() throws Exception {
		// The nf marker expects the decimal separator of the JVM's default locale, so this check
		// holds in any locale, while the num marker expects fixed comma decimals.
		has(page(new Session(), "formatting"), "[num:1.234,50][zero:][bad:]", "[nf:2" + java.text.DecimalFormatSymbols.getInstance().getDecimalSeparator() + "5]",
				"[date:2026][date2:01/03/2026][date3:]", "[time:14:30][short:9:30][null:]", "[html:ab &quot;c&quot;<br/>d][nonl:a d]", "[script:it\\'s &quot;x&quot;]");
	}

	@Test
	void lang() throws Exception {
		Session s = new Session();
		has(page(s, "lang"), "[lang:Ciao]", "[change:<a href=\"index-en.html\">EN</a>][hide:]", "[static:<a href=\"shop/news-en.html\">EN</a>]", "[carica:2]",
				"[parm:7][noparm:]", "[parmht:.7.]", "[parmlang:.l.]", "[noparmlang:]", "[nodot:<a href=");
		// The query survives page's rename, so this second request is lang.jsp asked for English
		// in the same session.
		has(page(s, "lang?lang=en"), "[lang:.Ciao.]", "[hide:IT]", "[parm:7]", "[parmht:.7.]");
		// Rendering created exactly one TAGS_P-EN row but no TAGS_NONE-EN row, although start had
		// deleted both.
		assertEquals("1", one("SELECT COUNT(*) FROM PARM WHERE codice='TAGS_P-EN'"));
		assertEquals("0", one("SELECT COUNT(*) FROM PARM WHERE codice='TAGS_NONE-EN'"));
	}

	@Test
	void options() throws Exception {
		Session s = new Session();
		// With cr=1 the page only needs to contain an option valued -1.
		has(page(s, "options?cr=1"), "value = \"-1\"");
		has(page(s, "options"),
				"[vec: <option value = \"\">-</option> <option value = \"A\">dA</option> <option selected=\"selected\" value = \"B\">dB</option>]",
				"[nodesc: <option value = \"\" selected >-</option> <option value = \"A\">A</option>", "[none: <option value = \"\" selected >-</option>]",
				"[flg: <option value = \"\">-</option> <option value = \"0\">No</option> <option selected=\"selected\" value = \"1\">Si</option>]",
				"<option value = \"-1\">Anno</option> <option value = \"2020\">2020</option> <option value = \"2021\" selected>2021</option>",
				"<option value = \"510\" selected>8:30</option> <option value = \"540\">9:00</option> </select>]", "[noselect:ERRORE TAG SELECT YEAR!");
	}

	@Test
	void inputAjax() throws Exception {
		has(page(new Session(), "inputAjax"), "name=\"id_parm\" id=\"id_parm\" value=\"5\"/><input type=\"text\" name=\"codice\" value=\"C5\" nextField",
				"Ab.caricaListaS(\"Parm.abl?cmd=aj\",\"codice\",\"listaParm\",\"main.id_parm,main.codice,main.x\",event,\"\")", "[blank:]",
				"[bs4:<div class=\"lookup-container\"><input type=\"hidden\" readonly name=\"id_parm\" id=\"id_parm\" value=\"5\"/>", "<div id=\"listaParm\"",
				"[bs4blank:]", "[nobound:<div class=\"lookup-container position-relative xxx\"><input type=\"text\" name=\"codice\"",
				"[bs4nobound:<div class=\"lookup-container\"><input type=\"text\" name=\"codice\"");
	}

	@Test
	void helpAndMisc() throws Exception {
		String b = page(new Session(), "helpAndMisc");
		has(b, "selectHelp('H0')\"); var _6101=new WebFXTreeItem(\"Uno\",\"javascript:selectHelp('H1')\"); _6100.add(_6101); _6101.add(new WebFXTreeItem(\"Due\"",
				"document.write(_6100);",
				"<li><span class=\"folder\"><a href=\"javascript:selectHelp('H1')\">Uno</a></span><ul><li><a href=\"javascript:selectHelp('H2')\">Due</a>",
				"[while:H1;]", "[notsel:]", "[logo:<img src=\"_tmp/tags/a.jpg\" width=\"20\" border=\"0\">]", "[rnd0:3]");
		// HELP row 6103 (code H3) is not visible, so its code must not appear anywhere in the
		// page.
		assertFalse(b.contains("H3"));
		// The value differs between runs, so a regex accepts 10 to 14. matches needs the whole
		// body, hence .* at both ends; page removed the line breaks, so the . also spans the text.
		assertTrue(b.matches(".*\\[rnd:1[0-4]\\].*"), b);
	}
}
