package com.nortedor.encola.cafe.dao;
import com.nortedor.enboard.dao.BaseDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.vo.ParamMap;
import com.nortedor.encola.cafe.form.HomeForm;
import com.nortedor.encola.cafe.form.SysopForm;
import com.nortedor.encola.common.util.PageUtil;
import com.nortedor.encola.common.vo.CmntMmbrVO;
import com.nortedor.encola.common.vo.DecoInfoVO;
import com.nortedor.encola.common.vo.GroupInfoVO;
import com.nortedor.encola.common.vo.UserInfoVO;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.DAOFactory;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Operator-side DAO. Every method borrows its connection from the caller's ConnectionContext and
 * closes only the statements and result sets it opens. Any failure is logged and rethrown as
 * BaseException("mm.error.sql.problem") without the original cause attached.
 */
public class AbstractSysopDAO extends BaseDAO implements SysopDAO {

	private Log log = LogFactory.getLog(this.getClass());

	/**
	 * 특정 데코레이션 유형의 템플릿 이미지 URL정보 개수
	 *
	 * @param decoType 데코레이션 유형
	 * @param connCtxt Connection Context
	 * @return int 템플릿 이미지 URL 개수
	 * @throws BaseException
	 */
	public int getTemplateImageUrlCount(String decoType, ConnectionContext connCtxt) throws BaseException {

		if(log.isInfoEnabled()) { log.info("BEGIN::SysopDAO.getTitleTemplateImageUrlCount()"); }

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;

		int count = 0;

		try{
			// The connection belongs to connCtxt and is never closed here.
			conn = connCtxt.getConnection();
			// Counts only 'tplImg' prefs whose VALUE is neither NULL nor the literal text 'null'.
			pstmt = conn.prepareStatement(
					"SELECT COUNT(*) " +
					"  FROM DECO_INFO_PREF " +
					" WHERE DECO_ID IN ( SELECT DECO_ID FROM DECO_INFO WHERE DECO_TYPE = ?) " +
					"   AND NAME = 'tplImg' " +
					"   AND (VALUE IS NOT NULL AND VALUE <> 'null')");
			pstmt.setString(1, decoType);
			rslt = pstmt.executeQuery();

			if(rslt.next()) {
				count = rslt.getInt(1);
			}

			rslt.close();
			pstmt.close();

		} catch(Exception e) {
			if(log.isErrorEnabled()) { log.error("SysopDAO.getTitleTemplateImageUrlCount()", e);	}
			throw new BaseException("mm.error.sql.problem");
		} finally{
	    	close(rslt);
			close(pstmt);
		}

		if(log.isInfoEnabled()) { log.info("END::SysopDAO.getTitleTemplateImageUrlCount()"); }

		return count;
	}

	/**
	 * 데코레이션 유형에 따른 데코레이션 정보목록를 얻는다.
	 *
	 * @param decoType 데코레이션 유형
	 * @param connCtxt Connection Context
	 * @return Vector 데코레이션 정보
	 * @throws BaseException
	 */
	public Vector<DecoInfoVO> getDecoInfoListByDecoType(PageUtil page, String decoType, ConnectionContext connCtxt) throws BaseException {

		if(log.isInfoEnabled()) { log.info("BEGIN::SysopDAO.getDecoInfoListByDecoType()"); }

		Connection conn = null;
		PreparedStatement pstmt = null;
		StringBuffer selectSql = null;
		ResultSet rslt = null;
		Vector<DecoInfoVO> decoInfoList = new Vector<DecoInfoVO>();

		try{
			conn = connCtxt.getConnection();
			selectSql = new StringBuffer();
			selectSql.append("SELECT * FROM ( ");
			// ROW_NUMBER over DECO_ID gives each page a repeatable slice. BETWEEN is inclusive at
			// both ends, so start row 11 and end row 20 yield up to ten rows.
			selectSql.append("SELECT ROW_NUMBER() OVER(ORDER BY S.DECO_ID ASC) RN, S.* FROM ( ");
			selectSql.append("SELECT DECO_ID, VALUE FROM DECO_INFO_PREF WHERE DECO_ID IN ( SELECT DECO_ID FROM DECO_INFO WHERE DECO_TYPE = ?) AND NAME = 'tplImg' ");
			selectSql.append(") S ) T WHERE T.RN BETWEEN " + page.getCurrentStartRow() + " AND " + page.getCurrentEndRow());
			pstmt = conn.prepareStatement(selectSql.toString());
			pstmt.setString(1, decoType);
			rslt = pstmt.executeQuery();

			while(rslt.next()) {
				DecoInfoVO deco = new DecoInfoVO();
				deco.setDecoId(rslt.getInt("DECO_ID"));
				deco.setValue(rslt.getString("VALUE"));
				decoInfoList.add(deco);
			}

			rslt.close();
			pstmt.close();

		} catch(Exception e) {
			if(log.isErrorEnabled()) { log.error("SysopDAO.getDecoInfoListByDecoType()", e);	}
			String sql = selectSql.toString();
			sql = sql.replace("?", decoType);
			System.out.println(sql);
			throw new BaseException("mm.error.sql.problem");
		} finally{
	    	close(rslt);
			close(pstmt);
		}

		if(log.isInfoEnabled()) { log.info("END::SysopDAO.getDecoInfoListByDecoType()"); }

		return decoInfoList;
	}

