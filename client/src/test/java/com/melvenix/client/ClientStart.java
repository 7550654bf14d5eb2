package com.melvenix.client;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The client's start (README): the backend stand-in on 127.0.0.1, then EContactApplication and
 * the launcher StartActivity from the manifest; follows it to the screen it opens, prints what that
 * screen shows and saves a screenshot. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClientStart {
	@Test
	public void start() throws Exception {
		server.ClientServer backend = server.ClientServer.start(18090);
		try {
			Activity shown = Screens.launch(new Intent(Intent.ACTION_MAIN));
			Screens.settle(500);
			System.out.println("The client shows " + shown.getClass().getSimpleName() + ": " + Screens.describe(shown));
			System.out.println("  screenshot: " + Screens.screenshot(shown, "client-start").getAbsolutePath());
		} finally {
			backend.stop();
		}
	}
}
