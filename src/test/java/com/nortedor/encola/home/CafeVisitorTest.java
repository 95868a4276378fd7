/*
 * Drives the cafe controllers end to end through MockMvc and checks each reply by its forwarded
 * JSP, its model, its JSON body or rows read back with SQL. A one-time setup signs in two users,
 * uploads a generated PNG as a logo and builds a public cafe for user1. That cafe's URL and id are
 * static fields that most tests reuse; other tests make a throwaway cafe through makeCafe so they
 * can change its state freely. The helpers with, run and json turn name/value pairs into requests.
 * The helpers model, values and view read results, and idOf, member and count query the tables
 * directly.
 */
package com.nortedor.encola.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;

import com.nortedor.enboard.vo.CatebaseVO;
import com.nortedor.encola.CafeTestBase;
import com.nortedor.encola.cafe.form.FileUploadForm;
import com.nortedor.encola.common.vo.CmntMmbrVO;
import com.nortedor.encola.common.vo.CommunityVO;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** A visitor's and a member's jobs: the cafe home, finding, making, entering, joining and leaving a cafe. */
public class CafeVisitorTest extends CafeTestBase {

	/**
	 * H is the home skin's JSP folder, E the per-cafe skin folder and EACH the path of a single
	 * cafe's actions; expected views are built by adding a JSP name to one of these prefixes.
	 */
	static final String H = "/WEB-INF/jsp/home/skin/basic/", E = "/WEB-INF/jsp/each/skin/encafe/", EACH = "/cafe/each.cafe";
	/**
	 * Both sessions are signed in once and reused by many tests; user1 owns the shared cafe and
	 * user2 is the outsider who joins or is refused.
	 */
	static MockHttpSession user1, user2;
	/** A public cafe of user1 (category 322) with a logo and one join question. */
	static String url, cmntId, logo;

	/**
	 * Runs once before any test, so the static sessions and the shared cafe exist when the tests
	 * start. The logo is uploaded first because the file mask the upload returns is passed to
	 * setMakeCafe as the cafe's logo.
	 */
	@BeforeClass
	public static void makeCafe() throws Exception {
		user1 = signIn("user1");
		user2 = signIn("user2");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 4x4 RGB image written as PNG gives the upload real image bytes.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		MvcResult r = mvc.perform(fileUpload("/cafe").file(new MockMultipartFile("file", "logo.png", "image/png", png.toByteArray()))
				.param("action", "setMakeCafeImg").session(user1)).andExpect(forwardedUrl(H + "makeCafeImg.jsp")).andReturn();
		// The fuForm model entry holds the name under which the server stored the upload; the
		// making test later finds this file, and a copy with a "T" prefix, in the cafe's folder.
		logo = ((FileUploadForm) r.getModelAndView().getModel().get("fuForm")).getFileMask();
		url = makeCafe("Y", "fileMask", logo);
		// The setMakeCafe reply carries only a status, so the id is read back from the community
		// table by URL.
		cmntId = idOf(url);
		// The limit row and the join question are inserted straight into the tables; the joining
		// test expects this question on the join form and its answer stored.
		update("INSERT INTO cmnt_limit (cmnt_id, limit_yns) VALUES (?, 'NNNNNNNNY')", cmntId);
		update("INSERT INTO cmnt_reg_qstn (cmnt_id, qstn_seq, answ_seq, qstn_type, contents) VALUES (?, 1, 0, 'B', 'Why?')", cmntId);
	}

	/**
	 * Creates a cafe for user1 in category 322 with the basic theme and returns its URL, not its
	 * id. unique("hv") gives a value used as the URL and as a tag, and the name is "Visit " plus
	 * it. Extra pairs override or extend the defaults through with; for example, makeCafe("Y",
	 * "fileMask", logo) adds a logo and makeCafe("N", "cmntNm", ...) replaces the name.
	 */
	static String makeCafe(String openYn, String... params) throws Exception {
		String u = unique("hv");
		assertEquals(OK, json("/cafe", user1, with(new String[] { "action", "setMakeCafe", "cmntNm", "Visit " + u, "cmntIntro", "intro",
				"cmntTag", "hv," + u, "cmntUrl", u, "openYn", openYn, "cateId", "322", "themeNm", "basic" }, params)));
		return u;
	}

	/**
	 * The exact JSON body of a plain success reply, compared as a whole string.
	 */
	static final String OK = "{\"Status\":\"success\"}";

