/* Stand-in for the Enview portal host's message bundle (not the real product): texts from
 * messages.properties (one file for every language); an unknown key yields the key itself. */
package com.nortedor.enview.multiresource;

import java.text.MessageFormat;
import java.util.Properties;

public class MultiResourceBundle {

	private final String langKnd;
	private final Properties texts;

	MultiResourceBundle(String langKnd, Properties texts) {
		this.langKnd = langKnd;
		this.texts = texts;
	}

	public String getLangKnd() {
		return langKnd;
	}

	public String getMessage(String key) {
		String t = key == null ? null : texts.getProperty(key);
		return t == null ? key : t;
	}

	/** The text with {0}, {1}... replaced by args (MessageFormat). */
	public String getMessage(String key, Object[] args) {
		String t = key == null ? null : texts.getProperty(key);
		if (t == null) {
			return key;
		}
		return args == null || args.length == 0 ? t : MessageFormat.format(t, args);
	}

	/** The text (with {0} replaced by x if it has one); x itself when the key is unknown. */
	public String getMessage(String key, String x) {
		String t = key == null ? null : texts.getProperty(key);
		if (t == null) {
			return x;
		}
		return t.indexOf("{0}") >= 0 ? MessageFormat.format(t, new Object[] { x }) : t;
	}
}
