package com.nortedor.encola.common.vo;

import com.nortedor.enview.sso.EnviewSSOManager;

import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/*
 * cmnt 테이블의 데이터 및 카페에서 사용하는 기타 정보 관리
 */
public class CommunityVO extends BaseVO implements Cloneable {
	
	//--------------------------
	// cmnt info
	//--------------------------
	
	// cmnt table members		
	private String cmntId;					// PK
	private String parentCmntId;
	private String cmntUrl;
	private String cmntType;
	private String cmntState;
	private String openYn;
	private String regType;
	private String mmbrDefGrd;
	private String mmbrGrdIcon;
	/**
	 * Numeric fields left unset read as 0, not null, so an unloaded count cannot be told apart
	 * from a real zero.
	 */
	private int somoLimitCnt;
	
	private String    	cmntLevel;
	private String      nmType;
	private String      cateId;
	private String      makerId;
	private int      	maxCpct;
	private int      	usedCpct;
	private long     		mileTot;
	private long     		mmbrTot;
	private long     		hitTot;
	private Timestamp 	regDatim;
	private String    	updUserId;
	private Timestamp 	updDatim;		
	private int rnum;	


	// etc
	private String skin;


	// 아래부터는 쿼리를 통해 얻는 부가정보들이다
	private String cmntStateNm;		// 테이블 추가 없이 상태값을 이름값으로 변환
	private String openYnNm;		// 테이블 추가 없이 오픈여부를 이름값으로 변환
	private String regTypeNm;		// 테이블 추가 없이 가입방식을 이름값으로 변환

	private String cmntLevelNm;		// 공통코드(kod30)을 참조하지 않고 code값 의 imp1에 있는 명칭값 사용
	private String nmTypeNm;		// 공통코드(kod40)을 참조하지 않고 code값 의 enty에 있는 명칭값 사용
	private String cateIdNm;
	private String makerIdName;		// UPTE (한글)
	private String makerIdNameEn;	// UPTE(영어)
	private String makerIdNick;		// CATE 에서 nickname 
	private String cmntImg;
	private int hitToday;			// 그날 총 조회수

	private Timestamp accessDatim;	// 최신 접속시간

	private String ctxtPath;		// context path 데이터

	private int favorOrder;			// 즐겨찾기 순번

	private String theme;			// 카페 테마색상

	// cmnt_lang 테이블 pojo 처리용 - 카페가 보유한 언어정보를 로딩하고
	// 그 리스트 중에서 어떤 것을 사용할지 선택하게 한다. (선택된 값은 사용자의 브라우저환경과 일치하는 것)
	private String langKnd;				// 사용자의 지역에 해당하는 언어값
	private List cmntLangList;			// 카페가 서비스하는 언어별 정보리스트
	/**
	 * Rebuilt only by setCmntLangList and keyed by each entry's langKnd. It is the only source
	 * getLangVO reads; cmntLangList itself is never consulted for lookups.
	 */
	private Map cmntLangMap;			// 카페가 서비스하는 언어별 정보를 map타입으로 보관

	private long domainId;	// SNS 계정 ID
	private String domainNm; // SNS subdomain
	
	//-------------------------
	//	public method
	//-------------------------
	
	// cmnt table implementation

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
	
    public String getNmType(){    	
		return nmType;
	}
	
    public String getCateId(){
		return cateId;
	}
	
    public String getMakerId(){		
		return makerId;
	}
	
	public int getMaxCpct() {
		return maxCpct;
	}
	
	/**
	 * Each *CF getter hands the raw number to the inherited number2StringF and returns its text.
	 * The plain getter keeps the numeric value for sorting or arithmetic.
	 */
	public String getMaxCpctCF() {
		return this.number2StringF( maxCpct );
	}

	public int getUsedCpct() {
		return usedCpct;
	}
	
	public String getUsedCpctCF() {
		return this.number2StringF( usedCpct );
	}


    public long getMileTot() {
		return mileTot;
	}	
    
	public String getMileTotCF() {
		return this.number2StringF( mileTot );
	}
    
    public long getMmbrTot() {
		return mmbrTot;
	}
    
    public String getMmbrTotCF() {
		return this.number2StringF( mmbrTot );
	}
    
	public long getHitTot() {
		return hitTot;
	}
    
	public String getHitTotCF() {
		return this.number2StringF( hitTot );
	}
    
