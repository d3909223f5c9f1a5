package com.pelmenix.contentprovider;

import androidx.core.content.FileProvider;

/**
 * Shares the app's files (downloaded APKs, recorded videos) with other apps as content URIs under
 * the authority "<package name>.ok". The shared folders are listed in res/xml/provider_paths.xml.
 */
public class NextwaveContentProvider extends FileProvider {
}
