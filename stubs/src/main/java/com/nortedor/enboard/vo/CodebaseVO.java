/* Stand-in for the Enboard board module's CodebaseVO (not the real product): a code/name pair (grade lists, skin file lists). */
package com.nortedor.enboard.vo;

public class CodebaseVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	private String systemCode;
	private String codeId;
	private String code;
	private String codeName;
	private String codeTag;
	private String remark;

	public CodebaseVO() {
	}

	public String getSystemCode() { return systemCode; }
	public void setSystemCode(String value) { systemCode = value; }
	public String getCodeId() { return codeId; }
	public void setCodeId(String value) { codeId = value; }
	public String getCode() { return code; }
	public void setCode(String value) { code = value; }
	public String getCodeName() { return codeName; }
	public void setCodeName(String value) { codeName = value; }
	public String getCodeTag() { return codeTag; }
	public void setCodeTag(String value) { codeTag = value; }
	public String getRemark() { return remark; }
	public void setRemark(String value) { remark = value; }
}