	/**
	 * hitToday is stored as an int and setHitToday takes an int, so this getter only widens it to
	 * long.
	 */
	public long getHitToday() {
		return hitToday;
	}
    
	public String getHitTodayCF() {
		return this.number2StringF( hitToday );
	}


    public Timestamp getRegDatim(){
		return regDatim;
	}
	
    /**
     * The date text getters pass the timestamp to inherited formatters, and what a null timestamp
     * yields is decided there.
     */
    public String getRegDatimPF(){
    	return this.getDatimPF( regDatim );
	}
    
    public String getRegDatimSPF(){
    	return this.getDatePF( regDatim );
	}
    	
    public String getUpdUserId(){
		return updUserId;
	}
	
    public Timestamp getUpdDatim(){
		return updDatim;
	}
	
    public String getUpdDatimPF(){
    	return this.getDatimPF( updDatim );
	}
    
    /**
     * Uses the same date-only formatter as getRegDatimSPF, despite the different suffix.
     */
    public String getUpdDatimSF(){
    	return this.getDatePF( updDatim );
	}
	
    public int getRnum() {
		return rnum;
	}
    
	public String getSkin() {
		return skin;
	}

	
	/**
	 * 카페상태 한글명칭을 얻는다.
	 */
	public String getCmntStateNm() {		
		return cmntStateNm;
	}

	/**
	 * 카페 공개상태 한글명칭을 얻는다.
	 */
	public String getOpenYnNm() {		
		return openYnNm;
	}	

	/**
	 * 카페 가입방식 한글명칭을 얻는다.
	 */
	public String getRegTypeNm() {		
		return regTypeNm;
	}

	/**
	 * 메인화면 카페별 등급 이미지 (checked 처리 전) 를 만든다.
	 * 기본 서버의 카페의 그림 파일을 참조하므로 해당 정보를 변경시 적용에 문제 생김
	 */
	public String getImgMmbrGrdIcon() {
		
		// The path is ctxtPath, a fixed folder, then mmbrGrdIcon + "_level_B.gif". For example,
		// "/ctx" and "A" give "/ctx/cola/cafe/resource/images/info/static/level/A_level_B.gif". A
		// null part becomes the text null in the path.
		StringBuilder sb = new StringBuilder();
		sb.append("<img src='")
		.append(ctxtPath)
		.append("/cola/cafe/resource/images/info/static/level/")
		.append( mmbrGrdIcon )
		.append("_level_B.gif' align='absmiddle' \">");
				
		return sb.toString();
	}	
	

	/**
	 * 카페 등급 한글명칭을 얻는다.
	 */
	public String getCmntLevelNm() {
		return cmntLevelNm;
	}	   

	/**
	 * 카페 등급 레벨 이미지를 얻는다.
	 */
	public String getImgCmntLevel() {
		
		// The file name is cmntLevel + ".gif", and the alt text is cmntLevelNm, which is only
		// filled by the query that loads this object.
		StringBuilder sb = new StringBuilder();
		sb.append("<img src='")
		.append(ctxtPath)
		.append("/cola/cafe/resource/images/info/static/rank/")
		.append( cmntLevel ).append(".gif' alt='")
		.append( getCmntLevelNm() )
		.append("' align='absmiddle' \">");
				
		return sb.toString();
	}	
	
	/**
	 * 카페주소종류 한글명칭을 얻는다.
	 */ 
	public String getNmTypeNm() {
		return nmTypeNm;
	}
	
	/**
	 * 카페 분류 한글명칭을 얻는다.
	 */
	public String getCateIdNm() {
		return cateIdNm;
	}
	
