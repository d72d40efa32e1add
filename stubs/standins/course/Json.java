package standins.course;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the course backend stand-in (not a product part): a small JSON reader/writer.
 * Objects are LinkedHashMaps, arrays ArrayLists, numbers Long (or Double with a fraction/exponent).
 */
final class Json
{
	private final String s;
	private int at;

	private Json(String s)
	{
		this.s = s;
	}

	static Object parse(String text)
	{
		Json j = new Json(text);
		Object v = j.value();
		j.skip();
		if (j.at != text.length())
			throw new IllegalArgumentException("trailing text at " + j.at);
		return v;
	}

	private void skip()
	{
		while (at < s.length() && Character.isWhitespace(s.charAt(at)))
			at++;
	}

	private char next()
	{
		skip();
		if (at >= s.length())
			throw new IllegalArgumentException("unexpected end");
		return s.charAt(at++);
	}

	private Object value()
	{
		char c = next();
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			skip();
			if (at < s.length() && s.charAt(at) == '}') {
				at++;
				return m;
			}
			while (true) {
				Object k = value();
				if (!(k instanceof String) || next() != ':')
					throw new IllegalArgumentException("bad object at " + at);
				m.put((String) k, value());
				c = next();
				if (c == '}')
					return m;
				if (c != ',')
					throw new IllegalArgumentException("bad object at " + at);
			}
		}
		if (c == '[') {
			List<Object> l = new ArrayList<Object>();
			skip();
			if (at < s.length() && s.charAt(at) == ']') {
				at++;
				return l;
			}
			while (true) {
				l.add(value());
				c = next();
				if (c == ']')
					return l;
				if (c != ',')
					throw new IllegalArgumentException("bad array at " + at);
			}
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			while ((c = s.charAt(at++)) != '"') {
				if (c == '\\') {
					c = s.charAt(at++);
					switch (c) {
						case 'n': c = '\n'; break;
						case 't': c = '\t'; break;
						case 'r': c = '\r'; break;
						case 'b': c = '\b'; break;
						case 'f': c = '\f'; break;
						case 'u': c = (char) Integer.parseInt(s.substring(at, at + 4), 16); at += 4; break;
						default: break;
					}
				}
				b.append(c);
			}
			return b.toString();
		}
		at--;
		for (String word : new String[] {"true", "false", "null"}) {
			if (s.startsWith(word, at)) {
				at += word.length();
				return word.equals("null") ? null : Boolean.valueOf(word);
			}
		}
		int start = at;
		while (at < s.length() && "+-0123456789.eE".indexOf(s.charAt(at)) >= 0)
			at++;
		String num = s.substring(start, at);
		if (num.isEmpty())
			throw new IllegalArgumentException("bad value at " + at);
		return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
	}

	static String write(Object v)
	{
		StringBuilder b = new StringBuilder();
		write(v, b);
		return b.toString();
	}

	private static void write(Object v, StringBuilder b)
	{
		if (v instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first)
					b.append(',');
				first = false;
				write(String.valueOf(e.getKey()), b);
				b.append(':');
				write(e.getValue(), b);
			}
			b.append('}');
		} else if (v instanceof List) {
			b.append('[');
			for (int i = 0; i < ((List<?>) v).size(); i++) {
				if (i > 0)
					b.append(',');
				write(((List<?>) v).get(i), b);
			}
			b.append(']');
		} else if (v instanceof String) {
			b.append('"');
			for (char c : ((String) v).toCharArray()) {
				if (c == '"' || c == '\\')
					b.append('\\').append(c);
				else if (c < 0x20)
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			}
			b.append('"');
		} else {
			b.append(v);
		}
	}
}
