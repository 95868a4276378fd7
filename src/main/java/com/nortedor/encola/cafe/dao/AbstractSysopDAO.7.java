package com.nortedor.encola.cafe.dao;

import com.nortedor.enboard.dao.AdminDAO;
import com.nortedor.enboard.dao.BaseDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.enboard.vo.ParamMap;
import com.nortedor.encola.cafe.form.SysopForm;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.DAOFactory;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AbstractSysopDAO extends BaseDAO implements SysopDAO {

	private Log log = LogFactory.getLog(this.getClass());
	/**
	 * Appended verbatim into the INSERT and soft-delete SQL as the current-time expression.
	 */
	protected String sysDateSql = "SYSDATE";
	
	@Override
	public void setCmntMenu(SysopForm form, ConnectionContext ctxt) throws BaseException{
		if(log.isInfoEnabled()) log.info("BEGIN::SysopDAO.setCmntMenu()");
		Connection conn = null;
		PreparedStatement selPstmt=null, insPstmt=null, updPstmt=null, updPstmt2=null, delPstmt=null
			, insLangPstmt=null, updLangPstmt=null, updBrdPstmt=null, updBrdLangPstmt=null, chkPstmt=null;
		ResultSet rslt = null;
		long nextId=0, parentMenuId=0;
		int idx=0, order=0, intLevel=0;
		
		StringBuffer sql = new StringBuffer();
		try{
			conn = ctxt.getConnection();
			
			if(ValidateUtil.isEmpty(form.getMenuDesc())) throw new BaseException("cf.error.menuMng.request.fail");
			
			String id=null, level=null, initM=null, hide=null, fold=null, type=null, cntt=null, nm=null, desc=null;
			String url=null, anon=null, readG=null, wrtG=null, replyG=null, memoG=null; 
			
			selPstmt = conn.prepareStatement("SELECT board_id FROM cmnt_menu WHERE menu_id=?");
			chkPstmt = conn.prepareStatement("SELECT menu_id FROM cmnt_menu WHERE menu_id=? AND cmnt_id=?");
			
			insPstmt = conn.prepareStatement(
					new StringBuilder("INSERT INTO cmnt_menu ")
					.append("SELECT ?,?,?,?,?,?,?,?,?,?,?,'N','',").append(sysDateSql).append(" FROM DUAL")
					.toString());
			insLangPstmt = conn.prepareStatement(
					"INSERT INTO cmnt_menu_lang SELECT ?,?,?,? FROM DUAL");
			updPstmt = conn.prepareStatement(
					"UPDATE cmnt_menu SET menu_level=?, parent_id=?, " +
					"menu_order=?, func_yns=?, menu_type=?, cntt_type=?, cntt_url=?" +
					" WHERE menu_id=?");
			updLangPstmt = conn.prepareStatement(
					"UPDATE cmnt_menu_lang " +
					"SET menu_nm=?, menu_desc=? WHERE menu_id=? AND lang_knd=?");
			
			sql.setLength(0);
			// Replaces only the fifth character of board.func_yns with the bound value, so
			// "YYYYNYY" with "Y" becomes "YYYYYYY". The board is found through its cmnt_menu row,
			// so that row must already hold board_id.
			sql.append("UPDATE board SET func_yns=SUBSTR(func_yns,1,4)||?||SUBSTR(func_yns,6)");
			sql.append(" WHERE board_id=(SELECT board_id FROM cmnt_menu WHERE menu_id=?)");
			updBrdPstmt = conn.prepareStatement(sql.toString());
			
			sql.setLength(0);
			sql.append("UPDATE board_lang SET board_nm=?, board_ttl=?");
			sql.append(" WHERE board_id=(SELECT board_id FROM cmnt_menu WHERE menu_id=?)");
			sql.append(" AND lang_knd=?");
			updBrdLangPstmt = conn.prepareStatement(sql.toString());
			
			String menuIdsInStr="";
			// Rows are split on [[SEP]] and columns on [[sep]]. Java split drops trailing empty
			// strings, so a trailing [[SEP]] adds no row.
			String[] arrayOuter = form.getMenuDesc().split("\\[\\[SEP\\]\\]");
			for(String tokenOuter : arrayOuter){								//메뉴(열)단위
				// One empty row, such as two adjacent [[SEP]], rejects the whole request.
				if(ValidateUtil.isEmpty(tokenOuter)) throw new BaseException("cf.error.menuMng.request.fail");
				// With the limit of 15, any further [[sep]] stays inside memoG. A row with fewer
				// than 15 columns fails on indexing and is reported as mm.error.sql.problem.
				String[] arrayInner = tokenOuter.split("\\[\\[sep\\]\\]" ,15);	//메뉴에대한 칼럼단위
				id=arrayInner[0]; level=arrayInner[1]; initM=arrayInner[2]; hide=arrayInner[3]; fold=arrayInner[4]; 
				type=arrayInner[5]; cntt=arrayInner[6]; nm=arrayInner[7]; desc=arrayInner[8]; 
				url=arrayInner[9]; anon=arrayInner[10]; readG=arrayInner[11]; wrtG=arrayInner[12]; replyG=arrayInner[13]; memoG=arrayInner[14]; 
				
				// An id starting with "N" marks a new menu. Any other id must parse as a long, or
				// the request fails as mm.error.sql.problem.
				if(id.startsWith("N")){
					nextId = getNextKey("CMNT_MENU");
					menuIdsInStr += "," + String.valueOf(nextId);
					intLevel = Integer.parseInt(level);
					
					// 그룹은 자신이 부모가 되고, 메뉴(M)는 직전 그룹을 부모로 유지한다.
					if("G".equals(type)){
						parentMenuId = nextId;
					}else if(!"M".equals(type)){
						parentMenuId = 0;
					}

					idx=0;
					insPstmt.setLong(++idx, nextId);
					insPstmt.setString(++idx, form.getCmntId());
					insPstmt.setString(++idx, "M");
					insPstmt.setInt(++idx, intLevel); //menu_level
					insPstmt.setLong(++idx, "G".equals(type) ? 0 : parentMenuId); //parent_id (group일경우는 무조건 0(최상위))
					// The order counter is shared by new and existing rows, so menu_order is the
					// row's position in the request, starting at 1.
					insPstmt.setInt(++idx, ++order); //menu_order
					// func_yns is the three flags in order initM, hide, fold.
					insPstmt.setString(++idx, new StringBuilder(initM).append(hide).append(fold).toString());
					insPstmt.setString(++idx, type);
					insPstmt.setString(++idx, ValidateUtil.isEmpty(cntt) ? "00" : cntt);//cntt_type
					// The board id is cmntId + "S" + menuId, for example "C01" and 57 give
					// "C01S57". Line 146 builds the same string for the created board, so both
					// must match.
					if("M".equals(type) && (cntt.startsWith("1") || cntt.startsWith("9")))insPstmt.setString(++idx, new StringBuilder(String.valueOf(form.getCmntId())).append("S").append(String.valueOf(nextId)).toString());
					else insPstmt.setString(++idx,"");
					if("M".equals(type) && (cntt.startsWith("2") || cntt.startsWith("8"))) insPstmt.setString(++idx, url);
					else insPstmt.setString(++idx,"");
					insPstmt.executeUpdate();
					
					idx=0;
					insLangPstmt.setLong(++idx, nextId);
					insLangPstmt.setString(++idx, form.getLangKnd());
					insLangPstmt.setString(++idx, nm);
					insLangPstmt.setString(++idx, desc);
					insLangPstmt.executeUpdate();
					
					if("M".equals(type) && cntt.startsWith("1")){
						AdminDAO adminDAO = (AdminDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");
						String pstId = new StringBuilder(String.valueOf(form.getCmntId())).append("BASE").toString();
						long cateId = adminDAO.getCatebaseId(pstId, ctxt);
						
						//보드생성시 설정치 
						ParamMap boParamMap = new ParamMap();
						boParamMap.putString("cateId",String.valueOf(cateId));
						boParamMap.putString("langKnd",form.getLangKnd());
						boParamMap.putString("uploadPath", form.getUploadPath());
						boParamMap.putString("boardSys", "CF");
						boParamMap.putString("updUserId", form.getUpdUserId());
						
						boParamMap.putString("gradeFix", form.getCmntId());
						
						HomeDAO homeDAO = (HomeDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Home");
						String cafeUseType = homeDAO.getCafeUseType(form.getCmntId(), ctxt);
						// The template board id is "CAFE.BASE[.useType].<suffix>". Content types
						// other than 10 to 14 leave refBoardId unset.
						if(ValidateUtil.isEmpty(cafeUseType)){ cafeUseType = "CAFE.BASE"; }
						else cafeUseType = "CAFE.BASE." + cafeUseType;
						if("10".equals(cntt)){ //일반게시판
							boParamMap.putString("refBoardId", new StringBuilder(cafeUseType).append(".NORM").toString());
						}else if("11".equals(cntt)){ //익명게시판
							boParamMap.putString("refBoardId", new StringBuilder(cafeUseType).append(".ANON").toString());
						}else if("12".equals(cntt)){ //QnA게시판
							boParamMap.putString("refBoardId", new StringBuilder(cafeUseType).append(".QNA").toString());
						}else if("13".equals(cntt)){ //사진첩게시판
							boParamMap.putString("refBoardId", new StringBuilder(cafeUseType).append(".PHO").toString());
						}else if("14".equals(cntt)){
							boParamMap.putString("refBoardId", new StringBuilder(cafeUseType).append(".ONE").toString());
						}
						
						boParamMap.putString("boardId", new StringBuilder(String.valueOf(form.getCmntId())).append("S").append(String.valueOf(nextId)).toString());
						boParamMap.putString("boardNm",nm);
						boParamMap.putString("boardTtl",desc);
		    			adminDAO.boardCreate(boParamMap, ctxt);
						
		    			//익명 게시판일 경우 게시판 기능값(func_yns)에 반영
		    			if("Y".equals(anon)){
		    				idx=0;
		    				updBrdPstmt.setString(++idx, anon);
		    				updBrdPstmt.setLong(++idx, nextId);
		    				updBrdPstmt.executeUpdate();
		    			}
		    			
		    			// form.boardId collects "I<boardId>;" for each created board and
		    			// "U<boardId>;" for each updated one, for example "IC01S57;UC01S12;".
		    			form.setBoardId(new StringBuilder(form.getBoardId() == null ? "" : form.getBoardId()).append("I").append(boParamMap.getString("boardId")).append(";").toString());
		    			SecurityDAO sDAO = (SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
		    			//게시판권한 업데이트
		    			sDAO.updCafeBoardActionMask(nextId, 16, readG, ctxt);
		    			sDAO.updCafeBoardActionMask(nextId, 32, wrtG, ctxt);
		    			sDAO.updCafeBoardActionMask(nextId, 64, replyG, ctxt);
		    			sDAO.updCafeBoardActionMask(nextId, 256, memoG, ctxt);
					}
					
					if("M".equals(type) && cntt.startsWith("2")){
						//연결게시판 업데이트
						SecurityDAO sDAO = (SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
						ParamMap boParamMap = new ParamMap();
						boParamMap.putString("gradeFix", form.getCmntId());
						boParamMap.putString("menuId", String.valueOf(nextId));
						boParamMap.putString("menuNm", nm);
						sDAO.setPmsnCafeLinkMenu(boParamMap, ctxt);
						//연결게시판메뉴 권한 업데이트
						sDAO.updCafeLinkMenuActionMask(nextId,1,readG,ctxt);
						sDAO.updCafeLinkMenuActionMask(nextId,2,wrtG,ctxt);
						sDAO.updCafeLinkMenuActionMask(nextId,4,replyG,ctxt);
						sDAO.updCafeLinkMenuActionMask(nextId,8,memoG,ctxt);
					}
					
				}else{
					nextId = Long.parseLong(id);
					// Checks the menu belongs to this community before any update. Ids from
					// another community stop the whole request with cf.error.not.exist.menuId.
					chkPstmt.setLong(1, nextId);
					chkPstmt.setString(2, form.getCmntId());
					rslt = chkPstmt.executeQuery();
					boolean inCmnt = rslt.next();
					rslt.close();
					if(!inCmnt) throw new BaseException("cf.error.not.exist.menuId");
					menuIdsInStr += ","+id;
					intLevel = Integer.parseInt(level);
					
					// 그룹은 자신이 부모가 되고, 메뉴(M)는 직전 그룹을 부모로 유지한다.
					if("G".equals(type)){
						parentMenuId = nextId;
					}else if(!"M".equals(type)){
						parentMenuId = 0;
					}
					
					idx=0;
					updPstmt.setInt(++idx, intLevel); //menu_level
					updPstmt.setLong(++idx, "G".equals(type) ? 0 : parentMenuId); //parent_id (group일경우는 무조건 0(최상위))
					updPstmt.setInt(++idx, ++order); //menu_order
					updPstmt.setString(++idx, new StringBuilder(initM).append(hide).append(fold).toString());
					updPstmt.setString(++idx, type);
					updPstmt.setString(++idx, ValidateUtil.isEmpty(cntt) ? "00" : cntt);//cntt_type
					if("M".equals(type) && (cntt.startsWith("2") || cntt.startsWith("8"))) updPstmt.setString(++idx, url);
					else updPstmt.setString(++idx,"");
					updPstmt.setLong(++idx,nextId);
					updPstmt.executeUpdate();
					
					// Closes the statement from the previous row before preparing a new one, so
					// only one stays open.
					close(updPstmt2);
					// The inner select on cmnt_menu is wrapped in the derived table tmp because
					// MySQL rejects a plain subquery on the table being updated.
					updPstmt2 = conn.prepareStatement(
							new StringBuilder("UPDATE cmnt_menu ")
							.append("SET func_yns=?")
							.append(" WHERE menu_kind = 'T'")
							.append(" AND board_id = (SELECT board_id FROM (SELECT board_id FROM cmnt_menu b where b.menu_id=?) tmp )")
							.toString());
					// Kind 'T' rows on the same board get func_yns "N" + hide + "N", so hide "Y"
					// gives "NYN".
					updPstmt2.setString(1, new StringBuilder("N").append(hide).append("N").toString());
					updPstmt2.setLong(2, nextId);
					updPstmt2.executeUpdate();
					
					idx=0;
					updLangPstmt.setString(++idx, nm);
					updLangPstmt.setString(++idx, desc);
					updLangPstmt.setLong(++idx, nextId);
					updLangPstmt.setString(++idx, form.getLangKnd());
					updLangPstmt.executeUpdate();
					
					if("M".equals(type) && (cntt.startsWith("1") || cntt.startsWith("9"))){
						idx=0;
						updBrdPstmt.setString(++idx, anon);
						updBrdPstmt.setLong(++idx, nextId);
						updBrdPstmt.executeUpdate();
						
						idx=0;
						updBrdLangPstmt.setString(++idx, nm);
						updBrdLangPstmt.setString(++idx, desc);
						updBrdLangPstmt.setLong(++idx, nextId);
						updBrdLangPstmt.setString(++idx, form.getLangKnd());
						updBrdLangPstmt.executeUpdate();
						
						selPstmt.setLong(1, nextId);
						rslt = selPstmt.executeQuery();
						String boardId = null;
						// Without a board_id row the board settings cannot be applied.
						if(rslt.next()){ //게시판정보가 없다면 설정을 할 수 없다.
							boardId = rslt.getString(1);
						}else{
							throw new BaseException("cf.error.not.exist.menuId");
						}
						rslt.close();
						if(ValidateUtil.isEmpty(boardId))throw new BaseException("eb.error.not.exist.boardId");
						
						form.setBoardId(new StringBuilder(form.getBoardId() == null ? "" : form.getBoardId()).append("U").append(boardId).append(";").toString());
						SecurityDAO sDAO = (SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
						//게시판권한 업데이트
		    			sDAO.updCafeBoardActionMask(Long.parseLong(id), 16, readG, ctxt);
		    			sDAO.updCafeBoardActionMask(Long.parseLong(id), 32, wrtG, ctxt);
		    			sDAO.updCafeBoardActionMask(Long.parseLong(id), 64, replyG, ctxt);
		    			sDAO.updCafeBoardActionMask(Long.parseLong(id), 256, memoG, ctxt);
					}
					if("M".equals(type) && (cntt.startsWith("2") || cntt.startsWith("8"))){
						SecurityDAO sDAO = (SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
						//연결게시판메뉴 권한 업데이트
						sDAO.updCafeLinkMenuActionMask(Long.parseLong(id),1,readG,ctxt);
						sDAO.updCafeLinkMenuActionMask(Long.parseLong(id),2,wrtG,ctxt);
						sDAO.updCafeLinkMenuActionMask(Long.parseLong(id),4,replyG,ctxt);
						sDAO.updCafeLinkMenuActionMask(Long.parseLong(id),8,memoG,ctxt);
					}
				}
			}
			updPstmt.close();
			if(updPstmt2 != null) updPstmt2.close();
			
			// Drops the leading comma. If menuDesc held only separators, the list is empty,
			// substring throws, and the request fails as mm.error.sql.problem.
			menuIdsInStr = menuIdsInStr.substring(1);
			//menu_lang테이블 삭제
			sql.setLength(0);
			// Language rows go first because their subquery reads cmnt_menu. Rows missing from the
			// submitted list are removed, except kind 'T' rows and M menus whose content type
			// starts with 1, 8 or 9.
			sql.append("DELETE FROM cmnt_menu_lang WHERE menu_id IN");
			sql.append(" ( SELECT menu_id FROM cmnt_menu");
			sql.append(new StringBuilder(" WHERE cmnt_id=? AND menu_id NOT IN (").append(menuIdsInStr).append(")").toString());
			sql.append(" AND menu_kind != 'T'"); //게시판 첫화면 삭제하지 않는다.
			sql.append(" AND (menu_type != 'M' OR (menu_type='M' AND SUBSTR(cntt_type,1,1) NOT IN ('1','8','9')))");
			sql.append(" )");
			delPstmt = conn.prepareStatement(sql.toString());
			delPstmt.setString(1, form.getCmntId());
			delPstmt.executeUpdate();
			delPstmt.close();
			
			//menu테이블 삭제
			sql.setLength(0);
			sql.append("DELETE FROM cmnt_menu");
			sql.append(new StringBuilder(" WHERE cmnt_id=? AND menu_id NOT IN (").append(menuIdsInStr).append(")").toString());
			sql.append(" AND menu_kind != 'T'"); //게시판 첫화면 삭제하지 않는다.
			sql.append(" AND (menu_type != 'M' OR (menu_type='M' AND SUBSTR(cntt_type,1,1) NOT IN ('1','8','9')))");
			delPstmt = conn.prepareStatement(sql.toString());
			delPstmt.setString(1, form.getCmntId());
			delPstmt.executeUpdate();
			
			//게시판정보(논리삭제)
			sql.setLength(0);
			// Board menus (content type starting with '1') left out of the list are flagged as
			// deleted instead of removed. del_flag='N' keeps an earlier delete user and time.
			sql.append("UPDATE cmnt_menu SET del_flag='Y', del_user_id=?, ")
				.append("del_datim=").append(sysDateSql);
			sql.append(new StringBuilder(" WHERE cmnt_id = ? AND menu_id NOT IN (").append(menuIdsInStr).append(")").toString());
			sql.append(" AND menu_kind='M' AND menu_type='M' AND SUBSTR(cntt_type,1,1)='1'");
			sql.append(" AND del_flag='N'");
			updPstmt = conn.prepareStatement(sql.toString());
			updPstmt.setString(1, form.getUpdUserId());
			updPstmt.setString(2, form.getCmntId());
			updPstmt.executeUpdate();
			
		}catch(BaseException be){
			if(log.isErrorEnabled()) log.error("SysopDAO.setCmntMenu()",be);
			throw be;
		}
		catch(Exception e){
			if(log.isErrorEnabled()) log.error("SysopDAO.setCmntMenu()",e);
			throw new BaseException("mm.error.sql.problem");
		}
		finally{
			close(rslt);
			close(selPstmt);
			close(insPstmt);
			close(updPstmt);
			close(updPstmt2);
			close(delPstmt);
			close(insLangPstmt);
			close(updLangPstmt);
			close(updBrdPstmt);
			close(updBrdLangPstmt);
			close(chkPstmt);
		}
		if(log.isInfoEnabled()) log.info("END::SysopDAO.setCmntMenu()");
	}
	
	@Override
	public String getGradeNm(String gradeCd, ConnectionContext ctxt) throws BaseException{
		if(log.isInfoEnabled()) log.info("BEGIN::SysopDAO.getGradeNm()");
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet rslt=null;
		String gradeNm=null;
		
		try{
			conn = ctxt.getConnection();
			pstmt=conn.prepareStatement(
					"SELECT principal_name FROM security_principal WHERE principal_type='g' AND short_path=?");
			pstmt.setString(1, gradeCd);
			rslt=pstmt.executeQuery();
			if(rslt.next()){
				gradeNm = rslt.getString(1);
			}
		}catch(Exception e){
			if(log.isErrorEnabled()) log.error("SysopDAO.getGradeNm()",e);
			throw new BaseException("mm.error.sql.problem");
		}
		finally{
			close(rslt);
			close(pstmt);
		}
		if(log.isInfoEnabled()) log.info("END::SysopDAO.getGradeNm()");
		
		return gradeNm;
	}
}
