/*
 * Tests WebClient against an HTTP server run inside the test JVM on a free port. A single handler
 * serves every path: a page with two links and three forms, a redirect, two meta refreshes, a
 * second page and a POST sink, all encoded as EUC-JP. WebClient keeps the current page and URL
 * between calls, so each test chains GETs, link follows and posts. The handler stores the path and
 * body it received in static fields, which the tests then check.
 */
package com.norrodor.lib.net.client;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandIns;

public class WebClientTest {
	static HttpServer server;
	static String base;
	static String posted;
	static String postedTo;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system choose a free port, and base is built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		base = "http://localhost:" + server.getAddress().getPort();
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// The three forms differ only in their action: absolute, relative, and none.
			String page = "<html><body><p>見出し</p><a href=\"next\">次へ</a><a href=\"moved\">移動</a>"
					+ "<form name=\"f\" action=\"/post\" method=\"post\"><input name=\"q\" value=\"a\"></form>"
					+ "<form name=\"r\" action=\"post\" method=\"post\"><input name=\"q\" value=\"a\"></form>"
					+ "<form name=\"s\" method=\"post\"><input name=\"q\" value=\"a\"></form></body></html>";
			// Branch order matters: a path ending in moved redirects for any method, and only
			// paths that match no earlier branch reach the POST case.
			if (path.endsWith("/moved")) {
				// The redirect keeps the directory, so /sub/moved goes to /sub/page.
				exchange.getResponseHeaders().set("Location", path.replace("moved", "page"));
				exchange.sendResponseHeaders(302, -1);
				return;
			} else if (path.equals("/refresh")) {
				page = "<html><head><meta http-equiv=\"REFRESH\" content=\"0;URL=" + base + "/next\"></head></html>";
			} else if (path.endsWith("/again")) {
				// A refresh that points back at its own page, used to check that such a refresh is
				// not followed.
				page = "<html><head><meta http-equiv=\"REFRESH\" content=\"60;URL=again\"></head></html>";
			} else if (path.endsWith("/next")) {
				page = "<html><body><p>次の頁</p></body></html>";
			} else if (exchange.getRequestMethod().equals("POST")) {
				postedTo = path;
				// ISO-8859-1 maps the body bytes one to one onto characters, so the form encoding
				// is compared exactly as it was sent.
				posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
				page = "<html><body><p>送信済み</p></body></html>";
			}
			StandIns.send(exchange, 200, "text/html", page.getBytes("EUC-JP"));
		});
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	static WebClient client() {
		WebClient client = new WebClient();
		// Matches the EUC-JP bytes the server sends, so the Japanese text decodes.
		client.setEncode("EUC_JP");
		return client;
	}

	@Test
	public void getsAPageThroughARedirectInItsEncodingAndResolvesLinksAgainstIt() throws Exception {
		WebClient client = client();
		client.doGetMethod(base + "/sub/moved");
		assertTrue(client.getHtml().contains("<p>見出し</p>"));
		assertEquals(base + "/sub/page", client.getUrl());
		// The moved link resolves against the current page to /sub/moved, which redirects back to
		// /sub/page.
		client.goLink("移動");
		assertEquals(base + "/sub/page", client.getUrl());
		client.goLink("次へ");
		assertEquals(base + "/sub/next", client.getUrl());
		assertTrue(client.getHtml().contains("次の頁"));
	}

	@Test
	public void followsAMetaRefreshButNotOneToItself() throws Exception {
		WebClient client = client();
		client.doGetMethod(base + "/refresh");
		assertTrue(client.getHtml().contains("次の頁"));
		client.doGetMethod(base + "/sub/again");
		assertEquals(base + "/sub/again", client.getUrl());
	}

	@Test
	public void followsALinkByItsTextAndRefusesAMissingOne() throws Exception {
		WebClient client = client();
		client.doGetMethod(base + "/page");
		client.goLink("次へ");
		assertEquals(base + "/next", client.getUrl());
		assertTrue(client.getHtml().contains("次の頁"));
		// The second page has no link with that text.
		assertThrows(IllegalArgumentException.class, () -> client.goLink("次へ"));
	}

	@Test
	public void postsAFilledForm() throws Exception {
		WebClient client = new WebClient();
		client.doGetMethod(base + "/page");
		client.setValue("f", "q", "b");
		// Here the form is named by its action instead of its name; the added field follows the
		// existing one in the posted body.
		client.setValue("/post", "extra", "c");
		client.doPostMethod("f");
		assertEquals("q=b&extra=c", posted);
		assertEquals("/post", postedTo);
		// Asking for a form name that no form on the page has throws.
		assertThrows(IllegalArgumentException.class, () -> client.getForm("g"));
	}

	@Test
	public void postsAFormToAnActionRelativeToThePage() throws Exception {
		WebClient client = new WebClient();
		client.doGetMethod(base + "/dir/page");
		client.doPostMethod("r");
		assertEquals("/dir/post", postedTo);
		assertEquals("q=a", posted);
		client.doGetMethod(base + "/dir/page");
		client.doPostMethod("s");
		// A form without an action posts to the page's own path.
		assertEquals("/dir/page", postedTo);
	}

	@Test
	public void tellsTheEncodingOfRawText() throws Exception {
		String text = "日本語の文章です。";
		// Decoding the bytes as ISO-8859-1 gives one character per byte, which is the raw form
		// that getEncodeType inspects.
		assertEquals("EUC_JP", WebClient.getEncodeType(new String(text.getBytes("EUC-JP"), "ISO-8859-1")));
		assertEquals("Shift_JIS", WebClient.getEncodeType(new String(text.getBytes("Shift_JIS"), "ISO-8859-1")));
	}
}
