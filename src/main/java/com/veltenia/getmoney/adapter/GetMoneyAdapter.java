/*
 * Feeds a list of task rows built from JSON objects, keeping rows in first-seen order and merging
 * repeated ids. setData appends objects: a new id gets the next position in index, while an id
 * already present only has its stored object replaced, so reloading a page updates rows in place
 * without duplicating them. getView maps a position through index to its object. It then fills the
 * recycled holder with the title, the remaining count, the unit price, a rounded type badge
 * colored by type id, and a thumbnail.
 */
package com.veltenia.getmoney.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltenia.R;
import com.veltenia.util.ColorUtil;
import com.veltenia.util.image.ImageUtil;
import com.veltenia.view.MyButton;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "UseSparseArrays", "InflateParams" })
public class GetMoneyAdapter extends BaseAdapter {

	// Row data keyed by each object's id field; a later object with the same id overwrites the
	// earlier one.
	HashMap<Integer, JSONObject> values = new HashMap<Integer, JSONObject>();
	// Maps list position to id; positions run from 0 to size minus 1 with no gaps, because keys
	// are only added as index.size().
	HashMap<Integer, Integer> index = new HashMap<Integer, Integer>();

	public GetMoneyAdapter(Context context) {
		this.context = context;
	}

	Context context;

	/***
	 * 清理数据
	 */
	public void clear() {
		index.clear();
		values.clear();
	}

	/****
	 * 获取数据
	 * @param i
	 * @return
	 */
	public JSONObject getData(int i){
		// Unboxing throws NullPointerException if i is not a current position, for example after
		// clear().
		int id = index.get(i);
		return values.get(id);
	}


	/***
	 * 设置数据
	 *
	 * @param jsonArray
	 * @throws JSONException
	 */
	public void setData(JSONArray jsonArray) throws JSONException {
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.optJSONObject(i);
			// optInt gives 0 when id is missing, so all objects without an id share one row.
			int id = json.optInt("id");
			// Example: loading ids 7 and 9, then 9 and 4, gives index {0:7, 1:9, 2:4}; the second
			// 9 only replaces values.get(9).
			if (!values.containsKey(id)) {
				int key = index.size();
				index.put(key, id);
			}
			values.put(id, json);

		}
	}

	@Override
	public int getCount() {
		return index == null ? 0 : index.size();
	}

	@Override
	public Object getItem(int position) {
		return getData(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id because rows keep their order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		JSONObject json;
		// Inflates and looks up the child views only for new rows; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.getmoney_list_item, null);
			holder.txt_shengyu = (TextView) convertView
					.findViewById(R.id.txt_shengyu);
			holder.txt_title = (TextView) convertView
					.findViewById(R.id.txt_title);
			holder.txt_price = (TextView) convertView
					.findViewById(R.id.txt_price);
			holder.type = (MyButton) convertView.findViewById(R.id.btn_type);
			holder.img = (ImageView) convertView.findViewById(R.id.img_getmoney);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        json = getData(position);
            holder.txt_title.setText(json.optString("name"));
            holder.txt_shengyu.setText(json.optString("surplus")
                    + "次");
            holder.txt_price.setText(json.optString("unitMoney")
                    + "元/次");
            // The type object must be present, or this line and the badge color below throw
            // NullPointerException.
            holder.type.setText(json.optJSONObject("type").optString("name"));
            holder.type.setTextColori(Color.WHITE);
            holder.type.setFillet(true);
            holder.type.setRadius(25f);
            // ColorUtil picks the badge color from the type id, so rows of the same type share a
            // color.
            holder.type.setBackColor(ColorUtil.getColor(json.optJSONObject(
                    "type").optInt("id")));
			ImageUtil.LoadImage(holder.img, json.optString("img"), 120, 90);

		return convertView;
	}

	private class ViewHolder {
		TextView txt_shengyu;
		TextView txt_title;
		TextView txt_price;
		MyButton type;
		ImageView img;
	}

}
