/*
 * Tests two receivers' effects under Robolectric. The first is the caller-ID card, driven by
 * phone-state broadcasts and seen in the windows the app adds to the window manager. The second is
 * SwitchNetworkActivity, which hands on after two seconds to home or to login. The call test first
 * makes sure calling tips are on in common settings and creates IncomingService, then rings an
 * unknown number and a known number. It then follows the card through answering and hanging up,
 * and checks that turning the call reminder off stops it.
 */
package com.melvenix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dornemex.eas.eclite.ui.login.ECLoginActivity;
import com.melvenix.android.service.IncomingService;
import com.melvenix.android.ui.activity.SwitchNetworkActivity;
import com.melvenix.android.ui.activity.XauthLoginActivity;
import com.melvenix.android.ui.fragment.CommonSettingFragment;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Receivers and hand-on: SwitchNetworkActivity's hand-on after two seconds, PhoneReceiver's caller-ID overlay. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	private server.ClientServer backend;

	@Before
	public void startServer() throws Exception {
		backend = Screens.startServer();
	}

	@After
	public void stopServer() {
		backend.stop();
	}

	/** The caller-ID windows the app has added, as the window manager holds them. */
	private static List<View> overlays() {
		List<View> views = new java.util.ArrayList<View>(((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow
				.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews());
		views.removeIf(v -> v.findViewById(R.id.tvTextToast_name) == null);
		return views;
	}

	/**
	 * Sets the shadow TelephonyManager's call state, broadcasts the phone-state change with the
	 * number, and runs the main looper so receivers and posted work finish before the caller
	 * checks windows.
	 */
	private static void call(int state, String number) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aCallFromAKnownColleagueShowsTheirCardUntilTheCallEnds() {
		android.support.v4.app.FragmentActivity home = (android.support.v4.app.FragmentActivity) Screens.login("zhangwei", "zw123456");
		CommonSettingFragment common = SettingsTest.pick(home, "通用设置");
		// Only turns calling tips on when they are off, because clicking the row toggles the
		// setting.
		if (!((android.widget.CheckBox) common.findViewById(R.id.commom_setting_callingtip_checkbox)).isChecked()) {
			common.findViewById(R.id.commom_setting_callingtip).performClick();
		}
		Robolectric.buildService(IncomingService.class).create(); // as the system starts it
		call(TelephonyManager.CALL_STATE_RINGING, "13800000009"); // nobody's number
		assertTrue(overlays().isEmpty());
		// Rings the known number again on each poll, since the first broadcasts may come before
		// the contact data is ready.
		assertTrue(Screens.await(5000, () -> {
			call(TelephonyManager.CALL_STATE_RINGING, "13800000002");
			return !overlays().isEmpty();
		}));
		assertEquals("李娜", ((TextView) overlays().get(0).findViewById(R.id.tvTextToast_name)).getText().toString());
		View lines = (View) overlays().get(0).findViewById(R.id.tvTextToast_name).getParent();
		ShadowLooper.idleMainLooper();
		assertTrue("the name, department and job lines get room beside the avatar",
				lines.getWidth() >= 150 * lines.getResources().getDisplayMetrics().density);
		call(TelephonyManager.CALL_STATE_OFFHOOK, "13800000002");
		call(TelephonyManager.CALL_STATE_IDLE, "");
		// The card stays briefly after the call goes idle and is removed once the looper has run
		// one more second.
		assertFalse(overlays().isEmpty());
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(overlays().isEmpty());

		// the call reminder turned off in the feature settings: no card
		com.melvenix.android.ui.fragment.FeatureSettingFragment settings = SettingsTest.pick(home, "设置");
		// With the call reminder switched off in the feature settings, the same known number adds
		// no card.
		settings.findViewById(R.id.layout_call_remind).performClick();
		call(TelephonyManager.CALL_STATE_RINGING, "13800000002");
		assertTrue(overlays().isEmpty());
	}

	@Test
	public void switchNetworkGoesHomeAfterTwoSecondsWithTheMobileSignTargetOrToLoginWhenLoggedOut() {
		Activity home = Screens.login("zhangwei", "zw123456");
		Intent intent = new Intent(home, SwitchNetworkActivity.class).putExtra(SwitchNetworkActivity.NETWORK, "10201")
				.putExtra(SwitchNetworkActivity.NETWORK_TYPE, "COMPANY").putExtra(SwitchNetworkActivity.IS_MOBILE_SIGN, true);
		SwitchNetworkActivity sw = Screens.open(intent);
		// Advancing the main looper two seconds makes SwitchNetworkActivity hand on; with
		// IS_MOBILE_SIGN set, home gets target type "MS".
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = Screens.nextStarted(sw);
		assertEquals(HomeMainFragmentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("MS", next.getStringExtra("NOTIFICATION_TARGET_TYPE"));

		// Clearing the auth consumer stands for being logged out, so the same delay leads to
		// XauthLoginActivity instead of home.
		com.melvenix.android.network.HttpManager.getInstance().setAuthConsumer(null);
		SwitchNetworkActivity out = Screens.open(new Intent(home, SwitchNetworkActivity.class));
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(XauthLoginActivity.class.getName(), Screens.nextStarted(out).getComponent().getClassName());
	}
}
