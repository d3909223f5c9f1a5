/*
 * Broadcast receiver that asks the marshaller to start the downloader service when the download
 * still needs to run; `NameNotFoundException` is only logged.
 */
package com.pelmenix.googleplaydownloaderlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class NextwaveAlarmReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent,NextwaveDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

	}

}
