/*
 * Pairs a tag string with the id of the community it belongs to.
 */
package com.nortedor.encola.common.vo;

/**
 * 카페 태그에 대한 정보를 보관한다.
 * 
 */
public class CmntTagVO extends BaseVO {

	private String tag;
	private String cmntId;
	
	public String getTag() {
		return tag;
	}
	public String getCmntId() {
		return cmntId;
	}

	public void setTag(String value) {
		this.tag = value;
	}

	public void setCmntId(String value) {
		this.cmntId = value;
	}
	
	/**
	 * Quotes each field, so a null field shows as "null".
	 */
	public String toString()
	{

		StringBuffer buffer = new StringBuffer();
		buffer.append("[CmntTag] ");
		buffer.append(" Tag=\"").append(tag).append("\"");
		buffer.append(" CmntId=\"").append(cmntId).append("\"");
		return buffer.toString();
	}

}
