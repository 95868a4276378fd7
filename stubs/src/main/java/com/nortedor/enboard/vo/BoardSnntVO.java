/* Stand-in for the Enboard board module's BoardSnntVO (not the real product): a mail template (table board_snnt): SMTP settings, subject and body. */
package com.nortedor.enboard.vo;

public class BoardSnntVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	private String snntType;
	private String snntId;
	private String emailSvrAddr;
	private String emailUser;
	private String emailPass;
	private String emailSubj;
	private String emailCntt;

	public BoardSnntVO() {
	}

	public String getSnntType() { return snntType; }
	public void setSnntType(String value) { snntType = value; }
	public String getSnntId() { return snntId; }
	public void setSnntId(String value) { snntId = value; }
	public String getEmailSvrAddr() { return emailSvrAddr; }
	public void setEmailSvrAddr(String value) { emailSvrAddr = value; }
	public String getEmailUser() { return emailUser; }
	public void setEmailUser(String value) { emailUser = value; }
	public String getEmailPass() { return emailPass; }
	public void setEmailPass(String value) { emailPass = value; }
	public String getEmailSubj() { return emailSubj; }
	public void setEmailSubj(String value) { emailSubj = value; }
	public String getEmailCntt() { return emailCntt; }
	public void setEmailCntt(String value) { emailCntt = value; }
}
