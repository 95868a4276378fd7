/*
 * Serves the cafe portal's home pages and the actions around them: the personal cafe hub, entry
 * into a single cafe with its access and join checks, cafe creation and deletion, join and
 * invitation requests, favorites, and the category, hot-issue and search listings. Each handler
 * takes the request, the response and a form bean. It opens its own ConnectionContextForRdbms,
 * reads or writes through the shared DAO fields, and commits, rolls back and releases that context
 * itself. Cafe objects come from the base class cache manager by ID or URL, so most list handlers
 * fetch only community IDs from the DAO and resolve each one through that cache. Page handlers
 * return a ModelAndView whose name is built from the cafe.skin.home setting, while action handlers
 * write a JSON reply and report failures through the base class exception helpers.
 */
package com.nortedor.encola.cafe.control;

import com.nortedor.enboard.dao.AdminDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.exception.MustLoginException;
import com.nortedor.enboard.util.Constants;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.enboard.vo.BoardSnntVO;
import com.nortedor.enboard.vo.CateLangVO;
import com.nortedor.enboard.vo.CatebaseVO;
import com.nortedor.enboard.vo.ParamMap;
import com.nortedor.encola.cafe.dao.HomeDAO;
import com.nortedor.encola.cafe.dao.SecurityDAO;
import com.nortedor.encola.cafe.dao.SuperDAO;
import com.nortedor.encola.cafe.dao.SysopDAO;
import com.nortedor.encola.cafe.form.FileUploadForm;
import com.nortedor.encola.cafe.form.HomeForm;
import com.nortedor.encola.cafe.integrate.CafeServiceMngr;
import com.nortedor.encola.cafe.security.SecurityMngr;
import com.nortedor.encola.common.dao.CommonDAO;
import com.nortedor.encola.common.exception.CafeException;
import com.nortedor.encola.common.exception.CmntLimitException;
import com.nortedor.encola.common.vo.CmntCloseVO;
import com.nortedor.encola.common.vo.CmntLimitVO;
import com.nortedor.encola.common.vo.CmntMmbrVO;
import com.nortedor.encola.common.vo.CommunityVO;
import com.nortedor.enview.Enview;
import com.nortedor.enview.code.EnviewCodeManager;
import com.nortedor.enview.codebase.CodeBundle;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.ConnectionContextForRdbms;
import com.nortedor.enview.components.dao.DAOFactory;
import com.nortedor.enview.multiresource.MultiResourceBundle;
import com.nortedor.enview.security.EVSubject;
import com.nortedor.enview.sso.EnviewSSOManager;
import com.nortedor.enview.util.StringUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * Every public handler takes (request, response, form). The form bean also carries parameters into
 * the DAOs, so handlers often set fields such as cmd, userId and langKnd on it just before a
 * query.
 */
public class HomeController extends CafeBaseController {

