/* Stand-in for the Enboard board module's ParamMap (not the real product): a String-keyed parameter map for DAO calls. */
package com.nortedor.enboard.vo;

import java.util.HashMap;

public class ParamMap extends HashMap {

	private static final long serialVersionUID = 1L;

	public ParamMap() {
		super();
	}

	public void putString(String key, String value) {
		put(key, value);
	}

	/** The value as text, null when absent. */
	public String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}
}
