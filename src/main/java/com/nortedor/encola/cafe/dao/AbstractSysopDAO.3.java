package com.nortedor.encola.cafe.dao;
import com.nortedor.enboard.dao.BaseDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.util.FormatUtil;
import com.nortedor.encola.cafe.form.SysopForm;
import com.nortedor.encola.common.vo.NoticeLangVO;
import com.nortedor.encola.common.vo.NoticeVO;
import com.nortedor.enview.components.dao.ConnectionContext;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DAO for cafe notices. Each notice is one NOTICE row plus one NOTICE_METADATA row per language
 * holding its title and content.
 */
public class AbstractSysopDAO extends BaseDAO implements SysopDAO {
  
  private Log log = LogFactory.getLog(getClass());

	@Override
	public List getCafeNoticeList(SysopForm opForm, ConnectionContext connCtxt)
    throws BaseException {
    
    if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.getCafeNoticeList()");

    Connection conn = null;
    PreparedStatement pageIdPstmt = null;
    PreparedStatement pstmt = null;
    PreparedStatement langPstmt = null;
    ResultSet pageIdRslt = null;
    ResultSet rslt = null;
    ResultSet langRslt = null;
    
    StringBuffer sb = new StringBuffer();
    List noticeList = new ArrayList();
    String  pageId = "";
        
		try {
			// The connection comes from connCtxt and is never closed here. Only statements and
			// result sets are released in finally.
			conn = connCtxt.getConnection(); 
			
			sb.append("SELECT PAGE_ID FROM PAGE WHERE PATH=?"); 
			pageIdPstmt = conn.prepareStatement(sb.toString());
			pageIdPstmt.setString(1, "/cafe/" + opForm.getCmntUrl());
			pageIdRslt = pageIdPstmt.executeQuery(); 
			if (pageIdRslt.next())
      { 
        // NOTICE.PAGE_PATH holds the page id as text, not the path string. The insert in
        // setCafeNotice stores it the same way through TO_CHAR(page_id).
        pageId = Integer.toString(pageIdRslt.getInt(1));
      } 
    
      // 전체 갯수 가져오기
      sb.setLength(0);
      sb.append(" SELECT COUNT(NOTICE_ID) ");
      sb.append(" FROM NOTICE ");
      sb.append(" WHERE PAGE_PATH = ? ");
      pstmt = conn.prepareStatement(sb.toString());
      pstmt.setString(1, pageId);
      rslt = pstmt.executeQuery();
     
      if (rslt.next()) opForm.setTotalSize(rslt.getInt(1));
      rslt.close();
      pstmt.close();
      	
      int srnum = 0;
      int ernum = 0; 			
			// Zero page number or page size falls back to page 1 and 10 rows. This happens after
			// the count query, so the total size does not depend on these defaults.
			if(opForm.getPageNo() == 0) opForm.setPageNo(1);
			if(opForm.getPageSize() == 0) opForm.setPageSize(10);			
			if(opForm.getPageNo() == 1) srnum = 1;
			else srnum = (opForm.getPageNo() * opForm.getPageSize()) - opForm.getPageSize() + 1;
			ernum = srnum + opForm.getPageSize() - 1; 
			
      sb.setLength(0);
      sb.append(" SELECT r1.* FROM ( ");
			// Row numbers follow notice_id order. The BETWEEN window is applied to these numbers,
			// so paging is stable only while notice ids keep their order.
			sb.append(" SELECT ROW_NUMBER() OVER(ORDER BY m1.notice_id) rnum, m1.* FROM ( ");
      sb.append(" SELECT a.notice_id, a.layout_x, a.layout_y, a.layout_width, a.layout_height, a.is_emergency, a.template, a.principal_id, a.groups, a.system_code, ");
      sb.append(" b.code_name, a.page_path, a.start_date, a.end_date, a.upd_user_id, a.reg_date, a.upd_date ");
      sb.append(" FROM notice a LEFT OUTER JOIN codebase b ON b.system_code='PT' AND code_id='001' AND lang_knd=? AND b.code=a.system_code ");
      sb.append(" WHERE a.page_path = ? ");
		
			boolean hasSrch = false;
			if (opForm.getSrchType() != null && !"".equals(opForm.getSrchType()) && opForm.getSrchKey() != null && !"".equals(opForm.getSrchKey())) {
				String srchColumn = "";
      	if (opForm.getSrchType().equals("Subj")) {
        	srchColumn = "a.title";
      	}
      	sb.append(" AND " + srchColumn + " LIKE ? ");
      	hasSrch = true;
      }
			sb.append(" ) r1 WHERE r1.rnum BETWEEN " + srnum + " AND " + ernum);

			pstmt = conn.prepareStatement(sb.toString());
			// Bind order must follow the placeholders: first the language for the codebase join,
			// then the page id, then the LIKE pattern only when a search clause was appended.
			pstmt.setString(1, opForm.getLangKnd());
			pstmt.setString(2, pageId);
			if (hasSrch) pstmt.setString(3, "%" + opForm.getSrchKey() + "%");
      rslt = pstmt.executeQuery();

      // Prepared once and re-executed for each notice row, with only the notice id rebound.
      langPstmt = conn.prepareStatement(
        "SELECT lang_knd, title, content FROM notice_metadata WHERE notice_id=?");
      
      int idx = 0;
      NoticeVO ntcVO = null;
      NoticeLangVO nlVO = null;
      List nlList = null;
        
      while (rslt.next())
      {
			  ntcVO = new NoticeVO();
        
        // Column indexes follow the select list. rnum is column 1 here, so every later getter is
        // shifted by one compared with getCafeNotice.
        idx=0; ntcVO.setRnum(rslt.getString(++idx));
        ntcVO.setNoticeId(rslt.getLong(++idx));
        ntcVO.setLayoutX(rslt.getString(++idx));
        ntcVO.setLayoutY(rslt.getString(++idx));
        ntcVO.setLayoutWidth(rslt.getString(++idx));
        ntcVO.setLayoutHeight(rslt.getString(++idx));
        ntcVO.setIsEmergency(rslt.getInt(++idx));
        ntcVO.setTemplate(rslt.getString(++idx));
        ntcVO.setPrincipalId(rslt.getString(++idx));
        ntcVO.setGroups(rslt.getString(++idx));
        ntcVO.setSystemCode(rslt.getString(++idx));
        ntcVO.setSystemCodeNm(rslt.getString(++idx));
        ntcVO.setPagePath(rslt.getString(++idx));
        ntcVO.setStartDate(rslt.getTimestamp(++idx));
        ntcVO.setEndDate(rslt.getTimestamp(++idx));
        ntcVO.setUpdUserId(rslt.getString(++idx));
        ntcVO.setRegDate(rslt.getTimestamp(++idx));
        ntcVO.setUpdDate(rslt.getTimestamp(++idx));
        ntcVO.setLangKnd(opForm.getLangKnd());
        
        nlList = new ArrayList();
        langPstmt.setLong(1, ntcVO.getNoticeId());
        langRslt = langPstmt.executeQuery();
        while (langRslt.next())
        {
          nlVO = new NoticeLangVO(); 
          
          idx=0; nlVO.setLangKnd(langRslt.getString(++idx));
          nlVO.setTitle(langRslt.getString(++idx));
          nlVO.setContent(langRslt.getString(++idx));
          
          nlList.add(nlVO);
        }
        // Holds every language row from notice_metadata for this notice. It is not limited to the
        // form's language, which is only copied into langKnd.
        ntcVO.setNoticeLangList(nlList);
        
        noticeList.add(ntcVO);
			}

		} catch (Exception e) {
			if (log.isErrorEnabled()) log.error("SysopDAO.getCafeNoticeList()", e);
      // Any failure is logged with its cause but surfaces only as the message key, so callers
      // cannot tell which query failed.
      throw new BaseException("mm.error.sql.problem");
		} finally {
			close(pageIdRslt);
      close(rslt);
      close(langRslt);
			close(pageIdPstmt);
      close(pstmt);
      close(langPstmt);
		}
    
		if (log.isInfoEnabled()) log.info("END::SysopDAO.getCafeNoticeList()");
    
    return noticeList;
	}


