/*
 * Backs the cafe operator screens with JDBC work against a CUBRID-style database, always using the
 * connection taken from the caller's ConnectionContext. It copies decoration settings between
 * templates and cafes, updates a cafe's base info, tags and title image, and pages notices and
 * members with ORDERBY_NUM or ROWNUM windows. It also changes member states and maintains grades,
 * grade-up rules and the menu tree. Saving decoration preferences in setGgumDecoPrefs feeds
 * setEnviewPageLayout, which rewrites page fragments through JDOM layout-frame trees. No shown
 * method commits or closes the connection, so the caller owns the transaction, and failures
 * surface as BaseException message keys, mostly "mm.error.sql.problem".
 */
package com.nortedor.encola.cafe.dao.spi;

import com.nortedor.enboard.dao.AdminDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.servlet.Thumbnailer;
import com.nortedor.enboard.util.FormatUtil;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.enboard.vo.CodebaseVO;
import com.nortedor.enboard.vo.ParamMap;
import com.nortedor.encola.cafe.dao.AbstractSysopDAO;
import com.nortedor.encola.cafe.dao.SecurityDAO;
import com.nortedor.encola.cafe.form.EditorForm;
import com.nortedor.encola.cafe.form.SysopForm;
import com.nortedor.encola.common.util.ColaUtil;
import com.nortedor.encola.common.util.PageUtil;
import com.nortedor.encola.common.vo.CmntDecoVO;
import com.nortedor.encola.common.vo.CmntMmbrVO;
import com.nortedor.encola.common.vo.DecoInfoVO;
import com.nortedor.encola.common.vo.FragPrefVO;
import com.nortedor.encola.common.vo.FragVO;
import com.nortedor.encola.common.vo.NoticeLangVO;
import com.nortedor.encola.common.vo.NoticeVO;
import com.nortedor.enview.Enview;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.DAOFactory;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.CRC32;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.DefaultJDOMFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Extends AbstractSysopDAO, whose inherited helpers (close, getNextKey, isPlainFileName, the
 * layout-frame tree helpers) are called throughout. Each method keeps its statements local and
 * closes them in finally, so an instance holds no per-call state beyond the logger.
 */
public class SysopCubrid extends AbstractSysopDAO {
  private Log logger = LogFactory.getLog(getClass());
  
  /*
   * DECO_INFO의 장식 설정을 카페 장식 설정으로 복사한다.
   */
  public void copyDecoInfo2CmntDeco(int decoId, String cmntId, ConnectionContext connCtxt) throws BaseException {
    // Works in two passes. It first inserts the cmnt_deco rows for the template's decoration
    // types, then inserts one cmnt_deco_pref row per template preference name. The copied
    // preferences are marked system ones through the literal 'Y'.
    if(logger.isInfoEnabled()) {logger.info("BEGIN::SysopDAO.copyDecoInfo2CmntDeco()");}
    
    Connection conn = null;
    PreparedStatement pstmt = null;
    PreparedStatement insPstmt = null;
    ResultSet rslt = null;
    StringBuffer sb = new StringBuffer();
    try {
      conn = connCtxt.getConnection();
      int idx = 0;
      
      // Copies each deco_info row of decoId as a cmnt_deco row for cmntId, forcing the third
      // column to 'Y'; a decoId with no rows inserts nothing.
      pstmt = conn.prepareStatement("INSERT INTO cmnt_deco SELECT ?, deco_type, 'Y' FROM deco_info WHERE deco_id=?");
      pstmt.setString(++idx,  cmntId);
      pstmt.setInt(++idx,  decoId);
      pstmt.executeUpdate();
      // The first statement is closed here because pstmt is reassigned below and finally closes
      // only the last statement it points to.
      pstmt.close();
      
      // Prepared once and re-bound for each name. The value and big_value are copied by the
      // sub-select inside the database, so large values never pass through Java.
      insPstmt = conn.prepareStatement("INSERT INTO cmnt_deco_pref (cmnt_id, deco_type, name, \"value\", big_value) SELECT ?, ?, ?, \"value\", big_value FROM deco_info_pref WHERE deco_id=? AND name=?");
      
      sb.append("SELECT a.deco_type, b.name");
      // With the LEFT OUTER JOIN, a decoration that has no preferences still yields one row with a
      // null name. For that row the insert's name=? never matches, so it inserts zero rows instead
      // of failing.
      sb.append(" FROM deco_info a LEFT OUTER JOIN deco_info_pref b ON b.deco_id=a.deco_id");
      sb.append(" WHERE a.deco_id=?");
      pstmt = conn.prepareStatement(sb.toString());
      pstmt.setInt(1,  decoId);
      rslt = pstmt.executeQuery();
      while(rslt.next()) {
        idx = 0;
        insPstmt.setString(++idx,  cmntId);
        insPstmt.setString(++idx,  rslt.getString(1));
        insPstmt.setString(++idx,  rslt.getString(2));
        insPstmt.setInt(++idx, decoId);
        insPstmt.setString(++idx, rslt.getString(2));
        insPstmt.executeUpdate();
      }
      
    } catch(Exception e) {
      if(logger.isErrorEnabled()) {logger.error("SysopDAO.copyDecoInfo2CmntDeco()", e);}
      throw new BaseException("mm.error.sql.problem");
    } finally {
      // The result set is closed before both statements that the loop used.
      close(rslt);
      close(insPstmt);
      close(pstmt);
    }
    if(logger.isInfoEnabled()) {logger.info("END::SysopDAO.copyDecoInfo2CmntDeco()");}
  }
  
  /*
   * 기존 카페로부터 장식 설정을 복사한다.
   */
  public void copyCmntDeco2CmntDeco(String frCmntId, String toCmntId, ConnectionContext connCtxt) throws BaseException {
    // Clones every decoration row and decoration preference of frCmntId under toCmntId, keeping
    // each sys_yn as it is. Running it twice for the same target inserts duplicates unless table
    // keys reject them.
    if(logger.isInfoEnabled()) {logger.info("BEGIN::SysopDAO.copyCmntDeco2CmntDeco()");}
    
    Connection conn = null;
    PreparedStatement pstmt = null;
    try {
      conn = connCtxt.getConnection();
      // Has no column list, so cmnt_deco's column order must be cmnt_id, deco_type, sys_yn for the
      // copied values to land correctly.
      pstmt = conn.prepareStatement("INSERT INTO cmnt_deco SELECT ?, deco_type, sys_yn FROM cmnt_deco WHERE cmnt_id=?");
      
      int idx = 0;
      pstmt.setString(++idx, toCmntId);
      pstmt.setString(++idx, frCmntId);
      pstmt.executeUpdate();
      // Closed before pstmt is reassigned, because finally releases only the second statement.
      pstmt.close();
      
      // Also positional: the cmnt_deco_pref columns must be ordered cmnt_id, deco_type, name,
      // value, big_value.
      pstmt = conn.prepareStatement("INSERT INTO cmnt_deco_pref SELECT ?, deco_type, name, \"value\", big_value FROM cmnt_deco_pref WHERE cmnt_id=?");
      idx = 0;
      pstmt.setString(++idx, toCmntId);
      pstmt.setString(++idx, frCmntId);
      pstmt.executeUpdate();
    } catch (Exception e) {
      if(logger.isErrorEnabled()) {logger.error("SysopDAO.copyCmntDeco2CmntDeco()", e);}
      throw new BaseException("mm.error.sql.problem");
    } finally {
      close(pstmt);
    }
    
    if(logger.isInfoEnabled()) {logger.info("END::SysopDAO.copyCmntDeco2CmntDeco()");}
  }
  
