package com.nortedor.encola.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.nortedor.encola.CafeTestBase;
import com.nortedor.encola.common.vo.CmntMmbrVO;
import com.nortedor.encola.common.vo.CommunityVO;
import com.nortedor.enview.portal.PortalPageServlet;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.matchers.GroupMatcher;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;

/** The web app's entry points: the cafe home, the guarded staff pages, the nightly jobs, the portlet example. */
public class WebAppTest extends CafeTestBase {

	private static final String HOME = "/WEB-INF/jsp/home/skin/basic/cafeHome.jsp";

	private static MockHttpSession user1;
	private static String cafeUrl;

	@BeforeClass
	public static void makeCafe() throws Exception {
		user1 = signIn("user1");
		cafeUrl = unique("web");
		mvc.perform(post("/cafe?action=setMakeCafe", user1).param("cmntUrl", cafeUrl).param("cmntNm", "Web " + cafeUrl)
				.param("cmntIntro", "web test").param("cmntTag", "web").param("cateId", "111").param("openYn", "Y").param("themeNm", "basic"))
				.andExpect(content().string("{\"Status\":\"success\"}"));
	}

	private static Map<String, Object> home(MockHttpSession session) throws Exception {
		return mvc.perform(get("/cafe", session)).andExpect(forwardedUrl(HOME)).andReturn().getModelAndView().getModel();
	}

	private static boolean lists(Map<String, Object> model, String url) {
		for (Object c : (List<?>) model.get("myAllList")) {
			if (url.equals(((CommunityVO) c).getCmntUrl())) return true;
		}
		return false;
	}

	@Test
	public void cafeHomeForAnAnonymousVisitor() throws Exception {
		Map<String, Object> model = home(null);
		assertFalse(((CmntMmbrVO) model.get("mmbrVO")).getIsLogin());
		assertTrue(((List<?>) model.get("myAllList")).isEmpty());
	}

	@Test
	public void cafeHomeKnowsTheSignedInUser() throws Exception {
		Map<String, Object> model = home(user1);
		CmntMmbrVO me = (CmntMmbrVO) model.get("mmbrVO");
		assertEquals("user1", me.getLoginId());
		assertFalse(me.getIsAdmin());
		assertTrue(lists(model, cafeUrl));
		model = home(signIn("admin"));
		assertTrue(((CmntMmbrVO) model.get("mmbrVO")).getIsAdmin());
		assertFalse(lists(model, cafeUrl));
	}

	@Test
	public void staffPagesSendAnonymousVisitorsAway() throws Exception {
		mvc.perform(get("/cafe/op.cafe?cmntUrl=" + cafeUrl, null)).andExpect(redirectedUrl("/cafe/" + cafeUrl));
		mvc.perform(get("/cafe/op.cafe", null)).andExpect(redirectedUrl("/cafe"));
		mvc.perform(get("/cafe/ad.cafe", null)).andExpect(redirectedUrl("/enview/user/login.face"));
		mvc.perform(get("/cafe/ad.cafe?__ajax_call__=1", null)).andExpect(header().string("enview.ajax.control", "/enview/user/login.face"));
	}

	@Test
	public void triggeredMileageJobRuns() throws Exception {
		Scheduler scheduler = wac.getBean(Scheduler.class);
		assertEquals(5, scheduler.getJobKeys(GroupMatcher.anyJobGroup()).size());
		update("UPDATE community SET hit_tot=7, mile_tot=0 WHERE cmnt_url=?", cafeUrl);
		scheduler.triggerJob(JobKey.jobKey("summaryMileageJob"));
		String mileTot = null;
		for (int i = 0; i < 100 && !"7".equals(mileTot); i++) {
			Thread.sleep(100);
			mileTot = queryString("SELECT mile_tot FROM community WHERE cmnt_url=?", cafeUrl);
		}
		assertEquals("7", mileTot);
	}

	@Test
	public void portalPageIncludesTheCafeTitleFrame() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest(servletContext, "GET", "/portal/cafe/" + cafeUrl + ".page");
		req.setServletPath("/portal");
		req.setPathInfo("/cafe/" + cafeUrl + ".page");
		MockHttpServletResponse res = new MockHttpServletResponse();
		PortalPageServlet portal = new PortalPageServlet();
		portal.init(new MockServletConfig(servletContext));
		portal.service(req, res);
		assertEquals("/cafe/each.cafe?action=title&cafeUrl=" + cafeUrl + "&lang_knd=ko", res.getIncludedUrl());
		mvc.perform(get(res.getIncludedUrl(), null)).andExpect(forwardedUrl("/WEB-INF/jsp/each/skin/encafe/cafeTitle.jsp"));
	}
}
