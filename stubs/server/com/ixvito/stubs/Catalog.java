package com.ixvito.stubs;

import static com.ixvito.stubs.Http.day;
import static com.ixvito.stubs.Http.el;
import static com.ixvito.stubs.Http.esc;
import static com.ixvito.stubs.Http.fmt;
import static com.ixvito.stubs.Http.i;
import static com.ixvito.stubs.Http.list;
import static com.ixvito.stubs.Http.map;
import static com.ixvito.stubs.Http.noZeros;
import static com.ixvito.stubs.Http.s;
import static com.ixvito.stubs.Http.str;
import static com.ixvito.stubs.Http.strings;

import com.ixvito.stubs.Http.Req;
import com.ixvito.stubs.Http.Res;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the retailer's catalogue services: banner configuration (XML), stores (XML and JSON),
 * digital coupons and the clips per card, the UPC catalogue, the pharmacy's prescriptions and refill
 * orders, and the weekly-ad flyer API (publications, flyer items, product detail).
 */
final class Catalog {
	final String bannerNo, bannerKey, bannerName;
	final Map<String, String> config = new LinkedHashMap<String, String>();
	private final Map<String, Object> groupConfig, promo;
	final Map<String, Map<String, Object>> stores = new LinkedHashMap<String, Map<String, Object>>();
	/** coupons by their full id (11-character base + MMddyyyy of the end date) */
	private final Map<String, Map<String, Object>> coupons = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, Set<String>> clips = new HashMap<String, Set<String>>();
	private final Map<String, String> upcs = new HashMap<String, String>();
	private final List<Map<String, Object>> prescriptions = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> flyers = new ArrayList<Map<String, Object>>();
	private final String pharmacyKey;
	Lists lists;

	Catalog(Map<String, Object> seed) {
		Map<String, Object> b = map(seed.get("banner"));
		bannerNo = s(b, "no");
		bannerKey = s(b, "key");
		bannerName = s(b, "name");
		for (Map.Entry<String, Object> e : map(b.get("config")).entrySet()) config.put(e.getKey(), str(e.getValue()));
		groupConfig = map(b.get("storeGroups"));
		promo = map(b.get("promo"));
		for (Object o : list(seed.get("stores"))) stores.put(s(map(o), "id"), map(o));
		for (Object o : list(seed.get("coupons"))) {
			Map<String, Object> c = map(o);
			Date end = day(i(c, "to"));
			c.put("couponId", s(c, "id") + fmt("MMddyyyy", end));
			c.put("startOn", fmt("MM/dd/yyyy", day(i(c, "from"))));
			c.put("endOn", fmt("MM/dd/yyyy", end));
			c.put("end", end);
			coupons.put(s(c, "couponId"), c);
		}
		for (Object o : list(seed.get("clips"))) {
			Map<String, Object> c = couponByBase(s(map(o), "coupon"));
			if (c != null) clipsOf(s(map(o), "card")).add(s(c, "couponId"));
		}
		for (Map.Entry<String, Object> e : map(seed.get("upcs")).entrySet()) upcs.put(e.getKey(), str(e.getValue()));
		for (Object o : list(seed.get("prescriptions"))) prescriptions.add(map(o));
		for (Object o : list(seed.get("flyers"))) flyers.add(map(o));
		pharmacyKey = s(map(seed.get("keys")), "pharmacy");
	}

	// ---------------------------------------------------------------- banner configuration (XML)

