package com.veltenia.interfaces;

import org.json.JSONObject;

/**
 * Callback for a successful user info update.
 */
public interface UpdateUserInfoOnSuccuss {
	
	/**
	 * 更新成功后回调接口
	 * 
	 * @param key 返回的缓存键
	 * @param type 返回的type值
	 * @param json 返回的数据
	 * */
	public void onUpdateOnSuccuss(String key,String type,JSONObject json);

}
