/*
 * Drives the decoration editor at ED and its parts at /cafe/each.cafe, mostly as user1 on cafes
 * that user1 creates through newCafe. Tests check view names and the model or request attributes,
 * then confirm saves in cmnt_deco_pref, in the fragment tree that LAYOUT_SQL flattens, and in
 * image files under the cafe's own folder. The shared cafe is made once; tests that change its
 * layout or need a fresh image state make their own cafe, so the shared one is expected to keep
 * frame type ONE, the MENU order and the basic theme. Several tests check that refused saves leave
 * those values as they were.
 */
package com.nortedor.encola.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.nortedor.encola.CafeTestBase;
import com.nortedor.encola.cafe.form.FileUploadForm;
import com.nortedor.encola.common.vo.DecoInfoVO;

import java.io.File;
import java.util.List;

import org.hamcrest.CoreMatchers;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * The decoration editor (/cafe/editor.cafe and the editor parts of /cafe/each.cafe) on a cafe that user1 makes.
 */
public class DecorationEditorTest extends CafeTestBase {

	private static final String ED = "/cafe/editor.cafe";
	/**
	 * Flattens a cafe page's portlets in the menu and first side area into "Name@Area:row" words
	 * with the encola:: prefix removed, ordered by column and then row, e.g.
	 * "CafeMenuPortlet@CafeMenuArea:0 CafeInfoPortlet@CafeMenuArea:1".
	 */
	private static final String LAYOUT_SQL = "SELECT string_agg(replace(f.name, 'encola::', '') || '@' || replace(a.name, 'encola::', '') || ':' || f.layout_row, ' '"
			+ " ORDER BY a.layout_column, f.layout_row) FROM fragment f JOIN fragment a ON a.fragment_id = f.parent_id JOIN page p ON p.page_id = f.page_id"
			+ " WHERE p.path = ? AND f.type = 'portlet' AND a.name IN ('encola::CafeMenuArea', 'encola::CafeBuga1Area')";
	/**
	 * The menu order a new cafe has (layoutWithAnUnknownFrameTypeChangesNothing asserts it); menu
	 * orders are separated by semicolons and the side area's orders by commas.
	 */
	private static final String MENU = "CafeInfoPortlet;CafeMenuPortlet;CafeSrchPortlet";
	private static final String BUGA = "CafeBugaHotPortlet,CafeBugaMemberPortlet";

	private static MockHttpSession user1;
	private static String cafe;

	@BeforeClass
	public static void makeCafe() throws Exception {
		user1 = signIn("user1");
		cafe = newCafe();
	}

	private static String newCafe() throws Exception {
		String url = unique("ed");
		// Unlike the admin tests' exact match, only a success status somewhere in the reply is
		// required; no cmntState is sent.
		mvc.perform(post("/cafe", user1).param("action", "setMakeCafe").param("cmntUrl", url).param("cmntNm", url)
				.param("cateId", "111").param("cmntTag", "deco").param("openYn", "Y").param("cmntIntro", "decorated").param("themeNm", "basic"))
				.andExpect(content().string(CoreMatchers.containsString("\"Status\":\"success\"")));
		return url;
	}

	private static String cmntId(String url) throws Exception {
		return queryString("SELECT cmnt_id FROM community WHERE cmnt_url=?", url);
	}

	private static String pref(String url, String decoType, String name) throws Exception {
		// Finds a cafe's setting by URL through a join with community; null when the cafe has no
		// row for that setting.
		return queryString("SELECT d.value FROM cmnt_deco_pref d JOIN community c ON c.cmnt_id=d.cmnt_id WHERE c.cmnt_url=? AND d.deco_type=? AND d.name=?",
				url, decoType, name);
	}

