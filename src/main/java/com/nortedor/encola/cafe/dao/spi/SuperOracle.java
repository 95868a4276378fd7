/*
 * Counts and lists cafe bulletins matching the search fields of a SuperForm, using Oracle SQL
 * built at run time. The FROM/JOIN text and the WHERE conditions are built separately, each with
 * its own bind-value list, so that placeholders and values stay in the same order. The count query
 * runs first and stores the total in the form. The join text is then extended with tables needed
 * only for display columns, and a ROWNUM-paged list query turns each row into a map. Users without
 * the admin role are limited to their own domain, while admins also get the domain id and name.
 */
package com.nortedor.encola.cafe.dao.spi;

import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.enboard.vo.BulletinVO;
import com.nortedor.encola.cafe.dao.AbstractSuperDAO;
import com.nortedor.encola.cafe.form.SuperForm;
import com.nortedor.enview.Enview;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.security.EVSubject;

import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 카페 BO통계 DAO  <br>
 * <br><br>
 *
 */
public class SuperOracle extends AbstractSuperDAO {
	/**
	 * Logger is keyed by the runtime class.
	 */
	private Log logger = LogFactory.getLog(this.getClass());

	/**
	 * 바인드 변수 값을 순서대로 설정한다.<br>
	 */
	private static void bindParams(PreparedStatement pstmt, List params) throws SQLException {
		// Values are bound in list order at the 1-based JDBC index. Long values use setLong and
		// every other value is cast to String, so the lists may hold only Long, String or null.
		for (int i = 0; i < params.size(); i++) {
			Object value = params.get(i);
			if (value instanceof Long) pstmt.setLong(i + 1, ((Long) value).longValue());
			else pstmt.setString(i + 1, (String) value);
		}
	}

