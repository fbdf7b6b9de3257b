/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK), which no package registry serves.
 * It keeps one Platform per name; the platforms share nowhere, see Platform.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
	}

	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			platforms.put(name, platform);
		}
		return platform;
	}

	/** The stand-in keeps no cache. */
	public static void deleteCache() {
	}
}
