/*
 * Stand-in for the licensing library's AESObfuscator (not served by any registry here). It is
 * keyed with the app's salt, package name and device id; the licence-server stand-in refuses every
 * request, so no licence answer is ever stored and nothing is obfuscated with it.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {
	final byte[] salt;
	final String applicationId;
	final String deviceId;

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
		this.salt = salt;
		this.applicationId = applicationId;
		this.deviceId = deviceId;
	}
}