	/**
	 * These DAO instances are resolved by name from DAOFactory when the controller instance is
	 * built and are shared by the handlers below. Each call still passes in its own connection
	 * context.
	 */
	HomeDAO				homeDAO		= (HomeDAO) DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Home");
	SuperDAO			superDAO	= (SuperDAO) DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Super");
	SecurityDAO			secDAO		= (SecurityDAO) DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
	CommonDAO			commonDAO	= (CommonDAO) DAOFactory.getInst().getDAO("com.nortedor.encola.common.dao.spi.Common");
	
	
	/**
	 * <pre>
	 * 1. 개요 :  카페 홈 및 가입 여부 화면. 
	 * 2. 처리내용 : 
	 * </pre>
	 * @Method Name : uiInit
	 * @param request
	 * @param response
	 * @param homeForm
	 * @return
	 * @throws CafeException
	 */
	public ModelAndView uiInit(HttpServletRequest request, HttpServletResponse response, HomeForm homeForm) throws CafeException {
		// Only the hub and registration views read this model. On the path that reaches the cafe
		// layout it stays empty, because the layout data travels as request attributes.
		Map model = new HashMap();
		String cmntUrl = null ;
		CommunityVO cmntVO = null;
		CmntMmbrVO mmbrVO = null ;
		// Used by the first try block and by its catch and finally clauses. The second try block
		// further down opens a fresh context in the same variable.
		ConnectionContext connCtxt = null;
		
		// Layout defaults. frameType is replaced by the cafe's frameType decoration setting when
		// that lookup succeeds, and theme stays basic throughout this method.
		String frameType = "ONE";
		String theme = "basic";

		try{
			// A URI ending in /cafe or /cafe/ is the personal my-cafe hub. Any longer path names a
			// single cafe by its URL.
			if(request.getRequestURI().endsWith("/cafe") || request.getRequestURI().endsWith("/cafe/")) {
				// 마이카페
				if(logger.isInfoEnabled())logger.info("Access to CAFE HOME!!");
				
				homeForm.setLangKnd(EnviewSSOManager.getLangKnd(request));
				// No cafe has been chosen on the hub, so cmntVO is still null here and the member
				// lookup is made without a cafe.
				mmbrVO = SecurityMngr.getInst().getCurrentCmntMmbr(cmntVO, request);
				boolean isUsingCafeLogin = Enview.getConfiguration().getBoolean("cafe.login.use");
				boolean isUsingSSO = Enview.getConfiguration().getBoolean("cafe.sso.use");
				String logoutUrl = "";
				
				// When the cafe's own login is off and the user is not logged in, the user is
				// redirected to the portal login with destination=/cafe and no view is rendered.
				// connCtxt is still null on this exit.
				if (!isUsingCafeLogin && !mmbrVO.getIsLogin()) {
					response.sendRedirect("/enview/user/login.face?destination=/cafe");
					return null;
				}
				
				// 마이카페 처리부
				if (!"maker".equals(homeForm.getCmd()) && !"reg".equals(homeForm.getCmd()))
					homeForm.setCmd("all");
				if(connCtxt == null) connCtxt = new ConnectionContextForRdbms(true);
				homeForm.setUserId(EnviewSSOManager.getUserId(request));
				// The DAO returns community IDs only, and each ID is resolved through the cache
				// before display. Before the query, cmd maker or reg was kept as sent and any
				// other value was replaced with all.
				List aidList = homeDAO.getMyCafeList(homeForm, connCtxt);
				List allList = new ArrayList();
				if (aidList != null) {
					for (Iterator it = aidList.iterator(); it.hasNext();) {
						String cmntId = (String)it.next();
						cmntVO = cacheMngr.getCommunity(cmntId);
						setCmntDescription(cmntVO, request);
						// Only the last segment of the category path is shown. A cateIdNm of
						// Hobby/Music/Rock becomes Rock, and a value without a slash is kept
						// whole.
						String[] cateNms = cmntVO.getCateIdNm().split("/");
						cmntVO.setCateIdNm(cateNms[cateNms.length-1]);
						allList.add(cmntVO);
					}			
				}
				model.put("myAllList", allList);
				
				//로그아웃 URL
				if(isUsingSSO) {
					// With SSO on, logout goes to sso.logout.destination and comes back to /cafe.
					// Otherwise cafe.logout.destination is used and it comes back to the site
					// root.
					logoutUrl = Enview.getConfiguration().getString("sso.logout.destination")
						+ "?destination=/cafe";
				} else if(!isUsingSSO) {
					logoutUrl = Enview.getConfiguration().getString("cafe.logout.destination")
						+ "?destination=/";
				}
				
				model.put("logoutUrl", logoutUrl);
				
				model.put("mmbrVO", mmbrVO); //시스템 관리 기능을 보여줄 것인지 결정하기 위해서 필요함.
				
				model.put("homeForm", homeForm);
				
				// This return happens inside the try, so the finally below still releases connCtxt
				// before the view renders.
				return new ModelAndView("home/skin/" + Enview.getConfiguration().getString("cafe.skin.home") + "/cafeHome",model);
				
			} else {
				// Single-cafe path. When no check below ends the request, control leaves the first
				// try without returning and continues to the hit counting and layout steps further
				// down.
				cmntUrl = getCafeUrl(request);
				
				// 카페 SSO 모드에서 EVSubject에 사용자 정보 기록  
				if (EVSubject.getUserInfo() == null)
					EVSubject.setUserInfo(EnviewSSOManager.getUserInfo(request));

				// 카페 존재 여부 검사  
				cmntVO = cacheMngr.getCmntByUrl(cmntUrl,"CF",false);
				// An unknown URL ends here. The generic catch below turns the exception into the
				// error view.
				if(cmntVO == null) throw new BaseException("cf.error.not.exist.cafe");

				setCmntDescription(cmntVO, request);
				// The cafe is placed on the request before the state checks, so it is there even
				// when one of them throws.
				request.setAttribute("cmntVO", cmntVO);
				
				// 카페 상태가 열기 그리고 공개일 경우.
				if(("11".equals(cmntVO.getCmntState()) || "13".equals(cmntVO.getCmntState()))) {
					// Only states 11 and 13 get past this chain, because every other state throws.
					// Membership is checked only for a logged-in user on a cafe whose openYn is N.
					// Guests, and visitors of cafes with any other openYn, go straight to the
					// layout steps below.
					if(SecurityMngr.isLogin(request) && "N".equals(cmntVO.getOpenYn())) {

						mmbrVO = SecurityMngr.getInst().getCurrentCmntMmbr(cmntVO, request, false);
						// The member's state code is turned into a display name from code group
						// CO/925, using the request's code bundle.
						mmbrVO.setStateCodeNm(getCDBun(request).getCodeName("CO", "925", mmbrVO.getStateCode()));
						
						// 카페 운영자 또는 카페 회원이 아닌가 검사. 
						if(!mmbrVO.getIsAdmin() && !mmbrVO.getIsPermitMmbr()  ) {
							// Admins and permitted members fall through to the normal cafe layout.
							// Everyone else gets the registration page built in this block.
							logger.debug("Not a member of the CAFE or stateFlag is not '20'. stateCode="+mmbrVO.getStateCode()+":"+mmbrVO.getStateCodeNm() 
									+ ", stateFlag=" + mmbrVO.getStateFlag() + ":" + mmbrVO.getStateFlagNm());
							
							// 화면에 보여주기 위해. 
							model.put("mmbrVO", mmbrVO );
							model.put("loginInfo", SecurityMngr.getLoginInfo(request));
							
							// 회원 가입 여부 체크 
							// "regView".equals(homeForm.getView()) : 가입신청시 호출하는 거임 
							if("regView".equals(homeForm.getView()) || !"V".equals(cmntVO.getRegType())) { 
								
								// 가입시 각종 제한조건 체크 
								connCtxt = new ConnectionContextForRdbms(true);
								
								// 가입제한 설정 정보. 
								SysopDAO sysopDAO = (SysopDAO) DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Sysop");
								// The join limits are loaded and checked when the request's view
								// is regView, or when the cafe's regType is anything but V. A V
								// cafe opened without regView shows the registration page without
								// limitVO or questions. A CmntLimitException raised anywhere in
								// this try goes to the first catch below.
								CmntLimitVO limitVO = sysopDAO.getCmntLimit(cmntVO.getCmntId(), connCtxt);
								model.put("limitVO", limitVO );
								
								// 가입 제한 이전 체크 
								// 나이 및 성별 가입 체크
								SecurityMngr.getInst().checkCmntLimitPrevious(SecurityMngr.getLoginInfo(request), limitVO, connCtxt);

								// 질문과 답이 있을 경우 문항 제공 
								if( "Y".equals(limitVO.getLimitQstn())) {
									// Join questions are loaded only when the cafe's limitQstn is
									// Y.
									List qstnList = sysopDAO.getCmntRegQstnList(cmntVO.getCmntId(), connCtxt);
									model.put("qstnList", qstnList);
								}
								
								// The context is committed here but not released. The finally of
								// this try releases it after the view has been built.
								connCtxt.commit();
								
							}
							
							
							// For state flags 40 and 51 the cafe maker's email is added to the
							// model. A context is opened only if the limit branch above did not
							// already open one.
							if("40".equals(mmbrVO.getStateFlag()) || "51".equals(mmbrVO.getStateFlag())) {
								// 카페지기 이메일 주소 전달 
								if(connCtxt == null)
									connCtxt = new ConnectionContextForRdbms(false);
								
								// Reads the maker's member record in this cafe; only its
								// email_addr entry goes to the view.
								Map infoMap = secDAO.getCmntMmbrInfo(cmntVO.getCmntId(), cmntVO.getMakerId(), connCtxt);
								model.put("cafejigiEMailAddr", infoMap.get("email_addr"));
								
							}
							
							if(logger.isInfoEnabled())
								logger.info("Access to Registering form!!!");

							model.put("homeForm", homeForm);
							
							// Registration view for someone who is not a member of a cafe with
							// openYn N. The hit counting further down is not reached on this path.
							return new ModelAndView("home/skin/" + Enview.getConfiguration().getString("cafe.skin.home") + "/regCmntMmbr",model);
						}
					} //end if(SecurityMngr.isLogin(request) && "N".equals(cmntVO.getOpenYn())) 
				} else if("10".equals(cmntVO.getCmntState())) {
					// States 10 and 12 end the request with their own error keys, which the
					// generic catch turns into the error view.
					throw new BaseException("cf.error.open.request");
					
				} else if("12".equals(cmntVO.getCmntState())) {
					throw new BaseException("cf.error.open.denied");
					
					// 카페 상태가 폐쇄중일 경우. 
				} else if("16".equals(cmntVO.getCmntState())) {
					// For a cafe in state 16 the latest close record is loaded. Its state, force
					// flag and reason codes are translated through code groups CO/904, CO/932 and
					// CO/905 in the form's langKnd.
					connCtxt = new ConnectionContextForRdbms(true);
					
					CmntCloseVO closeVO = superDAO.getCmntCloseLast(cmntVO.getCmntId(), connCtxt);
					CodeBundle cdBun = EnviewCodeManager.getInstance().getBundle(homeForm.getLangKnd());
					closeVO.setCloseStateNm(cdBun.getCodeName("CO","904",closeVO.getCloseState()));
					closeVO.setForceYnNm(cdBun.getCodeName("CO","932",closeVO.getForceYn()));
					closeVO.setCloseReasonNm(cdBun.getCodeName("CO","905",closeVO.getCloseReason()));
			
					// Placed on the request before the throw below, since the exception itself
					// carries only a message key.
					request.setAttribute("cmntCloseVO", closeVO);
					
					connCtxt.release();

					throw new BaseException("cf.error.closed.cafe");

				} else {
						// Any other state code is reported the same way as a missing cafe.
						throw new BaseException("cf.error.not.exist.cafe");
				}
				
			}

		}catch(CmntLimitException cle) {
			
			// A join limit failure rolls back what the limit checks did. The registration page is
			// still rendered, now carrying the reason.
			rollback(connCtxt);
			
			// The exception message is a message key. It goes to reasonCd unchanged and is
			// resolved into the readable reason, with its arguments when it has any.
			homeForm.setReasonCd(cle.getMessage());
			
			if(cle.getMsgArgs().length > 0)
				homeForm.setReason(getMRBun(request).getMessage(cle.getMessage(),cle.getMsgArgs()));
			else
				homeForm.setReason(getMRBun(request).getMessage(cle.getMessage()));

			model.put("homeForm", homeForm);
			// The member is looked up again for the current cafe so the page has the same
			// membership data as the normal registration path.
			model.put("mmbrVO", SecurityMngr.getInst().getCurrentCmntMmbr(cmntVO, request) );
			
			return new ModelAndView("home/skin/" + Enview.getConfiguration().getString("cafe.skin.home") + "/regCmntMmbr",model);
			
		} catch(Exception e) {
			// Every other failure, including the state errors thrown above, becomes the shared
			// error view and ends the method.
			return processExAndErrorViewReturn(request,response,e, homeForm);
			
		} finally {		
			// Runs on every exit from the first block, including the early returns. connCtxt may
			// still be null here when no branch opened a context.
			release(connCtxt);
	    }
		
		// Second phase, for visitors allowed into the cafe. Failures here are logged and rolled
		// back but do not stop the page: the layout is still built, with frameType left at ONE if
		// the decoration lookup did not finish.
		try {
			
			
			/*****************************************************************
			 * 그외 처리. 
			 * 
			 *****************************************************************/
			connCtxt = new ConnectionContextForRdbms(true);

			// 카페 히트 설정. 
			boolean alreadyVisited = false;
			// Hits are counted once per HTTP session per cafe. The session keeps a set of visited
			// cafe IDs under VISITED_CAFE, created on the first cafe visit of the session.
			HashSet visitedCafeIds = (HashSet) request.getSession().getAttribute("VISITED_CAFE");
			if(visitedCafeIds == null) { 
				visitedCafeIds = new HashSet();
				request.getSession().setAttribute("VISITED_CAFE", visitedCafeIds);
			}
			// For example, three page loads of the same cafe in one session add one cafe hit, and
			// a new session adds one more.
			if(visitedCafeIds.contains(cmntVO.getCmntId())) {
				alreadyVisited = true;
			} else {
				visitedCafeIds.add(cmntVO.getCmntId());
			}
			if(alreadyVisited == false) 
				superDAO.setCmntHit(cmntVO.getCmntId(), connCtxt);

			// 로그인 한 경우 회원 최근 카페 설정, 회원 히트 수 설정 
			if(SecurityMngr.isLogin(request)) {
				// For a logged-in user the recent-cafe entry is written on every visit. The member
				// hit follows the same once-per-session rule as the cafe hit.
				String userId = SecurityMngr.getLoginId(request);
				superDAO.setRecentCafe(cmntVO.getCmntId(), userId, connCtxt);
				if(alreadyVisited == false) 
					superDAO.setMmbrHit(cmntVO.getCmntId(), userId, connCtxt);
			} 

			// 메뉴 설정 정보. 
			Map decoMap = homeDAO.getCmntDecoPrefMap(cmntVO.getCmntId(), "CF1101", connCtxt); 
			// Decoration preferences are read for this cafe under the key CF1101. A missing
			// frameType falls back to ONE.
			frameType = StringUtil.isNull2((String)decoMap.get("frameType"),"ONE");
			
			String menuAreaOrder = StringUtil.isNull2((String)decoMap.get("menuAreaOrder"),"");
			
			// menuAreaOrder is a semicolon-separated list of portlet names. Only entries that
			// start with Cafe and end with Portlet are kept, with both affixes cut off and the
			// rest lower-cased. For example, CafeNoticePortlet;;CafeBoardPortlet gives notice and
			// board, and an empty setting gives an empty list because its single empty entry is
			// skipped.
			String [] menuAreaOrders = menuAreaOrder.split(";");
			List menuAreaList = new ArrayList();
			for (int i=0 ; i < menuAreaOrders.length; i++) {
				if(menuAreaOrders[i].trim().length() > 0 
						&& menuAreaOrders[i].startsWith("Cafe")
						&& menuAreaOrders[i].endsWith("Portlet")) {
					String menu = menuAreaOrders[i].substring(4, menuAreaOrders[i].length()-7).toLowerCase();
					menuAreaList.add(menu);
				}
			}
			
			request.setAttribute("menuAreaList", menuAreaList);

			// bugaAreaOrder goes through the same Cafe...Portlet filter and cutting as
			// menuAreaOrder above.
			String bugaAreaOrder = StringUtil.isNull2((String)decoMap.get("bugaAreaOrder"),"");
			
			String [] bugaAreaOrders = bugaAreaOrder.split(";");
			List bugaAreaList = new ArrayList();
			for (int i=0 ; i < bugaAreaOrders.length; i++) {
				if(bugaAreaOrders[i].trim().length() > 0 
						&& bugaAreaOrders[i].startsWith("Cafe")
						&& bugaAreaOrders[i].endsWith("Portlet")) {
					String buga = bugaAreaOrders[i].substring(4, bugaAreaOrders[i].length()-7).toLowerCase();
					bugaAreaList.add(buga);
				}
			}
			
			request.setAttribute("bugaAreaList", bugaAreaList);

			connCtxt.commit();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			rollback(connCtxt);
			
		}	finally {		
			release(connCtxt);
	    }
		
		// The member is read again after the hit and recent-cafe updates, and its CO/925 state
		// name is resolved the same way as on the members-only path.
		mmbrVO = SecurityMngr.getInst().getCurrentCmntMmbr(cmntVO,request,false);
		mmbrVO.setStateCodeNm(getCDBun(request).getCodeName("CO", "925", mmbrVO.getStateCode()));

		request.setAttribute("cmntVO",cmntVO);
		request.setAttribute("mmbrVO",mmbrVO);
		request.setAttribute("homeForm",homeForm);
		request.setAttribute("skin",cmntVO.getSkin());
		request.setAttribute("theme",theme);
		request.setAttribute("frameType", frameType);

		// The layout view is chosen by frame type, so the default ONE gives each/skin/<home
		// skin>/cafeLayoutONE. destination is set to this cafe's /cafe/<url> path.
		String cafeLayout = "cafeLayout" + frameType;
		request.setAttribute("destination", "/cafe/"+cmntUrl);

		String viewName = "each/skin/" + Enview.getConfiguration().getString("cafe.skin.home") + "/" + cafeLayout;

		log.debug("layView=" + viewName);

		return new ModelAndView(viewName,model);
	}

	/**
	 * <pre>
	 * 1. 개요 : 카페 운영 화면으로 포워드. 
	 * 2. 처리내용 :
	 * </pre>
	 * @Method Name : goJigi
	 * @param request
	 * @param response
	 * @param homeForm
	 * @return
	 * @throws CafeException
	 */
	public ModelAndView goJigi(HttpServletRequest request, HttpServletResponse response, HomeForm homeForm) throws CafeException {
		// Hands the request to /cafe/op.cafe through a server-side forward, so the same request
		// and its parameters reach that handler.
		return new ModelAndView("forward:/cafe/op.cafe");
	}	

