package com.nortedor.encola.cafe.dao;

import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.vo.ParamMap;
import com.nortedor.encola.common.vo.CmntMmbrVO;
import com.nortedor.enview.components.dao.ConnectionContext;

import java.util.Map;
import java.util.Set;

/**
 * Lookups behind the access checks. Admin levels come back as boolean, and the cafes a user runs
 * or staffs come back as a raw Set. Member data for the same cafe and user pair is available two
 * ways: as a raw Map from getCmntMmbrInfo, or as a CmntMmbrVO from getCmntMmbr. Every method runs
 * on the caller's ConnectionContext and reports failure through BaseException.
 */
public interface SecurityDAO {
	    /**
	     * Implicitly public static final, so it is shared by every implementation. The value is a
	     * prefix in the spi package, not a full class name.
	     */
	    String DAO_NAME_PREFIX	= "com.nortedor.encola.cafe.dao.spi.Security";

		/**
		 * 유저의 관리자권한 여부판단
		 * @param userId
		 * @return
		 */
		public boolean getIsAdmin(String userId, ConnectionContext connectionContext) throws BaseException;
		
		/**
		 * USER중간관리자 여부판단
		 * @param userId
		 * @return
		 * @throws BaseException
		 */
		public boolean getIsMidAdmin(String userId, ConnectionContext connectionContext) throws BaseException;
		
		/**
		 * 영역 별 관리자 여부 판단
		 */
		public boolean getIsDomainManager(String userId, ConnectionContext connectionContext) throws BaseException;

			
		/**
		 * sysop유무값
		 * @param userId
		 * @return
		 * @throws BaseException
		 */
		public Set getSysopCafeSet(String userId, ConnectionContext connectionContext) throws BaseException;
		
		/**
		 * 해당 userid의 유저가 운영STAFF를 맡아야할 카페SET객체를 return
		 * @param userId
		 * @param connectionContext 
		 * @return staffCafeSet
		 * @throws BaseException
		 */
		public Set getStaffCafeSet(String userId, ConnectionContext connectionContext) throws BaseException;
		 
		/**
		 * 유저ID의 LAST LOGIN PW, PW ENCRYPTION KEY를 보내준다.
		 * @param userId
		 * @return
		 * @throws BaseException
		 */
		public Map getUserpassInfo(String userId, ConnectionContext connectionContext) throws BaseException;
	
		/**
		 * 카페 멤버 정보를 select한다.
		 * @param cmntId
		 * @param userId
		 * @return
		 */
		public Map getCmntMmbrInfo(String cmntId, String userId, ConnectionContext connectionContext) throws BaseException;
		
		
		/**
		 * 카페mmbr를 읽어옴
		 * @param cmntId
		 * @param userId
		 * @throws BaseException
		 */
		public CmntMmbrVO getCmntMmbr(String cmntId, String userId, ConnectionContext connectionContext) throws BaseException;
		
		
		
		/**
		 * Takes a ParamMap instead of typed arguments, so the keys it needs are fixed by the
		 * implementation and its callers, not by this signature.
		 */
		public void setSecurityGradeUser(ParamMap paramMap, ConnectionContext connectionContext) throws BaseException;
		
	
	    /**
		 * 카페특성상 동적으로 bitmask를 써야함
		 * 카페특성상 UI단에서 체크된 cafeBoardActionListArray에 근거하여 bitmask를 update한다.
		 * @param menuId 
		 * @param actionMask
		 * @param grade
		 */
		public void updCafeBoardActionMask(long menuId, int actionMask, String grade, ConnectionContext connectionContext)
		throws BaseException;
		
		
		/**
		 * 카페 게시판의 ANON 권한을 조정해줌
		 * @param cmntId
		 * @param connectionContext
		 * @throws BaseException
		 */
		public void adjustCafeBoardAnonPermission(String cmntId, ConnectionContext connectionContext)
		throws BaseException;
		
		
	    /**
		 * 카페링크메뉴권한주입
		 * @param paramMap
		 * @throws BaseException
		 */
		public void setPmsnCafeLinkMenu(ParamMap paramMap, ConnectionContext connectionContext) throws BaseException;
		
	    /**
		 * 카페특성상 동적으로 bitmask를 써야함
		 * 카페특성상 UI단에서 체크된 cafeLinkMenuActionListArray에 근거하여 bitmask를 update한다.
		 * @param menuId 
		 * @param actionMask
		 * @param grade
		 */
		public void updCafeLinkMenuActionMask(long menuId, int actionMask, String grade, ConnectionContext connectionContext)
		throws BaseException;
}
