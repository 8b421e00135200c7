package it.quamezo.servlet;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import it.quamezo.tomcat.TestApp;
import it.quamezo.tomcat.TestApp.Session;

/**
 * Helpers of the screen tests: the loopback SMTP server and the application started once per class, a
 * page of /admin/config, a regex group.
 */
final class Screens {

	static final String CFG = "/admin/config/";
	static GreenMail smtp;
	static Thread server;

	/** Starts the SMTP server and the application, then logs admin in. */
	static void startApp(Session admin) throws Exception {
		smtp = new GreenMail(new ServerSetup(TestApp.SMTP_PORT, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		server = TestApp.start();
		TestApp.login(admin, "admin", "admin");
	}

	static void stopApp() throws Exception {
		TestApp.stop(server);
		smtp.stop();
	}

	static String page(Session s, String servletAndQuery) throws Exception {
		return TestApp.get(s, CFG + servletAndQuery).body();
	}

	static String find(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		assertTrue(m.find(), regex + " in " + text);
		return m.group(1);
	}
}
