/*
 * Stand-in for the licensing library's AESObfuscator (not served by any registry here), keyed with
 * the app's salt, package name and device id. The licence-server stand-in refuses every request,
 * so no licence answer is ever stored and there is nothing to obfuscate.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
