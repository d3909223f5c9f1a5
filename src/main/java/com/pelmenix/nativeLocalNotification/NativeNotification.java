/*
 * Schedules local notifications for a Unity game through AlarmManager, cancels them, and reports
 * state back to Unity. intializeTheNotifications builds a Notification and sets an exact
 * RTC_WAKEUP alarm that broadcasts to NotificationPublisher, using request code ID. Both classes
 * share state through default SharedPreferences under the keys "NotificationText",
 * "GeneralLength", "Clicked_LocalNotification_Id" and "gameName", and through public static
 * fields. Call setActivity before any other setter, because the preference calls (including the
 * one setContext reaches through cancelNotification) pass activity as their Context. Most public
 * methods end by sending the stored length to the Unity object "LocalNotification", method
 * "checkGeneralLength".
 */
package com.pelmenix.nativeLocalNotification;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.pelmenix.unityandroidpermission.OverrideUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

public class NativeNotification {
	/**
	 * Created on the first call to instance(); NotificationPublisher reads it directly and
	 * forwards clicks only while it is non-null.
	 */
	static NativeNotification INSTANCE = null;

	/**
	 * Static, so every instance shares the same context and activity and overwrites them for the
	 * others.
	 */
	static Context context;
	static Activity activity;
	/**
	 * Request code of the most recent alarm and of the delete intent built in getNotification, so
	 * it must be set before getNotification runs.
	 */
	public static int ID;
	/**
	 * Drawable id of "small_icon", found in setContext; getIdentifier yields 0 when the resource
	 * is missing.
	 */
	int icon;
	public String conTxt;
	/**
	 * Unity target that NotificationPublisher calls when a notification is clicked while the app
	 * is in the foreground; they are null until checkAnyNewLocalNotificationClicked runs.
	 */
	public static String checkLocalNotifiationGameObjectName, checkLocalNotificationMethodName, GameName="";
	/**
	 * Number of request codes and notification ids, counted from 1000, that cancellation walks;
	 * with 50 it covers 1000 to 1049.
	 */
	public static int generalNotificationLength=50;
	public static String packageName="";
	/**
	 * Large icon cached after the first successful decode; it stays null and is looked up again on
	 * the next build if the resource is missing.
	 */
	Bitmap locallargeicon=null;


	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public static NativeNotification instance() {
		if (INSTANCE == null)
			INSTANCE = new NativeNotification();
		return INSTANCE;
	}

