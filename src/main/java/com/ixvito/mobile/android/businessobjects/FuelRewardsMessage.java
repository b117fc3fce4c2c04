/*
 * Holds a filter string and two key strings; FILTER has the same value as
 * RewardCardMessage.FILTER.
 */
package com.ixvito.mobile.android.businessobjects;

public class FuelRewardsMessage {
	public static final String FILTER = "CustomerRewardsSummary";
	
	public static final String KEY_FUEL_REWARDS_CURRENT_AVAILABLE_BALANCE = "fuelRewardsCurrentAvailableBalance";
	public static final String KEY_FUEL_REWARDS_EXPIRES_IN_7_DAYS = "fuelRewardsExpiresIn7Days";
	
	// Privates constructor to prevent instantiation
	private FuelRewardsMessage()
	{
	}
}
