/*
 * Requests readings for a sentence and parses the XML reply into Word objects. setSentence must be
 * called before build, which adds the base URL, the developer key and the URL-encoded sentence.
 * setParam appends to the buffer that build stores, so it works only after build. parse hands each
 * Word element to parseWordTag, which uses ignoreTag to skip SubWord blocks.
 */
package com.norrodor.lib.yahoo.rubi;

import android.util.Xml;

import com.norrodor.lib.yahoo.Yahoo;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class YahooRubi extends Yahoo {
	private static final String TYPE = "RUBI";
	private String Sentence;
	private ArrayList<Word> WordList;
	private StringBuffer RequestURL;

	@Override
	public void build(StringBuffer RequestURL) {
		if (Sentence == null) {
			throw new IllegalArgumentException();
		}
		this.RequestURL = RequestURL;
		super.build(RequestURL);
		setParam("SENTENCE", URLEncoder.encode(Sentence));
	}

	@Override
	public String getUrl() {
		return getString(TYPE + ".URL"); // こっちにもURLがある
	}

	/**
	 * The parameter name comes from the resource entry RUBI.<strParam>. The value is appended as
	 * given, so callers must encode it first, as build does for the sentence.
	 */
	public void setParam(String strParam, String strValue) {
		String str = getString(TYPE + "." + strParam);
		RequestURL.append(str + "=" + strValue);
		RequestURL.append("&");
	}

	public String getSentence() {
		return Sentence;
	}

	public void setSentence(String sentence) {
		Sentence = sentence;
	}

	public ArrayList<Word> getWordList() {
		return WordList;
	}

	@Override
	public void parse(InputStream responseBody) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(responseBody, "UTF-8");

			int eventType = parser.getEventType();

			boolean isFinished = false;
			while (eventType != XmlPullParser.END_DOCUMENT && !isFinished) {
				Word word = null;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// A new list is made at the start of each document, so a second parse drops
					// the words from the first.
					WordList = new ArrayList<Word>();
					break;
				case XmlPullParser.END_DOCUMENT:
					isFinished = true;
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equalsIgnoreCase("Word")) {
						word = new Word();
						// parseWordTag returns positioned on </Word>, so the next() below moves
						// past it and the END_TAG case is not reached for that element.
						parseWordTag(parser, word);
						WordList.add(word);
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("Word")) {
						WordList.add(word);
					}
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Starts on the <Word> start tag and reads Surface, Furigana and Roman text until the matching
	 * end tag or the end of the document. Skipping SubWord keeps its nested fields from
	 * overwriting the outer word's values.
	 */
	private void parseWordTag(XmlPullParser parser, Word word) {
		try {
			boolean isFinished = false;
			int eventType = parser.getEventType();

			while (!isFinished) {
				switch (eventType) {
				case XmlPullParser.END_DOCUMENT:
					isFinished = true;
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equalsIgnoreCase("Surface")) {
						word.setSurface(parser.nextText());
					} else if (name.equalsIgnoreCase("Furigana")) {
						word.setFurigana(parser.nextText());
					} else if (name.equalsIgnoreCase("Roman")) {
						word.setRoman(parser.nextText());
					} else if (name.equalsIgnoreCase("SubWord")) {
						ignoreTag(parser, "SubWord");
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("Word")) {
						isFinished = true;
					}
					break;
				}
				// 終了タグで止め、その次のイベントは呼び出し元に読ませる
				if (!isFinished) {
					eventType = parser.next();
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Advances from the current event to the first end tag named ignore_tag, or to the end of the
	 * document, and leaves the parser there so the caller's next() moves past it.
	 */
	private void ignoreTag(XmlPullParser parser,String ignore_tag){
		try{
			boolean isFinished = false;
			int eventType = parser.getEventType();
			while (!isFinished) {
				switch (eventType) {
				case XmlPullParser.END_DOCUMENT:
					isFinished = true;
					break;
				case XmlPullParser.END_TAG:
					String name = parser.getName();
					if (name.equalsIgnoreCase(ignore_tag)) {
						isFinished = true;
					}
					break;
				}
				if (!isFinished) {
					eventType = parser.next();
				}
			}
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
