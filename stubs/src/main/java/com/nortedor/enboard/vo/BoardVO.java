/* Stand-in for the Enboard board module's BoardVO (not the real product): one board (table board) with its name in one language (board_lang). */
package com.nortedor.enboard.vo;

import com.nortedor.enboard.util.FormatUtil;

/**
 * Cached and shared by cache.CacheMngr: callers change listSetCnt only inside synchronized(boardVO).
 * Packed flags (1-based positions): func_yns 1 reply, 2 memo, 3 memo reply, 4 notice, 5 anonymous,
 * 6 bad-memo report; srch_yns 1 attachments, 2 registration date; ttl_yns 1 number, 2 icon, 3 new,
 * 4 replies, 5 memos, 6 nickname, 7 date, 8 read count; ttl_lens "subjectLength,nicknameLength".
 */
public class BoardVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	private String boardId;
	private String boardSys;
	private String cateId;
	private String boardType;
	private String boardRid;
	private String mergeType;
	private String boardSkin;
	private String funcYns;
	private String bugaYns;
	private String srchYns;
	private String ttlYns;
	private String ttlLens;
	private String raiseColor;
	private int raiseCnt;
	private int newTerm;
	private int maxFileCnt;
	private long maxFileSize;
	private int listSetCnt;
	private int badStdCnt;
	private int boardWidth;
	private String uploadPath;
	private String updUserId;
	private java.util.Date updDatim;
	private String langKnd;
	private String boardNm;
	private String boardTtl;

	public BoardVO() {
	}

	public String getBoardId() { return boardId; }
	public void setBoardId(String value) { boardId = value; }
	public String getBoardSys() { return boardSys; }
	public void setBoardSys(String value) { boardSys = value; }
	public String getCateId() { return cateId; }
	public void setCateId(String value) { cateId = value; }
	public String getBoardType() { return boardType; }
	public void setBoardType(String value) { boardType = value; }
	public String getBoardRid() { return boardRid; }
	public void setBoardRid(String value) { boardRid = value; }
	public String getMergeType() { return mergeType; }
	public void setMergeType(String value) { mergeType = value; }
	public String getBoardSkin() { return boardSkin; }
	public void setBoardSkin(String value) { boardSkin = value; }
	public String getFuncYns() { return funcYns; }
	public void setFuncYns(String value) { funcYns = value; }
	public String getBugaYns() { return bugaYns; }
	public void setBugaYns(String value) { bugaYns = value; }
	public String getSrchYns() { return srchYns; }
	public void setSrchYns(String value) { srchYns = value; }
	public String getTtlYns() { return ttlYns; }
	public void setTtlYns(String value) { ttlYns = value; }
	public String getTtlLens() { return ttlLens; }
	public void setTtlLens(String value) { ttlLens = value; }
	public String getRaiseColor() { return raiseColor; }
	public void setRaiseColor(String value) { raiseColor = value; }
	public int getRaiseCnt() { return raiseCnt; }
	public void setRaiseCnt(int value) { raiseCnt = value; }
	public int getNewTerm() { return newTerm; }
	public void setNewTerm(int value) { newTerm = value; }
	public int getMaxFileCnt() { return maxFileCnt; }
	public void setMaxFileCnt(int value) { maxFileCnt = value; }
	public long getMaxFileSize() { return maxFileSize; }
	public void setMaxFileSize(long value) { maxFileSize = value; }
	public int getListSetCnt() { return listSetCnt; }
	public void setListSetCnt(int value) { listSetCnt = value; }
	public int getBadStdCnt() { return badStdCnt; }
	public void setBadStdCnt(int value) { badStdCnt = value; }
	public int getBoardWidth() { return boardWidth; }
	public void setBoardWidth(int value) { boardWidth = value; }
	public String getUploadPath() { return uploadPath; }
	public void setUploadPath(String value) { uploadPath = value; }
	public String getUpdUserId() { return updUserId; }
	public void setUpdUserId(String value) { updUserId = value; }
	public java.util.Date getUpdDatim() { return updDatim; }
	public void setUpdDatim(java.util.Date value) { updDatim = value; }
	public String getLangKnd() { return langKnd; }
	public void setLangKnd(String value) { langKnd = value; }
	public String getBoardNm() { return boardNm; }
	public void setBoardNm(String value) { boardNm = value; }
	public String getBoardTtl() { return boardTtl; }
	public void setBoardTtl(String value) { boardTtl = value; }

	public String getReplyYn() { return FormatUtil.getFlag(funcYns, 1); }
	public String getMemoYn() { return FormatUtil.getFlag(funcYns, 2); }
	public String getMemoReplyYn() { return FormatUtil.getFlag(funcYns, 3); }
	public String getNoticeYn() { return FormatUtil.getFlag(funcYns, 4); }
	public String getAnonYn() { return FormatUtil.getFlag(funcYns, 5); }
	public String getMemoBadYn() { return FormatUtil.getFlag(funcYns, 6); }
	public String getSrchAtchYn() { return FormatUtil.getFlag(srchYns, 1); }
	public String getSrchRegYn() { return FormatUtil.getFlag(srchYns, 2); }
	public String getTtlNoYn() { return FormatUtil.getFlag(ttlYns, 1); }
	public String getTtlIconYn() { return FormatUtil.getFlag(ttlYns, 2); }
	public String getTtlNewYn() { return FormatUtil.getFlag(ttlYns, 3); }
	public String getTtlReplyYn() { return FormatUtil.getFlag(ttlYns, 4); }
	public String getTtlMemoYn() { return FormatUtil.getFlag(ttlYns, 5); }
	public String getTtlNickYn() { return FormatUtil.getFlag(ttlYns, 6); }
	public String getTtlRegYn() { return FormatUtil.getFlag(ttlYns, 7); }
	public String getTtlReadYn() { return FormatUtil.getFlag(ttlYns, 8); }
	public int getSubjSize() { return getTtlLen(ttlLens, 0); }
	public int getNickSize() { return getTtlLen(ttlLens, 1); }

	/**
	 * Part idx of "subjectLength,nicknameLength"; 0 when absent.
	 */
	public static int getTtlLen(String ttlLens, int idx) {
		if (ttlLens == null) return 0;
		String[] parts = ttlLens.split(",");
		if (parts.length <= idx) return 0;
		try {
			return Integer.parseInt(parts[idx].trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * ttlLens with part idx set to len; len 0 leaves it unchanged.
	 */
	public static String setTtlLen(String ttlLens, int idx, int len) {
		if (len <= 0) return ttlLens;
		int[] lens = { getTtlLen(ttlLens, 0), getTtlLen(ttlLens, 1) };
		lens[idx] = len;
		return lens[0] + "," + lens[1];
	}
}
