package com.ixvito.mobile.android.utils.caching;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A small named list of image URLs kept between runs (e.g. "WA_PREVIEW", the last weekly-ad
 * thumbnail), newest first. Changes are kept in memory until saveUrls.
 */
public class UrlCacheHelper {

	private static final String PREFERENCES_PREFIX = "url_cache_";
	private static final String KEY_URLS = "urls";
	private static final String SEPARATOR = "\n";
	private static final int MAX_URLS = 20;

	private final SharedPreferences mPreferences;
	private final ArrayList<String> mUrls = new ArrayList<String>();

	public UrlCacheHelper(Context context, String cacheName) {
		mPreferences = preferences(context, cacheName);
		String saved = mPreferences.getString(KEY_URLS, "");
		if (saved.length() > 0) {
			mUrls.addAll(Arrays.asList(saved.split(SEPARATOR)));
		}
	}

	/**
	 * The cached URLs, newest first, or null when none is cached.
	 */
	public ArrayList<String> getUrls() {
		return mUrls.isEmpty() ? null : new ArrayList<String>(mUrls);
	}

	/**
	 * Puts url first; an URL already cached moves to the front. Empty values are ignored.
	 */
	public void addUrl(String url) {
		if (url == null || url.trim().length() == 0) {
			return;
		}
		mUrls.remove(url);
		mUrls.add(0, url);
		while (mUrls.size() > MAX_URLS) {
			mUrls.remove(mUrls.size() - 1);
		}
	}

	public void saveUrls() {
		StringBuilder sb = new StringBuilder();
		for (String url : mUrls) {
			if (sb.length() > 0) {
				sb.append(SEPARATOR);
			}
			sb.append(url);
		}
		mPreferences.edit().putString(KEY_URLS, sb.toString()).apply();
	}

	/**
	 * Forgets every URL of the named cache.
	 */
	public static void deleteUrlCache(Context context, String cacheName) {
		preferences(context, cacheName).edit().clear().apply();
	}

	private static SharedPreferences preferences(Context context, String cacheName) {
		return appContext(context).getSharedPreferences(PREFERENCES_PREFIX + cacheName,
				Context.MODE_PRIVATE);
	}

	/** The application context, or the context itself when it has none (e.g. not yet attached). */
	private static Context appContext(Context context) {
		Context app = context.getApplicationContext();
		return app == null ? context : app;
	}
}
