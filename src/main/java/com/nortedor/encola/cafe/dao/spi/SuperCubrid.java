/*
 * Supervisor-side cafe data operations for a CUBRID database: recording visits, copying board
 * settings, listing cafes, posts and memos in pages, keeping the recommended-cafe order, and
 * closing idle cafes. Every method takes its connection from the given ConnectionContext and
 * closes only the statements and result sets it opened; committing or rolling back is left to the
 * caller. Read methods write the total row count and any defaulted page number and page size back
 * into the SuperForm before returning one page. Non-admin users are limited to their own domain
 * through a bound domain id, while admin users get a join on domain_lang that needs a language
 * parameter. Failures are logged and rethrown as BaseException with the message key
 * "mm.error.sql.problem".
 */
package com.nortedor.encola.cafe.dao.spi;

import com.nortedor.enboard.cache.CacheMngr;
import com.nortedor.enboard.dao.MileageDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.form.AdminBoardForm;
import com.nortedor.enboard.form.AdminMileForm;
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
 * @Class Name : SuperCubrid.java
 * @Description : Supervisor Cafe DAO for Cubrid
 */

public class SuperCubrid extends AbstractSuperDAO {

	// Log Output Object
    private Log logger = LogFactory.getLog(this.getClass());
    /**
     * 1.1.3. Supervisor, Cafe : 최근 방문 카페(30개까지)
     */
    @Override
    public void setRecentCafe(String cmntId, String userId, ConnectionContext connCtxt) throws BaseException {

		// Log Output
		if (logger.isInfoEnabled()) {
		    logger.info("BEGIN::SuperDAO.setRecentCafe()");
		}
		
	    // Parameter Declaration
	    Connection                      conn  = null;
        PreparedStatement              pstmt  = null;
        ResultSet                      rslt  = null;
        // Set only when the cafe already has a recent-visit row (favor_type '30') for this user;
        // it decides between updating and inserting.
        boolean                       exist  = false;
        int                           idx    = 0;
        
        // Runs up to four statements on one connection: check existence, update or insert, count,
        // then trim. They all reuse the single pstmt variable, so each statement is closed before
        // the next assignment.
        try{
		    // Get Connection
            conn = connCtxt.getConnection();
		
	        // Check Already exist
    	    pstmt = conn.prepareStatement("SELECT COUNT(cmnt_id) "
    			                        + "FROM cmnt_favor "
    			                        + "WHERE user_id=? AND favor_type='30' AND cmnt_id=?");
    	    // The bind order follows the placeholders: user id first, then cafe id.
    	    idx = 0;
    	    pstmt.setString(++idx, userId);
    	    pstmt.setString(++idx, cmntId);
    	    rslt = pstmt.executeQuery();
    		// COUNT returns one row, so exist turns true only for a count of 1 or more.
    		if(rslt.next()) {
    			if(rslt.getInt(1) > 0) {
    				exist = true;
    			}
    		}
    		// Closed here because pstmt and rslt are reassigned below, and the finally block can
    		// only close the last objects they hold.
    		rslt.close();
    		pstmt.close();
    		
    		// If already exist -> Update Access Date & Time
    		if(exist) {
    			// Refreshing access_datim makes this cafe the newest entry, so it becomes the last
    			// one to be removed by the trimming step below.
    			pstmt = conn.prepareStatement("UPDATE cmnt_favor SET access_datim=? "
    				                        + "    WHERE user_id=? AND favor_type='30' AND cmnt_id=?");
    			idx = 0;
    			pstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
    			pstmt.setString(++idx, userId);
    			pstmt.setString(++idx, cmntId);
    			pstmt.executeUpdate();
    			pstmt.close();
    		}
    		// If not exist -> Insert
    		else {
    			// Columns are supplied by position: user id, type '30', cafe id, the value 1, then
    			// the current server time from SYS_DATETIME. This relies on the column order of
    			// cmnt_favor.
    			pstmt = conn.prepareStatement("INSERT INTO cmnt_favor SELECT ?,'30',?,1,SYS_DATETIME");
    			idx = 0;
    			pstmt.setString(++idx, userId);
    			pstmt.setString(++idx, cmntId);
    			pstmt.executeUpdate();
    			pstmt.close();
    		}
    		
    		// If have over 30 -> Delete old Cafe
    		pstmt = conn.prepareStatement("SELECT COUNT(user_id) "
                                        + "FROM cmnt_favor "
    		                            + "WHERE user_id=? AND favor_type='30'");
    		// The count is taken after the insert. With 30 entries already stored, a new cafe
    		// makes 31 and triggers one trim.
    		pstmt.setString(1, userId);
    		rslt = pstmt.executeQuery();
    		if(rslt.next()) {
    			// Only one delete runs per call. A single insert raises the count by at most one,
    			// so one pass brings 31 back to 30.
    			if(rslt.getInt(1) > 30) {
	    			rslt.close();
	    			pstmt.close();
	    			// Deletes every type-'30' row of the user whose access_datim equals the user's
	    			// oldest time. If several rows share that exact timestamp, all of them go in
	    			// this one statement.
	    			pstmt = conn.prepareStatement("DELETE FROM cmnt_favor "
                                                + "WHERE user_id=? AND favor_type='30' "
        			                            + "     AND access_datim = (SELECT MIN(access_datim) FROM cmnt_favor WHERE user_id=? AND favor_type='30')");
	    			pstmt.setString(1, userId);
	    			pstmt.setString(2, userId);
	    			pstmt.executeUpdate();
	    			pstmt.close();
	    		}
    		}
        }catch (Exception e) {
        	if(logger.isErrorEnabled()) {
                logger.error("SuperDAO.setRecentCafe()", e);
            }
        	// The original exception goes only to the log. Callers see just the message key.
        	throw new BaseException("mm.error.sql.problem");
        }finally{
            //Connection 반환하지 않음(호출자에서 commit or rollback 필요)
            close(rslt);
            close(pstmt);
        }
    	
		// Log Output
		if (logger.isInfoEnabled()) {
		    logger.info("END::SuperDAO.setRecentCafe()");
		}
    }
    /**
     * 1.1.4. Supervisor, Cafe : 방문 회원 정보 업데이트
     */
    @Override
    public void setMmbrHit(String cmntId, String userId, ConnectionContext connCtxt) throws BaseException {

		// Log Output
		if (logger.isDebugEnabled()) {
		    logger.debug("BEGIN::SuperDAO.setMmbrHit()");
		}
		
	    // Parameter Declaration
	    Connection                      conn  = null;
        PreparedStatement              pstmt  = null;
        int                           idx    = 0;
        
        try{
		    // Get Connection
            conn = connCtxt.getConnection();
            
            // Save Mileage
            MileageDAO  mDAO = (MileageDAO) DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Mileage");
    		AdminMileForm amForm = new AdminMileForm();
    		// "CF_VISIT" is the mileage code passed with the cafe and user ids to
    		// MileageDAO.saveMileage.
    		amForm.setMileCd("CF_VISIT");
    		amForm.setCmntId(cmntId);
    		amForm.setUserId(userId);
    		mDAO.saveMileage(amForm, connCtxt);
		        		
    		// Update Visit count & Last access date
    		pstmt = conn.prepareStatement("UPDATE cmnt_mmbr SET visit_cnt=NVL(visit_cnt, 0) + 1, last_access=? "
	                                    + "    WHERE cmnt_id=? AND user_id=?");
    		// NVL turns a null visit_cnt into 0, so a member's first recorded visit stores 1.
    		// last_access gets the JVM's current time, not the database clock.
    		idx = 0;
    		pstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
    		pstmt.setString(++idx, cmntId);
    		pstmt.setString(++idx, userId);
    		// If the user has no cmnt_mmbr row for this cafe, the update changes zero rows and
    		// raises no error, while the mileage above has already been saved.
    		pstmt.executeUpdate();
        }catch (Exception e) {
        	if(logger.isErrorEnabled()) {
                logger.error("SuperDAO.setMmbrHit()", e);
            }
        	throw new BaseException("mm.error.sql.problem");
        }finally{
            //Connection 반환하지 않음(호출자에서 commit or rollback 필요)
            close(pstmt);
        }
    	
		// Log Output
		if (logger.isDebugEnabled()) {
		    logger.debug("END::SuperDAO.setMmbrHit()");
		}
    }
    /**
     * 1.1.5. Supervisor, Cafe : 카페 Hit Count 증가
     */
    @Override
    public void setCmntHit(String cmntId, ConnectionContext connCtxt) throws BaseException {

		// Log Output
		if (logger.isDebugEnabled()) {
		    logger.debug("BEGIN::SuperDAO.setCmntHit()");
		}
		
	    // Parameter Declaration
        PreparedStatement              pstmt  = null;
        
        try{
    		// NVL treats a null hit_tot as 0, so the first hit stores 1. An unknown cafe id
    		// updates nothing and is not reported.
    		pstmt = connCtxt.getConnection().prepareStatement("UPDATE community SET hit_tot=NVL(hit_tot, 0) + 1 WHERE cmnt_id=?");
    		pstmt.setString(1, cmntId);
    		pstmt.executeUpdate();
        }catch (Exception e) {
        	if(logger.isErrorEnabled()) {
                logger.error("SuperDAO.setCmntHit()", e);
            }
        	throw new BaseException("mm.error.sql.problem");
        }finally{
            close(pstmt);
        }
    	
		// Log Output
		if (logger.isDebugEnabled()) {
		    logger.debug("END::SuperDAO.setCmntHit()");
		}
    }
    /**
     * 1.2.1. Supervisor, Admin : 게시판 설정 일괄 반영
     */
    @Override
    public void setCafeBoardBase(AdminBoardForm abForm, ConnectionContext connCtxt) throws BaseException {

		// Log Output
		if (logger.isDebugEnabled()) {
		    logger.debug("BEGIN::SuperDAO.setCafeBoardBase()");
		}
		
	    // Parameter Declaration
	    Connection                   conn  = null;
        PreparedStatement           pstmt  = null;
        PreparedStatement         selPstmt = null;
        ResultSet                    rslt  = null;
        // Holds the text of the single UPDATE. That statement is prepared once and reused for the
        // base board and for every matched cafe board.
        StringBuffer                   sb  = new StringBuffer();
        int                           idx  = 0;
        
        try{
		    // Get Connection
            conn = connCtxt.getConnection();
        	
            // Board 기본 변수 얻기
            BoardVO boardVO = ((CacheMngr) this.getCacheMngr("EB")).getBoard(abForm.getBoardId(), abForm.getLangKnd());
        	
    		// Board 기본 변수외에는 전부 Reset
            AdminBoardForm abNewForm = new AdminBoardForm();
    		// The five flag strings and title lengths come from the cached definition of the
    		// submitted board. The remaining values bound below come directly from the submitted
    		// form.
    		abNewForm.setFuncYns(boardVO.getFuncYns());
    		abNewForm.setBugaYns(boardVO.getBugaYns());
    		abNewForm.setSrchYns(boardVO.getSrchYns());
    		abNewForm.setTtlYns(boardVO.getTtlYns());
    		abNewForm.setTtlLens(boardVO.getTtlLens());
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

    		// Sixteen placeholders: five flag columns, seven display and file settings,
    		// bad_std_cnt, board_width, upd_user_id, then board_id in the WHERE clause. The update
    		// time comes from SYS_DATETIME.
    		sb.append("UPDATE board");
    		sb.append(" SET func_yns=?, buga_yns=?, srch_yns=?, ttl_yns=?, ttl_lens=?,");
    		sb.append(" board_skin=?, raise_color=?, raise_cnt=?, new_term=?, max_file_cnt=?, max_file_size=?, list_set_cnt=?,");
    		sb.append(" bad_std_cnt=?, board_width=?, upd_user_id=?, upd_datim=SYS_DATETIME");
    		sb.append(" WHERE board_id=?");
    		
			// The submitted board is updated first. The loop below then rebinds all sixteen
			// parameters on this same statement for each matched board.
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
			
			// CAFE.BASE 게시판이면 같은 컨텐츠 유형의 카페 게시판, 아니면 같은 접미사의 카페 게시판을 대상으로 함
			String boardType = (abForm.getBoardId().startsWith("CAFE.BASE")) ? "ADD" : "DEF";
			if("DEF".equals(boardType)) {
				selPstmt = conn.prepareStatement("SELECT board_id FROM cmnt_menu WHERE board_id LIKE ?");
				// The pattern is "CF%" plus the text after the last dot. For example, a board id
				// ending in ".FREE" gives "CF%FREE", which matches every cmnt_menu board id that
				// starts with CF and ends with FREE.
				selPstmt.setString(1, new StringBuilder("CF%").append(abForm.getBoardId().substring(abForm.getBoardId().lastIndexOf('.')+1)).toString());
				
			}
			else if("ADD".equals(boardType)) {
				// Only menus whose board_id equals cmnt_id + 'S' + menu_id are matched, and then
				// filtered by cntt_type.
				selPstmt = conn.prepareStatement("SELECT board_id FROM cmnt_menu WHERE board_id=cmnt_id||'S'||menu_id AND cntt_type=?");
				String postFix = abForm.getBoardId().substring(abForm.getBoardId().lastIndexOf('.')+1);
				// Maps the suffix of a CAFE.BASE board id to a content type. For example,
				// "CAFE.BASE.PHO" binds "13" and "CAFE.BASE.QNA" binds "12".
				if("NORM".equals(postFix)) {
					selPstmt.setString(1, "10");
				}
				else if("ANON".equals(postFix)) {
					selPstmt.setString(1, "11");
				}
				else if("QNA".equals(postFix)) {
					selPstmt.setString(1, "12");
				}
				else if("PHO".equals(postFix)) {
					selPstmt.setString(1, "13");
				}
				else if("ONE".equals(postFix)) {
					selPstmt.setString(1, "14");
				}
			}
			rslt = selPstmt.executeQuery();
			
			// Each matched board gets the base board's display and file settings, but keeps its
			// own function flags.
			while(rslt.next()) {
	            // This getBoard overload also receives connCtxt, so a lookup for a board not in
	            // the cache can use the current connection.
	            boardVO = ((CacheMngr) this.getCacheMngr("EB")).getBoard(rslt.getString(1), abForm.getLangKnd(), connCtxt);
	    		// Only funcYns is refreshed per board. bugaYns, srchYns, ttlYns and ttlLens keep
	    		// the values copied from the base board before the loop.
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
    			// The sixteenth parameter targets the board id read from the result set instead of
    			// the submitted one.
    			pstmt.setString(++idx, rslt.getString(1));
    			pstmt.executeUpdate();
			}
        	
        }catch (Exception e) {
        	if(logger.isErrorEnabled()) {
                logger.error("SuperDAO.setCafeBoardBase()", e);
            }
        	throw new BaseException("mm.error.sql.problem");
        }finally{
            //Connection 반환하지 않음(호출자에서 commit or rollback 필요)
            close(rslt);
            close(selPstmt);
            close(pstmt);
        }
    	
		// Log Output
		if (logger.isDebugEnabled()) {
		    logger.debug("END::SuperDAO.setCafeBoardBase()");
		}
    }
    /**
     * 1.3.1. Supervisor : 카페 목록 조회
     * @param suForm 조회 조건
     * @return List 카페 ID 목록
     */
    @Override
    public List getCafeList(SuperForm suForm, ConnectionContext connCtxt) throws BaseException {

		// Log Output
		if (logger.isDebugEnabled()) {
		    logger.debug("BEGIN::SuperDAO.getCafeList()");
		}
		
	    // Parameter Declaration
	    Connection                     conn = null;
        PreparedStatement              pstmt = null;
        ResultSet                      rslt = null;
        StringBuffer                   sb = new StringBuffer();
        StringBuffer                   fsb = new StringBuffer();
        StringBuffer                   osb = new StringBuffer();
        // Holds only cafe ids, in query order. It is returned empty, without any query, for a
        // search with an empty key.
        List                           idList = new ArrayList();
        int                            idx = 0;
        // Set when a domain_lang join is added. That join puts a lang_knd placeholder in the FROM
        // clause, so the language must be bound before every WHERE parameter.
        boolean                        langJoin = false;

        try {
            conn = connCtxt.getConnection();
            
            // suForm.getCmd() selects the query family ("cate", "srch" or "func"). For "srch" and
            // "func", the search type or view then picks the FROM and WHERE text.
            if("cate".equals(suForm.getCmd())) {								// 카테고리 단위 조회
	            // A non-admin binds cate_id and then the user's domain id. An admin binds the
	            // language, then cate_id, and sees cafes of every domain.
	            if(!EVSubject.getUserInfo().getHasAdminRole()) {
	                fsb.append(" FROM community a WHERE a.cmnt_type='CF' AND a.cate_id=? AND a.domain_id=?");
	            }
	            else {
	    			fsb.append(" FROM community a JOIN domain_lang b ON b.domain_id=a.domain_id AND b.lang_knd=?");
	    			langJoin = true;
	                fsb.append(" WHERE a.cmnt_type='CF' AND a.cate_id=? ");
	            }
	        }
            else if("srch".equals(suForm.getCmd())) {							// 카페 검색 조회
            	// An empty search key ends the method early with total size 0 and an empty list.
            	if(ValidateUtil.isEmpty(suForm.getSrchKey())) {
            		suForm.setTotalSize(0);
            		return idList;
            	}

	            // NM searches cafe names and CATE searches category names in the given language;
	            // URL and TAG search cmnt_url and tag. All four match the key as a substring.
	            if("NM".equals(suForm.getSrchType())) {
	            	fsb.append(" FROM community a JOIN cmnt_lang b ON b.cmnt_id=a.cmnt_id");
                    if(EVSubject.getUserInfo().getHasAdminRole()) {
        			    fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd=?");
        			    langJoin = true;
                    }
	            	fsb.append(" WHERE a.cmnt_type='CF' AND b.lang_knd=? AND b.cmnt_nm LIKE ?");	        
	            }
	            else if("URL".equals(suForm.getSrchType())) {
	            	fsb.append(" FROM community a");
                    if(EVSubject.getUserInfo().getHasAdminRole()) {
        			    fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd=?");
        			    langJoin = true;
                    }
		            fsb.append(" WHERE a.cmnt_url LIKE ? AND a.cmnt_type='CF'");
	            }
	            else if("TAG".equals(suForm.getSrchType())) {
		            fsb.append(" FROM community a JOIN cmnt_tag b ON b.cmnt_id=a.cmnt_id");
                    if(EVSubject.getUserInfo().getHasAdminRole()) {
        			    fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd=?");
        			    langJoin = true;
                    }
	        		fsb.append(" WHERE a.cmnt_type='CF' AND tag LIKE ?"); 
	            }
	            else if("CATE".equals(suForm.getSrchType())) {
		            fsb.append(" FROM community a JOIN catebase_lang b ON b.cate_id=a.cate_id");
                    if(EVSubject.getUserInfo().getHasAdminRole()) {
        			    fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd=?");
        			    langJoin = true;
                    }
	        		fsb.append(" WHERE a.cmnt_type='CF' AND b.lang_knd=? AND b.cate_nm LIKE ?"); 
	            }
            	
	            // The domain condition is appended after the type-specific conditions, so its
	            // placeholder is bound last.
	            if(!EVSubject.getUserInfo().getHasAdminRole()) {
	                fsb.append(" AND a.domain_id=?");
	            }
            }
            else if("func".equals(suForm.getCmd())) {
            	// With no view given, "permit" is used and written back into the form, so the
            	// caller sees the chosen view.
            	if(ValidateUtil.isEmpty(suForm.getView())) {
            		suForm.setView("permit");
            	}

            	// The permit, 2close and closed views differ only in the cmnt_state code ('10',
            	// '13', '16'). All three exclude the template cafe 'CAFE.BASE'.
            	if("permit".equals(suForm.getView())) {								// 허가 카페 조회
	            	fsb.append(" FROM community a"); 
                    if(EVSubject.getUserInfo().getHasAdminRole()) {
        			    fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd=?");
        			    langJoin = true;
                    }
	        		fsb.append(" WHERE a.cmnt_type='CF' AND a.cmnt_id!='CAFE.BASE' AND a.cmnt_state='10'");
	        		if(!EVSubject.getUserInfo().getHasAdminRole()) {
		                fsb.append(" AND a.domain_id=?");
		            }
	            }
            	else if("2close".equals(suForm.getView())) {							// 폐쇄 대기 카페 조회
	            	fsb.append(" FROM community a"); 
                    if(EVSubject.getUserInfo().getHasAdminRole()) {
        			    fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd=?");
        			    langJoin = true;
                    }
	        		fsb.append(" WHERE a.cmnt_type='CF' AND a.cmnt_id!='CAFE.BASE' AND a.cmnt_state='13'"); 
	        		if(!EVSubject.getUserInfo().getHasAdminRole()) {
		                fsb.append(" AND a.domain_id=?");
		            }
	            }
	            else if("closed".equals(suForm.getView())) {							// 폐쇄 카페 조회
	            	fsb.append(" FROM community a"); 
                    if(EVSubject.getUserInfo().getHasAdminRole()) {
        			    fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd=?");
        			    langJoin = true;
                    }
	        		fsb.append(" WHERE a.cmnt_type='CF' AND a.cmnt_id!='CAFE.BASE' AND a.cmnt_state='16'"); 
	        		if(!EVSubject.getUserInfo().getHasAdminRole()) {
		                fsb.append(" AND a.domain_id=?");
		            }
	            }
            	else if("hit".equals(suForm.getView())) {							// 카페 방문자 순 조회
	            	fsb.append(" FROM community a"); 
                    if(EVSubject.getUserInfo().getHasAdminRole()) {
        			    fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd=?");
        			    langJoin = true;
                    }
	        		fsb.append(" WHERE a.cmnt_id!='CAFE.BASE' AND a.cmnt_type='CF' AND a.cmnt_state='11'"); 
	        		if(!EVSubject.getUserInfo().getHasAdminRole()) {
		                fsb.append(" AND a.domain_id=?");
		            }
	        		
	        		// Setting osb switches paging to ORDERBY_NUM on the sorted rows. The hit, mile
	        		// and mmbr views all list cafes with state '11', ordered by a different total.
	        		osb.append(" ORDER BY a.hit_tot DESC");
	            }
            	else if("mile".equals(suForm.getView())) {							// 카페 Mileage 순 조회
	            	fsb.append(" FROM community a"); 
                    if(EVSubject.getUserInfo().getHasAdminRole()) {
        			    fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd=?");
        			    langJoin = true;
                    }
	        		fsb.append(" WHERE a.cmnt_id!='CAFE.BASE' AND a.cmnt_type='CF' AND a.cmnt_state='11'"); 
	        		if(!EVSubject.getUserInfo().getHasAdminRole()) {
		                fsb.append(" AND a.domain_id=?");
		            }
	        		
	        		osb.append(" ORDER BY a.mile_tot DESC");
	            }
            	else if("mmbr".equals(suForm.getView())) {							// 카페 회원수 순 조회
	            	fsb.append(" FROM community a"); 
                    if(EVSubject.getUserInfo().getHasAdminRole()) {
        			    fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd=?");
        			    langJoin = true;
                    }
	        		fsb.append(" WHERE a.cmnt_id!='CAFE.BASE' AND a.cmnt_type='CF' AND a.cmnt_state='11'"); 
	        		if(!EVSubject.getUserInfo().getHasAdminRole()) {
		                fsb.append(" AND a.domain_id=?");
		            }
	        		
	        		osb.append(" ORDER BY a.mmbr_tot DESC");
	            }
            	else if("rcmd".equals(suForm.getView())) {							// 추천 카페 조회
	            	// Recommended cafes are the cmnt_favor rows of user 'admin' with favor_type
	            	// '10', ordered by favor_order, which setRcmdCafe maintains. The join to
	            	// community carries the domain filter for non-admins.
	            	fsb.append(" FROM cmnt_favor a"); 
                    if(EVSubject.getUserInfo().getHasAdminRole()) {
		            	fsb.append(" JOIN community b ON b.cmnt_id = a.cmnt_id JOIN domain_lang c ON c.domain_id=b.domain_id AND c.lang_knd=?");
        			    langJoin = true;
                    }
                    if(!EVSubject.getUserInfo().getHasAdminRole()) {
		            	fsb.append(" JOIN community b ON b.cmnt_id = a.cmnt_id AND b.domain_id=?");
                    }
	        		// For a non-admin, the domain placeholder sits in the JOIN ahead of this
	        		// WHERE, which has no placeholders of its own.
	        		fsb.append(" WHERE a.user_id='admin' AND a.favor_type='10'"); 
	        		
	        		osb.append(" ORDER BY a.favor_order");
	            }
	        }

            // The count query is built from the same FROM and WHERE text, so its bind order must
            // match the list query bound further down.
            idx = 0;
            if("cate".equals(suForm.getCmd())) {								// 카테고리 단위 조회
            	pstmt = conn.prepareStatement(new StringBuilder("SELECT COUNT(a.cmnt_id)").append(fsb.toString()).toString());
            	if(langJoin) {
            		pstmt.setString(++idx, suForm.getLangKnd());
            	}
            	// cate_id and domain_id are bound as longs. A non-numeric string throws
            	// NumberFormatException, which the catch turns into BaseException.
            	pstmt.setLong(++idx, Long.parseLong(suForm.getCateId()));
            	if(!EVSubject.getUserInfo().getHasAdminRole()) {
            		pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
            	}
            }
            else if("srch".equals(suForm.getCmd())) {							// 카페 검색 조회
            	pstmt = conn.prepareStatement(new StringBuilder("SELECT COUNT(a.cmnt_id)").append(fsb.toString()).toString());
            	if(langJoin) {
            		pstmt.setString(++idx, suForm.getLangKnd());
            	}
	            if("NM".equals(suForm.getSrchType())) {
	            	pstmt.setString(++idx, suForm.getLangKnd());
	            	pstmt.setString(++idx, new StringBuilder("%").append(suForm.getSrchKey()).append("%").toString());
	            }
	            else if("URL".equals(suForm.getSrchType())) {
	            	pstmt.setString(++idx, new StringBuilder("%").append(suForm.getSrchKey()).append("%").toString());
	            }
	            else if("TAG".equals(suForm.getSrchType())) {
	            	pstmt.setString(++idx, new StringBuilder("%").append(suForm.getSrchKey()).append("%").toString());
	            }
	            else if("CATE".equals(suForm.getSrchType())) {
	            	pstmt.setString(++idx, suForm.getLangKnd());
	            	pstmt.setString(++idx, new StringBuilder("%").append(suForm.getSrchKey()).append("%").toString());
	            }
            	
            	if(!EVSubject.getUserInfo().getHasAdminRole()) {
            		pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
	            }
            }
            else if("func".equals(suForm.getCmd())) {
            	// For the ranking views, the total is counted directly on community with the same
            	// state filter, without the language join.
            	if(!"hit".equals(suForm.getView()) &&
                   !"mile".equals(suForm.getView()) &&
                   !"mmbr".equals(suForm.getView())) {
               	   pstmt = conn.prepareStatement(new StringBuilder("SELECT COUNT(a.cmnt_id)").append(fsb.toString()).toString());
               	   if(langJoin) {
               		   pstmt.setString(++idx, suForm.getLangKnd());
               	   }
                }
                else {
	        		pstmt = conn.prepareStatement(new StringBuilder("SELECT COUNT(cmnt_id) FROM community WHERE cmnt_id!='CAFE.BASE' AND cmnt_type='CF' AND cmnt_state='11'").append(
	        				                                       (!EVSubject.getUserInfo().getHasAdminRole())?" AND domain_id=?":"").toString());
	        	}
	        	
	    		// In this branch the domain id is the first placeholder for a non-admin, since
	    		// langJoin is only set for admins.
	    		if(!EVSubject.getUserInfo().getHasAdminRole()) {
	    			pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));
	            }
            }
            rslt = pstmt.executeQuery();
            
