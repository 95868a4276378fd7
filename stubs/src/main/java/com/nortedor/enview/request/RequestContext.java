/* Stand-in for the Enview portal host's RequestContext (not the real product): the portal page being
 * rendered, kept as the request attribute "com.nortedor.enview.request.RequestContext" (see PortalPageServlet). */
package com.nortedor.enview.request;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RequestContext {

	public static final String ATTRIBUTE = "com.nortedor.enview.request.RequestContext";

	private final String path;
	private final HttpServletRequest request;
	private final HttpServletResponse response;

	/** path: the portal page path, e.g. "/cafe/abc.page". */
	public RequestContext(String path, HttpServletRequest request, HttpServletResponse response) {
		this.path = path;
		this.request = request;
		this.response = response;
	}

	public String getPath() {
		return path;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}
}
