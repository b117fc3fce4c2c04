/*
 * Fetches a fuel-card rewards balance through FuelRewardsService and reduces the HTTP response to
 * its Rewards object. A 200 response passes its body on, any other status becomes an error on the
 * stream, and a missing body yields a null Rewards.
 */
package com.ixvito.mobile.android.feature.fuelrewards.model;

import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.feature.fuelrewards.service.FuelRewardsResponse;
import com.ixvito.mobile.android.feature.fuelrewards.service.FuelRewardsService;
import com.ixvito.mobile.android.feature.fuelrewards.service.Rewards;
import com.ixvito.mobile.android.handlers.engine.ConnectionHelper;

import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;

public class FuelRewardsModel {

    private FuelRewardsService mFuelRewardsService;

    public FuelRewardsModel(FuelRewardsService fuelRewardsService) {
        mFuelRewardsService = fuelRewardsService;
    }

    public Observable<Rewards> getFuelRewardsFromService(String fuelCardNumber) {
        // The Authorization header is "Basic " followed by the rewards GUID. App-Version is the
        // fixed string "2.2.8", and the banner id and card number fill the URL path.
        return mFuelRewardsService.getFuelBalance("Basic " + IxvitoConstants.REWARDS_GUID,
                "2.2.8",
                ConnectionHelper.osVersion,
                IxvitoConstants.getBannerId(),
                fuelCardNumber)
                .flatMap(new Func1<Response<FuelRewardsResponse>, Observable<FuelRewardsResponse>>() {
                    @Override
                    public Observable<FuelRewardsResponse> call(Response<FuelRewardsResponse> fuelRewardsResponseResponse) {
                        // Only exactly 200 counts as success, so other 2xx codes such as 204 also
                        // go to the error path.
                        if (fuelRewardsResponseResponse.code() == 200) {
                            return Observable.just(fuelRewardsResponseResponse.body());
                        }
                        else {
                            // push error
                            return Observable.error(new IllegalStateException(
                                    "Fuel rewards request failed with HTTP " + fuelRewardsResponseResponse.code()));
                        }
                    }
                }).map(new Func1<FuelRewardsResponse, Rewards>() {
                    @Override
                    public Rewards call(FuelRewardsResponse fuelRewardsResponse) {
                        // A 200 response with no body reaches this step as null, and the
                        // subscriber then receives null instead of an error.
                        return fuelRewardsResponse != null ? fuelRewardsResponse.rewards : null;
                    }
                });
    }
}
