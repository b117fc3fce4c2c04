/*
 * Shows the product_scan_search_activity layout as the activity's content and does no other setup
 * of its own.
 */
package com.ixvito.mobile.android.viewcontrollers;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixvito.mobile.android.R;

public class ProductScanSearchActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_scan_search_activity);
    }
}
