/*
 * Tests of the operator actions served at /cafe/op.cafe, driven through MockMvc with signed-in
 * sessions and checked against the JSP forwarded to, the model and the database rows. Every test
 * calls makeCafe first; it fills the cmntId, url and owner fields that op, json, upload, member
 * and gradeRow then read, so those helpers must not run before it. op posts the cafe id plus
 * name/value pairs, json returns the body, and values flattens a model list to one property. JSON
 * answers are compared with OK on success or searched for fail(reasonCd) on refusal.
 */
package com.nortedor.encola.sysop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;

import com.nortedor.encola.CafeTestBase;
import com.nortedor.encola.cafe.form.FileUploadForm;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;

/**
 * The cafe operator's jobs at /cafe/op.cafe, each on a cafe of its own that user1 makes (user2 joins it where a
 * member is needed), through the controllers as the web app's Spring config joins them.
 */
public class CafeOperatorTest extends CafeTestBase {

	static final String OP = "/cafe/op.cafe";
	static final String VIEWS = "/WEB-INF/jsp/sysop/skin/basic/";
	/**
	 * The exact body of a successful JSON action; refusals are matched by substring instead,
	 * through fail.
	 */
	static final String OK = "{\"Status\":\"success\"}";

	/** A cafe of its own for each test: its id, its URL and the owner's session. */
	String cmntId, url;
	/**
	 * Set by makeCafe; JUnit 4 builds a new test instance for each test method, so these never
	 * carry over between tests.
	 */
	MockHttpSession owner;

	/** Makes a cafe owned by userId as HomeController.setMakeCafe does (openYn N: joins wait for approval). */
	void makeCafe(String userId, String openYn) throws Exception {
		url = unique("op");
		owner = signIn(userId);
		// Makes the cafe through the same web action a user would, as the owner's session, so
		// menus, boards and grades are built as in production.
		String answer = mvc.perform(withParams(post("/cafe", owner), "action", "setMakeCafe", "cmntNm", "Operator test " + url,
				"cmntIntro", "intro", "cmntTag", "t1,t2", "cmntUrl", url, "openYn", openYn, "cateId", "111"))
				.andReturn().getResponse().getContentAsString();
		// Asserting success before the lookup keeps a failed make from showing up later as a null
		// cmntId.
		assertEquals(OK, answer);
		cmntId = queryString("SELECT cmnt_id FROM community WHERE cmnt_url=?", url);
	}

	/** userId asks to join (HomeController.regCmntMmbr); the session is returned. */
	MockHttpSession join(String userId) throws Exception {
		MockHttpSession s = signIn(userId);
		// The response is not checked; each test asserts the join's effect itself.
		mvc.perform(withParams(post("/cafe", s), "action", "regCmntMmbr", "cmntUrl", url, "userNick", "nick-" + userId, "cmd", "10"));
		return s;
	}

	MvcResult op(MockHttpSession s, String... params) throws Exception {
		// cmntId is always sent first, then the caller's pairs, so every op call targets the
		// current test's cafe.
		return mvc.perform(withParams(post(OP, s).param("cmntId", cmntId), params)).andReturn();
	}

	String json(MockHttpSession s, String... params) throws Exception {
		return op(s, params).getResponse().getContentAsString();
	}

	static MockHttpServletRequestBuilder withParams(MockHttpServletRequestBuilder b, String... params) {
		// Reads params as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
		// the last name.
		for (int i = 0; i < params.length; i += 2) b.param(params[i], params[i + 1]);
		return b;
	}

	MvcResult upload(String action, String field, String name, byte[] data, String... params) throws Exception {
		MockMultipartHttpServletRequestBuilder b = fileUpload(OP).file(new MockMultipartFile(field, name, null, data));
		// Uploads always go out in the owner's session with a Referer header and the action and
		// cafe id, and the extra pairs follow.
		b.header("Referer", "http://localhost/cafe").session(owner).param("action", action).param("cmntId", cmntId);
		return mvc.perform(withParams(b, params)).andReturn();
	}

	static String view(MvcResult r) {
		// The JSP the request forwarded to; null for JSON answers and redirects.
		return r.getResponse().getForwardedUrl();
	}

	static Object model(MvcResult r, String key) {
		// Throws NullPointerException when the handler returned no ModelAndView, as JSON answers
		// do.
		return r.getModelAndView().getModel().get(key);
	}

	/** The property of each element of a model list (or of the one object). */
	static List<Object> values(MvcResult r, String key, String prop) {
		// A single model object is wrapped in a one-element list; Map entries are read by key and
		// other objects by bean property, e.g. tagList yields ["t1", "t2"].
		Object o = model(r, key);
		List<Object> out = new ArrayList<Object>();
		for (Object e : o instanceof List ? (List<?>) o : Arrays.asList(o))
			out.add(e instanceof Map ? ((Map<?, ?>) e).get(prop) : new BeanWrapperImpl(e).getPropertyValue(prop));
		return out;
	}

