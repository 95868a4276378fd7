/* Stand-in for the Enboard board module's CacheMngr (not the real product): cached boards (board + board_lang) and guest board rights. */
package com.nortedor.enboard.cache;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.nortedor.enboard.dao.BoardDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.vo.BoardVO;
import com.nortedor.enboard.vo.SecPmsnVO;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.ConnectionContextForRdbms;
import com.nortedor.enview.components.dao.DAOFactory;

/**
 * The caches are static, so every instance (the Spring bean, the portal component) shares them;
 * resets act at once in this JVM. Cache names for reset: "boardBaseMap" (the BoardVOs),
 * "guestBoardPmsnMap" (guests' rights per board), "loginBoardPmsnMap" (makes every login's
 * per-session rights map, security.SecurityMngr.KEY_BOARD_PMSN_MAP, stale).
 */
public class CacheMngr {

	public static final String BOARD_BASE = "boardBaseMap";
	public static final String GUEST_BOARD_PMSN = "guestBoardPmsnMap";
	public static final String LOGIN_BOARD_PMSN = "loginBoardPmsnMap";

	private static final Log log = LogFactory.getLog(CacheMngr.class);

	/** boardId -> (langKnd -> BoardVO). */
	private static final Map boardMap = new HashMap();
	/** boardId -> SecPmsnVO of guests. */
	private static final Map guestPmsnMap = new HashMap();
	private static volatile long loginPmsnGeneration = 0;

	public CacheMngr() {
	}

	/**
	 * The shared BoardVO of boardId in langKnd, loaded in a transaction of its own. A missing board
	 * gives a new empty BoardVO (only boardId and langKnd set) that is not cached.
	 */
	public BoardVO getBoard(String boardId, String langKnd) throws BaseException {
		BoardVO vo = cached(boardId, langKnd);
		if (vo != null) return vo;
		ConnectionContext connCtxt = null;
		try {
			connCtxt = new ConnectionContextForRdbms(true);
			vo = getBoard(boardId, langKnd, connCtxt);
			connCtxt.commit();
			return vo;
		} catch (BaseException be) {
			if (connCtxt != null) connCtxt.rollback();
			throw be;
		} catch (Exception e) {
			log.error("CacheMngr.getBoard(" + boardId + ")", e);
			if (connCtxt != null) connCtxt.rollback();
			throw new BaseException("mm.error.sql.problem");
		} finally {
			if (connCtxt != null) connCtxt.release();
		}
	}

	/** The shared BoardVO of boardId in langKnd, loaded through the caller's context. */
	public BoardVO getBoard(String boardId, String langKnd, ConnectionContext connCtxt) throws BaseException {
		BoardVO vo = cached(boardId, langKnd);
		if (vo != null) return vo;
		BoardDAO boardDAO = (BoardDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Board");
		try {
			vo = boardDAO.getBoard(boardId, langKnd, connCtxt);
		} catch (BaseException be) {
			if (!"eb.error.not.exist.boardId".equals(be.getMessage())) throw be;
			// Menus of content type 9x name a board that is never created: an empty, uncached board.
			log.warn("CacheMngr.getBoard(): no board " + boardId);
			vo = new BoardVO();
			vo.setBoardId(boardId);
			vo.setLangKnd(langKnd);
			return vo;
		}
		synchronized (boardMap) {
			Map langs = (Map)boardMap.get(boardId);
			if (langs == null) {
				langs = new HashMap();
				boardMap.put(boardId, langs);
			}
			BoardVO prev = (BoardVO)langs.get(langKnd);
			if (prev != null) return prev;
			langs.put(langKnd, vo);
		}
		return vo;
	}

	/** Clears one cache by name (see the class comment); unknown names are ignored. */
	public void reset(String key) {
		if (BOARD_BASE.equals(key)) {
			synchronized (boardMap) { boardMap.clear(); }
		} else if (GUEST_BOARD_PMSN.equals(key)) {
			synchronized (guestPmsnMap) { guestPmsnMap.clear(); }
		} else if (LOGIN_BOARD_PMSN.equals(key)) {
			loginPmsnGeneration++;
		} else {
			log.debug("CacheMngr.reset(): unknown cache " + key);
		}
	}

	/**
	 * {"cmd":"1", "boardId":id} drops that board (and its guest rights); {"key":name} is reset(name).
	 */
	public void reset(Map cmd) {
		if (cmd == null) return;
		if ("1".equals(String.valueOf(cmd.get("cmd"))) && cmd.get("boardId") != null) {
			String boardId = String.valueOf(cmd.get("boardId"));
			synchronized (boardMap) { boardMap.remove(boardId); }
			synchronized (guestPmsnMap) { guestPmsnMap.remove(boardId); }
		} else if (cmd.get("key") != null) {
			reset(String.valueOf(cmd.get("key")));
		}
	}

	public SecPmsnVO getGuestBoardPmsn(String boardId) {
		synchronized (guestPmsnMap) { return (SecPmsnVO)guestPmsnMap.get(boardId); }
	}

	public void putGuestBoardPmsn(String boardId, SecPmsnVO vo) {
		synchronized (guestPmsnMap) { guestPmsnMap.put(boardId, vo); }
	}

	/** Changes on every reset("loginBoardPmsnMap"); per-session rights maps of an older generation are stale. */
	public long getLoginBoardPmsnGeneration() {
		return loginPmsnGeneration;
	}

	private BoardVO cached(String boardId, String langKnd) {
		synchronized (boardMap) {
			Map langs = (Map)boardMap.get(boardId);
			return langs == null ? null : (BoardVO)langs.get(langKnd);
		}
	}
}
