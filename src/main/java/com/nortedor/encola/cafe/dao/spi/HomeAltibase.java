/*
 * Reads and writes cafe (community) data over JDBC: the notices currently shown on a cafe's page
 * with their text in one language, the creation of a new cafe by copying template rows, and
 * changes to a member's row in a cafe. Every method takes its connection from the
 * ConnectionContext it is given and never commits or closes that connection; it closes only its
 * own statements and result sets through the inherited close helper. makeCafe calls setCmntMmbr
 * and DAOs looked up through DAOFactory with the same context, so all of its writes go through
 * that one connection. Failures are logged and rethrown as BaseException with the key
 * "mm.error.sql.problem", except that makeCafe passes its own BaseException through unchanged.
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
import java.io.Reader;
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
 * Relies on the inherited sysDateSql fragment for current timestamps in generated SQL, and on
 * getNextKey for new numeric keys.
 */
public class HomeAltibase extends AbstractHomeDAO{

	/**
	 * Named after the runtime class, so a subclass logs under its own name.
	 */
	private Log log = LogFactory.getLog(this.getClass());

	/**
	 * Finds the PAGE row whose path is "/cafe/" plus the cafe URL, then lists the notices bound to
	 * that page id whose date range covers today, ordered by notice id. Each NoticeVO carries a
	 * list with zero or one NoticeLangVO, for the form's language only.
	 */
	@Override
	public List getCafeNoticeList(EachForm eachForm, ConnectionContext connCtxt)
		throws BaseException
	{
		if(log.isInfoEnabled()){
			log.info("BEGIN::HomeDAO.getCafeNoticeList()");
		}

		Connection conn = null;
		PreparedStatement pageIdPstmt = null;
		PreparedStatement pstmt = null;
		PreparedStatement langPstmt = null;
		ResultSet pageIdRslt = null;
		ResultSet rslt = null;
		ResultSet langRslt = null;
		StringBuffer sb = new StringBuffer();
		List noticeList = new ArrayList();
		// Stays empty when no PAGE row matches, and is then bound as is to the notice query.
		String pageId = "";

		try{
			conn = connCtxt.getConnection();

			sb.append("SELECT PAGE_ID FROM PAGE WHERE PATH=?");

			int idx = 0;
			pageIdPstmt = conn.prepareStatement(sb.toString());
			pageIdPstmt.setString(++idx, "/cafe/" + eachForm.getCafeUrl());

			pageIdRslt = pageIdPstmt.executeQuery();

			if(pageIdRslt.next()) {
				// The page id is numeric but NOTICE.PAGE_PATH is bound with setString, so it is
				// turned into its decimal text.
				pageId = Integer.toString(pageIdRslt.getInt(1));
			}

			sb.setLength(0);
			sb.append(" SELECT N.NOTICE_ID, N.START_DATE, N.END_DATE, N.UPD_USER_ID, UP.NM_NIC ");
			sb.append(" FROM NOTICE N ");
			sb.append(" JOIN USERPASS UP ON UP.USER_ID = N.UPD_USER_ID ");
			sb.append(" WHERE N.PAGE_PATH = ? ");
			// Comparing YYYYMMDD strings ignores the time of day. A notice whose END_DATE is today
			// at 09:00 is still listed at 18:00 the same day, and one starting later today is
			// already listed this morning.
			sb.append(" AND TO_CHAR(N.START_DATE,'YYYYMMDD') <= TO_CHAR(SYSDATE,'YYYYMMDD') ");
			sb.append(" AND TO_CHAR(N.END_DATE,'YYYYMMDD')   >= TO_CHAR(SYSDATE,'YYYYMMDD') ");
			sb.append(" ORDER BY N.NOTICE_ID ");

			idx = 0;
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(++idx, pageId);

			rslt = pstmt.executeQuery();

			// Prepared once outside the loop and re-bound for each notice, instead of being
			// prepared once per row.
			langPstmt = conn.prepareStatement("SELECT lang_knd, title, content FROM notice_metadata WHERE notice_id=? AND lang_knd=?");

			NoticeVO ntcVO = null;
			NoticeLangVO nlVO = null;
			List nlList = null;
			// Chooses how the content column is read further down: "9i" reads it as a character
			// stream, and any other value reads it with getString.
			String dbVersion = Enview.getConfiguration().getString("enview.db.version");

			while(rslt.next()) {
				ntcVO = new NoticeVO();
				idx = 0;
				ntcVO.setNoticeId(rslt.getLong(++idx));
				ntcVO.setStartDate(rslt.getTimestamp(++idx));
				ntcVO.setEndDate(rslt.getTimestamp(++idx));
				ntcVO.setUpdUserId(rslt.getString(++idx));
				ntcVO.setUpdUserIdNm(rslt.getString(++idx));
				// The language comes from the form, not from the database, so each notice is
				// looked up in exactly that one language.
				ntcVO.setLangKnd(eachForm.getLangKnd());

				nlList = new ArrayList();

				langPstmt.setLong(1, ntcVO.getNoticeId());
				langPstmt.setString(2, ntcVO.getLangKnd());

				langRslt = langPstmt.executeQuery();

				// Only the first matching language row is used. A notice with no row in that
				// language is still added, with an empty language list.
				if(langRslt.next()) {
					nlVO = new NoticeLangVO();
					idx = 0;
					nlVO.setLangKnd(langRslt.getString(++idx));
					nlVO.setTitle(langRslt.getString(++idx));

					// Content is read in chunks of up to 1024 characters until the reader returns
					// -1. For example, 2500 characters arrive as 1024 + 1024 + 452.
					if("9i".equals(dbVersion)) {
						StringBuffer stringbuffer = new StringBuffer();
						char[] charbuffer = new char[1024];
						int read = 0;
						Reader reader = null;

						try {
							// idx is now 3, the content column of the language query.
							reader = langRslt.getCharacterStream(++idx);
							if(reader != null) {
								while((read = reader.read(charbuffer, 0, 1024)) != -1) {
									stringbuffer.append(charbuffer, 0, read);
								}
							}
							nlVO.setContent(stringbuffer.toString());
						}catch(Exception exception){
							// Rethrown to the outer catch, which logs the error and turns it into
							// the generic BaseException.
							throw exception;
						}finally {
							if(reader != null) {
								reader.close();
							}
						}

					}else {
						nlVO.setContent(langRslt.getString(++idx));
					}
					nlList.add(nlVO);
				}
				ntcVO.setNoticeLangList(nlList);

				noticeList.add(ntcVO);
			}
		}catch(Exception e) {
			if (log.isErrorEnabled()) {
				log.error("HomeDAO.getCafeNoticeList()", e);
			}
			// The SQL cause is only logged; the caller receives just the message key.
			throw new BaseException("mm.error.sql.problem");
		} finally {
			// Closes the most recent result sets and statements, in reverse order of creation.
			close(langRslt);
			close(langPstmt);
			close(rslt);
			close(pstmt);
			close(pageIdRslt);
			close(pageIdPstmt);
		}

		if (log.isInfoEnabled()) {
			log.info("END::HomeDAO.getCafeNoticeList()");
		}

		return noticeList;
	}


