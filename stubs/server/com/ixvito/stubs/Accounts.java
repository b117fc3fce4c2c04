/*
 * Keeps the account services' state in memory: accounts and cards built from the seed at
 * construction, plus push devices, with new card numbers, account ids and device ids drawn from
 * counters. The account handlers first check the Token header against the seed's guid; the fuel
 * and push handlers check an Authorization header instead. Several handlers then sign in from
 * Basic credentials before answering through Res.json or Res.fault. A linked card is recorded on
 * both sides, as the card's owner and the account's loyaltyCardNumber, and linkCard and unlinkCard
 * keep the two in step, clearing any earlier holder.
 */
package com.ixvito.stubs;

import static com.ixvito.stubs.Http.day;
import static com.ixvito.stubs.Http.digits;
import static com.ixvito.stubs.Http.fmt;
import static com.ixvito.stubs.Http.i;
import static com.ixvito.stubs.Http.list;
import static com.ixvito.stubs.Http.map;
import static com.ixvito.stubs.Http.s;
import static com.ixvito.stubs.Http.str;

import com.ixvito.stubs.Http.Req;
import com.ixvito.stubs.Http.Res;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the retailer's account services: sign-in (e-mail with Basic, Facebook id), sign-up,
 * password reset and change, profile search by card or card-less id, profile update (card link and
 * preference, card by mail, card-less id, store, privacy/terms versions), login linking, the
 * loyalty cards with their fuel-rewards balances, and the push-device registry.
 */
final class Accounts {
	/** The profile keys in the order the app reads them; every one is always sent. */
	private static final List<String> PROFILE = Arrays.asList("userName", "emailAddress", "loyaltyCardNumber", "password", "firstName",
			"lastName", "middleName", "storeId", "streetAddress", "customerAuthId", "city", "state", "zipCode", "homePhone", "mobilePhone",
			"cardLessId", "acceptEmail", "acceptMail", "acceptSms", "acceptPhone", "bannerId", "cardType", "bannerName",
			"loyaltyCardPreferenceEnum", "privacyPolicyVersionAccepted", "termsOfUseVersionAccepted", "nextgenAccountId", "printCardRequest");
	/** Keys an update may set. */
	private static final List<String> UPDATABLE = Arrays.asList("firstName", "lastName", "middleName", "streetAddress", "city", "state",
			"zipCode", "emailAddress", "mobilePhone", "homePhone", "acceptEmail", "acceptMail", "acceptSms", "acceptPhone", "storeId",
			"cardLessId", "privacyPolicyVersionAccepted", "termsOfUseVersionAccepted");

	private final Catalog catalog;
	private final String guid, rewardsKey;
	private final List<Map<String, String>> accounts = new ArrayList<Map<String, String>>();
	private final Map<String, Map<String, String>> cards = new LinkedHashMap<String, Map<String, String>>();
	private final Map<Long, Map<String, Object>> devices = new LinkedHashMap<Long, Map<String, Object>>();
	private long nextCard, nextId = 100001, nextDevice = 5001;

	Accounts(Map<String, Object> seed, Catalog catalog) {
		this.catalog = catalog;
		guid = s(map(seed.get("keys")), "guid");
		rewardsKey = s(map(seed.get("keys")), "rewards");
		nextCard = Long.parseLong(s(map(seed.get("banner")), "nextCard"));
		for (Object o : list(seed.get("cards"))) {
			Map<String, Object> c = map(o);
			List<Object> fuel = list(c.get("fuel"));
			Map<String, String> card = newCard(s(c, "number"), s(c, "lastName"), s(c, "type"));
			card.put("associate", s(c, "associate"));
			card.put("altId", s(c, "altId"));
			if (fuel.size() == 3) {
				card.put("fuelBalance", str(fuel.get(0)));
				card.put("fuelExpiring", str(fuel.get(1)));
				card.put("fuelExpires", fmt("MM/dd/yyyy", day(Long.parseLong(str(fuel.get(2))))));
			}
		}
		for (Object o : list(seed.get("accounts"))) {
			Map<String, Object> a = map(o);
			Map<String, String> acc = newAccount(s(a, "userName"), s(a, "password"), "");
			for (String k : a.keySet()) if (PROFILE.contains(k) && !"password".equals(k)) acc.put(k, s(a, k));
			if (!s(a, "card").isEmpty()) linkCard(acc, s(a, "card"));
		}
	}

