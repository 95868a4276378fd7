/*
 * Reads and writes the cafe and board security tables over a connection taken from a
 * ConnectionContext. Role checks count rows in security_user_role, member lookups read cmnt_mmbr,
 * userpass and codebase, and the write methods maintain security_grade_user and the action_mask
 * bit sets in security_permission. Every method takes the context's connection, prepares
 * statements and closes its result sets and statements in finally, leaving the connection open for
 * the caller. Any failure is logged and rethrown as a BaseException carrying a message key. A
 * grade is a security principal of type 'g' whose short_path is '/cafeId/grade', and the two
 * mask-update methods rewrite one permission row for each such principal of a cafe.
 */
package com.nortedor.encola.cafe.dao;

import com.nortedor.enboard.dao.BaseDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.enboard.vo.CodebaseVO;
import com.nortedor.enboard.vo.ParamMap;
import com.nortedor.encola.common.vo.CmntMmbrVO;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.DAOFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SecurityDAO의 Abstract Class
 */
public class AbstractSecurityDAO extends BaseDAO implements SecurityDAO {
    // Locals ---------------------------------------------------------------------------

    /** Logger for this class. */
    private Log     logger              = LogFactory.getLog( this.getClass() );

    // Public Methods -------------------------------------------------------------------

    /**
     * 사용자가 시스템 관리자 권한을 가지고 있는지 체크한다.
     * @param   userId 사용자 아이디
     * @param   connCtxt Connection Context
     *
     * @return  boolean 시스템 관리자 여부
     *
     * @exception  BaseException
     */
    public boolean getIsAdmin( String userId, ConnectionContext connCtxt ) throws BaseException {
        if( logger.isInfoEnabled() ) {
            logger.info( "BEGIN::SecurityDAO.getIsAdmin()" );
        }

        // The literal id "admin" returns true before any query runs, so that account counts as
        // system manager whatever its role rows say.
        if( "admin".equals( userId ) ) {
            return true;
        }

        Connection conn          = null;
        PreparedStatement pstmt  = null;
        ResultSet rslt           = null;
        StringBuffer sb          = new StringBuffer();
        int rsltCnt              = 0;

        try {
            // The connection belongs to the context: only the statement and result set are closed
            // in finally, so the caller can keep using the same connection and its transaction.
            conn  = connCtxt.getConnection();

            // Counts role links between the user principal (type 'U', short_path equal to the user
            // id) and the role principal 'ROLE_SYSTEM_MANAGER'; if either principal is missing,
            // its subquery yields NULL, nothing matches and the count is 0.
            sb.append( "SELECT count(user_id) FROM security_user_role" );
            sb.append( " WHERE user_id=(SELECT principal_id FROM security_principal WHERE principal_type='U' AND short_path=?)" );
            sb.append( " AND role_id=(SELECT principal_id FROM security_principal WHERE principal_type='R' AND short_path='ROLE_SYSTEM_MANAGER')" );

            pstmt = conn.prepareStatement( sb.toString() );
            pstmt.setString(1, userId);
            rslt = pstmt.executeQuery();

            // A COUNT query returns one row; rsltCnt stays 0 if none comes back.
            if (rslt.next()) {
                rsltCnt = rslt.getInt( 1 );
            }
        } catch (Exception ee) {
            logger.error("SecurityDAO.getIsAdmin()", ee);

            // Only the message key reaches the caller; the SQL cause is kept in the log alone.
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close( rslt );
            close( pstmt );
        }

        if( logger.isInfoEnabled() ) {
            logger.info( "END::SecurityDAO.getIsAdmin()" );
        }

        // Any positive count means the role is held, so duplicate links, for example a count of 2,
        // still give true.
        if( rsltCnt > 0 ) {
            return true;
        } else {
            return false;
        }
    }   // getIsAdmin()

    /**
     * 사용자가 중간 관리자 권한을 가지고 있는지 체크한다.
     * @param   userId 사용자 아이디
     * @param   connCtxt Connection Context
     *
     * @return  boolean 중간 관리자 여부
     *
     * @exception  BaseException
     */
    public boolean getIsMidAdmin( String userId, ConnectionContext connCtxt ) throws BaseException {
        if( logger.isInfoEnabled() ) {
            logger.info( "BEGIN::SecurityDAO.getIsMidAdmin()" );
        }

        Connection conn          = null;
        PreparedStatement pstmt  = null;
        ResultSet rslt           = null;
        StringBuffer sb          = new StringBuffer();
        int rsltCnt              = 0;

        try {
            conn  = connCtxt.getConnection();

            // Same query as getIsAdmin but for 'ROLE_INTERMEDIARY_MANAGER'; there is no shortcut
            // for the "admin" id here, so that account passes only through its role rows.
            sb.append( "SELECT count(user_id) FROM security_user_role" );
            sb.append( " WHERE user_id=(SELECT principal_id FROM security_principal WHERE principal_type='U' AND short_path=?)" );
            sb.append( " AND role_id=(SELECT principal_id FROM security_principal WHERE principal_type='R' AND short_path='ROLE_INTERMEDIARY_MANAGER')" );

            pstmt = conn.prepareStatement( sb.toString() );
            pstmt.setString(1, userId);
            rslt = pstmt.executeQuery();

            if (rslt.next()) {
                rsltCnt = rslt.getInt( 1 );
            }
        } catch (Exception ee) {
            logger.error("SecurityDAO.getIsMidAdmin()", ee);

            throw new BaseException("mm.error.sql.problem");
        } finally {
            close( rslt );
            close( pstmt );
        }

        if( logger.isInfoEnabled() ) {
            logger.info( "END::SecurityDAO.getIsMidAdmin()" );
        }

        if( rsltCnt > 0 ) {
            return true;
        } else {
            return false;
        }
    }   // getIsMidAdmin()

