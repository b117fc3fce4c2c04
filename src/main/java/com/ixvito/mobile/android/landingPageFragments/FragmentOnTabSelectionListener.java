/*
 * Receives the position of a selected tab, passed as an Integer.
 */
package com.ixvito.mobile.android.landingPageFragments;

interface FragmentOnTabSelectionListener {

    void onTabSelectionListener(Integer position);

}
