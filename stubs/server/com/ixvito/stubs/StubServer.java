package com.ixvito.stubs;

import static com.ixvito.stubs.Http.day;
import static com.ixvito.stubs.Http.i;
import static com.ixvito.stubs.Http.list;
import static com.ixvito.stubs.Http.map;
import static com.ixvito.stubs.Http.s;
import static com.ixvito.stubs.Http.strings;

import com.ixvito.stubs.Http.Req;
import com.ixvito.stubs.Http.Res;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in server (plain HTTP, JDK com.sun.net.httpserver) for every outside service the app calls:
 * the retailer's backend (banner configuration, stores, accounts and profiles, loyalty cards, digital
 * coupons, shopping lists, UPC lookup, pharmacy refills, push registration), its fuel-rewards service,
 * its website content (home carousel, privacy and terms text, web pages and images), the weekly-ad
 * flyer API, the e-mail validation service, the JSON-bin carousel fallback, the app-store page the
 * version check reads and Facebook's Graph API "me" (/graph, which ShadowGraphRequest sends the SDK
 * to). Every answer is computed from the request and the in-memory state loaded at
 * start from seed.json (stubs/server/seed.json; setting -Dixvito.seed=FILE names another).
 * The beacon platform has its own stand-in (com.ixvito.stubs.beacon.BeaconPlatformServer), which main also
 * starts (second argument: its port, default 8443) when it is on the class path.
 */
public final class StubServer implements HttpHandler {
	private static volatile boolean verbose;

	private final Map<String, Object> seed;
	private final Catalog catalog;
	private final Accounts accounts;
	private final Lists lists;
	private final String guid;
	private final ExecutorService dns = Executors.newCachedThreadPool(daemons());
	private Map<String, Object> facebookUser;

	private StubServer(Map<String, Object> seed) {
		this.seed = seed;
		catalog = new Catalog(seed);
		accounts = new Accounts(seed, catalog);
		lists = new Lists(seed, accounts, catalog.bannerNo);
		catalog.lists = lists;
		guid = s(map(seed.get("keys")), "guid");
	}

