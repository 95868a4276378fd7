/* Stand-in for the Enview portal host's message manager (not the real product): reads
 * messages.properties (UTF-8) from the classpath once; every language gets the same texts. */
package com.nortedor.enview.multiresource;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EnviewMultiResourceManager {

	private static final Log log = LogFactory.getLog(EnviewMultiResourceManager.class);

	private static final EnviewMultiResourceManager inst = new EnviewMultiResourceManager();

	private final Properties texts = new Properties();

	private EnviewMultiResourceManager() {
		InputStream in = getClass().getClassLoader().getResourceAsStream("messages.properties");
		if (in == null) {
			log.warn("messages.properties not found on the classpath; messages show their keys");
			return;
		}
		try {
			texts.load(new InputStreamReader(in, "UTF-8"));
		} catch (Exception e) {
			log.error("cannot read messages.properties", e);
		} finally {
			try { in.close(); } catch (Exception e) { }
		}
	}

	public static EnviewMultiResourceManager getInstance() {
		return inst;
	}

	public MultiResourceBundle getBundle(String langKnd) {
		return new MultiResourceBundle(langKnd, texts);
	}
}
