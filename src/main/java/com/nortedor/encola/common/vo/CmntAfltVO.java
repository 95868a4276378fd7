package com.nortedor.encola.common.vo;

import java.sql.Timestamp;

/**
 * 커뮤니티 계열사 정보
 */
public class CmntAfltVO extends BaseVO{

	/**
	 * Every reference field starts as null and stays null until its setter runs; toString then
	 * prints the word null inside the quotes.
	 */
	private String cmntId = null;
	private String afltCmntId = null;
	private String afltType = null;
	private String afltMakerId = null;
	/**
	 * afltState is a primitive, so an unset state reads as 0; nothing here tells "never set" apart
	 * from an explicit 0.
	 */
	private int afltState = 0;
	private String afltAcceptId = null;
	private Timestamp afltRegDatim = null;
	private Timestamp afltUpdDatim = null;

	/**
	 * @return Returns the cmntId.
	 */
	public String getCmntId() {
		return cmntId;
	}
	/**
	 * @return Returns the afltAcceptId.
	 */
	public String getAfltAcceptId() {
		return afltAcceptId;
	}
	/**
	 * @return Returns the afltCmntId.
	 */
	public String getAfltCmntId() {
		return afltCmntId;
	}
	/**
	 * @return Returns the afltMakerId.
	 */
	public String getAfltMakerId() {
		return afltMakerId;
	}
	/**
	 * @return Returns the afltRegDatim.
	 */
	public Timestamp getAfltRegDatim() {
		return afltRegDatim;
	}
	/**
	 * @return Returns the afltState.
	 */
	public int getAfltState() {
		return afltState;
	}
	/**
	 * @return Returns the afltType.
	 */
	public String getAfltType() {
		return afltType;
	}
	/**
	 * @return Returns the afltUpdDatim.
	 */
	public Timestamp getAfltUpdDatim() {
		return afltUpdDatim;
	}
	/**
	 * @param cmntId The cmntId to set.
	 */
	public void setCmntId(String cmntId) {
		this.cmntId = cmntId;
	}
	/**
	 * @param afltAcceptId The afltAcceptId to set.
	 */
	public void setAfltAcceptId(String afltAcceptId) {
		this.afltAcceptId = afltAcceptId;
	}
	/**
	 * @param afltCmntId The afltCmntId to set.
	 */
	public void setAfltCmntId(String afltCmntId) {
		this.afltCmntId = afltCmntId;
	}
	/**
	 * @param afltMakerId The afltMakerId to set.
	 */
	public void setAfltMakerId(String afltMakerId) {
		this.afltMakerId = afltMakerId;
	}
	/**
	 * @param afltRegDatim The afltRegDatim to set.
	 */
	public void setAfltRegDatim(Timestamp afltRegDatim) {
		this.afltRegDatim = afltRegDatim;
	}
	/**
	 * @param afltState The afltState to set.
	 */
	public void setAfltState(int afltState) {
		this.afltState = afltState;
	}
	/**
	 * @param afltType The afltType to set.
	 */
	public void setAfltType(String afltType) {
		this.afltType = afltType;
	}
	/**
	 * @param afltUpdDatim The afltUpdDatim to set.
	 */
	public void setAfltUpdDatim(Timestamp afltUpdDatim) {
		this.afltUpdDatim = afltUpdDatim;
	}
	/**
	 * Builds a one-line dump of all eight fields, each value wrapped in double quotes. Timestamps
	 * appear in Timestamp.toString form, yyyy-mm-dd hh:mm:ss.fffffffff.
	 */
	public String toString() {
		StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append("[CmntAflt] ");
		stringbuffer.append(" CmntId=\"" + cmntId + "\"");
		stringbuffer.append(" AfltCmntId=\"" + afltCmntId + "\"");
		stringbuffer.append(" AfltType=\"" + afltType + "\"");
		stringbuffer.append(" AfltMakerId=\"" + afltMakerId + "\"");
		stringbuffer.append(" AfltRegDatim=\"" + afltRegDatim + "\"");
		// AfltState comes after AfltRegDatim here, not in declaration order; keep this in mind if
		// anything parses the output.
		stringbuffer.append(" AfltState=\"" + afltState + "\"");
		stringbuffer.append(" AfltAcceptId=\"" + afltAcceptId + "\"");
		stringbuffer.append(" AfltUpdDatim=\"" + afltUpdDatim + "\"");	
		return stringbuffer.toString();
	}
}