	/** The parameters (name, value, ...) of both lists; a name in the second list replaces the first list's value. */
	static String[] with(String[] base, String... params) {
		// A LinkedHashMap keeps the order in which names first appear, and a later put replaces a
		// value in place. For example, base {a,1,b,2} with params {b,3,c,4} gives a,1,b,3,c,4.
		Map<String, String> all = new LinkedHashMap<String, String>();
		for (String[] list : new String[][] { base, params }) {
			// Both lists must hold whole pairs; an odd length reads past the end and throws.
			for (int i = 0; i < list.length; i += 2) all.put(list[i], list[i + 1]);
		}
		List<String> out = new ArrayList<String>();
		for (Map.Entry<String, String> e : all.entrySet()) Collections.addAll(out, e.getKey(), e.getValue());
		return out.toArray(new String[0]);
	}

	/**
	 * Adds each pair as a request parameter and performs the request with no expectations, leaving
	 * all checks to the caller.
	 */
	static MvcResult run(MockHttpServletRequestBuilder b, String... params) throws Exception {
		for (int i = 0; i < params.length; i += 2) b.param(params[i], params[i + 1]);
		return mvc.perform(b).andReturn();
	}

	/**
	 * Returns the response body as text; most actions reached this way answer with JSON.
	 */
	static String json(String path, MockHttpSession s, String... params) throws Exception {
		return run(post(path, s), params).getResponse().getContentAsString();
	}

	static Object model(MvcResult r, String key) {
		return r.getModelAndView().getModel().get(key);
	}

	/** The property of each list element. */
	static List<Object> values(Object list, String prop) {
		List<Object> out = new ArrayList<Object>();
		// A null list gives an empty result. BeanWrapperImpl reads the property through its
		// getter, so this works on any element type that has one.
		if (list != null) for (Object e : (List<?>) list) out.add(new BeanWrapperImpl(e).getPropertyValue(prop));
		return out;
	}

	static String view(MvcResult r) {
		// The view name is the URL the mock response was forwarded to.
		return r.getResponse().getForwardedUrl();
	}

	static String idOf(String u) throws Exception {
		// Tests use assertNull on this to show that no cafe was created under a URL.
		return queryString("SELECT cmnt_id FROM community WHERE cmnt_url=?", u);
	}

	static String member(String id, String userId, String column) throws Exception {
		// The column text is put straight into the SQL, so callers can pass an expression such as
		// "state_flag || ' ' || mmbr_grd" and check several columns as one string.
		return queryString("SELECT " + column + " FROM cmnt_mmbr WHERE cmnt_id=? AND user_id=?", id, userId);
	}

	static int count(String sql, Object... args) throws Exception {
		// sql is everything after FROM, joins and WHERE included, and the COUNT(*) text is parsed
		// to an int.
		return Integer.parseInt(queryString("SELECT COUNT(*) FROM " + sql, args));
	}

	static String reasonCd(String json) {
		// Captures the value of the ReasonCd key, so {"Status":"fail","ReasonCd":"x.y"} gives x.y.
		// Without that key the pattern does not match and the whole reply comes back, so a failed
		// assertion prints the full JSON.
		return json.replaceAll(".*\"ReasonCd\":\"([^\"]*)\".*", "$1");
	}

	/**
	 * Joins grade membership to the grade's principal and the user's principal. The first argument
	 * is a grade path pattern such as "/<cmntId>/X" or "/<cmntId>/%", and the second is the user's
	 * short path, so a count of 1 means the user holds that grade and 0 means none.
	 */
	static final String GRADE_USERS = "security_grade_user g JOIN security_principal p ON p.principal_id=g.grade_id"
			+ " JOIN security_principal u ON u.principal_id=g.user_id WHERE p.short_path LIKE ? AND u.short_path=?";

	// ---------------------------------------------------------------- one test a job

	@Test
	public void mainPageBlocks() throws Exception {
		// Each action renders one block of the home page; a null session makes the request
		// anonymous.
		assertEquals(H + "mainTopCntt.jsp", view(run(get("/cafe", null), "action", "uiMainTopCntt")));
		// makeCafe also stored the URL as a tag, so searching by this tag finds exactly the shared
		// cafe.
		MvcResult r = run(get("/cafe", null), "action", "uiMainHotIssue", "view", "cafe", "cmntTag", url);
		assertEquals(H + "main2ndCntt.jsp", view(r));
		assertEquals(values(model(r, "cafeList"), "cmntUrl").toString(), "[" + url + "]");
		assertEquals(H + "main3rdCntt.jsp", view(run(get("/cafe", null), "action", "uiMainHotCate")));
		r = run(get("/cafe", null), "action", "uiCateMenuList");
		// The category data is expected to start with 100, whose children are 110 and 120.
		CatebaseVO hobby = (CatebaseVO) ((List<?>) model(r, "cateList")).get(0);
		assertEquals("100 [110, 120]", hobby.getCateId() + " " + values(hobby.getChildList(), "cateId"));
		// Gives the shared cafe hits and mileage before the top lists by hit, mileage and member
		// count are read.
		update("UPDATE community SET hit_tot=hit_tot+1, mile_tot=mile_tot+1 WHERE cmnt_id=?", cmntId);
		for (String cmd : new String[] { "hit", "mile", "mmbr" }) {
			r = run(get("/cafe", null), "action", "uiTopCafeList", "cmd", cmd);
			// Each cmd picks its own view, and all of these views start with "top".
			assertTrue(view(r).startsWith(H + "top") && !((List<?>) model(r, "cafeList")).isEmpty());
		}
	}

