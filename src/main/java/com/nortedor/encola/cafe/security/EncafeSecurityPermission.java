package com.nortedor.encola.cafe.security;

import com.nortedor.enview.security.SecurityPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * 이용자별 권한(SecurityPermission)을 기술한다.
 */
public class EncafeSecurityPermission implements SecurityPermission {

	private int prinId;
	private String userId;

	/**
	 * 이용자의 PrincipalId를 반환한다.
	 */
	public int getPrincipalId() { return prinId; }
	
	/**
	 * 이용자의 UserId를 반환한다.
	 */
	public String getUserId() { return userId; }
	
	public void setPrincipalId(int value) { prinId = value;	}
	public void setUserId(String value) { userId = value; }

	/**
	 * 이용자가 Page(Merged와 Not-In-Page의 Portlet)과의 상호 작용이 권한에 부합하는지 검사한다. 만일 보안 이슈가 있는 경우
	 * {@link SecurityException}을 발생한다.
	 * @param key Page key
	 * @param mask 상호 작용의 종류로서 Read/Write를 구분한다(value=SecurityAuthorityCode.ACTION_XXX).
	 */
	public void checkPage(String key, int mask) throws SecurityException { }

	/**
	 * 이용자가 Portlet(Not-Merged의 Portlet)과의 상호 작용이 권한에 부합하는지 검사한다. 만일 보안 이슈가 있는 경우
	 * {@link SecurityException}을 발생한다.
	 * @param key Portlet window key
	 * @param mask 상호 작용의 종류로서 Read/Write를 구분한다(value=SecurityAuthorityCode.ACTION_XXX).
	 */
	public void checkPortlet(String key, int mask) throws SecurityException { }

	@SuppressWarnings("unchecked")
	public List getAuthorityList()
	{
		return new ArrayList();
	}
}
