/*
 * Serves the cafe super-administrator screens on PostgreSQL. It records each user's recently
 * visited cafes, counts cafe and member visits, and returns paged lists of cafe ids, cafe
 * bulletins and cafe memos. It also copies base board and mileage settings onto the matching cafe
 * copies and keeps the admin's recommended-cafe list in a gap-free order. Each method takes its
 * connection from the given ConnectionContext and closes only its own statements and result sets.
 * The list methods first run a COUNT that stores the total on the form, then run a ROW_NUMBER
 * query that returns one page. A user without the admin role is limited to their own domain
 * through a bound domain id, while admins get a join to domain_lang for the requested language.
 */
package com.nortedor.encola.cafe.dao.spi;

import com.nortedor.enboard.cache.CacheMngr;
import com.nortedor.enboard.dao.MileageDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.form.AdminBoardForm;
import com.nortedor.enboard.form.AdminMileForm;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.enboard.vo.BltnMemoVO;
import com.nortedor.enboard.vo.BoardVO;
import com.nortedor.enboard.vo.BulletinVO;
import com.nortedor.encola.cafe.dao.AbstractSuperDAO;
import com.nortedor.encola.cafe.form.SuperForm;
import com.nortedor.enview.Enview;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.DAOFactory;
import com.nortedor.enview.security.EVSubject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 카페 수퍼 관리자 DAO 구현체 (PostgreSQL)
 */
public class SuperPostgresql extends AbstractSuperDAO {

    /**
     * Logger keyed to the runtime class, so a subclass logs under its own name.
     */
    private Log logger = LogFactory.getLog(getClass());

    public SuperPostgresql() {
        // Sets the inherited current-time SQL expression to PostgreSQL's CURRENT_TIMESTAMP.
        sysDateSql = "CURRENT_TIMESTAMP";
    }

	/**
	 * Keeps a rolling recent-visit list of favor_type '30' rows per user. An existing entry gets a
	 * new access time and a new visit inserts a row. The list is then trimmed once it passes 30.
	 * Example: a user with 30 entries visits a new cafe, the insert makes 31, and the rows holding
	 * the oldest access_datim are deleted. Every row that shares that minimum timestamp is
	 * removed, not just one.
	 */
	@Override
	public void setRecentCafe(String cmntId, String userId, ConnectionContext connCtxt) throws BaseException {
		
		logger.info("BEGIN::SuperDAO.setRecentCafe()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {

			conn = connCtxt.getConnection();
			
			boolean already = false;
			
			// Only the count matters here. Any row for this user, type and cafe sends the visit
			// down the update path.
			pstmt = conn.prepareStatement("SELECT COUNT(cmnt_id) FROM cmnt_favor WHERE user_id=? AND favor_type='30' AND cmnt_id=?");
			
			int idx = 0;
			pstmt.setString(++idx, userId);
			pstmt.setString(++idx, cmntId);
			rs = pstmt.executeQuery();
			
			// An empty result or a zero count leaves already false, so the insert path runs.
			if (rs.next() && rs.getInt(1) > 0) already = true;
			
			rs.close();
			pstmt.close();
			
			// The type '30' constant must match in the existence check, this update, the insert
			// and the trim, or entries would be counted in one place and missed in another.
			if (already) {
				// update process

				pstmt = conn.prepareStatement("UPDATE cmnt_favor SET access_datim=? WHERE user_id=? AND favor_type='30' AND cmnt_id=?");
				
				idx = 0;
				// The update stamps the time from the application clock, while the insert branch
				// uses the database's CURRENT_TIMESTAMP.
				pstmt.setTimestamp(++idx, new java.sql.Timestamp(System.currentTimeMillis()));
				pstmt.setString(++idx, userId);
				pstmt.setString(++idx, cmntId);
				pstmt.executeUpdate();
				
				pstmt.close();
				
			} else {
				// insert process

				pstmt = conn.prepareStatement("INSERT INTO cmnt_favor SELECT ?,'30',?,1,CURRENT_TIMESTAMP");
				
				// The insert gives its five values by position: user id, type '30', cafe id, the
				// constant 1 and the current time. It therefore depends on the cmnt_favor column
				// order.
				idx = 0;
				pstmt.setString(++idx, userId);
				pstmt.setString(++idx, cmntId);
				pstmt.executeUpdate();
				
				pstmt.close();

			}
			
			// The count runs after the upsert, so a newly inserted row already counts toward the
			// 30-entry limit.
			pstmt = conn.prepareStatement("SELECT COUNT(user_id) FROM cmnt_favor WHERE user_id=? AND favor_type='30'");
			pstmt.setString(1, userId);
			rs = pstmt.executeQuery();
			
			// The trim fires only when the count is strictly above 30, so exactly 30 entries are
			// kept as they are.
			if (rs.next() && rs.getInt(1) > 30) {
				pstmt.close();
				// The user id is bound twice: once for the outer delete and once for the subquery
				// that finds this user's oldest access time.
				pstmt = conn.prepareStatement("DELETE FROM cmnt_favor WHERE user_id=? AND favor_type='30' AND access_datim = (SELECT MIN(access_datim) FROM cmnt_favor WHERE user_id=? AND favor_type='30')");
				pstmt.setString(1, userId);
				pstmt.setString(2, userId);
				pstmt.executeUpdate();
				pstmt.close();
			}

		} catch(Exception e) {
			if (logger.isErrorEnabled()) logger.error("SuperDAO.setRecentCafe()", e);
			// Any failure, including one from the count or trim step, is logged with its cause and
			// reported only as the generic SQL problem key.
			throw new BaseException("mm.error.sql.problem");
			
		} finally {
			close(rs);
			close(pstmt);
		}
			
		logger.info("END::SuperDAO.setRecentCafe()");

	}


