/*
 * Lists the modules held in ConfigureUtils.module_list, each row showing an icon for whether the
 * module is subscribed. Tapping the icon flips that module's flag in place, passes the module id
 * and new state to ConfigureUtils.changeSubModule, and redraws the list so the icon changes.
 */
package com.zenbefen.android.main.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.util.ConfigureUtils;

import java.util.List;

public class SubscriptionActivity extends BaseSimpleActivity {
	
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subcription_layout);
		
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitle("订阅");
		actionBar.setActionView(getActionView(R.drawable.back_selector));
		
		listView = (ListView) this.findViewById(R.id.listview);
		
		initData();
	}
	
	private void initData(){
		listView.setAdapter(new DataAdapter());
	}
	
	
	/**
	 * Row holder stored in the row's tag, so the view lookups run only when a row is first
	 * inflated.
	 */
	public class ItemView {
		public View holder;
		public TextView tv_name;
		public ImageView iv_select;
		
		public ItemView(View holder){
			this.holder = holder;
			tv_name = (TextView) holder.findViewById(R.id.tv_name);
			iv_select = (ImageView) holder.findViewById(R.id.iv_select);
		}
	}
	
	private class DataAdapter extends BaseAdapter{
		/**
		 * Refers to the same list object as ConfigureUtils.module_list, so toggling a flag changes
		 * the shared entries themselves.
		 */
		private List<ModuleData> items;
		
		public DataAdapter(){
			items = ConfigureUtils.module_list;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// getView reads items directly, so getItem and getItemId are not used to reach the
			// data.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView itemView;
			// Recycled rows reuse their tagged holder instead of inflating a new layout.
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.subcription_item_layout, null);
				itemView = new ItemView(convertView);
				convertView.setTag(itemView);
			}else{
				itemView = (ItemView) convertView.getTag();
			}
			
			// Final so the click listener captures this position's module; the listener is set
			// again on every bind, so a recycled row toggles its current module.
			final ModuleData item = items.get(position);
			if(item.isIs_sub()){
				itemView.iv_select.setImageResource(R.drawable.zaker_rss_confirm);
			}else{
				itemView.iv_select.setImageResource(R.drawable.zaker_rss_add);
			}
			
			itemView.iv_select.setTag(items.get(position));
			itemView.iv_select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips the flag first, then reports the new value; notifyDataSetChanged
					// rebinds the visible rows to show the new icon.
					item.setIs_sub(!item.isIs_sub());
					ConfigureUtils.changeSubModule(item.getModule_id(), item.isIs_sub());
					notifyDataSetChanged();
				}
			});
			itemView.tv_name.setText(item.getName());
			
			return convertView;
		}
		
	}
}