	@Test
	public void browseByCategory() throws Exception {
		MvcResult r = run(get("/cafe", null), "action", "uiCateTopCntt", "cateId", "322", "pageNo", "1");
		assertEquals(H + "cateTopCntt.jsp", view(r));
		assertTrue(values(model(r, "cmntList"), "cmntUrl").contains(url));
		// With no cateId, the paging action settles on 111 in homeForm and returns one page of
		// five cafes.
		r = run(get("/cafe", null), "action", "uiCateTopCnttForPaging", "pageNo", "1", "pageSize", "5");
		assertEquals("111", new BeanWrapperImpl(model(r, "homeForm")).getPropertyValue("cateId"));
		assertEquals(5, ((List<?>) model(r, "cmntList")).size());
		// The child categories are put in a request attribute, not in the model.
		r = run(get("/cafe", null), "action", "getChildCateList", "cateId", "110");
		assertEquals("[111, 112]", values(r.getRequest().getAttribute("cmntCateList"), "cateId").toString());
	}

	@Test
	public void searchFavouritesAndMyCafes() throws Exception {
		MvcResult r = run(get("/cafe", user2), "action", "uiFavorCafeList", "cmd", "srch", "view", "list", "srchType", "tag", "srchKey", url);
		assertEquals("[" + url + "]", values(model(r, "rsltList"), "cmntUrl").toString());
		// A new session for user1 means its recent-visits list reflects only the visit just below.
		MockHttpSession s = signIn("user1");
		String other = makeCafe("Y");
		// Entering the cafe by its URL records the visit, so it heads rcntList.
		run(get("/cafe/" + other, s));
		r = run(get("/cafe", s), "action", "uiFavorCafeList", "cmd", "rcnt");
		assertEquals(other, values(model(r, "rcntList"), "cmntUrl").get(0));
		String otherId = idOf(other);
		// Both cafes are toggled on, then setFavorCafe gets the ids in an order; favorList is
		// checked in that same order.
		assertEquals(OK, json("/cafe", s, "action", "toggleFavorCafe", "cmntId", otherId));
		assertEquals(OK, json("/cafe", s, "action", "toggleFavorCafe", "cmntId", cmntId));
		assertEquals(OK, json("/cafe", s, "action", "setFavorCafe", "cmntId", cmntId + "," + otherId));
		r = run(get("/cafe", s), "action", "myFavorCafeList");
		assertEquals("[" + url + ", " + other + "]", values(model(r, "favorList"), "cmntUrl").toString());
		r = run(get("/cafe", s), "action", "uiMineTopCntt", "initView", "mine.favorEdit");
		// In the favourite edit view each entry is a map whose alreadyFavor flag is the string
		// "true" for a favourite.
		for (Object m : (List<?>) model(r, "myAllList")) {
			Map<?, ?> cafe = (Map<?, ?>) m;
			if (url.equals(cafe.get("cmntUrl"))) assertEquals("true", cafe.get("alreadyFavor"));
		}
		// Toggling the shared cafe again removes it, so in the list below only the other cafe is a
		// favourite.
		assertEquals(OK, json("/cafe", s, "action", "toggleFavorCafe", "cmntId", cmntId));
		r = run(get("/cafe", s), "action", "uiMineTopCntt", "initView", "mine.all", "view", "xml");
		assertEquals("/WEB-INF/jsp/datagen/mineCafeXmlList.jsp", view(r));
		for (Object m : (List<?>) model(r, "myAllList")) {
			CmntMmbrVO mm = (CmntMmbrVO) m;
			// The URL is the failure message; isFavor must be true for the other cafe and false
			// for every other entry.
			assertEquals(mm.getCmntVO().getCmntUrl(), other.equals(mm.getCmntVO().getCmntUrl()), mm.getIsFavor());
		}
		// With a page size of 1 there is a second page, because user1 is in at least the shared
		// cafe and the one made in this test.
		r = run(get("/cafe", s), "action", "uiMineTopCnttForPaging", "initView", "mine.all", "pageNo", "2", "pageSize", "1");
		assertEquals(1, ((List<?>) model(r, "myAllList")).size());
		r = run(get("/cafe", s), "action", "uiMineTopCnttForPaging", "initView", "mine.all", "pageNo", "1", "pageSize", "1", "skin", "basic");
		assertEquals(1, ((List<?>) model(r, "myAllList")).size());
	}

