/*
 * A horizontal layout that fetches a list of ads and cycles through them, fading each one in and
 * opening its link when touched. requestAd sets the background and starts a DownloadJSONTask,
 * whose result reaches settleSchedule. settleSchedule stores the ads and either shows the single
 * ad or starts a timer that posts rotateBanner to the UI thread every "switch" seconds.
 * rotateBanner clears the view and calls setContent, which shows the ad at currentIndex from
 * ImageCache or through a DownloadImageTask. abortAd, also run on detach, stops the timer.
 */
package jp.ne.lorvabex.android.tgad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TGAdView extends LinearLayout {
	private Context context;
	private ImageView imageView;
	private TextView textView;
	private LinearLayout linearLayout;
	/**
	 * Ad objects from the "ads" key; each has "href" and either "img" for a banner or "icon" plus
	 * "text".
	 */
	private JSONArray ads;
	/**
	 * Index of the next ad setContent shows; it wraps to 0 after the last one.
	 */
	private int currentIndex = 0;
	private int switchSec;//秒
	private Timer timer;
	private String background;
	/**
	 * Set by settleSchedule and cleared by abortAd; while it is true, requestAd does nothing, so
	 * repeated calls don't start a second schedule.
	 */
	private boolean isRotate = false;
	/**
	 * Bound to the constructing thread's looper, so timer callbacks posted through it run on that
	 * thread.
	 */
	Handler handler = new Handler();
	private Uri href;
	// 表示待ちの画像の取得。次の広告に切り替える時に取り消す
	private DownloadImageTask imageTask;
	
	public TGAdView(Context aContext) {
		super(aContext);
		context = aContext;
		this.setGravity(Gravity.CENTER_HORIZONTAL);
	}
	public TGAdView(Context aContext,AttributeSet attrs){
		super(aContext, attrs);
		// Reads a "background" attribute from the app's own resource namespace; it is null when
		// absent, which selects black.
		String NS = "http://schemas.android.com/apk/res/"+aContext.getPackageName();
		background = attrs.getAttributeValue(NS, "background");
		context = aContext;
		this.setGravity(Gravity.CENTER_HORIZONTAL);
	}
	public TGAdView(Context aContext,String aBackgroundColor)
	{
		super(aContext);
		context = aContext;
		background = aBackgroundColor;
		this.setGravity(Gravity.CENTER_HORIZONTAL);
	}
	
	public void requestAd()
	{
		if(!isRotate){
			TGAdManager manager = TGAdManager.getInstance();
			manager.setEnvParams(context);
			// "white" gives white, "blue" a dark blue, and null or anything else black;
			// setTextContent picks a contrasting text colour to match.
			int check_background_color = 0;
			if (background == null){
				check_background_color = Color.BLACK;
			}else if(background.equals("white")){
				check_background_color = Color.WHITE;
			}else if(background.equals("blue")){
				check_background_color = Color.rgb(28, 68, 155);
			}else{
				check_background_color = Color.BLACK;
			}
			this.setBackgroundColor(check_background_color);
			String aURIString = manager.buildUri();
			DownloadJSONTask task = new DownloadJSONTask(this);
			task.execute(aURIString);
		}
	}
	
	public void settleSchedule(JSONObject jsonObject) {
		// A null result means the download or parse failed; isRotate stays false, so requestAd can
		// be called again.
		if (jsonObject == null){
			return;
		}
		try {
			ads = jsonObject.getJSONArray("ads");
			switchSec = jsonObject.getInt("switch");
			int length = ads.length();
			// With two or more ads, a daemon timer fires at once and then every switchSec seconds;
			// for example, "switch": 10 gives a 10000 ms period. A single ad is shown once, and an
			// empty array shows nothing.
			if (1 < length){
				timer = new Timer(true);
				timer.schedule(new TimerTask(){
					@Override
					public void run(){
						// The TimerTask runs on the timer thread, so the view change is posted to
						// the handler instead.
						handler.post(new Runnable(){
							@Override
							public void run(){
								rotateBanner();
							}
						});
					}
				},0,switchSec * 1000);
			}else if (length == 1){
				rotateBanner();
			}
			isRotate = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void abortAd(){
		if(isRotate){
			if (timer != null){
				timer.cancel();
			}
			isRotate = false;
		}
	}
	private void rotateBanner() {
		AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
		animation.setDuration(500L);
		animation.setAnimationListener(new TGAdAnimationListener());
		startAnimation(animation);
		// If cancelled, the pending task skips onPostExecute, so a slow image from the previous ad
		// is never added after the new one.
		if (imageTask != null){
			imageTask.cancel(false);
		}
		// Calls the override below, which also empties the inner text row so its reused children
		// can be added again.
		this.removeAllViews();
		setContent();
	}
	private void setContent(){
		TGAdManager manager = TGAdManager.getInstance();
		try {
			JSONObject jsonObj = ads.getJSONObject(currentIndex);
			// The link is set before the image arrives, so a touch during the download already
			// opens this ad.
			String href_uri = manager.buildUri(jsonObj.getString("href"));
			href = Uri.parse(href_uri);
			if (jsonObj.has("img")){
				String imageUrl = manager.buildUri(jsonObj.getString("img"));
				Bitmap imageSource = ImageCache.getImage(imageUrl);
				if (imageSource == null){
					imageTask = new DownloadImageTask(this,"banner");
					imageTask.execute(imageUrl);
				}else{
					setImageContent(imageSource);
				}
			}else{
				String imageUrl = manager.buildUri(jsonObj.getString("icon"));
				String text = jsonObj.getString("text");
				Bitmap imageSource = ImageCache.getImage(imageUrl);
				if(imageSource == null) {
					imageTask = new DownloadImageTask(this,text);
					imageTask.execute(imageUrl);
				}else{
					setTextContent(imageSource,text);
				}
			}
			// The index advances even while the image is still loading; with 3 ads it goes 0, 1,
			// 2, 0. A JSON error skips this step, so the same ad is tried again.
			if(currentIndex < ads.length() - 1)
			{
				currentIndex++;
			}
			else
			{
				currentIndex = 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
			Log.d("error","stack", e);
		}
		AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
		animation.setDuration(500L);
		startAnimation(animation);
	}
	/**
	 * The same ImageView is reused for every ad, so rotateBanner must detach it first, because
	 * addView rejects a child that already has a parent.
	 */
	public void setImageContent(Bitmap bitmap){
		if (imageView == null){
			imageView = new ImageView(context);
		}
		imageView.setImageBitmap(bitmap);
		LayoutParams layoutParams = new LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT
					);
		this.addView(imageView,layoutParams);
	}
	/**
	 * Builds an icon-and-text row: a 40dp icon with 5dp left and 8dp right margins, then a
	 * 262x50dp text box, inside a 320x50dp row. For example, a scaled density of 2.0 gives an 80px
	 * icon and a 640x100px row.
	 */
	public void setTextContent(Bitmap imageSource,String text){
		if (linearLayout == null){
			linearLayout = new LinearLayout(context);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		}
		if (imageView == null)
		{
			imageView = new ImageView(context);
		}
		imageView.setImageBitmap(imageSource);
		TGAdManager manager = TGAdManager.getInstance();
		float scale = manager.getScaledDensity();
		int imageWidth = (int)(40.0F * scale);
		int imageHeight = (int)(40.0F * scale);
		LayoutParams layoutParams = new LayoutParams(imageWidth, imageHeight);
		int left = (int) (5.0F * scale);
		int right = (int) (8.0F * scale);
		layoutParams.setMargins(left, 0, right, 0);
		linearLayout.addView(imageView,layoutParams);
		if (textView == null) {
			textView = new TextView(context);
			int check_text_color = 0;
			if (background == null){
				check_text_color = Color.WHITE;
			}else if(background.equals("white")){
				check_text_color = Color.BLACK;
			}else if(background.equals("blue")){
				check_text_color = Color.WHITE;
			}else{
				check_text_color = Color.WHITE;
			}
			textView.setTextColor(check_text_color);
			textView.setGravity(Gravity.CENTER_VERTICAL);
		}
		textView.setText(text);
		int textWidth = (int) (262.0F * scale);
		int textHeight = (int) (50.0F * scale);
		LayoutParams layoutParamsText = new LayoutParams(textWidth, textHeight);
		linearLayout.addView(textView,layoutParamsText);
		int layoutWidth = (int) (320.0F * scale);
		this.addView(linearLayout,new LayoutParams(layoutWidth, textHeight));
	}
	/**
	 * Empties the inner row as well, because the reused imageView and textView would otherwise
	 * keep linearLayout as their parent and fail to be added again.
	 */
	public void removeAllViews(){
		if (linearLayout != null) { 
    		if (linearLayout.getChildCount() > 0) {
    			linearLayout.removeAllViews();
    		}
    	}
    	super.removeAllViews();
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
	@Override
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		// Stops the timer so it no longer posts rotations for a detached view.
		abortAd();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		boolean handledHere = false;
		// 広告の表示前はアドレスが無いので開かない
		if (action == MotionEvent.ACTION_DOWN && href != null){
			Intent intent = new Intent(Intent.ACTION_VIEW, href);
			// Opens the link in whatever activity handles ACTION_VIEW, and consumes only this
			// touch-down event.
			context.startActivity(intent);
			handledHere = true;
		}
		
		return handledHere;
	}
}