	/**
	 * 카페 생성자 이름/닉네임중 하나를 얻는다.
	 * 언어환경에 따라 구분됨 
	 */
	public String getMakerIdNm() {
		
		// nmType picks which name is shown. "N" gives the real name in the request language, "I"
		// gives the raw makerId, and any other value, null included, gives the nickname.
		if( "N".equals(nmType) ){
			// This needs a request bound to the current thread. RequestContextHolder throws
			// IllegalStateException when none is bound, so calling this with nmType "N" from a
			// batch job or a worker thread fails.
			HttpServletRequest req = ( (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes() ).getRequest();
			String langKnd = EnviewSSOManager.getLangKnd(req);
			// Every language other than "ko", null included, gets makerIdNameEn, which may itself
			// be null.
			if( "ko".equals(langKnd) ){
				return makerIdName;
			}else{
				return makerIdNameEn;
			}			
		}else if( "I".equals(nmType)){
			return makerId;			
		}else{
			return makerIdNick;
		}
	}
	
	/**
	 * 카페 생성자 한글 이름을 얻는다.
	 */
	public String getMakerIdName() {
		return makerIdName;
	}
	
	/**
	 * 카페 생성자 닉네임 을 얻는다.
	 */
	public String getMakerIdNick() {		
		return makerIdNick;
	}
	
	/**
	 * 카페 이미지명을 얻는다.
	 */
	public String getCmntImg() {
		return cmntImg;
	}
	
	/**
	 * 카페 이미지 위치를 얻는다.
	 */
	public String getCmntImgSrc() {
		// Builds the same path as getImgCmntImgUrl. For example, "/ctx", "C1" and "a.jpg" give
		// "/ctx/cola/cafe/each/C1/a.jpg".
		StringBuilder sb = new StringBuilder();
		sb.append(ctxtPath)
		.append("/cola/cafe/each/")
		.append(cmntId).append("/")
		.append(cmntImg);
		return sb.toString();
	}		
	
	
	/**
	 * 카페 이미지를 보여주는 태그를 얻는다.
	 * 이미지가 없으면 onerror 이벤트로 no.png 를 보여준다.
	 */
	public String getImgCmntImg() {
		
		// The alt text comes from getCmntNm, so it follows the current langKnd and its fallback.
		StringBuilder sb = new StringBuilder();
		sb.append("<img src='")
		.append(ctxtPath)
		.append("/cola/cafe/each/")
		.append(cmntId).append("/")
		.append(cmntImg).append("' alt='")		
		.append( getCmntNm() ).append("' align='absmiddle' onerror=\"this.src='")
		.append(ctxtPath).append("/cola/cafe/each/no.png'\">");
		
		return sb.toString();
	}

	public String getImgCmntImgUrl() {
		
		StringBuilder sb = new StringBuilder();
		sb.append(ctxtPath)
		.append("/cola/cafe/each/")
		.append(cmntId).append("/")
		.append(cmntImg);
		
		return sb.toString();
	}	

	/**
	 * 카페 이미지의 thumb 버전 이미지를 보여주는 태그를 얻는다.
	 * 이미지가 없으면 onerror 이벤트로 no.png 를 보여준다.
	 */
	public String getThumbImgCmntImg() {
		
		// The thumbnail sits in the same folder with "T" put before the file name, e.g.
		// "/ctx/cola/cafe/each/C1/Ta.jpg".
		StringBuilder sb = new StringBuilder();
		sb.append("<img src='")
		.append(ctxtPath)
		.append("/cola/cafe/each/")
		.append(cmntId).append("/T")
		.append(cmntImg).append("' alt='")		
		.append( getCmntNm() ).append("' align='absmiddle' onerror=\"this.src='")
		.append(ctxtPath).append("/cola/cafe/each/no.png'\">");
		
		return sb.toString();
	}

	public String getThumbImgCmntImgUrl() {
		
		StringBuilder sb = new StringBuilder();
		sb.append(ctxtPath)
		.append("/cola/cafe/each/")
		.append(cmntId).append("/T")
		.append(cmntImg);
		
		return sb.toString();
	}

	/**
	 * 최신 접속 시간을 DB 원시값으로 얻는다.
	 */
	public Timestamp getAccessDatim() {
		return accessDatim;
	}

	/**
	 * 최신 접속 시간을 text 표현한다.
	 * 현재날과 같은 날이면 시:분, 아니면 년.월.일
	 */
	public String getAccessDatimTPF() {
		
		// Uses the server clock. Both values are turned into date text and compared as strings, so
		// "today" means whatever day the formatter prints.
		Timestamp today = new Timestamp( System.currentTimeMillis() );
		
		if( this.getDatePF(accessDatim).equals( this.getDatePF( today ) ) )
			return this.getTimePF(accessDatim);
		else
			return this.getDatePF(accessDatim);
	}
	
	/**
	 * 최신 접속 시간을 text 표현한다.
	 * 년.월.일 시:분
	 */
	public String getAccessDatimPF( ) {
		return this.getDatimPF( accessDatim );
	}

	public String getCtxtPath() {
		return ctxtPath;
	}

	public int getFavorOrder() {
		return favorOrder;
	}

	// 사용자 언어에 맞는 정보가 없으면 첫 번째 언어 정보를 사용한다.
	protected CmntLangVO getLangVO() {
		// An exact langKnd match wins. Otherwise the first key of the map is taken, which is the
		// language of the first list entry since the map keeps insertion order. The result is
		// null only when the map is null or empty.
		CmntLangVO langVO = null;
		if( cmntLangMap != null ){
			langVO = (CmntLangVO)cmntLangMap.get(langKnd);
			if( langVO == null && !cmntLangMap.isEmpty() ){
				String key = (String) cmntLangMap.keySet().iterator().next();
				langVO = (CmntLangVO)cmntLangMap.get(key);
			}
		}
		return langVO;
	}

	/*
	 * 카페에서 사용 (viewer 등) 
	 */	
	public String getCmntNm() {
		// With no language entry, a placeholder built from the id is returned, e.g. "C1.cmntNm". A
		// null cmntId gives "null.cmntNm".
		CmntLangVO cmntLangVO = getLangVO();
		if( cmntLangVO == null ){
			return this.getCmntId() + ".cmntNm";
		}
		return this.validate( cmntLangVO.getCmntNm() );
	}
	
	public String getCmntIntro() {
		CmntLangVO cmntLangVO = getLangVO();
		if( cmntLangVO == null ){
			return this.getCmntId() + ".cmntIntro";
		}
		return this.validate( cmntLangVO.getCmntIntro() );
	}
	
	public String getCmntWelcome() {
		CmntLangVO cmntLangVO = getLangVO();
		if( cmntLangVO == null ){
			return this.getCmntId() + ".cmntWelcome";
		}
		return this.validate( cmntLangVO.getCmntWelcome() );
	}
		
	//-------------------------
	//	setting method
	//-------------------------


	public void setCmntId( String value ) {
		cmntId = value;
	}

	public void setParentCmntId( String value ) {
		parentCmntId = value;
	}
	
	public void setCmntUrl( String value ) {
		cmntUrl = value;
	}

	public void setCmntType( String value ) {
		cmntType = value;
	}

	public void setCmntState( String value ) {
		cmntState = value;
	}

	public void setOpenYn( String value ) {
		openYn = value;
	}

	public void setRegType( String value ) {
		regType = value;
	}

	public void setMmbrDefGrd( String value ) {		
		mmbrDefGrd = value;
	}

	public void setMmbrGrdIcon( String value ) {
		mmbrGrdIcon = value;
	}
	
	public void setSomoLimitCnt( int value ) {
		somoLimitCnt = value;
	}

	public void setCmntLevel( String value ) {
		cmntLevel = value;
	}

    public void setNmType( String value ){    	
		nmType = value;
	}
	
    public void setCateId( String value ){
		cateId = value;
	}
	
    public void setMakerId( String value ){		
		makerId = value;
	}
	
	public void setMaxCpct( int value ) {
		maxCpct = value;
	}
	
    public void setUsedCpct( int value ) {
		usedCpct = value;
	}

	public void setMileTot( long value ) {
		mileTot = value;
	}

	public void setMmbrTot( long value ) {
		mmbrTot = value;
	}

	public void setHitTot( long value ) {
		hitTot = value;
	}

	public void setRegDatim( Timestamp value ){
		regDatim = value;
	}
	
    public void setUpdUserId( String value ){
		updUserId = value;
	}
	
    public void setUpdDatim( Timestamp value ){
		updDatim = value;
	}
	
    public void setRnum( int value ) {
		rnum = value;
	}
    
	public void setSkin( String value ) {
		skin = value;
	}

	
	public void setCmntStateNm( String value ) {
		cmntStateNm = value;
	}

	public void setOpenYnNm( String value ) {
		openYnNm = value;
	}

	public void setRegTypeNm( String value ) {
		regTypeNm = value;
	}

	public void setCmntLevelNm( String value ) {
		cmntLevelNm = value;
	}

	public void setNmTypeNm( String value ) {
		nmTypeNm = value;
	}

	public void setCateIdNm( String value ) {
		cateIdNm = value;
	}	

	public void setMakerIdName( String value ) {
		makerIdName = value;
	}
	
	public void setMakerIdNick( String value ) {
		makerIdNick = value;
	}
	
	public void setCmntImg( String value ) {
		cmntImg = value;
	}

	public void setHitToday( int value ) {
		hitToday = value;
	}


	public void setAccessDatim( Timestamp value ) {
		accessDatim = value;
	}

	public void setCtxtPath( String value ) {
		ctxtPath = value;
	}

	public void setFavorOrder( int value ) {
		favorOrder = value;
	}

	public String getLangKnd() {
		return langKnd;
	}
	public List getCmntLangList() {
		return cmntLangList;
	}
	public Map getCmntLangMap() {
		return cmntLangMap;
	}

	/**
	 * Only changes the lookup key used by getLangVO; the language map is left as it is.
	 */
	public void setLangKnd( String value ) {
		langKnd = value;
	}
	public void setCmntLangList( List value ) {
		// The list is stored before the map is rebuilt. A null list therefore throws
		// NullPointerException at size() after the old map has already been replaced. Each element
		// must be a CmntLangVO.
		cmntLangList = value;
		cmntLangMap = new LinkedHashMap();
		CmntLangVO cmntLangVO;
		for( int i=0; i<cmntLangList.size(); i++ ){
			cmntLangVO = (CmntLangVO) cmntLangList.get(i);
			// When two entries share a langKnd, the later one replaces the earlier in the map,
			// while the list keeps both.
			cmntLangMap.put(cmntLangVO.getLangKnd(), cmntLangVO);
		}
	}

	public long getDomainId() {
		return domainId;
	}

	public void setDomainId(long domainId) {
		this.domainId = domainId;
	}

	public String getDomainNm() {
		return domainNm;
	}

	public void setDomainNm(String domainNm) {
		this.domainNm = domainNm;
	}

	public String getMakerIdNameEn() {
		return makerIdNameEn;
	}

	public void setMakerIdNameEn(String makerIdNameEn) {
		this.makerIdNameEn = makerIdNameEn;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	//-------------------------
	//	core method
	//-------------------------

	@Override
	public String toString() {
		
		// Prints the whole language list and map, so the output grows with the number of
		// languages.
		return new StringBuilder().append("CommunityVO [cmntId=").append(cmntId).append(", parentCmntId=")
							.append(parentCmntId).append(", cmntUrl=").append(cmntUrl).append(", cmntType=")
							.append(cmntType).append(", cmntState=").append(cmntState).append(", openYn=")
							.append(openYn).append(", regType=").append(regType).append(", mmbrDefGrd=")
							.append(mmbrDefGrd).append(", mmbrGrdIcon=").append(mmbrGrdIcon).append(", somoLimitCnt=")
							.append(somoLimitCnt).append(", cmntLevel=").append(cmntLevel)
							.append(", nmType=").append(nmType).append(", cateId=").append(cateId).append(", makerId=")
							.append(makerId).append(", maxCpct=").append(maxCpct).append(", usedCpct=")
							.append(usedCpct).append(", mileTot=").append(mileTot).append(", mmbrTot=")
							.append(mmbrTot).append(", hitTot=").append(hitTot).append(", regDatim=").append(regDatim)
							.append(", updUserId=").append(updUserId).append(", updDatim=").append(updDatim)
							.append(", rnum=").append(rnum).append(", skin=").append(skin).append(", cmntStateNm=")
							.append(cmntStateNm).append(", openYnNm=").append(openYnNm).append(", regTypeNm=")
							.append(regTypeNm).append(", cmntLevelNm=").append(cmntLevelNm).append(", nmTypeNm=")
							.append(nmTypeNm).append(", cateIdNm=").append(cateIdNm).append(", makerIdName=")
							.append(makerIdName).append(", makerIdNameEn=").append(makerIdNameEn).append(", makerIdNick=").append(makerIdNick)
							.append(", cmntImg=").append(cmntImg).append(", hitToday=").append(hitToday)
							.append(", accessDatim=").append(accessDatim).append(", ctxtPath=").append(ctxtPath)
							.append(", favorOrder=").append(favorOrder).append(", theme=").append(theme).append(", langKnd=").append(langKnd).append(", cmntLangList=")
							.append(cmntLangList).append(", cmntLangMap=").append(cmntLangMap).append(", domainId=").append(domainId)
							.append(", domainNm=").append(domainNm).append("]").toString();
	}
	
}
