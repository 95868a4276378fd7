/*
 * Describes one user's standing in a community: the login information map, the community itself,
 * membership state and grade, a nickname, ten profile-visibility flags and activity counts. The
 * role checks pass loginInfo and cmntId to SecurityMngr, and membership itself rests only on
 * userId being set. loginInfo and cmntVO are transient, so after Java deserialization they are
 * null until set again. getCafeUrl tolerates a null cmntVO, but getUserIdNm and getImgMmbrGrd need
 * it set.
 */
package com.nortedor.encola.common.vo;

import com.nortedor.encola.cafe.security.SecurityMngr;
import com.nortedor.enview.Enview;
import com.nortedor.enview.util.SystemUtil;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Map;

/**
 * cafe에서 가입사용자의 등급, LoginInfo, Cafe관리자 여부 등을 가진다. 
 */
public class CmntMmbrVO extends BaseVO implements Serializable {
	private transient Map loginInfo;
	private String locale;
	private transient CommunityVO cmntVO;
	private String cmntId;
	private String userId;
	private String stateFlag;
	private String mmbrGrd;
	private String userNick;

	public Map getLoginInfo() {
		return loginInfo;
	}

	public String getLocale() {
		return locale;
	}

	public String getCafeUrl() {
		return this.getCmntVO() == null?"":this.getCmntVO().getCmntUrl();
	}
	
	public CommunityVO getCmntVO() {
		return cmntVO;
	}

	public void setLoginInfo(Map value) {
		loginInfo = value;
	}

	public void setLocale(String value) {
		locale = value;
	}

	public void setCmntVO(CommunityVO value) {
		cmntVO = value;
	}

	/**
	 * A member is anyone with a non-null userId; the other role getters build on this check.
	 */
	public boolean getIsMmbr() {
		return (userId != null)?true:false;
	}

	/**
	 * A permitted member is a member whose stateFlag is exactly "20"; a null flag or any other
	 * code gives false.
	 */
	public boolean getIsPermitMmbr() {
		return (getIsMmbr() && "20".equals(stateFlag))?true:false;
	}

	/**
	 * For non-members SecurityMngr is never consulted, because the && short-circuits; members are
	 * checked against cmntId.
	 */
	public boolean getIsSysop() {
		if (getIsMmbr() && SecurityMngr.getInst().isTheSysop(loginInfo, getCmntId()))
			return true;
		return false;
	}

	public boolean getIsStaff() {
		if (getIsMmbr() && SecurityMngr.getInst().isTheStaff(loginInfo, getCmntId()))
			return true;
		return false;
	}

	/**
	 * When cafe.mid.admin.policy is "admin", mid admins and domain managers also count as admins;
	 * for any other value only SecurityMngr.isAdmin decides. Unlike the sysop and staff checks,
	 * membership is not required.
	 */
	public boolean getIsAdmin() {

		// mid admin일 경우
		if ("admin".equals(Enview.getConfiguration().getString("cafe.mid.admin.policy"))) {
			if (SecurityMngr.getInst().isAdmin(loginInfo) ||
				SecurityMngr.getInst().isMidAdmin(loginInfo) ||
				SecurityMngr.getInst().isDomainManager(loginInfo) 
			)
				return true;
			return false;
		} else {
			return SecurityMngr.getInst().isAdmin(loginInfo);
		}
	}

	public boolean getIsLogin() {
		return SecurityMngr.isLogin(loginInfo);
	}

	public String getLoginId() {
		return SecurityMngr.getLoginId(loginInfo);
	}

	/**
	 * Ten one-letter visibility flags, read and written by position: id, name, sex, blood type,
	 * birth, phone, email, address, school and location, in that order. The getters assume at
	 * least ten characters, and a shorter string set through setOpenYns makes the later getters
	 * throw StringIndexOutOfBoundsException.
	 */
	private String openYns = "NNNNNNNNNN";
	private long mileTot;
	private String stateCode;
	private String stateDesc;
	private Timestamp regDatim;
	private Timestamp stateDatim;
	private Timestamp lastAccess;
	private String stateFlagNm;
	private String stateCodeNm;
	private String mmbrGrdNm;
	private int visitCnt;
	private int bltnCnt;
	private int memoCnt;
	private String nmKor;
	private boolean isFavor;

	public String getCmntId() {
		return cmntId;
	}
	public String getUserId() {
		return userId;
	}
	public String getStateFlag() {
		return stateFlag;
	}
	public String getMmbrGrd() {
		return mmbrGrd;
	}
	public String getUserNick() {
		return userNick;
	}
	public String getOpenYns() {
		return openYns;
	}
	public String getOpenId() {
		return openYns.substring(0,1);
	}
	public String getOpenNm() {
		return openYns.substring(1,2);
	}	
	public String getOpenSex() {
		return openYns.substring(2,3);
	}
	public String getOpenBlood() {
		return openYns.substring(3,4);
	}
	public String getOpenBirth() {
		return openYns.substring(4,5);
	}
	public String getOpenTel() {
		return openYns.substring(5,6);
	}
	public String getOpenEmail() {
		return openYns.substring(6,7);
	}
	public String getOpenAddr() {
		return openYns.substring(7,8);
	}
	public String getOpenSchool() {
		return openYns.substring(8,9);
	}
	public String getOpenLoc() {
		return openYns.substring(9, 10);
	}	
	public long getMileTot() {
		return mileTot;
	}
	public String getStateCode() {
		return stateCode;
	}
	public String getStateDesc() {
		return stateDesc;
	}
	public Timestamp getRegDatim() {
		return regDatim;
	}
	public String getRegDatimPF() {
		return getDatePF(regDatim);
	}	
	public Timestamp getStateDatim() {
		return stateDatim;
	}
	public String getStateDatimPF() {
		return getDatePF(stateDatim);
	}
	public Timestamp getLastAccess() {
		return lastAccess;
	}	
	public String getLastAccessPF() {
		return getDatePF(lastAccess);
	}
	
