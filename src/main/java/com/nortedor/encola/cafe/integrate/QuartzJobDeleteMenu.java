/*
 * Scheduled job that deletes menus queued for removal. It first fetches the menu ids with cmd
 * all2Delete and commits, then deletes each id with cmd del under its own commit, so one bad menu
 * neither undoes nor stops the rest. The upload path is set on the shared form before both DAO
 * calls. Errors are logged and never thrown to the scheduler, and the connection is released in
 * finally.
 */
package com.nortedor.encola.cafe.integrate;

import com.nortedor.enboard.util.Constants;
import com.nortedor.encola.cafe.dao.SuperDAO;
import com.nortedor.encola.cafe.form.SysopForm;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.ConnectionContextForRdbms;
import com.nortedor.enview.components.dao.DAOFactory;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class QuartzJobDeleteMenu extends QuartzJobBase {

    private Log log = LogFactory.getLog(getClass());    
    
    public void execute(JobExecutionContext context)
            throws JobExecutionException {
        
        if (log.isInfoEnabled()) {
            log.info("BEGIN::QuartzJobDeleteMenu.execute()");
        }
        
        ConnectionContext connCtxt = null;
        List delList = null;
        
        try {
            connCtxt = new ConnectionContextForRdbms( true );
            SuperDAO superDAO = (SuperDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Super");
            SysopForm opForm = new SysopForm();

            String upload = Constants.getUploadPath();
            opForm.setUploadPath(upload);

            // If fetching the list fails, the job rolls back and returns early. Finally still
            // releases the connection, but the END log is skipped.
            try {
            	opForm.setCmd("all2Delete");
                delList = superDAO.getDeleteMenuList(opForm, connCtxt);
                connCtxt.commit();
            } catch (Exception e) {
            	rollback(connCtxt);
                log.error(e.getMessage(), e);
                return;
            }
            
            // When there is nothing to delete, a distinct END message is logged and the job
            // returns before the loop.
            if (delList.size() == 0) {
                if (log.isInfoEnabled()) {
                	log.info("END::QuartzJobDeleteMenu.execute()::Menu to delete is not exist.");
                }
                return;
            }
            
    		Iterator it = delList.iterator(); 
            
    		while(it.hasNext()) {
    			// Ids arrive as strings and are parsed as ints inside the per-item try. For the
    			// ids 12, x, 15, menus 12 and 15 are deleted and committed, while the parse error
    			// for x is logged and rolled back.
    			String menuId = (String)it.next();
                try {
                	opForm.setCmd("del");
                	opForm.setMenuId(Integer.parseInt(menuId));
                	superDAO.setDeleteMenu(opForm, connCtxt);
                    connCtxt.commit();
                } catch (Exception e) {
                	rollback(connCtxt);
                    log.error(e.getMessage(), e);
                }
    		}

        } catch (Exception e) {
        	// Reached only by failures outside the two inner tries, such as creating the
        	// connection or getting the DAO. Nothing is rolled back here.
        	log.error(e.getMessage(), e);
        } finally {
            release(connCtxt);
        }
        
        if (log.isInfoEnabled()) {
        	log.info("END::QuartzJobDeleteMenu.execute()");
        }
    }
}
