/*
 * Serves the cafe super-administrator screens and actions: methods returning ModelAndView fill a
 * model map and render a page under "super/skin/<configured skin>/", while void methods change
 * data and answer with JSON. Nearly every method runs the same sequence: check the referer, open a
 * ConnectionContextForRdbms(true), call a DAO, commit, and then refresh any cache that holds the
 * changed data. On failure the method rolls back and releases the connection in finally. Screens
 * turn errors into an error view through processExAndJSonErrorViewReturn, and actions write them
 * as JSON through processExAndJSonResponse. Community and board details come from cacheMngr and
 * ebCacheMngr rather than from the DAOs, and those caches are reset after writes so that later
 * reads see the new data. uiInit, uiCloseReasonGetter and uploadImage open no connection.
 */
package com.nortedor.encola.cafe.control;

import com.nortedor.enboard.dao.AdminDAO;
import com.nortedor.enboard.dao.BoardDAO;
import com.nortedor.enboard.dao.MileageDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.exception.MustLoginException;
import com.nortedor.enboard.form.AdminBoardForm;
import com.nortedor.enboard.form.AdminCateForm;
import com.nortedor.enboard.form.AdminMileForm;
import com.nortedor.enboard.form.BltnMemoForm;
import com.nortedor.enboard.form.BulletinForm;
import com.nortedor.enboard.vo.BoardVO;
import com.nortedor.enboard.vo.CatebaseVO;
import com.nortedor.enboard.vo.CodebaseVO;
import com.nortedor.enboard.vo.MileCdVO;
import com.nortedor.enboard.vo.SecPmsnVO;
import com.nortedor.encola.cafe.dao.SecurityDAO;
import com.nortedor.encola.cafe.dao.SuperDAO;
import com.nortedor.encola.cafe.dao.SysopDAO;
import com.nortedor.encola.cafe.form.EditorForm;
import com.nortedor.encola.cafe.form.FileUploadForm;
import com.nortedor.encola.cafe.form.SuperForm;
import com.nortedor.encola.cafe.security.SecurityMngr;
import com.nortedor.encola.common.cache.CacheMngr;
import com.nortedor.encola.common.exception.CafeException;
import com.nortedor.encola.common.vo.CmntCloseVO;
import com.nortedor.encola.common.vo.CommunityVO;
import com.nortedor.encola.common.vo.DecoInfoVO;
import com.nortedor.enview.Enview;
import com.nortedor.enview.code.EnviewCodeManager;
import com.nortedor.enview.codebase.CodeBundle;
import com.nortedor.enview.codebase.Codebases;
import com.nortedor.enview.codebase.impl.CodebaseImpl;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.ConnectionContextForRdbms;
import com.nortedor.enview.components.dao.DAOFactory;
import com.nortedor.enview.util.HttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.WebUtils;

/**
 * Each public method takes the servlet request, the response and a form bound from request
 * parameters. Work that must finish together runs inside one connection context created per call,
 * so methods share no transaction state. The only state shared across calls is the two DAO fields
 * and the inherited cache managers.
 */
public class SuperController extends CafeBaseController {
    /**
     * Looked up by name from DAOFactory once, when the controller is constructed. Every call on
     * this instance reuses it, and a connection context is passed in on each DAO call.
     */
    SuperDAO superDAO = (SuperDAO) DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Super");
    SecurityDAO securityDAO = (SecurityDAO) DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");


    /**
     * <P>
     * cafe   super 초기 화면
     * </P>
     * @param request
     * @param response
     * @param suForm
     * @return ModelAndView
     * @throws CafeException
     */
    public ModelAndView uiInit(HttpServletRequest request, 
                               HttpServletResponse response, 
                               SuperForm suForm) throws CafeException {
        //////////////////////////////////////////////////////////
        // declare variable
        //////////////////////////////////////////////////////////
        Map model = new HashMap();
        
        //////////////////////////////////////////////////////////
        // set form object to model
        //////////////////////////////////////////////////////////
        model.put("suForm", suForm);
        
        //////////////////////////////////////////////////////////
        // code bundle setting
        //////////////////////////////////////////////////////////
        CodeBundle cdBun = getCDBun(request);
        
        //////////////////////////////////////////////////////////
        // set code table to model
        //////////////////////////////////////////////////////////
        try {
            // Both code lists come from the request's CodeBundle. No connection or referer check
            // is involved, so the only failure handled here is from the bundle lookup itself.
            model.put("pageSizeList", cdBun.getCodes("CO", "931", 1,
                                                     2, false));
            model.put("langList", cdBun.getCodes("PT", "105", 1,true));
        } catch (Exception e) {
            // Unlike the other screens, this failure is wrapped and rethrown as CafeException
            // instead of being turned into an error view, so the caller's exception handling
            // decides what the user sees.
            throw new CafeException(e);
        }
        // The view name is built from a configured skin directory. If cafe.skin.super were
        // "basic", the result would be "super/skin/basic/super_cafe". The same pattern with a
        // different page name closes every screen method below.
        return new ModelAndView(new StringBuilder("super/skin/").append(Enview.getConfiguration().getString("cafe.skin.super"))
                                                      .append("/super_cafe").toString(),
                                model);

    }


