/* Stand-in for the Enview portal host's code entry contract (not the real product): one row of table codebase. */
package com.nortedor.enview.codebase;

public interface Codebase {

	String getSystemCode();

	String getCodeId();

	String getCode();

	String getCodeName();

	String getCodeName2();

	/** code_tag1 (order key, or a flag). */
	String getCodeTag();

	String getCodeTag2();

	String getRemark();
}
