package com.nortedor.encola.cafe.dao;

import com.nortedor.enboard.dao.BaseDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.encola.cafe.form.SysopForm;
import com.nortedor.encola.common.vo.CmntGrdupVO;
import com.nortedor.encola.common.vo.CommunityVO;
import com.nortedor.enview.Enview;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.DAOFactory;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DAO for a community's member grades (group principals) and their upgrade rules (cmnt_grdup). The
 * SQL uses FROM DUAL and the sysDateSql expression.
 */
public class AbstractSysopDAO extends BaseDAO implements SysopDAO 
{
	private Log log = LogFactory.getLog(getClass());
	
	/**
	 * 현재 일시를 나타내는 SQL 표현식
	 */
	protected String	sysDateSql = "SYSDATE";
			
	
	
	/**
	 * 회원 그레이드 정보를 조회하여 반환한다.
	 * @param cmntVO CommunityVO
	 * @param connCtxt ConnectionContext
	 * @return List<CmntGrdupVO> 회원그레이드 정보 저장 객체
	 * @throws BaseException
	 */
	@Override
	public List getCmntGradeList(CommunityVO cmntVO, ConnectionContext connCtxt) throws BaseException 
	{
		if(log.isInfoEnabled())
			log.info("BEGIN::SysopDAO.getCmntGradeList()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();
		CmntGrdupVO gradeVO = null;
		List gradeList = new ArrayList();
		int idx = 0;
		
		try {
			conn = connCtxt.getConnection();
			
			sb.append(" SELECT short_path, principal_name ");
			sb.append(" FROM security_principal ");
			sb.append(" WHERE principal_type='g' AND short_path LIKE ? ");
			sb.append(" ORDER BY short_path ");

			pstmt = conn.prepareStatement(sb.toString());

			//----------------------------------------------------------------------
			// 1.커뮤니티 아이디로 그레이드 정보를 가져온다.
			//----------------------------------------------------------------------
			idx = 0;
			// The pattern matches the grade paths under this community; community "abc" gives
			// "/abc/%", which matches "/abc/g1".
			pstmt.setString(++idx, "/"+cmntVO.getCmntId()+"/%");

			rslt = pstmt.executeQuery(); 
			
			while(rslt.next())
			{		
				// Every grade is built with the community's grade icon.
				gradeVO = new CmntGrdupVO(cmntVO.getMmbrGrdIcon());
				
				idx = 0;
		        gradeVO.setGradeCd(rslt.getString(++idx));
		        gradeVO.setGradeNm(rslt.getString(++idx));
		            
		        gradeList.add(gradeVO);
			}
			
		} catch (Exception e) { 
			if (log.isErrorEnabled()) log.error("SysopDAO.getCmntGradeList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
				
		if(log.isInfoEnabled())
			log.info("END::SysopDAO.getCmntGradeList()");
		return gradeList;			
	}	
	
	
	/**
	 * 회원그레이드 설정 정보를 조회하여 반환한다.
	 * @param cmntVO CommunityVO
	 * @param connCtxt ConnectionContext
	 * @return List<CmntGrdupVO> 회원그레이드 설정 정보 저장 객체
	 * @throws BaseException
	 */
	@Override
	public List getCmntGrdupList(CommunityVO cmntVO, ConnectionContext connCtxt) throws BaseException 
	{
		if(log.isInfoEnabled())
			log.info("BEGIN::SysopDAO.getCmntGrdupList()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();
		CmntGrdupVO grdupVO = null;
		CmntGrdupVO lastGrdupVO = null;
		List grdupList = new ArrayList();
		int idx = 0;
		
		try {
			conn = connCtxt.getConnection();
			
			sb.append("SELECT a.grade_cd, b.principal_name, a.up_kind, a.bltn_cnt, a.memo_cnt, a.visit_cnt");
			// This is an inner join, so a cmnt_grdup row is omitted when no group principal has
			// the same short_path.
			sb.append(" FROM cmnt_grdup a JOIN security_principal b ON b.principal_type='g' AND b.short_path=a.grade_cd");
			sb.append(" WHERE a.grade_cd LIKE ?");
			sb.append(" ORDER BY a.grade_cd");

			pstmt = conn.prepareStatement(sb.toString());

			//----------------------------------------------------------------------
			// 1.커뮤니티 아이디로 그레이드 업그레이드 정보를 가져온다.
			//----------------------------------------------------------------------
			idx = 0;
			pstmt.setString(++idx, "/"+cmntVO.getCmntId()+"/%");

			rslt = pstmt.executeQuery(); 
			
			while(rslt.next())
			{		
				grdupVO = new CmntGrdupVO(cmntVO.getMmbrGrdIcon());
				
				idx = 0;
		        grdupVO.setGradeCd(rslt.getString(++idx));
		        grdupVO.setGradeNm(rslt.getString(++idx));
		        grdupVO.setUpKind(rslt.getString(++idx));
		        grdupVO.setBltnCnt(rslt.getInt(++idx));
		        grdupVO.setMemoCnt(rslt.getInt(++idx));
		        grdupVO.setVisitCnt(rslt.getInt(++idx));	
		        
		        // Links each grade to the one after it in grade_cd string order, so the last grade
		        // has no next. String order sorts "/abc/10" before "/abc/2".
		        if(lastGrdupVO!=null) lastGrdupVO.setNextGrdupVO(grdupVO);
		        		        
		        lastGrdupVO = grdupVO;
		        grdupList.add(grdupVO);
			}
			
		} catch (Exception e) { 
			if (log.isErrorEnabled()) log.error("SysopDAO.getCmntGrdupList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);			
		}
				
		if(log.isInfoEnabled())
			log.info("END::SysopDAO.getCmntGrdupList()");
		return grdupList;			
	}	
	

	
	
	
	/**
	 * 회원그레이드 정보를 설정(수정)한다. (그레이드 복수정보 일괄 수정'upd', 삭제'del')
	 * @param opForm SysopForm
	 * @param connCtxt ConnectionContext
	 * @throws BaseException
	 */
	@Override
	public void setCmntGrade(SysopForm opForm, ConnectionContext connCtxt) throws BaseException 
	{
		if(log.isInfoEnabled())
			log.info("BEGIN::SysopDAO.setCmntGrade()");

		Connection conn = null;
		PreparedStatement selPstmt = null;
		PreparedStatement updPstmt = null;
		PreparedStatement insPstmt = null;
		PreparedStatement insPmsnPstmt = null;
		PreparedStatement selBrdPstmt = null;		
		PreparedStatement delPstmt = null;
		PreparedStatement delPmsnPstmt = null;
		ResultSet rslt = null;
		ResultSet brdRslt = null;
		int idx = 0;
		StringBuffer sb = new StringBuffer();
		
		try {
			conn = connCtxt.getConnection();
			
			
			selPstmt = conn.prepareStatement("SELECT COUNT(principal_id) FROM security_principal WHERE principal_type='g' AND short_path=?");

			sb.setLength(0);
			sb.append("INSERT INTO security_principal");
			sb.append(" ( principal_id, domain_id, parent_id, principal_type, classname, is_mapping_only, is_enabled, principal_order");
			sb.append(", short_path, full_path, principal_name, theme, site_name, default_page, auth_method, principal_desc, principal_info01, principal_info02, principal_info03, creation_date, modified_date )");
			// The eight placeholders are, in order: principal_id, domain_id, parent_id,
			// short_path, full_path, principal_name, principal_desc and principal_info01. Every
			// other column is a literal.
			sb.append("SELECT ?,?,?,'g','com.nortedor.enview.security.internalGradePrincipalImpl',0,1,0,?,?,?,'','','',0,?,?,'','',");
			// sysDateSql is protected, so a subclass can substitute another current-time
			// expression for both date columns.
			sb.append(sysDateSql).append(",").append(sysDateSql);
			sb.append(" FROM DUAL");
			insPstmt = conn.prepareStatement(sb.toString());
			
			// res_type 5 and is_allow 1 here match the res_type=5 filter in the delete statement
			// below.
			insPmsnPstmt = conn.prepareStatement("INSERT INTO security_permission (permission_id, principal_id, domain_id, title, res_url, res_type, action_mask, is_allow, creation_date, modified_date) SELECT ?, ?,?,?,?,5,?,1," + sysDateSql + "," + sysDateSql + " FROM DUAL");
			selBrdPstmt = conn.prepareStatement("SELECT board_id, board_nm FROM board_lang WHERE board_id LIKE ?");
			
			updPstmt = conn.prepareStatement("UPDATE security_principal SET principal_name=? WHERE principal_type='g' AND short_path=?");

			delPmsnPstmt = conn.prepareStatement("DELETE FROM security_permission WHERE res_type=5 AND principal_id=(SELECT principal_id FROM security_principal WHERE principal_type='g' AND short_path=?)");			
			delPstmt = conn.prepareStatement("DELETE FROM security_principal WHERE principal_type='g' AND short_path=?");
						

			// An empty gradeNm leaves all grades unchanged.
			if(!ValidateUtil.isEmpty(opForm.getGradeNm())) {
				com.nortedor.enboard.dao.SecurityDAO secDAO = (com.nortedor.enboard.dao.SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Security");
				// Every grade inserted below gets this id as its parent_id.
				long topGradeId = secDAO.getTopGradeId("CF", connCtxt);
				
				// Each comma-separated entry has the form shortGrd:command:gradeNm, for example
				// "g1:upd:Member,g2:del:x". StringTokenizer drops empty tokens, so "a,,b" yields
				// two entries and a trailing ":" yields no part.
				StringTokenizer stnzOuter = new StringTokenizer(opForm.getGradeNm(), ",");
				
				// Entries are applied in order, so a bad entry throws after earlier entries have
				// already been written. This method never commits and never closes the connection;
				// it closes only its own statements and result sets.
				while(stnzOuter.hasMoreTokens()) {
					String tokenOuter = stnzOuter.nextToken();	
					
					if(ValidateUtil.isEmpty(tokenOuter))
						throw new BaseException("cf.error.gradeNm.fail");
					
					StringTokenizer stnz = new StringTokenizer(tokenOuter, ":");
					// Every entry needs exactly three parts, even for "del". "g2:del:" has only
					// two parts, so it is rejected.
					if(stnz.countTokens()!=3)
						throw new BaseException("cf.error.gradeNm.fail");				
					
					String shortGrd = stnz.nextToken();
					String command = stnz.nextToken();
					String gradeNm = stnz.nextToken();	
							        
			        // The domain id must parse as a long, otherwise NumberFormatException is
			        // reported as mm.error.sql.problem.
			        long domainId = Long.parseLong(Enview.getUserDomain().getDomainId());
			        
					if(ValidateUtil.isEmpty(shortGrd) || ValidateUtil.isEmpty(command))
						throw new BaseException("cf.error.gradeNm.fail");
					
					// The stored code is "/cmntId/shortGrd", the same form the list queries match
					// with LIKE.
					String gradeCd = "/" + opForm.getCmntId() + "/" + shortGrd;
					// Commands other than "upd" and "del" are skipped without error.
					if("upd".equals(command)) {
						if(ValidateUtil.isEmpty(gradeNm))
							throw new BaseException("cf.error.gradeNm.fail");
						
						idx = 0;
						selPstmt.setString(++idx, gradeCd);		
						rslt = selPstmt.executeQuery();
						// COUNT always returns exactly one row, so this branch chooses between
						// updating an existing grade and inserting a new one.
						if(rslt.next()) {
							if(rslt.getInt(1)>0) {
								idx = 0;
								updPstmt.setString(++idx, gradeNm);
								updPstmt.setString(++idx, gradeCd);
								updPstmt.executeUpdate();
							} else {
								idx = 0;
						        // The new principal id is taken before the insert because the
						        // board permissions below reference it.
						        long prinId = getNextKey("SECURITY_PRINCIPAL");
						        
						        insPstmt.setLong(++idx, prinId);
						        insPstmt.setLong(++idx, domainId);
						        insPstmt.setLong(++idx, topGradeId);
						        insPstmt.setString(++idx, gradeCd);
						        insPstmt.setString(++idx, gradeCd);
						        insPstmt.setString(++idx, gradeNm);	
						        insPstmt.setString(++idx, "GRADE OF '" + opForm.getCmntId() + "'");
						        // 511 is stored in principal_info01 and is also used as the
						        // action_mask of the new board permissions.
						        insPstmt.setString(++idx, "511");
								insPstmt.executeUpdate();
								
								// 커뮤니티 게시판마다 새 그레이드의 권한을 등록한다.
								selBrdPstmt.setString(1, opForm.getCmntId()+"%");		
								// Each board whose id starts with the community id gets one allow
								// permission (res_type 5) for the new grade. These are the rows
								// that the "del" command removes.
								brdRslt = selBrdPstmt.executeQuery();
								while(brdRslt.next()) {
									idx = 0;
							        insPmsnPstmt.setLong(++idx, getNextKey("SECURITY_PERMISSION"));	
							        insPmsnPstmt.setLong(++idx, prinId);
							        insPmsnPstmt.setLong(++idx, domainId);
							        insPmsnPstmt.setString(++idx, brdRslt.getString("board_nm"));
							        insPmsnPstmt.setString(++idx, brdRslt.getString("board_id"));	
							        insPmsnPstmt.setInt(++idx, 511);
									insPmsnPstmt.executeUpdate();
								}
								// The same statement is reused for every new grade, so its result
								// set is closed after each use.
								brdRslt.close();
							}
						}						
					} else if("del".equals(command)) {					
						// Permissions must be deleted before the principal, because the subquery
						// finds principal_id by short_path and would match nothing once the
						// principal row is gone.
						delPmsnPstmt.setString(1, gradeCd);
						delPmsnPstmt.executeUpdate();
						
						delPstmt.setString(1, gradeCd);
						delPstmt.executeUpdate();
					}
				}
			}
			
		} catch (BaseException be) { 
			// BaseException is rethrown unchanged so the validation message key reaches the
			// caller. Any other failure becomes mm.error.sql.problem.
			if (log.isErrorEnabled()) log.error("SysopDAO.setCmntGrade()", be);
			throw be;
		} catch (Exception e) { 
			if (log.isErrorEnabled()) log.error("SysopDAO.setCmntGrade()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(brdRslt);
			close(selPstmt);
			close(updPstmt);			
			close(insPstmt);
			close(insPmsnPstmt);
			close(selBrdPstmt);
			close(delPstmt);
			close(delPmsnPstmt);
		}
				
		if(log.isInfoEnabled())
			log.info("END::SysopDAO.setCmntGrade()");	
	}	
	
	
	
	
	/**
	 * 회원그레이드별 업그레이드 정보를 설정(수정)한다. (그레이드 복수정보 일괄 수정'upd', 삭제'del')
	 * @param opForm SysopForm
	 * @param connCtxt ConnectionContext
	 * @throws BaseException
	 */
	@Override
	public void setCmntGrdup(SysopForm opForm, ConnectionContext connCtxt) throws BaseException 
	{
		if(log.isInfoEnabled())
			log.info("BEGIN::SysopDAO.setCmntGrdup()");

		Connection conn = null;
		PreparedStatement selPstmt = null;
		PreparedStatement insPstmt = null;
		PreparedStatement updPstmt = null;
		PreparedStatement delPstmt = null;
		ResultSet rslt = null;
		int idx = 0;
		
		try {
			conn = connCtxt.getConnection();
			
			selPstmt = conn.prepareStatement("SELECT COUNT(grade_cd) FROM cmnt_grdup WHERE grade_cd=?");
			// There is no column list, so the values rely on the table's column order being
			// grade_cd, up_kind, bltn_cnt, memo_cnt, visit_cnt.
			insPstmt = conn.prepareStatement("INSERT INTO cmnt_grdup SELECT ?,?,?,?,? FROM DUAL");
			updPstmt = conn.prepareStatement("UPDATE cmnt_grdup SET up_kind=?, bltn_cnt=?, memo_cnt=?, visit_cnt=? WHERE grade_cd=?");
			delPstmt = conn.prepareStatement("DELETE FROM cmnt_grdup WHERE grade_cd=?");

			// An empty gradeCd leaves all upgrade rules unchanged.
			if(!ValidateUtil.isEmpty(opForm.getGradeCd())) {
				StringTokenizer stnzOuter = new StringTokenizer(opForm.getGradeCd(), ",");
				
				while(stnzOuter.hasMoreTokens()) {
					String tokenOuter = stnzOuter.nextToken();	
					
					if(ValidateUtil.isEmpty(tokenOuter))
						throw new BaseException("cf.error.grdup.request.fail");
					
					StringTokenizer stnz = new StringTokenizer(tokenOuter, ":");
					// Every entry needs six parts,
					// shortGrd:command:bltnCnt:memoCnt:visitCnt:upKind, even for "del". A
					// non-numeric count makes Integer.parseInt throw, which is reported as
					// mm.error.sql.problem.
					if(stnz.countTokens()!=6)
						throw new BaseException("cf.error.grdup.request.fail");				
					
					String shortGrd = stnz.nextToken();
					String command = stnz.nextToken();
					String bltnCnt = stnz.nextToken();	
					String memoCnt = stnz.nextToken();
					String visitCnt = stnz.nextToken();
					String upKind = stnz.nextToken();
					
					if(ValidateUtil.isEmpty(shortGrd) || ValidateUtil.isEmpty(command))
						throw new BaseException("cf.error.grdup.request.fail");
					
					String gradeCd = "/" + opForm.getCmntId() + "/" + shortGrd;
					// "upd" needs all four values. It updates the row when one exists for gradeCd
					// and otherwise inserts one.
					if("upd".equals(command)) {
						if(ValidateUtil.isEmpty(bltnCnt) || ValidateUtil.isEmpty(memoCnt) 
								|| ValidateUtil.isEmpty(visitCnt) || ValidateUtil.isEmpty(upKind))
							throw new BaseException("cf.error.grdup.request.fail");
						
						idx = 0;
						selPstmt.setString(++idx, gradeCd);		
						rslt = selPstmt.executeQuery();
						if(rslt.next()) {
							if(rslt.getInt(1)>0) {								
								idx = 0;
								updPstmt.setString(++idx, upKind);
								updPstmt.setInt(++idx, Integer.parseInt(bltnCnt));
								updPstmt.setInt(++idx, Integer.parseInt(memoCnt));	
								updPstmt.setInt(++idx, Integer.parseInt(visitCnt));
								updPstmt.setString(++idx, gradeCd);
								updPstmt.executeUpdate();
							} else {
								idx = 0;
								insPstmt.setString(++idx, gradeCd);
								insPstmt.setString(++idx, upKind);
								insPstmt.setInt(++idx, Integer.parseInt(bltnCnt));	
								insPstmt.setInt(++idx, Integer.parseInt(memoCnt));
								insPstmt.setInt(++idx, Integer.parseInt(visitCnt));
								insPstmt.executeUpdate();
							}
						}						
					} else if("del".equals(command)) {				
						idx = 0;
						delPstmt.setString(++idx, gradeCd);
						delPstmt.executeUpdate();
					}
				}
			}
			
		} catch (BaseException be) { 
			if (log.isErrorEnabled()) log.error("SysopDAO.setCmntGrdup()", be);
			throw be;
		} catch (Exception e) { 
			if (log.isErrorEnabled()) log.error("SysopDAO.setCmntGrdup()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(selPstmt);
			close(insPstmt);			
			close(updPstmt);
			close(delPstmt);
		}
				
		if(log.isInfoEnabled())
			log.info("END::SysopDAO.setCmntGrdup()");	
	}

		
}
