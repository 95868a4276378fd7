/*
 * Runs the site admin's actions at AD through MockMvc with the admin session. Each test sends an
 * action and its parameters through ad or json, checks the forwarded view, a model attribute or
 * the JSON body, and then reads the database directly to confirm the change. makeCafe runs once
 * before any test and fills the shared admin, url, cmntId and boardId, which most tests use. Tests
 * that change the seeded CAFE.BASE rows or the grade codes put the old values back in a finally
 * block, so a failure there does not carry over into later runs.
 */
package com.nortedor.encola.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.nortedor.encola.CafeTestBase;
import com.nortedor.encola.cafe.form.FileUploadForm;
import com.nortedor.encola.cafe.form.SuperForm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.ResultMatcher;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** The site admin's jobs at /cafe/ad.cafe, on a cafe user1 asks for (state 10) with one post and one comment. */
public class SiteAdminTest extends CafeTestBase {

	static final String AD = "/cafe/ad.cafe";
	static final String VIEWS = "/WEB-INF/jsp/super/skin/basic/";
	/**
	 * The exact success body; OK compares the whole response text, so a success reply with any
	 * extra field fails the match.
	 */
	static final String OK_TEXT = "{\"Status\":\"success\"}";
	static final ResultMatcher OK = content().string(OK_TEXT);
	static MockHttpSession admin;
	/**
	 * Set once in makeCafe; boardId is derived there as cmntId plus "BASE", the board that the
	 * seeded post and comment go into.
	 */
	static String url, cmntId, boardId;

	@BeforeClass
	public static void makeCafe() throws Exception {
		admin = signIn("admin");
		url = unique("sa");
		// The cafe is made by user1, not the admin, and asks for state 10, which is the state
		// cafeStatePermitForceUnclose expects to move to 11 with a permit.
		mvc.perform(post("/cafe", signIn("user1")).param("action", "setMakeCafe").param("cmntNm", "Admin test " + url)
				.param("cmntIntro", "intro").param("cmntTag", "t1,t2").param("cmntUrl", url).param("openYn", "Y")
				.param("cateId", "111").param("themeNm", "basic").param("cmntState", "10")).andExpect(OK);
		// The create reply carries only a status, so the new cafe's id is read back by its unique
		// URL.
		cmntId = queryString("SELECT cmnt_id FROM community WHERE cmnt_url=?", url);
		boardId = cmntId + "BASE";
		// memo_cnt starts at 1 to match the single comment inserted below, so
		// moderatePostsAndComments can see both the count and the row drop to 0.
		update("INSERT INTO bltn_cafe (board_id, bltn_no, bltn_gn, bltn_subj, user_id, user_nick, memo_cnt, reg_datim)"
				+ " VALUES (?, 1, 1, 'a post', 'user1', 'nick1', 1, now())", boardId);
		update("INSERT INTO bltn_cafe_cntt VALUES (?, 1, 'its text')", boardId);
		update("INSERT INTO bltn_cafe_memo (board_id, bltn_no, memo_seq, memo_gn, memo_cntt, user_id, user_nick, reg_datim)"
				+ " VALUES (?, 1, 1, 1, 'a comment', 'user2', 'nick2', now())", boardId);
	}

	static MvcResult ad(String... params) throws Exception {
		return mvc.perform(withParams(post(AD, admin), params)).andReturn();
	}

	/**
	 * Parameters come as name/value pairs: ("action", "x", "cmd", "y") sets action=x and cmd=y, so
	 * an odd count runs past the end on the last name.
	 */
	static MockHttpServletRequestBuilder withParams(MockHttpServletRequestBuilder b, String... params) {
		for (int i = 0; i < params.length; i += 2) b.param(params[i], params[i + 1]);
		return b;
	}

	/** The property of the model attribute, or of each element when it is a list. */
	static List<Object> values(MvcResult r, String key, String prop) {
		Object o = r.getModelAndView().getModel().get(key);
		List<Object> out = new ArrayList<Object>();
		// A single bean is wrapped as a one-element list, so every caller compares against a list,
		// for example Arrays.asList("CAFE.BASE.ONE").
		for (Object e : o instanceof List ? (List<?>) o : Arrays.asList(o)) out.add(new BeanWrapperImpl(e).getPropertyValue(prop));
		return out;
	}

