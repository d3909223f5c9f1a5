/*
 * Stand-in for the licensing library's APKExpansionPolicy (not served by any registry here): the
 * expansion files that a licence answer named, with their URLs and sizes. The licence-server
 * stand-in refuses every request, so no answer has named any so far.
 */
package com.google.android.vending.licensing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class APKExpansionPolicy {
	private final List<String> mExpansionURLs = new ArrayList<>();
	private final List<String> mExpansionFileNames = new ArrayList<>();
	private final List<Long> mExpansionFileSizes = new ArrayList<>();

	public APKExpansionPolicy(Context context, AESObfuscator obfuscator) {
	}

	public int getExpansionURLCount() {
		return mExpansionURLs.size();
	}

	public String getExpansionURL(int index) {
		return index < mExpansionURLs.size() ? mExpansionURLs.get(index) : null;
	}

	public String getExpansionFileName(int index) {
		return index < mExpansionFileNames.size() ? mExpansionFileNames.get(index) : null;
	}

	public long getExpansionFileSize(int index) {
		return index < mExpansionFileSizes.size() ? mExpansionFileSizes.get(index) : -1;
	}
}
