/*
 * Drives the expansion-file download flow under Robolectric the way the game does it. A manager
 * that was handed the game activity opens NextwaveDownloaderActivity, and the
 * NextwaveDownloaderService that the screen starts is then bound back to it by hand. Each test
 * checks what the manager, screen, service and alarm receiver did by reading the screen's views,
 * the scheduled alarms or the Unity message log. In this setup the service reports the unlicensed
 * state, so the status returns to that text whenever the service reports again.
 */
package com.pelmenix.googleplaydownloaderlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.pelmenix.UnityTest;
import com.pelmenix.unityandroidpermission.OverrideUnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

public class ExpansionFileDownloadTest extends UnityTest {
	private Application app;
	private ExpansionFileDownloadManager manager;
	private File mainObb;

	@Before
	public void unitySetsTheContext() {
		app = RuntimeEnvironment.getApplication();
		// The game activity serves as both the activity and the context, matching the two setters
		// Unity calls before it uses the manager.
		Activity game = Robolectric.buildActivity(OverrideUnityPlayerActivity.class, launcher()).setup().get();
		manager = new ExpansionFileDownloadManager();
		manager.setActivity(game);
		manager.setContext(game);
		// The test plants or checks the main expansion file at this path, inside the same OBB
		// folder that Helpers returns for the app.
		mainObb = new File(Helpers.getObbDir(app), "main.99.com.pelmenix.wcc3.obb");
	}

