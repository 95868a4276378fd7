package com.nortedor.encola.cafe.dao;
import com.nortedor.enboard.dao.BaseDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.util.FormatUtil;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.enboard.vo.CodebaseVO;
import com.nortedor.encola.cafe.form.SysopForm;
import com.nortedor.enview.Enview;
import com.nortedor.enview.components.dao.ConnectionContext;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AbstractSysopDAO extends BaseDAO implements SysopDAO {

	private Log log = LogFactory.getLog(getClass());

	// SQL expression for the current date/time, appended to the UPDATE statements
	protected String sysDateSql = "SYSDATE";

	/**
	 * The user id is a comma-separated list, checked and updated one user at a time. A failed
	 * check throws part way, after earlier users' UPDATEs have already run on this connection.
	 */
	@Override
	public void setSysopMmbrChangeState(SysopForm opForm
		, ConnectionContext connCtxt) throws BaseException {
		if(log.isInfoEnabled()) log.info("BEGIN::SysopDAO.setRegMmbrChangeState()");
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement selPstmt = null;
		ResultSet rslt = null;
		int idx = 0;
		
		try {
			conn = connCtxt.getConnection();
			
			selPstmt = conn.prepareStatement("SELECT state_flag FROM cmnt_mmbr WHERE cmnt_id=? AND user_id=?");
			
			if ("rsgn".equals(opForm.getCmd())) {
				pstmt = conn.prepareStatement(new StringBuilder("UPDATE cmnt_mmbr SET state_flag=?, state_code=NULL, state_desc=NULL, state_datim=").append(sysDateSql).append(" WHERE cmnt_id=? AND user_id=?").toString());
			} else {	
				// The statement shape picked here must match the binds at line 121, which repeat
				// the same four flags. Change both together or the placeholder count will not line
				// up.
				if ("21".equals(opForm.getStateFlag()) || "23".equals(opForm.getStateFlag())
					|| "40".equals(opForm.getStateFlag()) || "51".equals(opForm.getStateFlag())) {
					pstmt = conn.prepareStatement(new StringBuilder("UPDATE cmnt_mmbr SET state_flag=?, state_code=?, state_desc=?, state_datim=").append(sysDateSql).append(" WHERE cmnt_id=? AND user_id=?").toString());
				} else {
					pstmt = conn.prepareStatement(new StringBuilder("UPDATE cmnt_mmbr SET state_flag=?, state_datim=").append(sysDateSql).append(" WHERE cmnt_id=? AND user_id=?").toString());
				}
			}
			
			if (!ValidateUtil.isEmpty(opForm.getUserId())) {
				StringTokenizer stnz = new StringTokenizer(opForm.getUserId(), ",");
				
				while (stnz.hasMoreTokens()) {
					String userId = stnz.nextToken();
					// The statements are reused per user, so bind positions restart from 1.
					idx = 0;
					
					//user_id기존상태값이 제한원하는 상태값과 동일한지 확인
					idx++; selPstmt.setString(idx, opForm.getCmntId());
					idx++; selPstmt.setString(idx, userId);
					rslt = selPstmt.executeQuery();
					// With no cmnt_mmbr row no transition check runs, and the UPDATE below then
					// matches zero rows.
					if (rslt.next()) {
					    if ("rsgn".equals(opForm.getCmd())) {
    						//탈퇴일 경우 state flag 체크
					        if ("40".equals(opForm.getStateFlag())) {
					            if (!"40".equals(rslt.getString(1))) {
					                throw new BaseException("cf.info.state.flag.not.40");
					            }
					        } else if ("50".equals(opForm.getStateFlag())) {
					            if (!"50".equals(rslt.getString(1))) {
					                throw new BaseException("cf.info.state.flag.not.50");
					            }
					        } else if ("51".equals(opForm.getStateFlag())) {
					            if (!"51".equals(rslt.getString(1))) {
					                throw new BaseException("cf.info.state.flag.not.51");
					            }
					        }
					    }
					    else {
    						// Allowed moves outside "rsgn": to 20 from 10 or 21, to 21 from 10, to
    						// 22 from 12 or 23, to 23 from 12. Any other target flag is written
    						// without a check.
    						if ("20".equals(opForm.getStateFlag())) {
    							if ("10".equals(rslt.getString(1)) || "21".equals(rslt.getString(1))) {
    							    //기존 상태가 10/21인 회원만 설정 가능
    							} else {
    							    throw new BaseException("cf.info.state.flag.not.10.21");
    							}
    						} else if ("21".equals(opForm.getStateFlag())) {
    						    if ("10".equals(rslt.getString(1))) {
    						        //기존 상태가 10인 회원만 설정 가능
    						    } else {
                                    throw new BaseException("cf.info.state.flag.not.10");
                                }
    						} else if ("22".equals(opForm.getStateFlag())) {
    						    if ("12".equals(rslt.getString(1)) || "23".equals(rslt.getString(1))) {
                                    //기존 상태가 12/23인 회원만 설정 가능
                                } else {
                                    throw new BaseException("cf.info.state.flag.not.12.22");
                                }
    						} else if ("23".equals(opForm.getStateFlag())) {
    						    if ("12".equals(rslt.getString(1))) {
    						        //기존 상태가 12인 회원만 설정 가능
    						    } else {
                                    throw new BaseException("cf.info.state.flag.not.12");
                                }
    						}
					    }
					}
					
					idx = 0;
					// For "rsgn" the flag written is always "20", whatever getStateFlag returns.
					// getStateFlag is used only for the pre-check above.
					if ("rsgn".equals(opForm.getCmd())) {
						idx++; pstmt.setString(idx, "20");
					} else {
						idx++; pstmt.setString(idx, opForm.getStateFlag());
						
						if ("21".equals(opForm.getStateFlag()) || "23".equals(opForm.getStateFlag())
							|| "40".equals(opForm.getStateFlag()) || "51".equals(opForm.getStateFlag())) {
							idx++; pstmt.setString(idx, opForm.getStateCode());
							idx++; pstmt.setString(idx, opForm.getStateDesc());
						}
					}
					
					idx++; pstmt.setString(idx, opForm.getCmntId());
					idx++; pstmt.setString(idx, userId);
					pstmt.executeUpdate();
				}
			}
			// Closed before pstmt is reassigned. The finally block only closes the last statement.
			close(pstmt);
			
			// Recounts mmbr_tot from members with state_flag '20'. It runs even when no user id
			// was given, so it also resyncs the total.
			pstmt = conn.prepareStatement("UPDATE community SET mmbr_tot=(SELECT COUNT(cmnt_id) FROM cmnt_mmbr WHERE cmnt_id=? AND state_flag='20') WHERE cmnt_id=?");
			idx = 0;
			idx++; pstmt.setString(idx, opForm.getCmntId());
			idx++; pstmt.setString(idx, opForm.getCmntId());
			pstmt.executeUpdate();
		} catch (BaseException be) {
			// BaseException is rethrown unchanged so the state-check message keys reach the
			// caller. Any other failure becomes "mm.error.sql.problem".
			if (log.isErrorEnabled()) log.error("SysopDAO.setRegMmbrChangeState()", be); 
			throw be;
		} catch (Exception e) {
			if (log.isErrorEnabled()) log.error("SysopDAO.setRegMmbrChangeState()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt); close(pstmt); close(selPstmt);
		}
		
		if(log.isInfoEnabled()) log.info("END::SysopDAO.setRegMmbrChangeState()");
	}
	
	/**
	 * Pages in memory over keys built from active menu boards (cntt_type starting "1"). Sysops are
	 * active members, not grade W/X, holding an allowed permission with res_type 5 and action_mask
	 * 4095 on the board.
	 */
	@Override
	public List getBoardSysopList(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
		log.info("BEGIN::SysopDAO.getBoardSysopList()");
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement inPstmt = null;
		PreparedStatement inPstmt2 = null;
		ResultSet rslt = null;
		ResultSet inRslt = null;

		ArrayList brdSysopList = new ArrayList();
		ArrayList keyList = new ArrayList();
		StringBuffer sb = new StringBuffer();
		
		try {
			conn = connCtxt.getConnection();
			
			//공간회원이면서 해당 게시판 운영원인 목록
			sb.append(" WHERE cmnt_id=?");
			sb.append(" AND user_id IN ( SELECT short_path FROM security_principal");
			sb.append(" WHERE principal_id IN ( SELECT principal_id FROM security_permission");
			sb.append(" WHERE res_type=5 AND res_url=? AND action_mask=4095 AND is_allow=1");
			sb.append(" )");
			sb.append(" )");
			sb.append(" AND state_flag='20' AND mmbr_grd NOT IN ('W','X')");		
			inPstmt = conn.prepareStatement(new StringBuilder("SELECT user_id FROM cmnt_mmbr").append(sb.toString()).toString());
			
			//boardId
			sb.setLength(0);
			sb.append("SELECT board_id FROM cmnt_menu");
			sb.append(" WHERE cmnt_id=? AND menu_kind='M' AND cntt_type LIKE '1%' and del_flag='N'");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, opForm.getCmntId());
			rslt = pstmt.executeQuery();

			while (rslt.next()) {
				inPstmt.setString(1, opForm.getCmntId());
				inPstmt.setString(2, rslt.getString(1));
				inRslt = inPstmt.executeQuery();
				
				boolean opNotExist = true;
				while (inRslt.next()) {
					//운영원 존재시 boardId,userId 키
					keyList.add(new StringBuilder(String.valueOf(rslt.getString(1))).append(",").append(inRslt.getString(1)).toString());
					opNotExist = false;
				}
				inRslt.close();
				if (opNotExist) {
					//운영원 미존재시 boardId 키
					keyList.add(rslt.getString(1));
				}
			}
			// Closed here because inPstmt is reassigned at line 232, and the finally block only
			// sees the last instance.
			inPstmt.close();
			rslt.close();
			pstmt.close();
			
			// The total counts keys, not boards: a board with three sysops counts as three rows.
			opForm.setTotalSize(keyList.size());
			
			int srnum = 0;
			int ernum = 0;
			
			if (opForm.getPageNo() == 0) {
				opForm.setPageNo(1);
			}
			if (opForm.getPageSize() == 0) {
				opForm.setPageSize(10);
			}
			
			// Example: page 3 of size 10 gives rows 21 to 30. Page 1 gives 1 either way.
			srnum = (opForm.getPageNo() == 1 ? 1 : ((opForm.getPageNo()*opForm.getPageSize())-opForm.getPageSize()+1));
			ernum = srnum + opForm.getPageSize() - 1;
			
			
			//board name
			sb.setLength(0);
			sb.append("SELECT a.board_id, b.menu_nm");
			sb.append(" FROM cmnt_menu a JOIN cmnt_menu_lang b ON b.menu_id=a.menu_id");
			sb.append(" WHERE a.cmnt_id=? AND a.menu_kind='M' AND a.cntt_type LIKE '1%' AND a.del_flag='N'");
			sb.append(" AND a.board_id=? AND b.lang_knd=?");
			inPstmt = conn.prepareStatement(sb.toString());
			
			//user 정보
			sb.setLength(0);
			sb.append("SELECT a.user_id, b.nm_kor, a.user_nick, a.reg_datim, a.last_access");
			sb.append(" FROM cmnt_mmbr a JOIN userpass b ON b.user_id=a.user_id");
			sb.append(" WHERE a.cmnt_id=? AND a.user_id=?");
			inPstmt2 = conn.prepareStatement(sb.toString());
			
			// i is 0-based, hence srnum-1. The loop also stops at the end of keyList on a short
			// last page.
			for (int i = srnum-1; i<keyList.size() && i<ernum; i++) {
				String key = (String) keyList.get(i);
				String boardId = null;
				String userId = null;
				
				if (key.indexOf(",") > -1) {
					boardId = key.substring(0, key.indexOf(","));
					userId = key.substring(key.indexOf(",")+1);
				} else {
					boardId = key;
				}
				
				// boardId/boardNm are absent when no name row exists for langKnd. User fields are
				// absent for boards with no sysop.
				Map brdSysopMap = new HashMap();

				inPstmt.setString(1, opForm.getCmntId());
				inPstmt.setString(2, boardId);
				inPstmt.setString(3, opForm.getLangKnd());
				inRslt = inPstmt.executeQuery();
				
				if (inRslt.next()) {
					brdSysopMap.put("boardId", inRslt.getString("board_id"));
					brdSysopMap.put("boardNm", inRslt.getString("menu_nm"));
				}
				inRslt.close();
				
				if (!ValidateUtil.isEmpty(userId)) {
					inPstmt2.setString(1, opForm.getCmntId());
					inPstmt2.setString(2, userId);
					inRslt = inPstmt2.executeQuery();
					
					if (inRslt.next()) {
						brdSysopMap.put("userId", inRslt.getString("user_id"));
						brdSysopMap.put("nmKor", inRslt.getString("nm_kor"));
						brdSysopMap.put("userNick", inRslt.getString("user_nick"));
						brdSysopMap.put("regDatimPF", FormatUtil.getDatePF(inRslt.getTimestamp("reg_datim")));
						brdSysopMap.put("lastAccessPF", FormatUtil.getDatePF(inRslt.getTimestamp("last_access")));
					}
				}
				
				brdSysopList.add(brdSysopMap);
			}
		} catch (Exception e) {
			log.error("SysopDAO.getBoardSysopList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(inRslt); close(rslt); close(inPstmt); close(inPstmt2); close(pstmt);
		}
		
		log.info("END::SysopDAO.getBoardSysopList()");
		return brdSysopList;
	}
	
	@Override
	public List getBoardSysopMmbrList(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
		log.info("BEGIN::SysopDAO.getBoardSysopMmbrList()");
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();

		List mmbrList = new ArrayList();
		int idx = 0;
		int srnum = 0;
		int ernum = 0;
		
		if (opForm.getPageNo() == 0) {
			opForm.setPageNo(1);
		}
		if (opForm.getPageSize() == 0) {
			// The default page size here is 5, unlike 10 in getBoardSysopList.
			opForm.setPageSize(5);
		}
		srnum = (opForm.getPageNo() == 1 ? 1 : ((opForm.getPageNo()*opForm.getPageSize())-opForm.getPageSize()+1));
		ernum = srnum + opForm.getPageSize() - 1;
		
		try {
			conn = connCtxt.getConnection();
			
			// The count query and the page query below must keep the same filters in the same bind
			// order, or the total and the page disagree.
			sb.append("SELECT COUNT(user_id)");
			sb.append(" FROM cmnt_mmbr");
			sb.append(" WHERE cmnt_id=?");
			if (!ValidateUtil.isEmpty(opForm.getSrchUserId())) {
				sb.append(" AND user_id LIKE ?");
			}
			if (!ValidateUtil.isEmpty(opForm.getSrchUserNick())) {
				sb.append(" AND user_nick LIKE ?");
			}
			
			sb.append(" AND state_flag='20'");
			
			pstmt = conn.prepareStatement(sb.toString());
			idx = 0;
			idx++; pstmt.setString(idx, opForm.getCmntId());
			if (!ValidateUtil.isEmpty(opForm.getSrchUserId())) {
				// The term is wrapped for a substring match. % or _ typed by the user also act as
				// wildcards.
				idx++; pstmt.setString(idx, "%" + opForm.getSrchUserId() + "%");
			}
			if (!ValidateUtil.isEmpty(opForm.getSrchUserNick())) {
				idx++; pstmt.setString(idx, "%" + opForm.getSrchUserNick() + "%");
			}
			rslt = pstmt.executeQuery();
			
			if (rslt.next()) {
				opForm.setTotalSize(rslt.getInt(1));
			}
			rslt.close();
			pstmt.close();
			
			sb.setLength(0);
			sb.append("SELECT r1.* FROM");
			sb.append(" ( SELECT ROW_NUMBER() OVER(ORDER BY r0.user_nick) rnum, r0.* FROM");
			sb.append(" ( SELECT user_id, user_nick");
			sb.append(" FROM cmnt_mmbr");
			sb.append(" WHERE cmnt_id=?");
			if (!ValidateUtil.isEmpty(opForm.getSrchUserId())) {
				sb.append(" AND user_id LIKE ?");
			}
			if (!ValidateUtil.isEmpty(opForm.getSrchUserNick())) {
				sb.append(" AND user_nick LIKE ?");
			}
			sb.append(" AND state_flag='20'");
			sb.append(" ) r0");
			// srnum and ernum are ints, so they are appended directly. rnum is 1-based in
			// user_nick order; page 2 of size 5 gives 6 to 10.
			sb.append(new StringBuilder(" ) r1 WHERE r1.rnum BETWEEN ").append(srnum).append(" AND ").append(ernum).toString());
			
			pstmt = conn.prepareStatement(sb.toString());
			idx = 0;
			idx++; pstmt.setString(idx, opForm.getCmntId());
			if (!ValidateUtil.isEmpty(opForm.getSrchUserId())) {
				idx++; pstmt.setString(idx, "%" + opForm.getSrchUserId() + "%");
			}
			if (!ValidateUtil.isEmpty(opForm.getSrchUserNick())) {
				idx++; pstmt.setString(idx, "%" + opForm.getSrchUserNick() + "%");
			}
			rslt = pstmt.executeQuery();
			
			while (rslt.next()) {
				CodebaseVO cdVO = new CodebaseVO();
				// Starts at 1 to skip the rnum column: column 2 is user_id (code), column 3 is
				// user_nick (codeName).
				idx = 1;
				idx++; cdVO.setCode(rslt.getString(idx));
				idx++; cdVO.setCodeName(rslt.getString(idx));
				
				mmbrList.add(cdVO);
			}
		} catch (Exception e) {
			log.error("SysopDAO.getBoardSysopMmbrList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt); close(pstmt);
		}
		
		log.info("END::SysopDAO.getBoardSysopMmbrList()");
		return mmbrList;
	}
	
	@Override
	public void setBoardSysop(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
		if(log.isInfoEnabled()) log.info("BEGIN::SysopDAO.setBoardSysop()");
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement chkPstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();
		int idx = 0;
		
		try {
			conn = connCtxt.getConnection();
			
			// Any cmd other than "ins" or "del" does nothing.
			if ("ins".equals(opForm.getCmd())) {
				String[] boardIds = opForm.getBoardId().split(",");
				String[] userIds = opForm.getUserId().split(",");
				
				//user check
				sb.setLength(0);
				sb.append("SELECT COUNT(*) FROM cmnt_mmbr");
				sb.append(" WHERE cmnt_id=? AND user_id=? AND state_flag='20' AND mmbr_grd NOT IN ('W','X')");
				chkPstmt = conn.prepareStatement(sb.toString());
				
				sb.setLength(0);
				// There is no column list, so the values depend on the table's column order: key,
				// principal, domain id, menu name, board id as res_url, res_type 5, mask 4095,
				// allow 1, and two timestamps.
				sb.append("INSERT INTO security_permission");
				sb.append(" SELECT ?,");
				sb.append(" ( SELECT principal_id FROM security_principal WHERE principal_type='U' AND short_path=? ),");
				sb.append(" ?, b.menu_nm, a.board_id, 5, 4095, 1, ?, ?");
				sb.append(" FROM cmnt_menu a");
				sb.append(" JOIN cmnt_menu_lang b ON b.menu_id=a.menu_id");
				// INSERT ... SELECT inserts nothing, without error, when the board has no menu row
				// or no name row for langKnd.
				sb.append(" WHERE a.cmnt_id=? AND a.menu_kind='M' AND a.board_id=? AND a.del_flag='N' AND b.lang_knd=?");
				pstmt = conn.prepareStatement(sb.toString());
				
				for (int i=0; i<userIds.length; i++) {
					if (!ValidateUtil.isEmpty(userIds[i].trim())) {
						idx = 0;
						idx++; chkPstmt.setString(idx, opForm.getCmntId());
						idx++; chkPstmt.setString(idx, userIds[i]);
						rslt = chkPstmt.executeQuery();
						
						if (rslt.next()) {
							if (rslt.getInt(1) == 0) {
								// Only active members not of grade W or X may be made sysops. One
								// bad user aborts the rest after earlier inserts ran.
								throw new BaseException("cf.error.cnat.change.wx2bjigi");
							}
						}
						rslt.close();
							
							// Every listed user is granted every listed board.
							for (int j=0; j<boardIds.length; j++) {
								if (!ValidateUtil.isEmpty(boardIds[j].trim())) {
									idx = 0;
									idx++; pstmt.setLong(idx, getNextKey("SECURITY_PERMISSION"));
									idx++; pstmt.setString(idx, userIds[i]);
									// A non-numeric domain id throws NumberFormatException, which
									// surfaces as "mm.error.sql.problem".
									idx++; pstmt.setLong(idx, Long.parseLong(Enview.getUserDomain().getDomainId()));
									idx++; pstmt.setTimestamp(idx, new Timestamp(System.currentTimeMillis()));
									idx++; pstmt.setTimestamp(idx, new Timestamp(System.currentTimeMillis()));
									idx++; pstmt.setString(idx, opForm.getCmntId());
									idx++; pstmt.setString(idx, boardIds[j]);
									idx++; pstmt.setString(idx, opForm.getLangKnd());
									pstmt.executeUpdate();
								}
							}
					}
				}
			} else if ("del".equals(opForm.getCmd())) {
				
				// "del" takes ";"-separated "boardId,userId" pairs in the key format of
				// getBoardSysopList. Entries without a comma are skipped.
				String[] userIds = opForm.getUserId().split(";");
				
				sb.append("DELETE FROM security_permission");
				// This matches the same res_type/action_mask/is_allow predicate the list query
				// uses, so a removed grant disappears from the list.
				sb.append(" WHERE res_type=5 AND res_url=?");
				sb.append(" AND principal_id=(SELECT principal_id FROM security_principal WHERE principal_type='U' AND short_path=?)");
				sb.append(" AND is_allow=1 AND action_mask=4095");
				pstmt = conn.prepareStatement(sb.toString());
				
				for (int i=0; i<userIds.length; i++) {
					if (!ValidateUtil.isEmpty(userIds[i]) && userIds[i].indexOf(",") != -1) {
						String boardId = userIds[i].substring(0, userIds[i].indexOf(","));
						String userId = userIds[i].substring(userIds[i].indexOf(",")+1);
						
						if (!ValidateUtil.isEmpty(boardId) && !ValidateUtil.isEmpty(userId)) {
							idx = 0;
							idx++; pstmt.setString(idx, boardId);
							idx++; pstmt.setString(idx, userId);
							pstmt.executeUpdate();
						}
					}
				}
			}
		} catch (BaseException be) {
			if (log.isErrorEnabled()) log.error("SysopDAO.setBoardSysop()", be);
			throw be;
		} catch (Exception e) {
			if (log.isErrorEnabled()) log.error("SysopDAO.setBoardSysop()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt); close(pstmt); close(chkPstmt);
		}
		
		if(log.isInfoEnabled()) log.info("END::SysopDAO.setBoardSysop()");
	}
}
