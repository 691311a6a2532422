/*
 * Fetches one ad image off the UI thread, resizes it, caches it under its URL and hands it back to
 * the view. The constructor's text picks the layout: "banner" scales the image to the display
 * width and shows it through setImageContent, while any other text makes a 40dp square icon that
 * setTextContent shows beside that text.
 */
package jp.ne.lorvabex.android.tgad;

import android.graphics.Bitmap;
import android.os.AsyncTask;

class DownloadImageTask extends AsyncTask<String, Void, Bitmap>{
	private TGAdView adView;
	private String mText;
	public DownloadImageTask(TGAdView view,String text){
		adView = view;
		mText = text;
	}
    @Override
    protected void onPreExecute(){
    	
    }
 
	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitMap = HttpClient.getImage(params[0]);
		if (bitMap == null){
			return null;
		}
		TGAdManager manager = TGAdManager.getInstance();
		if (this.mText.equals("banner")){
			float width = bitMap.getWidth();
			float max_width = manager.getDisplayWidth();
			// For example, a 320px-wide image on a 720px-wide display gives a scale of 2.25.
			float scale = max_width / width;
			bitMap = manager.resizeBitmap(bitMap,scale);
		}else{
			float density = manager.getScaledDensity();
			int px =(int) (40.0F * density);//40dpを換算。
			bitMap = manager.resizeBitmap(bitMap,px,px);
		}
		// Stored under the original URL so setContent finds it on the next rotation without
		// downloading it again.
		ImageCache.setImage(params[0], bitMap);//キャッシュ
		return bitMap;
	}
    @Override
    protected void onPostExecute(Bitmap result){
    	if (this.mText.equals("banner")){
    		adView.setImageContent(result);//タスクが終了したら呼ばれる。
    	}else{
    		adView.setTextContent(result,this.mText);
    	}
    }
}
