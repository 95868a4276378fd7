package com.nortedor.encola.cafe.dao;

import com.nortedor.enboard.exception.BaseException;
import com.nortedor.encola.cafe.form.EachForm;
import com.nortedor.encola.cafe.form.FileUploadForm;
import com.nortedor.encola.cafe.form.HomeForm;
import com.nortedor.encola.common.vo.CmntLimitVO;
import com.nortedor.encola.common.vo.UserInfoVO;
import com.nortedor.enview.components.dao.ConnectionContext;

import java.util.List;
import java.util.Map;

/**
 * Contract for the cafe home pages: creating, deleting and renaming cafes, joining and leaving,
 * favorites, and the various cafe lists. Every method that reads or writes stored data takes the
 * caller's ConnectionContext. makeCafeImg is the only one without it, so the logo copy it makes is
 * not tied to that connection, and a rollback there does not undo it. Most lookups return a raw
 * List or Map, so the element types are set by the implementation and callers have to cast.
 */
public interface HomeDAO {
	    /**
	     * Interface fields are implicitly public static final, so this is one constant shared by
	     * every implementation. The value ends at "Home", so it is a class-name prefix in the spi
	     * package rather than a complete class name.
	     */
	    String DAO_NAME_PREFIX	= "com.nortedor.encola.cafe.dao.spi.Home";

		/**
		 * 카페생성
		 * @param HomeForm form
		 * @throws BaseException
		 */
		public String makeCafe(HomeForm form, ConnectionContext connectionContext) throws BaseException;
	
		/**
		 * 카페 로고 이미지 복사
		 * @param form
		 * @throws BaseException
		 */
		void makeCafeImg(FileUploadForm form)throws BaseException;
		
		/**
		 * 카페 삭제
		 * @param HomeForm form
		 * @throws BaseException
		 */
		public void deleteCafe(HomeForm form, ConnectionContext connectionContext) throws BaseException;

		/**
		 * 카페 URL 수정
		 * @param cmntUrl
		 * @param newUrl
		 * @param updUserId
		 * @throws BaseException
		 */
		void changeCafeUrl(String cmntUrl, String newUrl, String updUserId, ConnectionContext connectionContext) throws BaseException;
		
		/**
		 * 이미 존재하는 카페 URL인지 검사
		 * @param cmntUrl
		 * @return true-이미 존재하는 URL, false-없는 URL
		 * @throws BaseException
		 */
		boolean isExistCafeByUrl(String cmntUrl, ConnectionContext connectionContext) throws BaseException;
		
		/**
		 * 이미 존재하는 카페명인지 검사 
		 * @param cmntNm
		 * @return true-이미 존재하는 카페 명, false-없는 명
		 * @throws BaseException
		 */
		boolean isExistCafeByName(String cmntNm, ConnectionContext connectionContext) throws BaseException;

		/**
		 * 중심 카페 리스팅
		 * @param HomeForm form
		 * @return
		 * @throws BaseException
		 */
		public List getTopCafeList(HomeForm form, ConnectionContext connectionContext) throws BaseException;
		
		/**
		 * favorites 카페 리스트
		 * @param HomeForm form
		 * @return
		 * @throws BaseException
		 */
		public List getFavorCafeList(HomeForm form, ConnectionContext connectionContext) throws BaseException;
		

		/**
		 * 검색어 카페 리스트
		 * @param HomeForm form
		 * @return
		 */
		public List getSrchCafeList(HomeForm form, ConnectionContext connectionContext) throws BaseException;
		
		/**
		 * MY CAFE LIST 
		 * @param HomeForm form
		 * @return
		 * @throws BaseException
		 */
		public List getMyCafeList(HomeForm form, ConnectionContext connectionContext) throws BaseException;
		
