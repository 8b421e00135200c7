/*
 * Checks the REST support as an application's API class uses it, in three independent tests. The
 * first reads the route annotations of a sample API class back through reflection and feeds them
 * to ApiDescription to check its one-line summary. The second builds a JSON schema with
 * SwaggerSchemaExampleModule and checks that @Schema example and description values reach the
 * properties. The third runs a local HttpServer that answers with a cookie and checks that the
 * client from HttpClientConfig never sends it back.
 */
package it.quamezo.rest;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.github.victools.jsonschema.generator.OptionPreset;
import com.github.victools.jsonschema.generator.SchemaGenerator;
import com.github.victools.jsonschema.generator.SchemaGeneratorConfigBuilder;
import com.github.victools.jsonschema.generator.SchemaVersion;
import com.sun.net.httpserver.HttpServer;

import io.swagger.v3.oas.annotations.media.Schema;
import it.quamezo.rest.annotation.ApiAuth;
import it.quamezo.rest.annotation.ApiInfo;
import it.quamezo.rest.annotation.ApiParam;
import it.quamezo.rest.annotation.ApiRequestClass;
import it.quamezo.rest.annotation.ApiResponseClass;
import it.quamezo.rest.annotation.SkipAuth;
import it.quamezo.rest.annotation.SwaggerSchemaExampleModule;
import it.quamezo.rest.enumeration.AuthType;

/** The REST support as an application's API class uses it. */
class RestTest {

	/**
	 * The port comes from the system property test.rest, falling back to 19601 when the property
	 * is absent or not a number.
	 */
	static final int PORT = Integer.getInteger("test.rest", 19601);

	static class Cliente {
		@Schema(example = "Rossi", description = "Cognome del cliente")
		public String nome;
		public int eta;
	}

	@ApiInfo(title = "Clienti")
	@ApiAuth(AuthType.API_KEY)
	static class ClientiApi {
		@ApiResponseClass(value = Cliente.class, isArray = true, jsonFieldName = "items")
		@ApiRequestClass(String.class)
		@ApiParam(name = "q", type = "String", in = "query")
		@ApiParam(name = "page", type = "int", in = "query", required = true)
		@SkipAuth
		public void cerca() {
		}
	}

	@Test
	void annotationsDescribeTheRoute() throws Exception {
		// ClientiApi gives no version, so "1.0" must be ApiInfo's default value.
		assertEquals("1.0", ClientiApi.class.getAnnotation(ApiInfo.class).version());
		assertEquals(AuthType.API_KEY, ClientiApi.class.getAnnotation(ApiAuth.class).value());
		Method m = ClientiApi.class.getMethod("cerca");
		assertNotNull(m.getAnnotation(SkipAuth.class));
		ApiParam[] params = m.getAnnotationsByType(ApiParam.class);
		assertEquals("page", params[1].name());
		assertTrue(params[1].required());

		ApiResponseClass rc = m.getAnnotation(ApiResponseClass.class);
		ApiDescription api = new ApiDescription("/clienti", "GET", rc.value(), rc.isArray(), rc.jsonFieldName(), m,
				m.getAnnotation(ApiRequestClass.class).value());
		// With isArray true the response reads as List<Cliente>, and the JSON field name is shown
		// nested under data.
		assertEquals("GET /clienti \u2192 List<Cliente> in 'data.items'", api.toString());
		// A null response class is rendered as void; the request class and field name then add
		// nothing.
		assertEquals("POST /ping \u2192 void", new ApiDescription("/ping", "POST", null, false, "", m, null).toString());
	}

	@Test
	void schemaCarriesTheExamples() {
		SchemaGeneratorConfigBuilder config = new SchemaGeneratorConfigBuilder(SchemaVersion.DRAFT_2020_12, OptionPreset.PLAIN_JSON)
				.with(new SwaggerSchemaExampleModule());
		JsonNode props = new SchemaGenerator(config.build()).generateSchema(Cliente.class).get("properties");
		assertEquals("Rossi", props.get("nome").get("example").asText());
		assertEquals("Cognome del cliente", props.get("nome").get("description").asText());
		// eta has no @Schema, so the module must not add an example key to it.
		assertFalse(props.get("eta").has("example"));
	}

	@Test
	void httpClientCallsAServerAndKeepsNoCookies() throws Exception {
		List<String> cookies = new ArrayList<>();
		// A backlog of 0 lets the server pick its default queue length.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/ping", ex -> {
			// When a request has no Cookie header, getFirst returns null, which String.valueOf
			// turns into "null"; each request adds one entry.
			cookies.add(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
			byte[] body = "pong".getBytes(StandardCharsets.UTF_8);
			// Every answer sets a cookie, so a client that stored cookies would send s=1 on the
			// second request.
			ex.getResponseHeaders().add("Set-Cookie", "s=1; Path=/");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try (CloseableHttpClient client = new HttpClientConfig().createHttpClient()) {
			for (int i = 0; i < 2; i++)
				try (CloseableHttpResponse res = client.execute(new HttpGet("http://127.0.0.1:" + PORT + "/ping"))) {
					assertEquals(200, res.getStatusLine().getStatusCode());
					assertEquals("pong", EntityUtils.toString(res.getEntity()));
				}
		} finally {
			// Stopping with a delay of 0 ends the server at once, even when an assertion above has
			// failed.
			server.stop(0);
		}
		// Two "null" entries mean neither request carried a cookie, the second included, so the
		// client kept none from the first answer.
		assertEquals(List.of("null", "null"), cookies);
	}
}
