/*
 * Reads and updates cafe data: community rows, board and mileage defaults, member-grade codes, the
 * recommended-cafe order, soft-deleted menus, decoration settings and image files. It also runs
 * two batch jobs, one that closes idle cafes and one that purges departed members. Each method
 * that takes a ConnectionContext borrows its connection and releases only the statements and
 * result sets it opened, so no method here commits or closes the connection, and several calls can
 * share it. Failures are logged and rethrown as BaseException under mm.error.sql.problem unless a
 * method raises its own message key. List methods first run a COUNT query that sets the form's
 * totalSize, then fetch one numbered page, and the current user's admin role decides whether rows
 * are limited to the user's domain or joined to domain_lang by language.
 */
package com.nortedor.encola.cafe.dao;

import com.nortedor.enboard.cache.CacheMngr;
import com.nortedor.enboard.dao.AdminDAO;
import com.nortedor.enboard.dao.BaseDAO;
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
import com.nortedor.enboard.vo.ParamMap;
import com.nortedor.encola.cafe.form.EditorForm;
import com.nortedor.encola.cafe.form.FileUploadForm;
import com.nortedor.encola.cafe.form.SuperForm;
import com.nortedor.encola.cafe.form.SysopForm;
import com.nortedor.encola.common.vo.CmntCloseVO;
import com.nortedor.encola.common.vo.CmntMenuLangVO;
import com.nortedor.encola.common.vo.CmntMenuVO;
import com.nortedor.encola.common.vo.CommunityVO;
import com.nortedor.encola.common.vo.DecoInfoVO;
import com.nortedor.enview.Enview;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.DAOFactory;
import com.nortedor.enview.security.EVSubject;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.CRC32;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.multipart.MultipartFile;

/**
 * No method here is abstract, so instances can be used directly; a subclass can change the SQL
 * date expression through the protected sysDateSql field.
 */
public class AbstractSuperDAO extends BaseDAO implements SuperDAO {
	/**
	 * The logger is keyed to the runtime class, so a subclass instance logs these inherited
	 * methods under the subclass name.
	 */
	private Log log = LogFactory.getLog(this.getClass());
	/**
	 * SQL text that is pasted into several INSERT and UPDATE statements to stamp the database's
	 * current time. It is protected and not final, so a subclass can swap in another dialect's
	 * expression before any statement is built. Methods that bind a Timestamp instead use the
	 * application server's clock, so the two kinds of stamp can differ slightly.
	 */
	protected String sysDateSql = "SYSDATE";

