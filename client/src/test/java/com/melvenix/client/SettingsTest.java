package com.melvenix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.eas.eclite.ui.login.ECLoginActivity;
import com.melvenix.android.service.IncomingService;
import com.melvenix.android.ui.activity.FunctionWizardActivity;
import com.melvenix.android.ui.fragment.AboutFragment;
import com.melvenix.android.ui.fragment.CommonSettingFragment;
import com.melvenix.android.ui.fragment.FeatureSettingFragment;
import com.melvenix.android.ui.push.FindBugsActivity;
import com.melvenix.android.ui.push.PushSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: about and wizard, common and feature settings, push settings; reached from the home screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Server for the current test; stopServer needs it set by startServer, and serverHasMessage
	 * reads its private messages map.
	 */
	private server.ClientServer backend;

	@Before
	public void startServer() throws Exception {
		backend = Screens.startServer();
	}

	/**
	 * Without this reset, a test that checks the push scheme or restarts push would act on a
	 * binding made under a previous test's application instance.
	 */
	@Before
	public void forgetPushBinding() throws Exception {
		// the push binding of an earlier test's application is kept in a static field
		java.lang.reflect.Field f = com.melvenix.android.ui.push.MelvenixPushManager.class.getDeclaredField("sBaiduReceiver");
		f.setAccessible(true);
		f.set(null, null);
	}

	@After
	public void stopServer() {
		backend.stop();
	}

	/** Logs in as zhangwei and picks the drawer entry named item on the home screen; returns the screen it opens. */
	static <T extends Activity> T fromDrawer(String item) {
		// Logging in through the real login screen means each drawer test also depends on the
		// server accepting this account.
		return pick((FragmentActivity) Screens.login("zhangwei", "zw123456"), item);
	}

	/**
	 * Looks the drawer up by its fragment tag, clicks every list row whose item equals the given
	 * text, and then opens whatever the home screen started. If no row matches, nextStarted
	 * returns null and Screens.open fails with a NullPointerException on the intent.
	 */
	static <T extends Activity> T pick(FragmentActivity home, String item) {
		android.support.v4.app.Fragment drawer = home.getSupportFragmentManager().findFragmentByTag("drawer_content_fragment");
		ListView list = (ListView) drawer.getView().findViewById(R.id.drawer_list);
		for (int i = 0; i < list.getCount(); i++) {
			if (item.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
			}
		}
		return Screens.open(Screens.nextStarted(home));
	}

	/** Whether the stand-in server holds a message whose text contains text. */
	boolean serverHasMessage(String text) {
		// Reads the server's private messages map and each message's content field by reflection,
		// so renaming either field on the server breaks this with an IllegalStateException.
		try {
			java.lang.reflect.Field f = backend.getClass().getDeclaredField("messages");
			f.setAccessible(true);
			for (Object m : ((java.util.Map<?, ?>) f.get(backend)).values()) {
				java.lang.reflect.Field c = m.getClass().getDeclaredField("content");
				c.setAccessible(true);
				if (String.valueOf(c.get(m)).contains(text)) {
					return true;
				}
			}
			return false;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The wizard's start buttons shown on the attached pages after paging to page. */
	static java.util.List<android.view.View> shownStart(ViewPager pager, int page) {
		// The short settle lets the page change and its layout run before the visibility checks
		// below.
		pager.setCurrentItem(page);
		Screens.settle(50);
		java.util.List<android.view.View> shown = new java.util.ArrayList<android.view.View>();
		// Only the pages the pager currently keeps as children are checked, not all five, so the
		// result shows what is attached around the given page.
		for (int i = 0; i < pager.getChildCount(); i++) {
			android.view.View b = pager.getChildAt(i).findViewById(R.id.login);
			if (b.getVisibility() == android.view.View.VISIBLE) {
				shown.add(b);
			}
		}
		return shown;
	}

	/** Pages to the wizard's end and returns its start button, shown on the last page only. */
	static android.view.View start(ViewPager pager) {
		// On the first page no attached page may show the start button. On page index 4, the last
		// of five, exactly one must show it.
		assertTrue(shownStart(pager, 0).isEmpty());
		java.util.List<android.view.View> shown = shownStart(pager, 4);
		assertEquals(1, shown.size());
		return shown.get(0);
	}

	@Test
	public void aboutShowsTheVersionOpensTheWizardAndFiveQuickTapsOpenTheDebugScreen() {
		// Opening About from the feature settings screen also checks the reported version, "1.0",
		// which the upgrade test below compares against.
		FeatureSettingFragment settings = fromDrawer("设置");
		settings.findViewById(R.id.layout_about).performClick();
		AboutFragment about = Screens.open(Screens.nextStarted(settings));
		assertEquals("1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

		about.findViewById(R.id.new_feature).performClick();
		FunctionWizardActivity wizard = Screens.open(Screens.nextStarted(about));
		ViewPager pager = (ViewPager) wizard.findViewById(R.id.vPager);
		assertEquals(5, pager.getAdapter().getCount());
		start(pager).performClick();
		assertTrue(wizard.isFinishing());
		// After the wizard's start button is clicked, no activity may be started; the wizard only
		// finishes, which returns to About.
		assertEquals(null, Screens.nextStarted(wizard)); // opened from About: back to About, not home

		// Four taps must start nothing; the fifth tap must start the debug screen. This pins the
		// threshold at exactly five.
		for (int i = 0; i < 4; i++) {
			about.findViewById(R.id.techListener).performClick();
		}
		assertEquals(null, Screens.nextStarted(about));
		about.findViewById(R.id.techListener).performClick();
		assertEquals(FindBugsActivity.class.getName(), Screens.nextStarted(about).getComponent().getClassName());
	}

	@Test
	public void afterAnUpgradeTheWizardLeadsThroughFivePagesToHome() {
		Activity home = Screens.login("zhangwei", "zw123456");
		// Storing an older last_version than the running "1.0" makes the next launch take the
		// wizard path instead of going straight home.
		home.getSharedPreferences("melvenix_version", android.content.Context.MODE_PRIVATE).edit().putString("last_version", "0.9").commit();
		// The cast holds only if launch follows StartActivity to the wizard; otherwise the test
		// fails with a ClassCastException.
		FunctionWizardActivity wizard = (FunctionWizardActivity) Screens.launch(new Intent(Intent.ACTION_MAIN));
		ViewPager pager = (ViewPager) wizard.findViewById(R.id.vPager);
		assertEquals(5, pager.getAdapter().getCount());
		start(pager).performClick();
		assertEquals(com.melvenix.android.ui.fragment.HomeMainFragmentActivity.class.getName(),
				Screens.awaitStarted(wizard, 3000).getComponent().getClassName());
	}

	@Test
	public void commonSettingsKeepTheirTogglesRunTheCallTipServiceAndClearTheCacheWithItsSize() throws Exception {
		CommonSettingFragment common = fromDrawer("通用设置");
		CheckBox push = (CheckBox) common.findViewById(R.id.commom_setting_push_checkbox);
		// Only the flip is asserted, so the test works whichever push state it starts from.
		boolean pushWas = push.isChecked();
		common.findViewById(R.id.commom_setting_push).performClick();
		common.findViewById(R.id.commom_setting_callingtip).performClick();
		boolean tip = ((CheckBox) common.findViewById(R.id.commom_setting_callingtip_checkbox)).isChecked();
		boolean seen = false;
		// Drains every started service if the tip was switched on, or every stopped service if it
		// was switched off, and looks for the incoming-call service among them.
		for (Intent i; (i = tip ? shadowOf(common).getNextStartedService() : shadowOf(common).getNextStoppedService()) != null;) {
			seen |= IncomingService.class.getName().equals(i.getComponent().getClassName());
		}
		assertTrue(seen);

		// A new instance of the screen must read both toggles back from storage, proving they
		// persisted rather than only changing the checkboxes.
		CommonSettingFragment again = Screens.open(new Intent(common, CommonSettingFragment.class));
		assertEquals(!pushWas, ((CheckBox) again.findViewById(R.id.commom_setting_push_checkbox)).isChecked());
		assertEquals(tip, ((CheckBox) again.findViewById(R.id.commom_setting_callingtip_checkbox)).isChecked());

		java.io.File image = new java.io.File(com.melvenix.android.util.FileUtils.IMAGE_PATH, "cached.jpg");
		image.getParentFile().mkdirs();
		// 2048 zero bytes make the image cache 2048 bytes, which the dialog must show as "2.0 KB",
		// with the document cache at "0 B".
		java.nio.file.Files.write(image.toPath(), new byte[2048]);
		again.findViewById(R.id.commom_setting_clearcache).performClick();
		assertTrue(Screens.await(5000, () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& String.valueOf(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).equals("预计清除2.0 KB图片缓存和0 B文档缓存")));
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.await(5000, () -> "清除缓存成功".equals(ShadowToast.getTextOfLatestToast())));
		// Clearing must delete the file itself, not just report success.
		assertFalse(image.exists());
	}

	@Test
	public void featureSettingsUpdateThePersonIndexFromTheServerAndRefuseToQuitACompanyNetwork() {
		FeatureSettingFragment settings = fromDrawer("设置");
		// Before any update, the label shows the "none" placeholder after its line break.
		assertEquals("上次更新时间\n无", ((TextView) settings.findViewById(R.id.tv_update_user_index_time)).getText().toString());
		settings.findViewById(R.id.layout_update_user_index).performClick();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.await(8000, () -> "更新人员索引成功".equals(ShadowToast.getTextOfLatestToast())));
		// The update must have cached exactly one person under this phone number whose hasOpened
		// is at least 0.
		assertEquals(1, com.dornemex.eas.eclite.cache.PersonCacheItem.getByPerson("defaultPhone=? and hasOpened>=0", "13800000005").size());
		// the people search finds by T9 digits whom the update cached, without a restart
		Activity search = Screens.open(new Intent(settings, com.dornemex.eas.eclite.ui.PersonAllSearchActivity.class));
		((android.widget.EditText) search.findViewById(R.id.idSearchInput)).setText("5489264");
		// The search reads the freshly cached index without a restart, so the person must appear
		// within two seconds of typing the digits.
		assertTrue(Screens.await(2000, () -> Screens.describe(search).contains("刘洋")));
		String time = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		// Only the date part is compared, since the label also carries the update's time of day.
		assertTrue(((TextView) settings.findViewById(R.id.tv_update_user_index_time)).getText().toString().startsWith("上次更新时间\n" + time));

		settings.findViewById(R.id.quit_workplace_layout).performClick();
		assertTrue(Screens.await(5000, () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing()
				&& shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("不允许退出")));
		// Refusal means only the dialog appears; no screen may be started.
		assertEquals(null, Screens.nextStarted(settings));
	}

	@Test
	public void featureSettingsClearTheCacheTheyCountThenLogOutToTheLoginScreen() throws Exception {
		FeatureSettingFragment settings = fromDrawer("设置");
		// One 1024-byte file in each of the two directories leads to the dialog message with "1.0
		// KB" for images and "1.0 KB" for documents.
		for (String dir : new String[] { com.dornemex.eas.eclite.commons.ECContextParameter.HEADER_PATH, com.dornemex.eas.eclite.commons.ECContextParameter.VOICE_PATH }) {
			new java.io.File(dir).mkdirs();
			java.nio.file.Files.write(new java.io.File(dir, "cached").toPath(), new byte[1024]);
		}
		settings.findViewById(R.id.layout_clear_cache).performClick();
		// looked for among the dialogs shown, since the home's to-do tip may open after it
		android.app.AlertDialog[] ask = new android.app.AlertDialog[1];
		// Scans every shown dialog for the matching message instead of taking the latest one, and
		// remembers the match in the one-element array for the click below.
		assertTrue(Screens.await(5000, () -> {
			for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof android.app.AlertDialog && d.isShowing() && String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage()).equals("预计清除1.0 KB图片缓存和1.0 KB文档缓存")) {
					ask[0] = (android.app.AlertDialog) d;
				}
			}
			return ask[0] != null;
		}));
		ask[0].getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.await(5000, () -> "清除缓存成功".equals(ShadowToast.getTextOfLatestToast())));
		// With both files gone, the screen finds nothing to clear and shows a toast instead of a
		// dialog.
		settings.findViewById(R.id.layout_clear_cache).performClick(); // a second tap finds nothing left
		assertTrue(Screens.await(5000, () -> "没有缓存".equals(ShadowToast.getTextOfLatestToast())));

		settings.findViewById(R.id.logout).performClick();
		Intent next = Screens.awaitStarted(settings, 5000);
		// Logging out must lead to the login screen within five seconds.
		assertNotNull(next);
		assertEquals(ECLoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void pushSettingsShowThePushInfoAndSendTheFeedbackToTheServer() {
		FragmentActivity home = (FragmentActivity) Screens.login("zhangwei", "zw123456");
		// Visiting the public accounts caches the feedback account's details; without that, the
		// feedback chat below has no account to send to.
		pick(home, "企业公共号"); // the public accounts, the feedback account among them, are cached there
		assertTrue(Screens.await(5000, () -> com.dornemex.eas.eclite.cache.Cache.getPersonDetail("XT-10000") != null));
		PushSettingActivity push = pick(home, "推送设置");
		String shown = Screens.describe(push);
		// The describe output is passed as the assertion message, so a failure shows what the
		// screen actually said.
		assertTrue(shown, shown.contains("推送方案:百度推送") && shown.contains("客户端版本:1.0"));
		push.findViewById(R.id.tv_push_feedback).performClick();
		Screens.open(Screens.nextStarted(push)); // the feedback account's chat sends the report
		// Success is checked on the server side: the report containing the push scheme line must
		// arrive as a stored message.
		assertTrue(Screens.await(5000, () -> serverHasMessage("推送方案:百度推送")));
	}

	@Test
	public void pushSettingsSwitchToXiaomiCheckItsPortAndRestartIt() {
		PushSettingActivity push = fromDrawer("推送设置");
		push.findViewById(R.id.layout_pushdesign).performClick();
		android.app.AlertDialog choice = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		// Row 0 of the choice dialog is the scheme the comment names; getPushType below must then
		// report that scheme's type string.
		choice.getListView().performItemClick(null, 0, 0); // 小米推送
		assertTrue(Screens.await(5000, () -> "切换成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("xiaomi", com.melvenix.android.ui.push.MelvenixPushManager.getPushType());
		assertTrue(Screens.describe(push).contains("推送方案:小米推送"));

		push.findViewById(R.id.layout_apnstatus).performClick(); // nothing holds the xiaomi port here
		// The status check runs synchronously, so the toast is read right after the click without
		// waiting.
		assertEquals("小米长连接断开", ShadowToast.getTextOfLatestToast());
		push.findViewById(R.id.layout_reset_push).performClick();
		assertTrue(Screens.await(5000, () -> "重启成功".equals(ShadowToast.getTextOfLatestToast())));
	}
}