	@Override
	public NoticeVO getCafeNotice(SysopForm opForm, ConnectionContext connCtxt)
    throws BaseException {
    
    if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.getCafeNotice()");

    Connection conn = null;
    PreparedStatement pstmt = null;
    PreparedStatement langPstmt = null;
    ResultSet rslt = null;
    ResultSet langRslt = null;
    
    StringBuffer sb = new StringBuffer();
    NoticeVO noticeVO = new NoticeVO();
        
		try {
			conn = connCtxt.getConnection(); 
			
      sb.append(
        "SELECT a.notice_id, a.layout_x, a.layout_y, a.layout_width, a.layout_height, a.is_emergency, a.template, a.principal_id, a.groups, a.system_code,");
      sb.append(" b.code_name, a.page_path, a.start_date, a.end_date, a.upd_user_id, a.reg_date, a.upd_date");
      sb.append(" FROM notice a LEFT OUTER JOIN codebase b ON b.system_code='PT' AND code_id='001' AND lang_knd=? AND b.code=a.system_code");
      sb.append(" WHERE notice_id=?");
		
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, opForm.getLangKnd());
			pstmt.setLong(2, opForm.getNoticeId());
      rslt = pstmt.executeQuery();

      langPstmt = conn.prepareStatement(
        "SELECT lang_knd, title, content FROM notice_metadata WHERE notice_id=?");
      
      int idx = 0;
      NoticeLangVO nlVO = null;
      List nlList = null;
        
      // When no notice matches, an empty NoticeVO is returned, never null.
      if (rslt.next())
      {
        idx=0; noticeVO.setNoticeId(rslt.getLong(++idx));
        noticeVO.setLayoutX(rslt.getString(++idx));
        noticeVO.setLayoutY(rslt.getString(++idx));
        noticeVO.setLayoutWidth(rslt.getString(++idx));
        noticeVO.setLayoutHeight(rslt.getString(++idx));
        noticeVO.setIsEmergency(rslt.getInt(++idx));
        noticeVO.setTemplate(rslt.getString(++idx));
        noticeVO.setPrincipalId(rslt.getString(++idx));
        noticeVO.setGroups(rslt.getString(++idx));
        noticeVO.setSystemCode(rslt.getString(++idx));
        noticeVO.setSystemCodeNm(rslt.getString(++idx));
        noticeVO.setPagePath(rslt.getString(++idx));
        noticeVO.setStartDate(rslt.getTimestamp(++idx));
        noticeVO.setEndDate(rslt.getTimestamp(++idx));
        noticeVO.setUpdUserId(rslt.getString(++idx));
        noticeVO.setRegDate(rslt.getTimestamp(++idx));
        noticeVO.setUpdDate(rslt.getTimestamp(++idx));
        noticeVO.setLangKnd(opForm.getLangKnd());
        
        nlList = new ArrayList();
        langPstmt.setLong(1, noticeVO.getNoticeId());
        langRslt = langPstmt.executeQuery();
        while (langRslt.next())
        {
          nlVO = new NoticeLangVO(); 
          
          idx=0; nlVO.setLangKnd(langRslt.getString(++idx));
          nlVO.setTitle(langRslt.getString(++idx));
          nlVO.setContent(langRslt.getString(++idx));
          
          nlList.add(nlVO);
        }
        noticeVO.setNoticeLangList(nlList);
			}

		} catch (Exception e) {
			if (log.isErrorEnabled()) log.error("SysopDAO.getCafeNotice()", e);
      throw new BaseException("mm.error.sql.problem");
		} finally {
      close(langRslt);
      close(langPstmt);
      close(rslt);
      close(pstmt);
		}
    
