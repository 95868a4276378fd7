/*
 * Reads and writes cafe sysop data over JDBC: the per-language cafe rule, cafe notices with their
 * per-language titles and contents, a bulletin's content, and copies of one cafe's decoration rows
 * into another. Each method takes its connection from the given ConnectionContext, runs prepared
 * statements, maps rows by column position into value objects, and closes its statements and
 * result sets in finally without closing the connection. Two configuration keys steer the text
 * columns. An enview.db.version of "9i" makes reads stream the column through a Reader. A
 * board.ora.clob.mode of "true" makes writes store an empty CLOB, lock the row with SELECT FOR
 * UPDATE and pass the locator to writeClob. Errors are logged and surface as BaseException.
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
 * Implements the AbstractSysopDAO operations with hand-written SQL, relying on the inherited
 * getNextKey, writeClob and close helpers for keys, CLOB text and resource cleanup.
 */
public class SysopAltibase extends AbstractSysopDAO {

    /**
     * Logger named after the runtime class; each method logs BEGIN and END markers at info level,
     * and the END marker is skipped when the method throws.
     */
    private Log log = LogFactory.getLog(this.getClass());

    /**
     * Reads the cafe rule for the given language.
     * @param   cmntId  cmntId.
     * @param   langKnd langKnd.
     * @param   connCtxt    dbinfo.
     * @return  cmntLangVO  cafe cmnt lang.
     * @exception com.nortedor.enboard.exception.BaseException
     */
    @Override
    public CmntLangVO getCmntRule(String cmntId, String langKnd, ConnectionContext connCtxt) throws BaseException {
        if (log.isInfoEnabled()) {
            log.info("BEGIN::SysopDAO.getCmntRule()");
        }

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        // The result always carries the requested ids; cmntRule stays unset when no cmnt_lang row
        // matches, so callers get a non-null object either way.
        CmntLangVO langVO = new CmntLangVO();

        langVO.setCmntId(cmntId);
        langVO.setLangKnd(langKnd);

        try {
            conn = connCtxt.getConnection();
            pstmt = conn.prepareStatement("SELECT cmnt_rule FROM cmnt_lang WHERE cmnt_id=? AND lang_knd=?");

            pstmt.setString(1, cmntId);
            pstmt.setString(2, langKnd);
            rslt = pstmt.executeQuery();

            if (rslt.next()) {
                StringBuffer stringbuffer = new StringBuffer();
                char[] charbuffer = new char[1024];
                int read = 0;

                // With the "9i" setting the rule is read as a character stream in 1024-char
                // chunks; a null stream gives an empty string, while the getString branch leaves a
                // null column as null.
                if ("9i".equals(Enview.getConfiguration().getString("enview.db.version"))) {
                    Reader reader = null;
                    try {
                        reader = rslt.getCharacterStream(1);

                        if (reader != null)     {
                            while ((read = reader.read(charbuffer, 0, 1024)) != -1) {
                                stringbuffer.append(charbuffer, 0, read);
                            }
                        }
                        langVO.setCmntRule(stringbuffer.toString());
                    } catch (Exception exception) {
                        // Rethrowing lets finally close the reader before the outer catch turns
                        // the error into BaseException.
                        throw exception;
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
            if (log.isErrorEnabled()) {
                log.error("SysopDAO.getCmntRule()", e);
            }
            // The original exception survives only in the log; callers see just the fixed message
            // key.
            throw new BaseException("mm.error.sql.problem");
        } finally {
            // Only the result set and statement are closed; the connection belongs to connCtxt and
            // stays open for later calls.
            close(rslt);
            close(pstmt);
        }
        if (log.isInfoEnabled()) {
            log.info("END::SysopDAO.getCmntRule()");
        }

        return langVO;
    }

    /**
     * Saves the cafe rule for the given language.
     * @param   langVO  cafe cmnt lang.
     * @param   connCtxt    dbinfo.
     * @exception com.nortedor.enboard.exception.BaseException
     */
    @Override
    public void setCmntRule(CmntLangVO langVO, ConnectionContext connCtxt) throws BaseException {
        if (log.isInfoEnabled()) {
            log.info("BEGIN::SysopDAO.setCmntRule()");
        }

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;

        try {
            conn = connCtxt.getConnection();
            // CLOB mode runs three steps in this order: reset the column to an empty CLOB,
            // reselect it FOR UPDATE to get a locked locator, then write the text through
            // writeClob; the reset gives the row a CLOB locator even if the column was null.
            if ("true".equals(Enview.getConfiguration().getString("board.ora.clob.mode"))) {
                pstmt = conn.prepareStatement("UPDATE cmnt_lang SET cmnt_rule=empty_clob() WHERE cmnt_id=? AND lang_knd=?");

                pstmt.setString(1, langVO.getCmntId());
                pstmt.setString(2, langVO.getLangKnd());
                pstmt.executeUpdate();
                pstmt.close();

                pstmt = conn.prepareStatement("SELECT cmnt_rule FROM cmnt_lang WHERE cmnt_id=? AND lang_knd=? FOR UPDATE");

                pstmt.setString(1, langVO.getCmntId());
                pstmt.setString(2, langVO.getLangKnd());
                rslt = pstmt.executeQuery();

                // With no matching row nothing is written; neither branch inserts a missing
                // cmnt_lang row.
                if (rslt.next()) {
                    writeClob(rslt.getClob(1), langVO.getCmntRule());
                }

                rslt.close();
                pstmt.close();
            } else {
                // Plain mode binds the whole rule as one string in a single UPDATE.
                pstmt = conn.prepareStatement("UPDATE cmnt_lang SET cmnt_rule=? WHERE cmnt_id=? AND lang_knd=?");

                pstmt.setString(1, langVO.getCmntRule());
                pstmt.setString(2, langVO.getCmntId());
                pstmt.setString(3, langVO.getLangKnd());
                pstmt.executeUpdate();
                pstmt.close();
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("SysopDAO.setCmntRule()", e);
            }
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }
        if (log.isInfoEnabled()) {
            log.info("END::SysopDAO.setCmntRule()");
        }
    }

    /**
     * Reads one page of the cafe notices.
     * @param   opForm  cafe notice form
     * @param   connCtxt    dbinfo
     * @return  noticeList  notice list
     * @exception com.nortedor.enboard.exception.BaseException
     */
    @Override
    public List getCafeNoticeList(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
        if (log.isInfoEnabled()) {
            log.info("BEGIN::SysopDAO.getCafeNoticeList()");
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

        try {
            conn = connCtxt.getConnection();

            // page id of the cafe url
            sb.append("SELECT PAGE_ID FROM PAGE WHERE PATH=?");

            // The page path is "/cafe/" plus the cafe url, so url "abc" looks up path "/cafe/abc".
            pageIdPstmt = conn.prepareStatement(sb.toString());
            pageIdPstmt.setString(1, "/cafe/" + opForm.getCmntUrl());

            pageIdRslt = pageIdPstmt.executeQuery();
            if (pageIdRslt.next()) {
                // The numeric page id is turned into text because notice.page_path holds the page
                // id as a string, which setCafeNotice writes with TO_CHAR(page_id). If no page
                // matches, pageId stays empty and the queries below match on an empty path.
                pageId = Integer.toString(pageIdRslt.getInt(1));
            }

            sb.setLength(0);

            // total notice count
            sb.append(" SELECT COUNT(NOTICE_ID) ");
            sb.append(" FROM NOTICE ");
            sb.append(" WHERE PAGE_PATH = ? ");

            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setString(1, pageId);
            rslt = pstmt.executeQuery();

            if (rslt.next()) {
                // totalSize counts every notice of the page and ignores the search key applied
                // below; it is left unchanged if no count row comes back.
                opForm.setTotalSize(rslt.getInt(1));
            }

            rslt.close();
            pstmt.close();

            int srnum = 0;
            int ernum = 0;

            // A zero page number or size falls back to page 1 of 10 rows, and the form is updated
            // so callers see the values actually used.
            if (opForm.getPageNo() == 0) opForm.setPageNo(1);
            if (opForm.getPageSize() == 0) opForm.setPageSize(10);

            // Rows are numbered from 1. Page 3 with size 10 gives srnum 3*10-10+1 = 21 and ernum
            // 30, and page 1 gives rows 1 to 10.
            srnum = (opForm.getPageNo() == 1) ? 1 : opForm.getPageNo() * opForm.getPageSize() - opForm.getPageSize() + 1;
            ernum = srnum + opForm.getPageSize() - 1;

            boolean hasSrchKey = false;

            sb.setLength(0);
            sb.append(" SELECT r1.* FROM ( ");
            // The innermost query is ordered by notice_id, ROWNUM numbers that ordered result
            // inside m1, and the outer filter on rnum cuts out the page; the ORDER BY must stay
            // inside m1 for the numbering to follow notice_id.
            sb.append(" SELECT ROWNUM rnum, m1.* FROM ( ");
            sb.append(" SELECT a.notice_id, a.layout_x, a.layout_y, a.layout_width, a.layout_height, a.is_emergency, a.template, a.principal_id, a.groups, a.system_code, ");
            sb.append(" b.code_name, a.page_path, a.start_date, a.end_date, a.upd_user_id, a.reg_date, a.upd_date ");
            // The left join keeps notices without a codebase match, whose code_name is then null;
            // its lang_knd placeholder is parameter 1.
            sb.append(" FROM notice a LEFT OUTER JOIN codebase b ON b.system_code='PT' AND code_id='001' AND lang_knd=? AND b.code=a.system_code ");
            sb.append(" WHERE a.page_path = ? ");
            // A filter is added only when type and key are both non-empty and the type is "Subj",
            // which searches a.title; any other type adds no filter and the key is ignored.
            if (!(opForm.getSrchType() == null || "".equals(opForm.getSrchType())) && !(opForm.getSrchKey() == null || "".equals(opForm.getSrchKey()))) {
                if (opForm.getSrchType().equals("Subj")) srchColumn = "a.title";

                if (!"".equals(srchColumn)) {
                    sb.append(" AND " + srchColumn + " LIKE ? ");
                    hasSrchKey = true;
                }
            }
            sb.append(" ORDER BY a.notice_id ) m1 ");
            // The row bounds are appended as literals computed above from ints, so the placeholder
            // count stays two or three.
            sb.append(" ) r1 WHERE rnum BETWEEN " + srnum + " AND " + ernum);

            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setString(1, opForm.getLangKnd());
            pstmt.setString(2, pageId);
            // Parameter 3 exists only when the LIKE clause was appended; the key is wrapped in %
            // so it matches anywhere in the title.
            if (hasSrchKey) {
                pstmt.setString(3, "%" + opForm.getSrchKey() + "%");
            }
            rslt = pstmt.executeQuery();

            // The language statement is prepared once and re-executed for each notice with its
            // notice_id rebound.
            langPstmt = conn.prepareStatement("SELECT lang_knd, title, content FROM notice_metadata WHERE notice_id=?");

            int idx = 0;
            NoticeVO ntcVO = null;
            NoticeLangVO nlVO = null;
            List nlList = null;
            String dbVersion = Enview.getConfiguration().getString("enview.db.version");

            while (rslt.next()) {
                ntcVO = new NoticeVO();
                idx = 0;
                // Columns are read by position, and position 1 is the ROWNUM alias rnum, so every
                // later index is one higher than in getCafeNotice; changing the select list means
                // moving these reads too.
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
                // langKnd on the notice is the requested display language taken from the form, not
                // a column value.
                ntcVO.setLangKnd(opForm.getLangKnd());

                nlList = new ArrayList();
                langPstmt.setLong(1, ntcVO.getNoticeId());
                // Re-executing langPstmt closes its previous result set under JDBC rules, so only
                // the last one is left for the finally block.
                langRslt = langPstmt.executeQuery();

                while (langRslt.next()) {
                    nlVO = new NoticeLangVO();
                    idx = 0;
                    idx++; nlVO.setLangKnd(langRslt.getString(idx));
                    idx++; nlVO.setTitle(langRslt.getString(idx));

                    // Content follows the same "9i" stream versus getString split as getCmntRule;
                    // idx is advanced inside each branch so both read column 3.
                    if ("9i".equals(dbVersion)) {

                        StringBuffer stringbuffer = new StringBuffer();
                        char[] charbuffer = new char[1024];
                        int read = 0;
                        Reader reader = null;

                        try {
                            idx++;
                            reader = langRslt.getCharacterStream(idx);

                            if (reader != null)     {
                                while ((read = reader.read(charbuffer, 0, 1024)) != -1) {
                                    stringbuffer.append(charbuffer, 0, read);
                                }
                            }
                            nlVO.setContent(stringbuffer.toString());
                        } catch (Exception exception) {
                            throw exception;
                        } finally {
                            if (reader != null) {
                                reader.close();
                            }
                        }
                    } else {
                        idx++; nlVO.setContent(langRslt.getString(idx));
                    }
                    nlList.add(nlVO);
                }
                // Each notice gets every language row of notice_metadata, not just the requested
                // language, and the list is empty when there are none.
                ntcVO.setNoticeLangList(nlList);
                noticeList.add(ntcVO);
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("SysopDAO.getCafeNoticeList()", e);
            }
            throw new BaseException("mm.error.sql.problem");
        } finally {
            // All six resources are closed in finally whether the loop finished or failed.
            close(pageIdRslt);
            close(pageIdPstmt);
            close(langRslt);
            close(langPstmt);
            close(rslt);
            close(pstmt);
        }
        if (log.isInfoEnabled()) {
            log.info("END::SysopDAO.getCafeNoticeList()");
        }

        return noticeList;
    }

    /**
     * Reads one cafe notice with its language entries.
     * @param   opForm  cafe notice form
     * @param   connCtxt    dbinfo
     * @return  noticeVO    notice
     * @exception com.nortedor.enboard.exception.BaseException
     */
    @Override
    public NoticeVO getCafeNotice(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
        if (log.isInfoEnabled()) {
            log.info("BEGIN::SysopDAO.getCafeNotice()");
        }

        Connection conn = null;
        PreparedStatement pstmt = null;
        PreparedStatement langPstmt = null;
        ResultSet rslt = null;
        ResultSet langRslt = null;
        StringBuffer sb = new StringBuffer();
        // An empty NoticeVO is returned when no notice has the id; its language list then stays
        // unset rather than empty.
        NoticeVO noticeVO = new NoticeVO();

        try {
            conn = connCtxt.getConnection();

            sb.append("SELECT a.notice_id, a.layout_x, a.layout_y, a.layout_width, a.layout_height, a.is_emergency, a.template, a.principal_id, a.groups, a.system_code,");
            sb.append(" b.code_name, a.page_path, a.start_date, a.end_date, a.upd_user_id, a.reg_date, a.upd_date");
            sb.append(" FROM notice a LEFT OUTER JOIN codebase b ON b.system_code='PT' AND code_id='001' AND lang_knd=? AND b.code=a.system_code");
            // Unlike the list query there is no ROWNUM column here, so notice_id is column 1.
            sb.append(" WHERE notice_id=?");

            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setString(1, opForm.getLangKnd());
            pstmt.setLong(2, opForm.getNoticeId());
            rslt = pstmt.executeQuery();
            langPstmt = conn.prepareStatement("SELECT lang_knd, title, content FROM notice_metadata WHERE notice_id=?");

            int idx = 0;
            NoticeLangVO nlVO = null;
            List nlList = null;

            if (rslt.next()) {
                idx = 0;
                idx++; noticeVO.setNoticeId(rslt.getLong(idx));
                idx++; noticeVO.setLayoutX(rslt.getString(idx));
                idx++; noticeVO.setLayoutY(rslt.getString(idx));
                idx++; noticeVO.setLayoutWidth(rslt.getString(idx));
                idx++; noticeVO.setLayoutHeight(rslt.getString(idx));
                idx++; noticeVO.setIsEmergency(rslt.getInt(idx));
                idx++; noticeVO.setTemplate(rslt.getString(idx));
                idx++; noticeVO.setPrincipalId(rslt.getString(idx));
                idx++; noticeVO.setGroups(rslt.getString(idx));
                idx++; noticeVO.setSystemCode(rslt.getString(idx));
                idx++; noticeVO.setSystemCodeNm(rslt.getString(idx));
                idx++; noticeVO.setPagePath(rslt.getString(idx));
                idx++; noticeVO.setStartDate(rslt.getTimestamp(idx));
                idx++; noticeVO.setEndDate(rslt.getTimestamp(idx));
                idx++; noticeVO.setUpdUserId(rslt.getString(idx));
                idx++; noticeVO.setRegDate(rslt.getTimestamp(idx));
                idx++; noticeVO.setUpdDate(rslt.getTimestamp(idx));
                noticeVO.setLangKnd(opForm.getLangKnd());

                nlList = new ArrayList();
                langPstmt.setLong(1, noticeVO.getNoticeId());
                langRslt = langPstmt.executeQuery();
                // The same "9i" switch as in the list decides how column 3, content, is read for
                // each language row.
                String dbVersion = Enview.getConfiguration().getString("enview.db.version");

                while (langRslt.next()) {
                    nlVO = new NoticeLangVO();
                    idx = 0;
                    idx++; nlVO.setLangKnd(langRslt.getString(idx));
                    idx++; nlVO.setTitle(langRslt.getString(idx));

                    if ("9i".equals(dbVersion)) {
                        StringBuffer stringbuffer = new StringBuffer();
                        char[] charbuffer = new char[1024];
                        int read = 0;
                        Reader reader = null;

                        try {
                            idx++;
                            reader = langRslt.getCharacterStream(idx);

                            if (reader != null)     {
                                while ((read = reader.read(charbuffer, 0, 1024)) != -1) {
                                    stringbuffer.append(charbuffer, 0, read);
                                }
                            }
                            nlVO.setContent(stringbuffer.toString());
                        } catch (Exception exception) {
                            throw exception;
                        } finally {
                            if (reader != null) {
                                reader.close();
                            }
                        }
                    } else {
                        idx++; nlVO.setContent(langRslt.getString(idx));
                    }
                    nlList.add(nlVO);
                }

                noticeVO.setNoticeLangList(nlList);
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("SysopDAO.getCafeNotice()", e);
            }
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(langRslt);
            close(langPstmt);
            close(rslt);
            close(pstmt);
        }
        if (log.isInfoEnabled()) {
            log.info("END::SysopDAO.getCafeNotice()");
        }

        return noticeVO;
    }

    /**
     * Inserts, updates or deletes a cafe notice depending on the form command.
     * @param   opForm  cafe notice form
     * @param   connCtxt    dbinfo
     * @exception com.nortedor.enboard.exception.BaseException
     */
    @Override
    public void setCafeNotice(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
        if (log.isInfoEnabled()) {
            log.info("BEGIN::SysopDAO.setCafeNotice()");
        }

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        int idx = 0;
        StringBuffer sb = new StringBuffer();

        try {
            conn = connCtxt.getConnection();

            // The form command picks the action: "ins", "upd" or "del"; any other value runs no
            // statement and returns normally.
            if ("ins".equals(opForm.getCmd())) {
                // insert
                sb.append("INSERT INTO notice ( notice_id, title, layout_x, layout_y, layout_width, layout_height, is_emergency, template, principal_id, groups,");
                sb.append(" system_code, page_path, start_date, end_date, upd_user_id, reg_date, upd_date )");
                // Layout columns get empty strings, is_emergency gets 0 and system_code gets 'CF';
                // page_path comes from the subquery on the next line.
                sb.append(" VALUES (?,?,'','','','',0,'','','',  'CF',");
                // The subquery turns the cafe page id into text; with no CF page at "/cafe/" + url
                // it yields null, and such a notice matches no page_path in getCafeNoticeList.
                sb.append("       ( SELECT TO_CHAR(page_id) FROM page WHERE system_code='CF' AND path=? ),");
                sb.append(" ?,?,?,?,?)");

                pstmt = conn.prepareStatement(sb.toString());

                idx = 0;
                // The key is taken before the insert so the same value can link the
                // notice_metadata row written next.
                long noticeId = getNextKey("NOTICE");
                idx++; pstmt.setLong(idx, noticeId);
                idx++; pstmt.setString(idx, opForm.getTitle());
                idx++; pstmt.setString(idx, ("/cafe/" + opForm.getCmntUrl()));
                // Start and end dates are parsed from the form strings by FormatUtil.string2Date;
                // any exception from the parse ends in mm.error.sql.problem.
                idx++; pstmt.setTimestamp(idx, new Timestamp(FormatUtil.string2Date(opForm.getStartDate()).getTime()));
                idx++; pstmt.setTimestamp(idx, new Timestamp(FormatUtil.string2Date(opForm.getEndDate()).getTime()));
                idx++; pstmt.setString(idx, opForm.getUpdUserId());
                // reg_date and upd_date each take the current time from a separate call.
                idx++; pstmt.setTimestamp(idx, new Timestamp(System.currentTimeMillis()));
                idx++; pstmt.setTimestamp(idx, new Timestamp(System.currentTimeMillis()));
                pstmt.executeUpdate();
                pstmt.close();

                // Only one metadata row is created, for the form's language, with the same title
                // as the notice.
                if ("true".equals(Enview.getConfiguration().getString("board.ora.clob.mode"))) {
                    sb.setLength(0);
                    sb.append("INSERT INTO notice_metadata (id, notice_id, lang_knd, title, content)");
                    sb.append(" VALUES (?,?,?,?,empty_clob())");

                    pstmt = conn.prepareStatement(sb.toString());

                    idx = 0;
                    long id = getNextKey("NOTICE_METADATA");
                    idx++; pstmt.setLong(idx, id);
                    idx++; pstmt.setLong(idx, noticeId);
                    idx++; pstmt.setString(idx, opForm.getLangKnd());
                    idx++; pstmt.setString(idx, opForm.getTitle());
                    pstmt.executeUpdate();
                    pstmt.close();

                    // The new metadata row is found again by its own id and locked FOR UPDATE so
                    // writeClob can fill the empty CLOB inserted just before.
                    pstmt = conn.prepareStatement("SELECT content FROM notice_metadata WHERE id=? FOR UPDATE");
                    pstmt.setLong(1, id);
                    rslt = pstmt.executeQuery();

                    if (rslt.next()) {
                        writeClob(rslt.getClob(1), opForm.getContent());
                    }
                } else {
                    sb.setLength(0);
                    sb.append("INSERT INTO notice_metadata (id, notice_id, lang_knd, title, content)");
                    sb.append(" VALUES (?,?,?,?,?)");

                    pstmt = conn.prepareStatement(sb.toString());

                    idx = 0;
                    // The plain branch draws its metadata key the same way but binds the content
                    // directly as the fifth value.
                    long id = getNextKey("NOTICE_METADATA");
                    idx++; pstmt.setLong(idx, id);
                    idx++; pstmt.setLong(idx, noticeId);
                    idx++; pstmt.setString(idx, opForm.getLangKnd());
                    idx++; pstmt.setString(idx, opForm.getTitle());
                    idx++; pstmt.setString(idx, opForm.getContent());
                    pstmt.executeUpdate();
                    pstmt.close();
                }
            } else if ("upd".equals(opForm.getCmd())) {
                // update
                sb.append("UPDATE notice SET title=?, start_date=?, end_date=?, upd_user_id=?, upd_date=?");
                sb.append(" WHERE notice_id=?");

                pstmt = conn.prepareStatement(sb.toString());

                idx = 0;
                idx++; pstmt.setString(idx, opForm.getTitle());
                idx++; pstmt.setTimestamp(idx, new Timestamp(FormatUtil.string2Date(opForm.getStartDate()).getTime()));
                idx++; pstmt.setTimestamp(idx, new Timestamp(FormatUtil.string2Date(opForm.getEndDate()).getTime()));
                idx++; pstmt.setString(idx, opForm.getUpdUserId());
                idx++; pstmt.setTimestamp(idx, new Timestamp(System.currentTimeMillis()));
                // notice_id is the last placeholder, after the five SET values.
                idx++; pstmt.setLong(idx, opForm.getNoticeId());

                pstmt.executeUpdate();
                pstmt.close();

                if ("true".equals(Enview.getConfiguration().getString("board.ora.clob.mode"))) {
                    sb.setLength(0);
                    sb.append("UPDATE notice_metadata SET title=?, content=empty_clob()");
                    // Only the row for the form's language changes; when that language has no
                    // metadata row, nothing is updated or written and no row is added.
                    sb.append(" WHERE notice_id=? AND lang_knd=?");

                    pstmt = conn.prepareStatement(sb.toString());

                    idx = 0;
                    idx++; pstmt.setString(idx, opForm.getTitle());
                    idx++; pstmt.setLong(idx, opForm.getNoticeId());
                    idx++; pstmt.setString(idx, opForm.getLangKnd());
                    pstmt.executeUpdate();
                    pstmt.close();

                    // The row is reselected by notice and language FOR UPDATE to obtain the locked
                    // empty CLOB for writeClob.
                    pstmt = conn.prepareStatement("SELECT content FROM notice_metadata WHERE notice_id=? AND lang_knd=? FOR UPDATE");
                    idx = 0;
                    idx++; pstmt.setLong(idx, opForm.getNoticeId());
                    idx++; pstmt.setString(idx, opForm.getLangKnd());
                    rslt = pstmt.executeQuery();

                    if (rslt.next()) {
                        writeClob(rslt.getClob(1), opForm.getContent());
                    }
                } else {
                    sb.setLength(0);
                    sb.append("UPDATE notice_metadata SET title=?, content=?");
                    sb.append(" WHERE notice_id=? AND lang_knd=?");

                    pstmt = conn.prepareStatement(sb.toString());

                    idx = 0;
                    idx++; pstmt.setString(idx, opForm.getTitle());
                    idx++; pstmt.setString(idx, opForm.getContent());
                    idx++; pstmt.setLong(idx, opForm.getNoticeId());
                    idx++; pstmt.setString(idx, opForm.getLangKnd());
                    pstmt.executeUpdate();
                    pstmt.close();
                }
            } else if ("del".equals(opForm.getCmd())) {
                // delete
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

        } catch (BaseException be) {
            if (log.isErrorEnabled()) {
                log.error("SysopDAO.setCafeNotice()", be);
            }
            throw be;
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("SysopDAO.setCafeNotice()", e);
            }
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }
        if (log.isInfoEnabled()) {
            log.info("END::SysopDAO.setCafeNotice()");
        }
    }

    /**
     * Reads the content of a cafe bulletin.
     * @param   opForm  cafe form
     * @param   connCtxt    dbinfo
     * @return  bltnVO    bulletin
     * @exception com.nortedor.enboard.exception.BaseException
     */
    @Override
    public BulletinVO getBltnCntt(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
        if (log.isInfoEnabled()) {
            log.info("BEGIN::SysopDAO.getBltnCntt()");
        }

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        // The object is returned even when no row matches board_id and bltn_no, with its content
        // left unset.
        BulletinVO bltnVO = new BulletinVO();

        try {
            conn = connCtxt.getConnection();
            pstmt = conn.prepareStatement("SELECT bltn_cntt FROM bltn_cafe_cntt WHERE board_id=? AND bltn_no=?");

            pstmt.setString(1, opForm.getBoardId());
            pstmt.setString(2, opForm.getBltnNo());
            rslt = pstmt.executeQuery();

            if (rslt.next()) {
                String dbVersion = Enview.getConfiguration().getString("enview.db.version");

                // Same "9i" stream or getString choice as the other readers, and true is passed as
                // the second argument in both branches.
                if ("9i".equals(dbVersion)) {
                    StringBuffer stringbuffer = new StringBuffer();
                    char[] charbuffer = new char[1024];
                    int read = 0;
                    Reader reader = null;

                    try {
                        reader = rslt.getCharacterStream(1);

                        if (reader != null)     {
                            while ((read = reader.read(charbuffer, 0, 1024)) != -1) {
                                stringbuffer.append(charbuffer, 0, read);
                            }
                        }
                        bltnVO.setBltnCntt(stringbuffer.toString(), true);
                    } catch (Exception exception) {
                        throw exception;
                    } finally {
                        if (reader != null) {
                            reader.close();
                        }
                    }
                } else {
                    bltnVO.setBltnCntt(rslt.getString(1), true);
                }
            }
            rslt.close();
            pstmt.close();
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("SysopDAO.getBltnCntt()", e);
            }
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }
        if (log.isInfoEnabled()) {
            log.info("END::SysopDAO.getBltnCntt()");
        }

        return bltnVO;
    }

    /**
     * Copies the CMNT_DECO and CMNT_DECO_PREF rows of one cafe to another.
     * @param   frCmntId  source cafe id
     * @param   toCmntId  target cafe id
     * @param   connCtxt    dbinfo
     * @exception com.nortedor.enboard.exception.BaseException
     */
    @Override
    public void copyCmntDeco2CmntDeco(String frCmntId, String toCmntId, ConnectionContext connCtxt) throws BaseException {
        if (log.isInfoEnabled()) {
            log.info("BEGIN::SysopDAO.copyCmntDeco2CmntDeco()");
        }
        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            conn = connCtxt.getConnection();

            // INSERT ... SELECT copies every cmnt_deco row of the source cafe with only the cafe
            // id replaced; the CAST gives the bound id a definite type in the select list. A
            // source with no rows copies nothing without error.
            pstmt = conn.prepareStatement("INSERT INTO cmnt_deco SELECT CAST( ? AS VARCHAR(30)), deco_type, sys_yn FROM cmnt_deco WHERE cmnt_id=?");

            int idx = 0;
            idx++; pstmt.setString(idx, toCmntId);
            idx++; pstmt.setString(idx, frCmntId);
            pstmt.executeUpdate();

            pstmt.close();

            // Preference rows, including big_value, are copied the same way; with no insert column
            // list, the select must list columns in the table's own order.
            pstmt = conn.prepareStatement("INSERT INTO cmnt_deco_pref SELECT CAST( ? AS VARCHAR(30)), deco_type, name, value, big_value FROM cmnt_deco_pref WHERE cmnt_id=?");

            idx = 0;
            idx++; pstmt.setString(idx, toCmntId);
            idx++; pstmt.setString(idx, frCmntId);
            pstmt.executeUpdate();
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("SysopDAO.copyCmntDeco2CmntDeco()", e);
            }
            // No commit or rollback is issued here, so whether the first insert stays after the
            // second fails is left to whoever owns the connection.
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(pstmt);
        }
        if (log.isInfoEnabled()) {
            log.info("END::SysopDAO.copyCmntDeco2CmntDeco()");
        }
    }

}
