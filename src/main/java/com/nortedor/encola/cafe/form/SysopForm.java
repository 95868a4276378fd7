package com.nortedor.encola.cafe.form;

import com.nortedor.enboard.form.BaseForm;
import com.nortedor.enboard.util.FormatUtil;
import com.nortedor.enboard.util.ValidateUtil;

import java.sql.Timestamp;

/**
 * Form bean for the community operator screens. Its fields are grouped by the table-named section
 * markers below. Three fields pack per-item Y/N flags into fixed-position strings: openYns has 10
 * flags, limitYns has 9 and funcYns has 3. Their accessors read and write by character index, so
 * the length of each default value is part of the contract.
 */
public class SysopForm extends BaseForm {
	private String cateId;			// 카테고리ID
	private String cateId1;			// 카테고리ID1
	private String cateId2;			// 카테고리ID2
	private String cateId3;			// 카테고리ID3

	/**
	 * Shows how many of cateId1 to cateId3 are meaningful. With 0, none of the level IDs is
	 * expected to be set. With 3, all three are.
	 */
	private int cateHier;			// 카테고리 Hierarchy Level (0/1/2/3)

	private String cmntTag;			// 커뮤니티 Tag
	private String fileMask;		// 파일 마스크
	private String uploadPath;		// 파일 업로드 Path

	private int maxQstnCnt;			// 최대질문허용개수
	private int curQstnCnt;			// 현재질문개수
	private int maxAnswCnt;			// 최대답변허용개수

	private int gradeCnt;			// 클래스 등급 개수
	/**
	 * Entries are separated by commas, and each entry is "name[ID]". Code that splits this string
	 * relies on the bracket and comma layout in the example.
	 */
	private String gradeNm;			// 등급 이름 (등급명[등급ID] 형식으로 , 로 구분 함
									// 예> "자유[FREE], 정회원[REGU], 운영자[SOMO]" 등)

	private String srchType;		// 검색 타입
	private String srchKey;			// 검색 키워드
	private String srchGrd;			// 검색조건(등급)
	private String srchState;		// 검색조건(상태코드)
	private String srchBoard;		// 검색조건(게시판)
	private String srchUserId;		// 검색조건(사용자 ID)
	private String srchUserNick;	// 검색조건(사용자 닉네임)
	private String sortMethod;		// 소팅방법(ASC/DESC)
	private String sortColumn;		// 소팅 컬럼명


	/**
	 * Target grade for a bulk grade change. It is applied together with the items listed in
	 * selectedItems.
	 */
	private String changeGrd;		// 등급변경
	private String changeBrd;		// 게시판 이동

	/**
	 * A comma-separated list of selected item keys, as the accessor comments state. An empty or
	 * null value means nothing was selected.
	 */
	private String selectedItems;	// 선택된 항목(일괄작업 등)

	private int todayVisitCnt;		// 금일 접속수
	private int todayRegCnt;		// 금일 가입수
	private int todayBltnCnt;		// 금일 게시물수

	private String boardId;			// 게시판ID
	private String bltnNo;			// 게시물번호


	private int keepDays;			// 유지기간(일)
	//------------------------cmntinf-----------------------------------
	private String cmntId;			// 커뮤니티ID
	private String parentCmntId;	// 상위커뮤니티ID
	private String cmntUrl;			// URL-ID
	private String cmntType;		// 커뮤니티 타입
	private String cmntState;		// 커뮤니티 상태
	private String openYn;			// 게시여부
	private String regType;			// 가입타입
	private String mmbrDefGrd;		// 회원초기등급
	private String mmbrGrdIcon;		// 회원등급아이콘
	private int somoLimitCnt;		// 중재자활동제한회수[경고회수]
	private String cmntLevel;		// 커뮤니티 레벨
	private String nmType;			// 명칭 타입(S:SIR/H:Hoobae/P:Professor/...)
	private String makerId;			// 커뮤니티 생성자 ID
	private int maxCpct;			// 최대 수용 멤버수
	private int usedCpct;			// 기사용 멤버수
	private long mileTot;			// 누적 마일리지
	private String updUserId;		// 최종수정사용자ID
	private Timestamp updDatim;		// 최종수정일시
	//------------------------cmntexp-----------------------------------
	private String cmntNm;			// 커뮤니티 명칭
	private String cmntIntro;		// 커뮤니티 소개
	private String cmntWelcome;		// 환영인사
	private String cmntRule;		// 커뮤니티 규칙
	//------------------------cmntmmbrinf-----------------------------------
	private String userId;			// 사용자ID
	private String stateFlag;		// 상태 플래그 1:정상 2:관리 3:해지 4:발송 5:폐기
	private String mmbrGrd;			// 커뮤니티 멤버 등급

	private String userNick;		// 사용자 닉네임

	/**
	 * Ten one-character flags, indexed from 0: ID, name, sex, blood type, birth date, phone,
	 * email, address, school, region. Each getOpenXxx reads one index with substring. Any string
	 * shorter than 10 passed to setOpenYns makes the higher-index getters and setters throw
	 * StringIndexOutOfBoundsException. A null makes them throw NullPointerException.
	 */
	private String openYns = "NNNNNNNNNN";	// 공개여부
	private String stateCode;		// 상태 코드 AO:정상 EO:임시 EX:만료 NP:탈퇴 VD:가입승인거부 PS:정지
	private String stateDesc;		// 상태변경사유
	private Timestamp regDatim;		// 가입일시
	private Timestamp stateDatim;	// 상태변경일시

	private int qstnSeq;			// 질문일련번호
	private String qstnType;		// 질문형태 (T: 텍스트, S: 객관식, M: 복수선택)
	private String qstnCntt;		// 질문내용
	private String answCntt;		// 답변내용
	//------------------------cmntqstn-----------------------------------

	//------------------------cmntmmbrfrom-----------------------------------
	private String limitYns = "NNNNNNNNN";		// 가입 제한 여부
	private String ageBgnYyyy;		// 최대 가입 연령[과거]
	private String ageBgnYyyyA;		// 최대 가입 연령[최대]
	private String ageBgnYyyyB;		// 최대 가입 연령[최소]
	private String ageEndYyyy;		// 최소 가입 연령[최대]
	private String locCode;			// 지역코드 (가입허용지역)
	private String majorCode;		// 전공코드 (가입허용전공)
	private String cllgCode;		// 단과대코드	(가입허용단과대)
	private String orgCode;			// 소속기관코드 (가입허용소속기관)
	private String denyBgnYmd;		// 정지/탈퇴시작
	private String denyEndYmd;		// 정지/탈퇴종료
	private String regQuizQstn;		// 등록 캡차 질문
	private String regQuizAnsw;		// 등록 캡차 답변

	//------------------------cmntgrdinf-----------------------------------
	private String gradeCd;			// 등급코드
	private String upKind;			// 상향처리타입 (S : 회원기준 / D : 지정일 기준)

