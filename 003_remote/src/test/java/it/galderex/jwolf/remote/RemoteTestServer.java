package it.galderex.jwolf.remote;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Embedded Jetty on a free loopback port with the servlets mapped as a web app maps them.
 */
final class RemoteTestServer {

	private final Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
	final String base;

	RemoteTestServer() throws Exception {
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/app");
		ServletHolder rest = context.addServlet(CXFRestServlet.class, "/rest/*");
		rest.setInitParameter("jaxrs.scope", "prototype");
		rest.setInitOrder(1);
		context.addServlet(CXFSoapServlet.class, "/soap/*").setInitOrder(2);
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/app";
	}

	void stop() throws Exception {
		server.stop();
	}

	/**
	 * @return the status code, a space and the body of a GET of base + path
	 */
	String get(String path, String accept) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		connection.setRequestProperty("Accept", accept);
		int status = connection.getResponseCode();
		try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			return status + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