	static String fail(String reasonCd) {
		// The JSON fragment a refusal carries, e.g. fail("x") gives "ReasonCd":"x", matched with
		// contains.
		return "\"ReasonCd\":\"" + reasonCd + "\"";
	}

	String member(String userId, String column) throws Exception {
		// column is pasted into the SQL, so only constant column names are passed.
		return queryString("SELECT " + column + " FROM cmnt_mmbr WHERE cmnt_id=? AND user_id=?", cmntId, userId);
	}

	/** The member's grade as the permission tables hold it (security_grade_user). */
	String gradeRow(String userId) throws Exception {
		// The grade group's short_path, e.g. "/<cmntId>/C"; null once the user holds no grade
		// group in this cafe.
		return queryString("SELECT p.short_path FROM security_grade_user g JOIN security_principal p ON p.principal_id=g.grade_id"
				+ " JOIN security_principal u ON u.principal_id=g.user_id AND u.principal_type='U'"
				+ " WHERE u.short_path=? AND p.short_path LIKE ?", userId, "/" + cmntId + "/%");
	}

	// ---------------------------------------------------------------- S1 operator home, the interceptor

	@Test
	public void operatorHomeShowsTodaysCountsAndTags() throws Exception {
		makeCafe("user1", "Y");
		MvcResult r = mvc.perform(get(OP + "?cmntUrl=" + url, owner)).andReturn();
		assertEquals(VIEWS + "op_cafe.jsp", view(r));
		assertEquals("user1", model(r, "userId"));
		assertEquals(Arrays.<Object>asList("t1", "t2"), values(r, "tagList", "tag"));
		// Right after making the cafe, the home page's today's count of registrations is 1.
		assertEquals(1, new BeanWrapperImpl(model(r, "opForm")).getPropertyValue("todayRegCnt"));
	}

	@Test
	public void interceptorLetsOnlyTheOwnerStaffOrAdminIn() throws Exception {
		makeCafe("user1", "Y");
		MockHttpSession plain = join("user2");
		// A plain member gets neither a view nor a body: the interceptor stops the request without
		// writing an answer.
		MvcResult r = mvc.perform(get(OP + "?action=regMmbr&cmd=all&cmntId=" + cmntId, plain)).andReturn();
		assertNull(r.getModelAndView());
		assertEquals("", r.getResponse().getContentAsString());
		// Without a session the operator home redirects to the cafe's public page.
		assertEquals("/cafe/" + url, mvc.perform(get(OP + "?cmntUrl=" + url, null)).andReturn().getResponse().getRedirectedUrl());
		assertEquals(VIEWS + "op_regMmbrAll.jsp", view(mvc.perform(get(OP + "?action=regMmbr&cmd=all&cmntId=" + cmntId, signIn("admin"))).andReturn()));
		// made staff, the member passes once signed in again (the sign-in caches the cafes one operates)
		update("UPDATE cmnt_mmbr SET mmbr_grd='W' WHERE cmnt_id=? AND user_id='user2'", cmntId);
		assertEquals(VIEWS + "op_regMmbrAll.jsp", view(mvc.perform(get(OP + "?action=regMmbr&cmd=all&cmntId=" + cmntId, signIn("user2"))).andReturn()));
	}

	// ---------------------------------------------------------------- S2 basic info, image, rules, closing

	@Test
	public void basicInfoImageAndRulesAreSaved() throws Exception {
		makeCafe("user1", "Y");
		MvcResult r = op(owner, "action", "baseInfo", "cmd", "base");
		assertEquals(VIEWS + "op_baseInfoBase.jsp", view(r));
		// The basic-info form model holds eight tag entries, whatever the two tags the cafe was
		// made with.
		assertEquals(8, ((List<?>) model(r, "tagList")).size());
		assertEquals(VIEWS + "op_baseInfoRule.jsp", view(op(owner, "action", "baseInfo", "cmd", "rule")));

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 4x4 PNG is written in memory so the upload passes the image checks that the .txt
		// upload in the next test fails.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		// The upload answers with a fuForm whose fileMask is the stored file name that
		// setBaseInfoBase must send back.
		FileUploadForm fu = (FileUploadForm) model(upload("setBaseInfoBaseCafeImg", "file", "logo.png", png.toByteArray()), "fuForm");
		assertEquals("success", fu.getStatus());
		assertEquals(OK, json(owner, "action", "setBaseInfoBase", "cmntNm", "Renamed " + url, "cmntIntro", "new intro",
				"cmntWelcome", "welcome", "cmntTag", "x1,x2,x3", "cateId", "112", "openYn", "Y", "regType", "V", "nmType", "A",
				"somoLimitCnt", "0", "fileMask", fu.getFileMask()));
		assertEquals("Renamed " + url, queryString("SELECT cmnt_nm FROM cmnt_lang WHERE cmnt_id=?", cmntId));
		assertEquals("112 V", queryString("SELECT cate_id || ' ' || reg_type FROM community WHERE cmnt_id=?", cmntId));
		assertEquals("3", queryString("SELECT COUNT(*) FROM cmnt_tag WHERE cmnt_id=?", cmntId));
		// The accepted mask is saved as the cafe's tplImg decoration preference.
		assertEquals(fu.getFileMask(), queryString("SELECT \"value\" FROM cmnt_deco_pref WHERE cmnt_id=? AND deco_type='CF1001' AND name='tplImg'", cmntId));
		// an image name that was never uploaded is refused and the cafe keeps its image
		assertTrue(json(owner, "action", "setBaseInfoBase", "cmntNm", "Renamed " + url, "cmntIntro", "new intro", "cmntWelcome", "welcome",
				"cmntTag", "x1,x2,x3", "cateId", "112", "openYn", "Y", "regType", "V", "nmType", "A", "somoLimitCnt", "0",
				"fileMask", "never-uploaded.png").contains(fail("cf.error.not.exist.cmnt.img")));
		// The uploaded file is still in the webapp's cola/cafe/each/<cmntId>/ folder after the
		// refused change.
		assertTrue(new File(servletContext.getRealPath(""), "cola/cafe/each/" + cmntId + "/" + fu.getFileMask()).exists());

		assertEquals(OK, json(owner, "action", "setBaseInfoRule", "cmntRule", "Be kind."));
		assertEquals("Be kind.", queryString("SELECT cmnt_rule FROM cmnt_lang WHERE cmnt_id=?", cmntId));
	}

