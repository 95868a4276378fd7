/*
 * Decides who the current web user is and what they may do in the cafe communities. getLoginInfo
 * supplies the per-user map that nearly every other method reads and writes. Admin, mid-admin,
 * domain-manager, sysop, staff and membership answers come from SecurityDAO in short transactions,
 * and the results are cached back into that map so later calls in the same login skip the
 * database. Separate checks gate community sign-up by sex, birth year, codes, deny period, quiz
 * and questions. Further checks cover the referer header and banned words.
 */
package com.nortedor.encola.cafe.security;

import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.encola.cafe.dao.HomeDAO;
import com.nortedor.encola.cafe.dao.SecurityDAO;
import com.nortedor.encola.cafe.form.HomeForm;
import com.nortedor.encola.common.cache.CacheMngr;
import com.nortedor.encola.common.exception.CmntLimitException;
import com.nortedor.encola.common.vo.CmntLimitVO;
import com.nortedor.encola.common.vo.CmntMmbrVO;
import com.nortedor.encola.common.vo.CommunityVO;
import com.nortedor.enview.Enview;
import com.nortedor.enview.code.EnviewCodeManager;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.ConnectionContextForRdbms;
import com.nortedor.enview.components.dao.DAOFactory;
import com.nortedor.enview.session.SessionManager;
import com.nortedor.enview.sso.EnviewSSOManager;
import com.nortedor.enview.util.EnviewLocale;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SecurityMngr {
	
	/**
	 * Lazily created shared instance; getInst creates it once under the class lock.
	 */
	private static SecurityMngr singleton	= null;
	private static final Log log		= LogFactory.getLog(SecurityMngr.class);
	
	/**
	 * Keys into the login map; the cached role flags are stored as the strings "true" or "false".
	 */
	public static String KEY_USER_ID          = "user_id";
	public static String KEY_PRINCIPAL_ID          = "principal_id";
	public static String KEY_IS_ADMIN         = "isCafeAdmin";
	public static String KEY_IS_MID_ADMIN     = "isCafeMidAdmin";
	public static String KEY_IS_DOMAIN_MANAGER     = "isDomainManager";
	public static String KEY_CMNT_MMBR        = "_encafe_cmnt_mmbr_";
	public static String KEY_CMNT_USER_NICK    = "cmntUserNick";
	public static String KEY_SYSOP_CAFE_SET   = "_encafe_sysop_cafe_set_";
	public static String KEY_STAFF_CAFE_SET   = "_encafe_staff_cafe_set_";
	public static String SESSION_PRELOG_INFO  = "_encola_prelog_info_";
	
	
	private CacheMngr cacheMngr;
	private SecurityDAO secDAO;
	
	/**
	 * Creation runs inside the class monitor, so concurrent first calls build only one instance; a
	 * failure is logged and null is returned.
	 */
	public static SecurityMngr getInst() {
		
		try {		
			synchronized (SecurityMngr.class) {
				if (singleton == null) {					
					singleton = new SecurityMngr();
				}
			}
		} catch (Exception e) {	    
			log.error(e.getMessage(), e);
	    }
		return singleton;		
	}
	
	/**
	 * Prefers the SSO user map and silently ignores any exception from it. With no SSO map, a
	 * pre-login HashMap kept in the session is returned, created on first use, so callers can
	 * still cache values per visitor. Once an SSO map exists, that pre-login map is dropped from
	 * the session.
	 */
	public static Map getLoginInfo(HttpServletRequest request) {
		Map loginInfo = null;
		try {
			loginInfo = EnviewSSOManager.getUserInfoMap(request);
		} catch (Exception e) {
		}
		if(loginInfo == null){
			Map preLogInfo = (Map)request.getSession().getAttribute(SESSION_PRELOG_INFO);
			if(preLogInfo == null){
				preLogInfo = new HashMap();
				request.getSession().setAttribute(SESSION_PRELOG_INFO,preLogInfo);
			}
			return preLogInfo;
		}
		else{
			Map preLogInfo = (Map)request.getSession().getAttribute(SESSION_PRELOG_INFO);
			if(preLogInfo != null){
				request.getSession().removeAttribute(SESSION_PRELOG_INFO);
			}
		}
		return loginInfo;
	}
	
	public static String getLocale(HttpServletRequest request) {
		SessionManager evSessionMngr = (SessionManager)Enview.getComponentManager().getComponent( "com.nortedor.enview.session.SessionManager" );
		return EnviewLocale.getLocale(request, evSessionMngr);
	}
	
	public static boolean isLogin(HttpServletRequest request) {
		return isLogin(getLoginInfo(request));
	}

	/**
	 * A missing, empty or "guest" user id all count as not logged in; getLoginId applies the same
	 * three cases but returns null instead of false.
	 */
	public static boolean isLogin(Map loginInfo) {	
		String sessionUserId = (String)loginInfo.get(KEY_USER_ID);	
		if (sessionUserId == null) {
			return false;
		}
		if (ValidateUtil.isEmpty(sessionUserId) || "guest".equals(sessionUserId)) {
			return false;
		} else {
			return true;
		}
	}
	
	public static String getLoginId(HttpServletRequest request) {
		return getLoginId(getLoginInfo(request));
	}

	public static String getLoginId(Map loginInfo) {	
		String sessionUserId = (String)loginInfo.get(KEY_USER_ID);	
		if (sessionUserId == null) {
			return null;
		}
		if (ValidateUtil.isEmpty(sessionUserId) || "guest".equals(sessionUserId)) {
			return null;
		} else {
			return sessionUserId;
		}
	}

	/**
	 * Resolves the shared cache manager and the security DAO once per instance.
	 */
	public SecurityMngr() {
		cacheMngr = (CacheMngr)Enview.getComponentManager().getComponent( "com.nortedor.encola.common.cache.CacheMngr" );

		secDAO = (SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
	}

	/**
	 * The first call asks the database and stores "true" or "false" under KEY_IS_ADMIN, and later
	 * calls with the same map read only that entry. A database error yields false, and that false
	 * is cached too.
	 */
	public boolean isAdmin(Map loginInfo) {
		String isAdm = "false"; 
		if (loginInfo == null) {
			return false;
		}
		isAdm = (String)loginInfo.get(KEY_IS_ADMIN);
		if (isAdm == null) {
			isAdm = isAdmin((String)loginInfo.get(KEY_USER_ID)) ? "true" : "false";
			loginInfo.put(KEY_IS_ADMIN, isAdm);		 			
		}
		return "true".equals(isAdm);
	}

	/**
	 * Runs the lookup in its own transaction; on any exception it rolls back, logs and returns
	 * false.
	 */
	public boolean isAdmin(String userId) {
		boolean isAdm = false; 
		if (ValidateUtil.isEmpty(userId)) {
			return isAdm;
		}			
		ConnectionContext connCtxt = null;
		try {													
			connCtxt = new ConnectionContextForRdbms(true);
			isAdm =  secDAO.getIsAdmin(userId, connCtxt);															
			connCtxt.commit();	
		} catch (Exception e) {
			rollback(connCtxt);
			log.error(e.getMessage(), e);
		} finally {						
			release(connCtxt);
		}
		return isAdm;
	}
	
	/**
	 * Follows the same caching pattern as isAdmin(Map), under KEY_IS_MID_ADMIN.
	 */
	public boolean isMidAdmin(Map loginInfo) {
		String isMidAdm = "false"; 
		if (loginInfo == null) {
			return false;
		}
		isMidAdm = (String)loginInfo.get(KEY_IS_MID_ADMIN);
		if (isMidAdm == null) {
			isMidAdm = isMidAdmin((String)loginInfo.get(KEY_USER_ID)) ? "true" : "false";

			loginInfo.put(KEY_IS_MID_ADMIN, isMidAdm);		 								
		}
		return "true".equals(isMidAdm);
	}

	public boolean isMidAdmin(String userId) {
		boolean isMidAdm = false; 
		ConnectionContext connCtxt = null;
		try {					
			connCtxt = new ConnectionContextForRdbms(true);
			isMidAdm =  secDAO.getIsMidAdmin(userId, connCtxt);										
			connCtxt.commit();	
		} catch (Exception e) {
			rollback(connCtxt);
			log.error(e.getMessage(), e);
		} finally {						
			release(connCtxt);
		}
		return isMidAdm;
	}
	
	/**
	 * Follows the same caching pattern under KEY_IS_DOMAIN_MANAGER.
	 */
	public boolean isDomainManager(Map loginInfo) {
		String isDomainManager = "false"; 
		if (loginInfo == null) {
			return false;
		}
		isDomainManager = (String)loginInfo.get(KEY_IS_DOMAIN_MANAGER);
		if (isDomainManager == null) {
			isDomainManager = isDomainManager((String)loginInfo.get(KEY_USER_ID)) ? "true" : "false";

			loginInfo.put(KEY_IS_DOMAIN_MANAGER, isDomainManager);		 								
		}
		return "true".equals(isDomainManager);
	}
	
	public boolean isDomainManager(String userId) {
		boolean isDomainManager = false; 
		ConnectionContext connCtxt = null;
		try {					
			connCtxt = new ConnectionContextForRdbms(true);
			isDomainManager =  secDAO.getIsDomainManager(userId, connCtxt);										
			connCtxt.commit();	
		} catch (Exception e) {
			rollback(connCtxt);
			log.error(e.getMessage(), e);
		} finally {						
			release(connCtxt);
		}
		return isDomainManager;
	}
	

	/**
	 * Loads, once per login map, the set of community ids this user runs as sysop, then tests
	 * membership. If the query throws, nothing is stored, so the next call retries.
	 */
	public boolean isTheSysop(Map loginInfo, String cmntId) {
		Set sysopCafeSet  = (Set)loginInfo.get(KEY_SYSOP_CAFE_SET);
		if (sysopCafeSet == null) {
			ConnectionContext connCtxt = null;
			try {
							
				connCtxt = new ConnectionContextForRdbms(true);
				// The set is put into the map before commit, so it stays cached even if the commit
				// itself fails.
				sysopCafeSet =  secDAO.getSysopCafeSet((String)loginInfo.get(KEY_USER_ID), connCtxt);
				loginInfo.put(KEY_SYSOP_CAFE_SET, sysopCafeSet);
				connCtxt.commit();
			} catch (Exception e) {  
				rollback(connCtxt);
	            log.error(e.getMessage(), e);
	        } finally {	
				release(connCtxt);
			}
		}
		// Guards against a failed load that left the set null.
		return sysopCafeSet != null && sysopCafeSet.contains(cmntId);
	}

	/**
	 * Works like isTheSysop, using the staff community set under KEY_STAFF_CAFE_SET.
	 */
	public boolean isTheStaff(Map loginInfo, String cmntId) {
		Set staffCafeSet  = (Set)loginInfo.get(KEY_STAFF_CAFE_SET);
		if (staffCafeSet == null) {
			ConnectionContext connCtxt = null;
			try {
            	
				connCtxt = new ConnectionContextForRdbms(true);
				staffCafeSet =  secDAO.getStaffCafeSet((String)loginInfo.get(KEY_USER_ID), connCtxt);
				loginInfo.put(KEY_STAFF_CAFE_SET, staffCafeSet);
				connCtxt.commit();
			} catch (Exception e) {  
				rollback(connCtxt);
	            log.error(e.getMessage(), e);
			} finally {
				release(connCtxt);
			}
		}
		return staffCafeSet != null && staffCafeSet.contains(cmntId);
	}

	public CmntMmbrVO getCurrentCmntMmbr(CommunityVO cmntVO, HttpServletRequest request) {
		return getCurrentCmntMmbr(cmntVO, request, true);
	}
	
	/**
	 * With cached true, returns the member record stored under a per-community key, for example
	 * "_encafe_cmnt_mmbr_.c01" for community c01. Otherwise it reloads from the database and
	 * caches the result.
	 */
	public CmntMmbrVO getCurrentCmntMmbr(CommunityVO cmntVO, HttpServletRequest request, boolean cached) {
		CmntMmbrVO mmbrVO = null;
		Map loginInfo = getLoginInfo(request);
		// Without a community id or a logged-in user, an empty CmntMmbrVO stands for the visitor.
		if (cmntVO != null && cmntVO.getCmntId() != null && isLogin(request)) {		
			String mmbrKey = new StringBuilder(KEY_CMNT_MMBR).append(".").append(cmntVO.getCmntId()).toString();
			if (cached) {
				mmbrVO = (CmntMmbrVO)loginInfo.get(mmbrKey);			
			}
			if (mmbrVO == null) {
				ConnectionContext connCtxt = null;
				try {
					connCtxt = new ConnectionContextForRdbms(true);
					mmbrVO = secDAO.getCmntMmbr(cmntVO.getCmntId(), getLoginId(request), connCtxt);
					connCtxt.commit();
					loginInfo.put(mmbrKey, mmbrVO);
				} catch (Exception e) {
					// A load failure yields an uncached empty record, so the next request tries
					// again.
					mmbrVO = new CmntMmbrVO();
					rollback(connCtxt);
		            log.error(e.getMessage(), e);
				} finally {
					release(connCtxt);
				}
			}
		} else {
			mmbrVO = new CmntMmbrVO();			
		}
		// Every returned record, cached or fresh, is re-stamped with the current login map, locale
		// and community. Its state flag name is resolved through the "CO" "907" code bundle.
		mmbrVO.setLoginInfo(loginInfo);
		mmbrVO.setLocale(getLocale(request));
		mmbrVO.setCmntVO(cmntVO);
		mmbrVO.setStateFlagNm(EnviewCodeManager.getInstance().getBundle(getLocale(request)).getCodeName("CO", "907", mmbrVO.getStateFlag()));
		return mmbrVO;		
	}

	/**
	 * Locks on the login map while dropping the cached member record, which forces the next
	 * getCurrentCmntMmbr to reload it.
	 */
	public void removeCurrentCmntMmbr(Map loginInfo, String cmntId) {
		synchronized (loginInfo) {
			loginInfo.remove(new StringBuilder(KEY_CMNT_MMBR).append(".").append(cmntId).toString());
		}
	}

	/**
	 * Pre-join checks, each throwing CmntLimitException with a message key. Each global switch
	 * comes from configuration and defaults to "Y", so a rule is skipped when that switch is
	 * configured "N". Sex and age apply unless either the community or the global flag is "N".
	 * Location, major, college and org apply only when the community flag is exactly "Y".
	 */
	public void checkCmntLimitPrevious(Map loginInfo, CmntLimitVO limitVO, ConnectionContext connCtxt) throws CmntLimitException {

		log.debug(new StringBuilder("limitVO=").append(limitVO.toString()).toString());

		// 카페가입제한공통설정값
		CmntLimitVO cafeLimitVO = new CmntLimitVO();
		cafeLimitVO.setLimitAge(Enview.getConfiguration().getString("cafe.reg.limitAge", "Y"));
		cafeLimitVO.setLimitSex(Enview.getConfiguration().getString("cafe.reg.limitSex", "Y"));
		cafeLimitVO.setLimitLoc(Enview.getConfiguration().getString("cafe.reg.limitLoc", "Y"));
		cafeLimitVO.setLimitMajor(Enview.getConfiguration().getString("cafe.reg.limitMajor", "Y"));
		cafeLimitVO.setLimitCllg(Enview.getConfiguration().getString("cafe.reg.limitCllg", "Y"));
		cafeLimitVO.setLimitOrg(Enview.getConfiguration().getString("cafe.reg.limitOrg", "Y"));
		
		log.debug(new StringBuilder("cafeLimitVO=").append(cafeLimitVO.toString()).toString());
		
		
		if (!"N".equals(limitVO.getLimitSex()) && !"N".equals(cafeLimitVO.getLimitSex())) {			
			String sexFlag = (String)loginInfo.get("sex_flag");
			log.debug(new StringBuilder("limitSex ").append(sexFlag).append(":").append(limitVO.getLimitSex()).toString());
			if (ValidateUtil.isEmpty(sexFlag)) {
				throw new CmntLimitException("cf.info.regFail.sexFlag.notExist");
			}
			// sexFlag 1:여, 0:남
			if ("0".equals(sexFlag) && !"M".equals(limitVO.getLimitSex()) || "1".equals(sexFlag) && !"F".equals(limitVO.getLimitSex())) {
				throw new CmntLimitException("cf.info.regFail.limitSex");
			}
		}

		if (!"N".equals(limitVO.getLimitAge()) && !"N".equals(cafeLimitVO.getLimitAge())) {
			String birthYyyy = (String)loginInfo.get("birth_yyyy");
			log.debug(new StringBuilder("limitAge ").append(birthYyyy)
					.append(":").append(limitVO.getAgeBgnYyyy()).append("~").append(limitVO.getAgeEndYyyy()).toString());
			
			if (ValidateUtil.isEmpty(birthYyyy)) {
				throw new CmntLimitException("cf.info.regFail.birthYyyy.notExist");
			}
			// Years compare as strings, which orders four-digit years correctly. For "A" with
			// begin "1990", birth "1990" or earlier is rejected and "1991" passes. "B" rejects
			// birth years at or after the begin year. "Y" rejects years outside the inclusive
			// begin–end range.
			if ("A".equals(limitVO.getLimitAge()) && birthYyyy.compareTo(limitVO.getAgeBgnYyyy()) <= 0) {
				throw new CmntLimitException("cf.info.regFail.limitAge.after");
			}
			if ("B".equals(limitVO.getLimitAge()) && birthYyyy.compareTo(limitVO.getAgeBgnYyyy()) >= 0) {
				throw new CmntLimitException("cf.info.regFail.limitAge.before");
			}
			if ("Y".equals(limitVO.getLimitAge()) && (birthYyyy.compareTo(limitVO.getAgeBgnYyyy()) < 0 || birthYyyy.compareTo(limitVO.getAgeEndYyyy()) > 0)) {
				throw new CmntLimitException("cf.info.regFail.limitAge.");
			}
		}

		if ("Y".equals(limitVO.getLimitLoc()) && !"N".equals(cafeLimitVO.getLimitLoc())) {
			String locCode = (String)loginInfo.get("loc_code");
			log.debug(new StringBuilder("limitLoc ").append(locCode).append(":").append(limitVO.getLocCode()).toString());
			if (ValidateUtil.isEmpty(locCode)) {
				throw new CmntLimitException("cf.info.regFail.locCode.notExist");
			}
			// A user whose location code equals the configured one is rejected. The major, college
			// and org checks below use the same equality test.
			if (locCode.equals(limitVO.getLocCode())) {
				throw new CmntLimitException("cf.info.regFail.limitCode");
			}
		}


		if ("Y".equals(limitVO.getLimitMajor()) && !"N".equals(cafeLimitVO.getLimitMajor())) {
			String majorCode = (String)loginInfo.get("major_code");
			log.debug(new StringBuilder("limitMajorCode ").append(majorCode).append(":").append(limitVO.getMajorCode()).toString());
			if (ValidateUtil.isEmpty(majorCode)) {
				throw new CmntLimitException("cf.info.regFail.majorCode.notExist");
			}
			if (majorCode.equals(limitVO.getMajorCode())) {
				throw new CmntLimitException("cf.info.regFail.limitMajor");
			}
		}

		if ("Y".equals(limitVO.getLimitCllg()) && !"N".equals(cafeLimitVO.getLimitCllg())) {
			String cllgCode = (String)loginInfo.get("cllg_code");
			log.debug(new StringBuilder("limitCollege ").append(cllgCode).append(":").append(limitVO.getCllgCode()).toString());
			if (ValidateUtil.isEmpty(cllgCode)) {
				throw new CmntLimitException("cf.info.regFail.cllgCode.notExist");
			}
			if (cllgCode.equals(limitVO.getCllgCode())) {
				throw new CmntLimitException("cf.info.regFail.limitCllg");
			}
		}

		if ("Y".equals(limitVO.getLimitOrg()) && !"N".equals(cafeLimitVO.getLimitOrg())) {
			String orgCode = (String)loginInfo.get("org_code");
			log.debug(new StringBuilder("limitOrg ").append(orgCode).append(":").append(limitVO.getOrgCode()).toString());
			if (ValidateUtil.isEmpty(orgCode)) {
				throw new CmntLimitException("cf.info.regFail.orgCode.notExist");
			}
			if (orgCode.equals(limitVO.getOrgCode())) {
				throw new CmntLimitException("cf.info.regFail.limitOrg");
			}
		}

		// This check has no global switch. Joining is refused when the current time falls within
		// the deny begin and end dates, both ends inclusive.
		if ("Y".equals(limitVO.getLimitTerm())) {
			Date today = new Date(System.currentTimeMillis());			
			log.debug(new StringBuilder("limitTerm ").append(today).append(":").append(limitVO.getDenyBgnYmdPF()).append("~").append(limitVO.getDenyEndYmdPF()).toString());
			if (
				today.compareTo(limitVO.getDenyBgnYmd()) >= 0 && 
				today.compareTo(limitVO.getDenyEndYmd()) <= 0
			) {
				throw new CmntLimitException("cf.info.regFail.limitTerm");
			}
		}
	}	

	/**
	 * Post-submit checks. The quiz answer must be non-empty and match the stored answer exactly,
	 * case included.
	 */
	public void checkCmntLimitAfter(HomeForm homeForm, Map loginInfo, CmntLimitVO limitVO, ConnectionContext connCtxt) throws BaseException { 
				
		if ("Y".equals(limitVO.getLimitQuiz())) {
			String regQuizAnsw = homeForm.getRegQuizAnsw();
			if (ValidateUtil.isEmpty(regQuizAnsw) || !regQuizAnsw.equals(limitVO.getRegQuizAnsw())) {
				throw new CmntLimitException("cf.info.regFail.limitQuiz");
			}			
		}

		if ("Y".equals(limitVO.getLimitQstn())) {
			HomeDAO homeDAO = (HomeDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Home");
			// Question results are written through the caller's connection, so they commit or roll
			// back with the caller's transaction.
			homeDAO.setCmntRegQstnRslt(homeForm, loginInfo, limitVO, connCtxt);			
		}	
	}
	
	/**
	 * HTTP referer 헤더를 검사하여 절차위배 유무를 확인한다.  
	 * @param request
	 */
	public void checkReferer(HttpServletRequest request) throws BaseException {

		String ref = null;
		// A request with no referer header is rejected outright.
		if ((ref=request.getHeader("referer")) == null) {
			throw new BaseException("mm.error.invalid.referer");
		}
		// url 의 아귀가 맞지 않으면 잡는다. 
		String refHost;
		String refPath;
		try {
			URI refUri = new URI(ref);
			refHost = refUri.getHost();
			refPath = refUri.getRawPath();
		} catch (URISyntaxException e) {
			throw new BaseException("mm.error.invalid.referer");
		}
		// The referer host must equal the server name, ignoring case.
		if (refHost == null || !refHost.equalsIgnoreCase(request.getServerName())) {
			throw new BaseException("mm.error.invalid.referer");
		}
		String contextPath = request.getContextPath();
		// The path must be the context path itself or lie beneath it. With context "/cafe",
		// "/cafe" and "/cafe/home" pass, while "/cafeX/home" fails because of the trailing slash
		// test.
		if (refPath == null || !(refPath.equals(contextPath) || refPath.startsWith(contextPath + "/"))) {
			throw new BaseException("mm.error.invalid.referer");
		}
	}

	/**
	 * 입력된 문자열을 기형적용어인지 체크한다.
	 * @param cntt
	 * @return 금지어 목록에 있으면 true
	 * @throws BaseException
	 */
	public boolean checkBadCntt(String cntt) throws BaseException {
		boolean isBad = false;

		// Only an exact, whole-string match against the cached banned set counts; a banned word
		// inside longer text is not matched.
		Set badSet = cacheMngr.getBadCntt();

		if (badSet.contains(cntt)) {
			isBad = true;
		}

		return isBad;		
	}
	
	
	/**
     * 로그인 카페 게시판 권한정보을 지운다.
     * @param loginInfo
     * @param cmntId
     */
    public void removeCurrentCafeBoardPmsnMap(Map loginInfo, String cmntId) {
    	// Holds the login map's lock while removing the board-permission map entry, for the same
    	// reason as removeCurrentCmntMmbr.
    	synchronized (loginInfo) {
    		loginInfo.remove(com.nortedor.enboard.security.SecurityMngr.KEY_BOARD_PMSN_MAP);
    		Map boardPmsnMap  = (Map)loginInfo.get(com.nortedor.enboard.security.SecurityMngr.KEY_BOARD_PMSN_MAP);
    		if (boardPmsnMap == null) {
    			return;
    		}
    		Iterator<String> boardIds = boardPmsnMap.keySet().iterator();
			while( boardIds.hasNext() ) {
				String boardId = boardIds.next(); 
				if (boardId.startsWith(cmntId)) {
					boardIds.remove();
				}
			}
		}
    	
    }
	
	/**
	 * The null guard covers a connection constructor that threw before connCtxt was assigned;
	 * release follows the same rule.
	 */
	private void rollback(ConnectionContext connCtxt) {
		if (connCtxt != null) connCtxt.rollback(); 
	}
	private void release(ConnectionContext connCtxt) {
		if (connCtxt != null) connCtxt.release();
	}
	
}
