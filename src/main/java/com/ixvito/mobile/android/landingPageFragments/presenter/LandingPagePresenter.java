/*
 * Contract for attaching a landing page view and then starting its first-load work.
 */
package com.ixvito.mobile.android.landingPageFragments.presenter;

import com.ixvito.mobile.android.landingPageFragments.view.LandingPageView;

public interface LandingPagePresenter {
    void attachView(LandingPageView view);

    void onFirstLoad();
}
