/* Stand-in for the Enboard board module's SecurityMngr (not the real product): the current user's rights on a board from security_permission. */
package com.nortedor.enboard.security;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.nortedor.enboard.cache.CacheMngr;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.enboard.vo.BoardVO;
import com.nortedor.enboard.vo.SecPmsnVO;
import com.nortedor.enview.Enview;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.ConnectionContextForRdbms;
import com.nortedor.enview.sso.EnviewSSOManager;

/**
 * A user's mask on a board is the OR of the allowed res_type 5 permissions (res_url = board id)
 * of: the guest grade principals ('/&lt;cmntId&gt;/A'), the user's own principal (board managers)
 * and the grade principals the user belongs to (security_grade_user). Guests' rights are cached
 * in cache.CacheMngr, a login's in its login map under KEY_BOARD_PMSN_MAP.
 */
public class SecurityMngr {

	/** Login-map key of the per-session map boardId -> SecPmsnVO. */
	public static final String KEY_BOARD_PMSN_MAP = "_enboard_board_pmsn_map_";

	private static final String KEY_GENERATION = "_generation_";

	private static final Log log = LogFactory.getLog(SecurityMngr.class);

	private static final SecurityMngr inst = new SecurityMngr();

	public static SecurityMngr getInst() {
		return inst;
	}

	public SecPmsnVO getCurrentSecPmsn(BoardVO boardVO, HttpServletRequest request) throws BaseException {
		if (boardVO == null) throw new BaseException("eb.error.not.exist.boardId");
		String boardId = boardVO.getBoardId();
		CacheMngr cacheMngr = (CacheMngr)Enview.getComponentManager().getComponent(CacheMngr.class.getName());

		Map loginInfo = null;
		try {
			loginInfo = EnviewSSOManager.getUserInfoMap(request);
		} catch (Exception e) {
			loginInfo = null;
		}
		String userId = loginInfo == null ? null : (String)loginInfo.get("user_id");
		if (ValidateUtil.isEmpty(userId) || "guest".equals(userId)) {
			SecPmsnVO vo = cacheMngr.getGuestBoardPmsn(boardId);
			if (vo == null) {
				vo = load(boardId, null);
				cacheMngr.putGuestBoardPmsn(boardId, vo);
			}
			return vo;
		}

		synchronized (loginInfo) {
			Long generation = Long.valueOf(cacheMngr.getLoginBoardPmsnGeneration());
			Map pmsnMap = (Map)loginInfo.get(KEY_BOARD_PMSN_MAP);
			if (pmsnMap == null || !generation.equals(pmsnMap.get(KEY_GENERATION))) {
				pmsnMap = new HashMap();
				pmsnMap.put(KEY_GENERATION, generation);
				loginInfo.put(KEY_BOARD_PMSN_MAP, pmsnMap);
			}
			SecPmsnVO vo = (SecPmsnVO)pmsnMap.get(boardId);
			if (vo == null) {
				vo = load(boardId, userId);
				pmsnMap.put(boardId, vo);
			}
			return vo;
		}
	}

	/** Drops the login's cached board rights. */
	public void removeCurrentBoardPmsnMap(Map loginInfo) {
		if (loginInfo != null) loginInfo.remove(KEY_BOARD_PMSN_MAP);
	}

	private SecPmsnVO load(String boardId, String userId) throws BaseException {
		ConnectionContext connCtxt = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		try {
			connCtxt = new ConnectionContextForRdbms(true);
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT COALESCE(BIT_OR(p.action_mask),0) FROM security_permission p");
			sb.append(" JOIN security_principal s ON s.principal_id=p.principal_id");
			sb.append(" WHERE p.res_type=5 AND p.res_url=? AND p.is_allow=1");
			sb.append(" AND ((s.principal_type='g' AND s.short_path LIKE '%/A')");
			if (userId != null) {
				sb.append(" OR (s.principal_type='U' AND s.short_path=?)");
				sb.append(" OR s.principal_id IN (SELECT g.grade_id FROM security_grade_user g");
				sb.append(" JOIN security_principal u ON u.principal_id=g.user_id AND u.principal_type='U' WHERE u.short_path=?)");
			}
			sb.append(")");
			pstmt = connCtxt.getConnection().prepareStatement(sb.toString());
			pstmt.setString(1, boardId);
			if (userId != null) {
				pstmt.setString(2, userId);
				pstmt.setString(3, userId);
			}
			rslt = pstmt.executeQuery();
			rslt.next();
			SecPmsnVO vo = new SecPmsnVO();
			vo.setBoardId(boardId);
			vo.setActionMask(rslt.getInt(1));
			connCtxt.commit();
			return vo;
		} catch (Exception e) {
			log.error("SecurityMngr.getCurrentSecPmsn(" + boardId + ")", e);
			if (connCtxt != null) connCtxt.rollback();
			throw new BaseException("mm.error.sql.problem");
		} finally {
			if (rslt != null) try { rslt.close(); } catch (Exception e) { }
			if (pstmt != null) try { pstmt.close(); } catch (Exception e) { }
			if (connCtxt != null) connCtxt.release();
		}
	}
}
