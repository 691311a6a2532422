/*
 * Process-wide map from image URL to Bitmap, synchronized because download tasks write it from
 * background threads while the view reads it on the UI thread.
 */
package jp.ne.lorvabex.android.tgad;

import android.graphics.Bitmap;

import java.util.HashMap;

class ImageCache {
    private static HashMap<String, Bitmap> cache
        = new HashMap<String, Bitmap>();
	public static synchronized Bitmap getImage(String key){
		if (cache.containsKey(key)){
			return cache.get(key);
        }
		return null;
	}
	public static synchronized void setImage(String key,Bitmap image){
		cache.put(key, image);
	}
}
