package com.pelmenix.wcc3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start: Robolectric, the app's host here, starts the launcher activity that the manifest
 * names (create, start, resume), with the data URI of -Duri=... and the extras of
 * -Dextras=key=value,... if given, then runs the main looper for 20 s of its clock so that the
 * delayed messages reach Unity too. Each message shows as a "UnitySendMessage" line.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		String uri = System.getProperty("uri", "");
		if (!uri.isEmpty()) {
			intent.setData(Uri.parse(uri));
		}
		for (String extra : System.getProperty("extras", "").split(",")) {
			String[] pair = extra.split("=", 2);
			if (pair.length == 2) {
				intent.putExtra(pair[0], pair[1]);
			}
		}
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("Starting " + launcher.getName() + " with " + intent);
		Robolectric.buildActivity(launcher, intent).create().start().resume();
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
	}
}