	//------------------------cmntgrdcond-----------------------------------
	private String bltnCnt;			// 작성글수 [등급부여조건]
	private String memoCnt;			// 메모수 [등급부여조건]
	private String visitCnt;		// 최종접속으로부터 일수 [등급부여조건]

	//------------------------cmntmenuinf-----------------------------------
	private int menuId;				// 메뉴ID
	private String menuKind;		// 메뉴종류
	private int menuLevel;			// 메뉴레벨
	private int parentId;			// 상위메뉴ID
	private int menuOrder;			// 메뉴순서

	/**
	 * Three one-character flags: index 0 is the initial-menu flag, 1 is the hidden-menu flag and 2
	 * is the group-folder flag. The accessors below slice this string by position, so it must keep
	 * at least 3 characters.
	 */
	private String funcYns = "NNN";		// 메뉴 상태
	private String menuType;		// 메뉴타입
	private String cnttType;		// 컨텐츠타입
	private String cnttUrl;			// 컨텐츠URL
	private String anonYn;			// 익명여부
	private String readGrade;		// 열람등급
	private String wrtGrade;		// 글작성등급
	private String memoGrade;		// 메모등급

	private String menuNm;			// 메뉴명
	private String menuDesc;		// 메뉴설명

	private long noticeId;			// 공지 ID
	private String startDate;		// 공지시작일자
	private String endDate;			// 공지종료일자
	private String title;			// 공지제목
	private String content;			// 공지내용

//------------------------setter & getter------------------------------------------

	/**
	 *	@brief	카테고리ID {String#cateId}
	 */
	public String getCateId() { return cateId; }
	public String getCateId1() { return cateId1; }
	public String getCateId2() { return cateId2; }
	public String getCateId3() { return cateId3; }

	public int getCateHier() { return cateHier; }
	/**
	 *	@brief 커뮤니티 Tag {String#cmntTag}
	 */
	public String getCmntTag() { return cmntTag; }
	/**
	 *	@brief 커뮤니티 파일마스크 {String#fileMask}
	 */
	public String getFileMask() { return fileMask; }
	/**
	 *	@brief 커뮤니티 업로드패스 {String#uploadPath}
	 */
	public String getUploadPath() { return uploadPath; }
	/**
	 *	@brief	최대 질문허용개수 {int#maxQstnCnt}
	 */
	public int getMaxQstnCnt()
	{ return maxQstnCnt; }

	/**
	 *	@brief	현재 질문개수 {int#curQstnCnt}
	 */
	public int getCurQstnCnt()
	{ return curQstnCnt; }

	/**
	 *	@brief	최대 답변허용개수 {int#maxAnswCnt}
	 */
	public int getMaxAnswCnt()
	{ return maxAnswCnt; }

	/**
	 *	@brief	등급개수 {int#gradeCnt}
	 */
	public int getGradeCnt()
	{ return gradeCnt; }

	/**
	 *	@brief	클래스 등급명 {String@gradeNm}
	 */
	public String getGradeNm()
	{ return gradeNm; }

	/**
	 *	@brief	검색 타입 {String@srchType}
	 */
	public String getSrchType()
	{ return srchType; }

	/**
	 *	@brief	검색 키워드 {String@srchKey}
	 */
	public String getSrchKey()
	{ return srchKey; }

	/**
	 *	@brief	검색 등급 {String@srchGrd}
	 */
	public String getSrchGrd()
	{ return srchGrd; }

	/**
	 *	@brief	검색 상태코드 {String@srchState}
	 */
	public String getSrchState()
	{ return srchState; }

	/**
	 *	@brief	검색 게시판 {String@srchBoard}
	 */
	public String getSrchBoard()
	{ return srchBoard; }

	/**
	 *	@brief	검색 사용자ID {String@srchUserId}
	 */
	public String getSrchUserId()
	{ return srchUserId; }

	/**
	 *	@brief	검색 사용자명 {String@srchUserNick}
	 */
	public String getSrchUserNick()
	{ return srchUserNick; }

	/**
	 *	@brief	소팅 방법 {String@sortMethod}
	 */
	public String getSortMethod()
	{ return sortMethod; }

	/**
	 *	@brief	소팅 컬럼명 {String@sortColumn}
	 */
	public String getSortColumn()
	{ return sortColumn; }

	/**
	 *	@brief	등급변경 {String@changeGrd}
	 */
	public String getChangeGrd()
	{ return changeGrd; }

	/**
	 *	@brief	게시판변경 {String@changeBrd}
	 */
	public String getChangeBrd()
	{ return changeBrd; }

	/**
	 *	@brief	선택항목[,구분] {String@selectedItems}
	 */
	public String getSelectedItems()
	{ return selectedItems; }

	/**
	 *	@brief	금일 접속수 {int#todayVisitCnt}
	 */
	public int getTodayVisitCnt()
	{ return todayVisitCnt; }

	/**
	 *	@brief	금일 접속수
	 *			{String#todayVisitCnt}
	 *			FORMAT : 콤마(,) 추가하여 반환
	 */
	public String getTodayVisitCntCF()
	{ return FormatUtil.number2StringF(todayVisitCnt); }

	/**
	 *	@brief	금일 가입수 {int#todayRegCnt}
	 */
	public int getTodayRegCnt()
	{ return todayRegCnt; }

	/**
	 *	@brief	금일 등록(가입)수
	 *			{String#todayRegCnt}
	 *			FORMAT : 콤마(,) 추가하여 반환
	 */
	public String getTodayRegCntCF()
	{ return FormatUtil.number2StringF(todayRegCnt); }

	/**
	 *	@brief	금일 게시물수 {int#todayBltnCnt}
	 */
	public int getTodayBltnCnt()
	{ return todayBltnCnt; }

	/**
	 *	@brief	금일 게시물수
	 *			{String#todayBltnCnt}
	 *			FORMAT : 콤마(,) 추가하여 반환
	 */
	public String getTodayBltnCntCF()
	{ return FormatUtil.number2StringF(todayBltnCnt); }

	/**
	 *	@brief	게시판ID {String@boardId}
	 */
	public String getBoardId()
	{ return boardId; }

	/**
	 *	@brief	게시물번호 {String@bltnNo}
	 */
	public String getBltnNo()
	{ return bltnNo; }

	/**
	 *	@brief	유지기간[일수] {int#keepDays}
	 */
	public int getKeepDays()
	{ return keepDays; }

	/**
	 *	@brief 카테고리ID setter
	 */
	public void setCateId(String cateId) { this.cateId = cateId; }
	/**
	 *	@brief 카테고리ID 레벨1 setter
	 */
	public void setCateId1(String cateId1) { this.cateId1 = cateId1; }
	/**
	 *	@brief 카테고리ID 레벨2 setter
	 */
	public void setCateId2(String cateId2) { this.cateId2 = cateId2; }
	/**
	 *	@brief 카테고리ID 레벨3 setter
	 */
	public void setCateId3(String cateId3) { this.cateId3 = cateId3; }