	/** Opens the download screen as startToDownload asks, with the service it starts bound to it, as the host does. */
	private NextwaveDownloaderActivity openDownloadScreen() {
		// startToDownload only asks the system to open the screen, so the intent is taken back
		// from the shadow application and the activity is built from it by hand.
		manager.startToDownload();
		Intent screen = shadowOf(app).getNextStartedActivity();
		ActivityController<NextwaveDownloaderActivity> controller = Robolectric.buildActivity(NextwaveDownloaderActivity.class, screen).create();
		// This is null when creating the screen started no service; in that case no binding is
		// registered.
		Intent start = shadowOf(app).getNextStartedService();
		if (start != null) {
			// The service is created from the screen's own start intent and given one start
			// command.
			NextwaveDownloaderService service = Robolectric.buildService(NextwaveDownloaderService.class, start).create().startCommand(0, 1).get();
			// This is registered before start() and resume(), so any later bind for the service's
			// intent receives this instance's binder.
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, NextwaveDownloaderService.class),
					new ComponentName(app, NextwaveDownloaderService.class), service.onBind(start));
		}
		controller.start().resume();
		// Runs the messages posted to the main looper so that the service's state reports reach
		// the screen before the assertions.
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void aBuildWithoutTheOptOutDrawableIsAnExpansionBuild() {
		assertTrue(manager.isExpansionFileDownloadBuild());
	}

	@Test
	public void theMainExpansionFileCountsOnlyWithItsSize() throws Exception {
		// With an expected size of 4, only a 4-byte file counts: a missing file, or an expected
		// size of 5, reads as absent even though the file is still there.
		manager.setFileSize(4);
		assertFalse(manager.isExpansionFileExist());
		mainObb.getParentFile().mkdirs();
		Files.write(mainObb.toPath(), new byte[] {1, 2, 3, 4});
		assertTrue(manager.isExpansionFileExist());
		manager.setFileSize(5);
		assertFalse(manager.isExpansionFileExist());
		assertTrue(mainObb.exists());

		// The test expects a fresh manager whose context was set to null to leave the shared
		// instance reporting the file as present.
		new ExpansionFileDownloadManager().setContext(null);
		assertTrue(ExpansionFileDownloadManager.instance().isExpansionFileExist());
	}

	@Test
	public void theDownloadScreenShowsTheLicenceRefusal() {
		NextwaveDownloaderActivity screen = openDownloadScreen();
		// The refusal keeps the screen open: the dashboard is hidden and the pause button is shown
		// relabelled as resume.
		assertFalse(screen.isFinishing());
		assertEquals(app.getString(R.string.state_failed_unlicensed), text(screen, R.id.statusText));
		assertEquals(View.GONE, screen.findViewById(R.id.downloaderDashboard).getVisibility());
		assertEquals(app.getString(R.string.text_button_resume), text(screen, R.id.pauseButton));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pauseButton).getVisibility());
	}

	@Test
	public void pauseAndResumeGoThroughTheService() {
		NextwaveDownloaderActivity screen = openDownloadScreen();
		// The state is fed in directly, as the service would send it. While downloading, the pause
		// button is INVISIBLE rather than GONE, so it keeps its layout space.
		screen.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.pauseButton).getVisibility());

		// The first click asks the service to pause; the status and the button label change only
		// after the looper runs.
		screen.findViewById(R.id.pauseButton).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.state_paused_by_request), text(screen, R.id.statusText));
		assertEquals(app.getString(R.string.text_button_resume), text(screen, R.id.pauseButton));

		// The second click resumes through the service, which reports the unlicensed state again.
		screen.findViewById(R.id.pauseButton).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.state_failed_unlicensed), text(screen, R.id.statusText));
	}

	@Test
	public void cellularApprovalResumesAndWifiSettingsOpen() {
		NextwaveDownloaderActivity screen = openDownloadScreen();
		// A pause for cellular permission shows the approval panel.
		screen.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.approveCellular).getVisibility());

		screen.findViewById(R.id.wifiSettingsButton).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

		// Approving the download hides the panel and restarts it through the service.
		screen.findViewById(R.id.resumeOverCellular).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, screen.findViewById(R.id.approveCellular).getVisibility());
		assertEquals(app.getString(R.string.state_failed_unlicensed), text(screen, R.id.statusText));
	}

	@Test
	public void progressShowsPercentSpeedAndItsLoadingMessage() {
		NextwaveDownloaderActivity screen = openDownloadScreen();
		// Worked numbers: 150 MB of 400 MB is 37.5 percent, shown truncated as 37%. A speed of 2.5
		// renders as 2.44 KB/s, which is 2500/1024, so the speed field is read as bytes per
		// millisecond. 90000 ms remaining prints as 1:30.
		screen.onDownloadProgress(new DownloadProgressInfo(400L << 20, 150L << 20, 90000, 2.5f));
		assertEquals("37%", text(screen, R.id.progressAsPercentage));
		assertEquals("150.00MB / 400.00MB", text(screen, R.id.progressAsFraction));
		assertEquals("2.44 KB/s", text(screen, R.id.progressAverageSpeed));
		assertEquals("Time remaining: 1:30", text(screen, R.id.progressTimeRemaining));
		assertEquals("Getting your team ready...", text(screen, R.id.loadingText));
		// When current equals total, the loading message switches to the one for a finished
		// download.
		screen.onDownloadProgress(new DownloadProgressInfo(400, 400, 0, 0));
		assertEquals("Getting Umpires & Commentators ready...", text(screen, R.id.loadingText));
	}

	@Test
	public void withoutANetworkTheAlarmReceiverStartsTheServiceAgain() {
		// With no active network, the service pauses and schedules an alarm to retry.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		NextwaveDownloaderActivity screen = openDownloadScreen();
		assertEquals(app.getString(R.string.state_paused_network_unavailable), text(screen, R.id.statusText));

		// The alarm's PendingIntent must name NextwaveAlarmReceiver, the class the service returns
		// from getAlarmReceiverClassName. Delivering the alarm by hand must start the service
		// again.
		Intent alarm = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(NextwaveAlarmReceiver.class.getName(), alarm.getComponent().getClassName());
		new NextwaveAlarmReceiver().onReceive(app, alarm);
		assertEquals(NextwaveDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void theScreenClosesWhenNoDownloadIsNeededOrTheGameIsUnknown() throws Exception {
		mainObb.getParentFile().mkdirs();
		// A main file that is already present makes the screen finish at once, even though no size
		// was set on this manager.
		Files.write(mainObb.toPath(), new byte[] {1});
		assertTrue(openDownloadScreen().isFinishing());

		// A main-activity class name that cannot be found also closes the screen during create.
		Intent unknown = new Intent(app, NextwaveDownloaderActivity.class).putExtra(ExpansionFileDownloadManager.gameMainActivityKeyName, "com.pelmenix.Missing");
		assertTrue(Robolectric.buildActivity(NextwaveDownloaderActivity.class, unknown).create().get().isFinishing());
	}

	@Test
	public void printsTheExpansionPolicyOfNoLicenceAnswer() {
		// With no licence answer, the printed info reports zero expansion URLs.
		manager.printTheExpansionFileInfo();
		assertTrue(unityMessages().contains("NWEXP getExpansionURLCount===0"));
	}
}
