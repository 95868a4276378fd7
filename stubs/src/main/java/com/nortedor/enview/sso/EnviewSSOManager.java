/* Stand-in for the Enview portal host's SSO manager (not the real product): the signed-in user lives in
 * the HTTP session (put there by LoginServlet): one mutable login map read from table userpass, plus a
 * UserInfo for EVSubject. No SSO server. */
package com.nortedor.enview.sso;

import com.nortedor.enview.Enview;
import com.nortedor.enview.components.dao.ConnectionContext;
import com.nortedor.enview.components.dao.ConnectionContextForRdbms;
import com.nortedor.enview.security.UserInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class EnviewSSOManager {

	/** Session attributes: the login map, the UserInfo, and an optional language chosen for the session. */
	public static final String SESSION_LOGIN_MAP = "_enview_login_map_";
	public static final String SESSION_USER_INFO = "_enview_user_info_";
	public static final String SESSION_LANG_KND = "_enview_lang_knd_";

	/** userpass columns copied into the login map (when the table has them); org_cd is the user's org_code. */
	private static final List<String> MAP_KEYS = Arrays.asList("user_id", "nm_kor", "nm_eng", "nm_nic", "email_addr",
			"sex_flag", "birth_yyyy", "loc_code", "major_code", "cllg_code", "org_code");

	/** The session's login map (one mutable HashMap per session), null when signed out. */
	public static Map getUserInfoMap(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		return session == null ? null : (Map) session.getAttribute(SESSION_LOGIN_MAP);
	}

	/** The signed-in user's id, null when signed out. */
	public static String getUserId(HttpServletRequest request) {
		Map map = getUserInfoMap(request);
		return map == null ? null : (String) map.get("user_id");
	}

	public static String getUserId(HttpServletRequest request, HttpServletResponse response) {
		return getUserId(request);
	}

	/** The session's language, else portal.default.locale ("ko"). */
	public static String getLangKnd(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		String lang = session == null ? null : (String) session.getAttribute(SESSION_LANG_KND);
		return lang != null ? lang : Enview.getConfiguration().getString("portal.default.locale", "ko");
	}

	/** The signed-in user's UserInfo, or a guest (user id "guest", no admin role); never null. */
	public static UserInfo getUserInfo(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		UserInfo u = session == null ? null : (UserInfo) session.getAttribute(SESSION_USER_INFO);
		if (u == null) {
			return new UserInfo("guest", false, getLangKnd(request));
		}
		u.setLocale(getLangKnd(request));
		return u;
	}

	/** Signs the user in for this session if userpass has the id; false (nothing changed) otherwise. */
	public static boolean signIn(HttpServletRequest request, String userId) throws SQLException {
		Map<String, Object> loginMap = new HashMap<String, Object>();
		boolean isAdmin = false;
		ConnectionContext connCtxt = new ConnectionContextForRdbms(false);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			Connection conn = connCtxt.getConnection();
			pstmt = conn.prepareStatement("SELECT * FROM userpass WHERE user_id=?");
			pstmt.setString(1, userId);
			rs = pstmt.executeQuery();
			if (!rs.next()) {
				return false;
			}
			ResultSetMetaData md = rs.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				String col = md.getColumnLabel(i).toLowerCase();
				if ("org_cd".equals(col)) col = "org_code";
				if (MAP_KEYS.contains(col)) {
					String v = rs.getString(i);
					loginMap.put(col, v == null ? null : v.trim());
				}
			}
			rs.close();
			pstmt.close();
			// Same test as the project's SecurityDAO.getIsAdmin.
			pstmt = conn.prepareStatement("SELECT count(user_id) FROM security_user_role"
					+ " WHERE user_id=(SELECT principal_id FROM security_principal WHERE principal_type='U' AND short_path=?)"
					+ " AND role_id=(SELECT principal_id FROM security_principal WHERE principal_type='R' AND short_path='ROLE_SYSTEM_MANAGER')");
			pstmt.setString(1, userId);
			rs = pstmt.executeQuery();
			isAdmin = rs.next() && rs.getInt(1) > 0;
		} finally {
			try { if (rs != null) rs.close(); } catch (SQLException e) { }
			try { if (pstmt != null) pstmt.close(); } catch (SQLException e) { }
			connCtxt.release();
		}
		HttpSession session = request.getSession(true);
		session.setAttribute(SESSION_LOGIN_MAP, loginMap);
		session.setAttribute(SESSION_USER_INFO, new UserInfo(userId, isAdmin, getLangKnd(request)));
		session.setAttribute("_enpass_id_", userId); // the portal's own record of the signed-in id (read by SuperController.setDecoInfoPrefs)
		return true;
	}
}
