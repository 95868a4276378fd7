package com.nortedor.encola.common.vo;

/**
 * 각 언어별 커뮤니티 메뉴 정보
 */
public class CmntMenuLangVO extends BaseVO {
	
	/**
	 * menuId is an int that defaults to 0, so an unset id reads as 0. The String fields start
	 * null.
	 */
	private int menuId ;
	private String langKnd ;
	private String menuNm ; 
	private	String	 menuDesc ;
		
	/**
	 * The class has no toString of its own; the no-argument constructor sets nothing.
	 */
	public CmntMenuLangVO() {}

	/**
	 * @return Returns the menuId.
	 */
	public int getMenuId() {
		return menuId;
	}

	/**
	 * @return Returns the langKnd.
	 */
	public String getLangKnd() {
		return langKnd;
	}

	/**
	 * @return Returns the menuNm.
	 */
	public String getMenuNm() {
		return menuNm;
	}
	
	/**
	 * @return menuDesc
	 */
	public String getMenuDesc(){
		return menuDesc;
	}
	
	/**
	 * @param menuId The menuId to set.
	 */
	public void setMenuId(int menuId) {
		this.menuId = menuId;
	}

	/**
	 * @param langKnd The langKnd to set.
	 */
	public void setLangKnd(String langKnd) {
		this.langKnd = langKnd;
	}
	
	/**
	 * @param menuNm The menuNm to set.
	 */
	public void setMenuNm(String menuNm) {
		this.menuNm = menuNm;
	}
	
	/**
	 * @param menuDesc The menuDesc to set.
	 */
	public void setMenuDesc(String menuDesc){
		this.menuDesc = menuDesc;
	}
}
