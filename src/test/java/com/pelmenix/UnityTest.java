package com.pelmenix;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Runs under Robolectric and reads what the Unity stand-in prints for each UnitySendMessage. */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityTest {
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private PrintStream original;

	@Before
	public void captureUnityMessages() {
		original = System.out;
		System.setOut(new PrintStream(output, true));
	}

	@After
	public void restoreOutput() {
		System.setOut(original);
	}

	protected String unityMessages() {
		synchronized (output) {
			return output.toString();
		}
	}

	protected boolean sent(String gameObject, String method, String data) {
		return unityMessages().contains("UnitySendMessage " + gameObject + " " + method + " " + data + "\n");
	}

	protected void assertSent(String gameObject, String method, String data) {
		assertTrue(gameObject + " " + method + " " + data + " not in:\n" + unityMessages(), sent(gameObject, method, data));
	}

	/** Waits for a message sent from a background thread. */
	protected void awaitSent(String gameObject, String method, String data) throws InterruptedException {
		for (int i = 0; i < 200 && !sent(gameObject, method, data); i++) {
			Thread.sleep(50);
		}
		assertSent(gameObject, method, data);
	}

	/** The intent that starts the app's launcher activity, as the manifest declares it. */
	protected static Intent launcher() {
		return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.pelmenix.wcc3");
	}
}
