package com.nortedor.encola.cafe.dao;

import com.nortedor.enboard.dao.BaseDAO;
import com.nortedor.enboard.exception.BaseException;
import com.nortedor.encola.cafe.form.FileUploadForm;
import com.nortedor.encola.common.util.ColaUtil;
import com.nortedor.encola.common.util.PageUtil;
import com.nortedor.encola.common.vo.DecoInfoVO;
import com.nortedor.enview.components.dao.ConnectionContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.multipart.MultipartFile;

public class AbstractSysopDAO extends BaseDAO implements SysopDAO {

	private Log	log	= LogFactory.getLog(getClass());
	
	@Override
	public void uploadUserImage(String cmntId, FileUploadForm fuForm, String cmd) throws BaseException {
		String fileName;
		long   fileSize;
		String fileMask;
		String fileExt;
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
			// An empty upload (size 0) is skipped silently: no extension check, no file written,
			// no error.
			if (fileSize > 0) {
				fileExt = getFileExtend(fileName);
				// Only gif, jpg, jpeg, bmp and png pass, compared case-insensitively, so "PNG" is
				// accepted.
				if (!fileExt.equalsIgnoreCase("gif") && !fileExt.equalsIgnoreCase("jpg") && 
					!fileExt.equalsIgnoreCase("jpeg") && !fileExt.equalsIgnoreCase("bmp") &&
					!fileExt.equalsIgnoreCase("png"))
				{
				    throw new BaseException("eb.error.extension.prohibit");
				}				
				// Any cmd other than "title" selects the skin background image, including null.
				if("title".equals(cmd)){
					fileMask+="TITLE_BG_IMG_IMSI";
				}else{
					fileMask+="SKIN_CAFE_BG_IMG_IMSI";	
				}
				fuForm.setFileMask(fileMask);
				// The image goes to the temporary _IMSI path. copyUserImageFile later promotes it
				// to the final name, and deleteUserImage discards it.
				fileName=ColaUtil.getCafeEachFullPath(fuForm.getRealPath(), fileMask);
				/**
				 * 1) 이전에 파일이 등록되어 있는 지 조사한다. 
				 *    - 있다면? 기존 파일은 삭제하지 않고, 신규로 등록되는 파일에 대해 갱신한다.
				 * 2) 이전에 파일이 없다면, 신규 파일을 등록한다. 
				 */				 
				File diskFile = new File(fileName);
				// An existing temporary file is overwritten rather than deleted first, so it must
				// be writable.
				if (diskFile.exists()) {					
					if (!diskFile.canWrite()) {						
					    throw new BaseException("eb.error.cant.write.file");
					}						
				}
				else{
					if (!diskFile.createNewFile()) {
						throw new BaseException("eb.error.not.exist.file");
					}
				}
				// transferTo replaces the contents of the file that was checked or created above.
				fuForm.getFile().transferTo(diskFile);
			}
		}
		catch (BaseException be) {
			if (log.isErrorEnabled()) log.error("SysopDAO.uploadUserImage()", be);
			// BaseException is rethrown unchanged so its message key survives. Every other failure
			// becomes mm.error.sql.problem.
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
			// Only the temporary _IMSI file is removed. A missing file is not an error, and the
			// result of delete is not checked.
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
			
			// Without a temporary file nothing happens and the current final image stays as it is.
			if(imsiFile.exists()){				
				// The old final image is deleted before the copy, so a failure while copying can
				// leave no final image.
				if(file.exists()) {
					// Target File Delete ...
					file.delete();
				}
				// Target File Create ...			
				InputStream in  = new FileInputStream(imsiFile);		
				OutputStream out = new FileOutputStream(file);

				byte[] buf = new byte[1024];
				int len;

				// The copy runs in 1024-byte chunks and ends when read returns -1 at end of file.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
			}

		} catch (Exception e) {
			if (log.isErrorEnabled()) log.error("SysopDAO.copyCafeBgFile()", e);
			throw new BaseException("mm.error.sql.problem");
		}	
		if (log.isInfoEnabled()) log.info("END::SysopDAO.copyCafeBgFile()");
	}

@Override
public DecoInfoVO getDecoInfoByDecoType(int templateId, String decoType, ConnectionContext connCtxt) throws BaseException {
	
	
	return null;
}

	@Override
	public Vector<DecoInfoVO> getSkinDecoPrefList(int skinId, ConnectionContext connCtxt)
			throws BaseException {
		
		if (log.isInfoEnabled()) log.info("BEGIN::SysopDAO.getSkinDecoPrefList()");
		
		Connection	conn = null;
		PreparedStatement pstmt = null;
		ResultSet  rslt = null;
		
		Vector<DecoInfoVO> decoInfoList = new Vector<DecoInfoVO>();
		DecoInfoVO deco = null;
		
		try {
			// The connection belongs to connCtxt and is left open here. Only the statement and
			// result set are closed.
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
            // Rows are numbered in DECO_ID order so that pages stay stable between requests.
            selectSql.append(" SELECT ROW_NUMBER() OVER(ORDER BY S.DECO_ID ASC) RN, S.* FROM ( ");
            selectSql.append(" SELECT DECO_ID, VALUE AS SKIN_NAME, (SELECT VALUE FROM DECO_INFO_PREF A WHERE A.DECO_ID = C.DECO_ID AND NAME = 'tplImg') AS TPL_IMG, ");
            selectSql.append(" (SELECT VALUE FROM DECO_INFO_PREF B WHERE B.DECO_ID = C.DECO_ID AND NAME = 'colorSet') COLOR_SET "); 
            selectSql.append(" FROM DECO_INFO_PREF C WHERE DECO_ID IN ( SELECT DECO_ID FROM DECO_INFO WHERE DECO_TYPE = 'CF0801') AND NAME = 'skinNm' ");
            // Both bounds are inclusive. With start 11 and end 20, ten skins are returned.
            selectSql.append(" ) S ) T WHERE T.RN BETWEEN "+page.getCurrentStartRow()+" AND "+page.getCurrentEndRow());

            pstmt = conn.prepareStatement(selectSql.toString());
            rslt = pstmt.executeQuery();

            while (rslt.next()) {
            	deco = new DecoInfoVO();
            	deco.setDecoId(rslt.getInt("DECO_ID"));
            	deco.setName(rslt.getString("SKIN_NAME"));
            	deco.setValue(rslt.getString("TPL_IMG"));
            	
            	Vector<String> colorset = new Vector<String>();
            	
            	// Every listed skin needs a colorSet row. A null COLOR_SET ends the call with
            	// mm.error.sql.problem. "red,blue" gives ["red", "blue"].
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
            String sql = selectSql.toString();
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
