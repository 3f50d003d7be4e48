/*
 * Provides one java.util.logging Logger, created once when the class loads, and the fixed name it
 * was created under.
 */
package org.brilador.net.upnp;

import java.util.logging.Logger;

public class LogUtils {

	private static final String LOG_NAME = "org.wetorrent.weupnp";
	private static Logger logger;

	public static Logger getLogger() {
		return logger;
	}

	public static String getLogName() {
		return LOG_NAME;
	}

	static {
		logger = Logger.getLogger(LOG_NAME);
	}
}
