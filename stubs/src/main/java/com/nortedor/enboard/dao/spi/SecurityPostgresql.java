/* Stand-in for the Enboard board module's PostgreSQL SecurityDAO (not the real product): grade principals of the cafes. */
package com.nortedor.enboard.dao.spi;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.nortedor.enboard.dao.BaseDAO;
import com.nortedor.enboard.dao.SecurityDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.vo.CodebaseVO;
import com.nortedor.enview.components.dao.ConnectionContext;

public class SecurityPostgresql extends BaseDAO implements SecurityDAO {

	private Log log = LogFactory.getLog(getClass());

	public long getTopGradeId(String boardSys, ConnectionContext connCtxt) throws BaseException {
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		try {
			pstmt = connCtxt.getConnection().prepareStatement("SELECT principal_id FROM security_principal WHERE principal_type='g' AND short_path=? ORDER BY principal_id LIMIT 1");
			pstmt.setString(1, "/" + boardSys);
			rslt = pstmt.executeQuery();
			if (rslt.next()) return rslt.getLong(1);
			log.warn("SecurityDAO.getTopGradeId(): no grade principal '/" + boardSys + "'");
			return 0;
		} catch (Exception e) {
			log.error("SecurityDAO.getTopGradeId(" + boardSys + ")", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
	}

	public List getGradeList(String gradeFix, ConnectionContext connCtxt) throws BaseException {
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		List list = new ArrayList();
		try {
			pstmt = connCtxt.getConnection().prepareStatement("SELECT principal_id, SUBSTR(short_path, LENGTH(short_path), 1) grade, principal_name"
				+ " FROM security_principal WHERE principal_type='g' AND short_path LIKE ? ORDER BY grade DESC");
			pstmt.setString(1, "/" + gradeFix + "/%");
			rslt = pstmt.executeQuery();
			while (rslt.next()) {
				CodebaseVO vo = new CodebaseVO();
				vo.setCodeId(rslt.getString(1));
				vo.setCode(rslt.getString(2));
				vo.setCodeName(rslt.getString(3));
				list.add(vo);
			}
			return list;
		} catch (Exception e) {
			log.error("SecurityDAO.getGradeList(" + gradeFix + ")", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
	}
}