	/**
	 * 개별 데코레이션 유형에 대한 환경설정값 정보목록를 얻는다.
	 *
	 * @param decoId 데코레이션 아이디
	 * @param connCtxt Connection Context
	 * @return Vector 개별 데코레이션 정보
	 * @throws BaseException
	 */
	public Vector<DecoInfoVO> getTitleTemplateDecoInfoList(int decoId, ConnectionContext connCtxt) throws BaseException {

		if(log.isInfoEnabled()) { log.info("BEGIN::SysopDAO.getTitleTemplateDecoInfoList()"); }

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		Vector<DecoInfoVO> decoInfoList = new Vector<DecoInfoVO>();

		try{
			conn = connCtxt.getConnection();
			// This is a two-step lookup. The VALUE of each pref of decoId whose NAME starts with
			// "CF" is taken as another DECO_ID, and all prefs of those decorations are returned.
			// There is no ORDER BY, so row order is not fixed.
			pstmt = conn.prepareStatement(
					"SELECT (SELECT DECO_TYPE FROM DECO_INFO DI WHERE DI.DECO_ID = DIP.DECO_ID) AS DECO_TYPE, " +
					"       NAME, VALUE" +
					"  FROM DECO_INFO_PREF DIP WHERE DECO_ID IN ( SELECT VALUE FROM DECO_INFO_PREF WHERE DECO_ID = ? AND NAME LIKE 'CF%')");
			pstmt.setInt(1, decoId);
			rslt = pstmt.executeQuery();

			while(rslt.next()) {
				DecoInfoVO deco = new DecoInfoVO();
				deco.setDecoType(rslt.getString("DECO_TYPE"));
				deco.setName(rslt.getString("NAME"));
				deco.setValue(rslt.getString("VALUE"));
				decoInfoList.add(deco);
			}

			rslt.close();
			pstmt.close();

		} catch(Exception e) {
			if(log.isErrorEnabled()) { log.error("SysopDAO.getTitleTemplateDecoInfoList()", e);	}

			throw new BaseException("mm.error.sql.problem");
		} finally{
	    	close(rslt);
			close(pstmt);
		}

		if(log.isInfoEnabled()) { log.info("END::SysopDAO.getTitleTemplateDecoInfoList()"); }

		return decoInfoList;
	}

	/**
	 * 개별 데코레이션 유형에 대한 환경설정값 정보목록를 얻는다.
	 *
	 * @param decoId 데코레이션 아이디
	 * @param connCtxt Connection Context
	 * @return Vector 개별 데코레이션 정보
	 * @throws BaseException
	 */
	public Vector<DecoInfoVO> getDecoPrefList(int decoId, ConnectionContext connCtxt) throws BaseException {

		if(log.isInfoEnabled()) { log.info("BEGIN::SysopDAO.getDecoPrefList()"); }

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		Vector<DecoInfoVO> decoInfoList = new Vector<DecoInfoVO>();

		try{
			conn = connCtxt.getConnection();
			// All rows share one DECO_ID, so DECO_TYPE is the same for every row and the result is
			// effectively sorted by NAME.
			pstmt = conn.prepareStatement(
					"SELECT (SELECT DECO_TYPE FROM DECO_INFO DI WHERE DI.DECO_ID = DIP.DECO_ID) AS DECO_TYPE, " +
					"       NAME, VALUE " +
					"  FROM DECO_INFO_PREF DIP " +
					" WHERE DECO_ID = ? " +
					" ORDER BY DECO_TYPE, NAME ASC ");
			pstmt.setInt(1, decoId);
			rslt = pstmt.executeQuery();

			while(rslt.next()) {
				DecoInfoVO deco = new DecoInfoVO();
				deco.setDecoType(rslt.getString("DECO_TYPE"));
				deco.setName(rslt.getString("NAME"));
				deco.setValue(rslt.getString("VALUE"));
				decoInfoList.add(deco);
			}

			rslt.close();
			pstmt.close();

		} catch(Exception e) {
			if(log.isErrorEnabled()) { log.error("SysopDAO.getDecoPrefList()", e);	}
			throw new BaseException("mm.error.sql.problem");
		} finally{
	    	close(rslt);
			close(pstmt);
		}

		if(log.isInfoEnabled()) { log.info("END::SysopDAO.getDecoPrefList()"); }

		return decoInfoList;
	}

