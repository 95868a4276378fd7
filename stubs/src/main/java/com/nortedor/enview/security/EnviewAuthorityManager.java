/* Stand-in for the Enview portal host's authority manager (not the real product): the project only logs
 * the current request's authority code; the portal's page permissions are not modelled here, so the code is 0. */
package com.nortedor.enview.security;

import javax.servlet.http.HttpServletRequest;

public class EnviewAuthorityManager {

	private static final EnviewAuthorityManager inst = new EnviewAuthorityManager();

	public static EnviewAuthorityManager getInstance() {
		return inst;
	}

	public int getAuthorityCode(HttpServletRequest request) {
		return 0;
	}

	public String getBinaryAuthority(int code) {
		return Integer.toBinaryString(code);
	}
}
