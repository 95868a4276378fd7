/*
 * Serves the cafe operator administration screens and the Ajax calls that save their settings.
 * Most handlers check the referer through SecurityMngr, open a ConnectionContextForRdbms, read the
 * community from cacheMngr and call SysopDAO or a related DAO. They commit on success, roll back
 * on any exception and release the connection in finally. View handlers fill a model map and
 * return a view whose skin folder comes from the cafe.skin.sysop setting. Update handlers write a
 * JSON reply and, after a successful commit, reset community, menu, board or permission caches so
 * later reads see the change. Member import and export use Apache POI together with the private
 * upload helpers at the end.
 */
package com.nortedor.encola.cafe.control;

import com.nortedor.enboard.dao.AdminDAO;
import com.nortedor.enboard.dao.BoardDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.form.AdminBoardForm;
import com.nortedor.enboard.form.BoardSttForm;
import com.nortedor.enboard.integrate.BltnGidMapperMngr;
import com.nortedor.enboard.util.Constants;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.enboard.vo.BoardSnntVO;
import com.nortedor.enboard.vo.BoardVO;
import com.nortedor.enboard.vo.CatebaseVO;
import com.nortedor.enboard.vo.ParamMap;
import com.nortedor.enboard.vo.SecPmsnVO;
import com.nortedor.encola.cafe.dao.HomeDAO;
import com.nortedor.encola.cafe.dao.SecurityDAO;
import com.nortedor.encola.cafe.dao.SuperDAO;
import com.nortedor.encola.cafe.dao.SysopDAO;
import com.nortedor.encola.cafe.form.FileUploadForm;
import com.nortedor.encola.cafe.form.HomeForm;
import com.nortedor.encola.cafe.form.SysopForm;
import com.nortedor.encola.cafe.integrate.CafeServiceMngr;
import com.nortedor.encola.cafe.security.SecurityMngr;
import com.nortedor.encola.common.cache.CacheMngr;
import com.nortedor.encola.common.exception.CafeException;
import com.nortedor.encola.common.vo.CmntGrdupVO;
import com.nortedor.encola.common.vo.CmntLangVO;
import com.nortedor.encola.common.vo.CmntLimitVO;
import com.nortedor.encola.common.vo.CmntMenuVO;
import com.nortedor.encola.common.vo.CmntMmbrVO;
import com.nortedor.encola.common.vo.CmntTagVO;
import com.nortedor.encola.common.vo.CommunityVO;
import com.nortedor.encola.common.vo.FileManagerVo;
import com.nortedor.encola.common.vo.GroupInfoVO;
import com.nortedor.encola.common.vo.NoticeVO;
import com.nortedor.encola.common.vo.UserInfoVO;
import com.nortedor.enview.Enview;
import com.nortedor.enview.codebase.CodeBundle;
import com.nortedor.enview.codebase.impl.CodebaseImpl;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.ConnectionContextForRdbms;
import com.nortedor.enview.components.dao.DAOFactory;
import com.nortedor.enview.multiresource.MultiResourceBundle;
import com.nortedor.enview.page.PageManager;
import com.nortedor.enview.sso.EnviewSSOManager;
import com.nortedor.enview.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.time.FastDateFormat;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.util.CellRangeAddress;
import org.springframework.web.servlet.ModelAndView;

public class SysopController extends CafeBaseController {

