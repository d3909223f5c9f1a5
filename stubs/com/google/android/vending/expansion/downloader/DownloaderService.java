/*
 * Stand-in for the APK expansion downloader library (not served by any registry here): the
 * downloader service. It answers its clients' messages and reports each state change to the
 * client. Before a download it needs a licence answer, and this stand-in has no licence server:
 * every licence check is refused, so a download ends in STATE_FAILED_UNLICENSED. Without a
 * network it waits, and an alarm to the app's alarm receiver starts it again later.
 */
package com.google.android.vending.expansion.downloader;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public abstract class DownloaderService extends Service {

	static final String EXTRA_PENDING_INTENT = "EPI";
	static final long RETRY_DELAY_MILLIS = 60 * 1000;

	static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
	static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
	static final int MSG_SET_DOWNLOAD_FLAGS = 3;
	static final int MSG_REQUEST_CLIENT_UPDATE = 4;
	static final int MSG_ONDOWNLOADSTATE_CHANGED = 5;

	private int mState = IDownloaderClient.STATE_IDLE;
	private Messenger mClientMessenger;
	private PendingIntent mPendingIntent;

	private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_REQUEST_PAUSE_DOWNLOAD:
					setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
					break;
				case MSG_REQUEST_CONTINUE_DOWNLOAD:
					startDownload();
					break;
				case MSG_SET_DOWNLOAD_FLAGS:
					// No download runs here (the licence is refused first), so there is nothing for the flags to allow.
					break;
				case MSG_REQUEST_CLIENT_UPDATE:
					mClientMessenger = msg.replyTo;
					setState(mState);
					break;
			}
		}
	});

	/** The class name of the app's receiver that the retry alarm goes to. */
	public abstract String getAlarmReceiverClassName();

	@Override
	public IBinder onBind(Intent intent) {
		return mServiceMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra(EXTRA_PENDING_INTENT)) {
			mPendingIntent = intent.getParcelableExtra(EXTRA_PENDING_INTENT);
		}
		startDownload();
		return START_NOT_STICKY;
	}

	private void startDownload() {
		NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			scheduleRetry();
			setState(IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE);
			return;
		}
		setState(IDownloaderClient.STATE_FETCHING_URL);
		// The licence server refuses: nothing is stored and nothing may be downloaded.
		setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
	}

	private void scheduleRetry() {
		Intent alarm = new Intent().setClassName(this, getAlarmReceiverClassName());
		alarm.putExtra(EXTRA_PENDING_INTENT, mPendingIntent);
		PendingIntent operation = PendingIntent.getBroadcast(this, 0, alarm, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RETRY_DELAY_MILLIS, operation);
	}

	private void setState(int state) {
		mState = state;
		if (mClientMessenger != null) {
			try {
				mClientMessenger.send(Message.obtain(null, MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
			} catch (RemoteException e) {
				mClientMessenger = null;
			}
		}
	}
}
