/*
 * Defines integer codes that choose which dialog to show, loosely grouped by feature: weekly ad,
 * coupons, account, shopping list, help, pharmacy, social sign-in and push registration. Every
 * field is a compile-time int constant, and the private constructor blocks instantiation. No code
 * here checks that the values are distinct.
 */
package com.ixvito.mobile.android.db;

public class DialogFragmentConstants {

	/**
	 * Private and empty, so the class only serves as a holder of static fields.
	 */
	private DialogFragmentConstants() {
	}

	/**
	 * Same number as the HTTP 500 status code.
	 */
	public static final int INTERNAL_SERVER_ERROR = 500;

	/**
	 * Weekly ad codes run from 10 to 23 with no gaps.
	 */
	public static final int WEEKLYAD_NO_RESULT = 10;
	public static final int WEEKLYAD_NO_STOREID = 11;
	public static final int WEEKLYAD_SUGGEST_NEAREST_STORE = 12;
	public static final int WEEKLYAD_PRINTVIEW_NOT_AVAILABLE = 13;
	public static final int WEEKLYAD_SEARCH = 14;
	public static final int WEEKLYAD_PRINTAD_DIALOG = 15;
	public static final int WEEKLYAD_FRAGMENTS = 16;
	public static final int WEEKLYAD_LOADING_ADS = 17;
	public static final int WEEKLYAD_NO_LIST_VIEW = 18;
	public static final int WEEKLYAD_LOCATE_STORE = 19;
	public static final int WEEKLYAD_NOT_AVAILABLE_MSG = 20;
	public static final int WEEKLYAD_DISPLAY_ERROR = 21;
	public static final int WEEKLYAD_PLEASE_WAIT = 22;
	public static final int WEEKLYAD_PROGRESS_DIALOG = 23;

	public static final int ECOUPON_ERROR_MSG = 70;

	/**
	 * Account codes lie between 40 and 61, with 42 unused and 50, 51 and 52 assigned at the end of
	 * the class, so a new code must be checked against every field here, not only its own group.
	 */
	public static final int ACCOUNT_SYNCHRONIZING_DIALOG = 40;
	public static final int ACCOUNT_NOSTORE_SELECTED = 41;
	public static final int ACCOUNT_REMOVE_CARD = 43;
	public static final int ACCOUNT_LOGIN_FAILED = 44;
	public static final int ACCOUNT_LOGIN_SUCCESS = 45;
	public static final int ACCOUNT_INVALID_LOGIN = 46;
	public static final int ACCOUNT_FAULT_MSG = 47;
	public static final int ACCOUNT_BAD_REQUEST = 48;
	public static final int ACCOUNT_CARD_NOT_ADDED = 49;
	public static final int ACCOUNT_MODIFY_MSG = 53;
	public static final int ACCOUNT_CARDLESSID_INVALID = 54;
	public static final int ACCOUNT_CARDNUMBER_INVALID = 55;
	public static final int ACCOUNT_PLEASE_WAIT = 56;
	public static final int ACCOUNT_INVALID_OLD_PASSWORD = 57;
	public static final int ACCOUNT_STORE_SELECTION = 58;
	public static final int ACCOUNT_CONNECTION_ERROR = 59;
	/**
	 * REWARDS_NO_RESULT takes 60, in the middle of the account run.
	 */
	public static final int REWARDS_NO_RESULT = 60;
	public static final int ACCOUNT_FILL_BOTH = 61;
	/**
	 * These two use 301 and 302, apart from the two-digit blocks; push registration uses 401.
	 */
	public static final int CARDLESS_ID_ALREADY_IN_USE = 301;
	public static final int COUPON_ADDED_TO_CARD = 302;

	// SL
	public static final int SHOPPINGLIST_PROGRESS_DIALOG = 80;
	/**
	 * Shopping list codes run from 80 to 90 with no gaps.
	 */
	public static final int SHOPPINGLIST_ONE_LIST = 81;
	public static final int SHOPPINGLIST_EMAIL_SENT = 82;
	public static final int SHOPPINGLIST_INVALID_EMAIL = 83;
	public static final int SHOPPINGLIST_PLEASE_WAIT = 84;
	public static final int SHOPPINGLIST_REMOVE_ALL_ITEMS = 85;
	public static final int SHOPPINGLIST_ADD_ALL_ITEMS = 86;
	public static final int SHOPPINGLIST_ITEM_DELETING = 87;
	public static final int SHOPPINGLIST_ITEM_HIDING = 88;
	public static final int SHOPPINGLIST_SYNCHRONIZING = 89;
	public static final int SHOPPINGLIST_FAVORITE_ITEM_ADDING = 90;
	/**
	 * Declared before 103 although it is larger, so declaration order does not follow numeric
	 * order in this class.
	 */
	public static final int ACCOUNT_IS_AVAILABLE=104;
	public static final int ACCOUNT_SIGNUP_SUCCESS = 103;

	/**
	 * 91 is unused; 92 to 105 otherwise hold account, FAQ, pharmacy and social sign-in codes.
	 */
	public static final int ACCOUNT_INAVLID_EMAIL = 92;

	public static final int FAQ_ERROR_MSG = 93;
	public static final int REWARDS_FAULT_MSG = 94;
	public static final int PHARMACY_ERROR = 95;
	public static final int FAQ_FAULT_MSG = 96;
	public static final int PHARMACY_FAULT_MSG = 97;

	public static final int NEW_SOCIAL_SIGN_IN = 98;
	public static final int OLD_SOCIAL_SIGN_IN = 99;

	public static final int ACCOUNT_UPDATED = 100;
	public static final int LOGINS_LINKED = 101;
	public static final int PASSWORD_RESET = 102;
	public static final int ACCOUNT_OLD_NEW_PWD_SAME = 105;

	// Push Registration
	public static final int PUSH_REGISTRATION_RESPONSE = 401;

	/**
	 * These fill 50, 51 and 52 inside the account range.
	 */
	public static final int PHARMACY_SUBMIT_FAILED = 50;
	public static final int ACCOUNT_TWO_OF_THREE = 52;
	public static final int ACCOUNT_ALREADY_EXIST = 51;
	public static final int ACCOUNT_LOGIN_FAILURE = 120;
	/**
	 * SUCCESS has the nonzero value 121, so a default int of 0 never equals it.
	 */
	public static final int SUCCESS = 121;

}
