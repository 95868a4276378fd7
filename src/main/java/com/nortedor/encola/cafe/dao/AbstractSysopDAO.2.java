package com.nortedor.encola.cafe.dao;

import com.nortedor.enboard.dao.AdminDAO;
import com.nortedor.enboard.dao.BaseDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.util.FormatUtil;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.encola.cafe.form.SysopForm;
import com.nortedor.encola.common.vo.CmntLimitVO;
import com.nortedor.encola.common.vo.CmntRegQstnVO;
import com.nortedor.enview.Enview;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.DAOFactory;
import com.nortedor.enview.util.StringUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements SysopDAO. Each method takes its connection from the ConnectionContext and closes only
 * its own statements and result sets, never the connection. Any failure is logged and rethrown as
 * BaseException "mm.error.sql.problem".
 */
public class AbstractSysopDAO extends BaseDAO implements SysopDAO {

	private Log	log = LogFactory.getLog(this.getClass());


	
	/**
	 * Sets the cafe's state and appends a cmnt_close row. A "cancel" command writes state "11" and
	 * close state "15". Every other command writes "13" to both.
	 */
	public void setCloseCafe( SysopForm opForm, ConnectionContext connCtxt ) throws BaseException {
		if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.setCloseCafe()");
		Connection			conn = null;
		PreparedStatement	pstmt = null, mmbrPstmt = null;
		ResultSet			rslt = null;
		int					idx = 0;
		StringBuffer		sb = new StringBuffer();

		try {
			conn = connCtxt.getConnection();

			if ("defered".equals(opForm.getCmd()) || "cancel".equals(opForm.getCmd())) {  // 남기는 말 쓸때
				AdminDAO adminDAO = (AdminDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");	
				adminDAO.getBoardSnnt('U', "CAFE.BASE.CAFE.CLOSE", connCtxt);

				SecurityDAO secDAO = 
					(SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");

				secDAO.getUserpassInfo(opForm.getMakerId(), connCtxt);

				if (!StringUtil.isEmpty(opForm.getTitle())) {
					String		oldCmd = opForm.getCmd();
					Calendar	cld = Calendar.getInstance();
					// The notice ends the configured number of days after today. For example, a
					// setting of 7 makes a notice that starts today end seven days later.
					cld.add(Calendar.DAY_OF_MONTH, Enview.getConfiguration().getInt("cafe.close.notice.days"));

					// The command is switched to "ins" only so that setCafeNotice inserts the
					// notice.
					opForm.setCmd("ins");
					opForm.setStartDate(FormatUtil.getDateF("yyyyMMdd"));
					opForm.setEndDate(FormatUtil.getDateF(cld.getTime(), "yyyyMMdd"));
					setCafeNotice(opForm, connCtxt);

					// Restoring the command is required because the state codes below are chosen
					// by testing for "cancel".
					opForm.setCmd(oldCmd);
				}
			}

			pstmt = conn.prepareStatement("UPDATE community SET cmnt_state=?, upd_user_id=?, upd_datim=? WHERE cmnt_id=?");
			idx = 0;				
			if ("cancel".equals(opForm.getCmd())) {
				pstmt.setString(++idx, "11");
			} else {
				pstmt.setString(++idx, "13");
			}
			pstmt.setString(++idx, opForm.getUpdUserId());
			pstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(++idx, opForm.getCmntId());

			pstmt.executeUpdate();
			pstmt.close();

			sb.setLength(0);
			sb.append("INSERT INTO cmnt_close");
			sb.append(" (cmnt_id, reg_datim, reg_user_id, close_state, force_yn, close_reason, close_remark)");
			sb.append(" VALUES");
			sb.append(" (?,?,?,?,'N','','')");

			pstmt = conn.prepareStatement(sb.toString());
			idx = 0;
			pstmt.setString(++idx, opForm.getCmntId());
			pstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(++idx, opForm.getUpdUserId());
			if ("cancel".equals(opForm.getCmd())) {
				pstmt.setString(++idx, "15");
			} else {
				pstmt.setString(++idx, "13");
			}
			pstmt.executeUpdate();
		}
		catch (Exception ex) {
			if (log.isErrorEnabled()) log.error("SysopDAO.setCloseCafe()", ex);
			throw new BaseException("mm.error.sql.problem");
		}
		finally {
			close(rslt);
			close(pstmt);
			close(mmbrPstmt);
		}
		if (log.isInfoEnabled()) log.info("END::SysopDAO.setCloseCafe()");
	}



	// ========================================
	// 가입설정
	// ========================================
	public CmntLimitVO getCmntLimit( String cmntId, ConnectionContext connCtxt ) throws BaseException {
		if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.getCmntLimit()");
		Connection			conn = null;
		PreparedStatement	pstmt = null;
		ResultSet			rslt = null;
		StringBuffer		sb = new StringBuffer();
		CmntLimitVO			limitVO = new CmntLimitVO();

		try {
			conn = connCtxt.getConnection();

			sb.append("SELECT cmnt_id, limit_yns, age_bgn_yyyy, age_end_yyyy, loc_code, major_code, cllg_code, org_code, deny_bgn_ymd, deny_end_ymd,");
			sb.append(" reg_quiz_qstn, reg_quiz_answ");
			sb.append(" FROM cmnt_limit WHERE cmnt_id=?");

			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, cmntId);
			rslt = pstmt.executeQuery();
			if (rslt.next()) {
				int idx = 0;
				limitVO.setCmntId(rslt.getString(++idx));
				limitVO.setLimitYns(rslt.getString(++idx));
				limitVO.setAgeBgnYyyy(rslt.getString(++idx));
				limitVO.setAgeEndYyyy(rslt.getString(++idx));
				limitVO.setLocCode(rslt.getString(++idx));
				limitVO.setMajorCode(rslt.getString(++idx));
				limitVO.setCllgCode(rslt.getString(++idx));
				limitVO.setOrgCode(rslt.getString(++idx));
				limitVO.setDenyBgnYmd(rslt.getTimestamp(++idx));
				limitVO.setDenyEndYmd(rslt.getTimestamp(++idx));
				limitVO.setRegQuizQstn(rslt.getString(++idx));
				limitVO.setRegQuizAnsw(rslt.getString(++idx));
			}
			pstmt.close();
		}
		catch (Exception ex) {
			if (log.isErrorEnabled()) log.error("SysopDAO.getCmntLimit()", ex);
			throw new BaseException("mm.error.sql.problem");
		}
		finally {
			close(rslt);
			close(pstmt);
		}

		if (log.isInfoEnabled()) log.info("END::SysopDAO.getCmntLimit()");

		return limitVO;
	}


	/**
	 * Rows with answ_seq 0 are questions, and rows with answ_seq above 0 are the choices of the
	 * question with the same qstn_seq. Only type "A" questions get a choice list. Returns an empty
	 * list when there are no questions.
	 */
	public List getCmntRegQstnList( String cmntId, ConnectionContext connCtxt ) throws BaseException {
		if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.getCmntRegQstnList()");
		Connection			conn = null;
		PreparedStatement	pstmt = null, selPstmt = null;
		ResultSet			rslt = null, rslt2 = null;
		StringBuffer		sb = new StringBuffer();
		List				qstnList = new ArrayList();

		try {
			conn = connCtxt.getConnection();

			// 선택형 답변 선택!!
			sb.append("SELECT cmnt_id, qstn_seq, answ_seq, contents");
			sb.append(" FROM cmnt_reg_qstn WHERE cmnt_id=? AND qstn_seq=? AND answ_seq!=0 ORDER BY answ_seq");
			// Prepared once and rebound for every type "A" question in the loop below.
			selPstmt = conn.prepareStatement(sb.toString());

			// 가입질문 선택
			sb.setLength(0);
			sb.append("SELECT cmnt_id, qstn_seq, qstn_type, contents");
			sb.append(" FROM cmnt_reg_qstn WHERE cmnt_id=? AND answ_seq=0 ORDER BY qstn_seq");
			pstmt = conn.prepareStatement(sb.toString());

			pstmt.setString(1, cmntId);

			for (rslt = pstmt.executeQuery(); rslt.next(); ) {
				CmntRegQstnVO	qstnVO = new CmntRegQstnVO();

				int idx = 0;
				qstnVO.setCmntId(rslt.getString(++idx));
				qstnVO.setQstnSeq(rslt.getInt(++idx));
				qstnVO.setQstnType(rslt.getString(++idx));
				qstnVO.setContents(rslt.getString(++idx));

				// 보기가 있는 경우...
				if ("A".equals(qstnVO.getQstnType())) {
					List	answList = new ArrayList();

					idx = 0;

					selPstmt.setString(++idx, cmntId);
					selPstmt.setInt(++idx, qstnVO.getQstnSeq());

					for (rslt2 = selPstmt.executeQuery(); rslt2.next(); ) {
						CmntRegQstnVO	answVO = new CmntRegQstnVO();

						idx = 0;
						answVO.setCmntId(rslt2.getString(++idx));
						answVO.setQstnSeq(rslt2.getInt(++idx));
						answVO.setAnswSeq(rslt2.getInt(++idx));
						answVO.setContents(rslt2.getString(++idx));

						answList.add(answVO);
					}
					rslt2.close();

					qstnVO.setAnswList(answList);
				}

				qstnList.add(qstnVO);
			}
		}
		catch (Exception ex) {
			if (log.isErrorEnabled()) log.error("SysopDAO.getCmntRegQstnList()", ex);
			throw new BaseException("mm.error.sql.problem");
		}
		finally {
			close(rslt2);
			close(selPstmt);
			close(rslt);
			close(pstmt);
		}

		if (log.isInfoEnabled()) log.info("END::SysopDAO.getCmntRegQstnList()");

		return qstnList;
	}


	/**
	 * "ins" appends a question at the end, and "del" removes one question. Any other command does
	 * nothing.
	 */
	public void setCmntRegQstn( SysopForm opForm, ConnectionContext connCtxt ) throws BaseException {
		if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.setCmntRegQstn()");
		Connection			conn = null;
		PreparedStatement	pstmt = null;
		ResultSet			rslt = null;
		StringBuffer		sb = new StringBuffer();
		int					idx = 0, qstnSeq = 0;

		try {
			conn = connCtxt.getConnection();

			if ("ins".equals(opForm.getCmd())) {
				// Assumes question numbers run 1..n with no gaps, which the "del" branch keeps
				// true. For example, with 3 questions the new one gets 4.
				qstnSeq = getReqQstnCnt(opForm.getCmntId(), connCtxt) + 1; // 질문개수

				sb.append("INSERT INTO cmnt_reg_qstn");
				sb.append(" (cmnt_id, qstn_seq, answ_seq, qstn_type, contents) VALUES (?,?,?,?,?)");
				pstmt = conn.prepareStatement(sb.toString());

				idx = 0;
				pstmt.setString(++idx, opForm.getCmntId());
				pstmt.setInt(++idx, qstnSeq);
				pstmt.setInt(++idx, 0);
				pstmt.setString(++idx, opForm.getQstnType());
				pstmt.setString(++idx, opForm.getQstnCntt());

				pstmt.executeUpdate();
				pstmt.close();

				if ("A".equals(opForm.getQstnType()) && !ValidateUtil.isEmpty(opForm.getAnswCntt())) {
					// 보기는 "[[SEP]]" 문자열로 구분
					String[] answArr = opForm.getAnswCntt().split(Pattern.quote("[[SEP]]"));

					if (answArr.length > 0) {
						sb.setLength(0);
						sb.append("INSERT INTO cmnt_reg_qstn");
						sb.append(" (cmnt_id, qstn_seq, answ_seq, qstn_type, contents) VALUES (?,?,?,'A',?)");
						pstmt = conn.prepareStatement(sb.toString());

						// Empty pieces are skipped without using a number. For example,
						// "a[[SEP]][[SEP]]b" stores choices 1 and 2.
						int answSeq = 0;

						for (String answCntt : answArr) {
							if (!ValidateUtil.isEmpty(answCntt)) {
								idx = 0;

								pstmt.setString(++idx, opForm.getCmntId());
								pstmt.setInt(++idx, qstnSeq);
								pstmt.setInt(++idx, ++answSeq);
								pstmt.setString(++idx, answCntt);

								pstmt.executeUpdate();
							}
						}
						pstmt.close();
					}
				}
			} else if ("del".equals(opForm.getCmd())) {
				int qstnSeq2Del = opForm.getQstnSeq();

				// Deletes the question row and all of its choice rows, because they share the same
				// qstn_seq.
				pstmt = conn.prepareStatement("DELETE FROM cmnt_reg_qstn WHERE cmnt_id=? AND qstn_seq=?");

				idx = 0;
				pstmt.setString(++idx, opForm.getCmntId());
				pstmt.setInt(++idx, qstnSeq2Del);
				pstmt.executeUpdate();
				pstmt.close();

				idx = 0;
				// Closes the gap so numbering stays 1..n. For example, deleting 2 from 1..4 turns
				// 3 and 4 into 2 and 3.
				pstmt = conn.prepareStatement("UPDATE cmnt_reg_qstn SET qstn_seq=qstn_seq-1 WHERE cmnt_id=? AND qstn_seq>?");
				pstmt.setString(++idx, opForm.getCmntId());
				pstmt.setInt(++idx, qstnSeq2Del);
				pstmt.executeUpdate();
				pstmt.close();
			}
		} catch (Exception ex) {
			if (log.isErrorEnabled()) log.error("SysopDAO.setCmntRegQstn()", ex);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
		if (log.isInfoEnabled()) log.info("END::SysopDAO.setCmntRegQstn()");
	}

	
	/**
	 * Counts questions only. Choice rows are excluded by answ_seq=0.
	 */
	public int getReqQstnCnt( String cmntId, ConnectionContext connCtxt ) throws BaseException {
		if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.getReqQstnCnt()");
		Connection			conn = null;
		PreparedStatement	pstmt = null;
		ResultSet			rslt = null;
		int					qstnCnt = 0;

		try {
			conn = connCtxt.getConnection();

			pstmt = conn.prepareStatement("SELECT COUNT(cmnt_id) FROM cmnt_reg_qstn WHERE cmnt_id=? AND answ_seq=0");
			pstmt.setString(1, cmntId);
			rslt = pstmt.executeQuery();
			if (rslt.next()) {
				qstnCnt = rslt.getInt(1);
			}
		} catch (Exception ex) {
			if (log.isErrorEnabled()) log.error("SysopDAO.getReqQstnCnt()", ex);
			throw new BaseException("mm.error.sql.problem");
		}
		finally {
			close(rslt);
			close(pstmt);
		}
		if (log.isInfoEnabled()) log.info("END::SysopDAO.getReqQstnCnt()");

		return qstnCnt;
	}


	/**
	 * Updates the cafe's cmnt_limit row if one exists and inserts one otherwise. The update path
	 * reads limitAge, limitTerm and limitQstn. The insert path uses the age and date fields as
	 * given.
	 */
	public void setCmntLimit( SysopForm opForm, ConnectionContext connCtxt ) throws BaseException {
		if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.setCmntLimit()");
		Connection			conn = null;
		PreparedStatement	pstmt = null;
		ResultSet			rslt = null;
		StringBuffer		sb = new StringBuffer();
		boolean				isLimitExist = false;
		int					idx = 0;

		try {
			conn = connCtxt.getConnection();

			pstmt = conn.prepareStatement("SELECT COUNT(cmnt_id) FROM cmnt_limit WHERE cmnt_id=?");
			pstmt.setString(1, opForm.getCmntId());
			rslt = pstmt.executeQuery();
			// COUNT always returns one row, so existence depends on the value rather than on
			// next().
			if (rslt.next() && rslt.getInt(1) > 0) {
				isLimitExist = true;
			}

			if (isLimitExist) { // Update
				sb.append("UPDATE cmnt_limit");
				sb.append(" SET limit_yns=?, age_bgn_yyyy=?, age_end_yyyy=?, loc_code=?, major_code=?, cllg_code=?,");
				sb.append(" org_code=?, deny_bgn_ymd=TO_DATE(?,'YYYYMMDD'), deny_end_ymd=TO_DATE(?,'YYYYMMDD'), reg_quiz_qstn=?, reg_quiz_answ=?");
				sb.append(" WHERE cmnt_id=?");
				pstmt = conn.prepareStatement(sb.toString());

				// limitYns
				idx = 0;
				pstmt.setString(++idx, opForm.getLimitYns());
				// limitAge
				if ("A".equals(opForm.getLimitAge())) {
					pstmt.setString(++idx, opForm.getAgeBgnYyyyA());
					pstmt.setNull(++idx, java.sql.Types.VARCHAR);
				} else if ("B".equals(opForm.getLimitAge())) {
					pstmt.setString(++idx, opForm.getAgeBgnYyyyB());
					pstmt.setNull(++idx, java.sql.Types.VARCHAR);
				} else if ("N".equals(opForm.getLimitAge())) {
					pstmt.setNull(++idx, java.sql.Types.VARCHAR);
					pstmt.setNull(++idx, java.sql.Types.VARCHAR);
				} else {
					pstmt.setString(++idx, opForm.getAgeBgnYyyy());
					pstmt.setString(++idx, opForm.getAgeEndYyyy());
				}

				// locCode, majorCode, cllgCode, orgCode
				pstmt.setString(++idx, opForm.getLocCode());
				pstmt.setString(++idx, opForm.getMajorCode());
				pstmt.setString(++idx, opForm.getCllgCode());
				pstmt.setString(++idx, opForm.getOrgCode());

				// limitTerm
				if ("N".equals(opForm.getLimitTerm())) {
					pstmt.setNull(++idx, java.sql.Types.VARCHAR);
					pstmt.setNull(++idx, java.sql.Types.VARCHAR);
				} else if ("Y".equals(opForm.getLimitTerm())) {
					// Non-digits are stripped before formatting, so separators such as '-' are
					// removed. The result must match the 'YYYYMMDD' mask of TO_DATE.
					pstmt.setString(++idx, FormatUtil.string2DateF(FormatUtil.discardNonNum(opForm.getDenyBgnYmd()), "yyyyMMdd"));
					pstmt.setString(++idx, FormatUtil.string2DateF(FormatUtil.discardNonNum(opForm.getDenyEndYmd()), "yyyyMMdd"));
				}

				// limitQuiz
				if ("N".equals(opForm.getLimitQuiz())) {
					pstmt.setNull(++idx, java.sql.Types.VARCHAR);
					pstmt.setNull(++idx, java.sql.Types.VARCHAR);
				} else if ("Y".equals(opForm.getLimitQuiz())) {
					pstmt.setString(++idx, opForm.getRegQuizQstn());
					pstmt.setString(++idx, opForm.getRegQuizAnsw());
				}

				pstmt.setString(++idx, opForm.getCmntId());

				pstmt.executeUpdate();
				pstmt.close();

				// 가입질문 없음
				if ("N".equals(opForm.getLimitQstn())) {
					// 삭제 시 뒤 질문들의 순번이 당겨지므로 마지막 질문부터 삭제
					pstmt = conn.prepareStatement("SELECT qstn_seq FROM cmnt_reg_qstn WHERE cmnt_id=? AND answ_seq=0 ORDER BY qstn_seq DESC");
					pstmt.setString(1, opForm.getCmntId());
					for (rslt = pstmt.executeQuery(); rslt.next(); ) {
						// This overwrites the caller's form, so its command is left as "del" and
						// its question number as the last one deleted.
						opForm.setCmd("del");
						opForm.setQstnSeq(rslt.getInt(1));
						// Runs on the same ConnectionContext while this result set is still open.
						setCmntRegQstn(opForm, connCtxt);
					}
				}
			} else { // Insert

				sb.append("INSERT INTO cmnt_limit");
				sb.append("   ( cmnt_id, limit_yns, age_bgn_yyyy, age_end_yyyy, loc_code, major_code, cllg_code,");
				sb.append(" org_code, deny_bgn_ymd, deny_end_ymd, reg_quiz_qstn, reg_quiz_answ )");
				sb.append(" VALUES ( ?,?,?,?,?,?,?,?,TO_DATE(?,'YYYYMMDD'),TO_DATE(?,'YYYYMMDD'),?,? )");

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
				// Same digit stripping and 'YYYYMMDD' formatting as the update path. Here it is
				// applied regardless of limitTerm.
				pstmt.setString(++idx, FormatUtil.string2DateF(FormatUtil.discardNonNum(opForm.getDenyBgnYmd()), "yyyyMMdd"));
				pstmt.setString(++idx, FormatUtil.string2DateF(FormatUtil.discardNonNum(opForm.getDenyEndYmd()), "yyyyMMdd"));

				if ("N".equals(opForm.getLimitQuiz())) {
					pstmt.setNull(++idx, java.sql.Types.VARCHAR);
					pstmt.setNull(++idx, java.sql.Types.VARCHAR);
				} else if ("Y".equals(opForm.getLimitQuiz())) {
					pstmt.setString(++idx, opForm.getRegQuizQstn());
					pstmt.setString(++idx, opForm.getRegQuizAnsw());
				}

				pstmt.executeUpdate();
			}
		} catch (Exception ex) {
			if (log.isErrorEnabled()) log.error("SysopDAO.setCmntLimit()", ex);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
		if (log.isInfoEnabled()) log.info("END::SysopDAO.setCmntLimit()");
	}
}