	private Map<String, String> newCard(String number, String lastName, String type) {
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("number", number);
		c.put("lastName", lastName);
		c.put("type", type);
		c.put("owner", "");
		c.put("fuelBalance", "0.00");
		c.put("fuelExpiring", "0.00");
		c.put("fuelExpires", fmt("MM/dd/yyyy", day(90)));
		cards.put(number, c);
		return c;
	}

	private Map<String, String> newAccount(String userName, String password, String facebookId) {
		Map<String, String> a = new LinkedHashMap<String, String>();
		for (String k : PROFILE) a.put(k, "");
		a.put("userName", userName);
		a.put("emailAddress", facebookId.isEmpty() ? userName : "");
		a.put("secret", password);
		a.put("facebookId", facebookId);
		a.put("customerAuthId", String.valueOf(nextId));
		a.put("nextgenAccountId", "NG" + nextId++);
		a.put("acceptEmail", "N");
		a.put("acceptMail", "N");
		a.put("acceptSms", "N");
		a.put("acceptPhone", "N");
		a.put("printCardRequest", "N");
		a.put("loyaltyCardPreferenceEnum", "UNASKED"); // not yet asked about a card
		accounts.add(a);
		return a;
	}

	Map<String, String> card(String number) {
		return cards.get(number);
	}

	/** The user name of the account holding this card, or null. */
	String ownerOf(String card) {
		Map<String, String> c = cards.get(card);
		return c == null || c.get("owner").isEmpty() ? null : c.get("owner");
	}

	private Map<String, String> byUser(String user) {
		for (Map<String, String> a : accounts)
			if (a.get("userName").equalsIgnoreCase(user) || (!a.get("emailAddress").isEmpty() && a.get("emailAddress").equalsIgnoreCase(user)))
				return a;
		return null;
	}

	/** The account these credentials open (user name or e-mail, and its password), or null. */
	Map<String, String> signIn(String user, String password) {
		Map<String, String> a = user == null ? null : byUser(user);
		return a != null && a.get("secret").equals(password) ? a : null;
	}

	/** The shopping-list services name the account by card number or user name. */
	Map<String, String> listUser(String userOrCard, String password) {
		String owner = ownerOf(userOrCard);
		return signIn(owner != null ? owner : userOrCard, password);
	}

