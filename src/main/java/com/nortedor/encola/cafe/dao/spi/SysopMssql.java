/*
 * Carries out cafe administration against SQL Server: a cafe's basic settings, terms, join
 * restrictions, notices, members, grades, grade-up thresholds and menus, plus daily counters,
 * group user lists and skin decoration settings. Each method takes its Connection from the given
 * ConnectionContext and runs its prepared statements on that one connection, so the caller
 * controls the connection and any surrounding transaction. Input mostly comes in a SysopForm, and
 * several methods write results back into that same form, such as total size, page number and
 * size, result size, daily counts and board IDs. Board creation and permission masks are handed to
 * other DAOs obtained from DAOFactory. Most failures are logged and rethrown as a BaseException
 * keyed mm.error.sql.problem, while methods that raise their own validation keys rethrow those
 * unchanged.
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
import com.nortedor.encola.cafe.form.SysopForm;
import com.nortedor.encola.common.util.ColaUtil;
import com.nortedor.encola.common.vo.CmntLangVO;
import com.nortedor.encola.common.vo.CmntMmbrVO;
import com.nortedor.encola.common.vo.DecoInfoVO;
import com.nortedor.encola.common.vo.NoticeLangVO;
import com.nortedor.encola.common.vo.NoticeVO;
import com.nortedor.encola.common.vo.UserInfoVO;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.DAOFactory;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Microsoft SQL Server DBMS에서 카페 관리 관련 기능을 구현하는 클래스
 *
 */
public class SysopMssql extends AbstractSysopDAO{
    /** log 파라미터 */
    private Log log = LogFactory.getLog(this.getClass());

