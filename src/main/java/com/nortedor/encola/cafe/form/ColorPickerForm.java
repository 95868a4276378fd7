/*
 * Carries the values for a color-picking view as bean properties: cafeUrl and cmntId, four ggum
 * menu levels, a two-dimensional paramDeco array, the servlet request, and nine deco strings for
 * colors and a template image. Every accessor stores or returns its field directly, with no check,
 * default or conversion, so a null that is set stays null. EditorForm has the same fields, plus
 * decoId and decoType.
 */
package com.nortedor.encola.cafe.form;

import com.nortedor.enboard.form.BaseForm;

import javax.servlet.http.HttpServletRequest;

public class ColorPickerForm extends BaseForm {
	private String cafeUrl;
	private String cmntId;
	private String ggumMenu;
	private String ggumSubMenu;
	private String ggum3rdMenu;
	private String ggum4thMenu;

    /**
     * The array is held by reference: setParamDeco keeps the caller's array and getParamDeco
     * returns that same object, so a change made through either reference is seen through the
     * other.
     */
    private String[][] paramDeco;

	/**
	 * This field is assigned only through setRequest. Holding the request lets code that receives
	 * only this form reach it, and nothing in this class reads from it.
	 */
	private HttpServletRequest request;
	
    /**
     * Deco values are kept as strings and never parsed here, so a color in any format reaches the
     * reader unchanged.
     */
    private String tplImg;
    private String baseFontColor;
    private String valFontColor;
    private String bgColor;
    private String btnBgColor;
    private String btnFontColor;
    private String brdrColor;
    private String menuColor;
    private String sepBrdrColor;

	public String getCafeUrl() { return cafeUrl; }
	public String getCmntId() { return cmntId; }
	public String getGgumMenu() { return ggumMenu; }
	public String getGgumSubMenu() { return ggumSubMenu; }
	public String getGgum3rdMenu() { return ggum3rdMenu; }
	public String getGgum4thMenu() { return ggum4thMenu; }

    public String[][] getParamDeco() { return paramDeco; }

    public HttpServletRequest getRequest() { return request; }

	public void setCafeUrl(String value) { cafeUrl = value; }
	public void setCmntId(String value) { cmntId = value; }
	public void setGgumMenu(String value) { ggumMenu = value; }
	public void setGgumSubMenu(String value) { ggumSubMenu = value; }
	public void setGgum3rdMenu(String value) { ggum3rdMenu = value; }
	public void setGgum4thMenu(String value) { ggum4thMenu = value; }
	public void setParamDeco(String[][] value) { paramDeco = value; }
	public void setRequest(HttpServletRequest value) { request = value; }

	/* Deco properties */
	public String getTplImg() { return tplImg; }
	public String getBaseFontColor() { return baseFontColor; }
	public String getValFontColor() { return valFontColor; }
	public String getBgColor() { return bgColor; }
	public String getBtnBgColor() { return btnBgColor; }
	public String getBtnFontColor() { return btnFontColor; }
	public String getBrdrColor() { return brdrColor; }
	public String getMenuColor() { return menuColor; }
	public String getSepBrdrColor() { return sepBrdrColor; }
	public void setTplImg(String value) { tplImg = value; }
	public void setBaseFontColor(String value) { baseFontColor = value; }
	public void setValFontColor(String value) { valFontColor = value; }
	public void setBgColor(String value) { bgColor = value; }
	public void setBtnBgColor(String value) { btnBgColor = value; }
	public void setBtnFontColor(String value) { btnFontColor = value; }
	public void setBrdrColor(String value) { brdrColor = value; }
	public void setMenuColor(String value) { menuColor = value; }
	public void setSepBrdrColor(String value) { sepBrdrColor = value; }
}