	static String json(String... params) throws Exception {
		// The response body as text, for the actions that answer with JSON rather than a view.
		return ad(params).getResponse().getContentAsString();
	}

	@Test
	public void adminHome() throws Exception {
		// With no action parameter the controller renders the admin home page.
		mvc.perform(get(AD, admin)).andExpect(forwardedUrl(VIEWS + "super_cafe.jsp"))
				.andExpect(model().attributeExists("pageSizeList", "langList"));
	}

	@Test
	public void siteDefaultsShowAndSave() throws Exception {
		// Each pair is a view value and the model attribute that view must fill; the same mileCd,
		// act and code parameters go with every request.
		String[][] views = { { "cafe", "cmntVO" }, { "board.list", "boardList" }, { "mcd.list", "mcdList" }, { "mgrd.list", "mgrdList" },
				{ "mcd.edit", "mcdVO" }, { "mgrd.edit", "cdVO" } };
		for (String[] v : views) {
			MvcResult r = ad("action", "uiBaseProp", "view", v[0], "mileCd", "CF_VISIT", "act", "upd", "code", "C");
			assertEquals(v[0], VIEWS + "uiBaseProp.jsp", r.getResponse().getForwardedUrl());
			assertNotNull(v[0], r.getModelAndView().getModel().get(v[1]));
		}
		MvcResult edit = ad("action", "uiBaseProp", "view", "board.edit", "boardId", "CAFE.BASE.ONE");
		assertEquals(Arrays.asList("CAFE.BASE.ONE"), values(edit, "boardVO", "boardId"));
		assertTrue(values(edit, "fileList", "code").contains("cafe.one"));
		// The five current values are read in one row joined by spaces, so was[0..4] hold
		// max_cpct, func_yns, ttl_lens, list_set_cnt and mile_pnt for the restore in finally; this
		// works only while none of them contains a space.
		String[] was = queryString("SELECT max_cpct||' '||b.func_yns||' '||b.ttl_lens||' '||b.list_set_cnt||' '||m.mile_pnt FROM community,"
				+ " board b, mileage_cd m WHERE cmnt_id='CAFE.BASE' AND b.board_id='CAFE.BASE.ONE' AND m.mile_cd='CF_VISIT'").split(" ");
		try {
			assertEquals(OK_TEXT, json("action", "setCafeBase", "cmntId", "CAFE.BASE", "cmntState", "11", "openYn", "Y", "regType", "A",
					"mmbrDefGrd", "B", "cmntLevel", "1", "nmType", "A", "maxCpct", "2048"));
			assertEquals("2048", queryString("SELECT max_cpct FROM community WHERE cmnt_id='CAFE.BASE'"));
			assertEquals(OK_TEXT, json("action", "setCafeBoardBase", "boardId", "CAFE.BASE.ONE", "replyYn", "Y", "boardSkin", "cafe.one",
					"raiseColor", "#FF0000", "raiseCnt", "100", "newTerm", "1", "maxFileCnt", "5", "maxFileSize", "10485760", "badStdCnt", "5",
					"listSetCnt", "11", "subjSize", "60"));
			// The board form's separate fields come back stored as the func_yns flag string,
			// ttl_lens "60,10" (subjSize 60 first) and list_set_cnt 11.
			assertEquals("YYYYNYNNNN 60,10 11", queryString("SELECT func_yns||' '||ttl_lens||' '||list_set_cnt FROM board WHERE board_id='CAFE.BASE.ONE'"));
			assertEquals(OK_TEXT, json("action", "setCafeMileBase", "mileCd", "CF_VISIT", "mileActive", "Y", "mileIo", "I", "mileSttg", "N",
					"mileNm", "카페 방문", "mileRem", "카페를 방문하면 하루 한 번 적립됩니다.", "milePnt", "3", "dlimitCnt", "1"));
			assertEquals("3", queryString("SELECT mile_pnt FROM mileage_cd WHERE mile_cd='CF_VISIT'"));
		} finally {
			// Restores go back with the types the columns take: Long for max_cpct and Integer for
			// the counts and points.
			update("UPDATE community SET max_cpct=? WHERE cmnt_id='CAFE.BASE'", Long.valueOf(was[0]));
			update("UPDATE board SET func_yns=?, ttl_lens=?, list_set_cnt=? WHERE board_id='CAFE.BASE.ONE'", was[1], was[2], Integer.valueOf(was[3]));
			update("UPDATE mileage_cd SET mile_pnt=? WHERE mile_cd='CF_VISIT'", Integer.valueOf(was[4]));
		}
	}

