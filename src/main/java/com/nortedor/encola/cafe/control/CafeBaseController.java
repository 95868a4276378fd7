/*
 * Gives cafe controllers shared helpers: it copies menu settings from configuration into the view
 * model, works out which cafe a request is for, turns exceptions into JSON or HTML error views,
 * fills a community's display names for the request locale, and checks manager rights.
 * setCmntDescription uses the injected cacheMngr, so setCacheMngr must be called before it. Both
 * error helpers mark the form as failed and put it in the model under "baseForm".
 */
package com.nortedor.encola.cafe.control;

import com.nortedor.enboard.control.BaseController;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.exception.MustLoginException;
import com.nortedor.enboard.form.BaseForm;
import com.nortedor.enboard.util.FormatUtil;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.encola.cafe.dao.SecurityDAO;
import com.nortedor.encola.common.cache.CacheMngr;
import com.nortedor.encola.common.vo.CmntMmbrVO;
import com.nortedor.encola.common.vo.CommunityVO;
import com.nortedor.enview.Enview;
import com.nortedor.enview.code.EnviewCodeManager;
import com.nortedor.enview.codebase.CodeBundle;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.ConnectionContextForRdbms;
import com.nortedor.enview.components.dao.DAOFactory;
import com.nortedor.enview.request.RequestContext;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;

/**
 * Base controller for cafe pages.
 *
 */
public class CafeBaseController extends BaseController
{
	/**
	 * Used only by setCmntDescription to look up the category name, and null until setCacheMngr is
	 * called.
	 */
	CacheMngr cacheMngr;
	com.nortedor.enboard.cache.CacheMngr ebCacheMngr;

	/**
	 * Built from getClass(), so log lines from a subclass instance such as HelpController appear
	 * under the subclass name.
	 */
	protected Log log = LogFactory.getLog(this.getClass());

	/**
	 * Changes the model passed in and returns that same instance, adding a single "menuUse" entry
	 * that holds every configured menu switch.
	 */
	protected Map setCafeConfiguration(Map model){
		
	    // cafe menu settings from the configuration
	    Map menuUseMap = new HashMap();
	    menuUseMap.put("skin", Enview.getConfiguration().getString("cafe.ggum.menu.skin"));
	    menuUseMap.put("layout", Enview.getConfiguration().getString("cafe.ggum.menu.layout"));
	    menuUseMap.put("ggumigi",Enview.getConfiguration().getString("cafe.ggum.menu.ggumigi"));
	    
	    menuUseMap.put("skinDefault", Enview.getConfiguration().getString("cafe.ggum.menu.skin.default"));
	    menuUseMap.put("layoutDefault", Enview.getConfiguration().getString("cafe.ggum.menu.layout.default"));
	    menuUseMap.put("ggumigiDefault",Enview.getConfiguration().getString("cafe.ggum.menu.ggumigi.default"));
	    
	    menuUseMap.put("skinSkin",Enview.getConfiguration().getString("cafe.ggum.menu.skin.skin"));
	    menuUseMap.put("skinCafeBg",Enview.getConfiguration().getString("cafe.ggum.menu.skin.cafeBg"));
	    
	    menuUseMap.put("layoutFrame",Enview.getConfiguration().getString("cafe.ggum.menu.layout.frame"));
	    menuUseMap.put("layoutBoard",Enview.getConfiguration().getString("cafe.ggum.menu.layout.board"));
	    menuUseMap.put("layoutBoardList",Enview.getConfiguration().getString("cafe.ggum.menu.layout.board.list"));
	    menuUseMap.put("layoutBoardSum1",Enview.getConfiguration().getString("cafe.ggum.menu.layout.board.sum1"));
	    menuUseMap.put("layoutBoardSum2",Enview.getConfiguration().getString("cafe.ggum.menu.layout.board.sum2"));
	    menuUseMap.put("layoutBoardSum3",Enview.getConfiguration().getString("cafe.ggum.menu.layout.board.sum3"));
	    menuUseMap.put("layoutBoardSum4",Enview.getConfiguration().getString("cafe.ggum.menu.layout.board.sum4"));
	    menuUseMap.put("layoutCntt",Enview.getConfiguration().getString("cafe.ggum.menu.layout.cntt"));
	    menuUseMap.put("layoutPortlet",Enview.getConfiguration().getString("cafe.ggum.menu.layout.portlet"));
	   
	    menuUseMap.put("ggumigiInfo",Enview.getConfiguration().getString("cafe.ggum.menu.ggumigi.info"));
	    menuUseMap.put("ggumigiMenu",Enview.getConfiguration().getString("cafe.ggum.menu.ggumigi.menu"));
	    menuUseMap.put("ggumigiSrch",Enview.getConfiguration().getString("cafe.ggum.menu.ggumigi.srch"));
	    menuUseMap.put("ggumigiBoard",Enview.getConfiguration().getString("cafe.ggum.menu.ggumigi.board"));
	    menuUseMap.put("ggumigiBuga",Enview.getConfiguration().getString("cafe.ggum.menu.ggumigi.buga"));
	    menuUseMap.put("ggumigiTitle", Enview.getConfiguration().getString("cafe.ggum.menu.ggumigi.title"));	 
	    menuUseMap.put("ggumigiGate",Enview.getConfiguration().getString("cafe.ggum.menu.ggumigi.gate"));	 

	    // Replaces any "menuUse" entry the caller already put in the model.
	    model.put("menuUse",menuUseMap);

		return model;
	}
	
