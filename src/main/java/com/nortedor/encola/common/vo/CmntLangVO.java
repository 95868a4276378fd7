package com.nortedor.encola.common.vo;

/**
 * 각 언어별 커뮤니티 정보
 */
public class CmntLangVO extends BaseVO {
	
	/**
	 * All fields start null.
	 */
	private String cmntId ;
	private String langKnd ;
	private String cmntNm ; 
	private	String	 cmntIntro ;	
	private	String	 cmntWelcome ;
	private	String 	 cmntRule ;
	private	String 	 cmntOrgRule ;
		
	public CmntLangVO() {}

	/**
	 * @return Returns the cmntId.
	 */
	public String getCmntId() {
		return cmntId;
	}

	/**
	 * @return Returns the langKnd.
	 */
	public String getLangKnd() {
		return langKnd;
	}

	/**
	 * @return Returns the cmntNm.
	 */
	public String getCmntNm() {
		return cmntNm;
	}
	
	/**
	 * @return Returns the cmntIntro.
	 */
	public String getCmntIntro() {
		return cmntIntro;
	}
	
	/**
	 * @return Returns the cmntWelcome.
	 */
	public String getCmntWelcome() {
		return cmntWelcome;
	}
	
	/**
	 * @return Returns the cmntRule.
	 */
	public String getCmntRule() {
		return cmntRule;
	}
	
	/**
	 * @return Returns the cmntOrgRule.
	 */
	public String getCmntOrgRule() {
		return cmntOrgRule;
	}

	/**
	 * @param cmntId The cmntId to set.
	 */
	public void setCmntId(String cmntId) {
		this.cmntId = cmntId;
	}

	/**
	 * @param langKnd The langKnd to set.
	 */
	public void setLangKnd(String langKnd) {
		this.langKnd = langKnd;
	}
	
	/**
	 * @param cmntNm The cmntNm to set.
	 */
	public void setCmntNm(String cmntNm) {
		this.cmntNm = cmntNm;
	}
	/**
	 * @param cmntIntro The cmntIntro to set.
	 */
	public void setCmntIntro(String cmntIntro) {
		this.cmntIntro = cmntIntro;
	}
	
	/**
	 * @param cmntWelcome The cmntWelcome to set.
	 */
	public void setCmntWelcome(String cmntWelcome) {
		this.cmntWelcome = cmntWelcome;
	}
	
	/**
	 * @param cmntRule The cmntRule to set.
	 */
	public void setCmntRule(String cmntRule) {
		// This is the only setter for both rule fields. cmntOrgRule keeps the argument exactly as
		// given, while cmntRule holds it after the inherited removeTag. getCmntRule therefore
		// never returns the raw input.
		this.cmntOrgRule = cmntRule;
		this.cmntRule = removeTag( cmntRule );
	}


	/**
	 * Prints the processed cmntRule only; cmntOrgRule is left out of the dump.
	 */
	public String toString() {
		StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append("[CmntLang] ");
		stringbuffer.append(" CmntId=\"" + cmntId + "\"");
		stringbuffer.append(" LangKnd=\"" + langKnd + "\"");
		stringbuffer.append(" CmntNm=\"" + cmntNm + "\"");
		stringbuffer.append(" CmntIntro=\"" + cmntIntro + "\"");
		stringbuffer.append(" CmntWelcome=\"" + cmntWelcome + "\"");
		stringbuffer.append(" CmntRule=\"" + cmntRule + "\"");
		return stringbuffer.toString();
	}

}