	/**
	 *	@brief 카테고리 Hierarchy Level setter
	 */
	public void setCateHier(int cateHier) { this.cateHier = cateHier; }
	/**
	 *	@brief 커뮤니티 Tag setter
	 */
	public void setCmntTag(String cmntTag) { this.cmntTag = cmntTag; }
	/**
	 *	@brief 커뮤니티 파일마스크 setter
	 */
	public void setFileMask(String fileMask) { this.fileMask = fileMask; }
	/**
	 *	@brief 커뮤니티 업로드패스 setter
	 */
	public void setUploadPath(String uploadPath) { this.uploadPath = uploadPath; }
	/**
	 *	@brief	최대 질문허용개수 Setter {int#maxQstnCnt}
	 */
	public void setMaxQstnCnt(int maxQstnCnt)
	{ this.maxQstnCnt = maxQstnCnt; }

	/**
	 *	@brief	현재 질문개수 Setter {int#curQstnCnt}
	 */
	public void setCurQstnCnt(int curQstnCnt)
	{ this.curQstnCnt = curQstnCnt; }

	/**
	 *	@brief	최대 답변허용개수 Setter {int#maxAnswCnt}
	 */
	public void setMaxAnswCnt(int maxAnswCnt)
	{ this.maxAnswCnt = maxAnswCnt; }

	/**
	 *	@brief	등급개수 Setter {int#gradeCnt}
	 */
	public void setGradeCnt(int gradeCnt)
	{ this.gradeCnt = gradeCnt; }

	/**
	 *	@brief	클래스 등급명 Setter {String@gradeNm}
	 */
	public void setGradeNm(String gradeNm)
	{ this.gradeNm = gradeNm; }

	/**
	 *	@brief	검색 타입 Setter {String@srchType}
	 */
	public void setSrchType(String srchType)
	{ this.srchType = srchType; }

	/**
	 *	@brief	검색 키워드 Setter {String@srchKey}
	 */
	public void setSrchKey(String sKey)
	{
		// The stored keyword is the result of FormatUtil.filterInjectedSQL, not the raw input.
		// getSrchKey can therefore return text that differs from what was submitted. The other
		// search-condition setters below follow the same rule.
		this.srchKey = FormatUtil.filterInjectedSQL(sKey);
	}

	/**
	 *	@brief	검색 등급 Setter {String@srchGrd}
	 */
	public void setSrchGrd(String sGrd)
	{
		// The grade condition passes through the same FormatUtil.filterInjectedSQL step before it
		// is stored.
		this.srchGrd = FormatUtil.filterInjectedSQL(sGrd);
	}

	/**
	 *	@brief	검색 상태코드 Setter {String@srchState}
	 */
	public void setSrchState(String sState)
	{
		// The state-code condition is stored only after FormatUtil.filterInjectedSQL.
		this.srchState = FormatUtil.filterInjectedSQL(sState);
	}

	/**
	 *	@brief	검색 게시판 Setter {String@srchBoard}
	 */
	public void setSrchBoard(String sBrd)
	{
		// The board condition is stored only after FormatUtil.filterInjectedSQL.
		this.srchBoard = FormatUtil.filterInjectedSQL(sBrd);
	}

	/**
	 *	@brief	검색 사용자ID Setter {String@srchUserId}
	 */
	public void setSrchUserId(String sUserId)
	{
		// The user-ID condition is stored only after FormatUtil.filterInjectedSQL.
		this.srchUserId = FormatUtil.filterInjectedSQL(sUserId);
	}

	/**
	 *	@brief	검색 사용자닉네임 Setter {String@srchUserNick}
	 */
	public void setSrchUserNick(String srchUserNick)
	{
		// The nickname condition is stored only after FormatUtil.filterInjectedSQL.
		this.srchUserNick = FormatUtil.filterInjectedSQL(srchUserNick);
	}

	/**
	 *	@brief	소팅 방법 Setter {String@sortMethod}
	 */
	public void setSortMethod(String sortMethod)
	{
		// Stored exactly as given. The expected values are ASC or DESC, but this setter does not
		// check them.
		this.sortMethod = sortMethod;
	}

	/**
	 *	@brief	소팅 컬럼명 Setter {String@sortColumn}
	 */
	public void setSortColumn(String sortColumn)
	{
		this.sortColumn = sortColumn;
	}

	/**
	 *	@brief	등급변경 Setter {String@changeGrd}
	 */
	public void setChangeGrd(String chgGrd)
	{
		this.changeGrd = chgGrd;
	}

	/**
	 *	@brief	게시판변경 Setter {String@changeBrd}
	 */
	public void setChangeBrd(String chgBrd)
	{
		this.changeBrd = chgBrd;
	}

	/**
	 *	@brief	선택항목[,구분] Setter {String@selectedItems}
	 */
	public void setSelectedItems(String selectedItems)
	{
		this.selectedItems = selectedItems;
	}

	/**
	 *	@brief	금일 접속수 Setter {int@todayVisitCnt}
	 */
	public void setTodayVisitCnt(int todayVisitCnt)
	{
		this.todayVisitCnt = todayVisitCnt;
	}

	/**
	 *	@brief	금일 가입수 Setter {int@todayRegCnt}
	 */
	public void setTodayRegCnt(int todayRegCnt)
	{
		this.todayRegCnt = todayRegCnt;
	}

	/**
	 *	@brief	금일 게시물 Setter {int@todayBltnCnt}
	 */
	public void setTodayBltnCnt(int todayBltnCnt)
	{
		this.todayBltnCnt = todayBltnCnt;
	}

	/**
	 *	@brief	게시판ID Setter {String@boardId}
	 */
	public void setBoardId(String boardId)
	{ this.boardId = boardId; }

	/**
	 *	@brief	게시물번호 Setter {String@bltnNo}
	 */
	public void setBltnNo(String bltnNo)
	{ this.bltnNo = bltnNo; }

	/**
	 *	@brief	유지기간[일수] Setter {int#keepDays}
	 */
	public void setKeepDays(int keepDays)
	{ this.keepDays = keepDays; }


//	---------------------cmntinf-----------------------------------

	/**
	 *	@brief	커뮤니티ID {String@cmntId}
	 */
	public String getCmntId()
	{ return cmntId; }

	/**
	 *	@brief	상위 커뮤니티ID {String@parentCmntId}
	 */
	public String getParentCmntId()
	{ return parentCmntId; }

	/**
	 *	@brief	URL-ID {String@cmntUrl}
	 */
	public String getCmntUrl()
	{ return cmntUrl; }

	/**
	 *	@brief	커뮤니티 타입 {String@cmntType}
	 */
	public String getCmntType()
	{ return cmntType; }

