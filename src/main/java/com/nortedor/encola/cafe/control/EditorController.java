/*
 * Serves the cafe manager's decoration editor. It renders the title editor, its template dialogs,
 * the small picker pages and the Ggum editor panels, and it saves, uploads or deletes the
 * decoration settings and user images behind them. Each view method resolves the community from
 * the cafe URL through cacheMngr, opens a ConnectionContextForRdbms, reads deco preference lists
 * or paged template lists from sysopDAO, and hands them to a JSP view through a model map or
 * request attributes. Every method that opens a connection releases it in finally and rolls back
 * on failure. Failures inside the data blocks are mostly swallowed, so the view still renders
 * without the missing keys. The write paths check manager rights through SecurityMngr before
 * touching the database or files.
 */
package com.nortedor.encola.cafe.control;

import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.exception.MustLoginException;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.encola.cafe.dao.HomeDAO;
import com.nortedor.encola.cafe.dao.SysopDAO;
import com.nortedor.encola.cafe.form.BorderPickerForm;
import com.nortedor.encola.cafe.form.ColorPickerForm;
import com.nortedor.encola.cafe.form.EditorForm;
import com.nortedor.encola.cafe.form.FileUploadForm;
import com.nortedor.encola.cafe.form.IconPickerForm;
import com.nortedor.encola.cafe.security.SecurityMngr;
import com.nortedor.encola.common.exception.CafeException;
import com.nortedor.encola.common.util.PageUtil;
import com.nortedor.encola.common.vo.CmntMmbrVO;
import com.nortedor.encola.common.vo.CommunityVO;
import com.nortedor.encola.common.vo.DecoInfoVO;
import com.nortedor.enview.Enview;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.ConnectionContextForRdbms;
import com.nortedor.enview.components.dao.DAOFactory;
import com.nortedor.enview.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.filefilter.FileFilterUtils;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.springframework.web.servlet.ModelAndView;

/**
 * 관리자 도구에 대한 페이지 및 로직 처리를 담당하는 컨트롤러
 * 
 */
public class EditorController extends CafeBaseController {

	/**
	 * Looked up by implementation name from DAOFactory when the controller is constructed, and
	 * shared by every handler for deco preferences, template lists and user image operations.
	 */
	SysopDAO sysopDAO = (SysopDAO) DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Sysop");

