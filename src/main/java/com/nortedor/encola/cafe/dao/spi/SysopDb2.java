/*
 * Runs the community operator's database work on one JDBC connection taken from the caller's
 * ConnectionContext: paged lists of notices and members, and batch edits to grades, grade-up
 * thresholds and menus. Each read method runs a count query first, stores the count in the
 * SysopForm as totalSize, and then runs a ROW_NUMBER window query cut to the requested page.
 * Filter text and bind values are built side by side so that placeholder positions line up. Each
 * write method parses a delimited string from the form and applies insert, update or delete
 * statements, prepared up front, to each entry. Grade codes take the form /cmntId/shortGrade,
 * which links grade principals, grade-up rows and the member list's grade-up filter. No method
 * here commits or closes the connection, and any exception that is not a BaseException is logged
 * and rethrown as BaseException("mm.error.sql.problem").
 */
package com.nortedor.encola.cafe.dao.spi;

import com.nortedor.enboard.dao.AdminDAO;
import com.nortedor.enboard.dao.SecurityDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.enboard.vo.CodebaseVO;
import com.nortedor.enboard.vo.ParamMap;
import com.nortedor.encola.cafe.dao.AbstractSysopDAO;
import com.nortedor.encola.cafe.form.SysopForm;
import com.nortedor.encola.common.vo.CmntMmbrVO;
import com.nortedor.encola.common.vo.NoticeLangVO;
import com.nortedor.encola.common.vo.NoticeVO;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.DAOFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <pre>
 *         <b>SysopDb2</b>
 *         <b>Description: </b>
 *         Cafe의 관리자 관련 기능들을 제공하기 위한 DAO를 정의한다.
 * </pre>
 */
public class SysopDb2 extends AbstractSysopDAO {

	/**
	 * Logger for this class
	 */
	private Log logger = LogFactory.getLog(getClass());

