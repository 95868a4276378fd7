/* Stand-in for the Enboard board module's AdminCateForm (not the real product): the category whose boards AdminDAO.getCateBoard lists. */
package com.nortedor.enboard.form;

public class AdminCateForm extends BaseForm {

	private static final long serialVersionUID = 1L;

	private String cateId;

	public AdminCateForm() {
	}

	public String getCateId() { return cateId; }
	public void setCateId(String value) { cateId = value; }
}
