package com.veltenia.interfaces;

import org.json.JSONObject;

/**
 * 定位监听
 */
public interface LocationSuccessListener {
	
	/**
	 * 定位成功后回调
	 */
	public void onSuccess(JSONObject loc);
		
}
