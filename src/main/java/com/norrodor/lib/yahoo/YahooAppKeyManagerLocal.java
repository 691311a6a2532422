/*
 * Fills Keys from five built-in strings, so getCycleKey rotates through them in this order.
 */
package com.norrodor.lib.yahoo;

import java.util.ArrayList;

/**
 * 組み込みのKeyを使う
 */

public class YahooAppKeyManagerLocal extends YahooAppKeyManager {
	@Override
	public void search() {
		Keys = new ArrayList<String>();
		
		Keys.add("YOUR_YAHOO_APP_ID_1");
		Keys.add("YOUR_YAHOO_APP_ID_2");
		Keys.add("YOUR_YAHOO_APP_ID_3");
		Keys.add("YOUR_YAHOO_APP_ID_4");
		Keys.add("YOUR_YAHOO_APP_ID_5");
	}
}
