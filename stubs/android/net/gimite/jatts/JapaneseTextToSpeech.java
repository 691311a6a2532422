/*
 * Stand-in for the Japanese speech engine, which no registry serves: it hands the text on to
 * Android's own android.speech.tts.TextToSpeech.
 */
package net.gimite.jatts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;

public class JapaneseTextToSpeech {
	private TextToSpeech tts;

	public JapaneseTextToSpeech(Context context, TextToSpeech.OnInitListener listener) {
		tts = new TextToSpeech(context, listener);
	}

	public int speak(String text, int queueMode, HashMap<String, String> params) {
		return tts.speak(text, queueMode, params);
	}

	public void shutdown() {
		tts.shutdown();
	}
}
