package com.nortedor.encola.cafe.dao;

import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.form.AdminBoardForm;
import com.nortedor.enboard.form.AdminMileForm;
import com.nortedor.encola.cafe.form.EditorForm;
import com.nortedor.encola.cafe.form.FileUploadForm;
import com.nortedor.encola.cafe.form.SuperForm;
import com.nortedor.encola.cafe.form.SysopForm;
import com.nortedor.encola.common.vo.CmntCloseVO;
import com.nortedor.encola.common.vo.CommunityVO;
import com.nortedor.encola.common.vo.DecoInfoVO;
import com.nortedor.enview.components.dao.ConnectionContext;

import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;

/**
 * Cafe settings, open and close state, recommendation order and decoration data. setCloseCafe and
 * setDeleteMmbr take no cafe or user argument, so a caller cannot narrow them to a single cafe;
 * setCloseCafe's own comment has it remove every cafe whose close date has passed. SysopDAO has a
 * different setCloseCafe that takes a SysopForm. Close records are looked up by cafe id plus
 * closeRegDate, and getCmntCloseLast exists to fetch the latest one, so one cafe can hold several.
 * uploadImage is the only method without a ConnectionContext: its file copy is outside the
 * caller's connection and stays in place if database work around it is rolled back.
 */
public interface SuperDAO {
	    /**
	     * Implicitly public static final and shared by every implementation. The value stops at
	     * "Super", so it is a class-name prefix, not a complete name.
	     */
	    String DAO_NAME_PREFIX	= "com.nortedor.encola.cafe.dao.spi.Super";

		/**
		 * 최근카페등록
		 * @param cmntId
		 * @param userId
		 * @throws BaseException
		 */
		public void setRecentCafe(String cmntId, String userId, ConnectionContext connectionContext) throws BaseException;
		
		
		