	/**
	 *	@brief	커뮤니티 상태 {String@cmntState}
	 */
	public String getCmntState()
	{ return cmntState; }

	/**
	 *	@brief	공개여부 {String@openYn}
	 */
	public String getOpenYn()
	{ return openYn; }

	/**
	 *	@brief	가입타입 {String@regType}
	 */
	public String getRegType()
	{ return regType; }

	/**
	 *	@brief	회원초기등급 {String@mmbrDefGrd}
	 */
	public String getMmbrDefGrd()
	{ return mmbrDefGrd; }

	/**
	 *	@brief	회원등급아이콘 {String@mmbrGrdIcon}
	 */
	public String getMmbrGrdIcon()
	{ return mmbrGrdIcon; }

	/**
	 *	@brief	중재자활동제한회수[경고회수] {int#somoLimitCnt}
	 */
	public int getSomoLimitCnt()
	{ return somoLimitCnt; }

	/**
	 *	@brief	커뮤니티레벨 {String@cmntLevel}
	 */
	public String getCmntLevel()
	{ return cmntLevel; }

	/**
	 *	@brief	명칭타입(S:SIR/H:Hoobae/P:Professor/...) {String@nmType}
	 */
	public String getNmType()
	{ return nmType; }

	/**
	 *	@brief	커뮤니티 생성자ID {String@makerId}
	 */
	public String getMakerId()
	{ return makerId; }

	/**
	 *	@brief	최대수용멤버수 {int#maxCpct}
	 */
	public int getMaxCpct()
	{ return maxCpct; }

	/**
	 *	@brief	기사용멤버수 {int#usedCpct}
	 */
	public int getUsedCpct()
	{ return usedCpct; }

	/**
	 *	@brief	누적 마일리지 {long#mileTot}
	 */
	public long getMileTot()
	{ return mileTot; }

	/**
	 *	@brief	최종수정사용자ID {String@updUserId}
	 */
	public String getUpdUserId()
	{ return updUserId; }

	/**
	 *	@brief	최종수정일시{Timestamp@updDatim}
	 */
	public Timestamp getUpdDatim()
	{
		return updDatim;
	}
	/**
	 *	@brief	커뮤니티ID Setter {String@cmntId}
	 */
	public void setCmntId(String cmntId) { this.cmntId = FormatUtil.filterInjectedSQL(cmntId); }

	/**
	 *	@brief	상위 커뮤니티ID Setter {String@parentCmntId}
	 */
	public void setParentCmntId(String parentCmntId) { this.parentCmntId = parentCmntId; }

	/**
	 *	@brief	URL-ID Setter {String@cmntUrl}
	 */
	public void setCmntUrl(String cmntUrl) { this.cmntUrl = cmntUrl; }

	/**
	 *	@brief	커뮤니티 타입 Setter {String@cmntType}
	 */
	public void setCmntType(String cmntType) { this.cmntType = cmntType; }

	/**
	 *	@brief	커뮤니티 상태 Setter {String@cmntState}
	 */
	public void setCmntState(String cmntState) { this.cmntState = cmntState; }

	/**
	 *	@brief	공개여부 Setter {String@openYn}
	 */
	public void setOpenYn(String openYn) { this.openYn = openYn; }

	/**
	 *	@brief	가입타입 Setter {String@regType}
	 */
	public void setRegType(String regType) { this.regType = regType; }

	/**
	 *	@brief	회원초기등급 Setter {String@mmbrDefGrd}
	 */
	public void setMmbrDefGrd(String mmbrDefGrd) { this.mmbrDefGrd = mmbrDefGrd; }

	/**
	 *	@brief	회원등급아이콘 Setter {String@mmbrGrdIcon}
	 */
	public void setMmbrGrdIcon(String mmbrGrdIcon) { this.mmbrGrdIcon = mmbrGrdIcon; }

	/**
	 *	@brief	중재자활동제한회수[경고회수] Setter {int#somoLimitCnt}
	 */
	public void setSomoLimitCnt(int somoLimitCnt) { this.somoLimitCnt = somoLimitCnt; }

	/**
	 *	@brief	커뮤니티레벨 Setter {String@cmntLevel}
	 */
	public void setCmntLevel(String cmntLevel) { this.cmntLevel = cmntLevel; }

	/**
	 *	@brief	명칭타입(S:SIR/H:Hoobae/P:Professor/...) Setter {String@nmType}
	 */
	public void setNmType(String nmType) { this.nmType = nmType; }

	/**
	 *	@brief	커뮤니티 생성자ID Setter {String@makerId}
	 */
	public void setMakerId(String makerId) { this.makerId = makerId; }

	/**
	 *	@brief	최대 수용멤버수 Setter {int#maxCpct}
	 */
	public void setMaxCpct(int maxCpct) { this.maxCpct = maxCpct; }

	/**
	 *	@brief	기사용멤버수 Setter {int#usedCpct}
	 */
	public void setUsedCpct(int usedCpct) { this.usedCpct = usedCpct; }

	/**
	 *	@brief	누적 마일리지 Setter {long#mileTot}
	 */
	public void setMileTot(long mileTot) { this.mileTot = mileTot; }

	/**
	 *	@brief	최종수정사용자ID Setter {String@updUserId}
	 */
	public void setUpdUserId(String updUserId) { this.updUserId = updUserId; }

	/**
	 *	@brief	최종수정일시 Setter {Timestamp@updDatim}
	 */
	public void setUpdDatim(Timestamp updDatim) { this.updDatim = updDatim; }

//	---------------------cmntexp--------------------------------
	/**
	 *	@brief 커뮤니티 명칭
	 */
	public String getCmntNm() { return cmntNm; }
	/**
	 *	@brief 커뮤니티 소개
	 */
	public String getCmntIntro() { return cmntIntro; }
	/**
	 *	@brief 환영 인사
	 */
	public String getCmntWelcome() { return cmntWelcome; }
	/**
	 *	@brief 커뮤니티 규칙
	 */
	public String getCmntRule() { return cmntRule; }
	//-----------------------------------------------------------

	/**
	 *	@brief 커뮤니티 명칭 setter {String@cmntNm}
	 */
	public void setCmntNm(String cmntNm) { this.cmntNm = cmntNm; }

	/**
	 *	@brief 커뮤니티 소개 setter {String@cmntIntro}
	 */
	public void setCmntIntro(String cmntIntro) { this.cmntIntro = cmntIntro; }

	/**
	 *	@brief 커뮤니티 환영인사 setter {String@cmntWelcome}
	 */
	public void setCmntWelcome(String cmntWelcome) { this.cmntWelcome = cmntWelcome; }

	/**
	 *	@brief 커뮤니티 규칙 setter {String@cmntRule}
	 */
	public void setCmntRule(String cmntRule) { this.cmntRule = cmntRule; }

//	----------------------cmntmmbrinf--------------------------------------