	@Test
	public void makingACafeGivesItBoardsPermissionsAndLogo() throws Exception {
		MvcResult r = run(get("/cafe", user1), "action", "uiMakeCafe");
		assertEquals(H + "makeCafe.jsp", view(r));
		// The empty make form is filled from the template cafe whose id is CAFE.BASE.
		assertEquals("CAFE.BASE", ((CommunityVO) model(r, "cmntVO")).getCmntId());
		// A taken URL is refused, and the same URL with one more character is accepted.
		assertEquals("cf.error.already.used.url", reasonCd(json("/cafe", user1, "action", "dupCheckCmntUrl", "cmntUrl", url)));
		assertEquals("cf.info.confirm.url", reasonCd(json("/cafe", user1, "action", "dupCheckCmntUrl", "cmntUrl", url + "x")));
		// The maker becomes a member with grade X.
		assertEquals("X", member(cmntId, "user1", "mmbr_grd"));
		// The new cafe has three boards with Korean-language rows, and their ids all start with
		// the cafe id (for example <id>NOTICE and <id>BASE).
		assertEquals(3, count("board b JOIN board_lang l ON l.board_id=b.board_id AND l.lang_knd='ko' WHERE b.board_id LIKE ?", cmntId + "%"));
		// each board: a permission for each of the cafe's six grades
		assertEquals(18, count("security_permission a JOIN security_principal p ON p.principal_id=a.principal_id"
				+ " WHERE a.res_type=5 AND a.res_url LIKE ? AND p.short_path LIKE ?", cmntId + "%", "/" + cmntId + "/%"));
		assertEquals(1, count(GRADE_USERS, "/" + cmntId + "/X", "user1"));
		assertEquals(logo, queryString("SELECT value FROM cmnt_deco_pref WHERE cmnt_id=? AND deco_type='CF1001' AND name='tplImg'", cmntId));
		// The logo and its "T" copy are stored under the web app's real path, in a folder named
		// after the cafe id.
		File dir = new File(servletContext.getRealPath(""), "cola/cafe/each/" + cmntId);
		assertTrue(new File(dir, logo).isFile() && new File(dir, "T" + logo).isFile());
		assertEquals("/WEB-INF/jsp/help/skin/basic/hp_makeCafe.jsp", view(run(get("/cafe/help.cafe", null), "action", "makeCafe")));
	}

	@Test
	public void departmentCafeFromACategory() throws Exception {
		// New ids are taken by bumping the keygen rows with RETURNING. The dept value serves as
		// the category's cate_info01, the group's short path and the cafe URL that is expected.
		String dept = unique("dept"), cateId = queryString("UPDATE keygen SET seq=seq+1 WHERE entity_name='CATEBASE' RETURNING seq");
		update("INSERT INTO catebase (cate_id, cate_level, parent_cate_id, cate_order, cate_kind, cate_info01) VALUES (?, 1, 5, 0, 'C', ?)",
				Long.parseLong(cateId), dept);
		update("INSERT INTO catebase_lang (cate_id, lang_knd, cate_nm) VALUES (?, 'ko', ?)", Long.parseLong(cateId), "Dept " + dept);
		// A group principal is made and user2 is added to it through security_user_group.
		long group = Long.parseLong(queryString("UPDATE keygen SET seq=seq+1 WHERE entity_name='SECURITY_PRINCIPAL' RETURNING seq"));
		update("INSERT INTO security_principal (principal_id, principal_type, short_path, principal_name) VALUES (?, 'G', ?, ?)", group, dept, dept);
		update("INSERT INTO security_user_group SELECT principal_id, ? FROM security_principal WHERE short_path='user2'", group);
		// autoMakeCafe answers with a header that sends the client to /cafe/<dept>, so the new
		// cafe's URL is the category's cate_info01.
		mvc.perform(post("/cafe", user2).param("action", "autoMakeCafe").param("cateId", cateId))
				.andExpect(header().string("enview.ajax.control", "/cafe/" + dept));
		String id = idOf(dept);
		// The cafe's maker is admin, its state is 11 and it takes its name from the category's
		// Korean name.
		assertEquals("admin 11 Dept " + dept, queryString("SELECT c.maker_id || ' ' || c.cmnt_state || ' ' || l.cmnt_nm FROM community c"
				+ " JOIN cmnt_lang l ON l.cmnt_id=c.cmnt_id WHERE c.cmnt_id=?", id));
		// The requesting user becomes a member with grade D and is put in that grade.
		assertEquals("D", member(id, "user2", "mmbr_grd"));
		assertEquals(1, count(GRADE_USERS, "/" + id + "/D", "user2"));
		// A second call for the same category is refused because the URL is already in use.
		assertEquals("cf.error.already.used.url", reasonCd(json("/cafe", user2, "action", "autoMakeCafe", "cateId", cateId)));
	}