		if (log.isInfoEnabled()) log.info("END::SysopDAO.getCafeNotice()");
    
    return noticeVO;
	}
  

	@Override
	public void setCafeNotice(SysopForm opForm, ConnectionContext connCtxt)
    throws BaseException {
    
    if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.setCafeNotice()");
    
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rslt = null;
    
    int idx = 0;
    StringBuffer sb = new StringBuffer();
        
		try {
			conn = connCtxt.getConnection();
      
      // Only "ins", "upd" and "del" do anything. Any other cmd returns without touching the
      // database.
      if ("ins".equals(opForm.getCmd()))
      { 
        //-- 공지 등록 
        sb.append(
          "INSERT INTO notice"
            + " ( notice_id, title, layout_x, layout_y, layout_width, layout_height,"
            + " is_emergency, template, principal_id, groups,"
            + " system_code, page_path, start_date, end_date, upd_user_id, reg_date, upd_date )"
            + " VALUES (?,?,'','','','',0,'','','',"
            + "  'CF',"
            + "       ( SELECT TO_CHAR(page_id) FROM page WHERE system_code='CF' AND path=? ),"
            + " ?,?,?,?,?)");
        
       
        pstmt = conn.prepareStatement(sb.toString());
        
        // Notice and metadata ids both come from getNextKey. The metadata row reuses noticeId to
        // link to the notice.
        idx=0; long noticeId = getNextKey("NOTICE");
          pstmt.setLong(++idx, noticeId);
        pstmt.setString(++idx, opForm.getTitle());
        pstmt.setString(++idx, "/cafe/" + opForm.getCmntUrl());
        pstmt.setTimestamp(++idx,
          new Timestamp(FormatUtil.string2Date(opForm.getStartDate()).getTime()));
        pstmt.setTimestamp(++idx,
          new Timestamp(FormatUtil.string2Date(opForm.getEndDate()).getTime()));
        pstmt.setString(++idx, opForm.getUpdUserId());
        // reg_date and upd_date read the clock separately, so they can differ by a few
        // milliseconds.
        pstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
        pstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
      
        pstmt.executeUpdate();
        pstmt.close();
        
        //-- 공지 본문 등록
        sb.setLength(0);
        sb.append(
          "INSERT INTO notice_metadata (id, notice_id, lang_knd, title, content)"
            + " VALUES (?,?,?,?,?)");
        
        pstmt = conn.prepareStatement(sb.toString());
        
        idx=0; long id = getNextKey("NOTICE_METADATA");
          pstmt.setLong(++idx, id);
        pstmt.setLong(++idx, noticeId);
        pstmt.setString(++idx, opForm.getLangKnd());
        // The title is written both to notice and to the metadata row for the form's language.
        pstmt.setString(++idx, opForm.getTitle());
        pstmt.setString(++idx, opForm.getContent());
        
        pstmt.executeUpdate();
        pstmt.close();
        
        
      } else if ("upd".equals(opForm.getCmd()))
      { 
		  	//-- 공지 갱신
        sb.append(
          "UPDATE notice SET title=?, start_date=?, end_date=?, upd_user_id=?, upd_date=?"
            + " WHERE notice_id=?");
        
        pstmt = conn.prepareStatement(sb.toString());
        idx=0; pstmt.setString(++idx, opForm.getTitle());
        pstmt.setTimestamp(++idx,
          new Timestamp(FormatUtil.string2Date(opForm.getStartDate()).getTime()));
        pstmt.setTimestamp(++idx,
          new Timestamp(FormatUtil.string2Date(opForm.getEndDate()).getTime()));
        pstmt.setString(++idx, opForm.getUpdUserId());
        pstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
        pstmt.setLong(++idx, opForm.getNoticeId());
        
        pstmt.executeUpdate();
        pstmt.close();
        
        //-- 공지 본문 갱신
        sb.setLength(0);
        // Only the metadata row for the form's language is changed. If that language has no row,
        // zero rows are updated and no error is raised.
        sb.append(
          "UPDATE notice_metadata SET title=?, content=?"
            + " WHERE notice_id=? AND lang_knd=?");
        
        pstmt = conn.prepareStatement(sb.toString());
        
        idx=0; pstmt.setString(++idx, opForm.getTitle());
        pstmt.setString(++idx, opForm.getContent());
        pstmt.setLong(++idx, opForm.getNoticeId());
        pstmt.setString(++idx, opForm.getLangKnd());
        
        pstmt.executeUpdate();
        pstmt.close();
        
        
      } else if ("del".equals(opForm.getCmd()))
      { 
        //-- 공지 본문 삭제
        sb.append(
          "DELETE FROM notice_metadata"
            + " WHERE notice_id=? AND lang_knd=?");
        
        pstmt = conn.prepareStatement(sb.toString());
        
        idx=0; pstmt.setLong(++idx, opForm.getNoticeId());
        pstmt.setString(++idx, opForm.getLangKnd());
        
        pstmt.executeUpdate();
        pstmt.close();
        
        //-- 공지 삭제
        pstmt = conn.prepareStatement("DELETE FROM notice WHERE notice_id=?");
        idx=0; pstmt.setLong(++idx, opForm.getNoticeId());
        
        pstmt.executeUpdate();
      }
      
    } catch (BaseException be) {
      if (log.isErrorEnabled()) log.error("SysopDAO.setCafeNotice()", be);
      // A BaseException is rewrapped rather than replaced, so its cause stays available. SQL
      // errors are reduced to the message key.
      throw new BaseException(be);

		} catch (SQLException e) {
			if (log.isErrorEnabled()) log.error("SysopDAO.setCafeNotice()", e);
      throw new BaseException("mm.error.sql.problem");
      
		} finally {
			close(rslt);
      close(pstmt); 
		}
    
		if (log.isInfoEnabled()) log.info("END::SysopDAO.setCafeNotice()");
	}
  

}
