/* Stand-in for the Enview portal host's code cache component (not the real product): this stand-in reads
 * table codebase afresh for every bundle, so there is no cache to synchronise. */
package com.nortedor.enview.codebase;

public class Codebases {

	/** No code cache in this stand-in: nothing to do. */
	public void syncCache(String langKnd, String systemCode, String codeId, String code, String method) {
	}
}
