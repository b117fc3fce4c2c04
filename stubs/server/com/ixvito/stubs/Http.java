/*
 * Parses one HTTP exchange into a Req: the upper-cased method, path segments with repeated slashes
 * collapsed, empty pieces dropped and %XX escapes decoded, the query as a map, the UTF-8 body and
 * a base URL taken from the Host header. Res holds a status, content type and body bytes, with
 * factories for JSON, XML, HTML and JSON faults. The static helpers turn loosely typed seed values
 * into text or numbers, falling back to "", 0 or an empty map or list. They also give local
 * midnight plus a day offset, escape XML and encode a one-colour RGB PNG as IHDR, IDAT and IEND
 * chunks.
 */
package com.ixvito.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in support: one request and one reply of the stand-in server, and the small helpers its
 * handlers share (dates as day offsets, XML escaping, form and query decoding, a solid-colour PNG).
 */
final class Http {
	private Http() {
	}

	/** A request: method, decoded path segments, query, headers, body and the base URL it came to. */
	static final class Req {
		final String method;
		final String[] seg;
		final Map<String, String> query;
		final HttpExchange ex;
		final String body;
		final String base;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			method = ex.getRequestMethod().toUpperCase();
			// from the raw target: a path starting with "//" would otherwise be read as an authority
			String target = ex.getRequestURI().isAbsolute() ? ex.getRequestURI().getRawPath() : ex.getRequestURI().toString();
			int q = target.indexOf('?');
			String raw = (q < 0 ? target : target.substring(0, q)).replaceAll("/{2,}", "/");
			List<String> parts = new ArrayList<String>();
			for (String p : raw.split("/")) if (!p.isEmpty()) parts.add(pct(p));
			seg = parts.toArray(new String[0]);
			query = form(ex.getRequestURI().isAbsolute() ? ex.getRequestURI().getRawQuery() : q < 0 ? null : target.substring(q + 1));
			body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			String host = ex.getRequestHeaders().getFirst("Host");
			base = "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort());
		}

		String seg(int i) {
			return i < seg.length ? seg[i] : "";
		}

		String q(String k) {
			String v = query.get(k);
			return v == null ? "" : v;
		}

		String h(String k) {
			String v = ex.getRequestHeaders().getFirst(k);
			return v == null ? "" : v.trim();
		}

		/** The Basic credentials as {user, password}, or null. */
		String[] basic() {
			String a = h("Authorization");
			if (!a.regionMatches(true, 0, "Basic ", 0, 6)) return null;
			try {
				String s = new String(Base64.getMimeDecoder().decode(a.substring(6).trim()), StandardCharsets.UTF_8);
				int c = s.indexOf(':');
				return c < 0 ? null : new String[] {s.substring(0, c), s.substring(c + 1)};
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
	}

	/** A reply. */
	static final class Res {
		final int code;
		final String type;
		final byte[] body;

		Res(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}

		static Res json(int code, Object v) {
			return new Res(code, "application/json; charset=utf-8", Json.write(v).getBytes(StandardCharsets.UTF_8));
		}

		static Res xml(int code, String x) {
			return new Res(code, "text/xml; charset=utf-8",
					("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + x).getBytes(StandardCharsets.UTF_8));
		}

		static Res html(int code, String title, String bodyHtml) {
			String h = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
					+ bodyHtml + "</body></html>";
			return new Res(code, "text/html; charset=utf-8", h.getBytes(StandardCharsets.UTF_8));
		}

		/** The fault body the app parses: {"FaultCode","Message"}. */
		static Res fault(int code, String faultCode, String message) {
			return json(code, Json.obj("FaultCode", faultCode, "Message", message));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) out.write(b, 0, n);
		return out.toByteArray();
	}

	/** Decodes %XX escapes (UTF-8), leaving '+' as it is: path segments. */
	static String pct(String s) {
		if (s.indexOf('%') < 0) return s;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	/** Decodes a query string or a form body ('+' is a space); empty parts and a leading '&' are skipped. */
	static Map<String, String> form(String raw) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (raw == null) return m;
		for (String p : raw.split("&")) {
			if (p.isEmpty()) continue;
			int e = p.indexOf('=');
			String k = e < 0 ? p : p.substring(0, e);
			String v = e < 0 ? "" : p.substring(e + 1);
			m.put(pct(k.replace('+', ' ')), pct(v.replace('+', ' ')));
		}
		return m;
	}

	static String esc(String s) {
		if (s == null) return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** {@code <tag>text</tag>}, escaped. */
	static String el(String tag, Object text) {
		return "<" + tag + ">" + esc(str(text)) + "</" + tag + ">";
	}

	/** A seed value as text: null is "", whole numbers have no ".0". */
	static String str(Object o) {
		if (o == null) return "";
		if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
		return o.toString();
	}

	static String s(Map<String, ?> m, String k) {
		return m == null ? "" : str(m.get(k));
	}

	static int i(Map<String, ?> m, String k) {
		try {
			return (int) Double.parseDouble(s(m, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Object o) {
		return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
	}

	static List<String> strings(Object o) {
		List<String> l = new ArrayList<String>();
		for (Object x : list(o)) l.add(str(x));
		return l;
	}

	/** Midnight of today plus the given number of days (server's time zone). */
	static Date day(long offset) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, (int) offset);
		return c.getTime();
	}

	static String fmt(String pattern, Date d) {
		return new SimpleDateFormat(pattern).format(d);
	}

	static String now() {
		return fmt("yyyy-MM-dd'T'HH:mm:ss'Z'", new Date());
	}

	static String digits(String s) {
		return s == null ? "" : s.replaceAll("\\D", "");
	}

	/** Strips leading zeros from a number written as text ("0012" gives "12", "0" stays). */
	static String noZeros(String s) {
		return s == null ? "" : s.trim().replaceFirst("^0+(?!$)", "");
	}

	/** A PNG of one solid colour (8-bit RGB). */
	static byte[] png(int rgb, int w, int h) throws IOException {
		byte[] row = new byte[1 + w * 3];
		for (int x = 0; x < w; x++) {
			row[1 + x * 3] = (byte) (rgb >> 16);
			row[2 + x * 3] = (byte) (rgb >> 8);
			row[3 + x * 3] = (byte) rgb;
		}
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) raw.write(row);
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!d.finished()) z.write(buf, 0, d.deflate(buf));
		d.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		byte[] ihdr = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
		put32(ihdr, 0, w);
		put32(ihdr, 4, h);
		chunk(out, "IHDR", ihdr);
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void put32(byte[] b, int at, int v) {
		b[at] = (byte) (v >>> 24);
		b[at + 1] = (byte) (v >>> 16);
		b[at + 2] = (byte) (v >>> 8);
		b[at + 3] = (byte) v;
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] len = new byte[4];
		put32(len, 0, data.length);
		out.write(len);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		byte[] c = new byte[4];
		put32(c, 0, (int) crc.getValue());
		out.write(c);
	}
}
