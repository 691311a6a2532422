/*
 * A small scripted browser over commons-httpclient. doGetMethod and doPostMethod fetch a page,
 * follow up to five HTTP redirects and any meta refresh, and keep the final URL, the decoded HTML
 * and an HtmlParser of it. Later calls rely on that state: goLink resolves a link against the
 * current URL, setValue edits inputs of a form on the parsed page, and doPostMethod submits that
 * form with any extra values. A page must be loaded before goLink, getForm, setValue or
 * doPostMethod, since they read the parser. One HttpClient serves all requests, so its state such
 * as cookies carries over.
 */
package com.norrodor.lib.net.client;

import com.norrodor.lib.net.html.HtmlParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.htmlparser.tags.FormTag;
import org.htmlparser.tags.InputTag;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.tags.MetaTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.SimpleNodeIterator;

public class WebClient{
	private HttpClient client;
	private String url;
	private String html;
	private String encode;
	private HtmlParser parser;
	/**
	 * Values for names with no matching input; all are sent with the next POST, whichever form it
	 * targets, and then cleared.
	 */
	HashMap<String, String> CustomInputs = new HashMap<String, String>();

	public WebClient(){
		client = new HttpClient();
	}

	public void doGetMethod(String url) throws IOException{
		this.url = url;

		HttpMethodBase method = new GetMethod(url);

		executeMethod(method);
		checkMetaRefresh();
	}

	public void goLink(String linkname) throws IOException{
		for(LinkTag ltag : parser.getLinks()){
			if(ltag.getLinkText().equals(linkname)){
				try {
					URI uri = new URI(url);
					String link = uri.resolve(ltag.getLink()).toString();
					doGetMethod(link);
					return;
				} catch (URISyntaxException e) {
					throw new RuntimeException(e);
				}
			}
		}
		throw new IllegalArgumentException("Aタグ:" + linkname + "がページ内に存在しません！");
	}

	public FormTag getForm(String idtf){
		for(FormTag ftag : parser.getForms()){
			// A form matches when its action starts with idtf or its name equals idtf; the first
			// match in page order is returned.
			if((ftag.getAttribute("action")!=null && ftag.getAttribute("action").startsWith(idtf))||
					(ftag.getFormName() != null && ftag.getFormName().equals(idtf))){
				return ftag;
			}
		}
		throw new IllegalArgumentException("Formタグ:" + idtf + "がページ内に存在しません！");
	}

	/**
	 * フォーム内の入力欄に値を設定する。該当する入力欄が無い場合は送信時の追加パラメータとして保持する。
	 * 
	 * @param formname フォームのname属性またはaction属性
	 * @param inputname 入力欄のname属性
	 * @param value 設定する値
	 */
	public void setValue(String formname, String inputname, String value){
		FormTag ftag = getForm(formname);
		NodeList nodes = ftag.getFormInputs();
		SimpleNodeIterator iterator = nodes.elements();
		while(iterator.hasMoreNodes()){
			InputTag itag = (InputTag) iterator.nextNode();
			if(itag.getAttribute("name")!=null &&
					itag.getAttribute("name").equals(inputname)){
				// The value lives in the parsed tag, so it is lost once another request replaces
				// the parser.
				itag.setAttribute("value", value);
				return;
			}
		}
		CustomInputs.put(inputname, value);
	}

	public void doPostMethod(String formname){
		FormTag ftag = getForm(formname);

		try{
			// action の無いフォームは現在のページへ送信する
			String url = ftag.getAttribute("action") != null ? ftag.getAttribute("action") : this.url;
			if(!url.startsWith("/")){
				url = URI.create(this.url).resolve(url).toString();
			}else{
				// The split must give exactly two parts, so a URL with a second "//" is rejected.
				String[] s1 = this.url.split("//");
				if(s1 == null || s1.length != 2){
					throw new RuntimeException("URLが不正です。");
				}
				String[] s2 = s1[1].split("/");
				if(s2 != null && s2.length>0){
					url = s1[0] + "//" + s2[0] + url ;
				}
			}

			PostMethod method = new PostMethod(url);
			NodeList nodes = ftag.getFormInputs();
			SimpleNodeIterator iterator = nodes.elements();
			while(iterator.hasMoreNodes()){
				InputTag itag = (InputTag) iterator.nextNode();
				// Each named input is sent with its current value attribute, including values set
				// by setValue; unnamed inputs are skipped.
				if(itag.getAttribute("name")!=null){
					method.addParameter(itag.getAttribute("name"), itag.getAttribute("value"));
				}
			}
			Set<Map.Entry<String, String>> set = CustomInputs.entrySet();
			for(Iterator<Map.Entry<String, String>> entrys = set.iterator(); entrys.hasNext();){
				Map.Entry<String, String> entry = entrys.next();
				method.addParameter(entry.getKey(), entry.getValue());
			}
			// Cleared so extra values do not carry into later posts.
			CustomInputs.clear();

			executeMethod(method);
			checkMetaRefresh();
		}catch(IOException e){
			throw new RuntimeException(e);
		}
	}

	public HtmlParser getParser(){
		return this.parser;
	}

	public String getHtml(){
		return html;
	}

	public String getUrl(){
		return url;
	}

