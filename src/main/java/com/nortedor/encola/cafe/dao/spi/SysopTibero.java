/*
 * Declares an AbstractSysopDAO subclass that adds only a per-class logger and defines no methods.
 */
package com.nortedor.encola.cafe.dao.spi;

import com.nortedor.encola.cafe.dao.AbstractSysopDAO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 카페 BO게시판 DAO  <br>
 * <br><br>
 *
 */
public class SysopTibero extends AbstractSysopDAO {
	private Log logger = LogFactory.getLog(this.getClass());
}
