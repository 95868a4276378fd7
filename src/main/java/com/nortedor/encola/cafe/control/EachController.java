/*
 * Spring MVC handlers here render the frames of one cafe (title, gate, info, menu, search, add-on
 * and content frames) and serve the member actions of joining, editing a profile, resigning and
 * cancelling a join. Each frame handler resolves the cafe from the request URL through the shared
 * cache, loads the current member and fills a model map. It returns a view named
 * each/skin/<skin>/<frame> and puts decoration preferences into the request attribute decoPrefs
 * through getDecoPrefs or getCmntDecoPrefs, each of which opens its own connection. Handlers that
 * touch the database open a ConnectionContextForRdbms, roll back on exceptions and release it in
 * finally. After committing, the JSON actions drop per-user member and board permission entries
 * from the login info and ask the cache to reset the community.
 */
package com.nortedor.encola.cafe.control;

import com.nortedor.enboard.dao.AdminDAO;
import com.nortedor.enboard.dao.BoardDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.form.BoardSttForm;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.enboard.vo.BoardVO;
import com.nortedor.enboard.vo.CatebaseVO;
import com.nortedor.enboard.vo.ParamMap;
import com.nortedor.enboard.vo.SecPmsnVO;
import com.nortedor.encola.cafe.dao.HomeDAO;
import com.nortedor.encola.cafe.dao.SecurityDAO;
import com.nortedor.encola.cafe.dao.SysopDAO;
import com.nortedor.encola.cafe.form.EachForm;
import com.nortedor.encola.cafe.form.HomeForm;
import com.nortedor.encola.cafe.form.SysopForm;
import com.nortedor.encola.cafe.security.SecurityMngr;
import com.nortedor.encola.common.cache.CacheMngr;
import com.nortedor.encola.common.dao.CommonDAO;
import com.nortedor.encola.common.exception.CafeException;
import com.nortedor.encola.common.exception.CmntLimitException;
import com.nortedor.encola.common.vo.CmntLangVO;
import com.nortedor.encola.common.vo.CmntLimitVO;
import com.nortedor.encola.common.vo.CmntMenuVO;
import com.nortedor.encola.common.vo.CmntMmbrVO;
import com.nortedor.encola.common.vo.CommunityVO;
import com.nortedor.enview.Enview;
import com.nortedor.enview.codebase.CodeBundle;
import com.nortedor.enview.codebase.impl.CodebaseImpl;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.ConnectionContextForRdbms;
import com.nortedor.enview.components.dao.DAOFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * The four DAOs below are instance fields; cacheMngr, ebCacheMngr and helpers such as getCafeUrl,
 * getLocale, rollback, release and the JSON writers are not declared here and come from
 * CafeBaseController.
 */
public class EachController extends CafeBaseController {
	
	/**
	 * Constant names serve as decoration type codes: toString() yields the name, so CF0802 becomes
	 * "CF0802", which is passed as decoType to the DAOs. getCmntDecoPrefs and the CF1102 lookups
	 * in cntt spell their codes as string literals, so renaming a constant does not change those
	 * queries.
	 */
	@SuppressWarnings("unused")
	private enum DECO_TYPE {
		CF0101, CF0102, CF0103, CF0104, CF0105, CF0106, CF0107, //카페 테마 폰트(101), 배경/색(102), 로고/이미지(103), 치장용 이미지(104), 카테고리(105), 메인공지(106), 초기페이지(107)
		CF0201, //카페 소개글
		CF0301,  //카페 현황
		CF0302,  //카페 현황 스태프 설정
		CF0401, CF0402, //게시판 관리 좌측(401),  상단(402)
		CF0501,  //글 보기 좌측
		CF0601,  //검색 CF0501과 함께 쓰일 수 있음. CF0501의 아래에 폼이 붙을 수 있논 것.
		CF0701,  //게시판별 꾸미기 (해당 게시판이 활성화 된 경우 우선함.) 공통 치장 부분은 CF0401 참조
		CF0801, CF0802, //초기 페이지 배경 이미지.(801)  카페 타이틀 내용 좌여백 이미지 (802)
		CF0901,  //메인 공지글 체크의 경우...
		CF1001,  //글 보기 페이지 (발콘) . 게시판별 꾸미기 중에 체크 되어진 경우..
		CF1101  //메인 프레임 좌측 메뉴..(마스크), 카페용 프리미엄 게시판 관련
	}

