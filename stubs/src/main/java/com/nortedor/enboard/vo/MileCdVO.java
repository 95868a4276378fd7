/* Stand-in for the Enboard board module's MileCdVO (not the real product): one mileage code (table mileage_cd). */
package com.nortedor.enboard.vo;

public class MileCdVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	private String mileCd;
	private String mileSys;
	private String mileActive;
	private String mileIo;
	private String mileSttg;
	private int milePnt;
	private int tlimitCnt;
	private int dlimitCnt;
	private int wlimitCnt;
	private int mlimitCnt;
	private int ylimitCnt;
	private String mileNm;
	private String mileRem;
	private String updUserId;
	private java.util.Date updDatim;
	private String mileActiveNm;
	private String mileSysNm;
	private String mileIoNm;

	public MileCdVO() {
	}

	public String getMileCd() { return mileCd; }
	public void setMileCd(String value) { mileCd = value; }
	public String getMileSys() { return mileSys; }
	public void setMileSys(String value) { mileSys = value; }
	public String getMileActive() { return mileActive; }
	public void setMileActive(String value) { mileActive = value; }
	public String getMileIo() { return mileIo; }
	public void setMileIo(String value) { mileIo = value; }
	public String getMileSttg() { return mileSttg; }
	public void setMileSttg(String value) { mileSttg = value; }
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
	public String getMileNm() { return mileNm; }
	public void setMileNm(String value) { mileNm = value; }
	public String getMileRem() { return mileRem; }
	public void setMileRem(String value) { mileRem = value; }
	public String getUpdUserId() { return updUserId; }
	public void setUpdUserId(String value) { updUserId = value; }
	public java.util.Date getUpdDatim() { return updDatim; }
	public void setUpdDatim(java.util.Date value) { updDatim = value; }
	public String getMileActiveNm() { return mileActiveNm; }
	public void setMileActiveNm(String value) { mileActiveNm = value; }
	public String getMileSysNm() { return mileSysNm; }
	public void setMileSysNm(String value) { mileSysNm = value; }
	public String getMileIoNm() { return mileIoNm; }
	public void setMileIoNm(String value) { mileIoNm = value; }
}
