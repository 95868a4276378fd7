/*
 * Base class for the scheduled cafe jobs. It gives them null-safe rollback and release, so cleanup
 * still works when opening the connection failed.
 */
package com.nortedor.encola.cafe.integrate;

import com.nortedor.enview.components.dao.ConnectionContext;

import org.quartz.Job;

public abstract class QuartzJobBase implements Job {

    protected void rollback(ConnectionContext connCtxt) {
        if (connCtxt != null) {
            connCtxt.rollback();
        }
    }
    
    protected void release(ConnectionContext connCtxt) {
        if (connCtxt != null) {
            connCtxt.release();
        }
    }
}
