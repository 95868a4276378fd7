/* Stand-in for the Enboard board module's FormatUtil (not the real product): null-safe text, date and number formatting. */
package com.nortedor.enboard.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatUtil {

	/**
	 * Replaces every literal occurrence of from by to; null src gives null.
	 */
	public static String replace(String src, String from, String to) {
		if (src == null || from == null || from.length() == 0) return src;
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		int hit;
		while ((hit = src.indexOf(from, pos)) >= 0) {
			sb.append(src, pos, hit).append(to == null ? "" : to);
			pos = hit + from.length();
		}
		sb.append(src.substring(pos));
		return sb.toString();
	}

	/** Today formatted with pattern. */
	public static String getDateF(String pattern) {
		return getDateF(new Date(), pattern);
	}

	/** date formatted with pattern; null date gives "". */
	public static String getDateF(Date date, String pattern) {
		if (date == null) return "";
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String getDatimF(Date date, String pattern) {
		return getDateF(date, pattern);
	}

	/** "yyyy.MM.dd"; null gives "". */
	public static String getDatePF(Date date) {
		return getDateF(date, "yyyy.MM.dd");
	}

	/** "1,234". */
	public static String number2StringF(long value) {
		return new DecimalFormat("#,##0").format(value);
	}

	/**
	 * yyyyMMdd text (other characters are dropped) reformatted with pattern; empty or invalid gives null.
	 */
	public static String string2DateF(String yyyymmdd, String pattern) {
		Date date = string2Date(yyyymmdd);
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	/** yyyyMMdd text as a Date; empty or invalid gives null. */
	public static Date string2Date(String yyyymmdd) {
		String digits = discardNonNum(yyyymmdd);
		if (digits == null || digits.length() < 8) return null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		sdf.setLenient(false);
		try {
			return sdf.parse(digits.substring(0, 8));
		} catch (ParseException e) {
			return null;
		}
	}

	/** Keeps the digits only; null gives null. */
	public static String discardNonNum(String value) {
		if (value == null) return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c >= '0' && c <= '9') sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Removes quotes, semicolons, backslashes and SQL comment marks from input that the cafe SQL
	 * concatenates; null gives null.
	 */
	public static String filterInjectedSQL(String value) {
		if (value == null) return null;
		String s = value;
		s = replace(s, "--", "");
		s = replace(s, "/*", "");
		s = replace(s, "*/", "");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\'' || c == '"' || c == ';' || c == '\\') continue;
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * One Y/N flag of a packed flag string (board.func_yns, srch_yns, ttl_yns): the character at
	 * 1-based pos, or null when the string is shorter or holds a blank there.
	 */
	public static String getFlag(String packed, int pos) {
		if (packed == null || pos < 1 || packed.length() < pos) return null;
		char c = packed.charAt(pos - 1);
		return c == ' ' ? null : String.valueOf(c);
	}

	/**
	 * packed with the character at 1-based pos replaced by the first character of yn; an empty yn
	 * leaves packed unchanged, a short string is padded with blanks.
	 */
	public static String setFlag(String packed, int pos, String yn) {
		if (yn == null || yn.length() == 0 || pos < 1) return packed;
		StringBuilder sb = new StringBuilder(packed == null ? "" : packed);
		while (sb.length() < pos) sb.append(' ');
		sb.setCharAt(pos - 1, yn.charAt(0));
		return sb.toString();
	}
}