	/**
	 * <pre>
	 * 1. 개요 : 카페 생성 화면
	 * 2. 처리내용 : 
	 * </pre>
	 * @Method Name : uiMakeCafe
	 * @param request
	 * @param response
	 * @param homeForm
	 * @return
	 * @throws CafeException
	 */
	public ModelAndView uiMakeCafe(HttpServletRequest request, HttpServletResponse response, HomeForm homeForm) throws CafeException {
		Map model = new HashMap();
		MultiResourceBundle mrBun = getMRBun(request);		
		CodeBundle cdBun = getCDBun(request);
		ConnectionContext connCtxt = null;
				
		// Login and referer are checked before a connection context is opened.
		try {
			// 1. 로그인 여부 체크. 
			if (!SecurityMngr.isLogin(request))
				throw new MustLoginException();
			
			SecurityMngr.getInst().checkReferer(request);
			
			connCtxt = new ConnectionContextForRdbms(true);
			
			//*******************************************************************************
			//카페 기본 정보 설정.
			Collection openYnList = cdBun.getCodes("CO", "913", 2, false);
			// The open/closed choices come from code group CO/913 in the request's code bundle.
			model.put("openYnList", openYnList);
			
			//기본 카페 정보 조회.
			AdminDAO adminDAO = (AdminDAO) DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");
			SuperDAO superDAO = (SuperDAO) DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Super");
			// The community stored under CAFE.BASE is loaded and handed to the view as cmntVO.
			CommunityVO cmntVO = superDAO.getCommunity("CAFE.BASE",connCtxt);

			// 카페 생성 카테고리 
			List cmntCateList1 = null;
			List cmntCateList2 = null;
			List cmntCateList3 = null;
			
			//카페 생성 카테고리 개수. 
			int cateHier = Enview.getConfiguration().getInt("cafe.category.hierarchy.level");
			// cafe.category.hierarchy.level decides how many category lists the page gets. Only
			// the values 2 and 3 add lower-level lists below; any other value leaves just the
			// first list.
			homeForm.setCateHier(cateHier);

			//카페 생성 카테고리 List 소스 설정.
			String langKnd = getLocale(request);

			// First-level choices are the children of the top community category. A placeholder
			// entry holding only the localized select prompt is then inserted at index 0.
			cmntCateList1 = adminDAO.getChildCatebase(cacheMngr.getTopCmntCateId(),false,langKnd, connCtxt);
			CatebaseVO cateVO = new CatebaseVO();
			cateVO.setLangKnd(langKnd);
			cateVO.addOneCateLang(langKnd, mrBun.getMessage("mm.title.do.select"));
			// 카테고리 List 에 "선택해 주세요" 추가
			cmntCateList1.add(0, cateVO);
			model.put("cmntCateList1",cmntCateList1);
			
	    	// The lower-level lists start with only a prompt entry, because their real choices
	    	// depend on the parent picked in the first list.
	    	if(cateHier == 2) {
				cmntCateList2 = new ArrayList();
				cateVO = new CatebaseVO();
				cateVO.setLangKnd(langKnd);
				cateVO.addOneCateLang(langKnd, mrBun.getMessage("cf.title.last.category"));
				// 카테고리 List 에 "마지막 카테고리를 선택하세요." 추가
				cmntCateList2.add(cateVO);
				model.put("cmntCateList2",cmntCateList2);
				
			} else if(cateHier == 3) {
				// With three levels the middle list prompts for a middle category and the third
				// list prompts for the last one.
				cmntCateList2 = new ArrayList();
				cateVO = new CatebaseVO();
				cateVO.setLangKnd(langKnd);
				cateVO.addOneCateLang(langKnd, mrBun.getMessage("cf.title.mid.category"));
				// 카테고리 List 에 "중간 카테고리를 선택하세요." 추가
				cmntCateList2.add(cateVO);
				model.put("cmntCateList2",cmntCateList2);
				
				cmntCateList3 = new ArrayList();
				cateVO = new CatebaseVO();
				cateVO.setLangKnd(langKnd);
				cateVO.addOneCateLang(langKnd, mrBun.getMessage("cf.title.last.category"));
				// 카테고리 List 에 "마지막 카테고리를 선택하세요." 추가
				cmntCateList3.add(cateVO);
				model.put("cmntCateList3",cmntCateList3);
			}

			connCtxt.commit();

			model.put("homeForm", homeForm );
			model.put("cmntVO", cmntVO);
			// getCafeFullUrl is called with an empty cafe path, which gives the part that every
			// cafe URL shares.
			model.put("urlPrefix", getCafeFullUrl(request, ""));
		} catch (MustLoginException mle) {
			// Not logged in: the enview.ajax.control header is set to the context path plus
			// sso.login.page. Control then continues to the makeCafe view below with the model as
			// far as it was filled.
			rollback(connCtxt);
			// 로그인 메시지 처리. 
			response.setHeader("enview.ajax.control", new StringBuilder().append(request.getContextPath()).append(Enview.getConfiguration().getString("sso.login.page")).toString());
			
		} catch(Exception e) {
			rollback(connCtxt);
			log.error(e.getMessage(), e);
			// Any other failure is answered through the JSON error view helper, and the method
			// returns at once.
			return processExAndJSonErrorViewReturn(request,response,e, homeForm); 
			
		} finally {		
			release(connCtxt);
	    }
		
		return new ModelAndView("home/skin/" + Enview.getConfiguration().getString("cafe.skin.home") + "/makeCafe",model);
	}

	
	/**
	 * <pre>
	 * 1. 개요 :  카페 생성시 이미지 파일 전송 처리.
	 * 2. 처리내용 : 
	 * </pre>
	 * @Method Name : setMakeCafeImg
	 * @param request
	 * @param response
	 * @param fuForm
	 * @return
	 * @throws CafeException
	 */
	public ModelAndView setMakeCafeImg(HttpServletRequest request, HttpServletResponse response, FileUploadForm fuForm) throws CafeException {
		Map model = new HashMap();

		try {
			
			// Each outcome is recorded on fuForm as status, and on failure also as reason and
			// reasonCd. The same makeCafeImg view renders every case.
			if (!SecurityMngr.isLogin(request))
				throw new MustLoginException();
			
			//파일첨부 경로.
			fuForm.setRealPath(getServletContext().getRealPath(""));
			
			homeDAO.makeCafeImg(fuForm);
			
			fuForm.setStatus("success");
			
		} catch (MustLoginException mle) {
			fuForm.setStatus("fail");
			fuForm.setReason(getMRBun(request).getMessage("eb.error.need.login"));
			fuForm.setReasonCd("eb.error.need.login");
			log.error(mle);

		} catch (BaseException be){
			fuForm.setStatus("fail");
			// A BaseException carries a message key. reason becomes the localized text, formatted
			// with its arguments when there are any, and reasonCd becomes the key itself.
			if(be.getMsgArgs().length > 0)
				fuForm.setReason(getMRBun(request).getMessage(be.getMessage(),be.getMsgArgs()));
			else
				fuForm.setReason(getMRBun(request).getMessage(be.getMessage()));
			fuForm.setReasonCd(be.getMessage());
			log.error(be, be);

		} catch (Exception e) {
			fuForm.setStatus("fail");
			// Other exceptions expose their raw message as the reason, under the fixed code
			// non.base.exception.
			fuForm.setReason(e.getMessage());
			fuForm.setReasonCd("non.base.exception");
			log.error(e.getMessage(), e);

		}
		
		model.put("fuForm", fuForm );
		return new ModelAndView("home/skin/" + Enview.getConfiguration().getString("cafe.skin.home") + "/makeCafeImg",model);
	}
	
	/**
	 * <pre>
	 * 1. 개요 :  실제로 카페 생성을 하는 부분. 
	 * 2. 처리내용 : 
	 * </pre>
	 * @Method Name : setMakeCafe
	 * @param request
	 * @param response
	 * @param homeForm
	 * @throws CafeException
	 */
	public void setMakeCafe(HttpServletRequest request, HttpServletResponse response, HomeForm homeForm) throws CafeException {
		ConnectionContext connCtxt = null;
		
		try {
			//로그인 체크.
			if (!SecurityMngr.isLogin(request)) throw new MustLoginException();
			
			//데이터 체크. 
			MultiResourceBundle mrBun = getMRBun(request);
			// Name, intro and each tag are screened for bad content before any database work. The
			// first hit stops the request with eb.error.bad.cntt, passing the localized field
			// label and the offending text as arguments.
			if(SecurityMngr.getInst().checkBadCntt(homeForm.getCmntNm())){
				throw new BaseException("eb.error.bad.cntt", 
						new String[]{mrBun.getMessage("cf.prop.community.cmntNm"), homeForm.getCmntNm() });
			} else if(SecurityMngr.getInst().checkBadCntt(homeForm.getCmntIntro())){
				throw new BaseException("eb.error.bad.cntt", 
						new String[]{mrBun.getMessage("cf.prop.cmntLang.cmntIntro"), homeForm.getCmntIntro() });
			} 
			// cmntTag must be non-null here, because StringTokenizer reads its length. Tags are
			// split on commas only, so spaces stay inside each token: "music, jazz" is checked as
			// "music" and " jazz".
			for(StringTokenizer stnz = new StringTokenizer(homeForm.getCmntTag(),",");stnz.hasMoreTokens();) {
				String token = stnz.nextToken();
				if(SecurityMngr.getInst().checkBadCntt(token)) {
					throw new BaseException("eb.error.bad.cntt", 
						new String[]{mrBun.getMessage("cf.prop.cmntTag.tag"), token });
				}
			}
			
			// 로직. 
			connCtxt = new ConnectionContextForRdbms(true);

			// url 존재 여부 확인. 
			if(homeDAO.isExistCafeByUrl(homeForm.getCmntUrl(), connCtxt)) 
				throw new BaseException("cf.error.already.used.url");
			// 이름 존재 여부 확인. 
			if(homeDAO.isExistCafeByName(homeForm.getCmntNm(), connCtxt))
				throw new BaseException("cf.error.already.used.name");
			
			// 언어 설정. 
			homeForm.setLangKnd(getLocale(request));
			// Before creation the form is filled with the request's language, its message and code
			// bundles, the login ID, the real path and the upload path. The URL and then the name
			// were checked as unused just above, in that order.
			homeForm.setMRBun(mrBun);
			homeForm.setCDBun(getCDBun(request));
			// 사용자 아이디. 
			homeForm.setUpdUserId(SecurityMngr.getLoginId(request));
			//파일첨부 경로.
			homeForm.setRealPath(getServletContext().getRealPath(""));
			String upload = Constants.getUploadPath(request);
			homeForm.setUploadPath(upload); 
			
			// 카페 생성.
			homeDAO.makeCafe(homeForm, connCtxt);
			
			// The commit comes before the cache resets below, so the new cafe is stored before any
			// of those steps run.
			connCtxt.commit();
			
			// 게시판 접근 권한 캐쉬 초기화.
			Map cmdMap = new HashMap();
			// The guest and logged-in board permission caches are cleared through the board cache
			// manager. After that, this user's cached board permissions and sysop cafe set are
			// dropped from the login info, so both are built again on their next use.
			cmdMap.put("key", "guestBoardPmsnMap");
			ebCacheMngr.reset(cmdMap);
			cmdMap.clear(); 
			cmdMap.put("key", "loginBoardPmsnMap");
			ebCacheMngr.reset(cmdMap);

			// 로그인 사용자 접근권한 캐쉬 초기화
			SecurityMngr.getLoginInfo(request).remove(com.nortedor.enboard.security.SecurityMngr.KEY_BOARD_PMSN_MAP);

			// 시스템 관리 카페 세트 초기화. 
			SecurityMngr.getLoginInfo(request).remove(SecurityMngr.KEY_SYSOP_CAFE_SET);
			
			// 카페 자동 오픈시 후속 처리
			CommunityVO cmntVO = cacheMngr.getCmntByUrl(homeForm.getCmntUrl(), "CF");
			// When the new cafe is already in state 11, the enview.ajax.control header carries its
			// path, for example /ctx/cafe/mycafe for the context path /ctx and the URL mycafe.
			if(cmntVO.getCmntState().equals("11"))
				response.setHeader("enview.ajax.control", new StringBuilder().append(request.getContextPath()).append("/cafe/").append(homeForm.getCmntUrl()).toString());
			
			// Sends an empty success JSON body. Failures go through processExAndJSonResponse after
			// a rollback.
			responseSuccessJSon(response, new StringBuffer() );

		} catch(Exception e) {
			rollback(connCtxt);
			processExAndJSonResponse(request, response, e, homeForm);
			
		} finally {		
			release(connCtxt);
	    }
	}

