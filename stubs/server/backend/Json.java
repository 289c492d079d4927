package backend;

import java.util.List;
import java.util.Map;

/**
 * 替身：应用后端的替身（stubs/server）的一部分。手写 JSON 应答的小工具，
 * 应答的外形是 bll/ 里的解析器读的 {"root":{"ret","msg","errorcode","data"}}。
 */
final class Json {

	private Json() {
	}

	/** 带引号的字符串；null 写成 JSON 的 null */
	static String q(String s) {
		if (s == null)
			return "null";
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	/** 空值写成 null（解析器的 formateNull 把 "null" 换成默认文字） */
	static String n(String s) {
		return s == null || s.isEmpty() ? "null" : q(s);
	}

	/** 数字（也写成字符串：bll 的 getInt/optInt 读得了字符串，getString 却不一定读得了数字）；不是数字时为 0 */
	static String num(String s) {
		return q(s != null && s.matches("-?\\d+(\\.\\d+)?") ? s : "0");
	}

	/** 成对的 键, 已写好的值 */
	static String obj(String... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i + 1 < kv.length; i += 2)
			sb.append(i > 0 ? "," : "").append(q(kv[i])).append(':').append(kv[i + 1]);
		return sb.append('}').toString();
	}

	static String arr(List<String> items) {
		return "[" + String.join(",", items) + "]";
	}

	/**
	 * 从一行数据取字段：spec 以空格分开字段名，"?名" 空值写 null（只用于解析器以 opt 读的字段），
	 * "#名" 写数字，其余写字符串。
	 */
	static String pick(Map<String, String> row, String spec) {
		StringBuilder sb = new StringBuilder("{");
		for (String f : spec.split(" ")) {
			char c = f.charAt(0);
			String k = c == '?' || c == '#' ? f.substring(1) : f;
			String v = row.getOrDefault(k, "");
			sb.append(sb.length() > 1 ? "," : "").append(q(k)).append(':')
					.append(c == '?' ? n(v) : c == '#' ? num(v) : q(v));
		}
		return sb.append('}').toString();
	}

	static String root(int ret, String msg, String errorcode, String data) {
		return obj("root", obj("ret", q(String.valueOf(ret)), "msg", q(msg), "errorcode", q(errorcode),
				"data", data == null ? "{}" : data));
	}

	static String ok(String msg, String data) {
		return root(0, msg, "", data);
	}

	static String fail(int ret, String msg) {
		return root(ret, msg, "", obj("total", q("0")));
	}
}
