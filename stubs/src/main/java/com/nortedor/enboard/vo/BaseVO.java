/* Stand-in for the Enboard board module's BaseVO (not the real product): display helpers shared by the value objects. */
package com.nortedor.enboard.vo;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseVO implements Serializable {

	private static final long serialVersionUID = 1L;

	public BaseVO() {
	}

	/** null, "" or blank. */
	public boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	/** "yyyy.MM.dd"; null gives "". */
	public String getDatePF(Date date) {
		return format(date, "yyyy.MM.dd");
	}

	/** "yyyy.MM.dd HH:mm"; null gives "". */
	public String getDatimPF(Date date) {
		return format(date, "yyyy.MM.dd HH:mm");
	}

	/** "HH:mm"; null gives "". */
	public String getTimePF(Date date) {
		return format(date, "HH:mm");
	}

	/** "1,234". */
	public String number2StringF(long value) {
		return new DecimalFormat("#,##0").format(value);
	}

	/**
	 * Text without HTML: script and style blocks and every tag are removed, &amp;nbsp; becomes a blank.
	 * null stays null.
	 */
	public String removeTag(String value) {
		if (value == null) return null;
		String s = value.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1\\s*>", "");
		s = s.replaceAll("(?s)<[^>]*>", "");
		return s.replace("&nbsp;", " ");
	}

	/** Display value: null gives "". */
	public String validate(String value) {
		return value == null ? "" : value;
	}

	private String format(Date date, String pattern) {
		if (date == null) return "";
		return new SimpleDateFormat(pattern).format(date);
	}
}