    /**
     * <P>
     * 기본 설정 화면
     * </P>
     * @param request
     * @param response
     * @param suForm
     * @return ModelAndView
     * @throws CafeException
     */
    public ModelAndView uiBaseProp(HttpServletRequest request, 
                                   HttpServletResponse response, 
                                   SuperForm suForm) throws CafeException {
        //////////////////////////////////////////////////////////
        // declare variable
        //////////////////////////////////////////////////////////
        Map model = new HashMap();

        //////////////////////////////////////////////////////////
        // set form object to model
        //////////////////////////////////////////////////////////
        model.put("suForm", suForm);

        //////////////////////////////////////////////////////////
        // language setting
        //////////////////////////////////////////////////////////
        String langKnd = getLocale(request);

        //////////////////////////////////////////////////////////
        // connectionContext 초기화
        //////////////////////////////////////////////////////////
        ConnectionContext connCtxt = null;
        // The referer check is the first step inside the try. When it throws, connCtxt is still
        // null, and that null is what the catch and finally pass to rollback and release.
        try {
            //////////////////////////////////////////////////////////
            // referer 체크
            //////////////////////////////////////////////////////////
            SecurityMngr.getInst().checkReferer(request);

            // Transaction 설정
            connCtxt = new ConnectionContextForRdbms(true);
            
            //////////////////////////////////////////////////////////
            // view별 정보 설정
            //////////////////////////////////////////////////////////
            if ("cafe".equals(suForm.getView())) {
                //////////////////////////////////////////////////////////
                // cafe 기본정보 조회
                //////////////////////////////////////////////////////////
                model.put("openYnList", getCDBun(request).getCodes("CO", "913", 1, 0, false));
                // The "cafe" view fills the selectors of the base-settings form. Each list is a
                // separate CodeBundle lookup for the request's locale.
                model.put("regTypeList", getCDBun(request).getCodes("CO", "916", 1, 0, false));
                // The same CF group read here is also what the mgrd.list branch filters and what
                // setCafeMGrdBase resyncs in the cache.
                model.put("grdList", getCDBun(request).getCodes("CF", "950", 1, 0, false));
                // getCodes is called here with the same trailing arguments (1, 0, false) as the
                // neighbouring lookups, so all selector lists are fetched the same way.
                model.put("levelList", getCDBun(request).getCodes("CO", "912", 1, 0, false));
                // This is the last selector list for the cafe view. The community lookup below is
                // the only database read in this branch.
                model.put("nmTypeList", getCDBun(request).getCodes("CO", "917", 1, 0, false));
                // The community is looked up by the fixed id "CAFE.BASE" rather than by a request
                // value. The cafe-wide base settings are read as a CommunityVO through superDAO,
                // inside this call's transaction.
                CommunityVO cmntVO = superDAO.getCommunity("CAFE.BASE", connCtxt);
                model.put("cmntVO", cmntVO);
            } else if ("board.list".equals(suForm.getView())) {
                //////////////////////////////////////////////////////////
                // board 기본정보 목록 조회
                //////////////////////////////////////////////////////////
                AdminCateForm acForm = new AdminCateForm();
                // The category form is built here instead of bound from the request, so the
                // language, category and page size are all fixed by this code.
                acForm.setLangKnd(langKnd);
                acForm.setCateId("5"); // _ALL_
                // The page size is fixed at 20, the same value the mileage list branch uses.
                acForm.setPageSize(20);
                
                // The enboard admin DAO is looked up on each request in this branch, unlike
                // superDAO, which is held in a field.
                AdminDAO adminDAO = (AdminDAO) DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");
                
                // The board list for the fixed category is read inside the same transaction as the
                // rest of this call and goes to the view unchanged.
                List boardList = adminDAO.getCateBoard(acForm, null, false, connCtxt);
                model.put("boardList", boardList);
            } else if ("board.edit".equals(suForm.getView())) {
                //////////////////////////////////////////////////////////
                // board 기본정보 조회
                //////////////////////////////////////////////////////////
                model.put("ynList", getCDBun(request).getCodes("PT", "024", 1, 0, false));
                // The two yes/no style lists use different code groups (024 and 023), so the view
                // can offer different choices for different board settings.
                model.put("cynList", getCDBun(request).getCodes("PT", "023", 1, 0, false));

                // The available board skins are found by listing a directory on disk rather than
                // by querying the database, so adding or removing a skin folder changes this list
                // without a data change.
                String[] filelist = null;
                List fileList = new ArrayList();
                CodebaseVO cdVO = null;
                // getRealPath maps the web-app-relative skin path to a directory in the servlet
                // container's file system.
                String skinPath = getServletContext().getRealPath("/WEB-INF/apps/enboard/WEB-INF/view/board/skin");

                // skin 파일 read하여 list 생성
                File file = new File(skinPath);
                // File.list returns the bare names of the entries in the directory, both files and
                // subdirectories, in no guaranteed order.
                filelist = file.list();
                // cafe. 로 시작하는 파일만  array로 반환
                for (int i = 0; i < filelist.length; i++) {
                    // Only entries whose names start with "cafe." are kept. For example,
                    // "cafe.basic" is listed while "basic" is dropped.
                    if(filelist[i].startsWith("cafe.")) {
                        // Each kept name is wrapped as a CodebaseVO whose code and display name
                        // are both the file name, so the view can render it like any other code
                        // list.
                        cdVO = new CodebaseVO();
                        cdVO.setCode(filelist[i]);
                        cdVO.setCodeName(filelist[i]);
                        fileList.add(cdVO);
                    }
                }
                // The kept skins stay in directory-listing order.
                model.put("fileList", fileList);

                // The board being edited is read from the enboard cache by board id and locale,
                // not from the database. setCafeBoardBase resets that cache after saving.
                BoardVO boardVO = ebCacheMngr.getBoard(suForm.getBoardId(), langKnd);
                model.put("boardVO", boardVO);
            } else if ("mcd.list".equals(suForm.getView())) {
                //////////////////////////////////////////////////////////
                // Mileage Code 목록 조회
                //////////////////////////////////////////////////////////
                AdminMileForm amForm = new AdminMileForm();
                // The form carries the request's CodeBundle, and the display names of the extra
                // row appended below are resolved through that same bundle.
                amForm.setCDBun(getCDBun(request));
                // The locale is set so the DAO can return mileage code names in the user's
                // language.
                amForm.setLangKnd(langKnd);
                amForm.setPageSize(20);
                // Only mileage codes matching the pattern "CAFE.BASE%" are requested.
                amForm.setSrchMileCd("CAFE.BASE%");
                
                // Like AdminDAO above, the mileage DAO is looked up per request inside this
                // branch.
                MileageDAO mileDAO = (MileageDAO) DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Mileage");
                
                // The returned list is later given an extra element, so it must accept add.
                List mcdList = mileDAO.getMileCdList(amForm, connCtxt);
                // 맨 마지막에 system 발생 방문 마일리지 정보를 리스트에 추가
                MileCdVO mcdVO = mileDAO.getMileCd("CF_VISIT",connCtxt);
                // The raw active value of the CF_VISIT row is turned into a display name from code
                // group PT/010. The rows returned by getMileCdList are not touched here.
                mcdVO.setMileActiveNm(amForm.getCDBun().getCodeName("PT", "010", mcdVO.getMileActive()));
                // The system flag of the same row gets its display name from code group PT/001 in
                // the same way.
                mcdVO.setMileSysNm(amForm.getCDBun().getCodeName("PT", "001", mcdVO.getMileSys()));
                // The CF_VISIT row is appended after the searched rows, so it always appears last,
                // whatever page of results was returned.
                mcdList.add(mcdVO);
                model.put("mcdList", mcdList);
            } else if ("mcd.edit".equals(suForm.getView())) {
                //////////////////////////////////////////////////////////
                // Mileage Code 조회
                //////////////////////////////////////////////////////////
                CodeBundle cdBun = getCDBun(request);
                // The three lookups share one CodeBundle instance taken from the request, instead
                // of calling getCDBun once per list.
                model.put("activeList", cdBun.getCodes("PT", "010", 1, 0, false));
                model.put("ioList", cdBun.getCodes("PT", "011", 1, 0, false));
                model.put("ynList", cdBun.getCodes("PT", "025", 1, 0, false));

                MileageDAO mileDAO = (MileageDAO) DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Mileage");
                MileCdVO mcdVO = null;
                // The mileage code to edit comes straight from the form. The result is placed in
                // the model exactly as the DAO returns it.
                mcdVO = mileDAO.getMileCd(suForm.getMileCd(), connCtxt);

                model.put("mcdVO", mcdVO);
            } else if ("mgrd.list".equals(suForm.getView())) {
                //////////////////////////////////////////////////////////
                // member grade code 목록 조회
                //////////////////////////////////////////////////////////
                List mgrdList = (ArrayList) getCDBun(request).getCodes("CF", "950", 1, 0, false);

                // CF code 중 회원등급(code value가 알파벳)만 가져와서 세팅
                Iterator it = mgrdList.iterator();
                CodebaseImpl cdVO = null;
                while (it.hasNext()) {
                    cdVO = (CodebaseImpl)it.next(); 
                    // 등급
                    if(cdVO.getCode().charAt(0) <= 'B' || cdVO.getCode().charAt(0) >= 'W') {
                        // Removing through the iterator, rather than through the list, lets the
                        // loop continue without a ConcurrentModificationException.
                        it.remove();
                    }
                }
                model.put("mgrdList", mgrdList);
            } else if ("mgrd.edit".equals(suForm.getView())) {
                //////////////////////////////////////////////////////////
                // member grade code 조회
                //////////////////////////////////////////////////////////
                CodebaseImpl cdVO = null;
                // Only act "upd" loads an existing grade code. Any other act leaves cdVO null,
                // which the view receives for a new entry.
                if("upd".equals(suForm.getAct())) {
                    // update
                    cdVO = (CodebaseImpl)getCDBun(request).getCode("CF", "950", suForm.getCode());
                }
                // cdVO is put into the model even when it is null, so the view always finds the
                // key.
                model.put("cdVO", cdVO);
            }
            
            // One commit covers whichever branch ran, even though every branch only reads. A view
            // value outside the listed ones commits an empty transaction and renders with just
            // suForm.
            connCtxt.commit();
        } catch (Exception e) {
            // Every failure in the try, including a referer failure, ends here. Rollback comes
            // before the error view is built so nothing from this call stays open.
            rollback(connCtxt);
            return processExAndJSonErrorViewReturn(request, response, e, suForm);
        } finally {
            // release runs on both the success and the error path, after the commit or the
            // rollback.
            release(connCtxt);
        }

        return new ModelAndView(new StringBuilder("super/skin/").append(Enview.getConfiguration().getString("cafe.skin.super"))
                                                      .append("/uiBaseProp").toString(),
                                model);
    }