	/**
	 * 개별 데코레이션 유형에 대한 환경설정값 정보목록를 얻는다.<br/>
	 * (menuIconSet 으로 지정된 데코레이션)
	 *
	 * @param decoId 데코레이션 아이디
	 * @param connCtxt Connection Context
	 * @return Vector 메뉴 아이콘 데코레이션 정보
	 * @throws BaseException
	 */
	public Vector<DecoInfoVO> getMenuIconSet(int decoId, ConnectionContext connCtxt) throws BaseException {

		if(log.isInfoEnabled()) { log.info("BEGIN::SysopDAO.getMenuIconSet()"); }

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer selectSql = new StringBuffer();
		Vector<DecoInfoVO> decoInfoList = new Vector<DecoInfoVO>();

		try{
			conn = connCtxt.getConnection();

			selectSql.append(" SELECT (SELECT DECO_TYPE FROM DECO_INFO DI WHERE DI.DECO_ID = DIP.DECO_ID) AS DECO_TYPE, NAME, VALUE ");
			selectSql.append(" FROM DECO_INFO_PREF DIP ");
			// The "=" needs the subquery to return at most one row. More than one menuIconSet
			// entry for decoId makes the query fail, which ends in BaseException. No entry gives
			// an empty list.
			selectSql.append(" WHERE DECO_ID = (SELECT VALUE FROM DECO_INFO_PREF DIP WHERE DECO_ID = ? AND NAME = 'menuIconSet') ");

			pstmt = conn.prepareStatement(selectSql.toString());
			pstmt.setInt(1, decoId);
			rslt = pstmt.executeQuery();

			while(rslt.next()) {
				DecoInfoVO deco = new DecoInfoVO();
				deco.setDecoType(rslt.getString("DECO_TYPE"));
				deco.setName(rslt.getString("NAME"));
				deco.setValue(rslt.getString("VALUE"));
				decoInfoList.add(deco);
			}

			rslt.close();
			pstmt.close();

		} catch(Exception e) {
			if(log.isErrorEnabled()) { log.error("SysopDAO.getMenuIconSet()", e);	}
			throw new BaseException("mm.error.sql.problem");
		} finally{
	    	close(rslt);
			close(pstmt);
		}

		if(log.isInfoEnabled()) { log.info("END::SysopDAO.getMenuIconSet()"); }

		return decoInfoList;
	}