	/**
	 *	@brief 사용자 ID
	 */
	public String getUserId()
	{ return userId; }
	/**
	 *	@brief 상태 플래그 1:정상 2:관리 3:해지 4:발송 5:폐기
	 */
	public String getStateFlag()
	{ return stateFlag; }
	/**
	 *	@brief 커뮤니티 멤버 등급
	 */
	public String getMmbrGrd()
	{ return mmbrGrd; }
	/**
	 *	@brief 사용자 닉네임
	 */
	public String getUserNick()
	{ return userNick; }

	/**
	 *	@brief 사용자 공개여부
	 */
	public String getOpenYns()
	{ return openYns; }

	/**
	 *	@brief 사용자 ID 공개여부 {String@openId}
	 */
	public String getOpenId()
	{ return openYns.substring(0, 1); }

	/**
	 *	@brief 사용자 성명 공개여부 {String@openNm}
	 */
	public String getOpenNm()
	{ return openYns.substring(1, 2); }

	/**
	 *	@brief 사용자 성별필드 공개여부 {String@openSex}
	 */
	public String getOpenSex()
	{ return openYns.substring(2, 3); }

	/**
	 *	@brief 사용자 혈액형필드 공개여부 {String@openBlood}
	 */
	public String getOpenBlood()
	{ return openYns.substring(3, 4); }

	/**
	 *	@brief 사용자 출생일자 공개여부 {String@openBirth}
	 */
	public String getOpenBirth()
	{ return openYns.substring(4, 5); }

	/**
	 *	@brief 사용자 전화번호 공개여부 {String@openTel}
	 */
	public String getOpenTel()
	{ return openYns.substring(5, 6); }

	/**
	 *	@brief 사용자 이메일주소 공개여부 {String@openEmail}
	 */
	public String getOpenEmail()
	{ return openYns.substring(6, 7); }

	/**
	 *	@brief 사용자 주소 공개여부 {String@openAddr}
	 */
	public String getOpenAddr()
	{ return openYns.substring(7, 8); }

	/**
	 *	@brief 사용자 학교명 공개여부 {String@openSchool}
	 */
	public String getOpenSchool()
	{ return openYns.substring(8, 9); }

	/**
	 *	@brief 사용자 지역명 공개여부 {String@openLoc}
	 */
	public String getOpenLoc()
	{ return openYns.substring(9, 10); }

	/**
	 *	@brief	사용자 상태코드 Getter
	 */
	public String getStateCode()
	{ return stateCode; }
	/**
	 *	@brief	사용자 상태변경사유 Getter
	 */
	public String getStateDesc()
	{ return stateDesc; }
	/**
	 *	@brief	사용자 커뮤니티 가입일시 Getter
	 */
	public Timestamp getRegDatim()
	{ return regDatim; }
	/**
	 *	@brief	사용자 상태 변경일시 Getter
	 */
	public Timestamp getStateDatim()
	{ return stateDatim; }
	/**
	 *	@brief	사용자 상태 변경일시(포맷 문자열)
	 */
	public String getStateDatimSF()
	{
		// The format comes entirely from FormatUtil.getDatePF. getStateDatim returns the
		// unformatted Timestamp for callers that need to compare values.
		return FormatUtil.getDatePF(this.stateDatim);
	}

	// -----------------------setter-----------------------------------------

	/**
	 *	@brief 사용자 ID Setter
	 */
	public void setUserId(String userId)
	{ this.userId = userId; }
	/**
	 *	@brief 상태 플래그 Setter
	 */
	public void setStateFlag(String stateFlag)
	{ this.stateFlag = stateFlag; }
	/**
	 *	@brief 커뮤니티 멤버 등급 Setter
	 */
	public void setMmbrGrd(String mmbrGrd)
	{ this.mmbrGrd = mmbrGrd; }
	/**
	 *	@brief 사용자 닉네임 Setter
	 */
	public void setUserNick(String userNick)
	{ this.userNick = userNick; }

	/**
	 *	@brief	사용자 공개여부 Setter
	 */
	public void setOpenYns(String openYns)
	{ this.openYns = openYns; }

	/**
	 *	@brief 사용자 ID 공개여부 Setter
	 */
	public void setOpenId(String openId)
	{
		// Rebuilds openYns with index 0 replaced and the other nine flags kept. A null or empty
		// argument becomes "N". A value longer than one character shifts every later flag to the
		// right. For example, "YY" turns "NNNNNNNNNN" into "YYNNNNNNNNN", so getOpenNm then reads
		// the second Y.
		this.openYns = (ValidateUtil.isEmpty(openId)? "N" : openId) + openYns.substring(1);
	}

	/**
	 *	@brief 사용자 성명 공개여부 Setter {String@openNm}
	 */
	public void setOpenNm(String openNm)
	{
		// Replaces index 1 only and keeps the flags before and after it. A null or empty argument
		// becomes "N". For example, "Y" turns "NNNNNNNNNN" into "NYNNNNNNNN".
		this.openYns = openYns.substring(0, 1) + (ValidateUtil.isEmpty(openNm)? "N" : openNm) + openYns.substring(2);
	}

	/**
	 *	@brief 사용자 성별필드 공개여부 Setter {String@openSex}
	 */
	public void setOpenSex(String openSex)
	{
		// Same splice at index 2: prefix substring(0, 2), then the new flag, then substring(3).
		// The argument must be one character to keep the later positions aligned.
		this.openYns = openYns.substring(0, 2) + (ValidateUtil.isEmpty(openSex)? "N" : openSex) + openYns.substring(3);
	}

	/**
	 *	@brief 사용자 혈액형필드 공개여부 Setter {String@openBlood}
	 */
	public void setOpenBlood(String openBlood)
	{
		this.openYns = openYns.substring(0, 3) + (ValidateUtil.isEmpty(openBlood)? "N" : openBlood) + openYns.substring(4);
	}

	/**
	 *	@brief 사용자 출생일자 공개여부 Setter {String@openBirth}
	 */
	public void setOpenBirth(String openBirth)
	{
		this.openYns = openYns.substring(0, 4) + (ValidateUtil.isEmpty(openBirth)? "N" : openBirth) + openYns.substring(5);
	}

	/**
	 *	@brief 사용자 전화번호 공개여부 Setter {String@openTel}
	 */
	public void setOpenTel(String openTel)
	{
		this.openYns = openYns.substring(0, 5) + (ValidateUtil.isEmpty(openTel)? "N" : openTel) + openYns.substring(6);
	}

	/**
	 *	@brief 사용자 이메일주소 공개여부 Setter {String@openEmail}
	 */
	public void setOpenEmail(String openEmail)
	{
		this.openYns = openYns.substring(0, 6) + (ValidateUtil.isEmpty(openEmail)? "N" : openEmail) + openYns.substring(7);
	}

