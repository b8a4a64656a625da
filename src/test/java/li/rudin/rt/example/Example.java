/*
 * main boots Weld to obtain the injected observable, starts the JDK HttpServer on a cached thread
 * pool, and then feeds input lines into the observable until the input ends. It then stops the
 * server, the threads and the container, in that order. Each request is routed by its query: a
 * mode serves the matching ResourceMapping, and a numeric clientId long-polls that client on the
 * default server for up to 30 s and returns its filtered events as JSON. Any other request gets
 * 400.
 */
package li.rudin.rt.example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ServiceLoader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import li.rudin.rt.api.observable.Observable;
import li.rudin.rt.api.spi.resource.ResourceMapping;
import li.rudin.rt.core.RTServerStore;
import li.rudin.rt.core.client.RTClientImpl;
import li.rudin.rt.core.server.RTServerImpl;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

// Plays the web container for rt-core: serves its resources and the long poll on localhost,
// and sets each line read from standard input on the observable "message".
public class Example {

	/**
	 * A single Jackson mapper shared by all handler threads; a configured ObjectMapper is
	 * thread-safe for writing.
	 */
	private static final ObjectMapper json = new ObjectMapper();

	/**
	 * Filled by Weld only because the instance comes from weld.select rather than new.
	 */
	@Inject
	Observable<String> message;

	public static void main(String[] args) throws Exception {
		WeldContainer weld = new Weld().addBeanClasses(Example.class).initialize();
		Example example = weld.select(Example.class).get();
		int port = Integer.getInteger("port", 8080);
		// Binds to loopback only; a backlog of 0 leaves the queue length to the system default.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// Cached pool: each parked long poll holds a thread for up to 30 s, so a small fixed pool
		// would stall the other requests.
		ExecutorService threads = Executors.newCachedThreadPool();
		http.setExecutor(threads);
		http.createContext("/rt", Example::handle);
		http.start();
		System.out.println("Listening on http://localhost:" + port + "/rt, type lines to send them as 'message'");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// Blocks until the input ends; each line triggers a push to clients.
		for(String line; (line = in.readLine()) != null; ) example.message.set(line);
		http.stop(0);
		threads.shutdownNow();
		weld.shutdown();
	}

	private static String param(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getQuery();
		// Finds name=value at the start or after &, raw and not URL-decoded; a missing query
		// counts as empty. For "mode=script&x=1", mode gives "script".
		Matcher m = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(query == null ? "" : query);
		return m.find() ? m.group(1) : null;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String mode = param(exchange, "mode"), clientId = param(exchange, "clientId");
		if(mode != null) {
			// The providers are scanned again on every request; an unknown mode falls through to
			// 400.
			for(ResourceMapping mapping : ServiceLoader.load(ResourceMapping.class)) {
				if(!mapping.getModeName().equals(mode)) continue;
				try(InputStream in = mapping.getInputStream()) {
					answer(exchange, mapping.getContentType(), in.readAllBytes());
				}
				return;
			}
		} else if(clientId != null && clientId.matches("\\d{1,9}")) {
			// Only 1 to 9 digits pass the check, so parseInt always stays within int range.
			RTServerImpl rt = (RTServerImpl) RTServerStore.getInstance();
			RTClientImpl client = rt.getOrCreate(Integer.parseInt(clientId));
			synchronized (client) {
				// Returns at once if events are queued, otherwise parks up to 30 s; the check and
				// the wait both run under the client's monitor.
				if(!client.available()) client.waitForChange(30000);
			}
			// Drains with the server's filter, so filtered events are discarded, and after a
			// timeout the body is an empty JSON array.
			answer(exchange, "application/json", json.writeValueAsBytes(client.copyAndClear(rt.getFilter())));
			return;
		}
		// -1 means the response has no body.
		exchange.sendResponseHeaders(400, -1);
		exchange.close();
	}

	private static void answer(HttpExchange exchange, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		// The length is known before sending, so the body goes out with a fixed Content-Length.
		exchange.sendResponseHeaders(200, body.length);
		try(OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
