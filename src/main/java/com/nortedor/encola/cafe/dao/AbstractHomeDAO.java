/*
 * Implements the cafe home data access over JDBC: creating and deleting cafes, membership and
 * favourites, search and ranking lists, notices, decoration preferences and categories. Each
 * method takes its connection from the ConnectionContext and does not commit or close it; makeCafe
 * passes the same context on to setCmntMmbr and to other DAOs. Creating a cafe needs makeCafeImg
 * first. That call writes the upload under the "imsi" folder with a generated mask, and makeCafe
 * later moves the file named by the HomeForm's fileMask into the new cafe folder. Caught failures
 * are logged and turned into BaseException mm.error.sql.problem, while a BaseException raised
 * inside is passed on unchanged where a method catches it separately.
 */
package com.nortedor.encola.cafe.dao;

import com.nortedor.enboard.dao.AdminDAO;
import com.nortedor.enboard.dao.BaseDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.servlet.Thumbnailer;
import com.nortedor.enboard.util.FormatUtil;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.enboard.vo.CateLangVO;
import com.nortedor.enboard.vo.CatebaseVO;
import com.nortedor.enboard.vo.ParamMap;
import com.nortedor.encola.cafe.form.EachForm;
import com.nortedor.encola.cafe.form.FileUploadForm;
import com.nortedor.encola.cafe.form.HomeForm;
import com.nortedor.encola.common.cache.CacheMngr;
import com.nortedor.encola.common.util.ColaUtil;
import com.nortedor.encola.common.vo.CmntLimitVO;
import com.nortedor.encola.common.vo.CmntRegQstnVO;
import com.nortedor.encola.common.vo.CommunityVO;
import com.nortedor.encola.common.vo.NoticeLangVO;
import com.nortedor.encola.common.vo.NoticeVO;
import com.nortedor.encola.common.vo.UserInfoVO;
import com.nortedor.enhancer.util.StringUtil;
import com.nortedor.enview.Enview;
import com.nortedor.enview.codebase.Codebase;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.DAOFactory;
import com.nortedor.enview.security.EVSubject;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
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
import org.springframework.web.multipart.MultipartFile;

/**
 * Holds only the logger and the date expression as fields, and every other value lives in method
 * locals. Key generation, resource closing, cache lookup and file-extension parsing come from
 * BaseDAO.
 */
public class AbstractHomeDAO extends BaseDAO implements HomeDAO{
	private Log log	= LogFactory.getLog(getClass());

	/**
	 * Spliced verbatim into the SQL text of makeCafe, setCmntMmbr, getCafeNoticeList, setFavorCafe
	 * and toggleForvarCafe as the database's current-time expression. Because it is protected and
	 * not final, a subclass can assign another expression and every one of those statements
	 * follows it.
	 */
	protected String sysDateSql = "SYSDATE";
	/**
	 * 카페 이미지 만들기
	 * @see com.nortedor.encola.cafe.dao.HomeDAO#makeCafeImg(com.nortedor.encola.cafe.form.FileUploadForm)
	 */
	@Override
	public void makeCafeImg(FileUploadForm fuForm) throws BaseException {
		// Only a file with a positive size is stored. An empty upload does not set fileMask on the
		// form and returns without error, so a later makeCafe finds no mask and skips the image
		// move.
		if(log.isInfoEnabled()) log.info("BEGIN::HomeDAO.makeCafeImg()");

		try {
			MultipartFile cafeImg		= fuForm.getFile();
			String folderName			= null;
			String fileName				= cafeImg.getOriginalFilename();
			long fileSize				= cafeImg.getSize();
			String fileExt				= null;

			File folder					= null;
			File diskFile				= null;

			if (fileSize > 0) { // 파일이 선택되었으면 저장하고, 없으면 그냥 넘어감
				// The extension is matched without regard to case against gif, jpg, jpeg, bmp and
				// png. Any other extension raises eb.error.extension.prohibit before anything is
				// written to disk.
				fileExt					= this.getFileExtend(fileName);
				// 파일 확장자 체크
				if(fileExt.equalsIgnoreCase("gif") || fileExt.equalsIgnoreCase("jpg") ||
						fileExt.equalsIgnoreCase("jpeg") || fileExt.equalsIgnoreCase("bmp") || fileExt.equalsIgnoreCase("png")) { //허용된 확장자가 맞을 경우 파일 업로드

					// 업로드 될 파일의 이름을 만든다.
					String fileMask		= FormatUtil.getDateF("yyyyMMdd") + System.currentTimeMillis() + "_" + fileExt;
					// The stored name is the day as yyyyMMdd, then the epoch milliseconds, then an
					// underscore and the extension, for example eight day digits, thirteen
					// millisecond digits and "_png". The original file name is dropped. The mask
					// is kept on the form because makeCafe must find the file by it.
					fuForm.setFileMask(fileMask);

					// The file goes to the shared "imsi" folder under the real path rather than a
					// cafe folder, because the cafe id is only generated later in makeCafe, which
					// renames the file from here.
					folderName			= ColaUtil.getCafeEachFullPath(fuForm.getRealPath(), "imsi");// 파일이 기록된 경로를 읽어옴
					folder				= new File(folderName);

					// 디렉토리 생성
					if(!folder.exists()) folder.mkdirs();

					// Built with the platform separator, the same way makeCafe assembles the
					// temporary path for the same mask, so both refer to one file.
					fileName			= folderName + System.getProperty("file.separator") + fileMask;

					diskFile			= new File(fileName);
					// A same-named file appears when two uploads share the millisecond and
					// extension. It is overwritten if writable, otherwise eb.error.cant.write.file
					// is raised. A missing file is created first, so a failure to create it
					// surfaces as eb.error.not.exist.file before transferTo runs.
					if (diskFile.exists())	{ // 같은 이름을 가진 파일이 존재하면 쓰기 가능한지 확인
						if (!diskFile.canWrite()) { // 만약 해당 파일이 쓰기 가능한 상태가 아니라면
							throw new BaseException("eb.error.cant.write.file");
						}
					} else { // 저장될 파일이 존재하지 않는다면 이를 생성한다.
						if (!diskFile.createNewFile()) { // 만약 파일을 생성하는데 실패했다면
							throw new BaseException("eb.error.not.exist.file");
						}
					}
					// 파일 복사하기
					fuForm.getFile().transferTo(diskFile);
				} else {
					throw new BaseException("eb.error.extension.prohibit");
				}
			}
		} catch(BaseException be) {
			// BaseExceptions keep their message key. Anything else, including I/O errors from
			// transferTo, reaches the caller as mm.error.sql.problem.
			if (log.isErrorEnabled()) log.error("HomeDAO.makeCafeImg()", be);
			throw be;
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			throw new BaseException("mm.error.sql.problem");
		}
		if(log.isInfoEnabled()) log.info("END::HomeDAO.makeCafeImg()");
	}