	/** Decoration settings as "CFxxxx_name=value" words, as the editor's forms name them. */
	private static String prefs(Object decoInfoList) {
		StringBuilder sb = new StringBuilder();
		for (Object o : (List) decoInfoList) {
			BeanWrapperImpl d = new BeanWrapperImpl(o);
			// Each word ends in a space, so contains("CF0101_template=7 ") matches the value 7
			// exactly and not 70.
			sb.append(d.getPropertyValue("decoType")).append('_').append(d.getPropertyValue("name")).append('=').append(d.getPropertyValue("value")).append(' ');
		}
		return sb.toString();
	}

	private static String saveLayout(String url, String frameType, String menu, String buga) throws Exception {
		// Returns the JSON reply so callers can look for success or for an error key.
		return mvc.perform(post(ED, user1).param("action", "setGgumDecoPrefs").param("cafeUrl", url).param("cmd", "layout")
				.param("CF1101_frameType", frameType).param("CF1101_menuAreaOrder", menu).param("CF1101_bugaAreaOrder", buga))
				.andReturn().getResponse().getContentAsString();
	}

	private static File eachFile(String url, String name) throws Exception {
		// The cafe's files sit in a folder named by its cmnt_id, which is looked up from the URL.
		return new File(servletContext.getRealPath("/cola/cafe/each/" + cmntId(url) + "/" + name));
	}

	private static MvcResult upload(String url, String cmd, String fileName, MockHttpSession session) throws Exception {
		MockMultipartFile file = new MockMultipartFile("file", fileName, "application/octet-stream", "GIF89a".getBytes());
		// The fileUpload builder does not pass through the base class's post, so the Referer
		// header is added by hand.
		return mvc.perform(MockMvcRequestBuilders.fileUpload(ED).file(file).param("action", "uploadUserImage").param("cmd", cmd)
				.param("cmntUrl", url).header("Referer", "http://localhost/cafe").session(session)).andReturn();
	}

	// ---------------------------------------------------------------- L: title editor

	@Test
	public void titleShowsTheCafesTitleDecorations() throws Exception {
		MvcResult r = mvc.perform(get(ED, user1).param("action", "title").param("cafeUrl", cafe))
				.andExpect(view().name("editor/title/title")).andExpect(model().attribute("theme", "basic")).andReturn();
		// A new cafe's title uses template 7.
		assertTrue(prefs(r.getModelAndView().getModel().get("decoPrefs")).contains("CF0101_template=7 "));
	}

	@Test
	public void titleDialogListsTheTemplatesOfADecoration() throws Exception {
		MvcResult r = mvc.perform(get(ED, user1).param("action", "titleDialog").param("dt", "CF0102").param("cafeUrl", cafe))
				.andExpect(view().name("editor/title/background")).andReturn();
		// The dialog puts its data on the request rather than in the model.
		assertFalse(((List) r.getRequest().getAttribute("decoInfoList")).isEmpty());
		assertNotNull(r.getRequest().getAttribute("cmntVO"));
	}

	@Test
	public void getDecoPrefsGivesATemplatesSettings() throws Exception {
		MvcResult r = mvc.perform(get(ED, user1).param("action", "getDecoPrefs").param("di", "7").param("dt", "CF0101"))
				.andExpect(view().name("editor/decoPrefs")).andReturn();
		String prefs = prefs(r.getRequest().getAttribute("decoPrefs"));
		// Template 7's settings include CF0102 settings as well as CF0101 ones.
		assertTrue(prefs, prefs.contains("CF0102_tplImg=title_bg_01.png ") && prefs.contains("CF0101_template=7 "));
	}

	@Test
	public void skinDecoPrefsGiveASkinsSettingsAndColours() throws Exception {
		for (String action : new String[] { "getSkinDecoPrefs", "getSkinColorDecoPrefs" }) {
			// Both actions read skin 100.
			MvcResult r = mvc.perform(get(ED, user1).param("action", action).param("skinId", "100"))
					.andExpect(view().name("editor/decoPrefs")).andReturn();
			assertFalse(action, ((List) r.getRequest().getAttribute("decoPrefs")).isEmpty());
		}
	}

