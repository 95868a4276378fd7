/*
 * Overrides two inherited lookups with SQL that uses SUBSTRING and LEN. getCommunity loads one
 * community with its domain name in the current user's language. getCmntMenuList loads a
 * community's menus of one kind and, for each menu row, runs further prepared statements on the
 * same connection: languages first, then board permissions, then content-URL permissions. These
 * fill a CmntMenuVO whose per-grade action masks are set by reflection. Both methods take their
 * connection from the caller's ConnectionContext, close their own statements and result sets, and
 * turn any exception into BaseException mm.error.sql.problem.
 */
package com.nortedor.encola.common.dao.spi;

import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.encola.common.dao.AbstractCommonDAO;
import com.nortedor.encola.common.vo.CmntMenuLangVO;
import com.nortedor.encola.common.vo.CmntMenuVO;
import com.nortedor.encola.common.vo.CommunityVO;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.security.EVSubject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommonMssql extends AbstractCommonDAO {

	private Log log = LogFactory.getLog(getClass());
	
	@Override
	public CommunityVO getCommunity(String cmntId, ConnectionContext connCtxt) throws BaseException {
		if(log.isInfoEnabled()){log.info("BEGIN::CommonDAO.getCommunity()");}
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet result = null;
		
		// The language is bound to the first placeholder and the community id to the second,
		// matching the placeholder order in the SQL below.
		StringBuffer sb = new StringBuffer();
		
		CommunityVO cmntVO = null;
		
		try{
			conn = connCtxt.getConnection();

			sb.append("/* encola.common.mssql.getCommunity */");
			sb.append("SELECT a.cmnt_id, a.domain_id, d.domain_nm, a.parent_cmnt_id, a.cmnt_url, a.cmnt_type, a.cmnt_state, a.open_yn, a.reg_type, a.mmbr_def_grd, a.mmbr_grd_icon, a.somo_limit_cnt,");
			sb.append(" a.cmnt_level, a.nm_type, a.cate_id, a.maker_id, a.max_cpct, a.used_cpct, a.mile_tot, a.mmbr_tot, a.hit_tot, b.value as cmnt_img, 'encafe' skin,");
			sb.append(" a.reg_datim, a.upd_user_id, a.upd_datim");
			sb.append(" FROM community a");
			sb.append(" LEFT OUTER JOIN cmnt_deco_pref b ON b.cmnt_id=a.cmnt_id AND b.deco_type='CF1001' AND b.name='tplImg'");
			// This is an inner join, so a community with no domain_lang row in the bound language
			// yields null, the same as an unknown id; the outer join above only leaves cmnt_img
			// null.
			sb.append(" JOIN domain_lang d ON d.domain_id = a.domain_id AND d.lang_knd = ?");
			sb.append(" WHERE a.cmnt_id=?");
			pstmt = conn.prepareStatement(sb.toString());
			// Falls back to "ko" when no user info is available. A null locale is bound as the
			// text "null".
			pstmt.setString(1, String.valueOf(EVSubject.getUserInfo() != null ? EVSubject.getUserInfo().getLocale() : "ko"));
			pstmt.setString(2, cmntId);
			result = pstmt.executeQuery();
			
			int idx = 0;
			// Only the first row is used. Setters follow SELECT column order through idx, and skin
			// always receives the literal 'encafe'.
			if (result.next()){
				cmntVO = new CommunityVO();
				
				cmntVO.setCmntId(result.getString(++idx));
				cmntVO.setDomainId(result.getLong(++idx));
				cmntVO.setDomainNm(result.getString(++idx));
				cmntVO.setParentCmntId(result.getString(++idx));
				cmntVO.setCmntUrl(result.getString(++idx));
				cmntVO.setCmntType(result.getString(++idx));
				cmntVO.setCmntState(result.getString(++idx));
				cmntVO.setOpenYn(result.getString(++idx));
				cmntVO.setRegType(result.getString(++idx));
				cmntVO.setMmbrDefGrd(result.getString(++idx));
				cmntVO.setMmbrGrdIcon(result.getString(++idx));
				cmntVO.setSomoLimitCnt(result.getInt(++idx));
				cmntVO.setCmntLevel(result.getString(++idx));
				cmntVO.setNmType(result.getString(++idx));
				cmntVO.setCateId(result.getString(++idx));
				cmntVO.setMakerId(result.getString(++idx));
				cmntVO.setMaxCpct(result.getInt(++idx));
				cmntVO.setUsedCpct(result.getInt(++idx));
				cmntVO.setMileTot(result.getLong(++idx));
				cmntVO.setMmbrTot(result.getLong(++idx));
				cmntVO.setHitTot(result.getLong(++idx));
				cmntVO.setCmntImg(result.getString(++idx));
				cmntVO.setSkin(result.getString(++idx));
				cmntVO.setRegDatim(result.getTimestamp(++idx));
				cmntVO.setUpdUserId(result.getString(++idx));
				cmntVO.setUpdDatim(result.getTimestamp(++idx));
			}
		}catch(Exception e){
			log.error(e.getMessage(), e);
			BaseException lbe = new BaseException("mm.error.sql.problem");
			throw lbe;
		}finally{
			// The connection is not closed here; only this method's result set and statement are.
			close(result);
			close(pstmt);
		}
		if(log.isInfoEnabled()){log.info("END::CommonDAO.getCommunity()");}
		return cmntVO;
	}
	

	/**
	 * Returns the menus of a community for the given menu kind, each with its
	 * language entries and grade permissions.
	 * 
	 * @param cmntId
	 *            community id (Mandatory)
	 * @param menuKind
	 *            menu kind (Mandatory)
	 * @param connCtxt
	 *            connection context
	 * @return list of CmntMenuVO
	 */
	@Override
	public List getCmntMenuList(String cmntId, String menuKind, ConnectionContext connCtxt) throws BaseException {
		// The method returns an empty list when no menu matches, never null.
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

			// cmnt_menu with various languages
			sb.setLength(0);
			// Menus are returned in menu_order. Because != excludes NULL in SQL, rows whose
			// del_flag is 'Y' or NULL are both skipped. anonYn is the fifth character of the
			// linked board's func_yns and is null when there is no board.
			sb.append("SELECT a.menu_id, a.cmnt_id, a.menu_kind, a.menu_level, a.parent_id, a.menu_order, a.func_yns, a.menu_type, a.cntt_type,");
			sb.append(" a.board_id, a.cntt_url, SUBSTRING(b.func_yns,5,1) anonYn");
			sb.append(" FROM cmnt_menu a LEFT OUTER JOIN board b ON b.board_id=a.board_id");
			sb.append(" WHERE a.cmnt_id=? AND a.menu_kind=? AND a.del_flag!='Y' ORDER BY a.menu_order");
			// All four statements are prepared once, before the loop. The inner three are re-bound
			// for every menu row while the outer result set is still being read.
			pstmt = conn.prepareStatement(sb.toString());

			sb.setLength(0);
			sb.append("SELECT menu_id, lang_knd, menu_nm, menu_desc");
			sb.append(" FROM cmnt_menu_lang WHERE menu_id=? ORDER BY lang_knd");
			langPstmt = conn.prepareStatement(sb.toString());

			// cmnt_menu.board_id
			sb.setLength(0);
			// grade is the last character of short_path (LEN gives its length). This query matches
			// res_url against a board id (res_type 5); grdPstmt2 below uses res_type 6.
			sb.append("SELECT SUBSTRING(a.short_path,LEN(a.short_path),1) grade, b.action_mask");
			sb.append(" FROM security_principal a JOIN security_permission b ON b.principal_id=a.principal_id");
			sb.append(" WHERE a.principal_type='g' AND short_path LIKE ? AND res_type=5 AND res_url=?");
			grdPstmt = conn.prepareStatement(sb.toString());

			// cmnt_menu.cntt_url
			sb.setLength(0);
			sb.append("SELECT SUBSTRING(a.short_path,LEN(a.short_path),1) grade, b.action_mask");
			sb.append(" FROM security_principal a JOIN security_permission b ON b.principal_id=a.principal_id");
			sb.append(" WHERE a.principal_type='g' AND short_path LIKE ? AND res_type=6 AND res_url=?");
			grdPstmt2 = conn.prepareStatement(sb.toString());

			pstmt.setString(1, cmntId);
			pstmt.setString(2, menuKind);
			rslt = pstmt.executeQuery();
			int idx = 0;
			CmntMenuVO menuVO = null;
			while (rslt.next()) {
				menuVO = new CmntMenuVO();
				// One idx counter serves all four readers, so it is reset before each one starts.
				idx = 0;
				menuVO.setMenuId(rslt.getInt(++idx));
				menuVO.setCmntId(rslt.getString(++idx));
				menuVO.setMenuKind(rslt.getString(++idx));
				menuVO.setMenuLevel(rslt.getInt(++idx));
				menuVO.setParentId(rslt.getInt(++idx));
				menuVO.setMenuOrder(rslt.getInt(++idx));
				menuVO.setFuncYns(rslt.getString(++idx));
				menuVO.setMenuType(rslt.getString(++idx));
				menuVO.setCnttType(rslt.getString(++idx));
				menuVO.setBoardId(rslt.getString(++idx));
				menuVO.setCnttUrl(rslt.getString(++idx));
				menuVO.setAnonYn(rslt.getString(++idx));

				// A menu with no board, or an empty flag character, gets anonYn "N".
				if (ValidateUtil.isEmpty(menuVO.getAnonYn())) {
					menuVO.setAnonYn("N");
				}

				{
					// Set cmnt_menu_lang language collection
					langPstmt.setInt(1, menuVO.getMenuId());
					// Languages come ordered by lang_knd. A menu with no language rows gets an
					// empty list. The result set is closed before the next menu runs the statement
					// again.
					langRslt = langPstmt.executeQuery();
					CmntMenuLangVO menuLangVO = null;
					List cmntMenuLangList = new ArrayList();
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
				}

				// Get board access authority
				if (!ValidateUtil.isEmpty(menuVO.getBoardId())) {
					idx = 0;
					// The LIKE pattern restricts principals to this community. For example, cmntId
					// c01 gives /c01/%, which matches a short_path such as /c01/3, whose grade is
					// "3".
					grdPstmt.setString(++idx, new StringBuilder("/").append(cmntId).append("/%").toString());
					grdPstmt.setString(++idx, menuVO.getBoardId());
					grdRslt = grdPstmt.executeQuery();
					while (grdRslt.next()) {
						// The setter name is built from the grade, so grade "3" gives setAction3.
						// It is invoked with the int mask boxed as Integer. getDeclaredMethod only
						// finds an Integer-parameter method declared on CmntMenuVO itself, so an
						// unknown grade throws, and the whole list fails with BaseException.
						String nmActionFld = new StringBuilder("setAction").append(grdRslt.getString("grade")).toString();
						Class[] clazz = new Class[] { Integer.class };
						Object[] objec = new Object[] { grdRslt.getInt("action_mask") };
						menuVO.getClass().getDeclaredMethod(nmActionFld, clazz).invoke(menuVO, objec);
					}
					grdRslt.close();
				}

				// Get cntt_url menu access authority
				if (!ValidateUtil.isEmpty(menuVO.getCnttUrl())) {
					idx = 0;
					grdPstmt2.setString(++idx, new StringBuilder("/").append(cmntId).append("/%").toString());
					// Content-URL permissions are keyed by the menu id as text, not by cntt_url.
					// Because this loop runs after the board loop, a mask found here for a grade
					// overwrites the board mask for that grade.
					grdPstmt2.setString(++idx, String.valueOf(menuVO.getMenuId()));
					grdRslt = grdPstmt2.executeQuery();
					while (grdRslt.next()) {
						String nmActionFld = new StringBuilder("setAction").append(grdRslt.getString("grade")).toString();
						Class[] clazz = new Class[] { Integer.class };
						Object[] objec = new Object[] { grdRslt.getInt("action_mask") };
						menuVO.getClass().getDeclaredMethod(nmActionFld, clazz).invoke(menuVO, objec);
					}
					grdRslt.close();
				}

				menuList.add(menuVO);
			}

		} catch (Exception e) {
			// Menus collected before the failure are discarded; the caller receives only the
			// exception.
			log.error("CommonDAO.getCmntMenuList()", e);
			BaseException baseException = new BaseException("mm.error.sql.problem");
			throw baseException;
		} finally {
			// The finally block also closes an inner result set that an exception left open.
			// grdRslt is shared by both permission queries, so only the last one opened is closed
			// here.
			close(rslt);
			close(pstmt);

			close(langRslt);
			close(langPstmt);

			close(grdRslt);
			close(grdPstmt);
			close(grdPstmt2);
		}
		log.info("END::CommonDAO.getCmntMenuList()");
		return menuList;
	}

}
