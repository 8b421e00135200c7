/*
 * Starts each transfer server inside the test JVM, calls the static DBAdapter transfer methods
 * against it and compares what arrives with one random source file. sourceFile fills data from a
 * seeded Random and writes src once for the class, and every test reads those static fields and
 * the shared temporary folder. Each test also tries a wrong password and expects a false status in
 * the returned ResParm. System properties that the client code reads, the trust store and
 * user.home, are set only around the calls and cleared or restored in finally.
 */
package it.quamezo.transfer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.quamezo.common.Parm;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.util.UploadFileCallable;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;
import java.util.Random;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Files go to servers on 127.0.0.1 and come back byte for byte. Apache FtpServer for FTP on
 * port 21 (the code fixes it) and FTPS (test.ftps, 19521, with a keystore made here by keytool),
 * Apache SSHD for SFTP (test.sftp, 19522) and the JDK HTTP server (test.httpfile, 19523); the HTTP
 * upload to ReceiveFile.abl is in WebAppTest.
 */
class FileTransferTest {

	/**
	 * One account shared by all three servers.
	 */
	static final String USER = "quamezo", PWD = "Tr4nsfer.pwd", HOST = "127.0.0.1";
	/**
	 * Static, so one folder serves the whole class and exists before sourceFile runs.
	 */
	@TempDir
	static Path dir;
	/**
	 * Seed 31 makes the content the same on every run.
	 */
	static byte[] data = new byte[300_000];
	static String src;

	@BeforeAll
	static void sourceFile() throws Exception {
		new Random(31).nextBytes(data);
		src = Files.write(dir.resolve("src.bin"), data).toString();
	}

	static byte[] read(Path p) throws Exception {
		return Files.readAllBytes(p);
	}

