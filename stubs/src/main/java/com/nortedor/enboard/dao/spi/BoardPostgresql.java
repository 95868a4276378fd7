/* Stand-in for the Enboard board module's PostgreSQL BoardDAO (not the real product): boards, post counts and lists, post and comment deletion. */
package com.nortedor.enboard.dao.spi;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.nortedor.enboard.dao.BaseDAO;
import com.nortedor.enboard.dao.BoardDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.form.BltnMemoForm;
import com.nortedor.enboard.form.BoardSttForm;
import com.nortedor.enboard.form.BulletinForm;
import com.nortedor.enboard.util.Constants;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.enboard.vo.BoardVO;
import com.nortedor.enboard.vo.BulletinVO;
import com.nortedor.enboard.vo.SecPmsnVO;
import com.nortedor.enview.components.dao.ConnectionContext;

/**
 * Posts are counted and listed whatever the rights in secPmsnVO (callers decide who sees the
 * lists); search keys are bound as parameters.
 */
public class BoardPostgresql extends BaseDAO implements BoardDAO {

	private Log log = LogFactory.getLog(getClass());

	static final String BOARD_COLUMNS = "b.board_id, b.board_sys, b.cate_id, b.board_type, b.board_rid, b.merge_type, b.board_skin,"
		+ " b.func_yns, b.buga_yns, b.srch_yns, b.ttl_yns, b.ttl_lens, b.raise_color, b.raise_cnt, b.new_term, b.max_file_cnt,"
		+ " b.max_file_size, b.list_set_cnt, b.bad_std_cnt, b.board_width, b.upload_path, b.upd_user_id, b.upd_datim";

	/** BOARD_COLUMNS plus board_nm, board_ttl in lang (parameter 1), else in the first language. */
	static final String BOARD_SELECT = "SELECT " + BOARD_COLUMNS
		+ ", COALESCE(l.board_nm, (SELECT x.board_nm FROM board_lang x WHERE x.board_id=b.board_id ORDER BY x.lang_knd LIMIT 1)) board_nm"
		+ ", COALESCE(l.board_ttl, (SELECT x.board_ttl FROM board_lang x WHERE x.board_id=b.board_id ORDER BY x.lang_knd LIMIT 1)) board_ttl"
		+ " FROM board b LEFT OUTER JOIN board_lang l ON l.board_id=b.board_id AND l.lang_knd=?";

	static BoardVO readBoard(ResultSet rs, String langKnd) throws Exception {
		BoardVO vo = new BoardVO();
		vo.setBoardId(rs.getString("board_id"));
		vo.setBoardSys(rs.getString("board_sys"));
		vo.setCateId(rs.getString("cate_id"));
		vo.setBoardType(rs.getString("board_type"));
		vo.setBoardRid(rs.getString("board_rid"));
		vo.setMergeType(rs.getString("merge_type"));
		vo.setBoardSkin(rs.getString("board_skin"));
		vo.setFuncYns(rs.getString("func_yns"));
		vo.setBugaYns(rs.getString("buga_yns"));
		vo.setSrchYns(rs.getString("srch_yns"));
		vo.setTtlYns(rs.getString("ttl_yns"));
		vo.setTtlLens(rs.getString("ttl_lens"));
		vo.setRaiseColor(rs.getString("raise_color"));
		vo.setRaiseCnt(rs.getInt("raise_cnt"));
		vo.setNewTerm(rs.getInt("new_term"));
		vo.setMaxFileCnt(rs.getInt("max_file_cnt"));
		vo.setMaxFileSize(rs.getLong("max_file_size"));
		vo.setListSetCnt(rs.getInt("list_set_cnt"));
		vo.setBadStdCnt(rs.getInt("bad_std_cnt"));
		vo.setBoardWidth(rs.getInt("board_width"));
		vo.setUploadPath(rs.getString("upload_path"));
		vo.setUpdUserId(rs.getString("upd_user_id"));
		vo.setUpdDatim(rs.getTimestamp("upd_datim"));
		vo.setLangKnd(langKnd);
		vo.setBoardNm(rs.getString("board_nm"));
		vo.setBoardTtl(rs.getString("board_ttl"));
		return vo;
	}

