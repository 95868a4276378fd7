/*
 * Keeps a thread locale and a cached suffix derived from it: the suffix is empty when the locale
 * is empty or equals the configured "portal.default.locale", and is "." plus the locale otherwise.
 * getFormattedThreadLocale fills the cache lazily on first call, while setThreadLocale recomputes
 * it at once. Setting the suffix to null makes the next getter call recompute it.
 */
package com.nortedor.encola.common.vo;

import com.nortedor.encola.cafe.security.SecurityInterceptor;
import com.nortedor.enview.Enview;

/**
 * 스레드 locale 값을 다루는 공통 VO
 */
public class BaseVO extends com.nortedor.enboard.vo.BaseVO {

	private String threadLocale;//locale값
	/** locale에 따른 .de등의 값. null이면 locale값에 따라 구해야함.
	 * 기본 locale이거나 locale이 비어 있으면 빈 문자열이 된다.*/
	private String formattedThreadLocale= null;
	
	public String getThreadLocale() {
		return threadLocale;
	}
	
	public String getFormattedThreadLocale() {
		if (formattedThreadLocale != null) return formattedThreadLocale;
		// On a cache miss the getter replaces any stored locale with the interceptor's thread
		// locale before deriving the suffix, e.g. "de" yields ".de".
		threadLocale = SecurityInterceptor.getThreadLocale( );
		if( isEmpty( threadLocale ) || Enview.getConfiguration( ).getString( "portal.default.locale" ).equals( threadLocale ) )
		{
			formattedThreadLocale = "";
		}
		else
		{
			StringBuilder sb = new StringBuilder( ".");
			sb.append(threadLocale);
			formattedThreadLocale = sb.toString( );
		}
		return formattedThreadLocale;
	}
	public void setThreadLocale(String threadLocale) {
		this.threadLocale = threadLocale;
		if( isEmpty( threadLocale ) || Enview.getConfiguration( ).getString( "portal.default.locale" ).equals( threadLocale ) )
		{
			formattedThreadLocale = "";
		}
		else
		{
			StringBuilder sb = new StringBuilder( ".");
			sb.append(threadLocale);	
			formattedThreadLocale = sb.toString( );
		}
	}
	public void setFormattedThreadLocale(String formattedThreadLocale) {
		this.formattedThreadLocale = formattedThreadLocale;
	}	

}
