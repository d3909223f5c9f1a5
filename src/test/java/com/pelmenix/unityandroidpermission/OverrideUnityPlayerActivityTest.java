package com.pelmenix.unityandroidpermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.pelmenix.UnityTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class OverrideUnityPlayerActivityTest extends UnityTest {

	private static ActivityController<OverrideUnityPlayerActivity> launch(Intent intent) {
		return Robolectric.buildActivity(OverrideUnityPlayerActivity.class, intent).setup();
	}

	@Test
	public void launchStoresDeepLinkDataAndHandsOtherExtrasToUnity() {
		OverrideUnityPlayerActivity activity = launch(launcher().putExtra("internalDeepLinkingData", "shop/bat")).get();
		assertEquals("shop/bat", PreferenceManager.getDefaultSharedPreferences(activity).getString("internalDeepLinkingData", null));

		activity = launch(launcher().putExtra("challengedata", "c42")).get();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getString("challengedata", "").startsWith("c42|"));

		activity = launch(launcher().putExtra("campaign", "spring")).get();
		activity.checkAnyNewIntentExtras("Game", "onExtras");
		assertSent("Game", "onExtras", "{\"campaign\":\"spring\"}");
	}

	@Test
	public void dataUriQueryReachesUnity() {
		ActivityController<OverrideUnityPlayerActivity> controller = launch(launcher().setData(Uri.parse("wcc3://open?isAdminUser=true")));
		ShadowLooper.idleMainLooper(17, TimeUnit.SECONDS);
		assertFalse(sent("MarshMallowPermission", "setThisIsAdminUser", "true"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertSent("MarshMallowPermission", "setThisIsAdminUser", "true");

		controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wcc3://open?NwQuery=room7"))).resume();
		assertSent("MarshMallowPermission", "onNewNwQuery", "room7");
	}

	@Test
	public void permissionAndActivityResultsReachUnity() {
		OverrideUnityPlayerActivity activity = launch(launcher()).get();
		new PermissionManager().requestPermissions(new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, 7);
		int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
		activity.onRequestPermissionsResult(requestCode, shadowOf(activity).getLastRequestedPermission().requestedPermissions, new int[] {0, -1});
		assertSent("MarshMallowPermission", "onRequestPermissionsResult", "7|android.permission.CAMERA,android.permission.RECORD_AUDIO|0,-1");
		activity.onRequestPermissionsResult(8, new String[0], new int[0]);
		assertSent("MarshMallowPermission", "onRequestPermissionsResult", "8|None|-1");

		activity.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("token", "t1"));
		assertSent("MarshMallowPermission", "onActivityResult", "3|-1|{\"token\":\"t1\"}");
		activity.onActivityResult(4, Activity.RESULT_CANCELED, null);
		assertSent("MarshMallowPermission", "onActivityResult", "4|0|None");
	}
}
