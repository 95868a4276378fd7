/*
 * Bundles the values for a cafe home view: category fields, the search fields srchType, srchKey
 * and srchSort, and cafe settings such as cmntState, openYn, mmbrDefGrd, maxCpct, usedCpct and
 * mileTot. It also holds cmntNm, cmntIntro and cmntWelcome, plus the current member's state and
 * quiz fields. Most accessors are plain, but the member's ten open flags live in one string,
 * openYns, which is read and written one position at a time. Unlike the EachForm setters, these
 * flag setters insert the value exactly as passed, with no replacement for empty input.
 */
package com.nortedor.encola.cafe.form;

import com.nortedor.enboard.form.BaseForm;

import java.sql.Timestamp;

public class HomeForm extends BaseForm {
	private String	cateId;
	private String  cateNm;		//카테고리명//
	/**
	 * order, cateHier and the other int fields are primitives, so a value that was never bound
	 * reads as 0 rather than null.
	 */
	private int		order;
	private int		cateHier;
	private String  cmntTag;
	private String	fileMask;
	private String	themeNm;
	private String	uploadPath;
	private String	mailAddr;
	private String	initView;
	private String	srchType;
	private String	srchKey;
	private String	srchSort;

	private String  cmntId;
	private String  parentCmntId;
	private String  cmntUrl;
	private String  cmntType;
	private String  cmntState;
	private String  openYn;
	private String  regType;
	private String  mmbrDefGrd;
	private String  mmbrGrdIcon;
	private int		somoLimitCnt;
	private int 	cmntLevel;
	private String  nmType;
	private String  makerId;
	private int		maxCpct;
	private int		usedCpct;
	/**
	 * This is a long, unlike the int counters around it, so the total can go past 2,147,483,647
	 * without wrapping.
	 */
	private long    	mileTot;
	private String  updUserId;
	/**
	 * The Timestamp fields are stored and returned as the same object, so a caller who changes
	 * that object changes what this form holds.
	 */
	private Timestamp updDatim;
	private String  skin;

	public String getCateId() { return cateId; }
	public int getOrder() { return order; }
	public int getCateHier() { return cateHier; }
	public String getCmntTag() { return cmntTag; }
	public String getFileMask() { return fileMask; }
	public String getThemeNm() { return themeNm; }
	public String getUploadPath() { return uploadPath; }
	public String getMailAddr() { return mailAddr; }
	public String getInitView() { return initView; }
	public String getSrchType() { return srchType; }
	public String getSrchKey() { return srchKey; }
	public String getSrchSort() { return srchSort; }

	public void setCateId(String value) { cateId = value; }
	public void setOrder(int value) { order = value; }
	public void setCateHier(int value) { cateHier = value; }
	public void setCmntTag(String value) { cmntTag = value; }
	public void setFileMask(String value) { fileMask = value; }
	public void setThemeNm(String value) { themeNm = value; }
	public void setUploadPath(String value) { uploadPath = value; }
	public void setMailAddr(String value) { mailAddr = value; }
	public void setInitView(String value) { initView = value; }
	public void setSrchType(String value) { srchType = value; }
	public void setSrchKey(String value) { srchKey = value; }
	public void setSrchSort(String value) { srchSort = value; }

	public String getCmntId() { return cmntId; }
	public String getParentCmntId() { return parentCmntId; }
	public String getCmntUrl() { return cmntUrl; }
	public String getCmntType() { return cmntType; }
	public String getCmntState() { return cmntState; }
	public String getOpenYn() { return openYn; }
	public String getRegType() { return regType; }
	public String getMmbrDefGrd() { return mmbrDefGrd; }
	public String getMmbrGrdIcon() { return mmbrGrdIcon; }
	public int getSomoLimitCnt() { return somoLimitCnt; }
	public int getCmntLevel() { return cmntLevel; }
	public String getNmType() { return nmType; }
	public String getMakerId() { return makerId; }
	
	/**
	 * maxCpct and usedCpct are independent ints, and nothing here checks that usedCpct stays
	 * within maxCpct.
	 */
	public int getMaxCpct() { return maxCpct; }
	public int getUsedCpct() { return usedCpct; }

    public long getMileTot() { return mileTot; }
	public String getUpdUserId() { return updUserId; }
	public Timestamp getUpdDatim() { return updDatim; }
	public String getSkin() { return skin; }

	public void setCmntId(String value) { cmntId = value; }
	public void setParentCmntId(String value) { parentCmntId = value; }
	public void setCmntUrl(String value) { cmntUrl = value; }
	public void setCmntType(String value) { cmntType = value; }
	public void setCmntState(String value) { cmntState = value; }
	public void setOpenYn(String value) { openYn = value; }
	public void setRegType(String value) { regType = value; }
	public void setMmbrDefGrd(String value) { mmbrDefGrd = value; }
	public void setMmbrGrdIcon(String value) { mmbrGrdIcon = value; }
	public void setSomoLimitCnt(int value) { somoLimitCnt = value; }
	public void setCmntLevel(int value) { cmntLevel = value; }
	public void setNmType(String value) { nmType = value; }
	public void setMakerId(String value) { makerId = value; }

