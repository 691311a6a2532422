/*
 * Tests HtmlParser's link, line and table matching on small pieces of inline HTML and text.
 */
package com.norrodor.lib.net.html;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class HtmlParserTest {
	@Test
	public void findsLinksWhoseWholeTextMatches() {
		HtmlParser parser = new HtmlParser();
		parser.parse("<ul><li><a href=\"a.html\">12月18日付</a></li><li><a href=\"b.html\">12月18日付の記事</a></li>"
				+ "<li><a href=\"list.html\">一覧</a></li></ul>", "UTF-8");
		assertEquals(3, parser.getLinks().size());
		// The pattern must match the whole link text, so the link with extra words after the date
		// is left out.
		assertEquals(1, parser.getLinksPatternMatch("[0-9]+月[0-9]+日付").size());
		assertEquals("a.html", parser.getLinksPatternMatch("[0-9]+月[0-9]+日付").get(0).getLink());
	}

	@Test
	public void picksLinesThatContainOrMatch() {
		String text = "price: 100\nno price\ntotal 300\n";
		// getLineStartWith keeps every line that contains the text anywhere, as the second line
		// shows.
		assertEquals(Arrays.asList("price: 100", "no price"), HtmlParser.getLineStartWith(text, "price"));
		// "price: 100" fails the whole-line match because of its colon.
		assertEquals(Arrays.asList("total 300"), HtmlParser.getLinePatternMatch(text, "[a-z]+ [0-9]+"));
	}

	@Test
	public void findsMatchesInTableRows() {
		HtmlParser parser = new HtmlParser();
		parser.parse("<table><tr><td>りんご</td><td>120円</td></tr><tr><td>みかん</td><td>80円</td></tr></table>", "UTF-8");
		// Matches are gathered cell by cell across the table's rows, in order.
		assertEquals(Arrays.asList("120円", "80円"),
				HtmlParser.getStringPatternMatch(parser.getTables().get(0), "[0-9]+円"));
	}
}
