package com.nortedor.encola.cafe.dao;

import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.vo.BulletinVO;
import com.nortedor.encola.cafe.form.EditorForm;
import com.nortedor.encola.cafe.form.FileUploadForm;
import com.nortedor.encola.cafe.form.SysopForm;
import com.nortedor.encola.common.util.PageUtil;
import com.nortedor.encola.common.vo.CmntLangVO;
import com.nortedor.encola.common.vo.CmntLimitVO;
import com.nortedor.encola.common.vo.CmntMmbrVO;
import com.nortedor.encola.common.vo.CommunityVO;
import com.nortedor.encola.common.vo.DecoInfoVO;
import com.nortedor.encola.common.vo.FragVO;
import com.nortedor.encola.common.vo.GroupInfoVO;
import com.nortedor.encola.common.vo.NoticeVO;
import com.nortedor.encola.common.vo.UserInfoVO;
import com.nortedor.enview.components.dao.ConnectionContext;

import java.util.List;
import java.util.Vector;

public interface SysopDAO {
	    /**
	     * Implicitly public static final, so every implementation sees the same value. It ends at
	     * "Sysop" and is a class-name prefix, not a full class name.
	     */
	    String DAO_NAME_PREFIX	= "com.nortedor.encola.cafe.dao.spi.Sysop";

		/**
		 * 카페 태그 목록
		 * @param cmntId
		 * @return 
		 * 
		 */
		public List getCmntTagList(String cmntId, ConnectionContext connectionContext) throws BaseException;
		
		/**
		 * 카페 타이틀 수정
		 * @param sysopForm
		 * @throws BaseException
		 */
		public void setBaseInfoBase(SysopForm sysopForm, ConnectionContext connectionContext) throws BaseException;
		
		/**
		 * 카페 로고 이미지 수정
		 * @param sysopForm
		 * @throws BaseException
		 */
		public void setBaseInfoBaseCafeImg(FileUploadForm sysopForm) throws BaseException;
		