	@Test
	public void uploadedTitleImageIsUsedOnceTheSettingsAreSaved() throws Exception {
		MvcResult r = upload(cafe, "title", "bg.gif", user1);
		assertEquals("editor/title/titleUploadImgHandler", r.getModelAndView().getViewName());
		assertEquals("success", ((FileUploadForm) r.getModelAndView().getModel().get("fuForm")).getStatus());
		// The upload is kept under a temporary name until the settings are saved.
		assertTrue(eachFile(cafe, "TITLE_BG_IMG_IMSI").exists());

		mvc.perform(post(ED, user1).param("action", "setGgumDecoPrefs").param("cafeUrl", cafe).param("cmd", "title")
				.param("CF0102_bgColor", "#eeeeee").param("CF0102_tplImg", "title_bg_01.png"))
				.andExpect(content().string(CoreMatchers.containsString("\"Status\":\"success\"")));
		// Saving the title settings puts the upload in place under its final name.
		assertTrue(eachFile(cafe, "TITLE_BG_IMG").exists());
		assertEquals("#eeeeee", pref(cafe, "CF0102", "bgColor"));
		assertEquals("a setting the cafe had no row for is added", "title_bg_01.png", pref(cafe, "CF0102", "tplImg"));
	}

	@Test
	public void deleteUserImageDiscardsTheUpload() throws Exception {
		upload(cafe, "skin", "bg.png", user1);
		mvc.perform(get(ED, user1).param("action", "deleteUserImage").param("cmd", "skin").param("cmntUrl", cafe))
				.andExpect(view().name("editor/ggum/remoteUploadImgHandler"));
		// Deleting discards the temporary skin upload.
		assertFalse(eachFile(cafe, "SKIN_CAFE_BG_IMG_IMSI").exists());
	}

	@Test
	public void eachOpensTheTitleEditorAndACafesSettings() throws Exception {
		mvc.perform(get("/cafe/each.cafe", user1).param("action", "titleEdit")).andExpect(view().name("editor/title"));
		MvcResult r = mvc.perform(get("/cafe/each.cafe", user1).param("action", "getDecoPref").param("cafeUrl", cafe).param("decoType", "CF0801"))
				.andExpect(view().name("each/skin/decoPrefs")).andReturn();
		assertTrue(prefs(r.getRequest().getAttribute("decoPrefs")).contains("CF0801_theme=basic "));
	}

	// ---------------------------------------------------------------- M: layout and skin editor

	@Test
	public void uiGGumShowsThePanelMenusPanesAndFooter() throws Exception {
		MvcResult r = mvc.perform(get(ED, null).param("action", "uiGGum").param("cmd", "panel").param("cafeUrl", cafe))
				.andExpect(view().name("editor/ggum/remoteLayer")).andExpect(model().attributeExists("menuList", "menuUse")).andReturn();
		// Anonymous visitors can open the panel, which lists three layout decorations.
		assertEquals(3, ((List) r.getModelAndView().getModel().get("layoutDecos")).size());
		mvc.perform(get(ED, null).param("action", "uiGGum").param("cmd", "subMenu").param("cafeUrl", cafe))
				.andExpect(view().name("editor/ggum/remoteSubMenu"));
		r = mvc.perform(get(ED, null).param("action", "uiGGum").param("cmd", "pane").param("ggumSubMenu", "menu").param("ggum3rdMenu", "image")
				.param("cafeUrl", cafe)).andExpect(view().name("editor/ggum/remoteControlContent")).andReturn();
		assertFalse(((List) r.getModelAndView().getModel().get("menuDecoInfoList")).isEmpty());
		r = mvc.perform(get(ED, null).param("action", "uiGGum").param("cmd", "pane").param("ggumSubMenu", "skin").param("cafeUrl", cafe)).andReturn();
		assertEquals("basic", ((DecoInfoVO) ((List) r.getModelAndView().getModel().get("skinDecoInfoList")).get(0)).getValue());
		r = mvc.perform(get(ED, null).param("action", "uiGGum").param("cmd", "pane").param("ggumSubMenu", "skin").param("ggum3rdMenu", "detail")
				.param("cafeUrl", cafe)).andReturn();
		// The detail pane gives the same skin template, 100, that
		// skinDecoPrefsGiveASkinsSettingsAndColours reads.
		assertEquals("the skin template", 100, ((DecoInfoVO) r.getModelAndView().getModel().get("skinDecoInfo")).getDecoId());
		mvc.perform(get(ED, null).param("action", "uiGGum").param("cmd", "foot").param("ggumSubMenu", "menu").param("cafeUrl", cafe))
				.andExpect(view().name("editor/ggum/remoteFooter")).andExpect(model().attributeExists("iconTplImgList"));
	}