	/**
	 * Chooses the display name by the community's name type. "N" reads nm_kor from the login map
	 * rather than the nmKor field, "I" shows the user id, and anything else shows the nickname.
	 * cmntVO must be set, and loginInfo too when the type is N.
	 */
	public String getUserIdNm() {
		if ("N".equals(cmntVO.getNmType())) 
			return (String)loginInfo.get("nm_kor");
		else if ("I".equals(cmntVO.getNmType())) 
			return userId;
		else 
			return userNick;
	}

	public String getStateFlagNm() {
		return stateFlagNm;
	}	
	public String getStateCodeNm() {
		return stateCodeNm;
	}
	
	/**
	 * Builds an HTML img tag from the context path, the community's grade icon prefix and mmbrGrd;
	 * e.g. prefix "basic" and grade "3" point at .../static/level/basic_level_3.gif. The onerror
	 * handler swaps in no.png when that image fails to load, and the alt text is mmbrGrdNm as
	 * stored.
	 */
	public String getImgMmbrGrd() {
		String contextPath = SystemUtil.getInstance().getContextPath();			
		return "<img src='" + contextPath + "/cola/cafe/resource/images/info/static/level/" +
			cmntVO.getMmbrGrdIcon() + "_level_" + mmbrGrd + ".gif' alt='" + getMmbrGrdNm() + 
			"' align='absmiddle' onerror=\"this.src='" + contextPath + "/cola/cafe/images/level/no.png'\">";
	}
	
	public String getMmbrGrdNm() {
		return mmbrGrdNm;
	}	
	public int getVisitCnt() {
		return visitCnt;
	}
	public String getVisitCntCF() {
		return number2StringF(visitCnt);
	}
	public int getBltnCnt() {
		return bltnCnt;
	}	
	public String getBltnCntCF() {
		return number2StringF(bltnCnt);
	}
	public int getMemoCnt() {
		return memoCnt;
	}	
	public String getMemoCntCF() {
		return number2StringF(memoCnt);
	}
	public String getNmKor() {
		return nmKor;
	}

	public void setCmntId(String value) {
		this.cmntId = value;
	}
	public void setUserId(String value) {
		this.userId = value;
	}
	public void setStateFlag(String value) {
		this.stateFlag = value;
	}
	public void setMmbrGrd(String value) {
		this.mmbrGrd = value;
	}
	public void setUserNick(String value) {
		this.userNick = value;
	}
	public void setOpenYns(String value) {
		this.openYns = value;
	}
	
	/**
	 * Each open-flag setter splices the value in at its own index and keeps the rest; a value
	 * longer than one character pushes the following flags to later positions.
	 */
	public void setOpenId(String value) {
		this.openYns = value + openYns.substring(1);
	}
	public void setOpenNm(String value) {
		openYns = openYns.substring(0,1) + value + openYns.substring(2);
	}
	public void setOpenSex(String value) {
		openYns = openYns.substring(0,2) + value + openYns.substring(3);
	}
	public void setOpenBlood(String value) {
		openYns = openYns.substring(0,3) + value + openYns.substring(4);
	}
	public void setOpenBirth(String value) {
		openYns = openYns.substring(0,4) + value + openYns.substring(5);
	}
	public void setOpenTel(String value) {
		openYns = openYns.substring(0,5) + value + openYns.substring(6);
	}
	public void setOpenEmail(String value) {
		openYns = openYns.substring(0,6) + value + openYns.substring(7);
	}
	public void setOpenAddr(String value) {
		openYns = openYns.substring(0,7) + value + openYns.substring(8);
	}
	public void setOpenSchool(String value) {
		openYns = openYns.substring(0,8) + value + openYns.substring(9);
	}
	/**
	 * Replaces everything from index 9 on, so the string stays ten characters only when the value
	 * is one character.
	 */
	public void setOpenLoc(String value) {
		openYns = openYns.substring(0,9) + value;
	}
	public void setMileTot(long value) {
		this.mileTot = value;
	}
	public void setStateCode(String value) {
		this.stateCode = value;
	}
	public void setStateDesc(String value) {
		this.stateDesc = value;
	}
	public void setRegDatim(Timestamp value) {
		this.regDatim = value;
	}
	public void setStateDatim(Timestamp value) {
		this.stateDatim = value;
	}
	public void setLastAccess(Timestamp value) {
		this.lastAccess = value;
	}	
	public void setStateFlagNm(String value) {
		this.stateFlagNm = value;
	}
	public void setStateCodeNm(String value) {
		this.stateCodeNm = value;
	}
	public void setMmbrGrdNm(String value) {
		this.mmbrGrdNm = value;
	}
	public void setVisitCnt(int value) {
		this.visitCnt = value;
	}
	public void setBltnCnt(int value) {
		this.bltnCnt = value;
	}
	public void setMemoCnt(int value) {
		this.memoCnt = value;
	}
	public void setNmKor(String value) {
		this.nmKor = value;
	}

	public boolean getIsFavor() {
		return isFavor;
	}

	public void setIsFavor(boolean isFavor) {
		this.isFavor = isFavor;
	}

}
