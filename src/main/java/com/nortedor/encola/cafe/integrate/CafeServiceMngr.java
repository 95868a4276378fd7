/*
 * Creates cafes, changes a cafe's URL, enrolls members with a grade, adds join questions, and
 * clears the cached cafe list for callers outside this package. Each method copies its arguments
 * into a HomeForm, SysopForm or ParamMap, fetches a DAO from DAOFactory by name, and hands the
 * database work to it. Methods that take a ConnectionContext never commit, so the caller owns that
 * transaction. The private regMmbr instead opens, commits and releases its own connection. The
 * create, URL-change, question and enrollment paths log success or failure and rethrow the
 * original exception unchanged.
 */
package com.nortedor.encola.cafe.integrate;

import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.enboard.vo.ParamMap;
import com.nortedor.encola.cafe.dao.HomeDAO;
import com.nortedor.encola.cafe.dao.SecurityDAO;
import com.nortedor.encola.cafe.dao.SysopDAO;
import com.nortedor.encola.cafe.form.HomeForm;
import com.nortedor.encola.cafe.form.SysopForm;
import com.nortedor.encola.cafe.security.SecurityMngr;
import com.nortedor.encola.common.cache.CacheMngr;
import com.nortedor.encola.common.vo.CmntRegQstnVO;
import com.nortedor.encola.common.vo.UserInfoVO;
import com.nortedor.enview.Enview;
import com.nortedor.enview.code.EnviewCodeManager;
import com.nortedor.enview.codebase.CodeBundle;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.ConnectionContextForRdbms;
import com.nortedor.enview.components.dao.DAOFactory;
import com.nortedor.enview.multiresource.EnviewMultiResourceManager;
import com.nortedor.enview.multiresource.MultiResourceBundle;

import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 카페 관련 외부 연동 기능을 제공하는 클래스 입니다.
 * 
 * <p>주 사용 용도</p>
 * <li> 카페 기본 설정과 가입 회원 설정 추가 </li>
 * <li> 카페 URL 수정 </li>
 * 
 */
public class CafeServiceMngr {
    
    private final Log logger = LogFactory.getLog(getClass());
    
    /**
     * Singleton
     */
    private static CafeServiceMngr m_singleton = null;
    /**
     * Lazily creates the single shared instance on the first call. The only instance fields are
     * the logger and this reference, so calls carry no state from one to the next.
     */
    public static CafeServiceMngr getInst() {
        if(m_singleton == null)
            m_singleton = new CafeServiceMngr();
        return m_singleton;
    }
    
