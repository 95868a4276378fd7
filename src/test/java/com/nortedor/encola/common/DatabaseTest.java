package com.nortedor.encola.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.nortedor.enboard.exception.BaseException;
import com.nortedor.encola.CafeTestBase;
import com.nortedor.encola.common.cache.CacheMngr;
import com.nortedor.encola.common.dao.spi.CommonPostgresql;
import com.nortedor.enview.components.dao.DAOFactory;
import com.nortedor.enview.security.EVSubject;
import com.nortedor.enview.security.UserInfo;

import org.junit.Test;

/** The seeded database through the DAO factory and the cafe cache, as the web app wires them. */
public class DatabaseTest extends CafeTestBase {

	@Test
	public void readsSeededCafeAndCategory() throws Exception {
		assertEquals(CommonPostgresql.class, DAOFactory.getInst().getDAO("com.nortedor.encola.common.dao.spi.Common").getClass());
		CacheMngr cache = wac.getBean("cacheMngr", CacheMngr.class);
		assertEquals("CAFE.BASE", cache.getCommunity("CAFE.BASE").getCmntUrl());
		assertEquals("Football", cache.getCateNm("111", "en"));
	}

	/** The lookup reads the visitor's role from EVSubject, which the portal filter binds in a request. */
	@Test
	public void unknownCafeUrlIsRefused() throws Exception {
		EVSubject.setUserInfo(new UserInfo("guest", false, "ko"));
		try {
			wac.getBean("cacheMngr", CacheMngr.class).getCmntByUrl(unique("nocafe"), "CF");
			fail();
		} catch (BaseException e) {
			assertEquals("cf.error.not.exist.cmnt", e.getMessage());
		} finally {
			EVSubject.setUserInfo(null);
		}
	}
}