	/**
	 * Used only by title, to read the stored theme preference.
	 */
	HomeDAO homeDAO = (HomeDAO) DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Home");

	
	public ModelAndView title(HttpServletRequest request, HttpServletResponse response,
			EditorForm form) throws CafeException {

		// The method runs in two blocks. A failure in the first one (the community, the current
		// member or the top menu list "T") goes straight to the error view. A failure in the
		// second one (the stored preferences) is only logged, and the page renders without
		// decoPrefs and theme.
		Map model = new HashMap();

		CommunityVO cmntVO = null;
		CmntMmbrVO mmbrVO = null;
		String cafeUrl = form.getCafeUrl();
		String langKnd = getLocale(request);

		try {
			cmntVO = cacheMngr.getCmntByUrl(cafeUrl, "CF");
			setCmntDescription(cmntVO, request);
			mmbrVO = SecurityMngr.getInst().getCurrentCmntMmbr(cmntVO, request);
			model.put("cmntVO", cmntVO);
			model.put("mmbrVO", mmbrVO);
			model.put("menuList",cacheMngr.getCmntMenuList(cmntVO.getCmntId(), "T", langKnd));		
		} catch (Exception e) {
			return processExAndErrorViewReturn(request, response, e, form);
		}

		ConnectionContext connCtxt = null;
		List decoPrefs = new ArrayList();
		List CF0101 = null, CF0102 = null, CF0103 = null, CF0104 = null, CF0105 = null, CF0106 = null, CF0107 = null, CF0802 = null;

		try {
			connCtxt = new ConnectionContextForRdbms(true);
	
			// 카페 테마를 받는다.
			String theme = homeDAO.getCmntDecoPref(cmntVO.getCmntId(), "CF0801", "theme", connCtxt);
	
			// A community with no stored theme is shown with the basic skin.
			if (StringUtil.isEmpty(theme)) {
				theme = "basic"; // 디폴트 스킨
			}
	
			// Each call returns the community's saved preferences for one deco type into its own
			// list; the lists are concatenated below.
			CF0101 = sysopDAO.getCmntDecoPrefList(cmntVO.getCmntId(), "CF0101", connCtxt);
			CF0102 = sysopDAO.getCmntDecoPrefList(cmntVO.getCmntId(), "CF0102",connCtxt);
	
			CF0103 = sysopDAO.getCmntDecoPrefList(cmntVO.getCmntId(), "CF0103",connCtxt);
			CF0104 = sysopDAO.getCmntDecoPrefList(cmntVO.getCmntId(), "CF0104",connCtxt);
			CF0105 = sysopDAO.getCmntDecoPrefList(cmntVO.getCmntId(), "CF0105",connCtxt);
			CF0106 = sysopDAO.getCmntDecoPrefList(cmntVO.getCmntId(), "CF0106",connCtxt);
			CF0107 = sysopDAO.getCmntDecoPrefList(cmntVO.getCmntId(), "CF0107",connCtxt);
	
			CF0802 = sysopDAO.getCmntDecoPrefList(cmntVO.getCmntId(), "CF0802",connCtxt);
	
			// The order of the addAll calls fixes the order of decoPrefs: CF0101 through CF0107
			// first, then CF0802.
			decoPrefs.addAll(CF0101);
			decoPrefs.addAll(CF0102);
			decoPrefs.addAll(CF0103);
			decoPrefs.addAll(CF0104);
			decoPrefs.addAll(CF0105);
			decoPrefs.addAll(CF0106);
			decoPrefs.addAll(CF0107);
			decoPrefs.addAll(CF0802);
			
			// Commit happens before anything is put in the model, so a failure in any single fetch
			// leaves both decoPrefs and theme out.
			connCtxt.commit();

			model.put("decoPrefs", decoPrefs);
			model.put("theme", theme);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			rollback(connCtxt);
		} finally {
			release(connCtxt);
		}

		// The form is added after both blocks, so the view receives it even when the preference
		// load failed.
		model.put("form", form);

		return new ModelAndView("editor/title/title", model);
	}

	
	/**
	 * 관리자 도구 타이틀 영역 템플릿 다이얼로그 뷰
	 */
	public ModelAndView titleDialog(HttpServletRequest request,
			HttpServletResponse response, EditorForm form) throws Exception {

		// The dt parameter selects the deco type and must be present, because it is compared with
		// equals directly. Each known code sets the page size, the page-group size and the view,
		// and the codes that show community data (CF0102 to CF0105) also resolve the community
		// first.
		Map model = new HashMap();

		String decoType = request.getParameter("dt");

		int pageNum = 1; // 디폴트 = 1페이지
		int listCount = 0; // 리스트 개수
		int pageCount = 0; // 페이지 그루핑 개수

		String viewName = "";
		String panelName = request.getParameter("pn");

		// The pn parameter is appended to the background view name, so a missing value or the
		// literal string "null" becomes an empty suffix.
		if (panelName == null || panelName.equals("null")) {
			panelName = "";
		}

		// An unrecognised dt leaves listCount and pageCount at 0 and viewName empty.
		if (decoType.equals("CF0101")) { // 타이틀 템플릿
			listCount = 4;
			pageCount = 5;

			viewName = "editor/title/template";

		} else if (decoType.equals("CF0102")) { // 타이틀 배경
			listCount = 6;
			pageCount = 5;

			CommunityVO cmntVO = null;

			String cafeUrl = form.getCafeUrl();

			try {
				cmntVO = cacheMngr.getCmntByUrl(cafeUrl, "CF");
				setCmntDescription(cmntVO, request);
				request.setAttribute("cmntVO", cmntVO);
			} catch (Exception e) {
				return processExAndErrorViewReturn(request, response, e, form);
			}

			// For example, pn="2" gives editor/title/background2, and no pn gives
			// editor/title/background.
			viewName = "editor/title/background" + panelName;

		} else if (decoType.equals("CF0103")) { // 카페명
			listCount = 6;
			pageCount = 5;

			CommunityVO cmntVO = null;

			String cafeUrl = form.getCafeUrl();

			try {
				cmntVO = cacheMngr.getCmntByUrl(cafeUrl, "CF");
				setCmntDescription(cmntVO, request);
				request.setAttribute("cmntVO", cmntVO);

				viewName = "editor/title/cafeName";
			} catch (Exception e) {
				return processExAndErrorViewReturn(request, response, e, form);
			}

		} else if (decoType.equals("CF0104")) { // 카페 URL
			listCount = 6;
			pageCount = 5;

			CommunityVO cmntVO = null;
			String cafeUrl = form.getCafeUrl();

			try {
				cmntVO = cacheMngr.getCmntByUrl(cafeUrl, "CF");
				setCmntDescription(cmntVO, request);
				request.setAttribute("cmntVO", cmntVO);

				viewName = "editor/title/cafeUrl";
			} catch (Exception e) {
				return processExAndErrorViewReturn(request, response, e, form);
			}
		} else if (decoType.equals("CF0105")) { 		// 타이틀 메뉴	 
			listCount = 6;
			pageCount = 5;
 
            CommunityVO cmntVO = null;

            String cafeUrl = form.getCafeUrl(); 

            String langKnd = getLocale(request);
            	
            try {
				cmntVO = cacheMngr.getCmntByUrl(cafeUrl, "CF");
				setCmntDescription(cmntVO, request);
                request.setAttribute("cmntVO", cmntVO);
            	// Title menus need the top-level ("T") menu list in the current locale.
            	request.setAttribute("menuList",cacheMngr.getCmntMenuList(cmntVO.getCmntId(), "T", langKnd)); 
            	viewName = "editor/title/titleMenu"; 
            } catch (Exception e) { 
				return processExAndErrorViewReturn(request, response, e, form);
            } 
		} else if (decoType.equals("CF0106")) { // 검색 필드
			listCount = 5;
			pageCount = 5;

			viewName = "editor/title/search";
		} else if (decoType.equals("CF0107")) { // 카운터
			listCount = 6;
			pageCount = 5;

			viewName = "editor/title/counter";
		}

		try {
			// Integer.parseInt throws NumberFormatException for a missing pageNum as well as a
			// non-numeric one, so both fall back to page 1.
			pageNum = Integer.parseInt(request.getParameter("pageNum"));
		} catch (NumberFormatException nfe) {
			pageNum = 1;
		}

		ConnectionContext connCtxt = null;
		Vector<DecoInfoVO> decoInfoList = null;
		
		try {
			connCtxt = new ConnectionContextForRdbms(true);
	
			// The total number of templates of this type sizes the pager. PageUtil takes that
			// total, the current page, items per page and the page-group size, and the same object
			// then bounds the list query.
			int count = sysopDAO.getTemplateImageUrlCount(decoType, connCtxt);
			PageUtil page = new PageUtil(count, pageNum, listCount, pageCount);
	
			decoInfoList = sysopDAO.getDecoInfoListByDecoType(page, decoType, connCtxt);
			request.setAttribute("decoInfoList", decoInfoList);
			request.setAttribute("page", page);
		} catch (Exception e) {
				// A database failure is logged and the dialog still renders, without decoInfoList
				// and page.
				log.error(e.getMessage(), e);
				rollback(connCtxt);
		} finally {
				release(connCtxt);
		}	

		// to prevent cache, add random number param
		model.put("dummy", Math.random());

		return new ModelAndView(viewName, model);
	}

