/*
 * Checks DAO behaviour on the app's SQLite database under Robolectric, switching the current
 * gateway on the BoYunApplication singleton between two ids. The member, lock and version tests
 * rely on each DAO call using whichever gateway is current at that moment, so useGateway must run
 * before the calls it is meant to affect. Each test checks one rule by reading back what earlier
 * calls stored, including null or empty results where a rule should hide rows.
 */
package cn.by88990.smarthome.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.Gateway;
import cn.by88990.smarthome.healthy.bo.Member;
import cn.by88990.smarthome.healthy.dao.MemberDao;
import cn.by88990.smarthome.secondLock.bo.LockUserMemberBindBo;
import cn.by88990.smarthome.secondLock.dao.LockUserDao;
import cn.by88990.smarthome.secondLock.dao.LockUserMemberBindDao;
import cn.by88990.smarthome.util.DealResultUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The rules the DAOs rest on: rows per gateway, the last login, members bound on a lock, table versions. */
@RunWith(RobolectricTestRunner.class)
public class DaoRulesTest {

	private static final String GW_A = "0123456789ab0123456789ab";
	private static final String GW_B = "ba9876543210ba9876543210";
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Replaces the application's gateway with one holding only this id; the DAO calls after it
	 * work under that id.
	 */
	private static void useGateway(String id) {
		Gateway gateway = new Gateway();
		gateway.setUdpGatewayId(id);
		BoYunApplication.getInstance().setGateway(gateway);
	}

	private static Member member(int no, String name) {
		Member m = new Member();
		m.setMemberNo(no);
		m.setName(name);
		return m;
	}

	@Test
	public void rowsOfOneGatewayStayApartFromAnother() {
		MemberDao dao = new MemberDao(context);
		useGateway(GW_A);
		dao.insMember(member(1, "Ann"));
		useGateway(GW_B);
		// Member 1 is stored again under GW_B, then deleted while GW_B is current.
		dao.insMember(member(1, "Bob"));
		dao.delMember(1);

		// GW_B has no members left, while GW_A still has Ann under the same number.
		assertEquals(0, dao.selMemberNum());
		useGateway(GW_A);
		assertEquals("Ann", dao.selMemberByMemberNo(1).getName());
	}

	@Test
	public void lastLoginGatewayIsFoundAndKeepsItsTimeZone() {
		GatewayDao dao = new GatewayDao(context);
		// On a new database no gateway is marked as last logged in, so the lookup returns null.
		assertNull(dao.selLastLoginUser());
		Gateway a = new Gateway();
		a.setUdpGatewayId(GW_A);
		dao.updLoginGateway(a);
		Gateway b = new Gateway();
		b.setUdpGatewayId(GW_B);
		dao.updLoginGateway(b);
		a.setAreaId(23);
		// Logging in with A again, now with area 23, makes A the last login and stores the new
		// area.
		dao.updLoginGateway(a);

		Gateway last = dao.selLastLoginUser();
		assertEquals(GW_A, last.getUdpGatewayId());
		assertEquals(23, last.getAreaId());
		// B's last-login flag falls back to 0 once A logs in after it.
		assertEquals(0, dao.selGatewayByGatewayId(GW_B).getLastLoginFlag());
	}

	/** A member bound to a user of the lock is not offered for binding on that lock again. */
	@Test
	public void membersBoundOnTheLockAreNotOfferedAgain() throws Exception {
		useGateway(GW_A);
		new MemberDao(context).insMember(member(3, "Cid"));
		new MemberDao(context).insMember(member(4, "Dee"));
		LockUserMemberBindBo bind = new LockUserMemberBindBo();
		bind.setBindNo(1);
		bind.setDeviceNo(9);
		bind.setLockerIndex(2);
		bind.setMemberIndex(3);
		// Binds member 3 to user 2 of lock 9, so only member 4 is left to offer.
		new LockUserMemberBindDao(context).insLockUserMemberBindBo(bind);

		List<Member> unbound = new LockUserDao(context).selAllUnbindHomeMembers(9);
		assertEquals(1, unbound.size());
		assertEquals("Dee", unbound.get(0).getName());
	}

	@Test
	public void tableVersionsAreComparedAndUpserted() {
		useGateway(GW_A);
		VersionDao dao = new VersionDao(context);
		HashMap<Integer, Integer> wanted = new HashMap<Integer, Integer>();
		// Tables 5 and 6 are asked for, both with version 0.
		wanted.put(5, 0);
		wanted.put(6, 0);
		// a read reply of table 14: from byte 15, rows of table 5 at version 2 and table 7 at version 300
		byte[] reply = new byte[31];
		System.arraycopy(new byte[] { 5, 0, 4, 0, 2, 0, 0, 0, 7, 0, 4, 0, 44, 1, 0, 0 }, 0, reply, 15, 16);
		HashMap<Integer, Integer> fromGateway = DealResultUtil.progressVersionBuf(wanted, reply);
		assertEquals(Integer.valueOf(2), fromGateway.get(5));
		// Table 6 is not in the reply, so it gets no entry in the result.
		assertNull(fromGateway.get(6));

		dao.updVersions(Arrays.asList("5"), fromGateway);
		fromGateway.put(5, 3);
		// The second call updates table 5 from 2 to 3 instead of adding a row, which the size of 1
		// below shows.
		dao.updVersions(Arrays.asList("5"), fromGateway);

		HashMap<Integer, Integer> stored = new HashMap<Integer, Integer>();
		// Only tables with a stored row are put into the map, so table 6 stays absent.
		dao.selOldVersions(stored, new int[] { 5, 6 });
		assertEquals(1, stored.size());
		assertEquals(Integer.valueOf(3), stored.get(5));
		useGateway(GW_B);
		// Versions stored under GW_A are not seen by GW_B.
		assertNull(dao.selVersionByTableNo(5));
	}
}
