/* Stand-in for the Enboard board module's BulletinForm (not the real product): the post that BoardDAO.bltnDel deletes and who asks. */
package com.nortedor.enboard.form;

public class BulletinForm extends BaseForm {

	private static final long serialVersionUID = 1L;

	private String boardId;
	private String bltnNo;
	private String userId;
	private String userIp;
	private java.util.Map loginInfo;

	public BulletinForm() {
	}

	public String getBoardId() { return boardId; }
	public void setBoardId(String value) { boardId = value; }
	public String getBltnNo() { return bltnNo; }
	public void setBltnNo(String value) { bltnNo = value; }
	public String getUserId() { return userId; }
	public void setUserId(String value) { userId = value; }
	public String getUserIp() { return userIp; }
	public void setUserIp(String value) { userIp = value; }
	public java.util.Map getLoginInfo() { return loginInfo; }
	public void setLoginInfo(java.util.Map value) { loginInfo = value; }
}