	@Test
	void ftpAndFtps() throws Exception {
		// Port from the system property test.ftps, or 19521 when unset.
		int ftpsPort = Integer.getInteger("test.ftps", 19521);
		Path home = Files.createDirectories(dir.resolve("ftp/in"));
		String ks = dir.resolve("ftps.p12").toString();
		// A fresh self-signed key whose subject alternative name is the loopback IP, so a client
		// checking the host against the certificate accepts it; keytool must exit with 0.
		assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-alias", "ftps",
				"-dname", "CN=" + HOST, "-ext", "san=ip:" + HOST, "-validity", "2", "-storetype", "PKCS12", "-keystore", ks, "-storepass", PWD)
				.inheritIO().start().waitFor());
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress(HOST);
		// One factory builds both listeners: the plain one is created before port and SSL change,
		// and only the second listener gets them.
		lf.setPort(21);
		DataConnectionConfigurationFactory dc = new DataConnectionConfigurationFactory();
		// Passive data connections use this fixed port range.
		dc.setPassivePorts("19530-19539");
		lf.setDataConnectionConfiguration(dc.createDataConnectionConfiguration());
		sf.addListener("default", lf.createListener());
		SslConfigurationFactory ssl = new SslConfigurationFactory();
		ssl.setKeystoreFile(new File(ks));
		ssl.setKeystorePassword(PWD);
		ssl.setKeystoreType("PKCS12");
		lf.setPort(ftpsPort);
		lf.setSslConfiguration(ssl.createSslConfiguration());
		sf.addListener("ftps", lf.createListener());
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PWD);
		// Home is the ftp folder, parent of in: uploads to a.bin land in ftp, hence
		// resolveSibling, while the upload to in/ lands in ftp/in.
		user.setHomeDirectory(home.getParent().toString());
		// Write permission is needed for the server to accept uploads.
		user.setAuthorities(List.of(new WritePermission()));
		// The factory is given no properties file, so the user is saved into the manager it
		// creates here.
		sf.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		sf.getUserManager().save(user);
		FtpServer ftp = sf.createServer();
		ftp.start();
		// the code checks the server certificate against the JVM's trust store
		System.setProperty("javax.net.ssl.trustStore", ks);
		System.setProperty("javax.net.ssl.trustStorePassword", PWD);
		try {
			ResParm rp = DBAdapter.sendFileViaFtp(HOST, USER, PWD, src, "a.bin");
			assertTrue(rp.getStatus(), rp.getMsg());
			// home.resolveSibling gives ftp/a.bin, inside the user's home.
			assertArrayEquals(data, read(home.resolveSibling("a.bin")));
			Path back = dir.resolve("ftp-back.bin");
			assertTrue(DBAdapter.getFileViaFtp(HOST, USER, PWD, "a.bin", back.toString()).getStatus());
			assertArrayEquals(data, read(back));
			// Targets the remote folder in/, where the file keeps its local name src.bin.
			UploadFileCallable call = new UploadFileCallable(HOST, USER, PWD, true, true, src, "in/", false);
			call.setObj(new Parm());
			assertTrue(call.call().getStatus());
			assertArrayEquals(data, read(home.resolve("src.bin")));
			rp = DBAdapter.sendFileViaFtps(HOST, ftpsPort, null, USER, PWD, src, "s.bin");
			assertTrue(rp.getStatus(), rp.getMsg());
			assertArrayEquals(data, read(home.resolveSibling("s.bin")));

			// A wrong password on each client call gives a false status, and no w.bin appears.
			assertFalse(DBAdapter.sendFileViaFtp(HOST, USER, "wrong", src, "w.bin").getStatus());
			assertFalse(DBAdapter.getFileViaFtp(HOST, USER, "wrong", "a.bin", back.toString()).getStatus());
			assertFalse(DBAdapter.sendFileViaFtps(HOST, ftpsPort, null, USER, "wrong", src, "w.bin").getStatus());
			assertFalse(Files.exists(home.resolveSibling("w.bin")));
		} finally {
			// Cleared so later tests in this JVM see no custom trust store.
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
			ftp.stop();
		}
	}

	@Test
	void sftp() throws Exception {
		int port = Integer.getInteger("test.sftp", 19522);
		Path home = Files.createDirectories(dir.resolve("sftp"));
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		// A new host key per run, so the known-hosts line below must be built from it.
		kpg.initialize(2048);
		KeyPair hostKey = kpg.generateKeyPair();
		// the old Bouncy Castle that iText brings lacks the EC curves SSHD asks it for: SSHD uses the JDK's
		System.setProperty("org.apache.sshd.security.provider.BC.enabled", "false");
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost(HOST);
		sshd.setPort(port);
		sshd.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
		// Only the one account and password log in.
		sshd.setPasswordAuthenticator((u, p, s) -> USER.equals(u) && PWD.equals(p));
		sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		// Sessions are rooted at home, so the remote s.bin is home/s.bin.
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(home));
		sshd.start();
		// Known-hosts entry in the bracketed host:port form that a non-default port needs.
		String knownHost = "[" + HOST + "]:" + port + " " + PublicKeyEntry.toString(hostKey.getPublic()) + "\n";
		String userHome = System.getProperty("user.home");
		// The old value is saved and put back in finally; meanwhile the known_hosts written below
		// is under the temporary folder.
		System.setProperty("user.home", dir.toString());
		try {
			// getFileViaSFtp reads the known hosts of user.home: a server not there is refused
			assertEquals("reject HostKey: [" + HOST + "]:" + port, DBAdapter.getFileViaSFtp(HOST, port, USER, PWD, "s.bin", "x").getMsg());
			Files.writeString(Files.createDirectories(dir.resolve(".ssh")).resolve("known_hosts"), knownHost);
			// The upload takes the known-hosts line as an argument; the download reads the file
			// instead.
			ResParm rp = DBAdapter.sendFileViaSFtp(HOST, port, knownHost, USER, PWD, src, "s.bin");
			assertTrue(rp.getStatus(), rp.getMsg());
			assertArrayEquals(data, read(home.resolve("s.bin")));
			Path back = dir.resolve("sftp-back.bin");
			rp = DBAdapter.getFileViaSFtp(HOST, port, USER, PWD, "s.bin", back.toString());
			assertTrue(rp.getStatus(), rp.getMsg());
			assertArrayEquals(data, read(back));

			rp = DBAdapter.sendFileViaSFtp(HOST, port, knownHost, USER, "wrong", src, "w.bin");
			assertFalse(rp.getStatus());
			// A failed login gives a message beginning with Auth fail.
			assertTrue(rp.getMsg().startsWith("Auth fail"), rp.getMsg());
			assertFalse(DBAdapter.getFileViaSFtp(HOST, port, USER, "wrong", "s.bin", back.toString()).getStatus());
			// Sessions may close a little after the call returns: polls up to 20 times 250 ms,
			// five seconds, before asserting.
			for (int i = 0; i < 20 && !sshd.getActiveSessions().isEmpty(); i++)
				Thread.sleep(250);
			assertEquals(0, sshd.getActiveSessions().size(), "each call disconnects its session");
		} finally {
			System.setProperty("user.home", userHome);
			sshd.stop(true);
		}
	}

	/**
	 * The body length is sent in the headers, so the client reads exactly that many bytes.
	 */
	static void answer(HttpExchange ex, int status, byte[] body) throws java.io.IOException {
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	@Test
	void httpDownloadAndJson() throws Exception {
		int port = Integer.getInteger("test.httpfile", 19523);
		String base = "http://" + HOST + ":" + port;
		// Backlog 0 lets the system choose its default.
		HttpServer http = HttpServer.create(new InetSocketAddress(HOST, port), 0);
		http.createContext("/file", ex -> answer(ex, 200, data));
		// Requests without the right credentials are refused before the handler runs.
		http.createContext("/secure", ex -> answer(ex, 200, data)).setAuthenticator(new BasicAuthenticator("quamezo") {
			@Override
			public boolean checkCredentials(String u, String p) {
				return USER.equals(u) && PWD.equals(p);
			}
		});
		// Without a query the reply is 200 with a JSON body; with any query it is 404 with plain
		// text, which the client must return as its message.
		http.createContext("/json", ex -> answer(ex, ex.getRequestURI().getQuery() == null ? 200 : 404,
				(ex.getRequestURI().getQuery() == null ? "{\"nome\":\"prova\",\"n\":7}" : "non trovato").getBytes()));
		http.start();
		try {
			Path plain = dir.resolve("http.bin"), secure = dir.resolve("http-secure.bin");
			assertTrue(DBAdapter.getFileFromUrl(base + "/file", plain.toString()).getStatus());
			assertArrayEquals(data, read(plain));
			ResParm rp = DBAdapter.getFileFromUrl(base + "/secure", secure.toString(), USER, PWD);
			assertTrue(rp.getStatus(), rp.getMsg());
			assertArrayEquals(data, read(secure));
			// Wrong credentials are refused, and the call reports a false status.
			assertFalse(DBAdapter.getFileFromUrl(base + "/secure", secure.toString(), USER, "wrong").getStatus());

			rp = DBAdapter.getJSONObjectFromUrl(base + "/json");
			assertTrue(rp.getStatus());
			assertEquals("prova", ((JSONObject) rp.getReturnObj()).getString("nome"));
			rp = DBAdapter.getJSONObjectFromUrl(base + "/json?id=0");
			assertFalse(rp.getStatus());
			assertEquals("non trovato", rp.getMsg());
		} finally {
			// Stops at once, without waiting for exchanges still open.
			http.stop(0);
		}
	}
}
