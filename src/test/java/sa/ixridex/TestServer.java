package sa.ixridex;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Serves answers on loopback as the JVM's http proxy, so the app's plain-http URLs reach it with
 * their real host and path. An answer of null gives 404. Stop it in the test's @After.
 */
public class TestServer {

	public interface Answer {
		String answer(String method, URI uri, String body);
	}

	private final HttpServer server;

	public TestServer(final Answer answer) throws IOException {
		// Port 0 lets the system choose a free port; the chosen one is read back for the proxy
		// property.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			String reply = answer.answer(exchange.getRequestMethod(), exchange.getRequestURI(),
					body.toString(StandardCharsets.UTF_8));
			byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
			// A length of -1 sends no body, as a null or empty reply needs; 0 would announce a
			// chunked body instead.
			exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		// Set only once the server is listening, so the port is known.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}
}
