/*
 * Promotes cafe members by one grade in a scheduled Quartz run. For each cafe id from the super
 * DAO's full cafe list, it loads the community from the cache, then fetches that cafe's members
 * and its grade-up rules. Each member whose current grade has a rule with up kind "A" gets the
 * next grade, written through the sysop DAO. All cafes share one connection context, committed
 * once after the loop, so an exception anywhere hands it to the inherited rollback helper.
 */
package com.nortedor.encola.cafe.integrate;

import com.nortedor.encola.common.vo.CommunityVO;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.ConnectionContextForRdbms;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class QuartzJobMmbrGradeUp  extends QuartzJobBase {
	
	private Log log = LogFactory.getLog(getClass());
	
	public QuartzJobMmbrGradeUp() {}

	public void execute( JobExecutionContext context )  throws JobExecutionException {
        
        if( log.isInfoEnabled() ) log.info("BEGIN::QuartzJobMmbrGradeUp.execute()");
              
        ConnectionContext connCtxt = null;
        try {
            connCtxt = new ConnectionContextForRdbms( true );
            
            com.nortedor.encola.common.cache.CacheMngr cacheMngr = (com.nortedor.encola.common.cache.CacheMngr)com.nortedor.enview.Enview.getComponentManager().getComponent("com.nortedor.encola.common.cache.CacheMngr");
            
            com.nortedor.encola.cafe.dao.SuperDAO superDAO = (com.nortedor.encola.cafe.dao.SuperDAO)com.nortedor.enview.components.dao.DAOFactory.getInst().getDAO( "com.nortedor.encola.cafe.dao.spi.Super" );
   	   		// 전체카페 정보
            com.nortedor.encola.cafe.form.SuperForm suForm = new com.nortedor.encola.cafe.form.SuperForm();
    		suForm.setCmd("func");
    		suForm.setView("mmbr");
    		suForm.setAct("listAll");
            suForm.setLangKnd("ko");
            
            List cafeIdList = superDAO.getCafeList(suForm, connCtxt); 
            com.nortedor.encola.cafe.dao.SysopDAO sysopDAO = (com.nortedor.encola.cafe.dao.SysopDAO)com.nortedor.enview.components.dao.DAOFactory.getInst().getDAO( "com.nortedor.encola.cafe.dao.spi.Sysop" );
            		
    		// A single form is reused for every cafe and member, so fields such as the user id and
    		// grade stay set from earlier iterations until overwritten.
    		com.nortedor.encola.cafe.form.SysopForm opForm = new com.nortedor.encola.cafe.form.SysopForm();
    		List mmbrList = null;
    		List grdupList = null;
    		Map grdupMap = null;
    		
    		Iterator iter = cafeIdList.iterator();
    		while(iter.hasNext()) {
    			
    			CommunityVO cmntVO = cacheMngr.getCommunity( (String)iter.next() );
    			
    			opForm.setCmntId(cmntVO.getCmntId());
    			opForm.setCmntUrl(cmntVO.getCmntUrl());
    			opForm.setCmd("gup");
    			opForm.setAct("listAll");
    			opForm.setSrchGrd("ALL");
                mmbrList = sysopDAO.getSysopMmbrList(opForm, connCtxt);
                if( mmbrList.size() == 0 ) 
                	continue;
                
            	grdupList = sysopDAO.getCmntGrdupList(cmntVO, connCtxt);
            	// The map is rebuilt per cafe, so one cafe's rules never match another's members;
            	// a duplicate grade code keeps the last rule in the list.
            	grdupMap = new HashMap();

                for(int i=0; i < grdupList.size(); i ++) {
                	com.nortedor.encola.common.vo.CmntGrdupVO cmntGrdupVO = (com.nortedor.encola.common.vo.CmntGrdupVO)grdupList.get(i);
                	grdupMap.put( cmntGrdupVO.getGradeCd(), cmntGrdupVO );
                }
                
                com.nortedor.encola.common.vo.CmntMmbrVO mmbrVO;
                com.nortedor.encola.common.vo.CmntGrdupVO grdupVO;
				Iterator iter2 = mmbrList.iterator();
				while( iter2.hasNext() ) {
					mmbrVO = (com.nortedor.encola.common.vo.CmntMmbrVO)iter2.next();
					
					// Rules are looked up by "/" + cafe id + "/" + member grade, e.g. cafe c01 and
					// grade 3 give "/c01/3"; this only hits when a rule's grade code has that
					// form, and members without a matching rule are left unchanged.
					grdupVO = (com.nortedor.encola.common.vo.CmntGrdupVO)grdupMap.get("/" + opForm.getCmntId() + "/" + mmbrVO.getMmbrGrd());
					
					if( grdupVO != null && "A".equals(grdupVO.getUpKind()) ) {
						opForm.setUserId( mmbrVO.getUserId() );
						// The new grade is the first character of the grade plus one, so "3"
						// becomes "4"; any further characters of the grade are dropped.
						char grd = mmbrVO.getMmbrGrd().charAt(0);
						opForm.setMmbrGrd(  String.valueOf((char)(grd + 1)) );
						opForm.setUpdUserId("");
						sysopDAO.setRegMmbrChangeGrade( opForm, connCtxt );
					}
				}
				
    		}
            
    		connCtxt.commit();
        } catch( Exception e ) {
        	
        	// Any exception stops the remaining cafes and is logged, not rethrown, so Quartz never
        	// receives a JobExecutionException from this job.
        	rollback( connCtxt );
            log.error( e.getMessage(), e );
            
        } finally {
            // The context is released on both the success and the failure path.
            release( connCtxt );
        }
		
        if( log.isInfoEnabled() ) log.info("END::QuartzJobMmbrGradeUp.execute()");
    }

}
