/*
 * Binds a list of JSON objects to rows of one layout through a holder class whose fields are
 * filled by reflection. setData stores each object under its "id" and records new ids in position
 * order. getData turns a list position back into its object. getView inflates the layout, lets
 * xUtils inject the holder's views, then copies values from the row's object into each holder
 * field, looked up by the field's name.
 */
package com.veltenia.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltenia.util.ReflectUtil;
import com.veltenia.util.image.ImageUtil;
import com.veltenia.view.MyButton;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

@SuppressLint({ "UseSparseArrays", "InflateParams" })
public class AdapterUtil<T> extends BaseAdapter {
	// Only the third entry is used, as the background of every MyButton cell.
	static final String colorList[] = { "#7067E2", "#FF618F", "#B674D2", "#00C2EB" };
	// Maps list position to the row's id; positions run from 0 to size-1 in the order ids were
	// first seen.
	HashMap<Integer, Integer> index = new HashMap<Integer, Integer>();
	HashMap<Integer, JSONObject> values = new HashMap<Integer, JSONObject>();
	Context context;
	Class<T> class_;
	int layoutId;

	public AdapterUtil(Context context, Class<T> class_, int layoutId) {
		super();
		this.context = context;
		this.class_ = class_;
		this.layoutId = layoutId;
	}

	public void clear() {
		index.clear();
		values.clear();
	}

	public JSONObject getData(int position) {
		Integer id = index.get(position);
		return id == null ? null : values.get(id);
	}

	// Appends without clearing: an id already present keeps its position and only its object is
	// replaced. Example: loading ids 5,7 and then 7,9 gives positions 0→5, 1→7, 2→9, with id 7
	// holding the newer object. Objects lacking "id" all share key 0. Neither this nor clear
	// notifies the list, so the caller has to call notifyDataSetChanged.
	public void setData(JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			int id = obj.optInt("id");
			if (!values.containsKey(id))
				index.put(index.size(), id);
			values.put(id, obj);
		}
	}

	// 返回一共加载的数据大小
	@Override
	public int getCount() {
		return index == null ? 0 : index.size();
	}

	// 返回position对应的数据对象，一般与下面的getItemId(int)根据情况二选一
	@Override
	public Object getItem(int position) {
		return getData(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 这个方法真正起作用
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject item = getData(position);
		if (item != null) {
			T t;
			// A new row needs a holder instance, so class_ must have a public no-argument
			// constructor; recycled rows reuse the holder kept in the view's tag.
			if (convertView == null) {
				try {
					t = class_.newInstance();
				} catch (Exception e) {
					Toast.show("new" + e.getMessage());
					return convertView;
				}
				convertView = LayoutInflater.from(this.context).inflate(this.layoutId, null);
				x.view().inject(t, convertView);
				convertView.setTag(t);
			} else
				t = (T) convertView.getTag();
			Field[] fields = class_.getDeclaredFields();
			for (Field v : fields) {
				// 遍历所有属性控件
				if (!"$change".equalsIgnoreCase(v.getName())) {
					Object value;
					// Fields named $change are skipped; any null or unreadable field value ends
					// binding for this row at once, leaving the remaining fields untouched.
					try {
						value = ReflectUtil.getFieldValue(t, v);
						if (value == null)
							return convertView;
					} catch (IllegalAccessException e) {
						return convertView;
					}
					// Exact class match, checked before the TextView and ImageView branches.
					if (value.getClass() == MyButton.class) {
						MyButton btn = (MyButton) value;
						// Underscores in the field name form a path into nested objects: a field
						// named user_name shows item.user.name, and a missing level shows an empty
						// string.
						String[] n = v.getName().split("_");
						JSONObject jsono = item;
						for (int i = 0; jsono != null && i < n.length - 1; i++)
							jsono = jsono.optJSONObject(n[i]);
						btn.setText(jsono == null ? "" : jsono.optString(n[n.length - 1]));
						btn.setTextColori(Color.WHITE);
						btn.setFillet(true);
						btn.setRadius(25);
						btn.setBackColor(Color.parseColor(colorList[2]));
					} else if (value instanceof TextView) {
						TextView t1 = (TextView) value;
						t1.setText(item.optString(v.getName()));
					} else if (value instanceof ImageView) {// 判断是否为imageView
						ImageView i = (ImageView) value;
						ImageUtil.LoadImage(i, item.optString(v.getName()));
					} else
						Toast.show("di" + item.optString(v.getName()));
				}
			}
		}
		return convertView;
	}
}
