/* Stand-in for the Enview portal host's portlet registry component (not the real product): for any unique
 * name "app::portlet" a pluto PortletDefinition whose default preferences are read from tables
 * portlet_application / portlet_definition / portlet_preference (empty when there is no such row).
 * Only getPortletName, getPortletPreferences and getPortletClass answer; other pluto methods throw. */
package com.nortedor.enview.components.portletregistry;

import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.ConnectionContextForRdbms;
import com.nortedor.enview.om.portlet.Preference;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.pluto.container.om.portlet.PortletDefinition;
import org.apache.pluto.container.om.portlet.Preferences;

public class PortletRegistry {

	private static final Log log = LogFactory.getLog(PortletRegistry.class);

	public PortletDefinition getPortletDefinitionByUniqueName(String uniqueName) {
		int sep = uniqueName == null ? -1 : uniqueName.indexOf("::");
		final String appName = sep < 0 ? null : uniqueName.substring(0, sep);
		final String portletName = sep < 0 ? uniqueName : uniqueName.substring(sep + 2);
		final Prefs prefs = readPreferences(appName, portletName);
		return (PortletDefinition) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { PortletDefinition.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) {
				String n = m.getName();
				if ("getPortletPreferences".equals(n)) return prefs;
				if ("getPortletName".equals(n)) return portletName;
				// getPortletClass gives null in this stub, whereas a pluto PortletDefinition read
				// from portlet.xml gives the portlet class it declares, so code that loads or
				// checks that class gets nothing here.
				if ("getPortletClass".equals(n)) return null;
				if ("toString".equals(n)) return "PortletDefinition[" + appName + "::" + portletName + "]";
				if ("hashCode".equals(n)) return System.identityHashCode(proxy);
				if ("equals".equals(n)) return proxy == args[0];
				// Every other PortletDefinition method throws UnsupportedOperationException in
				// this stub, where a pluto definition answers it (init parameters, supported modes
				// and the like); only the preferences, the name and the Object methods above work.
				throw new UnsupportedOperationException("PortletDefinition." + n + " (portal stand-in)");
			}
		});
	}

	private Prefs readPreferences(String appName, String portletName) {
		Prefs prefs = new Prefs();
		ConnectionContext connCtxt = new ConnectionContextForRdbms(false);
		try {
			PreparedStatement pstmt = connCtxt.getConnection().prepareStatement(
					"SELECT pp.name, pp.\"value\" FROM portlet_preference pp"
					+ " JOIN portlet_definition pd ON pd.id=pp.portlet_id"
					+ " JOIN portlet_application pa ON pa.application_id=pd.application_id"
					+ " WHERE pd.name=?" + (appName == null ? "" : " AND pa.app_name=?") + " ORDER BY pp.name");
			pstmt.setString(1, portletName);
			if (appName != null) {
				pstmt.setString(2, appName);
			}
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				Pref p = (Pref) prefs.getPortletPreference(rs.getString(1));
				if (p == null) {
					p = (Pref) prefs.addPreference(rs.getString(1));
				}
				p.addValue(rs.getString(2));
			}
			rs.close();
			pstmt.close();
		} catch (Exception e) {
			log.warn("no preferences for portlet " + appName + "::" + portletName + ": " + e.getMessage());
		} finally {
			connCtxt.release();
		}
		return prefs;
	}

	static class Prefs implements Preferences {
		private final List<Pref> list = new ArrayList<Pref>();
		private String validator;

		public org.apache.pluto.container.om.portlet.Preference getPortletPreference(String name) {
			for (Pref p : list) {
				if (p.getName().equals(name)) return p;
			}
			return null;
		}

		public List<? extends org.apache.pluto.container.om.portlet.Preference> getPortletPreferences() {
			return list;
		}

		public org.apache.pluto.container.om.portlet.Preference addPreference(String name) {
			Pref p = new Pref(name);
			list.add(p);
			return p;
		}

		public String getPreferencesValidator() { return validator; }
		public void setPreferencesValidator(String value) { validator = value; }
	}

	static class Pref implements Preference {
		private final String name;
		private final List<String> values = new ArrayList<String>();
		private boolean readOnly;

		Pref(String name) { this.name = name; }
		public String getName() { return name; }
		public List<String> getValues() { return values; }
		public void addValue(String value) { values.add(value); }
		public boolean isReadOnly() { return readOnly; }
		public void setReadOnly(boolean value) { readOnly = value; }
	}
}
