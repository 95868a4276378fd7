/*
 * Holds one record that links a community (cmntId) to a state, two user ids and a grant timestamp,
 * keyed by tranId. Every field starts null and is read and written only through the plain
 * accessors. toString renders all six fields as one line.
 */
package com.nortedor.encola.common.vo;

import java.sql.Timestamp;

public class CmntTranVO extends BaseVO {

	private String tranId = null;
	private String cmntId = null;
	private String tranState = null;
	private String transferId = null;
	private String granteeId = null;
	private Timestamp grantDatim = null;



	public CmntTranVO() {

	}

//-------------------------
//	public method
//-------------------------

	public String getTranId() {
		return tranId;
	}

	public String getCmntId() {
		return cmntId;
	}

	public String getTranState() {
		return tranState;
	}

	public String getTransferId() {
		return transferId;
	}

	public String getGranteeId() {
		return granteeId;
	}

	public Timestamp getGrantDatim() {
		return grantDatim;
	}

//-------------------------
//	setting method
//-------------------------

	public void setTranId(String value) {
		tranId = value;
	}

	public void setCmntId(String value) {
		cmntId = value;
	}

	public void setTranState(String value) {
		tranState = value;
	}

	public void setTransferId(String value) {
		transferId = value;
	}

	public void setGranteeId(String value) {
		granteeId = value;
	}

	public void setGrantDatim(Timestamp value) {
		grantDatim = value;
	}



//-------------------------
//	core method
//-------------------------

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		// Each value is wrapped in double quotes, and a null field prints as the quoted word null,
		// since appending a null String writes those four letters. The tag is followed by two
		// spaces, e.g. [CmntTran]  TranId="T1" CmntId="null" ...
		sb.append("[CmntTran] ")
		.append(" TranId=\"").append(tranId).append("\"")
		.append(" CmntId=\"").append(cmntId).append("\"")
		.append(" TranState=\"").append(tranState).append("\"")
		.append(" TransferId=\"").append(transferId).append("\"")
		.append(" GranteeId=\"").append(granteeId).append("\"")
		.append(" GrantDatim=\"").append(grantDatim).append("\"");

		return sb.toString();
	}

}
