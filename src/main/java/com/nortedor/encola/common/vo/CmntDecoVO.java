package com.nortedor.encola.common.vo;

/**
 * 커뮤니티의 설정값(데코등)을 관리
 * 각 설정값은 cmntId(커뮤니티정보), decoType(구분), name(설정항목명), value(설정값)
 * 으로 구성된다.
 * */
public class CmntDecoVO extends BaseVO {
	
	/**
	 * The four fields start null and have no defaults. The class defines no toString of its own.
	 */
	private String cmntId ;
	private String decoType ;	
	private	String	 name ;	
	private	String	 value;
	
	
	/**
	 * The no-argument constructor leaves every field null.
	 */
	public CmntDecoVO() {}


	/**
	 * @return Returns the cmntId
	 */
	public String getCmntId() {
		return cmntId;
	}


	/**
	 * @return Returns the decoType
	 */
	public String getDecoType() {
		return decoType;
	}


	/**
	 * @return Returns the name
	 */
	public String getName() {
		return name;
	}
	


	/**
	 * @return Returns the value
	 */
	public String getValue() {
		return value;
	}


	/**
	 * @param cmntId The cmntId to set.
	 */
	public void setCmntId(String cmntId) {
		this.cmntId = cmntId;
	}


	/**
	 * @param decoType The decoType to set.
	 */
	public void setDecoType(String decoType) {
		this.decoType = decoType;
	}



	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}


	/**
	 * @param value The value to set.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	
	
	

}
