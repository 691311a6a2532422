/*
 * Serializable holder for one word of a reading result: its surface form, furigana and roman
 * spelling, each set by YahooRubi while it parses a Word element.
 */
package com.norrodor.lib.yahoo.rubi;

import java.io.Serializable;

public class Word implements Serializable {
	static final long serialVersionUID = 0;
	private String Surface;
	private String Furigana;
	private String Roman;
	public String getSurface() {
		return Surface;
	}
	public void setSurface(String surface) {
		Surface = surface;
	}
	public String getFurigana() {
		return Furigana;
	}
	public void setFurigana(String furigana) {
		Furigana = furigana;
	}
	public String getRoman() {
		return Roman;
	}
	public void setRoman(String roman) {
		Roman = roman;
	}
}
