/*
 * Integration tests that make cafes through CafeServiceMngr, seed posts and timestamps with SQL,
 * fire scheduled Quartz jobs by key and then check which community, member, menu and board rows
 * changed and which stayed. Static helpers build each fixture: makeCafe commits one service call
 * on its own connection context and reads the new id back by URL, join registers one user, and
 * post inserts a backdated row on the cafe's lowest board id. member reads a grade from both
 * cmnt_mmbr and the permission tables, so each assertion checks the two stores agree. Each test
 * takes fresh URLs from unique, so tests do not share cafes.
 */
package com.nortedor.encola.integrate;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import com.nortedor.enboard.exception.BaseException;
import com.nortedor.encola.CafeTestBase;
import com.nortedor.encola.cafe.integrate.CafeServiceMngr;
import com.nortedor.encola.common.vo.CmntMmbrVO;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.security.EVSubject;
import com.nortedor.enview.security.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.matchers.KeyMatcher;
import org.quartz.listeners.JobListenerSupport;
import org.springframework.mock.web.MockHttpSession;

/**
 * The nightly jobs fired through the web app's scheduler, and the service API other modules call
 * (CafeServiceMngr), each against the rows it should change and the rows it should leave.
 */
public class BatchJobsTest extends CafeTestBase {

	/**
	 * The one service instance getInst returns, held for the class and used by every helper and
	 * test.
	 */
	private static final CafeServiceMngr svc = CafeServiceMngr.getInst();

