package com.ixvito.mobile.android.utils;

import android.content.Context;
import android.view.View;

public class UIUtils {
	public static void setViewPadding(Context ctx, int dp, View flipper){
		float scale = ctx.getResources().getDisplayMetrics().density;
		// dp times density, truncated; e.g. 16 dp at density 2.0 gives 32 px, applied as bottom
		// padding only.
		int pixels = (int) (dp * scale);
		flipper.setPadding(0, 0, 0, pixels);
	}
}
