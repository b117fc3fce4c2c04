/*
 * Callback that passes a string message about a list update.
 */
package com.ixvito.mobile.android.fragments;

public interface AllListUpdateListener {

	void onFragmentAllListUpdate(String msg);

}
