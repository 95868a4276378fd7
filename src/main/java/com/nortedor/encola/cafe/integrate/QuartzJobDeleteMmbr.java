/*
 * Scheduled job that runs the Super DAO's setDeleteMmbr in one transaction: open a connection,
 * make the call, commit. On failure it logs and rolls back without rethrowing, so the scheduler
 * never receives an error from it. The connection is always released.
 */
package com.nortedor.encola.cafe.integrate;

import com.nortedor.encola.cafe.dao.SuperDAO;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.ConnectionContextForRdbms;
import com.nortedor.enview.components.dao.DAOFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class QuartzJobDeleteMmbr extends QuartzJobBase {

    private Log log = LogFactory.getLog(getClass());    
    
    public void execute(JobExecutionContext jec) throws JobExecutionException {
        
        if (log.isInfoEnabled()) {
            log.info("BEGIN::QuartzJobDeleteMmbr.execute()");
        }
        
        ConnectionContext connCtxt = null;
        
        try {
            connCtxt = new ConnectionContextForRdbms( true );
            
            SuperDAO superDAO = (SuperDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Super");
            superDAO.setDeleteMmbr(connCtxt);
            
            connCtxt.commit();
            
        } catch (Exception e) {
            // The error is logged before the rollback, and the END message is still written after
            // a failure.
            log.error(e.getMessage(), e);
            rollback(connCtxt);
        } finally {
            release(connCtxt);
        }
        
        if (log.isInfoEnabled()) {
            log.info("END::QuartzJobDeleteMmbr.execute()");
        }
    }
}
