/*
 * Reads and writes cafe operation data in Oracle: per-language community rules in cmnt_lang,
 * notices for a cafe's main page with their per-language title and content in notice and
 * notice_metadata, and bulletin content in bltn_cafe_cntt. Every method takes its connection from
 * the given ConnectionContext and closes only the statements and result sets it opens, so commit
 * and connection release are left to the caller. Text columns are read as character streams or
 * plain strings depending on 'enview.db.version'. They are written either by an empty_clob, SELECT
 * FOR UPDATE and writeClob sequence or by a plain bind, depending on 'board.ora.clob.mode'.
 * Failures are logged and surface as a BaseException with the key mm.error.sql.problem, which
 * setCafeNotice keeps for a BaseException it already has.
 */
package com.nortedor.encola.cafe.dao.spi;

import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.util.FormatUtil;
import com.nortedor.enboard.vo.BulletinVO;
import com.nortedor.encola.cafe.dao.AbstractSysopDAO;
import com.nortedor.encola.cafe.form.SysopForm;
import com.nortedor.encola.common.vo.CmntLangVO;
import com.nortedor.encola.common.vo.NoticeLangVO;
import com.nortedor.encola.common.vo.NoticeVO;
import com.nortedor.enview.Enview;
import com.nortedor.enview.components.dao.ConnectionContext;

import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <pre>
 * Site Cafe Operation를 위한 DAO 클래스.
 * 
 * </pre>
 *  
 */
public class SysopOracle extends AbstractSysopDAO {
	/**
	 * 디버깅을 위한 logger.
	 */
	private Log logger = LogFactory.getLog(this.getClass());