	/**
	 * <pre>
	 * 1. 개요 :  카페 Delete 
	 * 2. 처리내용 :  
	 * </pre>
	 * @Method Name : setDeleteCafe
	 * @param request
	 * @param response
	 * @param homeForm
	 * @throws CafeException
	 */
	public void setDeleteCafe(HttpServletRequest request, HttpServletResponse response, HomeForm homeForm) throws CafeException {
		ConnectionContext connCtxt = null;

		try {
			//로그인 체크.
			if (!SecurityMngr.isLogin(request)) throw new MustLoginException();
			// 카페지기와 관리자만 카페를 삭제한다.
			CmntMmbrVO mmbrVO = SecurityMngr.getInst().getCurrentCmntMmbr(cacheMngr.getCmntByUrl(homeForm.getCmntUrl(), "CF"), request);
			// Only the cafe's sysop or an admin may delete it. The member is resolved against the
			// cafe found by the form's cmntUrl.
			if (!mmbrVO.getIsSysop() && !mmbrVO.getIsAdmin()) throw new BaseException("eb.error.invalid.right");
			connCtxt = new ConnectionContextForRdbms(true);
			
			// 로직. 
			homeForm.setLangKnd(getLocale(request));
			// 사용자 아이디. 
			homeForm.setUpdUserId(SecurityMngr.getLoginId(request));
			//파일첨부 경로.
			homeForm.setRealPath(getServletContext().getRealPath(""));
			String upload = Constants.getUploadPath(request);
			homeForm.setUploadPath(upload); 
			
			// 카페 삭제.
			homeDAO.deleteCafe(homeForm, connCtxt);

			// The five community-related caches below are cleared only after the commit, so they
			// are dropped once the deletion has been stored.
			connCtxt.commit();

			// 카페 캐시 초기화 
			cacheMngr.reset("communityMap"); 
			cacheMngr.reset("cmntByUrlMap");
			cacheMngr.reset("cmntLangListMap");
			cacheMngr.reset("cmntMenuMap");
			cacheMngr.reset("cmntMenuListMap");
			
			responseSuccessJSon(response, new StringBuffer() );

		} catch(Exception e) {
			rollback(connCtxt);
			processExAndJSonResponse(request, response, e, homeForm);
			
		} finally {		
			release(connCtxt);
	    }
	}
	
	/**
	 * <pre>
	 * 1. 개요 :  카페URL 중복 여부 체크 
	 * 2. 처리내용 : 
	 * </pre>
	 * @Method Name : dupCheckCmntUrl
	 * @param request
	 * @param response
	 * @param homeForm
	 * @throws CafeException
	 */
	public void dupCheckCmntUrl(HttpServletRequest request, HttpServletResponse response, HomeForm homeForm) throws CafeException {
		ConnectionContext connCtxt = null;
		try {
			SecurityMngr.getInst().checkReferer(request);
			connCtxt = new ConnectionContextForRdbms(true);
			
			boolean exist = homeDAO.isExistCafeByUrl(homeForm.getCmntUrl(), connCtxt);
			
			connCtxt.commit();

			// 이미 존재 : 오류 메시지 출력   
			// 존재 X : 확인 메시지 출력  
			StringBuffer sb = new StringBuffer();
			
			// Both outcomes are sent as a success JSON reply. The client tells them apart by
			// ReasonCd: cf.error.already.used.url when the URL is taken, cf.info.confirm.url when
			// it is free.
			if(exist) {
				jSonDataAdd(sb, "Reason", getMRBun(request).getMessage("cf.error.already.used.url"));
				jSonDataAdd(sb, "ReasonCd", "cf.error.already.used.url");
			} else {
				jSonDataAdd(sb, "Reason", getMRBun(request).getMessage("cf.info.confirm.url"));
				jSonDataAdd(sb, "ReasonCd", "cf.info.confirm.url");
			}			

			responseSuccessJSon(response, sb );
			
		} catch(Exception e) {
			rollback(connCtxt);
			processExAndJSonResponse(request, response, e, homeForm);
			
		} finally {		
			release(connCtxt);
	    }
	}
	
	
	/**
	 * <pre>
	 * 1. 개요 :  카페 생성시 하위 카테고리 조사
	 * 2. 처리내용 : 
	 * </pre>
	 * @Method Name : getChildCateList
	 * @param request
	 * @param response
	 * @param homeForm
	 * @return
	 * @throws CafeException
	 */
	public ModelAndView getChildCateList(HttpServletRequest request, HttpServletResponse response, HomeForm homeForm) throws CafeException {
		ConnectionContext connCtxt = null;
		try{
			SecurityMngr.getInst().checkReferer(request);
			connCtxt = new ConnectionContextForRdbms(true);
			
			AdminDAO adminDAO = (AdminDAO) DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");
			// The children of the form's cateId, in the request's locale, go into the request
			// attribute cmntCateList rather than a model, for the datagen/childCateList view.
			List cmntCateList = adminDAO.getChildCatebase(homeForm.getCateId(), false, getLocale(request), connCtxt);
			
			request.setAttribute("cmntCateList",cmntCateList);			 

			homeForm.setStatus("success");

			connCtxt.commit();
			
		}catch(Exception e) {
			rollback(connCtxt);
			return processExAndErrorViewReturn(request,response,e, homeForm);
			
		} finally {		
			release(connCtxt);
		}// end finally. 
		
	    return new ModelAndView("datagen/childCateList");
	}
	
	/**
	 * Ranks cafes for one of three tabs chosen by cmd: hit, mile or mmbr, each with its own view
	 * under the home skin. Any other cmd value still loads the list but leaves the view name null.
	 */
	public ModelAndView uiTopCafeList(HttpServletRequest request, HttpServletResponse response, HomeForm homeForm) throws CafeException {
		
		Map model = new HashMap();
		String rtnView = null;
		ConnectionContext connCtxt = null;
		try{
			SecurityMngr.getInst().checkReferer(request);
			connCtxt = new ConnectionContextForRdbms(true);
			homeForm.setLangKnd(getLocale(request));
			
			// The list is fetched before cmd is examined, with langKnd already taken from the
			// request.
			List cafeList = homeDAO.getTopCafeList(homeForm, connCtxt);
			String homeSkin = Enview.getConfiguration().getString("cafe.skin.home"); 
			
			if("hit".equals(homeForm.getCmd())) {
				rtnView = "home/skin/" + homeSkin + "/topHitCafe";
			}else if("mile".equals(homeForm.getCmd())) {
				rtnView = "home/skin/" + homeSkin + "/topMileCafe";
			}else if("mmbr".equals(homeForm.getCmd())) {
				rtnView = "home/skin/" + homeSkin + "/topMmbrCafe";
			}
			
			model.put("cafeList", cafeList);
			
			connCtxt.commit();
			
		}catch(Exception e) {
			rollback(connCtxt);
			return processExAndJSonErrorViewReturn(request, response, e, homeForm);
			
		} finally {		
			release(connCtxt);
		}// end finally. 
		
		return new ModelAndView(rtnView,model);
	}

	/**
	 * <pre>
	 * 1. 개요 :  메인 톱장식 카페 목록 
	 * 2. 처리내용 : 
	 * </pre>
	 * @Method Name : uiMainTopCntt
	 * @param request
	 * @param response
	 * @param homeForm
	 * @return
	 * @throws CafeException
	 */
	public ModelAndView uiMainTopCntt(HttpServletRequest request, HttpServletResponse response, HomeForm homeForm) throws CafeException {
		Map model = new HashMap();
		ConnectionContext connCtxt = null;

		List cateList = new ArrayList();
		
		int cateHier = Enview.getConfiguration().getInt("cafe.category.hierarchy.level");
		homeForm.setCateHier(cateHier);
		
		AdminDAO adminDAO = (AdminDAO) DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");
		String langKnd = getLocale(request);

		try{
			
			connCtxt = new ConnectionContextForRdbms(true);
			
			// Two settings decide what this page gets. cafe.top.cntt.category, true by default,
			// adds the top-level category list. cafe.top.cntt.cafeList, false by default, adds the
			// first page of the category cafe query. cafeTotal is added in every case.
			if("true".equals(Enview.getConfiguration().getString("cafe.top.cntt.category", "true"))) {
				// 카페 카테고리 목록 조회 
				cateList = homeDAO.getChildCatebase(cacheMngr.getTopCmntCateId(),langKnd, connCtxt);
				// model 추가 
				model.put("cateList", cateList);
			}

			if("true".equals(Enview.getConfiguration().getString("cafe.top.cntt.cafeList", "false"))) {
				// Page 1 with a page size of 1000 fetches the whole result in one page for up to
				// 1000 cafes.
				homeForm.setPageNo(1);
				homeForm.setPageSize(1000);
				homeForm.setLangKnd(langKnd);
				// 톱카페 목록 
				List idList = homeDAO.getCateCafeListForPaging(homeForm, connCtxt);
				List cmntList = new ArrayList();
				for (Iterator it = idList.iterator(); it.hasNext();) {
					String cmntId = (String) it.next();
					CommunityVO cmntVO = cacheMngr.getCommunity(cmntId);
					setCmntDescription(cmntVO, request);
					cmntList.add(cmntVO);
				}			
				model.put("cmntList", cmntList);
				
			}

			// 총 카페 개수 조회.
			model.put("cafeTotal",	homeDAO.getTotalCafeCount(homeForm, connCtxt));

		}catch(Exception e) {
			return processExAndErrorViewReturn(request,response,e, homeForm);
		} finally {		
	 		release(connCtxt);
		}// end finally
		
		return new ModelAndView("home/skin/" + Enview.getConfiguration().getString("cafe.skin.home") + "/mainTopCntt",model);
	}

	/**
	 * <pre>
	 * 1. 개요 : 마이카페 탭 처리 
	 * 2. 처리내용 : 
	 * </pre>
	 * @Method Name : uiFavorCafeList
	 * @param request
	 * @param response
	 * @param homeForm
	 * @return
	 * @throws CafeException
	 */
	public ModelAndView uiFavorCafeList(HttpServletRequest request, HttpServletResponse response, HomeForm homeForm) throws CafeException {
		Map model = new HashMap();
		model.put("homeForm", homeForm);
		String rtnView = null;
		ConnectionContext connCtxt = null;

		try{
			SecurityMngr.getInst().checkReferer(request);
			connCtxt = new ConnectionContextForRdbms(true);
			
			// The member is looked up against an empty CommunityVO, since these tabs are not tied
			// to one cafe.
			model.put("mmbrVO", SecurityMngr.getInst().getCurrentCmntMmbr(new CommunityVO(),request) );
			
			List cafeList = new ArrayList();
			List mmbrList = new ArrayList();
			
			//추천목록일 경우
			if("rcmd".equals(homeForm.getCmd())) {
				// In rcmd mode getFavorCafeList returns community IDs, and each one is resolved
				// through the cache.
				List idList = homeDAO.getFavorCafeList(homeForm, connCtxt);
				for (Iterator it = idList.iterator(); it.hasNext();) {
					String cmntId = (String) it.next();
					CommunityVO cmntVO = cacheMngr.getCommunity(cmntId);
					setCmntDescription(cmntVO, request);
					cafeList.add(cmntVO);
				}
				CommunityVO cmntVO = null;
				// The first resolved cafe is lifted out as the featured cmntVO and the rest become
				// rcmdList. Five IDs give one featured cafe and four list entries; no IDs give a
				// null cmntVO and an empty list.
				if(cafeList.size() > 0)
					cmntVO = (CommunityVO)cafeList.remove(0);
				
				// model 삽입 
				model.put("cmntVO", cmntVO);
				model.put("rcmdList", cafeList);
					
				rtnView = "home/skin/" + Enview.getConfiguration().getString("cafe.skin.home") + "/mainRcmdCafe"; 
			
			//즐겨찾기 모드 	
			} else if("favor".equals(homeForm.getCmd()) ) {
				// favor and rcnt both set the logged-in user's ID before the query. favorList and
				// mmbrList are filled together, so index i of each belongs to the same cafe.
				homeForm.setUserId(SecurityMngr.getLoginId(request));
				
				List idList = homeDAO.getFavorCafeList(homeForm, connCtxt);
				for (Iterator it = idList.iterator(); it.hasNext();) {
					String cmntId = (String) it.next();
					CommunityVO cmntVO = cacheMngr.getCommunity(cmntId);
					setCmntDescription(cmntVO, request);
					cafeList.add(cmntVO);
					
					CmntMmbrVO mmbrVO = SecurityMngr.getInst().getCurrentCmntMmbr(cmntVO,request);
					mmbrList.add(mmbrVO);
				}
			
				model.put("favorList", cafeList );
				model.put("mmbrList", mmbrList );
				
				rtnView = "home/skin/" + Enview.getConfiguration().getString("cafe.skin.home") + "/mainFavorCafe";
				
			//최근 방문 카페 모드. 
			} else if("rcnt".equals(homeForm.getCmd())) {
				homeForm.setUserId(SecurityMngr.getLoginId(request));
				
				// In rcnt mode the same DAO call returns maps instead of IDs, each holding cmntId
				// and accessDatim. The visit time is set on the CommunityVO returned by the cache.
				List mapList = homeDAO.getFavorCafeList(homeForm, connCtxt);
				for (Iterator it = mapList.iterator(); it.hasNext();) {
					Map rsltMap = (HashMap)it.next();
					CommunityVO cmntVO = cacheMngr.getCommunity((String)rsltMap.get("cmntId"));
					setCmntDescription(cmntVO, request);
					cmntVO.setAccessDatim((Timestamp) rsltMap.get("accessDatim"));
					cafeList.add(cmntVO);
				}
				
				model.put("rcntList", cafeList );
				
				rtnView = "home/skin/" + Enview.getConfiguration().getString("cafe.skin.home") + "/mainRcntCafe";
			
			//검색모드.
			}else if("srch".equals(homeForm.getCmd()) ) {
				
				// Search mode fills defaults before querying: a blank srchKey becomes the empty
				// string, and in the list view a blank srchType becomes nm and a blank srchSort
				// becomes hit. Only the list view runs the search; any other view renders
				// mainSrchCafe without rsltList.
				homeForm.setLangKnd(getLocale(request));
				
				if(ValidateUtil.isEmpty(homeForm.getSrchKey())) {
					homeForm.setSrchKey("");
				}
				
				if("list".equals(homeForm.getView())) {
					if(ValidateUtil.isEmpty(homeForm.getSrchType())) {
						homeForm.setSrchType("nm");
					}
					if(ValidateUtil.isEmpty(homeForm.getSrchSort())) {
						homeForm.setSrchSort("hit");
					}
					
					List idList = homeDAO.getSrchCafeList(homeForm, connCtxt);
					for (Iterator it = idList.iterator(); it.hasNext();) {
						String cmntId = (String) it.next();
						CommunityVO cmntVO = cacheMngr.getCommunity(cmntId);
						setCmntDescription(cmntVO, request);
						cafeList.add(cmntVO);
					}
					model.put("rsltList", cafeList);
				}
			
				rtnView = "home/skin/" + Enview.getConfiguration().getString("cafe.skin.home") + "/mainSrchCafe";			
			}
			
			connCtxt.commit();
			
		}catch(Exception e) {
			rollback(connCtxt);
			return processExAndJSonErrorViewReturn(request, response, e, homeForm);
			
		} finally {		
			release(connCtxt);
		}// end finally. 
		
		// rtnView is null when cmd matched none of rcmd, favor, rcnt or srch.
		return new ModelAndView(rtnView,model);
	}