		/**
		 * 마이카페 카페번호로 마이카페 접속카운트를 올린다.
		 * @param cmntId
		 * @param userId
		 * @throws BaseException
		 */
		public void setMmbrHit(String cmntId, String userId, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * 카페 접속카운트를 올린다.
		 * @param cmntId
		 * @throws BaseException
		 */
		public void setCmntHit(String cmntId, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * CMNT한개값 SELECT
		 * @param cmntId
		 * @return
		 * @throws BaseException
		 */
		public CommunityVO getCommunity(String cmntId, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * 카페기본정보 수정
		 * @param superForm
		 * @throws BaseException
		 */
		public void setCafeBase(SuperForm superForm, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * 카페게시판기본정보 수정
		 * @param adminBoardForm
		 * @throws BaseException
		 */
		public void setCafeBoardBase(AdminBoardForm adminBoardForm, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * 카페마일기본정보 수정
		 * @param adminMileForm
		 * @throws BaseException
		 */
		public void setCafeMileBase(AdminMileForm adminMileForm, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * 카페등급기본정보 수정
		 * @param superForm
		 * @throws BaseException
		 */
		public void setCafeMGrdBase(SuperForm superForm, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * 카페리스트
		 * @param superForm
		 * @return
		 * @throws BaseException 
		 */
		public List getCafeList(SuperForm superForm, ConnectionContext connectionContext) throws BaseException;
		
		/**
		 * 카페 닫기 정보를 읽어옴
		 * @param cmntId
		 * @param closeRegDate
		 * @return
		 * @throws BaseException
		 */
		public CmntCloseVO getCmntClose(String cmntId, Timestamp closeRegDate, ConnectionContext connectionContext) throws BaseException;
		
		/**
		 * 마지막 cc state값을 읽어옴
		 * @param cmntId
		 * @return
		 * @throws BaseException
		 */
		public CmntCloseVO getCmntCloseLast(String cmntId, ConnectionContext connectionContext) throws BaseException;
		
		/**
		 * 카페정보 닫기/열기 등록
		 * @param superForm
		 * @throws BaseException
		 */
		public void setCafeState(SuperForm superForm, ConnectionContext connectionContext) throws BaseException;
		
		/**
		 * 카페내부공지 목록리스팅 
		 * @param superForm
		 * @return 
		 * @throws BaseException 
		 */
		public List getCafeBltnList(SuperForm superForm, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * 카페별 멤버목록 답변목록 
		 * @param superForm
		 * @return 
		 * @throws BaseException 
		 */
		public List getCafeMemoList(SuperForm superForm, ConnectionContext connectionContext) throws BaseException;


		/**
		 * 카페 추천/해제
		 * @param superForm
		 * @throws BaseException
		 */
		public void setRcmdCafe(SuperForm superForm, ConnectionContext connectionContext) throws BaseException;
		

		/**
		 * 중심카페 최대값 구하기
		 * @param cmntId
		 * @return
		 * @throws BaseException
		 */
		public int getRcmdCafeFavorOrder(String cmntId, ConnectionContext connectionContext)
		throws BaseException;
		
		
		
		/**
		 * 삭제된 메뉴 목록
		 * @param sysopForm
		 * @return
		 * @throws BaseException
		 */
		public List getDeleteMenuList(SysopForm sysopForm, ConnectionContext connectionContext)  throws BaseException;
		

		/**
		 * 삭제된 글 복구 활성화/삭제로 update
		 * @param sysopForm
		 * @param connectionContext 
		 * @throws BaseException
		 */
		public void setDeleteMenu(SysopForm sysopForm, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * 카페삭제-closeDate가 지난 카페의 모든데이터 삭제
		 * @throws BaseException
		 */
		public void setCloseCafe(ConnectionContext connectionContext) throws BaseException;
		
		
		
		/**
		 * 카페탈퇴회원삭제 
		 * @throws BaseException
		 */
		public void setDeleteMmbr(ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * 데코정보 목록
		 * @param form
		 * @return
		 */
		public Vector<DecoInfoVO> getDecoInfoList(SuperForm form, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * 해당 교육분야와 레벨에 맞는 스킨, 배너, 아이콘 정보를 가져온다.
		 * @param superForm
		 * @return
		 * @throws BaseException
		 */
		public Vector<DecoInfoVO> getDecoInfoPrefList(SuperForm superForm, ConnectionContext connectionContext) throws BaseException;
	
		
		
		/**
		 * 카페 선호 스킨, 배너, 아이콘을 저장하고 복제한다.
		 * 1. 이미 되어진 선호 디코레이션 정보를 삭제한다.
		 * 2. 선호 디코레이션을 복제한다.
		 * 3. 복제된 디코레이션 순번을 기준으로 선호디코를 갱신한다.
		 * @param editorForm
		 * @throws BaseException
		 */
		public void setDecoInfoPrefs(EditorForm editorForm, ConnectionContext connectionContext)  throws BaseException;
		
		/**
		 * 해당 pk에 맞는 디코정보를 가져온 후 디코정보 선호정보를 생성한다.
		 * @param editorForm
		 * @param userId
		 * @throws BaseException
		 */
		public void createDecoInfoPrefs(EditorForm editorForm, String userId, ConnectionContext connectionContext)  throws BaseException;
		
		
		/**
		 * CafeTempImagePath(cafeTempImagePath)안에 이미지를 가져온 후 cmntImagePath(cmntImagePath)로 카피한다.
		 * @param decoType
		 * @param decoName
		 * @param fuForm
		 * @throws BaseException
		 */
		public void uploadImage(String decoType, String decoName, FileUploadForm fuForm)
		throws BaseException;
		
		
		/**
		 * deco info id의 다음 번호 return
		 * @param form
		 * @param connectionContext
		 * @return
		 * @throws BaseException
		 */
		public int getNextDecoInfoId(SuperForm form, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * deco delete by deco_info_id
		 * @param form
		 * @param connectionContext
		 * @throws BaseException
		 */
		public void deleteDecoInfo(SuperForm form, ConnectionContext connectionContext)
		throws BaseException;
		

}
