/* Stand-in for the Enboard board module's BltnMemoVO (not the real product): one comment (bltn_cafe_memo) with display formatting. */
package com.nortedor.enboard.vo;

import java.sql.Timestamp;
import java.util.Date;

/**
 * getMemoOrgCntt gives the stored text as is, getMemoCntt the text without HTML tags.
 */
public class BltnMemoVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	private String boardId;
	private String bltnNo;
	private int memoSeq;
	private long memoGn;
	private int memoGq;
	private String userId;
	private String userNick;
	private int badCnt;
	private java.sql.Timestamp updDatim;
	private String memoOrgCntt;
	private Timestamp regDatim;

	public BltnMemoVO() {
	}

	public String getBoardId() { return boardId; }
	public void setBoardId(String value) { boardId = value; }
	public String getBltnNo() { return bltnNo; }
	public void setBltnNo(String value) { bltnNo = value; }
	public int getMemoSeq() { return memoSeq; }
	public void setMemoSeq(int value) { memoSeq = value; }
	public long getMemoGn() { return memoGn; }
	public void setMemoGn(long value) { memoGn = value; }
	public int getMemoGq() { return memoGq; }
	public void setMemoGq(int value) { memoGq = value; }
	public String getUserId() { return userId; }
	public void setUserId(String value) { userId = value; }
	public String getUserNick() { return userNick; }
	public void setUserNick(String value) { userNick = value; }
	public int getBadCnt() { return badCnt; }
	public void setBadCnt(int value) { badCnt = value; }
	public java.sql.Timestamp getUpdDatim() { return updDatim; }
	public void setUpdDatim(java.sql.Timestamp value) { updDatim = value; }

	public void setMemoCntt(String value) { memoOrgCntt = value; }
	public String getMemoCntt() { return validate(removeTag(memoOrgCntt)); }
	public String getMemoOrgCntt() { return memoOrgCntt; }

	public void setRegDatim(Timestamp value) { regDatim = value; }
	public Timestamp getRegDatim() { return regDatim; }
	/** "yyyy.MM.dd HH:mm". */
	public String getRegDatimF() { return getDatimPF(regDatim); }
	/** "HH:mm" for today, else "yyyy.MM.dd". */
	public String getRegDatimSF() {
		if (regDatim == null) return "";
		return getDatePF(regDatim).equals(getDatePF(new Date())) ? getTimePF(regDatim) : getDatePF(regDatim);
	}
}