	/**
	 * <pre>
	 * 1. 개요 :  나의 즐겨찾기 카페 목록 조회 
	 * 2. 처리내용 : 
	 * </pre>
	 * @Method Name : myFavorCafeList
	 * @param request
	 * @param response
	 * @param homeForm
	 * @return
	 * @throws CafeException
	 */
	public ModelAndView myFavorCafeList(HttpServletRequest request, HttpServletResponse response, HomeForm homeForm) throws CafeException {
		Map model = new HashMap();

		ConnectionContext connCtxt = null;

		try{
			SecurityMngr.getInst().checkReferer(request);
			connCtxt = new ConnectionContextForRdbms(true);
			
			// CmntMmbrVO 설정. 
			model.put("mmbrVO", SecurityMngr.getInst().getCurrentCmntMmbr(null,request) );
			
			List cafeList = new ArrayList();

			//즐겨찾기 카페 목록 조회 
			homeForm.setUserId(SecurityMngr.getLoginId(request));
			// cmd is forced to favor before the getFavorCafeList call, whatever the request sent.
			homeForm.setCmd("favor");
			List idList = homeDAO.getFavorCafeList(homeForm, connCtxt);
			for (Iterator it = idList.iterator(); it.hasNext();) {
				String cmntId = (String) it.next();
				CommunityVO cmntVO = cacheMngr.getCommunity(cmntId);
				setCmntDescription(cmntVO, request);
				cafeList.add(cmntVO);
			}
			// 조회 결과가 없으면 null 로 전달 
			if(cafeList.size() == 0) cafeList = null; 
			
			// An empty result is passed to the view as null rather than as an empty list.
			model.put("favorList", cafeList );
			
			connCtxt.commit();
			
		}catch(Exception e) {
			rollback(connCtxt);
			return processExAndJSonErrorViewReturn(request, response, e, homeForm);
			
		} finally {		
			release(connCtxt);
		}// end finally. 

		return new ModelAndView("home/skin/" + Enview.getConfiguration().getString("cafe.skin.home") + "/myFavorCafeList",model);
	}

	/**
	 * <pre>
	 * 1. 개요 :  마이카페 전체 
	 * 2. 처리내용 : 
	 * </pre>
	 * @Method Name : uiMineTopCntt
	 * @param request
	 * @param response
	 * @param homeForm
	 * @return
	 * @throws CafeException
	 */
	public ModelAndView uiMineTopCntt(HttpServletRequest request, HttpServletResponse response, HomeForm homeForm) throws CafeException {
		Map model = new HashMap();
		ConnectionContext connCtxt = null;

		try{
			// For the xml view the referer check is skipped, and langKnd and userId are used as
			// they arrived on the form instead of being taken from the request.
			if(!"xml".equals(homeForm.getView())) {
				SecurityMngr.getInst().checkReferer(request);
				homeForm.setLangKnd(getLocale(request));
				homeForm.setUserId(SecurityMngr.getLoginId(request));
			}
			
			connCtxt = new ConnectionContextForRdbms(true);
			
			model.put("mmbrVO", SecurityMngr.getInst().getCurrentCmntMmbr(null,request) );
			model.put("homeForm", homeForm);
			
			// The part of initView after its first dot picks the tab, so mine.favor gives favor. A
			// value with no dot is used whole, because indexOf returns -1. initView must be
			// non-null here.
			String initViewSuffix = homeForm.getInitView().substring(homeForm.getInitView().indexOf(".")+1);

			List allList = new ArrayList();
			List favorList = new ArrayList();
			List waitList = new ArrayList();
			
			List aidList = null;
			List fidList = null; 
			List widList = null;
			 		
			// cmd on the form is rewritten before each query, so the order of the calls matters.
			// In all and favorEdit the member list runs first, with cmd all or a kept maker or reg
			// value (favorEdit also keeps notFavor). The favorites query runs after cmd is set to
			// favor.
			if("all".equals(initViewSuffix)) {
				if(!"maker".equals(homeForm.getCmd()) && !"reg".equals(homeForm.getCmd()))
					homeForm.setCmd("all");
				aidList = homeDAO.getMyCafeList(homeForm, connCtxt);
				
				homeForm.setCmd("favor");
				fidList = homeDAO.getFavorCafeList(homeForm, connCtxt);
				
			} else if("wait".equals(initViewSuffix)) {
				homeForm.setCmd("wait");
				widList = homeDAO.getMyCafeList(homeForm, connCtxt);
				
			} else if("favor".equals(initViewSuffix)) {
				homeForm.setCmd("favor");
				fidList = homeDAO.getFavorCafeList(homeForm, connCtxt);
			} else if("favorEdit".equals(initViewSuffix)) {
				if(!"maker".equals(homeForm.getCmd()) && !"reg".equals(homeForm.getCmd()) && !"notFavor".equals(homeForm.getCmd()))
					homeForm.setCmd("all");
				aidList = homeDAO.getMyCafeList(homeForm, connCtxt);
				
				//즐겨찾기 
				homeForm.setCmd("favor");
				fidList = homeDAO.getFavorCafeList(homeForm, connCtxt);
			}
			
			// Each ID list becomes member VOs for the current user, with category names cut to
			// their last segment as in uiInit. An entry of the full list is flagged as a favorite
			// only when its ID is also in fidList.
			if(aidList != null) {
				for (Iterator it = aidList.iterator(); it.hasNext();) {
					String cmntId = (String) it.next();
					CommunityVO cmntVO = cacheMngr.getCommunity(cmntId);
					setCmntDescription(cmntVO, request);
					String [] cateNms = cmntVO.getCateIdNm().split("/");
					cmntVO.setCateIdNm(cateNms[cateNms.length-1]);
					
					CmntMmbrVO mmbrVO = SecurityMngr.getInst().getCurrentCmntMmbr(cmntVO,request);
					if(fidList !=null  && fidList.contains(cmntId)) {
						mmbrVO.setIsFavor(true);
					} else {
						mmbrVO.setIsFavor(false);
					}
					allList.add(mmbrVO);
				}			
			}
			if(widList != null) {
				for (Iterator it = widList.iterator(); it.hasNext();) {
					String cmntId = (String) it.next();
					CommunityVO cmntVO = cacheMngr.getCommunity(cmntId);
					setCmntDescription(cmntVO, request);
					String [] cateNms = cmntVO.getCateIdNm().split("/");
					cmntVO.setCateIdNm(cateNms[cateNms.length-1]);

					CmntMmbrVO mmbrVO = SecurityMngr.getInst().getCurrentCmntMmbr(cmntVO,request);
					waitList.add(mmbrVO);
				}			
			}
			if(fidList != null) {
				for (Iterator it = fidList.iterator(); it.hasNext();) {
					String cmntId = (String) it.next();
					CommunityVO cmntVO = cacheMngr.getCommunity(cmntId);
					setCmntDescription(cmntVO, request);
					String[] cateNms = cmntVO.getCateIdNm().split("/");
					cmntVO.setCateIdNm(cateNms[cateNms.length-1]);

					CmntMmbrVO mmbrVO = SecurityMngr.getInst().getCurrentCmntMmbr(cmntVO,request);
					favorList.add(mmbrVO);
				}			
			}
			
			//리스트 세팅
			if("all".equals(initViewSuffix)) {
				// Only the list that belongs to the chosen tab reaches the model. An unknown
				// suffix adds no list at all.
				model.put("myAllList",allList);
			} else if("wait".equals(initViewSuffix)) {
				model.put("myAllWaitList",waitList);
			} else if("favor".equals(initViewSuffix)) {
				model.put("favorList",favorList);
			} else if("favorEdit".equals(initViewSuffix)) {
				// favorEdit turns each member's cafe into a map of cmntId, cmntNm, cmntUrl and
				// makerId, adding alreadyFavor=true for favorites. fidList was loaded on this
				// path, so it is non-null here.
				List finalAllList = new ArrayList();
				for(Iterator it = allList.iterator(); it.hasNext();) {
					CommunityVO cmntVO = ((CmntMmbrVO)it.next()).getCmntVO();
					Map cmntMap = new HashMap();
					cmntMap.put("cmntId", cmntVO.getCmntId());
					cmntMap.put("cmntNm", cmntVO.getCmntNm());
					cmntMap.put("cmntUrl", cmntVO.getCmntUrl());
					cmntMap.put("makerId", cmntVO.getMakerId());
					
					if(fidList.contains(cmntVO.getCmntId())) {
						cmntMap.put("alreadyFavor","true");
					}
					finalAllList.add(cmntMap);
				}
				model.put("myAllList",finalAllList);
				model.put("favorList",favorList);
			}
			
			connCtxt.commit();
			
		}catch(Exception e) {
			rollback(connCtxt);
			return processExAndJSonErrorViewReturn(request, response, e, homeForm);
			
		} finally {		
			release(connCtxt);
		}// end finally. 

		// The xml variant renders datagen/mineCafeXmlList with the same model instead of the skin
		// page.
		if("xml".equals(homeForm.getView())) {
			return new ModelAndView("datagen/mineCafeXmlList",model);
		}
		
		return new ModelAndView("home/skin/" + Enview.getConfiguration().getString("cafe.skin.home") + "/mineTopCntt",model);
	}
	
