package com.nortedor.encola.common.integrate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.CronTrigger;
import org.quartz.Trigger;
import org.quartz.listeners.SchedulerListenerSupport;

/**
 * Names each nightly job at INFO as the scheduler takes it on at start-up (job, cron, next run).
 */
public class SchedulerLogListener extends SchedulerListenerSupport {

	private Log log = LogFactory.getLog(getClass());

	public void jobScheduled(Trigger trigger) {
		String cron = trigger instanceof CronTrigger ? ((CronTrigger) trigger).getCronExpression() : "";
		log.info("Scheduled job " + trigger.getJobKey().getName() + " [" + cron + "], next run " + trigger.getNextFireTime());
	}
}
