/*
 * Keeps the path of the address and puts the property's value in front of it.
 */
package cn.obtezo.utils;

/**
 * Where the app's servers are. The system property "obtezo.server" (scheme://host:port), when set,
 * takes the place of the scheme, host and port of an address in the code; unset, the address stays.
 */
public class ServerSetting {
	public static String url(String url) {
		String server = System.getProperty("obtezo.server");
		if (server == null || server.isEmpty()) {
			return url;
		}
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}
}