	/**
	 * The DAOs are looked up from DAOFactory once, when the controller instance is built, and are
	 * shared by every request it serves. Each call below passes its own ConnectionContext, and
	 * that argument carries the transaction.
	 */
	SysopDAO sysopDAO = (SysopDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Sysop");
	SecurityDAO secDAO = (SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
	HomeDAO homeDAO = (HomeDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Home");

	/**
	 * Renders the operator home page for a cafe found by URL. It loads the community and the
	 * current member and rejects non-managers through validateManager. It then adds the SSO user
	 * id and the nm_kor entry of the SSO user map, fills today's counts through getTodayCnt and
	 * lists the cafe tags. On any failure it rolls back and returns the error view instead of
	 * op_cafe.
	 */
	public ModelAndView goJigi(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws CafeException {

		Map model = new HashMap();
		CommunityVO cmntVO = null;
		CmntMmbrVO mmbrVO = null;

		String userId = null;
		String userName = null;
		
		ConnectionContext connCtxt = null;
		try {
			SecurityMngr.getInst().checkReferer(request);
			
			connCtxt = new ConnectionContextForRdbms(true);
			
			// The cafe is looked up by URL with type CF, while the other handlers look it up by
			// cmntId. The id and registration type copied into opForm further down come from this
			// result.
			cmntVO = cacheMngr.getCmntByUrl(opForm.getCmntUrl(), "CF");
			setCmntDescription(cmntVO, request);

			mmbrVO = SecurityMngr.getInst().getCurrentCmntMmbr(cmntVO, request);
			// get community information end
			
			model.put("cmntVO", cmntVO);
			// The member is put into the model before the manager check runs. If that check
			// throws, the catch returns the error view and this model is discarded.
			model.put("mmbrVO", mmbrVO);
			
			//접근권한점검
			this.validateManager(mmbrVO);
			
			// get user information start
			userId = EnviewSSOManager.getUserId(request, response);
			Map userMap = EnviewSSOManager.getUserInfoMap(request);
			userName = (String)userMap.get("nm_kor");
			model.put("userName", userName);
			model.put("userId", userId);
			// get user information end

			opForm.setCmntId(cmntVO.getCmntId());
			opForm.setRegType(cmntVO.getRegType());
			
			// cmntId and regType are set on the form first so that getTodayCnt receives them. The
			// form it returns replaces opForm, and that returned form is the one later placed in
			// the model.
			opForm = sysopDAO.getTodayCnt(opForm, connCtxt);
			
			opForm.setLangKnd(SecurityMngr.getLocale(request));
			
			model.put("opForm", opForm);

			List tagList = sysopDAO.getCmntTagList(cmntVO.getCmntId(), connCtxt);
			model.put("tagList", tagList);
			
			connCtxt.commit();
		} catch (Exception e) {
			rollback(connCtxt);
			return processExAndErrorViewReturn(request, response, e, opForm);			
		} finally{
			release(connCtxt);
		}
		return new ModelAndView("sysop/skin/"+Enview.getConfiguration().getString("cafe.skin.sysop")+"/op_cafe",model);
	}

	/**
	 * With no cmd, returns the empty op_baseInfo shell without touching the database. Otherwise
	 * cmd picks a sub-view. base builds the category selectors and tag slots. rule loads the cafe
	 * rule for the request locale. close computes the latest close date. tran only renders. An
	 * unknown cmd falls through to op_baseInfo with the filled model. Errors go through the JSON
	 * error-view variant.
	 */
	public ModelAndView baseInfo(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws CafeException {
		if( ValidateUtil.isEmpty(opForm.getCmd()) ){
			return new ModelAndView("sysop/skin/"+Enview.getConfiguration().getString("cafe.skin.sysop")+"/op_baseInfo");
		}
		Map model = new HashMap();

		MultiResourceBundle mrBun = this.getMRBun(request);
		CodeBundle cdBun = this.getCDBun(request);
		
		ConnectionContext connCtxt = null;
		try {
			SecurityMngr.getInst().checkReferer(request);

			connCtxt = new ConnectionContextForRdbms(true);

			String langKnd = this.getLocale(request);
			
			CommunityVO cmntVO = cacheMngr.getCommunity(opForm.getCmntId());
			CmntMmbrVO mmbrVO = SecurityMngr.getInst().getCurrentCmntMmbr(cmntVO, request);
			setCmntDescription(cmntVO, request);

			model.put("cmntVO", cmntVO);
			model.put("mmbrVO", mmbrVO);
			model.put("cafeFullUrl", getCafeFullUrl(request, cmntVO.getCmntUrl()));

			model.put("opForm", opForm);

			if( "base".equals(opForm.getCmd()) ){
				Collection openYnList = cdBun.getCodes("CO", "913", 2, false);
				model.put("openYnList", openYnList);
				
				Collection regTypeList = cdBun.getCodes("CO","916");
				model.put("regTypeList", regTypeList);
				
				Collection nmTypeList = cdBun.getCodes("CO","917");
				model.put("nmTypeList", nmTypeList);

				AdminDAO adminDAO = (AdminDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");
				
				List cmntCateList1 = null;
				List cmntCateList2 = null;
				List cmntCateList3 = null;
				
				// The configured hierarchy depth controls how many category selectors the view
				// gets. It is copied to the form so the view can tell which lists to expect.
				int cateHier = Enview.getConfiguration().getInt("cafe.category.hierarchy.level");
				opForm.setCateHier(cateHier);
				
				String topCateId = cacheMngr.getTopCmntCateId();
				String curCateId = cmntVO.getCateId();
				int setCateHier = 0;
				// Climbs at most three parents from the cafe's category to learn how deep it sits.
				// setCateHier is the number of steps needed to reach the top category id. A cafe
				// filed directly under the top category gives 1, and one filed under a child of
				// the top gives 2. If the top is not reached in three steps, the value stays 0.
				for( int i=1; i<=3; i++ ){
					curCateId = adminDAO.getCatebase(curCateId, langKnd, connCtxt).getParentCateId();
					if( topCateId.equals(curCateId) ){
						setCateHier = i;
						break;
					}
				}
								
				// The first-level list holds every child of the top category. A placeholder
				// carrying the mm.title.do.select message is inserted at index 0, so the select
				// box starts with a prompt instead of a real category.
				cmntCateList1 = adminDAO.getChildCatebase(topCateId, false, langKnd, connCtxt);
				CatebaseVO cateVO = new CatebaseVO();
				cateVO.setLangKnd(langKnd);
				cateVO.addOneCateLang(langKnd, mrBun.getMessage("mm.title.do.select"));
				cmntCateList1.add(0, cateVO);
				
				model.put("cmntCateList1", cmntCateList1);
				
				CatebaseVO cate2VO = null;
				CatebaseVO cate3VO = null;

				// Preselection depends on both the configured depth and the cafe's actual depth.
				// With depth 1 the cafe's category is the only choice. With depth 2 and
				// setCateHier 1, the cafe's category is the first-level choice and its children
				// fill list 2. Otherwise its parent becomes cateId1, the cafe's category becomes
				// cateId2, and the parent's children (the cafe's siblings) fill list 2.
				if( cateHier == 1 ){
					opForm.setCateId1(cmntVO.getCateId());
				} else if( cateHier == 2 ){
					if( setCateHier == 1 ){
						opForm.setCateId1(cmntVO.getCateId());
						cmntCateList2 = adminDAO.getChildCatebase(cmntVO.getCateId(), false, langKnd, connCtxt);
						cateVO = new CatebaseVO();
						cateVO.setLangKnd(langKnd);
						cateVO.addOneCateLang(langKnd, mrBun.getMessage("cf.title.last.category"));
						cmntCateList2.add(0, cateVO);
					} else {
						cate2VO = adminDAO.getCatebase(cmntVO.getCateId(), langKnd, connCtxt);
						opForm.setCateId1(cate2VO.getParentCateId());
						opForm.setCateId2(cmntVO.getCateId());
						cmntCateList2 = adminDAO.getChildCatebase(cate2VO.getParentCateId(), false, langKnd, connCtxt);
						cateVO = new CatebaseVO();
						cateVO.setLangKnd(langKnd);
						cateVO.addOneCateLang(langKnd, mrBun.getMessage("cf.title.last.category"));
						cmntCateList2.add(0, cateVO);
					}
					model.put("cmntCateList2", cmntCateList2);
				} else if( cateHier == 3 ){
					// For depth 3 there are three cases. With setCateHier 1, the cafe is the
					// level-one choice, its children fill list 2 and list 3 holds only the
					// placeholder. With setCateHier 2, the parent is cateId1, the cafe is cateId2,
					// siblings fill list 2 and children fill list 3. Any other value treats the
					// cafe as third level: it walks two parents up to set cateId1 and cateId2 and
					// fills lists 2 and 3 with siblings at each level.
					if( setCateHier == 1 ){
						opForm.setCateId1(cmntVO.getCateId());
						cmntCateList2 = adminDAO.getChildCatebase(cmntVO.getCateId(), false, langKnd, connCtxt);
						cateVO = new CatebaseVO();
						cateVO.setLangKnd(langKnd);
						cateVO.addOneCateLang(langKnd, mrBun.getMessage("cf.title.mid.category"));
						cmntCateList2.add(0, cateVO);
						cmntCateList3 = new ArrayList();
						cateVO = new CatebaseVO();
						cateVO.setLangKnd(langKnd);
						cateVO.addOneCateLang(langKnd, mrBun.getMessage("cf.title.last.category"));
						cmntCateList3.add(0, cateVO);
					} else if( setCateHier == 2 ){
						cate2VO = adminDAO.getCatebase(cmntVO.getCateId(), langKnd, connCtxt);
						opForm.setCateId1(cate2VO.getParentCateId());
						opForm.setCateId2(cmntVO.getCateId());
						cmntCateList2 = adminDAO.getChildCatebase(cate2VO.getParentCateId(), false, langKnd, connCtxt);
						cateVO = new CatebaseVO();
						cateVO.setLangKnd(langKnd);
						cateVO.addOneCateLang(langKnd, mrBun.getMessage("cf.title.mid.category"));
						cmntCateList2.add(0, cateVO);
						cmntCateList3 = adminDAO.getChildCatebase(cate2VO.getCateId(), false, langKnd, connCtxt);
						cateVO = new CatebaseVO();
						cateVO.setLangKnd(langKnd);
						cateVO.addOneCateLang(langKnd, mrBun.getMessage("cf.title.last.category"));
						cmntCateList3.add(0, cateVO);
					} else {
						cate3VO = adminDAO.getCatebase(cmntVO.getCateId(), langKnd, connCtxt);
						cmntCateList3 = adminDAO.getChildCatebase(cate3VO.getParentCateId(), false, langKnd, connCtxt);
						cateVO = new CatebaseVO();
						cateVO.setLangKnd(langKnd);
						cateVO.addOneCateLang(langKnd, mrBun.getMessage("cf.title.last.category"));
						cmntCateList3.add(0, cateVO);
						cate2VO = adminDAO.getCatebase(cate3VO.getParentCateId(), langKnd, connCtxt);
						opForm.setCateId1(cate2VO.getParentCateId());
						opForm.setCateId2(cate2VO.getCateId());
						opForm.setCateId3(cmntVO.getCateId());
						cmntCateList2 = adminDAO.getChildCatebase(cate2VO.getParentCateId(), false, langKnd, connCtxt);
						cateVO = new CatebaseVO();
						cateVO.setLangKnd(langKnd);
						cateVO.addOneCateLang(langKnd, mrBun.getMessage("cf.title.mid.category"));
						cmntCateList2.add(0, cateVO);
					}
					model.put("cmntCateList2", cmntCateList2);
					model.put("cmntCateList3", cmntCateList3);
				}
				
				List tagList = sysopDAO.getCmntTagList(cmntVO.getCmntId(), connCtxt);
				CmntTagVO tagVO = null;
				// Pads the tag list with empty CmntTagVO entries up to eight, so the view receives
				// at least eight entries. A cafe with three tags gets five blanks, and a cafe with
				// eight or more gets none.
				for( int i=tagList.size(); i<8; i++ ){
					tagVO = new CmntTagVO();
					tagList.add(tagVO);
				}
				model.put("tagList", tagList);
				
				connCtxt.commit();
				
				return new ModelAndView("sysop/skin/"+Enview.getConfiguration().getString("cafe.skin.sysop")+"/op_baseInfoBase",model);
			}
				
			if( "rule".equals(opForm.getCmd()) ){
			
				CmntLangVO langVO = sysopDAO.getCmntRule(cmntVO.getCmntId(), langKnd, connCtxt);
				model.put("langVO", langVO);
				
				return new ModelAndView("sysop/skin/"+Enview.getConfiguration().getString("cafe.skin.sysop")+"/op_baseInfoRule",model);
			}
			
			if( "close".equals(opForm.getCmd()) ){
				//확정일시 최대값을 구한다.
				Calendar cld = Calendar.getInstance();
				// The latest allowed close date is now plus cafe.close.notice.days. For example, a
				// setting of 7 gives the same time of day one week from now. The result is stored
				// on the form as stateDatim, and both day settings are passed to the view as text.
				cld.add(Calendar.DAY_OF_MONTH, Enview.getConfiguration().getInt("cafe.close.notice.days"));
				opForm.setStateDatim(new Timestamp(cld.getTimeInMillis()));

				model.put("cafeCloseNoticeDays", Enview.getConfiguration().getString("cafe.close.notice.days"));
				model.put("cafeCloseDeferedDays", Enview.getConfiguration().getString("cafe.close.defered.days"));
				
				return new ModelAndView("sysop/skin/"+Enview.getConfiguration().getString("cafe.skin.sysop")+"/op_baseInfoClose",model);
			}

			if( "tran".equals(opForm.getCmd()) ){
				return new ModelAndView("sysop/skin/"+Enview.getConfiguration().getString("cafe.skin.sysop")+"/op_baseInfoTran",model);
			}
			
		} catch (Exception e) {
			rollback(connCtxt);
			// Rule, close and tran return from inside the try without an explicit commit, but the
			// finally block still releases the connection on every path.
			return processExAndJSonErrorViewReturn(request, response, e, opForm);			
		} finally{
			release(connCtxt);
		}
		return new ModelAndView("sysop/skin/"+Enview.getConfiguration().getString("cafe.skin.sysop")+"/op_baseInfo",model);
	}

	/**
	 * Stores an uploaded cafe image through SysopDAO using the webapp's real path. The outcome is
	 * reported in fuForm's status, reason and reasonCd instead of being thrown, so the view always
	 * renders. No database connection is opened here.
	 */
	public ModelAndView setBaseInfoBaseCafeImg(HttpServletRequest request, HttpServletResponse response, FileUploadForm fuForm) throws CafeException {
		Map model = new HashMap();

		try {
			SecurityMngr.getInst().checkReferer(request);

			fuForm.setRealPath(this.getServletContext().getRealPath(""));

			sysopDAO.setBaseInfoBaseCafeImg(fuForm);

			fuForm.setStatus("success");

		} catch (BaseException be) {
			fuForm.setStatus("fail");
			// A BaseException carries a message key. If it has arguments, the localized message is
			// formatted with them; otherwise the key is looked up plainly. The raw key is kept as
			// reasonCd in both cases.
			if( be.getMsgArgs().length > 0 ){
				fuForm.setReason(getMRBun(request).getMessage(be.getMessage(), be.getMsgArgs()));
			} else {
				fuForm.setReason(getMRBun(request).getMessage(be.getMessage()));
			}
			fuForm.setReasonCd(be.getMessage());
			log.error(be, be);
		} catch (Exception e) {
			// Exceptions that are not BaseException keep their raw message as the reason and get
			// the fixed code non.base.exception.
			fuForm.setStatus("fail");
			fuForm.setReason(e.getMessage());
			fuForm.setReasonCd("non.base.exception");
			log.error(e.getMessage(), e);
		}

		model.put("fuForm", fuForm);
		return new ModelAndView("sysop/skin/"+Enview.getConfiguration().getString("cafe.skin.sysop")+"/baseInfoBaseCafeImg",model);
	}
	
	/**
	 * Saves the cafe name, intro, welcome text and tags. Each text field and every comma-separated
	 * tag is screened with checkBadCntt before a connection is opened, so rejected input costs no
	 * database work. A rename is refused when homeDAO finds a cafe with that name. After the
	 * commit the community cache entry is reset. When changeGrd is Y, the guest board permission
	 * map and the page cache for this cafe are refreshed as well.
	 */
	public void setBaseInfoBase(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws CafeException {

		ConnectionContext connCtxt = null;
		try {
			SecurityMngr.getInst().checkReferer(request);

			if( SecurityMngr.getInst().checkBadCntt(opForm.getCmntNm()) ){
				throw new BaseException("eb.error.bad.cntt", new String[]{getMRBun(request).getMessage("cf.prop.community.cmntNm"),opForm.getCmntNm()});
			}
			
			if( SecurityMngr.getInst().checkBadCntt(opForm.getCmntIntro()) ){
				throw new BaseException("eb.error.bad.cntt", new String[]{getMRBun(request).getMessage("cf.prop.cmntLang.cmntIntro"),opForm.getCmntIntro()});
			}
			
			if( SecurityMngr.getInst().checkBadCntt(opForm.getCmntWelcome()) ){
				throw new BaseException("eb.error.bad.cntt", new String[]{getMRBun(request).getMessage("cf.prop.cmntLang.cmntWelcome"),opForm.getCmntWelcome()});
			}
			
			//입력받은 태그들에 대한 검사 수행
			StringTokenizer stnz = new StringTokenizer(opForm.getCmntTag(), ",");
			String token = null;
			// StringTokenizer skips empty pieces, so input like a,,b checks only a and b. The
			// first bad tag aborts the request and is placed in the message arguments.
			while( stnz.hasMoreTokens() ){
				token = stnz.nextToken();
				if( SecurityMngr.getInst().checkBadCntt(token) ){
					throw new BaseException("eb.error.bad.cntt", new String[]{getMRBun(request).getMessage("cf.prop.cmntTag.tag"),token});
				}
			}
			
			connCtxt = new ConnectionContextForRdbms(true);

			opForm.setLangKnd(this.getLocale(request));
			opForm.setUpdUserId(SecurityMngr.getLoginId(request));
			opForm.setRealPath(this.getServletContext().getRealPath(""));

			CommunityVO cmntVO = cacheMngr.getCommunity(opForm.getCmntId());
			
			//카페이름에 대한 중복검사
			if( ! opForm.getCmntNm().equals(cmntVO.getCmntNm()) ){
				// The duplicate-name query runs only when the submitted name differs from the
				// cached one. Resaving an unchanged name therefore never matches the cafe's own
				// record.
				if( homeDAO.isExistCafeByName(opForm.getCmntNm(), connCtxt) ){
					throw new BaseException("cf.error.already.used.name");
				}
			}
			
			// cmntUrl is taken from the cached community, not from the request. The same value
			// builds the page cache path below.
			opForm.setCmntUrl(cmntVO.getCmntUrl());
			sysopDAO.setBaseInfoBase(opForm, connCtxt);

			connCtxt.commit();

			Map cmdMap = new HashMap();
			// The cache reset happens only after the commit, so a reload reads the saved row.
			cmdMap.put("cmd", String.valueOf(CacheMngr.CMD_UPD_COMMUNITY));
			cmdMap.put("cmntId", opForm.getCmntId());
			cacheMngr.reset(cmdMap);

			//변경하고자 하는 등급이 guest보다 아래 등급인 경우 page caching을 리셋한다.
			if("Y".equals(opForm.getChangeGrd())){

				//guest권한정보를 재생성
				ebCacheMngr.reset("guestBoardPmsnMap");
				
				//해당카페에 대한 PAGE 캐쉬를 리셋
				Map paramMap = new HashMap();
				// For a cafe whose URL is abc, the path is /cafe/abc. It is passed to
				// PageManager.syncCache together with method update.
				paramMap.put("path", new StringBuilder("/cafe/").append(opForm.getCmntUrl()).toString());
				paramMap.put("method", "update");
				PageManager pageMngr = (PageManager)Enview.getComponentManager().getComponent("com.nortedor.enview.page.PageManager");
				pageMngr.syncCache(paramMap);
			}
			
		} catch (Exception e) {
			rollback(connCtxt);
			this.processExAndJSonResponse(request, response, e, opForm);
		} finally{
			release(connCtxt);
		}
		
		this.responseSuccessJSon(response, new StringBuffer());		
		return;
	}

	/**
	 * Saves the cafe rule text after the same bad-content screening used for the base info. The
	 * row is built as a CmntLangVO keyed by cmntId and the request locale, and it is written in
	 * its own transaction.
	 */
	public void setBaseInfoRule(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws CafeException {
		ConnectionContext connCtxt = null;
		try {
			SecurityMngr.getInst().checkReferer(request);

			if( SecurityMngr.getInst().checkBadCntt(opForm.getCmntRule()) ){
				throw new BaseException("eb.error.bad.cntt", new String[]{getMRBun(request).getMessage("cf.prop.cmntLang.cmntRule"),opForm.getCmntRule()});
			}
			
			connCtxt = new ConnectionContextForRdbms(true);

			CmntLangVO langVO = new CmntLangVO();
			langVO.setCmntId(opForm.getCmntId());
			langVO.setLangKnd(this.getLocale(request));
			langVO.setCmntRule(opForm.getCmntRule());
			
			sysopDAO.setCmntRule(langVO, connCtxt);

			connCtxt.commit();

		} catch (Exception e) {
			rollback(connCtxt);
			this.processExAndJSonResponse(request, response, e, opForm);
		} finally{
			release(connCtxt);
		}

		this.responseSuccessJSon(response, new StringBuffer());		
		return;
	}

	/**
	 * Chooses the close mode from the cached state. A cafe whose state is 13 gets cmd cancel. A
	 * cafe whose member total is exactly 1 gets realtime. Any other cafe gets defered.
	 * setCloseCafe receives that cmd along with the URL, updater, locale and maker id, and the
	 * community cache is reset after the commit.
	 */
	public void setBaseInfoClose(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws CafeException {
		ConnectionContext connCtxt = null;
		try {
			SecurityMngr.getInst().checkReferer(request);

			connCtxt = new ConnectionContextForRdbms(true);

			CommunityVO cmntVO = cacheMngr.getCommunity(opForm.getCmntId());

			if( "13".equals(cmntVO.getCmntState()) ){
				//확정일자 취소 - 정상카페로 처리
				opForm.setCmd("cancel");
			} else {
				if( cmntVO.getMmbrTot() == 1 ){
					//카페 즉시폐쇠
					opForm.setCmd("realtime");
				} else {
					//확정일자 예약
					opForm.setCmd("defered");
				}
			}
			opForm.setCmntUrl(cmntVO.getCmntUrl());
			opForm.setUpdUserId(SecurityMngr.getLoginId(request));
			opForm.setLangKnd(this.getLocale(request));
			opForm.setMakerId(cmntVO.getMakerId());
			
			sysopDAO.setCloseCafe(opForm, connCtxt);

			connCtxt.commit();

			Map cmdMap = new HashMap();
			cmdMap.put("cmd", String.valueOf(CacheMngr.CMD_UPD_COMMUNITY));
			cmdMap.put("cmntId", opForm.getCmntId());
			cacheMngr.reset(cmdMap);
			
			this.responseSuccessJSon(response, new StringBuffer());		
			return;
			
		} catch (Exception e) {
			rollback(connCtxt);
			this.processExAndJSonResponse(request, response, e, opForm);
			return;
		} finally{
			release(connCtxt);
		}
	}
	
	/**
	 * Builds the join-requirements screen. It loads the current limits from getCmntLimit, loads
	 * the question list only when limitQstn is Y, and adds the code lists for each selectable
	 * requirement plus the site-wide switches that say which limit kinds are offered.
	 */
	public ModelAndView regInfo(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws CafeException {
		Map model = new HashMap();
		CodeBundle cdBun = this.getCDBun(request);
		MultiResourceBundle mrBun = this.getMRBun(request);
		
		ConnectionContext connCtxt = null;
		try {
			SecurityMngr.getInst().checkReferer(request);
			
			connCtxt = new ConnectionContextForRdbms(true);
			
			CommunityVO cmntVO = cacheMngr.getCommunity(opForm.getCmntId());
			setCmntDescription(cmntVO, request);
			
			model.put("cmntVO", cmntVO);
			
			// The maximum question and answer counts come from configuration and reach the view on
			// the form. When limitQstn is Y, the current count is also set from the size of the
			// loaded list.
			opForm.setMaxQstnCnt(Enview.getConfiguration().getInt("cafe.max.register.question"));
			opForm.setMaxAnswCnt(Enview.getConfiguration().getInt("cafe.max.register.question.answer"));
			
			model.put("opForm", opForm);
			
			CmntLimitVO limitVO = sysopDAO.getCmntLimit(cmntVO.getCmntId(), connCtxt);
			model.put("limitVO", limitVO);
			
			if( "Y".equals(limitVO.getLimitQstn()) ){
				List qstnList = sysopDAO.getCmntRegQstnList(cmntVO.getCmntId(), connCtxt);
				
				model.put("qstnList", qstnList);
				opForm.setCurQstnCnt(qstnList.size());
				
				logger.info(new StringBuilder("opForm.getCurQstnCnt()=[").append(opForm.getCurQstnCnt()).append("]").toString());
				
				model.put("opForm", opForm);				
			}
			
			String unlimited = mrBun.getMessage("ev.prop.unlimited", "제한없음(Unlimited");
			
			CodebaseImpl cdVO = null;
			List yyyyList = null;
			
			yyyyList = new ArrayList();
			Calendar today = Calendar.getInstance();
			int thisYear = today.get(Calendar.YEAR);
			// Birth-year choices cover one hundred years inclusive. If this year is Y, the list
			// runs from Y-99 up to Y, and each entry has the year string as both its code and its
			// name.
			for(int i=thisYear-99; i<=thisYear; i++){
				cdVO = new CodebaseImpl();
				cdVO.setCode(String.valueOf(i));
				cdVO.setCodeName(String.valueOf(i));
				yyyyList.add(cdVO);
			}
			model.put("yyyyList", yyyyList);
			
			model.put("sexList", cdBun.getCodes("CO", "908", 2, false));

			// The list returned by getCodes is cast to ArrayList and changed directly. An extra
			// entry with code Y and no name is appended at the end.
			List ageList = (ArrayList)cdBun.getCodes("CO", "918", 2, false);
			cdVO = new CodebaseImpl();
			cdVO.setCode("Y");
			ageList.add(cdVO);
			model.put("ageList", ageList);
			
			// The location, major, college and organization lists each get an entry at index 0
			// with an empty code and the unlimited label. The first choice in each select
			// therefore submits an empty value.
			List locList = (ArrayList)cdBun.getCodes("CO", "919", 1, false);
			cdVO = new CodebaseImpl();
			cdVO.setCode("");
			cdVO.setCodeName(unlimited);
			locList.add(0, cdVO);
			model.put("locList", locList);
			
			List majorList = (ArrayList)cdBun.getCodes("CO", "922", 1, false);
			cdVO = new CodebaseImpl();
			cdVO.setCode("");
			cdVO.setCodeName(unlimited);
			majorList.add(0, cdVO);
			model.put("majorList", majorList);

			List cllgList = (ArrayList)cdBun.getCodes("CO", "923", 1, false);
			cdVO = new CodebaseImpl();
			cdVO.setCode("");
			cdVO.setCodeName(unlimited);
			cllgList.add(0, cdVO);
			model.put("cllgList", cllgList);

			List orgList = (ArrayList)cdBun.getCodes("CO", "924", 1, false);
			cdVO = new CodebaseImpl();
			cdVO.setCode("");
			cdVO.setCodeName(unlimited);
			orgList.add(0, cdVO);
			model.put("orgList", orgList);
			
			model.put("useList", cdBun.getCodes("CO", "921", 1, false));
			model.put("termList", cdBun.getCodes("CO", "920", 1, false));
			
			model.put("qstnTypeList", cdBun.getCodes("PT", "962", 1, false));

			// cafeLimit tells the view which limit kinds are enabled site-wide. Each setting is
			// read from its cafe.reg key, with Y passed as the default.
			CmntLimitVO cafeLimitVO = new CmntLimitVO();
			cafeLimitVO.setLimitAge(Enview.getConfiguration().getString("cafe.reg.limitAge", "Y"));
			cafeLimitVO.setLimitSex(Enview.getConfiguration().getString("cafe.reg.limitSex", "Y"));
			cafeLimitVO.setLimitLoc(Enview.getConfiguration().getString("cafe.reg.limitLoc", "Y"));
			cafeLimitVO.setLimitMajor(Enview.getConfiguration().getString("cafe.reg.limitMajor", "Y"));
			cafeLimitVO.setLimitCllg(Enview.getConfiguration().getString("cafe.reg.limitCllg", "Y"));
			cafeLimitVO.setLimitOrg(Enview.getConfiguration().getString("cafe.reg.limitOrg", "Y"));
			model.put("cafeLimit", cafeLimitVO);
			
			connCtxt.commit();
		} catch (Exception e) {
			rollback(connCtxt);
			
			return processExAndJSonErrorViewReturn(request, response, e, opForm);
			
		} finally{
			release(connCtxt);
		}
		return new ModelAndView("sysop/skin/"+Enview.getConfiguration().getString("cafe.skin.sysop")+"/op_regInfo",model);
	}

	/**
	 * Saves the join questions and then, in the same transaction, reads back the question count
	 * and list, so the view shows what was just written. Here the count comes from getReqQstnCnt
	 * rather than from the list size.
	 */
	public ModelAndView setRegInfoRegQstn(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws CafeException {
		Map model = new HashMap();
		ConnectionContext connCtxt = null;
		try {
			SecurityMngr.getInst().checkReferer(request);
			
			connCtxt = new ConnectionContextForRdbms(true);
			
			sysopDAO.setCmntRegQstn(opForm, connCtxt);

			CommunityVO cmntVO = cacheMngr.getCommunity(opForm.getCmntId());
			setCmntDescription(cmntVO, request);
			model.put("cmntVO", cmntVO);
			
			opForm.setCurQstnCnt(sysopDAO.getReqQstnCnt(cmntVO.getCmntId(), connCtxt));
			
			logger.info(new StringBuilder("opForm.getCurQstnCnt()=[").append(opForm.getCurQstnCnt()).append("]").toString());
			
			model.put("opForm", opForm);
			
			List qstnList = sysopDAO.getCmntRegQstnList(cmntVO.getCmntId(), connCtxt);
			model.put("qstnList", qstnList);
			
			connCtxt.commit();
		} catch (Exception e) {
			rollback(connCtxt);
			
			return processExAndJSonErrorViewReturn(request, response, e, opForm);
			
		} finally{
			release(connCtxt);
		}
		return new ModelAndView("sysop/skin/"+Enview.getConfiguration().getString("cafe.skin.sysop")+"/op_regInfoQstn",model);
	}

	/**
	 * Persists the join limits from the form in one transaction and replies with a JSON success.
	 */
	public void setCmntLimit(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws CafeException {
		ConnectionContext connCtxt = null;
		try {
			SecurityMngr.getInst().checkReferer(request);
			
			connCtxt = new ConnectionContextForRdbms(true);

			sysopDAO.setCmntLimit(opForm, connCtxt);
			
			connCtxt.commit();
			
		} catch (Exception e) {
			rollback(connCtxt);
			this.processExAndJSonResponse(request, response, e, opForm);
		} finally{
			release(connCtxt);
		}
		this.responseSuccessJSon(response, new StringBuffer());
		return;
	}
	
	/**
	 * Member administration screen. An empty cmd returns the op_regMmbr shell. all, gup and inv
	 * each build their own search lists, load the member page through getSysopMmbrList and return
	 * their own view. Any other cmd falls back to op_regMmbr.
	 */
	public ModelAndView regMmbr(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws CafeException {
		Map model = new HashMap();
		CodeBundle cdBun = this.getCDBun(request);
		opForm.setCDBun(cdBun);
		
		ConnectionContext connCtxt = null;
		try {
			SecurityMngr.getInst().checkReferer(request);
			
			connCtxt = new ConnectionContextForRdbms(true);
			
			CommunityVO cmntVO = cacheMngr.getCommunity(opForm.getCmntId());
			setCmntDescription(cmntVO, request);
			
			CmntMmbrVO mmbrVO = SecurityMngr.getInst().getCurrentCmntMmbr(cmntVO, request);
			
			model.put("cmntVO", cmntVO);
			model.put("opForm", opForm);

			if( ValidateUtil.isEmpty(opForm.getCmd()) ){
				return new ModelAndView("sysop/skin/"+Enview.getConfiguration().getString("cafe.skin.sysop")+"/op_regMmbr",model);			
			}
			
			CodebaseImpl cdVO = null;
			Iterator it = null;
			List srchTypeList = new ArrayList();
			srchTypeList.addAll((ArrayList)cdBun.getCodes("CO", "917", 1, false));
			List pageSizeList = (ArrayList)cdBun.getCodes("CO", "927", 1, 2, false);
			model.put("pageSizeList", pageSizeList);

			if( "all".equals(opForm.getCmd()) ){

				// Moves the search type whose code matches the cafe's name type to the front, so
				// it becomes the default choice. The matched entry is removed and then reinserted
				// at index 0.
				it = srchTypeList.iterator();
				while( it.hasNext() ){
					cdVO = (CodebaseImpl)it.next();
					if( cmntVO.getNmType().equals(cdVO.getCode()) ){
						it.remove();
						break;
					}
				}
				srchTypeList.add(0, cdVO);
				model.put("srchTypeList", srchTypeList);
				
				com.nortedor.enboard.dao.SecurityDAO securityDAO = (com.nortedor.enboard.dao.SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Security");
				// The grade list from the board SecurityDAO is trimmed by position. The first two
				// entries are dropped, and the inline note says owner and staff grades may not be
				// granted here. A member whose grade is W also loses the last two entries. What
				// remains therefore depends on the order in which getGradeList returns the grades.
				List changeGrdList = securityDAO.getGradeList(cmntVO.getCmntId(), connCtxt);
				//운영진과 소유자 권한부여 금지
				changeGrdList.remove(0);
				changeGrdList.remove(0);
				if("W".equals(mmbrVO.getMmbrGrd())){
					changeGrdList.remove(changeGrdList.size()-1);
					changeGrdList.remove(changeGrdList.size()-1);
				}
				model.put("changeGrdList", changeGrdList);
				model.put("myGrd", mmbrVO.getMmbrGrd());
				
				// The search list copies the remaining grade choices and prepends an ALL entry.
				// Filtering by grade therefore never changes changeGrdList itself.
				java.util.ArrayList srchGrdList = new ArrayList();
				srchGrdList.addAll(changeGrdList);
				cdVO = new CodebaseImpl();
				cdVO.setCode("ALL");
				cdVO.setCodeName("전체회원");
				srchGrdList.add(0, cdVO);
				model.put("srchGrdList", srchGrdList);
				
				opForm.setCmntUrl(cmntVO.getCmntUrl());
				opForm.setNmType(cmntVO.getNmType());
				List mmbrList = sysopDAO.getSysopMmbrList(opForm, connCtxt);
				model.put("mmbrList", mmbrList);
				
				connCtxt.commit();
				
				return new ModelAndView("sysop/skin/"+Enview.getConfiguration().getString("cafe.skin.sysop")+"/op_regMmbrAll",model);
				
			} else if( "gup".equals(opForm.getCmd()) ){
				
				it = srchTypeList.iterator();
				while( it.hasNext() ){
					cdVO = (CodebaseImpl)it.next();
					if( cmntVO.getNmType().equals(cdVO.getCode()) ){
						it.remove();
						break;
					}
				}
				srchTypeList.add(0, cdVO);
				model.put("srchTypeList", srchTypeList);
				
				com.nortedor.enboard.dao.SecurityDAO securityDAO = (com.nortedor.enboard.dao.SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Security");
				// In this branch the last grade is always removed too. After ALL is added, the
				// search list loses two more entries from its end, so the search choices are a
				// shorter subset of the change choices.
				List changeGrdList = securityDAO.getGradeList(cmntVO.getCmntId(), connCtxt);
				changeGrdList.remove(0);
				changeGrdList.remove(0);
				changeGrdList.remove(changeGrdList.size()-1);
				model.put("changeGrdList", changeGrdList);
				
				java.util.ArrayList srchGrdList = new ArrayList();
				srchGrdList.addAll(changeGrdList);
				cdVO = new CodebaseImpl();
				cdVO.setCode("ALL");
				cdVO.setCodeName("전체회원");
				srchGrdList.add(0, cdVO);
				srchGrdList.remove(srchGrdList.size()-1);
				srchGrdList.remove(srchGrdList.size()-1);
				model.put("srchGrdList", srchGrdList);
			
				opForm.setCmntUrl(cmntVO.getCmntUrl());
				opForm.setNmType(cmntVO.getNmType());
				List mmbrList = sysopDAO.getSysopMmbrList(opForm, connCtxt);
				model.put("mmbrList", mmbrList);
				
				connCtxt.commit();

				return new ModelAndView("sysop/skin/"+Enview.getConfiguration().getString("cafe.skin.sysop")+"/op_regMmbrGup",model);
				
			} else if( "inv".equals(opForm.getCmd()) ){
				
				// For the inv command, only the search type with code A is removed. No default is
				// moved to the front.
				it = srchTypeList.iterator();
				while( it.hasNext() ){
					cdVO = (CodebaseImpl)it.next();
					if( cdVO.getCode().equals("A") ){
						it.remove();
						break;
					}
				}
				model.put("srchTypeList", srchTypeList);

				java.util.ArrayList srchStateList = new ArrayList();
				srchStateList.addAll((ArrayList)cdBun.getCodes("CO", "907", 1, false));

				// Keeps only state codes 10, 12, 21, 22 and 23 from code group 907. An ALL entry
				// is then put at index 0.
				it = srchStateList.iterator();
				while( it.hasNext() ){
					cdVO = (CodebaseImpl)it.next();
					if(
						   "10".equals(cdVO.getCode()) //미확인
						|| "12".equals(cdVO.getCode()) //미확인
						|| "21".equals(cdVO.getCode()) //(자동가입후)확인
						|| "22".equals(cdVO.getCode()) //(자동가입후)가입승인
						|| "23".equals(cdVO.getCode()) //(자동가입후)가입거절
					){
						continue;
					} else {
						it.remove();
					}	
				}

				cdVO = new CodebaseImpl();
				cdVO.setCode("ALL");
				cdVO.setCodeName("전    체");
				srchStateList.add(0, cdVO);
				model.put("srchStateList", srchStateList);
				
				List mmbrList = sysopDAO.getSysopMmbrList(opForm, connCtxt);
				model.put("mmbrList", mmbrList);

				return new ModelAndView("sysop/skin/"+Enview.getConfiguration().getString("cafe.skin.sysop")+"/op_regMmbrInv",model);
				
			}
			
		} catch (Exception e) {
			rollback(connCtxt);
			
			return processExAndJSonErrorViewReturn(request, response, e, opForm);
			
		} finally{
			release(connCtxt);
		}
		return new ModelAndView("sysop/skin/"+Enview.getConfiguration().getString("cafe.skin.sysop")+"/op_regMmbr",model);
	}

	/**
	 * Changes member grades. The acting member's own id and grade are copied into updUserId and
	 * srchGrd. A member with grade W who asks for grade W is refused before the DAO is called.
	 */
	public void setRegMmbrChangeGrade(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws CafeException {
		ConnectionContext connCtxt = null;
		
		try {
			SecurityMngr.getInst().checkReferer(request);
			
			connCtxt = new ConnectionContextForRdbms(true);

			CommunityVO cmntVO = cacheMngr.getCommunity(opForm.getCmntId());
			
			CmntMmbrVO mmbrVO = SecurityMngr.getInst().getCurrentCmntMmbr(cmntVO, request);
			opForm.setUpdUserId(mmbrVO.getUserId());
			opForm.setSrchGrd(mmbrVO.getMmbrGrd());

			//운영진은 다른 회원을 운영진으로 변경할 수 없다.
			if( "W".equals(opForm.getSrchGrd()) && "W".equals(opForm.getMmbrGrd()) ){
				throw new BaseException("cf.error.cant.change.staff.grade");
			}
			
			sysopDAO.setRegMmbrChangeGrade(opForm, connCtxt);

			connCtxt.commit();
			
		} catch (Exception e) {
			rollback(connCtxt);
			this.processExAndJSonResponse(request, response, e, opForm);
		} finally{
			release(connCtxt);
		}
		this.responseSuccessJSon(response, new StringBuffer());
		return;
	}

	/**
	 * 가입회원에 대한 상태변경처리
	 * (승인, 추방, 재가입 허용)
	 * 위의 상태와 관련된 메시지 발송 또는 상태에 따른 그리드 처리
	 * 
	 */
	public void setRegMmbrChangeState(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws CafeException {
		ConnectionContext connCtxt = null;
		
		try {
			SecurityMngr.getInst().checkReferer(request);
			
			CommunityVO cmntVO = cacheMngr.getCommunity(opForm.getCmntId());
			setCmntDescription(cmntVO, request);
			
			connCtxt = new ConnectionContextForRdbms(true);

			// The state change is written first. The mail queuing and grade rows below join the
			// same transaction, so a missing email address rolls back the state change as well.
			sysopDAO.setSysopMmbrChangeState(opForm, connCtxt);

			ParamMap paramMap = new ParamMap();
			
			if( ! ValidateUtil.isEmpty(opForm.getUserId()) ){
				if( "20".equals(opForm.getStateFlag()) || "22".equals(opForm.getStateFlag())  ){ //승인

					AdminDAO adminDAO = (AdminDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");
					
					// The mail template key is CAFE.BASE.PERMIT for flag 20 and CAFE.BASE.INVITE
					// for flag 22. The SMTP host, user and password placed in paramMap come from
					// that template record.
					BoardSnntVO snntVO = adminDAO.getBoardSnnt('U'
														  ,new StringBuilder("CAFE.BASE").append("20".equals(opForm.getStateFlag()) ? ".PERMIT" : ".INVITE").toString()
														  ,connCtxt);
					paramMap.clear();
					paramMap.putString("mailSmtpHost", snntVO.getEmailSvrAddr());
					paramMap.putString("mailHostUser", snntVO.getEmailUser());
					paramMap.putString("mailHostPass", snntVO.getEmailPass());
					
					// The sender is the logged-in operator's email_addr. If it is empty, the whole
					// request fails before any mail is queued.
					Map cafeMakerInfo = SecurityMngr.getLoginInfo(request);
					if( ValidateUtil.isEmpty((String)cafeMakerInfo.get("email_addr")) ){
						throw new BaseException("cf.error.email.not.exist");
					}
					paramMap.putString("frAddr", (String)cafeMakerInfo.get("email_addr"));

					Map mmbrInfo = null;
					// userId holds comma-separated ids. paramMap is reused for all of them, so
					// toAddr, subject and body are overwritten for each recipient while the SMTP
					// settings and sender stay the same. The first recipient without an email
					// address aborts and rolls back the batch.
					StringTokenizer stnz = new StringTokenizer(opForm.getUserId(), ",");
					while( stnz.hasMoreTokens() ){
						String userId = stnz.nextToken();
						mmbrInfo = secDAO.getUserpassInfo(userId, connCtxt);
						if( ValidateUtil.isEmpty((String)mmbrInfo.get("email_addr")) ){
							throw new BaseException("cf.error.email.not.exist");
						}
						paramMap.putString("toAddr", (String)mmbrInfo.get("email_addr"));

						// Placeholders are filled with plain String.replace: @maker in the
						// subject, and @requester, @cafeNm and @cafeUrl in the body. A missing
						// name becomes empty text through isNull2.
						String subject = snntVO.getEmailSubj();
						String contents = snntVO.getEmailCntt();

						if( "20".equals(opForm.getStateFlag()) ){
							subject = subject.replace("@maker", StringUtil.isNull2((String)cafeMakerInfo.get("nm_kor"), ""));
							paramMap.putString("mailSubj", subject);
							contents = contents.replace("@requester", StringUtil.isNull2((String)mmbrInfo.get("nm_kor"), ""));
							contents = contents.replace("@cafeNm", StringUtil.isNull2(cmntVO.getCmntNm(), ""));
							contents = contents.replace("@cafeUrl", getCafeFullUrl(request, cmntVO.getCmntUrl()));
							paramMap.putString("mailCntt", contents);							
							// Only flag 20 also inserts a grade row, with cmd ins, using the
							// cafe's default member grade. Flag 22 sends mail only.
							ParamMap pMap = new ParamMap();
							pMap.putString("cmd", "ins");
							pMap.putString("cmntId", cmntVO.getCmntId());
							pMap.putString("userId", userId);
							pMap.putString("grade", cmntVO.getMmbrDefGrd());
							secDAO.setSecurityGradeUser(pMap, connCtxt);
						} else {
							subject = subject.replace("@maker", StringUtil.isNull2((String)cafeMakerInfo.get("nm_kor"), ""));
							paramMap.putString("mailSubj", subject);
							contents = contents.replace("@requester", StringUtil.isNull2((String)mmbrInfo.get("nm_kor"), ""));
							contents = contents.replace("@cafeNm", StringUtil.isNull2(cmntVO.getCmntNm(), ""));
							contents = contents.replace("@cafeUrl", getCafeFullUrl(request, cmntVO.getCmntUrl()));
							paramMap.putString("mailCntt", contents);		
						}

						// Mail is queued only when cafe.queuing.mail.enable is true. When it is
						// false, the loop still checks addresses and, for flag 20, still writes
						// grades.
						if( Enview.getConfiguration().getBoolean("cafe.queuing.mail.enable") ){
							adminDAO.queueingMail(paramMap, connCtxt);
						}
					}
					
				} else if( "40".equals(opForm.getStateFlag()) || "51".equals(opForm.getStateFlag()) ){ //추방
					// For flags 40 and 51, each listed id gets a del grade command in the same
					// transaction, and no mail is sent.
					StringTokenizer stnz = new StringTokenizer(opForm.getUserId(), ",");
					while( stnz.hasMoreTokens() ){
						paramMap.clear();
						paramMap.putString("cmd", "del");
						paramMap.putString("cmntId", cmntVO.getCmntId());
						paramMap.putString("userId", stnz.nextToken());
						secDAO.setSecurityGradeUser(paramMap, connCtxt);
					}
				}
			}
			
			connCtxt.commit();
			
		} catch (Exception e) {
			rollback(connCtxt);
			this.processExAndJSonResponse(request, response, e, opForm);
		} finally{
			release(connCtxt);
		}
		this.responseSuccessJSon(response, new StringBuffer());
		return;
	}

	/**
	 * Finds the display name of the requested state flag in code group 907 and supplies the list
	 * of target states from group 925. No database connection is opened.
	 */
	public ModelAndView regMmbrStateCodeGetter(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws CafeException {
		Map model = new HashMap();
		CodeBundle cdBun = this.getCDBun(request);
		
		try {
			SecurityMngr.getInst().checkReferer(request);
			
			//가입 및 탈퇴대기 회원의 상태값
			List stateFlagList = (ArrayList)cdBun.getCodes("CO", "907", 1, false);
			Iterator it = stateFlagList.iterator();
			CodebaseImpl cdVO = null;
			while( it.hasNext() ){
				cdVO = (CodebaseImpl)it.next();
				if( cdVO.getCode().equals(opForm.getStateFlag()) ){
					break;
				}
			}
			model.put("stateFlagNm", cdVO.getCodeName());
			
			//가입 및 탈퇴대기 회원의 상태값에 따른 처리될 상태값
			//상태값의 행위는 "전체회원"의 상태와 동일해야한다.
			List stateCodeList = (ArrayList)cdBun.getCodes("CO","925", 1, false);
			model.put("stateCodeList", stateCodeList);
			
			model.put("opForm", opForm);
			
		} catch (Exception e) {
			return processExAndJSonErrorViewReturn(request, response, e, opForm);
			
		}
		
		return new ModelAndView("sysop/skin/"+Enview.getConfiguration().getString("cafe.skin.sysop")+"/op_regMmbrStateCodeGetter",model);
	}
	
	public ModelAndView brdSysop(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws CafeException {
		Map model = new HashMap();
		model.put("opForm", opForm);

		CodeBundle cdBun = this.getCDBun(request);
		opForm.setCDBun(cdBun);
		opForm.setLangKnd(EnviewSSOManager.getLangKnd(request));
		
		ConnectionContext connCtxt = null;
		
		try {
			SecurityMngr.getInst().checkReferer(request);

			connCtxt = new ConnectionContextForRdbms(true);

			CommunityVO cmntVO = cacheMngr.getCommunity(opForm.getCmntId());
			setCmntDescription(cmntVO, request);
			model.put("cmntVO", cmntVO);

			// Page size choices come from code group 931, fetched with the extra numeric arguments
			// that the member screens also use with group 927.
			List pageSizeList = (ArrayList)cdBun.getCodes("CO", "931", 1, 2, false);
			model.put("pageSizeList", pageSizeList);
			
			List brdSysopList = sysopDAO.getBoardSysopList(opForm, connCtxt);
			model.put("brdSysopList", brdSysopList);
			
			connCtxt.commit();
		} catch (Exception e) {
			rollback(connCtxt);
			return processExAndJSonErrorViewReturn(request, response, e, opForm);
		} finally{
			release(connCtxt);
		}
		return new ModelAndView("sysop/skin/"+Enview.getConfiguration().getString("cafe.skin.sysop")+"/op_brdSysop",model);
	}

	/**
	 * Lists members for board-operator assignment through getBoardSysopMmbrList and renders the
	 * same op_brdSysop view that brdSysop uses.
	 */
	public ModelAndView uiMmbrList(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws CafeException {
		Map model = new HashMap();
		model.put("opForm", opForm);
		
		CodeBundle cdBun = this.getCDBun(request);
		opForm.setCDBun(cdBun);
		
		ConnectionContext connCtxt = null;
		
		try {
			SecurityMngr.getInst().checkReferer(request);

			connCtxt = new ConnectionContextForRdbms(true);

			CommunityVO cmntVO = cacheMngr.getCommunity(opForm.getCmntId());
			setCmntDescription(cmntVO, request);
			model.put("cmntVO", cmntVO);

			List mmbrList = sysopDAO.getBoardSysopMmbrList(opForm, connCtxt);
			model.put("mmbrList", mmbrList);
			
			connCtxt.commit();
		} catch (Exception e) {
			rollback(connCtxt);
			return processExAndJSonErrorViewReturn(request, response, e, opForm);
		} finally{
			release(connCtxt);
		}
		return new ModelAndView("sysop/skin/"+Enview.getConfiguration().getString("cafe.skin.sysop")+"/op_brdSysop",model);
	}
	
	/**
	 * Saves board operator assignments with the SSO language kind set on the form, in one
	 * transaction.
	 */
	public void setBoardSysop(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws CafeException {
		ConnectionContext connCtxt = null;
		try {
			SecurityMngr.getInst().checkReferer(request);

			connCtxt = new ConnectionContextForRdbms(true);
			opForm.setLangKnd(EnviewSSOManager.getLangKnd(request));

			sysopDAO.setBoardSysop(opForm, connCtxt);
			
			connCtxt.commit();
			
		} catch (Exception e) {
			rollback(connCtxt);
			this.processExAndJSonResponse(request, response, e, opForm);
		} finally{
			release(connCtxt);
		}
		this.responseSuccessJSon(response, new StringBuffer());
		return;
	}

	/**
	 * Resigned-member screen. It applies the same name-type reordering as regMmbr and cuts the
	 * state filter down to 40, 50 and 51 plus ALL. The member query runs with cmd forced to rsgn.
	 */
	public ModelAndView rsgnMmbr(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws CafeException {
		Map model = new HashMap();
		CodeBundle cdBun = this.getCDBun(request);
		opForm.setCDBun(cdBun);
		
		ConnectionContext connCtxt = null;
		
		try{
			SecurityMngr.getInst().checkReferer(request);
			
			connCtxt = new ConnectionContextForRdbms(true);

			CommunityVO cmntVO = cacheMngr.getCommunity(opForm.getCmntId());
			setCmntDescription(cmntVO, request);
			
			model.put("cmntVO", cmntVO);
			model.put("opForm", opForm);

			CodebaseImpl cdVO = null;
			Iterator it = null;
			List srchTypeList = new ArrayList();
			srchTypeList.addAll((ArrayList)cdBun.getCodes("CO", "917", 1, false));
			it = srchTypeList.iterator();
			while( it.hasNext() ){
				cdVO = (CodebaseImpl)it.next();
				if( cmntVO.getNmType().equals(cdVO.getCode()) ){
					it.remove();
					break;
				}
			}
			srchTypeList.add(0, cdVO);
			model.put("srchTypeList", srchTypeList);
				
			//상태에 대한 처리 - 전체, 탈퇴신청, 탈퇴대기, 탈퇴만 제공
			java.util.ArrayList srchStateList = new ArrayList();
			srchStateList.addAll((ArrayList)cdBun.getCodes("CO", "907", 1, false));
			
			it = srchStateList.iterator();
			while( it.hasNext() ){
				cdVO = (CodebaseImpl)it.next();
				if(
					     "40".equals(cdVO.getCode()) //탈퇴신청
					  || "50".equals(cdVO.getCode()) //탈퇴대기
					  || "51".equals(cdVO.getCode()) //탈퇴(원래상태:가입승인)
				){
					continue;
				} else {
					it.remove();
				}
			}

			cdVO = new CodebaseImpl();
			cdVO.setCode("ALL");
			cdVO.setCodeName("전    체");
			srchStateList.add(0, cdVO);
			model.put("srchStateList", srchStateList);

			List pageSizeList = (ArrayList)cdBun.getCodes("CO", "927", 1, 2, false);
			model.put("pageSizeList", pageSizeList);
			
			// cmd is overwritten before the query, whatever the request sent, so the DAO always
			// receives rsgn from this screen.
			opForm.setCmd("rsgn");
			opForm.setNmType(cmntVO.getNmType());
			List mmbrList = sysopDAO.getSysopMmbrList(opForm, connCtxt);
			model.put("mmbrList",mmbrList);
			
			connCtxt.commit();
		} catch (Exception e) {
			rollback(connCtxt);
			return processExAndJSonErrorViewReturn(request, response, e, opForm);
		} finally {
			release(connCtxt);
		}
		return new ModelAndView("sysop/skin/"+Enview.getConfiguration().getString("cafe.skin.sysop")+"/op_rsgnMmbr",model);
	}
	
	/**
	 * 탈퇴회원 복원처리
	 * 위의 상태와 관련된 메시지 발송 없음
	 * 
	 */
	public void setRsgnMmbrChangeState(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws CafeException {
		ConnectionContext connCtxt = null;
		
		try {
			SecurityMngr.getInst().checkReferer(request);

			CommunityVO cmntVO = cacheMngr.getCommunity(opForm.getCmntId());
			setCmntDescription(cmntVO, request);
			
			connCtxt = new ConnectionContextForRdbms(true);

			// cmd is forced to rsgn for the state change. Each comma-separated id then gets a
			// recover grade command in the same transaction, so one failure undoes them all.
			opForm.setCmd("rsgn");
			sysopDAO.setSysopMmbrChangeState(opForm, connCtxt);
			
			if( ! ValidateUtil.isEmpty(opForm.getUserId()) ){
				ParamMap paramMap = new ParamMap();
				StringTokenizer stnz = new StringTokenizer(opForm.getUserId(), ",");
				while( stnz.hasMoreTokens() ){
					paramMap.clear();
					paramMap.putString("cmd", "recover");
					paramMap.putString("cmntId", cmntVO.getCmntId());
					paramMap.putString("userId", stnz.nextToken());
					secDAO.setSecurityGradeUser(paramMap, connCtxt);
				}
			}
			
			connCtxt.commit();
		} catch (Exception e) {
			rollback(connCtxt);
			this.processExAndJSonResponse(request, response, e, opForm);
		} finally{
			release(connCtxt);
		}
		this.responseSuccessJSon(response, new StringBuffer());
		return;
	}
	
	/**
	 * Functions to Manage Cafe Memnber's Grade
	 */
	public ModelAndView mmbrGrd(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws CafeException {
		Map model = new HashMap();
		CodeBundle cdBun = this.getCDBun(request);
		MultiResourceBundle mrBun = this.getMRBun(request);
		
		opForm.setCDBun(cdBun);
		
		ConnectionContext connCtxt = null;
		
		try {
			SecurityMngr.getInst().checkReferer(request);
			
			connCtxt = new ConnectionContextForRdbms(true);
			
			CommunityVO cmntVO = cacheMngr.getCommunity(opForm.getCmntId());
			setCmntDescription(cmntVO, request);
		
			model.put("cmntVO", cmntVO);
			model.put("opForm", opForm);

			List gradeCntList = (ArrayList)cdBun.getCodes("CO", "928", 1, false);
			model.put("gradeCntList", gradeCntList);
			
			List gradeList = sysopDAO.getCmntGradeList(cmntVO, connCtxt);
			// The first grade entry is removed before counting, so gradeCnt is the number of
			// grades that remain.
			gradeList.remove(0);
			opForm.setGradeCnt(gradeList.size());

			// Pads the grade list with placeholder grades G and H, each inserted two places from
			// the end, with codes like /c1/G for cmntId c1. A list of 7 gets G and becomes 8,
			// which then also triggers the H step, ending at 9. A list of 8 gets only H. Any other
			// size is left unchanged.
			if( gradeList.size() == 7 ){
				CmntGrdupVO grade = new CmntGrdupVO(cmntVO.getMmbrGrdIcon());
				grade.setGradeCd(new StringBuilder("/").append(cmntVO.getCmntId()).append("/G").toString());
				grade.setGradeNm(mrBun.getMessage("cf.title.gradeNm.G"));
				gradeList.add(gradeList.size()-2, grade);
			}
			if( gradeList.size() == 8 ){
				CmntGrdupVO grade = new CmntGrdupVO(cmntVO.getMmbrGrdIcon());
				grade.setGradeCd(new StringBuilder("/").append(cmntVO.getCmntId()).append("/H").toString());
				grade.setGradeNm(mrBun.getMessage("cf.title.gradeNm.H"));
				gradeList.add(gradeList.size()-2, grade);
			}
			model.put("gradeList", gradeList);
			
			List grdupList = sysopDAO.getCmntGrdupList(cmntVO, connCtxt);
			CmntGrdupVO prevGrdupVO = null;
			CmntGrdupVO grdupVO = null;
			
			// The grade-up chain is extended in the same cascading way. A list of 3 gets an F step
			// and reaches 4, then gets G and reaches 5, then has H linked. Each new step is linked
			// from the previous last one with setNextGrdupVO. F and G are appended, but H is only
			// linked and not appended. Names come from getGradeNm, falling back to the localized
			// cf.title.gradeNm message when empty.
			if( grdupList.size() == 3 ){
				prevGrdupVO = (CmntGrdupVO)grdupList.get(grdupList.size()-1);
				
				grdupVO = new CmntGrdupVO(cmntVO.getMmbrGrdIcon());
				grdupVO.setGradeCd(new StringBuilder("/").append(cmntVO.getCmntId()).append("/F").toString());
				
				String nextGradeNm = sysopDAO.getGradeNm(new StringBuilder("/").append(cmntVO.getCmntId()).append("/F").toString(), connCtxt);
				if( ValidateUtil.isEmpty(nextGradeNm) ){
					nextGradeNm = mrBun.getMessage("cf.title.gradeNm.F");
				}
				grdupVO.setGradeNm(nextGradeNm);
				
				prevGrdupVO.setNextGrdupVO(grdupVO);
				grdupList.add(grdupVO);
			}

			if( grdupList.size() == 4 ){
				prevGrdupVO = (CmntGrdupVO)grdupList.get(grdupList.size()-1);
				
				grdupVO = new CmntGrdupVO(cmntVO.getMmbrGrdIcon());
				grdupVO.setGradeCd(new StringBuilder("/").append(cmntVO.getCmntId()).append("/G").toString());

				String nextGradeNm = sysopDAO.getGradeNm(new StringBuilder("/").append(cmntVO.getCmntId()).append("/G").toString(), connCtxt);
				if( ValidateUtil.isEmpty(nextGradeNm) ){
					nextGradeNm = mrBun.getMessage("cf.title.gradeNm.G");
				}
				grdupVO.setGradeNm(nextGradeNm);
				
				prevGrdupVO.setNextGrdupVO(grdupVO);
				grdupList.add(grdupVO);
			}

			if( grdupList.size() == 5 ){
				prevGrdupVO = (CmntGrdupVO)grdupList.get(grdupList.size()-1);
				
				grdupVO = new CmntGrdupVO(cmntVO.getMmbrGrdIcon());
				grdupVO.setGradeCd(new StringBuilder("/").append(cmntVO.getCmntId()).append("/H").toString());

				String nextGradeNm = sysopDAO.getGradeNm(new StringBuilder("/").append(cmntVO.getCmntId()).append("/H").toString(), connCtxt);
				if( ValidateUtil.isEmpty(nextGradeNm) ){
					nextGradeNm = mrBun.getMessage("cf.title.gradeNm.H");
				}
				grdupVO.setGradeNm(nextGradeNm);
				
				prevGrdupVO.setNextGrdupVO(grdupVO);
			}
			model.put("grdupList", grdupList);
			
			List upKindList = (ArrayList)cdBun.getCodes("CO", "930", 1, false);
			model.put("upKindList", upKindList);
			
			connCtxt.commit();
			
		} catch (Exception e) {
			rollback(connCtxt);
			return processExAndJSonErrorViewReturn(request, response, e, opForm);
		} finally{
			release(connCtxt);
		}
		return new ModelAndView("sysop/skin/"+Enview.getConfiguration().getString("cafe.skin.sysop")+"/op_mmbrGrd",model);
	}

	/**
	 * Saves the grade definitions and then the grade-up rules in one transaction, so both are
	 * written or neither is.
	 */
	public void setCmntGrdup(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws CafeException {
		ConnectionContext connCtxt = null;
		try {
			SecurityMngr.getInst().checkReferer(request);

			CommunityVO cmntVO = cacheMngr.getCommunity(opForm.getCmntId());
			setCmntDescription(cmntVO, request);
			
			connCtxt = new ConnectionContextForRdbms(true);
			
			opForm.setLangKnd(this.getLocale(request));
			sysopDAO.setCmntGrade(opForm, connCtxt);
			sysopDAO.setCmntGrdup(opForm, connCtxt);

			connCtxt.commit();
			
		} catch (Exception e) {
			rollback(connCtxt);
			this.processExAndJSonResponse(request, response, e, opForm);
		} finally{
			release(connCtxt);
		}
		this.responseSuccessJSon(response, new StringBuffer());
		return;
	}

	/**
	 * Start - Functions to Manage Menu
	 */
	public ModelAndView menuMng(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws CafeException {
		Map model = new HashMap();
		CodeBundle cdBun = this.getCDBun(request);
		opForm.setCDBun(cdBun);
		
		ConnectionContext connCtxt = null;
		
		try{
			SecurityMngr.getInst().checkReferer(request);
			
			connCtxt = new ConnectionContextForRdbms(true);

			String langKnd = this.getLocale(request);
			
			CommunityVO cmntVO = cacheMngr.getCommunity(opForm.getCmntId());
			setCmntDescription(cmntVO, request);
			
			model.put("cmntVO", cmntVO);
			model.put("opForm", opForm);
			
			List menuList = null;
			// The menu tree comes from the cache with type M and the request locale, not from a
			// fresh query.
			menuList = cacheMngr.getCmntMenuList(cmntVO.getCmntId(), "M", langKnd);
			
			model.put("menuList", menuList);
			
			Iterator it = null;
			CodebaseImpl cdVO = null;
			List typeList = new ArrayList();
			
			// Content types come from group 915 with the M entry removed. The M kind is instead
			// expanded below into one entry per content code of the cafe's use type.
			typeList.addAll((ArrayList)cdBun.getCodes("CO", "915", 1, false));
			it = typeList.iterator();
			while( it.hasNext() ){
				cdVO = (CodebaseImpl)it.next();
				if( "M".equals(cdVO.getCode()) ){
					it.remove();
					break;
				}
			}

			//카페의 사용용도에 따라서 표시되는 메뉴를 구분한다.
			HomeDAO homeDAO = (HomeDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Home");
			// The cafe's use type names the code group whose entries become menu content choices.
			// When the value is empty, group 909 is used.
			String cafeUseType = homeDAO.getCafeUseType(cmntVO.getCmntId(), connCtxt);
			if( ValidateUtil.isEmpty(cafeUseType) ){
				cafeUseType = "909";
			}
			
			List cnttList = new ArrayList();

			// Codes starting with 8 or 9 are skipped, as the inline note describes. Each kept code
			// becomes a new entry with code M, with the original code in codeTag and the original
			// name and remark copied. The other typeList entries are appended after these.
			List cacheCnttList = (ArrayList)cdBun.getCodes("CO", cafeUseType, 1, false);
			it = cacheCnttList.iterator();
			while( it.hasNext() ){
				cdVO = (CodebaseImpl)it.next();
				//제외대상 : 800대(각 카페별 필수 메뉴), 900대(삭제)
				if( "8".equals(cdVO.getCode().substring(0,1))
					|| "9".equals(cdVO.getCode().substring(0,1)) ) continue;
				CodebaseImpl newVO = new CodebaseImpl();
				newVO.setCode("M");
				newVO.setCodeTag(cdVO.getCode());
				newVO.setCodeName(cdVO.getCodeName());
				newVO.setRemark(cdVO.getRemark());
				cnttList.add(newVO);
			}
			cnttList.addAll(typeList);

			model.put("typeList", cnttList);
			
			List useList = (ArrayList)cdBun.getCodes("CO", "921", 1, false);
			model.put("useList", useList);
			
			List gradeList = sysopDAO.getCmntGradeList(cmntVO, connCtxt);
			// As in mmbrGrd, the first grade entry is dropped before the list reaches the view.
			gradeList.remove(0);
			model.put("gradeList", gradeList);
			
			connCtxt.commit();
		} catch (Exception e) {
			rollback(connCtxt);
			
			return processExAndJSonErrorViewReturn(request, response, e, opForm);
			
		} finally{
			release(connCtxt);
		}
		return new ModelAndView("sysop/skin/"+Enview.getConfiguration().getString("cafe.skin.sysop")+"/op_menuMng",model);
	}

	/**
	 * Lists deleted menus still within cafe.menu.keeping.days, using SuperDAO with cmd
	 * list4Keeping. Each menu's bulletin count is filled from getBoardStatus, evaluated with the
	 * current user's permission on that menu's board.
	 */
	public ModelAndView menuMngTrash(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws CafeException {
		Map model = new HashMap();

		opForm.setKeepDays(Enview.getConfiguration().getInt("cafe.menu.keeping.days"));
		opForm.setLangKnd(this.getLocale(request));
		model.put("opForm", opForm);
		
		ConnectionContext connCtxt = null;
		
		try {
			SecurityMngr.getInst().checkReferer(request);
			
			connCtxt = new ConnectionContextForRdbms(true);

			CommunityVO cmntVO = cacheMngr.getCommunity(opForm.getCmntId());
			setCmntDescription(cmntVO, request);
			model.put("cmntVO", cmntVO);
			
			SuperDAO superDAO = (SuperDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Super");
			
			opForm.setCmd("list4Keeping");
			List delMenuList = superDAO.getDeleteMenuList(opForm, connCtxt);
			model.put("delMenuList", delMenuList);

			//삭제메뉴의 게시물수 표시
			BoardDAO boardDAO = (BoardDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Board");

			Iterator it = delMenuList.iterator();
			CmntMenuVO menuVO = null;
			while(it.hasNext()){
				menuVO = (CmntMenuVO)it.next();
				BoardSttForm bsForm = new BoardSttForm();
				bsForm.setBoardId(menuVO.getBoardId());
				BoardVO boardVO = ebCacheMngr.getBoard(bsForm.getBoardId(),this.getLocale(request));
				SecPmsnVO secPmsnVO = com.nortedor.enboard.security.SecurityMngr.getInst().getCurrentSecPmsn(boardVO, request);
				bsForm = boardDAO.getBoardStatus(bsForm, boardVO, secPmsnVO, connCtxt);
				menuVO.setBltnCnt(bsForm.getTotalBltns());
			}
			
			connCtxt.commit();
			
		} catch (Exception e) {
			rollback(connCtxt);
			
			return processExAndJSonErrorViewReturn(request, response, e, opForm);
			
		} finally{
			release(connCtxt);
		}
		return new ModelAndView("sysop/skin/"+Enview.getConfiguration().getString("cafe.skin.sysop")+"/op_menuMngTrash",model);
	}
	
	/**
	 * Saves the whole menu tree. menuDesc holds menu records separated by [[SEP]], and each record
	 * holds up to 15 fields separated by [[sep]]. An empty record aborts the request. The records
	 * are only logged here, and the form is then passed whole to SysopDAO.setCmntMenu. After the
	 * commit, the caches of changed boards, the board permission maps and the menu cache are
	 * reset.
	 */
	public void setCmntMenu(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws CafeException {
		ConnectionContext connCtxt = null;
		try {
			SecurityMngr.getInst().checkReferer(request);

			String[] arrayOuter = opForm.getMenuDesc().split("\\[\\[SEP\\]\\]");
			String tokenOuter = null;
			
			String[] arrayInner = null;
			java.lang.StringBuffer sb = null;
			
			log.debug("id\tlevel\tinitM\thide\tfold\ttype\tcntt\tnm\tdesc\turl\tanon\treadG\twrtG\treplyG\tmemoG");
			for( int i=0; i<arrayOuter.length; i++){
				tokenOuter = arrayOuter[i];
				// Because String.split drops trailing empty strings, a trailing [[SEP]] is
				// accepted. An empty middle record, as in a[[SEP]][[SEP]]b, or an empty menuDesc,
				// which splits to one empty string, fails with cf.error.menuMng.request.fail.
				if( ValidateUtil.isEmpty(tokenOuter) ){
					throw new BaseException("cf.error.menuMng.request.fail");
				}
				// The limit of 15 keeps any further separators inside the last field. Regex
				// matching is case sensitive, so the outer split on [[SEP]] never breaks at the
				// lowercase field separator.
				arrayInner = tokenOuter.split("\\[\\[sep\\]\\]", 15);
				sb = new java.lang.StringBuffer();
				for( int j=0; j<arrayInner.length; j++){
					String token = arrayInner[j];
					sb.append(new StringBuilder(String.valueOf(token)).append("\t").toString());
				}
				log.debug(sb.toString());
			}
			
			CommunityVO cmntVO = cacheMngr.getCommunity(opForm.getCmntId());
			setCmntDescription(cmntVO, request);
			
			connCtxt = new ConnectionContextForRdbms(true);
			
			opForm.setLangKnd(this.getLocale(request));
			String upload = com.nortedor.enboard.util.Constants.getUploadPath(request);
			opForm.setUploadPath(upload);

			opForm.setUpdUserId(SecurityMngr.getLoginId(request));
			
			sysopDAO.setCmntMenu(opForm, connCtxt);

			connCtxt.commit();
			
			//카페 게시판에 대한 게시판 정보를 새로고침해야한다
			Map cmdMap = null;
			
			// boardId is a semicolon-separated list. Only entries starting with U have their board
			// cache reset, using the id after the prefix, so U123;N456 resets board 123 only. The
			// same cmdMap is reused, with boardId overwritten each time.
			if( ! ValidateUtil.isEmpty(opForm.getBoardId()) ){
				cmdMap = new HashMap();
				String[] boardIdIds = opForm.getBoardId().split(";");
				for( int i=0; i<boardIdIds.length; i++ ){
					if( boardIdIds[i].startsWith("U") ){
						cmdMap.put("cmd", String.valueOf(1));
						cmdMap.put("boardId", boardIdIds[i].substring(1));
						ebCacheMngr.reset(cmdMap);	
					}
				}
				
				//카페의 메뉴가 변경되면 guestBoardPmsnMap, loginBoardPmsnMap 리셋
				ebCacheMngr.reset("guestBoardPmsnMap");
				ebCacheMngr.reset("loginBoardPmsnMap");
				
			    // Removes the cached board permission map from the current user's login info,
			    // alongside the shared guest and login maps reset just above.
			    SecurityMngr.getLoginInfo(request).remove(com.nortedor.enboard.security.SecurityMngr.KEY_BOARD_PMSN_MAP);
			}
			
			// The menu cache reset runs whether or not any board ids were given.
			cmdMap = new HashMap();
			cmdMap.put("cmd", String.valueOf(CacheMngr.CMD_UPD_CMNT_MENU));
			cmdMap.put("cmntId", opForm.getCmntId());
			cacheMngr.reset(cmdMap);
			
		} catch (Exception e) {
			this.rollback(connCtxt);
			this.processExAndJSonResponse(request, response, e, opForm);
		} finally{
			release(connCtxt);
		}
		this.responseSuccessJSon(response, new StringBuffer());
		return;
	}
	
	/**
	 * 삭제된 메뉴 처리
	 */
	public void setCmntMenuTrash(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws CafeException {
		ConnectionContext connCtxt = null;
		
		try {
			SecurityMngr.getInst().checkReferer(request);
			
			connCtxt = new ConnectionContextForRdbms(true);
			
			opForm.setLangKnd(this.getLocale(request));

			SuperDAO superDAO = (SuperDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Super");
			superDAO.setDeleteMenu(opForm, connCtxt);

			connCtxt.commit();

			//set cache updated
			Map cmdMap = null;
			
			cmdMap = new HashMap();
			cmdMap.put("cmd", String.valueOf(CacheMngr.CMD_UPD_CMNT_MENU));
			cmdMap.put("cmntId", opForm.getCmntId());
			cacheMngr.reset(cmdMap);
			
			cacheMngr.getCmntMenuList(opForm.getCmntId(), "M", opForm.getLangKnd());
			
			if( ! ValidateUtil.isEmpty(opForm.getMenuDesc()) ){
				cmdMap = new HashMap();
				CmntMenuVO menuVO = null;
				
				// Here menuDesc is a comma-separated list of menu ids, not the [[SEP]] format used
				// by setCmntMenu. Blank ids are skipped, and each remaining menu's board cache is
				// reset using the board id found through getCmntMenuById.
				String[] menuIds = opForm.getMenuDesc().split(",");
				for( int i=0; i<menuIds.length; i++ ){
					if( ! ValidateUtil.isEmpty(menuIds[i]) ){
						menuVO = cacheMngr.getCmntMenuById(menuIds[i], opForm.getLangKnd());
						cmdMap.put("cmd", String.valueOf(1));
						cmdMap.put("boardId", menuVO.getBoardId());
						ebCacheMngr.reset(cmdMap);
					}
				}
				
				//카페의 메뉴가 변경되면 guestBoardPmsnMap, loginBoardPmsnMap 리셋
				ebCacheMngr.reset("guestBoardPmsnMap");
				ebCacheMngr.reset("loginBoardPmsnMap");
				
			    SecurityMngr.getLoginInfo(request).remove(com.nortedor.enboard.security.SecurityMngr.KEY_BOARD_PMSN_MAP);
			}
		} catch (Exception e) {
			this.rollback(connCtxt);
			this.processExAndJSonResponse(request, response, e, opForm);
		} finally{
			release(connCtxt);
		}
		
		this.responseSuccessJSon(response, new StringBuffer());
		return;
	}

	/**
	 * Bulletin management. An empty cmd renders the shell. all lists the bulletins of one cafe
	 * board, defaulting to the first board returned by getCmntBoardList. ntc either lists notices
	 * or loads one notice for editing.
	 */
	public ModelAndView bltnMng(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws CafeException {
		Map model = new HashMap();
		CodeBundle cdBun = this.getCDBun(request);
		
		ConnectionContext connCtxt = null;
		
		try {
			SecurityMngr.getInst().checkReferer(request);

			connCtxt = new ConnectionContextForRdbms(true);

			CommunityVO cmntVO = cacheMngr.getCommunity(opForm.getCmntId());
			setCmntDescription(cmntVO, request);
			
			model.put("cmntVO", cmntVO);

			opForm.setLangKnd(this.getLocale(request));
			
			model.put("opForm", opForm);
			
			//search command가 없는 경우에는 게시판에 접속한 경우이므로 화면만 출력한다.
			if( ValidateUtil.isEmpty(opForm.getCmd()) ){
				return new ModelAndView("sysop/skin/"+Enview.getConfiguration().getString("cafe.skin.sysop")+"/op_bltnMng",model);
			}

			List pageSizeList = (ArrayList)cdBun.getCodes("CO", "931", 1, 2, false);
			model.put("pageSizeList", pageSizeList);
			
			if( "all".equals(opForm.getCmd()) ){

				List srchBoardList = sysopDAO.getCmntBoardList(opForm, connCtxt);
				model.put("srchBoardList", srchBoardList);				
				
				BoardSttForm bsForm = new BoardSttForm();

				bsForm.setLangKnd(opForm.getLangKnd());

				if( ValidateUtil.isEmpty(opForm.getSrchBoard()) ){
					bsForm.setBoardId(((CodebaseImpl)srchBoardList.get(0)).getCode());
					opForm.setSrchBoard(((CodebaseImpl)srchBoardList.get(0)).getCode());
				} else {
					bsForm.setBoardId(opForm.getSrchBoard());
				}
				bsForm.setPage(opForm.getPageNo());
				// A page size of 0 becomes 20 before it is used as the board's list size.
				if( opForm.getPageSize() == 0 ) opForm.setPageSize(20);
				
				bsForm.setSrchType(opForm.getSrchType());
				bsForm.setSrchKey(opForm.getSrchKey());
				
				BoardVO boardVO = ebCacheMngr.getBoard(bsForm.getBoardId(),bsForm.getLangKnd());
				model.put("boardVO", boardVO);

				SecPmsnVO secPmsnVO = com.nortedor.enboard.security.SecurityMngr.getInst().getCurrentSecPmsn(boardVO, request);

				List bltnList = null;
				
				// The bulletin group SQL for the current request is set on bsForm before the
				// status and list queries use it.
				String bltnGidSql = BltnGidMapperMngr.getInst().getBltnGidSql(request);
				bsForm.setBltnGidSql(bltnGidSql);
				
				//board간 merge가 될경우 하위 게시판에 대하서는 merge상태 및 select when에서 에러발생하므로 control한다.
				int listSetCnt = boardVO.getListSetCnt();
				
				com.nortedor.enboard.dao.BoardDAO boardDAO = (com.nortedor.enboard.dao.BoardDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Board");
				// boardVO is the cached instance, so its list size is switched to the operator's
				// page size only inside this lock and then set back to the saved value. Requests
				// passing through this block for the same board run one at a time.
				synchronized( boardVO ) {
					boardVO.setListSetCnt(opForm.getPageSize());
					
					//check if board-function has menu-merged status or not!!!
					if( "A".equals(boardVO.getMergeType()) 
							&& boardVO.getBoardId().equals(boardVO.getBoardRid()) ){

						// Bulletins are read only when the merge type is A and the board is its
						// own root, meaning boardId equals boardRid. Otherwise an empty list is
						// shown and bsForm keeps its initial totals.
						bsForm = boardDAO.getBoardStatus(bsForm, boardVO, secPmsnVO, connCtxt);

						// A requested page past the end is clamped, so page 9 of a board with 4
						// total pages reads page 4.
						if( bsForm.getPage() > bsForm.getTotalPage() ){
							bsForm.setPage(bsForm.getTotalPage());
						}
						bltnList = boardDAO.getBltnList(bsForm, boardVO, secPmsnVO, request.getRemoteAddr(), connCtxt);
						
					} else {
						bltnList = new ArrayList();
					}
					boardVO.setListSetCnt(listSetCnt);
				} 
				model.put("bltnList", bltnList);
				
				opForm.setTotalSize(bsForm.getTotalBltns());
				
				Iterator it = srchBoardList.iterator();
				while( it.hasNext() ){
					CodebaseImpl cdVO = (CodebaseImpl)it.next();
					if( cdVO.getCode().equals(opForm.getSrchBoard()) ){
						model.put("selectedBoardNm", cdVO.getCodeName());
						break;
					}
				}
				
				connCtxt.commit();
				
				return new ModelAndView("sysop/skin/"+Enview.getConfiguration().getString("cafe.skin.sysop")+"/op_bltnMngAll",model);
			} else if( "ntc".equals(opForm.getCmd()) ){

				if( ValidateUtil.isEmpty(opForm.getView()) || "list".equals(opForm.getView()) ){
					opForm.setCmntUrl(cmntVO.getCmntUrl());
					List noticeList = sysopDAO.getCafeNoticeList(opForm, connCtxt);
					model.put("noticeList", noticeList);
				} else if( "edit".equals(opForm.getView()) ){
					// A positive noticeId loads an existing notice. Zero or less opens an empty
					// edit form.
					if( opForm.getNoticeId() > 0 ){ //수정화면
						NoticeVO noticeVO = sysopDAO.getCafeNotice(opForm, connCtxt);
						model.put("noticeVO", noticeVO);
					}
				}
				connCtxt.commit();
				
				return new ModelAndView("sysop/skin/"+Enview.getConfiguration().getString("cafe.skin.sysop")+"/op_bltnMngNtc",model);
			}
			
		} catch (Exception e) {
			rollback(connCtxt);
			
			return processExAndJSonErrorViewReturn(request, response, e, opForm);
			
		} finally{
			release(connCtxt);
		}
		return new ModelAndView("sysop/skin/"+Enview.getConfiguration().getString("cafe.skin.sysop")+"/op_bltnMng",model);
	}

	/**
	 * Transfers selected bulletins from srchBoard to changeBrd through the board AdminDAO. Source
	 * and target content types are found by matching both ids against the cached menu. For cmd
	 * MOVE, a board of type 12 may only move into another type 12, and nothing may move into type
	 * 14 unless the source is also 14.
	 */
	public void moveBulletin(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws CafeException {
		ConnectionContext connCtxt = null;
		
		try {
			SecurityMngr.getInst().checkReferer(request);

			String langKnd = this.getLocale(request);
			
			String srcCnttType = "";
			String dstCnttType = "";
			List menuList = cacheMngr.getCmntMenuList(opForm.getCmntId(), "M", langKnd);
			
			Iterator it = menuList.iterator();
			while( it.hasNext() ){
				CmntMenuVO cmVO = (CmntMenuVO)it.next();

				if( ValidateUtil.isEmpty(cmVO.getBoardId()) ){
					continue;
				}
				if( cmVO.getBoardId().equals(opForm.getSrchBoard()) ){
					srcCnttType = cmVO.getCnttType();
				}
				if( cmVO.getBoardId().equals(opForm.getChangeBrd()) ){
					dstCnttType = cmVO.getCnttType();
				}
			}
			
			//이동모드('move') : query - qna move content to other (except qna board)
			if( "MOVE".equals(opForm.getCmd()) ){
				if( srcCnttType.equals("12") && !dstCnttType.equals("12") ){
					throw new BaseException("cf.error.cant.move2qna");
				}
				if( dstCnttType.equals("14") && !srcCnttType.equals("14") ){
					throw new BaseException("cf.error.cant.move2one");
				}
			}
			// The connection is opened only after the type checks pass, so a refused move does no
			// database work.
			connCtxt = new ConnectionContextForRdbms(true);
			
			AdminBoardForm abForm = new AdminBoardForm();
			abForm.setLangKnd(langKnd);
			String upload = com.nortedor.enboard.util.Constants.getUploadPath(request);
			abForm.setUploadPath(upload);

			abForm.setCmd(opForm.getCmd());
			abForm.setBoardId(opForm.getSrchBoard());
			abForm.setDstBoardId(opForm.getChangeBrd());
			abForm.setSelectedItems(opForm.getSelectedItems());
			
			com.nortedor.enboard.dao.AdminDAO adminDAO = (com.nortedor.enboard.dao.AdminDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");
			adminDAO.moveBulletin(abForm, connCtxt);
			
			connCtxt.commit();

			this.responseSuccessJSon(response, new StringBuffer());		
			return;
		} catch (Exception e) {
			rollback(connCtxt);
			this.processExAndJSonResponse(request, response, e, opForm);
			return;
			
		} finally{
			release(connCtxt);
		}
	}

	/**
	 * Loads one bulletin's content through SysopDAO into the model as bltnVO and renders it with
	 * the op_bltnMngAll view.
	 */
	public ModelAndView getBltnCntt(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws CafeException {
		Map model = new HashMap();
		model.put("opForm", opForm);
		
		ConnectionContext connCtxt = null;
		
		try{
			SecurityMngr.getInst().checkReferer(request);
			
			connCtxt = new ConnectionContextForRdbms(true);

			model.put("bltnVO", sysopDAO.getBltnCntt(opForm, connCtxt));
			
			connCtxt.commit();
			
		} catch (Exception e) {
			rollback(connCtxt);
			this.processExAndJSonResponse(request, response, e, opForm);
		} finally {
			release(connCtxt);
		}
		return new ModelAndView("sysop/skin/"+Enview.getConfiguration().getString("cafe.skin.sysop")+"/op_bltnMngAll",model);
	}

	/**
	 * Writes a cafe notice with the request locale and the login id as updater. cmntUrl is filled
	 * from the cache only when a cmntId is given.
	 */
	public void setCafeNotice(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws CafeException {
		ConnectionContext connCtxt = null;
		
		try {
			SecurityMngr.getInst().checkReferer(request);

			connCtxt = new ConnectionContextForRdbms(true);

			opForm.setLangKnd(this.getLocale(request));
			opForm.setUpdUserId(SecurityMngr.getLoginId(request));
			
			if( ! ValidateUtil.isEmpty(opForm.getCmntId()) ){
				CommunityVO cmntVO = cacheMngr.getCommunity(opForm.getCmntId());
				opForm.setCmntUrl(cmntVO.getCmntUrl());
			}
			
			sysopDAO.setCafeNotice(opForm, connCtxt);

			connCtxt.commit();

			this.responseSuccessJSon(response, new StringBuffer());		
			return;
		} catch (Exception e) {
			this.rollback(connCtxt);
			this.processExAndJSonResponse(request, response, e, opForm);
		} finally{
			release(connCtxt);
		}
		return;
	}

	/**
	 * Member list for grade changes. It uses the same name-type reordering and ALL-prefixed search
	 * grades as regMmbr, with the first two and the last grade removed from the change list.
	 */
	public ModelAndView mmbrList(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws CafeException {
		Map model = new HashMap();
		CodeBundle cdBun = this.getCDBun(request);
		opForm.setCDBun(cdBun);
		
		ConnectionContext connCtxt = null;
		
		try {
			SecurityMngr.getInst().checkReferer(request);
			
			connCtxt = new ConnectionContextForRdbms(true);
			
			CommunityVO cmntVO = cacheMngr.getCommunity(opForm.getCmntId());
			setCmntDescription(cmntVO, request);
			
			model.put("cmntVO", cmntVO);
			model.put("opForm", opForm);
				
			CodebaseImpl cdVO = null;
			List srchTypeList = new ArrayList();
			srchTypeList.addAll((ArrayList)cdBun.getCodes("CO", "917", 1, false));
			List pageSizeList = (ArrayList)cdBun.getCodes("CO", "927", 1, 2, false);
			model.put("pageSizeList", pageSizeList);

			Iterator it = srchTypeList.iterator();
			while( it.hasNext() ){
				cdVO = (CodebaseImpl)it.next();
				if( cmntVO.getNmType().equals(cdVO.getCode()) ){
					it.remove();
					break;
				}
			}
			srchTypeList.add(0, cdVO);
			model.put("srchTypeList", srchTypeList);
				
			com.nortedor.enboard.dao.SecurityDAO securityDAO = (com.nortedor.enboard.dao.SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Security");
			List changeGrdList = securityDAO.getGradeList(cmntVO.getCmntId(), connCtxt);
			changeGrdList.remove(0);
			changeGrdList.remove(0);
			changeGrdList.remove(changeGrdList.size()-1);
			
			//카페소유자에 대해서는 기자권한부여 하지 않도록 수정한다.
			//로그인 사용자의 등급 확인
			CmntMmbrVO mmbrVO = SecurityMngr.getInst().getCurrentCmntMmbr(cmntVO, request);
			
			// For a staff member, meaning getIsStaff is true, one more grade is removed from the
			// end of the change list.
			if( mmbrVO.getIsStaff() ){
				//카페 소유자에 대한 재기자권한부여 중지
				changeGrdList.remove(changeGrdList.size()-1);
			}
			model.put("changeGrdList", changeGrdList);
			
			java.util.ArrayList srchGrdList = new ArrayList();
			srchGrdList.addAll(changeGrdList);
			cdVO = new CodebaseImpl();
			cdVO.setCode("ALL");
			cdVO.setCodeName("전체회원");
			srchGrdList.add(0, cdVO);
			model.put("srchGrdList", srchGrdList);
			
			opForm.setCmntUrl(cmntVO.getCmntUrl());
			opForm.setNmType(cmntVO.getNmType());
			List mmbrList = sysopDAO.getSysopMmbrList(opForm, connCtxt);
			model.put("mmbrList", mmbrList);
			
			connCtxt.commit();
			
			return new ModelAndView("sysop/skin/"+Enview.getConfiguration().getString("cafe.skin.sysop")+"/op_mmbrList",model);
				
		} catch (Exception e) {
			rollback(connCtxt);
			return processExAndJSonErrorViewReturn(request, response, e, opForm);
			
		} finally{
			release(connCtxt);
		}
	}
	
	/**
	 * Hands the cafe admin role to another member. setCafeAdmin returns the current admin's id.
	 * That user is updated to grade W and the chosen userId to grade X, the same letters as in the
	 * legend written by the Excel export. Both updates happen in one transaction, and the
	 * community cache is reset after the commit.
	 */
	public void setCafeAdmin(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws CafeException {
		ConnectionContext connCtxt = null;
		
		try {
			SecurityMngr.getInst().checkReferer(request);

			connCtxt = new ConnectionContextForRdbms(true);

			CommunityVO cmntVO = null;
			if( ! ValidateUtil.isEmpty(opForm.getCmntId()) ){
				cmntVO = cacheMngr.getCommunity(opForm.getCmntId());
				opForm.setCmntUrl(cmntVO.getCmntUrl());
			}

			String currAdminId = sysopDAO.setCafeAdmin(opForm, connCtxt);
			
			ParamMap paramMap = new ParamMap();
			paramMap.putString("cmd", "upd");
			paramMap.putString("cmntId", opForm.getCmntId());
			paramMap.putString("userId", currAdminId);
			paramMap.putString("grade", "W");
			secDAO.setSecurityGradeUser(paramMap, connCtxt);

			paramMap.clear();
			paramMap.putString("cmd", "upd");
			paramMap.putString("cmntId", opForm.getCmntId());
			paramMap.putString("userId", opForm.getUserId());
			paramMap.putString("grade", "X");
			secDAO.setSecurityGradeUser(paramMap, connCtxt);

			connCtxt.commit();

			Map cmdMap = new HashMap();
			cmdMap.put("cmd", String.valueOf(CacheMngr.CMD_UPD_COMMUNITY));
			cmdMap.put("cmntId", opForm.getCmntId());
			cacheMngr.reset(cmdMap);
			
			this.responseSuccessJSon(response, new StringBuffer());		
			return;
		} catch (Exception e) {
			rollback(connCtxt);
			this.processExAndJSonResponse(request, response, e, opForm);
		} finally{
			release(connCtxt);
		}
		return;
	}
	
	/**
	 * Bulk member import and export through xls files, driven by the cmd request parameter. upload
	 * reads members from an uploaded sheet and registers them. view only shows the page. download
	 * writes every member as a workbook into the response and returns null. Column layouts come
	 * from configuration arrays of CmntMmbrVO method names called by reflection.
	 */
	public ModelAndView regMmbrList(HttpServletRequest request
		       , HttpServletResponse response
		       , FileManagerVo fileManagerVo) throws Exception {
		
		String cmd = request.getParameter("cmd");
		CommunityVO cmntVO = null;
		String userFilePath = null;
		Map model = new HashMap();
		ConnectionContext connCtxt = null;
		
		try {
			String cmntId = request.getParameter("cmntId");

			if( cmd.equals("upload")) {
		    	if(fileManagerVo.getMultipartFile() != null) {
		    		try {
		    			cmntVO = cacheMngr.getCommunity(cmntId);
		    			
		    			String userId = com.nortedor.enview.sso.EnviewSSOManager.getUserId(request, response);
		    			fileManagerVo.setUploaderId(userId);
		    			fileManagerVo.setAppsName("cafe");
		    			fileManagerVo.initVaries();
		    			
		    			// The file is stored under the real path plus /cola/cafe/each/<cmntId>,
		    			// named with the current milliseconds. That same mask name lets
		    			// deleteUploadMultipartFile find the file again.
		    			userFilePath = new StringBuilder("/cola/cafe/each/").append(cmntVO.getCmntId()).toString();

		    			fileManagerVo.setMaskFileName(Long.toString(System.currentTimeMillis()));
		    			File excelFile = this.uploadMultipartFile(userFilePath, fileManagerVo, true);

		    			// POIFSFileSystem reads the binary xls format. A newer xlsx file raises
		    			// OfficeXmlFileException, which the outer handler turns into the oxfe
		    			// message.
		    			POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(excelFile));
		    			HSSFWorkbook wb = new HSSFWorkbook(fs);
		    			HSSFSheet sheet = wb.getSheetAt(0);

		    			int maxRow = sheet.getLastRowNum();
		    			
		    			Vector cmntMmbrList = new Vector();

		    			HSSFRow row = null;
		    			
		    			// Rows 0 to 4 are headers, matching the download layout, so data starts at
		    			// row 5. getLastRowNum is zero based, so a sheet whose last row index is
		    			// below 5 yields an empty member list, and regCmntMmbr still runs with it.
		    			if( maxRow >= 5 ){
		    				String[] setMethods = Enview.getConfiguration().getStringArray("encola.cmnt.mmbr.excel.column.methods.setter");

		    				CmntMmbrVO mmbrVO = null;
		    				HSSFCell cell = null;

		    				for(int i=5; i<=maxRow; i++){
		    					row = sheet.getRow(i);
		    					if( row == null ){
		    						continue;
		    					}
		    					mmbrVO = new CmntMmbrVO();
		    					// Column j+1 feeds setter setMethods[j], so column A is ignored.
		    					// Missing and blank cells set an empty string, and cell types
		    					// without a case leave the field unset.
		    					for(int j=0; j<setMethods.length; j++){
			    					cell = row.getCell(j+1);
			    					if( cell == null ){
			    						CmntMmbrVO.class.getDeclaredMethod(setMethods[j], new Class[]{String.class}).invoke(mmbrVO, "");
			    						continue;
			    					}
		    						switch(cell.getCellType()){
									  case HSSFCell.CELL_TYPE_NUMERIC: {
				    						java.lang.reflect.Method method = CmntMmbrVO.class.getDeclaredMethod(setMethods[j], new Class[]{String.class});
				    						// Numeric cells become plain text with no exponent and
				    						// with .0 removed. For example, 1234.0 becomes 1234
				    						// and 1.5E10 becomes 15000000000.
				    						method.invoke(mmbrVO, java.math.BigDecimal.valueOf(cell.getNumericCellValue()).toPlainString().replace(".0", ""));
									  	break;
									  }
									  case HSSFCell.CELL_TYPE_STRING: {
				    						java.lang.reflect.Method method = CmntMmbrVO.class.getDeclaredMethod(setMethods[j], new Class[]{String.class});
				    						method.invoke(mmbrVO, cell.getStringCellValue());
									  	break;
									  }
									  case HSSFCell.CELL_TYPE_FORMULA: {
				    						java.lang.reflect.Method method = CmntMmbrVO.class.getDeclaredMethod(setMethods[j], new Class[]{String.class});
				    						method.invoke(mmbrVO, cell.getStringCellValue());
									  	break;
									  }
									  case HSSFCell.CELL_TYPE_BLANK: {
				    						java.lang.reflect.Method method = CmntMmbrVO.class.getDeclaredMethod(setMethods[j], new Class[]{String.class});
				    						method.invoke(mmbrVO, "");
									  	break;
									  }
									  default:
									  	break;
								}
		    					}
		    					mmbrVO.setCmntId(cmntVO.getCmntId());
		    					cmntMmbrList.add(mmbrVO);
		    					logger.info(new StringBuilder("mmbrVO[").append((i-5)).append("]: ID=[")
		    							                 .append(mmbrVO.getUserId()).append("], NAME=[")
		    							                 .append(mmbrVO.getUserNick()).append("], CMNT_ID=[")
		    							                 .append(mmbrVO.getCmntId()).append("]").toString());
		    				}
		    			}
		    			
		    			// The connection is opened only after the whole sheet is parsed, so a
		    			// parse error touches no database state.
		    			connCtxt = new ConnectionContextForRdbms(true);
		    			
		    			sysopDAO.regCmntMmbr(cmntMmbrList, connCtxt);

		    			connCtxt.commit();

		    			model.put("cmntVO", cmntVO);
		    		} catch(OfficeXmlFileException oxfe) {
		    			throw oxfe;
		    		} catch(Exception e) {
		    			throw e;
		    		} finally {
		    			// The uploaded file is deleted whether the import succeeded or failed,
		    			// before the connection is released.
		    			this.deleteUploadMultipartFile(request, userFilePath, fileManagerVo, true);
		    			release(connCtxt);
		    		}
		    	}
			} else if( cmd.equals("view") ){
		    	try {
		    		cmntVO = cacheMngr.getCommunity(cmntId);
		    		
		    		model.put("cmntVO", cmntVO);
		    	} catch(Exception e) {
		    		throw e;
		    	}
			} else if( cmd.equals("download") ){
		    	try {
		    		cmntVO = cacheMngr.getCommunity(cmntId);
		    		connCtxt = new ConnectionContextForRdbms(true);
		    	} catch(Exception e) {
		    		throw e;
		    	}
				
				// The export reuses the member list query with cmd all and act listAll, filled
				// from the cached community.
				SysopForm opForm = new SysopForm();
				opForm.setCmd("all");
				opForm.setCmntId(cmntVO.getCmntId());
				opForm.setCmntUrl(cmntVO.getCmntUrl());
				opForm.setNmType(cmntVO.getNmType());
				opForm.setAct("listAll");
				
				List mmbrList = sysopDAO.getSysopMmbrList(opForm, connCtxt);

				connCtxt.commit();
				
				try {
					HSSFWorkbook wb = new HSSFWorkbook();

					HSSFCellStyle cellStyle = wb.createCellStyle();
					cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
					cellStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
					cellStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
					cellStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
					cellStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
					
					HSSFSheet sheet = wb.createSheet();
					// Sheet layout: row 1 holds labels, and row 2 holds the cafe name, the member
					// total with a 명 suffix and the grade legend, merged over columns 4 to 7. Row
					// 3 is empty, row 4 holds the configured column names from column 1, and
					// members start at row 5. This matches what upload reads back.
					HSSFRow row = sheet.createRow(0);

					row = sheet.createRow(1);
					HSSFCell cell = row.createCell(1);
					cell.setCellType(HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue("부서명");
					cell.setCellStyle(cellStyle);

					cell = row.createCell(2);
					cell.setCellType(HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue("총 가입자");
					cell.setCellStyle(cellStyle);

					cell = row.createCell(4);
					cell.setCellType(HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue("회원등급");
					cell.setCellStyle(cellStyle);

					row = sheet.createRow(2);
					cell = row.createCell(1);
					cell.setCellType(HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue(cmntVO.getCmntNm());
					cell.setCellStyle(cellStyle);

					cell = row.createCell(2);
					cell.setCellType(HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue(String.valueOf(cmntVO.getMmbrTot())+"명");
					cell.setCellStyle(cellStyle);

					cell = row.createCell(4);
					cell.setCellType(HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue("C:준회원, D:정회원, E:우수회원, F:특별회원, W:운영진, X:관리자");
					cell.setCellStyle(cellStyle);

					row = sheet.createRow(3);

					row = sheet.createRow(4);
					String[] colNames = Enview.getConfiguration().getStringArray("encola.cmnt.mmbr.excel.column.names");
					String[] colMethods = Enview.getConfiguration().getStringArray("encola.cmnt.mmbr.excel.column.methods");
					for(int i=1; i<=colNames.length; i++){
						cell = row.createCell(i);
						cell.setCellType(HSSFCell.CELL_TYPE_STRING);
						cell.setCellValue(colNames[i-1]);
						cell.setCellStyle(cellStyle);
					}

					CmntMmbrVO mmbrVO = null;

					row = null;
					
					for(int i=0; i<mmbrList.size(); i++){
						mmbrVO = (CmntMmbrVO)mmbrList.get(i);
						row = sheet.createRow(i+5);

						for(int j=1; j<=colMethods.length; j++){
							cell = row.createCell(j);
							cell.setCellType(HSSFCell.CELL_TYPE_STRING);
							cell.setCellStyle(cellStyle);
							// Each value comes from calling the configured getter by reflection.
							// String and Integer results are written, and any other result leaves
							// the cell empty.
							java.lang.reflect.Method method = CmntMmbrVO.class.getDeclaredMethod(colMethods[j-1], new Class[]{});
							Object returnValue = method.invoke(mmbrVO, new Object[]{});

							if( returnValue instanceof String ){
								cell.setCellValue((String)returnValue);
							} else if( returnValue instanceof Integer ){
								cell.setCellValue(((Integer)returnValue).intValue());
							}
						}
					}
					
					sheet.addMergedRegion(new CellRangeAddress(2,2,4,7));

					FastDateFormat fdf = FastDateFormat.getInstance("yyyyMMdd");
					String fileName = new StringBuilder(String.valueOf(cmntVO.getCmntNm())).append("_부서원목록_").append(fdf.format(new Date(System.currentTimeMillis()))).append(".xls").toString();
					String mime = "application/octet-stream";
					String userAgent = request.getHeader("User-Agent");

					response.setContentType(mime);

					// Internet Explorer user agents get a URL-encoded file name. Other agents get
					// the UTF-8 bytes decoded again with the platform default charset.
					if (userAgent.indexOf("MSIE") > -1) {
						fileName = URLEncoder.encode(fileName, "utf-8");
					} else {
						fileName = new String(fileName.getBytes("utf-8"));
					}

					// MSIE 5.5 gets a placeholder content type and a Content-Disposition without
					// attachment. Every other agent gets the octet-stream type with attachment.
					if (userAgent.indexOf("MSIE 5.5") != -1) {
						response.setHeader("Content-Type", "doesn/matter;");
						response.setHeader("Content-Disposition", new StringBuilder("filename=").append(fileName).append(";").toString());
					} else {
						response.setHeader("Content-Type", mime);
						response.setHeader("Content-Disposition", new StringBuilder("attachment; filename=").append(fileName).append(";").toString());
					}
					response.setHeader("Content-Transfer-Encoding", "binary;");

					BufferedOutputStream bos = null;
					try {
						bos = new BufferedOutputStream(response.getOutputStream());
						wb.write(bos);

					} catch (Exception e) {
						throw e;
					} finally {
						if( bos != null ){
							bos.flush();
							bos.close();
						}
					}
					response.getOutputStream();
			    } catch (Exception e){
					throw e;
			    }
				// Returning null tells Spring MVC that the response has already been written, so
				// no view is rendered.
				return null;
			}
		    
	    } catch (IOException ioe) {
	    	// For an IOException, the model gets the ioe message, which says the file is not a
	    	// valid Excel file, and the file manager view is shown. Other failures only log and
	    	// keep cmntVO.
	    	log.error(ioe);
	    	rollback(connCtxt);
	    	model.put("cmntVO", cmntVO);
	    	model.put("ioe", "올바른 엑셀형식의 파일이 아닙니다.");
	    } catch (OfficeXmlFileException oxfe) {
	    	log.error(oxfe);
	    	rollback(connCtxt);
	    	model.put("cmntVO", cmntVO);
	    	model.put("oxfe", "오피스 2007이상에서 생성된 파일은 불가능합니다.");
	    } catch (Exception e) {
	    	log.error(e.getMessage(), e);
	    	rollback(connCtxt);
	    	model.put("cmntVO", cmntVO);
	    } finally {
	      release(connCtxt);
	    }
	
	    return new ModelAndView("sysop/skin/"+Enview.getConfiguration().getString("cafe.skin.sysop")+"/op_fileManager", model);
	}

	/**
	 * 업로드된 파일을 업로드폴더로 메모리 복사
	 * @param userFilePath
	 * @param fileManagerVo
	 */
	private File uploadMultipartFile(String userFilePath, FileManagerVo fileManagerVo, boolean isUploadInstallFolder ) {
		String filePath = "";
		if( isUploadInstallFolder ){
			filePath = new StringBuilder(String.valueOf(Enview.getRealPath(""))).append(userFilePath).append("/").append(fileManagerVo.getMaskFileName()).toString();
		} else {
			filePath = new StringBuilder(String.valueOf(userFilePath)).append("/").append(fileManagerVo.getMaskFileName()).toString();
		}

		File file = new File(filePath);
		try {
			fileManagerVo.getMultipartFile().transferTo(file);
			return file;
		} catch (IOException ie) {
			//업로드 폴더가 없으면 생성 후 재시도
			File folder = new File(filePath).getParentFile();
			if( ! folder.mkdirs() ){
				throw new IllegalStateException(ie.getMessage(), ie);
			}
			return this.uploadMultipartFile(userFilePath, fileManagerVo, isUploadInstallFolder);
		} 
	}

	/**
	 * Builds the same path as uploadMultipartFile and deletes that file. The boolean result of
	 * File.delete is ignored, so a missing file is skipped without error.
	 */
	private void deleteUploadMultipartFile(HttpServletRequest request, String userFilePath, FileManagerVo fileManagerVo, boolean isUploadInstallFolder ) {
		String filePath = "";
		if( isUploadInstallFolder ){
			filePath = new StringBuilder(String.valueOf(Enview.getRealPath(""))).append(userFilePath).append("/").append(fileManagerVo.getMaskFileName()).toString();
		} else {
			filePath = new StringBuilder(String.valueOf(userFilePath)).append("/").append(fileManagerVo.getMaskFileName()).toString();
		}
		File file = new File(filePath);
		file.delete();
	}
	
	/**
	 * 즉시가입
	 */
	public ModelAndView frcdRegMmbr(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws Exception {
		ConnectionContext connCtxt = null;
		
		Map model = new HashMap();		
		model.put("opForm", opForm);
		
		try {
			SecurityMngr.getInst().checkReferer(request);

			String langKnd = this.getLocale(request);

			connCtxt = new ConnectionContextForRdbms(true);
			
			// srchGrp lists groups. srchUser lists the users of the chosen group when cateId is
			// non-empty, and it always supplies grade choices with the first two and last two
			// grades removed. Any other cmd just renders the view.
			if( "srchGrp".equals(opForm.getCmd()) ){
				List<GroupInfoVO> srchGroupList = sysopDAO.getGroupList(opForm, connCtxt);
				model.put("srchGroupList", srchGroupList);
			} else if( "srchUser".equals(opForm.getCmd()) ){
				if( opForm.getCateId() != null && ! "".equals(opForm.getCateId()) ){
					List<UserInfoVO> srchUserList = sysopDAO.getUserListByGroup(opForm, connCtxt);
					model.put("srchUserList", srchUserList);
				}
				com.nortedor.enboard.dao.SecurityDAO securityDAO = (com.nortedor.enboard.dao.SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Security");
				List changeGrdList = securityDAO.getGradeList(opForm.getCmntId(), connCtxt);
				changeGrdList.remove(0);
				changeGrdList.remove(0);
				changeGrdList.remove(changeGrdList.size()-1);
				changeGrdList.remove(changeGrdList.size()-1);
				model.put("changeGrdList", changeGrdList);
			}
			
			connCtxt.commit();
			
		} catch (Exception e) {
			rollback(connCtxt);
			return processExAndJSonErrorViewReturn(request, response, e, opForm);
			
		} finally{
			release(connCtxt);
		}
		return new ModelAndView("sysop/skin/"+Enview.getConfiguration().getString("cafe.skin.sysop")+"/op_frcdRegMmbr",model);
	}
	
	public void setFrcdRegMmbr(HttpServletRequest request, HttpServletResponse response, SysopForm opForm) throws Exception {
		ConnectionContext connCtxt = null;
		Map model = new HashMap();		
		
		try {
			SecurityMngr.getInst().checkReferer(request);

			String langKnd = this.getLocale(request);

			connCtxt = new ConnectionContextForRdbms(true);
			
			if( opForm.getCmd().equals("frcdReg") ){
				HomeDAO homeDAO = (HomeDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Home");
				
				// userId here is a comma-separated list of id:nick pairs, so u1:alpha registers u1
				// with the nick alpha. An entry without a colon throws
				// ArrayIndexOutOfBoundsException and rolls back the whole batch.
				String[] users = opForm.getUserId().split(",");
								
				// One HomeForm is reused for every user, with grade changeGrd, act reg and state
				// flag 20. Only userId and nick change in each iteration.
				HomeForm homeForm = new HomeForm();
				homeForm.setCmntId(opForm.getCmntId());
				homeForm.setMmbrGrd(opForm.getChangeGrd());
				homeForm.setAct("reg");
				homeForm.setStateFlag("20");
				
				for(String user : users){
					String[] userInfo = user.split(":"); 
					String userId = userInfo[0];
					String userNick = userInfo[1];
					homeForm.setUserId(userId);
					homeForm.setUserNick(userNick);
					
					homeDAO.setCmntMmbr(homeForm, connCtxt);
					
					ParamMap paramMap = new ParamMap();
					paramMap.putString("cmd", "upd");
					paramMap.putString("cmntId", opForm.getCmntId());
					paramMap.putString("userId", userId);
					paramMap.putString("grade", opForm.getChangeGrd());
					// Each user's security grade is set to changeGrd with cmd upd, in the same
					// transaction as the membership row.
					secDAO.setSecurityGradeUser(paramMap, connCtxt);
				}
			}
			
			connCtxt.commit();
			
			// The cafe cache refresh runs only after the commit succeeds. If it throws, the catch
			// still attempts a rollback and writes a JSON error.
			CafeServiceMngr cafeService = CafeServiceMngr.getInst();
			cafeService.updateCafeCache();
			
		} catch (Exception e) {
			rollback(connCtxt);
			this.processExAndJSonResponse(request, response, e, opForm);
			
		} finally{
			release(connCtxt);
		}
		this.responseSuccessJSon(response, new StringBuffer());
		return;
	}
	
}