            // COUNT returns one row. The total drives both the page count and the "listAll" range.
            if (rslt.next()) {
            	suForm.setTotalSize(rslt.getInt(1));
            }
            rslt.close();
            pstmt.close();
            
            int srnum = 0;
            int ernum = 0;
            // A page number or page size of 0 means unset and is replaced by 1 and 10, and the
            // defaults are written back into the form.
            if (0 == suForm.getPageNo()) {
                 suForm.setPageNo(1);
            }
            if (0 == suForm.getPageSize()) {
                 suForm.setPageSize(10);
            }
            // For example, page 3 with size 10 gives srnum 3*10-10+1 = 21 and ernum 21+10-1 = 30.
            // Page 1 always starts at row 1.
            srnum = (suForm.getPageNo() == 1) ?
                1 : (suForm.getPageNo() * suForm.getPageSize() - suForm.getPageSize() + 1);
            ernum = srnum + suForm.getPageSize() - 1;

            // "listAll" widens the range to rows 1 through the counted total, so every matching
            // cafe is returned.
            if("listAll".equals(suForm.getAct())) {
                srnum = 1;
                ernum = suForm.getTotalSize();
            }
            
            // The list query selects only cafe ids, from the same FROM and WHERE text used for the
            // count.
            sb.append(new StringBuilder("SELECT a.cmnt_id ").append(fsb.toString()).toString());
            