	/**
	 * 기존 카페 관리자 권한 해제 및 위임 할 사용자에 대해 관리자 권한 설정
	 * <br/><br/>
	 * [1] 기존 관리자(X)의 권한을 W권한으로 변경 (security_grade_user, cmnt_mmbr)<br/>
	 * [2] 위임 사용자의 기존 권한을 X권한으로 변경 (security_grade_user, cmnt_mmbr)<br/>
	 * [3] 카페 개설자를 위임 사용자로 변경 (community)
	 *
	 * @param opForm
	 * @param connCtxt
	 * @return 기존 관리자 아이디
	 * @throws BaseException
	 */
	public String setCafeAdmin(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {

		if(log.isInfoEnabled()) { log.info("BEGIN::SysopDAO.setCafeAdmin()"); }

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();

		String currAdminId = null;

		try{
			conn = connCtxt.getConnection();

			// Only the first 'X' row is read. If the cafe has none, currAdminId stays null, yet
			// all the updates below still run.
			sb.append(" SELECT USER_ID FROM CMNT_MMBR WHERE CMNT_ID = ? AND MMBR_GRD = 'X' ");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, opForm.getCmntId());
			rslt = pstmt.executeQuery();

			if (rslt.next()) {
				currAdminId = rslt.getString(1);
			}
			rslt.close();
			pstmt.close();

			// [1] 기존 관리자 권한 해제(W 기본권한으로 변경)
			sb.setLength(0);
			// Order matters in step [1]. This update finds the current admin through CMNT_MMBR
			// rows with MMBR_GRD = 'X', so it must run before the CMNT_MMBR update below turns
			// that row into 'W'. Otherwise the subquery finds no user and the grade row is left
			// unchanged.
			sb.append(" UPDATE SECURITY_GRADE_USER SET GRADE_ID = (SELECT PRINCIPAL_ID FROM SECURITY_PRINCIPAL WhERE FULL_PATH = ?) ");
			sb.append(" WHERE GRADE_ID = (SELECT PRINCIPAL_ID FROM SECURITY_PRINCIPAL WhERE FULL_PATH = ?) ");
			sb.append(" AND USER_ID = (SELECT PRINCIPAL_ID FROM SECURITY_PRINCIPAL WHERE SHORT_PATH = (SELECT USER_ID FROM CMNT_MMBR WHERE CMNT_ID = ? AND MMBR_GRD = 'X' )) ");

			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, "/" + opForm.getCmntId() + "/W");
			pstmt.setString(2, "/" + opForm.getCmntId() + "/X");
			pstmt.setString(3, opForm.getCmntId());
			pstmt.executeUpdate();
			pstmt.close();

			pstmt = conn.prepareStatement(
				" UPDATE CMNT_MMBR SET MMBR_GRD = 'W' WHERE CMNT_ID = ? AND MMBR_GRD = 'X'");
			pstmt.setString(1, opForm.getCmntId());
			pstmt.executeUpdate();
			pstmt.close();

			// [2] 위임 사용자의 기존권한에서 관리자 권한으로 변경
			sb.setLength(0);
			// Step [2] must follow step [1]. If the delegate were set to 'X' first, step [1] would
			// match them as the admin and demote them too.
			sb.append(" UPDATE SECURITY_GRADE_USER SET GRADE_ID = (SELECT PRINCIPAL_ID FROM SECURITY_PRINCIPAL WhERE FULL_PATH = ?) ");
			// The old grade is rebuilt from the delegate's current CMNT_MMBR grade, e.g. "/" +
			// cmntId + "/" with 'W' gives "/cafe1/W" for cmntId "cafe1". So this must run before
			// the CMNT_MMBR update below overwrites that grade with 'X'.
			sb.append(" WHERE GRADE_ID = (SELECT PRINCIPAL_ID FROM SECURITY_PRINCIPAL WHERE SHORT_PATH = ?||(SELECT MMBR_GRD FROM CMNT_MMBR WHERE USER_ID = ? AND CMNT_ID = ? )) ");
			sb.append("  AND USER_ID = (SELECT PRINCIPAL_ID FROM SECURITY_PRINCIPAL WHERE SHORT_PATH = (SELECT USER_ID FROM CMNT_MMBR WHERE CMNT_ID = ? AND USER_ID = ? )) ");

			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, "/" + opForm.getCmntId() + "/X");
			pstmt.setString(2, "/" + opForm.getCmntId() + "/");
			pstmt.setString(3, opForm.getUserId());
			pstmt.setString(4, opForm.getCmntId());
			pstmt.setString(5, opForm.getCmntId());
			pstmt.setString(6, opForm.getUserId());
			pstmt.executeUpdate();
			pstmt.close();

			pstmt = conn.prepareStatement(
				" UPDATE CMNT_MMBR SET MMBR_GRD = 'X' WHERE CMNT_ID = ? AND USER_ID = ? ");
			pstmt.setString(1, opForm.getCmntId());
			pstmt.setString(2, opForm.getUserId());
			pstmt.executeUpdate();
			pstmt.close();

