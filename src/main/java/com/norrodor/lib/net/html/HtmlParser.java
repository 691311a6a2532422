/*
 * Parses an HTML string with the htmlparser library and sorts the tags it finds into lists of
 * links, images, forms, meta tags, tables and paragraphs. parse hands the top-level nodes to
 * parseNode, which calls digest on each one; digest records the tag and then recurses into its
 * children, so nested tags are collected too. The lists are never cleared, so each parse call adds
 * to what earlier calls collected. Static helpers pick lines or table-row fragments out of text by
 * substring or regular expression.
 */
package com.norrodor.lib.net.html;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.nodes.RemarkNode;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.nodes.TextNode;
import org.htmlparser.tags.FormTag;
import org.htmlparser.tags.ImageTag;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.tags.MetaTag;
import org.htmlparser.tags.ParagraphTag;
import org.htmlparser.tags.TableRow;
import org.htmlparser.tags.TableTag;
import org.htmlparser.util.EncodingChangeException;
import org.htmlparser.util.NodeIterator;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

public class HtmlParser {
	/**
	 * Each list keeps tags in document order, with a parent before its children, because digest
	 * adds a tag before it recurses.
	 */
	private ArrayList<MetaTag>   metas  = new ArrayList<MetaTag>();
	private ArrayList<FormTag>   forms  = new ArrayList<FormTag>();
	private ArrayList<LinkTag>   links  = new ArrayList<LinkTag>();
	private ArrayList<ImageTag>  images = new ArrayList<ImageTag>();
	private ArrayList<TableTag>  tables = new ArrayList<TableTag>();
	private ArrayList<ParagraphTag> paragraphs = new ArrayList<ParagraphTag>();
	private String html;
	private String charset;
	
	
	/**
	 * HTMLの解析を行う
	 * @param html HTML文字列
	 * @param charset HTMLの文字エンコード
	 */
	
	public void parse(String html,String charset){
		Parser parser = Parser.createParser(html,charset);
		
		this.html = html;
		this.charset = charset;
		
		
		try {
			
			// A null filter returns every top-level node; nested nodes are reached later through
			// digest.
			NodeList list = parser.parse(null);
			parseNode(list);
			
		} catch (ParserException e) {
			throw new RuntimeException(e);
		} 
	}
	
	/**
	 * 再起的にノードを解析する
	 * @param list
	 */
	
	private void parseNode(NodeList list){
		try{
			// The iterator can throw while advancing. EncodingChangeException is caught first
			// because it is a ParserException subtype, but both are wrapped the same way.
			NodeIterator i = list.elements();
			while(i.hasMoreNodes()){
				Node node = i.nextNode();
				digest(node);
			}
		}
		catch(EncodingChangeException ece){
			throw new RuntimeException(ece);
		}
		catch(ParserException pe){
			throw new RuntimeException(pe);
		}
	}
	
	
	/**
	 * Text and comment nodes are skipped. A tag lands in at most one list, chosen by the first
	 * matching type in the else-if chain. Its children are then walked whatever its type, so an
	 * ImageTag inside a LinkTag ends up in images as well as links.
	 */
	private void digest(Node node) throws ParserException{
		
		if(!(node instanceof TextNode) && !(node instanceof RemarkNode)){
			if(node instanceof TagNode){
				TagNode tag = (TagNode)node;
				if(tag instanceof LinkTag){
					links.add((LinkTag)tag);
				}
				else if (tag instanceof ImageTag){
					images.add((ImageTag)tag);
				}
				else if (tag instanceof FormTag){
					forms.add((FormTag)tag);
				}
				else if(tag instanceof MetaTag){
					metas.add((MetaTag)tag);
				}
				else if(tag instanceof TableTag){
					tables.add((TableTag)tag);
				}
				else if (tag instanceof ParagraphTag){
					paragraphs.add((ParagraphTag)tag);
				}
				
				NodeList nl = tag.getChildren();
				if(nl != null){
					NodeIterator i = nl.elements();
					while(i.hasMoreNodes()){
						digest(i.nextNode());
					}
				}
				
			}
		}
	}