	/**
	 * 검색 조건에 맞는 카페 게시물 목록을 읽는다.<br>
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List getCafeBltnList(SuperForm suForm, ConnectionContext connCtxt) throws BaseException
	{
		logger.info("BEGIN::SuperDAO.getCafeBltnList()");

		// These are declared outside the try block so that the finally block can close them.
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		List bltnList = new ArrayList();

		try {
			conn = connCtxt.getConnection();
			// sb holds the full SQL, fsb the FROM/JOIN part and ssb the extra WHERE conditions;
			// fParams and sParams mirror the placeholders in fsb and ssb respectively.
			StringBuffer sb = new StringBuffer();
			StringBuffer fsb = new StringBuffer();
			StringBuffer ssb = new StringBuffer();
			List fParams = new ArrayList();
			List sParams = new ArrayList();

			fsb.append(" FROM bltn_cafe t1");
			// 게시판명 검색
			if(!ValidateUtil.isEmpty(suForm.getBoardNm())) {
				// board_lang is joined here only when filtering by board name, so the count query
				// can test t4.board_nm; otherwise it is joined later, for the list only.
				fsb.append(" JOIN board_lang t4 ON t4.board_id=t1.board_id AND t4.lang_knd=?");
				fParams.add(suForm.getLangKnd());
			}
			// 커뮤니티명 검색
			if(!ValidateUtil.isEmpty(suForm.getCmntNm())) {
				// The community id is taken as the first 19 characters of board_id.
				fsb.append(" JOIN cmnt_lang t5 ON t5.cmnt_id=SUBSTR(t1.board_id,1,19) AND t5.lang_knd=?");
				fParams.add(suForm.getLangKnd());
			}
			// 통합검색
			if(!ValidateUtil.isEmpty(suForm.getSrchType()) && !ValidateUtil.isEmpty(suForm.getSrchKey())){
				// indexOf matches anywhere in the comma-separated type list, so for example
				// "Subj,Cntt" adds the content join.
				if(suForm.getSrchType().indexOf("Cntt") > -1) fsb.append(" JOIN bltn_cafe_cntt t2 ON t2.board_id=t1.board_id AND t2.bltn_no=t1.bltn_no");
				// The subquery keeps one file name (the MIN) per bulletin among the files that
				// match. This LIKE value is bound here, and the outer t3.file_nm test added later
				// binds it again.
				if(suForm.getSrchType().indexOf("Atch") > -1) { fsb.append(" LEFT OUTER JOIN (SELECT board_id, bltn_no, MIN(file_nm) file_nm FROM bltn_cafe_file WHERE file_nm LIKE ? GROUP BY board_id, bltn_no) t3 ON t3.board_id=t1.board_id AND t3.bltn_no=t1.bltn_no"); fParams.add("%"+suForm.getSrchKey()+"%"); }
			}
			// 소속도메인을 강제
			if(!EVSubject.getUserInfo().getHasAdminRole()) {
				// The domain id is parsed to a Long for setLong; a non-numeric id throws, which
				// the outer catch turns into a BaseException.
				fsb.append(" JOIN community t6 ON t6.cmnt_id=SUBSTR(t1.board_id,1,19) AND t6.domain_id=?");
				fParams.add(Long.valueOf(Long.parseLong(Enview.getUserDomain().getDomainId())));
			}
			else {
				// Admins are not filtered by domain; t7 supplies the domain name in the language
				// given by langKnd.
				fsb.append(" JOIN community t6 ON t6.cmnt_id=SUBSTR(t1.board_id,1,19)");
				fsb.append(" JOIN domain_lang t7 ON t7.domain_id=t6.domain_id AND t7.lang_knd=?");
				fParams.add(suForm.getLangKnd());
			}

			// 검색조건
			if(!ValidateUtil.isEmpty(suForm.getSrchType())) {
                // Tokens are compared exactly from here on, unlike the indexOf checks used for the
                // joins.
                String srchTypes[] = suForm.getSrchType().split(",");

				// 등록일 검색
				for(int i=0; i<srchTypes.length; i++){
					// The date filter applies only when both bounds are present; the dates are
					// compared as YYYYMMDD strings.
					if("RegD".equals(srchTypes[i]) && !ValidateUtil.isEmpty(suForm.getSrchBgnReg()) && !ValidateUtil.isEmpty(suForm.getSrchEndReg()) ) {
						ssb.append(" AND TO_CHAR(t1.reg_datim,'YYYYMMDD') >= ?");
						sParams.add(suForm.getSrchBgnReg());
						ssb.append(" AND TO_CHAR(t1.reg_datim,'YYYYMMDD') <= ?");
						sParams.add(suForm.getSrchEndReg());
					}
				}
				// 통합검색
                String dbVersion = Enview.getConfiguration().getString("enview.db.version");
				if(!ValidateUtil.isEmpty(suForm.getSrchKey()))
				{
					String srchKey = suForm.getSrchKey();
					// The first matching token opens " AND (" and later ones add " OR". For
					// example, "Subj,Nick" yields " AND ( (t1.bltn_subj LIKE ?) OR (t1.user_nick
					// LIKE ?))".
					boolean isFirst = true;
					for(int i=0; i<srchTypes.length; i++)
					{
						if("Cntt".equals(srchTypes[i])) {
							// When enview.db.version is "9i", DBMS_LOB.INSTR searches the content
							// with the raw key; otherwise a LIKE binds the key wrapped in %.
							if("9i".equals(dbVersion)) {
								ssb.append((isFirst?" AND (":" OR")+" (DBMS_LOB.INSTR(t2.bltn_cntt, ?) > 0)");
								sParams.add(srchKey);
							}else {
								ssb.append((isFirst?" AND (":" OR")+" (t2.bltn_cntt LIKE ?)");
								sParams.add("%"+srchKey+"%");
							}
							isFirst = false;
						}
						else if("Atch".equals(srchTypes[i])) {
							ssb.append((isFirst?" AND (":" OR")+" (t3.file_nm LIKE ?)");
							sParams.add("%"+srchKey+"%");
							isFirst = false;
						}
						else if("Subj".equals(srchTypes[i])) {
							ssb.append((isFirst?" AND (":" OR")+" (t1.bltn_subj LIKE ?)");
							sParams.add("%"+srchKey+"%");
							isFirst = false;
						}
						else if("Nick".equals(srchTypes[i])) {
							ssb.append((isFirst?" AND (":" OR")+" (t1.user_nick LIKE ?)");
							sParams.add("%"+srchKey+"%");
							isFirst = false;
						}
					}
					// The parenthesis is closed only if one was opened; unknown tokens add
					// nothing.
					if(!isFirst) ssb.append(")");
				}
			}
			// 게시판명 검색
			if(!ValidateUtil.isEmpty(suForm.getBoardNm()))
			{
				ssb.append(" AND t4.board_nm LIKE ?");
				sParams.add("%"+suForm.getBoardNm()+"%");
			}
			// 커뮤니티명 검색
			if(!ValidateUtil.isEmpty(suForm.getCmntNm()))
			{
				ssb.append(" AND t5.cmnt_nm LIKE ?");
				sParams.add("%"+suForm.getCmntNm()+"%");
			}

			// 총 건수 조회
			sb.setLength(0);
			sb.append("SELECT COUNT(t1.board_id)");
			sb.append(fsb);
			// This condition holds for every non-null board_id, which lets each appended condition
			// begin with AND.
			sb.append(" WHERE t1.board_id=t1.board_id");
			sb.append(ssb);

			pstmt = conn.prepareStatement(sb.toString());

			// fParams must come before sParams because the FROM placeholders precede the WHERE
			// placeholders in the SQL.
			List cntParams = new ArrayList(fParams);
			cntParams.addAll(sParams);
			bindParams(pstmt, cntParams);

			logger.info("count BEG=["+System.currentTimeMillis()+"]");
			rslt = pstmt.executeQuery();
			// COUNT returns exactly one row, so next() is not checked.
			rslt.next();
			suForm.setTotalSize(rslt.getInt(1));
			logger.info("count END=["+System.currentTimeMillis()+"]");
			// Both are closed before the variables are reused for the list query.
			rslt.close();
			pstmt.close();

			// 시작행번호와 종료행번호 구하기
			int srnum = 0;
			int ernum = 0;
			// Defaults of page 1 and size 10 are written back into the form.
			if (suForm.getPageNo() == 0) suForm.setPageNo(1);
			if (suForm.getPageSize() == 0) suForm.setPageSize(10);

			// The general formula also gives 1 for page 1. For page 3 with size 10: srnum = 30 -
			// 10 + 1 = 21.
			if(suForm.getPageNo() == 1)
				srnum = 1;
			else
				srnum = (suForm.getPageNo() * suForm.getPageSize()) - suForm.getPageSize() + 1;

			// Continuing the example, ernum = 21 + 10 - 1 = 30, an inclusive range.
			ernum = srnum + suForm.getPageSize() - 1;

			// 총 건수조회를 위한 쿼리가 필요없는 테이블 조인 처리
			// 커뮤니티명 검색
			if(ValidateUtil.isEmpty(suForm.getCmntNm())) {
				fsb.append(" JOIN cmnt_lang t5 ON t5.cmnt_id=SUBSTR(t1.board_id,1,19) AND t5.lang_knd=?");
				fParams.add(suForm.getLangKnd());
			}
			// 게시판명 검색
			if(ValidateUtil.isEmpty(suForm.getBoardNm())) {
				fsb.append(" JOIN board_lang t4 ON t4.board_id=t1.board_id AND t4.lang_knd=?");
				fParams.add(suForm.getLangKnd());
			}
			// 본문 조인
			if(fsb.toString().indexOf("bltn_cafe_cntt") == -1) fsb.append(" JOIN bltn_cafe_cntt t2 ON t2.board_id=t1.board_id AND t2.bltn_no=t1.bltn_no");

			// 통합검색 목록
			sb.setLength(0);
			sb.append("SELECT r1.* FROM");
			// The inner query sorts, the middle query numbers the sorted rows with ROWNUM, and the
			// outer query keeps the page. The column order here fixes the read order below.
			sb.append(" ( SELECT ROWNUM rnum, r0.* FROM ( SELECT t1.board_id, t1.bltn_no, t1.bltn_subj, t2.bltn_cntt, t1.user_nick, t1.reg_datim, t1.bltn_read_cnt, t4.board_nm, t5.cmnt_id, t5.cmnt_nm");
			// The admin-only columns come last, matching the reads at the end of the row loop.
			if(EVSubject.getUserInfo().getHasAdminRole()) sb.append(", t6.domain_id, t7.domain_nm");
			sb.append(fsb.toString());
			sb.append(" WHERE t1.board_id=t1.board_id");
			sb.append(ssb.toString());
			sb.append(" ORDER BY t1.bltn_gn DESC, t1.bltn_gq DESC");
			sb.append(" ) r0 ) r1");
			// The row bounds are concatenated ints, not bind variables.
			sb.append(" WHERE r1.rnum between "+srnum+" AND "+ernum);

			pstmt = conn.prepareStatement(sb.toString());

			// The langKnd values appended after the count still fall inside the FROM part, so the
			// order of fParams still matches the placeholders.
			List listParams = new ArrayList(fParams);
			listParams.addAll(sParams);
			bindParams(pstmt, listParams);

			rslt = pstmt.executeQuery();

            String dbVersion = Enview.getConfiguration().getString("enview.db.version");
			// One BulletinVO is reused for every row; each setter overwrites the value before its
			// getters are read.
			BulletinVO tmpBltnVO = new BulletinVO();
			while(rslt.next()){
				Map bltnMap = new HashMap();
				// idx advances once per SELECT column; a column added to the query needs a read
				// here in the same position.
				int idx = 0;
				bltnMap.put("rnum",        rslt.getString(++idx));
				bltnMap.put("boardId",     rslt.getString(++idx));
				bltnMap.put("bltnNo",      rslt.getString(++idx));
				tmpBltnVO.setBltnSubj(     rslt.getString(++idx));
				bltnMap.put("bltnSubj",    tmpBltnVO.getBltnSubj());
				bltnMap.put("bltnOrgSubj", tmpBltnVO.getBltnOrgSubj());
				// With "9i", the content is read through a character stream in 1024-character
				// chunks.
				if("9i".equals(dbVersion)) {
					StringBuffer cnttBuf = new StringBuffer();
					char[] buf = new char[1024];
					int read = 0;

					Reader reader = null;

					try{
						reader = (Reader)rslt.getCharacterStream(++idx);

						if(reader != null){
							while((read = reader.read(buf, 0, buf.length)) != -1) {
								cnttBuf.append(buf, 0, read);
							}
						}

						tmpBltnVO.setBltnCntt(cnttBuf.toString(), true);
					} catch (Exception e) {
						throw e;
					} finally {
						// The reader is closed whether or not reading succeeded.
						if(reader != null) reader.close();
					}
				}else {
					tmpBltnVO.setBltnCntt(rslt.getString(++idx), true);
				}
				bltnMap.put("bltnCntt",                  tmpBltnVO.getBltnCnttEllipsis(50));
				bltnMap.put("bltnOrgCntt",               tmpBltnVO.getBltnOrgCnttEllipsis(50));
				bltnMap.put("userNick",    rslt.getString(++idx));
				tmpBltnVO.setRegDatim(     rslt.getTimestamp(++idx));
				bltnMap.put("regDatimF",   tmpBltnVO.getRegDatimF());
				bltnMap.put("regDatimSF",  tmpBltnVO.getRegDatimSF());
				bltnMap.put("bltnReadCnt", rslt.getString(++idx));

				bltnMap.put("boardNm",     rslt.getString(++idx));
				bltnMap.put("cmntId",      rslt.getString(++idx));
				bltnMap.put("cmntNm",      rslt.getString(++idx));
				// This is the same role check used when building the SELECT, so the reads line up
				// with the columns.
				if(EVSubject.getUserInfo().getHasAdminRole()) {
					bltnMap.put("domainId",rslt.getString(++idx));
					bltnMap.put("domainNm",rslt.getString(++idx));
				}
				bltnList.add(bltnMap);
			}
		} catch (Exception e) {
			// Any failure is logged with its stack trace and replaced by a BaseException carrying
			// a message key.
			logger.error("SuperDAO.getCafeBltnList", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		logger.info("END::SuperDAO.getCafeBltnList()");
		return bltnList;
	}

}
