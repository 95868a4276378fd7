/*
 * Wraps an uploaded MultipartFile together with the metadata kept about it. The size methods read
 * multipartFile on every call, so it must be set before any of them or initVaries is called,
 * otherwise they throw NullPointerException. initVaries copies the original name, content type and
 * formatted size and unit into the stored fields, which toString and the getters then return.
 * setUserId and getUserId are aliases for uploaderId.
 */
package com.nortedor.encola.common.vo;

import java.io.Serializable;
import java.sql.Timestamp;

import org.springframework.web.multipart.MultipartFile;

public class FileManagerVo implements Serializable{
	private static final long serialVersionUID = 1L;
	private MultipartFile multipartFile;
	private int fileId;
	private String uploaderId;
	
	private String appsName;
	private String appsId;
	
	private String originalFileName;
	private String maskFileName;
	private int downCount;
	private String fileSize;
	private String fileUnit;
	private String contentType;
	
	private Timestamp insDate;
	private Timestamp delDate;
	private String sizeWithUnit;
	
	/**
	 * Integer division truncates at each step, e.g. 1,500,000,000 bytes gives 1464843, then 1430,
	 * then 1 GB.
	 */
	public int getGBSize(){
		return (int)(multipartFile.getSize() / 1024L/1024L/1024L);
	}
	public int getMBSize(){
		return (int)(multipartFile.getSize() / 1024L/1024L);
	}
	public int getKBSize(){
		return (int)(multipartFile.getSize() / 1024L);
	}
	/**
	 * The long size is narrowed to int, so it comes back unchanged only up to Integer.MAX_VALUE
	 * bytes.
	 */
	public int getByteSize(){
		return (int)(multipartFile.getSize());
	}
	/**
	 * Divides by 1024 at most three times, each time only while the value is above 1024, so
	 * exactly 1024 bytes stays 1024.00. For example, 1,572,864 becomes 1536 and then 1.5, giving
	 * "1.50". A 0-byte file skips the steps and gives "0.00". The default locale may turn the
	 * decimal point into a comma.
	 */
	public String getSize(){
		Float fileSize = new Float(multipartFile.getSize());
		String size = "";
		if (fileSize > 0) {
			if (fileSize > 1024) {
				fileSize = fileSize / 1024;
			}
			if (fileSize > 1024) {
				fileSize = fileSize / 1024;
			}
			if (fileSize > 1024) {
				fileSize = fileSize / 1024;
			}
		}
		size = String.format("%.2f", fileSize);
		return size;
	}
	/**
	 * Uses the same thresholds as getSize so the unit matches its number: 1,572,864 bytes gives
	 * MB, and anything from 0 to 1024 gives byte.
	 */
	public String getUnit(){
		Float fileSize = new Float(multipartFile.getSize());
		String fileUnit = "byte";
		if (fileSize > 0) {
			if (fileSize > 1024) {
				fileSize = fileSize / 1024;
				fileUnit = "KB";
			}
			if (fileSize > 1024) {
				fileSize = fileSize / 1024;
				fileUnit = "MB";
			}
			if (fileSize > 1024) {
				fileSize = fileSize / 1024;
				fileUnit = "GB";
			}
		}
		return fileUnit;
	}
	/**
	 * Unlike getSize, the number is formatted only for a positive size, so a 0-byte file gives
	 * just "byte". Number and unit are joined with no space, e.g. "1.50MB". The result is also
	 * stored in sizeWithUnit.
	 */
	public String getSizeWithUnit(){
		Float fileSize = new Float(multipartFile.getSize());
		String fileUnit = "byte";
		String size = "";
		if (fileSize > 0) {
			if (fileSize > 1024) {
				fileSize = fileSize / 1024;
				fileUnit = "KB";
			}
			if (fileSize > 1024) {
				fileSize = fileSize / 1024;
				fileUnit = "MB";
			}
			if (fileSize > 1024) {
				fileSize = fileSize / 1024;
				fileUnit = "GB";
			}
			size = String.format("%.2f", fileSize);
		}	
		sizeWithUnit = new StringBuilder().append(size).append(fileUnit).toString();
		return sizeWithUnit;
	}

	//=====================
	//	Getter
	//=====================
	public int getFileId() {
		return fileId;
	}
	public String getStringFileId(){
		return Integer.toString(fileId);
	}
	public String getUploaderId() {
		return uploaderId;
	}
	public String getUserId(){
		return uploaderId;
	}
	public String getAppsName() {
		return appsName;
	}
	public String getAppsId() {
		return appsId;
	}
	public String getOriginalFileName() {
		return originalFileName;
	}
	public String getMaskFileName() {
		return maskFileName;
	}
	public int getDownCount() {
		return downCount;
	}
	public String getFileSize() {
		return fileSize;
	}
	public String getFileUnit() {
		return fileUnit;
	}	
	public String getContentType() {
		return contentType;
	}
	public Timestamp getInsDate() {
		return insDate;
	}
	public Timestamp getDelDate() {
		return delDate;
	}
	public MultipartFile getMultipartFile() {
		return multipartFile;
	}


	//=====================
	//	Setter
	//=====================
	public void setFileId(int fileId) {
		this.fileId = fileId;
	}
	public void setUploaderId(String uploaderId) {
		this.uploaderId = uploaderId;
	}
	/**
	 * Writes the same field as setUploaderId, so whichever of the two is called last wins.
	 */
	public void setUserId(String userId){
		this.uploaderId = userId;
	}
	public void setAppsName(String appsName) {
		this.appsName = appsName;
	}
	public void setAppsId(String appsId) {
		this.appsId = appsId;
	}
	public void setOriginalFileName(String originalFileName) {
		this.originalFileName = originalFileName;
	}
	public void setMaskFileName(String maskFileName) {
		this.maskFileName = maskFileName;
	}
	public void setDownCount(int downCount) {
		this.downCount = downCount;
	}
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
	public void setFileUnit(String fileUnit) {
		this.fileUnit = fileUnit;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public void setInsDate(Timestamp insDate) {
		this.insDate = insDate;
	}
	public void setDelDate(Timestamp delDate) {
		this.delDate = delDate;
	}
	public void setMultipartFile(MultipartFile multipartFile) {
		this.multipartFile = multipartFile;
	}

	
	/**
	 * Prints the stored fileSize and fileUnit strings, not live values, and leaves out appsId,
	 * delDate and the multipart file.
	 */
	@Override
	public String toString() {
		return new StringBuilder().append("File ID: ").append(fileId)
							.append(", Uploader ID: ").append(uploaderId)
							.append(", AppsName: ").append(appsName)
							.append(", Original File Name: ").append(originalFileName)
							.append(", Mask File Name: ").append(maskFileName)
							.append(", DownCount: ").append(downCount)
							.append(", File Size: ").append(fileSize)
							.append(", File Unit: ").append(fileUnit)
							.append(", Content Type: ").append(contentType)
							.append(", Insert Date: ").append(insDate).toString();
	}
	
	/**
	 * To populate multipart-file's information
	 */
	public void initVaries(){
		originalFileName = multipartFile.getOriginalFilename();
		contentType = multipartFile.getContentType();
		// fileSize and fileUnit come from two separate passes over the same size with the same
		// thresholds, so the number and the unit agree.
		fileSize = getSize();
		fileUnit = getUnit();
	}

}
