/*
 * Groups banner configuration strings as public constants, with FILTER holding
 * BannerConfiguration. Two styles of value sit side by side: upper-case codes such as CACHE_LOGIN
 * or SMS, and camelCase names such as bannerId, configurationCode and configurationValue. The
 * class holds no state or behavior beyond these fixed values, so a value changed here changes it
 * for every user of the constant.
 */
package com.ixvito.mobile.android.businessobjects;

public class BannerSpecificMessage {

	public static final String FILTER = "BannerConfiguration";
	/**
	 * Each CACHE_ constant holds exactly its own name as its value.
	 */
	public static final String CACHE_LOGIN = "CACHE_LOGIN";
	public static final String CACHE_LIST_HIST = "CACHE_LIST_HIST";
	public static final String CACHE_LIST = "CACHE_LIST";
	public static final String CACHE_ECOUPONS = "CACHE_ECOUPONS";
	public static final String CACHE_REWARDS_PREF = "CACHE_REWARDS_PREF";
	public static final String CACHE_REFILL_PHARM = "CACHE_REFILL_PHARM";
	public static final String CACHE_REWARDS_FUEL = "CACHE_REWARDS_FUEL";
	
	public static final String KEY_FEEDBACK_EMAIL = "FEEDBACK_EMAIL";
	public static final String KEY_COUPON_SORTING = "COUPON_SORTING";
	public static final String KEY_COUPON_FILTERING = "COUPON_FILTERING";
	/**
	 * Several KEY_ names differ from their values: this one holds NOT_ON_CARD_FILTER,
	 * KEY_ORDER_ONLINE_ECOMMERCE holds ORDER_ONLINE and KEY_FUEL_PROGRAM holds FUEL_REWARDS, so
	 * search by value when tracing where a string is used.
	 */
	public static final String KEY_NOT_ON_MY_CARD_FILTERING = "NOT_ON_CARD_FILTER";
	/**
	 * Named with the KEY_ prefix, yet its value CACHE_CIRCULAR follows the pattern of the CACHE_
	 * constants above.
	 */
	public static final String KEY_CACHE_CIRCULAR = "CACHE_CIRCULAR";
	public static final String KEY_QUICK_REFILL = "QUICK_REFILL";
	public static final String KEY_IMAGE_FORMAT = "IMAGE_FORMAT";
	
	public static final String KEY_STORE_RADIUS = "STORE_RADIUS";
	public static final String KEY_ORDER_ONLINE_ECOMMERCE = "ORDER_ONLINE";
	public static final String KEY_VIEW_CARD = "VIEW_CARD";
	public static final String KEY_PREFERRED_REWARDS = "PREFERRED_REWARDS";
	public static final String KEY_FUEL_PROGRAM = "FUEL_REWARDS";
	public static final String KEY_DIGITAL_COUPONS = "DIGITAL_COUPONS";
	public static final String KEY_BARCODE_SCANNER = "BARCODE_SCANNER";
	public static final String KEY_DEFAULT_COUPON_SORT = "DEFAULT_COUPON_SORT";
	public static final String KEY_WEEKLY_AD_THUMBNAIL = "WEEKLY_AD_THUMBNAIL";
	
	public static final String KEY_LOYALTY_CARD = "LOYALTY_CARD";
	/**
	 * Values are shortened forms of the names, PRIV_POLICY_VER and TOU_VER, so a search by value
	 * needs the short form.
	 */
	public static final String KEY_PRIVACY_POL_VER_NO = "PRIV_POLICY_VER";
	public static final String KEY_TERMS_OF_USE_VER_NO = "TOU_VER";
	/**
	 * Holds just SMS, a short value that a text search may also find in unrelated places.
	 */
	public static final String KEY_COMMUNICATION_SMS = "SMS";
	public static final String KEY_COMMUNICATION_DIRECT_MAIL = "DIRECT_MAIL";
	public static final String KEY_MOB_CIRC_CAMPAIGN_ID = "MOB_CIRC_CAMPAIGN_ID";
	
	public static final String KEY_FACEBOOK_LOGIN = "FACEBOOK_LOGIN";
	public static final String KEY_AISLE411_SORTING = "AISLE411_SORTING";
	public static final String KEY_AISLE411_MAPPING = "AISLE411_MAPPING";
	public static final String KEY_AISLE411_LOCATOR = "AISLE411_LOCATOR";
	/**
	 * PROLOGIC_CRM, PRINT_COUPONS and PRODUCT_SCANNER drop the KEY_ prefix but keep upper-case
	 * values equal to their names.
	 */
	public static final String PROLOGIC_CRM = "PROLOGIC_CRM";
	public static final String PRINT_COUPONS = "PRINT_COUPONS";
	public static final String PRODUCT_SCANNER = "PRODUCT_SCANNER";
	/**
	 * Values switch to camelCase here; KEY_BANNERID and KEY_BANNERNAME hold bannerId and
	 * bannerName, not upper-case codes.
	 */
	public static final String PROMOLIST = "promoList";
	public static final String KEY_BANNERID = "bannerId";
	public static final String KEY_BANNERNAME = "bannerName";
	public static final String CONFIGURATION_VALUE = "configurationValue";
	public static final String CONFIGURATION_CODE = "configurationCode";
	public static final String KEY_PHONE_NUMBER  ="PHONE_NUMBER";
	
	
	public static final String KEY_ADDRESS ="ADDRESS";
	public static final String KEY_LOYALTY_CARD_NAME = "LOYALTY_CARD_NAME";
	public static final String KEY_LOYALTY_CARD_URL = "LOYALTY_CARD_URL";
	/**
	 * IMAGE_SIZE through STARTDATE hold lower or camelCase values, and DESCRIPTION equals
	 * UpcLookupMessage.DESCRIPTION.
	 */
	public static final String IMAGE_SIZE = "imageSize";
	public static final String WEBPAGE_URL = "webPageUrl";
	public static final String IMAGE_URL = "imageUrl";
	public static final String ENDDATE = "endDate";
	public static final String DESCRIPTION = "description";
	public static final String STATUS = "status";
	public static final String STARTDATE = "startDate";
	
	/**
	 * Each HOME_MESSAGE_ constant holds its own name as its value.
	 */
	public static final String HOME_MESSAGE_TEXT = "HOME_MESSAGE_TEXT";
	public static final String HOME_MESSAGE_FLAG = "HOME_MESSAGE_FLAG";
	public static final String HOME_MESSAGE_URL_AND = "HOME_MESSAGE_URL_AND";
	public static final String HOME_MESSAGE_TIMER = "HOME_MESSAGE_TIMER";
	public static final String HOME_MESSAGE_DATE = "HOME_MESSAGE_DATE";
			
	/**
	 * The SPLASH_, DISCO_, CARD_MAILING, HIDE_ICONS and PHONE_NUM_ constants likewise hold their
	 * own names as values.
	 */
	public static final String SPLASH_ANDROID = "SPLASH_ANDROID";
	public static final String SPLASH_URL = "SPLASH_URL";
	public static final String DISCO_DATE = "DISCO_DATE";
	public static final String DISCO_ANDROID = "DISCO_ANDROID";
	public static final String CARD_MAILING = "CARD_MAILING";
	public static final String HIDE_ICONS = "HIDE_ICONS";
	public static final String PHONE_NUM_PROMPT = "PHONE_NUM_PROMPT";
	public static final String PHONE_NUM_ALTID = "PHONE_NUM_ALTID";
	
		
	// Privates constructor to prevent instantiation
	private BannerSpecificMessage() {
	}
}