	/** What other modules hand to makeCafe for an open cafe owned by updUserId. */
	private static Map<String, String> cafe(String url, String updUserId) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("cmntUrl", url);
		p.put("cmntNm", url);
		p.put("cmntIntro", "batch test");
		p.put("cmntTag", "batch");
		p.put("openYn", "Y");
		p.put("cateId", "111");
		p.put("makerId", "admin");
		p.put("themeNm", "basic");
		// The state the service test later reads back unchanged as "11" on a freshly made cafe.
		p.put("cmntState", "11");
		// Passed through as given; the mileage test passes null, which its own comment says leaves
		// "system" as the owner and the cafe without members.
		p.put("updUserId", updUserId);
		return p;
	}

	/** A cafe made as other modules make one; returns its id. */
	private static String makeCafe(String url, String updUserId, Map<String, String> extra) throws Exception {
		Map<String, String> p = cafe(url, updUserId);
		// Extra entries are put after the defaults, so they replace them, e.g. refusal passes
		// cmntNm "" to blank the name.
		if (extra != null) p.putAll(extra);
		ConnectionContext c = svc.getConnectionContext();
		// Commit sits inside the try, so when makeCafe throws the context is released uncommitted
		// and the exception reaches the caller, which refusal relies on.
		try {
			svc.makeCafe(p, c);
			c.commit();
		} finally {
			c.release();
		}
		// makeCafe returns nothing the test uses, so the id is read back by the unique URL; null
		// if no row was made.
		return queryString("SELECT cmnt_id FROM community WHERE cmnt_url=?", url);
	}

	private static String makeCafe(String url) throws Exception {
		return makeCafe(url, "admin", null);
	}

	/** Joins a user the way the one-user service call does. */
	private static void join(String url, String userId, String grade) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("userId", userId);
		p.put("userNick", userId + "-nick");
		p.put("cmntUrl", url);
		p.put("mmbrGrd", grade);
		// The single-map overload, which takes no connection context from the caller, unlike the
		// three-argument regMmbr in the service test.
		svc.regMmbr(p);
	}

	/** An open cafe of admin with user1 and user2 joined as regular members (C); returns its id. */
	private static String cafeWithMembers(String prefix) throws Exception {
		String url = unique(prefix);
		String id = makeCafe(url);
		join(url, "user1", "C");
		join(url, "user2", "C");
		return id;
	}

	/** A post by the user on the cafe's first board, dated daysAgo. */
	private static void post(String cmntId, String userId, int bltnNo, int daysAgo) throws Exception {
		// Board ids begin with the cafe id (the operator tests use cmntId + "BASE"), so the LIKE
		// prefix finds the cafe's boards and MIN picks one fixed board.
		String boardId = queryString("SELECT MIN(board_id) FROM board WHERE board_id LIKE ?", cmntId + "%");
		// bltnNo serves as both number and group; both timestamps are now minus daysAgo, e.g.
		// daysAgo 10 binds '10 days', and 0 gives the current time.
		update("INSERT INTO bltn_cafe (board_id, bltn_no, bltn_gn, bltn_subj, user_id, user_nick, reg_datim, upd_datim)"
				+ " VALUES (?, ?, ?, 'batch', ?, ?, CURRENT_TIMESTAMP - CAST(? AS INTERVAL), CURRENT_TIMESTAMP - CAST(? AS INTERVAL))",
				boardId, bltnNo, bltnNo, userId, userId, daysAgo + " days", daysAgo + " days");
	}

	private static String state(String cmntId) throws Exception {
		return queryString("SELECT cmnt_state FROM community WHERE cmnt_id=?", cmntId);
	}

	private static String grade(String cmntId, String userId) throws Exception {
		return queryString("SELECT mmbr_grd FROM cmnt_mmbr WHERE cmnt_id=? AND user_id=?", cmntId, userId);
	}

	/** The member's grade and grade groups, e.g. "C/C" (null/null when gone). */
	private static String member(String cmntId, String userId) throws Exception {
		// Java string concatenation turns two null results into "null/null", which is how the
		// tests assert a member is gone.
		return grade(cmntId, userId) + "/" + grants(cmntId, userId);
	}

	/** The user's grade groups in the cafe (security_grade_user), e.g. "C" or "C,D"; null for none. */
	private static String grants(String cmntId, String userId) throws Exception {
		// short_path looks like "/<cmntId>/C"; the prefix "/" + cmntId + "/" is LENGTH + 2 long,
		// so SUBSTR from LENGTH + 3 keeps the grade, e.g. id ABC gives "/ABC/C" from position 6,
		// "C". string_agg gives null for no rows.
		return queryString("SELECT string_agg(SUBSTR(g.short_path, LENGTH(?) + 3), ',' ORDER BY g.short_path)"
				+ " FROM security_grade_user s JOIN security_principal g ON g.principal_id=s.grade_id AND g.short_path LIKE ?"
				+ " JOIN security_principal u ON u.principal_id=s.user_id AND u.principal_type='U' AND u.short_path=?",
				cmntId, "/" + cmntId + "/%", userId);
	}

	/** Fires the job as its trigger would (on the scheduler's thread) and waits until it has run. */
	private static void runJob(String name) throws Exception {
		Scheduler scheduler = wac.getBean(Scheduler.class);
		final JobKey key = JobKey.jobKey(name);
		// Counted down once by the listener, so await returns true only after the job has finished
		// on the scheduler's thread.
		final CountDownLatch done = new CountDownLatch(1);
		final String listener = "wait-" + name;
		// The listener is added before triggerJob so even a fast run is seen; KeyMatcher limits it
		// to this one job.
		scheduler.getListenerManager().addJobListener(new JobListenerSupport() {
			public String getName() {
				return listener;
			}

			// Called also when the job threw (e non-null), so a failing job passes this wait and
			// is caught by the row assertions that follow.
			public void jobWasExecuted(JobExecutionContext context, JobExecutionException e) {
				done.countDown();
			}
		}, KeyMatcher.keyEquals(key));
		try {
			scheduler.triggerJob(key);
			// Waits at most 120 seconds; a job that never finishes fails the test here instead of
			// hanging it.
			assertTrue(name + " did not run", done.await(120, TimeUnit.SECONDS));
		} finally {
			// Removed by name in finally so a later runJob for the same job can register its
			// listener under the same name again.
			scheduler.getListenerManager().removeJobListener(listener);
		}
	}

	@Test
	public void closeCafeJobClosesCafesPastTheNoticePeriodUnlessMembersAreActive() throws Exception {
		String due = makeCafe(unique("bjcd"));
		String young = makeCafe(unique("bjcy"));
		String active = makeCafe(unique("bjca"));
		// join takes a URL, so the active cafe's URL is read back from its id.
		join(queryString("SELECT cmnt_url FROM community WHERE cmnt_id=?", active), "user1", "C");
		post(active, "user1", 1, 10);
		MockHttpSession admin = signIn("admin");
		for (String id : new String[] { due, young, active }) {
			// Each close request goes through the operator controller as admin, so the cafes enter
			// the job in the state a real request leaves.
			mvc.perform(post("/cafe/op.cafe", admin).param("action", "setBaseInfoClose").param("cmntId", id))
					.andExpect(content().string(containsString("\"success\"")));
			assertEquals("13", state(id));
		}
		// notice 7 days, deferral 7 more: the request of 'young' is 6 days old; the post in 'active' is 10 days old
		update("UPDATE community SET upd_datim=CURRENT_TIMESTAMP - INTERVAL '8 days' WHERE cmnt_id IN (?,?)", due, active);
		update("UPDATE community SET upd_datim=CURRENT_TIMESTAMP - INTERVAL '6 days' WHERE cmnt_id=?", young);

		runJob("closeCafeJob");

		// Only 'due' is past the notice period with no recent posts: it reaches "16", stamped by
		// "system", with the close history ordered by reg_datim as the request's "13" then the
		// job's "16".
		assertEquals("16", state(due));
		assertEquals("system", queryString("SELECT upd_user_id FROM community WHERE cmnt_id=?", due));
		assertEquals("13,16", queryString("SELECT string_agg(close_state, ',' ORDER BY reg_datim) FROM cmnt_close WHERE cmnt_id=?", due));
		assertEquals("13", state(young));
		assertEquals("13", state(active));
		// The young cafe keeps just the one history row its own request wrote; the job added none.
		assertEquals("1", queryString("SELECT COUNT(*) FROM cmnt_close WHERE cmnt_id=?", young));
	}

	@Test
	public void deleteMmbrJobDeletesMembersGoneLongerThanTheKeepingPeriodWithGrantsAndPosts() throws Exception {
		String id = cafeWithMembers("bjdm");
		post(id, "user1", 1, 40);
		post(id, "user1", 2, 40);
		post(id, "user2", 3, 40);
		// keeping 30 days: user1 resigned 31 days ago, user2 was refused 29 days ago
		update("UPDATE cmnt_mmbr SET state_flag='23', state_datim=CURRENT_TIMESTAMP - INTERVAL '31 days' WHERE cmnt_id=? AND user_id='user1'", id);
		update("UPDATE cmnt_mmbr SET state_flag='51', state_datim=CURRENT_TIMESTAMP - INTERVAL '29 days' WHERE cmnt_id=? AND user_id='user2'", id);

		runJob("deleteMmbrJob");

		// user1 left 31 days ago, past the 30-day keeping period: the member row, the grade group
		// and both posts are gone.
		assertEquals("null/null", member(id, "user1"));
		assertEquals("0", queryString("SELECT COUNT(*) FROM bltn_cafe WHERE board_id LIKE ? AND user_id='user1'", id + "%"));
		// user2 is 29 days in, so the row, grade group and single post all remain; the owner's X
		// grade is checked so the job is seen to touch only departed members.
		assertEquals("C/C", member(id, "user2"));
		assertEquals("1", queryString("SELECT COUNT(*) FROM bltn_cafe WHERE board_id LIKE ? AND user_id='user2'", id + "%"));
		assertEquals("X", grade(id, "admin"));
	}

	@Test
	public void deleteMenuJobPurgesMenusInTheTrashPastTheKeepingPeriodWithTheirBoards() throws Exception {
		String id = makeCafe(unique("bjdn"));
		// MIN and MAX over the cafe's menus that own a board give two distinct boards, one to age
		// past the keeping period and one to keep inside it.
		String oldBoard = queryString("SELECT MIN(board_id) FROM cmnt_menu WHERE cmnt_id=? AND board_id LIKE ?", id, id + "%");
		String recentBoard = queryString("SELECT MAX(board_id) FROM cmnt_menu WHERE cmnt_id=? AND board_id LIKE ?", id, id + "%");
		String old = queryString("SELECT menu_id FROM cmnt_menu WHERE board_id=?", oldBoard);
		String recent = queryString("SELECT menu_id FROM cmnt_menu WHERE board_id=?", recentBoard);
		// post() writes on the lowest board id in board, which the post-count assertion below
		// expects to be oldBoard.
		post(id, "admin", 1, 0);
		// keeping 30 days
		update("UPDATE cmnt_menu SET del_flag='Y', del_user_id='admin', del_datim=CURRENT_TIMESTAMP - INTERVAL '31 days' WHERE menu_id=?", Long.parseLong(old));
		update("UPDATE cmnt_menu SET del_flag='Y', del_user_id='admin', del_datim=CURRENT_TIMESTAMP - INTERVAL '29 days' WHERE menu_id=?", Long.parseLong(recent));

		runJob("deleteMenuJob");

		// The purge removes the menu, its language row, its board and the board's posts; the
		// 29-day menu stays in the trash with its board.
		assertNull(queryString("SELECT menu_id FROM cmnt_menu WHERE menu_id=?", Long.parseLong(old)));
		assertNull(queryString("SELECT menu_id FROM cmnt_menu_lang WHERE menu_id=?", Long.parseLong(old)));
		assertNull(queryString("SELECT board_id FROM board WHERE board_id=?", oldBoard));
		assertEquals("0", queryString("SELECT COUNT(*) FROM bltn_cafe WHERE board_id=?", oldBoard));
		assertEquals("Y", queryString("SELECT del_flag FROM cmnt_menu WHERE menu_id=?", Long.parseLong(recent)));
		assertEquals(recentBoard, queryString("SELECT board_id FROM board WHERE board_id=?", recentBoard));
	}

	@Test
	public void gradeUpJobRaisesMembersMeetingTheirCafesRule() throws Exception {
		String id = cafeWithMembers("bjgu");
		post(id, "user1", 1, 0);
		post(id, "user1", 2, 0);
		// Sets the rule on the cafe's C grade to kind A with two posts, matching the two posts
		// just written for user1.
		update("UPDATE cmnt_grdup SET up_kind='A', bltn_cnt=2 WHERE grade_cd=?", "/" + id + "/C");

		runJob("mmbrGradeUpJob");

		// user1 moves from C to D in both cmnt_mmbr and the grade groups; user2, with no posts,
		// stays at C.
		assertEquals("D/D", member(id, "user1"));
		assertEquals("C/C", member(id, "user2"));
		assertEquals("X", grade(id, "admin"));
	}

	@Test
	public void summaryMileageJobSetsMileageOfOpenCafesToHitsPlusMemberMileage() throws Exception {
		String url = unique("bjsm");
		String withMembers = makeCafe(url);
		join(url, "user1", "C");
		String noMembers = makeCafe(unique("bjsn"), null, null); // owner "system" is no portal user: no members
		assertEquals("0", queryString("SELECT COUNT(*) FROM cmnt_mmbr WHERE cmnt_id=?", noMembers));
		update("UPDATE community SET hit_tot=5, mile_tot=0 WHERE cmnt_id=?", withMembers);
		update("UPDATE community SET hit_tot=7, mile_tot=0 WHERE cmnt_id=?", noMembers);
		update("UPDATE cmnt_mmbr SET mile_tot=3 WHERE cmnt_id=? AND user_id='admin'", withMembers);
		update("UPDATE cmnt_mmbr SET mile_tot=NULL WHERE cmnt_id=? AND user_id='user1'", withMembers);

		runJob("summaryMileageJob");

		// 5 hits + admin's mileage 3 + user1's NULL mileage = 8, so a NULL member mileage counts
		// as 0.
		assertEquals("8", queryString("SELECT mile_tot FROM community WHERE cmnt_id=?", withMembers));
		// With no members the total is the hits alone: 7 + 0 = 7.
		assertEquals("7", queryString("SELECT mile_tot FROM community WHERE cmnt_id=?", noMembers));
	}

	@Test
	public void serviceMakesACafeRegistersMembersWithTheirGradeAndMovesItsUrl() throws Exception {
		String url = unique("bjsv");
		// the department group whose members regMmbr(url, grade, c) registers
		update("WITH k AS (UPDATE keygen SET seq=seq+1 WHERE entity_name='SECURITY_PRINCIPAL' RETURNING seq)"
				+ " INSERT INTO security_principal (principal_id, principal_type, short_path, principal_name, creation_date, domain_id)"
				+ " SELECT seq, 'G', ?, 'batch test group', CURRENT_TIMESTAMP, 0 FROM k", url);
		// Puts user1 into the group whose short_path is the cafe URL, so the group registration
		// below finds exactly that user.
		update("INSERT INTO security_user_group (user_id, group_id) SELECT u.principal_id, g.principal_id FROM security_principal u, security_principal g"
				+ " WHERE u.principal_type='U' AND u.short_path='user1' AND g.principal_type='G' AND g.short_path=?", url);
		Map<String, String> p = cafe(url, "admin");
		p.put("themeNm", "kcomwel_dept");
		p.put("cmntRegQstnType", "B");
		p.put("cmntRegQstnCntt", "why join");
		ConnectionContext c = svc.getConnectionContext();
		try {
			svc.makeCafe(p, c);
			// Runs on the same context as makeCafe, before the commit, so the cafe and its group
			// members are committed together.
			svc.regMmbr(url, "D", c);
			c.commit();
		} finally {
			c.release();
		}
		// Refreshes the service's cafe cache after the commit, before the four-argument regMmbr
		// registers user2 by URL.
		svc.updateCafeCache();
		svc.regMmbr("user2", "user2-nick", url, "C");
		String id = queryString("SELECT cmnt_id FROM community WHERE cmnt_url=?", url);

		assertEquals("11", state(id));
		assertEquals("X", grade(id, "admin"));
		assertEquals("D/D", member(id, "user1"));
		assertEquals("C/C", member(id, "user2"));
		// admin, user1 and user2 make three members.
		assertEquals("3", queryString("SELECT mmbr_tot FROM community WHERE cmnt_id=?", id));
		assertEquals("why join", queryString("SELECT contents FROM cmnt_reg_qstn WHERE cmnt_id=? AND answ_seq=0", id));
		assertEquals("NNNNNNNNY", queryString("SELECT limit_yns FROM cmnt_limit WHERE cmnt_id=?", id));
		MockHttpSession admin = signIn("admin");
		// The member list page must show the same grades the tables hold, read from its CmntMmbrVO
		// model entries.
		List<?> members = (List<?>) mvc.perform(get("/cafe/each.cafe", admin).param("action", "mmbrList").param("cmntId", id).param("cmd", "all"))
				.andExpect(model().attributeExists("mmbrList")).andReturn().getModelAndView().getModel().get("mmbrList");
		Map<String, String> shown = new HashMap<String, String>();
		for (Object m : members) shown.put(((CmntMmbrVO) m).getUserId(), ((CmntMmbrVO) m).getMmbrGrd());
		assertEquals("D", shown.get("user1"));
		assertEquals("C", shown.get("user2"));

		String newUrl = unique("bjsw");
		// Moving the URL keeps the cafe id: the new URL finds the same row and the old one finds
		// none.
		changeCafeUrl(url, newUrl);
		assertEquals(id, queryString("SELECT cmnt_id FROM community WHERE cmnt_url=?", newUrl));
		assertNull(queryString("SELECT cmnt_id FROM community WHERE cmnt_url=?", url));
	}

	@Test
	public void serviceRefusesAMissingNameAndUrlsInUse() throws Exception {
		String url = unique("bjsr");
		String other = unique("bjso");
		makeCafe(url);
		String otherId = makeCafe(other);
		assertEquals("cf.cf.errors.cmntNm.required", refusal(unique("bjsx"), "cmntNm", ""));
		assertEquals("cf.error.already.used.url", refusal(url, null, null));
		// The refused duplicate left no second row under that URL.
		assertEquals("1", queryString("SELECT COUNT(*) FROM community WHERE cmnt_url=?", url));
		try {
			changeCafeUrl(other, url);
			fail("moved onto a URL in use");
		} catch (BaseException e) {
			assertEquals("cf.error.already.used.url", e.getMessage());
		}
		// The refused move leaves the other cafe on its own URL.
		assertEquals(otherId, queryString("SELECT cmnt_id FROM community WHERE cmnt_url=?", other));
	}

	/** The message key makeCafe refuses with (key set to value); null if it made the cafe. */
	private static String refusal(String url, String key, String value) throws Exception {
		try {
			// A null key adds nothing; otherwise the single entry replaces that default in the map
			// makeCafe builds.
			makeCafe(url, "admin", key == null ? null : java.util.Collections.singletonMap(key, value));
			return null;
		} catch (BaseException e) {
			return e.getMessage();
		}
	}

	/** Moves the cafe as another module would, from a request of the portal (a bound caller). */
	private static void changeCafeUrl(String url, String newUrl) throws Exception {
		Map<String, String> move = new HashMap<String, String>();
		move.put("cmntUrl", url);
		move.put("newUrl", newUrl);
		// The service reads the caller from EVSubject; it is set before the call and cleared in
		// finally, so the next test on this thread does not inherit it.
		EVSubject.setUserInfo(new UserInfo("admin", true, "ko"));
		ConnectionContext c = svc.getConnectionContext();
		try {
			svc.changeCafeUrl(move, c);
			c.commit();
		} finally {
			c.release();
			EVSubject.setUserInfo(null);
		}
	}
}
