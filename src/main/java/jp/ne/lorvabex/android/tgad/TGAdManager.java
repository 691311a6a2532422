/*
 * Keeps one shared instance that stores the screen width and scaled density and turns ad server
 * paths into full addresses. setEnvParams must run before the two getters return anything useful;
 * until then they return 0. buildUri resolves a path against a fixed base, and resizeBitmap scales
 * ad images either by a factor or to an exact size.
 */
package jp.ne.lorvabex.android.tgad;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import java.net.URI;

/**
 * 広告サーバーのアドレスと端末の表示情報の管理
 */
public class TGAdManager {
	private static final String BASE_URI = "http://localhost:18080/tgad/";
	private static TGAdManager Instance = null;
	private int displayWidth;
	private float scaledDensity;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static TGAdManager getInstance(){
		if(Instance == null){
			Instance = new TGAdManager();
		}
		return Instance;
	}

	public void setEnvParams(Context context){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		displayWidth = metrics.widthPixels;
		scaledDensity = metrics.scaledDensity;
	}

	public int getDisplayWidth(){
		return displayWidth;
	}

	public float getScaledDensity(){
		return scaledDensity;
	}

	/**
	 * 広告スケジュールのアドレス
	 */
	public String buildUri(){
		return buildUri("schedule.json");
	}

	/**
	 * スケジュール内のアドレスを広告サーバーのアドレスで解決する
	 */
	public String buildUri(String path){
		// Uses standard URI resolution: a plain relative name such as schedule.json lands under
		// the base directory, a path starting with a slash replaces the base path, and an absolute
		// URL comes back unchanged.
		return URI.create(BASE_URI).resolve(path).toString();
	}

	public Bitmap resizeBitmap(Bitmap bitmap, float scale){
		// Rounds each side to the nearest pixel; for example, a 320 by 50 image at scale 1.5
		// becomes 480 by 75.
		return resizeBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
	}

	public Bitmap resizeBitmap(Bitmap bitmap, int width, int height){
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
