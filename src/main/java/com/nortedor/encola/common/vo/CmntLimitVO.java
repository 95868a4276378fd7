package com.nortedor.encola.common.vo;

import com.nortedor.enboard.util.FormatUtil;

/**
 * 커뮤니티 가입제한 정보
 */
public class CmntLimitVO extends BaseVO {
	
	/**
	 * These keys are public and not final, so any code can reassign them; reading them at the
	 * point of use picks up the current value.
	 */
	public static String PROP_CAFE_REG_LIMIT			= "cafe.reg.limit" ;
	public static String PROP_CAFE_REG_LIMIT_AGE		= "cafe.reg.limitAge" ;
	public static String PROP_CAFE_REG_LIMIT_SEX		= "cafe.reg.limitSex" ;
	public static String PROP_CAFE_REG_LIMIT_LOC		= "cafe.reg.limitLoc" ;
	public static String PROP_CAFE_REG_LIMIT_MAJOR	= "cafe.reg.limitMajor" ;
	public static String PROP_CAFE_REG_LIMIT_CLLG		= "cafe.reg.limitCllg" ;
	public static String PROP_CAFE_REG_LIMIT_ORG		= "cafe.reg.limitOrg" ;

	
	private	String	 cmntId ;	
	// 각 자리: 성별, 나이, 지역, 전공, 단과대, 조직, 기간, 퀴즈, 질문 제한 여부
	private String	 limitYns = "NNNNNNNNN";
	private	String	 ageBgnYyyy ;	
	private	String 	 ageEndYyyy ;
	private	String	 locCode ;
	private	String 	 majorCode ;
	private	String	 cllgCode ;
	private String orgCode;
	private java.util.Date denyBgnYmd ;
	private	java.util.Date  denyEndYmd ;
	private	String	 regQuizQstn ;	
	private	String 	 regQuizAnsw ;
	private	String 	 regQuizOrgAnsw ;
	
	public CmntLimitVO() {}
		
	/**
	 * @return Returns the cmntId
	 */
	public String getCmntId() {
		return cmntId;
	}

	/**
	 * @return Returns the limitYns
	 */
	public String getLimitYns() {
		// Returns the whole flag string, one character per restriction in the order given by the
		// comment on the field.
		return limitYns;
	}
	/**
	 * @return Returns the limitSex
	 */
	public String getLimitSex() {
		// Each positional getter reads one character at a fixed index: sex 0, age 1, loc 2, major
		// 3, cllg 4, org 5, term 6, quiz 7, qstn 8. limitYns must be at least 9 characters long,
		// or the later getters throw StringIndexOutOfBoundsException.
		return limitYns.substring(0, 1);
	}
	/**
	 * @return Returns the limitAge
	 */
	public String getLimitAge() {
		return limitYns.substring(1, 2);
	}
	/**
	 * @return Returns the limitLoc
	 */
	public String getLimitLoc() {
		return limitYns.substring(2, 3);
	}
	/**
	 * @return Returns the limitMajor
	 */
	public String getLimitMajor() {
		return limitYns.substring(3, 4);
	}
	
	/**
	 * @return Returns the limitCllg 
	 */
	public String getLimitCllg() {
		return limitYns.substring(4, 5);
	}
	
	/**
	 * @return Returns the limitOrg
	 */
	public String getLimitOrg() {
		return limitYns.substring(5, 6);
	}
	
	/**
	 * @return Returns the limitTerm
	 */
	public String getLimitTerm() {
		return limitYns.substring(6, 7);
	}	
	/**
	 * @return Returns the limitQuiz
	 */
	public String getLimitQuiz() {
		return limitYns.substring(7, 8);
	}	
	/**
	 * @return Returns the limitQstn
	 */
	public String getLimitQstn() {
		return limitYns.substring(8, 9);
	}

	/**
	 * @return Returns the ageBgnYyyy
	 */
	public String getAgeBgnYyyy() {
		return ageBgnYyyy;
	}

	/**
	 * @return Returns the ageEndYyyy
	 */
	public String getAgeEndYyyy() {
		return ageEndYyyy;
	}

