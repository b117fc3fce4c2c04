/*
 * Keeps the app's settings and session data in static fields, each mirrored into one private
 * SharedPreferences file, and also serves as the Android Application object. onCreate stores the
 * instance and calls init, which opens the preferences file, checks whether the installed version
 * code changed, and loads most fields from stored values or from string resources. On a version
 * change, init drops some cached detail strings and rebuilds the banner feature levels from
 * resource defaults and any stored values. Most setters assign a static field and then write the
 * same value through saveToDisc; some getters read the field and others read the preferences
 * directly. setMyLoginDetails turns the banner feature levels plus the store groups of a signed-in
 * account into per-store feature flags. Every accessor that touches sp needs init to have run
 * first, because sp is assigned only there.
 */
package com.ixvito.mobile.android.db;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.businessobjects.MyAccountSignInPojo;
import com.ixvito.mobile.android.businessobjects.StoreGroupPojo;
import com.ixvito.mobile.android.di.AppComponent;
import com.ixvito.mobile.android.di.AppModule;
import com.ixvito.mobile.android.di.DaggerAppComponent;
import com.ixvito.mobile.android.handlers.StoreLocatorServices;
import com.ixvito.mobile.android.handlers.engine.Message;
import com.ixvito.mobile.android.model.StoreList;
import com.ixvito.mobile.android.utils.LocationUtility;
import com.ixvito.mobile.android.utils.Logger;
import com.ixvito.mobile.android.utils.Utils;

import java.util.List;

/**
 * Application subclass whose single instance is captured in onCreate, so static code can reach it
 * through getInstance and getContext; almost all other state lives in static fields that outlive
 * any one activity.
 */
@SuppressLint("NewApi")
public class LocalDb extends Application {

	private static final String TAG = "SV_LocalDb";

	/**
	 * Value returned by getStoreId when nothing is stored, and the value setStoreId saves for any
	 * id that is zero or negative.
	 */
	public static final int DEFAULT_VAL = -1;
	/**
	 * Default for the stored list item count when init finds no saved value.
	 */
	public static final int DEFAULT_ITEMS_IN_LIST = 0;
	/**
	 * Default init uses for itemPid when no value is stored, which replaces the field initializer
	 * of 1 with 0 on a fresh install.
	 */
	public static final int DEFAULT_P_ID = 0;
	/**
	 * Default for shoppingListModifiedDate when init finds nothing stored under
	 * KEY_SHOPPING_LIST_MODIFIED_DATE.
	 */
	private static final String DEFAULT_TIME_STAMP = "0000-00-00T00:00:00-00:00";

	/**
	 * Markers that setMyStoreName, setMyStoreHours and setMyStorePhone store when they are given
	 * null or a zero-length value; STORE_NAME_NOT_SET is also the default init uses for the store
	 * name.
	 */
	public static final String STORE_HOURS_NOT_SET = "";
	public static final String STORE_PHONE_NOT_SET = "";
	public static final String STORE_NAME_NOT_SET = "";

	/**
	 * Each key constant below is the preference name that saveToDisc writes under and that init or
	 * a getter reads back; changing a key's text leaves data saved under the old text unreachable,
	 * and reading a key as a different type than it was written with raises ClassCastException.
	 */
	private static final String KEY_DISPLAY_SMS = "displaySms";
	private static final String KEY_WEEKLY_AD_THUMBNAIL = "weeklyAdThumbnailHomePage";
	private static final String KEY_MOBILE_PHONE = "mobilePhone";
	private static final String KEY_HOME_PHONE = "homePhone";
	public static final String KEY_CITY = "city";
	private static final String KEY_STATE = "state";
	private static final String ZIP_CODE = "zipcode";
	private static final String KEY_STATE_LOCATION = "";
	private static final String KEY_IMAGE_FORMAT = "";
	private static final String KEY_ADDRESS = "address";
	private static final String KEY_Banner_ADDRESS = "";
	private static final String KEY_NOT_ON_MY_CARD_FILTERING = "notOnMyCardFiltering";
	private static final String KEY_LOGIN_DETAILS = "valLoginDetails";
	private static final String KEY_BANNER_DETAIL = "valBannerDetails";
	private static final String KEY_BANNER_PHONE_NUM_PROMPT = "bannerPhoneNoPrompt";
	private static final String KEY_PHONE_NUM_ALTID = "phoneNoAltId";
	private static final String KEY_BANNER_CARD_MAILING = "bannerCardMailing";
	private static final String KEY_MY_CARD_DETAILS = "valMyCardDetails";
	private static final String KEY_MYSTORE_DETAIL = "valMyStoreDetail";
	private static final String KEY_PROMO_DETAILS = "valPromoDetails";
	public static final String KEY_IS_COUPON_PRESENT = "CouponPresent";
	public static final String KEY_IS_REWARDCARD_PRESENT = "RewardCardPresent";
	public static final String KEY_IS_FUELCARD_PRESENT = "FuelCardPresent";
	public static final String KEY_IS_REFILL_PRESCRIPTION_PRESENT = "RefillPrescriptionPresent";
	public static final String KEY_IS_REWARDCARD_YES = "RewardCardYes";
	public static final String KEY_IS_VIEW_CARD_PRESENT = "ViewCardPresent";
	private static final String KEY_STORE_RADIUS = "valStoreRadius";
	public static final String KEY_BULK_MODE = "preferences_bulk_mode";
	public static final String KEY_FRONT_LIGHT = "preferences_front_light";

	public static final String KEY_CUSTOM_PRODUCT_SEARCH = "preferences_custom_product_search";
	public static final String KEY_DECODE_QR = "preferences_decode_QR";
	public static final String KEY_DECODE_1D = "preferences_decode_1D";
	public static final String KEY_DECODE_DATA_MATRIX = "preferences_decode_Data_Matrix";
	public static final String KEY_REVERSE_IMAGE = "preferences_reverse_image";
	private static final String KEY_MYSTORE_LNG = "valStoreLng";
	private static final String KEY_MYSTORE_LAT = "valStoreLat";
	private static final String KEY_LIST_ID = "activeListId";
	public static final String KEY_CARD_NUMBER = "CardNumber";
	public static final String KEY_LOYALTY_BARCODE = "LoyaltyBarcode";
	/**
	 * The two admin-console keys hold the latest published version strings and the two ACCEPTED
	 * keys hold what the user agreed to; all four getters return the string "0.0" when nothing is
	 * stored.
	 */
	private static final String KEY_PRIVACY_POL_VER_NO_FROM_ADMIN_CONSOLE = "KEY_PRIVACY_POL_VER_NO";
	private static final String KEY_TERMS_OF_USE_VER_NO_FROM_ADMIN_CONSOLE = "KEY_TERMS_OF_USE_VER_NO";
	private static final String KEY_ACCEPTED_PRIVACY_POL_VER_NO = "ACCEPTED_PRIVACY_POL_VER_NO";
	private static final String KEY_ACCEPTED_TERMS_OF_USE_VER_NO = "ACCEPTED_TERMS_OF_USE_VER_NO";
	private static final String KEY_TERMS_VERIFIED = "TERMS_VERIFIED";
	private static final String KEY_DEVICE_OS_VERSION = "deviceOSVersion";
	/**
	 * Notification status is kept as a string, not a boolean; getNotificationsEnabled returns an
	 * empty string until something is saved.
	 */
	private static final String KEY_NOTIFICATIONS_ENABLED = "pushStatus";
	private static final String KEY_ECOMMERCE_LINK = "ECOMMERCE_LINK";

	private static final String KEY_NEWLIST_ID = "valNewListId";
	private static final String KEY_LIST_NAME = "activelistName";
	/**
	 * Holds the path that setAutoCompDBCreated saves; init reads it back only when
	 * KEY_DB_AUTO_COMP_CREATED is true.
	 */
	public static final String KEY_DB_AUTO_COMP_PATH = "key_db_auto_comp_path";
	private static final String KEY_DB_CREATED = "key_db_created";

	/**
	 * This constant is both the preference key and, in init, the default value for that same key,
	 * so getFaqModifiedDate returns the constant's own text until setFaqModifiedDate stores
	 * something else.
	 */
	private static final String KEY_FAQ_MODIFIED_DATE = "1947-08-15T00:00:00.000-00:00";
	/**
	 * The login and connection-timeout times are stored as longs and loaded in init with a default
	 * of 0.
	 */
	private static final String KEY_LOGIN_TIME = "loginTime";
	private static final String KEY_LOGIN_CONNECTION_OUT_TIME = "connectionTimeOutTime";

	private static final String KEY_LAST_NAME = "vallastName";
	private static final String KEY_FIRST_NAME = "valfirstName";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_LOGIN_STATE = "Login";
	public static final String KEY_EMAIL_ID = "keyemailid";

	public static final String KEY_PHARMACY_PHONE_NUM = "keyPharmamacyPhNum";
	public static final String KEY_PHARMACY_LOCATION = "keyPharmamacyLocation";
	public static final String KEY_PHARMACY_PRESCRIPTION_NUM = "keyPharmamacyPresNum";
	public static final String KEY_PHARMACY_DRUG_NAME = "keyPharmamacyDrugName";
	private static final String KEY_PHARMACY_STORE_NAME = "key_pharmacy_store_name";

	public static final String KEY_PHARMACY_STORE_CITY = "keyPharmamacyStoreCity";
	public static final String KEY_PHARMACY_STORE_ADDRESS = "keyPharmamacyStoreAddress";
	public static final String KEY_PHARMACY_STORE_STATE = "keyPharmamacyStoreState";
	public static final String KEY_PHARMACY_NEW_PRESCRIPTION_NUM = "keyNewPharmamacyPresNum";

	public static final String KEY_USER_NAME = "keyusername";
	private static final String KEY_SHOPPING_LIST_MODIFIED_DATE = "shoppingListModifiedDate";
	public static final String KEY_SHOPPING_LIST_SYNC_TIME = "shoppinglistsynctime";
	private static final String KEY_ECOUPON_CACHE_TIME = "ecouponcachetime";
	private static final String KEY_CARD_DETAILS_CAHCE_TIME = "carddetailscachetime";
	/**
	 * Checksum for the weekly ad, loaded into checksum in init with an empty default and rewritten
	 * by setChecksum.
	 */
	public static final String KEY_WEEKLYAD_CHECK_SUM = "weeklyadchecksum";
	private static final String KEY_WEEKLYAD_FLYERS = "weeklyAdFlyers";
	public static final String KEY_TOTAL_ITEMS = "TotalItems";

	private static final String KEY_ACCEPT_SMS_SUBSCRIBE = "key_accept_sms";
	private static final String KEY_ACCEPT_EMAIL_SUBSCRIBE = "key_accept_email";

	private static final String KEY_SHOW_RELEVANCE_OPTION = "relevanceOption";

	private static final String KEY_CACHE_CIRCULAR = "";

	public static final String KEY_FAULT_CODE = "faultCode";
	public static final String KEY_FAULT_MSG = "faultMsg";

	/**
	 * Key for itemPid; stored as an int by setPId.
	 */
	private static final String KEY_P_ID = "pid";
	public static final String KEY_AD_TYPE = "keyAdType";

	public static final String KEY_LOYALITY_CARD = "Loyality";

	public static final String KEY_EMAIL_SUBSCRIBE = "key_email_subscribe";

	private static final String KEY_ASSOCIATE_LOGIN = "associateLogin";

	private static final String KEY_FACEBOOK_LOGIN = "facebookLogin";

	public static final String KEY_HOME_WIDGET_POSITION = "keyHomeWidgetPosition";

	private static final String KEY_COMMUNICATIONS_DIRECT_MAIL = "directMail";

	private static final String KEY_COMMUNICATIONS_SMS = "SMS";

	private static final String KEY_NOTIFICATION_DONT_ASK = "notificationDontAsk";

	private static final String KEY_PHONE_NO_DONT_ASK = "phoneNumberDontAsk";

	public static final String KEY_CUST_ACCOUNT_ID = "customerAccountId";

	/**
	 * Key under which setphoneNumber stores the phone number; init falls back to the phoneValue
	 * string resource when it is absent.
	 */
	private static final String KEY_PHONE_NUMBER = "KeyPhoneNumber";

	public static final String KEY_LOYALTY_PREF = "LoyaltyPref";

	public static final String KEY_LOYALITY_CARD_NAME = "Loyality_Name";

	public static final String KEY_CARD_ID = "CardId";

	public static String KEY_STORE_GROUP_NAME = "StoreGroupName";

	public static String KEY_STORE_GROUP_ID = "StoreGroupId";

	public static String KEY_EMAIL_SEND = "send_Email";

	String KEY_CARD_AVAILABLE = "valCardAvailability";

	String KEY_NEW_LAUNCHER = "newLauncher";

	/**
	 * Key for the user's chosen coupon sort; getDefaultOrUserCouponSort reads it on every call,
	 * falling back to defaultCouponSort when it is empty.
	 */
	private static final String KEY_USER_COUPON_SORT = "key_user_coupon_sort";

	// Fuel Rewards related keys

	private static final String KEY_FUEL_REWARDS_AVAILABLE_BALANCE = "fuelRewardsCurrentAvailableBalance";

	private static final String KEY_FUEL_REWARDS_EXPIRE_DATE = "fuelRewardsExpireDate";

	private static final String KEY_FUEL_REWARDS_EXPIRES_IN_7_DAYS = "fuelRewardsExpiresIn7Days";

	/**
	 * The version code from the last launch, stored as a long; onApplicationUpdate compares it
	 * with the installed versionCode to decide whether init takes the update path.
	 */
	private static final String KEY_LAST_RUN_VERSION_CODE = "lastRunVersionCode";

	/**
	 * Store id stored as an int; getStoreId reads this key directly rather than the cached
	 * valStoreId.
	 */
	public static final String KEY_STORE_ID = "StoreId";

	public static final String KEY_STORE_NAME = "StoreName";

	public static final String KEY_STORE_HOURS = "storeHours";

	public static final String KEY_STORE_PHONE = "storePhone";

	private static final String PRODUCT_CODE = "productCode";

	private static final String PROMOTION_ID = "promotionId";
	private static final String AD_ITEM_NAME = "adItemName";

	/**
	 * Despite its name, this key holds the listing end date written by setListingEndDate.
	 */
	private static final String PRODUCT_CODE_FLAG = "listingEndDate";

	private static final String LISTING_START_DATE = "listingStartDate";

	private static final String SPLASH_SCREEN_KEY = "SplashScreenKey";

	private static final String SPLASH_SCREEN_URL = "SplashScreenUrl";

	private static final String ONFLING_FLAG = "onFlingFlag";

	private static final String PRINT_COUPONS_FLAG = "printCouponsFlag";

	private static final String PRESCRIPTION_NO_REFILL_MSG = "prescriptionFlag";

	/**
	 * Key for the eCoupon alert opt-in flag, loaded into valOptedAlert in init with a default of
	 * false.
	 */
	private static final String KEY_ECOUPONS_ALERT_OPTED = "opted";

	public static final String KEY_UNIQUE_NOTIFICATION_ID = "uniqueNotificationId";

	/**
	 * The registration id is stored as a string and the device id as an int; their getters default
	 * to an empty string and 0.
	 */
	private static final String KEY_PUSH_REGISTRATION_ID = "pushNotificationRegId";
	private static final String KEY_PUSH_DEVICE_ID = "pushNotificationDeviceId";

