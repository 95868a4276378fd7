/* STAND-IN for the Enview portal host's sign-in pages (not the real product): NO password and NO SSO
 * server. /enview/user/login.face: GET shows a form asking for a user id; POST signs in any user id
 * present in table userpass for this session and redirects to `destination` (default /cafe).
 * /enview/user/logout.face: invalidates the session and redirects to `destination` (default /cafe). */
package com.nortedor.enview.sso;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LoginServlet extends HttpServlet {

	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		if (req.getRequestURI().endsWith("/logout.face")) {
			HttpSession session = req.getSession(false);
			if (session != null) {
				session.invalidate();
			}
			res.sendRedirect(req.getContextPath() + destination(req));
			return;
		}
		showForm(req, res, null, "");
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		if (req.getRequestURI().endsWith("/logout.face")) {
			doGet(req, res);
			return;
		}
		req.setCharacterEncoding("UTF-8");
		String userId = req.getParameter("user_id");
		userId = userId == null ? "" : userId.trim();
		try {
			if (userId.length() > 0 && EnviewSSOManager.signIn(req, userId)) {
				res.sendRedirect(req.getContextPath() + destination(req));
				return;
			}
		} catch (Exception e) {
			throw new ServletException("sign-in lookup failed", e);
		}
		res.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		showForm(req, res, "Unknown user id.", userId);
	}

	/** A path inside this web app (must start with a single "/"), else /cafe. */
	private String destination(HttpServletRequest req) {
		String d = req.getParameter("destination");
		return d != null && d.startsWith("/") && !d.startsWith("//") ? d : "/cafe";
	}

	private void showForm(HttpServletRequest req, HttpServletResponse res, String error, String userId) throws IOException {
		res.setContentType("text/html; charset=UTF-8");
		PrintWriter out = res.getWriter();
		out.println("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Sign in</title></head><body>");
		out.println("<h1>Sign in</h1>");
		if (error != null) {
			out.println("<p><strong>" + esc(error) + "</strong></p>");
		}
		out.println("<form method=\"post\" action=\"" + esc(req.getContextPath()) + "/enview/user/login.face\">");
		out.println("<input type=\"hidden\" name=\"destination\" value=\"" + esc(destination(req)) + "\">");
		out.println("<label>User id <input type=\"text\" name=\"user_id\" value=\"" + esc(userId) + "\" autofocus></label>");
		out.println("<button type=\"submit\">Sign in</button>");
		out.println("</form></body></html>");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
