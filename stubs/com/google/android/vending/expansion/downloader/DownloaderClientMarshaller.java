/*
 * Stand-in for the APK expansion downloader library (not served by any registry here): starts the
 * downloader service when a download is needed, and gives a client its connection to the service.
 * With no licence answer stored, a download is needed unless the main expansion file of the
 * installed version is already in the obb folder.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;

public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;

	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass) throws NameNotFoundException {
		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		String fileName = Helpers.getExpansionAPKFileName(context, true, versionCode);
		if (new File(Helpers.getObbDir(context), fileName).exists()) {
			return NO_DOWNLOAD_REQUIRED;
		}
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(DownloaderService.EXTRA_PENDING_INTENT, notificationClient);
		context.startService(intent);
		return LVL_CHECK_REQUIRED;
	}

	/** For an alarm broadcast: it carries the pending intent that the service was first started with. */
	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass) throws NameNotFoundException {
		PendingIntent pendingIntent = notificationClient.getParcelableExtra(DownloaderService.EXTRA_PENDING_INTENT);
		return startDownloadServiceIfRequired(context, pendingIntent, serviceClass);
	}

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> downloaderService) {
		return new IStub() {
			private boolean mBound;

			private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == DownloaderService.MSG_ONDOWNLOADSTATE_CHANGED) {
						client.onDownloadStateChanged(msg.arg1);
					}
				}
			});

			private final ServiceConnection mConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName className, IBinder service) {
					client.onServiceConnected(new Messenger(service));
				}

				@Override
				public void onServiceDisconnected(ComponentName className) {
				}
			};

			@Override
			public Messenger getMessenger() {
				return mMessenger;
			}

			@Override
			public void connect(Context c) {
				mBound = c.bindService(new Intent(c, downloaderService), mConnection, Context.BIND_AUTO_CREATE);
			}

			@Override
			public void disconnect(Context c) {
				if (mBound) {
					c.unbindService(mConnection);
					mBound = false;
				}
			}
		};
	}
}
