package it.quamezo.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Traduce un testo tramite un servizio web HTTP di traduzione.
 * <p>
 * The base address of the service is the system property {@value #URL_PROPERTY}, for example
 * {@code -Dquamezo.translator.url=http://127.0.0.1:8091/translate}. The request is
 * <pre>
 * GET &lt;base&gt;?q=&lt;text&gt;&amp;source=&lt;from&gt;&amp;target=&lt;to&gt;
 * </pre>
 * with each value URL-encoded in UTF-8, and the service answers 200 with a UTF-8 JSON body
 * <pre>
 * {"translatedText":"..."}
 * </pre>
 */
public class GoogleTranslator {

	/**
	 * System property holding the base address of the translation service.
	 */
	public static final String URL_PROPERTY = "quamezo.translator.url";

	private static final String TRANSLATED_TEXT = "translatedText";

	/**
	 * Returns the translation of text from language from to language to. Returns "" when the
	 * property is not set, the service does not answer 200, the answer has no translatedText, or
	 * any error occurs; the cause is printed. translateAllDbDesc saves nothing for an empty
	 * result.
	 */
	public static String translate(String text, String from, String to) {
		String baseUrl = System.getProperty(URL_PROPERTY);
		if (baseUrl == null || baseUrl.trim().isEmpty()) {
			System.out.println("GoogleTranslator: proprieta' " + URL_PROPERTY + " non impostata");
			return "";
		}

		HttpURLConnection con = null;
		try {
			URL url = new URL(baseUrl.trim()
					+ (baseUrl.indexOf('?') >= 0 ? "&" : "?")
					+ "q=" + URLEncoder.encode(text, "UTF-8")
					+ "&source=" + URLEncoder.encode(from, "UTF-8")
					+ "&target=" + URLEncoder.encode(to, "UTF-8"));
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			con.setRequestProperty("Accept", "application/json");

			int status = con.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				System.out.println("GoogleTranslator: risposta " + status + " da " + baseUrl);
				return "";
			}

			String body;
			try (InputStream in = con.getInputStream()) {
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			JsonObject json = JsonParser.parseString(body).getAsJsonObject();
			JsonElement translated = json.get(TRANSLATED_TEXT);
			if (translated == null || translated.isJsonNull()) {
				System.out.println("GoogleTranslator: risposta senza " + TRANSLATED_TEXT + ": " + body);
				return "";
			}
			return translated.getAsString();
		} catch (Exception e) {
			System.out.println("GoogleTranslator: errore traduzione " + from + "->" + to + ": " + e.getMessage());
			return "";
		} finally {
			if (con != null)
				con.disconnect();
		}
	}

}
