/*
 * Serves the MySQL form of the cafe administration queries: paged lists of cafe ids, cafe
 * bulletins, cafe guestbook memos and decoration records, plus two batch jobs that close expired
 * cafes and purge departed members. Each list method runs the same sequence. It builds FROM/JOIN
 * text and extra AND conditions into StringBuffers, runs a COUNT with that text to store the total
 * in the SuperForm, defaults page number and size, then reruns the same text with LIMIT/OFFSET to
 * fetch one page. In the cafe, bulletin and memo lists a non-admin caller is confined to their own
 * domain through a bound domain_id parameter, while an admin instead gets an inner join to
 * domain_lang in the form's language. Every query method borrows its connection from the
 * ConnectionContext, closes only its own statements and result sets, and turns any exception into
 * a BaseException with the key mm.error.sql.problem.
 */
package com.nortedor.encola.cafe.dao.spi;

import com.nortedor.enboard.dao.AdminDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.form.AdminBoardForm;
import com.nortedor.enboard.util.Constants;
import com.nortedor.enboard.util.FormatUtil;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.enboard.vo.BltnMemoVO;
import com.nortedor.enboard.vo.BulletinVO;
import com.nortedor.encola.cafe.dao.AbstractSuperDAO;
import com.nortedor.encola.cafe.form.SuperForm;
import com.nortedor.encola.common.vo.DecoInfoVO;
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
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * MySQL variant: paging uses LIMIT ? OFFSET ?, day comparisons use DATE_FORMAT(...,'%Y%m%d')
 * strings, and the server clock is NOW().
 */
public class SuperMysql extends AbstractSuperDAO {
    /**
     * Logger named after the runtime class, so a subclass would log under its own name.
     */
    private Log log = LogFactory.getLog(this.getClass()); 
   
    /**
     * Sets the inherited sysDateSql to NOW(); setCloseCafe splices this text into its INSERT so
     * that cmnt_close rows get the database server's time.
     */
    public SuperMysql() {
        sysDateSql = "NOW()";   
    }
    
