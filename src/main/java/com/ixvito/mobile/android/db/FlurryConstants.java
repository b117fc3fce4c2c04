/*
 * Holds fixed text labels, one for each tracked user action, screen or outcome, grouped under
 * banner comments by app area: navigation, weekly ad, store locator, coupons, pharmacy, account,
 * rewards, shopping list, push, sign-in and scanning. Every member is a public static final String
 * initialised from a literal, so the compiler inlines it into code that refers to it, and a
 * changed value reaches that code only when it is recompiled. The class keeps no state and, unlike
 * the other constant holders here, has no private constructor. Labels follow several forms:
 * "Section - Action", "Circular: ..." and plain sentences.
 */
package com.ixvito.mobile.android.db;

public class FlurryConstants {

	// -----------Navigation--------------------------------------------------//
	public static final String LNDNG_PAGE_ACTN = "Home Page - Action";
	/**
	 * These use the "Section - Action" form, and both start with "Navigation - ".
	 */
	public static final String NAV_GO_TO_SECTION = "Navigation - Go To Section";
	public static final String NAV_BANNER_SHOPPINGLIST_SHORTCUT = "Navigation - Nav Banner Shopping List";
	// -----------Navigation-EOC----------------------------------------------//

	// -----------Weekly Ad---------------------------------------------------//
	public static final String COUPON_WEEKLYAD_MODULE = "Weekly Ad - Coupons";
	public static final String WEEKLYAD_SELECT_AD_ITEM = "Weekly Ad - Select Ad Item";
	/**
	 * Bare area name; the labels that follow use a "Circular: " prefix with a colon rather than
	 * the "Weekly Ad - " dash form of the two above.
	 */
	public static final String FLURRY_WEEKLY_AD = "Circular";
	/**
	 * The value is the label itself, kept exactly as written, so any edit to wording, spacing or
	 * case yields a different string. FLURRY_ECOUPONS_STORE_NOT_SET_SUGGEST_NEAREST_STORE opens
	 * with the same phrase.
	 */
	public static final String FLURRY_CIRCULAR_STORE_NOT_SET = "Store haven't set, requesting user to set store";
	public static final String FLURRY_CIRCULAR_LIST_VIEW = "Circular: Switch to List View";
	public static final String FLURRY_CIRCULAR_PRINT_VIEW = "Circular: Switch to Print View";
	public static final String FLURRY_CIRCULAR_PRINTVIEW_ZOOM = "Circular: Print View Pinch and Zoom";
	public static final String FLURRY_CIRCULAR_PRINTVIEW_CHANGEPAGE = "Circular: Print View Change Page";
	public static final String FLURRY_CIRCULAR_LOAD_PRINT_COUPON = "Circular: Load Print Coupon to Card";
	//-----------Weekly Ad-EOC--------------------------//
	// -----------Store Locator-----------------------------------------------//
	public static final String STR_SELECTOR_SETSTORE = "Store Details - Set My Store";
	public static final String FLURRY_FIND_STORE_CURR_LOCATION = "Find a store from my location";
	public static final String FLURRY_SEARCH_BY_ADRESS = "Find a store by entering an address";
	//-----------Store Locator-EOC-------------------------//
	// -----------Coupons-----------------------------------------------------//
	public static final String FLURRY_ECOUPONS = "eCoupons";
	/**
	 * 'final static' here means the same as 'static final' elsewhere in the class.
	 */
	public final static String ADD_CPN_TO_CARD = "Coupons - Add Coupon to Card";
	/**
	 * The value reads "from Card" although the name ends in TO_CARD; the value is what callers
	 * get.
	 */
	public final static String REMOVE_CPN_TO_CARD = "Coupons - Remove Coupon from Card";

	/**
	 * The filtering, search and sort labels share the "Coupons - " prefix with ADD_CPN_TO_CARD,
	 * while FLURRY_ECOUPONS is only the area name.
	 */
	public static final String FLURRY_ECOUPONS_EXPIRED = "Coupons - Expired Coupon";
	public static final String FLURRY_ECOUPONS_FILTERING = "Coupons - Filtering";
	public static final String FLURRY_ECOUPONS_SEARCH = "Coupons - Searching";
	public static final String FLURRY_ECOUPONS_SORTING = "Coupons - Sorting";

