/*
 * Base for REST clients over HTTP GET. search has the subclass build the request URL into a fresh
 * buffer, sends it with commons-httpclient and passes the response to the subclass's parse.
 * Subclasses supply getUrl, build and parse, and can read settings through getString.
 */
package com.norrodor.lib;

import android.util.Log;

import java.io.InputStream;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.methods.GetMethod;

abstract public class RestCommon {
	private ResourceBundle Resource;
	private StringBuffer RequestURL;

	public RestCommon(ResourceBundle Resource) {
		this.Resource = Resource;
	}

	public abstract String getUrl();

	public abstract void build(StringBuffer request);

	public abstract void parse(InputStream is);

	/**
	 * キーを指定してresourceからプロパティ値を取り出す
	 * 指定したキーが存在しない場合はキーの前後に!を付加した文字列を返す
	 * 
	 * @param key
	 *            プロパティキー
	 * @return プロパティ値
	 */
	protected String getString(String key) {
		String str = null;

		try {
			str = Resource.getString(key);
		} catch (MissingResourceException e) {
			str = '!' + key + '!';
		}
		return str;
	}

	public void search() {

		// A new buffer on each call keeps earlier URLs from piling up.
		RequestURL = new StringBuffer();
		build(RequestURL); // RequestURLを構築
		String s = RequestURL.toString();
		Log.d(this.toString(), s);
		HttpClient client = new HttpClient();
		HttpMethodBase method = new GetMethod(s);

		try {

			client.executeMethod(method);
			// Reading the body as a string buffers it, so the stream given to parse reads that
			// buffered copy.
			method.getResponseBodyAsString();
			parse(method.getResponseBodyAsStream());
			method.releaseConnection();

		} catch (Exception e) {

			// 失敗してもプログラムを終了させず、呼び出し元に戻る
			Log.e(this.toString(), s, e);

		}

	}
}