	/**
	 * <pre>
	 * 1. 개요 :  카페 회원 가입 신청 및 초대장 요청 처리 
	 * 2. 처리내용 : 
	 * homeForm.cmd 값
	 * 		- 10	: 회원가입 신청 -> 상태 20 또는 10
	 * 		- 11	: 초대장 가입 -> 상태 20 (초대 승인 22인 회원만)
	 * 		- 12	: 초대장 요청 -> 상태 12
	 * 		- 13	: 초대장 요청 취소
	 * 		- rereg	: 재가입 -> 상태 20 또는 10
	 * </pre>
	 * @Method Name : regCmntMmbr
	 * @param request
	 * @param response
	 * @param homeForm
	 * @throws CafeException
	 */
	public void regCmntMmbr(HttpServletRequest request, HttpServletResponse response, HomeForm homeForm) throws CafeException {
		ConnectionContext connCtxt = null;
		
		try {
			SecurityMngr.getInst().checkReferer(request);
			connCtxt = new ConnectionContextForRdbms(true);
			
			// 사용할 아이디 설정.
			homeForm.setUserId(SecurityMngr.getLoginId(request));
			
			// 카페에서 사용할 별명 존재 여부 체크 
			boolean exist = homeDAO.isExistUserNick(homeForm.getCmntUrl(), homeForm.getUserId(), homeForm.getUserNick(), connCtxt);
			// The nickname check runs first for every cmd, keyed by cafe URL, user ID and
			// nickname. A match ends the request with cf.error.already.used.usernick.
			if(exist) throw new BaseException("cf.error.already.used.usernick");
			
			CommunityVO cmntVO = cacheMngr.getCmntByUrl(homeForm.getCmntUrl(),"CF");
			// The cafe maker's account info is read up front. Only the invitation request (cmd 12)
			// uses its email_addr and nm_kor.
			Map cafeMakerInfo = secDAO.getUserpassInfo(cmntVO.getMakerId(), connCtxt);
			setCmntDescription(cmntVO, request);
			// loginInfo is the login map used below for the user ID, the email and display name,
			// and the cache removals.
			Map loginInfo = SecurityMngr.getLoginInfo(request); 
			
			//가입 신청 로직 처리 
			// 상태별 처리 분리 
			if("10".equals(homeForm.getCmd())) { //가입 신청 
				// 정보확인 위해 세팅 
				homeForm.setCmntId(cmntVO.getCmntId());
				homeForm.setUserId(SecurityMngr.getLoginId(loginInfo));
				
				SysopDAO sysopDAO = (SysopDAO) DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Sysop");
				// Quiz and question answers are checked only when the cafe enables at least one of
				// them. Otherwise no limit check runs at this stage.
				CmntLimitVO limitVO = sysopDAO.getCmntLimit(cmntVO.getCmntId(), connCtxt);
				
				//가입 제한 통과 확인
				if("Y".equals(limitVO.getLimitQuiz()) || "Y".equals(limitVO.getLimitQstn()))
					SecurityMngr.getInst().checkCmntLimitAfter(homeForm, loginInfo, limitVO, connCtxt);
 
				// 가입 신청 승인여부 설정 (A:자동 승인, P:운영자 승인, V:초대) 
				if("A".equals(cmntVO.getRegType())) {
					// 자동 승인
					homeForm.setStateFlag("20");
					// Automatic approval writes the member row with state 20 and the cafe's
					// default grade. It registers the same grade in the security tables and drops
					// the user's cached board permissions, so they are built again with the new
					// grade.
					homeForm.setMmbrGrd(cmntVO.getMmbrDefGrd());
					homeForm.setAct("reg");
					homeDAO.setCmntMmbr(homeForm, connCtxt);
					
					//보안 권한 등록 -> 등급부여처리
					ParamMap paramMap = new ParamMap();
					paramMap.putString("cmd", "ins");
					paramMap.putString("cmntId", cmntVO.getCmntId());
					paramMap.putString("userId", homeForm.getUserId());
					paramMap.putString("grade", cmntVO.getMmbrDefGrd());
					secDAO.setSecurityGradeUser(paramMap, connCtxt);
					
					//보안 권한 변경시 그 캐시 초기화 
					com.nortedor.enboard.security.SecurityMngr.getInst().removeCurrentBoardPmsnMap(loginInfo);
					
				} else if("P".equals(cmntVO.getRegType()) || "V".equals(cmntVO.getRegType())) {
					// 운영자가 승인을 해야 함.
					homeForm.setStateFlag("10");
					// P and V cafes store the request with state 10 and no security grade. A
					// regType other than A, P or V writes nothing for cmd 10.
					homeForm.setMmbrGrd(cmntVO.getMmbrDefGrd());
					homeForm.setAct("reg");
					homeDAO.setCmntMmbr(homeForm, connCtxt);
					
				}				
			//초대장 가입 
			} else if("11".equals(homeForm.getCmd())) {
				
				//공통 안내 설정 조회
				AdminDAO adminDAO = (AdminDAO) DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");
				BoardSnntVO snntVO = adminDAO.getBoardSnnt('U',"CAFE.BASE.INVITE.REQUEST",connCtxt);
				
				//초대장 가입. 초대가 승인(22)된 회원만 정회원이 된다.
				if(!"22".equals(SecurityMngr.getInst().getCurrentCmntMmbr(cmntVO, request, false).getStateFlag()))
					throw new BaseException("cf.info.state.flag.not.22");
				// This point is reached only when the current member state flag is 22. The user
				// then becomes a member with state 20 and gets the default security grade, as in
				// automatic approval.
				homeForm.setCmntId(cmntVO.getCmntId());
				homeForm.setUserId(SecurityMngr.getLoginId(loginInfo));
				
				homeForm.setStateFlag("20");
				homeForm.setMmbrGrd(cmntVO.getMmbrDefGrd());
				homeForm.setAct("reg");
				homeDAO.setCmntMmbr(homeForm, connCtxt);
				
				//보안 권한 등록 -> 등급부여처리
				ParamMap paramMap = new ParamMap();
				paramMap.putString("cmd", "ins");
				paramMap.putString("cmntId", cmntVO.getCmntId());
				paramMap.putString("userId", homeForm.getUserId());
				paramMap.putString("grade", cmntVO.getMmbrDefGrd());
				secDAO.setSecurityGradeUser(paramMap, connCtxt);
				com.nortedor.enboard.security.SecurityMngr.getInst().removeCurrentBoardPmsnMap(loginInfo);

			//초대장 요청 
			} else if("12".equals(homeForm.getCmd())) {
				AdminDAO adminDAO = (AdminDAO) DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");
				BoardSnntVO snntVO = adminDAO.getBoardSnnt('U',"CAFE.BASE.INVITE.REQUEST",connCtxt);

				// 메일 전송 설정.
				ParamMap paramMap = new ParamMap();
				// The SMTP host, user and password for the mail come from the
				// CAFE.BASE.INVITE.REQUEST notice record.
				paramMap.putString("mailSmtpHost", snntVO.getEmailSvrAddr());
				paramMap.putString("mailHostUser", snntVO.getEmailUser());
				paramMap.putString("mailHostPass", snntVO.getEmailPass());

				if(ValidateUtil.isEmpty((String)loginInfo.get("email_addr")))  
					throw new BaseException("cf.info.email.addr.not.exist");

				// Both the requester's and the maker's email must be present. If either is
				// missing, the request stops with cf.info.email.addr.not.exist before anything is
				// queued or written.
				paramMap.putString("frAddr", (String)loginInfo.get("email_addr"));

				if(ValidateUtil.isEmpty((String)cafeMakerInfo.get("email_addr")))  
					throw new BaseException("cf.info.email.addr.not.exist");

				paramMap.putString("toAddr", (String)cafeMakerInfo.get("email_addr"));

				
				// Placeholders are filled by plain text replacement. @requester and @maker take
				// nm_kor, or nothing when it is absent; @cafeNm takes the cafe name and @cafeUrl
				// the full cafe URL. For example, the subject "Invite request from @requester"
				// with no nm_kor becomes "Invite request from ".
				String subject = snntVO.getEmailSubj();
				subject = subject.replace("@requester", StringUtil.isNull2((String)loginInfo.get("nm_kor"), ""));
				paramMap.putString("mailSubj", subject);
				
				
				String contents = snntVO.getEmailCntt();
				contents = contents.replace("@maker", StringUtil.isNull2((String)cafeMakerInfo.get("nm_kor"), ""));
				contents = contents.replace("@cafeNm", StringUtil.isNull2(cmntVO.getCmntNm(), "")); 
				contents = contents.replace("@requester", StringUtil.isNull2((String)loginInfo.get("nm_kor"), ""));
				contents = contents.replace("@cafeUrl", getCafeFullUrl(request, cmntVO.getCmntUrl()));
				paramMap.putString("mailCntt", contents);
				
				// The mail is queued only when cafe.queuing.mail.enable is on. With it off, the
				// request is still recorded below, without any mail.
				if(Enview.getConfiguration().getBoolean("cafe.queuing.mail.enable"))
				    adminDAO.queueingMail(paramMap, connCtxt);
				
				//초대장 요청 등록 데이터 생성. 
				homeForm.setCmntId(cmntVO.getCmntId());
				homeForm.setUserId(SecurityMngr.getLoginId(loginInfo));
				homeForm.setStateFlag("12");
				homeForm.setMmbrGrd(cmntVO.getMmbrDefGrd());
				homeForm.setAct("ins");
				// The invitation request is inserted with act ins, state 12 and the default grade.
				// cmd 13 below calls the same DAO method with act del.
				homeDAO.setCmntMmbr(homeForm, connCtxt);

				
			//초대장 요청 취소
			} else if("13".equals(homeForm.getCmd())) {
				homeForm.setCmntId(cmntVO.getCmntId());
				homeForm.setUserId(SecurityMngr.getLoginId(loginInfo));
				homeForm.setAct("del");
				homeDAO.setCmntMmbr(homeForm, connCtxt);
				
			} else if("rereg".equals(homeForm.getCmd())) {
				//재가입 
				homeForm.setCmntId(cmntVO.getCmntId());
				homeForm.setUserId(SecurityMngr.getLoginId(loginInfo));
				// Rejoining uses act rereg. The state is 20 for automatic approval and 10 for any
				// other regType, and only the automatic case registers a security grade.
				homeForm.setAct("rereg");
				
				//가입 신청 승인여부 설정 (A:자동 승인, P:운영자 승인, V:초대) 
				if("A".equals(cmntVO.getRegType())) {		
					homeForm.setStateFlag("20");
				} else { 
					homeForm.setStateFlag("10");
				}
				homeForm.setMmbrGrd(cmntVO.getMmbrDefGrd());
				
				homeDAO.setCmntMmbr(homeForm, connCtxt);
				
				// 정식 회원 처리 할 경우. 
				if("A".equals(cmntVO.getRegType())) {		
			    
					//보안 권한 등록
					ParamMap paramMap = new ParamMap();
					paramMap.putString("cmd", "ins");
					paramMap.putString("cmntId", cmntVO.getCmntId());
					paramMap.putString("userId", homeForm.getUserId());
					paramMap.putString("grade", cmntVO.getMmbrDefGrd());
					secDAO.setSecurityGradeUser(paramMap, connCtxt);
					
					//보안 권한 변경시 그 캐시 초기화 
					com.nortedor.enboard.security.SecurityMngr.getInst().removeCurrentBoardPmsnMap(loginInfo);
				}				

			} 
			
			// One commit covers every write of the chosen branch. An unrecognised cmd makes no
			// writes here and still answers with success.
			connCtxt.commit();
			
			// CmntMmbrVO 캐시 삭제. 
			SecurityMngr.getInst().removeCurrentCmntMmbr(loginInfo, cmntVO.getCmntId());
			
			// 성공 JSON.
			StringBuffer sb = new StringBuffer();
			
			// The reply carries the cafe URL and regType, plus the welcome text only for automatic
			// approval. The member entry for this cafe was removed from loginInfo just before,
			// after the commit.
			jSonDataAdd(sb, "CmntUrl", cmntVO.getCmntUrl());
			jSonDataAdd(sb, "RegType", cmntVO.getRegType());
			//환영글. 
			if("A".equals(cmntVO.getRegType()))
				jSonDataAdd(sb, "Welcome", cmntVO.getCmntWelcome());
			
			responseSuccessJSon(response, sb );
			
		} catch(Exception e) {
			rollback(connCtxt);
			processExAndJSonResponse(request, response, e, homeForm);
			
		} finally {		
			release(connCtxt);
	    }

	}

