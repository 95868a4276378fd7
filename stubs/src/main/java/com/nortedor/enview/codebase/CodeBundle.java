/* Stand-in for the Enview portal host's code bundle (not the real product): the rows of table codebase
 * for one language, read once when the bundle is made (no cache across bundles), each code group ordered
 * by code_tag1 (numerically when both are numbers) then code. */
package com.nortedor.enview.codebase;

import com.nortedor.enview.codebase.impl.CodebaseImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CodeBundle {

	private final String langKnd;
	/** systemCode + "/" + codeId -> ordered rows */
	private final Map<String, List<CodebaseImpl>> groups = new HashMap<String, List<CodebaseImpl>>();

	public CodeBundle(String langKnd, List<CodebaseImpl> rows) {
		this.langKnd = langKnd;
		for (CodebaseImpl c : rows) {
			String key = c.getSystemCode() + "/" + c.getCodeId();
			List<CodebaseImpl> g = groups.get(key);
			if (g == null) {
				g = new ArrayList<CodebaseImpl>();
				groups.put(key, g);
			}
			g.add(c);
		}
		for (List<CodebaseImpl> g : groups.values()) {
			Collections.sort(g, ORDER);
		}
	}

	public String getLangKnd() {
		return langKnd;
	}

	/** A new mutable ArrayList of new CodebaseImpl objects (empty when the group does not exist). */
	public ArrayList getCodes(String systemCode, String codeId) {
		ArrayList<CodebaseImpl> list = new ArrayList<CodebaseImpl>();
		List<CodebaseImpl> g = groups.get(systemCode + "/" + codeId);
		if (g != null) {
			for (CodebaseImpl c : g) {
				list.add(new CodebaseImpl(c));
			}
		}
		return list;
	}

	/** The int/boolean arguments are not interpreted by this stand-in: same as getCodes(systemCode, codeId). */
	public ArrayList getCodes(String systemCode, String codeId, int a, boolean b) {
		return getCodes(systemCode, codeId);
	}

	/** The int/boolean arguments are not interpreted by this stand-in: same as getCodes(systemCode, codeId). */
	public ArrayList getCodes(String systemCode, String codeId, int a, int b, boolean c) {
		return getCodes(systemCode, codeId);
	}

	/** A copy of the entry, or null when there is none. */
	public CodebaseImpl getCode(String systemCode, String codeId, String code) {
		List<CodebaseImpl> g = groups.get(systemCode + "/" + codeId);
		if (g != null && code != null) {
			for (CodebaseImpl c : g) {
				if (code.equals(c.getCode())) {
					return new CodebaseImpl(c);
				}
			}
		}
		return null;
	}

	/** The entry's name in this bundle's language, "" when there is no such entry. */
	public String getCodeName(String systemCode, String codeId, String code) {
		Codebase c = getCode(systemCode, codeId, code);
		return c == null || c.getCodeName() == null ? "" : c.getCodeName();
	}

	private static final Comparator<CodebaseImpl> ORDER = new Comparator<CodebaseImpl>() {
		public int compare(CodebaseImpl x, CodebaseImpl y) {
			int r = compareTag(x.getCodeTag(), y.getCodeTag());
			return r != 0 ? r : String.valueOf(x.getCode()).compareTo(String.valueOf(y.getCode()));
		}
	};

	private static int compareTag(String a, String b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		try {
			return Long.compare(Long.parseLong(a.trim()), Long.parseLong(b.trim()));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}
}
