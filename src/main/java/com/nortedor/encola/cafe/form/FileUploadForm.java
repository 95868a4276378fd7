/*
 * Holds an uploaded MultipartFile together with the fileMask, extFolder and realPath strings, each
 * stored and returned as given.
 */
package com.nortedor.encola.cafe.form;

import com.nortedor.enboard.form.BaseForm;

import org.springframework.web.multipart.MultipartFile;

public class FileUploadForm extends BaseForm {
	private String realPath;
	private String fileMask;
	private MultipartFile file;
	private String extFolder;

	/**
	 * Overrides the BaseForm accessor, so the path is read from this class's own field, and a call
	 * made through a BaseForm reference reaches this field too.
	 */
	@Override
	public String getRealPath() { return realPath; }
	public String getFileMask() { return fileMask; }
	public MultipartFile getFile() { return file; }
	public String getExtFolder() { return extFolder; }
	
	@Override
	public void setRealPath(String value) { realPath = value; }
	public void setFileMask(String value) { fileMask = value; }
	public void setFile(MultipartFile value) { file = value; }
	public void setExtFolder(String value) { extFolder = value; }
}