    /**
     * 사용자가 카페를 만드는 함수입니다. 
     * <li>필수 항목과 금지어를 체크한 후 카페를 생성한다.
     * 
     * @param paramMap
     * @param connCtxt
     * @throws Exception
     */
    @SuppressWarnings({ "unchecked" })
    public void makeCafe(Map paramMap, ConnectionContext connCtxt) throws Exception {
    	
    	// Nothing is committed or rolled back here. On any failure the attempt is logged and the
    	// same exception is rethrown, which leaves the caller to roll back connCtxt.
    	try {
    	    
    	    /**
    	     * 1. make Home
    	     */
    		HomeForm homeForm = new HomeForm();
    		homeForm.setCmntUrl((String)paramMap.get("cmntUrl"));
    		homeForm.setCmntNm((String)paramMap.get("cmntNm"));
    		homeForm.setCmntIntro((String)paramMap.get("cmntIntro"));
    		homeForm.setOpenYn((String)paramMap.get("openYn"));
    		homeForm.setCateId((String)paramMap.get("cateId"));
    		homeForm.setCmntTag((String)paramMap.get("cmntTag"));
    		homeForm.setMakerId((String)paramMap.get("makerId"));
    		homeForm.setThemeNm((String)paramMap.get("themeNm"));
    		homeForm.setLangKnd((String)paramMap.get("langKnd"));
    		homeForm.setUpdUserId((String)paramMap.get("updUserId"));
    		homeForm.setCmntState((String)paramMap.get("cmntState"));
    		homeForm.setUploadPath( (String)paramMap.get("uploadPath"));

    		// Blank values get defaults: openYn becomes N, langKnd the portal.default.locale
    		// setting, and updUserId system. langKnd has to be resolved before the bundles below
    		// are fetched for that language.
    		if(ValidateUtil.isEmpty( homeForm.getOpenYn() ) )
    		    homeForm.setOpenYn("N");
    		if(ValidateUtil.isEmpty( homeForm.getLangKnd() ) )
    		    homeForm.setLangKnd( Enview.getConfiguration().getString("portal.default.locale") );
    		if(ValidateUtil.isEmpty( homeForm.getUpdUserId() ) )
    		    homeForm.setUpdUserId("system");
    		
    		// 번들 생성.
            MultiResourceBundle mrBun = EnviewMultiResourceManager.getInstance().getBundle(homeForm.getLangKnd());
            CodeBundle cdBun = EnviewCodeManager.getInstance().getBundle(homeForm.getLangKnd());
    		// The bundles are attached before validation because the bad-word errors below take
    		// their field labels from mrBun.
    		homeForm.setMRBun(mrBun);
    		homeForm.setCDBun(cdBun);
    		
            // 필수 항목 검사
            if (ValidateUtil.isEmpty(homeForm.getCmntNm())){
                // Required fields are checked in the order name, category, maker, so only the
                // first missing one is reported.
                throw new BaseException(("cf.cf.errors.cmntNm.required"));
            } else if(ValidateUtil.isEmpty( homeForm.getCateId() )){
                throw new BaseException(("cf.cf.errors.cateId.required"));
            } else if(ValidateUtil.isEmpty( homeForm.getMakerId() )){
                throw new BaseException(("cf.cf.errors.makerId.required"));
            }
            
            // 금지어 체크
            if(SecurityMngr.getInst().checkBadCntt(homeForm.getCmntNm())){
            	// The name is screened first, then the intro, then each tag. The first hit throws,
            	// with the field label and the offending text as the message arguments.
            	throw new BaseException(("eb.error.bad.cntt"), new String[] {mrBun.getMessage("cf.prop.community.cmntNm"), homeForm.getCmntNm()});
            } else if(SecurityMngr.getInst().checkBadCntt(homeForm.getCmntIntro())){
            	throw new BaseException(("eb.error.bad.cntt"), new String[] {mrBun.getMessage("cf.prop.cmntLang.cmntIntro"), homeForm.getCmntIntro()});
            }
            
            // Tags are comma separated. A null tag string becomes empty, so the loop runs zero
            // times. StringTokenizer skips empty pieces, so "cafe,,java" checks only cafe and
            // java.
            StringTokenizer stnz = new StringTokenizer(homeForm.getCmntTag() == null ? "" : homeForm.getCmntTag(), ",");
            String token = "";
            while(stnz.hasMoreTokens()) {
            	token = stnz.nextToken();
            	if(SecurityMngr.getInst().checkBadCntt(token)){
                	throw new BaseException(("eb.error.bad.cntt"), new String[] {mrBun.getMessage("cf.prop.cmntTag.tag"), token});
                }
            }
            
    		// 카페를 생성.
    		HomeDAO homeDAO = (HomeDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Home");
            // The URL is checked only after validation passes and before the insert, so a URL
            // already in use never reaches homeDAO.makeCafe.
            if(homeDAO.isExistCafeByUrl(homeForm.getCmntUrl(), connCtxt)) {
    			throw new BaseException(("cf.error.already.used.url"));
    		}
            
            // The DAO returns the new cafe's id, and that id links the optional join question to
            // this cafe.
            String cmntId = homeDAO.makeCafe(homeForm, connCtxt);
            
            // A join question is added only when cmntRegQstnCntt is neither null nor empty. Its
            // type is passed as given, even when absent.
            if(paramMap.get("cmntRegQstnCntt") == null || "".equals((String)paramMap.get("cmntRegQstnCntt"))){
            	//NOT ANYTHING.
            } else {
            	CmntRegQstnVO regQstnVO = new CmntRegQstnVO();
            	regQstnVO.setCmntId(cmntId);
            	regQstnVO.setQstnType((String)paramMap.get("cmntRegQstnType"));
            	regQstnVO.setContents((String)paramMap.get("cmntRegQstnCntt"));
            	// This runs on the same connCtxt, so the question belongs to the caller's
            	// transaction along with the cafe.
            	makeRegQstn(regQstnVO, connCtxt);
            }
            
            // Success is logged once the cafe and any question have been written, but nothing is
            // committed at this point.
            logger.info(new StringBuilder()
                            .append("SUCCESS TO MAKE CAFE, CAFE_URL=[")
                            .append(paramMap.get("cmntUrl"))
                            .append("]")
                            .toString());
            
        } catch (Exception e) {
        	logger.info(new StringBuilder()
                    .append("!!!FAIL TO MAKE CAFE, CAFE_URL=[")
                    .append(paramMap.get("cmntUrl"))
                    .append("]")
                    .toString());
        	throw e;
        } 
    }
    
    
    /**
     * 카페 url을 변경하는 함수입니다. 
     * 
     * @param paramMap
     * @param connCtxt
     * @throws Exception
     */
    public void changeCafeUrl(Map paramMap, ConnectionContext connCtxt) throws Exception {
    	
    	String cmntUrl   = (String)paramMap.get("cmntUrl");
    	String newUrl    = (String)paramMap.get("newUrl");
    	String updUserId = (String)paramMap.get("updUserId");
    	
    	// Both the current and the new URL are required, checked in that order. A blank updUserId
    	// then falls back to system.
    	if (ValidateUtil.isEmpty(cmntUrl)) {
            throw new BaseException(("cf.cf.errors.cmntUrl.required"));
        } else if(ValidateUtil.isEmpty(newUrl)) {
            throw new BaseException(("cf.cf.errors.newUrl.required"));
        }
    	
    	if(ValidateUtil.isEmpty(updUserId))
    	    updUserId = "system";
       
        try {
            
    		HomeDAO homeDAO = (HomeDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Home");
            // The rename runs on the caller's connection and is not committed here.
            homeDAO.changeCafeUrl(cmntUrl, newUrl, updUserId, connCtxt);            
            
            logger.info(new StringBuilder()
                            .append("SUCCESS TO CHANGE CAFE's URL, FROM=[")
                            .append(cmntUrl)
                            .append("] TO=[")
                            .append(newUrl)
                            .append("]")
                            .toString());
            
        } catch (Exception e) {
        	logger.info(new StringBuilder()
                    .append("!!!FAIL TO CHANGE CAFE's URL, FROM=[")
                    .append(cmntUrl)
                    .append("] TO=[")
                    .append(newUrl)
                    .append("]")
                    .toString());
        	throw e;
        } 
    }
    
    
    /**
     * Cafe 주소록에 등록된 회원들을 카폐 회원으로 등록한다. 
     * @param cmntUrl
     * @param mmbrGrd
     * @param connCtxt
     */
    public void regMmbr(String cmntUrl, String mmbrGrd, ConnectionContext connCtxt) throws Exception {
        // Declared outside the try so the failure log can name the user being processed when the
        // error struck. It stays null if the failure comes before the loop.
        String userId = null;
        
        // A null or empty grade defaults to C.
        if(mmbrGrd == null || "".equals(mmbrGrd)) {
            mmbrGrd = "C";
        }

        try {
            SecurityDAO secDAO = (SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
            HomeDAO homeDAO = (HomeDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Home");
            // The cafe id is looked up once from the URL and used for both the membership rows and
            // the grade rows.
            String cmntId = homeDAO.getCmntIdFromUrl(cmntUrl, connCtxt);
                    
            // One HomeForm is reused for every user. Only userId and userNick change on each pass;
            // the cafe id, act, state flag and grade stay fixed.
            HomeForm homeForm = new HomeForm();
            homeForm.setCmntId(cmntId);
            homeForm.setAct("reg");
            homeForm.setStateFlag("20");
            homeForm.setMmbrGrd(mmbrGrd);
                                
            // Target members are read by cafe URL. Each one is then enrolled and graded in two DAO
            // calls.
            List<UserInfoVO> userInfoList = homeDAO.getRegTargetMmbrList(cmntUrl, connCtxt);
            logger.info(new StringBuilder().append("FETCHED ").append(userInfoList.size()).append("USERS , CAFE_URL=[").append(cmntUrl).append("]").toString());
                
            // A failure on any user stops the loop and rethrows. Users handled earlier stay
            // written on connCtxt until the caller commits or rolls back.
            for(UserInfoVO userInfo : userInfoList) {
                userId = userInfo.getUserId();
                homeForm.setUserId(userInfo.getUserId());
                homeForm.setUserNick(userInfo.getUserName());
                            
                /** 카페 회원으로 가입시킨다. */
                homeDAO.setCmntMmbr(homeForm, connCtxt);
                            
                logger.info(new StringBuilder().append("SUCCESS TO REG CAFE MEMBER, CAFE_URL=[").append(cmntUrl).append("], USER_ID=[").append(userId).append("]").toString());
        
                ParamMap paramMap = new ParamMap();
                // The grade row is inserted with cmd ins, using the same cafe id, user and grade
                // as the membership row.
                paramMap.putString("cmd", "ins");
                paramMap.putString("cmntId", cmntId);
                paramMap.putString("userId", userId);
                paramMap.putString("grade", mmbrGrd);
                secDAO.setSecurityGradeUser(paramMap, connCtxt);
                logger.info(new StringBuilder().append("SUCCESS TO REG CAFE GRADE, CAFE_ID=[").append(cmntId).append("], CAFE_URL=[").append(cmntUrl).append("], USER_ID=[").append(userId).append("], GRADE=[D]").toString());
            }
        } catch (Exception e) {
        	logger.info(new StringBuilder().append("!!!FAIL TO REG CAFE MEMBER, CAFE_URL=[").append(cmntUrl).append("], USER_ID=[").append(userId).append("]").toString());
        	throw e;
        }
    }
    
    /**
     * Wraps the arguments in a UserInfoVO and runs the self-contained private regMmbr. Unlike the
     * list-based regMmbr, this path applies no default grade.
     */
    public void regMmbr(String userId, String userNick, String cmntUrl, String mmbrGrd) throws Exception {
    	UserInfoVO user = new UserInfoVO();
    	user.setUserId(userId);
    	user.setUserName(userNick);
    	user.setCmntUrl(cmntUrl);
    	user.setCmntMmbrGrd(mmbrGrd);
    	
    	regMmbr(user);
    }
    
    @SuppressWarnings("unchecked")
	public void regMmbr(Map paramMap) throws Exception {
    	UserInfoVO user = new UserInfoVO();
    	user.setUserId((String)paramMap.get("userId"));
    	user.setUserName((String)paramMap.get("userNick"));
    	user.setCmntUrl((String)paramMap.get("cmntUrl"));
    	user.setCmntMmbrGrd((String)paramMap.get("mmbrGrd"));
    	
    	regMmbr(user);
    }
        
    /**
     * Enrolls one user and sets the grade on a connection of its own, committing both writes
     * together. On any failure both writes are rolled back and the exception is rethrown. The
     * connection is released in finally on every path.
     */
    private void regMmbr(UserInfoVO user) throws Exception {
    	
    	String userId = user.getUserId();
    	String userNick = user.getUserName();
    	String cmntUrl = user.getCmntUrl();
    	String mmbrGrd = user.getCmntMmbrGrd();
    	
    	ConnectionContext connCtxt = null;
                
        try {
        	// The connection is created inside the try, so a failing constructor leaves connCtxt
        	// null, which rollback and release both tolerate.
        	connCtxt = new ConnectionContextForRdbms( true ); 
        	
            SecurityDAO secDAO = (SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
            HomeDAO homeDAO = (HomeDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Home");
            String cmntId = homeDAO.getCmntIdFromUrl(cmntUrl, connCtxt);
                    
            HomeForm homeForm = new HomeForm();
            homeForm.setCmntId(cmntId);
            homeForm.setAct("reg");
            homeForm.setStateFlag("20");
            homeForm.setMmbrGrd(mmbrGrd);
            homeForm.setUserId(userId);
            homeForm.setUserNick(userNick);
                           
            /** 카페 회원으로 가입시킨다. */
            homeDAO.setCmntMmbr(homeForm, connCtxt);
                            
            logger.info(new StringBuilder().append("SUCCESS TO REG CAFE MEMBER, CAFE_URL=[").append(cmntUrl).append("], USER_ID=[").append(userId).append("]").toString());
    
            ParamMap paramMap = new ParamMap();
            paramMap.putString("cmd", "ins");
            paramMap.putString("cmntId", cmntId);
            paramMap.putString("userId", userId);
            paramMap.putString("grade", mmbrGrd);
            secDAO.setSecurityGradeUser(paramMap, connCtxt);
            logger.info(new StringBuilder().append("SUCCESS TO REG CAFE GRADE, CAFE_ID=[").append(cmntId).append("], CAFE_URL=[").append(cmntUrl).append("], USER_ID=[").append(userId).append("], GRADE=[D]").toString());
            
            // The commit comes only after both the membership write and the grade write have
            // succeeded.
            connCtxt.commit();
            
        } catch (Exception e) {
        	logger.info(new StringBuilder().append("!!!FAIL TO REG CAFE MEMBER, CAFE_URL=[").append(cmntUrl).append("], USER_ID=[").append(userId).append("]").toString());
        	rollback(connCtxt);
        	throw e;
        } finally {
            release(connCtxt);
        }
    }
    
    /**
     * Writes the join question and then the join-limit settings on the caller's connection,
     * without committing.
     */
    public void makeRegQstn(CmntRegQstnVO regQstnVO, ConnectionContext connCtxt) throws Exception {
    	try {
    	
    	SysopDAO sysopDAO = (SysopDAO) DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Sysop");
        SysopForm opForm = new SysopForm();
        opForm.setCmd("ins");
        opForm.setCmntId(regQstnVO.getCmntId());
        opForm.setQstnType(regQstnVO.getQstnType());
        opForm.setQstnCntt(regQstnVO.getContents());
        
        // 가입 질문을 등록하고, 가입 질문 제한을 함께 설정한다.
        sysopDAO.setCmntRegQstn(opForm,connCtxt); 
        // Reusing opForm carries the cafe id and question fields into setCmntLimit. The limit
        // values are fixed strings and are not taken from regQstnVO.
        opForm.setLimitYns("NNNNNNNNY");
        opForm.setLimitQstn("Y");
        sysopDAO.setCmntLimit(opForm,connCtxt); 
        
        logger.info(new StringBuilder().append("SUCCESS TO MAKE REG QSTN, CAFE_ID=[").append(regQstnVO.getCmntId()).append("], QSTN_TYPE=[").append(regQstnVO.getQstnType()).append("], QSTN_CONTENTS=[").append(regQstnVO.getContents()).append("]").toString());
        } catch (Exception e) {
        	logger.info(new StringBuilder().append("!!!FAIL TO MAKE REG QSTN, CAFE_ID=[").append(regQstnVO.getCmntId()).append("], QSTN_TYPE=[").append(regQstnVO.getQstnType()).append("], QSTN_CONTENTS=[").append(regQstnVO.getContents()).append("]").toString());
        	throw e;
        }
    }
    
    /**
     * 카페 목록 캐시를 초기화한다.
     */
    public void updateCafeCache() {        
        // Resets the communityMap region of the CacheMngr component. makeCafe and changeCafeUrl do
        // not call this themselves, so a caller that needs the cached list to reflect a change
        // must call it.
        CacheMngr cacheMngr = (CacheMngr)Enview.getComponentManager().getComponent(CacheMngr.class.getName());
        cacheMngr.reset("communityMap");
    }
    
	/**
	 * Returns a new connection that the caller must commit or roll back and then release, for
	 * example through rollback and release below.
	 */
	public ConnectionContext getConnectionContext() throws Exception {
        return new ConnectionContextForRdbms( true );
    }
    
    protected void rollback(ConnectionContext connCtxt) {
        // Null-guarded because a failure may come before the connection was ever created.
        if (connCtxt != null) {
            connCtxt.rollback();
        }
    }
    
    protected void release(ConnectionContext connCtxt) {
        if (connCtxt != null) {
            connCtxt.release();
        }
    }
}