	/** Starts a server with fresh state from the seed on the port (0 = a free one) and returns the bound port. */
	public static int start(int port) {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
			server.createContext("/", new StubServer(loadSeed()));
			server.setExecutor(Executors.newCachedThreadPool(daemons()));
			server.start();
			return server.getAddress().getPort();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) throws Exception {
		verbose = true;
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8480);
		System.out.println("Stand-in server listening on http://localhost:" + port);
		try { // the beacon platform's stand-in (HTTPS), when it and what it needs are on the class path
			Method m = Class.forName("com.ixvito.stubs.beacon.BeaconPlatformServer").getMethod("start", int.class);
			System.out.println("Beacon platform stand-in listening on https://localhost:" + m.invoke(null, args.length > 1 ? Integer.parseInt(args[1]) : 8443));
		} catch (ReflectiveOperationException | LinkageError e) {
			System.out.println("Beacon platform stand-in not started: " + e);
		}
	}

	private static ThreadFactory daemons() {
		return new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		};
	}

	private static Map<String, Object> loadSeed() throws IOException {
		String name = System.getProperty("ixvito.seed");
		File f = new File(name != null ? name : "stubs/server/seed.json");
		byte[] b;
		if (f.isFile()) {
			b = Files.readAllBytes(f.toPath());
		} else {
			InputStream in = StubServer.class.getResourceAsStream("/seed.json");
			if (in == null) throw new IOException("seed.json not found (set -Dixvito.seed=FILE)");
			b = Http.readAll(in);
			in.close();
		}
		Map<String, Object> m = Json.object(new String(b, StandardCharsets.UTF_8));
		if (m == null) throw new IOException("seed.json is not a JSON object");
		return m;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Res res;
		try {
			Req r = new Req(ex);
			if (r.seg(0).equals("sync")) {
				res = emailCheck(r); // may wait on DNS, so outside the state lock
			} else {
				synchronized (this) {
					res = route(r);
				}
			}
		} catch (RuntimeException e) {
			res = Res.fault(500, "500", "Stand-in server error: " + e);
		}
		if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + res.code);
		ex.getResponseHeaders().set("Content-Type", res.type);
		ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(res.body);
		out.close();
	}

	private static boolean is(Req r, String... methods) {
		return Arrays.asList(methods).contains(r.method);
	}

	private static Res notAllowed() {
		return Res.fault(405, "405", "Method not allowed");
	}

	private Res route(Req r) throws RuntimeException {
		String a = r.seg(0), b = r.seg(1), c = r.seg(2);
		if (a.equals("rest")) {
			if (b.equals("banner") && c.equals("config")) return catalog.bannerConfig(r);
			if (b.equals("store")) {
				if (c.equals("xml")) return catalog.storeXml(r);
				if (c.equals("search")) return catalog.storeSearch(r);
				return catalog.storeJson(r);
			}
			if (b.equals("account")) {
				if (c.equals("login")) return accounts.login(r);
				if (c.equals("signup")) return is(r, "POST") ? accounts.signUp(r) : notAllowed();
				if (c.equals("password")) return accounts.resetPassword(r);
				if (c.equals("search")) return is(r, "PUT") ? accounts.search(r) : notAllowed();
				if (c.equals("update")) return is(r, "POST") ? accounts.update(r) : notAllowed();
				if (c.equals("link")) return accounts.link(r);
				if (c.equals("modify")) return is(r, "POST") ? accounts.modify(r) : notAllowed();
				if (c.equals("changepassword")) return accounts.changePassword(r);
			}
			if (b.equals("pushnotification") && c.equals("register")) return is(r, "POST", "PUT") ? accounts.push(r) : notAllowed();
			if (b.equals("couponws")) {
				if (!r.h("Authorization").equals(guid)) return Res.fault(401, "401", "Unauthorized");
				if (c.equals("getCoupons") || c.equals("getDetailedCoupons")) return catalog.coupons(r, accounts);
				if (c.equals("legalterms")) return catalog.legalTerms(r);
				if (c.equals("addCouponToDigitalId")) return catalog.clip(r, accounts);
			}
			if (b.equals("faq")) return c.equals("modified") ? faqModified() : faqs();
			if (b.equals("pharmacy")) {
				if (c.equals("refill")) return catalog.validatePrescription(r);
				if (c.equals("submitorder")) return is(r, "POST") ? catalog.submitOrder(r) : notAllowed();
			}
		}
		if (a.equals("services")) {
			if (!r.h("Authorization").equals(guid)) return Res.xml(401, "<Error><Message>Unauthorized</Message></Error>");
			if (b.equals("UpcWebService") && c.equals("upcLookup")) return catalog.upcLookup(r);
			if (b.equals("ShoppingListWebService")) {
				if (c.equals("getAllShoppingList")) return lists.getAll(r);
				if (c.equals("synchronizeList")) return is(r, "POST") ? lists.synchronize(r) : notAllowed();
				if (c.equals("addToShoppingList1")) return is(r, "POST") ? lists.add(r) : notAllowed();
				if (c.equals("renameShoppingList")) return lists.rename(r);
				if (c.equals("activateShoppingList")) return lists.activate(r);
				if (c.equals("deleteShoppingList")) return lists.delete(r);
			}
		}
		if (a.equals("dm") && b.equals("customer-rewards")) return accounts.fuel(r);
		if (a.equals("flyerkit")) {
			if (c.equals("publications")) return catalog.publications(r);
			if (c.equals("publication") && r.seg(4).equals("products")) return catalog.flyerItems(r);
			if (c.equals("product")) return catalog.product(r);
		}
		if (a.equals("content") && b.equals("carousel.json")) return Res.json(200, carousel());
		if (a.equals("content") && (b.equals("privacy.json") || b.equals("terms.json"))) return policy(b.startsWith("privacy"));
		if (a.equals("bins") && "carousel".equals(s(map(map(seed.get("content")).get("myjson")), b))) return Res.json(200, carousel());
		if (a.equals("store") && b.equals("apps") && c.equals("details")) return appPage(r);
		if (a.equals("images")) return image(b);
		if (a.equals("graph")) return graph(r);
		Object page = map(map(seed.get("content")).get("pages")).get("/" + String.join("/", r.seg));
		if (page != null) return page(r, "/" + String.join("/", r.seg), strings(page));
		return Res.fault(404, "404", "No such resource: " + r.method + " /" + String.join("/", r.seg));
	}

	// ---------------------------------------------------------------- FAQ (XML)

	/** GET /rest/faq/modified : the date the FAQs last changed, as {@code <Date>}. */
	private Res faqModified() {
		return Res.xml(200, "<FaqModified>" + Http.el("Date", Http.fmt("MM/dd/yyyy", day(i(map(seed.get("faqs")), "modified")))) + "</FaqModified>");
	}

	/** GET /rest/faq : every FAQ as a faq record (question, answer, mobileFaqId, category, categoryDescription). */
	private Res faqs() {
		StringBuilder x = new StringBuilder("<faqs>");
		for (Object o : list(map(seed.get("faqs")).get("items"))) {
			List<String> f = strings(o);
			x.append("<faq>").append(Http.el("mobileFaqId", f.get(0))).append(Http.el("category", f.get(1)))
					.append(Http.el("categoryDescription", f.get(2))).append(Http.el("question", f.get(3)))
					.append(Http.el("answer", f.get(4))).append("</faq>");
		}
		return Res.xml(200, x.append("</faqs>").toString());
	}

	// ---------------------------------------------------------------- website content

	/** The home carousel (AEM-style): the slides whose dates include today, under one slideshow node. */
	private Map<String, Object> carousel() {
		Map<String, Object> show = Json.obj("jcr:primaryType", "nt:unstructured");
		int n = 0;
		for (Object o : list(map(seed.get("content")).get("carousel"))) {
			Map<String, Object> sl = map(o);
			Date now = new Date();
			if (day(i(sl, "from")).after(now) || day(i(sl, "to") + 1).before(now)) continue;
			show.put(String.format("item%02d", n++), Json.obj("fileReference", s(sl, "image"), "path", s(sl, "path"), "sling:resourceType", "carousel/slide"));
		}
		return Json.obj("jcr:primaryType", "cq:Page", "jcr:title", catalog.bannerName + " home", "slideshow", show);
	}

	/** Privacy policy or terms of use: {"text": html}, stamped with the version the banner configuration names. */
	private Res policy(boolean privacy) {
		String version = catalog.config.get(privacy ? "PRIV_POLICY_VER" : "TOU_VER");
		String text = s(map(seed.get("content")), privacy ? "privacy" : "terms");
		return Res.json(200, Json.obj("version", version, "text", "<html><body>" + text + "<p>" + catalog.bannerName + " - version " + version + "</p></body></html>"));
	}

	private Res page(Req r, String path, List<String> titleAndText) {
		String body = "<h1>" + Http.esc(titleAndText.get(0)) + "</h1><p>" + Http.esc(titleAndText.get(1)) + "</p>";
		if (path.startsWith("/rewards-program")) {
			Map<String, String> cfg = catalog.config;
			body += "<p>" + Http.esc(cfg.get("LOYALTY_CARD_NAME")) + ": digital coupons " + ("false".equals(cfg.get("DIGITAL_COUPONS")) ? "off" : "on")
					+ ", fuel rewards " + ("false".equals(cfg.get("FUEL_REWARDS")) ? "off" : "on") + ".</p>";
		}
		return Res.html(200, titleAndText.get(0), body);
	}

	/** The store page the version check reads: div[itemprop=softwareVersion] for a known package. */
	private Res appPage(Req r) {
		String version = s(map(seed.get("apps")), r.q("id"));
		if (version.isEmpty()) return Res.html(404, "Not found", "<p>We're sorry, the requested URL was not found on this server.</p>");
		return Res.html(200, r.q("id"), "<h1>" + Http.esc(r.q("id")) + "</h1><div class=\"details\"><div itemprop=\"softwareVersion\">"
				+ Http.esc(version) + "</div></div>");
	}

	/** /images/[l_|xl_]KIND-ID.png : a solid placeholder in the kind's colour and size. */
	private Res image(String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:x?l_)?([a-z]+)-[\\w.-]+\\.png").matcher(name);
		List<Object> kind = m.matches() ? list(map(seed.get("images")).get(m.group(1))) : null;
		if (kind == null || kind.size() != 3) return Res.fault(404, "404", "No image " + name);
		try {
			int w = Integer.parseInt(Http.str(kind.get(1))), h = Integer.parseInt(Http.str(kind.get(2)));
			return new Res(200, "image/png", Http.png(Integer.parseInt(Http.str(kind.get(0)).substring(1), 16), w, h));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// ---------------------------------------------------------------- Facebook Graph API

	/**
	 * The Facebook user signed in at the SDK: PUT /graph/me {"id","name","email"} signs one in (as at Facebook's
	 * login page); GET /graph/{version}/me answers with their id, name, first_name, last_name and email.
	 */
	private Res graph(Req r) {
		if (is(r, "PUT") && r.seg(1).equals("me")) facebookUser = Json.object(r.body);
		else if (facebookUser == null || !r.seg(2).equals("me"))
			return Res.json(400, Json.obj("error", Json.obj("message", "Unsupported request", "type", "GraphMethodException", "code", 100)));
		String name = s(facebookUser, "name");
		return Res.json(200, Json.obj("id", s(facebookUser, "id"), "name", name, "first_name", name.replaceAll(" .*", ""),
				"last_name", name.replaceAll("^\\S+ ?", ""), "email", s(facebookUser, "email")));
	}

	// ---------------------------------------------------------------- e-mail check

	/** Syntax of an e-mail address: a dot-atom local part and a host name with a top-level domain of letters. */
	static boolean emailSyntax(String e) {
		int at = e.lastIndexOf('@');
		return at > 0 && at <= 64 && e.length() <= 254
				&& e.matches("[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.)+[A-Za-z]{2,63}");
	}

	/**
	 * POST /sync/queryresult/EmailValidate/1.0/ {"Email","Timeout"} : Certainty is Illegitimate (bad syntax),
	 * Disposable, Verified (a known or resolving domain), Unreachable (a reserved or unresolvable domain) or
	 * Unknown (the domain lookup timed out).
	 */
	private Res emailCheck(final Req r) {
		if (!r.seg(1).equals("queryresult") || !r.seg(2).equals("EmailValidate")) return Res.fault(404, "404", "No such resource");
		Map<String, Object> body = Json.object(r.body);
		String email = body == null ? "" : s(body, "Email").trim();
		if (email.isEmpty()) return Res.json(400, Json.obj("Message", "Email is required"));
		String certainty;
		Map<String, Object> cfg = map(seed.get("email"));
		final String domain = email.substring(email.lastIndexOf('@') + 1).toLowerCase();
		String tld = domain.substring(domain.lastIndexOf('.') + 1);
		if (!emailSyntax(email)) certainty = "Illegitimate";
		else if (strings(cfg.get("disposable")).contains(domain)) certainty = "Disposable";
		else if (strings(cfg.get("verified")).contains(domain)) certainty = "Verified";
		else if (Arrays.asList("invalid", "test", "localhost", "example", "local").contains(tld)) certainty = "Unreachable";
		else {
			Future<InetAddress[]> f = dns.submit(new java.util.concurrent.Callable<InetAddress[]>() {
				public InetAddress[] call() throws UnknownHostException {
					return InetAddress.getAllByName(domain);
				}
			});
			try {
				f.get(Math.max(1, Math.min(5, Catalog.parseInt(s(body, "Timeout"), 3))), TimeUnit.SECONDS);
				certainty = "Verified";
			} catch (ExecutionException e) {
				certainty = "Unreachable";
			} catch (TimeoutException | InterruptedException e) {
				f.cancel(true);
				certainty = "Unknown";
			}
		}
		return Res.json(200, Json.obj("Email", email, "Certainty", certainty, "Message", "OK", "Corrections", new java.util.ArrayList<Object>()));
	}
}