	/**
	 * <pre>
	 * 1. 개요 :  즐겨찾기 추가하기 
	 * 2. 처리내용 : 
	 * </pre>
	 * @Method Name : setFavorCafe
	 * @param request
	 * @param response
	 * @param homeForm
	 * @throws CafeException
	 */
	public void setFavorCafe(HttpServletRequest request, HttpServletResponse response, HomeForm homeForm) throws CafeException {
		ConnectionContext connCtxt = null;
		
		try {
			SecurityMngr.getInst().checkReferer(request);
			connCtxt = new ConnectionContextForRdbms(true);
			
			homeForm.setUserId(SecurityMngr.getLoginId(request));
			
			// The logged-in user's ID is set on the form, and the DAO call takes the whole form.
			// The reply is an empty success JSON.
			homeDAO.setFavorCafe(homeForm, connCtxt);
			connCtxt.commit();
			
			responseSuccessJSon(response, new StringBuffer());
		} catch(Exception e) {
			rollback(connCtxt);
			processExAndJSonResponse(request, response, e, homeForm);
			
		} finally {		
			release(connCtxt);
	    }
	}

	/**
	 * <pre>
	 * 1. 개요 :  메인 화면 Hot 이슈
	 * 2. 처리내용 : 
	 * </pre>
	 * @Method Name : uiMainHotIssue
	 * @param request
	 * @param response
	 * @param homeForm
	 * @return
	 * @throws CafeException
	 */
	public ModelAndView uiMainHotIssue(HttpServletRequest request, HttpServletResponse response, HomeForm homeForm) throws CafeException {
		Map model = new HashMap();
		model.put("homeForm", homeForm);

		ConnectionContext connCtxt = null;

		try{
			SecurityMngr.getInst().checkReferer(request);
			connCtxt = new ConnectionContextForRdbms(true);
			
			// A missing view is treated as init. init loads the hot tag list and, when it is not
			// empty, the cafes for its first tag: tags travel and food load the travel cafes. view
			// cafe, the Ajax call, loads the cafes for the cmntTag sent with the form.
			if(ValidateUtil.isEmpty(homeForm.getView()))
				homeForm.setView("init");
			
			if("init".equals(homeForm.getView())) {//초기
				List issueList = homeDAO.getHotIssueList(homeForm, connCtxt);
				model.put("issueList", issueList);
				
				List cafeList = new ArrayList();
				if(issueList.size() > 0) {
					// The first issue entry is a tag string, written into cmntTag before
					// getHotIssueCafeList is called with the form.
					homeForm.setCmntTag((String)issueList.get(0));
					List idList = homeDAO.getHotIssueCafeList(homeForm, connCtxt);
					for (Iterator it = idList.iterator(); it.hasNext();) {
						String cmntId = (String) it.next();
						CommunityVO cmntVO = cacheMngr.getCommunity(cmntId);
						setCmntDescription(cmntVO, request);
						cafeList.add(cmntVO);
					}			
				}

				model.put("cafeList", cafeList);				
			} else if("cafe".equals(homeForm.getView())) {//Ajax
				List idList = homeDAO.getHotIssueCafeList(homeForm, connCtxt);
				List cafeList = new ArrayList();
				for (Iterator it = idList.iterator(); it.hasNext();) {
					String cmntId = (String) it.next();
					CommunityVO cmntVO = cacheMngr.getCommunity(cmntId);
					setCmntDescription(cmntVO, request);
					cafeList.add(cmntVO);
				}			
				model.put("cafeList", cafeList);				
			}

			connCtxt.commit();
			
		}catch(Exception e) {
			rollback(connCtxt);
			return processExAndJSonErrorViewReturn(request, response, e, homeForm);
			
		} finally {		
			release(connCtxt);
		}// end finally

		// Any view other than init or cafe returns main2ndCntt with only homeForm in the model.
		return new ModelAndView("home/skin/" + Enview.getConfiguration().getString("cafe.skin.home") + "/main2ndCntt",model);
	}

	/**
	 * <pre>
	 * 1. 개요 : 메인 화면 Hot 분야
	 * 2. 처리내용 : 
	 * </pre>
	 * @Method Name : uiMainHotCate
	 * @param request
	 * @param response
	 * @param homeForm
	 * @return
	 * @throws CafeException
	 */
	public ModelAndView uiMainHotCate(HttpServletRequest request, HttpServletResponse response, HomeForm homeForm) throws CafeException {
		Map model = new HashMap();
		model.put("homeForm", homeForm);

		ConnectionContext connCtxt = null;

		try{
			SecurityMngr.getInst().checkReferer(request);
			 
			// 언어 설정
			String langKnd = getLocale(request); 
			connCtxt = new ConnectionContextForRdbms(true);
			
			if(ValidateUtil.isEmpty(homeForm.getView()))
				homeForm.setView("init");
			
			if("init".equals(homeForm.getView())) {//초기
				// init turns the hot category IDs into localized CatebaseVOs from the cache. It
				// then loads the cafes of the first category by setting that ID as the form's
				// cateId, reusing idList for the cafe IDs.
				List idList = homeDAO.getHotCateList(homeForm, connCtxt);
				List cateList = new ArrayList();
				for(Iterator it = idList.iterator(); it.hasNext();) {
					String cateId = (String)it.next();
					CatebaseVO cateVO = cacheMngr.getCatebase(cateId, langKnd);
					cateList.add(cateVO);
				}
				
				model.put("cateList", cateList);
				
				List cafeList = new ArrayList();
				if(idList.size() > 0) {
					homeForm.setCateId((String)idList.get(0));
					idList = homeDAO.getCateCafeList(homeForm, connCtxt);
					for (Iterator it = idList.iterator(); it.hasNext();) {
						String cmntId = (String) it.next();
						CommunityVO cmntVO = cacheMngr.getCommunity(cmntId);
						setCmntDescription(cmntVO, request);
						cafeList.add(cmntVO);
					}			
				}

				model.put("cafeList", cafeList);				
			} else if("cafe".equals(homeForm.getView())) {//Ajax
				// view cafe lists the cafes of the cateId sent with the request.
				List idList = homeDAO.getCateCafeList(homeForm, connCtxt);
				List cafeList = new ArrayList();
				for (Iterator it = idList.iterator(); it.hasNext();) {
					String cmntId = (String) it.next();
					CommunityVO cmntVO = cacheMngr.getCommunity(cmntId);
					setCmntDescription(cmntVO, request);
					cafeList.add(cmntVO);
				}			
				model.put("cafeList", cafeList);				
			}

			connCtxt.commit();
			
		}catch(Exception e) {
			rollback(connCtxt);
			return processExAndJSonErrorViewReturn(request, response, e, homeForm);
			
		} finally {		
			release(connCtxt);
		}// end finally

		return new ModelAndView("home/skin/" + Enview.getConfiguration().getString("cafe.skin.home") + "/main3rdCntt",model);
	}

	/**
	 * <pre>
	 * 1. 개요 : 메인 화면 전체 메뉴보기
	 * 2. 처리내용 : 
	 * </pre>
	 * @Method Name : uiCateMenuList
	 * @param request
	 * @param response
	 * @param homeForm
	 * @return
	 * @throws CafeException
	 */
	public ModelAndView uiCateMenuList(HttpServletRequest request, HttpServletResponse response, HomeForm homeForm) throws CafeException {
		Map model = new HashMap();
		model.put("homeForm", homeForm);

		ConnectionContext connCtxt = null;

		try{
			SecurityMngr.getInst().checkReferer(request);
			connCtxt = new ConnectionContextForRdbms(true);
 
			String langKnd = getLocale(request); 
			
			AdminDAO adminDAO = (AdminDAO) DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");
			
			List cafeList = new ArrayList();

			// 카페 생성 카테고리 
			List cmntCateList1 = null;
			List cmntCateList2 = null;
			List cmntCateList3 = null;
			
			//카페 생성 카테고리 개수. 
			int cateHier = Enview.getConfiguration().getInt("cafe.category.hierarchy.level");
			homeForm.setCateHier(cateHier);
			
			// Builds a category tree at most three levels deep. Each first-level category with
			// children gets its child list, and each of those with children gets its own, attached
			// through setChildList. The two loops fix the depth; cateHier is only stored on the
			// form.
			cmntCateList1 = homeDAO.getChildCatebase(cacheMngr.getTopCmntCateId(), langKnd, connCtxt);
			
			for(int i = 0; i < cmntCateList1.size() ; i++) {
				CatebaseVO cbVO = (CatebaseVO)cmntCateList1.get(i);
				if(cbVO.getChildCnt() > 0) {
					cmntCateList2 = adminDAO.getChildCatebase(cbVO.getCateId(),false,langKnd, connCtxt);
					cbVO.setChildList((ArrayList)cmntCateList2);
					
					for(int j = 0; j < cmntCateList2.size(); j++) {
						
						// cbVO is reused for the second level. The outer loop reads its entry
						// again by index i, so this does not change which first-level category it
						// handles next.
						cbVO = (CatebaseVO)cmntCateList2.get(j);
						if(cbVO.getChildCnt() > 0) {
							cmntCateList3 = adminDAO.getChildCatebase(cbVO.getCateId(),false,langKnd, connCtxt);
							cbVO.setChildList((ArrayList)cmntCateList3);
						}						
					}
				}
			}
			
			model.put("cateList", cmntCateList1);
			
			// 총 카페 개수 조회.
			model.put("cafeTotal",	homeDAO.getTotalCafeCount(homeForm, connCtxt));
							
			connCtxt.commit();
			
		}catch(Exception e) {
			log.error(e, e);
			rollback(connCtxt);
			return processExAndJSonErrorViewReturn(request, response, e, homeForm);
			
		} finally {		
			release(connCtxt);
		}// end finally

		return new ModelAndView("home/skin/" + Enview.getConfiguration().getString("cafe.skin.home") + "/cateMenuList",model);
	}

	/**
	 * <pre>
	 * 1. 개요 : 카테고리별 카페 리스트 
	 * 2. 처리내용 : 
	 * </pre>
	 * @Method Name : uiCateTopCntt
	 * @param request
	 * @param response
	 * @param homeForm
	 * @return
	 * @throws CafeException
	 */
	public ModelAndView uiCateTopCntt(HttpServletRequest request, HttpServletResponse response, HomeForm homeForm) throws CafeException {
		Map model = new HashMap();
		model.put("homeForm", homeForm);
		
		// A page size of 0 is treated as unset and becomes 100.
		if(homeForm.getPageSize() == 0)
			homeForm.setPageSize(100);

		ConnectionContext connCtxt = null;

		try{
			SecurityMngr.getInst().checkReferer(request);
			String langKnd = getLocale(request);
			homeForm.setLangKnd(langKnd);
			connCtxt = new ConnectionContextForRdbms(true);
			
			//카페목록
			List idList = homeDAO.getCateCafeListForPaging(homeForm, connCtxt);
			
			//총카페수 
			homeDAO.getTotalCateCafeCount(homeForm, connCtxt);
			
			// The IDs from the paged category query are resolved through the cache in the order
			// they were returned.
			List cmntList = new ArrayList();
			for (Iterator it = idList.iterator(); it.hasNext();) {
				String cmntId = (String) it.next();
				CommunityVO cmntVO = cacheMngr.getCommunity(cmntId);
				setCmntDescription(cmntVO, request);
				cmntList.add(cmntVO);
			}			
			
			model.put("cmntList", cmntList);
														
			connCtxt.commit();
			
		}catch(Exception e) {
			rollback(connCtxt);
			return processExAndJSonErrorViewReturn(request, response, e, homeForm);
			
		} finally {		
			release(connCtxt);
		}// end finally

		return new ModelAndView("home/skin/" + Enview.getConfiguration().getString("cafe.skin.home") + "/cateTopCntt",model);
	}

