/*
 * Declares no methods and only a logger field, so all of its behaviour is inherited from
 * AbstractCommonDAO.
 */
package com.nortedor.encola.common.dao.spi;

import com.nortedor.encola.common.dao.AbstractCommonDAO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommonTibero extends AbstractCommonDAO {

	private Log logger = LogFactory.getLog(getClass());
	
}