    /**
     * 사용자가 도메인 관리자 권한을 가지고 있는지 체크한다.
     * @param   userId 사용자 아이디
     * @param   connCtxt Connection Context
     *
     * @return  boolean 도메인 관리자 여부
     *
     * @exception  BaseException
     */
    public boolean getIsDomainManager( String userId, ConnectionContext connCtxt ) throws BaseException {
        if( logger.isInfoEnabled() ) {
            logger.info( "BEGIN::SecurityDAO.getIsDomainManager()" );
        }

        Connection conn          = null;
        PreparedStatement pstmt  = null;
        ResultSet rslt           = null;
        StringBuffer sb          = new StringBuffer();
        int rsltCnt              = 0;

        try {
            conn  = connCtxt.getConnection();

            // Same query for 'ROLE_DOMAIN_MANAGER', again without the "admin" shortcut.
            sb.append( "SELECT count(user_id) FROM security_user_role" );
            sb.append( " WHERE user_id=(SELECT principal_id FROM security_principal WHERE principal_type='U' AND short_path=?)" );
            sb.append( " AND role_id=(SELECT principal_id FROM security_principal WHERE principal_type='R' AND short_path='ROLE_DOMAIN_MANAGER')" );

            pstmt = conn.prepareStatement( sb.toString() );
            pstmt.setString(1, userId);
            rslt = pstmt.executeQuery();

            if (rslt.next()) {
                rsltCnt = rslt.getInt( 1 );
            }
        } catch (Exception ee) {
            logger.error("SecurityDAO.getIsDomainManager()", ee);

            throw new BaseException("mm.error.sql.problem");
        } finally {
            close( rslt );
            close( pstmt );
        }

        if( logger.isInfoEnabled() ) {
            logger.info( "END::SecurityDAO.getIsDomainManager()" );
        }

        if( rsltCnt > 0 ) {
            return true;
        } else {
            return false;
        }
    }   // getIsDomainManager()

    /**
     * 오너 등급권한으로 가입되어 있는 카페목록을 취득한다.
     * Set : 카페아이디(String)
     * @param   userId 사용자 아이디
     * @param   connCtxt Connection Context
     *
     * @return  Set 카페아이디
     *
     * @exception  BaseException
     */
    public Set getSysopCafeSet( String userId, ConnectionContext connCtxt ) throws BaseException {
        if( logger.isInfoEnabled() ) {
            logger.info( "BEGIN::SecurityDAO.getSysopCafeSet()" );
        }

        Connection conn          = null;
        PreparedStatement pstmt  = null;
        ResultSet rslt           = null;
        // A HashSet, so a cafe id found twice is kept once and no order is kept; a user with no
        // matching rows gets an empty set, not null.
        Set cmntIdSet            = new HashSet();

        try {
            conn  = connCtxt.getConnection();

            // Only memberships with grade 'X' and state_flag '20' are collected; each cafe id is
            // read as a string.
            pstmt = conn.prepareStatement( "SELECT cmnt_id FROM cmnt_mmbr WHERE user_id=? AND mmbr_grd='X' AND state_flag='20'" );
            pstmt.setString(1, userId);
            rslt = pstmt.executeQuery();

            while (rslt.next()) {
                cmntIdSet.add( rslt.getString( 1 ) );
            }
        } catch (Exception ee) {
            logger.error("SecurityDAO.getSysopCafeSet()", ee);

            throw new BaseException("mm.error.sql.problem");
        } finally {
            close( rslt );
            close( pstmt );
        }

        if( logger.isInfoEnabled() ) {
            logger.info( "END::SecurityDAO.getSysopCafeSet()" );
        }

        return cmntIdSet;
    }   // getSysopCafeSet()

    /**
     * 매니저 등급권한으로 가입되어 있는 카페목록을 취득한다.
     * Set : 카페아이디(String)
     * @param   userId 사용자 아이디
     * @param   connCtxt Connection Context
     *
     * @return  Set 카페아이디
     *
     * @exception  BaseException
     */
    public Set getStaffCafeSet( String userId, ConnectionContext connCtxt ) throws BaseException {
        if( logger.isInfoEnabled() ) {
            logger.info( "BEGIN::SecurityDAO.getStaffCafeSet()" );
        }

        Connection conn          = null;
        PreparedStatement pstmt  = null;
        ResultSet rslt           = null;
        Set cmntIdSet            = new HashSet();

        try {
            conn  = connCtxt.getConnection();

            // Same as getSysopCafeSet except for grade 'W', so a cafe where the user holds 'X'
            // does not appear here.
            pstmt = conn.prepareStatement( "SELECT cmnt_id FROM cmnt_mmbr WHERE user_id=? AND mmbr_grd='W' AND state_flag='20'" );
            pstmt.setString(1, userId);
            rslt = pstmt.executeQuery();

            while (rslt.next()) {
                cmntIdSet.add( rslt.getString( 1 ) );
            }
        } catch (Exception ee) {
            logger.error("SecurityDAO.getStaffCafeSet()", ee);

            throw new BaseException("mm.error.sql.problem");
        } finally {
            close( rslt );
            close( pstmt );
        }

        if( logger.isInfoEnabled() ) {
            logger.info( "END::SecurityDAO.getStaffCafeSet()" );
        }

        return cmntIdSet;
    }   // getStaffCafeSet()