	@Test
	public void bannedWordsAndNonImagesAreRefused() throws Exception {
		makeCafe("user1", "Y");
		assertTrue(json(owner, "action", "setBaseInfoRule", "cmntRule", "casino").contains(fail("eb.error.bad.cntt")));
		// The refused rule wrote nothing, so cmnt_rule stays null.
		assertNull(queryString("SELECT cmnt_rule FROM cmnt_lang WHERE cmnt_id=?", cmntId));
		// Tags are screened too: one banned tag among good ones refuses the whole change.
		assertTrue(json(owner, "action", "setBaseInfoBase", "cmntNm", "x", "cmntTag", "ok,spam").contains(fail("eb.error.bad.cntt")));
		FileUploadForm fu = (FileUploadForm) model(upload("setBaseInfoBaseCafeImg", "file", "logo.txt", "text".getBytes()), "fuForm");
		// The .txt name is refused by its extension, reported in fuForm rather than as JSON.
		assertEquals("eb.error.extension.prohibit", fu.getReasonCd());
	}

	@Test
	public void closingIsRequestedAndCancelled() throws Exception {
		makeCafe("user1", "Y");
		assertEquals(VIEWS + "op_baseInfoClose.jsp", view(op(owner, "action", "baseInfo", "cmd", "close")));
		// the owner is the only member: closed at the next nightly run, no notice to members
		assertEquals(OK, json(owner, "action", "setBaseInfoClose", "title", "Closing " + url, "content", "bye"));
		assertEquals("13", queryString("SELECT cmnt_state FROM community WHERE cmnt_id=?", cmntId));
		assertEquals("0", queryString("SELECT COUNT(*) FROM notice WHERE title=?", "Closing " + url));
		// A second close request without title or content cancels: the state returns to "11" and
		// the history reads "13" then "15".
		assertEquals(OK, json(owner, "action", "setBaseInfoClose"));
		assertEquals("11", queryString("SELECT cmnt_state FROM community WHERE cmnt_id=?", cmntId));
		assertEquals("13,15", queryString("SELECT string_agg(close_state, ',' ORDER BY reg_datim) FROM cmnt_close WHERE cmnt_id=?", cmntId));
	}

	// ---------------------------------------------------------------- S3 ownership transfer

	@Test
	public void ownershipGoesToThePickedMember() throws Exception {
		makeCafe("user1", "Y");
		join("user2");
		MvcResult r = op(owner, "action", "mmbrList", "cmd", "all");
		assertEquals(VIEWS + "op_mmbrList.jsp", view(r));
		assertTrue(values(r, "mmbrList", "userId").contains("user2"));
		assertEquals(OK, json(owner, "action", "setCafeAdmin", "userId", "user2"));
		assertEquals("user2", queryString("SELECT maker_id FROM community WHERE cmnt_id=?", cmntId));
		// The picked member becomes X and maker_id, the old owner drops to W, and the grade groups
		// follow in the permission tables.
		assertEquals("X W", member("user2", "mmbr_grd") + " " + member("user1", "mmbr_grd"));
		assertEquals("/" + cmntId + "/X", gradeRow("user2"));
		assertEquals("/" + cmntId + "/W", gradeRow("user1"));
	}

	// ---------------------------------------------------------------- S4 join settings and questions

