package com.ixvito.mobile.android.utils;

import java.util.Locale;

/**
 * Converts between US state names (as the state spinner shows them) and their two-letter postal
 * codes (as the profile stores them). Text that is neither is returned unchanged.
 */
public class StateNameAbbreviator {

	private static final String[][] STATES = {
			{ "Alabama", "AL" },
			{ "Alaska", "AK" },
			{ "Arizona", "AZ" },
			{ "Arkansas", "AR" },
			{ "California", "CA" },
			{ "Colorado", "CO" },
			{ "Connecticut", "CT" },
			{ "Delaware", "DE" },
			{ "District of Columbia", "DC" },
			{ "Florida", "FL" },
			{ "Georgia", "GA" },
			{ "Hawaii", "HI" },
			{ "Idaho", "ID" },
			{ "Illinois", "IL" },
			{ "Indiana", "IN" },
			{ "Iowa", "IA" },
			{ "Kansas", "KS" },
			{ "Kentucky", "KY" },
			{ "Louisiana", "LA" },
			{ "Maine", "ME" },
			{ "Maryland", "MD" },
			{ "Massachusetts", "MA" },
			{ "Michigan", "MI" },
			{ "Minnesota", "MN" },
			{ "Mississippi", "MS" },
			{ "Missouri", "MO" },
			{ "Montana", "MT" },
			{ "Nebraska", "NE" },
			{ "Nevada", "NV" },
			{ "New Hampshire", "NH" },
			{ "New Jersey", "NJ" },
			{ "New Mexico", "NM" },
			{ "New York", "NY" },
			{ "North Carolina", "NC" },
			{ "North Dakota", "ND" },
			{ "Ohio", "OH" },
			{ "Oklahoma", "OK" },
			{ "Oregon", "OR" },
			{ "Pennsylvania", "PA" },
			{ "Rhode Island", "RI" },
			{ "South Carolina", "SC" },
			{ "South Dakota", "SD" },
			{ "Tennessee", "TN" },
			{ "Texas", "TX" },
			{ "Utah", "UT" },
			{ "Vermont", "VT" },
			{ "Virginia", "VA" },
			{ "Washington", "WA" },
			{ "West Virginia", "WV" },
			{ "Wisconsin", "WI" },
			{ "Wyoming", "WY" },
	};

	private StateNameAbbreviator() {
	}

	/** "Minnesota" gives "MN"; a code or unknown text is returned as it is. */
	public static String getStateCode(String stateName) {
		if (stateName == null) {
			return null;
		}
		for (String[] state : STATES) {
			if (state[0].equalsIgnoreCase(stateName.trim())) {
				return state[1];
			}
		}
		return stateName;
	}

	/** "MN" (any case) gives "Minnesota"; a name or unknown text is returned as it is. */
	public static String getStateName(String stateCode) {
		if (stateCode == null) {
			return null;
		}
		String code = stateCode.trim().toUpperCase(Locale.US);
		for (String[] state : STATES) {
			if (state[1].equals(code)) {
				return state[0];
			}
		}
		return stateCode;
	}
}
