/* Stand-in for the Enview portal host's session manager component (not the real product): only fetched
 * and handed to EnviewLocale.getLocale; it holds nothing here. */
package com.nortedor.enview.session;

public class SessionManager {
}
