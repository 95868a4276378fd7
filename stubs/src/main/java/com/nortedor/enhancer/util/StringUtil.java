/* Stand-in for Enhancer's StringUtil (not the real product). */
package com.nortedor.enhancer.util;

public class StringUtil {

	/** True for null, "" or blanks only. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
