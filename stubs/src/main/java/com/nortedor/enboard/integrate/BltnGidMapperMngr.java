/* Stand-in for the Enboard board module's BltnGidMapperMngr (not the real product): bulletin group mapping, which this installation does not use. */
package com.nortedor.enboard.integrate;

import javax.servlet.http.HttpServletRequest;

public class BltnGidMapperMngr {

	private static final BltnGidMapperMngr inst = new BltnGidMapperMngr();

	public static BltnGidMapperMngr getInst() {
		return inst;
	}

	/** SQL condition restricting the bulletins to the request's group mapping: "" (no mapping here). */
	public String getBltnGidSql(HttpServletRequest request) {
		return "";
	}
}
