/*
 * Stores and reads cafe (community) data in a DB2 database: it records a user's recent visits,
 * counts member and cafe hits, pages through cafe ids, cafe bulletins and bulletin memos for
 * search screens, and keeps the admin's ordered list of recommended cafes. Every method takes its
 * Connection from the caller's ConnectionContext and never closes it, so several calls can share
 * one connection. Statements and result sets are released through the inherited close helpers.
 * Whether EVSubject reports an admin role decides the queries: members are limited to the domain
 * from Enview.getUserDomain(), while admins see every domain joined with its localized name. Any
 * SQL or runtime failure is logged and rethrown as BaseException "mm.error.sql.problem".
 */
package com.nortedor.encola.cafe.dao.spi;

import com.nortedor.enboard.dao.MileageDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.form.AdminMileForm;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.enboard.vo.BltnMemoVO;
import com.nortedor.enboard.vo.BulletinVO;
import com.nortedor.encola.cafe.dao.AbstractSuperDAO;
import com.nortedor.encola.cafe.form.SuperForm;
import com.nortedor.enview.Enview;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.DAOFactory;
import com.nortedor.enview.security.EVSubject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements each abstract data method of AbstractSuperDAO with DB2-specific SQL such as VALUE(),
 * SYSIBM.SYSDUMMY1, ROW_NUMBER() OVER and FETCH FIRST.
 */
public class SuperDb2 extends AbstractSuperDAO {

	// Log대상 class logger
	private Log logger = LogFactory.getLog(getClass());

