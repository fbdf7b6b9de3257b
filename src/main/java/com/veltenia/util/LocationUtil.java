/*
 * Reads the device's last known position and turns it into a JSON object with lat, lng, province,
 * city and address. The result goes to the main thread, either as the tag of a given view or to a
 * listener. Each constructor starts the lookup at once: the position is read on the calling
 * thread, reverse geocoding runs on a new thread, and the result is posted back to the main
 * looper. city starts as an empty string and stays that way when no position or address is found.
 */
package com.veltenia.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.veltenia.interfaces.LocationSuccessListener;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位:取最近一次位置并解析出省市,结果写入View的tag或交给监听;没有位置时city为空
 */
public class LocationUtil {
	private final Context context;
	/**
	 * Only one of view and listener is set, depending on the constructor; the other stays null and
	 * is skipped on delivery.
	 */
	private View view;
	private LocationSuccessListener listener;

	public LocationUtil(Context context, View view) {
		this.context = context;
		this.view = view;
		locate();
	}

	public LocationUtil(Context context, LocationSuccessListener listener) {
		this.context = context;
		this.listener = listener;
		locate();
	}

	private void locate() {
		final Location location = lastLocation();
		final Handler handler = new Handler(Looper.getMainLooper());
		// 地址解析可能要联网,放到后台线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject json = toJson(location);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (view != null)
							view.setTag(json);
						if (listener != null)
							listener.onSuccess(json);
					}
				});
			}
		}).start();
	}

	private Location lastLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			// The first enabled provider with a cached position is used; no fresh fix is
			// requested, so the position may be old or missing.
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null)
					return location;
			}
		} catch (SecurityException e) {
			// 没有定位权限
		}
		return null;
	}

	private JSONObject toJson(Location location) {
		JSONObject json = new JSONObject();
		try {
			json.put("city", "");
			if (location == null)
				return json;
			json.put("lat", location.getLatitude());
			json.put("lng", location.getLongitude());
			// Locale.CHINA asks the geocoder for Chinese place names; only the best match is
			// requested.
			List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			if (list != null && !list.isEmpty()) {
				Address address = list.get(0);
				json.put("province", address.getAdminArea());
				// getLocality can be null, and putting null removes the key, which leaves the
				// result with no city entry.
				json.put("city", address.getLocality());
				json.put("address", address.getAddressLine(0));
			}
		} catch (JSONException e) {
			// A JSONException here is reported to the server through AppUtil.
			AppUtil.uploadErrorInfo(e);
		} catch (Exception e) {
			// 地址解析失败时只有经纬度
		}
		return json;
	}
}
