/*
 * On each broadcast it receives, re-arms the daily notification alarm through
 * NotificationReceiver.setAlarm. It does this only when a notification time is already saved in
 * the default preferences.
 */
package com.norrodor.app.tensei_jingo_reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootCompReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context ctx, Intent intent){
		// 設定情報より通知を確認	
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
		if (settings.contains(ctx.getString(R.string.key_notify_time))){
			NotificationReceiver.setAlarm(ctx);
		}
	}
}
