/*
 * Tests PermissionManager inside a Robolectric activity. Before each test, the launcher activity
 * is started. Each test then grants permissions or sets rationale and exact-alarm flags on
 * Robolectric shadows. It asserts what the manager reports, or what the activity was asked to
 * request or start. Checks through instance() and through the static methods are paired for the
 * same permission.
 */
package com.pelmenix.unityandroidpermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.pelmenix.UnityTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

public class PermissionManagerTest extends UnityTest {
	private Activity activity;

	@Before
	public void startTheGame() {
		// setup() drives the activity through its whole start-up, from create to visible, with the
		// intent that launcher() gives.
		activity = Robolectric.buildActivity(OverrideUnityPlayerActivity.class, launcher()).setup().get();
	}

	@Test
	public void checksGrantedAndDeniedPermissions() {
		// Only camera is granted, so record audio stays denied for both the instance check and the
		// static check.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		assertTrue(PermissionManager.instance().checkSelfPermission(Manifest.permission.CAMERA));
		assertTrue(PermissionManager.hasPermission(Manifest.permission.CAMERA));
		assertFalse(PermissionManager.instance().checkSelfPermission(Manifest.permission.RECORD_AUDIO));
		assertFalse(PermissionManager.hasPermission(Manifest.permission.RECORD_AUDIO));
	}

	@Test
	public void requestsOnlyWhatIsNotGranted() {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// Camera is already granted, so no request reaches the activity and the last requested
		// permission stays null.
		PermissionManager.requestPermission(Manifest.permission.CAMERA, 3);
		assertNull(shadowOf(activity).getLastRequestedPermission());

		// Record audio is not granted, so it is requested alone, with code 4 passed through
		// unchanged.
		PermissionManager.requestPermission(Manifest.permission.RECORD_AUDIO, 4);
		assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void tellsWhenARationaleIsDue() {
		assertFalse(PermissionManager.instance().shouldShowRequestPermissionRationale(Manifest.permission.CAMERA));
		// The rationale answer is set on the package manager's shadow, and the manager's answer
		// follows it.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		assertTrue(PermissionManager.instance().shouldShowRequestPermissionRationale(Manifest.permission.CAMERA));
	}

	@Test
	public void exactAlarmsOpenTheSettingsPageOnlyWhenRefused() {
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		assertTrue(PermissionManager.instance().canScheduleExactAlarms());
		// While exact alarms are allowed, no settings activity is started.
		PermissionManager.instance().gotoSystemSettingPageToEnableScheduleExactAlarmPermission();
		assertNull(shadowOf(activity).getNextStartedActivity());

		ShadowAlarmManager.setCanScheduleExactAlarms(false);
		assertFalse(PermissionManager.instance().canScheduleExactAlarms());
		// Once exact alarms are refused, the started intent opens the exact-alarm settings for
		// this app's own package.
		PermissionManager.instance().gotoSystemSettingPageToEnableScheduleExactAlarmPermission();
		android.content.Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, settings.getAction());
		assertEquals(Uri.parse("package:com.pelmenix.wcc3"), settings.getData());

		// Before Android 12 exact alarms need no permission.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
		// The shadow still refuses exact alarms here, yet at SDK level R the check answers true.
		assertTrue(PermissionManager.instance().canScheduleExactAlarms());
	}
}
