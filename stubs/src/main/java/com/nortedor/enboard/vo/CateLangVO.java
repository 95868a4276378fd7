/* Stand-in for the Enboard board module's CateLangVO (not the real product): the name of a category in one language (catebase_lang). */
package com.nortedor.enboard.vo;

public class CateLangVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	private String cateId;
	private String langKnd;
	private String cateNm;
	private String cateDesc;

	public CateLangVO() {
	}

	public String getCateId() { return cateId; }
	public void setCateId(String value) { cateId = value; }
	public String getLangKnd() { return langKnd; }
	public void setLangKnd(String value) { langKnd = value; }
	public String getCateNm() { return cateNm; }
	public void setCateNm(String value) { cateNm = value; }
	public String getCateDesc() { return cateDesc; }
	public void setCateDesc(String value) { cateDesc = value; }
}