	/** GET /rest/banner/config/{bannerNo}?storeGroupId= : the BannerConfiguration the SAX engine reads. */
	Res bannerConfig(Req r) {
		if (!bannerNo.equals(r.seg(3)))
			return Res.xml(404, "<BannerConfigurationResponse><Message>Unknown banner " + esc(r.seg(3)) + "</Message></BannerConfigurationResponse>");
		StringBuilder x = new StringBuilder("<BannerConfigurationResponse><BannerConfiguration bannerId=\"" + esc(bannerNo) + "\">");
		x.append(el("bannerName", bannerName));
		for (Map.Entry<String, String> e : bannerConfig(r.q("storeGroupId")).entrySet())
			x.append(el("configurationCode", e.getKey())).append(el("configurationValue", e.getValue()));
		x.append("<promoList>");
		for (String size : strings(promo.get("sizes")))
			x.append(el("imageSize", size)).append(el("imageUrl", r.base + "/images/promo-" + size + ".png"));
		x.append(el("webPageUrl", r.base + s(promo, "page"))).append(el("status", "ACTIVE"))
				.append(el("startDate", fmt("MM/dd/yyyy", day(i(promo, "from")))))
				.append(el("endDate", fmt("MM/dd/yyyy", day(i(promo, "to")))))
				.append(el("description", s(promo, "description"))).append("</promoList>");
		return Res.xml(200, x.append("</BannerConfiguration></BannerConfigurationResponse>").toString());
	}

	/** The banner's codes with the store group's overrides applied. */
	Map<String, String> bannerConfig(String storeGroup) {
		Map<String, String> m = new LinkedHashMap<String, String>(config);
		for (Map.Entry<String, Object> e : map(groupConfig.get(storeGroup)).entrySet()) m.put(e.getKey(), str(e.getValue()));
		return m;
	}

	// ---------------------------------------------------------------- stores

	/** GET /rest/store/xml/{id}?banner={key} : storeList XML; a Message element when there is no such store. */
	Res storeXml(Req r) {
		Map<String, Object> st = stores.get(noZeros(r.seg(3)));
		if (st == null || (!r.q("banner").isEmpty() && !r.q("banner").equalsIgnoreCase(bannerKey)))
			return Res.xml(404, "<storeLocatorResponse><Message>Store " + esc(r.seg(3)) + " was not found</Message></storeLocatorResponse>");
		StringBuilder x = new StringBuilder("<storeLocatorResponse>").append(el("totalNumberOfRecords", 1)).append("<storeList>");
		x.append(el("id", s(st, "id"))).append(el("name", s(st, "name"))).append(el("address1", s(st, "address")))
				.append(el("city", s(st, "city"))).append(el("state", s(st, "state"))).append(el("zipCode", s(st, "zipCode")))
				.append(el("lat", s(st, "latitude"))).append(el("lon", s(st, "longitude"))).append(el("lng", s(st, "longitude")))
				.append(el("phone", s(st, "phone"))).append(el("pharmacyPhone", s(st, "pharmacyPhone")));
		for (String h : strings(st.get("hours"))) x.append(el("groceryHours", h));
		for (String h : strings(st.get("pharmacyHours"))) x.append(el("pharmacyHours", h));
		return Res.xml(200, x.append("</storeList></storeLocatorResponse>").toString());
	}

	/** GET /rest/store/{id} : one store as JSON (StoreList). */
	Res storeJson(Req r) {
		Map<String, Object> st = stores.get(noZeros(r.seg(2)));
		return st == null ? Res.fault(404, "404", "Store " + r.seg(2) + " was not found") : Res.json(200, storeObject(st, null));
	}

	private Map<String, Object> storeObject(Map<String, Object> st, Double distance) {
		Map<String, Object> m = Json.obj("id", s(st, "id"), "name", s(st, "name"), "address", s(st, "address"), "city", s(st, "city"),
				"state", s(st, "state"), "zipCode", s(st, "zipCode"), "phone", s(st, "phone"), "pharmacyPhone", s(st, "pharmacyPhone"),
				"latitude", s(st, "latitude"), "longitude", s(st, "longitude"), "hours", strings(st.get("hours")),
				"pharmacyHours", strings(st.get("pharmacyHours")), "features", strings(st.get("features")),
				"storeGroups", strings(st.get("storeGroups")));
		if (distance != null) m.put("distance", Math.round(distance * 100) / 100.0);
		return m;
	}

