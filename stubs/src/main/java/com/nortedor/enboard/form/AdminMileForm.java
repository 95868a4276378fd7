/* Stand-in for the Enboard board module's AdminMileForm (not the real product): a mileage code (UPDATE mileage_cd) and the arguments of MileageDAO. */
package com.nortedor.enboard.form;

public class AdminMileForm extends BaseForm {

	private static final long serialVersionUID = 1L;

	private String mileCd;
	private String cmntId;
	private String userId;
	private String srchMileCd;
	private String updUserId;
	private String mileActive;
	private String mileIo;
	private String mileSttg;
	private String mileNm;
	private String mileRem;
	private int milePnt;
	private int tlimitCnt;
	private int dlimitCnt;
	private int wlimitCnt;
	private int mlimitCnt;
	private int ylimitCnt;

	public AdminMileForm() {
	}

	public String getMileCd() { return mileCd; }
	public void setMileCd(String value) { mileCd = value; }
	public String getCmntId() { return cmntId; }
	public void setCmntId(String value) { cmntId = value; }
	public String getUserId() { return userId; }
	public void setUserId(String value) { userId = value; }
	public String getSrchMileCd() { return srchMileCd; }
	public void setSrchMileCd(String value) { srchMileCd = value; }
	public String getUpdUserId() { return updUserId; }
	public void setUpdUserId(String value) { updUserId = value; }
	public String getMileActive() { return mileActive; }
	public void setMileActive(String value) { mileActive = value; }
	public String getMileIo() { return mileIo; }
	public void setMileIo(String value) { mileIo = value; }
	public String getMileSttg() { return mileSttg; }
	public void setMileSttg(String value) { mileSttg = value; }
	public String getMileNm() { return mileNm; }
	public void setMileNm(String value) { mileNm = value; }
	public String getMileRem() { return mileRem; }
	public void setMileRem(String value) { mileRem = value; }
	public int getMilePnt() { return milePnt; }
	public void setMilePnt(int value) { milePnt = value; }
	public int getTlimitCnt() { return tlimitCnt; }
	public void setTlimitCnt(int value) { tlimitCnt = value; }
	public int getDlimitCnt() { return dlimitCnt; }
	public void setDlimitCnt(int value) { dlimitCnt = value; }
	public int getWlimitCnt() { return wlimitCnt; }
	public void setWlimitCnt(int value) { wlimitCnt = value; }
	public int getMlimitCnt() { return mlimitCnt; }
	public void setMlimitCnt(int value) { mlimitCnt = value; }
	public int getYlimitCnt() { return ylimitCnt; }
	public void setYlimitCnt(int value) { ylimitCnt = value; }
}
