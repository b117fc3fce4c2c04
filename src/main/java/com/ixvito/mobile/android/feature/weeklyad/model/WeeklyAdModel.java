/*
 * Wraps WeeklyAdService so callers pass only the product attribute and the flyer access token,
 * while the remaining request headers are filled in here.
 */
package com.ixvito.mobile.android.feature.weeklyad.model;

import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.feature.weeklyad.service.WeeklyAdItemResponse;
import com.ixvito.mobile.android.feature.weeklyad.service.WeeklyAdService;
import com.ixvito.mobile.android.handlers.engine.ConnectionHelper;

import rx.Observable;

public class WeeklyAdModel {

    private WeeklyAdService mWeeklyAdService;

    public WeeklyAdModel(WeeklyAdService mWeeklyAdService) {
        this.mWeeklyAdService = mWeeklyAdService;
    }

    /**
     * Returns the Retrofit Observable unsubscribed, so no request is sent until something
     * subscribes. The attribute becomes the path segment and the token the access_token query
     * parameter.
     */
    public Observable<WeeklyAdItemResponse> getWeeklyAdItemDetailsFromService(String shoppingListAttribute, String flippAccessToken) {
        // IxvitoConstants.GUID goes into the Authorization header and the fixed literal "2.2.8"
        // into App-Version. ConnectionHelper.osVersion is read at each call.
        return mWeeklyAdService.getWeeklyAdDetails(IxvitoConstants.GUID, "2.2.8",
                ConnectionHelper.osVersion, shoppingListAttribute, flippAccessToken);
    }
}
