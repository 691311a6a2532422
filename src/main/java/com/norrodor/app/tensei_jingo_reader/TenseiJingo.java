/*
 * Fetches pages through WebClient and parses them. getColumnList collects date-labelled links into
 * two parallel lists. goLink loads a column page, takes its longest paragraph as the body and
 * splits that body into sentence rows. ColumnRow stays null until goLink has completed once.
 */
package com.norrodor.app.tensei_jingo_reader;

import com.norrodor.lib.net.client.WebClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.tags.LinkTag;
import org.htmlparser.tags.ParagraphTag;

public class TenseiJingo extends WebClient{
	
	private String Column = "";
	/**
	 * Shares its index with DateStringList: entry n here is the link whose text is entry n there.
	 */
	private ArrayList<String> DateLinkList = new ArrayList<String>();
	private ArrayList<String> DateStringList = new ArrayList<String>();
	private ArrayList<TenseiJingoContentsRow> ColumnRow;
	
	/**
	 * コラムの一覧を読み込む
	 */
	public synchronized void getColumnList(String url) throws IOException{
		// 文字コードの変更
		super.setEncode("EUC_JP");
		// Fetch the page from the specified URL
		doGetMethod(url);
		DateLinkList.clear();
		DateStringList.clear();

		// 日付に一致するリンクを取り出す
		ArrayList<LinkTag> links = getParser().getLinksPatternMatch("[0-9]+月[0-9]+日付");
		// Pages are decoded as EUC_JP. Link text must be digits, 月, digits, then 日付, and each
		// match adds its link and its text at the same index.
		for (LinkTag link : links){
			DateLinkList.add(link.getLink());
			DateStringList.add(link.getLinkText());
		}
	}
	public ArrayList<String> getDateLinkList(){
		return DateLinkList;
	}
	public ArrayList<String> getDateStringList(){
		return DateStringList;
	}
	public String getColumn(){
		return Column;
	}

	/**
	 * ページからコラムを取得し、配列に格納する
	 */
	@Override
	public synchronized void goLink(String next) throws IOException{
		doGetMethod(next);
		refreshColumn();
	}

	private void refreshColumn(){
        // 最長のパラグラフを本文とする
        String column = "";
        ArrayList<ParagraphTag> p_list = getParser().getParagraphs();
        for (ParagraphTag p : p_list){
        	// 最長文字列と比較する
        	String text = p.getStringText();
        	// The strict > keeps the first of several equally long paragraphs.
        	if (text.length() > column.length()){
        		column = text;
        	}
        }
        // Columnへの格納
        Column = column;
        
        // 句点までを一文とする（▼も区切りとして扱う）
        Pattern pattern = Pattern.compile("[^。]+。", Pattern.MULTILINE);
        // Columnの作成
        ColumnRow = new ArrayList<TenseiJingoContentsRow>();
        // ▼ is turned into 。 so it also ends a sentence. Each match is a run of non-。 characters
        // ending in 。, so あ。い▼う gives あ。 and い。, and the trailing う, which has no 。, is dropped.
        Matcher matcher = pattern.matcher(Column.replace("▼", "。"));
        while (matcher.find()) {
        	// 改行を削除
        	Pattern ent_pattern = Pattern.compile("\\n|\\r", Pattern.MULTILINE);
        	Matcher ent_matcher = ent_pattern.matcher(matcher.group());
        	
        	// Line breaks inside a sentence are removed before it becomes a row.
        	ColumnRow.add(new TenseiJingoContentsRow(ent_matcher.replaceAll("")));
        }
	}

	public ArrayList<TenseiJingoContentsRow> getColumnRow(){
		return ColumnRow;
	}
}
