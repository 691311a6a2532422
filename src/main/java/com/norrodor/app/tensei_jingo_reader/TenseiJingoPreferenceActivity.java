/*
 * Notification settings screen. It loads the pref layout and greys out the time and ringtone
 * entries while the notify checkbox is off. It re-arms or cancels NotificationReceiver's alarm
 * whenever the checkbox, the time or the ringtone changes. The time is stored as milliseconds
 * since midnight under the time key and turned back into hours and minutes for the picker.
 */
package com.norrodor.app.tensei_jingo_reader;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.widget.TimePicker;

public class TenseiJingoPreferenceActivity extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref);

		CheckBoxPreference notifyPref = (CheckBoxPreference) findPreference(getString(R.string.key_notify));
		notifyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// 設定変更時にOFFONで変更される
				CheckBoxPreference notify = (CheckBoxPreference) preference;
				// The click listener runs after the checkbox has toggled, so isChecked already
				// gives the new state.
				setEnableNotifySettings(notify.isChecked());
				if (notify.isChecked()) {
					NotificationReceiver.setAlarm(TenseiJingoPreferenceActivity.this);
				} else {
					NotificationReceiver.cancelAlarm(TenseiJingoPreferenceActivity.this);
				}
				return true;
			}
		});

		// Applies the stored state on open, so the dependent entries match the checkbox before any
		// click.
		setEnableNotifySettings(notifyPref.isChecked());

		final PreferenceScreen time = (PreferenceScreen) findPreference(getString(R.string.key_notify_time));
		time.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference preference) {
				// A missing value reads as 0, which opens the picker at 00:00.
				long msec = preference.getSharedPreferences().getLong(preference.getKey(), 0);
				// The picker opens at msec/3600000 hours and (msec/60000)%60 minutes in 24-hour
				// mode, so 27000000 ms shows 7:30.
				new TimePickerDialog(TenseiJingoPreferenceActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// 時間設定
						SharedPreferences.Editor edit = preference.getSharedPreferences().edit();
						// For 7:30 this stores (7*60+30)*60*1000 = 27000000, the inverse of the
						// split used to open the picker.
						edit.putLong(preference.getKey(), (long)(hourOfDay*60+minute)*60L*1000L); // ミリ秒換算
						edit.commit();
						// 再設定
						NotificationReceiver.setAlarm(TenseiJingoPreferenceActivity.this);
					}
				}, (int) (msec/(60L*60L*1000L)), (int) ((msec/(60L*1000L))%60L), true ).show();
				return true;
			}
		});

		final RingtonePreference ringtone = (RingtonePreference) findPreference(getString(R.string.key_notify_ringtone));
		ringtone.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Returning true lets the preference store the newly chosen ringtone.
				NotificationReceiver.setAlarm(TenseiJingoPreferenceActivity.this);
				return true;
			}
		});

	}

	/**
	 * Enables or disables the time and ringtone entries together, so they always share one state.
	 */
	private void setEnableNotifySettings(boolean enable) {
		PreferenceScreen time = (PreferenceScreen) findPreference(getString(R.string.key_notify_time));
		RingtonePreference ringtone = (RingtonePreference) findPreference(getString(R.string.key_notify_ringtone));
		time.setEnabled(enable);
		ringtone.setEnabled(enable);
	}

}
