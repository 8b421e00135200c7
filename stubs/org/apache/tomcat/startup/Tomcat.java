package org.apache.tomcat.startup;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.apache.catalina.Context;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.webresources.DirResourceSet;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.tomcat.util.descriptor.web.ApplicationParameter;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Stand-in for the launcher class that it.quamezo.tomcat.StartTomcat and StopTomcat call by
 * reflection. It is not the project's code and is compiled for runs and tests only: it hands on to
 * embedded Tomcat 9, serving the web application of src/main/webapp with the classes of the build
 * under /WEB-INF/classes, so that the annotated servlets are found.
 * <p>Settings (system properties): tomcat.port (8080), tomcat.shutdownPort (8005),
 * tomcat.webapp (src/main/webapp), tomcat.classes (target/classes), tomcat.contextPath (empty);
 * tomcat.param.NAME sets the context parameter NAME over the one of web.xml (another database, say);
 * tomcat.testWebapp and tomcat.testClasses (unset) add the pages and classes of the tests, as an
 * application built on this code adds its own.
 * <p>With -stop it sends the shutdown command to the running server's shutdown port.
 */
public class Tomcat {

	private static final String SHUTDOWN = "SHUTDOWN";

	public static void main(String[] args) throws Exception {
		int shutdownPort = Integer.getInteger("tomcat.shutdownPort", 8005);
		if (args.length > 0 && "-stop".equals(args[0])) {
			try (Socket socket = new Socket("localhost", shutdownPort); OutputStream out = socket.getOutputStream()) {
				out.write(SHUTDOWN.getBytes(StandardCharsets.US_ASCII));
			}
			return;
		}
		org.apache.catalina.startup.Tomcat tomcat = new org.apache.catalina.startup.Tomcat();
		tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
		tomcat.setPort(Integer.getInteger("tomcat.port", 8080));
		tomcat.getServer().setPort(shutdownPort);
		tomcat.getServer().setShutdown(SHUTDOWN);
		tomcat.getConnector();
		Context ctx = tomcat.addWebapp(System.getProperty("tomcat.contextPath", ""),
				new File(System.getProperty("tomcat.webapp", "src/main/webapp")).getAbsolutePath());
		((StandardJarScanner) ctx.getJarScanner()).setScanClassPath(false);
		for (String name : System.getProperties().stringPropertyNames())
			if (name.startsWith("tomcat.param.")) {
				ApplicationParameter parameter = new ApplicationParameter();
				parameter.setName(name.substring("tomcat.param.".length()));
				parameter.setValue(System.getProperty(name));
				parameter.setOverride(false);
				ctx.addApplicationParameter(parameter);
			}
		WebResourceRoot resources = new StandardRoot(ctx);
		resources.addPreResources(new DirResourceSet(resources, "/WEB-INF/classes",
				new File(System.getProperty("tomcat.classes", "target/classes")).getAbsolutePath(), "/"));
		if (System.getProperty("tomcat.testWebapp") != null)
			resources.addPostResources(new DirResourceSet(resources, "/",
					new File(System.getProperty("tomcat.testWebapp")).getAbsolutePath(), "/"));
		if (System.getProperty("tomcat.testClasses") != null)
			resources.addPostResources(new DirResourceSet(resources, "/WEB-INF/classes",
					new File(System.getProperty("tomcat.testClasses")).getAbsolutePath(), "/"));
		ctx.setResources(resources);
		tomcat.start();
		tomcat.getServer().await();
		tomcat.stop();
		tomcat.destroy();
		// Started as the process's launcher (not from a test thread), the JVM ends with the server:
		// threads that the application leaves running would otherwise keep it alive.
		if ("main".equals(Thread.currentThread().getName()))
			System.exit(0);
	}
}
