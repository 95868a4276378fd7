/*
 * Keeps community records, language lists, menu lists, dictionary entries and a banned-word set in
 * memory so repeated lookups skip the database. On a miss, a method opens a
 * ConnectionContextForRdbms, asks a DAO, stores the result, commits, and on failure rolls back and
 * rethrows, always releasing the connection. The outer `cache` map holds one inner HashMap per key
 * constant, built in the constructor, and each inner map is also the lock for writes to it.
 * getCommunity and getCmntByUrl fill both the ID and URL maps, and getCmntMenuList also indexes
 * each menu by menu ID, so getCmntMenuById finds a menu only after its list was loaded.
 * invalidateCache removes entries by cache key, by command code, or all at once.
 */
package com.nortedor.encola.common.cache;

import com.nortedor.enboard.dao.AdminDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.enboard.vo.CatebaseVO;
import com.nortedor.encola.cafe.dao.HomeDAO;
import com.nortedor.encola.common.dao.CommonDAO;
import com.nortedor.encola.common.vo.CmntMenuVO;
import com.nortedor.encola.common.vo.CommunityVO;
import com.nortedor.enview.Enview;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.ConnectionContextForRdbms;
import com.nortedor.enview.components.dao.DAOFactory;
import com.nortedor.enview.util.StringUtil;
import com.nortedor.enview.util.SystemUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.context.ServletContextAware;

/**
 * DB 정보를 메모리에 저장해 놓고 빈번하게 DB에 접속하는 횟수를 줄인다. 그리고 다중 접근이 가능하도록 동기화를 제공한다.
 * invalidate Cache 메시지에 대해서 처리할 수 있다.
 */
public class CacheMngr implements com.nortedor.enview.cache.CacheMngr, ServletContextAware {

    /** Logging utility */
    private Log log = LogFactory.getLog(this.getClass());

    /** Data를 담는 객체들의 Map을 키값으로 접근하기 위한 키값 */
    public static final String COMMUNITY       = "communityMap";   // Key값은 커뮤니티ID
    /**
     * Maps a community URL to the same CommunityVO object stored under its ID in COMMUNITY, so the
     * two entries must be dropped together, as the CMD_UPD_COMMUNITY branch of invalidateCache
     * does.
     */
    public static final String CMNT_BY_URL     = "cmntByUrlMap";   // Key값은 커뮤니티URL
    public static final String CMNT_LANG_LIST  = "cmntLangListMap";// Key값은 커뮤니티ID

    /**
     * Unlike the other keys, this value is a HashSet put straight into `cache` by getBadCntt
     * rather than an inner map, so invalidateCache removes the entry instead of clearing it.
     */
    public static final String BAD_CNTT_SET   = "badCnttSet"; //Key값은 같음
    public static final String CATEBASE       = "catebaseMap";
    public static final String CMNT_MENU_LIST = "cmntMenuListMap";  //Key값은 커뮤니티ID
    /**
     * Holds lists loaded with menuKind "T", keyed by community ID, kept apart from the "M" lists
     * in CMNT_MENU_LIST.
     */
    public static final String CMNT_TTL_MENU_LIST = "cmntTtlMenuListMap";
    /**
     * Maps a menu ID, as a string, to its CmntMenuVO, filled from lists of both menu kinds.
     */
    public static final String CMNT_MENU      = "cmntMenuMap";

    // Invalidate Cache 메시지 코드
    public static final int CMD_UPD_COMMUNITY	 = 3;
    /**
     * Read from the "cmd" entry in invalidateCache(Map): 3 drops a community with its URL and
     * language entries, 4 drops both menu lists of a community and their menu-ID entries.
     */
    public static final int CMD_UPD_CMNT_MENU = 4;
    //가장상위의 커뮤니티 카테고리ID를 구할때 사용한다.
    private String topCmntCateId = "";

    /** Data 객체들을 저장하는 Map : Key [String]--- Value[HashMap]*/
    private Map cache = new HashMap();

    /** 커뮤니티체계 접근을 위한 DAO */
    private CommonDAO commonDAO;

