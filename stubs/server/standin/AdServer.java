/*
 * Stand-in for the in-house ad server: serves the ad schedule (schedule.json) and the ads' images
 * from the folder stubs/tgad.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

class AdServer implements HttpHandler {
	static final Path FOLDER = Paths.get("stubs", "tgad");

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/tgad/".length());
		Path file = FOLDER.resolve(name);
		if (name.isEmpty() || name.contains("/") || !Files.isRegularFile(file)) {
			StandIns.send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		StandIns.send(exchange, 200, name.endsWith(".json") ? "application/json" : "image/png", Files.readAllBytes(file));
	}
}
