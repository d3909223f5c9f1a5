/*
 * Receives the broadcasts that NativeNotification schedules. For NATIVENOTIFICATION it appends the
 * content to a "|" separated list in preferences, counts GeneralLength down and posts one combined
 * notification. NATIVENOTIFICATIONCLEAR, fired when the notification is dismissed, empties the
 * list and the stored click id. NATIVENOTIFICATIONCLICKED stores the clicked content, then either
 * hands it straight to Unity when the app is in the foreground or launches the app on versions
 * below Android 12. GroupMsg always posts under notification id 1, so each alarm replaces the
 * previous notification with one that lists every message gathered so far.
 */
package com.pelmenix.nativeLocalNotification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.core.app.NotificationCompat;

import java.util.List;

public class NotificationPublisher extends BroadcastReceiver {
	/**
	 * Extra name under which NativeNotification attaches the built Notification to the alarm
	 * intent.
	 */
	public static String NOTIFICATION = "notification";
	/**
	 * Title of the last fired alarm, used as the title when only one message is shown.
	 */
	public static String NOTIFICATIONTITLE = "notification";
	/**
	 * Set by NativeNotification and parsed as a request code here; a receiver running in a freshly
	 * started process still sees the initial "1".
	 */
	public static String NOTIFICATION_ID = "1";
	public static String CLEARNOTIFICATION_ID = "1";
	public static Bitmap locallargeicon=null;

