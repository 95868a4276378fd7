/*
 * Renders a JSP chosen per request inside a portlet window by including it through the servlet
 * request dispatcher. doView takes the page from a request parameter, else the portlet session,
 * else the SRC preference. It then adds a lang_knd parameter when absent, includes the page and
 * saves the final value in the session, so later renders without a parameter show the same page.
 * isAllowedViewPage screens the request-parameter value.
 */
package com.nortedor.encola.cafe.potlet;

import com.nortedor.enview.request.RequestContext;

import java.io.IOException;
import java.util.Locale;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.portals.bridges.common.GenericServletPortlet;

/**
 * CafeContentPortlet is a Portlet that can be used to write an 
 * JSP to be included as a Portlet's contents.
 */
public class CafeContentPortlet extends GenericServletPortlet
{
	private static final Log log = LogFactory.getLog(CafeContentPortlet.class);

	private String realPath;

	/**
	 * Initialization for the portlet
	 */
	@Override
	public void init(PortletConfig config)
		throws PortletException
	{
		super.init(config);
		realPath = config.getPortletContext().getRealPath("/");
	}

	/**
	 * For VIEW mode, includes the view page taken from the request
	 * parameter, the portlet session or the portlet preferences.
	 */
	public void doView(RenderRequest request, RenderResponse response)
		throws PortletException, IOException
	{
		response.setContentType("text/html; charset=UTF-8");

		// The include needs the underlying servlet request and response, which come from the
		// enview request context.
		RequestContext requestContext = (RequestContext)request.getAttribute("com.nortedor.enview.request.RequestContext");
		HttpServletRequest req = requestContext.getRequest();
		HttpServletResponse res = requestContext.getResponse();
		
		// get view page from parameter
		String viewPage = null;
		
		// With a window id the parameter name carries it as a suffix, e.g. window w7 reads
		// ViewPagew7, so each portlet instance on a page gets its own view page.
		String portletWindowId = (String)req.getAttribute("windowId");
		if(portletWindowId != null) {
			viewPage = req.getParameter("ViewPage"+portletWindowId);
		} else {
			viewPage = req.getParameter("ViewPage");
		}
		// An empty parameter, or one rejected by isAllowedViewPage, is ignored without logging,
		// and the stored page is used instead.
		if (viewPage != null && viewPage.length() != 0 && isAllowedViewPage(viewPage)) {
			log.debug("*** Parameter viewPage="+viewPage);
		} else {
			// get view page from session
			viewPage = (String) request.getPortletSession().getAttribute("ViewPage");
			if (viewPage == null) {
				// get view page from portlet preferences
				PortletPreferences prefs = request.getPreferences();
				if (prefs != null) {
					viewPage = prefs.getValue("SRC", null);
					log.debug("*** Preferences viewPage="+viewPage);
				}
			} else {
				log.debug("*** Session viewPage="+viewPage);
			}
		}
		if (viewPage == null || viewPage.length() == 0) {
			return;
		}
		
		String langKnd = (String) request.getAttribute("langKnd");
		// If lang_knd appears anywhere in the page it is left as is; otherwise it is appended with
		// ? or &, e.g. list.jsp becomes list.jsp?lang_knd=ko and list.jsp?p=2 becomes
		// list.jsp?p=2&lang_knd=ko.
		int pos = viewPage.indexOf("lang_knd");
		if (pos == -1) {
			pos = viewPage.indexOf("?");
			if (pos > -1) {
				viewPage += "&lang_knd=" + langKnd;	
			} else {
				viewPage += "?lang_knd=" + langKnd;
			}
		}
		try {
			RequestDispatcher rd = req.getRequestDispatcher(viewPage);
			rd.include(req, res);		
		} catch (IOException e) {
			// IOException passes through unchanged; any other failure is wrapped in a
			// PortletException.
			throw e;	
		} catch (Exception e) {
			throw new PortletException(e);
		}
		// Reached only after a successful include, so a failing page is not remembered; the saved
		// value already holds lang_knd, so it is not appended again.
		request.getPortletSession().setAttribute("ViewPage", viewPage);
		return;
	}

	/**
	 * Drops the query string and turns backslashes into slashes, then rejects any path containing
	 * .. or a WEB-INF or META-INF segment at the start or after a slash, in upper case with
	 * Locale.ENGLISH so the check ignores letter case and the server locale; /Web-Inf/x.jsp fails,
	 * /cafe/list.jsp?x=.. passes.
	 */
	private static boolean isAllowedViewPage(String viewPage)
	{
		int q = viewPage.indexOf('?');
		String path = (q > -1 ? viewPage.substring(0, q) : viewPage).replace('\\', '/');
		String upper = path.toUpperCase(Locale.ENGLISH);
		return path.indexOf("..") == -1
			&& upper.indexOf("/WEB-INF") == -1 && upper.indexOf("/META-INF") == -1
			&& !upper.startsWith("WEB-INF") && !upper.startsWith("META-INF");
	}

	/**
	 * Edit mode sets only the content type and writes no body.
	 */
	public void doEdit(RenderRequest request, RenderResponse response)
		throws PortletException, IOException
	{
		response.setContentType("text/html");
	}

	@Override
	public void processAction(ActionRequest request,
			ActionResponse actionResponse) throws PortletException,
			IOException {
		
		super.processAction(request, actionResponse);
	}

}
