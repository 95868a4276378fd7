/* Stand-in for the Enview portal host's Enview facade (not the real product): settings from
 * enview.properties on the classpath, the user's domain, the component manager and the web-app root. */
package com.nortedor.enview;

import com.nortedor.enview.components.ComponentManager;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.NoSuchElementException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Enview {

	private static final Log log = LogFactory.getLog(Enview.class);

	private static Configuration configuration;
	private static final Domain domain = new Domain();
	private static final ComponentManager componentManager = new ComponentManager();
	/** Web-app root without a trailing separator; recorded by EVSubjectFilter when the web app starts. */
	private static volatile String realPath;

	public static synchronized Configuration getConfiguration() {
		if (configuration == null) {
			Properties props = new Properties();
			InputStream in = Enview.class.getClassLoader().getResourceAsStream("enview.properties");
			if (in == null) {
				log.warn("enview.properties not found on the classpath; every setting is absent");
			} else {
				try {
					props.load(new InputStreamReader(in, "UTF-8"));
				} catch (Exception e) {
					log.error("cannot read enview.properties", e);
				} finally {
					try { in.close(); } catch (Exception e) { }
				}
			}
			configuration = new Configuration(props);
		}
		return configuration;
	}

	public static Domain getUserDomain() {
		return domain;
	}

	public static ComponentManager getComponentManager() {
		return componentManager;
	}

	public static void setRealPath(String root) {
		if (root != null && (root.endsWith("/") || root.endsWith(File.separator))) {
			root = root.substring(0, root.length() - 1);
		}
		realPath = root;
	}

	/** Web-app root + path; falls back to src/main/webapp when no servlet context was recorded. */
	public static String getRealPath(String path) {
		String root = realPath != null ? realPath : new File("src/main/webapp").getAbsolutePath();
		return root + (path == null ? "" : path);
	}

	/** commons-configuration-like view of enview.properties (no ${...} expansion). */
	public static class Configuration {
		private final Properties props;

		Configuration(Properties props) {
			this.props = props;
		}

		/** The trimmed value, or null when the key is absent. */
		public String getString(String key) {
			String v = props.getProperty(key);
			return v == null ? null : v.trim();
		}

		public String getString(String key, String dflt) {
			String v = getString(key);
			return v == null ? dflt : v;
		}

		public int getInt(String key) {
			return Integer.parseInt(required(key));
		}

		public boolean getBoolean(String key) {
			String v = required(key);
			return "true".equalsIgnoreCase(v) || "yes".equalsIgnoreCase(v) || "on".equalsIgnoreCase(v);
		}

		/** Comma-separated values, trimmed; empty array when absent. */
		public String[] getStringArray(String key) {
			String v = getString(key);
			if (v == null || v.length() == 0) {
				return new String[0];
			}
			String[] parts = v.split(",");
			for (int i = 0; i < parts.length; i++) {
				parts[i] = parts[i].trim();
			}
			return parts;
		}

		private String required(String key) {
			String v = getString(key);
			if (v == null) {
				throw new NoSuchElementException("enview.properties: key '" + key + "' is missing");
			}
			return v;
		}
	}

	/** The signed-in user's portal domain: always the setting portal.domain.id (default "0"). */
	public static class Domain {
		public String getDomainId() {
			return getConfiguration().getString("portal.domain.id", "0");
		}
	}
}