	@Override
	public void onReceive(Context context, Intent intent) {

		System.out.println("========onReceive=================="+intent.getAction());
		if("com.pelmenix.nativeLocalNotification.NATIVENOTIFICATION".equals(intent.getAction())) {
			String content = intent.getStringExtra("content");
			System.out.println("=============Showing the Local Notification content is ============="+content);
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// Both branches append, so the list grows as "Hi|", then "Hi|Bye|".
			String myNotify = settings.getString("NotificationText", "");
			if (myNotify != "") {
				myNotify =myNotify+content+"|";
			} else {
				myNotify =myNotify+content+"|";
			}
			SharedPreferences.Editor prefsEditor = settings.edit();
			prefsEditor.putString("NotificationText", myNotify);
			prefsEditor.commit();
			
			String checkTitle=intent.getStringExtra("title");
			if(checkTitle!=null)
			{
				System.out.println("title from intent===="+checkTitle);
				NOTIFICATIONTITLE=checkTitle;
			}
			SharedPreferences mSettingsGL = PreferenceManager.getDefaultSharedPreferences(context);
			// A stored 0 is reseeded from NativeNotification's static length; otherwise it drops
			// by one per fired alarm, for example 50 to 49. From 1 it reaches 0, and the next
			// alarm reseeds it.
			int generalLengthCheckingValue = mSettingsGL.getInt("GeneralLength", 0);
			if(generalLengthCheckingValue==0)
			{
				generalLengthCheckingValue=NativeNotification.generalNotificationLength;
			}
			else
			{
				generalLengthCheckingValue=generalLengthCheckingValue-1;
			}
			SharedPreferences.Editor prefsEditorGL = mSettingsGL.edit();

			prefsEditorGL.putInt("GeneralLength", generalLengthCheckingValue);
			prefsEditorGL.commit();
			myNotify = settings.getString("NotificationText", null);

			// GroupMsg reads the list back from preferences, so the commit above must come first.
			GroupMsg(context, content,checkTitle);
		}
		else if("com.pelmenix.nativeLocalNotification.NATIVENOTIFICATIONCLEAR".equals(intent.getAction()))
		{
			System.out.println("=============Clearing the Local Notification=============");
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			String myNotify = settings.getString("NotificationText", null);
			SharedPreferences.Editor prefsEditor = settings.edit();
			// Dismissing the notification also discards any click not yet delivered to Unity.
			prefsEditor.putString("NotificationText", "");
			prefsEditor.putString("Clicked_LocalNotification_Id", "");

			prefsEditor.commit();
			myNotify = settings.getString("NotificationText", null);
		}
		else if("com.pelmenix.nativeLocalNotification.NATIVENOTIFICATIONCLICKED".equals(intent.getAction()))
		{
			System.out.println("=============Clicked the Local Notification=============");
			String  getLastLocalNotificationID = intent.getStringExtra("Last_LocalNotification_Id");
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
 			  SharedPreferences .Editor prefsEditor = settings.edit();
 			  // Stored so checkAnyNewLocalNotificationClicked can deliver it later if the app is
 			  // not running now.
 			  prefsEditor.putString("Clicked_LocalNotification_Id", getLastLocalNotificationID);
 			  prefsEditor.commit();
			  // In the foreground, the click is delivered at once through the singleton, using the
			  // Unity target it last recorded.
			  boolean val=isAppIsInBackground(context);
			if(val==false) {
				System.out.println("==========isAppIsInBackground is false==============");
				if(NativeNotification.INSTANCE!=null)
					{
						NativeNotification.INSTANCE.checkAnyNewLocalNotificationClicked(NativeNotification.checkLocalNotifiationGameObjectName,NativeNotification.checkLocalNotificationMethodName);
					}
				}
			else {
				System.out.println("==========isAppIsInBackground is true==============");
				String className = null;
				// Android 12 and later start no activity here; GroupMsg gives the notification an
				// activity intent directly on those versions.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
					className = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName();
					ComponentName componentName = new ComponentName(context.getPackageName(), className);

					Intent intent1 = new Intent().setComponent(componentName);
					intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent1);
				}

				}
		}
	}

	/**
	 * Builds and posts the visible notification from the accumulated "NotificationText" list,
	 * falling back to content when the list is empty.
	 */
	public void GroupMsg(Context context, String content,String checkTitle) {
		Context ctx = context;

		NotificationManager nMgr = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);

		String myNotify = settings.getString("NotificationText", null);
		// split drops trailing empty strings, so "Hi|Bye|" gives ["Hi", "Bye"]; onReceive commits
		// the list before calling, so a value is present.
		String[] newMyNotify = myNotify.split("\\|");
		Resources res = context.getResources();
		SharedPreferences settingsone = PreferenceManager.getDefaultSharedPreferences(context);
		int icon = res.getIdentifier("small_icon", "drawable", context.getPackageName());
		if(locallargeicon==null) {
			int locallargeiconResId = res.getIdentifier("locallargeicon", "mipmap", context.getPackageName());
			System.out.println("NotificationPublisher locallargeiconResId===" + locallargeiconResId);
			if(locallargeiconResId!=0) {
				try {
					locallargeicon = BitmapFactory.decodeResource(context.getResources(), locallargeiconResId);
				}catch (Exception e){
					System.out.println("NotificationPublisher Exception at loading locallargeicon:"+e.getMessage());
				}
			}
		}
		PendingIntent deletePendingIntent=null;
			Intent deleteintent = new Intent(context, NotificationPublisher.class);
			deleteintent.setAction("com.pelmenix.nativeLocalNotification.NATIVENOTIFICATIONCLEAR");
			deleteintent.putExtra("Action1", "Btn1");

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				// Uses the request code last set by NativeNotification, so a new delete intent
				// replaces the older one's extras.
				deletePendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(NOTIFICATION_ID), deleteintent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
			}else{
				deletePendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(NOTIFICATION_ID), deleteintent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

		PendingIntent contentPendingIntent=null;
		// From Android 12, tapping launches the app's launcher activity directly, with the content
		// as Last_LocalNotification_Id. Below that, tapping broadcasts NATIVENOTIFICATIONCLICKED
		// back to this receiver.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
			String className=null;
			className = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName();
			ComponentName componentName = new ComponentName( context.getPackageName() ,className);

			Intent intent1 = new Intent().setComponent(componentName);
			intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent1.putExtra("Action1","Btn1");
			intent1.putExtra("title", checkTitle);
			intent1.putExtra("Last_LocalNotification_Id", content);

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addNextIntent(intent1);
			contentPendingIntent = stackBuilder
					.getPendingIntent(0,PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
		}else{
			Intent intent2 = new Intent(context, NotificationPublisher.class);
			intent2.setAction("com.pelmenix.nativeLocalNotification.NATIVENOTIFICATIONCLICKED");
			intent2.putExtra("Last_LocalNotification_Id", content);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				contentPendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(NOTIFICATION_ID), intent2, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
			}else{
				contentPendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(NOTIFICATION_ID), intent2, PendingIntent.FLAG_UPDATE_CURRENT);
			}

		}
		NotificationCompat.Builder builder = null;
		// One channel per package name; NotificationCompat.Builder takes the channel id only from
		// Android 8.
		String channelId = "Nextwave_Local_"+context.getPackageName();
		// With two or more messages, an inbox style shows one black line per message; the summary
		// reads, for example, "2 Messages From " plus the game name.
		if (newMyNotify.length > 1) {
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			for (int i = 0; i < newMyNotify.length; i++) {
				String str = newMyNotify[i];
				Spannable spanText = new SpannableString(str);
				spanText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				inboxStyle.addLine(spanText);
			}
			String gname= settingsone.getString("gameName", "");
			inboxStyle.setBigContentTitle("Here is your messages");
			String groupSummary=newMyNotify.length +" Messages From " + gname;
			inboxStyle.setSummaryText(groupSummary);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				builder = new NotificationCompat.Builder(ctx,channelId);
			}else{
				builder = new NotificationCompat.Builder(ctx);
			}
			builder.setSmallIcon(icon);

			if(locallargeicon!=null)
			{
				System.out.println("============NotificationPublisher locallargeicon is not null=============");
				builder.setLargeIcon(locallargeicon);
			}
			else
			{
				System.out.println("============NotificationPublisher locallargeicon is null=================");
			}
			builder.setContentTitle(gname);
			builder.setContentText(groupSummary);
			builder.setContentIntent(contentPendingIntent);
			builder.setDeleteIntent(deletePendingIntent);
			builder.setStyle(inboxStyle);
		} else {

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				builder = new NotificationCompat.Builder(ctx,channelId);
			}else{
				builder = new NotificationCompat.Builder(ctx);
			}

			builder.setSmallIcon(icon);

			if(locallargeicon!=null)
			{
				System.out.println("============NotificationPublisher locallargeicon is not null=============");
				builder.setLargeIcon(locallargeicon);
			}
			else
			{
				System.out.println("============NotificationPublisher locallargeicon is null=================");
			}
			// A single message shows as plain text under the last received title.
			builder.setContentText(newMyNotify.length > 0 ? newMyNotify[0] : content);
			builder.setContentTitle(NOTIFICATIONTITLE);
			builder.setContentIntent(contentPendingIntent);
			builder.setDeleteIntent(deletePendingIntent);
		}
				Notification notification = builder.build();
				notification.defaults |= Notification.DEFAULT_LIGHTS;
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				

				// Re-posting id 1 while it is still shown updates it without sounding or vibrating
				// again.
				notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						// Creating a channel that already exists does not change its importance,
						// so repeating this on every post is harmless.
						NotificationChannel mChannel = new NotificationChannel(channelId, "Nextwave", NotificationManager.IMPORTANCE_HIGH);
					nMgr.createNotificationChannel(mChannel);
				}
				// The fixed id 1 is what makes each post replace the previous one, and
				// NativeNotification.cancelNotification removes it by that id.
				nMgr.notify(1,notification);

	}



	/**
	 * Returns false only when some foreground process lists this app's package; any other case,
	 * including an empty process list, counts as background.
	 */
	private boolean isAppIsInBackground(Context context) {
		boolean isInBackground = true;

		ActivityManager am =(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
			if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) 
			{
				for(String activeProcess:processInfo.pkgList)
				{
					if(activeProcess.equals(context.getPackageName()))
					{
						isInBackground =false;
					}
				}  
			}

		}
		return isInBackground;

	}

}
