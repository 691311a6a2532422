/*
 * Shows a column split into sentences as a list, which the reader moves through with up and down
 * buttons or by tapping a row. For the chosen sentence, a second list shows its words with their
 * readings. The sentence list arrives as a serialized extra on the launching intent. CurrentRow
 * holds the selection: selectRow writes it, checkEnable reads it, and ColumnArrayAdapter uses it
 * to highlight the row. Readings are loaded off the main thread and posted back through mHandler,
 * which fills the keyword list and, if the yomi setting is on, calls the row's read method.
 * Tapping a keyword opens Dictionary with that word's surface text.
 */
package com.norrodor.app.tensei_jingo_reader;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norrodor.lib.yahoo.rubi.Word;

import java.util.ArrayList;

public class ColumnActivity extends ListActivity {
    /**
     * Created on the main thread, so work posted from the loader thread runs there, where the
     * views may be changed.
     */
    private Handler mHandler = new Handler();
    /**
     * Index of the selected sentence, shared by selectRow, the up and down handlers, checkEnable
     * and ColumnArrayAdapter.getView.
     */
    private int CurrentRow=0;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.column);
        // 引数からコラムを取得する
        Bundle extras = getIntent().getExtras();
        // Main stores this list under the same key_column_row key, and this unchecked cast relies
        // on that sender.
        ArrayList<TenseiJingoContentsRow> column_row = (ArrayList<TenseiJingoContentsRow>)extras.getSerializable(getString(R.string.key_column_row));

	// リストを作成し、ビューにセットする
        ColumnArrayAdapter adapter = new ColumnArrayAdapter(this,R.layout.column_row,column_row);
		
	// ArrayAdapter をセットする
	getListView().setAdapter(adapter);
        
        // Must run after the adapter is set, because the loader thread reads the sentence from the
        // adapter by index.
        this.selectRow(0);
        
        // 行のクリックイベントを登録
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectRow(position);
				checkEnable();
			}});

        // ボタンへアクセスし、状態を設定する
        this.checkEnable();
        
        // キーワードをクリックした際のイベントを登録
        ListView list_keyword = (ListView)findViewById(R.id.list_keyword);
        list_keyword.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        		// The keyword list's adapter is a KanjiArrayAdapter of Word objects, so this cast
        		// matches the stored item.
        		Word word = (Word)parent.getItemAtPosition(position);
        		// 辞書画面を開く
                Intent intent = new Intent(ColumnActivity.this, Dictionary.class);
                // Only the surface text is passed on, and Dictionary reads it back under the
                // key_keyword key.
                intent.putExtra(ColumnActivity.this.getString(R.string.key_keyword), word.getSurface());
                startActivity(intent);
        	}
        });
    }
 
    // 行を選択した場合の処理
    private void selectRow(final int index){
    	// 選択した位置を保持する
    	CurrentRow = index;
        
    	// 選択した箇所の解析処理
    	// バックグランドで実行させる
        Thread t = new Thread(new Runnable(){
        	@Override
        	public void run(){
        		// Runs on a new thread so that loadYomi does not hold up the UI. The row comes
        		// from the adapter at the index captured when selectRow was called.
        		final TenseiJingoContentsRow row = (TenseiJingoContentsRow)getListView().getAdapter().getItem(index);
        		row.loadYomi();

        		// View changes must happen on the main thread, so the keyword list and the
        		// optional reading are posted back once loadYomi has returned, for the row still
        		// selected then.
        		mHandler.post(new Runnable(){
                	@Override
                	public void run(){
                		if (index != CurrentRow){
                			return;
                		}
                		// 読みかな・用語の表示を行う
                        ListView list_keyword = (ListView)findViewById(R.id.list_keyword);
                        // A new adapter is built for each selection, replacing the previous
                        // sentence's words in the keyword list.
                        KanjiArrayAdapter adapter = new KanjiArrayAdapter(ColumnActivity.this,R.layout.yomi_row,row.getWordList());
                        list_keyword.setAdapter(adapter);

                        // 読み上げが有効な場合
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ColumnActivity.this);
                        // The default is false, so row.read is called only after the key_yomi
                        // setting has been switched on.
                        if (settings.getBoolean(getString(R.string.key_yomi), false)){
                            // 読み上げの実行
                        	row.read(ColumnActivity.this);
                        }
                	}});
        	}
        });
        t.start();
        
        // 一つ前の行から表示する
        mHandler.post(new Runnable(){
        	@Override
        	public void run(){
				// invalidateViews makes ColumnArrayAdapter redraw every row, so the highlight
				// moves to the new CurrentRow.
				getListView().invalidateViews();
				// Scrolls so the previous sentence sits at the top for context. Index 5 scrolls to
				// row 4, while index 0 stays at 0 because there is no earlier row.
				getListView().setSelection(index>0?index-1:index);
        	}});
    }

    @Override
    public void onStart(){
    	super.onStart();
    }

    @Override
    public void onResume(){
    	super.onResume();
    }
    
    /**
     * ボタン上を選択した時の処理
     * @param view
     */
    public void onClickUp(View view){
    	// The guard keeps the index from dropping below 0. selectRow must update CurrentRow before
    	// checkEnable reads it.
    	if (CurrentRow > 0){
			selectRow(CurrentRow - 1);
			checkEnable();
		}
    }
    public void onClickDown(View view){
    	// Moves only while a later row exists. With 10 rows and CurrentRow 9, the test 9 > 9 is
    	// false, so nothing happens.
    	if ((getListView().getAdapter().getCount() - 1) > CurrentRow){
			selectRow(CurrentRow + 1);
			checkEnable();
		}
    }
    /**
     * Disables up on the first row and down on the last, using the same bounds as onClickUp and
     * onClickDown.
     */
    private void checkEnable(){
    	Button btn_up = (Button)findViewById(R.id.btn_up);
    	Button btn_down = (Button)findViewById(R.id.btn_down);
    	btn_up.setEnabled((CurrentRow != 0));
    	btn_down.setEnabled(((getListView().getAdapter().getCount() - 1) > CurrentRow));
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
	 * Always returns true, so every menu item counts as handled and the base class is not called
	 * for it.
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
        	// The information layout becomes the dialog's custom content, and txt_ver is looked up
        	// inside it.
        	View layout = inflater.inflate(R.layout.information,(ViewGroup)findViewById(R.id.info_layout));
        	builder_cond.setView(layout);
        	builder_cond.setTitle("情報");
    			
        	// バージョン情報
        	TextView txt_ver = (TextView)layout.findViewById(R.id.txt_ver);
        	PackageManager packageManager = getPackageManager();
        	// If the package lookup fails, the exception is ignored and txt_ver keeps whatever
        	// text the layout gives it.
        	try {
        	  PackageInfo info = packageManager.getPackageInfo("com.norrodor.app.tensei_jingo_reader", 0);
        	  String versionName = "Ver " + info.versionName;
        	  txt_ver.setText(versionName); 
        	} catch (PackageManager.NameNotFoundException nnfex) {
        	}
    			
        	// The listener is empty, because pressing an AlertDialog button already dismisses the
        	// dialog.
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
	 * ArrayAdapter の拡張クラス
	 */
    class ColumnArrayAdapter extends ArrayAdapter<TenseiJingoContentsRow> {
            /**
             * Layout resource that is inflated for every sentence row.
             */
            private int textViewResourceId;
            private ArrayList<TenseiJingoContentsRow> items;
            private LayoutInflater inflater;

            public ColumnArrayAdapter(Context context, int textViewResourceId, ArrayList<TenseiJingoContentsRow> items) {
                    super(context, textViewResourceId, items);
                    this.textViewResourceId = textViewResourceId;
                    this.items = items;
                    inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            /**
             * Inflates a new row view on every call rather than reusing convertView, then styles
             * it. The row at CurrentRow gets the selection background and text size 16; every
             * other row gets no background and size 14.
             */
            public View getView(int position, View convertView, ViewGroup parent){
                    View view = inflater.inflate(this.textViewResourceId, null);

                    TenseiJingoContentsRow row = items.get(position);

                    //TextViewインスタンス。テキストを設定する
                    TextView txt_row = (TextView)view.findViewById(R.id.txt_row);
                    if(txt_row != null){
                    	txt_row.setText(row.getContentsRow());
                    }
                    
                    if (position == CurrentRow){
                    	txt_row.setTextColor(Color.BLACK);
                    	txt_row.setBackgroundResource(R.drawable.row_sel_back);
                    	txt_row.setTextSize(16);
                    }else{
                    	txt_row.setTextColor(Color.BLACK);
                    	txt_row.setBackgroundResource(0);
                    	txt_row.setTextSize(14);
                    }

                    return view;
            }
    }
    
    /**
     * 漢字用ArrayAdapter
     */
    class KanjiArrayAdapter extends ArrayAdapter<Word>{
        /**
         * Layout for each keyword row, holding the surface view and the reading view.
         */
        private int textViewResourceId;
        private ArrayList<Word> items;
        private LayoutInflater inflater;

        public KanjiArrayAdapter(Context context, int textViewResourceId, ArrayList<Word> items) {
                super(context, textViewResourceId, items);
                this.textViewResourceId = textViewResourceId;
                this.items = items;
                inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Builds each keyword row from a newly inflated view. It fills txt_kanji with the word's
         * surface and txt_kanji_yomi with its furigana, when those views exist in the layout.
         */
        public View getView(int position, View convertView, ViewGroup parent){
                View view = inflater.inflate(this.textViewResourceId, null);

                //TextViewインスタンス。テキストを設定する
                TextView txt_kanji = (TextView)view.findViewById(R.id.txt_kanji);
                if(txt_kanji != null){
                	txt_kanji.setText(items.get(position).getSurface());
                }
                
                // 読みかなの表示
                TextView txt_kanji_yomi = (TextView)view.findViewById(R.id.txt_kanji_yomi);
                if (txt_kanji_yomi != null){
                	txt_kanji_yomi.setText(items.get(position).getFurigana());
                }

                return view;
        }
        
    }
}
