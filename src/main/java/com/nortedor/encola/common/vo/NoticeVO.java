/*
 * Describes a notice: placement, targeting, validity period and audit fields, plus a list of
 * NoticeLangVO translations. setNoticeLangList builds a map of the translations keyed by language.
 * getTitle, getContent and getContentOrg read from that map using the current langKnd, so
 * setNoticeLangList must run before them. The SF getters pass each Timestamp to BaseVO's
 * getDatePF.
 */
package com.nortedor.encola.common.vo;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeVO extends BaseVO {
    private String rnum;
	
    private long noticeId;

    private String layoutX;

    private String layoutY;

    private String layoutWidth;
    
    private String layoutHeight;
    
    private int isEmergency;

    private String template;

    private String principalId;

    private String groups;

    private String systemCode;
    
    private String systemCodeNm;
    
    private String pagePath;
    
    private Timestamp startDate;
    
    private Timestamp endDate;
    
    private String updUserId;    

    private String updUserIdNm;
    
    private Timestamp regDate;
    
    private Timestamp updDate;
    
    
    /**
     * Selects which translation getTitle, getContent and getContentOrg read; it can be changed at
     * any time without rebuilding the map.
     */
    private String langKnd;
    
    private List noticeLangList;
    
    /**
     * Null until setNoticeLangList runs; rebuilt from scratch on every call.
     */
    private Map noticeLangMap;
    
    
    public String getRnum() {
		return rnum;
	}

	public void setRnum(final String value) {
		this.rnum = value;
	}

	public long getNoticeId() {
		return noticeId;
	}

	public String getLayoutX() {
		return layoutX;
	}
	
	public String getLayoutY() {
		return layoutY;
	}
	
	public String getLayoutWidth() {
		return layoutWidth;
	}
	
	public String getLayoutHeight() {
		return layoutHeight;
	}
	
	public int getIsEmergency() {
		return isEmergency;
	}

	public String getTemplate() {
		return template;
	}

	public String getPrincipalId() {
		return principalId;
	}

	public String getGroups() {
		return groups;
	}

	public String getSystemCode() {
		return systemCode;
	}
	
	public String getSystemCodeNm() {
		return systemCodeNm;
	}
	
	public String getPagePath() {
		return pagePath;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	/**
	 * Passes the raw Timestamp, which may be null, to getDatePF.
	 */
	public String getStartDateSF() {
		return getDatePF(startDate);
	}
	
	public Timestamp getEndDate() {
		return endDate;
	}

	public String getEndDateSF() {
		return getDatePF(endDate);
	}
	
	public String getUpdUserId() {
		return updUserId;
	}
    
	public String getUpdUserIdNm() {
		return updUserIdNm;
	}
	
	public Timestamp getRegDate() {
		return regDate;
	}
	
	public String getRegDateSF() {
		return getDatePF(regDate);
	}
	
	public Timestamp getUpdDate() {
		return updDate;
	}
	
	public String getUpdDateSF() {
		return getDatePF(updDate);
	}
	
	public String getTitle() {
		// Throws NullPointerException if setNoticeLangList was never called. A language missing
		// from the map falls back to an empty NoticeLangVO, so the result is null rather than an
		// exception.
		NoticeLangVO nlVO = (NoticeLangVO)noticeLangMap.get(langKnd);
		
		if ( nlVO == null ) nlVO = new NoticeLangVO();
		
		return nlVO.getTitle();
	}
	
	public String getContent() {
		NoticeLangVO nlVO = (NoticeLangVO)noticeLangMap.get(langKnd);
		
		if ( nlVO == null ) nlVO = new NoticeLangVO();
		
		return nlVO.getContent();
	}

	public String getContentOrg() {
		NoticeLangVO nlVO = (NoticeLangVO)noticeLangMap.get(langKnd);
		
		if ( nlVO == null ) nlVO = new NoticeLangVO();
		
		return nlVO.getContentOrg();
	}
	
	public void setNoticeId(final long value) {
		this.noticeId = value;
	}

	public void setLayoutX(final String value) {
		this.layoutX = value;
	}
	
	public void setLayoutY(final String value) {
		this.layoutY = value;
	}
	
	public void setLayoutWidth(final String value) {
		this.layoutWidth = value;
	}
	
	public void setLayoutHeight(final String value) {
		this.layoutHeight = value;
	}
	
	public void setIsEmergency(final int value) {
		this.isEmergency = value;
	}

	public void setTemplate(final String value) {
		this.template = value;
	}

	public void setPrincipalId(final String value) {
		this.principalId = value;
	}

	public void setGroups(final String value) {
		this.groups = value;
	}

	public void setSystemCode(final String value) {
		this.systemCode = value;
	}
	
	public void setSystemCodeNm(final String value) {
		this.systemCodeNm = value;
	}
	
	public void setPagePath(final String value) {
		this.pagePath = value;
	}

	public void setStartDate(final Timestamp value) {
		this.startDate = value;	
	}
	
	public void setEndDate(final Timestamp value) {
		this.endDate = value;	
	}
	
	public void setUpdUserId(final String value) {
		this.updUserId = value;
	}
	
	public void setUpdUserIdNm(final String value) {
		this.updUserIdNm = value;
	}
	
	public void setRegDate(final Timestamp value) {
		this.regDate = value;	
	}

	public void setUpdDate(final Timestamp value) {
		this.updDate = value;	
	}	
	
	public String getLangKnd() {
		return langKnd;
	}

	/**
	 * Changes made to this list after setNoticeLangList are not reflected in noticeLangMap.
	 */
	public List getNoticeLangList() {
		return noticeLangList;
	}

	public Map getNoticeLangMap() {
		return noticeLangMap;
	}

	public void setLangKnd(final String value) {
		this.langKnd = value;
	}
	
	public void setNoticeLangList(final List value) {
		
		this.noticeLangList = value;
		// A fresh map, so entries from a previous list do not survive.
		noticeLangMap = new HashMap();
		
		for (int i=0; i < this.noticeLangList.size(); i++) {
			NoticeLangVO noticeLangVO = (NoticeLangVO)this.noticeLangList.get(i);
			// Duplicate language keys keep the later entry. HashMap accepts a null key, so an
			// entry with null langKnd is found when langKnd is null.
			noticeLangMap.put(noticeLangVO.getLangKnd(), noticeLangVO);
		}
	}
	
}
