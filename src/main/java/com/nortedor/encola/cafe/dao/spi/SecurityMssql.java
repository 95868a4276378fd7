/*
 * Reads and updates a community's security data with SQL Server syntax, where '+' joins strings
 * and SUBSTRING with LEN takes the last character of a path. Group principals are matched by a
 * short_path of "/" + community ID + "/" + grade, and user principals by a short_path equal to the
 * user ID. getCmntMmbr loads one member with code names for its state flag and state code.
 * setSecurityGradeUser deletes or inserts the member's group link, or both, according to a command
 * string, and updCafeBoardActionMask recomputes a board's permission mask for every group of the
 * board's community. Each method logs failures and rethrows them as BaseException.
 */
package com.nortedor.encola.cafe.dao.spi;

import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.enboard.vo.ParamMap;
import com.nortedor.encola.cafe.dao.AbstractSecurityDAO;
import com.nortedor.encola.common.vo.CmntMmbrVO;
import com.nortedor.enview.components.dao.ConnectionContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>프로젝트: enCola</p>
 * <p>클래스명: SecurityMssql</p>
 * <p>클래스개요: 보안관리 DAO 클래스.</p>
 *
 */
public class SecurityMssql extends AbstractSecurityDAO {
	private Log logger = LogFactory.getLog(this.getClass()); //로그

