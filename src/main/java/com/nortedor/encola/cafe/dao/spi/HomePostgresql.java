/*
 * Data access for the cafe home screens, written against PostgreSQL. It creates a cafe, keeps
 * member rows and counts in step, and feeds the home lists: search, top, favourite, hot tag, hot
 * category and own-cafe pages. makeCafe copies a whole cafe out of template rows: the community
 * row, decorations, grade principals, boards, menus and a logo image. It calls setCmntMmbr and
 * other DAOs from DAOFactory along the way, and all of them share the single connection held by
 * connCtxt. Every method takes its connection from connCtxt, closes only its own statements and
 * result sets, and turns failures into BaseException.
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
import com.nortedor.encola.cafe.form.EachForm;
import com.nortedor.encola.cafe.form.HomeForm;
import com.nortedor.encola.common.util.ColaUtil;
import com.nortedor.encola.common.vo.NoticeLangVO;
import com.nortedor.encola.common.vo.NoticeVO;
import com.nortedor.enview.Enview;
import com.nortedor.enview.codebase.Codebase;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.DAOFactory;
import com.nortedor.enview.security.EVSubject;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HomePostgresql extends AbstractHomeDAO {

	/**
	 * Logger for this class. Every method logs its BEGIN/END markers and its errors through it.
	 */
	private Log log = LogFactory.getLog(this.getClass());

	/**
	 * Fills the inherited sysDateSql field with PostgreSQL's current-time expression, so inherited
	 * code that builds SQL from that field gets dialect-correct text.
	 */
	public HomePostgresql() {
		sysDateSql = "CURRENT_TIMESTAMP";
	}

	/**
	 * Builds a new cafe and returns its generated id. Each step writes under that id, and later
	 * steps reuse it as a prefix for grade paths, board ids and menu links, so the id must be
	 * fixed before the first insert. Two exception paths exist: a BaseException raised inside is
	 * rethrown unchanged, and any other exception is logged and replaced by
	 * "mm.error.sql.problem". The connection belongs to connCtxt and is never closed here.
	 */
	@Override
	public String makeCafe(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {

		if (log.isInfoEnabled())
			log.info("BEGIN::HomeDAO.makeCafe()");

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
			// Open cafes ("Y") get reg_type "A" and every other openYn value gets "V". The value
			// is stored on the form so the insert below can bind it.
			homeForm.setRegType("Y".equals(homeForm.getOpenYn()) ? "A" : "V");

			// A null or empty state becomes SQL NULL, so COALESCE in the insert keeps the
			// cmnt_state of the template row instead.
			String cmnt_state =  homeForm.getCmntState() != null && !"".equals(homeForm.getCmntState()) ? homeForm.getCmntState() :  null;

			sb.setLength(0);
			sb.append("INSERT INTO community ");
			// Most columns are copied from the template community row selected below; only the
			// bound values and the literal counters and timestamps differ. If no row with cmnt_id
			// 'CAFE.BASE' exists, the insert adds nothing and no error is raised.
			sb.append("SELECT ?, ?, parent_cmnt_id, ?, cmnt_type, COALESCE(?, cmnt_state), ?, ?, mmbr_def_grd, mmbr_grd_icon, somo_limit_cnt, cmnt_level,");
			sb.append(" nm_type, CAST(? AS INTEGER), ?, max_cpct, used_cpct, 0, 1, 0, CURRENT_TIMESTAMP, ?, CURRENT_TIMESTAMP");
			sb.append(" FROM community WHERE cmnt_id='CAFE.BASE'");
			pstmt = conn.prepareStatement(sb.toString());

			// The id is "CF" followed by a 17-digit millisecond timestamp, 19 characters in all.
			// It is built before the insert because it is the first bound value.
			cmntId = new StringBuilder().append("CF").append(FormatUtil.getDatimF(new java.util.Date(System.currentTimeMillis()), "yyyyMMddHHmmssSSS")).toString();

			idx = 0;
			pstmt.setString(++idx, cmntId);
			// The domain id comes back as a string and is parsed to long. A non-numeric domain id
			// throws here, and the catch below reports it as "mm.error.sql.problem".
			pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
			pstmt.setString(++idx, homeForm.getCmntUrl());
			pstmt.setString(++idx, cmnt_state);
			pstmt.setString(++idx, homeForm.getOpenYn());
			pstmt.setString(++idx, homeForm.getRegType());
			pstmt.setString(++idx, homeForm.getCateId());
			pstmt.setString(++idx, homeForm.getUpdUserId());
			// The updater id is bound twice, to the two user columns of the insert.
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
			// Splits the comma-separated tags, trims each one and skips empty or repeated ones.
			// For example "a, b ,a,," inserts only "a" and "b". A null tag string makes the
			// tokenizer throw, which ends in "mm.error.sql.problem".
			StringTokenizer stnz = new StringTokenizer(homeForm.getCmntTag(), ",");
			// Used only to tell whether a trimmed tag was already inserted for this cafe. It is
			// dropped after the loop.
			HashMap tagMap = new HashMap();
			String tag = null;
			while(stnz.hasMoreTokens()){
				tag = stnz.nextToken();
				if(tag == null)
					continue;

				tag = tag.trim();
				if(tag.length() == 0 || tagMap.get(tag) != null)
					continue;

				tagMap.put(tag, tag);
				idx = 0;
				pstmt.setString(++idx, tag);
				pstmt.setString(++idx, cmntId);
				pstmt.executeUpdate();
			}
			pstmt.close();
			tagMap = null;

			SysopDAO sysopDAO = (SysopDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Sysop");
			// Copies the decoration rows of the chosen theme, keyed "CAFE.THEME." plus the theme
			// name, onto the new cafe.
			sysopDAO.copyCmntDeco2CmntDeco("CAFE.THEME." + homeForm.getThemeNm(), cmntId, connCtxt);

			pstmt = conn.prepareStatement("INSERT INTO cmnt_deco (cmnt_id, deco_type, sys_yn) VALUES (?,?,?)");
			idx = 0;
			pstmt.setString(++idx, cmntId);
			pstmt.setString(++idx, "CF1001");
			pstmt.setString(++idx, "N");
			pstmt.executeUpdate();
			pstmt.close();

			// Stores the uploaded logo file name as the "tplImg" preference of the decoration type
			// inserted just above, so it points at the file moved into the cafe directory at the
			// end.
			pstmt = conn.prepareStatement("INSERT INTO cmnt_deco_pref (cmnt_id, deco_type, name, value) VALUES (?,?,?,?)");
			idx = 0;
			pstmt.setString(++idx, cmntId);
			pstmt.setString(++idx, "CF1001");
			pstmt.setString(++idx, "tplImg");
			pstmt.setString(++idx, homeForm.getFileMask());
			pstmt.executeUpdate();
			pstmt.close();

			// Prepares the form so setCmntMmbr runs its "ins" branch. The updater becomes a member
			// with state "20" and grade "X", and the member total is recomputed from the new row.
			homeForm.setCmntId(cmntId);
			homeForm.setUserId(homeForm.getUpdUserId());
			homeForm.setStateFlag("20");
			homeForm.setMmbrGrd("X");
			homeForm.setAct("ins");

			setCmntMmbr(homeForm, connCtxt);

			SecurityDAO ebSecDAO = (SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Security");
			// Parent principal id for every grade principal created below.
			long topGradeId = ebSecDAO.getTopGradeId("CF", connCtxt);

			sb.setLength(0);
			sb.append("INSERT INTO security_principal ( principal_id, domain_id, parent_id, principal_type, classname, is_mapping_only, is_enabled, principal_order, short_path, full_path, principal_name, theme, site_name, default_page, auth_method, principal_desc, principal_info01, principal_info02, principal_info03, creation_date, modified_date)");
			sb.append("SELECT ?,?,?,'g','com.nortedor.enview.security.internalGradePrincipalImpl',0,1,0,?,?,?,'','','',0,?,?,'','',CURRENT_TIMESTAMP,CURRENT_TIMESTAMP");
			insPstmt = conn.prepareStatement(sb.toString());

			ins2Pstmt = conn.prepareStatement("INSERT INTO cmnt_grdup SELECT ?,'A',0,0,0");

			// Each code returned here becomes one grade principal. Its path is "/" + cmntId + "/"
			// + code, used both as short_path and full_path.
			List codeList = (ArrayList)homeForm.getCDBun().getCodes("CF", "950", 1, false);

			Codebase cdVO = null;
			for(Iterator it = codeList.iterator(); it.hasNext(); ){
				cdVO = (Codebase)it.next();

				idx = 0;
				// Each principal gets its own key from the inherited key generator, so the keys
				// are unique within the loop.
				insPstmt.setLong(++idx, getNextKey("SECURITY_PRINCIPAL"));
				insPstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
				insPstmt.setLong(++idx, topGradeId);

				insPstmt.setString(++idx, new StringBuilder().append("/").append(cmntId).append("/").append(cdVO.getCode()).toString());
				insPstmt.setString(++idx, new StringBuilder().append("/").append(cmntId).append("/").append(cdVO.getCode()).toString());
				insPstmt.setString(++idx, cdVO.getCodeName());
				insPstmt.setString(++idx, new StringBuilder().append("GRADE OF '").append(cmntId).append("'").toString());
				insPstmt.setString(++idx, cdVO.getCodeTag2());

				insPstmt.executeUpdate();

				// Only codes that sort, as strings, between "C" and "V" inclusive get a cmnt_grdup
				// row. "D" qualifies; "X" and "VA" do not, because "VA" sorts after "V".
				if(cdVO.getCode().compareTo("C") >= 0 && cdVO.getCode().compareTo("V") <= 0){
					ins2Pstmt.setString(1, new StringBuilder().append("/").append(cmntId).append("/").append(cdVO.getCode()).toString());
					ins2Pstmt.executeUpdate();
				}
			}

			// Removes the cmnt_grdup row of this cafe whose grade_cd sorts highest. For codes C, D
			// and V, rows for all three are inserted and the V row is deleted again.
			pstmt = conn.prepareStatement("DELETE FROM cmnt_grdup WHERE grade_cd=(SELECT MAX(grade_cd) FROM cmnt_grdup WHERE grade_cd LIKE ?)");
			pstmt.setString(1, new StringBuilder().append("/").append(cmntId).append("/%").toString());
			pstmt.executeUpdate();

			insPstmt.close();
			ins2Pstmt.close();
			pstmt.close();


			AdminDAO adminDAO = (AdminDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");
			com.nortedor.encola.cafe.dao.SecurityDAO secDAO = (com.nortedor.encola.cafe.dao.SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");

			ParamMap paramMap = new ParamMap();
			paramMap.putString("act", "ins");
			paramMap.putString("cateId", "5");
			paramMap.putString("langKnd", homeForm.getLangKnd());
			paramMap.putString("updUserId", homeForm.getUpdUserId());
			paramMap.putString("cateNm", cmntId);
			adminDAO.setCatebase(paramMap, connCtxt);
			// setCatebase reports the new category id by writing "newCateId" into the same map, so
			// this read must come before the map is cleared. A missing entry throws when parsed.
			long newCateId = Long.parseLong((String)paramMap.get("newCateId"));

			paramMap.clear();
			paramMap.putString("cateId", String.valueOf(newCateId));
			paramMap.putString("langKnd", homeForm.getLangKnd());
			paramMap.putString("uploadPath", homeForm.getUploadPath());
			paramMap.putString("boardSys", "CF");
			paramMap.putString("updUserId", homeForm.getUpdUserId());
			// Every board created below gets this category, upload path and cafe id through the
			// shared map; only the per-board keys change inside the loop.
			paramMap.putString("gradeFix", cmntId);

			String prefix = "ENBOARD.BASE.CF.";
			String cafeUseType = getCafeUseType("CAFE.THEME." + homeForm.getThemeNm(), connCtxt);

			boolean existCafeUseTypeData = false;
			// When the theme has a use type and template boards exist under "ENBOARD.BASE.CF."
			// plus that type, those boards are copied. Otherwise the generic "ENBOARD.BASE.CF."
			// boards are copied.
			if (ValidateUtil.isEmpty(cafeUseType) == false) {

				pstmt = conn.prepareStatement("SELECT COUNT(board_id) FROM board WHERE board_id LIKE ?");
				idx = 0;
				pstmt.setString(++idx, new StringBuilder().append(prefix).append(cafeUseType).append("%").toString());
				rslt = pstmt.executeQuery();
				if (rslt.next()) {
					if (rslt.getInt(1) > 0)
						existCafeUseTypeData = true;
				}
				rslt.close();
				pstmt.close();
			}

			if (existCafeUseTypeData)
				prefix += cafeUseType + ".";

			sb.setLength(0);
			// SUBSTR is 1-based, so starting at prefix length + 1 keeps only the text after the
			// prefix. The default prefix has 16 characters, so "ENBOARD.BASE.CF.FREE" yields
			// base_nm "FREE" and the new board id becomes cmntId + "FREE".
			sb.append(new StringBuilder().append("SELECT SUBSTR(a.board_id, ").append(prefix.length() + 1).append(") base_nm, a.board_id, b.board_nm, b.board_ttl").toString());
			sb.append(" FROM board a, board_lang b");
			sb.append(" WHERE a.board_id LIKE ? AND b.board_id=a.board_id");

			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, new StringBuilder().append(prefix).append("%").toString());
			rslt = pstmt.executeQuery();
			// Each template board is created again through the admin DAO with a board id prefixed
			// by cmntId. refBoardId names the template, and name and title are copied unchanged.
			while (rslt.next()) {
				paramMap.putString("refBoardId", rslt.getString("board_id"));
				paramMap.putString("boardId", new StringBuilder().append(cmntId).append(rslt.getString("base_nm")).toString());
				paramMap.putString("boardNm", rslt.getString("board_nm"));
				paramMap.putString("boardTtl", rslt.getString("board_ttl"));

				adminDAO.boardCreate(paramMap, connCtxt);
			}
			rslt.close();
			pstmt.close();

			if ("y".equals(homeForm.getOpenYn()))
				secDAO.adjustCafeBoardAnonPermission(cmntId, connCtxt);


			// The map is reset and reused to register the creator under grade "X" in the cafe
			// security data.
			paramMap.clear();
			paramMap.putString("cmd", "ins");
			paramMap.putString("cmntId", cmntId);
			paramMap.putString("userId", homeForm.getUpdUserId());
			paramMap.putString("grade", "X");

			secDAO.setSecurityGradeUser(paramMap, connCtxt);

			// The menu insert has eight placeholders: menu id, cafe id, kind, order, type, content
			// type, linked board, and a last text column. The two copy loops below fill them in
			// that order.
			insPstmt = conn.prepareStatement(
	  		"INSERT INTO cmnt_menu " +
	    	"SELECT ?,?,?,1,0,?,'NNN',?,?,?,?,'N','',NULL"
	    );
			ins2Pstmt = conn.prepareStatement("INSERT INTO cmnt_menu_lang SELECT ?,?,?,?");
			// Reads the template menu's names per language, so each copied menu keeps all of its
			// translations.
			selPstmt = conn.prepareStatement("SELECT lang_knd, menu_nm FROM cmnt_menu_lang WHERE menu_id=?");


			existCafeUseTypeData = false;
			// Menus are copied from the use-type template "CAFE.BASE." + type when that template
			// has any menus, and otherwise from "CAFE.BASE".
			if (ValidateUtil.isEmpty(cafeUseType) == false) {

				pstmt = conn.prepareStatement("SELECT COUNT(menu_id) FROM cmnt_menu WHERE cmnt_id=?");
				pstmt.setString(1, new StringBuilder().append("CAFE.BASE.").append(cafeUseType).toString());
				rslt = pstmt.executeQuery();
				if (rslt.next()) {
					if (rslt.getInt(1) > 0)
						existCafeUseTypeData = true;
				}
				rslt.close();
				pstmt.close();
			}


			sb.setLength(0);
			sb.append("SELECT menu_id, menu_kind, menu_order, menu_type, cntt_type, board_id");
			sb.append("  FROM cmnt_menu WHERE cmnt_id=? ORDER BY menu_kind, menu_order");

			pstmt = conn.prepareStatement(sb.toString());
			if (existCafeUseTypeData)
				pstmt.setString(1, new StringBuilder().append("CAFE.BASE.").append(cafeUseType).toString());
			else
				pstmt.setString(1, "CAFE.BASE");

			rslt = pstmt.executeQuery();

			while(rslt.next()){
				idx = 0;
				// The copied menu gets a fresh key. The template's own menu_id is kept only to
				// look up its language rows below.
				long menuId = getNextKey("CMNT_MENU");
				insPstmt.setLong(++idx, menuId);
				insPstmt.setString(++idx, cmntId);
				insPstmt.setString(++idx, rslt.getString("menu_kind"));
				insPstmt.setInt(++idx, rslt.getInt("menu_order"));
				insPstmt.setString(++idx, rslt.getString("menu_type"));
				insPstmt.setString(++idx, rslt.getString("cntt_type"));

				// Content types starting with "1" or "9" link to a board. The link is the
				// template's board_id prefixed with cmntId, the same prefixing the board copy
				// above used. An empty cntt_type throws here and a null one throws when substring
				// is called.
				if("1".equals(rslt.getString("cntt_type").substring(0,1)) || "9".equals(rslt.getString("cntt_type").substring(0,1)))
					insPstmt.setString(++idx, new StringBuilder().append(cmntId).append(rslt.getString("board_id")).toString());
				else
					insPstmt.setString(++idx, "");

				insPstmt.setString(++idx, "");
				insPstmt.executeUpdate();

				// The language rows are looked up by the template menu_id but inserted under the
				// new menuId. The name is written into both name columns.
				selPstmt.setInt(1, rslt.getInt("menu_id"));
				rslt2 = selPstmt.executeQuery();
				while(rslt2.next()){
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
			// Link menus come from codebase rows under the use type when any match, and otherwise
			// from code_id "909". Both cases share the code filter: codes starting with "2" or
			// "8", except "20".
			if (ValidateUtil.isEmpty(cafeUseType) == false) {

				pstmt = conn.prepareStatement("SELECT COUNT(system_code) FROM codebase WHERE system_code='CO' AND code_id=? AND (code LIKE '2%' OR code LIKE '8%') AND code!='20'");
				pstmt.setString(1, cafeUseType);
				rslt = pstmt.executeQuery();
				if (rslt.next()) {
					if (rslt.getInt(1) > 0)
						existCafeUseTypeData = true;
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
			if (existCafeUseTypeData)
				pstmt.setString(1, cafeUseType);
			else
				pstmt.setString(1, "909");

			rslt = pstmt.executeQuery();
			while (rslt.next()) {
				long menuId = 0;
				String langKnd = "";

				// langKnd starts empty in every pass, so each row whose lang_knd is not empty
				// inserts a new "M" menu and grants it link permissions before its language row is
				// written.
				if(!langKnd.equals(rslt.getString("lang_knd"))){

					langKnd = rslt.getString("lang_knd");

					idx=0;
					menuId = getNextKey("CMNT_MENU");
					insPstmt.setLong(++idx, menuId);
					insPstmt.setString(++idx, cmntId);
					insPstmt.setString(++idx, "M");
					// code_tag1 is read as an int for the menu order and the code fills the
					// content-type column. remark goes into the last column and the board link
					// stays empty.
					insPstmt.setInt(++idx, rslt.getInt("code_tag1"));
					insPstmt.setString(++idx, "M");
					insPstmt.setString(++idx, rslt.getString("code"));
					insPstmt.setString(++idx, "");
					insPstmt.setString(++idx, rslt.getString("remark"));

					insPstmt.executeUpdate();

					paramMap.clear();
					paramMap.putString("gradeFix", cmntId);
					paramMap.putString("menuId", String.valueOf(menuId));
					paramMap.putString("menuNm", rslt.getString("code_name"));

					// The map is cleared and refilled for each link menu, so the security DAO
					// receives just this menu's id and name together with the cafe id.
					secDAO.setPmsnCafeLinkMenu(paramMap, connCtxt);

				}

				idx=0;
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

			String cafeDirPath = ColaUtil.getCafeEachFullPath(homeForm.getRealPath(), cmntId);
			File cafeDir = new File(cafeDirPath);
			// The directory is created even when no image follows, so later file writes for the
			// cafe have a place to go.
			cafeDir.mkdir();

			// The logo is handled only when both the real path and the file name are set. The
			// upload is moved from the "imsi" directory into the cafe directory, and then a 108x64
			// thumbnail named "T" plus the file name is written beside it.
			if (ValidateUtil.isEmpty(homeForm.getRealPath()) == false && ValidateUtil.isEmpty(homeForm.getFileMask()) == false) {
				String imgFilePath = new StringBuilder().append(cafeDirPath).append(System.getProperty("file.separator")).append(homeForm.getFileMask()).toString();
				File imgFile = new File(imgFilePath);

				String tmpFilePath = ColaUtil.getCafeEachFullPath(homeForm.getRealPath(), new StringBuilder().append("imsi").append(System.getProperty("file.separator")).append(homeForm.getFileMask()).toString());
				File tmpFile = new File(tmpFilePath);
				// A missing temporary upload stops the creation with its own error key. This
				// BaseException passes through the first catch unchanged.
				if (tmpFile.exists() == false)
					throw new BaseException("cf.error.not.exist.cmnt.img");

				tmpFile.renameTo(imgFile);

				String thumbFilePath = new StringBuilder().append(cafeDirPath).append(System.getProperty("file.separator")).append("T").append(homeForm.getFileMask()).toString();

				Thumbnailer thumbnailer = new Thumbnailer(imgFilePath, thumbFilePath, 108, 64);
				thumbnailer.createThumbnail();
			}

			if(log.isInfoEnabled())
				log.info("END::HomeDAO.makeCafe()");

		} catch (BaseException be) {
			if (log.isErrorEnabled())
				log.error("HomeDAO.makeCafe()", be);

			throw be;
		} catch (Exception e) {
			if (log.isErrorEnabled())
				log.error("HomeDAO.makeCafe()", e);

			log.error(e.getMessage(), e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			// Statements are closed early on the success path; these calls cover any path that
			// left one open when an exception was thrown.
			close(rslt);
			close(rslt2);
			close(pstmt);
			close(insPstmt);
			close(selPstmt);
			close(ins2Pstmt);
		}
		return cmntId;
	}


  	/**
  	 * Returns the notices currently shown on a cafe's page, each carrying only the text in the
  	 * form's language. The page id is looked up from "/cafe/" + cafe URL and stays "" when no page
  	 * matches.
  	 */
  	@Override
  	public List getCafeNoticeList(EachForm eachForm, ConnectionContext connCtxt) throws BaseException {

  		if(log.isInfoEnabled())
  			log.info("BEGIN::HomeDAO.getCafeNoticeList()");

  		Connection conn = null;

  		PreparedStatement pageIdPstmt = null;
  		PreparedStatement pstmt = null;
  		PreparedStatement langPstmt = null;

  		ResultSet pageIdRslt = null;
  		ResultSet rslt = null;
  		ResultSet langRslt = null;

  		StringBuffer sb = new StringBuffer();
  		List noticeList = new ArrayList();
  		String pageId = "";

  		try {
  			conn = connCtxt.getConnection();

  			sb.append("SELECT PAGE_ID FROM PAGE WHERE PATH=?");
  			int idx = 0;
  			pageIdPstmt = conn.prepareStatement(sb.toString());
  			pageIdPstmt.setString(++idx, new StringBuilder().append("/cafe/").append(eachForm.getCafeUrl()).toString());
  			pageIdRslt = pageIdPstmt.executeQuery();
  			if(pageIdRslt.next())
  				pageId = Integer.toString(pageIdRslt.getInt(1));

  			sb.setLength(0);
	  		sb.append(" SELECT N.NOTICE_ID, N.START_DATE, N.END_DATE, N.UPD_USER_ID, UP.NM_NIC ");
	  		sb.append(" FROM NOTICE N ");
	  		sb.append(" JOIN USERPASS UP ON UP.USER_ID = N.UPD_USER_ID ");
	  		sb.append(" WHERE N.PAGE_PATH = ? ");
			// Dates are compared as YYYYMMDD strings, so only the calendar day counts, and both
			// the start day and the end day are included.
			sb.append(" AND TO_CHAR(N.START_DATE,'YYYYMMDD') <= TO_CHAR(CURRENT_TIMESTAMP,'YYYYMMDD') ");
			sb.append(" AND TO_CHAR(N.END_DATE,'YYYYMMDD')   >= TO_CHAR(CURRENT_TIMESTAMP,'YYYYMMDD') ");
			sb.append(" ORDER BY N.NOTICE_ID ");

			idx = 0;
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(++idx, pageId);
  			rslt = pstmt.executeQuery();

  			// Prepared once and run again for each notice. Re-executing a JDBC statement closes
  			// its previous result set.
  			langPstmt = conn.prepareStatement("SELECT lang_knd, title, content FROM notice_metadata WHERE notice_id=? AND lang_knd=?");

  			NoticeVO ntcVO = null;
  			NoticeLangVO nlVO = null;
  			List nlList = null;
  			while(rslt.next()){

  				ntcVO = new NoticeVO();
  				idx = 0;

  				ntcVO.setNoticeId(rslt.getLong(++idx));
  				ntcVO.setStartDate(rslt.getTimestamp(++idx));
  				ntcVO.setEndDate(rslt.getTimestamp(++idx));
  				ntcVO.setUpdUserId(rslt.getString(++idx));
  				ntcVO.setUpdUserIdNm(rslt.getString(++idx));

  				// The language is taken from the form, so each notice gets at most one
  				// NoticeLangVO. The list stays empty when the notice has no text in that language.
  				ntcVO.setLangKnd(eachForm.getLangKnd());
  				nlList = new ArrayList();

				langPstmt.setLong(1, ntcVO.getNoticeId());
				langPstmt.setString(2, ntcVO.getLangKnd());
				langRslt = langPstmt.executeQuery();

				if(langRslt.next()){
					nlVO = new NoticeLangVO();
					idx = 0;

					nlVO.setLangKnd(langRslt.getString(++idx));
					nlVO.setTitle(langRslt.getString(++idx));
					nlVO.setContent(langRslt.getString(++idx));

					nlList.add(nlVO);
				}
  				ntcVO.setNoticeLangList(nlList);
  				noticeList.add(ntcVO);
  			}

  		} catch (Exception e) {
			if(log.isErrorEnabled()) {
				log.error("HomeDAO.getCafeNoticeList()", e);
			}
			throw new BaseException("mm.error.sql.problem");

  		} finally {
  			close(langRslt);
  			close(langPstmt);
  			close(rslt);
  			close(pstmt);
  			close(pageIdRslt);
  			close(pageIdPstmt);
  		}

  		if(log.isInfoEnabled())
  			log.info("END::HomeDAO.getCafeNoticeList()");

  		return noticeList;
  	}

	/**
	 * Applies one membership change chosen by the form's act, then always recomputes the cafe's
	 * mmbr_tot. An unknown act changes nothing but still recounts. Only one branch runs per call,
	 * so each branch starts with an empty buffer.
	 */
	@Override
	public void setCmntMmbr(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException{

		if(log.isInfoEnabled())
  			log.info("BEGIN::HomeDAO.setCmntMmbr");

		Connection conn = null;

  		PreparedStatement pstmt = null;
  		PreparedStatement selPstmt = null;

  		ResultSet rslt = null;

  		StringBuffer sb = new StringBuffer();

		try {
	  		conn = connCtxt.getConnection();

	  		if("ins".equals(homeForm.getAct())){
	  			// The nickname is copied from userpass.nm_nic. If no userpass row has the given
	  			// user id, the insert adds nothing.
	  			sb.append("INSERT INTO cmnt_mmbr (cmnt_id, user_id, state_flag, mmbr_grd, user_nick, open_yns, reg_datim, state_datim) ");
	  			sb.append("SELECT ?,user_id,?,?,nm_nic,'NNNNNNNNNN',CURRENT_TIMESTAMP,CURRENT_TIMESTAMP FROM userpass WHERE user_id=?");
	  			pstmt = conn.prepareStatement(sb.toString());

	  			int idx = 0;
	  			pstmt.setString(++idx, homeForm.getCmntId());
	  			pstmt.setString(++idx, homeForm.getStateFlag());
	  			pstmt.setString(++idx, homeForm.getMmbrGrd());
	  			pstmt.setString(++idx, homeForm.getUserId());
	  			pstmt.executeUpdate();
	  		} else if("reg".equals(homeForm.getAct())){
	  			// "reg" updates the row if the user is already a member of this cafe and inserts
	  			// one otherwise. Unlike "ins", it takes the nickname from the form.
	  			selPstmt = conn.prepareStatement("SELECT COUNT(user_id) FROM cmnt_mmbr WHERE cmnt_id=? AND user_id=?");
	  			int idx = 0;
	  			selPstmt.setString(++idx, homeForm.getCmntId());
	  			selPstmt.setString(++idx, homeForm.getUserId());
	  			rslt = selPstmt.executeQuery();

	  			if(rslt.next()){
	  				if(rslt.getInt(1) > 0){
	  					pstmt = conn.prepareStatement("UPDATE cmnt_mmbr SET state_flag=?, user_nick=?, mmbr_grd=? WHERE cmnt_id=? AND user_id=?");
	  					idx = 0;
	  					pstmt.setString(++idx, homeForm.getStateFlag());
	  					pstmt.setString(++idx, homeForm.getUserNick());
	  					pstmt.setString(++idx, homeForm.getMmbrGrd());
	  					pstmt.setString(++idx, homeForm.getCmntId());
	  					pstmt.setString(++idx, homeForm.getUserId());
	  					pstmt.executeUpdate();
	  				} else {
	  		  			sb.append("INSERT INTO cmnt_mmbr (cmnt_id, user_id, state_flag, mmbr_grd, user_nick, open_yns, reg_datim, state_datim) ");
	  		  			sb.append("SELECT ?,user_id,?,?,?,'NNNNNNNNNN',CURRENT_TIMESTAMP,CURRENT_TIMESTAMP FROM userpass WHERE user_id=?");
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
	  		} else if("rereg".equals(homeForm.getAct())){
	  			// "rereg" changes only state and grade, and it leaves the nickname and timestamps
	  			// untouched.
	  			sb.append("UPDATE cmnt_mmbr SET state_flag=?, mmbr_grd=? WHERE cmnt_id=? AND user_id=?");
	  			pstmt = conn.prepareStatement(sb.toString());

	  			int idx = 0;
	  			pstmt.setString(++idx, homeForm.getStateFlag());
	  			pstmt.setString(++idx, homeForm.getMmbrGrd());
	  			pstmt.setString(++idx, homeForm.getCmntId());
	  			pstmt.setString(++idx, homeForm.getUserId());
	  			pstmt.executeUpdate();
	  		} else if("upd".equals(homeForm.getAct())){
	  			sb.append("UPDATE cmnt_mmbr SET user_nick=?, open_yns=? WHERE cmnt_id=? AND user_id=?");
	  			pstmt = conn.prepareStatement(sb.toString());

	  			int idx = 0;
	  			pstmt.setString(++idx, homeForm.getUserNick());
	  			pstmt.setString(++idx, homeForm.getOpenYns());
	  			pstmt.setString(++idx, homeForm.getCmntId());
	  			pstmt.setString(++idx, homeForm.getUserId());
	  			pstmt.executeUpdate();

	  		} else if("jigi".equals(homeForm.getAct())){
	  			// "jigi" records a state change with its code and description, and stamps
	  			// state_datim with the current time.
	  			sb.append("UPDATE cmnt_mmbr SET state_flag=?, state_code=?, state_desc=?, state_datim=CURRENT_TIMESTAMP WHERE cmnt_id=? AND user_id=?");
	  			pstmt = conn.prepareStatement(sb.toString());

	  			int idx = 0;
	  			pstmt.setString(++idx, homeForm.getStateFlag());
	  			pstmt.setString(++idx, homeForm.getStateCode());
	  			pstmt.setString(++idx, homeForm.getStateDesc());
	  			pstmt.setString(++idx, homeForm.getCmntId());
	  			pstmt.setString(++idx, homeForm.getUserId());
	  			pstmt.executeUpdate();

	  		} else if("del".equals(homeForm.getAct())){
	  			pstmt = conn.prepareStatement("DELETE FROM cmnt_mmbr WHERE cmnt_id=? AND user_id=?");

	  			int idx = 0;
	  			pstmt.setString(++idx, homeForm.getCmntId());
	  			pstmt.setString(++idx, homeForm.getUserId());
	  			pstmt.executeUpdate();
	  		}
	  		close(pstmt);
	  		// Counts only members with state_flag '20', so members in any other state are left out
	  		// of mmbr_tot.
	  		pstmt = conn.prepareStatement("UPDATE community SET mmbr_tot=(SELECT COUNT(cmnt_id) FROM cmnt_mmbr WHERE cmnt_id=? AND state_flag='20') WHERE cmnt_id=?");
	  		pstmt.setString(1, homeForm.getCmntId());
	  		pstmt.setString(2, homeForm.getCmntId());
	  		pstmt.executeUpdate();

		} catch(Exception e){
			if(log.isErrorEnabled())
  				log.error("HomeDAO.setCmntMmbr()", e);

			throw new BaseException("mm.error.sql.problem");
		} finally {
	  		close(rslt);
	  		close(selPstmt);
	  		close(pstmt);
		}

  		if(log.isInfoEnabled())
  			log.info("END::HomeDAO.setCmntMmbr()");
	}

  	/**
  	 * Searches cafes by name, tag or URL and returns one page of cafe ids, storing the total count
  	 * and page count on the form. Search type "bltn" returns an empty list without querying.
  	 */
  	@Override
  	public List getSrchCafeList(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException{

  		if(log.isInfoEnabled())
  			log.info("BEGIN::HomeDAO.getSrchCafeList()");

  	  	Connection conn = null;

	  	PreparedStatement pstmt = null;
	  	ResultSet rslt = null;

  		StringBuffer fsb = new StringBuffer();
  		StringBuffer sb = new StringBuffer();

  		List cafeList = new ArrayList();

  		try {
  			conn = connCtxt.getConnection();

  			if(!"bltn".equals(homeForm.getSrchType())){
  				// values bound to the placeholders in fsb, in order
  				List srchParams = new ArrayList();

  				if("nm".equals(homeForm.getSrchType())){
	  				fsb.append(" FROM community t1");
	  				fsb.append(" WHERE t1.cmnt_id != 'CAFE.BASE'");
	  				fsb.append(" AND EXISTS (SELECT t2.cmnt_id FROM cmnt_lang t2 WHERE t2.cmnt_id=t1.cmnt_id AND t2.lang_knd=? AND t2.cmnt_nm LIKE ?)");
	  				srchParams.add(homeForm.getLangKnd());
	  				// The key is wrapped in "%" on both sides, so it matches anywhere in the name.
	  				// A key of "ab" finds "xaby".
	  				srchParams.add(new StringBuilder().append("%").append(homeForm.getSrchKey()).append("%").toString());
	  			} else if("tag".equals(homeForm.getSrchType())){
	  				fsb.append(" FROM community t1");
	  				fsb.append(" WHERE t1.cmnt_id != 'CAFE.BASE'");
	  				fsb.append(" AND EXISTS (SELECT t2.cmnt_id FROM cmnt_tag t2 WHERE t2.cmnt_id=t1.cmnt_id AND t2.tag LIKE ?)");
	  				srchParams.add(new StringBuilder().append("%").append(homeForm.getSrchKey()).append("%").toString());
  				} else if("url".equals(homeForm.getSrchType())){
	  				fsb.append(" FROM community t1");
	  				fsb.append(" WHERE t1.cmnt_id != 'CAFE.BASE'");
	  				fsb.append(" AND t1.cmnt_url LIKE ?");
	  				srchParams.add(new StringBuilder().append("%").append(homeForm.getSrchKey()).append("%").toString());
  				}

	  			pstmt = conn.prepareStatement(new StringBuilder().append("SELECT COUNT(t1.cmnt_id)").append(fsb.toString()).toString());
	  			for(int i = 0; i < srchParams.size(); i++)
	  				pstmt.setString(i + 1, (String)srchParams.get(i));
	  			rslt = pstmt.executeQuery();
	  			if(rslt.next())
	  				homeForm.setTotalSize(rslt.getInt(1));
	  			rslt.close();
	  			pstmt.close();

	  			String indexStr = "";
	  			// Any other sort value leaves indexStr empty, so ROW_NUMBER() OVER() numbers the
	  			// rows in no set order.
	  			if("hit".equals(homeForm.getSrchSort()))
	  				indexStr = "ORDER BY t1.hit_tot DESC";
	  			else if("mile".equals(homeForm.getSrchSort()))
	  				indexStr = "ORDER BY t1.mile_tot DESC";
	  			else if("mmbr".equals(homeForm.getSrchSort()))
	  				indexStr = "ORDER BY t1.mmbr_tot DESC";
	  			else if("reg".equals(homeForm.getSrchSort()))
	  				indexStr = "ORDER BY t1.reg_datim DESC";

	  			int srnum = 0;
	  			int ernum = 0;

	  			// Page number and size default to 1 and 10 when the form leaves them at 0. The
	  			// defaults are written back to the form.
	  			if(homeForm.getPageNo() == 0)
	  				homeForm.setPageNo(1);

	  			if(homeForm.getPageSize() == 0)
	  				homeForm.setPageSize(10);

	  			// Rows are numbered from 1. Page 3 with size 10 gives srnum 21 and ernum 30, and
	  			// page 1 always starts at row 1.
	  			srnum = (homeForm.getPageNo() == 1) ? 1 : (homeForm.getPageNo() * homeForm.getPageSize() - homeForm.getPageSize() + 1);
	  			ernum = srnum + homeForm.getPageSize() - 1;

	  			// Rounds the page count up. A total of 25 with size 10 leaves remainder 5, which
	  			// gives 3 pages, and a total of 0 gives 0 pages.
	  			int remain = homeForm.getTotalSize() % homeForm.getPageSize();
	  			homeForm.setTotalPage(remain == 0 ? homeForm.getTotalSize() / homeForm.getPageSize() : homeForm.getTotalSize() / homeForm.getPageSize() + 1);

	  			sb.append("SELECT r1.cmnt_id FROM");
	  			// The inner query stops after ernum rows and the outer one keeps rows srnum
	  			// through ernum, so rows beyond the current page are never read.
	  			sb.append(new StringBuilder().append(" ( SELECT ROW_NUMBER() OVER(").append(indexStr).append(") AS rnum, t1.cmnt_id ").append(fsb.toString()).append(" FETCH FIRST ").append(ernum).append(" ROWS ONLY) r1").toString());
	  			sb.append(new StringBuilder().append(" WHERE r1.rnum between ").append(srnum).append(" AND ").append(ernum).toString());

	  			pstmt = conn.prepareStatement(sb.toString());
	  			for(int i = 0; i < srchParams.size(); i++)
	  				pstmt.setString(i + 1, (String)srchParams.get(i));
	  			rslt = pstmt.executeQuery();

	  			while(rslt.next())
  					cafeList.add(rslt.getString("cmnt_id"));
  			}

  		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("HomeDAO.getSrchCafeList()", e);
			}
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if(log.isInfoEnabled())
			log.info("END::HomeDAO.getSrchCafeList()");

  		return cafeList;
  	}


  	/**
  	 * Returns the top open cafes of the current domain (or domain 0), ranked by the counter named
  	 * by cmd: hit, mile or mmbr. Each entry is a map of URL, counter and name. Any other cmd
  	 * returns an empty list.
  	 */
  	@Override
  	public List getTopCafeList(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException{

  		Connection conn = null;

	  	PreparedStatement pstmt = null;
	  	ResultSet rslt = null;

  		StringBuffer sb = new StringBuffer();

  		List cafeList = new ArrayList();

  		try{
  			conn = connCtxt.getConnection();

	  		String cmd = homeForm.getCmd();

	  		if("hit".equals(cmd)){
	  			sb.append("SELECT a.cmnt_url, a.hit_tot, b.cmnt_nm");
	  			sb.append(" FROM community a LEFT OUTER JOIN cmnt_lang b ON b.cmnt_id=a.cmnt_id");
				// b.lang_knd is tested in WHERE, so cafes with no cmnt_lang row in the form's
				// language drop out despite the outer join.
				sb.append(" WHERE (a.domain_id=0 OR a.domain_id=?) AND a.cmnt_type='CF' AND a.cmnt_state='11' AND a.hit_tot>0 AND b.lang_knd=?");
				sb.append(" AND a.open_yn='Y'");
  			sb.append(" ORDER BY a.hit_tot DESC");
  			// The row limit comes from configuration and is spliced into the SQL as an int, one
  			// setting per ranking.
  			sb.append(new StringBuilder().append(" FETCH FIRST ").append(Enview.getConfiguration().getInt("cafe.top.hit.list.size")).append(" ROWS ONLY").toString());

	  			pstmt = conn.prepareStatement(sb.toString());
				pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));
				pstmt.setString(2, homeForm.getLangKnd());
	  			rslt = pstmt.executeQuery();

	  			while(rslt.next()){
	  				Map cmntMap = new HashMap();

	  				cmntMap.put("cmntUrl", rslt.getString(1));
	  				cmntMap.put("hitTot", rslt.getString(2));
	  				cmntMap.put("cmntNm", rslt.getString(3));

	  				cafeList.add(cmntMap);
	  			}
	  			return cafeList;
	  		} else if("mile".equals(cmd)){
	  			sb.append("SELECT a.cmnt_url, a.mile_tot, b.cmnt_nm");
	  			sb.append(" FROM community a LEFT OUTER JOIN cmnt_lang b ON b.cmnt_id=a.cmnt_id");
				sb.append(" WHERE (a.domain_id=0 OR a.domain_id=?) AND a.cmnt_type='CF' AND a.cmnt_state='11' AND a.mile_tot>0 AND b.lang_knd=?");
				sb.append(" AND a.open_yn='Y'");
   			sb.append(" ORDER BY a.mile_tot DESC");
  			sb.append(new StringBuilder().append(" FETCH FIRST ").append(Enview.getConfiguration().getInt("cafe.top.mile.list.size")).append(" ROWS ONLY").toString());

				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));
				pstmt.setString(2, homeForm.getLangKnd());
	  			rslt = pstmt.executeQuery();

	  			while(rslt.next()){
	  				Map cmntMap = new HashMap();

	  				cmntMap.put("cmntUrl", rslt.getString(1));
	  				cmntMap.put("mileTot", rslt.getString(2));
	  				cmntMap.put("cmntNm", rslt.getString(3));

	  				cafeList.add(cmntMap);
	  			}
	  			return cafeList;
	  		} else if("mmbr".equals(cmd)){
	  			sb.append("SELECT a.cmnt_url, a.mmbr_tot, b.cmnt_nm");
	  			sb.append(" FROM community a LEFT OUTER JOIN cmnt_lang b ON b.cmnt_id=a.cmnt_id");
				sb.append(" WHERE (a.domain_id=0 OR a.domain_id=?) AND a.cmnt_type='CF' AND a.cmnt_state='11' AND a.mmbr_tot>0 AND b.lang_knd=?");
				sb.append(" AND a.open_yn='Y'");
  			sb.append(" ORDER BY a.mmbr_tot DESC");
  			sb.append(new StringBuilder().append(" FETCH FIRST ").append(Enview.getConfiguration().getInt("cafe.top.mmbr.list.size")).append(" ROWS ONLY").toString());

  			pstmt = conn.prepareStatement(sb.toString());
				pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));
				pstmt.setString(2, homeForm.getLangKnd());
  			rslt = pstmt.executeQuery();

  			while(rslt.next()){
  				Map cmntMap = new HashMap();
  				cmntMap.put("cmntUrl", rslt.getString(1));
  				cmntMap.put("mmbrTot", rslt.getString(2));
  				cmntMap.put("cmntNm", rslt.getString(3));

  				cafeList.add(cmntMap);
  			}
  			return cafeList;
  		}

  	} catch(Exception e){
  		if (log.isErrorEnabled()) {
  			log.error("HomeDAO.getTopCafeList()", e);
  		}
  		throw new BaseException("mm.error.sql.problem");
  	} finally {
  		close(rslt);
  		close(pstmt);
  	}
  		return cafeList;
  	}


  	/**
  	 * Returns cafe lists from cmnt_favor by cmd. "rcmd" gives the recommended ids (favor_type
  	 * '10') up to a configured size. "favor" gives all ids the user marked (type '20'). "rcnt"
  	 * gives maps of id and access time (type '30') up to a configured size. Any other cmd returns
  	 * an empty list.
  	 */
  	@Override
  	public List getFavorCafeList(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException{

  		if(log.isInfoEnabled())
  			log.info("BEGIN::HomeDAO.getFavorCafeList()");

  		Connection conn = null;

	  	PreparedStatement pstmt = null;
	  	ResultSet rslt = null;

  		StringBuffer sb = new StringBuffer();

  		List cafeList = new ArrayList();

  		try{
  			conn = connCtxt.getConnection();

	  		String cmd = homeForm.getCmd();
	  		if("rcmd".equals(cmd)){
					// Recommendations are not filtered by user; the join limits them to cafes of
					// the current domain or domain 0.
					sb.append("SELECT a.cmnt_id FROM cmnt_favor a JOIN community b on b.cmnt_id = a.cmnt_id AND (b.domain_id=0 OR b.domain_id=?)");
					sb.append(" WHERE a.favor_type='10'");
					sb.append(" ORDER BY favor_order");
					sb.append(new StringBuilder().append(" FETCH FIRST ").append(Enview.getConfiguration().getInt("cafe.rcmd.list.size")).append(" ROWS ONLY").toString());

					pstmt = conn.prepareStatement(sb.toString());
				    pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));
					rslt = pstmt.executeQuery();

					while (rslt.next()) {
	  					String cmntId = rslt.getString(1);
	  					cafeList.add(cmntId);
	  				}

	  		} else if("favor".equals(cmd)){
	  			sb.append("SELECT a.cmnt_id FROM cmnt_favor a JOIN community b on b.cmnt_id = a.cmnt_id AND (b.domain_id=0 OR b.domain_id=?)");
	  			sb.append(" WHERE user_id=? AND favor_type='20'");
	  			sb.append(" ORDER BY favor_order");

	  			pstmt = conn.prepareStatement(sb.toString());
				pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));
	  			pstmt.setString(2, homeForm.getUserId());
	  			rslt = pstmt.executeQuery();

	  			while(rslt.next()){
	  				String cmntId = rslt.getString(1);
	  				cafeList.add(cmntId);
	  			}
	  		} else if("rcnt".equals(cmd)){
	  			sb.append("SELECT a.cmnt_id, access_datim FROM cmnt_favor a JOIN community b on b.cmnt_id = a.cmnt_id AND (b.domain_id=0 OR b.domain_id=?)");
	  			sb.append(" WHERE user_id=? AND favor_type='30'");
	  			sb.append(" ORDER BY access_datim DESC");
  			sb.append(new StringBuilder().append(" FETCH FIRST ").append(Enview.getConfiguration().getInt("cafe.rcnt.list.size")).append(" ROWS ONLY").toString());

	  			pstmt = conn.prepareStatement(sb.toString());
				pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));
	  			pstmt.setString(2, homeForm.getUserId());
	  			rslt = pstmt.executeQuery();

  			// Unlike the other two commands, which return id strings, each entry here is a map so
  			// the access timestamp travels with the id.
  			while(rslt.next()){
  				Map rsltMap = new HashMap();
	  				rsltMap.put("cmntId", rslt.getString(1));
	  				rsltMap.put("accessDatim", rslt.getTimestamp(2));
  				cafeList.add(rsltMap);
  			}
  		}

  	} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("HomeDAO.getFavorCafeList()", e);
			}
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if(log.isInfoEnabled())
			log.info("END::HomeDAO.getFavorCafeList()");

  		return cafeList;
  	}

	/**
	 * Adds the cafe to the current user's favourites, or removes it if it is already there. The
	 * user comes from EVSubject, not from the form.
	 */
	@Override
	public void toggleForvarCafe(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException{

		if(log.isInfoEnabled())
			log.info("BEGIN::HomeDAO.toggleForvarCafe()");

		Connection conn = null;

  		PreparedStatement pstmt = null;
  		ResultSet rslt = null;

  		StringBuffer sb = new StringBuffer();

  		boolean exist = false;
  		try {
  			String cmntId = homeForm.getCmntId();
  			String userId = EVSubject.getUserId();

  			conn = connCtxt.getConnection();

  			sb.append("SELECT count(cmnt_id) FROM cmnt_favor WHERE favor_type='20' AND cmnt_id=? AND user_id=?");
  			pstmt = conn.prepareStatement(sb.toString());
  			pstmt.setString(1, cmntId);
  			pstmt.setString(2, userId);
  			rslt = pstmt.executeQuery();
  			if(rslt.next()){
  				if(rslt.getInt(1) > 0)
  					exist = true;
  			}

  			rslt.close();
  			pstmt.close();

  			sb.setLength(0);
  			if(exist){
  				sb.append("DELETE FROM cmnt_favor WHERE cmnt_Id = ? AND favor_type='20' AND user_id=?");
  				pstmt = conn.prepareStatement(sb.toString());
  				pstmt.setString(1, cmntId);
  				pstmt.setString(2, userId);
  			} else {
  				sb.append("INSERT INTO cmnt_favor (user_Id, favor_type, cmnt_id, favor_order, access_datim) ");
  				// The new favourite's order is the user's current favourite count, so it goes
  				// after the existing ones. A user with 3 favourites gets order 3. Deleting does
  				// not renumber the rest, so gaps can remain.
  				sb.append("VALUES (?, '20', ?, (SELECT count(user_id) FROM cmnt_favor WHERE user_id=? AND favor_type='20'), CURRENT_TIMESTAMP) ");
  				pstmt = conn.prepareStatement(sb.toString());
  				pstmt.setString(1, userId);
  				pstmt.setString(2, cmntId);
  				pstmt.setString(3, userId);
  			}

  			pstmt.executeUpdate();

  		} catch(Exception e){
  			if(log.isErrorEnabled())
  			log.error("HomeDAO.toggleForvarCafe()", e);

  			throw new BaseException("mm.error.sql.problem");
  		} finally {
  			close(rslt);
  			close(pstmt);
  		}

		if(log.isInfoEnabled())
			log.info("END::HomeDAO.toggleForvarCafe()");

	}

	/**
	 * Returns the tags with the most summed hits across cafes in the listed states. Only cafes of
	 * the current domain count; domain 0 is not included, unlike the category list.
	 */
	@Override
	public List getHotIssueList(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		if(log.isDebugEnabled())
			log.debug("BEGIN::HomeDAO.getHotIssueList()");

		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();
		List issueList = new ArrayList();

		try{
			sb.append("SELECT tag, SUM(hit_tot) AS hits FROM");
			sb.append(" ( SELECT a.tag, b.hit_tot FROM cmnt_tag a JOIN community b ON b.cmnt_id=a.cmnt_id WHERE b.cmnt_type='CF' AND b.cmnt_state IN ('11','13','14','15') AND b.domain_id=?) s1");
			// The limit is read as a string from configuration and spliced into the SQL unchanged.
			sb.append(new StringBuilder().append(" GROUP BY tag ORDER BY hits DESC FETCH FIRST ").append(Enview.getConfiguration().getString("cafe.hot.issue.size")).append(" ROWS ONLY").toString());

			pstmt = connCtxt.getConnection().prepareStatement(sb.toString());
			pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));
			rslt = pstmt.executeQuery();
			while(rslt.next())
				issueList.add(rslt.getString(1));
		} catch(Exception e){
			if(log.isErrorEnabled())
				log.error("HomeDAO.getHotIssueList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if(log.isDebugEnabled())
			log.debug("END::HomeDAO.getHotIssueList()");
		return issueList;
	}

	/**
	 * Returns the ids of category-kind 'C' categories with the most summed cafe hits, over cafes
	 * of the current domain or domain 0. The limit comes from configuration.
	 */
	@Override
	public List getHotCateList(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		if(log.isDebugEnabled())
			log.debug("BEGIN::HomeDAO.getHotCateList()");

		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();
		List idList = new ArrayList();

		try{
			sb.append("SELECT cate_id, SUM(hit_tot) AS hits FROM");
			sb.append(" ( SELECT a.cate_id, b.hit_tot FROM catebase a JOIN community b ON b.cate_id=a.cate_id WHERE a.cate_kind='C' AND b.cmnt_type='CF' AND b.cmnt_state IN ('11','13','14','15') AND (b.domain_id=0 OR b.domain_id=?)) s1");
			sb.append(new StringBuilder().append(" GROUP BY cate_id ORDER BY hits DESC FETCH FIRST ").append(Enview.getConfiguration().getString("cafe.hot.cate.size")).append(" ROWS ONLY").toString());

			pstmt = connCtxt.getConnection().prepareStatement(sb.toString());
			pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));
			rslt = pstmt.executeQuery();
			while(rslt.next())
				idList.add(rslt.getString(1));
		} catch(Exception e){
			if(log.isErrorEnabled())
				log.error("HomeDAO.getHotCateList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if(log.isDebugEnabled())
			log.debug("END::HomeDAO.getHotCateList()");
		return idList;
	}

	/**
	 * Returns one page of ids of cafes the user belongs to with state '20', oldest membership
	 * first. "maker" keeps grade 'X' only, "reg" keeps every other grade, and any other cmd keeps
	 * all of them.
	 */
	@Override
	public List getMyCafeListForPaging(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		if(log.isInfoEnabled())
			log.info("BEGIN::HomeDAO.getMyCafeListForPaging()");

		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();
		List cafeList = new ArrayList();

		try{
			// Unlike the search list, page number and size are not defaulted here. Page 2 with
			// size 10 gives rows 11 to 20, and page 0 gives rows -9 to 0, which match nothing.
			int rowStart = (homeForm.getPageNo() * homeForm.getPageSize()) - homeForm.getPageSize() + 1;
			int rowEnd = homeForm.getPageNo() * homeForm.getPageSize();

			sb.append("SELECT r1.cmnt_id, r1.rnum FROM ( ");
			sb.append("SELECT ROW_NUMBER() OVER(ORDER BY a.reg_datim) AS rnum, a.cmnt_id FROM cmnt_mmbr a");
			sb.append(" JOIN community b ON b.cmnt_id=a.cmnt_id AND b.cmnt_state='11' AND (b.domain_id=0 OR b.domain_id=?)");
			if("maker".equals(homeForm.getCmd()))
				sb.append(" WHERE a.user_id=? AND a.mmbr_grd='X' AND a.state_flag='20'");
			else if("reg".equals(homeForm.getCmd()))
				sb.append(" WHERE a.user_id=? AND a.mmbr_grd!='X' AND a.state_flag='20'");
			else
				sb.append(" WHERE a.user_id=? AND a.state_flag='20'");
			// The range is bound as parameters and the result is re-sorted by rnum, so ids come
			// back in membership order.
			sb.append(" ) r1 WHERE r1.rnum BETWEEN ? AND ? ORDER BY r1.rnum");

			int idx = 0;
			pstmt = connCtxt.getConnection().prepareStatement(sb.toString());
			pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
			pstmt.setString(++idx, homeForm.getUserId());
			pstmt.setInt(++idx, rowStart);
			pstmt.setInt(++idx, rowEnd);
			rslt = pstmt.executeQuery();
			while(rslt.next())
				cafeList.add(rslt.getString(1));
		} catch(Exception e){
			if(log.isErrorEnabled())
				log.error("HomeDAO.getMyCafeListForPaging()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if(log.isInfoEnabled())
			log.info("END::HomeDAO.getMyCafeListForPaging()");
		return cafeList;
	}
}