	public void setMaxCpct(int value) { maxCpct = value; }
	public void setUsedCpct(int value) { usedCpct = value; }
	public void setMileTot(long value) { mileTot = value; }

	public void setUpdUserId(String value) { updUserId = value; }
	public void setUpdDatim(Timestamp value) { updDatim = value; }
	public void setSkin(String value) { skin = value; }

	/**
	 * The explicit null matches the default for a field, so these three read null until they are
	 * set.
	 */
	private String cmntNm = null;
	private String cmntIntro = null;
	private String cmntWelcome = null;

	public String getCmntNm() { return cmntNm; }
	public String getCmntIntro() { return cmntIntro; }
	public String getCmntWelcome() { return cmntWelcome; }

	public void setCmntNm(String value) { cmntNm = value; }
	public void setCmntIntro(String value) { cmntIntro = value; }
	public void setCmntWelcome(String value) { cmntWelcome = value; }

	/* mycafe user properties */
	private String userId;
	/**
	 * stateFlag, stateCode and stateDesc are kept as separate strings, and no accessor derives one
	 * from another.
	 */
	private String stateFlag;
	private String mmbrGrd;
	private String userNick;
	/**
	 * Ten flag characters at indexes 0 to 9 are read by getOpenId through getOpenLoc, in that
	 * order, and the default starts each flag as "N". The getters call substring, so the string
	 * must stay non-null with at least ten characters.
	 */
	private String openYns = "NNNNNNNNNN";
	private String stateCode;
	private String stateDesc;
	private Timestamp regDatim;
	private Timestamp stateDatim;
	private String regQuizAnsw;
	private String answCntt;

	public String getUserId() { return userId; }
	public String getStateFlag() { return stateFlag; }
	public String getMmbrGrd() { return mmbrGrd; }
	public String getUserNick() { return userNick; }
	public String getOpenYns() { return openYns; }
	/**
	 * Example: with openYns "YNNNNNNNNY", getOpenId returns "Y" from index 0 and getOpenLoc
	 * returns "Y" from index 9.
	 */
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
	public String getStateCode() { return stateCode; }
	public String getStateDesc() { return stateDesc; }
	public Timestamp getRegDatim() { return regDatim; }
	public Timestamp getStateDatim() { return stateDatim; }

	public void setUserId(String value) { userId = value; }
	public void setStateFlag(String value) { stateFlag = value; }
	public void setMmbrGrd(String value) { mmbrGrd = value; }
	public void setUserNick(String value) { userNick = value; }
	/**
	 * Replaces all ten flags at once with no check, so a shorter string makes the per-flag getters
	 * throw StringIndexOutOfBoundsException.
	 */
	public void setOpenYns(String value) { openYns = value; }
	public void setOpenId(String value) {
		// Each flag setter keeps the characters before and after its index and inserts the value
		// between them, so the value must be a single character to leave the other flags in place.
		// Example: setOpenNm("Y") on "NNNNNNNNNN" gives "N" + "Y" + "NNNNNNNN" = "NYNNNNNNNN".
		openYns = value + openYns.substring(1);
	}

	public void setOpenNm(String value) {
		openYns = openYns.substring(0, 1) + value + openYns.substring(2);
	}

	public void setOpenSex(String value) {
		openYns = openYns.substring(0, 2) + value + openYns.substring(3);
	}

	public void setOpenBlood(String value) {
		openYns = openYns.substring(0, 3) + value + openYns.substring(4);
	}

	public void setOpenBirth(String value) {
		openYns = openYns.substring(0, 4) + value + openYns.substring(5);
	}

	public void setOpenTel(String value) {
		openYns = openYns.substring(0, 5) + value + openYns.substring(6);
	}

	public void setOpenEmail(String value) {
		openYns = openYns.substring(0, 6) + value + openYns.substring(7);
	}

	public void setOpenAddr(String value) {
		openYns = openYns.substring(0, 7) + value + openYns.substring(8);
	}

	public void setOpenSchool(String value) {
		openYns = openYns.substring(0, 8) + value + openYns.substring(9);
	}

	public void setOpenLoc(String value) {
		// No tail is kept for the last flag, so any characters past index 9 are discarded.
		openYns = openYns.substring(0, 9) + value;
	}
	public void setStateCode(String value) { stateCode = value; }
	public void setStateDesc(String value) { stateDesc = value; }
	public void setRegDatim(Timestamp value) { regDatim = value; }
	public void setStateDatim(Timestamp value) { stateDatim = value; }

	public String getRegQuizAnsw() { return regQuizAnsw; }
	public String getAnswCntt() { return answCntt; }

	public void setRegQuizAnsw(String value) { regQuizAnsw = value; }
	public void setAnswCntt(String value) { answCntt = value; }

	/**
	 * This pair is written out over several lines, unlike the other accessors, but it behaves the
	 * same way: cateNm is stored and returned unchanged.
	 */
	public String getCateNm() {
		return cateNm;
	}

	public void setCateNm(String cateNm) {
		this.cateNm = cateNm;
	}
}
