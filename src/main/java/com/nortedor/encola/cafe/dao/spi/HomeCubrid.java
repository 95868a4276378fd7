/*
 * Data-access implementation for cafe communities on a CUBRID database, where every method takes
 * its JDBC connection from the supplied ConnectionContext and never commits or rolls back itself.
 * The largest path, makeCafe, builds a new cafe by cloning template rows from the "CAFE.BASE"
 * community, theme decorations, grade codes, boards and menus, then moves an uploaded home image
 * into the cafe's own directory. It calls setCmntMmbr and getCafeUseType from this class and other
 * DAOs obtained from DAOFactory, so all its writes share one connection. The remaining methods
 * handle membership, favourite lists, searches with paging, ranking lists and decoration
 * preference lookups. SQL failures are logged and rethrown as
 * BaseException("mm.error.sql.problem"), while a BaseException raised on purpose keeps its own
 * message key.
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
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HomeCubrid extends AbstractHomeDAO {

	/**
	 * Logger is named after the runtime class, so any subclass logs under its own name.
	 */
	private Log logger = LogFactory.getLog(this.getClass());

	/**
	 * Resolves both paths canonically, which removes "..", "." and symbolic links, before
	 * comparing them, so a file name such as "../x.jpg" is judged by where it really points.
	 */
	private boolean isInsideDir(File dir, File file) throws java.io.IOException {
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// A separator is appended before the prefix test so that "/data/cafe1" does not count as
		// containing "/data/cafe10/a.jpg". With it, only paths that start with "/data/cafe1/"
		// pass.
		return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
	}
	
	/**
	 * Creates a cafe and returns its new community id. The steps run in a fixed order because
	 * later ones read what earlier ones wrote: the community row must exist before members,
	 * grades, boards and menus refer to its id, and boards must be created before menus point at
	 * them. Any failure part way leaves earlier writes in place on the shared connection.
	 */
	@Override
	public String makeCafe(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		if(logger.isInfoEnabled()) {
			logger.info("BEGIN::HomeDAO.makeCafe()");
		}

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
			// The registration type follows the open flag: an openYn of "Y" gives "A", and any
			// other value, including null, gives "V".
			homeForm.setRegType(("Y".equals(homeForm.getOpenYn())?"A":"V"));
			
	        sb.setLength(0);
	        // INSERT ... SELECT copies the template community row "CAFE.BASE" and overrides only
	        // the bound columns, so the select list must stay in the exact column order of the
	        // community table. If the template row is missing, no row is inserted and no error is
	        // raised here.
	        sb.append("INSERT INTO community ");
	        sb.append("SELECT ?, parent_cmnt_id, ?, cmnt_type, cmnt_state, ?, ?, mmbr_def_grd, mmbr_grd_icon, somo_limit_cnt, cmnt_level,");
	        sb.append(" nm_type, ?, ?, max_cpct, used_cpct, 0, 1, 0, SYS_DATETIME, ?, SYS_DATETIME");
	        sb.append(" FROM community WHERE cmnt_id='CAFE.BASE'");
	        
			pstmt = conn.prepareStatement(sb.toString());
			
			// The id is "CF" followed by the current time formatted to the millisecond, giving 17
			// digits after the prefix, so two cafes get distinct ids only if they are created in
			// different milliseconds.
			cmntId = "CF" + FormatUtil.getDatimF(new Date(System.currentTimeMillis()), "yyyyMMddHHmmssSSS");
			idx = 0;
			pstmt.setString(++idx, cmntId);
			pstmt.setString(++idx, homeForm.getCmntUrl());
			pstmt.setString(++idx, homeForm.getOpenYn());
			pstmt.setString(++idx, homeForm.getRegType());
			pstmt.setString(++idx, homeForm.getCateId());
			pstmt.setString(++idx, homeForm.getUpdUserId());
			pstmt.setString(++idx, homeForm.getUpdUserId());
			pstmt.executeUpdate();
			pstmt.close();
			
			pstmt = conn.prepareStatement("INSERT INTO cmnt_lang (cmnt_id, lang_knd, cmnt_nm, cmnt_intro) VALUES (?,?,?,?)");
			idx = 0;
			pstmt.setString(++idx, cmntId);
			pstmt.setString(++idx, homeForm.getLangKnd());
			pstmt.setString(++idx, homeForm.getCmntNm());
			pstmt.setString(++idx, homeForm.getCmntIntro());
			pstmt.executeUpdate();
			pstmt.close();

			pstmt = conn.prepareStatement("INSERT INTO cmnt_tag (tag, cmnt_id) VALUES (?,?)");
			// Tags arrive as one comma-separated string; StringTokenizer skips empty tokens, so
			// "a,,b" inserts two tag rows. Surrounding spaces are kept as part of each tag.
			StringTokenizer stnz = new StringTokenizer(homeForm.getCmntTag(), ",");
			while(stnz.hasMoreTokens()) {
				idx = 0;
				pstmt.setString(++idx, stnz.nextToken());
				pstmt.setString(++idx, cmntId);
				pstmt.executeUpdate();
			}
			pstmt.close();

			SysopDAO sysopDAO = (SysopDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Sysop");
			// Copies the decoration rows of the chosen theme community ("CAFE.THEME." plus the
			// theme name) onto the new cafe before the cafe-specific CF1001 decoration is added.
			sysopDAO.copyCmntDeco2CmntDeco("CAFE.THEME." + homeForm.getThemeNm(), 
					cmntId, connCtxt);
			
			pstmt = conn.prepareStatement("INSERT INTO cmnt_deco (cmnt_id, deco_type, sys_yn) VALUES (?,?,?)");
			idx = 0;
			pstmt.setString(++idx, cmntId);
			pstmt.setString(++idx, "CF1001");
			pstmt.setString(++idx, "N");
			pstmt.executeUpdate();
			pstmt.close();

			// The template image preference "tplImg" stores the uploaded file name, the same value
			// later used to place the home image and its thumbnail.
			pstmt = conn.prepareStatement("INSERT INTO cmnt_deco_pref (cmnt_id, deco_type, name, \"value\") VALUES (?,?,?,?)");
			idx = 0;
			pstmt.setString(++idx, cmntId);
			pstmt.setString(++idx, "CF1001");
			pstmt.setString(++idx, "tplImg");
			pstmt.setString(++idx, homeForm.getFileMask());
			pstmt.executeUpdate();
			pstmt.close();

			// Reuses the form as input to setCmntMmbr: act "ins" inserts the creator as a member
			// with state "20" and grade "X", and since setCmntMmbr then counts only state "20"
			// members, the new cafe starts with mmbr_tot of 1.
			homeForm.setCmntId(cmntId);
			homeForm.setUserId(homeForm.getUpdUserId());
			homeForm.setStateFlag("20");
			homeForm.setMmbrGrd("X");
			homeForm.setAct("ins");
			setCmntMmbr(homeForm, connCtxt);

			SecurityDAO ebSecDAO = (SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Security");
			// The top grade id for the "CF" system becomes the parent of every grade principal
			// created in the loop below.
			long topGradeId = ebSecDAO.getTopGradeId("CF", connCtxt);
			
			sb.setLength(0);
	        sb.append("INSERT INTO security_principal ");
	        sb.append("SELECT ?,?,'g',");
	        sb.append("'com.nortedor.enview.security.internalGradePrincipalImpl',");
	        sb.append("0,1,0,");
	        sb.append("?,?,?,");
	        sb.append("'','','',0,?,?,");
	        sb.append("'','',SYS_DATETIME,SYS_DATETIME");
	        
			insPstmt = conn.prepareStatement(sb.toString());
			ins2Pstmt = conn.prepareStatement("INSERT INTO cmnt_grdup SELECT ?,'A',0,0,0");
			// Each code of group "950" becomes one grade principal named "/cmntId/code", and its
			// tag2 value is stored in the last bound column.
			List codeList = (ArrayList)homeForm.getCDBun().getCodes("CF", "950", 1, false);
			Iterator it = codeList.iterator();
			Codebase cdVO = null;
			
			while(it.hasNext()) {
				cdVO = (Codebase)it.next();
				idx = 0;
				// Principal ids come from the key generator, one per code, so the ids follow the
				// order of the code list.
				insPstmt.setLong(++idx, this.getNextKey("SECURITY_PRINCIPAL"));
				insPstmt.setLong(++idx, topGradeId);
				insPstmt.setString(++idx, "/"+cmntId+"/"+cdVO.getCode());
				insPstmt.setString(++idx, "/"+cmntId+"/"+cdVO.getCode());
				insPstmt.setString(++idx, cdVO.getCodeName());
				insPstmt.setString(++idx, "GRADE OF '"+cmntId+"'");
				insPstmt.setString(++idx, cdVO.getCodeTag2());
				insPstmt.executeUpdate();

				// Plain string comparison: "C", "K" and "V" fall inside the range, while "A", "X"
				// and a longer code such as "VA" (greater than "V") do not.
				if(cdVO.getCode().compareTo("C")>=0
						&& cdVO.getCode().compareTo("V")<=0) {	// 등급코드 C~V 범위만 등급그룹에 등록
					ins2Pstmt.setString(1, "/"+cmntId+"/"+cdVO.getCode());
					ins2Pstmt.executeUpdate();
				}
			}

			// After the loop, removes the grade-up row with the greatest grade code of this cafe.
			// For example, with "/cmntId/C", "/cmntId/K" and "/cmntId/V" inserted, only the
			// "/cmntId/V" row is deleted.
			pstmt = conn.prepareStatement("DELETE FROM cmnt_grdup WHERE grade_cd=(SELECT MAX(grade_cd) FROM cmnt_grdup WHERE grade_cd LIKE ?)");
			pstmt.setString(1, "/"+cmntId+"/%");
			pstmt.executeUpdate();
			
			insPstmt.close();
			ins2Pstmt.close();
			pstmt.close();
			
			AdminDAO adminDAO = (AdminDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");
			com.nortedor.encola.cafe.dao.SecurityDAO secDAO = 
					(com.nortedor.encola.cafe.dao.SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
			
			ParamMap paramMap = new ParamMap();
			
			// category 생성
			paramMap.putString("act", "ins");// action
			// The new category is created under parent category "5" and named after the cafe id;
			// setCatebase reports the created id back through the same map under "newCateId".
			paramMap.putString("cateId", "5");// parent cate id
			paramMap.putString("langKnd", homeForm.getLangKnd());// language kind
			paramMap.putString("updUserId", homeForm.getUpdUserId());// update user id
			paramMap.putString("cateNm", cmntId);// category name
			adminDAO.setCatebase(paramMap, connCtxt);
			// A missing or non-numeric "newCateId" makes parseLong throw, which the generic catch
			// turns into the SQL-problem BaseException.
			long newCateId = Long.parseLong((String)paramMap.get("newCateId"));	// 새로 생성된 category id
			
			// board 생성
			paramMap.clear();
			paramMap.putString("cateId", String.valueOf(newCateId));// parent cate id
			paramMap.putString("langKnd", homeForm.getLangKnd());// language kind
			paramMap.putString("uploadPath", homeForm.getUploadPath());// uploadPath
			paramMap.putString("boardSys", "CF");// 게시판시스템 구분
			paramMap.putString("updUserId", homeForm.getUpdUserId());// update user id
			paramMap.putString("gradeFix", cmntId);	// 게시판접근권한 고정값
			
			// Boards are cloned from template boards whose ids start with this prefix; when the
			// theme has a use type with matching template boards, the prefix is narrowed to that
			// type.
			String copyFrom = "ENBOARD.BASE.CF.";
			String cafeUseType = getCafeUseType("CAFE.THEME." + homeForm.getThemeNm(), connCtxt);
			boolean existCafeUseTypeData = false;
			
			// An empty use type skips the count, leaving existCafeUseTypeData false and the base
			// prefix in use.
			if(!ValidateUtil.isEmpty(cafeUseType)) {
				pstmt = conn.prepareStatement("SELECT COUNT(board_id) FROM board WHERE board_id LIKE ?");
				idx = 0;
				pstmt.setString(++idx, copyFrom+cafeUseType+"%");
				rslt = pstmt.executeQuery();
				if(rslt.next()) {
					if(rslt.getInt(1)>0) {
						existCafeUseTypeData = true;
					}
				}
				rslt.close();
				pstmt.close();
			}
			
			if(existCafeUseTypeData) {
				copyFrom = copyFrom + cafeUseType + ".";
			}

			sb.setLength(0);
			// SUBSTR starts one character after the prefix, giving the template board's suffix.
			// For example, with prefix "ENBOARD.BASE.CF." (16 characters) it starts at position
			// 17, so "ENBOARD.BASE.CF.NOTICE" yields "NOTICE" and the new board id is cmntId +
			// "NOTICE".
			sb.append("SELECT SUBSTR(a.board_id, "+(copyFrom.length()+1)+") base_nm, a.board_id, b.board_nm, b.board_ttl");
			sb.append(" FROM board a, board_lang b");
			sb.append(" WHERE a.board_id LIKE ? AND b.board_id=a.board_id");
			
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, copyFrom+"%");
			rslt = pstmt.executeQuery();
			// The same map is reused for each board: the fixed keys set above stay, and the four
			// per-board keys are overwritten on every row before boardCreate runs.
			while(rslt.next()) {
				paramMap.putString("refBoardId", rslt.getString("board_id"));// 복제될 게시판
				paramMap.putString("boardId", cmntId+rslt.getString("base_nm"));// board id
				paramMap.putString("boardNm", rslt.getString("board_nm"));// board name
				paramMap.putString("boardTtl", rslt.getString("board_ttl"));// board title
				adminDAO.boardCreate(paramMap, connCtxt);
			}
			rslt.close();
			pstmt.close();

			// 공개 카페 게시판에 익명접근권한 수정
			if("y".equals(homeForm.getOpenYn())) {
				secDAO.adjustCafeBoardAnonPermission(cmntId, connCtxt);
			}
			
            // Puts the creator into the cafe's "X" security grade, matching the "X" member grade
            // set before setCmntMmbr.
            paramMap.clear();
			paramMap.putString("cmd", "ins");
			paramMap.putString("cmntId", cmntId);
			paramMap.putString("userId", homeForm.getUpdUserId());
			paramMap.putString("grade", "X");	// admin 그룹에
			secDAO.setSecurityGradeUser(paramMap, connCtxt);

			// 최초 메뉴 만들기

			insPstmt = conn.prepareStatement("INSERT INTO cmnt_menu SELECT ?,?,?,1,0,?,'NNN',?,?,?,?,'N','',NULL");
			ins2Pstmt = conn.prepareStatement("INSERT INTO cmnt_menu_lang SELECT ?,?,?,?");
			selPstmt = conn.prepareStatement("SELECT lang_knd, menu_nm FROM cmnt_menu_lang WHERE menu_id=?");
			
			existCafeUseTypeData = false;
			// Looks for template menus stored under "CAFE.BASE." plus the use type; if there are
			// none, the plain "CAFE.BASE" menus are copied instead.
			if(!ValidateUtil.isEmpty(cafeUseType)) {
				pstmt = conn.prepareStatement("SELECT COUNT(menu_id) FROM cmnt_menu WHERE cmnt_id=?");
				pstmt.setString(1, "CAFE.BASE."+cafeUseType);
				rslt = pstmt.executeQuery();
				if(rslt.next()) {
					if(rslt.getInt(1)>0) {
						existCafeUseTypeData = true;
					}
				}
				rslt.close();
				pstmt.close();
			}
			
			sb.setLength(0);
			sb.append("SELECT menu_id, menu_kind, menu_order, menu_type, cntt_type, board_id");
			sb.append("  FROM cmnt_menu WHERE cmnt_id=? ORDER BY menu_kind, menu_order");
			
			pstmt = conn.prepareStatement(sb.toString());
			if(existCafeUseTypeData) {
				pstmt.setString(1, "CAFE.BASE."+cafeUseType);
			} else {
				pstmt.setString(1, "CAFE.BASE");
			}
			rslt = pstmt.executeQuery();

			long menuId;
			while(rslt.next()) {
				idx = 0;
				menuId = getNextKey("CMNT_MENU");
				insPstmt.setLong(++idx, menuId);
				insPstmt.setString(++idx, cmntId);
				insPstmt.setString(++idx, rslt.getString("menu_kind"));
				insPstmt.setInt(++idx, rslt.getInt("menu_order"));
				insPstmt.setString(++idx, rslt.getString("menu_type"));
				insPstmt.setString(++idx, rslt.getString("cntt_type"));
				// Menus whose content type starts with "1" or "9" get a board id prefixed with the
				// cafe id, built the same way as the board ids created above; other menus get an
				// empty board id. A null cntt_type makes substring throw and fails the whole
				// creation.
				if("1".equals(rslt.getString("cntt_type").substring(0,1)) || 
						"9".equals(rslt.getString("cntt_type").substring(0,1))) {
					insPstmt.setString(++idx, cmntId+rslt.getString("board_id"));
				} else {
					insPstmt.setString(++idx, "");
				}
				insPstmt.setString(++idx, "");
				insPstmt.executeUpdate();
				
				// Copies every language name of the template menu to the new menu id, using the
				// name for both the name and the title columns.
				selPstmt.setInt(1, rslt.getInt("menu_id"));
				rslt2 = selPstmt.executeQuery();
				while(rslt2.next()) {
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
			
			existCafeUseTypeData = false;
			// Link menus come from "CO" codebase entries whose code starts with "2" or "8",
			// excluding "20"; the use type is used as code_id only if it has such entries,
			// otherwise code_id "909" is used.
			if(!ValidateUtil.isEmpty(cafeUseType)) {
				pstmt = conn.prepareStatement(
						"SELECT COUNT(system_code) FROM codebase WHERE system_code='CO' AND code_id=? AND (code LIKE '2%' OR code LIKE '8%') AND code!='20'");
				pstmt.setString(1, cafeUseType);
				rslt = pstmt.executeQuery();
				if(rslt.next()) {
					if(rslt.getInt(1)>0) {
						existCafeUseTypeData = true;
					}
				}
				rslt.close();
				pstmt.close();
			}
			
			sb.setLength(0);
			sb.append("SELECT code, lang_knd, code_tag1, code_name, remark");
			sb.append(" FROM codebase WHERE system_code='CO' AND code_id=?");
			sb.append(" AND (code LIKE '2%' OR code LIKE '8%') AND code!='20'");
			sb.append(" ORDER BY lang_knd, code_tag1");
			
			pstmt = conn.prepareStatement(sb.toString());
			if(existCafeUseTypeData) {
				pstmt.setString(1,cafeUseType);
			} else {
				pstmt.setString(1,"909");
			}
			rslt = pstmt.executeQuery();

			// Each codebase row inserts a menu of kind and type "M", ordered by code_tag1, with
			// remark as the link value, then registers its permission and adds the row's language
			// name.
			while(rslt.next()) {
				menuId = 0;
				String langKnd = "";
				if(!langKnd.equals(rslt.getString("lang_knd"))) {
					langKnd = rslt.getString("lang_knd");

					idx = 0;
					menuId = getNextKey("CMNT_MENU");
					insPstmt.setLong(++idx, menuId);
					insPstmt.setString(++idx, cmntId);
					insPstmt.setString(++idx, "M");
					insPstmt.setInt(++idx, rslt.getInt("code_tag1"));
					insPstmt.setString(++idx, "M");
					insPstmt.setString(++idx, rslt.getString("code"));
					insPstmt.setString(++idx, "");
					insPstmt.setString(++idx, rslt.getString("remark"));
					insPstmt.executeUpdate();
					
					paramMap.clear();
					paramMap.putString("gradeFix", cmntId);
					paramMap.putString("menuId", String.valueOf(menuId));
					paramMap.putString("menuNm", rslt.getString("remark"));
					// Grants access to the new link menu for the cafe's grade set, passed as
					// "gradeFix" in the same way as for the boards.
					secDAO.setPmsnCafeLinkMenu(paramMap, connCtxt);
				}

				idx = 0;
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
			
		    // 카페 서브디렉토리 및 홈사진 생성
			String cafeDirPath = ColaUtil.getCafeEachFullPath(homeForm.getRealPath(), cmntId);
			File cafeDir = new File(cafeDirPath);
			cafeDir.mkdir();

			// 홈사진파일 rename 및 thumbnail 생성
			if(!ValidateUtil.isEmpty(homeForm.getRealPath()) && !ValidateUtil.isEmpty(homeForm.getFileMask())) {
				String imgFilePath = cafeDirPath+System.getProperty("file.separator")+homeForm.getFileMask();
				File imgFile = new File(imgFilePath);
				
				String tmpFilePath = ColaUtil.getCafeEachFullPath(homeForm.getRealPath(), 
										"imsi"+System.getProperty("file.separator")+homeForm.getFileMask());
				File tmpFile = new File(tmpFilePath);
				File tmpDir = new File(ColaUtil.getCafeEachFullPath(homeForm.getRealPath(), "imsi"));
				String thumbFilePath = cafeDirPath+System.getProperty("file.separator")+"T"+homeForm.getFileMask();
				// Each of the three paths built from the client-supplied file name must stay
				// inside its directory (the uploaded file inside "imsi", the image and its
				// "T"-prefixed thumbnail inside the cafe directory), or creation stops with the
				// image error key.
				if(!isInsideDir(cafeDir, imgFile) || !isInsideDir(tmpDir, tmpFile) || !isInsideDir(cafeDir, new File(thumbFilePath))) {
					throw new BaseException("cf.error.not.exist.cmnt.img");
				}
				if(!tmpFile.exists()) {
					throw new BaseException("cf.error.not.exist.cmnt.img");
				}
				// Moves the uploaded file from the shared "imsi" directory into the cafe directory
				// under the same name.
				tmpFile.renameTo(imgFile);
				
				// The thumbnail is written next to the image with a "T" prefix, and 108 and 64 are
				// passed as its size arguments.
				Thumbnailer thumbnailer = new Thumbnailer(imgFilePath, thumbFilePath, 
						108, 64);
				thumbnailer.createThumbnail();
			}
			
			if(logger.isInfoEnabled()) {
				logger.info("END::HomeDAO.makeCafe()");
			}
			return cmntId;

		} catch (BaseException be) {
			if(logger.isErrorEnabled()) {
				logger.error("HomeDAO.makeCafe()", be);
			}
			throw be;

		} catch (Exception e) {
			if(logger.isErrorEnabled()) {
				logger.error("HomeDAO.makeCafe()", e);
			}
			throw new BaseException("mm.error.sql.problem");

		} finally {
			this.close(rslt2);
			this.close(insPstmt);
			this.close(selPstmt);
			this.close(ins2Pstmt);
			this.close(rslt);
	        this.close(pstmt);
		}
	}

	/**
	 * Recursively copies a layout fragment tree, with each fragment's preferences, from a skin
	 * layout onto a cafe page. Pass 0 as cafeLayoutId for the top layout so that its copy gets a
	 * NULL parent. Nested layouts recurse with their own id as the new root, so each call prepares
	 * and closes its own statements.
	 */
	@Override
	public void copyFargmentNPreference(long skinLayoutId, long cafeLayoutId, long cafePageId, ConnectionContext connCtxt) 
			throws BaseException {
		if(logger.isInfoEnabled()) {
			logger.info("BEGIN::HomeDAO.copyFargmentNPreference()");
		}

		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement insPstmt = null;
		PreparedStatement selPstmt = null;
		PreparedStatement ins2Pstmt = null;
		ResultSet rslt = null;
		ResultSet rslt2 = null;
        StringBuffer sb = new StringBuffer();

		try {
			conn = connCtxt.getConnection();
			
			sb.append("INSERT INTO fragment");
			sb.append(" ( fragment_id, parent_id, page_id, name, \"type\",");
			sb.append(" content_type, action_mask, layout_row, layout_column,");
			sb.append(" layout_sizes, layout_x, layout_y, layout_z, layout_width, layout_height )");
			sb.append(" SELECT ?, ?, ?, name, \"type\",");
			sb.append(" content_type, action_mask, layout_row, layout_column,");
			sb.append(" layout_sizes, layout_x, layout_y, layout_z, layout_width, layout_height FROM fragment");
			sb.append(" WHERE fragment_id=?");
			insPstmt = conn.prepareStatement(sb.toString());
			
			selPstmt = conn.prepareStatement("SELECT id FROM fragment_preference WHERE fragment_id=? ORDER BY id");
			
			ins2Pstmt = conn.prepareStatement(
					"INSERT INTO fragment_preference (id, fragment_id, name, \"value\" ) SELECT ?, ?, name, \"value\" FROM fragment_preference WHERE id=?");

			// Reads the root fragment together with its direct children in ascending id order, and
			// later steps depend on that order.
			pstmt = conn.prepareStatement(
					"SELECT fragment_id, \"type\" FROM fragment WHERE fragment_id=? OR parent_id=? ORDER BY fragment_id");
			int idx = 0;
			pstmt.setLong(++idx, skinLayoutId);
			pstmt.setLong(++idx, skinLayoutId);
			rslt = pstmt.executeQuery();
			
			long cafeFgmtId = 0;
			long skinFgmtId;
			long skinPrfrId;
			while(rslt.next()) {
				skinFgmtId = rslt.getLong("fragment_id");
				// The root's own row is copied here, and cafeLayoutId is then switched to the new
				// id, so children read after it are attached to the copy. A child read before the
				// root's row would be attached to the passed-in cafeLayoutId instead.
				if("layout".equals(rslt.getString("type"))) {
					if(skinLayoutId==skinFgmtId) {
						cafeFgmtId = this.getNextKey("FRAGMENT");
						idx = 0;
						insPstmt.setLong(++idx, cafeFgmtId);
						// Zero means the copy is a top-level layout, stored with a NULL parent.
						if(cafeLayoutId == 0) {
							insPstmt.setNull(++idx, java.sql.Types.INTEGER);
						} else {
							insPstmt.setLong(++idx, cafeLayoutId);
						}
						insPstmt.setLong(++idx, cafePageId);
						insPstmt.setLong(++idx, skinFgmtId);
						insPstmt.executeUpdate();
		
						cafeLayoutId = cafeFgmtId;
		
					} else {
						// A child layout is copied by a recursive call, which creates it under the
						// current cafe layout and then copies its own subtree.
						copyFargmentNPreference(skinFgmtId, cafeLayoutId, cafePageId, connCtxt);
					}
				} else {
					// A non-layout fragment is copied under the current cafe layout, then each of
					// its preferences is duplicated with a fresh key, in id order.
					cafeFgmtId = this.getNextKey("FRAGMENT");
					
					idx = 0;
					insPstmt.setLong(++idx, cafeFgmtId);
					insPstmt.setLong(++idx, cafeLayoutId);
					insPstmt.setLong(++idx, cafePageId);
					insPstmt.setLong(++idx, skinFgmtId);
					insPstmt.executeUpdate();
					
					selPstmt.setLong(1, skinFgmtId);
					rslt2 = selPstmt.executeQuery();
					
					while(rslt2.next()) {
						skinPrfrId = rslt2.getLong(1);
						idx = 0;
						ins2Pstmt.setLong(++idx, this.getNextKey("FRAGMENT_PREFERENCE"));
						ins2Pstmt.setLong(++idx, cafeFgmtId);
						ins2Pstmt.setLong(++idx, skinPrfrId);
						ins2Pstmt.executeUpdate();
					}
				}
			}

		} catch (Exception e) {
			if(logger.isErrorEnabled()) {
				logger.error("HomeDAO.copyFargmentNPreference()", e);
			}
			throw new BaseException("mm.error.sql.problem");

		} finally {
			this.close(rslt);
			this.close(rslt2);
			this.close(pstmt);
			this.close(insPstmt);
			this.close(selPstmt);
			this.close(ins2Pstmt);
		}
		
		if(logger.isInfoEnabled()) {
			logger.info("END::HomeDAO.copyFargmentNPreference()");
		}
		
		return;
	}

	/**
	 * Returns up to a configured number of open, state-"11" cafes ranked by total hits, mileage or
	 * members, chosen by the form's cmd. Each entry is a map with "cmntUrl", "cmntNm" and a count
	 * key that depends on the cmd. Any other cmd returns an empty list.
	 */
	@Override
	public List getTopCafeList(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();
		List cafeList = new ArrayList();

		try {
			conn = connCtxt.getConnection();
			String cmd = homeForm.getCmd();
			if("hit".equals(cmd)) {
				sb.append("SELECT a.cmnt_url, a.hit_tot, b.cmnt_nm");
				sb.append(" FROM community a LEFT OUTER JOIN cmnt_lang b ON b.cmnt_id=a.cmnt_id");
				// Only cafes with a positive total and a name row in the requested language are
				// listed.
				sb.append(" WHERE a.cmnt_type='CF' AND a.cmnt_state='11' AND a.hit_tot>0 AND b.lang_knd=?");
				sb.append(" AND a.open_yn='Y'");
				// CUBRID's FOR ORDERBY_NUM() BETWEEN 1 AND n keeps the first n rows after sorting;
				// n comes from configuration and is concatenated into the SQL.
				sb.append(" ORDER BY a.hit_tot DESC FOR ORDERBY_NUM() BETWEEN 1 AND "+
						Enview.getConfiguration().getInt("cafe.top.hit.list.size"));
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setString(1, homeForm.getLangKnd());
				rslt = pstmt.executeQuery();
				while(rslt.next()) {
					Map cmntMap = new HashMap();
					cmntMap.put("cmntUrl", rslt.getString(1));
					cmntMap.put("hitTot", rslt.getString(2));
					cmntMap.put("cmntNm", rslt.getString(3));
					cafeList.add(cmntMap);
				}
			} else if("mile".equals(cmd)) {
				sb.append("SELECT a.cmnt_url, a.mile_tot, b.cmnt_nm");
				sb.append(" FROM community a LEFT OUTER JOIN cmnt_lang b ON b.cmnt_id=a.cmnt_id");
				sb.append(" WHERE a.cmnt_type='CF' AND a.cmnt_state='11' AND a.mile_tot>0 AND b.lang_knd=?");
				sb.append(" AND a.open_yn='Y'");
				sb.append(" ORDER BY a.mile_tot DESC FOR ORDERBY_NUM() BETWEEN 1 AND "+
						Enview.getConfiguration().getInt("cafe.top.mile.list.size"));
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setString(1, homeForm.getLangKnd());
				rslt = pstmt.executeQuery();
				while(rslt.next()) {
					Map cmntMap = new HashMap();
					cmntMap.put("cmntUrl", rslt.getString(1));
					cmntMap.put("mileTot", rslt.getString(2));
					cmntMap.put("cmntNm", rslt.getString(3));
					cafeList.add(cmntMap);
				}
			} else if("mmbr".equals(cmd)) {
				sb.append("SELECT a.cmnt_url, a.mmbr_tot, b.cmnt_nm");
				sb.append(" FROM community a LEFT OUTER JOIN cmnt_lang b ON b.cmnt_id=a.cmnt_id");
				sb.append(" WHERE a.cmnt_type='CF' AND a.cmnt_state='11' AND a.mmbr_tot>0 AND b.lang_knd=?");
				sb.append(" AND a.open_yn='Y'");
				sb.append(" ORDER BY a.mmbr_tot DESC FOR ORDERBY_NUM() BETWEEN 1 AND "+
						Enview.getConfiguration().getInt("cafe.top.mmbr.list.size"));
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setString(1, homeForm.getLangKnd());
				rslt = pstmt.executeQuery();
				while(rslt.next()) {
					Map cmntMap = new HashMap();
					cmntMap.put("cmntUrl", rslt.getString(1));
					cmntMap.put("mmbrTot", rslt.getString(2));
					cmntMap.put("cmntNm", rslt.getString(3));
					cafeList.add(cmntMap);
				}
			}

		} catch (Exception e) {
			if(logger.isErrorEnabled()) {
				logger.error("HomeDAO.getTopCafeList()", e);
			}
			throw new BaseException("mm.error.sql.problem");

		} finally {
			this.close(rslt);
			this.close(pstmt);
		}
		return cafeList;
	}

	/**
	 * Returns a list whose element type depends on cmd. "rcmd" and "favor" give cafe id strings.
	 * "rcnt" gives maps with "cmntId" and "accessDatim" (a Timestamp). Any other cmd gives an
	 * empty list.
	 */
	@Override
	public List getFavorCafeList(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		if(logger.isInfoEnabled()) {
			logger.info("BEGIN::HomeDAO.getFavorCafeList()");
		}
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();
		List cafeList = new ArrayList();

		try {
			conn = connCtxt.getConnection();
			String cmd = homeForm.getCmd();
			if("rcmd".equals(cmd)) {
				sb.append("SELECT cmnt_id FROM cmnt_favor");
				// Recommended cafes are the favourites of type "10" stored under user "admin",
				// limited by configuration.
				sb.append(" WHERE user_id='admin' AND favor_type='10'");
				sb.append(" ORDER BY favor_order FOR ORDERBY_NUM() BETWEEN 1 AND "+
						Enview.getConfiguration().getInt("cafe.rcmd.list.size"));
				
				pstmt = conn.prepareStatement(sb.toString());
				rslt = pstmt.executeQuery();
				while(rslt.next()) {
					String cmntId = rslt.getString(1);
					cafeList.add(cmntId);
				}
			} else if("favor".equals(cmd)) {
				sb.append("SELECT cmnt_id FROM cmnt_favor");
				// The user's own favourites (type "20") come back in stored order with no size
				// limit; setFavorCafe maintains that order.
				sb.append(" WHERE user_id=? AND favor_type='20'");
				sb.append(" ORDER BY favor_order");
				
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setString(1, homeForm.getUserId());
				rslt = pstmt.executeQuery();
				while(rslt.next()) {
					String cmntId = rslt.getString(1);
					cafeList.add(cmntId);
				}
			} else if("rcnt".equals(cmd)) {
				// Recently visited cafes (type "30") are newest first, limited by configuration.
				sb.append("SELECT cmnt_id, access_datim FROM cmnt_favor");
				sb.append(" WHERE user_id=? AND favor_type='30'");
				sb.append(" ORDER BY access_datim DESC FOR ORDERBY_NUM() BETWEEN 1 AND "+
						Enview.getConfiguration().getInt("cafe.rcnt.list.size"));
				
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setString(1, homeForm.getUserId());
				rslt = pstmt.executeQuery();
				while(rslt.next()) {
					Map rsltMap = new HashMap();
					rsltMap.put("cmntId", rslt.getString(1));
					rsltMap.put("accessDatim", rslt.getTimestamp(2));
					cafeList.add(rsltMap);
				}
			}

		} catch (Exception e) {
			if(logger.isErrorEnabled()) {
				logger.error("HomeDAO.getFavorCafeList()", e);
			}
			throw new BaseException("mm.error.sql.problem");

		} finally {
			this.close(rslt);
			this.close(pstmt);
		}
		
		if(logger.isInfoEnabled()) {
			logger.info("END::HomeDAO.getFavorCafeList()");
		}
		
		return cafeList;
	}

	/**
	 * Searches cafes by name, tag or URL and returns one page of cafe ids. As side effects it
	 * fills totalSize, totalPage, and defaults for pageNo and pageSize on the form.
	 */
	@Override
	public List getSrchCafeList(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		if(logger.isInfoEnabled()) {
			logger.info("BEGIN::HomeDAO.getSrchCafeList()");
		}
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer fsb = new StringBuffer();
		StringBuffer sb = new StringBuffer();
		List cafeList = new ArrayList();
		List srchParams = new ArrayList();	// fsb의 ? 에 바인딩할 값

		try {
			conn = connCtxt.getConnection();
			// The "bltn" search type returns an empty list and leaves the form's paging fields
			// untouched.
			if(!"bltn".equals(homeForm.getSrchType())) {
				if("nm".equals(homeForm.getSrchType())) {
					fsb.append(" FROM community t1");
					fsb.append(" WHERE t1.cmnt_id != 'CAFE.BASE'");
					// Each branch builds a shared FROM/WHERE clause and collects its bind values
					// in order, so the count query and the page query bind exactly the same
					// parameters. The template community "CAFE.BASE" is always excluded.
					fsb.append(" AND EXISTS (SELECT t2.cmnt_id FROM cmnt_lang t2 WHERE t2.cmnt_id=t1.cmnt_id AND t2.lang_knd=? AND t2.cmnt_nm LIKE ?)");
					srchParams.add(homeForm.getLangKnd());
					srchParams.add("%"+homeForm.getSrchKey()+"%");
				} else if("tag".equals(homeForm.getSrchType())) {
					fsb.append(" FROM community t1");
					fsb.append(" WHERE t1.cmnt_id != 'CAFE.BASE'");
					fsb.append(" AND EXISTS (SELECT t2.cmnt_id FROM cmnt_tag t2 WHERE t2.cmnt_id=t1.cmnt_id AND t2.tag LIKE ?)");
					srchParams.add("%"+homeForm.getSrchKey()+"%");
				} else if("url".equals(homeForm.getSrchType())) {
					fsb.append(" FROM community t1");
					fsb.append(" WHERE t1.cmnt_id != 'CAFE.BASE'");
					fsb.append(" AND t1.cmnt_url LIKE ?");
					srchParams.add("%"+homeForm.getSrchKey()+"%");
				} 

				// The count runs first so totalSize is known before the page bounds and the total
				// page number are computed.
				pstmt = conn.prepareStatement("SELECT COUNT(t1.cmnt_id)"+fsb.toString());
				for(int i=0; i<srchParams.size(); i++) {
					pstmt.setString(i+1, (String)srchParams.get(i));
				}
				rslt = pstmt.executeQuery();
				if (rslt.next()) {
					homeForm.setTotalSize(rslt.getInt(1));// 전체 출력 갯수
				}
				rslt.close();
				pstmt.close();

				String indexStr = "";
				// An unknown sort value leaves indexStr empty, so rows come back in whatever order
				// the database returns them.
				if("hit".equals(homeForm.getSrchSort())) {
					indexStr = "ORDER BY t1.hit_tot DESC";
				} else if("mile".equals(homeForm.getSrchSort())) {
					indexStr = "ORDER BY t1.mile_tot DESC";
				} else if("mmbr".equals(homeForm.getSrchSort())) {
					indexStr = "ORDER BY t1.mmbr_tot DESC";
				} else if("reg".equals(homeForm.getSrchSort())) {
					indexStr = "ORDER BY t1.reg_datim DESC";
				}
				
				int srnum = 0, ernum = 0;
				if (homeForm.getPageNo() == 0) {
					homeForm.setPageNo(1);// 페이지 넘버 초기화
				}
				if (homeForm.getPageSize() == 0) {
					homeForm.setPageSize(10);// 페이지 크기 초기화
				}

				// For example, pageNo 3 and pageSize 10 give srnum 21 and ernum 30. A totalSize of
				// 25 leaves remainder 5, so totalPage is 25/10 + 1 = 3.
				srnum = (homeForm.getPageNo() == 1) ? 1
						: (homeForm.getPageNo() * homeForm.getPageSize()- homeForm.getPageSize() + 1);
				ernum = srnum + homeForm.getPageSize() - 1;
				int remain = homeForm.getTotalSize() % homeForm.getPageSize();
				homeForm.setTotalPage(remain == 0 ? homeForm.getTotalSize()
						/ homeForm.getPageSize() : homeForm.getTotalSize()
						/ homeForm.getPageSize() + 1);
				
				// The page bounds are numbers computed above and are concatenated directly into
				// the SQL, while search values are bound as parameters.
				sb.append("SELECT t1.cmnt_id "+fsb.toString());
				sb.append(" "+indexStr+" FOR ORDERBY_NUM() BETWEEN "+srnum+" AND "+ernum);
				pstmt = conn.prepareStatement(sb.toString());
				for(int i=0; i<srchParams.size(); i++) {
					pstmt.setString(i+1, (String)srchParams.get(i));
				}
				rslt = pstmt.executeQuery();
				while(rslt.next()) {
					String cmntId = rslt.getString("cmnt_id");
					cafeList.add(cmntId);
				}
			}

		} catch (Exception e) {
			if(logger.isErrorEnabled()) {
				logger.error("HomeDAO.getSrchCafeList()", e);
			}
			throw new BaseException("mm.error.sql.problem");

		} finally {
			this.close(rslt);
			this.close(pstmt);
		}
		
		if(logger.isInfoEnabled()) {
			logger.info("END::HomeDAO.getSrchCafeList()");
		}
		
		return cafeList;
	}
	
	/**
	 * Applies one membership action chosen by the form's act, then always recomputes the cafe's
	 * mmbr_tot from members with state "20". An unknown act only does the recount.
	 */
	@Override
	public void setCmntMmbr(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
        if(logger.isInfoEnabled()) {
            logger.info("BEGIN::HomeDAO.setCmntMmbr");
        }
        
        Connection conn = null;
        PreparedStatement pstmt = null;
        PreparedStatement selPstmt = null;
        ResultSet rslt = null;
        StringBuffer sb = new StringBuffer();
        
		try {
			conn = connCtxt.getConnection();
			
			if("ins".equals(homeForm.getAct())) {
				// "ins" copies the user's nickname from userpass; if the user has no userpass row,
				// INSERT ... SELECT inserts nothing and no error is raised.
				sb.append("INSERT INTO cmnt_mmbr (cmnt_id, user_id, state_flag, mmbr_grd, user_nick, open_yns, reg_datim, state_datim) ");
				sb.append("SELECT ?,user_id,?,?,nm_nic,'NNNNNNNNNN',SYS_DATETIME,SYS_DATETIME FROM userpass WHERE user_id=?");
				pstmt = conn.prepareStatement(sb.toString());
				
				int idx = 0;
				pstmt.setString(++idx, homeForm.getCmntId());
				pstmt.setString(++idx, homeForm.getStateFlag());
				pstmt.setString(++idx, homeForm.getMmbrGrd());
				pstmt.setString(++idx, homeForm.getUserId());
				pstmt.executeUpdate();
				
			} else if("reg".equals(homeForm.getAct())) {
				// "reg" works as an upsert: an existing member row gets only its state and
				// nickname updated, keeping its grade, while a new user is inserted with the
				// form's grade and nickname.
				selPstmt = conn.prepareStatement("SELECT COUNT(user_id) FROM cmnt_mmbr WHERE cmnt_id=? AND user_id=?");
				
				int idx = 0;
				selPstmt.setString(++idx, homeForm.getCmntId());
				selPstmt.setString(++idx, homeForm.getUserId());
				rslt = selPstmt.executeQuery();
				if(rslt.next()) {
					if(rslt.getInt(1)>0) {	// 기존에 cmnt_mmbr에 있을 경우 state_flag와 user_nick만 변경
						pstmt = conn.prepareStatement("UPDATE cmnt_mmbr SET state_flag=?, user_nick=? WHERE cmnt_id=? AND user_id=?");
	                    idx = 0;
	                    pstmt.setString(++idx, homeForm.getStateFlag());
	                    pstmt.setString(++idx, homeForm.getUserNick());
	                    pstmt.setString(++idx, homeForm.getCmntId());
	                    pstmt.setString(++idx, homeForm.getUserId());
	                    pstmt.executeUpdate();
	                    
					} else {
						sb.append("INSERT INTO cmnt_mmbr (cmnt_id, user_id, state_flag, mmbr_grd, user_nick, open_yns, reg_datim, state_datim) ");
						sb.append("SELECT ?,user_id,?,?,?,'NNNNNNNNNN',SYS_DATETIME,SYS_DATETIME FROM userpass WHERE user_id=?");
						pstmt = conn.prepareStatement(sb.toString());
	                    idx = 0;
	                    pstmt.setString(++idx, homeForm.getCmntId());
	                    pstmt.setString(++idx, homeForm.getStateFlag());
	                    pstmt.setString(++idx, homeForm.getMmbrGrd());
	                    pstmt.setString(++idx, homeForm.getUserNick());
	                    pstmt.setString(++idx, homeForm.getUserId());
	                    pstmt.executeUpdate();
					}
				}
				
			} else if("rereg".equals(homeForm.getAct())) {
				// "rereg" changes state and grade but keeps the nickname and open flags.
				sb.append("UPDATE cmnt_mmbr SET state_flag=?, mmbr_grd=? WHERE cmnt_id=? AND user_id=?");
				pstmt = conn.prepareStatement(sb.toString());
				
				int idx = 0;
				pstmt.setString(++idx, homeForm.getStateFlag());
				pstmt.setString(++idx, homeForm.getMmbrGrd());
				pstmt.setString(++idx, homeForm.getCmntId());
				pstmt.setString(++idx, homeForm.getUserId());
				pstmt.executeUpdate();
				
			} else if("upd".equals(homeForm.getAct())) {
				sb.append("UPDATE cmnt_mmbr SET user_nick=?, open_yns=? WHERE cmnt_id=? AND user_id=?");
				pstmt = conn.prepareStatement(sb.toString());
				
				int idx = 0;
				pstmt.setString(++idx, homeForm.getUserNick());
				pstmt.setString(++idx, homeForm.getOpenYns());
				pstmt.setString(++idx, homeForm.getCmntId());
				pstmt.setString(++idx, homeForm.getUserId());
				pstmt.executeUpdate();
				
			} else if("jigi".equals(homeForm.getAct())) {
				// "jigi" records a state change with a code, a description and the current time.
				sb.append("UPDATE cmnt_mmbr SET state_flag=?, state_code=?, state_desc=?, state_datim=SYS_DATETIME WHERE cmnt_id=? AND user_id=?");
				pstmt = conn.prepareStatement(sb.toString());
				
				int idx = 0;
				pstmt.setString(++idx, homeForm.getStateFlag());
				pstmt.setString(++idx, homeForm.getStateCode());
				pstmt.setString(++idx, homeForm.getStateDesc());
				pstmt.setString(++idx, homeForm.getCmntId());
				pstmt.setString(++idx, homeForm.getUserId());
				pstmt.executeUpdate();
				
			} else if("del".equals(homeForm.getAct())) {
				pstmt = conn.prepareStatement("DELETE FROM cmnt_mmbr WHERE cmnt_id=? AND user_id=?");

				int idx = 0;
				pstmt.setString(++idx, homeForm.getCmntId());
				pstmt.setString(++idx, homeForm.getUserId());
				pstmt.executeUpdate();
			}
			this.close(pstmt);
			
			// community의 회원수 update
			pstmt = conn.prepareStatement(
					"UPDATE community SET mmbr_tot=(SELECT COUNT(cmnt_id) FROM cmnt_mmbr WHERE cmnt_id=? AND state_flag='20') WHERE cmnt_id=?");
			pstmt.setString(1, homeForm.getCmntId());
			pstmt.setString(2, homeForm.getCmntId());
			pstmt.executeUpdate();
			
		} catch (Exception e) {
			if(logger.isErrorEnabled()) {
				logger.error("HomeDAO.setCmntMmbr()", e);
			}
			throw new BaseException("mm.error.sql.problem");

		} finally {
			this.close(rslt);
			this.close(selPstmt);
			this.close(pstmt);
		}
		if(logger.isInfoEnabled()) {
			logger.info("END::HomeDAO.setCmntMmbr()");
		}
	}

	/**
	 * Replaces the user's type "20" favourite list with the comma-separated ids in the form, in
	 * the given order. Ids already present get a new order, new ids are inserted, and ids not in
	 * the list are deleted.
	 */
	@Override
	public void setFavorCafe(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		if(logger.isInfoEnabled()) {
			logger.info("BEGIN::HomeDAO.setFavorCafe()");
		}

		Connection conn = null;
		PreparedStatement selPstmt = null;
		PreparedStatement insPstmt = null;
		PreparedStatement updPstmt = null;
		PreparedStatement delPstmt = null;
		ResultSet rslt = null;
		boolean exist = false;
		String cmntIdInStr = "";

		try {
			// An empty id list is rejected before any query, so the final delete can never run
			// with an empty NOT IN list.
			if(ValidateUtil.isEmpty(homeForm.getCmntId())) {
				throw new BaseException("cf.error.favorMng.request.fail");
			}
			
			conn = connCtxt.getConnection();
			selPstmt = conn.prepareStatement("SELECT COUNT(user_id) FROM cmnt_favor WHERE user_id=? AND favor_type='20' AND cmnt_id=?");
			insPstmt = conn.prepareStatement("INSERT INTO cmnt_favor SELECT ?,'20',?,?,SYS_DATETIME");
			updPstmt = conn.prepareStatement(
					"UPDATE cmnt_favor SET favor_order=? WHERE user_id=? AND favor_type='20' AND cmnt_id=?");
			// String.split drops trailing empty strings, so "A,B," gives two ids, but "A,,B" gives
			// an empty id that is bound like any other.
			String[] cmntIds = homeForm.getCmntId().split(",");
			
			for(int i=0; i<cmntIds.length; i++) {
				exist = false;
				// Adds one placeholder per id; for example two ids build ",?,?", and the leading
				// comma is stripped later to give "?,?".
				cmntIdInStr += ",?";
				
				selPstmt.setString(1, homeForm.getUserId());
				selPstmt.setString(2, cmntIds[i]);
				rslt = selPstmt.executeQuery();
				if(rslt.next()) {
					if(rslt.getInt(1)>0) {
						exist = true;
					}
				}
				
				// The order value is the position in the list counted from 1, so the first id gets
				// favor_order 1.
				if(exist) {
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
				rslt.close();
			}
			
			// Parameter 1 is the user id, so the ids bind from position 2 onward; with ids A and B
			// the statement deletes the user's type "20" favourites other than A and B.
			cmntIdInStr = cmntIdInStr.substring(1);
			delPstmt = conn.prepareStatement("DELETE FROM cmnt_favor WHERE user_id=? AND favor_type='20' AND cmnt_id NOT IN ("+cmntIdInStr+")");
			delPstmt.setString(1, homeForm.getUserId());
			for(int i=0; i<cmntIds.length; i++) {
				delPstmt.setString(i+2, cmntIds[i]);
			}
			delPstmt.executeUpdate();

		} catch (BaseException be) {
			if(logger.isErrorEnabled()) {
				logger.error("HomeDAO.setFavorCafe()", be);
			}
			throw be;

		} catch (Exception e) {
			if(logger.isErrorEnabled()) {
				logger.error("HomeDAO.setFavorCafe()", e);
			}
			throw new BaseException("mm.error.sql.problem");

		} finally {
			this.close(rslt);
			this.close(selPstmt);
			this.close(updPstmt);
			this.close(insPstmt);
			this.close(delPstmt);
		}
		
		if(logger.isInfoEnabled()) {
			logger.info("END::HomeDAO.setFavorCafe()");
		}
		return;
	}
	
	/**
	 * Returns the tags with the highest summed hit totals over cafes in states 11, 13, 14 and 15.
	 * A cafe's hits are added to each of its tags. The list size comes from configuration and is
	 * concatenated into the SQL.
	 */
	@Override
	public List getHotIssueList(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		if(logger.isDebugEnabled()) {
			logger.debug("BEGIN::HomeDAO.getHotIssueList()");
		}
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();
		List issueList = new ArrayList();

		try {
			conn = connCtxt.getConnection();

			sb.append("SELECT tag, SUM(hit_tot) AS hits FROM");
			sb.append(" ( SELECT a.tag, b.hit_tot FROM cmnt_tag a JOIN community b ON b.cmnt_id=a.cmnt_id");
			sb.append(" WHERE b.cmnt_type='CF' AND b.cmnt_state IN ('11','13','14','15')) AS s1");
			sb.append(" GROUP BY tag ORDER BY hits DESC FOR ORDERBY_NUM() BETWEEN 1 AND "
					+Enview.getConfiguration().getString("cafe.hot.issue.size"));
			
			pstmt = conn.prepareStatement(sb.toString());
			rslt = pstmt.executeQuery();
			while(rslt.next()) {
				String issue = rslt.getString(1);
				issueList.add(issue);
			}
			
		} catch (Exception e) {
			if(logger.isErrorEnabled()) {
				logger.error("HomeDAO.getHotIssueList()", e);
			}
			throw new BaseException("mm.error.sql.problem");

		} finally {
			this.close(rslt);
			this.close(pstmt);
		}

		if(logger.isDebugEnabled()) {
			logger.debug("END::HomeDAO.getHotIssueList()");
		}
		return issueList;
	}
	
	/**
	 * Returns category ids of kind "C" ranked by the summed hits of their cafes in the same
	 * states, with the list size taken from configuration.
	 */
	@Override
	public List getHotCateList(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		if(logger.isDebugEnabled()) {
			logger.debug("BEGIN::HomeDAO.getHotCateList()");
		}
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();
		List idList = new ArrayList();

		try {
			conn = connCtxt.getConnection();

			sb.append("SELECT cate_id, SUM(hit_tot) AS hits FROM");
			sb.append(" ( SELECT a.cate_id, b.hit_tot FROM catebase a JOIN community b ON b.cate_id=a.cate_id");
			sb.append(" WHERE a.cate_kind='C' AND b.cmnt_type='CF' AND b.cmnt_state IN ('11','13','14','15')) AS s1");
			sb.append(" GROUP BY cate_id ORDER BY hits DESC FOR ORDERBY_NUM() BETWEEN 1 AND "
					+Enview.getConfiguration().getString("cafe.hot.cate.size"));
			
			pstmt = conn.prepareStatement(sb.toString());
			rslt = pstmt.executeQuery();
			while(rslt.next()) {
				String cateId = rslt.getString(1);
				idList.add(cateId);
			}
			
		} catch (Exception e) {
			if(logger.isErrorEnabled()) {
				logger.error("HomeDAO.getHotIssueList()", e);
			}
			throw new BaseException("mm.error.sql.problem");

		} finally {
			this.close(rslt);
			this.close(pstmt);
		}

		if(logger.isDebugEnabled()) {
			logger.debug("END::HomeDAO.getHotIssueList()");
		}
		return idList;
	}

	/**
	 * Returns the single preference value for a cafe, decoration type and name, or an empty string
	 * when no row matches. If several rows match, only the first returned is used.
	 */
	@Override
	public String getCmntDecoPref(String cmntId, String decoType, String name, ConnectionContext connCtxt) throws BaseException {
        if(logger.isInfoEnabled()) {
            logger.info("BEGIN::SysopDAO.getCmntDecoPref()");
        }
        
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        int idx = 0;
        String value = "";
        
		try {
			conn = connCtxt.getConnection();
			
			pstmt = conn.prepareStatement("SELECT \"value\" FROM cmnt_deco_pref WHERE cmnt_id=? AND deco_type=? AND name=?");
			idx = 0;
			pstmt.setString(++idx, cmntId);
			pstmt.setString(++idx, decoType);
			pstmt.setString(++idx, name);
			rslt = pstmt.executeQuery();
			if(rslt.next()) {
				value = rslt.getString(1);
			}
			
		} catch (Exception e) {
			if(logger.isErrorEnabled()) {
				logger.error("SysopDAO.getCmntDecoPref()", e);
			}
			throw new BaseException("mm.error.sql.problem");

		} finally {
			this.close(rslt);
			this.close(pstmt);
		}
		
		if(logger.isInfoEnabled()) {
			logger.info("END::SysopDAO.getCmntDecoPref()");
		}

		return value;
	}
	
	
	/**
	 * Reads the "cafeUseType" preference of decoration type CF1201 for the given community id,
	 * returning an empty string when absent. makeCafe passes the theme community id here, not the
	 * new cafe's id.
	 */
	@Override
	public String getCafeUseType(String cmntId, ConnectionContext connCtxt) throws BaseException {
        if(logger.isInfoEnabled()) {
            logger.info("BEGIN::HomeDAO.getCafeUseType()");
        }
        
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        String value = "";
        
		try {
			conn = connCtxt.getConnection();
			
			pstmt = conn.prepareStatement(
					"SELECT \"value\" FROM cmnt_deco_pref WHERE cmnt_id=? AND deco_type='CF1201' AND name='cafeUseType'");
			pstmt.setString(1, cmntId);
			rslt = pstmt.executeQuery();
			if(rslt.next()) {
				value = rslt.getString(1);
			}

		} catch (Exception e) {
			if(logger.isErrorEnabled()) {
				logger.error("HomeDAO.getCafeUseType()", e);
			}
			throw new BaseException("mm.error.sql.problem");

		} finally {
			this.close(rslt);
			this.close(pstmt);
		}
		
		if(logger.isInfoEnabled()) {
			logger.info("END::HomeDAO.getCafeUseType()");
		}

		return value;
	}
	
	/**
	 * Collects every name/value preference of one decoration type for a community into a map; a
	 * later row with the same name replaces an earlier one.
	 */
	@Override
	public Map getCmntDecoPrefMap(String cmntId, String decoType, ConnectionContext connCtxt) throws BaseException {
        if(logger.isInfoEnabled()) {
            logger.info("BEGIN::HomeDAO.getCmntDecoPref()");
        }
        
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        // Hashtable rejects null keys and values, so a null name or value column raises
        // NullPointerException, which the catch below turns into the SQL-problem BaseException.
        Map map = new Hashtable();
        int idx = 0;
        String name = "";
        String value = "";
        
		try {
			conn = connCtxt.getConnection();
			
			pstmt = conn.prepareStatement("SELECT \"name\", \"value\" FROM cmnt_deco_pref WHERE cmnt_id=? AND deco_type=?");
			idx = 0;
			pstmt.setString(++idx, cmntId);
			pstmt.setString(++idx, decoType);
			rslt = pstmt.executeQuery();
			while(rslt.next()) {
				name = rslt.getString(1);
				value = rslt.getString(2);
				map.put(name, value);
			}
			
		} catch (Exception e) {
			if(logger.isErrorEnabled()) {
				logger.error("HomeDAO.getCmntDecoPrefMap()", e);
			}
			throw new BaseException("mm.error.sql.problem");

		} finally {
			this.close(rslt);
			this.close(pstmt);
		}
		
		if(logger.isInfoEnabled()) {
			logger.info("END::HomeDAO.getCmntDecoPrefMap()");
		}

		return map;
	}

}