	public BoardVO getBoard(String boardId, String langKnd, ConnectionContext connCtxt) throws BaseException {
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		try {
			pstmt = connCtxt.getConnection().prepareStatement(BOARD_SELECT + " WHERE b.board_id=?");
			pstmt.setString(1, langKnd);
			pstmt.setString(2, boardId);
			rslt = pstmt.executeQuery();
			if (!rslt.next()) throw new BaseException("eb.error.not.exist.boardId");
			return readBoard(rslt, langKnd);
		} catch (BaseException be) {
			throw be;
		} catch (Exception e) {
			log.error("BoardDAO.getBoard(" + boardId + ")", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
	}

	public BoardSttForm getBoardStatus(BoardSttForm f, BoardVO boardVO, SecPmsnVO secPmsnVO, ConnectionContext connCtxt) throws BaseException {
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		try {
			List params = new ArrayList();
			String where = where(f, params);
			int newTerm = (boardVO != null && boardVO.getNewTerm() > 0) ? boardVO.getNewTerm() : 1;
			pstmt = connCtxt.getConnection().prepareStatement("SELECT COUNT(*), COUNT(*) FILTER (WHERE t1.reg_datim >= CURRENT_TIMESTAMP - CAST(? AS INTEGER) * INTERVAL '1 day')"
				+ " FROM bltn_cafe t1 WHERE " + where);
			int idx = 0;
			pstmt.setInt(++idx, newTerm);
			for (int i = 0; i < params.size(); i++) pstmt.setString(++idx, (String)params.get(i));
			rslt = pstmt.executeQuery();
			rslt.next();
			int total = rslt.getInt(1);
			f.setTotalBltns(total);
			f.setNewBltns(rslt.getInt(2));
			f.setTotalSize(total);

			int pageSize = listSetCnt(boardVO);
			int totalPage = Math.max(1, (total + pageSize - 1) / pageSize);
			f.setTotalPage(totalPage);
			if (f.getPage() < 1) f.setPage(1);
			if (f.getPage() > totalPage) f.setPage(totalPage);
			return f;
		} catch (Exception e) {
			log.error("BoardDAO.getBoardStatus()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
	}

	public List getBltnList(BoardSttForm f, BoardVO boardVO, SecPmsnVO secPmsnVO, String clientIp, ConnectionContext connCtxt) throws BaseException {
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		List list = new ArrayList();
		try {
			List params = new ArrayList();
			String where = where(f, params);
			int pageSize = listSetCnt(boardVO);
			int page = f.getPage() < 1 ? 1 : f.getPage();
			int newTerm = (boardVO != null && boardVO.getNewTerm() > 0) ? boardVO.getNewTerm() : 1;
			pstmt = connCtxt.getConnection().prepareStatement("SELECT t1.board_id, t1.bltn_no, t1.bltn_gn, t1.bltn_gq, t1.bltn_lvl, t1.bltn_subj, t1.user_id,"
				+ " t1.user_nick, t1.user_ip, t1.bltn_read_cnt, t1.memo_cnt, t1.file_cnt, t1.notice_yn, t1.reg_datim, t1.upd_datim,"
				+ " CASE WHEN t1.reg_datim >= CURRENT_TIMESTAMP - CAST(? AS INTEGER) * INTERVAL '1 day' THEN 'Y' ELSE 'N' END new_yn"
				+ " FROM bltn_cafe t1 WHERE " + where
				+ " ORDER BY t1.bltn_gn DESC, t1.bltn_gq DESC LIMIT ? OFFSET ?");
			int idx = 0;
			pstmt.setInt(++idx, newTerm);
			for (int i = 0; i < params.size(); i++) pstmt.setString(++idx, (String)params.get(i));
			pstmt.setInt(++idx, pageSize);
			pstmt.setInt(++idx, (page - 1) * pageSize);
			rslt = pstmt.executeQuery();
			while (rslt.next()) {
				BulletinVO vo = new BulletinVO();
				vo.setBoardId(rslt.getString("board_id"));
				vo.setBltnNo(rslt.getString("bltn_no"));
				vo.setBltnGn(rslt.getLong("bltn_gn"));
				vo.setBltnGq(rslt.getInt("bltn_gq"));
				vo.setBltnLvl(rslt.getInt("bltn_lvl"));
				vo.setBltnSubj(rslt.getString("bltn_subj"));
				vo.setUserId(rslt.getString("user_id"));
				vo.setUserNick(rslt.getString("user_nick"));
				vo.setUserIp(rslt.getString("user_ip"));
				vo.setBltnReadCnt(rslt.getInt("bltn_read_cnt"));
				vo.setMemoCnt(rslt.getInt("memo_cnt"));
				vo.setFileCnt(rslt.getInt("file_cnt"));
				vo.setNoticeYn(rslt.getString("notice_yn"));
				vo.setRegDatim(rslt.getTimestamp("reg_datim"));
				vo.setUpdDatim(rslt.getTimestamp("upd_datim"));
				vo.setNewYn(rslt.getString("new_yn"));
				list.add(vo);
			}
			return list;
		} catch (Exception e) {
			log.error("BoardDAO.getBltnList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
	}

	public void bltnDel(BulletinForm f, BoardVO boardVO, SecPmsnVO secPmsnVO, ConnectionContext connCtxt) throws BaseException {
		try {
			String uploadPath = (boardVO == null || ValidateUtil.isEmpty(boardVO.getUploadPath())) ? Constants.getUploadPath() : boardVO.getUploadPath();
			deleteBulletin(connCtxt.getConnection(), f.getBoardId(), Long.parseLong(f.getBltnNo().trim()), uploadPath);
		} catch (Exception e) {
			log.error("BoardDAO.bltnDel(" + f.getBoardId() + ", " + f.getBltnNo() + ")", e);
			throw new BaseException("mm.error.sql.problem");
		}
	}

	public void bltnMemoDel(BltnMemoForm f, BoardVO boardVO, ConnectionContext connCtxt) throws BaseException {
		PreparedStatement pstmt = null;
		try {
			Connection conn = connCtxt.getConnection();
			long bltnNo = Long.parseLong(f.getBltnNo().trim());
			pstmt = conn.prepareStatement("DELETE FROM bltn_cafe_memo WHERE board_id=? AND bltn_no=? AND memo_seq=?");
			pstmt.setString(1, f.getBoardId());
			pstmt.setLong(2, bltnNo);
			pstmt.setInt(3, f.getMemoSeq());
			pstmt.executeUpdate();
			pstmt.close();

			pstmt = conn.prepareStatement("UPDATE bltn_cafe SET memo_cnt=(SELECT COUNT(*) FROM bltn_cafe_memo m WHERE m.board_id=bltn_cafe.board_id AND m.bltn_no=bltn_cafe.bltn_no)"
				+ " WHERE board_id=? AND bltn_no=?");
			pstmt.setString(1, f.getBoardId());
			pstmt.setLong(2, bltnNo);
			pstmt.executeUpdate();
		} catch (Exception e) {
			log.error("BoardDAO.bltnMemoDel()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(pstmt);
		}
	}

	/**
	 * Deletes one post with its text, comments, attachment rows and the files
	 * &lt;uploadPath&gt;/&lt;boardId&gt;/&lt;file_mask&gt; (and the thumbnails "T"+mask).
	 */
	static void deleteBulletin(Connection conn, String boardId, long bltnNo, String uploadPath) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		try {
			pstmt = conn.prepareStatement("SELECT file_mask FROM bltn_cafe_file WHERE board_id=? AND bltn_no=?");
			pstmt.setString(1, boardId);
			pstmt.setLong(2, bltnNo);
			rslt = pstmt.executeQuery();
			while (rslt.next()) deleteFile(uploadPath, boardId, rslt.getString(1));
			rslt.close();
			pstmt.close();

			String[] tables = { "bltn_cafe_file", "bltn_cafe_memo", "bltn_cafe_cntt", "bltn_cafe" };
			for (int i = 0; i < tables.length; i++) {
				pstmt = conn.prepareStatement("DELETE FROM " + tables[i] + " WHERE board_id=? AND bltn_no=?");
				pstmt.setString(1, boardId);
				pstmt.setLong(2, bltnNo);
				pstmt.executeUpdate();
				pstmt.close();
			}
		} finally {
			if (rslt != null) try { rslt.close(); } catch (Exception e) { }
			if (pstmt != null) try { pstmt.close(); } catch (Exception e) { }
		}
	}

	static void deleteFile(String uploadPath, String boardId, String fileMask) {
		if (ValidateUtil.isEmpty(uploadPath) || ValidateUtil.isEmpty(fileMask)) return;
		File dir = new File(uploadPath, boardId);
		new File(dir, fileMask).delete();
		new File(dir, "T" + fileMask).delete();
	}

	private int listSetCnt(BoardVO boardVO) {
		return (boardVO != null && boardVO.getListSetCnt() > 0) ? boardVO.getListSetCnt() : 15;
	}

	/**
	 * Condition on bltn_cafe t1 for f: the board, the search (srchType: comma list of Subj, Cntt,
	 * Nick, UserId; any one matching) and f.bltnGidSql when not empty.
	 */
	private String where(BoardSttForm f, List params) {
		StringBuilder sb = new StringBuilder("t1.board_id=?");
		params.add(f.getBoardId());
		if (!ValidateUtil.isEmpty(f.getSrchType()) && !ValidateUtil.isEmpty(f.getSrchKey())) {
			String key = "%" + f.getSrchKey().trim() + "%";
			String[] types = f.getSrchType().split(",");
			StringBuilder or = new StringBuilder();
			for (int i = 0; i < types.length; i++) {
				String type = types[i].trim();
				String cond = null;
				if ("Subj".equals(type)) cond = "t1.bltn_subj ILIKE ?";
				else if ("Nick".equals(type)) cond = "t1.user_nick ILIKE ?";
				else if ("UserId".equals(type)) cond = "t1.user_id ILIKE ?";
				else if ("Cntt".equals(type)) cond = "EXISTS (SELECT 1 FROM bltn_cafe_cntt c WHERE c.board_id=t1.board_id AND c.bltn_no=t1.bltn_no AND c.bltn_cntt ILIKE ?)";
				if (cond == null) continue;
				or.append(or.length() == 0 ? "" : " OR ").append(cond);
				params.add(key);
			}
			if (or.length() > 0) sb.append(" AND (").append(or).append(")");
		}
		if (!ValidateUtil.isEmpty(f.getBltnGidSql())) sb.append(" AND (").append(f.getBltnGidSql()).append(")");
		return sb.toString();
	}
}