	/**
	 * Banner feature keys: some are written as booleans and others as strings, which is why init's
	 * update path catches ClassCastException when the stored type differs from the one it first
	 * tries.
	 */
	public static final String KEY_BANNER_SUPPORT_BARCODE_SCANNER = "bannerSupportBarCodeScanner";
	public static final String KEY_BANNER_SUPPORT_COUPON_FILTERING = "bannerSupportCouponsFiltering";
	public static final String KEY_BANNER_SUPPORT_COUPON_SORTING = "bannerSupportCouponsSorting";
	public static final String KEY_BANNER_SUPPORT_DIGITAL_COUPONS = "bannerSupportsDigitalCoupons";
	public static final String KEY_BANNER_SUPPORT_FACEBOOK_LOGIN = "bannerSUpportFacebookLogin";
	public static final String KEY_BANNER_SUPPORT_FEEDBACK_EMAIL_ID = "bannerSupportFeedbackEmailId";
	public static final String KEY_BANNER_SUPPORT_FUEL_REWARDS = "bannerSupportFuelRewards";
	public static final String KEY_BANNER_SUPPORT_INDEPENDENT = "bannerSupportIndependentBanners";
	public static final String KEY_BANNER_SUPPORT_LOYALITY_CARD = "bannerSupportsLoyaltyCard";
	public static final String KEY_BANNER_SUPPORT_PREFERRED_REWARDS = "bannerSupportsPreferredRewards";
	public static final String KEY_BANNER_SUPPORT_PRINT_COUPONS = "bannerSupportsPrintCoupons";
	public static final String KEY_BANNER_SUPPORT_PRODUCT_SCAN = "bannerSupportProductScan";
	public static final String KEY_BANNER_SUPPORT_REFILL_PRESCRIPTIONS = "bannerSupportsRefillPrescriptions";
	public static final String KEY_BANNER_SUPPORT_VIEW_CARD = "bannerSupportViewCard";
	public static final String KEY_BANNER_HIDE_ICONS = "bannerSupportHideIcons";
	private static final String KEY_BANNER_PROLOGIC_CRM = "bannerPrologicCRM";

	/**
	 * Per-store feature flags, stored as booleans, loaded in init with a default of false and
	 * switched on by setMyLoginDetails.
	 */
	public static final String KEY_STOREID_SUPPORT_ECOUPON = "storeIdSupportsECoupons";
	public static final String KEY_STOREID_SUPPORT_DISCOUNT = "bannerSupportsDiscount";
	public static final String KEY_STOREID_SUPPORT_REWARDS = "bannerSupportsRewards";
	public static final String KEY_STOREID_SUPPORTS_FUEL_REWARDS = "storeIDSupportsFuelRewards";
	public static final String KEY_STOREID_SUPPORTS_PRINT_COUPONS = "storeIdSupportPrintCoupons";
	public static final String KEY_STOREID_SUPPORTS_VIEW_CARD = "storeIdSupportsViewCard";
	public static final String KEY_STOREID_SUPPORTS_REFILL_PRESCRIPTIONS = "storeIdSupportsRefillPrescriptions";

	/**
	 * Both start as null, and init replaces them with the stored values or an empty string, so
	 * after init getStoreGroupId can trim without a null check.
	 */
	private static String storeGroupName = null;
	private static String storeGroupID = null;

	public static String directMail;

	/**
	 * Assigned at the start of onCreate; getInstance returns null, and getContext throws
	 * NullPointerException, if either is called before that.
	 */
	private static LocalDb instance;

	/**
	 * cardId, cardNumber and loyaltyBarcode are loaded in init, yet getCardLessId, getCardNumber
	 * and getLoyaltyBarcode read the preferences directly instead of these fields.
	 */
	public static String loyalityCardName;
	public static String cardId;
	public static String regIdVal;
	public static String cardNumber;
	public static String loyaltyBarcode;
	/**
	 * Cached copy of the reward-card answer; isRewardCardYes ignores it and reads the preference,
	 * which also defaults to "NO".
	 */
	private static String isRewardCardYes = "NO";

	/**
	 * Banner support levels; the String ones carry values such as "true", "false", "pilot", "all"
	 * or "launch", which setMyLoginDetails compares without regard to case.
	 */
	private static boolean bannerSuppotLoyalityCard = false;
	private static boolean bannerSupportBarCodeScanner = false;
	private static String bannerSupportPreferredRewards = "false";
	private static String bannerSupportDigitalCoupons = "false";
	private static String bannerSupportFuelRewards = "false";
	private static String bannerSupportFacebookLogin = "false";
	private static String bannerPrologicCRM = "false";

	/**
	 * init fills both fields from the same banner_id string resource, so getBannerId and
	 * getbannerName return the same text.
	 */
	private static String bannerId;
	private static String bannerName;

	private static boolean useLocation = true;
	public static boolean GPSLocation = true;

	long syncTime = 0L;

	/**
	 * Returns the value init read from the banner_id resource, or null before init.
	 */
	public static String getBannerId() {
		return bannerId;
	}

	/**
	 * Order matters: instance is set first so static helpers can reach the application, and init
	 * opens sp before anything reads preferences. Flurry is configured, then the Dagger component
	 * is built after super.onCreate, so getAppComponent returns null until this method has
	 * finished.
	 */
	@Override
	public void onCreate() {
		instance = this;
		init();
		// Starts Flurry analytics with its own logging turned off, using the key returned by
		// IxvitoConstants.getFlurryKey for this context.
		new FlurryAgent.Builder().withLogEnabled(false)
				.build(this, IxvitoConstants.getFlurryKey(this));
		super.onCreate();
		// Builds the dependency graph with an AppModule wrapping this application; it lives for
		// the whole process and is handed out by getAppComponent.
		mAppComponent = DaggerAppComponent.builder()
				.appModule(new AppModule(this))
				.build();
		LocationUtility.initLocations(this);
	}

	/**
	 * Null until onCreate builds it.
	 */
	private AppComponent mAppComponent;

	public AppComponent getAppComponent() {
		return mAppComponent;
	}

	/**
	 * Returns true when the stored last-run version code differs from the installed one, and saves
	 * the new code so the next launch returns false. Example: stored 11 and installed 12 gives
	 * true and saves 12; the next launch reads 12 and returns false. A fresh install reads the
	 * default 0, so it also counts as updated unless the installed code is 0. If the package
	 * lookup fails, it returns false. setApplicationVersionCode writes through the static sp, so
	 * init must assign sp before calling this.
	 */
	private boolean onApplicationUpdate(SharedPreferences sp) {
		boolean applicationUpdated = false;

		try {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_META_DATA);

			long lastVersionCode = sp.getLong(KEY_LAST_RUN_VERSION_CODE, 0);

			// True when the versions match, meaning no update has happened since the last launch.
			boolean notLastUpdate = (lastVersionCode == pInfo.versionCode);

			if (!notLastUpdate) {
				// application was updated
				setApplicationVersionCode((long) pInfo.versionCode);
			}
			// Assigned after the save so that, when the version code changed, the new code is
			// already recorded by the time the caller acts on the result.
			applicationUpdated = !notLastUpdate;

		} catch (PackageManager.NameNotFoundException e) {
			Logger.printStackTrace(e);
		}

