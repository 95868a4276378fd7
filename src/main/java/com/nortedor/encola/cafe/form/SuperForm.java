/*
 * One mutable bean extending BaseForm whose fields map columns from several tables, plus category
 * combo values and search criteria. Most accessors pass values straight through, but some setters
 * change input before storing. setSrchKey, setCmntId, setCmntNm and setBoardNm run
 * FormatUtil.filterInjectedSQL, and the two date setters keep only digits. The date getters never
 * return the stored string itself; they reformat it through FormatUtil.string2DateF in one of two
 * patterns. Because the cleanup happens on set, every getter reads already-processed values.
 */
package com.nortedor.encola.cafe.form;

import com.nortedor.enboard.form.BaseForm;
import com.nortedor.enboard.util.FormatUtil;

import java.sql.Timestamp;

/**
 * <p>Description: COM_SUPER_T 테이블</p>
 */

public class SuperForm extends BaseForm {
    // 카테고리 콤보 박스의 값을 표현,
    // cateId1 : cat게시판의 valueobject의 cate_id1에 해당
    // cateId2 : cat게시판의 valueobject의 cate_id2에 해당
    // cateId3 : cat게시판의 valueobject의 cate_id3에 해당
    // NVL(cateId1, cateId) -> 게시물의 cate_id1 과 비교
    // NVL(cateId2, cateId2) -> 게시물의 cate_id2 과 비교
    private String cateId;
    private String cateId1;
    private String cateId2;
    private String cateId3;
    /**
     * A primitive int, so it reads 0 until setCateHier is called.
     */
    private int cateHier;
    
    public String getCateId() {
		return cateId;
	}

	public String getCateId1() {
		return cateId1;
	}

	public String getCateId2() {
		return cateId2;
	}

	public String getCateId3() {
		return cateId3;
	}

	public int getCateHier() {
        return cateHier;
    }

    /**
     * The search fields read here are declared further down the class; Java resolves instance
     * fields regardless of where they are declared.
     */
    public String getSrchType() {
		return srchType;
	}

	public String getSrchKey() {
		return srchKey;
	}

	public String getMileCd() {
		return mileCd;
	}

	/**
	 * Returns the digits kept by setSrchBgnReg after they pass through string2DateF with the
	 * compact yyyyMMdd pattern.
	 */
	public String getSrchBgnReg() {
	    return FormatUtil.string2DateF(srchBgnReg, "yyyyMMdd");
	}

	public String getSrchEndReg() {
	    return FormatUtil.string2DateF(srchEndReg, "yyyyMMdd");
	}

    /**
     * Reads the same stored digits as getSrchBgnReg but with the dashed yyyy-MM-dd pattern, so
     * both renderings always come from one field.
     */
    public String getSrchBgnRegF() {
	    return FormatUtil.string2DateF(srchBgnReg, "yyyy-MM-dd");
	}

    public String getSrchEndRegF() {
	    return FormatUtil.string2DateF(srchEndReg, "yyyy-MM-dd");
	}

	public void setCateId(String cateId) {
		this.cateId = cateId;
	}

	public void setCateId1(String cateId1) {
		this.cateId1 = cateId1;
	}

	public void setCateId2(String cateId2) {
		this.cateId2 = cateId2;
	}

	public void setCateId3(String cateId3) {
		this.cateId3 = cateId3;
	}
    public void setCateHier(int cateHier) {
        this.cateHier = cateHier;
    }


	// 전체, TITLE, WRITER를 구분하기 위해,
	private String srchType;
	private String srchKey;
	private String mileCd;
	private String srchBgnReg;
    private String srchEndReg;

    public void setSrchType(String srchType) {
        this.srchType = srchType;
    }

    public void setSrchKey(String srchKey) {
        // Filtering on set rather than on get means the field holds the filtered value from the
        // moment it is populated through this setter.
        this.srchKey = FormatUtil.filterInjectedSQL(srchKey);
    }

    public void setMileCd(String mileCd) {
        this.mileCd = mileCd;
    }

    public void setSrchBgnReg(String srchBgnReg) {
        // Drops every non-digit character before storing, so input typed with separators ends up
        // as a digit-only string that feeds both getSrchBgnReg and getSrchBgnRegF.
        this.srchBgnReg = FormatUtil.discardNonNum(srchBgnReg);
    }

    public void setSrchEndReg(String srchEndReg) {
        // Same digit-only cleanup as setSrchBgnReg, feeding getSrchEndReg and getSrchEndRegF.
        this.srchEndReg = FormatUtil.discardNonNum(srchEndReg);
    }

    // COM_SUPER_CATE_T Table Mapping Fields
    private String code;
    private String codeName;

    public String getCode() {
        return code;
    }

