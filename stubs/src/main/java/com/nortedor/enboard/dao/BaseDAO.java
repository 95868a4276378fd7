/* Stand-in for the Enboard board module's BaseDAO (not the real product): statement closing, the keygen key generator, CLOB writing, file extensions and the cache managers. */
package com.nortedor.enboard.dao;

import java.io.Writer;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enview.Enview;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.ConnectionContextForRdbms;

public class BaseDAO {

	private static final Log baseLog = LogFactory.getLog(BaseDAO.class);

	public BaseDAO() {
	}

	/** Null-safe; errors are ignored. */
	protected void close(Statement stmt) {
		if (stmt == null) return;
		try {
			stmt.close();
		} catch (Exception e) {
			baseLog.debug(e.getMessage());
		}
	}

	/** Null-safe; errors are ignored. */
	protected void close(ResultSet rslt) {
		if (rslt == null) return;
		try {
			rslt.close();
		} catch (Exception e) {
			baseLog.debug(e.getMessage());
		}
	}

	/**
	 * Next key of an entity from table keygen(entity_name, seq), seq being the last key handed out.
	 * Runs in its own short transaction, so the key stays used even if the caller rolls back; a
	 * missing entity row is created starting at 1.
	 */
	protected long getNextKey(String keyName) throws BaseException {
		ConnectionContext connCtxt = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		try {
			connCtxt = new ConnectionContextForRdbms(true);
			Connection conn = connCtxt.getConnection();
			pstmt = conn.prepareStatement("INSERT INTO keygen (entity_name, seq) VALUES (?, 0) ON CONFLICT (entity_name) DO NOTHING");
			pstmt.setString(1, keyName);
			pstmt.executeUpdate();
			pstmt.close();

			pstmt = conn.prepareStatement("UPDATE keygen SET seq=seq+1 WHERE entity_name=? RETURNING seq");
			pstmt.setString(1, keyName);
			rslt = pstmt.executeQuery();
			if (!rslt.next()) throw new BaseException("mm.error.sql.problem");
			long key = rslt.getLong(1);
			rslt.close();
			connCtxt.commit();
			return key;
		} catch (BaseException be) {
			if (connCtxt != null) connCtxt.rollback();
			throw be;
		} catch (Exception e) {
			baseLog.error("BaseDAO.getNextKey(" + keyName + ")", e);
			if (connCtxt != null) connCtxt.rollback();
			throw new BaseException("mm.error.sql.problem", e);
		} finally {
			close(rslt);
			close(pstmt);
			if (connCtxt != null) connCtxt.release();
		}
	}

	/**
	 * Writes value into a CLOB locator selected FOR UPDATE (replacing its content).
	 */
	protected void writeClob(Clob clob, String value) throws BaseException {
		if (clob == null) return;
		Writer writer = null;
		try {
			clob.truncate(0);
			writer = clob.setCharacterStream(1);
			writer.write(value == null ? "" : value);
			writer.flush();
		} catch (Exception e) {
			baseLog.error("BaseDAO.writeClob()", e);
			throw new BaseException("mm.error.sql.problem", e);
		} finally {
			if (writer != null) {
				try { writer.close(); } catch (Exception e) { }
			}
		}
	}

	/** Extension after the last dot, without the dot; "" when there is none. */
	protected String getFileExtend(String fileName) {
		if (fileName == null) return "";
		int dot = fileName.lastIndexOf('.');
		return (dot < 0 || dot == fileName.length() - 1) ? "" : fileName.substring(dot + 1);
	}

	/**
	 * "EB": the board module's cache manager (com.nortedor.enboard.cache.CacheMngr); "CO": the cafe's
	 * (com.nortedor.encola.common.cache.CacheMngr); both are the portal components of that name.
	 */
	protected Object getCacheMngr(String key) {
		if ("EB".equals(key)) return Enview.getComponentManager().getComponent("com.nortedor.enboard.cache.CacheMngr");
		if ("CO".equals(key)) return Enview.getComponentManager().getComponent("com.nortedor.encola.common.cache.CacheMngr");
		return null;
	}
}