		return applicationUpdated;

	}

	public static String getbannerName() {
		return bannerName;
	}

	public static String getphoneNumber() {
		return phoneNumber;
	}

	/**
	 * Updates the cached number and persists it; on the next start init reloads it, falling back
	 * to the phoneValue resource only when the key is absent.
	 */
	public static void setphoneNumber(String phoneNumber) {
		LocalDb.phoneNumber = phoneNumber;
		saveToDisc(KEY_PHONE_NUMBER, phoneNumber);
	}

	public static String getaddress() {
		return address;
	}

	/**
	 * Persists the mailing address; init falls back to the mailValue resource when nothing is
	 * stored.
	 */
	public static void setaddress(String address) {
		LocalDb.address = address;
		saveToDisc(KEY_ADDRESS, address);
	}

	private static String phoneNumber;

	public static boolean displaySms = false;

	private static String address;

	private static String bannerAddress;

	private static String notOnMyCardFlag;

	private static String stateLocation;

	public static String homePhone;

	public static String mobilePhone;

	public static String city;

	public static String state;

	public static String zipcode;

	private static String imageFormat;

	private static String cacheCircular;

	public static long currentSyncTime;

	public static String weeklyAdThumbnail;

	public static boolean bannerIndependent = false;

	private static boolean isCouponPresent = false;

	private static boolean isRewardCardPresent = false;

	private static boolean isFuelCardPresent = false;

	private static boolean isRefillPrescriptionPresent = false;

	private static boolean valLoyalityCard = false;

	private static boolean showRelevanceOption = false;

	/**
	 * Returns the field, which reflects setIndependentBanner calls made in this process.
	 */
	public static boolean isIndependentBanner() {
		return bannerIndependent;
	}

	public static void setIndependentBanner(boolean bannerIndependent) {
		LocalDb.bannerIndependent = bannerIndependent;
		saveToDisc(KEY_BANNER_SUPPORT_INDEPENDENT, bannerIndependent);
	}

	/**
	 * Reads the preference on every call, so a value passed to setRelevance is returned right away
	 * without going through showRelevanceOption.
	 */
	public static boolean hasRelevance() {
		return sp.getBoolean(KEY_SHOW_RELEVANCE_OPTION, false);
	}

	public static void setRelevance(boolean hasRelevance) {
		saveToDisc(KEY_SHOW_RELEVANCE_OPTION, hasRelevance);
	}

	private static boolean isAssociateUser = false;

	private static boolean isFacebookUser = false;

	public static boolean isAssociateUser() {
		return isAssociateUser;
	}

	/**
	 * Keeps the field and the stored flag in step; init reloads the stored flag into
	 * isAssociateUser on the next start.
	 */
	public static void setAssociateUser(boolean isAssociateUser) {
		LocalDb.isAssociateUser = isAssociateUser;
		saveToDisc(KEY_ASSOCIATE_LOGIN, isAssociateUser);
	}

	public static boolean isFacebookUser() {
		return isFacebookUser;
	}

	/**
	 * Same write-through pattern for the other login flag, which init reloads from
	 * KEY_FACEBOOK_LOGIN.
	 */
	public static void setIsFacebookUser(boolean isFacebookUser) {
		LocalDb.isFacebookUser = isFacebookUser;
		saveToDisc(KEY_FACEBOOK_LOGIN, isFacebookUser);
	}

	public static boolean shouldDisplaySMS() {
		return displaySms;
	}

	public static void setDisplaySMS(boolean displaySms) {
		LocalDb.displaySms = displaySms;
		saveToDisc(KEY_DISPLAY_SMS, displaySms);
	}

	public static String getState() {
		return state;
	}

	/**
	 * state, city, zipcode and the two phone fields are loaded in init with an empty-string
	 * default, and each setter rewrites both the field and the stored value.
	 */
	public static void setState(String state) {
		LocalDb.state = state;
		saveToDisc(KEY_STATE, state);
	}

	public static String getCity() {
		return city;
	}

	public static void setCity(String city) {
		LocalDb.city = city;
		saveToDisc(KEY_CITY, city);
	}

	public static String getZipcode() {
		return zipcode;
	}

	public static void setZipcode(String zipcode) {
		LocalDb.zipcode = zipcode;
		saveToDisc(ZIP_CODE, zipcode);
	}

	public static String getHomePhone() {
		return homePhone;
	}

	public static void setHomePhone(String homePhone) {
		LocalDb.homePhone = homePhone;
		saveToDisc(KEY_HOME_PHONE, homePhone);
	}

	public static String getMobilePhone() {
		return mobilePhone;
	}

	public static void setMobilePhone(String mobilePhone) {
		LocalDb.mobilePhone = mobilePhone;
		saveToDisc(KEY_MOBILE_PHONE, mobilePhone);
	}

	/**
	 * Held only in memory: the setter does not persist it, so it is null in each new process until
	 * set.
	 */
	public static String customerAuthId;
	private static String faultCode = "";
	private static String faultMsg = "";

	public static String getCustomerAuthId() {
		return customerAuthId;
	}

	public static void setCustomerAuthId(String customerAuthId) {
		LocalDb.customerAuthId = customerAuthId;
	}

	/**
	 * Read straight from preferences; returns an empty string when no account id has been saved.
	 */
	public static String getCustomerAccountId() {
		return sp.getString(KEY_CUST_ACCOUNT_ID, "");
	}

	public static void setCustomerAccountId(String customerAccountId) {
		saveToDisc(KEY_CUST_ACCOUNT_ID, customerAccountId);
	}

	/**
	 * Stores the version string as given; getPrivacyPolicyVerNoFromAdminConsole returns "0.0"
	 * until this has been called.
	 */
	public static void setPrivacyPolicyVerNoFromAdminConsole(
			String bannerPrivacyPolicyVerNo) {
		saveToDisc(KEY_PRIVACY_POL_VER_NO_FROM_ADMIN_CONSOLE,
				bannerPrivacyPolicyVerNo);
	}

	public static void setTermsOfUseVerNoFromAdminConsole(
			String bannerTermsOfUseVerNo) {
		saveToDisc(KEY_TERMS_OF_USE_VER_NO_FROM_ADMIN_CONSOLE,
				bannerTermsOfUseVerNo);
	}

	public static String getPrivacyPolicyVerNoFromAdminConsole() {
		return sp.getString(KEY_PRIVACY_POL_VER_NO_FROM_ADMIN_CONSOLE, "0.0");
	}

	public static String getTermsOfUseVerNoFromAdminConsole() {
		return sp.getString(KEY_TERMS_OF_USE_VER_NO_FROM_ADMIN_CONSOLE, "0.0");
	}

	/**
	 * The accepted versions are kept apart from the admin-console versions, so callers can compare
	 * the two strings to decide whether to ask again.
	 */
	public static String getAcceptedPrivacyPolicyVerNo() {
		return sp.getString(KEY_ACCEPTED_PRIVACY_POL_VER_NO, "0.0");
	}

	public static void setAcceptedPrivacyPolicyVerNo(
			String acceptedPrivacyPolicyVerNo) {
		saveToDisc(KEY_ACCEPTED_PRIVACY_POL_VER_NO,
				acceptedPrivacyPolicyVerNo);
	}

	public static String getAcceptedTermsOfUseVerNo() {
		return sp.getString(KEY_ACCEPTED_TERMS_OF_USE_VER_NO, "0.0");
	}

	public static void setAcceptedTermsOfUseVerNo(
			String acceptedTermsOfUseVerNo) {
		saveToDisc(KEY_ACCEPTED_TERMS_OF_USE_VER_NO,
				acceptedTermsOfUseVerNo);
	}

	/**
	 * Defaults to true, so a user with no stored value is reported as verified.
	 */
	public static boolean getTermsVerified() {
		return sp.getBoolean(KEY_TERMS_VERIFIED, true);
	}

	public static void setTermsVerified(boolean termsVerified) {
		saveToDisc(KEY_TERMS_VERIFIED, termsVerified);
	}

	/**
	 * Uses a literal key, which must match the one in getClearSelectStoreScreen.
	 */
	public static void setClearSelectStoreScreen(boolean value) {
		saveToDisc("ClearSelectStoreScreen", value);
	}

	public static boolean getClearSelectStoreScreen() {
		return sp.getBoolean("ClearSelectStoreScreen", false);
	}

	public static void setShowEcommerceLink(boolean value) {
		saveToDisc(KEY_ECOMMERCE_LINK, value);
	}

	public static boolean getShowEcommerceLink() {
		return sp.getBoolean(KEY_ECOMMERCE_LINK, false);
	}

	/**
	 * Returns the checksum init loaded (empty when none is stored) or the last one set in this
	 * process.
	 */
	public static String getChecksum() {
		return checksum;
	}

	public static void setChecksum(String checksum) {
		LocalDb.checksum = checksum;
		saveToDisc(KEY_WEEKLYAD_CHECK_SUM, checksum);
	}

	public static void setDeviceOSVersion(String deviceOSVersion) {
		saveToDisc(KEY_DEVICE_OS_VERSION, deviceOSVersion);
	}

	/**
	 * Returns an empty string until setDeviceOSVersion has stored something.
	 */
	public static String getDeviceOSVersion() {

		return sp.getString(KEY_DEVICE_OS_VERSION, "");
	}

	public static String getNotificationsEnabled() {

		return sp.getString(KEY_NOTIFICATIONS_ENABLED, "");
	}

	public static void setNotificationsEnabled(String notificationsEnabled) {
		saveToDisc(KEY_NOTIFICATIONS_ENABLED, notificationsEnabled);
	}

	/**
	 * In-memory flag only, separate from the "firstLaunch" preference used by getFirstLaunchSync
	 * and setFirstLaunchSync.
	 */
	private static boolean firstLaunchSynchronization = false;

	public static boolean isFirstLaunchSynchronization() {
		return firstLaunchSynchronization;
	}

	public static void setFirstLaunchSynchronization(
			boolean firstLaunchSynchronization) {
		LocalDb.firstLaunchSynchronization = firstLaunchSynchronization;
	}

	/**
	 * Returns the Long that init loaded from KEY_SHOPPING_LIST_SYNC_TIME, with a default of 0, or
	 * the last value passed to setShoppingListSyncTime.
	 */
	public static Long getShoppingListSyncTime() {

		return shoppingListSyncTime;
	}

	/**
	 * Reads the stored "firstLaunch" flag, which is false when it has never been written.
	 */
	public static boolean getFirstLaunchSync() {

		boolean firstLaunch = sp.getBoolean("firstLaunch", false);

		return firstLaunch;

	}

	/**
	 * Writes through its own editor rather than saveToDisc; apply makes the value visible to later
	 * reads at once and writes it to disk in the background.
	 */
	public static void setFirstLaunchSync(boolean firstLaunchSynchronization) {
		SharedPreferences.Editor sp_editor = sp.edit();
		sp_editor.putBoolean("firstLaunch", firstLaunchSynchronization);
		sp_editor.apply();

	}

	private static String checksum;
	private static Long shoppingListSyncTime;

	/**
	 * Uses the "storesfirstLaunch" key, which is written only by setSyncRequiredForStores and
	 * reads as false when absent.
	 */
	public static boolean isSyncRequiredForStores() {
		return sp.getBoolean("storesfirstLaunch", false);
	}

	public static void setSyncRequiredForStores(
			boolean firstLaunchSynchronization) {
		saveToDisc("storesfirstLaunch", firstLaunchSynchronization);
	}

	public static boolean getIsStaticWeeklyAd() {
		return sp.getBoolean("IsStaticWeeklyAd", false);
	}

	public static void setIsStaticWeeklyAd(boolean IsStaticWeeklyAd) {
		saveToDisc("IsStaticWeeklyAd", IsStaticWeeklyAd);
	}

	/**
	 * Kept only in memory for the running process; never persisted.
	 */
	private static String errorMessage;

	public static void setErrorMessage(String errorMessage) {
		LocalDb.errorMessage = errorMessage;

	}

	public static String getErrorMessage() {

		return errorMessage;

	}

	/**
	 * The Long is unboxed when it is passed to the long saveToDisc overload, so a null argument
	 * throws NullPointerException after the field has already been assigned. The same key is also
	 * written by setLastSyncTime.
	 */
	public static void setShoppingListSyncTime(Long shoppingListSyncTime) {
		LocalDb.shoppingListSyncTime = shoppingListSyncTime;
		saveToDisc(KEY_SHOPPING_LIST_SYNC_TIME, shoppingListSyncTime);
	}

	public static String getStoreGroupName() {

		return storeGroupName;
	}

	/**
	 * Persists under KEY_STORE_GROUP_NAME, which init reads back with an empty-string default.
	 */
	public static void setStoreGroupName(String storeGroupName) {
		LocalDb.storeGroupName = storeGroupName;
		saveToDisc(KEY_STORE_GROUP_NAME, storeGroupName);
	}

	public static boolean isCouponPresent() {
		return isCouponPresent;
	}

	/**
	 * The coupon, reward card, fuel card and refill presence flags are loaded in init with a
	 * default of false and written through by their setters.
	 */
	public static void setCouponPresent(boolean isCouponPresent) {
		LocalDb.isCouponPresent = isCouponPresent;
		saveToDisc(KEY_IS_COUPON_PRESENT, isCouponPresent);
	}

	public static boolean isRewardCardPresent() {
		return isRewardCardPresent;
	}

	public static void setRewardCardPresent(boolean isRewardCardPresent) {
		LocalDb.isRewardCardPresent = isRewardCardPresent;
		saveToDisc(KEY_IS_REWARDCARD_PRESENT, isRewardCardPresent);
	}

	/**
	 * The ad listing fields below are cached in memory and persisted by their setters; init does
	 * not read them back.
	 */
	private static String productCode;

	private static String promotionId;
	private static String adItemName;
	private static String listingStartDate;

	private static String listingEndDate;

	private static String splashScreenKey;

	private static String splashScreenUrl;

	private static boolean onFlingFlag = false;
	private static String printCouponsFlag;
	private static String prescriptionFlag;

	public static String getProductCode() {
		return productCode;
	}

	public static void setProductCode(String productCode) {
		LocalDb.productCode = productCode;
		saveToDisc(LocalDb.PRODUCT_CODE, productCode);
	}

	public static String getPromotionId() {
		return promotionId;
	}

	/**
	 * Stores under PROMOTION_ID; getPromotionId returns only the in-memory field.
	 */
	public static void setPromotionId(String promotionId) {
		LocalDb.promotionId = promotionId;
		saveToDisc(LocalDb.PROMOTION_ID, promotionId);
	}

	public static String getAdItemName() {
		return adItemName;
	}

	public static void setAdItemName(String adItemName) {
		LocalDb.adItemName = adItemName;
		saveToDisc(AD_ITEM_NAME, adItemName);
	}

	public static String getListingStartDate() {
		return listingStartDate;
	}

	public static void setListingStartDate(String listingStartDate) {
		LocalDb.listingStartDate = listingStartDate;
		saveToDisc(LISTING_START_DATE, listingStartDate);
	}

	public static String getListingEndDate() {
		return listingEndDate;
	}

	/**
	 * Writes the end date under PRODUCT_CODE_FLAG, whose text is "listingEndDate".
	 */
	public static void setListingEndDate(String listingEndDate) {
		LocalDb.listingEndDate = listingEndDate;
		saveToDisc(PRODUCT_CODE_FLAG, listingEndDate);
	}

	public static String getSplashScreenKey() {
		return splashScreenKey;
	}

	public static void setSplashScreenKey(String splashScreenKey) {
		LocalDb.splashScreenKey = splashScreenKey;
		saveToDisc(SPLASH_SCREEN_KEY, splashScreenKey);

	}

	public static String getSplashScreenUrl() {
		return splashScreenUrl;
	}

	public static void setSplashScreenUrl(String splashScreenUrl) {
		LocalDb.splashScreenUrl = splashScreenUrl;
		saveToDisc(SPLASH_SCREEN_URL, splashScreenUrl);

	}

	public static boolean getOnFlingFlag() {
		return onFlingFlag;
	}

	/**
	 * Stores the fling flag as a boolean; the field starts out false in every process.
	 */
	public static void setOnFlingFlag(boolean bFlingFlag) {
		LocalDb.onFlingFlag = bFlingFlag;
		saveToDisc(ONFLING_FLAG, bFlingFlag);
	}

	public static String getPrintCoupons() {
		return printCouponsFlag;
	}

	public static void setPrintCoupons(String printCouponsFlag) {
		LocalDb.printCouponsFlag = printCouponsFlag;
		saveToDisc(PRINT_COUPONS_FLAG, printCouponsFlag);
	}

	public static String getPrescriptionNoRefillMsg() {
		return prescriptionFlag;
	}

	public static void setPrescriptionNoRefillMsg(String prescriptionFlag) {
		LocalDb.prescriptionFlag = prescriptionFlag;
		saveToDisc(PRESCRIPTION_NO_REFILL_MSG, prescriptionFlag);
	}

	/**
	 * After init this is "DCTM" or "CQ5" when the imageFormat resource matches one of them,
	 * ignoring case; otherwise it keeps whatever value it already had, null on a fresh process.
	 */
	public static String getImageFormat() {
		return imageFormat;
	}

	public static void setImageFormat(String imageFormat) {
		LocalDb.imageFormat = imageFormat;
		saveToDisc(KEY_IMAGE_FORMAT, imageFormat);
	}

	/**
	 * init always sets this to "15", because its check compares two constant strings that differ
	 * only in case.
	 */
	public static String getCacheCircular() {
		return cacheCircular;
	}

	public static void setCacheCircular(String cacheCircular) {
		LocalDb.cacheCircular = cacheCircular;
		saveToDisc(KEY_CACHE_CIRCULAR, cacheCircular);
	}

	public static boolean isFuelCardPresent() {
		return isFuelCardPresent;
	}

	public static void setFuelCardPresent(boolean isFuelCardPresent) {
		LocalDb.isFuelCardPresent = isFuelCardPresent;
		saveToDisc(KEY_IS_FUELCARD_PRESENT, isFuelCardPresent);
	}

	public static boolean isRefillPrescriptionPresent() {
		return isRefillPrescriptionPresent;
	}

	public static void setRefillPrescriptionPresent(
			boolean isRefillPrescriptionPresent) {
		LocalDb.isRefillPrescriptionPresent = isRefillPrescriptionPresent;
		saveToDisc(KEY_IS_REFILL_PRESCRIPTION_PRESENT,
				isRefillPrescriptionPresent);
	}

	public static String feedbackEmailId;

	/**
	 * Backed by a banner support key; this field is not reloaded in init.
	 */
	public static String getFeedbackEmailId() {
		return feedbackEmailId;
	}

	public static void setFeedbackEmailId(String feedbackEmailId) {
		LocalDb.feedbackEmailId = feedbackEmailId;
		saveToDisc(KEY_BANNER_SUPPORT_FEEDBACK_EMAIL_ID, feedbackEmailId);
	}

	/**
	 * Re-reads the stored thumbnail on every call and refreshes the field, so the result matches
	 * what is on disk even if the field was changed directly.
	 */
	public static String getWeeklyAdThumbnail() {
		weeklyAdThumbnail = sp.getString(KEY_WEEKLY_AD_THUMBNAIL, "");
		return weeklyAdThumbnail;
	}

	public static void setWeeklyAdThumbnail(String weeklyAdThumbnail) {
		LocalDb.weeklyAdThumbnail = weeklyAdThumbnail;
		saveToDisc(KEY_WEEKLY_AD_THUMBNAIL, weeklyAdThumbnail);
	}

	public static String getDirectMail() {
		return directMail;
	}

	public static void setDirectMail(String directMail) {
		LocalDb.directMail = directMail;
		saveToDisc(KEY_COMMUNICATIONS_DIRECT_MAIL, directMail);
	}

	/**
	 * The card-mailing, phone prompt and alternate-id flags live only in preferences and default
	 * to false.
	 */
	public static boolean getBannerCardMailing() {
		boolean bannerCardMailingState = sp.getBoolean(KEY_BANNER_CARD_MAILING,
				false);
		return bannerCardMailingState;
	}

	public static void setBannerCardMailing(boolean cardMailingFlag) {
		saveToDisc(KEY_BANNER_CARD_MAILING, cardMailingFlag);
	}

	public static boolean getBannerPhoneNoPrompt() {
		return sp.getBoolean(KEY_BANNER_PHONE_NUM_PROMPT, false);
	}

	public static void setBannerPhoneNoPrompt(boolean bannerPhoneNoPrompt) {
		saveToDisc(KEY_BANNER_PHONE_NUM_PROMPT, bannerPhoneNoPrompt);
	}

	public static boolean getPhoneNoAltId() {
		return sp.getBoolean(KEY_PHONE_NUM_ALTID, false);
	}

	public static void setPhoneNoAltId(boolean bannerPhoneNoAltId) {
		saveToDisc(KEY_PHONE_NUM_ALTID, bannerPhoneNoAltId);
	}

	public static String getLoyaltyCardName() {
		return loyalityCardName;
	}

	/**
	 * Sets the public loyalityCardName field and persists it; init reloads it, defaulting to the
	 * loyality_card_Name resource.
	 */
	public static void setLoyaltyCardName(String lCardNo) {
		loyalityCardName = lCardNo;
		saveToDisc(KEY_LOYALITY_CARD_NAME, loyalityCardName);
	}

	/**
	 * Feature defaults derived in init from string resources; they act as fallbacks while
	 * reconciling stored banner levels and are used in getBannerDetail when no banner details are
	 * cached.
	 */
	private static String bannerSupportEcouponByDefault;
	private static boolean bannerSupportsLoyalityCardByDefault;

	private static String bannerSupportRewardsByDefault;

	private static String bannerSupportFuelRewardsByDefault;

	private static String bannerSupportPrintCouponsByDefault;
	private static String bannerSupportViewCardByDefault;
	private static String bannerSupportRefillPrescriptionsByDefault;

	/**
	 * Both cache times are loaded in init with a default of 0L and can be compared with the
	 * current time by their callers.
	 */
	private static Long cardDetailsCacheTime;

	public static Long getCardDetailsCacheTime() {
		return cardDetailsCacheTime;
	}

	/**
	 * A null argument throws NullPointerException when the Long is unboxed for saveToDisc.
	 */
	public static void setCardDetailsCacheTime(Long cardDetailsCacheTime) {
		LocalDb.cardDetailsCacheTime = cardDetailsCacheTime;
		saveToDisc(KEY_CARD_DETAILS_CAHCE_TIME, cardDetailsCacheTime);
	}

	private static Long eCouponCacheTime;

	public static Long geteCouponCacheTime() {
		return eCouponCacheTime;
	}

	public static void seteCouponCacheTime(Long eCouponCacheTime) {
		LocalDb.eCouponCacheTime = eCouponCacheTime;
		saveToDisc(KEY_ECOUPON_CACHE_TIME, eCouponCacheTime);
	}

	/**
	 * All default to false and are switched on only by setMyLoginDetails or the public setters;
	 * nothing in this class resets them to false once login sets them.
	 */
	private static boolean storeIDSupportEcoupon = false;
	private static boolean storeIDSupportDiscount = false;
	private static boolean storeIDSupportRewards = false;
	private static boolean storeIDSupportsFuelRewards = false;
	private static boolean storeIdSupportPrintCoupons = false;
	private static boolean storeIdSupportsViewCard = false;
	private static boolean storeIdSupportsRefillPrescriptions = false;

	public static boolean isStoreIDSupportEcoupon() {
		return storeIDSupportEcoupon;
	}

	/**
	 * Private, so eCoupon support per store is set only from setMyLoginDetails.
	 */
	private static void setStoreIDSupportEcoupon(boolean storeIDSupportEcoupon) {
		LocalDb.storeIDSupportEcoupon = storeIDSupportEcoupon;
		saveToDisc(KEY_STOREID_SUPPORT_ECOUPON, storeIDSupportEcoupon);
	}

	public static boolean isStoreIDSupportDiscount() {
		return storeIDSupportDiscount;
	}

	public static void setStoreIDSupportDiscount(boolean storeIDSupportDiscount) {
		LocalDb.storeIDSupportDiscount = storeIDSupportDiscount;
		saveToDisc(KEY_STOREID_SUPPORT_DISCOUNT, storeIDSupportDiscount);
	}

	public static boolean isStoreIDSupportRewards() {
		return storeIDSupportRewards;
	}

	public static void setStoreIDSupportRewards(boolean storeIDSupportRewards) {
		LocalDb.storeIDSupportRewards = storeIDSupportRewards;
		saveToDisc(KEY_STOREID_SUPPORT_REWARDS, storeIDSupportRewards);
	}

	public static boolean isStoreIDSupportFuelRewards() {
		return storeIDSupportsFuelRewards;
	}

	public static void setStoreIDSupportFuelRewards(
			boolean storeIDSupportsFuelRewards) {
		LocalDb.storeIDSupportsFuelRewards = storeIDSupportsFuelRewards;
		saveToDisc(KEY_STOREID_SUPPORTS_FUEL_REWARDS,
				storeIDSupportsFuelRewards);
	}

	public static boolean isStoreIDSupportPrintCoupons() {
		return storeIdSupportPrintCoupons;
	}

	/**
	 * Assigns the field first and then persists the field, so the stored value equals the
	 * argument.
	 */
	public static void setStoreIdSupportPrintCoupons(boolean printCoupons) {
		LocalDb.storeIdSupportPrintCoupons = printCoupons;
		saveToDisc(KEY_STOREID_SUPPORTS_PRINT_COUPONS, storeIdSupportPrintCoupons);
	}

	public static boolean isStoreIdSupportsViewCard() {
		return storeIdSupportsViewCard;
	}

	public static void setStoreIdSupportsViewCard(boolean viewCard) {
		LocalDb.storeIdSupportsViewCard = viewCard;
		saveToDisc(KEY_STOREID_SUPPORTS_VIEW_CARD, storeIdSupportsViewCard);
	}

	public static boolean isStoreIdSupportsRefillPrescriptions() {
		return storeIdSupportsRefillPrescriptions;
	}

	public static void setStoreIdSupportsRefillPrescriptions(
			boolean refillPrescription) {
		LocalDb.storeIdSupportsRefillPrescriptions = refillPrescription;
		saveToDisc(KEY_STOREID_SUPPORTS_REFILL_PRESCRIPTIONS,
				storeIdSupportsRefillPrescriptions);
	}

	/**
	 * Reads the stored id directly and returns an empty string when none exists, even though
	 * setCardLessId also caches it in cardId.
	 */
	public static String getCardLessId() {
		return sp.getString(KEY_CARD_ID, "");
	}

	public static void setCardLessId(String cardlessId) {
		cardId = cardlessId;
		saveToDisc(KEY_CARD_ID, cardId);
	}

	public static String getCardNumber() {
		return sp.getString(KEY_CARD_NUMBER, "");
	}

	/**
	 * Logs the number verbosely before caching and storing it.
	 */
	public static void setCardNumber(String cardNumber) {
		Log.v("LOCALDB", "CARDNUMBER: " + cardNumber);
		LocalDb.cardNumber = cardNumber;
		saveToDisc(KEY_CARD_NUMBER, cardNumber);
	}

	/**
	 * Returns null when nothing is stored, whereas init loads the loyaltyBarcode field with an
	 * empty-string default.
	 */
	public static String getLoyaltyBarcode() {
		return sp.getString(KEY_LOYALTY_BARCODE, null);
	}

	public static void setLoyaltyBarcode(String loyaltyBarcode) {
		LocalDb.loyaltyBarcode = loyaltyBarcode;
		saveToDisc(KEY_LOYALTY_BARCODE, loyaltyBarcode);
	}

	public static boolean isBannerSupportLoyaltyCard() {
		return bannerSuppotLoyalityCard;
	}

	/**
	 * Stored as a boolean; init reloads it, defaulting to the loyalty value derived from
	 * resources.
	 */
	public static void setBannerSupportLoyaltyCard(
			boolean bannerSupportLoyaltyCard) {
		bannerSuppotLoyalityCard = bannerSupportLoyaltyCard;
		saveToDisc(KEY_BANNER_SUPPORT_LOYALITY_CARD,
				bannerSuppotLoyalityCard);
	}

	public static String getBannerSupportPreferredRewards() {
		return bannerSupportPreferredRewards;
	}

	public static void setBannerSupportPreferredRewards(
			String bannerSupportPreferredRewards) {
		LocalDb.bannerSupportPreferredRewards = bannerSupportPreferredRewards;
		saveToDisc(KEY_BANNER_SUPPORT_PREFERRED_REWARDS,
				bannerSupportPreferredRewards);
	}

	/**
	 * Logs the current level on every call, and reads only the static field, which is why init can
	 * call it before sp exists.
	 */
	public static String getBannerSupportDigitalCoupons() {
		Logger.printLogI(TAG, "" + bannerSupportDigitalCoupons);
		return bannerSupportDigitalCoupons;
	}

	public static void setBannerSupportDigitalCoupons(
			String bannerSupportDigitalCoupons) {
		LocalDb.bannerSupportDigitalCoupons = bannerSupportDigitalCoupons;
		saveToDisc(KEY_BANNER_SUPPORT_DIGITAL_COUPONS,
				bannerSupportDigitalCoupons);
	}

	private static boolean bannerSupportProductScan = false;

	/**
	 * Reads the stored flag instead of the field that the setter also updates; false when absent.
	 */
	public static boolean getBannerSupportProductScan() {
		return sp.getBoolean(KEY_BANNER_SUPPORT_PRODUCT_SCAN, false);
	}

	public static void setBannerSupportProductScan(boolean bannerSupportProductScan) {
		LocalDb.bannerSupportProductScan = bannerSupportProductScan;
		saveToDisc(KEY_BANNER_SUPPORT_PRODUCT_SCAN,
				LocalDb.bannerSupportProductScan);
	}

	private static int homeWidgetPosition;

	public static int getViewPagerInt() {
		return homeWidgetPosition;
	}

	/**
	 * The position is persisted, but getViewPagerInt returns only the in-memory field, which
	 * starts at 0.
	 */
	public static void setViewPagerInt(int position) {
		LocalDb.homeWidgetPosition = position;
		saveToDisc(KEY_HOME_WIDGET_POSITION,
				LocalDb.homeWidgetPosition);
	}

	private static boolean bannerSupportCouponSorting = false;

	/**
	 * Logs the flag and returns the in-memory value; the filtering getter below works the same
	 * way.
	 */
	public static boolean getBannerSupportCouponSorting() {
		Logger.printLogI(TAG, "" + bannerSupportCouponSorting);
		return bannerSupportCouponSorting;
	}

	public static void setBannerSupportCouponSorting(
			boolean bannerSupportCouponSorting) {
		LocalDb.bannerSupportCouponSorting = bannerSupportCouponSorting;
		saveToDisc(KEY_BANNER_SUPPORT_COUPON_SORTING,
				bannerSupportCouponSorting);
	}

	private static boolean bannerSupportCouponFiltering = false;

	public static boolean getBannerSupportCouponFiltering() {
		Logger.printLogI(TAG, "" + bannerSupportCouponFiltering);
		return bannerSupportCouponFiltering;
	}

	public static void setBannerSupportCouponFiltering(
			boolean bannerSupportCouponFiltering) {
		LocalDb.bannerSupportCouponFiltering = bannerSupportCouponFiltering;
		saveToDisc(KEY_BANNER_SUPPORT_COUPON_FILTERING,
				bannerSupportCouponFiltering);
	}

	public static String getBannerSupportFuelRewards() {
		return bannerSupportFuelRewards;
	}

	/**
	 * Stored as a string, so on update init's first attempt to read it with getBoolean throws
	 * ClassCastException and the catch reads it back as a string.
	 */
	public static void setBannerSupportFuelRewards(
			String bannerSupportFuelRewards) {
		LocalDb.bannerSupportFuelRewards = bannerSupportFuelRewards;
		saveToDisc(KEY_BANNER_SUPPORT_FUEL_REWARDS,
				bannerSupportFuelRewards);
	}

	public static String getBannerSupportFacebookLogin() {
		return bannerSupportFacebookLogin;
	}

	public static void setBannerSupportFacebookLogin(
			String bannerSupportFacebookLogin) {
		LocalDb.bannerSupportFacebookLogin = bannerSupportFacebookLogin;
		saveToDisc(KEY_BANNER_SUPPORT_FACEBOOK_LOGIN,
				bannerSupportFacebookLogin);
	}

	private static String bannerSupportViewCard = "false";

	public static String getBannerSupportViewCard() {
		return bannerSupportViewCard;
	}

	public static void setBannerSupportViewCard(String bannerSupportViewCard) {
		LocalDb.bannerSupportViewCard = bannerSupportViewCard;
		saveToDisc(KEY_BANNER_SUPPORT_VIEW_CARD,
				bannerSupportViewCard);
	}

	private static String valStoreRadius;

	public static String getValStoreRadius() {
		return valStoreRadius;
	}

	/**
	 * Persists the radius as a string; the getter returns only the in-memory field.
	 */
	public static void setValStoreRadius(String valStoreRadius) {
		LocalDb.valStoreRadius = valStoreRadius;
		saveToDisc(KEY_STORE_RADIUS,
				valStoreRadius);
	}

	private static String bannerSupportHideIcons = "false";

	/**
	 * Stored as a string under KEY_BANNER_HIDE_ICONS; the field starts as "false" in each process.
	 */
	public static void setBannerSupportHideIconsValue(String bannerSupportHideIcons) {
		LocalDb.bannerSupportHideIcons = bannerSupportHideIcons;
		saveToDisc(KEY_BANNER_HIDE_ICONS,
				LocalDb.bannerSupportHideIcons);
	}

	public static String getBannerSupportHideIconsValue() {
		return bannerSupportHideIcons;
	}

	private static String bannerSupportPrintCoupons = "false";

	public static String getBannerSupportPrintCoupons() {
		return bannerSupportPrintCoupons;
	}

	public static void setBannerSupportPrintCoupons(String bannerSupportPrintCoupons) {
		LocalDb.bannerSupportPrintCoupons = bannerSupportPrintCoupons;
		saveToDisc(KEY_BANNER_SUPPORT_PRINT_COUPONS,
				bannerSupportPrintCoupons);
	}

	public static int uniNotificationId;

	public static int getUniNotificationId() {
		return uniNotificationId;
	}

	/**
	 * Persisted as an int; getUniNotificationId returns the in-memory copy.
	 */
	public static void setUniNotificationId(int uniNotificationId) {
		LocalDb.uniNotificationId = uniNotificationId;
		saveToDisc(KEY_UNIQUE_NOTIFICATION_ID, LocalDb.uniNotificationId);
	}

	private static String bannerSupportRefillPrescriptions = "false";

	public static String getBannerSupportRefillPrescriptions() {
		return bannerSupportRefillPrescriptions;
	}

	public static void setBannerSupportRefillPrescriptions(String bannerSupportRefillPrescriptions) {
		LocalDb.bannerSupportRefillPrescriptions = bannerSupportRefillPrescriptions;
		saveToDisc(KEY_BANNER_SUPPORT_REFILL_PRESCRIPTIONS,
				bannerSupportRefillPrescriptions);
	}

	/**
	 * init loads this from KEY_BANNER_SUPPORT_BARCODE_SCANNER, defaulting to false.
	 */
	static public boolean isBannerSupportBarCodeScanner() {
		return bannerSupportBarCodeScanner;
	}

	public static void setBannerSupportBarCodeScanner(
			boolean bannerSupportBarCodeScanner) {
		LocalDb.bannerSupportBarCodeScanner = bannerSupportBarCodeScanner;
		saveToDisc(KEY_BANNER_SUPPORT_BARCODE_SCANNER, LocalDb.bannerSupportBarCodeScanner);
	}

	private static boolean valOptedAlert;

	public static boolean isValOptedAlert() {
		return valOptedAlert;
	}

	/**
	 * Persists the opt-in flag, which init reloads into valOptedAlert.
	 */
	public static void setValOptedAlert(boolean value) {
		valOptedAlert = value;
		saveToDisc(KEY_ECOUPONS_ALERT_OPTED, valOptedAlert);
	}

	/**
	 * Must run before any accessor that touches sp. Steps, in order: open the preferences file,
	 * detect an update, load the plain fields, clear or load the cached detail strings, compute
	 * the resource defaults, reconcile each banner feature level (through the update path or the
	 * plain path), load the store flags, choose the database path, and load the scanner settings.
	 */
	@SuppressWarnings("static-access")
	private void init() {
		// Runs before sp is assigned; this works because the getter reads only its static field,
		// which still holds its initial "false" at this point in a new process.
		Logger.printLogI(TAG + "*****", "" + getBannerSupportDigitalCoupons());
		Logger.printLogI(TAG, "LocalDB#init() +++");
		Context ctxt = getApplicationContext();
		// The file is named after the app_name string resource, so changing that string would
		// switch to a new, empty preferences file.
		sp = ctxt.getSharedPreferences(ctxt.getString(R.string.app_name),
				Context.MODE_PRIVATE);

		// Check if the application is updated
		boolean isAppUpdated = onApplicationUpdate(sp);

		valStoreName = sp.getString(KEY_STORE_NAME, STORE_NAME_NOT_SET);
		totalItemsInList = sp.getInt(KEY_TOTAL_ITEMS, DEFAULT_ITEMS_IN_LIST);
		// With no stored value this gives 0, overriding the field initializer of 1.
		itemPid = sp.getInt(KEY_P_ID, DEFAULT_P_ID);
		// valStoreId seeds the comparison in setStoreId that decides whether the store really
		// changed.
		valStoreId = sp.getInt(KEY_STORE_ID, DEFAULT_VAL);
		valUserName = sp
				.getString(LocalDb.KEY_USER_NAME, "");

		valEmailSubscribe = sp.getBoolean(KEY_EMAIL_SUBSCRIBE, false);

		valEmailId = sp.getString(KEY_EMAIL_ID, "");

		pharmacyPhoneNum = sp.getString(KEY_PHARMACY_PHONE_NUM, "");

		pharmacyLocation = sp.getString(KEY_PHARMACY_LOCATION, "");

		pharmacyPrescriptionNum = sp.getString(KEY_PHARMACY_PRESCRIPTION_NUM,
				"");

		pharmacyDrugName = sp.getString(KEY_PHARMACY_DRUG_NAME, "");

		pharmacyStoreAddress = sp.getString(KEY_PHARMACY_STORE_ADDRESS, "");

		pharmacyStoreCity = sp.getString(KEY_PHARMACY_STORE_CITY, "");

		pharmacyStoreName = sp.getString(KEY_PHARMACY_STORE_NAME, "");

		pharmacyStoreState = sp.getString(KEY_PHARMACY_STORE_STATE, "");

		pharmacyNewPrescriptionNumber = sp.getString(
				KEY_PHARMACY_NEW_PRESCRIPTION_NUM, "");

		val_Login_STATE = sp.getBoolean(KEY_LOGIN_STATE, false);
		valLoyalityCard = sp.getBoolean(KEY_LOYALITY_CARD, false);
		// Falls back to defaultAdType, "All Ads", when no ad type is stored.
		valSelectedAdType = sp.getString(KEY_AD_TYPE, defaultAdType);

		valPassword = sp.getString(KEY_PASSWORD, "");
		vallastName = sp.getString(KEY_LAST_NAME, "");
		valfirstName = sp.getString(KEY_FIRST_NAME, "");
		// Key and default are the same constant, so an unset value reads back as the key text
		// itself.
		faqModifiedDate = sp.getString(KEY_FAQ_MODIFIED_DATE,
				KEY_FAQ_MODIFIED_DATE);
		// Boxed into the Long field; an unset value becomes 0 instead of null, so
		// getShoppingListSyncTime returns 0 after init.
		shoppingListSyncTime = sp.getLong(KEY_SHOPPING_LIST_SYNC_TIME,
				(long) 0);
		checksum = sp.getString(KEY_WEEKLYAD_CHECK_SUM, "");
		eCouponCacheTime = sp.getLong(KEY_ECOUPON_CACHE_TIME, (long) 0);
		cardDetailsCacheTime = sp.getLong(KEY_CARD_DETAILS_CAHCE_TIME,
				(long) 0);
		// Shopping list
		activeListId = sp.getString(KEY_LIST_ID, "0");
		// Uses the literal key "activeLastItemId", which setLastActiveIemId must match.
		activeLastItemId = sp.getInt("activeLastItemId", 0);
		// Default name for the active list when none is stored.
		activeShoppingListName = sp.getString(KEY_LIST_NAME,
				"My Shopping List");
		// bannerId and bannerName both come from the banner_id resource, not from preferences.
		bannerId = ctxt.getResources().getString(R.string.banner_id);
		bannerName = ctxt.getResources().getString(R.string.banner_id);

		// Phone and address fall back to resource values, but only when their keys are absent from
		// preferences.
		phoneNumber = sp.getString(KEY_PHONE_NUMBER,
				getResources().getString(R.string.phoneValue));
		address = sp.getString(KEY_ADDRESS,
				getResources().getString(R.string.mailValue));
		notOnMyCardFlag = sp.getString(KEY_NOT_ON_MY_CARD_FILTERING, "");
		homePhone = sp.getString(KEY_HOME_PHONE, "");
		mobilePhone = sp.getString(KEY_MOBILE_PHONE, "");
		city = sp.getString(KEY_CITY, "");
		state = sp.getString(KEY_STATE, "");
		zipcode = sp.getString(ZIP_CODE, "");

		isFacebookUser = sp.getBoolean(KEY_FACEBOOK_LOGIN, false);
		isAssociateUser = sp.getBoolean(KEY_ASSOCIATE_LOGIN, false);
		showRelevanceOption = sp.getBoolean(KEY_SHOW_RELEVANCE_OPTION, false);
		storeGroupName = sp.getString(KEY_STORE_GROUP_NAME, "");
		storeGroupID = sp.getString(KEY_STORE_GROUP_ID, "");

		// Decides, further down, whether valAutoDbPath comes from preferences or from
		// DB_DEVICE_PATH.
		isDBAutoCompCreated = sp.getBoolean(KEY_DB_AUTO_COMP_CREATED, false);
		userloggedinTime = sp.getLong(KEY_LOGIN_TIME, 0L);
		connectionTimeOutTimeWhileLogin = sp.getLong(
				KEY_LOGIN_CONNECTION_OUT_TIME, 0L);

		// if application is updated, clear the old preferences
		if (isAppUpdated) {
			// After an update, the banner, login and promo strings are reset to empty both in
			// memory and on disk, so the next getBannerDetail and getLoginDetails return the
			// built-in defaults. valMyStoreDetail and valMyCardDetails are not loaded on this path
			// and stay null for this process.
			setBannerDetails(null);
			setMyLoginDetails(null);
			setPromoDetail(null);
		} else {
			// Without an update, the five cached detail strings are loaded as stored, or as empty
			// strings.
			valMyStoreDetail = sp.getString(KEY_MYSTORE_DETAIL, "");
			valBannerDetails = sp.getString(KEY_BANNER_DETAIL, "");
			valLoginDetails = sp.getString(KEY_LOGIN_DETAILS, "");
			valPromoDetails = sp.getString(KEY_PROMO_DETAILS, "");
			valMyCardDetails = sp.getString(KEY_MY_CARD_DETAILS, "");

		}

		loyalityCardName = sp.getString(KEY_LOYALITY_CARD_NAME,
				ctxt.getString(R.string.loyality_card_Name));
		isCouponPresent = sp.getBoolean(KEY_IS_COUPON_PRESENT, false);
		isRewardCardPresent = sp.getBoolean(KEY_IS_REWARDCARD_PRESENT, false);
		isFuelCardPresent = sp.getBoolean(KEY_IS_FUELCARD_PRESENT, false);
		isRefillPrescriptionPresent = sp.getBoolean(
				KEY_IS_REFILL_PRESCRIPTION_PRESENT, false);

		// Maps the eCoupon resource to "true" or "pilot", ignoring case, and anything else to
		// "false"; for example, a resource value of "Pilot" becomes "pilot".
		if (getResources().getString(R.string.banner_supports_eCoupon)
				.equalsIgnoreCase("true")) {
			bannerSupportEcouponByDefault = "true";
		} else if (getResources().getString(R.string.banner_supports_eCoupon)
				.equalsIgnoreCase("pilot")) {
			bannerSupportEcouponByDefault = "pilot";
		} else {
			bannerSupportEcouponByDefault = "false";
		}

		// Only a value equal to "false", in any case, turns the loyalty default off; an empty
		// string or "pilot" both give true.
		if (getResources().getString(R.string.banner_Supports_Loyality_Card)
				.equalsIgnoreCase("false"))
			bannerSupportsLoyalityCardByDefault = false;
		else
			bannerSupportsLoyalityCardByDefault = true;

		// Rewards default: "pilot" or "true", ignoring case; any other text becomes "false".
		if (getResources().getString(R.string.banner_Supports_Rewards)
				.equalsIgnoreCase("pilot")) {
			bannerSupportRewardsByDefault = "pilot";
		} else if (getResources().getString(R.string.banner_Supports_Rewards)
				.equalsIgnoreCase("true")) {
			bannerSupportRewardsByDefault = "true";
		} else {
			bannerSupportRewardsByDefault = "false";
		}

		if (getResources().getString(R.string.imageFormat).equalsIgnoreCase(
				"DCTM")) {
			imageFormat = "DCTM";
		} else if (getResources().getString(R.string.imageFormat)
				.equalsIgnoreCase("CQ5")) {
			imageFormat = "CQ5";
		}

		// Both operands are constants, so this test always passes.
		if ("cache_circular".equalsIgnoreCase("CACHE_CIRCULAR")) {
			cacheCircular = "15";
		}

		// Fuel rewards default uses the same three-way mapping as rewards.
		if (getResources()
				.getString(R.string.banner_Supports_Fuel_Rewards)
				.equalsIgnoreCase("pilot")) {
			bannerSupportFuelRewardsByDefault = "pilot";
		} else if (getResources()
				.getString(R.string.banner_Supports_Fuel_Rewards)
				.equalsIgnoreCase("true")) {
			bannerSupportFuelRewardsByDefault = "true";
		} else {
			bannerSupportFuelRewardsByDefault = "false";
		}

		// Print coupons accepts five outcomes; for example, "LAUNCH" maps to "launch", and any
		// unlisted text such as "yes" maps to "false".
		if (getResources().getString(R.string.bannersupports_print_coupons)
				.equalsIgnoreCase("pilot")) {
			bannerSupportPrintCouponsByDefault = "pilot";
		} else if (getResources()
				.getString(R.string.bannersupports_print_coupons)
				.equalsIgnoreCase("true")) {
			bannerSupportPrintCouponsByDefault = "true";
		} else if (getResources()
				.getString(R.string.bannersupports_print_coupons)
				.equalsIgnoreCase("all")) {
			bannerSupportPrintCouponsByDefault = "all";
		} else if (getResources()
				.getString(R.string.bannersupports_print_coupons)
				.equalsIgnoreCase("launch")) {
			bannerSupportPrintCouponsByDefault = "launch";
		} else {
			bannerSupportPrintCouponsByDefault = "false";
		}

		// View card default uses the same five-way mapping as print coupons.
		if (getResources().getString(R.string.banner_Supports_View_Card)
				.equalsIgnoreCase("pilot")) {
			bannerSupportViewCardByDefault = "pilot";
		} else if (getResources()
				.getString(R.string.banner_Supports_View_Card)
				.equalsIgnoreCase("true")) {
			bannerSupportViewCardByDefault = "true";
		} else if (getResources()
				.getString(R.string.banner_Supports_View_Card)
				.equalsIgnoreCase("all")) {
			bannerSupportViewCardByDefault = "all";
		} else if (getResources()
				.getString(R.string.banner_Supports_View_Card)
				.equalsIgnoreCase("launch")) {
			bannerSupportViewCardByDefault = "launch";
		} else {
			bannerSupportViewCardByDefault = "false";
		}

		// Refill has no "launch" branch, so a resource value of "launch" maps to "false", unlike
		// print coupons and view card.
		if (getResources()
				.getString(R.string.banner_Supports_Refill_Prescription)
				.equalsIgnoreCase("pilot")) {
			bannerSupportRefillPrescriptionsByDefault = "pilot";
		} else if (getResources()
				.getString(R.string.banner_Supports_Refill_Prescription)
				.equalsIgnoreCase("true")) {
			bannerSupportRefillPrescriptionsByDefault = "true";
		} else if (getResources()
				.getString(R.string.banner_Supports_Refill_Prescription)
				.equalsIgnoreCase("all")) {
			bannerSupportRefillPrescriptionsByDefault = "all";
		} else {
			bannerSupportRefillPrescriptionsByDefault = "false";
		}

		bannerSupportBarCodeScanner = sp.getBoolean(
				KEY_BANNER_SUPPORT_BARCODE_SCANNER, false);

		// On update, a boolean stored value is turned into its string, and the resource default is
		// used when the key is absent. If the key holds a string, getBoolean throws
		// ClassCastException and the catch reads the string. Example: resource "pilot" and no
		// stored key gives "pilot"; a stored string "true" gives "true" through the catch.
		if (isAppUpdated) {

			// ecoupons

			try {
				// parseBoolean returns true only for "true", ignoring case, so "pilot", "all" and
				// "launch" all become false here.
				boolean bannerSupportDigitalCouponsBooleanValue = Boolean
						.parseBoolean(bannerSupportEcouponByDefault);

				Boolean bannerSupportDigitalCouponsSPValue = sp
						.getBoolean(KEY_BANNER_SUPPORT_DIGITAL_COUPONS,
								bannerSupportDigitalCouponsBooleanValue);

				// Checking contains separates an absent key from a stored false, so non-boolean
				// defaults such as "pilot" are kept instead of being flattened to "false".
				bannerSupportDigitalCoupons = sp.contains(KEY_BANNER_SUPPORT_DIGITAL_COUPONS)
						? bannerSupportDigitalCouponsSPValue.toString()
						: bannerSupportEcouponByDefault;

			} catch (ClassCastException e) {
				Logger.printStackTrace(e);
				// In this catch the fallback is the literal "false", whereas the other features
				// fall back to their resource-derived default.
				bannerSupportDigitalCoupons = sp.getString(
						KEY_BANNER_SUPPORT_DIGITAL_COUPONS, "false");
			}
		} else {
			// Without an update, the stored string is used as is, defaulting to "false".
			bannerSupportDigitalCoupons = sp.getString(
					KEY_BANNER_SUPPORT_DIGITAL_COUPONS, "false");
		}

		// loyalty cards
		bannerSuppotLoyalityCard = sp
				.getBoolean(
						KEY_BANNER_SUPPORT_LOYALITY_CARD,
						bannerSupportsLoyalityCardByDefault);

		// prefered rewards
		if (isAppUpdated) {
			// Same reconciliation as eCoupons, but when the stored value is a string, the catch
			// falls back to the rewards resource default.
			try {
				boolean bannerSupportPreferredRewardsBooleanValue = Boolean
						.parseBoolean(bannerSupportRewardsByDefault);

				Boolean bannerSupportPreferredRewardsSPValue = sp.getBoolean(
						KEY_BANNER_SUPPORT_PREFERRED_REWARDS,
						bannerSupportPreferredRewardsBooleanValue);

				bannerSupportPreferredRewards = sp.contains(KEY_BANNER_SUPPORT_PREFERRED_REWARDS)
						? bannerSupportPreferredRewardsSPValue.toString()
						: bannerSupportRewardsByDefault;

			} catch (ClassCastException e) {
				bannerSupportPreferredRewards = sp.getString(
						KEY_BANNER_SUPPORT_PREFERRED_REWARDS,
						bannerSupportRewardsByDefault);
			}
		} else {
			// Plain path: stored string, or the resource-derived rewards level when absent.
			bannerSupportPreferredRewards = sp.getString(
					KEY_BANNER_SUPPORT_PREFERRED_REWARDS,
					bannerSupportRewardsByDefault);
		}

		// fuel rewards
		if (isAppUpdated) {

			// Fuel rewards use the same pattern; for example, resource "true" with no stored key
			// gives "true" through the contains check.
			try {

				boolean bannerSupportFuelRewardsBooleanValue = Boolean
						.parseBoolean(bannerSupportFuelRewardsByDefault);

				Boolean bannerSupportFuelRewardsBooleanSPValue = sp
						.getBoolean(KEY_BANNER_SUPPORT_FUEL_REWARDS,
								bannerSupportFuelRewardsBooleanValue);

				bannerSupportFuelRewards = sp.contains(KEY_BANNER_SUPPORT_FUEL_REWARDS)
						? bannerSupportFuelRewardsBooleanSPValue.toString()
						: bannerSupportFuelRewardsByDefault;

			} catch (ClassCastException e) {
				Logger.printStackTrace(e);
				bannerSupportFuelRewards = sp.getString(
						KEY_BANNER_SUPPORT_FUEL_REWARDS,
						bannerSupportFuelRewardsByDefault);
			}
		} else {
			bannerSupportFuelRewards = sp.getString(
					KEY_BANNER_SUPPORT_FUEL_REWARDS,
					bannerSupportFuelRewardsByDefault);
		}

		// print coupons
		if (isAppUpdated) {

			// Print coupons use the same pattern; a resource default of "all" or "launch" survives
			// only when the key is absent.
			try {

				boolean bannerSupportPrintCouponsBooleanValue = Boolean
						.parseBoolean(bannerSupportPrintCouponsByDefault);

				Boolean bannerSupportPrintCouponsBooleanSPValue = sp.getBoolean(
						KEY_BANNER_SUPPORT_PRINT_COUPONS,
						bannerSupportPrintCouponsBooleanValue);

				bannerSupportPrintCoupons = sp.contains(KEY_BANNER_SUPPORT_PRINT_COUPONS)
						? bannerSupportPrintCouponsBooleanSPValue.toString()
						: bannerSupportPrintCouponsByDefault;

			} catch (ClassCastException e) {
				Logger.printStackTrace(e);
				bannerSupportPrintCoupons = sp.getString(
						KEY_BANNER_SUPPORT_PRINT_COUPONS,
						bannerSupportPrintCouponsByDefault);
			}
		} else {
			bannerSupportPrintCoupons = sp.getString(
					KEY_BANNER_SUPPORT_PRINT_COUPONS,
					bannerSupportPrintCouponsByDefault);
		}

		// view card
		if (isAppUpdated) {

			// View card uses the same pattern, with the view card resource default as the fallback
			// in every branch.
			try {

				boolean bannerSupportViewCardBooleanValue = Boolean.parseBoolean(bannerSupportViewCardByDefault);

				Boolean bannerSupportViewCardSPValue = sp.getBoolean(
						KEY_BANNER_SUPPORT_VIEW_CARD,
						bannerSupportViewCardBooleanValue);

				bannerSupportViewCard = sp.contains(KEY_BANNER_SUPPORT_VIEW_CARD)
						? bannerSupportViewCardSPValue.toString()
						: bannerSupportViewCardByDefault;

			} catch (ClassCastException e) {
				Logger.printStackTrace(e);
				bannerSupportViewCard = sp.getString(
						KEY_BANNER_SUPPORT_VIEW_CARD,
						bannerSupportViewCardByDefault);
			}
		} else {
			bannerSupportViewCard = sp.getString(
					KEY_BANNER_SUPPORT_VIEW_CARD,
					bannerSupportViewCardByDefault);
		}

		// refill prescription
		if (isAppUpdated) {

			// Refill prescriptions use the same pattern as the other features.
			try {

				boolean bannerSupportRefillPrescriptionBooleanValue = Boolean
						.parseBoolean(bannerSupportRefillPrescriptionsByDefault);

				Boolean bannerSupportRefillPrescriptionSPValue = sp
						.getBoolean(KEY_BANNER_SUPPORT_REFILL_PRESCRIPTIONS,
								bannerSupportRefillPrescriptionBooleanValue);

				bannerSupportRefillPrescriptions = sp.contains(KEY_BANNER_SUPPORT_REFILL_PRESCRIPTIONS)
						? bannerSupportRefillPrescriptionSPValue.toString()
						: bannerSupportRefillPrescriptionsByDefault;

			} catch (ClassCastException e) {
				Logger.printStackTrace(e);
				bannerSupportRefillPrescriptions = sp.getString(
						KEY_BANNER_SUPPORT_REFILL_PRESCRIPTIONS,
						bannerSupportRefillPrescriptionsByDefault);
			}
		} else {
			bannerSupportRefillPrescriptions = sp.getString(
					KEY_BANNER_SUPPORT_REFILL_PRESCRIPTIONS,
					bannerSupportRefillPrescriptionsByDefault);
		}

		// Store-level flags are plain booleans with no resource defaults; they stay false until
		// setMyLoginDetails or a setter turns them on.
		storeIDSupportEcoupon = sp.getBoolean(KEY_STOREID_SUPPORT_ECOUPON,
				false);

		storeIDSupportDiscount = sp.getBoolean(KEY_STOREID_SUPPORT_DISCOUNT,
				false);

		storeIDSupportRewards = sp.getBoolean(KEY_STOREID_SUPPORT_REWARDS,
				false);

		storeIDSupportsFuelRewards = sp.getBoolean(
				KEY_STOREID_SUPPORTS_FUEL_REWARDS, false);

		storeIdSupportPrintCoupons = sp.getBoolean(
				KEY_STOREID_SUPPORTS_PRINT_COUPONS, false);

		storeIdSupportsViewCard = sp.getBoolean(
				KEY_STOREID_SUPPORTS_VIEW_CARD, false);

		storeIdSupportsRefillPrescriptions = sp.getBoolean(
				KEY_STOREID_SUPPORTS_REFILL_PRESCRIPTIONS, false);

		// If the auto-complete database was marked created, the saved path is used, and it is null
		// if the path key is missing; otherwise the fixed DB_DEVICE_PATH is used.
		// setAutoCompDBCreated later saves whichever path was chosen here.
		if (isDBAutoCompCreated) {
			valAutoDbPath = sp.getString(KEY_DB_AUTO_COMP_PATH, null);
		} else {
			valAutoDbPath = LocalDb.DB_DEVICE_PATH;
		}

		// Tracks a different database flag from isDBAutoCompCreated, under its own key.
		isDBCreated = sp.getBoolean(KEY_DB_CREATED, false);
		shoppingListModifiedDate = sp.getString(KEY_SHOPPING_LIST_MODIFIED_DATE,
				DEFAULT_TIME_STAMP);

		Logger.printLogI(TAG, "LocalDB#init() ---valStoreId:" + valStoreId);

		// Set on every start, so circulars are fetched at least once per process, in addition to
		// when setStoreId sees a new store.
		fetchNewCirculars = true;

		valOptedAlert = sp.getBoolean(KEY_ECOUPONS_ALERT_OPTED, false);

		// Cached card values for the public fields; note that getLoyaltyBarcode returns null when
		// this key is absent, while the field here gets an empty string.
		cardId = sp.getString(KEY_CARD_ID, "");
		cardNumber = sp.getString(KEY_CARD_NUMBER, "");
		loyaltyBarcode = sp.getString(KEY_LOYALTY_BARCODE, "");

		// Scanner defaults when nothing is stored: 1D on, QR off, Data Matrix on, custom product
		// search on, front light off, bulk mode off, reverse image off. The front light default of
		// false replaces the field initializer of true.
		valDecode_1D = sp.getBoolean(KEY_DECODE_1D, true);
		valDecode_QR = sp.getBoolean(KEY_DECODE_QR, false);
		valDecodeDataMatrix = sp.getBoolean(KEY_DECODE_DATA_MATRIX, true);
		valCustomProductSearch = sp.getBoolean(KEY_CUSTOM_PRODUCT_SEARCH, true);
		valFrontLight = sp.getBoolean(KEY_FRONT_LIGHT, false);
		valBulkMode = sp.getBoolean(KEY_BULK_MODE, false);
		valReverseImagee = sp.getBoolean(KEY_REVERSE_IMAGE, false);

		// Loaded for completeness; getDefaultOrUserCouponSort reads the preference directly
		// instead of this field.
		userCouponSort = sp.getString(KEY_USER_COUPON_SORT, "");
	}

	/**
	 * Each overload opens an editor, puts one value and calls apply, which updates the in-memory
	 * preferences at once and writes to disk in the background. A null string removes the key, so
	 * the matching getter then returns its default.
	 */
	private static void saveToDisc(String key, String val) {
		SharedPreferences.Editor sp_editor = sp.edit();
		sp_editor.putString(key, val);
		sp_editor.apply();
	}

	/**
	 * Int variant, used for store id, item counts, positions and the push device id.
	 */
	private static void saveToDisc(String key, int val) {
		SharedPreferences.Editor sp_editor = sp.edit();
		sp_editor.putInt(key, val);
		sp_editor.apply();
	}

	/**
	 * Long variant; callers that pass a Long are auto-unboxed here, so null throws
	 * NullPointerException.
	 */
	private static void saveToDisc(String key, long val) {
		SharedPreferences.Editor sp_editor = sp.edit();
		sp_editor.putLong(key, val);
		sp_editor.apply();
	}

	/**
	 * Boolean variant, used by most of the flag setters.
	 */
	private static void saveToDisc(String key, boolean val) {
		SharedPreferences.Editor sp_editor = sp.edit();
		sp_editor.putBoolean(key, val);
		sp_editor.apply();
	}

	private static boolean isDBAutoCompCreated = false;
	public static String KEY_DB_AUTO_COMP_CREATED = "KEY_DB_AUTO_COMP_CREATED";
	/**
	 * Built when the class initializes, from the external storage root plus a fixed subfolder.
	 */
	public static final String DB_SD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/Android/data/com.ixvito.android/files";

	/**
	 * DB_DEVICE_PATH and NEW_DB_PATH hold the same relative path; DB_DEVICE_PATH is the fallback
	 * init uses when no auto-complete database exists.
	 */
	public static final String DB_DEVICE_PATH = "data/data/com.ixvito.android.farmfresh/database";
	public static final String NEW_DB_PATH = "data/data/com.ixvito.android.farmfresh/database";
	public static int totalNoOfRecords = 0;

	private static boolean isDBCreated;

	/**
	 * The parameter shares a name with the isDBCreated field but sets isDBAutoCompCreated; it also
	 * saves the current valAutoDbPath, which comes from init, so that a later start can read the
	 * path back.
	 */
	public static void setAutoCompDBCreated(boolean isDBCreated) {
		isDBAutoCompCreated = isDBCreated;
		saveToDisc(KEY_DB_AUTO_COMP_CREATED, isDBAutoCompCreated);
		saveToDisc(KEY_DB_AUTO_COMP_PATH, valAutoDbPath);
	}

	public static boolean isAutoDBCreated() {
		return isDBAutoCompCreated;
	}

	public static String getAutoDbPath() {
		return valAutoDbPath;
	}

	/**
	 * Persists the separate database-created flag that init loads from KEY_DB_CREATED.
	 */
	public static void setDBCreated(boolean isDBCreated) {
		LocalDb.isDBCreated = isDBCreated;
		saveToDisc(KEY_DB_CREATED, LocalDb.isDBCreated);
	}

	public static boolean isDBCreated() {
		return isDBCreated;
	}

	public static String getShoppingListModifiedDate() {
		return shoppingListModifiedDate;
	}

	/**
	 * Stores the timestamp string as given; init falls back to DEFAULT_TIME_STAMP when it is
	 * absent.
	 */
	public static void setShoppingListModifiedDate(
			String shoppingListModifiedDate) {
		LocalDb.shoppingListModifiedDate = shoppingListModifiedDate;
		saveToDisc(KEY_SHOPPING_LIST_MODIFIED_DATE, shoppingListModifiedDate);
	}

	/**
	 * Passes the cached string, which is null after an update-path init, to Utils.getMessageObject
	 * on every call.
	 */
	public static Message getMyStoreDetail() {
		return Utils.getMessageObject(valMyStoreDetail);
	}

	/**
	 * Null clears the stored login details. Otherwise it serializes the account, saves it, and
	 * walks its store groups, switching per-store features on. A level of "all" or "true" (plus
	 * "launch" for view card and print coupons) enables the feature outright, while "pilot"
	 * enables it only when a group matches a fixed name or type code. Flags are only ever set to
	 * true here, so a feature enabled by an earlier login stays on. A null or empty group list
	 * leaves every flag untouched.
	 */
	public static void setMyLoginDetails(MyAccountSignInPojo myAccount) {
		if (myAccount == null) {
			valLoginDetails = "";
			saveToDisc(KEY_LOGIN_DETAILS, valLoginDetails);
		} else {

			// Turns the account into the stored string through Utils.setPojoObject, passing the
			// key and the previous value.
			valLoginDetails = Utils.setPojoObject(myAccount, KEY_LOGIN_DETAILS,
					valLoginDetails);

			saveToDisc(KEY_LOGIN_DETAILS, valLoginDetails);

			List<StoreGroupPojo> stg = myAccount.getStoreGroups();

			// Each feature check below runs once per group; with a level of "true", the same
			// setter is simply called repeatedly with the same result.
			if (stg != null && stg.size() > 0) {

				for (StoreGroupPojo storeGroupPojo : stg) {

					// The banner level is compared ignoring case, so a stored "TRUE" also enables
					// the feature outright.
					if (getBannerSupportDigitalCoupons()
							.equalsIgnoreCase("all")
							|| getBannerSupportDigitalCoupons()
									.equalsIgnoreCase("true")) {

						setStoreIDSupportEcoupon(true);
					} else if (getBannerSupportDigitalCoupons()
							.equalsIgnoreCase("pilot")) {
						// Pilot eCoupons need a group whose name equals "ecoupons", ignoring case.
						if (storeGroupPojo != null
								&& storeGroupPojo.getGroupName() != null
								&& storeGroupPojo.getGroupName()
										.equalsIgnoreCase("ecoupons")) {
							setStoreIDSupportEcoupon(true);
						}

					}

					if (getBannerSupportFuelRewards()
							.equalsIgnoreCase("all")
							|| getBannerSupportFuelRewards()
									.equalsIgnoreCase("true")) {

						setStoreIDSupportFuelRewards(true);
					} else if (getBannerSupportFuelRewards()
							.equalsIgnoreCase("pilot")) {
						// Fuel pilot matches on the group type code rather than the name; for
						// example, "FUEL_PROGRAM" matches because the comparison ignores case.
						if (storeGroupPojo != null
								&& storeGroupPojo.getGroupTypeCode() != null
								&& storeGroupPojo.getGroupTypeCode()
										.equalsIgnoreCase("fuel_program")) {
							setStoreIDSupportFuelRewards(true);
						}

					}

					if (getBannerSupportPreferredRewards()
							.equalsIgnoreCase("all")
							|| getBannerSupportPreferredRewards()
									.equalsIgnoreCase("true")) {

						setStoreIDSupportRewards(true);
					} else if (getBannerSupportPreferredRewards()
							.equalsIgnoreCase("pilot")) {
						// Rewards pilot uses a case-sensitive substring test: a group named
						// "store_loyalty_a" matches, while "Loyalty" does not.
						if (storeGroupPojo != null
								&& storeGroupPojo.getGroupName() != null
								&& storeGroupPojo.getGroupName().contains(
										"loyalty")) {
							setStoreIDSupportRewards(true);
						}

					}

					// View card also treats "launch" as enabled for every store.
					if (getBannerSupportViewCard()
							.equalsIgnoreCase("all")
							|| getBannerSupportViewCard()
									.equalsIgnoreCase("true")
							|| getBannerSupportViewCard()
									.equalsIgnoreCase("launch")) {

						setStoreIdSupportsViewCard(true);
					} else if (getBannerSupportViewCard()
							.equalsIgnoreCase("pilot")) {
						// View card pilot requires the group name "mobile_card", ignoring case.
						if (storeGroupPojo != null
								&& storeGroupPojo.getGroupName() != null
								&& storeGroupPojo.getGroupName().equalsIgnoreCase("mobile_card")) {
							setStoreIdSupportsViewCard(true);
						}

					}

					if (getBannerSupportPrintCoupons()
							.equalsIgnoreCase("all")
							|| getBannerSupportPrintCoupons()
									.equalsIgnoreCase("true")
							|| getBannerSupportPrintCoupons()
									.equalsIgnoreCase("launch")) {

						setStoreIdSupportPrintCoupons(true);
					} else if (getBannerSupportPrintCoupons()
							.equalsIgnoreCase("pilot")) {
						// Print coupons pilot requires the group name "load_print_coupon".
						if (storeGroupPojo != null
								&& storeGroupPojo.getGroupName() != null
								&& storeGroupPojo.getGroupName().equalsIgnoreCase(
										"load_print_coupon")) {
							setStoreIdSupportPrintCoupons(true);
						}

					}

					// Refill, like eCoupons, fuel and rewards, has no "launch" case, so a level of
					// "launch" leaves this flag unchanged.
					if (getBannerSupportRefillPrescriptions()
							.equalsIgnoreCase("all")
							|| getBannerSupportRefillPrescriptions()
									.equalsIgnoreCase("true")) {

						setStoreIdSupportsRefillPrescriptions(true);
					} else if (getBannerSupportRefillPrescriptions()
							.equalsIgnoreCase("pilot")) {
						// Refill pilot requires the group name "rx_mobile".
						if (storeGroupPojo != null
								&& storeGroupPojo.getGroupName() != null
								&& storeGroupPojo.getGroupName().equalsIgnoreCase(
										"rx_mobile")) {
							setStoreIdSupportsRefillPrescriptions(true);
						}

					}

				}
			}
		}
	}

	/**
	 * When nothing is cached, returns a Message whose groupName is an empty string, so callers
	 * reading that field get text rather than a missing value.
	 */
	public static Message getLoginDetails() {
		if (valLoginDetails == null || valLoginDetails.length() == 0) {
			Message msg = new Message();
			msg.setValue("groupName", "");
			return msg;
		} else {
			return Utils.getMessageObject(valLoginDetails);
		}
	}

	/**
	 * When nothing is cached (as right after an update), builds the banner details from resources
	 * and the defaults init derived. It needs getContext, and therefore onCreate, to have run.
	 * bannerName is filled from banner_id and bannerId from banner_no. LOYALTY_CARD is a boolean,
	 * while the other feature entries are strings.
	 */
	public static Message getBannerDetail() {
		if (valBannerDetails == null || valBannerDetails.length() == 0) {
			Message msg = new Message();
			Resources res = LocalDb.getContext().getResources();
			msg.setValue("bannerName",
					res.getString(R.string.banner_id));
			msg.setValue("ADDRESS",
					res.getString(R.string.mailValue));
			msg.setValue("bannerId",
					res.getString(R.string.banner_no));
			msg.setValue("PHONE_NUMBER",
					res.getString(R.string.phoneValue));
			msg.setValue("DIGITAL_COUPONS",
					bannerSupportEcouponByDefault);
			msg.setValue("LOYALTY_CARD",
					bannerSupportsLoyalityCardByDefault);
			msg.setValue("PREFERRED_REWARDS",
					bannerSupportRewardsByDefault);

			msg.setValue("FUEL_REWARDS",
					bannerSupportFuelRewardsByDefault);

			msg.setValue("FACEBOOK_LOGIN",
					bannerSupportFacebookLogin);
			msg.setValue("VIEW_CARD",
					bannerSupportViewCardByDefault);
			msg.setValue("PRINT_COUPONS",
					bannerSupportPrintCouponsByDefault);
			msg.setValue("QUICK_REFILL",
					bannerSupportRefillPrescriptionsByDefault);
			msg.setValue("IMAGE_FORMAT", imageFormat);
			msg.setValue("NOT_ON_CARD_FILTER", notOnMyCardFlag);
			return msg;
		} else {
			return Utils.getMessageObject(valBannerDetails);
		}
	}

	/**
	 * With no cached card details, every balance and count is the string "0", so callers can
	 * display or parse them without null checks.
	 */
	public static Message getMyCardDetails() {
		if (valMyCardDetails == null || valMyCardDetails.length() == 0) {
			Message msg = new Message();
			msg.setValue("pointsBalance", "0");
			msg.setValue("pointsEarnedThisQuarter", "0");
			msg.setValue("pointsNeededForNextReward", "0");
			msg.setValue("rewardsAvailable", "0");
			msg.setValue("rewardsEarnedThisQuarter", "0");
			msg.setValue("rewardsRedeemedThisQuarter", "0");
			return msg;
		} else {
			return Utils.getMessageObject(valMyCardDetails);
		}
	}

	/**
	 * Null clears the cached banner string in memory and on disk; otherwise Utils.setMessageObject
	 * serializes the message, given the previous value and the key.
	 */
	public static void setBannerDetails(Message message) {
		if (message == null) {
			valBannerDetails = "";
			saveToDisc(KEY_BANNER_DETAIL, valBannerDetails);
		} else {
			valBannerDetails = Utils.setMessageObject(message,
					valBannerDetails, KEY_BANNER_DETAIL);
			saveToDisc(KEY_BANNER_DETAIL, valBannerDetails);
		}
	}

	/**
	 * Same pattern for card details; they are cleared by passing null.
	 */
	public static void setMyCardDetails(Message message) {
		if (message == null) {
			valMyCardDetails = "";
			saveToDisc(KEY_MY_CARD_DETAILS, valMyCardDetails);
		} else {
			valMyCardDetails = Utils.setMessageObject(message,
					valMyCardDetails, KEY_MY_CARD_DETAILS);
			saveToDisc(KEY_MY_CARD_DETAILS, valMyCardDetails);
		}
	}

	/* Shopping list */
	private static String activeListId = "0";
	/**
	 * Both defaults are replaced in init by the stored values.
	 */
	private static String activeShoppingListName = "My Shopping List";

	private static int activeLastItemId = 0;

	/**
	 * Replaced in init by the stored value, or by the key constant's own text when nothing is
	 * stored.
	 */
	public static String faqModifiedDate = "";

	private static String valNewListId = "";
	private static String valLoginDetails;
	private static String valBannerDetails;
	private static String valMyCardDetails;

	public static String shoppingListModifiedDate = "";

	private static String valAutoDbPath;

	public static String pharmacyPhoneNum = "";
	public static String pharmacyLocation = "";
	public static String pharmacyPrescriptionNum = "";
	public static String pharmacyDrugName = "";
	public static String pharmacyStoreCity = "";
	public static String pharmacyStoreAddress = "";
	public static String pharmacyStoreState = "";
	public static String pharmacyNewPrescriptionNumber = "";
	private static String valUserName = "";

	private static boolean valEmailSubscribe = false;
	private static boolean acceptSMS = false;

	public static double seatchByAddsLat;
	public static double seatchByAddsLng;

	/**
	 * Default ad type used by init and resetSelectedAdType.
	 */
	public static final String defaultAdType = "All Ads";
	private static String valSelectedAdType = defaultAdType;

	public static void setPassword(String password) {
		LocalDb.valPassword = password;
		saveToDisc(KEY_PASSWORD, LocalDb.valPassword);
	}

	public static String getPassword() {
		return valPassword;
	}

	public static String getLastName() {
		return vallastName;
	}

	public static void setLastName(String lastName) {
		LocalDb.vallastName = lastName;
		Log.e("LOCALDB FIRSTNAMESET:", " " + vallastName);
		saveToDisc(KEY_LAST_NAME, LocalDb.vallastName);
	}

	public static String getFirstName() {
		return valfirstName;
	}

	/**
	 * Both null and the literal text "null" are saved as an empty string; for example,
	 * setFirstName("null") stores "".
	 */
	public static void setFirstName(String firstname) {
		if (firstname == null || firstname.equals("null"))
			firstname = "";
		LocalDb.valfirstName = firstname;
		Log.e("LOCALDB FIRSTNAMESET:", " " + valfirstName);
		saveToDisc(KEY_FIRST_NAME, LocalDb.valfirstName);
	}

	private static String valPassword = "";
	private static String vallastName = "";
	private static String valfirstName = "";
	private static String valStoreLat = "";
	private static String valStoreLng = "";

	/**
	 * Reads the stored latitude on every call; an empty string means none has been saved.
	 */
	public static String getStoreLat() {
		return sp.getString(KEY_MYSTORE_LAT, "");
	}

	public static void setValStoreLat(String valStoreLat) {
		LocalDb.valStoreLat = valStoreLat;
		Log.e("LOCALDB STORE LAT:", " " + valStoreLat);
		saveToDisc(KEY_MYSTORE_LAT, LocalDb.valStoreLat);

	}

	public static String getStoreLng() {
		return sp.getString(KEY_MYSTORE_LNG, "");
	}

	public static void setValStoreLng(String valStoreLng) {
		LocalDb.valStoreLng = valStoreLng;
		Log.e("LOCALDB STORE LNG:", " " + valStoreLng);
		saveToDisc(KEY_MYSTORE_LNG, LocalDb.valStoreLng);
	}

	public static String getNewListId() {

		return valNewListId;

	}

	/**
	 * Persisted under KEY_NEWLIST_ID, but getNewListId returns only the in-memory value.
	 */
	public static void setNewListId(String newListId) {
		LocalDb.valNewListId = newListId;
		saveToDisc(KEY_NEWLIST_ID, LocalDb.valNewListId);
	}

	/**
	 * Kept only in memory; the time of the last download is 0 in each new process until set.
	 */
	public static void setDownloadTime(long downloadTime) {
		timeOfLastDownload = downloadTime;
	}

	public static long getTimeOfLastDownload() {

		return timeOfLastDownload;

	}

	private static int valStoreId = DEFAULT_VAL;
	private static String valStoreName = STORE_NAME_NOT_SET;
	private static String valStorePhone = STORE_PHONE_NOT_SET;
	private static String valStoreHours = STORE_HOURS_NOT_SET;
	private static int totalItemsInList = DEFAULT_ITEMS_IN_LIST;
	/**
	 * Overwritten by init with the stored value or DEFAULT_P_ID.
	 */
	private static int itemPid = 1;

	private static String valEmailId = "";

	/**
	 * Reads preferences rather than valStoreId and returns DEFAULT_VAL, -1, when no store has been
	 * chosen.
	 */
	public static int getStoreId() {
		int myStoreId = sp.getInt(KEY_STORE_ID, DEFAULT_VAL);
		return myStoreId;
	}

	/**
	 * A positive id that differs from the cached id raises StoreLocatorServices.changedStoreFlag
	 * and fetchNewCirculars before the id is saved. Example: with 12 cached, setStoreId(15) raises
	 * both flags and saves 15; calling setStoreId(15) again raises nothing; setStoreId(0) saves -1
	 * and sends a Flurry event through Utils.addLogToFlurry.
	 */
	public static void setStoreId(int id) {

		if (id > 0) {
			if (id != valStoreId) {
				StoreLocatorServices.changedStoreFlag = true;
				fetchNewCirculars = true;
			}
			valStoreId = id;
		} else {
			valStoreId = -1;
			Utils.addLogToFlurry("LocalDB", "setStoreID", "storeID<0", -1);

		}
		saveToDisc(KEY_STORE_ID, valStoreId);
	}

	public static int getTotalItemsInList() {
		return totalItemsInList;
	}

	public static void setTotalItemsInList(int noOfItems) {
		totalItemsInList = noOfItems;
		saveToDisc(KEY_TOTAL_ITEMS, totalItemsInList);
	}

	public static int getPId() {
		return itemPid;
	}

	public static void setPId(int noOfItems) {
		itemPid = noOfItems;
		saveToDisc(KEY_P_ID, itemPid);
	}

	public static String getMyStoreName() {
		return valStoreName;
	}

	/**
	 * Null or empty input falls back to STORE_NAME_NOT_SET, so the stored name is never null.
	 */
	public static void setMyStoreName(String santizedStoreName) {
		if (santizedStoreName != null && santizedStoreName.length() > 0)
			valStoreName = santizedStoreName;
		else
			valStoreName = STORE_NAME_NOT_SET;
		saveToDisc(KEY_STORE_NAME, valStoreName);
	}

	/**
	 * Reads preferences directly; empty when nothing has been saved.
	 */
	public static String getMyStoreHours() {
		return sp.getString(KEY_STORE_HOURS, "");
	}

	public static void setMyStoreHours(String santizedStoreHours) {
		if (santizedStoreHours != null && santizedStoreHours.length() > 0)
			valStoreHours = santizedStoreHours;
		else
			valStoreHours = STORE_HOURS_NOT_SET;
		saveToDisc(KEY_STORE_HOURS, valStoreHours);
	}

	public static String getMyStorePhone() {
		return sp.getString(KEY_STORE_PHONE, "");
	}

	public static void setMyStorePhone(String santizedStorePhone) {
		if (santizedStorePhone != null && santizedStorePhone.length() > 0)
			valStorePhone = santizedStorePhone;
		else
			valStorePhone = STORE_PHONE_NOT_SET;
		saveToDisc(KEY_STORE_PHONE, valStorePhone);

	}

	/**
	 * This method is used to update the current location.
	 * 
	 * @param location
	 */
	public static void updateLocation(Location location) {

		lastKnownLocation = location;

	}

	/**
	 * Get the Last Known location.
	 */
	public static Location getLastKnownLocation() {

		return lastKnownLocation;

	}

	/**
	 * This method check location object that is passed is valid or not.
	 * 
	 * @param location
	 */
	public static boolean isValidLocation(Location location) {

		// Requires a non-null location with both coordinates non-zero; a point at latitude 0.0 and
		// longitude 10.5 therefore counts as invalid.
		boolean valid = false;
		if (null != location) {

			if (location.getLongitude() != 0.0
					&& location.getLatitude() != 0.0) {
				valid = true;
			}
		}

		return valid;

	}

	/**
	 * init reloads this flag from KEY_LOGIN_STATE, defaulting to false.
	 */
	public static void setLogin(boolean val_Logion) {

		LocalDb.val_Login_STATE = val_Logion;
		saveToDisc(KEY_LOGIN_STATE, val_Logion);
	}

	public static boolean isLoggedIn() {
		return val_Login_STATE;
	}

	public static boolean doIHaveLoyaltyCard() {
		return valLoyalityCard;
	}

	/**
	 * Persists whether the user has a loyalty card; init reloads it into valLoyalityCard.
	 */
	public static void amIHavingLoyalty(boolean haveLoyalityCard) {
		LocalDb.valLoyalityCard = haveLoyalityCard;
		saveToDisc(KEY_LOYALITY_CARD, haveLoyalityCard);
	}

	public static void setEmailId(String emailId) {
		LocalDb.valEmailId = emailId;
		saveToDisc(KEY_EMAIL_ID, LocalDb.valEmailId);

	}

	public static String getEmailId() {

		return valEmailId;
	}

	/**
	 * The pharmacy setters below each cache one value and persist it under its own key; init
	 * reloads all of them with an empty-string default.
	 */
	public static void setPharmacyPhoneNum(String pharmacy_phoneNum_value) {
		pharmacyPhoneNum = pharmacy_phoneNum_value;
		saveToDisc(KEY_PHARMACY_PHONE_NUM, pharmacyPhoneNum);

	}

	public static String getPharmacyPhoneNum() {
		return pharmacyPhoneNum;
	}

	public static void setPharmacyLocation(String pharmacyLocationVal) {
		pharmacyLocation = pharmacyLocationVal;
		saveToDisc(KEY_PHARMACY_LOCATION, pharmacyLocation);

	}

	public static String getPharmacyLocation() {
		return pharmacyLocation;
	}

	public static void setPharmacyPrescriptionNum(String pharmacyPrescription) {
		pharmacyPrescriptionNum = pharmacyPrescription;
		saveToDisc(KEY_PHARMACY_PRESCRIPTION_NUM, pharmacyPrescriptionNum);

	}

	public static String getPharmacyPrescriptionNum() {
		return pharmacyPrescriptionNum;
	}

	public static void setPharmacyDrugName(String pharmacyDrugNameVal) {
		pharmacyDrugName = pharmacyDrugNameVal;
		saveToDisc(KEY_PHARMACY_DRUG_NAME, pharmacyDrugName);

	}

	public static String getPharmacyDrugName() {
		return pharmacyDrugName;
	}

	public static void setPharmacyStoreCity(String storeCity) {
		pharmacyStoreCity = storeCity;
		saveToDisc(KEY_PHARMACY_STORE_CITY, pharmacyStoreCity);

	}

	public static String getPharmacyStoreCity() {
		return pharmacyStoreCity;
	}

	private static String pharmacyStoreName = "";

	public static void setPharmacyStoreName(String name) {
		pharmacyStoreName = name;
		saveToDisc(KEY_PHARMACY_STORE_NAME, pharmacyStoreName);

	}

	public static String getPharmacyStoreName() {
		return pharmacyStoreName;
	}

	public static void setPharmacyStoreAddress(String storeAddress) {
		pharmacyStoreAddress = storeAddress;
		saveToDisc(KEY_PHARMACY_STORE_ADDRESS, pharmacyStoreAddress);

	}

	public static String getPharmacyStoreAddress() {
		return pharmacyStoreAddress;
	}

	public static void setPharmacyStoreState(String storeState) {
		pharmacyStoreState = storeState;
		saveToDisc(KEY_PHARMACY_STORE_STATE, pharmacyStoreState);

	}

	public static String getPharmacyStoreState() {
		return pharmacyStoreState;
	}

	public static void setPharmacyNewPrescriptionNumber(String pharmacyNewPres) {
		pharmacyNewPrescriptionNumber = pharmacyNewPres;
		saveToDisc(KEY_PHARMACY_NEW_PRESCRIPTION_NUM,
				pharmacyNewPrescriptionNumber);

	}

	public static String getPharmacyNewPrescriptionNumber() {
		return pharmacyNewPrescriptionNumber;
	}

	public static void setUserName(String userName) {
		LocalDb.valUserName = userName;
		saveToDisc(KEY_USER_NAME, LocalDb.valUserName);
	}

	public static String getUserName() {
		// Reads preferences and returns null when no user name is stored, even though init also
		// loads valUserName with an empty default.
		return sp.getString(KEY_USER_NAME, null);
	}

	/**
	 * The fault code and message are persisted, but their getters return only the in-memory
	 * fields, which start empty.
	 */
	public static void setFaultCode(String faultcode) {
		LocalDb.faultCode = faultcode;
		saveToDisc(KEY_FAULT_CODE, LocalDb.faultCode);
	}

	public static String getFaultCode() {
		return faultCode;
	}

	public static void setFaultMsg(String faultmsg) {
		LocalDb.faultMsg = faultmsg;
		saveToDisc(KEY_FAULT_MSG, LocalDb.faultMsg);
	}

	public static String getFaultMsg() {
		return faultMsg;
	}

	public static void setEmailSubscribe(boolean emailSub) {

		valEmailSubscribe = emailSub;
		saveToDisc(KEY_EMAIL_SUBSCRIBE, valEmailSubscribe);

	}

	public static boolean isEmailSubscribed() {

		return valEmailSubscribe;

	}

	private static boolean valAcceptEmailSubscribe = false;

	/**
	 * The accept-email and accept-SMS flags are persisted, but their getters return only the
	 * in-memory fields, which start as false.
	 */
	public static void setAcceptEmailSubscribe(boolean emailSub) {
		valAcceptEmailSubscribe = emailSub;
		saveToDisc(KEY_ACCEPT_EMAIL_SUBSCRIBE, valAcceptEmailSubscribe);
	}

	public static boolean isAcceptEmailSubscribd() {
		return valAcceptEmailSubscribe;
	}

	public static boolean isAcceptSMS() {
		return acceptSMS;
	}

	public static void setAcceptSMS(boolean acceptSMS) {
		LocalDb.acceptSMS = acceptSMS;
		saveToDisc(KEY_ACCEPT_SMS_SUBSCRIBE,
				LocalDb.acceptSMS);
	}

	public static String getSelectedAdType() {
		return valSelectedAdType;
	}

	public static void setSelectedAdType(String selectedAdType) {
		valSelectedAdType = selectedAdType;
		saveToDisc(KEY_AD_TYPE, valSelectedAdType);
	}

	/**
	 * Restores "All Ads" both in memory and on disk.
	 */
	public static void resetSelectedAdType() {
		valSelectedAdType = defaultAdType;
		saveToDisc(KEY_AD_TYPE, valSelectedAdType);
	}

	/**
	 * The single preferences handle, assigned in init; every saveToDisc call and direct getter
	 * dereferences it.
	 */
	private static SharedPreferences sp;

	public static boolean getNonCardedBanner() {
		return valCardAvailability;
	}

	public static void setNonCardedBanner(boolean cardAvailFlag) {
		LocalDb.valCardAvailability = cardAvailFlag;
		// Uses the literal key "KEY_CARD_AVAILABLE" rather than the KEY_CARD_AVAILABLE field.
		saveToDisc("KEY_CARD_AVAILABLE", LocalDb.valCardAvailability);
	}

	public static boolean getNewLauncher() {
		return newLaunch;
	}

	/**
	 * Also uses a literal key, "KEY_NEW_LAUNCHER".
	 */
	public static void setNewLauncher(boolean newLauncher1) {
		LocalDb.newLaunch = newLauncher1;
		saveToDisc("KEY_NEW_LAUNCHER", LocalDb.newLaunch);
	}

	public static void setListSendEmail(String emailID) {
		emailList = emailID;
		saveToDisc("KEY_EMAIL_SEND", emailID);
	}

	public static String getListSendEmail() {
		return emailList;
	}

	/**
	 * Writes the same preference key as setShoppingListSyncTime, so the two setters overwrite each
	 * other's stored value.
	 */
	public static void setLastSyncTime(long synctime) {
		currentSyncTime = synctime;
		saveToDisc(KEY_SHOPPING_LIST_SYNC_TIME, currentSyncTime);
	}

	public static long getLastSyncTime() {
		return currentSyncTime;
	}

	public static void setFirstSync(boolean firstSync) {
		saveToDisc("firstSync", firstSync);
	}

	/**
	 * Defaults to true, so a fresh install reports that the first sync is still pending.
	 */
	public static boolean getFirstSync() {
		return sp.getBoolean("firstSync", true);
	}

	public static void setHistoryDisplayOrder(int order) {
		saveToDisc("displayOrder_History", order);
	}

	public static int getHistoryDisplayOrder() {
		return sp.getInt("displayOrder_History", 0);
	}

	public static void setLoggedInDigitalID(String id) {
		saveToDisc("logged_digital", id);
	}

	/**
	 * Both digital id getters return null when nothing is stored.
	 */
	public static String getLoggedInDigitalID() {
		return sp.getString("logged_digital", null);
	}

	public static void setWantedDigitalID(String id) {
		saveToDisc("wanted_digital", id);
	}

	public static String getWantedDigitalID() {
		return sp.getString("wanted_digital", null);
	}

	public static void setGCMregistrationID(String id) {
		saveToDisc(KEY_PUSH_REGISTRATION_ID, id);
	}

	public static String getGCMregistrationID() {
		return sp.getString(KEY_PUSH_REGISTRATION_ID, "");
	}

	public static void setGCMdeviceID(int id) {
		saveToDisc(KEY_PUSH_DEVICE_ID, id);
	}

	public static int getGCMdeviceID() {
		return sp.getInt(KEY_PUSH_DEVICE_ID, 0);
	}

	/**
	 * The key combines the base key, a dash and the current user name, making the flag per user;
	 * for user "user1" it is "phoneNumberDontAsk-user1". With no stored user name, string
	 * concatenation gives "phoneNumberDontAsk-null".
	 */
	public static boolean isPhoneNoDontAsk() {
		return sp
				.getBoolean(LocalDb.KEY_PHONE_NO_DONT_ASK + "-" + getUserName(),
						false);
	}

	/**
	 * Must use the same composite key as isPhoneNoDontAsk, so the user name has to be the same
	 * when the flag is set and read.
	 */
	public static void setPhoneNoDontAsk(boolean phoneNoDontAsk) {
		saveToDisc(LocalDb.KEY_PHONE_NO_DONT_ASK + "-" + getUserName(), phoneNoDontAsk);
	}

	public static boolean isNotifDontAsk() {
		return sp.getBoolean(LocalDb.KEY_NOTIFICATION_DONT_ASK, false);
	}

	public static void setNotifDontAsk(boolean notifDontAsk) {
		saveToDisc(LocalDb.KEY_NOTIFICATION_DONT_ASK, notifDontAsk);
	}

	public static String getFaqModifiedDate() {

		return faqModifiedDate;

	}

	/**
	 * Returns the next item id, one past the stored last id: stored 7 gives 8, and a fresh install
	 * gives 1. At Integer.MAX_VALUE the addition wraps to Integer.MIN_VALUE.
	 */
	public static int getLastActiveIemId() {

		return activeLastItemId + 1;

	}

	public static void setLastActiveIemId(int listID) {
		Log.e("LOCALDB", "Active List Set =" + listID);
		LocalDb.activeLastItemId = listID;
		saveToDisc("activeLastItemId", LocalDb.activeLastItemId);
	}

	/**
	 * Never returns null; a null active id reads as an empty string.
	 */
	public static String getActiveListId() {

		return activeListId == null ? "" : activeListId;

	}

	public static void setActiveListId(String listID) {

		LocalDb.activeListId = listID;

		saveToDisc(KEY_LIST_ID, LocalDb.activeListId);
	}

	public static String getActiveShoppingList() {

		return activeShoppingListName == null ? "" : activeShoppingListName;

	}

	public static void setActiveShoppingList(String activeList) {

		// The log call is wrapped so that a failure while logging cannot stop the name from being
		// stored.
		try {
			Log.e("LOCALDB", "Active List =" + activeList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		LocalDb.activeShoppingListName = activeList;

		saveToDisc(KEY_LIST_NAME, LocalDb.activeShoppingListName);

	}

	/**
	 * Stored under the key constant whose text init also uses as the default.
	 */
	public static void setFaqModifiedDate(String faqModifiedDate) {

		LocalDb.faqModifiedDate = faqModifiedDate;

		saveToDisc(LocalDb.KEY_FAQ_MODIFIED_DATE, faqModifiedDate);
	}

	private static long timeOfLastDownload;

	private static boolean valDecode_1D = true;
	private static boolean valDecode_QR = false;
	private static boolean valDecodeDataMatrix = true;
	private static boolean valCustomProductSearch = true;
	/**
	 * Field initializers such as valFrontLight = true only matter before init, which replaces them
	 * with the stored value or init's own defaults.
	 */
	private static boolean valFrontLight = true;
	private static boolean valBulkMode = false;
	private static boolean valReverseImagee = false;
	static boolean valCardAvailability = true;
	static boolean newLaunch = true;

	public static String emailList = "";

	/**
	 * Both are loaded in init with a default of 0, so they are non-null after init unless set to
	 * null later.
	 */
	private static Long connectionTimeOutTimeWhileLogin;
	private static Long userloggedinTime;

	private static Location lastKnownLocation;

	private static String valMyStoreDetail;
	private static String valPromoDetails;

	public static String getBannerAddress() {
		return bannerAddress;
	}

	public static void setBannerAddress(String bannerAddress) {
		LocalDb.bannerAddress = bannerAddress;
		saveToDisc(KEY_Banner_ADDRESS, LocalDb.bannerAddress);
	}

	public static String getNotOnMyCardFlag() {
		return notOnMyCardFlag;
	}

	public static void setNotOnMyCardFlag(String notOnMyCardFlag) {
		LocalDb.notOnMyCardFlag = notOnMyCardFlag;
		saveToDisc(KEY_NOT_ON_MY_CARD_FILTERING, LocalDb.notOnMyCardFlag);
	}

	public static String getStateLocation() {
		return stateLocation;
	}

	public static void setStateLocation(String stateLocation) {
		LocalDb.stateLocation = stateLocation;
		saveToDisc(KEY_STATE_LOCATION, LocalDb.stateLocation);
	}

	/**
	 * The array index is the filter option number: getFilterOption maps a sort name to its index
	 * and setFilterOption maps an index back to a name, so reordering changes which sort each
	 * position selects; for example, "Store" is 3.
	 */
	private static final String[] couponSortTypes = { "default",
		"ExpirationDate", "EstimatedValue", "Store", "Manufacture",
		"Relevance" };

	/**
	 * Kept only in memory; set by setDefaultCouponSort and used when no user sort is stored.
	 */
	private static String defaultCouponSort;
	private static String userCouponSort;

	/**
	 * Returns the stored user sort when it is non-empty; otherwise returns defaultCouponSort,
	 * which is null if setDefaultCouponSort has not been called.
	 */
	public static String getDefaultOrUserCouponSort() {
		String sort = sp.getString(KEY_USER_COUPON_SORT, null);

		if (TextUtils.isEmpty(sort)) {
			sort = defaultCouponSort;
		}

		return sort;
	}

	public static void setDefaultCouponSort(String defaultCouponSort) {
		LocalDb.defaultCouponSort = defaultCouponSort;
	}

	public static void setUserCouponSort(String sort) {
		saveToDisc(KEY_USER_COUPON_SORT, sort);
	}

	/**
	 * Linear search ignoring case, returning the first matching index, or 0 when nothing matches.
	 * The sort must be non-null, so a stored user sort or a default has to exist before this is
	 * called. Example: "estimatedvalue" gives 2.
	 */
	public static int getFilterOption() {
		int val = 0;

		String sort = getDefaultOrUserCouponSort();

		for (int i = 0; i < couponSortTypes.length; i++) {
			if (sort.equalsIgnoreCase(couponSortTypes[i])) {
				val = i;
				break;
			}
		}

		return val;
	}

	/**
	 * position must be between 0 and 5; any other value throws ArrayIndexOutOfBoundsException.
	 */
	public static void setFilterOption(int position) {
		setUserCouponSort(couponSortTypes[position]);
	}

	private static boolean val_Login_STATE = false;

	public static LocalDb getInstance() {
		return instance;
	}

	/**
	 * Requires onCreate to have set instance.
	 */
	public static Context getContext() {
		return instance.getApplicationContext();
	}

	/**
	 * Kept only in memory for the current process.
	 */
	public static void holdMyStore(Message msg) {
		holdedMyStore = msg;
	}

	public static Message getHoldedMyStore() {
		return holdedMyStore;
	}

	/**
	 * The Long is unboxed for saveToDisc, so null throws NullPointerException.
	 */
	public static void setApplicationVersionCode(Long applicationVersionCode) {
		saveToDisc(KEY_LAST_RUN_VERSION_CODE, applicationVersionCode);

	}

	/**
	 * The scanner setters below each update the in-memory flag, which their getters return, and
	 * persist it under the key init reads.
	 */
	public static void setValDecode1D(boolean decode1DVal) {
		LocalDb.valDecode_1D = decode1DVal;
		saveToDisc(KEY_DECODE_1D, decode1DVal);
	}

	public static boolean isBarcodeDecode1DOn() {
		return valDecode_1D;
	}

	public static void setBarcodeDecodeQR(boolean decodeQRVal) {
		LocalDb.valDecode_QR = decodeQRVal;
		saveToDisc(KEY_DECODE_QR, decodeQRVal);
	}

	public static boolean isBarcodeDecodeQROn() {
		return valDecode_QR;
	}

	public static void setBarcodeDecodeDataMatrix(boolean decodeDataMatrixVal) {
		LocalDb.valDecodeDataMatrix = decodeDataMatrixVal;
		saveToDisc(KEY_DECODE_DATA_MATRIX, decodeDataMatrixVal);
	}

	public static boolean isBarcodeDecodeDataMatrixOn() {
		return valDecodeDataMatrix;
	}

	public static void setBarcodeCustomProductSearch(
			boolean customProductSearchVal) {
		LocalDb.valCustomProductSearch = customProductSearchVal;
		saveToDisc(KEY_CUSTOM_PRODUCT_SEARCH, customProductSearchVal);
	}

	public static boolean isBarcodelCustomProductSearchOn() {
		return valCustomProductSearch;
	}

	public static void setCameraFrontLight(boolean frontLightVal) {
		LocalDb.valFrontLight = frontLightVal;
		saveToDisc(KEY_FRONT_LIGHT, frontLightVal);
	}

	public static boolean isCameraFrontLightOn() {
		return valFrontLight;
	}

	public static void setBarecodeBulkMode(boolean bulkModeVal) {
		LocalDb.valBulkMode = bulkModeVal;
		saveToDisc(KEY_BULK_MODE, bulkModeVal);
	}

	public static boolean isBarcodeBulkModeOn() {
		return valBulkMode;
	}

	public static void setCameraReverseImage(boolean reverseImageVal) {
		LocalDb.valReverseImagee = reverseImageVal;
		saveToDisc(KEY_REVERSE_IMAGE, reverseImageVal);
	}

	public static boolean isCameraReverseImage() {
		return valReverseImagee;
	}

	/**
	 * Trims the stored id; a null id passed to setStoreGroupId makes this throw
	 * NullPointerException.
	 */
	public static String getStoreGroupId() {
		return storeGroupID.trim();
	}

	public static void setStoreGroupId(String storeID) {
		LocalDb.storeGroupID = storeID;
		saveToDisc(KEY_STORE_GROUP_ID, storeID);
	}

	/**
	 * Null clears the cached promo string; otherwise the message is serialized through
	 * Utils.setMessageObject.
	 */
	public static void setPromoDetail(Message promo) {
		if (promo == null) {
			valPromoDetails = "";
			saveToDisc(KEY_PROMO_DETAILS, valPromoDetails);
		} else {
			valPromoDetails = Utils.setMessageObject(promo, KEY_PROMO_DETAILS,
					valPromoDetails);
			saveToDisc(KEY_PROMO_DETAILS, valPromoDetails);
		}
	}

	/**
	 * Parses the cached promo string on every call.
	 */
	public static Message getPromoDetail() {
		return Utils.getMessageObject(valPromoDetails);
	}

	/**
	 * A null Long throws NullPointerException when saveToDisc unboxes it.
	 */
	public static void setLoginTime(Long time) {
		userloggedinTime = time;
		saveToDisc(LocalDb.KEY_LOGIN_TIME, userloggedinTime);
	}

	public static Long getLoginTime() {
		return userloggedinTime;
	}

	public static Long getConnectionTimeOutTimeWhileLogin() {
		return connectionTimeOutTimeWhileLogin;
	}

	/**
	 * The same unboxing rule applies: the argument must not be null.
	 */
	public static void setConnectionTimeOutTimeWhileLogin(
			Long connectionTimeOutTimeWhileLogin1) {
		connectionTimeOutTimeWhileLogin = connectionTimeOutTimeWhileLogin1;
		saveToDisc(LocalDb.KEY_LOGIN_CONNECTION_OUT_TIME,
				connectionTimeOutTimeWhileLogin);
	}

	// To set the value of reward card.
	public static void setRewardCardYes(String rewardcard) {
		LocalDb.isRewardCardYes = rewardcard;
		saveToDisc(KEY_IS_REWARDCARD_YES, isRewardCardYes);

	}

	// To get the value of reward card
	public static String isRewardCardYes() {

		// Reads preferences, returning "NO" when no answer has been stored.
		return sp.getString(KEY_IS_REWARDCARD_YES, "NO");
	}

	private static Message holdedMyStore;
	public static StoreList myStoreDetails;

	public static StoreList getMyStoreDetailsJson() {
		return myStoreDetails;
	}

	/**
	 * Null is ignored. Otherwise the store object and its name are saved first, then the id is
	 * parsed. If that parse fails (for example, an id of "A12"), the exception is swallowed, so
	 * the store id, the Flurry event and the latitude and longitude are all skipped while the name
	 * stays saved.
	 */
	public static void setMyStoreDetailsJson(StoreList myStore) {
		if (myStore != null) {
			myStoreDetails = myStore;
			LocalDb.setMyStoreName(myStoreDetails.getName());
			try {
				LocalDb.setStoreId(Integer.parseInt(myStoreDetails.getId()));
				Utils.addLogToFlurry("LocalDB", "setMyStoreDetailsJson",
						"myStoreDetails.getId()",
						Integer.parseInt(myStoreDetails.getId()));
				LocalDb.setValStoreLat(myStoreDetails.getLatitude());
				LocalDb.setValStoreLng(myStoreDetails.getLongitude());
			} catch (Exception e) {
				// Do nothing
			}

		}
	}

	/**
	 * Starts as "UNASKED"; the getter reads the stored value with the same default.
	 */
	public static String loyaltyPreferences = "UNASKED";

	public static void setLoyaltyCardPreference(String loyaltyCardPreferenceEnum) {
		loyaltyPreferences = loyaltyCardPreferenceEnum;
		Log.v("LOCALDB", "LOYALTYPREFSET: " + loyaltyPreferences);
		saveToDisc(KEY_LOYALTY_PREF, loyaltyPreferences);
	}

	public static String getLoyaltyCardPreference() {
		return sp.getString(KEY_LOYALTY_PREF, "UNASKED");
	}

	/**
	 * Raised by init and by setStoreId when the store changes.
	 */
	public static boolean fetchNewCirculars = true;
	public static boolean fetchTotalItems = true;

	/**
	 * MultiDex is installed here, before onCreate, so classes in secondary dex files can be loaded
	 * by the time init and the libraries start.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

}
