/*
 * Recalculates community mileage in a single UPDATE statement. Each community row with cmnt_state
 * '11', other than CAFE.BASE, gets mile_tot set to its hit_tot plus the sum of its members'
 * mile_tot from cmnt_mmbr. The SQL null-to-zero function is chosen from the enview.db.type
 * setting. summaryCmntMileage opens its own connection context and commits on success. On any
 * exception it rolls back and logs, and in all cases it closes and releases resources through the
 * null-tolerant helper methods. afterPropertiesSet does nothing, so the bean needs no setup before
 * summaryCmntMileage is called.
 */
package com.nortedor.encola.common.integrate;

import com.nortedor.enview.Enview;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.ConnectionContextForRdbms;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

public class SchedulerSavior implements InitializingBean {

    private Log log = LogFactory.getLog(getClass());

    public void summaryCmntMileage()
    {
        if(log.isInfoEnabled()){
            log.info("BEGIN::SchedulerSavior.summaryCmntMileage()");
        }

        ConnectionContext connCtxt = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        StringBuffer sb =  new StringBuffer();
        try{
            // Commit, rollback and release all go through this context rather than through conn,
            // so the context must stay reachable in catch and finally.
            connCtxt = new ConnectionContextForRdbms(true);
            conn = connCtxt.getConnection();

            String nullCheckMmbrMileTot = "nvl(b.mile_tot, 0)";

            String dbType = Enview.getConfiguration().getString("enview.db.type");

            // Every branch reassigns the function, so the initial value above is always replaced;
            // a missing or unrecognised enview.db.type falls to the final else and uses coalesce.
            if("oracle".equals(dbType))
                nullCheckMmbrMileTot = "nvl(b.mile_tot, 0)";
            else if("tibero".equals(dbType))
                nullCheckMmbrMileTot = "nvl(b.mile_tot, 0)";
            else if("cubrid".equals(dbType))
                nullCheckMmbrMileTot = "nvl(b.mile_tot, 0)";
            else if("db2".equals(dbType))
                nullCheckMmbrMileTot = "coalesce(b.mile_tot, 0)";
            else if("mysql".equals(dbType))
                nullCheckMmbrMileTot = "coalesce(b.mile_tot, 0)";
            else if("mssql".equals(dbType))
                nullCheckMmbrMileTot = "isnull(b.mile_tot, 0)";
            else if("as400".equals(dbType))
                nullCheckMmbrMileTot = "coalesce(b.mile_tot, 0)";
            else if("sybase".equals(dbType))
                nullCheckMmbrMileTot = "nvl(b.mile_tot, 0)";
            else
                nullCheckMmbrMileTot = "coalesce(b.mile_tot, 0)";


            //mile_tot    =카페 마일리지
            //hit_tot     =카페 전체 조회수
            //SUM(b.mile_tot)=그 카페에 회원이 획득한 마일리지 전체 합계 (회원이 없으면 0)
            sb.append(" /* SchedulerSavior.updateMileTot */ ");
            // On mssql the target table is not aliased, so the correlated subquery refers to
            // community.cmnt_id instead of a.cmnt_id.
            if("mssql".equals(dbType)){
                sb.append("UPDATE community SET mile_tot=hit_tot+").append(nullCheckMmbrMileTot.replace("b.mile_tot", "( SELECT SUM(" + nullCheckMmbrMileTot + ") FROM cmnt_mmbr b WHERE b.cmnt_id=community.cmnt_id )"));
                sb.append(" WHERE cmnt_state='11' and cmnt_id != 'CAFE.BASE'");
            }
            else{
                // The replace wraps the member sum in the same null function twice: the inner call
                // turns null member values into 0, and the outer call covers SUM returning null
                // when a community has no members. For example, hit_tot 120 with members at 30,
                // null and 5 gives 155, and hit_tot 120 with no members gives 120.
                sb.append("UPDATE community a SET mile_tot=hit_tot+").append(nullCheckMmbrMileTot.replace("b.mile_tot", "( SELECT SUM(" + nullCheckMmbrMileTot + ") FROM cmnt_mmbr b WHERE b.cmnt_id=a.cmnt_id )"));
                sb.append(" WHERE a.cmnt_state='11' and a.cmnt_id != 'CAFE.BASE'");
            }


            // The SQL carries no bind parameters; every value is a literal in the string.
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.executeUpdate();

            connCtxt.commit();
        }catch(Exception e){
            // Failures are logged and not rethrown, so the caller cannot tell from this method
            // whether the update ran.
            rollback(connCtxt);
            if(log.isErrorEnabled()){
                log.error("SchedulerSavior.summaryCmntMileage()", e);
            }
        }finally{
            // The statement is closed before the context is released; each helper skips null,
            // which covers a failure before assignment.
            this.close(rs);
            this.close(pstmt);
            this.release(connCtxt);
        }

        if(log.isInfoEnabled()){
            log.info("END::SchedulerSavior.summaryCmntMileage()");
        }
    }

    /**
     * A PreparedStatement argument resolves to this overload rather than close(Statement); close
     * failures are logged, not propagated.
     */
    protected void close( PreparedStatement pstmt )
    {
        if(pstmt != null){
            try{
                pstmt.close();
            }catch(Exception e){
                log.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Unlike the other helpers, this overload discards any close exception without logging it.
     */
    public void close(Statement stmt){
        if(stmt != null){
            try{
                stmt.close();
            }catch(Exception ignore){
            }
        }
    }

    protected void close(ResultSet result){
        if(result != null){
            try{
                result.close();
            }catch(Exception e){
                log.error(e.getMessage(), e);
            }
        }
    }

    /**
     * The null check covers the case where creating the context threw before connCtxt was
     * assigned.
     */
    protected void rollback(ConnectionContext connCtxt){
        if(connCtxt != null){
            connCtxt.rollback();
        }
    }

    protected void release(ConnectionContext connCtxt){
        if(connCtxt != null){
            connCtxt.release();
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {

    }
}