	/**
	 * 해당 회원의 최근 방문 사랑방 정보를 갱신한다.
	 */
	public void setRecentCafe(String cmntId, String userId, ConnectionContext connCtxt) throws BaseException {

		if (log.isInfoEnabled()) log.info("BEGIN::SuperDAO.setRecentCafe()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean already = false;
		int idx = 0;

		try {
			// The connection belongs to the context and stays open after this method; only rs and
			// pstmt are released in finally.
			conn = connCtxt.getConnection();

			// 해당 회원의 최근 방문 사랑방 목록에 이미 있는지 조사한다.
			pstmt = conn.prepareStatement("SELECT COUNT(cmnt_id) FROM cmnt_favor WHERE user_id=? AND favor_type='30' AND cmnt_id=?");
			// idx counts bind positions and is reset to 0 before each statement that reuses it.
			pstmt.setString(++idx, userId);
			pstmt.setString(++idx, cmntId);
			rs = pstmt.executeQuery();
			// COUNT always yields one row, so the flag depends only on whether this user already
			// has a favor_type '30' row for the cafe; it decides between the UPDATE and the INSERT
			// below.
			if (rs.next() && rs.getInt(1) > 0) already = true;
			rs.close();
			pstmt.close();

			// 최근 방문 정보를 갱신하거나 새로 등록한다.
			if (already) {
				pstmt = conn.prepareStatement("UPDATE cmnt_favor SET access_datim=? WHERE user_id=? AND favor_type='30' AND cmnt_id=?");
				idx = 0;
				// Refreshing access_datim with the JVM clock makes this cafe the newest entry,
				// which keeps it away from the oldest-first trim below.
				pstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(++idx, userId);
				pstmt.setString(++idx, cmntId);
				pstmt.executeUpdate();
				pstmt.close();
			} else {
				// INSERT ... SELECT FROM DUAL gives no column list, so the five values must follow
				// the table's column order: user, type '30', cafe, the constant 1, and the
				// database time from sysDateSql.
				pstmt = conn.prepareStatement("INSERT INTO cmnt_favor SELECT ?,'30',?,1," + sysDateSql + " FROM DUAL");
				idx = 0;
				pstmt.setString(++idx, userId);
				pstmt.setString(++idx, cmntId);
				pstmt.executeUpdate();
				pstmt.close();
			}

			// 최근 방문 사랑방이 30개가 넘으면 오래된 것부터 삭제한다.
			pstmt = conn.prepareStatement("SELECT COUNT(user_id) FROM cmnt_favor WHERE user_id=? AND favor_type='30'");
			pstmt.setString(1, userId);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				// The count runs after the insert, so the new row is included. For example, adding
				// a 31st cafe makes the count 31, which is more than 30 and triggers one trim
				// pass, while a count of exactly 30 keeps everything.
				if (rs.getInt(1) > 30) {
					rs.close();
					pstmt.close();
					// Deletes every type '30' row of this user whose access_datim equals the
					// earliest one. The trim runs once per call, so one row goes unless several
					// rows share that oldest timestamp, in which case all of them go.
					pstmt = conn.prepareStatement("DELETE FROM cmnt_favor"
						+ " WHERE user_id=? AND favor_type='30' AND access_datim = (SELECT MIN(access_datim) FROM cmnt_favor WHERE user_id=? AND favor_type='30')");
					pstmt.setString(1, userId);
					pstmt.setString(2, userId);
					pstmt.executeUpdate();
					pstmt.close();
				}
			}
		} catch (Exception e) {
			// Every failure, including SQL errors, is logged with its cause and then replaced by a
			// BaseException that carries only the message key, so callers never see the
			// SQLException itself.
			if (log.isErrorEnabled()) log.error("SuperDAO.setRecentCafe()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rs);
			close(pstmt);
		}
		if (log.isInfoEnabled()) log.info("END::SuperDAO.setRecentCafe()");

	}


	/**
	 * 해당 사랑방 회원의 방문 마일리지를 적립하고 방문수를 업데이트한다.
	 */
	public void setMmbrHit(String cmntId, String userId, ConnectionContext connCtxt) throws BaseException {

		if (log.isDebugEnabled()) log.debug("BEGIN::SuperDAO.setMmbrHit()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		int idx = 0;

		try {
			conn = connCtxt.getConnection();

			// Mileage is credited first through the separately looked-up MileageDAO on the same
			// connection context. If saveMileage throws, control jumps to the catch and the visit
			// count below is not updated.
			MileageDAO mileDAO = (MileageDAO) DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Mileage");
			AdminMileForm amForm = new AdminMileForm();
			// The form carries only the code CF_VISIT and the cafe and user ids; this method sets
			// no point amount itself.
			amForm.setMileCd("CF_VISIT");
			amForm.setCmntId(cmntId);
			amForm.setUserId(userId);
			mileDAO.saveMileage(amForm, connCtxt);

			// NVL turns a NULL visit_cnt into 0 before adding, so a member row that was never
			// counted goes to 1. last_access gets the JVM time. If no cmnt_mmbr row matches the
			// cafe and user, zero rows change and no error is raised.
			pstmt = conn.prepareStatement("UPDATE cmnt_mmbr SET visit_cnt = NVL(visit_cnt, 0) + 1, last_access=? WHERE cmnt_id=? AND user_id=?");
			idx = 0;
			pstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(++idx, cmntId);
			pstmt.setString(++idx, userId);
			pstmt.executeUpdate();

		} catch (Exception e) {
			if (log.isErrorEnabled()) log.error("SuperDAO.setMmbrHit()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(pstmt);
		}
		if (log.isDebugEnabled()) log.debug("END::SuperDAO.setMmbrHit()");

	}

	/**
	 * 해당 사랑방의 방문수를 카운트한다.
	 */
	public void setCmntHit(String cmntId, ConnectionContext connCtxt) throws BaseException {

		if (log.isDebugEnabled()) log.debug("BEGIN::SuperDAO.setCmntHit()");

		PreparedStatement pstmt = null;

		try {
			// The increment happens inside the UPDATE, so concurrent calls do not overwrite each
			// other's counts. NVL makes a NULL hit_tot become 1, and an unknown cmntId updates
			// nothing without error.
			pstmt = connCtxt.getConnection().prepareStatement("UPDATE community SET hit_tot = NVL(hit_tot, 0) + 1 WHERE cmnt_id=?");
			pstmt.setString(1, cmntId);
			pstmt.executeUpdate();
		} catch (Exception e) {
			if (log.isErrorEnabled()) log.error("SuperDAO.setCmntHit()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(pstmt);
		}
		if (log.isDebugEnabled()) log.debug("END::SuperDAO.setCmntHit()");

	}


	/**
	 * Loads one community row into a CommunityVO, or returns null when no row has that id.
	 */
	public CommunityVO getCommunity(String cmntId, ConnectionContext connCtxt) throws BaseException {

		if (log.isDebugEnabled()) log.debug("BEGIN::SuperDAO.getCommunity()");

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer sb = new StringBuffer();
		CommunityVO cmntVO = null;
		int idx = 0;

		try {
			sb.append("SELECT a.cmnt_id, a.domain_id, a.parent_cmnt_id, a.cmnt_url, a.cmnt_type, a.cmnt_state, a.open_yn, a.reg_type, a.mmbr_def_grd, a.mmbr_grd_icon, a.somo_limit_cnt,");
			sb.append(" a.cmnt_level, a.nm_type, a.cate_id, a.maker_id, a.max_cpct, a.used_cpct, a.mile_tot, a.mmbr_tot, a.hit_tot, a.upd_user_id, a.upd_datim");
			sb.append(" FROM community a");
			sb.append(" WHERE a.cmnt_id=?");

			pstmt = connCtxt.getConnection().prepareStatement(sb.toString());
			pstmt.setString(1, cmntId);
			rs = pstmt.executeQuery();
			// Columns are read by position, so the setter sequence below must follow the SELECT
			// list exactly; adding a column means inserting it at the same place in both.
			idx = 0;
			if (rs.next()) {
				cmntVO = new CommunityVO();

				cmntVO.setCmntId(rs.getString(++idx));
				// domain_id is read as long; JDBC getLong gives 0 for a NULL column, and the same
				// holds for the getInt and getLong counters below.
				cmntVO.setDomainId(rs.getLong(++idx));
				cmntVO.setParentCmntId(rs.getString(++idx));
				cmntVO.setCmntUrl(rs.getString(++idx));
				cmntVO.setCmntType(rs.getString(++idx));
				cmntVO.setCmntState(rs.getString(++idx));
				cmntVO.setOpenYn(rs.getString(++idx));
				cmntVO.setRegType(rs.getString(++idx));
				cmntVO.setMmbrDefGrd(rs.getString(++idx));
				cmntVO.setMmbrGrdIcon(rs.getString(++idx));
				cmntVO.setSomoLimitCnt(rs.getInt(++idx));
				cmntVO.setCmntLevel(rs.getString(++idx));
				cmntVO.setNmType(rs.getString(++idx));
				cmntVO.setCateId(rs.getString(++idx));
				cmntVO.setMakerId(rs.getString(++idx));
				cmntVO.setMaxCpct(rs.getInt(++idx));
				cmntVO.setUsedCpct(rs.getInt(++idx));
				cmntVO.setMileTot(rs.getLong(++idx));
				cmntVO.setMmbrTot(rs.getLong(++idx));
				cmntVO.setHitTot(rs.getLong(++idx));
				cmntVO.setUpdUserId(rs.getString(++idx));
				cmntVO.setUpdDatim(rs.getTimestamp(++idx));
			}

		} catch (Exception e) {
			if (log.isErrorEnabled()) log.error("SuperDAO.getCommunity()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rs);
			close(pstmt);
		}
		if (log.isDebugEnabled()) log.debug("END::SuperDAO.getCommunity()");
		return cmntVO;
	}

	/**
	 * Overwrites a cafe's basic settings from the form. mmbr_grd_icon is always reset to 'a' and
	 * somo_limit_cnt to 0 whatever the form holds, and upd_datim comes from the application server
	 * clock, not from sysDateSql.
	 */
	public void setCafeBase(SuperForm suForm, ConnectionContext connCtxt) throws BaseException {

		if (log.isDebugEnabled()) log.debug("BEGIN::SuperDAO.setCafeBase()");

		PreparedStatement pstmt = null;
		StringBuffer sb = new StringBuffer();
		int idx = 0;

		try {
			sb.append("UPDATE community");
			// The two fixed values are written as SQL literals, so they take no bind positions;
			// the ten binds below start with cmnt_state.
			sb.append(" SET cmnt_state=?, open_yn=?, reg_type=?, mmbr_def_grd=?, mmbr_grd_icon='a',");
			sb.append(" somo_limit_cnt=0, cmnt_level=?, nm_type=?, max_cpct=?, upd_user_id=?, upd_datim=?");
			sb.append(" WHERE cmnt_id=?");

			pstmt = connCtxt.getConnection().prepareStatement(sb.toString());
			idx = 0;
			pstmt.setString(++idx, suForm.getCmntState());
			pstmt.setString(++idx, suForm.getOpenYn());
			pstmt.setString(++idx, suForm.getRegType());
			pstmt.setString(++idx, suForm.getMmbrDefGrd());
			pstmt.setString(++idx, suForm.getCmntLevel());
			pstmt.setString(++idx, suForm.getNmType());
			pstmt.setLong(++idx, suForm.getMaxCpct());
			pstmt.setString(++idx, suForm.getUpdUserId());
			pstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(++idx, suForm.getCmntId());
			pstmt.executeUpdate();
		} catch (Exception e) {
			if (log.isErrorEnabled()) log.error("SuperDAO.setCafeBase()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(pstmt);
		}
		if (log.isDebugEnabled()) log.debug("END::SuperDAO.setCafeBase()");
	}

	/**
	 * Saves one board's display and limit settings, then writes the same settings to the boards
	 * that the cmnt_menu lookup below ties to it, reusing one UPDATE statement for all of them.
	 */
	public void setCafeBoardBase(AdminBoardForm abForm, ConnectionContext connCtxt) throws BaseException {

		if (log.isDebugEnabled()) log.debug("BEGIN::SuperDAO.setCafeBoardBase()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement selPstmt = null;
		ResultSet rs = null;
		AdminBoardForm abNewForm = null;
		StringBuffer sb = new StringBuffer();
		BoardVO boardVO = null;
		String boardType;
		int idx = 0;
		String postFix;

		try {
			conn = connCtxt.getConnection();

			// 캐시에서...
			boardVO = ((CacheMngr) getCacheMngr("EB")).getBoard(abForm.getBoardId(), abForm.getLangKnd());

			// 외부에서 지정한 것만 변경된 것이고, 기본 설정값은 캐시에서 꺼내온다.
			abNewForm = new AdminBoardForm();
			// The board must already be resolvable from the 'EB' cache for this id and language;
			// the first lookup passes no connection context, unlike the per-row lookups in the
			// loop. The five composite flag strings start from the cached board, not from abForm.
			abNewForm.setFuncYns(boardVO.getFuncYns());
			abNewForm.setBugaYns(boardVO.getBugaYns());
			abNewForm.setSrchYns(boardVO.getSrchYns());
			abNewForm.setTtlYns(boardVO.getTtlYns());
			abNewForm.setTtlLens(boardVO.getTtlLens());

			// The UPDATE binds only abNewForm's five composite getters; these individual yes/no
			// setters do not appear in the SQL on their own.
			abNewForm.setReplyYn(abForm.getReplyYn());
			abNewForm.setMemoYn(abForm.getMemoYn());
			abNewForm.setMemoReplyYn(abForm.getMemoReplyYn());
			abNewForm.setNoticeYn(abForm.getNoticeYn());
			abNewForm.setMemoBadYn(abForm.getMemoBadYn());
			abNewForm.setSrchAtchYn(abForm.getSrchAtchYn());
			abNewForm.setSrchRegYn(abForm.getSrchRegYn());

			abNewForm.setTtlNoYn(abForm.getTtlNoYn());
			abNewForm.setTtlIconYn(abForm.getTtlIconYn());
			abNewForm.setTtlNewYn(abForm.getTtlNewYn());
			abNewForm.setTtlReplyYn(abForm.getTtlReplyYn());
			abNewForm.setTtlMemoYn(abForm.getTtlMemoYn());
			abNewForm.setTtlNickYn(abForm.getTtlNickYn());
			abNewForm.setTtlRegYn(abForm.getTtlRegYn());
			abNewForm.setTtlReadYn(abForm.getTtlReadYn());

			abNewForm.setSubjSize(abForm.getSubjSize());
			abNewForm.setNickSize(abForm.getNickSize());

			// The statement prepared from this text is reused inside the loop with a new set of
			// binds for each derived board, so the loop must bind the same 16 values in exactly
			// this order. upd_datim comes from sysDateSql.
			sb.append("UPDATE board");
			sb.append(" SET func_yns=?, buga_yns=?, srch_yns=?, ttl_yns=?, ttl_lens=?,");
			sb.append(" board_skin=?, raise_color=?, raise_cnt=?, new_term=?, max_file_cnt=?, max_file_size=?, list_set_cnt=?,");
			sb.append(" bad_std_cnt=?, board_width=?, upd_user_id=?, upd_datim=" + sysDateSql);
			sb.append(" WHERE board_id=?");

			pstmt = conn.prepareStatement(sb.toString());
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
			pstmt.setString(++idx, abForm.getBoardId());
			pstmt.executeUpdate();

			// 회원기본 및 변형된 회원게시판들도 변경해 준다.
			boardType = (abForm.getBoardId().startsWith("CAFE.BASE")) ? "ADD" : "DEF";

			// Ids that start with CAFE.BASE take the ADD path and every other id takes the DEF
			// path; in both paths the part after the last dot selects the related boards.
			if ("DEF".equals(boardType)) {
				// DEF path: related boards are cmnt_menu boards whose id starts with CF and ends
				// with the source id's last segment. For example, a board id ending in .NORM gives
				// the LIKE pattern 'CF%NORM'.
				selPstmt = conn.prepareStatement("SELECT board_id FROM cmnt_menu WHERE board_id LIKE ?");
				selPstmt.setString(1, "CF%" + abForm.getBoardId().substring(abForm.getBoardId().lastIndexOf('.') + 1));

			} else if ("ADD".equals(boardType)) {
				// ADD path: picks menus whose board_id is built from cmnt_id, 'S' and menu_id,
				// with cntt_type chosen by the suffix: NORM 10, ANON 11, QNA 12, PHO 13, ONE 14.
				selPstmt = conn.prepareStatement("SELECT board_id FROM cmnt_menu WHERE board_id=cmnt_id||'S'||menu_id AND cntt_type=?");
				postFix = abForm.getBoardId().substring(abForm.getBoardId().lastIndexOf('.') + 1);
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
			rs = selPstmt.executeQuery();
			while (rs.next()) {
				// 설정값이 변형되도록 부과적인것들도 얻어온다.
				boardVO = ((CacheMngr) getCacheMngr("EB")).getBoard(rs.getString(1), abForm.getLangKnd(), connCtxt);

				// Each related board keeps its own funcYns, read through the cache with the
				// connection context. The other four composite strings stay as copied from the
				// source board before the loop, and the reply and memo options are reapplied from
				// abForm on each pass.
				abNewForm.setFuncYns(boardVO.getFuncYns());
				abNewForm.setReplyYn(abForm.getReplyYn());
				abNewForm.setMemoYn(abForm.getMemoYn());
				abNewForm.setMemoReplyYn(abForm.getMemoReplyYn());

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
				// The board id from the result set replaces the source id as the WHERE key, so
				// each related board is written once and the source board is not written again.
				pstmt.setString(++idx, rs.getString(1));
				pstmt.executeUpdate();
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) log.error("SuperDAO.setCafeBoardBase()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rs);
			close(selPstmt);
			close(pstmt);
		}
		if (log.isDebugEnabled()) log.debug("END::SuperDAO.setCafeBoardBase()");
	}

	/**
	 * Updates one mileage_cd row and, for CAFE.BASE codes only, copies the same values onto every
	 * matching EBCF code through the same prepared UPDATE.
	 */
	public void setCafeMileBase(AdminMileForm amForm, ConnectionContext connCtxt) throws BaseException {

		if (log.isDebugEnabled()) log.debug("BEGIN::SuperDAO.setCafeMileBase()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement selPstmt = null;
		ResultSet rs = null;
		StringBuffer sb = new StringBuffer();
		String mileCd;
		int idx = 0;

		try {
			conn = connCtxt.getConnection();

			sb.append("UPDATE mileage_cd");
			sb.append(" SET mile_active=?, mile_io=?, mile_pnt=?, mile_sttg=?, tlimit_cnt=?, dlimit_cnt=?, wlimit_cnt=?, mlimit_cnt=?, ylimit_cnt=?, mile_nm=?,");
			sb.append(" mile_rem=?, upd_user_id=?, upd_datim=" + sysDateSql);
			sb.append(" WHERE mile_cd=?");

			// This statement is reused in the loop below, whose 13 binds must keep the same order,
			// ending with the mileage code as the WHERE key.
			pstmt = conn.prepareStatement(sb.toString());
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
			pstmt.setString(++idx, amForm.getMileCd());
			pstmt.executeUpdate();

			// 회원기본 및 변형된 마일리지 코드들도 변경해 준다.
			mileCd = amForm.getMileCd();
			// Propagation happens only for codes starting with CAFE.BASE. For example, a code
			// ending in .VISIT gives the pattern 'EBCF%VISIT', and each match receives identical
			// settings; any other code updates only its own row.
			if (mileCd.startsWith("CAFE.BASE")) {
				selPstmt = conn.prepareStatement("SELECT mile_cd FROM mileage_cd WHERE mile_cd LIKE ?");
				selPstmt.setString(1, "EBCF%" + mileCd.substring(mileCd.lastIndexOf('.') + 1));
				rs = selPstmt.executeQuery();
				while (rs.next()) {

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
					pstmt.setString(++idx, rs.getString(1));
					pstmt.executeUpdate();
				}
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) log.error("SuperDAO.setCafeMileBase()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rs);
			close(selPstmt);
			close(pstmt);
		}
		if (log.isDebugEnabled()) log.debug("END::SuperDAO.setCafeMileBase()");
	}

	/**
	 * Maintains the single-letter grade codes stored in codebase under system_code 'CF' and
	 * code_id '950'. act selects insert (ins), rename (upd), delete with renumbering (del), or
	 * swapping a code with the next letter up (up) or down (down); any other act does nothing.
	 */
	public void setCafeMGrdBase(SuperForm suForm, ConnectionContext connCtxt) throws BaseException {

		if (log.isDebugEnabled()) log.debug("BEGIN::SuperDAO.setCafeMGrdBase()");

		PreparedStatement pstmt = null;
		PreparedStatement selPstmt = null;
		ResultSet rs = null;
		int idx = 0;
		StringBuffer sb = new StringBuffer();
		String gradeStr;
		char grade, gradeUp, gradeDown;

		try {

			Connection conn = connCtxt.getConnection();
			if ("ins".equals(suForm.getAct())) {
				// ins: the new code is one letter after the highest code strictly between 'B' and
				// 'W'. With D as the highest the new code is E; with no code in that range MAX
				// returns NULL, gradeStr falls back to B, and the new code is C.
				gradeStr = "B";
				grade = gradeStr.charAt(0);
				// 새로운 코드 값 얻음.
				sb.setLength(0);
				// MAX works here because the codes are single letters, so string order equals
				// letter order.
				sb.append("SELECT MAX(code) FROM codebase");
				sb.append(" WHERE system_code='CF' AND code_id='950'");
				sb.append(" AND code > 'B'");
				sb.append(" AND code < 'W'");
				pstmt = conn.prepareStatement(sb.toString());
				rs = pstmt.executeQuery();
				if (rs.next()) gradeStr = rs.getString(1);
				if (gradeStr == null) gradeStr = "B";
				grade = gradeStr.charAt(0);
				grade++;
				rs.close();
				pstmt.close();

				sb.setLength(0);
				// Every new grade row gets code_tag1 'Y', code_tag2 511 and empty code_name2 and
				// remark; only the code, language and name are bound.
				sb.append("INSERT INTO codebase (system_code, code_id, code, lang_knd, code_tag1, code_tag2, code_name, code_name2, remark)");
				sb.append(" VALUES ('CF', '950', ?, ?, 'Y', 511, ?, '', '')");
				pstmt = conn.prepareStatement(sb.toString());

				// One row is inserted per language already present under code_id 950, all with the
				// same name from the form. If the table has no 950 rows yet, no language is found
				// and nothing is inserted.
				selPstmt = conn.prepareStatement("SELECT DISTINCT(lang_knd) FROM codebase WHERE system_code='CF' AND code_id='950'");
				rs = selPstmt.executeQuery();
				while (rs.next()) {
					idx = 0;
					pstmt.setString(++idx, grade + "");
					pstmt.setString(++idx, rs.getString(1));
					pstmt.setString(++idx, suForm.getCodeName());
					pstmt.executeUpdate();
				}

			} else if ("upd".equals(suForm.getAct())) {
				// upd renames one code in one language only; the other languages keep their names.
				sb.setLength(0);
				sb.append("UPDATE codebase");
				sb.append(" SET code_name=?");
				sb.append(" WHERE system_code='CF' AND code_id='950' AND code=? AND lang_knd=?");
				pstmt = conn.prepareStatement(sb.toString());

				idx = 0;
				pstmt.setString(++idx, suForm.getCodeName());
				pstmt.setString(++idx, suForm.getCode());
				pstmt.setString(++idx, suForm.getLangKnd());
				pstmt.executeUpdate();

			} else if ("del".equals(suForm.getAct())) {
				// del removes the code in every language because there is no lang_knd filter, then
				// shifts the higher codes down to close the gap.
				sb.setLength(0);
				sb.append("DELETE FROM codebase");
				sb.append(" WHERE system_code='CF' AND code_id='950' AND code=?");
				pstmt = conn.prepareStatement(sb.toString());

				idx = 0;
				pstmt.setString(++idx, suForm.getCode());
				pstmt.executeUpdate();
				pstmt.close();

				// followed
				sb.setLength(0);
				sb.append("UPDATE codebase SET code=?");
				sb.append(" WHERE system_code='CF' AND code_id='950' AND code=?");
				pstmt = conn.prepareStatement(sb.toString());

				sb.setLength(0);
				// Codes above the deleted one and below W are read in ascending order for the
				// form's language, and each moves one letter down. Ascending order matters because
				// each target letter has just been freed: deleting D with E and F present moves E
				// to D, then F to E. The UPDATE has no language filter, so all languages' rows for
				// a code move together.
				sb.append("SELECT code FROM codebase");
				sb.append(" WHERE system_code='CF' AND code_id='950' AND code>? AND code<'W' AND lang_knd=?");
				sb.append(" ORDER BY code");
				selPstmt = conn.prepareStatement(sb.toString());
				idx = 0;
				selPstmt.setString(++idx, suForm.getCode());
				selPstmt.setString(++idx, suForm.getLangKnd());

				rs = selPstmt.executeQuery();
				gradeStr = "B";
				grade = gradeStr.charAt(0);
				while (rs.next()) {
					gradeStr = rs.getString(1);
					grade = gradeStr.charAt(0);
					grade--;

					idx = 0;
					pstmt.setString(++idx, grade + "");
					pstmt.setString(++idx, gradeStr);
					pstmt.executeUpdate();
				}
			} else if ("up".equals(suForm.getAct())) {
				// FOLLOWED의 코드값을 +1 해준다.
				grade = suForm.getCode().charAt(0);
				// up swaps the given code with the next letter: for code D, gradeUp is E.
				gradeUp = grade;
				gradeUp++;
				// W cannot move up. This check and the existence check throw BaseException with
				// their own key, and the dedicated catch below passes it on unchanged.
				if (grade == 'W')
					throw new BaseException("eb.error.cant.up.grade");

				// 코드 존재 여부 체크
				pstmt = conn.prepareStatement("SELECT COUNT(code) FROM codebase WHERE system_code='CF' AND code_id='950' AND code=? AND lang_knd=?");
				// The neighbour letter must exist in the form's language, otherwise there is
				// nothing to swap with and the same key is raised.
				idx = 0;
				pstmt.setString(++idx, gradeUp + "");
				pstmt.setString(++idx, suForm.getLangKnd());
				rs = pstmt.executeQuery();
				if (rs.next()) {
					if (rs.getInt(1) == 0) throw new BaseException("eb.error.cant.up.grade");
				}
				rs.close();
				pstmt.close();

				// 4.1 followed 코드값을 일단 임시 값으로 설정
				sb.setLength(0);
				sb.append("UPDATE codebase SET code=?");
				sb.append(" WHERE system_code='CF' AND code_id='950' AND code=?");
				pstmt = conn.prepareStatement(sb.toString());

				idx = 0;
				// The swap goes through the placeholder code TEMPIMSI: E becomes TEMPIMSI, then D
				// becomes E, then TEMPIMSI becomes D. Renaming D straight to E would merge both
				// grades' rows under one code. None of the three updates filters by language.
				pstmt.setString(++idx, "TEMPIMSI");
				pstmt.setString(++idx, gradeUp + "");
				pstmt.executeUpdate();
				pstmt.close();

				// 4.2 해당값을 +1 로 설정
				sb.setLength(0);
				sb.append("UPDATE codebase SET code=?");
				sb.append(" WHERE system_code='CF' AND code_id='950' AND code=?");
				pstmt = conn.prepareStatement(sb.toString());

				idx = 0;
				idx = 0;
				pstmt.setString(++idx, gradeUp + "");
				pstmt.setString(++idx, grade + "");
				pstmt.executeUpdate();
				pstmt.close();

				// 4.3 followed 값을 원래 값으로 설정 ([TEMPIMSI] -> [해당값])
				sb.setLength(0);
				sb.append("UPDATE codebase SET code=?");
				sb.append(" WHERE system_code='CF' AND code_id='950' AND code=?");
				pstmt = conn.prepareStatement(sb.toString());

				idx = 0;
				idx = 0;
				pstmt.setString(++idx, grade + "");
				pstmt.setString(++idx, "TEMPIMSI");
				pstmt.executeUpdate();
				pstmt.executeUpdate();

			} else if ("down".equals(suForm.getAct())) {
				// FOLLOWED의 코드값을 -1 해준다.
				grade = suForm.getCode().charAt(0);
				// down mirrors up with the letter below: code E swaps with D through TEMPIMSI in
				// the same three steps, and code C cannot move down.
				gradeDown = grade;
				gradeDown--;
				if (grade == 'C')
					throw new BaseException("eb.error.cant.down.grade");

				// 코드 존재 여부 체크
				pstmt = conn.prepareStatement("SELECT COUNT(code) FROM codebase WHERE system_code='CF' AND code_id='950' AND code=? AND lang_knd=?");
				idx = 0;
				pstmt.setString(++idx, gradeDown + "");
				pstmt.setString(++idx, suForm.getLangKnd());
				rs = pstmt.executeQuery();
				if (rs.next()) {
					if (rs.getInt(1) == 0) throw new BaseException("eb.error.cant.down.grade");
				}
				rs.close();
				pstmt.close();

				// 4.1 followed 코드값을 일단 임시 값으로 설정
				sb.setLength(0);
				sb.append("UPDATE codebase SET code=?");
				sb.append(" WHERE system_code='CF' AND code_id='950' AND code=?");
				pstmt = conn.prepareStatement(sb.toString());

				idx = 0;
				pstmt.setString(++idx, "TEMPIMSI");
				pstmt.setString(++idx, gradeDown + "");
				pstmt.executeUpdate();
				pstmt.close();

				// 4.2 해당값을 -1 로 설정
				sb.setLength(0);
				sb.append("UPDATE codebase SET code=?");
				sb.append(" WHERE system_code='CF' AND code_id='950' AND code=?");
				pstmt = conn.prepareStatement(sb.toString());

				idx = 0;
				pstmt.setString(++idx, gradeDown + "");
				pstmt.setString(++idx, grade + "");
				pstmt.executeUpdate();
				pstmt.close();

				// 4.3 followed 값을 원래 값으로 설정 ([TEMPIMSI] -> [해당값])
				sb.setLength(0);
				sb.append("UPDATE codebase SET code=?");
				sb.append(" WHERE system_code='CF' AND code_id='950' AND code=?");
				pstmt = conn.prepareStatement(sb.toString());

				idx = 0;
				pstmt.setString(++idx, grade + "");
				pstmt.setString(++idx, "TEMPIMSI");
				pstmt.executeUpdate();
			}
		} catch (BaseException be) {
			// Grade-rule failures keep their specific key, so the caller sees
			// eb.error.cant.up.grade or eb.error.cant.down.grade rather than mm.error.sql.problem.
			log.error("SuperDAO.setCafeMGrdBase()", be);
			throw be;
		} catch (Exception e) {
			if (log.isErrorEnabled()) log.error("SuperDAO.setCafeMGrdBase()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rs);
			close(pstmt);
			close(selPstmt);
		}
		if (log.isDebugEnabled()) log.debug("END::SuperDAO.setCafeMGrdBase()");
	}


	/**
	 * 해당 사이트의 사랑방 목록을 얻어온다.
	 */
	public List getCafeList(SuperForm suForm, ConnectionContext connCtxt) throws BaseException {

		// Returns one page of cafe ids as Strings and sets suForm.totalSize to the full match
		// count. cmd picks the filter: cate (one category), srch (by name, URL, tag or category
		// name) or func (one of the fixed views permit, 2close, closed, hit, mile, mmbr, rcmd).
		if (log.isDebugEnabled()) log.debug("BEGIN::SuperDAO.getCafeList()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer sb = new StringBuffer();
		StringBuffer fsb = new StringBuffer();
		List idList = new ArrayList();
		int idx = 0, srnum = 0, ernum = 0;
		String cmntId;

		try {
			conn = connCtxt.getConnection();

			// fsb holds the FROM/WHERE text shared by the count query and the page query, so every
			// '?' added here must be bound in the same order in both. Admins see all domains, with
			// domain_lang joined by language; other users are limited by a domain_id filter.
			if ("cate".equals(suForm.getCmd())) {
				if (!EVSubject.getUserInfo().getHasAdminRole())
					fsb.append(" FROM community a WHERE a.cmnt_type='CF' AND a.cate_id=? AND a.domain_id=?");
				else {
					fsb.append(" FROM community a JOIN domain_lang b ON b.domain_id=a.domain_id AND b.lang_knd=?");
					fsb.append(" WHERE a.cmnt_type='CF' AND a.cate_id=? ");
				}
			} else if ("srch".equals(suForm.getCmd())) {
				if (ValidateUtil.isEmpty(suForm.getSrchKey())) {
					// 검색어가 없으면 검색을 하지 않고 건너 뛴다.
					suForm.setTotalSize(0);
					// Returns before any SQL runs, with an empty list and a total of 0; the page
					// number and size on the form stay as they were.
					return idList;
				}
				// For admins the domain_lang join comes before the search table's own conditions,
				// so the language is always the first bind when it is present.
				if ("NM".equals(suForm.getSrchType())) {
					fsb.append(" FROM community a JOIN cmnt_lang b ON b.cmnt_id=a.cmnt_id");
					if (EVSubject.getUserInfo().getHasAdminRole())
						fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd=?");
					fsb.append(" WHERE a.cmnt_type='CF' AND b.lang_knd=? AND b.cmnt_nm LIKE ?");
				} else if ("URL".equals(suForm.getSrchType())) {
					fsb.append(" FROM community a");
					if (EVSubject.getUserInfo().getHasAdminRole())
						fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd=?");
					fsb.append(" WHERE a.cmnt_url LIKE ? AND a.cmnt_type='CF'");
				} else if ("TAG".equals(suForm.getSrchType())) {
					fsb.append(" FROM community a JOIN cmnt_tag b ON b.cmnt_id=a.cmnt_id");
					if (EVSubject.getUserInfo().getHasAdminRole())
						fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd=?");
					fsb.append(" WHERE a.cmnt_type='CF' AND tag LIKE ?");
				} else if ("CATE".equals(suForm.getSrchType())) {
					fsb.append(" FROM community a JOIN catebase_lang b ON b.cate_id=a.cate_id");
					if (EVSubject.getUserInfo().getHasAdminRole())
						fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd=?");
					fsb.append(" WHERE a.cmnt_type='CF' AND b.lang_knd=? AND b.cate_nm LIKE ?");
				}

				// The non-admin domain filter is appended after the search condition, so its bind
				// comes last.
				if (!EVSubject.getUserInfo().getHasAdminRole())
					fsb.append(" AND a.domain_id=?");
			} else if ("func".equals(suForm.getCmd())) {
				// An empty view defaults to permit, and the default is written back to the form
				// for the caller.
				if (ValidateUtil.isEmpty(suForm.getView()))
					suForm.setView("permit");

				if ("permit".equals(suForm.getView())) {
					fsb.append(" FROM community a");
					if (EVSubject.getUserInfo().getHasAdminRole())
						fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd=?");
					fsb.append(" WHERE a.cmnt_type='CF' AND a.cmnt_id!='CAFE.BASE' AND a.cmnt_state='10'");

					if (!EVSubject.getUserInfo().getHasAdminRole())
						fsb.append(" AND a.domain_id=?");
				} else if ("2close".equals(suForm.getView())) {
					fsb.append(" FROM community a");
					if (EVSubject.getUserInfo().getHasAdminRole())
						fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd=?");
					fsb.append(" WHERE a.cmnt_type='CF' AND a.cmnt_id!='CAFE.BASE' AND a.cmnt_state='13'");

					if (!EVSubject.getUserInfo().getHasAdminRole())
						fsb.append(" AND a.domain_id=?");
				} else if ("closed".equals(suForm.getView())) {
					fsb.append(" FROM community a");
					if (EVSubject.getUserInfo().getHasAdminRole())
						fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd=?");
					fsb.append(" WHERE a.cmnt_type='CF' AND a.cmnt_id!='CAFE.BASE' AND a.cmnt_state='16'");

					if (!EVSubject.getUserInfo().getHasAdminRole())
						fsb.append(" AND a.domain_id=?");
				} else if ("hit".equals(suForm.getView())) {
					fsb.append(" FROM community a");
					if (EVSubject.getUserInfo().getHasAdminRole())
						fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd=?");
					fsb.append(" WHERE a.cmnt_id!='CAFE.BASE' AND a.cmnt_type='CF' AND a.cmnt_state='11'");

					if (!EVSubject.getUserInfo().getHasAdminRole())
						fsb.append(" AND a.domain_id=?");

					fsb.append(" ORDER BY a.hit_tot DESC");
				} else if ("mile".equals(suForm.getView())) {
					fsb.append(" FROM community a");
					if (EVSubject.getUserInfo().getHasAdminRole())
						fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd=?");
					fsb.append(" WHERE a.cmnt_id!='CAFE.BASE' AND a.cmnt_type='CF' AND a.cmnt_state='11'");

					if (!EVSubject.getUserInfo().getHasAdminRole())
						fsb.append(" AND a.domain_id=?");

					fsb.append(" ORDER BY a.mile_tot DESC");
				} else if ("mmbr".equals(suForm.getView())) {
					fsb.append(" FROM community a");
					// Only the mmbr view handles a missing user: it then joins domain_lang and
					// adds no domain filter.
					if (EVSubject.getUserInfo() == null) {
						fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd=?");
						fsb.append(" WHERE a.cmnt_id!='CAFE.BASE' AND a.cmnt_type='CF' AND a.cmnt_state='11'");

						fsb.append(" ORDER BY a.mmbr_tot DESC");
					} else {
						if (EVSubject.getUserInfo().getHasAdminRole())
							fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd=?");
						fsb.append(" WHERE a.cmnt_id!='CAFE.BASE' AND a.cmnt_type='CF' AND a.cmnt_state='11'");

						if (!EVSubject.getUserInfo().getHasAdminRole())
							fsb.append(" AND a.domain_id=?");

						fsb.append(" ORDER BY a.mmbr_tot DESC");
					}
				} else if ("rcmd".equals(suForm.getView())) {
					// rcmd lists the cafes stored under user 'admin' with favor_type '10' in
					// favor_order, the list that setRcmdCafe maintains; for non-admins, the join
					// to community carries the domain filter.
					fsb.append(" FROM cmnt_favor a ");
					if (EVSubject.getUserInfo().getHasAdminRole())
						fsb.append(" JOIN community b ON b.cmnt_id = a.cmnt_id JOIN domain_lang c ON c.domain_id=b.domain_id AND c.lang_knd=?");
					if (!EVSubject.getUserInfo().getHasAdminRole())
						fsb.append("JOIN community b ON b.cmnt_id = a.cmnt_id AND b.domain_id=?");
					fsb.append(" WHERE a.user_id='admin' AND a.favor_type='10'");
					fsb.append(" ORDER BY a.favor_order");
				}
			}

			// Whether the first bind is the language is decided from the fragment text itself, so
			// any fragment that mentions domain_lang must have that join's '?' first.
			boolean bindLang = fsb.indexOf("domain_lang") > -1;

			// a.전체 행수
			idx = 0;
			if ("cate".equals(suForm.getCmd())) {
				// Category and domain ids are parsed to long; a non-numeric value throws
				// NumberFormatException and ends in the generic BaseException.
				pstmt = conn.prepareStatement("SELECT COUNT(a.cmnt_id)" + fsb.toString());
				if (bindLang) pstmt.setString(++idx, suForm.getLangKnd());
				pstmt.setLong(++idx, Long.parseLong(suForm.getCateId()));

				if (!EVSubject.getUserInfo().getHasAdminRole())
					pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
			} else if ("srch".equals(suForm.getCmd())) {
				pstmt = conn.prepareStatement("SELECT COUNT(a.cmnt_id)" + fsb.toString());
				if (bindLang) pstmt.setString(++idx, suForm.getLangKnd());
				if ("NM".equals(suForm.getSrchType())) {
					pstmt.setString(++idx, suForm.getLangKnd());
					pstmt.setString(++idx, "%" + suForm.getSrchKey() + "%");
				} else if ("URL".equals(suForm.getSrchType())) {
					pstmt.setString(++idx, "%" + suForm.getSrchKey() + "%");
				} else if ("TAG".equals(suForm.getSrchType())) {
					pstmt.setString(++idx, "%" + suForm.getSrchKey() + "%");
				} else if ("CATE".equals(suForm.getSrchType())) {
					pstmt.setString(++idx, suForm.getLangKnd());
					pstmt.setString(++idx, "%" + suForm.getSrchKey() + "%");
				}

				if (!EVSubject.getUserInfo().getHasAdminRole())
					pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
			} else if ("func".equals(suForm.getCmd())) {
				// hit, mile and mmbr counts use a fixed query without fsb's ORDER BY; it counts
				// the same cafe state and exclusion of CAFE.BASE as those views' fragments.
				if ("hit".equals(suForm.getView()) || "mile".equals(suForm.getView()) || "mmbr".equals(suForm.getView())) {
					if (EVSubject.getUserInfo() == null) {
						pstmt = conn.prepareStatement("SELECT COUNT(cmnt_id) FROM community WHERE cmnt_id!='CAFE.BASE' AND cmnt_type='CF' AND cmnt_state='11'");
					} else {
						pstmt = conn.prepareStatement("SELECT COUNT(cmnt_id) FROM community WHERE cmnt_id!='CAFE.BASE' AND cmnt_type='CF' AND cmnt_state='11'"
							+ (!EVSubject.getUserInfo().getHasAdminRole() ? " AND domain_id=?" : ""));
					}
				} else {
					// The favor_order ORDER BY is removed because an aggregate COUNT cannot be
					// ordered by a non-grouped column; the other func views carry no ORDER BY.
					pstmt = conn.prepareStatement("SELECT COUNT(a.cmnt_id)" + fsb.toString().replace(" ORDER BY a.favor_order", ""));
					if (bindLang) pstmt.setString(++idx, suForm.getLangKnd());
				}
				if (EVSubject.getUserInfo() != null) {
					if (!EVSubject.getUserInfo().getHasAdminRole())
						pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));
				}
			}
			rs = pstmt.executeQuery();
			if (rs.next()) suForm.setTotalSize(rs.getInt(1));
			rs.close();
			pstmt.close();

			// a.쪽나눔을 위해서
			srnum = 0;
			ernum = 0;
			// Missing paging values default to page 1 and size 10 and are stored back on the form.
			// Page 3 of size 10 gives rows 3*10-10+1 = 21 through 30; page 1 always starts at row
			// 1.
			if (suForm.getPageNo() == 0) suForm.setPageNo(1);
			if (suForm.getPageSize() == 0) suForm.setPageSize(10);
			srnum = (suForm.getPageNo() == 1) ? 1 : suForm.getPageNo() * suForm.getPageSize() - suForm.getPageSize() + 1;
			ernum = srnum + suForm.getPageSize() - 1;
			// listAll returns every row by stretching the range to 1..totalSize; with a total of 0
			// the range is 1..0 and nothing comes back.
			if ("listAll".equals(suForm.getAct())) {
				srnum = 1;
				ernum = suForm.getTotalSize();
			}

			// ROWNUM is given out in the middle query over the already ordered inner query, so
			// numbering follows the ORDER BY in fsb. The range bounds are pasted in as integers,
			// not bound.
			sb.append("SELECT r1.cmnt_id FROM");
			sb.append(" ( SELECT ROWNUM rnum, m1.* FROM");
			sb.append(" ( SELECT a.cmnt_id " + fsb.toString() + " ) m1");
			sb.append(" ) r1");
			sb.append(" WHERE r1.rnum between " + srnum + " AND " + ernum);

			pstmt = conn.prepareStatement(sb.toString());
			idx = 0;
			// Binds follow the count query's order: language, then command values such as the
			// category id or the search pattern, then the domain id.
			if (bindLang) pstmt.setString(++idx, suForm.getLangKnd());
			if ("cate".equals(suForm.getCmd())) {
				pstmt.setLong(++idx, Long.parseLong(suForm.getCateId()));

				if (!EVSubject.getUserInfo().getHasAdminRole())
					pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
			} else if ("srch".equals(suForm.getCmd())) {
				if ("NM".equals(suForm.getSrchType())) {
					pstmt.setString(++idx, suForm.getLangKnd());
					pstmt.setString(++idx, "%" + suForm.getSrchKey() + "%");
				} else if ("URL".equals(suForm.getSrchType())) {
					pstmt.setString(++idx, "%" + suForm.getSrchKey() + "%");
				} else if ("TAG".equals(suForm.getSrchType())) {
					pstmt.setString(++idx, "%" + suForm.getSrchKey() + "%");
				} else if ("CATE".equals(suForm.getSrchType())) {
					pstmt.setString(++idx, suForm.getLangKnd());
					pstmt.setString(++idx, "%" + suForm.getSrchKey() + "%");
				}

				if (!EVSubject.getUserInfo().getHasAdminRole())
					pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
			} else if ("func".equals(suForm.getCmd())) {
				if (EVSubject.getUserInfo() != null) {
					if (!EVSubject.getUserInfo().getHasAdminRole())
						pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
				}
			}
			rs = pstmt.executeQuery();
			while (rs.next()) {
				cmntId = rs.getString(1);
				idList.add(cmntId);
			}

		} catch (Exception e) {
			if (log.isErrorEnabled()) log.error("SuperDAO.getCafeList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rs);
			close(pstmt);
		}
		if (log.isDebugEnabled()) log.debug("END::SuperDAO.getCafeList()");

		return idList;
	}

	/**
	 * Fetches the close-history row recorded for a cafe at exactly regDatim, or null when none
	 * matches; the timestamp must equal the stored value at its stored precision.
	 */
	public CmntCloseVO getCmntClose(String cmntId, Timestamp regDatim, ConnectionContext connCtxt) throws BaseException {

		if (log.isDebugEnabled()) log.debug("BEGIN::SuperDAO.getCmntClose()");

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer sb = new StringBuffer();
		CmntCloseVO closeVO = null;
		int idx = 0;

		try {
			sb.append("SELECT cmnt_id, reg_datim, reg_user_id, close_state, force_yn, close_reason, close_remark");
			sb.append(" FROM cmnt_close WHERE cmnt_id=? AND reg_datim=?");

			pstmt = connCtxt.getConnection().prepareStatement(sb.toString());
			pstmt.setString(1, cmntId);
			pstmt.setTimestamp(2, regDatim);
			rs = pstmt.executeQuery();
			idx = 0;
			if (rs.next()) {
				closeVO = new CmntCloseVO();
				closeVO.setCmntId(rs.getString(++idx));
				closeVO.setRegDatim(rs.getTimestamp(++idx));
				closeVO.setRegUserId(rs.getString(++idx));
				closeVO.setCloseState(rs.getString(++idx));
				closeVO.setForceYn(rs.getString(++idx));
				closeVO.setCloseReason(rs.getString(++idx));
				closeVO.setCloseRemark(rs.getString(++idx));
			}

		} catch (Exception e) {
			if (log.isErrorEnabled()) log.error("SuperDAO.getCmntClose()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rs);
			close(pstmt);
		}
		if (log.isDebugEnabled()) log.debug("END::SuperDAO.getCmntClose()");
		return closeVO;
	}

	/**
	 * 가장 마지막 폐쇄상태이력의 사랑방을 가져온다.  폐쇄 해제시 사용됨.
	 */
	public CmntCloseVO getCmntCloseLast(String cmntId, ConnectionContext connCtxt) throws BaseException {

		if (log.isDebugEnabled()) log.debug("BEGIN::SuperDAO.getCmntCloseLast()");

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer sb = new StringBuffer();
		CmntCloseVO closeVO = null;
		int idx = 0;

		try {
			sb.append("SELECT cmnt_id, reg_datim, reg_user_id, close_state, force_yn, close_reason, close_remark");
			// Newest first. Only the first row is read, so the result is the latest history entry,
			// or null when the cafe has none.
			sb.append(" FROM cmnt_close WHERE cmnt_id=? ORDER BY reg_datim DESC");

			pstmt = connCtxt.getConnection().prepareStatement(sb.toString());
			pstmt.setString(1, cmntId);
			rs = pstmt.executeQuery();
			idx = 0;
			if (rs.next()) {
				closeVO = new CmntCloseVO();
				closeVO.setCmntId(rs.getString(++idx));
				closeVO.setRegDatim(rs.getTimestamp(++idx));
				closeVO.setRegUserId(rs.getString(++idx));
				closeVO.setCloseState(rs.getString(++idx));
				closeVO.setForceYn(rs.getString(++idx));
				closeVO.setCloseReason(rs.getString(++idx));
				closeVO.setCloseRemark(rs.getString(++idx));
			}

		} catch (Exception e) {
			if (log.isErrorEnabled()) log.error("SuperDAO.getCmntCloseLast()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rs);
			close(pstmt);
		}
		if (log.isDebugEnabled()) log.debug("END::SuperDAO.getCmntCloseLast()");
		return closeVO;
	}

	/**
	 * 사랑방의 상태를 변경한다. (개설/폐쇄)
	 */
	public void setCafeState(SuperForm suForm, ConnectionContext connCtxt) throws BaseException {

		// cmd decides the new state: permit and unclose write '11', force writes '16'. force and
		// unclose also append a cmnt_close history row.
		if (log.isDebugEnabled()) log.debug("BEGIN::SuperDAO.setCafeState()");

		Connection conn = null;
		PreparedStatement pstmt = null;

		StringBuffer sb = new StringBuffer();
		int idx = 0;

		try {
			conn = connCtxt.getConnection();

			sb.append("UPDATE community");
			sb.append(" SET cmnt_state=?, upd_user_id=?, upd_datim=?");
			sb.append(" WHERE cmnt_id=?");

			pstmt = conn.prepareStatement(sb.toString());
			idx = 0;

			if ("permit".equals(suForm.getCmd()))
				pstmt.setString(++idx, "11");
			else if ("force".equals(suForm.getCmd()))
				pstmt.setString(++idx, "16");
			else if ("unclose".equals(suForm.getCmd()))
				pstmt.setString(++idx, "11");

			pstmt.setString(++idx, suForm.getUpdUserId());
			pstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(++idx, suForm.getCmntId());
			pstmt.executeUpdate();
			// The state UPDATE is closed here because pstmt is reassigned for the history insert;
			// finally closes only whichever statement pstmt holds last.
			pstmt.close();

			if ("force".equals(suForm.getCmd())) {
				// 사랑방 폐쇄 이력을 입력한다.
				sb.setLength(0);
				sb.append("INSERT INTO cmnt_close");
				sb.append(" (cmnt_id, reg_datim, reg_user_id, close_state, force_yn, close_reason, close_remark)");
				sb.append(" VALUES");
				// force records close_state '16' and force_yn 'Y' with the form's reason and
				// remark. reg_datim is a second reading of the JVM clock, taken a moment after the
				// one used for upd_datim.
				sb.append(" (?,?,?,'16','Y',?,?)");
				pstmt = conn.prepareStatement(sb.toString());

				idx = 0;
				pstmt.setString(++idx, suForm.getCmntId());
				pstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(++idx, suForm.getUpdUserId());
				pstmt.setString(++idx, suForm.getCloseReason());
				pstmt.setString(++idx, suForm.getCloseRemark());
				pstmt.executeUpdate();

			} else if ("unclose".equals(suForm.getCmd())) {
				// 폐쇄 해제 이력을 입력한다.
				sb.setLength(0);
				sb.append("INSERT INTO cmnt_close");
				sb.append(" (cmnt_id, reg_datim, reg_user_id, close_state, force_yn, close_reason, close_remark)");
				sb.append(" VALUES");
				// unclose records close_state '77' with empty force flag, reason and remark;
				// getCmntCloseLast will then return this row as the latest.
				sb.append(" (?,?,?,'77','','','')");
				pstmt = conn.prepareStatement(sb.toString());

				idx = 0;
				pstmt.setString(++idx, suForm.getCmntId());
				pstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(++idx, suForm.getUpdUserId());
				pstmt.executeUpdate();
			}

		} catch (Exception e) {
			if (log.isErrorEnabled()) log.error("SuperDAO.setCafeState()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(pstmt);
		}

		if (log.isDebugEnabled()) log.debug("END::SuperDAO.setCafeState()");
	}


	/**
	 * Searches posts across cafe boards and returns one page of row maps after setting
	 * suForm.totalSize. A post's cafe is the first 19 characters of its board_id, which is how
	 * cmnt_lang, community and the domain tables join in.
	 */
	public List getCafeBltnList(SuperForm suForm, ConnectionContext connCtxt) throws BaseException {

		log.info("BEGIN::SuperDAO.getCafeBltnList()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = null, fsb = null, ssb = null;
		BulletinVO tmpBltnVO = null;
		Map bltnMap = null;
		List bltnList = new ArrayList();
		List srchParams = new ArrayList();
		int idx = 0, srnum = 0, ernum = 0;
		String[] srchTypes;

		try {
			conn = connCtxt.getConnection();
			sb = new StringBuffer();
			fsb = new StringBuffer();
			ssb = new StringBuffer();

			fsb.append(" FROM bltn_cafe t1");

			// Joins are added only when their filter is used, and their '?' order (board-name
			// language, cafe-name language, then domain id or domain language) is the order both
			// queries bind.
			if (!ValidateUtil.isEmpty(suForm.getBoardNm()))
				fsb.append(" JOIN board_lang t4 ON t4.board_id=t1.board_id AND t4.lang_knd=?");
			if (!ValidateUtil.isEmpty(suForm.getCmntNm()))
				fsb.append(" JOIN cmnt_lang t5 ON t5.cmnt_id=SUBSTR(t1.board_id,1,19) AND t5.lang_knd=?");

			if (!ValidateUtil.isEmpty(suForm.getSrchType()) && !ValidateUtil.isEmpty(suForm.getSrchKey())) {
				// The content table is joined for counting only when a keyword search includes
				// Cntt; the list query adds it later regardless, because it selects bltn_cntt.
				if (suForm.getSrchType().indexOf("Cntt") > -1)
					fsb.append(" JOIN bltn_cafe_cntt t2 ON t2.board_id=t1.board_id AND t2.bltn_no=t1.bltn_no");
			}

			if (!EVSubject.getUserInfo().getHasAdminRole())
				fsb.append(" JOIN community t6 ON t6.cmnt_id=SUBSTR(t1.board_id,1,19) AND t6.domain_id=?");
			else {
				fsb.append(" JOIN community t6 ON t6.cmnt_id=SUBSTR(t1.board_id,1,19)");
				fsb.append(" JOIN domain_lang t7 ON t7.domain_id=t6.domain_id AND t7.lang_knd=?");
			}

			// 검색 조건 값은 바인드 변수로 넘긴다.
			if (!ValidateUtil.isEmpty(suForm.getSrchType())) {
				// srchType is a comma list such as 'RegD,Subj,Nick': RegD adds a date range and
				// the other names add keyword conditions.
				srchTypes = suForm.getSrchType().split(",");

				for (int i = 0; i < srchTypes.length; i++) {
					if ("RegD".equals(srchTypes[i])) {
						if (!ValidateUtil.isEmpty(suForm.getSrchBgnReg()) && !ValidateUtil.isEmpty(suForm.getSrchEndReg())) {
							// Dates are compared as YYYYMMDD strings, so srchBgnReg and srchEndReg
							// must have that form; both ends are inclusive, and the range is
							// skipped unless both are given.
							ssb.append(" AND TO_CHAR(t1.reg_datim,'YYYYMMDD') >= ?");
							ssb.append(" AND TO_CHAR(t1.reg_datim,'YYYYMMDD') <= ?");
							srchParams.add(suForm.getSrchBgnReg());
							srchParams.add(suForm.getSrchEndReg());
						}
					}
				}

				if (!ValidateUtil.isEmpty(suForm.getSrchKey())) {
					boolean isFirst = true;
					for (int i = 0; i < srchTypes.length; i++) {
						if ("Cntt".equals(srchTypes[i])) {
							// Keyword conditions are joined with OR inside one AND group:
							// 'Subj,Nick' with key abc gives AND ( (t1.bltn_subj LIKE ?) OR
							// (t1.user_nick LIKE ?)) with '%abc%' bound twice. Unknown names add
							// nothing, and the closing parenthesis is added only if at least one
							// name matched.
							ssb.append((isFirst) ? " AND (" : " OR").append(" (t2.bltn_cntt LIKE ?)");
							srchParams.add("%" + suForm.getSrchKey() + "%");
							isFirst = false;
						} else if ("Atch".equals(srchTypes[i])) {
							ssb.append((isFirst) ? " AND (" : " OR").append(" (EXISTS (SELECT 1 FROM bltn_cafe_file t3 WHERE t3.board_id=t1.board_id AND t3.bltn_no=t1.bltn_no AND t3.file_nm LIKE ?))");
							srchParams.add("%" + suForm.getSrchKey() + "%");
							isFirst = false;
						} else if ("Subj".equals(srchTypes[i])) {
							ssb.append((isFirst) ? " AND (" : " OR").append(" (t1.bltn_subj LIKE ?)");
							srchParams.add("%" + suForm.getSrchKey() + "%");
							isFirst = false;
						} else if ("Nick".equals(srchTypes[i])) {
							ssb.append((isFirst) ? " AND (" : " OR").append(" (t1.user_nick LIKE ?)");
							srchParams.add("%" + suForm.getSrchKey() + "%");
							isFirst = false;
						}
					}
					if (!isFirst) ssb.append(")");
				}

			}

			if (!ValidateUtil.isEmpty(suForm.getBoardNm())) {
				ssb.append(" AND t4.board_nm LIKE ?");
				srchParams.add("%" + suForm.getBoardNm() + "%");
			}
			if (!ValidateUtil.isEmpty(suForm.getCmntNm())) {
				ssb.append(" AND t5.cmnt_nm LIKE ?");
				srchParams.add("%" + suForm.getCmntNm() + "%");
			}


			// a..전체 행수
			sb.setLength(0);
			sb.append("SELECT COUNT(t1.board_id)");
			sb.append(fsb);
			// The always-true board_id=board_id condition opens the WHERE clause so every ssb
			// fragment can start with AND.
			sb.append(" WHERE t1.board_id=t1.board_id");
			sb.append(ssb);

			pstmt = conn.prepareStatement(sb.toString());

			idx = 0;
			if (!ValidateUtil.isEmpty(suForm.getBoardNm()))
				pstmt.setString(++idx, suForm.getLangKnd());
			if (!ValidateUtil.isEmpty(suForm.getCmntNm()))
				pstmt.setString(++idx, suForm.getLangKnd());
			// The third bind is the user's domain id for non-admins or the language for
			// domain_lang for admins, matching the join chosen above.
			if (!EVSubject.getUserInfo().getHasAdminRole())
				pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
			else
				pstmt.setString(++idx, suForm.getLangKnd());
			// Search values are bound last, in the order their conditions were appended to ssb.
			for (int i = 0; i < srchParams.size(); i++)
				pstmt.setString(++idx, (String) srchParams.get(i));

			log.info("count BEG=[" + System.currentTimeMillis() + "]");
			rslt = pstmt.executeQuery();
			// COUNT always returns exactly one row, so next() is called without a check.
			rslt.next();
			suForm.setTotalSize(rslt.getInt(1));
			log.info("count END=[" + System.currentTimeMillis() + "]");
			rslt.close();
			pstmt.close();

			srnum = 0;
			ernum = 0;
			if (suForm.getPageNo() == 0) suForm.setPageNo(1);
			if (suForm.getPageSize() == 0) suForm.setPageSize(10);
			srnum = (suForm.getPageNo() == 1) ? 1 : suForm.getPageNo() * suForm.getPageSize() - suForm.getPageSize() + 1;
			ernum = srnum + suForm.getPageSize() - 1;

			// The list query selects t5.cmnt_nm, t4.board_nm and t2.bltn_cntt, so any of those
			// joins the count query left out is appended now. Their language binds follow the
			// domain bind, cmnt_lang first and board_lang second, matching this append order.
			if (ValidateUtil.isEmpty(suForm.getCmntNm()))
				fsb.append(" JOIN cmnt_lang t5 ON t5.cmnt_id=SUBSTR(t1.board_id,1,19) AND t5.lang_knd=?");
			if (ValidateUtil.isEmpty(suForm.getBoardNm()))
				fsb.append(" JOIN board_lang t4 ON t4.board_id=t1.board_id AND t4.lang_knd=?");
			if (fsb.toString().indexOf("bltn_cafe_cntt") == -1)
				fsb.append(" JOIN bltn_cafe_cntt t2 ON t2.board_id=t1.board_id AND t2.bltn_no=t1.bltn_no");

			sb.setLength(0);
			sb.append("SELECT r1.* FROM");
			sb.append(" ( SELECT ROWNUM rnum, m1.* FROM ( SELECT t1.board_id, t1.bltn_no, t1.bltn_subj, t2.bltn_cntt, t1.user_nick, t1.reg_datim, t1.bltn_read_cnt, t4.board_nm, t5.cmnt_id, t5.cmnt_nm");
			if (EVSubject.getUserInfo().getHasAdminRole())
				sb.append(", t6.domain_id, t7.domain_nm");
			sb.append(fsb.toString());
			sb.append(" WHERE t1.board_id=t1.board_id");
			sb.append(ssb.toString());
			// Posts are ordered by bltn_gn then bltn_gq, both descending, before ROWNUM numbers
			// them for the page range.
			sb.append(" ORDER BY t1.bltn_gn DESC, t1.bltn_gq DESC");
			sb.append(" ) m1 ) r1");
			sb.append(" WHERE r1.rnum between " + srnum + " AND " + ernum);
			pstmt = conn.prepareStatement(sb.toString());
			idx = 0;
			if (!ValidateUtil.isEmpty(suForm.getBoardNm()))
				pstmt.setString(++idx, suForm.getLangKnd());
			if (!ValidateUtil.isEmpty(suForm.getCmntNm()))
				pstmt.setString(++idx, suForm.getLangKnd());
			if (!EVSubject.getUserInfo().getHasAdminRole())
				pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
			else
				pstmt.setString(++idx, suForm.getLangKnd());
			if (ValidateUtil.isEmpty(suForm.getCmntNm()))
				pstmt.setString(++idx, suForm.getLangKnd());
			if (ValidateUtil.isEmpty(suForm.getBoardNm()))
				pstmt.setString(++idx, suForm.getLangKnd());
			for (int i = 0; i < srchParams.size(); i++)
				pstmt.setString(++idx, (String) srchParams.get(i));

			rslt = pstmt.executeQuery();
			// One BulletinVO serves as a formatter for all rows: each row sets its subject,
			// content and time on it and copies the derived values into the map straight away.
			tmpBltnVO = new BulletinVO();
			while (rslt.next()) {
				bltnMap = new HashMap();

				idx = 0;
				// Positions follow r1.*: rnum first, then the inner SELECT list in order, with
				// domain_id and domain_nm last only for admins.
				bltnMap.put("rnum", rslt.getString(++idx));
				bltnMap.put("boardId", rslt.getString(++idx));
				bltnMap.put("bltnNo", rslt.getString(++idx));

				tmpBltnVO.setBltnSubj(rslt.getString(++idx));
				bltnMap.put("bltnSubj", tmpBltnVO.getBltnSubj());
				bltnMap.put("bltnOrgSubj", tmpBltnVO.getBltnOrgSubj());

				tmpBltnVO.setBltnCntt(rslt.getString(++idx), true);
				// Both the processed and the original content are cut to 50 through the VO's
				// ellipsis getters.
				bltnMap.put("bltnCntt", tmpBltnVO.getBltnCnttEllipsis(50));
				bltnMap.put("bltnOrgCntt", tmpBltnVO.getBltnOrgCnttEllipsis(50));

				bltnMap.put("userNick", rslt.getString(++idx));

				tmpBltnVO.setRegDatim(rslt.getTimestamp(++idx));
				bltnMap.put("regDatimF", tmpBltnVO.getRegDatimF());
				bltnMap.put("regDatimSF", tmpBltnVO.getRegDatimSF());

				bltnMap.put("bltnReadCnt", rslt.getString(++idx));

				bltnMap.put("boardNm", rslt.getString(++idx));
				bltnMap.put("cmntId", rslt.getString(++idx));
				bltnMap.put("cmntNm", rslt.getString(++idx));

				// The admin check is evaluated again per row and must agree with the one that
				// added the two domain columns to the SELECT list.
				if (EVSubject.getUserInfo().getHasAdminRole()) {
					bltnMap.put("domainId", rslt.getString(++idx));
					bltnMap.put("domainNm", rslt.getString(++idx));
				}
				bltnList.add(bltnMap);
			}

		} catch (Exception e) {
			log.error("SuperDAO.getCafeBltnList", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
		log.info("END::SuperDAO.getCafeBltnList()");
		return bltnList;
	}


	/**
	 * Same search and paging flow as getCafeBltnList, but over comments in bltn_cafe_memo: there
	 * is no content-table join, keyword types are limited to Cntt (memo_cntt) and Nick, and rows
	 * are ordered by memo_gn and memo_gq descending.
	 */
	public List getCafeMemoList(SuperForm suForm, ConnectionContext connCtxt) throws BaseException {

		log.info("BEGIN::SuperDAO.getCafeMemoList()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = null, fsb = null, ssb = null;
		BltnMemoVO tmpMemoVO = null;
		Map memoMap = null;
		List memoList = new ArrayList();
		List srchParams = new ArrayList();
		int idx = 0, srnum = 0, ernum = 0;
		String[] srchTypes;

		try {
			conn = connCtxt.getConnection();
			sb = new StringBuffer();
			fsb = new StringBuffer();
			ssb = new StringBuffer();

			fsb.append(" FROM bltn_cafe_memo t1");

			if (!ValidateUtil.isEmpty(suForm.getBoardNm()))
				fsb.append(" JOIN board_lang t4 ON t4.board_id=t1.board_id AND t4.lang_knd=?");
			if (!ValidateUtil.isEmpty(suForm.getCmntNm()))
				fsb.append(" JOIN cmnt_lang t5 ON t5.cmnt_id=SUBSTR(t1.board_id,1,19) AND t5.lang_knd=?");

			if (!EVSubject.getUserInfo().getHasAdminRole())
				fsb.append(" JOIN community t6 ON t6.cmnt_id=SUBSTR(t1.board_id,1,19) AND t6.domain_id=?");
			else {
				fsb.append(" JOIN community t6 ON t6.cmnt_id=SUBSTR(t1.board_id,1,19)");
				fsb.append(" JOIN domain_lang t7 ON t7.domain_id=t6.domain_id AND t7.lang_knd=?");
			}

			// 검색 조건 값은 바인드 변수로 넘긴다.
			if (!ValidateUtil.isEmpty(suForm.getSrchType())) {
				srchTypes = suForm.getSrchType().split(",");

				for (int i = 0; i < srchTypes.length; i++) {
					if ("RegD".equals(srchTypes[i])) {
						if (!ValidateUtil.isEmpty(suForm.getSrchBgnReg()) && !ValidateUtil.isEmpty(suForm.getSrchEndReg())) {
							ssb.append(" AND TO_CHAR(t1.reg_datim,'YYYYMMDD') >= ?");
							ssb.append(" AND TO_CHAR(t1.reg_datim,'YYYYMMDD') <= ?");
							srchParams.add(suForm.getSrchBgnReg());
							srchParams.add(suForm.getSrchEndReg());
						}
					}
				}

				if (!ValidateUtil.isEmpty(suForm.getSrchKey())) {
					boolean isFirst = true;
					for (int i = 0; i < srchTypes.length; i++) {
						if ("Cntt".equals(srchTypes[i])) {
							ssb.append((isFirst) ? " AND (" : " OR").append(" (t1.memo_cntt LIKE ?)");
							srchParams.add("%" + suForm.getSrchKey() + "%");
							isFirst = false;
						} else if ("Nick".equals(srchTypes[i])) {
							ssb.append((isFirst) ? " AND (" : " OR").append(" (t1.user_nick LIKE ?)");
							srchParams.add("%" + suForm.getSrchKey() + "%");
							isFirst = false;
						}
					}
					if (!isFirst) ssb.append(")");
				}

			}

			if (!ValidateUtil.isEmpty(suForm.getBoardNm())) {
				ssb.append(" AND t4.board_nm LIKE ?");
				srchParams.add("%" + suForm.getBoardNm() + "%");
			}
			if (!ValidateUtil.isEmpty(suForm.getCmntNm())) {
				ssb.append(" AND t5.cmnt_nm LIKE ?");
				srchParams.add("%" + suForm.getCmntNm() + "%");
			}


			// a..전체 행수
			sb.setLength(0);
			sb.append("SELECT COUNT(t1.board_id)");
			sb.append(fsb);
			sb.append(" WHERE t1.board_id=t1.board_id");
			sb.append(ssb);

			pstmt = conn.prepareStatement(sb.toString());

			idx = 0;
			if (!ValidateUtil.isEmpty(suForm.getBoardNm()))
				pstmt.setString(++idx, suForm.getLangKnd());
			if (!ValidateUtil.isEmpty(suForm.getCmntNm()))
				pstmt.setString(++idx, suForm.getLangKnd());
			if (!EVSubject.getUserInfo().getHasAdminRole())
				pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
			else
				pstmt.setString(++idx, suForm.getLangKnd());
			for (int i = 0; i < srchParams.size(); i++)
				pstmt.setString(++idx, (String) srchParams.get(i));

			log.info("count BEG=[" + System.currentTimeMillis() + "]");
			rslt = pstmt.executeQuery();
			rslt.next();
			suForm.setTotalSize(rslt.getInt(1));
			log.info("count END=[" + System.currentTimeMillis() + "]");
			rslt.close();
			pstmt.close();

			srnum = 0;
			ernum = 0;
			if (suForm.getPageNo() == 0) suForm.setPageNo(1);
			if (suForm.getPageSize() == 0) suForm.setPageSize(10);
			srnum = (suForm.getPageNo() == 1) ? 1 : suForm.getPageNo() * suForm.getPageSize() - suForm.getPageSize() + 1;
			ernum = srnum + suForm.getPageSize() - 1;

			// The list query needs cafe and board names, so missing joins are appended with their
			// language binds placed after the domain bind, cafe first and board second.
			if (ValidateUtil.isEmpty(suForm.getCmntNm()))
				fsb.append(" JOIN cmnt_lang t5 ON t5.cmnt_id=SUBSTR(t1.board_id,1,19) AND t5.lang_knd=?");
			if (ValidateUtil.isEmpty(suForm.getBoardNm()))
				fsb.append(" JOIN board_lang t4 ON t4.board_id=t1.board_id AND t4.lang_knd=?");

			sb.setLength(0);
			sb.append("SELECT r1.* FROM");
			sb.append(" ( SELECT ROWNUM rnum, m1.* FROM ( SELECT t1.board_id, t1.bltn_no, t1.memo_seq, t1.memo_cntt, t1.user_nick, t1.reg_datim, t1.bad_cnt, t4.board_nm, t5.cmnt_id, t5.cmnt_nm");
			if (EVSubject.getUserInfo().getHasAdminRole())
				sb.append(", t6.domain_id, t7.domain_nm");
			sb.append(fsb.toString());
			sb.append(" WHERE t1.board_id=t1.board_id");
			sb.append(ssb.toString());
			sb.append(" ORDER BY t1.memo_gn DESC, t1.memo_gq DESC");
			sb.append(" ) m1 ) r1");
			sb.append(" WHERE r1.rnum between " + srnum + " AND " + ernum);
			pstmt = conn.prepareStatement(sb.toString());
			idx = 0;
			if (!ValidateUtil.isEmpty(suForm.getBoardNm()))
				pstmt.setString(++idx, suForm.getLangKnd());
			if (!ValidateUtil.isEmpty(suForm.getCmntNm()))
				pstmt.setString(++idx, suForm.getLangKnd());
			if (!EVSubject.getUserInfo().getHasAdminRole())
				pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
			else
				pstmt.setString(++idx, suForm.getLangKnd());
			if (ValidateUtil.isEmpty(suForm.getCmntNm()))
				pstmt.setString(++idx, suForm.getLangKnd());
			if (ValidateUtil.isEmpty(suForm.getBoardNm()))
				pstmt.setString(++idx, suForm.getLangKnd());
			for (int i = 0; i < srchParams.size(); i++)
				pstmt.setString(++idx, (String) srchParams.get(i));

			rslt = pstmt.executeQuery();
			// A single BltnMemoVO formats content and dates for every row in turn.
			tmpMemoVO = new BltnMemoVO();
			while (rslt.next()) {
				memoMap = new HashMap();

				idx = 0;
				memoMap.put("rnum", rslt.getString(++idx));
				memoMap.put("boardId", rslt.getString(++idx));
				memoMap.put("bltnNo", rslt.getString(++idx));
				memoMap.put("memoSeq", rslt.getString(++idx));

				tmpMemoVO.setMemoCntt(rslt.getString(++idx));
				memoMap.put("memoCntt", tmpMemoVO.getMemoCntt());
				memoMap.put("memoOrgCntt", tmpMemoVO.getMemoOrgCntt());

				memoMap.put("userNick", rslt.getString(++idx));

				tmpMemoVO.setRegDatim(rslt.getTimestamp(++idx));
				memoMap.put("regDatimF", tmpMemoVO.getRegDatimF());
				memoMap.put("regDatimSF", tmpMemoVO.getRegDatimSF());

				// bad_cnt is read as a String, like the other numeric values placed in the map.
				memoMap.put("badCnt", rslt.getString(++idx));

				memoMap.put("boardNm", rslt.getString(++idx));
				memoMap.put("cmntId", rslt.getString(++idx));
				memoMap.put("cmntNm", rslt.getString(++idx));

				if (EVSubject.getUserInfo().getHasAdminRole()) {
					memoMap.put("domainId", rslt.getString(++idx));
					memoMap.put("domainNm", rslt.getString(++idx));
				}

				memoList.add(memoMap);
			}

		} catch (Exception e) {
			log.error("SuperDAO.getCafeMemoList", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
		log.info("END::SuperDAO.getCafeMemoList()");
		return memoList;
	}


	/**
	 * Maintains the ordered recommendation list kept in cmnt_favor under user 'admin' with
	 * favor_type '10'; cmd is ins, upd or del, and the upd and del branches shift neighbouring
	 * entries so favor_order stays contiguous.
	 */
	public void setRcmdCafe(SuperForm suForm, ConnectionContext connCtxt) throws BaseException {

		if (log.isDebugEnabled()) log.debug("BEGIN::SuperDAO.setRcmdCafe()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer sb = new StringBuffer();

		try {
			conn = connCtxt.getConnection();

			if ("ins".equals(suForm.getCmd())) {
				sb.append("SELECT COUNT(user_id) FROM cmnt_favor WHERE user_id='admin' AND favor_type='10' AND cmnt_id=?");
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setString(1, suForm.getCmntId());
				rs = pstmt.executeQuery();
				if (rs.next()) {
					// A cafe already in the list raises its own key, which the BaseException catch
					// below rethrows without wrapping.
					if (rs.getInt(1) > 0) throw new BaseException("cf.info.already.rcmd.cafe");
				}
				rs.close();
				pstmt.close();

				sb.setLength(0);
				sb.append("INSERT INTO cmnt_favor");
				// The new entry goes to the end: one more than the highest favor_order of type
				// '10', or 1 when there is none.
				sb.append(" SELECT 'admin', '10', ?, (SELECT NVL(MAX(favor_order),0)+1 FROM cmnt_favor WHERE favor_type='10'), " + sysDateSql + " FROM DUAL");
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setString(1, suForm.getCmntId());
				pstmt.executeUpdate();

			} else if ("upd".equals(suForm.getCmd())) {
				int curOrder = 0;

				sb.append("SELECT favor_order FROM cmnt_favor WHERE user_id='admin' AND favor_type='10' AND cmnt_id=?");
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setString(1, suForm.getCmntId());
				rs = pstmt.executeQuery();
				// curOrder stays 0 when the cafe is not in the list.
				if (rs.next()) curOrder = rs.getInt(1);
				rs.close();
				pstmt.close();

				// Moving down the list: from 2 to 5, entries 3..5 drop to 2..4, then the cafe
				// takes 5.
				if (suForm.getFavorOrder() > curOrder) {
					sb.setLength(0);
					sb.append("UPDATE cmnt_favor SET favor_order=favor_order-1 WHERE user_id='admin' AND favor_type='10' AND favor_order>? AND favor_order<=?");
					pstmt = conn.prepareStatement(sb.toString());
					pstmt.setInt(1, curOrder);
					pstmt.setInt(2, suForm.getFavorOrder());
					pstmt.executeUpdate();
					pstmt.close();
				} else if (suForm.getFavorOrder() < curOrder) {
					sb.setLength(0);
					sb.append("UPDATE cmnt_favor SET favor_order=favor_order+1 WHERE user_id='admin' AND favor_type='10' AND favor_order>=? AND favor_order<?");
					pstmt = conn.prepareStatement(sb.toString());
					pstmt.setInt(1, suForm.getFavorOrder());
					pstmt.setInt(2, curOrder);
					pstmt.executeUpdate();
					pstmt.close();
				}

				if (curOrder != suForm.getFavorOrder()) {
					sb.setLength(0);
					sb.append("UPDATE cmnt_favor SET favor_order=? WHERE user_id='admin' AND favor_type='10' AND cmnt_id=?");
					pstmt = conn.prepareStatement(sb.toString());
					pstmt.setInt(1, suForm.getFavorOrder());
					pstmt.setString(2, suForm.getCmntId());
					pstmt.executeUpdate();
				}

			} else if ("del".equals(suForm.getCmd())) {
				int curOrder = 0;

				sb.append("SELECT favor_order FROM cmnt_favor WHERE user_id='admin' AND favor_type='10' AND cmnt_id=?");
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setString(1, suForm.getCmntId());
				rs = pstmt.executeQuery();
				if (rs.next()) curOrder = rs.getInt(1);
				rs.close();
				pstmt.close();

				sb.setLength(0);
				sb.append("DELETE FROM cmnt_favor WHERE user_id='admin' AND favor_type='10' AND cmnt_id=?");
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setString(1, suForm.getCmntId());
				pstmt.executeUpdate();
				pstmt.close();

				// After deleting position 3, every entry above 3 moves down one to close the gap;
				// nothing is shifted when the cafe was not in the list.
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
			if (log.isErrorEnabled()) log.error("SuperDAO.setRcmdCafe()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rs);
			close(pstmt);
		}
		if (log.isDebugEnabled()) log.debug("END::SuperDAO.setRcmdCafe()");
	}


	/**
	 * Returns the cafe's position in the 'admin' recommendation list, or 0 when it is not listed.
	 */
	public int getRcmdCafeFavorOrder(String cmntId, ConnectionContext connCtxt) throws BaseException {

		log.info("BEGIN::SuperDAO.getRcmdCafeFavorOrder()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int order = 0;

		try {
			conn = connCtxt.getConnection();
			pstmt = conn.prepareStatement("SELECT favor_order FROM cmnt_favor WHERE user_id='admin' AND favor_type='10' AND cmnt_id=?");
			pstmt.setString(1, cmntId);
			rs = pstmt.executeQuery();
			if (rs.next()) order = rs.getInt(1);

		} catch (Exception e) {
			log.error("SuperDAO.getRcmdCafeFavorOrder", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rs);
			close(pstmt);
		}
		log.info("END::SuperDAO.getRcmdCafeFavorOrder()");
		return order;
	}

	/**
	 * all2Delete returns, as Strings, the ids of every soft-deleted menu older than
	 * cafe.menu.keeping.days across all cafes; list4Keeping returns CmntMenuVO objects for one
	 * cafe's soft-deleted menus with their language rows. Any other cmd returns an empty list, so
	 * the element type depends on cmd.
	 */
	public List getDeleteMenuList(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {

		if (log.isInfoEnabled()) log.info("BEGIN::SuperDAO.getDeleteMenuList()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement langPstmt = null;
		ResultSet rs = null;
		ResultSet langRslt = null;
		StringBuffer sb = new StringBuffer();
		int idx = 0;
		Calendar cld = null;
		List menuList = new ArrayList();
		CmntMenuVO menuVO = null;
		CmntMenuLangVO menuLangVO = null;
		List cmntMenuLangList = null;

		try {
			conn = connCtxt.getConnection();

			if ("all2Delete".equals(opForm.getCmd())) {
				cld = Calendar.getInstance();
				// Negating the configured days moves the cutoff into the past: with 30 days, menus
				// deleted 30 or more days before now qualify.
				cld.add(Calendar.DATE, Enview.getConfiguration().getInt("cafe.menu.keeping.days") * -1);
				log.info("cld=[" + cld.getTime() + "]");
				pstmt =
					conn.prepareStatement("SELECT menu_id FROM cmnt_menu WHERE del_flag='Y' AND del_datim <= ?");
				pstmt.setTimestamp(1, new Timestamp(cld.getTimeInMillis()));
				rs = pstmt.executeQuery();
				while (rs.next()) {
					// menu_id is read as int and stored as its decimal String.
					menuList.add(String.valueOf(rs.getInt(1)));
				}

			} else if ("list4Keeping".equals(opForm.getCmd())) {
				sb.append(" SELECT menu_id, cmnt_id, menu_kind, menu_level, parent_id, menu_order, func_yns, menu_type, cntt_type, board_id,");
				sb.append(" cntt_url, del_flag, del_user_id, del_datim");
				sb.append(" FROM cmnt_menu");
				sb.append(" WHERE cmnt_id=? AND del_flag='Y'");
				sb.append(" ORDER BY del_datim");

				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setString(1, opForm.getCmntId());

				sb.setLength(0);
				sb.append("SELECT menu_id, lang_knd, menu_nm, menu_desc");
				sb.append(" FROM cmnt_menu_lang WHERE menu_id=? ORDER BY lang_knd");
				// The language query is prepared once and rebound for each menu, and each menu's
				// language result set is closed before the next menu is read.
				langPstmt = conn.prepareStatement(sb.toString());

				rs = pstmt.executeQuery();
				while (rs.next()) {
					menuVO = new CmntMenuVO();

					idx = 0;
					menuVO.setMenuId(rs.getInt(++idx));
					menuVO.setCmntId(rs.getString(++idx));
					menuVO.setMenuKind(rs.getString(++idx));
					menuVO.setMenuLevel(rs.getInt(++idx));
					menuVO.setParentId(rs.getInt(++idx));
					menuVO.setMenuOrder(rs.getInt(++idx));
					menuVO.setFuncYns(rs.getString(++idx));
					menuVO.setMenuType(rs.getString(++idx));
					menuVO.setCnttType(rs.getString(++idx));
					menuVO.setBoardId(rs.getString(++idx));
					menuVO.setCnttUrl(rs.getString(++idx));
					menuVO.setDelFlag(rs.getString(++idx));
					menuVO.setDelUserId(rs.getString(++idx));
					menuVO.setDelDatim(rs.getTimestamp(++idx));
					// langKnd comes from the form, not from the row; the menu's full language list
					// is attached separately below.
					menuVO.setLangKnd(opForm.getLangKnd());

					// 다국어 지원
					langPstmt.setInt(1, menuVO.getMenuId());
					langRslt = langPstmt.executeQuery();
					menuLangVO = null;
					cmntMenuLangList = new ArrayList();

					while (langRslt.next()) {

						menuLangVO = new CmntMenuLangVO();
						idx = 0;
						menuLangVO.setMenuId(langRslt.getInt(++idx));
						menuLangVO.setLangKnd(langRslt.getString(++idx));
						menuLangVO.setMenuNm(langRslt.getString(++idx));
						menuLangVO.setMenuDesc(langRslt.getString(++idx));

						cmntMenuLangList.add(menuLangVO);
					}
					langRslt.close();
					menuVO.setCmntMenuLangList(cmntMenuLangList);

					menuList.add(menuVO);
				}
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) log.error("SuperDAO.getDeleteMenuList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(langRslt);
			close(langPstmt);
			close(rs);
			close(pstmt);
		}

		if (log.isInfoEnabled()) log.info("END::SuperDAO.getDeleteMenuList()");

		return menuList;
	}


	/**
	 * recover clears the soft-delete marks of the listed menus; del permanently removes one menu,
	 * its language rows and the board it points to, if any. Any other cmd does nothing.
	 */
	public void setDeleteMenu(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {

		if (log.isInfoEnabled()) log.info("BEGIN::SuperDAO.setDeleteMenu()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String boardId = null;
		String[] menuIds = null;

		try {
			conn = connCtxt.getConnection();

			if ("recover".equals(opForm.getCmd())) {
				if (!ValidateUtil.isEmpty(opForm.getMenuDesc())) {
					pstmt =
						conn.prepareStatement("UPDATE cmnt_menu SET del_flag='N', del_user_id=NULL, del_datim=NULL WHERE menu_id=?");

					// menuDesc carries the menu ids to recover as a comma list: '12,,15' updates
					// 12 and 15 and skips the empty entry, while a non-numeric id throws and stops
					// the loop.
					menuIds = opForm.getMenuDesc().split(",");
					for (int i = 0; i < menuIds.length; i++) {
						if (!ValidateUtil.isEmpty(menuIds[i])) {
							pstmt.setInt(1, Integer.parseInt(menuIds[i]));
							pstmt.executeUpdate();
						}
					}
				}
			} else if ("del".equals(opForm.getCmd())) {
				pstmt = conn.prepareStatement("DELETE FROM cmnt_menu_lang WHERE menu_id=?");
				pstmt.setInt(1, opForm.getMenuId());
				pstmt.executeUpdate();
				pstmt.close();

				// board_id is read before the menu row is deleted, because that row is the only
				// link from the menu to its board.
				pstmt = conn.prepareStatement("SELECT board_id FROM cmnt_menu WHERE menu_id=?");
				pstmt.setInt(1, opForm.getMenuId());
				rs = pstmt.executeQuery();
				if (rs.next()) boardId = rs.getString(1);
				rs.close();
				pstmt.close();

				if (!ValidateUtil.isEmpty(boardId)) {
					// Board removal is handed to AdminDAO with the upload path, board system CF
					// and board id, on the same connection context.
					AdminDAO adminDAO = (AdminDAO) DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");
					ParamMap paramMap = new ParamMap();
					paramMap.putString("uploadPath", opForm.getUploadPath());
					paramMap.putString("boardSys", "CF");
					paramMap.putString("boardId", boardId);
					adminDAO.boardDelete(paramMap, connCtxt);
				}

				pstmt = conn.prepareStatement("DELETE FROM cmnt_menu WHERE menu_id=?");
				pstmt.setInt(1, opForm.getMenuId());
				pstmt.executeUpdate();
			}

		} catch (Exception e) {
			if (log.isErrorEnabled()) log.error("SuperDAO.setDeleteMenu()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rs);
			close(pstmt);
		}


		if (log.isInfoEnabled()) log.info("END::SuperDAO.setDeleteMenu()");

	}


	/**
	 * 폐쇄신청 상태로 공지 기간이 지난 사랑방 중, 유예 기간 안에 정식회원이 등록한
	 * 게시물이나 댓글이 없는 사랑방을 자동으로 폐쇄한다.
	 */
	public void setCloseCafe(ConnectionContext connCtxt) throws BaseException {

		// Batch job over every cafe in state '13' whose last update is older than the notice
		// period; each is closed unless it has qualifying members with recent posts or comments.
		if (log.isInfoEnabled()) log.info("BEGIN::SuperDAO.setCloseCafe()");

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
		Calendar noticeD, deferedD;
		String noticeS, deferedS;
		int idx = 0;
		boolean canClose;

		try {
			conn = connCtxt.getConnection();

			noticeD = Calendar.getInstance();
			noticeD.add(Calendar.DATE, -1 * Enview.getConfiguration().getInt("cafe.close.notice.days"));
			// Two cutoffs as yyyyMMdd strings: noticeS is today minus the notice days, deferedS is
			// today minus the notice plus the deferred days. With 7 and 3, cafes in state '13'
			// last updated 7 or more days ago are candidates, and activity from the last 10 days
			// keeps them open.
			noticeS = FormatUtil.getDateF(noticeD.getTime(), "yyyyMMdd");

			deferedD = Calendar.getInstance();
			deferedD.add(Calendar.DATE, -1 * (Enview.getConfiguration().getInt("cafe.close.notice.days") + Enview.getConfiguration().getInt("cafe.close.defered.days")));
			deferedS = FormatUtil.getDateF(deferedD.getTime(), "yyyyMMdd");

			// All statements are prepared once before the loop and rebound for each cafe.
			updPstmt = conn.prepareStatement("UPDATE community SET cmnt_state=?, upd_user_id=?, upd_datim=? WHERE cmnt_id=?");

			// 폐쇄 이력을 입력한다.
			sb.setLength(0);
			sb.append("INSERT INTO cmnt_close");
			// Copies the cafe's newest cmnt_close row with reg_datim from sysDateSql, user
			// 'system' and state '16', keeping its force flag, reason and remark; a cafe with no
			// history row gets no new row.
			sb.append(" SELECT cmnt_id, " + sysDateSql + ", 'system', '16', force_yn, close_reason, close_remark");
			sb.append(" FROM cmnt_close");
			sb.append(" WHERE cmnt_id=? AND reg_datim=(SELECT MAX(reg_datim) FROM cmnt_close WHERE cmnt_id=?)");
			pstmt = conn.prepareStatement(sb.toString());

			// 유예 기간 안에 정식회원이 등록한 게시물이 있는지 조사한다.
			sb.setLength(0);
			sb.append("SELECT COUNT(a.board_id) FROM bltn_cafe a");
			sb.append(" WHERE SUBSTR(a.board_id,1,19)=?");
			// Cutoff dates are pasted into the SQL as literals and compared as yyyyMMdd strings,
			// with the cutoff day included.
			sb.append(" AND TO_CHAR(a.upd_datim,'YYYYMMDD')>='" + deferedS + "'");
			// Only posts whose author has a state_flag '20' membership in that same cafe are
			// counted.
			sb.append(" AND EXISTS(SELECT user_id FROM cmnt_mmbr b WHERE b.cmnt_id=SUBSTR(a.board_id,1,19) AND b.user_id=a.user_id AND b.state_flag='20')");
			bltnPstmt = conn.prepareStatement(sb.toString());

			sb.setLength(0);
			sb.append("SELECT COUNT(a.board_id) FROM bltn_cafe_memo a");
			sb.append(" WHERE SUBSTR(a.board_id,1,19)=?");
			sb.append(" AND TO_CHAR(a.upd_datim,'YYYYMMDD')>='" + deferedS + "'");
			sb.append(" AND EXISTS(SELECT user_id FROM cmnt_mmbr b WHERE b.cmnt_id=SUBSTR(a.board_id,1,19) AND b.user_id=a.user_id AND b.state_flag='20')");
			memoPstmt = conn.prepareStatement(sb.toString());

			// 정식회원 수를 조사한다.
			mmbrPstmt = conn.prepareStatement("SELECT COUNT(user_id) FROM cmnt_mmbr WHERE cmnt_id=? AND state_flag='20' AND mmbr_grd!='X'");

			// 폐쇄신청 후 공지 기간이 지난 사랑방을 찾는다.
			cmntPstmt = conn.prepareStatement("SELECT cmnt_id FROM community WHERE cmnt_state='13' AND TO_CHAR(upd_datim,'YYYYMMDD')<='" + noticeS + "'");
			// Candidate cafes are those in state '13' whose upd_datim day is on or before noticeS,
			// so any later update to the row restarts the wait.
			cmntRslt = cmntPstmt.executeQuery();

			while (cmntRslt.next()) {

				// canClose is reset to true for each cafe; the two activity checks can only clear
				// it.
				canClose = true;
				mmbrPstmt.setString(1, cmntRslt.getString(1));
				mmbrRslt = mmbrPstmt.executeQuery();
				// When no member qualifies (state_flag '20' and grade other than 'X'), the
				// activity checks are skipped and the cafe closes.
				if (mmbrRslt.next() && mmbrRslt.getInt(1) > 0) {
					// 정식회원이 있으면 유예 기간 안에 등록한 게시물과 댓글이 없어야 한다.
					bltnPstmt.setString(1, cmntRslt.getString(1));
					bltnRslt = bltnPstmt.executeQuery();
					if (bltnRslt.next() && bltnRslt.getInt(1) > 0) canClose = false;
					bltnRslt.close();

					memoPstmt.setString(1, cmntRslt.getString(1));
					memoRslt = memoPstmt.executeQuery();
					if (memoRslt.next() && memoRslt.getInt(1) > 0) canClose = false;
					memoRslt.close();
				}
				mmbrRslt.close();


				if (canClose) {
					// 폐쇄상태로 변경한다.
					idx = 0;
					// The state change and the history copy use the same cafe id; upd_datim here
					// is the JVM time, while the history row's reg_datim is the database time.
					updPstmt.setString(++idx, "16");
					updPstmt.setString(++idx, "system");
					updPstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
					updPstmt.setString(++idx, cmntRslt.getString(1));
					updPstmt.executeUpdate();

					// 폐쇄 이력을 입력한다.
					idx = 0;
					pstmt.setString(++idx, cmntRslt.getString(1));
					pstmt.setString(++idx, cmntRslt.getString(1));
					pstmt.executeUpdate();
				}
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) log.error("SuperDAO.setCloseCafe()", e);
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
		if (log.isInfoEnabled()) log.info("END::SuperDAO.setCloseCafe()");
	}


	/**
	 * 탈퇴한지 정해진 기간이 지난 회원을 삭제한다.
	 */
	public void setDeleteMmbr(ConnectionContext connCtxt) throws BaseException {

		// Batch job over member rows whose state_flag is 23, 21, 50 or 51 and whose state date is
		// past the keeping period; for each it removes security links, optionally posts, then the
		// cafe-specific rows, and the member row last.
		if (log.isInfoEnabled()) log.info("BEGIN::SuperDAO.setDeleteMmbr()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement sguPstmt = null;
		PreparedStatement spPstmt = null;
		PreparedStatement bltnPstmt = null;
		PreparedStatement mmbrPstmt = null;
		PreparedStatement qstnPstmt = null;
		PreparedStatement hintPstmt = null;
		PreparedStatement favorPstmt = null;
		ResultSet rs = null;
		ResultSet bltnRslt = null;
		StringBuffer sb = new StringBuffer();
		Calendar keepD;
		String keepS;
		boolean deleteBltn;
		AdminDAO adminDAO = null;
		AdminBoardForm abForm = null;
		String cmntId, userId, upload;

		try {
			conn = connCtxt.getConnection();

			// cafe.mmbr.bltn.delete decides whether each purged member's posts are also handed to
			// AdminDAO.moveBulletin.
			deleteBltn = Enview.getConfiguration().getBoolean("cafe.mmbr.bltn.delete");

			keepD = Calendar.getInstance();
			keepD.add(Calendar.DATE, -1 * Enview.getConfiguration().getInt("cafe.mmbr.keeping.days"));
			// Members whose state_datim day is on or before today minus cafe.mmbr.keeping.days are
			// purged; the date is pasted in as a yyyyMMdd literal.
			keepS = FormatUtil.getDateF(keepD.getTime(), "yyyyMMdd");

			sb.setLength(0);
			sb.append("DELETE FROM security_grade_user");
			// Removes the user from every grade principal whose short_path lies under '/cmntId/',
			// matching the user principal whose short_path equals the user id.
			sb.append(" WHERE grade_id IN (SELECT principal_id FROM security_principal WHERE principal_type='g' AND short_path LIKE ?)");
			sb.append(" AND user_id=(SELECT principal_id FROM security_principal WHERE principal_type='U' AND short_path=?)");
			sguPstmt = conn.prepareStatement(sb.toString());

			sb.setLength(0);
			sb.append("DELETE FROM security_permission");
			sb.append(" WHERE principal_id=(SELECT principal_id FROM security_principal WHERE principal_type='U' AND short_path=?)");
			// Removes the user's permissions of res_type 5 whose res_url starts with the cafe id.
			sb.append(" AND res_type=5 AND res_url LIKE ?");
			spPstmt = conn.prepareStatement(sb.toString());

			adminDAO = (AdminDAO) DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");
			abForm = new AdminBoardForm();

			if (deleteBltn) {
				// The same form is reused for every post, with only the board id and post number
				// changed per call; cmd DELETE and the upload path stay fixed.
				abForm.setCmd("DELETE");
				upload = Constants.getUploadPath();
				abForm.setUploadPath(upload);

				bltnPstmt = conn.prepareStatement("SELECT board_id, bltn_no FROM bltn_cafe WHERE board_id LIKE ? AND user_id=? ORDER BY board_id");
			}

			qstnPstmt = conn.prepareStatement("DELETE FROM cmnt_reg_qstn_rs WHERE cmnt_id=? AND user_id=?");
			hintPstmt = conn.prepareStatement("DELETE FROM cmnt_hint WHERE cmnt_id=? AND user_id=?");
			favorPstmt = conn.prepareStatement("DELETE FROM cmnt_favor WHERE user_id=? AND favor_type='20' AND cmnt_id=?");

			// The member row is deleted last, after the question answers, hint and favor rows for
			// the same cafe and user.
			mmbrPstmt = conn.prepareStatement("DELETE FROM cmnt_mmbr WHERE cmnt_id=? AND user_id=?");
			sb.setLength(0);
			sb.append("SELECT cmnt_id, user_id FROM cmnt_mmbr");
			sb.append(" WHERE state_flag IN ('23','21','50','51')");
			sb.append(" AND TO_CHAR(state_datim,'YYYYMMDD')<='" + keepS + "'");
			pstmt = conn.prepareStatement(sb.toString());

			rs = pstmt.executeQuery();
			while (rs.next()) {
				cmntId = rs.getString(1);
				userId = rs.getString(2);

				// 권한 그룹 정보 삭제
				sguPstmt.setString(1, new StringBuffer("/").append(cmntId).append("/%").toString());
				sguPstmt.setString(2, userId);
				sguPstmt.executeUpdate();

				// 권한 정보 삭제
				spPstmt.setString(1, userId);
				spPstmt.setString(2, cmntId + "%");
				spPstmt.executeUpdate();

				// 설정에 따라서 회원이 입력한 게시물을 삭제한다.
				if (deleteBltn) {
					// Posts are found by board ids starting with the cafe id plus the user id, in
					// board order, and each is passed on one post number at a time.
					bltnPstmt.setString(1, cmntId + "%");
					bltnPstmt.setString(2, userId);
					bltnRslt = bltnPstmt.executeQuery();
					while (bltnRslt.next()) {
						abForm.setBoardId(bltnRslt.getString("board_id"));
						abForm.setSelectedItems(bltnRslt.getString("bltn_no"));
						adminDAO.moveBulletin(abForm, connCtxt);
					}
				}

				// 가입 질문 응답을 삭제한다.
				qstnPstmt.setString(1, cmntId);
				qstnPstmt.setString(2, userId);
				qstnPstmt.executeUpdate();

				// 힌트 정보를 삭제한다.
				hintPstmt.setString(1, cmntId);
				hintPstmt.setString(2, userId);
				hintPstmt.executeUpdate();

				// 즐찾 정보를 삭제한다.
				favorPstmt.setString(1, userId);
				favorPstmt.setString(2, cmntId);
				favorPstmt.executeUpdate();

				// 회원 정보를 삭제한다.
				mmbrPstmt.setString(1, cmntId);
				mmbrPstmt.setString(2, userId);
				mmbrPstmt.executeUpdate();
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) log.error("SuperDAO.setDeleteMmbr()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rs);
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
		if (log.isInfoEnabled()) log.info("END::SuperDAO.setDeleteMmbr()");

	}

	/**
	 * 모양내기 정보 목록을 쪽 단위로 가져온다.
	 */
	public Vector<DecoInfoVO> getDecoInfoList(SuperForm suForm, ConnectionContext connCtxt) throws BaseException {

		// Counts DECO_INFO rows of suForm.decoType into totalSize and returns one page of them
		// ordered by deco_id.
		log.info("BEGIN::SuperDAO.getDecoInfo()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Vector<DecoInfoVO> decoList = new Vector();

		try {
			conn = connCtxt.getConnection();
			StringBuffer sb = new StringBuffer();

			//TotalSize 리턴용
			sb.append(" SELECT COUNT(*) FROM DECO_INFO d" + " WHERE DECO_TYPE = ?");

			pstmt = conn.prepareStatement(sb.toString());
			// The count uses the same DECO_TYPE filter as the page query, so totalSize matches the
			// rows that paging walks through.
			pstmt.setString(1, suForm.getDecoType());
			rs = pstmt.executeQuery();
			rs.next();
			suForm.setTotalSize(rs.getInt(1));
			rs.close();
			pstmt.close();

			//게시될 게시물 범위 설정. --(1)
			int srnum = 0;
			int ernum = 0;

			if (suForm.getPageNo() == 0) suForm.setPageNo(1);
			if (suForm.getPageSize() == 0) suForm.setPageSize(10);

			srnum = (suForm.getPageNo() == 1) ? 1 : suForm.getPageNo() * suForm.getPageSize() - suForm.getPageSize() + 1;
			ernum = srnum + suForm.getPageSize() - 1;

			sb.setLength(0);
			sb.append("SELECT r1.* FROM");
			// ROW_NUMBER over deco_id numbers the filtered rows; the range uses the same page
			// formula as the other lists, so page 2 of size 10 gives rows 11 to 20.
			sb.append(
				" ( SELECT ROW_NUMBER() OVER(order by d.deco_id) rnum, d.* FROM DECO_INFO d"
					+ " WHERE DECO_TYPE = ?");
			sb.append(" ) r1");
			sb.append(" WHERE r1.rnum between " + srnum + " AND " + ernum);

			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, suForm.getDecoType());
			rs = pstmt.executeQuery();

			while (rs.next()) {
				DecoInfoVO deco = new DecoInfoVO();
				// Values are read as rnum and then d.* by position, which requires DECO_INFO's
				// columns to be in the order deco_id, deco_type, use count, reg_user_id,
				// reg_datim, the order createDecoInfoPrefs inserts.
				deco.setRnum(rs.getInt(1));
				deco.setDecoId(rs.getInt(2));
				deco.setDecoType(rs.getString(3));
				deco.setUseCount(rs.getInt(4));
				deco.setRegUserId(rs.getString(5));
				deco.setRegDatim(rs.getTimestamp(6));
				decoList.add(deco);
			}
		} catch (Exception e) {
			log.error("SuperDAO.getDecoInfo()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rs);
			close(pstmt);
		}

		log.info("END::SuperDAO.getDecoInfo()");
		return decoList;
	}

	/**
	 * 해당 모양내기의 설정 목록을 가져온다.
	 */
	public Vector<DecoInfoVO> getDecoInfoPrefList(SuperForm suForm, ConnectionContext connCtxt) throws BaseException {

		// Returns every name/value setting of one decoration ordered by name, each tagged with its
		// decoration type.
		log.info("BEGIN::SuperDAO.getDecoInfoPrefList()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Vector<DecoInfoVO> decoInfoPrefList = new Vector();

		try {
			conn = connCtxt.getConnection();
			StringBuffer sb = new StringBuffer();

			sb.append("SELECT DECO_ID, ");
			// The scalar subquery returns the decoration's type for each setting row, or NULL if
			// no DECO_INFO row has that id.
			sb.append(" ( SELECT b.DECO_TYPE FROM DECO_INFO b WHERE b.DECO_ID = a.DECO_ID ) AS DECO_TYPE, ");
			sb.append(" NAME, VALUE FROM DECO_INFO_PREF a ");
			sb.append(" WHERE DECO_ID = " + suForm.getDecoId());
			sb.append(" ORDER BY DECO_ID asc, NAME asc ");

			pstmt = conn.prepareStatement(sb.toString());
			rs = pstmt.executeQuery();

			while (rs.next()) {

				DecoInfoVO deco = new DecoInfoVO();

				deco.setDecoId(rs.getInt(1));
				deco.setDecoType(rs.getString(2));
				deco.setName(rs.getString(3));
				deco.setValue(rs.getString(4));

				decoInfoPrefList.add(deco);
			}
		} catch (Exception e) {
			log.error("SuperDAO.getDecoInfoPrefList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rs);
			close(pstmt);
		}

		log.info("END::SuperDAO.getDecoInfoPrefList()");
		return decoInfoPrefList;
	}


	/**
	 * 요청 파라미터로 넘어온 모양내기 설정 중 값이 바뀐 것만 수정한다.
	 */
	public void setDecoInfoPrefs(EditorForm edForm, ConnectionContext connCtxt) throws BaseException {

		// Writes back only the decoration settings whose submitted value differs from the stored
		// one; request parameters name the settings, and settings not already stored are skipped.
		if (log.isInfoEnabled()) log.info("BEGIN::SuperDAO.setDecoInfoPrefs()");

		Connection conn = null;
		PreparedStatement selPstmt = null;
		PreparedStatement updPstmt = null;
		ResultSet rslt = null;
		HttpServletRequest req = null;
		String paramName = null;
		String value = null;
		String serverValue = null;
		String decoType = null;
		String decoPref = null;
		List paramNames = null;
		Iterator it = null;
		int idx = 0;
		int decoId;
		long serverL = 0, clientL = 0;
		CRC32 crc32 = new CRC32();

		try {
			conn = connCtxt.getConnection();

			decoId = edForm.getDecoId();

			String[][] paramDeco = new String[3][4];
			int paramDecoIdx = 0;

			selPstmt = conn.prepareStatement("SELECT value FROM deco_info_pref WHERE deco_id=? AND name=?");
			updPstmt = conn.prepareStatement("UPDATE deco_info_pref SET value=? WHERE deco_id=? AND name=?");

			req = edForm.getRequest();
			// Parameter names are sorted so they are processed in a fixed alphabetical order.
			paramNames = Collections.list(req.getParameterNames());
			Collections.sort(paramNames);
			for (it = paramNames.iterator(); it.hasNext();) {
				paramName = (String) it.next();
				value = req.getParameterValues(paramName)[0];

				// Only parameters shaped as a six-character type starting with CF, an underscore
				// and a setting name are used: CF0102_bgColor gives type CF0102 and setting
				// bgColor, and other parameters are ignored.
				if (paramName.startsWith("CF") && paramName.charAt(6) == '_') {
					decoType = paramName.substring(0, 6);
					decoPref = paramName.substring(7);

					idx = 0;
					// The stored value is looked up by decoration id and setting name; the type
					// prefix is not part of the key.
					selPstmt.setInt(++idx, decoId);
					selPstmt.setString(++idx, decoPref);
					rslt = selPstmt.executeQuery();
					if (rslt.next()) { // 현재 설정이 이미 없어졌으면...넘어간다.

						if ("CF1101".equals(decoType)) { // 변형사랑방에서는 특정 레이아웃 정보를 미리 저장해 둔다.
							// For type CF1101 a row of paramDeco records the parameter name, the
							// stored value, the submitted value and, in the fourth slot, Y or N
							// for whether it was written; paramDecoIdx advances only for these
							// rows.
							paramDeco[paramDecoIdx][0] = paramName;
							paramDeco[paramDecoIdx][1] = rslt.getString(1);
							paramDeco[paramDecoIdx][2] = value;
						}

						serverValue = rslt.getString(1);
						// An empty or null stored value is compared as the text 'null', so a
						// submitted 'null' counts as unchanged.
						if (ValidateUtil.isEmpty(serverValue)) serverValue = "null";

						// Equality is judged by comparing CRC32 checksums of the two strings, not
						// the strings themselves; equal checksums skip the update.
						crc32.reset();
						crc32.update(serverValue.getBytes());
						serverL = crc32.getValue();

						crc32.reset();
						crc32.update(value.getBytes());
						clientL = crc32.getValue();

						// 다른 경우만 수정한다.
						if (serverL != clientL) {
							idx = 0;
							updPstmt.setString(++idx, value);
							updPstmt.setInt(++idx, decoId);
							updPstmt.setString(++idx, decoPref);
							updPstmt.executeUpdate();

							if ("CF1101".equals(decoType)) paramDeco[paramDecoIdx++][3] = "Y";
						} else {
							if ("CF1101".equals(decoType)) paramDeco[paramDecoIdx++][3] = "N";
						}
					}
				}
			}

		} catch (SQLException e) {
			// Only SQLException is converted here; runtime exceptions pass to the caller without
			// being logged by this method.
			if (log.isErrorEnabled()) log.error("SuperDAO.setDecoInfoPrefs()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(selPstmt);
			close(updPstmt);
		}
		if (log.isInfoEnabled()) log.info("END::SuperDAO.setDecoInfoPrefs()");
	}


	/**
	 * 모양내기 설정을 생성한다.
	 */
	public void createDecoInfoPrefs(EditorForm edForm, String userId, ConnectionContext connCtxt) throws BaseException {

		// Creates a decoration: the DECO_INFO row with use_cnt 0 first, then one DECO_INFO_PREF
		// row for each CFxxxx_name parameter with big_value NULL, and finally moves the KEYGEN
		// counter.
		if (log.isInfoEnabled()) log.info("BEGIN::SuperDAO.createDecoInfoPrefs()");

		Connection conn = null;
		PreparedStatement ps = null;
		PreparedStatement ps2 = null;
		PreparedStatement ps3 = null;
		ResultSet rs = null;
		HttpServletRequest req = null;
		List paramNames = null;
		String value = null;
		String name = null;
		String paramName = null;
		int idx = 0;

		try {

			conn = connCtxt.getConnection();

			int decoId = edForm.getDecoId();
			String decoType = edForm.getDecoType();

			ps = conn.prepareStatement("INSERT INTO deco_info (deco_id, deco_type, use_cnt, reg_user_id, reg_datim) values (?,?,0,?,?)");

			idx = 0;
			ps.setInt(++idx, decoId);
			ps.setString(++idx, decoType);
			ps.setString(++idx, userId);
			ps.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
			ps.executeUpdate();

			ps2 = conn.prepareStatement("INSERT INTO deco_info_pref (deco_id, name, value, big_value) values (?,?,?,null)");

			req = edForm.getRequest();
			paramNames = Collections.list(req.getParameterNames());
			Collections.sort(paramNames);
			for (Iterator it = paramNames.iterator(); it.hasNext();) {
				paramName = (String) it.next();
				value = req.getParameterValues(paramName)[0];

				// Same parameter filter as setDecoInfoPrefs; the type part of the name is dropped
				// and only the setting name is stored.
				if (paramName.startsWith("CF") && paramName.charAt(6) == '_') {
					name = paramName.substring(7);

					idx = 0;
					ps2.setInt(++idx, decoId);
					ps2.setString(++idx, name);
					ps2.setString(++idx, value);
					ps2.executeUpdate();
				}
			}

			// 키젠 수정.
			ps3 = conn.prepareStatement("UPDATE KEYGEN SET SEQ = ? WHERE ENTITY_NAME = 'DECO_INFO' ");
			// KEYGEN's SEQ for DECO_INFO is set to this decoId, so the counter follows the id just
			// used.
			ps3.setInt(1, decoId);
			ps3.executeUpdate();

		} catch (SQLException e) {
			if (log.isErrorEnabled()) log.error("SuperDAO.createDecoInfoPrefs()", e);
			log.error(e.getMessage(), e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rs);
			close(ps);
			close(ps2);
			close(ps3);
		}
		if (log.isInfoEnabled()) log.info("END::SuperDAO.createDecoInfoPrefs()");

	}

	/**
	 * 모양내기 이미지를 업로드한다.
	 */
	public void uploadImage(String decoType, String decoName, FileUploadForm fuForm) throws BaseException {

		// Saves an uploaded decoration image under the web root at a folder chosen by decoration
		// type and image name, then records the relative path on the form as fileMask.
		if (log.isInfoEnabled()) log.info("BEGIN::SuperDAO.uploadImage()");

		String fileName, fileExt, filePath, fileMask;

		try {
			// a. 업로드 화일의 상태 확인
			MultipartFile cafeImg = fuForm.getFile();
			// Any directory part of the submitted name is dropped with File.getName, so
			// 'a/b/logo.png' becomes 'logo.png'.
			fileName = cafeImg.getOriginalFilename();
			// 경로 부분은 버리고 화일 이름만 사용한다.
			if (fileName != null) fileName = new File(fileName).getName();

			long fileSize = cafeImg.getSize();
			fileExt = null;
			// b. 파일마스크를 얻어서 화일의 풀 네임을 만든다.
			filePath = "";

			// A type and name pair not listed below leaves filePath empty, so the relative path
			// becomes '/' plus the file name.
			if (decoType.equals("CF0101")) {
				if (decoName.equals("tplImg")) {
					filePath = "cola/cafe/resource/images/title/template/tplImg";
				}
			} else if (decoType.equals("CF0102")) {
				if (decoName.equals("tplImg")) {
					filePath = "cola/cafe/resource/images/title/background/tplImg";
				} else if (decoName.equals("bgImage")) {
					filePath = "cola/cafe/resource/images/title/background";
				}
			} else if (decoType.equals("CF0105")) {
				if (decoName.equals("tplImg")) {
					filePath = "cola/cafe/resource/images/title/titleMenu/tplImg";
				}
			} else if (decoType.equals("CF0301")) {
				if (decoName.equals("tplImg")) {
					filePath = "cola/cafe/resource/images/info/template/tplImg";
				} else if (decoName.equals("myInfoButton")) {
					filePath = "cola/cafe/images/each/encafe/info";
				}
			} else if (decoType.equals("CF0401")) {
				if (decoName.equals("tplImg")) {
					filePath = "cola/cafe/resource/images/menu/template/tplImg";
				}
			} else if (decoType.equals("CF0402")) {
				if (decoName.equals("tplImg")) {
					filePath = "cola/cafe/resource/images/menu/template/icon/tplImg";
				} else if (decoName.startsWith("menuIcon")) {
					// menuIcon uploads go into a subfolder named by extFolder. The value is
					// wrapped in slashes with backslashes turned into slashes and refused if it
					// then contains '/../': 'a\..\b' becomes '/a/../b/' and is refused, while
					// 'set1' gives '.../icon/set1'.
					if (fuForm.getExtFolder() != null && ("/" + fuForm.getExtFolder().replace('\\', '/') + "/").indexOf("/../") > -1)
						throw new BaseException("eb.error.cant.write.file");
					filePath = new StringBuffer("cola/cafe/resource/images/menu/template/icon/").append(fuForm.getExtFolder()).toString();
				}
			} else if (decoType.equals("CF0501")) {
				if (decoName.equals("tplImg")) {
					filePath = "cola/cafe/resource/images/cntt/template/tplImg";
				}
			} else if (decoType.equals("CF0601")) {
				if (decoName.equals("tplImg")) {
					filePath = "cola/cafe/resource/images/srch/template/tplImg";
				} else if (decoName.equals("srchBtn")) {
					filePath = "cola/cafe/resource/images/srch/template/srchBtn";
				}
			} else if (decoType.equals("CF0701")) {
				if (decoName.equals("tplImg")) {
					filePath = "";
				}
			}
			fileMask = filePath + "/" + fileName;

			// c. 화일크기와 화일 확장자를 체크한다.
			if (fileSize > 0) {
				// Only files larger than zero bytes are checked and saved; an empty upload writes
				// nothing and leaves fileMask unset.
				fileExt = getFileExtend(fileName);
				// Allowed extensions are gif, jpg, jpeg, bmp and png, in any letter case; anything
				// else raises eb.error.extension.prohibit.
				if (!fileExt.equalsIgnoreCase("gif")
					&& !fileExt.equalsIgnoreCase("jpg")
					&& !fileExt.equalsIgnoreCase("jpeg")
					&& !fileExt.equalsIgnoreCase("bmp")
					&& !fileExt.equalsIgnoreCase("png")) {
					throw new BaseException("eb.error.extension.prohibit");
				}

				fuForm.setFileMask(fileMask);
				File diskFile = new File(fuForm.getRealPath() + "/" + fileMask);
				// An existing file is replaced only if it is writable. Otherwise the folder is
				// created as needed and an empty file is made first, and a failed creation raises
				// its own key.
				if (diskFile.exists()) {
					if (!diskFile.canWrite()) throw new BaseException("eb.error.cant.write.file");
				} else {
					// 디렉토리 존재 여부 확인 및 디렉토리 생성 --(1)
					File folder = new File(fuForm.getRealPath() + "/" + filePath);
					if (!folder.exists()) folder.mkdirs();
					if (!diskFile.createNewFile()) throw new BaseException("eb.error.not.exist.file");
				}
				// d. 화일업로드를 한다.
				fuForm.getFile().transferTo(diskFile);
			}
		} catch (BaseException be) {
			if (log.isErrorEnabled()) log.error("SuperDAO.uploadImage()", be);

			throw be;
		} catch (Exception e) {
			// Failures other than BaseException, including I/O errors, are reported under
			// mm.error.sql.problem like the database methods.
			if (log.isErrorEnabled()) log.error("SuperDAO.uploadImage()", e);
			log.error(e.getMessage(), e);
			throw new BaseException("mm.error.sql.problem");
		}

		if (log.isInfoEnabled()) log.info("END::SuperDAO.uploadImage()");
	}

	public int getNextDecoInfoId(SuperForm suForm, ConnectionContext connCtxt) throws BaseException {

		log.info("BEGIN::SuperDAO.getNextDecoInfoId()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int decoId = 0;

		try {
			conn = connCtxt.getConnection();
			StringBuffer sb = new StringBuffer();

			// Grouping by deco_id makes each row that id plus 1, and sorting descending puts the
			// highest first, so ids 1, 2 and 5 return 6; an empty table gives no row and 0.
			sb.append("select max(deco_Id)+1 from DECO_INFO group by deco_id order by deco_Id desc ");

			pstmt = conn.prepareStatement(sb.toString());
			rs = pstmt.executeQuery();

			if (rs.next()) {
				decoId = rs.getInt(1);
			}
		} catch (Exception e) {
			log.error("SuperDAO.getNextDecoInfoId()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rs);
			close(pstmt);
		}

		log.info("END::SuperDAO.getNextDecoInfoId()");
		return decoId;
	}

	public void deleteDecoInfo(SuperForm suForm, ConnectionContext connCtxt) throws BaseException {

		if (log.isInfoEnabled()) log.info("BEGIN::SuperDAO.deleteDecoInfo()");

		Connection conn = null;
		PreparedStatement ps = null;
		PreparedStatement ps2 = null;
		ResultSet rs = null;
		int idx = 0;

		try {

			conn = connCtxt.getConnection();

			// Setting rows are deleted before the DECO_INFO row, on the same connection; an id
			// with no rows changes nothing and raises no error.
			int decoId = suForm.getDecoId();

			idx = 0;
			ps = conn.prepareStatement("DELETE FROM DECO_INFO_PREF WHERE DECO_ID = ?");

			idx++;
			ps.setInt(idx, decoId); //deco_id
			ps.executeUpdate();

			idx = 0;
			ps2 = conn.prepareStatement("DELETE FROM DECO_INFO WHERE DECO_ID = ? ");

			idx++;
			ps2.setInt(idx, decoId); //deco_id
			ps2.executeUpdate();

		} catch (Exception e) {
			if (log.isErrorEnabled()) log.error("SuperDAO.deleteDecoInfo()", e);
			log.error(e.getMessage(), e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rs);
			close(ps);
			close(ps2);
		}

		if (log.isInfoEnabled()) log.info("END::SuperDAO.deleteDecoInfo()");
	}

}
