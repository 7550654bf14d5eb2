package com.ISales;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The ISales start (README): the MQTT broker and the file server on 127.0.0.1, then the
 * Application and the ISales activity from the manifest; prints the page and plug-ins, saves a
 * screenshot. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ISalesStart {
	@Test
	public void start() throws Exception {
		io.moquette.broker.Server broker = new io.moquette.broker.Server();
		java.util.Properties config = new java.util.Properties();
		config.setProperty("host", "127.0.0.1");
		config.setProperty("port", "1883");
		// Nothing is written to disk, and clients connect without credentials.
		config.setProperty("persistence_enabled", "false");
		config.setProperty("allow_anonymous", "true");
		config.setProperty("telemetry_enabled", "false");
		broker.startServer(new io.moquette.broker.config.MemoryConfig(config));
		// 18080 is the port of the server URI that ApplicationInfo reads from the app's
		// configuration in ManagersTest.
		server.FileServer files = server.FileServer.start(18080);
		try {
			Host host = new Host();
			WebView web = (WebView) host.view.getView();
			String url = shadowOf(web).getLastLoadedUrl();
			// The page text is read from the asset on disk, not from the WebView.
			String page = new String(Files.readAllBytes(Paths.get("assets/www/index.html")), StandardCharsets.UTF_8);
			System.out.println("ISales shows " + url);
			// Drops the head, replaces tags with spaces and collapses whitespace:
			// "<head>..</head><body><p>Hi</p></body>" prints as "Hi".
			System.out.println("  page text: " + page.replaceAll("(?s)<head>.*</head>", "").replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
			for (String service : new String[] {"HaierPushMessage", "HaierFileService"}) {
				System.out.println("  plug-in " + service + ": " + host.view.getPluginManager().getPlugin(service).getClass().getName());
			}
			View decor = host.activity.getWindow().getDecorView();
			// Bitmap.createBitmap rejects a zero width or height, which an unmeasured decor view
			// can report, so each is raised to at least 1.
			Bitmap shot = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
			decor.draw(new android.graphics.Canvas(shot));
			File out = new File("target/isales-start.png");
			try (FileOutputStream stream = new FileOutputStream(out)) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
			}
			System.out.println("  screenshot: " + out.getAbsolutePath());
		} finally {
			files.stop();
			broker.stopServer();
		}
	}
}
