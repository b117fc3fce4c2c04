package com.ixvito.mobile.android.utils;

import android.os.Build;

/**
 * Identifies the hardware in crash reports: the brand with the device and product code names,
 * e.g. "google walleye (walleye)", next to Utils.getDeviceName's maker and model.
 */
public class Devices {

	private Devices() {
	}

	public static String getDeviceName() {
		return Build.BRAND + " " + Build.DEVICE + " (" + Build.PRODUCT + ")";
	}
}
