package com.nortedor.encola.cafe.dao;

import com.nortedor.enboard.dao.BaseDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.enboard.vo.BulletinVO;
import com.nortedor.encola.cafe.form.SysopForm;
import com.nortedor.encola.common.vo.CmntDecoVO;
import com.nortedor.encola.common.vo.FragPrefVO;
import com.nortedor.encola.common.vo.FragVO;
import com.nortedor.enview.codebase.impl.CodebaseImpl;
import com.nortedor.enview.components.dao.ConnectionContext;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.DefaultJDOMFactory;
import org.jdom.Element;
import org.jdom.JDOMFactory;

/**
 * JDBC implementation of SysopDAO. The layout methods work on JDOM trees whose elements carry
 * fragmentId, parentId, pageId, name, type and actionMask attributes.
 */
public class AbstractSysopDAO
	extends BaseDAO
	implements SysopDAO {

    /* Log */
    private Log log = LogFactory.getLog(getClass());

    /**
     * getCurrDate Sql string
     */
    protected String sysDateSql = "SYSDATE";

    /**
     * Prints the fragment names to standard output, one tab per depth level.
     */
    public void print(int indent, FragVO elm) {
        for (int i=0; i<indent; i++) {
            System.out.print("\t");
        }
        System.out.println("[" + elm.getName() + "]");

        Iterator it = elm.getChildren().iterator();
        while (it.hasNext()) {
            FragVO child = (FragVO)it.next();
            print(indent+1, child);
        }
    }

    public Element findElementFromElement(
            Element oldArch,
            String name,
            String areaNm,
            StringBuffer alreadyFragIds) throws BaseException {
        // With neither a name nor an area there is nothing to match.
        if (ValidateUtil.isEmpty(name) && ValidateUtil.isEmpty(areaNm)) {
            return null;
        }

        // case of search portlet
        if (ValidateUtil.isEmpty(areaNm)) {
            if (oldArch.getAttributeValue("name").endsWith(name)
                    && alreadyFragIds.indexOf("," + oldArch.getAttributeValue("fragmentId")) < 0) {
                // Marks stored layouts that were matched, as opposed to portlets.
                if ("layout".equals(oldArch.getAttributeValue("type"))) {
                    oldArch.setAttribute("exist", "Y");
                }
                alreadyFragIds.append("," + oldArch.getAttributeValue("fragmentId"));
                return oldArch;
            }
        } else {
            // case of search area
            if (areaNm.equals(oldArch.getAttributeValue("area"))
                    && alreadyFragIds.indexOf("," + oldArch.getAttributeValue("fragmentId")) < 0) {
                alreadyFragIds.append("," + oldArch.getAttributeValue("fragmentId"));
                return oldArch;
            }
        }

        Element findElm = null;
        Iterator it = oldArch.getChildren().iterator();
        while (it.hasNext()) {
            findElm = findElementFromElement((Element)it.next(), name, areaNm, alreadyFragIds);
            if (findElm != null) {
                return findElm;
            }
        }

        return null;
    }

    public void applyLayoutFrame(Element newElm, Element oldArch, StringBuffer alreadyFragIds) throws BaseException{
        Element findElm =
                findElementFromElement(oldArch, newElm.getAttributeValue("name"), newElm.getAttributeValue("area"), alreadyFragIds);

        // With no stored counterpart, the element gets a fresh key from the FRAGMENT sequence and
        // the page id of the stored root. Otherwise it keeps the stored ids and action mask.
        if (findElm == null) {
            // 동일 레이아웃에 삽입된 portlet의 경우에도 여기에 해당
            try {
                newElm.setAttribute("fragmentId", String.valueOf(getNextKey("FRAGMENT")));
            } catch (Exception e) {
                throw new BaseException("mm.error.sql.problem");
            }

            newElm.setAttribute("pageId", oldArch.getAttributeValue("pageId"));

        } else {
            newElm.setAttribute("fragmentId", findElm.getAttributeValue("fragmentId"));
            newElm.setAttribute("parentId", findElm.getAttributeValue("parentId"));
            newElm.setAttribute("pageId", findElm.getAttributeValue("pageId"));
            newElm.setAttribute("actionMask", findElm.getAttributeValue("actionMask"));
        }

        // The parent element's id overrides any parentId set above. A parent is always handled
        // before its children here, so children see the parent's final fragmentId, including a
        // newly generated one.
        if (newElm.getParentElement() != null) {
            newElm.setAttribute("parentId", newElm.getParentElement().getAttributeValue("fragmentId"));
        }

        // An area element takes its portlets from the matched stored area, cloned and re-parented
        // to this element's id. Its own children are not walked.
        if (!ValidateUtil.isEmpty(newElm.getAttributeValue("area"))) {
            // case of layout
            newElm.setAttribute("fragmentId", findElm.getAttributeValue("fragmentId"));
            newElm.setAttribute("pageId", findElm.getAttributeValue("pageId"));

            // area portlets are copied from the stored layout
            List findChildren = findElm.getChildren();

            Element elm = null;
            Element cloneElm = null;
            Iterator it = findChildren.iterator();
            while (it.hasNext()) {
                elm = (Element)it.next();
                cloneElm = (Element)elm.clone();
                cloneElm.setAttribute("parentId", newElm.getAttributeValue("fragmentId"));
                newElm.addContent(cloneElm);
                log.info("newElm=[" + cloneElm.getAttributeValue("name") + "],till now newElm's child's count=[" + newElm.getChildren().size() + "]");
            }

        } else {
            // Elements without an area are walked recursively against the same stored tree and the
            // same used-id buffer.
            Iterator it = newElm.getChildren().iterator();
            while (it.hasNext()) {
                applyLayoutFrame((Element)it.next(), oldArch, alreadyFragIds);
            }

        }

    }

    /**
     * Walks the XML layout and the stored fragment tree side by side and copies the stored ids
     * onto the XML.
     */
    public void analyseLayoutFrame(Element curArch, FragVO curFrag) throws BaseException {
        if (ValidateUtil.isEmpty(curArch.getAttributeValue("area")) && curArch.getAttributeValue("name").equals(curFrag.getName())) {
            // case of general layout
            curArch.setAttribute("fragmentId", curFrag.getFragmentIdAsString());
            curArch.setAttribute("parentId", curFrag.getParentIdAsString());
            curArch.setAttribute("pageId", curFrag.getPageIdAsString());
            curArch.setAttribute("name", curFrag.getName());
            curArch.setAttribute("type", curFrag.getType());
            curArch.setAttribute("actionMask", curFrag.getActionMaskAsString());


            Iterator it = curArch.getChildren().iterator();
            Iterator it2 = curFrag.getChildren().iterator();

            // The XML may not have more children than the stored fragment. Extra stored children
            // are ignored.
            while (it.hasNext()) {
                if (!it2.hasNext()) {
                    throw new BaseException("cf.error.layout.corrupt");
                }
                analyseLayoutFrame((Element)it.next(), (FragVO)it2.next());
            }

        } else if (!ValidateUtil.isEmpty(curArch.getAttributeValue("area"))) {
            // case of layout
            curArch.setAttribute("fragmentId", curFrag.getFragmentIdAsString());
            curArch.setAttribute("parentId", curFrag.getParentIdAsString());
            curArch.setAttribute("pageId", curFrag.getPageIdAsString());

            List areaPortlets = curFrag.getChildren();

            DefaultJDOMFactory factory = new DefaultJDOMFactory();
            Element elm = null;
            FragVO fragVO = null;
            Iterator it = areaPortlets.iterator();
            while (it.hasNext()) {
                fragVO = (FragVO)it.next();

                elm = ((JDOMFactory)factory).element("fragment");
                elm.setAttribute("fragmentId", fragVO.getFragmentIdAsString());
                elm.setAttribute("parentId", fragVO.getParentIdAsString());
                elm.setAttribute("pageId", fragVO.getPageIdAsString());
                elm.setAttribute("name", fragVO.getName());
                elm.setAttribute("type", fragVO.getType());
                elm.setAttribute("actionMask", fragVO.getActionMaskAsString());

                elm.setAttribute("layoutRow", fragVO.getLayoutRowAsString());
                elm.setAttribute("layoutColumn", fragVO.getLayoutColumnAsString());
                elm.setAttribute("layoutSizes", fragVO.getLayoutSizes());

                curArch.addContent(elm);
            }

        } else {
            throw new BaseException("cf.error.layout.corrupt");
        }
    }

    /**
     * Builds the fragment tree of a page from flat rows and returns its root.
     */
    public FragVO getFirstFragByPageId(long pageId, ConnectionContext connCtxt) throws BaseException {
        FragVO firstFrag = null;
        FragVO curFrag = null;

        try {
            List fragList = getFragsByPageId(pageId, connCtxt);

            // making VO tree
            Map tmpMap = new HashMap();
            Iterator it = fragList.iterator();
            while (it.hasNext()) {
                curFrag = (FragVO)it.next();
                // Keys are the string form of the id so they match getParentIdAsString() below. A
                // duplicate id replaces the earlier entry.
                tmpMap.put(curFrag.getFragmentIdAsString(), curFrag);
            }
            FragVO prntFrag = null;
            String fragId = null;
            it = tmpMap.keySet().iterator();
            while (it.hasNext()) {
                fragId = (String)it.next();
                curFrag = (FragVO)tmpMap.get(fragId);
                // A fragment whose parent id is not among this page's fragment ids becomes the
                // root. A NULL parent_id is read as 0, so its key "0" is never found. If there are
                // several such fragments, which one is returned depends on HashMap iteration
                // order. An empty page returns null.
                if (tmpMap.containsKey(curFrag.getParentIdAsString())) {
                    prntFrag = (FragVO)tmpMap.get(curFrag.getParentIdAsString());
                    prntFrag.addChildFragList(curFrag);
                    curFrag.setParentFrag(prntFrag);
                } else {
                    firstFrag = curFrag;
                }
            }

            // Sorting runs only after every link is made, so each child list is complete when it
            // is ordered.
            it = tmpMap.keySet().iterator();
            while (it.hasNext()) {
                fragId = (String)it.next();
                curFrag = (FragVO)tmpMap.get(fragId);

                if (curFrag.getChildren() != null && curFrag.getChildren().size() > 0) {
                    curFrag.sortChildByColRow();
                }
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) log.error("SysopDAO.getFirstFragByPageId()", e);
            throw new BaseException("mm.error.sql.problem");
        }

        return firstFrag;
    }

    public List getFragsByPageId(long pageId, ConnectionContext connCtxt) throws BaseException
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        StringBuffer sb = new StringBuffer();
        int idx = 0;
        List fragList = new ArrayList();

        try {
            conn = connCtxt.getConnection();

            // The getter indexes below follow this column order. idx is reset for every row.
            sb.append("SELECT fragment_id, parent_id, page_id, name, type, content_type, action_mask, layout_row, layout_column, layout_sizes");
            sb.append(" FROM fragment WHERE page_id=?");
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setLong(++idx, pageId);
            rslt = pstmt.executeQuery();

            FragVO fragVO;
            while(rslt.next()) {
                fragVO = new FragVO();
                idx = 0;
                fragVO.setFragmentId(rslt.getLong(++idx));
                fragVO.setParentId(rslt.getLong(++idx));
                fragVO.setPageId(rslt.getLong(++idx));
                fragVO.setName(rslt.getString(++idx));
                fragVO.setType(rslt.getString(++idx));
                fragVO.setContentType(rslt.getString(++idx));
                fragVO.setActionMask(rslt.getInt(++idx));
                fragVO.setLayoutRow(rslt.getInt(++idx));
                fragVO.setLayoutColumn(rslt.getInt(++idx));
                fragVO.setLayoutSizes(rslt.getString(++idx));
                // Runs one preference query per fragment on the same connection.
                fragVO.setPrefList(getFragPrefsByFragId(fragVO.getFragmentId(), connCtxt));

                fragList.add(fragVO);
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) log.error("SysopDAO.getFragsByPageId()", e);
            throw new BaseException("mm.error.sql.problem");
        } finally {
            // Only the result set and statement are closed; the connection comes from connCtxt.
            close(rslt);
            close(pstmt);
        }

        return fragList;
    }

    public List getFragPrefsByFragId(long fragId, ConnectionContext connCtxt) throws BaseException
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        StringBuffer sb = new StringBuffer();
        int idx = 0;
        List prefList = new ArrayList();

        try {
            conn = connCtxt.getConnection();

            sb.append("SELECT id, fragment_id, name, value");
            sb.append(" FROM fragment_preference WHERE fragment_id=?");
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setLong(++idx, fragId);
            rslt = pstmt.executeQuery();

            FragPrefVO prefVO;
            while(rslt.next()) {
                prefVO = new FragPrefVO();
                idx = 0;
                prefVO.setId(rslt.getLong(++idx));
                prefVO.setFragmentId(rslt.getLong(++idx));
                prefVO.setName(rslt.getString(++idx));
                prefVO.setValue(rslt.getString(++idx));

                prefList.add(prefVO);
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) log.error("SysopDAO.getFragPrefsByFragId()", e);
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }

        return prefList;
    }

    /**
     * 커뮤니티 화면 디자인 설정
     */
    public List getCmntDecoPrefList(String cmntId, String decoType, ConnectionContext connCtxt) throws BaseException
    {
        if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.getCmntDecoPrefList()");
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        int idx = 0;
        List cmntDecoList = new ArrayList();

        try {
            conn = connCtxt.getConnection();

            pstmt = conn.prepareStatement("SELECT deco_type, name, value, big_value FROM cmnt_deco_pref WHERE cmnt_id=? AND deco_type LIKE ? ORDER BY deco_type");
            idx = 0;
            pstmt.setString(++idx, cmntId);
            // Prefix match: for example, decoType "menu" selects every deco_type that starts with
            // "menu". Rows come back ordered by deco_type.
            pstmt.setString(++idx, decoType + "%");
            rslt = pstmt.executeQuery();

            CmntDecoVO cmntDecoVO;
            while (rslt.next()) {
                cmntDecoVO = new  CmntDecoVO();
                idx = 0;
                cmntDecoVO.setCmntId(cmntId);
                cmntDecoVO.setDecoType(rslt.getString(++idx));
                cmntDecoVO.setName(rslt.getString(++idx));

                cmntDecoVO.setValue(rslt.getString(++idx));
                // big_value is read only when value is empty. In that case idx moves on to the
                // fourth column.
                if (ValidateUtil.isEmpty(cmntDecoVO.getValue())) {
                    cmntDecoVO.setValue(rslt.getString(++idx));
                }

                cmntDecoList.add(cmntDecoVO);
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) log.error("SysopDAO.getCmntDecoPrefList()", e);
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }

        if (log.isInfoEnabled()) log.info("END::SysopDAO.getCmntDecoPrefList()");
        return cmntDecoList;
    }

    /**
     * 커뮤니티 게시판 목록
     */
    public List getCmntBoardList(SysopForm opForm, ConnectionContext connCtxt) throws BaseException
    {
        if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.getCmntBoardList()");
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        StringBuffer sb = new StringBuffer();
        List boardList = new ArrayList();

        try {
            conn = connCtxt.getConnection();


            // Only live menu rows of type 'M' qualify. Their content type must start with '1' and
            // they must have a board, with names in the requested language.
            sb.append("SELECT a.board_id, a.cntt_type, b.menu_nm");
            sb.append(" FROM cmnt_menu a JOIN cmnt_menu_lang b ON b.menu_id=a.menu_id");
            sb.append(" WHERE a.cmnt_id=? AND a.del_flag!='Y' AND b.lang_knd=? AND menu_type='M' AND cntt_type LIKE '1%' AND board_id IS NOT NULL");
            sb.append(" ORDER BY menu_order");
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setString(1, opForm.getCmntId());
            pstmt.setString(2, opForm.getLangKnd());
            rslt = pstmt.executeQuery();

            CodebaseImpl cdVO = null;
            while (rslt.next()) {
                // CodebaseImpl serves as a holder. Code is board_id, tag is cntt_type and name is
                // menu_nm.
                cdVO = new CodebaseImpl();

                cdVO.setCode(rslt.getString(1));
                cdVO.setCodeTag(rslt.getString(2));
                cdVO.setCodeName(rslt.getString(3));

                boardList.add(cdVO);
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) log.error("SysopDAO.getCmntBoardList()", e);
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }

        if (log.isInfoEnabled()) log.info("END::SysopDAO.getCmntBoardList()");
        return boardList;
    }

    /**
     * 금일건수(방문자/가입자/게시글갯수)
     */
    public SysopForm getTodayCnt(SysopForm opForm, ConnectionContext connCtxt) throws BaseException
    {
        if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.getTodayCnt()");
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        StringBuffer sb = new StringBuffer();

        try {
            conn = connCtxt.getConnection();
            sb.append("SELECT COUNT(user_id) FROM cmnt_mmbr");
            sb.append(" WHERE cmnt_id=? AND state_flag='20'");
            // Members with state '20' whose last access falls on the database's current calendar
            // day.
            sb.append(" AND TO_CHAR(last_access, 'YYYYMMDD')=TO_CHAR(").append(sysDateSql).append(", 'YYYYMMDD')");
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setString(1, opForm.getCmntId());
            rslt = pstmt.executeQuery();

            if (rslt.next()) {
                opForm.setTodayVisitCnt(rslt.getInt(1));
            }
            // Each count's result set and statement are closed before the buffer and variables are
            // reused. The finally block closes the last pair.
            rslt.close();
            pstmt.close();
            sb.setLength(0);

            sb.append("SELECT COUNT(user_id) FROM cmnt_mmbr");
            sb.append(" WHERE cmnt_id=?");
            // regType "A" counts only state '20' joins, and "P" or "V" count only state '10'. Any
            // other value counts today's joins in every state.
            if ("A".equals(opForm.getRegType())) {
                sb.append(" AND state_flag='20'");
            } else if ("P".equals(opForm.getRegType()) || "V".equals(opForm.getRegType())) {
                sb.append(" AND state_flag='10'");
            }
            sb.append(" AND TO_CHAR(reg_datim, 'YYYYMMDD')=TO_CHAR(").append(sysDateSql).append(", 'YYYYMMDD')");
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setString(1, opForm.getCmntId());
            rslt = pstmt.executeQuery();
            if (rslt.next()) {
                opForm.setTodayRegCnt(rslt.getInt(1));
            }
            rslt.close();
            pstmt.close();
            sb.setLength(0);

            sb.append("SELECT COUNT( *) FROM bltn_cafe");
            // Boards are found by the community id prefix. For example, cmntId "abc" matches every
            // board_id starting with "abc".
            sb.append(" WHERE board_id LIKE ?");
            sb.append(" AND TO_CHAR(upd_datim,'YYYYMMDD')=TO_CHAR(").append(sysDateSql).append(",'YYYYMMDD')");
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setString(1, opForm.getCmntId()+"%");
            rslt = pstmt.executeQuery();
            if (rslt.next()) {
                opForm.setTodayBltnCnt(rslt.getInt(1));
            }
            rslt.close();
            pstmt.close();
            sb.setLength(0);

            sb.append("SELECT COUNT(*) FROM bltn_cafe_memo");
            sb.append(" WHERE board_id LIKE ?");
            sb.append(" AND TO_CHAR(upd_datim,'YYYYMMDD')=TO_CHAR(").append(sysDateSql).append(",'YYYYMMDD')");
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setString(1, opForm.getCmntId()+"%");
            rslt = pstmt.executeQuery();
            if (rslt.next()) {
                // Memo rows updated today are added to the bulletin count, so the total covers
                // both posts and memos.
                opForm.setTodayBltnCnt(opForm.getTodayBltnCnt() + rslt.getInt(1));
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) log.error("SysopDAO.getTodayCnt()", e);
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }

        if (log.isInfoEnabled()) log.info("END::SysopDAO.getTodayCnt()");
        return opForm;
    }

    /**
     * 게시물 내용
     */
    public BulletinVO getBltnCntt(SysopForm opForm, ConnectionContext connCtxt) throws BaseException
    {
        if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.getBltnCntt()");
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;

        BulletinVO bltnVO = new BulletinVO();
        try {
            conn = connCtxt.getConnection();
            pstmt = conn.prepareStatement("SELECT bltn_cntt FROM bltn_cafe_cntt WHERE board_id=? AND bltn_no=?");
            pstmt.setString(1, opForm.getBoardId());
            pstmt.setString(2, opForm.getBltnNo());
            rslt = pstmt.executeQuery();

            // With no matching row, the returned BulletinVO has no content set.
            if (rslt.next()) {
                bltnVO.setBltnCntt(rslt.getString(1), true);
            }
            rslt.close();
            pstmt.close();
        } catch (Exception e) {
            if (log.isErrorEnabled()) log.error("SysopDAO.getBltnCntt()", e);
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }

        if (log.isInfoEnabled()) log.info("END::SysopDAO.getBltnCntt()");
        return bltnVO;
    }
}
