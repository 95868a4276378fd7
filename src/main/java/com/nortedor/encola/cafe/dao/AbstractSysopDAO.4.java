package com.nortedor.encola.cafe.dao;
import com.nortedor.enboard.dao.BaseDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.enboard.vo.ParamMap;
import com.nortedor.encola.cafe.form.SysopForm;
import com.nortedor.encola.common.vo.CmntMmbrVO;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.DAOFactory;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AbstractSysopDAO extends com.nortedor.enboard.dao.BaseDAO implements SysopDAO {

	private Log log = LogFactory.getLog(this.getClass());

	@Override
	public List getSysopMmbrList(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
		log.info("BEGIN::SysopDAO.getSysopMmbrList()");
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

			// bind values for the conditions collected in sbWhere, in order
			List whereParams = new ArrayList();
			StringBuffer sbWhere = new StringBuffer();
			if (!ValidateUtil.isEmpty(opForm.getSrchKey())) {
				if ("A".equals(opForm.getSrchType())) {
					sbWhere.append(" AND a.user_nick LIKE ?");
					whereParams.add(opForm.getSrchKey()+"%");
				} else if ("I".equals(opForm.getSrchType())) {
					sbWhere.append(" AND a.user_id LIKE ?");
					whereParams.add(opForm.getSrchKey()+"%");
				} else if ("N".equals(opForm.getSrchType())) {
					sbWhere.append(" AND b.nm_kor LIKE ?");
					whereParams.add(opForm.getSrchKey()+"%");
				}
			}

			if ("all".equals(opForm.getCmd())) {
				if (!ValidateUtil.isEmpty(opForm.getSrchGrd()) && !"ALL".equals(opForm.getSrchGrd())) {
					sbWhere.append(" AND a.state_flag='20' AND a.mmbr_grd=?");
					whereParams.add(opForm.getSrchGrd());
				} else {
					sbWhere.append(" AND a.state_flag='20'");
				}

			} else if ("gup".equals(opForm.getCmd())) {
				if (!ValidateUtil.isEmpty(opForm.getSrchGrd()) && !"ALL".equals(opForm.getSrchGrd())) {
					sbWhere.append(" AND a.state_flag='20' AND a.mmbr_grd=?");
					whereParams.add(opForm.getSrchGrd());
				} else {
					sbWhere.append(" AND a.state_flag='20'");
				}

			} else if ("inv".equals(opForm.getCmd())) {
				if (!ValidateUtil.isEmpty(opForm.getSrchState()) && !"ALL".equals(opForm.getSrchState())) {
					sbWhere.append(" AND a.state_flag=?");
					whereParams.add(opForm.getSrchState());
				} else {
					sbWhere.append(" AND (a.state_flag IN ('10','12','21','22','23'))");
				}

			} else if ("rsgn".equals(opForm.getCmd())) {
				if (!ValidateUtil.isEmpty(opForm.getSrchState()) && !"ALL".equals(opForm.getSrchState())) {
					sbWhere.append(" AND a.state_flag=?");
					whereParams.add(opForm.getSrchState());
				} else {
					sbWhere.append(" AND (a.state_flag IN ('40','50','51'))");
				}
			}

			// bind values of the statement being built, in order
			List params = new ArrayList();
			if ("gup".equals(opForm.getCmd())) {
				sb.append("SELECT COUNT(r0.cmnt_id) FROM ( ");
				sb.append("SELECT a.cmnt_id, a.mmbr_grd");
				sb.append(", visit_cnt");
				sb.append(", (SELECT COUNT(board_id) FROM bltn_cafe e ");
				sb.append(" WHERE e.board_id LIKE ? AND e.user_id=a.user_id) bltn_cnt");
				params.add(opForm.getCmntId()+"%");
				sb.append(", (SELECT COUNT(board_id) FROM bltn_cafe_memo f ");
				sb.append(" WHERE f.board_id LIKE ? AND f.user_id=a.user_id) memo_cnt");
				params.add(opForm.getCmntId()+"%");
			} else {
				sb.append("SELECT count(a.cmnt_id)");
			}
			sb.append(" FROM");
			sb.append(sbFrom.toString());
			sb.append(" WHERE a.cmnt_id=?");
			params.add(opForm.getCmntId());
			sb.append(sbWhere.toString());
			params.addAll(whereParams);
			if ("gup".equals(opForm.getCmd())) {
				sb.append(") r0 JOIN cmnt_grdup gup ON gup.grade_cd='/'||r0.cmnt_id||'/'||r0.mmbr_grd");
				sb.append(" WHERE r0.visit_cnt >= NVL(gup.visit_cnt,0) AND r0.bltn_cnt >= NVL(gup.bltn_cnt,0) AND r0.memo_cnt >= NVL(gup.memo_cnt,0)");
			}

			pstmt = conn.prepareStatement(sb.toString());
			for (int i = 0; i < params.size(); i++) {
				pstmt.setString(i + 1, (String) params.get(i));
			}
			rslt = pstmt.executeQuery();

			if (rslt.next()) {
				opForm.setTotalSize(rslt.getInt(1));
			}
			rslt.close();
			pstmt.close();
			if (opForm.getTotalSize() == 0) {
				return mmbrList;
			}

			int srnum = 0;
			int ernum = 0;
			if (opForm.getPageNo() == 0) opForm.setPageNo(1);
			if (opForm.getPageSize() == 0) opForm.setPageSize(10);

			srnum = opForm.getPageNo() == 1? 1: (opForm.getPageNo() * opForm.getPageSize()) - opForm.getPageSize() + 1;
			ernum = srnum + opForm.getPageSize() - 1;
			if ("listAll".equals(opForm.getAct())) {
				srnum = 1;
				ernum = opForm.getTotalSize();
			}

			sbFrom.append(" JOIN security_principal c ON c.principal_type='g' AND c.short_path='/'||a.cmnt_id||'/'||a.mmbr_grd");

			sb.setLength(0);
			params.clear();
			sb.append("SELECT r1.* FROM (");

			sb.append("SELECT ROW_NUMBER() OVER(");

			if ("gup".equals(opForm.getCmd())) {
				if (!ValidateUtil.isEmpty(opForm.getSortColumn())
						&& opForm.getSortColumn().startsWith("a.")) {
					opForm.setSortColumn(opForm.getSortColumn().substring(2));
				}
				sb.append(" ORDER BY "+(ValidateUtil.isEmpty(opForm.getSortColumn())? "t1.reg_datim" : "t1."+opForm.getSortColumn())+(ValidateUtil.isEmpty(opForm.getSortMethod())? " DESC" : " "+opForm.getSortMethod()));
			} else if ("visit_cnt".equals(opForm.getSortColumn()) || "bltn_cnt".equals(opForm.getSortColumn()) || "memo_cnt".equals(opForm.getSortColumn())) {
				sb.append(" ORDER BY "+(ValidateUtil.isEmpty(opForm.getSortColumn())? "t1.reg_datim" : "t1."+opForm.getSortColumn())+(ValidateUtil.isEmpty(opForm.getSortMethod())? " DESC" : " "+opForm.getSortMethod()));
			} else {
				sb.append(" ORDER BY "+(ValidateUtil.isEmpty(opForm.getSortColumn())? "t1.reg_datim" : opForm.getSortColumn())+(ValidateUtil.isEmpty(opForm.getSortMethod())? " DESC" : " "+opForm.getSortMethod()));
			}

			sb.append(") rnum, t1.* FROM (");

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

			if ("all".equals(opForm.getCmd()) || "gup".equals(opForm.getCmd())) {
				sb.append(", a.visit_cnt");
				sb.append(", (SELECT COUNT(board_id) FROM bltn_cafe e ");
				sb.append(" WHERE e.board_id LIKE ? AND e.user_id=a.user_id) bltn_cnt");
				params.add(opForm.getCmntId()+"%");
			}

			if ("gup".equals(opForm.getCmd())) {
				sb.append(", (SELECT COUNT(board_id) FROM bltn_cafe_memo f ");
				sb.append(" WHERE f.board_id LIKE ? AND f.user_id=a.user_id) memo_cnt");
				params.add(opForm.getCmntId()+"%");
			}

			if ("rsgn".equals(opForm.getCmd())) {
				sb.append(", a.state_code, a.state_desc, a.state_datim");
			}


			sb.append(" FROM"+ sbFrom.toString());
			sb.append(" WHERE a.cmnt_id=?" + sbWhere.toString());
			params.add(opForm.getCmntId());
			params.addAll(whereParams);

			if ("gup".equals(opForm.getCmd())) {
				sb.append(" ) r0 JOIN cmnt_grdup gup ON gup.grade_cd='/'||r0.cmnt_id||'/'||r0.mmbr_grd");
				sb.append(" WHERE r0.visit_cnt >= NVL(gup.visit_cnt,0) AND r0.bltn_cnt >= NVL(gup.bltn_cnt,0) AND r0.memo_cnt >= NVL(gup.memo_cnt,0)");
			} else if ("visit_cnt".equals(opForm.getSortColumn()) || "bltn_cnt".equals(opForm.getSortColumn()) || "memo_cnt".equals(opForm.getSortColumn())) {
				sb.append(") r0 ");
			}


			sb.append(" ) t1 ) r1 WHERE r1.rnum BETWEEN "+srnum+" AND "+ernum);

			pstmt = conn.prepareStatement(sb.toString());
			for (int i = 0; i < params.size(); i++) {
				pstmt.setString(i + 1, (String) params.get(i));
			}

			rslt = pstmt.executeQuery();
			int resultSize = 0;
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

				if ("all".equals(opForm.getCmd())
						|| "gup".equals(opForm.getCmd())) {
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

				if ("inv".equals(opForm.getCmd())) {
					mmbrVO.setStateFlagNm(opForm.getCDBun().getCodeName("CO", "907", mmbrVO.getStateFlag()));
				} else if ("rsgn".equals(opForm.getCmd())) {
					mmbrVO.setStateFlagNm(opForm.getCDBun().getCodeName("CO", "907", mmbrVO.getStateFlag()));
					mmbrVO.setStateCodeNm(opForm.getCDBun().getCodeName("CO", "925", mmbrVO.getStateCode()));
				}

				mmbrList.add(mmbrVO);
			}
			opForm.setResultSize(resultSize);

		} catch ( Exception e ) {
			log.error("SysopDAO.getSysopMmbrList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		log.info("END::SysopDAO.getSysopMmbrList()");
		return mmbrList;
	}

	/**
	 * 선별된 회원의 등급 변경 처리
	 */
	@Override
	public void setRegMmbrChangeGrade(SysopForm opForm, ConnectionContext connCtxt)
		throws BaseException
	{
		if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.setRegMmbrChangeGrade()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement selPstmt = null;
		ResultSet rslt = null;

		int idx = 0;

		ParamMap paramMap = new ParamMap();

		try {
			conn = connCtxt.getConnection();

			selPstmt= conn.prepareStatement("SELECT mmbr_grd FROM cmnt_mmbr WHERE cmnt_id=? AND user_id=?");

			pstmt = conn.prepareStatement("UPDATE cmnt_mmbr SET mmbr_grd=? WHERE cmnt_id=? AND user_id=?");

			if (!ValidateUtil.isEmpty(opForm.getUserId())) {
				StringTokenizer stnz = new StringTokenizer(opForm.getUserId(), ",");
				String userId = null;
				if (stnz.countTokens() > 0) {
					SecurityDAO secDAO = (SecurityDAO) DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");

					while (stnz.hasMoreTokens()) {
						userId = stnz.nextToken();
						if (userId.equals(opForm.getUpdUserId())) {
							throw new BaseException("cf.error.cant.change.self.grade");
						}

						idx = 0;
						selPstmt.setString(++idx, opForm.getCmntId());
						selPstmt.setString(++idx, userId);
						rslt = selPstmt.executeQuery();
						if (rslt.next()) {
							if ("X".equals(rslt.getString(1))) {
								throw new BaseException("cf.error.cant.change.sysop.grade");
							} else if ("W".equals(rslt.getString(1))
									&& "W".equals(opForm.getSrchGrd())) {
								throw new BaseException("cf.error.cant.change.staff.grade");
							}
						}
						rslt.close();

						idx = 0;
						pstmt.setString(++idx, opForm.getMmbrGrd());
						pstmt.setString(++idx, opForm.getCmntId());
						pstmt.setString(++idx, userId);
						pstmt.executeUpdate();

						paramMap.putString("cmd", "upd");
						paramMap.putString("cmntId", opForm.getCmntId());
						paramMap.putString("userId",userId);
						paramMap.putString("grade", opForm.getMmbrGrd());

						secDAO.setSecurityGradeUser(paramMap, connCtxt);
					}
				}
			}

		} catch (BaseException be) {
			if (log.isErrorEnabled()) log.error("SysopDAO.setRegMmbrChangeGrade()", be);
			throw be;

		} catch (Exception e) {
			if (log.isErrorEnabled()) log.error("SysopDAO.setRegMmbrChangeGrade()", e);
			throw new BaseException("mm.error.sql.problem");

		} finally {
			close(rslt);
			close(pstmt);
			close(selPstmt);
		}

		if (log.isInfoEnabled()) log.info("END::SysopDAO.setRegMmbrChangeGrade()");

	}

}
