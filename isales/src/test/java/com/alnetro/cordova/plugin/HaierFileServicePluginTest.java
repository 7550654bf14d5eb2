/*
 * Drives the file-service Cordova plug-in under Robolectric against a local FileServer that is
 * started for each test. Each test checks both the JSON answer and what the server stored or the
 * device received. call encodes the arguments as a JSON array, waits up to 20 s for the answer and
 * fails the test if none came. json parses the answer from its first brace. Files to send are
 * written into the activity's files directory with a repeating a-to-z pattern.
 */
package com.alnetro.cordova.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ISales.Host;
import com.alnetro.application.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.FileServer;

/** The HaierFileService plug-in through the Cordova host, against the file server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HaierFileServicePluginTest {
	private FileServer server;
	private Host host;

	@Before
	public void setUp() throws Exception {
		// One of the tests stops this server and starts a new one before it ends, so tearDown
		// always stops the current one.
		server = FileServer.start(FileServer.PORT);
		host = new Host();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void isWifiConnectFollowsTheWifiNetwork() {
		ConnectivityManager cm = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The answer ends in its text message: s marks a string, here true or false.
		assertTrue(call("isWifiConnect").endsWith(" strue"));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertTrue(call("isWifiConnect").endsWith(" sfalse"));
	}

	@Test
	public void getUpLoadFileSizeIsTheFileLengthOrZero() throws Exception {
		File file = file("size.txt", 1234);
		assertEquals(1234, json(call("getUpLoadFileSize", file.getPath())).getLong("fileLength"));
		// A directory path gives 0 rather than a failure.
		assertEquals(0, json(call("getUpLoadFileSize", file.getParent())).getLong("fileLength"));
	}

	@Test
	public void getDownLoadFileSizeIsTheServerFileLength() throws Exception {
		String uuid = json(call("startUpLoad", file("remote.bin", 5000).getPath(), 1)).getString("fileUUID");
		for (int i = 0; i < 11; i++) { // more asks than the client has connections
			assertEquals(5000, json(call("getDownLoadFileSize", uuid)).getLong("fileLength"));
		}
	}

	@Test
	public void startUpLoadKeepsTheFileWithItsAppAndExpiry() throws Exception {
		File file = file("report.txt", 3000);
		JSONObject days = json(call("startUpLoad", file.getPath(), 3));
		assertEquals("upLoadSuccess", days.getString("STATE"));
		assertEquals("report.txt", days.getString("fileName"));
		FileServer.StoredFile stored = server.get(days.getString("fileUUID"));
		assertEquals("ISales", stored.appName);
		Calendar in3Days = Calendar.getInstance();
		in3Days.add(Calendar.DAY_OF_MONTH, 3);
		// Only the yyyy-MM-dd prefix is compared, because the stored expiry also holds a time of
		// day. Calendar.add rolls over months and years, so three days after the last day of a
		// month falls in the next month.
		assertTrue(stored.expiredTime.startsWith(new SimpleDateFormat("yyyy-MM-dd").format(in3Days.getTime())));
		assertArrayEquals(Files.readAllBytes(file.toPath()), stored.data);

		// A date string in place of a day count is stored as the expiry, unchanged.
		JSONObject date = json(call("startUpLoad", file.getPath(), "2031-05-06 07:08:09"));
		assertEquals("upLoadSuccess", date.getString("STATE"));
		assertEquals("2031-05-06 07:08:09", server.get(date.getString("fileUUID")).expiredTime);
	}

	@Test
	public void startUpLoadMultipleKeepsEveryFile() throws Exception {
		String list = file("one.txt", 10).getPath() + "," + file("two.txt", 20).getPath();
		JSONObject answer = json(call("startUpLoadMultiple", list, 1));
		assertEquals("upLoadSuccess", answer.getString("STATE"));
		JSONArray files = answer.getJSONArray("files");
		assertEquals(2, files.length());
		// Entry 1 holds 20 bytes, the size of two.txt, so the files array keeps the order of the
		// comma-separated list.
		assertEquals(20, server.get(files.getJSONObject(1).getString("fileUUID")).data.length);
	}

	@Test
	public void startDownLoadSavesIntoTheCacheDirAndOpensTheFile() throws Exception {
		File file = file("note.txt", 70000);
		String uuid = json(call("startUpLoad", file.getPath(), 1)).getString("fileUUID");
		JSONObject answer = json(call("startDownLoad", uuid, "got.txt"));
		assertEquals("downLoadSuccess", answer.getString("STATE"));
		File got = new File(answer.getString("successInfo"));
		// The file is saved under the name given by the caller, in the directory that
		// FileUtils.getDir returns for the activity with null arguments.
		assertEquals(new File(FileUtils.getDir(host.activity, null, null), "got.txt").getCanonicalPath(), got.getCanonicalPath());
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(got.toPath()));
		// Robolectric records the view intent instead of launching it. The expected type,
		// text/plain, matches the .txt name.
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertEquals(got.getPath(), view.getData().getPath());

		File part = new File(got.getParentFile(), "part.txt"); // a download broken off goes on where it stopped
		// Only the first 1000 bytes are written under part.txt. The second download must add the
		// remaining 69000 bytes so that the file matches the source.
		Files.write(part.toPath(), Arrays.copyOf(Files.readAllBytes(file.toPath()), 1000));
		assertEquals("downLoadSuccess", json(call("startDownLoad", uuid, "part.txt")).getString("STATE"));
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(part.toPath()));

		// A name that leads out of the directory is answered with an F status.
		assertTrue(call("startDownLoad", uuid, "../out.txt").startsWith("F"));
	}

	@Test
	public void cancelStopsTransfersWithoutAnAnswer() throws Exception {
		// 8 << 20 is 8 MiB, so the transfer is still running when the cancel arrives.
		File big = file("big.bin", 8 << 20);
		String upload = host.exec("HaierFileService", "startUpLoad", args(big.getPath(), 1));
		host.exec("HaierFileService", "cancelUpLoad", "[]");
		// A cancelled transfer sends no answer at all, so await returns null after 1.5 s.
		assertNull(host.await(upload, 1500));

		String uuid = json(call("startUpLoad", big.getPath(), 1)).getString("fileUUID");
		String download = host.exec("HaierFileService", "startDownLoad", args(uuid, "big.bin"));
		host.exec("HaierFileService", "cancelDownLoad", "[]");
		assertNull(host.await(download, 1500));
	}

	@Test
	public void failuresAnswerStateFailureAndKeepEarlierDownloads() throws Exception {
		JSONObject missing = json(call("startDownLoad", "no-such-uuid", "missing.txt"));
		assertEquals("failure", missing.getString("STATE"));

		File file = file("keep.txt", 100);
		String uuid = json(call("startUpLoad", file.getPath(), 1)).getString("fileUUID");
		File kept = new File(json(call("startDownLoad", uuid, "kept.txt")).getString("successInfo"));
		server.stop();
		assertEquals("failure", json(call("startUpLoad", file.getPath(), 1)).getString("STATE"));
		assertTrue(kept.isFile());
		// Restarted so that tearDown has a running server to stop.
		server = FileServer.start(FileServer.PORT);
	}

	private String call(String action, Object... args) {
		// The id that exec returns is the key the answer is awaited under.
		String answer = host.await(host.exec("HaierFileService", action, args(args)), 20000);
		assertTrue(action + " answered", answer != null);
		return answer;
	}

	private static String args(Object... args) {
		// Arrays.asList keeps each element's type, so numbers stay JSON numbers and paths stay
		// strings.
		return new JSONArray(Arrays.asList(args)).toString();
	}

	private static JSONObject json(String answer) throws Exception {
		// A status and the id come before the JSON body.
		return new JSONObject(answer.substring(answer.indexOf('{')));
	}

	private File file(String name, int size) throws Exception {
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			// Byte i is 'a' + i mod 26. For example, byte 27 is 'b'.
			data[i] = (byte) ('a' + i % 26);
		}
		File file = new File(host.activity.getFilesDir(), name);
		Files.write(file.toPath(), data);
		return file;
	}
}