	/**
	 * ggum.decoPrefList 태그에서 사용할 데코 초기 설정 데이터
	 */
	public ModelAndView getDecoPrefs(HttpServletRequest request,
			HttpServletResponse response, EditorForm form) throws Exception {

		// di must be numeric. parseInt runs outside the try, so a missing or bad id propagates out
		// of the method instead of being logged.
		int decoId = Integer.parseInt(request.getParameter("di"));
		String decoType = request.getParameter("dt");

		ConnectionContext connCtxt = null;
		Vector<DecoInfoVO> decoPrefs = null;

		try {
			connCtxt = new ConnectionContextForRdbms(true);
	
			// Title templates use their own query. Menu templates (CF0401) merge their preferences
			// with the menu icon set. Every other type uses the generic preference list.
			if (decoType.equals("CF0101")) { // 타이틀 템플릿
				decoPrefs = sysopDAO.getTitleTemplateDecoInfoList(decoId,connCtxt);
	
			} else if (decoType.equals("CF0401")) { // 메뉴 템플릿은 메뉴 아이콘 세트 정보도 추가
				decoPrefs = new Vector<DecoInfoVO>();
				decoPrefs.addAll(sysopDAO.getDecoPrefList(decoId, connCtxt));
				decoPrefs.addAll(sysopDAO.getMenuIconSet(decoId, connCtxt));
			
			} else {
				decoPrefs = sysopDAO.getDecoPrefList(decoId, connCtxt);
			}
	
			// An extra entry built from dt, the literal "template" and the id as text is appended
			// after the preferences. For example, dt=CF0101 and di=12 add (CF0101, template, "12")
			// at the end of the list.
			decoPrefs.add(new DecoInfoVO(decoType, "template", Integer.toString(decoId)));
			request.setAttribute("decoType", decoType);
			request.setAttribute("decoPrefs", decoPrefs);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			rollback(connCtxt);
		} finally {
			release(connCtxt);
		}

		return new ModelAndView("editor/decoPrefs");
	}

	/**
	 * 스킨추천
	 */
	public ModelAndView getSkinDecoPrefs(HttpServletRequest request,  HttpServletResponse response, EditorForm form)
			throws Exception 
	{
		// skinId is parsed outside the try, so a bad value propagates. A database failure is
		// rolled back without logging, and the view renders without decoPrefs.
		int skinId = Integer.parseInt(request.getParameter("skinId")); 
		ConnectionContext connCtxt = null;
		Vector<DecoInfoVO> decoPrefs = null; 
		
		try {
			connCtxt = new ConnectionContextForRdbms(true);
			decoPrefs=sysopDAO.getSkinDecoPrefList(skinId, connCtxt);
			request.setAttribute("decoPrefs", decoPrefs);
		} catch (Exception e) {
			rollback(connCtxt);
		} finally {
			release(connCtxt);
		}
		return new ModelAndView("editor/decoPrefs"); 
	}	
	
