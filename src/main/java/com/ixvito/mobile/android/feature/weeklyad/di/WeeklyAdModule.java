package com.ixvito.mobile.android.feature.weeklyad.di;

import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.feature.weeklyad.model.WeeklyAdModel;
import com.ixvito.mobile.android.feature.weeklyad.service.WeeklyAdService;

import dagger.Module;
import dagger.Provides;

import retrofit2.Retrofit;

/**
 * Builds the service from the shared Retrofit instance, based on the flyer API host
 * (IxvitoConstants.flippURL), and wraps it in the model. Neither method
 * is scoped, so each injection gets a new instance.
 */
@Module
public class WeeklyAdModule {

    @Provides
    WeeklyAdService provideWeeklyAdService(Retrofit retrofit) {
        return retrofit.newBuilder().baseUrl(IxvitoConstants.flippURL).build().create(WeeklyAdService.class);
    }

    @Provides
    WeeklyAdModel provideWeeklyAdModel(WeeklyAdService weeklyAdService) {
        return new WeeklyAdModel(weeklyAdService);
    }
}
