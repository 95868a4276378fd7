/* Stand-in for the Enview portal host's portlet preference type (not the real product): pluto's Preference. */
package com.nortedor.enview.om.portlet;

public interface Preference extends org.apache.pluto.container.om.portlet.Preference {
}
