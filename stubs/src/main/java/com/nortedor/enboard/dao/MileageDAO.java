/* Stand-in for the Enboard board module's MileageDAO (not the real product): mileage codes and member points. */
package com.nortedor.enboard.dao;

import java.util.List;

import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.form.AdminMileForm;
import com.nortedor.enboard.vo.MileCdVO;
import com.nortedor.enview.components.dao.ConnectionContext;

/**
 * Every method works on the caller's connection context and never commits or closes it.
 */
public interface MileageDAO {

	/** Adds the points of code f.mileCd to cmnt_mmbr.mile_tot of (f.cmntId, f.userId), within the code's limits. */
	void saveMileage(AdminMileForm f, ConnectionContext connCtxt) throws BaseException;

	/** One page of the codes LIKE f.srchMileCd (all when empty). */
	List getMileCdList(AdminMileForm f, ConnectionContext connCtxt) throws BaseException;

	/** One code; throws eb.error.not.exist.mileCd when missing. */
	MileCdVO getMileCd(String mileCd, ConnectionContext connCtxt) throws BaseException;
}
