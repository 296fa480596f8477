/*
 * Lists the configured modules from index 4 of ConfigureUtils.module_list onward, each row showing
 * the module's icon and name, and passes a tapped module to the hosting activity's gotoChild. The
 * action bar holds one right-hand item that forwards to the activity's rightClick.
 */
package com.zenbefen.android.main.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.util.ConfigureUtils;

import java.util.List;

public class MoreFragment extends BaseSimpleFragment{
	private ListView listView;
	private List<ModuleData> items;
	private final int MENU_INFO = 1;
	@Override
	protected View getContentView(LayoutInflater inflater) {
		View mContentView = inflater.inflate(R.layout.subcription_layout, null);
		mContentView.setBackgroundColor(ConfigureUtils.globalBackground);
		listView = (ListView) mContentView.findViewById(R.id.listview);
		// subList returns a view backed by module_list, so items follows that list; module_list
		// must hold at least 4 entries, or subList throws IndexOutOfBoundsException.
		items = ConfigureUtils.module_list.subList(4, ConfigureUtils.module_list.size());
		listView.setAdapter(new DataAdapter());
		return mContentView;
	}

	@Override
	protected void initActionBar() {
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitle("更多");
		// The same menu id gets an info icon when a user center exists and a settings icon
		// otherwise.
		if(ConfigureUtils.isHasUserCenter()){
			actionBar.addMenu(MENU_INFO, getActionView(R.drawable.navbar_icon_info_selector));
		}else{
			actionBar.addMenu(MENU_INFO, getActionView(R.drawable.navbar_icon_settingselector));
		}
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case MENU_INFO:
			((HomeEvent) mActivity).rightClick();
			break;
		}
	}

	/**
	 * getItem and getItemId return null and 0; rows are bound by position through items directly.
	 */
	private class DataAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView itemView;
			ModuleData modualData = items.get(position);
			// A recycled row reuses the ItemView stored in its tag, so only the view contents and
			// the module are reset.
			if (convertView == null) {
				convertView = mActivity.getLayoutInflater().inflate(R.layout.more_item_layout, null);
				itemView = new ItemView();
				itemView.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				itemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}
			// The current module is stored on the holder, and the click listener reads it from the
			// view's tag at click time, so a recycled row opens the module it now shows.
			itemView.modualData = modualData;
			itemView.iv_icon.setImageDrawable(ConfigureUtils.getModuleIconSelector(modualData.getModule_id()));
			itemView.tv_name.setText(modualData.getName());
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ItemView data = (ItemView) v.getTag();
					ModuleData m = data.modualData;
					((HomeEvent) getActivity()).gotoChild(m);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Per-row holder that caches the row's views together with the module currently bound to it.
	 */
	private class ItemView{
		public ImageView iv_icon;
		public TextView tv_name;
		public ModuleData modualData;
	}

}