	/**
	 * 스킨 색상 추천
	 */
	public ModelAndView getSkinColorDecoPrefs(HttpServletRequest request,  HttpServletResponse response, EditorForm form)
			throws Exception 
	{
		// Follows the same flow as getSkinDecoPrefs, but reads the colour preference list for the
		// skin.
		int skinId = Integer.parseInt(request.getParameter("skinId")); 
		ConnectionContext connCtxt = null;
		Vector<DecoInfoVO> decoPrefs = null; 
		
		try {
			connCtxt = new ConnectionContextForRdbms(true);
			decoPrefs=sysopDAO.getSkinColorDecoPrefList(skinId, connCtxt);
			request.setAttribute("decoPrefs", decoPrefs);
		} catch (Exception e) {
			rollback(connCtxt);
		} finally {
			release(connCtxt);
		}
		return new ModelAndView("editor/decoPrefs"); 
	}	
	
	/**
	 * 컬러 피커 페이지(JSP)에 대한 컨트롤러 로직
	 */
	public ModelAndView colorPicker(HttpServletRequest request,
			HttpServletResponse response, ColorPickerForm form) throws Exception {
		return new ModelAndView("editor/util/colorPicker");
	}
  
	/**
	 * 보더 피커 페이지(JSP)에 대한 컨트롤러 로직
	 */
	public ModelAndView borderPicker(HttpServletRequest request,
			HttpServletResponse response, BorderPickerForm form) throws Exception {
		// Exposes the bound form to the border picker view as a request attribute.
		request.setAttribute("form", form);
		return new ModelAndView("editor/util/borderPicker");
	}

	/**
	 * 단축아이콘 피커 페이지(JSP)에 대한 컨트롤러 로직
	 */
	public ModelAndView iconPicker(HttpServletRequest request,
			HttpServletResponse response, IconPickerForm form) throws Exception {
		
		ConnectionContext connCtxt = null;
		Vector<DecoInfoVO> iconTplImgList = null;
		
		// Page size, page-group size and page number come from the form fields lc, pc and pn
		// rather than fixed values, so the caller decides how many icons a page shows.
		int listCount = form.getLc();
		int pageCount = form.getPc();
		int pageNum = form.getPn();
		
		Map model = new HashMap();
		model.put("form", form);

		try{
			connCtxt = new ConnectionContextForRdbms(true);
			
			// Icon templates are deco type CF0402, the same list the Ggum footer's menu branch
			// pages through.
			int count = sysopDAO.getTemplateImageUrlCount("CF0402", connCtxt);
			PageUtil page = new PageUtil(count, pageNum, listCount, pageCount);
	
			iconTplImgList = sysopDAO.getDecoInfoListByDecoType(page, "CF0402", connCtxt);
			
			model.put("iconTplImgList", iconTplImgList);
			model.put("page", page);

		} catch (Exception e) {
			// On failure the view still renders, with only the form in the model.
			rollback(connCtxt);
		} finally {
			release(connCtxt);
		}
		return new ModelAndView("editor/util/iconPicker", model);
	}

	/**
	 * 슬라이더 페이지(JSP)에 대한 컨트롤러 로직
	 */
	public ModelAndView slider(HttpServletRequest request,
			HttpServletResponse response, EditorForm form) throws Exception {
		return new ModelAndView("editor/util/slider");
	}

	/**
	 * 정렬(align) 페이지(JSP)에 대한 컨트롤러 로직
	 */
	public ModelAndView alignPicker(HttpServletRequest request,
			HttpServletResponse response, EditorForm form) throws Exception {
		return new ModelAndView("editor/util/alignPicker");
	}

	/**
	 * ***********************************************
	 * Ggum Editor View
	 * ***********************************************
	 */

