/*
 * Carries a principal's id, short path, own name and parent name. The group id and group name
 * getters expose the short path and principal name, and getTotalName joins the parent and own
 * names.
 */
package com.nortedor.encola.common.vo;

public class GroupInfoVO extends BaseVO {
	private int principalId;
	private String shortPath;
	private String parentName;
	private String principalName;
	
	
	public int getPrincipalId() {
		return principalId;
	}
	public void setPrincipalId(int principalId) {
		this.principalId = principalId;
	}
	public String getShortPath() {
		return shortPath;
	}
	public void setShortPath(String shortPath) {
		this.shortPath = shortPath;
	}
	public String getParentName() {
		return parentName;
	}
	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
	public String getPrincipalName() {
		return principalName;
	}
	public void setPrincipalName(String principalName) {
		this.principalName = principalName;
	}
	
	public String getGroupId() {
		// The group id and group name are the same values as shortPath and principalName.
		return shortPath;
	}
	
	public String getGroupName() {
		return principalName;
	}

	public String getTotalName() {
		String tempName = parentName;
		
		// A null or empty parentName yields just principalName. Otherwise parentName "A" and
		// principalName "B" give "A/B", and a null principalName gives "A/null".
		if ( tempName == null || "".equals(tempName) ) {
			tempName = "";
		} else {
			tempName += "/";
		}
		
		return tempName + principalName;
	}
}
