/*
 * Holds one line of article text and turns it into a kana reading for speech. loadYomi removes
 * full-width parenthesised text and line breaks, sends the rest to YahooRubi, keeps in WordList
 * the words whose furigana differs from their surface, and joins the readings into Yomi. read then
 * speaks Yomi through a Japanese TTS engine. read passes Yomi as it stands, so loadYomi or setYomi
 * must run first, or null is spoken.
 */
package com.norrodor.app.tensei_jingo_reader;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import com.norrodor.lib.yahoo.YahooAppKeyManager;
import com.norrodor.lib.yahoo.rubi.Word;
import com.norrodor.lib.yahoo.rubi.YahooRubi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.gimite.jatts.JapaneseTextToSpeech;

public class TenseiJingoContentsRow implements Serializable {
	static final long serialVersionUID = 1L;
	private String ContentsRow = "";
	private String Yomi;
	/**
	 * Words whose reading differs from their written form, appended when loadYomi fetches a
	 * reading; nothing here clears it.
	 */
	private ArrayList<Word> WordList = new ArrayList<Word>();
	/** The engine of the last read, shut down when the next read starts its own. */
	private static JapaneseTextToSpeech mTts;

	public TenseiJingoContentsRow(String row) {
		ContentsRow = row;
	}

	public String getContentsRow() {
		return ContentsRow;
	}

	public void setContentsRow(String contentsRow) {
		ContentsRow = contentsRow;
	}

	public String getYomi() {
		return Yomi;
	}

	public void setYomi(String yomi) {
		Yomi = yomi;
	}

	public ArrayList<Word> getWordList() {
		return WordList;
	}

	public synchronized void loadYomi() {
		if (ContentsRow == null || ContentsRow.length() == 0) {
			// 元の文字列が無ければ読ませない
			return;
		}

		// Yomi doubles as the fetched flag: once set, even to an empty string when the service
		// returns no words, later calls make no request.
		if (Yomi == null) {
			// 一度取得した読み情報は保持しておく
			YahooRubi rubi = new YahooRubi();
			rubi.setDevKey(YahooAppKeyManager.getInstance().getCycleKey());
			rubi.setSentence(deleteOriginYomi(ContentsRow));
			rubi.search();
			ArrayList<Word> list = rubi.getWordList();
			StringBuffer sb = new StringBuffer();
			if (list != null) {
				for (Word word : list) {
					String furigana = word.getFurigana();
					String surface = word.getSurface();

					if (furigana != null && furigana.length() > 0) {

						// A word whose furigana equals its surface adds its text followed by a
						// space and is not recorded in WordList.
						if (!furigana.equals(surface)) {
							WordList.add(word);
							sb.append(furigana);
						} else {
							// 漢字以外の文字は基本原文の文字を読み上げさせる
							sb.append(furigana);
							sb.append(" ");
						}

					} else {
						// A word with no furigana adds its trimmed surface with no separating
						// space.
						sb.append(surface.trim());
					}

				}
			}

			Yomi = sb.toString();
		}
	}

	/**
	 * Removes each full-width parenthesised span plus CR and LF, so 「東京（とうきょう）へ」 is sent as 「東京へ」
	 * on one line.
	 */
	private String deleteOriginYomi(String left) {
		Pattern p = Pattern.compile("（[^）]+）|\\n|\\r", Pattern.MULTILINE);
		Matcher m = p.matcher(left);
		return m.replaceAll("");
	}

	/**
	 * Each call shuts down the previous engine and makes a new one, then flushes the queue and
	 * speaks Yomi on the notification stream with utterance id "1" and speaker "female01".
	 */
	public void read(Context context) {
		// ＴＴＳ読み上げ
		HashMap<String, String> hash = new HashMap<String, String>();
		hash.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_NOTIFICATION));
		hash.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "1");
		hash.put("speaker", "female01");
		if (mTts != null) {
			mTts.shutdown();
		}
		mTts = new JapaneseTextToSpeech(context, null);
		mTts.speak(Yomi, TextToSpeech.QUEUE_FLUSH, hash);
	}

}
