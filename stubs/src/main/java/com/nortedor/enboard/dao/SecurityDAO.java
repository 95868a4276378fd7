/* Stand-in for the Enboard board module's SecurityDAO (not the real product): grade principals. */
package com.nortedor.enboard.dao;

import java.util.List;

import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enview.components.dao.ConnectionContext;

/**
 * Every method works on the caller's connection context and never commits or closes it.
 */
public interface SecurityDAO {

	/** principal_id of the top grade principal of boardSys (type 'g', short_path '/&lt;boardSys&gt;'); 0 when missing. */
	long getTopGradeId(String boardSys, ConnectionContext connCtxt) throws BaseException;

	/** CodebaseVOs of the grade principals '/&lt;gradeFix&gt;/&lt;grade&gt;', grade descending (X first): codeId = principal_id, code = grade, codeName = principal_name. */
	List getGradeList(String gradeFix, ConnectionContext connCtxt) throws BaseException;
}
