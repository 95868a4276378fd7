/* Stand-in for the Enboard board module's BltnMemoForm (not the real product): the comment that BoardDAO.bltnMemoDel deletes. */
package com.nortedor.enboard.form;

public class BltnMemoForm extends BulletinForm {

	private static final long serialVersionUID = 1L;

	private int memoSeq;

	public BltnMemoForm() {
	}

	public int getMemoSeq() { return memoSeq; }
	public void setMemoSeq(int value) { memoSeq = value; }
}
