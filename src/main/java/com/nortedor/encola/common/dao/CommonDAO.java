package com.nortedor.encola.common.dao;

import com.nortedor.enboard.exception.BaseException;
import com.nortedor.encola.common.vo.CommunityVO;
import com.nortedor.enview.components.dao.ConnectionContext;

import java.util.List;

/**
 * Community lookups run on the connection from the given ConnectionContext and report failure as
 * BaseException. In AbstractCommonDAO, getCommunity returns null when nothing matches, while
 * getCmntByUrl throws cf.error.not.exist.cmnt. The list methods return empty lists, and
 * getTopCmntCateId returns 0.
 */
public interface CommonDAO {

	public static final String DAO_NAME_PREFIX = "com.nortedor.encola.common.dao.spi.Common";
	
	/**
	 * 커뮤니티 상세 정보를 반환한다.
	 *
	 * @param cmntId	커뮤니티 ID
	 * @return
	 * @throws BaseException
	 */
	public CommunityVO getCommunity(String cmntId, ConnectionContext connCtxt) throws BaseException;
	
	/**
	 * 커뮤니티 정보를 반환한다.
	 * 
	 * @param cmntUrl
	 * @param cmntType
	 * @param connCtxt
	 * @return
	 * @throws BaseException
	 */
	public CommunityVO getCmntByUrl(String cmntUrl, String cmntType, ConnectionContext connCtxt) throws BaseException;
	
	/**
	 * 커뮤니티 다국어 정보 목록를 반환한다.
	 * 
	 * @param cmntId
	 * @param connCtxt
	 * @return
	 * @throws BaseException
	 */
	public List getCmntLangList(String cmntId, ConnectionContext connCtxt) throws BaseException;
	
	/**
	 * 커뮤니티 카테고리 최상위 카테고리 고유값 반환
	 * 
	 * @param connCtxt
	 * @return
	 * @throws BaseException
	 */
	public int getTopCmntCateId(ConnectionContext connCtxt) throws BaseException;
	
	/**
	 * 커뮤니티 메뉴 목록 반환
	 * 
	 * @param cmntId
	 * @param menuKind		"I" : 아이콘메뉴 / "L" : left 메뉴 / "T" : top 메뉴
	 * @param connCtxt
	 * @return 
	 * @throws BaseException
	 */
	public List getCmntMenuList(String cmntId, String menuKind, ConnectionContext connCtxt) throws BaseException;
}