    /**
     * Returns one page of cafe ids (cmnt_id strings) for the listing chosen by getCmd: cate lists
     * one category, srch searches the field named by getSrchType, func lists by state or ranking
     * according to getView. The FROM/WHERE text is built once into fsb and reused for both the
     * count and the page query, so placeholders must be bound in the same order both times. As
     * side effects suForm receives totalSize and possibly defaulted pageNo, pageSize and view.
     */
    public List getCafeList(SuperForm suForm, ConnectionContext connCtxt) throws BaseException {
        if(log.isDebugEnabled()) { log.debug("BEGIN::SuperMysql.getCafeList()"); }
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // sb becomes the page query, fsb holds the shared FROM/WHERE text, and idList is returned
        // even on the early exit below.
        StringBuffer sb = new StringBuffer();
        StringBuffer fsb = new StringBuffer();
        List idList = new ArrayList();
            
        try{
            conn = connCtxt.getConnection();
            
	        // For a non-admin the community must lie in the caller's domain (second placeholder);
	        // an admin sees every domain that has a domain_lang row in the form's language, since
	        // the inner join drops the others.
	        if("cate".equals(suForm.getCmd())) {                // 분류별
	            if(!EVSubject.getUserInfo().getHasAdminRole()) { 
	                fsb.append(" FROM community a WHERE a.cmnt_type='CF' AND a.cate_id=? AND a.domain_id=?");
	            } else {
	                fsb.append(" FROM community a JOIN domain_lang b ON b.domain_id=a.domain_id AND b.lang_knd='"+ escapeSql(suForm.getLangKnd()) +"'");
	                fsb.append(" WHERE a.cmnt_type='CF' AND a.cate_id=? ");
	            }
	        } else if("srch".equals(suForm.getCmd())) {         // 검색
	            // An empty key skips both queries, so the paging defaults further down are not
	            // applied to the form either.
	            if(ValidateUtil.isEmpty(suForm.getSrchKey())) {
	                suForm.setTotalSize(0);  // 데이터 수를 0 으로 설정
	                return idList;        
	            }
	            
	            // Each search type adds its own join and LIKE placeholder; NM and CATE also take
	            // the language as their first placeholder, so they bind two values where URL and
	            // TAG bind one. The key is wrapped at bind time, e.g. key cafe binds %cafe%.
	            if("NM".equals(suForm.getSrchType())) {         // 이름
    	            fsb.append(" FROM community a JOIN cmnt_lang b ON b.cmnt_id=a.cmnt_id");
                    if(EVSubject.getUserInfo().getHasAdminRole()) {  // 관리자는 모든 도메인, 일반사용자는 자기 도메인 카페만
                        fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='"+ escapeSql(suForm.getLangKnd()) +"'");
                    }
                    fsb.append(" WHERE a.cmnt_type='CF' AND b.lang_knd=? AND b.cmnt_nm LIKE ?");
                } else if("URL".equals(suForm.getSrchType())) { // url
                    fsb.append(" FROM community a");
                    if(EVSubject.getUserInfo().getHasAdminRole()) {
                        fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='"+ escapeSql(suForm.getLangKnd()) +"'");
                    }
                    fsb.append(" WHERE a.cmnt_url LIKE ? AND a.cmnt_type='CF'"); 
                } else if("TAG".equals(suForm.getSrchType())) { // 태그
                    fsb.append(" FROM community a JOIN cmnt_tag b ON b.cmnt_id=a.cmnt_id");
                    if(EVSubject.getUserInfo().getHasAdminRole()) {
                        fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='"+ escapeSql(suForm.getLangKnd()) +"'");
                    }
                    fsb.append(" WHERE a.cmnt_type='CF' AND tag LIKE ?");
                } else if("CATE".equals(suForm.getSrchType())) {    // 분류명
                    fsb.append(" FROM community a JOIN catebase_lang b ON b.cate_id=a.cate_id");
                    if(EVSubject.getUserInfo().getHasAdminRole()) {
                        fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='"+ escapeSql(suForm.getLangKnd()) +"'");
                    }
                    fsb.append(" WHERE a.cmnt_type='CF' AND b.lang_knd=? AND b.cate_nm LIKE ?");
                } 
	            // Appended after the type-specific WHERE, so for a non-admin search the domain
	            // placeholder is always the last one.
	            if(!EVSubject.getUserInfo().getHasAdminRole()) {
	                fsb.append(" AND a.domain_id=?");
	            }
	        } else if("func".equals(suForm.getCmd())) {         // 기능
	            // The permit default is written back into the form, so later getView calls in this
	            // method and in the caller see it.
	            if(ValidateUtil.isEmpty(suForm.getView())) {
	                suForm.setView("permit");
	            }
	            
	            // The func views filter on cmnt_state: 10 for permit, 13 for 2close, 16 for
	            // closed, 11 for hit, mile and mmbr; CAFE.BASE is excluded from all of these.
	            if("permit".equals(suForm.getView())) { // 개설요청
	                
	                fsb.append(" FROM community a");
	                if(EVSubject.getUserInfo().getHasAdminRole()) {
	                    fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='"+ escapeSql(suForm.getLangKnd()) +"'");
	                }
	                fsb.append(" WHERE a.cmnt_type='CF' AND a.cmnt_id!='CAFE.BASE' AND a.cmnt_state='10'");
	                if(!EVSubject.getUserInfo().getHasAdminRole()) {
	                    fsb.append(" AND a.domain_id=?");
	                }
                } else if("2close".equals(suForm.getView())) { // 폐쇄예정
                    
                    fsb.append(" FROM community a");
                    if(EVSubject.getUserInfo().getHasAdminRole()) {
                        fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='"+ escapeSql(suForm.getLangKnd()) +"'");
                    }
                    fsb.append(" WHERE a.cmnt_type='CF' AND a.cmnt_id!='CAFE.BASE' AND a.cmnt_state='13'");
                    if(!EVSubject.getUserInfo().getHasAdminRole()) {
                        fsb.append(" AND a.domain_id=?");
                    }
                } else if("closed".equals(suForm.getView())) { // 폐쇄 
                    fsb.append(" FROM community a");
                    if(EVSubject.getUserInfo().getHasAdminRole()) {
                        fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='"+ escapeSql(suForm.getLangKnd()) +"'");
                    }
                    fsb.append(" WHERE a.cmnt_type='CF' AND a.cmnt_id!='CAFE.BASE' AND a.cmnt_state='16'");
                    if(!EVSubject.getUserInfo().getHasAdminRole()) {
                        fsb.append(" AND a.domain_id=?");
                    }
	            } else if("hit".equals(suForm.getView())) {     // 조회수
	                fsb.append(" FROM community a");
                    if(EVSubject.getUserInfo().getHasAdminRole()) {
                        fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='"+ escapeSql(suForm.getLangKnd()) +"'");
                    }
                    fsb.append(" WHERE a.cmnt_id!='CAFE.BASE' AND a.cmnt_type='CF' AND a.cmnt_state='11'");
	                if(!EVSubject.getUserInfo().getHasAdminRole()) {
	                    fsb.append(" AND a.domain_id=?");
	                }
	                fsb.append(" ORDER BY a.hit_tot DESC");
	            } else if("mile".equals(suForm.getView())) {     // 마일리지
	                fsb.append(" FROM community a");
	                if(EVSubject.getUserInfo().getHasAdminRole()) {
                        fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='"+ escapeSql(suForm.getLangKnd()) +"'");
                    }
	                fsb.append(" WHERE a.cmnt_id!='CAFE.BASE' AND a.cmnt_type='CF' AND a.cmnt_state='11'");
	                if(!EVSubject.getUserInfo().getHasAdminRole()) {
	                    fsb.append(" AND a.domain_id=?");
	                }
	                fsb.append(" ORDER BY a.mile_tot DESC");
                } else if("mmbr".equals(suForm.getView())) {    // 회원수
                    fsb.append(" FROM community a");
                    // Only this branch tests for missing user info; without it the query takes the
                    // admin form (language join, no domain filter), so no domain placeholder is
                    // created.
                    if(EVSubject.getUserInfo()==null){
                        fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='"+ escapeSql(suForm.getLangKnd()) +"'");
                        fsb.append(" WHERE a.cmnt_id!='CAFE.BASE' AND a.cmnt_type='CF' AND a.cmnt_state='11'");
                        fsb.append(" ORDER BY a.mmbr_tot DESC");
                        
                    } else{
                        if(EVSubject.getUserInfo().getHasAdminRole()) {
                            fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='"+ escapeSql(suForm.getLangKnd()) +"'");
                        }
                        fsb.append(" WHERE a.cmnt_id!='CAFE.BASE' AND a.cmnt_type='CF' AND a.cmnt_state='11'");
                        if(!EVSubject.getUserInfo().getHasAdminRole()) {
                            fsb.append(" AND a.domain_id=?");
                        }
                        fsb.append(" ORDER BY a.mmbr_tot DESC");
                    }
                    
                } else if("rcmd".equals(suForm.getView())) {    // 추천여부
                    
                    // rcmd lists cmnt_favor rows of user id admin with favor_type 10 in
                    // favor_order; for a non-admin the domain placeholder sits in the ON clause of
                    // the community join rather than in WHERE.
                    fsb.append(" FROM cmnt_favor a ");
                    if(EVSubject.getUserInfo().getHasAdminRole()) {
                        fsb.append(" JOIN community b ON b.cmnt_id = a.cmnt_id JOIN domain_lang c ON c.domain_id=b.domain_id AND c.lang_knd='"+ escapeSql(suForm.getLangKnd()) +"'");
                    }
                    if(!EVSubject.getUserInfo().getHasAdminRole()) {
                        fsb.append("JOIN community b ON b.cmnt_id = a.cmnt_id AND b.domain_id=?");
                    }
                    fsb.append(" WHERE a.user_id='admin' AND a.favor_type='10'");
                    fsb.append(" ORDER BY a.favor_order");                
                }
	        }
	        
            // Example of the running index: a non-admin NM search binds the language at 1, %key%
            // at 2 and the domain id at 3.
            int idx = 0;  // parameter 설정을 위해(setString, setLong 등)
            // Count query            
            if("cate".equals(suForm.getCmd())) {                // 분류별
                // Ids are parsed with Long.parseLong, so a non-numeric category or domain id
                // throws and surfaces as the BaseException below.
                pstmt = conn.prepareStatement("SELECT COUNT(a.cmnt_id)"+ fsb.toString());
                ++idx; pstmt.setLong(idx, Long.parseLong(suForm.getCateId()));
                if(!EVSubject.getUserInfo().getHasAdminRole()) {
                    ++idx; pstmt.setLong(idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
                }
            } else if("srch".equals(suForm.getCmd())) {         // 검색
                pstmt = conn.prepareStatement("SELECT COUNT(a.cmnt_id)"+ fsb.toString());
                if("NM".equals(suForm.getSrchType())) {         // 이름
                    ++idx; pstmt.setString(idx,suForm.getLangKnd());
                    ++idx; pstmt.setString(idx, "%"+ suForm.getSrchKey() +"%");
                } else if("URL".equals(suForm.getSrchType())) { // url
                    ++idx; pstmt.setString(idx, "%"+ suForm.getSrchKey() +"%");
                } else if("TAG".equals(suForm.getSrchType())) { // 태그
                    ++idx; pstmt.setString(idx, "%"+ suForm.getSrchKey() +"%");                    
                } else if("CATE".equals(suForm.getSrchType())) {// 분류명
                    ++idx; pstmt.setString(idx, suForm.getLangKnd());
                    ++idx; pstmt.setString(idx, "%"+ suForm.getSrchKey() +"%");                    
                } 
                if(!EVSubject.getUserInfo().getHasAdminRole()) {
                    ++idx; pstmt.setLong(idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
                }
            } else if("func".equals(suForm.getCmd())) {         // 기능
                // hit, mile and mmbr count with a standalone query on community instead of fsb, so
                // the admin count has no domain_lang join; the other func views reuse fsb with the
                // favour ordering removed by exact text match.
                if("hit".equals(suForm.getView()) || "mile".equals(suForm.getView()) || "mmbr".equals(suForm.getView())) {
                    if(EVSubject.getUserInfo()==null){
                        pstmt = conn.prepareStatement("SELECT COUNT(cmnt_id) FROM community WHERE cmnt_id!='CAFE.BASE' AND cmnt_type='CF' AND cmnt_state='11'");
                    }else{
                        pstmt = conn.prepareStatement("SELECT COUNT(cmnt_id) FROM community WHERE cmnt_id!='CAFE.BASE' AND cmnt_type='CF' AND cmnt_state='11'"+ (EVSubject.getUserInfo().getHasAdminRole() ? "" : " AND domain_id=?"));
                    }
                } else {
                    pstmt = conn.prepareStatement("SELECT COUNT(a.cmnt_id)"+ fsb.toString().replace(" ORDER BY a.favor_order", ""));
                }
                // In every func count the domain id is the only possible placeholder, so it is
                // bound at position 1.
                if (EVSubject.getUserInfo() != null){
	                if(!EVSubject.getUserInfo().getHasAdminRole()) {
	                    pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));
	                }
                }
            }
            
            // If getCmd matched none of cate, srch or func, pstmt is still null here and the
            // resulting exception ends in the BaseException.
            rs = pstmt.executeQuery();
            // A COUNT without GROUP BY yields exactly one row; if none came back, totalSize would
            // keep its earlier value.
            if(rs.next()) {
                suForm.setTotalSize(rs.getInt(1));
            }
            // The count statement is closed before pstmt is reassigned, because the finally block
            // only closes whatever these variables hold last.
            rs.close();
            pstmt.close();
            
            // A zero page number or size means unset: they default to 1 and 10 and are written
            // back. Example: pageNo 3 with pageSize 10 gives limit 10 and offset 20, i.e. rows 21
            // to 30.
            if(suForm.getPageNo()==0) suForm.setPageNo(1);
            if(suForm.getPageSize()==0) suForm.setPageSize(10);
            int limit = suForm.getPageSize();
            int offset = suForm.getPageSize() * (suForm.getPageNo()-1);
            
            sb.append(" SELECT a.cmnt_id ");
            sb.append(fsb);
            // act listAll drops LIMIT/OFFSET and returns every match; the paging binds below are
            // skipped under the same test, keeping the placeholder count in step.
            if(!"listAll".equals(suForm.getAct())) {
                sb.append(" LIMIT ? OFFSET ? ");
            }
            pstmt = conn.prepareStatement(sb.toString());
            
            // Binding restarts at position 1 and repeats the count order, because the page query
            // is fsb plus the two paging placeholders at the end.
            idx = 0;  // parameter 설정을 위해(setString, setLong 등)
            if("cate".equals(suForm.getCmd())) {                // 분류별
                ++idx; pstmt.setLong(idx, Long.parseLong(suForm.getCateId()));
                if(!EVSubject.getUserInfo().getHasAdminRole()) {
                    ++idx; pstmt.setLong(idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
                }
            } else if("srch".equals(suForm.getCmd())) {         // 검색
                if("NM".equals(suForm.getSrchType())) {         // 이름
                    ++idx; pstmt.setString(idx,suForm.getLangKnd());
                    ++idx; pstmt.setString(idx, "%"+ suForm.getSrchKey() +"%");
                } else if("URL".equals(suForm.getSrchType())) { // url
                    ++idx; pstmt.setString(idx, "%"+ suForm.getSrchKey() +"%");
                } else if("TAG".equals(suForm.getSrchType())) { // 태그
                    ++idx; pstmt.setString(idx, "%"+ suForm.getSrchKey() +"%");                    
                } else if("CATE".equals(suForm.getSrchType())) {// 분류명
                    ++idx; pstmt.setString(idx, suForm.getLangKnd());
                    ++idx; pstmt.setString(idx, "%"+ suForm.getSrchKey() +"%");                    
                } 
                if(!EVSubject.getUserInfo().getHasAdminRole()) {
                    ++idx; pstmt.setLong(idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
                }
            } else if("func".equals(suForm.getCmd())) {         // 기능
            	// For func the domain id is again the only fsb placeholder, present only with a
            	// user who is not an admin.
            	if ( EVSubject.getUserInfo() != null ){
	                if(!EVSubject.getUserInfo().getHasAdminRole()) {
	                    ++idx; pstmt.setLong(idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
	                }
	            }
            }
            
            if(!"listAll".equals(suForm.getAct())) {
                ++idx; pstmt.setInt(idx, limit);
                ++idx; pstmt.setInt(idx, offset);
            }
            
            rs = pstmt.executeQuery();
            // Ids keep the query's row order; cate and srch add no ORDER BY, so their order is
            // whatever the database returns.
            while(rs.next()) {
               String cmntId = rs.getString(1);
               idList.add(cmntId);
            }            
        } catch(Exception e) {
            // Any failure, whether SQL, number parsing or a null form field, is logged and
            // rethrown as BaseException with the message key only; the original exception is not
            // passed on.
            if(log.isErrorEnabled()){ log.error("SuperMysql.getCafeList()", e); }
            throw new BaseException("mm.error.sql.problem");
        } finally {
            // Only the last result set and statement are closed here; the connection stays with
            // connCtxt.
            close(rs); close(pstmt);
        }
        if(log.isDebugEnabled()) { log.debug("END::SuperMysql.getCafeList()"); }
        return idList;
    }
    
    /**
     * Returns one page of cafe bulletins as maps with keys such as boardId, bltnNo, bltnSubj,
     * bltnCntt, userNick and regDatimF, numbered by rnum. Filters come from a comma-separated
     * getSrchType with getSrchKey, a RegD date range, a board name and a cafe name. Joins needed
     * for filtering are added before the count; joins needed only for the output columns are added
     * afterwards.
     */
    public List getCafeBltnList(SuperForm suForm, ConnectionContext connCtxt) throws BaseException {
        log.info("BEGIN::SuperMysql.getCafeBltnList()");
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        List bltnList = new ArrayList();
        
        try {
            conn = connCtxt.getConnection();
            StringBuffer sb = new StringBuffer();
            StringBuffer fsb = new StringBuffer();
            StringBuffer ssb = new StringBuffer();
            
            // t1 is the bulletin table; the board_lang alias t4 and cmnt_lang alias t5 are joined
            // here only when their name filter is set, and the list step adds them later
            // otherwise, so each alias is joined once.
            fsb.append(" FROM bltn_cafe t1"); 
            if(!ValidateUtil.isEmpty(suForm.getBoardNm())) {
                fsb.append(" JOIN board_lang t4 ON t4.board_id=t1.board_id AND t4.lang_knd='"+ escapeSql(suForm.getLangKnd()) +"'");
            }
            
            if(!ValidateUtil.isEmpty(suForm.getCmntNm())) {
                // A bulletin's cafe is found by matching the first 19 characters of board_id
                // against cmnt_id; the community join t6 below uses the same expression.
                fsb.append(" JOIN cmnt_lang t5 ON t5.cmnt_id=SUBSTR(t1.board_id,1,19) AND t5.lang_knd='"+ escapeSql(suForm.getLangKnd()) +"'");
            }
            
            // Content and attachment joins need both a type and a key. indexOf means any type
            // string containing Cntt or Atch triggers the join, while the OR filter below matches
            // whole tokens only.
            if(!ValidateUtil.isEmpty(suForm.getSrchType()) && !ValidateUtil.isEmpty(suForm.getSrchKey())) {
                if(suForm.getSrchType().indexOf("Cntt")>-1){
                    fsb.append(" JOIN bltn_cafe_cntt t2 ON t2.board_id=t1.board_id AND t2.bltn_no=t1.bltn_no");
                }
                if(suForm.getSrchType().indexOf("Atch")>-1) {
                    // t3 holds distinct bulletins with an attached file name containing the key;
                    // as a LEFT OUTER JOIN it keeps every bulletin, and the Atch token later keeps
                    // only rows where t3.bltn_no is not null.
                    fsb.append(" LEFT OUTER JOIN (SELECT DISTINCT board_id, bltn_no FROM bltn_cafe_file WHERE file_nm LIKE '%"+ escapeSql(suForm.getSrchKey()) + "%') t3 ON t3.board_id=t1.board_id AND t3.bltn_no=t1.bltn_no");
                }
            }
            
            // 관리자가 아니면 자기 도메인만 볼 수 있다
            if(!EVSubject.getUserInfo().getHasAdminRole()) {
                // For a non-admin this ON clause holds the only placeholder of both queries, which
                // is why the count binds it at position 1.
                fsb.append(" JOIN community t6 ON t6.cmnt_id=SUBSTR(t1.board_id,1,19) AND t6.domain_id=?");
            } else {
                fsb.append(" JOIN community t6 ON t6.cmnt_id=SUBSTR(t1.board_id,1,19)");
                fsb.append(" JOIN domain_lang t7 ON t7.domain_id=t6.domain_id AND t7.lang_knd='"+ escapeSql(suForm.getLangKnd()) +"'");
            }
            
            if(!ValidateUtil.isEmpty(suForm.getSrchType())) {
                // Example token list: Subj,Cntt,RegD. RegD works with or without a key, while the
                // other tokens form one OR group that needs a key.
                String srchTypes[] = suForm.getSrchType().split(",");
                for(int i=0;i<srchTypes.length;i++) {
                    if("RegD".equals(srchTypes[i])){
                        // The range applies only with both bounds set; days are compared as
                        // yyyyMMdd strings from DATE_FORMAT, so the bounds must be 8-digit strings
                        // in that form, and both ends are inclusive.
                        if(!ValidateUtil.isEmpty(suForm.getSrchBgnReg()) && !ValidateUtil.isEmpty(suForm.getSrchEndReg())){
                            ssb.append(" AND DATE_FORMAT(t1.reg_datim,'%Y%m%d') >= '"+ escapeSql(suForm.getSrchBgnReg()) +"'");
                            ssb.append(" AND DATE_FORMAT(t1.reg_datim,'%Y%m%d') <= '"+ escapeSql(suForm.getSrchEndReg()) +"'");
                        }
                    }
                }
                if(!ValidateUtil.isEmpty(suForm.getSrchKey())) {
                    // isFirst opens the group with AND ( and every later token adds OR. Example:
                    // Subj,Nick with key kim gives AND ( (t1.bltn_subj LIKE '%kim%') OR
                    // (t1.user_nick LIKE '%kim%')). If no token matches, nothing is appended and
                    // no closing parenthesis is needed.
                    boolean isFirst = true;
                    for(int i=0;i<srchTypes.length;i++) {                        
                        if("Cntt".equals(srchTypes[i])) {
                            // t2 is present here because the same Cntt token caused the content
                            // join above.
                            ssb.append((isFirst?" AND (":" OR") +" (t2.bltn_cntt LIKE '%"+ escapeSql(suForm.getSrchKey()) + "%')");
                            isFirst = false;
                        } else if("Atch".equals(srchTypes[i])) {
                            ssb.append((isFirst?" AND (":" OR") +" (t3.bltn_no IS NOT NULL)");                           
                            isFirst = false;
                        } else if("Subj".equals(srchTypes[i])) {
                            ssb.append((isFirst?" AND (":" OR") +" (t1.bltn_subj LIKE '%"+ escapeSql(suForm.getSrchKey()) + "%')");
                            isFirst = false;
                        } else if("Nick".equals(srchTypes[i])) {
                            ssb.append((isFirst?" AND (":" OR") +" (t1.user_nick LIKE '%"+ escapeSql(suForm.getSrchKey()) + "%')");
                            isFirst = false;
                        }
                    }
                    if(!isFirst) {
                        ssb.append(")");
                    }                    
                }
            }
            
            if(!ValidateUtil.isEmpty(suForm.getBoardNm())) {
                // Board and cafe name filters are ANDed after the search group and match the name
                // anywhere in the text.
                ssb.append(" AND t4.board_nm LIKE '%"+ escapeSql(suForm.getBoardNm()) +"%'");
            }
            
            if(!ValidateUtil.isEmpty(suForm.getCmntNm())) {
                ssb.append(" AND t5.cmnt_nm LIKE '%"+ escapeSql(suForm.getCmntNm()) +"%'");
            }
            
            // get page information
            sb.setLength(0);
            // The count uses only the filtering joins. WHERE t1.board_id=t1.board_id holds for any
            // row with a board_id, so every ssb fragment can begin with AND.
            sb.append("SELECT COUNT(t1.board_id)");
            sb.append(fsb);
            sb.append(" WHERE t1.board_id=t1.board_id");
            sb.append(ssb);            
            pstmt = conn.prepareStatement(sb.toString());
            if(!EVSubject.getUserInfo().getHasAdminRole()) {
                pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));
            }
            log.info("count BEG=[" + System.currentTimeMillis() + "]");
            rslt = pstmt.executeQuery();
            // next() is not checked because a COUNT without GROUP BY returns exactly one row.
            rslt.next();
            suForm.setTotalSize(rslt.getInt(1));
            log.info("count END=[" + System.currentTimeMillis() + "]");
            rslt.close();
            pstmt.close();
            
            if(suForm.getPageNo()==0) suForm.setPageNo(1);
            if(suForm.getPageSize()==0) suForm.setPageSize(10);
            int limit = suForm.getPageSize();
            int offset = suForm.getPageSize() * (suForm.getPageNo()-1);
            
            // The output reads board_nm and cmnt_nm for every row, so the language joins skipped
            // for the count are added now; being inner joins, they also drop bulletins with no
            // name row in the form's language.
            if(ValidateUtil.isEmpty(suForm.getCmntNm())) {
                fsb.append(" JOIN cmnt_lang t5 ON t5.cmnt_id=SUBSTR(t1.board_id,1,19) AND t5.lang_knd='"+ escapeSql(suForm.getLangKnd()) +"'");
            }
            if(ValidateUtil.isEmpty(suForm.getBoardNm())) {
                fsb.append(" JOIN board_lang t4 ON t4.board_id=t1.board_id AND t4.lang_knd='"+ escapeSql(suForm.getLangKnd()) +"'");
            }
                       
            // The table name appears in fsb only if the Cntt search added the content join, so
            // this prevents joining t2 twice.
            if(fsb.toString().indexOf("bltn_cafe_cntt")==-1){ // 목록에서 t2.bltn_cntt 를 읽으므로 본문 테이블이 없으면 조인
                fsb.append(" JOIN bltn_cafe_cntt t2 ON t2.board_id=t1.board_id AND t2.bltn_no=t1.bltn_no");
            }
            
            sb.setLength(0);
            // Columns 1 to 10 are read in exactly this order below; admins get domain_id and
            // domain_nm as columns 11 and 12.
            sb.append(" SELECT t1.board_id, t1.bltn_no, t1.bltn_subj, t2.bltn_cntt, t1.user_nick, t1.reg_datim, t1.bltn_read_cnt, t4.board_nm, t5.cmnt_id, t5.cmnt_nm");
            if(EVSubject.getUserInfo().getHasAdminRole()) {
                sb.append(", t6.domain_id, t7.domain_nm");
            }
            sb.append(fsb.toString()); 
            sb.append(" WHERE t1.board_id=t1.board_id");           
            sb.append(ssb.toString());
            // Rows are sorted by bltn_gn and then bltn_gq, both descending, before LIMIT/OFFSET
            // picks the page.
            sb.append(" ORDER BY t1.bltn_gn DESC, t1.bltn_gq DESC");
            sb.append(" LIMIT ? OFFSET ? ");
            pstmt = conn.prepareStatement(sb.toString());
                        
            // Placeholders are the optional domain id, then limit, then offset; page 2 of size 10
            // for a non-admin binds domain, 10, 10.
            int idx = 0;
            if(!EVSubject.getUserInfo().getHasAdminRole()) {
                ++idx; pstmt.setLong(idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
            }
            ++idx; pstmt.setInt(idx, limit);
            ++idx; pstmt.setInt(idx, offset);
            rslt = pstmt.executeQuery();
            
            // rnum continues from offset, so numbering runs across pages: page 2 of size 10
            // numbers rows 11 to 20.
            int rnum = offset;
            // One BulletinVO serves only to format values; each field is set from the current row
            // and read at once, so one row's values do not carry into the next.
            BulletinVO tmpBltnVO = new BulletinVO();
            while(rslt.next()){
                Map bltnMap = new HashMap();
                idx = 0;
                rnum++;
                
                bltnMap.put("rnum", rnum);
                ++idx; bltnMap.put("boardId", rslt.getString(idx));
                ++idx; bltnMap.put("bltnNo", rslt.getString(idx));
                ++idx; tmpBltnVO.setBltnSubj(rslt.getString(idx));
                bltnMap.put("bltnSubj", tmpBltnVO.getBltnSubj());
                bltnMap.put("bltnOrgSubj", tmpBltnVO.getBltnOrgSubj());
                // Content is set with the flag true, and the map receives getBltnCnttEllipsis(50)
                // and getBltnOrgCnttEllipsis(50) rather than the raw column text.
                ++idx; tmpBltnVO.setBltnCntt(rslt.getString(idx), true);
                bltnMap.put("bltnCntt", tmpBltnVO.getBltnCnttEllipsis(50));
                bltnMap.put("bltnOrgCntt", tmpBltnVO.getBltnOrgCnttEllipsis(50));
                ++idx; bltnMap.put("userNick", rslt.getString(idx));
                ++idx; tmpBltnVO.setRegDatim(rslt.getTimestamp(idx));
                bltnMap.put("regDatimF", tmpBltnVO.getRegDatimF());
                bltnMap.put("regDatimSF", tmpBltnVO.getRegDatimSF());
                ++idx; bltnMap.put("bltnReadCnt", rslt.getString(idx));
                ++idx; bltnMap.put("boardNm", rslt.getString(idx));
                ++idx; bltnMap.put("cmntId", rslt.getString(idx));
                ++idx; bltnMap.put("cmntNm", rslt.getString(idx));
                // This test must match the one that extended the SELECT list, otherwise the column
                // positions would not line up.
                if(EVSubject.getUserInfo().getHasAdminRole()) {
                    ++idx; bltnMap.put("domainId", rslt.getString(idx));
                    ++idx; bltnMap.put("domainNm", rslt.getString(idx));
                }
                bltnList.add(bltnMap);
            }                        
        } catch(Exception e) {
            log.error("SuperMysql.getCafeBltnList",e);
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt); close(pstmt);
        }
        log.info("END::SuperMysql.getCafeBltnList()");
        return bltnList;        
    }

    /**
     * Same two-query paging as getCafeBltnList over the guestbook table bltn_cafe_memo: Cntt and
     * Nick tokens search memo_cntt and user_nick, RegD limits by registration day, and board and
     * cafe names filter through t4 and t5. No content or attachment tables take part, so the only
     * non-admin placeholder is again the domain id.
     */
    public List getCafeMemoList(SuperForm suForm, ConnectionContext connCtxt) throws BaseException {
        log.info("BEGIN::SuperMysql.getCafeMemoList()");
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
            if(!ValidateUtil.isEmpty(suForm.getBoardNm())) {
                fsb.append(" JOIN board_lang t4 ON t4.board_id=t1.board_id AND t4.lang_knd='"+ escapeSql(suForm.getLangKnd()) +"'");
            }
            
            if(!ValidateUtil.isEmpty(suForm.getCmntNm())) {
                fsb.append(" JOIN cmnt_lang t5 ON t5.cmnt_id=SUBSTR(t1.board_id,1,19) AND t5.lang_knd='"+ escapeSql(suForm.getLangKnd()) +"'");
            }
            
            // 관리자가 아니면 자기 도메인만 볼 수 있다
            if(!EVSubject.getUserInfo().getHasAdminRole()) {
                fsb.append(" JOIN community t6 ON t6.cmnt_id=SUBSTR(t1.board_id,1,19) AND t6.domain_id=?");
            } else {
                fsb.append(" JOIN community t6 ON t6.cmnt_id=SUBSTR(t1.board_id,1,19)");
                fsb.append(" JOIN domain_lang t7 ON t7.domain_id=t6.domain_id AND t7.lang_knd='"+ escapeSql(suForm.getLangKnd()) +"'");
            }
            
            // Tokens other than RegD, Cntt and Nick have no effect in this list.
            if(!ValidateUtil.isEmpty(suForm.getSrchType())) {
                String srchTypes[] = suForm.getSrchType().split(",");
                for(int i=0;i<srchTypes.length;i++) {
                    if("RegD".equals(srchTypes[i])){
                        if(!ValidateUtil.isEmpty(suForm.getSrchBgnReg()) && !ValidateUtil.isEmpty(suForm.getSrchEndReg())){
                            ssb.append(" AND DATE_FORMAT(t1.reg_datim,'%Y%m%d') >= '"+ escapeSql(suForm.getSrchBgnReg()) +"'");
                            ssb.append(" AND DATE_FORMAT(t1.reg_datim,'%Y%m%d') <= '"+ escapeSql(suForm.getSrchEndReg()) +"'");
                        }                        
                    }
                }
                
                if(!ValidateUtil.isEmpty(suForm.getSrchKey())) {
                    boolean isFirst = true;
                    for(int i=0;i<srchTypes.length;i++) {                        
                        if("Cntt".equals(srchTypes[i])) {
                            ssb.append((isFirst?" AND (":" OR") +" (t1.memo_cntt LIKE '%"+ escapeSql(suForm.getSrchKey()) + "%')");
                            isFirst = false;
                        } else if("Nick".equals(srchTypes[i])) {
                            ssb.append((isFirst?" AND (":" OR") +" (t1.user_nick LIKE '%"+ escapeSql(suForm.getSrchKey()) + "%')");
                            isFirst = false;
                        }
                    }
                    if(!isFirst) {
                        ssb.append(")");
                    }                    
                }
            }
            
            if(!ValidateUtil.isEmpty(suForm.getBoardNm())) {
                ssb.append(" AND t4.board_nm LIKE '%"+ escapeSql(suForm.getBoardNm()) +"%'");
            }
            
            if(!ValidateUtil.isEmpty(suForm.getCmntNm())) {
                ssb.append(" AND t5.cmnt_nm LIKE '%"+ escapeSql(suForm.getCmntNm()) +"%'");
            }
            
            // get page information
            sb.setLength(0);
            sb.append("SELECT COUNT(t1.board_id)");
            sb.append(fsb);
            sb.append(" WHERE t1.board_id=t1.board_id");
            sb.append(ssb);            
            pstmt = conn.prepareStatement(sb.toString());
            if(!EVSubject.getUserInfo().getHasAdminRole()) {
                pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));
            }
            log.info("count BEG=[" + System.currentTimeMillis() + "]");
            rslt = pstmt.executeQuery();
            rslt.next();
            suForm.setTotalSize(rslt.getInt(1));
            log.info("count END=[" + System.currentTimeMillis() + "]");
            rslt.close();
            pstmt.close();
            
