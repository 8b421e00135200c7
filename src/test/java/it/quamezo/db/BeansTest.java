/*
 * Exercises the database beans directly against the test database. Each test takes application
 * parameters from TestApp.ap(), then saves, finds, pages and deletes rows through the beans, and
 * checks the outcome with plain SQL through TestApp.one and exec. Most tests create their own
 * rows, often with a System.nanoTime() suffix so repeated runs do not collide, and remove them at
 * the end. Tests that change ACCESS or a table's columns undo it in finally blocks and call
 * DBAdapter.resetHashtables, so later beans do not keep the altered settings. The unqualified
 * TipoPostazione is the same-package subclass that refuses deletion while POSTAZIONE rows use it;
 * the fully qualified one is the shipped bean.
 */
package it.quamezo.db;

import static org.junit.jupiter.api.Assertions.*;
import static it.quamezo.tomcat.TestApp.ap;
import static it.quamezo.tomcat.TestApp.one;
import static it.quamezo.tomcat.TestApp.exec;

import java.io.File;
import java.sql.Connection;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import it.quamezo.common.Access;
import it.quamezo.common.DescTxtLang;
import it.quamezo.common.DescTxtLangCR;
import it.quamezo.common.Parm;
import it.quamezo.common.ParmCR;
import it.quamezo.common.Postazione;
import it.quamezo.common.UserWhitelist;
import it.quamezo.common.UserWhitelistCR;
import it.quamezo.common.Users;
import it.quamezo.help.Help;
import it.quamezo.tomcat.TestApp;
import it.quamezo.util.Vectumerator;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

/** Beans over the shipped schema, called as a library on the database of test.db. */
class BeansTest {

	/**
	 * Parses the single value returned by one, so it suits count(*) queries, which always return a
	 * row; a query returning no row or a non-number makes parseLong throw.
	 */
	static long count(String sql, Object... values) throws Exception {
		return Long.parseLong(one(sql, values));
	}

	/**
	 * Builds an unsaved Parm with only code and type set; callers decide when to save it.
	 */
	static Parm parm(ApplParmFull ap, String codice, String tipoParm) {
		Parm p = new Parm(ap);
		p.setCodice(codice);
		p.setTipoParm(tipoParm);
		return p;
	}

	/** A saved workstation type of the test bean that refuses deletion while in use. */
	static TipoPostazione tipo(ApplParmFull ap, String descrizione) {
		TipoPostazione tipo = new TipoPostazione(ap);
		tipo.setDescrizione(descrizione);
		// Asserting here stops the calling test on a failed insert, before it relies on the
		// generated id.
		assertTrue(tipo.save().isOk());
		return tipo;
	}

	@Test
	void beanSavedAndFoundAgain() {
		ApplParmFull ap = ap();
		it.quamezo.common.TipoPostazione tipo = new it.quamezo.common.TipoPostazione(ap);
		tipo.setDescrizione("Cassa");
		assertTrue(tipo.save().isOk());              // insert: the key is filled in
		tipo.setDescrizione("Cassa veloce");
		assertTrue(tipo.save().isOk());              // update

		it.quamezo.common.TipoPostazione found = new it.quamezo.common.TipoPostazione(ap);
		// A fresh bean is loaded, so the description comes from the database and not from the
		// object that set it.
		found.findByPrimaryKey(tipo.getId_tipoPostazione());
		assertEquals("Cassa veloce", found.getDescrizione());
		assertTrue(found.delete().isOk());
		found.findByPrimaryKey(tipo.getId_tipoPostazione());
		// After the delete the same key finds nothing, which leaves the bean's DB state at 0.
		assertEquals(0, found.getDBState());
	}

	@Test
	void theConnectionFollowsTheSettings() throws Exception {
		// Any bean hands out the pooled connection; its catalog must be TestApp.DB, and the
		// Connector/J property set must have autoReconnect on.
		Connection conn = new Parm(ap()).getConn();
		assertEquals(TestApp.DB, conn.getCatalog());
		assertTrue(conn.unwrap(com.mysql.cj.jdbc.JdbcConnection.class).getPropertySet()
				.getBooleanProperty(com.mysql.cj.conf.PropertyKey.autoReconnect).getValue());
	}

