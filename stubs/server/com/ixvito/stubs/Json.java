/*
 * Reads JSON text by recursive descent over one string with a moving index, and writes maps,
 * lists, numbers, booleans and other objects back as JSON. Each parse or object call builds a
 * fresh reader, so calls share no state; object turns any failure or non-object result into null.
 * Digits with an optional leading minus read as Long, other numbers as Double, and whole doubles
 * below 1e15 are written without a fraction.
 */
package com.ixvito.stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in support: a tiny JSON reader and writer for the stand-in server (JDK only).
 * Objects read as LinkedHashMap (key order kept), arrays as ArrayList, numbers as Long or Double.
 * The writer never emits a line break, so every reply fits on one line.
 */
public final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	public static Object parse(String text) {
		Json p = new Json(text);
		Object v = p.value();
		p.ws();
		if (p.i != p.s.length()) throw p.error("trailing text");
		return v;
	}

	/** Parses text that must be a JSON object; anything else (or bad JSON) gives null. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> object(String text) {
		try {
			Object o = parse(text);
			return o instanceof Map ? (Map<String, Object>) o : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException("JSON: " + what + " at " + i);
	}

	private void ws() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
	}

	private Object value() {
		ws();
		if (i >= s.length()) throw error("unexpected end");
		char c = s.charAt(i);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			i++;
			ws();
			if (s.charAt(i) == '}') { i++; return m; }
			while (true) {
				ws();
				String k = string();
				ws();
				if (s.charAt(i++) != ':') throw error("':' expected");
				m.put(k, value());
				ws();
				char d = s.charAt(i++);
				if (d == '}') return m;
				if (d != ',') throw error("',' expected");
			}
		}
		if (c == '[') {
			List<Object> l = new ArrayList<Object>();
			i++;
			ws();
			if (s.charAt(i) == ']') { i++; return l; }
			while (true) {
				l.add(value());
				ws();
				char d = s.charAt(i++);
				if (d == ']') return l;
				if (d != ',') throw error("',' expected");
			}
		}
		if (c == '"') return string();
		if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
		if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
		if (s.startsWith("null", i)) { i += 4; return null; }
		int st = i;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
		String n = s.substring(st, i);
		if (n.isEmpty()) throw error("value expected");
		if (n.matches("-?\\d+")) return Long.valueOf(n);
		return Double.valueOf(n);
	}

	private String string() {
		if (s.charAt(i) != '"') throw error("string expected");
		i++;
		StringBuilder b = new StringBuilder();
		while (true) {
			char c = s.charAt(i++);
			if (c == '"') return b.toString();
			if (c != '\\') { b.append(c); continue; }
			char e = s.charAt(i++);
			switch (e) {
				case 'n': b.append('\n'); break;
				case 't': b.append('\t'); break;
				case 'r': b.append('\r'); break;
				case 'b': b.append('\b'); break;
				case 'f': b.append('\f'); break;
				case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
				default: b.append(e);
			}
		}
	}

	public static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(b, v);
		return b.toString();
	}

	private static void write(StringBuilder b, Object v) {
		if (v == null) {
			b.append("null");
		} else if (v instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first) b.append(',');
				first = false;
				quote(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
			}
			b.append('}');
		} else if (v instanceof List) {
			b.append('[');
			boolean first = true;
			for (Object o : (List<?>) v) {
				if (!first) b.append(',');
				first = false;
				write(b, o);
			}
			b.append(']');
		} else if (v instanceof Double || v instanceof Float) {
			double d = ((Number) v).doubleValue();
			if (d == Math.rint(d) && Math.abs(d) < 1e15) b.append((long) d);
			else b.append(d);
		} else if (v instanceof Number || v instanceof Boolean) {
			b.append(v);
		} else {
			quote(b, v.toString());
		}
	}

	private static void quote(StringBuilder b, String t) {
		b.append('"');
		for (int k = 0; k < t.length(); k++) {
			char c = t.charAt(k);
			switch (c) {
				case '"': b.append("\\\""); break;
				case '\\': b.append("\\\\"); break;
				case '\n': b.append("\\n"); break;
				case '\r': b.append("\\r"); break;
				case '\t': b.append("\\t"); break;
				default:
					if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
					else b.append(c);
			}
		}
		b.append('"');
	}

	/** Builds an ordered object from alternating keys and values. */
	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k + 1 < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
		return m;
	}
}
