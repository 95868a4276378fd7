/*
 * Holds values for a border-picking view as plain bean properties: cafeUrl and cmntId, the strings
 * ew, eh and wh, a pattern, and an int begin and end. No accessor checks or changes a value, so
 * each one is read back exactly as it was set.
 */
package com.nortedor.encola.cafe.form;

import com.nortedor.enboard.form.BaseForm;

public class BorderPickerForm extends BaseForm {

	private String cafeUrl;
	private String cmntId;
	private String ew;
	private String	eh;
    /**
     * begin and end are primitives, so a value that was never set reads as 0 rather than null.
     */
    private int begin;
    private int end;
    private String wh;
    private String pattern;

	public String getCafeUrl() { return cafeUrl; }
	public String getCmntId() { return cmntId; }
	public String getEw() { return ew; }
	public String getEh() { return eh; }
    public int getBegin() { return begin; }
    public int getEnd() { return end; }
    public String getWh() { return wh; }
    public String getPattern() { return pattern; }

	public void setCafeUrl(String value) { cafeUrl = value; }
	public void setCmntId(String value) { cmntId = value; }
	public void setEw(String value) { ew = value; }
	public void setEh(String value) { eh = value; }
    public void setBegin(int value) { begin = value; }
    public void setEnd(int value) { end = value; }
    public void setWh(String value) { wh = value; }
    public void setPattern(String value) { pattern = value; }
}