	@Test
	public void deletingACafe() throws Exception {
		String u = makeCafe("Y");
		String id = idOf(u);
		// A non-owner is refused, and the row count shows nothing was deleted.
		assertEquals("eb.error.invalid.right", reasonCd(json("/cafe", user2, "action", "setDeleteCafe", "cmntUrl", u)));
		assertEquals(1, count("community WHERE cmnt_id=?", id));
		assertEquals(OK, json("/cafe", user1, "action", "setDeleteCafe", "cmntUrl", u));
		// The sum of four counts is zero only if the cafe, its members, its permissions and its
		// grade principals are all gone.
		assertEquals(0, count("community WHERE cmnt_id=?", id) + count("cmnt_mmbr WHERE cmnt_id=?", id)
				+ count("security_permission WHERE res_url LIKE ?", id + "%") + count("security_principal WHERE short_path LIKE ?", "/" + id + "/%"));
		// Deleting the same URL again reports that the cafe does not exist.
		assertEquals("cf.error.not.exist.cmnt", reasonCd(json("/cafe", user1, "action", "setDeleteCafe", "cmntUrl", u)));
	}

	@Test
	public void enteringACafeShowsItsFramesAndCountsTheVisit() throws Exception {
		// A fresh cafe is used so its hit total starts at zero.
		String u = makeCafe("Y"), id = idOf(u);
		MockHttpSession s = signIn("user1");
		// Two entries in one session must still be counted as a single visit below.
		for (int i = 0; i < 2; i++) {
			MvcResult r = run(get("/cafe/" + u, s));
			assertEquals("/WEB-INF/jsp/each/skin/basic/cafeLayoutONE.jsp", view(r));
			assertEquals(u, ((CommunityVO) r.getRequest().getAttribute("cmntVO")).getCmntUrl());
		}
		// counted once a session: the cafe's visits, the member's visits and the CF_VISIT mileage
		assertEquals("1", queryString("SELECT hit_tot FROM community WHERE cmnt_id=?", id));
		assertEquals("1 1", member(id, "user1", "visit_cnt || ' ' || mile_tot"));
		for (String frame : new String[] { "title", "gate", "info", "menu", "srch", "bugaHot", "bugaMember" }) {
			// Builds the frame's JSP name, for example "bugaHot" gives "cafeBugaHot.jsp".
			String jsp = "cafe" + Character.toUpperCase(frame.charAt(0)) + frame.substring(1) + ".jsp";
			assertEquals(E + jsp, view(run(get(EACH, null), "action", frame, "cafeUrl", u)));
		}
		MvcResult r = run(get(EACH, s), "action", "cntt", "cafeUrl", u);
		assertEquals(E + "cafeCntt.jsp", view(r));
		// With no cmd, the content frame shows the cafe's NOTICE board.
		assertEquals(id + "NOTICE", new BeanWrapperImpl(model(r, "menuVO")).getPropertyValue("boardId"));
		r = run(get(EACH, s), "action", "cntt", "cafeUrl", u, "cmd", "showProfile", "view", "base");
		assertEquals(E + "cafeProfile.jsp", view(r));
		// The profile lists the two tags that makeCafe gave, "hv" and the URL.
		assertEquals("[hv, " + u + "]", values(model(r, "tagList"), "tag").toString());
		// The menu id of the BASE board is read from cmnt_menu, so selecting it must show that
		// board.
		r = run(get(EACH, s), "action", "cntt", "cafeUrl", u, "cmd", "selectMenu", "menuId", queryString(
				"SELECT menu_id FROM cmnt_menu WHERE board_id=?", id + "BASE"));
		assertEquals(id + "BASE", new BeanWrapperImpl(model(r, "menuVO")).getPropertyValue("boardId"));
		assertEquals(E + "cafeCntt.jsp", view(run(get(EACH, s), "action", "cntt", "cafeUrl", u, "cmd", "searchCafe", "srchKey", "x")));
		assertEquals(E + "updMyInfo.jsp", view(run(get(EACH, s), "action", "cntt", "cafeUrl", u, "cmd", "showUpdMyInfo")));
	}

