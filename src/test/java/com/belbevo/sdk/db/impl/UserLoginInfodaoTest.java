/*
 * Checks the stored login list of UserLoginInfodao: it starts empty, keeps one row per name when a
 * known name is deleted and saved again, lists the most recently saved first and drops a name on
 * delete.
 */
package com.belbevo.sdk.db.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belbevo.sdk.domain.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class UserLoginInfodaoTest {

	@Test
	public void keepsOneRowPerNameLastSavedFirst() {
		UserLoginInfodao dao = UserLoginInfodao.getInstance(RuntimeEnvironment.getApplication());
		// With nothing stored yet, getUserInfoLast returns null.
		assertNull(dao.getUserInfoLast());
		dao.saveUserLoginInfo("alice", "p1");
		dao.saveUserLoginInfo("bob", "p2");
		// LoginView: a known name is deleted, then saved again
		assertTrue(dao.findUserLoginInfoByName("alice"));
		dao.deleteUserLoginByName("alice");
		dao.saveUserLoginInfo("alice", "p3");

		// Traced order: alice, bob, then alice deleted and saved again with p3, so alice leads
		// with p3 and bob follows, and getUserInfoLast also gives alice.
		List<UserInfo> list = dao.getUserLoginInfo();
		assertEquals(2, list.size());
		assertEquals("alice", list.get(0).username);
		assertEquals("p3", list.get(0).password);
		assertEquals("bob", list.get(1).username);
		assertEquals("alice", dao.getUserInfoLast().username);

		// Deleting bob leaves one row, and the lookup by name then reports false.
		dao.deleteUserLoginByName("bob");
		assertFalse(dao.findUserLoginInfoByName("bob"));
		assertEquals(1, dao.getUserLoginInfo().size());
	}
}