	/**
	 * Each DAO is fetched from the DAOFactory singleton by its implementation key when the
	 * controller object is built, and the same DAO object then serves every call on this instance.
	 */
	HomeDAO homeDAO = (HomeDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Home");
    SysopDAO sysopDAO = (SysopDAO) DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Sysop");
    SecurityDAO secDAO = (SecurityDAO) DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
    CommonDAO commonDAO = (CommonDAO) DAOFactory.getInst().getDAO("com.nortedor.encola.common.dao.spi.Common");

	/* 카페 타이틀/테마 프레임 */
	public ModelAndView title(HttpServletRequest request, HttpServletResponse response, EachForm eachForm) throws CafeException {
		// The title frame binds the cafe, the current member and the "T" menu list for the request
		// locale, then adds the theme decoration (CF0101 to CF0107) and the CF0802 list as request
		// attributes. A failure while loading the cafe or member returns the base error view
		// instead of the title.
		Map model = new HashMap();
		model.put("eachForm", eachForm);
		CommunityVO cmntVO = null;
		CmntMmbrVO mmbrVO = null;
		String cafeUrl = getCafeUrl(request);
		String langKnd = getLocale(request);
		
		try {
            //현재 카페 및 소속 정보 준비 및 모델 바인딩
            cmntVO = cacheMngr.getCmntByUrl(cafeUrl, "CF");
            setCmntDescription(cmntVO, request);
            mmbrVO = SecurityMngr.getInst().getCurrentCmntMmbr(cmntVO, request);
            model.put("cmntVO", cmntVO);
            model.put("mmbrVO", mmbrVO); 
            // "T" selects the menu set for the title frame; menu() and cntt() ask for "M" with the
            // same cafe id and locale.
            model.put("menuList", cacheMngr.getCmntMenuList(cmntVO.getCmntId(), "T", langKnd));
            
            setCafeConfiguration(model);

		} catch(Exception e) {
			return processExAndErrorViewReturn(request, response, e, eachForm);
		}
		
		// The view depends on the cafe's skin, e.g. skin "basic" gives each/skin/basic/cafeTitle.
		String viewName = new StringBuilder("each/skin/").append(cmntVO.getSkin()).append("/cafeTitle").toString();
		
		//치장데이타 처리..
		request.setAttribute("decoPrefs", getCmntDecoPrefs(request, response, cafeUrl));   //테마에 관련된 치장 데이타 리스트
		// Both decoration lookups run after the try on their own connections and swallow their own
		// errors, so a decoration failure yields an empty or partial list rather than the error
		// view.
		request.setAttribute("bgDecoPrefs", getDecoPrefs(request, response, cafeUrl, DECO_TYPE.CF0802.toString()));
		
        return new ModelAndView(viewName, model);
	}
	
	
//	카페테마/타이틀의 치장 정보 (로고 위치 등등) 설정 
	public List getCmntDecoPrefs(HttpServletRequest request, HttpServletResponse response, String cafeUrl)  throws CafeException {
		// Collects the cafe's theme decoration preferences for codes CF0101 through CF0107 in one
		// transaction and appends them in that code order, so font entries come first and
		// initial-page entries last. Errors are not propagated: the connection is rolled back and
		// decos is returned as it stands, which is empty when any query fails because all seven
		// queries run before the first addAll.
		CommunityVO cmntVO = null;
	    ConnectionContext connCtxt = null;
	    List decos = new ArrayList();
	    List CF0101 = null;
	    List CF0102 = null;
	    List CF0103 = null;
	    List CF0104 = null;
	    List CF0105 = null;
	    List CF0106 = null;
	    List CF0107 = null;

	    try
	    {
	      cmntVO = cacheMngr.getCmntByUrl(cafeUrl, "CF");
	      setCmntDescription(cmntVO, request);
	      
	      connCtxt = new ConnectionContextForRdbms(true);
	      cmntVO = cacheMngr.getCmntByUrl(cafeUrl, "CF");
	      setCmntDescription(cmntVO, request);
	      
	      CF0101 = this.sysopDAO.getCmntDecoPrefList(cmntVO.getCmntId(), "CF0101", connCtxt);
	      CF0102 = this.sysopDAO.getCmntDecoPrefList(cmntVO.getCmntId(), "CF0102", connCtxt);
	      CF0103 = this.sysopDAO.getCmntDecoPrefList(cmntVO.getCmntId(), "CF0103", connCtxt);
	      CF0104 = this.sysopDAO.getCmntDecoPrefList(cmntVO.getCmntId(), "CF0104", connCtxt);
	      CF0105 = this.sysopDAO.getCmntDecoPrefList(cmntVO.getCmntId(), "CF0105", connCtxt);
	      CF0106 = this.sysopDAO.getCmntDecoPrefList(cmntVO.getCmntId(), "CF0106", connCtxt);
	      CF0107 = this.sysopDAO.getCmntDecoPrefList(cmntVO.getCmntId(), "CF0107", connCtxt);
	      decos.addAll(CF0101);
	      decos.addAll(CF0102);
	      decos.addAll(CF0103);
	      decos.addAll(CF0104);
	      decos.addAll(CF0105);
	      decos.addAll(CF0106);
	      decos.addAll(CF0107);
	      
	      connCtxt.commit();
	    }
	    catch (Exception e) {
	      rollback(connCtxt);
	    } finally {
	    	release(connCtxt);
	      }
	    
		return decos;
	}
	
	
	/* 카페 초기 페이지/공지 프레임 */
	public ModelAndView gate(HttpServletRequest request, HttpServletResponse response, EachForm eachForm) throws CafeException {
		// The gate frame binds the cafe, member and the stored CF0201 "html" preference as
		// gateHtml, and adds the cafe notice list only when the form's view is "eachHome". Any
		// failure rolls back and returns the error view.
		Map model = new HashMap();
		model.put("eachForm", eachForm);
		CommunityVO cmntVO = null;
		CmntMmbrVO mmbrVO = null;
		String cafeUrl = getCafeUrl(request);
		ConnectionContext connCtxt = null;

		try {
			// The connection is opened before the cafe lookup, so a cache failure still reaches
			// rollback and release with a live context.
			connCtxt = new ConnectionContextForRdbms(true);

			//현재 카페 및 소속 정보 준비 및 모델 바인딩
            cmntVO = cacheMngr.getCmntByUrl(cafeUrl, "CF");
            setCmntDescription(cmntVO, request);
            mmbrVO = SecurityMngr.getInst().getCurrentCmntMmbr(cmntVO, request);
            model.put("cmntVO", cmntVO);
            model.put("mmbrVO", mmbrVO);

			//카페 초기페이지 내용(HTML)
			model.put("gateHtml", homeDAO.getCmntDecoPref(cmntVO.getCmntId(), "CF0201", "html", connCtxt));

			//Home 메뉴에서 접속한 경우 최근 공지글을 가져오자...
            if("eachHome".equals(eachForm.getView())) {
            	// getCafeNoticeList takes only the form and the connection, so the cafe URL and
            	// the request locale are copied onto eachForm first.
            	eachForm.setCafeUrl(cmntVO.getCmntUrl());
            	eachForm.setLangKnd(getLocale(request));
            	List noticeList = homeDAO.getCafeNoticeList(eachForm, connCtxt);
            	model.put("noticeList", noticeList);
            }
            
            setCafeConfiguration(model);
            
			connCtxt.commit();
		} catch (Exception e) {
			rollback(connCtxt);
			return processExAndErrorViewReturn(request, response, e, eachForm);
        } finally {
            release(connCtxt);
        }

		// cmntVO is set whenever this line is reached, because every failure in the try has
		// already returned the error view.
		return new ModelAndView(new StringBuilder("each/skin/").append(cmntVO.getSkin()).append("/cafeGate").toString(), model);
	}
	
	
	//해당 카페의 해당 치장 항목들 중 설정에 관한 정보 가져오기 
	public List getDecoPrefs(HttpServletRequest request, HttpServletResponse response, String cafeUrl, String decoType)  throws CafeException {
		// Returns the cafe's preference list for one decoration code, e.g. decoType "CF0301" loads
		// the info-frame entries. The community is resolved from cafeUrl; on any exception the
		// connection is rolled back and the initial empty list is returned, so callers such as
		// title, info and menu do not receive errors from these lookups. Callers needing several
		// codes call this once per code, each time on a new connection.
		CommunityVO cmntVO = null;
	    ConnectionContext connCtxt = null;
	    List decoPrefs = new ArrayList();

	    try
	    {
	      cmntVO = cacheMngr.getCmntByUrl(cafeUrl, "CF");
	      setCmntDescription(cmntVO, request);
	      
	      connCtxt = new ConnectionContextForRdbms(true);
	      cmntVO = cacheMngr.getCmntByUrl(cafeUrl, "CF");
	      setCmntDescription(cmntVO, request);
	      
	      decoPrefs = this.sysopDAO.getCmntDecoPrefList(cmntVO.getCmntId(), decoType, connCtxt);

	      connCtxt.commit();
	    }
	    catch (Exception e) {
	      rollback(connCtxt);
	    } finally {
	    	release(connCtxt);
	      }
	    
		return decoPrefs;
	}
	
	
	/* 카페 현황/소개 프레임 */
	public ModelAndView info(HttpServletRequest request, HttpServletResponse response, EachForm eachForm) throws CafeException {
		// The info frame shows visit and member counters freshly read from the database: the
		// community row is loaded by id and its today hits, total hits and member total are copied
		// onto the cmntVO obtained from the cache. If getCommunity returns null the cached
		// counters are shown unchanged. CF0301 decoration is added after the transaction ends.
		Map model = new HashMap();
		model.put("eachForm", eachForm);
		CommunityVO cmntVO = null;
		CmntMmbrVO mmbrVO = null;
		String cafeUrl = getCafeUrl(request);
		ConnectionContext connCtxt = null;
		
		try {
            //현재 카페 및 소속 정보 준비 및 모델 바인딩
            cmntVO = cacheMngr.getCmntByUrl(cafeUrl, "CF");
            setCmntDescription(cmntVO, request);
            mmbrVO = SecurityMngr.getInst().getCurrentCmntMmbr(cmntVO, request);
            
            connCtxt = new ConnectionContextForRdbms(true);
            
            //카페 방문/회원 현황을 최신 값으로 갱신
            CommunityVO commVO = commonDAO.getCommunity(cmntVO.getCmntId(), connCtxt);
    		if(commVO != null) {
    			// The explicit int cast narrows the value read from the row; by Java rules a value
    			// above Integer.MAX_VALUE would keep only its low 32 bits and wrap.
    			cmntVO.setHitToday((int) commVO.getHitToday());
    			cmntVO.setHitTot(commVO.getHitTot());
    			cmntVO.setMmbrTot(commVO.getMmbrTot());
    		}
            
            model.put("cmntVO", cmntVO);
            model.put("mmbrVO", mmbrVO);
            
            setCafeConfiguration(model);
			connCtxt.commit();
		} catch (Exception e) {
			rollback(connCtxt);
			return processExAndErrorViewReturn(request, response, e, eachForm);
        } finally {
            release(connCtxt);
        }

		//치장데이타 처리..
		request.setAttribute("decoPrefs", getDecoPrefs(request, response, cafeUrl, DECO_TYPE.CF0301.toString()));   //테마에 관련된 치장 데이타 리스트
		
        return new ModelAndView(new StringBuilder("each/skin/").append(cmntVO.getSkin()).append("/cafeInfo").toString(), model);
	}
	
	
	/* 카페 메뉴 프레임 */
	public ModelAndView menu(HttpServletRequest request, HttpServletResponse response, EachForm eachForm) throws CafeException {
		// The menu frame renders the "M" menu list with a new-post count on board-type entries.
		// For each such menu the board is read from the board cache, the viewer's permissions on
		// it are resolved, and getBoardStatus fills a BoardSttForm whose new-bulletin count is
		// copied onto the menu item. Left (CF0401) and top (CF0402) decoration lists are then
		// merged, left first.
		Map model = new HashMap();
		model.put("eachForm", eachForm);
		CommunityVO cmntVO = null;
		CmntMmbrVO mmbrVO = null;
		String cafeUrl = getCafeUrl(request);
		String langKnd = getLocale(request);
		ConnectionContext connCtxt = null;
		
		try {
            //현재 카페 및 소속 정보 준비 및 모델 바인딩
            cmntVO = cacheMngr.getCmntByUrl(cafeUrl, "CF");
            setCmntDescription(cmntVO, request);
            mmbrVO = SecurityMngr.getInst().getCurrentCmntMmbr(cmntVO, request);
            
            connCtxt = new ConnectionContextForRdbms(true);
            
            List menuList = cacheMngr.getCmntMenuList(cmntVO.getCmntId(), "M", langKnd);
            // This board DAO is looked up on each call rather than held as a field like the cafe
            // DAOs.
            BoardDAO boardDAO = (BoardDAO) DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Board");
            for(Iterator it = menuList.iterator(); it.hasNext();) {
            	
            	CmntMenuVO cmVO = (CmntMenuVO)it.next();
            	// isEmpty is checked first because substring(0, 1) throws on an empty string; e.g.
            	// content types "12" and "90" get a count while "00" or an empty type is skipped.
            	if(!ValidateUtil.isEmpty(cmVO.getCnttType()) && ("1".equals(cmVO.getCnttType().substring(0, 1)) || "9".equals(cmVO.getCnttType().substring(0, 1)))) { //일반게시판, 외부URL
            		BoardSttForm bsForm = new BoardSttForm();
            		bsForm.setBoardId(cmVO.getBoardId());
            		BoardVO boardVO = ebCacheMngr.getBoard(bsForm.getBoardId(), getLocale(request));
            		SecPmsnVO secPmsnVO = com.nortedor.enboard.security.SecurityMngr.getInst().getCurrentSecPmsn(boardVO, request);
            		bsForm = boardDAO.getBoardStatus(bsForm, boardVO, secPmsnVO, connCtxt);
            		// Only the new-bulletin count is taken from the status form; it is written
            		// onto the menu objects returned by getCmntMenuList, which then go into the
            		// model.
            		cmVO.setNewBltnCnt(bsForm.getNewBltns());//신규글 건수만 설정.
            	}
            }            
            model.put("cmntVO", cmntVO);
            model.put("mmbrVO", mmbrVO);
            model.put("menuList", menuList);
            
            setCafeConfiguration(model);

			connCtxt.commit();
		} catch (Exception e) {
			rollback(connCtxt);
			return processExAndErrorViewReturn(request, response, e, eachForm);
        } finally {
            release(connCtxt);
        }

		List decoPrefs = new ArrayList();
		decoPrefs.addAll(getDecoPrefs(request, response, cafeUrl, DECO_TYPE.CF0401.toString()));
		decoPrefs.addAll(getDecoPrefs(request, response, cafeUrl, DECO_TYPE.CF0402.toString()));
		
		request.setAttribute("decoPrefs", decoPrefs);
		
		return new ModelAndView(new StringBuilder("each/skin/").append(cmntVO.getSkin()).append("/cafeMenu").toString(), model);
	}
	
	
	/* 카페 검색 프레임  */	
	public ModelAndView srch(HttpServletRequest request, HttpServletResponse response, EachForm eachForm) throws CafeException {
		// The search frame needs no database connection: it binds cafe and member, sends cafe
		// lookup failures to the error view and adds the CF0601 decoration list afterwards.
		Map model = new HashMap();
		model.put("eachForm", eachForm);
		CommunityVO cmntVO = null;
		CmntMmbrVO mmbrVO = null;
		String cafeUrl = getCafeUrl(request);
		
		try {
            //현재 카페 및 소속 정보 준비 및 모델 바인딩
            cmntVO = cacheMngr.getCmntByUrl(cafeUrl, "CF");
            setCmntDescription(cmntVO, request);
            mmbrVO = SecurityMngr.getInst().getCurrentCmntMmbr(cmntVO, request);
            model.put("cmntVO", cmntVO);
            model.put("mmbrVO", mmbrVO);

            setCafeConfiguration(model);
		} catch (Exception e) {
			return processExAndErrorViewReturn(request, response, e, eachForm);
        }

		request.setAttribute("decoPrefs", getDecoPrefs(request, response, cafeUrl, DECO_TYPE.CF0601.toString()));
		
		return new ModelAndView(new StringBuilder("each/skin/").append(cmntVO.getSkin()).append("/cafeSrch").toString(), model);
		
	}
	
	
	/* 부가기능 - 버가핫템  */	
	public ModelAndView bugaHot(HttpServletRequest request, HttpServletResponse response, EachForm eachForm) throws CafeException {
		// Binds cafe and member and renders cafeBugaHot in the cafe's skin; there is no database
		// work and no decoration list.
		Map model = new HashMap();
		model.put("eachForm", eachForm);
		CommunityVO cmntVO = null;
		CmntMmbrVO mmbrVO = null;
		String cafeUrl = getCafeUrl(request);
		
		try {
            //현재 카페 및 소속 정보 준비 및 모델 바인딩
            cmntVO = cacheMngr.getCmntByUrl(cafeUrl, "CF");
            setCmntDescription(cmntVO, request);
            mmbrVO = SecurityMngr.getInst().getCurrentCmntMmbr(cmntVO, request);
            model.put("cmntVO", cmntVO);
            model.put("mmbrVO", mmbrVO);

            setCafeConfiguration(model);
		} catch (Exception e) {
			return processExAndErrorViewReturn(request, response, e, eachForm);
        }
		
		return new ModelAndView(new StringBuilder("each/skin/").append(cmntVO.getSkin()).append("/cafeBugaHot").toString(), model);
		
	}
	
	
	/* 부가기능 - 버가멤버  */	
	public ModelAndView bugaMember(HttpServletRequest request, HttpServletResponse response, EachForm eachForm) throws CafeException {
		// Same steps as bugaHot, rendering cafeBugaMember instead.
		Map model = new HashMap();
		model.put("eachForm", eachForm);
		CommunityVO cmntVO = null;
		CmntMmbrVO mmbrVO = null;
		String cafeUrl = getCafeUrl(request);
		
		try {
            //현재 카페 및 소속 정보 준비 및 모델 바인딩
            cmntVO = cacheMngr.getCmntByUrl(cafeUrl, "CF");
            setCmntDescription(cmntVO, request);
            mmbrVO = SecurityMngr.getInst().getCurrentCmntMmbr(cmntVO, request);
            model.put("cmntVO", cmntVO);
            model.put("mmbrVO", mmbrVO);

            setCafeConfiguration(model);
		} catch (Exception e) {
			return processExAndErrorViewReturn(request, response, e, eachForm);
        }
		
		return new ModelAndView(new StringBuilder("each/skin/").append(cmntVO.getSkin()).append("/cafeBugaMember").toString(), model);
		
	}
	
	
	/* 카페내용 프레임 (게시판, 기타 카페와 관련된 화면 등이 포함된 부분*/
	public ModelAndView cntt(HttpServletRequest request, HttpServletResponse response, EachForm eachForm) throws CafeException {
		// Dispatches on eachForm.getCmd(): showProfile renders cafeProfile, and regCmntMmbr and
		// showUpdMyInfo may return their own views. selectMenu, searchCafe, the default branch and
		// any regCmntMmbr path that does not return all reach the shared ending that adds CF0501,
		// CF0601 and CF0802 decoration and renders cafeCntt. One connection serves the whole call;
		// only the showProfile and join branches commit it.
		Map model = new HashMap();
		model.put("eachForm", eachForm);
		// This call sits before the try, so unlike the other frames a failure here is not turned
		// into the error view.
		setCafeConfiguration(model);
		
		CommunityVO cmntVO = null;
		CmntMmbrVO mmbrVO = null;
		String cafeUrl = getCafeUrl(request);
		String langKnd = getLocale(request);
		ConnectionContext connCtxt = null;
		
		try {
			//현재 카페 및 소속 정보 준비 및 모델 바인딩
            cmntVO = cacheMngr.getCmntByUrl(cafeUrl, "CF");
            setCmntDescription(cmntVO, request);
            mmbrVO = SecurityMngr.getInst().getCurrentCmntMmbr(cmntVO, request);
            connCtxt = new ConnectionContextForRdbms(true);
            if("showProfile".equals(eachForm.getCmd())) { //카페 현황
            	if("base".equals(eachForm.getView())) { //카페 정보
            		model.put("cmntVO", cmntVO);
            		
            		//카페 전체 URL
            		model.put("cafeFullUrl", getCafeFullUrl(request, cmntVO.getCmntUrl()));
            		//카테고리 정보 처리...
            		int cateHier = Enview.getConfiguration().getInt("cafe.category.hierarchy.level");
            		// cateHier is the configured number of category levels; the branches below
            		// treat the cafe's own category as the deepest level and rebuild the chain of
            		// selected ids and sibling lists from it. Values other than 1, 2 or 3 set no
            		// ids and bind only cmntCateList1.
            		eachForm.setCateHier(cateHier);
                    AdminDAO adminDAO = (AdminDAO) DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");
            		List cmntCateList1 = null;
            		List cmntCateList2 = null;
            		List cmntCateList3 = null;
            		cmntCateList1 = adminDAO.getChildCatebase(cacheMngr.getTopCmntCateId(), false, langKnd, connCtxt);
    				model.put("cmntCateList1", cmntCateList1);
            		if(cateHier == 1) {
            			eachForm.setCateId1(cmntVO.getCateId());
            		} else if(cateHier == 2) {
            			// With two levels, a cafe in category C2 whose parent is C1 gets cateId1
            			// C1 and cateId2 C2, and cmntCateList2 holds the children of C1.
            			CatebaseVO cate2VO = adminDAO.getCatebase(cmntVO.getCateId(), langKnd, connCtxt);
            			eachForm.setCateId1(cate2VO.getParentCateId());
            			eachForm.setCateId2(cmntVO.getCateId());
            			cmntCateList2 = adminDAO.getChildCatebase(cate2VO.getParentCateId(), false, langKnd, connCtxt);
            			model.put("cmntCateList2", cmntCateList2);
            		} else if(cateHier == 3) {
            			// With three levels, a cafe in C3 under C2 under C1 gets C1, C2 and C3 as
            			// ids; cmntCateList3 holds the children of C2 and cmntCateList2 the
            			// children of C1, while cmntCateList1 always holds the children of the top
            			// category.
            			CatebaseVO cate3VO = adminDAO.getCatebase(cmntVO.getCateId(), langKnd, connCtxt);
            			cmntCateList3 = adminDAO.getChildCatebase(cate3VO.getParentCateId(), false, langKnd, connCtxt);
            			model.put("cmntCateList3", cmntCateList3);
            			
            			CatebaseVO cate2VO = adminDAO.getCatebase(cate3VO.getParentCateId(), langKnd, connCtxt);
            			eachForm.setCateId1(cate2VO.getParentCateId());
            			eachForm.setCateId2(cate2VO.getCateId());
            			eachForm.setCateId3(cmntVO.getCateId());
            			cmntCateList2 = adminDAO.getChildCatebase(cate2VO.getParentCateId(), false, langKnd, connCtxt);
            			model.put("cmntCateList2", cmntCateList2);
            		}
            		
            		//태그 리스트 정보 처리..
            		List tagList = this.sysopDAO.getCmntTagList(cmntVO.getCmntId(), connCtxt);
            		model.put("tagList", tagList);
            	} else if("rule".equals(eachForm.getView())) {  //카페지기 규칙
            		// The rule text is read in the request language and bound as langVO.
            		CmntLangVO langVO = this.sysopDAO.getCmntRule(cmntVO.getCmntId(), langKnd, connCtxt);
            		model.put("langVO", langVO);
            	} else if("hist".equals(eachForm.getView())) {  //카페 연혁
            			
            	} else if("rank".equals(eachForm.getView())) {  //카페 등급
            			
            	} else if("staff".equals(eachForm.getView())) {  //부카페지기 수임사항
            			
            	}
            	// Every showProfile view, including hist, rank and staff, which add nothing above,
            	// gets today's counts; getTodayCnt receives the cafe id and registration type
            	// through this form.
            	SysopForm opForm = new SysopForm();
            	opForm.setCmntId(cmntVO.getCmntId());
            	opForm.setRegType(cmntVO.getRegType());
            	opForm = this.sysopDAO.getTodayCnt(opForm, connCtxt);
            	model.put("opForm", opForm);
            	
            	// Committing and returning here means showProfile skips the shared decoration step
            	// at the end of the method.
            	connCtxt.commit();
            	return new ModelAndView(new StringBuilder("each/skin/").append(cmntVO.getSkin()).append("/cafeProfile").toString(), model);
            } else if("selectMenu".equals(eachForm.getCmd())) { //메뉴 선택 (게시판 컨텐츠 영역)
            	
            	// The menu is looked up by the form's menu id in the cache for the request
            	// language and rendered by cafeCntt together with cafe and member.
            	CmntMenuVO menuVO = cacheMngr.getCmntMenuById(eachForm.getMenuId(), langKnd);
            	model.put("cmntVO", cmntVO);
            	model.put("mmbrVO", mmbrVO);
            	model.put("menuVO", menuVO);
            	
            } else if("searchCafe".equals(eachForm.getCmd())) {
            	model.put("cmntVO", cmntVO);
            	// Search type and key are taken straight from the request parameters, not from the
            	// form.
            	model.put("srchType", request.getParameter("srchType"));
            	model.put("srchKey", request.getParameter("srchKey"));
            	
            } else if("regCmntMmbr".equals(eachForm.getCmd())) {
            	// For a logged-in viewer on a cafe whose openYn is not "N", a former member in
            	// state "50" is re-registered at once and any other non-permitted member gets the
            	// join form with limit policy and questions. A viewer not logged in gets the join
            	// form directly. A logged-in permitted member, or a logged-in viewer of a cafe
            	// with openYn "N", falls through to cafeCntt.
            	try {
	            	if(SecurityMngr.isLogin(request) && !"N".equals(cmntVO.getOpenYn())) {
	            		if(!mmbrVO.getIsPermitMmbr()) {
		            		if("50".equals(mmbrVO.getStateFlag())) { //탈퇴회원일 경우 : 자동 가입 처리 
		            			HomeForm homeForm = new HomeForm();
		            			homeForm.setCmntId(cmntVO.getCmntId());
		            			homeForm.setUserId(mmbrVO.getUserId());
		            			homeForm.setAct("rereg");
		            			// For example, regType "A" gives the re-registered member state
		            			// "20" plus a security grade row at mmbrDefGrd; any other regType
		            			// gives state "10" and no grade row.
		            			if("A".equals(cmntVO.getRegType())) //자동허가제
		            				homeForm.setStateFlag("20");
		            			else
		            				homeForm.setStateFlag("10");
		            			homeForm.setMmbrGrd(cmntVO.getMmbrDefGrd());
		            			
		            			homeDAO.setCmntMmbr(homeForm, connCtxt);
		            			
		            			// The member row is committed before the grade row is written, so
		            			// a later failure in setSecurityGradeUser rolls back only the
		            			// grade insert.
		            			connCtxt.commit();
		            			
		            			//해당 카페 멤버의 그룹 설정..(자동허가제)
		        				if("A".equals(cmntVO.getRegType())) {
		        					ParamMap paramMap = new ParamMap();
		        					paramMap.putString("cmd", "ins");
		        					paramMap.putString("cmntId", cmntVO.getCmntId());
		        					paramMap.putString("userId", mmbrVO.getUserId());
		        					paramMap.putString("grade", cmntVO.getMmbrDefGrd());
		        					secDAO.setSecurityGradeUser(paramMap, connCtxt);
		        					connCtxt.commit();
		        				}
		        				
		    					//현재 카페멤버 맵과 권한 맵 제거..
		        				SecurityMngr.getInst().removeCurrentCmntMmbr(SecurityMngr.getLoginInfo(request), cmntVO.getCmntId());
		        				// The cached member entry was removed just above, so this call
		        				// reloads the member with the new state before it is bound to the
		        				// view.
		        				mmbrVO = SecurityMngr.getInst().getCurrentCmntMmbr(cmntVO, request);
		        				com.nortedor.enboard.security.SecurityMngr.getInst().removeCurrentBoardPmsnMap(SecurityMngr.getLoginInfo(request));
		        				
		    					//카페 서비스 정보 리셋을 요청  
		    					Map cmdMap = new HashMap();
		    					// CMD_UPD_COMMUNITY together with the cafe id asks the cache
		    					// manager to refresh that one community.
		    					cmdMap.put("cmd", String.valueOf(CacheMngr.CMD_UPD_COMMUNITY));
		    					cmdMap.put("cmntId", cmntVO.getCmntId());
		    					cacheMngr.reset(cmdMap);
		    					
		    					model.put("cmntVO", cmntVO);
		    					model.put("mmbrVO", mmbrVO);
		    					model.put("eachForm", eachForm);
		    					return new ModelAndView(new StringBuilder("home/skin/").append(Enview.getConfiguration().getString("cafe.skin.home")).append("/regCmntMmbrRegView").toString(), model);
	            			} else {	            				
			            		model.put("cmntVO", cmntVO);
			            		model.put("mmbrVO", mmbrVO);
			            		model.put("eachForm", eachForm);
			            		
			            		//가입 제한 정책 조회
			            		SysopDAO sysopDAO = (SysopDAO) DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Sysop");
			        			// The limit policy is bound as limitVO before the check, so the
			        			// join view can show the policy even when the check fails.
			        			CmntLimitVO limitVO = sysopDAO.getCmntLimit(cmntVO.getCmntId(), connCtxt);
			        			model.put("limitVO", limitVO);
			        			SecurityMngr.getInst().checkCmntLimitPrevious(SecurityMngr.getLoginInfo(request), limitVO, connCtxt); //연령/보호자 제한 정책 체크 분리					
			        			// Registration questions are loaded only when limitQstn is exactly
			        			// "Y"; the check above runs first, so a viewer it rejects gets no
			        			// question list.
			        			if("Y".equals(limitVO.getLimitQstn())) {
			        				List qstnList = sysopDAO.getCmntRegQstnList(cmntVO.getCmntId(), connCtxt);
			        				model.put("qstnList", qstnList);
			        			}
			        			
			        			connCtxt.commit();
			        			
			            		return new ModelAndView(new StringBuilder("home/skin/").append(Enview.getConfiguration().getString("cafe.skin.home")).append("/regCmntMmbrRegView").toString(), model);
	            			}
		            	}
	            	} else { //회원 가입 처리 및 로그인
	            		if(!SecurityMngr.isLogin(request)) {
		            		model.put("cmntVO", cmntVO);
		            		model.put("mmbrVO", mmbrVO);
		            		model.put("eachForm", eachForm);
		            		return new ModelAndView(new StringBuilder("home/skin/").append(Enview.getConfiguration().getString("cafe.skin.home")).append("/regCmntMmbrRegView").toString(), model);
	            		}
	            	}
            	} catch(CmntLimitException cle) {
            		rollback(connCtxt);
            		// The exception message serves both as reason code and as message key;
            		// arguments are applied only when present, e.g. a key with two arguments is
            		// formatted with both. The model holds whatever was bound before the failure.
            		eachForm.setReasonCd(cle.getMessage());
            		if(cle.getMsgArgs().length > 0)
            			eachForm.setReason(getMRBun(request).getMessage(cle.getMessage(), cle.getMsgArgs()));
            		else
            			eachForm.setReason(getMRBun(request).getMessage(cle.getMessage()));
            		return new ModelAndView(new StringBuilder("home/skin/").append(Enview.getConfiguration().getString("cafe.skin.home")).append("/regCmntMmbrRegView").toString(), model);
            	} catch (Exception e) {
            		// Other failures in the join flow roll back and return the error view, as
            		// elsewhere in cntt.
            		rollback(connCtxt);
            		return processExAndErrorViewReturn(request, response, e, eachForm);
                } finally {
                    release(connCtxt);
                }
            } else if("showUpdMyInfo".equals(eachForm.getCmd())) { //내 정보 수정 화면
            	// Only the member is bound here; cmntVO is used just for the skin in the view
            	// name.
            	model.put("mmbrVO", mmbrVO);
		        // 대외활동 공개 여부 공통 코드.
		        List openList = (ArrayList) getCDBun(request).getCodes("CO", "933");
		        // The code list is read from the code bundle for the request and bound as openList
		        // for the profile form.
		        model.put("openList", openList);
            	return new ModelAndView(new StringBuilder("each/skin/").append(cmntVO.getSkin()).append("/updMyInfo").toString(), model);
            } else { //카페 접속 컨텐츠 초기 화면 결정 
            	// With no board id in the form, the initial content of the cafe is chosen from the
            	// menus and decoration settings.
            	if( ValidateUtil.isEmpty(eachForm.getBoardId()) ) { //카페 접속 초기 화면 결정인 경우..
            		// frameType is read from the CF1101 decoration preferences of this cafe and
            		// bound for the view.
            		String frameType = homeDAO.getCmntDecoPref(cmntVO.getCmntId(), DECO_TYPE.CF1101.toString(), "frameType", connCtxt);
		            model.put("frameType", frameType);
		            
		            List menuList = cacheMngr.getCmntMenuList(cmntVO.getCmntId(), "M", langKnd);
		            CmntMenuVO menuVO = null;
		            CmntMenuVO tempMenuVO = null;
		            // Menus of type "00" are skipped; the first other menu is kept and any later
		            // one marked "Y" replaces it, so the last "Y" wins. Example: [A "00", B N, C
		            // Y, D Y] gives B, then C, then D.
		            for(Iterator it = menuList.iterator(); it.hasNext();) {
		            	tempMenuVO = (CmntMenuVO)it.next();
		            	if("00".equals(tempMenuVO.getCnttType())) continue;
		            	if(menuVO == null || "Y".equals(tempMenuVO.getInitMenuYn()))
		            		menuVO = tempMenuVO;
		            }
		            
            		// Only a menu marked as initial is shown directly; a fallback first menu is
            		// passed on only when no complete CF1102 board configuration exists.
            		if(menuVO != null && "Y".equals(menuVO.getInitMenuYn())) {
            			model.put("menuVO", menuVO); //카페 각 게시판에 접근 가능한 사람의 경우임 . (그리고 각 게시판 기능들)
	            	} else { //카페멤버일 경우만 가능한 것들..(카페지기 메뉴, 각 그룹별 게시판 권한 없이(미설정) 접근)
	            		
	            		//카페멤버 전용 게시판의 경우 관련 정보 준비..
			            String brdGrpType = homeDAO.getCmntDecoPref(cmntVO.getCmntId(), "CF1102", "brdGrpType", connCtxt);
			            String brdId = homeDAO.getCmntDecoPref(cmntVO.getCmntId(), "CF1102", "brdId", connCtxt);
			            String brdType = homeDAO.getCmntDecoPref(cmntVO.getCmntId(), "CF1102", "brdType", connCtxt);
			            // All three CF1102 values must be non-empty and brdId must not be the
			            // literal "empty" before the configuration is parsed.
			            if(!ValidateUtil.isEmpty(brdGrpType) && !ValidateUtil.isEmpty(brdId) && !"empty".equals(brdId) && !ValidateUtil.isEmpty(brdType)){
			            	// "::" separates groups and "_" separates boards inside a group; e.g.
			            	// brdGrpType "g1_g2::g3", brdId "10_11::12", brdType "t1_t2::t3" give
			            	// two groups, [{g1,10,t1},{g2,11,t2}] and [{g3,12,t3}]. The three
			            	// values must split into matching counts; a shorter one throws an
			            	// index error that goes to the error view.
			            	String[] brdGrpTypes = brdGrpType.split("::");
			            	String[] brdIds = brdId.split("::");
			            	String[] brdTypes = brdType.split("::");
			            	List brdGrpList = new ArrayList();
			            	for(int i=0; i<brdGrpTypes.length; i++) {
			            		String[] brdGrpTypeChilds = brdGrpTypes[i].split("_");
			            		String[] brdIdChilds = brdIds[i].split("_");
			            		String[] brdTypeChilds = brdTypes[i].split("_");
			            		List brdCfgList = new ArrayList();
			            		for(int j=0; j<brdGrpTypeChilds.length; j++) {
			            			Map child = new HashMap();
			            			child.put("grpType", brdGrpTypeChilds[j]);
			            			child.put("id", brdIdChilds[j]);
			            			child.put("type", brdTypeChilds[j]);
			            			// Each child also carries the unsplit strings of its group,
			            			// e.g. "g1_g2", "10_11" and "t1_t2".
			            			child.put("grpTypeAll", brdGrpTypes[i]);
				            		child.put("grpIdAll", brdIds[i]);
				            		child.put("typeAll", brdTypes[i]);
			            			brdCfgList.add(child);
			            		}
			            		brdGrpList.add(brdCfgList);
			            	}
			            	model.put("brdGrpList", brdGrpList);
			            } else {
	            			model.put("menuVO", menuVO);
			            }
	            	}
            	} else {
            		// With a board id the content frame opens that board, and also a bulletin when
            		// bltnNo is given.
            		model.put("boardId", eachForm.getBoardId());
            		if( !ValidateUtil.isEmpty(eachForm.getBltnNo()) )
            			model.put("bltnNo", eachForm.getBltnNo());
            	}
            	model.put("cmntVO", cmntVO);
            	model.put("mmbrVO", mmbrVO);
            }
		} catch (Exception e) {
			rollback(connCtxt);
			return processExAndErrorViewReturn(request, response, e, eachForm);
        } finally {
            release(connCtxt);
        }
		
		// The three decoration lists are concatenated in the order CF0501, CF0601, CF0802, each
		// from its own connection.
		List decoPrefs = new ArrayList();
		decoPrefs.addAll(getDecoPrefs(request, response, cafeUrl, DECO_TYPE.CF0501.toString()));
		decoPrefs.addAll(getDecoPrefs(request, response, cafeUrl, DECO_TYPE.CF0601.toString()));
		decoPrefs.addAll(getDecoPrefs(request, response, cafeUrl, DECO_TYPE.CF0802.toString()));
		
		//치장데이타 처리..
		request.setAttribute("decoPrefs", decoPrefs);   //테마에 관련된 치장 데이타 리스트
		
		return new ModelAndView(new StringBuilder("each/skin/").append(cmntVO.getSkin()).append("/cafeCntt").toString(), model);
	}
	
	
	/* 제목 에디터 */
	public ModelAndView titleEdit(HttpServletRequest request, HttpServletResponse response, EachForm eachForm) throws Exception {
		
		// Returns the fixed editor/title view with no model; request and form are not read.
		return new ModelAndView("editor/title");
	}

	/* 컬러피커 */
	public ModelAndView colorPicker(HttpServletRequest request, HttpServletResponse response, EachForm eachForm) throws Exception {
		
		// Returns the fixed colour picker view with no model; request and form are not read.
		return new ModelAndView("editor/util/colorPicker");
	}

	
	
	/* 개인정보를 service 한다. */
	public void setMyInfo(HttpServletRequest request, HttpServletResponse response, EachForm eachForm) throws Exception {
		// Updates the viewer's profile in the cafe named by eachForm.getCafeUrl() and answers in
		// JSON. The user id comes from the login, not from the form, and when isExistUserNick
		// reports the nickname as existing a failure response with ReasonCd
		// cf.error.already.used.usernick is sent before anything is written.
		ConnectionContext connCtxt = null;
		try {
			//Referer 체크 
			SecurityMngr.getInst().checkReferer(request);
			connCtxt = new ConnectionContextForRdbms(true);
			
			//현재 카페 및 소속 정보 준비 및 모델 바인딩
            CommunityVO cmntVO = cacheMngr.getCmntByUrl(eachForm.getCafeUrl(), "CF");
            eachForm.setCmntId(cmntVO.getCmntId());
            eachForm.setUserId(SecurityMngr.getLoginId(request));
            
            // 닉네임 중복 확인
            boolean exist = homeDAO.isExistUserNick(eachForm.getCafeUrl(), eachForm.getUserId(), eachForm.getUserNick(), connCtxt);
            StringBuffer sb = new StringBuffer();
			if (exist) {
				/** 닉네임이 이미 사용중 */
				jSonDataAdd(sb, "Reason", getMRBun(request).getMessage("cf.error.already.used.usernick"));
				jSonDataAdd(sb, "ReasonCd", "cf.error.already.used.usernick");
				responseFailJSon(response, sb);
				// This early return skips both commit and rollback; finally still releases the
				// connection.
				return;
			}
            
            homeDAO.setUpdMyInfo(eachForm, connCtxt);
            connCtxt.commit();
            
            // Removing the entry KEY_CMNT_MMBR plus "." plus the cafe id, e.g. the suffix ".C100"
            // for cafe C100, makes the next getCurrentCmntMmbr reload the member with the saved
            // values.
            SecurityMngr.getLoginInfo(request).remove(SecurityMngr.KEY_CMNT_MMBR+"."+cmntVO.getCmntId());
            CmntMmbrVO mmbrVO = SecurityMngr.getInst().getCurrentCmntMmbr(cmntVO, request);
            // Only for grade "X" is the community entry in the cache also reset by id; other
            // grades refresh just their own member entry.
            if("X".equals(mmbrVO.getMmbrGrd()) ) { //카페지기라면..
            	Map cmdMap = new HashMap();
            	cmdMap.put("cmd", String.valueOf(CacheMngr.CMD_UPD_COMMUNITY));
            	cmdMap.put("cmntId", eachForm.getCmntId());
            	cacheMngr.reset(cmdMap);
            }
			// Success is sent with an empty JSON body.
			responseSuccessJSon(response, new StringBuffer());
		} catch (Exception e) {
			rollback(connCtxt);
			// Every failure, including a failed referer check, is rolled back and reported as JSON
			// instead of being rethrown.
			processExAndJSonResponse(request, response, e, eachForm);
			return;
        } finally {
            release(connCtxt);
        }
	}
	
	
	/* 회원탈퇴를 service 한다. */
	public void setResignCafe(HttpServletRequest request, HttpServletResponse response, EachForm eachForm) throws Exception {
		// Resigns the logged-in viewer from the cafe: grade "X" and non-permitted members are
		// refused with BaseException keys, which the catch turns into a JSON error. Member removal
		// and deletion of the security grade row share one commit; the member and board permission
		// caches are dropped and the community reset only after it, so a failed write leaves
		// cached state unchanged.
		ConnectionContext connCtxt = null;
		try {
			//Referer 체크 
			SecurityMngr.getInst().checkReferer(request);
			connCtxt = new ConnectionContextForRdbms(true);
			//현재 카페 및 소속 정보 준비 및 모델 바인딩
            CommunityVO cmntVO = cacheMngr.getCmntByUrl(eachForm.getCafeUrl(), "CF");

            //카페지기이거나 정회원이 아닌 경우 탈퇴 처리 불가능
            CmntMmbrVO mmbrVO = SecurityMngr.getInst().getCurrentCmntMmbr(cmntVO, request);
            if("X".equals(mmbrVO.getMmbrGrd()) ) { //카페지기라면..
            	throw new BaseException("cf.error.cafejigi.cant.resign");
            }
            if(!mmbrVO.getIsPermitMmbr()) //정회원이 아니면. 
            	throw new BaseException("cf.error.improper.stateFlag");
            
            eachForm.setCmntId(cmntVO.getCmntId());
            // The user id comes from the login, so the resignation always applies to the current
            // user, not to an id sent in the form.
            eachForm.setUserId(SecurityMngr.getLoginId(request));
            
            homeDAO.setResignCafe(eachForm, connCtxt);
            
			//해당 카페 멤버의 그룹 삭제..
			ParamMap paramMap = new ParamMap();
			paramMap.putString("cmd", "del");
			paramMap.putString("cmntId", eachForm.getCmntId());
			paramMap.putString("userId", eachForm.getUserId());
			secDAO.setSecurityGradeUser(paramMap, connCtxt);
			
            connCtxt.commit();
            
			//현재 카페멤버 맵과 권한 맵 제거..
			SecurityMngr.getInst().removeCurrentCmntMmbr(SecurityMngr.getLoginInfo(request), eachForm.getCmntId());
			com.nortedor.enboard.security.SecurityMngr.getInst().removeCurrentBoardPmsnMap(SecurityMngr.getLoginInfo(request));
			
			//카페 서비스 정보 리셋을 요청  
			Map cmdMap = new HashMap();
			cmdMap.put("cmd", String.valueOf(CacheMngr.CMD_UPD_COMMUNITY));
			cmdMap.put("cmntId", eachForm.getCmntId());
			cacheMngr.reset(cmdMap);
            
			responseSuccessJSon(response, new StringBuffer());
		} catch (Exception e) {
			rollback(connCtxt);
			processExAndJSonResponse(request, response, e, eachForm);
			return;
        } finally {
            release(connCtxt);
        }
	}
	
	/* 카페 가입 취소를 service 한다. */
	public void setCancelCafeJoin(HttpServletRequest request, HttpServletResponse response, EachForm eachForm) throws Exception {
		// Withdraws a pending join with the reverse of setResignCafe's check: a viewer who is
		// already a permitted member is refused with cf.info.already.permit. Otherwise the same
		// sequence runs: cancel the join row, delete the grade row, commit once, then clear member
		// and board permission caches and reset the community.
		ConnectionContext connCtxt = null;
		try {
			//Referer 체크 
			SecurityMngr.getInst().checkReferer(request);
			connCtxt = new ConnectionContextForRdbms(true);
			//현재 카페 및 소속 정보 준비 및 모델 바인딩
            CommunityVO cmntVO = cacheMngr.getCmntByUrl(eachForm.getCafeUrl(), "CF");

            //현재 사용자가 이미 정회원이면 가입 취소 불가능
            CmntMmbrVO mmbrVO = SecurityMngr.getInst().getCurrentCmntMmbr(cmntVO, request);
            if(mmbrVO.getIsPermitMmbr()) //정회원이면 
            	throw new BaseException("cf.info.already.permit");
            
            eachForm.setCmntId(cmntVO.getCmntId());
            eachForm.setUserId(SecurityMngr.getLoginId(request));
            
            homeDAO.setCancelCafeJoin(eachForm, connCtxt);
            
			//해당 카페 멤버의 그룹 삭제..
			ParamMap paramMap = new ParamMap();
			paramMap.putString("cmd", "del");
			paramMap.putString("cmntId", eachForm.getCmntId());
			paramMap.putString("userId", eachForm.getUserId());
			secDAO.setSecurityGradeUser(paramMap, connCtxt);
			
            connCtxt.commit();
            
			//현재 카페멤버 맵과 권한 맵 제거..
			SecurityMngr.getInst().removeCurrentCmntMmbr(SecurityMngr.getLoginInfo(request), eachForm.getCmntId());
			com.nortedor.enboard.security.SecurityMngr.getInst().removeCurrentBoardPmsnMap(SecurityMngr.getLoginInfo(request));
			
			//카페 서비스 정보 리셋을 요청  
			Map cmdMap = new HashMap();
			cmdMap.put("cmd", String.valueOf(CacheMngr.CMD_UPD_COMMUNITY));
			cmdMap.put("cmntId", eachForm.getCmntId());
			cacheMngr.reset(cmdMap);
            
			responseSuccessJSon(response, new StringBuffer());
		} catch (Exception e) {
			rollback(connCtxt);
			processExAndJSonResponse(request, response, e, eachForm);
			return;
        } finally {
            release(connCtxt);
        }
	}
	
	
    /* 회원 목록를 처리한다. */
    public ModelAndView mmbrList(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws CafeException {
		// Renders the member list of the cafe with id opForm.getCmntId(), preparing search types,
		// page sizes and grade lists for the filters. Unlike the frame handlers, the cafe comes
		// from the cache by id and errors go to processExAndJSonErrorViewReturn.
		Map model = new HashMap();
		CodeBundle cdBun = getCDBun(request);
		opForm.setCDBun(cdBun);
		ConnectionContext connCtxt = null;
		
		try {
			//Referer 체크 
			SecurityMngr.getInst().checkReferer(request);
			connCtxt = new ConnectionContextForRdbms(true);
			
			CommunityVO cmntVO = cacheMngr.getCommunity(opForm.getCmntId());
	        setCmntDescription(cmntVO, request);

	        model.put("cmntVO", cmntVO);
	        model.put("opForm", opForm);
	        
	        //등급 설정 리스트를 구성 및 바인딩... ( 카페가입관리 - 등록회원 전용)
	        CodebaseImpl cdVO = null;
	        List srchTypeList = new ArrayList();
	        srchTypeList.addAll((ArrayList) cdBun.getCodes("CO", "917", 1, false));
	        List pageSizeList = (ArrayList) cdBun.getCodes("CO", "927", 1,2,false);
	        model.put("pageSizeList", pageSizeList);
	        // The search type equal to the cafe's nmType is moved to the front; e.g. codes [A, B,
	        // C] with nmType B become [B, A, C].
	        for(Iterator it = srchTypeList.iterator(); it.hasNext();) {
	        	cdVO = (CodebaseImpl) it.next();
	        	if(cmntVO.getNmType().equals(cdVO.getCode())) { //카페의 닉네임구분(회원가입시 사용 정보) 값과 제일 먼저 나올수 있도록...
	        		it.remove();
	        		break;
	        	}
	        	cdVO = null;
	        }
	        // cdVO is reset to null on each non-matching pass, so it is non-null here only after a
	        // match, and the list is left in code order when nothing matches or it is empty.
	        if(cdVO != null) srchTypeList.add(0, cdVO);
	        model.put("srchTypeList", srchTypeList);
	        
	        //등급 리스트를 구성 및 바인딩... ( 카페가입관리 - 등록회원 전용)
	        com.nortedor.enboard.dao.SecurityDAO securityDAO = (com.nortedor.enboard.dao.SecurityDAO) DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Security");
	        List changeGrdList = securityDAO.getGradeList(cmntVO.getCmntId(), connCtxt);
	        // The grade list needs at least three entries, four for staff viewers: the first two
	        // and then the last are removed, and staff lose one more from the end. Fewer entries
	        // make remove throw, which goes to the error view.
	        changeGrdList.remove(0);
	        changeGrdList.remove(0);
	        changeGrdList.remove(changeGrdList.size()-1); //탈퇴회원 삭제
	        CmntMmbrVO mmbrVO = SecurityMngr.getInst().getCurrentCmntMmbr(cmntVO, request);
	        if(mmbrVO.getIsStaff()){
	        	changeGrdList.remove(changeGrdList.size()-1); //카페지기 삭제
	        }
	        model.put("changeGrdList", changeGrdList);
	        
	        //등급 리스트를 구성 및 바인딩 ( 카페가입관리 - 전체 회원 대상)
	        List srchGrdList = new ArrayList();
	        // srchGrdList is a new list, so inserting the "ALL" option at index 0 below does not
	        // change changeGrdList.
	        srchGrdList.addAll(changeGrdList);
	        cdVO = new CodebaseImpl();
	        cdVO.setCode("ALL");
	        cdVO.setCodeName("전체회원");
	        srchGrdList.add(0, cdVO);
	        model.put("srchGrdList", srchGrdList);
	        
	        //회원 목록 조회 및 바인딩
	        opForm.setCmntUrl(cmntVO.getCmntUrl());
	        opForm.setNmType(cmntVO.getNmType());
	        // The member query reads the cafe URL and nmType that were just set on the form, along
	        // with its search and paging fields.
	        List mmbrList = sysopDAO.getSysopMmbrList(opForm, connCtxt);
	        model.put("mmbrList", mmbrList);
	        
			connCtxt.commit();
			return new ModelAndView(new StringBuilder("each/skin/").append(cmntVO.getSkin()).append("/mmbrList").toString(), model);
		} catch(Exception e) {
			rollback(connCtxt);
			return processExAndJSonErrorViewReturn(request, response, e, opForm);
		} finally {
            release(connCtxt);
        }
	}
    
    
	/* 해당 코드의 치장 정보를 설정 가능한 html(또는 xml) 문서로 받아오기 위한 것.
	 * 해당 url 접근에 대해 info(home.xml의 breadCrumbInfo), title(home.xml의 tabs), subTitle(home.xml의 dialogTitle),
	 * input(EditorForm의 항목명에 대응하는 항목명으로 화면 표시하기 위해 key 사용) 
	 */
	public ModelAndView getDecoPref(HttpServletRequest request, HttpServletResponse response, EachForm eachForm) throws CafeException {
		// Returns preferences for the form's decoType on the shared decoPrefs view; the cafe URL
		// comes from the form rather than the request, and the model stays empty since the data
		// travels only as a request attribute.
		Map model = new HashMap();
		String cafeUrl = eachForm.getCafeUrl();
		String decoType = eachForm.getDecoType();
		request.setAttribute("decoPrefs", getDecoPrefs(request, response, cafeUrl, decoType));   //테마에 관련된 치장 데이타 리스트
        return new ModelAndView("each/skin/decoPrefs", model);
    }
	

	/**
	 * Answers as JSON whether a nickname is taken in the cafe: both outcomes are sent as success,
	 * with ReasonCd cf.error.already.used.usernick when taken and cf.info.confirm.usernick when
	 * free, so a client must read ReasonCd. The user id is taken from the form here, while
	 * setMyInfo uses the login id.
	 */
	public void dupCheckUserNick (
			HttpServletRequest request,
			HttpServletResponse response,
			EachForm form) throws CafeException {
		
		ConnectionContext connCtxt = null;
		try {
			SecurityMngr.getInst().checkReferer(request);
			connCtxt = new ConnectionContextForRdbms(true);
			
			/** 닉네임 중복 체크 **/
			boolean exist = homeDAO.isExistUserNick(form.getCafeUrl(), form.getUserId(), form.getUserNick(), connCtxt);
			
			connCtxt.commit();
	        
	        // json 데이터 구성 ... 
			StringBuffer sb = new StringBuffer();
			if (exist) {
				/** 닉네임이 이미 사용중 */
				jSonDataAdd(sb, "Reason", getMRBun(request).getMessage("cf.error.already.used.usernick"));
				jSonDataAdd(sb, "ReasonCd", "cf.error.already.used.usernick");				
			}
			else {
				/** 닉네임을 사용할 수 있습니다. */
				jSonDataAdd(sb, "Reason", getMRBun(request).getMessage("cf.info.confirm.usernick"));
				jSonDataAdd(sb, "ReasonCd", "cf.info.confirm.usernick");
			}
				
			responseSuccessJSon(response, sb);
	        
		} catch(Exception e) {
			rollback(connCtxt);
			processExAndJSonResponse(request, response, e, form);
			return;
		} finally {
			release(connCtxt);
		}
	}
	
}
