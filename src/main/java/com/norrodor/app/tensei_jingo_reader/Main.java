/*
 * Fetches the list of dated column links on a background thread and fills a date spinner with
 * them. When a date is chosen, it loads that column page into the TenseiJingo client and shows the
 * page in a WebView. The client created in onCreate holds the parsed date lists and sentence rows,
 * which the spinner listener, refreshColumn and onClickRead all read. The controls stay disabled
 * from the start of onResume until the spinner is ready. The read button then opens ColumnActivity
 * with the parsed sentences. It also sets the default daily notification alarm when no
 * notification time is stored.
 */
package com.norrodor.app.tensei_jingo_reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Main extends Activity {
	/**
	 * Holds the fetched date lists and the current column's sentences. It is created once in
	 * onCreate and reused on every resume.
	 */
	private TenseiJingo column;
    /**
     * Created on the main thread, so runnables posted from the fetch thread run there.
     */
    private Handler mHandler = new Handler();
    /**
     * Fetches the chosen columns one after another, so the last date chosen is the one shown.
     */
    private static final ExecutorService loader = Executors.newSingleThreadExecutor();

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // 設定情報より通知を確認
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Runs only when no time is stored, so a schedule the user has chosen is left alone.
        // setAlarm then falls back to the default time.
        if (!settings.contains(getString(R.string.key_notify_time))){
            // 通知時間が未設定の場合、アラームを設定する
        	NotificationReceiver.setAlarm(this);        	
        }

        // WebViewの設定
        WebView webview = (WebView)findViewById(R.id.webview);
        // JavaScript, zoom controls and the wide overview layout are enabled so a full page fits
        // the screen and can be zoomed.
        webview.clearHistory();
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        
		// 天声人語クラスの作成
        column = new TenseiJingo();
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	
    	// 広告の表示
    	AdView adView = (AdView)findViewById(R.id.adView);
    	AdRequest adRequest = new AdRequest();
    	adView.loadAd(adRequest);
    	
    	// コントロールを不許可状態にさせる
    	controlEnable(false);
    	
    	// The network fetch runs off the main thread, and anything that touches views is posted
    	// back through mHandler.
    	new Thread(new Runnable(){
			@Override
			public void run(){
		        // コラムの取得
		        try{
			    	// Fills the client's date link and date text lists. An IOException skips
			    	// straight to the error toast and leaves the controls disabled.
			    	column.getColumnList(getString(R.string.str_link_url));

            		// スピナーをメインスレッドで実行する
			    	mHandler.post(new Runnable(){
                		@Override
                		public void run(){
                	        // スピナーを作成
                	        ArrayAdapter<String> adapter = new ArrayAdapter<String>(Main.this, android.R.layout.simple_spinner_item);
                	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                	        // 日付の一覧をアダプターに追加する
                	        for (String date_str : column.getDateStringList()){
                	        	adapter.add(date_str);
                	        }

                			Spinner spinner = (Spinner)findViewById(R.id.spn_date_select);
                			{
                				// 最新の日付が同じならば、処理しない
                				if (spinner.getAdapter()!=null && spinner.getAdapter().getCount() > 0){
                					// If the spinner already shows a list whose first, newest
                					// entry equals the newly fetched first entry, the current
                					// adapter and page are kept. Only the controls are re-enabled.
                					String cur_latest = (String)spinner.getAdapter().getItem(0);
                					String new_latest = adapter.getItem(0);
                					if (cur_latest.equals(new_latest)){
                						// コントロールを許可状態にさせる
                						controlEnable(true);
                						return;
                					}
                				}
                			}

            				// まずアダプターを割り当てる
                			spinner.setAdapter(adapter);

                	        // Spinner positions line up with getDateLinkList because getColumnList
                	        // fills both lists in the same loop, so position n gives the link for
                	        // the nth date text.
                	        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                				// アイテムが選択された時
                				public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                					refreshColumn(column.getDateLinkList().get(position));
                				}
                				public void onNothingSelected(AdapterView<?> parent){
                				}
                	        });

                        	// コントロールを許可状態にさせる
                        	controlEnable(true);
                		}});
		        }catch(IOException e){
		    		// エラーメッセージを表示
		        	mHandler.post(new Runnable(){
        				@Override
        				public void run(){
        			        Toast.makeText(Main.this, R.string.str_error , Toast.LENGTH_SHORT).show();
        				}});
		        }
			}}).start();
		
		// WebViewの設定
		WebView webview = (WebView)findViewById(R.id.webview);
	    webview.clearHistory();
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
    }
    
    /**
     * Relative links are resolved against str_toppage_url, while absolute links pass through
     * URI.resolve unchanged. The client then fetches the page and splits it into sentences on the
     * loader thread, and the views are changed back on the main thread through mHandler.
     */
    private void refreshColumn(final String link_str){
    	// The controls stay disabled until the chosen column has loaded.
    	controlEnable(false);
    	loader.execute(new Runnable(){
			@Override
			public void run(){
		    	// Webページの読み込み
		        try{
		        	URI uri = new URI(getString(R.string.str_toppage_url));
		        	String link = uri.resolve(link_str).toString();
			        column.goLink(link);
			        
			        mHandler.post(new Runnable(){
			        	@Override
			        	public void run(){
			        		controlEnable(true);
			        		Button btn_read = (Button)findViewById(R.id.btn_read);
			        		// Read is enabled only when the page gave at least one sentence. getColumnRow is null
			        		// until a page has been parsed.
			        		btn_read.setEnabled((column.getColumnRow() != null && column.getColumnRow().size() > 0));
			        	}});
		        }catch(IOException | URISyntaxException e){
		        	mHandler.post(new Runnable(){
		        		@Override
		        		public void run(){
		        			// コントロールを不許可状態にさせる
		        			controlEnable(false);
		        			// A fetch error or a URI error disables both controls and shows the same error toast.
		        			Toast.makeText(Main.this, R.string.str_error, Toast.LENGTH_SHORT).show();
		        		}});
		        }

		        final String url = column.getUrl();
		        mHandler.post(new Runnable(){
		        	@Override
		        	public void run(){
		        		// 新しいURLを表示させる
		        		WebView webview = (WebView)findViewById(R.id.webview);
		        		// Reached on success and after either error branch.
		        		webview.loadUrl(url);
		        	}});
			}});
    }
    
    /**
     * 読むボタンを押した場合のイベント
     * @param view
     */
    public void onClickRead(View view){
    	// Same non-empty check that sets the read button's state, so a missing or empty sentence
    	// list never starts ColumnActivity.
    	if (column.getColumnRow() != null && column.getColumnRow().size() > 0){
            Intent intent = new Intent(this,ColumnActivity.class);
            // Passed as a Serializable extra, which ColumnActivity reads back under the same key.
            intent.putExtra(getString(R.string.key_column_row), column.getColumnRow());
            startActivity(intent);
    	}
    }
    
    /**
     * メニューの作成
     */
    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

    	getMenuInflater().inflate(R.menu.menu, menu);
    	return true;
    }

	/**
	 * Returns true for every item. The settings screen and the version dialog are handled here
	 * without calling the base class.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	switch (item.getItemId()){
    	case R.id.menu_settings:
    		// ※スーパークラスの呼び出しはしないようにする
    		
    		// 設定を表示する
    		Intent intent = new Intent(this,TenseiJingoPreferenceActivity.class);
		    startActivity(intent);
    		break;
    	case R.id.menu_info:
    		// スーパークラスの呼び出しはしないようにする
    		
    		// 情報を表示する
        	AlertDialog.Builder builder_cond = new AlertDialog.Builder(this);
        	LayoutInflater  inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	View layout = inflater.inflate(R.layout.information,(ViewGroup)findViewById(R.id.info_layout));
        	builder_cond.setView(layout);
        	builder_cond.setTitle("情報");
    			
        	// バージョン情報
        	TextView txt_ver = (TextView)layout.findViewById(R.id.txt_ver);
        	PackageManager packageManager = getPackageManager();
        	try {
        	  // The version comes from this app's own package info. If the lookup fails, the empty
        	  // catch leaves txt_ver as the layout defines it.
        	  PackageInfo info = packageManager.getPackageInfo("com.norrodor.app.tensei_jingo_reader", 0);
        	  String versionName = "Ver " + info.versionName;
        	  txt_ver.setText(versionName); 
        	} catch (PackageManager.NameNotFoundException nnfex) {
        	}
    			
        	// The listener is empty, so pressing the button only dismisses the dialog.
        	builder_cond.setPositiveButton("閉じる", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        		}
        	});
        	AlertDialog dialog= builder_cond.create();
        	dialog.show();
    		break;
    	}
		return true;
	}

	/**
	 * コントロールの許可を設定する
	 * @param enable
	 */
	private void controlEnable(boolean enable){
		// The read button and the date spinner are always enabled or disabled together.
		Button btn_read = (Button)findViewById(R.id.btn_read);
		btn_read.setEnabled(enable);
		Spinner spn_date_select = (Spinner)findViewById(R.id.spn_date_select);
		spn_date_select.setEnabled(enable);
	}
}