	@Test
	public void memberGrades() throws Exception {
		String grade = "SELECT code_name FROM codebase WHERE system_code='CF' AND code_id='950' AND lang_knd='ko' AND code=?";
		// Ordered by lang_knd, so the restore below writes the first name to 'en' and the second
		// to every other language.
		String seniorNames = "SELECT string_agg(code_name, '|' ORDER BY lang_knd) FROM codebase WHERE system_code='CF' AND code_id='950' AND code='D'";
		String[] senior = queryString(seniorNames).split("\\|");
		try {
			// The new grade is addressed as E from here on, so the insert is expected to take the
			// code after D.
			assertEquals(OK_TEXT, json("action", "setCafeMGrdBase", "act", "ins", "codeName", "gold"));
			assertEquals(OK_TEXT, json("action", "setCafeMGrdBase", "act", "upd", "code", "E", "codeName", "golden"));
			// Moving E down swaps it with D, so the renamed grade "golden" is found at D; moving D
			// up puts it back at E.
			assertEquals(OK_TEXT, json("action", "setCafeMGrdBase", "act", "down", "code", "E"));
			assertEquals("golden", queryString(grade, "D"));
			assertEquals(OK_TEXT, json("action", "setCafeMGrdBase", "act", "up", "code", "D"));
			assertEquals("golden", queryString(grade, "E"));
			// E, the highest grade after the insert, cannot go up and C cannot go down; both
			// answer with an error key instead of success.
			assertTrue(json("action", "setCafeMGrdBase", "act", "up", "code", "E").contains("eb.error.cant.up.grade"));
			assertTrue(json("action", "setCafeMGrdBase", "act", "down", "code", "C").contains("eb.error.cant.down.grade"));
			assertEquals(OK_TEXT, json("action", "setCafeMGrdBase", "act", "del", "code", "E"));
			assertNull(queryString(grade, "E"));
		} finally {
			// Deletes every code strictly between D and W, so any grade this test added is removed
			// even if it failed halfway.
			update("DELETE FROM codebase WHERE system_code='CF' AND code_id='950' AND code>'D' AND code<'W'");
			update("UPDATE codebase SET code_name=CASE lang_knd WHEN 'en' THEN ? ELSE ? END WHERE system_code='CF' AND code_id='950' AND code='D'",
					senior[0], senior[1]);
		}
	}

	@Test
	public void cafeDirectory() throws Exception {
		// One search by URL key and one by category 111 with a page of 1000, so the new cafe falls
		// on the first page whatever else is in the category.
		String[][] lists = { { "cmd", "srch", "srchType", "URL", "srchKey", url }, { "cmd", "cate", "cateId", "111", "pageSize", "1000" } };
		for (String[] l : lists) {
			MvcResult r = mvc.perform(withParams(post(AD, admin).param("action", "uiCafeList"), l)).andExpect(forwardedUrl(VIEWS + "uiCafeList.jsp")).andReturn();
			assertTrue(values(r, "cafeList", "cmntId").contains(cmntId));
		}
		mvc.perform(post(AD, admin).param("action", "uiCafeDetail").param("cmntId", cmntId)).andExpect(forwardedUrl(VIEWS + "uiCafeDetail.jsp"))
				.andExpect(model().attribute("cafeFullUrl", "/cafe/" + url)).andExpect(model().attributeExists("cmntCate3", "tagList"));
		mvc.perform(post(AD, admin).param("action", "uiCloseReasonGetter").param("cmntId", cmntId))
				.andExpect(forwardedUrl(VIEWS + "uiCloseReasonGetter.jsp")).andExpect(model().attributeExists("reasonList"));
	}

