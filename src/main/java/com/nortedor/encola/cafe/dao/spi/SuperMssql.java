/*
 * Implements the SQL Server variant of the cafe administration DAO declared by AbstractSuperDAO.
 * It records recent visits and hit counters, copies base board and mileage settings onto per-cafe
 * copies, runs paged searches over cafes, posts and comments, orders the admin's recommended list,
 * and runs batch jobs that close inactive cafes and purge lapsed members. Every method takes its
 * Connection from the ConnectionContext passed in and never closes it; it closes only its own
 * statements and result sets through the inherited close helpers. Errors are logged and rethrown
 * as BaseException with the key mm.error.sql.problem, except the duplicate-recommendation key in
 * setRcmdCafe. The listing methods branch on EVSubject's admin role: admins see every domain,
 * joined to domain_lang in the form's language, while other users are limited to Enview's current
 * user domain through a bound domain_id parameter.
 */
package com.nortedor.encola.cafe.dao.spi;

import com.nortedor.enboard.cache.CacheMngr;
import com.nortedor.enboard.dao.AdminDAO;
import com.nortedor.enboard.dao.MileageDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.form.AdminBoardForm;
import com.nortedor.enboard.form.AdminMileForm;
import com.nortedor.enboard.util.Constants;
import com.nortedor.enboard.util.FormatUtil;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.enboard.vo.BltnMemoVO;
import com.nortedor.enboard.vo.BoardVO;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 카페에서 관리자 기능을 일괄 수행하기 위한 DAO
 *
 * MS SQL 특화 기능을 위해
 *
 */
public class SuperMssql extends AbstractSuperDAO {

	/**
	 * Per-instance commons-logging logger keyed on the runtime class, so a subclass logs under its
	 * own name; most methods guard their BEGIN/END markers with the matching level check.
	 */
	private Log logger = LogFactory.getLog(this.getClass());

	/**
	 * 최근 카페목록 설정
	 */
	@Override
	public void setRecentCafe(String cmntId, String userId, ConnectionContext connCtxt) throws BaseException {
		// Upserts the user's cmnt_favor row of favor_type '30' for this cafe, then trims that
		// user's type-'30' rows back to 30. An existing row only gets its access_datim refreshed;
		// a missing one is inserted. The steps run one after another on the caller's connection,
		// and any SQL error stops the remaining steps and surfaces as BaseException.
		if (logger.isInfoEnabled()) {
			logger.info("BEGIN::SuperDAO.setRecentCafe()");
		}
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		try {
			conn = connCtxt.getConnection();

			// 존재여부 확인
			boolean already = false;
			// A count is enough here because the branch below only needs a yes/no; any count above
			// zero means the user and cafe pair already has a row.
			pstmt = conn.prepareStatement("SELECT COUNT(cmnt_id) FROM cmnt_favor WHERE user_id=? AND favor_type='30' AND cmnt_id=?");
			int idx = 0;
			pstmt.setString(++idx, userId);
			pstmt.setString(++idx, cmntId);
			rslt = pstmt.executeQuery();
			if (rslt.next() && rslt.getInt(1) > 0) {
				already = true;
			}
			// The probe statement is closed before the pstmt variable is reused, because the
			// finally block only closes whatever the variables hold at the end.
			rslt.close();
			pstmt.close();

			if (already) {
				// 업데이트
				pstmt = conn.prepareStatement("UPDATE cmnt_favor SET access_datim=? WHERE user_id=? AND favor_type='30' AND cmnt_id=?");
				idx = 0;
				pstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(++idx, userId);
				pstmt.setString(++idx, cmntId);
				pstmt.executeUpdate();
				pstmt.close();
			} else {
				// 신규등록
				pstmt = conn.prepareStatement("INSERT INTO cmnt_favor SELECT ?,'30',?,1,GETDATE()");
				idx = 0;
				pstmt.setString(++idx, userId);
				pstmt.setString(++idx, cmntId);
				pstmt.executeUpdate();
				pstmt.close();
			}

			// 30개까지만 유지
			pstmt = conn.prepareStatement("SELECT COUNT(user_id) FROM cmnt_favor WHERE user_id=? AND favor_type='30'");
			pstmt.setString(1, userId);
			rslt = pstmt.executeQuery();
			if (rslt.next() && rslt.getInt(1) > 30) {
				rslt.close();
				pstmt.close();
				// Deletes by timestamp, not by key: every row of this user and type whose
				// access_datim equals the minimum goes in one statement, so rows that share the
				// oldest time are removed together.
				pstmt = conn.prepareStatement("DELETE FROM cmnt_favor"
											+ " WHERE user_id=? AND favor_type='30'"
											+ " AND access_datim = (SELECT MIN(access_datim) FROM cmnt_favor WHERE user_id=? AND favor_type='30')");
				pstmt.setString(1, userId);
				pstmt.setString(2, userId);
				pstmt.executeUpdate();
				pstmt.close();
			}

		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("SuperDAO.setRecentCafe()", e);
			}
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
		if (logger.isInfoEnabled()) {
			logger.info("END::SuperDAO.setRecentCafe()");
		}
	}

