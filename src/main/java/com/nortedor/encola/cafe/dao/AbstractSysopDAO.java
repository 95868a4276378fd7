package com.nortedor.encola.cafe.dao;
import com.nortedor.enboard.dao.BaseDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.enboard.servlet.Thumbnailer;
import com.nortedor.enboard.util.FormatUtil;
import com.nortedor.enboard.util.ValidateUtil;
import com.nortedor.encola.cafe.form.FileUploadForm;
import com.nortedor.encola.cafe.form.SysopForm;
import com.nortedor.encola.common.util.ColaUtil;
import com.nortedor.encola.common.vo.CmntLangVO;
import com.nortedor.encola.common.vo.CmntTagVO;
import com.nortedor.enview.Enview;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.DAOFactory;
import com.nortedor.enview.components.portletregistry.PortletRegistry;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.multipart.MultipartFile;

/**
 * Community 생성 및 관리 jdbc Implements
 */
public class AbstractSysopDAO extends BaseDAO implements SysopDAO {
	private Log log = LogFactory.getLog(this.getClass());
	
	/**
	 * This text is appended directly into the SQL, so it must be an SQL expression. It is
	 * protected so subclasses can replace it.
	 */
	protected String sysDateSql = "SYSDATE";
	
	protected PortletRegistry  portletRegistry =
    	(PortletRegistry) Enview.getComponentManager().getComponent("com.nortedor.enview.components.portletregistry.PortletRegistry");

