/*
 * Stand-in for the Tencent push SDK's XGPushManager, which no package registry serves. No push
 * server is reached: registration answers at once with a device token made for this process.
 */
package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

public class XGPushManager {
	private static final String token = UUID.randomUUID().toString().replace("-", "");

	public static void registerPush(Context context, XGIOperateCallback callback) {
		callback.onSuccess(token, 0);
	}
}