	/**
	 * @return Returns the locCode
	 */
	public String getLocCode() {
		return locCode;
	}

	
	/**
	 * @return Returns the majorCode 
	 */
	public String getMajorCode() {
		return majorCode;
	}

	
	/**
	 * @return Returns the cllgCode 
	 */
	public String getCllgCode() {
		return cllgCode;
	}
	
	/**
	 * @return Returns the organizationCode
	 */
	public String getOrgCode() {
		return orgCode;
	}

	/**
	 * @return Returns the denyBgnYmd
	 */
	public java.util.Date getDenyBgnYmd() {
		return denyBgnYmd;
	}
	

	/**
	 * Formats with the fixed pattern yyyy.MM.dd, a four-digit year with dot separators. The PF
	 * variant below uses the inherited getDatePF instead.
	 */
	public String getDenyBgnYmdF()
	{
		return FormatUtil.getDateF( denyBgnYmd, "yyyy.MM.dd" );
	}
	

	/**
	 * @return Returns the formatted denyBgnYmd
	 */
	public String getDenyBgnYmdPF() {
		return getDatePF( denyBgnYmd );
	}


	/**
	 * @return Returns the denyEndYmd
	 */
	public java.util.Date getDenyEndYmd() {
		return denyEndYmd;
	}
	
	public String getDenyEndYmdF()
	{
		return FormatUtil.getDateF( denyEndYmd, "yyyy.MM.dd" );
	}

	
	/**
	 * @return Returns the formatted denyEndYmd
	 */
	public String getDenyEndYmdPF() {
		return getDatePF( denyEndYmd );
	}
	


	/**
	 * @return Returns the regQuizQstn
	 */
	public String getRegQuizQstn() {
		return regQuizQstn;
	}

	/**
	 * @return Returns the regQuizAnsw
	 */
	public String getRegQuizAnsw() {
		return regQuizAnsw;
	}
	
	/**
	 * @return Returns the regQuizOrgAnsw
	 */
	public String getRegQuizOrgAnsw() {
		return regQuizOrgAnsw;
	}

	/**
	 * @param cmntId The cmntId to set.
	 */
	public void setCmntId(String cmntId) {
		this.cmntId = cmntId;
	}

	/**
	 * Replaces the whole string with no check. Anything other than exactly 9 characters breaks the
	 * positional getters and setters.
	 */
	public void setLimitYns( String value )
	{
		limitYns = value;
	}
	
	/**
	 * The positional setters splice the value in at a fixed index. The value must be exactly one
	 * character: "NNNNNNNNN" with setLimitAge("Y") becomes "NYNNNNNNN", but setLimitAge("YY")
	 * gives 10 characters and shifts every later flag by one.
	 */
	public void setLimitSex( String value )
	{
		limitYns = value + limitYns.substring( 1 );
	}

	public void setLimitAge( String value )
	{
		limitYns = limitYns.substring( 0, 1 ) + value + limitYns.substring( 2 );
	}
	public void setLimitLoc( String value )
	{
		limitYns = limitYns.substring( 0, 2 ) + value + limitYns.substring( 3 );
	}	
	public void setLimitMajor( String value )
	{
		limitYns = limitYns.substring( 0, 3 ) + value + limitYns.substring( 4 );
	}
	public void setLimitCllg( String value )
	{
		limitYns = limitYns.substring( 0, 4 ) + value + limitYns.substring( 5 );
	}	
	public void setLimitOrg( String value )
	{
		limitYns = limitYns.substring( 0, 5 ) + value + limitYns.substring( 6 );
	}	
	public void setLimitTerm( String value )
	{
		limitYns = limitYns.substring( 0, 6 ) + value + limitYns.substring( 7 );
	}	
	public void setLimitQuiz( String value )
	{
		limitYns = limitYns.substring( 0, 7 ) + value + limitYns.substring( 8 );
	}	
	/**
	 * Keeps only the first 8 characters and appends the value, so any characters past index 8 are
	 * dropped.
	 */
	public void setLimitQstn( String value )
	{
		limitYns = limitYns.substring( 0, 8 ) + value ;
	}