	/**
	 * These three and COUPON_PUSH_MODULE are short module names rather than actions.
	 */
	public static final String COUPON_PRODUCT_SCAN_MODULE = "Product scan";
	public static final String COUPON_MODULE = "Coupon redesign";
	public static final String COUPON_DETAILS_MODULE = "Coupon details";

	public static final String COUPON_PUSH_MODULE = "Push notification";
	public static final String ELNOTEC = "Elnotec";

	//-----------Coupons-EOC-------------------------------//

	// -----------Store Locator-----------------------------------------------//
	public static final String FLURRY_CALL_STORE = "Call Store";
	public static final String FLURRY_GET_DIRECTIONS = "Get Directions";
	public static final String FLURRY_SET_MY_STORE = "Set as My Store";

	//-----------Store Locator-EOC-------------------------//

	// -----------Pharmacy----------------------------------------------------//
	public static final String FLURRY_QUICK_REFILL_VALID = "Quick refill valid";
	public static final String FLURRY_QUICK_REFILL_REQUESTED = "Quick refill requested";
	public static final String FLURRY_QUICK_REFILL_INVALID = "Quick refill invalid";
	//-----------Pharmacy-EOC------------------------------//
	
	// -----------My Account------------------------------------------------------//
	public static final String MY_ACCNT_COMM_PREF = "My Account - Comm Pref Change";
	public static final String MY_ACCNT_NAV_MENU = "My Account - Nav Menu";
	public static final String MY_ACCNT_REWARDS = "My Account - My Cub Rewards Card";
	public static final String PASSWORD_ACTION = "My Account - Change Password";
	//-----------My Account-EOC------------------------------//
	
	// -----------Rewards------------------------------------------------------//
	public static final String CARDLESS_ID_ACTION = "Rewards - Update Card-less ID";
	public static final String UPDATE_PHONE_NUMBER = "Contact Information - Update Phone";
	public static final String PHONE_POP_UP = "Phone Number Notification Popup - Action";
	public static final String RWRDS_LINK_CARD = "Rewards - Add Physical Card";
	public static final String RWRDS_QUESTION = "Rewards - Card Inquiry";
	//-----------Rewards-EOC------------------------------//

	// -----------Shoppinglist------------------------------------------------------//
	public static final String SHOPPINGLIST_FAVORITES_ACTION = "Shopping List - Favorites";
	/**
	 * "Hide History" here is a different string from FLURRY_HIDE_ITEM_IN_HISTORY further down,
	 * which is lowercase and worded differently.
	 */
	public static final String SHOPPINGLIST_HISTORY_ACTIONS = "Shopping List - Hide History";
	public static final String SHOPPINGLIST_VIEW_ACTIONS = "Shopping List - View Shopping List";
	public static final String SHOPPINGLIST_DELETE_ACTION = "Shopping List - Delete from Shopping list";
	//-----------Shoppinglist-EOC------------------------------//
	
	// -----------Push notification-------------------------------------------//
	public static final String PUSH_NOTIFICATION = "Push Notification - Open app";
	/**
	 * Both push labels end in an action word after " - ", matching PHONE_POP_UP in form.
	 */
	public static final String PUSH_NOTIFICATION_POP_UP = "Push Notification Popup - Action";

	//-----------Push notification-EOC-------------------------//
	
	// -----------Select a special--------------------------------------------//
	public static final String FLURRY_SELECT_A_SPECIAL = "Select a Special";
	public static final String FLURRY_ADD_SPECIAL_TO_LIST = "Add Special to List";
	//-----------Select a special-EOC-------------------------//
	
	// -----------Sighn up screen---------------------------------------------//
	public static final String GOTO_SIGN_IN = "Sign In - Go to Sign In Screen";
	public static final String SIGN_UP_ACNT_CREATE = "Sign Up - Create Account";
	//-----------Sighn up screen-EOC-------------------------//
	
	// -----------Login screen---------------------------------------------//
	public static final String SIGN_IN = "Sign In";
	/**
	 * The 500 is literal text, not built from DialogFragmentConstants.INTERNAL_SERVER_ERROR, so
	 * changing one leaves the other as it is.
	 */
	public static final String FLURRY_INTERNAL_SERVER = "Login failure: 500,Internal server error";
	public static final String FLURRY_INVALID_EMAIL_FORMAT = "Login failure: invalid email format";
	/**
	 * Each login-failure label is "Login failure: " followed by the cause.
	 */
	public static final String FLURRY_AUTHENTICATION_FAILURE = "Login failure: authorization denied";
	//-----------Login screen-EOC-------------------------//
	
