/* Stand-in for the Enboard board module's Constants (not the real product): the attachment root folder. */
package com.nortedor.enboard.util;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

import com.nortedor.enview.Enview;

public class Constants {

	/**
	 * Attachment root: &lt;encola.work.dir&gt;/upload (the setting is read as is; a relative value is
	 * relative to the working directory of the server). Works outside requests too.
	 */
	public static String getUploadPath() {
		String workDir = Enview.getConfiguration().getString("encola.work.dir");
		if (ValidateUtil.isEmpty(workDir)) workDir = System.getProperty("java.io.tmpdir");
		File dir = new File(workDir, "upload");
		if (!dir.exists()) dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static String getUploadPath(HttpServletRequest request) {
		return getUploadPath();
	}
}