  /*
   * 카페 기본정보 입력.
   */
  public void setBaseInfoBase(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
    // Runs several updates in order on one connection. It syncs page protection with the open
    // flag, updates the community row, upserts the language row, replaces the tags, and may adjust
    // board permissions and swap the title image. A failure midway leaves the earlier statements
    // executed, and whether they persist depends on the caller's transaction.
    if(logger.isInfoEnabled()) {logger.info("BEGIN::SysopDAO.setBaseInfoBase()");}
    
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rslt = null;
    StringBuffer sb = new StringBuffer();
    int idx = 0;
    try {
      conn = connCtxt.getConnection();
      
      String openYn = null;
      // Reads the stored open flag so the method can tell whether the operator changed it.
      pstmt = conn.prepareStatement("SELECT open_yn FROM community WHERE cmnt_id=?");
      pstmt.setString(1, opForm.getCmntId());
      rslt = pstmt.executeQuery();
      if(rslt.next()) {
        openYn = rslt.getString(1);
      }
      rslt.close();
      pstmt.close();
      
      // A missing community row or an empty stored flag counts as a change. For example, stored
      // "y" with form "n" is a change, while stored "y" with form "y" is not.
      boolean isChangedOpenYn = ValidateUtil.isEmpty(openYn)?true:!openYn.equals(opForm.getOpenYn());
      if(isChangedOpenYn) {
        // Flags the change back to the caller through the form; nothing else in this method reads
        // changeGrd.
        opForm.setChangeGrd("Y");
      }
      if(isChangedOpenYn) {
        pstmt = conn.prepareStatement("UPDATE page SET is_protected=? WHERE path=?");
        idx = 0;
        // Only the exact lowercase "y" gives is_protected 0; any other form value, including "Y"
        // or null, gives 1.
        pstmt.setInt(++idx, "y".equals(opForm.getOpenYn())?0:1);
        // Cafe pages are looked up by the path "/cafe/" plus the cafe URL, the same key used by
        // the notice queries below.
        pstmt.setString(++idx, "/cafe/"+opForm.getCmntUrl());
        pstmt.executeUpdate();
        pstmt.close();
      }
      
      sb.setLength(0);
      sb.append("UPDATE community");
      // The update time comes from the database clock (SYS_DATETIME), not from the JVM.
      sb.append(" SET open_yn=?, reg_type=?, somo_limit_cnt=?, nm_type=?, cate_id=?, upd_user_id=?, upd_datim=SYS_DATETIME");
      sb.append(" WHERE cmnt_id=?");
      pstmt = conn.prepareStatement(sb.toString());
      idx = 0;
      pstmt.setString(++idx,  opForm.getOpenYn());
      pstmt.setString(++idx, opForm.getRegType());
      pstmt.setInt(++idx,  opForm.getSomoLimitCnt());
      pstmt.setString(++idx, opForm.getNmType());
      pstmt.setString(++idx, opForm.getCateId());
      pstmt.setString(++idx, opForm.getUpdUserId());
      pstmt.setString(++idx, opForm.getCmntId());
      pstmt.executeUpdate();
      pstmt.close();

      // Counts the name/intro/welcome rows for this cafe and language to choose between UPDATE and
      // INSERT.
      pstmt = conn.prepareStatement("SELECT COUNT(cmnt_id) FROM cmnt_lang WHERE cmnt_id=? AND lang_knd=?");
      idx = 0;
      pstmt.setString(++idx, opForm.getCmntId());
      pstmt.setString(++idx, opForm.getLangKnd());
      rslt = pstmt.executeQuery();
      // A COUNT query returns one row, so hasLangCnt is normally true and langCnt decides the
      // branch: 0 inserts a new language row, and more than 0 updates it.
      boolean hasLangCnt = rslt.next();
      int langCnt = hasLangCnt?rslt.getInt(1):0;
      rslt.close();
      pstmt.close();
      if(hasLangCnt) {
        if(langCnt>0) {
          pstmt = conn.prepareStatement("UPDATE cmnt_lang SET cmnt_nm=?, cmnt_intro=?, cmnt_welcome=? WHERE cmnt_id=? AND lang_knd=?");
          idx = 0;
          pstmt.setString(++idx, opForm.getCmntNm());
          pstmt.setString(++idx, opForm.getCmntIntro());
          pstmt.setString(++idx, opForm.getCmntWelcome());
          pstmt.setString(++idx, opForm.getCmntId());
          pstmt.setString(++idx, opForm.getLangKnd());
          pstmt.executeUpdate();
          pstmt.close();
        } else {
          pstmt = conn.prepareStatement("INSERT INTO cmnt_lang (cmnt_id, lang_knd, cmnt_nm, cmnt_intro, cmnt_welcome) VALUES (?,?,?,?,?)");
          idx = 0;
          pstmt.setString(++idx, opForm.getCmntId());
          pstmt.setString(++idx, opForm.getLangKnd());
          pstmt.setString(++idx, opForm.getCmntNm());
          pstmt.setString(++idx, opForm.getCmntIntro());
          pstmt.setString(++idx, opForm.getCmntWelcome());
          pstmt.executeUpdate();
          pstmt.close();
        }
      }
      
      // Tags are replaced as a whole: every existing tag is deleted before the form's list is
      // inserted.
      pstmt = conn.prepareStatement("DELETE FROM cmnt_tag WHERE cmnt_id=?");
      idx = 0;
      pstmt.setString(++idx, opForm.getCmntId());
      pstmt.executeUpdate();
      pstmt.close();
      
      pstmt = conn.prepareStatement("INSERT INTO cmnt_tag (tag, cmnt_id) VALUES (?,?)");
      // Splits on commas and skips empty tokens, so "a,,b" inserts "a" and "b" and spaces stay in
      // the tag ("a, b" stores " b"). A null tag string throws here and ends as
      // "mm.error.sql.problem".
      StringTokenizer stnz = new StringTokenizer(opForm.getCmntTag(),",");
      while(stnz.hasMoreTokens()) {
        idx = 0;
        pstmt.setString(++idx, stnz.nextToken());
        pstmt.setString(++idx, opForm.getCmntId());
        pstmt.executeUpdate();
      }
      pstmt.close();

      // Board anonymous permissions are recalculated only when the open flag changed, and after
      // the community row already holds the new flag.
      if(isChangedOpenYn) {
        SecurityDAO secDAO = (SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
        secDAO.adjustCafeBoardAnonPermission(opForm.getCmntId(), connCtxt);
      }
      
      // Runs only when a newly uploaded image name was submitted; otherwise the current title
      // image is left alone.
      if(ValidateUtil.isEmpty(opForm.getFileMask())==false) {
        String cafeDirPath = ColaUtil.getCafeEachFullPath(opForm.getRealPath(), opForm.getCmntId());
        // The inherited isPlainFileName check runs before the mask is joined into any path; a
        // failure reuses the "image not found" key.
        if(!isPlainFileName(opForm.getFileMask())) throw new BaseException("cf.error.not.exist.cmnt.img");
        // The upload is expected in the "imsi" subdirectory of the cafe resource area, with the
        // mask as its file name.
        String tmpFilePath = ColaUtil.getCafeEachFullPath(opForm.getRealPath(), "imsi" + System.getProperty("file.separator") + opForm.getFileMask());
        File tmpFile = new File(tmpFilePath);
        // A missing temporary file aborts the method with this key after the database updates
        // above have already run on the connection.
        if(tmpFile.exists()==false) throw new BaseException("cf.error.not.exist.cmnt.img");
        
        // The current image name is stored as the CF1001 decoration preference named tplImg.
        pstmt = conn.prepareStatement("SELECT \"value\" FROM cmnt_deco_pref WHERE cmnt_id=? AND deco_type=? AND name=?");
        idx = 0;
        pstmt.setString(++idx, opForm.getCmntId());
        pstmt.setString(++idx, "CF1001");
        pstmt.setString(++idx, "tplImg");
        rslt = pstmt.executeQuery();
        if(rslt.next()) {
          String oldFileMask = rslt.getString(1);
          if(ValidateUtil.isEmpty(oldFileMask)==false) {
              // Deletes the old image and its thumbnail, which carries a "T" prefix. The boolean
              // results of delete are ignored, so missing files do not stop the method.
              File oldFile = new File(cafeDirPath+System.getProperty("file.separator")+oldFileMask);
              File oldThumbFile = new File(cafeDirPath+System.getProperty("file.separator")+"T"+oldFileMask);
              oldFile.delete();
              oldThumbFile.delete();
          }
        }
        pstmt.close();
        
        // Only an UPDATE is issued; if no CF1001/tplImg row exists for the cafe, the new name is
        // not stored, though the file is still moved.
        pstmt = conn.prepareStatement("UPDATE cmnt_deco_pref SET \"value\"=? WHERE cmnt_id=? AND deco_type=? AND name=?");
        idx = 0;
        pstmt.setString(++idx, opForm.getFileMask());
        pstmt.setString(++idx, opForm.getCmntId());
        pstmt.setString(++idx, "CF1001");
        pstmt.setString(++idx, "tplImg");
        pstmt.executeUpdate();
        pstmt.close();
        
        String imgFilePath = cafeDirPath + System.getProperty("file.separator") + opForm.getFileMask();
        File imgFile = new File(imgFilePath);
        
        // Moves the upload into the cafe directory; the boolean result of renameTo is not checked.
        tmpFile.renameTo(imgFile);
        
        String thumbFilePath = cafeDirPath + System.getProperty("file.separator") + "T" + opForm.getFileMask();
        // Builds the thumbnail from the moved file as "T" plus the mask, passing 108 and 64 to
        // Thumbnailer, so it must run after the rename.
        Thumbnailer thumbnailer = new Thumbnailer(imgFilePath,thumbFilePath,108,64);
        thumbnailer.createThumbnail();
      } 
      
    } catch(BaseException be) {
      // BaseExceptions are rethrown as they are so specific keys such as
      // "cf.error.not.exist.cmnt.img" reach the caller; any other exception is logged and replaced
      // by the generic key.
      if(logger.isErrorEnabled()) {logger.error("SysopDAO.setBaseInfoBase()", be);}
      throw be;
    } catch(Exception e) {
      if(logger.isErrorEnabled()) {logger.error("SysopDAO.setBaseInfoBase()", e);}
      throw new BaseException("mm.error.sql.problem");
    } finally {
      close(rslt);
      close(pstmt);
    }
    
    if(logger.isInfoEnabled()) {logger.info("END::SysopDAO.setBaseInfoBase()");}
  }
  
  /*
   * 카페 공지사항 리스트 출력을 위한 함수
   * @return List 공지사항 담은 리스트
   */
  public List getCafeNoticeList(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
    // Runs a count query and then one page of notices for the cafe page. For each notice it runs
    // another query that loads its title and content in every stored language, not just the form's
    // language.
    if(logger.isInfoEnabled()) {logger.info("BEGIN::SysopDAO.getCafeNoticeList()");}
    
    Connection conn = null;
    PreparedStatement pstmt = null;
    PreparedStatement langPstmt = null;
    ResultSet rslt = null;
    ResultSet langRslt = null;
    StringBuffer sb = new StringBuffer();
    List noticeList = new ArrayList();
    
    try {
      conn = connCtxt.getConnection();
      sb.append("SELECT COUNT(a.notice_id)");
      sb.append(" FROM notice a");
      // page_path holds the page id as text (setCafeNotice stores TO_CHAR(page_id)), and the IN
      // lets it be compared with the numeric page_id of the cafe's "/cafe/url" page.
      sb.append(" WHERE EXISTS (SELECT s1.page_id FROM page s1 WHERE s1.page_id IN (a.page_path) AND s1.path=?)");
      pstmt = conn.prepareStatement(sb.toString());
      pstmt.setString(1, "/cafe/"+opForm.getCmntUrl());
      rslt = pstmt.executeQuery();
      if(rslt.next()) {
        // totalSize is left unchanged if the count query returns no row.
        opForm.setTotalSize(rslt.getInt(1));
      }
      rslt.close();
      pstmt.close();
      
      int srnum = 0;
      int ernum = 0;
      
      // Defaults are written back into the form: page 1 and 10 rows per page.
      if(opForm.getPageNo() == 0) opForm.setPageNo(1);
      if(opForm.getPageSize() == 0) opForm.setPageSize(10);
      // The row window is 1-based. For pageNo 3 and pageSize 10, srnum = 30-10+1 = 21 and ernum =
      // 30. Page 1 gives 1..10, the same as the general formula.
      srnum = (opForm.getPageNo() == 1)?1:(opForm.getPageNo()*opForm.getPageSize()-opForm.getPageSize()+1);
      ernum = srnum + opForm.getPageSize() - 1;
      
      sb.setLength(0);
      sb.append("SELECT ORDERBY_NUM() AS rnum,");
      sb.append(" a.notice_id, a.layout_x, a.layout_y, a.layout_width, a.layout_height, a.is_emergency, a.template, a.principal_id, a.groups, a.system_code,");
      sb.append(" b.code_name, a.page_path, a.start_date, a.end_date, a.upd_user_id, a.reg_date, a.upd_date");
      // The system code's display name comes from codebase group PT/001 in the form's language.
      // The outer join leaves the name null when no code row matches.
      sb.append(" FROM notice a LEFT OUTER JOIN codebase b ON b.system_code='PT' AND code_id='001' AND lang_knd=? AND b.code=a.system_code");
      sb.append(" WHERE EXISTS (SELECT s1.page_id FROM page s1 WHERE s1.page_id IN (a.page_path) AND s1.path=?)");
      // ORDERBY_NUM() numbers the rows after ORDER BY notice_id, and the FOR clause keeps only
      // rows srnum..ernum. Both bounds are ints computed above.
      sb.append(" ORDER BY a.notice_id FOR ORDERBY_NUM() BETWEEN "+srnum+" AND "+ernum);
      pstmt = conn.prepareStatement(sb.toString());
      pstmt.setString(1, opForm.getLangKnd());
      pstmt.setString(2, "/cafe/"+opForm.getCmntUrl());
      rslt = pstmt.executeQuery();
      
      // Prepared once and re-executed for each notice row, so one page of n notices costs n extra
      // queries.
      langPstmt = conn.prepareStatement("SELECT lang_knd, title, content FROM notice_metadata WHERE notice_id=?");

      int idx = 0;
      NoticeVO ntcVO = null;
      NoticeLangVO nlVO = null;
      List nlList = null;
      
      while(rslt.next()){
        ntcVO = new NoticeVO();
        idx = 0;
        // Column indexes follow the SELECT list exactly, from rnum at 1 to upd_date at 18; adding
        // a column to the query means shifting every later index.
        ntcVO.setRnum(rslt.getString(++idx));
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
        // langKnd is taken from the request rather than the row; it is the language used for the
        // code name lookup.
        ntcVO.setLangKnd(opForm.getLangKnd());
        nlList = new ArrayList();
        
        langPstmt.setLong(1, ntcVO.getNoticeId());
        langRslt = langPstmt.executeQuery();
        while(langRslt.next()) {
          nlVO = new NoticeLangVO();
          idx = 0;
          nlVO.setLangKnd(langRslt.getString(++idx));
          nlVO.setTitle(langRslt.getString(++idx));
          nlVO.setContent(langRslt.getString(++idx));
          nlList.add(nlVO);
        }
        ntcVO.setNoticeLangList(nlList);
        
        noticeList.add(ntcVO);
      }
      
    } catch(Exception e) {
      if(logger.isErrorEnabled()) {logger.error("SysopDAO.getCafeNoticeList()", e);}
      throw new BaseException("mm.error.sql.problem");
    } finally {
      // Only the last metadata result set and the shared statements are closed here.
      close(langRslt);
      close(langPstmt);
      close(rslt);
      close(pstmt);
    }
    
    if(logger.isInfoEnabled()) {logger.info("END::SysopDAO.getCafeNoticeList()");}
    return noticeList;
  }
  
  /*
   * 카페 공지사항 관련 등록 수정 삭제.
   */
  public void setCafeNotice(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
    // Dispatches on cmd: "ins" creates a notice plus one metadata row, "upd" rewrites the notice
    // and the form language's metadata, and "del" removes both. Any other cmd does nothing.
    if(logger.isInfoEnabled()) {logger.info("BEGIN::SysopDAO.setCafeNotice()");}
    
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rslt = null;
    int idx = 0;
    StringBuffer sb = new StringBuffer();
    try {
      conn = connCtxt.getConnection();
      
      if("ins".equals(opForm.getCmd())) {
        sb.append("INSERT INTO notice ( notice_id, title, layout_x, layout_y, layout_width, layout_height, is_emergency, template, principal_id, groups,");
        sb.append(" system_code, page_path, start_date, end_date, upd_user_id, reg_date, upd_date )");
        // Layout, emergency, template, principal and group columns are filled with fixed empty or
        // zero literals, and system_code is always 'CF'.
        sb.append(" VALUES (?,?,'','','','',0,'','','',  'CF',");
        // The page id is resolved inside the insert from the CF page at "/cafe/url" and stored as
        // text; with no matching page the sub-select yields null.
        sb.append("       ( SELECT TO_CHAR(page_id) FROM page WHERE system_code='CF' AND path=? ),");
        sb.append(" ?,?,?,?,?)");
        pstmt = conn.prepareStatement(sb.toString());
        idx = 0;
        // The notice key comes from the inherited key generator under "NOTICE" and is reused as
        // the foreign value in the metadata insert below.
        long noticeId = getNextKey("NOTICE");
        pstmt.setLong(++idx, noticeId);
        pstmt.setString(++idx, opForm.getTitle());
        pstmt.setString(++idx, "/cafe/"+opForm.getCmntUrl());
        pstmt.setTimestamp(++idx, new Timestamp(FormatUtil.string2Date(opForm.getStartDate()).getTime()));
        pstmt.setTimestamp(++idx, new Timestamp(FormatUtil.string2Date(opForm.getEndDate()).getTime()));
        pstmt.setString(++idx, opForm.getUpdUserId());
        // reg_date and upd_date are each set from the JVM clock at insert time.
        pstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
        pstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
        pstmt.executeUpdate();
        pstmt.close();
        
        sb.setLength(0);
        sb.append("INSERT INTO notice_metadata (id, notice_id, lang_knd, title, content)");
        // CHAR_TO_CLOB converts the bound string so the content lands in a CLOB column.
        sb.append(" VALUES (?,?,?,?,CHAR_TO_CLOB(?))");
        pstmt = conn.prepareStatement(sb.toString());
        idx = 0;
        long id = getNextKey("NOTICE_METADATA");
        pstmt.setLong(++idx, id);
        pstmt.setLong(++idx, noticeId);
        pstmt.setString(++idx, opForm.getLangKnd());
        // The title is stored both on the notice row and on its language row.
        pstmt.setString(++idx, opForm.getTitle());
        pstmt.setString(++idx, opForm.getContent());
        pstmt.executeUpdate();
        pstmt.close();
        
      } else if("upd".equals(opForm.getCmd())) {
        // Edits the title, the dates and the editor on the notice itself; reg_date keeps its
        // original value.
        sb.append("UPDATE notice SET title=?, start_date=?, end_date=?, upd_user_id=?, upd_date=?");
        sb.append(" WHERE notice_id=?");
        pstmt = conn.prepareStatement(sb.toString());
        idx = 0;
        pstmt.setString(++idx, opForm.getTitle());
        pstmt.setTimestamp(++idx, new Timestamp(FormatUtil.string2Date(opForm.getStartDate()).getTime()));
        pstmt.setTimestamp(++idx, new Timestamp(FormatUtil.string2Date(opForm.getEndDate()).getTime()));
        pstmt.setString(++idx, opForm.getUpdUserId());
        pstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
        pstmt.setLong(++idx, opForm.getNoticeId());
        pstmt.executeUpdate();
        pstmt.close();
        
        sb.setLength(0);
        sb.append("UPDATE notice_metadata SET title=?, content=CHAR_TO_CLOB(?)");
        // Only the metadata row of the form's language is updated; if that language has no row
        // yet, nothing is written for it.
        sb.append(" WHERE notice_id=? AND lang_knd=?");
        pstmt = conn.prepareStatement(sb.toString());
        idx = 0;
        pstmt.setString(++idx, opForm.getTitle());
        pstmt.setString(++idx, opForm.getContent());
        pstmt.setLong(++idx, opForm.getNoticeId());
        pstmt.setString(++idx, opForm.getLangKnd());
        pstmt.executeUpdate();
        pstmt.close();
        
      } else if("del".equals(opForm.getCmd())) {
        // Language rows are deleted before the notice row, removing the child rows first.
        sb.append("DELETE FROM notice_metadata");
        sb.append(" WHERE notice_id=?");
        pstmt = conn.prepareStatement(sb.toString());
        idx = 0;
        pstmt.setLong(++idx, opForm.getNoticeId());
        pstmt.executeUpdate();
        pstmt.close();
        
        pstmt = conn.prepareStatement("DELETE FROM notice WHERE notice_id=?");
        idx = 0;
        pstmt.setLong(++idx, opForm.getNoticeId());
        pstmt.executeUpdate();
      }
      
    } catch (Exception e) {
      if(logger.isErrorEnabled()) {logger.error("SysopDAO.setCafeNotice()", e);}
      throw new BaseException("mm.error.sql.problem");
    } finally {
      close(rslt);
      close(pstmt);
    }
    
    if(logger.isInfoEnabled()) {logger.info("END::SysopDAO.setCafeNotice()");}
    
  }
  
  /*
   * 카페 메뉴관리의 가입회원 관리 리스트.
   */
  public List getSysopMmbrList(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
    // Builds one shared FROM/WHERE pair and runs a count query and a page query with it. cmd
    // selects the member set and the extra columns: "all" (active members with visit/post counts),
    // "gup" (members meeting grade-up thresholds), "inv" (pending states) or "rsgn" (resignation
    // states).
    logger.info("BEGIN::SysopDAO.getSysopMmbrList()");
    
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rslt = null;
    ArrayList mmbrList = new ArrayList();
    StringBuffer sb = new StringBuffer();

    try {
      conn = connCtxt.getConnection();
      
      StringBuffer sbFrom = new StringBuffer();
      // The FROM part is shared by both queries; the page query later appends a security_principal
      // join to it.
      sbFrom.append(" cmnt_mmbr a");
      sbFrom.append(" JOIN userpass b ON b.user_id=a.user_id");
      
      StringBuffer sbWhere = new StringBuffer();
      // sbWhere 의 바인드 값 (cmnt_id 다음 순서)
      List<String> whereParams = new ArrayList<String>();
      if(ValidateUtil.isEmpty(opForm.getSrchKey())==false) {
        if("A".equals(opForm.getSrchType())) {
          sbWhere.append(" AND a.user_nick LIKE ?");
          whereParams.add(opForm.getSrchKey()+"%");
        } else if("I".equals(opForm.getSrchType())) {
          sbWhere.append(" AND a.user_id LIKE ?");
          whereParams.add(opForm.getSrchKey()+"%");
        } else if("N".equals(opForm.getSrchType())) {
          sbWhere.append(" AND b.nm_kor LIKE ?");
          whereParams.add(opForm.getSrchKey()+"%");
        }
      }
      
      if("all".equals(opForm.getCmd())) {
        // An empty grade or "ALL" lists every active member (state '20'); any other value also
        // filters by mmbr_grd. "gup" applies the same filter here.
        if(ValidateUtil.isEmpty(opForm.getSrchGrd())==false && "ALL".equals(opForm.getSrchGrd())==false) {
          sbWhere.append(" AND a.state_flag='20' AND a.mmbr_grd=?");
          whereParams.add(opForm.getSrchGrd());
        } else {
          sbWhere.append(" AND a.state_flag='20'");
        }
      } else if("gup".equals(opForm.getCmd())) {
        if(ValidateUtil.isEmpty(opForm.getSrchGrd())==false && "ALL".equals(opForm.getSrchGrd())==false) {
          sbWhere.append(" AND a.state_flag='20' AND a.mmbr_grd=?");
          whereParams.add(opForm.getSrchGrd());
        } else {
          sbWhere.append(" AND a.state_flag='20'");
        }
      } else if("inv".equals(opForm.getCmd())) {
        if(ValidateUtil.isEmpty(opForm.getSrchState())==false && "ALL".equals(opForm.getSrchState())==false) {
          // For "inv", a specific state is matched exactly; otherwise states 10, 12, 21, 22 and 23
          // are listed. "rsgn" uses 40, 50 and 51. An unknown cmd adds no state filter.
          sbWhere.append(" AND a.state_flag=?");
          whereParams.add(opForm.getSrchState());
        } else {
          sbWhere.append(" AND (a.state_flag IN ('10','12','21','22','23'))");
        }
      } else if("rsgn".equals(opForm.getCmd())) {
        if(ValidateUtil.isEmpty(opForm.getSrchState())==false && "ALL".equals(opForm.getSrchState())==false) {
          sbWhere.append(" AND a.state_flag=?");
          whereParams.add(opForm.getSrchState());
        } else {
          sbWhere.append(" AND (a.state_flag IN ('40','50','51'))");
        }
      }

      
      if("gup".equals(opForm.getCmd())) {
        // For "gup" the count wraps an inner query that computes, per member, page visits to
        // "/cafe/url" in the last six months, posts and memos on boards whose id starts with the
        // cafe id.
        sb.append("SELECT COUNT(r0.cmnt_id) FROM ( ");
        sb.append("SELECT a.cmnt_id, a.mmbr_grd");
        sb.append(", (SELECT COUNT(time_stamp) FROM page_statistics d WHERE d.time_stamp>=ADD_MONTHS(SYSDATE,-6) AND d.user_id=a.user_id AND d.path='/cafe/"+opForm.getCmntUrl()+"') visit_cnt");
        sb.append(", (SELECT COUNT(board_id) FROM bltn_cafe e WHERE e.board_id LIKE '"+opForm.getCmntId()+"%' AND e.user_id=a.user_id) bltn_cnt");
        sb.append(", (SELECT COUNT(board_id) FROM bltn_cafe_memo f WHERE f.board_id LIKE '"+opForm.getCmntId()+"%' AND f.user_id=a.user_id) memo_cnt");
      } else {
        sb.append("SELECT count(a.cmnt_id)");
      }
      sb.append(" FROM"+sbFrom.toString());
      sb.append(" WHERE a.cmnt_id=?");
      sb.append(sbWhere.toString());
      
      if("gup".equals(opForm.getCmd())) {
        // The join on grade_cd '/cmntId/grade' keeps only grades that have a cmnt_grdup row. A
        // member passes only if every count reaches its threshold, and NVL turns a null threshold
        // into 0 so that condition always passes.
        sb.append(") r0 JOIN cmnt_grdup gup ON gup.grade_cd='/'||r0.cmnt_id||'/'||r0.mmbr_grd");
        sb.append(" WHERE r0.visit_cnt >= NVL(gup.visit_cnt,0) AND r0.bltn_cnt >= NVL(gup.bltn_cnt,0) AND r0.memo_cnt >= NVL(gup.memo_cnt,0)");
      }
      
      pstmt = conn.prepareStatement(sb.toString());
      // Bind order is fixed: cmnt_id is always parameter 1 and the collected search values follow
      // from 2 in the order their clauses were appended.
      pstmt.setString(1, opForm.getCmntId());
      for(int i=0; i<whereParams.size(); i++) pstmt.setString(i+2, whereParams.get(i));
      rslt = pstmt.executeQuery();
      if(rslt.next()) {
        opForm.setTotalSize(rslt.getInt(1));
      }
      
      rslt.close();
      pstmt.close();
      
      int srnum = 0;
      int ernum = 0;
      // Defaults (page 1, size 10) are written back to the form; for pageNo 2 and size 10 the
      // window is 11..20.
      if(opForm.getPageNo() == 0) opForm.setPageNo(1);
      if(opForm.getPageSize() == 0) opForm.setPageSize(10);
      srnum = (opForm.getPageNo() == 1)?1:(opForm.getPageNo()*opForm.getPageSize()-opForm.getPageSize()+1);
      ernum = srnum + opForm.getPageSize() - 1;
      
      // "listAll" returns every counted row in one window; with totalSize 0 the window BETWEEN 1
      // AND 0 returns nothing.
      if("listAll".equals(opForm.getAct())){
        srnum = 1;
        ernum = opForm.getTotalSize();
      }
      
      // Added only after the count query was built, so the count does not require a matching group
      // principal while the page query does.
      sbFrom.append(" JOIN security_principal c ON c.principal_type='g' AND c.short_path='/'||a.cmnt_id||'/'||a.mmbr_grd");
      // The sort column and direction are concatenated into ORDER BY, so they are checked first.
      // The column must be an identifier with at most one qualifier ("a.reg_datim" passes,
      // "reg_datim desc" fails), and the direction must be ASC or DESC in any case.
      if(!ValidateUtil.isEmpty(opForm.getSortColumn()) && !opForm.getSortColumn().matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?")) throw new BaseException("mm.error.sql.problem");
      if(!ValidateUtil.isEmpty(opForm.getSortMethod()) && !opForm.getSortMethod().matches("(?i)ASC|DESC")) throw new BaseException("mm.error.sql.problem");
      
      sb.setLength(0);
      sb.append("SELECT r1.* FROM (");
      // "gup" and sorting by a computed count wrap the select as r0 so ORDER BY can use the
      // visit_cnt, bltn_cnt and memo_cnt aliases. Other sorts use a flat select.
      if("gup".equals(opForm.getCmd())) {
        sb.append("SELECT ORDERBY_NUM() AS rnum, r0.* FROM ( ");
        sb.append(" SELECT ");
      } else if("visit_cnt".equals(opForm.getSortColumn()) || "bltn_cnt".equals(opForm.getSortColumn()) || "memo_cnt".equals(opForm.getSortColumn())) {
        sb.append("SELECT ORDERBY_NUM() AS rnum, r0.* FROM ( ");
        sb.append(" SELECT ");
      } else {
        sb.append(" SELECT ORDERBY_NUM() AS rnum,");
      }
      sb.append(" a.cmnt_id, a.user_id, b.nm_kor, a.user_nick, a.mmbr_grd, c.principal_name, a.state_flag, a.reg_datim, a.last_access");
      if("all".equals(opForm.getCmd()) || "gup".equals(opForm.getCmd())) {
        // Visit and post counts are selected only for "all" and "gup", and memo counts only for
        // "gup"; the reading loop below follows the same conditions.
        sb.append(", (SELECT COUNT(time_stamp) FROM page_statistics d WHERE d.time_stamp>=ADD_MONTHS(SYSDATE,-6) AND d.user_id=a.user_id AND d.path='/cafe/"+opForm.getCmntUrl()+"') visit_cnt");
        sb.append(", (SELECT COUNT(board_id) FROM bltn_cafe e WHERE e.board_id LIKE '"+opForm.getCmntId()+"%' AND e.user_id=a.user_id) bltn_cnt");
      }
      if("gup".equals(opForm.getCmd())) {
        sb.append(", (SELECT COUNT(board_id) FROM bltn_cafe_memo f WHERE f.board_id LIKE '"+opForm.getCmntId()+"%' AND f.user_id=a.user_id) memo_cnt");
      }
      if("rsgn".equals(opForm.getCmd())) {
        sb.append(", a.state_code, a.state_desc, a.state_datim");
      }
      sb.append(" FROM"+sbFrom.toString());
      sb.append(" WHERE a.cmnt_id=?"+sbWhere.toString());
      
      if("gup".equals(opForm.getCmd())) {
        sb.append(") r0 JOIN cmnt_grdup gup ON gup.grade_cd='/'||r0.cmnt_id||'/'||r0.mmbr_grd");
        sb.append(" WHERE r0.visit_cnt >= NVL(gup.visit_cnt,0) AND r0.bltn_cnt >= NVL(gup.bltn_cnt,0) AND r0.memo_cnt >= NVL(gup.memo_cnt,0)");
        if(!ValidateUtil.isEmpty(opForm.getSortColumn()) && opForm.getSortColumn().startsWith("a.")) {
          // Inside r0 the columns are no longer qualified by a, so "a.user_nick" becomes
          // "user_nick" and is then prefixed "r0.". This change is written back into the form's
          // sortColumn.
          opForm.setSortColumn(opForm.getSortColumn().substring(2));
        }
        sb.append(" ORDER BY "+(ValidateUtil.isEmpty(opForm.getSortColumn())?"r0.reg_datim":("r0."+opForm.getSortColumn()))+(ValidateUtil.isEmpty(opForm.getSortMethod())?" DESC":(" "+opForm.getSortMethod())));
      } else if("visit_cnt".equals(opForm.getSortColumn()) || "bltn_cnt".equals(opForm.getSortColumn()) || "memo_cnt".equals(opForm.getSortColumn())) {
        sb.append(") r0");
        sb.append(" ORDER BY "+(ValidateUtil.isEmpty(opForm.getSortColumn())?"r0.reg_datim":("r0."+opForm.getSortColumn()))+(ValidateUtil.isEmpty(opForm.getSortMethod())?" DESC":(" "+opForm.getSortMethod())));
      } else {
        // Without a sort column the newest registrations come first (reg_datim DESC).
        sb.append(" ORDER BY "+(ValidateUtil.isEmpty(opForm.getSortColumn())?"a.reg_datim":(opForm.getSortColumn()))+(ValidateUtil.isEmpty(opForm.getSortMethod())?" DESC":(" "+opForm.getSortMethod())));
      }
      // The outer r1 filters on the rnum produced inside, so the page window applies after sorting
      // and, for "gup", after the threshold filter.
      sb.append(" ) r1 WHERE r1.rnum BETWEEN "+srnum+" AND "+ernum);
      pstmt = conn.prepareStatement(sb.toString());     
      pstmt.setString(1, opForm.getCmntId());
      // The same bind sequence as the count query is repeated, because the WHERE text is
      // identical.
      for(int i=0; i<whereParams.size(); i++) pstmt.setString(i+2, whereParams.get(i));
      rslt = pstmt.executeQuery();
      int resultSize = 0;
      CmntMmbrVO mmbrVO = null;
      
      while(rslt.next()){
        resultSize++;
        mmbrVO = new CmntMmbrVO();
        // Columns are read by name, so the different select shapes for each cmd need no index
        // bookkeeping.
        mmbrVO.setUserId(rslt.getString("user_id"));
        mmbrVO.setNmKor(rslt.getString("nm_kor"));
        mmbrVO.setUserNick(rslt.getString("user_nick"));
        mmbrVO.setMmbrGrd(rslt.getString("mmbr_grd"));
        mmbrVO.setMmbrGrdNm(rslt.getString("principal_name"));
        mmbrVO.setStateFlag(rslt.getString("state_flag"));
        mmbrVO.setRegDatim(rslt.getTimestamp("reg_datim"));
        mmbrVO.setLastAccess(rslt.getTimestamp("last_access"));
        if("all".equals(opForm.getCmd()) || "gup".equals(opForm.getCmd())) {
          mmbrVO.setVisitCnt(rslt.getInt("visit_cnt"));
          mmbrVO.setBltnCnt(rslt.getInt("bltn_cnt"));
        }
        if("gup".equals(opForm.getCmd())) {
          mmbrVO.setMemoCnt(rslt.getInt("memo_cnt"));
        }
        if("rsgn".equals(opForm.getCmd())) {
          mmbrVO.setStateCode(rslt.getString("state_code"));
          mmbrVO.setStateDesc(rslt.getString("state_desc"));
          mmbrVO.setStateDatim(rslt.getTimestamp("state_datim"));
        }
        if("inv".equals(opForm.getCmd())) {
          // State names are looked up through the form's getCDBun code bundle: group CO/907 for
          // the state flag, and for "rsgn" also CO/925 for the state code.
          mmbrVO.setStateFlagNm(opForm.getCDBun().getCodeName("CO", "907", mmbrVO.getStateFlag()));
        } else if("rsgn".equals(opForm.getCmd())) {
          mmbrVO.setStateFlagNm(opForm.getCDBun().getCodeName("CO", "907", mmbrVO.getStateFlag()));
          mmbrVO.setStateCodeNm(opForm.getCDBun().getCodeName("CO", "925", mmbrVO.getStateCode()));
        }

        mmbrList.add(mmbrVO);
      }
      // resultSize is the number of rows on this page, not the total; totalSize holds the total.
      opForm.setResultSize(resultSize);
      
    } catch (Exception e) {
      logger.error("SysopDAO.getSysopMmbrList()", e);
      throw new BaseException("mm.error.sql.problem");
    } finally {
      close(rslt);
      close(pstmt);
    }
    
    logger.info("END::SysopDAO.getSysopMmbrList()");
    return mmbrList;
  }
  
  /*
   * 가입자 상태 변화.
   */
  public void setSysopMmbrChangeState(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
    // For each comma-separated user id it checks the member's current state against the requested
    // transition and then updates the state. At the end it recomputes the community's active
    // member total. Users updated before a failing check stay updated on the connection.
    if(logger.isInfoEnabled()) {logger.info("BEGIN::SysopDAO.setRegMmbrChangeState()");}
    
    Connection conn = null;
    PreparedStatement pstmt = null;
    PreparedStatement selPstmt = null;
    ResultSet rslt = null;
    int idx = 0;
    try {
      conn = connCtxt.getConnection();
      // Prepared once and reused to read each user's current state before the update.
      selPstmt = conn.prepareStatement("SELECT state_flag FROM cmnt_mmbr WHERE cmnt_id=? AND user_id=?");
      
      if("rsgn".equals(opForm.getCmd())) {
        // For "rsgn" every listed member goes back to active: the update binds '20' and clears
        // state code and description.
        pstmt = conn.prepareStatement("UPDATE cmnt_mmbr SET state_flag=?, state_code=NULL, state_desc=NULL, state_datim=SYS_DATETIME WHERE cmnt_id=? AND user_id=?");
      } else {
        // Targets 21, 23, 40 and 51 also store a state code and description. Every other target
        // updates only the flag and its timestamp.
        if("21".equals(opForm.getStateFlag()) || "23".equals(opForm.getStateFlag()) || "40".equals(opForm.getStateFlag()) || "51".equals(opForm.getStateFlag()) ) {
          pstmt = conn.prepareStatement("UPDATE cmnt_mmbr SET state_flag=?, state_code=?, state_desc=?, state_datim=SYS_DATETIME WHERE cmnt_id=? AND user_id=?");
        } else {
          pstmt = conn.prepareStatement("UPDATE cmnt_mmbr SET state_flag=?, state_datim=SYS_DATETIME WHERE cmnt_id=? AND user_id=?");
        }
      }
      
      if(ValidateUtil.isEmpty(opForm.getUserId())==false) {
        // Empty tokens are skipped, so "u1,,u2" processes u1 and u2. An empty userId skips the
        // loop and only the total is recomputed.
        StringTokenizer stnz = new StringTokenizer(opForm.getUserId(), ",");
        while(stnz.hasMoreTokens()) {
          String userId = stnz.nextToken();

          idx = 0;
          selPstmt.setString(++idx, opForm.getCmntId());
          selPstmt.setString(++idx, userId);
          rslt = selPstmt.executeQuery();
          // With no membership row no transition check runs, and the UPDATE below affects zero
          // rows.
          if(rslt.next()) {
            if("rsgn".equals(opForm.getCmd())) {
              // In "rsgn" the form's flag (40, 50 or 51) must equal the member's current state,
              // otherwise the matching "cf.info.state.flag.not.*" key is thrown.
              if("40".equals(opForm.getStateFlag())) {
                if(!"40".equals(rslt.getString(1))) throw new BaseException("cf.info.state.flag.not.40");
              } else if("50".equals(opForm.getStateFlag())) {
                if(!"50".equals(rslt.getString(1))) throw new BaseException("cf.info.state.flag.not.50");
              } else if("51".equals(opForm.getStateFlag())) {
                if(!"51".equals(rslt.getString(1))) throw new BaseException("cf.info.state.flag.not.51");
              }
            } else {
              // Allowed transitions: 20 only from 10 or 21, 21 only from 10, 22 only from 12 or
              // 23, 23 only from 12. Other targets are not checked.
              if("20".equals(opForm.getStateFlag())) {
                if(!"10".equals(rslt.getString(1)) && !"21".equals(rslt.getString(1))) throw new BaseException("cf.info.state.flag.not.10.21");
              } else if("21".equals(opForm.getStateFlag())) {
                if(!"10".equals(rslt.getString(1))) throw new BaseException("cf.info.state.flag.not.10");
              } else if("22".equals(opForm.getStateFlag())) {
                if(!"12".equals(rslt.getString(1)) && !"23".equals(rslt.getString(1))) throw new BaseException("cf.info.state.flag.not.12.22");
              } else if("23".equals(opForm.getStateFlag())) {
                if(!"12".equals(rslt.getString(1))) throw new BaseException("cf.info.state.flag.not.12");
              }
            }
          }
          
          // Bind positions depend on the statement chosen above. For target 21 the order is flag,
          // code, description, cmnt_id, user_id (five values); for target 20 it is flag, cmnt_id,
          // user_id.
          idx = 0;
          if("rsgn".equals(opForm.getCmd())) {
            pstmt.setString(++idx,  "20");
          } else {
            pstmt.setString(++idx, opForm.getStateFlag());
            if("21".equals(opForm.getStateFlag()) || "23".equals(opForm.getStateFlag()) || "40".equals(opForm.getStateFlag()) || "51".equals(opForm.getStateFlag())) {
              pstmt.setString(++idx, opForm.getStateCode());
              pstmt.setString(++idx, opForm.getStateDesc());
            }
          }
          
          pstmt.setString(++idx, opForm.getCmntId());
          pstmt.setString(++idx, userId);
          pstmt.executeUpdate();
        }
      }
      // The update statement is closed here because pstmt is reassigned for the recount.
      close(pstmt);
      
      // mmbr_tot is recomputed from the table, counting rows in state '20', instead of being
      // adjusted by the number of changed rows.
      pstmt = conn.prepareStatement("UPDATE community SET mmbr_tot=(SELECT COUNT(cmnt_id) FROM cmnt_mmbr WHERE cmnt_id=? AND state_flag='20') WHERE cmnt_id=?");
      idx = 0;
      pstmt.setString(++idx, opForm.getCmntId());
      pstmt.setString(++idx, opForm.getCmntId());
      pstmt.executeUpdate();
    } catch(BaseException be) {
      if(logger.isErrorEnabled()) {logger.error("SysopDAO.setRegMmbrChangeState()", be);}
      throw be;
    } catch(Exception e) {
      if(logger.isErrorEnabled()) {logger.error("SysopDAO.setRegMmbrChangeState()", e);}
      throw new BaseException("mm.error.sql.problem");
    } finally {
      close(rslt);
      close(pstmt);
      close(selPstmt);
    }
    
    if(logger.isInfoEnabled()) {logger.info("END::SysopDAO.setRegMmbrChangeState()");}
  }
  
  /*
   * 정회원 리스트 호출.
   */
  public List getBoardSysopMmbrList(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
    // Lists active members for a picker and returns CodebaseVO pairs, with code holding user_id
    // and codeName holding user_nick.
    logger.info("BEGIN::SysopDAO.getBoardSysopMmbrList()");
    
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rslt = null;
    StringBuffer sb = new StringBuffer();
    List mmbrList = new ArrayList();
    int idx = 0;
    int srnum = 0;
    int ernum = 0;
    // Paging defaults to page 1 with 5 rows and is written back to the form; page 2 gives rows
    // 6..10.
    if(opForm.getPageNo() == 0) opForm.setPageNo(1);
    if(opForm.getPageSize() == 0) opForm.setPageSize(5);
    srnum = (opForm.getPageNo() == 1)?1:(opForm.getPageNo()*opForm.getPageSize()-opForm.getPageSize()+1);
    ernum = srnum + opForm.getPageSize() - 1;
    
    try {
      conn = connCtxt.getConnection();
      sb.append("SELECT COUNT(user_id)");
      sb.append(" FROM cmnt_mmbr");
      sb.append(" WHERE cmnt_id=?");
      // These searches match anywhere in the value ("%x%"), unlike the prefix search in
      // getSysopMmbrList.
      if(ValidateUtil.isEmpty(opForm.getSrchUserId()) == false) {
        sb.append(" AND user_id LIKE ?");
      }
      if(ValidateUtil.isEmpty(opForm.getSrchUserNick()) == false) {
        sb.append(" AND user_nick LIKE ?");
      }
      sb.append(" AND state_flag='20'");
      pstmt = conn.prepareStatement(sb.toString());
      idx = 0;
      pstmt.setString(++idx, opForm.getCmntId());
      // Binds follow the order in which the clauses were appended: cmnt_id, then the id pattern,
      // then the nickname pattern. Each is present only when its search value is non-empty.
      if(ValidateUtil.isEmpty(opForm.getSrchUserId()) == false) pstmt.setString(++idx, "%"+opForm.getSrchUserId()+"%");
      if(ValidateUtil.isEmpty(opForm.getSrchUserNick()) == false) pstmt.setString(++idx, "%"+opForm.getSrchUserNick()+"%");
      rslt = pstmt.executeQuery();
      if(rslt.next()) {
        opForm.setTotalSize(rslt.getInt(1));
      }
      rslt.close();
      pstmt.close();
      
      sb.setLength(0);
      sb.append("SELECT user_id, user_nick");
      sb.append(" FROM cmnt_mmbr");
      sb.append(" WHERE cmnt_id=?");
      if(ValidateUtil.isEmpty(opForm.getSrchUserId()) == false) {
        sb.append(" AND user_id LIKE ?");
      }
      if(ValidateUtil.isEmpty(opForm.getSrchUserNick()) == false) {
        sb.append(" AND user_nick LIKE ?");
      }
      sb.append(" AND state_flag='20'");
      // Sorted by nickname before ORDERBY_NUM picks the window.
      sb.append(" ORDER BY user_nick FOR ORDERBY_NUM() BETWEEN "+srnum+" AND "+ernum);
      pstmt = conn.prepareStatement(sb.toString());
      idx = 0;
      pstmt.setString(++idx, opForm.getCmntId());
      if(ValidateUtil.isEmpty(opForm.getSrchUserId()) == false) pstmt.setString(++idx, "%"+opForm.getSrchUserId()+"%");
      if(ValidateUtil.isEmpty(opForm.getSrchUserNick()) == false) pstmt.setString(++idx, "%"+opForm.getSrchUserNick()+"%");
      rslt = pstmt.executeQuery();
      while(rslt.next()) {
        CodebaseVO cdVO = new CodebaseVO();
        idx = 0;
        cdVO.setCode(rslt.getString(++idx));
        cdVO.setCodeName(rslt.getString(++idx));
        mmbrList.add(cdVO);
      }
    } catch (Exception e) {
      logger.error("SysopDAO.getBoardSysopMmbrList()", e);
      throw new BaseException("mm.error.sql.problem");
    } finally {
      close(rslt);
      close(pstmt);
    }
    logger.info("END::SysopDAO.getBoardSysopMmbrList()");
    return mmbrList;
  }
  
  /*
   * 카페 회원등급 설정.
   */
  public void setCmntGrade(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
    // Parses gradeNm as comma-separated "shortGrade:command:name" entries. "upd" renames an
    // existing group principal or creates one together with permission rows on every cafe board,
    // and "del" removes the principal and its permissions. Commands other than upd and del are
    // ignored.
    if(logger.isInfoEnabled()) {logger.info("BEGIN::SysopDAO.setCmntGrade()");}
    
    Connection conn = null;
    PreparedStatement selPstmt = null;
    PreparedStatement updPstmt = null;
    PreparedStatement insPstmt = null;
    PreparedStatement insPmsnPstmt = null;
    PreparedStatement selBrdPstmt = null;
    PreparedStatement delPstmt = null;
    PreparedStatement delPmsnPstmt = null;
    ResultSet rslt = null;
    ResultSet brdRslt = null;
    int idx = 0;
    StringBuffer sb = new StringBuffer();
    
    try {
      conn = connCtxt.getConnection();
      
      // All statements are prepared before the loop and re-bound for each entry.
      selPstmt = conn.prepareStatement("SELECT COUNT(principal_id) FROM security_principal WHERE principal_type='g' AND short_path=?");
      
      sb.setLength(0);
      sb.append("INSERT INTO security_principal ");
      // Positional insert with seven placeholders, bound at principal id, parent id, short path,
      // full path, name, description and the literal "511".
      sb.append("SELECT ?,?,'g','com.nortedor.enview.security.internalGradePrincipalImpl',0,1,0,?,?,?,'','','',0,?,?,'','',SYS_DATETIME,SYS_DATETIME");
      insPstmt = conn.prepareStatement(sb.toString());
      
      // Each permission row binds a new key, the principal id, the board name, the board id and
      // 511; the res_type literal 5 is also what delPmsnPstmt matches.
      insPmsnPstmt = conn.prepareStatement("INSERT INTO security_permission SELECT ?,?,?,?,5,?,1,SYS_DATETIME,SYS_DATETIME");
      
      selBrdPstmt = conn.prepareStatement("SELECT board_id, board_nm FROM board_lang WHERE board_id LIKE ?");
      
      updPstmt = conn.prepareStatement("UPDATE security_principal SET principal_name=? WHERE principal_type='g' AND short_path=?");
      
      delPmsnPstmt = conn.prepareStatement("DELETE FROM security_permission WHERE res_type=5 AND principal_id=(SELECT principal_id FROM security_principal WHERE principal_type='g' AND short_path=?)");
      delPstmt = conn.prepareStatement("DELETE FROM security_principal WHERE principal_type='g' AND short_path=?");
      
      if(ValidateUtil.isEmpty(opForm.getGradeNm())==false) {
        com.nortedor.enboard.dao.SecurityDAO secDAO = (com.nortedor.enboard.dao.SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Security");
        // The top grade id of system "CF" is fetched once and used as the parent of every
        // principal created in this call.
        long topGradeId = secDAO.getTopGradeId("CF", connCtxt);
        
        StringTokenizer stnzOuter = new StringTokenizer(opForm.getGradeNm(), ",");
        while(stnzOuter.hasMoreTokens()) {
          String tokenOuter = stnzOuter.nextToken();
          if(ValidateUtil.isEmpty(tokenOuter)) throw new BaseException("cf.error.gradeNm.fail");
          
          StringTokenizer stnz = new StringTokenizer(tokenOuter, ":");
          // StringTokenizer drops empty tokens, so every entry needs three non-empty parts.
          // "3:upd:Regular" works, but "4:del:" has only two tokens and fails with
          // "cf.error.gradeNm.fail", so a delete still needs a placeholder name.
          if(stnz.countTokens()!=3) throw new BaseException("cf.error.gradeNm.fail");

          String shortGrd = stnz.nextToken();
          String command = stnz.nextToken();
          String gradeNm = stnz.nextToken();
          if(ValidateUtil.isEmpty(shortGrd) || ValidateUtil.isEmpty(command)) throw new BaseException("cf.error.gradeNm.fail");
          // For cafe C001 and short grade "3", the grade code is "/C001/3"; the same code is both
          // the short path and the full path of a new principal.
          String gradeCd = "/"+opForm.getCmntId()+"/"+shortGrd;
          
          if("upd".equals(command)) {
            if(ValidateUtil.isEmpty(gradeNm)) throw new BaseException("cf.error.gradeNm.fail");
            
            idx = 0;
            selPstmt.setString(++idx, gradeCd);
            rslt = selPstmt.executeQuery();
            if(rslt.next()) {
              // A count above 0 means the group already exists and is only renamed; otherwise a
              // new principal is created.
              if(rslt.getInt(1)>0) {
                idx = 0;
                updPstmt.setString(++idx, gradeNm);
                updPstmt.setString(++idx, gradeCd);
                updPstmt.executeUpdate();
              } else {
                idx = 0;
                long prinId = getNextKey("SECURITY_PRINCIPAL");
                insPstmt.setLong(++idx, prinId);
                insPstmt.setLong(++idx, topGradeId);
                insPstmt.setString(++idx, gradeCd);
                insPstmt.setString(++idx, gradeCd);
                insPstmt.setString(++idx, gradeNm);
                insPstmt.setString(++idx, "GRADE OF '"+opForm.getCmntId()+"'");
                insPstmt.setString(++idx, "511");
                insPstmt.executeUpdate();
                
                // Boards are found by a board_id prefix of the cafe id; each match gets a
                // permission row for the new principal.
                selBrdPstmt.setString(1, opForm.getCmntId()+"%");
                brdRslt = selBrdPstmt.executeQuery();
                while(brdRslt.next()) {
                  idx = 0;
                  insPmsnPstmt.setLong(++idx, getNextKey("SECURITY_PERMISSION"));
                  insPmsnPstmt.setLong(++idx, prinId);
                  insPmsnPstmt.setString(++idx, brdRslt.getString("board_nm"));
                  insPmsnPstmt.setString(++idx, brdRslt.getString("board_id"));
                  insPmsnPstmt.setInt(++idx, 511);
                  insPmsnPstmt.executeUpdate();
                }
                brdRslt.close();
              }
            }
          } else if("del".equals(command)) {
            // Permissions go first because their delete finds principal_id through
            // security_principal; deleting the principal first would leave those rows unmatched.
            delPmsnPstmt.setString(1, gradeCd);
            delPmsnPstmt.executeUpdate();
            delPstmt.setString(1, gradeCd);
            delPstmt.executeUpdate();
          }
        }
      } 
    } catch (BaseException be) {
      if(logger.isErrorEnabled()) {logger.error("SysopDAO.setCmntGrade()", be);}
      throw be;
    } catch (Exception e) {
      if(logger.isErrorEnabled()) {logger.error("SysopDAO.setCmntGrade()", e);}
      throw new BaseException("mm.error.sql.problem");
    } finally {
      close(rslt);
      close(brdRslt);
      close(selPstmt);
      close(updPstmt);
      close(insPstmt);
      close(delPstmt);
      close(insPmsnPstmt);
      close(selBrdPstmt);
      close(delPmsnPstmt);
    }
    
    if(logger.isInfoEnabled()) {logger.info("END::SysopDAO.setCmntGrade()");}
  }
  
  /*
   * 카페 등업조건 설정.
   */
  public void setCmntGrdup(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
    // Parses gradeCd as comma-separated "shortGrade:command:bltnCnt:memoCnt:visitCnt:upKind"
    // entries and upserts or deletes cmnt_grdup rows. These are the thresholds that
    // getSysopMmbrList applies for "gup".
    if(logger.isInfoEnabled()) {logger.info("BEGIN::SysopDAO.setCmntGrdup()");}
    
    Connection conn = null;
    PreparedStatement selPstmt = null;
    PreparedStatement insPstmt = null;
    PreparedStatement updPstmt = null;
    PreparedStatement delPstmt = null;
    ResultSet rslt = null;
    int idx = 0;
    
    try {
      conn = connCtxt.getConnection();
      
      selPstmt = conn.prepareStatement("SELECT COUNT(grade_cd) FROM cmnt_grdup WHERE grade_cd=?");
      // Positional insert: the table's columns must be ordered grade_cd, up_kind, bltn_cnt,
      // memo_cnt, visit_cnt.
      insPstmt = conn.prepareStatement("INSERT INTO cmnt_grdup SELECT ?,?,?,?,?");
      updPstmt = conn.prepareStatement("UPDATE cmnt_grdup SET up_kind=?, bltn_cnt=?, memo_cnt=?, visit_cnt=? WHERE grade_cd=?");
      delPstmt = conn.prepareStatement("DELETE FROM cmnt_grdup WHERE grade_cd=?");
      
      if(ValidateUtil.isEmpty(opForm.getGradeCd())==false) {
        StringTokenizer stnzOuter = new StringTokenizer(opForm.getGradeCd(), ",");
        while(stnzOuter.hasMoreTokens()) {
          String tokenOuter = stnzOuter.nextToken();
          if(ValidateUtil.isEmpty(tokenOuter)) throw new BaseException("cf.error.grdup.request.fail");
          
          StringTokenizer stnz = new StringTokenizer(tokenOuter, ":");
          // Exactly six non-empty tokens are required even for "del"; for example "2:upd:10:5:3:A"
          // updates "/cmntId/2" to 10 posts, 5 memos and 3 visits with kind A.
          if(stnz.countTokens()!=6) throw new BaseException("cf.error.grdup.request.fail");
          
          String shortGrd = stnz.nextToken();
          String command = stnz.nextToken();
          String bltnCnt = stnz.nextToken();
          String memoCnt = stnz.nextToken();
          String visitCnt = stnz.nextToken();
          String upKind = stnz.nextToken();
          if(ValidateUtil.isEmpty(shortGrd) || ValidateUtil.isEmpty(command)) throw new BaseException("cf.error.grdup.request.fail");
          String gradeCd = "/"+opForm.getCmntId()+"/"+shortGrd;
          
          if("upd".equals(command)) {
            if(ValidateUtil.isEmpty(bltnCnt) || ValidateUtil.isEmpty(memoCnt) || ValidateUtil.isEmpty(visitCnt) || ValidateUtil.isEmpty(upKind)) throw new BaseException("cf.error.grdup.request.fail");
            
            idx = 0;
            selPstmt.setString(++idx, gradeCd);
            rslt = selPstmt.executeQuery();
            if(rslt.next()) {
              if(rslt.getInt(1)>0) {
                idx = 0;
                updPstmt.setString(++idx, upKind);
                // Non-numeric counts make parseInt throw, which ends as "mm.error.sql.problem".
                updPstmt.setInt(++idx, Integer.parseInt(bltnCnt));
                updPstmt.setInt(++idx, Integer.parseInt(memoCnt));
                updPstmt.setInt(++idx, Integer.parseInt(visitCnt));
                updPstmt.setString(++idx, gradeCd);
                updPstmt.executeUpdate();
              } else {
                idx = 0;
                insPstmt.setString(++idx, gradeCd);
                insPstmt.setString(++idx, upKind);
                insPstmt.setInt(++idx, Integer.parseInt(bltnCnt));
                insPstmt.setInt(++idx, Integer.parseInt(memoCnt));
                insPstmt.setInt(++idx, Integer.parseInt(visitCnt));
                insPstmt.executeUpdate();
              }
            }
          } else if("del".equals(command)) {
            idx = 0;
            delPstmt.setString(++idx, gradeCd);
            delPstmt.executeUpdate();
          }
        }
      } 
    } catch (BaseException be) {
      if(logger.isErrorEnabled()) {logger.error("SysopDAO.setCmntGrdup()", be);}
      throw be;
    } catch (Exception e) {
      if(logger.isErrorEnabled()) {logger.error("SysopDAO.setCmntGrdup()", e);}
      throw new BaseException("mm.error.sql.problem");
    } finally {
      close(rslt);
      close(selPstmt);
      close(insPstmt);
      close(updPstmt);
      close(delPstmt);
    }
    
    if(logger.isInfoEnabled()) {logger.info("END::SysopDAO.setCmntGrdup()");}
  }
  
  /*
   * 카페 메뉴관리.
   */
  public void setCmntMenu(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
    // Rebuilds the cafe menu from one encoded string. Each record either inserts a new menu (id
    // starting with "N"), creating a board or link permissions as needed, or updates an existing
    // one. Afterwards, menus not named in the string are deleted, except 'T' rows and board menus,
    // which are flagged as deleted instead.
    if(logger.isInfoEnabled()) {logger.info("BEGIN::SysopDAO.setCmntMenu()");}
    
    Connection conn = null;
    PreparedStatement selPstmt = null;
    PreparedStatement insPstmt = null;
    PreparedStatement updPstmt = null;
    PreparedStatement updPstmt2 = null;
    PreparedStatement delPstmt = null;
    PreparedStatement insLangPstmt = null;
    PreparedStatement updLangPstmt = null;
    PreparedStatement updBrdPstmt = null;
    PreparedStatement updBrdLangPstmt = null;
    ResultSet rslt = null;
    int idx = 0;
    StringBuffer sb = new StringBuffer();
    
    try {
      conn = connCtxt.getConnection();

      // An empty description would leave no ids for the cleanup, so it is rejected up front.
      if(ValidateUtil.isEmpty(opForm.getMenuDesc())) throw new BaseException("cf.error.menuMng.request.fail");

      selPstmt = conn.prepareStatement("SELECT board_id FROM cmnt_menu WHERE menu_id=?");
      
      insPstmt = conn.prepareStatement("INSERT INTO cmnt_menu SELECT ?,?,?,?,?,?,?,?,?,?,?,'N','',SYS_DATETIME");
      insLangPstmt = conn.prepareStatement("INSERT INTO cmnt_menu_lang SELECT ?,?,?,?");
      
      // Only the fixed fields are rewritten; cmnt_id, menu_kind and board_id of an existing menu
      // stay as they are.
      updPstmt = conn.prepareStatement("UPDATE cmnt_menu SET menu_level=?, parent_id=?, menu_order=?, func_yns=?, menu_type=?, cntt_type=?, cntt_url=? WHERE menu_id=?");
      // Shares the new hide flag with 'T' rows that use the same board, as "N"+hide+"N".
      updPstmt2 = conn.prepareStatement("UPDATE cmnt_menu SET func_yns=? WHERE menu_kind = 'T' AND board_id = (SELECT board_id FROM cmnt_menu b where b.menu_id=?)");
      updLangPstmt = conn.prepareStatement("UPDATE cmnt_menu_lang SET menu_nm=?, menu_desc=? WHERE menu_id=? AND lang_knd=?");
      
      sb.setLength(0);
      // Replaces only the fifth character of board.func_yns with the bound flag: "NNNNNNN" with
      // "Y" becomes "NNNNYNN".
      sb.append("UPDATE board SET func_yns=SUBSTR(func_yns,1,4)||?||SUBSTR(func_yns,6)");
      sb.append(" WHERE board_id=(SELECT board_id FROM cmnt_menu WHERE menu_id=?)");
      updBrdPstmt = conn.prepareStatement(sb.toString());
      
      sb.setLength(0);
      sb.append("UPDATE board_lang SET board_nm=?, board_ttl=?");
      sb.append(" WHERE board_id=(SELECT board_id FROM cmnt_menu WHERE menu_id=?)");
      sb.append(" AND lang_knd=?");
      updBrdLangPstmt = conn.prepareStatement(sb.toString());
      
      // parentMenuId and menuOrder carry over between records, so the record order defines the
      // tree and the numbering.
      long parentMenuId = 0;
      int menuOrder = 0;
      String menuIdsInStr = "";

      // Records are split on "[[SEP]]" and fields on the lowercase "[[sep]]"; the regex is
      // case-sensitive, so the two separators stay distinct.
      String[] arrayOuter = opForm.getMenuDesc().split("\\[\\[SEP\\]\\]");
      for (int i = 0; i < arrayOuter.length; i++) {
        String tokenOuter = arrayOuter[i];
        if(ValidateUtil.isEmpty(tokenOuter)) throw new BaseException("cf.error.menuMng.request.fail");
        
        // The limit of 15 keeps trailing empty fields; a record with fewer than 15 fields throws
        // on the index reads below and ends as "mm.error.sql.problem".
        String[] arrayInner = tokenOuter.split("\\[\\[sep\\]\\]",15);
        String id = arrayInner[0];
        String level = arrayInner[1];
        String initM = arrayInner[2];
        String hide = arrayInner[3];
        String fold = arrayInner[4];
        String type = arrayInner[5];
        String cntt = arrayInner[6];
        String nm = arrayInner[7];
        String desc = arrayInner[8];
        String url = arrayInner[9];
        String anon = arrayInner[10];
        String readG = arrayInner[11];
        String wrtG = arrayInner[12];
        String replyG = arrayInner[13];
        String memoG = arrayInner[14];

        // An "N" prefix marks a menu the client has just created; it gets a new key and its id
        // joins the keep list for the cleanup.
        if(id.startsWith("N")) {
          long newId = getNextKey("CMNT_MENU");
          menuIdsInStr += ","+String.valueOf(newId);
          int intLevel = Integer.parseInt(level);
          
          // A "G" record becomes the parent of the following "M" records and is itself stored with
          // parent 0; any other type resets the parent to 0. For records G(100), M, M, X, both Ms
          // get parent 100 and X gets 0.
          if("G".equals(type)) {
            parentMenuId = newId;
          } else if(!"M".equals(type)) {
            parentMenuId = 0;
          }
          
          idx = 0;
          insPstmt.setLong(++idx, newId);
          insPstmt.setString(++idx, opForm.getCmntId());
          insPstmt.setString(++idx, "M");
          insPstmt.setInt(++idx, intLevel);
          insPstmt.setLong(++idx, "G".equals(type)?0:parentMenuId);
          // menu_order counts every record in sequence, 1..n, whatever its type.
          insPstmt.setInt(++idx, ++menuOrder);
          // The three one-character flags are joined, for example "Y"+"N"+"N" gives func_yns
          // "YNN".
          insPstmt.setString(++idx, initM+hide+fold);
          insPstmt.setString(++idx, type);
          insPstmt.setString(++idx, ValidateUtil.isEmpty(cntt)?"00":cntt);
          if("M".equals(type) && (cntt.startsWith("1") || cntt.startsWith("9"))){
            // Content types starting with 1 or 9 get a board id of cafe id + "S" + menu key, for
            // example "C001S57"; types starting with 2 or 8 store the URL.
            insPstmt.setString(++idx, opForm.getCmntId()+"S"+String.valueOf(newId));
          } else {
            insPstmt.setString(++idx, "");
          }
          if("M".equals(type) && (cntt.startsWith("2") || cntt.startsWith("8"))){
            insPstmt.setString(++idx, url);
          } else {
            insPstmt.setString(++idx, "");
          }
          insPstmt.executeUpdate();
          
          idx = 0;
          insLangPstmt.setLong(++idx, newId);
          insLangPstmt.setString(++idx, opForm.getLangKnd());
          insLangPstmt.setString(++idx, nm);
          insLangPstmt.setString(++idx, desc);
          insLangPstmt.executeUpdate();
          
          // Content types starting with 1 create a real board. Codes 10 to 14 choose a reference
          // board to copy; other "1x" codes leave refBoardId unset.
          if("M".equals(type) && cntt.startsWith("1")) {
            AdminDAO adminDAO = (AdminDAO) DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");
            long cateId = adminDAO.getCatebaseId(opForm.getCmntId()+"BASE", connCtxt);
            ParamMap paramMap = new ParamMap();
            paramMap.putString("cateId", String.valueOf(cateId));
            paramMap.putString("langKnd", opForm.getLangKnd());
            paramMap.putString("uploadPath", opForm.getUploadPath());
            paramMap.putString("boardSys", "CF");
            paramMap.putString("updUserId", opForm.getUpdUserId());
            paramMap.putString("gradeFix", opForm.getCmntId());
            if("10".equals(cntt)) {paramMap.putString("refBoardId", "CAFE.BASE.NORM");}
            else if("11".equals(cntt)) {paramMap.putString("refBoardId", "CAFE.BASE.ANON");}
            else if("12".equals(cntt)) {paramMap.putString("refBoardId", "CAFE.BASE.QNA");}
            else if("13".equals(cntt)) {paramMap.putString("refBoardId", "CAFE.BASE.PHO");}
            else if("14".equals(cntt)) {paramMap.putString("refBoardId", "CAFE.BASE.ONE");}
            paramMap.putString("boardId", opForm.getCmntId()+"S"+String.valueOf(newId));
            paramMap.putString("boardNm", nm);
            paramMap.putString("boardTtl", desc);
            
            adminDAO.boardCreate(paramMap, connCtxt);
            
            // Runs after the menu insert because the statement finds the board through
            // cmnt_menu.board_id of the new menu.
            if("Y".equals(anon)) {
              idx = 0;
              updBrdPstmt.setString(++idx, anon);
              updBrdPstmt.setLong(++idx, newId);
              updBrdPstmt.executeUpdate();
            }
            
            // Accumulates "I"+boardId+";" for created boards (and "U" for updated ones below), for
            // example "IC001S57;UC001S12;", appended to any value already in the form.
            opForm.setBoardId((opForm.getBoardId()==null?"":opForm.getBoardId())+"I"+paramMap.getString("boardId")+";");
            

            SecurityDAO secDAO = (SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
            // Each group string is paired with its own action mask value (16, 32, 64, 256) and
            // handed to the security DAO for the new menu.
            secDAO.updCafeBoardActionMask(newId, 16, readG, connCtxt);
            secDAO.updCafeBoardActionMask(newId, 32, wrtG, connCtxt);
            secDAO.updCafeBoardActionMask(newId, 64, replyG, connCtxt);
            secDAO.updCafeBoardActionMask(newId, 256, memoG, connCtxt);
          }
          
          // For new menus, link permissions are created only for content types starting with 2,
          // with masks 1, 2, 4 and 8. Type 8 stores a URL but gets no permission rows here.
          if("M".equals(type) && cntt.startsWith("2")) {
            SecurityDAO secDAO = (SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
            ParamMap paramMap = new ParamMap();
            paramMap.putString("gradeFix", opForm.getCmntId());
            paramMap.putString("menuId", String.valueOf(newId));
            paramMap.putString("menuNm", nm);
            secDAO.setPmsnCafeLinkMenu(paramMap, connCtxt);
            
            secDAO.updCafeLinkMenuActionMask(newId, 1, readG, connCtxt);
            secDAO.updCafeLinkMenuActionMask(newId, 2, wrtG, connCtxt);
            secDAO.updCafeLinkMenuActionMask(newId, 4, replyG, connCtxt);
            secDAO.updCafeLinkMenuActionMask(newId, 8, memoG, connCtxt);
          }
        } else {
          // Existing ids must parse as long; otherwise the NumberFormatException ends the whole
          // call as "mm.error.sql.problem".
          long longId = Long.parseLong(id);
          menuIdsInStr += ","+id;
          int intLevel = Integer.parseInt(level);
          
          if("G".equals(type)) {
            parentMenuId = longId;
          } else if(!"M".equals(type)) {
            parentMenuId = 0;
          }
          
          idx = 0;
          updPstmt.setInt(++idx, intLevel);
          updPstmt.setLong(++idx, "G".equals(type)?0:parentMenuId);
          updPstmt.setInt(++idx, ++menuOrder);
          updPstmt.setString(++idx, initM+hide+fold);
          updPstmt.setString(++idx, type);
          updPstmt.setString(++idx, ValidateUtil.isEmpty(cntt)?"00":cntt);
          if("M".equals(type) && (cntt.startsWith("2") || cntt.startsWith("8"))){
            updPstmt.setString(++idx, url);
          } else {
            updPstmt.setString(++idx, "");
          }
          updPstmt.setLong(++idx, longId);
          updPstmt.executeUpdate();
          
          updPstmt2.setString(1, "N"+hide+"N");
          updPstmt2.setLong(2, longId);
          updPstmt2.executeUpdate();
          
          idx = 0;
          updLangPstmt.setString(++idx, nm);
          updLangPstmt.setString(++idx, desc);
          updLangPstmt.setLong(++idx, longId);
          updLangPstmt.setString(++idx, opForm.getLangKnd());
          updLangPstmt.executeUpdate();
          
          // For existing board menus the anonymous flag is written whatever its value, the board
          // name and title follow the menu, and the board id is read back for the "U" entry.
          if("M".equals(type) && (cntt.startsWith("1") || cntt.startsWith("9"))){
            idx = 0;
            updBrdPstmt.setString(++idx, anon);
            updBrdPstmt.setLong(++idx, longId);
            updBrdPstmt.executeUpdate();
            
            idx = 0;
            updBrdLangPstmt.setString(++idx, nm);
            updBrdLangPstmt.setString(++idx, desc);
            updBrdLangPstmt.setLong(++idx, longId);
            updBrdLangPstmt.setString(++idx, opForm.getLangKnd());
            updBrdLangPstmt.executeUpdate();
            
            selPstmt.setLong(1, longId);
            rslt = selPstmt.executeQuery();
            String boardId = null;
            if(rslt.next()) {
              boardId = rslt.getString(1);
            } else {
              // A menu id that no longer exists stops the call, but earlier records were already
              // written.
              throw new BaseException("cf.error.not.exist.menuId");
            }
            rslt.close();
            if(ValidateUtil.isEmpty(boardId)) throw new BaseException("eb.error.not.exist.boardId");

            opForm.setBoardId((opForm.getBoardId()==null?"":opForm.getBoardId())+"U"+boardId+";");

            SecurityDAO secDAO = (SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
            secDAO.updCafeBoardActionMask(Long.parseLong(id), 16, readG, connCtxt);
            secDAO.updCafeBoardActionMask(Long.parseLong(id), 32, wrtG, connCtxt);
            secDAO.updCafeBoardActionMask(Long.parseLong(id), 64, replyG, connCtxt);
            secDAO.updCafeBoardActionMask(Long.parseLong(id), 256, memoG, connCtxt);
          }
          
          // Existing link menus starting with 2 or 8 only update masks; their permission rows are
          // assumed to exist already.
          if("M".equals(type) && (cntt.startsWith("2") || cntt.startsWith("8")) ) {
            SecurityDAO secDAO = (SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
            secDAO.updCafeLinkMenuActionMask(Long.parseLong(id), 1, readG, connCtxt);
            secDAO.updCafeLinkMenuActionMask(Long.parseLong(id), 2, wrtG, connCtxt);
            secDAO.updCafeLinkMenuActionMask(Long.parseLong(id), 4, replyG, connCtxt);
            secDAO.updCafeLinkMenuActionMask(Long.parseLong(id), 8, memoG, connCtxt);
          }
        }
      }
      updPstmt.close();
      if(updPstmt2 != null) updPstmt2.close();
      
      // Drops the leading comma: ",12,57" becomes "12,57". There is always at least one id,
      // because an empty description was rejected earlier.
      menuIdsInStr = menuIdsInStr.substring(1);
      sb.setLength(0);
      // Language rows go first because their sub-select reads cmnt_menu, which the next delete
      // empties. 'T' rows and board menus (type M with content type starting 1) are excluded.
      sb.append("DELETE FROM cmnt_menu_lang WHERE menu_id IN");
      sb.append(" ( SELECT menu_id FROM cmnt_menu");
      sb.append(" WHERE cmnt_id=? AND menu_id NOT IN ("+menuIdsInStr+")");
      sb.append(" AND menu_kind != 'T'");
      sb.append(" AND (menu_type != 'M' OR (menu_type='M' AND SUBSTR(cntt_type,1,1) != '1'))");
      sb.append(" )");
      delPstmt = conn.prepareStatement(sb.toString());
      delPstmt.setString(1, opForm.getCmntId());
      delPstmt.executeUpdate();
      delPstmt.close();
      
      sb.setLength(0);
      sb.append("DELETE FROM cmnt_menu");
      sb.append(" WHERE cmnt_id=? AND menu_id NOT IN ("+menuIdsInStr+")");
      sb.append(" AND menu_kind != 'T'");
      sb.append(" AND (menu_type != 'M' OR (menu_type='M' AND SUBSTR(cntt_type,1,1) != '1'))");
      delPstmt = conn.prepareStatement(sb.toString());
      delPstmt.setString(1, opForm.getCmntId());
      delPstmt.executeUpdate();
      
      sb.setLength(0);
      // Board menus missing from the list are only flagged deleted with the editor and time, and
      // only if not flagged already, so their boards are not physically removed here.
      sb.append("UPDATE cmnt_menu SET del_flag='Y', del_user_id='"+opForm.getUpdUserId()+"', del_datim=SYS_DATETIME");
      sb.append(" WHERE cmnt_id = ? AND menu_id NOT IN (" + menuIdsInStr + ") AND menu_kind='M' AND menu_type='M' AND SUBSTR(cntt_type,1,1)='1'");
      sb.append(" AND del_flag='N'");
      updPstmt = conn.prepareStatement(sb.toString());
      updPstmt.setString(1, opForm.getCmntId());

      updPstmt.executeUpdate();
    } catch (BaseException be) {
      if(logger.isErrorEnabled()) {logger.error("SysopDAO.setCmntMenu()", be);}
      throw be;
    } catch (Exception e) {
      if(logger.isErrorEnabled()) {logger.error("SysopDAO.setCmntMenu()", e);}
      throw new BaseException("mm.error.sql.problem");
    } finally {
      close(rslt);
      close(selPstmt);
      close(insPstmt);
      close(updPstmt);
      close(updPstmt2);
      close(delPstmt);
      close(insLangPstmt);
      close(updLangPstmt);
      close(updBrdPstmt);
      close(updBrdLangPstmt);
    }
    
    if(logger.isInfoEnabled()) {logger.info("END::SysopDAO.setCmntMenu()");}
  }
  
  /*
   * 카페 장식 설정 및 페이지 레이아웃 설정. 
   */
  public void setGgumDecoPrefs(EditorForm edForm, ConnectionContext connCtxt) throws BaseException {
    // Saves every request parameter named like "CF1101_frameType" as a decoration preference. A
    // value is written only when its CRC32 differs from the stored one, and rows that do not exist
    // yet are inserted. Stored CF1101 layout rows are collected and, when present, handed to
    // setEnviewPageLayout.
    if(logger.isInfoEnabled()) {logger.info("BEGIN::SysopDAO.setGgumDecoPrefs()");}

    Connection conn = null;
    PreparedStatement selPstmt = null;
    PreparedStatement updPstmt = null;
    PreparedStatement insPstmt = null;
    ResultSet rslt = null;
    int idx = 0;
    long serverL = 0;
    long clientL = 0;

    CRC32 crc32 = new CRC32();
    
    try {
      conn = connCtxt.getConnection();
      
      String cmntId = edForm.getCmntId();
      String decoType = null;
      String decoPref = null;
      // Each row holds name, stored value, new value and changed flag ("Y"/"N"). Only three rows
      // exist, so a fourth stored CF1101 parameter would overflow and end as
      // "mm.error.sql.problem".
      String[][] paramDeco = new String[3][4];
      int paramDecoIdx = 0;
      
      selPstmt = conn.prepareStatement("SELECT \"value\" FROM cmnt_deco_pref WHERE cmnt_id=? AND deco_type=? AND name=?");
      updPstmt = conn.prepareStatement("UPDATE cmnt_deco_pref SET \"value\"=? WHERE cmnt_id=? AND deco_type=? AND name=?");
      insPstmt = conn.prepareStatement("INSERT INTO cmnt_deco_pref ( cmnt_id, deco_type, name, \"value\") VALUES( ?, ?, ?, ?)");
      
      HttpServletRequest req = edForm.getRequest();
      List names = Collections.list(req.getParameterNames());
      // Sorting fixes the order in which CF1101 rows fill paramDeco; setEnviewPageLayout finds
      // them again by name.
      Collections.sort(names);

      for(Iterator it=names.iterator(); it.hasNext();) {
        String name = (String)it.next();
        // Only the first value of a repeated parameter is used.
        String value = req.getParameterValues(name)[0];
        
        // The decoration type is the first six characters and the preference name follows the
        // underscore: "CF1101_frameType" gives "CF1101" and "frameType". A name such as "CF12" is
        // shorter than seven characters and throws.
        if(name.startsWith("CF") && name.charAt(6)=='_') {
          decoType = name.substring(0, 6);
          decoPref = name.substring(7);
          
          idx = 0;
          selPstmt.setString(++idx, cmntId);
          selPstmt.setString(++idx, decoType);
          selPstmt.setString(++idx, decoPref);
          rslt = selPstmt.executeQuery();
          
          if(rslt.next()) {
            // 레이아웃 설정 정보 추출
            if("CF1101".equals(decoType)) {
              paramDeco[paramDecoIdx][0] = name;
              paramDeco[paramDecoIdx][1] = rslt.getString(1);
              paramDeco[paramDecoIdx][2] = value;
            }
            
            String serverValue = rslt.getString(1);
            // An empty stored value is compared as the text "null", so a client value of "null"
            // counts as unchanged.
            if(ValidateUtil.isEmpty(serverValue)) {
              serverValue = "null";
            }
            
            crc32.reset();
            // The CRC is computed over the bytes in the platform default charset; equal checksums
            // skip the update.
            crc32.update(serverValue.getBytes());
            serverL = crc32.getValue();
            
            crc32.reset();
            crc32.update(value.getBytes());
            clientL = crc32.getValue();
            
            if(serverL != clientL) {
              idx = 0;
              updPstmt.setString(++idx, value);
              updPstmt.setString(++idx, cmntId);
              updPstmt.setString(++idx, decoType);
              updPstmt.setString(++idx, decoPref);
              updPstmt.executeUpdate();
              
              if("CF1101".equals(decoType)) {
                // The index advances only for stored CF1101 rows, in both the changed and
                // unchanged branches, so each row is fully filled before the next.
                paramDeco[paramDecoIdx++][3] = "Y";
              }
            } else {
              if("CF1101".equals(decoType)) {
                paramDeco[paramDecoIdx++][3] = "N";
              }
            }
          } else {
            // Parameters without a stored row are inserted and never recorded in paramDeco, even
            // CF1101 ones.
            insPstmt.clearParameters();
            idx = 0;
            insPstmt.setString(++idx, cmntId);
            insPstmt.setString(++idx, decoType);
            insPstmt.setString(++idx, decoPref);
            insPstmt.setString(++idx, value);
            insPstmt.executeUpdate();
          }
          close(rslt);
        }
      }
      
      // The layout is recomputed only if at least one CF1101 preference already existed.
      if(paramDeco[0][0]!=null) {
        edForm.setParamDeco(paramDeco);
        setEnviewPageLayout(edForm, connCtxt);
      }
      
    } catch (BaseException be) {
      if(logger.isErrorEnabled()) {logger.error("SysopDAO.setGgumDecoPrefs()", be);}
      throw be;
    } catch (Exception e) {
      if(logger.isErrorEnabled()) {logger.error("SysopDAO.setGgumDecoPrefs()", e);}
      throw new BaseException("mm.error.sql.problem");
    } finally {
      close(rslt);
      close(selPstmt);
      close(updPstmt);
      close(insPstmt);
    }
    
    if(logger.isInfoEnabled()) {logger.info("END::SysopDAO.setGgumDecoPrefs()");}
  }
  
  public void setEnviewPageLayout(EditorForm edForm, ConnectionContext connCtxt) throws BaseException {
    // Loads the current layout-frame XML and merges the page's stored fragments into it. It may
    // switch to a new frame, reorders the menu area and distributes the extra areas, and then
    // writes fragments back. Unlike most methods here, every exception, a BaseException from a
    // helper included, becomes "mm.error.sql.problem".
    if(logger.isInfoEnabled()) {logger.info("BEGIN::SysopDAO.setEnviewPageLayout()");}

    Connection conn = null;
    PreparedStatement pstmt = null;
    PreparedStatement selFragPstmt = null;
    PreparedStatement updFragPstmt = null;
    PreparedStatement insFragPstmt = null;
    PreparedStatement insPrefPstmt = null;
    PreparedStatement delFragPstmt = null;
    PreparedStatement delPrefPstmt = null;
    ResultSet rslt = null;
    
    // Fixed slots in the local array, so later code can address frameType, menuAreaOrder and
    // bugaAreaOrder without knowing their sorted order.
    int IDX_FRAME_TYPE  = 0;
    int IDX_MENU_ORDER  = 1;
    int IDX_BUGA_ORDER  = 2;
    
    try {
      conn = connCtxt.getConnection();
      
      String[][] paramDeco = new String[3][4];
      
      // Rows are copied into slots by name; a slot with no matching row stays an array of nulls,
      // and its "Y" checks are false.
      for(int i=0; i<edForm.getParamDeco().length; i++){
        if(edForm.getParamDeco()[i][0].equals("CF1101_frameType")){
          paramDeco[IDX_FRAME_TYPE] = edForm.getParamDeco()[i];
        } else if (edForm.getParamDeco()[i][0].equals("CF1101_menuAreaOrder")) {
          paramDeco[IDX_MENU_ORDER] = edForm.getParamDeco()[i];
        } else if (edForm.getParamDeco()[i][0].equals("CF1101_bugaAreaOrder")) {
          paramDeco[IDX_BUGA_ORDER] = edForm.getParamDeco()[i];
        }
      }
      
      long pageId = 0;
      // The page is found by its name equal to the cafe URL; with no match pageId stays 0.
      pstmt = conn.prepareStatement("SELECT page_id FROM page WHERE name=?");
      pstmt.setString(1, edForm.getCafeUrl());
      rslt = pstmt.executeQuery();
      if(rslt.next()) {
        pageId = rslt.getLong(1);
      }
      
      String resourceDir = Enview.getConfiguration().getString("cafe.each.resource.path");
      // When the configuration key is empty, the frames are read from "/cola/cafe/resource" under
      // the web application.
      if(ValidateUtil.isEmpty(resourceDir)) resourceDir = edForm.getRequest().getSession().getServletContext().getRealPath("/cola/cafe/resource");
      SAXBuilder builder = new SAXBuilder();
      String sep = System.getProperty("file.separator");
      
      // 기존 레이아웃 프레임의 정보 가져오기 
      Document fragArch = builder.build(resourceDir+sep+"layout_frame_"+paramDeco[IDX_FRAME_TYPE][1]+".xml");
      Element archRoot = fragArch.getRootElement();
      FragVO fragRoot = getFirstFragByPageId(pageId, connCtxt);    
      analyseLayoutFrame(archRoot, fragRoot);    // 기존 fragment 정보를 프레임에 반영
      
      // 새로 주어진 레이아웃 프레임에 기존 프레임의 정보를 적용하기 
      Document newFragArch = null;
      // Without a frame change the new tree is the same object as the old one, so the edits below
      // apply to the analysed tree.
      Element newArchRoot = archRoot;
      if("Y".equals(paramDeco[IDX_FRAME_TYPE][3])) {
        newFragArch = builder.build(resourceDir+sep+"layout_frame_"+paramDeco[IDX_FRAME_TYPE][2]+".xml");
        newArchRoot = newFragArch.getRootElement(); 
        applyLayoutFrame(newArchRoot, archRoot, new StringBuffer());
      }
      
      DefaultJDOMFactory factory = new DefaultJDOMFactory();
      
      // 적용된 프레임에서 메뉴의 순서 맞추고 적용
      if("Y".equals(paramDeco[IDX_MENU_ORDER][3])) {
        // Menu names come separated by ";" and their position becomes layoutRow, so "a;b;c" gives
        // rows 0, 1 and 2.
        Element menuArea = findElementFromElement(newArchRoot, "", "CafeMenuArea", new StringBuffer());
        String[] names = paramDeco[IDX_MENU_ORDER][2].split(";");
        Iterator it;
        for(int i=0; i<names.length; i++) {
          Element findElm = findElementFromElement(menuArea, names[i], "", new StringBuffer());
          if(findElm == null) {           // 요소가 없으면 새 fragment 요소 추가
            Element newElm = factory.element("fragment");
            // A new fragment gets an empty fragmentId and inherits parentId and pageId from the
            // menu area, with fixed portlet type, action mask and layout values.
            newElm.setAttribute("fragmentId", "");
            newElm.setAttribute("parentId", menuArea.getAttributeValue("fragmentId"));
            newElm.setAttribute("pageId", menuArea.getAttributeValue("pageId"));
            newElm.setAttribute("name", names[i]);
            newElm.setAttribute("type", "portlet");
            newElm.setAttribute("actionMask", "7999");
            newElm.setAttribute("layoutRow", String.valueOf(i));
            newElm.setAttribute("layoutColumn", "0");
            newElm.setAttribute("layoutSizes", "100%");
            newElm.setAttribute("exist", "Y");
            menuArea.addContent(i, newElm);
          } else {                        // 기존 요소의 순서 갱신 
            findElm.setAttribute("layoutRow", String.valueOf(i));
            findElm.setAttribute("exist", "Y");
          }
        }        
        
        // 목록에 있는 요소는 exist 속성만 지우고, 없는 요소는 트리에서 제거
        for(it=menuArea.getChildren().iterator(); it.hasNext();) {
          Element child = (Element)it.next();

          if("Y".equals(child.getAttributeValue("exist"))) {
            child.removeAttribute("exist");
          } else {
            it.remove();
          }
        }
      }
      
      // 적용된 프레임에서 부가영역 요소를 순서에 맞춰 넣기
      if("Y".equals(paramDeco[IDX_BUGA_ORDER][3])) {
        Iterator it;
        // Areas are separated by ";" and names within an area by ",". "x,y;z" places x and y in
        // CafeBuga1Area and z in CafeBuga2Area.
        String[] areas = paramDeco[IDX_BUGA_ORDER][2].split(";");
        for(int h=0; h<areas.length; h++) {
          String bugaAreaNm = "CafeBuga"+(h+1)+"Area";
          Element bugaArea = findElementFromElement(newArchRoot, "", bugaAreaNm, new StringBuffer());
          
          String[] names = areas[h].split(",");
          for(int i=0; i<names.length; i++) {
            if(!ValidateUtil.isEmpty(names[i])) {
              // The whole tree is searched, so an existing portlet can come from any area.
              Element findElm = findElementFromElement(newArchRoot, names[i], "", new StringBuffer());
              if(findElm == null) {           // 요소가 없으면 새 fragment 요소 추가
                Element newElm = factory.element("fragment");
                newElm.setAttribute("fragmentId", "");
                newElm.setAttribute("parentId", bugaArea.getAttributeValue("fragmentId"));
                newElm.setAttribute("pageId", bugaArea.getAttributeValue("pageId"));
                // New extra-area portlets get the "encola::" name prefix and are marked exist "N",
                // unlike new menu entries, which are marked "Y".
                newElm.setAttribute("name", "encola::"+names[i]);
                newElm.setAttribute("type", "portlet");
                newElm.setAttribute("actionMask", "7999");
                newElm.setAttribute("layoutRow", String.valueOf(i));
                newElm.setAttribute("layoutColumn", "0");
                newElm.setAttribute("layoutSizes", "100%");
                newElm.setAttribute("exist", "N");
                bugaArea.addContent(i, newElm);
              } else {                        // 기존 요소를 해당 영역으로 옮기고 순서 갱신 
                Element parent = findElm.getParentElement();
                // Only an element whose current parent is not the target area is moved and
                // re-parented; either way its row is reset to its position.
                if(!bugaAreaNm.equals(parent.getAttributeValue("area"))) {
                  parent.removeContent(findElm);
                  bugaArea.addContent(i, findElm); 
                  findElm.setAttribute("parentId", bugaArea.getAttributeValue("fragmentId"));
                }
                
                findElm.setAttribute("layoutRow", String.valueOf(i));
                findElm.setAttribute("exist", "Y");
              }
            }
          }
        }
        
        for(int i=0; i<areas.length; i++) {
          String bugaAreaNm = "CafeBuga"+(i+1)+"Area";
          Element bugaArea = findElementFromElement(newArchRoot, "", bugaAreaNm, new StringBuffer());
        
          // 표시되지 않은 부가영역 요소는 exist=N 으로 표시
          for(it=bugaArea.getChildren().iterator(); it.hasNext(); ) {
            Element child = (Element)it.next();
            String exist = child.getAttributeValue("exist");
            if(!"Y".equals(exist) && !"N".equals(exist)) {
              child.setAttribute("exist", "N");
            }
          } 
        }
      }

      // 정보를 가지고 입력 및 삭제 수행
      if("Y".equals(paramDeco[IDX_FRAME_TYPE][3]) || "Y".equals(paramDeco[IDX_MENU_ORDER][3]) || "Y".equals(paramDeco[IDX_BUGA_ORDER][3])) {
        selFragPstmt = conn.prepareStatement("SELECT COUNT(fragment_id) FROM fragment WHERE fragment_id=?");
        updFragPstmt = conn.prepareStatement("UPDATE fragment SET parent_id=?, layout_row=?, layout_column=?, layout_sizes=? WHERE fragment_id=?");
        StringBuffer sb = new StringBuffer();
        sb.append("INSERT INTO fragment (fragment_id, parent_id, page_id, name, \"type\", action_mask, layout_row, layout_column, layout_sizes)");
        sb.append(" VALUES (?,?,?,?,?,?,?,?,?)");
        insFragPstmt = conn.prepareStatement(sb.toString());
        sb.setLength(0);
        sb.append("INSERT INTO fragment_preference");
        // A new fragment's preferences are seeded from the defaults of the portlet definition
        // found by portlet name and application name.
        sb.append(" SELECT ?, ?, name, \"value\" FROM portlet_preference");
        sb.append(" WHERE portlet_id=(SELECT id FROM portlet_definition");
        sb.append(" WHERE name=?");
        sb.append(" AND application_id=(SELECT application_id FROM portlet_application WHERE app_name=?)");
        sb.append(" )");
        insPrefPstmt = conn.prepareStatement(sb.toString());
        delFragPstmt = conn.prepareStatement("DELETE FROM fragment WHERE fragment_id=?");
        delPrefPstmt = conn.prepareStatement("DELETE FROM fragment_preference WHERE fragment_id=?");

        if("Y".equals(paramDeco[IDX_FRAME_TYPE][3])) {
          // After a frame change the fragments of the old frame are deleted before the new tree is
          // written, so rows carried over are handled by the update pass.
          deleteFragmentsByOldArch(archRoot, delFragPstmt, delPrefPstmt);
        }
        
        updateFragmentsByNewArch(newArchRoot, selFragPstmt, updFragPstmt, insFragPstmt, insPrefPstmt, delFragPstmt, delPrefPstmt);
      }
      
    } catch (Exception e) {
      if(logger.isErrorEnabled()) {logger.error("SysopDAO.setEnviewPageLayout()", e);}
      throw new BaseException("mm.error.sql.problem");
    } finally {
      close(rslt);
      close(pstmt);
      close(selFragPstmt);
      close(updFragPstmt);
      close(insFragPstmt);
      close(insPrefPstmt);
      close(delFragPstmt);
      close(delPrefPstmt);
    }
    
    if(logger.isInfoEnabled()) {logger.info("END::SysopDAO.setEnviewPageLayout()");}
  }
  
  /*
   * 페이지의 fragment 목록 가져오기. 
   */
  public List getFragsByPageId(long pageId, ConnectionContext connCtxt) throws BaseException {
    // Returns every fragment of a page with its preferences loaded. There is no ORDER BY, so the
    // order is whatever the database returns.
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rslt = null;
    StringBuffer sb = new StringBuffer();
    int idx = 0;
    List fragList = new ArrayList();

    try {
      conn = connCtxt.getConnection();
      
      sb.append("SELECT fragment_id, parent_id, page_id, name, \"type\", content_type, action_mask, layout_row, layout_column, layout_sizes");
      sb.append(" FROM fragment WHERE page_id=?");
      pstmt = conn.prepareStatement(sb.toString());
      pstmt.setLong(1, pageId);
      rslt = pstmt.executeQuery();
      while(rslt.next()){
        FragVO fragVO = new FragVO();
        idx = 0;
        fragVO.setFragmentId(rslt.getLong(++idx));
        // A null parent_id reads as 0 through getLong.
        fragVO.setParentId(rslt.getLong(++idx));
        fragVO.setPageId(rslt.getLong(++idx));
        fragVO.setName(rslt.getString(++idx));
        fragVO.setType(rslt.getString(++idx));
        fragVO.setContentType(rslt.getString(++idx));
        fragVO.setActionMask(rslt.getInt(++idx));
        fragVO.setLayoutRow(rslt.getInt(++idx));
        fragVO.setLayoutColumn(rslt.getInt(++idx));
        fragVO.setLayoutSizes(rslt.getString(++idx));
        // Runs a nested query on the same connection while this result set is still open, so the
        // driver must allow several open statements.
        fragVO.setPrefList(getFragPrefsByFragId(fragVO.getFragmentId(), connCtxt));
        
        fragList.add(fragVO);
      }
    } catch (Exception e) {
      if(logger.isErrorEnabled()) {logger.error("SysopDAO.getFragsByPageId()", e);}
      throw new BaseException("mm.error.sql.problem");
    } finally {
      close(rslt);
      close(pstmt);
    }
    
    return fragList;
  }

  /**
   * Reads every preference row of one fragment; an unknown id yields an empty list.
   */
  public List getFragPrefsByFragId(long fragId, ConnectionContext connCtxt) throws BaseException {
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rslt = null;
    StringBuffer sb = new StringBuffer();
    int idx = 0;
    List prefList = new ArrayList();

    try {
      conn = connCtxt.getConnection();

      sb.append("SELECT id, fragment_id, name, \"value\"");
      sb.append(" FROM fragment_preference WHERE fragment_id=?");
      pstmt = conn.prepareStatement(sb.toString());
      pstmt.setLong(1, fragId);
      rslt = pstmt.executeQuery();
      while(rslt.next()){
        FragPrefVO prefVO = new FragPrefVO();
        idx = 0;
        prefVO.setId(rslt.getLong(++idx));
        prefVO.setFragmentId(rslt.getLong(++idx));
        prefVO.setName(rslt.getString(++idx));
        prefVO.setValue(rslt.getString(++idx));
        
        prefList.add(prefVO);
      }
    } catch (Exception e) {
      if(logger.isErrorEnabled()) {logger.error("SysopDAO.getFragPrefsByFragId()", e);}
      throw new BaseException("mm.error.sql.problem");
    } finally {
      close(rslt);
      close(pstmt);
    }
    
    return prefList;
  }
  
  /*
   * 장식 옵션값 가져오기.
   */
  public List getCmntDecoPrefList(String cmntId, String decoType, ConnectionContext connCtxt) throws BaseException {
    // Returns a cafe's decoration preferences whose type starts with decoType, sorted by type;
    // "CF10" matches "CF1001" and any other CF10 type.
    if(logger.isInfoEnabled()) {logger.info("BEGIN::SysopDAO.getCmntDecoPrefList()");}
    
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rslt = null;
    int idx = 0;
    List cmntDecoList = new ArrayList();
    try {
      conn = connCtxt.getConnection();
      pstmt = conn.prepareStatement("SELECT deco_type, name, \"value\", big_value FROM cmnt_deco_pref WHERE cmnt_id=? AND deco_type LIKE ? ORDER BY deco_type");
      idx = 0;
      pstmt.setString(++idx, cmntId);
      pstmt.setString(++idx, decoType+"%");
      rslt = pstmt.executeQuery();
      while(rslt.next()){
        CmntDecoVO cmntDecoVO = new CmntDecoVO();
        idx = 0;
        cmntDecoVO.setCmntId(cmntId);
        cmntDecoVO.setDecoType(rslt.getString(++idx));
        cmntDecoVO.setName(rslt.getString(++idx));
        cmntDecoVO.setValue(rslt.getString(++idx));
        // An empty value falls back to big_value: after three reads idx is 3, so ++idx reads
        // column 4.
        if(ValidateUtil.isEmpty(cmntDecoVO.getValue())) {
          cmntDecoVO.setValue(rslt.getString(++idx));
        }
        cmntDecoList.add(cmntDecoVO);
      }
      
    } catch (Exception e) {
      if(logger.isErrorEnabled()) {logger.error("SysopDAO.getCmntDecoPrefList()", e);}
      throw new BaseException("mm.error.sql.problem");
    } finally {
      close(rslt);
      close(pstmt);
    }
    if(logger.isInfoEnabled()) {logger.info("END::SysopDAO.getCmntDecoPrefList()");}
    return cmntDecoList;
  }

	// 장식 타입별로 템플릿 이미지(tplImg)가 저장된 장식의 개수를 알아온다.
  public int getTemplateImageUrlCount(String decoType, ConnectionContext connCtxt) throws BaseException {
    // Counts tplImg preferences of decorations of one type, excluding null values and the literal
    // text 'null'.
    if (logger.isInfoEnabled()) {
			logger.info("BEGIN::SysopDAO.getTitleTemplateImageUrlCount()");
		}

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		int count = 0;

		try {
			conn = connCtxt.getConnection();
			pstmt = conn.prepareStatement("SELECT COUNT(*) FROM DECO_INFO_PREF WHERE DECO_ID IN ( SELECT DECO_ID FROM DECO_INFO WHERE DECO_TYPE = ?) AND NAME = 'tplImg'  AND ([VALUE] IS NOT NULL AND [VALUE] <> 'null')");
			pstmt.setString(1, decoType);
			rslt = pstmt.executeQuery();
			if (rslt.next()) {
				count = rslt.getInt(1);
			}
			rslt.close();
			pstmt.close();

		} catch (Exception e) {
			if (logger.isErrorEnabled()) {logger.error("SysopDAO.getTitleTemplateImageUrlCount()", e);}
			throw new BaseException("mm.error.sql.problem");
	  } finally {
			close(rslt);
			close(pstmt);
		}

		if (logger.isInfoEnabled()) {
			logger.info("END::SysopDAO.getTitleTemplateImageUrlCount()");
		}
		return count;
  }
  
  // 대응되는 장식타입의 DECO_INFO리스트를 돌려준다. (페이징위해)
  public Vector<DecoInfoVO> getDecoInfoListByDecoType(PageUtil page, String decoType, ConnectionContext connCtxt) throws BaseException {
    // Returns one page of (deco id, tplImg value) pairs for a decoration type. ROWNUM is assigned
    // in the middle query after the inner ORDER BY, and the outer query applies the PageUtil row
    // window.
    if (logger.isInfoEnabled()) {
			logger.info("BEGIN::SysopDAO.getTitleTemplateImageUrls()");
		}

		Connection conn = null;
		PreparedStatement pstmt = null;

		StringBuffer selectSql = null;

		ResultSet rslt = null;
		
		Vector<DecoInfoVO> decoInfoList = new Vector<DecoInfoVO>();

		try {
			conn = connCtxt.getConnection();

			selectSql = new StringBuffer();
			selectSql.append("SELECT * FROM ( ");
			selectSql.append("SELECT ROWNUM RN, S.* FROM ( ");
			selectSql.append("SELECT DECO_ID, [VALUE] FROM DECO_INFO_PREF WHERE DECO_ID IN ( SELECT DECO_ID FROM DECO_INFO WHERE DECO_TYPE = ?) AND NAME = 'tplImg' ORDER BY DECO_ID ASC ");
			selectSql.append(") S ) T WHERE T.RN BETWEEN " + page.getCurrentStartRow() + " AND " + page.getCurrentEndRow());

			pstmt = conn.prepareStatement(selectSql.toString());
			pstmt.setString(1, decoType);
			rslt = pstmt.executeQuery();
			
			while (rslt.next()) {
				DecoInfoVO deco = new DecoInfoVO();
				deco.setDecoId(rslt.getInt("DECO_ID"));
				// The column is read by its label "VALUE", which the bracket quoting in the query
				// produces.
				deco.setValue(rslt.getString("VALUE"));
				decoInfoList.add(deco);
			}
			rslt.close();
			pstmt.close();

		} catch (Exception e) {
			if (logger.isErrorEnabled()) {logger.error("SysopDAO.getTitleTemplateImageUrls()", e);}
			throw new BaseException("mm.error.sql.problem");
	  } finally {
			close(rslt);
			close(pstmt);
		}

		if (logger.isInfoEnabled()) {
			logger.info("END::SysopDAO.getTitleTemplateImageUrls()");
		}
		return decoInfoList;
  }
  
  /**
   * Follows one level of indirection. Preferences of decoId whose names start with "CF" hold other
   * deco ids, and the rows returned are all preferences of those decorations, each tagged with its
   * own deco type. For example, CF1001 = "12" returns deco 12's preferences.
   */
  public Vector<DecoInfoVO> getTitleTemplateDecoInfoList(int decoId, ConnectionContext connCtxt) throws BaseException {
    if (logger.isInfoEnabled()) {
			logger.info("BEGIN::SysopDAO.getTitleTemplateDecoInfoList()");
		}

		Connection conn = null;
		PreparedStatement pstmt = null;

		ResultSet rslt = null;
		
		Vector<DecoInfoVO> decoInfoList = new Vector<DecoInfoVO>();

		try {
			conn = connCtxt.getConnection();

			pstmt = conn.prepareStatement("SELECT (SELECT DECO_TYPE FROM DECO_INFO DI WHERE DI.DECO_ID = DIP.DECO_ID) AS DECO_TYPE, NAME, [VALUE] FROM DECO_INFO_PREF DIP WHERE DECO_ID IN (SELECT [VALUE] FROM DECO_INFO_PREF WHERE DECO_ID = ? AND NAME LIKE 'CF%')");
			pstmt.setInt(1, decoId);
			rslt = pstmt.executeQuery();
			
			while (rslt.next()) {
				DecoInfoVO deco = new DecoInfoVO();
				deco.setDecoType(rslt.getString("DECO_TYPE"));
				deco.setName(rslt.getString("NAME"));
				deco.setValue(rslt.getString("VALUE"));
				decoInfoList.add(deco);
			}
			rslt.close();
			pstmt.close();

		} catch (Exception e) {
			if (logger.isErrorEnabled()) {logger.error("SysopDAO.getTitleTemplateDecoInfoList()", e);}
			throw new BaseException("mm.error.sql.problem");
	  } finally {
			close(rslt);
			close(pstmt);
		}

		if (logger.isInfoEnabled()) {
			logger.info("END::SysopDAO.getTitleTemplateDecoInfoList()");
		}
		return decoInfoList;
  }
  
  /**
   * Returns every preference of one decoration, tagged with its type and sorted by type and then
   * name.
   */
  public Vector<DecoInfoVO> getDecoPrefList(int decoId, ConnectionContext connCtxt) throws BaseException {
    if (logger.isInfoEnabled()) {
			logger.info("BEGIN::SysopDAO.getDecoPrefList()");
		}

		Connection conn = null;
		PreparedStatement pstmt = null;

		ResultSet rslt = null;
		
		Vector<DecoInfoVO> decoInfoList = new Vector<DecoInfoVO>();

		try {
			conn = connCtxt.getConnection();

			pstmt = conn.prepareStatement("SELECT (SELECT DECO_TYPE FROM DECO_INFO DI WHERE DI.DECO_ID = DIP.DECO_ID) AS DECO_TYPE, NAME, [VALUE] FROM DECO_INFO_PREF DIP WHERE DECO_ID = ? ORDER BY DECO_TYPE, NAME ASC ");
			pstmt.setInt(1, decoId);
			rslt = pstmt.executeQuery();
			
			while (rslt.next()) {
				DecoInfoVO deco = new DecoInfoVO();
				deco.setDecoType(rslt.getString("DECO_TYPE"));
				deco.setName(rslt.getString("NAME"));
				deco.setValue(rslt.getString("VALUE"));
				decoInfoList.add(deco);
			}
			rslt.close();
			pstmt.close();

		} catch (Exception e) {
			if (logger.isErrorEnabled()) {logger.error("SysopDAO.getDecoPrefList()", e);}
			throw new BaseException("mm.error.sql.problem");
	  } finally {
			close(rslt);
			close(pstmt);
		}

		if (logger.isInfoEnabled()) {
			logger.info("END::SysopDAO.getDecoPrefList()");
		}
		return decoInfoList;
  }

  /**
   * The menuIconSet preference of decoId names another decoration, whose preferences are returned.
   * With no such preference the list is empty, and more than one matching row makes the scalar
   * sub-select fail as "mm.error.sql.problem".
   */
  public Vector<DecoInfoVO> getMenuIconSet(int decoId, ConnectionContext connCtxt) throws BaseException {
    if (logger.isInfoEnabled()) {
			logger.info("BEGIN::SysopDAO.getMenuIconSet()");
		}

		Connection conn = null;
		PreparedStatement pstmt = null;
    ResultSet rslt = null;
    
    StringBuffer selectSql = new StringBuffer();
    Vector<DecoInfoVO> decoInfoList = new Vector<DecoInfoVO>();

		try {
			conn = connCtxt.getConnection();

			selectSql.append(" SELECT (SELECT DECO_TYPE FROM DECO_INFO DI WHERE DI.DECO_ID = DIP.DECO_ID) AS DECO_TYPE, NAME, [VALUE] ");
      selectSql.append(" FROM DECO_INFO_PREF DIP ");
      selectSql.append(" WHERE DECO_ID = (SELECT [VALUE] FROM DECO_INFO_PREF DIP WHERE DECO_ID = ? AND NAME = 'menuIconSet') ");
			pstmt = conn.prepareStatement(selectSql.toString());
      pstmt.setInt(1, decoId);
      rslt = pstmt.executeQuery();
      
			while (rslt.next()) {
				DecoInfoVO deco = new DecoInfoVO();
				deco.setDecoType(rslt.getString("DECO_TYPE"));
				deco.setName(rslt.getString("NAME"));
				deco.setValue(rslt.getString("VALUE"));
				decoInfoList.add(deco);
			}
			rslt.close();
			pstmt.close();

		} catch (Exception e) {
			if (logger.isErrorEnabled()) {logger.error("SysopDAO.getMenuIconSet()", e);}
			throw new BaseException("mm.error.sql.problem");
	  } finally {
			close(rslt);
			close(pstmt);
		}

		if (logger.isInfoEnabled()) {
			logger.info("END::SysopDAO.getMenuIconSet()");
		}
		return decoInfoList;
  }
}