	@Test
	void aStaleFreeConnectionIsReplacedAndCountedOnce() throws Exception {
		ConnectionPool cp = ConnectionPool.getInstance(ap());
		// One get and release puts at least one connection on the free list for the next step to
		// break.
		cp.releaseCPConnection(cp.getCPConnection());
		int used = cp.getUsedCons();
		cp.getFree().peekFirst().getConn().close();  // as after the server dropped an idle connection
		// The pool must notice the closed free connection and hand out a replacement; the used
		// count rises by exactly one, so the discarded connection is not also counted.
		CPConnection fresh = cp.getCPConnection();
		assertEquals(used + 1, cp.getUsedCons());
		cp.releaseCPConnection(fresh);
		assertEquals(used, cp.getUsedCons());
	}

	@Test
	void resetHashtablesMakesBeansReadTheirAccessRowAgain() throws Exception {
		ApplParmFull ap = ap();
		TipoPostazione tipo = tipo(ap, "cassa");
		// attrMaiuscoli names descrizione, so once the cached settings are dropped, the bean read
		// back returns "cassa" as "CASSA".
		exec("insert into ACCESS (id_access, attrMaiuscoli) values ('TIPO_POSTAZIONE', 'descrizione')");
		try {
			DBAdapter.resetHashtables(ap.getApCode());   // as the parameter screen and the DB update do
			// A new bean is used so the reset ACCESS settings are read again.
			TipoPostazione again = new TipoPostazione(ap);
			again.findByPrimaryKey(tipo.getId_tipoPostazione());
			assertEquals("CASSA", again.getDescrizione());
		} finally {
			exec("delete from ACCESS where id_access='TIPO_POSTAZIONE'");
			// Reset again after removing the row, so later tests see no upper-case rule on this
			// table.
			DBAdapter.resetHashtables(ap.getApCode());
		}
		exec("delete from TIPO_POSTAZIONE where id_tipoPostazione=?", tipo.getId_tipoPostazione());
	}

	@Test
	void deleteAsksCheckDeleteCascadeAndUsersAreDeletedLogically() throws Exception {
		ApplParmFull ap = ap();
		TipoPostazione tipo = tipo(ap, "Bean in use");
		Postazione pc = new Postazione(ap);
		pc.setId_tipoPostazione(tipo.getId_tipoPostazione());
		assertTrue(pc.save().isOk());

		// The subclass's checkDeleteCascade counts one POSTAZIONE row and refuses, and the row is
		// still there.
		assertFalse(tipo.delete().isOk());
		assertEquals(1, count("select count(*) from TIPO_POSTAZIONE where id_tipoPostazione=?", tipo.getId_tipoPostazione()));
		// With the workstation gone the count is 0, so the type's delete now succeeds.
		assertTrue(pc.delete().isOk());
		assertTrue(tipo.delete().isOk());
		assertEquals(0, count("select count(*) from TIPO_POSTAZIONE where id_tipoPostazione=?", tipo.getId_tipoPostazione()));

		Users user = new Users(ap);
		user.setLogin("beanlogic" + System.nanoTime());
		assertTrue(user.save().isOk());
		long id = user.getId_users();
		assertTrue(user.delete().isOk());
		// Deleting a user is logical: the row stays with dataFineVld set, so exec removes it
		// physically afterwards.
		assertEquals(1, count("select count(*) from USERS where dataFineVld is not null and id_users=?", id));
		exec("delete from USERS where id_users=?", id);

		// a table set to logical delete on the Access screen keeps its rows, dated
		Access access = new Access(ap);
		access.setId_access("TIPO_POSTAZIONE");
		access.setFlgLogicDelete(1);
		// Logical delete needs a dataFineVld column to date; the finally block drops it again.
		exec("alter table TIPO_POSTAZIONE add dataFineVld date");
		try {
			// Saving the Access row with flag 1 switches TIPO_POSTAZIONE to logical deletes.
			assertTrue(access.save().isOk());
			tipo = tipo(ap, "Bean logic");
			id = tipo.getId_tipoPostazione();
			assertTrue(tipo.delete().isOk());
			assertEquals(1, count("select count(*) from TIPO_POSTAZIONE where dataFineVld is not null and id_tipoPostazione=?", id));
		} finally {
			// Undone in reverse: the Access row, the dated rows, the column, then the cached
			// settings.
			access.delete();
			exec("delete from TIPO_POSTAZIONE where descrizione='Bean logic'");
			exec("alter table TIPO_POSTAZIONE drop dataFineVld");
			DBAdapter.resetHashtables(ap.getApCode());
		}
	}