    /**
     * 사용자가 아이디에 의해서 USERPASS 정보를 참조한다.
     * @param   userId 사용자 아이디
     * @param   connCtxt Connection Context
     *
     * @return  Map 사용자 기본 정보(key:nm_kor,nm_eng,email_addr)
     *
     * @exception  BaseException
     */
    public Map getUserpassInfo( String userId, ConnectionContext connCtxt ) throws BaseException {
        if( logger.isInfoEnabled() ) {
            logger.info( "BEGIN::SecurityDAO.getUserpassInfo()" );
        }

        Connection conn          = null;
        PreparedStatement pstmt  = null;
        ResultSet rslt           = null;
        // Stays empty when no userpass row matches, so callers must test for a missing key rather
        // than for a null map.
        Map userpassInfo         = new HashMap();

        try {
            conn  = connCtxt.getConnection();

            pstmt = conn.prepareStatement( "SELECT nm_kor, nm_eng, email_addr FROM userpass WHERE user_id=?" );
            pstmt.setString(1, userId);
            rslt = pstmt.executeQuery();

            // Only the first row is read; its three columns are stored under their own column
            // names.
            if (rslt.next()) {
                userpassInfo.put( "nm_kor",     rslt.getString( "nm_kor" ) );
                userpassInfo.put( "nm_eng",     rslt.getString( "nm_eng" ) );
                userpassInfo.put( "email_addr", rslt.getString( "email_addr" ) );
            }
        } catch (Exception ee) {
            logger.error("SecurityDAO.getUserpassInfo()", ee);

            throw new BaseException("mm.error.sql.problem");
        } finally {
            close( rslt );
            close( pstmt );
        }

        if( logger.isInfoEnabled() ) {
            logger.info( "END::SecurityDAO.getUserpassInfo()" );
        }

        return userpassInfo;
    }   // getUserpassInfo()

    /**
     * 멤버아이디에 의해서 카페회원 정보를 참조한다.
     * @param   cmntId 카페아이디
     * @param   userId 사용자 아이디
     * @param   connCtxt Connection Context
     *
     * @return  Map 사용자 기본 정보(key:user_nick,email_addr)
     *
     * @exception  BaseException
     */
    public Map getCmntMmbrInfo( String cmntId, String userId, ConnectionContext connCtxt ) throws BaseException {
        if( logger.isInfoEnabled() ) {
            logger.info( "BEGIN::SecurityDAO.getCmntMmbrInfo()" );
        }

        Connection conn          = null;
        PreparedStatement pstmt  = null;
        ResultSet rslt           = null;
        Map cmntMmbrInfo         = new HashMap();

        try {
            conn  = connCtxt.getConnection();

            // Inner join: if the member row exists but its user has no userpass row, no row comes
            // back and the map stays empty.
            pstmt = conn.prepareStatement( "SELECT a.user_nick, b.email_addr FROM cmnt_mmbr a JOIN userpass b ON b.user_id=a.user_id WHERE a.cmnt_id=? AND a.user_id=?" );
            pstmt.setString(1, cmntId );
            pstmt.setString(2, userId);
            rslt = pstmt.executeQuery();

            if (rslt.next()) {
                cmntMmbrInfo.put( "user_nick",  rslt.getString( "user_nick"  ) );
                cmntMmbrInfo.put( "email_addr", rslt.getString( "email_addr" ) );
            }
        } catch (Exception ee) {
            logger.error("SecurityDAO.getCmntMmbrInfo()", ee);

            throw new BaseException("mm.error.sql.problem");
        } finally {
            close( rslt );
            close( pstmt );
        }

        if( logger.isInfoEnabled() ) {
            logger.info( "END::SecurityDAO.getCmntMmbrInfo()" );
        }

        return cmntMmbrInfo;
    }   // getCmntMmbrInfo()

    /**
     * 카페회원을 참조한다.
     * @param   cmntId 카페아이디
     * @param   userId 사용자 아이디
     * @param   connCtxt Connection Context
     *
     * @return  CmntMmbrVO 카페회원 VO
     *
     * @exception  BaseException
     */
    public CmntMmbrVO getCmntMmbr( String cmntId, String userId, ConnectionContext connCtxt ) throws BaseException {
        if( logger.isInfoEnabled() ) {
            logger.info( "BEGIN::SecurityDAO.getCmntMmbr()" );
        }

        Connection conn               = null;
        PreparedStatement pstmt       = null;
        ResultSet rslt                = null;
        StringBuffer sb               = new StringBuffer();
        // Created before the query, so a missing member yields a VO with unset fields instead of
        // null.
        CmntMmbrVO mmbrVO             = new CmntMmbrVO();

        try {
            conn  = connCtxt.getConnection();

            // The column order must match the ++idx reads below one to one: nineteen columns, with
            // code_name appearing twice, first as the state_flag name and then as the state_code
            // name.
            sb.append( "SELECT a.cmnt_id, a.user_id, a.state_flag, c.code_name, a.mmbr_grd, b.principal_name, a.user_nick, a.open_yns, a.mile_tot," );
            sb.append( " a.bltn_cnt, a.memo_cnt, a.visit_cnt, a.state_code, d.code_name, a.state_desc, a.reg_datim, a.state_datim, a.last_access, " );
            // Counts favorite rows of type '20' for this member; it is read with getBoolean, where
            // a count of 0 gives false.
            sb.append( " (SELECT COUNT(e.cmnt_id) FROM cmnt_favor e WHERE e.cmnt_id=a.cmnt_id AND e.user_id=a.user_id AND e.favor_type='20') AS isFavor" );
            // Inner join on the grade principal '/cafeId/grade', for example '/c1/W' for grade W
            // in cafe c1, whose principal_name becomes the grade name; a member whose grade has no
            // such principal returns no row at all.
            sb.append( " FROM cmnt_mmbr a JOIN security_principal b ON b.principal_type='g' AND b.short_path='/'||a.cmnt_id||'/'||a.mmbr_grd" );
            // Left outer joins keep the member when a code has no codebase entry, leaving that
            // name null; code_id '907' supplies the state_flag name and '925' the state_code name.
            sb.append( " LEFT OUTER JOIN codebase c ON c.system_code='CO' AND c.code_id='907' AND c.code=a.state_flag " );
            sb.append( " LEFT OUTER JOIN codebase d ON d.system_code='CO' AND d.code_id='925' AND d.code=a.state_code " );
            sb.append( " WHERE a.cmnt_id=? AND a.user_id=?" );

            pstmt = conn.prepareStatement( sb.toString() );
            // idx counts bind positions so the two ids land at 1 and 2; it is reset to 0 before
            // the columns are read.
            int idx = 0;
            pstmt.setString(++idx, cmntId );
            pstmt.setString(++idx, userId);
            rslt = pstmt.executeQuery();

            if (rslt.next()) {
                idx = 0;
                mmbrVO.setCmntId(         rslt.getString(    ++idx) );
                mmbrVO.setUserId(         rslt.getString(    ++idx) );
                mmbrVO.setStateFlag(      rslt.getString(    ++idx) );
                mmbrVO.setStateFlagNm(    rslt.getString(    ++idx) );
                mmbrVO.setMmbrGrd(        rslt.getString(    ++idx) );
                mmbrVO.setMmbrGrdNm(      rslt.getString(    ++idx) );
                mmbrVO.setUserNick(       rslt.getString(    ++idx) );
                mmbrVO.setOpenYns(        rslt.getString(    ++idx) );
                mmbrVO.setMileTot(        rslt.getInt(       ++idx) );
                mmbrVO.setBltnCnt(        rslt.getInt(       ++idx) );
                mmbrVO.setMemoCnt(        rslt.getInt(       ++idx) );
                mmbrVO.setVisitCnt(       rslt.getInt(       ++idx) );
                mmbrVO.setStateCode(      rslt.getString(    ++idx) );
                mmbrVO.setStateCodeNm(    rslt.getString(    ++idx) );
                mmbrVO.setStateDesc(      rslt.getString(    ++idx) );
                mmbrVO.setRegDatim(       rslt.getTimestamp( ++idx) );
                mmbrVO.setStateDatim(     rslt.getTimestamp( ++idx) );
                mmbrVO.setLastAccess(     rslt.getTimestamp( ++idx) );
                mmbrVO.setIsFavor(        rslt.getBoolean(   ++idx) );
            }
        } catch (Exception ee) {
            logger.error("SecurityDAO.getCmntMmbr()", ee);

            throw new BaseException("mm.error.sql.problem" );
        } finally {
            close( rslt );
            close( pstmt );
        }

        if( logger.isInfoEnabled() ) {
            logger.info( "END::SecurityDAO.getCmntMmbr()" );
        }

        return mmbrVO;
    }   // getCmntMmbr()

