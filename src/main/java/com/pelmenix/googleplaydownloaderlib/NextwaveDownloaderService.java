package com.pelmenix.googleplaydownloaderlib;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The app's expansion-file downloader service. ExpansionFileDownloadManager sets the licence key at
 * run time; SALT keys the obfuscation of what a licence answer stores.
 */
public class NextwaveDownloaderService extends DownloaderService {

	public static String BASE64_PUBLIC_KEY = "";

	public static final byte[] SALT = new byte[] { 7, 42, -12, -1, 54, 98, -100, -12, 43, 2, -8, -4, 9, 5, -106, -107, -33, 45, -1, 84 };

	@Override
	public String getAlarmReceiverClassName() {
		return NextwaveAlarmReceiver.class.getName();
	}
}