	/**
	 * 사용자의 최근방문 Cafe 저장
	 */
	@Override
	public void setRecentCafe(String cmntId, String userId, ConnectionContext connCtxt) throws BaseException {
		// Keeps at most 30 rows of favor_type '30' per user in cmnt_favor, one per visited cafe,
		// with access_datim holding the latest visit time.
		if (logger.isInfoEnabled()) logger.info("BEGIN::SuperDAO.setRecentCafe()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;

		try {
			conn = connCtxt.getConnection();

			// 이전 방문시 즐겨찾기에 저장했는지 확인
			boolean already = false;
			// The existence check picks between refreshing the timestamp and inserting, so a cafe
			// visited twice keeps a single row.
			pstmt = conn.prepareStatement("SELECT COUNT(cmnt_id) FROM cmnt_favor WHERE user_id=? AND favor_type='30' AND cmnt_id=?");
			int idx = 0;
			pstmt.setString(++idx, userId);
			pstmt.setString(++idx, cmntId);			
			rslt = pstmt.executeQuery();
			if (rslt.next() && rslt.getInt(1) > 0) already = true;
			rslt.close();
			pstmt.close();

			if (already) {
				// 저장되어있으면 현재방문도 저장되어야하므로 access_datim 갱신
				pstmt = conn.prepareStatement("UPDATE cmnt_favor SET access_datim=? WHERE user_id=? AND favor_type='30' AND cmnt_id=?");
				idx = 0;
				pstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(++idx, userId);
				pstmt.setString(++idx, cmntId);
				pstmt.executeUpdate();
				pstmt.close();
			} else {
				// 방문한 Cafe이므로 저장
				pstmt = conn.prepareStatement("INSERT INTO cmnt_favor SELECT ?,'30',?,1,SYSDATE FROM SYSIBM.SYSDUMMY1");
				idx = 0;
				pstmt.setString(++idx, userId);
				pstmt.setString(++idx, cmntId);
				pstmt.executeUpdate();
				pstmt.close();
			}

			// 총 방문개수 확인
			// - 저장개수 : 30
			pstmt = conn.prepareStatement("SELECT COUNT(user_id) FROM cmnt_favor WHERE user_id=? AND favor_type='30'");
			pstmt.setString(1, userId);
			rslt = pstmt.executeQuery();
			// Example: the 31st distinct cafe pushes the count to 31, and the row with the
			// smallest access_datim is removed, leaving 30. Every row sharing that minimum
			// timestamp goes in the same statement.
			if (rslt.next() && rslt.getInt(1) > 30) {
				// 저장개수가 초과하면 가장 오래전에 방문한 Cafe 삭제
				rslt.close();
				pstmt.close();
				// Both placeholders take the same userId, one for the outer delete and one for the
				// MIN subquery.
				pstmt = conn.prepareStatement("DELETE FROM cmnt_favor WHERE user_id=? AND favor_type='30' AND access_datim = (SELECT MIN(access_datim) FROM cmnt_favor WHERE user_id=? AND favor_type='30')");
				pstmt.setString(1, userId);
				pstmt.setString(2, userId);
				pstmt.executeUpdate();
				pstmt.close();
			}

		} catch (Exception e) {
			if (logger.isErrorEnabled()) logger.error("SuperDAO.setRecentCafe()", e);
			// The underlying exception is only logged; callers get the generic message key.
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if (logger.isInfoEnabled()) logger.info("END::SuperDAO.setRecentCafe()");
	}

	/**
	 * Cafe회원의 카페내 회원별 방문횟수 증가(visit_cnt on table cmnt_mmbr)
	 *   + 마일리지 부여
	 */
	@Override
	public void setMmbrHit(String cmntId, String userId, ConnectionContext connCtxt) throws BaseException {
		// Awards the visit mileage first and then bumps the member's counter, both through the
		// same ConnectionContext, so they share whatever transaction the caller manages.
		if (logger.isDebugEnabled()) logger.debug("BEGIN::SuperDAO.setMmbrHit()");

		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = connCtxt.getConnection();

			// 마일리지부여
			MileageDAO mileDAO = (MileageDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Mileage");
			AdminMileForm amForm = new AdminMileForm();
			amForm.setMileCd("CF_VISIT");
			amForm.setCmntId(cmntId);
			amForm.setUserId(userId);
			mileDAO.saveMileage(amForm, connCtxt);

			// 방문한 Cafe, 회원의 방문횟수 증가
			pstmt = conn.prepareStatement("UPDATE cmnt_mmbr SET visit_cnt=VALUE(visit_cnt, 0) + 1, last_access=? WHERE cmnt_id=? AND user_id=?");
			int idx = 0;
			pstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(++idx, cmntId);
			pstmt.setString(++idx, userId);
			pstmt.executeUpdate();

		} catch (Exception e) {
			if (logger.isErrorEnabled()) logger.error("SuperDAO.setMmbrHit()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(pstmt);
		}

		if (logger.isDebugEnabled()) logger.debug("END::SuperDAO.setMmbrHit()");
	}

	/**
	 * Cafe(community 테이블의 hit_tot) 총방문회수 증가
	 */
	@Override
	public void setCmntHit(String cmntId, ConnectionContext connCtxt) throws BaseException {
		// Adds one to the cafe's total hit count; a NULL hit_tot counts as 0, and an unknown
		// cmntId updates no row.
		if (logger.isDebugEnabled()) logger.debug("BEGIN::SuperDAO.setCmntHit()");
		
		PreparedStatement pstmt = null;

		try {
			pstmt = connCtxt.getConnection().prepareStatement("UPDATE community SET hit_tot=VALUE(hit_tot, 0) + 1 WHERE cmnt_id=?");
			pstmt.setString(1, cmntId);
			pstmt.executeUpdate();

		} catch (Exception e) {
			if (logger.isErrorEnabled()) logger.error("SuperDAO.setCmntHit()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(pstmt);
		}
		
		if (logger.isDebugEnabled()) logger.debug("END::SuperDAO.setCmntHit()");
	}

	/**
	 * cmnt_id List를 구함
	 *   - catelist, cafesearch, other function
	 */
	@Override
	public List getCafeList(SuperForm suForm, ConnectionContext connCtxt) throws BaseException {
		// Builds one FROM/WHERE fragment (fsb) from cmd and the search or view options, runs a
		// COUNT over it to fill totalSize, then reuses it inside a ROW_NUMBER query to return only
		// the cafe ids of the requested page.
		if (logger.isDebugEnabled()) logger.debug("BEGIN::SuperDAO.getCafeList()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();
		StringBuffer fsb = new StringBuffer();
		List idList = new ArrayList();
		
		try {
			conn = connCtxt.getConnection();

			// For "cate" members the fragment ends with two placeholders, category id then domain
			// id; admins get only the category placeholder plus a join that limits rows to domains
			// with a domain_lang entry in the form's language.
			if ("cate".equals(suForm.getCmd())) {
				// 분류별 카페
				if (!EVSubject.getUserInfo().getHasAdminRole()) {
					// [Member] 현재 Domain Only
					fsb.append(" FROM community a");
					fsb.append(" WHERE a.cmnt_type='CF' AND a.cate_id=? AND a.domain_id=?");
				} else {
					// [Admin] 전체 Domain
					fsb.append(" FROM community a");
					fsb.append(" JOIN domain_lang b ON b.domain_id=a.domain_id AND b.lang_knd='"+escapeSql(suForm.getLangKnd())+"'");
					fsb.append(" WHERE a.cmnt_type='CF' AND a.cate_id=? ");
				}
			} else if ("srch".equals(suForm.getCmd())) {
				// 카페검색
				if (ValidateUtil.isEmpty(suForm.getSrchKey())) {
					suForm.setTotalSize(0);
					return idList;
				} else if ("NM".equals(suForm.getSrchType())) {
					// [Member, Admin] cafename 검색 => cmnt_lang.cmnt_nm + community.domain_id
					fsb.append(" FROM community a");
					fsb.append(" JOIN cmnt_lang b ON b.cmnt_id=a.cmnt_id");
					if (EVSubject.getUserInfo().getHasAdminRole()) {
						fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='"+escapeSql(suForm.getLangKnd())+"'");
					}
					fsb.append(" WHERE a.cmnt_type='CF' AND b.lang_knd=? AND b.cmnt_nm LIKE ?");
				} else if ("URL".equals(suForm.getSrchType())) {
					// [Member, Admin] cafe ID 검색 => community.cmnt_url + community.domain_id
					fsb.append(" FROM community a");
					if (EVSubject.getUserInfo().getHasAdminRole()) {
						fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='"+escapeSql(suForm.getLangKnd())+"'");
					}
					fsb.append(" WHERE a.cmnt_url LIKE ? AND a.cmnt_type='CF'");
				} else if ("TAG".equals(suForm.getSrchType())) {
					// [Member, Admin] Tag 검색 => cmnt_tag.tag + community.domain_id
					fsb.append(" FROM community a");
					fsb.append(" JOIN cmnt_tag b ON b.cmnt_id=a.cmnt_id");
					if (EVSubject.getUserInfo().getHasAdminRole()) {
						fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='"+escapeSql(suForm.getLangKnd())+"'");
					}
					fsb.append(" WHERE a.cmnt_type='CF' AND tag LIKE ?");
				} else if ("CATE".equals(suForm.getSrchType())) {
					// [Member, Admin] 분류명 검색 => catebase_lang.cate_nm + community.domain_id
					fsb.append(" FROM community a");
					fsb.append(" JOIN catebase_lang b ON b.cate_id=a.cate_id");
					if (EVSubject.getUserInfo().getHasAdminRole()) {
						fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='"+escapeSql(suForm.getLangKnd())+"'");
					}
					fsb.append(" WHERE a.cmnt_type='CF' AND b.lang_knd=? AND b.cate_nm LIKE ?");
				}

				// Appended after every search branch, so for members the domain placeholder is
				// always the last one in the fragment.
				if (!EVSubject.getUserInfo().getHasAdminRole()) {
					// [Member] 현재 Domain Only
					fsb.append(" AND a.domain_id=?");
				}
			} else if ("func".equals(suForm.getCmd())) {				
				// The default view is written back into the form, so later branches here and the
				// caller both see "permit".
				if (ValidateUtil.isEmpty(suForm.getView())) {
					suForm.setView("permit");
				}

				if ("permit".equals(suForm.getView())) {
					// 공개된 카페 조회					
					fsb.append(" FROM community a");
					if (EVSubject.getUserInfo().getHasAdminRole()) {
						fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='"+escapeSql(suForm.getLangKnd())+"'");						
					}
					// The permit, 2close and closed views differ only by cmnt_state ('10', '13',
					// '16'); the base cafe row 'CAFE.BASE' is always excluded.
					fsb.append(" WHERE a.cmnt_type='CF' AND a.cmnt_id!='CAFE.BASE' AND a.cmnt_state='10'");
					if (!EVSubject.getUserInfo().getHasAdminRole()) {
						// [Member] 현재 Domain Only
						fsb.append(" AND a.domain_id=?");
					}
				} else if ("2close".equals(suForm.getView())) {
					// 비공개한 카페 조회
					fsb.append(" FROM community a");
					if (EVSubject.getUserInfo().getHasAdminRole()) {
						fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='"+escapeSql(suForm.getLangKnd())+"'");						
					}
					fsb.append(" WHERE a.cmnt_type='CF' AND a.cmnt_id!='CAFE.BASE' AND a.cmnt_state='13'");
					if (!EVSubject.getUserInfo().getHasAdminRole()) {
						// [Member] 현재 Domain Only
						fsb.append(" AND a.domain_id=?");
					}
				} else if ("closed".equals(suForm.getView())) {
					// 운영중지한 카페 조회					
					fsb.append(" FROM community a");
					if (EVSubject.getUserInfo().getHasAdminRole()) {
						fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='"+escapeSql(suForm.getLangKnd())+"'");						
					}
					fsb.append(" WHERE a.cmnt_type='CF' AND a.cmnt_id!='CAFE.BASE' AND a.cmnt_state='16'");
					if (!EVSubject.getUserInfo().getHasAdminRole()) {
						// [Member] 현재 Domain Only
						fsb.append(" AND a.domain_id=?");
					}
				} else if ("hit".equals(suForm.getView())) {
					// 방문수 Top카페 조회
					fsb.append(" FROM community a");
					if (EVSubject.getUserInfo().getHasAdminRole()) {
						fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='"+escapeSql(suForm.getLangKnd())+"'");						
					}
					fsb.append(" WHERE a.cmnt_id!='CAFE.BASE' AND a.cmnt_type='CF' AND a.cmnt_state='11'");
					if (!EVSubject.getUserInfo().getHasAdminRole()) {
						// [Member] 현재 Domain Only
						fsb.append(" AND a.domain_id=?");
					}
					// The top lists keep their ORDER BY inside fsb; the page query below lifts it
					// out to number the rows.
					fsb.append(" ORDER BY a.hit_tot DESC");
				} else if ("mile".equals(suForm.getView())) {
					// 마일리지 Top카페 조회
					fsb.append(" FROM community a");
					if (EVSubject.getUserInfo().getHasAdminRole()) {
						fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='"+escapeSql(suForm.getLangKnd())+"'");						
					}
					fsb.append(" WHERE a.cmnt_id!='CAFE.BASE' AND a.cmnt_type='CF' AND a.cmnt_state='11'");
					if (!EVSubject.getUserInfo().getHasAdminRole()) {
						// [Member] 현재 Domain Only
						fsb.append(" AND a.domain_id=?");
					}
					fsb.append(" ORDER BY a.mile_tot DESC");
				} else if ("mmbr".equals(suForm.getView())) {
					// 회원수 Top카페 조회
					fsb.append(" FROM community a");
					if (EVSubject.getUserInfo().getHasAdminRole()) {
						fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='"+escapeSql(suForm.getLangKnd())+"'");						
					}
					fsb.append(" WHERE a.cmnt_id!='CAFE.BASE' AND a.cmnt_type='CF' AND a.cmnt_state='11'");
					if (!EVSubject.getUserInfo().getHasAdminRole()) {
						// [Member] 현재 Domain Only
						fsb.append(" AND a.domain_id=?");
					}
					fsb.append(" ORDER BY a.mmbr_tot DESC");
				} else if ("rcmd".equals(suForm.getView())) {
					// 추천 Cafe 조회
					fsb.append(" FROM cmnt_favor a");
					if (EVSubject.getUserInfo().getHasAdminRole()) {
						fsb.append(" JOIN community b ON b.cmnt_id = a.cmnt_id");
						fsb.append(" JOIN domain_lang c ON c.domain_id=b.domain_id AND c.lang_knd='"+escapeSql(suForm.getLangKnd())+"'");						
					}
					if (!EVSubject.getUserInfo().getHasAdminRole()) {
						// [Member] 현재 Domain Only
						fsb.append(" JOIN community b ON b.cmnt_id = a.cmnt_id AND b.domain_id=?");
					}
					fsb.append(" WHERE a.user_id='admin' AND a.favor_type='10'");
					fsb.append(" ORDER BY a.favor_order");
				}
			}

			// Placeholders are bound in the same order they were appended to fsb; a mismatch would
			// shift the category, language, pattern and domain values into the wrong slots.
			int idx = 0;
			if ("cate".equals(suForm.getCmd())) {
				pstmt = conn.prepareStatement("SELECT COUNT(a.cmnt_id)"+fsb.toString());
				pstmt.setLong(++idx, Long.parseLong(suForm.getCateId()));
				// [Member] 현재 Domain Only
				if (!EVSubject.getUserInfo().getHasAdminRole()) pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
			} else if ("srch".equals(suForm.getCmd())) {
				pstmt = conn.prepareStatement("SELECT COUNT(a.cmnt_id)"+fsb.toString());
				if ("NM".equals(suForm.getSrchType())) {
					pstmt.setString(++idx, suForm.getLangKnd());
					// The key is wrapped as %key%, so "cafe" matches any name containing it.
					pstmt.setString(++idx, "%"+suForm.getSrchKey()+"%");
				} else if ("URL".equals(suForm.getSrchType())) {
					pstmt.setString(++idx, "%"+suForm.getSrchKey()+"%");
				} else if ("TAG".equals(suForm.getSrchType())) {
					pstmt.setString(++idx, "%"+suForm.getSrchKey()+"%");
				} else if ("CATE".equals(suForm.getSrchType())) {
					pstmt.setString(++idx, suForm.getLangKnd());
					pstmt.setString(++idx, "%"+suForm.getSrchKey()+"%");
				}				
				// [Member] 현재 Domain Only
				if (!EVSubject.getUserInfo().getHasAdminRole()) pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
			} else if ("func".equals(suForm.getCmd())) {
				// These three views count with a separately written query rather than fsb, so the
				// ORDER BY in the fragment never reaches the COUNT.
				if ("hit".equals(suForm.getView()) ||
						"mile".equals(suForm.getView()) ||
						"mmbr".equals(suForm.getView())) {
					// 방문수/마일리지/회원수Top카페 조회
					pstmt = conn.prepareStatement("SELECT COUNT(cmnt_id) FROM community WHERE cmnt_id!='CAFE.BASE' AND cmnt_type='CF' AND cmnt_state='11'"+(!EVSubject.getUserInfo().getHasAdminRole() ? " AND domain_id=?" : ""));
					// [Member] 현재 Domain Only
					if (!EVSubject.getUserInfo().getHasAdminRole()) pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));
				} else {
					// The favor_order ordering is stripped for counting because a plain COUNT
					// cannot be ordered by an ungrouped column; views without ORDER BY pass
					// through unchanged.
					pstmt = conn.prepareStatement("SELECT COUNT(a.cmnt_id)"+fsb.toString().replace(" ORDER BY a.favor_order", ""));
					// [Member] 현재 Domain Only
					if (!EVSubject.getUserInfo().getHasAdminRole()) {
						pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));
					}
				}
			}
			rslt = pstmt.executeQuery();
			// totalSize is set on the form for the caller's paging and also drives the listAll
			// range below.
			if (rslt.next()) suForm.setTotalSize(rslt.getInt(1));
			rslt.close();
			pstmt.close();

			// PageSize에 맞추어 Query변경하여 Data Loading
			int srnum = 0;
			int ernum = 0;
			// Zero page number or size falls back to page 1 and 10 rows, and the defaults are
			// stored in the form.
			if (suForm.getPageNo() == 0) suForm.setPageNo(1);
			if (suForm.getPageSize() == 0) suForm.setPageSize(10);
			// Example: page 3 with size 10 gives srnum 30 - 10 + 1 = 21 and ernum 21 + 10 - 1 =
			// 30; page 1 always starts at 1.
			srnum = (suForm.getPageNo() == 1 ? 1 : suForm.getPageNo()*suForm.getPageSize() - suForm.getPageSize() + 1);
			ernum = srnum + suForm.getPageSize() -1;

			// listAll replaces the page window with rows 1 through totalSize.
			if ("listAll".equals(suForm.getAct())) {
				srnum = 1;
				ernum = suForm.getTotalSize();
			}
			
			sb.append("SELECT r1.cmnt_id FROM");
			// When fsb has an ORDER BY, its text from "ORDER BY" on becomes the OVER() clause so
			// rnum follows the same ordering; without one, OVER() is empty and numbering follows
			// whatever order the database returns.
			int obIdx = fsb.indexOf(" ORDER BY ");
			// The inner query stops after ernum rows and the outer filter keeps rnum srnum..ernum;
			// for page 3 of 10 that is rows 21 to 30, returned in rnum order.
			sb.append(" ( SELECT ROW_NUMBER() OVER("+(obIdx > -1 ? fsb.substring(obIdx + 1) : "")+") AS rnum, a.cmnt_id "+fsb.toString()+" FETCH FIRST "+ernum+" ROWS ONLY ) r1");
			sb.append(" WHERE r1.rnum between "+srnum+" AND "+ernum+" ORDER BY r1.rnum");

			pstmt = conn.prepareStatement(sb.toString());

			// Same binding order as the count query; the member domain id is appended last because
			// the domain placeholder is last in every member fragment.
			idx = 0;
			if ("cate".equals(suForm.getCmd())) {
				pstmt.setLong(++idx, Long.parseLong(suForm.getCateId()));
			} else if ("srch".equals(suForm.getCmd())) {
				if ("NM".equals(suForm.getSrchType())) {
					pstmt.setString(++idx, suForm.getLangKnd());
					pstmt.setString(++idx, "%"+suForm.getSrchKey()+"%");
				} else if ("URL".equals(suForm.getSrchType())) {
					pstmt.setString(++idx, "%"+suForm.getSrchKey()+"%");
				} else if ("TAG".equals(suForm.getSrchType())) {
					pstmt.setString(++idx, "%"+suForm.getSrchKey()+"%");
				} else if ("CATE".equals(suForm.getSrchType())) {
					pstmt.setString(++idx, suForm.getLangKnd());
					pstmt.setString(++idx, "%"+suForm.getSrchKey()+"%");
				}				
			}
			// [Member] 현재 Domain Only
			if (!EVSubject.getUserInfo().getHasAdminRole()) pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
			rslt = pstmt.executeQuery();
			while (rslt.next()) {
				// Only cmnt_id strings are returned; callers load cafe details separately.
				String cmntId = rslt.getString(1);
				idList.add(cmntId);
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled()) logger.error("SuperDAO.getCafeList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if (logger.isDebugEnabled()) logger.debug("END::SuperDAO.getCafeList()");
		return idList;
	}

	/**
	 * 카페게시물 목록을 구함
	 */
	@Override
	public List getCafeBltnList(SuperForm suForm, ConnectionContext connCtxt) throws BaseException {
		// Builds three buffers: fsb for FROM and joins, ssb for extra AND conditions, and sb for
		// the final SQL. A COUNT is run first with only the joins the filters need, then more
		// joins are added for the displayed columns before fetching the page.
		logger.info("BEGIN::SuperDAO.getCafeBltnList()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		List bltnList = new ArrayList();

		try {
			conn = connCtxt.getConnection();

			StringBuffer sb = new StringBuffer();
			StringBuffer fsb = new StringBuffer();
			StringBuffer ssb = new StringBuffer();

			// bltn_cafe t1 is the driving table; every other table is joined through t1.board_id,
			// and cafe tables through its first 19 characters.
			fsb.append(" FROM bltn_cafe t1");
			// 게시판명
			if (!ValidateUtil.isEmpty(suForm.getBoardNm())) {
				fsb.append(" JOIN board_lang t4 ON t4.board_id=t1.board_id AND t4.lang_knd='"+escapeSql(suForm.getLangKnd())+"'");
			}
			// 카페명
			if (!ValidateUtil.isEmpty(suForm.getCmntNm())) {
				fsb.append(" JOIN cmnt_lang t5 ON t5.cmnt_id=SUBSTR(t1.board_id,1,19) AND t5.lang_knd='"+escapeSql(suForm.getLangKnd())+"'");
			}
			
			// 기간, 닉네임 검색시에는 JOIN 불필요
			if (!ValidateUtil.isEmpty(suForm.getSrchType()) && !ValidateUtil.isEmpty(suForm.getSrchKey())) {
				// 게시물내용 검색용 JOIN
				if (suForm.getSrchType().indexOf("Cntt") > -1) {
					fsb.append(" JOIN bltn_cafe_cntt t2 ON t2.board_id=t1.board_id AND t2.bltn_no=t1.bltn_no");
				}
				// 첨부파일명 검색
				if (suForm.getSrchType().indexOf("Atch") > -1) {
					// Outer join so bulletins without attachments still qualify when other OR'ed
					// keyword terms match.
					fsb.append(" LEFT OUTER JOIN bltn_cafe_file t3 ON t3.board_id=t1.board_id AND t3.bltn_no=t1.bltn_no");
				}
			}

			// domain_id, domain_nm	
			if (!EVSubject.getUserInfo().getHasAdminRole()) {
				// [사용자Site] 현재 도메인의 Cafe밖에 없을 것임
				fsb.append(" JOIN community t6 ON t6.cmnt_id=SUBSTR(t1.board_id,1,19) AND t6.domain_id=?");
			} else {
				// [관리자Site] domain_nm을 출력하기 위해 JOIN
				fsb.append(" JOIN community t6 ON t6.cmnt_id=SUBSTR(t1.board_id,1,19)");
				fsb.append(" JOIN domain_lang t7 ON t7.domain_id=t6.domain_id AND t7.lang_knd='"+escapeSql(suForm.getLangKnd())+"'");
			}

			// 기간, 키워드검색 조건
			if (!ValidateUtil.isEmpty(suForm.getSrchType())) {
				// srchType is a comma-separated list; each token adds its own condition, and
				// unknown tokens are ignored.
				String[] srchTypes = suForm.getSrchType().split(",");
				// 등록일 검색조건 설정
				for (int i=0; i<srchTypes.length; i++) {
					// The date range applies only when both begin and end are given, compared as
					// YYYYMMDD text, so the values must be in that 8-digit form.
					if ("RegD".equals(srchTypes[i])) {
						if (!ValidateUtil.isEmpty(suForm.getSrchBgnReg()) && !ValidateUtil.isEmpty(suForm.getSrchEndReg())) {
							ssb.append(" AND TO_CHAR(t1.reg_datim,'YYYYMMDD') >= '"+escapeSql(suForm.getSrchBgnReg())+"'");
							ssb.append(" AND TO_CHAR(t1.reg_datim,'YYYYMMDD') <= '"+escapeSql(suForm.getSrchEndReg())+"'");
						}
					}
				}
				// 검색키워드 체크
				if (!ValidateUtil.isEmpty(suForm.getSrchKey())) {
					// Keyword tokens are OR'ed inside one parenthesised group. Example:
					// "Subj,Nick" with key "abc" appends AND ( (t1.bltn_subj LIKE '%abc%') OR
					// (t1.user_nick LIKE '%abc%')).
					boolean isFirst = true;
					for (int i=0; i<srchTypes.length; i++) {
						// 일반 게시물
						if ("Cntt".equals(srchTypes[i])) {
							ssb.append((isFirst ? " AND (" : " OR")+" (t2.bltn_cntt LIKE '%"+escapeSql(suForm.getSrchKey())+"%')");
							isFirst = false;
						} else if ("Atch".equals(srchTypes[i])) {
							ssb.append((isFirst ? " AND (" : " OR")+" (t3.file_nm LIKE '%"+escapeSql(suForm.getSrchKey())+"%')");
							isFirst = false;
						} else if ("Subj".equals(srchTypes[i])) {
							ssb.append((isFirst ? " AND (" : " OR")+" (t1.bltn_subj LIKE '%"+escapeSql(suForm.getSrchKey())+"%')");
							isFirst = false;
						} else if ("Nick".equals(srchTypes[i])) {
							ssb.append((isFirst ? " AND (" : " OR")+" (t1.user_nick LIKE '%"+escapeSql(suForm.getSrchKey())+"%')");
							isFirst = false;
						}
					}
					// The group is closed only if a keyword token opened it, so a list holding
					// only "RegD" adds no stray parenthesis.
					if (!isFirst) ssb.append(")");
				}
			}
			// 게시판명
			if (!ValidateUtil.isEmpty(suForm.getBoardNm())) {
				ssb.append(" AND t4.board_nm LIKE '%"+escapeSql(suForm.getBoardNm())+"%'");
			}
			// 카페명
			if (!ValidateUtil.isEmpty(suForm.getCmntNm())) {
				ssb.append(" AND t5.cmnt_nm LIKE '%"+escapeSql(suForm.getCmntNm())+"%'");
			}

			// 전체개수
			sb.setLength(0);
			sb.append("SELECT COUNT(t1.board_id)");
			sb.append(fsb);
			// An always-true condition, so every fragment in ssb can start with AND.
			sb.append(" WHERE t1.board_id=t1.board_id");
			sb.append(ssb);

			int idx = 0;
			pstmt = conn.prepareStatement(sb.toString());
			// [Member] 현재 Domain Only
			if (!EVSubject.getUserInfo().getHasAdminRole()) {
				pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
			}
			logger.info("count BEG=["+System.currentTimeMillis()+"]");
			rslt = pstmt.executeQuery();
			// COUNT always yields one row, so next() is not checked.
			rslt.next();
			suForm.setTotalSize(rslt.getInt(1));
			logger.info("count END=["+System.currentTimeMillis()+"]");
			rslt.close();
			pstmt.close();

			// Same page window as getCafeList: page 2 of size 10 gives rows 11 to 20.
			int srnum = 0;
			int ernum = 0;
			if (suForm.getPageNo() == 0) suForm.setPageNo(1);
			if (suForm.getPageSize() == 0) suForm.setPageSize(10);
			srnum = (suForm.getPageNo() == 1 ? 1 : suForm.getPageNo()*suForm.getPageSize() - suForm.getPageSize() + 1);
			ernum = srnum + suForm.getPageSize() -1;

			// FROM절에 JOIN 추가
			if (ValidateUtil.isEmpty(suForm.getCmntNm())) {
				// 카페명
				fsb.append(" JOIN cmnt_lang t5 ON t5.cmnt_id=SUBSTR(t1.board_id,1,19) AND t5.lang_knd='"+escapeSql(suForm.getLangKnd())+"'");
			}
			if (ValidateUtil.isEmpty(suForm.getBoardNm())) {
				// 게시판명
				fsb.append(" JOIN board_lang t4 ON t4.board_id=t1.board_id AND t4.lang_knd='"+escapeSql(suForm.getLangKnd())+"'");
			}
			// 게시물내용 조회를 위한 JOIN
			if ((fsb.toString().indexOf("bltn_cafe_cntt")==-1)) {
				fsb.append(" JOIN bltn_cafe_cntt t2 ON t2.board_id=t1.board_id AND t2.bltn_no=t1.bltn_no");
			}
			
			// 전체개수에 의해 조회된 PageRange 정보 SELECT
			sb.setLength(0);
			sb.append("SELECT r1.* FROM");
			// Bulletins are numbered by bltn_gn then bltn_gq, both descending.
			sb.append(" ( SELECT ROW_NUMBER() OVER(ORDER BY t1.bltn_gn DESC, t1.bltn_gq DESC) AS rnum,");
			sb.append(" t1.board_id, t1.bltn_no, t1.bltn_subj, t2.bltn_cntt, t1.user_nick, t1.reg_datim, t1.bltn_read_cnt, t4.board_nm, t5.cmnt_id, t5.cmnt_nm");
			// Admins get two extra trailing columns, which the row mapping reads only under the
			// same role check.
			if (EVSubject.getUserInfo().getHasAdminRole()) {
				// [관리자Site] domain_nm 추출을 위한 관련정보 추출
				sb.append(", t6.domain_id, t7.domain_nm");
			}
			sb.append(fsb.toString());
			sb.append(" WHERE t1.board_id=t1.board_id"); // WHERE 시작조건으로 사용하기 위함
			sb.append(ssb.toString());
			sb.append(" FETCH FIRST "+ernum+" ROWS ONLY) r1");
			sb.append(" WHERE r1.rnum between "+srnum+" AND "+ernum);

			idx = 0;
			pstmt = conn.prepareStatement(sb.toString());
			// [Member] 현재 Domain Only
			if (!EVSubject.getUserInfo().getHasAdminRole()) {
				pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
			}
			rslt = pstmt.executeQuery();

			// One BulletinVO is reused across rows only to format subject, content and dates; each
			// value is set before it is read, so nothing carries over from the previous row.
			BulletinVO tmpBltnVO = new BulletinVO();
			Map bltnMap;
			while (rslt.next()) {
				bltnMap = new HashMap();

				idx = 0;
				// Columns are read by position in SELECT order, starting with rnum; changing the
				// SELECT list requires changing this sequence too.
				bltnMap.put("rnum",rslt.getString(++idx));
				bltnMap.put("boardId",rslt.getString(++idx));
				bltnMap.put("bltnNo",rslt.getString(++idx));
				tmpBltnVO.setBltnSubj(rslt.getString(++idx));
				bltnMap.put("bltnSubj",tmpBltnVO.getBltnSubj());
				bltnMap.put("bltnOrgSubj",tmpBltnVO.getBltnOrgSubj());
				tmpBltnVO.setBltnCntt(rslt.getString(++idx), true);
				// Both the formatted and original content are cut to 50 by the VO's ellipsis
				// getters before going into the map.
				bltnMap.put("bltnCntt",tmpBltnVO.getBltnCnttEllipsis(50));
				bltnMap.put("bltnOrgCntt",tmpBltnVO.getBltnOrgCnttEllipsis(50));
				bltnMap.put("userNick",rslt.getString(++idx));
				tmpBltnVO.setRegDatim(rslt.getTimestamp(++idx));
				bltnMap.put("regDatimF",tmpBltnVO.getRegDatimF());
				bltnMap.put("regDatimSF",tmpBltnVO.getRegDatimSF());
				bltnMap.put("bltnReadCnt",rslt.getString(++idx));
				bltnMap.put("boardNm",rslt.getString(++idx));
				bltnMap.put("cmntId",rslt.getString(++idx));
				bltnMap.put("cmntNm",rslt.getString(++idx));
				if (EVSubject.getUserInfo().getHasAdminRole()) {
					// 사용된 도메인명 추출 from 관리자 site
					bltnMap.put("domainId",rslt.getString(++idx));
					bltnMap.put("domainNm",rslt.getString(++idx));
				}
				bltnList.add(bltnMap);
			}
		} catch (Exception e) {
			logger.error("SuperDAO.getCafeBltnList", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		logger.info("END::SuperDAO.getCafeBltnList()");
		return bltnList;
	}

	/**
	 * 카페게시물 댓글 목록을 구함
	 */
	@Override
	public List getCafeMemoList(SuperForm suForm, ConnectionContext connCtxt) throws BaseException {
		// Same count-then-page approach as getCafeBltnList, over bltn_cafe_memo; the keyword
		// search covers only memo content and nickname, so no extra content join is needed.
		logger.info("BEGIN::SuperDAO.getCafeMemoList()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		List memoList = new ArrayList();

		try {
			conn = connCtxt.getConnection();

			StringBuffer sb = new StringBuffer();
			StringBuffer fsb = new StringBuffer();
			StringBuffer ssb = new StringBuffer();

			// Memos reach their cafe and domain through the first 19 characters of t1.board_id, as
			// bulletins do.
			fsb.append(" FROM bltn_cafe_memo t1");
			// 게시판명
			if (!ValidateUtil.isEmpty(suForm.getBoardNm())) {
				fsb.append(" JOIN board_lang t4 ON t4.board_id=t1.board_id AND t4.lang_knd='"+escapeSql(suForm.getLangKnd())+"'");
			}
			// 카페명
			if (!ValidateUtil.isEmpty(suForm.getCmntNm())) {
				fsb.append(" JOIN cmnt_lang t5 ON t5.cmnt_id=SUBSTR(t1.board_id,1,19) AND t5.lang_knd='"+escapeSql(suForm.getLangKnd())+"'");
			}			

			// domain_id, domain_nm	
			if (!EVSubject.getUserInfo().getHasAdminRole()) {
				// [사용자Site] 현재 도메인의 Cafe밖에 없을 것임
				fsb.append(" JOIN community t6 ON t6.cmnt_id=SUBSTR(t1.board_id,1,19) AND t6.domain_id=?");
			} else {
				// [관리자Site] domain_nm을 출력하기 위해 JOIN
				fsb.append(" JOIN community t6 ON t6.cmnt_id=SUBSTR(t1.board_id,1,19)");
				fsb.append(" JOIN domain_lang t7 ON t7.domain_id=t6.domain_id AND t7.lang_knd='"+escapeSql(suForm.getLangKnd())+"'");
			}

			// 기간, 키워드검색 조건
			if (!ValidateUtil.isEmpty(suForm.getSrchType())) {
				String[] srchTypes = suForm.getSrchType().split(",");
				// 등록일 검색조건 설정
				for (int i=0; i<srchTypes.length; i++) {
					if ("RegD".equals(srchTypes[i])) {
						if (!ValidateUtil.isEmpty(suForm.getSrchBgnReg()) && !ValidateUtil.isEmpty(suForm.getSrchEndReg())) {
							ssb.append(" AND TO_CHAR(t1.reg_datim,'YYYYMMDD') >= '"+escapeSql(suForm.getSrchBgnReg())+"'");
							ssb.append(" AND TO_CHAR(t1.reg_datim,'YYYYMMDD') <= '"+escapeSql(suForm.getSrchEndReg())+"'");
						}
					}
				}
				// 검색키워드 체크
				if (!ValidateUtil.isEmpty(suForm.getSrchKey())) {
					boolean isFirst = true;
					for (int i=0; i<srchTypes.length; i++) {
						if ("Cntt".equals(srchTypes[i])) {
							// Keyword tokens form one OR group; "Cntt,Nick" with key "x" yields
							// AND ( (t1.memo_cntt LIKE '%x%') OR (t1.user_nick LIKE '%x%')).
							ssb.append((isFirst ? " AND (" : " OR")+" (t1.memo_cntt LIKE '%"+escapeSql(suForm.getSrchKey())+"%')");
							isFirst = false;
						} else if ("Nick".equals(srchTypes[i])) {
							ssb.append((isFirst ? " AND (" : " OR")+" (t1.user_nick LIKE '%"+escapeSql(suForm.getSrchKey())+"%')");
							isFirst = false;
						}
					}
					if (!isFirst) ssb.append(")");
				}
			}
			// 게시판명
			if (!ValidateUtil.isEmpty(suForm.getBoardNm())) {
				ssb.append(" AND t4.board_nm LIKE '%"+escapeSql(suForm.getBoardNm())+"%'");
			}
			// 카페명
			if (!ValidateUtil.isEmpty(suForm.getCmntNm())) {
				ssb.append(" AND t5.cmnt_nm LIKE '%"+escapeSql(suForm.getCmntNm())+"%'");
			}

			// 전체개수
			sb.setLength(0);
			// Counts with only the filter joins; the display joins follow after totalSize is
			// stored.
			sb.append("SELECT COUNT(t1.board_id)");
			sb.append(fsb);
			sb.append(" WHERE t1.board_id=t1.board_id");
			sb.append(ssb);

			int idx = 0;
			pstmt = conn.prepareStatement(sb.toString());
			// [Member] 현재 Domain Only
			if (!EVSubject.getUserInfo().getHasAdminRole()) {
				pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
			}
			logger.info("count BEG=["+System.currentTimeMillis()+"]");
			rslt = pstmt.executeQuery();
			rslt.next();
			suForm.setTotalSize(rslt.getInt(1));
			logger.info("count END=["+System.currentTimeMillis()+"]");
			rslt.close();
			pstmt.close();

			int srnum = 0;
			int ernum = 0;
			if (suForm.getPageNo() == 0) suForm.setPageNo(1);
			if (suForm.getPageSize() == 0) suForm.setPageSize(10);
			// Page 4 of size 20 gives srnum 80 - 20 + 1 = 61 and ernum 80.
			srnum = (suForm.getPageNo() == 1 ? 1 : suForm.getPageNo()*suForm.getPageSize() - suForm.getPageSize() + 1);
			ernum = srnum + suForm.getPageSize() -1;

			// FROM절에 JOIN 추가
			if (ValidateUtil.isEmpty(suForm.getCmntNm())) {
				// 카페명
				fsb.append(" JOIN cmnt_lang t5 ON t5.cmnt_id=SUBSTR(t1.board_id,1,19) AND t5.lang_knd='"+escapeSql(suForm.getLangKnd())+"'");
			}
			if (ValidateUtil.isEmpty(suForm.getBoardNm())) {
				// 게시판명
				fsb.append(" JOIN board_lang t4 ON t4.board_id=t1.board_id AND t4.lang_knd='"+escapeSql(suForm.getLangKnd())+"'");
			}

			// 전체개수에 의해 조회된 PageRange 정보 SELECT
			sb.setLength(0);
			sb.append("SELECT r1.* FROM");
			// Memos are ordered by memo_gn and memo_gq, both descending.
			sb.append(" ( SELECT ROW_NUMBER() OVER(ORDER BY t1.memo_gn DESC, t1.memo_gq DESC) AS rnum,");
			sb.append(" t1.board_id, t1.bltn_no, t1.memo_seq, t1.memo_cntt, t1.user_nick, t1.reg_datim, t1.bad_cnt, t4.board_nm, t5.cmnt_id, t5.cmnt_nm");
			if (EVSubject.getUserInfo().getHasAdminRole()) {
				// [관리자Site] domain_nm 추출을 위한 관련정보 추출
				sb.append(", t6.domain_id, t7.domain_nm");
			}
			sb.append(fsb.toString());
			sb.append(" WHERE t1.board_id=t1.board_id"); // WHERE 시작조건으로 사용하기 위함
			sb.append(ssb.toString());
			sb.append(" FETCH FIRST "+ernum+" ROWS ONLY) r1");
			sb.append(" WHERE r1.rnum between "+srnum+" AND "+ernum);

			idx = 0;
			pstmt = conn.prepareStatement(sb.toString());
			// [Member] 현재 Domain Only
			if (!EVSubject.getUserInfo().getHasAdminRole()) {
				pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
			}
			rslt = pstmt.executeQuery();

			// The VO is reused only to format content and dates; every field it supplies is set
			// first on each row.
			BltnMemoVO tmpMemoVO = new BltnMemoVO();
			Map memoMap;
			while (rslt.next()) {
				memoMap = new HashMap();

				idx = 0;
				// Positional reads must follow the SELECT order above, with the two domain columns
				// present only for admins.
				memoMap.put("rnum",rslt.getString(++idx));
				memoMap.put("boardId",rslt.getString(++idx));
				memoMap.put("bltnNo",rslt.getString(++idx));
				memoMap.put("memoSeq",rslt.getString(++idx));
				tmpMemoVO.setMemoCntt(rslt.getString(++idx));
				memoMap.put("memoCntt",tmpMemoVO.getMemoCntt());
				memoMap.put("memoOrgCntt",tmpMemoVO.getMemoOrgCntt());
				memoMap.put("userNick",rslt.getString(++idx));
				tmpMemoVO.setRegDatim(rslt.getTimestamp(++idx));
				memoMap.put("regDatimF",tmpMemoVO.getRegDatimF());
				memoMap.put("regDatimSF",tmpMemoVO.getRegDatimSF());
				memoMap.put("badCnt",rslt.getString(++idx));
				memoMap.put("boardNm",rslt.getString(++idx));
				memoMap.put("cmntId",rslt.getString(++idx));
				memoMap.put("cmntNm",rslt.getString(++idx));
				if (EVSubject.getUserInfo().getHasAdminRole()) {
					// 사용된 도메인명 추출 from 관리자 site
					memoMap.put("domainId",rslt.getString(++idx));
					memoMap.put("domainNm",rslt.getString(++idx));
				}
				memoList.add(memoMap);
			}
		} catch (Exception e) {
			logger.error("SuperDAO.getCafeMemoList", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		logger.info("END::SuperDAO.getCafeMemoList()");
		return memoList;
	}
	/**
	 * 추천Cafe 등록,수정,삭제
	 */
	@Override
	public void setRcmdCafe(SuperForm suForm, ConnectionContext connCtxt) throws BaseException {
		// cmd selects insert, reorder or delete on the admin's favor_type '10' rows, whose
		// favor_order values are kept as a run 1..n by shifting neighbours on every change.
		if (logger.isDebugEnabled()) logger.debug("BEGIN::SuperDAO.setRcmdCafe()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();
		
		try {
			conn = connCtxt.getConnection();

			if ("ins".equals(suForm.getCmd())) {
				// 등록하고자하는 Cafe가 이미등록되어있는지 유무 체크
				sb.append("SELECT COUNT(user_id) FROM cmnt_favor WHERE user_id='admin' AND favor_type='10' AND cmnt_id=?");
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setString(1, suForm.getCmntId());
				rslt = pstmt.executeQuery();
				if (rslt.next()) {
					// A duplicate raises a message BaseException that the catch below rethrows
					// unchanged, so callers can tell it apart from SQL errors.
					if (rslt.getInt(1) > 0) throw new BaseException("cf.info.already.rcmd.cafe");
				}
				rslt.close();
				pstmt.close();
				// 추천카페 신규등록
				sb.setLength(0);
				sb.append("INSERT INTO cmnt_favor");
				// The new cafe goes to the end: MAX(favor_order) over all favor_type '10' rows
				// plus one, or 1 when there are none.
				sb.append(" SELECT 'admin', '10', ?, (SELECT VALUE(MAX(favor_order), 0)+1 FROM cmnt_favor WHERE favor_type='10'), SYSDATE FROM SYSIBM.SYSDUMMY1");
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setString(1, suForm.getCmntId());
				pstmt.executeUpdate();
			} else if ("upd".equals(suForm.getCmd())) {
				// 현재 cmnt_id에 해당하는 favor_order 추출
				int curOrder = 0;
				sb.append("SELECT favor_order FROM cmnt_favor WHERE user_id='admin' AND favor_type='10' AND cmnt_id=?");
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setString(1, suForm.getCmntId());
				rslt = pstmt.executeQuery();
				// If the cafe has no recommendation row, curOrder stays 0 and the final update
				// matches nothing.
				if (rslt.next()) curOrder = rslt.getInt(1);
				rslt.close();
				pstmt.close();
				// cmnt_id Cafe를 선택된 favor_order로 변경
				if (suForm.getFavorOrder() > curOrder) {
					// 현재 위치에서 앞으로 이동시
					sb.setLength(0);
					sb.append("UPDATE cmnt_favor SET favor_order=favor_order-1 WHERE user_id='admin' AND favor_type='10' AND favor_order>? AND favor_order<=?");
					pstmt = conn.prepareStatement(sb.toString());
					pstmt.setInt(1, curOrder);
					pstmt.setInt(2, suForm.getFavorOrder());
					pstmt.executeUpdate();
					pstmt.close();
				} else if (suForm.getFavorOrder() < curOrder) {
					// 현재 위치에서 뒤로 이동시
					sb.setLength(0);
					sb.append("UPDATE cmnt_favor SET favor_order=favor_order+1 WHERE user_id='admin' AND favor_type='10' AND favor_order>=? AND favor_order<?");
					pstmt = conn.prepareStatement(sb.toString());
					pstmt.setInt(1, suForm.getFavorOrder());
					pstmt.setInt(2, curOrder);
					pstmt.executeUpdate();
					pstmt.close();
				}
				// No statement runs when the requested order equals the current one.
				if (curOrder != suForm.getFavorOrder()) {
					sb.setLength(0);
					sb.append("UPDATE cmnt_favor SET favor_order=? WHERE user_id='admin' AND favor_type='10' AND cmnt_id=?");
					pstmt = conn.prepareStatement(sb.toString());
					pstmt.setInt(1, suForm.getFavorOrder());
					pstmt.setString(2, suForm.getCmntId());
					pstmt.executeUpdate();
				}
			} else if ("del".equals(suForm.getCmd())) {
				// 현재 cmnt_id에 해당하는 order값 추출
				int curOrder = 0;
				sb.append("SELECT favor_order FROM cmnt_favor WHERE user_id='admin' AND favor_type='10' AND cmnt_id=?");
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setString(1, suForm.getCmntId());
				rslt = pstmt.executeQuery();
				// The order is read before the delete, since the row is gone afterwards.
				if (rslt.next()) curOrder = rslt.getInt(1);
				rslt.close();
				pstmt.close();				
				// 추천카페 삭제
				sb.setLength(0);
				sb.append("DELETE FROM cmnt_favor WHERE user_id='admin' AND favor_type='10' AND cmnt_id=?");
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setString(1, suForm.getCmntId());
				pstmt.executeUpdate();
				pstmt.close();
				// 현재position 이후의 favor_order값을 -1씩 시킴
				if (curOrder > 0) {
					sb.setLength(0);
					sb.append("UPDATE cmnt_favor SET favor_order=favor_order-1 WHERE user_id='admin' AND favor_type='10' AND favor_order>?");
					pstmt = conn.prepareStatement(sb.toString());
					pstmt.setInt(1, curOrder);
					pstmt.executeUpdate();
				}
			}
		} catch (BaseException be) {
			throw be;
		} catch (Exception e) {
			if (logger.isErrorEnabled()) logger.error("SuperDAO.setRcmdCafe()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if (logger.isDebugEnabled()) logger.debug("END::SuperDAO.setRcmdCafe()");
	}

	// SQL 문자열 리터럴에 넣을 값의 작은따옴표 escape
	private static String escapeSql(String value) {
		// Doubles each single quote for use inside a quoted SQL literal, e.g. O'Neil becomes
		// O''Neil; null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
}
