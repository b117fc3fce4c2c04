/*
 * Logs app usage events to Flurry Analytics. Each method fills a HashMap of parameters, mostly
 * under the keys Action, Module and Status, from fixed labels or its arguments, and passes it to
 * FlurryAgent.logEvent under an event name grouped by screen; most calls are timed. The methods
 * are static and keep no state of their own.
 */
package com.ixvito.mobile.android.utils;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class FlurryTrackerHelper {

	// Home Page
	// Track the basic info about the user interaction(What and Where) -
	// (Action)
	// Track information key information like Module,
	// Scroll through and Success/Failure of a particular motion (When) -
	// (Status)

	// Event : Track user/module interaction details
	public static void onHomeCarouselTap(final String status) {
		// Only the carousel tap passes a caller status; the other home page methods send a fixed
		// Action label alone.
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Action", "Carousel Click");
		hmFlurryParams.put("Status", status);
		// Passing true logs a timed event, so Flurry measures its length until
		// FlurryAgent.endTimedEvent is called with the same name.
		FlurryAgent.logEvent("Home Page - Action", hmFlurryParams, true /*
																		 * timed
																		 */);
	};

	/**
	 * All home page taps share the event name "Home Page - Action" and differ only in the Action
	 * value, so the labels must stay distinct across them.
	 */
	public static void onHomeWeeklyAdTap() {
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Action", "Weekly Ad");
		FlurryAgent.logEvent("Home Page - Action", hmFlurryParams, true /*
																		 * timed
																		 */);
	};

	/**
	 * Featured coupons tap from the home page; no status or module is sent.
	 */
	public static void onHomeFeatCouponsTap() {
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Action", "Featured Coupons");
		FlurryAgent.logEvent("Home Page - Action", hmFlurryParams, true /*
																		 * timed
																		 */);
	};

	public static void onHomeShoppingListWidgetTap() {
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Action", "Add to Shopping List");
		FlurryAgent.logEvent("Home Page - Action", hmFlurryParams, true /*
																		 * timed
																		 */);
	};

	public static void onHomeCallStoreTap() {
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Action", "Call Store");
		FlurryAgent.logEvent("Home Page - Action", hmFlurryParams, true /*
																		 * timed
																		 */);
	};

	public static void onHomeFindStoreTap() {
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Action", "Find my Store");
		FlurryAgent.logEvent("Home Page - Action", hmFlurryParams, true /*
																		 * timed
																		 */);
	};

	/**
	 * Saved coupons view tap, sent with a fixed label and no values from the caller.
	 */
	public static void onHomeViewSavedCouponsTap() {
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Action", "View saved Coupons");
		FlurryAgent.logEvent("Home Page - Action", hmFlurryParams, true /*
																		 * timed
																		 */);
	};

	public static void onHomeGetCouponsTap() {
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Action", "Get Coupons");
		FlurryAgent.logEvent("Home Page - Action", hmFlurryParams, true /*
																		 * timed
																		 */);
	};

	/**
	 * Same label "Add a Card" as onMyAccntAddCardTap, but logged under the home page event, so
	 * only the event name tells the two apart.
	 */
	public static void onHomeAddCardTap() {
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Action", "Add a Card");
		FlurryAgent.logEvent("Home Page - Action", hmFlurryParams, true /*
																		 * timed
																		 */);
	};

	// Link card accounts
	public static void onLinkCardAccounts(final String module,
			final String status) {
		// Fixed Action "New Card" plus the caller's module and status, logged as a rewards card
		// event.
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Action", "New Card");
		hmFlurryParams.put("Module", module);
		hmFlurryParams.put("Status", status);
		FlurryAgent.logEvent("Rewards - Add Physical Card", hmFlurryParams,
				true /* timed */);
	}

	/**
	 * This and the next two card methods share one event name with Module fixed to My Account;
	 * only Action differs.
	 */
	public static void onMyAccntRequestCardTap() {
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Action", "Request Card");
		hmFlurryParams.put("Module", "My Account");
		FlurryAgent.logEvent("My Account - My Cub Rewards Card", hmFlurryParams,
				true /* timed */);
	};

	/**
	 * Remove Card label; as with request and add, the event has no status, so success or failure
	 * is not recorded here.
	 */
	public static void onMyAccntRemoveCardTap() {
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Action", "Remove Card");
		hmFlurryParams.put("Module", "My Account");
		FlurryAgent.logEvent("My Account - My Cub Rewards Card", hmFlurryParams,
				true /* timed */);
	};

	public static void onMyAccntAddCardTap() {
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Action", "Add a Card");
		hmFlurryParams.put("Module", "My Account");
		FlurryAgent.logEvent("My Account - My Cub Rewards Card", hmFlurryParams,
				true /* timed */);
	};

	/**
	 * Navigation menu taps on the account screen log under "My Account - Nav Menu" with Module
	 * fixed.
	 */
	public static void onMyAccntTapRewardsBtn() {
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Action", "Rewards Card");
		hmFlurryParams.put("Module", "My Account");
		FlurryAgent.logEvent("My Account - Nav Menu", hmFlurryParams,
				true /* timed */);
	}

	public static void onMyAccntTapCntctInfoBtn() {
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Action", "Contact Info");
		hmFlurryParams.put("Module", "My Account");
		FlurryAgent.logEvent("My Account - Nav Menu", hmFlurryParams,
				true /* timed */);
	}

	/**
	 * Comm Pref label; the per-channel changes are logged separately by onEmailPrefTap and
	 * onMailPrefTap.
	 */
	public static void onMyAccntTapCommPrefBtn() {
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Action", "Comm Pref");
		hmFlurryParams.put("Module", "My Account");
		FlurryAgent.logEvent("My Account - Nav Menu", hmFlurryParams,
				true /* timed */);
	}

	public static void onMyAccntTapSignOutBtn() {
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Action", "Sign out");
		hmFlurryParams.put("Module", "My Account");
		// The user id is reset to an empty string before, not after, the sign-out event is logged.
		FlurryAgent.setUserId("");
		FlurryAgent.logEvent("My Account - Nav Menu", hmFlurryParams,
				true /* timed */);
	}

	public static void onMyAccntTapPasswordBtn() {
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Action", "Password");
		hmFlurryParams.put("Module", "My Account");
		FlurryAgent.logEvent("My Account - Nav Menu", hmFlurryParams,
				true /* timed */);
	}

	// Email clicks from Comm pref page
	public static void onEmailPrefTap(final String action) {
		// Email and mail preference changes use the same event name and carry only the caller's
		// action, so the action text has to say which channel changed.
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Action", action);
		FlurryAgent.logEvent("My Account - Comm Pref Change", hmFlurryParams,
				true /* timed */);
	}

	// Mail Btn clicks from Comm pref page
	public static void onMailPrefTap(final String action) {
		// Same event name and shape as onEmailPrefTap; nothing in the parameters marks this as the
		// mail button.
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Action", action);
		FlurryAgent.logEvent("My Account - Comm Pref Change", hmFlurryParams,
				true /* timed */);
	}

	public static void onStoreSelect(final String action, final String module,
			final String status) {
		// Action, module and status all come from the caller and are stored as given, null
		// included, since HashMap accepts null values.
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Action", action);
		hmFlurryParams.put("Module", module);
		hmFlurryParams.put("Status", status);
		FlurryAgent.logEvent("Store Details - Set My Store", hmFlurryParams,
				true /* timed */);
	};

	// My Store tap event
	public static void onMyStoreTapEvent(final String action) {
		// A single caller-supplied action for contact taps on the store details screen.
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Action", action);
		FlurryAgent.logEvent("Store Details - Contact Store", hmFlurryParams,
				true /* timed */);
	};

	public static void onCardlessIdAction(final String action,
			final String module, final String status) {
		// Same three-key shape as onStoreSelect, logged as a card-less ID update.
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Action", action);
		hmFlurryParams.put("Module", module);
		hmFlurryParams.put("Status", status);
		FlurryAgent.logEvent("Rewards - Update Card-less ID", hmFlurryParams,
				true /* timed */);
	}

	public static void onPasswordChangeAction(final String action,
			final String status) {
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Action", action);
		hmFlurryParams.put("Module", "My Account");
		hmFlurryParams.put("Status", status);
	}

	public static void onShoppingListDeleteAction(final String action,
			final String status) {
		// This and the next three shopping list methods take an action and a status and differ
		// only in event name.
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Action", action);
		hmFlurryParams.put("Status", status);
		FlurryAgent.logEvent("Shopping List - Delete from Shopping list",
				hmFlurryParams, true /* timed */);
	}

	public static void onShoppingListFavAction(final String action,
			final String status) {
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Action", action);
		hmFlurryParams.put("Status", status);
		// Favorites action and status under their own shopping list event name.
		FlurryAgent.logEvent("Shopping List - Favorites", hmFlurryParams,
				true /* timed */);
	}

	public static void onShoppingListViewAction(final String action,
			final String status) {
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Action", action);
		hmFlurryParams.put("Status", status);
		FlurryAgent.logEvent("Shopping List - View Shopping List",
				hmFlurryParams, true /* timed */);
	}

	public static void onShoppingListHistoryAction(final String action,
			final String status) {
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Action", action);
		hmFlurryParams.put("Status", status);
		// Logged under the event name "Shopping List - Hide History" whatever action the caller
		// passes.
		FlurryAgent.logEvent("Shopping List - Hide History", hmFlurryParams,
				true /* timed */);
	}

	/**
	 * Only a Module key is sent for the banner shortcut.
	 */
	public static void onBannerShoppingListShortcutTap(final String module) {
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Module", module);
		FlurryAgent.logEvent("Navigation - Nav Banner Shopping List",
				hmFlurryParams, true /* timed */);
	}

	public static void onUpdateContactInfo(final String module) {
		// A module-only event with the same single-key shape and event name as
		// onBannerShoppingListShortcutTap.
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Module", module);
		FlurryAgent.logEvent("Navigation - Nav Banner Shopping List",
				hmFlurryParams, true /* timed */);
	}

	/**
	 * Home page Product Locator tap, with the same shape as the other home taps.
	 */
	public static void onProductLocatorWidget() {
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Action", "Product Locator");
		FlurryAgent.logEvent("Home Page - Action", hmFlurryParams, true);
	}

	public static void onPharmacyRefillAction(final String action,
			final String status) {
		final HashMap<String, String> hmFlurryParams = new HashMap<String, String>();
		hmFlurryParams.put("Action", action);
		// A null status is left out of the map rather than stored.
		if (status != null) {
			hmFlurryParams.put("Status", status);
		}
		FlurryAgent.logEvent("Navigation - Nav Banner Shopping List",
				hmFlurryParams, true /* timed */);
	}

	public static void onCreateListAction() {
		// A plain untimed event with no parameters.
		FlurryAgent.logEvent("Shopping List - Create List");
	}

	public static void onSwitchListAction() {
		// Switching lists is also logged without parameters or timing.
		FlurryAgent.logEvent("Shopping List - Switch List");
	}

}