            // A sorted query pages after ordering with CUBRID's ORDERBY_NUM(). An unsorted one
            // appends a ROWNUM range as one more AND condition, which depends on fsb already
            // ending in a WHERE clause. Page 2 of size 10 adds " AND ROWNUM BETWEEN 11 AND 20".
            if(osb.length() > 0) {
            	// 정렬 기준에 의한 쿼리
            	sb.append(new StringBuilder(osb.toString()).append(" FOR ORDERBY_NUM() BETWEEN ").append(srnum).append(" AND ").append(ernum).toString());
            }
            else {
            	// 일반 쿼리
                sb.append(new StringBuilder(" AND ROWNUM BETWEEN ").append(srnum).append(" AND ").append(ernum).toString());
            }    


            pstmt = conn.prepareStatement(sb.toString());
            idx = 0;
            // The language for an admin's domain_lang join is always bound first, because its
            // placeholder is in the FROM clause.
            if(langJoin) {
            	pstmt.setString(++idx, suForm.getLangKnd());
            }
            if("cate".equals(suForm.getCmd())) {								// 카테고리 단위 조회
            	pstmt.setLong(++idx, Long.parseLong(suForm.getCateId()));
            	if(!EVSubject.getUserInfo().getHasAdminRole()) {
            		pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
            	}
            }
            else if("srch".equals(suForm.getCmd())) {							// 카페 검색 조회
	            if("NM".equals(suForm.getSrchType())) {
	            	pstmt.setString(++idx, suForm.getLangKnd());
	            	pstmt.setString(++idx, new StringBuilder("%").append(suForm.getSrchKey()).append("%").toString());
	            }
	            else if("URL".equals(suForm.getSrchType())) {
	            	pstmt.setString(++idx, new StringBuilder("%").append(suForm.getSrchKey()).append("%").toString());
	            }
	            else if("TAG".equals(suForm.getSrchType())) {
	            	pstmt.setString(++idx, new StringBuilder("%").append(suForm.getSrchKey()).append("%").toString());
	            }
	            else if("CATE".equals(suForm.getSrchType())) {
	            	pstmt.setString(++idx, suForm.getLangKnd());
	            	pstmt.setString(++idx, new StringBuilder("%").append(suForm.getSrchKey()).append("%").toString());
	            }
            	
            	if(!EVSubject.getUserInfo().getHasAdminRole()) {
            		pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
	            }
            }
            else if("func".equals(suForm.getCmd())) {
            	// For every func view, only the optional domain id follows the language, since no
            	// view adds other placeholders.
            	if(!EVSubject.getUserInfo().getHasAdminRole()) {
            		pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
                }
            }            
            rslt = pstmt.executeQuery();

