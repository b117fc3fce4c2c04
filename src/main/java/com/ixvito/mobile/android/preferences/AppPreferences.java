package com.ixvito.mobile.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own flags and timestamps (coupon and store refresh times, pending refreshes), kept in
 * one preferences file shared by every screen; an absent key reads as false or 0.
 */
public class AppPreferences {

	private static final String PREFERENCES_NAME = "com.ixvito.mobile.android.preferences";

	private final SharedPreferences mPreferences;

	public AppPreferences(Context context) {
		mPreferences = appContext(context).getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key) {
		return mPreferences.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).apply();
	}

	public long getLong(String key) {
		return mPreferences.getLong(key, 0L);
	}

	public void putLong(String key, long value) {
		mPreferences.edit().putLong(key, value).apply();
	}

	/** The application context, or the context itself when it has none (e.g. not yet attached). */
	private static Context appContext(Context context) {
		Context app = context.getApplicationContext();
		return app == null ? context : app;
	}
}