	/**
	 * Ggum editor view for the panel, sub menu, pane and footer, selected by cmd.
	 */
	public ModelAndView uiGGum(HttpServletRequest request,
			HttpServletResponse response, EditorForm edForm) throws CafeException {

		// The form goes into the model for every branch, and setCafeConfiguration adds the base
		// cafe settings before cmd picks the branch. A cmd other than panel, subMenu, pane or foot
		// leaves mnv null, and null is what the method returns.
		Map model = new HashMap();
		model.put("edForm", edForm);

		CommunityVO cmntVO = null;
		ModelAndView mnv = null;
		ConnectionContext connCtxt = null;
		ConnectionContext mainCtxt = null;

		int pageNum = 1;	// 디폴트 = 1페이지
		int listCount = 0; // 리스트 갯수
		int pageCount = 0;	// 페이징 그루핑 갯수
		
		try {
			cmntVO = cacheMngr.getCmntByUrl(edForm.getCafeUrl(), "CF");

			setCmntDescription(cmntVO, request);
			model.put("cmntVO", cmntVO);

			// 기본 카페 환경설정
			setCafeConfiguration(model);

			// mainCtxt spans the whole request and serves the panel queries. Each pane and foot
			// branch opens and releases its own connCtxt, so a failure there only drops that
			// branch's model keys while mainCtxt is still committed.
			mainCtxt = new ConnectionContextForRdbms(true);

			if ("panel".equals(edForm.getCmd())) {
				// 메뉴 타입 가져오기
				List menuList = cacheMngr.getCmntMenuList(cmntVO.getCmntId(), "M",
						getLocale(request));
				model.put("menuList", menuList);

				// 배치 및 글모음 데코레이션 설정정보 가져오기
				List layoutDecos = sysopDAO.getCmntDecoPrefList(cmntVO.getCmntId(), "CF1101",mainCtxt);

				List brdGrpDecos = sysopDAO.getCmntDecoPrefList(cmntVO.getCmntId(), "CF1102",mainCtxt);

				// 배치 및 글모음 결합
				layoutDecos.addAll(brdGrpDecos);

				// layoutDecos holds the CF1101 preferences followed by the CF1102 ones. addAll
				// extends the list object returned by the DAO itself.
				model.put("layoutDecos", layoutDecos);

				mnv = new ModelAndView("editor/ggum/remoteLayer", model);

			} else if ("subMenu".equals(edForm.getCmd())) {

				mnv = new ModelAndView("editor/ggum/remoteSubMenu", model);

			} else if ("pane".equals(edForm.getCmd())) {
				
				try {
					// pageNum is parsed only for pane, with a missing or non-numeric value falling
					// back to page 1. The foot branch therefore always pages from 1.
					pageNum = Integer.parseInt(request.getParameter("pageNum"));
				} catch (NumberFormatException nfe) {
					pageNum = 1;
				}

				/**
				 * 메인페이지(정보 보기) > 이미지 템플릿 선택 
				 */
				if (edForm.getGgumSubMenu().equals("info")) {
					// The sub-menu and third-menu values are compared with equals on the form
					// values. Only srch ignores the third menu, and only skin treats a null third
					// menu as list.
					if (edForm.getGgum3rdMenu().equals("image")) {
						Vector<DecoInfoVO> infoDecoInfoList = null;

						listCount = 4;
						pageCount = 5;

						try {
							connCtxt = new ConnectionContextForRdbms(true);
							
							// Each template branch has the same shape: count the templates of one
							// type, build a page of listCount items, fetch that page, and load the
							// community's saved preferences of the same type.
							int count = sysopDAO.getTemplateImageUrlCount("CF0301", connCtxt);
							PageUtil page = new PageUtil(count, pageNum, listCount, pageCount);

							infoDecoInfoList = sysopDAO.getDecoInfoListByDecoType(page, "CF0301", connCtxt);

							model.put("infoDecoInfoList", infoDecoInfoList);

							List decoPrefs = sysopDAO.getCmntDecoPrefList(
									cmntVO.getCmntId(),
									"CF0301", connCtxt);
							model.put("decoPrefs", decoPrefs);

							model.put("page", page);
						} catch (Exception e) {
							rollback(connCtxt);
						} finally {
							release(connCtxt);
						}
					}

				}
				/**
				 * 메인 메뉴 템플릿 선택 
				 */
				else if (edForm.getGgumSubMenu().equals("menu")) {
					if (edForm.getGgum3rdMenu().equals("image")) {
						Vector<DecoInfoVO> menuDecoInfoList = null;

						listCount = 4;
						pageCount = 5;

						try {
							connCtxt = new ConnectionContextForRdbms(true);
							
							int count = sysopDAO.getTemplateImageUrlCount("CF0401", connCtxt);
							PageUtil page = new PageUtil(count, pageNum, listCount, pageCount);

							menuDecoInfoList = sysopDAO.getDecoInfoListByDecoType(page, "CF0401", connCtxt);

							model.put("menuDecoInfoList", menuDecoInfoList);

							List decoPrefs = new ArrayList();
							// The menu pane combines the saved menu template (CF0401) and icon
							// (CF0402) preferences into one list.
							decoPrefs.addAll(sysopDAO.getCmntDecoPrefList(cmntVO.getCmntId(), "CF0401",connCtxt));
							decoPrefs.addAll(sysopDAO.getCmntDecoPrefList(cmntVO.getCmntId(), "CF0402",connCtxt));
							
							model.put("decoPrefs", decoPrefs);

							model.put("page", page);
						} catch (Exception e) {
							rollback(connCtxt);
						} finally {
							release(connCtxt);
						}
					}

				// 태그등록 설정 
				} else if (edForm.getGgumSubMenu().equals("srch")) {
					Vector<DecoInfoVO> srchDecoInfoList = null;

					listCount = 4; // 이미지 리스트 목록 수를 조정한다
					pageCount = 5;

					try {
						
						connCtxt = new ConnectionContextForRdbms(true);
						
						int count = sysopDAO.getTemplateImageUrlCount("CF0601", connCtxt);

						PageUtil page = new PageUtil(count, pageNum, listCount,	pageCount);

						srchDecoInfoList = sysopDAO.getDecoInfoListByDecoType(page, "CF0601", connCtxt);

						model.put("srchDecoInfoList", srchDecoInfoList);

						List decoPrefs = sysopDAO.getCmntDecoPrefList(cmntVO.getCmntId(), "CF0601", connCtxt);

						model.put("decoPrefs", decoPrefs);

						model.put("page", page);
					} catch (Exception e) {
						rollback(connCtxt);
					} finally {
						release(connCtxt);
					}

				}
				/**
				 * 글모음 템플릿 선택 	
				 */
				else if (edForm.getGgumSubMenu().equals("board")) {
					if (edForm.getGgum3rdMenu().equals("image")) {
						Vector<DecoInfoVO> cnttDecoInfoList = null;

						listCount = 4;
						pageCount = 5;

						try {
							
							connCtxt = new ConnectionContextForRdbms(true);

							int count = sysopDAO.getTemplateImageUrlCount("CF0501",connCtxt);
							PageUtil page = new PageUtil(count, pageNum,	listCount, pageCount);

							cnttDecoInfoList = sysopDAO.getDecoInfoListByDecoType(page, "CF0501", connCtxt);

							model.put("cnttDecoInfoList", cnttDecoInfoList);

							List decoPrefs = sysopDAO.getCmntDecoPrefList(cmntVO.getCmntId(), "CF0501",connCtxt);

							model.put("decoPrefs", decoPrefs);

							model.put("page", page);
						} catch (Exception e) {
							rollback(connCtxt);
						} finally {
							release(connCtxt);
						}
					}
				}
				/**
				 * 테마 스킨 설정 	
				 */
				else if (edForm.getGgumSubMenu().equals("skin")) {
					if (edForm.getGgum3rdMenu() == null || edForm.getGgum3rdMenu().equals("list")) {
						Vector<DecoInfoVO> skinDecoInfoList = null;

						listCount = 6;
						pageCount = 5;

						try {
							List decoPrefs = new ArrayList();
							
							// Skins here are not read from the database. The list is built from
							// the .css files in the theme directory of the web application.
							String themePath = getServletContext().getRealPath("/cola/cafe/theme");
							
							log.info("theme path=" + themePath);
							
							File file = new File(themePath);
							String[] cssFiles = file.list(FileFilterUtils.suffixFileFilter(".css"));
							
							log.info("theme files=" + cssFiles.length);

							skinDecoInfoList = new Vector<DecoInfoVO>();
							
							String themeName= "";
							
							// Paging is done by hand over the file array. With pageNum=2 and
							// listCount=6, only indices 6 to 11 are kept, and "blue.css" becomes
							// the theme name "blue" by dropping its last four characters.
							for(int i=0; i<cssFiles.length; i++){
								log.info(i + "=" + cssFiles[i]);
								
								if(i>=(pageNum-1)*listCount && i<pageNum*listCount){
									themeName = cssFiles[i].substring(0, cssFiles[i].length()-4);
									DecoInfoVO decoInfo = new DecoInfoVO();
									// decoId is the file's index in the directory listing, not a
									// database id, so it follows whatever order File.list returns,
									// which that method does not guarantee.
									decoInfo.setDecoId(i);
									decoInfo.setDecoType("CF1101");
									decoInfo.setName("theme");
									decoInfo.setValue(themeName);
									
									skinDecoInfoList.add(decoInfo);
									
									log.info(themeName+" added");
								}
							}
							
							// The pager total is the number of css files found, not a database
							// count.
							PageUtil page = new PageUtil(cssFiles.length, pageNum, listCount, pageCount);

							model.put("skinDecoInfoList",skinDecoInfoList);
							model.put("page", page);
						} catch (Exception e) {
							log.error(e, e);
							rollback(connCtxt);
						} finally {
							release(connCtxt);
						}
					} else if (edForm.getGgum3rdMenu().equals("detail")) {
						DecoInfoVO skinDecoInfo = null;

						try {
							
							connCtxt = new ConnectionContextForRdbms(true);

							int count = sysopDAO.getTemplateImageUrlCount("CF0801",connCtxt);

							// The detail view always loads the CF0801 deco info for template id
							// 100, whichever skin was picked in the list.
							int templateId = 100;
							skinDecoInfo = sysopDAO.getDecoInfoByDecoType(templateId, "CF0801", connCtxt);
							model.put("skinDecoInfo", skinDecoInfo);

							List decoPrefs = sysopDAO.getCmntDecoPrefList(cmntVO.getCmntId(), "CF0801",connCtxt);
							model.put("decoPrefs", decoPrefs);
						} catch (Exception e) {
							rollback(connCtxt);
						} finally {
							release(connCtxt);
						}
					}
				} 
				/**
				 * 카페 배경 이미지 템플릿 선택 > 카페 배경 설정	
				 */
				else if (edForm.getGgumSubMenu().equals("cafeBg")) {
					if (edForm.getGgum3rdMenu().equals("image")) {
						Vector<DecoInfoVO> skinBgDecoInfoList = null;

						listCount = 6;
						pageCount = 5;

						try {
							connCtxt = new ConnectionContextForRdbms(true);
							
							int count = sysopDAO.getTemplateImageUrlCount("CF0802",connCtxt);
							PageUtil page = new PageUtil(count, pageNum, listCount,pageCount);

							skinBgDecoInfoList = sysopDAO
									.getDecoInfoListByDecoType(page,
											"CF0802",	connCtxt);

							model.put("skinBgDecoInfoList", skinBgDecoInfoList);

							List decoPrefs = sysopDAO
									.getCmntDecoPrefList(cmntVO.getCmntId(),
											"CF0802",
											connCtxt);

							model.put("decoPrefs", decoPrefs);

							model.put("page", page);
						} catch (Exception e) {
							rollback(connCtxt);
						} finally {
							release(connCtxt);
						}
					}
				}

				// All pane sub menus render through the same view, with only the keys their own
				// branch put in the model.
				mnv = new ModelAndView("editor/ggum/remoteControlContent", model);

			} else if ("foot".equals(edForm.getCmd())) {

				if (edForm.getGgumSubMenu().equals("menu")) {
					Vector<DecoInfoVO> iconTplImgList = null;

					// The footer pages icon templates five per page, in page groups of four.
					listCount = 5;
					pageCount = 4;

					try {
						connCtxt = new ConnectionContextForRdbms(true);

						int count = sysopDAO.getTemplateImageUrlCount("CF0402",connCtxt);
						PageUtil page = new PageUtil(count, pageNum, listCount,
								pageCount);

						iconTplImgList = sysopDAO.getDecoInfoListByDecoType(
								page, "CF0402", connCtxt);

						model.put("iconTplImgList", iconTplImgList);
						model.put("page", page);

					} catch (Exception e) {
						rollback(connCtxt);
					} finally {
						release(connCtxt);
					}
				}

				mnv = new ModelAndView("editor/ggum/remoteFooter", model);
			}
			
			// Commit runs only when cmd handling completed. Any exception from the lookup, the
			// configuration or the panel queries rolls mainCtxt back and returns the error view
			// instead.
			mainCtxt.commit();

		} catch (Exception e) {
			rollback(mainCtxt);
			return processExAndErrorViewReturn(request, response, e, edForm);
		} finally {
			release(mainCtxt);
		}

		return mnv;
	}