            // Each row gives one cafe id. The list size is at most ernum - srnum + 1.
            while (rslt.next()) {
            	String cmntId = rslt.getString(1);
                idList.add(cmntId);
            }
        } catch(Exception e) {
            if(logger.isErrorEnabled()) {
                logger.error("SuperDAO.getCafeList()", e);
            }
            throw new BaseException("mm.error.sql.problem");
        } finally {
            //Connection 반환하지 않음(호출자에서 commit or rollback 필요)
            close(rslt);
            close(pstmt);
        }

		// Log Output
		if (logger.isDebugEnabled()) {
		    logger.debug("END::SuperDAO.getCafeList()");
		}
        return idList;
    }
    /**
     * 1.3.2. Supervisor : 카페 게시물 목록 조회
     * @param suForm 조회 조건
     * @return List 게시물 목록
     */
    @Override
    public List getCafeBltnList(SuperForm suForm, ConnectionContext connCtxt) throws BaseException{
    	
		// Log Output
		logger.info("BEGIN::SuperDAO.getCafeBltnList()");
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		// Each element is a Map of display fields for one post, keyed by the names used in the
		// loop at the end.
		List bltnList = new ArrayList();

		try {
			conn = connCtxt.getConnection();
			StringBuffer sb = new StringBuffer();
			StringBuffer fsb = new StringBuffer();		//Table From
			StringBuffer ssb = new StringBuffer();		//Search
			// Holds the string values for the placeholders in ssb, in the same order. The
			// non-admin domain id lives in the FROM clause and is bound separately, before these
			// values.
			List srchParams = new ArrayList();			//Search bind values
			int pIdx = 0;

			// t1 is the post table. Aliases t2 to t7 are joined only when a condition or a
			// selected column needs them.
			fsb.append(" FROM bltn_cafe t1");
			
			// 게시판명
			if(!ValidateUtil.isEmpty(suForm.getBoardNm())) {
				// The board-name join is added for the count only when a board-name filter is
				// given. Its language placeholder is queued before the name pattern added further
				// down.
				fsb.append(" JOIN board_lang t4 ON t4.board_id=t1.board_id");
				ssb.append(" AND t4.lang_knd=?");
				srchParams.add(suForm.getLangKnd());
			}
			
			// 카페명
			if(!ValidateUtil.isEmpty(suForm.getCmntNm())) {
				// A post's cafe id is taken as the first 19 characters of its board_id. The same
				// expression links posts to community and cmnt_lang below.
				fsb.append(" JOIN cmnt_lang t5 ON t5.cmnt_id=SUBSTR(t1.board_id,1,19)");
				ssb.append(" AND t5.lang_knd=?");
				srchParams.add(suForm.getLangKnd());
			}

			// The content and attachment tables are joined only when both a search type and a key
			// are present, because only the keyword conditions refer to t2 and t3.
			if(!ValidateUtil.isEmpty(suForm.getSrchType()) && !ValidateUtil.isEmpty(suForm.getSrchKey())) {

				// 제목외에 공통 내용이나 첨부 파일명을 가지고 있는 BLTN_CAFE_CNTT 또는 BLTN_CAFE_FILE 테이블과 JOIN 필요
				// 제목 또는 닉네임 조건만 있으면 테이블 JOIN이 불필요함
				if(suForm.getSrchType().indexOf("Cntt") > -1) {
					fsb.append(" JOIN bltn_cafe_cntt t2 ON t2.board_id=t1.board_id AND t2.bltn_no=t1.bltn_no");
				}
				
				// LEFT OUTER keeps posts without attachments. A post with several files yields one
				// joined row per file.
				if(suForm.getSrchType().indexOf("Atch") > -1) {
					fsb.append(" LEFT OUTER JOIN bltn_cafe_file t3 ON t3.board_id=t1.board_id AND t3.bltn_no=t1.bltn_no");
				}
				
			}

			// 부모 카페 존재 유무
			if(!EVSubject.getUserInfo().getHasAdminRole()) {
				// The domain restriction sits in the JOIN, so its placeholder comes before
				// everything in the WHERE clause.
				fsb.append(" JOIN community t6 ON t6.cmnt_id=SUBSTR(t1.board_id,1,19) AND t6.domain_id=?");
		    }
		    else {
		    	// Admins see every domain and get domain names joined in the requested language;
		    	// that language is queued as a WHERE parameter.
		    	fsb.append(" JOIN community t6 ON t6.cmnt_id=SUBSTR(t1.board_id,1,19)");
			    fsb.append(" JOIN domain_lang t7 ON t7.domain_id=t6.domain_id");
			    ssb.append(" AND t7.lang_knd=?");
			    srchParams.add(suForm.getLangKnd());
		    }
		    
			// 쿼리 Search
			if(!ValidateUtil.isEmpty(suForm.getSrchType())) {	//선택
				// The search type is a comma-separated list, for example "RegD,Subj,Nick", and
				// each entry is checked on its own.
				String[] srchTypes = suForm.getSrchType().split(",");
				//날짜
				for(int i = 0; i < srchTypes.length; i++){
					// The date range applies only when both ends are given. It compares 'YYYYMMDD'
					// strings, which sort in the same order as the dates, and both ends are
					// inclusive.
					if("RegD".equals(srchTypes[i])){
						if(!ValidateUtil.isEmpty(suForm.getSrchBgnReg()) && !ValidateUtil.isEmpty(suForm.getSrchEndReg())) {
							ssb.append(" AND TO_CHAR(t1.reg_datim,'YYYYMMDD') >= ?");
							srchParams.add(suForm.getSrchBgnReg());
							ssb.append(" AND TO_CHAR(t1.reg_datim,'YYYYMMDD') <= ?");
							srchParams.add(suForm.getSrchEndReg());
						}
					}
				}
				
				// Keyword conditions form one OR group. "Subj,Nick" with key "abc" appends " AND (
				// (t1.bltn_subj LIKE ?) OR (t1.user_nick LIKE ?))" and queues "%abc%" twice.
				if(!ValidateUtil.isEmpty(suForm.getSrchKey())) {
					//Cntt, Atch, Subj, Nick
					boolean isFirst = true;
					for(int i = 0; i < srchTypes.length; i++){
						if("Cntt".equals(srchTypes[i])){
							ssb.append((isFirst)?" AND (":" OR").append(" (t2.bltn_cntt LIKE ?)");
							srchParams.add("%" + suForm.getSrchKey() + "%");
							isFirst = false;
						}
						else if("Atch".equals(srchTypes[i])) {
							ssb.append((isFirst)?" AND (":" OR").append(" (t3.file_nm LIKE ?)");
							srchParams.add("%" + suForm.getSrchKey() + "%");
							isFirst = false;
						}
						else if("Subj".equals(srchTypes[i])) {
							ssb.append((isFirst)?" AND (":" OR").append(" (t1.bltn_subj LIKE ?)");
							srchParams.add("%" + suForm.getSrchKey() + "%");
							isFirst = false;
						}
						else if("Nick".equals(srchTypes[i])) {
							ssb.append((isFirst)?" AND (":" OR").append(" (t1.user_nick LIKE ?)");
							srchParams.add("%" + suForm.getSrchKey() + "%");
							isFirst = false;
						}
					}
					
					// The closing parenthesis is added only if a group was opened. A type list
					// with only "RegD" adds no group.
					if(!isFirst) ssb.append(")");
				}
			}
			
			if(!ValidateUtil.isEmpty(suForm.getBoardNm())) {	//게시판명
				ssb.append(" AND t4.board_nm LIKE ?");
				srchParams.add("%" + suForm.getBoardNm() + "%");
			}

			if(!ValidateUtil.isEmpty(suForm.getCmntNm())) {	//카페명
				ssb.append(" AND t5.cmnt_nm LIKE ?");
				srchParams.add("%" + suForm.getCmntNm() + "%");
			}

			//count
			sb.setLength(0);
			sb.append("SELECT COUNT(t1.board_id)");
			sb.append(fsb);
			// The condition is true for any non-null board_id, so every ssb fragment can start
			// with " AND" without special handling.
			sb.append(" WHERE t1.board_id=t1.board_id");
			sb.append(ssb);
			pstmt = conn.prepareStatement(sb.toString());
			
			pIdx = 0;
			// The bind order is the domain id first (non-admin only), then every queued string in
			// order, matching the placeholders from FROM to WHERE.
			if(!EVSubject.getUserInfo().getHasAdminRole()) {
				pstmt.setLong(++pIdx, Long.parseLong(Enview.getUserDomain().getDomainId()));
		    }
			for(int i = 0; i < srchParams.size(); i++) {
				pstmt.setString(++pIdx, (String) srchParams.get(i));
			}
			
			logger.info(new StringBuilder("count BEG=[").append(System.currentTimeMillis()).append("]").toString());
			rslt = pstmt.executeQuery();
			// COUNT without GROUP BY returns exactly one row, so next() is not checked.
			rslt.next();
			suForm.setTotalSize(rslt.getInt(1));
			logger.info(new StringBuilder("count END=[").append(System.currentTimeMillis()).append("]").toString());
			
			rslt.close();
			pstmt.close();
			
			//select
			//index
			int srnum = 0;
			int ernum = 0;
			if (0 == suForm.getPageNo()) {
				 suForm.setPageNo(1);
			}
			if (0 == suForm.getPageSize()) {
				 suForm.setPageSize(10);
			}

			// The paging formula is the same as in getCafeList; page 2 with size 10 selects rows
			// 11 to 20.
			srnum = (suForm.getPageNo() == 1) ? 1 : ((suForm.getPageNo()) * suForm.getPageSize() - suForm.getPageSize() + 1);
			ernum = srnum + suForm.getPageSize() - 1;
			
			// RE-Declare
            if(ValidateUtil.isEmpty(suForm.getCmntNm())){
				// Joins needed only for the displayed names are added after the count, so the
				// count skips them. Their language parameters are appended to srchParams in the
				// same order as the ssb fragments.
				fsb.append(" JOIN cmnt_lang t5 ON t5.cmnt_id=SUBSTR(t1.board_id,1,19)");
				ssb.append(" AND t5.lang_knd=?");
				srchParams.add(suForm.getLangKnd());
			}
			
			// 게시판명
            if(ValidateUtil.isEmpty(suForm.getBoardNm())){
				fsb.append(" JOIN board_lang t4 ON t4.board_id=t1.board_id");
				ssb.append(" AND t4.lang_knd=?");
				srchParams.add(suForm.getLangKnd());
			}

            // The list always shows content, so the content join is added here unless a content
            // search already added it.
            if(fsb.toString().indexOf("bltn_cafe_cntt") == -1){
				fsb.append(" JOIN bltn_cafe_cntt t2 ON t2.board_id=t1.board_id AND t2.bltn_no=t1.bltn_no");
			}

			//Declare
			sb.setLength(0);
			// Selected columns are read by position in the loop below. A column added here needs a
			// matching read at the same index.
			sb.append("SELECT ORDERBY_NUM() AS rnum,");
			sb.append(" t1.board_id, t1.bltn_no, t1.bltn_subj, t2.bltn_cntt, t1.user_nick, t1.reg_datim, t1.bltn_read_cnt, t4.board_nm, t5.cmnt_id, t5.cmnt_nm");
            // Domain columns are selected only for admins, since t7 is joined only in the admin
            // branch.
            if(EVSubject.getUserInfo().getHasAdminRole()) {
	   			sb.append(", t6.domain_id, t7.domain_nm");
	   	    }
			sb.append(fsb.toString());
			sb.append(" WHERE t1.board_id=t1.board_id");
			sb.append(ssb.toString());
			// Sorts newest first by bltn_gn and bltn_gq, then keeps the page range with
			// ORDERBY_NUM(). Row numbers come back as the first column, "rnum".
			sb.append(" ORDER BY t1.bltn_gn DESC, t1.bltn_gq DESC FOR ORDERBY_NUM() BETWEEN ").append(srnum).append(" AND ").append(ernum);
		
			//RUN
			logger.info(sb.toString());
			pstmt = conn.prepareStatement(sb.toString());
			pIdx = 0;
            if(!EVSubject.getUserInfo().getHasAdminRole()) {
				pstmt.setLong(++pIdx, Long.parseLong(Enview.getUserDomain().getDomainId()));
		    }
			for(int i = 0; i < srchParams.size(); i++) {
				pstmt.setString(++pIdx, (String) srchParams.get(i));
			}
			rslt = pstmt.executeQuery();			
			// One BulletinVO is reused for every row, only to derive the formatted values. Each
			// row's values are copied into its own map before the next row overwrites the VO.
			BulletinVO tmpBltnVO = new BulletinVO();
			while(rslt.next()) {
				Map bltnMap = new HashMap();
				int idx = 0;

				// The increasing idx follows the select list: rnum, board_id, bltn_no, subject,
				// content, nick, reg_datim, read count, board name, cafe id, cafe name, then the
				// admin-only domain columns.
				bltnMap.put("rnum", rslt.getString(++idx));												// rnum			
				bltnMap.put("boardId", rslt.getString(++idx));											// boardId
				bltnMap.put("bltnNo", rslt.getString(++idx));											// bltnNo
				tmpBltnVO.setBltnSubj(rslt.getString(++idx));
				bltnMap.put("bltnSubj", tmpBltnVO.getBltnSubj());										// bltnSubj
				bltnMap.put("bltnOrgSubj", tmpBltnVO.getBltnOrgSubj());										// bltnOrgSubj
				// The map stores what the VO's ellipsis getters return for a length of 50, both
				// for bltnCntt and bltnOrgCntt.
				tmpBltnVO.setBltnCntt(rslt.getString(++idx), true);										// bltnCntt
				bltnMap.put("bltnCntt", tmpBltnVO.getBltnCnttEllipsis(50));								// bltnCntt
				bltnMap.put("bltnOrgCntt", tmpBltnVO.getBltnOrgCnttEllipsis(50));								// bltnOrgCntt
				bltnMap.put("userNick", rslt.getString(++idx));											// userNick

				// Registration time is stored only in the two formatted forms produced by the VO.
				tmpBltnVO.setRegDatim(rslt.getTimestamp(++idx));
				bltnMap.put("regDatimF", tmpBltnVO.getRegDatimF());										// regDatimF
				bltnMap.put("regDatimSF", tmpBltnVO.getRegDatimSF());									// regDatimSF
				bltnMap.put("bltnReadCnt", rslt.getString(++idx));										// bltnReadCnt
				bltnMap.put("boardNm", rslt.getString(++idx));											// boardNm
				bltnMap.put("cmntId", rslt.getString(++idx));											// cmntId
				bltnMap.put("cmntNm", rslt.getString(++idx));											// cmntNm
	            // Reads the two extra columns only under the same admin check that added them to
	            // the select list.
	            if(EVSubject.getUserInfo().getHasAdminRole()) {
    				bltnMap.put("domainId", rslt.getString(++idx));										// domainId
    				bltnMap.put("domainNm", rslt.getString(++idx));										// domainNm
	   	        }
				
				bltnList.add(bltnMap);
			}
		} catch (Exception e) {
			logger.error("SuperDAO.getCafeBltnList", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			//Connection 반환하지 않음(호출자에서 commit or rollback 필요)
			close(rslt);
			close(pstmt);
		}
    	
		// Log Output
		logger.info("END::SuperDAO.getCafeBltnList()");
		
		return bltnList;
    }
    /**
     * 1.3.3. Supervisor : 카페 메모 목록 조회
     * @param suForm 조회 조건
     * @return List 메모 목록
     */
    @Override
    public List getCafeMemoList(SuperForm suForm, ConnectionContext connCtxt) throws BaseException{
    	
		// Log Output
		logger.info("BEGIN::SuperDAO.getCafeMemoList()");
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		// Each element is a Map for one memo, built the same way as the post maps in
		// getCafeBltnList.
		List memoList = new ArrayList();

		try {
			conn = connCtxt.getConnection();
			StringBuffer sb = new StringBuffer();
			StringBuffer fsb = new StringBuffer();		//Table From
			StringBuffer ssb = new StringBuffer();		//Search
			// Collects the string bind values in placeholder order. The non-admin domain id is
			// bound ahead of them because its placeholder is in the FROM clause.
			List srchParams = new ArrayList();			//Search bind values
			int pIdx = 0;

			// Memos carry their own content and nick, so unlike posts no content or file join is
			// needed for keyword search.
			fsb.append(" FROM bltn_cafe_memo t1");

			// 게시판명
			if(!ValidateUtil.isEmpty(suForm.getBoardNm())) {
				fsb.append(" JOIN board_lang t4 ON t4.board_id=t1.board_id");
				ssb.append(" AND t4.lang_knd=?");
				srchParams.add(suForm.getLangKnd());
			}
			
			// 카페명
			if(!ValidateUtil.isEmpty(suForm.getCmntNm())) {
				fsb.append(" JOIN cmnt_lang t5 ON t5.cmnt_id=SUBSTR(t1.board_id,1,19)");
				ssb.append(" AND t5.lang_knd=?");
				srchParams.add(suForm.getLangKnd());
			}
			
			// 부모 카페 존재 유무
			if(!EVSubject.getUserInfo().getHasAdminRole()) {
				// As with posts, the cafe is the first 19 characters of board_id, and non-admins
				// are limited to their domain through this join.
				fsb.append(" JOIN community t6 ON t6.cmnt_id=SUBSTR(t1.board_id,1,19) AND t6.domain_id=?");
		    }
		    else {
		    	fsb.append(" JOIN community t6 ON t6.cmnt_id=SUBSTR(t1.board_id,1,19)");
			    fsb.append(" JOIN domain_lang t7 ON t7.domain_id=t6.domain_id");
			    ssb.append(" AND t7.lang_knd=?");
			    srchParams.add(suForm.getLangKnd());
		    }
		    
			// 쿼리 Search
			if(!ValidateUtil.isEmpty(suForm.getSrchType())) {	//선택
				// The type list is parsed like the post search, but only "RegD", "Cntt" and "Nick"
				// are acted on; other entries are ignored.
				String[] srchTypes = suForm.getSrchType().split(",");
				//날짜
				for(int i = 0; i < srchTypes.length; i++){
					if("RegD".equals(srchTypes[i])){
						if(!ValidateUtil.isEmpty(suForm.getSrchBgnReg()) && !ValidateUtil.isEmpty(suForm.getSrchEndReg())) {
							ssb.append(" AND TO_CHAR(t1.reg_datim,'YYYYMMDD') >= ?");
							srchParams.add(suForm.getSrchBgnReg());
							ssb.append(" AND TO_CHAR(t1.reg_datim,'YYYYMMDD') <= ?");
							srchParams.add(suForm.getSrchEndReg());
						}
					}
				}
				
				// "Cntt,Nick" with key "x" gives " AND ( (t1.memo_cntt LIKE ?) OR (t1.user_nick
				// LIKE ?))" with "%x%" queued twice.
				if(!ValidateUtil.isEmpty(suForm.getSrchKey())) {
					//Cntt, Nick
					boolean isFirst = true;
					for(int i = 0; i < srchTypes.length; i++){
						if("Cntt".equals(srchTypes[i])){
							ssb.append((isFirst)?" AND (":" OR").append(" (t1.memo_cntt LIKE ?)");
							srchParams.add("%" + suForm.getSrchKey() + "%");
							isFirst = false;
						}
						else if("Nick".equals(srchTypes[i])) {
							ssb.append((isFirst)?" AND (":" OR").append(" (t1.user_nick LIKE ?)");
							srchParams.add("%" + suForm.getSrchKey() + "%");
							isFirst = false;
						}
					}
					
					if(!isFirst) ssb.append(")");
				}
			}
			
			if(!ValidateUtil.isEmpty(suForm.getBoardNm())) {	//게시판명
				ssb.append(" AND t4.board_nm LIKE ?");
				srchParams.add("%" + suForm.getBoardNm() + "%");
			}

			if(!ValidateUtil.isEmpty(suForm.getCmntNm())) {	//카페명
				ssb.append(" AND t5.cmnt_nm LIKE ?");
				srchParams.add("%" + suForm.getCmntNm() + "%");
			}

			//count
			sb.setLength(0);
			sb.append("SELECT COUNT(t1.board_id)");
			sb.append(fsb);
			// Condition true for any non-null board_id, so each appended fragment can begin with "
			// AND".
			sb.append(" WHERE t1.board_id=t1.board_id");
			sb.append(ssb);
			pstmt = conn.prepareStatement(sb.toString());
			
			pIdx = 0;
			if(!EVSubject.getUserInfo().getHasAdminRole()) {
				pstmt.setLong(++pIdx, Long.parseLong(Enview.getUserDomain().getDomainId()));
		    }
			for(int i = 0; i < srchParams.size(); i++) {
				pstmt.setString(++pIdx, (String) srchParams.get(i));
			}
			
			logger.info(new StringBuilder("count BEG=[").append(System.currentTimeMillis()).append("]").toString());
			rslt = pstmt.executeQuery();
			rslt.next();
			suForm.setTotalSize(rslt.getInt(1));
			logger.info(new StringBuilder("count END=[").append(System.currentTimeMillis()).append("]").toString());
			
			rslt.close();
			pstmt.close();
			
			//select
			//index
			int srnum = 0;
			int ernum = 0;
			if (0 == suForm.getPageNo()) {
				 suForm.setPageNo(1);
			}
			if (0 == suForm.getPageSize()) {
				 suForm.setPageSize(10);
			}

			// Same paging rule as the other lists: page 4 with size 20 gives rows 61 to 80.
			srnum = (suForm.getPageNo() == 1) ? 1 : ((suForm.getPageNo()) * suForm.getPageSize() - suForm.getPageSize() + 1);
			ernum = srnum + suForm.getPageSize() - 1;
			
			// RE-Declare
            if(ValidateUtil.isEmpty(suForm.getCmntNm())){
				// The name joins are added only for the list query, after the count, and their
				// language values go on the end of srchParams to match the order of the ssb
				// fragments.
				fsb.append(" JOIN cmnt_lang t5 ON t5.cmnt_id=SUBSTR(t1.board_id,1,19)");
				ssb.append(" AND t5.lang_knd=?");
				srchParams.add(suForm.getLangKnd());
			}
			
			// 게시판명
            if(ValidateUtil.isEmpty(suForm.getBoardNm())){
				fsb.append(" JOIN board_lang t4 ON t4.board_id=t1.board_id");
				ssb.append(" AND t4.lang_knd=?");
				srchParams.add(suForm.getLangKnd());
			}

			//Declare
			sb.setLength(0);
			// The memo column order is rnum, board_id, bltn_no, memo_seq, memo_cntt, user_nick,
			// reg_datim, bad_cnt, board_nm, cmnt_id, cmnt_nm, plus two domain columns for admins.
			sb.append("SELECT ORDERBY_NUM() AS rnum,");
			sb.append(" t1.board_id, t1.bltn_no, t1.memo_seq, t1.memo_cntt, t1.user_nick, t1.reg_datim, t1.bad_cnt, t4.board_nm, t5.cmnt_id, t5.cmnt_nm");
			if(EVSubject.getUserInfo().getHasAdminRole()) {
	   			sb.append(", t6.domain_id, t7.domain_nm");
	   	    }
			sb.append(fsb.toString());
			sb.append(" WHERE t1.board_id=t1.board_id");
			sb.append(ssb.toString());
			// Newest memo groups come first by memo_gn and memo_gq, and the page is cut after
			// sorting.
			sb.append(" ORDER BY t1.memo_gn DESC, t1.memo_gq DESC FOR ORDERBY_NUM() BETWEEN ").append(srnum).append(" AND ").append(ernum);
		
			//RUN
			pstmt = conn.prepareStatement(sb.toString());
			pIdx = 0;
            if(!EVSubject.getUserInfo().getHasAdminRole()) {
				pstmt.setLong(++pIdx, Long.parseLong(Enview.getUserDomain().getDomainId()));
		    }
			for(int i = 0; i < srchParams.size(); i++) {
				pstmt.setString(++pIdx, (String) srchParams.get(i));
			}
			rslt = pstmt.executeQuery();			
			// One BltnMemoVO is reused across rows to derive memoCntt, memoOrgCntt and the date
			// formats. Each map receives copies of the values before the next row.
			BltnMemoVO tmpMemoVO = new BltnMemoVO();
			while(rslt.next()) {
				Map memoMap = new HashMap();
				int idx = 0;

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
				memoMap.put("badCnt", rslt.getString(++idx));
				memoMap.put("boardNm", rslt.getString(++idx));
				memoMap.put("cmntId", rslt.getString(++idx));
				memoMap.put("cmntNm", rslt.getString(++idx));
	            // The domain columns are read only when the admin branch selected them, keeping
	            // column indexes aligned.
	            if(EVSubject.getUserInfo().getHasAdminRole()) {
    				memoMap.put("domainId", rslt.getString(++idx));
    				memoMap.put("domainNm", rslt.getString(++idx));
	   	        }
				
				memoList.add(memoMap);
			}
		} catch (Exception e) {
			logger.error("SuperDAO.getCafeMemoList", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			//Connection 반환하지 않음(호출자에서 commit or rollback 필요)
			close(rslt);
			close(pstmt);
		}
    	
		// Log Output
		logger.info("END::SuperDAO.getCafeMemoList()");
		
		return memoList;
    }
    /**
     * 1.3.7. Supervisor, Cafe : 추천 카페 관리
     */
    @Override    
    public void setRcmdCafe(SuperForm suForm, ConnectionContext connCtxt) throws BaseException {

		// Log Output
		if (logger.isDebugEnabled()) {
		    logger.debug("BEGIN::SuperDAO.setRcmdCafe()");
		}
		
	    // Parameter Declaration
        Connection                   conn = null;
        PreparedStatement           pstmt = null;
        ResultSet                    rslt = null;
        StringBuffer                   sb = new StringBuffer();
        // The recommended cafe's current position, read for "upd" and "del". It stays 0 when the
        // cafe is not in the list.
        int                            curOrder = 0;

        try{
	        // Connection 생성
	        conn = connCtxt.getConnection();
        	
        	// Commands: "ins" appends a cafe to the recommended list, "upd" moves it to
        	// suForm.getFavorOrder(), and "del" removes it and closes the gap.
        	if("ins".equals(suForm.getCmd())) {
	        	// 기 등록여부 확인
        		sb.append("SELECT COUNT(user_id) FROM cmnt_favor WHERE user_id='admin' AND favor_type='10' AND cmnt_id=?");
	        	pstmt = conn.prepareStatement(sb.toString());
	            pstmt.setString(1, suForm.getCmntId());
	            rslt = pstmt.executeQuery();
	            if (rslt.next()) {
	            	if(rslt.getInt(1) > 0) {
	            		// A duplicate recommendation throws its own message key. The BaseException
	            		// catch below rethrows it unchanged instead of replacing it with the SQL
	            		// error key.
	            		throw new BaseException("cf.info.already.rcmd.cafe");
	            	}
	            }
	            rslt.close();
	            pstmt.close();
	            
				// The buffer is cleared because sb still holds the duplicate-check query.
				sb.setLength(0);
				sb.append("INSERT INTO cmnt_favor");
				// The new order is the highest favor_order among all type '10' rows, of any user,
				// plus one. With no type '10' rows, the order starts at 1.
				sb.append(" SELECT 'admin', '10', ?, (SELECT NVL(MAX(favor_order), 0)+1 FROM cmnt_favor WHERE favor_type='10'), SYS_DATETIME");
	        	pstmt = conn.prepareStatement(sb.toString());
				pstmt.setString(1, suForm.getCmntId());
	        	pstmt.executeUpdate();
        	}
        	else if("upd".equals(suForm.getCmd())) {
        		// 기존 순번 확인
        		sb.append("SELECT favor_order FROM cmnt_favor WHERE user_id='admin' AND favor_type='10' AND cmnt_id=?");
	        	// If the cafe has no recommended row, curOrder stays 0 and the shifts below treat
	        	// it as if it held position 0.
	        	pstmt = conn.prepareStatement(sb.toString());
	            pstmt.setString(1, suForm.getCmntId());
	            rslt = pstmt.executeQuery();
	            if (rslt.next()) {
	            	curOrder = rslt.getInt(1);
	            }
	            rslt.close();
	            pstmt.close();
	            
	            // 나머지 정렬 조정
        		if(suForm.getFavorOrder() > curOrder) {
        			// Moving down: from position 2 to 5, the rows at positions 3 to 5 become 2 to
        			// 4, and the final update puts the cafe at 5.
        			sb.setLength(0);
        			sb.append("UPDATE cmnt_favor SET favor_order=favor_order-1 WHERE user_id='admin' AND favor_type='10' AND favor_order>? AND favor_order<=?");
	        		pstmt = conn.prepareStatement(sb.toString());
	        		pstmt.setInt(1, curOrder);
	        		pstmt.setInt(2, suForm.getFavorOrder());
	        		pstmt.executeUpdate();
	        		pstmt.close();
        		}
        		else if(suForm.getFavorOrder() < curOrder) {
        			// Moving up: from position 5 to 2, the rows at positions 2 to 4 become 3 to 5,
        			// and the final update puts the cafe at 2.
        			sb.setLength(0);
        			sb.append("UPDATE cmnt_favor SET favor_order=favor_order+1 WHERE user_id='admin' AND favor_type='10' AND favor_order>=? AND favor_order<?");
	        		pstmt = conn.prepareStatement(sb.toString());
	        		pstmt.setInt(1, suForm.getFavorOrder());
	        		pstmt.setInt(2, curOrder);
    				pstmt.executeUpdate();
    				pstmt.close();
        		}
        		
        		// The cafe's own row is written last, after the others have shifted, so positions
        		// stay unique. An unchanged position runs no update.
        		if(curOrder != suForm.getFavorOrder()) {
        			sb.setLength(0);
        			sb.append("UPDATE cmnt_favor SET favor_order=? WHERE user_id='admin' AND favor_type='10' AND cmnt_id=?");
        			pstmt = conn.prepareStatement(sb.toString());
	        		pstmt.setInt(1, suForm.getFavorOrder());
	        		pstmt.setString(2, suForm.getCmntId());
	        		pstmt.executeUpdate();
        		}
	        }
        	else if("del".equals(suForm.getCmd())) {
        		// 기존 순번 확인
        		sb.append("SELECT favor_order FROM cmnt_favor WHERE user_id='admin' AND favor_type='10' AND cmnt_id=?");
	        	// The position is read before the delete, because the row is gone afterwards.
	        	pstmt = conn.prepareStatement(sb.toString());
	            pstmt.setString(1, suForm.getCmntId());
	            rslt = pstmt.executeQuery();
	            if (rslt.next()) {
	            	curOrder = rslt.getInt(1);
	            }
	            rslt.close();
	            pstmt.close();
	            
	            // 기등록 삭제
	    		sb.setLength(0);
	    		// Removes the cafe's recommendation row for user 'admin'.
	    		sb.append("DELETE FROM cmnt_favor WHERE user_id='admin' AND favor_type='10' AND cmnt_id=?");
	            pstmt = conn.prepareStatement(sb.toString());
	            pstmt.setString(1, suForm.getCmntId());
	            pstmt.executeUpdate();
	            pstmt.close();

	            // 나머지 정렬 조정
	            if(curOrder > 0) {
	    		// Closes the gap: deleting position 3 of 5 turns positions 4 and 5 into 3 and 4.
	    		// With curOrder 0 (nothing found) no shift runs.
	    		sb.setLength(0);
	    		sb.append("UPDATE cmnt_favor SET favor_order=favor_order-1 WHERE user_id='admin' AND favor_type='10' AND favor_order>?");
	            pstmt = conn.prepareStatement(sb.toString());
	            pstmt.setInt(1, curOrder);
	            pstmt.executeUpdate();
	            }
        	}
        } catch(BaseException be) {
            // Keeps the original message key, such as the duplicate-recommendation key.
            throw be;
        } catch(Exception e) {
            if(logger.isErrorEnabled()) {
                logger.error("SuperDAO.setRcmdCafe()", e);
            }
            throw new BaseException("mm.error.sql.problem");
        } finally {
            //Connection 반환하지 않음(호출자에서 commit or rollback 필요)
            close(rslt);
            close(pstmt);
        }
    	
		// Log Output
		if (logger.isDebugEnabled()) {
		    logger.debug("END::SuperDAO.setRcmdCafe()");
		}
    }
    /**
	* 1.4.2. Supervisor, Cafe : 카페 자동 폐쇄
	*/
    @Override
    public void setCloseCafe(ConnectionContext connCtxt) throws BaseException {

		// Log Output
		if (logger.isInfoEnabled()) {
		    logger.info("BEGIN::SuperDAO.setCloseCafe()");
		}
		
	    // Parameter Declaration
		Connection                      conn = null;
		PreparedStatement               pstmt = null;
		PreparedStatement            updPstmt = null;
		PreparedStatement           cmntPstmt = null;
		PreparedStatement           mmbrPstmt = null;
		PreparedStatement           bltnPstmt = null;
		PreparedStatement           memoPstmt = null;
		ResultSet                   cmntRslt = null;
		ResultSet                   mmbrRslt = null;
		ResultSet                   bltnRslt = null;
		ResultSet                   memoRslt = null;
		StringBuffer                sb = new StringBuffer();
		int                         idx = 0;
		
		try{
		    // Get Connection
            conn = connCtxt.getConnection();
            
            // 일자 파라미터 도출
            Calendar noticeD = Calendar.getInstance();
            // The cutoff is today minus "cafe.close.notice.days", formatted yyyyMMdd. With 30
            // notice days, cafes waiting for closure whose last update is at least 30 days old
            // become candidates.
            noticeD.add(Calendar.DATE, -1 * Enview.getConfiguration().getInt("cafe.close.notice.days") );
            String noticeS = FormatUtil.getDateF(noticeD.getTime(), "yyyyMMdd");

            Calendar deferedD = Calendar.getInstance();
            // The activity window starts at today minus the notice days plus the deferral days.
            // For example, 30 + 14 gives a date 44 days back; posts and memos updated on or after
            // it count as recent activity.
            deferedD.add(Calendar.DATE, -1 * ( Enview.getConfiguration().getInt("cafe.close.notice.days") + Enview.getConfiguration().getInt("cafe.close.defered.days")) );
            String deferedS = FormatUtil.getDateF(deferedD.getTime(), "yyyyMMdd");
            
            // 폐쇄 대기 카페 중 특정 일자 전에 수정된 카페를 대상으로 함
            // 수정 일시 = 조치일자
        	updPstmt = conn.prepareStatement("UPDATE community SET cmnt_state=?, upd_user_id=?, upd_datim=? WHERE cmnt_id=?");
        	// The state UPDATE above and this history INSERT are prepared once and reused for each
        	// cafe closed. The INSERT copies the cafe's latest cmnt_close row with the current
        	// time, user 'system' and state '16', keeping force_yn, close_reason and close_remark.
        	sb.setLength(0);
        	sb.append("INSERT INTO cmnt_close");
        	sb.append(" SELECT cmnt_id, SYS_DATETIME, 'system', '16', force_yn, close_reason, close_remark");
        	sb.append(" FROM cmnt_close");
        	sb.append(" WHERE cmnt_id=? AND reg_datim=(SELECT MAX(reg_datim) FROM cmnt_close WHERE cmnt_id=?)");
        	pstmt = conn.prepareStatement(sb.toString());

        	// 수정 일시 조건이 유예기간보다 짧은 활동 게시물 수
        	sb.setLength(0);
        	// Counts the cafe's posts updated inside the activity window whose author has a
        	// cmnt_mmbr row in that cafe with state_flag '20'. The date is written into the SQL
        	// text rather than bound.
        	sb.append("SELECT COUNT(a.board_id) FROM bltn_cafe a");
        	sb.append(" WHERE SUBSTR(a.board_id,1,19)=?");
        	sb.append(" AND TO_CHAR(a.upd_datim,'YYYYMMDD')>='").append(deferedS).append("'");
        	sb.append(" AND EXISTS(SELECT user_id FROM cmnt_mmbr b WHERE b.cmnt_id=SUBSTR(a.board_id,1,19) AND b.user_id=a.user_id AND b.state_flag='20')");			
        	bltnPstmt = conn.prepareStatement(sb.toString());

        	// 수정 일시 조건이 유예기간보다 짧은 활동 메모 수
        	sb.setLength(0);
        	// Same activity count as for posts, applied to memos.
        	sb.append("SELECT COUNT(a.board_id) FROM bltn_cafe_memo a");
        	sb.append(" WHERE SUBSTR(a.board_id,1,19)=?");
        	sb.append(" AND TO_CHAR(a.upd_datim,'YYYYMMDD')>='").append(deferedS).append("'");
        	sb.append(" AND EXISTS(SELECT user_id FROM cmnt_mmbr b WHERE b.cmnt_id=SUBSTR(a.board_id,1,19) AND b.user_id=a.user_id AND b.state_flag='20')");			
        	memoPstmt = conn.prepareStatement(sb.toString());
        	
        	// 정회원 보유 카페
	    	mmbrPstmt = conn.prepareStatement("SELECT COUNT(user_id) FROM cmnt_mmbr WHERE cmnt_id=? AND state_flag='20' AND mmbr_grd!='X'");
        	
	    	// Candidates are cafes in state '13' whose upd_datim is on or before the notice
	    	// cutoff. Elsewhere in this DAO, state '13' is the "2close" view.
	    	cmntPstmt = conn.prepareStatement("SELECT cmnt_id FROM community WHERE cmnt_state='13' AND TO_CHAR(upd_datim,'YYYYMMDD')<='" + noticeS + "'");
        	cmntRslt = cmntPstmt.executeQuery();
        	// The candidate result set stays open while the other prepared statements run for each
        	// row, so they all share the one connection.
        	while(cmntRslt.next()) {
    			boolean canClose = true;
    			
        		// Counts the cafe's members with state_flag '20' whose grade is not 'X'.
        		mmbrPstmt.setString(1, cmntRslt.getString(1));
        		mmbrRslt = mmbrPstmt.executeQuery();
        		if(mmbrRslt.next()) {
        			// Activity is checked only when such members exist. A cafe with none of them
        			// is closed whatever its recent posts or memos.
        			if(mmbrRslt.getInt(1) > 0) {
						bltnPstmt.setString(1, cmntRslt.getString(1));
						bltnRslt = bltnPstmt.executeQuery();
						if(bltnRslt.next()) {
							if(bltnRslt.getInt(1) > 0) {
								canClose = false;
							}
						}
						// Each inner result set is closed before its statement runs again for the
						// next cafe.
						bltnRslt.close();
						
						memoPstmt.setString(1, cmntRslt.getString(1));
						memoRslt = memoPstmt.executeQuery();
						if(memoRslt.next()) {
							if(memoRslt.getInt(1) > 0) {
								canClose = false;
							}
						}
						memoRslt.close();
	        		}
        		}
        		mmbrRslt.close();
        		
        		// A cafe is closed only if neither count found recent activity. The state is
        		// updated first, then the history row is added.
        		if(canClose){
    		    	idx = 0;
    		    	// State '16' is the same code that getCafeList's "closed" view lists. The
    		    	// update time is the JVM's current time.
    		    	updPstmt.setString(++idx, "16");						// CMNT_STATE(폐쇄 카페)
    		    	updPstmt.setString(++idx, "system");					// UPD_USER_ID
    		    	updPstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));	// UPD_DATIM
    		    	updPstmt.setString(++idx, cmntRslt.getString(1));		// CMNT_ID
    		    	updPstmt.executeUpdate();
    		    	
    		    	idx = 0;
    		    	// The cafe id is bound twice: once for the row filter and once inside the
    		    	// MAX(reg_datim) subquery.
    		    	pstmt.setString(++idx, cmntRslt.getString(1));
    		    	pstmt.setString(++idx, cmntRslt.getString(1));
    		    	pstmt.executeUpdate();
        		}
        	}
        } catch (Exception e) {
        	if(logger.isErrorEnabled()) {
                logger.error("SuperDAO.setCloseCafe()", e);
            }
        	throw new BaseException("mm.error.sql.problem");
        } finally {
            //Connection 반환하지 않음(호출자에서 commit or rollback 필요)
            close(cmntRslt);
        	// Closes the result sets from the last loop pass and every statement prepared above.
        	// The connection stays open for the caller.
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
    	
		// Log Output
		if (logger.isInfoEnabled()) {
		    logger.info("END::SuperDAO.setCloseCafe()");
		}
    }
}
