/*
 * Holds one community grade's code, name, upKind and three counts, plus a link to the next grade
 * and an icon directory. getImgGradeIcon turns the context path, the icon directory and the grade
 * code's last character into an HTML img tag that falls back to no.png on load error.
 * getNextGradeNm works only after setNextGrdupVO has been called.
 */
package com.nortedor.encola.common.vo;

import com.nortedor.enview.util.SystemUtil;

/**
 * 커뮤니티 등급 값Object
 */
public class CmntGrdupVO extends BaseVO {
	
	/**
	 * Set only by the one-argument constructor; with the no-argument constructor it stays null and
	 * the icon path contains "null".
	 */
	private String mmbrGrdIcon;
	private String gradeCd ;
	private String gradeNm ;
	private String upKind ;
	private int bltnCnt ;
	private int memoCnt ;
	private int visitCnt ;
	private CmntGrdupVO nextGrdupVO;
	
	public CmntGrdupVO() {
	};

	public CmntGrdupVO( String gradeIconDir ) {
		this.mmbrGrdIcon =gradeIconDir;
	}
	
	/**
	 * Returns the last character of gradeCd, e.g. "G03" gives "3"; a null or empty gradeCd throws.
	 */
	public String getShortGrd() {
		return gradeCd.substring(gradeCd.length()-1);
	}

	/**
	 * @return Returns the gradeNm.
	 */
	public String getGradeNm() {
		return gradeNm;
	}
	
	public String getNextGradeNm() {
		// Throws NullPointerException if no next grade was linked.
		return nextGrdupVO.getGradeNm();
	}

	public String getImgGradeIcon() {
		String contextPath = SystemUtil.getInstance( ).getContextPath( );
		StringBuilder sb = new StringBuilder( "<img src='" );
		// Example: context "/portal", icon "blue", grade "G03" gives
		// "/portal/cola/cafe/resource/images/info/static/level/blue_level_3.gif".
		sb.append( contextPath ).append( "/cola/cafe/resource/images/info/static/level/" )
		.append( mmbrGrdIcon )
		.append( "_level_" ).append( getShortGrd() )
		.append( ".gif' align='absmiddle' onerror=\"this.src='" )
		.append( contextPath ).append( "/cola/cafe/images/level/no.png'\">" );
		return sb.toString( );
	}

	/**
	 * @param gradeNm The gradeNm to set.
	 */
	public void setGradeNm(String gradeNm) {
		this.gradeNm = gradeNm;
	}

	public void setNextGrdupVO(CmntGrdupVO grdupVO) {
		nextGrdupVO = grdupVO;
	}

	public String getGradeCd() {
		return gradeCd;
	}

	public String getUpKind() {
		return upKind;
	}

	public int getBltnCnt() {
		return bltnCnt;
	}

	public int getMemoCnt() {
		return memoCnt;
	}

	public int getVisitCnt() {
		return visitCnt;
	}

	public void setGradeCd(String gradeCd) {
		this.gradeCd = gradeCd;
	}

	public void setUpKind(String upKind) {
		this.upKind = upKind;
	}

	public void setBltnCnt(int bltnCnt) {
		this.bltnCnt = bltnCnt;
	}

	public void setMemoCnt(int memoCnt) {
		this.memoCnt = memoCnt;
	}

	public void setVisitCnt(int visitCnt) {
		this.visitCnt = visitCnt;
	}

}