	/**
	 * GgumEditor 처리 결과를 데이터베이스에 저장한다.
	 */
	public void setGgumDecoPrefs(HttpServletRequest request, HttpServletResponse response, EditorForm edForm) throws Exception {

		// Steps run in a fixed order. The referer check and manager validation happen before any
		// write, and the form receives the community id and the request before sysopDAO reads it.
		// Image files are copied before the commit, so a copy failure rolls the preference changes
		// back.
		ConnectionContext connCtxt = null;
		
		try {
			// 사이트hack 보안 처리
			SecurityMngr.getInst().checkReferer(request);
			
			connCtxt = new ConnectionContextForRdbms(true);
		
			CommunityVO cmntVO = cacheMngr.getCmntByUrl(edForm.getCafeUrl(), "CF");
			validateManager(SecurityMngr.getInst().getCurrentCmntMmbr(cmntVO, request));
			edForm.setCmntId(cmntVO.getCmntId());
			edForm.setRequest(request); // 컨트롤러 내부에서 Form을 제어하지 못하므로 request 객체를 전달한다.

			sysopDAO.setGgumDecoPrefs(edForm,connCtxt);

			// 사용자 이미지 파일을 복사한다.
			sysopDAO.copyUserImageFile(getServletContext().getRealPath(""), cmntVO.getCmntId(), request.getParameter("cmd"));
			
			connCtxt.commit();
			
			// 적용된 테마
			String theme = request.getParameter("CF0801_theme");
			// The theme is set on the community object from cacheMngr only after the commit
			// succeeded, and only when the request carried CF0801_theme.
			if(theme != null)  cmntVO.setTheme(theme);
			
			// Success sends an empty JSON body, and failures go through processExAndJSonResponse,
			// so both outcomes answer in JSON rather than with a view.
			responseSuccessJSon(response, new StringBuffer());	

		} catch (Exception e) {
			rollback(connCtxt);
			processExAndJSonResponse(request, response, e, edForm);
			return;
		} finally {
			release(connCtxt);
		}		
	}