	/*
	CAFE COMMUNITY 를 생성한다
	 o 기본 커뮤니티(CAFE.BASE)를 복제하여 생성함
	 o 커뮤니티별 그레이드를 생성함
	 o 카페용 분류를 생성함
	 o 기본 게시판과 링크메뉴를 주입함
	 */
	@Override
	public String makeCafe(HomeForm homeForm, ConnectionContext connCtxt)
	throws BaseException {
		// Returns the generated community id. The steps run in order on the shared connection. Any
		// step that fails stops the rest, and nothing is rolled back here, so rows written before
		// the failure stay until the caller's transaction handling deals with them.
		if (log.isInfoEnabled()) {
			log.info("BEGIN::HomeDAO.makeCafe()");
		}
		Connection conn = null;
		PreparedStatement pstmt = null, insPstmt = null, selPstmt = null,
		ins2Pstmt = null;
		ResultSet rslt = null, rslt2 = null;
		StringBuffer sb = new StringBuffer();
		String cmntId = null;

		try {
			conn = connCtxt.getConnection();

			// 가입방식
			homeForm.setRegType("Y".equals(homeForm.getOpenYn()) ? "A" : "V");
			int idx = 0;

			// SQL 에 그대로 들어가므로 단어 문자로만 된 값만 허용한다.
			String cmnt_state = homeForm.getCmntState();
			// A value such as 20 passes the check and is written into the SELECT as a bare
			// literal. Null, empty, or anything with a space, quote or other non-word character
			// falls back to the column name cmnt_state, so the state is copied from the CAFE.BASE
			// template row.
			if (cmnt_state == null || "".equals(cmnt_state) || !cmnt_state.matches("\\w+")) {
				cmnt_state = "cmnt_state";
			}

			// COMMUNITY
			sb.setLength(0);
			sb.append("INSERT INTO community ");
			// There are eight placeholders: new id, domain id, cafe URL, open flag, registration
			// type, category id and the updating user twice. All other columns are copied from the
			// template row, and the literals 0, 1, 0 reset its counters. If no CAFE.BASE row
			// exists, nothing is inserted and no error is raised.
			sb.append("SELECT CAST( ? AS VARCHAR(30)), CAST( ? AS DECIMAL), parent_cmnt_id, CAST( ? AS VARCHAR(30)), ");
			sb.append("cmnt_type, " + cmnt_state + ", CAST(? AS CHAR), CAST(? AS CHAR), mmbr_def_grd, mmbr_grd_icon, ");
			sb.append("somo_limit_cnt, cmnt_level,");
			sb.append(" nm_type, CAST( ? AS DECIMAL), CAST(? AS VARCHAR(30)), max_cpct, used_cpct, 0, 1, 0, "+sysDateSql+", CAST(? AS VARCHAR(30)), "+sysDateSql+" ");
			sb.append("FROM community WHERE cmnt_id='CAFE.BASE'");

			pstmt = conn.prepareStatement(sb.toString());
			// "CF" plus a 17-digit millisecond timestamp gives a 19-character id, which fits the
			// VARCHAR(30) casts used for cmnt_id.
			cmntId = "CF" + FormatUtil.getDatimF(new Date(System.currentTimeMillis()),"yyyyMMddHHmmssSSS" );
			idx = 0;
			pstmt.setString(++idx, cmntId);
			// A domain id that is not numeric throws NumberFormatException, which the generic
			// catch turns into BaseException.
			pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
			pstmt.setString(++idx, homeForm.getCmntUrl());
			pstmt.setString(++idx, homeForm.getOpenYn());
			pstmt.setString(++idx, homeForm.getRegType());
			pstmt.setString(++idx, homeForm.getCateId()); // 카페 분류 ID
			pstmt.setString(++idx, homeForm.getUpdUserId());
			pstmt.setString(++idx, homeForm.getUpdUserId());
			pstmt.executeUpdate();
			pstmt.close();

			// CMNT_LANG
			pstmt = conn.prepareStatement("INSERT INTO cmnt_lang (cmnt_id, lang_knd, cmnt_nm, cmnt_intro) VALUES (?,?,?,?)");
			idx = 0;
			pstmt.setString(++idx, cmntId);
			pstmt.setString(++idx, homeForm.getLangKnd());
			pstmt.setString(++idx, homeForm.getCmntNm());
			pstmt.setString(++idx, homeForm.getCmntIntro());
			pstmt.executeUpdate();
			pstmt.close();

			// CMNT_TAG
			pstmt = conn.prepareStatement("INSERT INTO cmnt_tag (tag, cmnt_id) VALUES (?,?)");
			// Tags are split on commas, trimmed, and blank or repeated tags are skipped: " a, b,,a
			// " inserts a and b once each. A null tag string makes StringTokenizer throw, and that
			// ends in the generic BaseException.
			StringTokenizer stnz = new StringTokenizer(homeForm.getCmntTag(),",");
			HashMap tagMap = new HashMap();
			while (stnz.hasMoreTokens()) {
				String tag = stnz.nextToken();
				if (tag != null) {
					tag = tag.trim();
					if (tag.length() != 0 && tagMap.get(tag) == null) {
						tagMap.put(tag, tag);
						idx = 0;
						pstmt.setString(++idx, tag);
						pstmt.setString(++idx, cmntId);
						pstmt.executeUpdate();
					}
				}
			}

			pstmt.close();

			tagMap = null;

			//DECORATION
			SysopDAO sysopDAO = (SysopDAO) DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Sysop");
			// Decoration is first copied from the chosen theme community "CAFE.THEME.<themeNm>".
			// After that, a CF1001 decoration row is added with sys_yn set to N.
			sysopDAO.copyCmntDeco2CmntDeco("CAFE.THEME."+homeForm.getThemeNm(), cmntId, connCtxt);
			pstmt = conn.prepareStatement("INSERT INTO cmnt_deco (cmnt_id, deco_type, sys_yn) VALUES (?,?,?)");
			idx = 0; pstmt.setString(++idx, cmntId);
			pstmt.setString(++idx, "CF1001");
			pstmt.setString(++idx, "N");
			pstmt.executeUpdate();
			pstmt.close();

			// CMNT_DECO_PREF
			pstmt = conn.prepareStatement("INSERT INTO cmnt_deco_pref (cmnt_id, deco_type, name, value) VALUES (?,?,?,?)");
			idx = 0; pstmt.setString(++idx, cmntId);
			pstmt.setString(++idx, "CF1001");
			pstmt.setString(++idx, "tplImg");
			pstmt.setString(++idx, homeForm.getFileMask());
			pstmt.executeUpdate();
			pstmt.close();

			// COMMUNITY/등록 카페마스터 등록
			homeForm.setCmntId(cmntId);
			// These fields make setCmntMmbr take its "ins" path and add the creator with state 20
			// and grade X. Its closing recount then sets mmbr_tot to 1 if the creator exists in
			// userpass.
			homeForm.setUserId(homeForm.getUpdUserId());
			homeForm.setStateFlag("20");
			homeForm.setMmbrGrd("X");
			homeForm.setAct("ins");
			this.setCmntMmbr(homeForm, connCtxt);

			//***************************************************************************************************//
			//그레이드 생성 :
			//	e.g) /CMNT_ID/A ~ /CMNT_ID/X
			//***************************************************************************************************//

			//CMNT_ID 그레이드를 생성하기 위하여 최상위 그레이드 ID를 구한다.
			SecurityDAO ebSecDAO = (SecurityDAO) DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Security");
			// This id becomes the parent of every grade principal created below.
			long topGradeId =
				ebSecDAO.getTopGradeId("CF", connCtxt);

			//카페 그레이드 principal 추가
			sb.setLength(0);
			sb.append("INSERT INTO security_principal ");
			sb.append("( principal_id, domain_id, parent_id, principal_type, classname, is_mapping_only, is_enabled, principal_order, short_path, full_path, principal_name, theme, site_name, default_page, auth_method, principal_desc, principal_info01, principal_info02, principal_info03, creation_date, modified_date)");
			// There are eight placeholders, in the order given by the trailing column comments.
			// Everything else is a literal or the current timestamp.
			sb.append("SELECT CAST( ? AS DECIMAL)" + 	//PRINCIPAL_ID
			 ", CAST( ? AS DECIMAL) " +		//DOMAIN_ID
			 ", CAST(? AS DECIMAL)" + 				 			//PARENT_ID
			 ",'g'" +							//PRINCIPAL_TYPE
			 ",'com.nortedor.enview.security.internalGradePrincipalImpl'" +	//CLASSNAME
			 ",0" +									//IS_MAPPING_ONLY
			 ",1" +									//IS_ENABLED
			 ",0" +									//PRINCIPAL_ORDER
			 ",CAST( ? AS VARCHAR(254))" +			//SHORT_PATH
			 ", CAST( ? AS VARCHAR(254))" +			//FULL_PATH
			 ", CAST(? AS VARCHAR(127))" +			//PRINCIPAL_NAME
			 ",''" +								//THEME
			 ",''" +								//SITE_NAME
			 ",''" +								//DEFAULT_PAGE
			 ",0" +									//AUTHENTICATE METHOD
			 ",CAST(? AS VARCHAR(254))" +			//PRINCIPAL_DESC
			 ", CAST(? AS VARCHAR(50))" +			//PRINCIPAL_INFO01
			 ",''" +								//PRINCIPAL_INFO02
			 ",''" +								//PRINCIPAL_INFO03
			 ","+sysDateSql +						//CREATION_DATE
			 ","+sysDateSql +						//MODIFIED_DATE
			 " FROM DUAL");

			insPstmt = conn.prepareStatement(sb.toString());
			// Each row marks one grade path as eligible for promotion, with the literal 'A' and
			// three zeros.
			ins2Pstmt = conn.prepareStatement("INSERT INTO cmnt_grdup SELECT ?,'A',0,0,0 FROM DUAL");

			//카페 그레이드 코드별로 반복등록
			List codeList =
				(ArrayList) homeForm.getCDBun().getCodes(
						"CF",
						"950",
						1,
						false);

			// One principal per grade code is created from the CF/950 code list, and each code's
			// tag2 is stored as PRINCIPAL_INFO01.
			Iterator it = codeList.iterator();

			while(it.hasNext()) {
				Codebase cdVO = (Codebase) it.next();
				idx = 0; insPstmt.setLong(++idx, getNextKey("SECURITY_PRINCIPAL")); //PRINCIPAL_ID
				insPstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId())); //DOMAIN_ID
				insPstmt.setLong(++idx, topGradeId); //PARENT_ID
				// Short path and full path are the same, for example "/" + cmntId + "/C".
				insPstmt.setString(++idx, "/"+cmntId+"/"+cdVO.getCode()); //SHORT_PATH
				insPstmt.setString(++idx, "/"+cmntId+"/"+cdVO.getCode());  //FULL_PATH
				insPstmt.setString(++idx, cdVO.getCodeName()); //PRINCIPAL_NAME
				insPstmt.setString(++idx, "GRADE OF '" + cmntId + "'"); //PRINCIPAL_DESC
				insPstmt.setString(++idx, cdVO.getCodeTag2()); //PRINCIPAL_INFO01
				insPstmt.executeUpdate();

				// This is a string comparison. Single-letter codes C through V pass, while A, B
				// and X do not. A longer code such as "CA" also passes, because it sorts between
				// "C" and "V".
				if (cdVO.getCode().compareTo("C") >= 0 && cdVO.getCode().compareTo("V") <= 0) {
					// C~V 그레이드만 등업 대상으로 등록한다.
					ins2Pstmt.setString(1, "/"+cmntId+"/"+cdVO.getCode());
					ins2Pstmt.executeUpdate();
				}
			}

