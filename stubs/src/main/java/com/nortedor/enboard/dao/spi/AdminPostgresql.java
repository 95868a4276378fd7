/* Stand-in for the Enboard board module's PostgreSQL AdminDAO (not the real product): categories, board creation/deletion, bulletin moves, mail templates and the mail queue. */
package com.nortedor.enboard.dao.spi;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.nortedor.enboard.dao.AdminDAO;
import com.nortedor.enboard.dao.BaseDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.form.AdminBoardForm;
import com.nortedor.enboard.form.AdminCateForm;
import com.nortedor.enboard.util.Constants;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.enboard.vo.BoardSnntVO;
import com.nortedor.enboard.vo.CatebaseVO;
import com.nortedor.enboard.vo.ParamMap;
import com.nortedor.enview.Enview;
import com.nortedor.enview.components.dao.ConnectionContext;

public class AdminPostgresql extends BaseDAO implements AdminDAO {

	private Log log = LogFactory.getLog(getClass());

	private static final String CATE_COLUMNS = "a.cate_id, a.cate_level, a.parent_cate_id, a.cate_order, a.cate_kind, a.cate_info01, a.cate_info02,"
		+ " a.cate_info03, a.upd_user_id, a.upd_datim, a.domain_id,"
		+ " (SELECT COUNT(*) FROM catebase c WHERE c.parent_cate_id=a.cate_id) child_cnt,"
		+ " (SELECT COUNT(*) FROM community d WHERE d.cate_id=a.cate_id AND d.cmnt_state IN ('11','13') AND d.open_yn IN ('Y','y')) item_cnt";