	/**
	 * Ggum Editor view test
	 */
	public ModelAndView uiTest(HttpServletRequest request,
			HttpServletResponse response, EditorForm edForm) throws CafeException {

		Map model = new HashMap();
		model.put("edForm", edForm);

		ConnectionContext connCtxt = null;

		try { 
			
			connCtxt = new ConnectionContextForRdbms(true);
			
		    // The layout file is resourceDir/layout_frame_<act>.xml. resourceDir comes from
		    // cafe.each.resource.path or, when that is empty, from the real path of
		    // /cola/cafe/resource. For example, act "2" reads layout_frame_2.xml.
		    String sep = System.getProperty("file.separator"); 
	        String resourceDir = Enview.getConfiguration()
	        						.getString("cafe.each.resource.path");
	        if(ValidateUtil.isEmpty(resourceDir))
	        	resourceDir = request.getSession().getServletContext().getRealPath("/cola/cafe/resource");
	        
			SAXBuilder builder = new SAXBuilder(); 
			// 외부 엔티티와 외부 DTD는 읽지 않는다.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document xmlDoc = builder.build(resourceDir + sep + "layout_frame_" 
												+ edForm.getAct() + ".xml"); 
			Element root = xmlDoc.getRootElement();
			xmlDoc.getDocType();
			// The root name, the trimmed text and each root attribute are printed to standard
			// output. Nothing from the document reaches the model, which carries only the form.
			System.out.println(); 
			System.out.println("Root element:"); 
			System.out.println(" Name:[" + root.getName() + "]");
			System.out.println(" Text(trimmed):[" + root.getTextTrim() + "]");
			
			List attList = root.getAttributes(); 
			if(attList.size() > 0) {
				Iterator it = attList.iterator(); 
				while(it.hasNext()){ 
					Attribute at = (Attribute)it.next(); 
					System.out.println("attribute:[" + at.getName()
										+ "]=[" + at.getValue() + "]"); 
				} 
			} 
			
			// The connection is opened and committed around the parse with no query in between. A
			// parse or missing-file error rolls back and returns the error view.
			connCtxt.commit();
		
		} catch (Exception e) {
			rollback(connCtxt);
			return processExAndErrorViewReturn(request, response, e, edForm);
		} finally {
			release(connCtxt);
		}
		return new ModelAndView("editor/ggum/test", model);
	}

  
	/**
	 * GgumEditor와 TitleEditor의 사용자 이미지를 위한 파일 업로드를 수행한다.
	 */
	public ModelAndView uploadUserImage(HttpServletRequest request, HttpServletResponse response, FileUploadForm fuForm) throws CafeException {
	 
		CommunityVO cmntVO = null;
		
		Map model = new HashMap();
		
		String cmd = request.getParameter("cmd"); // 처리 타입 (title이면 TitleEditor)

		try {
			// Login is checked before the community lookup, so an anonymous request fails with the
			// need-login reason rather than a manager-rights error.
			if(!SecurityMngr.isLogin(request)) throw new MustLoginException();
			
			cmntVO = cacheMngr.getCmntByUrl(request.getParameter("cmntUrl"), "CF");
			validateManager(SecurityMngr.getInst().getCurrentCmntMmbr(cmntVO, request));

			// The web application's real root path travels to the DAO inside the form, together
			// with the uploaded data.
			fuForm.setRealPath(getServletContext().getRealPath(""));

			sysopDAO.uploadUserImage(cmntVO.getCmntId(), fuForm,cmd);
			
			fuForm.setStatus("success");
		} catch(MustLoginException mle) {
			fuForm.setStatus("fail");
			fuForm.setReason(getMRBun(request).getMessage("eb.error.need.login"));
			fuForm.setReasonCd("eb.error.need.login");
			log.error(mle);
		} catch (BaseException be) {
			fuForm.setStatus("fail");
			if(be.getMsgArgs().length > 0) {
				fuForm.setReason(getMRBun(request).getMessage(be.getMessage(), be.getMsgArgs()));
			} else {
				fuForm.setReason(getMRBun(request).getMessage(be.getMessage()));
			}
			fuForm.setReasonCd(be.getMessage());
			log.error(be, be); // 소스를 넣은 로그 생성
		} catch (Exception e) {
			// Any other exception exposes its raw message as the reason, under the fixed code
			// non.base.exception.
			fuForm.setStatus("fail");
			fuForm.setReason(e.getMessage());
			fuForm.setReasonCd("non.base.exception");
			log.error(e.getMessage(), e);
		}
		
		model.put("fuForm", fuForm);
		// cmntVO stays null in the model if the login check or the community lookup failed.
		model.put("cmntVO", cmntVO);
	    	
		String viewName = "editor/ggum/remoteUploadImgHandler";
	    	  
		// cmd="title" routes the result to the title editor handler; any other value, including
		// none, uses the Ggum handler.
		if ("title".equals(cmd)) {
			viewName = "editor/title/titleUploadImgHandler";
	    }

		return new ModelAndView(viewName, model);
	}

	/**
	 * Deletes the community's user image for the given cmd after the same login and manager checks
	 * as uploadUserImage. Every failure is only logged, and the same handler view is returned with
	 * an empty model either way, so the response carries no outcome.
	 */
	public ModelAndView deleteUserImage(HttpServletRequest request, HttpServletResponse response) throws CafeException {

		Map model = new HashMap();

		try {
			if(!SecurityMngr.isLogin(request)) throw new MustLoginException();
			
			CommunityVO cmntVO = cacheMngr.getCmntByUrl(request.getParameter("cmntUrl"), "CF");
			validateManager(SecurityMngr.getInst().getCurrentCmntMmbr(cmntVO, request));
			sysopDAO.deleteUserImage(getServletContext().getRealPath(""), cmntVO.getCmntId(), request.getParameter("cmd"));

        } catch(MustLoginException mle) {
        	log.error(mle);
		} catch (BaseException be) {
			log.error(be, be);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		
		return new ModelAndView("editor/ggum/remoteUploadImgHandler", model);
	}

}
