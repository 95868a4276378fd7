/* Stand-in for the Enboard board module's SecPmsnVO (not the real product): the current user's rights on one board (OR of the security_permission action masks). */
package com.nortedor.enboard.vo;

/**
 * Board action bits: 16 read, 32 write, 64 reply, 128/256 memo; 4095 = board manager.
 */
public class SecPmsnVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	private String boardId;
	private int actionMask;

	public SecPmsnVO() {
	}

	public String getBoardId() { return boardId; }
	public void setBoardId(String value) { boardId = value; }
	public int getActionMask() { return actionMask; }
	public void setActionMask(int value) { actionMask = value; }

	/** true when every bit of mask is granted. */
	public boolean hasRight(int mask) {
		return (actionMask & mask) == mask;
	}

	public boolean getIsManager() {
		return actionMask == 4095;
	}
}