	@Test
	public void joiningThroughAJoinQuestion() throws Exception {
		MockHttpSession s = signIn("user2");
		// user2 is not yet a member, so the join form is shown with the shared cafe's question.
		MvcResult r = run(get(EACH, s), "action", "cntt", "cafeUrl", url, "cmd", "regCmntMmbr");
		assertEquals(H + "regCmntMmbrRegView.jsp", view(r));
		assertEquals("[Why?]", values(model(r, "qstnList"), "contents").toString());
		// user1's nickname is taken within the cafe, and a new one is accepted.
		assertEquals("cf.error.already.used.usernick",
				reasonCd(json(EACH, s, "action", "dupCheckUserNick", "cafeUrl", url, "userId", "user2", "userNick", member(cmntId, "user1", "user_nick"))));
		assertEquals("cf.info.confirm.usernick", reasonCd(json(EACH, s, "action", "dupCheckUserNick", "cafeUrl", url, "userId", "user2", "userNick", "Joiner")));
		// On this public cafe, cmd 10 joins at once: the reply has RegType A, and the row gets
		// state 20, grade B and the chosen nickname.
		assertEquals("{\"Status\":\"success\",\"CmntUrl\":\"" + url + "\",\"RegType\":\"A\",\"Welcome\":\"\"}",
				json("/cafe", s, "action", "regCmntMmbr", "cmntUrl", url, "cmd", "10", "userNick", "Joiner", "answCntt", "Sports, Every day"));
		assertEquals("20 B Joiner", member(cmntId, "user2", "state_flag || ' ' || mmbr_grd || ' ' || user_nick"));
		assertEquals("Sports, Every day", queryString("SELECT answ_cntt FROM cmnt_reg_qstn_rslt WHERE cmnt_id=? AND user_id='user2'", cmntId));
		assertEquals(1, count(GRADE_USERS, "/" + cmntId + "/B", "user2"));
		// The member total is 2: the owner plus user2.
		assertEquals("2", queryString("SELECT mmbr_tot FROM community WHERE cmnt_id=?", cmntId));
	}

	@Test
	public void myMembershipNicknameResignAndRejoin() throws Exception {
		String u = makeCafe("Y"), id = idOf(u);
		MockHttpSession s = signIn("user2");
		// Only success is checked, because this reply also carries the cafe URL and join type.
		assertTrue(json("/cafe", s, "action", "regCmntMmbr", "cmntUrl", u, "cmd", "10", "userNick", "Mine").contains("success"));
		assertEquals(OK, json(EACH, s, "action", "setMyInfo", "cafeUrl", u, "userNick", "Mine 2", "openId", "Y", "openEmail", "Y"));
		assertEquals("Mine 2 YNNNNNYNNN", member(id, "user2", "user_nick || ' ' || open_yns"));
		// Renaming to a nickname another member already uses is refused.
		assertEquals("cf.error.already.used.usernick", reasonCd(json(EACH, s, "action", "setMyInfo", "cafeUrl", u, "userNick", member(id, "user1", "user_nick"))));
		MvcResult r = run(get(EACH, s), "action", "cntt", "cafeUrl", u, "cmd", "showUpdMyInfo");
		assertEquals("Mine 2", ((CmntMmbrVO) model(r, "mmbrVO")).getUserNick());
		// Resigning sets state 50, removes every grade and lowers the member total back to 1.
		assertEquals(OK, json(EACH, s, "action", "setResignCafe", "cafeUrl", u));
		assertEquals("50", member(id, "user2", "state_flag"));
		assertEquals(0, count(GRADE_USERS, "/" + id + "/%", "user2"));
		assertEquals("1", queryString("SELECT mmbr_tot FROM community WHERE cmnt_id=?", id));
		// coming back through the join link re-joins a resigned member at once, grade included
		assertEquals(H + "regCmntMmbrRegView.jsp", view(run(get(EACH, s), "action", "cntt", "cafeUrl", u, "cmd", "regCmntMmbr")));
		assertEquals("20", member(id, "user2", "state_flag"));
		assertEquals(1, count(GRADE_USERS, "/" + id + "/B", "user2"));
	}

