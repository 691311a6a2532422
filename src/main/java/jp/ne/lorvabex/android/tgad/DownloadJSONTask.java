/*
 * Downloads the ad schedule JSON in the background with a GET and passes it, or null on any
 * failure, to the view's settleSchedule on the UI thread.
 */
package jp.ne.lorvabex.android.tgad;

import android.os.AsyncTask;

import org.json.JSONObject;

public class DownloadJSONTask extends AsyncTask<String, Void, JSONObject>{
	private TGAdView adView;
	public DownloadJSONTask(TGAdView view){
		adView = view;
	}
    @Override
    protected void onPreExecute(){
    	
    }
 
	@Override
	protected JSONObject doInBackground(String... params) {
		return HttpClient.getJSON(params[0]);
	}
    @Override
    protected void onPostExecute(JSONObject result){
    	adView.settleSchedule(result);//タスクが終了したら呼ばれる。
    }
}
