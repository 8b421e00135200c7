package it.quamezo.servlet;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.icegreen.greenmail.util.GreenMail;

import it.quamezo.tomcat.TestApp;
import it.quamezo.tomcat.TestApp.Session;

/**
 * Helpers of the screen tests: the loopback SMTP server and the application started once per class with
 * admin logged in, a page of /admin/config, a regex group.
 */
final class Screens {

	static final String CFG = "/admin/config/";
	static GreenMail smtp;
	static Thread server;
	static Session admin;

	static void startApp() throws Exception {
		smtp = TestApp.smtp();
		server = TestApp.start();
		admin = TestApp.session("admin", "admin");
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
