/*
 * Every method has an empty body, so calls through this class print and write nothing.
 */
package com.ixvito.mobile.android.utils;

public class Logger {

	
	public static void printLogI(String TAG, String message) {
	}
	
	public static void printLogV(String TAG, String message) {
	}

	public static void printLogD(String TAG, String message) {
	}
	
	public static void printLogE(String TAG, String message) {
	}
	
	public static void printStackTrace(Exception e) {
	}
	
	public static void writeLog(String TAG, String text) {
	}
}
