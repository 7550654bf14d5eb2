/*
 * Checks that the main activity, started through Host, loads the bundled index.html from
 * android_asset and registers both plug-in services with the expected plug-in classes.
 */
package com.ISales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.alnetro.cordova.plugin.HaierFileServicePlugin;
import com.alnetro.cordova.plugin.HaierPushMessagePlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ISalesTest {
	@Test
	public void startsThePageWithBothPlugins() {
		Host host = new Host();
		WebView web = (WebView) host.view.getView();
		assertEquals("file:///android_asset/www/index.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(host.view.getPluginManager().getPlugin("HaierPushMessage") instanceof HaierPushMessagePlugin);
		assertTrue(host.view.getPluginManager().getPlugin("HaierFileService") instanceof HaierFileServicePlugin);
	}
}
