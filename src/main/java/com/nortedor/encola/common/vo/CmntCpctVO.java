package com.nortedor.encola.common.vo;

import java.sql.Timestamp;

/**
 * 커뮤니티 용량 신청 정보
 */
public class CmntCpctVO extends BaseVO {

	/**
	 * The reference fields start null until set.
	 */
	private String cmntId = null;
	private Timestamp reqDatim = null;
	private String reqUserId = null;
	private String cpctState = null;
	/**
	 * reqCpct is a long that defaults to 0, so a capacity that was never set reads the same as a
	 * request of 0.
	 */
	private long reqCpct = 0;	

	/**
	 * @return Returns the cmntId.
	 */
	public String getCmntId() {
		return cmntId;
	}
	/**
	 * @return Returns the cpctState.
	 */
	public String getCpctState() {
		return cpctState;
	}
	/**
	 * @return Returns the reqCpct.
	 */
	public long getReqCpct() {
		return reqCpct;
	}
	/**
	 * @return Returns the reqDatim.
	 */
	public Timestamp getReqDatim() {
		return reqDatim;
	}
	/**
	 * @return Returns the reqUserId.
	 */
	public String getReqUserId() {
		return reqUserId;
	}
	/**
	 * @param cmntId The cmntId to set.
	 */
	public void setCmntId(String cmntId) {
		this.cmntId = cmntId;
	}
	/**
	 * @param cpctState The cpctState to set.
	 */
	public void setCpctState(String cpctState) {
		this.cpctState = cpctState;
	}
	/**
	 * @param reqCpct The reqCpct to set.
	 */
	public void setReqCpct(long reqCpct) {
		this.reqCpct = reqCpct;
	}
	/**
	 * @param reqDatim The reqDatim to set.
	 */
	public void setReqDatim(Timestamp reqDatim) {
		this.reqDatim = reqDatim;
	}
	/**
	 * @param reqUserId The reqUserId to set.
	 */
	public void setReqUserId(String reqUserId) {
		this.reqUserId = reqUserId;
	}

	/**
	 * ReqCpct is quoted like the text fields, for example ReqCpct="0" when it was never set.
	 */
	public String toString() {
		StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append("[CmntCpct] ");
		stringbuffer.append(" CmntId=\"" + cmntId + "\"");
		stringbuffer.append(" ReqDatim=\"" + reqDatim + "\"");
		stringbuffer.append(" ReqUserId=\"" + reqUserId + "\"");
		stringbuffer.append(" CpctState=\"" + cpctState + "\"");
		stringbuffer.append(" ReqCpct=\"" + reqCpct + "\"");
		return stringbuffer.toString();
	}
}
