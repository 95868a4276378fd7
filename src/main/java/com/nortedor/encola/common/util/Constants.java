/*
 * Shared constants with no behaviour. They cover reserved community keys, property and file names,
 * slash-separated relative image template paths, session attribute names, permission bit flags and
 * mileage codes.
 */
package com.nortedor.encola.common.util;

/**
 * 공통변수를 정의하기 위한 클래스
 */
public class Constants {

	/**
	 * SchedulerSavior excludes this same key from its mileage update, though it writes the literal
	 * rather than using this constant.
	 */
	public static final String DEFAULT_KEY_CAFE = "CAFE.BASE";
	public static final String DEFAULT_KEY_CAFE_THEME = "CAFE.THEME";	
	public static final String DEFAULT_KEY_BLOG = "BLOG.BASE";

    public static final String FILE_ENCOLA_RPOP = "encola.properties";
    public static final String FILE_BAD_CNTT = "bad_cntt.txt";
    public static final String PROP_CAFE_RESOURCE_PATH = "cafe.resource.path";  	//공통 설정 파일 cafe 저장 경로
    /**
     * ColaUtil.getCafeEachFullPath reads this property; when it is null, the path is built under
     * the supplied context path.
     */
    public static final String PROP_EACH_CAFE_RESOURCE_PATH = "cafe.each.resource.path";  	//카페별 리소스 저장 경로, 이 property 가 없으면 [기본경로]/cola/cafe/each 에 저장
    public static final String DIR_EACH_CAFE_RESOURCE_IMSI = "imsi";  	//카페별 스킨 리소스, 그리고 인트로 파일저장시 /imsi
	
	public static final String SKIN_CAFE_BG_IMG = "SKIN_CAFE_BG_IMG";
	public static final String SKIN_CAFE_BG_IMG_IMSI = "SKIN_CAFE_BG_IMG_IMSI";
	
	public static final String TITLE_BG_IMG = "TITLE_BG_IMG";
	public static final String TITLE_BG_IMG_IMSI = "TITLE_BG_IMG_IMSI";

	/**
	 * These paths always use "/" as separator, unlike the file.separator used when building paths
	 * in ColaUtil.
	 */
	public static final String TITLE_TPL_IMG_PATH = "cola/cafe/resource/images/title/template/tplImg";
	
	public static final String TITLE_BG_TPL_IMG_PATH = "cola/cafe/resource/images/title/background/tplImg";
    public static final String TITLE_BG_IMG_PATH = "cola/cafe/resource/images/title/background";

	public static final String TITLE_MENU_TPL_IMG_PATH = "cola/cafe/resource/images/title/titleMenu/tplImg";
	public static final String INFO_TPL_IMG_PATH = "cola/cafe/resource/images/info/template/tplImg";
	public static final String INFO_MYINFO_IMG_PATH = "cola/cafe/images/each/encafe/info";
	public static final String MENU_TPL_IMG_PATH = "cola/cafe/resource/images/menu/template/tplImg";


	public static final String MENU_ICON_TPL_IMG_PATH = "cola/cafe/resource/images/menu/template/icon/tplImg";
	public static final String MENU_ICON_IMG_PATH = "cola/cafe/resource/images/menu/template/icon";

	public static final String CNTT_TPL_IMG_PATH = "cola/cafe/resource/images/cntt/template/tplImg";
	public static final String SRCH_TPL_IMG_PATH = "cola/cafe/resource/images/srch/template/tplImg";
	public static final String SRCH_BTN_IMG_PATH = "cola/cafe/resource/images/srch/template/srchBtn";


	// 리소스 타입 : 커뮤니티
	public static final int RES_TYPE_COMMUNITY      = 6;

	/**
	 * The cafe and blog session keys differ, so access state and semaphore state for the two are
	 * stored under separate attributes.
	 */
	public static final String SESSION_CAFE_ACCESS = "_cafe_access_";
	public static final String SESSION_BLOG_ACCESS = "_blog_access_";

	public static final String SESSION_CAFE_SEMAPHORE = "_cafe_semaphore_";
	public static final String SESSION_BLOG_SEMAPHORE = "_blog_semaphore_";


    public static final String URL_MAIN_HOME = "/cafe";

    //커뮤니티 권한 비트값

    public static final int PMSN_BUNCH_LIST		= 0x01;		//묶음목록
    /**
     * Each permission flag from 0x01 to 0x800 is a distinct single bit, so a permission set is
     * built with | and tested with &; for example PMSN_LIST | PMSN_READ is 0x0A, and (0x0A &
     * PMSN_WRITE) is 0.
     */
    public static final int PMSN_LIST			= 0x02;		//목록
    public static final int PMSN_BUNCH_READ		= 0x04;		//묶음읽기
    public static final int PMSN_READ			= 0x08;		//읽기
    public static final int PMSN_FILE_DOWN		= 0x10;		//파일다운로드
    public static final int PMSN_WRITE			= 0x20;		//쓰기
    public static final int PMSN_REPLY			= 0x40;		//댓글
    public static final int PMSN_MEMO_WRITE		= 0x80;		//쪽지쓰기
    public static final int PMSN_MEMO_REPLY		= 0x100;	//쪽지 댓글
    /**
     * The three highest bits, 0x200 to 0x800, mark the permission holder, operator and delete
     * rights.
     */
    public static final int PMSN_PERMIT			= 0x200;	//권한보유자
    public static final int PMSN_NOTICE			= 0x400;	//운영자
    public static final int PMSN_DELETE			= 0x800;	//삭제

	public static final String CAFE_MILE_CD_PREFIX	= "CF_";	//마일리지 코드 프리픽스
	/**
	 * This visit code begins with CAFE_MILE_CD_PREFIX, as the prefix defined above requires of
	 * cafe mileage codes.
	 */
	public static final String CAFE_MILE_CD_VISIT	= "CF_VISIT";	//카페 방문 마일리지 코드
}
