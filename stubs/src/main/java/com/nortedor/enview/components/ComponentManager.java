/* Stand-in for the Enview portal host's component manager (not the real product): getComponent(name)
 * returns one lazily created instance of the class with that name (the project's CacheMngr,
 * PortletRegistry, PageManager, SessionManager, Codebases). Spring obtains it through Enview.getComponentManager(). */
package com.nortedor.enview.components;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ComponentManager {

	private final ConcurrentMap<String, Object> components = new ConcurrentHashMap<String, Object>();

	/**
	 * Created outside any lock (a component's constructor may look up DAOs, which look up components);
	 * if two threads race, the first stored instance wins and is the only one ever handed out.
	 */
	public Object getComponent(String name) {
		Object c = components.get(name);
		if (c == null) {
			try {
				c = Class.forName(name).newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException("unknown portal component: " + name, e);
			}
			Object prev = components.putIfAbsent(name, c);
			if (prev != null) {
				c = prev;
			}
		}
		return c;
	}

	/** The components created so far. */
	public Collection<Object> getComponents() {
		return components.values();
	}
}