	@Test
	public void memberListAndOperatorPage() throws Exception {
		MvcResult r = run(get(EACH, user1), "action", "mmbrList", "cmntId", cmntId, "cmd", "all");
		assertEquals(E + "mmbrList.jsp", view(r));
		assertTrue(values(model(r, "mmbrList"), "userId").contains("user1"));
		// goJigi forwards the owner to the operator page.
		assertEquals("/cafe/op.cafe", view(run(get("/cafe", user1), "action", "goJigi", "cmntUrl", url)));
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void makeCafeRefusesTakenNamesBannedWordsAndStrangers() throws Exception {
		// The base parameters lack a name and URL; each call below adds a fresh or clashing pair.
		String[] cafe = { "action", "setMakeCafe", "cmntIntro", "intro", "cmntTag", "a", "openYn", "Y", "cateId", "322", "themeNm", "basic" };
		String fresh = unique("hv");
		// The shared cafe already uses url, and its name is "Visit " plus url, so each clash is
		// caught on its own.
		assertEquals("cf.error.already.used.url", reasonCd(json("/cafe", user1, with(cafe, "cmntNm", fresh, "cmntUrl", url))));
		assertEquals("cf.error.already.used.name", reasonCd(json("/cafe", user1, with(cafe, "cmntNm", "Visit " + url, "cmntUrl", fresh))));
		// The banned-word reply names the word it found.
		String casino = json("/cafe", user1, with(cafe, "cmntNm", "casino", "cmntUrl", fresh));
		assertEquals("eb.error.bad.cntt", reasonCd(casino));
		assertTrue(casino, casino.contains("casino"));
		assertEquals("eb.error.bad.cntt", reasonCd(json("/cafe", user1, with(cafe, "cmntNm", fresh, "cmntUrl", fresh, "cmntIntro", "spam"))));
		assertEquals("eb.error.bad.cntt", reasonCd(json("/cafe", user1, with(cafe, "cmntNm", fresh, "cmntUrl", fresh, "cmntTag", "x,badword"))));
		// A file mask with no uploaded file behind it is refused.
		assertEquals("cf.error.not.exist.cmnt.img", reasonCd(json("/cafe", user1, with(cafe, "cmntNm", fresh, "cmntUrl", fresh, "fileMask", "none_png"))));
		assertEquals("eb.error.need.login", reasonCd(json("/cafe", null, with(cafe, "cmntNm", fresh, "cmntUrl", fresh))));
		// None of the refused attempts created a cafe under the fresh URL.
		assertNull(idOf(fresh));
	}

	@Test
	public void closedUnopenedAndUnknownCafesCannotBeEntered() throws Exception {
		String u = makeCafe("Y"), id = idOf(u);
		// State 10 gives an open-request error page, and state 16 with a close row gives a
		// closed-cafe error that exposes the close record.
		update("UPDATE community SET cmnt_state='10' WHERE cmnt_id=?", id);
		MvcResult r = run(get("/cafe/" + u, null));
		assertEquals("/WEB-INF/jsp/cafe_error.jsp", view(r));
		assertEquals("cf.error.open.request", new BeanWrapperImpl(model(r, "baseForm")).getPropertyValue("reasonCd"));
		update("UPDATE community SET cmnt_state='16' WHERE cmnt_id=?", id);
		update("INSERT INTO cmnt_close (cmnt_id, reg_datim, reg_user_id, close_state, force_yn, close_reason) VALUES (?, now(), 'admin', '16', 'Y', '01')", id);
		r = run(get("/cafe/" + u, null));
		assertEquals("cf.error.closed.cafe", new BeanWrapperImpl(model(r, "baseForm")).getPropertyValue("reasonCd"));
		assertEquals("Y", new BeanWrapperImpl(r.getRequest().getAttribute("cmntCloseVO")).getPropertyValue("forceYn"));
		// An unknown URL gives the not-exist error on the same error page.
		r = run(get("/cafe/" + u + "none", null));
		assertEquals("cf.error.not.exist.cmnt", new BeanWrapperImpl(model(r, "baseForm")).getPropertyValue("reasonCd"));
	}

	@Test
	public void joinRefusals() throws Exception {
		String u = makeCafe("Y"), id = idOf(u);
		// This cafe has a quiz whose answer is "2" and two join questions.
		update("INSERT INTO cmnt_limit (cmnt_id, limit_yns, reg_quiz_qstn, reg_quiz_answ) VALUES (?, 'MNNNNNNYY', '1+1?', '2')", id);
		update("INSERT INTO cmnt_reg_qstn (cmnt_id, qstn_seq, answ_seq, qstn_type, contents) VALUES (?, 1, 0, 'B', 'One?'), (?, 2, 0, 'B', 'Two?')", id, id);
		MockHttpSession s = signIn("user2");
		// user2 is a woman; the cafe takes men only
		MvcResult r = run(get(EACH, s), "action", "cntt", "cafeUrl", u, "cmd", "regCmntMmbr");
		assertEquals(H + "regCmntMmbrRegView.jsp", view(r));
		// On the join form the refusal appears as a reason code in eachForm, and the form view is
		// still returned.
		assertEquals("cf.info.regFail.limitSex", new BeanWrapperImpl(model(r, "eachForm")).getPropertyValue("reasonCd"));
		String[] join = { "action", "regCmntMmbr", "cmntUrl", u, "cmd", "10", "userNick", "Refused" };
		// Answers are separated by "[[SEP]]". A wrong quiz answer, too few answers and an empty
		// answer each get their own reason code.
		assertEquals("cf.info.regFail.limitQuiz", reasonCd(json("/cafe", s, with(join, "regQuizAnsw", "3", "answCntt", "a[[SEP]]b"))));
		assertEquals("cf.info.regFail.regQstn.cnt.notMatch", reasonCd(json("/cafe", s, with(join, "regQuizAnsw", "2", "answCntt", "a"))));
		assertEquals("cf.info.regFail.not.answ", reasonCd(json("/cafe", s, with(join, "regQuizAnsw", "2", "answCntt", "a[[SEP]]"))));
		assertEquals("cf.error.already.used.usernick", reasonCd(json("/cafe", s, with(join, "userNick", member(id, "user1", "user_nick")))));
		// No refused join left a membership row or stored answers.
		assertNull(member(id, "user2", "state_flag"));
		assertEquals(0, count("cmnt_reg_qstn_rslt WHERE cmnt_id=?", id));
	}

	@Test
	public void privateCafeTakesJoinRequestsAndInvitationRequests() throws Exception {
		// The cafe is not open, and its name holds a literal "$1" that the mail check below
		// expects to find unchanged.
		String u = makeCafe("N", "cmntNm", "Visit $1 " + unique("hv")), id = idOf(u);
		MockHttpSession s = signIn("user2");
		MvcResult r = run(get("/cafe/" + u, s), "view", "regView");
		assertEquals(H + "regCmntMmbr.jsp", view(r));
		String[] join = { "action", "regCmntMmbr", "cmntUrl", u, "userNick", "Asker" };
		// cmd 12 on this cafe gives RegType V and state 12, and queues one mail to the owner that
		// holds the cafe name and link.
		assertTrue(json("/cafe", s, with(join, "cmd", "12")).contains("\"RegType\":\"V\""));
		assertEquals("12", member(id, "user2", "state_flag"));
		assertEquals(1, count("mail_queue WHERE to_addr='user1@example.com' AND mail_cntt LIKE ?", "%Visit $1 %/cafe/" + u + "%"));
		// Before any change the owner's cmd 11 is refused with the reason that the state is not
		// 22.
		assertEquals("cf.info.state.flag.not.22", reasonCd(json("/cafe", user1, with(join, "cmd", "11", "userNick", "Owner"))));
		// Once an operator sets user2 to state 22, cmd 11 makes user2 a member with a grade; cmd
		// 13 then removes the row, cmd 10 sets state 10 and cancelling sets 11.
		assertEquals(OK, json("/cafe/op.cafe", user1, "action", "setRegMmbrChangeState", "cmntId", id, "userId", "user2", "stateFlag", "22"));
		json("/cafe", s, with(join, "cmd", "11"));
		assertEquals("20", member(id, "user2", "state_flag"));
		assertEquals(1, count(GRADE_USERS, "/" + id + "/%", "user2"));
		json("/cafe", s, with(join, "cmd", "13"));
		assertNull(member(id, "user2", "state_flag"));
		json("/cafe", s, with(join, "cmd", "10"));
		assertEquals("10", member(id, "user2", "state_flag"));
		assertEquals(OK, json(EACH, s, "action", "setCancelCafeJoin", "cafeUrl", u));
		assertEquals("11", member(id, "user2", "state_flag"));
	}

	@Test
	public void resignAndCancelRules() throws Exception {
		// The owner cannot resign and, being already a member, cannot cancel a join; admin, who is
		// not a member, gets an improper-state refusal.
		assertEquals("cf.error.cafejigi.cant.resign", reasonCd(json(EACH, user1, "action", "setResignCafe", "cafeUrl", url)));
		assertEquals("cf.info.already.permit", reasonCd(json(EACH, user1, "action", "setCancelCafeJoin", "cafeUrl", url)));
		assertEquals("cf.error.improper.stateFlag", reasonCd(json(EACH, signIn("admin"), "action", "setResignCafe", "cafeUrl", url)));
	}
}
