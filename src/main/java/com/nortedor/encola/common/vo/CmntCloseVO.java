package com.nortedor.encola.common.vo;

import java.sql.Timestamp;

/**
 * 커뮤니티 폐쇄 요청 정보
 * 
 */
public class CmntCloseVO extends BaseVO {
	
	/**
	 * All fields start null; the no-argument constructor sets nothing.
	 */
	private String cmntId ;	
	private	Timestamp regDatim ;	
	private	String	 regUserId ;
	private	String 	 closeState ;
	private	String	 forceYn ;
	private	String 	 closeReason ;
	private	String	 closeRemark ;	

	/**
	 * The Nm fields are display names kept beside the code fields above. Nothing in this class
	 * derives them from closeState, forceYn or closeReason, so each must be set through its own
	 * setter.
	 */
	private	String 	 closeStateNm ;
	private	String	 forceYnNm ;
	private	String 	 closeReasonNm ;
	
	
	public CmntCloseVO() {}


	/**
	 * @return Returns the cmntId
	 */
	public String getCmntId() {
		return cmntId;
	}


	/**
	 * @return Returns the regDatim
	 */
	public Timestamp getRegDatim() {
		return regDatim;
	}


	/**
	 * @return Returns the formatted regDatim
	 */
	public String getRegDatimPF() {
		return getDatimPF( regDatim );
	}
	


	/**
	 * @return Returns the regUserId
	 */
	public String getRegUserId() {
		return regUserId;
	}


	/**
	 * @return Returns the closeState
	 */
	public String getCloseState() {
		return closeState;
	}


	/**
	 * @return Returns the forceYn
	 */
	public String getForceYn() {
		return forceYn;
	}


	/**
	 * @return Returns the closeReason
	 */
	public String getCloseReason() {
		return closeReason;
	}


	/**
	 * @return Returns the closeRemark
	 */
	public String getCloseRemark() {
		return closeRemark;
	}


	/**
	 * @param cmntId The cmntId to set.
	 */
	public void setCmntId(String cmntId) {
		this.cmntId = cmntId;
	}


	/**
	 * @param regDatim The regDatim to set.
	 */
	public void setRegDatim(Timestamp regDatim) {
		this.regDatim = regDatim;
	}



	/**
	 * @param regUserId The regUserId to set.
	 */
	public void setRegUserId(String regUserId) {
		this.regUserId = regUserId;
	}


	/**
	 * @param closeState The closeState to set.
	 */
	public void setCloseState(String closeState) {
		this.closeState = closeState;
	}


	/**
	 * @param forceYn The forceYn to set.
	 */
	public void setForceYn(String forceYn) {
		this.forceYn = forceYn;
	}
	

	/**
	 * @param closeReason The closeReason to set.
	 */
	public void setCloseReason(String closeReason) {
		this.closeReason = closeReason;
	}


	/**
	 * @param closeRemark The closeRemark to set.
	 */
	public void setCloseRemark(String closeRemark) {
		this.closeRemark = closeRemark;
	}

	
	/**
	 * @return Returns the closeStateNm 
	 */
	public String getCloseStateNm() {
		return closeStateNm;
	}
	/**
	 * @return Returns the forceYnNm 
	 */
	public String getForceYnNm() {
		return forceYnNm;
	}
	/**
	 * @return Returns the closeReasonNm 
	 */
	public String getCloseReasonNm() {
		return closeReasonNm;
	}
	/**
	 * @param closeStateNm The closeStateNm to set.
	 */
	public void setCloseStateNm(String closeStateNm) {
		this.closeStateNm = closeStateNm;
	}


	/**
	 * @param forceYnNm The forceYnNm to set.
	 */
	public void setForceYnNm(String forceYnNm) {
		this.forceYnNm = forceYnNm;
	}


	/**
	 * @param closeReasonNm The closeReasonNm to set.
	 */
	public void setCloseReasonNm(String closeReasonNm) {
		this.closeReasonNm = closeReasonNm;
	}


	/**
	 * Prints every field, the display names and closeRemark included, with null values shown as
	 * the word null.
	 */
	public String toString() {
		return "CmntCloseVO [cmntId=" + cmntId + ", regDatim=" + regDatim
				+ ", regUserId=" + regUserId + ", closeState=" + closeState
				+ ", forceYn=" + forceYn + ", closeReason=" + closeReason
				+ ", closeRemark=" + closeRemark + ", closeStateNm="
				+ closeStateNm + ", forceYnNm=" + forceYnNm
				+ ", closeReasonNm=" + closeReasonNm + "]";
	}

}