	public void setCatebase(ParamMap p, ConnectionContext connCtxt) throws BaseException {
		PreparedStatement pstmt = null;
		try {
			if (!"ins".equals(p.getString("act"))) return;
			Connection conn = connCtxt.getConnection();
			long parentId = Long.parseLong(p.getString("cateId"));
			long newId = getNextKey("CATEBASE");

			pstmt = conn.prepareStatement("INSERT INTO catebase (cate_id, cate_level, parent_cate_id, cate_order, cate_kind, upd_user_id, upd_datim, domain_id)"
				+ " SELECT ?, cate_level+1, cate_id, (SELECT COALESCE(MAX(cate_order),0)+1 FROM catebase WHERE parent_cate_id=?), cate_kind, ?, CURRENT_TIMESTAMP, domain_id"
				+ " FROM catebase WHERE cate_id=?");
			pstmt.setLong(1, newId);
			pstmt.setLong(2, parentId);
			pstmt.setString(3, p.getString("updUserId"));
			pstmt.setLong(4, parentId);
			if (pstmt.executeUpdate() == 0) throw new BaseException("eb.error.not.exist.cateId");
			pstmt.close();

			pstmt = conn.prepareStatement("INSERT INTO catebase_lang (cate_id, lang_knd, cate_nm, cate_desc) VALUES (?,?,?,?)");
			pstmt.setLong(1, newId);
			pstmt.setString(2, p.getString("langKnd"));
			pstmt.setString(3, p.getString("cateNm"));
			pstmt.setString(4, p.getString("cateDesc"));
			pstmt.executeUpdate();

			p.put("newCateId", String.valueOf(newId));
		} catch (BaseException be) {
			throw be;
		} catch (Exception e) {
			log.error("AdminDAO.setCatebase()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(pstmt);
		}
	}

	public CatebaseVO getCatebase(String cateId, String langKnd, ConnectionContext connCtxt) throws BaseException {
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		try {
			Connection conn = connCtxt.getConnection();
			long id = Long.parseLong(cateId.trim());
			pstmt = conn.prepareStatement("SELECT " + CATE_COLUMNS + " FROM catebase a WHERE a.cate_id=?");
			pstmt.setLong(1, id);
			rslt = pstmt.executeQuery();
			if (!rslt.next()) throw new BaseException("eb.error.not.exist.cateId");
			CatebaseVO vo = readCate(rslt);
			rslt.close();
			pstmt.close();

			pstmt = conn.prepareStatement("SELECT lang_knd, cate_nm FROM catebase_lang WHERE cate_id=? ORDER BY lang_knd");
			pstmt.setLong(1, id);
			rslt = pstmt.executeQuery();
			while (rslt.next()) vo.addOneCateLang(rslt.getString(1), rslt.getString(2));
			vo.setLangKnd(langKnd);
			return vo;
		} catch (BaseException be) {
			throw be;
		} catch (NumberFormatException e) {
			throw new BaseException("eb.error.not.exist.cateId");
		} catch (Exception e) {
			log.error("AdminDAO.getCatebase(" + cateId + ")", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
	}

	public List getChildCatebase(String parentCateId, boolean withBoards, String langKnd, ConnectionContext connCtxt) throws BaseException {
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		List list = new ArrayList();
		try {
			long domainId = 0;
			try {
				domainId = Long.parseLong(Enview.getUserDomain().getDomainId());
			} catch (Exception e) {
				domainId = 0;
			}
			pstmt = connCtxt.getConnection().prepareStatement("SELECT " + CATE_COLUMNS
				+ ", COALESCE((SELECT l.cate_nm FROM catebase_lang l WHERE l.cate_id=a.cate_id AND l.lang_knd=?),"
				+ " (SELECT l.cate_nm FROM catebase_lang l WHERE l.cate_id=a.cate_id ORDER BY l.lang_knd LIMIT 1)) cate_nm"
				+ " FROM catebase a WHERE a.parent_cate_id=?"
				+ (domainId != 0 ? " AND a.domain_id IN (0,?)" : "")
				+ " ORDER BY a.cate_order, a.cate_id");
			pstmt.setString(1, langKnd);
			pstmt.setLong(2, Long.parseLong(parentCateId.trim()));
			if (domainId != 0) pstmt.setLong(3, domainId);
			rslt = pstmt.executeQuery();
			while (rslt.next()) {
				CatebaseVO vo = readCate(rslt);
				vo.setLangKnd(langKnd);
				vo.addOneCateLang(langKnd, rslt.getString("cate_nm"));
				list.add(vo);
			}
			return list;
		} catch (Exception e) {
			log.error("AdminDAO.getChildCatebase(" + parentCateId + ")", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
	}

	/**
	 * The category of board key; when that board does not exist, the category named key without
	 * its "BASE" suffix (a cafe's board category is named after the cmnt_id).
	 */
	public long getCatebaseId(String key, ConnectionContext connCtxt) throws BaseException {
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		try {
			Connection conn = connCtxt.getConnection();
			pstmt = conn.prepareStatement("SELECT cate_id FROM board WHERE board_id=? AND cate_id IS NOT NULL");
			pstmt.setString(1, key);
			rslt = pstmt.executeQuery();
			if (rslt.next()) return rslt.getLong(1);
			rslt.close();
			pstmt.close();

			String cateNm = key.endsWith("BASE") ? key.substring(0, key.length() - 4) : key;
			pstmt = conn.prepareStatement("SELECT cate_id FROM catebase_lang WHERE cate_nm=? ORDER BY cate_id LIMIT 1");
			pstmt.setString(1, cateNm);
			rslt = pstmt.executeQuery();
			if (rslt.next()) return rslt.getLong(1);
			throw new BaseException("eb.error.not.exist.cateId");
		} catch (BaseException be) {
			throw be;
		} catch (Exception e) {
			log.error("AdminDAO.getCatebaseId(" + key + ")", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
	}

	public List getCateBoard(AdminCateForm f, Object ref, boolean withChildren, ConnectionContext connCtxt) throws BaseException {
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		List list = new ArrayList();
		try {
			Connection conn = connCtxt.getConnection();
			long cateId = Long.parseLong(f.getCateId().trim());
			if (f.getPageNo() == 0) f.setPageNo(1);
			if (f.getPageSize() == 0) f.setPageSize(10);

			pstmt = conn.prepareStatement("SELECT COUNT(*) FROM board WHERE cate_id=?");
			pstmt.setLong(1, cateId);
			rslt = pstmt.executeQuery();
			rslt.next();
			int total = rslt.getInt(1);
			f.setTotalSize(total);
			f.setTotalPage(Math.max(1, (total + f.getPageSize() - 1) / f.getPageSize()));
			rslt.close();
			pstmt.close();

			pstmt = conn.prepareStatement(BoardPostgresql.BOARD_SELECT + " WHERE b.cate_id=? ORDER BY b.board_id LIMIT ? OFFSET ?");
			pstmt.setString(1, f.getLangKnd());
			pstmt.setLong(2, cateId);
			pstmt.setInt(3, f.getPageSize());
			pstmt.setInt(4, (f.getPageNo() - 1) * f.getPageSize());
			rslt = pstmt.executeQuery();
			while (rslt.next()) list.add(BoardPostgresql.readBoard(rslt, f.getLangKnd()));
			f.setResultSize(list.size());
			return list;
		} catch (Exception e) {
			log.error("AdminDAO.getCateBoard()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
	}

	/**
	 * Copies template refBoardId to boardId (category cateId, its own merge root) unless boardId
	 * exists already. Names: when boardNm is one of the template's names, all the template's
	 * languages are copied; otherwise boardNm/boardTtl go into langKnd and into the template's other
	 * languages. Rights (res_type 5) for each grade principal '/&lt;gradeFix&gt;/&lt;grade&gt;': A (guests) 0,
	 * W and X 4095, the others principal_info01 when numeric, else 511.
	 */
	public void boardCreate(ParamMap p, ConnectionContext connCtxt) throws BaseException {
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		try {
			Connection conn = connCtxt.getConnection();
			String boardId = p.getString("boardId");
			String refBoardId = p.getString("refBoardId");
			String langKnd = p.getString("langKnd");
			String boardNm = p.getString("boardNm");
			String boardTtl = p.getString("boardTtl");

			pstmt = conn.prepareStatement("SELECT COUNT(*) FROM board WHERE board_id=?");
			pstmt.setString(1, refBoardId);
			rslt = pstmt.executeQuery();
			rslt.next();
			if (rslt.getInt(1) == 0) throw new BaseException("eb.error.not.exist.boardId");
			rslt.close();
			pstmt.close();

			pstmt = conn.prepareStatement("INSERT INTO board (board_id, board_sys, cate_id, board_type, board_rid, merge_type, board_skin, func_yns, buga_yns,"
				+ " srch_yns, ttl_yns, ttl_lens, raise_color, raise_cnt, new_term, max_file_cnt, max_file_size, list_set_cnt, bad_std_cnt, board_width,"
				+ " upload_path, upd_user_id, upd_datim)"
				+ " SELECT ?, COALESCE(?, board_sys), ?, board_type, ?, 'A', board_skin, func_yns, buga_yns,"
				+ " srch_yns, ttl_yns, ttl_lens, raise_color, raise_cnt, new_term, max_file_cnt, max_file_size, list_set_cnt, bad_std_cnt, board_width,"
				+ " ?, ?, CURRENT_TIMESTAMP FROM board WHERE board_id=?"
				+ " ON CONFLICT (board_id) DO NOTHING");
			int idx = 0;
			pstmt.setString(++idx, boardId);
			pstmt.setString(++idx, p.getString("boardSys"));
			if (ValidateUtil.isEmpty(p.getString("cateId"))) pstmt.setNull(++idx, java.sql.Types.BIGINT);
			else pstmt.setLong(++idx, Long.parseLong(p.getString("cateId").trim()));
			pstmt.setString(++idx, boardId);
			pstmt.setString(++idx, p.getString("uploadPath"));
			pstmt.setString(++idx, p.getString("updUserId"));
			pstmt.setString(++idx, refBoardId);
			if (pstmt.executeUpdate() == 0) {
				log.warn("AdminDAO.boardCreate(): board " + boardId + " exists already");
				return;
			}
			pstmt.close();

			pstmt = conn.prepareStatement("SELECT COUNT(*) FROM board_lang WHERE board_id=? AND board_nm=?");
			pstmt.setString(1, refBoardId);
			pstmt.setString(2, boardNm);
			rslt = pstmt.executeQuery();
			rslt.next();
			boolean templateNames = ValidateUtil.isEmpty(boardNm) || rslt.getInt(1) > 0;
			rslt.close();
			pstmt.close();

			if (templateNames) {
				pstmt = conn.prepareStatement("INSERT INTO board_lang (board_id, lang_knd, board_nm, board_ttl)"
					+ " SELECT ?, lang_knd, board_nm, board_ttl FROM board_lang WHERE board_id=? ON CONFLICT DO NOTHING");
				pstmt.setString(1, boardId);
				pstmt.setString(2, refBoardId);
				pstmt.executeUpdate();
			} else {
				pstmt = conn.prepareStatement("INSERT INTO board_lang (board_id, lang_knd, board_nm, board_ttl) VALUES (?,?,?,?) ON CONFLICT DO NOTHING");
				pstmt.setString(1, boardId);
				pstmt.setString(2, langKnd);
				pstmt.setString(3, boardNm);
				pstmt.setString(4, boardTtl);
				pstmt.executeUpdate();
				pstmt.close();
				pstmt = conn.prepareStatement("INSERT INTO board_lang (board_id, lang_knd, board_nm, board_ttl)"
					+ " SELECT ?, lang_knd, ?, ? FROM board_lang WHERE board_id=? ON CONFLICT DO NOTHING");
				pstmt.setString(1, boardId);
				pstmt.setString(2, boardNm);
				pstmt.setString(3, boardTtl);
				pstmt.setString(4, refBoardId);
				pstmt.executeUpdate();
			}
			pstmt.close();

			if (ValidateUtil.isEmpty(p.getString("gradeFix"))) return;

			pstmt = conn.prepareStatement("SELECT principal_id, SUBSTR(short_path, LENGTH(short_path), 1), principal_info01, domain_id"
				+ " FROM security_principal WHERE principal_type='g' AND short_path LIKE ? ORDER BY short_path");
			pstmt.setString(1, "/" + p.getString("gradeFix") + "/%");
			rslt = pstmt.executeQuery();
			List grades = new ArrayList();
			while (rslt.next()) {
				String grade = rslt.getString(2);
				int mask;
				if ("A".equals(grade)) mask = 0;
				else if ("W".equals(grade) || "X".equals(grade)) mask = 4095;
				else {
					try {
						mask = Integer.parseInt(rslt.getString(3).trim());
					} catch (Exception e) {
						mask = 511;
					}
				}
				grades.add(new long[] { rslt.getLong(1), mask, rslt.getLong(4) });
			}
			rslt.close();
			pstmt.close();

			pstmt = conn.prepareStatement("INSERT INTO security_permission (permission_id, principal_id, domain_id, title, res_url, res_type, action_mask, is_allow, creation_date, modified_date)"
				+ " VALUES (?,?,?,?,?,5,?,1,?,?)");
			Timestamp now = new Timestamp(System.currentTimeMillis());
			for (int i = 0; i < grades.size(); i++) {
				long[] g = (long[])grades.get(i);
				idx = 0;
				pstmt.setLong(++idx, getNextKey("SECURITY_PERMISSION"));
				pstmt.setLong(++idx, g[0]);
				pstmt.setLong(++idx, g[2]);
				pstmt.setString(++idx, boardNm);
				pstmt.setString(++idx, boardId);
				pstmt.setInt(++idx, (int)g[1]);
				pstmt.setTimestamp(++idx, now);
				pstmt.setTimestamp(++idx, now);
				pstmt.executeUpdate();
			}
		} catch (BaseException be) {
			throw be;
		} catch (Exception e) {
			log.error("AdminDAO.boardCreate(" + p.getString("boardId") + ")", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
	}

	public void boardDelete(ParamMap p, ConnectionContext connCtxt) throws BaseException {
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		try {
			Connection conn = connCtxt.getConnection();
			String boardId = p.getString("boardId");
			String uploadPath = ValidateUtil.isEmpty(p.getString("uploadPath")) ? Constants.getUploadPath() : p.getString("uploadPath");

			pstmt = conn.prepareStatement("SELECT file_mask FROM bltn_cafe_file WHERE board_id=?");
			pstmt.setString(1, boardId);
			rslt = pstmt.executeQuery();
			while (rslt.next()) BoardPostgresql.deleteFile(uploadPath, boardId, rslt.getString(1));
			rslt.close();
			pstmt.close();
			new File(uploadPath, boardId).delete();

			String[] sqls = {
				"DELETE FROM bltn_cafe_file WHERE board_id=?",
				"DELETE FROM bltn_cafe_memo WHERE board_id=?",
				"DELETE FROM bltn_cafe_cntt WHERE board_id=?",
				"DELETE FROM bltn_cafe WHERE board_id=?",
				"DELETE FROM security_permission WHERE res_type=5 AND res_url=?",
				"DELETE FROM board_lang WHERE board_id=?",
				"DELETE FROM board WHERE board_id=?" };
			for (int i = 0; i < sqls.length; i++) {
				pstmt = conn.prepareStatement(sqls[i]);
				pstmt.setString(1, boardId);
				pstmt.executeUpdate();
				pstmt.close();
			}
		} catch (Exception e) {
			log.error("AdminDAO.boardDelete(" + p.getString("boardId") + ")", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
	}

	/**
	 * MOVE: each post gets the next number of dstBoardId (a thread of its own there) and its text,
	 * comments, attachments and files follow it. DELETE: the posts go with their files.
	 */
	public void moveBulletin(AdminBoardForm f, ConnectionContext connCtxt) throws BaseException {
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		try {
			Connection conn = connCtxt.getConnection();
			String uploadPath = ValidateUtil.isEmpty(f.getUploadPath()) ? Constants.getUploadPath() : f.getUploadPath();
			String[] items = f.getSelectedItems() == null ? new String[0] : f.getSelectedItems().trim().split("[,;\\s]+");

			if ("DELETE".equals(f.getCmd())) {
				for (int i = 0; i < items.length; i++) {
					if (items[i].length() == 0) continue;
					BoardPostgresql.deleteBulletin(conn, f.getBoardId(), Long.parseLong(items[i]), uploadPath);
				}
			} else if ("MOVE".equals(f.getCmd())) {
				String src = f.getBoardId();
				String dst = f.getDstBoardId();
				pstmt = conn.prepareStatement("SELECT COUNT(*) FROM board WHERE board_id=?");
				pstmt.setString(1, dst);
				rslt = pstmt.executeQuery();
				rslt.next();
				if (ValidateUtil.isEmpty(dst) || rslt.getInt(1) == 0) throw new BaseException("eb.error.not.exist.boardId");
				rslt.close();
				pstmt.close();
				if (dst.equals(src)) return;

				for (int i = 0; i < items.length; i++) {
					if (items[i].length() == 0) continue;
					long oldNo = Long.parseLong(items[i]);

					pstmt = conn.prepareStatement("SELECT COALESCE(MAX(bltn_no),0)+1 FROM bltn_cafe WHERE board_id=?");
					pstmt.setString(1, dst);
					rslt = pstmt.executeQuery();
					rslt.next();
					long newNo = rslt.getLong(1);
					rslt.close();
					pstmt.close();

					pstmt = conn.prepareStatement("UPDATE bltn_cafe SET board_id=?, bltn_no=?, bltn_gn=?, bltn_gq=0, bltn_lvl=0 WHERE board_id=? AND bltn_no=?");
					pstmt.setString(1, dst);
					pstmt.setLong(2, newNo);
					pstmt.setLong(3, newNo);
					pstmt.setString(4, src);
					pstmt.setLong(5, oldNo);
					int moved = pstmt.executeUpdate();
					pstmt.close();
					if (moved == 0) continue;

					String[] tables = { "bltn_cafe_cntt", "bltn_cafe_memo", "bltn_cafe_file" };
					for (int t = 0; t < tables.length; t++) {
						pstmt = conn.prepareStatement("UPDATE " + tables[t] + " SET board_id=?, bltn_no=? WHERE board_id=? AND bltn_no=?");
						pstmt.setString(1, dst);
						pstmt.setLong(2, newNo);
						pstmt.setString(3, src);
						pstmt.setLong(4, oldNo);
						pstmt.executeUpdate();
						pstmt.close();
					}

					pstmt = conn.prepareStatement("SELECT file_mask FROM bltn_cafe_file WHERE board_id=? AND bltn_no=?");
					pstmt.setString(1, dst);
					pstmt.setLong(2, newNo);
					rslt = pstmt.executeQuery();
					while (rslt.next()) moveFile(uploadPath, src, dst, rslt.getString(1));
					rslt.close();
					pstmt.close();
				}
			} else {
				throw new BaseException("eb.error.invalid.cmd");
			}
		} catch (BaseException be) {
			throw be;
		} catch (Exception e) {
			log.error("AdminDAO.moveBulletin()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
	}

	private void moveFile(String uploadPath, String src, String dst, String fileMask) {
		if (ValidateUtil.isEmpty(fileMask)) return;
		File dstDir = new File(uploadPath, dst);
		dstDir.mkdirs();
		new File(new File(uploadPath, src), fileMask).renameTo(new File(dstDir, fileMask));
		new File(new File(uploadPath, src), "T" + fileMask).renameTo(new File(dstDir, "T" + fileMask));
	}

	public BoardSnntVO getBoardSnnt(char snntType, String snntId, ConnectionContext connCtxt) throws BaseException {
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		try {
			BoardSnntVO vo = new BoardSnntVO();
			vo.setSnntType(String.valueOf(snntType));
			vo.setSnntId(snntId);
			pstmt = connCtxt.getConnection().prepareStatement("SELECT email_svr_addr, email_user, email_pass, email_subj, email_cntt FROM board_snnt WHERE snnt_type=? AND snnt_id=?");
			pstmt.setString(1, String.valueOf(snntType));
			pstmt.setString(2, snntId);
			rslt = pstmt.executeQuery();
			boolean found = rslt.next();
			if (!found) log.warn("AdminDAO.getBoardSnnt(): no template " + snntType + "/" + snntId);
			vo.setEmailSvrAddr(found && rslt.getString(1) != null ? rslt.getString(1) : "");
			vo.setEmailUser(found && rslt.getString(2) != null ? rslt.getString(2) : "");
			vo.setEmailPass(found && rslt.getString(3) != null ? rslt.getString(3) : "");
			vo.setEmailSubj(found && rslt.getString(4) != null ? rslt.getString(4) : "");
			vo.setEmailCntt(found && rslt.getString(5) != null ? rslt.getString(5) : "");
			return vo;
		} catch (Exception e) {
			log.error("AdminDAO.getBoardSnnt(" + snntId + ")", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
	}

	public void queueingMail(ParamMap p, ConnectionContext connCtxt) throws BaseException {
		PreparedStatement pstmt = null;
		try {
			pstmt = connCtxt.getConnection().prepareStatement("INSERT INTO mail_queue (mail_smtp_host, mail_host_user, mail_host_pass, fr_addr, to_addr, mail_subj, mail_cntt)"
				+ " VALUES (?,?,?,?,?,?,?)");
			pstmt.setString(1, p.getString("mailSmtpHost"));
			pstmt.setString(2, p.getString("mailHostUser"));
			pstmt.setString(3, p.getString("mailHostPass"));
			pstmt.setString(4, p.getString("frAddr"));
			pstmt.setString(5, p.getString("toAddr"));
			pstmt.setString(6, p.getString("mailSubj"));
			pstmt.setString(7, p.getString("mailCntt"));
			pstmt.executeUpdate();
		} catch (Exception e) {
			log.error("AdminDAO.queueingMail()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(pstmt);
		}
	}

	private CatebaseVO readCate(ResultSet rs) throws Exception {
		CatebaseVO vo = new CatebaseVO();
		vo.setCateId(rs.getString("cate_id"));
		vo.setCateLevel(rs.getInt("cate_level"));
		vo.setParentCateId(rs.getString("parent_cate_id"));
		vo.setCateOrder(rs.getInt("cate_order"));
		vo.setCateKind(rs.getString("cate_kind"));
		vo.setCateInfo01(rs.getString("cate_info01"));
		vo.setCateInfo02(rs.getString("cate_info02"));
		vo.setCateInfo03(rs.getString("cate_info03"));
		vo.setUpdUserId(rs.getString("upd_user_id"));
		vo.setUpdDatim(rs.getTimestamp("upd_datim"));
		vo.setDomainId(rs.getLong("domain_id"));
		vo.setChildCnt(rs.getInt("child_cnt"));
		vo.setItemCnt(rs.getInt("item_cnt"));
		return vo;
	}
}