    /**
     * 카페회원의 등급권한변경
     * @param   paramMap 권한설정정보(cmntId, userId, grade, cmd)
     * @param   connCtxt Connection Context
     *
     * @return  void
     *
     * @exception  BaseException
     */
    public void setSecurityGradeUser( ParamMap paramMap, ConnectionContext connCtxt ) throws BaseException {
        if( logger.isInfoEnabled() ) {
            logger.info( "BEGIN::SysopDAO.setSecurityGradeUser()" );
        }

        Connection conn          = null;
        PreparedStatement pstmt  = null;
        StringBuffer sb          = new StringBuffer();

        try {
            conn = connCtxt.getConnection();

            // "upd" and "del" first remove every grade membership the user has in the cafe: for
            // cafe c1 the LIKE pattern '/c1/%' matches all of its grade principals.
            if ("upd".equals( paramMap.getString("cmd") ) || "del".equals( paramMap.getString("cmd") )) {
                sb.setLength(0);
                sb.append( "DELETE FROM security_grade_user" );
                sb.append( " WHERE grade_id IN (SELECT principal_id FROM security_principal WHERE principal_type='g' AND short_path LIKE ?)" );
                sb.append( " AND user_id=(SELECT principal_id FROM security_principal WHERE principal_type='U' AND short_path=?)" );

                pstmt = conn.prepareStatement( sb.toString() );
                pstmt.setString(1, "/" + paramMap.getString("cmntId") + "/%");
                pstmt.setString(2, paramMap.getString("userId"));
                pstmt.executeUpdate();
                // Closed here because pstmt is reassigned below and finally closes only the last
                // statement it holds.
                pstmt.close();
            }

            // "ins" and "upd" then add the user to the one grade '/cafeId/grade', so "upd" acts as
            // a replace: with cafe c1 and grade W the old grades are deleted and '/c1/W' is
            // inserted. A cmd other than these four changes nothing.
            if ("ins".equals( paramMap.getString("cmd") ) || "upd".equals( paramMap.getString("cmd") )) {
                sb.setLength(0);
                sb.append( "INSERT INTO security_grade_user (grade_id, user_id) VALUES" );
                sb.append( "(" );
                sb.append( " (SELECT principal_id FROM security_principal WHERE principal_type='g' AND short_path=?)," );
                sb.append( " (SELECT principal_id FROM security_principal WHERE principal_type='U' AND short_path=?)" );
                sb.append( ")" );

                pstmt = conn.prepareStatement( sb.toString() );
                pstmt.setString(1, "/" + paramMap.getString("cmntId") + "/" + paramMap.getString("grade") );
                pstmt.setString(2, paramMap.getString("userId"));
                pstmt.executeUpdate();
            }

            // "recover" re-adds the user to the grade stored in cmnt_mmbr.mmbr_grd instead of a
            // grade from paramMap; cmntId and userId are each bound twice because the database
            // builds the path from them.
            if ("recover".equals( paramMap.getString("cmd") )) {
                sb.setLength(0);
                sb.append( "INSERT INTO security_grade_user (grade_id, user_id) VALUES" );
                sb.append( "(" );
                sb.append( " (SELECT principal_id FROM security_principal WHERE principal_type='g'" );
                // The '||' concatenation runs in SQL, so cafe c1 with a stored mmbr_grd of X looks
                // up '/c1/X'.
                sb.append( " AND short_path='/'||?||'/'||(SELECT mmbr_grd FROM cmnt_mmbr WHERE cmnt_id=? AND user_id=?))," );
                sb.append( " (SELECT principal_id FROM security_principal WHERE principal_type='U' AND short_path=?)" );
                sb.append( ")" );

                pstmt = conn.prepareStatement( sb.toString() );
                pstmt.setString(1, paramMap.getString("cmntId") );
                pstmt.setString(2, paramMap.getString("cmntId") );
                pstmt.setString(3, paramMap.getString("userId") );
                pstmt.setString(4, paramMap.getString("userId") );
                pstmt.executeUpdate();
            }
        } catch (Exception ee) {
            if( logger.isErrorEnabled() ) {
                logger.error( "SysopDAO.setSecurityGradeUser()", ee );
            }

            throw new BaseException("mm.error.sql.problem" );
        } finally {
            close( pstmt );
        }

        if( logger.isInfoEnabled() ) {
            logger.info( "END::SysopDAO.setSecurityGradeUser()" );
        }
    }   // setSecurityGradeUser()