		/**
		 * 가입규정, 이용규정 및 저작권 규정 가져오기
		 * @param cmntId
		 * @param cmntLangCd
		 * @return 
		 * @throws BaseException
		 */
		public CmntLangVO getCmntRule(String cmntId, String cmntLangCd, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * 가입규정, 이용규정 및 저작권 규정 수정
		 * @param cmntLangVO
		 * @throws BaseException
		 */
		public void setCmntRule(CmntLangVO cmntLangVO, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * 카페 계정삭제
		 * @param sysopForm
		 * @throws BaseException
		 */
		public void setCloseCafe(SysopForm sysopForm, ConnectionContext connectionContext) throws BaseException;
		

		/**
		 * 카페 가입제한 및 가입승인 관련 정보 가져오기
		 * @param cmntId
		 * @return
		 * @throws BaseException
		 */
		public CmntLimitVO getCmntLimit(String cmntId, ConnectionContext connectionContext) throws BaseException;
		
		/**
		 * 카페 가입승인 관련 질문 목록
		 * @param cmntId
		 * @return
		 * @throws BaseException
		 */
		public List getCmntRegQstnList(String cmntId, ConnectionContext connectionContext) throws BaseException;
		
		/**
		 * 카페 가입승인 관련 질의응답 추가, 변경, 삭제
		 * @param form
		 * @throws BaseException
		 */
		public void setCmntRegQstn(SysopForm form, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * 추가된 질문 개수
		 * @param cmntId
		 * @return
		 * @throws BaseException
		 */
		public int getReqQstnCnt(String cmntId, ConnectionContext connectionContext) throws BaseException;
		
		/**
		 * 카페 가입제한 및 가입승인 관련 정보 저장
		 * @param sysopForm
		 * @throws BaseException
		 */
		public void setCmntLimit(SysopForm sysopForm, ConnectionContext connectionContext) throws BaseException;


		/**
		 * 카페공지 목록
		 * @param sysopForm
		 * @return
		 * @throws BaseException
		 */
		public List getCafeNoticeList(SysopForm sysopForm, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * 카페공지 1개
		 * @param sysopForm
		 * @return
		 * @throws BaseException
		 */
		public NoticeVO getCafeNotice(SysopForm sysopForm, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * 카페공지 저장
		 * @param sysopForm
		 * @throws BaseException
		 */
		public void setCafeNotice(SysopForm sysopForm, ConnectionContext connectionContext) throws BaseException;
		
		/**
		 * 카페 그룹멤버 리스트(조건 및 정렬,페이지넘버)-리스팅
		 * @param sysopForm
		 * @return
		 * @throws BaseException
		 */
		public List getSysopMmbrList(SysopForm sysopForm, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * 카페 게시판환경설정 목록
		 * @param sysopForm
		 * @return
		 * @throws BaseException
		 */
		public List getBoardSysopList(SysopForm sysopForm, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * 카페 게시판환경설정권한자
		 * @param sysopForm
		 * @return
		 * @throws BaseException
		 */
		public List getBoardSysopMmbrList(SysopForm sysopForm, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * 카페 게시판환경설정 등록
		 * @param sysopForm
		 * @throws BaseException
		 */
		public void setBoardSysop(SysopForm sysopForm, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * 카페 회원가입승인
		 * @param sysopForm
		 * @throws BaseException
		 */
		public void setRegMmbrChangeGrade(SysopForm sysopForm, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * 카페 회원 가입정보 수정
		 * @param sysopForm
		 * @throws BaseException
		 */
		public void setSysopMmbrChangeState(SysopForm sysopForm, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * 카페 등급 리스팅
		 * @param community
		 * @return
		 * @throws BaseException
		 */
		public List getCmntGradeList(CommunityVO community, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * 카페 등급승급 리스팅
		 * @param community
		 * @return
		 * @throws BaseException
		 */
		public List getCmntGrdupList(CommunityVO community, ConnectionContext connectionContext)  throws BaseException;
		
		
		/**
		 * 카페 등급 등록
		 * @param sysopForm
		 * @throws BaseException
		 */
		public void setCmntGrade(SysopForm sysopForm, ConnectionContext connectionContext) throws BaseException;
		
		/**
		 * 카페 등급승급 등록
		 * @param sysopForm
		 * @throws BaseException
		 */
		public void setCmntGrdup(SysopForm sysopForm, ConnectionContext connectionContext) throws BaseException;
		
		/**
		 * 등급명
		 * @param gradeType
		 * @return
		 */
		public String getGradeNm(String gradeType, ConnectionContext connectionContext) throws BaseException;
		
		/**
		 * 메뉴,타이틀,안내글,사용/비사용 INSERT/UPDATE
		 * @param sysopForm
		 * @throws BaseException
		 */
		public void setCmntMenu(SysopForm sysopForm, ConnectionContext connectionContext) throws BaseException;
		
	
		/**
		 * 카페 메뉴리스팅
		 * @param sysopForm
		 * @return
		 * @throws BaseException
		 */
		public List getCmntBoardList(SysopForm sysopForm, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * 카페 방문자/가입자 수치 데이터
		 * @param sysopForm
		 * @return
		 * @throws BaseException
		 */
		public SysopForm getTodayCnt(SysopForm sysopForm, ConnectionContext connectionContext) throws BaseException;
		

		
		/**
		 * 게시물건수 구하기
		 * @param sysopForm
		 * @return
		 * @throws BaseException
		 */
		public BulletinVO getBltnCntt(SysopForm sysopForm, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * deco_info pk에 맞는 정보를 복사하여 타겟 deco info를 insert한다.
		 * 타입은 COM_D로 한다.
		 * @param decoInfoId
		 * 		데코정보 pk
		 * @param cmntId
		 * 		대상 커뮤니티 id
		 * @param connectionContext
		 * 		JDBC Connection
		 * @throws BaseException
		 */
		public void copyDecoInfo2CmntDeco(int decoInfoId, String cmntId, ConnectionContext connectionContext)
		throws BaseException;
		
		/**
		 * 기존 커뮤니티 데코에서 새로운 커뮤니티 데코를 생성한다. 
		 * 타입은 COM_D로 한다.
		 * @param srcCmntId
		 * 		대상 데코 정보를 가지고 있는 커뮤니티 id
		 * @param cmntId
		 * 		대상 커뮤니티 id
		 * @param connectionContext
		 * 		JDBC Connection
		 * @throws BaseException
		 */
		public void copyCmntDeco2CmntDeco(String srcCmntId, String cmntId, ConnectionContext connectionContext)
		throws BaseException;
		

		/**
		 * 커뮤니티에 설정된 배경, 배너 정보를 가져온다.
		 * @param cmntId
		 * @param decoType
		 * @param connectionContext
		 * @return
		 * @throws BaseException
		 */
		public List getCmntDecoPrefList(String cmntId, String decoType, ConnectionContext connectionContext)
		throws BaseException;

		
		/**
		 * COM_D 타입의 deco를 복사해서 CMNT_X 타입을 만든다.
		 * @param form
		 * @param connectionContext
		 * @throws BaseException
		 */
		public void setGgumDecoPrefs(EditorForm form, ConnectionContext connectionContext) 
		throws BaseException;



		/**
		 * 선택된 페이지의 레이아웃 정보를 설정한다.
		 * @param form
		 * @throws BaseException
		 */
		public void setEnviewPageLayout(EditorForm form, ConnectionContext connectionContext)
		throws BaseException;

		/**
		 * sl_page_id에 매핑된 sl_template_fragment
		 * @param pageId
		 * @return
		 * @throws BaseException
		 */
		public List getFragsByPageId(long pageId, ConnectionContext connectionContext)
		throws BaseException;
		
		/**
		 * sl_page_id에 매핑된 sl_template_fragment 첫번째
		 * @param pageId
		 * @return
		 * @throws BaseException
		 */
		public FragVO getFirstFragByPageId(long pageId, ConnectionContext connectionContext)
		throws BaseException;
		
		/**
		 * sl_template_frag_id에 매핑된 sl_template_frag_pref
		 * @param fragId
		 * @return
		 * @throws BaseException
		 */
		public List getFragPrefsByFragId(long fragId, ConnectionContext connectionContext)
		throws BaseException;
		
		
		/**
		 * cmntId에 근거하여 deco_info중 image_url 갯수새기
		 * @param decoType
		 * @param connectionContext
		 * @return
		 * @throws BaseException
		 */
		public int getTemplateImageUrlCount(String decoType, ConnectionContext connectionContext)
		throws BaseException;


		/**
		 * 데코타이틀정보, 배너, 아이콘
		 * DECO_TYPE-타이틀COM_D/배너COM_B/아이콘COM_I
		 * @param pageUtil
		 * @param decoType
		 * @return
		 */
		public Vector<DecoInfoVO> getDecoInfoListByDecoType(PageUtil pageUtil, String decoType, ConnectionContext connectionContext) throws BaseException;
		
		/**
		 * 타이틀탬플릿 정보를 가져온다.
		 * 조건-DECO_TYPE-타이틀COM_D/배너COM_B/아이콘COM_I, decoImportance
		 * @param decoId
		 * @return
		 * @throws BaseException
		 */
		public Vector<DecoInfoVO> getTitleTemplateDecoInfoList(int decoId, ConnectionContext connectionContext) throws BaseException;
		
		/**
		 * 데코가 아이콘이나 배너 일 경우 띄워져 있는 디코 pref를 가져온다.
		 * ICON_TYPE-IMAGE/BUTTON/MENU MENU_B/배너COM_B/아이콘COM_I
		 * @param decoId
		 * @return
		 * @throws BaseException
		 */
		public Vector<DecoInfoVO> getDecoPrefList(int decoId, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * 디코 pref((icon))를 가져온다.
		 * 1. 메뉴아이콘셋 정보
		 * 2. 버튼아이콘셋 정보
		 * DECO_TYPE-타이틀COM_D/배너COM_B/아이콘COM_I
		 * @param decoId
		 * @return
		 * @throws BaseException
		 */
		public Vector<DecoInfoVO> getMenuIconSet(int decoId, ConnectionContext connectionContext) throws BaseException;

		/**
		 * 커뮤니티에 해당 회원이 관리자로 등록되지 않았다면 관리자로 등록시켜줌.
		 * [영역 관리자], [대학 관리자], [학과 관리자] 등록 및 해제
		 * @param sysopForm
		 * @param conn
		 * @return
		 * @throws BaseException
		 */
		public String setCafeAdmin(SysopForm sysopForm, ConnectionContext conn)
				throws BaseException;
		
		/**
		 * 커뮤니티 멤버 추가
		 * @param cmntMmbrList
		 * @param connectionContext
		 * @throws BaseException
		 */
		public void regCmntMmbr(Vector<CmntMmbrVO> cmntMmbrList,
				ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * 영역이름, 대학이름, 학과이름 등을 가져온다.
		 * @param sysopForm
		 * @return
		 * @throws BaseException
		 */
		public List<GroupInfoVO> getGroupList(SysopForm sysopForm,
				ConnectionContext connectionContext) throws BaseException;
		
		/**
		 * 영역, 대학, 학과에 해당하는 사용자를 가져온다.
		 * @param sysopForm
		 * @return
		 * @throws BaseException
		 */
		public List<UserInfoVO> getUserListByGroup(SysopForm sysopForm,
				ConnectionContext connectionContext) throws BaseException;
		
		/**
		 * 이미지 업로드
		 * @param cmntId
		 * @param fuForm
		 * @param cmd 
		 * @throws BaseException
		 */
		void uploadUserImage(String cmntId, FileUploadForm fuForm, String cmd)
				throws BaseException;
		
		
		/**
		 * 이미지 삭제
		 * @param realPath
		 * @param cmntId
		 * @param cmd 
		 * @throws BaseException
		 */
		void deleteUserImage(String realPath, String cmntId, String cmd)
				throws BaseException;

		
		/**
		 * 이미지 복사
		 * @param realPath
		 * @param cmntId
		 * @param cmd
		 * @throws BaseException
		 */
		void copyUserImageFile(String realPath, String cmntId, String cmd)
				throws BaseException;
		
		
		/**
		 * deco info 가져오기
		 * @param decoId
		 * @param decoType
		 * @param connectionContext
		 * @return
		 * @throws BaseException
		 */
		DecoInfoVO getDecoInfoByDecoType(int decoId, String decoType,
				ConnectionContext connectionContext) throws BaseException;
		

		/**
		 * 데코타이틀정보, 배너, 아이콘
		 * DECO_TYPE-S
		 * @param pageUtil
		 * @return
		 */
		public Vector<DecoInfoVO> getSkinDecoInfoListByDecoType(PageUtil pageUtil, ConnectionContext connectionContext) throws BaseException;

		/**
		 * 데코가 스킨인 경우 변경된 선호 배너를 가져온다.
		 * ICON_TYPE-IMAGE/BUTTON/BANNER
		 * @param skinId
		 * @return
		 * @throws BaseException
		 */
		public Vector<DecoInfoVO> getSkinDecoPrefList(int skinId, ConnectionContext connectionContext) throws BaseException;

		/**
		 * 데코가 스킨인 경우 변경된 선호 색상 정보를 가져온다.
		 * ICON_TYPE-COLOR
		 * @param skinId
		 * @return
		 * @throws BaseException
		 */
		public Vector<DecoInfoVO> getSkinColorDecoPrefList(int skinId, ConnectionContext connectionContext) throws BaseException;

		
}