	/**
	 * <pre>
	 * Describe:
	 *	/cafe/**&#047; 하위에 등록된 공지사항 목록을 구한다.
	 * </pre>
	 *
	 * @param opForm <code>SysopForm</code>
	 * @param connCtxt <code>ConnectionContext</code>
	 * @return List
	 * @throws BaseException
	 *
	 */
	public List getCafeNoticeList(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
        if (logger.isInfoEnabled()) {
            logger.info("BEGIN::SysopDAO.getCafeNoticeList()"); //$NON-NLS-1$
        }

		// The count query and the page query share the same EXISTS test on the page path, so
		// totalSize describes the same notices that get paged.
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement langPstmt = null;
		ResultSet rslt = null;
		ResultSet langRslt = null;
		StringBuffer sb = new StringBuffer();
		List noticeList = new ArrayList();

		try {
			conn = connCtxt.getConnection();

			sb.append("SELECT COUNT(a.notice_id)"); //$NON-NLS-1$
			sb.append(" FROM notice a"); //$NON-NLS-1$
			sb.append(" WHERE EXISTS (SELECT s1.page_id FROM page s1 WHERE s1.page_id IN (a.page_path) AND s1.path=?)"); //$NON-NLS-1$
			pstmt = conn.prepareStatement(sb.toString());

			// The path is /cafe/ followed by the community URL, for example /cafe/club1.
			pstmt.setString(1, "/cafe/" + opForm.getCmntUrl()); //$NON-NLS-1$

			rslt = pstmt.executeQuery();
			// If no row comes back, totalSize keeps whatever value the form already held.
			if (rslt.next()) {
				opForm.setTotalSize(rslt.getInt(1));
			}
			// The first statement is closed here because pstmt is reassigned to the page query
			// below.
			rslt.close();
			pstmt.close();

			int srnum = 0;
			int ernum = 0;
			// A zero page number or page size falls back to page 1 and 10 rows, and the form is
			// updated so callers see the values actually used.
			if (opForm.getPageNo() == 0) opForm.setPageNo(1);	// 첫 페이지...
			if (opForm.getPageSize() == 0) opForm.setPageSize(10);
			// The page covers rows srnum to ernum. For example, page 3 with size 10 gives
			// 3*10-10+1 = 21 to 30. The formula also yields 1 for page 1.
			srnum = (opForm.getPageNo() == 1) ? 1 : opForm.getPageNo()*opForm.getPageSize() - opForm.getPageSize() + 1;
			ernum = srnum + opForm.getPageSize() - 1;

			sb.setLength(0);
			sb.append("SELECT r1.* FROM ("); //$NON-NLS-1$
			sb.append("SELECT ROW_NUMBER() OVER(ORDER BY a.notice_id) AS rnum,"); //$NON-NLS-1$
			sb.append(" a.notice_id, a.layout_x, a.layout_y, a.layout_width, a.layout_height, a.is_emergency, a.template, a.principal_id, a.groups, a.system_code,"); //$NON-NLS-1$
			sb.append(" b.code_name, a.page_path, a.start_date, a.end_date, a.upd_user_id, a.reg_date, a.upd_date"); //$NON-NLS-1$
			sb.append(" FROM notice a LEFT OUTER JOIN codebase b ON b.system_code='PT' AND code_id='001' AND lang_knd=? AND b.code=a.system_code"); //$NON-NLS-1$
			sb.append(" WHERE EXISTS (SELECT s1.page_id FROM page s1 WHERE s1.page_id IN (a.page_path) AND s1.path=?)"); //$NON-NLS-1$
			// FETCH FIRST ernum stops the inner numbering after the last row needed, and the outer
			// BETWEEN drops the rows before srnum. Notices are numbered by notice_id in ascending
			// order.
			sb.append(" FETCH FIRST " + ernum + " ROWS ONLY"); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append(" ) r1 WHERE rnum BETWEEN " + srnum + " AND " + ernum); //$NON-NLS-1$ //$NON-NLS-2$
			pstmt = conn.prepareStatement(sb.toString());

			// Bind order follows the text: lang_knd in the codebase join comes before the page
			// path in the EXISTS test.
			pstmt.setString(1, opForm.getLangKnd());
			pstmt.setString(2, "/cafe/" + opForm.getCmntUrl()); //$NON-NLS-1$

			rslt = pstmt.executeQuery();

			// This statement is prepared once and run again for each notice, so every notice costs
			// one extra query for its per-language titles and contents.
			langPstmt = conn.prepareStatement("SELECT lang_knd, title, content FROM notice_metadata WHERE notice_id=?"); //$NON-NLS-1$

			int idx = 0;
			NoticeVO ntcVO = null;
			NoticeLangVO nlVO = null;
			List nlList = null;
			while (rslt.next()) {
				ntcVO = new NoticeVO();

				// Columns are read by position starting at rnum, so these getters must match the
				// SELECT list exactly. Adding a column means shifting every later read.
				idx = 0;
				ntcVO.setRnum(rslt.getString(++idx));
				ntcVO.setNoticeId(rslt.getLong(++idx));
				ntcVO.setLayoutX(rslt.getString(++idx));
				ntcVO.setLayoutY(rslt.getString(++idx));
				ntcVO.setLayoutWidth(rslt.getString(++idx));
				ntcVO.setLayoutHeight(rslt.getString(++idx));
				ntcVO.setIsEmergency(rslt.getInt(++idx));
				ntcVO.setTemplate(rslt.getString(++idx));
				ntcVO.setPrincipalId(rslt.getString(++idx));
				ntcVO.setGroups(rslt.getString(++idx));
				ntcVO.setSystemCode(rslt.getString(++idx));
				ntcVO.setSystemCodeNm(rslt.getString(++idx));
				ntcVO.setPagePath(rslt.getString(++idx));
				ntcVO.setStartDate(rslt.getTimestamp(++idx));
				ntcVO.setEndDate(rslt.getTimestamp(++idx));
				ntcVO.setUpdUserId(rslt.getString(++idx));
				ntcVO.setRegDate(rslt.getTimestamp(++idx));
				ntcVO.setUpdDate(rslt.getTimestamp(++idx));

				// langKnd holds the requested language rather than a value from the row, while the
				// list below keeps every language found in notice_metadata.
				ntcVO.setLangKnd(opForm.getLangKnd());

				nlList = new ArrayList();

				// NOTICE_METADATA table에서 다국어 정보 조회
				langPstmt.setLong(1, ntcVO.getNoticeId());
				// Running the same statement again replaces its previous result set.
				langRslt = langPstmt.executeQuery();
				while (langRslt.next()) {
					nlVO = new NoticeLangVO();

					idx = 0;
					nlVO.setLangKnd(langRslt.getString(++idx));
					nlVO.setTitle(langRslt.getString(++idx));
					nlVO.setContent(langRslt.getString(++idx));

					nlList.add(nlVO);
				}

				ntcVO.setNoticeLangList(nlList);

				noticeList.add(ntcVO);
			}
		} 
		catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("SysopDAO.getCafeNoticeList()", e); //$NON-NLS-1$
			}
            // The cause is only logged, and the caller receives just the message key.
            throw new BaseException("mm.error.sql.problem"); //$NON-NLS-1$
		}
		finally {
			// The metadata resources are closed first. The connection itself stays open for the
			// caller.
			close(langRslt);
			close(langPstmt);
			close(rslt);
			close(pstmt);
		}

        if (logger.isInfoEnabled()) {
            logger.info("END::SysopDAO.getCafeNoticeList()"); //$NON-NLS-1$
        }

		return noticeList;
	}

	/**
	 * <pre>
	 * Describe:
	 *	동호회 회원목록, 휴면회원 목록, 탈퇴회원 목록, 가입대기 목록, 등업심사 대기 목록을 조회한다.
	 * </pre>
	 *
	 * @param opForm <code>SysopForm</code>
	 * @param connCtxt <code>ConnectionContext</code>
	 * @return List
	 * @throws BaseException
	 *
	 */
	public List getSysopMmbrList(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
        logger.info("BEGIN::SysopDAO.getSysopMmbrList()"); //$NON-NLS-1$

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		ArrayList mmbrList = new ArrayList();
		StringBuffer sb = new StringBuffer();

		try {
			conn = connCtxt.getConnection();

			// One FROM part, one WHERE tail and one bind list are built once and reused by both
			// the count query and the page query, so both filter the same members.
			StringBuffer sbFrom = new StringBuffer();
			sbFrom.append(" cmnt_mmbr a"); //$NON-NLS-1$
			sbFrom.append(" JOIN userpass b ON b.user_id=a.user_id"); //$NON-NLS-1$
			
			StringBuffer sbWhere = new StringBuffer();
			// sbWhere 의 바인드 값 (cmnt_id 다음 순서)
			List whereParams = new ArrayList();
			if (!ValidateUtil.isEmpty(opForm.getSrchKey())) {
				if ("A".equals(opForm.getSrchType())) {
					sbWhere.append(" AND a.user_nick LIKE ?"); //$NON-NLS-1$
					whereParams.add(opForm.getSrchKey() + "%"); //$NON-NLS-1$
				}
				else if ("I".equals(opForm.getSrchType())) {
					sbWhere.append(" AND a.user_id LIKE ?"); //$NON-NLS-1$
					whereParams.add(opForm.getSrchKey() + "%"); //$NON-NLS-1$
				}
				else if ("N".equals(opForm.getSrchType())) {
					sbWhere.append(" AND b.nm_kor LIKE ?"); //$NON-NLS-1$
					whereParams.add(opForm.getSrchKey() + "%"); //$NON-NLS-1$
				}
			}

			// cmd picks the member set. 'all' and 'gup' use the same state_flag value. 'inv' and
			// 'rsgn' take one chosen state, or a fixed set of states when none or ALL is chosen.
			// Any other cmd adds no state filter.
			if ("all".equals(opForm.getCmd())) { //$NON-NLS-1$
				if (!ValidateUtil.isEmpty(opForm.getSrchGrd()) && !"ALL".equals(opForm.getSrchGrd())) { //$NON-NLS-1$
					sbWhere.append(" AND a.state_flag='20' AND a.mmbr_grd=?"); //$NON-NLS-1$
					whereParams.add(opForm.getSrchGrd());
				}
				else {
					sbWhere.append(" AND a.state_flag='20'"); //$NON-NLS-1$
				}
			}
			else if ("gup".equals(opForm.getCmd())) { //$NON-NLS-1$
				if (!ValidateUtil.isEmpty(opForm.getSrchGrd()) && !"ALL".equals(opForm.getSrchGrd())) { //$NON-NLS-1$
					sbWhere.append(" AND a.state_flag='20' AND a.mmbr_grd=?"); //$NON-NLS-1$
					whereParams.add(opForm.getSrchGrd());
				}
				else {
					sbWhere.append(" AND a.state_flag='20'"); //$NON-NLS-1$
				}
			}
			else if ("inv".equals(opForm.getCmd())) { //$NON-NLS-1$
				if (!ValidateUtil.isEmpty(opForm.getSrchState()) && !"ALL".equals(opForm.getSrchState())) { //$NON-NLS-1$
					sbWhere.append(" AND a.state_flag=?");  //$NON-NLS-1$
					whereParams.add(opForm.getSrchState());
				}
				else {
					sbWhere.append(" AND (a.state_flag IN ('10','12','21','22','23'))");  //$NON-NLS-1$
				}
			}
			else if ("rsgn".equals(opForm.getCmd())) { //$NON-NLS-1$
				if (!ValidateUtil.isEmpty(opForm.getSrchState()) && !"ALL".equals(opForm.getSrchState())) { //$NON-NLS-1$
					sbWhere.append(" AND a.state_flag=?");  //$NON-NLS-1$
					whereParams.add(opForm.getSrchState());
				}
				else {
					sbWhere.append(" AND (a.state_flag IN ('40','50','51'))");  //$NON-NLS-1$
				}
			}

			// count
			if ("gup".equals(opForm.getCmd())) { //$NON-NLS-1$
				// For gup, the count wraps each member with a six-month visit count, a post count
				// and a memo count, so that the same threshold test as the page query applies
				// before counting.
				sb.append("SELECT COUNT(r0.cmnt_id) FROM ( "); //$NON-NLS-1$
				sb.append("SELECT a.cmnt_id, a.mmbr_grd"); //$NON-NLS-1$
				sb.append(", (SELECT COUNT(time_stamp) FROM page_statistics d WHERE d.time_stamp>=ADD_MONTHS(SYSDATE,-6) AND d.user_id=a.user_id AND d.path=?) visit_cnt"); //$NON-NLS-1$
				sb.append(", (SELECT COUNT(board_id) FROM bltn_cafe e WHERE e.board_id LIKE ? AND e.user_id=a.user_id) bltn_cnt"); //$NON-NLS-1$
				sb.append(", (SELECT COUNT(board_id) FROM bltn_cafe_memo f WHERE f.board_id LIKE ? AND f.user_id=a.user_id) memo_cnt"); //$NON-NLS-1$
			}
			else {
				sb.append("SELECT count(a.cmnt_id)"); //$NON-NLS-1$
			}
			sb.append(" FROM"); //$NON-NLS-1$
			sb.append(sbFrom.toString());
			sb.append(" WHERE a.cmnt_id=?"); //$NON-NLS-1$
			sb.append(sbWhere.toString());
			if ("gup".equals(opForm.getCmd())) { //$NON-NLS-1$
				// Each member joins the cmnt_grdup row for its grade code /cmntId/grade, and VALUE
				// turns a missing threshold into 0. Only members meeting all three minimums are
				// kept, and grades without a cmnt_grdup row drop out because the join is inner.
				sb.append(") r0 JOIN cmnt_grdup gup ON gup.grade_cd='/'||r0.cmnt_id||'/'||r0.mmbr_grd"); //$NON-NLS-1$
				sb.append(" WHERE r0.visit_cnt >= VALUE(gup.visit_cnt,0) AND r0.bltn_cnt >= VALUE(gup.bltn_cnt,0) AND r0.memo_cnt >= VALUE(gup.memo_cnt,0)"); //$NON-NLS-1$
			}

			pstmt = conn.prepareStatement(sb.toString());

			// Placeholders are numbered in text order. For gup the three subquery values come
			// first, then cmnt_id, then the search and grade values in the order they were
			// appended.
			int pIdx = 0;
			if ("gup".equals(opForm.getCmd())) { //$NON-NLS-1$
				pstmt.setString(++pIdx, "/cafe/" + opForm.getCmntUrl()); //$NON-NLS-1$
				// Boards whose id starts with the community id count as its boards; for example,
				// cmntId abc matches abc%.
				pstmt.setString(++pIdx, opForm.getCmntId() + "%"); //$NON-NLS-1$
				pstmt.setString(++pIdx, opForm.getCmntId() + "%"); //$NON-NLS-1$
			}
			pstmt.setString(++pIdx, opForm.getCmntId());
			for (int i = 0; i < whereParams.size(); i++) {
				pstmt.setString(++pIdx, (String) whereParams.get(i));
			}

			rslt = pstmt.executeQuery();
			if (rslt.next()) {
				opForm.setTotalSize(rslt.getInt(1));
			}
			rslt.close();
			pstmt.close();

			// query
			int srnum = 0;
			int ernum = 0;
			// Zero page values default to page 1 and size 10. Page 2 of size 10 gives rows 11 to
			// 20.
			if (opForm.getPageNo() == 0) opForm.setPageNo(1);	// 첫 페이지...
			if (opForm.getPageSize() == 0) opForm.setPageSize(10);
			srnum = (opForm.getPageNo() == 1) ? 1 : opForm.getPageNo()*opForm.getPageSize() - opForm.getPageSize() + 1;
			ernum = srnum + opForm.getPageSize() - 1;

			// 전 회원 검색일 경우 페이지를 1.. totalSize 로 설정..
			if ("listAll".equals(opForm.getAct())) { //$NON-NLS-1$
				srnum = 1;
				ernum = opForm.getTotalSize();
			}

			// This join is appended after the count query was built, so only the page query joins
			// the grade principal that supplies principal_name. The short_path match uses the same
			// /cmntId/grade form.
			sbFrom.append(" JOIN security_principal c ON c.principal_type='g' AND c.short_path='/'||a.cmnt_id||'/'||a.mmbr_grd"); //$NON-NLS-1$
			
			// Sort column and sort method are spliced into the SQL text, so they are checked
			// first. A column with characters other than letters, digits, underscore and dot is
			// dropped, as is any method other than ASC or DESC in any case. Dropped values fall
			// back to reg_datim DESC.
			if (!ValidateUtil.isEmpty(opForm.getSortColumn()) && !opForm.getSortColumn().matches("[A-Za-z0-9_.]+")) { //$NON-NLS-1$
				opForm.setSortColumn(null);
			}
			String sortMethod = opForm.getSortMethod();
			if (!ValidateUtil.isEmpty(sortMethod) && !sortMethod.trim().matches("(?i)ASC|DESC")) { //$NON-NLS-1$
				sortMethod = null;
			}
			sb.setLength(0);
			sb.append("SELECT r1.* FROM ("); //$NON-NLS-1$
			if ("gup".equals(opForm.getCmd())) { //$NON-NLS-1$
				// In the gup form the sort runs over the r0 subquery, whose columns carry no a.
				// prefix, so a.user_nick becomes r0.user_nick.
				if (!ValidateUtil.isEmpty(opForm.getSortColumn()) && opForm.getSortColumn().startsWith("a.")) { //$NON-NLS-1$
					opForm.setSortColumn(opForm.getSortColumn().substring(2));
				}
				sb.append("SELECT ROW_NUMBER() OVER(ORDER BY " + //$NON-NLS-1$
						(ValidateUtil.isEmpty(opForm.getSortColumn()) ? "r0.reg_datim" : "r0." + opForm.getSortColumn()) + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						(ValidateUtil.isEmpty(sortMethod) ? " DESC" : " " + sortMethod) + //$NON-NLS-1$ //$NON-NLS-2$
						") AS rnum,"); //$NON-NLS-1$
				sb.append(" r0.* FROM ( "); //$NON-NLS-1$
				sb.append(" SELECT "); //$NON-NLS-1$
			}
			else if ("visit_cnt".equals(opForm.getSortColumn()) || "bltn_cnt".equals(opForm.getSortColumn()) || "memo_cnt".equals(opForm.getSortColumn())) {
				sb.append("SELECT ROW_NUMBER() OVER(ORDER BY " + //$NON-NLS-1$
						(ValidateUtil.isEmpty(opForm.getSortColumn()) ? "r0.reg_datim" : "r0." + opForm.getSortColumn()) + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						(ValidateUtil.isEmpty(sortMethod) ? " DESC" : " " + sortMethod) + //$NON-NLS-1$ //$NON-NLS-2$
						") AS rnum,"); //$NON-NLS-1$
				sb.append(" r0.* FROM ( "); //$NON-NLS-1$
				sb.append(" SELECT "); //$NON-NLS-1$
			}
			else {
				// Without a sort column, the newest registrations come first.
				sb.append(" SELECT ROW_NUMBER() OVER(ORDER BY " + //$NON-NLS-1$
						(ValidateUtil.isEmpty(opForm.getSortColumn()) ? "a.reg_datim" : opForm.getSortColumn()) + //$NON-NLS-1$ //$NON-NLS-2$
						(ValidateUtil.isEmpty(sortMethod) ? " DESC" : " " + sortMethod) + //$NON-NLS-1$ //$NON-NLS-2$
						") AS rnum,"); //$NON-NLS-1$
			}
			sb.append(" a.cmnt_id, a.user_id, b.nm_kor, a.user_nick, a.mmbr_grd, c.principal_name, a.state_flag, a.reg_datim, a.last_access"); //$NON-NLS-1$
			// Count columns are selected only for all and gup, and memo_cnt only for gup. The
			// reading loop below tests the same conditions, because asking a result set for a
			// column it lacks throws.
			if ("all".equals(opForm.getCmd()) || "gup".equals(opForm.getCmd())) { //$NON-NLS-1$ //$NON-NLS-2$
				sb.append(", (SELECT COUNT(time_stamp) FROM page_statistics d WHERE d.time_stamp>=ADD_MONTHS(SYSDATE,-6) AND d.user_id=a.user_id AND d.path=?) visit_cnt"); //$NON-NLS-1$
				sb.append(", (SELECT COUNT(board_id) FROM bltn_cafe e WHERE e.board_id LIKE ? AND e.user_id=a.user_id) bltn_cnt"); //$NON-NLS-1$
			}
			if ("gup".equals(opForm.getCmd())) { //$NON-NLS-1$
				sb.append(", (SELECT COUNT(board_id) FROM bltn_cafe_memo f WHERE f.board_id LIKE ? AND f.user_id=a.user_id) memo_cnt"); //$NON-NLS-1$
			}
			// Only the resignation list carries the state code, description and time.
			if ("rsgn".equals(opForm.getCmd())) { //$NON-NLS-1$
				sb.append(", a.state_code, a.state_desc, a.state_datim"); //$NON-NLS-1$
			}
			sb.append(" FROM"); //$NON-NLS-1$
			sb.append(sbFrom.toString());
			sb.append(" WHERE a.cmnt_id=?"); //$NON-NLS-1$
			sb.append(sbWhere.toString());
			if ("gup".equals(opForm.getCmd())) { //$NON-NLS-1$
				sb.append(") r0 JOIN cmnt_grdup gup ON gup.grade_cd='/'||r0.cmnt_id||'/'||r0.mmbr_grd"); //$NON-NLS-1$
				sb.append(" WHERE r0.visit_cnt >= VALUE(gup.visit_cnt,0) AND r0.bltn_cnt >= VALUE(gup.bltn_cnt,0) AND r0.memo_cnt >= VALUE(gup.memo_cnt,0)"); //$NON-NLS-1$
			}
			else if ("visit_cnt".equals(opForm.getSortColumn()) || "bltn_cnt".equals(opForm.getSortColumn()) || "memo_cnt".equals(opForm.getSortColumn())) {
				// This closes the r0 wrapper opened for count sorting, and no threshold filter
				// applies here.
				sb.append(") r0 ");
			}
			// Same paging as the notice list: the inner query stops at ernum and the outer filter
			// keeps srnum to ernum.
			sb.append(" FETCH FIRST " + ernum + " ROWS ONLY"); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append(" ) r1 WHERE r1.rnum BETWEEN " + srnum + " AND " + ernum); //$NON-NLS-1$ //$NON-NLS-2$

			pstmt = conn.prepareStatement(sb.toString());

			// Bind order here differs from the count query. For all and gup it starts with the
			// visit path and board prefix, for gup it then adds the memo prefix, and after that
			// come cmnt_id and the filter values.
			pIdx = 0;
			if ("all".equals(opForm.getCmd()) || "gup".equals(opForm.getCmd())) { //$NON-NLS-1$ //$NON-NLS-2$
				pstmt.setString(++pIdx, "/cafe/" + opForm.getCmntUrl()); //$NON-NLS-1$
				pstmt.setString(++pIdx, opForm.getCmntId() + "%"); //$NON-NLS-1$
			}
			if ("gup".equals(opForm.getCmd())) { //$NON-NLS-1$
				pstmt.setString(++pIdx, opForm.getCmntId() + "%"); //$NON-NLS-1$
			}
			pstmt.setString(++pIdx, opForm.getCmntId());
			for (int i = 0; i < whereParams.size(); i++) {
				pstmt.setString(++pIdx, (String) whereParams.get(i));
			}

			rslt = pstmt.executeQuery();

			// resultSize counts the rows on this page, which can be fewer than pageSize on the
			// last page.
			int resultSize = 0;
			CmntMmbrVO mmbrVO = null;
			while (rslt.next()) {
				resultSize++;
				mmbrVO = new CmntMmbrVO();

				// Columns are read by name here, so their position in the select list does not
				// matter.
				mmbrVO.setUserId(rslt.getString("user_id")); //$NON-NLS-1$
				mmbrVO.setNmKor(rslt.getString("nm_kor")); //$NON-NLS-1$
				mmbrVO.setUserNick(rslt.getString("user_nick")); //$NON-NLS-1$
				mmbrVO.setMmbrGrd(rslt.getString("mmbr_grd")); //$NON-NLS-1$
				mmbrVO.setMmbrGrdNm(rslt.getString("principal_name")); //$NON-NLS-1$
				mmbrVO.setStateFlag(rslt.getString("state_flag")); //$NON-NLS-1$
				mmbrVO.setRegDatim(rslt.getTimestamp("reg_datim")); //$NON-NLS-1$
				mmbrVO.setLastAccess(rslt.getTimestamp("last_access")); //$NON-NLS-1$

				if ("all".equals(opForm.getCmd()) || "gup".equals(opForm.getCmd())) { //$NON-NLS-1$ //$NON-NLS-2$
					mmbrVO.setVisitCnt(rslt.getInt("visit_cnt")); //$NON-NLS-1$
					mmbrVO.setBltnCnt(rslt.getInt("bltn_cnt")); //$NON-NLS-1$
				}

				if ("gup".equals(opForm.getCmd())) { //$NON-NLS-1$
					mmbrVO.setMemoCnt(rslt.getInt("memo_cnt")); //$NON-NLS-1$
				}

				if ("rsgn".equals(opForm.getCmd())) { //$NON-NLS-1$
					mmbrVO.setStateCode(rslt.getString("state_code")); //$NON-NLS-1$
					mmbrVO.setStateDesc(rslt.getString("state_desc")); //$NON-NLS-1$
					mmbrVO.setStateDatim(rslt.getTimestamp("state_datim")); //$NON-NLS-1$
				}

				if ("inv".equals(opForm.getCmd())) { //$NON-NLS-1$
					// State names come from the form's code helper, looked up by the group and
					// code ids shown together with the row's value.
					mmbrVO.setStateFlagNm(opForm.getCDBun().getCodeName("CO", "907", mmbrVO.getStateFlag())); //$NON-NLS-1$ //$NON-NLS-2$
				}
				else if ("rsgn".equals(opForm.getCmd())) { //$NON-NLS-1$
					mmbrVO.setStateFlagNm(opForm.getCDBun().getCodeName("CO", "907", mmbrVO.getStateFlag())); //$NON-NLS-1$ //$NON-NLS-2$
					mmbrVO.setStateCodeNm(opForm.getCDBun().getCodeName("CO", "925", mmbrVO.getStateCode())); //$NON-NLS-1$ //$NON-NLS-2$
				}

				mmbrList.add(mmbrVO);
			}	// end while ( rslt.next() )

			opForm.setResultSize(resultSize);
		} 
		catch (Exception e) {
			// The cause is logged, and the caller receives only mm.error.sql.problem.
			logger.error("SysopDAO.getSysopMmbrList()", e); //$NON-NLS-1$
            throw new BaseException("mm.error.sql.problem"); //$NON-NLS-1$
		}
		finally {
			close(rslt);
			close(pstmt);
		}

        logger.info("END::SysopDAO.getSysopMmbrList()"); //$NON-NLS-1$

		return mmbrList;
	}	// getSysopMmbrList() end

	/**
	 * <pre>
	 * Describe:
	 *	게시판 접근 권한 설정시 동호회원 목록 리스트를 검색함.
	 * </pre>
	 *
	 * @param opForm <code>SysopForm</code>
	 * @param connCtxt <code>ConnectionContext</code>
	 * @return List
	 * @throws BaseException
	 *
	 */
	public List getBoardSysopMmbrList(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
        logger.info("BEGIN::SysopDAO.getBoardSysopMmbrList()"); //$NON-NLS-1$

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();
		List mmbrList = new ArrayList();

		int idx = 0;
		int srnum = 0;
		int ernum = 0;

		// 5 라인씩 보여줌...
		if (opForm.getPageNo() == 0) opForm.setPageNo(1);	// 첫 페이지...
		// Page size defaults to 5 here, unlike the 10 used by the other lists. Page 2 of size 5
		// gives rows 6 to 10.
		if (opForm.getPageSize() == 0) opForm.setPageSize(5);
		srnum = (opForm.getPageNo() == 1) ? 1 : opForm.getPageNo()*opForm.getPageSize() - opForm.getPageSize() + 1;
		ernum = srnum + opForm.getPageSize() - 1;

		// 검색조건 바인드 값 (cmnt_id 다음 순서)
		List srchParams = new ArrayList();
		// User id and nickname filters are substring matches, so lee becomes %lee%. Values are
		// listed in the same order as the conditions below, id before nickname.
		if (!ValidateUtil.isEmpty(opForm.getSrchUserId())) {
			srchParams.add("%" + opForm.getSrchUserId() + "%"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (!ValidateUtil.isEmpty(opForm.getSrchUserNick())) {
			srchParams.add("%" + opForm.getSrchUserNick() + "%"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try {
			conn = connCtxt.getConnection();

			// count
			sb.append("SELECT COUNT(user_id)"); //$NON-NLS-1$
			sb.append(" FROM cmnt_mmbr"); //$NON-NLS-1$
			sb.append(" WHERE cmnt_id=?"); //$NON-NLS-1$
			if (!ValidateUtil.isEmpty(opForm.getSrchUserId())) {
				sb.append(" AND user_id LIKE ?"); //$NON-NLS-1$
			}
			if (!ValidateUtil.isEmpty(opForm.getSrchUserNick())) {
				sb.append(" AND user_nick LIKE ?"); //$NON-NLS-1$
			}
			// Only members with state_flag 20 are listed, the same value used by the all and gup
			// lists.
			sb.append(" AND state_flag='20'"); //$NON-NLS-1$

			pstmt = conn.prepareStatement(sb.toString());

			pstmt.setString(1, opForm.getCmntId());
			for (int i = 0; i < srchParams.size(); i++) {
				// Filter values start at placeholder 2, right after cmnt_id.
				pstmt.setString(i + 2, (String) srchParams.get(i));
			}

			rslt = pstmt.executeQuery();
			if (rslt.next()) {
				opForm.setTotalSize(rslt.getInt(1));
			}
			rslt.close();
			pstmt.close();

			// query
			sb.setLength(0);
			sb.append("SELECT r1.* FROM"); //$NON-NLS-1$
			// Rows are numbered in nickname order, and only user_id and user_nick are selected.
			sb.append(" ( SELECT ROW_NUMBER() OVER(ORDER BY user_nick) AS rnum, user_id, user_nick"); //$NON-NLS-1$
			sb.append(" FROM cmnt_mmbr"); //$NON-NLS-1$
			sb.append(" WHERE cmnt_id=?"); //$NON-NLS-1$
			if (!ValidateUtil.isEmpty(opForm.getSrchUserId())) {
				sb.append(" AND user_id LIKE ?"); //$NON-NLS-1$
			}
			if (!ValidateUtil.isEmpty(opForm.getSrchUserNick())) {
				sb.append(" AND user_nick LIKE ?"); //$NON-NLS-1$
			}
			sb.append(" AND state_flag='20'"); //$NON-NLS-1$
			sb.append(" FETCH FIRST " + ernum + " ROWS ONLY"); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append(" ) r1 WHERE rnum BETWEEN " + srnum + " AND " + ernum); //$NON-NLS-1$ //$NON-NLS-2$

			pstmt = conn.prepareStatement(sb.toString());

			pstmt.setString(1, opForm.getCmntId());
			for (int i = 0; i < srchParams.size(); i++) {
				pstmt.setString(i + 2, (String) srchParams.get(i));
			}

			rslt = pstmt.executeQuery();

			while (rslt.next()) {
				CodebaseVO cdVO = new CodebaseVO();

				// Starting at 1 makes the first ++idx read column 2, which skips rnum. user_id
				// goes into code and user_nick into codeName, so callers receive id and label
				// pairs.
				idx = 1;
				cdVO.setCode(rslt.getString(++idx));
				cdVO.setCodeName(rslt.getString(++idx));

				mmbrList.add(cdVO);
			}
		}
		catch (Exception e) {
			logger.error("SysopDAO.getBoardSysopMmbrList()", e); //$NON-NLS-1$
            throw new BaseException("mm.error.sql.problem"); //$NON-NLS-1$
		}
		finally {
			close(rslt);
			close(pstmt);
		}

        logger.info("END::SysopDAO.getBoardSysopMmbrList()"); //$NON-NLS-1$

		return mmbrList;
	}

	/**
	 * <pre>
	 * Describe:
	 *	등급등록/수정/삭제
	 * </pre>
	 *
	 * @param opForm <code>SysopForm</code>
	 * @param connCtxt <code>ConnectionContext</code>
	 * @throws BaseException
	 *
	 */
	public void setCmntGrade(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
        if (logger.isInfoEnabled()) {
            logger.info("BEGIN::SysopDAO.setCmntGrade()"); //$NON-NLS-1$
        }

		Connection conn = null;
		PreparedStatement selPstmt = null;
		PreparedStatement updPstmt = null;
		PreparedStatement insPstmt = null;
		PreparedStatement insPmsnPstmt = null;
		PreparedStatement selBrdPstmt = null;
		PreparedStatement delPstmt = null;
		PreparedStatement delPmsnPstmt = null;
		ResultSet rslt = null;
		ResultSet brdRslt = null;

		int idx = 0;
		StringBuffer sb = new StringBuffer();

		try {
			conn = connCtxt.getConnection();

			// All statements are prepared once before the loop and reused for every entry.
			selPstmt = conn.prepareStatement("SELECT COUNT(principal_id) FROM security_principal WHERE principal_type='g' AND short_path=?"); //$NON-NLS-1$

			sb.setLength(0);
			sb.append("INSERT INTO security_principal "); //$NON-NLS-1$
			// A fixed-layout principal row is inserted by selecting from the one-row dummy table,
			// and its placeholders are filled in column order in the insert branch below.
			sb.append("SELECT ?,?,'g','com.nortedor.enview.security.internalGradePrincipalImpl',0,1,0,?,?,?,'','','',0,?,?,'','',SYSDATE,SYSDATE FROM SYSIBM.SYSDUMMY1"); //$NON-NLS-1$
			insPstmt = conn.prepareStatement(sb.toString());

			insPmsnPstmt = conn.prepareStatement("INSERT INTO security_permission SELECT ?,?,?,?,5,?,1,SYSDATE,SYSDATE FROM SYSIBM.SYSDUMMY1"); //$NON-NLS-1$

			selBrdPstmt = conn.prepareStatement("SELECT board_id, board_nm FROM board_lang WHERE board_id LIKE ?"); //$NON-NLS-1$

			updPstmt = conn.prepareStatement("UPDATE security_principal SET principal_name=? WHERE principal_type='g' AND short_path=?"); //$NON-NLS-1$

			// Permissions are found through the principal's id by short_path, so this delete must
			// run before delPstmt removes that principal.
			delPmsnPstmt = conn.prepareStatement("DELETE FROM security_permission WHERE res_type=5 AND principal_id=(SELECT principal_id FROM security_principal WHERE principal_type='g' AND short_path=?)"); //$NON-NLS-1$
			delPstmt = conn.prepareStatement("DELETE FROM security_principal WHERE principal_type='g' AND short_path=?"); //$NON-NLS-1$

			// An empty gradeNm changes nothing. Otherwise it is a comma list of
			// shortGrade:command:name entries, for example 3:upd:Regular,4:del:x.
			if (!ValidateUtil.isEmpty(opForm.getGradeNm())) {
				SecurityDAO secDAO = (SecurityDAO) DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Security"); //$NON-NLS-1$
				// The parent id for any newly inserted grade principal is looked up once for all
				// entries.
				long topGradeId = secDAO.getTopGradeId("CF", connCtxt); //$NON-NLS-1$
				StringTokenizer stnzOuter  = new StringTokenizer(opForm.getGradeNm(), ","); //$NON-NLS-1$
				while (stnzOuter.hasMoreTokens()) {
					String tokenOuter = stnzOuter.nextToken();
					if (ValidateUtil.isEmpty(tokenOuter)) {
						throw new BaseException("cf.error.gradeNm.fail"); //$NON-NLS-1$
					}

					// StringTokenizer collapses repeated delimiters, so an entry like 3::x gives
					// two tokens and is rejected. A del entry still needs a third token.
					StringTokenizer stnz = new StringTokenizer(tokenOuter, ":"); //$NON-NLS-1$
					if (stnz.countTokens()!=3) {
						throw new BaseException("cf.error.gradeNm.fail"); //$NON-NLS-1$
					}
					String shortGrd = stnz.nextToken();
					String command = stnz.nextToken();		// upd, del
					String gradeNm = stnz.nextToken();
					if (ValidateUtil.isEmpty(shortGrd) || ValidateUtil.isEmpty(command)) {
						throw new BaseException("cf.error.gradeNm.fail"); //$NON-NLS-1$
					}

					// With cmntId abc and shortGrd 3 the code is /abc/3, which serves as the
					// principal's short_path.
					String gradeCd =  "/" + opForm.getCmntId() + "/" + shortGrd; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					// Commands other than upd and del are skipped without error.
					if ("upd".equals(command)) { //$NON-NLS-1$
						if (ValidateUtil.isEmpty(gradeNm)) {
							throw new BaseException("cf.error.gradeNm.fail"); //$NON-NLS-1$
						}

						// 기존에 등록된 등급이 아니면 새로 등록한다.
						idx = 0;
						selPstmt.setString(++idx, gradeCd);
						rslt = selPstmt.executeQuery();
						if (rslt.next()) {
							// A grade that already exists only has its name changed. A new grade
							// gets a principal row plus permission rows on the community's boards.
							if (rslt.getInt(1) > 0) {
								// update
								idx = 0;
								updPstmt.setString(++idx, gradeNm);
								updPstmt.setString(++idx, gradeCd);
								updPstmt.executeUpdate();
							}
							else {
								// insert
								idx = 0;
								// The new principal id is drawn from the SECURITY_PRINCIPAL key
								// sequence and reused for its permission rows below.
								long prinId = getNextKey("SECURITY_PRINCIPAL"); //$NON-NLS-1$
								insPstmt.setLong(++idx, prinId);
								insPstmt.setLong(++idx, topGradeId);
								insPstmt.setString(++idx, gradeCd);
								insPstmt.setString(++idx, gradeCd);
								insPstmt.setString(++idx, gradeNm);
								insPstmt.setString(++idx, "GRADE OF '" + opForm.getCmntId() + "'");	//$NON-NLS-1$ //$NON-NLS-2$
								insPstmt.setString(++idx, "511");	// 권한마스크 //$NON-NLS-1$
								insPstmt.executeUpdate();

								// Each board_lang row whose board_id starts with the community id
								// gets a permission row that names the new principal and carries
								// mask 511.
								selBrdPstmt.setString(1, opForm.getCmntId() + "%"); //$NON-NLS-1$
								brdRslt = selBrdPstmt.executeQuery();
								while (brdRslt.next()) {
									idx = 0;
									insPmsnPstmt.setLong(++idx, getNextKey("SECURITY_PERMISSION")); //$NON-NLS-1$
									insPmsnPstmt.setLong(++idx, prinId);
									insPmsnPstmt.setString(++idx, brdRslt.getString("board_nm")); //$NON-NLS-1$
									insPmsnPstmt.setString(++idx, brdRslt.getString("board_id")); //$NON-NLS-1$
									insPmsnPstmt.setInt(++idx, 511);
									insPmsnPstmt.executeUpdate();
								}
								brdRslt.close();
							}
						}
					}
					else if ("del".equals(command)) { //$NON-NLS-1$
						// Deleting a grade that does not exist affects no rows and raises nothing.
						delPmsnPstmt.setString(1, gradeCd);
						delPmsnPstmt.executeUpdate();

						delPstmt.setString(1, gradeCd);
						delPstmt.executeUpdate();
					}
				}
			}
		}
		catch (BaseException be) {
			if (logger.isErrorEnabled()) {
				logger.error("SysopDAO.setCmntGrade()", be); //$NON-NLS-1$
			}
			// BaseExceptions such as the format errors above keep their own key. Entries handled
			// before a failure are not undone here, so the caller's transaction decides.
			throw be;
		}
		catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("SysopDAO.setCmntGrade()", e); //$NON-NLS-1$
			}
            throw new BaseException("mm.error.sql.problem"); //$NON-NLS-1$
		}
		finally {
			close(rslt);	// selPstmt
			close(brdRslt); // selBrdPstmt
			close(selPstmt);
			close(updPstmt);
			close(insPstmt);
			close(insPmsnPstmt);
			close(selBrdPstmt);
			close(delPstmt);
			close(delPmsnPstmt);
		}

        if (logger.isInfoEnabled()) {
            logger.info("END::SysopDAO.setCmntGrade()"); //$NON-NLS-1$
        }
	}

	/**
	 * <pre>
	 * Describe:
	 *	등업심사 항목 등록/수정/삭제
	 * </pre>
	 *
	 * @param opForm <code>SysopForm</code>
	 * @param connCtxt <code>ConnectionContext</code>
	 * @throws BaseException
	 *
	 */
	public void setCmntGrdup(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
        if (logger.isInfoEnabled()) {
            logger.info("BEGIN::SysopDAO.setCmntGrdup()"); //$NON-NLS-1$
        }

		Connection conn = null;
		PreparedStatement selPstmt = null;
		PreparedStatement insPstmt = null;
		PreparedStatement updPstmt = null;
		PreparedStatement delPstmt = null;
		ResultSet rslt = null;
		int idx = 0;

		try {
			conn = connCtxt.getConnection();

			selPstmt = conn.prepareStatement("SELECT COUNT(grade_cd) FROM cmnt_grdup WHERE grade_cd=?"); //$NON-NLS-1$
			// The five columns are filled in table order: grade code, up kind, then the post, memo
			// and visit minimums.
			insPstmt = conn.prepareStatement("INSERT INTO cmnt_grdup SELECT ?,?,?,?,? FROM SYSIBM.SYSDUMMY1"); //$NON-NLS-1$
			updPstmt = conn.prepareStatement("UPDATE cmnt_grdup SET up_kind=?, bltn_cnt=?, memo_cnt=?, visit_cnt=? WHERE grade_cd=?"); //$NON-NLS-1$
			delPstmt = conn.prepareStatement("DELETE FROM cmnt_grdup WHERE grade_cd=?"); //$NON-NLS-1$

			// gradeCd is a comma list of shortGrade:command:postMin:memoMin:visitMin:upKind
			// entries, for example 3:upd:10:20:5:A. Every entry needs all six parts, del included.
			if (!ValidateUtil.isEmpty(opForm.getGradeCd())) {
				String gradeCd = null;
				StringTokenizer stnzOuter  = new StringTokenizer(opForm.getGradeCd(), ","); //$NON-NLS-1$
				while (stnzOuter.hasMoreTokens()) {
					String tokenOuter = stnzOuter.nextToken();
					if (ValidateUtil.isEmpty(tokenOuter)) {
						throw new BaseException("cf.error.grdup.request.fail"); //$NON-NLS-1$
					}

					StringTokenizer stnz = new StringTokenizer(tokenOuter, ":"); //$NON-NLS-1$
					if (stnz.countTokens()!=6) {
						throw new BaseException("cf.error.grdup.request.fail"); //$NON-NLS-1$
					}
					String shortGrd = stnz.nextToken();
					String command = stnz.nextToken();		// upd, del
					String bltnCnt = stnz.nextToken();		// 게시물 등록 수에 대한 제한
					String memoCnt = stnz.nextToken();		// 댓글 등록 수에 대한 제한
					String visitCnt = stnz.nextToken();		// 카페 방문 건수에 대한 제한
					String upKind = stnz.nextToken();		// 등업형태
					if (ValidateUtil.isEmpty(shortGrd) || ValidateUtil.isEmpty(command)) {
						throw new BaseException("cf.error.grdup.request.fail"); //$NON-NLS-1$
					}

					// This is the same /cmntId/shortGrade code as the grade principals, and the
					// member list's gup filter joins on it.
					gradeCd = "/" + opForm.getCmntId() + "/" + shortGrd; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

					if ("upd".equals(command)) { //$NON-NLS-1$
						if (ValidateUtil.isEmpty(bltnCnt) || ValidateUtil.isEmpty(memoCnt) || ValidateUtil.isEmpty(visitCnt) || ValidateUtil.isEmpty(upKind)) {
							throw new BaseException("cf.error.grdup.request.fail"); //$NON-NLS-1$
						}

						// 기존에 등록된 항목이 아니면 새로 등록한다.
						idx = 0;
						selPstmt.setString(++idx, gradeCd);
						rslt = selPstmt.executeQuery();
						if (rslt.next()) {
							if (rslt.getInt(1) > 0) {
								// update
								idx = 0;
								updPstmt.setString(++idx, upKind);
								// A non-numeric count throws NumberFormatException, which the
								// catch below reports as mm.error.sql.problem.
								updPstmt.setInt(++idx, Integer.parseInt(bltnCnt));
								updPstmt.setInt(++idx, Integer.parseInt(memoCnt));
								updPstmt.setInt(++idx, Integer.parseInt(visitCnt));
								updPstmt.setString(++idx, gradeCd);
								updPstmt.executeUpdate();
							}
							else {
								// insert
								idx = 0;
								// A grade code with no row yet gets a new one, holding the same
								// values that the update branch writes.
								insPstmt.setString(++idx, gradeCd);
								insPstmt.setString(++idx, upKind);
								insPstmt.setInt(++idx, Integer.parseInt(bltnCnt));
								insPstmt.setInt(++idx, Integer.parseInt(memoCnt));
								insPstmt.setInt(++idx, Integer.parseInt(visitCnt));
								insPstmt.executeUpdate();
							}
						}
					}
					else if ("del".equals(command)) { //$NON-NLS-1$
						// del needs only the grade code, although the count fields had to be
						// present to pass the token check.
						idx = 0;
						delPstmt.setString(++idx, gradeCd);
						delPstmt.executeUpdate();
					}
				}
			}
		}
		catch (BaseException be) {
			if (logger.isErrorEnabled()) {
				logger.error("SysopDAO.setCmntGrdup()", be); //$NON-NLS-1$
			}
			throw be;
		}
		catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("SysopDAO.setCmntGrdup()", e); //$NON-NLS-1$
			}
            throw new BaseException("mm.error.sql.problem"); //$NON-NLS-1$
		}
		finally {
			close(rslt);	// selPstmt
			close(selPstmt);
			close(insPstmt);
			close(updPstmt);
			close(delPstmt);
		}

        if (logger.isInfoEnabled()) {
            logger.info("END::SysopDAO.setCmntGrdup()"); //$NON-NLS-1$
        }
	}

	/**
	 * <pre>
	 * Describe:
	 *	카페 메뉴 등록/수정/삭제
	 * </pre>
	 *
	 * @param opForm <code>SysopForm</code>
	 * @param connCtxt <code>ConnectionContext</code>
	 * @throws BaseException
	 *
	 */
	public void setCmntMenu(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
        if (logger.isInfoEnabled()) {
            logger.info("BEGIN::SysopDAO.setCmntMenu()"); //$NON-NLS-1$
        }

		Connection conn = null;
		PreparedStatement selPstmt = null;
		PreparedStatement insPstmt = null;
		PreparedStatement updPstmt = null;
		PreparedStatement updPstmt2 = null;
		PreparedStatement delPstmt = null;
		PreparedStatement insLangPstmt = null;
		PreparedStatement updLangPstmt = null;
		PreparedStatement updBrdPstmt = null;
		PreparedStatement updBrdLangPstmt = null;
		ResultSet rslt = null;
		int idx = 0;
		StringBuffer sb = new StringBuffer();

		try {
			conn = connCtxt.getConnection();

			// menuDesc carries the whole menu list, and an empty one is rejected before any
			// statement is prepared.
			if (ValidateUtil.isEmpty(opForm.getMenuDesc())) {
				throw new BaseException("cf.error.menuMng.request.fail"); //$NON-NLS-1$
			}

			selPstmt = conn.prepareStatement("SELECT board_id FROM cmnt_menu WHERE menu_id=?"); //$NON-NLS-1$

			insPstmt = conn.prepareStatement("INSERT INTO cmnt_menu SELECT ?,?,?,?,?,?,?,?,?,?,?,'N','',SYSDATE FROM SYSIBM.SYSDUMMY1"); //$NON-NLS-1$
			insLangPstmt = conn.prepareStatement("INSERT INTO cmnt_menu_lang SELECT ?,?,?,? FROM SYSIBM.SYSDUMMY1"); //$NON-NLS-1$
			updPstmt = conn.prepareStatement("UPDATE cmnt_menu SET menu_level=?, parent_id=?, menu_order=?, func_yns=?, menu_type=?, cntt_type=?, cntt_url=? WHERE menu_id=?"); //$NON-NLS-1$
			updLangPstmt = conn.prepareStatement("UPDATE cmnt_menu_lang SET menu_nm=?, menu_desc=? WHERE menu_id=? AND lang_knd=?"); //$NON-NLS-1$

			sb.setLength(0);
			// Only the fifth character of board.func_yns is replaced with the bound flag, keeping
			// the four before and the rest after. For example, YNNNNY with Y becomes YNNNYY.
			sb.append("UPDATE board SET func_yns=SUBSTR(func_yns,1,4)||?||SUBSTR(func_yns,6)"); //$NON-NLS-1$
			sb.append(" WHERE board_id=(SELECT board_id FROM cmnt_menu WHERE menu_id=?)"); //$NON-NLS-1$
			updBrdPstmt = conn.prepareStatement(sb.toString());

			sb.setLength(0);
			sb.append("UPDATE board_lang SET board_nm=?, board_ttl=?"); //$NON-NLS-1$
			// The board and its language row are reached through the menu's board_id, so the menu
			// row must already carry one.
			sb.append(" WHERE board_id=(SELECT board_id FROM cmnt_menu WHERE menu_id=?)"); //$NON-NLS-1$
			sb.append(" AND lang_knd=?"); //$NON-NLS-1$
			updBrdLangPstmt = conn.prepareStatement(sb.toString());

			// parentMenuId carries the most recent group id across entries, and menuOrder carries
			// the running position.
			long parentMenuId = 0;
			int menuOrder = 0;
			String menuIdsInStr = "";
			// Entries are separated by [[SEP]] and fields by [[sep]]. split is case-sensitive, so
			// the two separators stay distinct.
			String[] arrayOuter = opForm.getMenuDesc().split("\\[\\[SEP\\]\\]"); //$NON-NLS-1$
			for (int i=0; i<arrayOuter.length; i++) {
				String tokenOuter = arrayOuter[i];
				if (ValidateUtil.isEmpty(tokenOuter)) {
					throw new BaseException("cf.error.menuMng.request.fail"); //$NON-NLS-1$
				}

				// The limit of 15 keeps the last field whole even if it contains more separators.
				// An entry with fewer than 15 fields fails on the array reads and ends as
				// mm.error.sql.problem.
				String[] arrayInner = tokenOuter.split("\\[\\[sep\\]\\]", 15); //$NON-NLS-1$
				String id = arrayInner[0];
				String level = arrayInner[1];
				String initM = arrayInner[2];
				String hide = arrayInner[3];
				String fold = arrayInner[4];
				String type = arrayInner[5];
				String cntt = arrayInner[6];
				String nm = arrayInner[7];
				String desc = arrayInner[8];
				String url = arrayInner[9];
				String anon = arrayInner[10];
				String readG = arrayInner[11];
				String wrtG = arrayInner[12];
				String replyG = arrayInner[13];
				String memoG = arrayInner[14];

				// Ids starting with N mark new menus. Any other id must parse as a number and
				// names an existing menu.
				if (id.startsWith("N")) { //$NON-NLS-1$
					long newId = getNextKey("CMNT_MENU");
					// Each kept or new id is appended, building a list such as ,5,6,42 for the
					// deletion step after the loop.
					menuIdsInStr = menuIdsInStr + "," + String.valueOf(newId); //$NON-NLS-1$

					int intLevel = Integer.parseInt(level);

					// 새로 등록되는 메뉴일때는 MENU_TYPE으로 부모메뉴를 구한다.
					if ("G".equals(type)) { //$NON-NLS-1$
						// A group becomes the parent of the menus after it, an M menu keeps the
						// current parent, and any other type resets the parent to 0. For entries
						// G(5), M, M, L, both M menus get parent 5 and L gets 0.
						parentMenuId = newId;
					}
					else if (!"M".equals(type)) {	// 일반 메뉴(M)면 parentMenuId를 유지하고, 아니면 0으로 초기화한다. //$NON-NLS-1$
						parentMenuId = 0;
					}

					idx = 0;
					insPstmt.setLong(++idx, newId);
					insPstmt.setString(++idx, opForm.getCmntId());
					insPstmt.setString(++idx, "M"); // MENU_KIND //$NON-NLS-1$
					insPstmt.setInt(++idx, intLevel);
					// Groups themselves are stored with parent 0.
					insPstmt.setLong(++idx, "G".equals(type) ? 0 : parentMenuId); //$NON-NLS-1$

					// Order is the 1-based position in the whole list, running across groups.
					insPstmt.setInt(++idx, ++menuOrder);

					// 메인표시 여부 / 숨김 여부 / 접기 여부
					insPstmt.setString(++idx, initM + hide + fold);

					// 메뉴 유형
					insPstmt.setString(++idx, type); // MENU_TYPE

					// 컨텐츠 유형
					insPstmt.setString(++idx, ValidateUtil.isEmpty(cntt) ? "00" : cntt); //$NON-NLS-1$

					// Board contents, starting with 1 or 9, get the board key cmntId + S + id,
					// such as abcS42. Link contents, starting with 2 or 8, keep the URL, and all
					// others store empty strings.
					if ("M".equals(type) && (cntt.startsWith("1") || cntt.startsWith("9"))) { // board pk //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						insPstmt.setString(++idx, opForm.getCmntId() + "S" + String.valueOf(newId) ); //$NON-NLS-1$
					}
					else {
						insPstmt.setString(++idx, "");	// BOARD_PK //$NON-NLS-1$
					}

					if ("M".equals(type) && (cntt.startsWith("2") || cntt.startsWith("8"))) { // cntt_url //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						insPstmt.setString(++idx, url);
					}
					else {
						insPstmt.setString(++idx, "");	// CNTT_URL //$NON-NLS-1$
					}

					insPstmt.executeUpdate();

					idx = 0;
					insLangPstmt.setLong(++idx, newId);
					insLangPstmt.setString(++idx, opForm.getLangKnd());
					insLangPstmt.setString(++idx, nm);
					insLangPstmt.setString(++idx, desc);
					insLangPstmt.executeUpdate();

					// Only contents starting with 1 create a board, copied from a base board
					// picked by the exact codes 10 to 14. Any other code starting with 1 sets no
					// refBoardId.
					if ("M".equals(type) && cntt.startsWith("1")) { //$NON-NLS-1$ //$NON-NLS-2$
						AdminDAO adminDAO = (AdminDAO) DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin"); //$NON-NLS-1$
						// The category comes from the id named cmntId + BASE, for example abcBASE.
						long cateId = adminDAO.getCatebaseId(opForm.getCmntId() + "BASE", connCtxt); //$NON-NLS-1$

						ParamMap paramMap = new ParamMap();
						paramMap.putString("cateId", String.valueOf(cateId)); //$NON-NLS-1$
						paramMap.putString("langKnd", opForm.getLangKnd()); //$NON-NLS-1$
						paramMap.putString("uploadPath", opForm.getUploadPath()); //$NON-NLS-1$
						paramMap.putString("boardSys", "CF"); //$NON-NLS-1$ //$NON-NLS-2$
						paramMap.putString("updUserId", opForm.getUpdUserId()); //$NON-NLS-1$
						paramMap.putString("gradeFix", opForm.getCmntId()); //$NON-NLS-1$
						if ("10".equals(cntt)) { //$NON-NLS-1$
							paramMap.putString("refBoardId", "CAFE.BASE.NORM"); //$NON-NLS-1$ //$NON-NLS-2$
						}
						else if ("11".equals(cntt)) { //$NON-NLS-1$
							paramMap.putString("refBoardId", "CAFE.BASE.ANON"); //$NON-NLS-1$ //$NON-NLS-2$
						}
						else if ("12".equals(cntt)) { //$NON-NLS-1$
							paramMap.putString("refBoardId", "CAFE.BASE.QNA"); //$NON-NLS-1$ //$NON-NLS-2$
						}
						else if ("13".equals(cntt)) { //$NON-NLS-1$
							paramMap.putString("refBoardId", "CAFE.BASE.PHO"); //$NON-NLS-1$ //$NON-NLS-2$
						}
						else if ("14".equals(cntt)) { //$NON-NLS-1$
							paramMap.putString("refBoardId", "CAFE.BASE.ONE"); //$NON-NLS-1$ //$NON-NLS-2$
						}
						paramMap.putString("boardId", opForm.getCmntId() + "S" + String.valueOf(newId) ); //$NON-NLS-1$ //$NON-NLS-2$
						paramMap.putString("boardNm", nm); //$NON-NLS-1$
						paramMap.putString("boardTtl", desc); //$NON-NLS-1$
						adminDAO.boardCreate(paramMap, connCtxt);

						// Only a Y value is written into the new board's func_yns. Any other value
						// leaves what boardCreate stored.
						if ("Y".equals(anon)) { //$NON-NLS-1$
							idx = 0;
							updBrdPstmt.setString(++idx, anon);
							updBrdPstmt.setLong(++idx, newId);
							updBrdPstmt.executeUpdate();
						}

						// Created boards are reported back as I<boardId>; appended to any earlier
						// value, for example IabcS42;.
						opForm.setBoardId((opForm.getBoardId() == null ? "" : opForm.getBoardId()) + "I" + paramMap.getString("boardId") + ";"); //$NON-NLS-1$ //$NON-NLS-2$

						// 게시글 읽기/쓰기/답글/댓글 권한 부여
						com.nortedor.encola.cafe.dao.SecurityDAO secDAO = (com.nortedor.encola.cafe.dao.SecurityDAO) DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security"); //$NON-NLS-1$
						// Each permission kind uses its own bit, paired with the grade value from
						// this entry.
						secDAO.updCafeBoardActionMask(newId, 16, readG, connCtxt);	// read 0x10:16
						secDAO.updCafeBoardActionMask(newId, 32, wrtG, connCtxt);	// write 0x20:32
						secDAO.updCafeBoardActionMask(newId, 64, replyG, connCtxt);	// reply 0x40:64
						secDAO.updCafeBoardActionMask(newId, 256, memoG, connCtxt);	// memo 0x100:256
					}

					// New link menus with content starting 2 first get a permission entry from
					// setPmsnCafeLinkMenu, and then its four bits are set.
					if ("M".equals(type) && cntt.startsWith("2")) { //$NON-NLS-1$ //$NON-NLS-2$
						com.nortedor.encola.cafe.dao.SecurityDAO secDAO = (com.nortedor.encola.cafe.dao.SecurityDAO) DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security"); //$NON-NLS-1$

						ParamMap paramMap = new ParamMap();
						paramMap.putString("gradeFix", opForm.getCmntId()); //$NON-NLS-1$
						paramMap.putString("menuId", String.valueOf(newId)); //$NON-NLS-1$
						paramMap.putString("menuNm", nm); //$NON-NLS-1$
						secDAO.setPmsnCafeLinkMenu(paramMap, connCtxt);

						// 링크 메뉴 권한 부여
						secDAO.updCafeLinkMenuActionMask(newId, 1, readG, connCtxt);	// read 0x01:1
						secDAO.updCafeLinkMenuActionMask(newId, 2, wrtG, connCtxt);	// write 0x02:2
						secDAO.updCafeLinkMenuActionMask(newId, 4, replyG, connCtxt);	// reply 0x04:4
						secDAO.updCafeLinkMenuActionMask(newId, 8, memoG, connCtxt);	// memo 0x08:8
					}
				}	// 새 메뉴 등록
				else {	// 기존 메뉴 수정
					// A non-numeric id that lacks the N prefix throws here and is reported as
					// mm.error.sql.problem.
					long longId = Long.parseLong(id);
					menuIdsInStr = menuIdsInStr + "," + id; //$NON-NLS-1$

					int intLevel = Integer.parseInt(level);

					// MENU_TYPE으로 부모메뉴를 구한다.
					if ("G".equals(type)) { //$NON-NLS-1$
						parentMenuId = longId;
					}
					else if (!"M".equals(type)) {	// 일반 메뉴(M)면 parentMenuId를 유지하고, 아니면 0으로 초기화한다. //$NON-NLS-1$
						parentMenuId = 0;
					}

					idx = 0;
					updPstmt.setInt(++idx, intLevel);
					// As with new menus, groups store parent 0 and other menus store the carried
					// parent.
					updPstmt.setLong(++idx, "G".equals(type) ? 0 : parentMenuId); //$NON-NLS-1$

					updPstmt.setInt(++idx, ++menuOrder);

					// 메인표시 여부 / 숨김 여부 / 접기 여부
					updPstmt.setString(++idx, initM + hide + fold);

					// 메뉴 유형
					updPstmt.setString(++idx, type); // MENU_TYPE

					// 컨텐츠 타입
					updPstmt.setString(++idx, ValidateUtil.isEmpty(cntt) ? "00" : cntt); //$NON-NLS-1$

					// Existing menus keep their board key, and only the URL column is rewritten.
					if ("M".equals(type) && (cntt.startsWith("2") || cntt.startsWith("8"))) { // cntt_url //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						updPstmt.setString(++idx, url);
					}
					else {
						updPstmt.setString(++idx, "");	// CNTT_URL //$NON-NLS-1$
					}

					updPstmt.setLong(++idx, longId);
					updPstmt.executeUpdate();
					
					//=======================================
					// 메뉴를 화면에서 숨길 경우 상단 메뉴바 설정도 함께 설정할 수 있도록 작업
					if (updPstmt2 == null) {
						// Prepared lazily for the first edited menu and then reused. It sets
						// func_yns of the T row that shares this menu's board_id to N, the hide
						// flag, then N.
						updPstmt2 = conn.prepareStatement("UPDATE cmnt_menu SET func_yns='N'||?||'N' WHERE menu_kind = 'T' AND board_id = (SELECT board_id FROM cmnt_menu b where b.menu_id=?)");
					}
					updPstmt2.setString(1, hide);
					updPstmt2.setLong(2, longId);
					updPstmt2.executeUpdate();
					//=======================================

					idx = 0;
					updLangPstmt.setString(++idx, nm);
					updLangPstmt.setString(++idx, desc);
					updLangPstmt.setLong(++idx, longId);
					updLangPstmt.setString(++idx, opForm.getLangKnd());
					updLangPstmt.executeUpdate();

					if ("M".equals(type) && (cntt.startsWith("1") || cntt.startsWith("9"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						idx = 0;
						// For existing boards the anonymous flag is always written, whether it is
						// Y or not.
						updBrdPstmt.setString(++idx, anon);
						updBrdPstmt.setLong(++idx, longId);
						updBrdPstmt.executeUpdate();

						idx = 0;
						updBrdLangPstmt.setString(++idx, nm);
						updBrdLangPstmt.setString(++idx, desc);
						updBrdLangPstmt.setLong(++idx, longId);
						updBrdLangPstmt.setString(++idx, opForm.getLangKnd());
						updBrdLangPstmt.executeUpdate();

						// search board_id
						selPstmt.setLong(1, longId);
						// board_id is read after the updates. A missing menu or an empty board id
						// aborts with its own key.
						rslt = selPstmt.executeQuery();
						String boardId = null;
						if (rslt.next()) {
							boardId = rslt.getString(1);
						}
						else {
							throw new BaseException("cf.error.not.exist.menuId"); //$NON-NLS-1$
						}
						rslt.close();

						if (ValidateUtil.isEmpty(boardId)) {
							throw new BaseException("eb.error.not.exist.boardId"); //$NON-NLS-1$
						}
						// Updated boards are reported as U<boardId>; after any earlier entries.
						opForm.setBoardId((opForm.getBoardId() == null ? "" : opForm.getBoardId()) + "U" + boardId + ";"); //$NON-NLS-1$ //$NON-NLS-2$

						// 게시글 읽기/쓰기/답글/댓글 권한 부여
						com.nortedor.encola.cafe.dao.SecurityDAO secDAO = (com.nortedor.encola.cafe.dao.SecurityDAO) DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security"); //$NON-NLS-1$
						secDAO.updCafeBoardActionMask(Long.parseLong(id), 16, readG, connCtxt);	// read 0x10:16
						secDAO.updCafeBoardActionMask(Long.parseLong(id), 32, wrtG, connCtxt);	// write 0x20:32
						secDAO.updCafeBoardActionMask(Long.parseLong(id), 64, replyG, connCtxt);	// reply 0x40:64
						secDAO.updCafeBoardActionMask(Long.parseLong(id), 256, memoG, connCtxt);	// memo 0x100:256
					}

					if ("M".equals(type) && (cntt.startsWith("2") || cntt.startsWith("8"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						// 링크 메뉴 권한 부여
						com.nortedor.encola.cafe.dao.SecurityDAO secDAO = (com.nortedor.encola.cafe.dao.SecurityDAO) DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security"); //$NON-NLS-1$
						secDAO.updCafeLinkMenuActionMask(Long.parseLong(id), 1, readG, connCtxt);	// read 0x01:1
						secDAO.updCafeLinkMenuActionMask(Long.parseLong(id), 2, wrtG, connCtxt);	// write 0x02:2
						secDAO.updCafeLinkMenuActionMask(Long.parseLong(id), 4, replyG, connCtxt);	// reply 0x04:4
						secDAO.updCafeLinkMenuActionMask(Long.parseLong(id), 8, memoG, connCtxt);	// memo 0x08:8
					}
				}
			}	// end for

			// 순서 수정이 끝난 후 삭제된 메뉴를 삭제 처리한다.
			updPstmt.close();
			// The loop's update statements are closed here because updPstmt is reassigned below,
			// and finally closes whatever it holds at that point.
			if (updPstmt2 != null) {
				updPstmt2.close();
			}
			// This drops the leading comma, so ,5,6,42 becomes 5,6,42.
			menuIdsInStr = menuIdsInStr.substring(1);

			sb.setLength(0);
			// Language rows are deleted first, while their menus still exist for the subquery to
			// find.
			sb.append("DELETE FROM cmnt_menu_lang WHERE menu_id IN"); //$NON-NLS-1$
			sb.append(" ( SELECT menu_id FROM cmnt_menu"); //$NON-NLS-1$
			sb.append(" WHERE cmnt_id=?" + " AND menu_id NOT IN (" + menuIdsInStr + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append(" AND menu_kind != 'T'"); //$NON-NLS-1$
			// Top-bar rows of kind T and board menus, meaning type M with content starting 1, are
			// never hard-deleted.
			sb.append(" AND (menu_type != 'M' OR (menu_type='M' AND SUBSTR(cntt_type,1,1) != '1'))"); //$NON-NLS-1$
			sb.append(" )"); //$NON-NLS-1$
			delPstmt = conn.prepareStatement(sb.toString());
			delPstmt.setString(1, opForm.getCmntId());
			delPstmt.executeUpdate();
			delPstmt.close();

			sb.setLength(0);
			sb.append("DELETE FROM cmnt_menu"); //$NON-NLS-1$
			sb.append(" WHERE cmnt_id=?" + " AND menu_id NOT IN (" + menuIdsInStr + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append(" AND menu_kind != 'T'"); //$NON-NLS-1$
			sb.append(" AND (menu_type != 'M' OR (menu_type='M' AND SUBSTR(cntt_type,1,1) != '1'))"); //$NON-NLS-1$
			delPstmt = conn.prepareStatement(sb.toString());
			delPstmt.setString(1, opForm.getCmntId());
			delPstmt.executeUpdate();

			sb.setLength(0);
			// Board menus missing from the list are marked deleted instead. The del_flag='N' test
			// preserves the first deletion's user and time.
			sb.append("UPDATE cmnt_menu SET del_flag='Y', del_user_id=?, del_datim=SYSDATE");	// 삭제일시 update //$NON-NLS-1$
			sb.append(" WHERE cmnt_id = ?" + " AND menu_id NOT IN (" + menuIdsInStr + ") AND menu_kind='M' AND menu_type='M' AND SUBSTR(cntt_type,1,1)='1'"); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append(" AND del_flag='N'"); //$NON-NLS-1$
			updPstmt = conn.prepareStatement(sb.toString());
			updPstmt.setString(1, opForm.getUpdUserId());
			updPstmt.setString(2, opForm.getCmntId());
			updPstmt.executeUpdate();
		}
		catch (BaseException be) {
			if (logger.isErrorEnabled()) {
				logger.error("SysopDAO.setCmntMenu()", be); //$NON-NLS-1$
			}
			throw be;
		}
		catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("SysopDAO.setCmntMenu()", e); //$NON-NLS-1$
			}
            // Parse errors, array reads past the fields and SQL errors all arrive here as
            // mm.error.sql.problem.
            throw new BaseException("mm.error.sql.problem"); //$NON-NLS-1$
		}
		finally {
			close(rslt);	// selPstmt
			close(selPstmt);
			close(insPstmt);
			close(updPstmt);
			close(updPstmt2);
			close(delPstmt);
			close(insLangPstmt);
			close(updLangPstmt);
			close(updBrdPstmt);
			close(updBrdLangPstmt);
		}

        if (logger.isInfoEnabled()) {
            logger.info("END::SysopDAO.setCmntMenu()"); //$NON-NLS-1$
        }
	}
}