    /**
     * 카페 게시판 기능/사용권한을 등급권한에 부여한다.
     * @param   menuId 카페 메뉴아이디(게시판아이디)
     * @param   actionMask 게시판 기능/사용권한
     * @param   grade 카페등급
     * @param   connCtxt Connection Context
     *
     * @return  void
     *
     * @exception  BaseException
     */
    public void updCafeBoardActionMask( long menuId, int actionMask, String grade, ConnectionContext connCtxt ) throws BaseException {
        if( logger.isInfoEnabled() ) {
            logger.info( "BEGIN::SecurityDAO.updCafeBoardActionMask()" );
        }

        Connection conn                 = null;
        PreparedStatement pstmt         = null;
        PreparedStatement selPstmt      = null;
        PreparedStatement updPstmt      = null;
        ResultSet rslt                  = null;
        ResultSet rslt2                 = null;
        StringBuffer sb                 = new StringBuffer();

        try {
            conn = connCtxt.getConnection();

            String cmntId        = null;
            String boardId       = null;
            String openYn        = null;

            int idx = 0;
            // Finds the cafe, board id and cafe open_yn for the menu; an unknown menu id stops the
            // method with "cf.error.not.exist.menuId" before any update.
            sb.append( "SELECT a.cmnt_id, a.board_id, b.open_yn" );
            sb.append( " FROM cmnt_menu a JOIN community b ON b.cmnt_id=a.cmnt_id" );
            sb.append( " WHERE a.menu_id=?" );

            selPstmt = conn.prepareStatement( sb.toString() );
            selPstmt.setLong( 1, menuId );
            rslt = selPstmt.executeQuery();

            if (rslt.next()) {
                cmntId  = rslt.getString( ++idx );
                boardId = rslt.getString( ++idx );
                openYn  = rslt.getString( ++idx );
            } else {
                throw new BaseException("cf.error.not.exist.menuId");
            }

            // The first result set and statement are closed before selPstmt is reassigned, since
            // finally closes only the last objects held.
            rslt.close();
            selPstmt.close();

            // Without a board id there is no res_url to match, so the method stops with
            // "eb.error.not.exist.boardId".
            if( ValidateUtil.isEmpty(boardId) ){
                throw new BaseException("eb.error.not.exist.boardId");
            }

            // Prepared once and reused for every grade below; board permissions are res_type 5
            // rows keyed by principal id and by board id as res_url.
            selPstmt = conn.prepareStatement( "SELECT action_mask FROM security_permission WHERE res_type=5 AND principal_id=? AND res_url=?" );

            sb.setLength(0);
            sb.append( "UPDATE security_permission SET action_mask=?" );
            sb.append( " WHERE res_type=5" );
            sb.append( " AND principal_id=(SELECT principal_id FROM security_principal WHERE principal_type='g' AND short_path=?)" );
            sb.append( " AND res_url=?" );

            updPstmt = conn.prepareStatement( sb.toString() );

            idx = 0;
            int existActionMask = 0;
            int newActionMask   = 0;
            int upActionMask    = 0;
            int dnActionMask    = 0;

            // actionMask picks two masks: upActionMask is OR-ed into grades at or above the chosen
            // grade, and dnActionMask is AND-ed into grades below it, clearing the chosen bit and
            // every bit above it. Any other actionMask leaves both at 0, so higher grades keep
            // their mask and lower grades drop to 0, apart from the B and 'y' case below.
            if( actionMask == 256 ) {
                // For 256 the bit 128 is raised too (256 + 128 = 384), and 31 keeps only the five
                // lowest bits, so a lower grade loses bits 32, 64, 128 and 256.
                upActionMask = 384;                 // 0000000110000000
                dnActionMask = 31;                  // 0000000000011111
            } else if( actionMask == 64 ) {
                upActionMask = 64;                  // 0000000001000000
                dnActionMask = 63;                  // 0000000000111111
            } else if( actionMask == 32 ) {
                upActionMask = 32;                  // 0000000000100000
                dnActionMask = 31;                  // 0000000000011111
            } else if( actionMask == 16 ) {
                // For 16 the higher grades get all of bits 1 to 16 (31), and lower grades lose
                // every bit.
                upActionMask = 31;                  // 0000000000011111
                dnActionMask = 0;
            }

            sb.setLength(0);
            // Lists every grade principal of the cafe; the SUBSTR keeps the last character of
            // short_path, so '/c1/W' yields the grade 'W'.
            sb.append( "SELECT principal_id, SUBSTR(short_path, LENGTH(short_path), 1)" );
            sb.append( " FROM security_principal" );
            sb.append( " WHERE principal_type='g' AND short_path LIKE ?" );

            pstmt = conn.prepareStatement( sb.toString() );
            pstmt.setString( 1, "/" + cmntId + "/%" );
            rslt = pstmt.executeQuery();

            while (rslt.next()) {
                long   prinId   = rslt.getLong( 1 );
                String shortGrd = rslt.getString( 2 );

                // Select 수행
                idx = 0;

                // Positions are fixed: 1 is the principal id, 2 is the board id used as res_url.
                selPstmt.setLong(    ++idx, prinId );
                selPstmt.setString(  ++idx, boardId );
                rslt2 = selPstmt.executeQuery();

                if (rslt2.next()) {
                    existActionMask = rslt2.getInt( 1 );
                }

                // action mask 계산
                if( shortGrd.compareTo( grade ) >= 0 ) {
                    // Grades compare as strings, so with grade "C" a letter at or after "C", such
                    // as 'W' or 'X', is raised, while 'A' or 'B' is lowered. With actionMask 256,
                    // an existing 100 becomes 100 | 384 = 484 for a raised grade, and an existing
                    // 511 becomes 511 & 31 = 31 for a lowered one.
                    newActionMask = existActionMask | upActionMask;
                } else {
                    newActionMask = existActionMask & dnActionMask;

                    // 등급이 B이고 open_yn이 y이면 고정값을 사용
                    if( "B".equals( grade ) ) {
                        if( "y".equals( openYn ) ) {
                            // When the chosen grade is "B" and the cafe's open_yn is 'y', grades
                            // that sort before "B", such as 'A', get the fixed mask 31 instead of
                            // the computed one; the inner else keeps the computed value.
                            newActionMask = 31;     // 0000000000011111
                        } else {
                            newActionMask = existActionMask & dnActionMask;
                        }
                    }
                }

                // Closed on each pass, before the next executeQuery on selPstmt opens a new one.
                rslt2.close();

                // update 수행
                idx = 0;
                updPstmt.setInt(   ++idx, newActionMask );
                // The update finds the grade principal again by its path '/' + cmntId + '/' +
                // shortGrd instead of reusing prinId; a grade with no permission row for this
                // board changes nothing.
                updPstmt.setString(++idx, "/" + cmntId + "/" + shortGrd );
                updPstmt.setString(++idx, boardId );

                updPstmt.executeUpdate();
            }
        } catch(BaseException be) {
            if( logger.isErrorEnabled() ) {
                logger.error("SecurityDAO.updCafeBoardActionMask()", be);
            }

            // BaseExceptions thrown above pass on with their own keys instead of being replaced by
            // the generic SQL key.
            throw be;
        } catch(Exception ee) {
            if( logger.isErrorEnabled() ) {
                logger.error("SecurityDAO.updCafeBoardActionMask()", ee);
            }

            throw new BaseException("mm.error.sql.problem" );
        } finally {
            close( rslt );
            close( rslt2 );
            close( pstmt );
            close( selPstmt );
            close( updPstmt );
        }

        if( logger.isInfoEnabled() ) {
            logger.info( "END::SecurityDAO.updCafeBoardActionMask()" );
        }
    }   // updCafeBoardActionMask()

