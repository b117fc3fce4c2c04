/*
 * Builds the contact rows for a menu from banner details in LocalDb. Phone and address prefer the
 * banner Message's PHONE_NUMBER and ADDRESS fields and fall back to LocalDb values, and the rows
 * and their ids depend on whether a store is selected.
 */
package com.ixvito.mobile.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.handlers.engine.Message;
import com.ixvito.mobile.android.model.ListItems;

import java.util.ArrayList;
import java.util.List;

public class DataStub {

	public static List<ListItems> getListHeaders(final Context ctx) {
		final List<ListItems> menusList = new ArrayList<ListItems>();
		ctx.getResources().getString(R.string.addressValue);
		final Message msg = LocalDb.getBannerDetail();
		String pNumber;
		if (msg != null && !Utils.isStringNull(msg.getString("PHONE_NUMBER"))) {
			pNumber = msg.getString("PHONE_NUMBER");
		} else {
			pNumber = LocalDb.getphoneNumber();
		}
		String addre;
		if (msg != null && !Utils.isStringNull(msg.getString("ADDRESS"))) {
			// Only the first line of the message address is kept.
			addre = msg.getString("ADDRESS").split("\n")[0];
		} else {
			addre = LocalDb.getBannerAddress();
		}
		if (addre != null) {
			// Turns literal backslash-n sequences into real line breaks; a null address becomes an
			// empty string.
			addre = addre.replace("\\n", "\n");
		} else {
			addre = "";
		}

		// A store id of -1 means no store is selected; with a store the ids run 0 to 4, otherwise
		// 0 to 3.
		if (LocalDb.getStoreId() != -1) {

			/**
			 * Banner phone, store phone, website, address and email entries
			 * when a store is selected
			 */
			if (msg != null && !Utils.isStringNull(msg.getString("PHONE_NUMBER"))) {
				// Added only when the banner message carries a phone number; its id 1 comes before
				// the store phone's id 0 in list order.
				menusList.add(new ListItems(1, pNumber, R.drawable.icn_call));
			}

			if (!LocalDb.isIndependentBanner()) {
				if (!TextUtils.isEmpty(LocalDb.getMyStorePhone())) {
					menusList.add(new ListItems(0, LocalDb.getMyStorePhone(),
							R.drawable.icn_call));
				}
			}

			if (IxvitoConstants.TEST) {
				menusList.add(new ListItems(2, ctx.getResources().getString(
						R.string.websiteValueTest), R.drawable.icn_website));
			} else {
				menusList.add(new ListItems(2, ctx.getResources().getString(
						R.string.websiteValue), R.drawable.icn_website));
			}

			// The address row, with icon -1, needs a stored banner address that is not "false" in
			// any letter case, plus a banner message.
			if (LocalDb.getBannerAddress() != null
					&& msg != null
					&& !LocalDb.getBannerAddress().equalsIgnoreCase("false")) {
				menusList.add(new ListItems(3, addre, -1));
			}

			menusList.add(new ListItems(4, "Email Us", R.drawable.icn_email));
		} else {
			if (msg != null && !Utils.isStringNull(msg.getString("PHONE_NUMBER"))) {
				menusList.add(new ListItems(0, pNumber, R.drawable.icn_call));
			}
			if (IxvitoConstants.TEST) {
				menusList.add(new ListItems(1, ctx.getResources().getString(
						R.string.websiteValueTest), R.drawable.icn_website));
			} else {
				menusList.add(new ListItems(1, ctx.getResources().getString(
						R.string.websiteValue), R.drawable.icn_website));
			}
			if (LocalDb.getBannerAddress() != null
					&& msg != null
					&& !LocalDb.getBannerAddress().equalsIgnoreCase("false")) {
				menusList.add(new ListItems(2, addre, -1));
			}

			menusList.add(new ListItems(3, "Email Us", R.drawable.icn_email));
		}

		return menusList;
	}
}