            if(suForm.getPageNo()==0) suForm.setPageNo(1);
            if(suForm.getPageSize()==0) suForm.setPageSize(10);
            int limit = suForm.getPageSize();
            int offset = suForm.getPageSize() * (suForm.getPageNo()-1);
            
            // As in the bulletin list, the output-only language joins come after the count, so the
            // count query carries only the joins its filters need.
            if(ValidateUtil.isEmpty(suForm.getCmntNm())) {
                fsb.append(" JOIN cmnt_lang t5 ON t5.cmnt_id=SUBSTR(t1.board_id,1,19) AND t5.lang_knd='"+ escapeSql(suForm.getLangKnd()) +"'");
            }
            if(ValidateUtil.isEmpty(suForm.getBoardNm())) {
                fsb.append(" JOIN board_lang t4 ON t4.board_id=t1.board_id AND t4.lang_knd='"+ escapeSql(suForm.getLangKnd()) +"'");
            }                        
                      
            sb.setLength(0);
            // Columns 1 to 10 are read in this order below; admins add domain_id and domain_nm as
            // columns 11 and 12.
            sb.append(" SELECT t1.board_id, t1.bltn_no, t1.memo_seq, t1.memo_cntt, t1.user_nick, t1.reg_datim, t1.bad_cnt, t4.board_nm, t5.cmnt_id, t5.cmnt_nm");
            if(EVSubject.getUserInfo().getHasAdminRole()) {
                sb.append(", t6.domain_id, t7.domain_nm");
            }
            sb.append(fsb.toString()); 
            sb.append(" WHERE t1.board_id=t1.board_id");           
            sb.append(ssb.toString());
            // Memos are sorted by memo_gn and then memo_gq, both descending.
            sb.append(" ORDER BY t1.memo_gn DESC, t1.memo_gq DESC");
            sb.append(" LIMIT ? OFFSET ? ");
            pstmt = conn.prepareStatement(sb.toString());
                        
