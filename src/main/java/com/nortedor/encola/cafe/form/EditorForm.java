/*
 * Holds the values an editor view binds: cafeUrl and cmntId, an int decoId with its decoType, four
 * ggum menu levels, a two-dimensional paramDeco array, the servlet request, and nine deco strings
 * for colors and a template image. It repeats the fields of ColorPickerForm and adds the two deco
 * keys. Every accessor only stores or returns its field.
 */
package com.nortedor.encola.cafe.form;

import com.nortedor.enboard.form.BaseForm;

import javax.servlet.http.HttpServletRequest;

public class EditorForm extends BaseForm {
	private String cafeUrl;
	private String cmntId;
	/**
	 * This is a primitive int, so an unset value reads as 0, and this class alone cannot tell that
	 * apart from a real id of 0.
	 */
	private int decoId;
	private String decoType;
	private String ggumMenu;
	private String ggumSubMenu;
	private String ggum3rdMenu;
	private String ggum4thMenu;

	/**
	 * Stored by reference: the getter returns the very array the setter was given, so edits made
	 * through either reference are shared.
	 */
	private String[][] paramDeco;

	/**
	 * This field is assigned only through setRequest, and it lets code that holds only this form
	 * reach the current request.
	 */
	private HttpServletRequest request;
	
	/**
	 * All deco values stay as the strings that were bound, with no parsing or format check here.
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
	public int getDecoId() { return decoId; }
	public String getDecoType() { return decoType; }
	public String getGgumMenu() { return ggumMenu; }
	public String getGgumSubMenu() { return ggumSubMenu; }
	public String getGgum3rdMenu() { return ggum3rdMenu; }
	public String getGgum4thMenu() { return ggum4thMenu; }
	
	public String[][] getParamDeco() { return paramDeco; }
	public HttpServletRequest getRequest() { return request; }
	
	public void setCafeUrl(String value) { cafeUrl = value; }
	public void setCmntId(String value) { cmntId = value; }
	public void setDecoId(int value) { decoId = value; }
	public void setDecoType(String value) { decoType = value; }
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
