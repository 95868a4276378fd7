/*
 * Reads community data through plain JDBC on the connection that the caller's ConnectionContext
 * supplies. getCmntByUrl turns a URL and type into a community id, then calls getCommunity on the
 * same context to load the full record. getCmntMenuList prepares four statements up front. For
 * each menu row it runs the language query and up to two permission queries against those
 * statements. Each method closes only its own result sets and statements, never the connection.
 * Any exception other than a BaseException is logged and rethrown as BaseException
 * "mm.error.sql.problem".
 */
package com.nortedor.encola.common.dao;

import com.nortedor.enboard.dao.BaseDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.encola.common.vo.CmntLangVO;
import com.nortedor.encola.common.vo.CmntMenuLangVO;
import com.nortedor.encola.common.vo.CmntMenuVO;
import com.nortedor.encola.common.vo.CommunityVO;
import com.nortedor.enview.Enview;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.security.EVSubject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 커뮤니티 공통 구현 DAO
 */
public class AbstractCommonDAO extends BaseDAO implements CommonDAO {
	/**
	 * Built from the runtime class, so a subclass logs under its own name.
	 */
	private Log log = LogFactory.getLog(this.getClass());

	@Override
	public CommunityVO getCommunity(String cmntId, ConnectionContext connCtxt) throws BaseException {
		if (log.isInfoEnabled()) log.info("BEGIN::CommonDAO.getCommunity()");
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet result = null;
		StringBuffer sb = new StringBuffer();
		CommunityVO cmntVO = null;
		try {
			conn = connCtxt.getConnection();
			// The user's locale picks the domain_lang row to join; without user info, "ko" is
			// used.
			String langKnd = String.valueOf(EVSubject.getUserInfo() != null ? EVSubject.getUserInfo().getLocale() : "ko");
			sb.append("SELECT a.cmnt_id, a.domain_id, d.domain_nm, a.parent_cmnt_id, a.cmnt_url, a.cmnt_type, a.cmnt_state, a.open_yn, a.reg_type, a.mmbr_def_grd, a.mmbr_grd_icon, a.somo_limit_cnt,");
			sb.append(" a.cmnt_level, a.nm_type, a.cate_id, a.maker_id, a.max_cpct, a.used_cpct, a.mile_tot, a.mmbr_tot, a.hit_tot, b.value as cmnt_img, 'encafe' skin,");
			sb.append(" a.reg_datim, a.upd_user_id, a.upd_datim");
			sb.append(" FROM community a");
			// The outer join keeps communities that have no template image, leaving cmnt_img null.
			// The inner join on domain_lang drops the row, so the method returns null, when the
			// domain has no entry for the language.
			sb.append(" LEFT OUTER JOIN cmnt_deco_pref b ON b.cmnt_id=a.cmnt_id AND b.deco_type='CF1001' AND b.name='tplImg'");
			sb.append(" JOIN domain_lang d ON d.domain_id = a.domain_id AND d.lang_knd = ?");
			sb.append(" WHERE a.cmnt_id=?");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, langKnd);
			pstmt.setString(2, cmntId);
			result = pstmt.executeQuery();
			// idx is the 1-based column position, so the setter order below must match the
			// 26-column SELECT list exactly. Adding a column means changing both in step.
			int idx = 0;
			// Only the first row is read; when there is none, cmntVO stays null and null is
			// returned.
			if(result.next()){
				cmntVO = new CommunityVO();
				
				idx++; cmntVO.setCmntId(result.getString(idx));
				idx++; cmntVO.setDomainId(result.getLong(idx));
				idx++; cmntVO.setDomainNm(result.getString(idx));	
				idx++; cmntVO.setParentCmntId(result.getString(idx));
				idx++; cmntVO.setCmntUrl(result.getString(idx));
				idx++; cmntVO.setCmntType(result.getString(idx));
				idx++; cmntVO.setCmntState(result.getString(idx));
				idx++; cmntVO.setOpenYn(result.getString(idx));
				idx++; cmntVO.setRegType(result.getString(idx));
				idx++; cmntVO.setMmbrDefGrd(result.getString(idx));
				idx++; cmntVO.setMmbrGrdIcon(result.getString(idx));
				idx++; cmntVO.setSomoLimitCnt(result.getInt(idx));
				idx++; cmntVO.setCmntLevel(result.getString(idx));
				idx++; cmntVO.setNmType(result.getString(idx));
				idx++; cmntVO.setCateId(result.getString(idx));
				idx++; cmntVO.setMakerId(result.getString(idx));
				idx++; cmntVO.setMaxCpct(result.getInt(idx));
				idx++; cmntVO.setUsedCpct(result.getInt(idx));
				idx++; cmntVO.setMileTot(result.getLong(idx));
				idx++; cmntVO.setMmbrTot(result.getLong(idx));
				idx++; cmntVO.setHitTot(result.getLong(idx));
				idx++; cmntVO.setCmntImg(result.getString(idx));
				// skin comes from the literal 'encafe' in the query, so it is the same for every
				// community.
				idx++; cmntVO.setSkin(result.getString(idx));
				idx++; cmntVO.setRegDatim(result.getTimestamp(idx));
				idx++; cmntVO.setUpdUserId(result.getString(idx));
				idx++; cmntVO.setUpdDatim(result.getTimestamp(idx));
			}
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			// The connection is left open because it belongs to connCtxt, and callers such as
			// getCmntByUrl reuse it for later queries.
			close(result);
			close(pstmt);
		}
		if (log.isInfoEnabled()) log.info("END::CommonDAO.getCommunity()");
		return cmntVO;
	}

	@Override
	public CommunityVO getCmntByUrl(String cmntUrl, String cmntType, ConnectionContext connCtxt) throws BaseException {
		if (log.isInfoEnabled()) log.info("BEGIN::CommonDAO.getCmntByUrl()");
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet result = null;
		CommunityVO cmntVO = null;
		StringBuffer sb = new StringBuffer();
		try {
			// Admins look up communities in any domain. Other users are limited to their own
			// domain through a third placeholder.
			boolean hasAdminRole = EVSubject.getUserInfo() != null && EVSubject.getUserInfo().getHasAdminRole();
			conn = connCtxt.getConnection();
			sb.append("SELECT cmnt_id FROM community WHERE cmnt_url=? AND cmnt_type=?");
			if (!hasAdminRole) {
				// This clause and the binding of parameter 3 below must stay under the same
				// condition, or the parameter count no longer matches.
				sb.append(" AND domain_id=?");
			}
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, cmntUrl);
			pstmt.setString(2, cmntType);
			if (!hasAdminRole) {
				// A non-numeric domain id throws NumberFormatException, which the generic catch
				// turns into mm.error.sql.problem.
				pstmt.setLong(3, Long.parseLong(Enview.getUserDomain().getDomainId()));
			}
			result = pstmt.executeQuery();
			if (result.next()) {
				// Loads the full record on the same connection while this result set is still
				// open. It can still return null if the domain_lang join finds no row.
				cmntVO = getCommunity(result.getString(1), connCtxt);
			} else {
				throw new BaseException("cf.error.not.exist.cmnt");
			}
		} catch (BaseException be) {
			// BaseException is caught first, so cf.error.not.exist.cmnt reaches the caller
			// unchanged instead of becoming the generic SQL error.
			log.error(be, be);
			throw be;
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(result);
			close(pstmt);
		}
		if (log.isInfoEnabled()) log.info("END::CommonDAO.getCmntByUrl()");
		return cmntVO;
	}
	
	/**
	 * 커뮤니티 다국어 정보 목록를 반환한다.
	 * 
	 * @param cmntId
	 * @param connCtxt
	 * @return
	 * @throws BaseException
	 */
	@Override
	public List getCmntLangList(String cmntId, ConnectionContext connCtxt) throws BaseException {
		if (log.isInfoEnabled()) log.info("BEGIN::CommonDAO.getCmntLangList()");
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet result = null;
		StringBuffer sb = new StringBuffer();
		// Returns an empty list, not null, when the community has no language rows.
		List cmntLangList = new ArrayList();
		try {
			conn = connCtxt.getConnection();
			sb.append("SELECT cmnt_id, lang_knd, cmnt_nm, cmnt_intro, cmnt_welcome");
			sb.append(" FROM cmnt_lang WHERE cmnt_id=?");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, cmntId);
			result = pstmt.executeQuery();
			int idx = 0;
			CmntLangVO cmntLangVO = null;
			while (result.next()) {
				// Reset for each row so the column positions restart at 1.
				idx = 0;
				cmntLangVO = new CmntLangVO();
				idx++; cmntLangVO.setCmntId(result.getString(idx));
				idx++; cmntLangVO.setLangKnd(result.getString(idx));
				idx++; cmntLangVO.setCmntNm(result.getString(idx));
				idx++; cmntLangVO.setCmntIntro(result.getString(idx));
				idx++; cmntLangVO.setCmntWelcome(result.getString(idx));
				cmntLangList.add(cmntLangVO);
			}
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(result);
			close(pstmt);
		}
		if (log.isInfoEnabled()) log.info("END::CommonDAO.getCmntLangList()");
		return cmntLangList;
	}
	
	/**
	 * 커뮤니티 카테고리 최상위 카테고리 고유값 반환
	 * 
	 * @param connCtxt
	 * @return
	 * @throws BaseException
	 */
	@Override
	public int getTopCmntCateId(ConnectionContext connCtxt) throws BaseException {
		if (log.isInfoEnabled()) log.info("BEGIN::CommonDAO.getTopCmntCateId()");
		PreparedStatement pstmt = null;
		ResultSet result = null;
		int topId = 0;
		try {
			// Yields 0 when no top category row exists; if several match, only the first is used.
			pstmt = connCtxt.getConnection().prepareStatement("SELECT cate_id FROM catebase WHERE cate_level=0 AND parent_cate_id=0 AND cate_kind='C'");
			result = pstmt.executeQuery();
			if (result.next()) {
				topId = result.getInt(1);
			}
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(result);
			close(pstmt);
		}
		if (log.isInfoEnabled()) log.info("END::CommonDAO.getTopCmntCateId()");
		return topId;
	}
	
	/**
	 * 커뮤니티 메뉴 목록 반환
	 * 
	 * @param cmntId
	 * @param menuKind		"I" : 아이콘메뉴 / "L" : left 메뉴 / "T" : top 메뉴
	 * 
	 * @return List<CmntMenuVO>
	 * @throws BaseException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List getCmntMenuList(String cmntId, String menuKind, ConnectionContext connCtxt) throws BaseException {
		log.info("BEGIN::CommonDAO.getCmntMenuList()");
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement langPstmt = null;
		PreparedStatement grdPstmt = null;
		PreparedStatement grdPstmt2 = null;
		ResultSet rslt = null;
		ResultSet langRslt = null;
		ResultSet grdRslt = null;
		
		List menuList = new ArrayList();
		StringBuffer sb = new StringBuffer();
		try {
			conn = connCtxt.getConnection();
			
			// One buffer builds all four statements, so each one is cleared first. All are
			// prepared before the menu loop so the inner queries can reuse them for every menu.
			sb.setLength(0);
			sb.append("SELECT a.menu_id, a.cmnt_id, a.menu_kind, a.menu_level, a.parent_id, a.menu_order, a.func_yns, a.menu_type, a.cntt_type, ");
			// Takes the fifth character of the board's func_yns as anonYn. It is null for menus
			// with no board because of the outer join, and is defaulted to "N" below.
			sb.append(" a.board_id, a.cntt_url, SUBSTR(b.func_yns,5,1) anonYn ");
			sb.append(" FROM cmnt_menu a LEFT OUTER JOIN board b ON b.board_id=a.board_id ");
			sb.append(" WHERE a.cmnt_id=? AND a.menu_kind=? AND a.del_flag!='Y' ORDER BY a.menu_order ");
			pstmt = conn.prepareStatement(sb.toString());
			
			sb.setLength(0);
			sb.append(" SELECT menu_id, lang_knd, menu_nm, menu_desc ");
			sb.append(" FROM cmnt_menu_lang WHERE menu_id=? ORDER BY lang_knd ");
			langPstmt = conn.prepareStatement(sb.toString());
			
			// 게시판용 권한 조회
			sb.setLength(0);
			// grade is the last character of short_path; for example, "/c7/3" gives "3". That
			// character is later appended to "setAction".
			sb.append(" SELECT SUBSTR(a.short_path,LENGTH(a.short_path),1) grade, b.action_mask ");
			sb.append(" FROM security_principal a JOIN security_permission b ON b.principal_id=a.principal_id ");
			// Board permissions (res_type 5) are matched by board id; the query below uses
			// res_type 6 and the menu id.
			sb.append(" WHERE a.principal_type='g' AND a.short_path LIKE ? AND b.res_type=5 AND b.res_url=? ");
			grdPstmt = conn.prepareStatement(sb.toString());
			
			// 상세페이지용 권한 조회
			sb.setLength(0);
			sb.append(" SELECT SUBSTR(a.short_path,LENGTH(a.short_path),1) grade, b.action_mask ");
			sb.append(" FROM security_principal a JOIN security_permission b ON b.principal_id=a.principal_id ");
			sb.append(" WHERE a.principal_type='g' AND a.short_path LIKE ? AND b.res_type=6 AND b.res_url=? ");
			grdPstmt2 = conn.prepareStatement(sb.toString());
			
			pstmt.setString(1, cmntId);
			pstmt.setString(2, menuKind);
			rslt = pstmt.executeQuery();
			int idx = 0;
			CmntMenuVO menuVO = null;
			while (rslt.next()) {
				menuVO = new CmntMenuVO();
				idx = 0;
				idx++; menuVO.setMenuId(rslt.getInt(idx));
				idx++; menuVO.setCmntId(rslt.getString(idx));
				idx++; menuVO.setMenuKind(rslt.getString(idx));
				idx++; menuVO.setMenuLevel(rslt.getInt(idx));
				idx++; menuVO.setParentId(rslt.getInt(idx));
				idx++; menuVO.setMenuOrder(rslt.getInt(idx));
				idx++; menuVO.setFuncYns(rslt.getString(idx));
				idx++; menuVO.setMenuType(rslt.getString(idx));
				idx++; menuVO.setCnttType(rslt.getString(idx));
				idx++; menuVO.setBoardId(rslt.getString(idx));
				idx++; menuVO.setCnttUrl(rslt.getString(idx));
				idx++; menuVO.setAnonYn(rslt.getString(idx));
				if (ValidateUtil.isEmpty(menuVO.getAnonYn())) menuVO.setAnonYn("N");
				
				// One language query runs per menu, so the query count grows with the number of
				// menus.
				langPstmt.setInt(1, menuVO.getMenuId());
				langRslt = langPstmt.executeQuery();
				CmntMenuLangVO menuLangVO = null;
				List cmntMenuLangList = new ArrayList();
				while (langRslt.next()) {
					menuLangVO = new CmntMenuLangVO();
					idx = 0;
					idx++; menuLangVO.setMenuId(langRslt.getInt(idx));
					idx++; menuLangVO.setLangKnd(langRslt.getString(idx));
					idx++; menuLangVO.setMenuNm(langRslt.getString(idx));
					idx++; menuLangVO.setMenuDesc(langRslt.getString(idx));
					
					cmntMenuLangList.add(menuLangVO);
				}
				// Closed in each pass because langRslt is reassigned; the finally block only sees
				// the last one.
				langRslt.close();
				menuVO.setCmntMenuLangList(cmntMenuLangList);
				
				// Board permissions are applied only to menus that are linked to a board.
				if (!ValidateUtil.isEmpty(menuVO.getBoardId())) {
					idx = 0;
					// For cmntId "c7" the pattern is "/c7/%", matching group principals under that
					// community's path.
					idx++; grdPstmt.setString(idx, "/" + cmntId + "/%");
					idx++; grdPstmt.setString(idx, menuVO.getBoardId());
					grdRslt = grdPstmt.executeQuery();
					while (grdRslt.next()) {
						// A row with grade "3" calls setAction3(Integer). getDeclaredMethod only
						// finds methods declared on CmntMenuVO's own class with a boxed Integer
						// parameter. A grade with no such method throws NoSuchMethodException,
						// which becomes mm.error.sql.problem.
						String nmActionFld = "setAction" + grdRslt.getString("grade");
						Class[] clazz = { Integer.class };
						Object[] objec = { grdRslt.getInt("action_mask") };
						menuVO.getClass().getDeclaredMethod(nmActionFld, clazz).invoke(menuVO, objec);
					}
					grdRslt.close();
				}
				// Detail-page permissions are keyed by the menu id as a string. If a menu has both
				// a board and a cntt_url, these rows run second and overwrite any grade setter
				// that both queries set.
				if (!ValidateUtil.isEmpty(menuVO.getCnttUrl())) {
					idx = 0;
					idx++; grdPstmt2.setString(idx, "/" + cmntId + "/%");
					idx++; grdPstmt2.setString(idx, String.valueOf(menuVO.getMenuId()));
					grdRslt = grdPstmt2.executeQuery();
					while (grdRslt.next()) {
						// Uses the same reflective lookup as the board branch, so the same
						// grade-to-method rule applies.
						String nmActionFld = "setAction" + grdRslt.getString("grade");
						Class[] clazz = { Integer.class };
						Object[] objec = { grdRslt.getInt("action_mask") };
						menuVO.getClass().getDeclaredMethod(nmActionFld, clazz).invoke(menuVO, objec);
					}
					grdRslt.close();
				}
				menuList.add(menuVO);
			} 
		} catch (Exception e) {
			log.error("CommonDAO.getCmntMenuList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			// Closes every statement and the last result set of each kind. Result sets already
			// closed inside the loop are passed to close again.
			close(rslt);
			close(pstmt);
			close(langRslt);
			close(langPstmt);
			close(grdRslt);
			close(grdPstmt);
			close(grdPstmt2);
		}
		// Unlike the other methods, the BEGIN and END messages here are logged without checking
		// isInfoEnabled.
		log.info("END::CommonDAO.getCmntMenuList()");
		return menuList;
	}
}