	/**
	 * @param ageBgnYyyy The ageBgnYyyy to set.
	 */
	public void setAgeBgnYyyy(String ageBgnYyyy) {
		this.ageBgnYyyy = ageBgnYyyy;
	}

	/**
	 * @param ageEndYyyy The ageEndYyyy to set.
	 */
	public void setAgeEndYyyy(String ageEndYyyy) {
		this.ageEndYyyy = ageEndYyyy;
	}

	/**
	 * @param locCode The locCode to set.
	 */
	public void setLocCode(String locCode) {
		this.locCode = locCode;
	}

	/**
	 * @param majorCode The majorCode to set.
	 */
	public void setMajorCode(String majorCode) {
		this.majorCode = majorCode;
	}

	/**
	 * @param cllgCode The cllgCode to set.
	 */
	public void setCllgCode(String cllgCode) {
		this.cllgCode = cllgCode;
	}

	/**
	 * @param organizationCode The organizationCode to set.
	 */
	public void setOrgCode(String organizationCode) {
		// The argument name differs from the field name, but it is stored in orgCode.
		this.orgCode = organizationCode;
	}

	/**
	 * @param regDenyDay The denyBgnYmd to set.
	 */
	public void setDenyBgnYmd(java.util.Date regDenyDay) {
		this.denyBgnYmd = regDenyDay;
	}

	/**
	 * @param regDenyDay The denyEndYmd to set.
	 */
	public void setDenyEndYmd(java.util.Date regDenyDay) {
		this.denyEndYmd = regDenyDay;
	}

	/**
	 * @param regQuizQstn The regQuizQstn to set.
	 */
	public void setRegQuizQstn(String regQuizQstn) {
		this.regQuizQstn = regQuizQstn;
	}

	/**
	 * @param regQuizAnsw The regQuizAnsw to set.
	 */
	public void setRegQuizAnsw(String regQuizAnsw) {
		// regQuizAnsw gets the answer after the inherited removeTag, while regQuizOrgAnsw keeps
		// the argument unchanged. This is the only way to set either field.
		this.regQuizAnsw = removeTag( regQuizAnsw );
		this.regQuizOrgAnsw = regQuizAnsw;
	}

	/**
	 * The quiz and question flags appear only inside LimitYns, and regQuizOrgAnsw is not printed
	 * at all.
	 */
	public String toString() {
		StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append("[CmntLimit] ");
		stringbuffer.append(" CmntId=\"" + cmntId + "\"");
		stringbuffer.append(" LimitYns=\"" + limitYns + "\"");
		stringbuffer.append(" LimitAge=\"" + getLimitAge() + "\"");
		stringbuffer.append(" LimitCllg=\"" + getLimitCllg() + "\"");
		stringbuffer.append(" LimitLoc=\"" + getLimitLoc() + "\"");
		stringbuffer.append(" LimitMajor=\"" + getLimitMajor() + "\"");
		stringbuffer.append(" LimitOrg=\"" + getLimitOrg() + "\"");
		stringbuffer.append(" LimitSex=\"" + getLimitSex() + "\"");
		stringbuffer.append(" LimitTerm=\"" + getLimitTerm() + "\"");
		stringbuffer.append(" AgeBgnYyyy=\"" + ageBgnYyyy + "\"");
		stringbuffer.append(" AgeEndYyyy=\"" + ageEndYyyy + "\"");
		stringbuffer.append(" LocCode=\"" + locCode + "\"");
		stringbuffer.append(" MajorCode=\"" + majorCode + "\"");
		stringbuffer.append(" CllgCode=\"" + cllgCode + "\"");
		stringbuffer.append(" OrgCode=\"" + orgCode + "\"");
		stringbuffer.append(" DenyBgnYmd=\"" + denyBgnYmd + "\"");
		stringbuffer.append(" DenyEndYmd=\"" + denyEndYmd + "\"");
		stringbuffer.append(" RegQuizQstn=\"" + regQuizQstn + "\"");
		stringbuffer.append(" RegQuizAnsw=\"" + regQuizAnsw + "\"");
		return stringbuffer.toString();
	}

}
