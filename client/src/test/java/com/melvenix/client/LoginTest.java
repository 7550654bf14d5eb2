/*
 * Checks login end to end under Robolectric, with a local server started on port 18090 before each
 * test and stopped after it. One test checks that a launcher intent opens the login screen and
 * that a correct login reaches the home screen with the user's group listed. The other checks that
 * a wrong password leaves the user on the login screen and shows the server's message as a toast.
 */
package com.melvenix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dornemex.eas.eclite.ui.login.ECLoginActivity;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private server.ClientServer backend;

	@Before
	public void startServer() throws Exception {
		backend = server.ClientServer.start(18090);
	}

	@After
	public void stopServer() {
		backend.stop();
	}

	@Test
	public void launcherOpensLoginAndAUserLandsOnHomeWithTheirConversations() {
		assertEquals(ECLoginActivity.class, Screens.launch(new Intent(Intent.ACTION_MAIN)).getClass());
		Activity home = Screens.login("zhangwei", "zw123456");
		assertEquals(HomeMainFragmentActivity.class, home.getClass());
		// The group row may appear after the home activity exists, so this polls the screen
		// description for up to 5000 ms instead of checking once.
		assertTrue(Screens.await(5000, () -> Screens.describe(home).contains("项目组")));
	}

	@Test
	public void aWrongPasswordShowsTheServersError() {
		Activity login = Screens.login("zhangwei", "wrong");
		assertEquals(ECLoginActivity.class, login.getClass());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}
}