            int idx = 0;
            if(!EVSubject.getUserInfo().getHasAdminRole()) {
                ++idx; pstmt.setLong(idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
            }
            ++idx; pstmt.setInt(idx, limit);
            ++idx; pstmt.setInt(idx, offset);
            rslt = pstmt.executeQuery();
            
            // A single BltnMemoVO formats memo content and dates for every row, each value read
            // right after it is set.
            BltnMemoVO tmpMemoVO = new BltnMemoVO();
            int rnum = offset;
            while(rslt.next()){
                Map memoMap = new HashMap();
                idx = 0;
                
                // Numbering increments offset itself, which is no longer needed for binding; rows
                // of page 3 with size 10 get 21 to 30.
                memoMap.put("rnum", ++offset);
                ++idx; memoMap.put("boardId", rslt.getString(idx));
                ++idx; memoMap.put("bltnNo", rslt.getString(idx));
                ++idx; memoMap.put("memoSeq", rslt.getString(idx));
                ++idx; tmpMemoVO.setMemoCntt(rslt.getString(idx));
                memoMap.put("memoCntt", tmpMemoVO.getMemoCntt());
                memoMap.put("memoOrgCntt", tmpMemoVO.getMemoOrgCntt());
                ++idx; memoMap.put("userNick", rslt.getString(idx));
                ++idx; tmpMemoVO.setRegDatim(rslt.getTimestamp(idx));
                memoMap.put("regDatimF", tmpMemoVO.getRegDatimF());
                memoMap.put("regDatimSF", tmpMemoVO.getRegDatimSF());
                ++idx; memoMap.put("badCnt", rslt.getString(idx));
                ++idx; memoMap.put("boardNm", rslt.getString(idx));
                ++idx; memoMap.put("cmntId", rslt.getString(idx));
                ++idx; memoMap.put("cmntNm", rslt.getString(idx));
                
                if(EVSubject.getUserInfo().getHasAdminRole()) {
                    ++idx; memoMap.put("domainId", rslt.getString(idx));
                    ++idx; memoMap.put("domainNm", rslt.getString(idx));
                }
                memoList.add(memoMap);
            }                        
        } catch(Exception e) {
            log.error("SuperMysql.getCafeMemoList",e);
            throw new BaseException("mm.error.sql.problem");
            
        } finally {
            close(rslt); close(pstmt);
        }
        log.info("END::SuperMysql.getCafeMemoList()");
        return memoList;        
    }    
    
    /** ************************************************************************************************
     * <pre>
     * 폐쇄예정(13) 상태로 공지기간이 지난 카페를 폐쇄(16)한다.
     * 활동 멤버가 유예기간 안에 게시물이나 방명록을 남긴 카페는 폐쇄하지 않는다.
     * </pre>
     * @param connCtxt
     * @throws BaseException
     */
    public void setCloseCafe(ConnectionContext connCtxt) throws BaseException {
        if(log.isInfoEnabled()) { log.info("BEGIN::SuperMysql.setCloseCafe()"); }
        Connection conn = null;
        PreparedStatement pstmt = null;         // cmnt_close
        PreparedStatement updPstmt = null;      // community
        PreparedStatement cmntPstmt = null;     // 카페 리스트 가져옴
        PreparedStatement mmbrPstmt = null;     // 카페 멤버 수
        PreparedStatement bltnPstmt = null;     // 멤버의 게시물 수
        PreparedStatement memoPstmt = null;     // 멤버의 방명록 수
        ResultSet cmntRslt = null;
        ResultSet mmbrRslt = null;
        ResultSet bltnRslt = null;
        ResultSet memoRslt = null;
        StringBuffer sb = new StringBuffer();
        int idx = 0;
        
        try {
            conn = connCtxt.getConnection();
            
            // noticS is today minus cafe.close.notice.days and defCloseS is today minus notice
            // plus deferred days, both as yyyyMMdd. With 7 notice and 30 deferred days, cafes in
            // state 13 last updated 7 or more days ago are candidates, and only member activity
            // from 37 days back onward keeps one open.
            Calendar noticeD = Calendar.getInstance();  // 공지기간 기준일
            noticeD.add(Calendar.DATE, -1 * Enview.getConfiguration().getInt("cafe.close.notice.days"));
            String noticS = FormatUtil.getDateF(noticeD.getTime(), "yyyyMMdd");            
            
            Calendar defCloseD = Calendar.getInstance();  // 유예일수(실제 폐쇄 기준)
            defCloseD.add(Calendar.DATE, -1 * (Enview.getConfiguration().getInt("cafe.close.notice.days") + Enview.getConfiguration().getInt("cafe.close.defered.days")));
            String defCloseS = FormatUtil.getDateF(defCloseD.getTime(), "yyyyMMdd");
            
            // 카페 상태를 폐쇄로 변경
            updPstmt = conn.prepareStatement("UPDATE community SET cmnt_state=?, upd_user_id=?, upd_datim=? WHERE cmnt_id=?");            
            
            // 최근 폐쇄 이력을 폐쇄 상태로 복사하여 등록
            sb.setLength(0);
            // The INSERT has no column list, so the SELECT list must follow cmnt_close's column
            // order. Both placeholders take the cafe id; with no cmnt_close row for the cafe the
            // MAX subquery is null and nothing is inserted.
            sb.append("INSERT INTO cmnt_close");
            sb.append(" SELECT cmnt_id, "+ sysDateSql +", 'system', '16', force_yn, close_reason, close_remark");
            sb.append(" FROM cmnt_close");
            sb.append(" WHERE cmnt_id=? AND reg_datim=(SELECT MAX(reg_datim) FROM cmnt_close WHERE cmnt_id=?)");
            pstmt = conn.prepareStatement(sb.toString());

            sb.setLength(0);
            // Counts the cafe's bulletins updated on or after defCloseS whose author is an active
            // member (state_flag 20); the date literal is built in Java rather than bound.
            sb.append("SELECT COUNT(a.board_id) FROM bltn_cafe a");
            sb.append(" WHERE SUBSTR(a.board_id,1,19)=?");
            sb.append(" AND DATE_FORMAT(a.upd_datim,'%Y%m%d')>='"+ defCloseS +"'");
            sb.append(" AND EXISTS(SELECT user_id FROM cmnt_mmbr b WHERE b.cmnt_id=SUBSTR(a.board_id,1,19) AND b.user_id=a.user_id AND b.state_flag='20')");
            bltnPstmt = conn.prepareStatement(sb.toString());

            sb.setLength(0);
            // Same activity test over guestbook memos.
            sb.append("SELECT COUNT(a.board_id) FROM bltn_cafe_memo a");
            sb.append(" WHERE SUBSTR(a.board_id,1,19)=?");
            sb.append(" AND DATE_FORMAT(a.upd_datim,'%Y%m%d')>='"+ defCloseS +"'");
            sb.append(" AND EXISTS(SELECT user_id FROM cmnt_mmbr b WHERE b.cmnt_id=SUBSTR(a.board_id,1,19) AND b.user_id=a.user_id AND b.state_flag='20')");
            memoPstmt = conn.prepareStatement(sb.toString());
            
            // Active members exclude grade X; when this count is zero the activity checks are
            // skipped and the cafe is closed.
            mmbrPstmt = conn.prepareStatement("SELECT COUNT(user_id) FROM cmnt_mmbr WHERE cmnt_id=? AND state_flag='20' AND mmbr_grd!='X'");
            // Candidate cafes: state 13 with a last update on or before noticS. All statements
            // above are prepared once and rebound for each candidate.
            cmntPstmt = conn.prepareStatement("SELECT cmnt_id FROM community WHERE cmnt_state='13' AND DATE_FORMAT(upd_datim,'%Y%m%d')<='"+ noticS +"'");
            cmntRslt = cmntPstmt.executeQuery();
            // The member and activity queries run on the same connection while cmntRslt is still
            // open.
            while(cmntRslt.next()) {
                boolean canClose = true;
                
                // 카페에 가입된 멤버가 있는가?
                mmbrPstmt.setString(1, cmntRslt.getString(1));
                // canClose turns false if either the bulletin or the memo count is positive.
                mmbrRslt = mmbrPstmt.executeQuery();
                if(mmbrRslt.next()) {                    
                    if(mmbrRslt.getInt(1) > 0) { // 카페 멤버가 있다. 유예일 기간의 게시물, 방명록이 없는지 확인, 있다면 폐쇄 불가
                        bltnPstmt.setString(1, cmntRslt.getString(1));
                        bltnRslt = bltnPstmt.executeQuery();                        
                        if(bltnRslt.next()) {
                            if(bltnRslt.getInt(1) > 0) {  // 유예일 기간에 게시물이 있는경우 
                                canClose = false;    
                            } 
                        }
                        bltnRslt.close();
                        memoPstmt.setString(1, cmntRslt.getString(1));
                        memoRslt = memoPstmt.executeQuery();                      
                        if(memoRslt.next()) {
                            if(memoRslt.getInt(1) > 0) {  // 유예일 기간에 방명록 있는경우 
                                canClose = false;
                            }
                        }
                        memoRslt.close();
                    }
                }
                mmbrRslt.close();
                // Closing first sets state 16 with upd_datim from the JVM clock, then inserts the
                // history copy stamped by the database's NOW().
                if(canClose) {
                    idx = 0; ++idx; updPstmt.setString(idx, "16");
                    ++idx; updPstmt.setString(idx, "system");
                    ++idx; updPstmt.setTimestamp(idx, new Timestamp(System.currentTimeMillis()));
                    ++idx; updPstmt.setString(idx, cmntRslt.getString(1));
                    updPstmt.executeUpdate();
                    
                    // The same cafe id fills both the outer WHERE and the MAX subquery.
                    idx = 0; ++idx; pstmt.setString(idx, cmntRslt.getString(1));
                    ++idx; pstmt.setString(idx, cmntRslt.getString(1));
                    pstmt.executeUpdate();
                }
            }
        } catch(Exception e) {
            if(log.isErrorEnabled()) { log.error("SuperMysql.setCloseCafe()", e); }
            throw new BaseException("mm.error.sql.problem");
        } finally {
            // Every statement and last result set, including those reused across iterations, is
            // closed here; the connection is not.
            close(cmntRslt); close(mmbrRslt); close(bltnRslt); close(memoRslt); close(pstmt); close(updPstmt); close(cmntPstmt); close(mmbrPstmt); close(bltnPstmt); close(memoPstmt);
        }
        if(log.isInfoEnabled()) { log.info("END::SuperMysql.setCloseCafe()"); }
    }    
    
    /** ************************************************************************************************
     * <pre>
     * 보관기간이 지난 탈퇴/제외 상태의 카페 멤버를 삭제한다.
     * 카페 그룹과 권한, 가입 질문 답변, cmnt_hint, 즐겨찾기, 멤버 정보를 지우고
     * 설정에 따라 멤버의 게시물도 처리한다.
     * </pre>
     * @param connCtxt
     * @throws BaseException
     */
    public void setDeleteMmbr(ConnectionContext connCtxt) throws BaseException {
        if(log.isInfoEnabled()) { log.info("BEGIN::SuperMysql.setDeleteMmbr()"); }
        Connection conn = null;
        PreparedStatement pstmt = null;         // cmnt_mmbr
        PreparedStatement sguPstmt = null;      // security_grade_user
        PreparedStatement spPstmt = null;       // security_permission
        PreparedStatement bltnPstmt = null;     // Bulletin
        PreparedStatement mmbrPstmt = null;     // cmnt_mmbr
        PreparedStatement qstnPstmt = null;     // cmnt_reg_qstn_rs
        PreparedStatement hintPstmt = null;     // cmnt_hint
        PreparedStatement favorPstmt = null;    // cmnt_favor
        ResultSet rs = null;
        ResultSet bltnRslt = null;
        
        StringBuffer sb = new StringBuffer();
        
        try {
            conn = connCtxt.getConnection();
            
            // deleteBltn decides whether each purged member's bulletins are handed to AdminDAO as
            // well; keepS is today minus cafe.mmbr.keeping.days in yyyyMMdd form.
            boolean deleteBltn = Enview.getConfiguration().getBoolean("cafe.mmbr.bltn.delete");            
            Calendar keepD = Calendar.getInstance();  // 삭제 기준일 몇일 이전
            keepD.add(Calendar.DATE, -1 * Enview.getConfiguration().getInt("cafe.mmbr.keeping.days"));
            String keepS = FormatUtil.getDateF(keepD.getTime(), "yyyyMMdd");
            
            // 카페 그룹 및 권한 삭제
            sb.setLength(0);
            // Removes the user from every grade whose short_path starts with /cmntId/, the user
            // principal being found by a short_path equal to the user id.
            sb.append("DELETE FROM security_grade_user");
            sb.append(" WHERE grade_id IN (SELECT principal_id FROM security_principal WHERE principal_type='g' AND short_path LIKE ?)");
            sb.append(" AND user_id=(SELECT principal_id FROM security_principal WHERE principal_type='U' AND short_path=?)");
            sguPstmt = conn.prepareStatement(sb.toString());
            
            sb.setLength(0);
            // Removes the user's permissions of res_type 5 whose res_url starts with the cafe id.
            sb.append("DELETE FROM security_permission");
            sb.append(" WHERE principal_id=(SELECT principal_id FROM security_principal WHERE principal_type='U' AND short_path=?)");
            sb.append(" AND res_type=5 AND res_url LIKE ?");
            spPstmt = conn.prepareStatement(sb.toString());
            
            // abForm is one form reused for every bulletin: cmd DELETE and the upload path are set
            // once, board id and bulletin number per call.
            AdminDAO adminDAO = (AdminDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");
            AdminBoardForm abForm = new AdminBoardForm();
            if(deleteBltn) {
                abForm.setCmd("DELETE");
                String upload = Constants.getUploadPath();
                abForm.setUploadPath(upload);
                // Prepared only when deleteBltn is set and used only under the same flag, so it
                // stays null otherwise.
                bltnPstmt = conn.prepareStatement("SELECT board_id, bltn_no FROM bltn_cafe WHERE board_id LIKE ? AND user_id=? ORDER BY board_id");
            }
            
            // 가입 질문 답변 삭제
            qstnPstmt = conn.prepareStatement("DELETE FROM cmnt_reg_qstn_rs WHERE cmnt_id=? AND user_id=?"); 
            
            hintPstmt = conn.prepareStatement("DELETE FROM cmnt_hint WHERE cmnt_id=? AND user_id=?");
            
            // 즐겨찾기(favor_type 20) 삭제
            favorPstmt = conn.prepareStatement("DELETE FROM cmnt_favor WHERE user_id=? AND favor_type='20' AND cmnt_id=?");
            
            // 카페 멤버 삭제
            mmbrPstmt = conn.prepareStatement("DELETE FROM cmnt_mmbr WHERE cmnt_id=? AND user_id=?");
            
            sb.setLength(0);
            // Candidates are memberships in state 23, 21, 50 or 51 whose state_datim day is on or
            // before keepS; with 90 keeping days, a member whose state changed 91 days ago is
            // removed and one at 89 days is kept.
            sb.append("SELECT cmnt_id, user_id FROM cmnt_mmbr");
            sb.append(" WHERE state_flag IN ('23','21','50','51')");
            sb.append(" AND DATE_FORMAT(state_datim,'%Y%m%d')<='"+ keepS +"'");
            pstmt = conn.prepareStatement(sb.toString());
            
            rs = pstmt.executeQuery();
            while(rs.next()) {    
                String cmntId = rs.getString(1);
                String userId = rs.getString(2);
                
                // The grade pattern is /cmntId/% while the permission pattern below is cmntId%,
                // each passed as a LIKE argument.
                sguPstmt.setString(1, "/"+ cmntId +"/%");
                sguPstmt.setString(2, userId);
                sguPstmt.executeUpdate();  
                
                spPstmt.setString(1, userId); spPstmt.setString(2, cmntId +"%");
                spPstmt.executeUpdate();  
                
                if(deleteBltn) {
                    // Each of the member's bulletins in boards whose id begins with the cafe id
                    // goes to moveBulletin one at a time, ordered by board_id.
                    bltnPstmt.setString(1, cmntId +"%");
                    bltnPstmt.setString(2, userId);
                    bltnRslt = bltnPstmt.executeQuery();
                    while(bltnRslt.next()) {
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
                
                // Placeholder order differs here: user id first, then cafe id, as in this
                // statement's WHERE clause.
                favorPstmt.setString(1, userId);
                favorPstmt.setString(2, cmntId);
                favorPstmt.executeUpdate();
                
                // The cmnt_mmbr row goes last, after every other row keyed by the same cafe and
                // user has been deleted.
                mmbrPstmt.setString(1, cmntId);
                mmbrPstmt.setString(2, userId);
                mmbrPstmt.executeUpdate();
            }
            
        } catch(Exception e) {
            if(log.isErrorEnabled()) { log.error("SuperMysql.setDeleteMmbr()", e); }
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rs); close(bltnRslt); close(pstmt); close(sguPstmt); close(spPstmt); close(bltnPstmt);
            close(mmbrPstmt); close(qstnPstmt); close(hintPstmt); close(favorPstmt);
        }
        if(log.isInfoEnabled()) { log.info("END::SuperMysql.setDeleteMmbr()"); }
    }    
    
    /**
     * Returns one page of DECO_INFO records of getDecoType ordered by deco_id, after storing that
     * type's total in totalSize; the type is placed in the SQL as an escaped literal, and only
     * limit and offset are bound.
     */
    public Vector<DecoInfoVO> getDecoInfoList(SuperForm suForm, ConnectionContext connCtxt) 
    throws BaseException {
    	log.info("BEGIN::SuperMysql.getDecoInfo()");
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Vector<DecoInfoVO> decoList = new Vector<DecoInfoVO>();

        try {
            conn = connCtxt.getConnection();
            StringBuffer sb = new StringBuffer();
            
            // get total count
            sb.append(" SELECT COUNT(*) FROM DECO_INFO d WHERE DECO_TYPE = '"+ escapeSql(suForm.getDecoType()) + "'");
            pstmt = conn.prepareStatement(sb.toString());
            rs = pstmt.executeQuery();
            // COUNT(*) without GROUP BY yields one row, so next() is read unchecked.
            rs.next();
            suForm.setTotalSize(rs.getInt(1));
            rs.close();
            pstmt.close();
            
            // get page information
            if(suForm.getPageNo()==0) suForm.setPageNo(1);
            if(suForm.getPageSize()==0) suForm.setPageSize(10);            	
            int limit = suForm.getPageSize();
            int offset = suForm.getPageSize() * (suForm.getPageNo()-1);
            
            sb.setLength(0);
            // d.* makes the reads below positional, so they depend on DECO_INFO's column order.
            sb.append(" SELECT d.* FROM DECO_INFO d WHERE DECO_TYPE = '"+ escapeSql(suForm.getDecoType()) + "'");        
			sb.append(" order by d.deco_id ");
			sb.append(" LIMIT ? OFFSET ? ");
			
            pstmt = conn.prepareStatement(sb.toString());
            
			int idx = 0;
			++idx; pstmt.setInt(idx, limit);
            ++idx; pstmt.setInt(idx, offset);
            
            rs = pstmt.executeQuery();
            
            // rnum starts at offset; page 2 of size 10 numbers records 11 to 20.
            int rnum = offset;
            while(rs.next()){
            	DecoInfoVO deco = new DecoInfoVO();
            	rnum++;
            	deco.setRnum(rnum);
            	// Column 1 is not read; columns 2 to 6 fill id, type, use count, registering user
            	// and registration time.
            	deco.setDecoId(rs.getInt(2));
            	deco.setDecoType(rs.getString(3));
            	deco.setUseCount(rs.getInt(4));
            	deco.setRegUserId(rs.getString(5));
            	deco.setRegDatim(rs.getTimestamp(6));
            	
            	decoList.add(deco);            	
            }
            
        } catch(Exception e) {
        	log.error("SuperMysql.getDecoInfo()", e);
        	throw new BaseException("mm.error.sql.problem");
        } finally {
        	close(rs); close(pstmt);
        }
        
        log.info("END::SuperMysql.getDecoInfo()");
        return decoList;
    }
    
    // 따옴표로 감싼 SQL 문자열 리터럴에 넣을 값의 역슬래시와 작은따옴표를 이스케이프
    private static String escapeSql(String value) {
        // Null passes through as null, and string concatenation then writes the text null between
        // the quotes. Example: it's becomes it''s, and a single backslash becomes two.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }
    
}
