/*
 * Builds the daily reminder notification and schedules it. setAlarm works out the next trigger
 * time from a stored offset past midnight and registers a broadcast back to this receiver.
 * onReceive posts the notification and then calls setAlarm again, so each alarm arms the next one.
 * cancelAlarm removes the pending alarm by rebuilding the same PendingIntent.
 */
package com.norrodor.app.tensei_jingo_reader;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context ctx, Intent intent){
        // 設定情報より通知を確認
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Notifications default to on, so a missing key_notify preference still notifies. When the
        // setting is off, this receiver does not re-arm the alarm either.
        if (settings.getBoolean(ctx.getString(R.string.key_notify), true)){
        	// 通知
        	NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        	// 通知するアイコン、タイトル、テキスト及び通知する時間の設定をおこなう
        	Notification notification = new Notification(android.R.drawable.star_on,ctx.getString(R.string.str_notify),System.currentTimeMillis());
        	// ライトと自動キャンセルの設定をする
        	notification.defaults|=Notification.DEFAULT_LIGHTS;
        	notification.flags|=Notification.FLAG_AUTO_CANCEL;
        	// 音声
        	String url = settings.getString(ctx.getString(R.string.key_notify_ringtone), "");
        	// Vibration is added only together with a chosen ringtone, and an empty stored string
        	// means no sound.
        	if (url != null && url.length() > 0){
            	Uri sound_uri = Uri.parse(url);
            	notification.defaults|=Notification.DEFAULT_VIBRATE;
            	notification.sound = sound_uri;
        	}
        	
        	// インテントの設定をおこなう
        	Intent newIntent = new Intent(ctx ,Main.class);
        	// PendingIntentを設定する
        	PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, newIntent, 0);
        	// 通知欄をクリックした際のタイトル、テキスト、インテントを設定する
        	notification.setLatestEventInfo(ctx.getApplicationContext(), ctx.getString(R.string.str_notify), ctx.getString(R.string.str_notify_comment),contentIntent);
        	// Clearing first and reusing app_name as the id keeps at most one of these
        	// notifications showing.
        	notificationManager.cancelAll();
        	notificationManager.notify(R.string.app_name,notification);
        	
        	// 新たにアラームを作成する
        	NotificationReceiver.setAlarm(ctx);
        }
	}
	
	/**
	 * 通知アラームを設定する
	 * @param ctx
	 */
	static public void setAlarm(Context ctx){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);

		// インテントで通知を設定する
        long time = settings.getLong(ctx.getString(R.string.key_notify_time) , 0);
        // A value of 0 means no time is stored, so the default is parsed from key_notify_time_def.
        // If that is also 0, no alarm is set.
        if (time == 0){
        	// 既定の通知時間を使う
        	time = Long.valueOf(ctx.getString(R.string.key_notify_time_def));
        	if (time == 0){
        		return;
        	}
        }

        // The stored value is an offset in milliseconds from local midnight, and it is added to
        // today's midnight to get the trigger time.
        Calendar cal = Calendar.getInstance();
		// 当日の0時を取得する
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// For example, an offset of 25,200,000 ms (7 h) gives 07:00 today. At 09:00 that time has
		// passed, so 86,400,000 ms is added and the trigger becomes 07:00 tomorrow.
		time += cal.getTimeInMillis();

		// 設定時刻が過ぎている場合、翌日に設定する
        if (new Date().getTime() > time){
    		// 24時間後
    		time += AlarmManager.INTERVAL_DAY;
        }
        
		cal.setTimeInMillis(time);
        
        // DEBUG
		DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Log.d("Alart notify",df.format(cal.getTime()));
        
		Intent i = new Intent(ctx, NotificationReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(ctx, 0 , i, 0);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // Cancelling the matching PendingIntent first (same receiver, request code 0) leaves only
        // the new alarm pending. RTC_WAKEUP wakes the device at that wall-clock time.
        am.cancel(sender);
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	}

	static public void cancelAlarm(Context ctx){
		Intent i = new Intent(ctx, NotificationReceiver.class);
        // Built the same way as setAlarm's PendingIntent, so cancel matches the alarm that
        // setAlarm registered.
        PendingIntent sender = PendingIntent.getBroadcast(ctx, 0 , i, 0);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        
		Log.d("Alart notify","cancel");
	}
}
