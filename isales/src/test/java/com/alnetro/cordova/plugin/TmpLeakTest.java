package com.alnetro.cordova.plugin;

import com.ISales.Host;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.FileServer;

@RunWith(RobolectricTestRunner.class)
public class TmpLeakTest {
	@Test
	public void leak() throws Exception {
		FileServer server = FileServer.start(FileServer.PORT);
		Host host = new Host();
		File f = new File(host.activity.getFilesDir(), "x.bin");
		Files.write(f.toPath(), new byte[1 << 20]);
		String up = host.await(host.exec("HaierFileService", "startUpLoad", "[\"" + f.getPath() + "\",1]"), 10000);
		String uuid = up.replaceAll(".*\"fileUUID\":\"([^\"]*)\".*", "$1");
		for (int i = 0; i < 12; i++) {
			long t = System.currentTimeMillis();
			String a = host.await(host.exec("HaierFileService", "getDownLoadFileSize", "[\"" + uuid + "\"]"), 30000);
			System.out.println(i + " " + a + " " + (System.currentTimeMillis() - t));
		}
		server.stop();
	}
}
