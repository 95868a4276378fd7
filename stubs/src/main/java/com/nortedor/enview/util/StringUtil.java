/* Stand-in for the Enview portal host's StringUtil (not the real product). */
package com.nortedor.enview.util;

public class StringUtil {

	/** True for null, "" or blanks only. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** s unless it is empty, else dflt. */
	public static String isNull2(String s, String dflt) {
		return isEmpty(s) ? dflt : s;
	}
}