	@Test
	public void joinLimitsAndQuestionsAreKept() throws Exception {
		makeCafe("user1", "Y");
		assertEquals(OK, json(owner, "action", "setCmntLimit", "limitSex", "N", "limitAge", "N", "limitTerm", "N",
				"limitQuiz", "Y", "regQuizQstn", "2+2?", "regQuizAnsw", "4", "limitQstn", "Y"));
		// Turning on the quiz and the questions sets the last two flags of limit_yns to Y, and the
		// quiz answer "4" is kept.
		assertEquals("NNNNNNNYY 4", queryString("SELECT limit_yns || ' ' || reg_quiz_answ FROM cmnt_limit WHERE cmnt_id=?", cmntId));
		MvcResult r = op(owner, "action", "regInfo");
		assertEquals(VIEWS + "op_regInfo.jsp", view(r));
		assertEquals("Y", new BeanWrapperImpl(model(r, "limitVO")).getPropertyValue("limitQstn"));

		// The two answers are split on [[SEP]]; one question with two answers makes three
		// cmnt_reg_qstn rows.
		r = op(owner, "action", "setRegInfoRegQstn", "cmd", "ins", "qstnType", "A", "qstnCntt", "Why?", "answCntt", "fun[[SEP]]work");
		assertEquals(VIEWS + "op_regInfoQstn.jsp", view(r));
		assertEquals(Arrays.<Object>asList("Why?"), values(r, "qstnList", "contents"));
		assertEquals("3", queryString("SELECT COUNT(*) FROM cmnt_reg_qstn WHERE cmnt_id=?", cmntId));
		// Deleting question 1 removes its answers too, leaving no rows.
		op(owner, "action", "setRegInfoRegQstn", "cmd", "del", "qstnSeq", "1");
		assertEquals("0", queryString("SELECT COUNT(*) FROM cmnt_reg_qstn WHERE cmnt_id=?", cmntId));
	}

	// ---------------------------------------------------------------- S5 members: approve, grade, expel

	@Test
	public void joinRequestIsApprovedWithMailThenMemberExpelled() throws Exception {
		// openYn N leaves user2's join waiting, so it shows in the "inv" list.
		makeCafe("user1", "N");
		join("user2");
		MvcResult r = op(owner, "action", "regMmbr", "cmd", "inv");
		assertEquals(VIEWS + "op_regMmbrInv.jsp", view(r));
		assertEquals(Arrays.<Object>asList("user2"), values(r, "mmbrList", "userId"));

		// Approval with "20" gives user2 the B grade group and queues one mail that mentions the
		// cafe's URL.
		assertEquals(OK, json(owner, "action", "setRegMmbrChangeState", "userId", "user2", "stateFlag", "20"));
		assertEquals("20", member("user2", "state_flag"));
		assertEquals("/" + cmntId + "/B", gradeRow("user2"));
		assertEquals("1", queryString("SELECT COUNT(*) FROM mail_queue WHERE to_addr='user2@example.com' AND mail_cntt LIKE ?", "%" + url + "%"));
		// Approving the same member again is refused with a reason key, since the member is no
		// longer in a state that may be approved.
		assertTrue(json(owner, "action", "setRegMmbrChangeState", "userId", "user2", "stateFlag", "20").contains(fail("cf.info.state.flag.not.10.21")));

		r = op(owner, "action", "regMmbrStateCodeGetter", "stateFlag", "51");
		assertEquals(VIEWS + "op_regMmbrStateCodeGetter.jsp", view(r));
		assertEquals("강제 탈퇴", model(r, "stateFlagNm"));
		// Expelling with "51", a code and a reason keeps the member row with that state and
		// reason, removes the grade group and brings mmbr_tot back to 1.
		assertEquals(OK, json(owner, "action", "setRegMmbrChangeState", "userId", "user2", "stateFlag", "51", "stateCode", "01", "stateDesc", "rude"));
		assertEquals("51 rude", member("user2", "state_flag") + " " + member("user2", "state_desc"));
		assertNull(gradeRow("user2"));
		assertEquals("1", queryString("SELECT mmbr_tot FROM community WHERE cmnt_id=?", cmntId));
	}