	private Map<String, Object> profile(Map<String, String> a) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		Map<String, String> c = cards.get(a.get("loyaltyCardNumber"));
		for (String k : PROFILE) p.put(k, a.get(k));
		p.put("password", "");
		p.put("homePhone", a.get("homePhone").isEmpty() ? a.get("mobilePhone") : a.get("homePhone"));
		p.put("bannerId", catalog.bannerNo);
		p.put("bannerName", catalog.bannerName);
		p.put("cardType", c == null ? "" : c.get("type"));
		if (a.get("state").isEmpty()) p.put("state", null); // no state yet: JSON null, which the app's state picker skips
		return p;
	}

	private void linkCard(Map<String, String> a, String number) {
		unlinkCard(a);
		Map<String, String> c = cards.get(number);
		Map<String, String> old = byUser(c.get("owner"));
		if (old != null && old != a) old.put("loyaltyCardNumber", "");
		c.put("owner", a.get("userName"));
		a.put("loyaltyCardNumber", number);
	}

	private void unlinkCard(Map<String, String> a) {
		Map<String, String> c = cards.get(a.get("loyaltyCardNumber"));
		if (c != null) c.put("owner", "");
		a.put("loyaltyCardNumber", "");
	}

	/** Checks the app key sent as Token; null when it is right. */
	private Res token(Req r) {
		return r.h("Token").equals(guid) ? null : Res.fault(500, "300", "Authorization denied: unknown application token");
	}

	// ---------------------------------------------------------------- sign-in and sign-up

	/** GET /rest/account/login/{bannerId}/{NATIVE|FACEBOOK} with Basic user:password (Facebook: id:null). */
	Res login(Req r) {
		Res t = token(r);
		if (t != null) return t;
		String[] cred = r.basic();
		if (cred == null || !catalog.bannerNo.equals(r.seg(3))) return Res.fault(404, "404", "Account not found");
		if ("FACEBOOK".equalsIgnoreCase(r.seg(4))) {
			for (Map<String, String> a : accounts)
				if (a.get("facebookId").equals(cred[0])) return Res.json(200, Json.obj("newLogin", "false", "profile", profile(a)));
			if (cred[0].trim().isEmpty()) return Res.fault(404, "404", "Account not found");
			return Res.json(200, Json.obj("newLogin", "true", "profile", profile(newAccount(cred[0], cred[1], cred[0]))));
		}
		Map<String, String> a = signIn(cred[0], cred[1]);
		return a == null || !a.get("facebookId").isEmpty() ? Res.fault(404, "404", "Account not found") : Res.json(200, profile(a));
	}

	/** POST /rest/account/signup/NATIVE with Basic email:password and {"emailAddress","bannerId"}; 400 if it exists. */
	Res signUp(Req r) {
		Res t = token(r);
		if (t != null) return t;
		String[] cred = r.basic();
		Map<String, Object> body = Json.object(r.body);
		String email = body == null ? "" : s(body, "emailAddress").trim();
		if (cred == null || email.isEmpty() || !email.equalsIgnoreCase(cred[0]))
			return Res.fault(500, "301", "The e-mail address and the credentials must name the same account");
		if (!StubServer.emailSyntax(email)) return Res.fault(500, "302", "The e-mail address is not valid");
		if (cred[1].length() < 6) return Res.fault(500, "303", "The password must have at least 6 characters");
		if (byUser(email) != null) return Res.fault(400, "400", "An account already exists for " + email);
		return Res.json(200, profile(newAccount(email, cred[1], "")));
	}

	/** GET /rest/account/password/LOST_PASSWORD/{email}/{bannerId} : records the reset mail; 401 for an unknown e-mail. */
	Res resetPassword(Req r) {
		Res t = token(r);
		if (t != null) return t;
		Map<String, String> a = byUser(r.seg(4));
		if (a == null || !a.get("facebookId").isEmpty() || !"LOST_PASSWORD".equals(r.seg(3)))
			return Res.fault(401, "401", "No account uses " + r.seg(4));
		a.put("resetRequested", Http.now());
		return Res.json(200, Json.obj("result", "SUCCESS", "message", "A reset link was sent to " + a.get("emailAddress")));
	}

	/** GET /rest/account/changepassword/{customerAuthId} with Basic userName:newPassword */
	Res changePassword(Req r) {
		Res t = token(r);
		if (t != null) return t;
		String[] cred = r.basic();
		for (Map<String, String> a : accounts)
			if (a.get("customerAuthId").equals(r.seg(3)) && cred != null && a.get("userName").equalsIgnoreCase(cred[0])) {
				if (cred[1].length() < 6) return Res.fault(400, "303", "The password must have at least 6 characters");
				a.put("secret", cred[1]);
				return Res.json(200, Json.obj("result", "SUCCESS"));
			}
		return Res.fault(401, "401", "Unknown account");
	}

	// ---------------------------------------------------------------- profile

	/** PUT /rest/account/search/{bannerId}?cardNumber=&svuAssociateNumber=&lastName= or ?cardLessId=&lastName= */
	Res search(Req r) {
		Res t = token(r);
		if (t != null) return t;
		String last = r.q("lastName"), assoc = r.q("svuAssociateNumber");
		Map<String, String> c = null;
		if (!r.q("cardNumber").isEmpty()) {
			c = cards.get(r.q("cardNumber"));
		} else if (!digits(r.q("cardLessId")).isEmpty()) {
			String alt = digits(r.q("cardLessId"));
			for (Map<String, String> k : cards.values()) if (alt.equals(k.get("altId"))) c = k;
			for (Map<String, String> a : accounts) if (alt.equals(digits(a.get("cardLessId")))) c = cards.get(a.get("loyaltyCardNumber"));
		}
		if (c == null || (!isNull(last) && !last.trim().equalsIgnoreCase(c.get("lastName"))) || (!isNull(assoc) && !assoc.equals(c.get("associate"))))
			return Res.fault(500, "404", "No rewards card matches what was entered");
		return Res.json(200, Json.obj("loyaltyCardNumber", c.get("number"), "lastName", c.get("lastName"), "cardType", c.get("type")));
	}

	private static boolean isNull(String s) {
		return s == null || s.trim().isEmpty() || s.equalsIgnoreCase("null") || s.equalsIgnoreCase("NA");
	}

	/** POST /rest/account/update/{card}/{bannerId} with Basic and {"updateParameters":{...}}; the user comes from Basic. */
	Res update(Req r) {
		Res t = token(r);
		if (t != null) return t;
		String[] cred = r.basic();
		Map<String, String> a = cred == null ? null : signIn(cred[0], cred[1]);
		if (a == null) return Res.fault(401, "401", "Invalid user name or password");
		Map<String, Object> body = Json.object(r.body);
		if (body == null || !(body.get("updateParameters") instanceof Map)) return Res.fault(400, "952", "updateParameters is required");
		Map<String, String> u = new LinkedHashMap<String, String>();
		for (Map.Entry<String, Object> e : map(body.get("updateParameters")).entrySet()) u.put(e.getKey(), str(e.getValue()));
		boolean altIsPhone = "true".equalsIgnoreCase(catalog.config.get("PHONE_NUM_ALTID"));
		if (altIsPhone && u.containsKey("mobilePhone") && !u.containsKey("cardLessId")) u.put("cardLessId", u.get("mobilePhone"));
		// checks first, so a refused update changes nothing
		for (Map<String, String> o : accounts) {
			if (o == a) continue;
			if (u.containsKey("mobilePhone") && !digits(u.get("mobilePhone")).isEmpty() && digits(u.get("mobilePhone")).equals(digits(o.get("mobilePhone"))))
				return Res.fault(400, "954", "This phone number is already in use");
			if (u.containsKey("cardLessId") && !digits(u.get("cardLessId")).isEmpty() && digits(u.get("cardLessId")).equals(digits(o.get("cardLessId"))))
				return Res.fault(400, "953", "Card-less Id already in use");
		}
		if (u.containsKey("emailAddress") && !u.get("emailAddress").isEmpty()) {
			Map<String, String> o = byUser(u.get("emailAddress"));
			if (o != null && o != a) return Res.fault(400, "951", "This e-mail address is already in use");
		}
		if (u.containsKey("storeId") && !u.get("storeId").isEmpty() && !"-1".equals(u.get("storeId"))
				&& !catalog.stores.containsKey(Http.noZeros(u.get("storeId"))))
			return Res.fault(400, "958", "Store " + u.get("storeId") + " was not found");
		String card = u.containsKey("loyaltyCardNumber") ? u.get("loyaltyCardNumber").trim() : "";
		if (!card.isEmpty() && !card.equals(a.get("loyaltyCardNumber"))) {
			if (!cards.containsKey(card)) return Res.fault(400, "956", "Card " + card + " was not found");
			if (ownerOf(card) != null) return Res.fault(400, "957", "This card is already linked to another account");
		}
		String pref = u.containsKey("loyaltyCardPreferenceEnum") ? u.get("loyaltyCardPreferenceEnum").toUpperCase() : "";
		if (!pref.isEmpty() && !Arrays.asList("YES", "GETONE", "NO", "UNASKED").contains(pref)) return Res.fault(400, "959", "Unknown card preference " + pref);
		boolean mail = "Y".equalsIgnoreCase(u.get("printCardRequest"));
		for (String k : Arrays.asList("streetAddress", "city", "zipCode"))
			if (mail && (u.containsKey(k) ? u.get(k) : a.get(k)).trim().isEmpty()) return Res.fault(400, "960", "A mailing address is needed to mail a card");
		if (u.containsKey("emailAddress") && !u.get("emailAddress").isEmpty()) setEmail(a, u.get("emailAddress"));
		for (String k : UPDATABLE) if (u.containsKey(k)) a.put(k, "storeId".equals(k) ? Http.noZeros(u.get(k)) : u.get(k));
		if (!card.isEmpty()) linkCard(a, card);
		if (!pref.isEmpty()) a.put("loyaltyCardPreferenceEnum", pref);
		if ("NO".equals(pref)) unlinkCard(a);
		if ((mail || "GETONE".equals(pref)) && a.get("loyaltyCardNumber").isEmpty()) {
			Map<String, String> c = newCard(String.valueOf(nextCard++), a.get("lastName"), "REWARDS");
			c.put("altId", digits(a.get("cardLessId")));
			linkCard(a, c.get("number"));
		}
		if (mail) {
			a.put("printCardRequest", "Y");
			Map<String, String> c = cards.get(a.get("loyaltyCardNumber"));
			c.put("mailTo", a.get("firstName") + " " + a.get("lastName") + ", " + a.get("streetAddress") + ", " + a.get("city") + " " + a.get("zipCode"));
			c.put("mailRequested", Http.now());
		}
		return Res.json(200, profile(a));
	}

	/** GET /rest/account/link/{wantedCard}/{loggedInCard}/{bannerId} with Basic: the card moves onto this account. */
	Res link(Req r) {
		Res t = token(r);
		if (t != null) return t;
		String[] cred = r.basic();
		Map<String, String> a = cred == null ? null : signIn(cred[0], cred[1]);
		if (a == null) return Res.fault(401, "401", "Invalid user name or password");
		if (!cards.containsKey(r.seg(3))) return Res.fault(500, "956", "Card " + r.seg(3) + " was not found");
		linkCard(a, r.seg(3));
		return Res.json(200, profile(a));
	}

	/** A native account signs in with its e-mail address as its user name: the two change together. */
	private static void setEmail(Map<String, String> a, String email) {
		if (a.get("userName").equalsIgnoreCase(a.get("emailAddress"))) a.put("userName", email);
		a.put("emailAddress", email);
	}

	/** POST /rest/account/modify with Basic and {firstName, lastName, newEmailAddress, alternateId} (any key case); an e-mail another account uses is a 500 fault. */
	Res modify(Req r) {
		Res t = token(r);
		if (t != null) return t;
		String[] cred = r.basic();
		Map<String, String> a = cred == null ? null : signIn(cred[0], cred[1]);
		if (a == null) return Res.fault(401, "401", "Invalid user name or password");
		Map<String, Object> body = Json.object(r.body);
		if (body == null) return Res.fault(400, "400", "A JSON body is required");
		Map<String, String> u = new LinkedHashMap<String, String>();
		for (Map.Entry<String, Object> e : body.entrySet()) u.put(e.getKey().toLowerCase(), str(e.getValue()));
		String email = u.get("newemailaddress"), alt = digits(u.get("alternateid"));
		if (email != null && !email.isEmpty()) {
			Map<String, String> o = byUser(email);
			if (!StubServer.emailSyntax(email)) return Res.fault(400, "400", "The e-mail address can't be used");
			if (o != null && o != a) return Res.fault(500, "951", "This e-mail address is already in use");
		}
		for (Map<String, String> o : accounts)
			if (o != a && !alt.isEmpty() && alt.equals(digits(o.get("cardLessId")))) return Res.fault(400, "953", "Card-less Id already in use");
		if (u.containsKey("firstname")) a.put("firstName", u.get("firstname"));
		if (u.containsKey("lastname")) a.put("lastName", u.get("lastname"));
		if (email != null && !email.isEmpty()) setEmail(a, email);
		if (!alt.isEmpty()) a.put("cardLessId", alt);
		return Res.json(200, profile(a));
	}

	// ---------------------------------------------------------------- fuel rewards

	/** GET /dm/customer-rewards/banners/{bannerId}/customers/{card} with Authorization: Basic REWARDS_KEY */
	Res fuel(Req r) {
		if (!r.h("Authorization").equals("Basic " + rewardsKey)) return Res.json(401, Json.obj("error", "unauthorized"));
		Map<String, String> c = cards.get(r.seg(5));
		if (c == null || !catalog.bannerNo.equals(r.seg(3))) return Res.json(404, Json.obj("error", "No rewards for this card"));
		return Res.json(200, Json.obj("cardNumber", c.get("number"), "rewards", Json.obj("fuel", Json.obj("currentBalance", c.get("fuelBalance"),
				"expirationAmount", c.get("fuelExpiring"), "expirationDate", c.get("fuelExpires")))));
	}

	// ---------------------------------------------------------------- push devices

	/** POST (register, needs pushToken) or PUT (update by deviceId) /rest/pushnotification/register with Bearer KEY. */
	Res push(Req r) {
		if (!r.h("Authorization").equals("Bearer " + guid)) return Res.fault(401, "401", "Unauthorized");
		Map<String, Object> body = Json.object(r.body);
		if (body == null) return Res.fault(400, "400", "A JSON body is required");
		Map<String, Object> d = null;
		if ("POST".equals(r.method)) {
			if (s(body, "pushToken").isEmpty()) return Res.fault(400, "400", "pushToken is required");
			for (Map<String, Object> o : devices.values()) if (s(o, "pushToken").equals(s(body, "pushToken"))) d = o;
			if (d == null) {
				d = new LinkedHashMap<String, Object>();
				d.put("deviceId", nextDevice);
				devices.put(nextDevice++, d);
			}
		} else {
			d = devices.get((long) i(body, "deviceId"));
			if (d == null) return Res.fault(404, "404", "Device " + s(body, "deviceId") + " is not registered");
		}
		for (Map.Entry<String, Object> e : body.entrySet()) if (!"deviceId".equals(e.getKey())) d.put(e.getKey(), e.getValue());
		if (!body.containsKey("customer") && "PUT".equals(r.method)) d.remove("customer");
		d.put("modified", Http.now());
		return Res.json(200, Json.obj("data", Json.obj("Registration", Json.obj("deviceId", d.get("deviceId"),
				"deviceOsVersion", s(d, "deviceOsVersion"), "pushStatus", s(d, "pushStatus"), "deviceStatus", s(d, "deviceStatus"),
				"loginId", s(map(d.get("customer")), "loginId")))));
	}
}
