/*
 * Looks up the keyword that ColumnActivity passes under key_keyword in a web dictionary, and shows
 * an in-house ad below it.
 */
package com.norrodor.app.tensei_jingo_reader;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.ne.lorvabex.android.tgad.TGAdView;

public class Dictionary extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dictionary);

        // 辞書で語句を検索する
        String keyword = getIntent().getStringExtra(getString(R.string.key_keyword));
        WebView webview = (WebView)findViewById(R.id.webview);
        try{
            webview.loadUrl(getString(R.string.str_dictionary_url) + URLEncoder.encode(keyword, "UTF-8"));
        }catch(UnsupportedEncodingException e){
            throw new RuntimeException(e);
        }

        // 広告の表示
        TGAdView ad = (TGAdView)findViewById(R.id.ad);
        ad.requestAd();
    }
}