	@Test
	public void gradeChangesAndTheGradesThatMayNotChange() throws Exception {
		makeCafe("user1", "Y");
		join("user2");
		MvcResult r = op(owner, "action", "regMmbr", "cmd", "all");
		assertEquals(VIEWS + "op_regMmbrAll.jsp", view(r));
		assertTrue(values(r, "changeGrdList", "code").contains("D"));
		assertEquals(VIEWS + "op_regMmbrGup.jsp", view(op(owner, "action", "regMmbr", "cmd", "gup")));
		// The owner may set another member to D; both cmnt_mmbr and the grade group change.
		assertEquals(OK, json(owner, "action", "setRegMmbrChangeGrade", "userId", "user2", "mmbrGrd", "D"));
		assertEquals("D", member("user2", "mmbr_grd"));
		assertEquals("/" + cmntId + "/D", gradeRow("user2"));

		assertTrue(json(owner, "action", "setRegMmbrChangeGrade", "userId", "user1", "mmbrGrd", "C").contains(fail("cf.error.cant.change.self.grade")));
		// staff may not make staff, nor touch the owner's grade
		update("UPDATE cmnt_mmbr SET mmbr_grd='W' WHERE cmnt_id=? AND user_id='user2'", cmntId);
		MockHttpSession staff = signIn("user2");
		// admin is added directly as a C member so the staff session has a target that is neither
		// staff nor owner.
		update("INSERT INTO cmnt_mmbr (cmnt_id, user_id, state_flag, mmbr_grd, user_nick, reg_datim) VALUES (?, 'admin', '20', 'C', 'adm', now())", cmntId);
		assertTrue(json(staff, "action", "setRegMmbrChangeGrade", "userId", "admin", "mmbrGrd", "W").contains(fail("cf.error.cant.change.staff.grade")));
		assertTrue(json(staff, "action", "setRegMmbrChangeGrade", "userId", "user1", "mmbrGrd", "C").contains(fail("cf.error.cant.change.sysop.grade")));
		// Both refusals left the grades untouched: admin still C, the owner still X.
		assertEquals("C X", member("admin", "mmbr_grd") + " " + member("user1", "mmbr_grd"));
	}

	// ---------------------------------------------------------------- S6 resigned members

	@Test
	public void expelledMemberIsRestoredOnlyFromTheStateShown() throws Exception {
		makeCafe("user1", "Y");
		join("user2");
		json(owner, "action", "setRegMmbrChangeState", "userId", "user2", "stateFlag", "51", "stateCode", "01", "stateDesc", "x");
		MvcResult r = op(owner, "action", "rsgnMmbr");
		assertEquals(VIEWS + "op_rsgnMmbr.jsp", view(r));
		assertEquals(Arrays.<Object>asList("user2"), values(r, "mmbrList", "userId"));
		// Restoring is refused when the sent state differs from the state the member is in; with
		// "51" the member returns to "20".
		assertTrue(json(owner, "action", "setRsgnMmbrChangeState", "userId", "user2", "stateFlag", "50").contains(fail("cf.info.state.flag.not.50")));
		assertEquals(OK, json(owner, "action", "setRsgnMmbrChangeState", "userId", "user2", "stateFlag", "51"));
		assertEquals("20", member("user2", "state_flag"));
		// The grade group comes back matching whatever mmbr_grd the row holds.
		assertEquals("/" + cmntId + "/" + member("user2", "mmbr_grd"), gradeRow("user2"));
	}

	// ---------------------------------------------------------------- S7 board operators

	@Test
	public void boardOperatorIsAddedAndRemoved() throws Exception {
		makeCafe("user1", "Y");
		join("user2");
		String board = cmntId + "BASE";
		MvcResult r = op(owner, "action", "brdSysop");
		assertEquals(VIEWS + "op_brdSysop.jsp", view(r));
		assertTrue(values(r, "brdSysopList", "boardId").contains(board));
		r = op(owner, "action", "uiMmbrList", "boardId", board);
		assertTrue(values(r, "mmbrList", "code").contains("user2"));

		// Counts the permission row that setBoardSysop writes for the user on the board, with
		// action mask 4095.
		String perm = "SELECT COUNT(*) FROM security_permission p JOIN security_principal u ON u.principal_id=p.principal_id"
				+ " WHERE u.short_path=? AND p.res_url=? AND p.action_mask=4095";
		assertEquals(OK, json(owner, "action", "setBoardSysop", "cmd", "ins", "boardId", board, "userId", "user2"));
		assertEquals("1", queryString(perm, "user2", board));
		// The owner cannot be made a board operator; the refusal carries its own reason key.
		assertTrue(json(owner, "action", "setBoardSysop", "cmd", "ins", "boardId", board, "userId", "user1").contains(fail("cf.error.cnat.change.wx2bjigi")));
		// The delete form sends board and user together in userId, as "boardId,userId".
		assertEquals(OK, json(owner, "action", "setBoardSysop", "cmd", "del", "userId", board + ",user2"));
		assertEquals("0", queryString(perm, "user2", board));
	}

	// ---------------------------------------------------------------- S8 grades and grade-up rules

