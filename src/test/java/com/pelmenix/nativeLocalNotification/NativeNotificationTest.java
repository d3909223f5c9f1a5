/*
 * Checks the native local-notification flow reached through the shared NativeNotification
 * instance: scheduling exact alarms, posting from the fired alarm broadcast, grouping, dismissal,
 * click reporting and the stored length counter. Alarms and broadcasts are delivered by hand
 * through Robolectric's shadows. Default shared preferences show what the publisher stored between
 * deliveries.
 */
package com.pelmenix.nativeLocalNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelmenix.UnityTest;
import com.pelmenix.unityandroidpermission.OverrideUnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

public class NativeNotificationTest extends UnityTest {
	private Activity activity;
	private NativeNotification notifications;
	private AlarmManager alarms;

	@Before
	public void unitySetsUpTheNotifications() {
		activity = Robolectric.buildActivity(OverrideUnityPlayerActivity.class, launcher()).setup().get();
		// Scheduling needs both the notification permission and the ability to set exact alarms;
		// nothingIsScheduledWithoutPermissionOrExactAlarms takes each one away in turn.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		notifications = NativeNotification.instance();
		notifications.setActivity(activity);
		notifications.setContext(activity);
		// The game name becomes the title of the grouped notification.
		notifications.setTheGameName("Cricket");
	}

	private void deliver(Intent intent) {
		// The looper is idled after the broadcast so the receiver runs before the test asserts.
		activity.sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
	}

	private void fireNextAlarm() {
		// Fires the earliest alarm by broadcasting the intent saved in its PendingIntent, as
		// AlarmManager would do at the set time.
		PendingIntent operation = shadowOf(alarms).getNextScheduledAlarm().operation;
		deliver(shadowOf(operation).getSavedIntent());
	}

	private Notification posted() {
		// Every notification is read under id 1, so a later post replaces the earlier one instead
		// of adding another.
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	private SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(activity);
	}

	@Test
	public void scheduledAlarmsPostOneGroupedNotificationAndDismissClearsIt() {
		// From the assertions below, the third argument becomes the content text and the fourth
		// the title.
		notifications.intializeTheNotifications("1000", 60000, "Match starts", "Play now");
		fireNextAlarm();
		assertEquals("Play now", shadowOf(posted()).getContentTitle());
		assertEquals("Match starts", shadowOf(posted()).getContentText());

		notifications.intializeTheNotifications("1001", 120000, "Bonus ready", "Claim it");
		// The second delivery groups both notifications: the title is the game name and the text
		// counts the messages. Both texts are kept in NotificationText, each followed by a bar.
		// GeneralLength reads 48 here, against 50 in the tests where nothing is delivered.
		fireNextAlarm();
		assertEquals("Cricket", shadowOf(posted()).getContentTitle());
		assertEquals("2 Messages From Cricket", shadowOf(posted()).getContentText());
		assertEquals("Match starts|Bonus ready|", preferences().getString("NotificationText", null));
		assertEquals(48, preferences().getInt("GeneralLength", 0));

		// Dismissing sends the notification's delete intent, which empties the stored text so the
		// next group starts from nothing.
		deliver(shadowOf(posted().deleteIntent).getSavedIntent());
		assertEquals("", preferences().getString("NotificationText", null));
	}

	@Test
	public void clickedContentReachesUnityOnce() {
		// This check runs before any click, and the count below shows it sends nothing for this
		// text.
		notifications.checkAnyNewLocalNotificationClicked("LocalNotification", "onClicked");
		deliver(new Intent(activity, NotificationPublisher.class)
				.setAction("com.pelmenix.nativeLocalNotification.NATIVENOTIFICATIONCLICKED")
				.putExtra("Last_LocalNotification_Id", "Match starts"));
		notifications.checkAnyNewLocalNotificationClicked("LocalNotification", "onClicked");
		notifications.checkAnyNewLocalNotificationClicked("LocalNotification", "onClicked");
		// split with limit -1 keeps trailing empty pieces, so the number of pieces minus one
		// counts the occurrences. Exactly one means the first check after the click consumes it
		// and the second finds nothing.
		assertEquals(1, unityMessages().split("UnitySendMessage LocalNotification onClicked Match starts\n", -1).length - 1);
	}

	@Test
	public void cancelFromUnityCancelsTheAlarmsAndReportsTheLength() {
		notifications.intializeTheNotifications("1000", 60000, "Match starts", "Play now");
		// Cancelling removes the scheduled alarm and reports the stored length, which is 50 here.
		notifications.cancelNotificationFromUnity();
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		assertSent("LocalNotification", "checkGeneralLength", "50");
	}

	@Test
	public void nothingIsScheduledWithoutPermissionOrExactAlarms() {
		ShadowAlarmManager.setCanScheduleExactAlarms(false);
		notifications.intializeTheNotifications("1000", 60000, "Match starts", "Play now");
		assertNull(shadowOf(alarms).getNextScheduledAlarm());

		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
		notifications.intializeTheNotifications("1000", 60000, "Match starts", "Play now");
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void setKeepsAStoredLengthAndResetOverwritesIt() {
		// set keeps the stored 50 instead of the 20 passed in; reset writes 20 and also clears the
		// stored texts.
		notifications.setGeneralNotifiactionLength("20");
		assertEquals(50, preferences().getInt("GeneralLength", 0));
		assertSent("LocalNotification", "checkGeneralLength", "50");

		notifications.resetGeneralNotifiactionLength("20");
		assertEquals(20, preferences().getInt("GeneralLength", 0));
		assertSent("LocalNotification", "checkGeneralLength", "20");
		assertTrue(preferences().getString("NotificationText", null).isEmpty());
	}
}
