/*
 * Holds one extra question asked when joining a community, with its sequence numbers, type, text
 * and the list of possible answers; toString renders the scalar fields for logging.
 */
package com.nortedor.encola.common.vo;

import java.util.List;

/**
 * 가입신청시의 추가 질문 내역이다.
 */
public class CmntRegQstnVO extends BaseVO {

	private String cmntId;
	private int qstnSeq;
	private int answSeq;
	private String qstnType;
	private String contents;
	/**
	 * Untyped list stored as passed; its element type is decided by whoever calls setAnswList.
	 */
	private List  answList;
	
	public String getCmntId() {
		return cmntId;
	}
	public int getQstnSeq() {
		return qstnSeq;
	}
	public int getAnswSeq() {
		return answSeq;
	}
	public String getQstnType() {
		return qstnType;
	}
	public String getContents() {
		return contents;
	}
	public void setCmntId(String value) {
		this.cmntId = value;
	}
	public void setQstnSeq(int value) {
		this.qstnSeq = value;
	}
	public void setAnswSeq(int value) {
		this.answSeq = value;
	}
	public void setQstnType(String value) {
		this.qstnType = value;
	}
	public void setContents(String value) {
		this.contents = value;
	}

	public List getAnswList() {
		return answList;
	}

	public void setAnswList(List value) {
		this.answList = value;
	}

	/**
	 * Leaves answList out, and a null field prints as the word null inside its quotes.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[CmntRegQstn] ");
		buffer.append(" CmntId=\"").append(cmntId).append("\"");
		buffer.append(" QstnSeq=\"").append(qstnSeq).append("\"");
		buffer.append(" AnswSeq=\"").append(answSeq).append("\"");
		buffer.append(" QstnType=\"").append(qstnType).append("\"");
		buffer.append(" Contents=\"").append(contents).append("\"");
		return buffer.toString();

	}

}