    /**
     * <P>
     * cafe 기본정보 등록/수정
     * </P>
     * @param request
     * @param response
     * @param suForm
     * @throws CafeException
     */
    public void setCafeBase(HttpServletRequest request, HttpServletResponse response, SuperForm suForm) 
                                                                             throws CafeException {

        //////////////////////////////////////////////////////////
        // connectionContext 초기화
        //////////////////////////////////////////////////////////
        ConnectionContext connCtxt = null;
        // Every step, from the referer check to the success response, sits in one try, so any
        // failure becomes a JSON error reply rather than an exception thrown to the caller.
        try {
            //////////////////////////////////////////////////////////
            // referer 체크
            //////////////////////////////////////////////////////////
            SecurityMngr.getInst().checkReferer(request);
            
            // Transaction 설정
            connCtxt = new ConnectionContextForRdbms(true);
            
            //////////////////////////////////////////////////////////
            // 요청자 id set
            //////////////////////////////////////////////////////////
            suForm.setUpdUserId(SecurityMngr.getLoginId(request));

            //////////////////////////////////////////////////////////
            // JDBC 트랜잭션 수행
            //////////////////////////////////////////////////////////
            superDAO.setCafeBase(suForm, connCtxt);
            // The commit comes before the success JSON is written, so a client sees success only
            // when the change is stored.
            connCtxt.commit();

            //////////////////////////////////////////////////////////
            // json 결과 데이터 생성
            //////////////////////////////////////////////////////////
            responseSuccessJSon(response, new StringBuffer());
        } catch (Exception e) {
            // A failure at any point, including in the commit, is rolled back before the error is
            // reported.
            rollback(connCtxt);
            // The error is written to the response as JSON and the method returns normally. The
            // declared CafeException is not thrown from this path.
            processExAndJSonResponse(request, response, e, suForm);
        } finally {
            // The connection context is released whether the request succeeded or failed.
            release(connCtxt);
        }
    }

    /**
     * <P>
     * board 기본정보 등록
     * </P>
     * @param request
     * @param response
     * @param abForm
     * @throws CafeException
     */
  public void setCafeBoardBase(HttpServletRequest request, HttpServletResponse response, AdminBoardForm abForm) throws CafeException {
      //////////////////////////////////////////////////////////
      // connectionContext 초기화
      //////////////////////////////////////////////////////////
      ConnectionContext connCtxt = null;

      // Same sequence as setCafeBase, with an extra cache reset after the commit.
      try {
          //////////////////////////////////////////////////////////
          // referer 체크
          //////////////////////////////////////////////////////////
          SecurityMngr.getInst().checkReferer(request);
          
          // Transaction 설정
          connCtxt = new ConnectionContextForRdbms(true);
          
          //////////////////////////////////////////////////////////
          // language, 요청자 id set
          //////////////////////////////////////////////////////////
          abForm.setLangKnd(getLocale(request));
          // The saving user's id comes from the login session, not from the submitted form, so a
          // client cannot set it.
          abForm.setUpdUserId(SecurityMngr.getLoginId(request));
          
          //////////////////////////////////////////////////////////
          // JDBC 트랜잭션 수행
          //////////////////////////////////////////////////////////
          superDAO.setCafeBoardBase(abForm, connCtxt);
          // The board settings are committed before the cache is touched.
          connCtxt.commit();
          // The cached board base data is dropped only after a successful commit, so a failed save
          // leaves the cache as it was. Later ebCacheMngr.getBoard calls, such as the one in
          // uiBaseProp, then see the saved values.
          ebCacheMngr.reset("boardBaseMap");
          //////////////////////////////////////////////////////////
          // json 결과 데이터 생성
          //////////////////////////////////////////////////////////
          responseSuccessJSon(response, new StringBuffer());
      } catch (Exception e) {
          rollback(connCtxt);
          // The AdminBoardForm itself is passed to the error handler, so the error reply is built
          // from the form that was submitted.
          processExAndJSonResponse(request, response, e, abForm);
      } finally {
          // This method's release call, like the others, takes whatever context was created, or
          // null if the referer check failed first.
          release(connCtxt);
      }
  }

  /**
   * <P>
   * mileage 기본정보 등록/수정
   * </P>
   * @param request
   * @param response
   * @param amForm
   * @throws CafeException
   */
    public void setCafeMileBase(HttpServletRequest request, HttpServletResponse response, AdminMileForm amForm) throws CafeException {
        //////////////////////////////////////////////////////////
        // connectionContext 초기화
        //////////////////////////////////////////////////////////
        ConnectionContext connCtxt = null;

        // Saves mileage base settings with the same check, open, write, commit and respond
        // sequence.
        try {
            //////////////////////////////////////////////////////////
            // referer 체크
            //////////////////////////////////////////////////////////
            SecurityMngr.getInst().checkReferer(request);
            
            // Transaction 설정
            connCtxt = new ConnectionContextForRdbms(true);
            
            //////////////////////////////////////////////////////////
            // language, 요청자 id set
            //////////////////////////////////////////////////////////
            amForm.setLangKnd(getLocale(request));
            // As with the board form, the updating user is taken from the session.
            amForm.setUpdUserId(SecurityMngr.getLoginId(request));
            
            //////////////////////////////////////////////////////////
            // JDBC 트랜잭션 수행
            //////////////////////////////////////////////////////////
            superDAO.setCafeMileBase(amForm, connCtxt);
            // No cache is reset after this commit.
            connCtxt.commit();

            //////////////////////////////////////////////////////////
            // json 결과 데이터 생성
            //////////////////////////////////////////////////////////
            responseSuccessJSon(response, new StringBuffer());

        } catch (Exception e) {
            // Rollback comes first, then the error reply built from amForm.
            rollback(connCtxt);
            processExAndJSonResponse(request, response, e, amForm);
        } finally {
            // The connection is released in finally on every path.
            release(connCtxt);
        }

    }

    /**
     * <P>
     * Cafe 회원등급 등록/수정
     * </P>
     * @param request
     * @param response
     * @param suForm
     * @throws CafeException
     */
    public void setCafeMGrdBase(HttpServletRequest request, HttpServletResponse response, SuperForm suForm) throws CafeException {
        //////////////////////////////////////////////////////////
        // connectionContext 초기화
        //////////////////////////////////////////////////////////
        ConnectionContext connCtxt = null;

        // Grade codes live in the code tables, so a successful save must also refresh the code
        // cache, as done below.
        try {
            //////////////////////////////////////////////////////////
            // referer 체크
            //////////////////////////////////////////////////////////
            SecurityMngr.getInst().checkReferer(request);
            
            // Transaction 설정
            connCtxt = new ConnectionContextForRdbms(true);
            
            //////////////////////////////////////////////////////////
            // language set
            //////////////////////////////////////////////////////////
            suForm.setLangKnd(getLocale(request));
            
            //////////////////////////////////////////////////////////
            // JDBC 트랜잭션 수행
            //////////////////////////////////////////////////////////
            superDAO.setCafeMGrdBase(suForm, connCtxt);
            // The commit comes before the cache sync, so the cache is refreshed only for data that
            // was really stored.
            connCtxt.commit();

            // 해당 code에 대한 cache update
            Codebases codebases = (Codebases) Enview.getComponentManager().getComponent(
                                                        "com.nortedor.enview.codebase.Codebases");
            // This refreshes the cached code group CF/950 for the form's language, the same group
            // uiBaseProp reads for grdList and mgrd.list. Without it, getCDBun would keep serving
            // the old grade names.
            codebases.syncCache(suForm.getLangKnd(), "CF", "950", "0", "update");

            //////////////////////////////////////////////////////////
            // json 결과 데이터 생성
            //////////////////////////////////////////////////////////
            responseSuccessJSon(response, new StringBuffer());
        } catch (Exception e) {
            rollback(connCtxt);
            // A failure at any step, including the cache sync after the commit, is reported as a
            // JSON error. A rollback at that point comes after the commit has already happened.
            processExAndJSonResponse(request, response, e, suForm);
        } finally {
            // The connection is released whether the save and sync succeeded or failed.
            release(connCtxt);
        }

    }


