/* Stand-in for the Enview portal host's ConnectionContext (not the real product): one JDBC connection
 * shared by every DAO call made with the context. */
package com.nortedor.enview.components.dao;

import java.sql.Connection;
import java.sql.SQLException;

public interface ConnectionContext {

	/** The same Connection for the whole life of the context (opened on first use). */
	Connection getConnection() throws SQLException;

	void commit();

	/** Never throws. */
	void rollback();

	/** Closes the connection; may run more than once and after rollback. Never throws. */
	void release();
}
