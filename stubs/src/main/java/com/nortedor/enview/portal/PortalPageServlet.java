/* Stand-in for the Enview portal host's page renderer (not the real product), an example of hosting the
 * cafe's portlet: GET /portal/cafe/{url}.page renders com.nortedor.encola.cafe.potlet.CafeContentPortlet
 * with preference SRC = /cafe/each.cafe?action=title&cafeUrl={url}, so the cafe's title frame appears in a
 * bare HTML page. The portlet objects are minimal proxies answering only what the portlet calls. */
package com.nortedor.enview.portal;

import com.nortedor.encola.cafe.potlet.CafeContentPortlet;
import com.nortedor.enview.request.RequestContext;
import com.nortedor.enview.sso.EnviewSSOManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PortalPageServlet extends HttpServlet {

	private static final Pattern CAFE_PAGE = Pattern.compile("^/cafe/([^/]+)\\.page$");

	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		Matcher m = CAFE_PAGE.matcher(String.valueOf(req.getPathInfo()));
		if (!m.matches()) {
			res.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		String url = m.group(1);
		String src = "/cafe/each.cafe?action=title&cafeUrl=" + java.net.URLEncoder.encode(url, "UTF-8");
		req.setAttribute(RequestContext.ATTRIBUTE, new RequestContext("/cafe/" + url + ".page", req, res));
		req.setAttribute("langKnd", EnviewSSOManager.getLangKnd(req));
		// The portlet window's session: this page only, so a ViewPage remembered for one cafe never leaks into another.
		Map<String, Object> portletSession = new HashMap<String, Object>();

		res.setContentType("text/html; charset=UTF-8");
		PrintWriter out = res.getWriter();
		out.println("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + url.replace("<", "&lt;") + "</title></head><body>");
		try {
			CafeContentPortlet portlet = new CafeContentPortlet();
			portlet.init((PortletConfig) proxy(PortletConfig.class, req, res, src, portletSession));
			portlet.doView((RenderRequest) proxy(RenderRequest.class, req, res, src, portletSession),
					(RenderResponse) proxy(RenderResponse.class, req, res, src, portletSession));
		} catch (javax.portlet.PortletException e) {
			throw new ServletException(e);
		}
		out.println("</body></html>");
	}

	/** A minimal portlet object of the given type; methods the portlet does not call throw. */
	private Object proxy(final Class<?> type, final HttpServletRequest req, final HttpServletResponse res,
			final String src, final Map<String, Object> portletSession) {
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				String n = m.getName();
				boolean session = type == PortletSession.class;
				if ("getPortletContext".equals(n)) return proxy(PortletContext.class, req, res, src, portletSession);
				if ("getRealPath".equals(n)) return getServletContext().getRealPath((String) a[0]);
				// Init parameters are always null here, whereas a portlet container returns those
				// declared for the portlet.
				if ("getInitParameter".equals(n)) return null;
				if ("getPortletName".equals(n)) return "CafeContentPortlet";
				if ("getPortletSession".equals(n)) return proxy(PortletSession.class, req, res, src, portletSession);
				if ("getPreferences".equals(n)) return proxy(PortletPreferences.class, req, res, src, portletSession);
				// Preferences answer only SRC, set from the page path; every other name gets the
				// caller's default, whereas a container returns any stored value.
				if ("getValue".equals(n) && a.length == 2) return "SRC".equals(a[0]) ? src : a[1];
				// Only the one-argument form is answered, so PortletSession's scoped
				// getAttribute(name, scope) throws here.
				if ("getAttribute".equals(n) && a.length == 1) return session ? portletSession.get(a[0]) : req.getAttribute((String) a[0]);
				if ("setAttribute".equals(n) && a.length == 2) {
					if (session) portletSession.put((String) a[0], a[1]); else req.setAttribute((String) a[0], a[1]);
					return null;
				}
				if ("setContentType".equals(n)) { res.setContentType((String) a[0]); return null; }
				if ("toString".equals(n)) return "portal stand-in " + type.getSimpleName();
				if ("hashCode".equals(n)) return System.identityHashCode(p);
				if ("equals".equals(n)) return p == a[0];
				// Any other javax.portlet method throws, unlike a container's objects, which
				// implement the whole interface.
				throw new UnsupportedOperationException(type.getSimpleName() + "." + n + " (portal stand-in)");
			}
		});
	}
}