	@Test
	public void gradeNamesAndGradeUpRulesAreSaved() throws Exception {
		makeCafe("user1", "Y");
		MvcResult r = op(owner, "action", "mmbrGrd");
		assertEquals(VIEWS + "op_mmbrGrd.jsp", view(r));
		assertTrue(values(r, "gradeList", "gradeCd").contains("/" + cmntId + "/X"));
		// gradeNm holds comma-separated "grade:upd:name" entries; gradeCd holds
		// "grade:upd:posts:memos:visits:kind", so "D:upd:5:6:7:M" reads back as "M 5 6 7".
		assertEquals(OK, json(owner, "action", "setCmntGrdup", "gradeNm", "B:upd:Sprout,E:upd:Special", "gradeCd", "D:upd:5:6:7:M"));
		assertEquals("Sprout", queryString("SELECT principal_name FROM security_principal WHERE short_path=?", "/" + cmntId + "/B"));
		assertEquals("Special", queryString("SELECT principal_name FROM security_principal WHERE short_path=?", "/" + cmntId + "/E"));
		assertEquals("M 5 6 7", queryString("SELECT up_kind||' '||bltn_cnt||' '||memo_cnt||' '||visit_cnt FROM cmnt_grdup WHERE grade_cd=?", "/" + cmntId + "/D"));
		// A grade name entry without the name part is refused.
		assertTrue(json(owner, "action", "setCmntGrdup", "gradeNm", "B:upd").contains(fail("cf.error.gradeNm.fail")));
	}

	// ---------------------------------------------------------------- S9 menus and the menu trash

	static String menuRow(String id, String cntt, String name) {
		// Fields within a row are joined by lowercase [[sep]], rows by uppercase [[SEP]] in menus;
		// an id of "N" makes a new menu, and the name is sent twice.
		return String.join("[[sep]]", id, "1", "N", "N", "N", "M", cntt, name, name, "", "N", "B", "B", "B", "B");
	}

	String menus(String... rows) {
		return String.join("[[SEP]]", rows);
	}

	/** The menus menuMng shows, as setCmntMenu rows that keep them. */
	static String[] currentMenus(MvcResult menuMng) {
		// Rebuilds every current menu as a row, so submitting them unchanged keeps them and any
		// row left out is moved to the trash.
		List<Object> ids = values(menuMng, "menuList", "menuId"), types = values(menuMng, "menuList", "cnttType"), names = values(menuMng, "menuList", "menuNm");
		String[] rows = new String[ids.size()];
		for (int i = 0; i < rows.length; i++) rows[i] = menuRow(String.valueOf(ids.get(i)), (String) types.get(i), (String) names.get(i));
		return rows;
	}

	String menuId(String name) throws Exception {
		// Null once the named menu is gone.
		return queryString("SELECT m.menu_id FROM cmnt_menu m JOIN cmnt_menu_lang l ON l.menu_id=m.menu_id WHERE m.cmnt_id=? AND l.menu_nm=?", cmntId, name);
	}

	@Test
	public void menusAreAddedMovedTrashedRecoveredAndDeleted() throws Exception {
		makeCafe("user1", "Y");
		MvcResult r = op(owner, "action", "menuMng");
		assertEquals(VIEWS + "op_menuMng.jsp", view(r));
		String[] old = currentMenus(r);
		String added = menuRow("N", "10", "New board");
		// the new board first, the old ones after it
		assertEquals(OK, json(owner, "action", "setCmntMenu", "menuDesc", added + "[[SEP]]" + menus(old)));
		String newId = menuId("New board");
		// Sent first, the new board gets menu_order 1.
		assertEquals("1", queryString("SELECT menu_order FROM cmnt_menu WHERE menu_id=CAST(? AS BIGINT)", newId));
		// A menu's board is named cmntId + "S" + its menu id, and making it also writes permission
		// rows for that board.
		String board = cmntId + "S" + newId;
		assertEquals(board, queryString("SELECT board_id FROM board WHERE board_id=?", board));
		assertTrue(Integer.parseInt(queryString("SELECT COUNT(*) FROM security_permission WHERE res_url=?", board)) > 0);

		// Submitting the menus without the new one moves it to the trash (del_flag Y) rather than
		// deleting it.
		assertEquals(OK, json(owner, "action", "setCmntMenu", "menuDesc", menus(old)));
		assertEquals("Y", queryString("SELECT del_flag FROM cmnt_menu WHERE menu_id=CAST(? AS BIGINT)", newId));
		r = op(owner, "action", "menuMngTrash");
		assertEquals(VIEWS + "op_menuMngTrash.jsp", view(r));
		// The trash model holds menu ids as Integer, so the string id is converted before
		// comparing.
		assertEquals(Arrays.<Object>asList(Integer.valueOf(newId)), values(r, "delMenuList", "menuId"));
		assertEquals(OK, json(owner, "action", "setCmntMenuTrash", "cmd", "recover", "menuDesc", newId));
		assertEquals("N", queryString("SELECT del_flag FROM cmnt_menu WHERE menu_id=CAST(? AS BIGINT)", newId));

		// Recovery brought the menu back, so it is trashed again first; deleting it from the trash
		// then removes the menu and its board.
		json(owner, "action", "setCmntMenu", "menuDesc", menus(old));
		assertEquals(OK, json(owner, "action", "setCmntMenuTrash", "cmd", "del", "menuId", newId));
		assertNull(menuId("New board"));
		assertNull(queryString("SELECT board_id FROM board WHERE board_id=?", board));
	}

	// ---------------------------------------------------------------- S10 posts and cafe notices

