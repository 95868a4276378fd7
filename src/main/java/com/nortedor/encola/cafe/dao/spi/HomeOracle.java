/*
 * Loads the notices currently posted on a cafe page, each with its text in the requested language.
 * getCafeNoticeList first finds the page ID for the path "/cafe/" plus the form's cafe URL. It
 * then selects the notices whose start and end dates enclose today. For each notice it runs one
 * reused metadata query for the form's language, reading the text as a character stream when the
 * configured "enview.db.version" is "9i" and as a plain string otherwise. Any failure is logged
 * and rethrown as a BaseException with the key "mm.error.sql.problem".
 */
package com.nortedor.encola.cafe.dao.spi;

import com.nortedor.enboard.exception.BaseException;
import com.nortedor.encola.cafe.dao.AbstractHomeDAO;
import com.nortedor.encola.cafe.form.EachForm;
import com.nortedor.encola.common.vo.NoticeLangVO;
import com.nortedor.encola.common.vo.NoticeVO;
import com.nortedor.enview.Enview;
import com.nortedor.enview.components.dao.ConnectionContext;

import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * <p>
 * 프로젝트: enCola
 * <p>
 * 클래스명: HomeOracle
 * <p>
 * 클래스개요: Home에 대한 DAO implement 클래스
 * <p>
 *
 */
public class HomeOracle extends AbstractHomeDAO {

    private Log logger = LogFactory.getLog(this.getClass()); //로그

    /**
     * 카페 페이지에 게시 중인 공지 목록을 조회한다.
     * 
     * @param eachForm
     * @param connCtxt
     * @return 공지 목록
     * @throws BaseException
     */
    @Override
    public List getCafeNoticeList(EachForm eachForm, ConnectionContext connCtxt) throws BaseException {
        if (logger.isInfoEnabled()) {
            logger.info("BEGIN::HomeDAO.getCafeNoticeList()");
        }

        Connection conn = null;
        PreparedStatement pageIdPstmt = null;
        PreparedStatement pstmt = null;
        PreparedStatement langPstmt = null;
        ResultSet pageIdRslt = null;
        ResultSet rslt = null;
        ResultSet langRslt = null;
        // One buffer builds both queries; it is cleared with setLength(0) before the second query
        // is appended.
        StringBuffer sb = new StringBuffer();

        List noticeList = new ArrayList();
        // Stays empty when no PAGE row matches the path, and the notice query still runs with that
        // value.
        String pageId   = "";

        try {
            conn = connCtxt.getConnection();

            sb.append("SELECT PAGE_ID FROM PAGE WHERE PATH=?");
            int idx = 0;

            pageIdPstmt = conn.prepareStatement(sb.toString());
            // For a cafe URL "abc" the bound path is "/cafe/abc".
            pageIdPstmt.setString(++idx, new StringBuilder("/cafe/").append(eachForm.getCafeUrl()).toString());
            pageIdRslt = pageIdPstmt.executeQuery();

            if (pageIdRslt.next()) {
                // Only the first matching row is used, and its numeric ID becomes a string because
                // the next query binds it with setString.
                pageId = Integer.toString(pageIdRslt.getInt(1));
            }

            sb.setLength(0);
            sb.append(" SELECT N.NOTICE_ID, N.START_DATE, N.END_DATE, N.UPD_USER_ID, UP.NM_NIC ");
            sb.append(" FROM NOTICE N ");
            sb.append(" JOIN USERPASS UP ON UP.USER_ID = N.UPD_USER_ID ");
            sb.append(" WHERE N.PAGE_PATH = ? ");
            // Dates are compared as fixed-width YYYYMMDD strings, so the time of day is ignored
            // and a notice stays listed through the whole of its start and end days.
            sb.append(" AND TO_CHAR(N.START_DATE,'YYYYMMDD') <= TO_CHAR(SYSDATE,'YYYYMMDD') ");
            sb.append(" AND TO_CHAR(N.END_DATE,'YYYYMMDD')   >= TO_CHAR(SYSDATE,'YYYYMMDD') ");
            sb.append(" ORDER BY N.NOTICE_ID ");

            idx = 0;
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setString(++idx, pageId);
            rslt = pstmt.executeQuery();

            // Prepared once outside the loop and rebound with new values for each notice.
            langPstmt = conn.prepareStatement(
            		"SELECT lang_knd, title, content FROM notice_metadata WHERE notice_id=? AND lang_knd=?");

            NoticeVO ntcVO      = null;
            NoticeLangVO nlVO   = null;
            List nlList         = null;
            String dbVersion    = Enview.getConfiguration().getString("enview.db.version");

            while (rslt.next()) {
                ntcVO = new NoticeVO();
                idx = 0;
                ntcVO.setNoticeId(rslt.getLong(++idx));
                ntcVO.setStartDate(rslt.getTimestamp(++idx));
                ntcVO.setEndDate(rslt.getTimestamp(++idx));
                ntcVO.setUpdUserId(rslt.getString(++idx));
                ntcVO.setUpdUserIdNm(rslt.getString(++idx));
                // The language comes from the form, not the database, and it also becomes the
                // second bind value of the metadata query.
                ntcVO.setLangKnd(eachForm.getLangKnd());

                // A new list for each notice. It stays empty when no metadata row exists for the
                // language, and it holds at most one entry because only the first row is read.
                nlList = new ArrayList();

                langPstmt.setLong(1, ntcVO.getNoticeId());
                langPstmt.setString(2, ntcVO.getLangKnd());
                langRslt = langPstmt.executeQuery();

                if(langRslt.next()){
                    nlVO = new NoticeLangVO();
                    idx = 0;
                    nlVO.setLangKnd(langRslt.getString(++idx));
                    nlVO.setTitle(langRslt.getString(++idx));

                    // For "9i" the content column is read through a Reader in chunks of 1024
                    // chars, and a null reader gives empty content rather than null.
                    if ("9i".equals(dbVersion)) {
                        StringBuffer content = new StringBuffer();
                        char[] buffer = new char[1024];
                        int read = 0;
                        Reader reader = null;

                        try {
                            reader = langRslt.getCharacterStream(++idx);

                            if (reader != null) {
                                while ((read = reader.read(buffer, 0, 1024)) != -1) {
                                    content.append(buffer, 0, read);
                                }
                            }

                            nlVO.setContent(content.toString());
                        } catch (Exception e) {
                            throw e;
                        } finally {
                            if (reader != null) {
                                reader.close();
                            }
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
            if (logger.isErrorEnabled()) {
                logger.error("HomeDAO.getCafeNoticeList()", e);
            }
            // The original exception is only logged, so callers receive just the message key.
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(langRslt);
            close(langPstmt);
            close(rslt);
            close(pstmt);
            close(pageIdRslt);
            close(pageIdPstmt);
        }

        if (logger.isInfoEnabled()) {
            logger.info("END::HomeDAO.getCafeNoticeList()");
        }

        return noticeList;
    }
}
