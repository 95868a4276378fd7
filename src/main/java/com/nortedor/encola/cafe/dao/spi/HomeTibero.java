package com.nortedor.encola.cafe.dao.spi;

import com.nortedor.encola.cafe.dao.AbstractHomeDAO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * <p>프로젝트: enCola</p>
 * <p>클래스명: HomeTibero</p>
 * <p>클래스개요: Tibero용 DAO</p>
 *
 */
public class HomeTibero extends AbstractHomeDAO {
	
	/**
	 * Declares only this logger; every query is inherited from AbstractHomeDAO.
	 */
	private Log logger = LogFactory.getLog(this.getClass()); //로그
}