    /**
     * <P>
     * community 목록 조회
     * </P>
     * @param request
     * @param response
     * @param suForm
     * @return ModelAndView
     * @throws CafeException
     */
    public ModelAndView uiCafeList(HttpServletRequest request, 
                                   HttpServletResponse response, 
                              SuperForm suForm) throws CafeException {
        //////////////////////////////////////////////////////////
        // declare variable
        //////////////////////////////////////////////////////////
        Map model = new HashMap();

        //////////////////////////////////////////////////////////
        // set form object to model
        //////////////////////////////////////////////////////////
        model.put("suForm", suForm);

        //////////////////////////////////////////////////////////
        // connectionContext 초기화
        //////////////////////////////////////////////////////////
        ConnectionContext connCtxt = null;

        // Lists cafes in two phases: the DAO returns only the ids of the current page, and each
        // cafe's details are then read from the community cache.
        try {
            //////////////////////////////////////////////////////////
            // referer 체크
            //////////////////////////////////////////////////////////
            SecurityMngr.getInst().checkReferer(request);

            // Transaction 설정
            connCtxt = new ConnectionContextForRdbms(true);
            // The locale is put on the form before the query, so getCafeList can use it.
            suForm.setLangKnd(getLocale(request));

            //////////////////////////////////////////////////////////
            // 개설된 카페 id 리스트 조회
            //////////////////////////////////////////////////////////
            List idList = superDAO.getCafeList(suForm, connCtxt);
            
            //////////////////////////////////////////////////////////
            // transaction 종료
            //////////////////////////////////////////////////////////
            connCtxt.commit();

            //////////////////////////////////////////////////////////
            // community 정보 조회
            //////////////////////////////////////////////////////////
            int rnum;
            // rnum is the running row number of the first cafe on this page.
            if (suForm.getPageNo() == 1) {
                rnum = 1;
            } else {
                // For page 3 with a page size of 20, rnum is 3*20 - 20 + 1 = 41.
                rnum = (suForm.getPageNo() * suForm.getPageSize()) - suForm.getPageSize() + 1;
            }
            
            // The cafes are collected into a new list rather than the DAO's id list, so the model
            // holds full CommunityVO objects.
            List cafeList = new ArrayList();
            String cmntId;
            CommunityVO cmntVO;
            
            // The transaction has already been committed, so these lookups read cacheMngr outside
            // any transaction. The order of idList is kept in cafeList.
            for (Iterator it = idList.iterator(); it.hasNext();) {
                cmntId = (String)it.next();
                // Each id from the query is resolved to its cached community object.
                cmntVO = cacheMngr.getCommunity(cmntId);
                // Each id is logged together with its cache result, which shows which id, if any,
                // resolved to nothing.
                logger.info("cmntId=["+cmntId+"],cmntVO=["+cmntVO+"]");
                //cafe category 설명 설정
                setCmntDescription(cmntVO, request);

                // The post-increment numbers the rows 41, 42, 43 and so on for the page 3 example
                // above.
                cmntVO.setRnum(rnum++);
                cafeList.add(cmntVO);
            }
            
            // Only the enriched list goes into the model, not the raw ids.
            model.put("cafeList", cafeList);

        } catch (Exception e) {
            // The rollback may run after the commit has already happened, when the failure comes
            // from the cache phase.
            rollback(connCtxt);
            return processExAndJSonErrorViewReturn(request, response, e, suForm);
        } finally {
            // The connection is released on every path, including the early return from the catch.
            release(connCtxt);
        }

        return new ModelAndView(new StringBuilder("super/skin/").append(Enview.getConfiguration().getString("cafe.skin.super"))
                                                      .append("/uiCafeList").toString(),
                                model);
    }