	public String getHtml() {
		return html;
	}

	public ArrayList<MetaTag> getMetas() {
		return metas;
	}

	public void setMetas(ArrayList<MetaTag> metas) {
		this.metas = metas;
	}

	public ArrayList<FormTag> getForms() {
		return forms;
	}

	public void setForms(ArrayList<FormTag> forms) {
		this.forms = forms;
	}

	public ArrayList<LinkTag> getLinks() {
		return links;
	}
	
	/**
	 * 正規表現でaタグのリンクテキストをマッチングさせる
	 * @param pattern_str 正規表現文字列
	 * @return
	 */
	
	public ArrayList<LinkTag> getLinksPatternMatch(String pattern_str){
		// matches() needs the whole link text to fit the pattern. For example, the pattern "Next"
		// keeps a link reading "Next" but not one reading "Next page". The pattern is compiled on
		// each call.
		ArrayList<LinkTag> ret_links = new ArrayList<LinkTag>();
		Pattern pattern = Pattern.compile(pattern_str);
		
		for(LinkTag link : links){
			Matcher matcher = pattern.matcher(link.getLinkText());
			if(matcher.matches()){
				ret_links.add(link);
			}
		}
		return ret_links;
	}

	public void setLinks(ArrayList<LinkTag> links) {
		this.links = links;
	}

	public ArrayList<ImageTag> getImages() {
		return images;
	}

	public void setImages(ArrayList<ImageTag> images) {
		this.images = images;
	}

	public ArrayList<TableTag> getTables() {
		return tables;
	}

	public void setTables(ArrayList<TableTag> tables) {
		this.tables = tables;
	}

	public ArrayList<ParagraphTag> getParagraphs() {
		return paragraphs;
	}

	public void setParagraphs(ArrayList<ParagraphTag> paragraphs) {
		this.paragraphs = paragraphs;
	}
	
	/**
	 * Keeps every line that contains start anywhere, not only at its beginning. For start "foo",
	 * both "foo=1" and "x foo" are returned. readLine ends a line at \n, \r or \r\n and drops the
	 * terminator.
	 */
	public static ArrayList<String> getLineStartWith(String target,String start ){
		ArrayList<String> lines = new ArrayList<String>();
		BufferedReader br = new BufferedReader(new StringReader(target));
		try{
			while(true){
				String line = br.readLine();
				if(line == null) break;
				if(line.startsWith(start) || line.contains(start)){
					lines.add(line);
				}
			}
		}catch(IOException e) {
			throw new RuntimeException(e);
		}
		return lines;
	}

	/**
	 * Each line must match the pattern in full: "\\d+" keeps "42" but not "a42".
	 */
	public static ArrayList<String> getLinePatternMatch(String target,String pattern_str){
		ArrayList<String> lines = new ArrayList<String>();
		BufferedReader br = new BufferedReader(new StringReader(target));
		Pattern pattern = Pattern.compile(pattern_str);
		
		try{
			while(true){
				String line = br.readLine();
				if(line == null) break;
				
				Matcher matcher = pattern.matcher(line);
				
				if(matcher.matches()){
					lines.add(line);
				}
				
			}
		}catch(IOException e) {
			throw new RuntimeException(e);
		}
		return lines;
	}
	
	/**
	 * Runs find() over the string form of each row, collecting every non-overlapping match in row
	 * order. For example, "\\d+" over a row holding 12 and 34 yields "12" and then "34". MULTILINE
	 * lets ^ and $ anchor at line breaks inside a row.
	 */
	public static ArrayList<String> getStringPatternMatch(TableTag table,String pattern_str){
		
		ArrayList<String> match_strs = new ArrayList<String>();
		
		Pattern pat = Pattern.compile(pattern_str,Pattern.MULTILINE);
		
		TableRow[] rows = table.getRows();
		for(int i=0;i<rows.length;i++){
			Matcher m = pat.matcher(rows[i].toString());
			while(m.find()){
				match_strs.add(m.group());
			}
		}
		return match_strs;
	}

	public String getCharset(){
		return charset;
	}
	
}
