/* Stand-in for the Enboard board module's BulletinVO (not the real product): one post (bltn_cafe and its bltn_cafe_cntt text) with display formatting. */
package com.nortedor.enboard.vo;

import java.sql.Timestamp;
import java.util.Date;

/**
 * The "Org" getters give the stored text as is, the others the text without HTML tags.
 */
public class BulletinVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	private String boardId;
	private String bltnNo;
	private long bltnGn;
	private int bltnGq;
	private int bltnLvl;
	private String userId;
	private String userNick;
	private String userIp;
	private int bltnReadCnt;
	private int memoCnt;
	private int fileCnt;
	private String noticeYn;
	private String newYn;
	private java.sql.Timestamp updDatim;
	private String bltnOrgSubj;
	private String bltnOrgCntt;
	private Timestamp regDatim;

	public BulletinVO() {
	}

	public String getBoardId() { return boardId; }
	public void setBoardId(String value) { boardId = value; }
	public String getBltnNo() { return bltnNo; }
	public void setBltnNo(String value) { bltnNo = value; }
	public long getBltnGn() { return bltnGn; }
	public void setBltnGn(long value) { bltnGn = value; }
	public int getBltnGq() { return bltnGq; }
	public void setBltnGq(int value) { bltnGq = value; }
	public int getBltnLvl() { return bltnLvl; }
	public void setBltnLvl(int value) { bltnLvl = value; }
	public String getUserId() { return userId; }
	public void setUserId(String value) { userId = value; }
	public String getUserNick() { return userNick; }
	public void setUserNick(String value) { userNick = value; }
	public String getUserIp() { return userIp; }
	public void setUserIp(String value) { userIp = value; }
	public int getBltnReadCnt() { return bltnReadCnt; }
	public void setBltnReadCnt(int value) { bltnReadCnt = value; }
	public int getMemoCnt() { return memoCnt; }
	public void setMemoCnt(int value) { memoCnt = value; }
	public int getFileCnt() { return fileCnt; }
	public void setFileCnt(int value) { fileCnt = value; }
	public String getNoticeYn() { return noticeYn; }
	public void setNoticeYn(String value) { noticeYn = value; }
	public String getNewYn() { return newYn; }
	public void setNewYn(String value) { newYn = value; }
	public java.sql.Timestamp getUpdDatim() { return updDatim; }
	public void setUpdDatim(java.sql.Timestamp value) { updDatim = value; }

	public void setBltnSubj(String value) { bltnOrgSubj = value; }
	public String getBltnSubj() { return validate(removeTag(bltnOrgSubj)); }
	public String getBltnOrgSubj() { return bltnOrgSubj; }

	/**
	 * html: the text is HTML (always true from the cafe code); it is kept as given either way.
	 */
	public void setBltnCntt(String value, boolean html) { bltnOrgCntt = value; }
	public String getBltnCntt() { return validate(removeTag(bltnOrgCntt)); }
	public String getBltnOrgCntt() { return bltnOrgCntt; }

	/** Text without tags, at most n characters, "..." appended when cut. */
	public String getBltnCnttEllipsis(int n) {
		return ellipsis(getBltnCntt(), n);
	}

	/** Stored text, at most n characters, "..." appended when cut. */
	public String getBltnOrgCnttEllipsis(int n) {
		return ellipsis(validate(bltnOrgCntt), n);
	}

	public void setRegDatim(Timestamp value) { regDatim = value; }
	public Timestamp getRegDatim() { return regDatim; }
	/** "yyyy.MM.dd HH:mm". */
	public String getRegDatimF() { return getDatimPF(regDatim); }
	/** "HH:mm" for today, else "yyyy.MM.dd". */
	public String getRegDatimSF() { return shortF(regDatim); }

	String ellipsis(String text, int n) {
		String s = text.replaceAll("\\s+", " ").trim();
		return s.length() > n ? s.substring(0, n) + "..." : s;
	}

	String shortF(Date date) {
		if (date == null) return "";
		return getDatePF(date).equals(getDatePF(new Date())) ? getTimePF(date) : getDatePF(date);
	}
}
