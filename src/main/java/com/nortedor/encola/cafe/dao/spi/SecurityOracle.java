package com.nortedor.encola.cafe.dao.spi;

import com.nortedor.encola.cafe.dao.AbstractSecurityDAO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>프로젝트: enCola</p>
 * <p>클래스명: SecurityOracle</p>
 * <p>클래스개요: 보안관리 DAO 클래스.</p>
 *
 */
public class SecurityOracle extends AbstractSecurityDAO {
	/**
	 * Declares only this logger; every query is inherited from AbstractSecurityDAO.
	 */
	private Log logger = LogFactory.getLog(this.getClass()); //로그
}
