package com.melvenix.android.config;

/**
 * 客户端的服务器及OAuth配置
 */
public class MelvenixConfiguration {

	/** OAuth consumer of this client, used for xAuth and for signing every API call */
	public static final String CONSUMER_KEY = "melvenix_android";
	public static final String CONSUMER_SECRET = "8f3c2a1d6e9b4f07a5c1d2e3f4a5b6c7";

	/** Group ids of outer (cross-company) groups end with this */
	public static final String OUTER_ENDING = "_ext";

	/**
	 * Base URL of the server (scheme, host and port, no trailing slash). Set from the manifest
	 * meta-data "melvenix_server" by ShellContextParamsModule.load(); the API packets and the
	 * document requests are made against it.
	 */
	public static String ip;

	/** Full URL of an API path on the configured server */
	public static String getApiUrl(String path) {
		return ip + path;
	}
}
