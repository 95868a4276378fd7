/*
 * Persists and reads cafe communities on a DB2 database (SYSIBM.SYSDUMMY1 and FETCH FIRST ... ROWS
 * ONLY syntax). makeCafe builds a new cafe by copying template rows: the community record, grade
 * principals, boards, menus and link menus. It registers the creator as top member and moves an
 * uploaded image into the cafe's own directory. The other methods read ranked, favourite, recent,
 * searched and "hot" cafe lists, or rewrite a user's favourite list. Every method takes its JDBC
 * connection from the given ConnectionContext and never commits or closes it, so the caller owns
 * the transaction. Unexpected errors are logged and rethrown as
 * BaseException("mm.error.sql.problem").
 */
package com.nortedor.encola.cafe.dao.spi;

import com.nortedor.enboard.dao.AdminDAO;
import com.nortedor.enboard.dao.SecurityDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.servlet.Thumbnailer;
import com.nortedor.enboard.util.FormatUtil;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.enboard.vo.ParamMap;
import com.nortedor.encola.cafe.dao.AbstractHomeDAO;
import com.nortedor.encola.cafe.dao.SysopDAO;
import com.nortedor.encola.cafe.form.HomeForm;
import com.nortedor.encola.common.util.ColaUtil;
import com.nortedor.enview.Enview;
import com.nortedor.enview.codebase.Codebase;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.DAOFactory;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The DAO has no state beyond its logger. getNextKey, close, setCmntMmbr and getCafeUseType are
 * not declared here, so they come from AbstractHomeDAO or its parents.
 */
public class HomeDb2 extends AbstractHomeDAO {

    /**
     * Uses getClass() rather than a literal, so a subclass instance logs under the subclass's
     * name.
     */
    private Log logger = LogFactory.getLog(this.getClass());
    
    /**
     * Tells whether file resolves to a location strictly below dir. Canonical paths resolve "..",
     * "." and symbolic links before comparing, so a name such as "../x.jpg" resolves above dir and
     * gives false. The file equal to dir itself also gives false, because base ends with a
     * separator and the file's path does not.
     */
    private boolean isInsideDir(File dir, File file) throws java.io.IOException {
        String base = dir.getCanonicalPath();
        // The trailing separator stops a sibling with a longer name from matching. Without it,
        // base "/data/CF1" would wrongly accept "/data/CF12/a.jpg" as a prefix match.
        if (!base.endsWith(File.separator))
            base += File.separator;
        return file.getCanonicalPath().startsWith(base);
    }
    