	/**
	 * <pre>
	 * 1. 개요 : 카테고리별 카페 리스트( 기본 첫 카테고리 ) 
	 * 2. 처리내용 :
	 * </pre>
	 * @Method Name : uiCateTopCnttForPaging
	 * @param request
	 * @param response
	 * @param homeForm
	 * @return
	 * @throws CafeException
	 */
	public ModelAndView uiCateTopCnttForPaging(HttpServletRequest request, HttpServletResponse response, HomeForm homeForm) throws CafeException {
		Map model = new HashMap();
		model.put("homeForm", homeForm);
		ConnectionContext connCtxt = null;

		try{
			SecurityMngr.getInst().checkReferer(request);
			String langKnd = getLocale(request);
			homeForm.setLangKnd(langKnd);
			connCtxt = new ConnectionContextForRdbms(true);

			// Without a cateId, the first category is found by walking down the tree: the first
			// top-level child, then its first child for level 2, then the first child of that for
			// level 3. When a level has no children the previous category is kept. So with
			// cateHier 3 and an empty second level, the third lookup repeats on the first-level
			// category.
			if(ValidateUtil.isEmpty(homeForm.getCateId())) {

				AdminDAO adminDAO = (AdminDAO) DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");

				int cateHier = Enview.getConfiguration().getInt("cafe.category.hierarchy.level");
				homeForm.setCateHier(cateHier);

				List cateList = adminDAO.getChildCatebase(cacheMngr.getTopCmntCateId(),false,langKnd, connCtxt);
				
				// With no top-level categories the page is rendered at once with an empty
				// cmntList, after a commit. The finally still releases the context.
				if(cateList.size() == 0) {
					model.put("cmntList", new ArrayList());
					connCtxt.commit();
					return new ModelAndView("home/skin/" + Enview.getConfiguration().getString("cafe.skin.home") + "/cateTopCntt",model);
				}
				CatebaseVO cbVO = (CatebaseVO)cateList.get(0);
				
				if(cateHier == 2) {
					cateList = adminDAO.getChildCatebase(cbVO.getCateId(),false,langKnd, connCtxt);
					if(cateList.size() > 0 )
						cbVO = (CatebaseVO)cateList.get(0);
					
				} else if(cateHier == 3) {
					cateList = adminDAO.getChildCatebase(cbVO.getCateId(),false,langKnd, connCtxt);
					if(cateList.size() > 0 )
						cbVO = (CatebaseVO)cateList.get(0);

					cateList = adminDAO.getChildCatebase(cbVO.getCateId(),false,langKnd, connCtxt);
					if(cateList.size() > 0 )
						cbVO = (CatebaseVO)cateList.get(0);
				}
				
				homeForm.setCateId(cbVO.getCateId());
			}
			
			//총카페 size 조사
			homeDAO.getTotalCateCafeCount(homeForm, connCtxt);
			
			//카페목록
			List idList = homeDAO.getCateCafeListForPaging(homeForm, connCtxt);
			
			// cmntList follows the DAO's order. The total count was read before the page query.
			List cmntList = new ArrayList();
			for (Iterator it = idList.iterator(); it.hasNext();) {
				String cmntId = (String) it.next();
				CommunityVO cmntVO = cacheMngr.getCommunity(cmntId);
				setCmntDescription(cmntVO, request);
				cmntList.add(cmntVO);
			}			
			
			model.put("cmntList", cmntList);
														
			connCtxt.commit();
			
		}catch(Exception e) {
			rollback(connCtxt);
			return processExAndJSonErrorViewReturn(request, response, e, homeForm);
			
		} finally {		
			release(connCtxt);
		}// end finally

		return new ModelAndView("home/skin/" + Enview.getConfiguration().getString("cafe.skin.home") + "/cateTopCntt",model);
	}
	
	/**
	 * <pre>
	 * 1. 개요 : 카테고리 정보로 카페 자동 생성. 
	 * 2. 처리내용 : 
	 * </pre>
	 * @Method Name : autoMakeCafe
	 * @param request
	 * @param response
	 * @param homeForm
	 * @throws CafeException
	 */
	public void autoMakeCafe(HttpServletRequest request, HttpServletResponse response, HomeForm homeForm) throws CafeException {
		
		ConnectionContext connCtxt = null;
		try {
			if (!SecurityMngr.isLogin(request))
				throw new MustLoginException();

			connCtxt = new ConnectionContextForRdbms(true);
			
			// The category record supplies the new cafe. cateInfo01 becomes the cafe URL and must
			// not be in use yet, and the localized category name becomes the cafe name.
			String cateId = homeForm.getCateId();
			Map cateMap = homeDAO.getCatebase(cateId, getLocale(request), connCtxt);
			CatebaseVO catebase = (CatebaseVO)cateMap.get("catebase");
			CateLangVO cateLang = (CateLangVO)cateMap.get("cateLang");
			if (homeDAO.isExistCafeByUrl(catebase.getCateInfo01(), connCtxt)) 
				throw new BaseException("cf.error.already.used.url");

			String upload = Constants.getUploadPath(request);
			
			// Apart from URL, name, category, language and upload path, the values here are fixed.
			// The cafe is open, made and last updated by admin, created in state 11 so it opens at
			// once, and given one join question with cmntRegQstnType B.
			Map paramMap = new HashMap();
			//regMmbr에 사용하기 위한 url
			paramMap.put("cmntUrl", catebase.getCateInfo01());
			
			paramMap.put("cmntNm", cateLang.getCateNm());
			paramMap.put("cmntIntro", new StringBuilder().append("환영합니다. ").append(cateLang.getCateNm()).append("의 부서마당입니다.").toString());
			paramMap.put("openYn", "Y");
			paramMap.put("cateId", cateId);
			paramMap.put("cmntTag", "");
			paramMap.put("makerId","admin");
			paramMap.put("themeNm","kcomwel_dept");
			paramMap.put("langKnd", getLocale(request));
			paramMap.put("updUserId","admin");
			paramMap.put("uploadPath", upload);
			//자동 생성 -> 카페 자동 오픈 카페로 
			paramMap.put("cmntState","11");			
			paramMap.put("cmntRegQstnType","B");			
			paramMap.put("cmntRegQstnCntt","가입동기");		
			
			CafeServiceMngr cafeService = CafeServiceMngr.getInst();
			// makeCafe and regMmbr share this context, so one commit stores both. regMmbr receives
			// the new cafe's URL and the argument D.
			cafeService.makeCafe(paramMap,connCtxt);
			cafeService.regMmbr(catebase.getCateInfo01(),"D",connCtxt);

			connCtxt.commit();
			
			// After the commit the cafe cache is updated and the board permission caches are
			// cleared as in setMakeCafe. Then the reply header points the client at /cafe/<url>.
			cafeService.updateCafeCache();
			Map cmdMap = new HashMap();
			cmdMap.put("key", "guestBoardPmsnMap");
			ebCacheMngr.reset(cmdMap);
			cmdMap.clear(); 
			cmdMap.put("key", "loginBoardPmsnMap");
			ebCacheMngr.reset(cmdMap);
			
			// 로그인 사용자 접근권한 캐쉬 초기화
			SecurityMngr.getLoginInfo(request).remove(com.nortedor.enboard.security.SecurityMngr.KEY_BOARD_PMSN_MAP);
			
			response.setHeader("enview.ajax.control", new StringBuilder().append(request.getContextPath()).append("/cafe/").append(catebase.getCateInfo01()).toString());

			responseSuccessJSon(response, new StringBuffer() );
			
		} catch(Exception e) {
			rollback(connCtxt);
			processExAndJSonResponse(request, response, e, homeForm);
			
		} finally {		
			release(connCtxt);
	    }
		
	}
	
	/**
	 * <pre>
	 * 1. 개요 :  마이카페 전체 (페이징) 
	 * 2. 처리내용 : 
	 * </pre>
	 * @Method Name : uiMineTopCnttForPaging
	 * @param request
	 * @param response
	 * @param homeForm
	 * @return
	 * @throws CafeException
	 */
	public ModelAndView uiMineTopCnttForPaging(HttpServletRequest request, HttpServletResponse response, HomeForm homeForm) throws CafeException {
		Map model = new HashMap();
		ConnectionContext connCtxt = null;

		try{
			if(!"xml".equals(homeForm.getView())) {
				SecurityMngr.getInst().checkReferer(request);
				homeForm.setLangKnd(getLocale(request));
				homeForm.setUserId(SecurityMngr.getLoginId(request));
			}
			
			connCtxt = new ConnectionContextForRdbms(true);
			
			model.put("mmbrVO", SecurityMngr.getInst().getCurrentCmntMmbr(null,request) );
			model.put("homeForm", homeForm);
			
			String initViewSuffix = homeForm.getInitView().substring(homeForm.getInitView().indexOf(".")+1);

			List allList = new ArrayList();
			
			List aidList = null;
			List fidList = null;
			
			if(!"maker".equals(homeForm.getCmd()) && !"reg".equals(homeForm.getCmd()))
				homeForm.setCmd("all");
			
			//myAll size 조사 
			homeDAO.setTotalMyCafeSize(homeForm, connCtxt);
			
			// The total size is computed before the page query, with cmd all unless maker or reg
			// was sent. The page's IDs are resolved to cafes without the category-name trimming
			// that uiMineTopCntt applies.
			aidList = homeDAO.getMyCafeListForPaging(homeForm, connCtxt);
			
			if(aidList != null) {
				for (Iterator it = aidList.iterator(); it.hasNext();) {
					String cmntId = (String) it.next();
					CommunityVO cmntVO = cacheMngr.getCommunity(cmntId);
					setCmntDescription(cmntVO, request);
					allList.add(cmntVO);
				}			
			}
			
			//리스트 세팅
			model.put("myAllList",allList);
			
			connCtxt.commit();
			
		}catch(Exception e) {
			rollback(connCtxt);
			return processExAndJSonErrorViewReturn(request, response, e, homeForm);
			
		} finally {		
			release(connCtxt);
		}// end finally. 

		// As in uiMineTopCntt, view xml selects the XML data view, after the referer check and the
		// request-based form values were skipped at the start.
		if("xml".equals(homeForm.getView())) {
			return new ModelAndView("datagen/mineCafeXmlList",model);
		}
		
		return new ModelAndView("home/skin/" + Enview.getConfiguration().getString("cafe.skin.home") + "/mineTopCntt",model);
	}
	
	public void toggleFavorCafe(HttpServletRequest request, HttpServletResponse response, HomeForm homeForm) throws CafeException {
		Map model = new HashMap();
		model.put("homeForm", homeForm);

		ConnectionContext connCtxt = null;

		try{
			SecurityMngr.getInst().checkReferer(request);
			String langKnd = getLocale(request); 
			connCtxt = new ConnectionContextForRdbms(true);
			
			// Runs the DAO toggle with the form as sent, after a referer check, and answers with
			// an empty success JSON.
			homeDAO.toggleForvarCafe(homeForm, connCtxt);
			
			connCtxt.commit();
			
			responseSuccessJSon(response, new StringBuffer() );
			
		}catch(Exception e) {
			rollback(connCtxt);
			processExAndJSonResponse(request,response,e, homeForm);
			
		} finally {		
			release(connCtxt);
		}// end finally

	}

}
