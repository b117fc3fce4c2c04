package com.ixvito.mobile.android.businessobjects;

/**
 * Holds a filter string and six key strings; FILTER equals FuelRewardsMessage.FILTER, so both
 * classes refer to the same value.
 */
public class RewardCardMessage {
	public static final String FILTER = "CustomerRewardsSummary";
	
	/**
	 * Constant names differ from their values, e.g. KEY_CURRETNT_POINT_BALANCE holds
	 * pointsBalance, so search by value when tracing uses.
	 */
	public static final String KEY_CURRETNT_POINT_BALANCE = "pointsBalance";
	public static final String KEY_POINTS_EARNED_THIS_QUARTER = "pointsEarnedThisQuarter";
	public static final String KEY_REWARDS_AVAILBLE = "rewardsAvailable";
	public static final String KEY_REWARDS_EARNED_THIS_QUARTER = "rewardsEarnedThisQuarter";
	public static final String KEY_REWARDS_REDEEMED_THIS_QUARTER = "rewardsRedeemedThisQuarter";
	public static final String KEY_PPOINTS_NEEDED_TO_NEXT_REWARD = "pointsNeededForNextReward";
	
	
	// Privates constructor to prevent instantiation
	private RewardCardMessage()
	{
	}
}