	/**
	 * Returns one page of cafe ids and stores the total match count in suForm. cmd picks the query
	 * family: "cate" filters by category id, "srch" searches by name, URL, tag or category name,
	 * and "func" shows a fixed view selected by suForm's view. fsb holds the shared FROM/WHERE
	 * text used by both the count and the page query, and osb holds the ORDER BY used inside the
	 * window function and the inner query. With any other cmd no statement is prepared, and the
	 * call ends in the generic SQL error.
	 */
	@Override
	public List getCafeList(SuperForm suForm, ConnectionContext connCtxt) throws BaseException {
		
		if (logger.isDebugEnabled()) logger.debug("BEGIN::SuperDAO.getCafeList()");

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        StringBuffer sb = new StringBuffer();
        StringBuffer fsb = new StringBuffer();
        StringBuffer osb = new StringBuffer();

        List idList = new ArrayList();

        try {

            conn = connCtxt.getConnection();

            if ("cate".equals(suForm.getCmd())) {
	            // A non-admin sees only cafes of their own domain, bound later as the second
	            // parameter. An admin sees every domain but only those with a domain_lang row in
	            // the form's language.
	            if (!EVSubject.getUserInfo().getHasAdminRole()) {
	            	fsb.append(" FROM community a WHERE a.cmnt_type='CF' AND a.cate_id=? AND a.domain_id=?");
	            } else {
	            	fsb.append(" FROM community a JOIN domain_lang b ON b.domain_id=a.domain_id AND b.lang_knd='" + suForm.getLangKnd() + "'");
	            	fsb.append(" WHERE a.cmnt_type='CF' AND a.cate_id=? ");
	            }
            } else if ("srch".equals(suForm.getCmd())) {            	
            	// An empty search key returns an empty list with total 0 and runs no query.
            	if (ValidateUtil.isEmpty(suForm.getSrchKey())) {
            		suForm.setTotalSize(0);
            		return idList;
            	}
            	if ("NM".equals(suForm.getSrchType())) {
            		fsb.append(" FROM community a");
            		fsb.append(" JOIN cmnt_lang b ON b.cmnt_id=a.cmnt_id");
            		if (EVSubject.getUserInfo().getHasAdminRole()) {
            			fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='" + suForm.getLangKnd() + "'");
            		}
            		// This form binds the language and then the wrapped key. The bind blocks below
            		// must follow the same order.
            		fsb.append(" WHERE a.cmnt_type='CF' AND b.lang_knd=? AND b.cmnt_nm LIKE ?");
            	} else if ("URL".equals(suForm.getSrchType())) {
            		fsb.append(" FROM community a");
            		if (EVSubject.getUserInfo().getHasAdminRole()) {
            			fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='" + suForm.getLangKnd() + "'");
            		}
            		// The URL search matches anywhere in cmnt_url because the key is bound wrapped
            		// in % on both sides.
            		fsb.append(" WHERE a.cmnt_url LIKE ? AND a.cmnt_type='CF'");
            	} else if ("TAG".equals(suForm.getSrchType())) {
            		fsb.append(" FROM community a");
            		fsb.append(" JOIN cmnt_tag b ON b.cmnt_id=a.cmnt_id");
            		if (EVSubject.getUserInfo().getHasAdminRole()) {
            			fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='" + suForm.getLangKnd() + "'");
            		}
            		// The tag column is left unqualified and resolves to the joined cmnt_tag
            		// table. A cafe with several matching tags is joined once per tag.
            		fsb.append(" WHERE a.cmnt_type='CF' AND tag LIKE ?");
            	} else if ("CATE".equals(suForm.getSrchType())) {
            		fsb.append(" FROM community a");
            		fsb.append(" JOIN catebase_lang b ON b.cate_id=a.cate_id");
            		if (EVSubject.getUserInfo().getHasAdminRole()) {
            			fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='" + suForm.getLangKnd() + "'");
            		}
            		fsb.append(" WHERE a.cmnt_type='CF' AND b.lang_knd=? AND b.cate_nm LIKE ?");
            	}
            	// For search, the domain placeholder always comes last, after the one or two
            	// search parameters.
            	if (!EVSubject.getUserInfo().getHasAdminRole()) {
                	fsb.append(" AND a.domain_id=?");
                }
            } else if ("func".equals(suForm.getCmd())) {
            	
            	// An empty view defaults to "permit" and is written back to the form, so the
            	// caller sees the view that was used.
            	if (ValidateUtil.isEmpty(suForm.getView())) suForm.setView("permit");
            	
            	// The permit, 2close and closed views differ only in the cmnt_state code they
            	// filter on. All three exclude the CAFE.BASE template cafe.
            	if ("permit".equals(suForm.getView())) {
            		fsb.append(" FROM community a");
            		if (EVSubject.getUserInfo().getHasAdminRole()) {
            			fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='" + suForm.getLangKnd() + "'");
            		}
            		fsb.append(" WHERE a.cmnt_type='CF' AND a.cmnt_id!='CAFE.BASE' AND a.cmnt_state='10'");
            		if (!EVSubject.getUserInfo().getHasAdminRole()) {
            			fsb.append(" AND a.domain_id=?");
            		}
            	} else if ("2close".equals(suForm.getView())) {
            		fsb.append(" FROM community a");
            		if (EVSubject.getUserInfo().getHasAdminRole()) {
            			fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='" + suForm.getLangKnd() + "'");
            		}
            		fsb.append(" WHERE a.cmnt_type='CF' AND a.cmnt_id!='CAFE.BASE' AND a.cmnt_state='13'");
            		if (!EVSubject.getUserInfo().getHasAdminRole()) {
            			fsb.append(" AND a.domain_id=?");
            		}
            	} else if ("closed".equals(suForm.getView())) {
            		fsb.append(" FROM community a");
            		if (EVSubject.getUserInfo().getHasAdminRole()) {
            			fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='" + suForm.getLangKnd() + "'");
            		}
            		fsb.append(" WHERE a.cmnt_type='CF' AND a.cmnt_id!='CAFE.BASE' AND a.cmnt_state='16'");
            		if (!EVSubject.getUserInfo().getHasAdminRole()) {
            			fsb.append(" AND a.domain_id=?");
            		}
            	} else if ("hit".equals(suForm.getView())) {
            		// The hit, mile and mmbr views all filter on state '11' and differ only in the
            		// total column they sort on in descending order.
            		fsb.append(" FROM community a");
            		if (EVSubject.getUserInfo().getHasAdminRole()) {
            			fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='" + suForm.getLangKnd() + "'");
            		}
            		fsb.append(" WHERE a.cmnt_id!='CAFE.BASE' AND a.cmnt_type='CF' AND a.cmnt_state='11'");
            		if (!EVSubject.getUserInfo().getHasAdminRole()) {
            			fsb.append(" AND a.domain_id=?");
            		}
            		osb.append(" ORDER BY a.hit_tot DESC");
            	} else if ("mile".equals(suForm.getView())) {
            		fsb.append(" FROM community a");
            		if (EVSubject.getUserInfo().getHasAdminRole()) {
            			fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='" + suForm.getLangKnd() + "'");
            		}
            		fsb.append(" WHERE a.cmnt_id!='CAFE.BASE' AND a.cmnt_type='CF' AND a.cmnt_state='11'");
            		if (!EVSubject.getUserInfo().getHasAdminRole()) {
            			fsb.append(" AND a.domain_id=?");
            		}
            		osb.append(" ORDER BY a.mile_tot DESC");
            	} else if ("mmbr".equals(suForm.getView())) {
            		fsb.append(" FROM community a");
            		// Only this view checks for missing user info. Without it, domain_lang is
            		// joined and no domain filter applies, so the count and page queries then bind
            		// nothing.
            		if (EVSubject.getUserInfo() == null) {
            			fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='" + suForm.getLangKnd() + "'");
		                fsb.append(" WHERE a.cmnt_id!='CAFE.BASE' AND a.cmnt_type='CF' AND a.cmnt_state='11'");
		                osb.append(" ORDER BY a.mmbr_tot DESC");
            		} else {
		        		if (EVSubject.getUserInfo().getHasAdminRole()) {
		        			fsb.append(" JOIN domain_lang c ON c.domain_id=a.domain_id AND c.lang_knd='" + suForm.getLangKnd() + "'");
		        		}
		        		fsb.append(" WHERE a.cmnt_id!='CAFE.BASE' AND a.cmnt_type='CF' AND a.cmnt_state='11'");
		        		if (!EVSubject.getUserInfo().getHasAdminRole()) {
		        			fsb.append(" AND a.domain_id=?");
		        		}
		        		osb.append(" ORDER BY a.mmbr_tot DESC");
            		}
            	} else if ("rcmd".equals(suForm.getView())) {
            		// Lists the recommended cafes, stored as cmnt_favor rows of user 'admin' with
            		// favor_type '10', in the favor_order kept by setRcmdCafe.
            		fsb.append(" FROM cmnt_favor a");
            		if (EVSubject.getUserInfo().getHasAdminRole()) {
            			fsb.append(" JOIN community b ON b.cmnt_id = a.cmnt_id JOIN domain_lang c ON c.domain_id=b.domain_id AND c.lang_knd='" + suForm.getLangKnd() + "'");
                	}
            		if (!EVSubject.getUserInfo().getHasAdminRole()) {
                    	// For non-admins the domain filter sits in the join condition, so it is
                    	// still the first and only placeholder.
                    	fsb.append(" JOIN community b ON b.cmnt_id = a.cmnt_id AND b.domain_id=?");
                    }
            		fsb.append(" WHERE a.user_id='admin' AND a.favor_type='10'");
            		osb.append(" ORDER BY a.favor_order");
            	}
            }

            // Placeholders are bound in the order they appear in fsb, and idx counts them.
            int idx = 0;
            
            if ("cate".equals(suForm.getCmd())) {
                pstmt = conn.prepareStatement("SELECT COUNT(a.cmnt_id)" + fsb.toString());
                // cateId and the domain id are parsed as longs. A non-numeric value throws, and
                // the call ends in the generic SQL error.
                pstmt.setLong(++idx, Long.parseLong(suForm.getCateId()));
                if (!EVSubject.getUserInfo().getHasAdminRole()) {
                	pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
                }
            } else if ("srch".equals(suForm.getCmd())) {
            	pstmt = conn.prepareStatement("SELECT COUNT(a.cmnt_id)" + fsb.toString());
            	if ("NM".equals(suForm.getSrchType())) {
            		pstmt.setString(++idx, suForm.getLangKnd());
                    pstmt.setString(++idx, "%" + suForm.getSrchKey() + "%");
            	} else if ("URL".equals(suForm.getSrchType())) {
            		pstmt.setString(++idx, "%" + suForm.getSrchKey() + "%");
            	} else if ("TAG".equals(suForm.getSrchType())) {
            		pstmt.setString(++idx, "%" + suForm.getSrchKey() + "%");
            	} else if ("CATE".equals(suForm.getSrchType())) {
            		pstmt.setString(++idx, suForm.getLangKnd());
                    pstmt.setString(++idx, "%" + suForm.getSrchKey() + "%");
            	}
            	if (!EVSubject.getUserInfo().getHasAdminRole()) {
                	pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
                }
            } else if ("func".equals(suForm.getCmd())) {
            	
            	// The ranking views count with their own query instead of fsb. It filters only on
            	// state '11' and, for non-admins, on domain, with no domain_lang join.
            	if ("hit".equals(suForm.getView()) || "mile".equals(suForm.getView()) || "mmbr".equals(suForm.getView())) {
                	
            		if (EVSubject.getUserInfo() == null) {
	                    pstmt = conn.prepareStatement("SELECT COUNT(cmnt_id) FROM community WHERE cmnt_id!='CAFE.BASE' AND cmnt_type='CF' AND cmnt_state='11'");
	                } else {
	                    pstmt = conn.prepareStatement("SELECT COUNT(cmnt_id) FROM community WHERE cmnt_id!='CAFE.BASE' AND cmnt_type='CF' AND cmnt_state='11'"
	                    		+ (!EVSubject.getUserInfo().getHasAdminRole() ? " AND domain_id=?" : ""));
	                }
            		
            	} else {
            		pstmt = conn.prepareStatement("SELECT COUNT(a.cmnt_id)" + fsb.toString());
            	}
            	
            	// Every func query has at most one placeholder, the domain id at index 1. It is
            	// bound only when a user is present and lacks the admin role.
            	if (EVSubject.getUserInfo() != null && !EVSubject.getUserInfo().getHasAdminRole()) {
                	pstmt.setLong(1, Long.parseLong(Enview.getUserDomain().getDomainId()));
                }
            }

            rslt = pstmt.executeQuery();
            // With no row returned, the form's existing total size is left unchanged.
            if (rslt.next()) suForm.setTotalSize(rslt.getInt(1));
                        
            rslt.close();
            pstmt.close();

            // 페이지 조회를 위한 행번호 범위 설정
            int srnum = 0;
            int ernum = 0;

            // A page number or size of 0 is replaced by the defaults, page 1 and 10 rows, and
            // written back to the form.
            if (suForm.getPageNo() == 0) {
                suForm.setPageNo(1);
            }

            if (suForm.getPageSize() == 0) {
                suForm.setPageSize(10);
            }

            // Turns the page into a 1-based row range. Example: page 3 of size 10 gives srnum
            // 3*10-10+1 = 21 and ernum 30, and page 1 gives 1 to 10.
            srnum = suForm.getPageNo() == 1 ? 1 : suForm.getPageNo() * suForm.getPageSize() - suForm.getPageSize() + 1;
            ernum = srnum + suForm.getPageSize() - 1;
            
            // listAll returns every counted row. With a total of 0, ernum is 0, FETCH FIRST 0 ROWS
            // returns nothing and the list is empty.
            if ("listAll".equals(suForm.getAct())) {
            	srnum = 1;
            	ernum = suForm.getTotalSize();
            }
            
            sb.append("SELECT r1.cmnt_id FROM");
            // The inner query numbers rows with ROW_NUMBER over osb and stops after ernum rows.
            // The outer query keeps rows srnum through ernum. When osb is empty the numbering has
            // no defined order, and the page and ernum numbers are concatenated into the SQL text
            // rather than bound.
            sb.append(" ( SELECT ROW_NUMBER() OVER(" + osb.toString() + ") AS rnum, a.cmnt_id " + fsb.toString() + osb.toString() + " FETCH FIRST " + ernum + " ROWS ONLY ) r1");
            sb.append(" WHERE r1.rnum between " + srnum + " AND " + ernum + " ORDER BY r1.rnum");

            pstmt = conn.prepareStatement(sb.toString());

            // The page statement is new, so the same parameters are bound again in the same order
            // as for the count.
            idx = 0;
            if ("cate".equals(suForm.getCmd())) {
            	pstmt.setLong(++idx, Long.parseLong(suForm.getCateId()));
            	if (!EVSubject.getUserInfo().getHasAdminRole()) {
                	pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
                }
            } else if ("srch".equals(suForm.getCmd())) {
            	if ("NM".equals(suForm.getSrchType())) {
            		pstmt.setString(++idx, suForm.getLangKnd());
                    pstmt.setString(++idx, "%" + suForm.getSrchKey() + "%");
            	} else if ("URL".equals(suForm.getSrchType())) {
            		pstmt.setString(++idx, "%" + suForm.getSrchKey() + "%");
            	} else if ("TAG".equals(suForm.getSrchType())) {
            		pstmt.setString(++idx, "%" + suForm.getSrchKey() + "%");
            	} else if ("CATE".equals(suForm.getSrchType())) {
            		pstmt.setString(++idx, suForm.getLangKnd());
                    pstmt.setString(++idx, "%" + suForm.getSrchKey() + "%");
            	}
            	if (!EVSubject.getUserInfo().getHasAdminRole()) {
                	pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
                }
            } else if ("func".equals(suForm.getCmd())) {
            	if (EVSubject.getUserInfo() != null && !EVSubject.getUserInfo().getHasAdminRole()) {
                	pstmt.setLong(++idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
                }
            }

            rslt = pstmt.executeQuery();
            
			// Only cafe ids are returned, in page order.
			while (rslt.next()) {
				String cmntId = rslt.getString(1);
				idList.add(cmntId);
			}

        } catch(Exception e) {
            if (logger.isErrorEnabled()) logger.error("SuperDAO.getCafeList()", e);
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }

        if (logger.isDebugEnabled()) logger.debug("END::SuperDAO.getCafeList()");

        return idList;

	}


	/**
	 * Adds one to the cafe's hit_tot. COALESCE makes a null total count as 0, and an unknown cafe
	 * id updates no row without an error.
	 */
	@Override
	public void setCmntHit(String cmntId, ConnectionContext connCtxt) throws BaseException {
		
		if (logger.isDebugEnabled()) logger.debug("BEGIN::SuperDAO.setCmntHit()");

		PreparedStatement pstmt = null;
        
		try {

			pstmt = connCtxt.getConnection().prepareStatement("UPDATE community SET hit_tot=COALESCE(hit_tot, 0) + 1 WHERE cmnt_id=?");
			
			pstmt.setString(1, cmntId);
			pstmt.executeUpdate();

		} catch(Exception e) {
			if (logger.isErrorEnabled()) logger.error("SuperDAO.setCmntHit()", e);
			throw new BaseException("mm.error.sql.problem");
			
		} finally {
			close(pstmt);
		}
			
		if (logger.isDebugEnabled()) logger.debug("END::SuperDAO.setCmntHit()");

	}


	/**
	 * Records a member's visit in two steps on the same connection context: it saves a CF_VISIT
	 * mileage entry through the Mileage DAO, then adds one to visit_cnt and sets last_access in
	 * cmnt_mmbr. The mileage is saved before the member row is touched. A user who is not a member
	 * of the cafe matches no cmnt_mmbr row, so the second update changes nothing.
	 */
	@Override
	public void setMmbrHit(String cmntId, String userId, ConnectionContext connCtxt) throws BaseException {
		
		if (logger.isDebugEnabled()) logger.debug("BEGIN::SuperDAO.setMmbrHit()");

		Connection conn = null;
		PreparedStatement pstmt = null;

		try {

			conn = connCtxt.getConnection();
			
			// Mileage
			MileageDAO mileDAO = (MileageDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Mileage");
			
			AdminMileForm amForm = new AdminMileForm();
			// The mileage code, cafe id and user id are the only form fields set, so any other
			// field saveMileage reads is left at its default value.
			amForm.setMileCd("CF_VISIT");
			amForm.setCmntId(cmntId);
			amForm.setUserId(userId);
			
			mileDAO.saveMileage(amForm, connCtxt);

			// COALESCE makes a null visit count count as 0, and last_access is set from the
			// application clock.
			pstmt = conn.prepareStatement("UPDATE cmnt_mmbr SET visit_cnt=COALESCE(visit_cnt, 0) + 1, last_access=? WHERE cmnt_id=? AND user_id=?");
	        
			int idx = 0;
			pstmt.setTimestamp(++idx, new java.sql.Timestamp(System.currentTimeMillis()));
			pstmt.setString(++idx, cmntId);
			pstmt.setString(++idx, userId);
			pstmt.executeUpdate();

		} catch(Exception e) {
			if (logger.isErrorEnabled()) logger.error("SuperDAO.setMmbrHit()", e);
			throw new BaseException("mm.error.sql.problem");
			
		} finally {
			close(pstmt);
		}
			
		if (logger.isDebugEnabled()) logger.debug("END::SuperDAO.setMmbrHit()");

	}


	/**
	 * Saves a base board's settings and then copies them onto the existing cafe boards that derive
	 * from it. The five flag-string columns (func, buga, srch, ttl, ttl lens) come from the cached
	 * BoardVO. Skin, colors, counts, sizes, width and updater come from abForm. One prepared
	 * UPDATE is reused for the base board and for every target board.
	 */
	@Override
	public void setCafeBoardBase(AdminBoardForm abForm, ConnectionContext connCtxt) throws BaseException {
		
		if (logger.isDebugEnabled()) logger.debug("BEGIN::SuperDAO.setCafeBoardBase()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement selPstmt = null;
		ResultSet rs = null;
		
		StringBuffer sb = new StringBuffer();

		try {

			conn = connCtxt.getConnection();
			
			// 카페기본 게시판안에서 설정값을 모두 카페 일반 게시판에 적용!
			
			BoardVO boardVO = ((CacheMngr)getCacheMngr("EB")).getBoard(abForm.getBoardId(),abForm.getLangKnd());
			
			// Of the values set on abNewForm, only the five flag strings are bound into the
			// UPDATE. The other abNewForm setters do not reach the database here.
			AdminBoardForm abNewForm = new AdminBoardForm();
			abNewForm.setFuncYns(boardVO.getFuncYns());
			abNewForm.setBugaYns(boardVO.getBugaYns());   
			abNewForm.setSrchYns(boardVO.getSrchYns()); 
			abNewForm.setTtlYns(boardVO.getTtlYns());
			abNewForm.setTtlLens(boardVO.getTtlLens());
			abNewForm.setReplyYn(abForm.getReplyYn());
			abNewForm.setMemoYn(abForm.getMemoYn());
			abNewForm.setMemoReplyYn(abForm.getMemoReplyYn());
			abNewForm.setNoticeYn(abForm.getNoticeYn());
			abNewForm.setMemoBadYn(abForm.getMemoBadYn());
			
			abNewForm.setSrchAtchYn(abForm.getSrchAtchYn());
			abNewForm.setSrchRegYn(abForm.getSrchRegYn());
			abNewForm.setTtlNoYn(abForm.getTtlNoYn());
			abNewForm.setTtlIconYn(abForm.getTtlIconYn());
			abNewForm.setTtlNewYn(abForm.getTtlNewYn());
			abNewForm.setTtlReplyYn(abForm.getTtlReplyYn());
			abNewForm.setTtlMemoYn(abForm.getTtlMemoYn());
			abNewForm.setTtlNickYn(abForm.getTtlNickYn());
			abNewForm.setTtlRegYn(abForm.getTtlRegYn());
			abNewForm.setTtlReadYn(abForm.getTtlReadYn());
			
			abNewForm.setSubjSize(abForm.getSubjSize());
			abNewForm.setNickSize(abForm.getNickSize());
			

			// upd_datim is set by the database clock. The 15 settings are followed by the board id
			// as the 16th placeholder.
			sb.append("UPDATE board");
			sb.append(" SET func_yns=?, buga_yns=?, srch_yns=?, ttl_yns=?, ttl_lens=?,");
			sb.append(" board_skin=?, raise_color=?, raise_cnt=?, new_term=?, max_file_cnt=?, max_file_size=?, list_set_cnt=?,");
			sb.append(" bad_std_cnt=?, board_width=?, upd_user_id=?, upd_datim=CURRENT_TIMESTAMP");
			sb.append(" WHERE board_id=?");

			pstmt = conn.prepareStatement(sb.toString());

			int idx = 0;
				
			pstmt.setString(++idx, abNewForm.getFuncYns());
			pstmt.setString(++idx, abNewForm.getBugaYns());
			pstmt.setString(++idx, abNewForm.getSrchYns());
			pstmt.setString(++idx, abNewForm.getTtlYns());
			pstmt.setString(++idx, abNewForm.getTtlLens());
			pstmt.setString(++idx, abForm.getBoardSkin());
			pstmt.setString(++idx, abForm.getRaiseColor());
			pstmt.setInt(++idx, abForm.getRaiseCnt());
			pstmt.setInt(++idx, abForm.getNewTerm());
			pstmt.setInt(++idx, abForm.getMaxFileCnt());
			pstmt.setLong(++idx, abForm.getMaxFileSize());
			pstmt.setInt(++idx, abForm.getListSetCnt());
			pstmt.setInt(++idx, abForm.getBadStdCnt());
			pstmt.setInt(++idx, abForm.getBoardWidth());
			pstmt.setString(++idx, abForm.getUpdUserId());
			pstmt.setString(++idx, abForm.getBoardId());

			pstmt.executeUpdate();
			
			// 기존 base 게시판 속성값을 동일 이름으로 존재하는 기존 카페 게시판들을 업데이트 처리
			String boardType = "";
			
			// An id starting with CAFE.BASE matches menu boards by content type. Any other id
			// matches menu boards by name suffix.
			if (abForm.getBoardId().startsWith("CAFE.BASE")) {
				boardType = "ADD";
			} else {
				boardType = "DEF";
			}
			
			if ("DEF".equals(boardType)) {
				selPstmt = conn.prepareStatement("SELECT board_id FROM cmnt_menu WHERE board_id LIKE ?");
				// Builds a LIKE pattern from the text after the last dot. For example, an id
				// ending in ".FREE" matches every cmnt_menu board_id that starts with CF and ends
				// in FREE.
				selPstmt.setString(1, "CF%" + abForm.getBoardId().substring(abForm.getBoardId().lastIndexOf('.') + 1));
			} else if ("ADD".equals(boardType)) {
				// Selects only menu boards whose id is cmnt_id, then S, then menu_id, and whose
				// content type matches the base board's suffix.
				selPstmt = conn.prepareStatement("SELECT board_id FROM cmnt_menu WHERE board_id=cmnt_id||'S'||menu_id AND cntt_type=?");
				String postFix = abForm.getBoardId().substring(abForm.getBoardId().lastIndexOf('.') + 1);
				// Maps the suffix NORM, ANON, QNA, PHO or ONE to the content type codes 10 to 14.
				// Any other suffix leaves the parameter unbound, and the query fails with the
				// generic SQL error.
				if ("NORM".equals(postFix)) selPstmt.setString(1, "10");
				else if ("ANON".equals(postFix)) selPstmt.setString(1, "11");
				else if ("QNA".equals(postFix)) selPstmt.setString(1, "12");
				else if ("PHO".equals(postFix)) selPstmt.setString(1, "13");
				else if ("ONE".equals(postFix)) selPstmt.setString(1, "14");
			}
			rs = selPstmt.executeQuery();
			
			while (rs.next()) {
				
				// Each target board is reloaded through the cache with the connection context.
				boardVO = ((CacheMngr)getCacheMngr("EB")).getBoard(rs.getString(1),abForm.getLangKnd(),connCtxt);
				
				// Only funcYns is taken from the target board, so each copy keeps its own
				// func_yns. Its buga, srch, ttl and ttl lens values are overwritten with the base
				// board's.
				abNewForm.setFuncYns(boardVO.getFuncYns());
				abNewForm.setReplyYn(abForm.getReplyYn());
				abNewForm.setMemoYn(abForm.getMemoYn());
				abNewForm.setMemoReplyYn(abForm.getMemoReplyYn());
				
				idx = 0;
					
				// All 16 parameters are bound again on the reused statement, with the target board
				// id last, before each executeUpdate.
				pstmt.setString(++idx, abNewForm.getFuncYns());
				pstmt.setString(++idx, abNewForm.getBugaYns());
				pstmt.setString(++idx, abNewForm.getSrchYns());
				pstmt.setString(++idx, abNewForm.getTtlYns());
				pstmt.setString(++idx, abNewForm.getTtlLens());
				pstmt.setString(++idx, abForm.getBoardSkin());
				pstmt.setString(++idx, abForm.getRaiseColor());
				pstmt.setInt(++idx, abForm.getRaiseCnt());
				pstmt.setInt(++idx, abForm.getNewTerm());
				pstmt.setInt(++idx, abForm.getMaxFileCnt());
				pstmt.setLong(++idx, abForm.getMaxFileSize());
				pstmt.setInt(++idx, abForm.getListSetCnt());
				pstmt.setInt(++idx, abForm.getBadStdCnt());
				pstmt.setInt(++idx, abForm.getBoardWidth());
				pstmt.setString(++idx, abForm.getUpdUserId());
				pstmt.setString(++idx, rs.getString(1));

				pstmt.executeUpdate();
				
			}

		} catch(Exception e) {
			if (logger.isErrorEnabled()) logger.error("SuperDAO.setCafeBoardBase()", e);
			throw new BaseException("mm.error.sql.problem");
			
		} finally {
			close(rs);
			close(selPstmt);
			close(pstmt);
		}
			
		if (logger.isDebugEnabled()) logger.debug("END::SuperDAO.setCafeBoardBase()");

	}


	/**
	 * Saves a mileage code's settings and, for a CAFE.BASE code, writes the same values onto every
	 * cafe mileage code derived from it. Every other code updates only its own row.
	 */
	@Override
	public void setCafeMileBase(AdminMileForm amForm, ConnectionContext connCtxt) throws BaseException {
		
		if (logger.isDebugEnabled()) logger.debug("BEGIN::SuperDAO.setCafeMileBase()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement selPstmt = null;
		ResultSet rs = null;
		
		StringBuffer sb = new StringBuffer();

		try {

			conn = connCtxt.getConnection();
			
			// upd_datim comes from the database clock, and the mileage code is the 13th and last
			// placeholder.
			sb.append("UPDATE mileage_cd");
			sb.append(" SET mile_active=?, mile_io=?, mile_pnt=?, mile_sttg=?, tlimit_cnt=?, dlimit_cnt=?, wlimit_cnt=?, mlimit_cnt=?, ylimit_cnt=?, mile_nm=?,");
			sb.append(" mile_rem=?, upd_user_id=?, upd_datim=CURRENT_TIMESTAMP");
			sb.append(" WHERE mile_cd=?");

			pstmt = conn.prepareStatement(sb.toString());

			int idx = 0;
			
			pstmt.setString(++idx, amForm.getMileActive());
			pstmt.setString(++idx, amForm.getMileIo());
			pstmt.setInt(++idx, amForm.getMilePnt());
			pstmt.setString(++idx, amForm.getMileSttg());
			pstmt.setInt(++idx, amForm.getTlimitCnt());
			pstmt.setInt(++idx, amForm.getDlimitCnt());
			pstmt.setInt(++idx, amForm.getWlimitCnt());
			pstmt.setInt(++idx, amForm.getMlimitCnt());
			pstmt.setInt(++idx, amForm.getYlimitCnt());
			pstmt.setString(++idx, amForm.getMileNm());
			pstmt.setString(++idx, amForm.getMileRem());
			pstmt.setString(++idx, amForm.getUpdUserId());
			pstmt.setString(++idx, amForm.getMileCd());

			pstmt.executeUpdate();
			
			// 기존 base 마일리지 속성값을 동일 이름으로 존재하는 기존 카페 마일리지들을 업데이트 처리
			String mileCd = amForm.getMileCd();
			
			if (mileCd.startsWith("CAFE.BASE")) {
				selPstmt = conn.prepareStatement("SELECT mile_cd FROM mileage_cd WHERE mile_cd LIKE ?");
				// The pattern is EBCF, then %, then the text after the last dot. It matches codes
				// that start with EBCF and end in that suffix. An underscore in the suffix would
				// also act as a LIKE wildcard.
				selPstmt.setString(1, "EBCF%" + mileCd.substring(mileCd.lastIndexOf('.') + 1));
				rs = selPstmt.executeQuery();
				// The one UPDATE statement is rebound for each matching code with the base values,
				// and only the code in the WHERE clause changes.
				while (rs.next()) {
					idx = 0;
					pstmt.setString(++idx, amForm.getMileActive());
					pstmt.setString(++idx, amForm.getMileIo());
					pstmt.setInt(++idx, amForm.getMilePnt());
					pstmt.setString(++idx, amForm.getMileSttg());
					pstmt.setInt(++idx, amForm.getTlimitCnt());
					pstmt.setInt(++idx, amForm.getDlimitCnt());
					pstmt.setInt(++idx, amForm.getWlimitCnt());
					pstmt.setInt(++idx, amForm.getMlimitCnt());
					pstmt.setInt(++idx, amForm.getYlimitCnt());
					pstmt.setString(++idx, amForm.getMileNm());
					pstmt.setString(++idx, amForm.getMileRem());
					pstmt.setString(++idx, amForm.getUpdUserId());
					pstmt.setString(++idx, rs.getString(1));
					pstmt.executeUpdate();
				}
			}

		} catch(Exception e) {
			if (logger.isErrorEnabled()) logger.error("SuperDAO.setCafeMileBase()", e);
			throw new BaseException("mm.error.sql.problem");
			
		} finally {
			close(rs);
			close(selPstmt);
			close(pstmt);
		}
			
		if (logger.isDebugEnabled()) logger.debug("END::SuperDAO.setCafeMileBase()");

	}


	/**
	 * Maintains the admin's recommended-cafe list, stored as user 'admin' rows of favor_type '10'
	 * whose favor_order runs 1 to n without gaps. cmd "ins" appends, "upd" moves a cafe to a new
	 * position, and "del" removes a cafe and closes the gap. Any other cmd does nothing.
	 */
	@Override
	public void setRcmdCafe(SuperForm suForm, ConnectionContext connCtxt) throws BaseException {
		
		if (logger.isDebugEnabled()) logger.debug("BEGIN::SuperDAO.setRcmdCafe()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		StringBuffer sb = new StringBuffer();

		try {

			conn = connCtxt.getConnection();
			
			if ("ins".equals(suForm.getCmd())) {
				
				// 이미 추천카페로 등록되었는지 확인
				
				sb.append("SELECT COUNT(user_id) FROM cmnt_favor WHERE user_id='admin' AND favor_type='10' AND cmnt_id=?");
				// A cafe already in the list raises cf.info.already.rcmd.cafe instead of being
				// added twice.
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setString(1, suForm.getCmntId());
				rs = pstmt.executeQuery();
				if (rs.next() && rs.getInt(1) > 0) throw new BaseException("cf.info.already.rcmd.cafe");
				rs.close();
				pstmt.close();

				// The buffer is cleared so the next SQL text does not carry the previous
				// statement.
				sb.setLength(0);
				
				sb.append("INSERT INTO cmnt_favor");
				sb.append(" SELECT 'admin', '10', ?, (SELECT COALESCE(MAX(favor_order),0)+1 FROM cmnt_favor WHERE favor_type='10'), CURRENT_TIMESTAMP");
	
				// The new entry goes last: MAX(favor_order)+1 over all favor_type '10' rows, or 1
				// when there are none.
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setString(1, suForm.getCmntId());
				pstmt.executeUpdate();
				
			} else if ("upd".equals(suForm.getCmd())) {
				
				// curOrder stays 0 if the cafe is not in the list.
				int curOrder = 0;
				
				sb.append("SELECT favor_order FROM cmnt_favor WHERE user_id='admin' AND favor_type='10' AND cmnt_id=?");
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setString(1, suForm.getCmntId());
				rs = pstmt.executeQuery();
				if (rs.next()) curOrder = rs.getInt(1);
				rs.close();
				pstmt.close();
				
				// Moving down the list, the entries between the old and new positions shift up by
				// one. Example with orders 1 to 5, moving the cafe at 2 to 4: the orders in (2,4],
				// which are 3 and 4, become 2 and 3.
				if (suForm.getFavorOrder() > curOrder) {
					
					sb.setLength(0);
					sb.append("UPDATE cmnt_favor SET favor_order=favor_order-1 WHERE user_id='admin' AND favor_type='10' AND favor_order>? AND favor_order<=?");
					pstmt = conn.prepareStatement(sb.toString());
					pstmt.setInt(1, curOrder);
					pstmt.setInt(2, suForm.getFavorOrder());
					pstmt.executeUpdate();
					pstmt.close();
					
				} else if (suForm.getFavorOrder() < curOrder) {
					
					// Moving up the list, the entries between the new and old positions shift down
					// by one. Example: moving the cafe at 4 to 2, the orders in [2,4), which are 2
					// and 3, become 3 and 4.
					sb.setLength(0);
					sb.append("UPDATE cmnt_favor SET favor_order=favor_order+1 WHERE user_id='admin' AND favor_type='10' AND favor_order>=? AND favor_order<?");
					pstmt = conn.prepareStatement(sb.toString());
					pstmt.setInt(1, suForm.getFavorOrder());
					pstmt.setInt(2, curOrder);
					pstmt.executeUpdate();
					pstmt.close();
					
				}
				
				// The strict range bounds above leave the moved cafe itself unchanged, so its new
				// position is set only after the others have shifted. If the position is
				// unchanged, no update runs.
				if (curOrder != suForm.getFavorOrder()) {
					sb.setLength(0);
					sb.append("UPDATE cmnt_favor SET favor_order=? WHERE user_id='admin' AND favor_type='10' AND cmnt_id=?");
					pstmt = conn.prepareStatement(sb.toString());
					pstmt.setInt(1, suForm.getFavorOrder());
					pstmt.setString(2, suForm.getCmntId());
					pstmt.executeUpdate();
				}			
				
			} else if ("del".equals(suForm.getCmd())) {
				
				// The old position is read before the delete, because the renumbering below needs
				// it.
				int curOrder = 0;
				
				sb.append("SELECT favor_order FROM cmnt_favor WHERE user_id='admin' AND favor_type='10' AND cmnt_id=?");
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setString(1, suForm.getCmntId());
				rs = pstmt.executeQuery();
				if (rs.next()) curOrder = rs.getInt(1);
				rs.close();
				pstmt.close();
				
				sb.setLength(0);
				sb.append("DELETE FROM cmnt_favor WHERE user_id='admin' AND favor_type='10' AND cmnt_id=?");
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setString(1, suForm.getCmntId());
				// The renumbering runs only if a row was actually deleted, so deleting a cafe that
				// is not in the list leaves the others' orders as they are.
				int delCnt = pstmt.executeUpdate();
				pstmt.close();

				sb.setLength(0);
				if (delCnt > 0) {
					// Every entry after the removed one moves up by one, keeping the list
					// gap-free. Example: removing order 2 from 1 to 5 turns 3, 4 and 5 into 2, 3
					// and 4.
					sb.append("UPDATE cmnt_favor SET favor_order=favor_order-1 WHERE user_id='admin' AND favor_type='10' AND favor_order>?");
					pstmt = conn.prepareStatement(sb.toString());
					pstmt.setInt(1, curOrder);
					pstmt.executeUpdate();
				}
				
			}

		} catch (BaseException be) {
			// A BaseException, such as the duplicate recommendation, passes through unchanged, so
			// the caller sees its own message key instead of the generic SQL error.
			throw be;
			
		} catch (Exception e) {
			if (logger.isErrorEnabled()) logger.error("SuperDAO.setRcmdCafe()", e);
			throw new BaseException("mm.error.sql.problem");
			
		} finally {
			close(rs);
			close(pstmt);
		}
			
		if (logger.isDebugEnabled()) logger.debug("END::SuperDAO.setRcmdCafe()");

	}


	/**
	 * Returns one page of cafe bulletins across all cafes, as maps keyed for display, and stores
	 * the total on suForm. The count query joins only the tables its filters need. Before the page
	 * query, the joins needed for the displayed board name, cafe name and content are added. Each
	 * cafe id is derived from the first 19 characters of the bulletin's board id.
	 */
	@Override
	public List getCafeBltnList(SuperForm suForm, ConnectionContext connCtxt)
			throws BaseException {
		
		logger.info("BEGIN::SuperDAO.getCafeBltnList()");

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        List bltnList = new ArrayList();

        try {

            conn = connCtxt.getConnection();
            
            StringBuffer sb = new StringBuffer();
            StringBuffer fsb = new StringBuffer();
            // fsb holds the joins, which may include the domain placeholder. ssb holds the ANDed
            // filter conditions. ssbParams holds the bind values for ssb in the same order.
            StringBuffer ssb = new StringBuffer();
            // 검색조건(ssb)의 바인드 값, ssb 안의 순서대로
            List<String> ssbParams = new ArrayList<String>();

        	// board_lang and cmnt_lang are joined now only when their name filters are used, which
        	// keeps the count query smaller.
        	fsb.append(" FROM bltn_cafe t1");
        	if (!ValidateUtil.isEmpty(suForm.getBoardNm())) 
        		fsb.append(" JOIN board_lang t4 ON t4.board_id=t1.board_id AND t4.lang_knd='" + suForm.getLangKnd() + "'");
        	if (!ValidateUtil.isEmpty(suForm.getCmntNm())) 
        		fsb.append(" JOIN cmnt_lang t5 ON t5.cmnt_id=SUBSTR(t1.board_id,1,19) AND t5.lang_knd='" + suForm.getLangKnd() + "'");
        	if (!ValidateUtil.isEmpty(suForm.getSrchType()) && !ValidateUtil.isEmpty(suForm.getSrchKey())) {
	        	// A substring test is used, so any search type list that mentions Cntt gets the
	        	// content join that the t2.bltn_cntt condition needs.
	        	if (suForm.getSrchType().indexOf("Cntt") > -1) 
		        	fsb.append(" JOIN bltn_cafe_cntt t2 ON t2.board_id=t1.board_id AND t2.bltn_no=t1.bltn_no");
        	}
        	
        	// In both the count and the page query, the domain id placeholder in this join comes
        	// before all ssb placeholders, because fsb precedes ssb in the SQL.
        	if (!EVSubject.getUserInfo().getHasAdminRole()) {
        		fsb.append(" JOIN community t6 ON t6.cmnt_id=SUBSTR(t1.board_id,1,19) AND t6.domain_id=?");
        	} else {
        		fsb.append(" JOIN community t6 ON t6.cmnt_id=SUBSTR(t1.board_id,1,19)");
        		fsb.append(" JOIN domain_lang t7 ON t7.domain_id=t6.domain_id AND t7.lang_knd='" + suForm.getLangKnd() + "'");
        	}
        	
            // 검색조건 설정
            if (!ValidateUtil.isEmpty(suForm.getSrchType())) {
                // srchType is a comma-separated list, for example "Subj,Nick,RegD". Date and
                // keyword filters are read from the same list.
                String srchTypes[] = suForm.getSrchType().split(",");

                // 여부 조건
                for ( int i = 0; i < srchTypes.length; i++ ) {
                    // The date range is applied only when both bounds are given. Dates are
                    // compared as YYYYMMDD strings, so the bounds must be 8-digit strings in that
                    // form to order correctly.
                    if ("RegD".equals(srchTypes[ i ]) && !ValidateUtil.isEmpty(suForm.getSrchBgnReg()) && !ValidateUtil.isEmpty(suForm.getSrchEndReg())) {
                        ssb.append(" AND TO_CHAR(t1.reg_datim,'YYYYMMDD') >= ?");
                        ssbParams.add(suForm.getSrchBgnReg());
                        ssb.append(" AND TO_CHAR(t1.reg_datim,'YYYYMMDD') <= ?");
                        ssbParams.add(suForm.getSrchEndReg());
                    }
                }

                // 키워드 조건
                if (!ValidateUtil.isEmpty(suForm.getSrchKey())) {
                    // Keyword fields are ORed inside one parenthesized group that is ANDed with
                    // the rest. Example: types "Subj,Nick" with key abc give AND ( (t1.bltn_subj
                    // LIKE ?) OR (t1.user_nick LIKE ?)) and two %abc% parameters.
                    boolean isFirst = true;
                    for ( int i = 0; i < srchTypes.length; i++ ) {
                    	if ("Cntt".equals(srchTypes[ i ])) {
                            ssb.append((isFirst)?" AND (":" OR"); isFirst = false;
                            ssb.append(" (t2.bltn_cntt LIKE ?)");
                            ssbParams.add("%" + suForm.getSrchKey() + "%");
                        } else if ("Atch".equals(srchTypes[ i ])) {
                            ssb.append((isFirst)?" AND (":" OR"); isFirst = false;
                            // The attachment search uses EXISTS, so a bulletin with several
                            // matching files is still counted once.
                            ssb.append(" (EXISTS (SELECT 1 FROM bltn_cafe_file t3 WHERE t3.board_id=t1.board_id AND t3.bltn_no=t1.bltn_no AND t3.file_nm LIKE ?))");
                            ssbParams.add("%" + suForm.getSrchKey() + "%");
                        } else if ("Subj".equals(srchTypes[ i ])) {
                            ssb.append((isFirst)?" AND (":" OR"); isFirst = false;
                            ssb.append(" (t1.bltn_subj LIKE ?)");
                            ssbParams.add("%" + suForm.getSrchKey() + "%");
                        } else if ("Nick".equals(srchTypes[ i ])) {
                            ssb.append((isFirst)?" AND (":" OR"); isFirst = false;
                            ssb.append(" (t1.user_nick LIKE ?)");
                            ssbParams.add("%" + suForm.getSrchKey() + "%");
                        }
                    }
                    // If no recognized keyword type is listed, no group was opened and no closing
                    // parenthesis is added.
                    if (!isFirst) ssb.append(")");
                }
            }
            
            // The board and cafe name filters use the t4 and t5 joins that were added to fsb under
            // the same conditions.
            if (!ValidateUtil.isEmpty(suForm.getBoardNm())) {
        		ssb.append(" AND t4.board_nm LIKE ?");
        		ssbParams.add("%" + suForm.getBoardNm() + "%");
            }
            if (!ValidateUtil.isEmpty(suForm.getCmntNm())) {
        		ssb.append(" AND t5.cmnt_nm LIKE ?");
        		ssbParams.add("%" + suForm.getCmntNm() + "%");
            }
            
            sb.setLength(0);
            sb.append("SELECT COUNT(t1.board_id)");
    		sb.append(fsb);
    		// The always-true condition on board_id lets every ssb condition begin with AND.
    		sb.append(" WHERE t1.board_id=t1.board_id");
    		sb.append(ssb);
    		
            pstmt = conn.prepareStatement(sb.toString());
            
            // The domain id is bound first when present, and then the ssb values in list order,
            // matching the placeholder order in the SQL.
            int paramIdx = 0;
            if (!EVSubject.getUserInfo().getHasAdminRole()) pstmt.setLong(++paramIdx, Long.parseLong(Enview.getUserDomain().getDomainId()));
            for (String param : ssbParams) pstmt.setString(++paramIdx, param);
            
            logger.info("count BEG=[" + System.currentTimeMillis() + "]");
            rslt = pstmt.executeQuery();
            // A COUNT always returns one row, so the result of next is not checked.
            rslt.next();
            suForm.setTotalSize(rslt.getInt(1));
            logger.info("count END=[" + System.currentTimeMillis() + "]");
            rslt.close();

            pstmt.close();

            // 페이지 조회를 위한 행번호 범위 설정
            int srnum = 0;
            int ernum = 0;

            // The page defaults and the row-range arithmetic are the same as in getCafeList.
            // Example: page 2 of size 10 covers rows 11 to 20.
            if (suForm.getPageNo() == 0) suForm.setPageNo(1);
            if (suForm.getPageSize() == 0) suForm.setPageSize(10);

            srnum = suForm.getPageNo() == 1 ? 1 : suForm.getPageNo() * suForm.getPageSize() - suForm.getPageSize() + 1;
            ernum = srnum + suForm.getPageSize() - 1;

            // 게시글을 읽어옴
            
            if (ValidateUtil.isEmpty(suForm.getCmntNm())) 
	    		fsb.append(" JOIN cmnt_lang t5 ON t5.cmnt_id=SUBSTR(t1.board_id,1,19) AND t5.lang_knd='" + suForm.getLangKnd() + "'");

            // The cmnt_lang join just above and this board_lang join are added only when the count
            // step skipped them. Both are needed because the page query selects board_nm, cmnt_id
            // and cmnt_nm.
            if (ValidateUtil.isEmpty(suForm.getBoardNm())) 
	    		fsb.append(" JOIN board_lang t4 ON t4.board_id=t1.board_id AND t4.lang_knd='" + suForm.getLangKnd() + "'");
            
            // The content table is joined for the page because bltn_cntt is selected. The
            // substring check prevents joining it a second time.
            if (fsb.toString().indexOf("bltn_cafe_cntt") == -1) {
	        	fsb.append(" JOIN bltn_cafe_cntt t2 ON t2.board_id=t1.board_id AND t2.bltn_no=t1.bltn_no");
            }
	        
            sb.setLength(0);
            sb.append("SELECT r1.* FROM");
            // Rows are numbered in descending bltn_gn, then descending bltn_gq order before the
            // page window is applied.
            sb.append(" ( SELECT ROW_NUMBER() OVER(ORDER BY t1.bltn_gn DESC, t1.bltn_gq DESC) AS rnum,");
            sb.append(" t1.board_id, t1.bltn_no, t1.bltn_subj, t2.bltn_cntt, t1.user_nick, t1.reg_datim, t1.bltn_read_cnt, t4.board_nm, t5.cmnt_id, t5.cmnt_nm");
            if (EVSubject.getUserInfo().getHasAdminRole()) sb.append(", t6.domain_id, t7.domain_nm");
            sb.append(fsb.toString());
            sb.append(" WHERE t1.board_id=t1.board_id");
            sb.append(ssb.toString());
            // Only ernum rows are fetched, and the outer filter keeps srnum to ernum.
            sb.append(" FETCH FIRST " + ernum + " ROWS ONLY) r1");
            sb.append(" WHERE r1.rnum between " + srnum + " AND " + ernum);

            pstmt = conn.prepareStatement(sb.toString());
            
            paramIdx = 0;
            // The page statement gets the same parameters as the count, in the same order.
            if (!EVSubject.getUserInfo().getHasAdminRole()) pstmt.setLong(++paramIdx, Long.parseLong(Enview.getUserDomain().getDomainId()));
            for (String param : ssbParams) pstmt.setString(++paramIdx, param);
            
            rslt = pstmt.executeQuery();

            Map bltnMap = null;
            int idx = 0;
            // One BulletinVO is reused for every row to format subject, content and dates. Each
            // setter overwrites the previous row's value before it is read.
            BulletinVO tmpBltnVO = new BulletinVO();

            while (rslt.next()) {
                bltnMap = new HashMap();

                idx = 0;

                // Columns are read by position in the order of the select list, so the two lists
                // must change together.
                bltnMap.put("rnum", rslt.getString(++idx));
                bltnMap.put("boardId", rslt.getString(++idx));
                bltnMap.put("bltnNo", rslt.getString(++idx));
                tmpBltnVO.setBltnSubj(rslt.getString(++idx));
                bltnMap.put("bltnSubj", tmpBltnVO.getBltnSubj());
                bltnMap.put("bltnOrgSubj", tmpBltnVO.getBltnOrgSubj());
                // The content is stored both processed and original, each cut to 50 characters by
                // the VO's ellipsis helpers.
                tmpBltnVO.setBltnCntt(rslt.getString(++idx), true);
                bltnMap.put("bltnCntt", tmpBltnVO.getBltnCnttEllipsis(50));
                bltnMap.put("bltnOrgCntt", tmpBltnVO.getBltnOrgCnttEllipsis(50));
                bltnMap.put("userNick", rslt.getString(++idx));
                tmpBltnVO.setRegDatim(rslt.getTimestamp(++idx));
                bltnMap.put("regDatimF", tmpBltnVO.getRegDatimF());
                bltnMap.put("regDatimSF", tmpBltnVO.getRegDatimSF());
                bltnMap.put("bltnReadCnt", rslt.getString(++idx));
                bltnMap.put("boardNm", rslt.getString(++idx));
                bltnMap.put("cmntId", rslt.getString(++idx));
                bltnMap.put("cmntNm", rslt.getString(++idx));
                
                // The domain id and name are selected only for admins, so they are read last and
                // only then.
                if (EVSubject.getUserInfo().getHasAdminRole()) {
                	bltnMap.put("domainId", rslt.getString(++idx));
                	bltnMap.put("domainNm", rslt.getString(++idx));
                }

                bltnList.add(bltnMap);
            }

        } catch(Exception e) {
            logger.error("SuperDAO.getCafeBltnList", e);
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }

        logger.info("END::SuperDAO.getCafeBltnList()");

        return bltnList;

	}


	/**
	 * Returns one page of cafe memos across all cafes, as display maps, using the same
	 * count-then-page steps, paging and domain scoping as getCafeBltnList.
	 */
	@Override
	public List getCafeMemoList(SuperForm suForm, ConnectionContext connCtxt)
			throws BaseException {
		
		logger.info("BEGIN::SuperDAO.getCafeMemoList()");

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        List memoList = new ArrayList();

        try {

            conn = connCtxt.getConnection();
            
            StringBuffer sb = new StringBuffer();
            StringBuffer fsb = new StringBuffer();
            StringBuffer ssb = new StringBuffer();
            // 검색조건(ssb)의 바인드 값, ssb 안의 순서대로
            List<String> ssbParams = new ArrayList<String>();

        	// The name-filter joins are added only when their filters are used, as in the bulletin
        	// list. Memo content is on t1 itself, so no content join is needed.
        	fsb.append(" FROM bltn_cafe_memo t1");
        	if (!ValidateUtil.isEmpty(suForm.getBoardNm())) 
        		fsb.append(" JOIN board_lang t4 ON t4.board_id=t1.board_id AND t4.lang_knd='" + suForm.getLangKnd() + "'");
        	if (!ValidateUtil.isEmpty(suForm.getCmntNm())) 
        		fsb.append(" JOIN cmnt_lang t5 ON t5.cmnt_id=SUBSTR(t1.board_id,1,19) AND t5.lang_knd='" + suForm.getLangKnd() + "'");
        	
        	// The domain placeholder in this join is bound before the ssb values in both queries.
        	if (!EVSubject.getUserInfo().getHasAdminRole()) {
        		fsb.append(" JOIN community t6 ON t6.cmnt_id=SUBSTR(t1.board_id,1,19) AND t6.domain_id=?");
        	} else {
        		fsb.append(" JOIN community t6 ON t6.cmnt_id=SUBSTR(t1.board_id,1,19)");
        		fsb.append(" JOIN domain_lang t7 ON t7.domain_id=t6.domain_id AND t7.lang_knd='" + suForm.getLangKnd() + "'");
        	}
        	
            // 검색조건 설정
            if (!ValidateUtil.isEmpty(suForm.getSrchType())) {
                // The date range and keywords come from the comma-separated srchType. Only Cntt,
                // which searches memo_cntt, and Nick are used as keyword fields here.
                String srchTypes[] = suForm.getSrchType().split(",");

                // 여부 조건
                for ( int i = 0; i < srchTypes.length; i++ ) {
                    if ("RegD".equals(srchTypes[ i ]) && !ValidateUtil.isEmpty(suForm.getSrchBgnReg()) && !ValidateUtil.isEmpty(suForm.getSrchEndReg())) {
                        ssb.append(" AND TO_CHAR(t1.reg_datim,'YYYYMMDD') >= ?");
                        ssbParams.add(suForm.getSrchBgnReg());
                        ssb.append(" AND TO_CHAR(t1.reg_datim,'YYYYMMDD') <= ?");
                        ssbParams.add(suForm.getSrchEndReg());
                    }
                }

                // 키워드 조건
                if (!ValidateUtil.isEmpty(suForm.getSrchKey())) {
                    boolean isFirst = true;
                    for ( int i = 0; i < srchTypes.length; i++ ) {
                    	if ("Cntt".equals(srchTypes[ i ])) {
                            ssb.append((isFirst)?" AND (":" OR"); isFirst = false;
                            ssb.append(" (t1.memo_cntt LIKE ?)");
                            ssbParams.add("%" + suForm.getSrchKey() + "%");
                        } else if ("Nick".equals(srchTypes[ i ])) {
                            ssb.append((isFirst)?" AND (":" OR"); isFirst = false;
                            ssb.append(" (t1.user_nick LIKE ?)");
                            ssbParams.add("%" + suForm.getSrchKey() + "%");
                        }
                    }
                    if (!isFirst) ssb.append(")");
                }
            }
            
            if (!ValidateUtil.isEmpty(suForm.getBoardNm())) {
        		ssb.append(" AND t4.board_nm LIKE ?");
        		ssbParams.add("%" + suForm.getBoardNm() + "%");
            }
            if (!ValidateUtil.isEmpty(suForm.getCmntNm())) {
        		ssb.append(" AND t5.cmnt_nm LIKE ?");
        		ssbParams.add("%" + suForm.getCmntNm() + "%");
            }
            
            // The always-true board_id condition lets each ssb condition start with AND.
            sb.setLength(0);
            sb.append("SELECT COUNT(t1.board_id)");
    		sb.append(fsb);
    		sb.append(" WHERE t1.board_id=t1.board_id");
    		sb.append(ssb);
    		
            pstmt = conn.prepareStatement(sb.toString());
            
            int paramIdx = 0;
            if (!EVSubject.getUserInfo().getHasAdminRole()) pstmt.setLong(++paramIdx, Long.parseLong(Enview.getUserDomain().getDomainId()));
            for (String param : ssbParams) pstmt.setString(++paramIdx, param);
            
            logger.info("count BEG=[" + System.currentTimeMillis() + "]");
            rslt = pstmt.executeQuery();
            rslt.next();
            suForm.setTotalSize(rslt.getInt(1));
            logger.info("count END=[" + System.currentTimeMillis() + "]");
            rslt.close();

            pstmt.close();

            // 페이지 조회를 위한 행번호 범위 설정
            int srnum = 0;
            int ernum = 0;

            if (suForm.getPageNo() == 0) suForm.setPageNo(1);
            if (suForm.getPageSize() == 0) suForm.setPageSize(10);

            // Same 1-based row range as in the bulletin list. Example: page 3 of size 20 covers
            // rows 41 to 60.
            srnum = suForm.getPageNo() == 1 ? 1 : suForm.getPageNo() * suForm.getPageSize() - suForm.getPageSize() + 1;
            ernum = srnum + suForm.getPageSize() - 1;

            // 메모를 읽어옴
            
            if (ValidateUtil.isEmpty(suForm.getCmntNm())) 
	    		fsb.append(" JOIN cmnt_lang t5 ON t5.cmnt_id=SUBSTR(t1.board_id,1,19) AND t5.lang_knd='" + suForm.getLangKnd() + "'");

            // cmnt_lang and board_lang are joined here only if the count step skipped them,
            // because the page query selects board_nm and cmnt_nm.
            if (ValidateUtil.isEmpty(suForm.getBoardNm())) 
	    		fsb.append(" JOIN board_lang t4 ON t4.board_id=t1.board_id AND t4.lang_knd='" + suForm.getLangKnd() + "'");
	        
            sb.setLength(0);
            sb.append("SELECT r1.* FROM");
            // Memos are numbered in descending memo_gn, then descending memo_gq order.
            sb.append(" ( SELECT ROW_NUMBER() OVER(ORDER BY t1.memo_gn DESC, t1.memo_gq DESC) AS rnum,");
            sb.append(" t1.board_id, t1.bltn_no, t1.memo_seq, t1.memo_cntt, t1.user_nick, t1.reg_datim, t1.bad_cnt, t4.board_nm, t5.cmnt_id, t5.cmnt_nm");
            if (EVSubject.getUserInfo().getHasAdminRole()) sb.append(", t6.domain_id, t7.domain_nm");
            sb.append(fsb.toString());
            sb.append(" WHERE t1.board_id=t1.board_id");
            sb.append(ssb.toString());
            sb.append(" FETCH FIRST " + ernum + " ROWS ONLY) r1");
            sb.append(" WHERE r1.rnum between " + srnum + " AND " + ernum);

            pstmt = conn.prepareStatement(sb.toString());
            
            paramIdx = 0;
            if (!EVSubject.getUserInfo().getHasAdminRole()) pstmt.setLong(++paramIdx, Long.parseLong(Enview.getUserDomain().getDomainId()));
            for (String param : ssbParams) pstmt.setString(++paramIdx, param);
            
            rslt = pstmt.executeQuery();

            Map memoMap = null;
            int idx = 0;
            // One BltnMemoVO is reused across rows to produce the processed and original memo text
            // and the formatted dates.
            BltnMemoVO tmpMemoVO = new BltnMemoVO();

            while (rslt.next()) {
            	memoMap = new HashMap();

                idx = 0;

                // Columns are read by position in the order of the select list, with the domain id
                // and name read last and only for admins.
                memoMap.put("rnum", rslt.getString(++idx));
                memoMap.put("boardId", rslt.getString(++idx));
                memoMap.put("bltnNo", rslt.getString(++idx));
                memoMap.put("memoSeq", rslt.getString(++idx));
                tmpMemoVO.setMemoCntt(rslt.getString(++idx));
                memoMap.put("memoCntt", tmpMemoVO.getMemoCntt());
                memoMap.put("memoOrgCntt", tmpMemoVO.getMemoOrgCntt());
                memoMap.put("userNick", rslt.getString(++idx));
                tmpMemoVO.setRegDatim(rslt.getTimestamp(++idx));
                memoMap.put("regDatimF", tmpMemoVO.getRegDatimF());
                memoMap.put("regDatimSF", tmpMemoVO.getRegDatimSF());
                memoMap.put("badCnt", rslt.getString(++idx));
                memoMap.put("boardNm", rslt.getString(++idx));
                memoMap.put("cmntId", rslt.getString(++idx));
                memoMap.put("cmntNm", rslt.getString(++idx));
                
                if (EVSubject.getUserInfo().getHasAdminRole()) {
                	memoMap.put("domainId", rslt.getString(++idx));
                	memoMap.put("domainNm", rslt.getString(++idx));
                }
                
                memoList.add(memoMap);
            }

        } catch(Exception e) {
            logger.error("SuperDAO.getCafeMemoList", e);
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }

        logger.info("END::SuperDAO.getCafeMemoList()");

        return memoList;

	}


}