	@Test
	void findByCriteriaPagesWithTheTotal() throws Exception {
		ApplParmFull ap = ap();
		// A type unique to this run makes exactly these three rows match the criteria.
		String tipoParm = "BEAN_PAGE_" + System.nanoTime();
		for (int i = 0; i < 3; i++)
			assertTrue(parm(ap, tipoParm + "_LIMITE_" + i, tipoParm).save().isOk());
		ParmCR cr = new ParmCR(ap);
		cr.setTipoParm(tipoParm);
		// With page size 2, page 1 holds _LIMITE_0 and _LIMITE_1 and page 2 only _LIMITE_2, while
		// the total still reports all 3.
		Vectumerator<Parm> page2 = new Parm(ap).findByCR(cr, 2, 2);
		assertEquals(1, page2.size());
		assertEquals(tipoParm + "_LIMITE_2", page2.nextElement().getCodice());
		assertEquals(3, page2.getTotNumberOfRecords());
		assertEquals(2, new Parm(ap).findByCR(cr, 1, 2).size());
		cr.setSearchTxt("limite");                    // SQL naming "limit" is paged without LIMIT
		page2 = new Parm(ap).findByCR(cr, 2, 2);
		assertEquals(1, page2.size());
		assertEquals(3, page2.getTotNumberOfRecords());
		exec("delete from PARM where tipoParm=?", tipoParm);
		// a link table searched by the name of the user it links
		UserWhitelist link = new UserWhitelist(ap);
		// Links whitelist 1 to user 1; the search text is expected to match through that user's
		// name, not through a column of the link table.
		link.setId_whitelist(1);
		link.setId_users(1);
		assertTrue(link.save().isOk());
		UserWhitelistCR linkCr = new UserWhitelistCR(ap);
		linkCr.setSearchTxt("amministratore");
		assertEquals(1, new UserWhitelist(ap).findByCR(linkCr, 1, 10).size());
		exec("delete from USER_WHITELIST where id_userWhitelist=?", link.getId_userWhitelist());
	}

	@Test
	void aFailedSaveRollsTheTransactionBack() throws Exception {
		ApplParmFull ap = ap();
		String tipoParm = "BEAN_TX_" + System.nanoTime();
		Parm first = parm(ap, tipoParm, tipoParm);
		// The transaction begun on first also covers the failed save of a second bean: count 0
		// shows that ending it with the failed result undid the first insert as well.
		first.beginTransaction();
		assertTrue(first.save().isOk());
		ResParm rp = parm(ap, "X".repeat(101), tipoParm).save();  // PARM.codice is VARCHAR(100)
		assertFalse(rp.isOk());
		first.endTransaction(rp);
		assertEquals(0, count("select count(*) from PARM where tipoParm=?", tipoParm));

		Parm kept = parm(ap, tipoParm, tipoParm);
		kept.beginTransaction();
		// Ending with a successful result commits, so the row stays.
		kept.endTransaction(kept.save());
		assertEquals(1, count("select count(*) from PARM where tipoParm=?", tipoParm));
		exec("delete from PARM where tipoParm=?", tipoParm);
		// results joined with append keep their own return object, and the maps stay apart
		ResParm joined = new ResParm(true), plain = new ResParm(true), other = new ResParm(true);
		joined.setReturnObj("mio");
		joined.append(plain);
		other.setExtraInfo("k", 1);
		joined.append(other);
		other.setExtraInfo("k", 2);
		assertEquals("mio", joined.getReturnObj());
		assertEquals(1, joined.getExtraInfo("k", 0));
	}

	@Test
	void parametersAndTheirDefaults() throws Exception {
		ApplParmFull ap = ap();
		assertEquals("14:30", ap.getTimeFormat().format(java.sql.Timestamp.valueOf("2024-05-02 14:30:00")));  // no TIME_FORMAT: 24 hours
		String codice = "BEAN_PARM_" + System.nanoTime();
		DBAdapter bean = new Parm(ap);
		// An unknown code returns the default given, and the default's type selects the overload:
		// int, long, double or String.
		assertEquals(7, bean.getParmValue(codice, 7));
		assertEquals(7L, bean.getParmValue(codice, 7L));
		assertEquals(1.5, bean.getParmValue(codice, 1.5));
		assertEquals("dflt", bean.getParmValue(codice, "dflt"));

		Parm p = parm(ap, codice, "Bean");
		p.setNumero(42);
		p.setTesto("quarantadue");
		assertTrue(p.save().isOk());
		ap.resetCurrentApParms();                    // as the parameter screen does after a change
		// After the reset the numeric overload reads numero (42) and the String overload reads
		// testo.
		assertEquals(42, bean.getParmValue(codice, 7));
		assertEquals("quarantadue", bean.getParmValue(codice, "dflt"));
		assertEquals(codice, bean.getParm(codice).getCodice());
		exec("delete from PARM where codice=?", codice);
	}

