/*
 * Shows the product search layout inside the shared MenuActivity frame and adds no behavior of its
 * own.
 */
package com.ixvito.mobile.android.viewcontrollers;

import android.os.Bundle;

import com.ixvito.mobile.android.R;

public class DisplayProductActivity extends MenuActivity{

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.product_search_screen);
	}
}