    /**
    * 카페 기본정보를 수정하기 위한 메소드이다.
    *
    * @param opForm 카페 관리 관련 처리 폼
    * @param connCtxt DB 접속 컨텍스트
    */
    public void setBaseInfoBase(SysopForm opForm, ConnectionContext connCtxt)
    throws BaseException{
        // Updates a cafe's basic settings in one pass: open flag, community row, language row,
        // tags, guest permissions and, when a new image was uploaded, the image file and its
        // thumbnail. The stored open flag is read first because the later steps (page protection,
        // the changeGrd flag, guest permission rework) only run when it differs from the form
        // value. A BaseException from the image checks is rethrown as is, and any other failure
        // becomes mm.error.sql.problem.
        if(log.isInfoEnabled()) log.info("BEGIN::SysopDAO.setBaseInfoBase()");

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        StringBuffer sb = new StringBuffer();
        int idx = 0;

        try{
            conn = connCtxt.getConnection();

            // 카페 공개여부 체크받은 유효성을 위해 DB로부터 가져옴
            String openYn = null;
            // The old open_yn must be read before the community UPDATE below overwrites it,
            // otherwise a change could no longer be detected.
            pstmt = conn.prepareStatement("SELECT open_yn FROM community WHERE cmnt_id=?");
            pstmt.setString(1, opForm.getCmntId());
            rslt = pstmt.executeQuery();
            // If no row matches, openYn stays null and the flag counts as changed. A cafe without
            // a stored flag therefore always gets its page protection and guest permissions
            // recomputed.
            if(rslt.next()) openYn = rslt.getString(1);
            rslt.close();
            pstmt.close();

            // 카페 공개여부가 변경되었는지 체크
            boolean isChangedOpenYn = ValidateUtil.isEmpty(openYn) ? true :
                !openYn.equals(opForm.getOpenYn());

            // 권한 재조정을 위해 사용되는 플래그를 세팅한다.
            if(isChangedOpenYn) opForm.setChangeGrd("Y");

            // 페이지 테이블의 is_protected 값 업데이트
            if(isChangedOpenYn){
                // The cafe page is found by its path, "/cafe/" followed by the cafe URL; for
                // example, URL "abc" matches path "/cafe/abc".
                pstmt = conn.prepareStatement(
                "UPDATE page SET is_protected=? WHERE path=?");
                idx = 0;
                // Only the lowercase value "y" unprotects the page. Any other value, including "Y"
                // or null, stores 1.
                pstmt.setInt(++idx, "y".equals(opForm.getOpenYn()) ? 0 : 1);// 0:false, 1:true
                pstmt.setString(++idx, "/cafe/"+opForm.getCmntUrl());
                pstmt.executeUpdate();
                pstmt.close();
            }

            // 카페 테이블에 카페 정보 업데이트
            sb.setLength(0);
            sb.append("UPDATE community");
            // upd_datim comes from the server clock through GETDATE(), not from a bound value. The
            // seven placeholders are bound in the order below, with cmnt_id last for the WHERE
            // clause.
            sb.append(" SET open_yn=?, reg_type=?, somo_limit_cnt=?, nm_type=?, cate_id=?, upd_user_id=?, upd_datim=GETDATE()");
            sb.append(" WHERE cmnt_id=?");
            pstmt = conn.prepareStatement(sb.toString());
            idx = 0;
            pstmt.setString(++idx, opForm.getOpenYn());
            pstmt.setString(++idx, opForm.getRegType());
            pstmt.setInt(++idx, opForm.getSomoLimitCnt());
            pstmt.setString(++idx, opForm.getNmType());
            pstmt.setString(++idx, opForm.getCateId());
            pstmt.setString(++idx, opForm.getUpdUserId());
            pstmt.setString(++idx, opForm.getCmntId());
            pstmt.executeUpdate();
            pstmt.close();

            // 한개언어에 대해 카페 기본정보 갱신
            pstmt = conn.prepareStatement("SELECT COUNT(cmnt_id) FROM cmnt_lang WHERE cmnt_id=? AND lang_knd=?");
            idx = 0;
            pstmt.setString(++idx, opForm.getCmntId());
            pstmt.setString(++idx, opForm.getLangKnd());
            // The count decides between UPDATE and INSERT, so saving the same cafe and language
            // again rewrites the existing row instead of adding one. pstmt is closed inside each
            // branch before it is reassigned to the new statement.
            rslt = pstmt.executeQuery();
            if(rslt.next()){
                if(rslt.getInt(1) > 0){ // 업데이트
                    pstmt.close();
                    pstmt = conn.prepareStatement(
                    "UPDATE cmnt_lang SET cmnt_nm=?, cmnt_intro=?, cmnt_welcome=? WHERE cmnt_id=? AND lang_knd=?");
                    idx = 0;
                    pstmt.setString(++idx, opForm.getCmntNm());
                    pstmt.setString(++idx, opForm.getCmntIntro());
                    pstmt.setString(++idx, opForm.getCmntWelcome());
                    pstmt.setString(++idx, opForm.getCmntId());
                    pstmt.setString(++idx, opForm.getLangKnd());
                    pstmt.executeUpdate();
                    pstmt.close();
                }else{ // 레코드가 없을경우 생성 (추가)
                    pstmt.close();
                    pstmt = conn.prepareStatement(
                    "INSERT INTO cmnt_lang (cmnt_id, lang_knd, cmnt_nm, cmnt_intro, cmnt_welcome) VALUES (?,?,?,?,?)");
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

            // 태그 관련 처리
            pstmt = conn.prepareStatement("DELETE FROM cmnt_tag WHERE cmnt_id=?");
            // Tags are replaced as a whole: all existing tags of the cafe are deleted, then each
            // comma-separated token of cmntTag is inserted. For example, "java,sql" gives two
            // rows, and because StringTokenizer skips empty tokens, "a,,b" also gives two rows and
            // an empty string gives none.
            idx = 0;
            pstmt.setString(++idx, opForm.getCmntId());
            pstmt.executeUpdate();
            pstmt.close();
            pstmt = conn.prepareStatement("INSERT INTO cmnt_tag (tag, cmnt_id) VALUES (?,?)");
            // cmntTag must not be null, because StringTokenizer throws NullPointerException on a
            // null string, and the generic catch reports that as mm.error.sql.problem.
            StringTokenizer stnz = new StringTokenizer(opForm.getCmntTag(), ",");
            while(stnz.hasMoreTokens()){
                idx = 0;
                pstmt.setString(++idx, stnz.nextToken());
                pstmt.setString(++idx, opForm.getCmntId());
                pstmt.executeUpdate();
            }
            pstmt.close();


            // 카페 공개여부가 변경되었다면 그에 따라 카페게시판 게스트 권한을 재조정한다.
            // 공개로 변경될 경우에는 게스트에게 읽기권한이 생기고, 비공개로 변경되는 경우에는 읽기권한이 삭제된다.
            if(isChangedOpenYn){
                // Guest permission adjustment is delegated to the cafe Security DAO. It runs after
                // the community row already holds the new open_yn, on the same connection context.
                SecurityDAO secDAO = (SecurityDAO)DAOFactory.getInst().getDAO(
                "com.nortedor.encola.cafe.dao.spi.Security");
                secDAO.adjustCafeBoardAnonPermission(opForm.getCmntId(), connCtxt);
            }

            // 이미지 업데이트에 대한 처리
            if(!ValidateUtil.isEmpty(opForm.getFileMask())){
                // The uploaded name must pass isPlainFileName, and the temporary file must exist
                // in the cafe's "imsi" folder. Either failure raises cf.error.not.exist.cmnt.img
                // before the old image or the tplImg preference is touched.
                if(!isPlainFileName(opForm.getFileMask())){
                    throw new BaseException("cf.error.not.exist.cmnt.img");
                }
                String tmpFilePath = ColaUtil.getCafeEachFullPath(
                opForm.getRealPath(), "imsi" + System.getProperty("file.separator") + opForm.getFileMask());
                File tmpFile = new File(tmpFilePath);
                if(!tmpFile.exists()){
                    throw new BaseException("cf.error.not.exist.cmnt.img");
                }
                // 기존에 보유하고 있던 이미지 파일과 썸네일 파일("T"+파일명)을 찾아들어가 삭제한다.
                String cafeDirPath = ColaUtil.getCafeEachFullPath(
                opForm.getRealPath(), opForm.getCmntId());

                // CMNT_DECO_PREF 테이블로부터 기존 파일명을 얻는다. 존재하지 않는 경우도 있을 수 있다.
                pstmt = conn.prepareStatement("SELECT value FROM cmnt_deco_pref WHERE cmnt_id=? AND deco_type=? AND name=?");
                // The current image name is stored in cmnt_deco_pref under deco_type "CF1001" and
                // name "tplImg". The UPDATE below writes to the same key.
                idx = 0;
                pstmt.setString(++idx, opForm.getCmntId());
                pstmt.setString(++idx, "CF1001");
                pstmt.setString(++idx, "tplImg");
                rslt = pstmt.executeQuery();
                // The stored file and its thumbnail, named with a "T" prefix (for example "x.jpg"
                // and "Tx.jpg"), are removed from the cafe directory. File.delete returns false
                // instead of throwing when a file is missing, so an absent old image does not stop
                // the update.
                if(rslt.next()){
                    String oldFileMask = rslt.getString(1);
                    if(!ValidateUtil.isEmpty(oldFileMask)){
                        //cf.dm1, T+cf.dm1(썸네일)
                        File oldFile = new File(cafeDirPath + System.getProperty("file.separator") + oldFileMask);
                        File oldThumbFile = new File(cafeDirPath + System.getProperty("file.separator") + "T" + oldFileMask);
                        oldFile.delete();
                        oldThumbFile.delete();
                    }
                }
                pstmt.close();

                // CMNT_DECO_PREF 테이블의 "tplImg" 레코드를 새로운 파일명으로 변경한다.
                pstmt = conn.prepareStatement(
                "UPDATE cmnt_deco_pref SET value=? WHERE cmnt_id=? AND deco_type=? AND name=?");
                // Only an existing tplImg row is changed. If the cafe has none, the UPDATE affects
                // no rows and nothing is inserted, but the file is still moved below.
                idx = 0;
                pstmt.setString(++idx, opForm.getFileMask());
                pstmt.setString(++idx, opForm.getCmntId());
                pstmt.setString(++idx, "CF1001");
                pstmt.setString(++idx, "tplImg");
                pstmt.executeUpdate();
                pstmt.close();

                // 새로 업로드된 이미지 파일에 대해 "imsi" 폴더로부터 옮겨 담는다.
                String imgFilePath = cafeDirPath + System.getProperty("file.separator") + opForm.getFileMask();
                File imgFile = new File(imgFilePath);
                // renameTo moves the upload out of "imsi" into the cafe directory under the same
                // name. The name stored in tplImg therefore matches the file on disk.
                tmpFile.renameTo(imgFile);

                // 썸네일 생성
                String thumbFilePath = cafeDirPath + System.getProperty("file.separator") + "T" + opForm.getFileMask();
                // The thumbnail is written next to the image with the "T" prefix, the naming the
                // deletion step above looks for on the next image change.
                Thumbnailer thumbnailer = new Thumbnailer(imgFilePath, thumbFilePath, 108, 64);
                thumbnailer.createThumbnail();
            }
        }catch(BaseException be){
            // BaseException is caught separately so its specific key, such as the image error,
            // reaches the caller instead of being replaced by the generic SQL key below.
            if(log.isErrorEnabled()) log.error("SysopDAO.setBaseInfoBase()", be);
            throw be;
        }catch(Exception e){
            if(log.isErrorEnabled()) log.error("SysopDAO.setBaseInfoBase()", e);
            throw new BaseException("mm.error.sql.problem");
        }finally{
            close(rslt);
            close(pstmt);
        }

        if(log.isInfoEnabled()) log.info("END::SysopDAO.setBaseInfoBase()");
    }

    /**
    * 카페 약관 정보를 저장하기 위한 메소드이다.
    *
    * @param   langVO 카페 언어 VO
    * @param   connCtxt DB 접속 컨텍스트
    */
    public void setCmntRule(CmntLangVO langVO, ConnectionContext connCtxt)
    throws BaseException{
        // Stores the terms text for one language. Only an existing cmnt_lang row for the cafe and
        // language is updated, so when no such row exists nothing is written and no error is
        // raised.
        if(log.isInfoEnabled()) log.info("BEGIN::SysopMssql.setCmntRule()");

        Connection conn = null;
        PreparedStatement pstmt = null;

        try{
            conn = connCtxt.getConnection();
            pstmt = conn.prepareStatement(
            "UPDATE cmnt_lang SET cmnt_rule=? WHERE cmnt_id=? AND lang_knd=?");
            pstmt.setString(1, langVO.getCmntRule());
            pstmt.setString(2, langVO.getCmntId());
            pstmt.setString(3, langVO.getLangKnd());
            pstmt.executeUpdate();
            pstmt.close();
        }catch(Exception e){
            if(log.isErrorEnabled()) log.error("SysopMssql.setCmntRule()", e);
            throw new BaseException("mm.error.sql.problem");
        }finally{
            close(pstmt);
        }

        if(log.isInfoEnabled()) log.info("END::SysopMssql.setCmntRule()");
    }

    /**
    * 카페 가입제한 설정을 저장하기 위한 메소드이다.
    *
    * @param   opForm 카페 관리 관련 처리 폼
    * @param   connCtxt DB 접속 컨텍스트
    */
    public void setCmntLimit(SysopForm opForm, ConnectionContext connCtxt)
    throws BaseException{
        // Saves join restrictions as a single cmnt_limit row per cafe: it counts existing rows,
        // then updates or inserts. Flags in the form steer the optional parts: limitAge selects
        // which age fields are used, and limitTerm and limitQuiz decide whether the denial period
        // and quiz are stored or set to NULL. In the update path, a limitQstn of "N" also deletes
        // the cafe's pledge questions through the inherited setCmntRegQstn.
        if(log.isInfoEnabled()) log.info("BEGIN::SysopMssql.setCmntLimit()");

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        StringBuffer sb = new StringBuffer();
        boolean isLimitExist = false;
        int idx = 0;

        try{
            conn = connCtxt.getConnection();

            // 이미 카페에 가입제한 설정이 되어 있는지 체크한다.
            pstmt = conn.prepareStatement("SELECT COUNT(cmnt_id) FROM cmnt_limit WHERE cmnt_id=?");
            pstmt.setString(1, opForm.getCmntId());
            rslt = pstmt.executeQuery();
            // next() is checked first, so an empty result leaves isLimitExist false. Any count
            // above zero selects the update path.
            if(rslt.next() && rslt.getInt(1)>0) isLimitExist = true;
            rslt.close();
            pstmt.close();

            // 설정이 이미 존재하는 경우에는 업데이트, 그렇지 않은 경우에는 추가한다.
            if(isLimitExist){
                // 조건적으로 설정되는 값의 경우에는 사용할 수 없는 상황일 때는 null로 세팅해야 한다.

                sb.append("UPDATE cmnt_limit");
                // The twelve placeholders run in this order: limit_yns, age begin, age end,
                // location, major, college, org, two dates, quiz question, quiz answer, and
                // cmnt_id for the WHERE. The binds below advance idx with ++idx, so every branch
                // must bind exactly its share to keep later positions in place.
                sb.append(" SET limit_yns=?, age_bgn_yyyy=?, age_end_yyyy=?, loc_code=?, major_code=?, cllg_code=?,");
                // CONVERT(DATE, ?) turns the bound text into a DATE on the server, so the dates
                // are bound as strings. A bound NULL stays NULL.
                sb.append(" org_code=?, deny_bgn_ymd=CONVERT(DATE,?), deny_end_ymd=CONVERT(DATE,?), reg_quiz_qstn=?, reg_quiz_answ=?");
                sb.append(" WHERE cmnt_id=?");
                pstmt = conn.prepareStatement(sb.toString());

                idx = 0;
                pstmt.setString(++idx, opForm.getLimitYns());
                // "A" keeps only the begin year from ageBgnYyyyA, and "B" only the begin year from
                // ageBgnYyyyB. "N" clears both years, and any other value, including null, stores
                // ageBgnYyyy and ageEndYyyy as given. Each branch binds exactly two parameters, so
                // the indexes after it do not shift.
                if("A".equals(opForm.getLimitAge())){
                    pstmt.setString(++idx, opForm.getAgeBgnYyyyA());
                    pstmt.setNull(++idx, java.sql.Types.VARCHAR);
                }else if("B".equals(opForm.getLimitAge())){
                    pstmt.setString(++idx, opForm.getAgeBgnYyyyB());
                    pstmt.setNull(++idx, java.sql.Types.VARCHAR);
                }else if("N".equals(opForm.getLimitAge())){
                    pstmt.setNull(++idx, java.sql.Types.VARCHAR);
                    pstmt.setNull(++idx, java.sql.Types.VARCHAR);
                }else{
                    pstmt.setString(++idx, opForm.getAgeBgnYyyy());
                    pstmt.setString(++idx, opForm.getAgeEndYyyy());
                }
                pstmt.setString(++idx, opForm.getLocCode());
                pstmt.setString(++idx, opForm.getMajorCode());
                pstmt.setString(++idx, opForm.getCllgCode());
                pstmt.setString(++idx, opForm.getOrgCode());
                if("N".equals(opForm.getLimitTerm())){
                    pstmt.setNull(++idx, java.sql.Types.VARCHAR);
                    pstmt.setNull(++idx, java.sql.Types.VARCHAR);
                }else if("Y".equals(opForm.getLimitTerm())){
                    // The text passes through FormatUtil.discardNonNum and then
                    // FormatUtil.string2DateF with the pattern "yyyyMMdd". The resulting string is
                    // what CONVERT(DATE,?) receives.
                    pstmt.setString(++idx, FormatUtil.string2DateF(
                    FormatUtil.discardNonNum(opForm.getDenyBgnYmd()), "yyyyMMdd"));
                    pstmt.setString(++idx, FormatUtil.string2DateF(
                    FormatUtil.discardNonNum(opForm.getDenyEndYmd()), "yyyyMMdd"));
                }
                if("N".equals(opForm.getLimitQuiz())){
                    pstmt.setNull(++idx, java.sql.Types.VARCHAR);
                    pstmt.setNull(++idx, java.sql.Types.VARCHAR);
                }else if("Y".equals(opForm.getLimitQuiz())){
                    pstmt.setString(++idx, opForm.getRegQuizQstn());
                    pstmt.setString(++idx, opForm.getRegQuizAnsw());
                }
                // cmnt_id is bound last because it fills the WHERE placeholder at position 12.
                pstmt.setString(++idx, opForm.getCmntId());

                pstmt.executeUpdate();
                pstmt.close();

                // 서약서 동의가 불필요해졌을 경우 질문/답변을 삭제한다.
                if("N".equals(opForm.getLimitQstn())){
                    // Each pledge question is a cmnt_reg_qstn row with answ_seq 0. For each one
                    // found, the form is switched to cmd "del" with that qstnSeq and passed to
                    // setCmntRegQstn on the same connection context. The form keeps the changed
                    // cmd and qstnSeq after this method returns.
                    pstmt = conn.prepareStatement("SELECT qstn_seq FROM cmnt_reg_qstn WHERE cmnt_id=? AND answ_seq=0");
                    pstmt.setString(1, opForm.getCmntId());
                    rslt = pstmt.executeQuery();
                    while(rslt.next()){
                        opForm.setCmd("del");
                        opForm.setQstnSeq(rslt.getInt(1));
                        setCmntRegQstn(opForm, connCtxt);
                    }
                }
            }else{
                // The insert path binds all columns directly, including both age years and both
                // denial dates from their base fields, without the limitAge and limitTerm branches
                // of the update path. Only the quiz pair depends on limitQuiz.
                sb.append("INSERT INTO cmnt_limit");
                sb.append("   ( cmnt_id, limit_yns, age_bgn_yyyy, age_end_yyyy, loc_code, major_code, cllg_code,");
                sb.append(" org_code, deny_bgn_ymd, deny_end_ymd, reg_quiz_qstn, reg_quiz_answ )");
                sb.append(" VALUES ( ?,?,?,?,?,?,?,?,CONVERT(DATE,?),CONVERT(DATE,?),?,? )");
                pstmt = conn.prepareStatement(sb.toString());

                idx = 0;
                pstmt.setString(++idx, opForm.getCmntId());
                pstmt.setString(++idx, opForm.getLimitYns());
                pstmt.setString(++idx, opForm.getAgeBgnYyyy());
                pstmt.setString(++idx, opForm.getAgeEndYyyy());
                pstmt.setString(++idx, opForm.getLocCode());
                pstmt.setString(++idx, opForm.getMajorCode());
                pstmt.setString(++idx, opForm.getCllgCode());
                pstmt.setString(++idx, opForm.getOrgCode());
                pstmt.setString(++idx, FormatUtil.string2DateF(
                FormatUtil.discardNonNum(opForm.getDenyBgnYmd()), "yyyyMMdd"));
                pstmt.setString(++idx, FormatUtil.string2DateF(
                FormatUtil.discardNonNum(opForm.getDenyEndYmd()), "yyyyMMdd"));
                if("N".equals(opForm.getLimitQuiz())){
                    pstmt.setNull(++idx, java.sql.Types.VARCHAR);
                    pstmt.setNull(++idx, java.sql.Types.VARCHAR);
                }else if("Y".equals(opForm.getLimitQuiz())){
                    pstmt.setString(++idx, opForm.getRegQuizQstn());
                    pstmt.setString(++idx, opForm.getRegQuizAnsw());
                }

                pstmt.executeUpdate();
            }
        }catch(Exception e){
            if(log.isErrorEnabled()) log.error("SysopMssql.setCmntLimit()", e);
            throw new BaseException("mm.error.sql.problem");
        }finally{
            close(rslt);
            close(pstmt);
        }

        if(log.isInfoEnabled()) log.info("END::SysopMssql.setCmntLimit()");
    }

    /**
    * 공지사항 목록을 반환하기 위한 메소드이다.
    *
    * @param   opForm 카페 관리 관련 처리 폼
    * @param   connCtxt DB 접속 컨텍스트
    * @return  List 공지사항 리스트
    */
    public List getCafeNoticeList(SysopForm opForm, ConnectionContext connCtxt)
    throws BaseException{
        // Returns one page of a cafe's notices, each with all its language rows. The cafe page's
        // numeric ID is looked up from its path and used as the notice key, because setCafeNotice
        // stores that ID as text in page_path. The total count is written into the form and
        // default paging is filled in, then a ROW_NUMBER window selects the page.
        if(log.isInfoEnabled()) log.info("BEGIN::SysopDAO.getCafeNoticeList()");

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

        try{
            conn = connCtxt.getConnection();
            sb.append(" SELECT page_id from page where path=?");
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setString(1, "/cafe/"+opForm.getCmntUrl());
            rslt = pstmt.executeQuery();
            if(rslt.next()){
                // page_id is read as an int and turned into a string such as "15", so it compares
                // equal to page_path, which setCafeNotice fills with LTRIM(STR(page_id)). If no
                // page matches, pageId stays "" and the queries below find nothing.
                pageId = Integer.toString(rslt.getInt(1));
            }
            rslt.close();
            pstmt.close();

            sb.setLength(0);
            sb.append(" SELECT COUNT(notice_id) ");
            sb.append(" FROM notice ");
            sb.append(" WHERE page_path = ? ");
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setString(1, pageId);
            rslt = pstmt.executeQuery();
            if(rslt.next()){
                // totalSize counts every notice of the page. The search condition added to the
                // list query further down is not part of this count.
                opForm.setTotalSize(rslt.getInt(1));
            }
            rslt.close();
            pstmt.close();

            int srnum = 0;
            int ernum = 0;
            // A page number or page size of zero is replaced by 1 and 10 and written back into the
            // form, so the view sees the values actually used.
            if(opForm.getPageNo() == 0){
                opForm.setPageNo(1);
            }
            if(opForm.getPageSize() == 0){
                opForm.setPageSize(10);
            }
            // The page covers rows srnum to ernum. For page 3 with size 10, srnum = 3*10 - 10 + 1
            // = 21 and ernum = 21 + 10 - 1 = 30. The page-1 special case yields the same 1 the
            // formula would.
            srnum = opForm.getPageNo() == 1 ? 1 : (opForm.getPageNo() * opForm.getPageSize()) - opForm.getPageSize() + 1;
            ernum = srnum + opForm.getPageSize() - 1;


            sb.setLength(0);
            sb.append("SELECT r1.* FROM (");
            // The inner query keeps the first ernum rows in notice_id order, and the outer filter
            // drops those before srnum. For example, TOP(30) followed by rnum >= 21 leaves rows 21
            // to 30.
            sb.append("SELECT TOP("+ernum+") ROW_NUMBER() OVER(ORDER BY a.notice_id) AS rnum,");
            sb.append(" a.notice_id, a.layout_x, a.layout_y, a.layout_width, a.layout_height, a.is_emergency, a.template, a.principal_id, a.groups, a.system_code,");
            sb.append(" b.code_name, a.page_path, a.start_date, a.end_date, a.upd_user_id, a.reg_date, a.upd_date");
            // The LEFT OUTER JOIN keeps notices whose system_code has no codebase entry in the
            // form's language; for those, code_name is null. lang_knd is written into the SQL
            // text, so only the page_path placeholder is bound below.
            sb.append(" FROM notice a LEFT OUTER JOIN codebase b ON b.system_code='PT' AND code_id='001' AND lang_knd='"+opForm.getLangKnd()+"' AND b.code=a.system_code");
            sb.append(" WHERE a.page_path = ? ");
            if(opForm.getSrchType() != null && !"".equals(opForm.getSrchType())
            && opForm.getSrchKey() != null && !"".equals(opForm.getSrchKey())){
                // Only srchType "Subj" maps to a column (a.title). The key's single quotes are
                // doubled before it is placed inside a LIKE pattern that matches it anywhere in
                // the title.
                if(opForm.getSrchType().equals("Subj")){
                    srchColumn = "a.title";
                }
                sb.append(" AND " + srchColumn + " LIKE '%" + opForm.getSrchKey().replace("'", "''") + "%' ");
            }
            sb.append(" ) AS r1 WHERE r1.rnum >= " + srnum);

            log.info(sb.toString());


            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setString(1, pageId);
            rslt = pstmt.executeQuery();
            // The language statement is prepared once and re-executed for each notice with its
            // notice_id, so one extra query runs per listed notice.
            langPstmt = conn.prepareStatement(
            "SELECT lang_knd, title, content FROM notice_metadata WHERE notice_id=?");

            int idx = 0;
            NoticeVO ntcVO = null;
            NoticeLangVO nlVO = null;
            List nlList = null;

            while(rslt.next()){
                ntcVO = new NoticeVO();

                idx = 0;
                // Columns are read by position in select-list order, starting with rnum. Adding or
                // reordering a selected column means shifting every index after it.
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
                // langKnd on each VO is the requested language, not a column of the row. The
                // per-language titles and contents come from notice_metadata into noticeLangList.
                ntcVO.setLangKnd(opForm.getLangKnd());

                nlList = new ArrayList();
                langPstmt.setLong(1, ntcVO.getNoticeId());
                langRslt = langPstmt.executeQuery();
                while(langRslt.next()){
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
        }catch(Exception e){
            if(log.isErrorEnabled()) log.error("SysopDAO.getCafeNoticeList()", e);
            log.error(e.getMessage(), e);
            throw new BaseException("mm.error.sql.problem");
        }finally{
            close(pageIdRslt);
            close(pageIdPstmt);
            close(langRslt);
            close(langPstmt);
            close(rslt);
            close(pstmt);
        }

        if(log.isInfoEnabled()) log.info("END::SysopDAO.getCafeNoticeList()");
        return noticeList;
    }

    /**
    * 공지사항 상세정보를 반환하기 위한 메소드이다.
    *
    * @param   opForm 카페 관리 관련 처리 폼
    * @param   connCtxt DB 접속 컨텍스트
    * @return  NoticeVO 공지사항 VO
    */
    public NoticeVO getCafeNotice(SysopForm opForm, ConnectionContext connCtxt)
    throws BaseException{
        // Loads one notice by noticeId with the same join and language lookup as the list. Because
        // rnum is not selected, every column index here is one lower than in getCafeNoticeList.
        if(log.isInfoEnabled()) log.info("BEGIN::SysopDAO.getCafeNotice()");

        Connection conn = null;
        PreparedStatement pstmt = null;
        PreparedStatement langPstmt = null;
        ResultSet rslt = null;
        ResultSet langRslt = null;
        StringBuffer sb = new StringBuffer();
        NoticeVO noticeVO = new NoticeVO();

        try{
            conn = connCtxt.getConnection();

            sb.append("SELECT a.notice_id, a.layout_x, a.layout_y, a.layout_width, a.layout_height, a.is_emergency, a.template, a.principal_id, a.groups, a.system_code,");
            sb.append(" b.code_name, a.page_path, a.start_date, a.end_date, a.upd_user_id, a.reg_date, a.upd_date");
            // As in the list query, lang_knd is written into the SQL text, and only notice_id is
            // bound.
            sb.append(" FROM notice a LEFT OUTER JOIN codebase b ON b.system_code='PT' AND code_id='001' AND lang_knd='"+opForm.getLangKnd()+"' AND b.code=a.system_code");
            sb.append(" WHERE notice_id=?");
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setLong(1, opForm.getNoticeId());
            rslt = pstmt.executeQuery();
            langPstmt = conn.prepareStatement(
            "SELECT lang_knd, title, content FROM notice_metadata WHERE notice_id=?");

            int idx = 0;
            NoticeLangVO nlVO = null;
            List nlList = null;

            // When no notice matches, the freshly created empty NoticeVO is returned rather than
            // null, so callers must check its fields, not the reference.
            if(rslt.next()){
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
                langPstmt.setLong(1, noticeVO.getNoticeId());
                langRslt = langPstmt.executeQuery();
                while(langRslt.next()){
                    nlVO = new NoticeLangVO();

                    idx = 0;
                    nlVO.setLangKnd(langRslt.getString(++idx));
                    nlVO.setTitle(langRslt.getString(++idx));
                    nlVO.setContent(langRslt.getString(++idx));

                    nlList.add(nlVO);
                }
                noticeVO.setNoticeLangList(nlList);
            }
        }catch(Exception e){
            if(log.isErrorEnabled()) log.error("SysopDAO.getCafeNotice()", e);
            throw new BaseException("mm.error.sql.problem");
        }finally{
            close(langRslt);
            close(langPstmt);
            close(rslt);
            close(pstmt);
        }

        if(log.isInfoEnabled()) log.info("END::SysopDAO.getCafeNotice()");
        return noticeVO;
    }

    /**
    * 공지사항을 수정하기 위한 메소드이다.
    *
    * @param   opForm 카페 관리 관련 처리 폼
    * @param   connCtxt DB 접속 컨텍스트
    */
    public void setCafeNotice(SysopForm opForm, ConnectionContext connCtxt)
    throws BaseException{
        // Dispatches on cmd. "ins" creates a notice and one notice_metadata row for the form's
        // language, "upd" updates the notice and that language's metadata, and "del" removes the
        // metadata and then the notice. Any other cmd does nothing. New keys come from getNextKey,
        // and the start and end strings are parsed with FormatUtil.string2Date.
        if(log.isInfoEnabled()) log.info("BEGIN::SysopDAO.setCafeNotice()");

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        int idx = 0;
        StringBuffer sb = new StringBuffer();

        try{
            conn = connCtxt.getConnection();

            if("ins".equals(opForm.getCmd())){
                sb.append(" INSERT INTO notice ( notice_id, title, layout_x, layout_y, layout_width, layout_height, is_emergency, template, principal_id, groups,");
                sb.append(" system_code, page_path, start_date, end_date, upd_user_id, reg_date, upd_date )");
                // The layout columns are inserted as empty strings, is_emergency as 0 and
                // system_code as 'CF'. The eight placeholders receive the ID, title, page path,
                // start, end, user and the two timestamps.
                sb.append(" VALUES (?,?,'','','','',0,'','','',  'CF',");
                // The page is looked up among system_code 'CF' pages by path "/cafe/" plus
                // cmntUrl. Its page_id is stored as trimmed text, because STR pads with leading
                // spaces and LTRIM removes them, so the list query can match it with the page ID
                // string. If no page matches, the subquery yields NULL.
                sb.append(" (SELECT LTRIM(STR(page_id)) FROM page WHERE system_code='CF' AND path=? ),");
                sb.append(" ?,?,?,?,?)");
                pstmt = conn.prepareStatement(sb.toString());
                // notice
                idx = 0;
                long noticeId = getNextKey("NOTICE");
                pstmt.setLong(++idx, noticeId);
                pstmt.setString(++idx, opForm.getTitle());
                pstmt.setString(++idx, "/cafe/"+opForm.getCmntUrl());
                pstmt.setTimestamp(++idx, new Timestamp(FormatUtil.string2Date(opForm.getStartDate()).getTime()));
                pstmt.setTimestamp(++idx, new Timestamp(FormatUtil.string2Date(opForm.getEndDate()).getTime()));
                pstmt.setString(++idx, opForm.getUpdUserId());
                // reg_date and upd_date both come from the application clock here, while other
                // methods in this class use the server's GETDATE().
                pstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
                pstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
                pstmt.executeUpdate();
                pstmt.close();
                // notice_metadata
                sb.setLength(0);
                sb.append("INSERT INTO notice_metadata (id, notice_id, lang_knd, title, content)");
                sb.append(" VALUES (?,?,?,?,?)");
                pstmt = conn.prepareStatement(sb.toString());
                idx = 0;
                // The metadata row gets its own key from "NOTICE_METADATA" and repeats the title.
                // A new notice therefore starts with exactly one language row, for the form's
                // language.
                long id = getNextKey("NOTICE_METADATA");
                pstmt.setLong(++idx, id);
                pstmt.setLong(++idx, noticeId);
                pstmt.setString(++idx, opForm.getLangKnd());
                pstmt.setString(++idx, opForm.getTitle());
                pstmt.setString(++idx, opForm.getContent());
                pstmt.executeUpdate();
            }else if("upd".equals(opForm.getCmd())){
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
                // notice_metadata
                sb.setLength(0);
                // Only the metadata row of the form's language is updated. If that language has no
                // row, its title and content are not saved, although the notice row itself still
                // changes.
                sb.append("UPDATE notice_metadata SET title=?, content=?");
                sb.append(" WHERE notice_id=? AND lang_knd=?");
                pstmt = conn.prepareStatement(sb.toString());
                idx = 0;
                pstmt.setString(++idx, opForm.getTitle());
                pstmt.setString(++idx, opForm.getContent());
                pstmt.setLong(++idx, opForm.getNoticeId());
                pstmt.setString(++idx, opForm.getLangKnd());
                pstmt.executeUpdate();
            }else if("del".equals(opForm.getCmd())){
                // notice_metadata
                pstmt = conn.prepareStatement("DELETE FROM notice_metadata WHERE notice_id=?");
                // Metadata is deleted first, so no metadata row is left pointing at a removed
                // notice_id.
                idx = 0;
                pstmt.setLong(++idx, opForm.getNoticeId());
                pstmt.executeUpdate();
                pstmt.close();
                // notice
                pstmt = conn.prepareStatement("DELETE FROM notice WHERE notice_id=?");
                idx = 0;
                pstmt.setLong(++idx, opForm.getNoticeId());
                pstmt.executeUpdate();
            }
        }catch(SQLException e){
            if(log.isErrorEnabled()) log.error("SysopDAO.setCafeNotice()", e);
            log.error(e.getMessage(), e);
            throw new BaseException("mm.error.sql.problem");
        }finally{
            close(rslt);
            close(pstmt);
        }
        if(log.isInfoEnabled()) log.info("END::SysopDAO.setCafeNotice()");
    }

    /**
    * 카페 회원목록을 반환하기 위한 메소드이다.
    *
    * @param   opForm 카페 관리 관련 처리 폼
    * @param   connCtxt DB 접속 컨텍스트
    * @return  List 카페 회원 리스트
    */
    public List getSysopMmbrList(SysopForm opForm, ConnectionContext connCtxt)
    throws BaseException{
        // Lists a cafe's members for four admin screens chosen by cmd. "all" and "gup" show
        // members with state_flag '20', while "inv" and "rsgn" show other state groups. Shared
        // FROM and WHERE fragments are built once, used to count matches into totalSize, and then
        // reused with an extra security_principal join for the paged list. For "gup", both queries
        // keep only members whose visit, post and memo counts reach the cmnt_grdup thresholds for
        // their grade.
        log.info("BEGIN::SysopMssql.getCmntMmbrAllList()");
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        ArrayList mmbrList = new ArrayList();
        StringBuffer sb = new StringBuffer();

        try{
            conn = connCtxt.getConnection();


            StringBuffer sbFrom = new StringBuffer();
            sbFrom.append(" cmnt_mmbr a");
            sbFrom.append(" JOIN userpass b ON b.user_id=a.user_id");

            StringBuffer sbWhere = new StringBuffer();
            // The search key is matched as a prefix (key followed by %) on user_nick for "A",
            // user_id for "I" or nm_kor for "N". Single quotes in the key are doubled first, and
            // any other srchType adds no condition.
            if(!ValidateUtil.isEmpty(opForm.getSrchKey())){
                if("A".equals(opForm.getSrchType())){
                    sbWhere.append(" AND a.user_nick LIKE '" + opForm.getSrchKey().replace("'", "''") + "%'");
                }else if("I".equals(opForm.getSrchType())){
                    sbWhere.append(" AND a.user_id LIKE '" + opForm.getSrchKey().replace("'", "''") + "%'");
                }else if("N".equals(opForm.getSrchType())){
                    sbWhere.append(" AND b.nm_kor LIKE '" + opForm.getSrchKey().replace("'", "''") + "%'");
                }
            }
            if("all".equals(opForm.getCmd())){
                // An empty srchGrd or "ALL" means every grade; otherwise mmbr_grd must equal it.
                // "all" and "gup" build identical conditions here.
                if(!ValidateUtil.isEmpty(opForm.getSrchGrd()) && !"ALL".equals(opForm.getSrchGrd())){
                    sbWhere.append(" AND a.state_flag='20' AND a.mmbr_grd='" + opForm.getSrchGrd().replace("'", "''") + "'");
                }else{
                    sbWhere.append(" AND a.state_flag='20'");
                }
            }else if("gup".equals(opForm.getCmd())){
                if(!ValidateUtil.isEmpty(opForm.getSrchGrd()) && !"ALL".equals(opForm.getSrchGrd())){
                    sbWhere.append(" AND a.state_flag='20' AND a.mmbr_grd='" + opForm.getSrchGrd().replace("'", "''") + "'");
                }else{
                    sbWhere.append(" AND a.state_flag='20'");
                }
            }else if("inv".equals(opForm.getCmd())){
                // Without a specific srchState, "inv" covers flags 10, 12, 21, 22 and 23, and
                // "rsgn" covers 40, 50 and 51. A given srchState replaces that list with the
                // single flag. An unrecognised cmd adds no state condition.
                if(!ValidateUtil.isEmpty(opForm.getSrchState()) && !"ALL".equals(opForm.getSrchState())){
                    sbWhere.append(" AND a.state_flag='" + opForm.getSrchState().replace("'", "''") + "'");
                }else{
                    sbWhere.append(" AND (a.state_flag IN ('10','12','21','22','23'))");
                }
            }else if("rsgn".equals(opForm.getCmd())){
                if(!ValidateUtil.isEmpty(opForm.getSrchState()) && !"ALL".equals(opForm.getSrchState())){
                    sbWhere.append(" AND a.state_flag='" + opForm.getSrchState().replace("'", "''") + "'");
                }else{
                    sbWhere.append(" AND (a.state_flag IN ('40','50','51'))");
                }
            }

            //gup일 경우에는 조건절 필터링을 2번 한다. 카운트해올때는 sub query로 리턴받기때문에
            if("gup".equals(opForm.getCmd())){
                // For "gup", the count wraps the member query in r0 with three correlated counts,
                // because the threshold comparison needs those computed columns. The counts are
                // visits to "/cafe/"+cmntUrl within the last six months, and posts and memos whose
                // board_id starts with cmntId.
                sb.append("SELECT COUNT(r0.cmnt_id) FROM ( ");
                sb.append("SELECT a.cmnt_id, a.mmbr_grd");
                sb.append(", (SELECT COUNT(time_stamp) FROM page_statistics d WHERE d.time_stamp>=DATEADD(MM,-6,GETDATE()) AND d.user_id=a.user_id AND d.path='/cafe/"+opForm.getCmntUrl()+"') AS visit_cnt");
                sb.append(", (SELECT COUNT(board_id) FROM bltn_cafe e WHERE e.board_id LIKE '"+opForm.getCmntId()+"%' AND e.user_id=a.user_id) AS bltn_cnt");
                sb.append(", (SELECT COUNT(board_id) FROM bltn_cafe_memo f WHERE f.board_id LIKE '"+opForm.getCmntId()+"%' AND f.user_id=a.user_id) AS memo_cnt");
            }else{
                sb.append("SELECT COUNT(a.cmnt_id)");
            }

            sb.append(" FROM");
            sb.append(sbFrom.toString());
            sb.append(" WHERE a.cmnt_id=?");
            sb.append(sbWhere.toString());

            if("gup".equals(opForm.getCmd())){
                // The grade code is "/"+cmnt_id+"/"+mmbr_grd; for example, cafe "C1" and grade
                // "G2" give "/C1/G2", the form setCmntGrdup stores. A NULL threshold counts as 0,
                // and members whose grade has no cmnt_grdup row are dropped by the inner JOIN.
                sb.append(") r0 JOIN cmnt_grdup gup ON gup.grade_cd='/'+r0.cmnt_id+'/'+r0.mmbr_grd");
                sb.append(" WHERE r0.visit_cnt >= ISNULL(gup.visit_cnt,0) AND r0.bltn_cnt >= ISNULL(gup.bltn_cnt,0) AND r0.memo_cnt >= ISNULL(gup.memo_cnt,0)");
            }
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setString(1, opForm.getCmntId());
            rslt = pstmt.executeQuery();
            if(rslt.next()){
                opForm.setTotalSize(rslt.getInt(1));
            }
            rslt.close();
            pstmt.close();

            int srnum = 0;
            int ernum = 0;
            if(opForm.getPageNo() == 0){
                opForm.setPageNo(1);
            }
            if(opForm.getPageSize() == 0){
                opForm.setPageSize(10);
            }
            srnum = opForm.getPageNo() == 1 ? 1 : (opForm.getPageNo() * opForm.getPageSize()) - opForm.getPageSize() + 1;
            ernum = srnum + opForm.getPageSize() - 1;

            // With act "listAll", the range becomes 1 to totalSize, so one call returns every
            // counted member. This relies on totalSize having just been set by the count query.
            if("listAll".equals(opForm.getAct())){
                srnum = 1;
                ernum = opForm.getTotalSize();
            }

            // The grade-name join is added only after counting, so the count does not use
            // security_principal. In the list, a member whose grade has no group principal row is
            // left out.
            sbFrom.append(" JOIN security_principal c ON c.principal_type='g' AND c.short_path='/'+a.cmnt_id+'/'+a.mmbr_grd");
            // A sortColumn containing anything other than letters, digits, underscores or dots is
            // cleared, and the default order is used. sortMethod is accepted only as ASC or DESC
            // in any case after trimming; otherwise " DESC" is used.
            if(!ValidateUtil.isEmpty(opForm.getSortColumn()) && !opForm.getSortColumn().matches("[A-Za-z0-9_.]+")){
                opForm.setSortColumn("");
            }
            String sortMethod = ValidateUtil.isEmpty(opForm.getSortMethod()) || !opForm.getSortMethod().trim().matches("(?i)ASC|DESC")
                ? " DESC" : " "+opForm.getSortMethod().trim();

            sb.setLength(0);
            sb.append("SELECT r1.* FROM (");
            if("gup".equals(opForm.getCmd())){

                // 하위쿼리 r0 기준으로 정렬하므로 정렬 컬럼의 "a." 접두어를 제거한다.
                if(!ValidateUtil.isEmpty(opForm.getSortColumn()) && opForm.getSortColumn().startsWith("a.")){
                    // In "gup" mode the ordering runs over the r0 subquery, so "a.user_nick"
                    // becomes "r0.user_nick". Without a sortColumn, r0.reg_datim is used.
                    opForm.setSortColumn(opForm.getSortColumn().substring(2));
                }
                sb.append(" SELECT TOP("+ernum+") ROW_NUMBER() OVER(ORDER BY "
                +(ValidateUtil.isEmpty(opForm.getSortColumn()) ? "r0.reg_datim" : "r0."+opForm.getSortColumn())
                +sortMethod+") AS rnum,");

                sb.append(" r0.* FROM ( ");
                sb.append(" SELECT ");
            }else if("visit_cnt".equals(opForm.getSortColumn()) || "bltn_cnt".equals(opForm.getSortColumn()) || "memo_cnt".equals(opForm.getSortColumn())){
                sb.append(" SELECT TOP("+ernum+") ROW_NUMBER() OVER(ORDER BY "
                +(ValidateUtil.isEmpty(opForm.getSortColumn()) ? "r0.reg_datim" : "r0."+opForm.getSortColumn())
                +sortMethod+") AS rnum,");
                sb.append(" r0.* FROM ( ");
                sb.append(" SELECT ");
            }
            else{
                sb.append(" SELECT TOP("+ernum+") ROW_NUMBER() OVER(ORDER BY "
                +(ValidateUtil.isEmpty(opForm.getSortColumn()) ? "a.reg_datim" : opForm.getSortColumn())
                +sortMethod+") AS rnum,");
            }


            // The columns are read by name below, so the extra columns that vary with cmd (counts,
            // resignation state) do not shift any positions.
            sb.append(" a.cmnt_id, a.user_id, b.nm_kor, a.user_nick, a.mmbr_grd, c.principal_name, a.state_flag, a.reg_datim, a.last_access");
            if("all".equals(opForm.getCmd()) || "gup".equals(opForm.getCmd())){
                sb.append(", (SELECT COUNT(time_stamp) FROM page_statistics d WHERE d.time_stamp>=DATEADD(MM,-6,GETDATE()) AND d.user_id=a.user_id AND d.path='/cafe/"+opForm.getCmntUrl()+"') AS visit_cnt");
                sb.append(", (SELECT COUNT(board_id) FROM bltn_cafe e WHERE e.board_id LIKE '"+opForm.getCmntId()+"%' AND e.user_id=a.user_id) AS bltn_cnt");
            }
            if("gup".equals(opForm.getCmd())){
                sb.append(", (SELECT COUNT(board_id) FROM bltn_cafe_memo f WHERE f.board_id LIKE '"+opForm.getCmntId()+"%' AND f.user_id=a.user_id) AS memo_cnt");
            }
            if("rsgn".equals(opForm.getCmd())){
                sb.append(", a.state_code, a.state_desc, a.state_datim");
            }
            sb.append(" FROM"+sbFrom.toString());
            sb.append(" WHERE a.cmnt_id=?"+sbWhere.toString());
            if("gup".equals(opForm.getCmd())){
                sb.append(" ) r0 JOIN cmnt_grdup gup ON gup.grade_cd='/'+r0.cmnt_id+'/'+r0.mmbr_grd");
                sb.append(" WHERE r0.visit_cnt >= ISNULL(gup.visit_cnt,0) AND r0.bltn_cnt >= ISNULL(gup.bltn_cnt,0) AND r0.memo_cnt >= ISNULL(gup.memo_cnt,0)");
            }else if("visit_cnt".equals(opForm.getSortColumn()) || "bltn_cnt".equals(opForm.getSortColumn()) || "memo_cnt".equals(opForm.getSortColumn())){
                sb.append(") r0 ");
            }
            // The outer filter keeps rnum between srnum and ernum. For example, page 2 of size 10
            // keeps rows 11 to 20 of the TOP(20) inner set.
            sb.append(" ) r1 WHERE r1.rnum BETWEEN "+srnum+" AND "+ernum);


            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setString(1, opForm.getCmntId());
            rslt = pstmt.executeQuery();

            int resultSize = 0;
            CmntMmbrVO mmbrVO = null;
            while(rslt.next()){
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
                // visit_cnt and bltn_cnt exist only for "all" and "gup", memo_cnt only for "gup",
                // and the state columns only for "rsgn". They are read under the same cmd checks
                // that added them to the SQL.
                if("all".equals(opForm.getCmd()) || "gup".equals(opForm.getCmd())){
                    mmbrVO.setVisitCnt(rslt.getInt("visit_cnt"));
                    mmbrVO.setBltnCnt(rslt.getInt("bltn_cnt"));
                }
                if("gup".equals(opForm.getCmd())){
                    mmbrVO.setMemoCnt(rslt.getInt("memo_cnt"));
                }
                if("rsgn".equals(opForm.getCmd())){
                    mmbrVO.setStateCode(rslt.getString("state_code"));
                    mmbrVO.setStateDesc(rslt.getString("state_desc"));
                    mmbrVO.setStateDatim(rslt.getTimestamp("state_datim"));
                }

                if("inv".equals(opForm.getCmd())){
                    // State names come from the form's code bundle, looked up under "CO" with
                    // group "907" for the state flag and "925" for the resignation state code.
                    mmbrVO.setStateFlagNm(opForm.getCDBun().getCodeName("CO", "907", mmbrVO.getStateFlag()));
                }else if("rsgn".equals(opForm.getCmd())){
                    mmbrVO.setStateFlagNm(opForm.getCDBun().getCodeName("CO", "907", mmbrVO.getStateFlag()));
                    mmbrVO.setStateCodeNm(opForm.getCDBun().getCodeName("CO", "925", mmbrVO.getStateCode()));
                }
                mmbrList.add(mmbrVO);
            }
            // resultSize counts the rows actually returned for this page, which can be fewer than
            // pageSize on the last page.
            opForm.setResultSize(resultSize);
        }catch(Exception e){
            log.error("SysopMssql.getCmntMmbrAllList()", e);
            throw new BaseException("mm.error.sql.problem");
        }finally{
            close(rslt);
            close(pstmt);
        }

        log.info("END::SysopMssql.getCmntMmbrAllList()");
        return mmbrList;
    }

    /**
    * 회원의 상태를 일괄 변경하기 위한 메소드이다.
    *
    * @param   opForm 카페 관리 관련 처리 폼
    * @param   connCtxt DB 접속 컨텍스트
    */
    public void setSysopMmbrChangeState(SysopForm opForm, ConnectionContext connCtxt)
    throws BaseException{
        // Changes the state of several members at once. userId holds a comma-separated list, and
        // each member's current state is checked against the requested transition before its row
        // is updated. The UPDATE text is chosen once before the loop from cmd and stateFlag, so
        // its placeholder count matches the binds inside the loop. Finally the cafe's mmbr_tot is
        // recomputed from its members with state '20'.
        if(log.isInfoEnabled()) log.info("BEGIN::SysopDAO.setRegMmbrChangeState()");

        Connection conn = null;
        PreparedStatement pstmt = null;
        PreparedStatement selPstmt = null;
        ResultSet rslt = null;
        int idx = 0;

        try{
            conn = connCtxt.getConnection();

            selPstmt = conn.prepareStatement("SELECT state_flag FROM cmnt_mmbr WHERE cmnt_id=? AND user_id=?");
            if("rsgn".equals(opForm.getCmd())){
                // There are three statement shapes. "rsgn" restores a member and clears state_code
                // and state_desc, targets 21, 23, 40 and 51 also record stateCode and stateDesc,
                // and every other target changes only the flag. Each shape stamps state_datim with
                // GETDATE().
                pstmt = conn.prepareStatement("UPDATE cmnt_mmbr SET state_flag=?, state_code=NULL, state_desc=NULL, state_datim=GETDATE() WHERE cmnt_id=? AND user_id=?");
            }else if("21".equals(opForm.getStateFlag()) || "23".equals(opForm.getStateFlag())
            || "40".equals(opForm.getStateFlag()) || "51".equals(opForm.getStateFlag())){
                pstmt = conn.prepareStatement("UPDATE cmnt_mmbr SET state_flag=?, state_code=?, state_desc=?, state_datim=GETDATE() WHERE cmnt_id=? AND user_id=?");
            }else{
                pstmt = conn.prepareStatement("UPDATE cmnt_mmbr SET state_flag=?, state_datim=GETDATE() WHERE cmnt_id=? AND user_id=?");
            }
            if(!ValidateUtil.isEmpty(opForm.getUserId())){
                // StringTokenizer does not trim, so "u1, u2" looks up " u2" with its leading
                // space. Empty tokens between commas are skipped.
                StringTokenizer stnz = new StringTokenizer(opForm.getUserId(), ",");
                while(stnz.hasMoreTokens()){
                    String userId = stnz.nextToken();

                    idx = 0;
                    selPstmt.setString(++idx, opForm.getCmntId());
                    selPstmt.setString(++idx, userId);
                    rslt = selPstmt.executeQuery();
                    // If the member has no row, the checks are skipped and the UPDATE simply
                    // matches nothing.
                    if(rslt.next()){
                        if("rsgn".equals(opForm.getCmd())){
                            // In "rsgn" mode, the requested flag names the state the member must
                            // currently be in (40, 50 or 51), and the member is then set back to
                            // 20 below. Any other requested value skips the check.
                            if("40".equals(opForm.getStateFlag()) && !"40".equals(rslt.getString(1))){
                                throw new BaseException("cf.info.state.flag.not.40");
                            }else if("50".equals(opForm.getStateFlag()) && !"50".equals(rslt.getString(1))){
                                throw new BaseException("cf.info.state.flag.not.50");
                            }else if("51".equals(opForm.getStateFlag()) && !"51".equals(rslt.getString(1))){
                                throw new BaseException("cf.info.state.flag.not.51");
                            }
                        }else{
                            // The allowed transitions are: to 20 from 10 or 21, to 21 from 10, to
                            // 22 from 12 or 23, and to 23 from 12. Other targets are not checked.
                            // A violation throws with a key naming the required state, and members
                            // earlier in the list have already been updated on this connection.
                            if("20".equals(opForm.getStateFlag()) && !"10".equals(rslt.getString(1)) && !"21".equals(rslt.getString(1))){
                                throw new BaseException("cf.info.state.flag.not.10.21");
                            }else if("21".equals(opForm.getStateFlag()) && !"10".equals(rslt.getString(1))){
                                throw new BaseException("cf.info.state.flag.not.10");
                            }else if("22".equals(opForm.getStateFlag()) && !"12".equals(rslt.getString(1)) && !"23".equals(rslt.getString(1))){
                                throw new BaseException("cf.info.state.flag.not.12.22");
                            }else if("23".equals(opForm.getStateFlag()) && !"12".equals(rslt.getString(1))){
                                throw new BaseException("cf.info.state.flag.not.12");
                            }
                        }
                    }

                    idx = 0;
                    if("rsgn".equals(opForm.getCmd())){
                        // "rsgn" always writes "20", whatever stateFlag was requested, matching
                        // the three-placeholder statement prepared for it.
                        pstmt.setString(++idx, "20");
                    }else{
                        pstmt.setString(++idx, opForm.getStateFlag());
                        // The code and description are bound only for the four targets whose
                        // statement has five placeholders. This condition must stay identical to
                        // the one used when preparing pstmt.
                        if("21".equals(opForm.getStateFlag()) || "23".equals(opForm.getStateFlag())
                        || "40".equals(opForm.getStateFlag()) || "51".equals(opForm.getStateFlag())){
                            pstmt.setString(++idx, opForm.getStateCode());
                            pstmt.setString(++idx, opForm.getStateDesc());
                        }
                    }
                    pstmt.setString(++idx, opForm.getCmntId());
                    pstmt.setString(++idx, userId);

                    pstmt.executeUpdate();
                }
            }

            // The member statement is closed before pstmt is reassigned, and the finally block
            // closes the new one.
            close(pstmt);
            // mmbr_tot is recalculated from scratch as the count of the cafe's members with
            // state_flag '20', even when userId was empty and no member changed.
            pstmt = conn.prepareStatement("UPDATE community SET mmbr_tot=(SELECT COUNT(cmnt_id) FROM cmnt_mmbr WHERE cmnt_id=? AND state_flag='20') WHERE cmnt_id=?");
            idx = 0;
            pstmt.setString(++idx, opForm.getCmntId());
            pstmt.setString(++idx, opForm.getCmntId());
            pstmt.executeUpdate();
        }catch(BaseException be){
            if(log.isErrorEnabled()) log.error("SysopDAO.setRegMmbrChangeState()", be);
            throw be;
        }catch(Exception e){
            if(log.isErrorEnabled()) log.error("SysopDAO.setRegMmbrChangeState()", e);
            throw new BaseException("mm.error.sql.problem");
        }finally{
            close(rslt);
            close(pstmt);
            close(selPstmt);
        }

        if(log.isInfoEnabled()) log.info("END::SysopDAO.setRegMmbrChangeState()");
    }

    /**
    * 게시물 관리 > 담당자 설정을 위한 회원 목록을 반환하기 위한 메소드이다.
    *
    * @param   opForm 카페 관리 관련 처리 폼
    * @param   connCtxt DB 접속 컨텍스트
    * @return  List 회원목록 리스트
    */
    public List getBoardSysopMmbrList(SysopForm opForm, ConnectionContext connCtxt)
    throws BaseException{
        // Returns one page of the cafe's members with state_flag '20' for choosing a board
        // manager, filtered by substrings of user ID and nickname and ordered by nickname. Paging
        // defaults to page 1 with five rows per page and is settled before the connection is used.
        // Each member comes back as a CodebaseVO with the user ID as code and the nickname as code
        // name.
        log.info("BEGIN::SysopDAO.getBoardSysopMmbrList()");

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        StringBuffer sb = new StringBuffer();
        List mmbrList = new ArrayList();
        int idx = 0;

        int srnum = 0;
        int ernum = 0;
        if(opForm.getPageNo() == 0){
            opForm.setPageNo(1);
        }
        if(opForm.getPageSize() == 0){
            opForm.setPageSize(5);
        }
        // For example, page 2 with size 5 gives srnum = 10 - 5 + 1 = 6 and ernum = 10.
        srnum = opForm.getPageNo() == 1 ? 1 : (opForm.getPageNo() * opForm.getPageSize()) - opForm.getPageSize() + 1;
        ernum = srnum + opForm.getPageSize() - 1;

        try{
            conn = connCtxt.getConnection();

            sb.append("SELECT COUNT(user_id)");
            sb.append(" FROM cmnt_mmbr");
            sb.append(" WHERE cmnt_id=?");
            // Both filters match anywhere in the value (% on both sides) after single quotes are
            // doubled. The count and list queries add them the same way, so totalSize reflects the
            // same filter.
            if(!ValidateUtil.isEmpty(opForm.getSrchUserId())){
                sb.append(" AND user_id LIKE '%"+opForm.getSrchUserId().replace("'", "''")+"%'");
            }
            if(!ValidateUtil.isEmpty(opForm.getSrchUserNick())){
                sb.append(" AND user_nick LIKE '%"+opForm.getSrchUserNick().replace("'", "''")+"%'");
            }
            sb.append(" AND state_flag='20'");
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setString(1, opForm.getCmntId());
            rslt = pstmt.executeQuery();
            if(rslt.next()){
                opForm.setTotalSize(rslt.getInt(1));
            }
            rslt.close();
            pstmt.close();

            sb.setLength(0);
            sb.append("SELECT r1.* FROM");
            // Row numbers follow user_nick order, so members sharing a nickname may change
            // relative position between pages.
            sb.append(" ( SELECT TOP("+ernum+") ROW_NUMBER() OVER(ORDER BY user_nick) AS rnum, user_id, user_nick");
            sb.append(" FROM cmnt_mmbr");
            sb.append(" WHERE cmnt_id=?");
            if(!ValidateUtil.isEmpty(opForm.getSrchUserId())){
                sb.append(" AND user_id LIKE '%"+opForm.getSrchUserId().replace("'", "''")+"%'");
            }
            if(!ValidateUtil.isEmpty(opForm.getSrchUserNick())){
                sb.append(" AND user_nick LIKE '%"+opForm.getSrchUserNick().replace("'", "''")+"%'");
            }
            sb.append(" AND state_flag='20'");
            sb.append(" ) r1 WHERE rnum BETWEEN "+srnum+" AND "+ernum);
            log.info(sb.toString());
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setString(1, opForm.getCmntId());
            rslt = pstmt.executeQuery();
            while(rslt.next()){
                CodebaseVO cdVO = new CodebaseVO();
                // idx starts at 1, so the first ++idx reads column 2 and skips rnum. Column 2 is
                // user_id and column 3 is user_nick.
                idx = 1;
                cdVO.setCode(rslt.getString(++idx));
                cdVO.setCodeName(rslt.getString(++idx));

                mmbrList.add(cdVO);
            }
        }catch(Exception e){
            log.error("SysopDAO.getBoardSysopMmbrList()", e);
            throw new BaseException("mm.error.sql.problem");
        }finally{
            close(rslt);
            close(pstmt);
        }

        log.info("END::SysopDAO.getBoardSysopMmbrList()");
        return mmbrList;
    }

    /**
    * 회원등급을 수정하기 위한 메소드이다.
    *
    * @param   opForm 카페 관리 관련 처리 폼
    * @param   connCtxt DB 접속 컨텍스트
    */
    public void setCmntGrade(SysopForm opForm, ConnectionContext connCtxt)
    throws BaseException{
        // Applies a batch of grade changes from gradeNm, a comma-separated list of
        // "shortGrd:command:gradeNm" entries such as "G2:upd:Regular". Each grade is a group
        // security principal with short_path "/"+cmntId+"/"+shortGrd. "upd" renames an existing
        // principal, or creates it together with a permission row for every board of the cafe.
        // "del" removes the grade's board permissions and then the principal, and all statements
        // are prepared once and reused for every entry.
        if(log.isInfoEnabled()) log.info("BEGIN::SysopDAO.setCmntGrade()");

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

        try{
            conn = connCtxt.getConnection();

            selPstmt = conn.prepareStatement(
            "SELECT COUNT(principal_id) FROM security_principal WHERE principal_type='g' AND short_path=?");

            sb.setLength(0);
            sb.append("INSERT INTO security_principal ");
            // The new principal row is inserted positionally through SELECT, so its values must
            // follow the security_principal column order. The seven placeholders receive the new
            // ID, topGradeId, gradeCd twice, the grade name, the text "GRADE OF '<cmntId>'" and
            // "511".
            sb.append("SELECT ?,?,'g','com.nortedor.enview.security.internalGradePrincipalImpl',0,1,0,?,?,?,'','','',0,?,?,'','',GETDATE(),GETDATE()");
            insPstmt = conn.prepareStatement(sb.toString());

            // Permission rows are written with res_type 5, the same value the delete statement
            // filters on. Each row takes a new key, the principal, the board name, the board ID
            // and a mask.
            insPmsnPstmt = conn.prepareStatement("INSERT INTO security_permission SELECT ?,?,?,?,5,?,1,GETDATE(),GETDATE()");

            selBrdPstmt = conn.prepareStatement("SELECT board_id, board_nm FROM board_lang WHERE board_id LIKE ?");

            updPstmt = conn.prepareStatement(
            "UPDATE security_principal SET principal_name=? WHERE principal_type='g' AND short_path=?");

            delPmsnPstmt = conn.prepareStatement(
            "DELETE FROM security_permission WHERE res_type=5 AND principal_id=(SELECT principal_id FROM security_principal WHERE principal_type='g' AND short_path=?)");

            delPstmt = conn.prepareStatement(
            "DELETE FROM security_principal WHERE principal_type='g' AND short_path=?");

            if(!ValidateUtil.isEmpty(opForm.getGradeNm())){
                com.nortedor.enboard.dao.SecurityDAO secDAO = (com.nortedor.enboard.dao.SecurityDAO)DAOFactory.getInst().getDAO(
                "com.nortedor.enboard.dao.spi.Security");
                // topGradeId is fetched once for system "CF" and stored as the second value of
                // every principal created in this call.
                long topGradeId = secDAO.getTopGradeId("CF", connCtxt);
                StringTokenizer stnzOuter = new StringTokenizer(opForm.getGradeNm(), ",");

                while(stnzOuter.hasMoreTokens()){
                    String tokenOuter = stnzOuter.nextToken();

                    if(ValidateUtil.isEmpty(tokenOuter)){
                        throw new BaseException("cf.error.gradeNm.fail");
                    }

                    // StringTokenizer drops empty fields, so an entry needs three non-empty parts.
                    // "G2:del:" yields two tokens and is rejected, which means a delete still
                    // needs some third value.
                    StringTokenizer stnz = new StringTokenizer(tokenOuter, ":");
                    if(stnz.countTokens() != 3){
                        throw new BaseException("cf.error.gradeNm.fail");
                    }

                    String shortGrd = stnz.nextToken();
                    String command = stnz.nextToken();
                    String gradeNm = stnz.nextToken();

                    if(ValidateUtil.isEmpty(shortGrd) || ValidateUtil.isEmpty(command)){
                        throw new BaseException("cf.error.gradeNm.fail");
                    }

                    // For example, cmntId "C1" and shortGrd "G3" give gradeCd "/C1/G3".
                    String gradeCd = "/"+opForm.getCmntId()+"/"+shortGrd;

                    if("upd".equals(command)){
                        if(ValidateUtil.isEmpty(gradeNm)){
                            throw new BaseException("cf.error.gradeNm.fail");
                        }

                        idx = 0;
                        selPstmt.setString(++idx, gradeCd);
                        rslt = selPstmt.executeQuery();
                        if(rslt.next()){
                            int count = rslt.getInt(1);
                            if(count > 0){
                                idx = 0;
                                updPstmt.setString(++idx, gradeNm);
                                updPstmt.setString(++idx, gradeCd);
                                updPstmt.executeUpdate();
                            }else{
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
                                // Boards are found by ID prefix, cmntId followed by %. Every board
                                // whose ID starts with the cafe ID receives a permission for the
                                // new grade, each with its own key from getNextKey.
                                selBrdPstmt.setString(1, opForm.getCmntId()+"%");
                                brdRslt = selBrdPstmt.executeQuery();
                                while(brdRslt.next()){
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
                    }else if("del".equals(command)){
                        // Permissions go first because their delete finds the principal_id through
                        // a subquery on security_principal, which would return nothing once the
                        // principal row was gone.
                        delPmsnPstmt.setString(1, gradeCd);
                        delPmsnPstmt.executeUpdate();
                        delPstmt.setString(1, gradeCd);
                        delPstmt.executeUpdate();
                    }
                }
            }
        }catch(BaseException be){
            if(log.isErrorEnabled()) log.error("SysopDAO.setCmntGrade()", be);
            throw be;
        }catch(Exception e){
            if(log.isErrorEnabled()) log.error("SysopDAO.setCmntGrade()", e);
            throw new BaseException("mm.error.sql.problem");
        }finally{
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

        if(log.isInfoEnabled()) log.info("END::SysopDAO.setCmntGrade()");
    }

    /**
    * 회원등급 그레이드 업 설정(추가, 수정, 삭제)을 위한 메소드이다.
    *
    * @param   opForm 카페 관리 관련 처리 폼
    * @param   connCtxt DB 접속 컨텍스트
    */
    public void setCmntGrdup(SysopForm opForm, ConnectionContext connCtxt)
    throws BaseException{
        // Applies grade-up thresholds from gradeCd, a comma-separated list of six-part entries
        // "shortGrd:command:bltnCnt:memoCnt:visitCnt:upKind", for example "G2:upd:10:5:30:A".
        // "upd" inserts or updates the cmnt_grdup row for "/"+cmntId+"/"+shortGrd, and "del"
        // deletes it. These are the thresholds getSysopMmbrList compares member counts against in
        // "gup" mode.
        if(log.isInfoEnabled()) log.info("BEGIN::SysopDAO.setCmntGrdup()");

        Connection conn = null;
        PreparedStatement selPstmt = null;
        PreparedStatement insPstmt = null;
        PreparedStatement updPstmt = null;
        PreparedStatement delPstmt = null;
        ResultSet rslt = null;
        int idx = 0;

        try{
            conn = connCtxt.getConnection();

            selPstmt = conn.prepareStatement("SELECT COUNT(grade_cd) FROM cmnt_grdup WHERE grade_cd=?");
            // Values go in positionally as grade code, upKind, bltnCnt, memoCnt and visitCnt, so
            // the table's column order must match that sequence.
            insPstmt = conn.prepareStatement("INSERT INTO cmnt_grdup SELECT ?,?,?,?,?");
            updPstmt = conn.prepareStatement("UPDATE cmnt_grdup SET up_kind=?, bltn_cnt=?, memo_cnt=?, visit_cnt=? WHERE grade_cd=?");
            delPstmt = conn.prepareStatement("DELETE FROM cmnt_grdup WHERE grade_cd=?");

            if(!ValidateUtil.isEmpty(opForm.getGradeCd())){
                StringTokenizer stnzOuter = new StringTokenizer(opForm.getGradeCd(), ",");
                while(stnzOuter.hasMoreTokens()){
                    String tokenOuter = stnzOuter.nextToken();
                    if(ValidateUtil.isEmpty(tokenOuter)){
                        throw new BaseException("cf.error.grdup.request.fail");
                    }

                    StringTokenizer stnz = new StringTokenizer(tokenOuter, ":");
                    // As in setCmntGrade, StringTokenizer drops empty fields, so even a "del"
                    // entry must carry six non-empty parts.
                    if(stnz.countTokens() != 6){
                        throw new BaseException("cf.error.grdup.request.fail");
                    }
                    String shortGrd = stnz.nextToken();
                    String command = stnz.nextToken();
                    String bltnCnt = stnz.nextToken();
                    String memoCnt = stnz.nextToken();
                    String visitCnt = stnz.nextToken();
                    String upKind = stnz.nextToken();

                    if(ValidateUtil.isEmpty(shortGrd) || ValidateUtil.isEmpty(command)){
                        throw new BaseException("cf.error.grdup.request.fail");
                    }

                    String gradeCd = "/"+opForm.getCmntId()+"/"+shortGrd;

                    if("upd".equals(command)){
                        if(ValidateUtil.isEmpty(bltnCnt) || ValidateUtil.isEmpty(memoCnt)
                        || ValidateUtil.isEmpty(visitCnt) || ValidateUtil.isEmpty(upKind)){
                            throw new BaseException("cf.error.grdup.request.fail");
                        }
                        idx = 0;
                        selPstmt.setString(++idx, gradeCd);
                        rslt = selPstmt.executeQuery();
                        if(rslt.next()){
                            int count = rslt.getInt(1);
                            if(count > 0){
                                idx = 0;

                                updPstmt.setString(++idx, upKind);
                                // The counts must be integers. A non-numeric value throws
                                // NumberFormatException, which the generic catch reports as
                                // mm.error.sql.problem after earlier entries have already been
                                // written.
                                updPstmt.setInt(++idx, Integer.parseInt(bltnCnt));
                                updPstmt.setInt(++idx, Integer.parseInt(memoCnt));
                                updPstmt.setInt(++idx, Integer.parseInt(visitCnt));
                                updPstmt.setString(++idx, gradeCd);
                                updPstmt.executeUpdate();
                            }else{
                                idx = 0;
                                insPstmt.setString(++idx, gradeCd);
                                insPstmt.setString(++idx, upKind);
                                insPstmt.setInt(++idx, Integer.parseInt(bltnCnt));
                                insPstmt.setInt(++idx, Integer.parseInt(memoCnt));
                                insPstmt.setInt(++idx, Integer.parseInt(visitCnt));
                                insPstmt.executeUpdate();
                            }
                        }
                    }else if("del".equals(command)){
                        idx = 0;
                        delPstmt.setString(++idx, gradeCd);
                        delPstmt.executeUpdate();
                    }
                }
            }
        }catch(BaseException be){
            if(log.isErrorEnabled()) log.error("SysopDAO.setCmntGrdup()", be);
            throw be;
        }catch(Exception e){
            if(log.isErrorEnabled()) log.error("SysopDAO.setCmntGrdup()", e);
            throw new BaseException("mm.error.sql.problem");
        }finally{
            close(rslt);
            close(selPstmt);
            close(insPstmt);
            close(updPstmt);
            close(delPstmt);
        }

        if(log.isInfoEnabled()) log.info("END::SysopDAO.setCmntGrdup()");
    }

    /**
    * 메뉴의 추가, 수정, 삭제를 위한 메소드이다.
    *
    * @param   opForm 카페 관리 관련 처리 폼
    * @param   connCtxt DB 접속 컨텍스트
    */
    public void setCmntMenu(SysopForm opForm, ConnectionContext connCtxt)
    throws BaseException{
        // Rebuilds a cafe's menu tree from menuDesc, whose entries are separated by "[[SEP]]" and
        // whose fields by "[[sep]]". IDs starting with "N" are new menus, inserted and, for boards
        // and links, given a board or link permissions; other IDs update existing menus. Menu
        // order comes from the entry's position, and each menu's parent is the latest group entry
        // before it. Afterwards, menus missing from the request are removed, except board menus,
        // which are only flagged as deleted.
        if(log.isInfoEnabled()) log.info("BEGIN::SysopDAO.setCmntMenu()");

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

        try{
            conn = connCtxt.getConnection();

            if(ValidateUtil.isEmpty(opForm.getMenuDesc())){
                throw new BaseException("cf.error.menuMng.request.fail");
            }

            selPstmt = conn.prepareStatement("SELECT board_id FROM cmnt_menu WHERE menu_id=?");
            // Eleven bound values go in positionally (ID, cafe, "M", level, parent, order, flags,
            // type, content type, board ID, URL), followed by the fixed values 'N', '' and
            // GETDATE().
            insPstmt = conn.prepareStatement("INSERT INTO cmnt_menu SELECT ?,?,?,?,?,?,?,?,?,?,?,'N','',GETDATE()");
            insLangPstmt = conn.prepareStatement("INSERT INTO cmnt_menu_lang SELECT ?,?,?,?");
            updPstmt = conn.prepareStatement("UPDATE cmnt_menu SET menu_level=?, parent_id=?, menu_order=?, func_yns=?, menu_type=?, cntt_type=?, cntt_url=? WHERE menu_id=?");
            updLangPstmt = conn.prepareStatement("UPDATE cmnt_menu_lang SET menu_nm=?, menu_desc=? WHERE menu_id=? AND lang_knd=?");

            sb.setLength(0);
            // The fifth character of the board's func_yns is replaced by the bound value, while
            // characters 1-4 and 6 onward are kept. For example, "NNNNNNN" with "Y" becomes
            // "NNNNYNN". The board is found through the menu's board_id.
            sb.append("UPDATE board SET func_yns=SUBSTRING(func_yns,1,4)+?+SUBSTRING(func_yns,6,LEN(func_yns)-5)");
            sb.append(" WHERE board_id=(SELECT board_id FROM cmnt_menu WHERE menu_id=?)");
            updBrdPstmt = conn.prepareStatement(sb.toString());

            sb.setLength(0);
            sb.append("UPDATE board_lang SET board_nm=?, board_ttl=?");
            sb.append(" WHERE board_id=(SELECT board_id FROM cmnt_menu WHERE menu_id=?)");
            sb.append(" AND lang_knd=?");
            updBrdLangPstmt = conn.prepareStatement(sb.toString());

            long parentMenuId = 0;
            int menuOrder = 0;
            String menuIdsInStr = "";

            // The two separators differ only in case, and split is case-sensitive, so "[[sep]]"
            // inside an entry never splits entries.
            String[] arrayOuter = opForm.getMenuDesc().split("\\[\\[SEP\\]\\]");
            for(int i=0; i<arrayOuter.length; i++){
                String tokenOuter = arrayOuter[i];

                if(ValidateUtil.isEmpty(tokenOuter)){
                    throw new BaseException("cf.error.menuMng.request.fail");
                }

                // The limit of 15 keeps trailing empty fields, so an entry whose last permission
                // values are empty still has 15 elements. An entry with fewer fields makes the
                // indexing below throw, which is reported as mm.error.sql.problem.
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
                String anon = arrayInner[10];   // 게시판에만 존재
                String readG = arrayInner[11];  // 게시판에만 존재
                String wrtG = arrayInner[12];   // 게시판에만 존재
                String replyG = arrayInner[13]; // 게시판에만 존재
                String memoG = arrayInner[14];  // 게시판에만 존재

                if(id.startsWith("N")){ // 새로 추가된 메뉴일 경우
                    long newId = getNextKey("CMNT_MENU");
                    // menuIdsInStr collects every created or kept ID as ",id" for the cleanup
                    // queries; for example, ",101,102" later becomes "101,102".
                    menuIdsInStr += ("," + String.valueOf(newId));
                    int intLevel = Integer.parseInt(level);

                    // A group ("G") becomes the parent of the menus that follow it and is itself
                    // stored with parent 0. A menu ("M") inherits the last group's ID, and any
                    // other type resets the parent to 0. For example, entries G(101), M, M, X, M
                    // get parents 0, 101, 101, 0, 0.
                    if("G".equals(type)){
                        parentMenuId = newId;
                    }else if("M".equals(type)){
                        // 메뉴는 직전 그룹의 ID를 상위 ID로 유지한다.
                    }else{
                        parentMenuId = 0;
                    }

                    idx = 0;
                    insPstmt.setLong(++idx, newId);
                    insPstmt.setString(++idx, opForm.getCmntId());
                    insPstmt.setString(++idx, "M");
                    insPstmt.setInt(++idx, intLevel);
                    insPstmt.setLong(++idx, "G".equals(type) ? 0 : parentMenuId);
                    // menuOrder is shared by new and existing entries, so the stored order is the
                    // position in the request: 1, 2, 3 and so on.
                    insPstmt.setInt(++idx, ++menuOrder);
                    // func_yns is the three one-letter flags joined in the order initM, hide,
                    // fold.
                    insPstmt.setString(++idx, initM+hide+fold);
                    insPstmt.setString(++idx, type);
                    insPstmt.setString(++idx, ValidateUtil.isEmpty(cntt) ? "00" : cntt);
                    // Board content types (starting "1" or "9") store cmntId+"S"+menuId as their
                    // board ID, for example "C1S205", the same ID passed to boardCreate below.
                    // Link types ("2" or "8") store the URL instead.
                    if("M".equals(type) && (cntt.startsWith("1") || cntt.startsWith("9"))){
                        insPstmt.setString(++idx, opForm.getCmntId()+"S"+newId);
                    }else{
                        insPstmt.setString(++idx, "");
                    }
                    if("M".equals(type) && (cntt.startsWith("2") || cntt.startsWith("8"))){
                        insPstmt.setString(++idx, url);
                    }else{
                        insPstmt.setString(++idx, "");
                    }
                    insPstmt.executeUpdate();

                    idx = 0;
                    insLangPstmt.setLong(++idx, newId);
                    insLangPstmt.setString(++idx, opForm.getLangKnd());
                    insLangPstmt.setString(++idx, nm);
                    insLangPstmt.setString(++idx, desc);
                    insLangPstmt.executeUpdate();

                    // 게시판일경우
                    if("M".equals(type) && cntt.startsWith("1")){

                        // 게시판 생성
                        AdminDAO adminDAO = (AdminDAO)DAOFactory.getInst().getDAO(
                        "com.nortedor.enboard.dao.spi.Admin");
                        // The new board goes into the category named cmntId+"BASE" and is based on
                        // a reference board whose ID joins the use-type prefix with a suffix
                        // chosen by cntt. For example, use type "EDU" with cntt "11" gives
                        // "CAFE.BASE.EDU.ANON". For cntt values other than 10 to 14, no refBoardId
                        // is set.
                        long cateId = adminDAO.getCatebaseId(opForm.getCmntId()+"BASE", connCtxt);

                        ParamMap paramMap = new ParamMap();
                        paramMap.putString("cateId", String.valueOf(cateId));
                        paramMap.putString("langKnd", opForm.getLangKnd());
                        paramMap.putString("uploadPath", opForm.getUploadPath());
                        paramMap.putString("boardSys", "CF");
                        paramMap.putString("updUserId", opForm.getUpdUserId());
                        paramMap.putString("gradeFix", opForm.getCmntId());
                        HomeDAO homeDAO = (HomeDAO)DAOFactory.getInst().getDAO(
                        "com.nortedor.encola.cafe.dao.spi.Home");
                        String cafeUseType = homeDAO.getCafeUseType(opForm.getCmntId(), connCtxt);
                        if(ValidateUtil.isEmpty(cafeUseType)){
                            // DEFAULT 사용목적
                            cafeUseType = "CAFE.BASE";
                        }else{
                            cafeUseType = "CAFE.BASE."+cafeUseType;
                        }

                        if("10".equals(cntt)){
                            paramMap.putString("refBoardId", cafeUseType+".NORM");
                        }else if("11".equals(cntt)){
                            paramMap.putString("refBoardId", cafeUseType+".ANON");
                        }else if("12".equals(cntt)){
                            paramMap.putString("refBoardId", cafeUseType+".QNA");
                        }else if("13".equals(cntt)){
                            paramMap.putString("refBoardId", cafeUseType+".PHO");
                        }else if("14".equals(cntt)){
                            paramMap.putString("refBoardId", cafeUseType+".ONE");
                        }
                        paramMap.putString("boardId", opForm.getCmntId()+"S"+newId);
                        paramMap.putString("boardNm", nm);
                        paramMap.putString("boardTtl", desc);
                        adminDAO.boardCreate(paramMap, connCtxt);

                        // 게시판 익명여부 지정
                        if("Y".equals(anon)){
                            idx = 0;
                            updBrdPstmt.setString(++idx, anon);
                            updBrdPstmt.setLong(++idx, newId);
                            updBrdPstmt.executeUpdate();
                        }

                        // 게시판 권한지정
                        opForm.setBoardId((opForm.getBoardId() == null ? "" : opForm.getBoardId())
                        +"I"+paramMap.getString("boardId") + ";");

                        // The form's boardId collects one entry per board touched: "I"+boardId+";"
                        // for created boards and "U"+boardId+";" for updated ones, for example
                        // "IC1S205;UC1S101;". The four group lists are then applied as action
                        // masks for the new menu's board.
                        SecurityDAO secDAO = (SecurityDAO)DAOFactory.getInst().getDAO(
                        "com.nortedor.encola.cafe.dao.spi.Security");
                        // READ=16, WRITE=32, REPLY=64, MEMO=256
                        secDAO.updCafeBoardActionMask(newId, 16, readG, connCtxt);
                        secDAO.updCafeBoardActionMask(newId, 32, wrtG, connCtxt);
                        secDAO.updCafeBoardActionMask(newId, 64, replyG, connCtxt);
                        secDAO.updCafeBoardActionMask(newId, 256, memoG, connCtxt);
                    }

                    // 링크일경우
                    if("M".equals(type) && cntt.startsWith("2")){
                        // A new link menu first gets its permission entries from
                        // setPmsnCafeLinkMenu. The four group lists are then applied with masks 1,
                        // 2, 4 and 8 instead of the board masks.
                        SecurityDAO secDAO = (SecurityDAO)DAOFactory.getInst().getDAO(
                        "com.nortedor.encola.cafe.dao.spi.Security");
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
                }else{ // 기존에 있던 메뉴일경우
                    // Existing IDs must be numeric. A non-numeric ID throws NumberFormatException
                    // and ends the whole request with mm.error.sql.problem.
                    long longId = Long.parseLong(id);
                    menuIdsInStr += ("," + id);
                    int intLevel = Integer.parseInt(level);

                    if("G".equals(type)){
                        parentMenuId = longId;
                    }else if("M".equals(type)){
                        // 메뉴는 직전 그룹의 ID를 상위 ID로 유지한다.
                    }else{
                        parentMenuId = 0;
                    }

                    idx = 0;
                    updPstmt.setInt(++idx, intLevel);
                    updPstmt.setLong(++idx, "G".equals(type) ? 0 : parentMenuId);
                    updPstmt.setInt(++idx, ++menuOrder);
                    updPstmt.setString(++idx, initM+hide+fold);
                    updPstmt.setString(++idx, type);
                    updPstmt.setString(++idx, ValidateUtil.isEmpty(cntt) ? "00" : cntt);
                    // An existing menu's stored board ID is left unchanged. Only the URL is
                    // rewritten, and non-link types have it set to "".
                    if("M".equals(type) && (cntt.startsWith("2") || cntt.startsWith("8"))){
                        updPstmt.setString(++idx, url);

                    }else{
                        updPstmt.setString(++idx, "");

                    }
                    updPstmt.setLong(++idx, longId);
                    updPstmt.executeUpdate();

                    //하위 메시지 게시판 숨김처리
                     close(updPstmt2);
                     // Child menus with menu_kind 'T' that share this menu's board_id get func_yns
                     // "N"+hide+"N", so hiding the menu hides them too. The statement is
                     // re-prepared for each existing menu after the previous one is closed.
                     updPstmt2 = conn.prepareStatement("UPDATE cmnt_menu SET func_yns=? "+
                               "WHERE menu_kind = 'T' "+
                               "AND board_id = (SELECT board_id FROM cmnt_menu b where b.menu_id=?)");

                      updPstmt2.setString(1,"N"+hide+"N");
                      updPstmt2.setLong(2,longId);
                      updPstmt2.executeUpdate();


                    idx = 0;
                    updLangPstmt.setString(++idx, nm);
                    updLangPstmt.setString(++idx, desc);
                    updLangPstmt.setLong(++idx, longId);
                    updLangPstmt.setString(++idx, opForm.getLangKnd());
                    updLangPstmt.executeUpdate();

                    // 게시판일경우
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

                        // The board ID is read back from cmnt_menu after the updates. A missing
                        // menu raises cf.error.not.exist.menuId, and a menu without a board ID
                        // raises eb.error.not.exist.boardId.
                        selPstmt.setLong(1, longId);
                        rslt = selPstmt.executeQuery();
                        String boardId = null;
                        if(rslt.next()){
                            boardId = rslt.getString(1);
                        }else{
                            throw new BaseException("cf.error.not.exist.menuId");
                        }
                        rslt.close();
                        if(ValidateUtil.isEmpty(boardId)){
                            throw new BaseException("eb.error.not.exist.boardId");
                        }
                        opForm.setBoardId((opForm.getBoardId() == null ? "" : opForm.getBoardId())
                        +"U"+boardId + ";");

                        SecurityDAO secDAO = (SecurityDAO)DAOFactory.getInst().getDAO(
                        "com.nortedor.encola.cafe.dao.spi.Security");
                        // Permissions are applied by the menu ID parsed again from id, with the
                        // same four masks as for new boards.
                        secDAO.updCafeBoardActionMask(Long.parseLong(id), 16, readG, connCtxt);
                        secDAO.updCafeBoardActionMask(Long.parseLong(id), 32, wrtG, connCtxt);
                        secDAO.updCafeBoardActionMask(Long.parseLong(id), 64, replyG, connCtxt);
                        secDAO.updCafeBoardActionMask(Long.parseLong(id), 256, memoG, connCtxt);
                    }

                    // 링크일경우
                    if("M".equals(type) && (cntt.startsWith("2") || cntt.startsWith("8"))){
                        SecurityDAO secDAO = (SecurityDAO)DAOFactory.getInst().getDAO(
                        "com.nortedor.encola.cafe.dao.spi.Security");
                        secDAO.updCafeLinkMenuActionMask(Long.parseLong(id), 1, readG, connCtxt);
                        secDAO.updCafeLinkMenuActionMask(Long.parseLong(id), 2, wrtG, connCtxt);
                        secDAO.updCafeLinkMenuActionMask(Long.parseLong(id), 4, replyG, connCtxt);
                        secDAO.updCafeLinkMenuActionMask(Long.parseLong(id), 8, memoG, connCtxt);
                    }
                }
            } // for loop

            // 추가된 메뉴 및 수정된 메뉴 ID 목록 중에 존재하지 않는 메뉴를 삭제한다.
            updPstmt.close();
            close(updPstmt2);
            // The leading comma is dropped; for example, ",101,102" becomes "101,102" for the NOT
            // IN lists.
            menuIdsInStr = menuIdsInStr.substring(1);

            // 중첩 하위쿼리를 수행하기 위해 한번에 수행하지 않고 두번으로 나누어 수행한다.
            // 먼저 게시판이 아닌 메뉴의 언어정보를 삭제한다.
            sb.setLength(0);
            // Both deletes skip 'T' menus and board menus (content type starting "1"); those board
            // menus are flagged instead.
            sb.append("DELETE FROM cmnt_menu_lang WHERE menu_id IN");
            sb.append(" ( SELECT menu_id FROM cmnt_menu");
            sb.append(" WHERE cmnt_id=? AND menu_id NOT IN ("+menuIdsInStr+")");
            sb.append(" AND menu_kind != 'T'");
            sb.append(" AND (menu_type != 'M' OR (menu_type='M' AND SUBSTRING(cntt_type,1,1) != '1'))");
            sb.append(" )");
            delPstmt = conn.prepareStatement(sb.toString());
            delPstmt.setString(1, opForm.getCmntId());
            delPstmt.executeUpdate();
            delPstmt.close();
            // 게시판이 아닌 메뉴를 삭제한다.
            sb.setLength(0);
            sb.append("DELETE FROM cmnt_menu");
            sb.append(" WHERE cmnt_id=? AND menu_id NOT IN ("+menuIdsInStr+")");
            sb.append(" AND menu_kind != 'T'");
            sb.append(" AND (menu_type != 'M' OR (menu_type='M' AND SUBSTRING(cntt_type,1,1) != '1'))");
            delPstmt = conn.prepareStatement(sb.toString());
            delPstmt.setString(1, opForm.getCmntId());
            delPstmt.executeUpdate();

            // 그리고 게시판에 해당하는 메뉴ID 목록 중 삭제되지 않은 것은 삭제플래그만 세팅해준다.
            sb.setLength(0);
            // Board menus missing from the request are flagged as deleted with the acting user and
            // time instead of being removed. Only rows not yet flagged are touched, so an earlier
            // deletion keeps its original user and time.
            sb.append("UPDATE cmnt_menu SET del_flag='Y', del_user_id='"+opForm.getUpdUserId()+"', del_datim=GETDATE()");
            sb.append(" WHERE cmnt_id = ? AND menu_id NOT IN ("+menuIdsInStr+") AND menu_kind='M' AND menu_type='M' AND SUBSTRING(cntt_type,1,1)='1'");
            sb.append(" AND del_flag='N'");
            updPstmt = conn.prepareStatement(sb.toString());
            updPstmt.setString(1, opForm.getCmntId());
            updPstmt.executeUpdate();
        }catch(BaseException be){
            if(log.isErrorEnabled()) log.error("SysopDAO.setCmntMenu()", be);
            throw be;
        }catch(Exception e){
            if(log.isErrorEnabled()) log.error("SysopDAO.setCmntMenu()", e);
            throw new BaseException("mm.error.sql.problem");
        }finally{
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

        if(log.isInfoEnabled()) log.info("END::SysopDAO.setCmntMenu()");
    }

    /**
     * Fills four daily counters into the form and returns that same form. Each count compares only
     * the calendar day: both the stored time and GETDATE() are converted with style 112 to an
     * eight-character yyyymmdd string. Posts and memos are added together into todayBltnCnt.
     */
    public SysopForm getTodayCnt(SysopForm opForm, ConnectionContext connCtxt)
    throws BaseException{
        if(log.isInfoEnabled()) log.info("BEGIN::SysopMssql.getTodayCnt()");

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        StringBuffer sb = new StringBuffer();

        try{
            conn = connCtxt.getConnection();

            // 금일 방문자 수
            sb.append("SELECT COUNT(user_id) FROM cmnt_mmbr");
            // Visitors are members with state '20' whose last_access falls on today. Because only
            // the last access is stored, a member who visits twice counts once.
            sb.append(" WHERE cmnt_id=? AND state_flag='20'");
            sb.append(" AND CONVERT(VARCHAR(8),last_access,112)=CONVERT(VARCHAR(8),GETDATE(),112)");
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setString(1, opForm.getCmntId());
            rslt = pstmt.executeQuery();
            if(rslt.next()){
                opForm.setTodayVisitCnt(rslt.getInt(1));
            }
            rslt.close();
            pstmt.close();

            // 금일 가입자 수
            sb.setLength(0);
            sb.append("SELECT COUNT(user_id) FROM cmnt_mmbr");
            sb.append(" WHERE cmnt_id=?");
            // The join count depends on the form's regType: "A" counts state '20', "P" and "V"
            // count state '10', and any other value counts every member registered today
            // regardless of state.
            if("A".equals(opForm.getRegType())){
                sb.append(" AND state_flag='20'");
            }else if("P".equals(opForm.getRegType()) || "V".equals(opForm.getRegType())){
                sb.append(" AND state_flag='10'");
            }
            sb.append(" AND CONVERT(VARCHAR(8),reg_datim,112)=CONVERT(VARCHAR(8),GETDATE(),112)");
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setString(1, opForm.getCmntId());
            rslt = pstmt.executeQuery();
            if(rslt.next()){
                opForm.setTodayRegCnt(rslt.getInt(1));
            }
            rslt.close();
            pstmt.close();

            // 금일작성(게시물/답변) 수
            sb.setLength(0);
            sb.append("SELECT COUNT(*) FROM bltn_cafe");
            sb.append(" WHERE board_id LIKE ?");
            sb.append(" AND CONVERT(VARCHAR(8),upd_datim,112)=CONVERT(VARCHAR(8),GETDATE(),112)");
            pstmt = conn.prepareStatement(sb.toString());
            // Posts are matched by the board_id prefix cmntId%, the same convention this class
            // uses for the cafe's boards elsewhere.
            pstmt.setString(1, opForm.getCmntId()+"%");//카페id
            rslt = pstmt.executeQuery();
            if(rslt.next()){
                opForm.setTodayBltnCnt(rslt.getInt(1));
            }
            rslt.close();
            pstmt.close();

            // 금일작성(메모) 수
            sb.setLength(0);
            sb.append("SELECT COUNT(*) FROM bltn_cafe_memo");
            sb.append(" WHERE board_id LIKE ?");
            sb.append(" AND CONVERT(VARCHAR(8),upd_datim,112)=CONVERT(VARCHAR(8),GETDATE(),112)");
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setString(1, opForm.getCmntId()+"%");//카페id
            rslt = pstmt.executeQuery();
            if(rslt.next()){
                // The memo count is added to the post count already stored in the form, so these
                // two queries must run in this order.
                opForm.setTodayBltnCnt(opForm.getTodayBltnCnt()+rslt.getInt(1));
            }
        }catch(Exception e){
            if(log.isErrorEnabled()) log.error("SysopMssql.getTodayCnt()", e);
            throw new BaseException("mm.error.sql.problem");
        }finally{
            close(rslt);
            close(pstmt);
        }

        if(log.isInfoEnabled()) log.info("END::SysopMssql.getTodayCnt()");
        return opForm;
    }

    /**
    * 그룹별 사용자 목록을 반환하기 위한 메소드이다.
    *
    * @param          opForm 카페 관리 관련 처리 폼
    * @param          connCtxt DB 접속 컨텍스트
    * @return          List 그룹명, 이름순 사용자 목록
    * @exception       com.nortedor.enboard.exception.BaseException DAO 과정에서 발생하는 예외
    */
    public List<UserInfoVO> getUserListByGroup(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
        // Lists users with their organisation group by joining userpass to the security principal
        // whose short_path equals the user's ORG_CD. The group name is the parent principal's name
        // (or an empty string when there is none), then "/", then the group's own name. The
        // optional cateId fills an IN list and srchKey filters names by substring. Results are
        // ordered by group name and then name.
        if(log.isInfoEnabled()) log.info("BEGIN::SysopDAO.getUserListByGroup()");

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        StringBuffer sb = new StringBuffer();

        // 객체 선언
        List<UserInfoVO> userInfoList = new ArrayList<UserInfoVO>();

        try {
            conn = connCtxt.getConnection();
            sb.append(" SELECT USER_ID, NM_KOR, ORG_CD, ISNULL((SELECT A.PRINCIPAL_NAME FROM SECURITY_PRINCIPAL A WHERE A.PRINCIPAL_ID = SP.PARENT_ID), '')+'/'+SP.PRINCIPAL_NAME AS GROUP_NAME ");
            sb.append(" FROM USERPASS UP ");
            sb.append(" JOIN SECURITY_PRINCIPAL SP ON SP.SHORT_PATH = UP.ORG_CD ");
            sb.append(" WHERE 1=1 ");
            if(opForm.getCateId() != null && !"".equals(opForm.getCateId())){
                // cateId must be a comma-separated list of SQL literals, each either a quoted
                // string (optionally prefixed N, with embedded quotes doubled) or an integer.
                // Examples are "'A01', N'B''2'" or "3, -4". Anything else throws
                // mm.error.sql.problem before the SQL is built, and the generic catch rethrows it
                // under the same key.
                if(!opForm.getCateId().matches("\\s*(?:N?'(?:[^']|'')*'|-?[0-9]+)(?:\\s*,\\s*(?:N?'(?:[^']|'')*'|-?[0-9]+))*\\s*")){
                    throw new BaseException("mm.error.sql.problem");
                }
                sb.append(" AND ORG_CD IN ( "+ opForm.getCateId() +" )");
            }
            if(opForm.getSrchKey() != null && !"".equals(opForm.getSrchKey())){
                sb.append(" AND NM_KOR LIKE '%"+ opForm.getSrchKey().replace("'", "''") +"%' ");
            }
            sb.append(" ORDER BY GROUP_NAME, NM_KOR ASC ");
            pstmt = conn.prepareStatement(sb.toString());
            rslt = pstmt.executeQuery();
            UserInfoVO userInfo = null;
            while(rslt.next()) {
                userInfo = new UserInfoVO();
                userInfo.setUserId(rslt.getString(1));
                userInfo.setUserName(rslt.getString(2));
                userInfo.setGroupId(rslt.getString(3));
                userInfo.setGroupName(rslt.getString(4));
                userInfoList.add(userInfo);
            }
        } catch(Exception e) {
            if(log.isErrorEnabled()) log.error("SysopDAO.getUserListByGroup()", e);
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }

        if(log.isInfoEnabled()) log.info("END::SysopDAO.getUserListByGroup()");
        return userInfoList;
    }

    /**
     * Reads the decoration preferences of a skin's theme. The skin's skinNm value from
     * DECO_INFO_PREF is prefixed with "CAFE.THEME." to form the CMNT_ID whose rows are read from
     * CMNT_DECO_PREF. Deco types CF0803, CF1101, CF1102 and CF1201 are excluded;
     * getSkinColorDecoPrefList reads the CF0803 colour entries separately. If the skin has no
     * skinNm, the comparison matches nothing and the list comes back empty.
     */
    @Override
    public Vector<DecoInfoVO> getSkinDecoPrefList(int skinId, ConnectionContext connCtxt) throws BaseException {
        if(log.isInfoEnabled()) log.info("BEGIN::SysopDAO.getSkinDecoPrefList()");

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;

        // 객체 선언
        Vector<DecoInfoVO> decoInfoList = new Vector<DecoInfoVO>();

        try {
            conn = connCtxt.getConnection();
            // 테마고유 설정값 목록
            pstmt = conn.prepareStatement(
                "SELECT * " +
                " fROM CMNT_DECO_PREF " +
                "WHERE CMNT_ID = (SELECT 'CAFE.THEME.'+VALUE FROM DECO_INFO_PREF WHERE DECO_ID = ? AND NAME = 'skinNm') " +
                "  AND DECO_TYPE NOT IN ('CF0803','CF1101','CF1102','CF1201')"
            );
            pstmt.setInt(1, skinId);
            rslt = pstmt.executeQuery();
            while(rslt.next()) {
                DecoInfoVO deco = new DecoInfoVO();
                // Columns are read by name, so SELECT * works regardless of the table's column
                // order.
                deco.setDecoType(rslt.getString("DECO_TYPE"));
                deco.setName(rslt.getString("NAME"));
                deco.setValue(rslt.getString("VALUE"));
                decoInfoList.add(deco);
            }
            rslt.close();
            pstmt.close();
        } catch (Exception e) {
            if(log.isErrorEnabled()) log.error("SysopDAO.getSkinDecoPrefList()", e);
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }

        if(log.isInfoEnabled()) log.info("END::SysopDAO.getSkinDecoPrefList()");
        return decoInfoList;
    }

    /**
     * Uses the same theme lookup as getSkinDecoPrefList but keeps only deco type CF0803 rows whose
     * NAME starts with "colorSet". These are among the entries the other method leaves out.
     */
    @Override
    public Vector<DecoInfoVO> getSkinColorDecoPrefList(int skinId, ConnectionContext connCtxt) throws BaseException {
        if(log.isInfoEnabled()) log.info("BEGIN::SysopDAO.getSkinColorDecoPrefList()");

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;

        // 객체 선언
        Vector<DecoInfoVO> decoInfoList = new Vector<DecoInfoVO>();

        try {
            conn = connCtxt.getConnection();
            // 테마고유 설정값 목록
            pstmt = conn.prepareStatement(
                "SELECT * " +
                " fROM CMNT_DECO_PREF " +
                "WHERE CMNT_ID = (SELECT 'CAFE.THEME.'+VALUE FROM DECO_INFO_PREF WHERE DECO_ID = ? AND NAME = 'skinNm') " +
                "  AND DECO_TYPE = 'CF0803' AND NAME LIKE 'colorSet%' "
            );
            pstmt.setInt(1, skinId);
            rslt = pstmt.executeQuery();
            while(rslt.next()) {
                DecoInfoVO deco = new DecoInfoVO();
                deco.setDecoType(rslt.getString("DECO_TYPE"));
                deco.setName(rslt.getString("NAME"));
                deco.setValue(rslt.getString("VALUE"));
                decoInfoList.add(deco);
            }
            rslt.close();
            pstmt.close();
        } catch (Exception e) {
            if(log.isErrorEnabled()) log.error("SysopDAO.getSkinColorDecoPrefList()", e);
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }

        if(log.isInfoEnabled()) log.info("END::SysopDAO.getSkinColorDecoPrefList()");
        return decoInfoList;
    }
}
