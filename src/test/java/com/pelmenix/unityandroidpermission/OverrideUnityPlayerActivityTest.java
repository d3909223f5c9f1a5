/*
 * Exercises OverrideUnityPlayerActivity, the activity the game launches with, by calling the
 * methods Unity calls and checking the messages it sends back, the activities and services it
 * starts and the files it writes. The tests cover launch extras and data URIs, permission and
 * activity results, and APK self-update both by direct HTTP and through DownloadManager, with
 * installation through the app's FileProvider. They also cover starting another app or returning a
 * result, screen-recording consent with StartForegroundService, recorded videos, the signature
 * comparison, the review flow and the install referrer. Local HTTP servers on free ports serve the
 * downloads, and shadowed package and connectivity state shape each case.
 */
package com.pelmenix.unityandroidpermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import androidx.core.content.FileProvider;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.pelmenix.UnityTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class OverrideUnityPlayerActivityTest extends UnityTest {

	/**
	 * setup runs create, start, post-create and resume and makes the activity visible, so it has
	 * handled its launch intent before a test uses it.
	 */
	private static ActivityController<OverrideUnityPlayerActivity> launch(Intent intent) {
		return Robolectric.buildActivity(OverrideUnityPlayerActivity.class, intent).setup();
	}

	@Before
	public void deviceStorageLayout() throws Exception {
		// On a device the public Downloads folder lies in external storage, as FileProvider's external-path expects.
		ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
		// FileProvider keeps the roots it found first; each test has folders of its own.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		// sCache is a private static field, so it can only be read through reflection.
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	@Test
	public void launchStoresDeepLinkDataAndHandsOtherExtrasToUnity() {
		// internalDeepLinkingData is stored unchanged in the default preferences.
		OverrideUnityPlayerActivity activity = launch(launcher().putExtra("internalDeepLinkingData", "shop/bat")).get();
		assertEquals("shop/bat", PreferenceManager.getDefaultSharedPreferences(activity).getString("internalDeepLinkingData", null));

		activity = launch(launcher().putExtra("challengedata", "c42")).get();
		// challengedata is stored with a bar and more text after the value, so only the prefix is
		// checked.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getString("challengedata", "").startsWith("c42|"));

		activity = launch(launcher().putExtra("campaign", "spring")).get();
		// Other extras are not stored; they are held until Unity asks, and the check then sends
		// them as one JSON object.
		activity.checkAnyNewIntentExtras("Game", "onExtras");
		assertSent("Game", "onExtras", "{\"campaign\":\"spring\"}");
	}

	@Test
	public void dataUriQueryReachesUnity() {
		ActivityController<OverrideUnityPlayerActivity> controller = launch(launcher().setData(Uri.parse("wcc3://open?isAdminUser=true")));
		// The admin flag from the data URI is sent after a delay: nothing has been sent after 17
		// seconds of main-looper time, and the message arrives within one more second.
		ShadowLooper.idleMainLooper(17, TimeUnit.SECONDS);
		assertFalse(sent("MarshMallowPermission", "setThisIsAdminUser", "true"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertSent("MarshMallowPermission", "setThisIsAdminUser", "true");

		// A data URI that arrives through onNewIntent is reported at once with its NwQuery value.
		controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wcc3://open?NwQuery=room7"))).resume();
		assertSent("MarshMallowPermission", "onNewNwQuery", "room7");
	}

	@Test
	public void permissionAndActivityResultsReachUnity() {
		OverrideUnityPlayerActivity activity = launch(launcher()).get();
		// Unity's request code 7 goes through PermissionManager; the code the activity actually
		// gave the system is read back from the shadow.
		new PermissionManager().requestPermissions(new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, 7);
		int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
		activity.onRequestPermissionsResult(requestCode, shadowOf(activity).getLastRequestedPermission().requestedPermissions, new int[] {0, -1});
		// The message carries Unity's code 7 rather than the system code, then the permissions and
		// the grant results, each comma-joined, where 0 means granted and -1 denied.
		assertSent("MarshMallowPermission", "onRequestPermissionsResult", "7|android.permission.CAMERA,android.permission.RECORD_AUDIO|0,-1");
		activity.onRequestPermissionsResult(8, new String[0], new int[0]);
		// Empty arrays for a code the activity never issued produce None for the permissions and
		// -1 for the results.
		assertSent("MarshMallowPermission", "onRequestPermissionsResult", "8|None|-1");

		activity.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("token", "t1"));
		// The format is requestCode|resultCode|extras as JSON. RESULT_OK is -1 and RESULT_CANCELED
		// is 0, and null data gives None.
		assertSent("MarshMallowPermission", "onActivityResult", "3|-1|{\"token\":\"t1\"}");
		activity.onActivityResult(4, Activity.RESULT_CANCELED, null);
		assertSent("MarshMallowPermission", "onActivityResult", "4|0|None");
	}

	@Test
	public void selfUpdateDownloadsOverHttpAndStartsTheInstaller() throws Exception {
		byte[] apk = "new apk bytes".getBytes("UTF-8");
		// Port 0 lets the system pick a free port, which is read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/wcc.apk", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		server.start();
		try {
			OverrideUnityPlayerActivity activity = launch(launcher()).get();
			activity.downloadAndInstallNow("http://127.0.0.1:" + server.getAddress().getPort() + "/wcc.apk", "wcc");
			// The download runs off the main thread, so the message is awaited. The installer
			// starts after it, so the loop polls for up to 100 × 50 ms.
			awaitSent("MarshMallowPermission", "onDownloadCompleted", "1");
			for (int i = 0; i < 100 && shadowOf(activity.getApplication()).peekNextStartedActivity() == null; i++) {
				Thread.sleep(50);
			}
			// The file is saved under its name plus .apk in the app's own external files folder.
			File downloaded = new File(activity.getExternalFilesDir(null), "wcc.apk");
			assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
			assertTrue(activity.isDownloaded());
			assertInstallerFor(downloaded, shadowOf(activity.getApplication()).getNextStartedActivity());

			// installNow starts the installer again from the activity itself for the file that
			// already exists.
			activity.installNow("wcc");
			assertInstallerFor(downloaded, shadowOf(activity).getNextStartedActivity());
			// deleteOldFile removes the file, and isDownloaded follows that.
			activity.deleteOldFile("wcc");
			assertFalse(downloaded.exists());
			assertFalse(activity.isDownloaded());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void downloadManagerCompletionInstallsTheDownloadedFile() throws Exception {
		OverrideUnityPlayerActivity activity = launch(launcher()).get();
		File downloaded = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "wcc.apk");
		downloaded.getParentFile().mkdirs();
		Files.write(downloaded.toPath(), new byte[] {9});
		// Enqueuing first deletes the older wcc.apk in public Downloads; the request's id is then
		// found by querying DownloadManager.
		activity.downloadNowByDownloadManager("http://127.0.0.1:9/wcc.apk", "wcc");
		assertFalse("an older download is deleted first", downloaded.exists());
		DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = downloadManager.query(new DownloadManager.Query());
		assertTrue(cursor.moveToFirst());
		long id = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
		cursor.close();
		// The test writes the finished file itself before it announces completion.
		Files.write(downloaded.toPath(), new byte[] {1, 2, 3});

		// The completion broadcast carries the enqueued id. The activity's receiver then reports
		// to Unity and starts the installer for the file in Downloads.
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		ShadowLooper.idleMainLooper();

		assertSent("MarshMallowPermission", "onDownloadCompleted", "1");
		assertInstallerFor(downloaded, shadowOf(activity.getApplication()).getNextStartedActivity());
	}

	/**
	 * The installer intent must be ACTION_VIEW with the APK MIME type and a URI under the package
	 * name plus .ok. Reading that URI through the ContentResolver must return the file's bytes,
	 * which requires the provider's paths to cover the file's folder.
	 */
	private static void assertInstallerFor(File apk, Intent install) throws Exception {
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("com.pelmenix.wcc3.ok", install.getData().getAuthority());
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		try (InputStream in = resolver.openInputStream(install.getData())) {
			assertArrayEquals(Files.readAllBytes(apk.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void downloadErrorsReachUnity() throws Exception {
		OverrideUnityPlayerActivity activity = launch(launcher()).get();
		// installNow is called for a name that has no downloaded file.
		activity.installNow("missing");
		assertSent("MarshMallowPermission", "onDownloadedFileNotExist", "FileNotFound");

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The server has no contexts, so each request gets 404. The failure message carries the
		// URL, and no completion is sent.
		server.start();
		String missing = "http://127.0.0.1:" + server.getAddress().getPort() + "/wcc.apk";
		try {
			activity.downloadAndInstallNow(missing, "wcc");
			awaitSent("MarshMallowPermission", "onDownloadFailed", missing);
			assertFalse(unityMessages().contains("onDownloadCompleted"));
		} finally {
			server.stop(0);
		}

		// Marking every network disconnected makes isInternetOn false; the download then fails
		// with NetworkFailure, and nothing is downloaded.
		for (NetworkInfo network : ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		assertFalse(activity.isInternetOn());
		activity.downloadAndInstallNow("http://127.0.0.1:9/wcc.apk", "wcc");
		awaitSent("MarshMallowPermission", "onDownloadFailed", "NetworkFailure");
		assertFalse(activity.isDownloaded());
	}

	@Test
	public void startsAnotherAppOrReturnsTheResultWithExtras() {
		ComponentName other = new ComponentName("com.other.game", "com.other.game.Main");
		ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// Registers a launcher activity for com.other.game so that the package's launch intent can
		// be resolved.
		packageManager.addActivityIfNotPresent(other);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packageManager.addIntentFilterForActivity(other, filter);

		OverrideUnityPlayerActivity activity = launch(launcher()).get();
		// Extras are passed as key|value pairs separated by commas, and an entry without a bar,
		// such as broken here, must not keep the others out. With false as the last argument, the
		// activity finishes after starting the other app.
		activity.startTheNewActivity("com.other.game", "user|42,mode|duel,broken", false);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(other, started.getComponent());
		assertEquals("42", started.getStringExtra("user"));
		assertEquals("duel", started.getStringExtra("mode"));
		assertTrue(activity.isFinishing());

		activity = launch(launcher()).get();
		// setTheResult sets RESULT_OK with the parsed extras and finishes the activity.
		activity.setTheResult("score|7");
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("7", shadowOf(activity).getResultIntent().getStringExtra("score"));
		assertTrue(activity.isFinishing());

		activity = launch(launcher()).get();
		// When a package name is given, the result intent also targets that package's launcher
		// component.
		activity.setTheResult("com.other.game", "score|9");
		assertEquals(other, shadowOf(activity).getResultIntent().getComponent());
		assertEquals("9", shadowOf(activity).getResultIntent().getStringExtra("score"));
	}

	@Test
	public void screenRecordingConsentStartsTheForegroundService() {
		// CAPTURE_VIDEO_OUTPUT is a system permission that the app never holds.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION);
		OverrideUnityPlayerActivity activity = launch(launcher()).get();
		activity.enableTheScreenRecording("Nextwave", "1280", "720");
		// recordTheScreen first starts the consent activity for a result, under
		// RECORDING_REQUEST_CODE.
		activity.recordTheScreen("clip", ".mp4", "30", "4000000", "1");
		ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(OverrideUnityPlayerActivity.RECORDING_REQUEST_CODE, consent.requestCode);

		// Granting consent starts StartForegroundService; the test builds the service from that
		// intent so that onStartCommand runs.
		shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
		Intent service = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(StartForegroundService.class.getName(), service.getComponent().getClassName());
		StartForegroundService foreground = Robolectric.buildService(StartForegroundService.class, service).create().startCommand(0, 1).get();
		// onCreate sets instance, and onStartCommand posts the foreground notification.
		assertSame(foreground, StartForegroundService.instance);
		assertNotNull(shadowOf(foreground).getLastForegroundNotification());
		foreground.stopForegroundService();
		assertTrue(shadowOf(foreground).isStoppedBySelf());
	}

	@Test
	public void recordedVideosAreListedAndPlayedThroughTheProvider() throws Exception {
		OverrideUnityPlayerActivity activity = launch(launcher()).get();
		activity.enableTheScreenRecording("Nextwave", "1280", "720");
		// The folder comes from the activity after enableTheScreenRecording.
		File folder = new File(activity.getRecordedVideoRootDirectoryPath());
		folder.mkdirs();
		File clip = new File(folder, "clip1.mp4");
		Files.write(clip.toPath(), new byte[] {0, 0, 0, 24});
		new File(folder, "other.mp4").createNewFile();
		// Only files that start with the prefix and end with the suffix are listed. Each name is
		// followed by a bar and a number, which is 0 for this 4-byte file.
		assertEquals("clip1.mp4|0", activity.getListOfRecordedFiles("clip", ".mp4"));
		// A missing video gives a null thumbnail.
		assertNull(activity.getTheThumbnailImageFromVideoFile(new File(folder, "missing.mp4").getPath()));

		activity.playTheVideo(clip.getPath());
		Intent player = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("video/*", player.getType());
		try (InputStream in = activity.getContentResolver().openInputStream(player.getData())) {
			assertArrayEquals(Files.readAllBytes(clip.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void signatureCheckComparesTheCertificateSha1() throws Exception {
		OverrideUnityPlayerActivity activity = launch(launcher()).get();
		byte[] certificate = {1, 2, 3, 4};
		// The package's signatures are replaced with a single certificate so that its SHA-1 is
		// known; sha1 then holds that digest as uppercase hex.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.pelmenix.wcc3").signatures = new Signature[] {new Signature(certificate)};
		StringBuilder sha1 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA1").digest(certificate)) {
			sha1.append(String.format("%02X", b));
		}

		// abc123xyz456pqr00pqr is called as Unity calls it; with a 40-digit value that is not this
		// digest, Unity receives false.
		activity.abc123xyz456pqr00pqr("00112233445566778899AABBCCDDEEFF00112233", "", "true", "Game", "onSignature");
		assertSent("Game", "onSignature", "false");
		// With the lower-case digest as the third of six arguments, Unity receives true.
		activity.abc123xyz456pqr00pqr("short", "", sha1.toString().toLowerCase(), "false", "Game", "onSignature3");
		assertSent("Game", "onSignature3", "true");
	}

	@Test
	public void reviewFlowRunsInDebugMode() {
		OverrideUnityPlayerActivity activity = launch(launcher()).get();
		// Only checks that showTheGooglePlayInAppReview with true completes on the main looper
		// without throwing.
		activity.showTheGooglePlayInAppReview(true);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void installReferrerFromThePlayStoreReachesUnity() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo playStore = new PackageInfo();
		playStore.packageName = "com.android.vending";
		playStore.versionCode = 80837300;
		ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
		// The Play Store package has to be installed, and its referrer service has to be both
		// resolvable and bindable, for the referrer client to connect.
		packageManager.installPackage(playStore);
		ComponentName referrerService = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
		Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(referrerService);
		ResolveInfo resolved = new ResolveInfo();
		resolved.serviceInfo = packageManager.addServiceIfNotPresent(referrerService);
		packageManager.addResolveInfoForIntent(bind, resolved);
		// c is the method the service interface declares; this stub returns the bundle of referrer
		// details.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, referrerService, new IGetInstallReferrerService.Stub() {
			@Override
			public Bundle c(Bundle request) {
				Bundle details = new Bundle();
				details.putString("install_referrer", "utm_source=club");
				details.putString("install_version", "2.8");
				details.putLong("referrer_click_timestamp_seconds", 11);
				details.putLong("install_begin_timestamp_seconds", 12);
				return details;
			}
		});

		launch(launcher()).get().getTheInstallReferrer("Game", "onReferrer");
		ShadowLooper.idleMainLooper();
		// The referrer, the version and both timestamps from the bundle appear in the message,
		// joined by bars.
		assertSent("Game", "onReferrer", "utm_source=club|2.8|false|11|12|0|0");
	}
}
