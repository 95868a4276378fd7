/*
 * Reads and writes a community's operator settings and lists in MySQL: join restrictions in
 * cmnt_limit, paged member lists filtered by state and grade, a poster picker list, the day's
 * activity counts, and decoration and skin lists. Every method takes its Connection from the
 * ConnectionContext and uses prepared statements. Each closes its last ResultSet and statement in
 * finally through the inherited close helpers but leaves the connection open. Any exception is
 * logged and replaced by a BaseException with the key "mm.error.sql.problem". SysopForm carries
 * both the inputs and several outputs, such as totalSize, resultSize, page defaults and the today
 * counts, so callers read results back from the form.
 */
package com.nortedor.encola.cafe.dao.spi;

import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.util.FormatUtil;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.enboard.vo.CodebaseVO;
import com.nortedor.encola.cafe.dao.AbstractSysopDAO;
import com.nortedor.encola.cafe.form.SysopForm;
import com.nortedor.encola.common.util.PageUtil;
import com.nortedor.encola.common.vo.CmntMmbrVO;
import com.nortedor.encola.common.vo.DecoInfoVO;
import com.nortedor.enview.components.dao.ConnectionContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * MySQL flavour of AbstractSysopDAO; sysDateSql and close(...) are not declared here and come from
 * the base class.
 */
public class SysopMysql extends AbstractSysopDAO 
{
	/**
	 * Logger is keyed to the runtime class, so a subclass logs under its own name.
	 */
	private Log log = LogFactory.getLog(this.getClass());

	public SysopMysql()
	{
		// Spliced as raw SQL text into the getTodayCnt date comparisons, so "today" is the
		// database server's current date, not the JVM's.
		sysDateSql = "NOW()";
	}