	/**
	 *	@brief 사용자 주소 공개여부 Setter {String@openAddr}
	 */
	public void setOpenAddr(String openAddr)
	{
		this.openYns = openYns.substring(0, 7) + (ValidateUtil.isEmpty(openAddr)? "N" : openAddr) + openYns.substring(8);
	}

	/**
	 *	@brief 사용자 학교명 공개여부 Setter {String@openSchool}
	 */
	public void setOpenSchool(String openSchool)
	{
		this.openYns = openYns.substring(0, 8) + (ValidateUtil.isEmpty(openSchool)? "N" : openSchool) + openYns.substring(9);
	}

	/**
	 *	@brief 사용자 지역명 공개여부 Setter {String@openLoc}
	 */
	public void setOpenLoc(String openLoc)
	{
		// Index 9 is the last flag, so no tail is appended after the new value. A longer argument
		// makes openYns longer than 10 characters rather than shifting any existing flag.
		this.openYns = openYns.substring(0, 9) + (ValidateUtil.isEmpty(openLoc)? "N" : openLoc);
	}

	/**
	 *	@brief	사용자 상태코드 Setter
	 */
	public void setStateCode(String stateCode)
	{ this.stateCode = stateCode; }
	/**
	 *	@brief	사용자 상태변경사유 Setter
	 */
	public void setStateDesc(String stateDesc)
	{ this.stateDesc = stateDesc; }
	/**
	 *	@brief	사용자 커뮤니티 가입일시 Setter
	 */
	public void setRegDatim(Timestamp regDatim)
	{ this.regDatim = regDatim; }
	/**
	 *	@brief	사용자 상태 변경일시 Setter
	 */
	public void setStateDatim(Timestamp stateDatim)
	{ this.stateDatim = stateDatim; }

//	------------------cmntqstn-----------------------------------------------

	/**
	 *	@brief	질문일련번호 Getter
	 */
	public int getQstnSeq()
	{ return qstnSeq; }
	/**
	 *	@brief	질문형태(T:텍스트,S:객관식,M:복수선택) Getter
	 */
	public String getQstnType()
	{ return qstnType; }
	/**
	 *	@brief	질문내용 Getter
	 */
	public String getQstnCntt()
	{ return qstnCntt; }
	/**
	 *	@brief	답변내용 Getter
	 */
	public String getAnswCntt()
	{ return answCntt; }


	/**
	 *	@brief	질문일련번호 Setter
	 */
	public void setQstnSeq(int qstnSeq)
	{ this.qstnSeq = qstnSeq; }
	/**
	 *	@brief	질문형태(T:텍스트,S:객관식,M:복수선택) Setter
	 */
	public void setQstnType(String qstnType)
	{ this.qstnType = qstnType; }
	/**
	 *	@brief	질문내용 Setter
	 */
	public void setQstnCntt(String qstnCntt)
	{ this.qstnCntt = qstnCntt; }
	/**
	 *	@brief	답변내용 Setter
	 */
	public void setAnswCntt(String answCntt)
	{ this.answCntt = answCntt; }

//	--------------------------------------cmntmmbrfrom setter & getter------------------
//	----------------------------------------getter--------------------------------------
	/**
	 *	@brief 가입 제한 여부 getter
	 */
	public String getLimitYns() { return limitYns; }
	/**
	 * limitYns flags, indexed from 0: sex, age, region, major, college, organization, term, quiz,
	 * question (index 8, read by getLimitQstn). The default is nine "N"s. Passing a shorter string
	 * to setLimitYns makes the getters for the missing indexes throw.
	 */
	public String getLimitSex() { return limitYns.substring(0, 1); }
	public String getLimitAge() { return limitYns.substring(1, 2); }
	public String getLimitLoc() { return limitYns.substring(2, 3); }
	public String getLimitMajor() { return limitYns.substring(3, 4); }
	public String getLimitCllg() { return limitYns.substring(4, 5); }
	public String getLimitOrg() { return limitYns.substring(5, 6); }
	public String getLimitTerm() { return limitYns.substring(6, 7); }
	public String getLimitQuiz() { return limitYns.substring(7, 8); }
	/**
	 *	@brief 등록 질문 여부 getter
	 */
	public String getLimitQstn() { return limitYns.substring(8, 9); }
	/**
	 *	@brief 최대 가입 연령[과거] getter
	 */
	public String getAgeBgnYyyy() { return ageBgnYyyy; }
	/**
	 *	@brief 최대 가입 연령[최대] getter
	 */
	public String getAgeBgnYyyyA() { return ageBgnYyyyA; }
	/**
	 *	@brief 최대 가입 연령[최소] getter
	 */
	public String getAgeBgnYyyyB() { return ageBgnYyyyB; }
	/**
	 *	@brief 최소 가입 연령[최대] getter
	 */
	public String getAgeEndYyyy() { return ageEndYyyy; }
	/**
	 *	@brief 지역코드 (가입허용지역) getter
	 */
	public String getLocCode() { return locCode; }
	/**
	*	@brief 전공코드 (가입허용전공) getter
	*/
	public String getMajorCode() { return majorCode; }
	/**
	 *	@brief 단과대코드 (가입허용단과대)
	 */
	public String getCllgCode() { return cllgCode; }
	/**
	 *	@brief 소속기관코드 (가입허용소속기관)
	 */
	public String getOrgCode() { return orgCode; }
	/**
	 *	@brief 정지/탈퇴시작 getter
	 */
	public String getDenyBgnYmd() { return denyBgnYmd; }
	/**
	 *	@brief 정지/탈퇴종료 getter
	 */
	public String getDenyEndYmd() { return denyEndYmd; }
	/**
	 *	@brief 등록 캡차 질문 getter
	 */
	public String getRegQuizQstn() { return regQuizQstn; }
	/**
	 *	@brief 등록 캡차 답변 getter
	 */
	public String getRegQuizAnsw() { return regQuizAnsw; }

//	----------------------------------------setter--------------------------------------

