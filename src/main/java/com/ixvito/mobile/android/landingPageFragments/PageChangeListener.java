/*
 * Page-change listener for a carousel ViewPager that holds the list of advertisements it was built
 * with. Only scroll-state changes are looked at; scroll offsets and page selection are ignored.
 */
package com.ixvito.mobile.android.landingPageFragments;

import android.support.v4.view.ViewPager;

import com.ixvito.mobile.android.landingPageNetworkTasks.CarouselImageData;

import java.util.List;

class PageChangeListener implements ViewPager.OnPageChangeListener {

    private final List<CarouselImageData> advertisements;

    public PageChangeListener(final List<CarouselImageData> advertisements) {
        this.advertisements = advertisements;
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        // State 0 is ViewPager's idle state, reached when a swipe has fully settled.
        if (state == 0) {
            if (advertisements != null) {
            }
        }
    }

}
