package com.nortedor.encola;

import com.nortedor.enview.Enview;
import com.nortedor.enview.security.EVSubjectFilter;
import com.nortedor.enview.sso.LoginServlet;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * Loads the web application's Spring config as web.xml does (src/main/webapp as the web root,
 * the portal stand-in's filter in front) against the database that scripts/db.sh brings up.
 */
public abstract class CafeTestBase {

	protected static XmlWebApplicationContext wac;
	protected static MockServletContext servletContext;
	protected static MockMvc mvc;

	@BeforeClass
	public static void startWebApp() throws Exception {
		if (wac != null) return;
		servletContext = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
		EVSubjectFilter filter = new EVSubjectFilter();
		filter.init(new MockFilterConfig(servletContext));
		wac = new XmlWebApplicationContext();
		wac.setServletContext(servletContext);
		wac.setConfigLocation("/WEB-INF/cafe-servlet.xml");
		wac.refresh();
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, wac);
		mvc = MockMvcBuilders.webAppContextSetup(wac).addFilters(filter).build();
	}

	/** Signs the user in at the portal stand-in's sign-in page; the session goes with later requests. */
	protected static MockHttpSession signIn(String userId) throws Exception {
		MockHttpSession session = new MockHttpSession(servletContext);
		MockHttpServletRequest req = new MockHttpServletRequest(servletContext, "POST", "/enview/user/login.face");
		req.setSession(session);
		req.setParameter("user_id", userId);
		MockHttpServletResponse res = new MockHttpServletResponse();
		LoginServlet login = new LoginServlet();
		login.init(new MockServletConfig(servletContext));
		login.service(req, res);
		if (res.getRedirectedUrl() == null) throw new IllegalStateException("sign-in refused: " + userId);
		return session;
	}

	/** A request as the cafe's own pages send it (the referer check wants one from this server). */
	protected static MockHttpServletRequestBuilder get(String url, MockHttpSession session) {
		MockHttpServletRequestBuilder b = MockMvcRequestBuilders.get(url).header("Referer", "http://localhost/cafe");
		return session == null ? b : b.session(session);
	}

	protected static MockHttpServletRequestBuilder post(String url, MockHttpSession session) {
		MockHttpServletRequestBuilder b = MockMvcRequestBuilders.post(url).header("Referer", "http://localhost/cafe");
		return session == null ? b : b.session(session);
	}

	protected static Connection connect() throws Exception {
		return DriverManager.getConnection(Enview.getConfiguration().getString("enview.db.url"),
				Enview.getConfiguration().getString("enview.db.user"), Enview.getConfiguration().getString("enview.db.password"));
	}

	/** The first column of the first row, as text; null when there is no row. */
	protected static String queryString(String sql, Object... args) throws Exception {
		Connection conn = connect();
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			conn.close();
		}
	}

	protected static int update(String sql, Object... args) throws Exception {
		Connection conn = connect();
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			return ps.executeUpdate();
		} finally {
			conn.close();
		}
	}

	/** A name no earlier run has used, for cafe URLs and the like. */
	protected static String unique(String prefix) {
		return prefix + Long.toString(System.nanoTime(), 36);
	}
}