			// [3] 카페 개설자 변경
			pstmt = conn.prepareStatement(
				" UPDATE COMMUNITY SET MAKER_ID=? WHERE CMNT_ID = ?");
			pstmt.setString(1, opForm.getUserId());
			pstmt.setString(2, opForm.getCmntId());
			pstmt.executeUpdate();
			pstmt.close();

		} catch(Exception e) {
			if(log.isErrorEnabled()) { log.error("SysopDAO.setCafeAdmin()", e);	}

			throw new BaseException("mm.error.sql.problem");
		} finally{
	    	close(rslt);
			close(pstmt);
		}

		if(log.isInfoEnabled()) { log.info("END::SysopDAO.setCafeAdmin()"); }

		// The id read before any update, so the caller gets the previous admin even though that
		// user is now 'W'. It is null when the cafe had no 'X' member.
		return currAdminId;
	}

	/**
	 * 여러 회원 카페 등록 처리
	 *
	 * @param cmntMmbrList
	 * @param connCtxt
	 * @throws BaseException
	 */
	public void regCmntMmbr(Vector<CmntMmbrVO> cmntMmbrList, ConnectionContext connCtxt) throws BaseException {

		if(log.isInfoEnabled()) { log.info("BEGIN::SysopDAO.regCmntMmbr()"); }

		HomeDAO homeDAO = (HomeDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Home");
		SecurityDAO secDAO = (SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
		HomeForm homeForm = null;

		// Each member is registered first and then given a security grade, both through the same
		// connCtxt. An exception from either DAO ends the loop, and the remaining members are not
		// processed. An empty list does nothing.
		for(CmntMmbrVO mmbrVO : cmntMmbrList) {
			homeForm = new HomeForm();
			homeForm.setAct("reg");
			homeForm.setStateFlag("20");
			homeForm.setUserNick(mmbrVO.getUserNick());
			homeForm.setCmntId(mmbrVO.getCmntId());
			homeForm.setUserId(mmbrVO.getUserId());
			homeForm.setMmbrGrd(mmbrVO.getMmbrGrd());

			homeDAO.setCmntMmbr(homeForm, connCtxt); // 회원 등록
			// 회원 권한등록
			ParamMap paramMap = new ParamMap();
			paramMap.putString("cmd", "upd");
			paramMap.putString("cmntId", mmbrVO.getCmntId());
			paramMap.putString("userId", mmbrVO.getUserId());
			paramMap.putString("grade", mmbrVO.getMmbrGrd());
			secDAO.setSecurityGradeUser(paramMap, connCtxt);
		}

		if(log.isInfoEnabled()) { log.info("END::SysopDAO.regCmntMmbr()"); }
	}

	/**
	 *  전체 그룹 리스트
	 *
	 * @param opForm
	 * @param connCtxt
	 * @throws BaseException
	 */
	public List<GroupInfoVO> getGroupList(SysopForm opForm,ConnectionContext connCtxt) throws BaseException {

		if(log.isInfoEnabled()) { log.info("BEGIN::SysopDAO.getGroupList()"); }


		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();

		List<GroupInfoVO> grpInfoList = new ArrayList<GroupInfoVO>();

		try{
			conn = connCtxt.getConnection();

			sb.append(" SELECT A.PRINCIPAL_ID, A.SHORT_PATH GROUP_ID, NVL((SELECT B.PRINCIPAL_NAME FROM SECURITY_PRINCIPAL B WHERE B.PRINCIPAL_ID = A.PARENT_ID), '') PARENT_NAME, A.PRINCIPAL_NAME GROUP_NAME ");
			sb.append(" FROM SECURITY_PRINCIPAL A ");
			sb.append(" WHERE A.PRINCIPAL_TYPE = 'G' AND A.PRINCIPAL_ID > 300000 ");

			//검색어가 있을시
			boolean hasSrchKey = opForm.getSrchKey() !=null && ! "".equals(opForm.getSrchKey());
            if(hasSrchKey){
            	sb.append(" AND A.PRINCIPAL_NAME LIKE ? ");
			}

			// 부모 그룹을 제외한 나열
			sb.append(" AND A.PRINCIPAL_ID NOT IN ( SELECT C.PARENT_ID FROM SECURITY_PRINCIPAL C WHERE C.PARENT_ID IS NOT NULL) ");

			sb.append(" ORDER BY PARENT_NAME, GROUP_NAME ASC ");

			pstmt = conn.prepareStatement(sb.toString());
			// The search key is the only placeholder in this query, so it is always index 1. It is
			// wrapped in '%' for a substring match, and any '%' or '_' inside the key also act as
			// wildcards.
			if(hasSrchKey){
				pstmt.setString(1, "%" + opForm.getSrchKey() + "%");
			}
			rslt = pstmt.executeQuery();

			GroupInfoVO grpInfo = null;

			while(rslt.next()) {
				grpInfo = new GroupInfoVO();

				grpInfo.setPrincipalId(rslt.getInt(1));
	            grpInfo.setShortPath(rslt.getString(2));
	            grpInfo.setParentName(rslt.getString(3));
	            grpInfo.setPrincipalName(rslt.getString(4));

	            grpInfoList.add(grpInfo);
			}

		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("SysopDAO.getGroupList()", e);
			}
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if(log.isInfoEnabled()) { log.info("END::SysopDAO.getGroupList()"); }

		return grpInfoList;
	}

	/**
	 *  그룹에 소속된 멤버(사용자) 리스트
	 *
	 * @param opForm
	 * @param connCtxt
	 * @throws BaseException
	 */
	public List<UserInfoVO> getUserListByGroup(SysopForm opForm,ConnectionContext connCtxt) throws BaseException {

		if(log.isInfoEnabled()) { log.info("BEGIN::SysopDAO.getUserListByGroup()"); }

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();

		List<UserInfoVO> userInfoList = new ArrayList<UserInfoVO>();

		try{
			conn = connCtxt.getConnection();

			sb.append(" SELECT USER_ID, NM_KOR, ORG_CD, NVL((SELECT A.PRINCIPAL_NAME FROM SECURITY_PRINCIPAL A WHERE A.PRINCIPAL_ID = SP.PARENT_ID), '')||'/'||SP.PRINCIPAL_NAME AS GROUP_NAME ");
			sb.append(" FROM USERPASS UP ");
			sb.append(" JOIN SECURITY_PRINCIPAL SP ON SP.SHORT_PATH = UP.ORG_CD ");
			// "1=1" lets every optional filter below start with AND.
			sb.append(" WHERE 1=1 ");

			//소속그룹
			List<String> orgCdList = new ArrayList<String>();
			// If cateId is absent or yields no codes, no ORG_CD filter is added and users of every
			// group are returned.
			if(opForm.getCateId() !=null && ! "".equals(opForm.getCateId())){
				orgCdList = splitCodeList(opForm.getCateId());
				if(!orgCdList.isEmpty()){
					sb.append(" AND ORG_CD IN ( ");
					// One placeholder per code, so the binding loop below lines up with the list.
					// For three codes this appends "?, ?, ?".
					for(int i = 0; i < orgCdList.size(); i++){
						sb.append(i == 0 ? "?" : ", ?");
					}
					sb.append(" )");
				}
			}

			//검색어
			boolean hasSrchKey = opForm.getSrchKey() !=null && ! "".equals(opForm.getSrchKey());
			if(hasSrchKey){
	        	sb.append(" AND NM_KOR LIKE ? ");
			}

			sb.append(" ORDER BY GROUP_NAME, NM_KOR ASC ");

			pstmt = conn.prepareStatement(sb.toString());
			// Binding order follows the SQL text: org codes first, then the search key. Adding a
			// filter between them means moving its binding to match.
			int paramIdx = 1;
			for(String orgCd : orgCdList){
				pstmt.setString(paramIdx++, orgCd);
			}
			if(hasSrchKey){
				pstmt.setString(paramIdx++, "%" + opForm.getSrchKey() + "%");
			}
			rslt = pstmt.executeQuery();

			UserInfoVO userInfo = null;

			while(rslt.next()) {
				userInfo = new UserInfoVO();

				userInfo.setUserId(rslt.getString(1));
	            userInfo.setUserName(rslt.getString(2));
	            userInfo.setGroupId(rslt.getString(3));
	            userInfo.setGroupName(rslt.getString(4));

	            userInfoList.add(userInfo);
			}

		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("SysopDAO.getUserListByGroup()", e);
			}
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if(log.isInfoEnabled()) { log.info("END::SysopDAO.getUserListByGroup()"); }

		return userInfoList;
	}

	/**
	 * Splits a comma-separated code list. Each token is trimmed, and one pair of surrounding
	 * single quotes is stripped with doubled quotes unescaped. Empty tokens are dropped. For
	 * example, "'A01', B02 ,'O''K',," gives [A01, B02, O'K].
	 */
	private static List<String> splitCodeList(String codes) {
		List<String> list = new ArrayList<String>();
		for(String token : codes.split(",")) {
			String code = token.trim();
			// A lone "'" has length 1, so it is kept as is rather than stripped to nothing.
			if(code.length() >= 2 && code.startsWith("'") && code.endsWith("'")) {
				code = code.substring(1, code.length() - 1).replace("''", "'");
			}
			if(code.length() > 0) {
				list.add(code);
			}
		}
		return list;
	}

}
