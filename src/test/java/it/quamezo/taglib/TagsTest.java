package it.quamezo.taglib;

import static it.quamezo.tomcat.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import it.quamezo.tomcat.TestApp;

/**
 * The acx tags (WEB-INF/acx.tld) in the pages of src/test/webapp/tags, rendered by the started
 * application; one test per tag group.
 */
class TagsTest {

	static Thread server;

	@BeforeAll
	static void start() throws Exception {
		server = TestApp.start();
	}

	@AfterAll
	static void stop() throws Exception {
		TestApp.stop(server);
	}

	static String page(Session s, String name) throws Exception {
		var r = get(s, "/tags/" + name + ".jsp");
		assertEquals(200, r.statusCode(), r.body());
		return r.body();
	}

	@Test
	void conditionals() throws Exception {
		String b = page(new Session(), "j19");
		assertTrue(b.contains("else1") && !b.contains("no1"), b);
	}
}
