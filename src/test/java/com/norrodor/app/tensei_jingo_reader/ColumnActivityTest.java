/*
 * Robolectric tests of ColumnActivity, the screen that lists a column's sentences and shows the
 * kanji words and readings of the selected one. openColumn reaches that screen the way a user
 * does, through Main's date loading and its Read button, so the tests need the servers that
 * WithStandIns starts. Readings load off the main thread, so keywordsOf waits for them before any
 * assertion. awaitReadings runs after each test and waits until no thread is still inside
 * loadYomi.
 */
package com.norrodor.app.tensei_jingo_reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class ColumnActivityTest extends WithStandIns {
	/** Lets each sentence's reading finish loading before the next test or the stand-ins' stop. */
	@After
	public void awaitReadings() throws Exception {
		awaitNoThreadIn("loadYomi");
	}

	/** Opens the newest column as Main's Read button does. */
	static ColumnActivity openColumn() throws Exception {
		Main main = MainTest.startMain().get();
		MainTest.awaitColumn(main, "http://localhost:18080/column/20261218.html");
		main.onClickRead(null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// setup drives create, start and resume, so the activity is ready for clicks when it is
		// returned.
		return Robolectric.buildActivity(ColumnActivity.class, intent).setup().get();
	}

	/** Waits for the keyword list of the given sentence and gives the list. */
	static ListView keywordsOf(ColumnActivity column, int row) throws Exception {
		ListView keywords = column.findViewById(R.id.list_keyword);
		TenseiJingoContentsRow sentence = (TenseiJingoContentsRow) column.getListView().getItemAtPosition(row);
		// The identity check on the first word ends the wait only when the list holds this
		// sentence's own word objects, not those of a sentence selected before it.
		await(() -> sentence.getYomi() != null && keywords.getAdapter() != null && keywords.getItemAtPosition(0) == sentence.getWordList().get(0));
		return keywords;
	}

	static String text(ListView list, int position, int id) {
		// Builds a fresh row view from the adapter with no view to reuse, then reads the text of
		// the given child.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	static boolean highlighted(ColumnActivity column, int position) {
		ListView list = column.getListView();
		// A selected row is recognised by a background set on its text view; unselected rows have
		// none.
		return list.getAdapter().getView(position, null, list).findViewById(R.id.txt_row).getBackground() != null;
	}

	@Test
	public void upDownAndATapMoveTheSelection() throws Exception {
		ColumnActivity column = openColumn();
		int last = column.getListView().getCount() - 1;
		// The first sentence starts out selected, so Up is disabled and Down is enabled.
		assertTrue(highlighted(column, 0));
		assertFalse(column.findViewById(R.id.btn_up).isEnabled());
		assertTrue(column.findViewById(R.id.btn_down).isEnabled());

		column.onClickDown(null);
		assertTrue(highlighted(column, 1));
		assertFalse(highlighted(column, 0));
		assertTrue(column.findViewById(R.id.btn_up).isEnabled());

		column.onClickUp(null);
		assertTrue(highlighted(column, 0));
		assertFalse(column.findViewById(R.id.btn_up).isEnabled());

		// Tapping the last row selects it; Down is then disabled, and calling it anyway leaves the
		// selection on the last row.
		column.getListView().performItemClick(null, last, last);
		assertTrue(highlighted(column, last));
		assertFalse(column.findViewById(R.id.btn_down).isEnabled());
		column.onClickDown(null);
		assertTrue(highlighted(column, last));
	}

	@Test
	public void theSelectedSentenceGivesItsKanjiWordsAndReadings() throws Exception {
		ColumnActivity column = openColumn();
		ListView keywords = keywordsOf(column, 0);
		// 冬の朝は空気が澄んでいる。
		assertEquals(4, keywords.getCount());
		// Positions 0 and 2 are the first and third kanji words of the sentence, and each carries
		// its reading beside it.
		assertEquals("冬", text(keywords, 0, R.id.txt_kanji));
		assertEquals("ふゆ", text(keywords, 0, R.id.txt_kanji_yomi));
		assertEquals("空気", text(keywords, 2, R.id.txt_kanji));
		assertEquals("くうき", text(keywords, 2, R.id.txt_kanji_yomi));

		column.onClickDown(null);
		// 駅へ向かう道で、白い息を吐きながら歩く人の姿が目立つ。
		assertEquals("駅", text(keywordsOf(column, 1), 0, R.id.txt_kanji));
		// With the read-aloud setting left at its default, no speech engine has been created.
		assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	@Test
	public void aSentenceTappedTwiceBeforeItsReadingsArriveListsEachWordOnce() throws Exception {
		ColumnActivity column = openColumn();
		column.getListView().performItemClick(null, 2, 2);
		// Two taps made before the first load finishes can start two loads of the same sentence.
		column.getListView().performItemClick(null, 2, 2);
		ListView keywords = keywordsOf(column, 2);
		awaitReadings();
		TenseiJingoContentsRow tapped = (TenseiJingoContentsRow) column.getListView().getItemAtPosition(2);
		TenseiJingoContentsRow once = new TenseiJingoContentsRow(tapped.getContentsRow());
		// A separate row loaded once on the test thread gives the expected word count, so
		// duplicates from the double load would show up as a longer list.
		once.loadYomi();
		assertEquals(once.getWordList().size(), keywords.getCount());
	}

	@Test
	public void anEarlierSentenceLoadingLastLeavesTheKeywordsToTheSelectedOne() throws Exception {
		ColumnActivity column = openColumn();
		ListView keywords = keywordsOf(column, 0);
		column.onClickDown(null);
		column.onClickUp(null);
		awaitReadings();
		// The short sleep followed by an idle lets any result still being posted from the second
		// sentence's load reach the main thread before the check.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		TenseiJingoContentsRow first = (TenseiJingoContentsRow) column.getListView().getItemAtPosition(0);
		// The first sentence was selected last, so its words must remain even when the other
		// sentence's readings arrived later.
		assertSame(first.getWordList().get(0), keywords.getItemAtPosition(0));
	}

	@Test
	public void readsTheSentenceAloudWithTheSettingOn() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(RuntimeEnvironment.getApplication().getString(R.string.key_yomi), true).commit();
		ColumnActivity column = openColumn();
		keywordsOf(column, 0);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The spoken text is each word's reading followed by one space.
		assertEquals("ふゆの あさは くうきが すんで いる 。 ", shadowOf(tts).getLastSpokenText());
	}

	@Test
	public void tappingAKeywordLooksItUpInTheDictionary() throws Exception {
		ColumnActivity column = openColumn();
		// Position 2 holds 空気, which the expected dictionary URL carries encoded as UTF-8.
		keywordsOf(column, 0).performItemClick(null, 2, 2);
		Intent intent = shadowOf(column).getNextStartedActivity();
		Dictionary dictionary = Robolectric.buildActivity(Dictionary.class, intent).setup().get();
		assertEquals(dictionary.getString(R.string.str_dictionary_url) + URLEncoder.encode("空気", "UTF-8"),
				shadowOf((android.webkit.WebView) dictionary.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void menuInfoShowsTheVersion() throws Exception {
		MainTest.assertInfoDialog(openColumn());
	}
}
