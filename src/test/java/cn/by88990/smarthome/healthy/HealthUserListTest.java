/*
 * Checks the family member list against a GatewayStandIn, reusing HealthTest's logIn, open, close
 * and addAnn. The list shows member 1 plus an add row, and the add row starts the member screen
 * for a new member. Ann, saved there, lands in gateway table 18 and in MemberDao, and she is
 * listed after the list's screen is paused and resumed. A tap on a member starts its edit screen,
 * and the left menu finishes the list.
 */
package cn.by88990.smarthome.healthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import cn.by88990.smarthome.GatewayLink;
import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.healthy.bo.Member;
import cn.by88990.smarthome.healthy.dao.MemberDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.concurrent.Callable;

import standin.GatewayStandIn;

/** The family list (the health menu's "Family", FamilyManagementFragment) through the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HealthUserListTest {

	private final BoYunApplication app = (BoYunApplication) RuntimeEnvironment.getApplication();
	private GatewayStandIn gateway;

	@Before
	public void setUp() throws Exception {
		gateway = HealthTest.logIn(app);
	}

	@After
	public void tearDown() {
		HealthTest.close(gateway);
	}

	/**
	 * The gateway's member is listed; one added through the add row is written to the gateway with
	 * her sex, birthday and height, and listed on return; a tap opens a member to edit.
	 */
	@Test
	public void aMemberIsAddedAndListed() throws Exception {
		final HealthUserList list = HealthTest.open(HealthUserList.class, new Intent());
		final ListView members = (ListView) list.findViewById(R.id.healthuserlist);
		// the members and the add row
		assertTrue(members(members, 2));
		list.findViewById(R.id.home_member_add_ll).performClick();
		Intent add = shadowOf(list).getNextStartedActivity();
		// A member number of -1 marks the passed member as a new one.
		assertEquals(-1, ((Member) add.getSerializableExtra("member")).getMemberNo());
		HealthTest.addAnn(HealthTest.open(HomeMemberEditActivity.class, add));
		assertNotNull(gateway.row(18, 2));
		Member ann = new MemberDao(app).selMemberByMemberNo(2);
		assertEquals(165, ann.getHeight());
		assertEquals(1, ann.getSex());
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), ann.getBirthYear());
		// OPENED.get(0) is the list's controller because it was the first screen this test opened;
		// the list is checked again after it is paused and resumed.
		HealthTest.OPENED.get(0).pause().resume();
		assertTrue(members(members, 3));
		assertEquals("Ann", ((Member) members.getItemAtPosition(1)).getName());
		// Position 0 is Grandpa, member 1, since Ann is listed at position 1.
		members.performItemClick(members.getChildAt(0), 0, 0);
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals(HomeMemberEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("Grandpa", ((Member) edit.getSerializableExtra("member")).getName());
		list.findViewById(R.id.leftMenu).performClick();
		assertTrue(list.isFinishing());
	}

	/**
	 * Waits until the list has an adapter and exactly the given number of rows; the add row is
	 * counted, so one member gives 2 rows.
	 */
	private static boolean members(final ListView members, final int rows) throws Exception {
		return GatewayLink.until(new Callable<Boolean>() {
			public Boolean call() {
				return members.getAdapter() != null && members.getCount() == rows;
			}
		});
	}
}
