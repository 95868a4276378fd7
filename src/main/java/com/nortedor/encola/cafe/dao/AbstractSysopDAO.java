/*
 * JDBC data access for the community operator screens. It covers basic settings and image, join
 * limits and join questions, closing, notices, member lists, grades and their upgrade thresholds,
 * board operators, menus, decoration preferences and the portal page layout, plus a few temporary
 * image files on disk. Database methods take a ConnectionContext and get the connection from it;
 * they close their own statements and result sets but never the connection, and turn most failures
 * into BaseException with the key mm.error.sql.problem or a more specific key. Several methods
 * chain: setCmntLimit deletes questions through setCmntRegQstn, setCloseCafe posts through
 * setCafeNotice, and setGgumDecoPrefs hands changed layout values to setEnviewPageLayout, which
 * builds a JDOM tree from the fragment table and writes it back through the recursive fragment
 * helpers. Work on other tables goes to DAOs fetched from DAOFactory, called with the same
 * context.
 */
package com.nortedor.encola.cafe.dao;
import com.nortedor.enboard.dao.AdminDAO;
import com.nortedor.enboard.dao.BaseDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.servlet.Thumbnailer;
import com.nortedor.enboard.util.FormatUtil;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.enboard.vo.BulletinVO;
import com.nortedor.enboard.vo.CodebaseVO;
import com.nortedor.enboard.vo.ParamMap;
import com.nortedor.encola.cafe.form.EditorForm;
import com.nortedor.encola.cafe.form.FileUploadForm;
import com.nortedor.encola.cafe.form.HomeForm;
import com.nortedor.encola.cafe.form.SysopForm;
import com.nortedor.encola.common.util.ColaUtil;
import com.nortedor.encola.common.util.PageUtil;
import com.nortedor.encola.common.vo.CmntDecoVO;
import com.nortedor.encola.common.vo.CmntGrdupVO;
import com.nortedor.encola.common.vo.CmntLangVO;
import com.nortedor.encola.common.vo.CmntLimitVO;
import com.nortedor.encola.common.vo.CmntMmbrVO;
import com.nortedor.encola.common.vo.CmntRegQstnVO;
import com.nortedor.encola.common.vo.CmntTagVO;
import com.nortedor.encola.common.vo.CommunityVO;
import com.nortedor.encola.common.vo.DecoInfoVO;
import com.nortedor.encola.common.vo.FragPrefVO;
import com.nortedor.encola.common.vo.FragVO;
import com.nortedor.encola.common.vo.GroupInfoVO;
import com.nortedor.encola.common.vo.NoticeLangVO;
import com.nortedor.encola.common.vo.NoticeVO;
import com.nortedor.encola.common.vo.UserInfoVO;
import com.nortedor.enview.Enview;
import com.nortedor.enview.codebase.impl.CodebaseImpl;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.DAOFactory;
import com.nortedor.enview.components.portletregistry.PortletRegistry;
import com.nortedor.enview.om.portlet.Preference;
import com.nortedor.enview.util.StringUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import javax.servlet.http.HttpServletRequest;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.pluto.container.om.portlet.PortletDefinition;
import org.apache.pluto.container.om.portlet.Preferences;
import org.jdom.DefaultJDOMFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMFactory;
import org.jdom.input.SAXBuilder;
import org.springframework.web.multipart.MultipartFile;

/**
 * Community 생성 및 관리 jdbc Implements
 */
public class AbstractSysopDAO extends BaseDAO implements SysopDAO {
	private Log log = LogFactory.getLog(this.getClass());
	
	/**
	 * Spliced as raw text into SQL wherever the database's current time is stored or compared, so
	 * it must be an expression the database accepts inside a statement rather than a bind value.
	 */
	protected String sysDateSql = "SYSDATE";
	
	/**
	 * Fetched once per instance from the portal component manager when the object is built;
	 * updateFragmentsByNewArch uses it to look up a portlet definition by name and copy its
	 * default preferences into fragment_preference.
	 */
	protected PortletRegistry  portletRegistry =
    	(PortletRegistry) Enview.getComponentManager().getComponent("com.nortedor.enview.components.portletregistry.PortletRegistry");

	final int TITLE_AREA = 0;
	final int GATE_AREA = 1;
	final int MENU_AREA = 2;
	final int CNTT_AREA = 3;
	final int BUGA_AREA = 4;
	
	/**
	 * Gives a community the decoration of a deco_info template. First one cmnt_deco row is written
	 * with the template's deco_type and sys flag 'Y', then one INSERT…SELECT per preference name
	 * copies that name's value and big_value into cmnt_deco_pref. Both steps use the caller's
	 * connection.
	 */
	public void copyDecoInfo2CmntDeco(int decoId, String cmntId, ConnectionContext connCtxt)
			throws BaseException {
		if (log.isInfoEnabled()){
			log.info("BEGIN::SysopDAO.copyDecoInfo2CmntDeco()");
		}
		Connection		conn	= null;
		PreparedStatement	pstmt	= null;
		PreparedStatement	insPstmt	= null;
		ResultSet		rslt	= null;
		StringBuffer sb = new StringBuffer();
		int idx = 0;
		try {
			conn = connCtxt.getConnection();
			idx = 0;
			pstmt = conn.prepareStatement("INSERT INTO cmnt_deco SELECT ?, deco_type, 'Y' FROM deco_info WHERE deco_id=?");
			pstmt.setString(++idx,  cmntId);
			pstmt.setInt(++idx,  decoId);
			pstmt.executeUpdate();
			pstmt.close();
			insPstmt = conn.prepareStatement("INSERT INTO cmnt_deco_pref (cmnt_id, deco_type, name, value, big_value) SELECT ?, ?, ?, value, big_value FROM deco_info_pref WHERE deco_id=? AND name=?");
			// The LEFT OUTER JOIN still yields one row when the template has no preferences; its
			// name is then null, and the copying insert's name=? never matches null, so that row
			// inserts nothing.
			sb.append("SELECT a.deco_type, b.name");
			sb.append(" FROM deco_info a LEFT OUTER JOIN deco_info_pref b ON b.deco_id=a.deco_id");
			sb.append(" WHERE a.deco_id=?");
			pstmt = conn.prepareStatement( sb.toString() );
			pstmt.setInt(1,  decoId);
			rslt = pstmt.executeQuery();
			while ( rslt.next() ) {
				idx = 0;
				insPstmt.setString(++idx,  cmntId);
				insPstmt.setString(++idx,  rslt.getString(1));
				insPstmt.setString(++idx,  rslt.getString(2));
				insPstmt.setInt(++idx,  decoId);
				// The preference name is bound twice, once as the value written and once to pick
				// the source row, so each pass copies only the rows with that name.
				insPstmt.setString(++idx, rslt.getString(2));
				insPstmt.executeUpdate();
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("SysopDAO.copyDecoInfo2CmntDeco()", e);
			}
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(insPstmt);
			close(pstmt);
		}
		if (log.isInfoEnabled()){
			log.info("END::SysopDAO.copyDecoInfo2CmntDeco()");
		}
	}