	@Test
	public void uiTestReadsALayoutFrame() throws Exception {
		mvc.perform(get(ED, null).param("action", "uiTest").param("act", "ONE")).andExpect(view().name("editor/ggum/test"));
		// An unknown frame gives the error view instead of the test page.
		mvc.perform(get(ED, null).param("action", "uiTest").param("act", "NONE")).andExpect(view().name("cafe_error"));
	}

	@Test
	public void layoutOrderMovesFramesWithinAndBetweenAreas() throws Exception {
		// A fresh cafe, so the changed layout does not reach tests that expect the shared cafe's
		// default.
		String url = newCafe();
		// Swaps Menu and Info within the menu area and moves Srch into the side area ahead of its
		// two frames; rows are numbered from 0 in each area.
		assertTrue(saveLayout(url, "ONE", "CafeMenuPortlet;CafeInfoPortlet", "CafeSrchPortlet," + BUGA).contains("success"));
		assertEquals("CafeMenuPortlet@CafeMenuArea:0 CafeInfoPortlet@CafeMenuArea:1 CafeSrchPortlet@CafeBuga1Area:0"
				+ " CafeBugaHotPortlet@CafeBuga1Area:1 CafeBugaMemberPortlet@CafeBuga1Area:2", queryString(LAYOUT_SQL, "/cafe/" + url));
		assertEquals("CafeMenuPortlet;CafeInfoPortlet", pref(url, "CF1101", "menuAreaOrder"));
	}

	@Test
	public void layoutOrderAddsAndRemovesFrames() throws Exception {
		String url = newCafe();
		// Drops CafeBugaMemberPortlet from the side area and adds CafeGatePortlet, which the new
		// cafe did not have.
		assertTrue(saveLayout(url, "ONE", MENU, "CafeBugaHotPortlet,CafeGatePortlet").contains("success"));
		assertEquals("CafeInfoPortlet@CafeMenuArea:0 CafeMenuPortlet@CafeMenuArea:1 CafeSrchPortlet@CafeMenuArea:2"
				+ " CafeBugaHotPortlet@CafeBuga1Area:0 CafeGatePortlet@CafeBuga1Area:1", queryString(LAYOUT_SQL, "/cafe/" + url));
		// The added frame gets its portlet's preference.
		assertEquals("the new frame gets its portlet's preferences", "/cafe/each.cafe?action=gate",
				queryString("SELECT r.value FROM fragment_preference r JOIN fragment f ON f.fragment_id=r.fragment_id JOIN page p ON p.page_id=f.page_id"
						+ " WHERE p.path=? AND f.name='encola::CafeGatePortlet'", "/cafe/" + url));
	}

	@Test
	public void layoutWithAnUnknownFrameTypeChangesNothing() throws Exception {
		String before = queryString(LAYOUT_SQL, "/cafe/" + cafe);
		// Even with a valid new order, an unknown frame type makes the save fail with an SQL error
		// key.
		String json = saveLayout(cafe, "NOSUCHFRAME", "CafeSrchPortlet;CafeInfoPortlet;CafeMenuPortlet", BUGA);
		assertTrue(json, json.contains("mm.error.sql.problem"));
		assertEquals("ONE", pref(cafe, "CF1101", "frameType"));
		assertEquals(MENU, pref(cafe, "CF1101", "menuAreaOrder"));
		// Neither the settings nor the fragments change, so the layout and its settings are saved
		// together or not at all.
		assertEquals(before, queryString(LAYOUT_SQL, "/cafe/" + cafe));
	}