	@Test
	void descriptionsInSeveralLanguages() {
		ApplParmFull ap = ap();
		Help help = new Help(ap);
		help.setCodice("BEAN_LANG_" + System.nanoTime());
		// Two ways to set a text: field plus language, or the field name with a language suffix.
		help.setDescTxtLang("descrizione", "it", "Aiuto " + help.getCodice());
		help.setDescTxtLang("descrizione_en", "Help " + help.getCodice());
		assertTrue(help.save().isOk());
		DescTxtLangCR cr = new DescTxtLangCR(ap);
		cr.setSearchTxt(help.getCodice());
		DescTxtLang texts = new DescTxtLang(ap);
		for (int i = 0; i < 2; i++) {                // paged, the same page asked twice
			// Page 2 of size 1 holds one of the two texts (it and en), and the total stays 2.
			Vectumerator<DescTxtLang> page2 = texts.findByCR(cr, 2, 1);
			assertEquals(1, page2.size());
			assertEquals(2, page2.getTotNumberOfRecords());
		}

		Help found = new Help(ap);
		found.findByPrimaryKey(help.getId_help());
		assertEquals("Aiuto " + help.getCodice(), found.getDescrizione("it"));
		assertEquals("Help " + help.getCodice(), found.getDescrizione("en"));
		assertEquals(".Aiuto " + help.getCodice() + ".", found.getDescrizione("de"));  // a missing language shows the Italian one
		assertTrue(found.delete().isOk());
		// A new bean returns an empty string for a text that was never set.
		assertEquals("", new Help(ap).getDescTxtLang("descrizione", "en"));
	}

	/**
	 * A plain class carrying only Jakarta Validation annotations, so BeanValidator is tested
	 * without the database.
	 */
	static class Cliente {
		@NotBlank
		String nome;
		@Size(max = 3)
		String sigla;

		Cliente(String nome, String sigla) {
			this.nome = nome;
			this.sigla = sigla;
		}
	}

	@Test
	void beanValidatorNamesTheWrongFields() {
		assertTrue(BeanValidator.validate(new Cliente("Rossi", "RSS")).isOk());
		// " " breaks NotBlank and "ROSSI" (5 characters) breaks Size max 3, giving two violations:
		// both field names appear in the message and the JSON errors array has 2 entries.
		ResParm rp = BeanValidator.validate(new Cliente(" ", "ROSSI"));
		assertFalse(rp.isOk());
		assertTrue(rp.getMsg().contains("nome") && rp.getMsg().contains("sigla"), rp.getMsg());
		assertEquals(2, rp.getJsonResult().getAsJsonArray("errors").size());
	}

	@Test
	void xmlExportWritesTheSelectedRows() throws Exception {
		ApplParmFull ap = ap();
		it.quamezo.common.TipoPostazione tipo = new it.quamezo.common.TipoPostazione(ap);
		// Markup in the value checks escaping: once parsed back, the col text must equal the
		// original string exactly.
		tipo.setDescrizione("<b>Bean</b>");
		assertTrue(tipo.save().isOk());
		File xml = File.createTempFile("beans", ".xml");
		// the newest row, the one just saved
		assertTrue(tipo.xmlExport(xml.getPath(), "select * from TIPO_POSTAZIONE where id_tipoPostazione=(select max(id_tipoPostazione) from TIPO_POSTAZIONE)",
				false, true).isOk());

		// Parsing with a standard DOM parser also proves the file is well-formed XML.
		Element table = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getElementsByTagName("table").item(0);
		assertEquals("TIPO_POSTAZIONE", table.getAttribute("name"));
		assertEquals(1, table.getElementsByTagName("row").getLength());
		NodeList cols = table.getElementsByTagName("col");
		boolean found = false;
		for (int i = 0; i < cols.getLength(); i++)
			found |= ((Element) cols.item(i)).getAttribute("name").equals("descrizione") && cols.item(i).getTextContent().equals("<b>Bean</b>");
		assertTrue(found);
		tipo.setDescrizione("Sale & Tabacchi");      // an ampersand without markup
		assertTrue(tipo.save().isOk());
		assertTrue(tipo.xmlExport(xml.getPath(), "select * from TIPO_POSTAZIONE where id_tipoPostazione=(select max(id_tipoPostazione) from TIPO_POSTAZIONE)",
				false, true).isOk());
		assertTrue(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement().getTextContent().contains("Sale & Tabacchi"));
		assertTrue(tipo.delete().isOk());
		xml.delete();
	}
}
