/*
 * Stand-in for the APK expansion downloader library (not served by any registry here): a proxy
 * that sends a client's requests to the downloader service as messages.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {

	public static IDownloaderService CreateProxy(final Messenger service) {
		return new IDownloaderService() {
			private void send(int what, int arg1, Messenger replyTo) {
				Message message = Message.obtain(null, what, arg1, 0);
				message.replyTo = replyTo;
				try {
					service.send(message);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestPauseDownload() {
				send(DownloaderService.MSG_REQUEST_PAUSE_DOWNLOAD, 0, null);
			}

			@Override
			public void requestContinueDownload() {
				send(DownloaderService.MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
			}

			@Override
			public void setDownloadFlags(int flags) {
				send(DownloaderService.MSG_SET_DOWNLOAD_FLAGS, flags, null);
			}

			@Override
			public void onClientUpdated(Messenger clientMessenger) {
				send(DownloaderService.MSG_REQUEST_CLIENT_UPDATE, 0, clientMessenger);
			}
		};
	}
}
