package it.quamezo.stub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

/**
 * Stand-in of the HTTP translation service that GoogleTranslator calls; not a real translator.
 * A JDK HttpServer on 127.0.0.1 that answers GET ?q=&source=&target= with 200 and
 * {"translatedText":"..."}, computed from the request: each word of q is looked up in the small
 * word list below (languages it, en, fr, de) and replaced by its word in the target language;
 * words not in the list stay as they are. A request without q, source or target gets 400.
 * For a run: java it.quamezo.stub.TranslatorServer 19580, then
 * -Dquamezo.translator.url=http://127.0.0.1:19580/translate for the application.
 */
public class TranslatorServer {

	private static final String[] LANGS = { "it", "en", "fr", "de" };
	private static final String[][] WORDS = {
		{ "casa", "house", "maison", "haus" },
		{ "rossa", "red", "rouge", "rot" },
		{ "aiuto", "help", "aide", "hilfe" },
		{ "pagina", "page", "page", "seite" },
		{ "utente", "user", "utilisateur", "benutzer" },
		{ "nuovo", "new", "nouveau", "neu" },
		{ "la", "the", "la", "das" },
	};

	private final HttpServer server;

	public TranslatorServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new TranslatorServer(Integer.parseInt(args[0]));
		System.out.println("TranslatorServer on http://127.0.0.1:" + args[0] + "/translate");
	}

	static String translate(String text, String source, String target) {
		int from = index(source), to = index(target);
		String[] words = text.split(" ", -1);
		for (int w = 0; w < words.length; w++)
			for (String[] row : WORDS)
				if (from >= 0 && to >= 0 && row[from].equalsIgnoreCase(words[w])) {
					words[w] = row[to];
					break;
				}
		return String.join(" ", words);
	}

	private static int index(String lang) {
		for (int i = 0; i < LANGS.length; i++)
			if (LANGS[i].equalsIgnoreCase(lang))
				return i;
		return -1;
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		int status = 200;
		String body;
		if (q.get("q") == null || q.get("source") == null || q.get("target") == null) {
			status = 400;
			body = new JSONObject().put("error", "q, source and target are required").toString();
		} else {
			body = new JSONObject().put("translatedText", translate(q.get("q"), q.get("source"), q.get("target"))).toString();
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
