/* Stand-in for the Enview portal host's page manager component (not the real product): the portal's page
 * cache does not exist here, so syncCache has nothing to refresh. */
package com.nortedor.enview.page;

import java.util.Map;

public class PageManager {

	/** No page cache in this stand-in: nothing to do. */
	public void syncCache(Map cmd) {
	}
}
