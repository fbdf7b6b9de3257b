/*
 * Feeds a list view from JSON items, choosing between two row layouts by how many comma-separated
 * URLs an item's image_list holds. setData merges each batch into two maps: values keeps the
 * latest object for each "id", and index maps list positions to ids in first-seen order. Every
 * lookup by position goes through getData, which reads both maps. Rows with three or more images
 * use a three-image layout, and all others use a single-image layout.
 */
package com.veltenia.news.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltenia.R;
import com.veltenia.util.StringUtil;
import com.veltenia.util.image.ImageUtil;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class NewsAdapter extends BaseAdapter{
	private final int TYPE_ONE = 0;
	private final int TYPE_TWO = 1;
	private final int TYPE_COUNT = 2;
	/**
	 * Position to id; new ids are stored under index.size(), so keys stay dense from 0 to count
	 * minus 1.
	 */
	HashMap<Integer,Integer> index =new HashMap<Integer,Integer>();
	/**
	 * Id to the most recent object received for it.
	 */
	HashMap<Integer,JSONObject> values =new HashMap<Integer,JSONObject>();
	Context context;
	public NewsAdapter(Context context) {
		super();
		this.context=context;
	}

	/**
	 * Empties both maps together, so positions and ids stay in step, and then refreshes the list.
	 */
	public void clear(){
		index.clear();
		values.clear();
		notifyDataSetChanged();
	}

	public JSONObject getData(int p){
		int id=index.get(p);
		return values.get(id);
	}

	/**
	 * A repeated id keeps its position but takes the new object. For example, ids 7 and 9 followed
	 * by ids 9 and 4 give positions 0, 1, 2 holding 7, 9, 4, with 9's data from the second batch.
	 * Items without "id" read as 0 and share one slot. Unlike clear, this method does not notify
	 * the list.
	 */
	public void setData(JSONArray array) throws JSONException{
		for(int i=0;i<array.length();i++){
			JSONObject obj=array.optJSONObject(i);
			int id=obj.optInt("id");
	
		   if(!values.containsKey(id)){
			   index.put(index.size(), id);
		   }
		   values.put(id, obj);
		}

	
	}
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;//类型数
	}
	@Override
	public int getItemViewType(int position) {//每项的类型
       String imgs=getData(position).optString("image_list");
       String[] imgarray =StringUtil.StringToArray(imgs, ",");  
       // Three or more images pick the three-image layout; zero, one or two pick the single-image
       // one.
       if(imgarray != null && imgarray.length >=3) {
         return TYPE_TWO;
       }
		return TYPE_ONE;
	}
	@Override
	public int getCount() {
		return index==null?0:index.size();
	}


	@Override
	public Object getItem(int position) {
		return getData(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is returned, not the item's "id".
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder =null;
		ViewHolder3 holder3 =null;
		JSONObject item =getData(position);
	    String[] imgarray =StringUtil.StringToArray(item.optString("image_list"), ",");
		
		int type = getItemViewType(position);
		// Because getViewTypeCount and getItemViewType are overridden, a recycled view passed in
		// here has the same type as this position, so its tag casts to the matching holder.
		// Exactly one of holder and holder3 ends up set.
		if(convertView == null) {
			switch (type) {
			case TYPE_ONE:
				holder =new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.news_list_item, null);
				holder.img=(ImageView) convertView.findViewById(R.id.imgs_news_item);
				holder.txt_liulan =(TextView) convertView.findViewById(R.id.txt_newsliulan);
				holder.txt_title =(TextView) convertView.findViewById(R.id.txt_newstitle);
				holder.txt_time =(TextView) convertView.findViewById(R.id.txt_newstime);
				convertView.setTag(holder);
				break;
			case TYPE_TWO:
				holder3 =new ViewHolder3();
				convertView = LayoutInflater.from(context).inflate(R.layout.news_list_item_three, null);
				holder3.txt_liulan =(TextView) convertView.findViewById(R.id.txt_three_liulan);
				holder3.txt_title =(TextView) convertView.findViewById(R.id.txt_three_name);
				holder3.txt_time =(TextView) convertView.findViewById(R.id.txt_three_time);
				holder3.img2=(ImageView) convertView.findViewById(R.id.img_two);
				holder3.img=(ImageView) convertView.findViewById(R.id.img_one);
				holder3.img3=(ImageView) convertView.findViewById(R.id.img_three);
				convertView.setTag(holder3);
				break;
			}
		}else {
			
			switch (type) {
			case TYPE_ONE:
				holder=	(ViewHolder) convertView.getTag();
				break;
			case TYPE_TWO:
				holder3=	(ViewHolder3) convertView.getTag();
				break;
			
			}
			
		}
		if(holder!=null){
			holder.txt_title.setText(item.optString("name"));
			// The view count falls back to 1 when readCount is missing.
			holder.txt_liulan.setText("浏览:"+item.optInt("readCount", 1));
			holder.txt_time.setText(item.optString("createTime"));		
			// An image is loaded only when there is exactly one; a two-image item, such as
			// "a.jpg,b.jpg", shows the default drawable.
			if(imgarray != null && imgarray.length == 1){
				ImageUtil.LoadImage(holder.img, imgarray[0], 120, 90);
			}
			else
			  holder.img.setImageResource(R.drawable.list_default);
		}
		if(holder3!=null){
			holder3.txt_title.setText(item.optString("name"));
			holder3.txt_liulan.setText("浏览:"+item.optInt("readCount", 1));
			holder3.txt_time.setText(item.optString("createTime"));
			if(imgarray !=null && imgarray.length >=3){
				ImageUtil.LoadImage(holder3.img, imgarray[0], 120, 80);
				ImageUtil.LoadImage(holder3.img2,imgarray[1], 120, 80);
				ImageUtil.LoadImage(holder3.img3, imgarray[2], 120,80);
			}
		}
		
		
		return convertView;

	}


	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder implements Serializable{
		private static final long serialVersionUID = 3751828267147764019L;
		ImageView img;
		TextView txt_title,txt_time,txt_liulan;
	}	
	
	
	/**
	 * Adds the second and third image views; the inherited img field holds the first.
	 */
	private class ViewHolder3 extends ViewHolder{
		private static final long serialVersionUID = 1062004998970751913L;
		ImageView img2;
		ImageView img3;
	}	
	


}
