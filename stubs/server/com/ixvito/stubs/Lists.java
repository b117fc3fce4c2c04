/*
 * Keeps each account's shopping lists in memory and answers the list operations with XML wrapped
 * in an ns:...Response and ns:return envelope. The constructor loads lists and items from the
 * seed's lists array; after that each request handler first resolves the user through
 * Accounts.listUser and replies 401 when that gives null. A list is a LinkedHashMap holding an
 * items list of string maps; list ids count up from 9001 and item line numbers from 1, both shared
 * by all users. Reading an account's lists creates an active "My Shopping List" when it has none,
 * active() marks the newest list Active when no list is, and newList with active set or activate
 * marks every other list InActive. synchronize applies deletes by listLineNumber, then updates
 * matched by itemLineNumber, then adds, and only items carrying an itemText are added. Item fields
 * are taken from the request XML by regular expression, with the text "null" read as empty.
 */
package com.ixvito.stubs;

import static com.ixvito.stubs.Http.el;
import static com.ixvito.stubs.Http.list;
import static com.ixvito.stubs.Http.map;
import static com.ixvito.stubs.Http.s;

import com.ixvito.stubs.Http.Req;
import com.ixvito.stubs.Http.Res;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the retailer's shopping-list web service (Axis2-style XML replies with an ns: prefix):
 * every account's lists and their items, exactly one list active per account.
 */
