/*
 * Carries one community menu entry between storage and views: its place in the menu tree (level,
 * parent, order), a three-letter flag string, its content type, deletion details, per-language
 * names and ten nullable permission masks. Names and descriptions come from a language map that
 * setCmntMenuLangList builds from the list it is given, so that setter must run before getMenuNm,
 * getMenuDesc or getLangVO. The four grade getters share one pattern. Each picks a required bit
 * mask from the first character of cnttType, walks shortGrds in order, reaches each getAction
 * method by reflection, and returns the first letter whose mask covers every required bit.
 */
package com.nortedor.encola.common.vo;

import com.nortedor.enview.Enview;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CmntMenuVO extends BaseVO {
	/**
	 * Only getMemoGrade writes to this logger; the other grade getters drop exceptions silently.
	 */
	private Log logger = LogFactory.getLog(this.getClass());

	private int menuId;
	private String cmntId;
	private String menuKind;
	private int menuLevel;
	private int parentId;
	private int menuOrder;
	/**
	 * Three one-letter flags read and written by position: index 0 is the initial-menu flag, index
	 * 1 the hide flag, and everything from index 2 on the group-fold flag. Defaults to all N.
	 */
	private String funcYns = "NNN";
	private String menuType;
	private String cnttType;
	private String boardId;
	private String cnttUrl;
	private String delFlag;
	private String delUserId;
	private String delUserIdNm;
	private Timestamp delDatim;
	private String langKnd;
	private int newBltnCnt;
	private int bltnCnt;

	/**
	 * Keyed by language kind; rebuilt whenever setCmntMenuLangList is called and null until then.
	 */
	private Map cmntMenuLangMap; 
	 
	private List cmntMenuLangList;
	private String anonYn;

	/**
	 * Per-grade permission bit masks, one per letter in shortGrds. A null mask makes the grade
	 * getters skip that grade rather than treat it as zero.
	 */
	private Integer actionA;
	private Integer actionB;
	private Integer actionC;
	private Integer actionD;
	private Integer actionE;
	private Integer actionF;
	private Integer actionG;
	private Integer actionH;
	private Integer actionW;
	private Integer actionX;

	 
	public int getMenuId() {
		return menuId;
	}
	public String getCmntId() {
		return cmntId;
	}
	public String getMenuKind() {
		return menuKind;
	}
	public int getMenuLevel() {
		return menuLevel;
	}
	public int getParentId() {
		return parentId;
	}
	public int getMenuOrder() {
		return menuOrder;
	}
	public String getFuncYns() {
		return funcYns;
	}
	public String getInitMenuYn() {
		return funcYns.substring(0, 1);
	}
	public String getMenuHideYn() {
		return funcYns.substring(1, 2);
	}
	/**
	 * Returns from index 2 to the end, so a longer flag string set through setFuncYns or
	 * setGroupFoldYn comes back whole here.
	 */
	public String getGroupFoldYn() {
		return funcYns.substring(2);
	}	
	public String getMenuType() {
		return menuType;
	}
	public String getCnttType() {
		return cnttType;
	}
	public String getBoardId() {
		return boardId;
	}
	public String getCnttUrl() {
		return cnttUrl;
	}
	public String getDelFlag() {
		return delFlag;
	}
	public String getDelUserId() {
		return delUserId;
	}
	public String getDelUserIdNm() {
		return delUserIdNm;
	}
	public Timestamp getDelDatim() {
		return delDatim;
	}
	public String getDelDatimPF() {
		return getDatimPF(delDatim);
	}
	public String getDelDatimSF() {
		return getDatePF(delDatim);
	}
	/**
	 * Adds the number of days configured under cafe.menu.keeping.days to the deletion time and
	 * keeps the time of day. Calendar rolls over month and year ends, so 30 days added to a time
	 * on the 20th of a 31-day month land on the 19th of the next month. delDatim must be set, or
	 * the call throws NullPointerException.
	 */
	public Timestamp getKeepDatim() {
		Calendar cld = Calendar.getInstance();
		cld.setTimeInMillis(delDatim.getTime());
		cld.add(Calendar.DAY_OF_MONTH, Enview.getConfiguration().getInt("cafe.menu.keeping.days"));
		return new Timestamp(cld.getTimeInMillis());
	}
	public String getKeepDatimPF() {
		return getDatimPF(getKeepDatim());
	}
	public String getKeepDatimSF() {
		return getDatePF(getKeepDatim());
	}
	public String getLangKnd() {
		return langKnd;
	}
	public int getNewBltnCnt() {
		return newBltnCnt;
	}
	/**
	 * True for any positive count; zero or a negative count means no new posts.
	 */
	public boolean isNewBltn() {
		return (newBltnCnt > 0)? true : false;
	}
	public int getBltnCnt() {
		return bltnCnt;
	}
	public Map getCmntMenuLangMap() {
		return cmntMenuLangMap;
	}

	public List getCmntMenuLangList() {
		return cmntMenuLangList;
	}
	
	/**
	 * Resolves the language entry for langKnd. When there is no entry for it but the map has
	 * others, it falls back to whichever key the HashMap iterates first, which is not tied to
	 * insertion order. An empty map gives null.
	 */
	protected CmntMenuLangVO getLangVO() {
		CmntMenuLangVO langVO = (CmntMenuLangVO)cmntMenuLangMap.get(langKnd);
		if (langVO == null && !cmntMenuLangMap.isEmpty()) {

			String key = (String) cmntMenuLangMap.keySet().iterator().next();
			langVO = (CmntMenuLangVO)cmntMenuLangMap.get(key);

		}
		return langVO;
	}

	/**
	 * Falls back to the menu id as text when no language entry exists, e.g. menuId 12 with an
	 * empty map gives "12".
	 */
	public String getMenuNm() {
		CmntMenuLangVO langVO = getLangVO();
		if (langVO == null) 
			return String.valueOf(menuId);

		return validate(langVO.getMenuNm());
	}

	/**
	 * Uses the same fallback as getMenuNm, so an entry without any language row shows its id as
	 * its description too.
	 */
	public String getMenuDesc() {
		CmntMenuLangVO langVO = getLangVO();
		if (langVO == null) 
			return String.valueOf(menuId);

		return validate(langVO.getMenuDesc());
	}
	public String getAnonYn() {
		return anonYn;
	}

	/**
	 * Grade letters in the order they are tested; the first match wins, so this order decides the
	 * result. Each letter needs a matching getAction method named with that letter, because the
	 * grade getters build the method name from it.
	 */
	private char [] shortGrds = {'A','B','C','D','E','F','G','H','W','X'} ;
	
	/**
	 * Required read bits are 1 when cnttType starts with 2 or 8, 31 when it starts with 1 or 9,
	 * and otherwise 0. A mask of 0 is met by the first non-null grade. cnttType must not be null,
	 * because startsWith runs outside the try. Worked case: cnttType "1", actionA 15, actionB 63
	 * gives 31 & 15 = 15, no match, then 31 & 63 = 31, so the result is B. No match or a
	 * reflection failure gives X.
	 */
	public String getReadGrade() {
		int readActionMask = 0;
		if (cnttType.startsWith("2") || cnttType.startsWith("8")) 
			readActionMask = 1;
		if (cnttType.startsWith("1") || cnttType.startsWith("9")) 
			readActionMask = 31;

		try {
			for(int i=0;i<shortGrds.length; i++) {
				String nmMethod = "getAction" + String.valueOf(shortGrds[i]);
				Object returnValue = this.getClass().getDeclaredMethod(nmMethod).invoke(this);
				if (returnValue != null) {
					int actionMask = ((Integer)returnValue).intValue();
					// Matches only when every required bit is set in the grade's mask; extra bits
					// in the mask do not matter.
					if (readActionMask == (readActionMask & actionMask))
						return String.valueOf(shortGrds[i]);
				}
			}
		} catch (Exception e) {
		}
		return "X";
	}
	
	/**
	 * Same search as getReadGrade with write masks 3 (for 2 or 8) and 63 (for 1 or 9); a grade
	 * mask of 31 fails the 63 requirement because 31 & 63 = 31.
	 */
	public String getWrtGrade() {
		int wrtActionMask = 0;
		if (cnttType.startsWith("2") || cnttType.startsWith("8")) 
			wrtActionMask = 3;
		if (cnttType.startsWith("1") || cnttType.startsWith("9")) 
			wrtActionMask = 63;

		try {
			for(int i=0;i<shortGrds.length; i++) {
				String nmMethod = "getAction" + String.valueOf(shortGrds[i]);
				Object returnValue = this.getClass().getDeclaredMethod(nmMethod).invoke(this);
				if (returnValue != null) {
					int actionMask = ((Integer)returnValue).intValue();
					if (wrtActionMask == (wrtActionMask & actionMask))
						return String.valueOf(shortGrds[i]);
				}
			}
		} catch (Exception e) {
		}
		return "X";
	}

	/**
	 * Same search with reply masks 7 and 127; a grade mask of 127 or 255 satisfies 127, while 63
	 * does not because 63 & 127 = 63.
	 */
	public String getReplyGrade() {
		int replyActionMask = 0;
		if (cnttType.startsWith("2") || cnttType.startsWith("8")) 
			replyActionMask = 7;
		if (cnttType.startsWith("1") || cnttType.startsWith("9")) 
			replyActionMask = 127;

		try {
			for(int i=0;i<shortGrds.length; i++) {
				String nmMethod = "getAction" + String.valueOf(shortGrds[i]);
				Object returnValue = this.getClass().getDeclaredMethod(nmMethod).invoke(this);
				if (returnValue != null) {
					int actionMask = ((Integer)returnValue).intValue();
					if (replyActionMask == (replyActionMask & actionMask))
						return String.valueOf(shortGrds[i]);
				}
			}
		} catch (Exception e) {
		}
		return "X";
	}
	
	/**
	 * Same search with memo masks 15 (for 2 or 8) and 192 (for 1 or 9). Unlike the other grade
	 * getters, it prints every checked mask to standard output and logs any reflection or cast
	 * exception before returning X.
	 */
	public String getMemoGrade() {
		int memoActionMask = 0;
		if (cnttType.startsWith("2") || cnttType.startsWith("8")) 
			memoActionMask = 15;             
		if (cnttType.startsWith("1") || cnttType.startsWith("9")) 
			memoActionMask = 192;            

		try {
			for(int i=0;i<shortGrds.length; i++) {
				String nmMethod = "getAction" + String.valueOf(shortGrds[i]);
				Object returnValue = this.getClass().getDeclaredMethod(nmMethod).invoke(this);
				if (returnValue != null) {
					int actionMask = ((Integer)returnValue).intValue();
                    System.out.println("memoActionMask=[" + memoActionMask + "]," + "grade=[" + shortGrds[i] + "]," + "actionMask=[" + actionMask + "]");
					if (memoActionMask == (memoActionMask & actionMask))
						return String.valueOf(shortGrds[i]);
				}
			}
		} catch (Exception e) {
            logger.error(e.getMessage(), e);
		}
         return "X";
	}

	public Integer getActionA() {
		return actionA;
	}

	public Integer getActionB() {
		return actionB;
	}

	public Integer getActionC() {
		return actionC;
	}

	public Integer getActionD() {
		return actionD;
	}

	public Integer getActionE() {
		return actionE;
	}

	public Integer getActionF() {
		return actionF;
	}

	public Integer getActionG() {
		return actionG;
	}

	public Integer getActionH() {
		return actionH;
	}

	public Integer getActionW() {
		return actionW;
	}


	public Integer getActionX() {
		return actionX;
	}

	public void setMenuId(int value) {
		this.menuId = value;
	}
	public void setCmntId(String value) {
		this.cmntId = value;
	}
	public void setMenuKind(String value) {
		this.menuKind = value;
	}
	public void setMenuLevel(int value) {
		this.menuLevel = value;
	}
	public void setParentId(int value) {
		this.parentId = value;
	}
	public void setMenuOrder(int value) {
		this.menuOrder = value;
	}
	public void setFuncYns(String value) {
		this.funcYns = value;
	}
	/**
	 * Replaces the first flag character by concatenation. A value longer than one character shifts
	 * the other flags to later positions, which changes what the positional getters return.
	 */
	public void setInitMenuYn(String value) {
		this.funcYns = value + funcYns.substring(1);
	}
	/**
	 * Replaces the character at index 1, the same position getMenuHideYn reads.
	 */
	public void setMemoHideYn(String value) {
		this.funcYns = funcYns.substring(0, 1) + value + funcYns.substring(2);
	}
	/**
	 * Keeps the first two flags and replaces everything after them with the value.
	 */
	public void setGroupFoldYn(String value) {
		this.funcYns = funcYns.substring(0,2) + value;
	}
	public void setMenuType(String value) {
		this.menuType = value;
	}
	public void setCnttType(String value) {
		this.cnttType = value;
	}
	public void setBoardId(String value) {
		this.boardId = value;
	}
	public void setCnttUrl(String value) {
		this.cnttUrl = value;
	}
	public void setDelFlag(String value) {
		this.delFlag = value;
	}
	public void setDelUserId(String value) {
		this.delUserId = value;
	}
	public void setDelUserIdNm(String value) {
		this.delUserIdNm = value;
	}
	public void setDelDatim(Timestamp value) {
		this.delDatim = value;
	}
	public void setLangKnd(String value) {
		this.langKnd = value;
	}
	public void setNewBltnCnt(int value) {
		this.newBltnCnt = value;
	}
	public void setBltnCnt(int value) {
		this.bltnCnt = value;
	}
	/**
	 * Stores the list as given and rebuilds the language map from it, keyed by each entry's
	 * getLangKnd; when two entries share a language kind the later one wins. A null list throws at
	 * size(), after the list field has already been set to null.
	 */
	public void setCmntMenuLangList(List value) {
		cmntMenuLangList = value;
		cmntMenuLangMap = new HashMap();
		for (int i = 0; i < cmntMenuLangList.size(); i++) {
			CmntMenuLangVO cmntMenuLangVO = (CmntMenuLangVO) cmntMenuLangList.get(i);
			cmntMenuLangMap.put(cmntMenuLangVO.getLangKnd(),cmntMenuLangVO);
		}
	}

	public void setAnonYn(String value) {
		this.anonYn = value;
	}


	public void setActionA(Integer actionA) {
		this.actionA = actionA;
	}

	public void setActionB(Integer actionB) {
		this.actionB = actionB;
	}

	public void setActionC(Integer actionC) {
		this.actionC = actionC;
	}

	public void setActionD(Integer actionD) {
		this.actionD = actionD;
	}

	public void setActionE(Integer actionE) {
		this.actionE = actionE;
	}

	public void setActionF(Integer actionF) {
		this.actionF = actionF;
	}

	public void setActionG(Integer actionG) {
		this.actionG = actionG;
	}

	public void setActionH(Integer actionH) {
		this.actionH = actionH;
	}

	public void setActionW(Integer actionW) {
		this.actionW = actionW;
	}

	public void setActionX(Integer actionX) {
		this.actionX = actionX;
	}



}
