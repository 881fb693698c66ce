package it.galderex.jwolf.web;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.exception.AuthenticationException;
import it.galderex.jwolf.service.authentication.Credentials;
import it.galderex.jwolf.utils.StringUtils;
import it.galderex.jwolf.web.servlet.JWContextLoaderListener;
import it.galderex.jwolf.web.servlet.JWSessionEnhancerFilter;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;

/**
 * Embedded Jetty on 127.0.0.1 and a free port, with the context a web.xml would give: the
 * listener naming WebTestConfiguration, the session filter on every path, and ProbeServlet
 * answering what the test's probe returns.
 */
public abstract class WebTestSupport {

	/** Runs inside the request, behind the filters. */
	public interface Probe {
		String run(HttpServletRequest request) throws Exception;
	}

	public static volatile Probe probe = request -> "ok";
	protected static Server server;
	protected static String base;

	/** Writes what the probe returns; an AuthenticationException gives 403, anything else 500. */
	public static class ProbeServlet extends HttpServlet {
		@Override
		protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
			try {
				response.getWriter().print(probe.run(request));
			} catch (AuthenticationException e) {
				response.setStatus(403);
				response.getWriter().print(e.getMessage());
			} catch (Throwable e) {
				response.setStatus(500);
				response.getWriter().print(StringUtils.stackTraceToString(e));
			}
		}
	}

	protected static ServletContextHandler context() {
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setInitParameter("jwConfigurations", WebTestConfiguration.class.getName());
		context.addEventListener(new JWContextLoaderListener());
		filter(context, JWSessionEnhancerFilter.class, "/*");
		context.addServlet(ProbeServlet.class, "/*");
		return context;
	}

	/** Maps a filter after those already mapped, with init-params given as name, value pairs. */
	protected static void filter(ServletContextHandler context, Class<? extends Filter> filter, String path, String... params) {
		FilterHolder holder = new FilterHolder(filter);
		for (int i = 0; i < params.length; i += 2) {
			holder.setInitParameter(params[i], params[i + 1]);
		}
		context.addFilter(holder, path, EnumSet.of(DispatcherType.REQUEST));
	}

	protected static void start(ServletContextHandler context) throws Exception {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(0);
		server.addConnector(connector);
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		if (server != null) {
			server.stop();
		}
	}

	/** A browser of its own: it keeps the session cookie across its requests. */
	protected static HttpClient browser() {
		return HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).cookieHandler(new CookieManager()).build();
	}

	/** Sends an empty-bodied request, headers given as name, value pairs. */
	protected static HttpResponse<String> send(HttpClient browser, String method, String path, String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).method(method, HttpRequest.BodyPublishers.noBody());
		for (int i = 0; i < headers.length; i += 2) {
			request.header(headers[i], headers[i + 1]);
		}
		return browser.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	protected static HttpResponse<String> get(HttpClient browser, String path, String... headers) throws Exception {
		return send(browser, "GET", path, headers);
	}

	/** Logs the credentials in: "user/pwd@domain:host -> logged user", or "none" without them. */
	protected static String login(Credentials credentials) throws AuthenticationException {
		if (credentials == null) {
			return "none";
		}
		return credentials.getUser() + "/" + credentials.getPwd() + "@" + credentials.getDomain() + ":" + credentials.getHost()
				+ " -> " + JWApplication.getLoginService().login(credentials).getId();
	}
}
