/*
 * Robolectric tests of the daily reminder: the settings switches, the alarm that
 * NotificationReceiver arms, the notification it posts, and re-arming at first start and after
 * boot. Times are stored as milliseconds past midnight, and next turns such a value into the
 * expected trigger time. Robolectric gives each test fresh preferences and an empty alarm list.
 * armed asserts that exactly one alarm is set and that it targets NotificationReceiver, so a
 * doubled or missing alarm fails the test.
 */
package com.norrodor.app.tensei_jingo_reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	static final String RINGTONE = "content://settings/system/notification_sound";
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * The shadow lists the alarms scheduled through the app's AlarmManager, so tests can read them
	 * and fire them.
	 */
	ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));

	/** The next time of day that many milliseconds past midnight, today or tomorrow. */
	static long next(long millisPastMidnight) {
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, 0);
		at.set(Calendar.MINUTE, 0);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		// The offset fits an int because a day has 86,400,000 milliseconds; for example, 3,600,000
		// gives one in the morning.
		at.add(Calendar.MILLISECOND, (int) millisPastMidnight);
		// A time already past today moves to the same time tomorrow, which is when an alarm set
		// now would next fire.
		if (at.getTimeInMillis() < System.currentTimeMillis()) {
			at.add(Calendar.DAY_OF_MONTH, 1);
		}
		return at.getTimeInMillis();
	}

	/** The one alarm armed, for NotificationReceiver. */
	ScheduledAlarm armed() {
		assertEquals(1, alarms.getScheduledAlarms().size());
		ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		assertEquals(NotificationReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		return alarm;
	}

	List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	String key(int id) {
		return app.getString(id);
	}

	@Test
	public void settingsSwitchTheReminderAndStoreItsTime() {
		// Only create runs, which is enough to open the menu and start the settings screen.
		Main main = Robolectric.buildActivity(Main.class).create().get();
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		Intent intent = shadowOf(main).getNextStartedActivity();
		TenseiJingoPreferenceActivity prefs = Robolectric.buildActivity(TenseiJingoPreferenceActivity.class, intent).setup().get();
		CheckBoxPreference notify = (CheckBoxPreference) prefs.findPreference(key(R.string.key_notify));
		Preference time = prefs.findPreference(key(R.string.key_notify_time));
		Preference ringtone = prefs.findPreference(key(R.string.key_notify_ringtone));
		// By default the reminder is on, and its time and ringtone entries are editable.
		assertTrue(notify.isChecked() && time.isEnabled() && ringtone.isEnabled());

		// Turning the reminder off disables both entries and leaves no alarm scheduled.
		notify.performClick(prefs.getPreferenceScreen());
		assertFalse(notify.isChecked() || time.isEnabled() || ringtone.isEnabled());
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		notify.performClick(prefs.getPreferenceScreen());
		assertTrue(time.isEnabled() && ringtone.isEnabled());
		// Turning it back on arms the alarm at the default time, which is a string resource
		// holding milliseconds past midnight.
		assertEquals(next(Long.parseLong(key(R.string.key_notify_time_def))), armed().triggerAtTime);

		// The two picks are the first and the last minute of a day, so both ends of the stored
		// range are checked.
		for (int[] hourMinute : new int[][] { { 0, 1 }, { 23, 59 } }) {
			time.performClick(prefs.getPreferenceScreen());
			TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
			picker.updateTime(hourMinute[0], hourMinute[1]);
			picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
			// For 23:59 this is (23 * 60 + 59) * 60000 = 86,340,000 ms; for 00:01 it is 60,000 ms.
			long stored = (hourMinute[0] * 60 + hourMinute[1]) * 60000L;
			assertEquals(stored, settings.getLong(key(R.string.key_notify_time), 0));
			assertEquals(next(stored), armed().triggerAtTime);
		}

		// Cancelling first means the single alarm found below can only come from the ringtone
		// change.
		NotificationReceiver.cancelAlarm(prefs);
		assertTrue(ringtone.getOnPreferenceChangeListener().onPreferenceChange(ringtone, RINGTONE));
		// This is the same 86,340,000 ms as the last picked time, so a ringtone change re-arms at
		// the stored time rather than at the default.
		assertEquals(next(23 * 3600000L + 59 * 60000L), armed().triggerAtTime);
	}

	@Test
	public void theAlarmPostsTheReminderWithTheRingtoneAndArmsTomorrows() {
		settings.edit().putString(key(R.string.key_notify_ringtone), RINGTONE).commit();
		// Arms the first alarm directly; each firing below must arm the next one, because armed
		// asserts exactly one alarm every time.
		NotificationReceiver.setAlarm(app);
		for (int day = 0; day < 2; day++) {
			alarms.fireAlarm(armed());
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Two firings still leave a single notification.
		assertEquals(1, notifications().size());
		Notification notification = notifications().get(0);
		assertEquals(key(R.string.str_notify), shadowOf(notification).getContentTitle());
		assertEquals(RINGTONE, notification.sound.toString());
		// With a ringtone stored, the sound is that URI and default vibration is on; the next test
		// shows both off when no ringtone is stored.
		assertTrue((notification.defaults & Notification.DEFAULT_VIBRATE) != 0);
		assertEquals(Main.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(next(Long.parseLong(key(R.string.key_notify_time_def))), armed().triggerAtTime);
	}

	@Test
	public void theReminderPostsNothingWithNotifyOffAndHasNoSoundWithNoRingtone() {
		settings.edit().putBoolean(key(R.string.key_notify), false).commit();
		// An empty intent is enough here; with notify off, nothing is posted and no alarm is
		// armed.
		new NotificationReceiver().onReceive(app, new Intent());
		assertTrue(notifications().isEmpty() && alarms.getScheduledAlarms().isEmpty());

		settings.edit().putBoolean(key(R.string.key_notify), true).commit();
		new NotificationReceiver().onReceive(app, new Intent());
		// No ringtone is stored in this test, so the notification has no sound and no default
		// vibration.
		assertNull(notifications().get(0).sound);
		assertEquals(0, notifications().get(0).defaults & Notification.DEFAULT_VIBRATE);
	}

	@Test
	public void mainsFirstStartArmsTheDefaultTimeAndLeavesAStoredOneAlone() {
		// On a first start with no stored time, Main arms the alarm at the default time.
		Robolectric.buildActivity(Main.class).create();
		assertEquals(next(Long.parseLong(key(R.string.key_notify_time_def))), armed().triggerAtTime);

		NotificationReceiver.cancelAlarm(app);
		settings.edit().putLong(key(R.string.key_notify_time), 3600000L).commit();
		Robolectric.buildActivity(Main.class).create();
		// Once a time is stored, creating Main neither arms an alarm nor changes the stored value.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(3600000L, settings.getLong(key(R.string.key_notify_time), 0));
	}

	@Test
	public void bootReArmsTheAlarmOnlyWhenATimeIsStored() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// With no stored time, the boot broadcast arms nothing.
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		settings.edit().putLong(key(R.string.key_notify_time), 3600000L).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// 3,600,000 ms is one in the morning, so the alarm is set for the next such time.
		assertEquals(next(3600000L), armed().triggerAtTime);
	}
}
