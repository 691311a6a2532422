/*
 * Tests YahooRubi, which parses a reading service's XML into Word objects and calls that service,
 * and YahooAppKeyManager, which hands out keys in rotation. The parsing tests read XML built in
 * memory; the search test stops the StandIns servers so the call fails.
 */
package com.norrodor.lib.yahoo;

import static org.junit.Assert.*;

import com.norrodor.lib.yahoo.rubi.Word;
import com.norrodor.lib.yahoo.rubi.YahooRubi;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class YahooTest {
	static ByteArrayInputStream xml(String... lines) {
		// Lines are joined with newlines and encoded as UTF-8, which matches the encoding the XML
		// declares.
		return new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void eachWordKeepsItsOwnSurfaceAndFuriganaPastItsSubWords() {
		YahooRubi rubi = new YahooRubi();
		rubi.parse(xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "<ResultSet>", "<Result>", "<WordList>",
				"<Word>", "<Surface>今日</Surface>", "<Furigana>きょう</Furigana>", "<Roman>kyou</Roman>",
				"<SubWordList>", "<SubWord>", "<Surface>今</Surface>", "<Furigana>きょ</Furigana>", "</SubWord>",
				"<SubWord>", "<Surface>日</Surface>", "<Furigana>う</Furigana>", "</SubWord>", "</SubWordList>",
				"</Word>", "<Word>", "<Surface>は</Surface>", "</Word>", "</WordList>", "</Result>", "</ResultSet>"));
		// Sub-word surfaces and readings must not replace those of their parent word, and they add
		// no words of their own.
		ArrayList<Word> words = rubi.getWordList();
		assertEquals(2, words.size());
		assertEquals("今日", words.get(0).getSurface());
		assertEquals("きょう", words.get(0).getFurigana());
		assertEquals("kyou", words.get(0).getRoman());
		assertEquals("は", words.get(1).getSurface());
		// A word without a Furigana element has a null reading, not an empty one.
		assertNull(words.get(1).getFurigana());
	}

	@Test
	public void wordsWrittenTogetherAreEachReadOnce() {
		YahooRubi rubi = new YahooRubi();
		// Here the SubWord sits directly inside Word, with no SubWordList around it.
		rubi.parse(xml("<ResultSet><Result><WordList><Word><Surface>今日</Surface><Furigana>きょう</Furigana>"
				+ "<SubWord><Surface>今</Surface></SubWord></Word><Word><Surface>は</Surface></Word>"
				+ "<Word><Surface>晴</Surface><Furigana>は</Furigana></Word></WordList></Result></ResultSet>"));
		ArrayList<Word> words = rubi.getWordList();
		assertEquals(3, words.size());
		assertEquals("今日", words.get(0).getSurface());
		assertEquals("は", words.get(1).getSurface());
		assertEquals("晴", words.get(2).getSurface());
		// The third word's reading is the same text as the second word's surface, and the two stay
		// separate.
		assertEquals("は", words.get(2).getFurigana());
	}

	@Test
	public void aSearchWithTheServiceDownReturnsWithNoWords() {
		StandIns.stop();
		YahooRubi rubi = new YahooRubi();
		rubi.setSentence("今日は晴れ。");
		rubi.search();
		// A failed call leaves the list null rather than empty.
		assertNull(rubi.getWordList());
	}

	@Test
	public void theBuiltInKeysComeInRotation() {
		// The shared instance may already have handed out keys through earlier calls, so the
		// rotation is checked from wherever it currently stands.
		YahooAppKeyManager manager = YahooAppKeyManager.getInstance();
		String first = manager.getCycleKey();
		ArrayList<String> seen = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			String key = manager.getCycleKey();
			assertFalse(key.isEmpty() || key.equals(first) || seen.contains(key));
			seen.add(key);
		}
		// Four distinct keys after the first, followed by the first again, show a cycle of exactly
		// five distinct keys.
		assertEquals(first, manager.getCycleKey());
	}

	@Test
	public void parseReadsAKeyListIntoTheRotation() {
		YahooAppKeyManager manager = new YahooAppKeyManager();
		// A manager built directly starts with no keys and returns an empty string.
		assertEquals("", manager.getCycleKey());
		manager.parse(xml("<KeyList>", "<Key>a</Key>", "<Key>b</Key>", "</KeyList>"));
		// Keys come out in document order and wrap back to the first.
		assertEquals("a", manager.getCycleKey());
		assertEquals("b", manager.getCycleKey());
		assertEquals("a", manager.getCycleKey());
	}
}