	public String getEncode() {
		return encode;
	}

	public void setEncode(String encode) {
		this.encode = encode;
	}

	/**
	 * 文字列のエンコードを判定するメソッドです。
	 * 
	 * @param rawString エンコードの判断を行う文字列オブジェクト
	 * @return JISAutoDetectでのデコード結果と一致した最初のエンコード名。一致するものが無い場合はnull
	 */
	public static String getEncodeType(String rawString){
		ArrayList<String> encodeType = new ArrayList<String>();
		encodeType.add("UTF-8");
		encodeType.add("UTF-16");
		encodeType.add("Shift_JIS");
		encodeType.add("EUC_JP");
		encodeType.add("SJIS");
		encodeType.add("MS932");
		encodeType.add("ISO2022JP");
		encodeType.add("JIS0201");
		encodeType.add("JIS0208");
		encodeType.add("JIS0212");
		encodeType.add("Cp930");
		encodeType.add("Cp939");
		encodeType.add("Cp942");
		encodeType.add("Cp943");
		encodeType.add("Cp33722");

		String encode;

		for(Iterator<String> iter = encodeType.iterator();iter.hasNext();){
			encode = iter.next();
			String specificEncoded;
			String autoEncoded;

			try{
				// Both decodings turn the string's chars back into bytes through ISO-8859-1; the
				// first candidate in list order that matches the JISAutoDetect result wins, and
				// unsupported names are skipped.
				specificEncoded = new String(rawString.getBytes("iso-8859-1"), encode);
				autoEncoded = new String(rawString.getBytes("iso-8859-1"), "JISAutoDetect");
				if(specificEncoded.equals(autoEncoded)){
					return encode;
				}
			}catch(UnsupportedEncodingException e){
				continue;
			}

		}
		return null;
	}
	
	/**
	 * Sends the request, follows redirects, then replaces url, html and parser with the final
	 * page.
	 */
	private void executeMethod(HttpMethodBase method) throws IOException{

		// エンコード指定がある場合はリクエストヘッダにも文字コードを付ける
		if(encode != null && !encode.equals("")){
			method.setRequestHeader("Content-Type", "text/html;charset=" + encode);
		}

		try {
			int redirect = 0;
			while (true) {
				client.executeMethod(method);

				// The counter rises on each redirect response, so five are followed and a sixth
				// redirect response is kept as the page.
				if (!isRedirect(method.getStatusCode()) || ++redirect > 5) {
					break;
				}

				Header locationHeader = method.getResponseHeader("location");
				org.apache.commons.httpclient.URI redirectUri;
				try {
					// A missing or malformed Location header throws here and ends the loop,
					// keeping the redirect response as the page.
					redirectUri = new org.apache.commons.httpclient.URI(locationHeader.getValue(), true);
					if (redirectUri.isRelativeURI()) {
						// A relative location resolves against the URI of the request that got the
						// redirect.
						redirectUri = new org.apache.commons.httpclient.URI(method.getURI(), redirectUri);
					}

				} catch (Exception e) {
					break;
				}
				method.releaseConnection();
				// Each redirect is followed with a plain GET, even after a POST, and without the
				// charset header set above.
				method = new GetMethod(redirectUri.toString());
			}
			// url becomes the final address, so later relative links and actions resolve against
			// it.
			url = method.getURI().toString();

			parser = new HtmlParser();
			String charset;
			if(encode != null && !encode.equals("")){
				// With a fixed encoding the body is turned back into bytes through ISO-8859-1 and
				// decoded as encode, and the parser is given encode as its charset.
				html = new String(method.getResponseBodyAsString().getBytes("iso-8859-1"),encode);
				charset = encode;
			}else{
				html = method.getResponseBodyAsString();
				// Otherwise the library's own decoding and the charset it reports are used.
				charset = method.getResponseCharSet();
			}

			parser.parse(html, charset);
		} finally {
			// リダイレクト先のメソッドも、例外の時も接続を解放する
			method.releaseConnection();
		}

	}

	private static boolean isRedirect(final int statuscode){
		// 302, 301, 303 and 307 count as redirects; any other status ends the redirect loop.
		if (statuscode == HttpStatus.SC_MOVED_TEMPORARILY
				|| statuscode == HttpStatus.SC_MOVED_PERMANENTLY
				|| statuscode == HttpStatus.SC_SEE_OTHER
				|| statuscode == HttpStatus.SC_TEMPORARY_REDIRECT) {
			return true;
		} else {
			return false;
		}
	}

	private void checkMetaRefresh() throws IOException{
		// Only http-equiv exactly "REFRESH", case-sensitive, is honoured, and the target is the
		// text after "URL=".
		for(MetaTag mtag : parser.getMetas()){
			if(mtag.getHttpEquiv()!=null&& mtag.getHttpEquiv().equals("REFRESH")){
				String[] strs = mtag.getMetaContent().split("URL=");
				if(strs.length >1){
					// 相対アドレスはページのアドレスで解決し、自身への更新は辿らない
					String next = URI.create(url).resolve(strs[1]).toString();
					if(!next.equals(url)){
						// doGetMethod runs this check again on the new page, so a chain of refresh
						// pages is followed in turn.
						doGetMethod(next);
					}
				}
			}
		}
	}
}