	/**
	 * The token is the decimal string of System.currentTimeMillis(), so two calls in the same
	 * millisecond return the same value, and nothing is stored in the session.
	 */
	public String createFromEncafeSemaphore(HttpServletRequest request)	{
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * getSession(true) creates a session if none exists, and setting the attribute to null removes
	 * it under the Servlet API.
	 */
	public void removeFromEncafeSemaphore(HttpServletRequest request)	{
		HttpSession session = request.getSession(true);
		session.setAttribute("_cafe_semaphore_", null);
	}

	/**
	 * With context path "/portal" and cafeUrl "abc" this gives "/portal/cafe/abc". With the root
	 * context "" it gives "/cafe/abc", and a null cafeUrl is appended as the text "null".
	 */
	public String getCafeFullUrl(HttpServletRequest request, String cafeUrl) {
		return new StringBuilder(String.valueOf(request.getContextPath())).append("/cafe/").append(cafeUrl).toString();
	}
	
	/**
	 * Resolves the cafe url from the request attribute, the page path, the request parameters or the request URI.
	 */
	public String getCafeUrl(HttpServletRequest request) {
		// A community that earlier code has already resolved for this request wins, and its URL is
		// returned without the logging below.
		CommunityVO cmntVO = (CommunityVO) request.getAttribute("cmntVO");
		if(cmntVO != null) {
			return cmntVO.getCmntUrl();
		}
		
		RequestContext rc = (RequestContext) request.getAttribute("com.nortedor.enview.request.RequestContext");
		String cafeUrl = null;
		if (rc != null) {
			String pagePath = rc.getPath();
			// Takes the text between the last slash and ".page": a page path "/cafe/abc.page"
			// yields "abc". The path must contain ".page" after its last slash.
			cafeUrl = pagePath.substring(pagePath.lastIndexOf("/") + 1, pagePath.indexOf(".page"));
		} else {
			// Used only when there is no RequestContext: the cafeUrl parameter is tried first,
			// then cmntUrl.
			cafeUrl = request.getParameter("cafeUrl");
			if (cafeUrl == null)
				cafeUrl = request.getParameter("cmntUrl");
		}

		String bltnNo = null;
        // This URI fallback runs only if every earlier source gave null and the URI starts with
        // the context path plus "/cafe/".
        if(cafeUrl == null && request.getRequestURI().startsWith(new StringBuilder(String.valueOf(request.getContextPath())).append("/cafe/").toString())) {
        	// The whole URI is kept as the result if no token follows "cafe", as in "/ctx/cafe/".
        	cafeUrl = request.getRequestURI();

        	// the token after "cafe" is the cafe url, later tokens the bulletin number
        	StringTokenizer st = new StringTokenizer(request.getRequestURI(), "/");
        	// The step value marks where the scan is: 1 right after a "cafe" token and higher
        	// after that. For "/ctx/cafe/abc/12", "ctx" passes through the else branch, "cafe"
        	// resets step to 1, "abc" becomes cafeUrl and "12" becomes bltnNo. A later "cafe"
        	// token resets the scan, so "/cafe/abc/cafe/def" yields "def".
        	int step = 0;

        	String s = null;
        	while (st.hasMoreTokens()) {
        		s = st.nextToken();
        		log.debug(new StringBuilder("step=").append(step).append(", s=").append(s).toString());

        		if("cafe".equals(s)){
        			step = 1;
        		} else if(step == 1){
        			step++;
        			cafeUrl = s;
        		} else {
        			step++;
        			bltnNo = s;
        		}
        	}
		}

        // Only cafeUrl is returned; bltnNo is just written to the info log here.
        logger.info(new StringBuilder("cafeUrl=[").append(cafeUrl).append("]").toString());
        logger.info(new StringBuilder("bltnNo=[").append(bltnNo).append("]").toString());

		return cafeUrl;
	}
	
	/**
	 * For a BaseException its message is used as a message key: the bundle resolves it into the
	 * reason, with arguments when there are any, and the key itself becomes the reason code. Any
	 * other exception is logged with its stack trace, and its raw message, with backslashes turned
	 * into slashes, becomes the reason under the code "non.base.exception".
	 */
	protected ModelAndView processExAndJSonErrorViewReturn(HttpServletRequest request, HttpServletResponse response, Exception e, BaseForm form) {
		form.setStatus("fail");
		if(e instanceof BaseException){
			BaseException be = (BaseException)e;
			// getMsgArgs() decides whether the key is formatted with arguments or looked up alone.
			if(be.getMsgArgs().length > 0)
		        form.setReason(this.getMRBun(request).getMessage(be.getMessage(), be.getMsgArgs()));
			else
		        form.setReason(this.getMRBun(request).getMessage(be.getMessage()));
		    form.setReasonCd(be.getMessage());
		} else {
			log.error(e.getMessage(), e);
			form.setReason(FormatUtil.replace(e.getMessage(), "\\", "/"));
	        form.setReasonCd("non.base.exception");
		}

		Map model = new HashMap();
		model.put("baseForm", form);

		return new ModelAndView("datagen/jsonError", model);
	}
	
	/**
	 * The first log call includes the stack trace only when debug is on. A non-BaseException is
	 * logged with its stack trace a second time in the else branch below.
	 */
	protected ModelAndView processExAndErrorViewReturn(HttpServletRequest request, HttpServletResponse response, Exception e, BaseForm form) {
		form.setStatus("fail");
		if(log.isDebugEnabled()){
			log.error(e, e);
		}else{
			log.error(e.getMessage());
		}

		// Checked before the BaseException branch, so a login failure goes straight to the
		// "login_redirect" view with no model and no reason set.
		if(e instanceof MustLoginException)
			return new ModelAndView("login_redirect");
		
		if(e instanceof BaseException){
			BaseException be = (BaseException)e;
			if(be.getMsgArgs().length > 0)
		        form.setReason(this.getMRBun(request).getMessage(be.getMessage(), be.getMsgArgs()));
			else
		        form.setReason(this.getMRBun(request).getMessage(be.getMessage()));
		    form.setReasonCd(be.getMessage());
		} else {
			log.error(e.getMessage(), e);
			form.setReason(FormatUtil.replace(e.getMessage(), "\\", "/"));
	        form.setReasonCd("non.base.exception");
		}

		Map model = new HashMap();
		model.put("baseForm", form);
		
		return new ModelAndView("cafe_error", model);
	}
	
	/**
	 * Does nothing for a null community. Localized names are recomputed only when the stored
	 * language differs from the request locale, so later calls in the same locale skip that work.
	 */
	public void setCmntDescription(CommunityVO cmntVO, HttpServletRequest request) throws BaseException{
		if (cmntVO == null)
			return;
		
		if (!getLocale(request).equals(cmntVO.getLangKnd())) {
			cmntVO.setLangKnd(getLocale(request));
			cmntVO.setCtxtPath(request.getContextPath());
			cmntVO.setCateIdNm(cacheMngr.getCateNm(cmntVO.getCateId(), cmntVO.getLangKnd()));

			CodeBundle cdBun = EnviewCodeManager.getInstance().getBundle(cmntVO.getLangKnd());
			// Each name is looked up in code group "CO" by a code id and the community's current
			// value, using the bundle for the new language.
			cmntVO.setCmntStateNm(cdBun.getCodeName("CO", "901", cmntVO.getCmntState()));
			cmntVO.setOpenYnNm(cdBun.getCodeName("CO", "913", cmntVO.getOpenYn()));
			cmntVO.setRegTypeNm(cdBun.getCodeName("CO", "916", cmntVO.getRegType()));
			cmntVO.setCmntLevelNm(cdBun.getCodeName("CO", "912", cmntVO.getCmntLevel()));
			cmntVO.setNmTypeNm(cdBun.getCodeName("CO", "917", cmntVO.getNmType()));
		}

		// Maker names are loaded only while makerIdName is empty. Both queries share one
		// connection, which the finally block releases on every path.
		if(ValidateUtil.isEmpty(cmntVO.getMakerIdName())){
			SecurityDAO secDAO = (SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
			ConnectionContext connCtxt = null;

			try{
				connCtxt = new ConnectionContextForRdbms(true);
				Map userpassInfoMap = secDAO.getUserpassInfo(cmntVO.getMakerId(), connCtxt);
				Map cmntMmbrInfoMap = secDAO.getCmntMmbrInfo(cmntVO.getCmntId(), cmntVO.getMakerId(), connCtxt);
				cmntVO.setMakerIdName((String)userpassInfoMap.get("nm_kor"));
				cmntVO.setMakerIdNameEn((String)userpassInfoMap.get("nm_eng"));
				cmntVO.setMakerIdNick((String)cmntMmbrInfoMap.get("user_nick"));
			}catch (BaseException be) {
				rollback(connCtxt);
				throw be;
			}catch (Exception e) {
				rollback(connCtxt);
				throw new BaseException(e.getMessage());
			}finally{
				release(connCtxt);
			}
		}
	}

	/**
	 * An admin is always a manager. Anyone else must be a permitted member and also sysop or
	 * staff, so a staff member who is not permitted gets false.
	 */
	public boolean isManager(CmntMmbrVO mmbrVO) {
		if(mmbrVO.getIsAdmin()) {
			return true;
		}
		else if(!mmbrVO.getIsPermitMmbr()) {
			return false;
		}
		else if(mmbrVO.getIsSysop() || mmbrVO.getIsStaff()) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * The key "eb.error.invalid.right" is what the error helpers above resolve through the message
	 * bundle.
	 */
	public void validateManager(CmntMmbrVO mmbrVO) throws BaseException {
		if(!this.isManager(mmbrVO)) {
			throw new BaseException("eb.error.invalid.right");
		}
	}

	/**
	 * Setter injection for the cache used by setCmntDescription.
	 */
	public void setCacheMngr(CacheMngr value) {
		cacheMngr = value;
	}
	public void setEbCacheMngr(com.nortedor.enboard.cache.CacheMngr value) {
		ebCacheMngr = value;
	}
	
}