	// -----------Scan Coupon events------------------------------------------//
	public static final String FLURRY_BARECODE = "Barecode reading";
	public static final String FLURRY_BARECODE_RECEIVED_UPC = "Barecode scanning is successful and received UPC";
	/**
	 * The value has two spaces between "in" and "product"; any match on this text must keep both.
	 */
	public static final String FLURRY_BARECODE_LOOKUP_PRODUCT_DB = "Searching for a product in  product database";
	public static final String FLURRY_BARECODE_LOOKUP_PROXY = "Product is not available in product database, sending request to proxy";
	public static final String FLURRY_BARECODE_ADD_PRODUCT_IN_ACTIVE_SHOPPING_LIST = "Adding product in active shopping list";
	public static final String FLURRY_BARECODE_PRODUCT_NOT_FOUND = "Product not found, invalid UPC.";
	public static final String FLURRY_BARECODE_UPDATE_PRODUCT_DB = "Received product details from proxy, updating product db";
	//-----------Scan Coupon-EOC-------------------------//
	
	// -----------Ecoupon events------------------------------------------//
	public static final String FLURRY_ECOUPONS_PULL2REFRESH = "Pull to refresh triggered, downloading new coupons";
	public static final String FLURRY_ECOUPONS_STORE_NOT_SET_SUGGEST_NEAREST_STORE = "Store haven't set, suggest nearest store";
	public static final String FLURRY_ECOUPONS_VIEW_ON_CARDS = "View all eCoupons on cards";
	public static final String FLURRY_ECOUPONS_DOWNLOAD = "Download eCoupons";
	public static final String FLURRY_ECOUPONS_ADD_TO_CARD = "Add to card";
	public static final String FLURRY_ECOUPONS_REMOVE_FROM_CARD = "Remove from card";
	public static final String FLURRY_ECOUPONS_VIEW_ALL = "View all eCoupons";
	//-----------Ecoupon-EOC-------------------------//
	
	// -----------Shopping list---------------------------------------------//
	public static final String MY_STORE_ACTION = "Store Details - Contact Store";
	public static final String MENU_ORDER_ONLINE = "Menu - Order Online";
	public static final String FLURRY_MY_ACCOUNT = "My Account";
	public static final String FLURRY_STORE_LOCATOR = "Store Locator";
	public static final String FLURRY_SHOPPING_LIST = "Shopping List";
    public static final String FLURRY_GAS_REWARDS = "Gas Rewards";
    //-----------Shopping list-EOC-------------------------//
	
	// -----------Add to shopping list-----------------------------------------//
	public static final String ADD_TO_SHOPPING_LIST = "Add to Shopping List";
	public static final String FLURRY_ADD_A_SHOPPING_LIST = "Add a shopping list";
	public static final String FLURRY_DELETE_A_SHOPPING_LIST = "Delete a shopping list";
	public static final String FLURRY_VIEW_A_SHOPPING_LIST = "View a shopping list";
	public static final String FLURRY_VIEW_ALL_SHOPPING_LISTS = "View all shopping lists";
	public static final String FLURRY_ADD_ITEM_TO_FAVORITE = "Add item to favorites";
	public static final String FLURRY_ADD_ITEM_TO_LIST_FROM_FAVORITE = "Add item to list from favorites";
	public static final String FLURRY_ADD_ITEM_TO_LIST_FROM_HISTORY = "Add item to list from history";
	public static final String FLURRY_ADD_AUTOCOMPLETE_ITEM_TO_LIST = "Add an item to list [auto complete]";
	public static final String FLURRY_ADD_FREEFORM_ITEM_TO_LIST = "Add an item to list [free form]";
	public static final String FLURRY_DELETE_ITEM = "Delete item";
	public static final String FLURRY_EDIT_LIST = "Edit shopping list";
	public static final String FLURRY_HIDE_ITEM_IN_HISTORY = "Hide item in history";
	public static final String FLURRY_REMOVE_ITEM_FROM_FAVORITE = "Remove item from favorites";
	public static final String FLURRY_REORDER_ITEM = "Reorder item";
	public static final String FLURRY_SWITCH_SHOPPING_LISTS = "Switch shopping lists";
	public static final String FLURRY_SWITCH_TO_LIST_VIEW = "Switch to list view";
	public static final String FLURRY_SWITCH_TO_MAP_VIEW = "Switch to map view";
	public static final String FLURRY_UNHIDE_ITEM_IN_HISTORY = "Unhide item in history";
	public static final String FLURRY_VIEW_MY_FAVORITE = "View My Favorites";
	public static final String FLURRY_VIEW_MY_HISTORY = "View My History";
	/**
	 * These two use the "Shopping List - " prefix of the SHOPPINGLIST_ labels in the earlier
	 * Shoppinglist block, not the lowercase style around them.
	 */
	public final static String CREATE_NEW_SHOPPINGLIST = "Shopping List - Create List";
	public final static String SWITCH_SHOPPING_LIST = "Shopping List - Switch List";
	//-----------Add to shopping list-EOC--------------------------------------//
	
