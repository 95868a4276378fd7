/* Stand-in for the Enboard board module's CatebaseVO (not the real product): one category (catebase) with its names per language (catebase_lang). */
package com.nortedor.enboard.vo;

public class CatebaseVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	private String cateId;
	private String parentCateId;
	private long domainId;
	private int cateLevel;
	private int cateOrder;
	private String cateKind;
	private String cateInfo01;
	private String cateInfo02;
	private String cateInfo03;
	private String updUserId;
	private java.util.Date updDatim;
	private int childCnt;
	private int itemCnt;
	private java.util.List childList;
	private String langKnd;

	public CatebaseVO() {
	}

	public String getCateId() { return cateId; }
	public void setCateId(String value) { cateId = value; }
	public String getParentCateId() { return parentCateId; }
	public void setParentCateId(String value) { parentCateId = value; }
	public long getDomainId() { return domainId; }
	public void setDomainId(long value) { domainId = value; }
	public int getCateLevel() { return cateLevel; }
	public void setCateLevel(int value) { cateLevel = value; }
	public int getCateOrder() { return cateOrder; }
	public void setCateOrder(int value) { cateOrder = value; }
	public String getCateKind() { return cateKind; }
	public void setCateKind(String value) { cateKind = value; }
	public String getCateInfo01() { return cateInfo01; }
	public void setCateInfo01(String value) { cateInfo01 = value; }
	public String getCateInfo02() { return cateInfo02; }
	public void setCateInfo02(String value) { cateInfo02 = value; }
	public String getCateInfo03() { return cateInfo03; }
	public void setCateInfo03(String value) { cateInfo03 = value; }
	public String getUpdUserId() { return updUserId; }
	public void setUpdUserId(String value) { updUserId = value; }
	public java.util.Date getUpdDatim() { return updDatim; }
	public void setUpdDatim(java.util.Date value) { updDatim = value; }
	public int getChildCnt() { return childCnt; }
	public void setChildCnt(int value) { childCnt = value; }
	public int getItemCnt() { return itemCnt; }
	public void setItemCnt(int value) { itemCnt = value; }
	public java.util.List getChildList() { return childList; }
	public void setChildList(java.util.List value) { childList = value; }
	public String getLangKnd() { return langKnd; }
	public void setLangKnd(String value) { langKnd = value; }

	private java.util.Map cateNmMap = new java.util.LinkedHashMap();

	/** Records the name of the category in one language. */
	public void addOneCateLang(String lang, String cateNm) {
		cateNmMap.put(lang, cateNm);
	}

	/**
	 * Name in langKnd (set by the last setLangKnd), else in the first language recorded, else "".
	 */
	public String getCateNm() {
		Object nm = cateNmMap.get(langKnd);
		if (nm == null && !cateNmMap.isEmpty()) nm = cateNmMap.values().iterator().next();
		return nm == null ? "" : (String)nm;
	}
}
