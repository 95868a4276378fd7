/* Stand-in for the Enview portal host's DAO factory (not the real product): getDAO(name) returns one
 * shared instance of name + vendor suffix, the suffix being enview.db.type capitalised
 * ("postgresql" -> com.nortedor.encola.cafe.dao.spi.HomePostgresql). */
package com.nortedor.enview.components.dao;

import com.nortedor.enview.Enview;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class DAOFactory {

	private static final DAOFactory inst = new DAOFactory();

	private final ConcurrentMap<String, Object> daos = new ConcurrentHashMap<String, Object>();

	public static DAOFactory getInst() {
		return inst;
	}

	/** Created outside any lock (DAO field initialisers look up portal components); the first stored instance wins. */
	public Object getDAO(String name) {
		Object dao = daos.get(name);
		if (dao == null) {
			String type = Enview.getConfiguration().getString("enview.db.type");
			if (type == null || type.length() == 0) {
				throw new IllegalStateException("enview.properties: enview.db.type is not set");
			}
			String className = name + Character.toUpperCase(type.charAt(0)) + type.substring(1).toLowerCase();
			try {
				dao = Class.forName(className).newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("cannot create DAO " + className, e);
			}
			Object prev = daos.putIfAbsent(name, dao);
			if (prev != null) {
				dao = prev;
			}
		}
		return dao;
	}
}
