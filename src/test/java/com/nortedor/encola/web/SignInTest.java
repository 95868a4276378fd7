package com.nortedor.encola.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.nortedor.encola.CafeTestBase;
import com.nortedor.encola.common.vo.CmntMmbrVO;
import com.nortedor.enview.multiresource.EnviewMultiResourceManager;
import com.nortedor.enview.sso.EnviewSSOManager;
import com.nortedor.enview.sso.LoginServlet;

import javax.servlet.http.HttpSession;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;

/** Sign-in and sign-out as the cafe sees them. */
public class SignInTest extends CafeTestBase {

	private static MockHttpServletResponse login(String method, String path, HttpSession session, String userId) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest(servletContext, method, path);
		req.setSession(session);
		if (userId != null) req.setParameter("user_id", userId);
		MockHttpServletResponse res = new MockHttpServletResponse();
		LoginServlet servlet = new LoginServlet();
		servlet.init(new MockServletConfig(servletContext));
		servlet.service(req, res);
		return res;
	}

	@Test
	public void jsonFailureCarriesTheMessageText() throws Exception {
		String text = EnviewMultiResourceManager.getInstance().getBundle("ko").getMessage("eb.error.need.login");
		assertNotEquals("eb.error.need.login", text);
		String body = mvc.perform(post("/cafe?action=setMakeCafe", null)).andReturn().getResponse().getContentAsString();
		assertEquals("{\"Status\":\"fail\",\"Reason\":\"" + text + "\",\"ReasonCd\":\"eb.error.need.login\"}", body);
	}

	@Test
	public void signingOutMakesTheVisitorAnonymous() throws Exception {
		MockHttpSession session = signIn("user1");
		assertEquals("/cafe", login("GET", "/enview/user/logout.face", session, null).getRedirectedUrl());
		CmntMmbrVO me = (CmntMmbrVO) mvc.perform(get("/cafe", session)).andReturn().getModelAndView().getModel().get("mmbrVO");
		assertFalse(me.getIsLogin());
	}
}