	/**
	 * 카페 방문자수 증가
	 */
	@Override
	public void setMmbrHit(String cmntId, String userId, ConnectionContext connCtxt) throws BaseException {
		// Awards the CF_VISIT mileage through the Mileage DAO first, then bumps the member's visit
		// counter; both run against the same ConnectionContext. If saveMileage throws, the counter
		// is left untouched and the error is rewrapped as the generic SQL key.
		if (logger.isDebugEnabled()) {
			logger.debug("BEGIN::SuperDAO.setMmbrHit()");
		}
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = connCtxt.getConnection();

			// 마일리지 획득
			MileageDAO mileDAO = (MileageDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Mileage");
			AdminMileForm amForm = new AdminMileForm();
			amForm.setMileCd("CF_VISIT");
			amForm.setCmntId(cmntId);
			amForm.setUserId(userId);
			mileDAO.saveMileage(amForm, connCtxt);

			// 방문자수 업데이트
			pstmt = conn.prepareStatement("UPDATE cmnt_mmbr SET visit_cnt=ISNULL(visit_cnt, 0) + 1, last_access=? WHERE cmnt_id=? AND user_id=?");
			int idx = 0;
			pstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(++idx, cmntId);
			pstmt.setString(++idx, userId);
			pstmt.executeUpdate();
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("SuperDAO.setMmbrHit()", e);
			}
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(pstmt);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("END::SuperDAO.setMmbrHit()");
		}
	}

	/**
	 * 카페 조회수 증가
	 */
	@Override
	public void setCmntHit(String cmntId, ConnectionContext connCtxt) throws BaseException {
		// Increments the cafe-wide hit_tot counter. A NULL total counts as 0, so the first hit
		// stores 1, and an unknown cmntId updates no row without any error.
		if (logger.isDebugEnabled()) {
			logger.debug("BEGIN::SuperDAO.setCmntHit()");
		}
		PreparedStatement pstmt = null;
		try {
			pstmt = connCtxt.getConnection().prepareStatement("UPDATE community SET hit_tot=ISNULL(hit_tot, 0) + 1 WHERE cmnt_id=?");
			pstmt.setString(1, cmntId);
			pstmt.executeUpdate();
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("SuperDAO.setCmntHit()", e);
			}
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(pstmt);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("END::SuperDAO.setCmntHit()");
		}
	}

	/**
	 * 카페 게시판 설정 일괄 적용
	 */
	@Override
	public void setCafeBoardBase(AdminBoardForm abForm, ConnectionContext connCtxt) throws BaseException {
		// Writes the board settings in abForm onto board abForm.getBoardId(), then applies them to
		// every derived board found through cmnt_menu. Five flag strings (func, buga, srch, ttl
		// and ttl lens) are not taken from the form but from the cached copy of the source board.
		// The form therefore supplies only the skin, colour, counts, file limits, width and
		// updater columns.
		if (logger.isDebugEnabled()) {
			logger.debug("BEGIN::SuperDAO.setCafeBoardBase()");
		}
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement selPstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();
		try {
			conn = connCtxt.getConnection();

			// 원본 정보 읽기
			BoardVO boardVO = ((CacheMngr)getCacheMngr("EB")).getBoard(abForm.getBoardId(), abForm.getLangKnd());

			// 원본에서 반영항목을 제외한 정보 저장
			AdminBoardForm abNewForm = new AdminBoardForm();
			// abNewForm holds the five flag strings that are bound into the first five UPDATE
			// parameters, all taken from the cached source board.
			abNewForm.setFuncYns(boardVO.getFuncYns());
			abNewForm.setBugaYns(boardVO.getBugaYns());
			abNewForm.setSrchYns(boardVO.getSrchYns());
			abNewForm.setTtlYns(boardVO.getTtlYns());
			abNewForm.setTtlLens(boardVO.getTtlLens());

			// 답글사용
			abNewForm.setReplyYn(abForm.getReplyYn());
			// 댓글사용
			abNewForm.setMemoYn(abForm.getMemoYn());
			// 답글>댓글사용
			abNewForm.setMemoReplyYn(abForm.getMemoReplyYn());
			// 공지사용
			abNewForm.setNoticeYn(abForm.getNoticeYn());
			// 댓글신고설정
			abNewForm.setMemoBadYn(abForm.getMemoBadYn());
			// 검색대상(첨부파일)
			abNewForm.setSrchAtchYn(abForm.getSrchAtchYn());
			// 등록일시 검색
			abNewForm.setSrchRegYn(abForm.getSrchRegYn());
			// 일련번호
			abNewForm.setTtlNoYn(abForm.getTtlNoYn());
			// 제목아이콘
			abNewForm.setTtlIconYn(abForm.getTtlIconYn());
			// 새글아이콘
			abNewForm.setTtlNewYn(abForm.getTtlNewYn());
			// 답변수
			abNewForm.setTtlReplyYn(abForm.getTtlReplyYn());
			// 댓글수
			abNewForm.setTtlMemoYn(abForm.getTtlMemoYn());
			// 닉네임
			abNewForm.setTtlNickYn(abForm.getTtlNickYn());
			// 등록일시
			abNewForm.setTtlRegYn(abForm.getTtlRegYn());
			// 조회수
			abNewForm.setTtlReadYn(abForm.getTtlReadYn());
			// 제목글자수
			abNewForm.setSubjSize(abForm.getSubjSize());
			// 닉네임글자수
			abNewForm.setNickSize(abForm.getNickSize());

			// 원본 UPDATE
			sb.append("UPDATE board");
			// The bindings below must follow this order, 16 placeholders in all: five flag
			// strings, skin, colour, three ints, max_file_size as a long, list_set_cnt,
			// bad_std_cnt, board_width, the updater, then board_id in the WHERE. upd_datim comes
			// from GETDATE().
			sb.append(" SET func_yns=?, buga_yns=?, srch_yns=?, ttl_yns=?, ttl_lens=?,");
			sb.append(" board_skin=?, raise_color=?, raise_cnt=?, new_term=?, max_file_cnt=?, max_file_size=?, list_set_cnt=?,");
			sb.append(" bad_std_cnt=?, board_width=?, upd_user_id=?, upd_datim=GETDATE()");
			sb.append(" WHERE board_id=?");
			pstmt = conn.prepareStatement(sb.toString());
			int idx = 0;
			pstmt.setString(++idx, abNewForm.getFuncYns());
			pstmt.setString(++idx, abNewForm.getBugaYns());
			pstmt.setString(++idx, abNewForm.getSrchYns());
			pstmt.setString(++idx, abNewForm.getTtlYns());
			pstmt.setString(++idx, abNewForm.getTtlLens());
			pstmt.setString(++idx, abForm.getBoardSkin());
			pstmt.setString(++idx, abForm.getRaiseColor());
			pstmt.setInt(++idx, abForm.getRaiseCnt());
			pstmt.setInt(++idx, abForm.getNewTerm());
			pstmt.setInt(++idx, abForm.getMaxFileCnt());
			pstmt.setLong(++idx, abForm.getMaxFileSize());
			pstmt.setInt(++idx, abForm.getListSetCnt());
			pstmt.setInt(++idx, abForm.getBadStdCnt());
			pstmt.setInt(++idx, abForm.getBoardWidth());
			pstmt.setString(++idx, abForm.getUpdUserId());
			pstmt.setString(++idx, abForm.getBoardId());
			// The source board is written before any derived board. pstmt stays open so the loop
			// below can rebind and re-execute the same UPDATE.
			pstmt.executeUpdate();

			// 반영 대상 채우기
			String boardType = (abForm.getBoardId().startsWith("CAFE.BASE")) ? "ADD" : "DEF";
			if ("DEF".equals(boardType)) {
				// DEF targets are cmnt_menu boards whose id starts with CF and ends with the text
				// after the source id's last dot; for example, source A.B.NOTICE gives the pattern
				// CF%NOTICE. An id with no dot uses the whole id as the suffix, since lastIndexOf
				// returns -1.
				selPstmt = conn.prepareStatement("SELECT board_id FROM cmnt_menu WHERE board_id LIKE ?");
				selPstmt.setString(1, new StringBuilder("CF%").append(abForm.getBoardId().substring(abForm.getBoardId().lastIndexOf('.')+1)).toString());
			} else if ("ADD".equals(boardType)) {
				// ADD targets are menu boards whose id is the cafe id plus 'S' plus the menu
				// number, filtered by a cntt_type chosen from the suffix: NORM 10, ANON 11, QNA
				// 12, PHO 13, ONE 14. For example, CAFE.BASE.QNA binds 12.
				selPstmt = conn.prepareStatement("SELECT board_id FROM cmnt_menu WHERE board_id=cmnt_id+'S'+CONVERT(VARCHAR(7),menu_id) AND cntt_type=?");
				String postFix = abForm.getBoardId().substring(abForm.getBoardId().lastIndexOf('.')+1);
				if ("NORM".equals(postFix)) {
					selPstmt.setString(1, "10");
				} else if ("ANON".equals(postFix)) {
					selPstmt.setString(1, "11");
				} else if ("QNA".equals(postFix)) {
					selPstmt.setString(1, "12");
				} else if ("PHO".equals(postFix)) {
					selPstmt.setString(1, "13");
				} else if ("ONE".equals(postFix)) {
					selPstmt.setString(1, "14");
				}
			}

			// Each returned board_id is a target; an empty result leaves only the source board
			// changed.
			rslt = selPstmt.executeQuery();
			while (rslt.next()) {
				// Here the cache is read through connCtxt and only func_yns comes from the target
				// board. buga, srch, ttl and ttl lens keep the source board's values set before
				// the loop, so those four columns end up equal to the source's on every target.
				boardVO = ((CacheMngr)getCacheMngr("EB")).getBoard(rslt.getString(1), abForm.getLangKnd(), connCtxt);
				abNewForm.setFuncYns(boardVO.getFuncYns());

				// 답글사용
				abNewForm.setReplyYn(abForm.getReplyYn());
				// 댓글사용
				abNewForm.setMemoYn(abForm.getMemoYn());
				// 답글>댓글사용
				abNewForm.setMemoReplyYn(abForm.getMemoReplyYn());

				// Same 16 bindings as the source update, with the target's board_id in the last
				// slot.
				idx = 0;
				pstmt.setString(++idx, abNewForm.getFuncYns());
				pstmt.setString(++idx, abNewForm.getBugaYns());
				pstmt.setString(++idx, abNewForm.getSrchYns());
				pstmt.setString(++idx, abNewForm.getTtlYns());
				pstmt.setString(++idx, abNewForm.getTtlLens());
				pstmt.setString(++idx, abForm.getBoardSkin());
				pstmt.setString(++idx, abForm.getRaiseColor());
				pstmt.setInt(++idx, abForm.getRaiseCnt());
				pstmt.setInt(++idx, abForm.getNewTerm());
				pstmt.setInt(++idx, abForm.getMaxFileCnt());
				pstmt.setLong(++idx, abForm.getMaxFileSize());
				pstmt.setInt(++idx, abForm.getListSetCnt());
				pstmt.setInt(++idx, abForm.getBadStdCnt());
				pstmt.setInt(++idx, abForm.getBoardWidth());
				pstmt.setString(++idx, abForm.getUpdUserId());
				pstmt.setString(++idx, rslt.getString(1));
				pstmt.executeUpdate();
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("SuperDAO.setCafeBoardBase()", e);
			}
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(selPstmt);
			close(pstmt);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("END::SuperDAO.setCafeBoardBase()");
		}
	}

	/**
	 * 마일리지 기준정보 일괄 적용
	 */
	@Override
	public void setCafeMileBase(AdminMileForm amForm, ConnectionContext connCtxt) throws BaseException {
		// Writes the mileage rule in amForm onto mileage_cd row amForm.getMileCd(). For codes that
		// start with CAFE.BASE, it also writes the rule onto every EBCF code sharing the same
		// suffix. All bound values come straight from the form, so targets receive identical
		// values, including mile_nm and mile_rem.
		if (logger.isDebugEnabled()) {
			logger.debug("BEGIN::SuperDAO.setCafeMileBase()");
		}
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement selPstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();
		try {
			conn = connCtxt.getConnection();

			// 원본 UPDATE
			sb.append("UPDATE mileage_cd");
			// Thirteen placeholders in this order: active, io, points, sttg, the five limit counts
			// t, d, w, m and y, name, remark, updater, and the code in the WHERE; upd_datim is set
			// by GETDATE().
			sb.append(" SET mile_active=?, mile_io=?, mile_pnt=?, mile_sttg=?, tlimit_cnt=?, dlimit_cnt=?, wlimit_cnt=?, mlimit_cnt=?, ylimit_cnt=?, mile_nm=?,");
			sb.append(" mile_rem=?, upd_user_id=?, upd_datim=GETDATE()");
			sb.append(" WHERE mile_cd=?");
			pstmt = conn.prepareStatement(sb.toString());
			int idx = 0;
			pstmt.setString(++idx, amForm.getMileActive());
			pstmt.setString(++idx, amForm.getMileIo());
			pstmt.setInt(++idx, amForm.getMilePnt());
			pstmt.setString(++idx, amForm.getMileSttg());
			pstmt.setInt(++idx, amForm.getTlimitCnt());
			pstmt.setInt(++idx, amForm.getDlimitCnt());
			pstmt.setInt(++idx, amForm.getWlimitCnt());
			pstmt.setInt(++idx, amForm.getMlimitCnt());
			pstmt.setInt(++idx, amForm.getYlimitCnt());
			pstmt.setString(++idx, amForm.getMileNm());
			pstmt.setString(++idx, amForm.getMileRem());
			pstmt.setString(++idx, amForm.getUpdUserId());
			pstmt.setString(++idx, amForm.getMileCd());
			pstmt.executeUpdate();

			// Base마일리지인 경우 반영
			String mileCd = amForm.getMileCd();
			// Codes without the CAFE.BASE prefix stop after their own row. A null mile code fails
			// here and ends as BaseException after the update above has already run.
			if (mileCd.startsWith("CAFE.BASE")) {
				// 반영 대상
				selPstmt = conn.prepareStatement("SELECT mile_cd FROM mileage_cd WHERE mile_cd LIKE ?");
				// The pattern is EBCF% plus the text after the last dot; for example,
				// CAFE.BASE.VISIT gives EBCF%VISIT. The EBCF prefix keeps the CAFE.BASE source
				// itself out of the match.
				selPstmt.setString(1, new StringBuilder("EBCF%").append(mileCd.substring(mileCd.lastIndexOf('.')+1)).toString());
				rslt = selPstmt.executeQuery();
				while (rslt.next()) {
					// Reuses the prepared UPDATE, rebinding every parameter and swapping only the
					// WHERE code for the target's.
					idx = 0;
					pstmt.setString(++idx, amForm.getMileActive());
					pstmt.setString(++idx, amForm.getMileIo());
					pstmt.setInt(++idx, amForm.getMilePnt());
					pstmt.setString(++idx, amForm.getMileSttg());
					pstmt.setInt(++idx, amForm.getTlimitCnt());
					pstmt.setInt(++idx, amForm.getDlimitCnt());
					pstmt.setInt(++idx, amForm.getWlimitCnt());
					pstmt.setInt(++idx, amForm.getMlimitCnt());
					pstmt.setInt(++idx, amForm.getYlimitCnt());
					pstmt.setString(++idx, amForm.getMileNm());
					pstmt.setString(++idx, amForm.getMileRem());
					pstmt.setString(++idx, amForm.getUpdUserId());
					pstmt.setString(++idx, rslt.getString(1));
					pstmt.executeUpdate();
				}
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("SuperDAO.setCafeMileBase()", e);
			}
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(selPstmt);
			close(pstmt);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("END::SuperDAO.setCafeMileBase()");
		}
	}

	/**
	 * 카페목록 검색
	 */
	@Override
	public List getCafeList(SuperForm suForm, ConnectionContext connCtxt) throws BaseException {
		// Returns one page of community ids and stores the total match count in suForm. It builds
		// a FROM/WHERE fragment (fsb) and an ORDER BY fragment (osb) from cmd and view, counts the
		// rows over fsb, then numbers the same rows with ROW_NUMBER over osb and keeps the page's
		// range. Placeholders in fsb are bound separately for the count query and the page query,
		// so both binding blocks must follow the order in which the fragment added them.
		if (logger.isDebugEnabled()) {
			logger.debug("BEGIN::SuperMssql.getCafeList()");
		}
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();
		StringBuffer fsb = new StringBuffer();
		StringBuffer osb = new StringBuffer();
		List idList = new ArrayList();
		try {
			conn = connCtxt.getConnection();

			// cate lists the cafes of one category; suForm.getCateId() is parsed as a long, so a
			// non-numeric id makes parseLong throw and the call ends as BaseException.
			if ("cate".equals(suForm.getCmd())) {
				// 카테고리
				if (!EVSubject.getUserInfo().getHasAdminRole()) {
					fsb.append(" FROM community a");
					fsb.append(" WHERE a.cmnt_type='CF'");
					fsb.append(" AND a.cate_id=? AND a.domain_id=?");
				} else {
					fsb.append(" FROM community a");
					fsb.append(" JOIN domain_lang b ON b.domain_id=a.domain_id AND b.lang_knd='").append(escapeSql(suForm.getLangKnd())).append("'");
					fsb.append(" WHERE a.cmnt_type='CF'");
					fsb.append(" AND a.cate_id=? ");
				}

				osb.append(" ORDER BY a.cmnt_url");
			} else if ("srch".equals(suForm.getCmd())) {
				// 검색
				if (ValidateUtil.isEmpty(suForm.getSrchKey())) {
					suForm.setTotalSize(0);
					return idList;
				}

				// Each search type adds its own joins and LIKE placeholders, and with admin rights
				// also the domain_lang join.
				if ("NM".equals(suForm.getSrchType())) {
					// 카페명
					fsb.append(" FROM community a");
					fsb.append(" JOIN cmnt_lang b ON b.cmnt_id=a.cmnt_id");
					if (EVSubject.getUserInfo().getHasAdminRole()) {
						fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='").append(escapeSql(suForm.getLangKnd())).append("'");
					}
					fsb.append(" WHERE a.cmnt_type='CF' AND b.lang_knd=? AND b.cmnt_nm LIKE ?");
					osb.append(" ORDER BY a.cmnt_url");
				} else if ("URL".equals(suForm.getSrchType())) {
					// 카페URL
					fsb.append(" FROM community a");
					if (EVSubject.getUserInfo().getHasAdminRole()) {
						fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='").append(escapeSql(suForm.getLangKnd())).append("'");
					}
					fsb.append(" WHERE a.cmnt_url LIKE ? AND a.cmnt_type='CF'");
					osb.append(" ORDER BY a.cmnt_url");
				} else if ("TAG".equals(suForm.getSrchType())) {
					// 키워드
					fsb.append(" FROM community a");
					fsb.append(" JOIN cmnt_tag b ON b.cmnt_id=a.cmnt_id");
					if (EVSubject.getUserInfo().getHasAdminRole()) {
						fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='").append(escapeSql(suForm.getLangKnd())).append("'");
					}
					fsb.append(" WHERE a.cmnt_type='CF' AND tag LIKE ?");
					osb.append(" ORDER BY a.cmnt_url");
				} else if ("CATE".equals(suForm.getSrchType())) {
					// 카테고리
					fsb.append(" FROM community a");
					fsb.append(" JOIN catebase_lang b ON b.cate_id=a.cate_id");
					if (EVSubject.getUserInfo().getHasAdminRole()) {
						fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='").append(escapeSql(suForm.getLangKnd())).append("'");
					}
					fsb.append(" WHERE a.cmnt_type='CF' AND b.lang_knd=? AND b.cate_nm LIKE ?");
					osb.append(" ORDER BY a.cmnt_url");
				}
				// The domain filter is appended after the type-specific conditions, so its
				// placeholder is bound last.
				if (!EVSubject.getUserInfo().getHasAdminRole()) {
					fsb.append(" AND a.domain_id=?");
				}
			} else if ("func".equals(suForm.getCmd())) {
				// 관리기능
				if (ValidateUtil.isEmpty(suForm.getView())) {
					suForm.setView("permit");
				}
				if ("permit".equals(suForm.getView())) {
					// 개설승인
					fsb.append(" FROM community a");
					if (EVSubject.getUserInfo().getHasAdminRole()) {
						fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='").append(escapeSql(suForm.getLangKnd())).append("'");
					}
					// Every func view excludes the CAFE.BASE community; permit, 2close and closed
					// differ only in the cmnt_state code they filter on (10, 13, 16).
					fsb.append(" WHERE a.cmnt_type='CF' AND a.cmnt_id!='CAFE.BASE' AND a.cmnt_state='10'");
					if (!EVSubject.getUserInfo().getHasAdminRole()) {
						fsb.append(" AND a.domain_id=?");
					}
					osb.append(" ORDER BY a.cmnt_url");
				} else if ("2close".equals(suForm.getView())) {
					// 휴면대상
					fsb.append(" FROM community a");
					if (EVSubject.getUserInfo().getHasAdminRole()) {
						fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='").append(escapeSql(suForm.getLangKnd())).append("'");
					}
					fsb.append(" WHERE a.cmnt_type='CF' AND a.cmnt_id!='CAFE.BASE' AND a.cmnt_state='13'");
					if (!EVSubject.getUserInfo().getHasAdminRole()) {
						fsb.append(" AND a.domain_id=?");
					}
					osb.append(" ORDER BY a.cmnt_url");
				} else if ("closed".equals(suForm.getView())) {
					// 휴면카페
					fsb.append(" FROM community a");
					if (EVSubject.getUserInfo().getHasAdminRole()) {
						fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='").append(escapeSql(suForm.getLangKnd())).append("'");
					}
					fsb.append(" WHERE a.cmnt_type='CF' AND a.cmnt_id!='CAFE.BASE' AND a.cmnt_state='16'");
					if (!EVSubject.getUserInfo().getHasAdminRole()) {
						fsb.append(" AND a.domain_id=?");
					}
					osb.append(" ORDER BY a.cmnt_url");
				} else if ("hit".equals(suForm.getView())) {
					// 조회수관리
					fsb.append(" FROM community a");
					if (EVSubject.getUserInfo().getHasAdminRole()) {
						fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='").append(escapeSql(suForm.getLangKnd())).append("'");
					}
					// hit, mile and mmbr share the filter on cmnt_state '11' and differ only in
					// the descending total used for ordering: hit_tot, mile_tot or mmbr_tot.
					fsb.append(" WHERE a.cmnt_id!='CAFE.BASE' AND a.cmnt_type='CF' AND a.cmnt_state='11'");
					if (!EVSubject.getUserInfo().getHasAdminRole()) {
						fsb.append(" AND a.domain_id=?");
					}
					osb.append(" ORDER BY a.hit_tot DESC");
				} else if ("mile".equals(suForm.getView())) {
					// 마일리지관리
					fsb.append(" FROM community a");
					if (EVSubject.getUserInfo().getHasAdminRole()) {
						fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='").append(escapeSql(suForm.getLangKnd())).append("'");
					}
					fsb.append(" WHERE a.cmnt_id!='CAFE.BASE' AND a.cmnt_type='CF' AND a.cmnt_state='11'");
					if (!EVSubject.getUserInfo().getHasAdminRole()) {
						fsb.append(" AND a.domain_id=?");
					}
					osb.append(" ORDER BY a.mile_tot DESC");
				} else if ("mmbr".equals(suForm.getView())) {
					// 멤버십관리
					fsb.append(" FROM community a");
					if (EVSubject.getUserInfo().getHasAdminRole()) {
						fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='").append(escapeSql(suForm.getLangKnd())).append("'");
					}
					fsb.append(" WHERE a.cmnt_id!='CAFE.BASE' AND a.cmnt_type='CF' AND a.cmnt_state='11'");
					if (!EVSubject.getUserInfo().getHasAdminRole()) {
						fsb.append(" AND a.domain_id=?");
					}
					osb.append(" ORDER BY a.mmbr_tot DESC");
				} else if ("rcmd".equals(suForm.getView())) {
					// 추천카페
					fsb.append(" FROM cmnt_favor a");
					// rcmd lists the cmnt_favor rows of user admin with favor_type '10' in
					// favor_order, the list maintained by setRcmdCafe. For non-admins the domain
					// placeholder sits inside the JOIN ON clause.
					if (EVSubject.getUserInfo().getHasAdminRole()) {
						fsb.append(" JOIN community b ON b.cmnt_id = a.cmnt_id JOIN domain_lang c ON c.domain_id=b.domain_id AND c.lang_knd='").append(escapeSql(suForm.getLangKnd())).append("'");
					}
					if (!EVSubject.getUserInfo().getHasAdminRole()) {
						fsb.append(" JOIN community b ON b.cmnt_id = a.cmnt_id AND b.domain_id=?");
					}
					fsb.append(" WHERE a.user_id='admin' AND favor_type='10'");
					osb.append(" ORDER BY a.favor_order");
				}
			}

			// 카운트
			int idx = 0;
			if ("cate".equals(suForm.getCmd())) {
				// 카테고리
				pstmt = conn.prepareStatement(new StringBuilder("SELECT COUNT(a.cmnt_id)").append(fsb.toString()).toString());
				// Count bindings mirror the placeholders of fsb: the category id, then the domain
				// id for non-admins.
				pstmt.setLong(++idx, Long.parseLong(suForm.getCateId()));
				if (!EVSubject.getUserInfo().getHasAdminRole()) {
					pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
				}
			} else if ("srch".equals(suForm.getCmd())) {
				// 검색
				pstmt = conn.prepareStatement(new StringBuilder("SELECT COUNT(a.cmnt_id)").append(fsb.toString()).toString());

				// NM and CATE bind the language before the key. Every key gets a trailing % for
				// prefix matching; for example, key caf becomes caf%.
				if ("NM".equals(suForm.getSrchType())) {
					// 카페명
					pstmt.setString(++idx, suForm.getLangKnd());
					pstmt.setString(++idx, new StringBuilder(suForm.getSrchKey()).append("%").toString());
				} else if ("URL".equals(suForm.getSrchType())) {
					// 카페URL
					pstmt.setString(++idx, new StringBuilder(suForm.getSrchKey()).append("%").toString());
				} else if ("TAG".equals(suForm.getSrchType())) {
					// 키워드
					pstmt.setString(++idx, new StringBuilder(suForm.getSrchKey()).append("%").toString());
				} else if ("CATE".equals(suForm.getSrchType())) {
					// 카테고리
					pstmt.setString(++idx, suForm.getLangKnd());
					pstmt.setString(++idx, new StringBuilder(suForm.getSrchKey()).append("%").toString());
				}
				if (!EVSubject.getUserInfo().getHasAdminRole()) {
					pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
				}
			} else if ("func".equals(suForm.getCmd())) {
				// 관리기능
				if ("hit".equals(suForm.getView()) || "mile".equals(suForm.getView()) || "mmbr".equals(suForm.getView())) {
					// 조회수, 마일리지, 멤버십관리 카운트
					pstmt = conn.prepareStatement(new StringBuilder("SELECT COUNT(cmnt_id) FROM community WHERE cmnt_id!='CAFE.BASE' AND cmnt_type='CF' AND cmnt_state='11'")
																		.append(!EVSubject.getUserInfo().getHasAdminRole() ? " AND domain_id=?" : "").toString());
				} else {
					// 그외 카운트
					pstmt = conn.prepareStatement(new StringBuilder("SELECT COUNT(a.cmnt_id)").append(fsb.toString()).toString());
				}
				// In func the only possible placeholder is the domain id, so it is bound at index
				// 1. hit, mile and mmbr count with a standalone community query without the
				// domain_lang join; the other views count over fsb.
				if (!EVSubject.getUserInfo().getHasAdminRole()) {
					pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));
				}
			}
			// The total is stored in suForm before paging, so the listAll case below can use it as
			// the last row number.
			rslt = pstmt.executeQuery();
			if (rslt.next()) {
				suForm.setTotalSize(rslt.getInt(1));
			}
			rslt.close();
			pstmt.close();

			// 페이지별
			int srnum = 0;
			int ernum = 0;
			// A page number or size of zero is treated as unset, replaced by 1 and 10, and written
			// back into the form.
			if (suForm.getPageNo() == 0) {
				suForm.setPageNo(1);
			}
			if (suForm.getPageSize() == 0) {
				suForm.setPageSize(10);
			}
			// Row window for the 1-based ROW_NUMBER. For example, page 3 with size 10 gives
			// 3*10-10+1 = 21 through 30; page 1 is special-cased to start at 1, which the formula
			// would also give.
			srnum = (suForm.getPageNo() == 1) ? 1 : suForm.getPageNo() * suForm.getPageSize() - suForm.getPageSize() + 1;
			ernum = srnum + suForm.getPageSize() - 1;

			// 전체조회
			if ("listAll".equals(suForm.getAct())) {
				srnum = 1;
				ernum = suForm.getTotalSize();
			}

			// 서브쿼리
			sb.append("SELECT r1.cmnt_id FROM");
			sb.append(new StringBuilder(" ( SELECT ROW_NUMBER() OVER(").append(osb.toString()).append(") rnum, a.cmnt_id ")
											.append(fsb.toString()).append(" ) r1").toString());
			sb.append(new StringBuilder(" WHERE r1.rnum between ").append(srnum).append(" AND ").append(ernum).toString());

			// The count statement is already closed, so the page query is prepared anew and its
			// placeholders are bound again from index 1 in the same order.
			pstmt = conn.prepareStatement(sb.toString());
			idx = 0;
			if ("cate".equals(suForm.getCmd())) {
				// 카테고리
				pstmt.setLong(++idx, Long.parseLong(suForm.getCateId()));
				if (!EVSubject.getUserInfo().getHasAdminRole()) {
					pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
				}
			} else if ("srch".equals(suForm.getCmd())) {
				// 검색
				if ("NM".equals(suForm.getSrchType())) {
					// 카페명
					pstmt.setString(++idx, suForm.getLangKnd());
					pstmt.setString(++idx, new StringBuilder(suForm.getSrchKey()).append("%").toString());
				} else if ("URL".equals(suForm.getSrchType())) {
					// 카페URL
					pstmt.setString(++idx, new StringBuilder(suForm.getSrchKey()).append("%").toString());
				} else if ("TAG".equals(suForm.getSrchType())) {
					// 키워드
					pstmt.setString(++idx, new StringBuilder(suForm.getSrchKey()).append("%").toString());
				} else if ("CATE".equals(suForm.getSrchType())) {
					// 카테고리
					pstmt.setString(++idx, suForm.getLangKnd());
					pstmt.setString(++idx, new StringBuilder(suForm.getSrchKey()).append("%").toString());
				}
				if (!EVSubject.getUserInfo().getHasAdminRole()) {
					pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
				}
			} else if ("func".equals(suForm.getCmd()) && !EVSubject.getUserInfo().getHasAdminRole()) {
				pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
			}
			rslt = pstmt.executeQuery();
			// Only the cmnt_id values of the page are collected into the returned list.
			while (rslt.next()) {
				String cmntId = rslt.getString(1);
				idList.add(cmntId);
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("SuperMssql.getCafeList()", e);
			}
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("END::SuperMssql.getCafeList()");
		}

		return idList;
	}

	/**
	 * 카페게시물 목록 조회
	 */
	@Override
	public List getCafeBltnList(SuperForm suForm, ConnectionContext connCtxt) throws BaseException {
		// Searches posts in bltn_cafe across cafes, returns one page as maps of display values and
		// stores the total in suForm. The FROM fragment (fsb) and the extra conditions (ssb) are
		// built once for the count; fsb is then widened with the joins the page query needs for
		// its columns. Every filter value except the non-admin domain id is inlined as an escaped
		// literal, so the domain id is the only placeholder in both queries.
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
			fsb.append(" FROM bltn_cafe t1");
			if (!ValidateUtil.isEmpty(suForm.getBoardNm())) {
				// A name filter needs its language table joined before the WHERE can test it;
				// without a filter, these joins are added only after the count.
				fsb.append(" JOIN board_lang t4 ON t4.board_id=t1.board_id AND t4.lang_knd='").append(escapeSql(suForm.getLangKnd())).append("'");
			}
			if (!ValidateUtil.isEmpty(suForm.getCmntNm())) {
				// The cafe id is the first 19 characters of board_id, and that prefix is the join
				// key to cmnt_lang and community.
				fsb.append(" JOIN cmnt_lang t5 ON t5.cmnt_id=SUBSTRING(t1.board_id,1,19) AND t5.lang_knd='").append(escapeSql(suForm.getLangKnd())).append("'");
			}
			if (!ValidateUtil.isEmpty(suForm.getSrchType()) && !ValidateUtil.isEmpty(suForm.getSrchKey())) {
				// indexOf looks for a substring of the comma-separated type list, so for example
				// Subj,Cntt brings in the content table. The file table is an outer join, so posts
				// without files can still match the other OR terms.
				if (suForm.getSrchType().indexOf("Cntt") > -1) {
					fsb.append(" JOIN bltn_cafe_cntt t2 ON t2.board_id=t1.board_id AND t2.bltn_no=t1.bltn_no");
				}
				if (suForm.getSrchType().indexOf("Atch") > -1) {
					fsb.append(" LEFT OUTER JOIN bltn_cafe_file t3 ON t3.board_id=t1.board_id AND t3.bltn_no=t1.bltn_no");
				}
			}
			// Non-admins are limited to cafes of the current user's domain through the single
			// placeholder; admins see all domains and get the domain name from domain_lang in the
			// form's language.
			if (!EVSubject.getUserInfo().getHasAdminRole()) {
				fsb.append(" JOIN community t6 ON t6.cmnt_id=SUBSTRING(t1.board_id,1,19) AND t6.domain_id=?");
			} else {
				fsb.append(" JOIN community t6 ON t6.cmnt_id=SUBSTRING(t1.board_id,1,19)");
				fsb.append(" JOIN domain_lang t7 ON t7.domain_id=t6.domain_id AND t7.lang_knd='").append(escapeSql(suForm.getLangKnd())).append("'");
			}
			if (!ValidateUtil.isEmpty(suForm.getSrchType())) {
				// srchType is a comma-separated list: RegD adds a date range, and the other
				// recognised tokens share the one search key.
				String[] srchTypes = suForm.getSrchType().split(",");

				// 등록일시
				for (int i=0; i<srchTypes.length; i++) {
					if ("RegD".equals(srchTypes[i])) {
						if (!ValidateUtil.isEmpty(suForm.getSrchBgnReg()) && !ValidateUtil.isEmpty(suForm.getSrchEndReg())) {
							// Style 112 renders reg_datim as eight-digit yyyyMMdd text, so the
							// bounds are compared as strings and both ends are inclusive. The
							// range is applied only when both bounds are present.
							ssb.append(" AND CONVERT(VARCHAR(8),t1.reg_datim,112) >= '").append(escapeSql(suForm.getSrchBgnReg())).append("'");
							ssb.append(" AND CONVERT(VARCHAR(8),t1.reg_datim,112) <= '").append(escapeSql(suForm.getSrchEndReg())).append("'");
						}
					}
				}

				if (!ValidateUtil.isEmpty(suForm.getSrchKey())) {
					// The first term opens the group with AND ( and later terms join with OR; the
					// group is closed once after the loop. For example, types Subj,Nick with key k
					// give AND ( (t1.bltn_subj LIKE '%k%') OR (t1.user_nick LIKE '%k%')).
					// Unrecognised tokens add nothing, and with no match no group is added.
					boolean isFirst = true;
					for (int i=0; i<srchTypes.length; i++) {
						if ("Cntt".equals(srchTypes[i])) {
							ssb.append((isFirst) ? " AND (" : " OR").append(" (t2.bltn_cntt LIKE '%").append(escapeSql(suForm.getSrchKey())).append("%')");
							isFirst = false;
						} else if ("Atch".equals(srchTypes[i])) {
							ssb.append((isFirst) ? " AND (" : " OR").append(" (t3.file_nm LIKE '%").append(escapeSql(suForm.getSrchKey())).append("%')");
							isFirst = false;
						} else if ("Subj".equals(srchTypes[i])) {
							ssb.append((isFirst) ? " AND (" : " OR").append(" (t1.bltn_subj LIKE '%").append(escapeSql(suForm.getSrchKey())).append("%')");
							isFirst = false;
						} else if ("Nick".equals(srchTypes[i])) {
							ssb.append((isFirst) ? " AND (" : " OR").append(" (t1.user_nick LIKE '%").append(escapeSql(suForm.getSrchKey())).append("%')");
							isFirst = false;
						}
					}
					if (!isFirst) {
						ssb.append(")");
					}
				}
			}
			if (!ValidateUtil.isEmpty(suForm.getBoardNm())) {
				ssb.append(" AND t4.board_nm LIKE '%").append(escapeSql(suForm.getBoardNm())).append("%'");
			}
			if (!ValidateUtil.isEmpty(suForm.getCmntNm())) {
				ssb.append(" AND t5.cmnt_nm LIKE '%").append(escapeSql(suForm.getCmntNm())).append("%'");
			}

			sb.setLength(0);
			sb.append("SELECT COUNT(t1.board_id)");
			sb.append(fsb);
			// The always-true condition lets every part of ssb begin with AND.
			sb.append(" WHERE t1.board_id=t1.board_id");		// Dummy
			sb.append(ssb);
			// Logs the full count SQL at info level, including the inlined search values.
			logger.info(new StringBuilder("COUNT=[[").append(sb.toString()).append("]]").toString());
			pstmt = conn.prepareStatement(sb.toString());
			if (!EVSubject.getUserInfo().getHasAdminRole()) {
				pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));
			}
			logger.info(new StringBuilder("count BEG=[").append(System.currentTimeMillis()).append("]").toString());
			rslt = pstmt.executeQuery();
			// next() is called without a check because a COUNT without GROUP BY always returns
			// exactly one row.
			rslt.next();
			suForm.setTotalSize(rslt.getInt(1));
			logger.info(new StringBuilder("count END=[").append(System.currentTimeMillis()).append("]").toString());
			rslt.close();
			pstmt.close();

			// 페이지별
			int srnum = 0;
			int ernum = 0;
			// Same defaults and window as getCafeList: page 0 becomes 1, size 0 becomes 10, and
			// page 2 of size 10 covers rows 11 to 20.
			if (suForm.getPageNo() == 0) {
				suForm.setPageNo(1);
			}
			if (suForm.getPageSize() == 0) {
				suForm.setPageSize(10);
			}
			srnum = (suForm.getPageNo() == 1) ? 1 : suForm.getPageNo() * suForm.getPageSize() - suForm.getPageSize() + 1;
			ernum = srnum + suForm.getPageSize() - 1;

			// The page query selects board_nm, cmnt_nm and the post content, so any of these joins
			// skipped for the count is added now. Being inner joins, they also require a matching
			// language row and content row for each listed post.
			if (ValidateUtil.isEmpty(suForm.getCmntNm())) {
				fsb.append(" JOIN cmnt_lang t5 ON t5.cmnt_id=SUBSTRING(t1.board_id,1,19) AND t5.lang_knd='").append(escapeSql(suForm.getLangKnd())).append("'");
			}
			if (ValidateUtil.isEmpty(suForm.getBoardNm())) {
				fsb.append(" JOIN board_lang t4 ON t4.board_id=t1.board_id AND t4.lang_knd='").append(escapeSql(suForm.getLangKnd())).append("'");
			}
			// The content join is added only if the search has not already added it, checked by
			// looking for the table name in the fragment.
			if (fsb.toString().indexOf("bltn_cafe_cntt") == -1) {
				fsb.append(" JOIN bltn_cafe_cntt t2 ON t2.board_id=t1.board_id AND t2.bltn_no=t1.bltn_no");
			}

			// 서브쿼리
			sb.setLength(0);
			sb.append("SELECT r1.* FROM");
			// TOP(ernum) caps the numbered rows at the page's last row, and ordering by bltn_gn
			// then bltn_gq, both descending, fixes the numbering. For example, page 3 of size 10
			// numbers at most 30 rows and keeps rows 21 to 30.
			sb.append(new StringBuilder(" ( SELECT TOP(").append(ernum).append(") ROW_NUMBER() OVER(ORDER BY t1.bltn_gn DESC, t1.bltn_gq DESC) AS rnum,").toString());
			sb.append(" t1.board_id, t1.bltn_no, t1.bltn_subj, t2.bltn_cntt, t1.user_nick, t1.reg_datim, t1.bltn_read_cnt, t4.board_nm, t5.cmnt_id, t5.cmnt_nm");
			// Admins get two extra trailing columns, which the mapping loop reads last.
			if (EVSubject.getUserInfo().getHasAdminRole()) {
				sb.append(", t6.domain_id, t7.domain_nm");
			}
			sb.append(fsb.toString());
			sb.append(" WHERE t1.board_id=t1.board_id");		// Dummy
			sb.append(ssb.toString());
			sb.append(" ) r1");
			sb.append(new StringBuilder(" WHERE r1.rnum between ").append(srnum).append(" AND ").append(ernum).toString());

			pstmt = conn.prepareStatement(sb.toString());
			if (!EVSubject.getUserInfo().getHasAdminRole()) {
				pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));
			}
			rslt = pstmt.executeQuery();

			// One VO is reused as a formatter for every row; each value is set and read back
			// before the next row overwrites it.
			BulletinVO tmpBltnVO = new BulletinVO();
			while (rslt.next()) {
				Map bltnMap = new HashMap();
				int idx = 0;
				// Columns are read by position in SELECT order starting at rnum, so any change to
				// the column list must be mirrored here.
				bltnMap.put("rnum",rslt.getString(++idx));
				bltnMap.put("boardId",rslt.getString(++idx));
				bltnMap.put("bltnNo",rslt.getString(++idx));

				tmpBltnVO.setBltnSubj(rslt.getString(++idx));
				bltnMap.put("bltnSubj", tmpBltnVO.getBltnSubj());
				bltnMap.put("bltnOrgSubj", tmpBltnVO.getBltnOrgSubj());

				// The content is set on the VO and read back through its 50-length ellipsis
				// getters, in both the processed and the original form.
				tmpBltnVO.setBltnCntt(rslt.getString(++idx), true);
				bltnMap.put("bltnCntt", tmpBltnVO.getBltnCnttEllipsis(50));
				bltnMap.put("bltnOrgCntt", tmpBltnVO.getBltnOrgCnttEllipsis(50));

				bltnMap.put("userNick",rslt.getString(++idx));

				tmpBltnVO.setRegDatim(rslt.getTimestamp(++idx));
				bltnMap.put("regDatimF",tmpBltnVO.getRegDatimF());
				bltnMap.put("regDatimSF",tmpBltnVO.getRegDatimSF());

				bltnMap.put("bltnReadCnt",rslt.getString(++idx));
				bltnMap.put("boardNm",rslt.getString(++idx));
				bltnMap.put("cmntId",rslt.getString(++idx));
				bltnMap.put("cmntNm",rslt.getString(++idx));
				if (EVSubject.getUserInfo().getHasAdminRole()) {
					bltnMap.put("domainId",rslt.getString(++idx));
					bltnMap.put("domainNm",rslt.getString(++idx));
				}
				bltnList.add(bltnMap);
			}
		} catch (Exception e) {
			logger.error("SuperDAO.getCafeBltnList",e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
		logger.info("END::SuperDAO.getCafeBltnList()");
		return bltnList;
	}

	/**
	 * 카페 댓글 목록 조회
	 */
	@Override
	public List getCafeMemoList(SuperForm suForm, ConnectionContext connCtxt) throws BaseException {
		// Same count-then-page flow as getCafeBltnList, but over bltn_cafe_memo. Only content and
		// nickname terms use the key; the date range and name filters work the same way; pages are
		// ordered by memo_gn then memo_gq, both descending. No content table is joined because
		// memo_cntt is on the comment row itself.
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
			fsb.append(" FROM bltn_cafe_memo t1");
			if (!ValidateUtil.isEmpty(suForm.getBoardNm())) {
				fsb.append(" JOIN board_lang t4 ON t4.board_id=t1.board_id AND t4.lang_knd='").append(escapeSql(suForm.getLangKnd())).append("'");
			}
			if (!ValidateUtil.isEmpty(suForm.getCmntNm())) {
				fsb.append(" JOIN cmnt_lang t5 ON t5.cmnt_id=SUBSTRING(t1.board_id,1,19) AND t5.lang_knd='").append(escapeSql(suForm.getLangKnd())).append("'");
			}
			if (!EVSubject.getUserInfo().getHasAdminRole()) {
				// As in the post list, the non-admin domain id is the only placeholder.
				fsb.append(" JOIN community t6 ON t6.cmnt_id=SUBSTRING(t1.board_id,1,19) AND t6.domain_id=?");
			} else {
				fsb.append(" JOIN community t6 ON t6.cmnt_id=SUBSTRING(t1.board_id,1,19)");
				fsb.append(" JOIN domain_lang t7 ON t7.domain_id=t6.domain_id AND t7.lang_knd='").append(escapeSql(suForm.getLangKnd())).append("'");
			}
			if (!ValidateUtil.isEmpty(suForm.getSrchType())) {
				String[] srchTypes = suForm.getSrchType().split(",");

				// 등록일시
				for (int i=0; i<srchTypes.length; i++) {
					if ("RegD".equals(srchTypes[i])) {
						if (!ValidateUtil.isEmpty(suForm.getSrchBgnReg()) && !ValidateUtil.isEmpty(suForm.getSrchEndReg())) {
							ssb.append(" AND CONVERT(VARCHAR(8),t1.reg_datim,112) >= '").append(escapeSql(suForm.getSrchBgnReg())).append("'");
							ssb.append(" AND CONVERT(VARCHAR(8),t1.reg_datim,112) <= '").append(escapeSql(suForm.getSrchEndReg())).append("'");
						}
					}
				}

				if (!ValidateUtil.isEmpty(suForm.getSrchKey())) {
					boolean isFirst = true;
					for (int i=0; i<srchTypes.length; i++) {
						if ("Cntt".equals(srchTypes[i])) {
							// Key terms are ORed together inside one AND group; for example,
							// Cntt,Nick with key k gives AND ( (t1.memo_cntt LIKE '%k%') OR
							// (t1.user_nick LIKE '%k%')).
							ssb.append((isFirst) ? " AND (" : " OR").append(" (t1.memo_cntt LIKE '%").append(escapeSql(suForm.getSrchKey())).append("%')");
							isFirst = false;
						} else if ("Nick".equals(srchTypes[i])) {
							ssb.append((isFirst) ? " AND (" : " OR").append(" (t1.user_nick LIKE '%").append(escapeSql(suForm.getSrchKey())).append("%')");
							isFirst = false;
						}
					}
					if (!isFirst) {
						ssb.append(")");
					}
				}
			}
			if (!ValidateUtil.isEmpty(suForm.getBoardNm())) {
				ssb.append(" AND t4.board_nm LIKE '%").append(escapeSql(suForm.getBoardNm())).append("%'");
			}
			if (!ValidateUtil.isEmpty(suForm.getCmntNm())) {
				ssb.append(" AND t5.cmnt_nm LIKE '%").append(escapeSql(suForm.getCmntNm())).append("%'");
			}

			sb.setLength(0);
			sb.append("SELECT COUNT(t1.board_id)");
			sb.append(fsb);
			sb.append(" WHERE t1.board_id=t1.board_id");		// Dummy
			sb.append(ssb);
			logger.info(new StringBuilder("COUNT=[[").append(sb.toString()).append("]]").toString());
			pstmt = conn.prepareStatement(sb.toString());
			if (!EVSubject.getUserInfo().getHasAdminRole()) {
				pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));
			}
			logger.info(new StringBuilder("count BEG=[").append(System.currentTimeMillis()).append("]").toString());
			rslt = pstmt.executeQuery();
			rslt.next();
			suForm.setTotalSize(rslt.getInt(1));
			logger.info(new StringBuilder("count END=[").append(System.currentTimeMillis()).append("]").toString());
			rslt.close();
			pstmt.close();

			// 페이지별
			int srnum = 0;
			int ernum = 0;
			if (suForm.getPageNo() == 0) {
				suForm.setPageNo(1);
			}
			if (suForm.getPageSize() == 0) {
				suForm.setPageSize(10);
			}
			// Page window example: page 4 of size 20 gives 4*20-20+1 = 61 through 80, and TOP
			// below caps the numbering at 80.
			srnum = (suForm.getPageNo() == 1) ? 1 : suForm.getPageNo() * suForm.getPageSize() - suForm.getPageSize() + 1;
			ernum = srnum + suForm.getPageSize() - 1;

			// Language joins skipped for the count are added here for the board_nm and cmnt_nm
			// columns of the page query.
			if (ValidateUtil.isEmpty(suForm.getCmntNm())) {
				fsb.append(" JOIN cmnt_lang t5 ON t5.cmnt_id=SUBSTRING(t1.board_id,1,19) AND t5.lang_knd='").append(escapeSql(suForm.getLangKnd())).append("'");
			}
			if (ValidateUtil.isEmpty(suForm.getBoardNm())) {
				fsb.append(" JOIN board_lang t4 ON t4.board_id=t1.board_id AND t4.lang_knd='").append(escapeSql(suForm.getLangKnd())).append("'");
			}

			// 서브쿼리
			sb.setLength(0);
			sb.append("SELECT r1.* FROM");
			sb.append(new StringBuilder(" ( SELECT TOP(").append(ernum).append(") ROW_NUMBER() OVER(ORDER BY t1.memo_gn DESC, t1.memo_gq DESC) AS rnum,").toString());
			sb.append(" t1.board_id, t1.bltn_no, t1.memo_seq, t1.memo_cntt, t1.user_nick, t1.reg_datim, t1.bad_cnt, t4.board_nm, t5.cmnt_id, t5.cmnt_nm");
			if (EVSubject.getUserInfo().getHasAdminRole()) {
				sb.append(", t6.domain_id, t7.domain_nm");
			}
			sb.append(fsb.toString());
			sb.append(" WHERE t1.board_id=t1.board_id");		// Dummy
			sb.append(ssb.toString());
			sb.append(" ) r1");
			sb.append(new StringBuilder(" WHERE r1.rnum between ").append(srnum).append(" AND ").append(ernum).toString());

			pstmt = conn.prepareStatement(sb.toString());
			if (!EVSubject.getUserInfo().getHasAdminRole()) {
				pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));
			}
			rslt = pstmt.executeQuery();

			BltnMemoVO tmpMemoVO = new BltnMemoVO();
			while (rslt.next()) {
				Map memoMap = new HashMap();
				int idx = 0;
				// The positional reads must match the SELECT list: rnum, board, post number, memo
				// sequence, content, nickname, time, bad_cnt, board and cafe names, then the
				// admin-only domain columns.
				memoMap.put("rnum",rslt.getString(++idx));
				memoMap.put("boardId",rslt.getString(++idx));
				memoMap.put("bltnNo",rslt.getString(++idx));
				memoMap.put("memoSeq",rslt.getString(++idx));

				tmpMemoVO.setMemoCntt(rslt.getString(++idx));
				memoMap.put("memoCntt", tmpMemoVO.getMemoCntt());
				memoMap.put("memoOrgCntt", tmpMemoVO.getMemoOrgCntt());

				memoMap.put("userNick",rslt.getString(++idx));

				tmpMemoVO.setRegDatim(rslt.getTimestamp(++idx));
				memoMap.put("regDatimF",tmpMemoVO.getRegDatimF());
				memoMap.put("regDatimSF",tmpMemoVO.getRegDatimSF());

				memoMap.put("badCnt",rslt.getString(++idx));
				memoMap.put("boardNm",rslt.getString(++idx));
				memoMap.put("cmntId",rslt.getString(++idx));
				memoMap.put("cmntNm",rslt.getString(++idx));
				if (EVSubject.getUserInfo().getHasAdminRole()) {
					memoMap.put("domainId",rslt.getString(++idx));
					memoMap.put("domainNm",rslt.getString(++idx));
				}
				memoList.add(memoMap);
			}
		} catch (Exception e) {
			logger.error("SuperDAO.getCafeMemoList",e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
		logger.info("END::SuperDAO.getCafeMemoList()");
		return memoList;
	}

	/**
	 * 추천카페 추가, 순서변경, 삭제
	 */
	@Override
	public void setRcmdCafe(SuperForm suForm, ConnectionContext connCtxt) throws BaseException {
		// Maintains the admin account's favor_type '10' list in cmnt_favor. ins appends a cafe,
		// upd moves it to suForm.getFavorOrder(), and del removes it and shifts the later rows
		// back. upd and del shift neighbouring rows so that a gap-free favor_order sequence stays
		// gap-free; any other cmd does nothing.
		if (logger.isDebugEnabled()) {
			logger.debug("BEGIN::SuperDAO.setRcmdCafe()");
		}
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();
		try {
			conn = connCtxt.getConnection();
			if ("ins".equals(suForm.getCmd())) {
				// ADMIN계정의 추천카페 중복방지
				sb.append("SELECT COUNT(user_id) FROM cmnt_favor WHERE user_id='admin' AND favor_type='10' AND cmnt_id=?");
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setString(1, suForm.getCmntId());
				rslt = pstmt.executeQuery();
				// A duplicate raises the info key cf.info.already.rcmd.cafe, which the
				// BaseException catch below rethrows unchanged instead of turning it into the
				// generic SQL key.
				if (rslt.next() && rslt.getInt(1) > 0) {
					// 이미 추가한 카페
					throw new BaseException("cf.info.already.rcmd.cafe");
				}
				rslt.close();
				pstmt.close();

				// ADMIN계정의 추천카페 추가
				sb.setLength(0);
				sb.append("INSERT INTO cmnt_favor");
				// The new order is the highest favor_order among all type-'10' rows plus one; for
				// example, orders 1, 2 and 3 give 4, and an empty list gives 0+1 = 1. The
				// positional SELECT follows the table's column order.
				sb.append(" SELECT 'admin', '10', ?, (SELECT ISNULL(MAX(favor_order), 0)+1 FROM cmnt_favor WHERE favor_type='10'), GETDATE()");
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setString(1, suForm.getCmntId());
				pstmt.executeUpdate();
			} else if ("upd".equals(suForm.getCmd())) {
				// 현재 순서 읽기
				int curOrder = 0;
				sb.append("SELECT favor_order FROM cmnt_favor WHERE user_id='admin' AND favor_type='10' AND cmnt_id=?");
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setString(1, suForm.getCmntId());
				rslt = pstmt.executeQuery();
				// A cafe that is not in the list leaves curOrder at 0.
				if (rslt.next()) {
					curOrder = rslt.getInt(1);
				}
				rslt.close();
				pstmt.close();

				// 전체 순서 시프트
				if (suForm.getFavorOrder() > curOrder) {
					// 시프트 다운
					sb.setLength(0);
					// Moving later: rows after the old slot, up to and including the new slot,
					// move up one place. For example, old 2 and new 4 turn 3 and 4 into 2 and 3,
					// which frees 4.
					sb.append("UPDATE cmnt_favor SET favor_order=favor_order-1 WHERE user_id='admin' AND favor_type='10' AND favor_order>? AND favor_order<=?");
					pstmt = conn.prepareStatement(sb.toString());
					pstmt.setInt(1, curOrder);
					pstmt.setInt(2, suForm.getFavorOrder());
					pstmt.executeUpdate();
					pstmt.close();
				} else if (suForm.getFavorOrder() < curOrder) {
					// 시프트 업
					sb.setLength(0);
					// Moving earlier: rows from the new slot up to just before the old one move
					// back one place. For example, old 4 and new 2 turn 2 and 3 into 3 and 4,
					// which frees 2.
					sb.append("UPDATE cmnt_favor SET favor_order=favor_order+1 WHERE user_id='admin' AND favor_type='10' AND favor_order>=? AND favor_order<?");
					pstmt = conn.prepareStatement(sb.toString());
					pstmt.setInt(1, suForm.getFavorOrder());
					pstmt.setInt(2, curOrder);
					pstmt.executeUpdate();
					pstmt.close();
				}

				// 해당카페 순서 적용
				if (curOrder != suForm.getFavorOrder()) {
					sb.setLength(0);
					// Neither shift range includes the cafe's own old slot, so its row is
					// untouched until this update places it; equal old and new orders skip both
					// steps.
					sb.append("UPDATE cmnt_favor SET favor_order=? WHERE user_id='admin' AND favor_type='10' AND cmnt_id=?");
					pstmt = conn.prepareStatement(sb.toString());
					pstmt.setInt(1, suForm.getFavorOrder());
					pstmt.setString(2, suForm.getCmntId());
					pstmt.executeUpdate();
				}
			} else if ("del".equals(suForm.getCmd())) {
				// 현재 순서 읽기
				int curOrder = 0;
				sb.append("SELECT favor_order FROM cmnt_favor WHERE user_id='admin' AND favor_type='10' AND cmnt_id=?");
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setString(1, suForm.getCmntId());
				rslt = pstmt.executeQuery();
				if (rslt.next()) {
					curOrder = rslt.getInt(1);
				}
				rslt.close();
				pstmt.close();

				// 현재 카페 삭제
				sb.setLength(0);
				sb.append("DELETE FROM cmnt_favor WHERE user_id='admin' AND favor_type='10' AND cmnt_id=?");
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setString(1, suForm.getCmntId());
				pstmt.executeUpdate();
				pstmt.close();

				// 순서 시프트 다운
				if (curOrder > 0) {
					sb.setLength(0);
					// Rows after the removed slot move back one place; for example, removing 2
					// from 1..4 renumbers 3 and 4 as 2 and 3. A cafe not in the list gives
					// curOrder 0, so only the delete runs.
					sb.append("UPDATE cmnt_favor SET favor_order=favor_order-1 WHERE user_id='admin' AND favor_type='10' AND favor_order>?");
					pstmt = conn.prepareStatement(sb.toString());
					pstmt.setInt(1, curOrder);
					pstmt.executeUpdate();
				}
			}
		} catch (BaseException be) {
			// Business errors pass through with their own message key.
			throw be;
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("SuperDAO.setRcmdCafe()", e);
			}
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("END::SuperDAO.setRcmdCafe()");
		}
	}

	/**
	 * 휴면카페 처리
	 */
	@Override
	public void setCloseCafe(ConnectionContext connCtxt) throws BaseException {
		// Batch step that moves communities in cmnt_state '13' to state '16' when their last
		// update is at least the configured number of notice days old. A community is skipped if
		// it still has counted members and a post or comment by a state '20' member since the
		// deferral cutoff. Every statement is prepared once before the scan and rebound for each
		// community. Each closure also copies the community's latest cmnt_close row as a new
		// history entry.
		if (logger.isInfoEnabled()) {
			logger.info("BEGIN::SuperDAO.setCloseCafe()");
		}
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement updPstmt = null;
		PreparedStatement cmntPstmt = null;
		PreparedStatement mmbrPstmt = null;
		PreparedStatement bltnPstmt = null;
		PreparedStatement memoPstmt = null;
		ResultSet cmntRslt = null;
		ResultSet mmbrRslt = null;
		ResultSet bltnRslt = null;
		ResultSet memoRslt = null;
		StringBuffer sb = new StringBuffer();
		int idx = 0;
		try {
			conn = connCtxt.getConnection();

			// 공지일자 얻기
			Calendar noticeD = Calendar.getInstance();
			// Notice cutoff: today minus cafe.close.notice.days, as yyyyMMdd text. For example,
			// with 30 days, candidates are those last updated 30 or more days ago.
			noticeD.add(Calendar.DAY_OF_MONTH, (-1 * Enview.getConfiguration().getInt("cafe.close.notice.days")));
			String noticeS = FormatUtil.getDateF(noticeD.getTime(), "yyyyMMdd");

			// 유보일자 얻기
			Calendar deferedD = Calendar.getInstance();
			// The deferral cutoff lies further back, by the notice days plus
			// cafe.close.defered.days. For example, 30 and 15 give 45 days ago, and a qualifying
			// post or comment updated since then keeps the community open.
			deferedD.add(Calendar.DAY_OF_MONTH, (-1 * (Enview.getConfiguration().getInt("cafe.close.notice.days")
															+ Enview.getConfiguration().getInt("cafe.close.defered.days"))));
			String deferedS = FormatUtil.getDateF(deferedD.getTime(), "yyyyMMdd");

			// 카페 상태정보 변경문구 미리 생성
			updPstmt = conn.prepareStatement("UPDATE community SET cmnt_state=?, upd_user_id=?, upd_datim=? WHERE cmnt_id=?");

			// 종료처리문구 미리생성
			sb.setLength(0);
			// Copies the latest cmnt_close row of the community with a new timestamp, 'system' and
			// state '16'. The column order must match the table, and a community with no earlier
			// cmnt_close row gets no history row because the SELECT returns nothing.
			sb.append("INSERT INTO cmnt_close");
			sb.append(" SELECT cmnt_id, GETDATE(), 'system', '16', force_yn, close_reason, close_remark");
			sb.append(" FROM cmnt_close");
			sb.append(" WHERE cmnt_id=? AND reg_datim=(SELECT MAX(reg_datim) FROM cmnt_close WHERE cmnt_id=?)");
			pstmt = conn.prepareStatement(sb.toString());

			// 카페게시물 확인문구 미리 생성 (카페멤버 확인과 동일 조건 필요)
			sb.setLength(0);
			// Counts posts of the community (first 19 characters of board_id) updated on or after
			// the deferral cutoff by users whose cmnt_mmbr state_flag is '20'; the cutoff is
			// inlined as a literal.
			sb.append("SELECT COUNT(a.board_id) FROM bltn_cafe a");
			sb.append(" WHERE SUBSTRING(a.board_id,1,19)=?");
			sb.append(" AND CONVERT(VARCHAR(8),a.upd_datim,112)>='").append(deferedS).append("'");
			sb.append(" AND EXISTS(SELECT user_id FROM cmnt_mmbr b"		// 정상멤버만 대상으로 함
						+ " WHERE b.cmnt_id=SUBSTRING(a.board_id,1,19) AND b.user_id=a.user_id AND b.state_flag='20')");
			bltnPstmt = conn.prepareStatement(sb.toString());

			// 카페게시물 댓글 확인문구 미리 생성 (카페멤버 확인과 동일 조건 필요)
			sb.setLength(0);
			// The same activity test, run over comments in bltn_cafe_memo.
			sb.append("SELECT COUNT(a.board_id) FROM bltn_cafe_memo a");
			sb.append(" WHERE SUBSTRING(a.board_id,1,19)=?");
			sb.append(" AND CONVERT(VARCHAR(8),a.upd_datim,112)>='").append(deferedS).append("'");
			sb.append(" AND EXISTS(SELECT user_id FROM cmnt_mmbr b"		// 정상멤버만 대상으로 함
						+ " WHERE b.cmnt_id=SUBSTRING(a.board_id,1,19) AND b.user_id=a.user_id AND b.state_flag='20')");
			memoPstmt = conn.prepareStatement(sb.toString());

			// 카페멤버 확인문구 미리 생성
			mmbrPstmt = conn.prepareStatement("SELECT COUNT(user_id) FROM cmnt_mmbr WHERE cmnt_id=? AND state_flag='20' AND mmbr_grd!='X'");

			// 대상 카페 얻기
			cmntPstmt = conn.prepareStatement(new StringBuilder("SELECT cmnt_id FROM community")
																	.append(" WHERE cmnt_state='13' AND CONVERT(VARCHAR(8),upd_datim,112)<='").append(noticeS).append("'").toString());
			// Candidates are state '13' rows whose upd_datim, as yyyyMMdd text, is on or before
			// the notice cutoff.
			cmntRslt = cmntPstmt.executeQuery();
			while (cmntRslt.next()) {
				// A community closes by default; only recent activity by members can clear this
				// flag.
				boolean canClose = true;

				// 1. 정규멤버수 읽어서 카페멤버가 1명 이상인 경우 유보상태 변경을 위해 
				mmbrPstmt.setString(1, cmntRslt.getString(1));
				mmbrRslt = mmbrPstmt.executeQuery();
				// If no member is counted (state_flag '20' and a grade other than X), the activity
				// checks are skipped and the community closes. If members exist, either a recent
				// post or a recent comment defers the closure.
				if (mmbrRslt.next() && mmbrRslt.getInt(1) > 0) {
					// 2. 유보일자 이후 수정된 글이나 댓글이 1개 이상 있는 경우 유보
					// 2-1. 게시물

					bltnPstmt.setString(1, cmntRslt.getString(1));
					bltnRslt = bltnPstmt.executeQuery();
					if (bltnRslt.next() && bltnRslt.getInt(1) > 0) {
						canClose = false;
					}
					bltnRslt.close();

					// 2-2. 댓글

					memoPstmt.setString(1, cmntRslt.getString(1));
					memoRslt = memoPstmt.executeQuery();
					if (memoRslt.next() && memoRslt.getInt(1) > 0) {
						canClose = false;
					}
					memoRslt.close();
				}
				mmbrRslt.close();


				// 유보조건이 해당되지 않으면 휴면처리
				if (canClose) {
					idx = 0;
					updPstmt.setString(++idx, "16");
					updPstmt.setString(++idx, "system");
					// The state row is stamped with the JVM clock, while the history insert below
					// stamps GETDATE() on the database.
					updPstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
					updPstmt.setString(++idx, cmntRslt.getString(1));
					updPstmt.executeUpdate();

					// 종료이력 추가
					idx = 0;
					// Both placeholders take the community id: one for the row filter and one for
					// the MAX(reg_datim) subquery.
					pstmt.setString(++idx, cmntRslt.getString(1));
					pstmt.setString(++idx, cmntRslt.getString(1));
					pstmt.executeUpdate();
				}
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("SuperDAO.setCloseCafe()", e);
			}
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(cmntRslt);
			close(mmbrRslt);
			close(bltnRslt);
			close(memoRslt);
			close(pstmt);
			close(updPstmt);
			close(cmntPstmt);
			close(mmbrPstmt);
			close(bltnPstmt);
			close(memoPstmt);
		}
		if (logger.isInfoEnabled()) {
			logger.info("END::SuperDAO.setCloseCafe()");
		}
	}

	/**
	 * 카페멤버 정리
	 */
	@Override
	public void setDeleteMmbr(ConnectionContext connCtxt) throws BaseException {
		// Batch step that removes cafe memberships whose cmnt_mmbr state_flag is 23, 21, 50 or 51
		// and whose state_datim is older than cafe.mmbr.keeping.days. For each cafe and user pair
		// it deletes security grade links and permissions, and if configured passes the user's
		// posts to AdminDAO.moveBulletin with cmd DELETE. It then removes registration answers,
		// hints, type-'20' favorites and finally the cmnt_mmbr row itself. Per-row statements are
		// prepared once and rebound inside the loop.
		if (logger.isInfoEnabled()) {
			logger.info("BEGIN::SuperDAO.setDeleteMmbr()");
		}
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement sguPstmt = null;
		PreparedStatement spPstmt = null;
		PreparedStatement bltnPstmt = null;
		PreparedStatement mmbrPstmt = null;
		PreparedStatement qstnPstmt = null;
		PreparedStatement hintPstmt = null;
		PreparedStatement favorPstmt = null;
		ResultSet rslt = null;
		ResultSet bltnRslt = null;
		StringBuffer sb = new StringBuffer();
		try {
			conn = connCtxt.getConnection();

			// 게시물 삭제 여부
			boolean deleteBltn = Enview.getConfiguration().getBoolean("cafe.mmbr.bltn.delete");

			// 유보일자 얻기
			Calendar keepD = Calendar.getInstance();
			// The cutoff is today minus the keeping days, as yyyyMMdd text; a member whose
			// state_datim falls on or before it is purged.
			keepD.add(Calendar.DAY_OF_MONTH, (-1 * Enview.getConfiguration().getInt("cafe.mmbr.keeping.days")));
			String keepS = FormatUtil.getDateF(keepD.getTime(), "yyyyMMdd");

			// 등급 및 권한 삭제
			sb.setLength(0);
			// Removes the user's links to 'g' principals whose short_path starts with /cmntId/;
			// the user is found as the 'U' principal whose short_path equals the user id.
			sb.append("DELETE FROM security_grade_user");
			sb.append(" WHERE grade_id IN (SELECT principal_id FROM security_principal WHERE principal_type='g' AND short_path LIKE ?)");
			sb.append(" AND user_id=(SELECT principal_id FROM security_principal WHERE principal_type='U' AND short_path=?)");
			sguPstmt = conn.prepareStatement(sb.toString());
			sb.setLength(0);
			// Removes the user's res_type 5 permissions whose res_url starts with the cafe id.
			sb.append("DELETE FROM security_permission");
			sb.append(" WHERE principal_id=(SELECT principal_id FROM security_principal WHERE principal_type='U' AND short_path=?)");
			sb.append(" AND res_type=5 AND res_url LIKE ?");
			spPstmt = conn.prepareStatement(sb.toString());

			AdminDAO adminDAO = (AdminDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");
			AdminBoardForm abForm = new AdminBoardForm();
			// The board form and the post query are set up only when cafe.mmbr.bltn.delete is
			// true. The same form is reused for every post, with only the board id and selected
			// item replaced.
			if (deleteBltn) {
				// 게시물 삭제 준비
				abForm.setCmd("DELETE");
				// The upload path from Constants goes into the form, so the admin DAO receives it
				// with each post.
				String upload = Constants.getUploadPath();
				abForm.setUploadPath(upload);
				bltnPstmt = conn.prepareStatement("SELECT board_id, bltn_no FROM bltn_cafe WHERE board_id LIKE ? AND user_id=? ORDER BY board_id");
			}

			// 등록질문 답변 삭제
			qstnPstmt = conn.prepareStatement("DELETE FROM cmnt_reg_qstn_rslt WHERE cmnt_id=? AND user_id=?");

			// 패스워드 힌트 삭제
			hintPstmt = conn.prepareStatement("DELETE FROM cmnt_hint WHERE cmnt_id=? AND user_id=?");

			// 즐겨찾기 삭제
			favorPstmt = conn.prepareStatement("DELETE FROM cmnt_favor WHERE user_id=? AND favor_type='20' AND cmnt_id=?");

			// 카페멤버 삭제
			mmbrPstmt = conn.prepareStatement("DELETE FROM cmnt_mmbr WHERE cmnt_id=? AND user_id=?");

			// 대상 카페멤버 얻기
			sb.setLength(0);
			sb.append("SELECT cmnt_id, user_id FROM cmnt_mmbr");
			sb.append(" WHERE state_flag IN ('23','21','50','51')");
			sb.append(" AND CONVERT(VARCHAR(8),state_datim,112)<='").append(keepS).append("'");
			logger.info(sb.toString());
			pstmt = conn.prepareStatement(sb.toString());

			// Candidate members are selected once, and the deletes below run while this result set
			// is still being read.
			rslt = pstmt.executeQuery();
			while (rslt.next()) {
				String cmntId = rslt.getString(1);
				String userId = rslt.getString(2);

				// For example, cafe C1 gives the grade path pattern /C1/%, while the permission
				// and post patterns use C1% without slashes.
				sguPstmt.setString(1, new StringBuilder("/").append(cmntId).append("/%").toString());
				sguPstmt.setString(2, userId);
				sguPstmt.executeUpdate();

				spPstmt.setString(1, userId);
				spPstmt.setString(2, new StringBuilder(String.valueOf(cmntId)).append("%").toString());
				spPstmt.executeUpdate();

				if (deleteBltn) {
					bltnPstmt.setString(1, new StringBuilder(String.valueOf(cmntId)).append("%").toString());
					bltnPstmt.setString(2, userId);
					bltnRslt = bltnPstmt.executeQuery();
					// Each post is handed over separately: its board_id and bltn_no become the
					// form's board id and its single selected item.
					while (bltnRslt.next()) {
						abForm.setBoardId(bltnRslt.getString("board_id"));
						abForm.setSelectedItems(bltnRslt.getString("bltn_no"));
						adminDAO.moveBulletin(abForm, connCtxt);
					}
				}

				qstnPstmt.setString(1, cmntId);
				qstnPstmt.setString(2, userId);
				qstnPstmt.executeUpdate();

				hintPstmt.setString(1, cmntId);
				hintPstmt.setString(2, userId);
				hintPstmt.executeUpdate();

				favorPstmt.setString(1, userId);
				favorPstmt.setString(2, cmntId);
				favorPstmt.executeUpdate();

				// The member row is deleted last, after every dependent row of the same cafe and
				// user.
				mmbrPstmt.setString(1, cmntId);
				mmbrPstmt.setString(2, userId);
				mmbrPstmt.executeUpdate();
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("SuperDAO.setDeleteMmbr()", e);
			}
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(bltnRslt);
			close(pstmt);
			close(sguPstmt);
			close(spPstmt);
			close(bltnPstmt);
			close(mmbrPstmt);
			close(qstnPstmt);
			close(hintPstmt);
			close(favorPstmt);
		}
		if (logger.isInfoEnabled()) {
			logger.info("END::SuperDAO.setDeleteMmbr()");
		}
	}

	/**
	 * SQL 문자열 리터럴에 넣을 값의 작은따옴표를 이스케이프
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside its quoted SQL literal; for example,
		// it's becomes it''s. A null value returns null, which StringBuffer.append writes as the
		// text null.
		return value == null ? null : value.replace("'", "''");
	}

}
