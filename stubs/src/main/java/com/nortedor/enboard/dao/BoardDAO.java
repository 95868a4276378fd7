/* Stand-in for the Enboard board module's BoardDAO (not the real product): post counts, post lists and deletion. */
package com.nortedor.enboard.dao;

import java.util.List;

import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.form.BltnMemoForm;
import com.nortedor.enboard.form.BoardSttForm;
import com.nortedor.enboard.form.BulletinForm;
import com.nortedor.enboard.vo.BoardVO;
import com.nortedor.enboard.vo.SecPmsnVO;
import com.nortedor.enview.components.dao.ConnectionContext;

/**
 * Every method works on the caller's connection context and never commits or closes it.
 */
public interface BoardDAO {

	/** Board boardId with its name in langKnd (else in any language); throws eb.error.not.exist.boardId. Used by cache.CacheMngr. */
	BoardVO getBoard(String boardId, String langKnd, ConnectionContext connCtxt) throws BaseException;

	/** Fills totalBltns, newBltns (within board.new_term days), totalPage (board.listSetCnt per page) and page. */
	BoardSttForm getBoardStatus(BoardSttForm f, BoardVO boardVO, SecPmsnVO secPmsnVO, ConnectionContext connCtxt) throws BaseException;

	/** BulletinVOs of page f.page (board.listSetCnt per page). */
	List getBltnList(BoardSttForm f, BoardVO boardVO, SecPmsnVO secPmsnVO, String clientIp, ConnectionContext connCtxt) throws BaseException;

	/** Deletes post f.bltnNo with its text, files and comments. */
	void bltnDel(BulletinForm f, BoardVO boardVO, SecPmsnVO secPmsnVO, ConnectionContext connCtxt) throws BaseException;

	/** Deletes comment f.memoSeq of post f.bltnNo. */
	void bltnMemoDel(BltnMemoForm f, BoardVO boardVO, ConnectionContext connCtxt) throws BaseException;
}
