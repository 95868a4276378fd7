/*
 * Declares an AbstractSuperDAO subclass that adds only a per-class logger and defines no methods.
 */
package com.nortedor.encola.cafe.dao.spi;

import com.nortedor.encola.cafe.dao.AbstractSuperDAO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 카페 BO통계 DAO  <br>
 * <br><br>
 *
 */
public class SuperTibero extends AbstractSuperDAO {
	private Log logger = LogFactory.getLog(this.getClass());

}