	/**
	 * 코멘트의 개별 약관을 읽어온다.
	 * Configuration Bean의 Property 중 'enview.db.version' 값이 9i일 때 Character Stream으로 읽는다.
	 * 
	 * @param String cmntId
	 * @param String langKnd
	 * @param connCtxt 현재 데이타 조작이 수행되는 컨넥션 객체.
	 * @return CmntLangVO 코멘트의 개별 약관.
	 * @throws BaseException 데이타 조회 중 오류가 발생한 경우.
	 */
	public CmntLangVO getCmntRule(String cmntId, String langKnd, ConnectionContext connCtxt)
		throws BaseException {
		if (logger.isInfoEnabled())
			logger.info("BEGIN::SysopDAO.getCmntRule()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		// The returned VO always carries the requested ids, so callers get an object rather than
		// null; when no row matches, the rule is simply left unset.
		CmntLangVO langVO = new CmntLangVO();
		langVO.setCmntId(cmntId);
		langVO.setLangKnd(langKnd);

		try {
			conn = connCtxt.getConnection();

			pstmt = conn.prepareStatement("SELECT cmnt_rule FROM cmnt_lang WHERE cmnt_id=? AND lang_knd=?");
			pstmt.setString(1, cmntId);
			pstmt.setString(2, langKnd);

			rslt = pstmt.executeQuery();

			// Only the first matching row is read; any further rows for the same community and
			// language are ignored.
			if (rslt.next()) {
				StringBuffer buffer = new StringBuffer();
				char[] chars = new char[1024];
				int read = 0;
				// The setting is read on every call, and only the exact value "9i" chooses
				// streaming; any other or missing value falls back to getString.
				if("9i".equals(Enview.getConfiguration().getString("enview.db.version"))) {
					Reader reader = null;
					try {
						// A null reader means the column is SQL NULL, so the buffer stays empty
						// and the rule becomes an empty string, whereas the getString path would
						// give null.
						if((reader = rslt.getCharacterStream(1)) != null) {
					   		// Copies in 1024-character chunks and appends only as many characters
					   		// as each read returned; a 2500-character rule takes reads of 1024,
					   		// 1024 and 452 before read returns -1.
					   		while((read = reader.read(chars, 0, 1024)) != -1) {
					   			buffer.append(chars, 0, read);
					   		}
				   		}
						langVO.setCmntRule(buffer.toString());
					} catch (Exception e) {
						// Rethrown so that the outer handler logs and wraps it; the finally block
						// still closes the reader first.
						throw e;
					} finally {
				   		if (reader != null) {
				   			reader.close();
				   		}
					}	
				} else {
				  	langVO.setCmntRule(rslt.getString(1));
				}
			}
			pstmt.close();
		} catch (Exception e) {
			if (logger.isErrorEnabled())
				logger.error("SysopDAO.getCmntRule()", e);
			// The original cause reaches only the log; callers see just the message key.
			throw new BaseException("mm.error.sql.problem");
		} finally {
			// Runs on both success and failure so the statement and result set opened here are
			// released, while the connection stays open for the caller.
			close(rslt);
			close(pstmt);
		}

		if (logger.isInfoEnabled())
			logger.info("END::SysopDAO.getCmntRule()");

		return langVO;
	}

    /**
	 * 코멘트의 개별 약관을 Setting한다.
	 * Oracle의 Clob field를 Update하기 위해서는 empty_clob()을 먼저 호출해서 
	 * DB의 lob_locator를 얻은 후 Update해야 한다. 
	 * FOR UPDATE를 이용해서 데이타 처리 중 Lock을 얻는다. 
	 * Configuration Bean의 Property 중 'board.ora.clob.mode' 값이 true일 때 Clob 처리.
	 * 
	 * @param CmntLangVO langVO
	 * @param connCtxt 현재 데이타 조작이 수행되는 컨넥션 객체.
	 * @return void
	 * @throws BaseException
	 */
	public void setCmntRule(CmntLangVO langVO, ConnectionContext connCtxt)
		throws BaseException {
		if (logger.isInfoEnabled())
			logger.info("BEGIN::SysopDAO.setCmntRule()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;

		try {
			conn = connCtxt.getConnection();
			// Only the exact string "true" selects the CLOB path; anything else binds the text as
			// a plain string.
			if("true".equals(Enview.getConfiguration().getString("board.ora.clob.mode"))) {   
				// Resets the column to an empty CLOB so the row holds a LOB locator that can be
				// written to; a NULL column would offer no locator to fetch.
				pstmt = conn.prepareStatement("UPDATE cmnt_lang SET cmnt_rule=empty_clob() WHERE cmnt_id=? AND lang_knd=?");
				pstmt.setString(1, langVO.getCmntId());
				pstmt.setString(2, langVO.getLangKnd());
				pstmt.executeUpdate();
				// Closed before pstmt is reassigned, because the finally block only sees the last
				// statement held in the variable.
				pstmt.close();

				// FOR UPDATE locks the row until the caller ends the transaction and returns the
				// locator that writeClob writes through.
				pstmt = conn.prepareStatement("SELECT cmnt_rule FROM cmnt_lang WHERE cmnt_id=? AND lang_knd=? FOR UPDATE");
				pstmt.setString(1, langVO.getCmntId());
				pstmt.setString(2, langVO.getLangKnd());

				rslt = pstmt.executeQuery();
				// When no row matches the ids, the update above changed nothing and no text is
				// written; this method never inserts a row.
				if (rslt.next()) {
					// writeClob is inherited and receives the locked locator together with the new
					// rule text.
					writeClob(rslt.getClob(1), langVO.getCmntRule());
				}

				rslt.close();
				pstmt.close();
			} else {
				pstmt = conn.prepareStatement("UPDATE cmnt_lang SET cmnt_rule=? WHERE cmnt_id=? AND lang_knd=?");
				pstmt.setString(1, langVO.getCmntRule());
				pstmt.setString(2, langVO.getCmntId());
				pstmt.setString(3, langVO.getLangKnd());

				pstmt.executeUpdate();
				pstmt.close();
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled())
				logger.error("SysopDAO.setCmntRule()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if (logger.isInfoEnabled())
			logger.info("END::SysopDAO.setCmntRule()");
	}

	/**
	 * Cafe의 Main Page에 Notice로 입력한 글들을 표시한다
	 * Configuration Bean의 Property 중 'enview.db.version' 값이 9i일 때 content를 Character Stream으로 읽는다.
	 * 
	 * @param SysopForm sysopForm -- 인터페이스 정보를 담은 Form bean.
	 * @param connCtxt 현재 데이타 조작이 수행되는 Connection 객체.
	 * @return List Cafe Main page에 입력된 글 리스트.
	 * @throws BaseException
	 */
	public List getCafeNoticeList(SysopForm opForm, ConnectionContext connCtxt)
		throws BaseException {
		if (logger.isInfoEnabled())
			logger.info("BEGIN::SysopDAO.getCafeNoticeList()");

		Connection conn = null;
		PreparedStatement	pageIdPstmt = null,	pstmt = null, langPstmt = null;
		ResultSet pageIdRslt = null, rslt = null, langRslt = null;
		StringBuffer sb = new StringBuffer();
		List noticeList = new ArrayList();
		String pageId = "";
		String srchColumn = "";

		try {
			conn = connCtxt.getConnection();
			
			sb.append("SELECT PAGE_ID FROM PAGE WHERE PATH=?");
			pageIdPstmt = conn.prepareStatement(sb.toString());
			// Cafe pages are looked up under "/cafe/" followed by the cafe URL; a cmntUrl of
			// "books" looks for PATH "/cafe/books".
			pageIdPstmt.setString(1, "/cafe/" + opForm.getCmntUrl());
			pageIdRslt = pageIdPstmt.executeQuery();
			if (pageIdRslt.next()) {
				// page_id is read as a number but notice.page_path is compared as a string, hence
				// the conversion; if no page matches, pageId keeps its initial value and both
				// later queries filter by it.
				pageId = Integer.toString(pageIdRslt.getInt(1));
			}
			
			sb.setLength(0);
			sb.append(" SELECT COUNT(NOTICE_ID) ");
			sb.append(" FROM NOTICE ");
			sb.append(" WHERE PAGE_PATH = ? ");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, pageId);
			rslt = pstmt.executeQuery();
			if(rslt.next()){
				// The total for the page is written back onto the form, which the caller holds
				// along with the returned list.
				opForm.setTotalSize(rslt.getInt(1));
			}
				// Closed here because pstmt and rslt are reused for the list query below.
				rslt.close();
				pstmt.close();
			
			int srnum = 0, ernum = 0;
			// Zero means unset, so the defaults of page 1 and 10 rows per page are written back to
			// the form.
			if (opForm.getPageNo() == 0) opForm.setPageNo(1);
			if (opForm.getPageSize() == 0) opForm.setPageSize(10);
			// The 1-based row window: page 3 of size 10 gives srnum 3*10-10+1 = 21 and ernum
			// 21+10-1 = 30, while page 1 gives rows 1 to 10.
			srnum = (opForm.getPageNo() == 1)? 1:(opForm.getPageNo() * opForm.getPageSize()) - opForm.getPageSize() + 1;
			ernum = srnum + opForm.getPageSize() - 1;
			
			sb.setLength(0);
			sb.append(" SELECT r1.* FROM ( ");
			// ROWNUM is numbered in the middle layer after the inner ORDER BY, so rnum follows
			// notice_id order; the outer layer is needed to filter on rnum with BETWEEN, since
			// ROWNUM cannot be range-filtered at the level where it is assigned.
			sb.append(" SELECT ROWNUM rnum, m1.* FROM ( ");
			sb.append(" SELECT a.notice_id, a.layout_x, a.layout_y, a.layout_width, a.layout_height, a.is_emergency, a.template, a.principal_id, a.groups, a.system_code, ");
			sb.append(" b.code_name, a.page_path, a.start_date, a.end_date, a.upd_user_id, a.reg_date, a.upd_date ");
			// The outer join keeps notices without a matching code, leaving code_name null; code
			// names are taken in the form's language, which is bound as the first parameter.
			sb.append(" FROM notice a LEFT OUTER JOIN codebase b ON b.system_code='PT' AND code_id='001' AND lang_knd=? AND b.code=a.system_code ");
			sb.append(" WHERE a.page_path = ? ");
			// Search applies only for type "Subj" with a non-empty key; any other type is ignored
			// and all notices of the page are listed.
			boolean hasSrch = "Subj".equals(opForm.getSrchType()) && opForm.getSrchKey() != null && !"".equals(opForm.getSrchKey());
			if(hasSrch){
				if(opForm.getSrchType().equals("Subj")){
					srchColumn = "a.title";
				}
			    // The column comes from the fixed mapping above rather than from the form, and the
			    // key itself is bound as a parameter.
			    sb.append(" AND " + srchColumn + " LIKE ? ");
			}
			sb.append(" ORDER BY a.notice_id ) m1 ");
			// srnum and ernum are ints computed in this method, so they are concatenated into the
			// SQL rather than bound.
			sb.append(" ) r1 WHERE rnum BETWEEN " + srnum + " AND " + ernum);
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, opForm.getLangKnd());
			pstmt.setString(2, pageId);
			if(hasSrch){
				// Wrapping the key in % gives a contains match, so "meet" matches "Team meeting";
				// this third parameter exists only when the clause was appended.
				pstmt.setString(3, "%" + opForm.getSrchKey() + "%");
			}
			rslt = pstmt.executeQuery();

			// Prepared once and executed again for every notice; re-executing a JDBC statement
			// closes its previous result set, so only the last langRslt is left for the finally
			// block.
			langPstmt = conn.prepareStatement("SELECT lang_knd, title, content FROM notice_metadata WHERE notice_id=?");

			int idx = 0;
			NoticeVO ntcVO = null;
			NoticeLangVO nlVO = null;
			List nlList = null;
			// Read once before the loop, so every notice in the page uses the same read mode.
			String dbVersion = (String) Enview.getConfiguration().getString("enview.db.version") ;
			while (rslt.next()) {
				ntcVO = new NoticeVO();

				// idx restarts for each row, and the getters must follow the SELECT column order;
				// rnum comes first because the ROWNUM wrapper prepends it.
				idx = 0;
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
				// The notice is tagged with the form's language rather than a value read from the
				// row.
				ntcVO.setLangKnd(opForm.getLangKnd());

				nlList = new ArrayList();

				langPstmt.setLong(1, ntcVO.getNoticeId());
				langRslt = langPstmt.executeQuery();

				// Collects every language row of the notice, not only the current language; a
				// notice without metadata gets an empty list.
				while (langRslt.next()) {
					nlVO = new NoticeLangVO();

					idx = 0;
					nlVO.setLangKnd(langRslt.getString(++idx));
					nlVO.setTitle(langRslt.getString(++idx));
					if("9i".equals(dbVersion)) {
						StringBuffer buffer = new StringBuffer();
				   		char[] chars = new char[1024];
				   		int read = 0;
				   		Reader reader = null;
				   		try {
				   			// Same chunked stream read as in getCmntRule; a null stream yields
				   			// empty content instead of null.
				   			if((reader = langRslt.getCharacterStream(++idx)) != null) {
				   				while((read = reader.read(chars, 0, 1024)) != -1) {
				   					buffer.append(chars, 0, read);
				   				}
				   			}
				   			nlVO.setContent(buffer.toString());
				   		} catch (Exception e) {
				   			throw e;
				   		} finally {
				   			if (reader != null) reader.close();
				   		}
					} else {
						nlVO.setContent(langRslt.getString(++idx));
					}
					nlList.add(nlVO);
				}
				ntcVO.setNoticeLangList(nlList);
				noticeList.add(ntcVO);
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled()) logger.error("SysopDAO.getCafeNoticeList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(pageIdRslt);
			close(pageIdPstmt);
			close(langRslt);
			close(langPstmt);
			close(rslt);
			close(pstmt);
		}

		if (logger.isInfoEnabled())
			logger.info("END::SysopDAO.getCafeNoticeList()");

		return noticeList;
	}

	/**
	 * Cafe의 Main Page에 Notice로 입력한 글 가져온다
	 * Configuration Bean의 Property 중 'enview.db.version' 값이 9i일 때 content를 Character Stream으로 읽는다.
	 * 
	 * @param SysopForm sysopForm -- 인터페이스 정보를 담은 Form bean.
	 * @param connCtxt 현재 데이타 조작이 수행되는 Connection 객체.
	 * @return NoticeVO 선택된 Notice 정보.
	 * @throws BaseException
	 */
	public NoticeVO getCafeNotice(SysopForm opForm, ConnectionContext connCtxt)
		throws BaseException {
		if (logger.isInfoEnabled())
			logger.info("BEGIN::SysopDAO.getCafeNotice()");

		Connection conn = null;
		PreparedStatement pstmt = null, langPstmt = null;
		ResultSet rslt = null, langRslt = null;
		StringBuffer sb = new StringBuffer();
		// Returned even when no notice matches, in which case none of its fields or its language
		// list are set.
		NoticeVO noticeVO = new NoticeVO();

		try {
			conn = connCtxt.getConnection();

			// Same columns as the list query without rnum, so reading starts at notice_id.
			sb.append("SELECT a.notice_id, a.layout_x, a.layout_y, a.layout_width, a.layout_height, a.is_emergency, a.template, a.principal_id, a.groups, a.system_code,");
			sb.append(" b.code_name, a.page_path, a.start_date, a.end_date, a.upd_user_id, a.reg_date, a.upd_date");
			sb.append(" FROM notice a LEFT OUTER JOIN codebase b ON b.system_code='PT' AND code_id='001' AND lang_knd=? AND b.code=a.system_code");
			sb.append(" WHERE notice_id=?");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, opForm.getLangKnd());
			pstmt.setLong(2, opForm.getNoticeId());
			rslt = pstmt.executeQuery();

			// Prepared before knowing whether the notice exists, but executed only when a row is
			// found.
			langPstmt = conn.prepareStatement("SELECT lang_knd, title, content FROM notice_metadata WHERE notice_id=?");

			int idx = 0;
			NoticeLangVO nlVO = null;
			List nlList = null;
			if (rslt.next()) {

				idx = 0;
				noticeVO.setNoticeId(rslt.getLong(++idx));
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

				// The id just read from the notice row links it to its metadata rows in every
				// language.
				langPstmt.setLong(1, noticeVO.getNoticeId());
				langRslt = langPstmt.executeQuery();
				String dbVersion = (String) Enview.getConfiguration().getString("enview.db.version") ;
				while (langRslt.next()) {
					nlVO = new NoticeLangVO();


					idx = 0;
					nlVO.setLangKnd(langRslt.getString(++idx));
					nlVO.setTitle(langRslt.getString(++idx));
					if("9i".equals(dbVersion)) {
						StringBuffer buffer = new StringBuffer();
				   		char[] chars = new char[1024];
				   		int read = 0;
				   		Reader reader = null;
				   		try {
				   			if((reader = langRslt.getCharacterStream(++idx)) != null) {
				   				while((read = reader.read(chars, 0, 1024)) != -1) {
				   					buffer.append(chars, 0, read);
				   				}
				   			}
				   			nlVO.setContent(buffer.toString());
				   		} catch (Exception e) {
				   			throw e;
				   		} finally {
				   			if (reader != null) reader.close();
				   		}
					} else { 
						nlVO.setContent(langRslt.getString(++idx));
					}
					
					nlList.add(nlVO);
				}
				noticeVO.setNoticeLangList(nlList);
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled())
				logger.error("SysopDAO.getCafeNotice()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(langRslt);
			close(langPstmt);
			close(rslt);
			close(pstmt);
		}

		if (logger.isInfoEnabled())
			logger.info("END::SysopDAO.getCafeNotice()");

		return noticeVO;
	}

	/**
	 * Cafe의 Main Page에 표시할 Notice를 cmd(ins, upd, del)에 따라 입력, 수정, 삭제한다.
	 * notice 데이터와 함께 현재 Language(langKnd)의 Title, Content를 notice_metadata에 처리한다.
	 * Oracle의 Clob field를 Update하기 위해서는 empty_clob()을 먼저 호출해서 
	 * DB의 lob_locator를 얻은 후 Update해야 한다. 
	 * FOR UPDATE를 이용해서 데이타 처리 중 Lock을 얻는다. 
	 * Configuration Bean의 Property 중 'board.ora.clob.mode' 값이 true일 때 Clob 처리.
	 * 
	 * @param SysopForm sysopForm -- 인터페이스 정보를 담은 Form bean.
	 * @param connCtxt 현재 데이타 조작이 수행되는 Connection 객체.
	 * @return void
	 * @throws BaseException
	 */
	public void setCafeNotice(SysopForm opForm, ConnectionContext connCtxt)
		throws BaseException {
		if (logger.isInfoEnabled())
			logger.info("BEGIN::SysopDAO.setCafeNotice()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		int idx = 0;
		StringBuffer sb = new StringBuffer();

		try {
			conn = connCtxt.getConnection();
			
			// cmd selects the operation; a value other than ins, upd or del leaves the data
			// untouched and raises no error.
			if("ins".equals(opForm.getCmd())) {
				//Notice INSERT
				sb.append("INSERT INTO notice ( notice_id, title, layout_x, layout_y, layout_width, layout_height, is_emergency, template, principal_id, groups,");
				sb.append(" system_code, page_path, start_date, end_date, upd_user_id, reg_date, upd_date )");
				// The layout columns, template, principal and groups are stored empty,
				// is_emergency as 0 and system_code as 'CF'.
				sb.append(" VALUES (?,?,'','','','',0,'','','',  'CF',");
				// page_path is filled by a subquery with the cafe page's id as text, restricted to
				// CF pages with the given path; if none matches, the subquery yields NULL.
				sb.append("       ( SELECT TO_CHAR(page_id) FROM page WHERE system_code='CF' AND path=? ),");
				sb.append(" ?,?,?,?,?)");
				pstmt = conn.prepareStatement(sb.toString());
				idx = 0;
				// The new key is kept in a local variable because the metadata row below must
				// reference the same notice_id.
				long noticeId = getNextKey("NOTICE");
				pstmt.setLong(++idx, noticeId);
				pstmt.setString(++idx, opForm.getTitle());
				pstmt.setString(++idx, "/cafe/" + opForm.getCmntUrl());
				pstmt.setTimestamp(++idx, new Timestamp(FormatUtil.string2Date(opForm.getStartDate()).getTime()));
				pstmt.setTimestamp(++idx, new Timestamp(FormatUtil.string2Date(opForm.getEndDate()).getTime()));
				pstmt.setString(++idx, opForm.getUpdUserId());
				// reg_date and upd_date both get the current time, taken by two separate clock
				// reads.
				pstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
				pstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
				pstmt.executeUpdate();
				pstmt.close();
				
				// Metadata is created only for the form's current language, holding the same title
				// as the notice row plus the content.
				if ("true".equals(Enview.getConfiguration().getString("board.ora.clob.mode"))) {
					//Notice Metadata INSERT
					sb.setLength(0);
					sb.append("INSERT INTO notice_metadata (id, notice_id, lang_knd, title, content)");
					// Inserted with an empty CLOB so the SELECT FOR UPDATE below can fetch a
					// writable locator for the content.
					sb.append(" VALUES (?,?,?,?,empty_clob())");
					pstmt = conn.prepareStatement(sb.toString());
					idx = 0;
					long id = getNextKey("NOTICE_METADATA");
					pstmt.setLong(++idx, id);
					pstmt.setLong(++idx, noticeId);
					pstmt.setString(++idx, opForm.getLangKnd());
					pstmt.setString(++idx, opForm.getTitle());
					pstmt.executeUpdate();
					pstmt.close();
	
					// Finds the new row by its own freshly generated id rather than by notice and
					// language.
					pstmt = conn.prepareStatement("SELECT content FROM notice_metadata WHERE id=? FOR UPDATE");
					pstmt.setLong(1,  id);
	
					rslt = pstmt.executeQuery();
					if (rslt.next()) {
						writeClob(rslt.getClob(1), opForm.getContent());
					}
				} else {
					//Notice Metadata INSERT
					sb.setLength(0);
					sb.append("INSERT INTO notice_metadata (id, notice_id, lang_knd, title, content)");
					sb.append(" VALUES (?,?,?,?,?)");
					pstmt = conn.prepareStatement(sb.toString());
					idx = 0;
					long id = getNextKey("NOTICE_METADATA");
					pstmt.setLong(++idx, id);
					pstmt.setLong(++idx, noticeId);
					pstmt.setString(++idx, opForm.getLangKnd());
					pstmt.setString(++idx, opForm.getTitle());
					pstmt.setString(++idx, opForm.getContent());
					pstmt.executeUpdate();
					pstmt.close();
				}
			} else if("upd".equals(opForm.getCmd())) {
				// Only title, dates, updater and update time change; layout, page and registration
				// fields stay as they were.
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
				
				if ("true".equals(Enview.getConfiguration().getString("board.ora.clob.mode"))) {
					//Notice Metadata UPDATE
					sb.setLength(0);
					// Only the row for the form's language is touched; if that language has no
					// metadata row yet, the update matches nothing and the SELECT below finds
					// nothing to write.
					sb.append("UPDATE notice_metadata SET title=?, content=empty_clob()");
					sb.append(" WHERE notice_id=? AND lang_knd=?");
					pstmt = conn.prepareStatement(sb.toString());
					idx = 0;
					pstmt.setString(++idx, opForm.getTitle());
					pstmt.setLong(++idx, opForm.getNoticeId());
					pstmt.setString(++idx, opForm.getLangKnd());
					pstmt.executeUpdate();
					pstmt.close();
	
					pstmt = conn.prepareStatement("SELECT content FROM notice_metadata WHERE notice_id=? AND lang_knd=? FOR UPDATE");
					idx = 0;
					pstmt.setLong(++idx, opForm.getNoticeId());
					pstmt.setString(++idx, opForm.getLangKnd());
					rslt = pstmt.executeQuery();
					if (rslt.next()) {
						writeClob(rslt.getClob(1), opForm.getContent());
					}
				} else {
					//Notice Metadata UPDATE
					sb.setLength(0);
					sb.append("UPDATE notice_metadata SET title=?, content=?");
					sb.append(" WHERE notice_id=? AND lang_knd=?");
					pstmt = conn.prepareStatement(sb.toString());
					idx = 0;
					pstmt.setString(++idx, opForm.getTitle());
					pstmt.setString(++idx, opForm.getContent());
					pstmt.setLong(++idx, opForm.getNoticeId());
					pstmt.setString(++idx, opForm.getLangKnd());
					pstmt.executeUpdate();
					pstmt.close();
				}
			} else if("del".equals(opForm.getCmd())) {
				//Notice Metadata DELETE
				sb.append("DELETE FROM notice_metadata");
				sb.append(" WHERE notice_id=?");
				pstmt = conn.prepareStatement(sb.toString());
				idx = 0;
				pstmt.setLong(++idx, opForm.getNoticeId());
				pstmt.executeUpdate();
				pstmt.close();
				
				//Notice DELETE;
				pstmt = conn.prepareStatement("DELETE FROM notice WHERE notice_id=?");
				idx = 0;
				pstmt.setLong(++idx, opForm.getNoticeId());
				pstmt.executeUpdate();
			}
		} catch (BaseException be) {
			if (logger.isErrorEnabled())
				logger.error("SysopDAO.setCafeNotice()", be);			
			throw be;	
		} catch (Exception e) {
			if (logger.isErrorEnabled())
				logger.error("SysopDAO.setCafeNotice()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {			
			// Only the statement and result set still held in the variables are open here; earlier
			// statements were closed before each reassignment.
			close(rslt);
			close(pstmt);
		}

		if (logger.isInfoEnabled())
			logger.info("END::SysopDAO.setCafeNotice()");
	}

	/**
	 * 선택된 게시물의 내용을 읽어온다.
	 * Configuration Bean의 Property 중 'enview.db.version' 값이 9i일 때 Character Stream으로 읽는다.
	 * 
	 * @param SysopForm opForm
	 * @param connCtxt 현재 데이타 조작이 수행되는 컨넥션 객체.
	 * @return BulletinVO 게시물 내용.
	 * @throws BaseException 데이타 조회 중 오류가 발생한 경우.
	 */
	public BulletinVO getBltnCntt(SysopForm opForm, ConnectionContext connCtxt)
		throws BaseException {
		if (logger.isInfoEnabled())
			logger.info("BEGIN::SysopDAO.getBltnCntt()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		BulletinVO bltnVO = new BulletinVO();

		try {
			conn = connCtxt.getConnection();

			// board_id and bltn_no are both bound as strings.
			pstmt = conn.prepareStatement("SELECT bltn_cntt FROM bltn_cafe_cntt WHERE board_id=? AND bltn_no=?");
			pstmt.setString(1, opForm.getBoardId());
			pstmt.setString(2, opForm.getBltnNo());

			rslt = pstmt.executeQuery();

			// With no matching row, the returned VO is left without content.
			if (rslt.next()) {
				String dbVersion = (String) Enview.getConfiguration().getString("enview.db.version") ;
				if("9i".equals(dbVersion)) {
					StringBuffer buffer = new StringBuffer();
			   		char[] chars = new char[1024];
			   		int read = 0;
					Reader reader = null;
			   		try {
			   			if((reader = rslt.getCharacterStream(1)) != null) {
			   				while((read = reader.read(chars, 0, 1024)) != -1) {
			   					buffer.append(chars, 0, read);
			   				}
			   			}
						// Both read paths pass true as the second argument, so the VO receives the
						// content the same way whichever mode read it.
						bltnVO.setBltnCntt(buffer.toString(), true);
						
					} catch (Exception e) {
						throw e;
					} finally {
			   			if (reader != null) reader.close();
					}
				} else {
					bltnVO.setBltnCntt(rslt.getString(1), true);
				}
			}
			rslt.close();
			pstmt.close();
		} catch (Exception e) {
			if (logger.isErrorEnabled())
				logger.error("SysopDAO.getBltnCntt()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if (logger.isInfoEnabled())
			logger.info("END::SysopDAO.getBltnCntt()");

		return bltnVO;
	}

}
