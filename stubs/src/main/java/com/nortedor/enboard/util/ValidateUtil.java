/* Stand-in for the Enboard board module's ValidateUtil (not the real product): input checks. */
package com.nortedor.enboard.util;

public class ValidateUtil {

	/**
	 * true for null, "" or a blank string.
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}
}
