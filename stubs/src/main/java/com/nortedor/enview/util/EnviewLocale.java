/* Stand-in for the Enview portal host's locale resolver (not the real product): the UI language code of
 * the request, as EnviewSSOManager.getLangKnd (session choice, else portal.default.locale). */
package com.nortedor.enview.util;

import com.nortedor.enview.session.SessionManager;
import com.nortedor.enview.sso.EnviewSSOManager;

import javax.servlet.http.HttpServletRequest;

public class EnviewLocale {

	public static String getLocale(HttpServletRequest request, SessionManager sessionManager) {
		return EnviewSSOManager.getLangKnd(request);
	}
}
