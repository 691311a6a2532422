package com.norrodor.app.tensei_jingo_reader;

import static org.junit.Assert.*;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Test
	public void opensWithDateSpinnerReadButtonAndWebView() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertTrue(main.findViewById(R.id.spn_date_select) instanceof Spinner);
		assertTrue(main.findViewById(R.id.btn_read) instanceof Button);
		assertTrue(main.findViewById(R.id.webview) instanceof WebView);
	}
}
