/* Stand-in for the Enboard board module's BaseForm (not the real product): request-bound properties shared by every form. */
package com.nortedor.enboard.form;

import java.io.Serializable;

import com.nortedor.enview.codebase.CodeBundle;
import com.nortedor.enview.multiresource.MultiResourceBundle;

/**
 * pageNo is 1-based and pageSize 0 means unset; status/reason/reasonCd describe a failure
 * ("fail", the localized message, the message key).
 */
public class BaseForm implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cmd;
	private String act;
	private String view;
	private String langKnd;
	private String realPath;
	private int pageNo;
	private int pageSize;
	private int totalSize;
	private int totalPage;
	private int resultSize;
	private String status;
	private String reason;
	private String reasonCd;
	private transient CodeBundle cdBun;
	private transient MultiResourceBundle mrBun;

	public BaseForm() {
	}

	public String getCmd() { return cmd; }
	public void setCmd(String value) { cmd = value; }
	public String getAct() { return act; }
	public void setAct(String value) { act = value; }
	public String getView() { return view; }
	public void setView(String value) { view = value; }
	public String getLangKnd() { return langKnd; }
	public void setLangKnd(String value) { langKnd = value; }
	public String getRealPath() { return realPath; }
	public void setRealPath(String value) { realPath = value; }
	public int getPageNo() { return pageNo; }
	public void setPageNo(int value) { pageNo = value; }
	public int getPageSize() { return pageSize; }
	public void setPageSize(int value) { pageSize = value; }
	public int getTotalSize() { return totalSize; }
	public void setTotalSize(int value) { totalSize = value; }
	public int getTotalPage() { return totalPage; }
	public void setTotalPage(int value) { totalPage = value; }
	public int getResultSize() { return resultSize; }
	public void setResultSize(int value) { resultSize = value; }
	public String getStatus() { return status; }
	public void setStatus(String value) { status = value; }
	public String getReason() { return reason; }
	public void setReason(String value) { reason = value; }
	public String getReasonCd() { return reasonCd; }
	public void setReasonCd(String value) { reasonCd = value; }

	public CodeBundle getCDBun() { return cdBun; }
	public void setCDBun(CodeBundle value) { cdBun = value; }
	public MultiResourceBundle getMRBun() { return mrBun; }
	public void setMRBun(MultiResourceBundle value) { mrBun = value; }
}
