/* Stand-in for the Enview portal host's EVSubject (not the real product): the user bound to the current
 * thread; EVSubjectFilter binds it per request and clears it afterwards. */
package com.nortedor.enview.security;

public class EVSubject {

	private static final ThreadLocal<UserInfo> current = new ThreadLocal<UserInfo>();

	/** Null outside requests (Quartz jobs, start-up). */
	public static UserInfo getUserInfo() {
		return current.get();
	}

	public static void setUserInfo(UserInfo userInfo) {
		if (userInfo == null) {
			current.remove();
		} else {
			current.set(userInfo);
		}
	}

	/** The bound user's id ("guest" when signed out), null when nobody is bound. */
	public static String getUserId() {
		UserInfo u = current.get();
		return u == null ? null : u.getUserId();
	}
}
