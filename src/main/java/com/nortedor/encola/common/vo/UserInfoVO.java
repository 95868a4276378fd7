package com.nortedor.encola.common.vo;

/**
 * A portal user as the member lists and CafeServiceMngr.regMmbr see it: id and name, the group
 * found by the organisation search, and the cafe and grade to register the user in.
 */
public class UserInfoVO extends BaseVO {
	private String userId;
	private String userName;
	private String groupId;
	private String groupName;
	private String cmntUrl;
	private String cmntMmbrGrd;

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getCmntUrl() {
		return cmntUrl;
	}
	public void setCmntUrl(String cmntUrl) {
		this.cmntUrl = cmntUrl;
	}
	public String getCmntMmbrGrd() {
		return cmntMmbrGrd;
	}
	public void setCmntMmbrGrd(String cmntMmbrGrd) {
		this.cmntMmbrGrd = cmntMmbrGrd;
	}
}
