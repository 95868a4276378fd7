/*
 * Guards Spring MVC requests to the cafe admin and operator endpoints, ad.cafe and op.cafe, before
 * their handlers run, and lets every other request through. preHandle first records the request
 * locale in a per-thread slot read through getThreadLocale, and logs the parameters of each.cafe
 * requests made inside a portlet window. Visitors who are not logged in are sent to the login page
 * or a cafe page, and logged-in users without the needed role are refused. The cafe lookup uses
 * the CacheMngr given to setCacheMngr, so it must be injected before requests arrive.
 */
package com.nortedor.encola.cafe.security;

import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.encola.common.cache.CacheMngr;
import com.nortedor.encola.common.vo.CommunityVO;
import com.nortedor.enview.security.EnviewAuthorityManager;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class SecurityInterceptor extends HandlerInterceptorAdapter {

	private final Log logger = LogFactory.getLog(getClass());
	
	/**
	 * Read once per instance from the sso.login.page setting; redirects prefix it with the context
	 * path.
	 */
	private String loginUrl = com.nortedor.enview.Enview.getConfiguration().getString("sso.login.page");
	
	private CacheMngr cacheMngr;
	
	/**
	 * Static and shared by all instances, but each thread sees its own value, which preHandle
	 * overwrites at the start of every request it handles.
	 */
	private static ThreadLocal threadLocale = new ThreadLocal();
	
	public static String getThreadLocale() {
		return (String)threadLocale.get();
	}
	
	public static void setThreadLocale(String value) {
		threadLocale.set(value);
	}
	
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		threadLocale.set(SecurityMngr.getLocale(request));
		
		String lastURI = request.getRequestURI();
		// Keeps the text after the last slash, e.g. /portal/cafe/op.cafe gives op.cafe; the checks
		// below match on this name.
		lastURI = lastURI.substring(lastURI.lastIndexOf("/") + 1);
		
		String windowId = (String)request.getAttribute("windowId");
		if(!ValidateUtil.isEmpty(windowId) && logger.isInfoEnabled() && "each.cafe".equals(lastURI)){
			
			logger.info("*********************  From SecurityInterceptor  ***********************************");
			logger.info("Request Received " + request.getRequestURI() + (request.getQueryString() == null ? "" : "?" + request.getQueryString()));
			logger.info("---------------------  From SecurityInterceptor  -----------------------------------");
			
			java.util.List names = java.util.Collections.list(request.getParameterNames());
			// Sorting lists the parameters alphabetically; multiple values print side by side in
			// brackets, e.g. tag=[a][b].
			java.util.Collections.sort(names);

			java.util.Iterator it = names.iterator();
			while(it.hasNext()){
				String name = (String)it.next();
				String[] values = request.getParameterValues(name);
				
				String valueStr = "";
				for(int i = 0; i < values.length; i++) {
					valueStr += "[" + values[i] + "]";
				}
				
				logger.info("         parameter=" + name + "=" + valueStr); 
			}

			logger.info("AuthorityCode=" + EnviewAuthorityManager.getInstance().getBinaryAuthority(EnviewAuthorityManager.getInstance().getAuthorityCode(request)));
			logger.info("*********************  From SecurityInterceptor  ***********************************");
		}
					
		if ("ad.cafe".equals(lastURI) || "op.cafe".equals(lastURI)) {
		
			HttpSession session = request.getSession();
			
			String sessionUserId = SecurityMngr.getLoginId(request);
			
			boolean isAjaxCall = request.getParameter("__ajax_call__") != null;
			
			boolean isAdminCall = "ad.cafe".equals(lastURI);
			String cmntId = request.getParameter("cmntId");
			String cmntUrl = null;
			CommunityVO cmntVO = null;
			// For op.cafe the cafe is resolved from cmntId first, else from cmntUrl, so both are
			// known for the redirect and the role checks; ad.cafe needs neither.
			if (!isAdminCall) {
				if (!ValidateUtil.isEmpty(cmntId)) {
					cmntVO = cacheMngr.getCommunity(cmntId);
					cmntUrl = cmntVO.getCmntUrl();
				} else {
					cmntUrl = request.getParameter("cmntUrl");
					if (!ValidateUtil.isEmpty(cmntUrl)) {
						cmntVO = cacheMngr.getCmntByUrl(cmntUrl, "CF");
						cmntId = cmntVO.getCmntId();
					}
				}
			}

			if ((session == null || ValidateUtil.isEmpty(sessionUserId) || "guest".equals(sessionUserId))) {
				
				if (isAdminCall) {	
					
					// Ajax callers get the target URL in the enview.ajax.control header instead of
					// an HTTP redirect.
					if(isAjaxCall){
						logger.info("로그인 전.관리자.Ajax");		
						response.setHeader("enview.ajax.control", request.getContextPath() + loginUrl);
					} else {
						logger.info("로그인 전.관리자.Non-Ajax");		
						response.sendRedirect(request.getContextPath() + loginUrl);
					}
					
				} else {
				
					if(isAjaxCall) {
						logger.info("로그인 전.카페지기.Ajax");								
						// Operators go to their cafe's page, e.g. contextPath/cafe/mycafe, or to
						// /cafe when no cafe URL was resolved.
						response.setHeader("enview.ajax.control", request.getContextPath() + (ValidateUtil.isEmpty(cmntUrl) ? "/cafe" : ("/cafe/" + cmntUrl)));			
					} else {
						logger.info("로그인 전.카페지기.Non-Ajax");		
						response.sendRedirect(request.getContextPath() + (ValidateUtil.isEmpty(cmntUrl) ? "/cafe" : ("/cafe/" + cmntUrl)));
					}
				
				}
			
				// Returning false stops Spring from invoking the handler.
				return false;
				
			} else {
				Map loginInfo = SecurityMngr.getLoginInfo(request);
				if (isAdminCall) {
					// Admin pages accept admins, mid admins and domain managers; refusals here and
					// below write no response of their own.
					if (!SecurityMngr.getInst().isAdmin(loginInfo) && !SecurityMngr.getInst().isMidAdmin(loginInfo) && !SecurityMngr.getInst().isDomainManager(loginInfo)) {
						logger.info("####### you are not admin ##########");
						return false;
					}
				} else {
					if (!ValidateUtil.isEmpty(cmntId)) {
						// An operator page accepts the cafe's sysop, its staff or an admin; mid
						// admins and domain managers are let in too only when
						// cafe.mid.admin.policy is set to admin.
						if (!SecurityMngr.getInst().isTheSysop(loginInfo, cmntId) && !SecurityMngr.getInst().isAdmin(loginInfo) && !SecurityMngr.getInst().isTheStaff(loginInfo, cmntId)) {
							if ("admin".equals(com.nortedor.enview.Enview.getConfiguration().getString("cafe.mid.admin.policy"))) {
								if (!SecurityMngr.getInst().isMidAdmin(loginInfo) && !SecurityMngr.getInst().isDomainManager(loginInfo)) {
									logger.info("####### you are not sysop ##########");
									return false;
								}
							} else {
								logger.info("####### you are not sysop ##########");
								return false;
							}
						}
					} else {
						// Without a resolvable cafe id the operator page is refused, even for
						// admins.
						logger.info("####### cmntId is not exist ##########");
						return false;
					}
				}
				
			}
			
		} 
		
		
		return true;
		
	}

	public void setCacheMngr(CacheMngr value) {
		cacheMngr = value;
	}
	
}