	final int TITLE_AREA = 0;
	final int GATE_AREA = 1;
	final int MENU_AREA = 2;
	final int CNTT_AREA = 3;
	final int BUGA_AREA = 4;
	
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
			// There is no column list, so the selected values must follow cmnt_deco's column
			// order. The copied decos are marked 'Y'.
			pstmt = conn.prepareStatement("INSERT INTO cmnt_deco SELECT ?, deco_type, 'Y' FROM deco_info WHERE deco_id=?");
			pstmt.setString(++idx,  cmntId);
			pstmt.setInt(++idx,  decoId);
			pstmt.executeUpdate();
			pstmt.close();
			insPstmt = conn.prepareStatement("INSERT INTO cmnt_deco_pref (cmnt_id, deco_type, name, value, big_value) SELECT ?, ?, ?, value, big_value FROM deco_info_pref WHERE deco_id=? AND name=?");
			// The LEFT OUTER JOIN yields one row with a null name for a deco that has no prefs.
			// The insert then matches name=NULL, which selects nothing, so no pref rows are
			// copied.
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
				insPstmt.setString(++idx, rslt.getString(2));
				insPstmt.executeUpdate();
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("SysopDAO.copyDecoInfo2CmntDeco()", e);
			}
			// The cause is only logged. Callers receive the generic message key.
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

	public void copyCmntDeco2CmntDeco(String frCmntId, String toCmntId, ConnectionContext connCtxt)
			throws BaseException {
		if (log.isInfoEnabled()){
			log.info("BEGIN::SysopDAO.copyCmntDeco2CmntDeco()");
		}
		Connection		conn	= null;
		PreparedStatement pstmt	= null;
		try {
			conn = connCtxt.getConnection();
			// This is a positional insert that copies sys_yn unchanged. It relies on cmnt_deco's
			// column order.
			pstmt = conn.prepareStatement("INSERT INTO cmnt_deco SELECT ?, deco_type, sys_yn FROM cmnt_deco WHERE cmnt_id=?");
			int idx = 0;
			pstmt.setString(++idx,  toCmntId);
			pstmt.setString(++idx,  frCmntId );
			pstmt.executeUpdate();
			pstmt.close();
			// This is also positional and relies on cmnt_deco_pref's column order (cmnt_id,
			// deco_type, name, value, big_value).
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
			// Tags are returned sorted. If the community has no tags, the list is empty, not null.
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
    	if (log.isInfoEnabled()){
			log.info("BEGIN::SysopDAO.setBaseInfoBaseCafeImg()");
		}

    	try {
    		MultipartFile cafeImg = fuForm.getFile();
    		String fileName = cafeImg.getOriginalFilename();
    		long fileSize = cafeImg.getSize();
    		String fileExt = null;

    		// An empty upload (size 0) saves nothing and leaves the form's fileMask as it was.
    		if (fileSize > 0) {
	    		// 확장자 검사
	    		fileExt = getFileExtend(fileName);
	    		// Case is ignored, so "PNG" and "Jpg" pass. Any other extension stops the upload
	    		// before a file is created.
	    		if (!fileExt.equalsIgnoreCase("gif") &&
						!fileExt.equalsIgnoreCase("jpg") &&
						!fileExt.equalsIgnoreCase("jpeg") &&
						!fileExt.equalsIgnoreCase("bmp") &&
						!fileExt.equalsIgnoreCase("png")) {
					throw new BaseException("eb.error.extension.prohibit");
				}

				// The mask is 8 date digits, then the epoch milliseconds, then "_" and the
				// extension, for example "..._png". The underscore means the mask has no dot
				// extension.
				String fileMask = (new StringBuilder()).append(FormatUtil.getDateF("yyyyMMdd")).
				append(System.currentTimeMillis()).append("_").append(fileExt).toString();

				fuForm.setFileMask(fileMask);

				// 임시 디렉토리에는 yyyyMMdd+현재시각_확장자 이름으로 저장된다.
				fileName = ColaUtil.getCafeEachFullPath(fuForm.getRealPath(),
						new StringBuilder("imsi").append(System.getProperty("file.separator")).append(fileMask).toString());

				File diskFile = new File(fileName);

				// An existing file with the same mask is overwritten if it is writable.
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

            // A missing or empty stored open_yn counts as a change. A change sets changeGrd to
            // "Y", unprotects or protects the cafe page, and adjusts anonymous board permissions
            // below.
            boolean isChangedOpenYn	= ValidateUtil.isEmpty(openYn) ? true : !openYn.equals(opForm.getOpenYn());
            if (isChangedOpenYn) {
    			opForm.setChangeGrd("Y");
            }

            if (isChangedOpenYn) {
                pstmt = conn.prepareStatement("UPDATE page SET is_protected=? WHERE path=?");
                idx = 0;
                // is_protected is 0 only when the new open_yn equals "y". Any other value sets it
                // to 1.
                pstmt.setInt(++idx, "y".equals(opForm.getOpenYn()) ? 0 : 1 );
                pstmt.setString(++idx, "/cafe/"+opForm.getCmntUrl());
                pstmt.executeUpdate();
                pstmt.close();
            }

    		// Basic Info
            sb.setLength(0);
    		sb.append("UPDATE community");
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
    		// COUNT always returns one row, so exactly one of update or insert runs for this
    		// language.
    		pstmt = conn.prepareStatement("SELECT COUNT(cmnt_id) FROM cmnt_lang WHERE cmnt_id=? AND lang_knd=?");
    		idx = 0;
    		pstmt.setString(++idx,  opForm.getCmntId());
    		pstmt.setString(++idx,  opForm.getLangKnd());
    		rslt = pstmt.executeQuery();
    		if ( rslt.next() ) {
    			if ( rslt.getInt(1) > 0 ) {
    				// Update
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
    		sb.append("UPDATE page");
    		sb.append(" SET title=?, short_title=?");
    		// The cafe page is found by its CF system code, its path "/cafe/" + url, and its name
    		// equal to the url.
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
    		pstmt = conn.prepareStatement("INSERT INTO cmnt_tag (tag, cmnt_id) VALUES (?,?)");
    		StringTokenizer stnz = new StringTokenizer(opForm.getCmntTag(), ",");
    		while ( stnz.hasMoreTokens() ) {
    			idx = 0;
    			pstmt.setString(++idx,  stnz.nextToken());
    			pstmt.setString(++idx,  opForm.getCmntId());
    			pstmt.executeUpdate();
    		}
    		pstmt.close();

    		// This runs only after community.open_yn has been updated above.
    		if ( isChangedOpenYn ) {
    			SecurityDAO secDAO = (SecurityDAO)DAOFactory.getInst().getDAO("com.nortedor.encola.cafe.dao.spi.Security");
    			secDAO.adjustCafeBoardAnonPermission(opForm.getCmntId(), connCtxt);
            }
            
    		if (!ValidateUtil.isEmpty(opForm.getFileMask())) {
    			// fileMask comes from the form and is joined to the cafe and imsi directories
    			// below, so it must be a bare name before any path is built from it.
    			if (!isPlainFileName(opForm.getFileMask())) {
    				throw new BaseException("cf.error.not.exist.cmnt.img");
    			}
    			String cafeDirPath = ColaUtil.getCafeEachFullPath(opForm.getRealPath(), opForm.getCmntId());

    			// Get previous image name
    			pstmt = conn.prepareStatement("SELECT value FROM cmnt_deco_pref WHERE cmnt_id=? AND deco_type=? AND name=?");
    			idx = 0;
    			pstmt.setString(++idx,  opForm.getCmntId());
    			pstmt.setString(++idx,  "CF1001");
    			pstmt.setString(++idx,  "tplImg");
    			rslt = pstmt.executeQuery();
    			if ( rslt.next() ) {
    				String oldFileMask = rslt.getString(1);
    				// The stored old name is also joined to cafeDirPath, so it is deleted only if
    				// it is non-empty and a bare name.
    				if (!ValidateUtil.isEmpty(oldFileMask) && isPlainFileName(oldFileMask)) {
    					File oldFile = new File(cafeDirPath + System.getProperty("file.separator") + oldFileMask);
        				// The thumbnail has the same name with a "T" prefix, matching the path
        				// built for the new thumbnail below.
        				File oldThumbFile = new File(cafeDirPath + System.getProperty("file.separator") + "T" + oldFileMask);
        				// Delete file
        				oldFile.delete();
        				oldThumbFile.delete();
    				}    				
    			}
    			pstmt.close();

    			// Update New Deco Info
    			pstmt = conn.prepareStatement("UPDATE cmnt_deco_pref SET value=? WHERE cmnt_id=? AND deco_type=? AND name=?");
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
        		String tmpFilePath = ColaUtil.getCafeEachFullPath(opForm.getRealPath(),
        				new StringBuilder("imsi").	append(System.getProperty("file.separator")).append(opForm.getFileMask()).toString());
        		File tmpFile = new File(tmpFilePath);
        		// The image must already be in imsi under this mask, as saved by
        		// setBaseInfoBaseCafeImg. By this point the community, page, tag and deco updates
        		// have already run on this connection.
        		if (tmpFile.exists()) {
        			tmpFile.renameTo(imgFile);
        		} else {
        			throw new BaseException("cf.error.not.exist.cmnt.img");
        		}

        		// Create thumbnail
        		String thumbFilePath = cafeDirPath + System.getProperty("file.separator") + "T" + opForm.getFileMask();
        		// The thumbnail is written next to the image as "T" + mask, using the sizes 108
        		// and 64.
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
     * Returns true only for a bare file name. "../x.png" gives getName() "x.png", which differs
     * from the input, so it fails; names with '/' or '\\', "." and ".." fail as well.
     */
    private boolean isPlainFileName(String name) {
    	return name.equals(new File(name).getName())
    			&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
    			&& !name.equals(".") && !name.equals("..");
    }

    public CmntLangVO getCmntRule( String cmntId, String langKnd, ConnectionContext connCtxt ) throws BaseException {
    	if ( log.isInfoEnabled() ) {
    		log.info("BEGIN::SysopDAO.getCmntRule()");
    	}
    	Connection conn					= null;
    	PreparedStatement pstmt		= null;
    	ResultSet rslt						= null;
    	// The ids are set before the query, so the VO comes back with cmntId and langKnd even when
    	// no cmnt_lang row exists. In that case cmntRule stays unset.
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
    
    public void setCmntRule( CmntLangVO langVO, ConnectionContext connCtxt ) throws BaseException {
    	if ( log.isInfoEnabled() ) {
    		log.info("BEGIN::SysopDAO.setCmntRule()");
    	}
    	Connection conn					= null;
    	PreparedStatement pstmt		= null;
    	ResultSet rslt						= null;
    	try {
    		conn = connCtxt.getConnection();
    		// This only updates. If no cmnt_lang row exists for this language, the rule is not
    		// stored.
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
}
