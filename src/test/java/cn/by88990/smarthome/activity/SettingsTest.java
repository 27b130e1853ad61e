/*
 * Drives the settings screens under Robolectric, with a gateway set on the application before each
 * test and every activity built through open closed again afterwards. A tap on a list row asks the
 * adapter for that row's view and calls performItemClick on it. The test then reads the class name
 * of the next started activity from the screen's shadow to see where the tap led. Switches and the
 * home page are read back by opening a new HomeSetActivity, so the tests check what was kept for
 * the gateway, not the view that was tapped.
 */
package cn.by88990.smarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.Gateway;
import cn.by88990.smarthome.constat.Constat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The settings screens that the settings tab opens: their rows, the per-gateway switches, the skin, the language, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Used as the logged-in gateway's id and as the prefix of the home-page preference key.
	 */
	private static final String GATEWAY = "0123456789ab0123456789ab";
	private final BoYunApplication app = (BoYunApplication) RuntimeEnvironment.getApplication();
	/**
	 * Holds each controller built here, including the login screens from loginShownBy, so that
	 * closeScreens can end them all.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void loggedIn() {
		// Runs before each test, so every test starts with GATEWAY logged in and no settings held.
		logIn(GATEWAY);
	}

	/** A gateway logged in on a freshly started app: no settings held yet. */
	private void logIn(String id) {
		Gateway gateway = new Gateway();
		gateway.setUdpGatewayId(id);
		app.setGateway(gateway);
		// Clearing the settings means a later logIn with the same id shows only what was kept for
		// that gateway, which aSwitchIsKeptForItsGatewayAndNotForAnother relies on.
		app.setSoftwareSettings(null);
	}

	@After
	public void closeScreens() {
		for (ActivityController<?> screen : opened) {
			// Takes each screen through pause, stop and destroy, the order that follows the resume
			// done by setup.
			screen.pause().stop().destroy();
		}
	}

	private <T extends Activity> T open(Class<T> screen) {
		// setup runs create, start and resume, so the views are ready for findViewById once this
		// returns.
		ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
		opened.add(controller);
		return controller.get();
	}

	private static View tapRow(Activity screen, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
		// The row view is built from the adapter with no recycled view, so the position need not
		// be laid out; the position is also passed as the row id.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		return row;
	}

	private static String started(Activity screen) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next start
		// in order; if nothing was started it returns null and the test fails here.
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	private boolean switchOn(int position) {
		// Each call opens a new screen, so the checkbox shows the state loaded when that screen
		// was created.
		HomeSetActivity home = open(HomeSetActivity.class);
		ListView rows = (ListView) home.findViewById(R.id.more_lv);
		return ((CheckBox) rows.getAdapter().getView(position, null, rows).findViewById(R.id.switch_cb)).isChecked();
	}

	@Test
	public void rowsOpenTheirScreens() {
		InstallSetActivity install = open(InstallSetActivity.class);
		assertEquals("Gateway " + GATEWAY, ((TextView) install.findViewById(R.id.main_engine)).getText().toString());
		tapRow(install, R.id.more_lv, 0);
		assertEquals(GatewaySetActivity.class.getName(), started(install));
		tapRow(install, R.id.more_lv, 1);
		assertEquals(RoomListActivity.class.getName(), started(install));
		// A second screen has its own queue of started intents, so started(home) sees only the
		// taps made on home.
		HomeSetActivity home = open(HomeSetActivity.class);
		tapRow(home, R.id.more_lv, 1);
		assertEquals(ChangeLanguageActivity.class.getName(), started(home));
		tapRow(home, R.id.more_lv, 8);
		assertEquals(AlarmInfoActivity.class.getName(), started(home));
	}

	@Test
	public void aSwitchIsKeptForItsGatewayAndNotForAnother() {
		// With no settings held, the switch at row 2 starts on.
		assertTrue(switchOn(2));
		HomeSetActivity home = open(HomeSetActivity.class);
		// alarm voice and vibrate off; the others stay on
		tapRow(home, R.id.more_lv, 2);
		tapRow(home, R.id.more_lv, 3);
		// Right after the taps, the held settings have vibrate as 1, before anything is loaded
		// again.
		assertEquals(1, app.getSoftwareSettings().getIsVibrate());
		// Logging in again with the same id drops the held settings, so the states below must come
		// from what was kept for GATEWAY.
		logIn(GATEWAY);
		assertFalse(switchOn(2));
		assertFalse(switchOn(3));
		assertTrue(switchOn(4));
		// Another gateway id gets the defaults again, with both switches on.
		logIn("fedcba9876543210fedcba98");
		assertTrue(switchOn(2));
		assertTrue(switchOn(3));
	}

	@Test
	public void theHomePageIsChosenPerGateway() {
		HomeSetActivity home = open(HomeSetActivity.class);
		tapRow(home, R.id.more_lv, 0);
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 is clicked with no view; below, it is stored as 2 under GATEWAY + "choosehome".
		choice.getListView().performItemClick(null, 1, 1);
		assertEquals(2, home.getSharedPreferences(Constat.SaveWeather, 0).getInt(GATEWAY + "choosehome", 0));
		ListView rows = (ListView) home.findViewById(R.id.more_lv);
		// Row 0 of the open screen shows the new choice without reopening it.
		assertEquals("Control", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.value_tv)).getText().toString());
	}

	@Test
	public void theChosenSkinIsShownOnTheScreens() {
		ChangeBackgroundActivity skins = open(ChangeBackgroundActivity.class);
		tapRow(skins, R.id.skin_gv, 2);
		int skin2 = app.getResources().getColor(R.color.skin2);
		// Grid position 2 gives the colour skin2 as the screen's background.
		assertEquals(skin2, ((ColorDrawable) skins.findViewById(R.id.background_ll).getBackground()).getColor());
		InstallSetActivity install = open(InstallSetActivity.class);
		// A screen opened later shows the same colour, so the choice outlives the screen that made
		// it.
		assertEquals(skin2, ((ColorDrawable) install.findViewById(R.id.background_ll).getBackground()).getColor());
	}

	@Test
	public void theChosenLanguageIsAppliedAtTheNextStart() {
		ChangeLanguageActivity language = open(ChangeLanguageActivity.class);
		language.findViewById(R.id.chineserb).performClick();
		// a changed language closes the screens and returns to login, shown in that language
		assertEquals("网关登录 登录", loginShownBy(language));
		assertTrue(language.isFinishing());
		// the next start: the app's resources begin in the system's language
		Resources res = app.getResources();
		Configuration config = res.getConfiguration();
		// Setting the system locale to US before onCreate checks that the kept choice, not the
		// system language, wins at start.
		config.locale = Locale.US;
		res.updateConfiguration(config, res.getDisplayMetrics());
		app.onCreate();
		assertEquals(Locale.SIMPLIFIED_CHINESE, app.getResources().getConfiguration().locale);
		// A screen opened after the restart is shown in Chinese too.
		assertTrue(open(AboutActivity.class).getResources().getConfiguration().locale.getLanguage().equals("zh"));
		language = open(ChangeLanguageActivity.class);
		language.findViewById(R.id.englishrb).performClick();
		assertEquals("Gateway login Log in", loginShownBy(language));
	}

	/** The login screen that the screen started: its title and its button. */
	private String loginShownBy(Activity screen) {
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(GatewayLoginActivity.class.getName(), intent.getComponent().getClassName());
		// The login screen is built with the intent that was started, so it gets the same extras.
		ActivityController<GatewayLoginActivity> login = Robolectric.buildActivity(GatewayLoginActivity.class, intent).setup();
		opened.add(login);
		TextView button = (TextView) login.get().findViewById(R.id.login_btn);
		// The title is taken as the first child of the button's parent and joined to the button
		// text with one space, for example "Gateway login Log in".
		return ((TextView) ((ViewGroup) button.getParent()).getChildAt(0)).getText() + " " + button.getText();
	}

	@Test
	public void aboutShowsTheAppsVersion() {
		AboutActivity about = open(AboutActivity.class);
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version_tv)).getText().toString());
	}
}