final class Lists {
	private static final String NS_MOBILE = "http://controller.proxy.mobile.ixvito.com";
	private static final String NS_PROXY = "http://controller.proxy.example";
	private static final Pattern ITEM = Pattern.compile("<Item>(.*?)</Item>", Pattern.DOTALL);
	private static final Pattern FIELD = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL);
	private static final Pattern LINE = Pattern.compile("<listLineNumber>\\s*(\\d+)\\s*</listLineNumber>");
	/** Item fields in the order of the reply. */
	private static final String[] OUT = {"attributeCode", "productCode", "attributeId", "itemDescription", "expirationDate", "itemCreateDate",
			"startDate", "attributeValue", "itemStatus", "itemText", "displayOrder", "purchaseFlag", "imgUrl", "quantity", "salePrice",
			"adStatus", "scanner", "upcCode", "listLineNumber"};

	private final Accounts accounts;
	private final String bannerNo;
	/** user name to that account's lists; each list is a field map with an "items" list */
	private final Map<String, List<Map<String, Object>>> byUser = new LinkedHashMap<String, List<Map<String, Object>>>();
	private long nextList = 9001, nextLine = 1;

	Lists(Map<String, Object> seed, Accounts accounts, String bannerNo) {
		this.accounts = accounts;
		this.bannerNo = bannerNo;
		for (Object o : list(seed.get("lists"))) {
			Map<String, Object> l = newList(s(map(o), "user"), s(map(o), "name"), Boolean.TRUE.equals(map(o).get("active")));
			for (Object i : list(map(o).get("items"))) {
				Map<String, String> item = new LinkedHashMap<String, String>();
				for (Map.Entry<String, Object> e : map(i).entrySet()) item.put(e.getKey(), Http.str(e.getValue()));
				addItem(l, item);
			}
		}
	}

	private List<Map<String, Object>> listsOf(String user) {
		List<Map<String, Object>> l = byUser.get(user);
		if (l == null) byUser.put(user, l = new ArrayList<Map<String, Object>>());
		return l;
	}

	private Map<String, Object> newList(String user, String name, boolean active) {
		Map<String, Object> l = new LinkedHashMap<String, Object>();
		l.put("listId", String.valueOf(nextList++));
		l.put("description", name);
		l.put("status", active ? "Active" : "InActive");
		l.put("createDate", Http.now());
		l.put("modifiedDate", Http.now());
		l.put("userName", user);
		l.put("items", new ArrayList<Map<String, String>>());
		if (active) for (Map<String, Object> o : listsOf(user)) o.put("status", "InActive");
		listsOf(user).add(l);
		return l;
	}

	/** The account's lists; an account that has none gets an active "My Shopping List". */
	private List<Map<String, Object>> lists(String user) {
		if (listsOf(user).isEmpty()) newList(user, "My Shopping List", true);
		return listsOf(user);
	}

	private Map<String, Object> active(String user) {
		for (Map<String, Object> l : lists(user)) if ("Active".equals(l.get("status"))) return l;
		Map<String, Object> l = lists(user).get(lists(user).size() - 1);
		l.put("status", "Active");
		return l;
	}

	private Map<String, Object> find(String user, String id) {
		for (Map<String, Object> l : lists(user)) if (l.get("listId").equals(id)) return l;
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> items(Map<String, Object> l) {
		return (List<Map<String, String>>) l.get("items");
	}

	/** True when one of the user's lists holds the coupon (as a clipped weekly-ad coupon item). */
	boolean hasCoupon(String user, String couponBase) {
		for (Map<String, Object> l : listsOf(user))
			for (Map<String, String> i : items(l))
				if (("cpn" + couponBase).equals(i.get("productCode"))) return true;
		return false;
	}

	private Map<String, String> addItem(Map<String, Object> l, Map<String, String> in) {
		Map<String, String> i = new LinkedHashMap<String, String>();
		i.put("listLineNumber", String.valueOf(nextLine++));
		i.put("itemCreateDate", Http.now());
		i.put("itemStatus", "0");
		i.put("quantity", "1");
		i.put("purchaseFlag", "false");
		i.put("scanner", "false");
		i.put("displayOrder", "0");
		i.putAll(in);
		items(l).add(i);
		return i;
	}

	/** The fields of one request Item, as sent. */
	private static Map<String, String> fields(String xml) {
		Map<String, String> f = new LinkedHashMap<String, String>();
		Matcher m = FIELD.matcher(xml);
		while (m.find()) f.put(m.group(1), m.group(2).trim());
		return f;
	}

	/** The item fields of one request Item (itemName and description arrive URL-encoded). */
	private static Map<String, String> parseItem(Map<String, String> f) {
		Map<String, String> i = new LinkedHashMap<String, String>();
		put(i, "itemText", Http.form("x=" + get(f, "itemName")).get("x"));
		put(i, "itemDescription", Http.form("x=" + get(f, "description")).get("x"));
		put(i, "productCode", get(f, "availableOnlineProdCode"));
		put(i, "attributeCode", get(f, "availableOnlineProdCode"));
		put(i, "attributeId", get(f, "itemListingId"));
		put(i, "expirationDate", f.containsKey("expirationDate") ? get(f, "expirationDate") : get(f, "modifieddate"));
		put(i, "startDate", get(f, "startDate"));
		put(i, "salePrice", get(f, "salePrice"));
		put(i, "upcCode", get(f, "upcCode"));
		put(i, "imgUrl", get(f, "imgUrl"));
		if (get(f, "quantity").matches("\\d+")) i.put("quantity", get(f, "quantity"));
		if (get(f, "displayOrder").matches("-?\\d+")) i.put("displayOrder", get(f, "displayOrder"));
		if (f.containsKey("purchaseFlag")) i.put("purchaseFlag", String.valueOf("true".equalsIgnoreCase(get(f, "purchaseFlag"))));
		if (f.containsKey("scanner")) i.put("scanner", String.valueOf("true".equalsIgnoreCase(get(f, "scanner"))));
		String sku = get(f, "availableOnlineProdCode");
		if (sku.startsWith("cpn")) i.put("adStatus", "0");
		else if (!get(f, "itemListingId").isEmpty()) i.put("adStatus", "1");
		return i;
	}

	private static String get(Map<String, String> f, String k) {
		String v = f.get(k);
		return v == null || v.equalsIgnoreCase("null") ? "" : v;
	}

	private static void put(Map<String, String> m, String k, String v) {
		if (v != null && !v.isEmpty()) m.put(k, v);
	}

	// ---------------------------------------------------------------- XML replies

	private static Res reply(String op, String ns, String inner) {
		return Res.xml(200, "<ns:" + op + "Response xmlns:ns=\"" + ns + "\"><ns:return>" + inner + "</ns:return></ns:" + op + "Response>");
	}

	private static Res denied() {
		return Res.xml(401, "<Error><Message>Invalid user name or password</Message></Error>");
	}

	private static String listHead(Map<String, Object> l) {
		return el("description", l.get("description")) + el("listCreateDate", l.get("createDate")) + el("listId", l.get("listId"))
				+ el("listStatus", l.get("status")) + el("modifiedDate", l.get("modifiedDate"));
	}

	/** The signed-in user's name, from username (card or user name) and password; null if they don't match. */
	private String user(Map<String, String> p) {
		Map<String, String> a = accounts.listUser(get(p, "username"), p.containsKey("password") ? p.get("password") : "");
		return a == null ? null : a.get("userName");
	}

	/** GET getAllShoppingList?username=&password=&customerAccountId= */
	Res getAll(Req r) {
		String u = user(r.query);
		if (u == null) return denied();
		active(u);
		StringBuilder x = new StringBuilder("<AllShoppingListDetails>");
		for (Map<String, Object> l : lists(u))
			x.append("<ShoppingList>").append(el("createDate", l.get("createDate"))).append(el("description", l.get("description")))
					.append(el("listId", l.get("listId"))).append(el("modifiedDate", l.get("modifiedDate"))).append(el("status", l.get("status")))
					.append(el("totalItemsInList", items(l).size())).append(el("userName", u)).append("</ShoppingList>");
		return reply("getAllShoppingList", NS_MOBILE, x.append("</AllShoppingListDetails>").toString());
	}

	/** POST synchronizeList (form): deletes by listLineNumber, updates by itemLineNumber, adds; returns the whole list. */
	Res synchronize(Req r) {
		Map<String, String> p = Http.form(r.body);
		String u = user(p);
		if (u == null) return denied();
		Map<String, Object> l = get(p, "listId").isEmpty() ? active(u) : find(u, get(p, "listId"));
		if (l == null) l = active(u);
		List<Map<String, String>> items = items(l);
		Matcher d = LINE.matcher(get(p, "deleteListOfItems"));
		while (d.find())
			for (int k = items.size() - 1; k >= 0; k--) if (items.get(k).get("listLineNumber").equals(d.group(1))) items.remove(k);
		Matcher m = ITEM.matcher(get(p, "updateListOfItems"));
		while (m.find()) {
			Map<String, String> f = fields(m.group(1));
			for (Map<String, String> i : items)
				if (i.get("listLineNumber").equals(get(f, "itemLineNumber"))) {
					Map<String, String> n = parseItem(f);
					n.remove("adStatus");
					i.putAll(n);
				}
		}
		m = ITEM.matcher(get(p, "addListOfItems"));
		while (m.find()) {
			Map<String, String> n = parseItem(fields(m.group(1)));
			if (n.containsKey("itemText")) addItem(l, n);
		}
		l.put("modifiedDate", Http.now());
		StringBuilder x = new StringBuilder("<ShoppingList>").append(listHead(l)).append(el("originatingBannerId", bannerNo)).append(el("userName", u));
		for (Map<String, String> i : items) {
			x.append("<shoppingListItems>");
			for (String k : OUT) if (i.containsKey(k) && !i.get(k).isEmpty()) x.append(el(k, i.get(k)));
			x.append("</shoppingListItems>");
		}
		return reply("synchronizeList", NS_PROXY, x.append("</ShoppingList>").toString());
	}

	/** POST addToShoppingList1 (form): a new inactive list named listName, with any items in listOfItems. */
	Res add(Req r) {
		Map<String, String> p = Http.form(r.body);
		String u = user(p);
		if (u == null) return denied();
		String name = get(p, "listName").trim(), result = "success", id = "", line = "0";
		for (Map<String, Object> l : lists(u)) if (name.equalsIgnoreCase((String) l.get("description"))) result = "A list with this name already exists";
		if (name.isEmpty()) result = "A list name is required";
		if ("success".equals(result)) {
			Map<String, Object> l = newList(u, name, false);
			id = (String) l.get("listId");
			Matcher m = ITEM.matcher(get(p, "listOfItems"));
			while (m.find()) {
				Map<String, String> n = parseItem(fields(m.group(1)));
				if (n.containsKey("itemText")) line = addItem(l, n).get("listLineNumber");
			}
		}
		return reply("addToShoppingList1", NS_MOBILE, "<Response>" + el("displayOrder", lists(u).size()) + el("listId", id.isEmpty() ? "NA" : id)
				+ el("listLineNumber", line) + el("ResponseString", result) + "</Response>");
	}

	/** GET renameShoppingList?username=&password=&oldListId=&newlistname= */
	Res rename(Req r) {
		String u = user(r.query);
		if (u == null) return denied();
		Map<String, Object> l = find(u, r.q("oldListId"));
		String name = r.q("newlistname").trim(), result = "success";
		if (l == null) result = "List not found";
		else if (name.isEmpty()) result = "A list name is required";
		else for (Map<String, Object> o : lists(u)) if (o != l && name.equalsIgnoreCase((String) o.get("description"))) result = "A list with this name already exists";
		if ("success".equals(result)) {
			l.put("description", name);
			l.put("modifiedDate", Http.now());
		}
		return reply("renameShoppingList", NS_PROXY, "<Response>" + el("ShoppingList", result) + "</Response>");
	}

	/** GET activateShoppingList?username=&password=&listId= : that list becomes the only active one. */
	Res activate(Req r) {
		String u = user(r.query);
		if (u == null) return denied();
		Map<String, Object> l = find(u, r.q("listId"));
		if (l == null) return Res.xml(404, "<Error><Message>List " + Http.esc(r.q("listId")) + " not found</Message></Error>");
		for (Map<String, Object> o : lists(u)) o.put("status", o == l ? "Active" : "InActive");
		return reply("activateShoppingList", NS_MOBILE, "<ShoppingList>" + listHead(l) + el("userName", u) + "</ShoppingList>");
	}

	/** GET deleteShoppingList?username=&password=&listId= : if the active list goes, the newest other list (or a new one) is active. */
	Res delete(Req r) {
		String u = user(r.query);
		if (u == null) return denied();
		Map<String, Object> l = find(u, r.q("listId"));
		String result = l == null ? "List not found" : "success";
		if (l != null) {
			lists(u).remove(l);
			active(u);
		}
		return reply("deleteShoppingList", NS_MOBILE, "<Response>" + el("ShoppingList", result) + "</Response>");
	}
}