	void addPost(String board, int no, String subject) throws Exception {
		// Each post needs both rows, bltn_cafe for the header and bltn_cafe_cntt for the text,
		// written by user1.
		update("INSERT INTO bltn_cafe (board_id, bltn_no, bltn_gn, bltn_subj, user_id, user_nick, reg_datim) VALUES (?, ?, ?, ?, 'user1', 'n1', now())",
				board, no, no, subject);
		update("INSERT INTO bltn_cafe_cntt VALUES (?, ?, ?)", board, no, "text of " + subject);
	}

	@Test
	public void postsAreReadMovedAndDeleted() throws Exception {
		makeCafe("user1", "Y");
		String base = cmntId + "BASE", notice = cmntId + "NOTICE";
		addPost(base, 1, "first");
		addPost(base, 2, "second");
		MvcResult r = op(owner, "action", "bltnMng", "cmd", "all", "srchBoard", base);
		assertEquals(VIEWS + "op_bltnMngAll.jsp", view(r));
		assertEquals(2, ((List<?>) model(r, "bltnList")).size());
		r = op(owner, "action", "getBltnCntt", "boardId", base, "bltnNo", "1");
		assertEquals("text of first", new BeanWrapperImpl(model(r, "bltnVO")).getPropertyValue("bltnOrgCntt"));

		// A move carries subject and text to the notice board together; a delete removes both rows
		// from the base board.
		assertEquals(OK, json(owner, "action", "moveBulletin", "cmd", "MOVE", "srchBoard", base, "changeBrd", notice, "selectedItems", "1"));
		assertEquals("first|text of first", queryString("SELECT b.bltn_subj||'|'||c.bltn_cntt FROM bltn_cafe b"
				+ " JOIN bltn_cafe_cntt c ON c.board_id=b.board_id AND c.bltn_no=b.bltn_no WHERE b.board_id=?", notice));
		assertEquals(OK, json(owner, "action", "moveBulletin", "cmd", "DELETE", "srchBoard", base, "selectedItems", "2"));
		assertEquals("0", queryString("SELECT COUNT(*) FROM bltn_cafe WHERE board_id=?", base));
		assertEquals("0", queryString("SELECT COUNT(*) FROM bltn_cafe_cntt WHERE board_id=?", base));
	}

	@Test
	public void postsDoNotLeaveAQuestionBoard() throws Exception {
		makeCafe("user1", "Y");
		String qna = menuRow("N", "12", "Questions");
		// Appends a board of content type "12" after the current menus, so the cafe keeps the
		// others.
		json(owner, "action", "setCmntMenu", "menuDesc", menus(currentMenus(op(owner, "action", "menuMng"))) + "[[SEP]]" + qna);
		String qnaBoard = cmntId + "S" + menuId("Questions");
		addPost(qnaBoard, 1, "question");
		assertTrue(json(owner, "action", "moveBulletin", "cmd", "MOVE", "srchBoard", qnaBoard, "changeBrd", cmntId + "BASE", "selectedItems", "1")
				.contains(fail("cf.error.cant.move2qna")));
		// The refused move leaves the post on the question board.
		assertEquals("1", queryString("SELECT COUNT(*) FROM bltn_cafe WHERE board_id=?", qnaBoard));
	}

	@Test
	public void cafeNoticeIsAddedChangedAndDeleted() throws Exception {
		makeCafe("user1", "Y");
		String title = "Notice " + url;
		assertEquals(OK, json(owner, "action", "setCafeNotice", "cmd", "ins", "title", title, "content", "hello",
				"startDate", "2026-01-01", "endDate", "2036-01-01"));
		String id = queryString("SELECT notice_id FROM notice WHERE title=?", title);
		// The notice is tied to the cafe's page: page_path holds the page id of the page at
		// "/cafe/<url>".
		assertEquals("/cafe/" + url, queryString("SELECT p.path FROM notice n JOIN page p ON CAST(p.page_id AS VARCHAR)=n.page_path WHERE n.notice_id=CAST(? AS BIGINT)", id));
		MvcResult r = op(owner, "action", "bltnMng", "cmd", "ntc");
		assertEquals(VIEWS + "op_bltnMngNtc.jsp", view(r));
		assertEquals(1, ((List<?>) model(r, "noticeList")).size());

		assertEquals(OK, json(owner, "action", "setCafeNotice", "cmd", "upd", "noticeId", id, "title", title + "!", "content", "changed",
				"startDate", "2026-01-01", "endDate", "2036-01-01"));
		// An update rewrites the notice's content in notice_metadata; a delete removes the notice
		// row.
		assertEquals("changed", queryString("SELECT content FROM notice_metadata WHERE notice_id=CAST(? AS BIGINT)", id));
		assertEquals(OK, json(owner, "action", "setCafeNotice", "cmd", "del", "noticeId", id));
		assertEquals("0", queryString("SELECT COUNT(*) FROM notice WHERE notice_id=CAST(? AS BIGINT)", id));
	}