	// -----------Super Points/Rewards------------------------------------------------//
	public static final String FLURRY_SPLASH_SCREEN = "Splash Page";
	public static final String FLURRY_ADD_CARD_TO_ACCOUNT = "Add Card To Account";
	public static final String FLURRY_VIEW_REWARDS = "View Rewards";
	public static final String FLURRY_VIEW_CARD = "View Card";
	public static final String FLURRY_REMOVE_CARD = "Remove Card";
	//-----------Super Points/Rewards-EOC------------------------------//
	
	
	public static final String FLURRY_STORE_DETAILS = "View store details";
	public static final String FLURRY_STORE_ID = "Store ID";
	public static final String FLURRY_LOAD_MORE_STORES = "Load more results";
	public static final String FLURRY_CONTACT_US = "Contact Us";
	public static final String FLURRY_FAQS = "FAQs";
	public static final String FLURRY_PROMO_BANNER = "Promo Banner";
	public static final String FLURRY_RETRIEVE_PASSWORD = "Retrieve Password";
	public static final String FLURRY_CREATE_ACCOUNT = "Create Account";
	public static final String FLURRY_MODIFY_ACCOUNT = "Modify Account";
	public static final String FLURRY_MORE_OPTIONS = "More Options";
	public static final String PRODUCT_LOC_ITM_SRCH = "Product Locator - Item Search";
	
	public static final String CONTACT_INFO_UPDATE = "Navigation - Nav Banner Shopping List";
	
	//-----------Pharmacy---------------------------------------------//
	public static final String FLURRY_PRESCRIPTION_ERROR_UNABLE_TO_CONNECT = "Prescription error: Unable to connect";
	public static final String FLURRY_PRESCRIPTION_ERROR_NO_REFILLS = "Prescription error: No refills";
	public static final String FLURRY_PRESCRIPTION_ERROR_NOT_FOUND = "Prescription error: Not found";
	/**
	 * This value and the next have no space after the colon, so a prefix match on "Prescription
	 * error: " catches four of the six error labels, while "Prescription error:" catches all six.
	 */
	public static final String FLURRY_PRESCRIPTION_ERROR_RX_TRANSFERRED = "Prescription error:Rx Transferred";
	public static final String FLURRY_PRESCRIPTION_ERROR_CII = "Prescription error:CII";
	public static final String FLURRY_PRESCRIPTION_ERROR_IN_PROGRESS = "Prescription error: In Progress";
	/**
	 * Order submission outcomes come as a success and error pair; the barcode labels after them
	 * record scanned, valid and invalid results separately.
	 */
	public static final String FLURRY_PHARMACY_ORDER_SUBMISSION_SUCCESS = "Pharmacy Order Submission Success";
	public static final String FLURRY_PHARMACY_ORDER_SUBMISSION_ERROR = "Pharmacy Order Submission Error";
	public static final String FLURRY_REFILL_PRESCRIPTION = "Refill Prescription";
	public static final String FLURRY_REFILL_ADDED_TO_CART = "Refill added to cart";
	public static final String FLURRY_PRESCRIPTION_BARCODE_VALID = "Prescription barcode valid";
	public static final String FLURRY_PRESCRIPTION_BARCODE_INVALID = "Prescription barcode invalid";
	public static final String FLURRY_PRESCRIPTION_BARCODE_SCANNED = "Prescription barcode scanned";
	//-----------Pharmacy-EOC---------------------------------------------//
	
	
}
