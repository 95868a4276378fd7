/*
 * Reads and writes cafe communities in a SQL Server database, using its GETDATE, TOP and
 * ROW_NUMBER syntax. Every method takes its inputs from a HomeForm or EachForm and gets the
 * Connection from the ConnectionContext. Some methods also write results back into the form.
 * Statements and result sets are released in finally blocks, but no method closes the connection.
 * makeCafe does the most work. It inserts a community copied from the CAFE.BASE row, then its
 * language, tag and decoration rows. It then calls setCmntMmbr to enrol the creator, builds grade
 * principals, boards and menus from template rows, and finally moves the uploaded logo and makes a
 * thumbnail. Errors are logged and rethrown as BaseException with a message key.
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

import java.io.File;
import java.io.IOException;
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

/**
 *
 * 카페 일반 쿼리.
 */
public class HomeMssql extends AbstractHomeDAO {

	/**
	 * Uses the runtime class for the logger, so a subclass logs under its own name.
	 */
	private Log logger = LogFactory.getLog(getClass());

	/**
	 * Both paths are resolved canonically first, which removes ".." segments. The base path then
	 * gets a trailing separator, so a sibling such as /data/cafe2 does not count as inside
	 * /data/cafe. A target equal to the base itself also returns false. For example, base /a/b and
	 * target /a/b/../c resolve to /a/b/ and /a/c, so the result is false.
	 */
	private static boolean isInsideDir(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

	/*-------------------------------------------------------------------------------------
	 Override Methods
	-------------------------------------------------------------------------------------*/

	/**
	 * 카페를 개설하고 초기화한다.
	 *
	 * @param homeForm  HomeForm
	 * @param connCtxt  ConnectionContext
	 * @return 개설된 카페의 아이디
	 * @throws BaseException
	 */
	@Override
	public String makeCafe(HomeForm homeForm, ConnectionContext connCtxt)
	throws BaseException{

		if (logger.isInfoEnabled()) {
			logger.info("BEGIN::HomeMssql.makeCafe()");
		}

		Connection         conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement insPstmt = null;
		PreparedStatement selPstmt = null;
		PreparedStatement ins2Pstmt = null;

		ResultSet           rslt = null;
		ResultSet          rslt2 = null;

		// One buffer is reused for several statements. Each reuse starts with setLength(0) so text
		// from the previous statement does not stay in the SQL.
		StringBuffer          sb = new StringBuffer();
		String            cmntId = null;

		try {
			conn = connCtxt.getConnection();

			int idx = 0;

			// 일반적인 등업방식
			homeForm.setRegType("Y".equals(homeForm.getOpenYn()) ? "A" : "V");

			sb.setLength(0);
			// INSERT ... SELECT without a column list copies most columns from the template row
			// CAFE.BASE and matches values to community columns by position. Any change to that
			// table's column order must also change this SELECT. If no CAFE.BASE row exists, zero
			// rows are inserted and no exception is raised here.
			sb.append("INSERT INTO community ");
			sb.append("SELECT ?, parent_cmnt_id, ?, cmnt_type, cmnt_state, ?, ?, mmbr_def_grd, mmbr_grd_icon, somo_limit_cnt, cmnt_level,");
			sb.append(" nm_type, ?, ?, max_cpct, used_cpct, 0, 1, 0, GETDATE(), ?, GETDATE()");
			sb.append(" FROM community WHERE cmnt_id='CAFE.BASE'");

			pstmt = conn.prepareStatement(sb.toString());

			// The pattern yyyyMMddHHmmssSSS gives 17 digits, so every id is "CF" plus 17 digits,
			// 19 characters in all. Ids of equal length therefore sort in creation order.
			cmntId = "CF" + FormatUtil.getDatimF(new Date(System.currentTimeMillis()),"yyyyMMddHHmmssSSS");
			idx = 0;

			// The binding order must follow the seven placeholders in the SELECT list: id, url,
			// open flag, registration type, category, then updUserId for both user columns.
			pstmt.setString(++idx, cmntId);  //cmntId
			pstmt.setString(++idx, homeForm.getCmntUrl());
			pstmt.setString(++idx, homeForm.getOpenYn());
			pstmt.setString(++idx, homeForm.getRegType());
			pstmt.setString(++idx, homeForm.getCateId());
			pstmt.setString(++idx, homeForm.getUpdUserId());
			pstmt.setString(++idx, homeForm.getUpdUserId());

			pstmt.executeUpdate();

			pstmt.close();

			//카페 다국화
			pstmt = conn.prepareStatement("INSERT INTO cmnt_lang (cmnt_id, lang_knd, cmnt_nm, cmnt_intro) VALUES (?,?,?,?)");

			idx = 0;
			pstmt.setString(++idx, cmntId);
			pstmt.setString(++idx, homeForm.getLangKnd());
			pstmt.setString(++idx, homeForm.getCmntNm());
			pstmt.setString(++idx, homeForm.getCmntIntro());

			pstmt.executeUpdate();
			pstmt.close();

			//카페 태그 저장
			pstmt = conn.prepareStatement("INSERT INTO cmnt_tag (tag, cmnt_id) VALUES (?,?)");

			// StringTokenizer skips empty pieces between consecutive commas but keeps spaces
			// inside a tag. A null tag string throws NullPointerException, which ends in
			// mm.error.sql.problem.
			StringTokenizer stnz = new StringTokenizer(homeForm.getCmntTag(),",");
			while (stnz.hasMoreTokens()) {
				idx = 0;
				pstmt.setString(++idx, stnz.nextToken());
				pstmt.setString(++idx, cmntId);
				pstmt.executeUpdate();
			}
			pstmt.close();

			//카페 스킨 적용
			SysopDAO sysopDAO = (SysopDAO) DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Sysop");
			sysopDAO.copyCmntDeco2CmntDeco("CAFE.THEME." + homeForm.getThemeNm(), cmntId, connCtxt);

			//스킨 정보를 기본 설정에 표시
			pstmt = conn.prepareStatement("INSERT INTO cmnt_deco (cmnt_id, deco_type, sys_yn) VALUES (?,?,?)");

			idx = 0;
			pstmt.setString(++idx, cmntId);
			// Adds one decoration row of type CF1001 for the new cafe. The logo preference below
			// is stored under the same type.
			pstmt.setString(++idx, "CF1001");
			pstmt.setString(++idx, "N");

			pstmt.executeUpdate();
			pstmt.close();

			//카페 스킨 적용
			pstmt = conn.prepareStatement("INSERT INTO cmnt_deco_pref (cmnt_id, deco_type, name, value) VALUES (?,?,?,?)");

			idx = 0;
			pstmt.setString(++idx, cmntId);
			pstmt.setString(++idx, "CF1001");
			pstmt.setString(++idx, "tplImg"); //카페 로고 파일명
			// Only the logo file name (fileMask) is stored here. The file itself is moved into the
			// cafe directory near the end of this method.
			pstmt.setString(++idx, homeForm.getFileMask());

			pstmt.executeUpdate();
			pstmt.close();

			// 등록자 카페에 가입
			homeForm.setCmntId(cmntId);
			// The form is turned into a member request for the creator. Act "ins" selects the
			// insert branch of setCmntMmbr. State flag "20" is the value that setCmntMmbr counts
			// into mmbr_tot, so the creator is counted as a member. The caller sees these changed
			// form values afterwards.
			homeForm.setUserId(homeForm.getUpdUserId());
			homeForm.setStateFlag("20");
			homeForm.setMmbrGrd("X");
			homeForm.setAct("ins");

			// 등록자 카페 가입
			setCmntMmbr(homeForm, connCtxt);

			//////////////////////////////////////////////////////////////////////////////////////////////////
			// 보안 맵 설정                                                                                   //
			//////////////////////////////////////////////////////////////////////////////////////////////////
			SecurityDAO     ebSecDAO = (SecurityDAO) DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Security");

			long topGradeId = ebSecDAO.getTopGradeId("CF", connCtxt); // CF='카페'

			sb.setLength(0);
			sb.append("INSERT INTO security_principal ");
			// Seven placeholders: id, parent grade id, the path twice, the code name, the
			// description and codeTag2, bound in that order in the loop below.
			sb.append("SELECT ?,?,'g','com.nortedor.enview.security.internalGradePrincipalImpl',0,1,0,?,?,?,'','','',0,?,?,'','',GETDATE(),GETDATE()");

			insPstmt = conn.prepareStatement(sb.toString());

			ins2Pstmt = conn.prepareStatement("INSERT INTO cmnt_grdup SELECT ?,'A',0,0,0");

			// Each grade code from the form's codebase becomes one security principal, plus a
			// grade-up row for some codes.
			List codeList = (ArrayList) homeForm.getCDBun().getCodes("CF", "950", 1, false); // CF='카페', cd='그레이드'

			for (Iterator it = codeList.iterator();it.hasNext();) {
				Codebase cdVO = (Codebase) it.next();

				idx = 0;

				insPstmt.setLong(++idx, getNextKey("SECURITY_PRINCIPAL"));
				insPstmt.setLong(++idx, topGradeId);
				// The principal path joins the cafe id and the code. For code "M" it is "/" +
				// cmntId + "/M", and the same string is written to both path columns.
				insPstmt.setString(++idx, "/"+cmntId+"/"+cdVO.getCode());
				insPstmt.setString(++idx, "/"+cmntId+"/"+cdVO.getCode());
				insPstmt.setString(++idx, cdVO.getCodeName());
				insPstmt.setString(++idx, "GRADE OF '"+cmntId+"'");
				insPstmt.setString(++idx, cdVO.getCodeTag2());

				insPstmt.executeUpdate();

				// This is a plain string comparison, so single-letter codes from "C" to "V"
				// inclusive get a cmnt_grdup row. A code such as "CA" also passes, because it
				// sorts after "C". "VA" is excluded, because it sorts after "V".
				if (cdVO.getCode().compareTo("C") >= 0 && cdVO.getCode().compareTo("V") <= 0) {
					ins2Pstmt.setString(1, "/"+cmntId+"/"+cdVO.getCode());
					ins2Pstmt.executeUpdate();
				}
			}

			// After the loop, the grade-up row with the greatest grade_cd for this cafe is
			// removed. For example, if C, M and V were inserted, only V's row is deleted.
			pstmt = conn.prepareStatement("DELETE FROM cmnt_grdup WHERE grade_cd=(SELECT MAX(grade_cd) FROM cmnt_grdup WHERE grade_cd LIKE ?)");
			pstmt.setString(1, "/"+cmntId+"/%");
			pstmt.executeUpdate();

			insPstmt.close();
			ins2Pstmt.close();
			pstmt.close();

			//////////////////////////////////////////////////////////////////////////////////////////////////
			// 기본게시판 설정(이름 및 메타데이터)                                                            //
			//////////////////////////////////////////////////////////////////////////////////////////////////
			AdminDAO     adminDAO = (AdminDAO) DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");
			com.nortedor.encola.cafe.dao.SecurityDAO  secDAO   = (com.nortedor.encola.cafe.dao.SecurityDAO) DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");

			ParamMap  paramMap    = new ParamMap();

			// 1. 카페에서 사용할 카테고리 생성(카페카테고리)
			paramMap.putString("act", "ins");
			paramMap.putString("cateId", "5");  // 카페카테고리 아이디 :5
			paramMap.putString("langKnd", homeForm.getLangKnd());
			paramMap.putString("updUserId", homeForm.getUpdUserId());
			paramMap.putString("cateNm", cmntId);

			// setCatebase creates a category named by the cafe id under category 5 and returns the
			// new id in paramMap under "newCateId". If that value is missing, Long.parseLong
			// throws NumberFormatException, which ends in mm.error.sql.problem.
			adminDAO.setCatebase(paramMap, connCtxt);

			long newCateId = Long.parseLong((String)paramMap.get("newCateId")); // 새로만든 카테고리의 카테아이디

			// 2. 기본게시판 생성
			paramMap.clear();
			paramMap.putString("cateId", String.valueOf(newCateId));
			paramMap.putString("langKnd", homeForm.getLangKnd());
			paramMap.putString("uploadPath", homeForm.getUploadPath() );
			paramMap.putString("boardSys", "CF");
			paramMap.putString("updUserId", homeForm.getUpdUserId() );
			paramMap.putString("gradeFix", cmntId);

			// 템플릿 게시판들을 선별하여 가져온다
			String prefix = "ENBOARD.BASE.CF.";
			String cafeUseType = getCafeUseType("CAFE.THEME." + homeForm.getThemeNm(), connCtxt);
			boolean existCafeUseTypeData = false;

			// The theme's use type picks the template boards. The prefix becomes
			// ENBOARD.BASE.CF.<type>. only when at least one board id starts with
			// ENBOARD.BASE.CF.<type>; otherwise it stays ENBOARD.BASE.CF.
			if (ValidateUtil.isEmpty(cafeUseType) == false) {
				// TPL 설정에 대한 템플릿 게시판들이 있는지 체크한다.
				pstmt = conn.prepareStatement("SELECT COUNT(board_id) FROM board WHERE board_id LIKE ?");

				idx =  0;
				pstmt.setString(++idx, prefix.concat(cafeUseType).concat("%")); // ex> ENBOARD.BASE.CF.CF7%

				rslt = pstmt.executeQuery();
				if (rslt.next() && rslt.getInt(1) > 0) {
					existCafeUseTypeData = true;
				}
				rslt.close();
				pstmt.close();
			}

			// 존재하지 않으면 기본 템플릿 게시판들을 사용한다.
			if (existCafeUseTypeData) {
				prefix = prefix.concat(cafeUseType).concat(".");
			}

			sb.setLength(0);
			// SUBSTRING in SQL Server counts from 1, so starting at length+1 removes the prefix.
			// With the 16-character prefix ENBOARD.BASE.CF., the board id ENBOARD.BASE.CF.NOTICE
			// gives start 17 and length 22-16=6, which is NOTICE. The default prefix also matches
			// type-specific template ids, whose base_nm then keeps the type segment.
			sb.append("SELECT SUBSTRING(a.board_id, ").append((prefix.length()+1)).append(", LEN(a.board_id)-").append(prefix.length()).append(") base_nm, a.board_id, b.board_nm, b.board_ttl");
			sb.append(" FROM board a, board_lang b");
			sb.append(" WHERE a.board_id LIKE ? AND b.board_id=a.board_id");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, prefix.concat("%")); // ex> ENBOARD.BASE.CF.CF7%

			rslt = pstmt.executeQuery();

			while (rslt.next()) {
				//생성할 게시판들 정보
				paramMap.putString("refBoardId", rslt.getString("board_id"));
				// Each new board id is the cafe id plus the template's base name, and refBoardId
				// names the template. These four keys are overwritten on each row, while the keys
				// set before the loop stay the same.
				paramMap.putString("boardId",    cmntId + rslt.getString("base_nm"));
				paramMap.putString("boardNm",    rslt.getString("board_nm"));
				paramMap.putString("boardTtl",   rslt.getString("board_ttl"));

				// 게시판을 만든다.
				adminDAO.boardCreate(paramMap, connCtxt);
			}
			rslt.close();
			pstmt.close();

			// 공개 카페이면 초기 보드익명권한 재조정
			if ("y".equals(homeForm.getOpenYn())) {
				secDAO.adjustCafeBoardAnonPermission(cmntId, connCtxt);
			}

			// 등록자를 카페그레이드관리
			paramMap.clear();
			// The creator is entered in grade X, the same grade given as mmbrGrd before the member
			// insert.
			paramMap.putString("cmd", "ins");
			paramMap.putString("cmntId", cmntId);
			paramMap.putString("userId", homeForm.getUpdUserId());
			paramMap.putString("grade", "X");

			secDAO.setSecurityGradeUser(paramMap, connCtxt);

			//////////////////////////////////////////////////////////////////////////////
			// 메뉴카테고리 생성 메뉴생성                                                //
			//////////////////////////////////////////////////////////////////////////////
			insPstmt = conn.prepareStatement("INSERT INTO cmnt_menu SELECT ?,?,?,1,0,?,'NNN',?,?,?,?,'N','',NULL");
			ins2Pstmt = conn.prepareStatement("INSERT INTO cmnt_menu_lang SELECT ?,?,?,?");
			// Reads the language names of a template menu, so each copy gets the same names in
			// every language.
			selPstmt = conn.prepareStatement("SELECT lang_knd, menu_nm FROM cmnt_menu_lang WHERE menu_id=?");

			existCafeUseTypeData = false;

			if (ValidateUtil.isEmpty(cafeUseType) == false) {
				// 템플릿 설정별 메뉴들이 있는지 체크한다.
				pstmt = conn.prepareStatement("SELECT COUNT(menu_id) FROM cmnt_menu WHERE cmnt_id=?");
				// Template menus for a use type are stored under the community id
				// CAFE.BASE.<type>. The query below falls back to plain CAFE.BASE when no such
				// menus exist.
				pstmt.setString(1, "CAFE.BASE".concat(".").concat(cafeUseType));

				rslt = pstmt.executeQuery();
				if (rslt.next() && rslt.getInt(1) > 0) {
					existCafeUseTypeData = true;
				}
				rslt.close();
				pstmt.close();
			}

			sb.setLength(0);
			sb.append("SELECT menu_id, menu_kind, menu_order, menu_type, cntt_type, board_id");
			sb.append("  FROM cmnt_menu WHERE cmnt_id=? ORDER BY menu_kind, menu_order");

			pstmt = conn.prepareStatement(sb.toString());

			if (existCafeUseTypeData) {
				pstmt.setString(1, "CAFE.BASE".concat(".").concat(cafeUseType));
			} else {
				pstmt.setString(1, "CAFE.BASE");
			}

			rslt = pstmt.executeQuery();

			while (rslt.next()) {
				idx = 0;

				// Each copied menu gets a new id. The template's menu_id is used only to look up
				// its language names.
				long menuId = getNextKey("CMNT_MENU");

				insPstmt.setLong(++idx, menuId);
				insPstmt.setString(++idx, cmntId);
				insPstmt.setString(++idx, rslt.getString("menu_kind"));
				insPstmt.setInt(++idx, rslt.getInt("menu_order"));
				insPstmt.setString(++idx, rslt.getString("menu_type"));
				insPstmt.setString(++idx, rslt.getString("cntt_type"));
				// 컨텐츠 타입이 1 또는 9로 시작하는 경우에만 게시판 아이디를 저장한다.
				if ("1".equals(rslt.getString("cntt_type").substring(0, 1)) == false &&
					"9".equals(rslt.getString("cntt_type").substring(0, 1)) == false) {
					// A board id is stored only when the content type starts with 1 or 9. It is
					// built as cafe id plus the template board_id, the same way the board ids
					// above are built. An empty or null cntt_type throws from substring, which
					// ends in mm.error.sql.problem.
					insPstmt.setString(++idx, "");
				} else {
     				insPstmt.setString(++idx, cmntId + rslt.getString("board_id"));
				}
				insPstmt.setString(++idx, "");
				insPstmt.executeUpdate();

				// Language rows are copied under the new menuId, with menu_nm written to both name
				// columns.
				selPstmt.setInt(1, rslt.getInt("menu_id"));
				rslt2 = selPstmt.executeQuery();

				// 메뉴 다국어 추가
				while (rslt2.next()) {
					idx = 0;
					ins2Pstmt.setLong(++idx, menuId);
					ins2Pstmt.setString(++idx, rslt2.getString("lang_knd"));
					ins2Pstmt.setString(++idx, rslt2.getString("menu_nm"));
					ins2Pstmt.setString(++idx, rslt2.getString("menu_nm"));
					ins2Pstmt.executeUpdate();
				}
				// Each inner result set is closed before the next template row reuses selPstmt.
				rslt2.close();
			}
			rslt.close();
			selPstmt.close();
			pstmt.close();

			////////////////////////////////////////////////////////////////////////////////////////////////////////
			// codebase(CO)의 코드 리스트(기본값 909)를 가져와서 메뉴들을 생성한다.
			////////////////////////////////////////////////////////////////////////////////////////////////////
			existCafeUseTypeData = false;

			if (ValidateUtil.isEmpty(cafeUseType) == false) {
				// 템플릿 설정별 코드들이 있는지 체크한다.
				pstmt = conn.prepareStatement("SELECT COUNT(system_code) FROM codebase WHERE system_code='CO' AND code_id=? AND (code LIKE '2%' OR code LIKE '8%') AND code!='20'");
				pstmt.setString(1, cafeUseType);

				rslt = pstmt.executeQuery();
				if (rslt.next() && rslt.getInt(1) > 0) {
					existCafeUseTypeData = true;
				}
				rslt.close();
				pstmt.close();
			}

			sb.setLength(0);
			sb.append("SELECT code, lang_knd, code_tag1, code_name, remark");
			sb.append(" FROM codebase WHERE system_code='CO' AND code_id=?");
			sb.append(" AND (code LIKE '2%' OR code LIKE '8%') AND code!='20'");
			// Rows are ordered by language and then by code_tag1, which becomes the menu order.
			sb.append(" ORDER BY lang_knd, code_tag1");

			pstmt = conn.prepareStatement(sb.toString());

			if (existCafeUseTypeData) {
				pstmt.setString(1, cafeUseType);
			} else {
				pstmt.setString(1, "909");
			}

			rslt = pstmt.executeQuery();

			while (rslt.next()) {
				long menuId = 0;
				String langKnd = "";

				// 메뉴 생성
				if (langKnd.equals(rslt.getString("lang_knd")) == false) {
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
					// These menus have kind and type M, the code as content type, no board id, and
					// the remark as the last column.
					insPstmt.executeUpdate();

					// 메뉴에 대한 권한을 fix해주기 위하여 메뉴아이디, 메뉴명으로 "권한_카페회원링크메뉴" 설정
					paramMap.clear();
					paramMap.putString("gradeFix", cmntId);
					paramMap.putString("menuId", String.valueOf(menuId));
					paramMap.putString("menuNm", rslt.getString("remark"));

					// The security DAO ties a link-menu permission to this menu, keyed by the cafe
					// id (gradeFix), the new menu id and the remark used as the menu name.
					secDAO.setPmsnCafeLinkMenu(paramMap, connCtxt);
				}

				// 메뉴 다국어 데이터 생성
				idx = 0;
				// Adds one language row for each codebase row, with code_name written to both name
				// columns.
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

			//////////////////////////////////////////////////////////////////////////////////////////////////
			// 카페 로고 임시>실제 업로드                                                                     //
			//////////////////////////////////////////////////////////////////////////////////////////////////
			String cafeDirPath = ColaUtil.getCafeEachFullPath(homeForm.getRealPath(), cmntId);
			File   cafeDir     = new File(cafeDirPath);

			// 개별 카페 이미지 업로드 디렉토리 생성
			cafeDir.mkdir();

			// Logo handling runs only when both the real path and the file name are non-empty.
			if (ValidateUtil.isEmpty(homeForm.getRealPath()) == false &&
				ValidateUtil.isEmpty(homeForm.getFileMask()) == false) {
				//  원본이미지
				String imgFilePath = cafeDirPath.concat(System.getProperty("file.separator")).concat(homeForm.getFileMask());
				File   imgFile     = new File(imgFilePath);
				//  임시 이미지
				String tmpFilePath = ColaUtil.getCafeEachFullPath(homeForm.getRealPath(), "imsi".concat(System.getProperty("file.separator")).concat(homeForm.getFileMask()));

				File tmpFile = new File(tmpFilePath);
				File tmpDir  = new File(ColaUtil.getCafeEachFullPath(homeForm.getRealPath(), "imsi"));

				// Both checks reject a fileMask that resolves outside its directory, for example
				// "../x.png". This is reported with the same message key as a missing file.
				if (!isInsideDir(tmpDir, tmpFile) || !isInsideDir(cafeDir, imgFile)) {
					throw new BaseException("cf.error.not.exist.cmnt.img");
				}

				if (!tmpFile.exists()) {
					throw new BaseException("cf.error.not.exist.cmnt.img");
				}

				// Moves the temporary file into the cafe directory under its original name. The
				// thumbnail below is read from this new location.
				tmpFile.renameTo(imgFile);

				//////////////////////////////////////////////////////////////////////////////////////////////////
				// 카페 썸네일 로고 생성                                                                          //
				//////////////////////////////////////////////////////////////////////////////////////////////////
				//  썸네일 이미지
				String thumbFilePath = cafeDirPath.concat(System.getProperty("file.separator")).concat("T").concat(homeForm.getFileMask());
				if (!isInsideDir(cafeDir, new File(thumbFilePath))) {
					throw new BaseException("cf.error.not.exist.cmnt.img");
				}
				//  썸네일 생성
				Thumbnailer thumbnailer = new Thumbnailer(imgFilePath, thumbFilePath, 108, 64);

				thumbnailer.createThumbnail();
			}



			if (logger.isInfoEnabled()) {
				logger.info("END::HomeDAO.makeCafe()");
			}

			// The new id is returned, and homeForm also holds it through setCmntId above.
			return cmntId;
		} catch(BaseException be) {
			if (logger.isErrorEnabled()) {
				logger.error("HomeMssql.makeCafe()", be);
			}
			throw be;
		} catch(Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("HomeMssql.makeCafe()", e);
			}
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt2);
			close(insPstmt);
			close(selPstmt);
			close(ins2Pstmt);
			close(rslt);
			close(pstmt);
		}
	}

	/**
	 * 조회수, 추천수, 회원수 순의 상위 카페 리스트를 가져온다.
	 *
	 * @param homeForm HomeForm
	 * @param connCtxt ConnectionContext
	 * @return 상위 카페 리스트
	 * @throws BaseException
	 */
	@Override
	public List getTopCafeList(HomeForm homeForm, ConnectionContext connCtxt)
	throws BaseException{

		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();
		List cafeList =  new ArrayList();

		try {
			con = connCtxt.getConnection();

			// cmd chooses the ranking column: hit, mile or mmbr. Any other value returns an empty
			// list.
			String cmd = homeForm.getCmd(); //카페 조회 순서 구분 값

			if ("hit".equals(cmd)) { //조회순 조회
				// Row limits come from the configuration. Only public CF cafes in state 11 with a
				// positive counter are listed. Because lang_knd is tested in WHERE, a cafe with no
				// name row in that language is dropped even though the join is an outer join.
				sb.append("SELECT TOP(?) a.cmnt_url, a.hit_tot, b.cmnt_nm");
				sb.append(" FROM community a LEFT OUTER JOIN cmnt_lang b ON b.cmnt_id=a.cmnt_id");
				sb.append(" WHERE a.cmnt_type='CF' AND a.cmnt_state='11' AND a.hit_tot>0 AND b.lang_knd=?");
				sb.append(" AND a.open_yn='Y'");
				sb.append(" ORDER BY a.hit_tot DESC");

				pstmt = con.prepareStatement(sb.toString());
				pstmt.setInt(1, Enview.getConfiguration().getInt("cafe.top.hit.list.size"));
				pstmt.setString(2, homeForm.getLangKnd());

				rslt = pstmt.executeQuery();
				while (rslt.next()) {
					Map cmntMap = new HashMap();

					// Each map has cmntUrl, the counter read as a string, and cmntNm. The
					// counter's key name depends on cmd.
					cmntMap.put("cmntUrl", rslt.getString(1));
					cmntMap.put("hitTot", rslt.getString(2));
					cmntMap.put("cmntNm", rslt.getString(3));

					cafeList.add(cmntMap);
				}
			} else if ("mile".equals(cmd)) { //추천순 조회
				sb.append("SELECT TOP(?) a.cmnt_url, a.mile_tot, b.cmnt_nm");
				sb.append(" FROM community a LEFT OUTER JOIN cmnt_lang b ON b.cmnt_id=a.cmnt_id");
				sb.append(" WHERE a.cmnt_type='CF' AND a.cmnt_state='11' AND a.mile_tot>0 AND b.lang_knd=?");
				sb.append(" AND a.open_yn='Y'");
				sb.append(" ORDER BY a.mile_tot DESC");

				pstmt = con.prepareStatement(sb.toString());
				pstmt.setInt(1, Enview.getConfiguration().getInt("cafe.top.mile.list.size"));
				pstmt.setString(2, homeForm.getLangKnd());

				rslt = pstmt.executeQuery();
				while (rslt.next()) {
					Map cmntMap = new HashMap();

					cmntMap.put("cmntUrl", rslt.getString(1));
					cmntMap.put("mileTot", rslt.getString(2));
					cmntMap.put("cmntNm", rslt.getString(3));

					cafeList.add(cmntMap);
				}
			} else if ("mmbr".equals(cmd)) { //회원수순 조회
				sb.append("SELECT TOP(?) a.cmnt_url, a.mmbr_tot, b.cmnt_nm");
				sb.append(" FROM community a LEFT OUTER JOIN cmnt_lang b ON b.cmnt_id=a.cmnt_id");
				sb.append(" WHERE a.cmnt_type='CF' AND a.cmnt_state='11' AND a.mmbr_tot>0 AND b.lang_knd=?");
				sb.append(" AND a.open_yn='Y'");
				sb.append(" ORDER BY a.mmbr_tot DESC");

				pstmt = con.prepareStatement(sb.toString());
				pstmt.setInt(1, Enview.getConfiguration().getInt("cafe.top.mmbr.list.size"));
				pstmt.setString(2, homeForm.getLangKnd());

				rslt = pstmt.executeQuery();
				while (rslt.next()) {
					Map cmntMap = new HashMap();

					cmntMap.put("cmntUrl", rslt.getString(1));
					cmntMap.put("mmbrTot", rslt.getString(2));
					cmntMap.put("cmntNm", rslt.getString(3));

					cafeList.add(cmntMap);
				}
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("HomeMssql.getTopCafeList()", e);
			}
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		return cafeList;
	}

	/**
	 * 최상위 화면의 추천카페, 즐겨찾는카페, 최근방문카페 리스트를 가져온다.
	 *
	 * @param homeForm HomeForm
	 * @param connCtxt ConnectionContext
	 * @return 최상위 화면의 추천카페, 즐겨찾는카페, 최근방문카페 리스트
	 * @throws BaseException
	 */
	@Override
	public List getFavorCafeList(HomeForm homeForm, ConnectionContext connCtxt)
	throws BaseException{

		if (logger.isInfoEnabled()) {
			logger.info("BEGIN::HomeMssql.getFavorCafeList()");
		}

		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();
		List cafeList =  new ArrayList();

		try {
			con = connCtxt.getConnection();

			String cmd = homeForm.getCmd(); //즐겨찾기 조회 순서 구분 값

			// The element type depends on cmd. rcmd and favor return cafe id strings, rcnt returns
			// maps, and any other value returns an empty list.
			if ("rcmd".equals(cmd)) { //추천카페 조회
				sb.append("SELECT TOP(?) cmnt_id FROM cmnt_favor");
				// Recommended cafes are the type 10 favourites saved under user 'admin', in
				// favor_order, limited by cafe.rcmd.list.size.
				sb.append(" WHERE user_id='admin' AND favor_type='10'");
				sb.append(" ORDER BY favor_order");

				pstmt = con.prepareStatement(sb.toString());
				pstmt.setInt(1, Enview.getConfiguration().getInt("cafe.rcmd.list.size"));

				rslt = pstmt.executeQuery();
				while (rslt.next()) {
					String cmntId = rslt.getString(1);

					cafeList.add(cmntId);
				}
			} else if ("favor".equals(cmd)) { //즐겨찾는카페 조회
				// Returns all of the user's type 20 favourites in their saved order, with no row
				// limit. setFavorCafe writes these rows.
				sb.append("SELECT cmnt_id FROM cmnt_favor");
				sb.append(" WHERE user_id=? AND favor_type='20'");
				sb.append(" ORDER BY favor_order");

				pstmt = con.prepareStatement(sb.toString());
				pstmt.setString(1, homeForm.getUserId());

				rslt = pstmt.executeQuery();
				while (rslt.next()) {
					String cmntId = rslt.getString(1);

					cafeList.add(cmntId);
				}
			} else if ("rcnt".equals(cmd)) { //최근방문카페 조회
				// Recent visits are type 30 rows, newest access first, limited by
				// cafe.rcnt.list.size.
				sb.append("SELECT TOP(?) cmnt_id, access_datim FROM cmnt_favor");
				sb.append(" WHERE user_id=? AND favor_type='30'");
				sb.append(" ORDER BY access_datim DESC");

				pstmt = con.prepareStatement(sb.toString());
				pstmt.setInt(1, Enview.getConfiguration().getInt("cafe.rcnt.list.size"));
				pstmt.setString(2, homeForm.getUserId());

				rslt = pstmt.executeQuery();
				while (rslt.next()) {
					Map rsltMap = new HashMap();

					rsltMap.put("cmntId", rslt.getString(1));
					rsltMap.put("accessDatim", rslt.getTimestamp(2));

					cafeList.add(rsltMap);
				}
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("HomeMssql.getFavorCafeList()", e);
			}
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if (logger.isInfoEnabled()) {
			logger.info("END::HomeMssql.getFavorCafeList()");
		}

		return cafeList;
	}

	/**
	 * 카페검색.
	 *
	 * @param homeForm  HomeForm.
	 * @param connCtxt  ConnectionContext
	 * @return List 검색된 cmntId의 리스트
	 * @throws BaseException
	 */
	@Override
	public List getSrchCafeList(HomeForm homeForm, ConnectionContext connCtxt)
	throws BaseException{
		if (logger.isInfoEnabled()) {
			logger.info("BEGIN::HomeDAO.getSrchCafeList()");
		}

		Connection  conn  = null;

		PreparedStatement pstmt = null;
		ResultSet rslt = null;

		StringBuffer fsb = new StringBuffer();
		StringBuffer sb = new StringBuffer();

		List  cafeList =  new ArrayList();
		// 검색 조건에 바인딩할 값들
		List  srchParams = new ArrayList();

		try {
			conn = connCtxt.getConnection();

			// Search type bltn returns an empty list and leaves the form's totals unchanged.
			if ("bltn".equals(homeForm.getSrchType()) == false) {
		        // fsb holds the shared FROM/WHERE clause for both the count query and the page
		        // query. srchParams holds its bind values in placeholder order, so both queries
		        // bind them the same way. An unknown search type leaves fsb empty, the count query
		        // fails, and the call ends in mm.error.sql.problem.
		        if ("nm".equals(homeForm.getSrchType())) {
		        	fsb.append(" FROM community t1");
		        	fsb.append(" WHERE t1.cmnt_id != 'CAFE.BASE'");
		        	fsb.append(" AND EXISTS (SELECT t2.cmnt_id FROM cmnt_lang t2 WHERE t2.cmnt_id=t1.cmnt_id AND t2.lang_knd=? AND t2.cmnt_nm LIKE ?)");
		        	srchParams.add(String.valueOf(homeForm.getLangKnd()));
		        	// The key is wrapped in % for a contains match. Any % or _ typed in the key
		        	// also acts as a wildcard.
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

				pstmt = conn.prepareStatement("SELECT COUNT(t1.cmnt_id)"+fsb.toString());
				for (int i = 0; i < srchParams.size(); i++) {
					pstmt.setString(i + 1, (String) srchParams.get(i));
				}

				rslt = pstmt.executeQuery();
				if (rslt.next()) {
					homeForm.setTotalSize(rslt.getInt(1));
				}
				rslt.close(); pstmt.close();

				String indexStr = "";

				// An unknown srchSort leaves indexStr empty. SQL Server requires ORDER BY inside
				// ROW_NUMBER() OVER, so the page query then fails with mm.error.sql.problem.
				if ("hit".equals(homeForm.getSrchSort())) {
					indexStr = "ORDER BY t1.hit_tot DESC";
				} else if ("mile".equals(homeForm.getSrchSort())) {
					indexStr = "ORDER BY t1.mile_tot DESC";
				} else if ("mmbr".equals(homeForm.getSrchSort())) {
					indexStr = "ORDER BY t1.mmbr_tot DESC";
				} else if ("reg".equals(homeForm.getSrchSort())) {
					indexStr = "ORDER BY t1.reg_datim DESC";
				}

		        int srnum = 0;
		        int ernum = 0;

		        // A zero page number or page size defaults to page 1 of 10 rows, and the form is
		        // updated to these values.
		        if (homeForm.getPageNo() == 0) {
		            homeForm.setPageNo(1);
		        }
		        if (homeForm.getPageSize() == 0) {
		            homeForm.setPageSize(10);
		        }

		        // Rows are numbered from 1. For page 3 of size 10, srnum is 30-10+1=21 and ernum
		        // is 30. Page 1 gives rows 1 to 10.
		        srnum = (homeForm.getPageNo() == 1) ? 1 : ((homeForm.getPageNo() * homeForm.getPageSize()) - homeForm.getPageSize())+1;
		        ernum = srnum + homeForm.getPageSize() - 1;

		        // The total page count rounds up. For example, 25 rows at size 10 leaves a
		        // remainder of 5, giving 2+1=3 pages, while 0 rows gives 0 pages.
		        int remain = (homeForm.getTotalSize() % homeForm.getPageSize());

		        homeForm.setTotalPage(remain == 0 ?  (homeForm.getTotalSize() / homeForm.getPageSize()) : (homeForm.getTotalSize() / homeForm.getPageSize()) + 1);

				sb.append("SELECT r1.cmnt_id FROM");
				// The inner TOP(ernum) numbers only as many rows as the page needs, and the outer
				// BETWEEN keeps this page's rows. The page numbers are written into the SQL text,
				// and the search values are bound again in the same order.
				sb.append(" ( SELECT TOP("+ernum+") ROW_NUMBER() OVER("+indexStr+") AS rnum, t1.cmnt_id "+fsb.toString()+" ) r1");
				sb.append(" WHERE r1.rnum between "+srnum+ " AND " + ernum);

				pstmt = conn.prepareStatement(sb.toString());
				for (int i = 0; i < srchParams.size(); i++) {
					pstmt.setString(i + 1, (String) srchParams.get(i));
				}

				rslt = pstmt.executeQuery();

				while (rslt.next()) {
					cafeList.add(rslt.getString("cmnt_id"));
				}
			}
		} catch(Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("HomeDAO.getSrchCafeList()", e);
			}
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
		if (logger.isInfoEnabled()) {
			logger.info("END::HomeDAO.getSrchCafeList()");
		}

		return cafeList;
	}

	/**
	 * 카페멤버관리 DB처리.
	 *
	 * @param homeForm  HomeForm
	 * @param connCtxt  ConnectionContext
	 * @throws BaseException
	 */
	@Override
	public void setCmntMmbr(HomeForm homeForm, ConnectionContext connCtxt)
	throws BaseException{

		if (logger.isInfoEnabled()) {
			logger.info("BEGIN::HomeDAO.setCmntMmbr");
		}

		PreparedStatement pstmt = null;
		PreparedStatement selPstmt = null;
		ResultSet rslt=null;
		Connection conn = null;
		StringBuffer sb = new StringBuffer();

		try {
			conn = connCtxt.getConnection();

			// 가입
			if ("ins".equals(homeForm.getAct())) {
				sb.append("INSERT INTO cmnt_mmbr (cmnt_id, user_id, state_flag, mmbr_grd, user_nick, open_yns, reg_datim, state_datim) ");
				sb.append("SELECT ?,user_id,?,?,nm_nic,'NNNNNNNNNN',GETDATE(),GETDATE() FROM userpass WHERE user_id=?");

				pstmt = conn.prepareStatement(sb.toString());

				int idx = 0;

				pstmt.setString(++idx, homeForm.getCmntId());
				pstmt.setString(++idx, homeForm.getStateFlag());
				pstmt.setString(++idx, homeForm.getMmbrGrd());
				pstmt.setString(++idx, homeForm.getUserId());

				pstmt.executeUpdate();

			// 승인된 경우 또는 가입한 경우
			} else if ("reg".equals(homeForm.getAct())) {
				int idx = 0;
				// For reg, an existing row for this cafe and user (an invitation or request) gets
				// its state and nickname updated. Otherwise a row is inserted with the form's
				// grade and nickname.
				selPstmt = conn.prepareStatement("SELECT COUNT(user_id) FROM cmnt_mmbr WHERE cmnt_id=? AND user_id=?");
				selPstmt.setString(++idx, homeForm.getCmntId());
				selPstmt.setString(++idx, homeForm.getUserId());

				rslt = selPstmt.executeQuery();

				if (rslt.next()) {
				    // - 카페확인 데이터가 있으니 업데이트한다(카페 초대 또는 카페 가입신청).
					if (rslt.getInt(1) > 0) {
						pstmt = conn.prepareStatement("UPDATE cmnt_mmbr SET state_flag=?, user_nick=? WHERE cmnt_id=? AND user_id=?");

						idx = 0;

						pstmt.setString(++idx, homeForm.getStateFlag());
						pstmt.setString(++idx, homeForm.getUserNick());
						pstmt.setString(++idx, homeForm.getCmntId());
						pstmt.setString(++idx, homeForm.getUserId());

						pstmt.executeUpdate();
					// - 카페확인 데이터가 없으니 추가한다.
					} else {
						sb.append("INSERT INTO cmnt_mmbr (cmnt_id, user_id, state_flag, mmbr_grd, user_nick, open_yns, reg_datim, state_datim) ");
						sb.append("SELECT ?,user_id,?,?,?,'NNNNNNNNNN',GETDATE(),GETDATE() FROM userpass WHERE user_id=?");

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
			// 재가입인 경우
			} else if ("rereg".equals(homeForm.getAct())) {
				// A rejoin updates only the state and grade of the existing row.
				sb.append("UPDATE cmnt_mmbr SET state_flag=?, mmbr_grd=? WHERE cmnt_id=? AND user_id=?");
				pstmt = conn.prepareStatement(sb.toString());
				int idx = 0;

				pstmt.setString(++idx, homeForm.getStateFlag());
				pstmt.setString(++idx, homeForm.getMmbrGrd());
				pstmt.setString(++idx, homeForm.getCmntId());
				pstmt.setString(++idx, homeForm.getUserId());

				pstmt.executeUpdate();
			// 가입정보조절
			} else if ("upd".equals(homeForm.getAct())) {
				sb.append("UPDATE cmnt_mmbr SET user_nick=?, open_yns=? WHERE cmnt_id=? AND user_id=?");
				pstmt = conn.prepareStatement(sb.toString());
				int idx = 0;

				pstmt.setString(++idx, homeForm.getUserNick());
				pstmt.setString(++idx, homeForm.getOpenYns());
				pstmt.setString(++idx, homeForm.getCmntId());
				pstmt.setString(++idx, homeForm.getUserId());

				pstmt.executeUpdate();
			// 지기 승인
			} else if ("jigi".equals(homeForm.getAct())) {
				// Approval stores state, code and description, and sets state_datim to the
				// database time.
				sb.append("UPDATE cmnt_mmbr SET state_flag=?, state_code=?, state_desc=?, state_datim=GETDATE() WHERE cmnt_id=? AND user_id=?");
				pstmt = conn.prepareStatement(sb.toString());
				int idx = 0;

				pstmt.setString(++idx, homeForm.getStateFlag());
				pstmt.setString(++idx, homeForm.getStateCode());
				pstmt.setString(++idx, homeForm.getStateDesc());
				pstmt.setString(++idx, homeForm.getCmntId());
				pstmt.setString(++idx, homeForm.getUserId());

				pstmt.executeUpdate();
			// 가입취소(탈퇴)
			} else if ("del".equals(homeForm.getAct())) {
				pstmt = conn.prepareStatement("DELETE FROM cmnt_mmbr WHERE cmnt_id=? AND user_id=?");

				int idx = 0;
				pstmt.setString(++idx, homeForm.getCmntId());
				pstmt.setString(++idx, homeForm.getUserId());

				pstmt.executeUpdate();
			}

			// Releases the branch's statement before pstmt is reused. If act matched no branch,
			// pstmt is still null here, and the member count below still runs.
			close(pstmt);

			// After any act, mmbr_tot is recounted from rows with state_flag '20', so the stored
			// total follows joins, approvals and deletions.
			pstmt = conn.prepareStatement("UPDATE community SET mmbr_tot=(SELECT COUNT(cmnt_id) FROM cmnt_mmbr WHERE cmnt_id=? AND state_flag='20') WHERE cmnt_id=?");

			int idx = 0;
			pstmt.setString(++idx, homeForm.getCmntId());
			pstmt.setString(++idx, homeForm.getCmntId());

			pstmt.executeUpdate();
		} catch  (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("HomeDAO.setCmntMmbr()", e);
			}
			throw new BaseException("mm.error.sql.problem");
		}finally {
			close(rslt);
			close(selPstmt);
			close(pstmt);
		}

		if (logger.isInfoEnabled()) {
			logger.info("END::HomeDAO.setCmntMmbr()");
		}
	}

	/**
	 * 카페 즐겨찾기를 저장한다.
	 *
	 * @param homeForm HomeForm
	 * @param connCtxt ConnectionContext
	 * @throws BaseException
	 */
	@Override
	public void setFavorCafe(HomeForm homeForm, ConnectionContext connCtxt)
	throws BaseException{
		if (logger.isInfoEnabled()) {
			logger.info("BEGIN::HomeDAO.setFavorCafe()");
		}

		Connection con = null;
		PreparedStatement selPstmt = null;
		PreparedStatement insPstmt = null;
		PreparedStatement updPstmt = null;
		PreparedStatement delPstmt = null;

		ResultSet rslt = null;
		String cmntIdInStr = "";

		try {
			// An empty id list is rejected before any database work.
			if (ValidateUtil.isEmpty(homeForm.getCmntId())) {
				throw new BaseException("cf.error.favorMng.request.fail");
			}

			con = connCtxt.getConnection();
			selPstmt = con.prepareStatement("SELECT COUNT(user_id) FROM cmnt_favor WHERE user_id=? AND favor_type='20' AND cmnt_id=?");
			insPstmt = con.prepareStatement("INSERT INTO cmnt_favor SELECT ?,'20',?,?,GETDATE()");
			updPstmt = con.prepareStatement("UPDATE cmnt_favor SET favor_order=? WHERE user_id=? AND favor_type='20' AND cmnt_id=?");

			// cmntId is a comma-separated list in display order, and each id's 1-based position
			// becomes its favor_order.
			String[] cmntIds = homeForm.getCmntId().split(",");

			for (int i = 0; i < cmntIds.length; i++) {
				boolean exist = false;
				// Adds one "?" per id for the NOT IN list built after the loop.
				cmntIdInStr += ",?";

				//즐겨찾기 목록에 카페가 있는지 여부 조회
				selPstmt.setString(1, homeForm.getUserId());
				selPstmt.setString(2, cmntIds[i]);
				rslt = selPstmt.executeQuery();
				// Existing favourites get their order updated and new ones are inserted. For
				// example, with "A,B,A", A is inserted at order 1, B at 2, and then A is updated
				// to 3.
				if (rslt.next() && rslt.getInt(1) > 0) { //전달된 즐겨찾기 카페 아이디가 DB에 존재하면...
					exist = true;
				}

				if (exist) { //기존 즐겨찾기 카페이면 업데이트(PK: 사용자 아이디, 즐겨찾기 구분, 카페 아이디)
					updPstmt.setInt(1, i+1); //즐겨찾기 순서값은 전달받은 순서+1로 적용
					updPstmt.setString(2, homeForm.getUserId());
					updPstmt.setString(3, cmntIds[i]);

					updPstmt.executeUpdate();
				} else { //아닐 경우에는 추가
					insPstmt.setString(1, homeForm.getUserId());
					insPstmt.setString(2, cmntIds[i]);
					insPstmt.setInt(3, i+1); //즐겨찾기 순서값은 전달받은 순서+1로 적용

					insPstmt.executeUpdate();
				}

				// Each count result is closed before the next id reuses selPstmt.
				rslt.close();
			}

			// Removes the leading comma, turning ",?,?" into "?,?".
			cmntIdInStr = cmntIdInStr.substring(1); //맨앞의 콤마(,) 삭제

			// Deletes the user's type 20 favourites that are not in the list, so the list replaces
			// the whole saved set. The ids are bound from index 2, because index 1 is the user id.
			delPstmt = con.prepareStatement("DELETE FROM cmnt_favor WHERE user_id=? AND favor_type='20' AND cmnt_id NOT IN ("+cmntIdInStr+")");
			delPstmt.setString(1, homeForm.getUserId());
			for (int i = 0; i < cmntIds.length; i++) {
				delPstmt.setString(i + 2, cmntIds[i]);
			}

			delPstmt.executeUpdate();
		} catch (BaseException be) {
			if (logger.isErrorEnabled()) {
				logger.error("HomeDAO.setFavorCafe()", be);
			}
			throw be;
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("HomeDAO.setFavorCafe()", e);
			}
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(selPstmt);
			close(updPstmt);
			close(insPstmt);
			close(delPstmt);
		}

		if (logger.isInfoEnabled()) {
			logger.info("END::HomeDAO.setFavorCafe()");
		}
	}

	/**
	 * 카페 해시태그 이슈 리스트를 가져온다.
	 *
	 * @param homeForm HomeForm
	 * @param connCtxt ConnectionContext
	 * @return 해시태그 이슈 리스트
	 * @throws BaseException
	 */
	@Override
	public List getHotIssueList(HomeForm homeForm, ConnectionContext connCtxt)
	throws BaseException{

		if (logger.isDebugEnabled()) {
			logger.debug("BEGIN::HomeMssql.getHotIssueList()");
		}

		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();

		List issueList = new ArrayList();

		try {
			con = connCtxt.getConnection();

			// The top three tags are ranked by the sum of hit_tot over CF cafes. A cafe counts
			// once for each of its tag rows. The form is not read.
			sb.append("SELECT TOP(3) tag, sum(hit_tot) hits FROM");
			sb.append(" ( SELECT a.tag, b.hit_tot FROM cmnt_tag a JOIN community b ON b.cmnt_id=a.cmnt_id WHERE b.cmnt_type='CF') r1");
			sb.append(" GROUP BY tag ORDER BY hits DESC");

			pstmt = con.prepareStatement(sb.toString());

			rslt = pstmt.executeQuery();

			while (rslt.next()) {
				String issue = rslt.getString(1);
				issueList.add(issue);
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("HomeMssql.getHotIssueList()", e);
			}
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("END::HomeMssql.getHotIssueList()");
		}

		return issueList;
	}

	/**
	 * 카페 카테고리 리스트를 가져온다.
	 *
	 * @param homeForm HomeForm
	 * @param connCtxt ConnectionContext
	 * @return 카테고리 아이디 리스트
	 * @throws BaseException
	 */
	@Override
	public List getHotCateList(HomeForm homeForm, ConnectionContext connCtxt)
	throws BaseException{

		if (logger.isDebugEnabled()) {
			logger.debug("BEGIN::HomeMssql.getHotCateList()");
		}

		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();

		List idList = new ArrayList();

		try {
			con = connCtxt.getConnection();

			// The top three categories of kind C are ranked by the summed hits of the CF cafes in
			// them. The form is not read.
			sb.append("SELECT TOP(3) cate_id, sum(hit_tot) hits FROM");
			sb.append(" ( SELECT a.cate_id, b.hit_tot FROM catebase a JOIN community b ON b.cate_id=a.cate_id WHERE a.cate_kind='C' AND b.cmnt_type='CF') r1");
			sb.append(" GROUP BY cate_id ORDER BY hits DESC");

			pstmt = con.prepareStatement(sb.toString());

			rslt = pstmt.executeQuery();
			while (rslt.next()) {
				String cateId = rslt.getString(1);
				idList.add(cateId);
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("HomeMssql.getHotIssueList()", e);
			}
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("END::HomeMssql.getHotIssueList()");
		}

		return idList;
	}

	/**
	 * 카페 페이지의 공지사항들을 가져온다.
	 *
	 * @param eachForm EachForm
	 * @param connCtxt ConnectionContext
	 * @return 카페 페이지의 공지사항들
	 * @throws BaseException
	 */
	@Override
	public List getCafeNoticeList(EachForm eachForm, ConnectionContext connCtxt)
	throws BaseException{

		if (logger.isInfoEnabled()) {
			logger.info("BEGIN::HomeDAO.getCafeNoticeList()");
		}

        Connection        conn = null;
        PreparedStatement pstmt1 = null;
        PreparedStatement  pstmt = null;
        PreparedStatement  pstmt2 = null;
        ResultSet         rslt1 = null;
        ResultSet          rslt = null;
        ResultSet          rslt2 = null;
        StringBuffer        sb = new StringBuffer();
        List           noticeList = new ArrayList();
        String             pageId = "";

        try {
            conn = connCtxt.getConnection();

            sb.append("SELECT PAGE_ID FROM PAGE WHERE PATH=?");

            int idx = 0;

            pstmt1 = conn.prepareStatement(sb.toString());
            // The page is looked up by the path "/cafe/" plus the cafe URL. If no page matches,
            // pageId stays empty and is bound as it is.
            pstmt1.setString(++idx, "/cafe/" + eachForm.getCafeUrl());

            rslt1 = pstmt1.executeQuery();

            if (rslt1.next()) {
            	// 사용할 페이지 아이디를 추출한다.
            	pageId = Integer.toString(rslt1.getInt(1));
            }

            sb.setLength(0);
            sb.append(" SELECT N.NOTICE_ID, N.START_DATE, N.END_DATE, N.UPD_USER_ID, UP.NM_NIC ");
            sb.append(" FROM NOTICE N ");
            sb.append(" JOIN USERPASS UP ON UP.USER_ID = N.UPD_USER_ID ");
            sb.append(" WHERE N.PAGE_PATH = ? ");
            // Date style 112 gives yyyymmdd, so the dates are compared by whole days. A notice
            // shows from its start day through its end day, whatever the time of day.
            sb.append(" AND CONVERT(VARCHAR, N.START_DATE,112) <= CONVERT(VARCHAR, GETDATE(), 112) ");
            sb.append(" AND CONVERT(VARCHAR, N.END_DATE, 112)   >= CONVERT(VARCHAR, GETDATE(), 112) ");
            sb.append(" ORDER BY N.NOTICE_ID ");

            idx = 0;
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setString(++idx, pageId);

            rslt = pstmt.executeQuery();

            // Each notice looks up its text only in the form's language. Only the first matching
            // row is used.
            pstmt2 = conn.prepareStatement("SELECT lang_knd, title, content FROM notice_metadata WHERE notice_id=? AND lang_knd=?");

            // 페이지별 공지사항 정보를 만든다.
            NoticeVO          ntcVO = null;
            NoticeLangVO        nlVO = null;
            List           nlList = null;

            while (rslt.next()) {
            	ntcVO = new NoticeVO();

            	idx = 0;
            	ntcVO.setNoticeId(rslt.getLong(++idx));
            	ntcVO.setStartDate(rslt.getTimestamp(++idx));
            	ntcVO.setEndDate(rslt.getTimestamp(++idx));
            	ntcVO.setUpdUserId(rslt.getString(++idx));
            	ntcVO.setUpdUserIdNm(rslt.getString(++idx));

            	// Each notice's language is set from the form, and only its text row in that
            	// language is looked up below.
            	ntcVO.setLangKnd(eachForm.getLangKnd()); // 로케일 일치하는 데이터만 화면에 노출될수 있도록 함

            	nlList = new ArrayList();

            	pstmt2.setLong(1, ntcVO.getNoticeId());
            	pstmt2.setString(2, ntcVO.getLangKnd());

            	rslt2 = pstmt2.executeQuery();

            	if (rslt2.next()) {
            		nlVO = new NoticeLangVO();

            		idx = 0;
            		nlVO.setLangKnd(rslt2.getString(++idx));
            		nlVO.setTitle(rslt2.getString(++idx));
            		nlVO.setContent(rslt2.getString(++idx));

            		nlList.add(nlVO);
            	}

            	// A notice with no text in that language is still listed, with an empty language
            	// list.
            	ntcVO.setNoticeLangList(nlList);

            	noticeList.add(ntcVO);
            }
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("HomeDAO.getCafeNoticeList()", e);
            }
            throw new BaseException("mm.error.sql.problem");
        } finally {
        	close(rslt2);
        	close(pstmt2);
        	close(rslt);
        	close(pstmt);
        	close(rslt1);
        	close(pstmt1);
        }

        if (logger.isInfoEnabled()) {
            logger.info("END::HomeDAO.getCafeNoticeList()");
        }

        return noticeList;
	}
}
