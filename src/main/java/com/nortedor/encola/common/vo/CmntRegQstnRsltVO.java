/*
 * Holds one user's answer to a community's registration question, identified by community, user,
 * question sequence and answer sequence.
 */
package com.nortedor.encola.common.vo;

public class CmntRegQstnRsltVO extends BaseVO {

	private String cmntId;
	private String userId;
	private int qstnSeq;
	private int answSeq;
	private String answCntt;
	private String answOrgCntt;

	public String getCmntId() {
		return cmntId;
	}
	public String getUserId() {
		return userId;
	}
	public int getQstnSeq() {
		return qstnSeq;
	}
	public int getAnswSeq() {
		return answSeq;
	}
	public String getAnswCntt() {
		return answCntt;
	}
	public String getAnswOrgCntt() {
		return answOrgCntt;
	}
	public void setCmntId(String value) {
		this.cmntId = value;
	}
	public void setUserId(String value) {
		this.userId = value;
	}
	public void setQstnSeq(int value) {
		this.qstnSeq = value;
	}
	public void setAnswSeq(int value) {
		this.answSeq = value;
	}

	/**
	 * Fills both content fields from one call: answCntt gets the result of removeTag, answOrgCntt
	 * keeps the value exactly as passed, and no other setter writes answOrgCntt.
	 */
	public void setAnswCntt(String value) {
        this.answCntt  = removeTag(value);
		this.answOrgCntt = value;
	}

}