	/**
     * 커뮤니티 회원정보를 반환한다.
     * @param cmntId 커뮤니티ID
     * @param userId 회원ID
     * @param connCtxt ConnectionContext 객체
     * @return CmntMmbrVO 객체
     * @throws BaseException 시스템 오류 발생시
     */
	@Override
	public CmntMmbrVO getCmntMmbr(String cmntId, String userId, ConnectionContext connCtxt) throws BaseException {
		if (logger.isInfoEnabled()) {
			logger.info("BEGIN::SecurityDAO.getCmntMmbr()");
		}
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();
		// Created before the query, so a member with no matching row comes back as an empty object
		// and not as null.
		CmntMmbrVO mmbrVO = new CmntMmbrVO();
		try {
			conn = connCtxt.getConnection();
			
			sb.append("SELECT a.cmnt_id, a.user_id, a.state_flag, c.code_name, a.mmbr_grd, b.principal_name, a.user_nick, a.open_yns, a.mile_tot,");
			sb.append(" a.bltn_cnt, a.memo_cnt, a.visit_cnt, a.state_code, d.code_name, a.state_desc, a.reg_datim, a.state_datim, a.last_access");
			// The inner join drops members whose grade has no matching group principal. The two
			// outer joins only add code names and keep the row when no code matches.
			sb.append(" FROM cmnt_mmbr a JOIN security_principal b ON b.principal_type='g' AND b.short_path='/'+a.cmnt_id+'/'+a.mmbr_grd");
			sb.append(" LEFT OUTER JOIN codebase c ON c.system_code='CO' AND c.code_id='907' AND c.code=a.state_flag");
			sb.append(" LEFT OUTER JOIN codebase d ON d.system_code='CO' AND d.code_id='925' AND d.code=a.state_code");
			sb.append(" WHERE a.cmnt_id=? AND a.user_id=?");			
			pstmt = conn.prepareStatement(sb.toString());
			int idx = 0;
			pstmt.setString(++idx, cmntId);
			pstmt.setString(++idx, userId);
			rslt = pstmt.executeQuery();
			// Columns are read in SELECT order: principal_name fills the grade name, the first
			// code_name fills the state flag name, and the second code_name fills the state code
			// name.
			if (rslt.next()) {
				idx = 0;
				mmbrVO.setCmntId(rslt.getString(++idx));
				mmbrVO.setUserId(rslt.getString(++idx));
				mmbrVO.setStateFlag(rslt.getString(++idx));
				mmbrVO.setStateFlagNm(rslt.getString(++idx));
				mmbrVO.setMmbrGrd(rslt.getString(++idx));
				mmbrVO.setMmbrGrdNm(rslt.getString(++idx));
				mmbrVO.setUserNick(rslt.getString(++idx));
				mmbrVO.setOpenYns(rslt.getString(++idx));
				mmbrVO.setMileTot(rslt.getInt(++idx));
				mmbrVO.setBltnCnt(rslt.getInt(++idx));
				mmbrVO.setMemoCnt(rslt.getInt(++idx));
				mmbrVO.setVisitCnt(rslt.getInt(++idx));
				mmbrVO.setStateCode(rslt.getString(++idx));
				mmbrVO.setStateCodeNm(rslt.getString(++idx));
				mmbrVO.setStateDesc(rslt.getString(++idx));
				mmbrVO.setRegDatim(rslt.getTimestamp(++idx));
				mmbrVO.setStateDatim(rslt.getTimestamp(++idx));
				mmbrVO.setLastAccess(rslt.getTimestamp(++idx));
			}
		} catch (Exception e) {
			// Unlike the other methods, this logs without checking isErrorEnabled.
			logger.error("SecurityDAO.getCmntMmbr()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
		
		if (logger.isInfoEnabled()) {
			logger.info("END::SecurityDAO.getCmntMmbr()");
		}
		
		return mmbrVO;
	}
	
    /** 
     * 보안등급 사용자에 대한 insert, update, delete, recover 를 담당한다.
     * @param paramMap 등급정보
     * @param connCtxt ConnectionContext
     * @throws BaseException
     */
	@Override
	public void setSecurityGradeUser(ParamMap paramMap, ConnectionContext connCtxt) throws BaseException {
		if (logger.isInfoEnabled()) {
			logger.info("BEGIN::SysopDAO.insSecurityGradeUser()");
		}
		
		Connection conn = null;
        PreparedStatement pstmt = null;
        StringBuffer sb = new StringBuffer();
        
        try {
        	conn = connCtxt.getConnection();
        	
        	// "upd" removes the user from every group of the community and then inserts the new
        	// link below, so it acts as a grade change, while "del" only removes. Commands other
        	// than "ins", "upd", "del" and "recover" change nothing.
        	if ("upd".equals(paramMap.getString("cmd")) || "del".equals(paramMap.getString("cmd"))) {
        		sb.setLength(0);
            	sb.append("DELETE FROM security_grade_user");
            	sb.append(" WHERE grade_id IN (SELECT principal_id FROM security_principal WHERE principal_type='g' AND short_path LIKE ?)");
            	sb.append(" AND user_id=(SELECT principal_id FROM security_principal WHERE principal_type='U' AND short_path=?)");            	
            	pstmt = conn.prepareStatement(sb.toString());
            	// For cmntId "c1" the pattern is "/c1/%", which matches every grade group of that
            	// community.
            	pstmt.setString(1, new StringBuilder("/").append(paramMap.getString("cmntId")).append("/%").toString());
                pstmt.setString(2, paramMap.getString("userId"));
                pstmt.executeUpdate();
                // pstmt is reassigned by the later branches and finally closes only the last one,
                // so this statement is closed here.
                pstmt.close();
        	}
        	
        	if ("ins".equals(paramMap.getString("cmd")) || "upd".equals(paramMap.getString("cmd"))) {
        		sb.setLength(0);
                sb.append("INSERT INTO security_grade_user (grade_id, user_id) VALUES");
                sb.append("(");
                sb.append(" (SELECT principal_id FROM security_principal WHERE principal_type='g' AND short_path=?),");
                sb.append(" (SELECT principal_id FROM security_principal WHERE principal_type='U' AND short_path=?)");
                sb.append(")");
                pstmt = conn.prepareStatement(sb.toString());
                // Builds the grade group path, e.g. cmntId "c1" and grade "B" give "/c1/B".
                pstmt.setString(1, new StringBuilder("/").append(paramMap.getString("cmntId")).append("/").append(paramMap.getString("grade")).toString());
                pstmt.setString(2, paramMap.getString("userId"));            
                pstmt.executeUpdate();
        	}
        	
        	// Re-inserts the link using the grade already stored in cmnt_mmbr for this member, not
        	// a grade from the parameters. cmntId and userId are each bound twice.
        	if ("recover".equals(paramMap.getString("cmd"))) {
        		sb.setLength(0);
                sb.append("INSERT INTO security_grade_user (grade_id, user_id) VALUES");
                sb.append("(");
                sb.append(" (SELECT principal_id FROM security_principal WHERE principal_type='g'");
                sb.append(" AND short_path='/'+?+'/'+(SELECT mmbr_grd FROM cmnt_mmbr WHERE cmnt_id=? AND user_id=?)),");
                sb.append(" (SELECT principal_id FROM security_principal WHERE principal_type='U' AND short_path=?)");
                sb.append(")");
                pstmt = conn.prepareStatement(sb.toString());
                pstmt.setString(1, paramMap.getString("cmntId"));
                pstmt.setString(2, paramMap.getString("cmntId"));
                pstmt.setString(3, paramMap.getString("userId"));
                pstmt.setString(4, paramMap.getString("userId"));
                pstmt.executeUpdate();
        	}
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("SysopDAO.insSecurityGradeUser()", e);
            }
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(pstmt);
        }

        if (logger.isInfoEnabled()) {
            logger.info("END::SysopDAO.insSecurityGradeUser()");
        }
	}
	
	/**
	 * 게시판 권한을 설정한다.
	 * @param menuId 메뉴ID
	 * @param actionMask 액션마스크
	 * @param grade 회원등급
	 * @param connCtxt ConnectionContext
	 * @throws BaseException
	 */
	@Override
	public void updCafeBoardActionMask(long menuId, int actionMask, String grade, ConnectionContext connCtxt) throws BaseException {
		if (logger.isInfoEnabled()) {
			logger.info("BEGIN::SecurityDAO.updCafeBoardActionMask()");
		}
		
		Connection conn = null;
		PreparedStatement pstmt = null, selPstmt = null, updPstmt = null;
		ResultSet rslt = null, rslt2 = null;
		StringBuffer sb = new StringBuffer();
		
		try {
			conn = connCtxt.getConnection();
			
			String cmntId = null;
			String boardId = null;
			String openYn = null;
			
			int idx = 0;
			sb.append("SELECT a.cmnt_id, a.board_id, b.open_yn");
			sb.append(" FROM cmnt_menu a JOIN community b ON b.cmnt_id=a.cmnt_id");
			sb.append(" WHERE a.menu_id=?");
			selPstmt = conn.prepareStatement(sb.toString());
			selPstmt.setLong(1, menuId);
			rslt = selPstmt.executeQuery();
			// A missing menu and an empty board ID end the method with their own message keys, and
			// the first catch rethrows these unchanged instead of turning them into
			// "mm.error.sql.problem".
			if (rslt.next()) {
				idx = 0;
				cmntId = rslt.getString(++idx);
				boardId = rslt.getString(++idx);
				openYn = rslt.getString(++idx);
			} else {
				throw new BaseException("cf.error.not.exist.menuId");
			}
			// rslt and selPstmt are reused for the later queries, so the first ones are closed
			// before reassignment.
			rslt.close();
	        selPstmt.close();
			if (ValidateUtil.isEmpty(boardId)) {
				throw new BaseException("eb.error.not.exist.boardId");
			}
			
			// Looks up one group's current mask on this board and runs once per group in the loop
			// below.
			selPstmt = conn.prepareStatement("SELECT action_mask FROM security_permission WHERE res_type=5 AND principal_id=? AND res_url=?");
			sb.setLength(0);
			sb.append("UPDATE security_permission SET action_mask=?");
			sb.append(" WHERE res_type=5");
			sb.append(" AND principal_id=(SELECT principal_id FROM security_principal WHERE principal_type='g' AND short_path=?)");
			sb.append(" AND res_url=?");
			updPstmt = conn.prepareStatement(sb.toString());
			
			idx = 0;
			int existActionMask = 0, newActionMask = 0;
			int upActionMask = 0, dnActionMask = 0;
			
			// Each supported actionMask maps to bits added for groups at or above the grade
			// (upActionMask) and a mask kept for groups below it (dnActionMask). Any other value
			// leaves both at 0, so higher groups keep their mask and lower groups drop to 0.
			if (actionMask == 256) {
				upActionMask = 384;
				dnActionMask = 127;
			} else if (actionMask == 64) {
				upActionMask = 64;
				dnActionMask = 63;
			} else if (actionMask == 32) {
				upActionMask = 32;
				dnActionMask = 31;
			} else if (actionMask == 16) {
				upActionMask = 31;
				dnActionMask = 0;
			}
			
			sb.setLength(0);
			// Returns each group of the community with the last character of its short_path, which
			// the loop treats as the group's grade.
			sb.append("SELECT principal_id, SUBSTRING(short_path, LEN(short_path), 1)");
			sb.append(" FROM security_principal");
			sb.append(" WHERE principal_type='g' AND short_path LIKE ?");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, new StringBuilder("/").append(cmntId).append("/%").toString());
			rslt = pstmt.executeQuery();
			while (rslt.next()) {
				long prinId = rslt.getLong(1);
				String shortGrd = rslt.getString(2);
				idx = 0;
				selPstmt.setLong(++idx, prinId);
				selPstmt.setString(++idx, boardId);
				rslt2 = selPstmt.executeQuery();
				if (rslt2.next()) existActionMask = rslt2.getInt(1);
				// Grades compare as strings. E.g. actionMask 32 gives up 32 and down 31; with
				// grade "C" and an existing mask of 63, group "D" gets 63|32=63 and group "A" gets
				// 63&31=31.
				if (shortGrd.compareTo(grade) >= 0) {
					newActionMask = existActionMask | upActionMask;
				} else {
					newActionMask = existActionMask & dnActionMask;
					// When the chosen grade is "B" and the community's open_yn is "y", groups
					// below it get exactly 31 whatever their existing mask.
					if ("B".equals(grade)) {
						if ("y".equals(openYn)) {
							newActionMask = 31;
						} else {
							newActionMask = existActionMask & dnActionMask;
						}
					}
				}
				rslt2.close();
				idx = 0;
				// Writes the new mask to the group at "/" + cmntId + "/" + grade character, for
				// this board's res_url.
				updPstmt.setInt(++idx, newActionMask);
				updPstmt.setString(++idx, new StringBuilder("/").append(cmntId).append("/").append(shortGrd).toString());
	            updPstmt.setString(++idx, boardId);
	            updPstmt.executeUpdate();
			}
		} catch (BaseException be) {
			if (logger.isErrorEnabled()) {
				logger.error("SecurityDAO.updCafeBoardActionMask()", be);
			}
			throw be;
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("SecurityDAO.updCafeBoardActionMask()", e);
			}
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(rslt2);
			close(pstmt);
			close(selPstmt);
			close(updPstmt);
		}
		if (logger.isInfoEnabled()) {
			logger.info("END::SecurityDAO.updCafeBoardActionMask()");
		}
	}
}