	/**
	 * Copies every decoration row and every preference row of one community to another with two
	 * INSERT…SELECT statements, keeping deco_type, sys_yn, names and values. The second insert
	 * lists no target columns, so it depends on cmnt_deco_pref having five columns in the order
	 * selected.
	 */
	public void copyCmntDeco2CmntDeco(String frCmntId, String toCmntId, ConnectionContext connCtxt)
			throws BaseException {
		if (log.isInfoEnabled()){
			log.info("BEGIN::SysopDAO.copyCmntDeco2CmntDeco()");
		}
		Connection		conn	= null;
		PreparedStatement pstmt	= null;
		try {
			conn = connCtxt.getConnection();
			pstmt = conn.prepareStatement("INSERT INTO cmnt_deco SELECT ?, deco_type, sys_yn FROM cmnt_deco WHERE cmnt_id=?");
			int idx = 0;
			pstmt.setString(++idx,  toCmntId);
			pstmt.setString(++idx,  frCmntId );
			pstmt.executeUpdate();
			pstmt.close();
			pstmt = conn.prepareStatement("INSERT INTO cmnt_deco_pref SELECT ?, deco_type, name, value, big_value FROM cmnt_deco_pref WHERE cmnt_id=?");
			idx = 0;
			pstmt.setString(++idx,  toCmntId);
			pstmt.setString(++idx,  frCmntId );
			pstmt.executeUpdate();
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("SysopDAO.copyCmntDeco2CmntDeco()", e);
			}
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(pstmt);
		}
		if (log.isInfoEnabled()){
			log.info("END::SysopDAO.copyCmntDeco2CmntDeco()");
		}		
	}

	/**
	 * Returns the community's tags in alphabetical order, each wrapped in a CmntTagVO that carries
	 * the community id; an unknown id gives an empty list.
	 */
	public List getCmntTagList(String cmntId, ConnectionContext connCtxt)
			throws BaseException {
		if (log.isInfoEnabled()){
			log.info("BEGIN::SysopDAO.getCmntTagList()");
		}
		Connection		conn	= null;
		PreparedStatement	pstmt	= null;
		ResultSet		rslt	= null;
		List			tagList = new ArrayList();
		CmntTagVO		tagVO	= null;
		try {
			conn = connCtxt.getConnection();
			pstmt = conn.prepareStatement("SELECT tag FROM cmnt_tag WHERE cmnt_id=? ORDER BY tag");
			pstmt.setString(1,  cmntId);
			rslt = pstmt.executeQuery();
			while ( rslt.next() ) {
				tagVO = new CmntTagVO();
				tagVO.setTag(rslt.getString(1));
				tagVO.setCmntId(cmntId);
				tagList.add(tagVO);
			}
			pstmt.close();
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("SysopDAO.getCmntTagList()", e);
			}
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
		if (log.isInfoEnabled()){
			log.info("END::SysopDAO.getCmntTagList()");
		}
		return tagList;
	}

    /**
     * Community Config. Base 를 위해 기본 Community image 를  설정한다.
     * @param fuForm
     * @throws BaseException
     */
    public void setBaseInfoBaseCafeImg(FileUploadForm fuForm) throws BaseException{
    	// Stores an uploaded community image in the shared imsi folder under a generated mask and
    	// records that mask on the form; setBaseInfoBase later reads the mask, checks that the
    	// file exists and moves it into the community's own folder. An empty upload (size 0) does
    	// nothing and leaves the form's mask unset.
    	if (log.isInfoEnabled()){
			log.info("BEGIN::SysopDAO.setBaseInfoBaseCafeImg()");
		}

    	try {
    		MultipartFile cafeImg = fuForm.getFile();
    		String fileName = cafeImg.getOriginalFilename();
    		long fileSize = cafeImg.getSize();
    		String fileExt = null;

    		if (fileSize > 0) {
	    		// 확장자 검사
	    		fileExt = getFileExtend(fileName);
	    		// Only gif, jpg, jpeg, bmp and png pass, compared case-insensitively, so PHOTO.JPG
	    		// is accepted; any other extension stops the upload before a file name is built.
	    		if (!fileExt.equalsIgnoreCase("gif") &&
						!fileExt.equalsIgnoreCase("jpg") &&
						!fileExt.equalsIgnoreCase("jpeg") &&
						!fileExt.equalsIgnoreCase("bmp") &&
						!fileExt.equalsIgnoreCase("png")) {
					throw new BaseException("eb.error.extension.prohibit");
				}

				// The mask is the current date as yyyyMMdd, then the millisecond clock, an
				// underscore and the extension, so the extension follows an underscore rather than
				// a dot.
				String fileMask = (new StringBuilder()).append(FormatUtil.getDateF("yyyyMMdd")).
				append(System.currentTimeMillis()).append("_").append(fileExt).toString();

				fuForm.setFileMask(fileMask);

				// 임시 디렉토리에는 yyyyMMdd+현재시각_확장자 이름으로 저장된다.
				fileName = ColaUtil.getCafeEachFullPath(fuForm.getRealPath(),
						new StringBuilder("imsi").append(System.getProperty("file.separator")).append(fileMask).toString());

				File diskFile = new File(fileName);
				// Creates the imsi folder on first use; mkdirs returns false when the folder
				// already exists, and that result is not checked.
				diskFile.getParentFile().mkdirs();

				// An existing file with this mask is overwritten if it is writable; otherwise an
				// empty file is created first so transferTo has a target, and if that fails the
				// upload stops with eb.error.not.exist.file.
				if (diskFile.exists()) {
					// 기존의 파일명과 중복
					if (diskFile.canWrite() == false) {
						throw new BaseException("eb.error.cant.write.file");
					}
				} else {
					if (diskFile.createNewFile() == false) {
						throw new BaseException("eb.error.not.exist.file");
					}
				}
				// 이미지 파일 저장
				fuForm.getFile().transferTo(diskFile);
    		}

		} catch(BaseException be) {
	    	// Specific BaseExceptions such as the extension error pass through unchanged; only
	    	// other failures become the generic key.
	    	if ( log.isErrorEnabled()) log.error("SysopDAO.setBaseInfoBaseCafeImg()", be);
	        throw  be;
		} catch (Exception e) {
			if ( log.isErrorEnabled()) log.error("SysopDAO.setBaseInfoBaseCafeImg()", e);
			throw new BaseException("mm.error.sql.problem");
		}
		if (log.isInfoEnabled()){
			log.info("END::SysopDAO.setBaseInfoBaseCafeImg()");
		}
    }

    /**
     * Saves the basic settings page in order. It detects whether open_yn changes and updates the
     * page's protection, then updates the community row and upserts the name, intro and welcome
     * text for the form's language. It renames the portal page, replaces all tags and adjusts
     * board anonymous permissions when openness changed. When a mask is present, it swaps in the
     * image saved earlier by setBaseInfoBaseCafeImg and makes its thumbnail.
     */
    public void setBaseInfoBase(SysopForm opForm, ConnectionContext connCtxt) throws BaseException{
    	if (log.isInfoEnabled()){
			log.info("BEGIN::SysopDAO.setBaseInfoBase()");
		}

    	Connection		conn	= null;
    	PreparedStatement	pstmt	= null;
    	ResultSet		rslt	= null;
    	StringBuffer sb	= new StringBuffer();
    	int idx = 0;
    	try {
    		conn = connCtxt.getConnection();

    		// Check whether open_yn changes
    		String openYn = null;
    		String sql = "SELECT open_yn FROM community WHERE cmnt_id=?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setString( 1, opForm.getCmntId() );
            rslt = pstmt.executeQuery();
            if (rslt.next()) {
                openYn = rslt.getString(1);
            }
            rslt.close();
            pstmt.close();

            // A missing community row or an empty stored value counts as a change, as does any
            // difference such as 'Y' against 'N'; the comparison is case-sensitive.
            boolean isChangedOpenYn	= ValidateUtil.isEmpty(openYn) ? true : !openYn.equals(opForm.getOpenYn());
            if (isChangedOpenYn) {
    			// Flags the form so the caller can see that openness changed; nothing in this
    			// method reads the flag.
    			opForm.setChangeGrd("Y");
            }

            if (isChangedOpenYn) {
                pstmt = conn.prepareStatement("UPDATE page SET is_protected=? WHERE path=?");
                idx = 0;
                // is_protected is 0 when the form value equals "y" and 1 for every other value;
                // the portal page is found by the path /cafe/ plus the community URL.
                pstmt.setInt(++idx, "y".equals(opForm.getOpenYn()) ? 0 : 1 );
                pstmt.setString(++idx, "/cafe/"+opForm.getCmntUrl());
                pstmt.executeUpdate();
                pstmt.close();
            }

    		// Basic Info
            sb.setLength(0);
    		sb.append("UPDATE community");
    		// upd_datim takes the database time from sysDateSql rather than a bound value.
    		sb.append(" SET open_yn=?, reg_type=?, somo_limit_cnt=?, nm_type=?, cate_id=?, upd_user_id=?, upd_datim=").append(sysDateSql);
    		sb.append(" WHERE cmnt_id=?");
    		pstmt = conn.prepareStatement(sb.toString());
    		idx = 0;
    		pstmt.setString(++idx,  opForm.getOpenYn());
    		pstmt.setString(++idx,  opForm.getRegType());
    		pstmt.setInt(++idx,  opForm.getSomoLimitCnt());
    		pstmt.setString(++idx,  opForm.getNmType());
    		pstmt.setString(++idx,  opForm.getCateId());
    		pstmt.setString(++idx,  opForm.getUpdUserId());
    		pstmt.setString(++idx,  opForm.getCmntId());
    		pstmt.executeUpdate();
    		pstmt.close();
    		// Counts the cmnt_lang rows for this community and language to choose between UPDATE
    		// and INSERT, so each language keeps at most one row written here.
    		pstmt = conn.prepareStatement("SELECT COUNT(cmnt_id) FROM cmnt_lang WHERE cmnt_id=? AND lang_knd=?");
    		idx = 0;
    		pstmt.setString(++idx,  opForm.getCmntId());
    		pstmt.setString(++idx,  opForm.getLangKnd());
    		rslt = pstmt.executeQuery();
    		if ( rslt.next() ) {
    			if ( rslt.getInt(1) > 0 ) {
    				// Update
    				rslt.close(); pstmt.close();
    				pstmt = conn.prepareStatement("UPDATE cmnt_lang SET cmnt_nm=?, cmnt_intro=?, cmnt_welcome=? WHERE cmnt_id=? AND lang_knd=?");
    				idx = 0;
    				pstmt.setString(++idx,  opForm.getCmntNm());
    				pstmt.setString(++idx,  opForm.getCmntIntro());
    				pstmt.setString(++idx,  opForm.getCmntWelcome());
    				pstmt.setString(++idx,  opForm.getCmntId());
    				pstmt.setString(++idx,  opForm.getLangKnd());
    				pstmt.executeUpdate();
    				pstmt.close();
    			} else {
    				// Insert
    				rslt.close(); pstmt.close();
    				pstmt = conn.prepareStatement("INSERT INTO cmnt_lang (cmnt_id, lang_knd, cmnt_nm, cmnt_intro, cmnt_welcome) VALUES (?,?,?,?,?)");
    				idx = 0;
    				pstmt.setString(++idx,  opForm.getCmntId());
    				pstmt.setString(++idx,  opForm.getLangKnd());
    				pstmt.setString(++idx,  opForm.getCmntNm());
    				pstmt.setString(++idx,  opForm.getCmntIntro());
    				pstmt.setString(++idx,  opForm.getCmntWelcome());
    				pstmt.executeUpdate();
    				pstmt.close();
    			}
    		}

    		// Page Title Set
            sb.setLength(0);
    		// Both title and short_title of the community's CF page get the community name; the
    		// page is matched by its path and by a name equal to the URL.
    		sb.append("UPDATE page");
    		sb.append(" SET title=?, short_title=?");
    		sb.append(" WHERE system_code='CF' and path = ? and name = ?");
    		pstmt = conn.prepareStatement(sb.toString());
    		idx = 0;
    		pstmt.setString(++idx,  opForm.getCmntNm());
    		pstmt.setString(++idx,  opForm.getCmntNm());
    		pstmt.setString(++idx,  "/cafe/" + opForm.getCmntUrl());
    		pstmt.setString(++idx,  opForm.getCmntUrl());
    		pstmt.executeUpdate();
    		pstmt.close();

    		// Cmnt Tag Set
    		pstmt = conn.prepareStatement("DELETE FROM cmnt_tag WHERE cmnt_id=?");
    		idx = 0;
    		pstmt.setString(++idx,  opForm.getCmntId());
    		pstmt.executeUpdate();
    		pstmt.close();
    		// Tags are rewritten wholesale after the DELETE. The form's text is split on commas
    		// and each piece becomes one row, e.g. "music,jazz" gives two rows; StringTokenizer
    		// skips empty pieces, so "a,,b" also gives two, and pieces are not trimmed.
    		pstmt = conn.prepareStatement("INSERT INTO cmnt_tag (tag, cmnt_id) VALUES (?,?)");
    		StringTokenizer stnz = new StringTokenizer(opForm.getCmntTag(), ",");
    		while ( stnz.hasMoreTokens() ) {
    			idx = 0;
    			pstmt.setString(++idx,  stnz.nextToken());
    			pstmt.setString(++idx,  opForm.getCmntId());
    			pstmt.executeUpdate();
    		}
    		pstmt.close();

    		// Runs after the community row already holds the new open_yn, through the same
    		// connection context.
    		if ( isChangedOpenYn ) {
    			SecurityDAO secDAO = (SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
    			secDAO.adjustCafeBoardAnonPermission(opForm.getCmntId(), connCtxt);
            }
            
    		if (!ValidateUtil.isEmpty(opForm.getFileMask())) {
    			// The mask arrives from the form, so it must be a bare file name; anything with a
    			// path separator, or equal to . or .., is refused before it is joined to a folder
    			// path.
    			if (!isPlainFileName(opForm.getFileMask())) {
    				throw new BaseException("cf.error.not.exist.cmnt.img");
    			}
    			String cafeDirPath = ColaUtil.getCafeEachFullPath(opForm.getRealPath(), opForm.getCmntId());
        		String tmpFilePath = ColaUtil.getCafeEachFullPath(opForm.getRealPath(),
        				new StringBuilder("imsi").	append(System.getProperty("file.separator")).append(opForm.getFileMask()).toString());
        		File tmpFile = new File(tmpFilePath);
        		if (!tmpFile.exists()) {
        			throw new BaseException("cf.error.not.exist.cmnt.img");
        		}

    			// Get previous image name
    			pstmt = conn.prepareStatement("SELECT value FROM cmnt_deco_pref WHERE cmnt_id=? AND deco_type=? AND name=?");
    			idx = 0;
    			pstmt.setString(++idx,  opForm.getCmntId());
    			pstmt.setString(++idx,  "CF1001");
    			pstmt.setString(++idx,  "tplImg");
    			rslt = pstmt.executeQuery();
    			// The previous image name is the tplImg preference of deco type CF1001; its file
    			// and the thumbnail named with a leading T, e.g. abc.png and Tabc.png, are deleted
    			// from the community folder.
    			if ( rslt.next() ) {
    				String oldFileMask = rslt.getString(1);
    				// A stored name that is empty or not a bare file name is skipped, so no file
    				// outside the community folder is touched.
    				if (!ValidateUtil.isEmpty(oldFileMask) && isPlainFileName(oldFileMask)) {
    					File oldFile = new File(cafeDirPath + System.getProperty("file.separator") + oldFileMask);
        				File oldThumbFile = new File(cafeDirPath + System.getProperty("file.separator") + "T" + oldFileMask);
        				// Delete file
        				oldFile.delete();
        				oldThumbFile.delete();
    				}    				
    			}
    			pstmt.close();

    			// Update New Deco Info
    			pstmt = conn.prepareStatement("UPDATE cmnt_deco_pref SET value=? WHERE cmnt_id=? AND deco_type=? AND name=?");
    			// Only an existing CF1001 tplImg row is changed; if the community has none, the
    			// UPDATE affects no row.
    			idx = 0;
    			pstmt.setString(++idx,  opForm.getFileMask());
    			pstmt.setString(++idx,  opForm.getCmntId());
    			pstmt.setString(++idx,  "CF1001");
    			pstmt.setString(++idx,  "tplImg");
    			pstmt.executeUpdate();
    			pstmt.close();

    			// Set File
    			String imgFilePath = cafeDirPath + System.getProperty("file.separator") + opForm.getFileMask();
        		File imgFile = new File(imgFilePath);
        		// The image is already in imsi under this mask, as saved by setBaseInfoBaseCafeImg;
        		// that was checked above, before the old image was deleted.
        		tmpFile.renameTo(imgFile);

        		// Create thumbnail
        		String thumbFilePath = cafeDirPath + System.getProperty("file.separator") + "T" + opForm.getFileMask();
        		// The thumbnail is written next to the image with a T prefix at 108 by 64. It must
        		// run after renameTo because it reads the image from the community folder.
        		Thumbnailer thumbnailer = new Thumbnailer(imgFilePath, thumbFilePath, 108, 64 );
        		thumbnailer.createThumbnail();
    		}
		} catch(BaseException be) {
	    	if ( log.isErrorEnabled()) log.error("SysopDAO.setBaseInfoBase()", be);
	        throw  be;
		} catch (Exception e) {
			if ( log.isErrorEnabled()) log.error("SysopDAO.setBaseInfoBase()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally{
			close(rslt);
		   	close(pstmt);
		}
		if (log.isInfoEnabled()){
			log.info("END::SysopDAO.setBaseInfoBase()");
		}

    }
    
    /**
     * True only for a name that is its own File.getName, contains no slash or backslash, and is
     * not . or ..; e.g. "a.png" passes, while "x/a.png" and ".." fail.
     */
    protected boolean isPlainFileName(String name) {
    	return name.equals(new File(name).getName())
    			&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
    			&& !name.equals(".") && !name.equals("..");
    }

    /**
     * Always returns a CmntLangVO carrying the id and language; the rule text stays null when no
     * cmnt_lang row exists.
     */
    public CmntLangVO getCmntRule( String cmntId, String langKnd, ConnectionContext connCtxt ) throws BaseException {
    	if ( log.isInfoEnabled() ) {
    		log.info("BEGIN::SysopDAO.getCmntRule()");
    	}
    	Connection conn					= null;
    	PreparedStatement pstmt		= null;
    	ResultSet rslt						= null;
    	CmntLangVO langVO					= new CmntLangVO();
    	langVO.setCmntId(cmntId);
    	langVO.setLangKnd(langKnd);
    	try {
    		conn = connCtxt.getConnection();
    		pstmt = conn.prepareStatement("SELECT cmnt_rule FROM cmnt_lang WHERE cmnt_id=? AND lang_knd=?");
    		pstmt.setString(1,  cmntId);
    		pstmt.setString(2,  langKnd);
    		rslt = pstmt.executeQuery();
    		if ( rslt.next() ) {
    			langVO.setCmntRule(rslt.getString(1));
    		}
    		pstmt.close();
    	} catch (Exception e) {
    		if ( log.isErrorEnabled() ) {
    			log.error("SysopDAO.getCmntRule()", e);
    		}
    		throw new BaseException("mm.error.sql.problem");
    	} finally {
    		close(rslt);
    	   	close(pstmt);
    	}
    	if ( log.isInfoEnabled() ) {
    		log.info("END::SysopDAO.getCmntRule()");
    	}
    	return langVO;
    }
    
    /**
     * Updates only the rule column of an existing cmnt_lang row; with no row for that id and
     * language nothing is written and no error is raised.
     */
    public void setCmntRule( CmntLangVO langVO, ConnectionContext connCtxt ) throws BaseException {
    	if ( log.isInfoEnabled() ) {
    		log.info("BEGIN::SysopDAO.setCmntRule()");
    	}
    	Connection conn					= null;
    	PreparedStatement pstmt		= null;
    	ResultSet rslt						= null;
    	try {
    		conn = connCtxt.getConnection();
    		pstmt = conn.prepareStatement("UPDATE cmnt_lang SET cmnt_rule=? WHERE cmnt_id=? AND lang_knd=?");
    		pstmt.setString(1,  langVO.getCmntRule());
    		pstmt.setString(2,  langVO.getCmntId());
    		pstmt.setString(3,  langVO.getLangKnd());
    		pstmt.executeUpdate();
    		pstmt.close();
    	} catch (Exception e) {
    		if ( log.isErrorEnabled() ) {
    			log.error("SysopDAO.setCmntRule()", e);
    		}
    		throw new BaseException("mm.error.sql.problem");
    	} finally {
    		close(rslt);
    	   	close(pstmt);
    	}
    	if ( log.isInfoEnabled() ) {
    		log.info("END::SysopDAO.setCmntRule()");
    	}
    }



	
	/**
	 * Marks a community as closing or cancelled. For cmd defered or cancel it first calls
	 * AdminDAO.getBoardSnnt and SecurityDAO.getUserpassInfo and, when the form has a title, posts
	 * a notice. It then writes the new cmnt_state and appends a cmnt_close history row with
	 * force_yn 'N'.
	 */
	public void setCloseCafe( SysopForm opForm, ConnectionContext connCtxt ) throws BaseException {
		if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.setCloseCafe()");
		Connection			conn = null;
		PreparedStatement	pstmt = null, mmbrPstmt = null;
		ResultSet			rslt = null;
		int					idx = 0;
		StringBuffer		sb = new StringBuffer();

		try {
			conn = connCtxt.getConnection();

			// Any other cmd skips these calls and the notice and goes straight to the state
			// update, using the non-cancel values.
			if ("defered".equals(opForm.getCmd()) || "cancel".equals(opForm.getCmd())) {  // 남기는 말 쓸때
				AdminDAO adminDAO = (AdminDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");	
				adminDAO.getBoardSnnt('U', "CAFE.BASE.CAFE.CLOSE", connCtxt);

				SecurityDAO secDAO = 
					(SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");

				secDAO.getUserpassInfo(opForm.getMakerId(), connCtxt);

				if (!StringUtil.isEmpty(opForm.getTitle())) {
					String		oldCmd = opForm.getCmd();
					Calendar	cld = Calendar.getInstance();
					// The notice runs from today until today plus the configured
					// cafe.close.notice.days; with 7, the end date is seven days after the start
					// date.
					cld.add(Calendar.DAY_OF_MONTH, Enview.getConfiguration().getInt("cafe.close.notice.days"));

					// setCafeNotice branches on cmd, so cmd is set to ins for the call; the form's
					// title, content, dates and community URL feed the notice.
					opForm.setCmd("ins");
					opForm.setStartDate(FormatUtil.getDateF("yyyyMMdd"));
					opForm.setEndDate(FormatUtil.getDateF(cld.getTime(), "yyyyMMdd"));
					setCafeNotice(opForm, connCtxt);

					// cmd is restored because the state and history values below depend on whether
					// it is cancel.
					opForm.setCmd(oldCmd);
				}
			}

			// cancel stores cmnt_state "11" and every other cmd "13"; the paired close_state below
			// is "15" for cancel and "13" otherwise.
			pstmt = conn.prepareStatement("UPDATE community SET cmnt_state=?, upd_user_id=?, upd_datim=? WHERE cmnt_id=?");
			idx = 0;				
			if ("cancel".equals(opForm.getCmd())) {
				pstmt.setString(++idx, "11");
			} else {
				pstmt.setString(++idx, "13");
			}
			pstmt.setString(++idx, opForm.getUpdUserId());
			pstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(++idx, opForm.getCmntId());

			pstmt.executeUpdate();
			pstmt.close();

			sb.setLength(0);
			// The history row records who closed the community and when, with an empty reason and
			// remark; it is a plain insert, so each call adds a new row.
			sb.append("INSERT INTO cmnt_close");
			sb.append(" (cmnt_id, reg_datim, reg_user_id, close_state, force_yn, close_reason, close_remark)");
			sb.append(" VALUES");
			sb.append(" (?,?,?,?,'N','','')");

			pstmt = conn.prepareStatement(sb.toString());
			idx = 0;
			pstmt.setString(++idx, opForm.getCmntId());
			pstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(++idx, opForm.getUpdUserId());
			if ("cancel".equals(opForm.getCmd())) {
				pstmt.setString(++idx, "15");
			} else {
				pstmt.setString(++idx, "13");
			}
			pstmt.executeUpdate();
		}
		catch (Exception ex) {
			if (log.isErrorEnabled()) log.error("SysopDAO.setCloseCafe()", ex);
			throw new BaseException("mm.error.sql.problem");
		}
		finally {
			close(rslt);
			close(pstmt);
			close(mmbrPstmt);
		}
		if (log.isInfoEnabled()) log.info("END::SysopDAO.setCloseCafe()");
	}



	// ========================================
	// 가입설정
	// ========================================
	public CmntLimitVO getCmntLimit( String cmntId, ConnectionContext connCtxt ) throws BaseException {
		// Returns an empty CmntLimitVO, not null, when the community has no cmnt_limit row; deny
		// dates come back as timestamps.
		if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.getCmntLimit()");
		Connection			conn = null;
		PreparedStatement	pstmt = null;
		ResultSet			rslt = null;
		StringBuffer		sb = new StringBuffer();
		CmntLimitVO			limitVO = new CmntLimitVO();

		try {
			conn = connCtxt.getConnection();

			sb.append("SELECT cmnt_id, limit_yns, age_bgn_yyyy, age_end_yyyy, loc_code, major_code, cllg_code, org_code, deny_bgn_ymd, deny_end_ymd,");
			sb.append(" reg_quiz_qstn, reg_quiz_answ");
			sb.append(" FROM cmnt_limit WHERE cmnt_id=?");

			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, cmntId);
			rslt = pstmt.executeQuery();
			if (rslt.next()) {
				int idx = 0;
				limitVO.setCmntId(rslt.getString(++idx));
				limitVO.setLimitYns(rslt.getString(++idx));
				limitVO.setAgeBgnYyyy(rslt.getString(++idx));
				limitVO.setAgeEndYyyy(rslt.getString(++idx));
				limitVO.setLocCode(rslt.getString(++idx));
				limitVO.setMajorCode(rslt.getString(++idx));
				limitVO.setCllgCode(rslt.getString(++idx));
				limitVO.setOrgCode(rslt.getString(++idx));
				limitVO.setDenyBgnYmd(rslt.getTimestamp(++idx));
				limitVO.setDenyEndYmd(rslt.getTimestamp(++idx));
				limitVO.setRegQuizQstn(rslt.getString(++idx));
				limitVO.setRegQuizAnsw(rslt.getString(++idx));
			}
			pstmt.close();
		}
		catch (Exception ex) {
			if (log.isErrorEnabled()) log.error("SysopDAO.getCmntLimit()", ex);
			throw new BaseException("mm.error.sql.problem");
		}
		finally {
			close(rslt);
			close(pstmt);
		}

		if (log.isInfoEnabled()) log.info("END::SysopDAO.getCmntLimit()");

		return limitVO;
	}


	/**
	 * Builds the join question list. Questions are the rows with answ_seq 0, in qstn_seq order.
	 * Each question of type "A" also gets its choices: the rows with the same qstn_seq and an
	 * answ_seq above 0, in answ_seq order.
	 */
	public List getCmntRegQstnList( String cmntId, ConnectionContext connCtxt ) throws BaseException {
		if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.getCmntRegQstnList()");
		Connection			conn = null;
		PreparedStatement	pstmt = null, selPstmt = null;
		ResultSet			rslt = null, rslt2 = null;
		StringBuffer		sb = new StringBuffer();
		List				qstnList = new ArrayList();

		try {
			conn = connCtxt.getConnection();

			// 선택형 답변 선택!!
			sb.append("SELECT cmnt_id, qstn_seq, answ_seq, contents");
			sb.append(" FROM cmnt_reg_qstn WHERE cmnt_id=? AND qstn_seq=? AND answ_seq!=0 ORDER BY answ_seq");
			// Prepared once and re-executed for each multiple-choice question while the outer
			// result set is still open.
			selPstmt = conn.prepareStatement(sb.toString());

			// 가입질문 선택
			sb.setLength(0);
			sb.append("SELECT cmnt_id, qstn_seq, qstn_type, contents");
			sb.append(" FROM cmnt_reg_qstn WHERE cmnt_id=? AND answ_seq=0 ORDER BY qstn_seq");
			pstmt = conn.prepareStatement(sb.toString());

			pstmt.setString(1, cmntId);

			for (rslt = pstmt.executeQuery(); rslt.next(); ) {
				CmntRegQstnVO	qstnVO = new CmntRegQstnVO();

				int idx = 0;
				qstnVO.setCmntId(rslt.getString(++idx));
				qstnVO.setQstnSeq(rslt.getInt(++idx));
				qstnVO.setQstnType(rslt.getString(++idx));
				qstnVO.setContents(rslt.getString(++idx));

				// 보기가 있는 경우...
				if ("A".equals(qstnVO.getQstnType())) {
					List	answList = new ArrayList();

					idx = 0;

					selPstmt.setString(++idx, cmntId);
					selPstmt.setInt(++idx, qstnVO.getQstnSeq());

					for (rslt2 = selPstmt.executeQuery(); rslt2.next(); ) {
						CmntRegQstnVO	answVO = new CmntRegQstnVO();

						idx = 0;
						answVO.setCmntId(rslt2.getString(++idx));
						answVO.setQstnSeq(rslt2.getInt(++idx));
						answVO.setAnswSeq(rslt2.getInt(++idx));
						answVO.setContents(rslt2.getString(++idx));

						answList.add(answVO);
					}
					// Closed before the next question re-executes selPstmt.
					rslt2.close();

					qstnVO.setAnswList(answList);
				}

				qstnList.add(qstnVO);
			}
		}
		catch (Exception ex) {
			if (log.isErrorEnabled()) log.error("SysopDAO.getCmntRegQstnList()", ex);
			throw new BaseException("mm.error.sql.problem");
		}
		finally {
			close(rslt2);
			close(selPstmt);
			close(rslt);
			close(pstmt);
		}

		if (log.isInfoEnabled()) log.info("END::SysopDAO.getCmntRegQstnList()");

		return qstnList;
	}


	/**
	 * Adds or removes one join question. Questions keep qstn_seq values 1..n without gaps: an
	 * insert appends n+1, and a delete shifts every later question down. As long as only this
	 * method writes them, the count from getReqQstnCnt equals the highest sequence.
	 */
	public void setCmntRegQstn( SysopForm opForm, ConnectionContext connCtxt ) throws BaseException {
		if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.setCmntRegQstn()");
		Connection			conn = null;
		PreparedStatement	pstmt = null;
		ResultSet			rslt = null;
		StringBuffer		sb = new StringBuffer();
		int					idx = 0, qstnSeq = 0;

		try {
			conn = connCtxt.getConnection();

			if ("ins".equals(opForm.getCmd())) {
				// With three questions stored, the new one gets qstn_seq 4; the question row
				// itself has answ_seq 0.
				qstnSeq = getReqQstnCnt(opForm.getCmntId(), connCtxt) + 1; // 질문개수

				sb.append("INSERT INTO cmnt_reg_qstn");
				sb.append(" (cmnt_id, qstn_seq, answ_seq, qstn_type, contents) VALUES (?,?,?,?,?)");
				pstmt = conn.prepareStatement(sb.toString());

				idx = 0;
				pstmt.setString(++idx, opForm.getCmntId());
				pstmt.setInt(++idx, qstnSeq);
				pstmt.setInt(++idx, 0);
				pstmt.setString(++idx, opForm.getQstnType());
				pstmt.setString(++idx, opForm.getQstnCntt());

				pstmt.executeUpdate();
				pstmt.close();

				if ("A".equals(opForm.getQstnType()) && !ValidateUtil.isEmpty(opForm.getAnswCntt())) {
					// 보기는 "[[SEP]]" 문자열로 구분
					String[] answArr = opForm.getAnswCntt().split(Pattern.quote("[[SEP]]"));

					// Pattern.quote is needed because [ and ] are regex metacharacters; e.g.
					// "Yes[[SEP]]No" splits into Yes and No.
					if (answArr.length > 0) {
						sb.setLength(0);
						sb.append("INSERT INTO cmnt_reg_qstn");
						sb.append(" (cmnt_id, qstn_seq, answ_seq, qstn_type, contents) VALUES (?,?,?,'A',?)");
						pstmt = conn.prepareStatement(sb.toString());

						int answSeq = 0;

						for (String answCntt : answArr) {
							if (!ValidateUtil.isEmpty(answCntt)) {
								idx = 0;

								pstmt.setString(++idx, opForm.getCmntId());
								pstmt.setInt(++idx, qstnSeq);
								// answ_seq counts only non-empty choices, so "Yes[[SEP]][[SEP]]No"
								// stores Yes as 1 and No as 2; choices are stored with type 'A'
								// under the new qstn_seq.
								pstmt.setInt(++idx, ++answSeq);
								pstmt.setString(++idx, answCntt);

								pstmt.executeUpdate();
							}
						}
						pstmt.close();
					}
				}
			} else if ("del".equals(opForm.getCmd())) {
				// The DELETE removes the question and all its choices, since they share qstn_seq.
				int qstnSeq2Del = opForm.getQstnSeq();

				pstmt = conn.prepareStatement("DELETE FROM cmnt_reg_qstn WHERE cmnt_id=? AND qstn_seq=?");

				idx = 0;
				pstmt.setString(++idx, opForm.getCmntId());
				pstmt.setInt(++idx, qstnSeq2Del);
				pstmt.executeUpdate();
				pstmt.close();

				idx = 0;
				// Closes the gap: deleting question 2 of 1..4 turns 3 into 2 and 4 into 3, choices
				// included.
				pstmt = conn.prepareStatement("UPDATE cmnt_reg_qstn SET qstn_seq=qstn_seq-1 WHERE cmnt_id=? AND qstn_seq>?");
				pstmt.setString(++idx, opForm.getCmntId());
				pstmt.setInt(++idx, qstnSeq2Del);
				pstmt.executeUpdate();
				pstmt.close();
			}
		} catch (Exception ex) {
			if (log.isErrorEnabled()) log.error("SysopDAO.setCmntRegQstn()", ex);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
		if (log.isInfoEnabled()) log.info("END::SysopDAO.setCmntRegQstn()");
	}

	
	/**
	 * Counts only question rows (answ_seq 0), not choices; the result is 0 for a community without
	 * questions.
	 */
	public int getReqQstnCnt( String cmntId, ConnectionContext connCtxt ) throws BaseException {
		if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.getReqQstnCnt()");
		Connection			conn = null;
		PreparedStatement	pstmt = null;
		ResultSet			rslt = null;
		int					qstnCnt = 0;

		try {
			conn = connCtxt.getConnection();

			pstmt = conn.prepareStatement("SELECT COUNT(cmnt_id) FROM cmnt_reg_qstn WHERE cmnt_id=? AND answ_seq=0");
			pstmt.setString(1, cmntId);
			rslt = pstmt.executeQuery();
			if (rslt.next()) {
				qstnCnt = rslt.getInt(1);
			}
		} catch (Exception ex) {
			if (log.isErrorEnabled()) log.error("SysopDAO.getReqQstnCnt()", ex);
			throw new BaseException("mm.error.sql.problem");
		}
		finally {
			close(rslt);
			close(pstmt);
		}
		if (log.isInfoEnabled()) log.info("END::SysopDAO.getReqQstnCnt()");

		return qstnCnt;
	}


	/**
	 * Creates or updates the single cmnt_limit row of a community from the form. The update path
	 * maps the form's age, term and quiz options to values or NULLs and can also clear all join
	 * questions. The insert path binds the age range and deny dates directly.
	 */
	public void setCmntLimit( SysopForm opForm, ConnectionContext connCtxt ) throws BaseException {
		if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.setCmntLimit()");
		Connection			conn = null;
		PreparedStatement	pstmt = null;
		ResultSet			rslt = null;
		StringBuffer		sb = new StringBuffer();
		boolean				isLimitExist = false;
		int					idx = 0;

		try {
			conn = connCtxt.getConnection();

			pstmt = conn.prepareStatement("SELECT COUNT(cmnt_id) FROM cmnt_limit WHERE cmnt_id=?");
			pstmt.setString(1, opForm.getCmntId());
			rslt = pstmt.executeQuery();
			if (rslt.next() && rslt.getInt(1) > 0) {
				isLimitExist = true;
			}

			rslt.close(); pstmt.close();

			// An existing row is detected by count, and the UPDATE then rewrites every limit
			// column in one statement.
			if (isLimitExist) { // Update
				sb.append("UPDATE cmnt_limit");
				sb.append(" SET limit_yns=?, age_bgn_yyyy=?, age_end_yyyy=?, loc_code=?, major_code=?, cllg_code=?,");
				sb.append(" org_code=?, deny_bgn_ymd=TO_DATE(?,'YYYYMMDD'), deny_end_ymd=TO_DATE(?,'YYYYMMDD'), reg_quiz_qstn=?, reg_quiz_answ=?");
				sb.append(" WHERE cmnt_id=?");
				pstmt = conn.prepareStatement(sb.toString());

				// limitYns
				idx = 0;
				pstmt.setString(++idx, opForm.getLimitYns());
				// limitAge
				if ("A".equals(opForm.getLimitAge())) {
					// Age option A or B stores only the start year from its own field and NULL as
					// the end year; N stores two NULLs; any other value stores both ageBgnYyyy and
					// ageEndYyyy.
					pstmt.setString(++idx, opForm.getAgeBgnYyyyA());
					pstmt.setNull(++idx, java.sql.Types.VARCHAR);
				} else if ("B".equals(opForm.getLimitAge())) {
					pstmt.setString(++idx, opForm.getAgeBgnYyyyB());
					pstmt.setNull(++idx, java.sql.Types.VARCHAR);
				} else if ("N".equals(opForm.getLimitAge())) {
					pstmt.setNull(++idx, java.sql.Types.VARCHAR);
					pstmt.setNull(++idx, java.sql.Types.VARCHAR);
				} else {
					pstmt.setString(++idx, opForm.getAgeBgnYyyy());
					pstmt.setString(++idx, opForm.getAgeEndYyyy());
				}

				// locCode, majorCode, cllgCode, orgCode
				pstmt.setString(++idx, opForm.getLocCode());
				pstmt.setString(++idx, opForm.getMajorCode());
				pstmt.setString(++idx, opForm.getCllgCode());
				pstmt.setString(++idx, opForm.getOrgCode());

				// limitTerm
				if ("N".equals(opForm.getLimitTerm())) {
					// Term N clears both deny dates; Y strips non-digits from the form's dates and
					// formats them as yyyyMMdd for TO_DATE, so typed separators do not matter.
					pstmt.setNull(++idx, java.sql.Types.VARCHAR);
					pstmt.setNull(++idx, java.sql.Types.VARCHAR);
				} else if ("Y".equals(opForm.getLimitTerm())) {
					pstmt.setString(++idx, FormatUtil.string2DateF(FormatUtil.discardNonNum(opForm.getDenyBgnYmd()), "yyyyMMdd"));
					pstmt.setString(++idx, FormatUtil.string2DateF(FormatUtil.discardNonNum(opForm.getDenyEndYmd()), "yyyyMMdd"));
				}

				// limitQuiz
				if ("N".equals(opForm.getLimitQuiz())) {
					// Quiz N clears question and answer; Y stores the form's pair.
					pstmt.setNull(++idx, java.sql.Types.VARCHAR);
					pstmt.setNull(++idx, java.sql.Types.VARCHAR);
				} else if ("Y".equals(opForm.getLimitQuiz())) {
					pstmt.setString(++idx, opForm.getRegQuizQstn());
					pstmt.setString(++idx, opForm.getRegQuizAnsw());
				}

				// The community id binds last because it belongs to the WHERE clause after the
				// eleven SET values.
				pstmt.setString(++idx, opForm.getCmntId());

				pstmt.executeUpdate();
				pstmt.close();

				// 가입질문 없음
				if ("N".equals(opForm.getLimitQstn())) {
					// 삭제 시 뒤 질문들의 순번이 당겨지므로 마지막 질문부터 삭제
					pstmt = conn.prepareStatement("SELECT qstn_seq FROM cmnt_reg_qstn WHERE cmnt_id=? AND answ_seq=0 ORDER BY qstn_seq DESC");
					// Each pass reuses setCmntRegQstn's delete path, so opForm leaves this method
					// with cmd "del" and the last deleted qstn_seq. The select's cursor stays open
					// while those deletes run on the same connection.
					pstmt.setString(1, opForm.getCmntId());
					for (rslt = pstmt.executeQuery(); rslt.next(); ) {
						opForm.setCmd("del");
						opForm.setQstnSeq(rslt.getInt(1));
						setCmntRegQstn(opForm, connCtxt);
					}
				}
			} else { // Insert

				// The insert path binds ageBgnYyyy and ageEndYyyy as given and always formats the
				// deny dates, whatever the age and term options say.
				sb.append("INSERT INTO cmnt_limit");
				sb.append("   ( cmnt_id, limit_yns, age_bgn_yyyy, age_end_yyyy, loc_code, major_code, cllg_code,");
				sb.append(" org_code, deny_bgn_ymd, deny_end_ymd, reg_quiz_qstn, reg_quiz_answ )");
				sb.append(" VALUES ( ?,?,?,?,?,?,?,?,TO_DATE(?,'YYYYMMDD'),TO_DATE(?,'YYYYMMDD'),?,? )");

				pstmt = conn.prepareStatement(sb.toString());

				idx = 0;
				pstmt.setString(++idx, opForm.getCmntId());
				pstmt.setString(++idx, opForm.getLimitYns());

				pstmt.setString(++idx, opForm.getAgeBgnYyyy());
				pstmt.setString(++idx, opForm.getAgeEndYyyy());
				pstmt.setString(++idx, opForm.getLocCode());
				pstmt.setString(++idx, opForm.getMajorCode());
				pstmt.setString(++idx, opForm.getCllgCode());
				pstmt.setString(++idx, opForm.getOrgCode());
				pstmt.setString(++idx, FormatUtil.string2DateF(FormatUtil.discardNonNum(opForm.getDenyBgnYmd()), "yyyyMMdd"));
				pstmt.setString(++idx, FormatUtil.string2DateF(FormatUtil.discardNonNum(opForm.getDenyEndYmd()), "yyyyMMdd"));

				if ("N".equals(opForm.getLimitQuiz())) {
					pstmt.setNull(++idx, java.sql.Types.VARCHAR);
					pstmt.setNull(++idx, java.sql.Types.VARCHAR);
				} else if ("Y".equals(opForm.getLimitQuiz())) {
					pstmt.setString(++idx, opForm.getRegQuizQstn());
					pstmt.setString(++idx, opForm.getRegQuizAnsw());
				}

				pstmt.executeUpdate();
			}
		} catch (Exception ex) {
			if (log.isErrorEnabled()) log.error("SysopDAO.setCmntLimit()", ex);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
		if (log.isInfoEnabled()) log.info("END::SysopDAO.setCmntLimit()");
	}


	@Override
	public List getCafeNoticeList(SysopForm opForm, ConnectionContext connCtxt)
    throws BaseException {
    
    // Lists one page of notices for the community's portal page, each with all its language rows
    // from notice_metadata. It sets totalSize on the form and fills pageNo 1 and pageSize 10 when
    // they are 0.
    if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.getCafeNoticeList()");

    Connection conn = null;
    PreparedStatement pageIdPstmt = null;
    PreparedStatement pstmt = null;
    PreparedStatement langPstmt = null;
    ResultSet pageIdRslt = null;
    ResultSet rslt = null;
    ResultSet langRslt = null;
    
    StringBuffer sb = new StringBuffer();
    List noticeList = new ArrayList();
    String  pageId = "";
        
		try {
			conn = connCtxt.getConnection(); 
			
			// The notice table keeps the portal page id, not the path, in page_path, so the id is
			// looked up first; with no matching page, pageId stays the empty string and is used as
			// is.
			sb.append("SELECT PAGE_ID FROM PAGE WHERE PATH=?"); 
			pageIdPstmt = conn.prepareStatement(sb.toString());
			pageIdPstmt.setString(1, "/cafe/" + opForm.getCmntUrl());
			pageIdRslt = pageIdPstmt.executeQuery(); 
			if (pageIdRslt.next())
      { 
        // Turned into text because page_path holds the id as text, matching setCafeNotice's
        // TO_CHAR(page_id).
        pageId = Integer.toString(pageIdRslt.getInt(1));
      } 
    
      // 전체 갯수 가져오기
      sb.setLength(0);
      sb.append(" SELECT COUNT(NOTICE_ID) ");
      sb.append(" FROM NOTICE ");
      sb.append(" WHERE PAGE_PATH = ? ");
      pstmt = conn.prepareStatement(sb.toString());
      pstmt.setString(1, pageId);
      rslt = pstmt.executeQuery();
     
      if (rslt.next()) opForm.setTotalSize(rslt.getInt(1));
      rslt.close();
      pstmt.close();
      	
      int srnum = 0;
      int ernum = 0; 			
			// Row window: page 1 starts at 1, otherwise at pageNo*pageSize - pageSize + 1; with
			// pageNo 3 and pageSize 10 that is rows 21 to 30.
			if(opForm.getPageNo() == 0) opForm.setPageNo(1);
			if(opForm.getPageSize() == 0) opForm.setPageSize(10);			
			if(opForm.getPageNo() == 1) srnum = 1;
			else srnum = (opForm.getPageNo() * opForm.getPageSize()) - opForm.getPageSize() + 1;
			ernum = srnum + opForm.getPageSize() - 1; 
			
      sb.setLength(0);
      sb.append(" SELECT r1.* FROM ( ");
			// Rows are numbered by notice_id ascending, so the lowest notice_id is row 1.
			sb.append(" SELECT ROW_NUMBER() OVER(ORDER BY m1.notice_id) rnum, m1.* FROM ( ");
      sb.append(" SELECT a.notice_id, a.layout_x, a.layout_y, a.layout_width, a.layout_height, a.is_emergency, a.template, a.principal_id, a.groups, a.system_code, ");
      sb.append(" b.code_name, a.page_path, a.start_date, a.end_date, a.upd_user_id, a.reg_date, a.upd_date ");
      // The codebase join adds the display name of system_code in the form's language; the LEFT
      // OUTER JOIN keeps notices without a name, giving null.
      sb.append(" FROM notice a LEFT OUTER JOIN codebase b ON b.system_code='PT' AND code_id='001' AND lang_knd=? AND b.code=a.system_code ");
      sb.append(" WHERE a.page_path = ? ");
		
			boolean hasSrch = false;
			if (opForm.getSrchType() != null && !"".equals(opForm.getSrchType()) && opForm.getSrchKey() != null && !"".equals(opForm.getSrchKey())) {
				String srchColumn = "";
      	// Only search type Subj is honoured, searching a.title with a contains-pattern. Any other
      	// type adds no condition and binds nothing, so the third parameter exists only when
      	// hasSrch is set.
      	if (opForm.getSrchType().equals("Subj")) {
        	srchColumn = "a.title";
      	}
      	if (!"".equals(srchColumn)) {
      		sb.append(" AND " + srchColumn + " LIKE ? ");
      		hasSrch = true;
      	}
      }
			// The window bounds are integers computed here, so they are concatenated instead of
			// bound.
			sb.append(" ) m1 ) r1 WHERE r1.rnum BETWEEN " + srnum + " AND " + ernum);

			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, opForm.getLangKnd());
			pstmt.setString(2, pageId);
			if (hasSrch) pstmt.setString(3, "%" + opForm.getSrchKey() + "%");
      rslt = pstmt.executeQuery();

      // Prepared once and re-executed per notice; under JDBC rules each execution closes the
      // previous langRslt, and finally closes the last one.
      langPstmt = conn.prepareStatement(
        "SELECT lang_knd, title, content FROM notice_metadata WHERE notice_id=?");
      
      int idx = 0;
      NoticeVO ntcVO = null;
      NoticeLangVO nlVO = null;
      List nlList = null;
        
      while (rslt.next())
      {
			  ntcVO = new NoticeVO();
        
        idx=0; ntcVO.setRnum(rslt.getString(++idx));
        ntcVO.setNoticeId(rslt.getLong(++idx));
        ntcVO.setLayoutX(rslt.getString(++idx));
        ntcVO.setLayoutY(rslt.getString(++idx));
        ntcVO.setLayoutWidth(rslt.getString(++idx));
        ntcVO.setLayoutHeight(rslt.getString(++idx));
        ntcVO.setIsEmergency(rslt.getInt(++idx));
        ntcVO.setTemplate(rslt.getString(++idx));
        ntcVO.setPrincipalId(rslt.getString(++idx));
        ntcVO.setGroups(rslt.getString(++idx));
        ntcVO.setSystemCode(rslt.getString(++idx));
        ntcVO.setSystemCodeNm(rslt.getString(++idx));
        ntcVO.setPagePath(rslt.getString(++idx));
        ntcVO.setStartDate(rslt.getTimestamp(++idx));
        ntcVO.setEndDate(rslt.getTimestamp(++idx));
        ntcVO.setUpdUserId(rslt.getString(++idx));
        ntcVO.setRegDate(rslt.getTimestamp(++idx));
        ntcVO.setUpdDate(rslt.getTimestamp(++idx));
        // langKnd records the language used for the code name, while the notice's text for every
        // language is in noticeLangList.
        ntcVO.setLangKnd(opForm.getLangKnd());
        
        nlList = new ArrayList();
        langPstmt.setLong(1, ntcVO.getNoticeId());
        langRslt = langPstmt.executeQuery();
        while (langRslt.next())
        {
          nlVO = new NoticeLangVO(); 
          
          idx=0; nlVO.setLangKnd(langRslt.getString(++idx));
          nlVO.setTitle(langRslt.getString(++idx));
          nlVO.setContent(langRslt.getString(++idx));
          
          nlList.add(nlVO);
        }
        ntcVO.setNoticeLangList(nlList);
        
        noticeList.add(ntcVO);
			}

		} catch (Exception e) {
			if (log.isErrorEnabled()) log.error("SysopDAO.getCafeNoticeList()", e);
      throw new BaseException("mm.error.sql.problem");
		} finally {
			close(pageIdRslt);
      close(rslt);
      close(langRslt);
			close(pageIdPstmt);
      close(pstmt);
      close(langPstmt);
		}
    
		if (log.isInfoEnabled()) log.info("END::SysopDAO.getCafeNoticeList()");
    
    return noticeList;
	}


	@Override
	public NoticeVO getCafeNotice(SysopForm opForm, ConnectionContext connCtxt)
    throws BaseException {
    
    // Reads one notice by id with all its language rows; when the id does not exist it returns an
    // empty NoticeVO rather than null.
    if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.getCafeNotice()");

    Connection conn = null;
    PreparedStatement pstmt = null;
    PreparedStatement langPstmt = null;
    ResultSet rslt = null;
    ResultSet langRslt = null;
    
    StringBuffer sb = new StringBuffer();
    NoticeVO noticeVO = new NoticeVO();
        
		try {
			conn = connCtxt.getConnection(); 
			
      sb.append(
        "SELECT a.notice_id, a.layout_x, a.layout_y, a.layout_width, a.layout_height, a.is_emergency, a.template, a.principal_id, a.groups, a.system_code,");
      sb.append(" b.code_name, a.page_path, a.start_date, a.end_date, a.upd_user_id, a.reg_date, a.upd_date");
      sb.append(" FROM notice a LEFT OUTER JOIN codebase b ON b.system_code='PT' AND code_id='001' AND lang_knd=? AND b.code=a.system_code");
      sb.append(" WHERE notice_id=?");
		
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, opForm.getLangKnd());
			pstmt.setLong(2, opForm.getNoticeId());
      rslt = pstmt.executeQuery();

      langPstmt = conn.prepareStatement(
        "SELECT lang_knd, title, content FROM notice_metadata WHERE notice_id=?");
      
      int idx = 0;
      NoticeLangVO nlVO = null;
      List nlList = null;
        
      if (rslt.next())
      {
        idx=0; noticeVO.setNoticeId(rslt.getLong(++idx));
        noticeVO.setLayoutX(rslt.getString(++idx));
        noticeVO.setLayoutY(rslt.getString(++idx));
        noticeVO.setLayoutWidth(rslt.getString(++idx));
        noticeVO.setLayoutHeight(rslt.getString(++idx));
        noticeVO.setIsEmergency(rslt.getInt(++idx));
        noticeVO.setTemplate(rslt.getString(++idx));
        noticeVO.setPrincipalId(rslt.getString(++idx));
        noticeVO.setGroups(rslt.getString(++idx));
        noticeVO.setSystemCode(rslt.getString(++idx));
        noticeVO.setSystemCodeNm(rslt.getString(++idx));
        noticeVO.setPagePath(rslt.getString(++idx));
        noticeVO.setStartDate(rslt.getTimestamp(++idx));
        noticeVO.setEndDate(rslt.getTimestamp(++idx));
        noticeVO.setUpdUserId(rslt.getString(++idx));
        noticeVO.setRegDate(rslt.getTimestamp(++idx));
        noticeVO.setUpdDate(rslt.getTimestamp(++idx));
        noticeVO.setLangKnd(opForm.getLangKnd());
        
        nlList = new ArrayList();
        langPstmt.setLong(1, noticeVO.getNoticeId());
        langRslt = langPstmt.executeQuery();
        while (langRslt.next())
        {
          nlVO = new NoticeLangVO(); 
          
          idx=0; nlVO.setLangKnd(langRslt.getString(++idx));
          nlVO.setTitle(langRslt.getString(++idx));
          nlVO.setContent(langRslt.getString(++idx));
          
          nlList.add(nlVO);
        }
        noticeVO.setNoticeLangList(nlList);
			}

		} catch (Exception e) {
			if (log.isErrorEnabled()) log.error("SysopDAO.getCafeNotice()", e);
      throw new BaseException("mm.error.sql.problem");
		} finally {
      close(langRslt);
      close(langPstmt);
      close(rslt);
      close(pstmt);
		}
    
		if (log.isInfoEnabled()) log.info("END::SysopDAO.getCafeNotice()");
    
    return noticeVO;
	}
  

	@Override
	public void setCafeNotice(SysopForm opForm, ConnectionContext connCtxt)
    throws BaseException {
    
    // Writes notices according to cmd. ins creates a notice and its text in the form's language;
    // upd changes dates, title and that language's text; del removes the notice with all its
    // language rows. Any other cmd does nothing. Dates come from startDate and endDate through
    // FormatUtil.string2Date.
    if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.setCafeNotice()");
    
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rslt = null;
    
    int idx = 0;
    StringBuffer sb = new StringBuffer();
        
		try {
			conn = connCtxt.getConnection();
      
      if ("ins".equals(opForm.getCmd()))
      { 
        //-- 공지 등록 
        sb.append(
          "INSERT INTO notice"
            + " ( notice_id, title, layout_x, layout_y, layout_width, layout_height,"
            + " is_emergency, template, principal_id, groups,"
            + " system_code, page_path, start_date, end_date, upd_user_id, reg_date, upd_date )"
            + " VALUES (?,?,'','','','',0,'','','',"
            + "  'CF',"
            + "       ( SELECT TO_CHAR(page_id) FROM page WHERE system_code='CF' AND path=? ),"
            + " ?,?,?,?,?)");
        
       
        pstmt = conn.prepareStatement(sb.toString());
        
        // Keys for the notice and for notice_metadata come from getNextKey, not from the database,
        // and the notice key is reused as the metadata's notice_id. Layout fields are left empty,
        // is_emergency is 0 and system_code is CF.
        idx=0; long noticeId = getNextKey("NOTICE");
          pstmt.setLong(++idx, noticeId);
        pstmt.setString(++idx, opForm.getTitle());
        // The path picks the CF page whose page id, as text, goes into page_path;
        // getCafeNoticeList searches with that same text.
        pstmt.setString(++idx, "/cafe/" + opForm.getCmntUrl());
        pstmt.setTimestamp(++idx,
          new Timestamp(FormatUtil.string2Date(opForm.getStartDate()).getTime()));
        pstmt.setTimestamp(++idx,
          new Timestamp(FormatUtil.string2Date(opForm.getEndDate()).getTime()));
        pstmt.setString(++idx, opForm.getUpdUserId());
        pstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
        pstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
      
        pstmt.executeUpdate();
        pstmt.close();
        
        //-- 공지 본문 등록
        sb.setLength(0);
        sb.append(
          "INSERT INTO notice_metadata (id, notice_id, lang_knd, title, content)"
            + " VALUES (?,?,?,?,?)");
        
        pstmt = conn.prepareStatement(sb.toString());
        
        idx=0; long id = getNextKey("NOTICE_METADATA");
          pstmt.setLong(++idx, id);
        pstmt.setLong(++idx, noticeId);
        pstmt.setString(++idx, opForm.getLangKnd());
        // The title is stored both on the notice row and on the language row.
        pstmt.setString(++idx, opForm.getTitle());
        pstmt.setString(++idx, opForm.getContent());
        
        pstmt.executeUpdate();
        pstmt.close();
        
        
      } else if ("upd".equals(opForm.getCmd()))
      { 
		  	//-- 공지 갱신
        sb.append(
          "UPDATE notice SET title=?, start_date=?, end_date=?, upd_user_id=?, upd_date=?"
            + " WHERE notice_id=?");
        
        // The notice row keeps its page, layout and registration date; only title, period, updater
        // and update time change.
        pstmt = conn.prepareStatement(sb.toString());
        idx=0; pstmt.setString(++idx, opForm.getTitle());
        pstmt.setTimestamp(++idx,
          new Timestamp(FormatUtil.string2Date(opForm.getStartDate()).getTime()));
        pstmt.setTimestamp(++idx,
          new Timestamp(FormatUtil.string2Date(opForm.getEndDate()).getTime()));
        pstmt.setString(++idx, opForm.getUpdUserId());
        pstmt.setTimestamp(++idx, new Timestamp(System.currentTimeMillis()));
        pstmt.setLong(++idx, opForm.getNoticeId());
        
        pstmt.executeUpdate();
        pstmt.close();
        
        //-- 공지 본문 갱신
        sb.setLength(0);
        sb.append(
          "UPDATE notice_metadata SET title=?, content=?"
            + " WHERE notice_id=? AND lang_knd=?");
        
        // Only the form's language row of notice_metadata is updated; rows in other languages keep
        // their title and content.
        pstmt = conn.prepareStatement(sb.toString());
        
        idx=0; pstmt.setString(++idx, opForm.getTitle());
        pstmt.setString(++idx, opForm.getContent());
        pstmt.setLong(++idx, opForm.getNoticeId());
        pstmt.setString(++idx, opForm.getLangKnd());
        
        pstmt.executeUpdate();
        pstmt.close();
        
        
      } else if ("del".equals(opForm.getCmd()))
      { 
        //-- 공지 본문 삭제
        sb.append(
          "DELETE FROM notice_metadata"
            + " WHERE notice_id=?");
        
        // Language rows are deleted by notice_id before the notice they belong to.
        pstmt = conn.prepareStatement(sb.toString());
        
        idx=0; pstmt.setLong(++idx, opForm.getNoticeId());
        
        pstmt.executeUpdate();
        pstmt.close();
        
        //-- 공지 삭제
        pstmt = conn.prepareStatement("DELETE FROM notice WHERE notice_id=?");
        idx=0; pstmt.setLong(++idx, opForm.getNoticeId());
        
        pstmt.executeUpdate();
      }
      
    } catch (BaseException be) {
      // The caught BaseException is wrapped in a new one; runtime exceptions are not caught here
      // and propagate as they are.
      if (log.isErrorEnabled()) log.error("SysopDAO.setCafeNotice()", be);
      throw new BaseException(be);

		} catch (SQLException e) {
			if (log.isErrorEnabled()) log.error("SysopDAO.setCafeNotice()", e);
      throw new BaseException("mm.error.sql.problem");
      
		} finally {
			close(rslt);
      close(pstmt); 
		}
    
		if (log.isInfoEnabled()) log.info("END::SysopDAO.setCafeNotice()");
	}
  



	@Override
	public List getSysopMmbrList(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
		// Returns one page of community members for the operator screens, chosen by cmd. all and
		// gup list members in state '20'; gup keeps only those meeting their grade's upgrade
		// thresholds in cmnt_grdup. inv lists states '10', '12', '21', '22' and '23', and rsgn
		// lists states '40', '50' and '51'; each can be narrowed to one state or grade, and any
		// other cmd adds no state condition. It first counts into totalSize and returns an empty
		// list at 0, then runs a ROW_NUMBER window query and sets resultSize to the rows returned.
		log.info("BEGIN::SysopDAO.getSysopMmbrList()");
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		ArrayList mmbrList = new ArrayList();
		StringBuffer sb = new StringBuffer();
		try {
			conn = connCtxt.getConnection();
			StringBuffer sbFrom = new StringBuffer();
			// sbFrom and sbWhere are shared by the count query and the page query, so both filter
			// the same way.
			sbFrom.append(" cmnt_mmbr a");
			sbFrom.append(" JOIN userpass b ON b.user_id=a.user_id");

			// bind values for the conditions collected in sbWhere, in order
			List whereParams = new ArrayList();
			StringBuffer sbWhere = new StringBuffer();
			if (!ValidateUtil.isEmpty(opForm.getSrchKey())) {
				if ("A".equals(opForm.getSrchType())) {
					sbWhere.append(" AND a.user_nick LIKE ?");
					whereParams.add(opForm.getSrchKey()+"%");
				} else if ("I".equals(opForm.getSrchType())) {
					sbWhere.append(" AND a.user_id LIKE ?");
					whereParams.add(opForm.getSrchKey()+"%");
				} else if ("N".equals(opForm.getSrchType())) {
					sbWhere.append(" AND b.nm_kor LIKE ?");
					whereParams.add(opForm.getSrchKey()+"%");
				}
			}

			// all and gup filter identically; a grade of ALL, or an empty one, means every grade.
			if ("all".equals(opForm.getCmd())) {
				if (!ValidateUtil.isEmpty(opForm.getSrchGrd()) && !"ALL".equals(opForm.getSrchGrd())) {
					sbWhere.append(" AND a.state_flag='20' AND a.mmbr_grd=?");
					whereParams.add(opForm.getSrchGrd());
				} else {
					sbWhere.append(" AND a.state_flag='20'");
				}

			} else if ("gup".equals(opForm.getCmd())) {
				if (!ValidateUtil.isEmpty(opForm.getSrchGrd()) && !"ALL".equals(opForm.getSrchGrd())) {
					sbWhere.append(" AND a.state_flag='20' AND a.mmbr_grd=?");
					whereParams.add(opForm.getSrchGrd());
				} else {
					sbWhere.append(" AND a.state_flag='20'");
				}

			} else if ("inv".equals(opForm.getCmd())) {
				if (!ValidateUtil.isEmpty(opForm.getSrchState()) && !"ALL".equals(opForm.getSrchState())) {
					sbWhere.append(" AND a.state_flag=?");
					whereParams.add(opForm.getSrchState());
				} else {
					sbWhere.append(" AND (a.state_flag IN ('10','12','21','22','23'))");
				}

			} else if ("rsgn".equals(opForm.getCmd())) {
				if (!ValidateUtil.isEmpty(opForm.getSrchState()) && !"ALL".equals(opForm.getSrchState())) {
					sbWhere.append(" AND a.state_flag=?");
					whereParams.add(opForm.getSrchState());
				} else {
					sbWhere.append(" AND (a.state_flag IN ('40','50','51'))");
				}
			}

			// bind values of the statement being built, in order
			List params = new ArrayList();
			// For gup the count must apply the upgrade thresholds. It therefore counts a derived
			// table holding each member's visit_cnt and their row counts in bltn_cafe and
			// bltn_cafe_memo on boards whose id starts with the community id.
			if ("gup".equals(opForm.getCmd())) {
				sb.append("SELECT COUNT(r0.cmnt_id) FROM ( ");
				sb.append("SELECT a.cmnt_id, a.mmbr_grd");
				sb.append(", visit_cnt");
				sb.append(", (SELECT COUNT(board_id) FROM bltn_cafe e ");
				sb.append(" WHERE e.board_id LIKE ? AND e.user_id=a.user_id) bltn_cnt");
				// Bind values are added in the order their ? appear in the text: the two LIKE
				// patterns, then the community id, then the filters.
				params.add(opForm.getCmntId()+"%");
				sb.append(", (SELECT COUNT(board_id) FROM bltn_cafe_memo f ");
				sb.append(" WHERE f.board_id LIKE ? AND f.user_id=a.user_id) memo_cnt");
				params.add(opForm.getCmntId()+"%");
			} else {
				sb.append("SELECT count(a.cmnt_id)");
			}
			sb.append(" FROM");
			sb.append(sbFrom.toString());
			sb.append(" WHERE a.cmnt_id=?");
			params.add(opForm.getCmntId());
			sb.append(sbWhere.toString());
			params.addAll(whereParams);
			if ("gup".equals(opForm.getCmd())) {
				// Joins each member to the cmnt_grdup row of their grade, "/" + community + "/" +
				// grade. A missing threshold counts as 0, so a member qualifies only when all
				// three counts reach their thresholds; e.g. visits 12, bltn 3 and memo 0 against
				// 10, 3 and 0 qualifies.
				sb.append(") r0 JOIN cmnt_grdup gup ON gup.grade_cd='/'||r0.cmnt_id||'/'||r0.mmbr_grd");
				sb.append(" WHERE r0.visit_cnt >= NVL(gup.visit_cnt,0) AND r0.bltn_cnt >= NVL(gup.bltn_cnt,0) AND r0.memo_cnt >= NVL(gup.memo_cnt,0)");
			}

			pstmt = conn.prepareStatement(sb.toString());
			for (int i = 0; i < params.size(); i++) {
				pstmt.setString(i + 1, (String) params.get(i));
			}
			rslt = pstmt.executeQuery();

			if (rslt.next()) {
				opForm.setTotalSize(rslt.getInt(1));
			}
			rslt.close();
			pstmt.close();
			// Skips the page query entirely when nothing matches, leaving resultSize untouched.
			if (opForm.getTotalSize() == 0) {
				return mmbrList;
			}

			int srnum = 0;
			int ernum = 0;
			if (opForm.getPageNo() == 0) opForm.setPageNo(1);
			if (opForm.getPageSize() == 0) opForm.setPageSize(10);

			// pageNo 2 and pageSize 10 give rows 11 to 20.
			srnum = opForm.getPageNo() == 1? 1: (opForm.getPageNo() * opForm.getPageSize()) - opForm.getPageSize() + 1;
			ernum = srnum + opForm.getPageSize() - 1;
			// listAll widens the window to every counted row, from 1 to totalSize.
			if ("listAll".equals(opForm.getAct())) {
				srnum = 1;
				ernum = opForm.getTotalSize();
			}

			// Added only now so the page query can return principal_name for each member's grade
			// path.
			sbFrom.append(" JOIN security_principal c ON c.principal_type='g' AND c.short_path='/'||a.cmnt_id||'/'||a.mmbr_grd");

			sb.setLength(0);
			params.clear();
			sb.append("SELECT r1.* FROM (");

			// sortColumn and sortMethod are concatenated into ORDER BY, so they are checked first.
			// The column must be an identifier with at most one dot qualifier, e.g. a.reg_datim,
			// and the method must be empty, ASC or DESC in any case; anything else fails with
			// mm.error.sql.problem.
			if ((!ValidateUtil.isEmpty(opForm.getSortColumn()) && !opForm.getSortColumn().matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?"))
					|| (!ValidateUtil.isEmpty(opForm.getSortMethod()) && !opForm.getSortMethod().trim().matches("(?i)(ASC|DESC)?"))) {
				throw new BaseException("mm.error.sql.problem");
			}
			sb.append("SELECT ROW_NUMBER() OVER(");

			if ("gup".equals(opForm.getCmd())) {
				if (!ValidateUtil.isEmpty(opForm.getSortColumn())
						&& opForm.getSortColumn().startsWith("a.")) {
					// In gup mode rows are ordered over t1, so a leading "a." is dropped, turning
					// a.user_nick into user_nick and then t1.user_nick; this also changes the
					// form's sortColumn.
					opForm.setSortColumn(opForm.getSortColumn().substring(2));
				}
				// With no sort column the order is reg_datim descending; with no method, DESC is
				// used.
				sb.append(" ORDER BY "+(ValidateUtil.isEmpty(opForm.getSortColumn())? "t1.reg_datim" : "t1."+opForm.getSortColumn())+(ValidateUtil.isEmpty(opForm.getSortMethod())? " DESC" : " "+opForm.getSortMethod()));
			} else if ("visit_cnt".equals(opForm.getSortColumn()) || "bltn_cnt".equals(opForm.getSortColumn()) || "memo_cnt".equals(opForm.getSortColumn())) {
				sb.append(" ORDER BY "+(ValidateUtil.isEmpty(opForm.getSortColumn())? "t1.reg_datim" : "t1."+opForm.getSortColumn())+(ValidateUtil.isEmpty(opForm.getSortMethod())? " DESC" : " "+opForm.getSortMethod()));
			} else {
				// Other columns are used exactly as sent.
				sb.append(" ORDER BY "+(ValidateUtil.isEmpty(opForm.getSortColumn())? "t1.reg_datim" : opForm.getSortColumn())+(ValidateUtil.isEmpty(opForm.getSortMethod())? " DESC" : " "+opForm.getSortMethod()));
			}

			sb.append(") rnum, t1.* FROM (");

			// gup and the three computed count columns wrap the inner select in r0, so the
			// threshold filter or the count alias sits one level up.
			if ("gup".equals(opForm.getCmd())) {
				sb.append(" SELECT r0.* FROM ( ");
				sb.append(" SELECT");
			} else if ("visit_cnt".equals(opForm.getSortColumn()) || "bltn_cnt".equals(opForm.getSortColumn()) || "memo_cnt".equals(opForm.getSortColumn())) {
				sb.append(" SELECT r0.* FROM ( ");
				sb.append(" SELECT");
			} else {
				sb.append(" SELECT ");
			}
			sb.append(" a.cmnt_id, a.user_id, b.nm_kor, a.user_nick, a.mmbr_grd, c.principal_name, a.state_flag, a.reg_datim, a.last_access");

			// visit_cnt and bltn_cnt are selected for all and gup, and memo_cnt only for gup; the
			// reads below follow the same split, so adding a cmd means changing both places.
			if ("all".equals(opForm.getCmd()) || "gup".equals(opForm.getCmd())) {
				sb.append(", a.visit_cnt");
				sb.append(", (SELECT COUNT(board_id) FROM bltn_cafe e ");
				sb.append(" WHERE e.board_id LIKE ? AND e.user_id=a.user_id) bltn_cnt");
				params.add(opForm.getCmntId()+"%");
			}

			if ("gup".equals(opForm.getCmd())) {
				sb.append(", (SELECT COUNT(board_id) FROM bltn_cafe_memo f ");
				sb.append(" WHERE f.board_id LIKE ? AND f.user_id=a.user_id) memo_cnt");
				params.add(opForm.getCmntId()+"%");
			}

			if ("rsgn".equals(opForm.getCmd())) {
				sb.append(", a.state_code, a.state_desc, a.state_datim");
			}


			sb.append(" FROM"+ sbFrom.toString());
			sb.append(" WHERE a.cmnt_id=?" + sbWhere.toString());
			// The page query's bind list is rebuilt in text order: the LIKE patterns for the count
			// columns first, then the community id, then the filters.
			params.add(opForm.getCmntId());
			params.addAll(whereParams);

			if ("gup".equals(opForm.getCmd())) {
				sb.append(" ) r0 JOIN cmnt_grdup gup ON gup.grade_cd='/'||r0.cmnt_id||'/'||r0.mmbr_grd");
				sb.append(" WHERE r0.visit_cnt >= NVL(gup.visit_cnt,0) AND r0.bltn_cnt >= NVL(gup.bltn_cnt,0) AND r0.memo_cnt >= NVL(gup.memo_cnt,0)");
			} else if ("visit_cnt".equals(opForm.getSortColumn()) || "bltn_cnt".equals(opForm.getSortColumn()) || "memo_cnt".equals(opForm.getSortColumn())) {
				sb.append(") r0 ");
			}


			// rnum is the window position over the whole ordered set, so each page must use the
			// same sort for paging to stay consistent.
			sb.append(" ) t1 ) r1 WHERE r1.rnum BETWEEN "+srnum+" AND "+ernum);

			pstmt = conn.prepareStatement(sb.toString());
			for (int i = 0; i < params.size(); i++) {
				pstmt.setString(i + 1, (String) params.get(i));
			}

			rslt = pstmt.executeQuery();
			int resultSize = 0;
			CmntMmbrVO mmbrVO = null;
			while (rslt.next()) {
				// resultSize counts the rows of this page, at most pageSize unless listAll is set.
				resultSize++;

				mmbrVO = new CmntMmbrVO();

				mmbrVO.setUserId(rslt.getString("user_id"));
				mmbrVO.setNmKor(rslt.getString("nm_kor"));
				mmbrVO.setUserNick(rslt.getString("user_nick"));
				mmbrVO.setMmbrGrd(rslt.getString("mmbr_grd"));
				mmbrVO.setMmbrGrdNm(rslt.getString("principal_name"));
				mmbrVO.setStateFlag(rslt.getString("state_flag"));
				mmbrVO.setRegDatim(rslt.getTimestamp("reg_datim"));
				mmbrVO.setLastAccess(rslt.getTimestamp("last_access"));

				if ("all".equals(opForm.getCmd())
						|| "gup".equals(opForm.getCmd())) {
					mmbrVO.setVisitCnt(rslt.getInt("visit_cnt"));
					mmbrVO.setBltnCnt(rslt.getInt("bltn_cnt"));
				}
				if ("gup".equals(opForm.getCmd())) {
					mmbrVO.setMemoCnt(rslt.getInt("memo_cnt"));
				}

				if ("rsgn".equals(opForm.getCmd())) {
					mmbrVO.setStateCode(rslt.getString("state_code"));
					mmbrVO.setStateDesc(rslt.getString("state_desc"));
					mmbrVO.setStateDatim(rslt.getTimestamp("state_datim"));
				}

				if ("inv".equals(opForm.getCmd())) {
					// State names are looked up in the form's code bundle under group CO, with
					// code 907 for state_flag and 925 for state_code.
					mmbrVO.setStateFlagNm(opForm.getCDBun().getCodeName("CO", "907", mmbrVO.getStateFlag()));
				} else if ("rsgn".equals(opForm.getCmd())) {
					mmbrVO.setStateFlagNm(opForm.getCDBun().getCodeName("CO", "907", mmbrVO.getStateFlag()));
					mmbrVO.setStateCodeNm(opForm.getCDBun().getCodeName("CO", "925", mmbrVO.getStateCode()));
				}

				mmbrList.add(mmbrVO);
			}
			opForm.setResultSize(resultSize);

		} catch ( Exception e ) {
			log.error("SysopDAO.getSysopMmbrList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		log.info("END::SysopDAO.getSysopMmbrList()");
		return mmbrList;
	}

	/**
	 * 선별된 회원의 등급 변경 처리
	 */
	@Override
	public void setRegMmbrChangeGrade(SysopForm opForm, ConnectionContext connCtxt)
		throws BaseException
	{
		// Changes the grade of each user in a comma-separated list to mmbrGrd, both in cmnt_mmbr
		// and through SecurityDAO.setSecurityGradeUser. The loop stops with a specific error on a
		// user equal to updUserId, a user whose grade is X, or a W user when srchGrd is W. Users
		// earlier in the list have already been updated through the same connection context by
		// then.
		if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.setRegMmbrChangeGrade()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement selPstmt = null;
		ResultSet rslt = null;

		int idx = 0;

		ParamMap paramMap = new ParamMap();

		try {
			conn = connCtxt.getConnection();

			selPstmt= conn.prepareStatement("SELECT mmbr_grd FROM cmnt_mmbr WHERE cmnt_id=? AND user_id=?");

			pstmt = conn.prepareStatement("UPDATE cmnt_mmbr SET mmbr_grd=? WHERE cmnt_id=? AND user_id=?");

			if (!ValidateUtil.isEmpty(opForm.getUserId())) {
				// StringTokenizer skips empty entries, so "u1,,u2" handles two users.
				StringTokenizer stnz = new StringTokenizer(opForm.getUserId(), ",");
				String userId = null;
				if (stnz.countTokens() > 0) {
					SecurityDAO secDAO = (SecurityDAO) DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");

					while (stnz.hasMoreTokens()) {
						userId = stnz.nextToken();
						// Operators cannot change their own grade; the comparison is on the exact
						// user id.
						if (userId.equals(opForm.getUpdUserId())) {
							throw new BaseException("cf.error.cant.change.self.grade");
						}

						idx = 0;
						selPstmt.setString(++idx, opForm.getCmntId());
						selPstmt.setString(++idx, userId);
						rslt = selPstmt.executeQuery();
						// A user without a cmnt_mmbr row skips these checks.
						if (rslt.next()) {
							if ("X".equals(rslt.getString(1))) {
								throw new BaseException("cf.error.cant.change.sysop.grade");
							} else if ("W".equals(rslt.getString(1))
									&& "W".equals(opForm.getSrchGrd())) {
								throw new BaseException("cf.error.cant.change.staff.grade");
							}
						}
						rslt.close();

						idx = 0;
						pstmt.setString(++idx, opForm.getMmbrGrd());
						pstmt.setString(++idx, opForm.getCmntId());
						pstmt.setString(++idx, userId);
						pstmt.executeUpdate();

						// The same ParamMap is refilled for each user; all four keys are
						// overwritten every time, so nothing carries over.
						paramMap.putString("cmd", "upd");
						paramMap.putString("cmntId", opForm.getCmntId());
						paramMap.putString("userId",userId);
						paramMap.putString("grade", opForm.getMmbrGrd());

						secDAO.setSecurityGradeUser(paramMap, connCtxt);
					}
				}
			}

		} catch (BaseException be) {
			if (log.isErrorEnabled()) log.error("SysopDAO.setRegMmbrChangeGrade()", be);
			throw be;

		} catch (Exception e) {
			if (log.isErrorEnabled()) log.error("SysopDAO.setRegMmbrChangeGrade()", e);
			throw new BaseException("mm.error.sql.problem");

		} finally {
			close(rslt);
			close(pstmt);
			close(selPstmt);
		}

		if (log.isInfoEnabled()) log.info("END::SysopDAO.setRegMmbrChangeGrade()");

	}




	@Override
	public void setSysopMmbrChangeState(SysopForm opForm
		, ConnectionContext connCtxt) throws BaseException {
		// Sets state_flag for a comma-separated list of users and then recounts the community's
		// members. cmd rsgn returns members to state '20' after checking that each one currently
		// holds the state named in stateFlag (40, 50 or 51). Other cmds move members to stateFlag
		// only from allowed current states. Finally community.mmbr_tot becomes the number of '20'
		// rows.
		if(log.isInfoEnabled()) log.info("BEGIN::SysopDAO.setRegMmbrChangeState()");
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement selPstmt = null;
		ResultSet rslt = null;
		int idx = 0;
		
		try {
			conn = connCtxt.getConnection();
			
			selPstmt = conn.prepareStatement("SELECT state_flag FROM cmnt_mmbr WHERE cmnt_id=? AND user_id=?");
			
			// The statement is chosen once for the whole list. rsgn clears state_code and
			// state_desc; targets 21, 23, 40 and 51 store the form's code and description; other
			// targets change only the flag. state_datim always takes the database time.
			if ("rsgn".equals(opForm.getCmd())) {
				pstmt = conn.prepareStatement(new StringBuilder("UPDATE cmnt_mmbr SET state_flag=?, state_code=NULL, state_desc=NULL, state_datim=").append(sysDateSql).append(" WHERE cmnt_id=? AND user_id=?").toString());
			} else {	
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
					idx = 0;
					
					//user_id기존상태값이 제한원하는 상태값과 동일한지 확인
					idx++; selPstmt.setString(idx, opForm.getCmntId());
					idx++; selPstmt.setString(idx, userId);
					rslt = selPstmt.executeQuery();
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
    						// Allowed moves are to 20 from 10 or 21, to 21 from 10, to 22 from 12
    						// or 23, and to 23 from 12; other targets are not checked. E.g. a
    						// member in 12 asked to go to 20 fails with
    						// cf.info.state.flag.not.10.21.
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
					// Bind order must match the statement chosen above: flag, then code and
					// description only for 21, 23, 40 and 51, then community and user.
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
			close(pstmt);
			
			// Recounted after all updates so mmbr_tot reflects the whole list; it runs even when
			// the user list is empty.
			pstmt = conn.prepareStatement("UPDATE community SET mmbr_tot=(SELECT COUNT(cmnt_id) FROM cmnt_mmbr WHERE cmnt_id=? AND state_flag='20') WHERE cmnt_id=?");
			idx = 0;
			idx++; pstmt.setString(idx, opForm.getCmntId());
			idx++; pstmt.setString(idx, opForm.getCmntId());
			pstmt.executeUpdate();
		} catch (BaseException be) {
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
	
	@Override
	public List getBoardSysopList(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {
		// Pages through pairs of board and board operator. Every undeleted board menu (cntt_type
		// starting with 1) is checked for members in state '20', with grade neither W nor X, who
		// hold an allowed permission with res_type 5 and action_mask 4095 on that board. Each such
		// member gives a key "boardId,userId", and a board with none gives "boardId". totalSize is
		// the key count, and only the requested page of keys is turned into maps with the board
		// name and member details.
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
			// Prepared once and executed per board while the board cursor is open; the operator is
			// matched by a user_id equal to the principal's short_path.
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
			inPstmt.close();
			rslt.close();
			pstmt.close();
			
			// Paging happens in memory over the key list, so every board is queried on each call.
			opForm.setTotalSize(keyList.size());
			
			int srnum = 0;
			int ernum = 0;
			
			if (opForm.getPageNo() == 0) {
				opForm.setPageNo(1);
			}
			if (opForm.getPageSize() == 0) {
				opForm.setPageSize(10);
			}
			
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
			
			// Indexes run from srnum-1 to ernum-1 and stop at the end of the list; page 2 of size
			// 10 covers keys 10 to 19, and a page past the end returns an empty list.
			for (int i = srnum-1; i<keyList.size() && i<ernum; i++) {
				String key = (String) keyList.get(i);
				String boardId = null;
				String userId = null;
				
				// A key without a comma is a board with no operator, and its map gets only board
				// fields.
				if (key.indexOf(",") > -1) {
					boardId = key.substring(0, key.indexOf(","));
					userId = key.substring(key.indexOf(",")+1);
				} else {
					boardId = key;
				}
				
				Map brdSysopMap = new HashMap();

				inPstmt.setString(1, opForm.getCmntId());
				inPstmt.setString(2, boardId);
				inPstmt.setString(3, opForm.getLangKnd());
				inRslt = inPstmt.executeQuery();
				
				// If the board has no name in the form's language, the map has no boardId or
				// boardNm.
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
						// Dates are stored already formatted by FormatUtil.getDatePF, under keys
						// ending in PF.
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
		// Pages through the community's state-'20' members, optionally filtered by user id and
		// nick as contains-patterns and ordered by nick. Each row becomes a CodebaseVO with the
		// user id as code and the nick as code name. Page size defaults to 5 here.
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
			opForm.setPageSize(5);
		}
		srnum = (opForm.getPageNo() == 1 ? 1 : ((opForm.getPageNo()*opForm.getPageSize())-opForm.getPageSize()+1));
		ernum = srnum + opForm.getPageSize() - 1;
		
		try {
			conn = connCtxt.getConnection();
			
			sb.append("SELECT COUNT(user_id)");
			sb.append(" FROM cmnt_mmbr");
			sb.append(" WHERE cmnt_id=?");
			// The optional conditions and their bind values are added in the same order in both
			// the count query and the page query, so each ? lines up; changing one query means
			// changing the other.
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
				// Column 1 is rnum, so reading starts at 2: user_id, then user_nick.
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
		// Grants or revokes board-operator permission. ins takes comma lists of boards and users
		// and inserts one permission row per user and board pair. It rejects the request as soon
		// as a listed user is not a state-'20' member outside grades W and X. del takes
		// "boardId,userId" pairs separated by semicolons, the keys getBoardSysopList produces, and
		// deletes the matching permissions.
		if(log.isInfoEnabled()) log.info("BEGIN::SysopDAO.setBoardSysop()");
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement chkPstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();
		int idx = 0;
		
		try {
			conn = connCtxt.getConnection();
			
			if ("ins".equals(opForm.getCmd())) {
				String[] boardIds = opForm.getBoardId().split(",");
				String[] userIds = opForm.getUserId().split(",");
				
				//user check
				sb.setLength(0);
				sb.append("SELECT COUNT(*) FROM cmnt_mmbr");
				sb.append(" WHERE cmnt_id=? AND user_id=? AND state_flag='20' AND mmbr_grd NOT IN ('W','X')");
				chkPstmt = conn.prepareStatement(sb.toString());
				
				sb.setLength(0);
				// The permission row is built from the board's menu and its name in the form's
				// language; if that menu or language row is missing, the SELECT yields nothing and
				// no permission is inserted, without an error.
				sb.append("INSERT INTO security_permission");
				sb.append(" SELECT ?,");
				sb.append(" ( SELECT principal_id FROM security_principal WHERE principal_type='U' AND short_path=? ),");
				sb.append(" ?, b.menu_nm, a.board_id, 5, 4095, 1, ?, ?");
				sb.append(" FROM cmnt_menu a");
				sb.append(" JOIN cmnt_menu_lang b ON b.menu_id=a.menu_id");
				sb.append(" WHERE a.cmnt_id=? AND a.menu_kind='M' AND a.board_id=? AND a.del_flag='N' AND b.lang_knd=?");
				pstmt = conn.prepareStatement(sb.toString());
				
				// Two users and three boards give six inserts. Each user is checked before that
				// user's board rows are written, so an invalid later user stops the loop after
				// earlier users' rows were inserted.
				for (int i=0; i<userIds.length; i++) {
					if (!ValidateUtil.isEmpty(userIds[i].trim())) {
						idx = 0;
						idx++; chkPstmt.setString(idx, opForm.getCmntId());
						idx++; chkPstmt.setString(idx, userIds[i]);
						rslt = chkPstmt.executeQuery();
						
						if (rslt.next()) {
							if (rslt.getInt(1) == 0) {
								throw new BaseException("cf.error.cnat.change.wx2bjigi");
							}
						}
						rslt.close();
							
							for (int j=0; j<boardIds.length; j++) {
								if (!ValidateUtil.isEmpty(boardIds[j].trim())) {
									idx = 0;
									// Binds in order: a new key, the user's short_path for the
									// principal lookup, the domain id from the user domain,
									// creation and modified times, then community, board and
									// language for the menu join.
									idx++; pstmt.setLong(idx, getNextKey("SECURITY_PERMISSION"));
									idx++; pstmt.setString(idx, userIds[i]);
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
				
				// e.g. "b1,u1;b2,u2" removes two permissions; entries without a comma, or with an
				// empty side, are skipped.
				String[] userIds = opForm.getUserId().split(";");
				
				sb.append("DELETE FROM security_permission");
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

	
			
	
	
	/**
	 * 회원 그레이드 정보를 조회하여 반환한다.
	 * @param cmntVO CommunityVO
	 * @param connCtxt ConnectionContext
	 * @return List<CmntGrdupVO> 회원그레이드 정보 저장 객체
	 * @throws BaseException
	 */
	@Override
	public List getCmntGradeList(CommunityVO cmntVO, ConnectionContext connCtxt) throws BaseException 
	{
		// Lists one community's grade principals, type 'g' with short_path under "/cmntId/",
		// sorted by path; each is wrapped with the community's grade icon setting.
		if(log.isInfoEnabled())
			log.info("BEGIN::SysopDAO.getCmntGradeList()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();
		CmntGrdupVO gradeVO = null;
		List gradeList = new ArrayList();
		int idx = 0;
		
		try {
			conn = connCtxt.getConnection();
			
			sb.append(" SELECT short_path, principal_name ");
			sb.append(" FROM security_principal ");
			sb.append(" WHERE principal_type='g' AND short_path LIKE ? ");
			sb.append(" ORDER BY short_path ");

			pstmt = conn.prepareStatement(sb.toString());

			//----------------------------------------------------------------------
			// 1.커뮤니티 아이디로 그레이드 정보를 가져온다.
			//----------------------------------------------------------------------
			idx = 0;
			pstmt.setString(++idx, "/"+cmntVO.getCmntId()+"/%");

			rslt = pstmt.executeQuery(); 
			
			while(rslt.next())
			{		
				gradeVO = new CmntGrdupVO(cmntVO.getMmbrGrdIcon());
				
				idx = 0;
		        gradeVO.setGradeCd(rslt.getString(++idx));
		        gradeVO.setGradeNm(rslt.getString(++idx));
		            
		        gradeList.add(gradeVO);
			}
			
		} catch (Exception e) { 
			if (log.isErrorEnabled()) log.error("SysopDAO.getCmntGradeList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}
				
		if(log.isInfoEnabled())
			log.info("END::SysopDAO.getCmntGradeList()");
		return gradeList;			
	}	
	
	
	/**
	 * 회원그레이드 설정 정보를 조회하여 반환한다.
	 * @param cmntVO CommunityVO
	 * @param connCtxt ConnectionContext
	 * @return List<CmntGrdupVO> 회원그레이드 설정 정보 저장 객체
	 * @throws BaseException
	 */
	@Override
	public List getCmntGrdupList(CommunityVO cmntVO, ConnectionContext connCtxt) throws BaseException 
	{
		// Reads the upgrade thresholds joined to the grade names, ordered by grade code. Each VO
		// is chained to the next one in that order through setNextGrdupVO, so the last has no
		// next; grades without a cmnt_grdup row are absent.
		if(log.isInfoEnabled())
			log.info("BEGIN::SysopDAO.getCmntGrdupList()");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();
		CmntGrdupVO grdupVO = null;
		CmntGrdupVO lastGrdupVO = null;
		List grdupList = new ArrayList();
		int idx = 0;
		
		try {
			conn = connCtxt.getConnection();
			
			sb.append("SELECT a.grade_cd, b.principal_name, a.up_kind, a.bltn_cnt, a.memo_cnt, a.visit_cnt");
			sb.append(" FROM cmnt_grdup a JOIN security_principal b ON b.principal_type='g' AND b.short_path=a.grade_cd");
			sb.append(" WHERE a.grade_cd LIKE ?");
			sb.append(" ORDER BY a.grade_cd");

			pstmt = conn.prepareStatement(sb.toString());

			//----------------------------------------------------------------------
			// 1.커뮤니티 아이디로 그레이드 업그레이드 정보를 가져온다.
			//----------------------------------------------------------------------
			idx = 0;
			pstmt.setString(++idx, "/"+cmntVO.getCmntId()+"/%");

			rslt = pstmt.executeQuery(); 
			
			while(rslt.next())
			{		
				grdupVO = new CmntGrdupVO(cmntVO.getMmbrGrdIcon());
				
				idx = 0;
		        grdupVO.setGradeCd(rslt.getString(++idx));
		        grdupVO.setGradeNm(rslt.getString(++idx));
		        grdupVO.setUpKind(rslt.getString(++idx));
		        grdupVO.setBltnCnt(rslt.getInt(++idx));
		        grdupVO.setMemoCnt(rslt.getInt(++idx));
		        grdupVO.setVisitCnt(rslt.getInt(++idx));	
		        
		        if(lastGrdupVO!=null) lastGrdupVO.setNextGrdupVO(grdupVO);
		        		        
		        lastGrdupVO = grdupVO;
		        grdupList.add(grdupVO);
			}
			
		} catch (Exception e) { 
			if (log.isErrorEnabled()) log.error("SysopDAO.getCmntGrdupList()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);			
		}
				
		if(log.isInfoEnabled())
			log.info("END::SysopDAO.getCmntGrdupList()");
		return grdupList;			
	}	
	

	
	
	
	/**
	 * 회원그레이드 정보를 설정(수정)한다. (그레이드 복수정보 일괄 수정'upd', 삭제'del')
	 * @param opForm SysopForm
	 * @param connCtxt ConnectionContext
	 * @throws BaseException
	 */
	@Override
	public void setCmntGrade(SysopForm opForm, ConnectionContext connCtxt) throws BaseException 
	{
		// Applies a batch of grade edits from gradeNm, a comma list of "grade:command:name"
		// entries such as "A:upd:Newcomer,C:del:x". upd renames an existing grade principal, or
		// creates it under the CF top grade with mask 511 on every board whose id starts with the
		// community id. del removes the grade's board permissions and then the principal. Entries
		// run in order, and a malformed one stops the batch with cf.error.gradeNm.fail after
		// earlier entries were applied.
		if(log.isInfoEnabled())
			log.info("BEGIN::SysopDAO.setCmntGrade()");

		Connection conn = null;
		PreparedStatement selPstmt = null;
		PreparedStatement updPstmt = null;
		PreparedStatement insPstmt = null;
		PreparedStatement insPmsnPstmt = null;
		PreparedStatement selBrdPstmt = null;		
		PreparedStatement delPstmt = null;
		PreparedStatement delPmsnPstmt = null;
		ResultSet rslt = null;
		ResultSet brdRslt = null;
		int idx = 0;
		StringBuffer sb = new StringBuffer();
		
		try {
			conn = connCtxt.getConnection();
			
			
			selPstmt = conn.prepareStatement("SELECT COUNT(principal_id) FROM security_principal WHERE principal_type='g' AND short_path=?");

			sb.setLength(0);
			sb.append("INSERT INTO security_principal");
			sb.append(" ( principal_id, domain_id, parent_id, principal_type, classname, is_mapping_only, is_enabled, principal_order");
			sb.append(", short_path, full_path, principal_name, theme, site_name, default_page, auth_method, principal_desc, principal_info01, principal_info02, principal_info03, creation_date, modified_date )");
			// After the fixed values, short_path and full_path both get the grade code,
			// principal_name gets the name, principal_desc gets "GRADE OF '<cmntId>'" and
			// principal_info01 gets "511".
			sb.append("SELECT ?,?,?,'g','com.nortedor.enview.security.internalGradePrincipalImpl',0,1,0,?,?,?,'','','',0,?,?,'','',");
			sb.append(sysDateSql).append(",").append(sysDateSql);
			sb.append(" FROM DUAL");
			insPstmt = conn.prepareStatement(sb.toString());
			
			insPmsnPstmt = conn.prepareStatement("INSERT INTO security_permission (permission_id, principal_id, domain_id, title, res_url, res_type, action_mask, is_allow, creation_date, modified_date) SELECT ?, ?,?,?,?,5,?,1," + sysDateSql + "," + sysDateSql + " FROM DUAL");
			selBrdPstmt = conn.prepareStatement("SELECT board_id, board_nm FROM board_lang WHERE board_id LIKE ?");
			
			updPstmt = conn.prepareStatement("UPDATE security_principal SET principal_name=? WHERE principal_type='g' AND short_path=?");

			delPmsnPstmt = conn.prepareStatement("DELETE FROM security_permission WHERE res_type=5 AND principal_id=(SELECT principal_id FROM security_principal WHERE principal_type='g' AND short_path=?)");			
			delPstmt = conn.prepareStatement("DELETE FROM security_principal WHERE principal_type='g' AND short_path=?");
						

			if(!ValidateUtil.isEmpty(opForm.getGradeNm())) {
				com.nortedor.enboard.dao.SecurityDAO secDAO = (com.nortedor.enboard.dao.SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Security");
				// New grade principals hang under the top grade id returned for system CF, fetched
				// once for the whole batch.
				long topGradeId = secDAO.getTopGradeId("CF", connCtxt);
				
				StringTokenizer stnzOuter = new StringTokenizer(opForm.getGradeNm(), ",");
				
				while(stnzOuter.hasMoreTokens()) {
					String tokenOuter = stnzOuter.nextToken();	
					
					if(ValidateUtil.isEmpty(tokenOuter))
						throw new BaseException("cf.error.gradeNm.fail");
					
					// StringTokenizer drops empty pieces, so a del entry still needs a third
					// piece, and "A::x" has only two and is rejected.
					StringTokenizer stnz = new StringTokenizer(tokenOuter, ":");
					if(stnz.countTokens()!=3)
						throw new BaseException("cf.error.gradeNm.fail");				
					
					String shortGrd = stnz.nextToken();
					String command = stnz.nextToken();
					String gradeNm = stnz.nextToken();	
							        
			        long domainId = Long.parseLong(Enview.getUserDomain().getDomainId());
			        
					if(ValidateUtil.isEmpty(shortGrd) || ValidateUtil.isEmpty(command))
						throw new BaseException("cf.error.gradeNm.fail");
					
					// Community c1 and grade B give /c1/B, the short_path used throughout.
					String gradeCd = "/" + opForm.getCmntId() + "/" + shortGrd;
					if("upd".equals(command)) {
						if(ValidateUtil.isEmpty(gradeNm))
							throw new BaseException("cf.error.gradeNm.fail");
						
						idx = 0;
						selPstmt.setString(++idx, gradeCd);		
						rslt = selPstmt.executeQuery();
						if(rslt.next()) {
							// A count above 0 means the principal exists and only its name
							// changes; its board permissions are left alone.
							if(rslt.getInt(1)>0) {
								idx = 0;
								updPstmt.setString(++idx, gradeNm);
								updPstmt.setString(++idx, gradeCd);
								updPstmt.executeUpdate();
							} else {
								idx = 0;
						        long prinId = getNextKey("SECURITY_PRINCIPAL");
						        
						        insPstmt.setLong(++idx, prinId);
						        insPstmt.setLong(++idx, domainId);
						        insPstmt.setLong(++idx, topGradeId);
						        insPstmt.setString(++idx, gradeCd);
						        insPstmt.setString(++idx, gradeCd);
						        insPstmt.setString(++idx, gradeNm);	
						        insPstmt.setString(++idx, "GRADE OF '" + opForm.getCmntId() + "'");
						        insPstmt.setString(++idx, "511");
								insPstmt.executeUpdate();
								
								// 커뮤니티 게시판마다 새 그레이드의 권한을 등록한다.
								selBrdPstmt.setString(1, opForm.getCmntId()+"%");		
								// Every board_lang row of a matching board gives one permission,
								// so a board listed in two languages gets two rows.
								brdRslt = selBrdPstmt.executeQuery();
								while(brdRslt.next()) {
									idx = 0;
							        insPmsnPstmt.setLong(++idx, getNextKey("SECURITY_PERMISSION"));	
							        insPmsnPstmt.setLong(++idx, prinId);
							        insPmsnPstmt.setLong(++idx, domainId);
							        insPmsnPstmt.setString(++idx, brdRslt.getString("board_nm"));
							        insPmsnPstmt.setString(++idx, brdRslt.getString("board_id"));	
							        insPmsnPstmt.setInt(++idx, 511);
									insPmsnPstmt.executeUpdate();
								}
								brdRslt.close();
							}
						}						
					} else if("del".equals(command)) {					
						// Permissions are found through a subquery on the principal, so they must
						// be deleted while the principal still exists.
						delPmsnPstmt.setString(1, gradeCd);
						delPmsnPstmt.executeUpdate();
						
						delPstmt.setString(1, gradeCd);
						delPstmt.executeUpdate();
					}
				}
			}
			
		} catch (BaseException be) { 
			if (log.isErrorEnabled()) log.error("SysopDAO.setCmntGrade()", be);
			throw be;
		} catch (Exception e) { 
			if (log.isErrorEnabled()) log.error("SysopDAO.setCmntGrade()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(brdRslt);
			close(selPstmt);
			close(updPstmt);			
			close(insPstmt);
			close(insPmsnPstmt);
			close(selBrdPstmt);
			close(delPstmt);
			close(delPmsnPstmt);
		}
				
		if(log.isInfoEnabled())
			log.info("END::SysopDAO.setCmntGrade()");	
	}	
	
	
	
	
	/**
	 * 회원그레이드별 업그레이드 정보를 설정(수정)한다. (그레이드 복수정보 일괄 수정'upd', 삭제'del')
	 * @param opForm SysopForm
	 * @param connCtxt ConnectionContext
	 * @throws BaseException
	 */
	@Override
	public void setCmntGrdup(SysopForm opForm, ConnectionContext connCtxt) throws BaseException 
	{
		// Applies upgrade thresholds from gradeCd, a comma list of six-part entries
		// "grade:command:bltnCnt:memoCnt:visitCnt:upKind", e.g. "B:upd:10:5:20:A". upd updates or
		// inserts the cmnt_grdup row of /cmntId/grade, and del deletes it. Non-numeric counts
		// raise NumberFormatException, reported as mm.error.sql.problem.
		if(log.isInfoEnabled())
			log.info("BEGIN::SysopDAO.setCmntGrdup()");

		Connection conn = null;
		PreparedStatement selPstmt = null;
		PreparedStatement insPstmt = null;
		PreparedStatement updPstmt = null;
		PreparedStatement delPstmt = null;
		ResultSet rslt = null;
		int idx = 0;
		
		try {
			conn = connCtxt.getConnection();
			
			selPstmt = conn.prepareStatement("SELECT COUNT(grade_cd) FROM cmnt_grdup WHERE grade_cd=?");
			// The insert lists no columns, so the values grade code, upKind, bltnCnt, memoCnt and
			// visitCnt must follow the table's column order.
			insPstmt = conn.prepareStatement("INSERT INTO cmnt_grdup SELECT ?,?,?,?,? FROM DUAL");
			updPstmt = conn.prepareStatement("UPDATE cmnt_grdup SET up_kind=?, bltn_cnt=?, memo_cnt=?, visit_cnt=? WHERE grade_cd=?");
			delPstmt = conn.prepareStatement("DELETE FROM cmnt_grdup WHERE grade_cd=?");

			if(!ValidateUtil.isEmpty(opForm.getGradeCd())) {
				StringTokenizer stnzOuter = new StringTokenizer(opForm.getGradeCd(), ",");
				
				while(stnzOuter.hasMoreTokens()) {
					String tokenOuter = stnzOuter.nextToken();	
					
					if(ValidateUtil.isEmpty(tokenOuter))
						throw new BaseException("cf.error.grdup.request.fail");
					
					StringTokenizer stnz = new StringTokenizer(tokenOuter, ":");
					// Exactly six non-empty pieces are required, since StringTokenizer drops empty
					// ones; a del entry must still carry all six.
					if(stnz.countTokens()!=6)
						throw new BaseException("cf.error.grdup.request.fail");				
					
					String shortGrd = stnz.nextToken();
					String command = stnz.nextToken();
					String bltnCnt = stnz.nextToken();	
					String memoCnt = stnz.nextToken();
					String visitCnt = stnz.nextToken();
					String upKind = stnz.nextToken();
					
					if(ValidateUtil.isEmpty(shortGrd) || ValidateUtil.isEmpty(command))
						throw new BaseException("cf.error.grdup.request.fail");
					
					String gradeCd = "/" + opForm.getCmntId() + "/" + shortGrd;
					if("upd".equals(command)) {
						if(ValidateUtil.isEmpty(bltnCnt) || ValidateUtil.isEmpty(memoCnt) 
								|| ValidateUtil.isEmpty(visitCnt) || ValidateUtil.isEmpty(upKind))
							throw new BaseException("cf.error.grdup.request.fail");
						
						idx = 0;
						selPstmt.setString(++idx, gradeCd);		
						rslt = selPstmt.executeQuery();
						if(rslt.next()) {
							if(rslt.getInt(1)>0) {								
								idx = 0;
								updPstmt.setString(++idx, upKind);
								updPstmt.setInt(++idx, Integer.parseInt(bltnCnt));
								updPstmt.setInt(++idx, Integer.parseInt(memoCnt));	
								updPstmt.setInt(++idx, Integer.parseInt(visitCnt));
								updPstmt.setString(++idx, gradeCd);
								updPstmt.executeUpdate();
							} else {
								idx = 0;
								insPstmt.setString(++idx, gradeCd);
								insPstmt.setString(++idx, upKind);
								insPstmt.setInt(++idx, Integer.parseInt(bltnCnt));	
								insPstmt.setInt(++idx, Integer.parseInt(memoCnt));
								insPstmt.setInt(++idx, Integer.parseInt(visitCnt));
								insPstmt.executeUpdate();
							}
						}						
					} else if("del".equals(command)) {				
						idx = 0;
						delPstmt.setString(++idx, gradeCd);
						delPstmt.executeUpdate();
					}
				}
			}
			
		} catch (BaseException be) { 
			if (log.isErrorEnabled()) log.error("SysopDAO.setCmntGrdup()", be);
			throw be;
		} catch (Exception e) { 
			if (log.isErrorEnabled()) log.error("SysopDAO.setCmntGrdup()", e);
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(selPstmt);
			close(insPstmt);			
			close(updPstmt);
			close(delPstmt);
		}
				
		if(log.isInfoEnabled())
			log.info("END::SysopDAO.setCmntGrdup()");	
	}

		

	
	@Override
	public void setCmntMenu(SysopForm form, ConnectionContext ctxt) throws BaseException{
		// Saves a community's whole menu list from menuDesc in one pass. A row whose id starts
		// with N is inserted and gets a board or link permissions as its type needs; any other row
		// is updated after checking it belongs to this community. Rows are ordered as submitted.
		// Afterwards, menus missing from the submission are hard-deleted, except T rows and M
		// menus whose cntt_type starts with 1, 8 or 9; of those, missing ones starting with 1 are
		// marked del_flag 'Y'.
		if(log.isInfoEnabled()) log.info("BEGIN::SysopDAO.setCmntMenu()");
		Connection conn = null;
		PreparedStatement selPstmt=null, insPstmt=null, updPstmt=null, updPstmt2=null, delPstmt=null
			, insLangPstmt=null, updLangPstmt=null, updBrdPstmt=null, updBrdLangPstmt=null, chkPstmt=null;
		ResultSet rslt = null;
		long nextId=0, parentMenuId=0;
		int idx=0, order=0, intLevel=0;
		
		StringBuffer sql = new StringBuffer();
		try{
			conn = ctxt.getConnection();
			
			if(ValidateUtil.isEmpty(form.getMenuDesc())) throw new BaseException("cf.error.menuMng.request.fail");
			
			String id=null, level=null, initM=null, hide=null, fold=null, type=null, cntt=null, nm=null, desc=null;
			String url=null, anon=null, readG=null, wrtG=null, replyG=null, memoG=null; 
			
			// selPstmt reads a menu's board id; chkPstmt confirms that a submitted existing id
			// belongs to this community before it is changed.
			selPstmt = conn.prepareStatement("SELECT board_id FROM cmnt_menu WHERE menu_id=?");
			chkPstmt = conn.prepareStatement("SELECT menu_id FROM cmnt_menu WHERE menu_id=? AND cmnt_id=?");
			
			// Values are bound in the table's column order: id, community, kind 'M', level,
			// parent, order, the joined flags, type, content type, board id and URL, followed by
			// 'N', an empty string and the database time.
			insPstmt = conn.prepareStatement(
					new StringBuilder("INSERT INTO cmnt_menu ")
					.append("SELECT ?,?,?,?,?,?,?,?,?,?,?,'N','',").append(sysDateSql).append(" FROM DUAL")
					.toString());
			insLangPstmt = conn.prepareStatement(
					"INSERT INTO cmnt_menu_lang SELECT ?,?,?,? FROM DUAL");
			updPstmt = conn.prepareStatement(
					"UPDATE cmnt_menu SET menu_level=?, parent_id=?, " +
					"menu_order=?, func_yns=?, menu_type=?, cntt_type=?, cntt_url=?" +
					" WHERE menu_id=?");
			updLangPstmt = conn.prepareStatement(
					"UPDATE cmnt_menu_lang " +
					"SET menu_nm=?, menu_desc=? WHERE menu_id=? AND lang_knd=?");
			
			sql.setLength(0);
			// Replaces only the fifth character of board.func_yns with the submitted value, e.g.
			// "ABCDEFG" with "Y" becomes "ABCDYFG"; the board is reached through the menu's
			// board_id.
			sql.append("UPDATE board SET func_yns=SUBSTR(func_yns,1,4)||?||SUBSTR(func_yns,6)");
			sql.append(" WHERE board_id=(SELECT board_id FROM cmnt_menu WHERE menu_id=?)");
			updBrdPstmt = conn.prepareStatement(sql.toString());
			
			sql.setLength(0);
			sql.append("UPDATE board_lang SET board_nm=?, board_ttl=?");
			sql.append(" WHERE board_id=(SELECT board_id FROM cmnt_menu WHERE menu_id=?)");
			sql.append(" AND lang_knd=?");
			updBrdLangPstmt = conn.prepareStatement(sql.toString());
			
			String menuIdsInStr="";
			// Rows are separated by [[SEP]] and the fields inside a row by lowercase [[sep]]; the
			// escapes are needed because brackets are regex metacharacters.
			String[] arrayOuter = form.getMenuDesc().split("\\[\\[SEP\\]\\]");
			for(String tokenOuter : arrayOuter){								//메뉴(열)단위
				if(ValidateUtil.isEmpty(tokenOuter)) throw new BaseException("cf.error.menuMng.request.fail");
				// The limit of 15 keeps any extra separators in the last field; a row with fewer
				// than 15 fields fails on the array read and ends as mm.error.sql.problem. Fields
				// in order: id, level, initM, hide, fold, type, cntt, name, description, URL,
				// anon, readG, wrtG, replyG and memoG.
				String[] arrayInner = tokenOuter.split("\\[\\[sep\\]\\]" ,15);	//메뉴에대한 칼럼단위
				id=arrayInner[0]; level=arrayInner[1]; initM=arrayInner[2]; hide=arrayInner[3]; fold=arrayInner[4]; 
				type=arrayInner[5]; cntt=arrayInner[6]; nm=arrayInner[7]; desc=arrayInner[8]; 
				url=arrayInner[9]; anon=arrayInner[10]; readG=arrayInner[11]; wrtG=arrayInner[12]; replyG=arrayInner[13]; memoG=arrayInner[14]; 
				
				// An id starting with N is a placeholder for a new row; it gets a real id from
				// getNextKey, which also joins the keep-list used by the deletes at the end.
				if(id.startsWith("N")){
					nextId = getNextKey("CMNT_MENU");
					menuIdsInStr += "," + String.valueOf(nextId);
					intLevel = Integer.parseInt(level);
					
					// 그룹은 자신이 부모가 되고, 메뉴(M)는 직전 그룹을 부모로 유지한다.
					if("G".equals(type)){
						// parentMenuId carries over between new and existing rows, so the row
						// order in menuDesc defines the tree. For the sequence G 5, M 6, M 7, then
						// a row of another type, both M rows get parent 5 and the last row 0; G
						// rows themselves are stored with parent 0.
						parentMenuId = nextId;
					}else if(!"M".equals(type)){
						parentMenuId = 0;
					}

					idx=0;
					insPstmt.setLong(++idx, nextId);
					insPstmt.setString(++idx, form.getCmntId());
					insPstmt.setString(++idx, "M");
					insPstmt.setInt(++idx, intLevel); //menu_level
					insPstmt.setLong(++idx, "G".equals(type) ? 0 : parentMenuId); //parent_id (group일경우는 무조건 0(최상위))
					// order counts every submitted row from 1, new and existing alike.
					insPstmt.setInt(++idx, ++order); //menu_order
					// func_yns is the three one-character flags initM, hide and fold joined, e.g.
					// N, Y and N give "NYN".
					insPstmt.setString(++idx, new StringBuilder(initM).append(hide).append(fold).toString());
					insPstmt.setString(++idx, type);
					insPstmt.setString(++idx, ValidateUtil.isEmpty(cntt) ? "00" : cntt);//cntt_type
					// A board menu (cntt_type starting with 1 or 9) gets board id = community id +
					// "S" + menu id; e.g. c1 and 120 give c1S120, the same id used when the board
					// is created below. Other menus store an empty string.
					if("M".equals(type) && (cntt.startsWith("1") || cntt.startsWith("9")))insPstmt.setString(++idx, new StringBuilder(String.valueOf(form.getCmntId())).append("S").append(String.valueOf(nextId)).toString());
					else insPstmt.setString(++idx,"");
					// Only menus whose cntt_type starts with 2 or 8 keep the submitted URL.
					if("M".equals(type) && (cntt.startsWith("2") || cntt.startsWith("8"))) insPstmt.setString(++idx, url);
					else insPstmt.setString(++idx,"");
					insPstmt.executeUpdate();
					
					idx=0;
					insLangPstmt.setLong(++idx, nextId);
					insLangPstmt.setString(++idx, form.getLangKnd());
					insLangPstmt.setString(++idx, nm);
					insLangPstmt.setString(++idx, desc);
					insLangPstmt.executeUpdate();
					
					// Only a cntt_type starting with 1 creates a real board. The board goes under
					// the community's BASE category and is copied from a reference board chosen by
					// the cafe use type and the exact cntt_type. Type 9 menus get a board id in
					// the menu row but no board here.
					if("M".equals(type) && cntt.startsWith("1")){
						AdminDAO adminDAO = (AdminDAO)DAOFactory.getInst().getDAO("com.nortedor.enboard.dao.spi.Admin");
						String pstId = new StringBuilder(String.valueOf(form.getCmntId())).append("BASE").toString();
						long cateId = adminDAO.getCatebaseId(pstId, ctxt);
						
						//보드생성시 설정치 
						ParamMap boParamMap = new ParamMap();
						boParamMap.putString("cateId",String.valueOf(cateId));
						boParamMap.putString("langKnd",form.getLangKnd());
						boParamMap.putString("uploadPath", form.getUploadPath());
						boParamMap.putString("boardSys", "CF");
						boParamMap.putString("updUserId", form.getUpdUserId());
						
						boParamMap.putString("gradeFix", form.getCmntId());
						
						HomeDAO homeDAO = (HomeDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Home");
						String cafeUseType = homeDAO.getCafeUseType(form.getCmntId(), ctxt);
						// An empty use type gives the prefix CAFE.BASE, otherwise
						// CAFE.BASE.<type>; e.g. type X and cntt 10 give CAFE.BASE.X.NORM.
						if(ValidateUtil.isEmpty(cafeUseType)){ cafeUseType = "CAFE.BASE"; }
						else cafeUseType = "CAFE.BASE." + cafeUseType;
						// A cntt_type starting with 1 other than 10 to 14 leaves refBoardId unset
						// for boardCreate.
						if("10".equals(cntt)){ //일반게시판
							boParamMap.putString("refBoardId", new StringBuilder(cafeUseType).append(".NORM").toString());
						}else if("11".equals(cntt)){ //익명게시판
							boParamMap.putString("refBoardId", new StringBuilder(cafeUseType).append(".ANON").toString());
						}else if("12".equals(cntt)){ //QnA게시판
							boParamMap.putString("refBoardId", new StringBuilder(cafeUseType).append(".QNA").toString());
						}else if("13".equals(cntt)){ //사진첩게시판
							boParamMap.putString("refBoardId", new StringBuilder(cafeUseType).append(".PHO").toString());
						}else if("14".equals(cntt)){
							boParamMap.putString("refBoardId", new StringBuilder(cafeUseType).append(".ONE").toString());
						}
						
						boParamMap.putString("boardId", new StringBuilder(String.valueOf(form.getCmntId())).append("S").append(String.valueOf(nextId)).toString());
						boParamMap.putString("boardNm",nm);
						boParamMap.putString("boardTtl",desc);
		    			adminDAO.boardCreate(boParamMap, ctxt);
						
		    			//익명 게시판일 경우 게시판 기능값(func_yns)에 반영
		    			if("Y".equals(anon)){
		    				// For a new board, the anonymous flag is written into func_yns only
		    				// when it is Y; for existing boards below it is written whatever its
		    				// value.
		    				idx=0;
		    				updBrdPstmt.setString(++idx, anon);
		    				updBrdPstmt.setLong(++idx, nextId);
		    				updBrdPstmt.executeUpdate();
		    			}
		    			
		    			// boardId accumulates one "I<boardId>;" entry per created board, and
		    			// updated boards add "U<boardId>;", giving for example "Ic1S120;Uc1S98;".
		    			form.setBoardId(new StringBuilder(form.getBoardId() == null ? "" : form.getBoardId()).append("I").append(boParamMap.getString("boardId")).append(";").toString());
		    			SecurityDAO sDAO = (SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
		    			//게시판권한 업데이트
		    			sDAO.updCafeBoardActionMask(nextId, 16, readG, ctxt);
		    			// Each group list goes to the board with its own value: the read list with
		    			// 16, write with 32, reply with 64 and memo with 256.
		    			sDAO.updCafeBoardActionMask(nextId, 32, wrtG, ctxt);
		    			sDAO.updCafeBoardActionMask(nextId, 64, replyG, ctxt);
		    			sDAO.updCafeBoardActionMask(nextId, 256, memoG, ctxt);
					}
					
					// Menus whose cntt_type starts with 2 get link-menu permissions, with the same
					// four lists on values 1, 2, 4 and 8.
					if("M".equals(type) && cntt.startsWith("2")){
						//연결게시판 업데이트
						SecurityDAO sDAO = (SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
						ParamMap boParamMap = new ParamMap();
						boParamMap.putString("gradeFix", form.getCmntId());
						boParamMap.putString("menuId", String.valueOf(nextId));
						boParamMap.putString("menuNm", nm);
						sDAO.setPmsnCafeLinkMenu(boParamMap, ctxt);
						//연결게시판메뉴 권한 업데이트
						sDAO.updCafeLinkMenuActionMask(nextId,1,readG,ctxt);
						sDAO.updCafeLinkMenuActionMask(nextId,2,wrtG,ctxt);
						sDAO.updCafeLinkMenuActionMask(nextId,4,replyG,ctxt);
						sDAO.updCafeLinkMenuActionMask(nextId,8,memoG,ctxt);
					}
					
				}else{
					// Existing rows keep their id. An id that is not a number fails in parseLong,
					// and one from another community stops with cf.error.not.exist.menuId before
					// anything of that row changes.
					nextId = Long.parseLong(id);
					chkPstmt.setLong(1, nextId);
					chkPstmt.setString(2, form.getCmntId());
					rslt = chkPstmt.executeQuery();
					boolean inCmnt = rslt.next();
					rslt.close();
					if(!inCmnt) throw new BaseException("cf.error.not.exist.menuId");
					menuIdsInStr += ","+id;
					intLevel = Integer.parseInt(level);
					
					// 그룹은 자신이 부모가 되고, 메뉴(M)는 직전 그룹을 부모로 유지한다.
					if("G".equals(type)){
						parentMenuId = nextId;
					}else if(!"M".equals(type)){
						parentMenuId = 0;
					}
					
					idx=0;
					updPstmt.setInt(++idx, intLevel); //menu_level
					updPstmt.setLong(++idx, "G".equals(type) ? 0 : parentMenuId); //parent_id (group일경우는 무조건 0(최상위))
					updPstmt.setInt(++idx, ++order); //menu_order
					updPstmt.setString(++idx, new StringBuilder(initM).append(hide).append(fold).toString());
					updPstmt.setString(++idx, type);
					updPstmt.setString(++idx, ValidateUtil.isEmpty(cntt) ? "00" : cntt);//cntt_type
					if("M".equals(type) && (cntt.startsWith("2") || cntt.startsWith("8"))) updPstmt.setString(++idx, url);
					else updPstmt.setString(++idx,"");
					updPstmt.setLong(++idx,nextId);
					updPstmt.executeUpdate();
					
					// Closed and re-prepared for every existing row, so only one instance is open
					// at a time. It sets the func_yns of the board's T row to N + hide + N,
					// following the menu's hide flag.
					close(updPstmt2);
					updPstmt2 = conn.prepareStatement(
							new StringBuilder("UPDATE cmnt_menu ")
							.append("SET func_yns=?")
							.append(" WHERE menu_kind = 'T'")
							.append(" AND board_id = (SELECT board_id FROM (SELECT board_id FROM cmnt_menu b where b.menu_id=?) tmp )")
							.toString());
					updPstmt2.setString(1, new StringBuilder("N").append(hide).append("N").toString());
					updPstmt2.setLong(2, nextId);
					updPstmt2.executeUpdate();
					
					idx=0;
					updLangPstmt.setString(++idx, nm);
					updLangPstmt.setString(++idx, desc);
					updLangPstmt.setLong(++idx, nextId);
					updLangPstmt.setString(++idx, form.getLangKnd());
					updLangPstmt.executeUpdate();
					
					// For an existing board menu, the board's anonymous flag and its name and
					// title in the form's language follow the menu. The board id must exist, or
					// the save stops with cf.error.not.exist.menuId or eb.error.not.exist.boardId.
					if("M".equals(type) && (cntt.startsWith("1") || cntt.startsWith("9"))){
						idx=0;
						updBrdPstmt.setString(++idx, anon);
						updBrdPstmt.setLong(++idx, nextId);
						updBrdPstmt.executeUpdate();
						
						idx=0;
						updBrdLangPstmt.setString(++idx, nm);
						updBrdLangPstmt.setString(++idx, desc);
						updBrdLangPstmt.setLong(++idx, nextId);
						updBrdLangPstmt.setString(++idx, form.getLangKnd());
						updBrdLangPstmt.executeUpdate();
						
						selPstmt.setLong(1, nextId);
						rslt = selPstmt.executeQuery();
						String boardId = null;
						if(rslt.next()){ //게시판정보가 없다면 설정을 할 수 없다.
							boardId = rslt.getString(1);
						}else{
							throw new BaseException("cf.error.not.exist.menuId");
						}
						rslt.close();
						if(ValidateUtil.isEmpty(boardId))throw new BaseException("eb.error.not.exist.boardId");
						
						form.setBoardId(new StringBuilder(form.getBoardId() == null ? "" : form.getBoardId()).append("U").append(boardId).append(";").toString());
						SecurityDAO sDAO = (SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
						//게시판권한 업데이트
		    			sDAO.updCafeBoardActionMask(Long.parseLong(id), 16, readG, ctxt);
		    			sDAO.updCafeBoardActionMask(Long.parseLong(id), 32, wrtG, ctxt);
		    			sDAO.updCafeBoardActionMask(Long.parseLong(id), 64, replyG, ctxt);
		    			sDAO.updCafeBoardActionMask(Long.parseLong(id), 256, memoG, ctxt);
					}
					if("M".equals(type) && (cntt.startsWith("2") || cntt.startsWith("8"))){
						SecurityDAO sDAO = (SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
						//연결게시판메뉴 권한 업데이트
						sDAO.updCafeLinkMenuActionMask(Long.parseLong(id),1,readG,ctxt);
						sDAO.updCafeLinkMenuActionMask(Long.parseLong(id),2,wrtG,ctxt);
						sDAO.updCafeLinkMenuActionMask(Long.parseLong(id),4,replyG,ctxt);
						sDAO.updCafeLinkMenuActionMask(Long.parseLong(id),8,memoG,ctxt);
					}
				}
			}
			updPstmt.close();
			if(updPstmt2 != null) updPstmt2.close();
			
			// Drops the leading comma, so ",5,6,120" becomes "5,6,120"; the list holds only ids
			// generated or parsed as longs above, and it is concatenated into the NOT IN clauses.
			menuIdsInStr = menuIdsInStr.substring(1);
			//menu_lang테이블 삭제
			sql.setLength(0);
			// Language rows go first because they are selected through cmnt_menu; once the menu
			// rows are deleted, the subquery could no longer find them.
			sql.append("DELETE FROM cmnt_menu_lang WHERE menu_id IN");
			sql.append(" ( SELECT menu_id FROM cmnt_menu");
			sql.append(new StringBuilder(" WHERE cmnt_id=? AND menu_id NOT IN (").append(menuIdsInStr).append(")").toString());
			sql.append(" AND menu_kind != 'T'"); //게시판 첫화면 삭제하지 않는다.
			sql.append(" AND (menu_type != 'M' OR (menu_type='M' AND SUBSTR(cntt_type,1,1) NOT IN ('1','8','9')))");
			sql.append(" )");
			delPstmt = conn.prepareStatement(sql.toString());
			delPstmt.setString(1, form.getCmntId());
			delPstmt.executeUpdate();
			delPstmt.close();
			
			//menu테이블 삭제
			sql.setLength(0);
			sql.append("DELETE FROM cmnt_menu");
			sql.append(new StringBuilder(" WHERE cmnt_id=? AND menu_id NOT IN (").append(menuIdsInStr).append(")").toString());
			sql.append(" AND menu_kind != 'T'"); //게시판 첫화면 삭제하지 않는다.
			sql.append(" AND (menu_type != 'M' OR (menu_type='M' AND SUBSTR(cntt_type,1,1) NOT IN ('1','8','9')))");
			delPstmt = conn.prepareStatement(sql.toString());
			delPstmt.setString(1, form.getCmntId());
			delPstmt.executeUpdate();
			
			//게시판정보(논리삭제)
			sql.setLength(0);
			// Board menus dropped from the submission are kept but marked del_flag 'Y' with the
			// user and time, and only if not already marked; the board rows themselves are not
			// touched here.
			sql.append("UPDATE cmnt_menu SET del_flag='Y', del_user_id=?, ")
				.append("del_datim=").append(sysDateSql);
			sql.append(new StringBuilder(" WHERE cmnt_id = ? AND menu_id NOT IN (").append(menuIdsInStr).append(")").toString());
			sql.append(" AND menu_kind='M' AND menu_type='M' AND SUBSTR(cntt_type,1,1)='1'");
			sql.append(" AND del_flag='N'");
			updPstmt = conn.prepareStatement(sql.toString());
			updPstmt.setString(1, form.getUpdUserId());
			updPstmt.setString(2, form.getCmntId());
			updPstmt.executeUpdate();
			
		}catch(BaseException be){
			if(log.isErrorEnabled()) log.error("SysopDAO.setCmntMenu()",be);
			throw be;
		}
		catch(Exception e){
			if(log.isErrorEnabled()) log.error("SysopDAO.setCmntMenu()",e);
			throw new BaseException("mm.error.sql.problem");
		}
		finally{
			close(rslt);
			close(selPstmt);
			close(insPstmt);
			close(updPstmt);
			close(updPstmt2);
			close(delPstmt);
			close(insLangPstmt);
			close(updLangPstmt);
			close(updBrdPstmt);
			close(updBrdLangPstmt);
			close(chkPstmt);
		}
		if(log.isInfoEnabled()) log.info("END::SysopDAO.setCmntMenu()");
	}
	
	@Override
	public String getGradeNm(String gradeCd, ConnectionContext ctxt) throws BaseException{
		// Returns the name of the grade principal with this short path, or null when there is
		// none.
		if(log.isInfoEnabled()) log.info("BEGIN::SysopDAO.getGradeNm()");
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet rslt=null;
		String gradeNm=null;
		
		try{
			conn = ctxt.getConnection();
			pstmt=conn.prepareStatement(
					"SELECT principal_name FROM security_principal WHERE principal_type='g' AND short_path=?");
			pstmt.setString(1, gradeCd);
			rslt=pstmt.executeQuery();
			if(rslt.next()){
				gradeNm = rslt.getString(1);
			}
		}catch(Exception e){
			if(log.isErrorEnabled()) log.error("SysopDAO.getGradeNm()",e);
			throw new BaseException("mm.error.sql.problem");
		}
		finally{
			close(rslt);
			close(pstmt);
		}
		if(log.isInfoEnabled()) log.info("END::SysopDAO.getGradeNm()");
		
		return gradeNm;
	}




	/**
	 * <pre>
	 * 카페꾸미기 설정 중 변경된 부분만 데이타를 수정한다.
	 * - 기존 값이 비어 있으면 "null"로 대체하여 체크섬한다.
	 * - 기존에 저장된 데이타 레코드가 있으면 값이 다를 때 업데이트하고, 없다면 그냥 삽입(인설트)한다.
	 * - java.util.Collections를 사용하여 이름순으로 정렬
	 * </pre> 
	 */
	public void setGgumDecoPrefs(EditorForm edForm, ConnectionContext connCtxt) throws BaseException {
		// Saves the decoration form in one pass over the request parameters. For each parameter
		// named CFxxxx_pref it inserts a new cmnt_deco_pref row, or updates the stored value when
		// the checksum differs. Layout values (CF1101) found in stored rows are collected with old
		// value, new value and a changed flag. They are handed to setEnviewPageLayout through the
		// form so the portal page follows the new layout.
		if (log.isInfoEnabled()) {
			log.info("BEGIN::SysopDAO.setGgumDecoPrefs()");
		}

		Connection 				conn		= null;
		PreparedStatement	selPstmt	= null;
		PreparedStatement	updPstmt	= null;
		PreparedStatement insPstmt  = null; 
		ResultSet 				rslt			= null; 
		int 							idx				= 0;
		long serverL=0, clientL=0;
		CRC32 crc32 = new java.util.zip.CRC32();

		try {
			conn = connCtxt.getConnection();

			String cmntId = edForm.getCmntId();
			String decoType = null ;
			String decoPref = null ;

			//[0]=name [1]=server value for comparing ,[2]=client value for comparing ,[3]=is modify(Y/N) 
			String 	paramDeco[][] = new String[3][4]; // [3][4] = [frameType/menu/buga][name/serverValue/clientValue/isModify]
			// Advances only when a stored CF1101 row has been compared, so each filled slot holds
			// name, old value, new value and a Y or N flag; newly inserted CF1101 values are not
			// collected.
			int		paramDecoIdx = 0;

			String sql = null;	     	

			sql = "SELECT value FROM cmnt_deco_pref WHERE cmnt_id=? AND deco_type=? AND name=?";
			selPstmt  = conn.prepareStatement(sql);

			sql = "UPDATE cmnt_deco_pref SET value=? WHERE cmnt_id=? AND deco_type=? AND name=?";
			updPstmt  = conn.prepareStatement(sql);

			sql = "INSERT INTO cmnt_deco_pref ( cmnt_id, deco_type, name, value)" + 
												" VALUES( ?, ?, ?, ?)";
			insPstmt  = conn.prepareStatement(sql);

			// HTML의 INPUT 이름으로 카페꾸미기 데이타를 구분한다.
			// 예를 들어, 이름을 CF1103_leftMenuMaxCount 라고 하였다면, 
			// 1~6번째 자리 CF1103 은 카페꾸미기 데이타 구분자이고, 
			// 7번째 자리는 구분자('_')이고 이후 자리의 문자열은 cmnt_deco_pref 테이블의 이름(name) 필드의
			// 값으로 삽입/조회시에 사용된다.
  		HttpServletRequest req = edForm.getRequest();
  		// Sorting makes the CF1101 entries arrive alphabetically (bugaAreaOrder, frameType, then
  		// menuAreaOrder), which is why setEnviewPageLayout re-sorts them by name.
  		List names = Collections.list(req.getParameterNames());
  		Collections.sort(names);
  		for (Iterator it= names.iterator() ; it.hasNext() ;){// 서버상 저장된 장식정보와 비교하여 다른부분만 업데이트한다.
  			String name  = (String) it.next();
  			// Only the first value of a repeated parameter is used.
  			String value = req.getParameterValues(name)[0];
  			// 1~6번째 자리 CF1103 은 카페꾸미기 데이타 구분자이다.
  			if(name.startsWith("CF")&&name.charAt(6)=='_'){ 
  				decoType = name.substring(0,6);
  				decoPref = name.substring(7);

					// --- 기존 데이타 비교 -----------------------------------------------------------------
  				idx = 0;
					idx++; selPstmt.setString(idx,cmntId);
					idx++; selPstmt.setString(idx,decoType);
					idx++; selPstmt.setString(idx,decoPref);

					rslt = selPstmt.executeQuery();

          if (rslt.next()) { // 기존 카페장식 데이타 비교
          	if("CF1101".equals(decoType)){//레이아웃이면
          		//[0]=name [1]=server value for comparing ,[2]=client value for comparing ,[3]=is modify(Y/N) 
          		paramDeco[paramDecoIdx][0]= name;
           		paramDeco[paramDecoIdx][1]= rslt.getString(1);
           		paramDeco[paramDecoIdx][2]= value;
           	}
          	String serverValue = rslt.getString(1);
          	// An empty stored value is compared as the text "null", so a client sending "null" for
          	// it counts as unchanged and no update happens.
          	if (ValidateUtil.isEmpty(serverValue)){
          		serverValue = "null";
          	}
          	// 체크썸하여 클라이언트측 값과 서버측 값이 다르면 데이타를 업데이트 한다.
          	crc32.reset();
          	crc32.update(serverValue.getBytes());
          	serverL = crc32.getValue();

          	crc32.reset();
          	crc32.update(value.getBytes());
          	clientL = crc32.getValue();

          	// 전달된 클라이언트측 값과 서버측 값 차이가 있는지 비교하여 다르다면 수정반영.
          	if (serverL != clientL ){
          		idx=0;
 							idx++; updPstmt.setString(idx,value);
 							idx++; updPstmt.setString(idx,cmntId);
 							idx++; updPstmt.setString(idx,decoType);
 							idx++; updPstmt.setString(idx,decoPref);
 							updPstmt.executeUpdate();
 							// Ggum레이아웃 적용인 경우 페이지 레이아웃 변경을 위해서 구분필요함
 							if ("CF1101".equals(decoType)){
 								// paramDecoIdx moves on only here or in the unchanged branch,
 								// after the slot filled above.
 								paramDeco[paramDecoIdx++][3] = "Y";
 							}
 						} else {
          		// 레이아웃 항목이면 변경없음으로 표시한다.
          		if ("CF1101".equals(decoType)){
          			paramDeco[paramDecoIdx++][3] = "N";
          		}
          	}
          } else {							// 그렇지 않다면 인설트한다.
          	idx = 0;
            insPstmt.clearParameters();
            idx++; insPstmt.setString(idx,cmntId);
            idx++; insPstmt.setString(idx,decoType);
            idx++; insPstmt.setString(idx,decoPref);
            idx++; insPstmt.setString(idx,value);
            insPstmt.executeUpdate();
          }
          // Each name's result set is closed before the next name re-executes selPstmt.
          close(rslt);

  			}else{
  				continue;
  			}
  		}
  		// Stored layout (CF1101) rows go on to the page layout.
  		if (paramDeco[0][0] != null) {
  			// Layout handling runs only if at least one stored CF1101 row was compared; the same
  			// connection context is passed on.
  			edForm.setParamDeco(paramDeco);
  			setEnviewPageLayout(edForm, connCtxt);
  		}

		} catch (SQLException e) {
			// Only SQLExceptions become mm.error.sql.problem here; BaseExceptions from
			// setEnviewPageLayout and runtime exceptions pass through.
			if (log.isErrorEnabled()) {
				log.error("SysopDAO.setGgumDecoPrefs()",e);
			}
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(selPstmt);
			close(updPstmt);
			close(insPstmt);

		}

		if (log.isInfoEnabled()) {
			log.info("END::SysopDAO.setGgumDecoPrefs()");
		}
	}


	/**
	 * <pre>
	 * 카페 레이아웃 설정에 맞게 fragment, fragment_preference 테이블을 갱신한다.
	 * 1. 현재 레이아웃 골격 xml을 로딩하고 현재 fragment 구조를 분석하여 반영한다.
	 * 2. 레이아웃 틀이 바뀌었다면 새 레이아웃 골격 xml에 기존 구조를 적용한다.
	 * 3. 메뉴영역, 부가정보영역의 변경을 Xml구조에 반영하고 exist 속성으로 표시한다.
	 * 4. 최종 Xml구조에 따라 fragment, fragment_preference 테이블을 갱신한다.
	 *</pre>
	 */
	public void setEnviewPageLayout(EditorForm edForm, ConnectionContext connCtxt) throws BaseException {
		// Rewrites the portal page's fragment tree after layout settings change. It loads the XML
		// skeleton of the old frame type and fills it with ids and portlets from the fragment
		// table via analyseLayoutFrame. It then optionally maps that tree onto the new frame's
		// skeleton with applyLayoutFrame and rearranges menu and buga portlets by the submitted
		// orders, using exist marks. Finally it deletes, updates or inserts fragment rows from the
		// result; nothing is written unless the frame, the menu order or the buga order changed.
		if (log.isInfoEnabled()) {
			log.info("BEGIN::SysopDAO.setEnviewPageLayout()");
		}

		Connection 				conn						  	 = null;
 	 	PreparedStatement	pstmt							 = null;
 	 	PreparedStatement selFragPstmt = null;
 	 	PreparedStatement updFragPstmt = null;
 	 	PreparedStatement insFragPstmt = null;
 	 	PreparedStatement insPrefPstmt = null;
 	 	PreparedStatement delFragPstmt = null;
 	 	PreparedStatement delPrefPstmt = null;
   	ResultSet					rslt								 = null;
 	
   	// Fixed slots of the local paramDeco: 0 is frame type, 1 menu area order, 2 buga area order.
   	// Within a slot, index 1 is the stored value, 2 the submitted one and 3 the Y/N changed flag.
   	int IDX_FRAME_TYPE = 0;
 		int IDX_MENU_ORDER = 1;
 		int IDX_BUGA_ORDER = 2;


		try {
			conn	= connCtxt.getConnection();

			// 편집폼에서 레이아웃/메뉴/부가설정 정보를 구한다.
			String 	paramDeco[][] = new String[3][4]; // [3][4] = [frameType/menu/buga][name/serverValue/clientValue/isModify]
			// Copies the collected rows into the fixed slots by name, because setGgumDecoPrefs
			// fills them in alphabetical order.
			for (int i = 0; i < edForm.getParamDeco().length; i++) {
				if (edForm.getParamDeco()[i][0].equals("CF1101_frameType")) {
					paramDeco[IDX_FRAME_TYPE] = edForm.getParamDeco()[i];
				} else if (edForm.getParamDeco()[i][0].equals("CF1101_menuAreaOrder")) {
					paramDeco[IDX_MENU_ORDER] = edForm.getParamDeco()[i];
				} else if (edForm.getParamDeco()[i][0].equals("CF1101_bugaAreaOrder")) {
					paramDeco[IDX_BUGA_ORDER] = edForm.getParamDeco()[i];
				}
			}

			// 현재 페이지의 id를 구한다.
			long pageId = 0;
			// The page is found by /cafe/ plus the cafe URL; without a match pageId stays 0.
			String sql = "SELECT page_id"+
						" FROM page WHERE path=?";
 	 	 	pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, "/cafe/"+edForm.getCafeUrl());
			rslt = pstmt.executeQuery();
 			if (rslt.next()) {
 				pageId = rslt.getLong(1);
 			}

			// The skeleton folder comes from the configuration key cafe.each.resource.path, or
			// else from /cola/cafe/resource inside the web application.
			String resourceDir = Enview.getConfiguration().getString("cafe.each.resource.path");
			if (ValidateUtil.isEmpty(resourceDir)) {
				resourceDir = edForm.getRequest().getSession().getServletContext().getRealPath("/cola/cafe/resource");
			}

			// One builder parses both skeletons, with external general and parameter entities
			// turned off.
			SAXBuilder builder = new SAXBuilder();
			// 외부 엔티티는 읽지 않는다.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			String sep = System.getProperty("file.separator");
			// The stored frame type picks the old skeleton; e.g. type 2 loads layout_frame_2.xml.
			Document 	fragArch = builder.build(layoutFramePath(resourceDir, sep, paramDeco[IDX_FRAME_TYPE][1]));
			Element 	archRoot = fragArch.getRootElement();

			// The stored fragments as a tree. analyseLayoutFrame walks it alongside the old
			// skeleton, so its children must come in the same order as the skeleton's elements.
			FragVO fragRoot = getFirstFragByPageId(pageId, connCtxt);

			// After this call archRoot holds the current page: layout elements carry their
			// fragment ids, and every area element has its portlets as child fragment elements.
			analyseLayoutFrame(archRoot, fragRoot);
			// 디버깅용
			print(0, archRoot);


			// ---------------------------------------------
			// 새로 적용할 레이아웃 fragment들을 설정한다.
			// ---------------------------------------------
			Document newFragArch = null;	// JDOM용 Document
			// Without a frame change, the menu and buga edits below work directly on the old
			// skeleton tree.
			Element newArchRoot	  = archRoot;

			// The new skeleton from the submitted frame type receives ids and area portlets from
			// the old tree. Old layout elements that found a place are marked exist Y inside
			// archRoot, which later tells deleteFragmentsByOldArch what to keep.
			if ("Y".equals(paramDeco[IDX_FRAME_TYPE][3])) {
				newFragArch = builder.build(layoutFramePath(resourceDir, sep, paramDeco[IDX_FRAME_TYPE][2]));
				newArchRoot = newFragArch.getRootElement();
				// 기존 레이아웃 구조를 새 레이아웃 골격 Xml 구조에 적용한다.
				applyLayoutFrame(newArchRoot, archRoot, new StringBuffer());
				// 디버깅용
				print(0, newArchRoot);
			}

			// ---------------------------------------------
			// 새롭게 적용할 메뉴(카페포틀릿)들을 메뉴영역에 반영한다.
			// 1. 메뉴영역에 이미 있는 메뉴는 순서만 갱신한다.
			// 2. 메뉴영역에 없는 메뉴는 새로 생성하여 삽입한다.
			// 3. 새 메뉴순서에 없는 메뉴는 메뉴영역에서 삭제한다.
			// ---------------------------------------------
			DefaultJDOMFactory factory = new DefaultJDOMFactory();
			// The menu order is a semicolon list of portlet names; e.g. "a;b" puts a in row 0 and
			// b in row 1 of CafeMenuArea.
			if ("Y".equals(paramDeco[IDX_MENU_ORDER][3])) {
				Element menuArea = findElementFromElement(newArchRoot, "", "CafeMenuArea", new StringBuffer());
				String[] names = paramDeco[IDX_MENU_ORDER][2].split(";");
				for (int i = 0; i < names.length; i++) {
					// Searches only inside the menu area, matching names by suffix.
					Element findElm = findElementFromElement(menuArea, names[i], "", new StringBuffer());
					if (findElm == null) {
						// A new element has no fragment row yet; its exist mark is removed below,
						// so updateFragmentsByNewArch finds no row by count and inserts it.
						Element newElm = factory.element("fragment");
						newElm.setAttribute("fragmentId", String.valueOf(getNextKey("FRAGMENT")));
						newElm.setAttribute("parentId", menuArea.getAttributeValue("fragmentId"));
						newElm.setAttribute("pageId", menuArea.getAttributeValue("pageId"));
						newElm.setAttribute("name", names[i]);
						newElm.setAttribute("type", "portlet");
						newElm.setAttribute("actionMask", "7999");
						newElm.setAttribute("layoutRow", String.valueOf(i));
						newElm.setAttribute("layoutColumn", "0");
						newElm.setAttribute("layoutSizes", "100%");
						newElm.setAttribute("exist", "Y");
						
						menuArea.addContent(i, newElm);
					}
					else {
						findElm.setAttribute("layoutRow", String.valueOf(i));
						findElm.setAttribute("exist", "Y");
					}
				}
				// Children without Y are removed from the tree, so updateFragmentsByNewArch never
				// visits them; kept children lose the mark and are matched by count later.
				Iterator it = menuArea.getChildren().iterator();
				while (it.hasNext()) {
					Element child = (Element)it.next();
					if ("Y".equals(child.getAttributeValue("exist"))) {
						child.removeAttribute("exist");
					}
					else {
						it.remove();
					}
				}
				print(0, newArchRoot);
			}

			// ---------------------------------------------
			// 새롭게 적용할 부가정보(카페포틀릿)들을 삽입한다.
			// 1. 새로운 부가정보에 포함되는 부가정보를 얻는다.
			// 2. 해당 부가정보 노드가 다른 영역에 존재할 경우는 그 영역에서 지우고 새로운 부가정보 영역에 추가한다.
			// 3. 해당 부가정보 노드가 존재하지 않을 경우에는 새로 생성한다.
			// 4. exist 표시가 없는 나머지 노드는 'D'로 표시한다.
			// ---------------------------------------------
			if ("Y".equals(paramDeco[IDX_BUGA_ORDER][3])) {
				// The buga order lists areas separated by semicolons and portlets by commas:
				// "x,y;z" puts x and y in rows 0 and 1 of CafeBuga1Area and z in row 0 of
				// CafeBuga2Area, and empty names are skipped.
				String[] areas = paramDeco[IDX_BUGA_ORDER][2].split(";");
				for (int h = 0; h < areas.length; h++) {
					String bugaAreaNm = "CafeBuga"+(h+1)+"Area";
					Element bugaArea = findElementFromElement(newArchRoot, "", bugaAreaNm, new StringBuffer());
					String[] names = areas[h].split(",");
					for (int i = 0; i < names.length; i++) {
						if (ValidateUtil.isEmpty(names[i])) continue;
						// Searches the whole tree, so a portlet currently in another area is found
						// and moved rather than duplicated.
						Element findElm = findElementFromElement(newArchRoot, names[i], "", new StringBuffer());
						if (findElm == null) {
							Element newElm = factory.element("fragment");
							newElm.setAttribute("fragmentId", String.valueOf(getNextKey("FRAGMENT")));
							newElm.setAttribute("parentId", bugaArea.getAttributeValue("fragmentId"));
							newElm.setAttribute("pageId", bugaArea.getAttributeValue("pageId"));
							// New buga portlets are named with the encola:: prefix; later searches
							// still find them because names match by suffix.
							newElm.setAttribute("name", "encola::"+names[i]);
							newElm.setAttribute("type", "portlet");
							newElm.setAttribute("actionMask", "7999");
							newElm.setAttribute("layoutRow", String.valueOf(i));
							newElm.setAttribute("layoutColumn", "0");
							newElm.setAttribute("layoutSizes", "100%");
							// N marks a row to be inserted directly, without the count lookup.
							newElm.setAttribute("exist", "N");
							
							bugaArea.addContent(i, newElm);
						}
						else {
							// The element is detached and re-attached under the target area only
							// when its parent is a different area, and its parentId follows.
							Element parent = findElm.getParentElement();
							if (!bugaAreaNm.equals(parent.getAttributeValue("area"))) {
								parent.removeContent(findElm);
								bugaArea.addContent(i, findElm);
								findElm.setAttribute("parentId", bugaArea.getAttributeValue("fragmentId"));
							}
							findElm.setAttribute("layoutRow", String.valueOf(i));
							findElm.setAttribute("exist", "Y");
						}
					}
				}
				
				// This second pass runs only after every area has been filled, so elements moved
				// in from another area already carry "Y". Any child left with neither "Y" nor "N"
				// is set to "D", which updateFragmentsByNewArch treats as a delete.
				for (int i = 0; i < areas.length; i++) {
					String bugaAreaNm = "CafeBuga"+(i+1)+"Area";
					Element bugaArea = findElementFromElement(newArchRoot, "", bugaAreaNm, new StringBuffer());
					Iterator it = bugaArea.getChildren().iterator();
					while (it.hasNext()) {
						Element child = (Element)it.next();
						String exist = child.getAttributeValue("exist");
						if (!"Y".equals(exist) && !"N".equals(exist)) {
							child.setAttribute("exist", "D");
						}
					}
				}
				print(0, newArchRoot);
			}
			
			// 디버깅용
			print(0, archRoot);



			// 레이아웃 틀이나 레이아웃 배치설정이 바뀌었다면 처리한다.
			// : 이전 레이아웃에서 빠진 layout fragment는 deleteFragmentsByOldArch()에서 따로 처리한다.
			if (   "Y".equals(paramDeco[IDX_FRAME_TYPE][3])
					|| "Y".equals(paramDeco[IDX_MENU_ORDER][3])
					|| "Y".equals(paramDeco[IDX_BUGA_ORDER][3])) {

				// Statements are prepared here and passed down to the recursive helpers, which
				// only bind and execute them; they are closed in finally.
				StringBuffer sb = new StringBuffer();
				selFragPstmt = conn.prepareStatement("SELECT COUNT(fragment_id) FROM fragment WHERE fragment_id=?");
				updFragPstmt = conn.prepareStatement("UPDATE fragment SET parent_id=?, layout_row=?, layout_column=?, layout_sizes=? WHERE fragment_id=?");

				sb.append("INSERT INTO fragment (fragment_id, parent_id, page_id, name, type, action_mask, layout_row, layout_column, layout_sizes)");
				sb.append(" VALUES (?,?,?,?,?,?,?,?,?)");
				insFragPstmt = conn.prepareStatement(sb.toString());

				sb.setLength(0);
				sb.append("INSERT INTO fragment_preference");
				sb.append(" VALUES ( ?, ?,  ?, ?)");
				insPrefPstmt = conn.prepareStatement(sb.toString());

				delFragPstmt = conn.prepareStatement("DELETE FROM fragment WHERE fragment_id=?");
				delPrefPstmt = conn.prepareStatement("DELETE FROM fragment_preference WHERE fragment_id=?");

				// fragment 테이블에서 새로운 레이아웃에서 삭제된 fragment를 삭제한다.
				if ("Y".equals(paramDeco[IDX_FRAME_TYPE][3])) {
					// Old layout fragments that found no place in the new frame are deleted first,
					// before the new tree is written.
					deleteFragmentsByOldArch(archRoot, delFragPstmt, delPrefPstmt);
				}
				// Walks the final tree from the root, deciding per element by its exist mark and
				// recursing into children.
				updateFragmentsByNewArch(newArchRoot, selFragPstmt, updFragPstmt, insFragPstmt, insPrefPstmt, delFragPstmt, delPrefPstmt);
			}
			
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("SysopDAO.setEnviewPageLayout()",e);
			}
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
			close(selFragPstmt);
			close(updFragPstmt);
			close(insFragPstmt);
			close(insPrefPstmt);
			close(delFragPstmt);
			close(delPrefPstmt);
		}

		if (log.isInfoEnabled()) {
			log.info("END::SysopDAO.setEnviewPageLayout()");
		}
	}

	/**
	 * <pre>
	 * 이전 레이아웃 구조에서 영역(area)이 아닌 layout fragment 중 
	 * exist가 'Y'가 아닌 fragment와 그 환경설정을 삭제한다. 자식 노드도 재귀적으로 처리한다.
	 *</pre>
	 */
	public void deleteFragmentsByOldArch(Element oldArch,
 		 		PreparedStatement delFragPstmt, PreparedStatement delPrefPstmt) throws BaseException {
		// Recursively deletes the fragment rows and their preferences for every element of the old
		// tree that is a layout, not an area, and not marked exist Y by applyLayoutFrame's search.
		// Area elements and portlets are never deleted here. It recurses into all children,
		// including those of deleted elements.
		String area 		= oldArch.getAttributeValue("area");
		String type 		= oldArch.getAttributeValue("type");
		String exist	= oldArch.getAttributeValue("exist");
		if (ValidateUtil.isEmpty(area) && "layout".equals(type) && !"Y".equals(exist)) {
			try {
	 	  	delFragPstmt.setLong(1, Long.parseLong(oldArch.getAttributeValue("fragmentId")));
				delFragPstmt.executeUpdate();

	 	  	delPrefPstmt.setLong(1, Long.parseLong(oldArch.getAttributeValue("fragmentId")));
				delPrefPstmt.executeUpdate();
			}catch(Exception e) {
				throw new BaseException("mm.error.sql.problem");
			}
		}
			
		Iterator it = oldArch.getChildren().iterator();
		while (it.hasNext()) {
			Element elm = (Element)it.next();
			deleteFragmentsByOldArch(elm, delFragPstmt, delPrefPstmt);
		}
	}

	/**
	 * <pre>
	 * 새 레이아웃 구조의 exist 표시에 따라 fragment를 수정/삽입/삭제한다.
	 * - exist가 없으면 fragment 테이블에 존재하는지 조회하여 수정 또는 삽입한다.
	 * - 'Y'면 수정, 'N'이면 삽입, 그 밖의 값이면 삭제한다.
	 * - 삽입한 포틀릿의 환경변수를 fragment_preference에 삽입한다.
	 * - 자식 노드도 재귀적으로 처리한다.
	 *</pre>
	 */
	public void updateFragmentsByNewArch(Element elmRoot,
 	 		PreparedStatement selFragPstmt,
 	 		PreparedStatement updFragPstmt,
 	 		PreparedStatement insFragPstmt,
 	 		PreparedStatement insPrefPstmt,
 	 		PreparedStatement delFragPstmt,
 	 		PreparedStatement delPrefPstmt
 	) throws BaseException {

		ResultSet 				rslt								 = null;

		try {
			boolean toUpdate = false;
			boolean toInsert = false;
			boolean toDelete = false;
			
			// fragmentId and parentId must be numeric attributes; a missing or bad one throws
			// NumberFormatException, which is wrapped into mm.error.sql.problem.
			long fragmentId = Long.parseLong(elmRoot.getAttributeValue("fragmentId"));
			long parentId = Long.parseLong(elmRoot.getAttributeValue("parentId"));
			String exist = elmRoot.getAttributeValue("exist");
	    // With no mark, an existing row found by count means update and none means insert; Y
	    // updates, N inserts, and any other value, such as D, deletes.
	    if (ValidateUtil.isEmpty(exist)) {
 	  		selFragPstmt.setLong(1, fragmentId);
	  		rslt = selFragPstmt.executeQuery();
  			if (rslt.next()) {
  				if (rslt.getInt(1) > 0) {
  					toUpdate = true;
  				}
  				else {
  					toInsert = true;
  				}
  			} 
   			rslt.close();
	    }
      else if ("Y".equals(exist)){
      	toUpdate = true;
      }
      else if ("N".equals(exist)){
      	toInsert = true;
      }
      else {
      	toDelete = true;
      }
			
			int idx = 0;
			if (toUpdate) {
				// The update keeps name, type, page and action mask and changes only position and
				// parent.
				idx++; updFragPstmt.setLong( idx, parentId == 0 ? 0 : parentId);
				idx++; updFragPstmt.setInt( idx, Integer.parseInt(elmRoot.getAttributeValue("layoutRow")));
				idx++; updFragPstmt.setInt( idx, Integer.parseInt(elmRoot.getAttributeValue("layoutColumn")));
				idx++; updFragPstmt.setString( idx, elmRoot.getAttributeValue("layoutSizes"));
				idx++; updFragPstmt.setLong( idx, fragmentId);
				updFragPstmt.executeUpdate();
			}
 	 		// idx is still 0 here because update and insert exclude each other.
 	 		if (toInsert) {
				idx++; insFragPstmt.setLong(idx, fragmentId);
				idx++; insFragPstmt.setLong(idx, parentId == 0 ? 0 : parentId);
				idx++; insFragPstmt.setLong(idx, Long.parseLong(elmRoot.getAttributeValue("pageId")));
				idx++; insFragPstmt.setString(idx, elmRoot.getAttributeValue("name"));
				idx++; insFragPstmt.setString(idx, elmRoot.getAttributeValue("type"));
				idx++; insFragPstmt.setInt(idx, Integer.parseInt(elmRoot.getAttributeValue("actionMask")));
				idx++; insFragPstmt.setInt(idx, Integer.parseInt(elmRoot.getAttributeValue("layoutRow")));
				idx++; insFragPstmt.setInt(idx, Integer.parseInt(elmRoot.getAttributeValue("layoutColumn")));
				idx++; insFragPstmt.setString(idx, elmRoot.getAttributeValue("layoutSizes"));
				insFragPstmt.executeUpdate();
			
				// 포틀릿의 환경변수를 fragment_preference에 삽입한다.
				String portletName = elmRoot.getAttributeValue("name");
				// The portlet's default preferences come from the registry by the fragment's name.
				// Each value of each preference becomes its own fragment_preference row with a
				// fresh key; e.g. a preference with two values gives two rows.
				PortletDefinition pd = portletRegistry.getPortletDefinitionByUniqueName(portletName); 
				Preferences ps = pd.getPortletPreferences();

				if (ps != null) {
					List list = ps.getPortletPreferences();
	
					for (int i = 0; i < list.size(); i++) {
						Preference pf = (Preference) list.get(i);
						String pName = pf.getName();
	
						if (pf.getValues().size() > 0) {
							for (int j = 0; j < pf.getValues().size(); j++) {
								String pValue = (String) pf.getValues().get(j);
	
								idx=0;
								idx++; insPrefPstmt.setLong(idx, getNextKey("FRAGMENT_PREFERENCE"));
								idx++; insPrefPstmt.setLong(idx, fragmentId);
								idx++; insPrefPstmt.setString(idx, pName);
								idx++; insPrefPstmt.setString(idx, pValue);
								insPrefPstmt.executeUpdate();
							}
						}
					}
				}		
			}
			// Preferences are deleted before the fragment, and the element's children are still
			// visited afterward.
			if (toDelete) {
	  		delPrefPstmt.setLong(1, Long.parseLong(elmRoot.getAttributeValue("fragmentId")));
				delPrefPstmt.executeUpdate();
	  		delFragPstmt.setLong(1, Long.parseLong(elmRoot.getAttributeValue("fragmentId")));
				delFragPstmt.executeUpdate();
			}
			Iterator it = elmRoot.getChildren().iterator();
			while (it.hasNext()) {
				Element elm = (Element)it.next();
				updateFragmentsByNewArch(elm, selFragPstmt, updFragPstmt, insFragPstmt, insPrefPstmt, delFragPstmt, delPrefPstmt); 
			}
			
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new BaseException("mm.error.sql.problem");
		}
		finally {
			close(rslt);
		}

	}
	
	/**
	 * Builds resourceDir/layout_frame_<type>.xml and rejects with IOException any type that makes
	 * the canonical path leave resourceDir, such as one containing ..; the trailing separator in
	 * the check keeps a sibling folder with the same prefix from passing.
	 */
	private String layoutFramePath(String resourceDir, String sep, String frameType) throws IOException {
		String path = resourceDir+sep+"layout_frame_"+frameType+".xml";
		String basePath = new File(String.valueOf(resourceDir)).getCanonicalPath();
		String filePath = new File(path).getCanonicalPath();
		if (!filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
			throw new IOException("Invalid layout frame type: " + frameType);
		}
		return path;
	}

	/**
	 * Dumps the element tree with ids, row, column and exist mark to standard output, one tab per
	 * level.
	 */
	public void print(int indent, Element elm) {
		for (int i = 0; i < indent; i++) System.out.print("\t");
		System.out.println("["+elm.getName()+"]=["+elm.getAttributeValue("name")+"],area=["+elm.getAttributeValue("area")+"],fragmentId=["+
			elm.getAttributeValue("fragmentId")+"],parentId=["+elm.getAttributeValue("parentId")+
			"],row=["+elm.getAttributeValue("layoutRow")+"],col=["+elm.getAttributeValue("layoutColumn")+"],exist=["+elm.getAttributeValue("exist")+"]");
		Iterator it = elm.getChildren().iterator();
		while (it.hasNext()) {
			Element child = (Element)it.next();
			print(indent+1, child);
		}
	}




    /**
     * Dumps fragment names as a tab-indented tree to standard output.
     */
    public void print(int indent, FragVO elm) {
        for (int i=0; i<indent; i++) {
            System.out.print("\t");
        }
        System.out.println("[" + elm.getName() + "]");

        Iterator it = elm.getChildren().iterator();
        while (it.hasNext()) {
            FragVO child = (FragVO)it.next();
            print(indent+1, child);
        }
    }

    /**
     * Depth-first search starting at oldArch itself. With areaNm empty it finds the first element
     * whose name ends with name, so "menu" matches "encola::menu"; otherwise it finds the first
     * element whose area attribute equals areaNm. Fragment ids already listed in alreadyFragIds,
     * as ",12,34", are skipped and each found id is appended. A found layout element is marked
     * exist Y, and the result is null when both names are empty or nothing matches.
     */
    public Element findElementFromElement(
            Element oldArch,
            String name,
            String areaNm,
            StringBuffer alreadyFragIds) throws BaseException {
        if (ValidateUtil.isEmpty(name) && ValidateUtil.isEmpty(areaNm)) {
            return null;
        }

        // case of search portlet
        if (ValidateUtil.isEmpty(areaNm)) {
            if (oldArch.getAttributeValue("name").endsWith(name)
                    && alreadyFragIds.indexOf("," + oldArch.getAttributeValue("fragmentId")) < 0) {
                if ("layout".equals(oldArch.getAttributeValue("type"))) {
                    oldArch.setAttribute("exist", "Y");
                }
                alreadyFragIds.append("," + oldArch.getAttributeValue("fragmentId"));
                return oldArch;
            }
        } else {
            // case of search area
            if (areaNm.equals(oldArch.getAttributeValue("area"))
                    && alreadyFragIds.indexOf("," + oldArch.getAttributeValue("fragmentId")) < 0) {
                alreadyFragIds.append("," + oldArch.getAttributeValue("fragmentId"));
                return oldArch;
            }
        }

        Element findElm = null;
        Iterator it = oldArch.getChildren().iterator();
        while (it.hasNext()) {
            findElm = findElementFromElement((Element)it.next(), name, areaNm, alreadyFragIds);
            if (findElm != null) {
                return findElm;
            }
        }

        return null;
    }

    /**
     * Recursively gives each element of the new skeleton its identity from the old tree. A match
     * by name or area copies the fragment, parent and page ids and the action mask; no match gets
     * a new fragment id and the old root's page id. An area element also receives copies of the
     * matched old area's portlets, and other elements recurse into their children. One
     * alreadyFragIds is shared across the walk, so two elements of the new frame cannot claim the
     * same old fragment.
     */
    public void applyLayoutFrame(Element newElm, Element oldArch, StringBuffer alreadyFragIds) throws BaseException{
        Element findElm =
                findElementFromElement(oldArch, newElm.getAttributeValue("name"), newElm.getAttributeValue("area"), alreadyFragIds);

        if (findElm == null) {
            // 동일 레이아웃에 삽입된 portlet의 경우에도 여기에 해당
            try {
                newElm.setAttribute("fragmentId", String.valueOf(getNextKey("FRAGMENT")));
            } catch (Exception e) {
                throw new BaseException("mm.error.sql.problem");
            }

            newElm.setAttribute("pageId", oldArch.getAttributeValue("pageId"));

        } else {
            newElm.setAttribute("fragmentId", findElm.getAttributeValue("fragmentId"));
            newElm.setAttribute("parentId", findElm.getAttributeValue("parentId"));
            newElm.setAttribute("pageId", findElm.getAttributeValue("pageId"));
            newElm.setAttribute("actionMask", findElm.getAttributeValue("actionMask"));
        }

        // The root keeps the parent id copied from its match; every other element points at its
        // new parent, which was processed first.
        if (newElm.getParentElement() != null) {
            newElm.setAttribute("parentId", newElm.getParentElement().getAttributeValue("fragmentId"));
        }

        // An area with no counterpart in the old frame keeps its new id and starts empty.
        if (!ValidateUtil.isEmpty(newElm.getAttributeValue("area"))) {
            // case of layout
            if (findElm == null) return;
            newElm.setAttribute("fragmentId", findElm.getAttributeValue("fragmentId"));
            newElm.setAttribute("pageId", findElm.getAttributeValue("pageId"));

            // area portlets are copied from the stored layout
            List findChildren = findElm.getChildren();

            Element elm = null;
            Element cloneElm = null;
            Iterator it = findChildren.iterator();
            while (it.hasNext()) {
                elm = (Element)it.next();
                // Portlets are cloned, so the old tree still holds its own elements; the clones
                // keep their fragment ids and are later matched by count against existing rows.
                cloneElm = (Element)elm.clone();
                cloneElm.setAttribute("parentId", newElm.getAttributeValue("fragmentId"));
                newElm.addContent(cloneElm);
                log.info("newElm=[" + cloneElm.getAttributeValue("name") + "],till now newElm's child's count=[" + newElm.getChildren().size() + "]");
            }

        } else {
            Iterator it = newElm.getChildren().iterator();
            while (it.hasNext()) {
                applyLayoutFrame((Element)it.next(), oldArch, alreadyFragIds);
            }

        }

    }

    /**
     * Fills the old skeleton with data from the fragment tree, walking both in lockstep. A layout
     * element must have the same name as its fragment and takes its ids, type and action mask;
     * then each child element pairs with the next child fragment. An area element takes the
     * fragment's ids and gets one generated fragment element per portlet fragment under it. More
     * skeleton children than fragment children, or a name mismatch, ends with
     * cf.error.layout.corrupt.
     */
    public void analyseLayoutFrame(Element curArch, FragVO curFrag) throws BaseException {
        if (ValidateUtil.isEmpty(curArch.getAttributeValue("area")) && curArch.getAttributeValue("name").equals(curFrag.getName())) {
            // case of general layout
            curArch.setAttribute("fragmentId", curFrag.getFragmentIdAsString());
            curArch.setAttribute("parentId", curFrag.getParentIdAsString());
            curArch.setAttribute("pageId", curFrag.getPageIdAsString());
            curArch.setAttribute("name", curFrag.getName());
            curArch.setAttribute("type", curFrag.getType());
            curArch.setAttribute("actionMask", curFrag.getActionMaskAsString());


            Iterator it = curArch.getChildren().iterator();
            Iterator it2 = curFrag.getChildren().iterator();

            while (it.hasNext()) {
                if (!it2.hasNext()) {
                    throw new BaseException("cf.error.layout.corrupt");
                }
                analyseLayoutFrame((Element)it.next(), (FragVO)it2.next());
            }

        } else if (!ValidateUtil.isEmpty(curArch.getAttributeValue("area"))) {
            // case of layout
            curArch.setAttribute("fragmentId", curFrag.getFragmentIdAsString());
            curArch.setAttribute("parentId", curFrag.getParentIdAsString());
            curArch.setAttribute("pageId", curFrag.getPageIdAsString());

            List areaPortlets = curFrag.getChildren();

            DefaultJDOMFactory factory = new DefaultJDOMFactory();
            Element elm = null;
            FragVO fragVO = null;
            Iterator it = areaPortlets.iterator();
            while (it.hasNext()) {
                fragVO = (FragVO)it.next();

                elm = ((JDOMFactory)factory).element("fragment");
                elm.setAttribute("fragmentId", fragVO.getFragmentIdAsString());
                elm.setAttribute("parentId", fragVO.getParentIdAsString());
                elm.setAttribute("pageId", fragVO.getPageIdAsString());
                elm.setAttribute("name", fragVO.getName());
                elm.setAttribute("type", fragVO.getType());
                elm.setAttribute("actionMask", fragVO.getActionMaskAsString());

                elm.setAttribute("layoutRow", fragVO.getLayoutRowAsString());
                elm.setAttribute("layoutColumn", fragVO.getLayoutColumnAsString());
                elm.setAttribute("layoutSizes", fragVO.getLayoutSizes());

                curArch.addContent(elm);
            }

        } else {
            throw new BaseException("cf.error.layout.corrupt");
        }
    }

    /**
     * Builds a page's fragment tree from the flat list. Fragments are keyed by id, each is
     * attached to the fragment with its parent id, and one whose parent is not on the page becomes
     * the root. Children are then sorted with sortChildByColRow, and the result is null for a page
     * without fragments.
     */
    public FragVO getFirstFragByPageId(long pageId, ConnectionContext connCtxt) throws BaseException {
        FragVO firstFrag = null;
        FragVO curFrag = null;

        try {
            List fragList = getFragsByPageId(pageId, connCtxt);

            // making VO tree
            Map tmpMap = new HashMap();
            Iterator it = fragList.iterator();
            while (it.hasNext()) {
                curFrag = (FragVO)it.next();
                tmpMap.put(curFrag.getFragmentIdAsString(), curFrag);
            }
            FragVO prntFrag = null;
            String fragId = null;
            it = tmpMap.keySet().iterator();
            while (it.hasNext()) {
                fragId = (String)it.next();
                curFrag = (FragVO)tmpMap.get(fragId);
                if (tmpMap.containsKey(curFrag.getParentIdAsString())) {
                    prntFrag = (FragVO)tmpMap.get(curFrag.getParentIdAsString());
                    prntFrag.addChildFragList(curFrag);
                    curFrag.setParentFrag(prntFrag);
                } else {
                    firstFrag = curFrag;
                }
            }

            it = tmpMap.keySet().iterator();
            while (it.hasNext()) {
                fragId = (String)it.next();
                curFrag = (FragVO)tmpMap.get(fragId);

                if (curFrag.getChildren() != null && curFrag.getChildren().size() > 0) {
                    curFrag.sortChildByColRow();
                }
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) log.error("SysopDAO.getFirstFragByPageId()", e);
            throw new BaseException("mm.error.sql.problem");
        }

        return firstFrag;
    }

    public List getFragsByPageId(long pageId, ConnectionContext connCtxt) throws BaseException
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        StringBuffer sb = new StringBuffer();
        int idx = 0;
        List fragList = new ArrayList();

        try {
            conn = connCtxt.getConnection();

            sb.append("SELECT fragment_id, parent_id, page_id, name, type, content_type, action_mask, layout_row, layout_column, layout_sizes");
            sb.append(" FROM fragment WHERE page_id=?");
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setLong(++idx, pageId);
            rslt = pstmt.executeQuery();

            FragVO fragVO;
            while(rslt.next()) {
                fragVO = new FragVO();
                idx = 0;
                fragVO.setFragmentId(rslt.getLong(++idx));
                fragVO.setParentId(rslt.getLong(++idx));
                fragVO.setPageId(rslt.getLong(++idx));
                fragVO.setName(rslt.getString(++idx));
                fragVO.setType(rslt.getString(++idx));
                fragVO.setContentType(rslt.getString(++idx));
                fragVO.setActionMask(rslt.getInt(++idx));
                fragVO.setLayoutRow(rslt.getInt(++idx));
                fragVO.setLayoutColumn(rslt.getInt(++idx));
                fragVO.setLayoutSizes(rslt.getString(++idx));
                // Preferences are loaded with one extra query per fragment while this result set
                // is open.
                fragVO.setPrefList(getFragPrefsByFragId(fragVO.getFragmentId(), connCtxt));

                fragList.add(fragVO);
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) log.error("SysopDAO.getFragsByPageId()", e);
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }

        return fragList;
    }

    /**
     * Returns the fragment_preference rows of one fragment in database order.
     */
    public List getFragPrefsByFragId(long fragId, ConnectionContext connCtxt) throws BaseException
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        StringBuffer sb = new StringBuffer();
        int idx = 0;
        List prefList = new ArrayList();

        try {
            conn = connCtxt.getConnection();

            sb.append("SELECT id, fragment_id, name, value");
            sb.append(" FROM fragment_preference WHERE fragment_id=?");
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setLong(++idx, fragId);
            rslt = pstmt.executeQuery();

            FragPrefVO prefVO;
            while(rslt.next()) {
                prefVO = new FragPrefVO();
                idx = 0;
                prefVO.setId(rslt.getLong(++idx));
                prefVO.setFragmentId(rslt.getLong(++idx));
                prefVO.setName(rslt.getString(++idx));
                prefVO.setValue(rslt.getString(++idx));

                prefList.add(prefVO);
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) log.error("SysopDAO.getFragPrefsByFragId()", e);
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }

        return prefList;
    }

    /**
     * 커뮤니티 화면 디자인 설정
     */
    public List getCmntDecoPrefList(String cmntId, String decoType, ConnectionContext connCtxt) throws BaseException
    {
        // Returns decoration preferences whose deco_type starts with decoType, ordered by type. An
        // empty value falls back to big_value, the fourth column, because idx stands at three
        // after value is read.
        if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.getCmntDecoPrefList()");
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        int idx = 0;
        List cmntDecoList = new ArrayList();

        try {
            conn = connCtxt.getConnection();

            pstmt = conn.prepareStatement("SELECT deco_type, name, value, big_value FROM cmnt_deco_pref WHERE cmnt_id=? AND deco_type LIKE ? ORDER BY deco_type");
            idx = 0;
            pstmt.setString(++idx, cmntId);
            pstmt.setString(++idx, decoType + "%");
            rslt = pstmt.executeQuery();

            CmntDecoVO cmntDecoVO;
            while (rslt.next()) {
                cmntDecoVO = new  CmntDecoVO();
                idx = 0;
                cmntDecoVO.setCmntId(cmntId);
                cmntDecoVO.setDecoType(rslt.getString(++idx));
                cmntDecoVO.setName(rslt.getString(++idx));

                cmntDecoVO.setValue(rslt.getString(++idx));
                if (ValidateUtil.isEmpty(cmntDecoVO.getValue())) {
                    cmntDecoVO.setValue(rslt.getString(++idx));
                }

                cmntDecoList.add(cmntDecoVO);
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) log.error("SysopDAO.getCmntDecoPrefList()", e);
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }

        if (log.isInfoEnabled()) log.info("END::SysopDAO.getCmntDecoPrefList()");
        return cmntDecoList;
    }

    /**
     * 커뮤니티 게시판 목록
     */
    public List getCmntBoardList(SysopForm opForm, ConnectionContext connCtxt) throws BaseException
    {
        // Lists, in menu order, the community's undeleted board menus of menu type M with
        // cntt_type starting with 1 and a board id. Each becomes a CodebaseImpl with the board id
        // as code, cntt_type as tag and the menu name in the form's language.
        if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.getCmntBoardList()");
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        StringBuffer sb = new StringBuffer();
        List boardList = new ArrayList();

        try {
            conn = connCtxt.getConnection();


            sb.append("SELECT a.board_id, a.cntt_type, b.menu_nm");
            sb.append(" FROM cmnt_menu a JOIN cmnt_menu_lang b ON b.menu_id=a.menu_id");
            sb.append(" WHERE a.cmnt_id=? AND a.del_flag!='Y' AND b.lang_knd=? AND menu_type='M' AND cntt_type LIKE '1%' AND board_id IS NOT NULL");
            sb.append(" ORDER BY menu_order");
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setString(1, opForm.getCmntId());
            pstmt.setString(2, opForm.getLangKnd());
            rslt = pstmt.executeQuery();

            CodebaseImpl cdVO = null;
            while (rslt.next()) {
                cdVO = new CodebaseImpl();

                cdVO.setCode(rslt.getString(1));
                cdVO.setCodeTag(rslt.getString(2));
                cdVO.setCodeName(rslt.getString(3));

                boardList.add(cdVO);
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) log.error("SysopDAO.getCmntBoardList()", e);
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }

        if (log.isInfoEnabled()) log.info("END::SysopDAO.getCmntBoardList()");
        return boardList;
    }

    /**
     * 금일건수(방문자/가입자/게시글갯수)
     */
    public SysopForm getTodayCnt(SysopForm opForm, ConnectionContext connCtxt) throws BaseException
    {
        // Fills four of today's counters on the form and returns the same form. Each query
        // compares dates by their yyyyMMdd text against the database time, so today means the
        // database's calendar day.
        if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.getTodayCnt()");
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        StringBuffer sb = new StringBuffer();

        try {
            conn = connCtxt.getConnection();
            // Visits count state-'20' members whose last_access is today.
            sb.append("SELECT COUNT(user_id) FROM cmnt_mmbr");
            sb.append(" WHERE cmnt_id=? AND state_flag='20'");
            sb.append(" AND TO_CHAR(last_access, 'YYYYMMDD')=TO_CHAR(").append(sysDateSql).append(", 'YYYYMMDD')");
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setString(1, opForm.getCmntId());
            rslt = pstmt.executeQuery();

            if (rslt.next()) {
                opForm.setTodayVisitCnt(rslt.getInt(1));
            }
            rslt.close();
            pstmt.close();
            sb.setLength(0);

            sb.append("SELECT COUNT(user_id) FROM cmnt_mmbr");
            sb.append(" WHERE cmnt_id=?");
            // New members: regType A counts state '20', P or V state '10', and any other type
            // counts every state.
            if ("A".equals(opForm.getRegType())) {
                sb.append(" AND state_flag='20'");
            } else if ("P".equals(opForm.getRegType()) || "V".equals(opForm.getRegType())) {
                sb.append(" AND state_flag='10'");
            }
            sb.append(" AND TO_CHAR(reg_datim, 'YYYYMMDD')=TO_CHAR(").append(sysDateSql).append(", 'YYYYMMDD')");
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setString(1, opForm.getCmntId());
            rslt = pstmt.executeQuery();
            if (rslt.next()) {
                opForm.setTodayRegCnt(rslt.getInt(1));
            }
            rslt.close();
            pstmt.close();
            sb.setLength(0);

            // bltn_cafe and bltn_cafe_memo rows updated today on boards whose id starts with the
            // community id are summed into one todayBltnCnt.
            sb.append("SELECT COUNT( *) FROM bltn_cafe");
            sb.append(" WHERE board_id LIKE ?");
            sb.append(" AND TO_CHAR(upd_datim,'YYYYMMDD')=TO_CHAR(").append(sysDateSql).append(",'YYYYMMDD')");
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setString(1, opForm.getCmntId()+"%");
            rslt = pstmt.executeQuery();
            if (rslt.next()) {
                opForm.setTodayBltnCnt(rslt.getInt(1));
            }
            rslt.close();
            pstmt.close();
            sb.setLength(0);

            sb.append("SELECT COUNT(*) FROM bltn_cafe_memo");
            sb.append(" WHERE board_id LIKE ?");
            sb.append(" AND TO_CHAR(upd_datim,'YYYYMMDD')=TO_CHAR(").append(sysDateSql).append(",'YYYYMMDD')");
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setString(1, opForm.getCmntId()+"%");
            rslt = pstmt.executeQuery();
            if (rslt.next()) {
                opForm.setTodayBltnCnt(opForm.getTodayBltnCnt() + rslt.getInt(1));
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) log.error("SysopDAO.getTodayCnt()", e);
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }

        if (log.isInfoEnabled()) log.info("END::SysopDAO.getTodayCnt()");
        return opForm;
    }

    /**
     * 게시물 내용
     */
    public BulletinVO getBltnCntt(SysopForm opForm, ConnectionContext connCtxt) throws BaseException
    {
        // Returns the body of one cafe post, or a BulletinVO without a body when nothing matches.
        if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.getBltnCntt()");
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rslt = null;

        BulletinVO bltnVO = new BulletinVO();
        try {
            conn = connCtxt.getConnection();
            pstmt = conn.prepareStatement("SELECT bltn_cntt FROM bltn_cafe_cntt WHERE board_id=? AND bltn_no=?");
            pstmt.setString(1, opForm.getBoardId());
            pstmt.setString(2, opForm.getBltnNo());
            rslt = pstmt.executeQuery();

            if (rslt.next()) {
                bltnVO.setBltnCntt(rslt.getString(1), true);
            }
            rslt.close();
            pstmt.close();
        } catch (Exception e) {
            if (log.isErrorEnabled()) log.error("SysopDAO.getBltnCntt()", e);
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }

        if (log.isInfoEnabled()) log.info("END::SysopDAO.getBltnCntt()");
        return bltnVO;
    }


	/**
	 * 특정 데코레이션 유형의 템플릿 이미지 URL정보 개수
	 *
	 * @param decoType 데코레이션 유형
	 * @param connCtxt Connection Context
	 * @return int 템플릿 이미지 URL 개수
	 * @throws BaseException
	 */
	public int getTemplateImageUrlCount(String decoType, ConnectionContext connCtxt) throws BaseException {

		// Counts the tplImg preferences of every deco of this type whose value is neither NULL nor
		// the text 'null'.
		if(log.isInfoEnabled()) { log.info("BEGIN::SysopDAO.getTitleTemplateImageUrlCount()"); }

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;

		int count = 0;

		try{
			conn = connCtxt.getConnection();
			pstmt = conn.prepareStatement(
					"SELECT COUNT(*) " +
					"  FROM DECO_INFO_PREF " +
					" WHERE DECO_ID IN ( SELECT DECO_ID FROM DECO_INFO WHERE DECO_TYPE = ?) " +
					"   AND NAME = 'tplImg' " +
					"   AND (VALUE IS NOT NULL AND VALUE <> 'null')");
			pstmt.setString(1, decoType);
			rslt = pstmt.executeQuery();

			if(rslt.next()) {
				count = rslt.getInt(1);
			}

			rslt.close();
			pstmt.close();

		} catch(Exception e) {
			if(log.isErrorEnabled()) { log.error("SysopDAO.getTitleTemplateImageUrlCount()", e);	}
			throw new BaseException("mm.error.sql.problem");
		} finally{
	    	close(rslt);
			close(pstmt);
		}

		if(log.isInfoEnabled()) { log.info("END::SysopDAO.getTitleTemplateImageUrlCount()"); }

		return count;
	}

	/**
	 * 데코레이션 유형에 따른 데코레이션 정보목록를 얻는다.
	 *
	 * @param decoType 데코레이션 유형
	 * @param connCtxt Connection Context
	 * @return Vector 데코레이션 정보
	 * @throws BaseException
	 */
	public Vector<DecoInfoVO> getDecoInfoListByDecoType(PageUtil page, String decoType, ConnectionContext connCtxt) throws BaseException {

		// Returns one page of tplImg values of the decos of a type, ordered by deco id, with row
		// bounds taken from the PageUtil.
		if(log.isInfoEnabled()) { log.info("BEGIN::SysopDAO.getDecoInfoListByDecoType()"); }

		Connection conn = null;
		PreparedStatement pstmt = null;
		StringBuffer selectSql = null;
		ResultSet rslt = null;
		Vector<DecoInfoVO> decoInfoList = new Vector<DecoInfoVO>();

		try{
			conn = connCtxt.getConnection();
			selectSql = new StringBuffer();
			selectSql.append("SELECT * FROM ( ");
			selectSql.append("SELECT ROW_NUMBER() OVER(ORDER BY S.DECO_ID ASC) RN, S.* FROM ( ");
			selectSql.append("SELECT DECO_ID, VALUE FROM DECO_INFO_PREF WHERE DECO_ID IN ( SELECT DECO_ID FROM DECO_INFO WHERE DECO_TYPE = ?) AND NAME = 'tplImg' ");
			selectSql.append(") S ) T WHERE T.RN BETWEEN " + page.getCurrentStartRow() + " AND " + page.getCurrentEndRow());
			pstmt = conn.prepareStatement(selectSql.toString());
			pstmt.setString(1, decoType);
			rslt = pstmt.executeQuery();

			while(rslt.next()) {
				DecoInfoVO deco = new DecoInfoVO();
				deco.setDecoId(rslt.getInt("DECO_ID"));
				deco.setValue(rslt.getString("VALUE"));
				decoInfoList.add(deco);
			}

			rslt.close();
			pstmt.close();

		} catch(Exception e) {
			if(log.isErrorEnabled()) { log.error("SysopDAO.getDecoInfoListByDecoType()", e);	}
			// For diagnosis, the failing SQL is printed to standard output with each ? replaced by
			// decoType.
			String sql = selectSql == null ? "" : selectSql.toString();
			sql = sql.replace("?", decoType);
			System.out.println(sql);
			throw new BaseException("mm.error.sql.problem");
		} finally{
	    	close(rslt);
			close(pstmt);
		}

		if(log.isInfoEnabled()) { log.info("END::SysopDAO.getDecoInfoListByDecoType()"); }

		return decoInfoList;
	}

	/**
	 * 개별 데코레이션 유형에 대한 환경설정값 정보목록를 얻는다.
	 *
	 * @param decoId 데코레이션 아이디
	 * @param connCtxt Connection Context
	 * @return Vector 개별 데코레이션 정보
	 * @throws BaseException
	 */
	public Vector<DecoInfoVO> getTitleTemplateDecoInfoList(int decoId, ConnectionContext connCtxt) throws BaseException {

		// Reads the preferences of every deco referenced by this deco: its preferences named CF…
		// hold other deco ids, and the rows of those decos are returned with their types.
		if(log.isInfoEnabled()) { log.info("BEGIN::SysopDAO.getTitleTemplateDecoInfoList()"); }

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		Vector<DecoInfoVO> decoInfoList = new Vector<DecoInfoVO>();

		try{
			conn = connCtxt.getConnection();
			pstmt = conn.prepareStatement(
					"SELECT (SELECT DECO_TYPE FROM DECO_INFO DI WHERE DI.DECO_ID = DIP.DECO_ID) AS DECO_TYPE, " +
					"       NAME, VALUE" +
					"  FROM DECO_INFO_PREF DIP WHERE DECO_ID IN ( SELECT VALUE FROM DECO_INFO_PREF WHERE DECO_ID = ? AND NAME LIKE 'CF%')");
			pstmt.setInt(1, decoId);
			rslt = pstmt.executeQuery();

			while(rslt.next()) {
				DecoInfoVO deco = new DecoInfoVO();
				deco.setDecoType(rslt.getString("DECO_TYPE"));
				deco.setName(rslt.getString("NAME"));
				deco.setValue(rslt.getString("VALUE"));
				decoInfoList.add(deco);
			}

			rslt.close();
			pstmt.close();

		} catch(Exception e) {
			if(log.isErrorEnabled()) { log.error("SysopDAO.getTitleTemplateDecoInfoList()", e);	}

			throw new BaseException("mm.error.sql.problem");
		} finally{
	    	close(rslt);
			close(pstmt);
		}

		if(log.isInfoEnabled()) { log.info("END::SysopDAO.getTitleTemplateDecoInfoList()"); }

		return decoInfoList;
	}

	/**
	 * 개별 데코레이션 유형에 대한 환경설정값 정보목록를 얻는다.
	 *
	 * @param decoId 데코레이션 아이디
	 * @param connCtxt Connection Context
	 * @return Vector 개별 데코레이션 정보
	 * @throws BaseException
	 */
	public Vector<DecoInfoVO> getDecoPrefList(int decoId, ConnectionContext connCtxt) throws BaseException {

		// Returns all preferences of one deco, ordered by deco type and name.
		if(log.isInfoEnabled()) { log.info("BEGIN::SysopDAO.getDecoPrefList()"); }

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		Vector<DecoInfoVO> decoInfoList = new Vector<DecoInfoVO>();

		try{
			conn = connCtxt.getConnection();
			pstmt = conn.prepareStatement(
					"SELECT (SELECT DECO_TYPE FROM DECO_INFO DI WHERE DI.DECO_ID = DIP.DECO_ID) AS DECO_TYPE, " +
					"       NAME, VALUE " +
					"  FROM DECO_INFO_PREF DIP " +
					" WHERE DECO_ID = ? " +
					" ORDER BY DECO_TYPE, NAME ASC ");
			pstmt.setInt(1, decoId);
			rslt = pstmt.executeQuery();

			while(rslt.next()) {
				DecoInfoVO deco = new DecoInfoVO();
				deco.setDecoType(rslt.getString("DECO_TYPE"));
				deco.setName(rslt.getString("NAME"));
				deco.setValue(rslt.getString("VALUE"));
				decoInfoList.add(deco);
			}

			rslt.close();
			pstmt.close();

		} catch(Exception e) {
			if(log.isErrorEnabled()) { log.error("SysopDAO.getDecoPrefList()", e);	}
			throw new BaseException("mm.error.sql.problem");
		} finally{
	    	close(rslt);
			close(pstmt);
		}

		if(log.isInfoEnabled()) { log.info("END::SysopDAO.getDecoPrefList()"); }

		return decoInfoList;
	}

	/**
	 * 개별 데코레이션 유형에 대한 환경설정값 정보목록를 얻는다.<br/>
	 * (menuIconSet 으로 지정된 데코레이션)
	 *
	 * @param decoId 데코레이션 아이디
	 * @param connCtxt Connection Context
	 * @return Vector 메뉴 아이콘 데코레이션 정보
	 * @throws BaseException
	 */
	public Vector<DecoInfoVO> getMenuIconSet(int decoId, ConnectionContext connCtxt) throws BaseException {

		if(log.isInfoEnabled()) { log.info("BEGIN::SysopDAO.getMenuIconSet()"); }

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer selectSql = new StringBuffer();
		Vector<DecoInfoVO> decoInfoList = new Vector<DecoInfoVO>();

		try{
			conn = connCtxt.getConnection();

			// The menuIconSet preference of the given deco holds the id of another deco, whose
			// preferences are returned; without that preference the list is empty.
			selectSql.append(" SELECT (SELECT DECO_TYPE FROM DECO_INFO DI WHERE DI.DECO_ID = DIP.DECO_ID) AS DECO_TYPE, NAME, VALUE ");
			selectSql.append(" FROM DECO_INFO_PREF DIP ");
			selectSql.append(" WHERE DECO_ID = (SELECT VALUE FROM DECO_INFO_PREF DIP WHERE DECO_ID = ? AND NAME = 'menuIconSet') ");

			pstmt = conn.prepareStatement(selectSql.toString());
			pstmt.setInt(1, decoId);
			rslt = pstmt.executeQuery();

			while(rslt.next()) {
				DecoInfoVO deco = new DecoInfoVO();
				deco.setDecoType(rslt.getString("DECO_TYPE"));
				deco.setName(rslt.getString("NAME"));
				deco.setValue(rslt.getString("VALUE"));
				decoInfoList.add(deco);
			}

			rslt.close();
			pstmt.close();

		} catch(Exception e) {
			if(log.isErrorEnabled()) { log.error("SysopDAO.getMenuIconSet()", e);	}
			throw new BaseException("mm.error.sql.problem");
		} finally{
	    	close(rslt);
			close(pstmt);
		}

		if(log.isInfoEnabled()) { log.info("END::SysopDAO.getMenuIconSet()"); }

		return decoInfoList;
	}

	/**
	 * 기존 카페 관리자 권한 해제 및 위임 할 사용자에 대해 관리자 권한 설정
	 * <br/><br/>
	 * [1] 기존 관리자(X)의 권한을 W권한으로 변경 (security_grade_user, cmnt_mmbr)<br/>
	 * [2] 위임 사용자의 기존 권한을 X권한으로 변경 (security_grade_user, cmnt_mmbr)<br/>
	 * [3] 카페 개설자를 위임 사용자로 변경 (community)
	 *
	 * @param opForm
	 * @param connCtxt
	 * @return 기존 관리자 아이디
	 * @throws BaseException
	 */
	public String setCafeAdmin(SysopForm opForm, ConnectionContext connCtxt) throws BaseException {

		// Hands grade X to another member. The current X member is demoted to W in
		// security_grade_user and cmnt_mmbr, the delegate's current grade is replaced by X in
		// both, and community.maker_id becomes the delegate. Returns the previous X member's id,
		// or null when no member had X.
		if(log.isInfoEnabled()) { log.info("BEGIN::SysopDAO.setCafeAdmin()"); }

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();

		String currAdminId = null;

		try{
			conn = connCtxt.getConnection();

			sb.append(" SELECT USER_ID FROM CMNT_MMBR WHERE CMNT_ID = ? AND MMBR_GRD = 'X' ");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, opForm.getCmntId());
			rslt = pstmt.executeQuery();

			if (rslt.next()) {
				currAdminId = rslt.getString(1);
			}
			rslt.close();
			pstmt.close();

			// [1] 기존 관리자 권한 해제(W 기본권한으로 변경)
			sb.setLength(0);
			// The demotion runs first: while the old holder is still the only X member, the
			// subquery on MMBR_GRD = 'X' finds one user. Promoting the delegate first would make
			// it find two and would demote the delegate as well.
			sb.append(" UPDATE SECURITY_GRADE_USER SET GRADE_ID = (SELECT PRINCIPAL_ID FROM SECURITY_PRINCIPAL WhERE FULL_PATH = ?) ");
			sb.append(" WHERE GRADE_ID = (SELECT PRINCIPAL_ID FROM SECURITY_PRINCIPAL WhERE FULL_PATH = ?) ");
			sb.append(" AND USER_ID = (SELECT PRINCIPAL_ID FROM SECURITY_PRINCIPAL WHERE SHORT_PATH = (SELECT USER_ID FROM CMNT_MMBR WHERE CMNT_ID = ? AND MMBR_GRD = 'X' )) ");

			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, "/" + opForm.getCmntId() + "/W");
			pstmt.setString(2, "/" + opForm.getCmntId() + "/X");
			pstmt.setString(3, opForm.getCmntId());
			pstmt.executeUpdate();
			pstmt.close();

			pstmt = conn.prepareStatement(
				" UPDATE CMNT_MMBR SET MMBR_GRD = 'W' WHERE CMNT_ID = ? AND MMBR_GRD = 'X'");
			pstmt.setString(1, opForm.getCmntId());
			pstmt.executeUpdate();
			pstmt.close();

			// [2] 위임 사용자의 기존권한에서 관리자 권한으로 변경
			sb.setLength(0);
			// The delegate's old grade principal is found from "/cmntId/" plus their current
			// grade, e.g. /c1/ and A give /c1/A, so cmnt_mmbr may change only after this
			// statement.
			sb.append(" UPDATE SECURITY_GRADE_USER SET GRADE_ID = (SELECT PRINCIPAL_ID FROM SECURITY_PRINCIPAL WhERE FULL_PATH = ?) ");
			sb.append(" WHERE GRADE_ID = (SELECT PRINCIPAL_ID FROM SECURITY_PRINCIPAL WHERE SHORT_PATH = ?||(SELECT MMBR_GRD FROM CMNT_MMBR WHERE USER_ID = ? AND CMNT_ID = ? )) ");
			sb.append("  AND USER_ID = (SELECT PRINCIPAL_ID FROM SECURITY_PRINCIPAL WHERE SHORT_PATH = (SELECT USER_ID FROM CMNT_MMBR WHERE CMNT_ID = ? AND USER_ID = ? )) ");

			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, "/" + opForm.getCmntId() + "/X");
			pstmt.setString(2, "/" + opForm.getCmntId() + "/");
			pstmt.setString(3, opForm.getUserId());
			pstmt.setString(4, opForm.getCmntId());
			pstmt.setString(5, opForm.getCmntId());
			pstmt.setString(6, opForm.getUserId());
			pstmt.executeUpdate();
			pstmt.close();

			pstmt = conn.prepareStatement(
				" UPDATE CMNT_MMBR SET MMBR_GRD = 'X' WHERE CMNT_ID = ? AND USER_ID = ? ");
			pstmt.setString(1, opForm.getCmntId());
			pstmt.setString(2, opForm.getUserId());
			pstmt.executeUpdate();
			pstmt.close();

			// [3] 카페 개설자 변경
			pstmt = conn.prepareStatement(
				" UPDATE COMMUNITY SET MAKER_ID=? WHERE CMNT_ID = ?");
			pstmt.setString(1, opForm.getUserId());
			pstmt.setString(2, opForm.getCmntId());
			pstmt.executeUpdate();
			pstmt.close();

		} catch(Exception e) {
			if(log.isErrorEnabled()) { log.error("SysopDAO.setCafeAdmin()", e);	}

			throw new BaseException("mm.error.sql.problem");
		} finally{
	    	close(rslt);
			close(pstmt);
		}

		if(log.isInfoEnabled()) { log.info("END::SysopDAO.setCafeAdmin()"); }

		return currAdminId;
	}

	/**
	 * 여러 회원 카페 등록 처리
	 *
	 * @param cmntMmbrList
	 * @param connCtxt
	 * @throws BaseException
	 */
	public void regCmntMmbr(Vector<CmntMmbrVO> cmntMmbrList, ConnectionContext connCtxt) throws BaseException {

		// Registers each member of the list through HomeDAO.setCmntMmbr with act reg and state
		// '20', then assigns the member's grade through SecurityDAO.setSecurityGradeUser. It opens
		// no statements itself, and a failure partway leaves earlier members registered through
		// the same connection context.
		if(log.isInfoEnabled()) { log.info("BEGIN::SysopDAO.regCmntMmbr()"); }

		HomeDAO homeDAO = (HomeDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Home");
		SecurityDAO secDAO = (SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
		HomeForm homeForm = null;

		for(CmntMmbrVO mmbrVO : cmntMmbrList) {
			homeForm = new HomeForm();
			homeForm.setAct("reg");
			homeForm.setStateFlag("20");
			homeForm.setUserNick(mmbrVO.getUserNick());
			homeForm.setCmntId(mmbrVO.getCmntId());
			homeForm.setUserId(mmbrVO.getUserId());
			homeForm.setMmbrGrd(mmbrVO.getMmbrGrd());

			homeDAO.setCmntMmbr(homeForm, connCtxt); // 회원 등록
			// 회원 권한등록
			ParamMap paramMap = new ParamMap();
			paramMap.putString("cmd", "upd");
			paramMap.putString("cmntId", mmbrVO.getCmntId());
			paramMap.putString("userId", mmbrVO.getUserId());
			paramMap.putString("grade", mmbrVO.getMmbrGrd());
			secDAO.setSecurityGradeUser(paramMap, connCtxt);
		}

		if(log.isInfoEnabled()) { log.info("END::SysopDAO.regCmntMmbr()"); }
	}

	/**
	 *  전체 그룹 리스트
	 *
	 * @param opForm
	 * @param connCtxt
	 * @throws BaseException
	 */
	public List<GroupInfoVO> getGroupList(SysopForm opForm,ConnectionContext connCtxt) throws BaseException {

		// Lists principals of type 'G' with an id above 300000 that are not the parent of any
		// principal, with their parent's name; a search key filters names by a contains-match.
		// Results are sorted by parent name, then group name.
		if(log.isInfoEnabled()) { log.info("BEGIN::SysopDAO.getGroupList()"); }


		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();

		List<GroupInfoVO> grpInfoList = new ArrayList<GroupInfoVO>();

		try{
			conn = connCtxt.getConnection();

			sb.append(" SELECT A.PRINCIPAL_ID, A.SHORT_PATH GROUP_ID, NVL((SELECT B.PRINCIPAL_NAME FROM SECURITY_PRINCIPAL B WHERE B.PRINCIPAL_ID = A.PARENT_ID), '') PARENT_NAME, A.PRINCIPAL_NAME GROUP_NAME ");
			sb.append(" FROM SECURITY_PRINCIPAL A ");
			sb.append(" WHERE A.PRINCIPAL_TYPE = 'G' AND A.PRINCIPAL_ID > 300000 ");

			//검색어가 있을시
			boolean hasSrchKey = opForm.getSrchKey() !=null && ! "".equals(opForm.getSrchKey());
            if(hasSrchKey){
            	sb.append(" AND A.PRINCIPAL_NAME LIKE ? ");
			}

			// 부모 그룹을 제외한 나열
			sb.append(" AND A.PRINCIPAL_ID NOT IN ( SELECT C.PARENT_ID FROM SECURITY_PRINCIPAL C WHERE C.PARENT_ID IS NOT NULL) ");

			sb.append(" ORDER BY PARENT_NAME, GROUP_NAME ASC ");

			pstmt = conn.prepareStatement(sb.toString());
			if(hasSrchKey){
				pstmt.setString(1, "%" + opForm.getSrchKey() + "%");
			}
			rslt = pstmt.executeQuery();

			GroupInfoVO grpInfo = null;

			while(rslt.next()) {
				grpInfo = new GroupInfoVO();

				grpInfo.setPrincipalId(rslt.getInt(1));
	            grpInfo.setShortPath(rslt.getString(2));
	            grpInfo.setParentName(rslt.getString(3));
	            grpInfo.setPrincipalName(rslt.getString(4));

	            grpInfoList.add(grpInfo);
			}

		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("SysopDAO.getGroupList()", e);
			}
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if(log.isInfoEnabled()) { log.info("END::SysopDAO.getGroupList()"); }

		return grpInfoList;
	}

	/**
	 *  그룹에 소속된 멤버(사용자) 리스트
	 *
	 * @param opForm
	 * @param connCtxt
	 * @throws BaseException
	 */
	public List<UserInfoVO> getUserListByGroup(SysopForm opForm,ConnectionContext connCtxt) throws BaseException {

		// Lists users with the group of their org code, named parent/group. cateId may hold
		// several org codes, comma-separated and optionally quoted, each bound to its own
		// placeholder; a search key filters nm_kor by a contains-match.
		if(log.isInfoEnabled()) { log.info("BEGIN::SysopDAO.getUserListByGroup()"); }

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		StringBuffer sb = new StringBuffer();

		List<UserInfoVO> userInfoList = new ArrayList<UserInfoVO>();

		try{
			conn = connCtxt.getConnection();

			sb.append(" SELECT USER_ID, NM_KOR, ORG_CD, NVL((SELECT A.PRINCIPAL_NAME FROM SECURITY_PRINCIPAL A WHERE A.PRINCIPAL_ID = SP.PARENT_ID), '')||'/'||SP.PRINCIPAL_NAME AS GROUP_NAME ");
			sb.append(" FROM USERPASS UP ");
			sb.append(" JOIN SECURITY_PRINCIPAL SP ON SP.SHORT_PATH = UP.ORG_CD ");
			sb.append(" WHERE 1=1 ");

			//소속그룹
			List<String> orgCdList = new ArrayList<String>();
			if(opForm.getCateId() !=null && ! "".equals(opForm.getCateId())){
				orgCdList = splitCodeList(opForm.getCateId());
				if(!orgCdList.isEmpty()){
					sb.append(" AND ORG_CD IN ( ");
					// One placeholder per code: three codes give " AND ORG_CD IN ( ?, ?, ? )".
					for(int i = 0; i < orgCdList.size(); i++){
						sb.append(i == 0 ? "?" : ", ?");
					}
					sb.append(" )");
				}
			}

			//검색어
			boolean hasSrchKey = opForm.getSrchKey() !=null && ! "".equals(opForm.getSrchKey());
			if(hasSrchKey){
	        	sb.append(" AND NM_KOR LIKE ? ");
			}

			sb.append(" ORDER BY GROUP_NAME, NM_KOR ASC ");

			pstmt = conn.prepareStatement(sb.toString());
			// Bind order follows the text: each org code, then the search pattern.
			int paramIdx = 1;
			for(String orgCd : orgCdList){
				pstmt.setString(paramIdx++, orgCd);
			}
			if(hasSrchKey){
				pstmt.setString(paramIdx++, "%" + opForm.getSrchKey() + "%");
			}
			rslt = pstmt.executeQuery();

			UserInfoVO userInfo = null;

			while(rslt.next()) {
				userInfo = new UserInfoVO();

				userInfo.setUserId(rslt.getString(1));
	            userInfo.setUserName(rslt.getString(2));
	            userInfo.setGroupId(rslt.getString(3));
	            userInfo.setGroupName(rslt.getString(4));

	            userInfoList.add(userInfo);
			}

		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("SysopDAO.getUserListByGroup()", e);
			}
			throw new BaseException("mm.error.sql.problem");
		} finally {
			close(rslt);
			close(pstmt);
		}

		if(log.isInfoEnabled()) { log.info("END::SysopDAO.getUserListByGroup()"); }

		return userInfoList;
	}

	/**
	 * Splits a comma list of codes, trims each, removes surrounding single quotes and collapses
	 * doubled quotes inside, and drops empty entries; "'A1', 'B''2', ,C" gives A1, B'2 and C.
	 */
	private static List<String> splitCodeList(String codes) {
		List<String> list = new ArrayList<String>();
		for(String token : codes.split(",")) {
			String code = token.trim();
			if(code.length() >= 2 && code.startsWith("'") && code.endsWith("'")) {
				code = code.substring(1, code.length() - 1).replace("''", "'");
			}
			if(code.length() > 0) {
				list.add(code);
			}
		}
		return list;
	}


	
	@Override
	public void uploadUserImage(String cmntId, FileUploadForm fuForm, String cmd) throws BaseException {
		String fileName;
		long   fileSize;
		String fileMask;
		String fileExt;
		// Saves an uploaded background image as a temporary file in the cafe's folder:
		// cmntId/TITLE_BG_IMG_IMSI for cmd title and cmntId/SKIN_CAFE_BG_IMG_IMSI otherwise.
		// copyUserImageFile later copies it to the final name, and deleteUserImage discards it. A
		// new upload overwrites the previous temporary file, and an empty upload writes nothing.
		if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.uploadUserImage()");
		try {
			MultipartFile cafeImg = fuForm.getFile();
			fileName = cafeImg.getOriginalFilename();
			fileSize = cafeImg.getSize();
			fileExt = null;			
			
			/**
			 * File MASK를 처리한다. 
			 * - CmntID/TITLE_BG_IMG_IMSI 또는 CmntID/SKIN_CAFE_BG_IMG_IMSI
			 */			
			fileMask=cmntId+"/";
			if (fileSize > 0) {
				fileExt = getFileExtend(fileName);
				if (!fileExt.equalsIgnoreCase("gif") && !fileExt.equalsIgnoreCase("jpg") && 
					!fileExt.equalsIgnoreCase("jpeg") && !fileExt.equalsIgnoreCase("bmp") &&
					!fileExt.equalsIgnoreCase("png"))
				{
				    throw new BaseException("eb.error.extension.prohibit");
				}				
				// The file name is fixed per cmd, not per upload, so at most one pending image of
				// each kind exists per cafe.
				if("title".equals(cmd)){
					fileMask+="TITLE_BG_IMG_IMSI";
				}else{
					fileMask+="SKIN_CAFE_BG_IMG_IMSI";	
				}
				fuForm.setFileMask(fileMask);
				fileName=ColaUtil.getCafeEachFullPath(fuForm.getRealPath(), fileMask);
				/**
				 * 1) 이전에 파일이 등록되어 있는 지 조사한다. 
				 *    - 있다면? 기존 파일은 삭제하지 않고, 신규로 등록되는 파일에 대해 갱신한다.
				 * 2) 이전에 파일이 없다면, 신규 파일을 등록한다. 
				 */				 
				File diskFile = new File(fileName);
				if (diskFile.exists()) {					
					if (!diskFile.canWrite()) {						
					    throw new BaseException("eb.error.cant.write.file");
					}						
				}
				else{
					diskFile.getParentFile().mkdirs();	// the cafe's folder may not exist yet
					if (!diskFile.createNewFile()) {
						throw new BaseException("eb.error.not.exist.file");
					}
				}
				fuForm.getFile().transferTo(diskFile);
			}
		}
		catch (BaseException be) {
			if (log.isErrorEnabled()) log.error("SysopDAO.uploadUserImage()", be);
			throw be;
		}
		catch (Exception e) {
			if (log.isErrorEnabled()) log.error("SysopDAO.uploadUserImage()", e);
			throw new BaseException("mm.error.sql.problem");
		}
		if (log.isInfoEnabled()) log.info("END::SysopDAO.uploadUserImage()");
			
	}
	
	@Override
	public void deleteUserImage(String realPath, String cmntId, String cmd) throws BaseException {		
		// Removes the temporary image of the given kind if present; a missing file is not an
		// error.
		if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.deleteUserImage()");
		try{
			String fileMask = cmntId+"/";
			if("title".equals(cmd)){
				fileMask+="TITLE_BG_IMG_IMSI";
			}else{
				fileMask+="SKIN_CAFE_BG_IMG_IMSI";
			}
			String filePath=ColaUtil.getCafeEachFullPath(realPath, fileMask);
			File imageFile = new File(filePath);
			if(imageFile.exists()){				
				imageFile.delete();
			}
		}catch (Exception e) {
			if (log.isErrorEnabled()) log.error("SysopDAO.deleteUserImage()", e);
			throw new BaseException("mm.error.sql.problem");
		}	
		if (log.isInfoEnabled()) log.info("END::SysopDAO.deleteUserImage()");
	}
	
	
@Override
public void copyUserImageFile(String realPath, String cmntId, String cmd) throws BaseException {
		
		// Copies the temporary image of the given kind to its final name, TITLE_BG_IMG or
		// SKIN_CAFE_BG_IMG, replacing any existing final file; the temporary file stays. Without a
		// temporary file nothing changes.
		if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.copyCafeBgFile()");
	
		try {
			String imsiFileMask = cmntId+"/";
			String fileMask = cmntId+"/";
			
			if("title".equals(cmd)){
				imsiFileMask+="TITLE_BG_IMG_IMSI";
				fileMask+="TITLE_BG_IMG";
			}else{
				imsiFileMask+="SKIN_CAFE_BG_IMG_IMSI";
				fileMask+="SKIN_CAFE_BG_IMG";
			}
			
			String imsiFileName=ColaUtil.getCafeEachFullPath(realPath, imsiFileMask);
			File   imsiFile     = new File(imsiFileName);
			
			String fileName=ColaUtil.getCafeEachFullPath(realPath, fileMask);
			File   file         = new File(fileName);
			
			if(imsiFile.exists()){				
				if(file.exists()) {
					// Target File Delete ...
					file.delete();
				}
				// Target File Create ...			
				InputStream in  = new FileInputStream(imsiFile);		
				OutputStream out = null;
				try {
					out = new FileOutputStream(file);

					// Copies in 1024-byte chunks until read stops returning bytes.
					byte[] buf = new byte[1024];
					int len;

					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				} finally {
					// The output is closed first, and the input is closed even if closing the
					// output fails.
					try {
						if (out != null) out.close();
					} finally {
						in.close();
					}
				}
			}

		} catch (Exception e) {
			if (log.isErrorEnabled()) log.error("SysopDAO.copyCafeBgFile()", e);
			throw new BaseException("mm.error.sql.problem");
		}	
		if (log.isInfoEnabled()) log.info("END::SysopDAO.copyCafeBgFile()");
	}

@Override
public DecoInfoVO getDecoInfoByDecoType(int templateId, String decoType, ConnectionContext connCtxt) throws BaseException {
	
	if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.getDecoInfoByDecoType()");
	
	PreparedStatement pstmt = null;
	ResultSet  rslt = null;
	DecoInfoVO deco = null;
	
	try {
		// the deco_info row of this template and type, or null when there is none
		pstmt = connCtxt.getConnection().prepareStatement("SELECT DECO_ID, DECO_TYPE, USE_CNT, REG_USER_ID, REG_DATIM FROM DECO_INFO WHERE DECO_ID = ? AND DECO_TYPE = ?");
		pstmt.setInt(1, templateId);
		pstmt.setString(2, decoType);
		rslt = pstmt.executeQuery();
		
		// An existing id with a different type also gives null.
		if (rslt.next()) {
			deco = new DecoInfoVO();
			deco.setDecoId(rslt.getInt("DECO_ID"));
			deco.setDecoType(rslt.getString("DECO_TYPE"));
			deco.setUseCount(rslt.getInt("USE_CNT"));
			deco.setRegUserId(rslt.getString("REG_USER_ID"));
			deco.setRegDatim(rslt.getTimestamp("REG_DATIM"));
		}
	}
	catch (Exception e) {
		if (log.isErrorEnabled()) log.error("SysopDAO.getDecoInfoByDecoType()", e);
		throw new BaseException("mm.error.sql.problem");
	}
	finally {
		close(rslt);
		close(pstmt);
	}
	
	if (log.isInfoEnabled()) log.info("END::SysopDAO.getDecoInfoByDecoType()");
	return deco;
}

	@Override
	public Vector<DecoInfoVO> getSkinDecoPrefList(int skinId, ConnectionContext connCtxt)
			throws BaseException {
		
		// Reads the preferences stored for a skin. The skin deco's skinNm value, prefixed with
		// CAFE.THEME., is used as the cmnt_id of cmnt_deco_pref; e.g. skinNm blue reads cmnt_id
		// CAFE.THEME.blue.
		if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.getSkinDecoPrefList()");
		
		Connection	conn = null;
		PreparedStatement pstmt = null;
		ResultSet  rslt = null;
		
		Vector<DecoInfoVO> decoInfoList = new Vector<DecoInfoVO>();
		DecoInfoVO deco = null;
		
		try {
			conn = connCtxt.getConnection();
			
			// CF0803, CF1101, CF1102, CF1201 항목을 제외한 스킨별 설정 정보 조회
			String selectSql = "SELECT * fROM CMNT_DECO_PREF WHERE CMNT_ID = (SELECT 'CAFE.THEME.'||VALUE FROM DECO_INFO_PREF WHERE DECO_ID = ? AND NAME = 'skinNm') AND DECO_TYPE NOT IN ('CF0803','CF1101','CF1102','CF1201')";
			pstmt = conn.prepareStatement(selectSql);
			pstmt.setInt(1,skinId);
			rslt = pstmt.executeQuery();
			
			while(rslt.next()) {
				deco = new DecoInfoVO();
				deco.setDecoType(rslt.getString("DECO_TYPE"));
				deco.setName(rslt.getString("NAME"));
				deco.setValue(rslt.getString("VALUE"));
				decoInfoList.add(deco);
			}
			
			rslt.close();
			pstmt.close();
		}
		catch (Exception e) {
			if (log.isErrorEnabled()) log.error("SysopDAO.getSkinDecoPrefList()", e);
			throw new BaseException("mm.error.sql.problem");
		}
		finally {
			close(rslt);
			close(pstmt);
		}
		
		if (log.isInfoEnabled()) log.info("END::SysopDAO.getSkinDecoPrefList()");
		return decoInfoList;
	}
	
	@Override
	public Vector<DecoInfoVO> getSkinColorDecoPrefList(int skinId, ConnectionContext connCtxt)
			throws BaseException {
		
		// Same theme lookup as getSkinDecoPrefList, limited to CF0803 rows whose names start with
		// colorSet.
		if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.getSkinColorDecoPrefList()");
		
		Connection	conn = null;
		PreparedStatement pstmt = null;
		ResultSet  rslt = null;
		
		Vector<DecoInfoVO> decoInfoList = new Vector<DecoInfoVO>();
		DecoInfoVO deco = null;
		
		try {
			conn = connCtxt.getConnection();
			
			// 스킨 항목 중 색상에 해당되는 컬러셋 정보만 가지고 옴
			String selectSql = "SELECT * fROM CMNT_DECO_PREF WHERE CMNT_ID = (SELECT 'CAFE.THEME.'||VALUE FROM DECO_INFO_PREF WHERE DECO_ID = ? AND NAME = 'skinNm') AND DECO_TYPE = 'CF0803' AND NAME LIKE 'colorSet%' "; 
			pstmt = conn.prepareStatement(selectSql);
			pstmt.setInt(1,skinId);
			rslt = pstmt.executeQuery();
			
			while(rslt.next()) {
				deco = new DecoInfoVO();
				deco.setDecoType(rslt.getString("DECO_TYPE"));
				deco.setName(rslt.getString("NAME"));
				deco.setValue(rslt.getString("VALUE"));
				decoInfoList.add(deco);
			}
			
			rslt.close();
			pstmt.close();
		}
		catch (Exception e) {
			if (log.isErrorEnabled()) log.error("SysopDAO.getSkinColorDecoPrefList()", e);
			throw new BaseException("mm.error.sql.problem");
		}
		finally {
			close(rslt);
			close(pstmt);
		}
		
		if (log.isInfoEnabled()) log.info("END::SysopDAO.getSkinColorDecoPrefList()");
		return decoInfoList;
	}
	
	
	/**
	 * DECO_TYPE으로 DECO_INFO, DECO_INFO_PREF 조회 
	 */
	@Override
	public Vector<DecoInfoVO> getSkinDecoInfoListByDecoType(PageUtil page, ConnectionContext connCtxt)
			throws BaseException {
		// Pages over the decos of type CF0801, ordered by deco id. Each gives its skinNm as name,
		// its tplImg as value and its colorSet preference split on commas; e.g. "red,blue" becomes
		// two entries.
		if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.getSkinDecoInfoListByDecoType()");
		Connection conn = null;
        PreparedStatement pstmt = null;
        StringBuffer selectSql = null;
        ResultSet rslt = null;

        Vector<DecoInfoVO> decoInfoList = new Vector<DecoInfoVO>();
        DecoInfoVO deco = null;

        try {
            conn = connCtxt.getConnection();
            selectSql = new StringBuffer();
            selectSql.append(" SELECT * FROM ( ");
            selectSql.append(" SELECT ROW_NUMBER() OVER(ORDER BY S.DECO_ID ASC) RN, S.* FROM ( ");
            selectSql.append(" SELECT DECO_ID, VALUE AS SKIN_NAME, (SELECT VALUE FROM DECO_INFO_PREF A WHERE A.DECO_ID = C.DECO_ID AND NAME = 'tplImg') AS TPL_IMG, ");
            selectSql.append(" (SELECT VALUE FROM DECO_INFO_PREF B WHERE B.DECO_ID = C.DECO_ID AND NAME = 'colorSet') COLOR_SET "); 
            selectSql.append(" FROM DECO_INFO_PREF C WHERE DECO_ID IN ( SELECT DECO_ID FROM DECO_INFO WHERE DECO_TYPE = 'CF0801') AND NAME = 'skinNm' ");
            selectSql.append(" ) S ) T WHERE T.RN BETWEEN "+page.getCurrentStartRow()+" AND "+page.getCurrentEndRow());

            pstmt = conn.prepareStatement(selectSql.toString());
            rslt = pstmt.executeQuery();

            while (rslt.next()) {
            	deco = new DecoInfoVO();
            	deco.setDecoId(rslt.getInt("DECO_ID"));
            	deco.setName(rslt.getString("SKIN_NAME"));
            	deco.setValue(rslt.getString("TPL_IMG"));
            	
            	Vector<String> colorset = new Vector<String>();
            	
            	for(String color : rslt.getString("COLOR_SET").split(",")){
            		colorset.add(color);
            	}
            	
            	deco.setColorSet(colorset);
            	
            	decoInfoList.add(deco);
            }

            rslt.close();
            pstmt.close();

        } catch (Exception e) {
            if (log.isErrorEnabled()) log.error("SysopDAO.getSkinDecoInfoListByDecoType()", e);
            String sql = selectSql == null ? "" : selectSql.toString();
            System.out.println(sql);
            log.error(e.getMessage(), e);
            throw new BaseException("mm.error.sql.problem");
        } finally {
            close(rslt);
            close(pstmt);
        }

        if (log.isInfoEnabled()) log.info("END::SysopDAO.getSkinDecoInfoListByDecoType()");
        return decoInfoList;
	}
}