    /**
     * <P>
     * community 상세 조회
     * </P>
     * @param request
     * @param response
     * @param suForm
     * @return ModelAndView
     * @throws CafeException
     */
    public ModelAndView uiCafeDetail(HttpServletRequest request, 
                                HttpServletResponse response, 
                              SuperForm suForm) throws CafeException {
        //////////////////////////////////////////////////////////
        // declare variable
        //////////////////////////////////////////////////////////
        Map model = new HashMap();
        
        //////////////////////////////////////////////////////////
        // set form object to model
        //////////////////////////////////////////////////////////
        model.put("suForm", suForm);
        
        //////////////////////////////////////////////////////////
        // connectionContext 초기화
        //////////////////////////////////////////////////////////
        ConnectionContext connCtxt = null;

        // Builds the detail screen of one cafe. What gets loaded depends on cmd and view, and for
        // the bulletin and memo commands nothing beyond suForm is loaded.
        try {
            //////////////////////////////////////////////////////////
            // referer 체크
            //////////////////////////////////////////////////////////
            SecurityMngr.getInst().checkReferer(request);
            
            // Transaction 설정
            connCtxt = new ConnectionContextForRdbms(true);
            // The locale set here is the language used by every category and close-reason lookup
            // below.
            suForm.setLangKnd(getLocale(request));
            
            //////////////////////////////////////////////////////////
            // 카페 id에 해댕하는 community 정보 조회
            //////////////////////////////////////////////////////////
            if(!"bltn".equals(suForm.getCmd()) && !"memo".equals(suForm.getCmd())) {
                // For bltn and memo this whole block is skipped, so the model then holds only
                // suForm and the transaction commits with no reads.
                CommunityVO cmntVO = cacheMngr.getCommunity(suForm.getCmntId());
                setCmntDescription(cmntVO, request);
                // 추천 카페 순서 조회
                if("func".equals(suForm.getCmd()) && "rcmd".equals(suForm.getView())) {
                    // The recommended-cafe order is read only for cmd "func" with view "rcmd". The
                    // value is stored on the cached community object, not on a copy made here.
                    cmntVO.setFavorOrder(superDAO.getRcmdCafeFavorOrder(suForm.getCmntId(), connCtxt));
                }
                model.put("cmntVO", cmntVO);
                // The cafe's full address is built from the request and the cafe's own URL.
                model.put("cafeFullUrl", getCafeFullUrl(request, cmntVO.getCmntUrl()));
                
                
                //////////////////////////////////////////////////////////
                // 카테고리 정보 조회  
                //////////////////////////////////////////////////////////
                AdminDAO adminDAO = (AdminDAO) DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");

                CatebaseVO cate1VO = null;
                CatebaseVO cate2VO = null;
                CatebaseVO cate3VO = null;

                // The configured depth, 1 to 3 in the branches below, sets how many category
                // levels the form shows.
                int cateHier = Enview.getConfiguration().getInt("cafe.category.hierarchy.level");
                suForm.setCateHier(cateHier);
                // The top-level cafe category, used as the stopping point of the parent walk
                // below.
                String topCateId = cacheMngr.getTopCmntCateId(); // cafe 카테고리 최상위 부모 id
                String curCateId = cmntVO.getCateId(); // 해당 카페의 카테고리 id
                int setCateHier = 0; // 설정 카테고리 단계
                // This walks up at most three parents from the cafe's own category. setCateHier
                // becomes the number of steps it took to reach the top, or stays 0 if the top is
                // not reached within three steps.
                for(int i = 1; i <= 3; i++) {
                    // 해당 카페의 카테고리의 부모 카테고리 추출
                    curCateId = adminDAO.getCatebase(curCateId, suForm.getLangKnd(),connCtxt).getParentCateId();
                    // 최상위 부모 카테고리와 같을 경우 해당 단계 카테고리로 판정
                    if(topCateId.equals(curCateId)) {
                        // For example, if the cafe's category X has parent P, and P's parent is
                        // the top category, then at i=1 curCateId is P and at i=2 it is the top,
                        // so setCateHier becomes 2.
                        setCateHier = i;
                        break;
                    }
                }

                // With one configured level, the cafe's own category is level 1 and no parent walk
                // result is used.
                if(cateHier == 1) {
                    suForm.setCateId1(cmntVO.getCateId());
                    cate1VO  = adminDAO.getCatebase(cmntVO.getCateId(), suForm.getLangKnd(),connCtxt);
                    model.put("cmntCate1", cate1VO);
                } else if(cateHier == 2) {
                    // Under a two-level setup, a cafe attached directly below the top is shown as
                    // level 1 only, and cmntCate2 stays null.
                    if(setCateHier == 1) {
                        // 1단계 카테고리로 설정된 정보이므로 1단계만 조회하도록 설정
                        suForm.setCateId1(cmntVO.getCateId());
                        cate1VO  = adminDAO.getCatebase(cmntVO.getCateId(), suForm.getLangKnd(),connCtxt);
                        model.put("cmntCate1", cate1VO);
                    } else {
                        // Otherwise, including when setCateHier is 0, the cafe's category is
                        // treated as level 2 and its parent as level 1.
                        cate2VO = adminDAO.getCatebase(cmntVO.getCateId(), suForm.getLangKnd(),connCtxt);
                        // The level-1 id is the parent of the cafe's category.
                        suForm.setCateId1(cate2VO.getParentCateId());
                        suForm.setCateId2(cmntVO.getCateId());
                        cate1VO = adminDAO.getCatebase(cate2VO.getParentCateId(), suForm.getLangKnd(),connCtxt);
                    }
                    // The level-1 category is put again here for both branches, with the same
                    // value the first branch already stored.
                    model.put("cmntCate1", cate1VO);
                    model.put("cmntCate2", cate2VO);
                } else if(cateHier == 3) {
                    // Under a three-level setup, setCateHier picks which level the cafe's own
                    // category sits at.
                    if(setCateHier == 1) {
                        // 1단계 카테고리로 설정된 정보임
                        suForm.setCateId1(cmntVO.getCateId());
                        cate1VO  = adminDAO.getCatebase(cmntVO.getCateId(), suForm.getLangKnd(),connCtxt);
                        model.put("cmntCate1", cate1VO);
                    } else if(setCateHier == 2) {
                        // In the example above (setCateHier 2), cate2 is X, cate1 is P, and
                        // cmntCate3 goes to the model as null.
                        cate2VO = adminDAO.getCatebase(cmntVO.getCateId(), suForm.getLangKnd(),connCtxt);
                        cate1VO = adminDAO.getCatebase(cate2VO.getParentCateId(), suForm.getLangKnd(),connCtxt);
                        suForm.setCateId1(cate1VO.getCateId());
                        suForm.setCateId2(cate2VO.getCateId());
                    } else {
                        // When setCateHier is 3, or 0 because the top was not found, the cafe's
                        // category is taken as level 3 and two parents are read above it.
                        cate3VO = adminDAO.getCatebase(cmntVO.getCateId(), suForm.getLangKnd(),connCtxt);
                        cate2VO = adminDAO.getCatebase(cate3VO.getParentCateId(), suForm.getLangKnd(),connCtxt);
                        cate1VO  = adminDAO.getCatebase(cate2VO.getParentCateId(), suForm.getLangKnd(),connCtxt);
                        suForm.setCateId1(cate1VO.getCateId());
                        suForm.setCateId2(cate2VO.getCateId());
                        suForm.setCateId3(cate3VO.getCateId());
                    }
                    model.put("cmntCate1", cate1VO);
                    model.put("cmntCate2", cate2VO);
                    model.put("cmntCate3", cate3VO);
                }
                
                // 해당 카페 id로 cafe tag 조회
                SysopDAO sysopDAO = (SysopDAO) DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Sysop");
                // Tags are read by the cafe's own id from the community object, not from the form.
                List tagList = sysopDAO.getCmntTagList(cmntVO.getCmntId(), connCtxt);
                model.put("tagList", tagList);
                
                
                // 폐쇄 관련 화면이면 최근 폐쇄 정보 조회
                if("func".equals(suForm.getCmd()) && 
                        ("2close".equals(suForm.getView()) || "closed".equals(suForm.getView()))) {                    
                    // The most recent close record is loaded only on the func screens whose view
                    // is "2close" or "closed".
                    CmntCloseVO closeVO = superDAO.getCmntCloseLast(cmntVO.getCmntId(), connCtxt);        
                    // 폐쇄사유 및 코드명  세팅                    
                    setCloseDescription(closeVO, suForm.getLangKnd());                    
                    model.put("cmntCloseVO", closeVO);    
                }
                
            }
            
            // The single commit here covers every read in the detail block.
            connCtxt.commit();
        } catch (Exception e) {
            rollback(connCtxt);
            return processExAndJSonErrorViewReturn(request, response, e, suForm);
        } finally {
            release(connCtxt);
        }

        return new ModelAndView(  new StringBuilder("super/skin/").append(Enview.getConfiguration().getString("cafe.skin.super"))
                                                        .append("/uiCafeDetail").toString(),
                                model);
    }

    /**
     * Fills the three display-name fields of a close record from the code bundle for the given
     * language, taken from EnviewCodeManager instead of the request. Each raw value is looked up
     * in its own CO code group.
     */
    public void setCloseDescription(CmntCloseVO closeVO, String langKnd) throws BaseException {
        CodeBundle cdBun = EnviewCodeManager.getInstance().getBundle(langKnd);
        closeVO.setCloseStateNm (cdBun.getCodeName("CO", "904", closeVO.getCloseState()));
        closeVO.setForceYnNm (cdBun.getCodeName("CO", "932", closeVO.getForceYn()));
        closeVO.setCloseReasonNm (cdBun.getCodeName("CO", "905", closeVO.getCloseReason()));        
    }  
    
    /**
     * <P>
     * 폐쇄 사유 가져 오기
     * </P>
     * @param request
     * @param response
     * @param suForm
     * @return ModelAndView
     * @throws CafeException
     */
    public ModelAndView uiCloseReasonGetter(HttpServletRequest request, 
                                 HttpServletResponse response, 
                                 SuperForm suForm)
                                           throws CafeException {
        //////////////////////////////////////////////////////////
        // 초기화
        //////////////////////////////////////////////////////////
        Map model = new HashMap();
        // The bundle is fetched before the try, so a failure here is not caught by the catch
        // below.
        CodeBundle cdBun = getCDBun(request);
        
        // No connection is opened, so the catch needs no rollback or release.
        try {
            //////////////////////////////////////////////////////////
            // refere 체크 
            //////////////////////////////////////////////////////////
            SecurityMngr.getInst().checkReferer(request);
            
            //////////////////////////////////////////////////////////
            // community 폐쇄 사유 code list 추출 
            //////////////////////////////////////////////////////////
            List stateCodeList = (ArrayList) cdBun.getCodes("CO", "905", 1,  false);
            // The close reasons come from the same CO/905 group that setCloseDescription uses for
            // closeReasonNm, so the names shown here match the names shown on the detail screen.
            model.put("reasonList", stateCodeList);
            // suForm is put into the model only on the success path.
            model.put("suForm", suForm);
                            
        } catch(Exception e) {
            // On failure the error view is returned directly, because there is no connection to
            // clean up.
            return processExAndJSonErrorViewReturn(request, response, e, suForm);    
        }
          
        return new ModelAndView( new StringBuilder("super/skin/").append(Enview.getConfiguration().getString("cafe.skin.super"))
                                                      .append("/uiCloseReasonGetter").toString(),
                                model);
        
        
    }


