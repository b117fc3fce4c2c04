/*
 * Crash handler that collects the exception text, device model, SDK level and app version code. It
 * logs them to logcat and sends them to Flurry as an event. It then opens CrashLogActivity and
 * ends the process.
 */
package com.ixvito.mobile.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Context context;
	private static final String CRASH="APP_CRASH";
	public UncaughtExceptionHandler(Context context){
		this.context = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		PackageManager manager = context.getPackageManager();
	    PackageInfo info = null;
	    try {
			// If the package lookup fails, info stays null and the app version entry is left out.
			info = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		
		}
	
	    
		ex.printStackTrace();
		HashMap<String, String>params = new HashMap<String, String>();
		params.put("Exception", ex.toString());
		params.put("Phone Model", Devices.getDeviceName()+" "+Utils.getDeviceName());
		params.put("Android Version", Build.VERSION.SDK_INT+"");
		if(info!=null){
			params.put("App Version", info.versionCode+"");
		}
		Log.e("Exception Hander", params.toString());
		FlurryAgent.logEvent(CRASH,params,true);
		Intent intent = new Intent (context, CrashLogActivity.class);  
		// This flag is needed because the stored Context need not be an Activity.
		intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);  
		context.startActivity (intent);  
		// Exiting with status 1 ends the process right after the crash screen is launched.
		System.exit (1);
	}

}
