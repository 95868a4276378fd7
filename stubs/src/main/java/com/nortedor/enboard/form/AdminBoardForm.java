/* Stand-in for the Enboard board module's AdminBoardForm (not the real product): board settings (UPDATE board) and the arguments of AdminDAO.moveBulletin. */
package com.nortedor.enboard.form;

import com.nortedor.enboard.util.FormatUtil;
import com.nortedor.enboard.vo.BoardVO;

/**
 * Each single-flag setter writes its character into the packed string (positions: vo.BoardVO) and
 * its getter reads it back; a flag that was not set reads null and an empty value changes nothing,
 * so posted flags overlay the flags copied from the board. subjSize/nickSize live in ttlLens; 0
 * changes nothing. cmd of moveBulletin: "MOVE" (boardId to dstBoardId) or "DELETE"; selectedItems:
 * bulletin numbers separated by commas, semicolons or blanks.
 */
public class AdminBoardForm extends BaseForm {

	private static final long serialVersionUID = 1L;

	private String boardId;
	private String dstBoardId;
	private String selectedItems;
	private String uploadPath;
	private String updUserId;
	private String funcYns;
	private String bugaYns;
	private String srchYns;
	private String ttlYns;
	private String ttlLens;
	private String boardSkin;
	private String raiseColor;
	private int raiseCnt;
	private int newTerm;
	private int maxFileCnt;
	private long maxFileSize;
	private int listSetCnt;
	private int badStdCnt;
	private int boardWidth;

	public AdminBoardForm() {
	}

	public String getBoardId() { return boardId; }
	public void setBoardId(String value) { boardId = value; }
	public String getDstBoardId() { return dstBoardId; }
	public void setDstBoardId(String value) { dstBoardId = value; }
	public String getSelectedItems() { return selectedItems; }
	public void setSelectedItems(String value) { selectedItems = value; }
	public String getUploadPath() { return uploadPath; }
	public void setUploadPath(String value) { uploadPath = value; }
	public String getUpdUserId() { return updUserId; }
	public void setUpdUserId(String value) { updUserId = value; }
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
	public String getBoardSkin() { return boardSkin; }
	public void setBoardSkin(String value) { boardSkin = value; }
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

	public String getReplyYn() { return FormatUtil.getFlag(funcYns, 1); }
	public void setReplyYn(String value) { funcYns = FormatUtil.setFlag(funcYns, 1, value); }
	public String getMemoYn() { return FormatUtil.getFlag(funcYns, 2); }
	public void setMemoYn(String value) { funcYns = FormatUtil.setFlag(funcYns, 2, value); }
	public String getMemoReplyYn() { return FormatUtil.getFlag(funcYns, 3); }
	public void setMemoReplyYn(String value) { funcYns = FormatUtil.setFlag(funcYns, 3, value); }
	public String getNoticeYn() { return FormatUtil.getFlag(funcYns, 4); }
	public void setNoticeYn(String value) { funcYns = FormatUtil.setFlag(funcYns, 4, value); }
	public String getAnonYn() { return FormatUtil.getFlag(funcYns, 5); }
	public void setAnonYn(String value) { funcYns = FormatUtil.setFlag(funcYns, 5, value); }
	public String getMemoBadYn() { return FormatUtil.getFlag(funcYns, 6); }
	public void setMemoBadYn(String value) { funcYns = FormatUtil.setFlag(funcYns, 6, value); }
	public String getSrchAtchYn() { return FormatUtil.getFlag(srchYns, 1); }
	public void setSrchAtchYn(String value) { srchYns = FormatUtil.setFlag(srchYns, 1, value); }
	public String getSrchRegYn() { return FormatUtil.getFlag(srchYns, 2); }
	public void setSrchRegYn(String value) { srchYns = FormatUtil.setFlag(srchYns, 2, value); }
	public String getTtlNoYn() { return FormatUtil.getFlag(ttlYns, 1); }
	public void setTtlNoYn(String value) { ttlYns = FormatUtil.setFlag(ttlYns, 1, value); }
	public String getTtlIconYn() { return FormatUtil.getFlag(ttlYns, 2); }
	public void setTtlIconYn(String value) { ttlYns = FormatUtil.setFlag(ttlYns, 2, value); }
	public String getTtlNewYn() { return FormatUtil.getFlag(ttlYns, 3); }
	public void setTtlNewYn(String value) { ttlYns = FormatUtil.setFlag(ttlYns, 3, value); }
	public String getTtlReplyYn() { return FormatUtil.getFlag(ttlYns, 4); }
	public void setTtlReplyYn(String value) { ttlYns = FormatUtil.setFlag(ttlYns, 4, value); }
	public String getTtlMemoYn() { return FormatUtil.getFlag(ttlYns, 5); }
	public void setTtlMemoYn(String value) { ttlYns = FormatUtil.setFlag(ttlYns, 5, value); }
	public String getTtlNickYn() { return FormatUtil.getFlag(ttlYns, 6); }
	public void setTtlNickYn(String value) { ttlYns = FormatUtil.setFlag(ttlYns, 6, value); }
	public String getTtlRegYn() { return FormatUtil.getFlag(ttlYns, 7); }
	public void setTtlRegYn(String value) { ttlYns = FormatUtil.setFlag(ttlYns, 7, value); }
	public String getTtlReadYn() { return FormatUtil.getFlag(ttlYns, 8); }
	public void setTtlReadYn(String value) { ttlYns = FormatUtil.setFlag(ttlYns, 8, value); }
	public int getSubjSize() { return BoardVO.getTtlLen(ttlLens, 0); }
	public void setSubjSize(int value) { ttlLens = BoardVO.setTtlLen(ttlLens, 0, value); }
	public int getNickSize() { return BoardVO.getTtlLen(ttlLens, 1); }
	public void setNickSize(int value) { ttlLens = BoardVO.setTtlLen(ttlLens, 1, value); }
}