	/**
	 * Keeps the name both in the static field and in preferences; needs activity already set.
	 */
	public void setPackageName(String packagename){

		this.packageName=packagename;
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);

		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		prefsEditor.putString("packageName", packageName);
		prefsEditor.commit();
	}

	public void setContext(Context con) {
		this.context = con;


		icon = con.getResources().getIdentifier("small_icon", "drawable", this.context.getPackageName());

		// Setting the context also clears shown notifications and reports GeneralLength to Unity.
		cancelNotification(context);
	}

	/**
	 * NotificationPublisher reads "gameName" for the title and summary of its grouped
	 * notification.
	 */
	public void setTheGameName(String gname){
			GameName=gname;
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		prefsEditor.putString("gameName", gname);
		prefsEditor.commit();
		
	}
		
	
	/**
	 * Remembers the Unity target for later clicks, then delivers any click id
	 * NotificationPublisher stored while the app was away; the key is removed afterwards so each
	 * click reaches Unity at most once.
	 */
	public void checkAnyNewLocalNotificationClicked(String targetGameobject,String methodName)
 	{
 		checkLocalNotifiationGameObjectName=targetGameobject;
 		checkLocalNotificationMethodName=methodName;
 		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
 		String getLastClickedNotificationTag = sharedPrefs.getString("Clicked_LocalNotification_Id","");
 		if(getLastClickedNotificationTag!=null && getLastClickedNotificationTag.length()>0)
 		{
 			sendTheDataAsString(targetGameobject, methodName, getLastClickedNotificationTag);
 		}
 		SharedPreferences.Editor ed = sharedPrefs.edit();
 		ed.remove("Clicked_LocalNotification_Id");
 		ed.commit();
 		
 	}

	/**
	 * cancelAll already removes every notification this app posted, so the four explicit ids add
	 * nothing beyond it.
	 */
	public void cancelNotificationFromUnity1()
	{
		NotificationManager nMgr1 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr1.cancel(1000);
		nMgr1.cancel(1001);
		nMgr1.cancel(1002);
		nMgr1.cancel(1003);
		nMgr1.cancelAll();

	}

	/**
	 * Alarms are cancelled by request code. Extras take no part in PendingIntent matching, so
	 * rebuilding the intent without them still finds the alarm. Codes 0, 1 and 1000 up to the
	 * general notification length past it are covered.
	 */
	public void cancelNotificationFromUnity()
	{
		Intent intent = new Intent(activity, NotificationPublisher.class);
		intent.setAction("com.pelmenix.nativeLocalNotification.NATIVENOTIFICATION");
		PendingIntent pendingIntent;
		pendingIntent = PendingIntent.getBroadcast(activity , 0, intent,
				PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

		alarmManager.cancel(pendingIntent);
		PendingIntent pendingIntent1;
		pendingIntent1 = PendingIntent.getBroadcast(activity , 1, intent,
				PendingIntent.FLAG_IMMUTABLE);
		alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

		alarmManager.cancel(pendingIntent1);
		for(int i=1000;i<1000+generalNotificationLength;i++)
		{
			PendingIntent pendingIntent2 = PendingIntent.getBroadcast(activity , i, intent,
					PendingIntent.FLAG_IMMUTABLE);
			alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

			alarmManager.cancel(pendingIntent2);

		}
			// Clearing the accumulated text makes the next fired alarm start a fresh message list
			// in NotificationPublisher.
			SharedPreferences mSettingsone = PreferenceManager.getDefaultSharedPreferences(activity);
			String myNotify = mSettingsone.getString("NotificationText", null);
			SharedPreferences mSettingstwo = PreferenceManager.getDefaultSharedPreferences(activity);
			SharedPreferences.Editor prefsEditor = mSettingstwo.edit();

			prefsEditor.putString("NotificationText", "");
			prefsEditor.commit();

			myNotify = mSettingstwo.getString("NotificationText", null);
		SharedPreferences mSettingsGL = PreferenceManager.getDefaultSharedPreferences(activity);
		// A stored 0 means unset, so it is seeded from generalNotificationLength before being
		// reported.
		int generalLengthCheckingValue = mSettingsGL.getInt("GeneralLength", 0);
		if(generalLengthCheckingValue==0)
		{
			generalLengthCheckingValue=generalNotificationLength;
			SharedPreferences.Editor prefsEditorGL = mSettingsGL.edit();

			prefsEditorGL.putInt("GeneralLength", generalLengthCheckingValue);
			prefsEditorGL.commit();
		}
		// context is null until setContext has been called.
		if(context!=null) {
			cancelNotification(context);
		}

		sendTheDataAsString("LocalNotification", "checkGeneralLength", String.valueOf(generalLengthCheckingValue));

	}
	/**
	 * Integer.parseInt throws NumberFormatException on non-numeric input. GeneralLength is seeded
	 * only when it is unset, so Unity receives the stored count rather than glen: with 7 stored
	 * and glen "50", it receives "7".
	 */
	public void setGeneralNotifiactionLength(String glen){

		generalNotificationLength=Integer.parseInt(glen);
		SharedPreferences mPrefsone = PreferenceManager.getDefaultSharedPreferences(activity);

		SharedPreferences.Editor prefsEditorone = mPrefsone.edit();
		prefsEditorone.putString("NotificationText", "");
		prefsEditorone.putString("Clicked_LocalNotification_Id", "");
		prefsEditorone.commit();
		SharedPreferences mSettingsGL = PreferenceManager.getDefaultSharedPreferences(activity);
		int generalLengthCheckingValue = mSettingsGL.getInt("GeneralLength", 0);
		if(generalLengthCheckingValue==0)
		{
			generalLengthCheckingValue=generalNotificationLength;
			SharedPreferences.Editor prefsEditorGL = mSettingsGL.edit();

			prefsEditorGL.putInt("GeneralLength", generalLengthCheckingValue);
			prefsEditorGL.commit();
		}
		sendTheDataAsString("LocalNotification", "checkGeneralLength", String.valueOf(generalLengthCheckingValue));
	}
	/**
	 * Unlike setGeneralNotifiactionLength, this always overwrites GeneralLength and reports glen
	 * unchanged.
	 */
	public void resetGeneralNotifiactionLength(String glen){

		generalNotificationLength=Integer.parseInt(glen);
		SharedPreferences mPrefsone = PreferenceManager.getDefaultSharedPreferences(activity);

		SharedPreferences.Editor prefsEditorone = mPrefsone.edit();
		prefsEditorone.putString("NotificationText", "");
		prefsEditorone.putString("Clicked_LocalNotification_Id", "");
		prefsEditorone.putInt("GeneralLength",generalNotificationLength);
		prefsEditorone.commit();

		sendTheDataAsString("LocalNotification", "checkGeneralLength", glen);
	}

	/**
	 * id must parse as an int; delay is in milliseconds. On Android 13 and up, nothing happens
	 * without POST_NOTIFICATIONS, and no error is raised. NotificationPublisher's static ids are
	 * set here so its pending intents reuse the same request code.
	 */
	public void intializeTheNotifications(String id,double delay, String contet,String title) {
		// && binds tighter than ||, so the permission is checked only on Android 13 and later.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && checkThisPermission(Manifest.permission.POST_NOTIFICATIONS)) {
			ID = Integer.parseInt(id);
			NotificationPublisher.NOTIFICATION_ID = id;
			NotificationPublisher.CLEARNOTIFICATION_ID = id;
			this.conTxt = contet;
			Notification notification = getNotification(contet, title);
			scheduleNotification(notification, delay,title);
		}
	}


	/**
	 * Checks against UnityPlayer.currentActivity, not the activity field.
	 */
	private boolean checkThisPermission(String permission)
	{
		boolean enabled;
		if (PackageManager.PERMISSION_GRANTED == UnityPlayer.currentActivity.checkSelfPermission(permission))
		{
			enabled = true;
		}
		else
		{
			enabled = false;
		}
		return enabled;
	}


	/**
	 * Carries content, title and the built notification to NotificationPublisher as extras.
	 * FLAG_UPDATE_CURRENT with the same ID replaces the earlier alarm's extras and the alarm
	 * itself; a different ID adds a separate alarm.
	 */
	private void scheduleNotification(Notification notification, double delay, String title) {

		Intent notificationIntent = new Intent(activity, NotificationPublisher.class);
		notificationIntent.setAction("com.pelmenix.nativeLocalNotification.NATIVENOTIFICATION");
		notificationIntent.putExtra("Action1","Btn1");
		notificationIntent.putExtra("content", conTxt);
		notificationIntent.putExtra("title", title);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
		PendingIntent pendingIntent=null;
		// From Android 12, a PendingIntent must declare mutability, so FLAG_IMMUTABLE is added
		// there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getBroadcast(activity, ID, notificationIntent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
		}else{
			pendingIntent = PendingIntent.getBroadcast(activity, ID, notificationIntent,	PendingIntent.FLAG_UPDATE_CURRENT);
		}
		// The fractional part of delay is dropped; a delay of 5000.7 fires about 5000 ms from now.
		long futureInMillis = (long) (System.currentTimeMillis() + delay);
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

				// On Android 12 and later, without exact-alarm permission, nothing is scheduled
				// and only a log line is printed.
				if (alarmManager.canScheduleExactAlarms()) {
					System.out.println("====canScheduleExactAlarms true======");
					alarmManager.setExact(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
				} else {
					System.out.println("====canScheduleExactAlarms false======");
				}
			} else {
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
			}
		}catch (Exception e){
			System.out.println("Exception:"+e.getMessage());
		}

	}
	
	/**
	 * Clears every notification of the app, including the fixed id 1 that NotificationPublisher
	 * posts under, and resets the accumulated text.
	 */
	public void cancelNotification(Context ctx) {


		
		NotificationManager nMgr = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(1);
		NotificationManager nMgr1 = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr1.cancel(2);
		nMgr1.cancelAll();
		SharedPreferences mSettingsGL = PreferenceManager.getDefaultSharedPreferences(activity);
		int generalLengthCheckingValue = mSettingsGL.getInt("GeneralLength", 0);
		if(generalLengthCheckingValue==0)
		{
			generalLengthCheckingValue=generalNotificationLength;
			SharedPreferences.Editor prefsEditorGL = mSettingsGL.edit();

			prefsEditorGL.putInt("GeneralLength", generalLengthCheckingValue);
			prefsEditorGL.commit();
		}
		NotificationManager nMgr2 = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Ids run from 1000 up to 1000 + generalNotificationLength - 1.
		for(int i=0;i<generalNotificationLength;i++)
		{
			nMgr2.cancel(1000+i);
		}
		SharedPreferences mPrefsone = PreferenceManager.getDefaultSharedPreferences(activity);

		SharedPreferences.Editor prefsEditorone = mPrefsone.edit();
		prefsEditorone.putString("NotificationText", "");
		prefsEditorone.commit();
		// Read again so the value reported to Unity reflects the seeding done above.
		generalLengthCheckingValue = mSettingsGL.getInt("GeneralLength", 0);
		if(generalLengthCheckingValue==0)
		{
			generalLengthCheckingValue=generalNotificationLength;
			SharedPreferences.Editor prefsEditorGL = mSettingsGL.edit();

			prefsEditorGL.putInt("GeneralLength", generalLengthCheckingValue);
			prefsEditorGL.commit();
		}
		sendTheDataAsString("LocalNotification", "checkGeneralLength", String.valueOf(generalLengthCheckingValue));
	}

	/**
	 * The content intent opens OverrideUnityPlayerActivity with request code 0, so each new
	 * notification replaces the extras of the previous one. The delete intent broadcasts
	 * NATIVENOTIFICATIONCLEAR with request code ID.
	 */
	private Notification getNotification(String content, String title) {
		System.out.println("============Creating Local Notification==========");
		Intent notificationIntent = new Intent(activity, OverrideUnityPlayerActivity.class);
		notificationIntent.putExtra("Action1","Btn1");
		notificationIntent.putExtra("title", title);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(activity);
		stackBuilder.addNextIntent(notificationIntent);
		PendingIntent contentIntent = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			contentIntent = stackBuilder
					.getPendingIntent(0,PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
		}else{
			contentIntent = stackBuilder
					.getPendingIntent(0,
							PendingIntent.FLAG_UPDATE_CURRENT);
		}
		Intent clearIntent = new Intent(activity, NotificationPublisher.class);
		clearIntent.setAction("com.pelmenix.nativeLocalNotification.NATIVENOTIFICATIONCLEAR");
		clearIntent.putExtra("Action1","Btn1");
		clearIntent.putExtra("content", content);
		clearIntent.putExtra("title", title);
		// NotificationPublisher.CLEARNOTIFICATION_ID holds the id string set in
		// intializeTheNotifications, and it is used here as the extra's name.
		clearIntent.putExtra(NotificationPublisher.CLEARNOTIFICATION_ID, 1);

		PendingIntent clearPendingIntent = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			clearPendingIntent = 	PendingIntent.getBroadcast(activity, ID, clearIntent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
		}else{
			clearPendingIntent = 	PendingIntent.getBroadcast(activity, ID, clearIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}


		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				activity);
		builder.setSmallIcon(icon);
		if(locallargeicon==null) {
			int locallargeiconResId = context.getResources().getIdentifier("locallargeicon", "mipmap", context.getPackageName());
			System.out.println("locallargeiconResId===" + locallargeiconResId);
			if(locallargeiconResId!=0) {
				try {
					locallargeicon = BitmapFactory.decodeResource(context.getResources(), locallargeiconResId);
				}catch (Exception e){
					System.out.println("Exception at loading locallargeicon:"+e.getMessage());
				}
			}
		}
		if(locallargeicon!=null)
		{
			System.out.println("============locallargeicon is not null=============");
			builder.setLargeIcon(locallargeicon);
		}
		else
		{
			System.out.println("============locallargeicon is null=================");
		}
		builder.setAutoCancel(true);
		builder.setContentIntent(contentIntent);
		builder.setDeleteIntent(clearPendingIntent);
		builder.setContentTitle(title);
		// Groups under the game name and marks this notification as the group summary.
		builder.setGroup(GameName);
		builder.setTicker(title);
		builder.setGroupSummary(true);
		
		 builder.setContentText(content);
		return builder.build();
	}
	

	
	/**
	 * Every report to Unity goes through UnitySendMessage, which calls the named method on the
	 * named GameObject with one string.
	 */
	public void sendTheDataAsString(String curgameobjectname, String deepfunc, String postStr)
 	{
 		UnityPlayer.UnitySendMessage(curgameobjectname, deepfunc, postStr);
 	}

}