			//등업 대상 중 가장 높은 그레이드는 제외한다.
			pstmt = conn.prepareStatement("DELETE FROM cmnt_grdup WHERE grade_cd=(SELECT MAX(grade_cd) FROM cmnt_grdup WHERE grade_cd LIKE ?)");
			pstmt.setString(1, "/"+cmntId+"/%");
			pstmt.executeUpdate();

			insPstmt.close();
			ins2Pstmt.close();
			pstmt.close();

			//***************************************************************************************************
			//기본 게시판 및 카테고리 등록
			//***************************************************************************************************

			//카테고리 설정
			AdminDAO adminDAO = (AdminDAO) DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");
			com.nortedor.encola.cafe.dao.SecurityDAO secDAO = (com.nortedor.encola.cafe.dao.SecurityDAO) DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
			ParamMap paramMap = new ParamMap();
			paramMap.putString("act", "ins");
			paramMap.putString("cateId", "5");
			paramMap.putString("langKnd", homeForm.getLangKnd()); //CAFE Maker의 LANG_KND
			paramMap.putString("updUserId", homeForm.getUpdUserId());
			paramMap.putString("cateNm", cmntId);

			// setCatebase writes the new category id back into paramMap under newCateId. If that
			// key is absent, parseLong(null) throws NumberFormatException, which ends as
			// BaseException.
			adminDAO.setCatebase(paramMap, connCtxt);
			long newCateId = Long.parseLong((String) paramMap.get("newCateId"));
			paramMap.clear();

