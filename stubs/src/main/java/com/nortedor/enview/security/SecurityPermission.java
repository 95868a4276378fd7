/* Stand-in for the Enview portal host's SecurityPermission contract (not the real product): implemented
 * by the project's EncafeSecurityPermission; nothing in this stand-in calls it. */
package com.nortedor.enview.security;

import java.util.List;

public interface SecurityPermission {

	int getPrincipalId();

	void setPrincipalId(int value);

	String getUserId();

	void setUserId(String value);

	void checkPage(String key, int mask) throws SecurityException;

	void checkPortlet(String key, int mask) throws SecurityException;

	List getAuthorityList();
}
