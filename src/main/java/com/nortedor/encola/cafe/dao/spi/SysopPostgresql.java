/*
 * PostgreSQL implementation of the cafe operator DAO. Each public method takes a ConnectionContext
 * and borrows its connection. It runs prepared statements against community, member, menu, notice,
 * decoration and layout-fragment tables, and closes its own statements and result sets in finally;
 * the connection itself is never closed here. Reads fill a SysopForm or return lists of value
 * objects. Writes unpack delimited strings from the form into per-row inserts, updates and
 * deletes, and some hand work to other DAOs from DAOFactory with the same ConnectionContext.
 * setGgumDecoPrefs feeds changed layout settings into setEnviewPageLayout, which rebuilds a page's
 * fragments from XML frame files, and every method logs its failures and rethrows them as
 * BaseException.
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
import com.nortedor.encola.cafe.dao.HomeDAO;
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
 * Calls close, getNextKey, isPlainFileName and the layout tree helpers, which this class inherits
 * from AbstractSysopDAO. Apart from the logger and the inherited sysDateSql set in the
 * constructor, no method keeps fields, so each call works only on its arguments and the
 * ConnectionContext it is given.
 */
public class SysopPostgresql extends AbstractSysopDAO {
	
	/**
	 * Logger named after the runtime class. Most methods bracket their work with BEGIN and END
	 * info lines and log failures at error level before rethrowing.
	 */
	private Log logger = LogFactory.getLog(getClass());

	public SysopPostgresql() {
		// Gives the inherited sysDateSql PostgreSQL's CURRENT_TIMESTAMP. The SQL in this class
		// writes CURRENT_TIMESTAMP directly rather than reading this field.
		sysDateSql = "CURRENT_TIMESTAMP";
	}

	/**
	 * 03. 오늘 방문자수, 등록회원 수, 게시물 수 구하기
	 */
    @Override
    public SysopForm getTodayCnt(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
        // Fills the visitor, registration and post counters on opForm with four queries on one
        // connection. sb, pstmt and rslt are reused, so each earlier statement is closed inline
        // before reassignment, because finally only closes the last pair. Days are compared as
        // YYYYMMDD strings of the database clock, so "today" follows the database session's time
        // zone, not the JVM's.
        if (logger.isInfoEnabled()) {
            logger.info("BEGIN::SysopDAO.getTodayCnt()");
        }
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        StringBuffer sb = new StringBuffer();
        
        try {
        	conn = connCtxt.getConnection();
        	// 오늘 방문자 수
        	sb.append("SELECT COUNT(user_id) FROM cmnt_mmbr");
        	// Counts this cafe's rows with state_flag '20' whose last_access falls on the current
        	// database date. These are member rows, not individual visits.
        	sb.append(" WHERE cmnt_id=? AND state_flag='20'");
			sb.append(" AND TO_CHAR(last_access, 'YYYYMMDD')=TO_CHAR(CURRENT_TIMESTAMP, 'YYYYMMDD')");
            pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, opForm.getCmntId());
            rslt = pstmt.executeQuery();
            if(rslt.next()) {
            	opForm.setTodayVisitCnt(rslt.getInt(1));
            }
            rslt.close(); pstmt.close();
            
            // 오늘 등록회원 수
            sb.setLength(0);
    		sb.append("SELECT COUNT(user_id) FROM cmnt_mmbr");
			sb.append(" WHERE cmnt_id=?");
			// The state filter for today's registrations depends on the cafe's join type. "A"
			// counts state '20' rows and "P" or "V" count state '10' rows. Any other value,
			// including null, adds no state filter, so every row registered today counts.
			if ("A".equals(opForm.getRegType())) {
				sb.append(" AND state_flag='20'");
			} else if ("P".equals(opForm.getRegType()) || "V".equals(opForm.getRegType())) {
    			sb.append(" AND state_flag='10'");
    		}
			sb.append(" AND TO_CHAR(reg_datim, 'YYYYMMDD')=TO_CHAR(CURRENT_TIMESTAMP, 'YYYYMMDD')");
            pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, opForm.getCmntId());
            rslt = pstmt.executeQuery();
            if(rslt.next()) {
            	opForm.setTodayRegCnt(rslt.getInt(1));
            }
            rslt.close(); pstmt.close();
            
            // 오늘 게시물 수
            sb.setLength(0);
    		sb.append("SELECT COUNT(*) FROM bltn_cafe");
			sb.append(" WHERE board_id LIKE ?");
			sb.append(" AND TO_CHAR(upd_datim,'YYYYMMDD')=TO_CHAR(CURRENT_TIMESTAMP,'YYYYMMDD')");
            pstmt = conn.prepareStatement(sb.toString());
			// Board ids are matched by prefix. With cmntId "c1" the bound pattern is "c1%", which
			// selects every board whose id begins with that text.
			pstmt.setString(1, opForm.getCmntId() + "%");
            rslt = pstmt.executeQuery();
            if(rslt.next()) {
            	opForm.setTodayBltnCnt(rslt.getInt(1));
            }
            rslt.close(); pstmt.close();
            