	// ---------------------------------------------------------------- S11 members to and from Excel

	static byte[] xls(int rowNo, String userId, double numericNick, String grade) throws Exception {
		// Writes one row at rowNo with the user id, the nickname as a numeric cell and the grade
		// in cells 1 to 3, the layout the upload reads.
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet();
		HSSFRow row = sheet.createRow(rowNo);
		row.createCell(1).setCellValue(userId);
		row.createCell(2).setCellValue(numericNick);
		row.createCell(3).setCellValue(grade);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return out.toByteArray();
	}

	@Test
	public void membersComeFromAnXlsAndGoToOne() throws Exception {
		makeCafe("user1", "Y");
		assertEquals(VIEWS + "op_fileManager.jsp", view(op(owner, "action", "regMmbrList", "cmd", "view")));
		MvcResult r = upload("regMmbrList", "multipartFile", "list.xls", xls(5, "user2", 20241794, "C"), "cmd", "upload");
		assertEquals(VIEWS + "op_fileManager.jsp", view(r));
		// A numeric nickname cell such as 20241794 is stored as "20241794", not in floating-point
		// form.
		assertEquals("a whole number keeps its digits", "20 C 20241794", member("user2", "state_flag") + " " + member("user2", "mmbr_grd") + " " + member("user2", "user_nick"));
		assertEquals("/" + cmntId + "/C", gradeRow("user2"));
		// a blank row above the members is passed over
		upload("regMmbrList", "multipartFile", "list.xls", xls(6, "admin", 7, "D"), "cmd", "upload");
		assertEquals("20 D", member("admin", "state_flag") + " " + member("admin", "mmbr_grd"));

		// The download is requested with a browser User-Agent and comes back as an octet-stream
		// XLS.
		r = mvc.perform(post(OP, owner).header("User-Agent", "Mozilla/5.0").param("action", "regMmbrList").param("cmd", "download")
				.param("cmntId", cmntId)).andReturn();
		assertEquals("application/octet-stream", r.getResponse().getContentType());
		HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(r.getResponse().getContentAsByteArray())).getSheetAt(0);
		List<String> ids = new ArrayList<String>();
		// The listing starts at row 5 with the user id in cell 1, the same layout the upload
		// reads.
		for (int i = 5; i <= sheet.getLastRowNum(); i++) ids.add(sheet.getRow(i).getCell(1).getStringCellValue());
		assertTrue(ids.containsAll(Arrays.asList("user1", "user2")));
	}

	@Test
	public void onlyExcel97FilesAreRead() throws Exception {
		makeCafe("user1", "Y");
		byte[] xlsx = { 'P', 'K', 3, 4, 20, 0, 0, 0, 8, 0 };
		// Bytes named .xlsx put "oxfe" in the model, and an .xls that is no workbook puts "ioe";
		// neither adds a member, so only the owner remains.
		assertTrue(model(upload("regMmbrList", "multipartFile", "list.xlsx", xlsx, "cmd", "upload"), "oxfe") != null);
		assertTrue(model(upload("regMmbrList", "multipartFile", "list.xls", "not a workbook".getBytes(), "cmd", "upload"), "ioe") != null);
		assertEquals("1", queryString("SELECT COUNT(*) FROM cmnt_mmbr WHERE cmnt_id=?", cmntId));
	}

	// ---------------------------------------------------------------- S12 members from organisation groups

	@Test
	public void usersOfAGroupAreRegistered() throws Exception {
		makeCafe("user1", "Y");
		MvcResult r = op(owner, "action", "frcdRegMmbr", "cmd", "srchGrp");
		assertEquals(VIEWS + "op_frcdRegMmbr.jsp", view(r));
		// The group search lists ORG002, whose only user is user2, offered grade C among others.
		assertTrue(values(r, "srchGroupList", "shortPath").contains("ORG002"));
		r = op(owner, "action", "frcdRegMmbr", "cmd", "srchUser", "cateId", "ORG002");
		assertEquals(Arrays.<Object>asList("user2"), values(r, "srchUserList", "userId"));
		assertTrue(values(r, "changeGrdList", "code").contains("C"));

		// The text after the colon in userId becomes the nickname, and the user is registered at
		// once as "20" with grade group C.
		assertEquals(OK, json(owner, "action", "setFrcdRegMmbr", "cmd", "frcdReg", "userId", "user2:Younghee", "changeGrd", "C"));
		assertEquals("20 C Younghee", member("user2", "state_flag") + " " + member("user2", "mmbr_grd") + " " + member("user2", "user_nick"));
		assertEquals("/" + cmntId + "/C", gradeRow("user2"));
		// Registering admin with no nickname part is refused with the generic reason key.
		assertTrue(json(owner, "action", "setFrcdRegMmbr", "cmd", "frcdReg", "userId", "admin", "changeGrd", "C").contains(fail("non.base.exception")));
	}
}
