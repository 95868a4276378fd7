/* Stand-in for the Enboard board module's AdminDAO (not the real product): categories, board creation/deletion, bulletin moves and mail templates. */
package com.nortedor.enboard.dao;

import java.util.List;

import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.form.AdminBoardForm;
import com.nortedor.enboard.form.AdminCateForm;
import com.nortedor.enboard.vo.BoardSnntVO;
import com.nortedor.enboard.vo.CatebaseVO;
import com.nortedor.enboard.vo.ParamMap;
import com.nortedor.enview.components.dao.ConnectionContext;

/**
 * Every method works on the caller's connection context and never commits or closes it.
 */
public interface AdminDAO {

	/** act "ins": a new category under cateId named cateNm in langKnd; puts "newCateId" (String) into p. */
	void setCatebase(ParamMap p, ConnectionContext connCtxt) throws BaseException;

	/** One category with its names in every language, langKnd selected. */
	CatebaseVO getCatebase(String cateId, String langKnd, ConnectionContext connCtxt) throws BaseException;

	/** Children of parentCateId by cate_order (childCnt, itemCnt = open cafes); withBoards is not used. */
	List getChildCatebase(String parentCateId, boolean withBoards, String langKnd, ConnectionContext connCtxt) throws BaseException;

	/** Category of board key (a cafe's "&lt;cmntId&gt;BASE" board). */
	long getCatebaseId(String key, ConnectionContext connCtxt) throws BaseException;

	/** One page of the BoardVOs in category f.cateId, names in f.langKnd; ref and withChildren are not used. */
	List getCateBoard(AdminCateForm f, Object ref, boolean withChildren, ConnectionContext connCtxt) throws BaseException;

	/** Copies board refBoardId to boardId (cateId, langKnd, boardNm, boardTtl, uploadPath, boardSys, updUserId) and grants the grades of cafe gradeFix. */
	void boardCreate(ParamMap p, ConnectionContext connCtxt) throws BaseException;

	/** Deletes board boardId with its names, posts, files, comments and permissions. */
	void boardDelete(ParamMap p, ConnectionContext connCtxt) throws BaseException;

	/** cmd "MOVE": selectedItems from boardId to dstBoardId; "DELETE": deletes them with their files. */
	void moveBulletin(AdminBoardForm f, ConnectionContext connCtxt) throws BaseException;

	/** Mail template id of type snntType ('U'); never null (empty texts when missing). */
	BoardSnntVO getBoardSnnt(char snntType, String snntId, ConnectionContext connCtxt) throws BaseException;

	/** Puts one mail into table mail_queue; nothing is sent here. */
	void queueingMail(ParamMap p, ConnectionContext connCtxt) throws BaseException;
}
