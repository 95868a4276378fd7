/*
 * Searches cafe bulletins with optional filters, counts all matches, then fetches one page of them
 * as a list of maps. getCafeBltnList builds a join clause in fsb and extra conditions in ssb from
 * the SuperForm fields. It keeps each clause's bind values in fParams and sParams, in placeholder
 * order. The count query stores its total on the form, and the page query wraps the same filters
 * in ROWNUM subqueries. bindParams then binds each value list in order, and each row is formatted
 * through one reused BulletinVO. Users without the admin role only see their own domain; admins
 * also get the domain id and name.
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

public class SuperAltibase extends AbstractSuperDAO {

	/** Logger object */
	private Log logger = LogFactory.getLog(getClass());

	/**
	 * Binds the given values to the statement in order.
	 */
	private static void bindParams(PreparedStatement pstmt, List params) throws SQLException {
		// Placeholders are 1-based. A Long is bound with setLong; any other value is cast to
		// String, so a null goes through setString and a non-String, non-Long value throws
		// ClassCastException.
		for (int i = 0; i < params.size(); i++) {
			Object value = params.get(i);
			if (value instanceof Long) {
				pstmt.setLong(i + 1, ((Long) value).longValue());
			} else {
				pstmt.setString(i + 1, (String) value);
			}
		}
	}
    
	/**
	 * 
	 * @param suForm SuperForm
	 * @param connCtxt ConnectionContext
	 * @return list of bulletins
	 * @throws BaseException
	 */
	@Override
	public List getCafeBltnList(SuperForm suForm, ConnectionContext connCtxt) throws BaseException {
		logger.info("BEGIN::SuperDAO.getCafeBltnList()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		// Stays empty when no row matches, and is returned as is.
		List bltnList = new ArrayList();

		try {
			conn = connCtxt.getConnection(); 

			StringBuffer sb = new StringBuffer();
			StringBuffer fsb = new StringBuffer();
			StringBuffer ssb = new StringBuffer();
			// fsb placeholders always precede ssb placeholders in the final SQL, so fParams must
			// be bound before sParams.
			List fParams = new ArrayList();
			List sParams = new ArrayList();

			fsb.append(" FROM bltn_cafe t1");

			// BOARD_LANG JOIN
			if (!ValidateUtil.isEmpty(suForm.getBoardNm())) {
				// Joined only when filtering by board name, because the condition on t4 is added
				// further down; the page query adds this join later if it is missing.
				fsb.append(" JOIN board_lang t4 ON t4.board_id=t1.board_id AND t4.lang_knd=?");
				fParams.add(suForm.getLangKnd());
			}

			// CMNT_LANG JOIN
			if (!ValidateUtil.isEmpty(suForm.getCmntNm())) {
				// The first 19 characters of board_id are matched against the community id.
				fsb.append(" JOIN cmnt_lang t5 ON t5.cmnt_id=SUBSTR(t1.board_id,1,19) AND t5.lang_knd=?");
				fParams.add(suForm.getLangKnd());
			}

			if (!ValidateUtil.isEmpty(suForm.getSrchType()) && !ValidateUtil.isEmpty(suForm.getSrchKey())) {
				// indexOf matches anywhere in the comma-separated type list, so "Subj,Cntt" also
				// adds the content join.
				if (suForm.getSrchType().indexOf("Cntt") > -1) {
					fsb.append(" JOIN bltn_cafe_cntt t2 ON t2.board_id=t1.board_id AND t2.bltn_no=t1.bltn_no");
				}

				if (suForm.getSrchType().indexOf("Atch") > -1) {
					// A LEFT OUTER JOIN keeps bulletins with no file rows; a bulletin with several
					// files yields one joined row per file.
					fsb.append(" LEFT OUTER JOIN bltn_cafe_file t3 ON t3.board_id=t1.board_id AND t3.bltn_no=t1.bltn_no");
				}
			}

			if (!EVSubject.getUserInfo().getHasAdminRole()) {
				fsb.append(" JOIN community t6 ON t6.cmnt_id=SUBSTR(t1.board_id,1,19) AND t6.domain_id=?");
				// The domain id is bound as a Long through setLong; a non-numeric id throws
				// NumberFormatException, which ends up as the BaseException below.
				fParams.add(Long.valueOf(Long.parseLong(Enview.getUserDomain().getDomainId())));
			} else {
				// Admins are not limited to one domain and also get the domain_lang join for the
				// domain name.
				fsb.append(" JOIN community t6 ON t6.cmnt_id=SUBSTR(t1.board_id,1,19)");
				fsb.append(" JOIN domain_lang t7 ON t7.domain_id=t6.domain_id AND t7.lang_knd=?");
				fParams.add(suForm.getLangKnd());
			}
			
			if (!ValidateUtil.isEmpty(suForm.getSrchType())) {
		        String[] srchTypes = (suForm.getSrchType()).split(",");

				for (int i = 0; i < srchTypes.length; i++) {
					if ("RegD".equals(srchTypes[i])) 
					{
						// The range applies only when both bounds are set; both ends are
						// inclusive, compared as YYYYMMDD strings.
						if (!ValidateUtil.isEmpty(suForm.getSrchBgnReg()) && !ValidateUtil.isEmpty(suForm.getSrchEndReg())) 
						{
							ssb.append(" AND TO_CHAR(t1.reg_datim,'YYYYMMDD') >= ?");
							sParams.add(suForm.getSrchBgnReg());
							ssb.append(" AND TO_CHAR(t1.reg_datim,'YYYYMMDD') <= ?");
							sParams.add(suForm.getSrchEndReg());
						}
					}
				}

				String dbVersion = Enview.getConfiguration().getString("enview.db.version");

				if (!ValidateUtil.isEmpty(suForm.getSrchKey())) {
					// The first matched type opens a parenthesis and later ones are joined with
					// OR. For "Subj,Nick" this gives " AND ( (t1.bltn_subj LIKE ?) OR
					// (t1.user_nick LIKE ?))". Unknown types add nothing.
					boolean isFirst = true;
					String srchKey = suForm.getSrchKey();

					for (int i = 0; i < srchTypes.length; i++) 
					{
						if ("Cntt".equals(srchTypes[i])) 
						{
							// With version "9i" the content column is searched with DBMS_LOB.INSTR
							// on the raw key; otherwise it uses LIKE with % on both sides.
							if ("9i".equals(dbVersion)) {
								ssb.append((isFirst ? " AND (" : " OR") + " (DBMS_LOB.INSTR(t2.bltn_cntt, ?) > 0)");
								sParams.add(srchKey);
							} else {
								ssb.append((isFirst ? " AND (" : " OR") + " (t2.bltn_cntt LIKE ?)");
								sParams.add("%" + srchKey + "%");
							}
							isFirst = false;
						} 
						else if ("Atch".equals(srchTypes[i])) 
						{
							ssb.append((isFirst ? " AND (" : " OR") + " (t3.file_nm LIKE ?)");
							sParams.add("%" + srchKey + "%");
							isFirst = false;
						} 
						else if ("Subj".equals(srchTypes[i])) 
						{
							ssb.append((isFirst ? " AND (" : " OR") + " (t1.bltn_subj LIKE ?)");
							sParams.add("%" + srchKey + "%");
							isFirst = false;
						} 
						else if ("Nick".equals(srchTypes[i])) 
						{
							ssb.append((isFirst ? " AND (" : " OR") + " (t1.user_nick LIKE ?)");
							sParams.add("%" + srchKey + "%");
							isFirst = false;
						}
					}

					if (!isFirst) ssb.append(")");
				}
			}

			if (!ValidateUtil.isEmpty(suForm.getBoardNm())) {
				ssb.append(" AND t4.board_nm LIKE ?");
				sParams.add("%" + suForm.getBoardNm() + "%");
			}
			if (!ValidateUtil.isEmpty(suForm.getCmntNm())) {
				ssb.append(" AND t5.cmnt_nm LIKE ?");
				sParams.add("%" + suForm.getCmntNm() + "%");
			}

			// TOTAL ROW
			sb.setLength(0);
			sb.append("SELECT COUNT(t1.board_id)");
			sb.append(fsb);
			// An always-true predicate, so every ssb fragment can start with AND.
			sb.append(" WHERE t1.board_id=t1.board_id");
			sb.append(ssb);

			pstmt = conn.prepareStatement(sb.toString()); 

			List countParams = new ArrayList(fParams);
			countParams.addAll(sParams);
			bindParams(pstmt, countParams);

			logger.info("count BEG=[" + System.currentTimeMillis() + "]");
			rslt = pstmt.executeQuery(); 

			// COUNT yields exactly one row, so the result of next() is not checked.
			rslt.next(); 
			suForm.setTotalSize(rslt.getInt(1));
			logger.info("count END=[" + System.currentTimeMillis() + "]");
			
			rslt.close();
			pstmt.close();


			// PAGE : MYSQL&MSSQL-LIMIT, ORACLE-ROWNUM, ALTIBASE-ROWNUM
			int srnum = 0;
			int ernum = 0;

			// Zero page number or size defaults to page 1 of 10 rows.
			if (suForm.getPageNo() == 0) suForm.setPageNo(1);
			if (suForm.getPageSize() == 0) suForm.setPageSize(10);

			// For page 3 with size 10: 3*10-10+1 = 21, and ernum = 21+10-1 = 30. Page 1 gives 1 to
			// 10.
			srnum = (suForm.getPageNo() == 1 ? 1 : (suForm.getPageNo() * suForm.getPageSize() - suForm.getPageSize() + 1));
			ernum = srnum + suForm.getPageSize() - 1;

			// The page query selects columns from t5, t4 and t2, so any join left out of the count
			// is added now. Adding it after the count leaves the total unchanged, and the new bind
			// values are appended in the same order as their placeholders.
			if (ValidateUtil.isEmpty(suForm.getCmntNm())) {
				fsb.append(" JOIN cmnt_lang t5 ON t5.cmnt_id=SUBSTR(t1.board_id,1,19) AND t5.lang_knd=?");
				fParams.add(suForm.getLangKnd());
			}
			if (ValidateUtil.isEmpty(suForm.getBoardNm())) {
				fsb.append(" JOIN board_lang t4 ON t4.board_id=t1.board_id AND t4.lang_knd=?");
				fParams.add(suForm.getLangKnd());
			}
			if (fsb.toString().indexOf("bltn_cafe_cntt") == -1)
				fsb.append(" JOIN bltn_cafe_cntt t2 ON t2.board_id=t1.board_id AND t2.bltn_no=t1.bltn_no");

			// LIST
			sb.setLength(0);
			sb.append("SELECT r1.* FROM");
			// ROWNUM is assigned outside the ordered subquery, so numbering follows the ORDER BY;
			// the outermost level then keeps rows srnum to ernum.
			sb.append(" ( SELECT ROWNUM rnum, r0.* FROM");
			sb.append(" ( SELECT t1.board_id, t1.bltn_no, t1.bltn_subj, t2.bltn_cntt, t1.user_nick, t1.reg_datim, t1.bltn_read_cnt, t4.board_nm, t5.cmnt_id, t5.cmnt_nm");
					// Two extra columns for admins; the reads below must follow the same condition
					// to stay aligned.
					if (EVSubject.getUserInfo().getHasAdminRole()) sb.append(", t6.domain_id, t7.domain_nm");
			sb.append(fsb.toString());
			sb.append(" WHERE t1.board_id=t1.board_id");
			sb.append(ssb.toString());
			sb.append(" ORDER BY t1.bltn_gn DESC, t1.bltn_gq DESC");
			sb.append(" ) r0");
			sb.append(" ) r1");
			sb.append(" WHERE r1.rnum between " + srnum + " AND " + ernum);

			pstmt = conn.prepareStatement(sb.toString()); 

			List listParams = new ArrayList(fParams);
			listParams.addAll(sParams);
			bindParams(pstmt, listParams);

			rslt = pstmt.executeQuery(); 

			// 8i에서는 getString, 9i에서는 getCharacterStream
			String dbVersion = Enview.getConfiguration().getString("enview.db.version");

			// One VO serves as a formatter for every row; each field is overwritten before it is
			// read.
			BulletinVO tmpBltnVO = new BulletinVO();

			while (rslt.next()) {
				Map bltnMap = new HashMap();

				// idx follows the select order, starting with rnum from r1.*.
				int idx = 0;

				bltnMap.put("rnum", rslt.getString(++idx));					
				bltnMap.put("boardId", rslt.getString(++idx));					
				bltnMap.put("bltnNo", rslt.getString(++idx));					

				tmpBltnVO.setBltnSubj(rslt.getString(++idx));
				bltnMap.put("bltnSubj", tmpBltnVO.getBltnSubj());
				bltnMap.put("bltnOrgSubj", tmpBltnVO.getBltnOrgSubj());

				if ("9i".equals(dbVersion)) 
				{
					// The content is read as a character stream in 1024-character chunks; a null
					// stream leaves an empty string.
					StringBuffer stringbuffer = new StringBuffer();
					char charbuffer[] = new char[1024];
					int read = 0;
					Reader reader = null; 

					try {
						reader = rslt.getCharacterStream(++idx); 

						if (reader != null) {
							while ((read = reader.read(charbuffer, 0, 1024)) != -1) {
								stringbuffer.append(charbuffer,0,read);
							}
						}

						tmpBltnVO.setBltnCntt(stringbuffer.toString(),true);
					} catch (Exception e) {
						throw e;
					} finally {
						if (reader != null) reader.close();
					}
				} else 
				{
					tmpBltnVO.setBltnCntt(rslt.getString(++idx), true);
				}

				// Content is shortened to 50 characters through the VO's ellipsis getters.
				bltnMap.put("bltnCntt", tmpBltnVO.getBltnCnttEllipsis(50));
				bltnMap.put("bltnOrgCntt", tmpBltnVO.getBltnOrgCnttEllipsis(50));

				bltnMap.put("userNick", rslt.getString(++idx));					

				tmpBltnVO.setRegDatim(rslt.getTimestamp(++idx));
				bltnMap.put("regDatimF", tmpBltnVO.getRegDatimF());
				bltnMap.put("regDatimSF", tmpBltnVO.getRegDatimSF());

				bltnMap.put("bltnReadCnt", rslt.getString(++idx));					

				bltnMap.put("boardNm", rslt.getString(++idx));					

				bltnMap.put("cmntId", rslt.getString(++idx));					
				bltnMap.put("cmntNm", rslt.getString(++idx));					

				if (EVSubject.getUserInfo().getHasAdminRole()) {
					bltnMap.put("domainId", rslt.getString(++idx));					
					bltnMap.put("domainNm", rslt.getString(++idx));					
				}

				bltnList.add(bltnMap);
			}
		} catch (Exception ex) {
			logger.error("SuperDAO.getCafeBltnList", ex);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			// Only the result set and statement are closed; the connection comes from connCtxt and
			// is not closed here.
			close(rslt); 
			close(pstmt); 
		}

		logger.info("END::SuperDAO.getCafeBltnList()");

		return bltnList;
	}
}