	@Test
	public void savingNeedsAReferrerFromThisSite() throws Exception {
		// Built without the base post(), so no Referer header goes with it.
		String json = mvc.perform(MockMvcRequestBuilders.post(ED).session(user1).param("action", "setGgumDecoPrefs").param("cafeUrl", cafe)
				.param("CF0801_theme", "other")).andReturn().getResponse().getContentAsString();
		assertTrue(json, json.contains("mm.error.invalid.referer"));
		assertEquals("basic", pref(cafe, "CF0801", "theme"));
	}

	@Test
	public void uploadRefusesOtherFilesAndAnonymousUsers() throws Exception {
		String url = newCafe();
		FileUploadForm fu = (FileUploadForm) upload(url, "skin", "bg.jsp", user1).getModelAndView().getModel().get("fuForm");
		assertEquals("eb.error.extension.prohibit", fu.getReasonCd());
		assertFalse(eachFile(url, "SKIN_CAFE_BG_IMG_IMSI").exists());

		// A session that never signed in is refused before the cafe is looked up, so no cmntVO
		// reaches the model.
		MvcResult r = upload(url, "title", "bg.gif", new MockHttpSession(servletContext));
		assertEquals("eb.error.need.login", ((FileUploadForm) r.getModelAndView().getModel().get("fuForm")).getReasonCd());
		assertNull(r.getModelAndView().getModel().get("cmntVO"));
	}

	@Test
	public void onlyTheCafesOperatorsChangeItsDecorationsAndImages() throws Exception {
		MockHttpSession user2 = signIn("user2");
		// user2 is signed in but does not run this cafe.
		String json = mvc.perform(post(ED, user2).param("action", "setGgumDecoPrefs").param("cafeUrl", cafe).param("CF0801_theme", "other"))
				.andReturn().getResponse().getContentAsString();
		assertTrue(json, json.contains("eb.error.invalid.right"));
		assertEquals("basic", pref(cafe, "CF0801", "theme"));

		String url = newCafe();
		FileUploadForm fu = (FileUploadForm) upload(url, "skin", "bg.gif", user2).getModelAndView().getModel().get("fuForm");
		assertEquals("eb.error.invalid.right", fu.getReasonCd());
		// The refused upload leaves no temporary file behind.
		assertFalse(eachFile(url, "SKIN_CAFE_BG_IMG_IMSI").exists());
		upload(url, "skin", "bg.gif", user1);
		mvc.perform(get(ED, user2).param("action", "deleteUserImage").param("cmd", "skin").param("cmntUrl", url));
		// user2's delete leaves user1's upload in place.
		assertTrue(eachFile(url, "SKIN_CAFE_BG_IMG_IMSI").exists());
	}

	// ---------------------------------------------------------------- N: pickers

	@Test
	public void pickersShowTheirPages() throws Exception {
		// The colour picker is served by both endpoints.
		String[][] cases = { { ED, "colorPicker", "editor/util/colorPicker" }, { "/cafe/each.cafe", "colorPicker", "editor/util/colorPicker" },
				{ ED, "borderPicker", "editor/util/borderPicker" }, { ED, "slider", "editor/util/slider" },
				{ ED, "alignPicker", "editor/util/alignPicker" } };
		for (String[] c : cases) {
			mvc.perform(get(c[0], null).param("action", c[1])).andExpect(view().name(c[2]));
		}
		// The icon picker is asked for with lc, pc and pn set.
		MvcResult r = mvc.perform(get(ED, null).param("action", "iconPicker").param("lc", "5").param("pc", "4").param("pn", "1"))
				.andExpect(view().name("editor/util/iconPicker")).andReturn();
		assertFalse(((List) r.getModelAndView().getModel().get("iconTplImgList")).isEmpty());
	}
}
