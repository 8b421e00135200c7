package it.quamezo.tomcat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.CookieManager;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import it.quamezo.db.ApplParm;
import it.quamezo.db.ApplParmFull;

/**
 * The started application for the HTTP tests: StartTomcat in a thread on the database of .ci/run,
 * StopTomcat to end it, a browser-like session (logged in, posting forms) and the loopback SMTP server. Settings (system properties): test.db (quamezo),
 * test.http (18080), test.shutdown (18005), test.smtp (13025, the loopback SMTP server's port).
 * The pages under src/test/webapp and the servlets among the test classes are served beside the
 * application's own.
 */
public class TestApp {

	public static final String DB = System.getProperty("test.db", "quamezo");
	public static final String DB_URL = "jdbc:mysql://127.0.0.1:3306/" + DB + "?useSSL=false&allowPublicKeyRetrieval=true";
	public static final int PORT = Integer.getInteger("test.http", 18080);
	public static final int SMTP_PORT = Integer.getInteger("test.smtp", 13025);
	public static final String BASE = "http://localhost:" + PORT;

	/** Starts the application and waits until it answers; returns the server thread. */
	public static Thread start() throws Exception {
		System.setProperty("tomcat.port", String.valueOf(PORT));
		System.setProperty("tomcat.shutdownPort", System.getProperty("test.shutdown", "18005"));
		System.setProperty("tomcat.param.database", "//127.0.0.1:3306/" + DB);
		System.setProperty("tomcat.param.catalog", DB);
		if (new File("src/test/webapp").isDirectory())
			System.setProperty("tomcat.testWebapp", "src/test/webapp");
		System.setProperty("tomcat.testClasses", "target/test-classes");
		Thread server = new Thread(() -> StartTomcat.main(new String[0]));
		server.start();
		for (int i = 0; i < 120 && !listening(PORT); i++)
			Thread.sleep(500);
		return server;
	}

	/** The loopback SMTP server (GreenMail on test.smtp), started. */
	public static GreenMail smtp() {
		GreenMail smtp = new GreenMail(new ServerSetup(SMTP_PORT, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		return smtp;
	}

	public static void stop(Thread server) throws Exception {
		StopTomcat.main(new String[0]);
		server.join(30000);
	}

	public static class Session {
		public final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	}

	public static Connection db() throws Exception {
		return DriverManager.getConnection(DB_URL, "quamezo", "quamezo");
	}

	/** The application's parameters on test.db, as AcServlet builds them from web.xml, for user 1. */
	public static ApplParmFull ap() {
		return new ApplParmFull(new ApplParm(17, "//127.0.0.1:3306/" + DB, DB, "quamezo", "quamezo", 1, 10, 300), 1L, "127.0.0.1", "test");
	}

	/** Runs one statement with its values as parameters; returns the count of rows it changed. */
	public static int exec(String sql, Object... values) throws Exception {
		try (Connection c = db()) {
			return Parms.exec(c, sql, values);
		}
	}

	/** The first column of the first row, null without rows; the values are the statement's parameters. */
	public static String one(String sql, Object... values) throws Exception {
		try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	public static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	public static HttpResponse<String> get(Session s, String path) throws Exception {
		return s.client.send(HttpRequest.newBuilder(URI.create(BASE + path)).build(), HttpResponse.BodyHandlers.ofString());
	}

	/** A GET outside any session that sends only the given cookie (name=value). */
	public static HttpResponse<String> getWithCookie(String path, String cookie) throws Exception {
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(BASE + path)).header("Cookie", cookie).build(), HttpResponse.BodyHandlers.ofString());
	}

	/** The cookie the response sets under that name, as name=value. */
	public static String setCookie(HttpResponse<?> r, String name) {
		return r.headers().allValues("Set-Cookie").stream().filter(c -> c.startsWith(name + "=")).findFirst().get().split(";")[0];
	}

	public static String post(Session s, String path, String form) throws Exception {
		return s.client.send(HttpRequest.newBuilder(URI.create(BASE + path)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	public static String login(Session s, String login, String pwd) throws Exception {
		return post(s, "/Logon.abl", "cmdIU=check&login=" + enc(login) + "&pwd=" + enc(pwd));
	}

	/** A new session, logged in. */
	public static Session session(String login, String pwd) throws Exception {
		Session s = new Session();
		assertTrue(login(s, login, pwd).contains("Login effettuato"), login);
		return s;
	}

	/** Posts a multipart form: the fields (a=1&b=2) and one file; returns the page. */
	public static String upload(Session s, String path, String fields, String fileField, String fileName, byte[] data) throws Exception {
		String boundary = "----quamezo-test", part = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"", head = "";
		for (String f : fields.split("&"))
			head += part + f.replaceFirst("=", "\"\r\n\r\n") + "\r\n";
		head += part + fileField + "\"; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
		HttpRequest r = HttpRequest.newBuilder(URI.create(BASE + path)).header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofByteArrays(List.of(head.getBytes(StandardCharsets.UTF_8), data, ("\r\n--" + boundary + "--\r\n").getBytes()))).build();
		return s.client.send(r, HttpResponse.BodyHandlers.ofString()).body();
	}

	public static boolean listening(int port) {
		try (Socket socket = new Socket("localhost", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
