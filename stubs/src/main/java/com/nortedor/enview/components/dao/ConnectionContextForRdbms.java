/* Stand-in for the Enview portal host's JDBC connection context (not the real product): opens one
 * connection through DriverManager with enview.db.url/user/password (no pool);
 * transactional = autoCommit off until commit(). */
package com.nortedor.enview.components.dao;

import com.nortedor.enview.Enview;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConnectionContextForRdbms implements ConnectionContext {

	private static final Log log = LogFactory.getLog(ConnectionContextForRdbms.class);

	private final boolean transactional;
	private Connection conn;
	private boolean released;

	public ConnectionContextForRdbms(boolean transactional) {
		this.transactional = transactional;
	}

	public synchronized Connection getConnection() throws SQLException {
		if (released) {
			throw new SQLException("connection context already released");
		}
		if (conn == null) {
			conn = open();
			conn.setAutoCommit(!transactional);
		}
		return conn;
	}

	/** Commits the work so far; the context stays usable. A failure is rethrown unchecked. */
	public synchronized void commit() {
		if (conn == null || !transactional) {
			return;
		}
		try {
			conn.commit();
		} catch (SQLException e) {
			throw new IllegalStateException("commit failed: " + e.getMessage(), e);
		}
	}

	public synchronized void rollback() {
		if (conn == null || !transactional) {
			return;
		}
		try {
			conn.rollback();
		} catch (Exception e) {
			log.warn("rollback failed: " + e.getMessage());
		}
	}

	public synchronized void release() {
		released = true;
		if (conn == null) {
			return;
		}
		try {
			conn.close();
		} catch (Exception e) {
			log.warn("close failed: " + e.getMessage());
		}
		conn = null;
	}

	static Connection open() throws SQLException {
		Enview.Configuration conf = Enview.getConfiguration();
		String driver = conf.getString("enview.db.driver",
				"postgresql".equals(conf.getString("enview.db.type")) ? "org.postgresql.Driver" : null);
		if (driver != null) {
			try {
				Class.forName(driver);
			} catch (ClassNotFoundException e) {
				throw new SQLException("JDBC driver not found: " + driver, e);
			}
		}
		return DriverManager.getConnection(conf.getString("enview.db.url"),
				conf.getString("enview.db.user"), conf.getString("enview.db.password"));
	}
}
