/*
 * Stand-in for the column website: a list page of dated links, newest first, and a page for each
 * column, built from the text files in stubs/columns (one file a date, named yyyyMMdd.txt). Pages go
 * out as EUC-JP bytes with no charset in Content-Type, as the site sends them.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class ColumnSite implements HttpHandler {
	static final Path FOLDER = Paths.get("stubs", "columns");

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/column/".length());
		String page;
		if (name.equals("list.html")) {
			page = listPage();
		} else {
			Path file = FOLDER.resolve(name.replace(".html", ".txt"));
			if (!name.matches("[0-9]{8}\\.html") || !Files.exists(file)) {
				StandIns.send(exchange, 404, "text/html", new byte[0]);
				return;
			}
			page = columnPage(name.substring(0, 8), Files.readString(file, StandardCharsets.UTF_8));
		}
		StandIns.send(exchange, 200, "text/html", page.getBytes("EUC-JP"));
	}

	private String listPage() throws IOException {
		List<String> dates;
		try (Stream<Path> files = Files.list(FOLDER)) {
			dates = files.map(f -> f.getFileName().toString().replace(".txt", ""))
					.sorted((a, b) -> b.compareTo(a)).collect(Collectors.toList());
		}
		StringBuilder sb = new StringBuilder("<html><head><title>コラム</title></head><body>\n<a href=\"list.html\">一覧</a>\n<ul>\n");
		for (String date : dates) {
			sb.append("<li><a href=\"").append(date).append(".html\">").append(label(date)).append("</a></li>\n");
		}
		return sb.append("</ul>\n</body></html>\n").toString();
	}

	private String columnPage(String date, String body) {
		return "<html><head><title>" + label(date) + "</title></head><body>\n<p>" + label(date) + "</p>\n<p>" + body
				+ "</p>\n<p><a href=\"list.html\">一覧へ戻る</a></p>\n</body></html>\n";
	}

	/** yyyyMMdd as the site labels it, e.g. 12月8日付 */
	private static String label(String date) {
		return Integer.parseInt(date.substring(4, 6)) + "月" + Integer.parseInt(date.substring(6, 8)) + "日付";
	}
}
