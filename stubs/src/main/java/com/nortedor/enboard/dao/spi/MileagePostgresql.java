/* Stand-in for the Enboard board module's PostgreSQL MileageDAO (not the real product): mileage codes and the cafe members' mileage. */
package com.nortedor.enboard.dao.spi;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.nortedor.enboard.dao.BaseDAO;
import com.nortedor.enboard.dao.MileageDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.form.AdminMileForm;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.enboard.vo.MileCdVO;
import com.nortedor.enview.codebase.CodeBundle;
import com.nortedor.enview.components.dao.ConnectionContext;

public class MileagePostgresql extends BaseDAO implements MileageDAO {

	private Log log = LogFactory.getLog(getClass());

	private static final String MILE_COLUMNS = "mile_cd, mile_sys, mile_active, mile_io, mile_sttg, mile_pnt, tlimit_cnt, dlimit_cnt,"
		+ " wlimit_cnt, mlimit_cnt, ylimit_cnt, mile_nm, mile_rem, upd_user_id, upd_datim";

	/**
	 * Nothing happens when the code is missing or not active (mile_active 'Y'), when a limit
	 * (total, day, week, month, year; 0 = none) is reached, or when the user is no member of the
	 * cafe. Otherwise mile_pnt (negative for mile_io 'O') is added to cmnt_mmbr.mile_tot and the
	 * award is recorded in mileage_hist.
	 */
	public void saveMileage(AdminMileForm f, ConnectionContext connCtxt) throws BaseException {
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		try {
			if (ValidateUtil.isEmpty(f.getCmntId()) || ValidateUtil.isEmpty(f.getUserId())) return;
			Connection conn = connCtxt.getConnection();
			MileCdVO cd = find(f.getMileCd(), conn);
			if (cd == null || !"Y".equals(cd.getMileActive())) return;

			pstmt = conn.prepareStatement("SELECT COUNT(*),"
				+ " COUNT(*) FILTER (WHERE reg_datim >= date_trunc('day', CURRENT_TIMESTAMP)),"
				+ " COUNT(*) FILTER (WHERE reg_datim >= date_trunc('week', CURRENT_TIMESTAMP)),"
				+ " COUNT(*) FILTER (WHERE reg_datim >= date_trunc('month', CURRENT_TIMESTAMP)),"
				+ " COUNT(*) FILTER (WHERE reg_datim >= date_trunc('year', CURRENT_TIMESTAMP))"
				+ " FROM mileage_hist WHERE cmnt_id=? AND user_id=? AND mile_cd=?");
			pstmt.setString(1, f.getCmntId());
			pstmt.setString(2, f.getUserId());
			pstmt.setString(3, f.getMileCd());
			rslt = pstmt.executeQuery();
			rslt.next();
			int[] limits = { cd.getTlimitCnt(), cd.getDlimitCnt(), cd.getWlimitCnt(), cd.getMlimitCnt(), cd.getYlimitCnt() };
			for (int i = 0; i < limits.length; i++) {
				if (limits[i] > 0 && rslt.getInt(i + 1) >= limits[i]) return;
			}
			rslt.close();
			pstmt.close();

			int pnt = "O".equals(cd.getMileIo()) ? -cd.getMilePnt() : cd.getMilePnt();
			pstmt = conn.prepareStatement("UPDATE cmnt_mmbr SET mile_tot=COALESCE(mile_tot,0)+? WHERE cmnt_id=? AND user_id=?");
			pstmt.setInt(1, pnt);
			pstmt.setString(2, f.getCmntId());
			pstmt.setString(3, f.getUserId());
			if (pstmt.executeUpdate() == 0) return;
			pstmt.close();

			pstmt = conn.prepareStatement("INSERT INTO mileage_hist (cmnt_id, user_id, mile_cd, mile_pnt, reg_datim) VALUES (?,?,?,?,CURRENT_TIMESTAMP)");
			pstmt.setString(1, f.getCmntId());
			pstmt.setString(2, f.getUserId());
			pstmt.setString(3, f.getMileCd());
			pstmt.setInt(4, pnt);
			pstmt.executeUpdate();
		} catch (Exception e) {
			log.error("MileageDAO.saveMileage(" + f.getMileCd() + ")", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
	}

	/**
	 * Page f.pageNo (f.pageSize per page, default 10) of the codes LIKE f.srchMileCd, by mile_cd;
	 * sets totalSize/totalPage and, with f.CDBun, the names of mile_active (PT/010), mile_sys
	 * (PT/001) and mile_io (PT/011).
	 */
	public List getMileCdList(AdminMileForm f, ConnectionContext connCtxt) throws BaseException {
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		List list = new ArrayList();
		try {
			Connection conn = connCtxt.getConnection();
			if (f.getPageNo() == 0) f.setPageNo(1);
			if (f.getPageSize() == 0) f.setPageSize(10);
			boolean srch = !ValidateUtil.isEmpty(f.getSrchMileCd());
			String where = srch ? " WHERE mile_cd LIKE ?" : "";

			pstmt = conn.prepareStatement("SELECT COUNT(*) FROM mileage_cd" + where);
			if (srch) pstmt.setString(1, f.getSrchMileCd());
			rslt = pstmt.executeQuery();
			rslt.next();
			int total = rslt.getInt(1);
			f.setTotalSize(total);
			f.setTotalPage(Math.max(1, (total + f.getPageSize() - 1) / f.getPageSize()));
			rslt.close();
			pstmt.close();

			pstmt = conn.prepareStatement("SELECT " + MILE_COLUMNS + " FROM mileage_cd" + where + " ORDER BY mile_cd LIMIT ? OFFSET ?");
			int idx = 0;
			if (srch) pstmt.setString(++idx, f.getSrchMileCd());
			pstmt.setInt(++idx, f.getPageSize());
			pstmt.setInt(++idx, (f.getPageNo() - 1) * f.getPageSize());
			rslt = pstmt.executeQuery();
			CodeBundle cdBun = f.getCDBun();
			while (rslt.next()) {
				MileCdVO vo = read(rslt);
				if (cdBun != null) {
					vo.setMileActiveNm(cdBun.getCodeName("PT", "010", vo.getMileActive()));
					vo.setMileSysNm(cdBun.getCodeName("PT", "001", vo.getMileSys()));
					vo.setMileIoNm(cdBun.getCodeName("PT", "011", vo.getMileIo()));
				}
				list.add(vo);
			}
			f.setResultSize(list.size());
			return list;
		} catch (Exception e) {
			log.error("MileageDAO.getMileCdList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
	}

	public MileCdVO getMileCd(String mileCd, ConnectionContext connCtxt) throws BaseException {
		MileCdVO vo;
		try {
			vo = find(mileCd, connCtxt.getConnection());
		} catch (Exception e) {
			log.error("MileageDAO.getMileCd(" + mileCd + ")", e);
			throw new BaseException("mm.error.sql.problem");
		}
		if (vo == null) throw new BaseException("eb.error.not.exist.mileCd");
		return vo;
	}

	private MileCdVO find(String mileCd, Connection conn) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		try {
			pstmt = conn.prepareStatement("SELECT " + MILE_COLUMNS + " FROM mileage_cd WHERE mile_cd=?");
			pstmt.setString(1, mileCd);
			rslt = pstmt.executeQuery();
			return rslt.next() ? read(rslt) : null;
		} finally {
			close(rslt);
			close(pstmt);
		}
	}

	private MileCdVO read(ResultSet rs) throws Exception {
		MileCdVO vo = new MileCdVO();
		vo.setMileCd(rs.getString("mile_cd"));
		vo.setMileSys(rs.getString("mile_sys"));
		vo.setMileActive(rs.getString("mile_active"));
		vo.setMileIo(rs.getString("mile_io"));
		vo.setMileSttg(rs.getString("mile_sttg"));
		vo.setMilePnt(rs.getInt("mile_pnt"));
		vo.setTlimitCnt(rs.getInt("tlimit_cnt"));
		vo.setDlimitCnt(rs.getInt("dlimit_cnt"));
		vo.setWlimitCnt(rs.getInt("wlimit_cnt"));
		vo.setMlimitCnt(rs.getInt("mlimit_cnt"));
		vo.setYlimitCnt(rs.getInt("ylimit_cnt"));
		vo.setMileNm(rs.getString("mile_nm"));
		vo.setMileRem(rs.getString("mile_rem"));
		vo.setUpdUserId(rs.getString("upd_user_id"));
		vo.setUpdDatim(rs.getTimestamp("upd_datim"));
		return vo;
	}
}
