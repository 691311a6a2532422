/*
 * Stand-in program for the servers the app talks to, none of which can be had here: the column
 * website (ColumnSite), the furigana web service (FuriganaService) and the in-house ad server
 * (AdServer), all on http://localhost:18080/ under a path each. main() runs them until the
 * program is stopped; the tests call start() and stop() themselves.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class StandIns {
	public static final int PORT = 18080;
	private static HttpServer server;

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Stand-ins on http://localhost:" + PORT + "/column/list.html, /furigana, /tgad/schedule.json");
	}

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.createContext("/column/", new ColumnSite());
		server.createContext("/furigana", new FuriganaService());
		server.createContext("/tgad/", new AdServer());
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}
}
