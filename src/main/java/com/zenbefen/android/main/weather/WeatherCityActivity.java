/*
 * Shows the cities stored by WeatherProcessor and lets the user add or remove them. Menu item 1
 * opens WeatherAddCityActivity for a result, and on RESULT_OK the list is read again from the
 * processor. A long press asks for confirmation and deletes through delCity, dropping the row from
 * the local list only on SUCCESS. The adapter reads the activity's city_list field directly, so
 * reassigning that field and calling notifyDataSetChanged is enough to show new data.
 */
package com.zenbefen.android.main.weather;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.util.ConfigureUtils;

import java.util.List;

/**
 * 天气城市管理Activity
 */
public class WeatherCityActivity extends BaseSimpleActivity {
	private ListView mListView;
	private List<String> city_list;
	private CityAdapter adapter;
	private LayoutInflater mInflater;
	private WeatherProcessor weatherProcessor; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_city_layout);
		weatherProcessor = new WeatherProcessor();
		// Loaded before initView because setting the adapter lets the list call getCount, which
		// dereferences city_list.
		city_list = weatherProcessor.getCustomerCities();
		initView();
	}
	
	private void initView(){
		mInflater = getLayoutInflater();
		actionBar.setActionView(getActionView(R.drawable.back_selector));
		actionBar.addMenu(1, getActionView(R.drawable.navbar_icon_add_selector));
		actionBar.setTitle("城市管理");
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		mListView = (ListView) findViewById(R.id.listView);
		adapter = new CityAdapter();
		mListView.setAdapter(adapter);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		// Id 1 is the add icon registered with addMenu in initView.
		if(1 == mid){
			Intent intent = new Intent(this, WeatherAddCityActivity.class);
			startActivityForResult(intent,0);
		}
		super.onMenuClick(mid, v);	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked; a return without RESULT_OK, such as leaving the add
		// screen with back, keeps the current list.
		if (resultCode==RESULT_OK) {
			city_list = weatherProcessor.getCustomerCities();
			adapter.notifyDataSetChanged();
		}
	}
	
	private class CityAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return city_list.size();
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
		public View getView(final int position, View converView, ViewGroup parent) {
			ViewHolder holder = null;
			if(converView == null){
				holder = new ViewHolder();
				converView = mInflater.inflate(R.layout.weather_city_item_layout, null);
				holder.mCityName = (TextView) converView.findViewById(R.id.city_name);
				converView.setTag(holder);
			}else{
				holder = (ViewHolder) converView.getTag();
			}
			holder.mCityName.setText(city_list.get(position));
			converView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(WeatherCityActivity.this);
					builder.setTitle("删除城市");
					builder.setMessage("确定删除  "+city_list.get(position)+" 天气?");
					builder.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Name and position are read from the bind that created this listener.
							deleteCityWeather(city_list.get(position),position);
						}
					});
					builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
					// Returning false reports the long press as not consumed.
					return false;
				}
			});
			return converView;
		}
		
		class ViewHolder{
			TextView mCityName;
		}
	}

	private void deleteCityWeather(String city_name,int pos) {
		if(weatherProcessor.delCity(city_name) == WeatherProcessor.SUCCESS){
			// remove(Object) drops the first entry equal to that name, which is the pressed row
			// unless the same name appears earlier; e.g. [A, B, A] with pos 2 loses index 0.
			city_list.remove(city_list.get(pos));
			adapter.notifyDataSetChanged();
		}
	}
}