	/**
	 *	@brief 가입 제한 여부 setter
	 */
	public void setLimitYns(String limitYns) { this.limitYns = limitYns; }
	public void setLimitSex(String limitSex)
	{
		// Replaces index 0 of limitYns and keeps the other eight. A null or empty argument becomes
		// "N". As with the openYns setters, the argument must be exactly one character or the
		// later flags move.
		this.limitYns = (ValidateUtil.isEmpty(limitSex)? "N" : limitSex) + limitYns.substring(1);
	}
	public void setLimitAge(String limitAge)
	{
		// Splice at index 1: prefix substring(0, 1), then the flag, then substring(2). For
		// example, "Y" turns "NNNNNNNNN" into "NYNNNNNNN".
		this.limitYns = limitYns.substring(0, 1)
				+ (ValidateUtil.isEmpty(limitAge)? "N" : limitAge)
				+ limitYns.substring(2);
	}
	public void setLimitLoc(String limitLoc)
	{
		this.limitYns = limitYns.substring(0, 2)
				+ (ValidateUtil.isEmpty(limitLoc)? "N" : limitLoc)
				+ limitYns.substring(3);
	}
	public void setLimitMajor(String limitMajor)
	{
		this.limitYns = limitYns.substring(0, 3)
				+ (ValidateUtil.isEmpty(limitMajor)? "N" : limitMajor)
				+ limitYns.substring(4);
	}
	public void setLimitCllg(String limitCllg)
	{
		this.limitYns = limitYns.substring(0, 4)
				+ (ValidateUtil.isEmpty(limitCllg)? "N" : limitCllg)
				+ limitYns.substring(5);
	}
	public void setLimitOrg(String limitOrg)
	{
		this.limitYns = limitYns.substring(0, 5)
				+ (ValidateUtil.isEmpty(limitOrg)? "N" : limitOrg)
				+ limitYns.substring(6);
	}
	public void setLimitTerm(String limitTerm)
	{
		this.limitYns = limitYns.substring(0, 6)
				+ (ValidateUtil.isEmpty(limitTerm)? "N" : limitTerm)
				+ limitYns.substring(7);
	}
	public void setLimitQuiz(String limitQuiz)
	{
		this.limitYns = limitYns.substring(0, 7)
				+ (ValidateUtil.isEmpty(limitQuiz)? "N" : limitQuiz)
				+ limitYns.substring(8);
	}
	/**
	 *	@brief	등록 질문 여부 setter
	 */
	public void setLimitQstn(String limitQstn)
	{
		// Index 8 is the last limitYns flag, so nothing follows the new value.
		this.limitYns = limitYns.substring(0, 8)
				+ (ValidateUtil.isEmpty(limitQstn)? "N" : limitQstn);
	}

	/**
	 *	@brief 최대 가입 연령[과거] setter
	 */
	public void setAgeBgnYyyy(String ageBgnYyyy) { this.ageBgnYyyy = ageBgnYyyy; }
	/**
	 *	@brief 최대 가입 연령[최대] setter
	 */
	public void setAgeBgnYyyyA(String ageBgnYyyyA) { this.ageBgnYyyyA = ageBgnYyyyA; }
	/**
	 *	@brief 최대 가입 연령[최소] setter
	 */
	public void setAgeBgnYyyyB(String ageBgnYyyyB) { this.ageBgnYyyyB = ageBgnYyyyB; }
	/**
	 *	@brief 최소 가입 연령[최대] setter
	 */
	public void setAgeEndYyyy(String ageEndYyyy) { this.ageEndYyyy = ageEndYyyy; }
	/**
	 *	@brief 지역 코드 setter
	 */
	public void setLocCode(String locCode) {
		this.locCode = locCode;
		// A non-empty region code also switches the region limit flag (limitYns index 2) to "Y". A
		// null or empty code leaves that flag unchanged; it does not reset it to "N". A
		// setLimitLoc call that runs after this one overwrites the flag, so the stored flag
		// depends on which of the two setters runs last.
		if(!ValidateUtil.isEmpty(locCode)) { setLimitLoc("Y"); }
	}
	/**
	 *	@brief 전공 코드 setter
	 */
	public void setMajorCode(String majorCode) {
		this.majorCode = majorCode;
		// A non-empty major code sets the major limit flag (index 3) to "Y". An empty code leaves
		// the flag as it was. A later setLimitMajor call overrides this.
		if(!ValidateUtil.isEmpty(majorCode)) { setLimitMajor("Y"); }
	}


	/**
	 *	@brief 단과대 코드 setter
	 */
	public void setCllgCode(String cllgCode)
	{
		this.cllgCode = cllgCode;
		// A non-empty college code sets the college limit flag (index 4) to "Y". An empty code
		// leaves the flag as it was. A later setLimitCllg call overrides this.
		if(!ValidateUtil.isEmpty(cllgCode)) { setLimitCllg("Y"); }
	}
	/**
	 *	@brief 소속기관 코드 setter
	 */
	public void setOrgCode(String orgCode)
	{
		this.orgCode = orgCode;
		// A non-empty organization code sets the organization limit flag (index 5) to "Y". An
		// empty code leaves the flag as it was. A later setLimitOrg call overrides this.
		if(!ValidateUtil.isEmpty(orgCode)) { setLimitOrg("Y"); }
	}
	/**
	 *	@brief 정지/탈퇴시작 setter
	 */
	public void setDenyBgnYmd(String denyBgnYmd) { this.denyBgnYmd = denyBgnYmd; }
	/**
	 *	@brief 정지/탈퇴종료 setter
	 */
	public void setDenyEndYmd(String denyEndYmd) { this.denyEndYmd = denyEndYmd; }
	/**
	 *	@brief 등록 캡차 질문 setter
	 */
	public void setRegQuizQstn(String regQuizQstn) { this.regQuizQstn = regQuizQstn; }
	/**
	 *	@brief 등록 캡차 답변 setter
	 */
	public void setRegQuizAnsw(String regQuizAnsw) { this.regQuizAnsw = regQuizAnsw; }

//	------------------------------cmntgrdinf setter & getter-----------------------------
	// ------------------------getter----------------------------------------------


	/**
	 *	@brief	등급코드 getter
	 */
	public String getGradeCd() { return gradeCd; }
	/**
	 *	@brief	상향처리타입 getter (S : 회원기준 / D : 지정일 기준)
	 */
	public String getUpKind() { return upKind; }
	/**
	 *	@brief	작성글수 [등급부여조건] getter
	 */
	public String getBltnCnt() { return bltnCnt; }
	/**
	 *	@brief	메모수 [등급부여조건] getter
	 */
	public String getMemoCnt() { return memoCnt; }
	/**
	 *	@brief	최종접속으로부터 일수 [등급부여조건] getter
	 */
	public String getVisitCnt() { return visitCnt; }
	// -----------------setter-----------------------------------------

	/**
	 *	@brief	등급코드 setter
	 */
	public void setGradeCd(String gradeCd)
	{ this.gradeCd = gradeCd; }

	/**
	 *	@brief	상향처리타입 setter (S : 회원기준+알림 / I : 회원기준+처리 / D : 지정일 기준+알림 / Z : 지정일 기준+처리)
	 */
	public void setUpKind(String upKind)
	{ this.upKind = upKind; }

	/**
	 *	@brief	작성글수 [등급부여조건] setter
	 */
	public void setBltnCnt(String bltnCnt)
	{
		// Grade conditions are kept as strings, so any numeric check or conversion happens
		// wherever they are used, not in this setter.
		this.bltnCnt = bltnCnt;
	}

	/**
	 *	@brief	메모수 [등급부여조건] setter
	 */
	public void setMemoCnt(String memoCnt)
	{
		this.memoCnt = memoCnt;
	}