    /**
     * 카페 게시판 접속권한을 조정한다.
     * 카페의 open_yn이 Y 또는 N이면 A등급의 게시판 권한(action mask)을 0으로 설정한다.
     * 카페의 open_yn이 y이면 B등급의 게시판 권한을 A등급에 복사한다.
     * @param   cmntId 카페아이디
     * @param   connCtxt Connection Context
     *
     * @return  void
     *
     * @exception  BaseException
     */
    public void adjustCafeBoardAnonPermission( String cmntId, ConnectionContext connCtxt ) throws BaseException {
        if( logger.isInfoEnabled() ) {
            logger.info( "BEGIN::SecurityDAO.adjustCafeBoardAnonPermission()" );
        }

        Connection conn                 = null;
        PreparedStatement pstmt         = null;
        PreparedStatement updPstmt      = null;
        ResultSet rslt                  = null;
        StringBuffer sb                 = new StringBuffer();

        try {
            conn = connCtxt.getConnection();

            String openYn = null;

            pstmt = conn.prepareStatement( "SELECT open_yn FROM community WHERE cmnt_id=?" );
            pstmt.setString( 1, cmntId );
            rslt = pstmt.executeQuery();

            // A missing cafe leaves openYn null, which matches neither branch below, so nothing is
            // changed.
            if (rslt.next()) {
               openYn = rslt.getString( 1 );
            }

            // Closed before pstmt is reassigned, since finally closes only the last statement and
            // result set held.
            rslt.close();
            pstmt.close();

            int idx = 0;

            // For 'Y' or 'N', every board permission of grade A (path '/cafeId/A') whose res_url
            // starts with the cafe id is set to 0; the comparison is case sensitive, so 'y' takes
            // the other branch.
            if( "Y".equals( openYn ) || "N".equals( openYn ) ) {
                sb.append( "UPDATE security_permission SET action_mask=0" );
                sb.append( " WHERE res_type=5 AND res_url LIKE ?" );
                sb.append( " AND principal_id =" );
                sb.append( " ( SELECT principal_id FROM security_principal" );
                sb.append( " WHERE principal_type='g' AND short_path=?" );
                sb.append( " )" );

                pstmt = conn.prepareStatement( sb.toString() );

                // The res_url pattern is the cafe id followed by '%', for example 'c1%' for cafe
                // c1.
                pstmt.setString( ++idx, cmntId + "%"       );
                pstmt.setString( ++idx, "/"+cmntId+"/A"    );

                pstmt.executeUpdate();
            } else if( "y".equals( openYn ) ) {
                // For 'y', the grade B mask of each board is copied to the grade A row with the
                // same res_url: a B row holding 31 for a given url sets the A row for that url to
                // 31. A rows with no matching B row keep their value.
                sb.append( "UPDATE security_permission SET action_mask=?" );
                sb.append( " WHERE res_type=5 AND res_url=?" );
                sb.append( " AND principal_id =" );
                sb.append( " ( SELECT principal_id FROM security_principal" );
                sb.append( " WHERE principal_type='g' AND short_path=?" );
                sb.append( " )" );

                updPstmt = conn.prepareStatement( sb.toString() );

                sb.setLength(0);
                sb.append( "SELECT action_mask, res_url FROM security_permission" );
                sb.append( " WHERE res_type=5 AND res_url LIKE ?" );
                sb.append( " AND principal_id =" );
                sb.append( " ( SELECT principal_id FROM security_principal" );
                sb.append( " WHERE principal_type='g' AND short_path=?" );
                sb.append( " )" );

                pstmt = conn.prepareStatement( sb.toString() );

                idx = 0;
                pstmt.setString( ++idx, cmntId + "%");
                pstmt.setString( ++idx, "/"+cmntId+"/B");

                rslt = pstmt.executeQuery();

                // One UPDATE per grade B row; rebinding all three positions each pass keeps a
                // value from the previous row from carrying over.
                while (rslt.next()) {
                    idx = 0;
                    updPstmt.setInt(   ++idx, rslt.getInt(    1 ) );
                    updPstmt.setString(++idx, rslt.getString( 2 ) );
                    updPstmt.setString(++idx, "/"+cmntId+"/A"     );

                    updPstmt.executeUpdate();
                }
            }
        } catch(Exception ee) {
            if( logger.isErrorEnabled() ) {
                logger.error("SecurityDAO.adjustCafeBoardAnonPermission()", ee);
            }

            throw new BaseException("mm.error.sql.problem" );
        } finally {
            close( rslt );
            close( pstmt );
            close( updPstmt );
        }

        if( logger.isInfoEnabled() ) {
            logger.info( "END::SecurityDAO.adjustCafeBoardAnonPermission()" );
        }
    }   // adjustCafeBoardAnonPermission()

