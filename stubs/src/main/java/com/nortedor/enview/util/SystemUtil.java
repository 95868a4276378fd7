/* Stand-in for the Enview portal host's SystemUtil (not the real product): single server, so execute(cmd)
 * hands a cache command straight to the cache managers in this JVM; getContextPath() is the web app's
 * context path recorded by EVSubjectFilter ("" before that). */
package com.nortedor.enview.util;

import com.nortedor.enview.Enview;
import com.nortedor.enview.cache.CacheMngr;

import java.util.Map;

public class SystemUtil {

	/** The project's cache manager, the receiver of the cafe's invalidate commands. */
	private static final String PROJECT_CACHE_MNGR = "com.nortedor.encola.common.cache.CacheMngr";

	private static final SystemUtil inst = new SystemUtil();

	private volatile String contextPath = "";

	public static SystemUtil getInstance() {
		return inst;
	}

	public String getContextPath() {
		return contextPath;
	}

	public void setContextPath(String value) {
		contextPath = value == null ? "" : value;
	}

	/**
	 * cmd "action" = a manager's getInvalidateOneCode() -> invalidateCache(cmd); = getInvalidateCode() ->
	 * invalidateCache(). Delivered synchronously to every CacheMngr component (the project's is created if needed).
	 */
	public void execute(Map cmd) {
		Enview.getComponentManager().getComponent(PROJECT_CACHE_MNGR);
		String action = String.valueOf(cmd.get("action"));
		for (Object c : Enview.getComponentManager().getComponents()) {
			if (c instanceof CacheMngr) {
				CacheMngr mngr = (CacheMngr) c;
				if (String.valueOf(mngr.getInvalidateOneCode()).equals(action)) {
					mngr.invalidateCache(cmd);
				} else if (String.valueOf(mngr.getInvalidateCode()).equals(action)) {
					mngr.invalidateCache();
				}
			}
		}
	}
}