    /**
     * <P>
     * 카페 상태 설정
     * </P>
     * @param request
     * @param response
     * @param suForm
     * @throws CafeException
     */
    public void setCafeState(HttpServletRequest request, HttpServletResponse response, SuperForm suForm) throws CafeException {

        //////////////////////////////////////////////////////////
        // connectionContext 초기화
        //////////////////////////////////////////////////////////
        ConnectionContext connCtxt = null;

        // Changes a cafe's state, then drops that cafe's cached community object so the next read
        // shows the new state.
        try {
            //////////////////////////////////////////////////////////
            // referer 체크 
            //////////////////////////////////////////////////////////
            SecurityMngr.getInst().checkReferer(request);
            
            //트랜젝션 설정 
            connCtxt = new ConnectionContextForRdbms(true);
            // The locale is set before the DAO call, so setCafeState receives it on the form.
            suForm.setLangKnd(getLocale(request));
            
            //////////////////////////////////////////////////////////
            // 요청자 id set
            //////////////////////////////////////////////////////////
            suForm.setUpdUserId(SecurityMngr.getLoginId(request));
            
            //////////////////////////////////////////////////////////
            // JDBC 트랜잭션 수행
            //////////////////////////////////////////////////////////
            superDAO.setCafeState(suForm, connCtxt);
            // The cache is reset only after this commit succeeds.
            connCtxt.commit();

            //////////////////////////////////////////////////////////
            // local cache reset
            //////////////////////////////////////////////////////////
            Map cmdMap = new HashMap();
            // The command code is passed as a string inside a map. cacheMngr.reset decides from
            // the cmd value what to refresh.
            cmdMap.put("cmd", String.valueOf(CacheMngr.CMD_UPD_COMMUNITY));
            // The cafe id tells the cache which community entry to update. uiCafeList and
            // uiCafeDetail read that entry through cacheMngr.getCommunity.
            cmdMap.put("cmntId", suForm.getCmntId());
            // If this reset throws, the error reply is sent even though the state change is
            // already committed.
            cacheMngr.reset(cmdMap);
            
            //////////////////////////////////////////////////////////
            // json 결과 데이터 생성
            //////////////////////////////////////////////////////////
            responseSuccessJSon(response, new StringBuffer());
        } catch (Exception e) {

            rollback(connCtxt);
            processExAndJSonResponse(request, response, e, suForm);
        } finally {
            release(connCtxt);
        }
    }

    /**
     * <P>
     * bulletin 목록 조회
     * </P>
     * @param request
     * @param response
     * @param suForm
     * @return ModelAndView
     * @throws CafeException
     */
  public ModelAndView uiBltnList(HttpServletRequest request, HttpServletResponse response, SuperForm suForm) throws CafeException {
      //////////////////////////////////////////////////////////
      // 초기화
      //////////////////////////////////////////////////////////
      Map model = new HashMap();

      //////////////////////////////////////////////////////////
      // set form objec to model
      //////////////////////////////////////////////////////////
      model.put("suForm", suForm);


      //////////////////////////////////////////////////////////
      // connectionContext 초기화
      //////////////////////////////////////////////////////////
      ConnectionContext connCtxt = null;
      // Lists bulletins across cafes. The DAO rows are plain maps, and cache data is added to them
      // after the commit.
      try {
          
          //////////////////////////////////////////////////////////
          // refere 체크 
          //////////////////////////////////////////////////////////
          SecurityMngr.getInst().checkReferer(request);
          
          // Transaction 설정
          connCtxt = new ConnectionContextForRdbms(true);
          // The locale is set before the query and is also used for the board lookups in the loop
          // below.
          suForm.setLangKnd(getLocale(request));
          
          //////////////////////////////////////////////////////////
          // bulletin 리스트 조회
          //////////////////////////////////////////////////////////
          List bltnList = superDAO.getCafeBltnList(suForm, connCtxt);
          // The list is put into the model before the loop, and the loop changes the same map
          // objects, so the view sees the added keys.
          model.put("bltnList", bltnList);

          //////////////////////////////////////////////////////////
          // transaction 종료
          //////////////////////////////////////////////////////////
          connCtxt.commit();

          Map bltnMap;
          // Each row must carry "cmntId" and "boardId", because both are used as cache keys.
          for(Iterator it = bltnList.iterator(); it.hasNext();) {
              bltnMap = (Map)it.next();
              // This adds the owning cafe's URL from the community cache.
              bltnMap.put("cmntUrl", cacheMngr.getCommunity((String)bltnMap.get("cmntId")).getCmntUrl());
              // This adds the board type from the enboard board cache, read in the form's
              // language.
              bltnMap.put("boardType",ebCacheMngr.getBoard((String)bltnMap.get("boardId"), suForm.getLangKnd()).getBoardType());
          }

      } catch (Exception e) {
          // A cache failure in the loop also ends here, after the commit.
          rollback(connCtxt);
          return processExAndJSonErrorViewReturn(request, response, e, suForm);

      } finally {
          release(connCtxt);
      }

      // The bulletin list renders through the same uiCafeList page as the cafe list.
      return new ModelAndView(new StringBuilder("super/skin/").append(Enview.getConfiguration().getString("cafe.skin.super"))
                                                    .append("/uiCafeList").toString(),
                              model);
  }

  /**
   * <P>
   * memo 목록 조회 
   * </P>
   * @param request
   * @param response
   * @param suForm
   * @return ModelAndView
   * @throws CafeException
   */
public ModelAndView uiMemoList(HttpServletRequest request, HttpServletResponse response, SuperForm suForm) throws CafeException {
    
    //////////////////////////////////////////////////////////
    // 초기화
    //////////////////////////////////////////////////////////
    Map model = new HashMap();
    
    //////////////////////////////////////////////////////////
    // set form objec to model
    //////////////////////////////////////////////////////////
    model.put("suForm", suForm);

    //////////////////////////////////////////////////////////
    // connectionContext 초기화
    //////////////////////////////////////////////////////////
    ConnectionContext connCtxt = null;
    // Same flow as uiBltnList, but for memos, and only the cafe URL is added to each row.
    try {
        
        //////////////////////////////////////////////////////////
        // refere 체크 
        //////////////////////////////////////////////////////////
        SecurityMngr.getInst().checkReferer(request);
        
        // Transaction 설정
        connCtxt = new ConnectionContextForRdbms(true);
        // The locale goes on the form before getCafeMemoList runs.
        suForm.setLangKnd(getLocale(request));
        
        //////////////////////////////////////////////////////////
        // memo 리스트 조회
        //////////////////////////////////////////////////////////
        List memoList = superDAO.getCafeMemoList(suForm, connCtxt);
        // As with bulletins, the model holds the list whose rows are enriched below.
        model.put("memoList", memoList);
        

        //////////////////////////////////////////////////////////
        // transaction 종료
        //////////////////////////////////////////////////////////
        connCtxt.commit();

        Map bltnMap;
        // Each memo row must contain a "cmntId" for the community cache lookup.
        for(Iterator it = memoList.iterator(); it.hasNext();) {
            bltnMap = (Map)it.next();
            // Only the cafe URL is added. No board type is looked up for memos.
            bltnMap.put("cmntUrl", cacheMngr.getCommunity((String)bltnMap.get("cmntId")).getCmntUrl());
        }

    } catch (Exception e) {
        rollback(connCtxt);
        // The error view is returned after the rollback, and finally still releases the
        // connection.
        return processExAndJSonErrorViewReturn(request, response, e, suForm);

    } finally {
        release(connCtxt);
    }
    // The memo list also renders through the uiCafeList page.
    return new ModelAndView(new StringBuilder("super/skin/").append(Enview.getConfiguration().getString("cafe.skin.super"))
                                                     .append("/uiCafeList").toString(),
                                model);
}

