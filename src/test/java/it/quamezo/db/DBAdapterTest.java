package it.quamezo.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.net.URLDecoder;

import org.junit.jupiter.api.Test;

class DBAdapterTest {

	@Test
	void idInUrlGoesThereAndBack() throws Exception {
		String inUrl = DBAdapter.encodeUrl("12345");
		assertNotEquals("12345", inUrl);
		// the container decodes the query parameter before the servlet calls decodeUrl
		assertEquals("12345", DBAdapter.decodeUrl(URLDecoder.decode(inUrl, "ISO-8859-1")));
	}
}
