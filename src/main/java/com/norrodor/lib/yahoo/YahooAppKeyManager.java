/*
 * Holds a process-wide list of Yahoo application keys and hands them out in rotation. getInstance
 * creates the one shared instance as the built-in-key subclass and fills it through search. parse
 * can instead fill Keys from an XML response in which each key element carries one key.
 */
package com.norrodor.lib.yahoo;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Yahoo! API のKeyの管理
 */                   

public class YahooAppKeyManager extends Yahoo{
	private static final String TYPE = "APP_KEY";
	private static YahooAppKeyManager Instance = null;
	private int point = 0;
	protected ArrayList<String> Keys;   
                                      
	
	protected YahooAppKeyManager(){
		
	}
	
	public static YahooAppKeyManager getInstance(){
		if(Instance == null){
			Instance = new YahooAppKeyManagerLocal();
			Instance.search();
		}
		return Instance;
	}
	
	/**
	 * Unlike the base build, this appends no developer key; the URL alone is used.
	 */
	@Override
	public void build(StringBuffer RequestURL) {     
		RequestURL.append(getUrl());
	}
	
	@Override
	public String getUrl() {
		return getString(TYPE+".URL"); //こっちにもURLがある
	}
	
	/**
	 * Hands keys out round-robin: with three keys, successive calls return keys 0, 1 and 2, then
	 * key 0 again. It returns an empty string while Keys is null or has no entry at point.
	 */
	public String getCycleKey() {
		String key = "";
		if(Keys != null && Keys.size() > point){
			key = Keys.get(point);
			point++;
			if(point >= Keys.size())
				point=0;
		}
		return key;
	}
	
	@Override
	public void parse(InputStream responseBody){
		XmlPullParser parser = Xml.newPullParser();
		
		try {
			parser.setInput(responseBody,"UTF-8");

			int eventType = parser.getEventType();
			
			boolean isFinished = false;
			while(eventType != XmlPullParser.END_DOCUMENT && !isFinished){
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					Keys = new ArrayList<String>();
					break;
				case XmlPullParser.END_DOCUMENT:
					isFinished = true;
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if(name.equalsIgnoreCase("key")){
						Keys.add(parser.nextText());
					}
					
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					break;
				}
				eventType = parser.next();
			}
		}catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
