/*
 * Backs a checklist of text options, where each row shows one entry of items, a checkbox and a
 * tick image. Selection lives in two places: the checked list of option strings, and the isSelect
 * flag on each reused row holder. getView copies between them every time a row is drawn, and
 * getChecked then turns the list into one comma-separated string.
 */
package com.veltenia.me.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltenia.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class MeInfoHobitAdapter extends BaseAdapter  {

	
	Context context;
	String[] items;
	String defaultValue;
	List<String> checked = null;
	
	public MeInfoHobitAdapter(Context context,
			String[] items, String defaultValue) {
		super();
		this.context = context;
		this.items = items;
		this.defaultValue = defaultValue;
		// Seeds the selection by a substring test, so with defaultValue "reading, music" the items
		// "music" and "read" both start checked; a null defaultValue leaves the list empty.
		this.checked = new ArrayList<String>();
		for (String item : items)
			if (defaultValue != null && defaultValue.contains(item))
				checked.add(item);
	}


	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;  
		  
        if (convertView == null) {  
            holder = new ViewHolder();   
              
            convertView = LayoutInflater.from(context).inflate(R.layout.me_hobit_item,null);  
           
            holder.title = (TextView)convertView.findViewById(R.id.hobit_title);
            holder.img_check = (ImageView)convertView.findViewById(R.id.img_check);
            holder.cBox = (CheckBox)convertView.findViewById(R.id.cb);
            
            if(checked.contains(items[position])){
            	holder.isSelect = true;
            }
            
            convertView.setTag(holder);  
              
        } else {  
            // A recycled row keeps its old isSelect; the flag is reloaded from checked only when
            // the row's title differs from the option now at this position.
            holder = (ViewHolder)convertView.getTag();  
            // 复用的行换了选项: 选中状态跟着选项走
            if (!items[position].equals(holder.title.getText().toString()))
                holder.isSelect = checked.contains(items[position]);
        }
        holder.title.setText(items[position]);
        // 根据isSelected来设置checkbox的选中状况          
        holder.cBox.setChecked(holder.isSelect); 
        // checked is then updated from the flag, adding the title once if it is selected and
        // removing it otherwise.
        if(holder.isSelect){
        	holder.img_check.setBackgroundResource(R.drawable.audit);
        	// 如果选中
        	if(!checked.contains(holder.title.getText().toString()))
        		checked.add(holder.title.getText().toString());
        }else{
        	checked.remove(holder.title.getText().toString());
        	holder.img_check.setBackgroundResource(R.drawable.audit1);
        }
        return convertView;
	}
	
	public String getChecked(){
		// List.toString gives "[a, b]"; dropping the first and last character leaves "a, b", and
		// an empty list gives "".
		return checked.toString().substring(1, checked.toString().length() - 1);        
	}
	
	
	public final class ViewHolder{  
		public CheckBox cBox;
        public ImageView img_check;  
        public TextView title; 
        public boolean isSelect;
    } 

}