	/**
	 * GET /rest/store/search[/{bannerKey}]?latitude=&longitude=&displayCount=&page=&bannerid= : the banner's
	 * stores nearest first, one page of displayCount.
	 */
	Res storeSearch(Req r) {
		String key = r.seg(3);
		if ((!key.isEmpty() && !key.equalsIgnoreCase(bannerKey)) || (!r.q("bannerid").isEmpty() && !r.q("bannerid").equals(bannerNo)))
			return Res.json(200, Json.obj("totalRecords", 0, "storeList", new ArrayList<Object>()));
		final double lat, lng;
		try {
			lat = Double.parseDouble(r.q("latitude"));
			lng = Double.parseDouble(r.q("longitude"));
		} catch (NumberFormatException e) {
			return Res.fault(400, "400", "latitude and longitude must be numbers");
		}
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(stores.values());
		final Map<Map<String, Object>, Double> dist = new HashMap<Map<String, Object>, Double>();
		for (Map<String, Object> st : all)
			dist.put(st, miles(lat, lng, Double.parseDouble(s(st, "latitude")), Double.parseDouble(s(st, "longitude"))));
		Collections.sort(all, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(dist.get(a), dist.get(b));
			}
		});
		int count = Math.max(1, parseInt(r.q("displayCount"), 50)), page = Math.max(1, parseInt(r.q("page"), 1));
		List<Object> out = new ArrayList<Object>();
		for (int k = (page - 1) * count; k < Math.min(all.size(), page * count); k++) out.add(storeObject(all.get(k), dist.get(all.get(k))));
		return Res.json(200, Json.obj("totalRecords", all.size(), "storeList", out));
	}

	static double miles(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static int parseInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	// ---------------------------------------------------------------- coupons

	private Set<String> clipsOf(String card) {
		Set<String> s = clips.get(card);
		if (s == null) clips.put(card, s = new LinkedHashSet<String>());
		return s;
	}

	private Map<String, Object> couponByBase(String base) {
		for (Map<String, Object> c : coupons.values()) if (s(c, "id").equals(base)) return c;
		return null;
	}

	private boolean current(Map<String, Object> c) {
		return !((Date) c.get("end")).before(day(0));
	}

	/**
	 * GET /rest/couponws/getCoupons|getDetailedCoupons/{bannerId}/{storeId}[?digitalId=] : the coupons that
	 * have not ended, for the store, with onCard per card; targeted coupons only for their cards.
	 */
	Res coupons(Req r, Accounts accounts) {
		if (!bannerNo.equals(r.seg(3))) return Res.fault(404, "404", "Unknown banner " + r.seg(3));
		String card = r.q("digitalId"), store = r.seg(4);
		Set<String> onCard = clips.containsKey(card) ? clips.get(card) : Collections.<String>emptySet();
		String owner = accounts.ownerOf(card);
		List<Object> out = new ArrayList<Object>();
		Map<String, Integer> facets = new TreeMap<String, Integer>();
		for (Map<String, Object> c : coupons.values()) {
			if (!current(c)) continue;
			if (c.containsKey("stores") && !strings(c.get("stores")).contains(store)) continue;
			if (c.containsKey("targeted") && !strings(c.get("targeted")).contains(card)) continue;
			String id = s(c, "couponId");
			String base = s(c, "id");
			Map<String, Object> m = Json.obj("couponId", id, "startOn", s(c, "startOn"), "endOn", s(c, "endOn"), "linkUrl", "",
					"logoUrl", r.base + "/images/coupon-" + base + ".png", "purchaseDescription", s(c, "description"),
					"savingsValueStatement", s(c, "statement"), "value", s(c, "value"), "displayName", s(c, "name"),
					"displayValue", String.valueOf(Math.round(Double.parseDouble(s(c, "value")) * 100)), "valassisOfferId", "",
					"channel", "DIGITAL", "couponType", s(c, "type"), "rank", s(c, "rank"),
					"onList", owner != null && lists.hasCoupon(owner, base),
					"onCard", onCard.contains(id), "printable", false, "cardable", true, "redeemed", false,
					"targeted", c.containsKey("targeted"), "hasLegalTerms", c.containsKey("legal"),
					"category", strings(c.get("category")), "upcs", strings(c.get("upcs")));
			out.add(m);
			for (String cat : strings(c.get("category"))) facets.put(cat, facets.containsKey(cat) ? facets.get(cat) + 1 : 1);
		}
		StringBuilder f = new StringBuilder();
		for (Map.Entry<String, Integer> e : facets.entrySet()) f.append(f.length() > 0 ? ";" : "").append(e.getKey()).append(':').append(e.getValue());
		return Res.json(200, Json.obj("searchResults", out, "totalMatches", String.valueOf(out.size()), "facetResults", f.toString()));
	}

	/** GET /rest/couponws/legalterms/{bannerId}/{couponId} */
	Res legalTerms(Req r) {
		Map<String, Object> c = coupons.get(r.seg(4));
		if (c == null || !c.containsKey("legal")) return Res.fault(404, "404", "No legal terms for coupon " + r.seg(4));
		return Res.json(200, Json.obj("couponId", r.seg(4), "details", s(c, "legal")));
	}

	/** GET /rest/couponws/addCouponToDigitalId/{bannerId}/{cardNumber}/{couponId}/{storeId} : the clip. */
	Res clip(Req r, Accounts accounts) {
		String card = r.seg(4), id = r.seg(5);
		Map<String, Object> c = coupons.get(id);
		if (!bannerNo.equals(r.seg(3))) return Res.fault(404, "404", "Unknown banner " + r.seg(3));
		if (accounts.card(card) == null) return Res.fault(404, "404", "Card " + card + " was not found");
		if (c == null || !current(c)) return Res.fault(404, "404", "Coupon " + id + " is not available");
		if (c.containsKey("targeted") && !strings(c.get("targeted")).contains(card)) return Res.fault(403, "403", "Coupon " + id + " is not offered to this card");
		clipsOf(card).add(id);
		return Res.json(200, Json.obj("result", "SUCCESS", "cardNumber", card, "couponId", id, "couponsOnCard", clipsOf(card).size()));
	}

	// ---------------------------------------------------------------- UPC catalogue

	/** GET /services/UpcWebService/upcLookup/{bannerId}/{storeId}?upc= : upc to product description (leading zeros ignored). */
	Res upcLookup(Req r) {
		if (!bannerNo.equals(r.seg(3))) return Res.xml(404, "<Error><Message>Unknown banner " + esc(r.seg(3)) + "</Message></Error>");
		String want = noZeros(Http.digits(r.q("upc")));
		String ns = "http://controller.proxy.mobile.grocer.example";
		for (Map.Entry<String, String> e : upcs.entrySet())
			if (!want.isEmpty() && noZeros(e.getKey()).equals(want))
				return Res.xml(200, "<ns:upcLookupResponse xmlns:ns=\"" + ns + "\"><ns:return><upcLookup>" + el("description", e.getValue())
						+ el("upc", e.getKey()) + "</upcLookup></ns:return></ns:upcLookupResponse>");
		return Res.xml(404, "<Error><Message>No product for UPC " + esc(r.q("upc")) + "</Message></Error>");
	}

	// ---------------------------------------------------------------- pharmacy

	private Map<String, Object> prescription(String store, String rx, String phone) {
		for (Map<String, Object> p : prescriptions)
			if (noZeros(s(p, "store")).equals(noZeros(store)) && noZeros(s(p, "rx")).equals(noZeros(rx))
					&& (phone == null || s(p, "phone").equals(phone)))
				return p;
		return null;
	}

	/** GET /rest/pharmacy/refill/{pharmacy}/{rx}/{phone last 4} with Authorization: apikey KEY */
	Res validatePrescription(Req r) {
		if (!r.h("Authorization").equals("apikey " + pharmacyKey)) return Res.fault(401, "401", "Invalid API key");
		Map<String, Object> p = prescription(r.seg(3), r.seg(4), r.seg(5));
		if (p == null)
			return Res.json(200, Json.obj("result", "FAILURE", "faultCode", "1002",
					"message", "We could not find a prescription with that Rx number for this pharmacy and phone number."));
		Map<String, Object> st = stores.get(noZeros(s(p, "store")));
		Map<String, Object> m = Json.obj("storeName", s(st, "name"), "storeAddress", s(st, "address"), "storeCity", s(st, "city"),
				"storeState", s(st, "state"), "drugName", s(p, "drug"), "result", "SUCCESS", "refillsRemaining", i(p, "refills"),
				"newScriptNum", s(p, "rx"));
		if (i(p, "refills") <= 0) {
			m.put("result", "FAILURE");
			m.put("faultCode", "1001");
			m.put("message", "This prescription does not have any refills remaining. Would you like us to contact your prescriber for a new prescription?");
		}
		return Res.json(200, m);
	}

	/** POST /rest/pharmacy/submitorder : 201 with result SUCCESS, refills taken off; a fault otherwise. */
	Res submitOrder(Req r) {
		if (!r.h("Authorization").equals("apikey " + pharmacyKey)) return Res.fault(401, "401", "Invalid API key");
		Map<String, Object> body = Json.object(r.body);
		if (body == null || s(body, "store").isEmpty()) return Res.fault(400, "400", "store is required");
		String store = s(body, "store"), pickup = s(body, "pickupDate");
		List<Object> lines = list(map(map(map(body.get("prescriptionList")).get("refillPrescriptions"))).get("refill"));
		if (lines.isEmpty()) return Res.fault(400, "400", "no prescriptions in the order");
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Object o : lines) {
			Map<String, Object> p = prescription(store, s(map(o), "prescriptionNumber"), null);
			String fault = p == null ? "1002" : i(p, "refills") <= 0 ? "1001" : null;
			if (fault != null) {
				String msg = "Prescription " + s(map(o), "prescriptionNumber") + (p == null ? " was not found at this pharmacy." : " has no refills remaining.");
				return Res.json(201, Json.obj("result", "FAILURE", "faultCode", fault, "message", msg, "FaultCode", fault, "Message", msg));
			}
			found.add(p);
		}
		for (Map<String, Object> p : found) p.put("refills", i(p, "refills") - 1);
		Date ready = "0".equals(pickup) ? new Date(System.currentTimeMillis() + 2 * 3600 * 1000L) : new Date(day(1).getTime() + 10 * 3600 * 1000L);
		Map<String, Object> order = Json.obj("orderNumber", String.valueOf(90001 + orders.size()), "store", store, "pickupDate", pickup,
				"readyAt", fmt("MM/dd/yyyy hh:mm a", ready), "lines", lines, "status", "SUBMITTED");
		orders.add(order);
		return Res.json(201, Json.obj("result", "SUCCESS", "message", "Your order " + s(order, "orderNumber") + " will be ready " + s(order, "readyAt") + ".",
				"orderNumber", s(order, "orderNumber")));
	}

	// ---------------------------------------------------------------- weekly-ad flyer API

	private static String iso(Date d) {
		return fmt("yyyy-MM-dd'T'HH:mm:ss", d) + "+00:00";
	}

	/** GET /flyerkit/v2.0/publications/{merchant}?store_code=&access_token= : the store's current and coming flyers; 422 if none. */
	Res publications(Req r) {
		if (r.q("access_token").isEmpty()) return Res.json(401, Json.obj("error", "access_token is required"));
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> f : flyers) {
			if (!strings(f.get("stores")).contains(noZeros(r.q("store_code"))) || day(i(f, "to") + 1).before(new Date())) continue;
			String thumb = r.base + "/images/l_flyer-" + s(f, "id") + ".png";
			out.add(Json.obj("id", i(f, "id"), "merchant", r.seg(3), "name", s(f, "name"), "external_display_name", s(f, "display"),
					"flyer_type", s(f, "type"), "valid_from", iso(day(i(f, "from"))), "valid_to", iso(day(i(f, "to"))),
					"available_from", iso(day(i(f, "from") - 1)), "available_to", iso(day(i(f, "to"))),
					"thumbnail_image_url", thumb, "first_page_thumbnail_url", thumb));
		}
		if (out.isEmpty()) return Res.json(422, Json.obj("error", "Store " + r.q("store_code") + " has no current weekly ad"));
		return Res.json(200, out);
	}

	private Map<String, Object> flyer(int id) {
		for (Map<String, Object> f : flyers) if (i(f, "id") == id) return f;
		return null;
	}

	/** One flyer item as the API gives it; coupon items carry sku "cpn"+coupon base and the coupon's end date, other items a null sku. */
	private Map<String, Object> item(Req r, Map<String, Object> f, Map<String, Object> it) {
		Map<String, Object> c = couponByBase(s(it, "coupon"));
		Date to = c != null ? (Date) c.get("end") : day(i(f, "to"));
		List<Object> box = list(it.get("box"));
		Map<String, Object> m = Json.obj("id", i(it, "id"), "flyer_id", i(f, "id"), "name", s(it, "name"),
				"sku", c != null ? "cpn" + s(c, "id") : null, "valid_from", iso(day(i(f, "from"))), "valid_to", iso(to),
				"item_type", i(it, "type"), "web_url", it.containsKey("web") ? r.base + s(it, "web") : "",
				"description", s(it, "description"), "large_image_url", r.base + "/images/item-" + s(it, "id") + ".png",
				"pre_price_text", s(it, "pre"), "price_text", s(it, "price"), "post_price_text", s(it, "post"),
				"sale_story", s(it, "story"), "left", box.size() > 0 ? box.get(0) : 0, "top", box.size() > 1 ? box.get(1) : 0,
				"width", box.size() > 2 ? box.get(2) : 0, "height", box.size() > 3 ? box.get(3) : 0, "percent_off", i(it, "pct"));
		return m;
	}

	/** GET /flyerkit/v2.0/publication/{flyerId}/products?access_token=&display_type= */
	Res flyerItems(Req r) {
		if (r.q("access_token").isEmpty()) return Res.json(401, Json.obj("error", "access_token is required"));
		Map<String, Object> f = flyer(parseInt(r.seg(3), -1));
		if (f == null) return Res.json(404, Json.obj("error", "No publication " + r.seg(3)));
		List<String> types = r.q("display_type").isEmpty() ? null : Arrays.asList(r.q("display_type").split(","));
		List<Object> out = new ArrayList<Object>();
		for (Object o : list(f.get("items")))
			if (types == null || types.contains(s(map(o), "type"))) out.add(item(r, f, map(o)));
		return Res.json(200, out);
	}

	/** GET /flyerkit/v2.0/product/{itemId}?access_token= : one item's detail (WeeklyAdItemResponse). */
	Res product(Req r) {
		if (r.q("access_token").isEmpty()) return Res.json(401, Json.obj("error", "access_token is required"));
		for (Map<String, Object> f : flyers)
			for (Object o : list(f.get("items")))
				if (s(map(o), "id").equals(r.seg(3))) {
					Map<String, Object> m = item(r, f, map(o));
					m.put("image_url", m.get("large_image_url"));
					m.put("cutout_image_url", m.get("large_image_url"));
					m.put("current_price", s(map(o), "price"));
					m.put("page", 1);
					m.put("disclaimer_text", "Prices valid " + fmt("MM/dd", day(i(f, "from"))) + " - " + fmt("MM/dd", day(i(f, "to"))) + ".");
					m.put("reviews", new ArrayList<Object>());
					return Res.json(200, m);
				}
		return Res.json(404, Json.obj("error", "No product " + r.seg(3)));
	}
}