			//게시판 기본세팅

			//ENBOARD.BASE.CF.(사용유형.) 로 시작하는 기본 게시판을 복제하여 카페 게시판을 생성한다.
			paramMap.putString("cateId", String.valueOf(newCateId)); //새로 만든 카페 분류
			paramMap.putString("langKnd", homeForm.getLangKnd());
			paramMap.putString("uploadPath", homeForm.getUploadPath());
			paramMap.putString("boardSys", "CF");
			paramMap.putString("updUserId", homeForm.getUpdUserId());
			paramMap.putString("gradeFix", cmntId);

			String prefix = "ENBOARD.BASE.CF.";
			// The template subset is narrowed to "ENBOARD.BASE.CF.<useType>." only when at least
			// one board id starts with that text. Otherwise every board under "ENBOARD.BASE.CF."
			// is copied.
			String cafeUseType = this.getCafeUseType("CAFE.THEME."+homeForm.getThemeNm(), connCtxt);
			boolean existCafeUseTypeData = false;
			if (!ValidateUtil.isEmpty(cafeUseType)) {
				pstmt = conn.prepareStatement("SELECT COUNT(board_id) FROM board WHERE board_id LIKE ?");
				idx = 0;
				pstmt.setString(++idx, prefix + cafeUseType + "%");
				rslt = pstmt.executeQuery();
				if (rslt.next() && rslt.getInt(1) > 0)
					existCafeUseTypeData = true;
				rslt.close();
				pstmt.close();
			}

