/* Stand-in for the Enview portal host's user information (not the real product): the signed-in user
 * (or the guest) as seen by the DAOs through EVSubject. */
package com.nortedor.enview.security;

public class UserInfo {

	private final String userId;
	private final boolean hasAdminRole;
	private volatile String locale;

	public UserInfo(String userId, boolean hasAdminRole, String locale) {
		this.userId = userId;
		this.hasAdminRole = hasAdminRole;
		this.locale = locale;
	}

	public String getUserId() {
		return userId;
	}

	/** True when the user has the role ROLE_SYSTEM_MANAGER (portal administrator: all domains). */
	public boolean getHasAdminRole() {
		return hasAdminRole;
	}

	/** Language code, e.g. "ko". */
	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}
}