    /** 홈 접근을 위한 DAO */
    private HomeDAO homeDAO;

    /**
     * Set through setServletContext and used only by getBadCntt, when no resource path is
     * configured.
     */
    private ServletContext servletCtxt;

    /**
     * Cache Manager 생성자.
     * Cache 정보를 담을 그릇을 생성한다. 하나의 객체라도 동시성을 고려하여 Data 객체들을
     * HashMap로 저장한다.
     *
     */
    public CacheMngr() {

        // 커뮤니티 관련 Cache 생성
        cache.put(COMMUNITY      , new HashMap());
        // The inner maps are created once here and never replaced; clearing empties them in place,
        // so each stays a stable lock object.
        cache.put(CMNT_BY_URL    , new HashMap());
        cache.put(CMNT_LANG_LIST , new HashMap());

        // 교정 관련 Cache 생성
        cache.put(CATEBASE       , new HashMap());

        cache.put(CMNT_MENU_LIST, new HashMap());
        cache.put(CMNT_TTL_MENU_LIST, new HashMap());
        cache.put(CMNT_MENU, new HashMap());

        // Both DAOs are fetched once by SPI name; getCatebase, getCateNm and getCmntMenuList fetch
        // their own DAO on each miss instead.
        commonDAO =
            (CommonDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.common.dao.spi.Common");

        homeDAO =
            (HomeDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Home");

    }


    /**
     * CmntVO 를 가져온다.
     *
     * @param cmntId Community ID
     * @return 특정 커뮤니티 정보
     */
    public CommunityVO getCommunity(String cmntId) throws BaseException {

        CommunityVO cmntVO;
        // Reads under the same inner-map lock used for writes. A null stored for a missing
        // community reads back as null, so it counts as a miss again.
        synchronized (cache.get(COMMUNITY)) {
            cmntVO = (CommunityVO)((Map)cache.get(COMMUNITY)).get(cmntId);
        }

        List cmntLangList;
        synchronized (cache.get(CMNT_LANG_LIST)) {
            cmntLangList  = (ArrayList)((Map)cache.get(CMNT_LANG_LIST)).get(cmntId);
        }

        ConnectionContext connCtxt = null;

        // One connection serves every load below and the theme lookup, and it is opened only when
        // at least one of the two pieces is missing.
        if (cmntVO == null || cmntLangList == null) {
            try {
                connCtxt = new ConnectionContextForRdbms(true);

                if (cmntVO == null) {
                    synchronized (cache.get(COMMUNITY)) {
                        // The DAO call runs while holding the COMMUNITY lock, so concurrent misses
                        // on any community wait for each other.
                        cmntVO = commonDAO.getCommunity(cmntId, connCtxt);
                        ((Map)cache.get(COMMUNITY)).put(cmntId, cmntVO);
                    }

                    // The URL index is filled only for a non-empty URL, so a community without one
                    // is found by ID alone.
                    if (cmntVO != null && !ValidateUtil.isEmpty(cmntVO.getCmntUrl())) {
                        synchronized (cache.get(CMNT_BY_URL)) {
                            ((Map)cache.get(CMNT_BY_URL)).put(cmntVO.getCmntUrl(), cmntVO);
                        }
                    }
                }

                if (cmntLangList == null) {
                    synchronized (cache.get(CMNT_LANG_LIST)) {
                        cmntLangList = commonDAO.getCmntLangList(cmntId, connCtxt);
                        ((Map)cache.get(CMNT_LANG_LIST)).put(cmntId, cmntLangList);
                    }
                }

                //홈꾸미기 설정
                if (cmntVO != null) {
                    // Runs whenever either piece was missing, so a cached VO gets its theme
                    // re-read when only its language list was absent; unlike getCmntByUrl, an
                    // empty theme is kept as is.
                    String theme = homeDAO.getCmntDecoPref(cmntVO.getCmntId(),"CF0801","theme", connCtxt);
                    cmntVO.setTheme(theme);
                }

                // Commits only after every read has succeeded; a failure in any step reaches the
                // catch blocks instead.
                connCtxt.commit();
            }
            catch(BaseException be) {
                rollback(connCtxt);
                throw be;
            }
            catch(Exception e) {
                // Non-BaseException failures are logged with their stack trace and rethrown as a
                // BaseException carrying only the message.
                rollback(connCtxt);
                log.error(e.getMessage(), e);
                throw new BaseException(e.getMessage());
            }
            finally {
             release(connCtxt);
            }
        }

        // The list is attached on every call to the cached VO, which is the same object handed to
        // every caller.
        if (cmntVO != null && cmntLangList != null) {
            cmntVO.setCmntLangList(cmntLangList);
        }

        return cmntVO;
    }

    /**
     * 커뮤니티 URL 로 CmntVO 를 가져온다.
     *
     * @param cmntUrl
     * @param cmntType
     * @return 특정 커뮤니티 정보
     */
    public CommunityVO getCmntByUrl(String cmntUrl, String cmntType)
        throws BaseException {

        // Defaults to using the URL cache.
        return getCmntByUrl(cmntUrl, cmntType, true);
    }


    /**
     * 커뮤니티 URL 로 CmntVO 를 가져온다.
     *
     * @param cmntUrl
     * @param cmntType
     * @param cached
     * @return 특정 커뮤니티 정보
     */
    public CommunityVO getCmntByUrl(String cmntUrl, String cmntType, boolean cached)
        throws BaseException {

        CommunityVO cmntVO = null;

        // With cached false the URL map is not read, so the database is always queried, yet the
        // result is still written back to both maps.
        if (cached) {
            cmntVO = (CommunityVO)((Map)cache.get(CMNT_BY_URL)).get(cmntUrl);
        }

        // Stays null on a cache hit, so a hit returns the VO with whatever language list it was
        // given earlier.
        List cmntLangList = null;

        ConnectionContext connCtxt = null;

        if (cmntVO == null) {
            try {
                connCtxt = new ConnectionContextForRdbms(true);

                synchronized (cache.get(CMNT_BY_URL)) {
                    // cmntType is passed to the DAO but is not part of the cache key, so a later
                    // call with another type and the same URL gets this entry.
                    cmntVO = commonDAO.getCmntByUrl(cmntUrl, cmntType, connCtxt);

                    ((Map)cache.get(CMNT_BY_URL)).put(cmntUrl, cmntVO);
                }

                // Also indexing by ID lets getCommunity reuse this object without a query.
                if (cmntVO != null) {
                    synchronized (cache.get(COMMUNITY)) {
                        ((Map)cache.get(COMMUNITY)).put(cmntVO.getCmntId(), cmntVO);
                    }

                    // With cached false the language list is reloaded as well, since the cached
                    // one is never looked at.
                    if (cached) {
                        cmntLangList  =
                            (ArrayList)((Map)cache.get(CMNT_LANG_LIST)).get(cmntVO.getCmntId());
                    }

                    if (cmntLangList == null) {
                        synchronized (cache.get(CMNT_LANG_LIST)) {
                            cmntLangList = commonDAO.getCmntLangList(cmntVO.getCmntId(), connCtxt);
                            ((Map)cache.get(CMNT_LANG_LIST)).put(cmntVO.getCmntId(), cmntLangList);
                        }
                    }
                }

                //홈꾸미기 설정
                if (cmntVO != null) {
                    String theme = homeDAO.getCmntDecoPref(cmntVO.getCmntId(),"CF0801","theme", connCtxt);
                    // An empty or missing theme falls back to "basic".
                    if(StringUtil.isEmpty(theme))
                    	theme = "basic";
                    cmntVO.setTheme(theme);
                }

                connCtxt.commit();
            }
            catch(BaseException be) {
                rollback(connCtxt);
                throw be;
            }
            catch(Exception e) {
                rollback(connCtxt);
                log.error(e.getMessage(), e);
                throw new BaseException(e.getMessage());
            }
            finally {
                release(connCtxt);
            }
        }

        // cmntLangList is non-null only on the load path, so only a fresh load sets the list here.
        if (cmntVO != null && cmntLangList != null) {
            cmntVO.setCmntLangList(cmntLangList);
        }

        return cmntVO;
    }

    /**
     * 커뮤니티 지원 언어 리스트를 가져 온다.
     *
     * @param cmntId
     * @return 커뮤니티 지원 언어 리스트
     */
    public List getCmntLangList(String cmntId) throws BaseException {


        // Read without a lock; on a miss the load and put happen under the CMNT_LANG_LIST lock. A
        // null result is stored and reloaded on the next call.
        List cmntLangList  = (ArrayList)((Map)cache.get(CMNT_LANG_LIST)).get(cmntId);

        if (cmntLangList == null) {

            ConnectionContext connCtxt = null;

            try {
                connCtxt = new ConnectionContextForRdbms(true);

                synchronized (cache.get(CMNT_LANG_LIST)) {
                    cmntLangList = commonDAO.getCmntLangList(cmntId, connCtxt);

                    ((Map)cache.get(CMNT_LANG_LIST)).put(cmntId, cmntLangList);
                }

                connCtxt.commit();
            }
            catch(BaseException be) {
                rollback(connCtxt);
                throw be;
            }
            catch(Exception e) {
                rollback(connCtxt);
                log.error(e.getMessage(), e);
                throw new BaseException(e.getMessage());
            }
            finally {
                release(connCtxt);
            }
        }

        return cmntLangList;
    }


    /**
     * 최상위 카테고리 ID 를 가져온다.
     *
     * @return 최상위 카테고리 ID
     * @throws BaseException
     */
    public String getTopCmntCateId() throws BaseException {

        // The field starts as "", so the first call loads it; after a non-empty value is stored it
        // is never reloaded, since invalidateCache works only on `cache`, not this field.
        if (ValidateUtil.isEmpty(topCmntCateId)) {
            ConnectionContext connCtxt = null;

            try {
                connCtxt = new ConnectionContextForRdbms(true);
                topCmntCateId = String.valueOf(commonDAO.getTopCmntCateId(connCtxt));
                connCtxt.commit();
            }
            catch(BaseException be) {
                rollback(connCtxt);
                throw be;
            }
            catch(Exception e) {
                rollback(connCtxt);
                log.error(e.getMessage(), e);
                throw new BaseException(e.getMessage());
            }
            finally {
                release(connCtxt);
            }
        }

        return topCmntCateId;
    }

    /**
     * 교정을 걸러내기 위한 badCntt를 HashSet으로 가져온다.
     *
     * @return Set 불용어 집합
     * @throws BaseException
     */
    public Set getBadCntt() throws BaseException {

    	// The set is not created in the constructor; its absence from the cache is the signal to
    	// read the file. An empty set is not null, so it is returned as is; only removal of the
    	// entry makes this reload.
    	Set badCnttSet = (HashSet) cache.get(BAD_CNTT_SET);

    	if (badCnttSet == null) {

    		try {
                // The file path is built from the configured resource directory, or, when that is
                // not set, from the web app root plus cola/cafe/resource; that fallback needs
                // setServletContext to have run.
                String sep = System.getProperty("file.separator");

                String filePath = Enview.getConfiguration().getString("cafe.resource.path");
                String fileNm = "bad_cntt.txt";

                if(filePath==null){
	            	fileNm = servletCtxt.getRealPath("") + sep + "cola" + sep + "cafe" + sep + "resource" + sep + fileNm;
                }else{
                	fileNm = filePath + sep + fileNm;
                }

                File badCnttFile = new File(fileNm);

                // A missing or unreadable file raises a BaseException, which the catch below logs
                // and wraps again with its message.
                if (!badCnttFile.exists()) {
                    log.info("File is not exist::[" + badCnttFile.getPath() + "]");
                    throw new BaseException("eb.error.not.exist.file");
                }

                if (!badCnttFile.canRead()) {
                    log.info("File cant't be red::[" + badCnttFile.getPath() + "]");
                    throw new BaseException("eb.error.cant.read.file");
                }

                FileInputStream fis = new FileInputStream(badCnttFile);

                byte[] buf = new byte[1024];
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                StringBuffer sb = new StringBuffer();

                int len;
                // Copies the file in 1024-byte chunks; read returns -1 at end of file, which ends
                // the loop.
                while ((len = fis.read(buf, 0, buf.length)) > 0) {
                    bos.write(buf, 0, len);
                }

                fis.close();

                // The whole file is decoded and trimmed once before appending. For a file
                // "abc;def;\n" the result is "abc;def;", which yields the entries "abc" and
                // "def".
                sb.append(new String(bos.toByteArray(), "UTF-8").trim());

                // Tokens are not trimmed one by one, so "abc; def" yields "abc" and " def" with a
                // leading space; repeated words collapse into one entry, and an empty file gives
                // an empty set.
                badCnttSet = new HashSet();
                StringTokenizer stnz = new StringTokenizer(sb.toString(), ";");
                if(stnz.countTokens() > 0){
                	while(stnz.hasMoreTokens()){
                		badCnttSet.add(stnz.nextToken());
                	}
                }

                // Stored under the outer map's lock, the same lock invalidateCache holds when it
                // removes this entry.
                synchronized(cache) {
                    cache.put(BAD_CNTT_SET, badCnttSet);
                }
            }
    		catch(Exception e) {
    			log.error(e.getMessage(), e);
    			throw new BaseException(e.getMessage());
    		}
    	} // end if badCnttSet == null

    	return badCnttSet;
    }

    /**
     * badCntt를 String 으로 가져온다.
     *
     * @return String badCntt
     * @throws BaseException
     */
    public String getBadCnttString() throws BaseException {

    	// Starts empty so that an empty set returns "".
    	String badCntt = "";

    	try {
    		Set badCnttSet = (HashSet)this.getBadCntt();
    		Iterator it = badCnttSet.iterator();
    		while(it.hasNext()){
    			// Follows HashSet iteration order, not the order in the file; each word gets a
    			// trailing ";".
    			badCntt += (String)it.next()+";";
    		}

    		// 마지막 구분자 제거
    		if (badCntt.length() > 0) {
    			// Drops the final separator: {"abc","def"} builds "abc;def;", which becomes
    			// "abc;def" (order may vary).
    			badCntt = badCntt.substring(0, badCntt.length()-1);
    		}

        }
    	catch(BaseException be) {
            // BaseException from getBadCntt passes through unchanged; anything else is wrapped
            // with its message.
            throw be;
        }
    	catch(Exception e) {
    		throw new BaseException(e.getMessage());
    	}

    	return badCntt;
    }


    /**
     * 교정 기본 사전 정보를 가져온다.
     *
     * @param cateId Key Cateid
     * @return CatebaseVO 사전VO
     * @throws BaseException
     */

    public CatebaseVO getCatebase(String cateId, String langKnd) throws BaseException {
        // Keyed by cateId alone; langKnd goes only to the first load, and later calls for other
        // languages reuse that entry.
        CatebaseVO cbVO = (CatebaseVO)((Map)cache.get(CATEBASE)).get(cateId);

        if (cbVO == null) {
            ConnectionContext connCtxt = null;
            AdminDAO adminDAO = null;

            adminDAO =
                (AdminDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");

            try {
                connCtxt = new ConnectionContextForRdbms(true);
                // The query runs outside the lock; only the put is guarded, so two concurrent
                // misses may both query and the later put wins.
                cbVO = adminDAO.getCatebase(cateId, langKnd, connCtxt);
                synchronized (cache.get(CATEBASE)) {
                    ((Map)cache.get(CATEBASE)).put(cateId, cbVO);
                }

                connCtxt.commit();
            }
            catch(BaseException be) {
                rollback(connCtxt);
                throw be;
            }
            catch(Exception e) {
                rollback(connCtxt);
                log.error(e.getMessage(), e);
                throw new BaseException(e.getMessage());
            }
            finally {
                release(connCtxt);
            }
        }

        if (cbVO != null) {
            // Sets the language on the shared cached VO, so the value from the latest call is what
            // every holder of this object sees.
            cbVO.setLangKnd(langKnd);
        }

        return cbVO;
    }

    /**
     * 사전 이름을 가져온다.
     *
     * @param cateId
     * @param langKnd
     * @return 사전 이름
     * @throws BaseException
     */

    public String getCateNm(String cateId, String langKnd) throws BaseException {
        // Shares the CATEBASE entries with getCatebase, so a VO loaded by either method serves
        // both.
        CatebaseVO cbVO = (CatebaseVO)((Map)cache.get(CATEBASE)).get(cateId);

        if (cbVO == null) {
            ConnectionContext connCtxt = null;
            AdminDAO adminDAO = null;

            adminDAO =
                (AdminDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");

            try {
                connCtxt = new ConnectionContextForRdbms(true);
                cbVO = adminDAO.getCatebase(cateId, langKnd, connCtxt);
                synchronized (cache.get(CATEBASE)) {
                    ((Map)cache.get(CATEBASE)).put(cateId, cbVO);
                }

                connCtxt.commit();
            }
            catch(BaseException be) {
                rollback(connCtxt);
                throw be;
            }
            catch(Exception e) {
                rollback(connCtxt);
                log.error(e.getMessage(), e);
                throw new BaseException(e.getMessage());
            }
            finally {
                release(connCtxt);
            }
        }

        // The requested language is set on the shared VO before its name is read.
        cbVO.setLangKnd(langKnd);
        return cbVO.getCateNm();
    }

 /**
    * 커뮤니티에서 사용하는 메뉴 리스트를 가져온다.
    * 최초 조회시 DB에서 읽어오지만 이후 Cache 에서 읽어온다.
    * action 을 수정할 경우 cache 갱신이 필요하다.
    * @param cmntId
    * @param menuKind 커뮤니티에서 사용하는 메뉴 종류
    * @return List 메뉴 리스트
    * @throws BaseException
    */
   public List getCmntMenuList(String cmntId, String menuKind, String langKnd) throws BaseException {
    List cmntMenuList = null;

    // "M" reads the general menu map and "T" the title menu map; any other kind leaves the list
    // null and goes to the load path.
    if("M".equals(menuKind))
	 cmntMenuList = (ArrayList)((Map)cache.get(CMNT_MENU_LIST)).get(cmntId);
    else if("T".equals(menuKind))
    cmntMenuList = (ArrayList)((Map)cache.get(CMNT_TTL_MENU_LIST)).get(cmntId);

    if (cmntMenuList == null) {

     ConnectionContext connCtxt = null;
     // This local DAO hides the field of the same name, so the menu load uses a freshly fetched
     // instance.
     CommonDAO commonDAO = null;

     commonDAO =
         (CommonDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.common.dao.spi.Common");

     try {
         connCtxt = new ConnectionContextForRdbms(true);
         if("M".equals(menuKind)){
          synchronized (cache.get(CMNT_MENU_LIST)) {
              cmntMenuList = commonDAO.getCmntMenuList(cmntId, menuKind, connCtxt);
              ((Map)cache.get(CMNT_MENU_LIST)).put(cmntId, cmntMenuList);
          }
         }else if("T".equals(menuKind)){
          synchronized (cache.get(CMNT_TTL_MENU_LIST)) {
              cmntMenuList = commonDAO.getCmntMenuList(cmntId, menuKind, connCtxt);
              ((Map)cache.get(CMNT_TTL_MENU_LIST)).put(cmntId, cmntMenuList);
          }
         }

         // Every menu of the loaded list is indexed by String.valueOf of its menu ID, so a menu
         // with ID 12 is stored under "12" for getCmntMenuById.
         synchronized (cache.get(CMNT_MENU)) {
             Map cmntMenuMap = (HashMap)cache.get(CMNT_MENU);
             for(Iterator it = cmntMenuList.iterator();it.hasNext();){
            	 CmntMenuVO cmVO = (CmntMenuVO)it.next();
            	 cmntMenuMap.put(String.valueOf(cmVO.getMenuId()), cmVO);
             }
         }

         connCtxt.commit();
     }
     catch(BaseException be) {
         rollback(connCtxt);
         throw be;
     }
     catch(Exception e) {
         rollback(connCtxt);
         log.error(e.getMessage(), e);
         throw new BaseException(e.getMessage());
     }
     finally {
         release(connCtxt);
     }
    }

    // Sets langKnd on each cached menu VO on every call, changing the objects shared with other
    // callers.
    for(Iterator it = cmntMenuList.iterator();it.hasNext();){
    	CmntMenuVO cmntMenuVO = (CmntMenuVO)it.next();
    	cmntMenuVO.setLangKnd(langKnd);
    }

    return cmntMenuList;
   }

   public CmntMenuVO getCmntMenuById(String menuId, String langKnd){
	   // Reads only; it never loads from the database, so it returns null until getCmntMenuList
	   // has loaded a list holding this menu ID.
	   CmntMenuVO cmVO = (CmntMenuVO) ((Map)cache.get(CMNT_MENU)).get(menuId);
	   if(cmVO!=null) cmVO.setLangKnd(langKnd);
	   return cmVO;
   }


    /**
     * 키 이름으로 캐시를 갱신한다.
     *
     * @param key 캐쉬 키 이름
     */
    public void reset(String key) {
        Map cmd = new HashMap();
        // Sends the same action code that getInvalidateOneCode returns, together with the cache
        // key name.
        cmd.put("action", String.valueOf(301024));
        cmd.put("key", key);

        SystemUtil
            .getInstance()
            .execute(cmd);
    }
    /**
     * command 를 받아 이를 셋팅하고 System Util 을 부른다.
     *
     * @param cmd
     */
    public void reset(Map cmd) {
        // Overwrites any "action" already in the caller's map.
        cmd.put("action", String.valueOf(301024));
        SystemUtil
            .getInstance()
            .execute(cmd);
    }

    /**
     * 캐쉬를 갱신한다.
     * Command 에 따라 지정된 해당 Cache 만 갱신한다.
     *
     * @param cmdMap 명령 map
     */
    public void invalidateCache(Map cmdMap) {
        // 캐쉬 이름으로 갱신하는 경우
        if (cmdMap.get("key") != null) {
            String key = (String)cmdMap.get("key");
            // A HashMap entry is cleared in place so the inner map, used as a lock, stays the same
            // object; the HashSet entry is removed so getBadCntt reads the file again. An unknown
            // key matches neither branch and changes nothing.
            Object cacheOne = cache.get(key);
            if (cacheOne instanceof HashMap) {
                synchronized (cacheOne) {
                    ((HashMap)cacheOne).clear();
                }
            }
            else if (cacheOne instanceof HashSet) {
                synchronized (cache) {
                    cache.remove(key);
                }
            }
        }
        // Command 로 갱신하는 경우
        else {
            // Without a key, "cmd" must hold a numeric string; otherwise parseInt throws
            // NumberFormatException. Codes other than 3 and 4 match no case and change nothing.
            int cmd =  Integer.parseInt((String)cmdMap.get("cmd"));
            switch (cmd) {
            	case CMD_UPD_COMMUNITY :
            		String cmntId = (String)cmdMap.get("cmntId");
            		Map cacheOne  = (HashMap)cache.get(COMMUNITY);
            		CommunityVO cmntVO = null;
            		synchronized (cacheOne) {
            			// The removed VO supplies the URL to drop; if the community was not cached
            			// by ID, its URL entry stays.
            			cmntVO = (CommunityVO)cacheOne.remove(cmntId);
            		}
            		if (cmntVO != null) {
            			cacheOne = (HashMap)cache.get(CMNT_BY_URL);
            			synchronized (cacheOne) {
            				cacheOne.remove(cmntVO.getCmntUrl());
            			}
            		}
            		// The language list is removed whether or not the community itself was cached.
            		cacheOne = (HashMap)cache.get(CMNT_LANG_LIST);
            		synchronized (cacheOne) {
            			cacheOne.remove(cmntId);
            		}
            		break;
                case CMD_UPD_CMNT_MENU :
            	{
            		cmntId = (String)cmdMap.get("cmntId");

                   cacheOne  = (HashMap)cache.get(CMNT_MENU_LIST);//일반메뉴
                   List cmntMenuList = null;
                   synchronized (cacheOne) {
                    // Menu IDs are removed from CMNT_MENU only if this list was cached; menus
                    // indexed from a list already gone stay in CMNT_MENU.
                    cmntMenuList = (ArrayList)cacheOne.remove(cmntId);
                   }

                   if(cmntMenuList!=null && cmntMenuList.size() > 0){
                	  synchronized (cache.get(CMNT_MENU)) {
	                  Map cmntMenuMap = (HashMap)cache.get(CMNT_MENU);
	                  for(Iterator it = cmntMenuList.iterator();it.hasNext();){
	                 	 CmntMenuVO cmVO = (CmntMenuVO)it.next();
	                 	 cmntMenuMap.remove(String.valueOf(cmVO.getMenuId()));
	                  }
                	  }
                   }

                   // Repeats the same removal for the "T" lists, reusing cmntMenuList and the
                   // locals of the first half.
                   cacheOne  = (HashMap)cache.get(CMNT_TTL_MENU_LIST);//대분류,소분류
                   synchronized (cacheOne) {
                	   cmntMenuList = (ArrayList)cacheOne.remove(cmntId);
                   }
                   if(cmntMenuList!=null && cmntMenuList.size() > 0){
                	   synchronized (cache.get(CMNT_MENU)) {
		                  Map cmntMenuMap = (HashMap)cache.get(CMNT_MENU);
		                  for(Iterator it = cmntMenuList.iterator();it.hasNext();){
		                 	 CmntMenuVO cmVO = (CmntMenuVO)it.next();
		                 	 cmntMenuMap.remove(String.valueOf(cmVO.getMenuId()));
		                  }
                	   }
                   }
                   break;
            	}
            }
        }
    }

    /**
     * 캐쉬를 모두 지운다.
     *
     */
    public void invalidateCache() {
        // Holds the outer lock for the whole pass. Maps are cleared, collections such as the
        // banned-word set are removed through the iterator, which is the allowed way to remove
        // during iteration, and any other type throws. topCmntCateId is not reset.
        synchronized (cache) {
            Set keySet = cache.keySet();
            for (Iterator it = keySet.iterator(); it.hasNext(); ) {
                String key = (String)it.next();

                Object data = cache.get(key);

                if (data instanceof Map) {
                    ((Map)data).clear();
                }
                else if (data instanceof Collection) {
                    it.remove();
                }
                else {
                    throw new RuntimeException("Unknown type : "
                        + data.getClass().getName());
                }
            }
        }
    }

    /**
     * 캐쉬 초기화를 위한 동작번호를 얻는다.
     *
     * @return 동작번호
     */
    public int getInvalidateCode() {
        // Code for dropping every cache, as opposed to the single-key code below.
        return 1024;
    }

    /**
     * 캐쉬 키 이름으로 초기화를 위한 동작번호를 얻는다.
     *
     * @return 동작번호
     */
    public int getInvalidateOneCode() {
        // Matches the action value that both reset methods send.
        return 301024;
    }

    /**
     * connCtxt stays null when opening the connection failed, so the null check keeps the catch
     * blocks from throwing again.
     */
    private void rollback(ConnectionContext connCtxt) {
        if (connCtxt != null) {
            connCtxt.rollback();
        }
    }

    private void release(ConnectionContext connCtxt) {
        if (connCtxt != null) {
            connCtxt.release();
        }
    }
    /**
     * Called through ServletContextAware to supply the context that getBadCntt's path fallback
     * needs.
     */
    public void setServletContext(ServletContext value) {
         servletCtxt = value;
    }

}