    /**
     * 카페 링크 메뉴 보기/사용권한을 등급권한에 부여한다.
     * @param   paramMap 권한설정정보(menuNm, menuId, gradeFix)
     * @param   connCtxt Connection Context
     *
     * @return  void
     *
     * @exception  BaseException
     */
    public void setPmsnCafeLinkMenu(ParamMap paramMap, ConnectionContext connCtxt) throws BaseException {
        if( logger.isInfoEnabled() ) {
            logger.info( "BEGIN::SecurityDAO.setPmsnCafeLinkMenu()" );
        }

        Connection conn          = null;
        PreparedStatement pstmt  = null;
        StringBuffer sb          = new StringBuffer();

        try {
            conn = connCtxt.getConnection();

            // The grade list comes from the board module's SecurityDAO, looked up through
            // DAOFactory by its key; each CodebaseVO carries the grade principal id in its code id
            // and the grade letter in its code.
            com.nortedor.enboard.dao.SecurityDAO boardSecDAO = (com.nortedor.enboard.dao.SecurityDAO)DAOFactory.getInst().getDAO( "com.nortedor.enboard.dao.spi.Security" );
            List gradeList = boardSecDAO.getGradeList( paramMap.getString("gradeFix"), connCtxt );

            sb.setLength(0);
            sb.append( "INSERT INTO security_permission" );
            sb.append( " (permission_id, principal_id, title, res_url, res_type, action_mask, is_allow, creation_date, modified_date)" );
            // res_type 6 marks link-menu permissions and is_allow is fixed at 1; the remaining
            // seven values are bound for each grade.
            sb.append( " VALUES (?, ?, ?, ?, 6, ?, 1, ?, ? )" );

            pstmt = conn.prepareStatement( sb.toString() );

            int idx = 0;
            // The loop's update clause resets idx to 0 after each grade, so every row's binds
            // start again at position 1.
            for (Iterator it = gradeList.iterator(); it.hasNext(); idx = 0) {
                CodebaseVO cdVO = (CodebaseVO)it.next();

                // Each grade gets a new permission_id from getNextKey("SECURITY_PERMISSION"), so
                // one call inserts one row per grade in the list.
                pstmt.setLong(  ++idx, getNextKey("SECURITY_PERMISSION") );
                // A code id that is not a number throws NumberFormatException, which ends the loop
                // and is reported with the generic SQL key; rows already inserted are not removed
                // here.
                pstmt.setLong(  ++idx, Long.parseLong( cdVO.getCodeId() ) );
                pstmt.setString(++idx, paramMap.getString("menuNm") );
                pstmt.setString(++idx, paramMap.getString("menuId") );

                // 'W' gets 7 (bits 1, 2 and 4), 'X' gets 15 (bits 1 to 8) and any other grade 0;
                // these are the bits 1, 2, 4 and 8 that updCafeLinkMenuActionMask raises and
                // lowers.
                if( "W".equals(cdVO.getCode()) ) {
                    pstmt.setInt( ++idx, 7 );
                } else if( "X".equals(cdVO.getCode()) ) {
                    pstmt.setInt( ++idx, 15 );
                } else {
                    pstmt.setInt( ++idx, 0 );
                }

                // Creation and modified dates come from two separate clock reads, so they can
                // differ by a millisecond.
                pstmt.setTimestamp( ++idx, new Timestamp(System.currentTimeMillis()) );
                pstmt.setTimestamp( ++idx, new Timestamp(System.currentTimeMillis()) );

                pstmt.executeUpdate();
            }

            pstmt.close();
        } catch (Exception ee) {
            if( logger.isErrorEnabled() ) {
                logger.error( "SecurityDAO.setPmsnCafeLinkMenu()", ee );
            }

            throw new BaseException("mm.error.sql.problem" );
        } finally {
            close( pstmt );
        }

        if( logger.isInfoEnabled() ) {
            logger.info( "END::SecurityDAO.setPmsnCafeLinkMenu()" );
        }
    }   // setPmsnCafeLinkMenu()