	/**
	 *	@brief	최종접속으로부터 일수 [등급부여조건] setter
	 */
	public void setVisitCnt(String visitCnt)
	{
		this.visitCnt = visitCnt;
	}

//	------------------------cmntmenuinf setter & getter------------------------------------------
	/**
	 *	@brief	메뉴ID getter
	 */
	public int getMenuId() { return menuId; }
	/**
	 *	@brief	메뉴종류 getter
	 */
	public String getMenuKind() { return menuKind; }
	/**
	 *	@brief	메뉴레벨 getter
	 */
	public int getMenuLevel() { return menuLevel; }
	/**
	 *	@brief	상위메뉴ID getter
	 */
	public int getParentId() { return parentId; }
	/**
	 *	@brief	메뉴순서 getter
	 */
	public int getMenuOrder() { return menuOrder; }
	/**
	 *	@brief	Default 초기 메뉴 여부 getter
	 */
	public String getInitMenuYn() { return funcYns.substring(0, 1); }
	/**
	 *	@brief	비공개 메뉴 여부 getter
	 */
	public String getMenuHideYn() { return funcYns.substring(1, 2); }
	/**
	 *	@brief	그룹폴더여부 getter
	 */
	public String getGroupFoldYn() { return funcYns.substring(2); }
	/**
	 *	@brief	메뉴타입 getter
	 */
	public String getMenuType() { return menuType; }
	/**
	 *	@brief	컨텐츠타입 getter
	 */
	public String getCnttType() { return cnttType; }
	/**
	 *	@brief	컨텐츠URL getter
	 */
	public String getCnttUrl() { return cnttUrl; }
	/**
	 *	@brief	익명여부 getter
	 */
	public String getAnonYn() { return anonYn; }
	/**
	 *	@brief	열람등급 getter
	 */
	public String getReadGrade() { return readGrade; }
	/**
	 *	@brief	글작성등급 getter
	 */
	public String getWrtGrade() { return wrtGrade; }
	/**
	 *	@brief	메모등급 getter
	 */
	public String getMemoGrade() { return memoGrade; }

	/**
	 *	@brief 메뉴ID
	 */
	public void setMenuId(int menuId) { this.menuId = menuId; }
	/**
	 *	@brief 메뉴종류
	 */
	public void setMenuKind(String menuKind) { this.menuKind = menuKind; }
	/**
	 *	@brief 메뉴레벨
	 */
	public void setMenuLevel(int menuLevel) { this.menuLevel = menuLevel; }
	/**
	 *	@brief 메뉴 상위ID
	 */
	public void setParentId(int parentId) { this.parentId = parentId; }
	/**
	 *	@brief 메뉴 순서
	 */
	public void setMenuOrder(int menuOrder) { this.menuOrder = menuOrder; }
	/**
	 *	@brief 메뉴 상태 setter
	 */
	public void setFuncYns(String funcYns) { this.funcYns = funcYns; }
	/**
	 *	@brief 기본 초기 메뉴 setter
	 */
	public void setInitMenuYn(String initMenuYn)
	{
		// Like the openYns and limitYns setters, a null or empty argument becomes "N". Otherwise
		// the argument must be one character to keep the other two funcYns flags at indexes 1 and
		// 2.
		funcYns = (ValidateUtil.isEmpty(initMenuYn)? "N" : initMenuYn) + funcYns.substring(1);
	}
	/**
	 *	@brief 메뉴 비공개 setter
	 */
	public void setMenuHideYn(String menuHideYn)
	{
		// Writes funcYns index 1, which is the position getMenuHideYn reads. The value must be a
		// single character, or the group-folder flag at index 2 moves.
		funcYns = funcYns.substring(0, 1) + menuHideYn + funcYns.substring(2);
	}
	/**
	 *	@brief 그룹폴더 여부 setter
	 */
	public void setGroupFoldYn(String groupFoldYn)
	{
		// Replaces everything from index 2 onward. getGroupFoldYn returns substring(2), the whole
		// tail rather than one character, so a multi-character value here is read back in full.
		funcYns = funcYns.substring(0, 2) + groupFoldYn;
	}
	/**
	 *	@brief 메뉴타입
	 */
	public void setMenuType(String menuType) { this.menuType = menuType; }
	/**
	 *	@brief 컨텐츠타입
	 */
	public void setCnttType(String cnttType) { this.cnttType = cnttType; }
	/**
	 *	@brief 컨텐츠URL
	 */
	public void setCnttUrl(String cnttUrl) { this.cnttUrl = cnttUrl; }
	/**
	 *	@brief 익명여부
	 */
	public void setAnonYn(String anonYn) { this.anonYn = anonYn; }
	/**
	 *	@brief 열람등급
	 */
	public void setReadGrade(String readGrade) { this.readGrade = readGrade; }
	/**
	 *	@brief 글작성등급
	 */
	public void setWrtGrade(String wrtGrade) { this.wrtGrade = wrtGrade; }
	/**
	 *	@brief 메모등급
	 */
	public void setMemoGrade(String memoGrade) { this.memoGrade = memoGrade; }

	/**
	 *	@brief 메뉴명 getter
	 */
	public String getMenuNm()
	{ return menuNm; }
	/**
	 *	@brief 메뉴설명 getter
	 */
	public String getMenuDesc()
	{ return menuDesc; }

	/**
	 *	@brief 메뉴명 setter
	 */
	public void setMenuNm(String menuNm)
	{ this.menuNm = menuNm; }
	/**
	 *	@brief 메뉴설명 setter
	 */
	public void setMenuDesc(String menuDesc)
	{ this.menuDesc = menuDesc; }


	/**
	 * @brief	공지 ID (Primay Key)
	 */
	public long getNoticeId()
	{ return noticeId; }

	/**
	 * @brief	시작일자
	 */
	public String getStartDate()
	{ return startDate; }

	/**
	 * @brief	종료일자
	 */
	public String getEndDate()
	{ return endDate; }

	/**
	 * @brief	공지 ID (Primay Key)
	 */
	public void setNoticeId(long noticeId)
	{ this.noticeId = noticeId; }

	/**
	 * @brief	시작일자
	 */
	public void setStartDate(String sDate)
	{ this.startDate = FormatUtil.discardNonNum(sDate); }

	/**
	 * @brief	종료일자
	 */
	public void setEndDate(String eDate)
	{ this.endDate = FormatUtil.discardNonNum(eDate); }


	/**
	 * @brief	제목
	 */
	public String getTitle()
	{ return title; }

	/**
	 * @brief	내용
	 */
	public String getContent()
	{ return content; }

	/**
	 * @brief	제목
	 */
	public void setTitle(String title)
	{ this.title = title; }

	/**
	 * @brief	내용
	 */
	public void setContent(String content)
	{ this.content = content; }
}