	/**
	 * Creates or updates the single cmnt_limit row for opForm.getCmntId(). A COUNT decides between
	 * UPDATE and INSERT. On the UPDATE path the form's limitAge, limitTerm and limitQuiz flags
	 * choose which values or NULLs are bound. A limitQstn of "N" also deletes the community's
	 * terms rows. On that path opForm's cmd and qstnSeq are overwritten.
	 */
	public void setCmntLimit(SysopForm opForm, ConnectionContext connCtxt) throws BaseException 
	{
		if (log.isInfoEnabled())
			log.info("BEGIN::SysopMysql.setCmntLimit()");
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();
		boolean isLimitExist = false;
		int idx = 0;
				
		try {
			conn = connCtxt.getConnection();

			// COUNT rather than a row fetch: any count above zero takes the update path, so
			// duplicate rows would all be updated together.
			pstmt = conn.prepareStatement("SELECT COUNT(cmnt_id) FROM cmnt_limit WHERE cmnt_id=?");
			pstmt.setString(1, opForm.getCmntId());
			rslt = pstmt.executeQuery();
			if (rslt.next()) {
				if (rslt.getInt(1) > 0) isLimitExist = true;
			}
			// The statement is closed here because the variable is reused below, and finally only
			// closes whichever statement it holds last.
			rslt.close();
			pstmt.close();

			if (isLimitExist) {
				sb.append("UPDATE cmnt_limit");
				// Placeholders in order: 1 limit_yns, 2 and 3 age years, 4 to 7 loc, major, cllg
				// and org codes, 8 and 9 deny dates, 10 and 11 quiz question and answer, 12
				// cmnt_id. The setter calls below must follow exactly this order.
				sb.append(" SET limit_yns=?, age_bgn_yyyy=?, age_end_yyyy=?, loc_code=?, major_code=?, cllg_code=?,");
				sb.append(" org_code=?, deny_bgn_ymd=DATE_FORMAT(?,'%Y%m%d'), deny_end_ymd=DATE_FORMAT(?,'%Y%m%d'), reg_quiz_qstn=?, reg_quiz_answ=?");
				sb.append(" WHERE cmnt_id=?");
				
				pstmt = conn.prepareStatement(sb.toString());
	
				// 가입설정 저장
				idx = 0;
				// idx is pre-incremented, so the first bind is position 1.
				pstmt.setString(++idx, opForm.getLimitYns());

				// limitAge picks the source of positions 2 and 3. "A" binds ageBgnYyyyA with a
				// NULL end, "B" binds ageBgnYyyyB with a NULL end, and "N" binds two NULLs. Any
				// other value, null included, binds ageBgnYyyy and ageEndYyyy. Every branch binds
				// exactly two values, which keeps idx at 3 afterwards so the code fields land on
				// positions 4 to 7.
				if ("A".equals(opForm.getLimitAge())) {
					pstmt.setString(++idx, opForm.getAgeBgnYyyyA());
					pstmt.setNull(++idx, Types.VARCHAR);
				} else if ("B".equals(opForm.getLimitAge())) { 
					pstmt.setString(++idx, opForm.getAgeBgnYyyyB());
					pstmt.setNull(++idx, Types.VARCHAR);
				} else if ("N".equals(opForm.getLimitAge())) {
					pstmt.setNull(++idx, Types.VARCHAR);
					pstmt.setNull(++idx, Types.VARCHAR);
				} else {
					pstmt.setString(++idx, opForm.getAgeBgnYyyy());
					pstmt.setString(++idx, opForm.getAgeEndYyyy());
				}
	
				pstmt.setString(++idx, opForm.getLocCode());
				pstmt.setString(++idx, opForm.getMajorCode());
				pstmt.setString(++idx, opForm.getCllgCode());
				pstmt.setString(++idx, opForm.getOrgCode()); 

				// With limitTerm "Y" each date is reduced to its digits by discardNonNum and then
				// formatted as yyyyMMdd, so input with separators still reaches DATE_FORMAT in a
				// plain digit form. "N" stores NULL for both dates.
				if ("N".equals(opForm.getLimitTerm())) {
					pstmt.setNull(++idx, Types.VARCHAR);
					pstmt.setNull(++idx, Types.VARCHAR);
				} else if ("Y".equals(opForm.getLimitTerm())) { 
					pstmt.setString(++idx, FormatUtil.string2DateF(FormatUtil.discardNonNum(opForm.getDenyBgnYmd()), "yyyyMMdd"));
					pstmt.setString(++idx, FormatUtil.string2DateF(FormatUtil.discardNonNum(opForm.getDenyEndYmd()), "yyyyMMdd"));
				}

				// Quiz question and answer fill positions 10 and 11. "N" clears both to NULL.
				if ("N".equals(opForm.getLimitQuiz())) {
					pstmt.setNull(++idx, Types.VARCHAR);
					pstmt.setNull(++idx, Types.VARCHAR);
				} else if ("Y".equals(opForm.getLimitQuiz())) { 
					pstmt.setString(++idx, opForm.getRegQuizQstn());
					pstmt.setString(++idx, opForm.getRegQuizAnsw());
				}
 
				// cmnt_id is the last placeholder (12), matching the WHERE clause.
				pstmt.setString(++idx, opForm.getCmntId());

				pstmt.executeUpdate();
				pstmt.close();

				// 약관(cmnt_reg_qstn) 일괄삭제(answ_seq가 0일때는 약관)
				if ("N".equals(opForm.getLimitQstn())) {
					// For each matching qstn_seq, the form is set to cmd "del" with that sequence
					// and handed to setCmntRegQstn with the same connection context. Rows are
					// therefore removed one by one while this result set is still being read. The
					// form keeps cmd "del" and the last qstnSeq after the loop.
					pstmt = conn.prepareStatement("SELECT qstn_seq FROM cmnt_reg_qstn WHERE cmnt_id=? AND answ_seq=0");
					pstmt.setString(1, opForm.getCmntId());
					rslt = pstmt.executeQuery();
					while (rslt.next()) {
						opForm.setCmd("del");
						opForm.setQstnSeq(rslt.getInt(1));
						this.setCmntRegQstn(opForm, connCtxt);
					}
				}
			} else {
				// INSERT binds 12 values with cmnt_id first. Unlike the UPDATE path, the age years
				// always come from ageBgnYyyy and ageEndYyyy, and the deny dates are always
				// normalized, whatever limitAge and limitTerm hold.
				sb.append("INSERT INTO cmnt_limit");
				sb.append("   ( cmnt_id, limit_yns, age_bgn_yyyy, age_end_yyyy, loc_code, major_code, cllg_code,");
				sb.append(" org_code, deny_bgn_ymd, deny_end_ymd, reg_quiz_qstn, reg_quiz_answ )");
				sb.append(" VALUES ( ?,?,?,?,?,?,?,?,DATE_FORMAT(?,'%Y%m%d'),DATE_FORMAT(?,'%Y%m%d'),?,? )");

				pstmt = conn.prepareStatement(sb.toString());
	
				// 가입설정 저장
				idx = 0;
				pstmt.setString(++idx, opForm.getCmntId());
				pstmt.setString(++idx, opForm.getLimitYns());
				pstmt.setString(++idx, opForm.getAgeBgnYyyy());
				pstmt.setString(++idx, opForm.getAgeEndYyyy());
				pstmt.setString(++idx, opForm.getLocCode());
				pstmt.setString(++idx, opForm.getMajorCode());
				pstmt.setString(++idx, opForm.getCllgCode());
				pstmt.setString(++idx, opForm.getOrgCode());
				pstmt.setString(++idx, FormatUtil.string2DateF(FormatUtil.discardNonNum(opForm.getDenyBgnYmd()), "yyyyMMdd"));
				pstmt.setString(++idx, FormatUtil.string2DateF(FormatUtil.discardNonNum(opForm.getDenyEndYmd()), "yyyyMMdd"));
	
				// Quiz values fill positions 11 and 12 here, one later than in the UPDATE because
				// cmnt_id leads.
				if ("N".equals(opForm.getLimitQuiz())) {
					pstmt.setNull(++idx, Types.VARCHAR);
					pstmt.setNull(++idx, Types.VARCHAR);
				} else if ("Y".equals(opForm.getLimitQuiz())) { 
					pstmt.setString(++idx, opForm.getRegQuizQstn());
					pstmt.setString(++idx, opForm.getRegQuizAnsw());
				}
	
				pstmt.executeUpdate();
			}
		} catch (Exception e) {
			// Any failure, including a SQLException or a date formatting error, is logged with its
			// stack trace and replaced by a BaseException carrying only the message key.
			if (log.isErrorEnabled())
				log.error("SysopMysql.setCmntLimit()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			// Only the last result set and statement are closed here. The connection stays with
			// connCtxt.
			close(rslt);
			close(pstmt);
		}
		
		if (log.isInfoEnabled())
			log.info("END::SysopMysql.setCmntLimit()");
	}

	// 멤버관리 리스트 조회
	public List getSysopMmbrList(SysopForm opForm, ConnectionContext connCtxt) throws BaseException 
	{
		// Runs a count query and then a paged list query built from the same FROM and WHERE parts.
		// cmd chooses the member population: "all" and "gup" take state_flag '20', optionally
		// narrowed to one grade. "inv" and "rsgn" take a fixed list of states or one chosen state.
		// "gup" also keeps only members whose visit, post and memo counts reach the cmnt_grdup
		// thresholds for their grade. totalSize and resultSize are written to the form.
		log.info("BEGIN::SysopMysql.getSysopMmbrList()");
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		ArrayList mmbrList = new ArrayList();
		StringBuffer sb = new StringBuffer();
		
		try {
			conn = connCtxt.getConnection();
			
			// sbFrom is shared by both queries. The security_principal join is appended only after
			// the count has run, so the count does not require a matching group row.
			StringBuffer sbFrom = new StringBuffer();
			sbFrom.append(" cmnt_mmbr a");
			sbFrom.append(" JOIN userpass b ON b.user_id=a.user_id");

			StringBuffer sbWhere = new StringBuffer();
			// Collects bind values in the same order as their ? markers in sbWhere, so both
			// queries can bind them with one loop after cmnt_id.
			List<String> whereParams = new ArrayList<>();
			//	검색조건 처리
			if (ValidateUtil.isEmpty(opForm.getSrchKey()) == false) {
				// 검색형태 A:닉네임 I:ID N:이름 
				if ("A".equals(opForm.getSrchType())) {
					sbWhere.append(" AND a.user_nick LIKE ?");
					whereParams.add(opForm.getSrchKey() + "%");
				} else if ("I".equals(opForm.getSrchType())) {
					sbWhere.append(" AND a.user_id LIKE ?");
					whereParams.add(opForm.getSrchKey() + "%");
				} else if ("N".equals(opForm.getSrchType())) {
					sbWhere.append(" AND b.nm_kor LIKE ?");
					whereParams.add(opForm.getSrchKey() + "%");
				}
	 		}

			// An unrecognized cmd adds no state condition, so every member of the community is
			// counted and listed.
			if ("all".equals(opForm.getCmd())) {
				// An empty grade or "ALL" means no grade filter. Otherwise the grade is bound as
				// an extra parameter after the state condition.
				if ( !(ValidateUtil.isEmpty(opForm.getSrchGrd())) && !("ALL".equals(opForm.getSrchGrd()))) {
					sbWhere.append(" AND a.state_flag='20' AND a.mmbr_grd=?");	// 정회원이면서
					whereParams.add(opForm.getSrchGrd());
				} else {
					sbWhere.append(" AND a.state_flag='20'");
				}
			} else if ("gup".equals(opForm.getCmd())) {
				if ( !(ValidateUtil.isEmpty(opForm.getSrchGrd())) && !("ALL".equals(opForm.getSrchGrd()))) {
					sbWhere.append(" AND a.state_flag='20' AND a.mmbr_grd=?");
					whereParams.add(opForm.getSrchGrd());
				} else {
					sbWhere.append(" AND a.state_flag='20'");	// 정회원만
				}
			} else if ("inv".equals(opForm.getCmd())) {
				// An explicit srchState other than "ALL" replaces the fixed state list with that
				// single value.
				if ( !(ValidateUtil.isEmpty(opForm.getSrchState())) && !("ALL".equals(opForm.getSrchState()))) { 
					sbWhere.append(" AND a.state_flag=?");	// 초청신청중이면서
					whereParams.add(opForm.getSrchState());
				} else {
					sbWhere.append(" AND (a.state_flag IN ('10','12','21','22','23'))");	
				}
			} else if ("rsgn".equals(opForm.getCmd())) {
				if ( !(ValidateUtil.isEmpty(opForm.getSrchState())) && !("ALL".equals(opForm.getSrchState()))) { 
					sbWhere.append(" AND a.state_flag=?");
					whereParams.add(opForm.getSrchState());
				} else {
					sbWhere.append(" AND (a.state_flag IN ('40','50','51'))");
				}
			}
			
			// For "gup" the count wraps a subquery that computes per-member visit_cnt, bltn_cnt
			// and memo_cnt. Posts and memos are counted on board ids that start with the community
			// id. The outer query joins cmnt_grdup on the grade path and keeps rows that meet
			// every threshold, with NVL treating a missing threshold as 0.
			if ("gup".equals(opForm.getCmd())) {
				sb.append("SELECT COUNT(r0.cmnt_id) FROM ( ");
				sb.append("SELECT a.cmnt_id, a.mmbr_grd");
				sb.append(", visit_cnt");
				sb.append(", (SELECT COUNT(board_id) FROM bltn_cafe e WHERE e.board_id LIKE ? AND e.user_id=a.user_id) bltn_cnt");
				sb.append(", (SELECT COUNT(board_id) FROM bltn_cafe_memo f WHERE f.board_id LIKE ? AND f.user_id=a.user_id) memo_cnt");
			} else {
				sb.append("SELECT count(a.cmnt_id)");
			}
			sb.append(" FROM");
			sb.append(sbFrom.toString());
			sb.append(" WHERE a.cmnt_id=?");
			sb.append(sbWhere.toString()); 
			if ("gup".equals(opForm.getCmd())) {
				sb.append(") r0 JOIN cmnt_grdup gup ON gup.grade_cd='/'||r0.cmnt_id||'/'||r0.mmbr_grd");
				sb.append(" WHERE r0.visit_cnt >= NVL(gup.visit_cnt,0) AND r0.bltn_cnt >= NVL(gup.bltn_cnt,0) AND r0.memo_cnt >= NVL(gup.memo_cnt,0)");
			}

			pstmt = conn.prepareStatement(sb.toString());	
			int idx = 0;
			// Bind order mirrors the SQL text: the two LIKE patterns of the "gup" subqueries, then
			// cmnt_id, then whereParams. Reordering the SQL requires reordering these binds.
			if ("gup".equals(opForm.getCmd())) {
				pstmt.setString(++idx, opForm.getCmntId() + "%");
				pstmt.setString(++idx, opForm.getCmntId() + "%");
			}
			pstmt.setString(++idx, opForm.getCmntId());
			for (String param : whereParams) {
				pstmt.setString(++idx, param);
			}

			rslt = pstmt.executeQuery();
			if (rslt.next()) opForm.setTotalSize(rslt.getInt(1));
			
			rslt.close();
			pstmt.close();

			// With no rows the method returns early, before page defaults are applied and before
			// resultSize is set.
			if (opForm.getTotalSize() == 0) return mmbrList;

			// 페이지 기본값 지정
			if (opForm.getPageNo() == 0)    opForm.setPageNo(1);
			// Defaults are page 1 and size 10, and offset = pageSize * (pageNo - 1), so page 3 of
			// size 10 starts at offset 20. With act "listAll" the limit becomes totalSize and the
			// offset 0, returning every counted row.
			if (opForm.getPageSize() == 0)  opForm.setPageSize(10);
			int limit = opForm.getPageSize();
			int offset = opForm.getPageSize() * (opForm.getPageNo()-1);
			if ("listAll".equals(opForm.getAct())) {
				limit = opForm.getTotalSize();
				offset = 0;
			}

			// 엔올라 그룹 INNER JOIN
			sbFrom.append(" JOIN security_principal c ON c.principal_type='g' AND c.short_path='/'||a.cmnt_id||'/'||a.mmbr_grd");
			
			// 정렬
			if (!ValidateUtil.isEmpty(opForm.getSortColumn()) && !opForm.getSortColumn().matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?")) throw new BaseException("mm.error.sql.problem");
			// sortColumn must be an identifier or table.column, and sortMethod must be ASC or DESC
			// in any case. Both are spliced into ORDER BY as text rather than bound, so any other
			// value stops the method with a BaseException before the list query is built.
			if (!ValidateUtil.isEmpty(opForm.getSortMethod()) && !opForm.getSortMethod().trim().matches("(?i)ASC|DESC")) throw new BaseException("mm.error.sql.problem");
			sb.setLength(0);
			// In "gup" the sort applies to the outer r0 result, so an "a." prefix is removed and
			// "r0." is added: "a.user_nick" becomes "r0.user_nick". The stripped column is written
			// back to opForm, so callers see it without the prefix. The default sort is
			// r0.reg_datim DESC.
			if ("gup".equals(opForm.getCmd())) {
				if (!ValidateUtil.isEmpty(opForm.getSortColumn()) && opForm.getSortColumn().startsWith("a.")) 
					opForm.setSortColumn(opForm.getSortColumn().substring(2));
				sb.append(" ORDER BY "
					+ (ValidateUtil.isEmpty(opForm.getSortColumn()) ? "r0.reg_datim" : "r0." + opForm.getSortColumn())
					+ (ValidateUtil.isEmpty(opForm.getSortMethod()) ? " DESC" : " " + opForm.getSortMethod()));
			} else if ("visit_cnt".equals(opForm.getSortColumn()) || "bltn_cnt".equals(opForm.getSortColumn()) || "memo_cnt".equals(opForm.getSortColumn())) {
				// When sorting by a computed column outside "gup", the list query is wrapped as r0
				// below, so the alias can be ordered as "r0." plus the column.
				sb.append(" ORDER BY "
					+ (ValidateUtil.isEmpty(opForm.getSortColumn()) ? "r0.reg_datim" : "r0." + opForm.getSortColumn())
					+ (ValidateUtil.isEmpty(opForm.getSortMethod()) ? " DESC" : " " + opForm.getSortMethod()));
			} else {
				// Otherwise the validated column is used as given, for example "a.user_id". The
				// defaults are a.reg_datim and DESC when the column or method is empty.
				sb.append(" ORDER BY "
					+ (ValidateUtil.isEmpty(opForm.getSortColumn()) ? "a.reg_datim" : opForm.getSortColumn())
					+ (ValidateUtil.isEmpty(opForm.getSortMethod()) ? " DESC" : " " + opForm.getSortMethod()));
			}
			// The ORDER BY text is kept separately because sb is cleared next to build the SELECT.
			String order = sb.toString();
			
			// SQL 수행
			sb.setLength(0);
			// These three branches must match the three closing branches after the WHERE clause:
			// "gup" and computed-column sorts open "SELECT r0.* FROM (", and the plain case does
			// not.
			if ("gup".equals(opForm.getCmd())) {
				sb.append(" SELECT r0.* FROM ( ");
				sb.append(" SELECT");
			} else if ("visit_cnt".equals(opForm.getSortColumn()) || "bltn_cnt".equals(opForm.getSortColumn()) || "memo_cnt".equals(opForm.getSortColumn())) {
				sb.append(" SELECT r0.* FROM ( ");
				sb.append(" SELECT");
			} else {
				sb.append(" SELECT ");
			}
			sb.append(" a.cmnt_id, a.user_id, b.nm_kor, a.user_nick, a.mmbr_grd, c.principal_name, a.state_flag, a.reg_datim, a.last_access");
			// bltn_cnt is selected only for "all" and "gup", memo_cnt only for "gup", and the
			// state columns only for "rsgn". The row mapping below reads each column under the
			// same condition, since reading an unselected column throws.
			if ("all".equals(opForm.getCmd()) || "gup".equals(opForm.getCmd())) {
				sb.append(", a.visit_cnt");
				sb.append(", (SELECT COUNT(board_id) FROM bltn_cafe e WHERE e.board_id LIKE ? AND e.user_id=a.user_id) bltn_cnt");
			}
			if ("gup".equals(opForm.getCmd())) {
				sb.append(", (SELECT COUNT(board_id) FROM bltn_cafe_memo f WHERE f.board_id LIKE ? AND f.user_id=a.user_id) memo_cnt");
			}
			if ("rsgn".equals(opForm.getCmd())) {	// 탈퇴 사유 코드,메시지 추가
				sb.append(", a.state_code, a.state_desc, a.state_datim");
			}
			// The list uses the extended sbFrom, so principal_name supplies the grade name.
			// Because this is an inner join, a member without a matching group row is counted in
			// totalSize but does not appear in the list.
			sb.append(" FROM" + sbFrom.toString());
			sb.append(" WHERE a.cmnt_id=?" + sbWhere.toString());
			// "gup" repeats the threshold filter of the count query, so the list pages through the
			// same set the total describes.
			if ("gup".equals(opForm.getCmd())) {
				sb.append(" ) r0 JOIN cmnt_grdup gup ON gup.grade_cd='/'||r0.cmnt_id||'/'||r0.mmbr_grd");
				sb.append(" WHERE r0.visit_cnt >= NVL(gup.visit_cnt,0) AND r0.bltn_cnt >= NVL(gup.bltn_cnt,0) AND r0.memo_cnt >= NVL(gup.memo_cnt,0)");
			} else if ("visit_cnt".equals(opForm.getSortColumn()) || "bltn_cnt".equals(opForm.getSortColumn()) || "memo_cnt".equals(opForm.getSortColumn())) {
				sb.append(") r0 ");
			}
			sb.append(order);
			sb.append(" LIMIT ? OFFSET ? ");

			pstmt = conn.prepareStatement(sb.toString());	
			idx = 0;
			// List bind order: post pattern, memo pattern (gup only), cmnt_id, whereParams, limit,
			// offset. For "gup" with a name search and grade "ALL", positions are 1 and 2
			// patterns, 3 cmnt_id, 4 name, 5 limit, 6 offset.
			if ("all".equals(opForm.getCmd()) || "gup".equals(opForm.getCmd())) {
				pstmt.setString(++idx, opForm.getCmntId() + "%");
			}
			if ("gup".equals(opForm.getCmd())) {
				pstmt.setString(++idx, opForm.getCmntId() + "%");
			}
			pstmt.setString(++idx, opForm.getCmntId());
			for (String param : whereParams) {
				pstmt.setString(++idx, param);
			}
			pstmt.setInt(++idx, limit);
			pstmt.setInt(++idx, offset);

			// Counts only the rows on this page and is stored as resultSize after the loop.
			int resultSize = 0;
			rslt = pstmt.executeQuery();
			CmntMmbrVO mmbrVO = null;
			while (rslt.next()) {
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

				if ("all".equals(opForm.getCmd()) || "gup".equals(opForm.getCmd())) {
					mmbrVO.setVisitCnt(rslt.getInt("visit_cnt"));
					mmbrVO.setBltnCnt(rslt.getInt("bltn_cnt"));
				}
				if ("gup".equals(opForm.getCmd())) {
					mmbrVO.setMemoCnt(rslt.getInt("memo_cnt"));
				}
				if ("rsgn".equals(opForm.getCmd())) {
					mmbrVO.setStateCode(rslt.getString("state_code"));
					mmbrVO.setStateDesc(rslt.getString("state_desc"));
					mmbrVO.setStateDatim(rslt.getTimestamp("state_datim"));
				}
				
				// 회원상태
				if ("inv".equals(opForm.getCmd())) {
					// State names are looked up through the form's CDBun code table with
					// getCodeName. "rsgn" also resolves the name of its state code.
					mmbrVO.setStateFlagNm(opForm.getCDBun().getCodeName("CO", "907", mmbrVO.getStateFlag()));
				} else if ("rsgn".equals(opForm.getCmd())) {
					mmbrVO.setStateFlagNm(opForm.getCDBun().getCodeName("CO", "907", mmbrVO.getStateFlag()));
					mmbrVO.setStateCodeNm(opForm.getCDBun().getCodeName("CO", "925", mmbrVO.getStateCode()));
				}
				mmbrList.add(mmbrVO);
			}
			opForm.setResultSize(resultSize);
		} catch (Exception e) {
			log.error("SysopMysql.getSysopMmbrList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		log.info("END::SysopMysql.getSysopMmbrList()");
		return mmbrList;
	}

	// 게시자 목록 조회
	public List getBoardSysopMmbrList(SysopForm opForm, ConnectionContext connCtxt) throws BaseException 
	{
		// Returns one page of members with state_flag '20' as CodebaseVO pairs, code holding
		// user_id and codeName holding user_nick, ordered by nickname. totalSize is set from a
		// count built with the same conditions. Unlike getSysopMmbrList there is no early return
		// when the total is zero.
		log.info("BEGIN::SysopMysql.getBoardSysopMmbrList()");
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();
		List mmbrList = new ArrayList();
		int idx = 0;

		// 페이지 기본값 지정
		if (opForm.getPageNo() == 0)    opForm.setPageNo(1);
		// Page defaults are applied before the try block, with a default page size of 5, so page 2
		// starts at offset 5.
		if (opForm.getPageSize() == 0)  opForm.setPageSize(5);		// page size를 지정
		int limit = opForm.getPageSize();
		int offset = opForm.getPageSize() * (opForm.getPageNo()-1);

		try {
			conn = connCtxt.getConnection();

			// Total count를 가져온다.
			sb.append("SELECT COUNT(user_id)");
			sb.append(" FROM cmnt_mmbr");
			sb.append(" WHERE cmnt_id=?");
			// The user id and nickname filters are substring matches: a value "lee" binds "%lee%".
			// Conditions are appended and bound in the same order in both queries, which must stay
			// identical.
			if (ValidateUtil.isEmpty(opForm.getSrchUserId()) == false) {
				sb.append(" AND user_id LIKE ?"); 
			}
			if (ValidateUtil.isEmpty(opForm.getSrchUserNick()) == false) {
				sb.append(" AND user_nick LIKE ?"); 
			}
			sb.append(" AND state_flag='20'");
			
			pstmt = conn.prepareStatement(sb.toString());
			idx = 0;
			pstmt.setString(++idx, opForm.getCmntId());
			if (ValidateUtil.isEmpty(opForm.getSrchUserId()) == false) {
				pstmt.setString(++idx, "%" + opForm.getSrchUserId() + "%");
			}
			if (ValidateUtil.isEmpty(opForm.getSrchUserNick()) == false) {
				pstmt.setString(++idx, "%" + opForm.getSrchUserNick() + "%");
			}

			rslt = pstmt.executeQuery();
			if (rslt.next()) opForm.setTotalSize(rslt.getInt(1));
			
			rslt.close();
			pstmt.close();
			
			// 목록 조회
			sb.setLength(0);
			sb.append("  SELECT user_id, user_nick");
			sb.append(" FROM cmnt_mmbr");
			sb.append(" WHERE cmnt_id=?");
			if (ValidateUtil.isEmpty(opForm.getSrchUserId()) == false) {
				sb.append(" AND user_id LIKE ?"); 
			}
			if (ValidateUtil.isEmpty(opForm.getSrchUserNick()) == false) {
				sb.append(" AND user_nick LIKE ?"); 
			}
			sb.append(" AND state_flag='20'");
			sb.append(" ORDER BY user_nick");
			sb.append(" LIMIT ? OFFSET ?");

			pstmt = conn.prepareStatement(sb.toString());	
			idx = 0;
			pstmt.setString(++idx, opForm.getCmntId());
			if (ValidateUtil.isEmpty(opForm.getSrchUserId()) == false) {
				pstmt.setString(++idx, "%" + opForm.getSrchUserId() + "%");
			}
			if (ValidateUtil.isEmpty(opForm.getSrchUserNick()) == false) {
				pstmt.setString(++idx, "%" + opForm.getSrchUserNick() + "%");
			}
			pstmt.setInt(++idx, limit);
			pstmt.setInt(++idx, offset);

			rslt = pstmt.executeQuery();
			// idx is reused as the column index and reset after each row, so code always reads
			// column 1 and codeName column 2.
			idx = 0;
			while (rslt.next()) {
				CodebaseVO cdVO = new CodebaseVO();
				cdVO.setCode(rslt.getString(++idx));
				cdVO.setCodeName(rslt.getString(++idx));

				mmbrList.add(cdVO);
				idx = 0;
			}
		} catch (Exception e) {
			log.error("SysopMysql.getBoardSysopMmbrList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		log.info("END::SysopMysql.getBoardSysopMmbrList()");
		return mmbrList;
	}

	// 오늘 카운팅
	public SysopForm getTodayCnt(SysopForm opForm, ConnectionContext connCtxt) throws BaseException 
	{
		// Fills four of the day's figures into opForm and returns the same form object: visitors,
		// new registrations, and posts plus memos. Each query compares a timestamp column and
		// sysDateSql as yyyyMMdd strings, so any time on the current calendar day matches.
		if (log.isInfoEnabled())
			log.info("BEGIN::SysopMysql.getTodayCnt()");
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();
		
		try {
			conn = connCtxt.getConnection();

 			// 오늘 방문회원
			sb.append("SELECT COUNT(user_id) FROM cmnt_mmbr");
			sb.append(" WHERE cmnt_id=? AND state_flag='20'");
			sb.append(" AND DATE_FORMAT(last_access, '%Y%m%d')=DATE_FORMAT("+sysDateSql+", '%Y%m%d')");

			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, opForm.getCmntId());
			rslt = pstmt.executeQuery();
			if (rslt.next()) opForm.setTodayVisitCnt(rslt.getInt(1));
			
			rslt.close();
			pstmt.close();
			sb.setLength(0);
			
			// 오늘 가입회원
			sb.append("SELECT COUNT(user_id) FROM cmnt_mmbr");
			sb.append(" WHERE cmnt_id=?");
			// regType picks the state counted as registered today: "A" counts '20', "P" or "V"
			// counts '10', and any other value adds no state filter.
			if ("A".equals(opForm.getRegType())) {
				sb.append(" AND state_flag='20'");
			} else if ("P".equals(opForm.getRegType()) || "V".equals(opForm.getRegType())) {
				sb.append(" AND state_flag='10'");
			}
			sb.append(" AND DATE_FORMAT(reg_datim, '%Y%m%d')=DATE_FORMAT("+sysDateSql+", '%Y%m%d')");
			
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, opForm.getCmntId());
			rslt = pstmt.executeQuery();
			if (rslt.next()) opForm.setTodayRegCnt(rslt.getInt(1));
			
			rslt.close();
			pstmt.close();
			sb.setLength(0);
			
			// 금일 게시물수
			sb.append("SELECT COUNT( *) FROM bltn_cafe");
			sb.append(" WHERE board_id LIKE ?");
			sb.append(" AND DATE_FORMAT(upd_datim,'%Y%m%d')=DATE_FORMAT("+ sysDateSql +",'%Y%m%d')");
			pstmt = conn.prepareStatement(sb.toString());
			// Board ids are matched by prefix, so the pattern is the community id followed by "%".
			pstmt.setString(1, opForm.getCmntId() + "%");
			rslt = pstmt.executeQuery();
			if (rslt.next()) opForm.setTodayBltnCnt(rslt.getInt(1));
			
			rslt.close();
			pstmt.close();
			sb.setLength(0);
			
			// 금일 쪽지수
			sb.append("SELECT COUNT(*) FROM bltn_cafe_memo");
			sb.append(" WHERE board_id LIKE ?");
			sb.append(" AND DATE_FORMAT(upd_datim,'%Y%m%d')=DATE_FORMAT("+ sysDateSql +",'%Y%m%d')");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, opForm.getCmntId() + "%");
			rslt = pstmt.executeQuery();
			// The memo count is added onto todayBltnCnt, so that field ends up holding posts and
			// memos together. This statement and result set are left for finally to close.
			if (rslt.next()) opForm.setTodayBltnCnt(opForm.getTodayBltnCnt()+rslt.getInt(1));
			
		} catch (Exception e) {
			if (log.isErrorEnabled())
				log.error("SysopMysql.getTodayCnt()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
		if (log.isInfoEnabled())
			log.info("END::SysopMysql.getTodayCnt()");
		return opForm;
	}
	
	/**
	 * Returns one page, taken from page.getLimit() and page.getOffset(), of the 'tplImg'
	 * preference values of decorations whose DECO_TYPE equals decoType, ordered by DECO_ID. Each
	 * DecoInfoVO gets only decoId and value.
	 */
	public Vector<DecoInfoVO> getDecoInfoListByDecoType(PageUtil page, String decoType, ConnectionContext connCtxt) throws BaseException {
		if (log.isInfoEnabled())
			log.info("BEGIN::SysopMysql.getDecoInfoListByDecoType()");
		Connection conn = null;
		PreparedStatement pstmt = null;
		StringBuffer selectSql = null;
		ResultSet rslt = null;
		Vector<DecoInfoVO> decoInfoList = new Vector<DecoInfoVO>();
		
		try {
			conn = connCtxt.getConnection();

			selectSql = new StringBuffer();
			
			selectSql.append(" SELECT DECO_ID, VALUE FROM DECO_INFO_PREF WHERE DECO_ID IN ( SELECT DECO_ID FROM DECO_INFO WHERE DECO_TYPE = ?) AND NAME = 'tplImg' ");

			selectSql.append(" ORDER BY DECO_ID ASC");
			selectSql.append(" LIMIT ? OFFSET ?");
			
			pstmt = conn.prepareStatement(selectSql.toString());
			pstmt.setString(1, decoType);
			pstmt.setInt(2, page.getLimit());
			pstmt.setInt(3, page.getOffset());
			
			rslt = pstmt.executeQuery();
			
			while(rslt.next()){
				DecoInfoVO deco = new DecoInfoVO();
				deco.setDecoId(rslt.getInt("DECO_ID"));
				deco.setValue(rslt.getString("VALUE"));
				decoInfoList.add(deco);
			}
			rslt.close();
			pstmt.close();
		} catch (Exception e) {
			if (log.isErrorEnabled())
				log.error("SysopMysql.getDecoInfoListByDecoType()", e);
			
			// On failure the SQL text is printed to standard output. String.replace substitutes
			// every ?, including the LIMIT and OFFSET markers, with decoType.
			String sql = selectSql == null ? "" : selectSql.toString();
			sql = sql.replace("?", decoType);
			System.out.println(sql);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
		
		if (log.isInfoEnabled())
			log.info("END::SysopMysql.getDecoInfoListByDecoType()");
		return decoInfoList;
	}
	
	/**
	 * Returns one page of skins: decorations of the fixed type 'CF0801' that have a 'skinNm'
	 * preference. Each one gets its name, its 'tplImg' value and its 'colorSet' values, the last
	 * two read through correlated subqueries on the same DECO_ID.
	 */
	public Vector<DecoInfoVO> getSkinDecoInfoListByDecoType(PageUtil page, ConnectionContext connCtxt) throws BaseException {
		if (log.isInfoEnabled())
			log.info("BEGIN::SysopMysql.getSkinDecoInfoListByDecoType()");
		Connection conn = null;
		PreparedStatement pstmt = null;
		StringBuffer selectSql = null;
		ResultSet rslt = null;
		Vector<DecoInfoVO> decoInfoList = new Vector<DecoInfoVO>();
		
		try {
			conn = connCtxt.getConnection();

			selectSql = new StringBuffer();
			
			// Each scalar subquery yields NULL when the preference is absent. MySQL raises an
			// error if one DECO_ID has more than one row with the same name.
			selectSql.append(" SELECT DECO_ID, VALUE AS SKIN_NAME, (SELECT VALUE FROM DECO_INFO_PREF A WHERE A.DECO_ID = C.DECO_ID AND NAME = 'tplImg') AS TPL_IMG, ");
			selectSql.append(" (SELECT VALUE FROM DECO_INFO_PREF B WHERE B.DECO_ID = C.DECO_ID AND NAME = 'colorSet') COLOR_SET ");
			selectSql.append(" FROM DECO_INFO_PREF C WHERE DECO_ID IN ( SELECT DECO_ID FROM DECO_INFO WHERE DECO_TYPE = 'CF0801') AND NAME = 'skinNm' ");

			selectSql.append(" ORDER BY C.DECO_ID ASC  ");
			selectSql.append(" LIMIT ? OFFSET ?");
			
			pstmt = conn.prepareStatement(selectSql.toString());
			pstmt.setInt(1, page.getLimit());
			pstmt.setInt(2, page.getOffset());
			
			rslt = pstmt.executeQuery();
			
			while(rslt.next()){
				DecoInfoVO deco = new DecoInfoVO();
				deco.setDecoId(rslt.getInt("DECO_ID"));
				deco.setName(rslt.getString("SKIN_NAME"));
				deco.setValue(rslt.getString("TPL_IMG"));
				
				// The colour set is split on commas, so "red,blue" becomes two entries. A NULL
				// value gives an empty vector rather than null.
				Vector<String> colorset = new Vector<String>();
				String colorSetValue = rslt.getString("COLOR_SET");
				if (colorSetValue != null) {
					for(String color : colorSetValue.split(",")) {
						colorset.add(color);
					}
				}
				deco.setColorSet(colorset);
				
				decoInfoList.add(deco);
			}
			rslt.close();
			pstmt.close();
		} catch (Exception e) {
			if (log.isErrorEnabled())
				log.error("SysopMysql.getSkinDecoInfoListByDecoType()", e);
			
			// Unlike the method above, the printed SQL keeps its ? markers unchanged, and the
			// error is logged a second time with its message.
			String sql = selectSql == null ? "" : selectSql.toString();
			System.out.println(sql);
			
			log.error(e.getMessage(), e);
			
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
		
		if (log.isInfoEnabled())
			log.info("END::SysopMysql.getSkinDecoInfoListByDecoType()");
		return decoInfoList;
	}
}