			if (existCafeUseTypeData) {
				prefix = prefix + cafeUseType + ".";
			}

			sb.setLength(0);
			// SUBSTR starts just after the prefix. With "ENBOARD.BASE.CF." (16 characters) it
			// starts at 17, so "ENBOARD.BASE.CF.NOTICE" yields base_nm "NOTICE" and the new board
			// id becomes cmntId + "NOTICE".
			sb.append("SELECT SUBSTR(a.board_id, "+ (prefix.length()+1) + ") base_nm, a.board_id, b.board_nm, b.board_ttl");
			sb.append(" FROM board a, board_lang b");
			sb.append(" WHERE a.board_id LIKE ? AND b.board_id=a.board_id");
			// Template boards with no board_lang row in the creator's language are not copied.
			sb.append(" AND b.lang_knd=?");

			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, prefix + "%");
			pstmt.setString(2, homeForm.getLangKnd());
			rslt = pstmt.executeQuery();
			while (rslt.next()) {
				// The keys set before the loop stay in paramMap. Only these four are overwritten
				// for each template board.
				paramMap.putString("refBoardId", rslt.getString("board_id"));
				paramMap.putString("boardId", cmntId + rslt.getString("base_nm"));
				paramMap.putString("boardNm", rslt.getString("board_nm"));
				paramMap.putString("boardTtl", rslt.getString("board_ttl"));
				adminDAO.boardCreate(paramMap, connCtxt);
			}
			rslt.close();
			pstmt.close();

			// 전체 공개인 모임의 경우에는 비회원도 게시판 보기 권한을 가지도록 한다.
			if ("y".equals(homeForm.getOpenYn())) {
				secDAO.adjustCafeBoardAnonPermission(cmntId, connCtxt);
			}

			//카페 개설자를 X 그레이드 사용자로 설정한다.
			paramMap.clear();
			// Registers the creator as a user of this cafe's X grade principal.
			paramMap.putString("cmd", "ins");
			paramMap.putString("cmntId", cmntId);
			paramMap.putString("userId", homeForm.getUpdUserId());
			paramMap.putString("grade", "X");
			secDAO.setSecurityGradeUser(paramMap, connCtxt);

			//***************************************************************************************************
			//메뉴 설정
			//***************************************************************************************************
			//CAFE.BASE(.사용유형) 의 메뉴를 복제한다.
			insPstmt = conn.prepareStatement("INSERT INTO cmnt_menu SELECT CAST(? AS DECIMAL), CAST(? AS CHAR) , CAST(? AS DECIMAL),1,0,CAST(? AS DECIMAL),'NNN',CAST( ? AS CHAR), CAST( ? AS VARCHAR(10)), CAST(? AS VARCHAR(30)), CAST(? AS VARCHAR(254)),'N','',NULL FROM DUAL");
			ins2Pstmt = conn.prepareStatement("INSERT INTO cmnt_menu_lang VALUES( ?,?,?,? )");
			selPstmt = conn.prepareStatement("SELECT lang_knd, menu_nm FROM cmnt_menu_lang WHERE menu_id=?");
			existCafeUseTypeData = false;
			// Same fallback as for boards: the menus of "CAFE.BASE.<useType>" are copied if it has
			// any, otherwise those of "CAFE.BASE".
			if (!ValidateUtil.isEmpty(cafeUseType)) {
				pstmt = conn.prepareStatement("SELECT COUNT(menu_id) FROM cmnt_menu WHERE cmnt_id=?");
				pstmt.setString(1, "CAFE.BASE." + cafeUseType);
				rslt = pstmt.executeQuery();
				if (rslt.next() && rslt.getInt(1) > 0)
					existCafeUseTypeData = true;
				rslt.close();
				pstmt.close();
			}
			sb.setLength(0);
			sb.append("SELECT menu_id, menu_kind, menu_order, menu_type, cntt_type, board_id");
			sb.append("  FROM cmnt_menu WHERE cmnt_id=? ORDER BY menu_kind, menu_order");

			pstmt = conn.prepareStatement(sb.toString());
			if (existCafeUseTypeData)
				pstmt.setString(1, "CAFE.BASE."+cafeUseType);
			else
				pstmt.setString(1, "CAFE.BASE");
			rslt = pstmt.executeQuery();
			while (rslt.next()) {
				idx = 0;
				long menuId = getNextKey("CMNT_MENU");
				insPstmt.setLong(++idx, menuId);
				insPstmt.setString(++idx, cmntId);
				insPstmt.setString(++idx, rslt.getString("menu_kind"));
				insPstmt.setInt(++idx, rslt.getInt("menu_order"));
				insPstmt.setString(++idx, rslt.getString("menu_type"));
				insPstmt.setString(++idx, rslt.getString("cntt_type"));
				// Content types starting with 1 or 9 point at a board, so the template board id
				// gets the cafe id in front to match the boards created above. For example,
				// "NOTICE" becomes cmntId + "NOTICE". A null or empty cntt_type throws here and
				// ends as BaseException.
				if ("1".equals(rslt.getString("cntt_type").substring(0, 1))
						|| "9".equals(rslt.getString("cntt_type").substring(0, 1))) {
					insPstmt.setString(++idx, cmntId + rslt.getString("board_id"));
				} else
					insPstmt.setString(++idx, "");
				insPstmt.setString(++idx, "");
				insPstmt.executeUpdate();
				// Copies each language name of the template menu to the new menu id, using menu_nm
				// for both name columns.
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

			//사용유형 코드(없으면 909)로 링크 메뉴를 설정한다.
			existCafeUseTypeData = false;
			if (!ValidateUtil.isEmpty(cafeUseType)) {
				pstmt = conn.prepareStatement("SELECT COUNT(system_code) FROM codebase WHERE system_code='CO' AND code_id=? AND (code LIKE '2%' OR code LIKE '8%') AND code!='20'");
				pstmt.setString(1, cafeUseType);
				rslt = pstmt.executeQuery();
				if (rslt.next() && rslt.getInt(1) > 0)
					existCafeUseTypeData = true;
				rslt.close();
				pstmt.close();
			}
			//코드는 CO(기초정보)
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
				// Both values are reset on every row, so the test below is true for each row whose
				// lang_knd is not empty. Each such row creates its own menu and permission set
				// before its language row is inserted.
				long menuId = 0;
				String langKnd = "";
				if (!langKnd.equals(rslt.getString("lang_knd"))) {
					langKnd = rslt.getString("lang_knd");
					idx = 0;
					menuId = getNextKey("CMNT_MENU");
					insPstmt.setLong(++idx, menuId);
					insPstmt.setString(++idx, cmntId);
					insPstmt.setString(++idx, "M");
					// code_tag1 becomes the menu order, the code becomes the content type, and
					// remark fills the last column.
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
					// Passes the new menu id and name, with gradeFix set to the cafe id, so
					// link-menu permissions are set up for this cafe.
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

			//디렉토리 생성

			//각 CAFE 고유 디렉토리 생성
			String cafeDirPath = ColaUtil.getCafeEachFullPath(homeForm.getRealPath(), cmntId);
			File cafeDir = new File(cafeDirPath);
			cafeDir.mkdir();

			//CAFE 이미지
			if (!ValidateUtil.isEmpty(homeForm.getRealPath()) && !ValidateUtil.isEmpty(homeForm.getFileMask())) {
				// Rejects names that could leave the cafe directory, before any path is built from
				// them.
				if (!isPlainFileName(homeForm.getFileMask())) {
					throw new BaseException("cf.error.not.exist.cmnt.img");
				}
				String imgFilePath = cafeDirPath
					+ System.getProperty("file.separator")
					+ homeForm.getFileMask();
				File imgFile = new File(imgFilePath);

				// The uploaded image is expected in the "imsi" folder under the cafe base path and
				// is moved from there into the new cafe's folder.
				String tmpFilePath = ColaUtil.getCafeEachFullPath(homeForm.getRealPath(), "imsi"+System.getProperty("file.separator")+homeForm.getFileMask());
				File tmpFile = new File(tmpFilePath);
				if (!tmpFile.exists()) {
					throw new BaseException("cf.error.not.exist.cmnt.img");
				}

				tmpFile.renameTo(imgFile);

				//CAFE 썸네일 이미지
				String thumbFilePath =
					cafeDirPath
						+ System.getProperty("file.separator")
						+ "T"
						+ homeForm.getFileMask();
				// The thumbnail is written next to the image as "T" plus the file name, with the
				// sizes 108 and 64 passed to Thumbnailer.
				Thumbnailer thumbnailer =
					new Thumbnailer(
						imgFilePath,
						thumbFilePath,
						108,
						64);

				// 썸네일을 만든다.
				thumbnailer.createThumbnail();
			}
		} catch(BaseException be) {
			if (log.isErrorEnabled()) {
				log.error("HomeDAO.makeCafe()", be);
			}
			throw be;
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("HomeDAO.makeCafe()", e);
			}
			log.error(e.getMessage(),e );
			throw new BaseException("mm.error.sql.problem");
		} finally {
			// Closes only the last objects these variables refer to. Statements that were replaced
			// earlier were already closed inline.
			close(rslt);
			close(rslt2);
			close(pstmt);
			close(insPstmt);
			close(selPstmt);
			close(ins2Pstmt);
		}

		if (log.isInfoEnabled()) {
			log.info("END::HomeDAO.makeCafe()");
		}

		return cmntId;
	}

	/**
	 * True only for a bare file name. "a.jpg" passes, while "../a.jpg", "x/y", "x\\y", "." and
	 * ".." fail. A null name throws, so callers check for emptiness first.
	 */
	private static boolean isPlainFileName(String name) {
		return name.indexOf('/') < 0
			&& name.indexOf('\\') < 0
			&& !".".equals(name)
			&& !"..".equals(name)
			&& name.equals(new File(name).getName());
	}

	@Override
	public void setCmntMmbr(HomeForm homeForm, ConnectionContext connCtxt)
		throws BaseException
	{
		// Dispatches on act: ins, reg, rereg, upd, jigi or del. Any other act changes no member
		// row. Every path then recomputes the cafe's mmbr_tot, so it must run after the member
		// change.
		if(log.isInfoEnabled()){
			log.info("BEGIN::HomeDAO.setCmntMmbr");
		}

		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement selPstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();

		try{
			conn = connCtxt.getConnection();

			// The nickname is taken from userpass.nm_nic. If the user has no userpass row, the
			// SELECT yields nothing and no member row is inserted.
			if("ins".equals(homeForm.getAct())){
				sb.append("INSERT INTO cmnt_mmbr (cmnt_id, user_id, state_flag, mmbr_grd, user_nick, open_yns, reg_datim, state_datim) ");
				sb.append("SELECT CAST(? AS VARCHAR(30)),user_id,CAST( ? AS VARCHAR(10)), "
						+ "CAST(? AS CHAR),nm_nic,'NNNNNNNNNN',"+sysDateSql+","+sysDateSql+" FROM userpass WHERE user_id=?");

				pstmt = conn.prepareStatement(sb.toString());
				int i = 0;
				pstmt.setString(++i, homeForm.getCmntId());
				pstmt.setString(++i, homeForm.getStateFlag());
				pstmt.setString(++i, homeForm.getMmbrGrd());
				pstmt.setString(++i, homeForm.getUserId());
				pstmt.executeUpdate();
			}else{
				// Acts as an upsert: an existing row for this cafe and user is updated, and
				// otherwise one is inserted.
				if("reg".equals(homeForm.getAct())) {
					selPstmt = conn.prepareStatement("SELECT COUNT(user_id) FROM cmnt_mmbr WHERE cmnt_id=? AND user_id=?");
					int i = 0;
					selPstmt.setString(++i, homeForm.getCmntId());
					selPstmt.setString(++i, homeForm.getUserId());
					rslt = selPstmt.executeQuery();
					if(rslt.next()){
						if(rslt.getInt(1) > 0) {
							pstmt = conn.prepareStatement("UPDATE cmnt_mmbr SET state_flag=?, user_nick=?, mmbr_grd=? WHERE cmnt_id=? AND user_id=?");
							i = 0;
							pstmt.setString(++i, homeForm.getStateFlag());
							pstmt.setString(++i, homeForm.getUserNick());
							pstmt.setString(++i, homeForm.getMmbrGrd());
							pstmt.setString(++i, homeForm.getCmntId());
							pstmt.setString(++i, homeForm.getUserId());
							pstmt.executeUpdate();
						} else {
							// Unlike "ins", the nickname here comes from the form, not from
							// userpass.
							sb.append("INSERT INTO cmnt_mmbr (cmnt_id, user_id, state_flag, mmbr_grd, user_nick, open_yns, reg_datim, state_datim) ");
							sb.append("SELECT CAST(? AS VARCHAR(30)),user_id,CAST(? AS VARCHAR(10)), "
									+ "CAST( ? AS CHAR), CAST( ? AS VARCHAR(30)),'NNNNNNNNNN',"+sysDateSql+","+sysDateSql+" FROM userpass WHERE user_id=?");

							pstmt = conn.prepareStatement(sb.toString());
							i = 0;
							pstmt.setString(++i, homeForm.getCmntId());
							pstmt.setString(++i, homeForm.getStateFlag());
							pstmt.setString(++i, homeForm.getMmbrGrd());
							pstmt.setString(++i, homeForm.getUserNick());
							pstmt.setString(++i, homeForm.getUserId());
							pstmt.executeUpdate();
						}
					}
				}else if("rereg".equals(homeForm.getAct())) {
					sb.append("UPDATE cmnt_mmbr SET state_flag=?, mmbr_grd=? WHERE cmnt_id=? AND user_id=?");
					pstmt = conn.prepareStatement(sb.toString());
					int i = 0;
					pstmt.setString(++i, homeForm.getStateFlag());
					pstmt.setString(++i, homeForm.getMmbrGrd());
					pstmt.setString(++i, homeForm.getCmntId());
					pstmt.setString(++i, homeForm.getUserId());
					pstmt.executeUpdate();
				}else if("upd".equals(homeForm.getAct())){
					sb.append("UPDATE cmnt_mmbr SET user_nick=?, open_yns=? WHERE cmnt_id=? AND user_id=?");
					pstmt = conn.prepareStatement(sb.toString());
					int i = 0;
					pstmt.setString(++i, homeForm.getUserNick());
					pstmt.setString(++i, homeForm.getOpenYns());
					pstmt.setString(++i, homeForm.getCmntId());
					pstmt.setString(++i, homeForm.getUserId());
					pstmt.executeUpdate();
				}else if("jigi".equals(homeForm.getAct())){
					sb.append("UPDATE cmnt_mmbr SET state_flag=?, state_code=?, state_desc=?, state_datim="+sysDateSql+" "
							+ "WHERE cmnt_id=? AND user_id=?");
					pstmt = conn.prepareStatement(sb.toString());
					int i = 0;
					pstmt.setString(++i, homeForm.getStateFlag());
					pstmt.setString(++i, homeForm.getStateCode());
					pstmt.setString(++i, homeForm.getStateDesc());
					pstmt.setString(++i, homeForm.getCmntId());
					pstmt.setString(++i, homeForm.getUserId());
					pstmt.executeUpdate();
				}else if("del".equals(homeForm.getAct())){
					pstmt = conn.prepareStatement("DELETE FROM cmnt_mmbr WHERE cmnt_id=? AND user_id=?");
					int i = 0;
					pstmt.setString(++i, homeForm.getCmntId());
					pstmt.setString(++i, homeForm.getUserId());
					pstmt.executeUpdate();
				}
			}

			// Closed before pstmt is reassigned to the recount statement, because the finally
			// block sees only the last one.
			close(pstmt);

			//----- 회원 수 재계산
			pstmt = conn.prepareStatement("UPDATE community SET mmbr_tot=(SELECT COUNT(cmnt_id) FROM cmnt_mmbr WHERE cmnt_id=? AND state_flag='20') WHERE cmnt_id=?");
			pstmt.setString(1, homeForm.getCmntId());
			pstmt.setString(2, homeForm.getCmntId());
			pstmt.executeUpdate();
		} catch (Exception e) {
			if(log.isErrorEnabled()){
				log.error("HomeDAO.setCmntMmbr()",e);
			}
			// The SQL cause is only logged; callers such as makeCafe receive just the message key.
			throw new BaseException("mm.error.sql.problem");
		} finally{
			close(rslt);
			close(selPstmt);
			close(pstmt);
		}

		if(log.isInfoEnabled()) {
			log.info("END::HomeDAO.setCmntMmbr()");
		}
	}

}