    /**
     * 카페 개설.
     * 
     */
    public String makeCafe(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
        // Creates a cafe and returns its new community id. The steps run in a fixed order because
        // later ones read rows written by earlier ones: grade paths use cmntId, boards need the
        // new category id, and menu rows link to the board ids just created. Whether earlier
        // inserts survive a later failure depends on how the caller handles the connection's
        // transaction.
        if (logger.isInfoEnabled())
            logger.info("BEGIN::HomeDAO.makeCafe()");
            
        Connection conn = null;
        PreparedStatement pstmt = null;
        PreparedStatement insPstmt = null;
        PreparedStatement selPstmt = null;
        PreparedStatement ins2Pstmt = null;
        ResultSet rslt = null;
        ResultSet rslt2 = null;
        StringBuffer sb = new StringBuffer();
        String cmntId = null;
        
        try {
            conn = connCtxt.getConnection();
            
            int idx = 0;
            
            // regType becomes "A" only when openYn is exactly "Y". Any other value, including null
            // or "y", gives "V".
            homeForm.setRegType(("Y".equals(homeForm.getOpenYn()))? "A":"V");
            
            // 커뮤니티 기본 정보 입력.
            sb.setLength(0);
            // INSERT ... SELECT copies most columns from the template row whose cmnt_id is
            // 'CAFE.BASE' and overrides the bound ones. If that template row is absent, no row is
            // inserted and no error is raised. The seven placeholders are bound in order: id, url,
            // openYn, cateId, regType, then updUserId twice.
            sb.append("INSERT INTO community ");
            sb.append("SELECT ?, 0, parent_cmnt_id, ?, cmnt_type, cmnt_state, ?, ?, mmbr_def_grd, mmbr_grd_icon, somo_limit_cnt, cmnt_level,");
            sb.append(" nm_type, ?, ?, max_cpct, used_cpct, 0, 1, 0, SYSDATE, ?, SYSDATE");
            sb.append(" FROM community WHERE cmnt_id='CAFE.BASE'");
            pstmt = conn.prepareStatement(sb.toString());
            
            // The id is "CF" followed by a 17-digit timestamp down to milliseconds, 19 characters
            // in all. It is the prefix of the new board ids and grade paths built below.
            cmntId = "CF"+FormatUtil.getDatimF( new Date(System.currentTimeMillis()), "yyyyMMddHHmmssSSS" );
            idx = 0;
            pstmt.setString(++idx, cmntId);
            pstmt.setString(++idx, homeForm.getCmntUrl());
            pstmt.setString(++idx, homeForm.getOpenYn());
            pstmt.setString(++idx, homeForm.getCateId());
            pstmt.setString(++idx, homeForm.getRegType());
            pstmt.setString(++idx, homeForm.getUpdUserId());
            pstmt.setString(++idx, homeForm.getUpdUserId());
            pstmt.executeUpdate();
            pstmt.close();
            
            // 카페 국가어 정보
            pstmt = conn.prepareStatement("INSERT INTO cmnt_lang (cmnt_id, lang_knd, cmnt_nm, cmnt_intro) VALUES (?,?,?,?)");
            idx = 0;
            pstmt.setString(++idx, cmntId);
            pstmt.setString(++idx, homeForm.getLangKnd());
            pstmt.setString(++idx, homeForm.getCmntNm());
            pstmt.setString(++idx, homeForm.getCmntIntro());
            pstmt.executeUpdate();
            pstmt.close();
            
            // 카페 태그 정보
            pstmt = conn.prepareStatement("INSERT INTO cmnt_tag (tag, cmnt_id) VALUES (?,?)");
            // Tags are split on commas. StringTokenizer skips empty tokens, so "a,,b" inserts "a"
            // and "b", but it keeps surrounding spaces and repeated tags. A null tag string throws
            // NullPointerException, which surfaces as mm.error.sql.problem.
            StringTokenizer stnz = new StringTokenizer(homeForm.getCmntTag(), ",");
            while (stnz.hasMoreTokens()) {
                idx = 0;
                pstmt.setString(++idx, stnz.nextToken());
                pstmt.setString(++idx, cmntId);
                pstmt.executeUpdate();
            }
            pstmt.close();
            
            // 카페 장식 테마 정보
            SysopDAO sysopDAO = (SysopDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Sysop");
            // Copies the decoration rows of the theme community "CAFE.THEME.<themeNm>" onto the
            // new cafe. The Sysop DAO is looked up by name through DAOFactory, on the same
            // connection context.
            sysopDAO.copyCmntDeco2CmntDeco("CAFE.THEME."+homeForm.getThemeNm(), cmntId, connCtxt);
            
            // 카페 장식 정보
            pstmt = conn.prepareStatement("INSERT INTO cmnt_deco (cmnt_id, deco_type, sys_yn) VALUES (?,?,?)");
            idx = 0;
            pstmt.setString(++idx, cmntId);
            pstmt.setString(++idx, "CF1001");
            pstmt.setString(++idx, "N");
            pstmt.executeUpdate();
            pstmt.close();
            
            // 카페 장식 설정 상세 정보
            pstmt = conn.prepareStatement("INSERT INTO cmnt_deco_pref (cmnt_id, deco_type, name, value) VALUES (?,?,?,?)");
            idx = 0;
            pstmt.setString(++idx, cmntId);
            pstmt.setString(++idx, "CF1001");
            pstmt.setString(++idx, "tplImg");
            pstmt.setString(++idx, homeForm.getFileMask());
            pstmt.executeUpdate();
            pstmt.close();

            // 카페 관리자로 등록
            homeForm.setCmntId(cmntId);
            homeForm.setUserId(homeForm.getUpdUserId());
            homeForm.setStateFlag("20");
            homeForm.setMmbrGrd("X");
            homeForm.setAct("ins");

            this.setCmntMmbr(homeForm, connCtxt);
            
            // cmnt_grdup, security_principal 입력

            SecurityDAO ebSecDAO = (SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Security");            
            // Every grade principal inserted below takes this id as its second column, next to its
            // own new key.
            long topGradeId = ebSecDAO.getTopGradeId("CF", connCtxt);
            
            sb.setLength(0);
            sb.append("INSERT INTO security_principal ");
            // The seven placeholders are: new key, topGradeId, grade path twice, the code's name,
            // a "GRADE OF '<id>'" description, and the code's tag2.
            sb.append("SELECT ?,0,?,'g','com.nortedor.enview.security.internalGradePrincipalImpl',0,1,0,?,?,?,'','','',0,?,?,'','',CURRENT TIMESTAMP,CURRENT TIMESTAMP FROM SYSIBM.SYSDUMMY1");
            insPstmt = conn.prepareStatement(sb.toString());
            ins2Pstmt = conn.prepareStatement("INSERT INTO cmnt_grdup SELECT ?,'A',0,0,0 FROM SYSIBM.SYSDUMMY1");
                                                
            // Reads the codes of group "950" under system "CF". One principal is created per code,
            // and some codes also get a cmnt_grdup row.
            List codeList =  (ArrayList)homeForm.getCDBun().getCodes("CF", "950", 1, false);
            
            for(Iterator it=codeList.iterator(); it.hasNext();){
                Codebase cdVO  = (Codebase)it.next();
                
                idx = 0;
                insPstmt.setLong(++idx, this.getNextKey("SECURITY_PRINCIPAL"));
                insPstmt.setLong(++idx, topGradeId);
                // The grade path is "/<cmntId>/<code>". For code "C" this gives "/CF…/C"; the same
                // string is used as grade_cd in cmnt_grdup.
                insPstmt.setString(++idx, "/"+cmntId+"/"+cdVO.getCode());
                insPstmt.setString(++idx, "/"+cmntId+"/"+cdVO.getCode());
                insPstmt.setString(++idx, cdVO.getCodeName());
                insPstmt.setString(++idx, "GRADE OF '"+cmntId+"'");
                insPstmt.setString(++idx, cdVO.getCodeTag2());
                insPstmt.executeUpdate();
                
                // This is a string comparison, inclusive at both ends. Codes "C", "M" and "V"
                // qualify, while "A" and "X" do not. A longer code such as "CA" also passes,
                // because "CA" sorts between "C" and "V".
                if (cdVO.getCode().compareTo("C") >= 0 && cdVO.getCode().compareTo("V") <= 0){ 
                    ins2Pstmt.setString(1, "/"+cmntId+"/"+cdVO.getCode());
                    ins2Pstmt.executeUpdate();
                }
            }
            
            // Removes the cmnt_grdup row with the largest grade_cd among this cafe's paths. Every
            // path shares the "/<cmntId>/" prefix, so the highest code wins. For codes C, M and V,
            // the row "/…/V" is deleted. If no row matched, the subquery yields NULL and nothing
            // is deleted.
            pstmt = conn.prepareStatement("DELETE FROM cmnt_grdup WHERE grade_cd=(SELECT MAX(grade_cd) FROM cmnt_grdup WHERE grade_cd LIKE ?)");
            pstmt.setString(1, "/"+cmntId+"/"+"%");
            pstmt.executeUpdate();
            
            insPstmt.close();
            ins2Pstmt.close();
            pstmt.close();

            // 엔보드 카테고리, 게시판 생성.
            AdminDAO adminDAO = (AdminDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");
            com.nortedor.encola.cafe.dao.SecurityDAO secDAO = (com.nortedor.encola.cafe.dao.SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");           
            ParamMap paramMap = new ParamMap();

            paramMap.putString("act", "ins");
            // Creates the cafe's board category with fixed parent value "5" and the cafe id as its
            // name. setCatebase writes the new id back into paramMap as "newCateId". If it is
            // missing or not numeric, parseLong throws, and the error surfaces as
            // mm.error.sql.problem.
            paramMap.putString("cateId", "5");
            paramMap.putString("langKnd", homeForm.getLangKnd());
            paramMap.putString("updUserId", homeForm.getUpdUserId());
            paramMap.putString("cateNm", cmntId);
            adminDAO.setCatebase(paramMap, connCtxt);
            long newCateId = Long.parseLong((String)paramMap.get("newCateId"));
            
            paramMap.clear();
            // paramMap is cleared and refilled with the settings every boardCreate call shares.
            // The loop below only overwrites the four board-specific keys, so these entries stay
            // in place for each board.
            paramMap.putString("cateId", String.valueOf(newCateId));
            paramMap.putString("langKnd", homeForm.getLangKnd());
            paramMap.putString("uploadPath", homeForm.getUploadPath());
            paramMap.putString("boardSys", "CF");
            paramMap.putString("updUserId", homeForm.getUpdUserId());
            paramMap.putString("gradeFix", cmntId);
            
            // Template boards are named "ENBOARD.BASE.CF.<base>". When the theme has a use type
            // and boards exist under "ENBOARD.BASE.CF.<type>", the prefix becomes
            // "ENBOARD.BASE.CF.<type>." and only those boards are copied. For example, type "10"
            // gives the prefix "ENBOARD.BASE.CF.10.".
            String prefix = "ENBOARD.BASE.CF.";
            String cafeUseType = getCafeUseType("CAFE.THEME."+homeForm.getThemeNm(), connCtxt);
            
            boolean existCafeUseTypeData = false;
            if(!ValidateUtil.isEmpty(cafeUseType)){
                pstmt = conn.prepareStatement("SELECT COUNT(board_id) FROM board WHERE board_id LIKE ?");
                idx = 0;
                pstmt.setString(++idx, prefix+cafeUseType+"%");
                rslt = pstmt.executeQuery();
                if(rslt.next() && rslt.getInt(1) > 0) existCafeUseTypeData = true;
                rslt.close();
                pstmt.close();
            }
            
            if(existCafeUseTypeData)
                prefix += cafeUseType+".";
                
            sb.setLength(0);
            // SUBSTR starts one past the prefix, leaving only the base name. With the 16-character
            // prefix "ENBOARD.BASE.CF.", board "ENBOARD.BASE.CF.NOTICE" gives base_nm "NOTICE",
            // and the new board id becomes cmntId+"NOTICE".
            sb.append("SELECT SUBSTR(a.board_id, "+(prefix.length()+1)+") base_nm, a.board_id, b.board_nm, b.board_ttl");
            sb.append(" FROM board a, board_lang b");
            sb.append(" WHERE a.board_id LIKE ? AND b.board_id=a.board_id");
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setString(1, prefix+"%");
            rslt = pstmt.executeQuery();

            // The join returns one row per board per language in board_lang. A template board with
            // names in two languages therefore produces two boardCreate calls for the same
            // boardId, each with a different name.
            while(rslt.next()){
                paramMap.putString("refBoardId", rslt.getString("board_id"));
                paramMap.putString("boardId", cmntId+rslt.getString("base_nm"));
                paramMap.putString("boardNm", rslt.getString("board_nm"));
                paramMap.putString("boardTtl", rslt.getString("board_ttl"));
                adminDAO.boardCreate(paramMap, connCtxt);
            }
            rslt.close();
            pstmt.close();
            
            // 공개 카페인 경우, 익명 방문자에 대해 읽기 권한 설정.
            if("Y".equals(homeForm.getOpenYn()))
                secDAO.adjustCafeBoardAnonPermission(cmntId, connCtxt);
            
            // 엔보드 관리자/멤버 정보 설정.
            paramMap.clear();
            // Gives the creator grade "X" in the board security records. This matches the member
            // grade set on the form above.
            paramMap.putString("cmd", "ins");
            paramMap.putString("cmntId", cmntId);
            paramMap.putString("userId", homeForm.getUpdUserId());
            paramMap.putString("grade", "X");
            
            secDAO.setSecurityGradeUser(paramMap, connCtxt);

            // 카페 메뉴 및 다국어 정보 등록 
            insPstmt = conn.prepareStatement("INSERT INTO cmnt_menu SELECT ?,?,?,1,0,?,'NNN',?,?,?,?,'N','',NULL FROM SYSIBM.SYSDUMMY1");
            // The language insert writes the menu name into both of the last two columns. selPstmt
            // is reused for each template menu to read that menu's language rows.
            ins2Pstmt = conn.prepareStatement("INSERT INTO cmnt_menu_lang SELECT ?,?,?,? FROM SYSIBM.SYSDUMMY1");
            selPstmt = conn.prepareStatement("SELECT lang_knd, menu_nm FROM cmnt_menu_lang WHERE menu_id=?");
            long menuId;
            
            // CAFE_THEME 별로 다른 메뉴 구조 설정이 필요한 경우를 위한 처리
            existCafeUseTypeData = false;
            // Uses the template menus of "CAFE.BASE.<type>" when that pseudo-community has any.
            // Otherwise the query below reads the menus of "CAFE.BASE".
            if(!ValidateUtil.isEmpty(cafeUseType)){
                pstmt = conn.prepareStatement("SELECT COUNT(menu_id) FROM cmnt_menu WHERE cmnt_id=?");
                pstmt.setString(1, "CAFE.BASE."+cafeUseType);
                rslt = pstmt.executeQuery();
                if(rslt.next() && rslt.getInt(1) > 0) existCafeUseTypeData = true;
                rslt.close();
                pstmt.close();
            }
            
            // 기본 메뉴 설정.
            sb.setLength(0);
            sb.append("SELECT menu_id, menu_kind, menu_order, menu_type, cntt_type, board_id");
            sb.append("  FROM cmnt_menu WHERE cmnt_id=? ORDER BY menu_kind, menu_order");
            pstmt = conn.prepareStatement(sb.toString());
            if(existCafeUseTypeData) pstmt.setString(1, "CAFE.BASE."+cafeUseType);
            else pstmt.setString(1, "CAFE.BASE");
            rslt = pstmt.executeQuery();
            
            // Each template menu is copied under a new key. Rows arrive ordered by kind, then
            // order, so keys are handed out in that sequence.
            while (rslt.next()) {
                idx = 0;
                menuId = this.getNextKey("CMNT_MENU");
                insPstmt.setLong(++idx, menuId);
                insPstmt.setString(++idx, cmntId);
                insPstmt.setString(++idx, rslt.getString("menu_kind"));
                insPstmt.setInt(++idx, rslt.getInt("menu_order"));
                insPstmt.setString(++idx, rslt.getString("menu_type"));
                insPstmt.setString(++idx, rslt.getString("cntt_type"));
                // Content types starting with "1" or "9" link to a board. The link is cmntId plus
                // the template's board_id, so "NOTICE" becomes "CF…NOTICE", matching the boards
                // created above when board_id equals the base name. A null or empty cntt_type
                // makes substring throw, which surfaces as mm.error.sql.problem.
                if ("1".equals(rslt.getString("cntt_type").substring(0, 1))
                        || "9".equals(rslt.getString("cntt_type").substring(0, 1)))
                    insPstmt.setString(++idx, cmntId + rslt.getString("board_id"));
                else
                    insPstmt.setString(++idx, "");
                insPstmt.setString(++idx, "");
                insPstmt.executeUpdate();
                
                // Reads language rows by the template's old menu_id and writes them under the new
                // menuId, so each copied menu keeps every language name of its template.
                selPstmt.setInt(1, rslt.getInt("menu_id"));
                rslt2 = selPstmt.executeQuery();
                
                while (rslt2.next()) {
                    idx = 0;
                    ins2Pstmt.setLong(++idx, menuId);
                    ins2Pstmt.setString(++idx, rslt2.getString("lang_knd"));
                    ins2Pstmt.setString(++idx, rslt2.getString("menu_nm"));
                    ins2Pstmt.setString(++idx, rslt2.getString("menu_nm"));
                    ins2Pstmt.executeUpdate();
                }
                rslt2.close();
            }
            rslt.close();
            selPstmt.close();
            pstmt.close();
            
            // 연결 메뉴 설정.
            existCafeUseTypeData = false;
            if(!ValidateUtil.isEmpty(cafeUseType)){
                // Link menus come from codebase entries under system "CO" whose code starts with
                // "2" or "8", excluding "20". The theme's use type is used as code_id when it has
                // such entries; otherwise the fixed group "909" is used.
                pstmt = conn.prepareStatement("SELECT COUNT(system_code) FROM codebase WHERE system_code='CO' AND code_id=? AND (code LIKE '2%' OR code LIKE '8%') AND code!='20'");
                pstmt.setString(1, cafeUseType);
                rslt = pstmt.executeQuery();
                if(rslt.next() && rslt.getInt(1) > 0) existCafeUseTypeData = true;
                rslt.close();
                pstmt.close();
            }

            sb.setLength(0);
            sb.append("SELECT code, lang_knd, code_tag1, code_name, remark");
            sb.append(" FROM codebase WHERE system_code='CO' AND code_id=?");
            sb.append(" AND (code LIKE '2%' OR code LIKE '8%') AND code!='20'");
            sb.append(" ORDER BY lang_knd, code_tag1");
            pstmt = conn.prepareStatement(sb.toString());
            if(existCafeUseTypeData) pstmt.setString(1, cafeUseType);
            else pstmt.setString(1, "909");
            rslt = pstmt.executeQuery();

            while (rslt.next()) {
                menuId = 0;
                String langKnd = "";
                
                if (!langKnd.equals(rslt.getString("lang_knd"))) {
                    langKnd = rslt.getString("lang_knd");
                    idx = 0;
                    menuId = this.getNextKey("CMNT_MENU");
                    // A link menu row gets kind "M" and type "M", its order from code_tag1 (read
                    // as an int), the code in the content-type slot, no board, and the remark in
                    // the final column.
                    insPstmt.setLong(++idx, menuId);
                    insPstmt.setString(++idx, cmntId);
                    insPstmt.setString(++idx, "M");
                    insPstmt.setInt(++idx, rslt.getInt("code_tag1"));
                    insPstmt.setString(++idx, "M");
                    insPstmt.setString(++idx, rslt.getString("code"));
                    insPstmt.setString(++idx, "");
                    insPstmt.setString(++idx, rslt.getString("remark"));
                    insPstmt.executeUpdate();
                    
                    // 권한 관리에 사용할 연결 메뉴 기록
                    paramMap.clear();
                    paramMap.putString("gradeFix", cmntId);
                    paramMap.putString("menuId", String.valueOf(menuId));
                    paramMap.putString("menuNm", rslt.getString("remark"));
                    secDAO.setPmsnCafeLinkMenu(paramMap, connCtxt);
                }
                // 연결 메뉴 다국어
                idx = 0;
                // Adds the language-specific name from code_name, stored in both name columns,
                // under the menuId set for this row.
                ins2Pstmt.setLong(++idx, menuId);
                ins2Pstmt.setString(++idx, rslt.getString("lang_knd"));
                ins2Pstmt.setString(++idx, rslt.getString("code_name"));
                ins2Pstmt.setString(++idx, rslt.getString("code_name"));
                ins2Pstmt.executeUpdate();
            }
            rslt.close();
            ins2Pstmt.close();
            insPstmt.close();
            pstmt.close();
            
            // mkdir creates only the last directory level, and its result is not checked. An
            // existing directory is left as it is.
            String cafeDirPath = ColaUtil.getCafeEachFullPath(homeForm.getRealPath(), cmntId);
            File cafeDir = new File(cafeDirPath);
            cafeDir.mkdir();
            
            // The image step runs only when both the real path and the file mask are non-empty.
            // Otherwise the cafe is created without moving any image.
            if(!ValidateUtil.isEmpty(homeForm.getRealPath()) && !ValidateUtil.isEmpty(homeForm.getFileMask())) {
                String imgFilePath = (cafeDirPath+System.getProperty("file.separator")+homeForm.getFileMask());
                File imgFile = new File(imgFilePath);
                
                // The uploaded image waits in the "imsi" directory, built with the same path
                // helper as the cafe directories and given a cafe id of "imsi".
                String tmpFilePath = ColaUtil.getCafeEachFullPath(homeForm.getRealPath(),"imsi"+System.getProperty("file.separator")+homeForm.getFileMask());
                File tmpFile = new File(tmpFilePath);
                File tmpDir = new File(ColaUtil.getCafeEachFullPath(homeForm.getRealPath(), "imsi"));
                
                // The thumbnail sits beside the image and is named "T" plus the file mask. For
                // example, "logo.jpg" gives "Tlogo.jpg".
                String thumbFilePath = cafeDirPath+System.getProperty("file.separator")+"T"+homeForm.getFileMask();
                
                // All three paths are checked before anything is moved. A mask that resolves
                // outside the cafe directory or the temp directory, such as "../x.jpg", fails the
                // check and raises the same error as a missing image.
                if (!isInsideDir(cafeDir, imgFile) || !isInsideDir(cafeDir, new File(thumbFilePath)) || !isInsideDir(tmpDir, tmpFile))
                    throw new BaseException("cf.error.not.exist.cmnt.img");
                
                // The temporary file is moved with renameTo, not copied, so it leaves the imsi
                // directory.
                if (tmpFile.exists())
                    tmpFile.renameTo(imgFile);
                else
                    throw new BaseException("cf.error.not.exist.cmnt.img");
                
                // Builds the thumbnail from the moved image using the fixed sizes 108 and 64.
                Thumbnailer thumbnailer = new Thumbnailer(imgFilePath, thumbFilePath, 108, 64);
                thumbnailer.createThumbnail();
            }
            
        } catch (BaseException be) {
            if (logger.isErrorEnabled())
                logger.error("HomeDAO.makeCafe()", be);
            
            // A BaseException is rethrown unchanged so its specific key, such as
            // cf.error.not.exist.cmnt.img, reaches the caller. Every other exception is reduced to
            // the generic SQL error below.
            throw be;
        } catch (Exception e) {
            if (logger.isErrorEnabled())
                logger.error("HomeDAO.makeCafe()", e);
            
            throw new BaseException("mm.error.sql.problem");
        } finally {
            // Closes whatever statements and result sets are still open when a step fails. Objects
            // already closed in the try block are passed to close again.
            close(rslt2);
            close(insPstmt);
            close(selPstmt);
            close(ins2Pstmt);
            close(rslt);
            close(pstmt);
        }

        if (logger.isInfoEnabled())
            logger.info("END::HomeDAO.makeCafe()");
        
        return cmntId;
    }

    /**
     * 인기 클럽/채널 정보.
     * 
     */
    public List getTopCafeList(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {

        // Returns up to N open cafes (state '11', cmnt_type 'CF') ranked by one total. cmd "hit",
        // "mile" or "mmbr" picks the column and the configuration key holding N; any other cmd
        // runs no query and returns an empty list. Each element is a HashMap with "cmntUrl", the
        // total under "hitTot", "mileTot" or "mmbrTot" as a String, and "cmntNm".
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        StringBuffer sb = new StringBuffer();
        List cafeList = new ArrayList();

        try {
            conn = connCtxt.getConnection();
            String cmd = homeForm.getCmd();

            if ("hit".equals(cmd)) {
                sb.append("SELECT a.cmnt_url, a.hit_tot, b.cmnt_nm");
                sb.append(" FROM community a LEFT OUTER JOIN cmnt_lang b ON b.cmnt_id=a.cmnt_id");
                // The lang_knd test sits in WHERE, not in the ON clause. A community with no
                // cmnt_lang row in the requested language is therefore dropped despite the outer
                // join. Cafes with a zero total are excluded.
                sb.append(" WHERE a.cmnt_type='CF' AND a.cmnt_state='11' AND a.hit_tot>0 AND b.lang_knd=?");
                sb.append(" AND a.open_yn='Y'");
                sb.append(" ORDER BY a.hit_tot DESC");
                // The row limit is an int read from configuration and concatenated into the SQL.
                // It cannot be bound as a parameter in this clause.
                sb.append(" FETCH FIRST " + Enview.getConfiguration().getInt("cafe.top.hit.list.size") + " ROWS ONLY");
                
                pstmt = conn.prepareStatement(sb.toString());
                pstmt.setString(1, homeForm.getLangKnd());
                rslt = pstmt.executeQuery();
                
                while (rslt.next()) {
                    HashMap cmntMap = new HashMap();
                    cmntMap.put("cmntUrl", rslt.getString(1));
                    cmntMap.put("hitTot", rslt.getString(2));
                    cmntMap.put("cmntNm", rslt.getString(3));
                    cafeList.add(cmntMap);
                }
                
            } else if ("mile".equals(cmd)) {
                sb.append("SELECT a.cmnt_url, a.mile_tot, b.cmnt_nm");
                sb.append(" FROM community a LEFT OUTER JOIN cmnt_lang b ON b.cmnt_id=a.cmnt_id");
                sb.append(" WHERE a.cmnt_type='CF' AND a.cmnt_state='11' AND a.mile_tot>0 AND b.lang_knd=?");
                sb.append(" AND a.open_yn='Y'");
                sb.append(" ORDER BY a.mile_tot DESC");
                sb.append(" FETCH FIRST " + Enview.getConfiguration().getInt("cafe.top.mile.list.size") + " ROWS ONLY");
                
                pstmt = conn.prepareStatement(sb.toString());
                pstmt.setString(1, homeForm.getLangKnd());
                rslt = pstmt.executeQuery();
                
                while (rslt.next()) {
                    HashMap cmntMap = new HashMap();
                    cmntMap.put("cmntUrl", rslt.getString(1));
                    cmntMap.put("mileTot", rslt.getString(2));
                    cmntMap.put("cmntNm", rslt.getString(3));
                    cafeList.add(cmntMap);
                }
                
            } else if ("mmbr".equals(cmd)) {
                sb.append("SELECT a.cmnt_url, a.mmbr_tot, b.cmnt_nm");
                sb.append(" FROM community a LEFT OUTER JOIN cmnt_lang b ON b.cmnt_id=a.cmnt_id");
                sb.append(" WHERE a.cmnt_type='CF' AND a.cmnt_state='11' AND a.mmbr_tot>0 AND b.lang_knd=?");
                sb.append(" AND a.open_yn='Y'");
                sb.append(" ORDER BY a.mmbr_tot DESC");
                sb.append(" FETCH FIRST " + Enview.getConfiguration().getInt("cafe.top.mmbr.list.size") + " ROWS ONLY");
                
                pstmt = conn.prepareStatement(sb.toString());
                pstmt.setString(1, homeForm.getLangKnd());
                rslt = pstmt.executeQuery();
                
                while (rslt.next()) {
                    HashMap cmntMap = new HashMap();
                    cmntMap.put("cmntUrl", rslt.getString(1));
                    cmntMap.put("mmbrTot", rslt.getString(2));
                    cmntMap.put("cmntNm", rslt.getString(3));
                    cafeList.add(cmntMap);
                }
            }

        } catch (Exception e) {
            if (logger.isErrorEnabled())
                logger.error("HomeDAO.getTopCafeList()", e);

            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }

        return cafeList;
    }

    /**
     * 추천/선호/최근방문 카페.
     * 
     */
    public List getFavorCafeList(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {

        // Returns cafe ids for cmd "rcmd" or "favor" as a List of Strings. For "rcnt" it returns
        // HashMaps with "cmntId" and "accessDatim" (a Timestamp), so callers must read the
        // elements according to the cmd they passed. Any other cmd returns an empty list.
        if (logger.isInfoEnabled())
            logger.info("BEGIN::HomeDAO.getFavorCafeList()");
        
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        StringBuffer sb = new StringBuffer();
        List cafeList = new ArrayList();

        try {
            conn = connCtxt.getConnection();
            String cmd = homeForm.getCmd();

            if ("rcmd".equals(cmd)) {
                sb.append("SELECT cmnt_id FROM cmnt_favor");
                // Recommendations are the favourites of type '10' owned by the fixed user 'admin',
                // in favor_order. The form's user id is not used in this branch.
                sb.append(" WHERE user_id='admin' AND favor_type='10'");
                sb.append(" ORDER BY favor_order");
                sb.append(" FETCH FIRST " + Enview.getConfiguration().getInt("cafe.rcmd.list.size") + " ROWS ONLY");
                
                pstmt = conn.prepareStatement(sb.toString());
                rslt = pstmt.executeQuery();
                
                while (rslt.next()) {
                    String cmntId = rslt.getString(1);
                    cafeList.add(cmntId);
                }
                
            } else if ("favor".equals(cmd)) {
                sb.append("SELECT cmnt_id FROM cmnt_favor");
                // A user's own favourites are type '20' rows in the order set by setFavorCafe.
                // This branch has no row limit.
                sb.append(" WHERE user_id=? AND favor_type='20'");
                sb.append(" ORDER BY favor_order");
                
                pstmt = conn.prepareStatement(sb.toString());
                pstmt.setString(1, homeForm.getUserId());
                rslt = pstmt.executeQuery();
                
                while (rslt.next()) {
                    String cmntId = rslt.getString(1);
                    cafeList.add(cmntId);
                }
                
            } else if ("rcnt".equals(cmd)) {
                // Recent visits are type '30' rows, newest access first, capped by
                // cafe.rcnt.list.size.
                sb.append("SELECT cmnt_id, access_datim FROM cmnt_favor");
                sb.append(" WHERE user_id=? AND favor_type='30'");
                sb.append(" ORDER BY access_datim DESC");
                sb.append(" FETCH FIRST " + Enview.getConfiguration().getInt("cafe.rcnt.list.size") + " ROWS ONLY");
                
                pstmt = conn.prepareStatement(sb.toString());
                pstmt.setString(1, homeForm.getUserId());
                rslt = pstmt.executeQuery();
                
                while (rslt.next()) {
                    HashMap rsltMap = new HashMap();
                    rsltMap.put("cmntId", rslt.getString(1));
                    rsltMap.put("accessDatim", rslt.getTimestamp(2));
                    cafeList.add(rsltMap);
                }
            }

        } catch (Exception e) {
            if (logger.isErrorEnabled())
                logger.error("HomeDAO.getFavorCafeList()", e);

            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }

        if (logger.isInfoEnabled())
            logger.info("END::HomeDAO.getFavorCafeList()");
        
        return cafeList;
    }

    /**
     * 통합 검색 결과 카페.
     * 
     */
    public List getSrchCafeList(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
        // Returns one page of cafe ids matching the search, and sets totalSize and totalPage on
        // homeForm. srchType "bltn" skips everything and returns an empty list without touching
        // the totals. Any type other than nm, tag, url or bltn leaves fsb empty, so the count
        // query has no FROM clause; the database rejects it and mm.error.sql.problem is thrown.
        if (logger.isInfoEnabled())
            logger.info("BEGIN::HomeDAO.getSrchCafeList()");
            
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        StringBuffer fsb = new StringBuffer();
        StringBuffer sb = new StringBuffer();
        List cafeList = new ArrayList();
        // from 절에 바인딩할 검색 파라미터
        List srchParams = new ArrayList();

        try {
            conn = connCtxt.getConnection();
            
            // The shared FROM/WHERE fragment in fsb and its parameters in srchParams are used by
            // both the count query and the page query. The placeholders therefore bind in the same
            // order for each.
            if(!"bltn".equals(homeForm.getSrchType())){

                // from 절 설정.
                if ("nm".equals(homeForm.getSrchType())) {
                    fsb.append(" FROM community t1");
                    fsb.append(" WHERE t1.cmnt_id != 'CAFE.BASE'");
                    // Matches a cafe when its name in the requested language contains srchKey
                    // anywhere. The key is wrapped in "%". Any "%" or "_" inside the key still
                    // acts as a LIKE wildcard.
                    fsb.append(" AND EXISTS (SELECT t2.cmnt_id FROM cmnt_lang t2 WHERE t2.cmnt_id=t1.cmnt_id AND t2.lang_knd=? AND t2.cmnt_nm LIKE ?)");
                    srchParams.add(homeForm.getLangKnd());
                    srchParams.add("%"+homeForm.getSrchKey()+"%");
                } else if ("tag".equals(homeForm.getSrchType())) {
                    fsb.append(" FROM community t1");
                    fsb.append(" WHERE t1.cmnt_id != 'CAFE.BASE'");
                    fsb.append(" AND EXISTS (SELECT t2.cmnt_id FROM cmnt_tag t2 WHERE t2.cmnt_id=t1.cmnt_id AND t2.tag LIKE ?)");
                    srchParams.add("%"+homeForm.getSrchKey()+"%");
                } else if ("url".equals(homeForm.getSrchType())) {
                    fsb.append(" FROM community t1");
                    fsb.append(" WHERE t1.cmnt_id != 'CAFE.BASE'");
                    fsb.append(" AND t1.cmnt_url LIKE ?");
                    srchParams.add("%"+homeForm.getSrchKey()+"%");
                }

                // 카운트 조회
                pstmt = conn.prepareStatement("SELECT COUNT(t1.cmnt_id)" + fsb.toString());
                for (int i = 0; i < srchParams.size(); i++)
                    pstmt.setString(i + 1, (String)srchParams.get(i));
                rslt = pstmt.executeQuery();
    
                if (rslt.next()) {
                    // If the count query returns no row, totalSize keeps whatever value the form
                    // already held.
                    homeForm.setTotalSize(rslt.getInt(1));
                }
                rslt.close();
                pstmt.close();
    
                // order by 절 설정
                String indexStr = "";
                // An unknown or missing srchSort leaves indexStr empty, giving ROW_NUMBER()
                // OVER().
                if ("hit".equals(homeForm.getSrchSort())) {
                    indexStr = "ORDER BY t1.hit_tot DESC";
                } else if ("mile".equals(homeForm.getSrchSort())) {
                    indexStr = "ORDER BY t1.mile_tot DESC";
                } else if ("mmbr".equals(homeForm.getSrchSort())) {
                    indexStr = "ORDER BY t1.mmbr_tot DESC";
                } else if ("reg".equals(homeForm.getSrchSort())) {
                    indexStr = "ORDER BY t1.reg_datim DESC";
                }
    
                // 페이징
                int srnum = 0;
                int ernum = 0;
    
                // Zero page number or page size defaults to page 1 and 10 rows. Both defaults are
                // written back into the form.
                if (homeForm.getPageNo() == 0)
                    homeForm.setPageNo(1);
                if (homeForm.getPageSize() == 0)
                    homeForm.setPageSize(10);
    
                // 시작레코드
                srnum = (homeForm.getPageNo() == 1) ? 1 : (homeForm.getPageNo() * homeForm.getPageSize()) - homeForm.getPageSize() + 1;
                // 마지막레코드
                ernum = srnum + homeForm.getPageSize() - 1;
                // 전체페이지수
                int remain = homeForm.getTotalSize() % homeForm.getPageSize();
                // Rounds the page count up. Total 45 with size 10 leaves remain 5, giving 4+1=5
                // pages; total 40 gives exactly 4.
                homeForm.setTotalPage((remain == 0) ? (homeForm.getTotalSize() / homeForm.getPageSize()) : (homeForm.getTotalSize() / homeForm.getPageSize()) + 1);
                
                // 목록 조회 쿼리
                sb.append("SELECT r1.cmnt_id FROM");
                // The inner query numbers rows in sort order and fetches only the first ernum
                // rows. The outer filter then keeps rows srnum through ernum, so page 3 fetches 30
                // rows and returns rows 21–30. Only the integers srnum and ernum are concatenated;
                // user text is still bound through srchParams.
                sb.append(" ( SELECT ROW_NUMBER() OVER("+indexStr+") AS rnum, t1.cmnt_id "+fsb.toString()+" FETCH FIRST "+ernum+" ROWS ONLY) r1");
                sb.append(" WHERE r1.rnum between "+srnum+" AND "+ernum);
                pstmt = conn.prepareStatement(sb.toString());
                for (int i = 0; i < srchParams.size(); i++)
                    pstmt.setString(i + 1, (String)srchParams.get(i));
                rslt = pstmt.executeQuery();

                while(rslt.next()) cafeList.add(rslt.getString("cmnt_id"));
            }

        } catch (Exception e) {
            if (logger.isErrorEnabled())
                logger.error("HomeDAO.getSrchCafeList()", e);

            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }

        if (logger.isInfoEnabled())
            logger.info("END::HomeDAO.getSrchCafeList()");

        return cafeList;
    }
 
    /**
     * 선호카페 등록.
     * 
     */
    public void setFavorCafe(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
        // Makes the comma-separated list in homeForm.getCmntId() the user's complete type '20'
        // favourite list, with position as favor_order. Each listed cafe is updated if already
        // present or inserted if not. Favourites not in the list are then deleted. An empty id
        // list throws cf.error.favorMng.request.fail before any database access.
        if (logger.isInfoEnabled())
            logger.info("BEGIN::HomeDAO.setFavorCafe()");
            
        Connection conn = null;
        PreparedStatement selPstmt = null;
        PreparedStatement insPstmt = null;
        PreparedStatement updPstmt = null;
        PreparedStatement delPstmt = null;
        ResultSet rslt = null;
        String cmntIdInStr = "";

        try {
            if(ValidateUtil.isEmpty(homeForm.getCmntId()))
                throw new BaseException("cf.error.favorMng.request.fail");
            
            conn = connCtxt.getConnection();
            
            selPstmt = conn.prepareStatement("SELECT COUNT(user_id) FROM cmnt_favor WHERE user_id=? AND favor_type='20' AND cmnt_id=?");
            // The positional INSERT relies on the table's column order: user id, type '20', cafe
            // id, order, then SYSDATE.
            insPstmt = conn.prepareStatement("INSERT INTO cmnt_favor SELECT ?,'20',?,?,SYSDATE FROM SYSIBM.SYSDUMMY1");
            updPstmt = conn.prepareStatement("UPDATE cmnt_favor SET favor_order=? WHERE user_id=? AND favor_type='20' AND cmnt_id=?");
            
            String[] cmntIds = homeForm.getCmntId().split(",");   
            for(int i=0; i<cmntIds.length; i++){
                boolean exist = false;
                
                // Builds one "?" per id for the NOT IN list. For "A,B" it grows to ",?,?", and the
                // leading comma is cut off below.
                cmntIdInStr += ",?";
                
                selPstmt.setString(1, homeForm.getUserId());
                selPstmt.setString(2, cmntIds[i]);
                rslt = selPstmt.executeQuery();
                // Existence is checked on the same connection before each write. With a repeated
                // id such as "A,A", the second pass finds the row inserted by the first and
                // updates its order to 2.
                if(rslt.next() && rslt.getInt(1) > 0) exist = true;
                
                if(exist){
                    // favor_order is the 1-based position in the submitted list. "C,A" gives C
                    // order 1 and A order 2, whether each row is new or already existed.
                    updPstmt.setInt(1, i+1);
                    updPstmt.setString(2, homeForm.getUserId());
                    updPstmt.setString(3, cmntIds[i]);
                    updPstmt.executeUpdate();
                } else {
                    insPstmt.setString(1, homeForm.getUserId());
                    insPstmt.setString(2, cmntIds[i]);
                    insPstmt.setInt(3, i+1);
                    insPstmt.executeUpdate();
                }

                // The result set is closed on each pass because selPstmt is re-executed for the
                // next id.
                rslt.close();
            }
            cmntIdInStr = cmntIdInStr.substring(1);
            
            // 목록에 없는 선호카페 삭제 처리.
            delPstmt = conn.prepareStatement("DELETE FROM cmnt_favor WHERE user_id=? AND favor_type='20' AND cmnt_id NOT IN ("+cmntIdInStr+")");
            delPstmt.setString(1, homeForm.getUserId());
            for(int i=0; i<cmntIds.length; i++)
                delPstmt.setString(i+2, cmntIds[i]);
            delPstmt.executeUpdate();
        } catch (BaseException be) {
            if (logger.isErrorEnabled())
                logger.error("HomeDAO.setFavorCafe()", be);
            
            throw be;
        } catch (Exception e) {
            if (logger.isErrorEnabled())
                logger.error("HomeDAO.setFavorCafe()", e);
            
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(selPstmt);
            close(updPstmt);
            close(insPstmt);
            close(delPstmt);
        }
        
        if (logger.isInfoEnabled())
            logger.info("END::HomeDAO.setFavorCafe()");
    }

    /**
     * HOT 이슈 태그정보.
     * 
     */
    public List getHotIssueList(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
        // Returns the top tags as Strings, ranked by the sum of hit_tot over all cafes carrying
        // each tag in states '11', '13', '14' or '15'. The form argument is not read. The limit is
        // read as a String from cafe.hot.issue.size and concatenated into the SQL.
        if (logger.isDebugEnabled())
            logger.debug("BEGIN::HomeDAO.getHotIssueList()");
            
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        StringBuffer sb = new StringBuffer();
        List issueList = new ArrayList();

        try {
            conn = connCtxt.getConnection();

            sb.append("SELECT tag, SUM(hit_tot) hits FROM");
            // The join yields one row per tag per cafe. A tag used by three cafes therefore scores
            // the sum of those three cafes' hits.
            sb.append(" ( SELECT a.tag, b.hit_tot FROM cmnt_tag a JOIN community b ON b.cmnt_id=a.cmnt_id WHERE b.cmnt_type='CF' AND b.cmnt_state IN ('11','13','14','15'))");
            sb.append(" GROUP BY tag ORDER BY hits DESC FETCH FIRST "+Enview.getConfiguration().getString("cafe.hot.issue.size")+" ROWS ONLY");
            pstmt = conn.prepareStatement(sb.toString());
            rslt = pstmt.executeQuery();
            while (rslt.next()) {
                String issue = rslt.getString(1);
                issueList.add(issue);
            }
        } catch (Exception e) {
            if (logger.isErrorEnabled())
                logger.error("HomeDAO.getHotIssueList()", e);

            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }
        
        if (logger.isDebugEnabled())
            logger.debug("END::HomeDAO.getHotIssueList()");

        return issueList;
    }
    
    /**
     * HOT 카테고리 정보.
     * 
     */
    public List getHotCateList(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
        // Returns the top category ids as Strings, ranked by the summed hit_tot of cafes in those
        // categories. Only catebase rows with cate_kind 'C' and cafes in states '11', '13', '14'
        // or '15' count. The limit comes from cafe.hot.cate.size as a String concatenated into the
        // SQL.
        if (logger.isDebugEnabled())
            logger.debug("BEGIN::HomeDAO.getHotCateList()");
            
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        StringBuffer sb = new StringBuffer();
        List idList = new ArrayList();

        try {
            conn = connCtxt.getConnection();

            sb.append("SELECT cate_id, SUM(hit_tot) hits FROM");
            sb.append(" ( SELECT a.cate_id, b.hit_tot FROM catebase a JOIN community b ON b.cate_id=a.cate_id WHERE a.cate_kind='C' AND b.cmnt_type='CF' AND b.cmnt_state IN ('11','13','14','15'))");
            sb.append(" GROUP BY cate_id ORDER BY hits DESC FETCH FIRST "+Enview.getConfiguration().getString("cafe.hot.cate.size")+" ROWS ONLY");
            pstmt = conn.prepareStatement(sb.toString());
            rslt = pstmt.executeQuery();
            while (rslt.next()) {
                String cateId = rslt.getString(1);
                idList.add(cateId);
            }
        } catch (Exception e) {
            if (logger.isErrorEnabled())
                logger.error("HomeDAO.getHotIssueList()", e);

            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }
        
        if (logger.isDebugEnabled())
            logger.debug("END::HomeDAO.getHotIssueList()");

        return idList;
    }

 }