    /**
     * 카페 링크 메뉴 사용권한을 업데이트한다.
     * @param   menuId 카페 메뉴아이디
     * @param   actionMask 사용권한
     * @param   grade 카페등급
     * @param   connCtxt Connection Context
     *
     * @return  void
     *
     * @exception  BaseException
     */
    public void updCafeLinkMenuActionMask( long menuId, int actionMask, String grade, ConnectionContext connCtxt ) throws BaseException {
        if( logger.isInfoEnabled() ) {
            logger.info( "BEGIN::SecurityDAO.updCafeLinkMenuActionMask()" );
        }

        logger.info( "menuId=["+menuId+"],actionMask=["+actionMask+"],grade=["+grade+"]");

        Connection conn                 = null;
        PreparedStatement pstmt         = null;
        PreparedStatement selPstmt      = null;
        PreparedStatement updPstmt      = null;
        ResultSet rslt                  = null;
        ResultSet rslt2                 = null;
        StringBuffer sb                 = new StringBuffer();

        try {
            conn = connCtxt.getConnection();

            String cmntId         = null;
            String openYn         = null;

            int idx = 0;
            // Like the board version but with no board id: for link permissions (res_type 6) the
            // menu id itself, as text, is the res_url.
            sb.append( "SELECT a.cmnt_id, b.open_yn" );
            sb.append( " FROM cmnt_menu a JOIN community b ON b.cmnt_id=a.cmnt_id" );
            sb.append( " WHERE a.menu_id=?" );

            selPstmt = conn.prepareStatement( sb.toString() );
            selPstmt.setLong( 1, menuId );
            rslt = selPstmt.executeQuery();

            if (rslt.next()) {
                cmntId  = rslt.getString( ++idx );
                openYn  = rslt.getString( ++idx );
            } else {
                throw new BaseException("cf.error.not.exist.menuId");
            }

            rslt.close();
            selPstmt.close();

            selPstmt = conn.prepareStatement( "SELECT action_mask FROM security_permission WHERE res_type=6 AND principal_id=? AND res_url=?" );

            sb.setLength(0);
            sb.append( "UPDATE security_permission SET action_mask=?" );
            sb.append( " WHERE res_type=6" );
            sb.append( " AND principal_id=(SELECT principal_id FROM security_principal WHERE principal_type='g' AND short_path=?)" );
            sb.append( " AND res_url=?" );

            updPstmt = conn.prepareStatement( sb.toString() );

            idx = 0;
            int existActionMask = 0;
            int newActionMask   = 0;
            int upActionMask    = 0;
            int dnActionMask    = 0;

            // Each actionMask sets its own bit as upActionMask and all lower bits as dnActionMask.
            // With actionMask 4 and grade "W", an existing 15 stays 15 | 4 = 15 for 'W' and 'X',
            // and becomes 15 & 3 = 3 for grades that sort lower. Other values leave both masks 0.
            if( actionMask == 8 ) {
                upActionMask = 8;                   // 0000000000001000
                dnActionMask = 7;                   // 0000000000000111
            } else if( actionMask == 4 ) {
                upActionMask = 4;                   // 0000000000000100
                dnActionMask = 3;                   // 0000000000000011
            } else if( actionMask == 2 ) {
                upActionMask = 2;                   // 0000000000000010
                dnActionMask = 1;                   // 0000000000000001
            } else if( actionMask == 1 ) {
                upActionMask = 1;                   // 0000000000000001
                dnActionMask = 0;
            }

            sb.setLength(0);
            sb.append( "SELECT principal_id, SUBSTR(short_path, LENGTH(short_path), 1)" );
            sb.append( " FROM security_principal" );
            sb.append( " WHERE principal_type='g' AND short_path LIKE ?" );

            pstmt = conn.prepareStatement( sb.toString() );
            pstmt.setString( 1, "/" + cmntId + "/%" );
            rslt = pstmt.executeQuery();

            while (rslt.next()) {
                long   prinId   = rslt.getLong( 1 );
                // shortGrd is the last character of the grade path, so '/c1/X' gives 'X'.
                String shortGrd = rslt.getString( 2 );

                // Select 수행
                idx = 0;

                selPstmt.setLong(    ++idx, prinId );
                // res_url is matched against the menu id in decimal text, for example 1234 becomes
                // "1234".
                selPstmt.setString(  ++idx, String.valueOf(menuId) );
                rslt2 = selPstmt.executeQuery();

                if (rslt2.next()) {
                    existActionMask = rslt2.getInt( 1 );
                }

                // action mask 계산
                if( shortGrd.compareTo( grade ) >= 0 ) {
                    newActionMask = existActionMask | upActionMask;
                } else {
                    newActionMask = existActionMask & dnActionMask;

                    // 등급이 B이고 open_yn이 y이면 고정값을 사용
                    if( "B".equals( grade ) ) {
                        if( "y".equals( openYn ) ) {
                            // For grade "B" in a cafe whose open_yn is 'y', grades that sort
                            // before "B" keep only bit 1.
                            newActionMask = 1;      // 0000000000000001
                        } else {
                            newActionMask = existActionMask & dnActionMask;
                        }
                    }
                }

                rslt2.close();

                // update 수행
                idx = 0;
                updPstmt.setInt(   ++idx, newActionMask );
                // As in the board version, the grade principal is found again by its path and the
                // res_url is the menu id text; grades without a matching row change nothing.
                updPstmt.setString(++idx, "/" + cmntId + "/" + shortGrd );
                updPstmt.setString(++idx, String.valueOf(menuId) );

                updPstmt.executeUpdate();
            }
        } catch(BaseException be) {
            if( logger.isErrorEnabled() ) {
                logger.error("SecurityDAO.updCafeLinkMenuActionMask()", be);
            }

            // BaseExceptions such as "cf.error.not.exist.menuId" pass on unchanged instead of
            // being replaced by the generic SQL key.
            throw be;
        } catch(Exception ee) {
            if( logger.isErrorEnabled() ) {
                logger.error("SecurityDAO.updCafeLinkMenuActionMask()", ee);
            }

            throw new BaseException("mm.error.sql.problem" );
        } finally {
            close( rslt );
            close( rslt2 );
            close( pstmt );
            close( selPstmt );
            close( updPstmt );
        }

        if( logger.isInfoEnabled() ) {
            logger.info( "END::SecurityDAO.updCafeLinkMenuActionMask()" );
        }
    }   // updCafeLinkMenuActionMask()

}