            // Memo rows changed today are added to the post count, not stored separately: 4 posts
            // and 6 memos give todayBltnCnt 10. COUNT without GROUP BY returns exactly one row, so
            // each rslt.next() check here succeeds.
            sb.setLength(0);
    		sb.append("SELECT COUNT(*) FROM bltn_cafe_memo");
			sb.append(" WHERE board_id LIKE ?");
			sb.append(" AND TO_CHAR(upd_datim,'YYYYMMDD')=TO_CHAR(CURRENT_TIMESTAMP,'YYYYMMDD')");
            pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, opForm.getCmntId() + "%");
            rslt = pstmt.executeQuery();
            if(rslt.next()) {
            	opForm.setTodayBltnCnt(opForm.getTodayBltnCnt() + rslt.getInt(1));
            }
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("SysopDAO.getTodayCnt()", e);
            }
            // A failure in a later query still leaves counters set by earlier queries on opForm.
            // All exceptions are logged and replaced by the generic mm.error.sql.problem key.
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }
        if (logger.isInfoEnabled()) {
            logger.info("END::SysopDAO.getTodayCnt()");
        }
        return opForm;
    }
    
	/*
	 * 13. 장식정보 복사 : deco_info --> cmnt_deco
	 */
    @Override
    public void copyDecoInfo2CmntDeco(int decoId, String cmntId, ConnectionContext connCtxt) throws BaseException {
        // Seeds a cafe's decoration from a catalogue deco. First one cmnt_deco row is inserted
        // with the cafe id, the deco's deco_type and 'Y' as third column. Then one cmnt_deco_pref
        // row is inserted per preference of that deco. Nothing the cafe already has is removed
        // first.
        if (logger.isInfoEnabled()) {
            logger.info("BEGIN::SysopDAO.copyDecoInfo2CmntDeco()");
        }
        Connection conn = null;
        PreparedStatement pstmt = null;
        PreparedStatement insPstmt = null;
        ResultSet rslt = null;
        StringBuffer sb = new StringBuffer();
        
        // idx is the running 1-based parameter position and is incremented before each bind. It
        // must be reset to 0 before a statement is bound again, as the loop below does.
        int idx = 0;
        try {
            conn = connCtxt.getConnection();
            // copy cmnt_deco
            pstmt = conn.prepareStatement("INSERT INTO cmnt_deco" + 
            		" SELECT ?, deco_type, 'Y' FROM deco_info" +
        			" WHERE deco_id=?");
            // cmntId fills the selected constant at position 1 and decoId the WHERE at position 2.
            idx++; pstmt.setString(idx, cmntId);
            idx++; pstmt.setInt(idx, decoId);
			pstmt.executeUpdate();
			pstmt.close();
			
            // copy cmnt_deco_pref
            insPstmt = conn.prepareStatement("INSERT INTO cmnt_deco_pref" +
            		" (cmnt_id, deco_type, name, \"value\", big_value)" + 
            		" SELECT ?, ?, ?, \"value\", big_value FROM deco_info_pref" +
            		" WHERE deco_id=? AND name=?");
            
            // The LEFT OUTER JOIN keeps the deco row even when the deco has no preferences. The
            // name is then null, and the INSERT ... SELECT with name=NULL matches no row, so
            // nothing is copied for it.
            sb.append("SELECT a.deco_type, b.name");
        	sb.append(" FROM deco_info a LEFT OUTER JOIN deco_info_pref b ON b.deco_id=a.deco_id");
        	sb.append(" WHERE a.deco_id=?");
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setInt(1, decoId);
            rslt = pstmt.executeQuery();
            while(rslt.next()) {
            	// insPstmt was prepared once and runs per preference row. It copies value and
            	// big_value inside the database, so those values never pass through Java. The name
            	// from column 2 is bound twice: once as the inserted name and once to pick the
            	// source row.
            	idx=0; idx++; insPstmt.setString(idx, cmntId);
            	idx++; insPstmt.setString(idx, rslt.getString(1));
            	idx++; insPstmt.setString(idx, rslt.getString(2));
            	idx++; insPstmt.setInt(idx, decoId);
            	idx++; insPstmt.setString(idx, rslt.getString(2));
            	insPstmt.executeUpdate();
            }
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("SysopDAO.copyDecoInfo2CmntDeco()", e);
            }
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(insPstmt);
            close(pstmt);
        }
        if (logger.isInfoEnabled()) {
            logger.info("END::SysopDAO.copyDecoInfo2CmntDeco()");
        }
	}
	
	/*
	 * 13. 장식정보 복사 : cmnt_deco --> cmnt_deco
	 */
	@Override
	public void copyCmntDeco2CmntDeco(String frCmntId, String toCmntId, ConnectionContext connCtxt) throws BaseException {
        // Clones one cafe's decoration onto another inside the database with two INSERT ... SELECT
        // statements. cmnt_deco rows keep their sys_yn, and cmnt_deco_pref rows keep name, value
        // and big_value, with only cmnt_id replaced by toCmntId. The target's existing rows are
        // not cleared first.
        if (logger.isInfoEnabled()) {
            logger.info("BEGIN::SysopDAO.copyCmntDeco2CmntDeco()");
        }
        Connection conn = null;
        PreparedStatement pstmt = null;
        
        int idx = 0;
        try {
            conn = connCtxt.getConnection();
            // copy cmnt_deco
        	pstmt = conn.prepareStatement(
        			"INSERT INTO cmnt_deco" +
        			" SELECT ?, deco_type, sys_yn FROM cmnt_deco" +
        			" WHERE cmnt_id=?");
        	// toCmntId goes into the selected constant and frCmntId into the WHERE. Swapping them
        	// would copy in the opposite direction.
        	idx=0; idx++; pstmt.setString(idx, toCmntId);
        	idx++; pstmt.setString(idx, frCmntId);				
        	pstmt.executeUpdate();
			// Closed before pstmt is reassigned, because finally only closes the statement held at
			// the end.
			pstmt.close();
        	
            // copy cmnt_deco_pref
        	pstmt = conn.prepareStatement(
        			"INSERT INTO cmnt_deco_pref" +
        			" SELECT ?, deco_type, name, \"value\", big_value FROM cmnt_deco_pref" +
        			" WHERE cmnt_id=?");
        	idx=0; idx++; pstmt.setString(idx, toCmntId);
        	idx++; pstmt.setString(idx, frCmntId);
        	pstmt.executeUpdate();
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("SysopDAO.copyCmntDeco2CmntDeco()", e);
            }
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(pstmt);
        }
        if (logger.isInfoEnabled()) {
            logger.info("END::SysopDAO.copyCmntDeco2CmntDeco()");
        }
    }

	/**
	 * 09. 카페기본정보 저장: community, cmnt_lang, page
	 */
	@Override
	public void setBaseInfoBase(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
        // Saves a cafe's basic settings in a fixed order. It reads the old open_yn, updates page
        // protection if that changed, updates community, and upserts the cmnt_lang row for the
        // form's language. It then retitles the cafe page, replaces the tag rows, readjusts
        // anonymous board permissions, and finally swaps the title image file. If the file step
        // throws, every SQL statement before it has already run on the connection.
        if (logger.isInfoEnabled()) {
            logger.info("BEGIN::SysopDAO.setBaseInfoBase()");
        }
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        StringBuffer sb = new StringBuffer();
        
        int idx = 0;
        try {
            conn = connCtxt.getConnection();
            String openYn = null;
            pstmt = conn.prepareStatement("SELECT open_yn FROM community WHERE cmnt_id=?");
            pstmt.setString(1, opForm.getCmntId());
            rslt = pstmt.executeQuery();
            if(rslt.next()) {
            	openYn = rslt.getString(1);
            }
            rslt.close(); pstmt.close();
            
            // A missing or empty stored open_yn counts as changed. Otherwise it changes when the
            // stored value differs from the form's, e.g. stored "Y" and form "N".
            // setChangeGrd("Y") records the change on the form.
            boolean isChangedOpenYn = ValidateUtil.isEmpty(openYn) ? true : !openYn.equals(opForm.getOpenYn());
            if(isChangedOpenYn) {
            	opForm.setChangeGrd("Y");
            }

            if(isChangedOpenYn) {
	            pstmt = conn.prepareStatement("UPDATE page SET is_protected=? WHERE path=?");
	            idx = 0;
	            // is_protected is 0 only when getOpenYn() is exactly "y", and 1 for any other
	            // value. The page is found by path "/cafe/" plus the cafe URL, e.g.
	            // "/cafe/mycafe".
	            idx++; pstmt.setInt(idx, "y".equals(opForm.getOpenYn()) ? 0 : 1);
	            idx++; pstmt.setString(idx, new StringBuilder("/cafe/").append(opForm.getCmntUrl()).toString());
	            pstmt.executeUpdate();
	            pstmt.close();
            }
            
            sb.setLength(0);
            sb.append("UPDATE community");
            // cate_id arrives as a String and is cast to INTEGER in SQL, so a non-numeric value
            // fails the statement and surfaces as mm.error.sql.problem. upd_datim is taken from
            // the database clock.
            sb.append(" SET open_yn=?, reg_type=?, somo_limit_cnt=?, nm_type=?, cate_id=CAST(? AS INTEGER), upd_user_id=?, upd_datim=CURRENT_TIMESTAMP");
            sb.append(" WHERE cmnt_id=?");
            pstmt = conn.prepareStatement(sb.toString());
            idx = 0;
            idx++; pstmt.setString(idx, opForm.getOpenYn());
            idx++; pstmt.setString(idx, opForm.getRegType());
            idx++; pstmt.setInt(idx, opForm.getSomoLimitCnt());
            idx++; pstmt.setString(idx, opForm.getNmType());
            idx++; pstmt.setString(idx, opForm.getCateId());
            idx++; pstmt.setString(idx, opForm.getUpdUserId());
            idx++; pstmt.setString(idx, opForm.getCmntId());
            pstmt.executeUpdate();
            pstmt.close();
            
            // Count-then-write upsert of the language row: a positive count for this cmnt_id and
            // lang_knd updates it, zero inserts one. COUNT always returns a row, so one of the two
            // branches always runs.
            pstmt = conn.prepareStatement("SELECT COUNT(cmnt_id) FROM cmnt_lang WHERE cmnt_id=? AND lang_knd=?");
            idx = 0;
            idx++; pstmt.setString(idx, opForm.getCmntId());
            idx++; pstmt.setString(idx, opForm.getLangKnd());
            rslt = pstmt.executeQuery();
            if(rslt.next()) {
            	int langCnt = rslt.getInt(1);
            	rslt.close(); pstmt.close();
            	if(langCnt > 0) {
                    pstmt = conn.prepareStatement("UPDATE cmnt_lang SET cmnt_nm=?, cmnt_intro=?, cmnt_welcome=? WHERE cmnt_id=? AND lang_knd=?");
                    idx = 0;
                    idx++; pstmt.setString(idx, opForm.getCmntNm());
                    idx++; pstmt.setString(idx, opForm.getCmntIntro());
                    idx++; pstmt.setString(idx, opForm.getCmntWelcome());
                    idx++; pstmt.setString(idx, opForm.getCmntId());
					idx++; pstmt.setString(idx, opForm.getLangKnd());
                    pstmt.executeUpdate();
                    pstmt.close();
            	} else {
                    pstmt = conn.prepareStatement("INSERT INTO cmnt_lang (cmnt_id, lang_knd, cmnt_nm, cmnt_intro, cmnt_welcome) VALUES (?,?,?,?,?)");
                    idx = 0;
                    idx++; pstmt.setString(idx, opForm.getCmntId());
					idx++; pstmt.setString(idx, opForm.getLangKnd());
                    idx++; pstmt.setString(idx, opForm.getCmntNm());
                    idx++; pstmt.setString(idx, opForm.getCmntIntro());
                    idx++; pstmt.setString(idx, opForm.getCmntWelcome());
                    pstmt.executeUpdate();
                    pstmt.close();
            	}
            }

            sb.setLength(0);
            sb.append("UPDATE page");
            sb.append(" SET title=?, short_title=?");
            // Both title and short_title take the cafe name. The row is picked by system_code
            // 'CF', path "/cafe/<url>" and name equal to the URL.
            sb.append(" WHERE system_code='CF' and path = ? and name = ?");
            pstmt = conn.prepareStatement(sb.toString());
            idx = 0;
			idx++; pstmt.setString(idx, opForm.getCmntNm());
			idx++; pstmt.setString(idx, opForm.getCmntNm());
			idx++; pstmt.setString(idx, new StringBuilder("/cafe/").append(opForm.getCmntUrl()).toString());
			idx++; pstmt.setString(idx, opForm.getCmntUrl());
			pstmt.executeUpdate();
			pstmt.close();
            
            // Tags are replaced wholesale: all of the cafe's rows are deleted and the
            // comma-separated getCmntTag() list is inserted token by token. StringTokenizer drops
            // empty fields, so "a,,b" inserts two tags. Tokens are not trimmed, so "a, b" stores "
            // b" with its leading space.
            pstmt = conn.prepareStatement("DELETE FROM cmnt_tag WHERE cmnt_id=?");
            idx = 0;
            idx++; pstmt.setString(idx, opForm.getCmntId());
            pstmt.executeUpdate();
            pstmt.close();
            
            pstmt = conn.prepareStatement("INSERT INTO cmnt_tag (tag, cmnt_id) VALUES (?,?)");
            StringTokenizer stnz = new StringTokenizer(opForm.getCmntTag(), ",");
            while(stnz.hasMoreTokens()) {
            	idx = 0;
            	idx++; pstmt.setString(idx, stnz.nextToken());
            	idx++; pstmt.setString(idx, opForm.getCmntId());
            	pstmt.executeUpdate();
            }
            pstmt.close();
            
            // The Security DAO readjusts anonymous board permissions only when open_yn changed. By
            // then the community row already holds the new value.
            if (isChangedOpenYn) {
	            SecurityDAO secDAO = (SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
        		secDAO.adjustCafeBoardAnonPermission(opForm.getCmntId(), connCtxt);
            }
            
			// delete old file and create the new image
            if(!ValidateUtil.isEmpty(opForm.getFileMask())) {
	            if(!isPlainFileName(opForm.getFileMask())) {
	            	throw new BaseException("cf.error.not.exist.cmnt.img");
	            }
	            String cafeDirPath = ColaUtil.getCafeEachFullPath(opForm.getRealPath(), opForm.getCmntId());
	            String tmpFilePath = ColaUtil.getCafeEachFullPath(opForm.getRealPath(), "imsi" +System.getProperty("file.separator") +opForm.getFileMask());
	            File tmpFile = new File(tmpFilePath);
	            if(tmpFile.exists() == false) {
	            	throw new BaseException("cf.error.not.exist.cmnt.img");
	            }
	            
	            // The current image name is stored in cmnt_deco_pref under deco_type CF1001 and
	            // name tplImg. If one is set, that file and its "T"-prefixed thumbnail are deleted
	            // from the cafe directory. File.delete returns false rather than throwing when a
	            // file is absent.
	            pstmt = conn.prepareStatement("SELECT \"value\" FROM cmnt_deco_pref WHERE cmnt_id=? AND deco_type=? AND name=?");
	            idx = 0;
	            idx++; pstmt.setString(idx, opForm.getCmntId());
	            idx++; pstmt.setString(idx, "CF1001");
	            idx++; pstmt.setString(idx, "tplImg");
	            rslt = pstmt.executeQuery();
	            if(rslt.next()) {
	            	String oldFileMask = rslt.getString(1);
	            	if(!ValidateUtil.isEmpty(oldFileMask)) {
	            		File oldFile = new File(cafeDirPath +System.getProperty("file.separator") +oldFileMask);
	            		File oldThumbFile = new File(cafeDirPath +System.getProperty("file.separator") +"T" +oldFileMask);
	            		oldFile.delete();
	            		oldThumbFile.delete();
	            	}
	            }
	            pstmt.close();
	            
	            // The stored name is replaced before the file is moved. This UPDATE changes
	            // nothing if the cafe has no CF1001/tplImg row, since it never inserts.
	            pstmt = conn.prepareStatement("UPDATE cmnt_deco_pref SET \"value\"=? WHERE cmnt_id=? AND deco_type=? AND name=?");
	            idx = 0;
	            idx++; pstmt.setString(idx, opForm.getFileMask());
	            idx++; pstmt.setString(idx, opForm.getCmntId());
	            idx++; pstmt.setString(idx, "CF1001");
	            idx++; pstmt.setString(idx, "tplImg");
	            pstmt.executeUpdate();
	            pstmt.close();
	            
	            // With fileMask "logo.png" the temp file moves to <cafeDir>/logo.png, and a
	            // thumbnail is written to <cafeDir>/Tlogo.png with the numbers 108 and 64. The
	            // thumbnail is built after renameTo because it reads the image from its new path.
	            String imgFilePath = cafeDirPath +System.getProperty("file.separator") +opForm.getFileMask();
	            File imgFile = new File(imgFilePath);
	            
	            tmpFile.renameTo(imgFile);
	            
	            String thumbFilePath = cafeDirPath +System.getProperty("file.separator")+ "T" +opForm.getFileMask();
	            Thumbnailer thumbnailer = new Thumbnailer(imgFilePath, thumbFilePath, 108, 64);
	            thumbnailer.createThumbnail();
            }
        } catch(BaseException be) {
            if (logger.isErrorEnabled()) {
                logger.error("SysopDAO.setBaseInfoBase()", be);
            }
            throw be;
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("SysopDAO.setBaseInfoBase()", e);
            }
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }
        if (logger.isInfoEnabled()) {
            logger.info("END::SysopDAO.setBaseInfoBase()");
        }	
	}

	/**
	 * 10. 카페공지설정 리스트
	 */
    @Override
    public List getCafeNoticeList(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
        // Returns one page of notices on the cafe page, each with all of its language rows, and
        // sets totalSize on opForm. Notices link to the page through page_path, which holds the
        // page_id as text, as setCafeNotice stores it. The page id is therefore looked up first
        // from "/cafe/<url>".
        if (logger.isInfoEnabled()) {
            logger.info("BEGIN::SysopDAO.getCafeNoticeList()");
        }
        Connection conn = null;
        PreparedStatement pageIdPstmt = null;
        PreparedStatement pstmt = null;
        PreparedStatement langPstmt = null;
        ResultSet pageIdRslt = null;
        ResultSet rslt = null;
        ResultSet langRslt = null;        
        StringBuffer sb = new StringBuffer();
        List noticeList = new ArrayList();
        
        String pageId = "";
        String srchColumn = "";
        boolean hasSrchKey = false;
        
        try {
            conn = connCtxt.getConnection();
            
            sb.append("SELECT PAGE_ID FROM PAGE WHERE PATH=?");
            
            pageIdPstmt = conn.prepareStatement(sb.toString());
            pageIdPstmt.setString(1, new StringBuilder("/cafe/").append(opForm.getCmntUrl()).toString());
            
            pageIdRslt = pageIdPstmt.executeQuery();
            
            // When no page matches, pageId stays "" and both queries compare page_path with the
            // empty string.
            if(pageIdRslt.next()) {
            	pageId = Integer.toString(pageIdRslt.getInt(1));
            }
            
			sb.setLength(0);     
			sb.append(" SELECT COUNT(NOTICE_ID) ");          
			sb.append(" FROM NOTICE ");
			sb.append(" WHERE PAGE_PATH = ? ");

			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, pageId);
			rslt = pstmt.executeQuery();
			if(rslt.next()) {
				opForm.setTotalSize(rslt.getInt(1));
			}
			rslt.close(); pstmt.close();

			int srnum = 0;
			int ernum = 0;
			//  default page
			if(opForm.getPageNo() == 0) opForm.setPageNo(1);
			//  default list size per page
			if(opForm.getPageSize() == 0) opForm.setPageSize(10);
			// Row window for the requested page. With pageNo 3 and pageSize 10, srnum = 30 - 10 +
			// 1 = 21 and ernum = 30, and page 1 starts at 1. Both bounds are ints computed here
			// and appended as text, while user values stay bound parameters.
			srnum = (opForm.getPageNo()==1) ? 1 : (opForm.getPageNo() * opForm.getPageSize()) - opForm.getPageSize() + 1;
			ernum = srnum + opForm.getPageSize() - 1;
			
			sb.setLength(0);
			sb.append("SELECT r1.* FROM (");
			// Rows are numbered by notice_id ascending. The outer join resolves the notice's
			// system_code to a code_name from codebase group PT/001 in the form's language, and
			// leaves code_name null when no code matches.
			sb.append("SELECT ROW_NUMBER() OVER(ORDER BY a.notice_id) AS rnum,");

			sb.append(" a.notice_id, a.layout_x, a.layout_y, a.layout_width, a.layout_height, a.is_emergency, a.template, a.principal_id, a.groups, a.system_code,");
			sb.append(" b.code_name, a.page_path, a.start_date, a.end_date, a.upd_user_id, a.reg_date, a.upd_date");
			sb.append(" FROM notice a LEFT OUTER JOIN codebase b ON b.system_code='PT' AND code_id='001' AND lang_knd=? AND b.code=a.system_code");
			sb.append(" WHERE a.page_path = ? ");
			
			// Only search type "Subj" with a non-empty key adds a filter: title LIKE the key
			// wrapped in % on both sides, bound as parameter 3. Any other search type is ignored.
			if(opForm.getSrchType() != null && !"".equals(opForm.getSrchType()) && opForm.getSrchKey() != null && !"".equals(opForm.getSrchKey())) { 				
				if(opForm.getSrchType().equals("Subj")){
					srchColumn = "a.title";
					sb.append(new StringBuilder(" AND ").append(srchColumn).append(" LIKE ? ").toString());
					hasSrchKey = true;
				}
			}

			// FETCH FIRST limits the inner query to ernum rows before the outer BETWEEN cuts the
			// window. For page 3 the inner query yields up to 30 rows, and rows 21 to 30 are kept.
			sb.append(new StringBuilder(" FETCH FIRST ").append(ernum).append(" ROWS ONLY").toString());
			sb.append(new StringBuilder(" ) r1 WHERE rnum BETWEEN ").append(srnum).append(" AND ").append(ernum).toString());

			System.out.println(new StringBuilder("getCafeNoticeList >>>> ").append(sb.toString()).toString());
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, opForm.getLangKnd());
			pstmt.setString(2, pageId);
			if(hasSrchKey) {
				pstmt.setString(3, new StringBuilder("%").append(opForm.getSrchKey()).append("%").toString());
			}
			rslt = pstmt.executeQuery();

			// Prepared once and rerun for each notice to collect every language's title and
			// content, so each notice costs one extra query.
			langPstmt = conn.prepareStatement("SELECT lang_knd, title, content FROM notice_metadata WHERE notice_id=?");
			int idx = 0;
			NoticeVO ntcVO = null;
			NoticeLangVO nlVO = null;
			List nlList = null;
			while(rslt.next()) {
				ntcVO = new NoticeVO();
				idx=0;
				idx++; ntcVO.setRnum(rslt.getString(idx));
				idx++; ntcVO.setNoticeId(rslt.getLong(idx));
				idx++; ntcVO.setLayoutX(rslt.getString(idx));
				idx++; ntcVO.setLayoutY(rslt.getString(idx));
				idx++; ntcVO.setLayoutWidth(rslt.getString(idx));
				idx++; ntcVO.setLayoutHeight(rslt.getString(idx));
				idx++; ntcVO.setIsEmergency(rslt.getInt(idx));
				idx++; ntcVO.setTemplate(rslt.getString(idx));
				idx++; ntcVO.setPrincipalId(rslt.getString(idx));
				idx++; ntcVO.setGroups(rslt.getString(idx));
				idx++; ntcVO.setSystemCode(rslt.getString(idx));
				idx++; ntcVO.setSystemCodeNm(rslt.getString(idx));
				idx++; ntcVO.setPagePath(rslt.getString(idx));
				idx++; ntcVO.setStartDate(rslt.getTimestamp(idx));
				idx++; ntcVO.setEndDate(rslt.getTimestamp(idx));
				idx++; ntcVO.setUpdUserId(rslt.getString(idx));
				idx++; ntcVO.setRegDate(rslt.getTimestamp(idx));
				idx++; ntcVO.setUpdDate(rslt.getTimestamp(idx));
                // langKnd on the VO is the form's language, not a stored column. The per-language
                // titles travel separately in noticeLangList.
                ntcVO.setLangKnd(opForm.getLangKnd());
                nlList = new ArrayList();
                
				langPstmt.setLong(1, ntcVO.getNoticeId());
                langRslt = langPstmt.executeQuery();
                while(langRslt.next()) {
                	nlVO = new NoticeLangVO();
                	idx = 0;
                	idx++; nlVO.setLangKnd(langRslt.getString(idx));
                	idx++; nlVO.setTitle(langRslt.getString(idx));
                	idx++; nlVO.setContent(langRslt.getString(idx));
                	nlList.add(nlVO);
                }
                ntcVO.setNoticeLangList(nlList);
				noticeList.add(ntcVO);
			}
            
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("SysopDAO.getCafeNoticeList()", e);
			}
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(pageIdRslt);
			close(rslt);
			close(langRslt);
			close(pageIdPstmt);
			close(pstmt);
			close(langPstmt);
		}
		if (logger.isInfoEnabled()) {
			logger.info("END::SysopDAO.getCafeNoticeList()");
		}
		return noticeList;
    }

    
	/**
	 * 11. 카페공지설정 CRUD
	 */
	@Override
	public void setCafeNotice(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
        // Dispatches on opForm.getCmd(): "ins" creates a notice and its metadata row, "upd"
        // changes both, and "del" removes both. Any other command does nothing and returns
        // normally.
        if (logger.isInfoEnabled()) {
            logger.info("BEGIN::SysopDAO.setCafeNotice()");
        }
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        
        int idx = 0;
        StringBuffer sb = new StringBuffer();
        try {
            conn = connCtxt.getConnection();
            
            if("ins".equals(opForm.getCmd())) {
            	// insert notice
            	sb.append("INSERT INTO notice (");
				sb.append(" notice_id, title, layout_x, layout_y, layout_width, layout_height, is_emergency, template, principal_id, groups,");
				sb.append(" system_code, page_path, start_date, end_date, upd_user_id, reg_date, upd_date )");
				// Layout fields are inserted as empty strings, with is_emergency 0 and system_code
				// 'CF'. The subquery fills page_path with the cafe page's page_id as text, which
				// getCafeNoticeList matches against. If no page matches, the subquery yields NULL.
				sb.append(" VALUES (?,?,'','','','',0,'','','',  'CF',");
				sb.append("       ( SELECT CAST(page_id AS VARCHAR) FROM page WHERE system_code='CF' AND path=? ),");
				sb.append(" ?,?,?,?,?)");
                pstmt = conn.prepareStatement(sb.toString());
                idx = 0;
                // notice_id 가져오기
                long noticeId = getNextKey("NOTICE");
                // The key is taken in Java so the same noticeId can be bound into the
                // notice_metadata insert below.
                idx++; pstmt.setLong(idx, noticeId);
                idx++; pstmt.setString(idx, opForm.getTitle());
                idx++; pstmt.setString(idx, new StringBuilder("/cafe/").append(opForm.getCmntUrl()).toString());
                // Start and end dates are parsed from the form's strings by
                // FormatUtil.string2Date. reg_date and upd_date both take the JVM clock rather
                // than the database's CURRENT_TIMESTAMP.
                idx++; pstmt.setTimestamp(idx, new Timestamp(FormatUtil.string2Date(opForm.getStartDate()).getTime()));
                idx++; pstmt.setTimestamp(idx, new Timestamp(FormatUtil.string2Date(opForm.getEndDate()).getTime()));
                idx++; pstmt.setString(idx, opForm.getUpdUserId());
                idx++; pstmt.setTimestamp(idx, new Timestamp(System.currentTimeMillis()));
                idx++; pstmt.setTimestamp(idx, new Timestamp(System.currentTimeMillis()));
                pstmt.executeUpdate();
                pstmt.close();
                
                // insert notice_metadata
                sb.setLength(0);
                // Only the form's language gets a metadata row at creation. The title is written
                // both to notice and to this row.
                sb.append("INSERT INTO notice_metadata (id, notice_id, lang_knd, title, content)");
                sb.append(" VALUES (?,?,?,?,?)");
                pstmt = conn.prepareStatement(sb.toString());
                idx = 0;
                long id = getNextKey("NOTICE_METADATA");
                idx++; pstmt.setLong(idx, id);
                idx++; pstmt.setLong(idx, noticeId);
                idx++; pstmt.setString(idx, opForm.getLangKnd());
                idx++; pstmt.setString(idx, opForm.getTitle());
                idx++; pstmt.setString(idx, opForm.getContent());
                pstmt.executeUpdate();
                pstmt.close();
            } else if("upd".equals(opForm.getCmd())) {
            	sb.append("UPDATE notice SET title=?, start_date=?, end_date=?, upd_user_id=?, upd_date=?");
            	sb.append(" WHERE notice_id=?");
                pstmt = conn.prepareStatement(sb.toString()); 
                idx = 0;
                idx++; pstmt.setString(idx, opForm.getTitle());
                idx++; pstmt.setTimestamp(idx, new Timestamp(FormatUtil.string2Date(opForm.getStartDate()).getTime()));
                idx++; pstmt.setTimestamp(idx, new Timestamp(FormatUtil.string2Date(opForm.getEndDate()).getTime()));
                idx++; pstmt.setString(idx, opForm.getUpdUserId());
                idx++; pstmt.setTimestamp(idx, new Timestamp(System.currentTimeMillis()));
                idx++; pstmt.setLong(idx, opForm.getNoticeId());
                pstmt.executeUpdate();
                pstmt.close();
                
                sb.setLength(0);
                // Only the metadata row for the form's language is updated; if that row is absent,
                // the UPDATE touches nothing. content passes through CHAR_TO_CLOB, which must
                // exist in the database for the statement to run.
                sb.append("UPDATE notice_metadata SET title=?, content=CHAR_TO_CLOB(?)");
                sb.append(" WHERE notice_id=? AND lang_knd=?");
                pstmt = conn.prepareStatement(sb.toString());
                idx = 0;
                idx++; pstmt.setString(idx, opForm.getTitle());
                idx++; pstmt.setString(idx, opForm.getContent());
                idx++; pstmt.setLong(idx, opForm.getNoticeId());
                idx++; pstmt.setString(idx, opForm.getLangKnd());
                pstmt.executeUpdate();
                pstmt.close();
            } else if("del".equals(opForm.getCmd())) {
            	// Metadata is deleted before the notice, so no notice_metadata row is left
            	// referring to a removed notice_id.
            	sb.append("DELETE FROM notice_metadata");
            	sb.append(" WHERE notice_id=?");
                pstmt = conn.prepareStatement(sb.toString());
                idx = 0;
                idx++; pstmt.setLong(idx, opForm.getNoticeId());
                pstmt.executeUpdate();
                pstmt.close();
                
                pstmt = conn.prepareStatement("DELETE FROM notice WHERE notice_id=?");
                idx = 0;
                idx++; pstmt.setLong(idx, opForm.getNoticeId());
                pstmt.executeUpdate();              
            }
        } catch(BaseException be){
            if (logger.isErrorEnabled()) {
                logger.error("SysopDAO.setCafeNotice()", be);
            }
            throw be;
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("SysopDAO.setCafeNotice()", e);
            }
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }
        if (logger.isInfoEnabled()) {
            logger.info("END::SysopDAO.setCafeNotice()");
        }	
	}

	/**
	 * 12. 회원관리 리스트, 임시리스트, 탈퇴회원리스트, 등급/업격셋팅 리스트
	 */
    @Override
    public List getSysopMmbrList(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
        // Builds two queries from shared FROM and WHERE pieces: a count that sets totalSize, then
        // a paged member list with optional activity counts. cmd picks the member set: "all" and
        // "gup" take state '20', while "inv" and "rsgn" take other state groups. "gup" further
        // keeps only members who meet their grade's cmnt_grdup thresholds. Sets pageNo, pageSize,
        // totalSize and resultSize on opForm.
        logger.info("BEGIN::SysopDAO.getSysopMmbrList()");
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        ArrayList mmbrList = new ArrayList();
        StringBuffer sb = new StringBuffer();

        try {
            conn = connCtxt.getConnection();
			StringBuffer sbFrom = new StringBuffer();
			sbFrom.append(" cmnt_mmbr a");
			sbFrom.append(" JOIN userpass b ON b.user_id=a.user_id");
			
            StringBuffer sbWhere = new StringBuffer();
            //  sbWhere 의 ? 에 들어갈 값 (a.cmnt_id 다음 순서)
            List whereParams = new ArrayList();
            // Parameter order in both statements is fixed: selParams for select-list subqueries,
            // then a.cmnt_id, then whereParams. For example, "gup" with a nick search and a grade
            // binds positions 1 to 3 to the subqueries, 4 to cmnt_id, 5 to the nick pattern and 6
            // to the grade.
            List selParams = new ArrayList();
			// Searches are prefix matches: key "kim" binds "kim%". Types "A", "I" and "N" search
			// nickname, user id and nm_kor, and any other type ignores the key.
			if(!ValidateUtil.isEmpty(opForm.getSrchKey())) {
				if("A".equals(opForm.getSrchType())) {
					sbWhere.append(" AND a.user_nick LIKE ?");
					whereParams.add(opForm.getSrchKey() + "%");
				} else if("I".equals(opForm.getSrchType())) {
					sbWhere.append(" AND a.user_id LIKE ?");
					whereParams.add(opForm.getSrchKey() + "%");
				} else if("N".equals(opForm.getSrchType())) {
					sbWhere.append(" AND b.nm_kor LIKE ?");
					whereParams.add(opForm.getSrchKey() + "%");
				}
			}
			// For "all" and "gup", a grade other than empty or "ALL" narrows the list to that
			// mmbr_grd. For "inv" and "rsgn", a specific state narrows to it, otherwise the listed
			// state sets apply. Any other cmd adds no state filter.
			if("all".equals(opForm.getCmd())) {
				if(!ValidateUtil.isEmpty(opForm.getSrchGrd()) && !"ALL".equals(opForm.getSrchGrd())) {
					sbWhere.append(" AND a.state_flag='20' AND a.mmbr_grd=?");
					whereParams.add(opForm.getSrchGrd());
				} else {
					sbWhere.append(" AND a.state_flag='20'");
				}
			} else if("gup".equals(opForm.getCmd())) {
				if(!ValidateUtil.isEmpty(opForm.getSrchGrd()) && !"ALL".equals(opForm.getSrchGrd())) {
					sbWhere.append(" AND a.state_flag='20' AND a.mmbr_grd=?");
					whereParams.add(opForm.getSrchGrd());
				} else {
					sbWhere.append(" AND a.state_flag='20'");
				}
			} else if("inv".equals(opForm.getCmd())) {
				if(!ValidateUtil.isEmpty(opForm.getSrchState()) && !"ALL".equals(opForm.getSrchState())) {
					sbWhere.append(" AND a.state_flag=?");
					whereParams.add(opForm.getSrchState());
				} else {
					sbWhere.append(" AND (a.state_flag IN ('10','12','21','22','23'))");
				}
			} else if("rsgn".equals(opForm.getCmd())) {
				if(!ValidateUtil.isEmpty(opForm.getSrchState()) && !"ALL".equals(opForm.getSrchState())) {
					sbWhere.append(" AND a.state_flag=?");
					whereParams.add(opForm.getSrchState());
				} else {
					sbWhere.append(" AND (a.state_flag IN ('40','50','51'))");
				}
			}
			
			if("gup".equals(opForm.getCmd())) {
				sb.append("SELECT COUNT(r0.cmnt_id) FROM ( ");
				sb.append("SELECT a.cmnt_id, a.mmbr_grd");
				// In the "gup" count, each member's activity is computed in an inner query. It
				// counts page_statistics visits to "/cafe/<url>" in the last six months, and posts
				// and memos on boards whose id starts with the cafe id.
				sb.append(", (SELECT COUNT(time_stamp) FROM page_statistics d WHERE d.time_stamp>=(CURRENT_TIMESTAMP - INTERVAL '6 MONTHS') AND d.user_id=a.user_id AND d.path=?) visit_cnt");
	            sb.append(", (SELECT COUNT(board_id) FROM bltn_cafe e WHERE e.board_id LIKE ? AND e.user_id=a.user_id) bltn_cnt");
				sb.append(", (SELECT COUNT(board_id) FROM bltn_cafe_memo f WHERE f.board_id LIKE ? AND f.user_id=a.user_id) memo_cnt");
				selParams.add("/cafe/" + opForm.getCmntUrl());
				selParams.add(opForm.getCmntId() + "%");
				selParams.add(opForm.getCmntId() + "%");
			} else {
				sb.append("SELECT count(a.cmnt_id)");
			}
			sb.append(" FROM");
			sb.append(sbFrom.toString());
			sb.append(" WHERE a.cmnt_id=?");
			sb.append(sbWhere.toString());
			if("gup".equals(opForm.getCmd())) {
				// grade_cd joins as '/'||cmnt_id||'/'||mmbr_grd, e.g. "/c1/3", the same key
				// setCmntGrdup writes. Because the join is inner, members whose grade has no
				// cmnt_grdup row drop out.
				sb.append(") r0 JOIN cmnt_grdup gup ON gup.grade_cd='/'||r0.cmnt_id||'/'||r0.mmbr_grd");
				//  등업기준 설정값이 null인 경우 0으로 치환
				sb.append(" WHERE r0.visit_cnt >= COALESCE(gup.visit_cnt,0) AND r0.bltn_cnt >= COALESCE(gup.bltn_cnt,0) AND r0.memo_cnt >= COALESCE(gup.memo_cnt,0)");
			}
			pstmt = conn.prepareStatement(sb.toString());
            for(int i=0; i<selParams.size(); i++) {
            	pstmt.setString(i + 1, (String)selParams.get(i));
            }
            // cmnt_id always lands right after the select-list parameters, and the where values
            // follow from selParams.size() + 2 onward.
            pstmt.setString(selParams.size() + 1, opForm.getCmntId());
            for(int i=0; i<whereParams.size(); i++) {
            	pstmt.setString(selParams.size() + i + 2, (String)whereParams.get(i));
            }
            rslt = pstmt.executeQuery();
            if(rslt.next()) {
            	opForm.setTotalSize(rslt.getInt(1));
            }
            rslt.close(); pstmt.close();
            
            int srnum = 0;
            int ernum = 0;
             //	default page
            if(opForm.getPageNo() == 0)
                opForm.setPageNo(1);
             //	default list size per page
            if(opForm.getPageSize() == 0)
                opForm.setPageSize(10);
            // Same window arithmetic as the notice list, with a default page size of 10: page 2
            // gives rows 11 to 20.
            srnum = opForm.getPageNo()==1 ? 1 : (opForm.getPageNo() * opForm.getPageSize()) - opForm.getPageSize() + 1;
            ernum = srnum + opForm.getPageSize() - 1;
            
            // Act "listAll" drops paging and asks for rows 1 through totalSize, so the whole
            // filtered set comes back in one call.
            if("listAll".equals(opForm.getAct())) {
            	srnum = 1;
            	ernum = opForm.getTotalSize();
            }
            // The principal join is added only after the count query was built, so only the list
            // query joins security_principal, to read principal_name for the member's grade.
            sbFrom.append(" JOIN security_principal c ON c.principal_type='g' AND c.short_path='/'||a.cmnt_id||'/'||a.mmbr_grd");
            
            sb.setLength(0);
			sb.append("SELECT r1.* FROM (");
			// Sort column and direction are spliced into the SQL as text, so they are checked
			// first. The column may hold only letters, digits, underscore and dot, and the
			// direction may be ASC, DESC in any case, or blank. Anything else throws
			// mm.error.sql.problem.
			if(!ValidateUtil.isEmpty(opForm.getSortColumn()) && !opForm.getSortColumn().matches("[A-Za-z0-9_.]+")) {
				throw new BaseException("mm.error.sql.problem");
			}
			if(!ValidateUtil.isEmpty(opForm.getSortMethod()) && !opForm.getSortMethod().matches("(?i)\\s*(ASC|DESC)?\\s*")) {
				throw new BaseException("mm.error.sql.problem");
			}
			if("gup".equals(opForm.getCmd())) {
				// In "gup" the ORDER BY sits in an outer query over r0, where alias a no longer
				// exists, so a leading "a." is removed: "a.user_nick" becomes "r0.user_nick". The
				// default ordering is reg_datim descending.
				if(!ValidateUtil.isEmpty(opForm.getSortColumn()) && opForm.getSortColumn().startsWith("a.")) {
					opForm.setSortColumn(opForm.getSortColumn().substring(2));
				}
				sb.append(new StringBuilder("SELECT ROW_NUMBER() OVER(ORDER BY ").append(ValidateUtil.isEmpty(opForm.getSortColumn())?"r0.reg_datim":"r0." + opForm.getSortColumn()).append(ValidateUtil.isEmpty(opForm.getSortMethod())?" DESC":" " + opForm.getSortMethod()).append(") AS rnum,").toString());
				sb.append(" r0.* FROM ( ");
				sb.append(" SELECT ");
			} else if("visit_cnt".equals(opForm.getSortColumn()) || "bltn_cnt".equals(opForm.getSortColumn()) || "memo_cnt".equals(opForm.getSortColumn())) {
				sb.append(new StringBuilder("SELECT ROW_NUMBER() OVER(ORDER BY ").append(ValidateUtil.isEmpty(opForm.getSortColumn())?"r0.reg_datim":"r0." + opForm.getSortColumn()).append(ValidateUtil.isEmpty(opForm.getSortMethod())?" DESC":" " + opForm.getSortMethod()).append(") AS rnum,").toString());
				sb.append(" r0.* FROM ( ");
				sb.append(" SELECT ");
			} else {
				sb.append(new StringBuilder(" SELECT ROW_NUMBER() OVER(ORDER BY ").append(ValidateUtil.isEmpty(opForm.getSortColumn())?"a.reg_datim":opForm.getSortColumn()).append(ValidateUtil.isEmpty(opForm.getSortMethod())?" DESC":" " + opForm.getSortMethod()).append(") AS rnum,").toString());
			}
			sb.append(" a.cmnt_id, a.user_id, b.nm_kor, a.user_nick, a.mmbr_grd, c.principal_name, a.state_flag, a.reg_datim, a.last_access");
			// selParams is cleared and refilled because the list's select-list subqueries differ
			// from the count's. "all" adds visits and posts, and "gup" also adds memos, so later
			// parameter positions shift with cmd.
			selParams.clear();
			if("all".equals(opForm.getCmd()) || "gup".equals(opForm.getCmd())) {
				sb.append(", (SELECT COUNT(time_stamp) FROM page_statistics d WHERE d.time_stamp>=(CURRENT_TIMESTAMP - INTERVAL '6 MONTHS') AND d.user_id=a.user_id AND d.path=?) visit_cnt");
				sb.append(", (SELECT COUNT(board_id) FROM bltn_cafe e WHERE e.board_id LIKE ? AND e.user_id=a.user_id) bltn_cnt");
				selParams.add("/cafe/" + opForm.getCmntUrl());
				selParams.add(opForm.getCmntId() + "%");
			}
			if("gup".equals(opForm.getCmd())) {
				sb.append(", (SELECT COUNT(board_id) FROM bltn_cafe_memo f WHERE f.board_id LIKE ? AND f.user_id=a.user_id) memo_cnt");
				selParams.add(opForm.getCmntId() + "%");
			}
			// Resigned-member listings also return the state code, description and time that
			// setSysopMmbrChangeState writes.
			if("rsgn".equals(opForm.getCmd())) {
				sb.append(", a.state_code, a.state_desc, a.state_datim");
			}
			sb.append(" FROM");
			sb.append(sbFrom.toString());
			sb.append(" WHERE a.cmnt_id=?");
			sb.append(sbWhere.toString());
			if("gup".equals(opForm.getCmd())) {
				sb.append(") r0 JOIN cmnt_grdup gup ON gup.grade_cd='/'||r0.cmnt_id||'/'||r0.mmbr_grd");
				//  등업기준 설정값이 null인 경우 0으로 치환
				sb.append(" WHERE r0.visit_cnt >= COALESCE(gup.visit_cnt,0) AND r0.bltn_cnt >= COALESCE(gup.bltn_cnt,0) AND r0.memo_cnt >= COALESCE(gup.memo_cnt,0)");
			} else if("visit_cnt".equals(opForm.getSortColumn()) || "bltn_cnt".equals(opForm.getSortColumn()) || "memo_cnt".equals(opForm.getSortColumn())) {
				sb.append(") r0 ");
			}
			// Same window as the count-less notice list: the inner limit is ernum, and the outer
			// BETWEEN keeps srnum to ernum on rnum.
			sb.append(new StringBuilder(" FETCH FIRST ").append(ernum).append(" ROWS ONLY").toString());
			sb.append(new StringBuilder(" ) r1 WHERE r1.rnum BETWEEN ").append(srnum).append(" AND ").append(ernum).toString());

			pstmt = conn.prepareStatement(sb.toString());
            for(int i=0; i<selParams.size(); i++) {
            	pstmt.setString(i + 1, (String)selParams.get(i));
            }
			pstmt.setString(selParams.size() + 1, opForm.getCmntId());
            for(int i=0; i<whereParams.size(); i++) {
            	pstmt.setString(selParams.size() + i + 2, (String)whereParams.get(i));
            }
			rslt = pstmt.executeQuery();
			int resultSize = 0;
			CmntMmbrVO mmbrVO = null;
			// Columns are read by name, so their order in the SELECT does not matter. Columns
			// present only for some cmd values are read under the same cmd tests that added them.
			while(rslt.next()) {
				resultSize++;
				mmbrVO = new CmntMmbrVO();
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
				
				// State names come from the form's code bundle: group CO/907 for state_flag in
				// "inv" and "rsgn", and CO/925 for the resign state_code.
				if("inv".equals(opForm.getCmd())) {
					mmbrVO.setStateFlagNm(opForm.getCDBun().getCodeName("CO", "907", mmbrVO.getStateFlag()));
				} else if("rsgn".equals(opForm.getCmd())) {
					mmbrVO.setStateFlagNm(opForm.getCDBun().getCodeName("CO", "907", mmbrVO.getStateFlag()));
					mmbrVO.setStateCodeNm(opForm.getCDBun().getCodeName("CO", "925", mmbrVO.getStateCode()));
				}
				mmbrList.add(mmbrVO);
			}

			// resultSize is the number of rows on this page, while totalSize is the count for the
			// whole filter.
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

	/**
	 * 14. 회원관리 상태변경(가입요청/거절)
	 */
	@Override
	public void setSysopMmbrChangeState(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
        // Applies one target state to every user in the comma-separated getUserId(), checking each
        // user's current state first, then recomputes community.mmbr_tot. With cmd "rsgn", the
        // requested state is only checked against the current one, and every user is set back to
        // '20' with state_code and state_desc cleared. Otherwise users move to getStateFlag(), and
        // states 21, 23, 40 and 51 also record a code and a description.
        if (logger.isInfoEnabled()) {
            logger.info("BEGIN::SysopDAO.setRegMmbrChangeState()");
        }
        Connection conn = null;
        PreparedStatement pstmt = null;
        PreparedStatement selPstmt = null;
        ResultSet rslt = null;
        
        int idx = 0;
        try {
            conn = connCtxt.getConnection();
            selPstmt = conn.prepareStatement("SELECT state_flag FROM cmnt_mmbr WHERE cmnt_id=? AND user_id=?");
            if("rsgn".equals(opForm.getCmd())) {
                pstmt = conn.prepareStatement("UPDATE cmnt_mmbr SET state_flag=?, state_code=NULL, state_desc=NULL, state_datim=CURRENT_TIMESTAMP WHERE cmnt_id=? AND user_id=?");
            } else {
            	// The UPDATE text depends on the state, so its parameter count differs: 5 when
            	// code and description are stored, 3 otherwise. The binding below repeats the same
            	// state test to match.
            	if("21".equals(opForm.getStateFlag()) || "23".equals(opForm.getStateFlag()) || "40".equals(opForm.getStateFlag()) || "51".equals(opForm.getStateFlag())) {
            		pstmt = conn.prepareStatement("UPDATE cmnt_mmbr SET state_flag=?, state_code=?, state_desc=?, state_datim=CURRENT_TIMESTAMP WHERE cmnt_id=? AND user_id=?");
            	} else {
            		pstmt = conn.prepareStatement("UPDATE cmnt_mmbr SET state_flag=?, state_datim=CURRENT_TIMESTAMP WHERE cmnt_id=? AND user_id=?");
            	}
            }
            if(!ValidateUtil.isEmpty(opForm.getUserId())) {
            	StringTokenizer stnz = new StringTokenizer(opForm.getUserId(), ",");
            	while(stnz.hasMoreTokens()) {
            		String userId = stnz.nextToken();
                    
                    idx = 0;
                    idx++; selPstmt.setString(idx, opForm.getCmntId());
                    idx++; selPstmt.setString(idx, userId);
                    // A user with no cmnt_mmbr row skips all checks. The UPDATE then matches no
                    // row, so nothing changes for that user.
                    rslt = selPstmt.executeQuery();
                    if(rslt.next()) {
                    	// Allowed transitions, checked against the current state_flag. Under
                    	// "rsgn", targets 40, 50 and 51 each require the member to already be in
                    	// that same state. Otherwise 20 needs current 10 or 21, 21 needs 10, 22
                    	// needs 12 or 23, and 23 needs 12. Other targets are not checked, and a
                    	// failed check throws after earlier users in the list were already
                    	// updated.
                    	if("rsgn".equals(opForm.getCmd())) {
                    		if("40".equals(opForm.getStateFlag())) {
		                    	if(!"40".equals(rslt.getString(1))) {
		                    		//  탈퇴가능 상태 아님
		                    		throw new BaseException("cf.info.state.flag.not.40");
		                    	}
		                    } else if("50".equals(opForm.getStateFlag())) {
		                    	if(!"50".equals(rslt.getString(1))) {
		                    		//  탈퇴가능 상태 아님
		                    		throw new BaseException("cf.info.state.flag.not.50");
		                    	}
		                    } else if("51".equals(opForm.getStateFlag())) {
		                    	if(!"51".equals(rslt.getString(1))) {
		                    		//  탈퇴가능 상태 아님
		                    		throw new BaseException("cf.info.state.flag.not.51");
		                    	}
		                    }
		                    
	                    } else if("20".equals(opForm.getStateFlag())) {
	                    	if(!"10".equals(rslt.getString(1)) && !"21".equals(rslt.getString(1))) {
	                    		//  가입승인가능 상태 아님
	                    		throw new BaseException("cf.info.state.flag.not.10.21");
	                    	}
	                    } else if("21".equals(opForm.getStateFlag())) {
	                    	if(!"10".equals(rslt.getString(1))) {
	                    		//  가입거절가능 상태 아님
	                    		throw new BaseException("cf.info.state.flag.not.10");
	                    	}
	                    } else if("22".equals(opForm.getStateFlag())) {
	                    	if(!"12".equals(rslt.getString(1)) && !"23".equals(rslt.getString(1))) {
	                    		//  탈퇴요청승인가능 상태 아님
	                    		throw new BaseException("cf.info.state.flag.not.12.22");
	                    	}
	                    } else if("23".equals(opForm.getStateFlag())) {
	                    	if(!"12".equals(rslt.getString(1))) {
	                    		//  탈퇴요청거절가능 상태 아님
	                    		throw new BaseException("cf.info.state.flag.not.12");
	                    	}
	                    }
                    }
                    idx=0;
                    // For "rsgn" the bound state is the constant "20", whatever getStateFlag()
                    // holds; that value served only the check above.
                    if("rsgn".equals(opForm.getCmd())) {
                		idx++; pstmt.setString(idx, "20");
                    } else {
                		idx++; pstmt.setString(idx, opForm.getStateFlag());
	                    if("21".equals(opForm.getStateFlag()) || "23".equals(opForm.getStateFlag()) || "40".equals(opForm.getStateFlag()) || "51".equals(opForm.getStateFlag())) {
	                		idx++; pstmt.setString(idx, opForm.getStateCode());
	                		idx++; pstmt.setString(idx, opForm.getStateDesc());
	                    }
                    }
                    idx++; pstmt.setString(idx, opForm.getCmntId());
                    idx++; pstmt.setString(idx, userId);
                    pstmt.executeUpdate();
            	}
            }
            // The per-user statement is closed here because pstmt is reused for the total.
            // mmbr_tot becomes the number of this cafe's state '20' rows after all changes; with
            // 12 such members, approving two gives 14.
            close(pstmt);
            pstmt = conn.prepareStatement("UPDATE community SET mmbr_tot=(SELECT COUNT(cmnt_id) FROM cmnt_mmbr WHERE cmnt_id=? AND state_flag='20') WHERE cmnt_id=?");
            idx = 0;
            idx++; pstmt.setString(idx, opForm.getCmntId());
            idx++; pstmt.setString(idx, opForm.getCmntId());
            pstmt.executeUpdate();
        } catch(BaseException be){
            if (logger.isErrorEnabled()) {
                logger.error("SysopDAO.setRegMmbrChangeState()", be);
            }
            throw be;
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("SysopDAO.setRegMmbrChangeState()", e);
            }
            throw new BaseException("mm.error.sql.problem");
        } finally {
        	close(rslt);
            close(pstmt);
            close(selPstmt);
        }
        if (logger.isInfoEnabled()) {
            logger.info("END::SysopDAO.setRegMmbrChangeState()");
        }
	}

	/**
	 * 회원 전체를 List로 반환한다.
	 */
    @Override
    public List getBoardSysopMmbrList(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
        // Returns one page of this cafe's state '20' members as CodebaseVO pairs, with code
        // holding user_id and codeName holding user_nick, ordered by nickname. The default page
        // size is 5. Paging is computed before the try, so pageNo and pageSize are set on opForm
        // even if the queries fail.
        logger.info("BEGIN::SysopDAO.getBoardSysopMmbrList()");
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        StringBuffer sb = new StringBuffer();
        List mmbrList = new ArrayList();
        //  검색조건 ? 에 들어갈 값 (cmnt_id 다음 순서)
        List srchParams = new ArrayList();
        int idx = 0;
        int srnum = 0;
        int ernum = 0;
        if(opForm.getPageNo() == 0) {
            opForm.setPageNo(1);
        }
        if(opForm.getPageSize() == 0) {
            opForm.setPageSize(5);
        }
        srnum = opForm.getPageNo()==1 ? 1 : (opForm.getPageNo() * opForm.getPageSize()) - opForm.getPageSize() + 1;
        ernum = srnum + opForm.getPageSize() - 1;
        try {
            conn = connCtxt.getConnection();
			sb.append("SELECT COUNT(user_id)");
			sb.append(" FROM cmnt_mmbr");
			sb.append(" WHERE cmnt_id=?");
			// Both filters are substring matches: "lee" binds "%lee%". Their values follow cmnt_id
			// from position 2 in the order added. The list query appends the same clauses in the
			// same order, so the shared srchParams still line up.
			if(!ValidateUtil.isEmpty(opForm.getSrchUserId())) {
				sb.append(" AND user_id LIKE ?");
				srchParams.add("%" + opForm.getSrchUserId() + "%");
			}
			if(!ValidateUtil.isEmpty(opForm.getSrchUserNick())) {
				sb.append(" AND user_nick LIKE ?");
				srchParams.add("%" + opForm.getSrchUserNick() + "%");
			}
			sb.append(" AND state_flag='20'");
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setString(1, opForm.getCmntId());
            for(int i=0; i<srchParams.size(); i++) {
            	pstmt.setString(i + 2, (String)srchParams.get(i));
            }
            rslt = pstmt.executeQuery();
            if(rslt.next()) {
                opForm.setTotalSize(rslt.getInt(1));
            }
            rslt.close(); pstmt.close();
            sb.setLength(0);
            sb.append("SELECT r1.* FROM");
            sb.append(" ( SELECT ROW_NUMBER() OVER(ORDER BY user_nick) AS rnum, user_id, user_nick");
            sb.append(" FROM cmnt_mmbr");
            sb.append(" WHERE cmnt_id=?");
			if(!ValidateUtil.isEmpty(opForm.getSrchUserId())) {
				sb.append(" AND user_id LIKE ?");
			}
			if(!ValidateUtil.isEmpty(opForm.getSrchUserNick())) {
				sb.append(" AND user_nick LIKE ?");
			}
			sb.append(" AND state_flag='20'");
			// The inner query stops at ernum rows and the outer BETWEEN keeps srnum to ernum. Page
			// 2 of size 5 gives rows 6 to 10.
			sb.append(new StringBuilder(" FETCH FIRST ").append(ernum).append(" ROWS ONLY").toString());
			sb.append(new StringBuilder(" ) r1 WHERE rnum BETWEEN ").append(srnum).append(" AND ").append(ernum).toString());            
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setString(1, opForm.getCmntId());
            for(int i=0; i<srchParams.size(); i++) {
            	pstmt.setString(i + 2, (String)srchParams.get(i));
            }
            rslt = pstmt.executeQuery();
            while (rslt.next()) {
                CodebaseVO cdVO = new CodebaseVO();
                // Starting at 1 skips column 1, rnum: the first increment reads user_id from
                // column 2 and the next reads user_nick from column 3.
                idx = 1;
                idx++; cdVO.setCode(rslt.getString(idx));
                idx++; cdVO.setCodeName(rslt.getString(idx));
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

	/**
	 * 15. 등급/제목 설정
	 */
	@Override
	public void setCmntGrade(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
        // Applies a batch of grade changes from getGradeNm(), a comma-separated list of
        // "shortGrd:command:name" entries such as "3:upd:Gold". Each grade is a security_principal
        // of type 'g' keyed by short_path "/<cmntId>/<shortGrd>". "upd" renames an existing grade,
        // or creates it with permissions on every board of the cafe. "del" removes its board
        // permissions and then the principal, and other commands are skipped.
        if (logger.isInfoEnabled()) {
            logger.info("BEGIN::SysopDAO.setCmntGrade()");
        }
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
            // security_principal
            selPstmt = conn.prepareStatement("SELECT COUNT(principal_id) FROM security_principal WHERE principal_type='g' AND short_path=?");
            sb.setLength(0);
            sb.append("INSERT INTO security_principal (principal_id, parent_id, principal_type, classname, is_mapping_only, is_enabled, principal_order, short_path, full_path, principal_name, theme, site_name, default_page, auth_method, principal_desc, principal_info01, principal_info02, principal_info03, creation_date, modified_date) ");
            sb.append("SELECT ?,?,'g','com.nortedor.enview.security.internalGradePrincipalImpl',0,1,0,?,?,?,'','','',0,?,?,'','',CURRENT_TIMESTAMP,CURRENT_TIMESTAMP");
            insPstmt = conn.prepareStatement(sb.toString());
            insPmsnPstmt = conn.prepareStatement("INSERT INTO security_permission (permission_id, principal_id, title, res_url, res_type, action_mask, is_allow, creation_date, modified_date) " +
            		"SELECT ?,?,?,?,5,?,1,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP");
			selBrdPstmt = conn.prepareStatement("SELECT board_id, board_nm FROM board_lang WHERE board_id LIKE ?");
            updPstmt = conn.prepareStatement("UPDATE security_principal SET principal_name=? WHERE principal_type='g' AND short_path=?");
            delPmsnPstmt = conn.prepareStatement("DELETE FROM security_permission WHERE res_type=5 AND principal_id=(SELECT principal_id FROM security_principal WHERE principal_type='g' AND short_path=?)");
            delPstmt = conn.prepareStatement("DELETE FROM security_principal WHERE principal_type='g' AND short_path=?");
            // topGradeId from the enboard Security DAO is fetched once and becomes the parent_id
            // of every grade created in this call.
            if(!ValidateUtil.isEmpty(opForm.getGradeNm())) {
        		com.nortedor.enboard.dao.SecurityDAO secDAO = (com.nortedor.enboard.dao.SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Security");
        		long topGradeId = secDAO.getTopGradeId("CF", connCtxt);
		        
            	StringTokenizer stnzOuter = new StringTokenizer(opForm.getGradeNm(), ",");
            	while(stnzOuter.hasMoreTokens()) {
	            	String tokenOuter = stnzOuter.nextToken();
            		if(ValidateUtil.isEmpty(tokenOuter)) {
            			//  등급정보 요청 실패
            			throw new BaseException("cf.error.gradeNm.fail");
            		}
            		// Each entry must split into exactly three ':' fields. StringTokenizer skips
            		// empty fields, so "4:del:" yields two tokens and is rejected; a delete still
            		// needs some third field.
            		StringTokenizer stnz = new StringTokenizer(tokenOuter, ":");
            		if(stnz.countTokens() != 3) {
            			//  등급정보 요청 실패
            			throw new BaseException("cf.error.gradeNm.fail");
            		}
            		String shortGrd = stnz.nextToken();
            		String command = stnz.nextToken();
            		String gradeNm = stnz.nextToken();
	            	if(ValidateUtil.isEmpty(shortGrd) || ValidateUtil.isEmpty(command)) {
	            		//  등급정보 요청 실패
	            		throw new BaseException("cf.error.gradeNm.fail");
	            	}
	            	// With cmntId "c1" and shortGrd "3" the key is "/c1/3", used as both
	            	// short_path and full_path.
	            	String gradeCd = new StringBuilder("/").append(opForm.getCmntId()).append("/").append(shortGrd).toString();
	            	
	            	if("upd".equals(command)) {
	            		if(ValidateUtil.isEmpty(gradeNm)) {
		            		//  등급명 미입력
		            		throw new BaseException("cf.error.gradeNm.fail");
		            	}
	            		idx = 0;
	                	idx++; selPstmt.setString(idx, gradeCd);
		            	rslt = selPstmt.executeQuery();
		            	// Existence is checked by counting principals with this short_path. A
		            	// positive count renames every match, and zero creates one.
		            	if(rslt.next()) {
		            		if(rslt.getInt(1) > 0) {
			            		idx = 0;
				            	idx++; updPstmt.setString(idx, gradeNm);
				            	idx++; updPstmt.setString(idx, gradeCd);
				            	updPstmt.executeUpdate();
		            		} else {
			            		idx = 0;
			            		// The new principal takes its id from getNextKey, the grade name
			            		// as principal_name, principal_desc "GRADE OF 'c1'" for cafe c1,
			            		// and "511" as principal_info01.
			            		long prinId = getNextKey("SECURITY_PRINCIPAL");
				            	idx++; insPstmt.setLong(idx, prinId);
				            	idx++; insPstmt.setLong(idx, topGradeId);
				            	idx++; insPstmt.setString(idx, gradeCd);
				            	idx++; insPstmt.setString(idx, gradeCd);
				            	idx++; insPstmt.setString(idx, gradeNm);
				            	idx++; insPstmt.setString(idx, new StringBuilder("GRADE OF '").append(opForm.getCmntId()).append("'").toString());
				            	idx++; insPstmt.setString(idx, "511");
				            	insPstmt.executeUpdate();
				            	
				            	//  by item - boardId 권한 셋팅
				    			selBrdPstmt.setString(1, opForm.getCmntId() + "%");
				    			// Every board whose id starts with the cafe id gets a res_type 5
				    			// permission for the new grade, with action_mask 511 and the board
				    			// name as title. Each permission id comes from getNextKey.
				    			brdRslt = selBrdPstmt.executeQuery();
				    			while(brdRslt.next()) {
				            		idx=0;
				            		idx++; insPmsnPstmt.setLong(idx, getNextKey("SECURITY_PERMISSION"));
				            		idx++; insPmsnPstmt.setLong(idx, prinId);
				            		idx++; insPmsnPstmt.setString(idx, brdRslt.getString("board_nm"));
				            		idx++; insPmsnPstmt.setString(idx, brdRslt.getString("board_id"));
				            		idx++; insPmsnPstmt.setInt(idx, 511);
				            		insPmsnPstmt.executeUpdate();
				    			}
				    			brdRslt.close();
		            		}
		            	}
	            	} else if("del".equals(command)) {
	            		// Permissions go first because their DELETE finds the principal_id through
	            		// a subquery on security_principal. Deleting the principal first would
	            		// leave those permission rows unmatched.
	            		delPmsnPstmt.setString(1, gradeCd);
	            		delPmsnPstmt.executeUpdate();
	            		delPstmt.setString(1, gradeCd);
	            		delPstmt.executeUpdate();
	            	}
            	}
            }
        } catch(BaseException be){
            if (logger.isErrorEnabled()) {
                logger.error("SysopDAO.setCmntGrade()", be);
            }
            throw be;
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("SysopDAO.setCmntGrade()", e);
            }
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
        if (logger.isInfoEnabled()) {
            logger.info("END::SysopDAO.setCmntGrade()");
        }
	}

	/**
	 * 16. 등업기준 저장
	 */
	@Override
	public void setCmntGrdup(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
        // Saves grade-up thresholds from getGradeCd(), a comma-separated list of six-field entries
        // "shortGrd:command:bltnCnt:memoCnt:visitCnt:upKind", e.g. "3:upd:10:20:30:A". The row key
        // is "/<cmntId>/<shortGrd>", the grade_cd that getSysopMmbrList joins on in "gup" mode.
        // "upd" updates an existing row or inserts one, "del" deletes it, and other commands are
        // ignored.
        if (logger.isInfoEnabled()) {
            logger.info("BEGIN::SysopDAO.setCmntGrdup()");
        }
        Connection conn = null;
        PreparedStatement selPstmt = null;
        PreparedStatement insPstmt = null;
        PreparedStatement updPstmt = null;
        PreparedStatement delPstmt = null;
        ResultSet rslt = null;
        
        int idx = 0;
        try {
            conn = connCtxt.getConnection();
            // cmnt_grdup
            selPstmt = conn.prepareStatement("SELECT COUNT(grade_cd) FROM cmnt_grdup WHERE grade_cd=?");
            // The INSERT has no column list, so its five values rely on the table's column order
            // matching the order noted beside it.
            insPstmt = conn.prepareStatement("INSERT INTO cmnt_grdup SELECT ?,?,?,?,?"); // grade_cd, up_kind, bltn_cnt, memo_cnt, visit_cnt
            updPstmt = conn.prepareStatement("UPDATE cmnt_grdup SET up_kind=?, bltn_cnt=?, memo_cnt=?, visit_cnt=? WHERE grade_cd=?"); // up_kind, bltn_cnt, memo_cnt, visit_cnt, grade_cd
            delPstmt = conn.prepareStatement("DELETE FROM cmnt_grdup WHERE grade_cd=?");
            if(!ValidateUtil.isEmpty(opForm.getGradeCd())) {
            	StringTokenizer stnzOuter = new StringTokenizer(opForm.getGradeCd(), ",");
            	while(stnzOuter.hasMoreTokens()) {
	            	String tokenOuter = stnzOuter.nextToken();
            		if(ValidateUtil.isEmpty(tokenOuter)) {
            			//  등업기준설정 요청 실패
            			throw new BaseException("cf.error.grdup.request.fail");
            		}
            		StringTokenizer stnz = new StringTokenizer(tokenOuter, ":");
            		// StringTokenizer skips empty fields, so an entry with any blank field has
            		// fewer than six tokens and is rejected. A delete must still carry all six
            		// fields.
            		if(stnz.countTokens() != 6) {
            			//  등업기준설정 요청 실패
            			throw new BaseException("cf.error.grdup.request.fail");
            		}
            		String shortGrd = stnz.nextToken();
            		String command = stnz.nextToken();
            		String bltnCnt = stnz.nextToken();
            		String memoCnt = stnz.nextToken();
            		String visitCnt = stnz.nextToken();
            		String upKind = stnz.nextToken();
	            	if(ValidateUtil.isEmpty(shortGrd) || ValidateUtil.isEmpty(command)) {
	            		//  등업기준설정 요청 실패
	            		throw new BaseException("cf.error.grdup.request.fail");
	            	}
	            	String gradeCd = new StringBuilder("/").append(opForm.getCmntId()).append("/").append(shortGrd).toString();
	            	
	            	if("upd".equals(command)) {
	            		if(ValidateUtil.isEmpty(bltnCnt) || ValidateUtil.isEmpty(memoCnt) || ValidateUtil.isEmpty(visitCnt) || ValidateUtil.isEmpty(upKind)) {
		            		//  등업기준설정 요청 실패
		            		throw new BaseException("cf.error.grdup.request.fail");
		            	}
	            		idx = 0;
	                	idx++; selPstmt.setString(idx, gradeCd);
	            		rslt = selPstmt.executeQuery();
	            		if(rslt.next()) {
	            			if(rslt.getInt(1) > 0) {
			                	idx = 0;
			                	idx++; updPstmt.setString(idx, upKind);
			                	// Counts are parsed with Integer.parseInt. A non-numeric value
			                	// such as "ten" raises NumberFormatException, which the generic
			                	// catch turns into mm.error.sql.problem after earlier entries were
			                	// already written.
			                	idx++; updPstmt.setInt(idx, Integer.parseInt(bltnCnt));
			                	idx++; updPstmt.setInt(idx, Integer.parseInt(memoCnt));
			                	idx++; updPstmt.setInt(idx, Integer.parseInt(visitCnt));
			                	idx++; updPstmt.setString(idx, gradeCd);
			                	updPstmt.executeUpdate();
			            	} else {
			                	idx = 0;
			                	idx++; insPstmt.setString(idx, gradeCd);
			                	idx++; insPstmt.setString(idx, upKind);
			                	idx++; insPstmt.setInt(idx, Integer.parseInt(bltnCnt));
			                	idx++; insPstmt.setInt(idx, Integer.parseInt(memoCnt));
			                	idx++; insPstmt.setInt(idx, Integer.parseInt(visitCnt));
			                	insPstmt.executeUpdate();
			            	}
	            		}
	            	} else if("del".equals(command)) {
	                	idx = 0;
	                	idx++; delPstmt.setString(idx, gradeCd);
	            		delPstmt.executeUpdate();
	            	}
            	}
            }
        } catch(BaseException be){
            if (logger.isErrorEnabled()) {
                logger.error("SysopDAO.setCmntGrdup()", be);
            }
            throw be;
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("SysopDAO.setCmntGrdup()", e);
            }
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(selPstmt);
            close(insPstmt);
            close(updPstmt);
            close(delPstmt);
        }
        if (logger.isInfoEnabled()) {
            logger.info("END::SysopDAO.setCmntGrdup()");
        }
	}

	/**
	 * 17. 메뉴설정 저장
	 */
	@Override
	public void setCmntMenu(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
        // Saves a cafe's whole menu tree from getMenuDesc() in one pass. Entries are separated by
        // "[[SEP]]", each holds fifteen fields separated by "[[sep]]", and list order is menu
        // order. Ids starting with "N" are inserted, creating boards or link-menu permissions as
        // needed, and other ids are updated. Afterwards menus missing from the list are deleted,
        // or soft-deleted for board menus, and getBoardId() on the form collects the touched
        // boards.
        if (logger.isInfoEnabled()) {
            logger.info("BEGIN::SysopDAO.setCmntMenu()");
        }
        Connection conn = null;
        PreparedStatement selPstmt = null;
        PreparedStatement insPstmt = null;
        PreparedStatement updPstmt = null;		//  menu 메인
        PreparedStatement updPstmt2 = null;		//  menu 하위(menu_kind 'T')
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
            // cmnt_menu
            if(ValidateUtil.isEmpty(opForm.getMenuDesc())) {
    			//  메뉴정보 요청 실패
    			throw new BaseException("cf.error.menuMng.request.fail");
            }
            // Used later to read an existing menu's board_id so it can be reported on the form.
            selPstmt = conn.prepareStatement("SELECT board_id FROM cmnt_menu WHERE menu_id=?");
            insPstmt = conn.prepareStatement("INSERT INTO cmnt_menu SELECT ?,?,?,?,?,?,?,?,?,?,?,'N','',CURRENT_TIMESTAMP"); // menu_id, cmnt_id, *menu_kind, *menu_level, *parent_id, menu_order, func_yns, menu_type, cntt_type, board_id, cntt_url, del_flag, del_user_id, del_datim
            insLangPstmt = conn.prepareStatement("INSERT INTO cmnt_menu_lang SELECT ?,?,?,?"); // menu_id, lang_knd, menu_nm, menu_desc
            updPstmt = conn.prepareStatement("UPDATE cmnt_menu SET menu_level=?, parent_id=?, menu_order=?, func_yns=?, menu_type=?, cntt_type=?, cntt_url=? WHERE menu_id=?");
            updLangPstmt = conn.prepareStatement("UPDATE cmnt_menu_lang SET menu_nm=?, menu_desc=? WHERE menu_id=? AND lang_knd=?");
            //  board.func_yns 의 5번째 자리 변경
            sb.setLength(0);
            // Rewrites only the fifth character of board.func_yns: "NNNNNNN" with "Y" becomes
            // "NNNNYNN". The board is found through the menu's board_id.
            sb.append("UPDATE board SET func_yns=SUBSTR(func_yns,1,4)||?||SUBSTR(func_yns,6)");
            sb.append(" WHERE board_id=(SELECT board_id FROM cmnt_menu WHERE menu_id=?)");
            updBrdPstmt = conn.prepareStatement(sb.toString());
            sb.setLength(0);
            sb.append("UPDATE board_lang SET board_nm=?, board_ttl=?");
            sb.append(" WHERE board_id=(SELECT board_id FROM cmnt_menu WHERE menu_id=?)");
            sb.append(" AND lang_knd=?");
            updBrdLangPstmt = conn.prepareStatement(sb.toString());
            
            // parentMenuId and menuOrder carry across entries. menuOrder increments for every
            // entry, so orders run 1, 2, 3 in list order, and parentMenuId holds the id of the
            // last group seen.
            long parentMenuId = 0;
            int menuOrder = 0;
            String menuIdsInStr = "";
            String[] arrayOuter = opForm.getMenuDesc().split("\\[\\[SEP\\]\\]");
            for(int i=0; i<arrayOuter.length; i++) {
            	String tokenOuter = arrayOuter[i];
            	if(ValidateUtil.isEmpty(tokenOuter)) {
        			//  메뉴정보 요청 실패
        			throw new BaseException("cf.error.menuMng.request.fail");
            	}
            	
            	// The limit 15 puts anything after a fourteenth separator into memoG. With fewer
            	// than fifteen fields, the array access fails and is reported as
            	// mm.error.sql.problem.
            	String[] arrayInner = tokenOuter.split("\\[\\[sep\\]\\]", 15);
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
        		// An id starting with "N" marks a menu that does not exist yet. Its real id comes
        		// from getNextKey and is recorded in menuIdsInStr, so the cleanup below keeps it.
        		if(id.startsWith("N")) {
                    long newId = getNextKey("CMNT_MENU");
                    menuIdsInStr = new StringBuilder(menuIdsInStr).append(",").append(String.valueOf(newId)).toString();
                    int intLevel = Integer.parseInt(level);
                    // A "G" entry is a group: it is stored with parent 0 and becomes the parent of
                    // the "M" entries that follow it. Any type other than "G" or "M" resets the
                    // parent to 0. For G (new id 501), M, M, both M entries get parent_id 501.
                    if("G".equals(type)) {
                    	parentMenuId = newId;
                    } else if(!"M".equals(type)) {
                    	parentMenuId = 0;
                    }
            		idx = 0;
                    idx++; insPstmt.setLong(idx, newId);
                    idx++; insPstmt.setString(idx, opForm.getCmntId());
                    idx++; insPstmt.setString(idx, "M");
                    idx++; insPstmt.setInt(idx, intLevel);
                    idx++; insPstmt.setLong(idx, "G".equals(type) ? 0 : parentMenuId);
                    idx++; insPstmt.setInt(idx, ++menuOrder);
                    // func_yns is the three flags concatenated: initM "Y", hide "N" and fold "N"
                    // give "YNN". An empty cntt is stored as "00".
                    idx++; insPstmt.setString(idx, new StringBuilder(initM).append(hide).append(fold).toString());
                    idx++; insPstmt.setString(idx, type);
                    idx++; insPstmt.setString(idx, ValidateUtil.isEmpty(cntt) ? "00" : cntt);
                    // Board-type menus (type "M" with cntt starting 1 or 9) get board_id
                    // "<cmntId>S<menuId>", e.g. "c1S77". For cntt starting 1, the same id is
                    // passed to boardCreate below, so board and menu line up.
                    if("M".equals(type) && (cntt.startsWith("1") || cntt.startsWith("9"))) {
                    	idx++; insPstmt.setString(idx, new StringBuilder(String.valueOf(opForm.getCmntId())).append("S").append(String.valueOf(newId)).toString());
                    } else {
                    	idx++; insPstmt.setString(idx, "");
                    }
		    		// Only type "M" with cntt starting 2 or 8 keeps the submitted URL. All other
		    		// entries store an empty cntt_url.
		    		if("M".equals(type) && (cntt.startsWith("2") || cntt.startsWith("8"))) {	//  CF extend url, Enview 연결 메뉴 설정
			            insPstmt.setString(++idx, url);
		    		} else {
		    			insPstmt.setString(++idx, "");
		    		}
		    		insPstmt.executeUpdate();
                    
		    		idx=0;
		    		idx++; insLangPstmt.setLong(idx, newId);
		    		idx++; insLangPstmt.setString(idx, opForm.getLangKnd());
		    		idx++; insLangPstmt.setString(idx, nm);
		    		idx++; insLangPstmt.setString(idx, desc);
		    		insLangPstmt.executeUpdate();
		    		
		    		//  by cafe board생성 및 권한설정
		    		if("M".equals(type) && cntt.startsWith("1")) {
		    			//  AdminDAO.boardCreate
		    			AdminDAO adminDAO = (AdminDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");
		    			// The new board goes into the category keyed "<cmntId>BASE", found through
		    			// AdminDAO.getCatebaseId, and takes the form's language, upload path and
		    			// updating user.
		    			long cateId = adminDAO.getCatebaseId(new StringBuilder(String.valueOf(opForm.getCmntId())).append("BASE").toString(), connCtxt);
		    			
		        		ParamMap paramMap = new ParamMap();
		        		paramMap.putString("cateId", String.valueOf(cateId));
		        		paramMap.putString("langKnd", opForm.getLangKnd());
		        		paramMap.putString("uploadPath", opForm.getUploadPath());
		        		paramMap.putString("boardSys", "CF");
		        		paramMap.putString("updUserId", opForm.getUpdUserId());
		        		paramMap.putString("gradeFix", opForm.getCmntId());
		        		
		        		HomeDAO homeDAO = (HomeDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Home");
		        		// refBoardId is "CAFE.BASE", plus ".<use type>" when the cafe has one,
		        		// plus a suffix chosen by cntt. For example, cntt "10" with use type "X"
		        		// gives "CAFE.BASE.X.NORM". Values 15 to 19 put no refBoardId.
		        		String cafeUseType = homeDAO.getCafeUseType(opForm.getCmntId(), connCtxt);
		        		if(ValidateUtil.isEmpty(cafeUseType)) {
			        		cafeUseType = "CAFE.BASE";
		        		} else {
			        		cafeUseType = new StringBuilder("CAFE.BASE.").append(cafeUseType).toString();
		        		}
		        		if("10".equals(cntt)) {		//  게시판(일반형)
			        		paramMap.putString("refBoardId", new StringBuilder(cafeUseType).append(".NORM").toString());
		        		} else if("11".equals(cntt)) {	//  게시판(익명형)
			        		paramMap.putString("refBoardId", new StringBuilder(cafeUseType).append(".ANON").toString());
		        		} else if("12".equals(cntt)) {	//  게시판(QnA형)
			        		paramMap.putString("refBoardId", new StringBuilder(cafeUseType).append(".QNA").toString());
		        		} else if("13".equals(cntt)) {	//  게시판(사진첩형)
			        		paramMap.putString("refBoardId", new StringBuilder(cafeUseType).append(".PHO").toString());
		        		} else if("14".equals(cntt)) {	//  게시판(원문보기형)
			        		paramMap.putString("refBoardId", new StringBuilder(cafeUseType).append(".ONE").toString());
		        		}
		        		paramMap.putString("boardId", new StringBuilder(String.valueOf(opForm.getCmntId())).append("S").append(String.valueOf(newId)).toString());
		        		paramMap.putString("boardNm", nm);
		        		paramMap.putString("boardTtl", desc);
		        		adminDAO.boardCreate(paramMap, connCtxt);
		        		
		        		// The anonymous flag is written into board.func_yns only when it is "Y".
		        		// Otherwise the new board keeps whatever boardCreate gave it.
		        		if("Y".equals(anon)) {
		        			idx=0;
		            		idx++; updBrdPstmt.setString(idx, anon);
		            		idx++; updBrdPstmt.setLong(idx, newId);
		            		updBrdPstmt.executeUpdate();
		        		}
	        			// Inserted boards are appended to the form's boardId as "I<boardId>;" and
	        			// updated ones as "U<boardId>;", e.g. "Ic1S77;Uc1S12;", starting from ""
	        			// when the field is null.
	        			opForm.setBoardId(new StringBuilder(opForm.getBoardId() == null ? "" : opForm.getBoardId()).append("I").append(paramMap.getString("boardId")).append(";").toString());
		        		SecurityDAO secDAO = (SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
				    	// The four group lists set action masks on the board through the cafe
				    	// Security DAO, keyed by menu id: readG with 16, wrtG with 32, replyG with
				    	// 64 and memoG with 256.
				    	secDAO.updCafeBoardActionMask(newId, 16, readG, connCtxt);
				    	secDAO.updCafeBoardActionMask(newId, 32, wrtG, connCtxt);
				    	secDAO.updCafeBoardActionMask(newId, 64, replyG, connCtxt);
				    	secDAO.updCafeBoardActionMask(newId, 256, memoG, connCtxt);
		    		}
		    		if("M".equals(type) && cntt.startsWith("2")) {
		    			SecurityDAO secDAO = (SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
			        	ParamMap paramMap = new ParamMap();
			        	paramMap.putString("gradeFix", opForm.getCmntId());
			        	paramMap.putString("menuId", String.valueOf(newId));
			        	paramMap.putString("menuNm", nm);
			        	// setPmsnCafeLinkMenu runs before the mask updates. Link menus pair the
			        	// same four group lists with 1, 2, 4 and 8.
			        	secDAO.setPmsnCafeLinkMenu(paramMap, connCtxt);
				    	
				    	secDAO.updCafeLinkMenuActionMask(newId, 1, readG, connCtxt);
				    	secDAO.updCafeLinkMenuActionMask(newId, 2, wrtG, connCtxt);
				    	secDAO.updCafeLinkMenuActionMask(newId, 4, replyG, connCtxt);
				    	secDAO.updCafeLinkMenuActionMask(newId, 8, memoG, connCtxt);		    			
		    		}
        		} else { // Not 'N'
                    // Existing ids must parse as long; a non-numeric id fails with
                    // NumberFormatException and mm.error.sql.problem. Only ids that parsed reach
                    // menuIdsInStr.
                    long longId = Long.parseLong(id);
            		menuIdsInStr = new StringBuilder(menuIdsInStr).append(",").append(id).toString();
                    int intLevel = Integer.parseInt(level);
                    if("G".equals(type)) {
                    	parentMenuId = longId;
                    } else if(!"M".equals(type)) {
                    	parentMenuId = 0;
                    }
                    
                	idx=0;
                    idx++; updPstmt.setInt(idx, intLevel);
                    // Updates never change menu_kind, cmnt_id or board_id. Level, parent, order,
                    // flags, type, cntt_type and URL are rewritten in list order.
                    idx++; updPstmt.setLong(idx, "G".equals(type) ? 0 : parentMenuId);
                    idx++; updPstmt.setInt(idx, ++menuOrder);
                    idx++; updPstmt.setString(idx, new StringBuilder(initM).append(hide).append(fold).toString());
                    idx++; updPstmt.setString(idx, type);
                    idx++; updPstmt.setString(idx, ValidateUtil.isEmpty(cntt) ? "00" : cntt);
		    		if("M".equals(type) && (cntt.startsWith("2") || cntt.startsWith("8"))) {	//  CF extend url
						idx++; updPstmt.setString(idx, url);
		    		} else {
		    			idx++; updPstmt.setString(idx, "");
		    		}
					idx++; updPstmt.setLong(idx, longId);
					updPstmt.executeUpdate();
                    //  같은 게시판의 하위(menu_kind 'T') 메뉴에 숨김 설정 반영
					close(updPstmt2);
					// Closed and prepared again for every existing entry. It copies the hide flag
					// into menu_kind 'T' rows of the same board as "N"+hide+"N", so hide "Y" gives
					// "NYN".
					updPstmt2 = conn.prepareStatement("UPDATE cmnt_menu SET func_yns=?" +
							" WHERE menu_kind = 'T' AND board_id = (SELECT board_id FROM cmnt_menu b where b.menu_id=?)");
					updPstmt2.setString(1, "N" + hide + "N");
					updPstmt2.setLong(2, longId);
					updPstmt2.executeUpdate();
                    
		    		idx=0;
                    idx++; updLangPstmt.setString(idx, nm);
                    idx++; updLangPstmt.setString(idx, desc);
                    idx++; updLangPstmt.setLong(idx, longId);
                    idx++; updLangPstmt.setString(idx, opForm.getLangKnd());
                    updLangPstmt.executeUpdate();

		    		//  by cafe board생성 및 권한설정
		    		if("M".equals(type) && (cntt.startsWith("1") || cntt.startsWith("9"))) {
		            	idx=0;
		            	idx++; updBrdPstmt.setString(idx, anon);
		            	idx++; updBrdPstmt.setLong(idx, longId);
		            	updBrdPstmt.executeUpdate();
		            	
		        		idx=0;
		        		idx++; updBrdLangPstmt.setString(idx, nm);
		        		idx++; updBrdLangPstmt.setString(idx, desc);
		        		idx++; updBrdLangPstmt.setLong(idx, longId);
		        		idx++; updBrdLangPstmt.setString(idx, opForm.getLangKnd());
		        		updBrdLangPstmt.executeUpdate();

		    			//  get a boardId by old menu Id
		    			selPstmt.setLong(1, longId);
		            	// The board id is read again to report it on the form. A missing menu row
		            	// throws cf.error.not.exist.menuId, and an empty board_id throws
		            	// eb.error.not.exist.boardId.
		            	rslt = selPstmt.executeQuery();
		            	String boardId = null;
		            	if(rslt.next()) {
		            		boardId = rslt.getString(1);
		            	} else {
		            		//  메뉴정보 오류(menu Id로 Board Id 불러오기 실패)
		            		throw new BaseException("cf.error.not.exist.menuId");
		            	}
		            	rslt.close();
		            	if(ValidateUtil.isEmpty(boardId)) {
		            		//  게시판 오류(메뉴설정 저장 실패) 
		            		throw new BaseException("eb.error.not.exist.boardId");
		            	}
		        		opForm.setBoardId(new StringBuilder(opForm.getBoardId() == null ? "" : opForm.getBoardId()).append("U").append(boardId).append(";").toString());
		        		
		    			//  게시판 권한설정
		        		SecurityDAO secDAO = (SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
				    	secDAO.updCafeBoardActionMask(Long.parseLong(id), 16, readG, connCtxt);
				    	secDAO.updCafeBoardActionMask(Long.parseLong(id), 32, wrtG, connCtxt);
				    	secDAO.updCafeBoardActionMask(Long.parseLong(id), 64, replyG, connCtxt);
				    	secDAO.updCafeBoardActionMask(Long.parseLong(id), 256, memoG, connCtxt);
		    		}
		    		if("M".equals(type) && (cntt.startsWith("2") || cntt.startsWith("8"))) {
			    		SecurityDAO secDAO = (SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
			        	secDAO.updCafeLinkMenuActionMask(Long.parseLong(id), 1, readG, connCtxt);
			        	secDAO.updCafeLinkMenuActionMask(Long.parseLong(id), 2, wrtG, connCtxt);
			        	secDAO.updCafeLinkMenuActionMask(Long.parseLong(id), 4, replyG, connCtxt);
			        	secDAO.updCafeLinkMenuActionMask(Long.parseLong(id), 8, memoG, connCtxt);		    			
		    		}
        		}
            }
			// Closed here because updPstmt is reused for the soft-delete statement below, and
			// finally closes only the last one assigned.
			updPstmt.close();
			if(updPstmt2 != null) {
				updPstmt2.close();
			}
            // menuIdsInStr was built as ",12,13,77"; dropping the leading comma gives the IN list
            // "12,13,77". The list is spliced into SQL text, which works because every piece is
            // numeric.
            menuIdsInStr = menuIdsInStr.substring(1);
            sb.setLength(0);
            // Language rows are deleted before their menus, because this statement finds them
            // through cmnt_menu. Kept are listed menus, menu_kind 'T' rows, and board menus (type
            // 'M' with cntt_type starting '1'). Every other menu of this cafe missing from the
            // list is removed.
            sb.append("DELETE FROM cmnt_menu_lang WHERE menu_id IN");
            sb.append(" ( SELECT menu_id FROM cmnt_menu");
            sb.append(new StringBuilder(" WHERE cmnt_id=? AND menu_id NOT IN (").append(menuIdsInStr).append(")").toString());
            sb.append(" AND menu_kind != 'T'");
            //  CF extend url, Enview 연결 메뉴 설정
            sb.append(" AND (menu_type != 'M' OR" +
            		" (menu_type='M' AND SUBSTR(cntt_type,1,1) != '1')" +
            		")");
            sb.append(" )");
            delPstmt = conn.prepareStatement(sb.toString());
            delPstmt.setString(1, opForm.getCmntId());
            delPstmt.executeUpdate();
            delPstmt.close();
            
            sb.setLength(0);
            sb.append("DELETE FROM cmnt_menu");
            // Same filter as the language delete, now applied to the menu rows themselves.
            sb.append(" WHERE cmnt_id=? AND menu_id NOT IN (" +menuIdsInStr +")");
            sb.append(" AND menu_kind != 'T'");
            //  CF extend url, Enview 연결 메뉴 설정
            sb.append(" AND (menu_type != 'M' OR" +
            		" (menu_type='M' AND SUBSTR(cntt_type,1,1) != '1')" +
            		")");
            delPstmt = conn.prepareStatement(sb.toString());
            delPstmt.setString(1, opForm.getCmntId());
            delPstmt.executeUpdate();

		    sb.setLength(0);
		    // Board menus left out of the list are not deleted but marked del_flag 'Y' with the
		    // user and time. Rows already flagged are skipped, so their first deletion time stays.
		    sb.append("UPDATE cmnt_menu SET del_flag='Y', del_user_id=?, del_datim=CURRENT_TIMESTAMP");
		    sb.append(" WHERE cmnt_id = ? AND menu_id NOT IN (" +menuIdsInStr +") AND menu_kind='M' AND menu_type='M' AND SUBSTR(cntt_type,1,1)='1'");
		    sb.append(" AND del_flag='N'");   
            
            updPstmt = conn.prepareStatement(sb.toString());
            updPstmt.setString(1, opForm.getUpdUserId());
            updPstmt.setString(2, opForm.getCmntId());
            updPstmt.executeUpdate();
        } catch(BaseException be){
            if (logger.isErrorEnabled()) {
                logger.error("SysopDAO.setCmntMenu()", be);
            }
            throw be;
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("SysopDAO.setCmntMenu()", e);
            }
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
        if (logger.isInfoEnabled()) {
            logger.info("END::SysopDAO.setCmntMenu()");
        }
	}

    
	/**
	 * 18. 홈꾸미기 장식정보 저장
	 */
	@Override
	public void setGgumDecoPrefs(EditorForm edForm, ConnectionContext connCtxt) throws BaseException {
        // Saves decoration preferences posted with the request. A parameter like "CF1002_dfltwdt"
        // splits into deco_type "CF1002" and preference "dfltwdt", and is written only when its
        // value differs from the stored one. The CF1101 layout preferences are also collected with
        // their old and new values. If any were collected, they go through the form to
        // setEnviewPageLayout so the page fragments follow the new frame, menu and side areas.
        if (logger.isInfoEnabled()) {
            logger.info("BEGIN::SysopDAO.setGgumDecoPrefs()");
        }
        Connection conn = null;
        PreparedStatement selPstmt = null;
        PreparedStatement updPstmt = null;
        ResultSet rslt = null;
        int idx = 0;
        long serverL = 0L;
        long clientL = 0L;
		// Change detection compares CRC32 checksums of the stored and posted values rather than
		// the strings, and equal checksums count as unchanged.
		CRC32 crc32 = new CRC32();
        try {
            conn = connCtxt.getConnection();
        	String cmntId = edForm.getCmntId();
            String decoType = null;
            String decoPref = null;
            // Rows fill in sorted parameter order, so bugaAreaOrder, frameType and menuAreaOrder
            // land in rows 0, 1 and 2. setEnviewPageLayout re-slots them by name.
            String[][] paramDeco = new String[3][4];	//  [0]=frameType , menuAreaOrder , bugaAreaOrder, [][0]=name , [][1]=basic value , [][2]=new value , [][3]=isChanged(Y/N)
    		int paramDecoIdx = 0;
            selPstmt = conn.prepareStatement("SELECT \"value\" FROM cmnt_deco_pref WHERE cmnt_id=? AND deco_type=? AND name=?");
            // Upsert on (cmnt_id, deco_type, name): it inserts a missing preference or overwrites
            // the value of an existing one. PostgreSQL accepts ON CONFLICT here only with a unique
            // index on those columns.
            updPstmt = conn.prepareStatement("INSERT INTO cmnt_deco_pref (\"value\", cmnt_id, deco_type, name) VALUES (?,?,?,?) ON CONFLICT (cmnt_id, deco_type, name) DO UPDATE SET \"value\"=EXCLUDED.\"value\"");
            
        	HttpServletRequest req = edForm.getRequest();
        	// Parameter names are sorted so preferences are processed in alphabetical order, which
        	// fixes the paramDeco row order. Only the first value of each parameter is used.
        	List names = Collections.list(req.getParameterNames());
        	Collections.sort(names);
        	Iterator it = names.iterator();
            while(it.hasNext()) {
            	String name = (String)it.next();
                String value = req.getParameterValues(name)[0];
                // Names must start with "CF" and have '_' as their seventh character:
                // "CF1002_dfltwdt" gives deco type "CF1002" and name "dfltwdt".
                if(name.startsWith("CF") && name.charAt(6) == '_') {	//  CF1002_dfltwdt
                    decoType = name.substring(0, 6);
                    decoPref = name.substring(7);
                    
                    idx = 0;
                    idx++; selPstmt.setString(idx, cmntId);
                    idx++; selPstmt.setString(idx, decoType);
                    idx++; selPstmt.setString(idx, decoPref);
                    rslt = selPstmt.executeQuery();
                    // Only preferences that already have a row are compared. A new one is upserted
                    // directly, and a CF1101 preference without a row is not recorded in
                    // paramDeco.
                    if(rslt.next()) {
            			if("CF1101".equals(decoType)) {
            				paramDeco[paramDecoIdx][0] = name;
            				paramDeco[paramDecoIdx][1] = rslt.getString(1);
            				paramDeco[paramDecoIdx][2] = value;
            			}
                    	String serverValue = rslt.getString(1);
                    	// An empty stored value is compared as the text "null", so a posted "null"
                    	// counts as unchanged against an empty row.
                    	if(ValidateUtil.isEmpty(serverValue)) {
                    		serverValue = "null";
                    	}
                    	crc32.reset();
                    	crc32.update(serverValue.getBytes());
                    	serverL = crc32.getValue();
                    	crc32.reset();
                    	crc32.update(value.getBytes());
                    	clientL = crc32.getValue();
                    	// For CF1101 the row's change flag becomes "Y" or "N" and paramDecoIdx
                    	// advances. Unchanged values skip the write through continue.
                    	if(serverL != clientL) {
                			if("CF1101".equals(decoType)) {
	                			paramDeco[paramDecoIdx++][3] = "Y";
	                    	}
                    	} else {
                			if("CF1101".equals(decoType)) {
	                			paramDeco[paramDecoIdx++][3] = "N";
	                    	}
                		continue;	//  unchanged
                    	}
                    }
                    idx = 0;	//  changed, or no row yet (updPstmt upserts)
                    idx++; updPstmt.setString(idx, value);
                    idx++; updPstmt.setString(idx, cmntId);
                    idx++; updPstmt.setString(idx, decoType);
                    idx++; updPstmt.setString(idx, decoPref);
                    updPstmt.executeUpdate();
                }
            }
            //  CafeUseLayout update
            if(paramDeco[0][0] != null) {
	            // Layout is rebuilt only when at least one CF1101 preference was recorded. With
	            // none, paramDeco[0][0] stays null and only the preference rows are written.
	            edForm.setParamDeco(paramDeco);
	            setEnviewPageLayout(edForm, connCtxt);
            }
        } catch(BaseException be){
            if (logger.isErrorEnabled()) {
                logger.error("SysopDAO.setGgumDecoPrefs()", be);
            }
            throw be;
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("SysopDAO.setGgumDecoPrefs()", e);
            }
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(selPstmt);
            close(updPstmt);
        }
        if (logger.isInfoEnabled()) {
            logger.info("END::SysopDAO.setGgumDecoPrefs()");
        }
	}

	/**
	 * 18. 홈꾸미기 장식정보저장 > Enview Layout Frame 재배치
	 */
	@Override
	public void setEnviewPageLayout(EditorForm edForm, ConnectionContext connCtxt) throws BaseException {
        // Rebuilds the cafe page's layout fragments from XML frame files. The old frame file is
        // read and passed with the page's stored fragments to analyseLayoutFrame. If the frame
        // type changed, the new frame file is read and applyLayoutFrame fills it from the old
        // tree. The menu area and CafeBugaNArea elements are then reordered in memory and tagged
        // with exist markers, and the fragment tables are finally written from the resulting tree.
        if (logger.isInfoEnabled()) {
            logger.info("BEGIN::SysopDAO.setEnviewPageLayout()");
        }
		
        Connection conn = null;
        PreparedStatement pstmt = null;
        PreparedStatement selFragPstmt = null;
        PreparedStatement updFragPstmt = null;
        PreparedStatement insFragPstmt = null;
        PreparedStatement insPrefPstmt = null;
        PreparedStatement delFragPstmt = null;
        PreparedStatement delPrefPstmt = null;
        ResultSet rslt = null;
        
		final int IDX_FRAME_TYPE = 0;
		final int IDX_MENU_ORDER = 1;
		final int IDX_BUGA_ORDER = 2;
		
		try {
            conn = connCtxt.getConnection();
			String[][] paramDeco = new String[3][4];	//  [0]=frameType , menuAreaOrder , bugaAreaOrder, [][0]=name , [][1]=basic value , [][2]=new value , [][3]=isChanged(Y/N)
            // The form's rows are re-slotted by name into fixed positions: 0 frame type, 1 menu
            // order, 2 side-area order. A preference not submitted leaves its slot as four nulls,
            // and "Y".equals(null) keeps that step off.
            for(int i=0; i<edForm.getParamDeco().length; i++) {
            	if(edForm.getParamDeco()[i][0].equals("CF1101_frameType")) {
            		paramDeco[IDX_FRAME_TYPE] =edForm.getParamDeco()[i];
            	} else if(edForm.getParamDeco()[i][0].equals("CF1101_menuAreaOrder")) {
            		paramDeco[IDX_MENU_ORDER] =edForm.getParamDeco()[i];
            	} else if(edForm.getParamDeco()[i][0].equals("CF1101_bugaAreaOrder")) {
            		paramDeco[IDX_BUGA_ORDER] =edForm.getParamDeco()[i];
            	}
            }
			
            long pageId = 0;
            pstmt = conn.prepareStatement("SELECT page_id FROM page WHERE path=?");
            pstmt.setString(1, new StringBuilder("/cafe/").append(edForm.getCafeUrl()).toString());
            rslt = pstmt.executeQuery();
            if(rslt.next()) {
                pageId = rslt.getLong(1);
            }
            
            // Frame files come from the cafe.each.resource.path setting, or from the webapp's
            // /cola/cafe/resource directory when it is empty. With old frame type "2" the file
            // read is "<dir>/layout_frame_2.xml".
            String resourceDir = Enview.getConfiguration().getString("cafe.each.resource.path");
			if(ValidateUtil.isEmpty(resourceDir)) {
				resourceDir = edForm.getRequest().getSession().getServletContext().getRealPath("/cola/cafe/resource");
			}
			SAXBuilder builder = new SAXBuilder();
			String sep = System.getProperty("file.separator");
			Document fragArch = builder.build(new StringBuilder(String.valueOf(resourceDir)).append(sep).append("layout_frame_").append(paramDeco[IDX_FRAME_TYPE][1]).append(".xml").toString());
	        Element archRoot = fragArch.getRootElement();
	        // The page's fragments, starting from getFirstFragByPageId, go to analyseLayoutFrame
	        // with the old frame's root. print is called on the tree after each stage.
	        FragVO fragRoot = getFirstFragByPageId(pageId, connCtxt);
            analyseLayoutFrame(archRoot, fragRoot);
            print(0, archRoot);
            
            Document newFragArch = null;
	        Element newArchRoot = archRoot;
			// Only a changed frame type loads a second frame file, named from the new value in
			// column 2, and hands both roots to applyLayoutFrame. Otherwise the old tree itself is
			// edited below.
			if("Y".equals(paramDeco[IDX_FRAME_TYPE][3])) {
				newFragArch = builder.build(new StringBuilder(String.valueOf(resourceDir)).append(sep).append("layout_frame_").append(paramDeco[IDX_FRAME_TYPE][2]).append(".xml").toString());
				newArchRoot = newFragArch.getRootElement();
				applyLayoutFrame(newArchRoot, archRoot, new StringBuffer());
	            print(0, newArchRoot);
			}
			
			/*
			 * Menu and Buga 레이아웃 설정
			 */
			DefaultJDOMFactory factory = new DefaultJDOMFactory();
			// Menu order is a ';'-separated list of portlet names, e.g. "menu;search", and each
			// name's position becomes its layoutRow. A name not yet in the menu area gets a new
			// portlet fragment "encola::<name>" with a key from getNextKey, inserted at that
			// position.
			if("Y".equals(paramDeco[IDX_MENU_ORDER][3])) {
				//  Menu Area Layout
	        	Element menuArea = findElementFromElement(newArchRoot, "", "CafeMenuArea", new StringBuffer());
	        	String[] names = paramDeco[IDX_MENU_ORDER][2].split(";");
	        	for(int i=0; i<names.length; i++) {
	        		Element findElm = findElementFromElement(menuArea, names[i], "", new StringBuffer());
					if(findElm == null) {
						Element newElm = factory.element("fragment");
						newElm.setAttribute("fragmentId", String.valueOf(getNextKey("FRAGMENT")));
						newElm.setAttribute("parentId", menuArea.getAttributeValue("fragmentId"));
						newElm.setAttribute("pageId", menuArea.getAttributeValue("pageId"));
						newElm.setAttribute("name", new StringBuilder("encola::").append(names[i]).toString());
						newElm.setAttribute("type", "portlet");
	                    newElm.setAttribute("actionMask", "7999");
						newElm.setAttribute("layoutRow", String.valueOf(i));
						newElm.setAttribute("layoutColumn", "0");
						newElm.setAttribute("layoutSizes", "100%");
						newElm.setAttribute("exist", "Y");
						menuArea.addContent(i, newElm);
					} else {
						findElm.setAttribute("layoutRow", String.valueOf(i));
						findElm.setAttribute("exist", "Y");
					}
	        	}
	            // After placement, children marked "Y" lose the marker and every other child of
	            // the menu area is marked "D". These markers are read by updateFragmentsByNewArch,
	            // which also receives the delete statements.
	            for(Iterator it = menuArea.getChildren().iterator(); it.hasNext();) {
	                Element child = (Element)it.next();
	                if("Y".equals(child.getAttributeValue("exist"))) {
	                	child.removeAttribute("exist");
	                } else {
	                	child.setAttribute("exist", "D");
	                }
	            }            
	            print(0, newArchRoot);
			}
			
			if("Y".equals(paramDeco[IDX_BUGA_ORDER][3])) {
				// Side-area order is ';'-separated by area and ','-separated inside: "a,b;c" puts
				// a and b into CafeBuga1Area and c into CafeBuga2Area. Each name is searched in
				// the whole tree, so a portlet already in another area is moved and its parentId
				// changed. New portlets are created with exist "N".
				String[] areas = paramDeco[IDX_BUGA_ORDER][2].split(";");
	            for(int h=0; h<areas.length; h++) {
	            	String bugaAreaNm = new StringBuilder("CafeBuga").append(h+1).append("Area").toString();
		        	Element bugaArea = findElementFromElement(newArchRoot, "", bugaAreaNm, new StringBuffer());
		        	String[] names = areas[h].split(",");
		        	for(int i=0; i<names.length; i++) {
		        		if(!ValidateUtil.isEmpty(names[i])) {
			        		Element findElm = findElementFromElement(newArchRoot, names[i], "", new StringBuffer());
							if(findElm == null) {
								Element newElm = factory.element("fragment");
								newElm.setAttribute("fragmentId", String.valueOf(getNextKey("FRAGMENT")));
								newElm.setAttribute("parentId", bugaArea.getAttributeValue("fragmentId"));
								newElm.setAttribute("pageId", bugaArea.getAttributeValue("pageId"));
								newElm.setAttribute("name", new StringBuilder("encola::").append(names[i]).toString());
								newElm.setAttribute("type", "portlet");
			                    newElm.setAttribute("actionMask", "7999");
								newElm.setAttribute("layoutRow", String.valueOf(i));
								newElm.setAttribute("layoutColumn", "0");
								newElm.setAttribute("layoutSizes", "100%");
								newElm.setAttribute("exist", "N");
								bugaArea.addContent(i, newElm);
							} else {
								Element parent = findElm.getParentElement();
								// The move is decided by the current parent's area attribute. A
								// portlet already inside the target area only gets its row and
								// marker updated.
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
	            // A second pass, so markers are set only after every area was filled. A child of a
	            // listed side area without "Y" or "N" is marked "D", and areas beyond the number
	            // of listed groups are not visited.
	            for(int i=0; i<areas.length; i++) {
	            	String bugaAreaNm = new StringBuilder("CafeBuga").append(i+1).append("Area").toString();
		        	Element bugaArea = findElementFromElement(newArchRoot, "", bugaAreaNm, new StringBuffer());
		            for(Iterator it = bugaArea.getChildren().iterator(); it.hasNext();) {
		                Element child = (Element)it.next();
		                String exist = child.getAttributeValue("exist");
		                if(!"Y".equals(exist) && !"N".equals(exist)) {
		                	child.setAttribute("exist", "D");
		                }
		            }            
	            }
	            print(0, newArchRoot);
			}
			print(0, archRoot);
			
			// Database writes happen only if at least one of the three preferences changed. All
			// statements are prepared once and passed down to the helpers.
			if("Y".equals(paramDeco[IDX_FRAME_TYPE][3]) || "Y".equals(paramDeco[IDX_MENU_ORDER][3]) || "Y".equals(paramDeco[IDX_BUGA_ORDER][3])) {
				//  Fragment Prepared Statements
				selFragPstmt = conn.prepareStatement("SELECT COUNT(fragment_id) FROM fragment WHERE fragment_id=?");
	            updFragPstmt = conn.prepareStatement("UPDATE fragment SET parent_id=?, layout_row=?, layout_column=?, layout_sizes=? WHERE fragment_id=?");
	            StringBuffer sb = new StringBuffer();
	            sb.append("INSERT INTO fragment (fragment_id, parent_id, page_id, name, \"type\", action_mask, layout_row, layout_column, layout_sizes)");
	            sb.append(" VALUES (?,?,?,?,?,?,?,?,?)");
	            insFragPstmt = conn.prepareStatement(sb.toString());
				
				//  FragmentPreference Prepared Statements
				sb.setLength(0);
				sb.append("INSERT INTO fragment_preference (id, fragment_id, name, \"value\") VALUES (?,?,?,?)");
				insPrefPstmt = conn.prepareStatement(sb.toString());
				//  Fragment Delete Prepared Statements
				delFragPstmt = conn.prepareStatement("DELETE FROM fragment WHERE fragment_id=?");
				//  FragmentPreference Delete Prepared Statements
				delPrefPstmt = conn.prepareStatement("DELETE FROM fragment_preference WHERE fragment_id=?");

				// With a new frame type, the old tree's fragments are deleted before the new tree
				// is written, so the new frame's fragments replace the old ones.
				if("Y".equals(paramDeco[IDX_FRAME_TYPE][3])) {
					deleteFragmentsByOldArch(archRoot, delFragPstmt, delPrefPstmt);
				}
				updateFragmentsByNewArch(newArchRoot, selFragPstmt, updFragPstmt, insFragPstmt, insPrefPstmt, delFragPstmt, delPrefPstmt);
			}
		} catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("SysopDAO.setEnviewPageLayout()", e);
            }
            // Any failure, including XML parsing or a missing frame file, becomes
            // mm.error.sql.problem. BaseExceptions from helpers are replaced too, since this
            // method has no separate BaseException catch.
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
        if (logger.isInfoEnabled()) {
            logger.info("END::SysopDAO.setEnviewPageLayout()");
        }
	}
	
	/**
	 * 페이지ID로 FragmentVO를 검색한다.
	 */
	@Override
	public List getFragsByPageId(long pageId, ConnectionContext connCtxt) throws BaseException {
        // Loads every fragment row of the page in database order, with no ORDER BY. For each
        // fragment it calls getFragPrefsByFragId through the same ConnectionContext, so a page
        // with n fragments costs n+1 queries. The list is returned from inside try, and finally
        // still closes the statement.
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
            while(rslt.next()) {
            	FragVO fragVO = new FragVO();
                idx=0;
                idx++; fragVO.setFragmentId(rslt.getLong(idx));
                idx++; fragVO.setParentId(rslt.getLong(idx));
                idx++; fragVO.setPageId(rslt.getLong(idx));
                idx++; fragVO.setName(rslt.getString(idx));
                idx++; fragVO.setType(rslt.getString(idx));
                idx++; fragVO.setContentType(rslt.getString(idx));
                idx++; fragVO.setActionMask(rslt.getInt(idx));
                idx++; fragVO.setLayoutRow(rslt.getInt(idx));
                idx++; fragVO.setLayoutColumn(rslt.getInt(idx));
                idx++; fragVO.setLayoutSizes(rslt.getString(idx));
                fragVO.setPrefList(getFragPrefsByFragId(fragVO.getFragmentId(), connCtxt));
                fragList.add(fragVO);
            }
            
            return fragList;
            
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("SysopDAO.getFragsByPageId()", e);
            }
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }
	}
	
	/**
	 * Fragment ID로 FragmentPreferenceVO를 가져온다.
	 */
	@Override
	public List getFragPrefsByFragId(long fragId, ConnectionContext connCtxt) throws BaseException {
        // Returns one fragment's preference rows in database order; an unknown id gives an empty
        // list.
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
            while(rslt.next()) {
            	FragPrefVO prefVO = new FragPrefVO();
                idx=0;
                idx++; prefVO.setId(rslt.getLong(idx));
                idx++; prefVO.setFragmentId(rslt.getLong(idx));
                idx++; prefVO.setName(rslt.getString(idx));
                idx++; prefVO.setValue(rslt.getString(idx));
                prefList.add(prefVO);
            }
            
            return prefList;
            
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("SysopDAO.getFragPrefsByFragId()", e);
            }
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }
	}

	/**
	 * 31. 카페별 장식정보를 불러온다.
	 */
	@Override
	public List getCmntDecoPrefList(String cmntId, String decoType, ConnectionContext connCtxt) throws BaseException {
        if (logger.isInfoEnabled()) {
            logger.info("BEGIN::SysopDAO.getCmntDecoPrefList()");
        }
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        int idx = 0;
        List cmntDecoList = new ArrayList();
        
        try {
        	conn = connCtxt.getConnection();
        	pstmt = conn.prepareStatement("SELECT deco_type, name, \"value\", big_value FROM cmnt_deco_pref WHERE cmnt_id=? AND deco_type LIKE ? ORDER BY deco_type");
        	idx=0;
        	idx++; pstmt.setString(idx, cmntId);
        	// decoType is used as a prefix: "CF10" matches CF1001, CF1002 and so on for this cafe,
        	// ordered by deco_type.
        	idx++; pstmt.setString(idx, new StringBuilder(String.valueOf(decoType)).append("%").toString());
        	rslt = pstmt.executeQuery();
        	while(rslt.next()) {
				CmntDecoVO cmntDecoVO = new CmntDecoVO();
				idx=0;
			    cmntDecoVO.setCmntId(cmntId);
			    idx++; cmntDecoVO.setDecoType(rslt.getString(idx));
			    idx++; cmntDecoVO.setName(rslt.getString(idx));
			    idx++; cmntDecoVO.setValue(rslt.getString(idx));
			    // When value is empty, the fourth column, big_value, is used instead, so callers
			    // get one value field whichever column holds the data.
			    if(ValidateUtil.isEmpty(cmntDecoVO.getValue())) {
			    	idx++; cmntDecoVO.setValue(rslt.getString(idx));
			    }
				cmntDecoList.add(cmntDecoVO);
        	}
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("SysopDAO.getCmntDecoPrefList()", e);
            }
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }
        if (logger.isInfoEnabled()) {
            logger.info("END::SysopDAO.getCmntDecoPrefList()");
        }
        return cmntDecoList;
	}

	/**
	 * 32. 장식별 설정값 중 tplImg에 이미지 설정된 모든 데코 개수
	 */
	@Override
	public int getTemplateImageUrlCount(String decoType, ConnectionContext connCtxt) throws BaseException{
        // Counts tplImg preferences across all catalogue decos of the given type, leaving out SQL
        // NULL and the literal text 'null'. Empty strings are still counted.
        if (logger.isInfoEnabled()) {
            logger.info("BEGIN::SysopDAO.getTitleTemplateImageUrlCount()");
        }
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        int count = 0;
        try {
            conn = connCtxt.getConnection();
            pstmt = conn.prepareStatement("SELECT COUNT(*) FROM DECO_INFO_PREF WHERE DECO_ID IN ( SELECT DECO_ID FROM DECO_INFO WHERE DECO_TYPE = ?) AND NAME = 'tplImg'  AND (\"value\" IS NOT NULL AND \"value\" <> 'null')");
            pstmt.setString(1, decoType);
            rslt = pstmt.executeQuery();
            if (rslt.next()) {
                count = rslt.getInt(1);
            }
            rslt.close(); pstmt.close();
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("SysopDAO.getTitleTemplateImageUrlCount()", e);
            }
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

	/**
	 * 33. 장식별 설정값 중 tplImg에 설정된 이미지 URL
	 */
	@Override
	public Vector<DecoInfoVO> getDecoInfoListByDecoType(PageUtil page, String decoType, ConnectionContext connCtxt) throws BaseException {
        // Returns one page of tplImg preferences for catalogue decos of the type, numbered by
        // DECO_ID ascending. The window comes from PageUtil's current start and end rows, appended
        // as numbers, e.g. rows 11 to 20.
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
            selectSql.append("SELECT ROW_NUMBER() OVER(ORDER BY S.DECO_ID ASC) RN, S.* FROM ( ");
            selectSql.append("SELECT DECO_ID, \"value\" FROM DECO_INFO_PREF WHERE DECO_ID IN ( SELECT DECO_ID FROM DECO_INFO WHERE DECO_TYPE = ?) AND NAME = 'tplImg' ");
            selectSql.append(") S ) T WHERE T.RN BETWEEN " + page.getCurrentStartRow() + " AND " + page.getCurrentEndRow());
            pstmt = conn.prepareStatement(selectSql.toString());
            pstmt.setString(1, decoType);
            rslt = pstmt.executeQuery();
            while (rslt.next()) {
            	DecoInfoVO deco = new DecoInfoVO();
    			// Reading by label "VALUE" finds the lowercase value column, because JDBC
    			// column-label lookup ignores case.
    			deco.setDecoId(rslt.getInt("DECO_ID"));
    			deco.setValue(rslt.getString("VALUE"));
    			decoInfoList.add(deco);
            }
            rslt.close(); pstmt.close();
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("SysopDAO.getTitleTemplateImageUrls()", e);
            }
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
	 * 34. 해당 장식설정값에 따른 장식설정정보 전체리스트
	 */
	@Override
	public Vector<DecoInfoVO> getTitleTemplateDecoInfoList(int decoId, ConnectionContext connCtxt) throws BaseException {
        // Two-level lookup: the deco's preferences whose names start with "CF" hold other deco ids
        // as text, which are cast to INTEGER. The result is every preference of those referenced
        // decos, each tagged with its own deco_type. A non-numeric value in such a preference
        // fails the cast, and the call throws mm.error.sql.problem.
        if (logger.isInfoEnabled()) {
            logger.info("BEGIN::SysopDAO.getTitleTemplateDecoInfoList()");
        }
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        Vector<DecoInfoVO> decoInfoList = new Vector<DecoInfoVO>();
        try {
            conn = connCtxt.getConnection(); 
            pstmt = conn.prepareStatement("SELECT (SELECT DECO_TYPE FROM DECO_INFO DI WHERE DI.DECO_ID = DIP.DECO_ID) AS DECO_TYPE, NAME, \"value\" FROM DECO_INFO_PREF DIP WHERE DECO_ID IN (SELECT CAST(\"value\" AS INTEGER) FROM DECO_INFO_PREF WHERE DECO_ID = ? AND NAME LIKE 'CF%')");
            pstmt.setInt(1, decoId);
            rslt = pstmt.executeQuery();
            while (rslt.next()) {
            	DecoInfoVO deco = new DecoInfoVO();
    			deco.setDecoType(rslt.getString("DECO_TYPE"));
            	deco.setName(rslt.getString("NAME"));
            	deco.setValue(rslt.getString("VALUE"));
    			decoInfoList.add(deco);
            }
            rslt.close(); pstmt.close();
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("SysopDAO.getTitleTemplateDecoInfoList()", e);
            }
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
	 * getDecoPrefList
	 * DECO 장식별 정보
	 */
	@Override
	public Vector<DecoInfoVO> getDecoPrefList(int decoId, ConnectionContext connCtxt) throws BaseException {
        // Returns all preferences of one catalogue deco, each carrying the deco's type, sorted by
        // deco_type then name. An unknown id gives an empty Vector.
        if (logger.isInfoEnabled()) {
            logger.info("BEGIN::SysopDAO.getDecoPrefList()");
        }
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        Vector<DecoInfoVO> decoInfoList = new Vector<DecoInfoVO>();
        try {
            conn = connCtxt.getConnection(); 
            pstmt = conn.prepareStatement("SELECT (SELECT DECO_TYPE FROM DECO_INFO DI WHERE DI.DECO_ID = DIP.DECO_ID) AS DECO_TYPE, NAME, \"value\" FROM DECO_INFO_PREF DIP WHERE DECO_ID = ? ORDER BY DECO_TYPE, NAME ASC ");
            pstmt.setInt(1, decoId);
            rslt = pstmt.executeQuery();
            while (rslt.next()) {
            	DecoInfoVO deco = new DecoInfoVO();
    			deco.setDecoType(rslt.getString("DECO_TYPE"));
            	deco.setName(rslt.getString("NAME"));
            	deco.setValue(rslt.getString("VALUE"));
    			decoInfoList.add(deco);
            }
            rslt.close(); pstmt.close();
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("SysopDAO.getDecoPrefList()", e);
            }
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
	 * 20. Deco의 메뉴 아이콘 셋트 조회
	 */
	@Override
	public Vector<DecoInfoVO> getMenuIconSet(int decoId, ConnectionContext connCtxt) throws BaseException {
        // The deco's 'menuIconSet' preference names another deco by id, and that deco's
        // preferences are returned. The scalar subquery must yield at most one row. None gives an
        // empty result, and more than one makes PostgreSQL raise an error, reported as
        // mm.error.sql.problem.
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
            selectSql.append(" SELECT (SELECT DECO_TYPE FROM DECO_INFO DI WHERE DI.DECO_ID = DIP.DECO_ID) AS DECO_TYPE, NAME, \"value\" ");
			selectSql.append(" FROM DECO_INFO_PREF DIP ");
			selectSql.append(" WHERE DECO_ID = (SELECT CAST(\"value\" AS INTEGER) FROM DECO_INFO_PREF DIP WHERE DECO_ID = ? AND NAME = 'menuIconSet') ");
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
            rslt.close(); pstmt.close();
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("SysopDAO.getMenuIconSet()", e);
            }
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