  /**
   * <P>
   * 본문 완전 삭제
   * </P>
   * @param request
   * @param response
   * @param suForm
   * @throws CafeException
   */
public void setDeleteBltn(HttpServletRequest request, HttpServletResponse response, SuperForm suForm) throws CafeException {
    
    
    //////////////////////////////////////////////////////////
    // connectionContext 초기화
    //////////////////////////////////////////////////////////
    ConnectionContext connCtxt = null;
    // Deletes a bulletin through the enboard board DAO, using a BulletinForm built here from the
    // super form and the session.
    try {
        //////////////////////////////////////////////////////////
        // refere 체크 
        //////////////////////////////////////////////////////////
        SecurityMngr.getInst().checkReferer(request);
        
        // Transaction 설정
        connCtxt = new ConnectionContextForRdbms(true);

        //////////////////////////////////////////////////////////
        // bulletinForm 생성 및 설정
        //////////////////////////////////////////////////////////
        BulletinForm bltnForm = new BulletinForm();
        // Only the board id and bulletin number are copied from the request form. The acting user,
        // client IP and login info come from the session and the request.
        bltnForm.setBoardId(suForm.getBoardId());
        bltnForm.setBltnNo(suForm.getBltnNo());
        bltnForm.setUserId(SecurityMngr.getLoginId(request));
        // The client IP is taken with HttpUtil.getClientIp rather than read from a form field.
        bltnForm.setUserIp(HttpUtil.getClientIp(request));
        // The full login info is passed on with the form to the board DAO.
        bltnForm.setLoginInfo(SecurityMngr.getLoginInfo(request));

        //////////////////////////////////////////////////////////
        // board 정보 set
        //////////////////////////////////////////////////////////
        BoardVO boardVO = ebCacheMngr.getBoard(suForm.getBoardId(), getLocale(request));

        // 시큐리터 정보 조회
        SecPmsnVO secPmsnVO = com.nortedor.enboard.security.SecurityMngr.getInst().getCurrentSecPmsn(boardVO, request);

        //////////////////////////////////////////////////////////
        // JDBC 트랜잭션 수행
        //////////////////////////////////////////////////////////
        BoardDAO boardDAO = (BoardDAO) DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Board");
        
        // The board comes from the board cache in the request's locale. The permissions are those
        // of the current user on that board, from enboard's own SecurityMngr (written in full
        // because the cafe SecurityMngr is imported under the same name). bltnDel receives both.
        boardDAO.bltnDel(bltnForm, boardVO, secPmsnVO, connCtxt);
        // The deletion is committed before the success JSON is written.
        connCtxt.commit();
        
        //////////////////////////////////////////////////////////
        // json 결과 데이터 생성
        //////////////////////////////////////////////////////////
        responseSuccessJSon(response, new StringBuffer());
    } catch (Exception e) {

        rollback(connCtxt);
        // Errors are reported against suForm, the form that was bound from the request.
        processExAndJSonResponse(request, response, e, suForm);
    } finally {
        release(connCtxt);
    }

}

/**
 * <P>
 * Memo 완전 삭제 
 * </P>
 * @param request
 * @param response
 * @param suForm
 * @throws CafeException
 */
public void setDeleteMemo(HttpServletRequest request, HttpServletResponse response, SuperForm suForm) throws CafeException {
    
    
    //////////////////////////////////////////////////////////
    // connectionContext 초기화
    //////////////////////////////////////////////////////////
    ConnectionContext connCtxt = null;
    // Deletes one memo of a bulletin in the same way. The memo is identified by board id, bulletin
    // number and memo sequence.
    try {
        //////////////////////////////////////////////////////////
        // refere 체크 
        //////////////////////////////////////////////////////////
        SecurityMngr.getInst().checkReferer(request);
        
        // Transaction 설정
        connCtxt = new ConnectionContextForRdbms(true);

        //////////////////////////////////////////////////////////
        // 메모 폼 등록
        //////////////////////////////////////////////////////////
        BltnMemoForm bmForm = new BltnMemoForm();
        // The three identifying fields come from suForm, and the user fields are filled from the
        // session below.
        bmForm.setBoardId(suForm.getBoardId());
        bmForm.setBltnNo(suForm.getBltnNo());
        // The memo sequence picks out one memo within the bulletin.
        bmForm.setMemoSeq(suForm.getMemoSeq());
        // The acting user is the logged-in id from the session.
        bmForm.setUserId(SecurityMngr.getLoginId(request));
        bmForm.setUserIp(HttpUtil.getClientIp(request));
        // Login info is passed as in setDeleteBltn.
        bmForm.setLoginInfo(SecurityMngr.getLoginInfo(request));

        //////////////////////////////////////////////////////////
        // board 정보 set
        //////////////////////////////////////////////////////////
        BoardVO boardVO = ebCacheMngr.getBoard(suForm.getBoardId(), getLocale(request));

        //////////////////////////////////////////////////////////
        // JDBC 트랜잭션 수행
        //////////////////////////////////////////////////////////
        BoardDAO boardDAO = (BoardDAO) DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Board");
        // Unlike bltnDel, no SecPmsnVO is passed here, only the form, the cached board and the
        // connection.
        boardDAO.bltnMemoDel(bmForm, boardVO, connCtxt);
        // The commit comes before the success reply.
        connCtxt.commit();
        
        //////////////////////////////////////////////////////////
        // json 결과 데이터 생성
        //////////////////////////////////////////////////////////
        responseSuccessJSon(response, new StringBuffer());
    } catch (Exception e) {

        rollback(connCtxt);
        processExAndJSonResponse(request, response, e, suForm);
    } finally {
        release(connCtxt);
    }
}

  /**
   * Stores the recommended-cafe setting from suForm with the usual check, write, commit and JSON
   * reply. No cache is reset afterwards.
   */
  public void setRcmdCafe(HttpServletRequest request, HttpServletResponse response, SuperForm suForm) throws CafeException {

      //////////////////////////////////////////////////////////
      // connectionContext 초기화
      //////////////////////////////////////////////////////////
      ConnectionContext connCtxt = null;

      // Every step is inside the try, so a failure is sent back as a JSON error.
      try {
          //////////////////////////////////////////////////////////
          // referer 체크 
          //////////////////////////////////////////////////////////
          SecurityMngr.getInst().checkReferer(request);
          
          //트랜젝션 설정 
          connCtxt = new ConnectionContextForRdbms(true);

          //////////////////////////////////////////////////////////
          //  JDBC 트랜잭션 수행
          //////////////////////////////////////////////////////////
          superDAO.setRcmdCafe(suForm, connCtxt);
          // The value read by getRcmdCafeFavorOrder in uiCafeDetail is written only through this
          // DAO call and commit.
          connCtxt.commit();

          //////////////////////////////////////////////////////////
          // json 결과 데이터 생성
          //////////////////////////////////////////////////////////
          responseSuccessJSon(response, new StringBuffer());
      } catch (Exception e) {

          rollback(connCtxt);
          // The rollback and the JSON error reply follow the same order as the other actions.
          processExAndJSonResponse(request, response, e, suForm);
      } finally {
          release(connCtxt);
      }
  }
  