		/**
		 * 카페 가입멤버 총수
		 * @param cmntId
		 * @return
		 * @throws BaseException
		 */
		public int getCmntMmbrTot(String cmntId, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * 원본 메뉴의 프래그먼트와 선호 정보를 대상 메뉴로 복사
		 * @param skinLayoutId
		 * @param cafeLayoutId
		 * @param cafePageId
		 * @throws BaseException
		 */
		public void copyFargmentNPreference(long skinLayoutId, long cafeLayoutId, long cafePageId, ConnectionContext connectionContext) throws BaseException;

		/**
		 * 카페가입
		 * @param HomeForm form
		 * @throws BaseException 
		 */
		public void setCmntMmbr(HomeForm form, ConnectionContext connectionContext) throws BaseException;
		

		/**
		 * 회원가입시 질문 답 입력
		 * @param form
		 * @param map
		 * @param limit 
		 * @throws BaseException
		 */
		public void setCmntRegQstnRslt(HomeForm form, Map map, CmntLimitVO limit, ConnectionContext connectionContext) throws BaseException;
	
		
		/**
		 * 즐겨찾기 카페 지정, 해제
		 * @param HomeForm form
		 * @throws BaseException
		 */
		public void setFavorCafe(HomeForm form, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * The signature is the whole contract here: which HomeForm fields it reads, and the
		 * element type of the raw List it returns, are left to the implementation.
		 */
		public List getHotIssueList(HomeForm form, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * Takes the same arguments as getHotIssueList. The compiler cannot catch a call to the
		 * wrong one of the two, so choose by name.
		 */
		public List getHotIssueCafeList(HomeForm form, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * Like the other hot lists, this returns a raw List, so callers cast each element to
		 * whatever type the implementation puts in it.
		 */
		public List getHotCateList(HomeForm form, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * getCateCafeListForPaging below has the same parameter types. Swapping one for the other
		 * still compiles, so only the name tells the full list from the paged one.
		 */
		public List getCateCafeList(HomeForm form, ConnectionContext connectionContext) throws BaseException;
		
		/**
		 * 내정보 수정
		 * @param form
		 * @throws BaseException
		 */
		public void setUpdMyInfo(EachForm form, ConnectionContext connectionContext) throws BaseException;
		
		/**
		 * 멤버 탈퇴
		 * @param form
		 * @throws BaseException
		 */
		public void setResignCafe(EachForm form, ConnectionContext connectionContext) 
		throws BaseException;


		/**
		 * 가입승인 요청 취소
		 * @param form
		 * @throws BaseException
		 */
		public void setCancelCafeJoin(EachForm form, ConnectionContext connectionContext)
		throws BaseException;
		
		/**
		 * 카페 중요공지
		 * @param form
		 * @return
		 * @throws BaseException
		 */
		public List getCafeNoticeList(EachForm form, ConnectionContext connectionContext) 
		throws BaseException;

		/**
		 * 카페 선호하는 예전 데코 정보를 가져온다.
		 * @param cmntId
		 * @param decoType
		 * @param decoSeq
		 * @return
		 * @throws BaseException
		 */
		public String getCmntDecoPref(String cmntId, String decoType, String decoSeq, ConnectionContext connectionContext) 
		throws BaseException;
		
		/**
		 * 카페 선호하는 예전 데코 정보를 맵으로 같고 온다.
		 * @param cmntId
		 * @param decoType
		 * @return
		 * @throws BaseException
		 */
		public Map getCmntDecoPrefMap(String cmntId, String decoType, ConnectionContext connectionContext) 
		throws BaseException;

		/**
		 * 커뮤니티 아이디를 가지고, 카페타입을 요청한다.<br/>
		 *  
		 * @param cmntId
		 * @return
		 * @throws BaseException
		 */
		public String getCafeUseType(String cmntId, ConnectionContext connectionContext) 
		throws BaseException;
		

		/**
		 * cate cd로 카테고리 한건을 반환한다.<br/>
		 *  
		 * @param cateId
		 * @param langKnd
		 * @return
		 * @throws BaseException
		 */
		public Map getCatebase(String cateId, String langKnd, ConnectionContext connectionContext) 
		throws BaseException;
		

  	  	/**
  	  	 * Cmnt Url를 기준으로 Cmnt Id 값을 가져온다.
  	  	 * @param cmntSrchUrl
  	  	 * @return
  	  	 * @throws BaseException
  	  	 */
  	  	public String getCmntIdFromUrl(String cmntSrchUrl, ConnectionContext connectionContext) 
  	  	throws BaseException;
  	  	
  	  	/**
  	  	 * 자동멤버에 등록 대상이 되는 회원 리스트를 가져온다.
  	  	 * @param cmntUrl
  	  	 * @throws BaseException
  	  	 */
  	  	public List<UserInfoVO> getRegTargetMmbrList(String cmntUrl, ConnectionContext connectionContext)
  	  	throws BaseException;

        /**
         * Returns a primitive int, so null cannot stand for "no match". An empty category has to
         * come back as a number, or the call has to throw BaseException.
         */
        public int getTotalCateCafeCount(HomeForm form, ConnectionContext connectionContext) 
        throws BaseException;
        
        /**
         * Shares its parameters with getCateCafeList and getTotalCateCafeCount. All three accept
         * any HomeForm, so nothing in this contract checks that paging fields are set before the
         * call.
         */
        public List getCateCafeListForPaging(HomeForm form, ConnectionContext connectionContext) 
        throws BaseException;

        
        /**
         * MY CAFE LIST 전체 데이터 셋트 하기
         * @param HomeForm form
         * @return
         * @throws BaseException
         */
        public int setTotalMyCafeSize(HomeForm form, ConnectionContext connectionContext) throws BaseException;

        /**
         * MY CAFE LIST PAGENG
         * @param HomeForm form
         * @return
         * @throws BaseException
         */
        public List getMyCafeListForPaging(HomeForm form, ConnectionContext connectionContext) throws BaseException;
        
        /**
         * 이미 가입된 멤버닉네임
         * @param cmntUrl
         * @param userId
         * @param userNick
         * @return
         * @throws BaseException
         */
        public boolean isExistUserNick(String cmntUrl, String userId, String userNick, ConnectionContext connectionContext) throws BaseException;

	
        /**
         * 즐겨찾기 지정하기
         * @param homeForm
         * @throws BaseException
         */
        void toggleForvarCafe(HomeForm homeForm, ConnectionContext connectionContext) throws BaseException;
    	
    	/**
    	 * category type과 cate code를 입력 받아서 카페의 갯수를 가져온다. 
    	 * @param form
    	 * @param connectionContext
    	 * @return
    	 * @throws BaseException
    	 */
    	public int getTotalCafeCount(HomeForm form, ConnectionContext connectionContext)
    			throws BaseException;
    	
    	/**
    	 * 부모 카테고리 코드와 타입을 기준으로 자식 카테고리를 가져온다.
    	 * @param parentCateId
    	 * @param langKnd
    	 * @param connectionContext 
    	 * @return
    	 * @throws BaseException
    	 */
    	public List getChildCatebase(String parentCateId, String langKnd, ConnectionContext connectionContext) throws BaseException;
}
