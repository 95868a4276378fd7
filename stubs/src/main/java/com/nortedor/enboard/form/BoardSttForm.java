/* Stand-in for the Enboard board module's BoardSttForm (not the real product): a board's list state: search, page and the counts filled by BoardDAO.getBoardStatus. */
package com.nortedor.enboard.form;

/**
 * srchType: "Subj", "Cntt", "Nick" or a comma list of them; page is 1-based; totalPage (BaseForm)
 * is filled too.
 */
public class BoardSttForm extends BaseForm {

	private static final long serialVersionUID = 1L;

	private String boardId;
	private int page;
	private int totalBltns;
	private int newBltns;
	private String srchType;
	private String srchKey;
	private String bltnGidSql;

	public BoardSttForm() {
	}

	public String getBoardId() { return boardId; }
	public void setBoardId(String value) { boardId = value; }
	public int getPage() { return page; }
	public void setPage(int value) { page = value; }
	public int getTotalBltns() { return totalBltns; }
	public void setTotalBltns(int value) { totalBltns = value; }
	public int getNewBltns() { return newBltns; }
	public void setNewBltns(int value) { newBltns = value; }
	public String getSrchType() { return srchType; }
	public void setSrchType(String value) { srchType = value; }
	public String getSrchKey() { return srchKey; }
	public void setSrchKey(String value) { srchKey = value; }
	public String getBltnGidSql() { return bltnGidSql; }
	public void setBltnGidSql(String value) { bltnGidSql = value; }
}