	@Test
	public void cafeStatePermitForceUnclose() throws Exception {
		String state = "SELECT cmnt_state FROM community WHERE cmnt_id=?";
		// The shared cafe may already have been permitted by an earlier run of this test, so the
		// pending list is checked only while the state is still 10.
		if ("10".equals(queryString(state, cmntId))) {
			assertTrue(values(ad("action", "uiCafeList", "cmd", "func", "view", "permit", "pageSize", "1000"), "cafeList", "cmntId").contains(cmntId));
		}
		assertEquals(OK_TEXT, json("action", "setCafeState", "cmd", "permit", "cmntId", cmntId));
		assertEquals("11", queryString(state, cmntId));
		// A forced close moves the cafe to 16 and keeps the reason code and remark, which the
		// closed view reads back below.
		assertEquals(OK_TEXT, json("action", "setCafeState", "cmd", "force", "cmntId", cmntId, "closeReason", "02", "closeRemark", "spam"));
		assertEquals("16", queryString(state, cmntId));
		assertEquals(Arrays.asList("spam"), values(ad("action", "uiCafeDetail", "cmntId", cmntId, "cmd", "func", "view", "closed"), "cmntCloseVO", "closeRemark"));
		// unclose returns the cafe to 11, so the shared cafe ends up open for the other tests.
		assertEquals(OK_TEXT, json("action", "setCafeState", "cmd", "unclose", "cmntId", cmntId));
		assertEquals("11", queryString(state, cmntId));
	}

	@Test
	public void recommendCafeOnceThenReorderAndStop() throws Exception {
		String order = "SELECT favor_order FROM cmnt_favor WHERE favor_type='10' AND cmnt_id=?";
		assertEquals(OK_TEXT, json("action", "setRcmdCafe", "cmd", "ins", "cmntId", cmntId));
		assertNotNull("a new recommendation goes last", queryString(order, cmntId));
		// A second insert for the same cafe does not succeed; the JSON carries an info reason code
		// instead.
		assertTrue(json("action", "setRcmdCafe", "cmd", "ins", "cmntId", cmntId).contains("\"ReasonCd\":\"cf.info.already.rcmd.cafe\""));
		assertEquals(OK_TEXT, json("action", "setRcmdCafe", "cmd", "upd", "cmntId", cmntId, "favorOrder", "1"));
		assertEquals("1", queryString(order, cmntId));
		// Removing CAFE.BASE, which this test never recommended, still answers success and leaves
		// this cafe's order at 1.
		assertEquals(OK_TEXT, json("action", "setRcmdCafe", "cmd", "del", "cmntId", "CAFE.BASE"));
		assertEquals("a cafe that is not recommended moves nobody", "1", queryString(order, cmntId));
		assertEquals(OK_TEXT, json("action", "setRcmdCafe", "cmd", "del", "cmntId", cmntId));
		assertNull(queryString(order, cmntId));
	}

	@Test
	public void moderatePostsAndComments() throws Exception {
		MvcResult r = ad("action", "uiBltnList", "cmntNm", url);
		// The post list is rendered by the same JSP as the cafe list.
		assertEquals(VIEWS + "uiCafeList.jsp", r.getResponse().getForwardedUrl());
		assertEquals("a post", ((Map) ((List) r.getModelAndView().getModel().get("bltnList")).get(0)).get("bltnOrgSubj"));
		// Two files on the same post both match "plan", and the list still has one row, so the
		// attachment search yields posts rather than files.
		update("INSERT INTO bltn_cafe_file (board_id, bltn_no, file_seq, file_nm) VALUES (?, 1, 1, 'plan.txt'), (?, 1, 2, 'plan.doc')", boardId, boardId);
		r = ad("action", "uiBltnList", "srchType", "Atch", "srchKey", "plan", "cmntNm", url);
		assertEquals(1, ((List) r.getModelAndView().getModel().get("bltnList")).size());
		r = ad("action", "uiMemoList", "srchType", "Cntt", "srchKey", "a comment", "cmntNm", url);
		assertEquals(1, ((List) r.getModelAndView().getModel().get("memoList")).size());
		// Deleting the comment removes its row and lowers the post's memo_cnt from 1 to 0.
		assertEquals(OK_TEXT, json("action", "setDeleteMemo", "boardId", boardId, "bltnNo", "1", "memoSeq", "1"));
		assertEquals("0 0", queryString("SELECT memo_cnt||' '||(SELECT COUNT(*) FROM bltn_cafe_memo WHERE board_id=?) FROM bltn_cafe WHERE board_id=?", boardId, boardId));
		assertEquals(OK_TEXT, json("action", "setDeleteBltn", "boardId", boardId, "bltnNo", "1"));
		// Deleting the post also removes its content row in bltn_cafe_cntt.
		assertEquals("0", queryString("SELECT COUNT(*) FROM bltn_cafe_cntt WHERE board_id=?", boardId));
	}

