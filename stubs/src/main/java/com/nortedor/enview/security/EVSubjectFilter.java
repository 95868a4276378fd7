/* Stand-in for the Enview portal host's request set-up (not the real product): per request binds the
 * session's user (or the guest) to EVSubject and clears it afterwards; records the web-app root for
 * Enview.getRealPath and the context path for SystemUtil.getContextPath. Map it on /*. */
package com.nortedor.enview.security;

import com.nortedor.enview.Enview;
import com.nortedor.enview.sso.EnviewSSOManager;
import com.nortedor.enview.util.SystemUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class EVSubjectFilter implements Filter {

	public void init(FilterConfig config) throws ServletException {
		ServletContext ctx = config.getServletContext();
		String root = ctx.getRealPath("/");
		if (root != null) {
			Enview.setRealPath(root);
		}
		SystemUtil.getInstance().setContextPath(ctx.getContextPath());
	}

	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		UserInfo previous = EVSubject.getUserInfo();
		EVSubject.setUserInfo(EnviewSSOManager.getUserInfo((HttpServletRequest) req));
		try {
			chain.doFilter(req, res);
		} finally {
			EVSubject.setUserInfo(previous);
		}
	}

	public void destroy() {
	}
}
