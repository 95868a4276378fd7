/* Stand-in for the Enview portal host's HttpUtil (not the real product): the client's address. */
package com.nortedor.enview.util;

import javax.servlet.http.HttpServletRequest;

public class HttpUtil {

	public static String getClientIp(HttpServletRequest request) {
		return request.getRemoteAddr();
	}
}