	@Test
	public void decorationTemplates() throws Exception {
		MvcResult r = ad("action", "uiTplMng", "view", "new", "decoType", "CF0101");
		// Opening the "new" view hands out a decoId in the form, which the save below must reuse.
		int decoId = ((SuperForm) r.getModelAndView().getModel().get("suForm")).getDecoId();
		// The setting is named by decoration type and setting name joined by an underscore, here
		// CF0101 and tplImg.
		assertEquals(OK_TEXT, json("action", "setDecoInfoPrefs", "view", "new", "decoId", "" + decoId, "decoType", "CF0101", "CF0101_tplImg", "a.png"));
		assertEquals("CF0101 admin", queryString("SELECT deco_type||' '||reg_user_id FROM deco_info WHERE deco_id=?", decoId));
		assertEquals(OK_TEXT, json("action", "setDecoInfoPrefs", "view", "pref", "decoId", "" + decoId, "CF0101_tplImg", "b.png"));
		assertEquals(Arrays.asList("b.png"), values(ad("action", "uiTplMng", "view", "pref", "decoId", "" + decoId), "decoInfoPrefList", "value"));
		r = ad("action", "uiTplMng", "decoType", "CF0101", "pageSize", "1000");
		assertEquals(VIEWS + "uiTplMng.jsp", r.getResponse().getForwardedUrl());
		assertTrue(values(r, "decoInfoList", "decoId").contains(decoId));
		// The reply is not checked; only the rows left in both tables are.
		ad("action", "uiTplMng", "act", "delete", "decoId", "" + decoId, "decoType", "CF0101");
		// The UNION covers both tables, so null means neither the settings nor the template row is
		// left.
		assertNull(queryString("SELECT deco_id FROM deco_info_pref WHERE deco_id=? UNION SELECT deco_id FROM deco_info WHERE deco_id=?", decoId, decoId));
	}

	@Test
	public void uploadImageTakesPicturesOnly() throws Exception {
		String name = unique("img");
		File dir = new File(servletContext.getRealPath(""), "cola/cafe/resource/images/title/template/tplImg");
		try {
			FileUploadForm ok = upload(name + ".gif");
			assertEquals("success", ok.getStatus());
			assertTrue(new File(dir, name + ".gif").isFile());
			// The same GIF bytes and image/gif type as the accepted upload, so the refusal rests
			// on the .jsp name alone.
			FileUploadForm bad = upload(name + ".jsp");
			assertEquals("eb.error.extension.prohibit", bad.getReasonCd());
			assertFalse(new File(dir, name + ".jsp").exists());
		} finally {
			new File(dir, name + ".gif").delete();
			// Walks up from tplImg deleting tplImg, template, title and images and stops at the
			// first other name; File.delete fails on a directory that still has files, so folders
			// holding other content stay.
			for (File d = dir; d.getName().matches("tplImg|template|title|images"); d = d.getParentFile()) d.delete();
		}
	}

	static FileUploadForm upload(String fileName) throws Exception {
		MvcResult r = mvc.perform(fileUpload(AD).file(new MockMultipartFile("file", fileName, "image/gif", "GIF89a".getBytes()))
				.param("action", "uploadImage").param("decoType", "CF0101").param("decoName", "tplImg").session(admin)).andReturn();
		assertEquals(VIEWS + "uploadImgHandler.jsp", r.getResponse().getForwardedUrl());
		return (FileUploadForm) r.getModelAndView().getModel().get("fuForm");
	}

	@Test
	public void onlyAdminsPassTheInterceptor() throws Exception {
		// A signed-in user who is not the admin tries to force the shared cafe closed.
		MvcResult r = mvc.perform(post(AD, signIn("user1")).param("action", "setCafeState").param("cmd", "force").param("cmntId", cmntId)).andReturn();
		assertEquals("", r.getResponse().getContentAsString());
		assertNull(r.getResponse().getForwardedUrl());
		// The check looks for a close row with no remark, so the row with remark "spam" that
		// cafeStatePermitForceUnclose leaves does not count.
		assertNull(queryString("SELECT cmnt_id FROM cmnt_close WHERE cmnt_id=? AND close_remark IS NULL AND close_state='16'", cmntId));
		// Without a session the request is redirected to the sign-in page instead of being
		// answered.
		mvc.perform(get(AD, null)).andExpect(redirectedUrl("/enview/user/login.face"));
	}
}