  /**
   * Manages decoration templates. An optional delete runs first, then the list, preference or
   * new-template data is loaded, and all of it runs in one transaction, so a later failure also
   * undoes the delete.
   */
  public ModelAndView uiTplMng(HttpServletRequest request, HttpServletResponse response, SuperForm suForm) throws CafeException {
      
      //////////////////////////////////////////////////////////
      // declare variable
      //////////////////////////////////////////////////////////
      Map model = new HashMap();
      
      //////////////////////////////////////////////////////////
      // set form object to model
      //////////////////////////////////////////////////////////
      model.put("suForm", suForm);
      
      //////////////////////////////////////////////////////////
      // code bundle setting
      //////////////////////////////////////////////////////////
      CodeBundle cdBun = getCDBun(request);
      
      //////////////////////////////////////////////////////////
      // set code table to model
      //////////////////////////////////////////////////////////
      
      model.put("decoTypeList", cdBun.getCodes("CO", "934", 1, false));
      
      
      //////////////////////////////////////////////////////////
      // language setting
      //////////////////////////////////////////////////////////
      getLocale(request);
      
      //////////////////////////////////////////////////////////
      // connectionContext 초기화
      //////////////////////////////////////////////////////////
      ConnectionContext connCtxt = null;
      // The decoration type list is already in the model before this try, so it is present even
      // when an error view is returned.
      try {
          //////////////////////////////////////////////////////////
          // referer 체크 
          //////////////////////////////////////////////////////////
          SecurityMngr.getInst().checkReferer(request);
          
          // Transaction 설정
          connCtxt = new ConnectionContextForRdbms(true);
          
          //////////////////////////////////////////////////////////
          // deco 기본정보 삭제
          //////////////////////////////////////////////////////////
          
          if("delete".equals(suForm.getAct())) {
              // The delete runs before the list query in the same transaction, so the list
              // returned below no longer contains the deleted template.
              superDAO.deleteDecoInfo(suForm, connCtxt);
          }
          
          //////////////////////////////////////////////////////////
          // deco별 정보 설정
          //////////////////////////////////////////////////////////
          
          if (suForm.getView() == null || "".equals(suForm.getView()) || "list".equals(suForm.getView()) ) {
              //////////////////////////////////////////////////////////
              // deco info 리스트 조회
              //////////////////////////////////////////////////////////
              Vector<DecoInfoVO> decoInfoList = new Vector<DecoInfoVO>();
              // The empty Vector created just above is replaced by the DAO's result.
              decoInfoList = superDAO.getDecoInfoList(suForm, connCtxt);
              // A missing or empty view value is treated the same as "list".
              model.put("decoInfoList",decoInfoList);
              
          } else {
              //////////////////////////////////////////////////////////
              // deco info 속성 조회
              //////////////////////////////////////////////////////////
              if ("pref".equals(suForm.getView())) {
                  
                  Vector<DecoInfoVO> decoInfoPrefList = new Vector<DecoInfoVO>();
                  // The preferences of the template named by the form are read for the edit page.
                  decoInfoPrefList = superDAO.getDecoInfoPrefList(suForm, connCtxt);
                  model.put("decoInfoPrefList",decoInfoPrefList);
              } else if ("new".equals(suForm.getView())) {
                  //템플릿 새로 등록
                  
                  int decoId = superDAO.getNextDecoInfoId(suForm, connCtxt);
                  // A new template is given its id before anything is saved, and the id is carried
                  // on the form to the page. The empty preference list gives the editor no rows to
                  // start from.
                  suForm.setDecoId(decoId);
                  
                  Vector<DecoInfoVO> decoInfoPrefList = new Vector<DecoInfoVO>();
                  // The key matches the "pref" branch, so the page can render both cases the same
                  // way.
                  model.put("decoInfoPrefList",decoInfoPrefList);
              }
          }
          
          // The commit here also makes a delete requested above permanent.
          connCtxt.commit();
      } catch (Exception e) {

          rollback(connCtxt);
          // On error the rollback also undoes any delete made in this call.
          return processExAndJSonErrorViewReturn(request, response, e, suForm);
      } finally {
          release(connCtxt);
      }
      
      return new ModelAndView( new StringBuilder("super/skin/").append(Enview.getConfiguration().getString("cafe.skin.super"))
                                                    .append("/uiTplMng").toString(),
                              model);
  }

  /**
   * Saves template preferences for view "pref", or creates a new template for view "new". For any
   * other view nothing is written, but success JSON is still returned.
   */
  public void setDecoInfoPrefs(HttpServletRequest request, HttpServletResponse response, EditorForm edForm) throws CafeException {

      //////////////////////////////////////////////////////////
      // connectionContext 초기화
      //////////////////////////////////////////////////////////
      ConnectionContext connCtxt = null;

      // Every step, including the session read below, is inside the try.
      try {
          //////////////////////////////////////////////////////////
          // referer 체크 
          //////////////////////////////////////////////////////////
          SecurityMngr.getInst().checkReferer(request);
          
          //트랜젝션 설정 
          connCtxt = new ConnectionContextForRdbms(true);

          // The request is attached to the form before the DAO call, so the DAO can read values
          // from the request through the form.
          edForm.setRequest(request);

          //////////////////////////////////////////////////////////
          //  JDBC 트랜잭션 수행
          //////////////////////////////////////////////////////////          
          if ("pref".equals(edForm.getView()) ) {          
              // Existing preferences are updated from the editor form.
              superDAO.setDecoInfoPrefs(edForm, connCtxt);
              
          } else if ("new".equals(edForm.getView())) {
              //신규작성 : db 테이블에 insert
              superDAO.createDecoInfoPrefs(edForm, (String)WebUtils.getSessionAttribute(request, "_enpass_id_"), connCtxt);
          }

          // A single commit covers either the update or the insert.
          connCtxt.commit();

          //////////////////////////////////////////////////////////
          // json 결과 데이터 생성
          //////////////////////////////////////////////////////////
          responseSuccessJSon(response, new StringBuffer());
      } catch (Exception e) {

          rollback(connCtxt);
          // The error reply is built from the editor form.
          processExAndJSonResponse(request, response, e, edForm);
      } finally {
          release(connCtxt);
      }
  }
  
  /**
   * Uploads a decoration image without a referer check or a transaction. The result is never
   * thrown: it is written into fuForm's status, reason and reason code, and fuForm is always
   * rendered through the upload handler page.
   */
  public ModelAndView uploadImage(HttpServletRequest request, HttpServletResponse response, FileUploadForm fuForm) throws CafeException {
      CommunityVO cmntVO = null;

      Map model = new HashMap();
      
      String cmd = request.getParameter("cmd");
      
      try {
          // Only a logged-in user may upload. Otherwise MustLoginException is thrown and handled
          // by the first matching catch below.
          if( !SecurityMngr.isLogin(request) ) {
              throw new MustLoginException();
          }
          // The form receives the absolute path of the web-app root, from getRealPath(""), before
          // the DAO writes the file.
          fuForm.setRealPath(getServletContext().getRealPath("")); //Absolute path
          
          // Decoration type and name are read as raw request parameters, not through the form.
          String decoType = request.getParameter("decoType");
          String decoName = request.getParameter("decoName");
          
          // The DAO is given the form with its real path already set, so it can place the file
          // under the application directory.
          superDAO.uploadImage(decoType, decoName, fuForm);

          // "success" is set only after uploadImage returns without throwing.
          fuForm.setStatus("success");
      } catch(MustLoginException mle) {
          // json 처리
          fuForm.setStatus("fail");
          // The user-facing reason is a localized message, and the reason code is the message key
          // itself.
          fuForm.setReason(getMRBun(request).getMessage("eb.error.need.login"));
          fuForm.setReasonCd("eb.error.need.login");
          log.error(mle);
      } catch (BaseException be) {
          // json 처리
          fuForm.setStatus("fail");
          
          // A BaseException carries a message key and optional arguments. With arguments, the key
          // is formatted with them, and otherwise the key is looked up alone.
          if(be.getMsgArgs().length > 0) {
              fuForm.setReason(getMRBun(request).getMessage(be.getMessage(), be.getMsgArgs()));
          } else {
              fuForm.setReason(getMRBun(request).getMessage(be.getMessage()));
          }
          
          // The raw key is kept as the reason code, so the client can act on it whatever the
          // language of the message.
          fuForm.setReasonCd(be.getMessage());
          // The exception is logged after the failure details are set on the form.
          log.error(be, be);
      } catch (Exception e) {
          fuForm.setStatus("fail");
          // Any other exception is passed on with its raw message and the fixed code
          // "non.base.exception".
          fuForm.setReason(e.getMessage());
          fuForm.setReasonCd("non.base.exception");
          // The exception is logged with its stack trace.
          log.error(e.getMessage(), e);
      }
      
      // fuForm is the only model entry, and it carries the outcome of whichever path ran.
      model.put("fuForm", fuForm);
      
      // The upload result page uses the same skin path as the other screens.
      String viewName = new StringBuilder("super/skin/").append(Enview.getConfiguration().getString("cafe.skin.super"))
                                            .append("/uploadImgHandler")
                                            .toString();

      // Every path reaches this return, including each catch.
      return new ModelAndView(viewName, model);
  }

}
