/*
 * Base class for Yahoo API clients. The constructor loads the shared YahooAPI resource bundle, and
 * build starts each request URL with the service URL and a developer-key pair ending in "&", so
 * subclasses can append more pairs.
 */
package com.norrodor.lib.yahoo;

import com.norrodor.lib.RestCommon;

import java.io.InputStream;
import java.util.ResourceBundle;

public abstract class Yahoo extends RestCommon{
	
	protected String strDevKey;
	
	
	public Yahoo() {
		super(ResourceBundle.getBundle("com.norrodor.lib.yahoo.YahooAPI"));
	}
	
	@Override
	public void build(StringBuffer RequestURL) {
		RequestURL.append(getUrl());
		RequestURL.append(getString("DP")+"="+strDevKey);
		RequestURL.append("&");
	}
	
	public void setDevKey(String strDevKey){
		this.strDevKey = strDevKey;
	}
	
	@Override
	public abstract String getUrl();
	
	@Override
	public abstract void parse(InputStream responseBody);

}
