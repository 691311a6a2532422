/*
 * Robolectric tests for TGAdView in the Dictionary activity. Each test opens the activity with a
 * keyword extra and polls the ad view's first child to see which ad is shown. It then checks image
 * sizes, text colour, what a tap starts, and whether the ads keep turning. One test stops the
 * StandIns HTTP server and restarts it in finally, so the other tests run with it up.
 */
package jp.ne.lorvabex.android.tgad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrodor.app.tensei_jingo_reader.Dictionary;
import com.norrodor.app.tensei_jingo_reader.R;
import com.norrodor.app.tensei_jingo_reader.WithStandIns;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class TGAdViewTest extends WithStandIns {
	static Dictionary openDictionary() {
		Intent intent = new Intent().putExtra("key_keyword", "空気");
		return Robolectric.buildActivity(Dictionary.class, intent).setup().get();
	}

	/** "banner" for a banner ad, the text for an icon-and-text ad, "" for none. */
	static String shown(TGAdView ad) {
		// No children means nothing is shown, so callers can compare with "".
		if (ad.getChildCount() == 0) {
			return "";
		}
		// A banner is a lone ImageView child. An icon ad is a LinearLayout whose child at index 1
		// is the TextView.
		return ad.getChildAt(0) instanceof ImageView ? "banner"
				: ((TextView) ((LinearLayout) ad.getChildAt(0)).getChildAt(1)).getText().toString();
	}

	static int width(ImageView image) {
		// Measures the decoded bitmap, not the laid-out view, so the scaling of the image itself
		// is what gets checked.
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
	}

	static void idleFor(long millis) throws InterruptedException {
		// Polls the main looper every 20 ms until the given real time has passed, so posted work
		// runs while the test waits.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void showsTheBannerAndTheIconAdInTurnsAndATapOpensTheShownAd() throws Exception {
		Dictionary dictionary = openDictionary();
		TGAdView ad = dictionary.findViewById(R.id.ad);
		await(() -> shown(ad).equals("banner"));
		int displayWidth = dictionary.getResources().getDisplayMetrics().widthPixels;
		// The banner is scaled to the display width; a 480 px display gives a 480 px bitmap.
		assertEquals(displayWidth, width((ImageView) ad.getChildAt(0)));

		await(() -> shown(ad).equals("今日のコラムを読む"));
		LinearLayout iconAndText = (LinearLayout) ad.getChildAt(0);
		float density = dictionary.getResources().getDisplayMetrics().scaledDensity;
		// The icon is 40 scaled-density units, cast to int; density 1.5 gives 60 px.
		assertEquals((int) (40 * density), width((ImageView) iconAndText.getChildAt(0)));
		assertEquals(Color.BLACK, ((TextView) iconAndText.getChildAt(1)).getCurrentTextColor());

		// A single ACTION_DOWN is enough to open the ad that is showing.
		ad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Intent opened = shadowOf(dictionary).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://localhost:18080/column/20261218.html", opened.getDataString());

		await(() -> shown(ad).equals("banner"));
	}

	@Test
	public void detachingStopsTheTurnsAndASingleAdStays() throws Exception {
		Dictionary dictionary = openDictionary();
		TGAdView ad = dictionary.findViewById(R.id.ad);
		await(() -> shown(ad).equals("banner"));
		((ViewGroup) ad.getParent()).removeView(ad);
		// Once the view is removed, 2.5 s pass with no turn to the icon ad.
		idleFor(2500);
		assertEquals("banner", shown(ad));

		TGAdView single = LayoutInflater.from(dictionary).inflate(R.layout.dictionary, null).findViewById(R.id.ad);
		// With only one ad in the schedule, there is nothing to turn to, so the text must stay
		// after 1.5 s.
		single.settleSchedule(new JSONObject("{\"switch\": 1, \"ads\": [{\"href\": \"/column/list.html\", \"icon\": \"icon.png\", \"text\": \"一つだけ\"}]}"));
		await(() -> shown(single).equals("一つだけ"));
		idleFor(1500);
		assertEquals("一つだけ", shown(single));
	}

	@Test
	public void aBannerArrivingAfterTheNextAdShowsIsDropped() throws Exception {
		TGAdView ad = LayoutInflater.from(openDictionary()).inflate(R.layout.dictionary, null).findViewById(R.id.ad);
		String icon = "{\"switch\": 1, \"ads\": [{\"href\": \"/column/list.html\", \"icon\": \"icon.png\", \"text\": \"後から\"}]}";
		ad.settleSchedule(new JSONObject(icon));
		await(() -> shown(ad).equals("後から"));
		// AdServer looks files up by path alone, so the query still serves banner.png. The banner
		// must not replace the icon that the next call brings up.
		ad.settleSchedule(new JSONObject("{\"switch\": 1, \"ads\": [{\"href\": \"/column/list.html\", \"img\": \"banner.png?late\"}]}"));
		ad.settleSchedule(new JSONObject(icon));
		idleFor(1000);
		assertEquals("後から", shown(ad));
	}

	@Test
	public void staysEmptyWithNoScheduleAndATapOpensNothing() throws Exception {
		StandIns.stop();
		try {
			Dictionary dictionary = openDictionary();
			TGAdView ad = dictionary.findViewById(R.id.ad);
			idleFor(1000);
			assertEquals("", shown(ad));
			ad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			// Null means the tap started no activity.
			assertNull(shadowOf(dictionary).getNextStartedActivity());
		} finally {
			StandIns.start();
		}
	}
}
