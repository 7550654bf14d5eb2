package com.melvenix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.login.ECLoginActivity;
import com.dornemex.eas.eclite.ui.utils.DfineAction;
import com.dornemex.emp.net.message.mcloud.AuthRequest;
import com.dornemex.emp.net.message.mcloud.AuthResponse;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.service.GetUnreadService;
import com.melvenix.android.ui.activity.FunctionWizardActivity;
import com.melvenix.android.ui.fragment.FeatureSettingFragment;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.push.MelvenixPushManager;
import com.melvenix.android.util.RegisterFlowUtil;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start and session jobs: app start, launch routing, third-party hand-off, token expiry, logout, erase and post-login setup. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private server.ClientServer backend;

	/** The stand-in on a port of its own, named by the manifest meta-data the app start reads. */
	@Before
	public void startServer() throws Exception {
		backend = server.ClientServer.start(0);
		Bundle meta = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData;
		for (String key : new String[] { "mcloud_endpoint", "open_endpoint", "melvenix_server" }) {
			meta.putString(key, backend.base());
		}
		// a new process: no session, push binding or hand-off kept from an earlier test's app
		forget(Me.class, "me");
		forget(MelvenixPushManager.class, "sBaiduReceiver");
		ShellContextParamsModule.getInstance().setCheckFlag("");
		app().onCreate();
	}

	private static void forget(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	@After
	public void stopServer() {
		backend.stop();
	}

	private static EContactApplication app() {
		return (EContactApplication) RuntimeEnvironment.getApplication();
	}

	/** A restarted app reads the meta-data endpoints and restores the last person's session and "xt" store. */
	@Test
	public void appStartRestoresTheLastSessionAndOpensItsStore() throws Exception {
		android.app.Activity home = Screens.login("zhangwei", "zw123456");
		// the first fetch has written its conversations before the process "restarts"
		assertTrue(Screens.await(8000, () -> Screens.describe(home).contains("项目组")));
		// the process restarts: the in-memory session and endpoints are gone
		forget(Me.class, "me");
		DfineAction.currentPersonId = null;
		StoreManager.clear();
		HttpRemoter.setupCloudServerEndPoint(null);

		app().onCreate();

		assertEquals("p-zhang", DfineAction.currentPersonId);
		assertEquals("open-p-zhang", DfineAction.currentOpenId);
		assertTrue(StoreManager.db().getPath().endsWith("xt/p-zhang/xt.db"));
		StoreManager.db().query("GroupCacheItem", null, null, null, null, null, null).close();
		AuthResponse auth = new AuthResponse();
		HttpRemoter.doRemote(new AuthRequest("zhangwei", "zw123456", "10201", "d"), auth);
		assertTrue(auth.getError(), auth.isOk());
	}

	/** A logged-in user launching again lands on home; after a version change on the wizard. */
	@Test
	public void launcherLeadsALoggedInUserHomeAndToTheWizardOnANewVersion() throws Exception {
		Screens.login("zhangwei", "zw123456");
		assertEquals(HomeMainFragmentActivity.class, Screens.launch(new Intent(Intent.ACTION_MAIN)).getClass());

		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "2.0";
		assertEquals(FunctionWizardActivity.class, Screens.launch(new Intent(Intent.ACTION_MAIN)).getClass());
	}

	/** Another app hands over name, password and module: the login screen opens filled in and leads home. */
	@Test
	public void thirdPartyExtrasOpenTheLoginScreenFilledIn() {
		Activity login = Screens.launch(new Intent(Intent.ACTION_MAIN).putExtra("username", "lina").putExtra("password", "ln123456")
				.putExtra("modle", "1"));
		assertEquals(ECLoginActivity.class, login.getClass());
		assertEquals("lina", ((EditText) login.findViewById(R.id.login_name)).getText().toString());
		assertEquals("ln123456", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
		assertEquals("1", ShellContextParamsModule.getInstance().getCheckFlag());

		login.findViewById(R.id.login_btn).performClick();
		assertEquals(HomeMainFragmentActivity.class, Screens.open(Screens.awaitStarted(login, 5000)).getClass());
		assertEquals("", ShellContextParamsModule.getInstance().getCheckFlag());
	}

	/** A hand-off naming another user than the one logged in logs that one out; the same user stays. */
	@Test
	public void thirdPartyHandOffLogsOutAnotherUser() {
		Screens.login("zhangwei", "zw123456");
		assertEquals(HomeMainFragmentActivity.class, Screens.launch(new Intent(Intent.ACTION_MAIN).putExtra("username", "zhangwei")).getClass());

		Activity login = Screens.launch(new Intent(Intent.ACTION_MAIN).putExtra("username", "lina").putExtra("password", "ln123456"));
		assertEquals(ECLoginActivity.class, login.getClass());
		assertFalse(AppPrefs.isIs_login());
		assertNull(UserPrefs.getToken());
		assertEquals("lina", ((EditText) login.findViewById(R.id.login_name)).getText().toString());
		assertEquals("ln123456", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
	}

	/** The unread poll meets an expired token: home logs in again silently with the stored name and password. */
	@Test
	public void anExpiredTokenIsRenewedSilently() {
		Activity home = Screens.login("zhangwei", "zw123456");
		String old = UserPrefs.getToken();
		backend.expireApiTokens();

		Robolectric.buildService(GetUnreadService.class).create().startCommand(0, 1);

		assertTrue(Screens.await(5000, () -> !old.equals(UserPrefs.getToken()) && RegisterFlowUtil.getInstance().isLoginMelveNixSuccess()
				&& !RuntimeConfig.getCount().isTokenExpired()));
		assertEquals(HomeMainFragmentActivity.class, home.getClass());
		assertNull(Screens.nextStarted(home));
	}

	/** A request made before the user logs out is sent with that user's auth, however late it goes. */
	@Test
	public void aRequestMadeBeforeALogoutCarriesTheAuthOfItsUser() {
		Screens.login("zhangwei", "zw123456");
		assertTrue(Screens.await(5000, () -> backend.deviceToken("zhangwei") != null));
		com.melvenix.android.network.base.GJHttpBasePacket remove = com.melvenix.android.packet.common.CommonBusinessPacket.removeDeviceToken();
		com.melvenix.android.config.UserManager.logoutUser(app());
		com.melvenix.android.network.HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(remove, app(), null);
		assertTrue(Screens.await(5000, () -> backend.deviceToken("zhangwei") == null));
	}

	/** Logout from settings removes the device token, erases local data and shows the login screen, where the next user's login sets up their own session. */
	@Test
	public void logoutFromSettingsErasesDataAndTheNextLoginSetsUpItsOwnSession() throws Exception {
		Activity home = Screens.login("zhangwei", "zw123456");
		assertTrue(Screens.await(5000, () -> backend.deviceToken("zhangwei") != null));
		assertTrue(StoreManager.db().getPath().endsWith("xt/p-zhang/xt.db"));
		File kept = new File(app().getFilesDir(), "note.txt");
		assertTrue(kept.createNewFile());

		// the settings screen, as the home drawer's "设置" opens it
		Activity screen = Screens.open(new Intent(home, FeatureSettingFragment.class));
		screen.findViewById(R.id.logout).performClick();

		Intent next = Screens.awaitStarted(screen, 5000);
		assertEquals(ECLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(Screens.await(5000, () -> backend.deviceToken("zhangwei") == null));
		assertFalse(kept.exists());
		assertFalse(AppPrefs.isIs_login());
		assertEquals("", AppSPConfigModule.getInstance().fetchString("openToken"));

		Activity login = Screens.open(next);
		((EditText) login.findViewById(R.id.login_name)).setText("lina");
		((EditText) login.findViewById(R.id.login_password)).setText("ln123456");
		login.findViewById(R.id.login_btn).performClick();
		// onMessage ends by recording the last login
		assertTrue(Screens.await(5000, () -> "p-li".equals(Cache.getLastLoginUserName())));
		assertEquals("p-zhang,p-li", AppSPConfigModule.getInstance().fetchString("Login_Personid_list"));
		assertEquals("p-li", DfineAction.currentPersonId);
		assertEquals("p-li", Me.get().id);
		assertEquals("open-p-li", DfineAction.currentOpenId);
		assertTrue(StoreManager.db().getPath().endsWith("xt/p-li/xt.db"));
		assertEquals(HomeMainFragmentActivity.class.getName(), Screens.awaitStarted(login, 5000).getComponent().getClassName());
	}
}
