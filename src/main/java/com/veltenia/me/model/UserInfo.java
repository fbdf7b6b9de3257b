/*
 * Wraps the user JSON object and reads each field on demand with opt getters, so a missing key
 * yields an empty string, 0 or 0.0 instead of an exception. The nested otherInfo object, when
 * present, is wrapped once in the constructor as OtherInfo.
 */
package com.veltenia.me.model;

import org.json.JSONObject;

/**
 * 登录用户,由登录和刷新接口返回的用户JSON构造
 */
public class UserInfo {
	private final JSONObject json;
	private final OtherInfo otherInfo;

	public UserInfo(JSONObject json) {
		this.json = json;
		JSONObject other = json.optJSONObject("otherInfo");
		// getOtherInfo returns null when the JSON has no otherInfo object, so callers must check
		// for null.
		this.otherInfo = other == null ? null : new OtherInfo(other);
	}

	public String getToken() {
		return json.optString("token");
	}

	/** 邀请码 */
	public String getCode() {
		return json.optString("code");
	}

	public int getId() {
		return json.optInt("id");
	}

	public String getName() {
		return json.optString("name");
	}

	public int getFans() {
		return json.optInt("fans");
	}

	public double getMoney() {
		return json.optDouble("money", 0);
	}

	public String getHeadImg() {
		return json.optString("headImg");
	}

	public OtherInfo getOtherInfo() {
		return otherInfo;
	}

	public static class OtherInfo {
		private final JSONObject json;

		OtherInfo(JSONObject json) {
			this.json = json;
		}

		/** 定位信息的JSON文本,含city */
		public String getAddress() {
			return json.optString("address");
		}

		public String getSex() {
			return json.optString("sex");
		}

		public String getHobby() {
			return json.optString("hobby");
		}

		public String getIndustry() {
			return json.optString("industry");
		}

		public String getIncome() {
			return json.optString("income");
		}
	}
}