    public String getCodeName() {
        return codeName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCodeName(String codeName) {
        this.codeName = codeName;
    }

    // COM_SUPER_COMMUNITY_T Table Mapping Fields
    private String cmntId;
    private String parentCmntId;
    private String cmntUrl;
    private String cmntType;
    private String cmntState;
    private String openYn;
    private String regType;
    private String mmbrDefGrd;
    private String mmbrGrdIcon;
    private int somoLimitCnt;
    private String cmntLevel;
    private String nmType;
    private String makerId;
    /**
     * Stored independently of usedCpct; the class never compares the two values.
     */
    private int maxCpct;
    private int usedCpct;
    /**
     * Held as a long, unlike the int counters around it, so totals beyond the int range fit in
     * this field.
     */
    private long mileTot;
    private String updUserId;
    /**
     * The setter keeps the Timestamp reference it is given and the getter returns that same
     * object, so a change made through either side changes the form's value.
     */
    private Timestamp updDatim;

    public String getCmntId() {
        return cmntId;
    }

    public String getParentCmntId() {
        return parentCmntId;
    }

    public String getCmntUrl() {
        return cmntUrl;
    }

    public String getCmntType() {
        return cmntType;
    }

    public String getCmntState() {
        return cmntState;
    }

    public String getOpenYn() {
        return openYn;
    }

    public String getRegType() {
        return regType;
    }

    public String getMmbrDefGrd() {
        return mmbrDefGrd;
    }

    public String getMmbrGrdIcon() {
        return mmbrGrdIcon;
    }

    public int getSomoLimitCnt() {
        return somoLimitCnt;
    }

    public String getCmntLevel() {
        return cmntLevel;
    }

    public String getNmType() {
        return nmType;
    }

    public String getMakerId() {
        return makerId;
    }

    public int getMaxCpct() {
        return maxCpct;
    }

    public int getUsedCpct() {
        return usedCpct;
    }

    public long getMileTot() {
        return mileTot;
    }

    public String getUpdUserId() {
        return updUserId;
    }

    public Timestamp getUpdDatim() {
        return updDatim;
    }

    public void setCmntId(String cmntId) {
        // Unlike parentCmntId and cmntUrl, the community id goes through filterInjectedSQL before
        // it is stored.
        this.cmntId = FormatUtil.filterInjectedSQL(cmntId);
    }

    public void setParentCmntId(String parentCmntId) {
        this.parentCmntId = parentCmntId;
    }

    public void setCmntUrl(String cmntUrl) {
        this.cmntUrl = cmntUrl;
    }

    public void setCmntType(String cmntType) {
        this.cmntType = cmntType;
    }

    public void setCmntState(String cmntState) {
        this.cmntState = cmntState;
    }

    public void setOpenYn(String openYn) {
        this.openYn = openYn;
    }

    public void setRegType(String regType) {
        this.regType = regType;
    }

    public void setMmbrDefGrd(String mmbrDefGrd) {
        this.mmbrDefGrd = mmbrDefGrd;
    }

    public void setMmbrGrdIcon(String mmbrGrdIcon) {
        this.mmbrGrdIcon = mmbrGrdIcon;
    }

    public void setSomoLimitCnt(int somoLimitCnt) {
        this.somoLimitCnt = somoLimitCnt;
    }

    public void setCmntLevel(String cmntLevel) {
        this.cmntLevel = cmntLevel;
    }

    public void setNmType(String nmType) {
        this.nmType = nmType;
    }

    public void setMakerId(String makerId) {
        this.makerId = makerId;
    }

    public void setMaxCpct(int maxCpct) {
        this.maxCpct = maxCpct;
    }

    public void setUsedCpct(int usedCpct) {
        this.usedCpct = usedCpct;
    }

    public void setMileTot(long mileTot) {
        this.mileTot = mileTot;
    }

    public void setUpdUserId(String updUserId) {
        this.updUserId = updUserId;
    }

    public void setUpdDatim(Timestamp updDatim) {
        this.updDatim = updDatim;
    }

    // 구현카페에 대한 정보
    private String cmntNm;

    public String getCmntNm() {
        return cmntNm;
    }

    public void setCmntNm(String cmntNm) {
        // The name passes through filterInjectedSQL, so getCmntNm returns the filtered text, not
        // the raw input.
        this.cmntNm = FormatUtil.filterInjectedSQL(cmntNm);
    }

    // COM_SUPER_CAFE_BLTN_T Table Mapping Fields
    private String boardId;
    private String boardNm;
    private String bltnNo;
    /**
     * A primitive int that stays 0 until set, whereas bltnNo is kept as a String.
     */
    private int memoSeq;


    public String getBoardId() {
        return boardId;
    }

    public String getBoardNm() {
        return boardNm;
    }

    public String getBltnNo() {
        return bltnNo;
    }

    public int getMemoSeq() {
        return memoSeq;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    public void setBoardNm(String boardNm) {
        // The board name is filtered, while setBoardId stores its argument as given.
        this.boardNm = FormatUtil.filterInjectedSQL(boardNm);
    }

    public void setBltnNo(String bltnNo) {
        this.bltnNo = bltnNo;
    }

    public void setMemoSeq(int memoSeq) {
        this.memoSeq = memoSeq;
    }

    private String closeReason;
    private String closeRemark;

    public String getCloseReason() {
        return closeReason;
    }

    public String getCloseRemark() {
        return closeRemark;
    }

    public void setCloseReason(String closeReason) {
        // Stored unchanged; neither close field goes through any FormatUtil call.
        this.closeReason = closeReason;
    }

    public void setCloseRemark(String closeRemark) {
        this.closeRemark = closeRemark;
    }


    //즐겨찾는 카페에 대한 plank
    private int favorOrder;   // 즐겨찾는 카페 목록의 등록순서


    public int getFavorOrder() {
        return favorOrder;
    }

    public void setFavorOrder(int favorOrder) {
        // Stores any int without range or uniqueness checks against other entries.
        this.favorOrder = favorOrder;
    }

    //카페 메인 화면 데코 번호
    private int decoId;

    public int getDecoId() {
        return decoId;
    }

    /**
     * A primitive int, so an unset deco number reads as 0.
     */
    public void setDecoId(int decoId) {
        this.decoId = decoId;
    }

    //카페 메인 화면 데코 아웃라인 설정 표시
    private String decoType;

    public String getDecoType() {
        return decoType;
    }

    public void setDecoType(String decoType) {
        // Stored as given with no check against a fixed set of values; it stays null until set.
        this.decoType = decoType;
    }
}
