/* Stand-in for the Enview portal host's cache-manager contract (not the real product): what SystemUtil.execute
 * calls on a cache manager (implemented by the project's common.cache.CacheMngr). */
package com.nortedor.enview.cache;

import java.util.Map;

public interface CacheMngr {

	void invalidateCache(Map cmd);

	void invalidateCache();

	/** "action" code that clears every cache. */
	int getInvalidateCode();

	/** "action" code that clears the caches named by the command. */
	int getInvalidateOneCode();
}
