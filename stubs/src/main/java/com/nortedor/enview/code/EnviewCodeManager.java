/* Stand-in for the Enview portal host's code manager (not the real product): getBundle(lang) reads table
 * codebase for that language (falling back to portal.default.locale when the language has no rows). */
package com.nortedor.enview.code;

import com.nortedor.enview.Enview;
import com.nortedor.enview.codebase.CodeBundle;
import com.nortedor.enview.codebase.impl.CodebaseImpl;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.ConnectionContextForRdbms;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class EnviewCodeManager {

	private static final EnviewCodeManager inst = new EnviewCodeManager();

	public static EnviewCodeManager getInstance() {
		return inst;
	}

	public CodeBundle getBundle(String lang) {
		String dflt = Enview.getConfiguration().getString("portal.default.locale", "ko");
		if (lang == null || lang.length() == 0) {
			lang = dflt;
		}
		List<CodebaseImpl> rows = read(lang);
		if (rows.isEmpty() && !lang.equals(dflt)) {
			rows = read(dflt);
		}
		return new CodeBundle(lang, rows);
	}

	private List<CodebaseImpl> read(String lang) {
		List<CodebaseImpl> rows = new ArrayList<CodebaseImpl>();
		ConnectionContext connCtxt = new ConnectionContextForRdbms(false);
		try {
			PreparedStatement pstmt = connCtxt.getConnection().prepareStatement(
					"SELECT system_code, code_id, code, code_name, code_name2, code_tag1, code_tag2, remark"
					+ " FROM codebase WHERE lang_knd=?");
			pstmt.setString(1, lang);
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				CodebaseImpl c = new CodebaseImpl();
				c.setSystemCode(rs.getString(1));
				c.setCodeId(rs.getString(2));
				c.setCode(rs.getString(3));
				c.setCodeName(rs.getString(4));
				c.setCodeName2(rs.getString(5));
				c.setCodeTag(rs.getString(6));
				c.setCodeTag2(rs.getString(7));
				c.setRemark(rs.getString(8));
				c.setLangKnd(lang);
				rows.add(c);
			}
			rs.close();
			pstmt.close();
		} catch (Exception e) {
			throw new IllegalStateException("cannot read table codebase: " + e.getMessage(), e);
		} finally {
			connCtxt.release();
		}
		return rows;
	}
}