	/**
	 * 카페를 만든다.
	 * @see com.nortedor.encola.cafe.dao.HomeDAO#makeCafe(com.nortedor.encola.cafe.form.HomeForm, com.nortedor.enview.components.dao.ConnectionContext)
	 */
	@Override
	public String makeCafe(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		// Builds a whole cafe in sequence: the community row copied from the CAFE.BASE template,
		// then the language row, tags, decoration, the creator's membership, grade principals, a
		// board category and boards, menus and link menus, and finally the folder and image. Every
		// statement runs on the context's connection and nothing here commits. Files moved at the
		// end are not undone if a later step fails.
		if(log.isInfoEnabled()) log.info("BEGIN::HomeDAO.makeCafe()");

		Connection conn						= null;
		PreparedStatement pstmt				= null;
		PreparedStatement insPstmt			= null;
		PreparedStatement selPstmt			= null;
		PreparedStatement ins2Pstmt			= null;

		ResultSet rslt						= null;
		ResultSet rslt2						= null;

		StringBuffer sb						= new StringBuffer();

		String  cmntId						= null;
		
		try	{
			conn			= connCtxt.getConnection();

			// open_yn "Y" maps to reg_type "A", and anything else, including null, maps to "V".
			// The value is stored on the form because the insert reads it back through getRegType.
			homeForm.setRegType("Y".equals(homeForm.getOpenYn())?"A":"V");  //open_yn이 Y이면 reg_type A, 아니면 V

			int idx							= 0;
			String cmnt_state				= "";
			String cmntStateVal				= null;
			// A non-empty cmntState on the form is bound as a parameter. Otherwise the SQL copies
			// the template row's own cmnt_state column. The number of placeholders therefore
			// depends on this branch, and the bindings below add the state only when cmntStateVal
			// is set.
			if (homeForm.getCmntState() != null && !"".equals(homeForm.getCmntState())) {
				cmnt_state					= "?";
				cmntStateVal				= homeForm.getCmntState();
			} else {
				cmnt_state					= "cmnt_state";
			}

			// community 메인테이블 생성
			sb.setLength(0);
			sb.append("INSERT INTO community ");
			// The INSERT ... SELECT takes every column not bound here from the CAFE.BASE template
			// row. It has nine parameters with the state placeholder and eight without it, in the
			// order of the setString calls that follow.
			sb.append( "SELECT ?, ?, parent_cmnt_id, ?, cmnt_type, " + cmnt_state + ", ?, ?, mmbr_def_grd, mmbr_grd_icon, somo_limit_cnt, cmnt_level,");
			sb.append( " nm_type, ?, ?, max_cpct, used_cpct, 0, 1, 0, " + sysDateSql + ", ?, " + sysDateSql);
			sb.append(" FROM community WHERE cmnt_id='CAFE.BASE'");
			pstmt			= conn.prepareStatement(sb.toString());

			// The id is "CF" followed by the current time to the millisecond in yyyyMMddHHmmssSSS,
			// 19 characters in all. It keys every row created below and is the method's return
			// value.
			cmntId			= "CF" + FormatUtil.getDatimF(new Date(System.currentTimeMillis()), "yyyyMMddHHmmssSSS");

			idx = 0;
			pstmt.setString(++idx, cmntId);
			// The domain id comes as text from the current user's domain and must parse as a long.
			// Otherwise the NumberFormatException is reported as mm.error.sql.problem.
			pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
			pstmt.setString(++idx, homeForm.getCmntUrl());
			if (cmntStateVal != null) {
				pstmt.setString(++idx, cmntStateVal);
			}
			pstmt.setString(++idx, homeForm.getOpenYn());
			pstmt.setString(++idx, homeForm.getRegType());
			pstmt.setString(++idx, homeForm.getCateId());
			pstmt.setString(++idx, homeForm.getUpdUserId());
			// The updating user fills both user placeholders that follow the category in the
			// template SELECT.
			pstmt.setString(++idx, homeForm.getUpdUserId());
			// If the CAFE.BASE template row is absent, the INSERT ... SELECT inserts no row and
			// raises no error, and the steps below still run with the new id.
			pstmt.executeUpdate();
			pstmt.close();

			// cmnt_lang 테이블 입력
			pstmt			= conn.prepareStatement("INSERT INTO cmnt_lang (cmnt_id, lang_knd, cmnt_nm, cmnt_intro) VALUES (?,?,?,?)");
			idx				= 0;
			pstmt.setString(++idx, cmntId);
			pstmt.setString(++idx, homeForm.getLangKnd());
			pstmt.setString(++idx, homeForm.getCmntNm());
			pstmt.setString(++idx, homeForm.getCmntIntro());
			pstmt.executeUpdate();
			pstmt.close();

			// cmnt_tag 테이블 입력
			pstmt			= conn.prepareStatement("INSERT INTO cmnt_tag (tag, cmnt_id) VALUES (?,?)");
			// Tags are split on commas, trimmed, and inserted once each, because the map records
			// tags already written. For "a, b,a" the tokens are "a", " b" and "a", and only a and
			// b are stored. StringTokenizer already drops empty tokens between adjacent commas,
			// and the length check drops tokens made only of spaces.
			StringTokenizer stnz			= new StringTokenizer(homeForm.getCmntTag(), ",");
			Map tagMap		= new HashMap();
			String tag		= null;
			while (stnz.hasMoreTokens()) {
				tag			= stnz.nextToken();
				if (tag == null) continue;
				tag			= tag.trim();
				if (tag.length() == 0) continue;
				if (tagMap.get(tag) != null) continue;
				tagMap.put(tag, tag);

				idx				= 0;
				pstmt.setString(++idx, tag);
				pstmt.setString(++idx, cmntId);
				pstmt.executeUpdate();
			}
			pstmt.close();
			tagMap			= null;

			// cmnt_deco
			SysopDAO sysopDAO	= (SysopDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Sysop");
			// The chosen theme's decoration rows are held under the community id "CAFE.THEME."
			// plus the theme name. SysopDAO copies them to the new cafe on the same context before
			// the cafe's own CF1001 row is added.
			sysopDAO.copyCmntDeco2CmntDeco("CAFE.THEME." + homeForm.getThemeNm(), cmntId, connCtxt);

			//define the first page's body
			pstmt		= conn.prepareStatement("INSERT INTO cmnt_deco (cmnt_id, deco_type, sys_yn) VALUES (?,?,?)");
			// Besides the theme copy, the cafe gets its own CF1001 deco row with sys_yn "N". Its
			// tplImg preference holds whatever mask the form carries from makeCafeImg.
			idx			= 0;
			pstmt.setString(++idx, cmntId);
			pstmt.setString(++idx, "CF1001");
			pstmt.setString(++idx, "N");
			pstmt.executeUpdate();
			pstmt.close();

			//define the first page's image preference.
			pstmt		= conn.prepareStatement("INSERT INTO cmnt_deco_pref (cmnt_id, deco_type, name, value) VALUES (?,?,?,?)");
			idx			= 0;
			pstmt.setString(++idx,	cmntId);
			pstmt.setString(++idx,	"CF1001");
			pstmt.setString(++idx,	"tplImg");
			pstmt.setString(++idx,	homeForm.getFileMask());
			pstmt.executeUpdate();
			pstmt.close();

			//setCmntMmbr
			homeForm.setCmntId(cmntId);
			// setCmntMmbr reads cmntId, userId, stateFlag, mmbrGrd and act from the form, so these
			// are written onto the caller's HomeForm first. The creator joins with state 20 and
			// grade X. The call also refreshes mmbr_tot, which becomes 1 when the creator has a
			// userpass row.
			homeForm.setUserId(homeForm.getUpdUserId());
			homeForm.setStateFlag("20");
			homeForm.setMmbrGrd("X");  // 만든사람은 Maker
			homeForm.setAct("ins");
			setCmntMmbr(homeForm, connCtxt);

			com.nortedor.enboard.dao.SecurityDAO ebSecDAO = (com.nortedor.enboard.dao.SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Security");
			// The top grade id of the CF system becomes parent_id of every grade principal
			// inserted in the loop below.
			long topGradeId					= ebSecDAO.getTopGradeId("CF", connCtxt);

			//security_principal
			sb.setLength(0);
			sb.append("INSERT INTO security_principal ");
			sb.append("( principal_id, domain_id, parent_id, principal_type, classname, ");
			sb.append("is_mapping_only, is_enabled, principal_order, short_path, full_path, ");
			sb.append("principal_name, theme, site_name, default_page, auth_method, ");
			sb.append("principal_desc, principal_info01, principal_info02, principal_info03, creation_date, ");
			sb.append("modified_date)");
			// Each grade principal is type 'g' with both short and full path "/<cmntId>/<code>".
			// The grdup delete below and deleteCafe find a cafe's grades by that path prefix.
			sb.append("SELECT ?,?,?,'g','com.nortedor.enview.security.internalGradePrincipalImpl',")
			  .append("0,1,0,?,?,?,'','','',0,?,?,'','',")
			  .append(sysDateSql).append(",").append(sysDateSql)
			  .append(" FROM DUAL");

			insPstmt		= conn.prepareStatement(sb.toString());

			// cmnt_grdup 입력
			ins2Pstmt		= conn.prepareStatement("INSERT INTO cmnt_grdup SELECT ?,'A',0,0,0 FROM DUAL");
			// Grade codes come from code group 950 of system CF. Each code yields one principal
			// with a fresh SECURITY_PRINCIPAL key, the code name as principal_name, the text
			// "GRADE OF '<cmntId>'" as description and code_tag2 in principal_info01.
			List codeList	= (ArrayList)homeForm.getCDBun().getCodes("CF","950", 1, false);
			Codebase cdVO;

			// 해당카페에 있어서의 등급[950]
			for (Iterator it = codeList.iterator();it.hasNext();) {
				cdVO	= (Codebase)it.next();

				idx		= 0;
				insPstmt.setLong(++idx, getNextKey("SECURITY_PRINCIPAL"));
				insPstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
				insPstmt.setLong(++idx, topGradeId);
				insPstmt.setString(++idx, "/" + cmntId + "/" + cdVO.getCode());
				insPstmt.setString(++idx, "/" + cmntId + "/" + cdVO.getCode());
				insPstmt.setString(++idx, cdVO.getCodeName());
				insPstmt.setString(++idx, "GRADE OF '" + cmntId +"'");
				insPstmt.setString(++idx, cdVO.getCodeTag2());
				insPstmt.executeUpdate();

				// Only codes that sort between "C" and "V" inclusive by String.compareTo get a
				// cmnt_grdup row with the fixed values 'A',0,0,0. "B" and "W" are skipped, "CA"
				// passes and "VA" does not.
				if (cdVO.getCode().compareTo("C") >= 0 && cdVO.getCode().compareTo("V") <= 0) {
					ins2Pstmt.setString(1, "/" + cmntId + "/" + cdVO.getCode());
					ins2Pstmt.executeUpdate();
				}
			}

			// 마지막 등급을 삭제한다.
			pstmt			= conn.prepareStatement("DELETE FROM cmnt_grdup WHERE grade_cd=(SELECT MAX(grade_cd) FROM cmnt_grdup WHERE grade_cd LIKE ?)");
			// After the loop, the grdup row with the greatest grade_cd of this cafe is removed.
			// With hypothetical codes C, M and V, only /id/C and /id/M remain. The LIKE pattern
			// "/<cmntId>/%" keeps other cafes' rows out of both the MAX and the delete.
			pstmt.setString(1, "/" + cmntId + "/%");
			pstmt.executeUpdate();

			insPstmt.close();
			ins2Pstmt.close();
			pstmt.close();

			AdminDAO adminDAO		= (AdminDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");
			SecurityDAO secDAO		= (SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
			ParamMap paramMap		= new ParamMap();

			//make catebase
			paramMap.putString("act", "ins");
			// The board category is created through AdminDAO with cateId 5 passed and the cafe id
			// as its name. deleteCafe later finds the category again by that name in
			// catebase_lang.
			paramMap.putString("cateId", "5");	// 카페 게시판의 cateId는 5이다..
			paramMap.putString("langKnd", homeForm.getLangKnd());
			paramMap.putString("updUserId", homeForm.getUpdUserId());
			paramMap.putString("cateNm", cmntId);
			adminDAO.setCatebase(paramMap, connCtxt);

			// AdminDAO.setCatebase reports the new category id back through the same map under
			// newCateId. The map is then cleared so the category keys do not carry over into the
			// board calls.
			long newCateId			= Long.parseLong((String)paramMap.get("newCateId"));
			paramMap.clear();

			//make board
			paramMap.putString("cateId", String.valueOf(newCateId));  // 새로운 카테고리를 설정함
			paramMap.putString("langKnd", homeForm.getLangKnd());
			paramMap.putString("uploadPath", homeForm.getUploadPath());
			paramMap.putString("boardSys", "CF");
			paramMap.putString("updUserId", homeForm.getUpdUserId());
			paramMap.putString("gradeFix", cmntId);

			// Template boards are those whose id starts with "ENBOARD.BASE.CF.". If the theme has
			// a cafeUseType and at least one board exists under "ENBOARD.BASE.CF.<type>", that
			// longer prefix with a trailing dot is used instead.
			String prefix			= "ENBOARD.BASE.CF.";
			String cafeUseType		= this.getCafeUseType("CAFE.THEME." + homeForm.getThemeNm(), connCtxt);
			boolean existCafeUseTypeData = false;

			if(!ValidateUtil.isEmpty(cafeUseType)) {
				pstmt		= conn.prepareStatement("SELECT COUNT(board_id) FROM board WHERE board_id LIKE ?");
				idx			= 0;
				pstmt.setString(++idx, prefix + cafeUseType + "%");
				rslt		= pstmt.executeQuery();
				if (rslt.next()) {
					if (rslt.getInt(1) > 0) {
						existCafeUseTypeData = true;
					}
				}
				rslt.close();
				pstmt.close();
			}
			if(existCafeUseTypeData) prefix += cafeUseType + ".";

			sb.setLength(0);
			// SUBSTR is 1-based, so starting at the prefix length plus one yields the part after
			// the prefix. With the 16-character base prefix, a hypothetical template
			// "ENBOARD.BASE.CF.XYZ" gives base_nm "XYZ", and the cafe board id becomes the cafe id
			// followed by "XYZ".
			sb.append("SELECT SUBSTR(a.board_id, " + (prefix.length() + 1) + ") base_nm, a.board_id, b.board_nm, b.board_ttl");
			sb.append(" FROM board a, board_lang b");
			sb.append(" WHERE a.board_id LIKE ? AND b.board_id=a.board_id");
			sb.append(" AND b.lang_knd=?");
			pstmt			= conn.prepareStatement(sb.toString());
			pstmt.setString(1, prefix + "%");
			pstmt.setString(2, homeForm.getLangKnd());
			rslt			= pstmt.executeQuery();
			while (rslt.next()) {
				// The same paramMap is reused for each board. The category, language, upload path,
				// board system, user and gradeFix keys set before the loop stay in place, and only
				// the four per-board keys are overwritten each time.
				paramMap.putString("refBoardId", rslt.getString("board_id"));
				paramMap.putString("boardId", cmntId + rslt.getString("base_nm"));
				paramMap.putString("boardNm", rslt.getString("board_nm"));
				paramMap.putString("boardTtl", rslt.getString("board_ttl"));
				adminDAO.boardCreate(paramMap, connCtxt);
			}
			rslt.close();
			pstmt.close();
			// 공개카페일시 익명 권한을 줌
			if("y".equals(homeForm.getOpenYn())) {
				secDAO.adjustCafeBoardAnonPermission(cmntId, connCtxt);
			}

			paramMap.clear();
			// The creator is also registered with grade X in the cafe's security grades. This is
			// separate from the cmnt_mmbr row written by setCmntMmbr.
			paramMap.putString("cmd", "ins");
			paramMap.putString("cmntId", cmntId);
			paramMap.putString("userId", homeForm.getUpdUserId());
			paramMap.putString("grade", "X");
			secDAO.setSecurityGradeUser(paramMap, connCtxt);

			// Both menu inserts are prepared once and shared by the template copy and the codebase
			// loop below. The cmnt_menu statement takes eight values: menu id, cafe id, kind,
			// order, type, content type, board id and one more text value.
			insPstmt	= conn.prepareStatement("INSERT INTO cmnt_menu SELECT ?,?,?,1,0,?,'NNN',?,?,?,?,'N','',NULL FROM DUAL");
			ins2Pstmt	= conn.prepareStatement("INSERT INTO cmnt_menu_lang SELECT ?,?,?,? FROM DUAL");
			selPstmt	= conn.prepareStatement("SELECT lang_knd, menu_nm FROM cmnt_menu_lang WHERE menu_id=?");

			existCafeUseTypeData = false;

			// A use-type specific menu template, stored under community id "CAFE.BASE.<type>",
			// replaces the plain CAFE.BASE menus only when it has at least one row.
			if(!ValidateUtil.isEmpty(cafeUseType)) {
				pstmt	= conn.prepareStatement("SELECT COUNT(menu_id) FROM cmnt_menu WHERE cmnt_id=?");
				pstmt.setString(1, "CAFE.BASE." + cafeUseType);
				rslt	= pstmt.executeQuery();
				if(rslt.next()) {
					if(rslt.getInt(1) > 0) {
						existCafeUseTypeData = true;
					}
				}
				rslt.close();
				pstmt.close();
			}

			//menu
			sb.setLength(0);
			sb.append("SELECT menu_id, menu_kind, menu_order, menu_type, cntt_type, board_id");
			sb.append("  FROM cmnt_menu WHERE cmnt_id=? ORDER BY menu_kind, menu_order");
			pstmt			= conn.prepareStatement(sb.toString());
			if(existCafeUseTypeData) {
				pstmt.setString(1, "CAFE.BASE." + cafeUseType);
			} else {
				pstmt.setString(1, "CAFE.BASE");
			}

			rslt			= pstmt.executeQuery();
			while (rslt.next()) {
				idx			= 0;
				// Each copied menu gets a new CMNT_MENU key. The template menu_id is used only to
				// look up its language rows.
				long menuId			= getNextKey("CMNT_MENU");
				insPstmt.setLong(++idx, menuId);
				insPstmt.setString(++idx, cmntId);	// cmnt_id
				insPstmt.setString(++idx, rslt.getString("menu_kind"));
				insPstmt.setInt(++idx, rslt.getInt("menu_order"));
				insPstmt.setString(++idx, rslt.getString("menu_type"));
				insPstmt.setString(++idx, rslt.getString("cntt_type"));
				// Content types starting with 1 or 9 point at a board. Their template board id is
				// prefixed with the cafe id so it matches the board ids created above, and other
				// menus get an empty board id.
				if("1".equals(rslt.getString("cntt_type").substring(0,1)) || "9".equals(rslt.getString("cntt_type").substring(0,1))) {
					insPstmt.setString(++idx, cmntId + rslt.getString("board_id"));	// board_id
				} else {
					insPstmt.setString(++idx, "");
				}
				insPstmt.setString(++idx, "");
				insPstmt.executeUpdate();

				//menu_lang
				selPstmt.setInt(1, rslt.getInt("menu_id"));
				// Every language row of the template menu is copied under the new menu id, with
				// the menu name bound to both of the last two values.
				rslt2		= selPstmt.executeQuery();
				while (rslt2.next()) {
					idx		= 0;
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

			//코드베이스에서 정의된 카페 메뉴를 만든다.[909]
			// 카페의 기본 메뉴를 만든다.
			existCafeUseTypeData = false;

			// Default link menus come from codebase system CO, using codes that start with 2 or 8
			// except "20". The code group is the use type when that group has such codes,
			// otherwise group 909.
			if(!ValidateUtil.isEmpty(cafeUseType)) {
				pstmt	= conn.prepareStatement("SELECT COUNT(system_code) FROM codebase WHERE system_code='CO' AND code_id=? AND (code LIKE '2%' OR code LIKE '8%') AND code!='20'");
				pstmt.setString(1, cafeUseType);
				rslt	= pstmt.executeQuery();
				if(rslt.next()) {
					if(rslt.getInt(1) > 0) {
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
			pstmt			= conn.prepareStatement(sb.toString());
			if(existCafeUseTypeData) {
				pstmt.setString(1, cafeUseType);
			} else {
				pstmt.setString(1, "909");
			}
			rslt			= pstmt.executeQuery();
			long menuId;
			// Rows come ordered by language and then code_tag1, which becomes the menu order. A
			// new menu row gets a CMNT_MENU key, kind and type "M", the code as content type and
			// the remark as its last value. setPmsnCafeLinkMenu then grants its permissions using
			// the cafe id as grade prefix.
			while (rslt.next()) {
				menuId		= 0L;
				String langKnd	= "";
				if (!langKnd.equals(rslt.getString("lang_knd"))) {
					langKnd	= rslt.getString("lang_knd");
					idx			= 0;
					menuId		= getNextKey("CMNT_MENU");
					insPstmt.setLong(++idx, menuId);
					insPstmt.setString(++idx, cmntId);
					insPstmt.setString(++idx, "M");
					insPstmt.setInt(++idx, rslt.getInt("code_tag1"));
					insPstmt.setString(++idx, "M");
					insPstmt.setString(++idx, rslt.getString("code"));
					insPstmt.setString(++idx, "");
					insPstmt.setString(++idx, rslt.getString("remark"));
					insPstmt.executeUpdate();

					// 만든 링크 메뉴에 권한을 준다.
					paramMap.clear();
					paramMap.putString("gradeFix", cmntId);
					paramMap.putString("menuId", String.valueOf(menuId));
					paramMap.putString("menuNm", rslt.getString("code_name"));
					secDAO.setPmsnCafeLinkMenu(paramMap, connCtxt);
				}

				// The language row is written for the current codebase row's language, with the
				// code name in both name positions.
				idx			= 0;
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

			//must make directory
			String cafeDirPath	= ColaUtil.getCafeEachFullPath(homeForm.getRealPath(), cmntId);
			File cafeDir		= new File(cafeDirPath);
			// mkdir creates only the last directory level, so the folder returned for the real
			// path needs an existing parent.
			cafeDir.mkdir();

			//copy img file
			if(!ValidateUtil.isEmpty(homeForm.getRealPath()) && !ValidateUtil.isEmpty(homeForm.getFileMask())) {
				// This block runs only when both a real path and a mask are present. The temporary
				// file written by makeCafeImg must still be under imsi, or
				// cf.error.not.exist.cmnt.img is raised.
				String imgFilePath	= cafeDirPath + System.getProperty("file.separator") + homeForm.getFileMask();
				File imgFile		= new File(imgFilePath);
				String tmpFilePath	= ColaUtil.getCafeEachFullPath(homeForm.getRealPath(),("imsi" + System.getProperty("file.separator") + homeForm.getFileMask()));
				File tmpFile		= new File(tmpFilePath);

				if(!tmpFile.exists()) {
					throw new BaseException("cf.error.not.exist.cmnt.img");
				}

				// The upload is moved rather than copied into the cafe folder. Thumbnailer then
				// writes a thumbnail beside it, named "T" plus the mask and built from the moved
				// file.
				tmpFile.renameTo(imgFile);

				// 썸네일 얻기
				String thumbFilePath	= cafeDirPath + System.getProperty("file.separator") + "T" + homeForm.getFileMask();
				Thumbnailer thumbnailer	= new Thumbnailer(imgFilePath, thumbFilePath, 108, 64);
				thumbnailer.createThumbnail();
			}

			if(log.isInfoEnabled()) log.info("END::HomeDAO.makeCafe()");
			// The generated id is returned only after every step above has run. An earlier
			// exception ends the method without it.
			return cmntId;
		} catch(BaseException be) {
			if (log.isErrorEnabled()) log.error("HomeDAO.makeCafe()", be);
			throw be;
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.makeCafe()", e);
			log.error(e.getMessage(), e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			// rslt and pstmt are reassigned many times above, and each earlier instance is closed
			// inline, so this block handles whichever instances are still held.
			close(rslt);
			close(rslt2);
			close(pstmt);
			close(insPstmt);
			close(selPstmt);
			close(ins2Pstmt);
		}
	}

	/**
	 * 홈페이지의 레이아웃 정보를 복사한다.
	 * @throws BaseException
	 */
	@Override
	public void copyFargmentNPreference(long skinLayoutId, long cafeLayoutId, long cafePageId, ConnectionContext connCtxt) throws BaseException {
		// Copies one layout fragment of a skin page and everything under it to the cafe page,
		// recursing for nested layouts. The first call passes cafeLayoutId 0, which gives the
		// copied root layout a NULL parent_id.
		if (log.isInfoEnabled()) log.info("BEGIN::HomeDAO.copyFargmentNPreference()");

		Connection conn					= null;
		PreparedStatement pstmt			= null;
		PreparedStatement insPstmt		= null;
		PreparedStatement selPstmt		= null;
		PreparedStatement ins2Pstmt		= null;
		ResultSet rslt					= null;
		ResultSet rslt2					= null;
		StringBuffer sb					= new StringBuffer();

		try {
			conn	= connCtxt.getConnection();

			sb.append("INSERT INTO fragment");
			sb.append(" ( fragment_id, parent_id, page_id, name, type,  content_type, action_mask, layout_row, layout_column,  layout_sizes,");
			sb.append(" layout_x, layout_y, layout_z,  layout_width, layout_height )");
			sb.append(" SELECT ?, ?, ?, name, type, content_type, action_mask, layout_row, layout_column,  layout_sizes,");
			sb.append(" layout_x, layout_y, layout_z,  layout_width, layout_height FROM fragment");
			sb.append(" WHERE fragment_id=?");
			insPstmt		= conn.prepareStatement(sb.toString());

			selPstmt		= conn.prepareStatement("SELECT id FROM fragment_preference WHERE fragment_id=? ORDER BY id");
			ins2Pstmt		= conn.prepareStatement("INSERT INTO fragment_preference (id, fragment_id, name, value ) SELECT ?, ?, name, value FROM fragment_preference WHERE id=?");

			// 하위 레이아웃은 재귀 호출로 복사한다.
			pstmt			= conn.prepareStatement("SELECT fragment_id, type FROM fragment WHERE fragment_id=? OR parent_id=? ORDER BY fragment_id");
			// The query returns the layout itself and its direct children, ordered by fragment_id.
			// The layout row must be handled first, so that its copy exists and cafeLayoutId
			// points at it before children are attached. This holds when the layout's id is lower
			// than its children's.
			pstmt.setLong(1, skinLayoutId);
			pstmt.setLong(2, skinLayoutId);
			rslt			= pstmt.executeQuery();
			int idx						= 0;
			long cafeFgmtId				= 0L;
			while (rslt.next()) {
				long skinFgmtId			= rslt.getLong("fragment_id");

				// A child layout is handed to a recursive call. That call's own query returns the
				// child layout first, so it is inserted under the current copy before its own
				// children.
				if ("layout".equals(rslt.getString("type"))) {
					if (skinLayoutId == skinFgmtId) {
						cafeFgmtId		= getNextKey("FRAGMENT");
						idx				= 0;
						insPstmt.setLong(++idx, cafeFgmtId);

						// Zero stands for no parent, so the root copy is inserted with SQL NULL as
						// parent_id.
						if (cafeLayoutId == 0L) {
							insPstmt.setNull(++idx, Types.INTEGER);
						} else {
							insPstmt.setLong(++idx, cafeLayoutId);
						}

						insPstmt.setLong(++idx, cafePageId);
						insPstmt.setLong(++idx, skinFgmtId);
						insPstmt.executeUpdate();

						// From here on, cafeLayoutId holds the new copy's id. Later children and
						// recursive calls therefore hang under the copied layout rather than under
						// the caller's parent.
						cafeLayoutId	= cafeFgmtId;
					} else copyFargmentNPreference(skinFgmtId, cafeLayoutId, cafePageId, connCtxt);
				} else {
					// A non-layout fragment is copied with a new FRAGMENT key under the current
					// copy. Each of its preferences is then copied in id order with a new
					// FRAGMENT_PREFERENCE key pointing at the new fragment.
					cafeFgmtId	= getNextKey("FRAGMENT");

					idx = 0;
					insPstmt.setLong(++idx, cafeFgmtId);
					insPstmt.setLong(++idx, cafeLayoutId);
					insPstmt.setLong(++idx, cafePageId);
					insPstmt.setLong(++idx, skinFgmtId);
					insPstmt.executeUpdate();

					selPstmt.setLong(1, skinFgmtId);
					rslt2		= selPstmt.executeQuery();
					while (rslt2.next()) {
						long skinPrfrId	= rslt2.getLong(1);
						long cafePrfrId	= getNextKey("FRAGMENT_PREFERENCE");

						idx				= 0;
						ins2Pstmt.setLong(++idx, cafePrfrId);
						ins2Pstmt.setLong(++idx, cafeFgmtId);
						ins2Pstmt.setLong(++idx, skinPrfrId);
						ins2Pstmt.executeUpdate();
					}
				}
			} // end of while fragment for-loop
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.copyFargmentNPreference()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(rslt2);
			close(pstmt);
			close(insPstmt);
			close(selPstmt);
			close(ins2Pstmt);
		}
		if (log.isInfoEnabled()) log.info("END::HomeDAO.copyFargmentNPreference()");
	}

	/**
	 * 카페를 삭제한다.
	 * @throws BaseException
	 */
	@Override
	public void deleteCafe(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		// Removes a cafe found by its URL, together with the rows makeCafe created, deleting child
		// tables before the community row and then its folder. A URL with no cafe raises
		// cf.error.not.exist.cafe before anything is deleted.
		if(log.isInfoEnabled()) log.info("BEGIN::HomeDAO.deleteCafe()");

		Connection conn				= null;
		PreparedStatement pstmt		= null;
		PreparedStatement delPstmt	= null;
		ResultSet rslt				= null;

		try {
			conn					= connCtxt.getConnection();

			String cafeCmntId		= null;

			// cafeCmntId 얻기
			pstmt					= conn.prepareStatement("SELECT cmnt_id FROM community WHERE cmnt_url=?");
			pstmt.setString(1, homeForm.getCmntUrl());
			rslt					= pstmt.executeQuery();
			if (!rslt.next()) throw new BaseException("cf.error.not.exist.cafe");

			cafeCmntId				= rslt.getString(1);
			rslt.close();
			pstmt.close();

			// 기초 삭제
			pstmt	= conn.prepareStatement("DELETE FROM cmnt_tag WHERE cmnt_id=?"); pstmt.setString(1, cafeCmntId); pstmt.executeUpdate(); pstmt.close();
			// Decoration, tag and language rows are keyed by cmnt_id. The grdup rows are matched
			// by the "/<cmntId>/%" grade path that makeCafe gave them.
			pstmt	= conn.prepareStatement("DELETE FROM cmnt_lang WHERE cmnt_id=?"); pstmt.setString(1, cafeCmntId); pstmt.executeUpdate(); pstmt.close();
			pstmt	= conn.prepareStatement("DELETE FROM cmnt_deco_pref WHERE cmnt_id=?"); pstmt.setString(1, cafeCmntId); pstmt.executeUpdate(); pstmt.close();
			pstmt	= conn.prepareStatement("DELETE FROM cmnt_deco WHERE cmnt_id=?"); pstmt.setString(1, cafeCmntId); pstmt.executeUpdate(); pstmt.close();

			// delete group
			pstmt	= conn.prepareStatement("DELETE FROM cmnt_grdup WHERE grade_cd LIKE ?"); pstmt.setString(1, "/" + cafeCmntId + "/%"); pstmt.executeUpdate(); pstmt.close();

			// 카페
			pstmt	= conn.prepareStatement("DELETE FROM cmnt_mmbr WHERE cmnt_id=?"); pstmt.setString(1, cafeCmntId); pstmt.executeUpdate(); pstmt.close();
			pstmt	= conn.prepareStatement("DELETE FROM cmnt_favor WHERE cmnt_id=?"); pstmt.setString(1, cafeCmntId); pstmt.executeUpdate(); pstmt.close();
			pstmt	= conn.prepareStatement("DELETE FROM cmnt_reg_qstn WHERE cmnt_id=?"); pstmt.setString(1, cafeCmntId); pstmt.executeUpdate(); pstmt.close();
			pstmt	= conn.prepareStatement("DELETE FROM cmnt_reg_qstn_rslt WHERE cmnt_id=?"); pstmt.setString(1, cafeCmntId); pstmt.executeUpdate(); pstmt.close();

			// 권한그룹 삭제
			pstmt	= conn.prepareStatement("DELETE FROM security_grade_user WHERE grade_id IN (SELECT principal_id FROM security_principal WHERE principal_type='g' and short_path LIKE ?)");
			pstmt.setString(1, "/" + cafeCmntId + "/%");
			pstmt.executeUpdate();
			pstmt.close();
			pstmt	= conn.prepareStatement("DELETE FROM security_principal WHERE principal_type='g' AND short_path LIKE ?");
			pstmt.setString(1, "/" + cafeCmntId + "/%");
			pstmt.executeUpdate();
			pstmt.close();

			ParamMap paramMap				= new ParamMap();
			paramMap.putString("uploadPath", homeForm.getUploadPath());
			paramMap.putString("boardSys", "CF");

			// Boards are found by id prefix, because makeCafe named each one with the cafe id
			// followed by the template suffix. AdminDAO.boardDelete receives the same map each
			// time, with only boardId replaced.
			AdminDAO adminDAO	= (AdminDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");
			// delete all boards
			pstmt				= conn.prepareStatement("SELECT board_id FROM board WHERE board_id LIKE ?");
			pstmt.setString(1,cafeCmntId + "%");
			rslt				= pstmt.executeQuery();
			while(rslt.next()) {
				paramMap.putString("boardId", rslt.getString(1));
				adminDAO.boardDelete(paramMap, connCtxt);
			}
			rslt.close();
			pstmt.close();

			// delete catebase
			pstmt				= conn.prepareStatement("SELECT cate_id FROM catebase_lang WHERE cate_nm=?");
			// The board category is found by the name makeCafe gave it, the cafe id. If no row
			// matches, cafeBoardCateId stays 0 for the two deletes below.
			pstmt.setString(1, cafeCmntId);
			rslt				= pstmt.executeQuery();
			long cafeBoardCateId	= 0L;
			if (rslt.next()) cafeBoardCateId	= rslt.getLong(1);
			rslt.close();
			pstmt.close();

			pstmt			= conn.prepareStatement("DELETE FROM catebase_lang WHERE cate_id=?"); pstmt.setLong(1, cafeBoardCateId); pstmt.executeUpdate(); pstmt.close();
			pstmt			= conn.prepareStatement("DELETE FROM catebase WHERE cate_id=?"); pstmt.setLong(1, cafeBoardCateId); pstmt.executeUpdate(); pstmt.close();

			// delete menu
			pstmt			= conn.prepareStatement("DELETE FROM security_permission WHERE res_type=6 AND res_url IN (SELECT menu_id || '' FROM cmnt_menu WHERE cmnt_id=?)"); pstmt.setString(1, cafeCmntId); pstmt.executeUpdate(); pstmt.close();
			// Menu permissions and menu language rows are removed before cmnt_menu itself, because
			// both subqueries read the cafe's menu ids from cmnt_menu. Permission rows are those
			// with res_type 6 whose res_url equals the menu id turned into text by || ''.
			pstmt			= conn.prepareStatement("DELETE FROM cmnt_menu_lang WHERE menu_id IN (SELECT menu_id FROM cmnt_menu WHERE cmnt_id=?)"); pstmt.setString(1, cafeCmntId); pstmt.executeUpdate(); pstmt.close();
			pstmt			= conn.prepareStatement("DELETE FROM cmnt_menu WHERE cmnt_id=?"); pstmt.setString(1, cafeCmntId); pstmt.executeUpdate(); pstmt.close();

			// delete community
			pstmt			= conn.prepareStatement("DELETE FROM community WHERE cmnt_id=?");
			pstmt.setString(1, cafeCmntId);
			pstmt.executeUpdate();
			pstmt.close();

			// Folder removal is best effort. Any exception from it is swallowed, so the database
			// deletes above stand even when the folder is missing or cannot be removed.
			try {
				String cafeDirPath	= ColaUtil.getCafeEachFullPath(homeForm.getRealPath(), cafeCmntId);
				ColaUtil.deleteFileCascade(cafeDirPath);
			} catch(Exception e) {}
		} catch(BaseException be) {
			if (log.isErrorEnabled()) log.error("HomeDAO.deleteCafe()", be);
			throw be;
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.deleteCafe()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(delPstmt);
			close(rslt);
			close(pstmt);
		}
		if(log.isInfoEnabled()) log.info("END::HomeDAO.deleteCafe()");
	}

	/**
	 * 입력된 URL을 이미 사용하고 있는지 확인한다.
	 * @param cmntUrl
	 * @param connCtxt
	 * @return 이미 존재하면 true, 존재하지 않으면 false
	 * @throws BaseException
	 */
	@Override
	public boolean isExistCafeByUrl(String cmntUrl, ConnectionContext connCtxt) throws BaseException {
		// Counts CF cafes with this exact URL in domain 0 or the user's domain. A URL used by
		// another kind of community, or in another domain, does not count as taken.
		if (log.isInfoEnabled()) log.info("BEGIN::HomeDAO.isExistCafeByUrl()");

		Connection conn		= null;
		PreparedStatement pstmt	= null;
		ResultSet rslt		= null;
		boolean exist		= false;

		try {
			conn			= connCtxt.getConnection();
			pstmt			= conn.prepareStatement("SELECT COUNT(cmnt_id) FROM community WHERE cmnt_url=? AND cmnt_type='CF' AND (domain_id=0 OR domain_id=?)");
			pstmt.setString(1, cmntUrl);
			pstmt.setLong(2, Long.parseLong(Enview.getUserDomain().getDomainId()));
			rslt			= pstmt.executeQuery();
			if (rslt.next()) {
				if (rslt.getInt(1) > 0) exist	= true;
			}
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.isExistCafeByUrl()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if (log.isInfoEnabled()) log.info("END::HomeDAO.isExistCafeByUrl()");
		return exist;
	}

	/**
	 * 입력된 명이 이미 사용하고 있는지 확인한다.
	 * @param cmntNm
	 * @param connCtxt
	 * @return 이미 존재하면 true, 존재하지 않으면 false
	 * @throws BaseException
	 */
	@Override
	public boolean isExistCafeByName(String cmntNm, ConnectionContext connCtxt) throws BaseException {
		if (log.isInfoEnabled()) log.info("BEGIN::HomeDAO.isExistCafeByName()");

		Connection conn		= null;
		PreparedStatement pstmt	= null;
		ResultSet rslt		= null;
		boolean exist		= false;

		try {
			conn			= connCtxt.getConnection();
			// The name is trimmed before the exact match against cmnt_lang, so " Cafe " and "Cafe"
			// collide, and a row in any language counts. A null name throws and is reported as
			// mm.error.sql.problem.
			cmntNm = cmntNm.trim();
			pstmt			= conn.prepareStatement("SELECT COUNT(a.cmnt_id) FROM community a " + 
												"JOIN cmnt_lang b ON a.cmnt_id = b.cmnt_id " +  
												" WHERE b.cmnt_nm=? AND a.cmnt_type='CF' AND (a.domain_id=0 OR a.domain_id=?)");
			pstmt.setString(1, cmntNm);
			pstmt.setLong(2, Long.parseLong(Enview.getUserDomain().getDomainId()));
			rslt			= pstmt.executeQuery();
			if (rslt.next()) {
				if (rslt.getInt(1) > 0) exist	= true;
			}
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.isExistCafeByUrl()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if (log.isInfoEnabled()) log.info("END::HomeDAO.isExistCafeByUrl()");
		return exist;
	}	
	
	/**
	 * 상위 카페목록을 가져온다.
	 *
	 * @see com.nortedor.encola.cafe.dao.HomeDAO#getTopCafeList(com.nortedor.encola.cafe.form.HomeForm, com.nortedor.enview.components.dao.ConnectionContext)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List getTopCafeList(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		Connection conn				= null;
		PreparedStatement pstmt		= null;
		ResultSet rslt				= null;
		StringBuffer sb				= new StringBuffer();
		List cafeList				= new ArrayList();

		try {
			conn					= connCtxt.getConnection();

			String cmd				= homeForm.getCmd();
			// The language is set to "ko" on the caller's form before any query, replacing
			// whatever the form held.
			homeForm.setLangKnd("ko");
			// cmd picks the ranking column: hit_tot, mile_tot or mmbr_tot. Only open cafes in
			// state 11 with a positive total are ranked, and the list size comes from the matching
			// cafe.top.*.list.size setting. ROWNUM is applied outside the ordered subquery, so it
			// keeps the top N. Any other cmd returns an empty list.
			if("hit".equals(cmd)) {	// 조회수 상위
				sb.append("SELECT * FROM (");
				sb.append("SELECT a.cmnt_url, a.hit_tot, b.cmnt_nm");
				sb.append(" FROM community a LEFT OUTER JOIN cmnt_lang b ON b.cmnt_id=a.cmnt_id");
				sb.append(" WHERE (a.domain_id=0 OR a.domain_id=?) AND a.cmnt_type='CF' AND a.cmnt_state='11' AND OPEN_YN='Y' AND a.hit_tot>0 AND b.lang_knd=?");
				sb.append(" ORDER BY a.hit_tot DESC");
				sb.append(" ) x WHERE rownum<=?");
				pstmt				= conn.prepareStatement(sb.toString());
				pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));
				pstmt.setString(2, homeForm.getLangKnd());
				pstmt.setInt(3, Enview.getConfiguration().getInt("cafe.top.hit.list.size"));

				rslt				= pstmt.executeQuery();
				Map cmntMap			= null;
				while(rslt.next()) {
					cmntMap			= new HashMap();
					cmntMap.put("cmntUrl",	rslt.getString(1));
					cmntMap.put("hitTot",	rslt.getString(2));
					cmntMap.put("cmntNm",	rslt.getString(3));
					cafeList.add(cmntMap);
				}
			} else if("mile".equals(cmd)) {	// 마일리지 상위
				sb.append("SELECT * FROM (");
				sb.append("SELECT a.cmnt_url, a.mile_tot, b.cmnt_nm");
				sb.append(" FROM community a LEFT OUTER JOIN cmnt_lang b ON b.cmnt_id=a.cmnt_id");
				sb.append(" WHERE (a.domain_id=0 OR a.domain_id=?) AND a.cmnt_type='CF' AND a.cmnt_state='11' AND OPEN_YN='Y' AND a.mile_tot>0 AND b.lang_knd=?");
				sb.append(" ORDER BY a.mile_tot DESC");
				sb.append(" ) x WHERE rownum<=?");
				pstmt				= conn.prepareStatement(sb.toString());
				pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));
				pstmt.setString(2, homeForm.getLangKnd());
				pstmt.setInt(3, Enview.getConfiguration().getInt("cafe.top.mile.list.size"));

				rslt				= pstmt.executeQuery();
				Map cmntMap			= null;
				while(rslt.next()) {
					cmntMap			= new HashMap();
					cmntMap.put("cmntUrl",	rslt.getString(1));
					cmntMap.put("mileTot",	rslt.getString(2));
					cmntMap.put("cmntNm",	rslt.getString(3));
					cafeList.add(cmntMap);
				}
			} else if("mmbr".equals(cmd)) { // 카페 가입자수 상위
				sb.append("SELECT * FROM (");
				sb.append("SELECT a.cmnt_url, a.mmbr_tot, b.cmnt_nm");
				sb.append(" FROM community a LEFT OUTER JOIN cmnt_lang b ON b.cmnt_id=a.cmnt_id");
				sb.append(" WHERE (a.domain_id=0 OR a.domain_id=?) AND a.cmnt_type='CF' AND a.cmnt_state='11'  AND OPEN_YN='Y' AND a.mmbr_tot>0 AND b.lang_knd=?");
				sb.append(" ORDER BY a.mmbr_tot DESC");
				sb.append(" ) x WHERE rownum<=?");
				pstmt				= conn.prepareStatement(sb.toString());
				pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));
				pstmt.setString(2, homeForm.getLangKnd());
				pstmt.setInt(3, Enview.getConfiguration().getInt("cafe.top.mmbr.list.size"));

				rslt				= pstmt.executeQuery();
				Map cmntMap			= null;
				while(rslt.next()) {
					cmntMap			= new HashMap();
					cmntMap.put("cmntUrl",	rslt.getString(1));
					cmntMap.put("mmbrTot",	rslt.getString(2));
					cmntMap.put("cmntNm",	rslt.getString(3));
					cafeList.add(cmntMap);
				}
			}
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.getTopCafeList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		return cafeList;
	}

	/**
	 * 추천 카페, 로그인 유저가 즐겨찾기한 카페, 최근 접속한 카페
	 * @throws BaseException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List getFavorCafeList(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		if (log.isInfoEnabled()) log.info("BEGIN::HomeDAO.getFavorCafeList()");

		Connection conn		= null;
		PreparedStatement pstmt	= null;
		ResultSet rslt		= null;
		StringBuffer sb		= new StringBuffer();

		List cafeList		= new ArrayList();

		try {
			conn			= connCtxt.getConnection();
			String cmd		= homeForm.getCmd();
			// rcmd lists recommended cafes (favor_type 10) of any user in favor_order, open ones
			// only, capped by cafe.rcmd.list.size. favor lists the user's type 20 favourites
			// without a cap. rcnt returns the user's type 30 entries newest first as maps with
			// cmntId and accessDatim, capped by cafe.rcnt.list.size. The first two return id
			// strings, so callers must know which cmd they sent, and any other cmd gives an empty
			// list.
			if("rcmd".equals(cmd)) {
				// 추천 카페
				sb.append("SELECT r1.cmnt_id FROM");
				sb.append(" ( SELECT a.cmnt_id FROM cmnt_favor a JOIN community b on b.cmnt_id = a.cmnt_id AND (b.domain_id=0 OR b.domain_id=?) AND cmnt_state IN ( '11', '13')  AND OPEN_YN='Y' ");
				sb.append(" WHERE a.favor_type='10'");
				sb.append(" ORDER BY favor_order");
				sb.append(" ) r1 WHERE rownum<=?");
				pstmt		= conn.prepareStatement(sb.toString());
				pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));
				pstmt.setInt(2, Enview.getConfiguration().getInt("cafe.rcmd.list.size"));

				rslt		= pstmt.executeQuery();
				while(rslt.next()) {
					String cmntId		= rslt.getString(1);
					cafeList.add(cmntId);
				}
			} else if("favor".equals(cmd)) {
				//유저 즐겨찾기, 즐겨찾기 순으로 모두 가져옴... favorType이 20이니깐
				sb.append("SELECT a.cmnt_id FROM cmnt_favor a JOIN community b on b.cmnt_id = a.cmnt_id AND (b.domain_id=0 OR b.domain_id=?) AND cmnt_state IN ( '11', '13') ");
				sb.append(" WHERE user_id=? AND favor_type='20'");
				sb.append(" ORDER BY favor_order");
				pstmt		= conn.prepareStatement(sb.toString());
				pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));
				pstmt.setString(2, homeForm.getUserId());

				rslt		= pstmt.executeQuery();
				while(rslt.next()) {
					String cmntId	= rslt.getString(1);
					cafeList.add(cmntId);
				}
			} else if("rcnt".equals(cmd)) {
				//user가 가장 최근접속한 카페
				sb.append("SELECT r1.cmnt_id, r1.access_datim FROM");
				sb.append(" ( SELECT a.cmnt_id, access_datim FROM cmnt_favor a JOIN community b on b.cmnt_id = a.cmnt_id AND (b.domain_id=0 OR b.domain_id=?) AND cmnt_state IN ( '11', '13') ");
				sb.append(" WHERE user_id=? AND favor_type='30'");
				sb.append(" ORDER BY access_datim DESC");
				sb.append(" ) r1 WHERE rownum<=?");

				pstmt		= conn.prepareStatement(sb.toString());
				pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));
				pstmt.setString(2, homeForm.getUserId());
				pstmt.setInt(3, Enview.getConfiguration().getInt("cafe.rcnt.list.size"));

				rslt		= pstmt.executeQuery();
				while(rslt.next()) {
					Map rsltMap	= new HashMap();
					rsltMap.put("cmntId", 		rslt.getString(1));
					rsltMap.put("accessDatim", 	rslt.getTimestamp(2));
					cafeList.add(rsltMap);
				}
			}
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.getFavorCafeList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
		if (log.isInfoEnabled()) log.info("END::HomeDAO.getFavorCafeList()");
		return cafeList;
	}


	@Override
	public List getSrchCafeList(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		// Runs a count query and then a page query over the same condition, leaving totalSize and
		// totalPage on the form and returning only the community ids of the requested page. nm
		// matches cafe names in the form's language, tag matches tag text and url matches the URL,
		// all as substrings. Only open cafes other than CAFE.BASE qualify.
		if (log.isInfoEnabled()) log.info("BEGIN::HomeDAO.getSrchCafeList()");

		Connection conn		= null;
		PreparedStatement pstmt	= null;
		ResultSet rslt		= null;

		StringBuffer fsb	= new StringBuffer();
		StringBuffer sb		= new StringBuffer();

		List cafeList		= new ArrayList();

		try {
			conn			= connCtxt.getConnection();

			// A srchType of "bltn" skips the search entirely and returns an empty list without
			// setting the totals.
			if (!"bltn".equals(homeForm.getSrchType())) {
				// 검색 조건에 바인딩할 값
				List srchParams		= new ArrayList();
				// Both statements bind the domain at index 1. srchParams holds the remaining
				// values in placeholder order from index 2, and both queries reuse the same fsb
				// text, so the bindings line up.
				if ("nm".equals(homeForm.getSrchType())) {
					fsb.append(" FROM community t1");
					fsb.append(" WHERE (t1.domain_id=0 OR t1.domain_id=?) AND t1.cmnt_id != 'CAFE.BASE'");
					fsb.append(" AND EXISTS (SELECT t2.cmnt_id FROM cmnt_lang t2 WHERE t2.cmnt_id=t1.cmnt_id AND t2.lang_knd=? AND t2.cmnt_nm LIKE ?)");
					srchParams.add(homeForm.getLangKnd());
					// The key is wrapped in % for a substring LIKE. A % or _ typed by the user
					// keeps its LIKE meaning.
					srchParams.add("%" + homeForm.getSrchKey() + "%");

				} else if ("tag".equals(homeForm.getSrchType())) {
					fsb.append(" FROM community t1");
					fsb.append(" WHERE (t1.domain_id=0 OR t1.domain_id=?) AND t1.cmnt_id != 'CAFE.BASE'");
					fsb.append(" AND EXISTS (SELECT t2.cmnt_id FROM cmnt_tag t2 WHERE t2.cmnt_id=t1.cmnt_id AND t2.tag LIKE ?)");
					srchParams.add("%" + homeForm.getSrchKey() + "%");

				} else if ("url".equals(homeForm.getSrchType())) {
					fsb.append(" FROM community t1");
					fsb.append(" WHERE (t1.domain_id=0 OR t1.domain_id=?) AND t1.cmnt_id != 'CAFE.BASE'");
					fsb.append(" AND t1.cmnt_url LIKE ?");
					srchParams.add("%" + homeForm.getSrchKey() + "%");
				}//end-if

				fsb.append(" AND t1.open_yn='Y'");  //공개 카페만 검색!!!
				pstmt	= conn.prepareStatement("SELECT COUNT(t1.cmnt_id)" + fsb.toString());
				pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));
				for (int i = 0; i < srchParams.size(); i++) pstmt.setString(i + 2, (String)srchParams.get(i));

				// totalSize 및 totalPage 설정
				rslt	= pstmt.executeQuery();
				if (rslt.next()) homeForm.setTotalSize(rslt.getInt(1));
				rslt.close(); pstmt.close();

				// 정렬순서
				String indexStr			= "";
				// An unknown srchSort leaves indexStr empty, so the page query has no ORDER BY and
				// rows come in whatever order the database returns.
				if("hit".equals(homeForm.getSrchSort())) {
					indexStr	= "ORDER BY t1.hit_tot DESC";

				} else if("mile".equals(homeForm.getSrchSort())) {
					indexStr	= "ORDER BY t1.mile_tot DESC";

				} else if("mmbr".equals(homeForm.getSrchSort())) {
					indexStr	= "ORDER BY t1.mmbr_tot DESC";

				} else if("reg".equals(homeForm.getSrchSort())) {
					indexStr	= "ORDER BY t1.reg_datim DESC";
				}

				// Paging 하기 위한 Head 쿼리
				int srnum				= 0;
				int ernum				= 0;

				// A page number or size of zero defaults to 1 or 10. With page 3 and size 10,
				// srnum is 3*10-10+1 = 21 and ernum is 30.
				if (homeForm.getPageNo() 		== 0) homeForm.setPageNo	(1);
				if (homeForm.getPageSize()	== 0) homeForm.setPageSize(10);
				//  si = (page - 1) * size + 1
				//  ei = (page - 1) * size + size
				srnum					= (homeForm.getPageNo() == 1)? 1 : homeForm.getPageNo() * homeForm.getPageSize() - homeForm.getPageSize() + 1;
				ernum					= srnum + homeForm.getPageSize() - 1;

				// Paging 하기 위한 Tail 쿼리
				int remain				= homeForm.getTotalSize() % homeForm.getPageSize();
				homeForm.setTotalPage(remain == 0 ?
			        homeForm.getTotalSize() / homeForm.getPageSize() :
			        homeForm.getTotalSize() / homeForm.getPageSize() + 1);

				// 입력받은 정렬순서대로 pk(기본키)만 리스트로 추출함
				sb.append("SELECT r1.cmnt_id FROM");
				// ROWNUM is taken over the already sorted inner query, so rnum follows the chosen
				// order. srnum and ernum are integers computed above and concatenated into the SQL
				// rather than bound.
				sb.append(" ( SELECT ROWNUM rnum, r0.* FROM");
				sb.append(" ( SELECT t1.cmnt_id " + fsb.toString() + " " + indexStr + " ) r0");
				sb.append(" ) r1");
				sb.append(" WHERE r1.rnum between " + srnum + " AND " + ernum);

				log.info(sb.toString());

				pstmt					= conn.prepareStatement(sb.toString());
				pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));
				for (int i = 0; i < srchParams.size(); i++) pstmt.setString(i + 2, (String)srchParams.get(i));
				rslt					= pstmt.executeQuery();

				while(rslt.next()) {
					cafeList.add(rslt.getString("cmnt_id"));
				} //end-while
			}//end-if
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.getSrchCafeList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
		if (log.isInfoEnabled()) log.info("END::HomeDAO.getSrchCafeList()");
		return cafeList;
	}

	/**
	 * 자기가 가입한 카페 불러오기
	 * @see com.nortedor.encola.cafe.dao.HomeDAO#getMyCafeList(com.nortedor.encola.cafe.form.HomeForm, com.nortedor.enview.components.dao.ConnectionContext)
	 */
	@Override
	public List getMyCafeList(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		if (log.isInfoEnabled()) log.info("BEGIN::HomeDAO.getMyCafeList()");

		Connection conn				= null;
		PreparedStatement pstmt		= null;
		ResultSet rslt				= null;
		StringBuffer sb				= new StringBuffer();
		List cafeList				= new ArrayList();

		try {
			conn					= connCtxt.getConnection();

			// cmd chooses the membership filter. maker is grade X and reg is any other grade, both
			// in state 20. wait is state 10 with a non-X grade, notFavor is state 20 without a
			// type 20 favourite, and anything else is all state 20 memberships. Every branch keeps
			// cafes in state 11 or 13 and has two placeholders, domain then user, bound after the
			// if.
			if("maker".equals(homeForm.getCmd())) {
				//자신이 Maker인 List...
				sb.append("SELECT a.cmnt_id FROM cmnt_mmbr a");
				sb.append(" JOIN community b ON b.cmnt_id=a.cmnt_id AND b.cmnt_state IN ( '11', '13') AND (b.domain_id=0 OR b.domain_id=?)");
				sb.append(" WHERE a.user_id=? AND a.mmbr_grd='X' AND a.state_flag='20'");
				sb.append(" ORDER BY a.reg_datim");
				pstmt	= conn.prepareStatement(sb.toString());

			} else if("reg".equals(homeForm.getCmd())) {
				//자신이 가입한 List...
				sb.append("SELECT a.cmnt_id FROM cmnt_mmbr a");
				sb.append(" JOIN community b ON b.cmnt_id=a.cmnt_id AND b.cmnt_state IN ( '11', '13') AND (b.domain_id=0 OR b.domain_id=?)");
				sb.append(" WHERE a.user_id=? AND a.mmbr_grd!='X' AND a.state_flag='20'");
				sb.append(" ORDER BY a.reg_datim");
				pstmt	= conn.prepareStatement(sb.toString());

			} else if("wait".equals(homeForm.getCmd())) {
				//승인대기인 List...
				sb.append("SELECT a.cmnt_id FROM cmnt_mmbr a");
				sb.append(" JOIN community b ON b.cmnt_id=a.cmnt_id AND b.cmnt_state IN ( '11', '13') AND (b.domain_id=0 OR b.domain_id=?)");
				sb.append(" WHERE a.user_id=? AND a.mmbr_grd!='X' AND a.state_flag='10'");
				sb.append(" ORDER BY a.reg_datim");
				pstmt	= conn.prepareStatement(sb.toString());

			} else if("notFavor".equals(homeForm.getCmd())) {
				//자신이 가입했지만 즐겨 찾기에 등록하지 않은 카페의 List...

				sb.append("SELECT a.cmnt_id FROM cmnt_mmbr a");
				sb.append(" JOIN community b ON b.cmnt_id=a.cmnt_id AND b.cmnt_state IN ( '11', '13') AND (b.domain_id=0 OR b.domain_id=?)");
				sb.append(" WHERE a.user_id=? AND a.state_flag='20'");
				sb.append(" AND NOT EXISTS ( SELECT c.cmnt_id FROM cmnt_favor c WHERE c.cmnt_id=a.cmnt_id AND c.user_id=a.user_Id AND c.favor_type='20' ) ");
				sb.append(" ORDER BY a.reg_datim");
				pstmt	= conn.prepareStatement(sb.toString());

			} else {
				//모든 자신이 가입한 List...
				//default...
				sb.append("SELECT a.cmnt_id FROM cmnt_mmbr a");
				sb.append(" JOIN community b ON b.cmnt_id=a.cmnt_id AND b.cmnt_state IN ( '11', '13') AND (b.domain_id=0 OR b.domain_id=?)");
				sb.append(" WHERE a.user_id=? AND a.state_flag='20'");
				sb.append(" ORDER BY a.reg_datim");

				pstmt	= conn.prepareStatement(sb.toString());
			}

			pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));
			pstmt.setString(2, homeForm.getUserId());
			rslt	= pstmt.executeQuery();
			while(rslt.next()) {
				String cmntId	= rslt.getString(1);
				cafeList.add(cmntId);
			}
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.getMyCafeList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if (log.isInfoEnabled()) log.info("END::HomeDAO.getMyCafeList()");
		return cafeList;
	}
	

	/**
	 * 카페에 등록되어 있는 총 맴버수를 가져온다.(cmnt_mmbr_tot)
	 * @param cmntId
	 * @param connCtxt
	 * @return
	 * @throws BaseException
	 */
	@Override
	public int getCmntMmbrTot(String cmntId, ConnectionContext connCtxt) throws BaseException {
		// Reads the stored mmbr_tot counter, which setCmntMmbr and setResignCafe refresh, instead
		// of counting member rows. A missing cafe gives 0.
		if (log.isDebugEnabled()) log.debug("BEGIN::HomeDAO.getCmntMmbrTot()");

		Connection conn 			= null;
		PreparedStatement pstmt		= null;
		ResultSet rslt				= null;
		int mmbrTot					= 0;

		try {
			conn 	= connCtxt.getConnection();
			pstmt	= conn.prepareStatement("SELECT mmbr_tot FROM community WHERE cmnt_id=?");
			pstmt.setString(1, cmntId);

			rslt	= pstmt.executeQuery();
			if(rslt.next()) mmbrTot	= rslt.getInt(1);
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.getCmntMmbrTot()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if (log.isDebugEnabled()) log.debug("END::HomeDAO.getCmntMmbrTot()");
		return mmbrTot;
	}

	/**
	 * 카페 회원 가입, 재가입, 정보 수정, 지기 임명, 삭제를 act 값에 따라 처리하고 회원수를 갱신한다.
	 * @see com.nortedor.encola.cafe.dao.HomeDAO#setCmntMmbr(com.nortedor.encola.cafe.form.HomeForm, com.nortedor.enview.components.dao.ConnectionContext)
	 */
	@Override
	public void setCmntMmbr(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		// act selects the change. ins joins with the nickname copied from userpass nm_nic, and reg
		// updates an existing row or inserts one with the form's nickname. rereg changes state and
		// grade, upd changes nickname and open flags, jigi sets the state fields with the current
		// time, and del removes the row. An unrecognised act changes nothing but still refreshes
		// the total.
		if(log.isInfoEnabled()) log.info("BEGIN::HomeDAO.setCmntMmbr");

		Connection conn	= null;
		PreparedStatement pstmt		= null;
		PreparedStatement selPstmt	= null;
		ResultSet rslt		= null;

		StringBuffer sb		= new StringBuffer();

		try {
			conn			= connCtxt.getConnection();
			if ("ins".equals(homeForm.getAct())) {
				// 카페 생성시 마스터로 가입
				sb.append("INSERT INTO cmnt_mmbr (cmnt_id, user_id, state_flag, mmbr_grd, user_nick, open_yns, reg_datim, state_datim) ");
				// Because the insert selects from userpass, nothing is inserted when the user id
				// has no userpass row. open_yns starts as ten "N" characters.
				sb.append("SELECT ?,user_id,?,?,nm_nic,'NNNNNNNNNN'," + sysDateSql + ","+ sysDateSql + " FROM userpass WHERE user_id=?");
				pstmt	= conn.prepareStatement(sb.toString());

				int idx 		= 0;
				pstmt.setString(++idx, homeForm.getCmntId());
				pstmt.setString(++idx, homeForm.getStateFlag());
				pstmt.setString(++idx, homeForm.getMmbrGrd());
				pstmt.setString(++idx, homeForm.getUserId());
				pstmt.executeUpdate();

			} else if ("reg".equals(homeForm.getAct())) {
				// reg first counts this user's row in the cafe. A row that already exists, for
				// example one left in state 50 by setResignCafe, is updated in place rather than
				// inserted a second time.
				selPstmt	= conn.prepareStatement("SELECT COUNT(user_id) FROM cmnt_mmbr WHERE cmnt_id=? AND user_id=?");
				int idx 	= 0;
				selPstmt.setString(++idx, homeForm.getCmntId());
				selPstmt.setString(++idx, homeForm.getUserId());
				rslt		= selPstmt.executeQuery();
				if(rslt.next()) {
					if(rslt.getInt(1) > 0) {
						pstmt	= conn.prepareStatement("UPDATE cmnt_mmbr SET state_flag=?, user_nick=?, mmbr_grd=? WHERE cmnt_id=? AND user_id=?");
						idx		= 0;
						pstmt.setString(++idx, homeForm.getStateFlag());
						pstmt.setString(++idx, homeForm.getUserNick());
						pstmt.setString(++idx, homeForm.getMmbrGrd());
						pstmt.setString(++idx, homeForm.getCmntId());
						pstmt.setString(++idx, homeForm.getUserId());
						pstmt.executeUpdate();

					} else {
						sb.append("INSERT INTO cmnt_mmbr (cmnt_id, user_id, state_flag, mmbr_grd, user_nick, open_yns, reg_datim, state_datim) ");
						sb.append("SELECT ?,user_id,?,?,?,'NNNNNNNNNN'," + sysDateSql + ","+ sysDateSql + " FROM userpass WHERE user_id=?");
						pstmt	= conn.prepareStatement(sb.toString());
						idx		= 0;
						pstmt.setString(++idx, homeForm.getCmntId());
						pstmt.setString(++idx, homeForm.getStateFlag());
						pstmt.setString(++idx, homeForm.getMmbrGrd());
						pstmt.setString(++idx, homeForm.getUserNick());
						pstmt.setString(++idx, homeForm.getUserId());
						pstmt.executeUpdate();
					}
				}
			} else if ("rereg".equals(homeForm.getAct())) {
				sb.append("UPDATE cmnt_mmbr SET state_flag=?, mmbr_grd=? WHERE cmnt_id=? AND user_id=?");
				pstmt	= conn.prepareStatement(sb.toString());
				int idx		= 0;
				pstmt.setString(++idx, homeForm.getStateFlag());
				pstmt.setString(++idx, homeForm.getMmbrGrd());
				pstmt.setString(++idx, homeForm.getCmntId());
				pstmt.setString(++idx, homeForm.getUserId());
				pstmt.executeUpdate();

			} else if ("upd".equals(homeForm.getAct())) {
				// 회원정보 수정
				sb.append("UPDATE cmnt_mmbr SET user_nick=?, open_yns=? WHERE cmnt_id=? AND user_id=?");
				pstmt	= conn.prepareStatement(sb.toString());
				int idx		= 0;
				pstmt.setString(++idx, homeForm.getUserNick());
				pstmt.setString(++idx, homeForm.getOpenYns());
				pstmt.setString(++idx, homeForm.getCmntId());
				pstmt.setString(++idx, homeForm.getUserId());
				pstmt.executeUpdate();

			} else if ("jigi".equals(homeForm.getAct())) {
				// 지기 임명
				sb.append("UPDATE cmnt_mmbr SET state_flag=?, state_code=?, state_desc=?, state_datim=" + sysDateSql + " WHERE cmnt_id=? AND user_id=?");
				pstmt	= conn.prepareStatement(sb.toString());
				int idx		= 0;
				pstmt.setString(++idx, homeForm.getStateFlag());
				pstmt.setString(++idx, homeForm.getStateCode());
				pstmt.setString(++idx, homeForm.getStateDesc());
				pstmt.setString(++idx, homeForm.getCmntId());
				pstmt.setString(++idx, homeForm.getUserId());
				pstmt.executeUpdate();

			} else if ("del".equals(homeForm.getAct())) {
				pstmt	= conn.prepareStatement("DELETE FROM cmnt_mmbr WHERE cmnt_id=? AND user_id=?");
				int idx		= 0;
				pstmt.setString(++idx, homeForm.getCmntId());
				pstmt.setString(++idx, homeForm.getUserId());
				pstmt.executeUpdate();
			}

			close(pstmt);
			// 회원수 갱신
			pstmt	= conn.prepareStatement("UPDATE community SET mmbr_tot=(SELECT COUNT(cmnt_id) FROM cmnt_mmbr WHERE cmnt_id=? AND state_flag='20') WHERE cmnt_id=?");
			pstmt.setString(1, homeForm.getCmntId());
			pstmt.setString(2, homeForm.getCmntId());
			pstmt.executeUpdate();

		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.setCmntMmbr()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(selPstmt);
			close(pstmt);
		}
		if(log.isInfoEnabled()) log.info("END::HomeDAO.setCmntMmbr()");
	}

	/**
	 * 가입 질문 결과를 입력한다.(cmnt_reg_qstn_rslt)
	 * @see com.nortedor.encola.cafe.dao.HomeDAO#setCmntRegQstnRslt(com.nortedor.encola.cafe.form.HomeForm, java.util.Map, com.nortedor.encola.common.vo.CmntLimitVO, com.nortedor.enview.components.dao.ConnectionContext)
	 */
	@Override
	public void setCmntRegQstnRslt(HomeForm homeForm, Map loginInfo, CmntLimitVO limitVO, ConnectionContext connCtxt) throws BaseException {
		if (log.isInfoEnabled()) log.info("BEGIN::HomeDAO.setCmntRegQstnRslt()");

		Connection conn			= null;
		PreparedStatement pstmt	= null;

		try {
			conn			= connCtxt.getConnection();
			// Answers arrive as one string joined by the literal "[[SEP]]", and Pattern.quote
			// stops it being read as a regex. The -1 limit keeps trailing empty answers, so
			// "1[[SEP]]" splits into two items and the second fails the empty check instead of
			// vanishing.
			SysopDAO sysopDAO	= (SysopDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Sysop");
			List qstnList		= sysopDAO.getCmntRegQstnList(limitVO.getCmntId(), connCtxt);

			String[] answs		= homeForm.getAnswCntt().split(java.util.regex.Pattern.quote("[[SEP]]"), -1);
			// The answer count must equal the question count from SysopDAO. Answers are paired
			// with questions by position, in the order that list is returned.
			if(answs.length != qstnList.size()) throw new BaseException("cf.info.regFail.regQstn.cnt.notMatch");
			CmntRegQstnVO qstnVO	= null;
			String answ				= null;
			int answIdx				= 0;
			for(Iterator it=qstnList.iterator();it.hasNext();) {
				qstnVO	= (CmntRegQstnVO)it.next();
				answ	= answs[answIdx++];
				if(ValidateUtil.isEmpty(answ)) throw new BaseException("cf.info.regFail.not.answ");

				close(pstmt);
				pstmt	= conn.prepareStatement("INSERT INTO cmnt_reg_qstn_rslt (cmnt_id, user_id, qstn_seq, answ_seq, answ_cntt) VALUES (?,?,?,?,?)");
				int idx		= 0;
				pstmt.setString(++idx, limitVO.getCmntId());
				pstmt.setString(++idx, homeForm.getUserId());
				pstmt.setInt(++idx, qstnVO.getQstnSeq());

				// A type A answer is a choice number stored in answ_seq with NULL text, so a
				// non-numeric answer fails Integer.parseInt and becomes mm.error.sql.problem. A
				// type B answer is free text stored with answ_seq 0.
				if("A".equals(qstnVO.getQstnType())) {
					pstmt.setInt(++idx, Integer.parseInt(answ));
					pstmt.setNull(++idx, Types.VARCHAR);
				} else if("B".equals(qstnVO.getQstnType())) {
					pstmt.setInt(++idx, 0);
					pstmt.setString(++idx, answ);
				}
				pstmt.executeUpdate();
			}
		} catch(BaseException be) {
			if (log.isErrorEnabled()) log.error("HomeDAO.setCmntRegQstnRslt()", be);
			throw be;
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.setCmntRegQstnRslt()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(pstmt);
		}
		if (log.isInfoEnabled()) log.info("END::HomeDAO.setCmntRegQstnRslt()");
	}

	/**
	 * 카페를 즐겨찾기로 등록
	 * @param homeForm
	 * @param connCtxt
	 * @throws BaseException
	 */
	@Override
	public void setFavorCafe(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		// Replaces the user's type 20 favourites with the comma list in cmntId. Each listed cafe
		// is updated or inserted with its 1-based position as favor_order, and then every other
		// type 20 favourite of the user is deleted. An empty cmntId deletes them all.
		if (log.isInfoEnabled()) log.info("BEGIN::HomeDAO.setFavorCafe()");

		Connection conn				= null;
		PreparedStatement selPstmt	= null;
		PreparedStatement insPstmt	= null;
		PreparedStatement updPstmt	= null;
		PreparedStatement delPstmt	= null;
		ResultSet rslt				= null;
		String cmntIdInStr			= "";

		try {
			conn			= connCtxt.getConnection();
			if(!ValidateUtil.isEmpty(homeForm.getCmntId())) {
				// 즐겨찾기 설정, cmntId는 콤마(,)로 구분되어 있다.
				selPstmt		= conn.prepareStatement("SELECT COUNT(user_id) FROM cmnt_favor WHERE user_id=? AND favor_type='20' AND cmnt_id=?");
				insPstmt		= conn.prepareStatement("INSERT INTO cmnt_favor SELECT ?,'20',?,?," + sysDateSql + " FROM DUAL");
				updPstmt		= conn.prepareStatement("UPDATE cmnt_favor SET favor_order=? WHERE user_id=? AND favor_type='20' AND cmnt_id=?");

				String[] cmntIds=homeForm.getCmntId().split(",");
				for(int i=0; i<cmntIds.length; i++) {
					boolean exist=false;

					// One placeholder is added per id in the loop. For "A,B,C" the string grows to
					// ",?,?,?" and loses its leading comma below, giving "?,?,?" for NOT IN, with
					// the user at index 1 and the ids from index 2.
					cmntIdInStr += ",?";

					selPstmt.setString(1, homeForm.getUserId());
					selPstmt.setString(2, cmntIds[i]);
					rslt	= selPstmt.executeQuery();
					if(rslt.next()) {
						if(rslt.getInt(1) > 0) exist=true;
					}
					if(exist) {
						// Position i+1 becomes favor_order, so the order of ids in the request is
						// the display order. An id listed twice is inserted at its first position
						// and then updated to its later one.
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
				cmntIdInStr = cmntIdInStr.substring(1);

				delPstmt		= conn.prepareStatement("DELETE FROM cmnt_favor WHERE user_id=? AND favor_type='20' AND cmnt_id NOT IN ("+cmntIdInStr+")");
				delPstmt.setString(1, homeForm.getUserId());
				for(int i=0; i<cmntIds.length; i++) {
					delPstmt.setString(i+2, cmntIds[i]);
				}
				delPstmt.executeUpdate();
			} else {
				// 즐겨찾는 카페를 취소
				delPstmt		= conn.prepareStatement("DELETE FROM cmnt_favor WHERE user_id=? AND favor_type='20'");
				delPstmt.setString(1, homeForm.getUserId());
				delPstmt.executeUpdate();
			}
		} catch(SQLException e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.setFavorCafe()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(selPstmt);
			close(updPstmt);
			close(insPstmt);
			close(delPstmt);
		}
		if (log.isInfoEnabled()) log.info("END::HomeDAO.setFavorCafe()");
	}

	/**
	 * 현재 인기이슈테그(태그)를 가져옴
	 * @return list of issue tag
	 * @throws BaseException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List getHotIssueList(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		if (log.isDebugEnabled()) log.debug("BEGIN::HomeDAO.getHotIssueList()");

		Connection conn				= null;
		PreparedStatement pstmt		= null;
		ResultSet rslt				= null;
		StringBuffer sb				= new StringBuffer();
		List issueList				= new ArrayList();

		try {
			conn				= connCtxt.getConnection();
			// Tags are ranked by the summed hit_tot of the cafes carrying them, among CF cafes in
			// state 11, 13, 14 or 15 whose domain_id equals the user's domain. The cap
			// cafe.hot.issue.size is read as text and concatenated into the SQL.
			sb.append("SELECT * FROM ( SELECT tag, SUM(hit_tot) hits FROM");
			sb.append(" ( SELECT a.tag, b.hit_tot FROM cmnt_tag a JOIN community b ON b.cmnt_id=a.cmnt_id WHERE b.cmnt_type='CF' AND b.cmnt_state IN ('11','13','14','15') AND b.domain_id=?)");
			sb.append(" GROUP BY tag ORDER BY hits DESC ) WHERE ROWNUM<=" + Enview.getConfiguration().getString("cafe.hot.issue.size"));

			pstmt				= conn.prepareStatement(sb.toString());
			pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));

			rslt				= pstmt.executeQuery();
			while(rslt.next()) {
				String issue	= rslt.getString(1);
				issueList.add(issue);
			}
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.getHotIssueList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if(log.isDebugEnabled()) log.debug("END::HomeDAO.getHotIssueList()");
		return issueList;
	}

	/**
	 * 이슈태그가 붙어있는 카페 리스트를 반환함
	 * @return list
	 * @throws BaseException
	 */
	@Override
	public List getHotIssueCafeList(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		if (log.isDebugEnabled()) log.debug("BEGIN::HomeDAO.getHotIssueCafeList()");

		Connection conn				= null;
		PreparedStatement pstmt		= null;
		ResultSet rslt				= null;
		List idList				= new ArrayList();

		try {
			conn				= connCtxt.getConnection();

			// Matches the tag exactly and returns every cafe carrying it, with no domain, state or
			// type filter.
			pstmt				= conn.prepareStatement("SELECT cmnt_id FROM cmnt_tag WHERE tag=?");
			pstmt.setString(1, homeForm.getCmntTag());

			rslt				= pstmt.executeQuery();
			while(rslt.next()) {
				String cmntId	= rslt.getString(1);
				idList.add(cmntId);
			}
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.getHotIssueCafeList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if(log.isDebugEnabled()) log.debug("END::HomeDAO.getHotIssueCafeList()");

		return idList;
	}

	/**
	 * hot cate + cate_kind='C' 인 list를 반환함
	 * 현재 hot cate(카페의 카테고리)를 가져옴
	 * @return list of cate id
	 * @throws BaseException
	 */
	@Override
	public List getHotCateList(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		if (log.isDebugEnabled()) log.debug("BEGIN::HomeDAO.getHotCateList()");

		Connection conn				= null;
		PreparedStatement pstmt		= null;
		ResultSet rslt				= null;
		StringBuffer sb				= new StringBuffer();
		List idList					= new ArrayList();

		try {
			conn					= connCtxt.getConnection();
			// Categories of kind C are ranked by the summed hit_tot of their CF cafes in state 11,
			// 13, 14 or 15 in domain 0 or the user's domain. The result is capped by
			// cafe.hot.cate.size, which is concatenated into the SQL, and the ids are returned as
			// strings.
			sb.append("SELECT * FROM ( SELECT cate_id, SUM(hit_tot) hits FROM");
			sb.append(" ( SELECT a.cate_id, b.hit_tot FROM catebase a JOIN community b ON b.cate_id=a.cate_id WHERE a.cate_kind='C' AND b.cmnt_type='CF' AND b.cmnt_state IN ('11','13','14','15') AND (b.domain_id=0 OR b.domain_id=?))");
			sb.append(" GROUP BY cate_id ORDER BY hits DESC ) WHERE ROWNUM<=" + Enview.getConfiguration().getString("cafe.hot.cate.size"));

			pstmt				= conn.prepareStatement(sb.toString());
			pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));

			rslt				= pstmt.executeQuery();
			while(rslt.next()) {
				String cateId	= rslt.getString(1);
				idList.add(cateId);
			}
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.getHotIssueList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if(log.isDebugEnabled()) log.debug("END::HomeDAO.getHotIssueList()");
		return idList;
	}

	/**
	 * 지정한 카테고리에 있는 카페 리스트를 반환
	 * @param homeForm
	 * @return list of cmnt id
	 * @throws BaseException
	 */
	@Override
	public List getCateCafeList(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		if (log.isDebugEnabled()) log.debug("BEGIN::HomeDAO.getCateCafeList()");

		Connection conn				= null;
		PreparedStatement pstmt		= null;
		ResultSet rslt				= null;
		List idList				= new ArrayList();

		try {
			conn				= connCtxt.getConnection();
			// cateId must parse as a long. A null or non-numeric id ends in mm.error.sql.problem.
			pstmt				= conn.prepareStatement("SELECT cmnt_id FROM community WHERE cmnt_type='CF' AND cmnt_state IN ('11','13','14','15') AND cate_id=? AND (domain_id=0 OR domain_id=?)");
			pstmt.setLong(1, Long.parseLong( homeForm.getCateId() ));
			pstmt.setLong(2, Long.parseLong( Enview.getUserDomain().getDomainId()));

			rslt				= pstmt.executeQuery();
			while(rslt.next()) {
				String cmntId	= rslt.getString(1);
				idList.add(cmntId);
			}
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.getCateCafeList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if(log.isDebugEnabled()) log.debug("END::HomeDAO.getCateCafeList()");
		return idList;
	}

	/**
	 * 회원이 자신의 정보를 변경한다.(닉네임, 회원정보 첨부 여부 등)
	 * @param eachForm
	 * @param connCtxt
	 * @throws BaseException
	 */
	@Override
	public void setUpdMyInfo(EachForm eachForm, ConnectionContext connCtxt) throws BaseException {
		if(log.isDebugEnabled()) log.debug("BEGIN::HomeDAO.setUpdMyInfo()");

		Connection conn				= null;
		PreparedStatement pstmt		= null;
		StringBuffer sb				= new StringBuffer();

		try {
			conn				= connCtxt.getConnection();

			// Performs the same update as the upd branch of setCmntMmbr, but takes its values from
			// an EachForm and leaves mmbr_tot untouched.
			sb.append("UPDATE cmnt_mmbr SET user_nick=?, open_yns=?");
			sb.append(" WHERE cmnt_id=? AND user_id=?");
			pstmt				= conn.prepareStatement(sb.toString());

			int idx				= 0;
			pstmt.setString(++idx, eachForm.getUserNick());
			pstmt.setString(++idx, eachForm.getOpenYns());
			pstmt.setString(++idx, eachForm.getCmntId());
			pstmt.setString(++idx, eachForm.getUserId());

			pstmt.executeUpdate();
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			if (log.isErrorEnabled()) log.error("HomeDAO.setUpdMyInfo()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(pstmt);
		}

		if(log.isDebugEnabled()) log.debug("END::HomeDAO.setUpdMyInfo()");
	}

	/**
	 * 회원이 가입한 카페를 탈퇴한다.(실제로 DB상에 존재하는 데이터를 삭제하지 않고, state_flag값만 바꾸어 준다.)
	 * @see com.nortedor.encola.cafe.dao.HomeDAO#setResignCafe(com.nortedor.encola.cafe.form.EachForm, com.nortedor.enview.components.dao.ConnectionContext)
	 */
	@Override
	public void setResignCafe(EachForm eachForm, ConnectionContext connCtxt) throws BaseException {
		if(log.isDebugEnabled()) log.debug("BEGIN::HomeDAO.setResignCafe()");

		Connection conn				= null;
		PreparedStatement pstmt		= null;
		StringBuffer sb				= new StringBuffer();

		try {
			// Blank ids are rejected before any SQL runs, and an update that touches no row means
			// the user is not a member. Both raise plain Exceptions that the catch turns into
			// mm.error.sql.problem.
			if(ValidateUtil.isEmpty(eachForm.getCmntId()) || ValidateUtil.isEmpty(eachForm.getUserId())) throw new Exception("CMNT_ID and USER_ID may not be empty string!");
			conn				= connCtxt.getConnection();

			// Resigning keeps the row and sets state 50, with the JVM clock rather than the
			// database date expression as state_datim. mmbr_tot is then recounted so the member
			// drops out of the total.
			sb.append("UPDATE cmnt_mmbr SET state_flag='50', state_datim=?");
			sb.append(" WHERE cmnt_id=? AND user_id=?");
			pstmt				= conn.prepareStatement(sb.toString());
			int idx				= 0;
			pstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(++idx, eachForm.getCmntId());
			pstmt.setString(++idx, eachForm.getUserId());

			int cnt				= pstmt.executeUpdate();

			if(cnt == 0) throw new Exception("A user matched with 'USER_ID' is not the member fo a commununity matched with 'CMND_ID'");

			pstmt.close();
			sb.setLength(0);

			pstmt				= conn.prepareStatement("UPDATE community SET mmbr_tot=(SELECT COUNT(cmnt_id) FROM cmnt_mmbr WHERE cmnt_id=? AND state_flag='20') WHERE cmnt_id=?");
			idx					= 0;
			pstmt.setString(++idx, eachForm.getCmntId());
			pstmt.setString(++idx, eachForm.getCmntId());
			pstmt.executeUpdate();
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.setResignCafe()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(pstmt);
		}

		if(log.isDebugEnabled()) log.debug("END::HomeDAO.setResignCafe()");
	}


	/**
	 * 회원이 가입신청한 카페를 취소한다.(실제로 DB상에 존재하는 데이터를 삭제하지 않고, state_flag값만 바꾸어 준다.)
	 * @see com.nortedor.encola.cafe.dao.HomeDAO#setCancelCafeJoin(com.nortedor.encola.cafe.form.EachForm, com.nortedor.enview.components.dao.ConnectionContext)
	 */
	@Override
	public void setCancelCafeJoin(EachForm eachForm, ConnectionContext connCtxt) throws BaseException {
		if(log.isDebugEnabled()) log.debug("BEGIN::HomeDAO.setCanelCafeJoin()");

		Connection conn				= null;
		PreparedStatement pstmt		= null;
		StringBuffer sb				= new StringBuffer();

		try {
			if(ValidateUtil.isEmpty(eachForm.getCmntId()) || ValidateUtil.isEmpty(eachForm.getUserId())) throw new Exception("CMNT_ID and USER_ID may not be empty string!");
			conn				= connCtxt.getConnection();
			// Only a pending request in state 10 moves to 11, and a row in any other state is left
			// as it is. Because mmbr_tot counts state 20 alone, no recount is needed here.
			sb.append("UPDATE cmnt_mmbr SET state_flag='11', state_datim=?");
			sb.append(" WHERE state_flag='10' AND cmnt_id=? AND user_id=?");
			pstmt				= conn.prepareStatement(sb.toString());
			int idx				= 0;
			pstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(++idx, eachForm.getCmntId());
			pstmt.setString(++idx, eachForm.getUserId());
			pstmt.executeUpdate(); pstmt.close();
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.setCancelCafeJoin()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(pstmt);
		}
		if(log.isDebugEnabled()) log.debug("END::HomeDAO.setCanelCafeJoin()");
	}

	/**
	 * pagePath가 cmntUrl 카페에 해당하는 notice 및 notice_metadata 정보를 가져와서 List형태로 return 한다.
	 * 화면에서 사용자 locale에 따라 보여질 수 있도록 처리했다.
	 */
	@Override
	public List getCafeNoticeList(EachForm eachForm, ConnectionContext connCtxt) throws BaseException {
		if (log.isInfoEnabled()) log.info("BEGIN::HomeDAO.getCafeNoticeList()");

		Connection conn						= null;
		PreparedStatement pageIdPstmt		= null;
		PreparedStatement pstmt				= null;
		PreparedStatement langPstmt			= null;
		ResultSet pageIdRslt				= null;
		ResultSet rslt						= null;
		ResultSet langRslt					= null;

		StringBuffer sb						= new StringBuffer();
		List noticeList						= new ArrayList();

		// Notices are stored under the page path "/cafe/" plus the cafe URL, so URL abc reads
		// notices of "/cafe/abc".
		String pagePatrh					= "/cafe/" + eachForm.getCafeUrl();

		try {
			conn			= connCtxt.getConnection();

			sb.setLength(0);
			sb.append(" SELECT N.NOTICE_ID, N.START_DATE, N.END_DATE, N.UPD_USER_ID, UP.NM_NIC ");
			sb.append(" FROM NOTICE N ");
			sb.append(" JOIN USERPASS UP ON UP.USER_ID = N.UPD_USER_ID ");
			sb.append(" WHERE N.PAGE_PATH = ? ");
			// Start and end dates are compared as YYYYMMDD text, so a notice shows for the whole
			// of its first and last day regardless of the time of day.
			sb.append(" AND TO_CHAR(N.START_DATE,'YYYYMMDD') <= TO_CHAR(" + sysDateSql + ",'YYYYMMDD') ");
			sb.append(" AND TO_CHAR(N.END_DATE,'YYYYMMDD')   >= TO_CHAR(" + sysDateSql + ",'YYYYMMDD') ");
			sb.append(" ORDER BY N.NOTICE_ID ");

			int idx		= 0;
			pstmt		= conn.prepareStatement(sb.toString());
			pstmt.setString(++idx, pagePatrh);
			rslt		= pstmt.executeQuery();
			langPstmt	= conn.prepareStatement("SELECT lang_knd, title, content FROM notice_metadata WHERE notice_id=? AND lang_knd=?");

			NoticeVO ntcVO		= null;
			NoticeLangVO nlVO	= null;
			List nlList			= null;

			while(rslt.next()) {
				ntcVO		= new NoticeVO();
				idx			= 0;
				ntcVO.setNoticeId(rslt.getLong(++idx));
				ntcVO.setStartDate(rslt.getTimestamp(++idx));
				ntcVO.setEndDate(rslt.getTimestamp(++idx));
				ntcVO.setUpdUserId(rslt.getString(++idx));
				ntcVO.setUpdUserIdNm(rslt.getString(++idx));
				// Each notice takes the form's language and gets at most one text row in that
				// language. With none, its language list is empty and no other language is used in
				// its place.
				ntcVO.setLangKnd(eachForm.getLangKnd());

				nlList	= new ArrayList();
				langPstmt.setLong(1, ntcVO.getNoticeId());
				langPstmt.setString(2, ntcVO.getLangKnd());
				langRslt= langPstmt.executeQuery();
				if(langRslt.next()) {
					nlVO	= new NoticeLangVO();
					idx		= 0;
					nlVO.setLangKnd(langRslt.getString(++idx));
					nlVO.setTitle(langRslt.getString(++idx));
					nlVO.setContent(langRslt.getString(++idx));
					nlList.add(nlVO);
				}
				ntcVO.setNoticeLangList(nlList);
				noticeList.add(ntcVO);
			}
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.getCafeNoticeList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(langRslt);
			close(langPstmt);
			close(rslt);
			close(pstmt);
			close(pageIdRslt);
			close(pageIdPstmt);
		}

		if (log.isInfoEnabled()) log.info("END::HomeDAO.getCafeNoticeList()");
		return noticeList;
	}

	/**
	 * CMNT_DECO_PREF에서 name에 해당하는 값을 가져온다.
	 *
	 * @see com.nortedor.encola.cafe.dao.HomeDAO#getCmntDecoPref(java.lang.String, java.lang.String, java.lang.String, com.nortedor.enview.components.dao.ConnectionContext)
	 */
	@Override
	public String getCmntDecoPref(String cmntId, String decoType, String name, ConnectionContext connCtxt) throws BaseException {
		if(log.isInfoEnabled()) log.info("BEGIN::HomeDAO.getCmntDecoPref()");

		Connection conn				= null;
		PreparedStatement pstmt		= null;
		ResultSet rslt				= null;
		int idx						= 0;
		String value				= "";

		try {
			conn			= connCtxt.getConnection();
			// Returns "" when no row matches, but the stored value itself, possibly null, when one
			// does.
			pstmt			= conn.prepareStatement("SELECT value FROM cmnt_deco_pref WHERE cmnt_id=? AND deco_type=? AND name=?");
			idx				= 0;
			pstmt.setString(++idx, cmntId);
			pstmt.setString(++idx, decoType);
			pstmt.setString(++idx, name);

			rslt			= pstmt.executeQuery();
			if(rslt.next()) value	= rslt.getString(1);
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.getCmntDecoPref()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			// rslt, pstmt
			close(rslt);
			close(pstmt);
		}
		if(log.isInfoEnabled()) log.info("END::HomeDAO.getCmntDecoPref()");
		return value;
	}
	
	@Override
	public Map getCmntDecoPrefMap(String cmntId, String decoType, ConnectionContext connCtxt) throws BaseException {
		if(log.isInfoEnabled()) log.info("BEGIN::HomeDAO.getCmntDecoPref()");

		Connection conn				= null;
		PreparedStatement pstmt		= null;
		ResultSet rslt				= null;
		// A Hashtable rejects null keys and values, so a row with a NULL name or value throws and
		// the whole call fails with mm.error.sql.problem. When two rows share a name, the later
		// one wins.
		Map map						= new Hashtable();
		int idx						= 0;
		String name					= "";
		String value				= "";

		try {
			conn			= connCtxt.getConnection();
			pstmt			= conn.prepareStatement("SELECT name, value FROM cmnt_deco_pref WHERE cmnt_id=? AND deco_type=?");
			idx				= 0;
			pstmt.setString(++idx, cmntId);
			pstmt.setString(++idx, decoType);

			rslt			= pstmt.executeQuery();
			while(rslt.next()) {
				name		= rslt.getString(1);
				value		= rslt.getString(2);

				map.put(name, value);
			}
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.getCmntDecoPrefMap()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			// rslt, pstmt
			close(rslt);
			close(pstmt);
		}
		if(log.isInfoEnabled()) log.info("END::HomeDAO.getCmntDecoPrefMap()");
		return map;
	}

	/**
	 * 주어진 cmntId에 설정된 카페의 사용용도를 반환함
	 *
	 * @see com.nortedor.encola.cafe.dao.HomeDAO#getCafeUseType(java.lang.String, com.nortedor.enview.components.dao.ConnectionContext)
	 */
	@Override
	public String getCafeUseType(String cmntId, ConnectionContext connCtxt) throws BaseException {
		if(log.isInfoEnabled()) log.info("BEGIN::HomeDAO.getCafeUseType()");

		Connection conn				= null;
		PreparedStatement pstmt		= null;
		ResultSet rslt				= null;
		String value				= "";

		try {
			conn			= connCtxt.getConnection();
			// The use type is the cafeUseType preference of deco type CF1201; makeCafe calls this
			// with the theme's community id "CAFE.THEME.<name>". An absent row gives "", which
			// makeCafe treats as no use type.
			pstmt			= conn.prepareStatement("SELECT value FROM cmnt_deco_pref WHERE cmnt_id=? AND deco_type='CF1201' AND name='cafeUseType'");
			pstmt.setString(1, cmntId);

			rslt			= pstmt.executeQuery();
			if(rslt.next()) value	= rslt.getString(1);
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.getCafeUseType()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			// rslt, pstmt
			close(rslt);
			close(pstmt);
		}

		if(log.isInfoEnabled()) log.info("END::HomeDAO.getCafeUseType()");
		return value;
	}

	/**
	 * 카페 url 변경하기
	 */
	@Override
	public void changeCafeUrl(String cmntUrl, String newUrl, String updUserId, ConnectionContext connCtxt) throws BaseException {
		if(log.isInfoEnabled()) log.info("BEGIN::HomeDAO.changeCafeUrl()");

		Connection conn				= null;
		PreparedStatement pstmt		= null;
		int idx						= 0;

		try {
			//cmntUrl이 실제 카페에 해당하는지 먼저 검증하고, 그 다음으로 newUrl이 이미 사용중인지
			//다시 검증하고 변경 작업에 돌입
			CommunityVO cmntVO	= ((CacheMngr)getCacheMngr("CO")).getCmntByUrl(cmntUrl,"CF");
			// The old URL is first checked through the CO cache manager as a CF cafe, then the new
			// one against the database via isExistCafeByUrl. These BaseExceptions reach the caller
			// without being logged here. The update is limited to domain 0 or the user's domain.
			if(cmntVO == null) throw new BaseException("cf.error.not.exist.cafe");
			if(isExistCafeByUrl(newUrl, connCtxt)) throw new BaseException("cf.error.already.used.url");

			conn			= connCtxt.getConnection();
			pstmt			= conn.prepareStatement("UPDATE community SET cmnt_url=?, upd_user_id=? WHERE cmnt_url=? AND (domain_id=0 OR domain_id=?)");

			idx				= 0;
			pstmt.setString(++idx, newUrl);
			pstmt.setString(++idx, updUserId);
			pstmt.setString(++idx, cmntUrl);
			pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
			pstmt.executeUpdate();
		} catch(BaseException be) {
			throw be;
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.changeCafeUrl()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(pstmt);
		}
		if(log.isInfoEnabled()) log.info("END::HomeDAO.changeCafeUrl()");
	}

	/**
	 * 입력된 카테고리 ID 다국어 정보를 돌려줌
	 *
	 * @see com.nortedor.encola.cafe.dao.HomeDAO#getCatebase(java.lang.String, java.lang.String, com.nortedor.enview.components.dao.ConnectionContext)
	 */
	@Override
	public Map getCatebase(String cateId, String langKnd, ConnectionContext connCtxt) throws BaseException {
		if(log.isInfoEnabled()) log.info("BEGIN::HomeDAO.getCatebase()");

		Connection conn				= null;
		PreparedStatement pstmt		= null;
		ResultSet rslt				= null;
		CatebaseVO catebase			= null;
		CateLangVO cateLang			= null;
		Map cateMap					= new HashMap();

		try {
			conn			= connCtxt.getConnection();

			if(log.isInfoEnabled()) log.info("CATE_ID = " + cateId + ", LANG_KND = " + langKnd);

			// Returns a map with keys "catebase" and "cateLang" when the category has a row in the
			// requested language, otherwise an empty map. Ids are read with getInt, so a NULL
			// parent_cate_id becomes "0".
			pstmt			= conn.prepareStatement("SELECT A.CATE_ID, A.CATE_LEVEL, A.PARENT_CATE_ID, A.CATE_ORDER, A.CATE_KIND, A.CATE_INFO01, A.CATE_INFO02, A.CATE_INFO03, A.UPD_USER_ID, A.UPD_DATIM, B.CATE_NM, B.CATE_DESC FROM CATEBASE A JOIN CATEBASE_LANG B ON A.CATE_ID = B.CATE_ID WHERE A.CATE_ID = ? AND B.LANG_KND = ?");
			pstmt.setString(1, cateId);
			pstmt.setString(2, langKnd);
			rslt			= pstmt.executeQuery();

			if(rslt.next()) {
				catebase		= new CatebaseVO();
				catebase.setCateId(Integer.toString(rslt.getInt(1)));
				catebase.setCateLevel(rslt.getInt(2));
				catebase.setParentCateId(Integer.toString(rslt.getInt(3)));
				catebase.setCateOrder(rslt.getInt(4));
				catebase.setCateKind(rslt.getString(5));
				catebase.setCateInfo01(rslt.getString(6));
				catebase.setCateInfo02(rslt.getString(7));
				catebase.setCateInfo03(rslt.getString(8));
				catebase.setUpdUserId(rslt.getString(9));
				catebase.setUpdDatim(rslt.getDate(10));
				cateMap.put("catebase", catebase);

				cateLang = new CateLangVO();
				cateLang.setCateId(Integer.toString(rslt.getInt(1)));
				cateLang.setLangKnd(langKnd);
				cateLang.setCateNm(rslt.getString(11));
				cateLang.setCateDesc(rslt.getString(12));
				cateMap.put("cateLang", cateLang);
			}
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.getCatebase()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			// rslt, pstmt
			close(rslt);
			close(pstmt);
		}

		if(log.isInfoEnabled()) log.info("END::HomeDAO.getCatebase()");
		return cateMap;
	}

	/**
	 * 입력된 카테고리 ID에 해당하는 카테고리 명을 돌려줌
	 */
	public String getTestCateName(String cateId, ConnectionContext connCtxt) throws BaseException {
		if(log.isInfoEnabled()) log.info("BEGIN::HomeDAO.getTestCateName()");

		Connection conn				= null;
		PreparedStatement pstmt		= null;
		ResultSet rslt				= null;
		String value				= "";

		try {
			conn			= connCtxt.getConnection();
			// Matches catebase_lang by id alone, without a language. For a category named in
			// several languages, the first row the database returns is used, and "" is returned
			// when there is none.
			pstmt			= conn.prepareStatement("SELECT CATE_NM FROM CATEBASE_LANG WHERE CATE_ID = ?");
			pstmt.setString(1, cateId);
			rslt			= pstmt.executeQuery();
			if(rslt.next()) {
				value	= rslt.getString(1);
			}
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.getTestCateName()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			// rslt, pstmt
			close(rslt);
			close(pstmt);
		}

		if(log.isInfoEnabled()) log.info("END::HomeDAO.getTestCateName()");
		return value;
	}

	/**
	 * URL에 해당하는 CmntId 값을 돌려줌
	 */
	@Override
	public String getCmntIdFromUrl(String cmntUrl, ConnectionContext connCtxt) throws BaseException {
		if(log.isInfoEnabled()) log.info("BEGIN::HomeDAO.getCmntIdFromUrl()");

		Connection conn				= null;
		PreparedStatement pstmt		= null;
		ResultSet rslt				= null;
		String value				= "";

		try {
			conn			= connCtxt.getConnection();
			// Returns "" rather than null when no cafe in domain 0 or the user's domain has the
			// URL.
			pstmt			= conn.prepareStatement("SELECT CMNT_ID FROM COMMUNITY WHERE CMNT_URL = ? AND (DOMAIN_ID=0 OR DOMAIN_ID=?)");
			pstmt.setString(1, cmntUrl);
			pstmt.setLong(2, Long.parseLong(Enview.getUserDomain().getDomainId()));

			rslt			= pstmt.executeQuery();
			if(rslt.next()) {
				value	= rslt.getString(1);
			}
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.getCmntIdFromUrl()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			// rslt, pstmt
			close(rslt);
			close(pstmt);
		}

		if(log.isInfoEnabled()) log.info("END::HomeDAO.getCmntIdFromUrl()");
		return value;
	}
	
	/**
	 * 입력된 카페의 가입자 명단를 돌려줌
	 */
	@Override
	public List<UserInfoVO> getRegTargetMmbrList(String cmntUrl, ConnectionContext connCtxt) throws BaseException {
		if(log.isInfoEnabled()) log.info("BEGIN::HomeDAO.getRegTargetMmbrList()");

		Connection conn				= null;
		PreparedStatement pstmt		= null;
		ResultSet rslt				= null;
		StringBuffer sb				= new StringBuffer();
		List<UserInfoVO> userInfoList = new ArrayList<UserInfoVO>();
		UserInfoVO userInfo = null;

		try {
			conn			= connCtxt.getConnection();
			
			// The argument is compared with a group principal's short_path, and the members of
			// that group are returned oldest principal first. Each UserInfoVO holds the member
			// principal's short_path as userId and its principal_name as userName.
			sb.append(" SELECT SP2.SHORT_PATH, SP2.PRINCIPAL_NAME FROM SECURITY_PRINCIPAL SP2 WHERE PRINCIPAL_ID IN ");
			sb.append(" (SELECT SUG.USER_ID FROM SECURITY_USER_GROUP SUG ");
			sb.append(" JOIN SECURITY_PRINCIPAL SP1 ON SP1.PRINCIPAL_ID = SUG.GROUP_ID ");
			sb.append(" WHERE SP1.SHORT_PATH = ?)");
			sb.append(" ORDER BY SP2.CREATION_DATE ASC ");
			pstmt	= conn.prepareStatement(sb.toString());
			pstmt.setString(1, cmntUrl);
			rslt	= pstmt.executeQuery();
			
			while(rslt.next()) {
				userInfo = new UserInfoVO();
				userInfo.setUserId(rslt.getString(1));
				userInfo.setUserName(rslt.getString(2));
				userInfoList.add(userInfo);
			}
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.getRegTargetMmbrList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			// rslt, pstmt
			close(rslt);
			close(pstmt);
		}

		if(log.isInfoEnabled()) log.info("END::HomeDAO.getRegTargetMmbrList()");
		return userInfoList;
	}
	
	/**
	 * 카테고리 별 카페 리스트를 페이지 단위로 가져옴
	 * @return list of cmnt id
	 * @throws BaseException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List getCateCafeListForPaging(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		if (log.isDebugEnabled()) log.debug("BEGIN::HomeDAO.getCateCafeListForPaging()");

		Connection conn				= null;
		PreparedStatement pstmt		= null;
		ResultSet rslt				= null;
		StringBuffer sb				= new StringBuffer();
		List idList				= new ArrayList();

		try {
			conn				= connCtxt.getConnection();
			
			// Rows are numbered from 1, so page 2 with size 20 gives rows 21 to 40. The page
			// number and size are used as they come, with no default applied.
			int rowStart = (homeForm.getPageNo() * homeForm.getPageSize()) - homeForm.getPageSize() + 1;
			int rowEnd = homeForm.getPageNo() * homeForm.getPageSize();
			
			// 정렬 조건은 SQL에 직접 들어가므로 컬럼명, 정렬방향, 콤마 외의 문자는 허용하지 않는다.
			if(StringUtil.isEmpty(homeForm.getSrchSort()) || !homeForm.getSrchSort().matches("[A-Za-z0-9_.,\\s]+"))
				homeForm.setSrchSort("CMNT_NM ASC");
			
			// With the check above, "MMBR_TOT DESC" is placed into ROW_NUMBER's ORDER BY as it is,
			// while a value such as "CMNT_NM; x" falls back to "CMNT_NM ASC".
			sb.append(" /* AbstractHomeDAO.getCateCafeListForPaging  */  ");
			sb.append(" SELECT * FROM  ");
			sb.append(" (SELECT ROW_NUMBER() OVER(");
	        sb.append(" ORDER BY " + homeForm.getSrchSort());
	        sb.append(" ) RM, c.CMNT_ID, MMBR_TOT FROM COMMUNITY c ") ;
			sb.append(" JOIN CMNT_LANG l ON c.cmnt_id = l.cmnt_id AND l.lang_knd=? ") ;
			sb.append(" WHERE CMNT_TYPE='CF' AND CMNT_STATE IN ('11','13','14','15')");
			// The category filter and its placeholder are added together, so parameter positions
			// shift: language is 1, the optional category is 2, then the domain, then the two row
			// bounds.
			if(!StringUtil.isEmpty(homeForm.getCateId()))
				sb.append(" AND CATE_ID=? ");
			
			sb.append(" AND (DOMAIN_ID=0 OR DOMAIN_ID=?)");
			sb.append(" AND OPEN_YN='Y'");
			sb.append(" ) B WHERE RM BETWEEN ? AND ? ");
			
			pstmt = conn.prepareStatement(sb.toString());
			int index = 1;
			pstmt.setString(index++, homeForm.getLangKnd());
			if(!StringUtil.isEmpty(homeForm.getCateId()))
				pstmt.setLong(index++, Long.parseLong( homeForm.getCateId() ));
			pstmt.setLong(index++, Long.parseLong(Enview.getUserDomain().getDomainId()));
			
			pstmt.setInt(index++, rowStart);
			pstmt.setInt(index++, rowEnd);
			
			rslt = pstmt.executeQuery();
			while(rslt.next()) {
				// Column 2 is the community id. The row number and mmbr_tot in the other columns
				// are not returned.
				String cmntId	= rslt.getString(2);
				idList.add(cmntId);
			}
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.getCateCafeListForPaging()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if(log.isDebugEnabled()) log.debug("END::HomeDAO.getCateCafeListForPaging()");

		return idList;
	}

	/**
	 * 카테고리 별 카페 개수를 구한다.
	 * @param homeForm
	 * @param connCtxt
	 * @throws BaseException
	 */
	@Override
	public int getTotalCateCafeCount(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		if (log.isDebugEnabled()) log.debug("BEGIN::HomeDAO.getTotalCateCafeCount()");

		Connection conn				= null;
		PreparedStatement pstmt		= null;
		ResultSet rslt				= null;
		StringBuffer sb				= new StringBuffer();
		
		int totalSize = 0;

		try {
			conn				= connCtxt.getConnection();
			sb.append(" SELECT COUNT(*) FROM COMMUNITY WHERE CMNT_TYPE='CF' AND CMNT_STATE IN ('11','13','14','15')  AND OPEN_YN='Y'");
			if(!StringUtil.isEmpty(homeForm.getCateId()))
				sb.append(" AND CATE_ID=? ");
			
			sb.append("AND (DOMAIN_ID=0 OR DOMAIN_ID=?)");
			pstmt = conn.prepareStatement(sb.toString());
			
			// The optional category placeholder comes first and the domain second, matching the
			// order in which the SQL pieces were appended.
			int index = 1;
			if(!StringUtil.isEmpty(homeForm.getCateId()))
				pstmt.setLong(index++, Long.parseLong( homeForm.getCateId() ));
			pstmt.setLong(index++, Long.parseLong(Enview.getUserDomain().getDomainId()));
			
			rslt = pstmt.executeQuery();
			if(rslt.next()) {
				totalSize = rslt.getInt(1);
				homeForm.setTotalSize(totalSize);
				
				// Pages round up and never fall below 1. 41 cafes at size 20 give 2 plus 1 for the
				// remainder, so 3 pages; 0 cafes give 1 page, and a size of 0 or less also gives 1
				// page. The totals are set only when the count query returns a row.
				if(homeForm.getPageSize() > 0) {
					int totalPage = totalSize / homeForm.getPageSize();
					
					if(totalSize % homeForm.getPageSize() > 0)
						++totalPage;
					
					if(totalPage <= 0)
						totalPage = 1;
					
					homeForm.setTotalPage(totalPage);
				} else {
					homeForm.setTotalPage(1);
				}
				
			}
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.getTotalCateCafeCount()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
		if (log.isDebugEnabled()) log.debug("END::HomeDAO.getTotalCateCafeSize()");
		
		return totalSize;
	}
	
	/**
	 * 로그인유저가 가입한 카페 리스트를 페이지 단위로 가져옴
	 * @return list of cmnt id
	 * @throws BaseException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List getMyCafeListForPaging(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		if (log.isInfoEnabled()) log.info("BEGIN::HomeDAO.getMyCafeListForPaging()");
		Connection conn				= null;
		PreparedStatement pstmt		= null;
		ResultSet rslt				= null;
		StringBuffer sb				= new StringBuffer();
		List cafeList		= new ArrayList();

		try {
			conn				= connCtxt.getConnection();
			
			// rowStart and rowEnd follow the same 1-based rule as getCateCafeListForPaging. Only
			// cafes in state 11 are listed. cmd "maker" or "reg" narrows to grade X or to any
			// other grade, and any other cmd lists all state 20 memberships.
			int rowStart = (homeForm.getPageNo() * homeForm.getPageSize()) - homeForm.getPageSize() + 1;
			int rowEnd = homeForm.getPageNo() * homeForm.getPageSize();
			
			sb.append("SELECT r1.cmnt_id, r1.rnum FROM ( ");
			sb.append("SELECT rownum rnum, r0.* FROM ( ");
			if("maker".equals(homeForm.getCmd())) {
				//자신이 Maker인 List...
				sb.append("SELECT a.cmnt_id FROM cmnt_mmbr a");
				sb.append(" JOIN community b ON b.cmnt_id=a.cmnt_id AND b.cmnt_state='11' AND (b.domain_id=0 OR b.domain_id=?)");
				sb.append(" WHERE a.user_id=? AND a.mmbr_grd='X' AND a.state_flag='20'");
				sb.append(" ORDER BY a.reg_datim");

			} else if("reg".equals(homeForm.getCmd())) {
				//자신이 가입한 List...
				sb.append("SELECT a.cmnt_id FROM cmnt_mmbr a");
				sb.append(" JOIN community b ON b.cmnt_id=a.cmnt_id AND b.cmnt_state='11' AND (b.domain_id=0 OR b.domain_id=?)");
				sb.append(" WHERE a.user_id=? AND a.mmbr_grd!='X' AND a.state_flag='20'");
				sb.append(" ORDER BY a.reg_datim");

			} else {
				//모든 자신이 가입한 List...
				//default...
				sb.append("SELECT a.cmnt_id FROM cmnt_mmbr a");
				sb.append(" JOIN community b ON b.cmnt_id=a.cmnt_id AND b.cmnt_state='11' AND (b.domain_id=0 OR b.domain_id=?)");
				sb.append(" WHERE a.user_id=? AND a.state_flag='20'");
				sb.append(" ORDER BY a.reg_datim");

			}
			
			// ROWNUM is assigned over the ordered membership query, and the outer filter keeps the
			// requested slice. The binds are domain, user, start and end.
			sb.append(" ) r0 ) r1 WHERE r1.rnum BETWEEN ? AND ? ");
			
			int idx		= 0;
			pstmt	= conn.prepareStatement(sb.toString());
			pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
			pstmt.setString(++idx, homeForm.getUserId());
			pstmt.setInt(++idx, rowStart);
			pstmt.setInt(++idx, rowEnd);
			
			rslt			= pstmt.executeQuery();
			
			while(rslt.next()) {
				String cmntId	= rslt.getString(1);
				cafeList.add(cmntId);
			}
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.getMyCafeListForPaging()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
		
		if (log.isInfoEnabled()) log.info("END::HomeDAO.getMyCafeListForPaging()");

		return cafeList;
	}
	
	/**
	 * 로그인유저가 가입한 카페 개수를 구하고 전체 페이지 수를 설정한다.
	 * @param homeForm
	 * @return 가입한 카페 개수
	 * @throws BaseException
	 */
	@Override
	public int setTotalMyCafeSize(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		if (log.isDebugEnabled()) log.debug("BEGIN::HomeDAO.setTotalMyCafeSize()");
		Connection conn				= null;
		PreparedStatement pstmt		= null;
		ResultSet rslt				= null;
		StringBuffer sb				= new StringBuffer();
		int totalSize = 0;

		try {
			conn				= connCtxt.getConnection();
			// Counts every state 20 membership in state 11 cafes, with no grade filter. Pages
			// round up with a minimum of 1 as in getTotalCateCafeCount, but without the size
			// check, so a page size of 0 throws ArithmeticException, which is reported as
			// mm.error.sql.problem.
			sb.append("SELECT count(*) FROM cmnt_mmbr a");
			sb.append(" JOIN community b ON b.cmnt_id=a.cmnt_id AND b.cmnt_state='11' AND (b.domain_id=0 OR b.domain_id=?)");
			sb.append(" WHERE a.user_id=? AND a.state_flag='20'");
			
			int idx		= 0;
			pstmt	= conn.prepareStatement(sb.toString());
			pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
			pstmt.setString(++idx, homeForm.getUserId());
			
			rslt			= pstmt.executeQuery();
			if(rslt.next()) {
				totalSize = rslt.getInt(1);
				homeForm.setTotalSize(totalSize);
				
				int totalPage = totalSize / homeForm.getPageSize();
				if(totalSize % homeForm.getPageSize() > 0)
					++totalPage;
				
				if(totalPage <= 0)
					totalPage = 1;
				
				homeForm.setTotalPage(totalPage);
			}
			
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.setTotalMyCafeSize()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
		
		
		if (log.isDebugEnabled()) log.debug("END::HomeDAO.setTotalMyCafeSize()");

		return totalSize;
	}
	
	@Override
	public boolean isExistUserNick( String cmntUrl, String userId, String userNick, ConnectionContext connCtxt) throws BaseException {
		// A nickname counts as taken only when another member of the CF cafe with this URL uses
		// it. The user's own row is excluded, so keeping one's current nickname passes.
		if (log.isInfoEnabled()) log.info("BEGIN::HomeDAO.isExistUserNick()");

		Connection conn		= null;
		PreparedStatement pstmt	= null;
		ResultSet rslt		= null;
		boolean exist		= false;

		try {
			conn			= connCtxt.getConnection();
			pstmt			= conn.prepareStatement("SELECT COUNT(user_nick) FROM cmnt_mmbr WHERE cmnt_id = (SELECT cmnt_id FROM community WHERE cmnt_url = ?"
														+" AND cmnt_type ='CF' AND (domain_id=0 OR domain_id=?) ) AND user_id != ? AND user_nick = ?");
			pstmt.setString(1, cmntUrl);
			pstmt.setLong(2, Long.parseLong(Enview.getUserDomain().getDomainId()));
			pstmt.setString(3, userId);
			pstmt.setString(4, userNick);
			
			rslt			= pstmt.executeQuery();
			if (rslt.next()) {
				if (rslt.getInt(1) > 0) exist	= true;
			}
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.isExistUserNick()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if (log.isInfoEnabled()) log.info("END::HomeDAO.isExistUserNick()");
		return exist;
	}
	
	@Override
	public void toggleForvarCafe(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {

		if (log.isInfoEnabled()) log.info("BEGIN::HomeDAO.toggleForvarCafe()");
		Connection conn				= null;
		PreparedStatement pstmt		= null;
		ResultSet rslt				= null;
		StringBuffer sb				= new StringBuffer();
		boolean exist				= false;
		
		try {
			String cmntId	= homeForm.getCmntId();
			// The user comes from the logged-in EVSubject, not from the form; only the cafe id is
			// taken from homeForm.
			String userId	= EVSubject.getUserId();
			conn			= connCtxt.getConnection();
			
			sb.append("SELECT count(cmnt_id) FROM cmnt_favor WHERE favor_type='20' AND cmnt_id=? AND user_id=?");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, cmntId);
			pstmt.setString(2, userId);
			
			rslt = pstmt.executeQuery();
			if(rslt.next()) {
				if(rslt.getInt(1) > 0) {
					exist	= true;
				}
			}
			
			rslt.close();
			pstmt.close();
			
			sb.setLength(0);
			
			// An existing type 20 favourite is removed, otherwise one is added. The new
			// favor_order is the count of the user's favourites before the insert, so the first is
			// 0 and the fourth is 3, while setFavorCafe numbers from 1.
			if(exist) {
				sb.append("DELETE FROM cmnt_favor WHERE cmnt_Id = ? AND favor_type='20' AND user_id=?");
				pstmt	= conn.prepareStatement(sb.toString());
				pstmt.setString(1, cmntId);
				pstmt.setString(2, userId);
			} else {
				sb.append("INSERT INTO cmnt_favor (user_Id, favor_type, cmnt_id, favor_order, access_datim) ");
				sb.append("VALUES (?, '20', ?, (SELECT count(user_id) FROM cmnt_favor WHERE user_id=? AND favor_type='20'), " + sysDateSql + ") ");
				pstmt	= conn.prepareStatement(sb.toString());
				pstmt.setString(1, userId);
				pstmt.setString(2, cmntId);
				pstmt.setString(3, userId);
			}
			
			pstmt.executeUpdate();
			
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.toggleForvarCafe()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
		if (log.isInfoEnabled()) log.info("END::HomeDAO.toggleForvarCafe()");
	}
	
	/**
	 * 전체 카페 개수를 구한다.
	 * @param homeForm
	 * @param connCtxt
	 * @throws BaseException
	 */
	@Override
	public int getTotalCafeCount(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		if (log.isDebugEnabled()) log.debug("BEGIN::HomeDAO.getTotalCafeSize()");

		Connection conn				= null;
		PreparedStatement pstmt		= null;
		ResultSet rslt				= null;
		StringBuffer sb				= new StringBuffer();
		
		int totalSize = 0;

		try {
			conn				= connCtxt.getConnection();
			sb.append(" SELECT COUNT(*) FROM COMMUNITY WHERE CMNT_TYPE='CF' AND CMNT_STATE IN ('11','13','14','15') AND OPEN_YN='Y' AND (DOMAIN_ID=0 OR DOMAIN_ID=?) ");
			pstmt = conn.prepareStatement(sb.toString());
			
			pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));
			
			rslt = pstmt.executeQuery();
			if(rslt.next()) {
				totalSize = rslt.getInt(1);
			}
		} catch(Exception e) {
			if (log.isErrorEnabled()) log.error("HomeDAO.getTotalCateCafeSize()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if (log.isDebugEnabled()) log.debug("END::HomeDAO.getTotalCateCafeSize()");
		
		// The result is the count of open CF cafes in state 11, 13, 14 or 15, in domain 0 or the
		// user's domain, less one, so 10 matching rows give 9.
		return totalSize - 1;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List getChildCatebase(String parentCateId,  String langKnd, ConnectionContext connCtxt) throws BaseException {
		log.info("BEGIN::HomeDAO.getChildCatebase()");
		
		Connection conn								= null;
		PreparedStatement pstmt						= null;
		ResultSet rslt								= null;
		ResultSet langRslt							= null;
		
		ArrayList cateList							= new ArrayList();
		
		StringBuffer sb			= new StringBuffer();
		
		// When the domain is 0, no domain filter is appended and the third placeholder is neither
		// written nor bound, so child categories of every domain are returned. The parse runs
		// before the try block, so its exception is not wrapped in BaseException.
		long domainId = Long.parseLong(Enview.getUserDomain().getDomainId());
        
		sb.append("SELECT a.cate_id, a.domain_id, a.cate_level, a.parent_cate_id, a.cate_order, a.cate_kind");
        // child_cnt counts direct children in any domain, and cate_nm is NULL when the category
        // has no name in langKnd. item_cnt counts open cafes in state 11 or 13 placed in the
        // category.
        sb.append(", (SELECT COUNT(c.cate_id) FROM catebase c WHERE c.parent_cate_id=a.cate_id) child_cnt");
        sb.append(", (SELECT cate_nm FROM catebase_lang c WHERE c.cate_id=a.cate_id AND c.lang_knd=?) cate_nm");
	        sb.append(", (SELECT count(cmnt_id) FROM community d WHERE d.cmnt_state IN ( '11', '13') AND d.open_yn='Y' AND  d.cate_id=a.cate_id) item_cnt");
        sb.append(" FROM catebase a");
        sb.append(" WHERE a.parent_cate_id=?");
        if(domainId != 0)
        	sb.append(" AND domain_id IN (0,?)");
        sb.append(" ORDER BY a.cate_order");
        
		try {
			conn								= connCtxt.getConnection();
			pstmt								= conn.prepareStatement(sb.toString());
			pstmt.setString(1, langKnd);
			pstmt.setLong(2, Long.parseLong(parentCateId));
			if(domainId != 0)
	        	pstmt.setLong(3, domainId);
			rslt								= pstmt.executeQuery();
			
			int idx								= 0;
			CatebaseVO brdCateVO				= null;

			// One CatebaseVO is built per child in cate_order, with a name added only for langKnd.
			while(rslt.next()) {
				brdCateVO				= new CatebaseVO();
				brdCateVO.setCateId(					rslt.getString("cate_id"));
				brdCateVO.setDomainId(					rslt.getLong(  "domain_id"));
				brdCateVO.setCateLevel(	        		rslt.getInt(   "cate_level"));
				brdCateVO.setParentCateId(	            rslt.getString("parent_cate_id"));
				brdCateVO.setCateOrder(		     		rslt.getInt(   "cate_order"));
				brdCateVO.setCateKind(  	            rslt.getString("cate_kind"));
				brdCateVO.setChildCnt(		            rslt.getInt(   "child_cnt"));
				brdCateVO.addOneCateLang(langKnd,	    rslt.getString("cate_nm"));
				brdCateVO.setItemCnt(		            rslt.getInt(   "item_cnt"));
				cateList.add(brdCateVO);
			}
			idx									= 0;
								
		} catch(Exception e) {
			log.error("HomeDAO.getChildCatebase()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(langRslt);			
			close(rslt);
			close(pstmt);
		}
		return cateList;
	}
}
