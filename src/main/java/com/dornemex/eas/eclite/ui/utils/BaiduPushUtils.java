/*
 * Scans the kernel's IPv4 and IPv6 TCP tables under /proc for an established connection to a given
 * remote port.
 */
package com.dornemex.eas.eclite.ui.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 推送长连接的检查
 */
public class BaiduPushUtils {

	private static final String[] TCP_TABLES = { "/proc/net/tcp", "/proc/net/tcp6" };
	private static final String STATE_ESTABLISHED = "01";

	/**
	 * 本机是否有一条已建立的、远端端口为 port 的TCP连接(推送的长连接)
	 */
	public static boolean checkPort(int port) {
		// Ports appear in the tables as four uppercase hex digits, so port 443 becomes ":01BB".
		String hexPort = String.format(":%04X", port);
		for (String table : TCP_TABLES) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(table));
				String line = reader.readLine(); // header
				while ((line = reader.readLine()) != null) {
					// sl local_address rem_address st ...
					String[] cols = line.trim().split("\\s+");
					// Column 2 is the remote address:port and column 3 the state, where "01" means
					// established; a match in either table returns true at once.
					if (cols.length > 3 && cols[2].endsWith(hexPort) && STATE_ESTABLISHED.equals(cols[3])) {
						return true;
					}
				}
			} catch (IOException e) {
				// table not readable: no connection seen
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return false;
	}
}
