/* Stand-in for the Enview portal host's code entry bean (not the real product): a plain bean, also used
 * by the project as a generic (code, name) holder. codeTag is column code_tag1. */
package com.nortedor.enview.codebase.impl;

import com.nortedor.enview.codebase.Codebase;

public class CodebaseImpl implements Codebase {

	private String systemCode;
	private String codeId;
	private String code;
	private String langKnd;
	private String codeName;
	private String codeName2;
	private String codeTag;
	private String codeTag2;
	private String remark;

	public CodebaseImpl() {
	}

	/** Copy constructor. */
	public CodebaseImpl(Codebase c) {
		systemCode = c.getSystemCode();
		codeId = c.getCodeId();
		code = c.getCode();
		codeName = c.getCodeName();
		codeName2 = c.getCodeName2();
		codeTag = c.getCodeTag();
		codeTag2 = c.getCodeTag2();
		remark = c.getRemark();
		if (c instanceof CodebaseImpl) {
			langKnd = ((CodebaseImpl) c).getLangKnd();
		}
	}

	public String getSystemCode() { return systemCode; }
	public void setSystemCode(String value) { systemCode = value; }
	public String getCodeId() { return codeId; }
	public void setCodeId(String value) { codeId = value; }
	public String getCode() { return code; }
	public void setCode(String value) { code = value; }
	public String getLangKnd() { return langKnd; }
	public void setLangKnd(String value) { langKnd = value; }
	public String getCodeName() { return codeName; }
	public void setCodeName(String value) { codeName = value; }
	public String getCodeName2() { return codeName2; }
	public void setCodeName2(String value) { codeName2 = value; }
	public String getCodeTag() { return codeTag; }
	public void setCodeTag(String value) { codeTag = value; }
	public String getCodeTag2() { return codeTag2; }
	public void setCodeTag2(String value) { codeTag2 = value; }
	public String getRemark() { return remark; }
	public void setRemark(String value) { remark = value; }

	public String toString() {
		return systemCode + "/" + codeId + "/" + code + "=" + codeName;
	}
}
