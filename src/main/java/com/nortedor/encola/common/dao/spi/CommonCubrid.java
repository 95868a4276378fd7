/*
 * Overrides the inherited community lookup with one SQL query. The query reads a single row from
 * community, joins it to the domain name in the current user's language and to an optional
 * template-image preference, and copies the columns into a CommunityVO. The connection comes from
 * the caller's ConnectionContext. The method closes its result set and statement but not the
 * connection. Any exception is logged and replaced by a BaseException keyed mm.error.sql.problem.
 */
package com.nortedor.encola.common.dao.spi;

import com.nortedor.enboard.exception.BaseException;
import com.nortedor.encola.common.dao.AbstractCommonDAO;
import com.nortedor.encola.common.vo.CommunityVO;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.security.EVSubject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommonCubrid extends AbstractCommonDAO {

	private Log log = LogFactory.getLog(getClass());
	
	@Override
	public CommunityVO getCommunity(String cmntId, ConnectionContext connCtxt) throws BaseException {
		if(log.isInfoEnabled()){log.info("BEGIN::CommonDAO.getCommunity()");}
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet result = null;
		
		// The SQL is rebuilt on every call. The language is bound to the first placeholder and the
		// community id to the second, so the bind order must follow the order of the two
		// placeholders.
		StringBuffer sb = new StringBuffer();
		
		CommunityVO cmntVO = null;
		
		try{
			conn = connCtxt.getConnection();
			
        	sb.append("/* encola.common.cubrid.getCommunity */");
        	sb.append("SELECT a.cmnt_id, a.domain_id, d.domain_nm, a.parent_cmnt_id, a.cmnt_url, a.cmnt_type, a.cmnt_state, a.open_yn, a.reg_type, a.mmbr_def_grd, a.mmbr_grd_icon, a.somo_limit_cnt,");
        	sb.append(" a.cmnt_level, a.nm_type, a.cate_id, a.maker_id, a.max_cpct, a.used_cpct, a.mile_tot, a.mmbr_tot, a.hit_tot, b.value as cmnt_img, 'encafe' skin,");
        	sb.append(" a.reg_datim, a.upd_user_id, a.upd_datim");
        	sb.append(" FROM community a");
        	// The outer join keeps communities that have no tplImg preference of deco_type CF1001;
        	// for those, cmnt_img is null.
        	sb.append(" LEFT OUTER JOIN cmnt_deco_pref b ON b.cmnt_id=a.cmnt_id AND b.deco_type='CF1001' AND b.name='tplImg'");
			// This is an inner join, so a community with no domain_lang row in the bound language
			// is not found, and the method returns null as it would for an unknown id.
			sb.append(" JOIN domain_lang d ON d.domain_id = a.domain_id AND d.lang_knd = ?");
        	sb.append(" WHERE a.cmnt_id=?");
        	pstmt = conn.prepareStatement(sb.toString());
			// When there is no logged-in user info, "ko" is bound. String.valueOf turns whatever
			// getLocale returns into text, and a null locale becomes the text "null".
			pstmt.setString(1, String.valueOf(EVSubject.getUserInfo() != null ? EVSubject.getUserInfo().getLocale() : "ko"));
			pstmt.setString(2, cmntId);
			result = pstmt.executeQuery();
			
			int idx = 0;
			// Only the first row is read. idx advances in SELECT order, so adding or reordering a
			// selected column means changing the setter sequence to match. Note that skin always
			// receives the literal 'encafe' from the query, not a stored value.
			if (result.next()){
				cmntVO = new CommunityVO();
				
				cmntVO.setCmntId(result.getString(++idx));
				cmntVO.setDomainId(result.getLong(++idx));
				cmntVO.setDomainNm(result.getString(++idx));
				cmntVO.setParentCmntId(result.getString(++idx));
				cmntVO.setCmntUrl(result.getString(++idx));
				cmntVO.setCmntType(result.getString(++idx));
				cmntVO.setCmntState(result.getString(++idx));
				cmntVO.setOpenYn(result.getString(++idx));
				cmntVO.setRegType(result.getString(++idx));
				cmntVO.setMmbrDefGrd(result.getString(++idx));
				cmntVO.setMmbrGrdIcon(result.getString(++idx));
				cmntVO.setSomoLimitCnt(result.getInt(++idx));
				cmntVO.setCmntLevel(result.getString(++idx));
				cmntVO.setNmType(result.getString(++idx));
				cmntVO.setCateId(result.getString(++idx));
				cmntVO.setMakerId(result.getString(++idx));
				cmntVO.setMaxCpct(result.getInt(++idx));
				cmntVO.setUsedCpct(result.getInt(++idx));
				cmntVO.setMileTot(result.getLong(++idx));
				cmntVO.setMmbrTot(result.getLong(++idx));
				cmntVO.setHitTot(result.getLong(++idx));
				cmntVO.setCmntImg(result.getString(++idx));
				cmntVO.setSkin(result.getString(++idx));
				cmntVO.setRegDatim(result.getTimestamp(++idx));
				cmntVO.setUpdUserId(result.getString(++idx));
				cmntVO.setUpdDatim(result.getTimestamp(++idx));
			}
		}catch(Exception e){
			// The cause is only written to the log; the thrown BaseException carries just the
			// message key. A null connCtxt also ends up here.
			log.error(e.getMessage(), e);
			BaseException lbe = new BaseException("mm.error.sql.problem");
			throw lbe;
		}finally{
			// close comes from the base class. The connection is not closed here.
			close(result);
			close(pstmt);
		}
		if(log.isInfoEnabled()){log.info("END::CommonDAO.getCommunity()");}
		return cmntVO;
	}
	
}
