/*
 * Stand-in for the APK expansion downloader library (not served by any registry here): the
 * progress of a download as the service reports it. Sizes in bytes, times in milliseconds, speed
 * in bytes per millisecond.
 */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
	public long mOverallTotal;
	public long mOverallProgress;
	public long mTimeRemaining;
	public float mCurrentSpeed;

	public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed) {
		mOverallTotal = overallTotal;
		mOverallProgress = overallProgress;
		mTimeRemaining = timeRemaining;
		mCurrentSpeed = currentSpeed;
	}
}
