/*
 * Collects the request values for one cafe view: menu, board, bulletin and up to three category
 * ids with a cateHier depth, the portlet, editor and deco types, and member fields. Most accessors
 * are plain, but ten open flags share one ten-character string, openYns. Their per-flag getters
 * read one position of that string, and their setters splice one position. Those setters replace
 * an empty value with "N", so a flag never becomes blank through them.
 */
package com.nortedor.encola.cafe.form;

import com.nortedor.enboard.form.BaseForm;
import com.nortedor.enboard.util.ValidateUtil;

public class EachForm extends BaseForm {
	private String caller;
	private String menuId;
	private String boardId;
	private String bltnNo;
	private String cateId1;
	private String cateId2;
	private String cateId3;
	private int cateHier;

	private String cafeUrl;

	private String portletType;
	private String editorType;
	private String decoType;

	public String getCaller() { return caller; }
	public String getMenuId() { return menuId; }
	public String getBoardId() { return boardId; }
	public String getBltnNo() { return bltnNo; }
	public String getCateId1() { return cateId1; }
	public String getCateId2() { return cateId2; }
	public String getCateId3() { return cateId3; }
	public int getCateHier() { return cateHier; }

	public String getCafeUrl() { return cafeUrl; }
	
	public void setCaller(String value) { caller = value; }
	public void setMenuId(String value) { menuId = value; }
	public void setBoardId(String value) { boardId = value; }
	public void setBltnNo(String value) { bltnNo = value; }
	public void setCateId1(String value) { cateId1 = value; }
	public void setCateId2(String value) { cateId2 = value; }
	public void setCateId3(String value) { cateId3 = value; }
	public void setCateHier(int value) { cateHier = value; }

	public void setCafeUrl(String value) { cafeUrl = value; }
	
	public String getPortletType() { return portletType; }
	public String getEditorType() { return editorType; }
	public String getDecoType() { return decoType; }
	public void setPortletType(String value) { portletType = value; }
	public void setEditorType(String value) { editorType = value; }
	public void setDecoType(String value) { decoType = value; }

	/* mycafe user properties */
	private String cmntId;
	private String userId;
	private String userNick;
	/**
	 * Indexes 0 to 9 hold the flags read by getOpenId through getOpenLoc, in that order, and the
	 * default starts every flag as "N". Each getter calls substring on this field, so the field
	 * must stay non-null and at least ten characters long, or those getters throw.
	 */
	private String openYns = "NNNNNNNNNN";

	public String getCmntId() { return cmntId; }
	public String getUserId() { return userId; }
	public String getUserNick() { return userNick; }
	public String getOpenYns() { return openYns; }
	public String getOpenId() { return openYns.substring(0, 1); }
	public String getOpenNm() { return openYns.substring(1, 2); }
	public String getOpenSex() { return openYns.substring(2, 3); }
	public String getOpenBlood() { return openYns.substring(3, 4); }
	public String getOpenBirth() { return openYns.substring(4, 5); }
	public String getOpenTel() { return openYns.substring(5, 6); }
	public String getOpenEmail() { return openYns.substring(6, 7); }
	public String getOpenAddr() { return openYns.substring(7, 8); }
	public String getOpenSchool() { return openYns.substring(8, 9); }
	public String getOpenLoc() { return openYns.substring(9, 10); }

	public void setCmntId(String value) { cmntId = value; }
	public void setUserId(String value) { userId = value; }
	public void setUserNick(String value) { userNick = value; }
	/**
	 * Replaces the whole string with no length check, so it must be given ten characters for the
	 * per-flag getters to keep working.
	 */
	public void setOpenYns(String value) { openYns = value; }
	public void setOpenId(String value) {
		openYns = (ValidateUtil.isEmpty(value) ? "N" : value) + openYns.substring(1);
	}

	public void setOpenNm(String value) {
		openYns = openYns.substring(0, 1) + (ValidateUtil.isEmpty(value) ? "N" : value) + openYns.substring(2);
	}

	public void setOpenSex(String value) {
		// Each middle setter keeps the prefix before its index and the tail after it, and puts the
		// value between them. Example: from "NNNNNNNNNN", setOpenSex("Y") gives "NN" + "Y" +
		// "NNNNNNN" = "NNYNNNNNNN". The value is inserted whole, so it must be one character to
		// keep the later flags at their indexes.
		openYns = openYns.substring(0, 2) + (ValidateUtil.isEmpty(value) ? "N" : value) + openYns.substring(3);
	}

	public void setOpenBlood(String value) {
		openYns = openYns.substring(0, 3) + (ValidateUtil.isEmpty(value) ? "N" : value) + openYns.substring(4);
	}

	public void setOpenBirth(String value) {
		openYns = openYns.substring(0, 4) + (ValidateUtil.isEmpty(value) ? "N" : value) + openYns.substring(5);
	}

	public void setOpenTel(String value) {
		openYns = openYns.substring(0, 5) + (ValidateUtil.isEmpty(value) ? "N" : value) + openYns.substring(6);
	}

	public void setOpenEmail(String value) {
		openYns = openYns.substring(0, 6) + (ValidateUtil.isEmpty(value) ? "N" : value) + openYns.substring(7);
	}

	public void setOpenAddr(String value) {
		openYns = openYns.substring(0, 7) + (ValidateUtil.isEmpty(value) ? "N" : value) + openYns.substring(8);
	}

	public void setOpenSchool(String value) {
		openYns = openYns.substring(0, 8) + (ValidateUtil.isEmpty(value) ? "N" : value) + openYns.substring(9);
	}

	public void setOpenLoc(String value) {
		// The last flag has no tail to keep, so anything past index 9 is dropped and the value
		// ends the string.
		openYns = openYns.substring(0, 9) + (ValidateUtil.isEmpty(value) ? "N" : value);
	}
}
