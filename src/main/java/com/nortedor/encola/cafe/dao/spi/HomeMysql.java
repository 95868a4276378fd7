/*
 * Reads cafe home-page listings from a MySQL database through JDBC. Each public method takes its
 * connection from the given ConnectionContext and limits rows by the domain id from
 * Enview.getUserDomain(). Most methods return plain lists of ids or tags. getFavorCafeList in its
 * rcnt mode returns maps instead, and getCafeNoticeList returns NoticeVO objects carrying their
 * language text. The search method writes total size and total page back into the HomeForm. Every
 * method closes its own result sets and statements in finally but not the connection, and turns
 * any failure into BaseException with key mm.error.sql.problem.
 */
package com.nortedor.encola.cafe.dao.spi;

import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.encola.cafe.dao.AbstractHomeDAO;
import com.nortedor.encola.cafe.form.EachForm;
import com.nortedor.encola.cafe.form.HomeForm;
import com.nortedor.encola.common.vo.NoticeLangVO;
import com.nortedor.encola.common.vo.NoticeVO;
import com.nortedor.enhancer.util.StringUtil;
import com.nortedor.enview.Enview;
import com.nortedor.enview.components.dao.ConnectionContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HomeMysql extends AbstractHomeDAO {
	private Log log = LogFactory.getLog(this.getClass());
	
	/**
	 * Accepts a comma-separated list of column names, each optionally dotted and followed by ASC
	 * or DESC in any case, such as "c.CMNT_NM asc, MMBR_TOT DESC". getCateCafeListForPaging pastes
	 * srchSort into ORDER BY only when the whole string matches, because ORDER BY cannot take a
	 * bind parameter.
	 */
	private static final Pattern SORT_EXPR = Pattern.compile(
			"\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:ASC|DESC))?(\\s*,\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:ASC|DESC))?)*\\s*");
	
	public HomeMysql() {
		super();
		
		// Pasted into the notice query as the current time; NOW() is the MySQL function for it.
		sysDateSql = "NOW()";
	}

	/**
	 * 즐겨찾기 공동체 목록 가져오기
	 */
	public List getFavorCafeList(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		if (log.isInfoEnabled())
			log.info("BEGIN::HomeDAO.getFavorCafeList()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();
		List cafeList = new ArrayList();

		try {
			conn = connCtxt.getConnection();
			
			String cmd = homeForm.getCmd();
			// cmd picks one of three queries. Any other value, including null, runs nothing and
			// returns the empty list.
			if ("rcmd".equals( cmd )) {
				// 즐겨찾기 추천 공동체 가져오기
				sb.append("SELECT r1.cmnt_id FROM");
				// The domain test keeps rows of domain 0 as well as the user's own domain. The
				// inner select sorts by favor_order, and the outer LIMIT keeps the first
				// cafe.rcmd.list.size rows of that order.
				sb.append(" ( SELECT a.cmnt_id FROM cmnt_favor a JOIN community b on b.cmnt_id = a.cmnt_id AND (b.domain_id=0 OR b.domain_id=?) AND cmnt_state IN ( '11', '13')  AND OPEN_YN='Y' ");
				sb.append(" WHERE a.favor_type='10'");
				sb.append(" ORDER BY favor_order");
				sb.append(" ) r1 LIMIT ?");
				
				pstmt = conn.prepareStatement(sb.toString());
				// The domain id arrives as a string. A non-numeric value throws
				// NumberFormatException, which the catch below turns into BaseException.
				pstmt.setLong(1, Long.parseLong( Enview.getUserDomain().getDomainId() ));
				pstmt.setInt(2, Enview.getConfiguration().getInt( "cafe.rcmd.list.size" ));
				rslt = pstmt.executeQuery();
				while (rslt.next()) {
					String cmntId = rslt.getString(1);
					cafeList.add(cmntId);
				}
				
			} else if ("favor".equals( cmd )) {
				// 내 즐겨찾기 공동체 목록 가져오기 
				sb.append("SELECT a.cmnt_id FROM cmnt_favor a JOIN community b on b.cmnt_id = a.cmnt_id AND (b.domain_id=0 OR b.domain_id=?) AND cmnt_state IN ( '11', '13') ");
				sb.append(" WHERE user_id=? AND favor_type='20'");
				sb.append(" ORDER BY favor_order");
	
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setLong(1, Long.parseLong( Enview.getUserDomain().getDomainId() ));
				pstmt.setString(2, homeForm.getUserId());
				rslt = pstmt.executeQuery();
				while (rslt.next()) {
					String cmntId = rslt.getString(1);
					cafeList.add(cmntId);
				}
			} else if ("rcnt".equals( cmd )) {
				// 최근 접속 공동체
				sb.append(" SELECT a.cmnt_id, access_datim FROM cmnt_favor a JOIN community b on b.cmnt_id = a.cmnt_id AND (b.domain_id=0 OR b.domain_id=?) AND cmnt_state IN ( '11', '13') ");
				sb.append(" WHERE user_id=? AND favor_type='30'");
				sb.append(" ORDER BY access_datim DESC");
				sb.append("  LIMIT ? ");

				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setLong(1, Long.parseLong( Enview.getUserDomain().getDomainId() ));
				pstmt.setString(2, homeForm.getUserId());
				pstmt.setInt( 3, Enview.getConfiguration().getInt("cafe.rcnt.list.size") );
				rslt = pstmt.executeQuery();
				while (rslt.next()) {
					// The other two branches add cmnt_id strings, but this one adds a map with
					// cmntId and accessDatim, so callers must know the cmd to read the list.
					Map rsltMap = new HashMap();
					rsltMap.put("cmntId", rslt.getString(1));
					rsltMap.put("accessDatim", rslt.getTimestamp(2));
					cafeList.add( rsltMap );
				}
			}

		} catch (Exception e) {
			if (log.isErrorEnabled())
				log.error("HomeDAO.getFavorCafeList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if (log.isInfoEnabled())
			log.info("END::HomeDAO.getFavorCafeList()");

		return cafeList;
	}

	/**
	 * 키워드 또는 태그 검색으로 공동체 가져오기
	 */
	public List getSrchCafeList(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		if (log.isInfoEnabled())
			log.info("BEGIN::HomeDAO.getSrchCafeList()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer fsb = new StringBuffer();
		StringBuffer sb = new StringBuffer();
		List cafeList = new ArrayList();

		try {
			conn = connCtxt.getConnection();

			// srchType bltn skips both queries: the list comes back empty, and totalSize and
			// totalPage are left as they were.
			if ( !"bltn".equals(homeForm.getSrchType() ) ) {
				if ( "nm".equals( homeForm.getSrchType() ) ) {
					// 공동체명 검색
					fsb.append(" FROM community t1");
					fsb.append(" WHERE (t1.domain_id=0 OR t1.domain_id=?) AND t1.cmnt_id != 'CAFE.BASE'");
					fsb.append(" AND EXISTS (SELECT t2.cmnt_id FROM cmnt_lang t2 WHERE t2.cmnt_id=t1.cmnt_id AND t2.lang_knd=? AND t2.cmnt_nm LIKE ?)");
				} else if ( "tag".equals( homeForm.getSrchType() ) ) {
					// 태그 검색
					fsb.append(" FROM community t1");
					fsb.append(" WHERE (t1.domain_id=0 OR t1.domain_id=?) AND t1.cmnt_id != 'CAFE.BASE'");
					fsb.append(" AND EXISTS (SELECT t2.cmnt_id FROM cmnt_tag t2 WHERE t2.cmnt_id=t1.cmnt_id AND t2.tag LIKE ?)");
				} else if ( "url".equals( homeForm.getSrchType() ) ) {
					// URL 검색
					fsb.append(" FROM community t1");
					fsb.append(" WHERE (t1.domain_id=0 OR t1.domain_id=?) AND t1.cmnt_id != 'CAFE.BASE'");
					fsb.append(" AND t1.cmnt_url LIKE ?");
				}

	    		// Appended after every search branch, so only communities with open_yn Y are
	    		// counted and listed.
	    		fsb.append(" AND t1.open_yn='Y'");
				
				// 전체 개수 count
				pstmt = conn.prepareStatement( "SELECT COUNT(t1.cmnt_id)" + fsb.toString() );
				setSrchParams(pstmt, homeForm);
				rslt = pstmt.executeQuery();
				if (rslt.next()) {
					homeForm.setTotalSize( rslt.getInt(1) );
				}
				// Closed here because the variables are reused for the page query, and the finally
				// block only closes the last objects they hold.
				rslt.close();
				pstmt.close();

	    		String indexStr = "";
	    		// An unknown or null srchSort leaves indexStr empty, so the page query has no
	    		// ORDER BY at all.
	    		if ( "hit".equals( homeForm.getSrchSort() ) ){
	    			indexStr = "ORDER BY t1.hit_tot DESC";
	    		} else if ( "mile".equals( homeForm.getSrchSort() ) ) {
	    			indexStr = "ORDER BY t1.mile_tot DESC";
	    		} else if ( "mmbr".equals( homeForm.getSrchSort() ) ) {
	    			indexStr = "ORDER BY t1.mmbr_tot DESC";
	    		} else if ( "reg".equals( homeForm.getSrchSort() ) ) {
	    			indexStr = "ORDER BY t1.reg_datim DESC";
	    		}

	    		int srnum = 0;
	    		int ernum = 0;
	        	
	    		// The defaults of page 1 and size 10 are written back to the form. The size
	    		// default also keeps the division below from dividing by zero.
	    		if ( homeForm.getPageNo() == 0 ) {
	    			homeForm.setPageNo(1);
	    		}
	    		if ( homeForm.getPageSize() == 0 ) {
	    			homeForm.setPageSize(10);
	    		}
	    		int limit		= homeForm.getPageSize();
	    		// For pageSize 10 and pageNo 3, offset is 10 * 2 = 20, so rows 21 to 30 come back.
	    		int offset	= homeForm.getPageSize() * (homeForm.getPageNo() - 1);
	    		
	    		int remain = homeForm.getTotalSize() % homeForm.getPageSize();
	    		// Ceiling division. totalSize 25 with pageSize 10 gives remain 5, so totalPage is
	    		// 25 / 10 + 1 = 3. totalSize 20 gives remain 0 and exactly 2 pages.
	    		homeForm.setTotalPage( remain == 0 ? homeForm.getTotalSize() / homeForm.getPageSize() : homeForm.getTotalSize() / homeForm.getPageSize() + 1 );
	    		
				sb.append(" SELECT t1.cmnt_id " + fsb.toString() + " " + indexStr + " ");
				sb.append(" LIMIT ? OFFSET ? ");
				log.info(sb.toString());
				pstmt = conn.prepareStatement( sb.toString() );
				// LIMIT and OFFSET follow the search parameters, so their positions depend on
				// srchType. For nm the call returns 4, which puts limit at 4 and offset at 5. For
				// tag or url it returns 3.
				int paramIdx = setSrchParams(pstmt, homeForm);
				pstmt.setInt(paramIdx, limit);
				pstmt.setInt(paramIdx + 1, offset);
				rslt = pstmt.executeQuery();
				while (rslt.next()) {
					cafeList.add(rslt.getString("cmnt_id"));
				}
			}
		} catch (Exception e) {
			if (log.isErrorEnabled())
				log.error("HomeDAO.getSrchCafeList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if (log.isInfoEnabled())
			log.info("END::HomeDAO.getSrchCafeList()");

		return cafeList;
	}

	/**
	 * 검색 조건 바인딩, 다음 파라미터 위치를 돌려준다
	 */
	private int setSrchParams(PreparedStatement pstmt, HomeForm homeForm) throws SQLException {
		// The binding order must match the placeholders written into fsb: domain id first, then
		// lang_knd only for nm, then the LIKE pattern for nm, tag and url.
		int idx = 1;
		pstmt.setLong(idx++, Long.parseLong( Enview.getUserDomain().getDomainId() ));
		String srchType = homeForm.getSrchType();
		if ( "nm".equals( srchType ) ) {
			pstmt.setString(idx++, homeForm.getLangKnd());
		}
		if ( "nm".equals( srchType ) || "tag".equals( srchType ) || "url".equals( srchType ) ) {
			// The key is wrapped in % on both sides for a contains match. Any % or _ inside
			// srchKey keeps its LIKE meaning.
			pstmt.setString(idx++, "%" + homeForm.getSrchKey() + "%");
		}
		return idx;
	}

	/**
	 * Hot Issue 가져오기
	 */
	public List getHotIssueList(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		if (log.isDebugEnabled())
			log.debug("BEGIN::HomeDAO.getHotIssueList()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();
		List issueList = new ArrayList();

		try {
			conn = connCtxt.getConnection();

			sb.append("SELECT tag, SUM(hit_tot) hits FROM");
			// Counts only the user's own domain, not domain 0. A community with several tags adds
			// its hit_tot to each of those tags.
			sb.append(" ( SELECT a.tag, b.hit_tot FROM cmnt_tag a JOIN community b ON b.cmnt_id=a.cmnt_id WHERE b.cmnt_type='CF' AND b.cmnt_state IN ('11','13','14','15') AND b.domain_id=?) t");
			sb.append(" GROUP BY tag ORDER BY hits DESC");
			// The row count is read from configuration as text and appended to the SQL, rather
			// than bound like the domain id.
			sb.append(" LIMIT " + Enview.getConfiguration().getString( "cafe.hot.issue.size" ));

			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setLong(1, Long.parseLong( Enview.getUserDomain().getDomainId() ));
			rslt = pstmt.executeQuery();
			while (rslt.next()) {
				String issue = rslt.getString(1);
				issueList.add(issue);
			}

		} catch (Exception e) {
			if (log.isErrorEnabled())
				log.error("HomeDAO.getHotIssueList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if (log.isDebugEnabled())
			log.debug("END::HomeDAO.getHotIssueList()");

		return issueList;
	}

	/**
	 * Hot Category 가져오기
	 */
	public List getHotCateList(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		if (log.isDebugEnabled())
			log.debug("BEGIN::HomeDAO.getHotCateList()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();
		List idList = new ArrayList();

		try {
			conn = connCtxt.getConnection();

			sb.append("SELECT cate_id, SUM(hit_tot) hits FROM");
			// Only catebase rows with cate_kind C join, and unlike the hot issue query, domain 0
			// is included. Each category's score is the sum of hit_tot over its communities.
			sb.append(" ( SELECT a.cate_id, b.hit_tot FROM catebase a JOIN community b ON b.cate_id=a.cate_id WHERE a.cate_kind='C' AND b.cmnt_type='CF' AND b.cmnt_state IN ('11','13','14','15') AND (b.domain_id=0 OR b.domain_id=?)) t");
			sb.append(" GROUP BY cate_id ORDER BY hits DESC");
			sb.append(" LIMIT " + Enview.getConfiguration().getString( "cafe.hot.cate.size" ));

			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setLong(1, Long.parseLong( Enview.getUserDomain().getDomainId() ));
			rslt = pstmt.executeQuery();
			while (rslt.next()) {
				String cateId = rslt.getString(1);
				idList.add(cateId);
			}

		} catch (Exception e) {
			if (log.isErrorEnabled())
				log.error("HomeDAO.getHotIssueList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if (log.isDebugEnabled())
			log.debug("END::HomeDAO.getHotIssueList()");

		return idList;
	}

	/**
	 * Builds one NoticeVO for each notice whose page path is /cafe/ followed by the cafe URL and
	 * whose date range covers today. Each notice carries at most one NoticeLangVO, in the form's
	 * language.
	 */
	public List getCafeNoticeList(EachForm eachForm, ConnectionContext connCtxt) throws BaseException {
		if (log.isInfoEnabled())
			log.info("BEGIN::HomeDAO.getCafeNoticeList()");

		Connection		conn			= null;
		PreparedStatement	pageIdPstmt	= null;
		PreparedStatement	pstmt		= null;
		PreparedStatement	langPstmt	= null;
		ResultSet		pageIdRslt		= null;
		ResultSet			rslt			= null;
		ResultSet			langRslt		= null;
		StringBuffer		sb			= new StringBuffer();
		List				noticeList	= new ArrayList();

		String pagePatrh = "/cafe/" + eachForm.getCafeUrl();

		try {
			conn = connCtxt.getConnection();

			// ----------------------------------------------------------------------
			// NOTICE
			// ----------------------------------------------------------------------
			sb.setLength(0);
			sb.append(" SELECT N.NOTICE_ID, N.START_DATE, N.END_DATE, N.UPD_USER_ID, UP.NM_NIC ");
			sb.append(" FROM NOTICE N ");
			sb.append(" JOIN USERPASS UP ON UP.USER_ID = N.UPD_USER_ID ");
			sb.append(" WHERE N.PAGE_PATH = ? ");
			// Both sides are formatted as yyyymmdd strings, so the check works by calendar day. A
			// notice whose END_DATE is today at 00:00 still matches for the rest of the day.
			sb.append(" AND DATE_FORMAT(N.START_DATE,'%Y%m%d') <= DATE_FORMAT(" + sysDateSql + ",'%Y%m%d') ");
			sb.append(" AND DATE_FORMAT(N.END_DATE,'%Y%m%d')   >= DATE_FORMAT(" + sysDateSql + ",'%Y%m%d') ");
			sb.append(" ORDER BY N.NOTICE_ID ");
			int idx = 0;
			pstmt = conn.prepareStatement(sb.toString());
			idx++;
			pstmt.setString(idx, pagePatrh);
			rslt = pstmt.executeQuery();
			
	    	// Prepared once before the loop and rebound for each notice row, instead of being
	    	// prepared again per notice.
	    	langPstmt = conn.prepareStatement("SELECT lang_knd, title, content FROM notice_metadata WHERE notice_id=? AND lang_knd=?");

			NoticeVO	ntcVO  = null;
			NoticeLangVO	nlVO   = null;
			List		nlList = null;
			while( rslt.next() ){
				ntcVO = new NoticeVO();
				idx = 0;
				idx++;
				ntcVO.setNoticeId( rslt.getLong(idx) );
				idx++;
				ntcVO.setStartDate( rslt.getTimestamp(idx) );
				idx++;
				ntcVO.setEndDate( rslt.getTimestamp(idx) );
				idx++;
				ntcVO.setUpdUserId( rslt.getString(idx) );
				idx++;
				ntcVO.setUpdUserIdNm( rslt.getString(idx) );
				// The language is taken from the form, not from the notice row, and it drives the
				// metadata lookup below.
				ntcVO.setLangKnd(eachForm.getLangKnd());

				//--------------------------
				// 다국어 문자 가져오기
				//--------------------------
				nlList = new ArrayList();
				langPstmt.setLong( 1, ntcVO.getNoticeId());
				langPstmt.setString( 2, ntcVO.getLangKnd());
				langRslt = langPstmt.executeQuery();
				// Only the first matching row is read. A notice with no text in that language is
				// still added, with an empty language list.
				if ( langRslt.next() ) {
					nlVO = new NoticeLangVO();
					idx = 0;
					idx++;
					nlVO.setLangKnd( langRslt.getString(idx) );
					idx++;
					nlVO.setTitle( langRslt.getString(idx) );
					idx++;
					nlVO.setContent( langRslt.getString(idx) );
					nlList.add( nlVO );
				}
				ntcVO.setNoticeLangList( nlList );

				noticeList.add(ntcVO);
			}

		} catch (Exception e) {
			if (log.isErrorEnabled())
				log.error("HomeDAO.getCafeNoticeList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(langRslt);
			close(langPstmt);
			close(rslt);
			close(pstmt);
			close(pageIdRslt);
			close(pageIdPstmt);
		}

		if (log.isInfoEnabled())
			log.info("END::HomeDAO.getCafeNoticeList()");

		return noticeList;
	}

	/**
	 * Pages through open CF communities in the listed states, optionally within one category. A
	 * community only appears if it has a cmnt_lang row in the form's language.
	 */
	public List getCateCafeListForPaging(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		if (log.isDebugEnabled())
			log.debug("BEGIN::HomeDAO.getCateCafeListForPaging()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();
		List idList = new ArrayList();
		int limit 	= 0;
		int offset	= 0;
		
		try {
			conn = connCtxt.getConnection();

			limit		= homeForm.getPageSize();
			// No page defaults are applied here, so pageNo must already be at least 1; pageNo 0
			// would give offset -pageSize.
			offset		= homeForm.getPageSize()*(homeForm.getPageNo()-1);
			
			// An empty or non-matching sort is replaced on the form itself with CMNT_NM ASC, so
			// the caller can read back the order actually used.
			if (  StringUtil.isEmpty(homeForm.getSrchSort() ) || !SORT_EXPR.matcher(homeForm.getSrchSort()).matches() ){
				homeForm.setSrchSort("CMNT_NM ASC");
			}
			sb.append( " SELECT c.CMNT_ID, MMBR_TOT FROM COMMUNITY c ")
			  .append( " JOIN CMNT_LANG l ON c.cmnt_id = l.cmnt_id AND l.lang_knd=? " )
			  .append( " WHERE CMNT_TYPE='CF' AND CMNT_STATE IN ('11','13','14','15')");

			// The category filter is optional, which shifts every later placeholder by one. The
			// binding block repeats the same isEmpty test to stay aligned with the SQL.
			if (!StringUtil.isEmpty(homeForm.getCateId())){
				sb.append(" AND CATE_ID=? ");
			}
			sb.append(" AND (DOMAIN_ID=0 OR DOMAIN_ID=?)");
			sb.append(" AND OPEN_YN='Y'");
			sb.append(" ORDER BY ").append(homeForm.getSrchSort()).append(" ");
			sb.append(" LIMIT ? OFFSET  ? ");
			
			pstmt = conn.prepareStatement(sb.toString());

			int index = 1;
			pstmt.setString( index++, homeForm.getLangKnd() );
			if (!StringUtil.isEmpty(homeForm.getCateId())){
				// cateId must parse as a long; otherwise the parse throws and the method ends in
				// BaseException.
				pstmt.setLong( index++, Long.parseLong(homeForm.getCateId()) );
			}
			pstmt.setLong( index++, Long.parseLong( Enview.getUserDomain().getDomainId() ));
			pstmt.setInt( index++, limit );
			pstmt.setInt( index++, offset );

			rslt = pstmt.executeQuery();
			while (rslt.next()) {
				String cmntId = rslt.getString(1);
				idList.add(cmntId);
			}
		} catch (Exception e) {
			if (log.isErrorEnabled())
				log.error("HomeDAO.getCateCafeListForPaging()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if (log.isDebugEnabled())
			log.debug("END::HomeDAO.getCateCafeListForPaging()");

		return idList;
	}
	
	/**
	 * Pages through the user's cmnt_mmbr rows with state_flag 20 in communities with cmnt_state
	 * 11, oldest registration first. cmd maker keeps mmbr_grd X only, reg excludes X, and any
	 * other cmd keeps every grade.
	 */
	public List getMyCafeListForPaging(HomeForm homeForm, ConnectionContext connCtxt) throws BaseException {
		if (log.isInfoEnabled())
			log.info("BEGIN::HomeDAO.getMyCafeListForPaging()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();
		List cafeList = new ArrayList();

		try {
			conn = connCtxt.getConnection();

    		// Like getCateCafeListForPaging, this expects pageNo of at least 1 and a nonzero
    		// pageSize already set on the form.
    		int limit 	= homeForm.getPageSize();
    		int offset	= homeForm.getPageSize()*(homeForm.getPageNo()-1);
    		
			if ("maker".equals(homeForm.getCmd())){	//운영중인 공동체 보기
				sb.append("SELECT a.cmnt_id FROM cmnt_mmbr a");
				sb.append(" JOIN community b ON b.cmnt_id=a.cmnt_id AND b.cmnt_state='11' AND (b.domain_id=0 OR b.domain_id=?)");
				sb.append(" WHERE a.user_id=? AND a.mmbr_grd='X' AND a.state_flag='20'");
				sb.append(" ORDER BY a.reg_datim");
			} else if ("reg".equals(homeForm.getCmd())){ //가입한 공동체 보기
				sb.append("SELECT a.cmnt_id FROM cmnt_mmbr a");
				sb.append(" JOIN community b ON b.cmnt_id=a.cmnt_id AND b.cmnt_state='11' AND (b.domain_id=0 OR b.domain_id=?)");
				sb.append(" WHERE a.user_id=? AND a.mmbr_grd!='X' AND a.state_flag='20'");
				sb.append(" ORDER BY a.reg_datim");
			} else {
				sb.append("SELECT a.cmnt_id FROM cmnt_mmbr a");
				sb.append(" JOIN community b ON b.cmnt_id=a.cmnt_id AND b.cmnt_state='11' AND (b.domain_id=0 OR b.domain_id=?)");
				sb.append(" WHERE a.user_id=? AND a.state_flag='20'");
				sb.append(" ORDER BY a.reg_datim");
			}
			sb.append(" LIMIT ? OFFSET ?");
			
			// All three queries have the same four placeholders in the same order, so one binding
			// sequence serves every cmd.
			int idx = 0;
			pstmt = conn.prepareStatement(sb.toString());
			idx++;
			pstmt.setLong(idx, Long.parseLong( Enview.getUserDomain().getDomainId() ));
			idx++;
			pstmt.setString(idx, homeForm.getUserId());
			idx++;
			pstmt.setInt(idx, limit);
			idx++;
			pstmt.setInt(idx, offset);
			rslt = pstmt.executeQuery();
			while (rslt.next()) {
				String cmntId = rslt.getString(1);
				cafeList.add(cmntId);
			}
		} catch (Exception e) {
			if (log.isErrorEnabled())
				log.error("HomeDAO.getMyCafeListForPaging()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if (log.isInfoEnabled())
			log.info("END::HomeDAO.getMyCafeListForPaging()");

		return cafeList;
	}
}
