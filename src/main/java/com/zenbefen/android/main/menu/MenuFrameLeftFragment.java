/*
 * Builds the side menu from ConfigureUtils.module_list, with one module per ListView row, or two
 * per row when the menu style is 3. onCreate prepares the inflater and a header spacer.
 * onCreateView inflates and colors the layout, and getViews finds the list and computes the cell
 * padding. onActivityCreated then binds the adapter, opens the first module and sizes the list to
 * fit its rows. A tap on a cell passes that cell's tagged ModuleData to HomeEvent.gotoChild, so
 * the host context has to implement HomeEvent.
 */
package com.zenbefen.android.main.menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.lib.util.MLog;

import java.util.List;

public class MenuFrameLeftFragment extends BaseFragment implements
		View.OnClickListener {

	public static final String NEW_LAB_KEY = "new_module_ids";
	public LayoutInflater mInflater = null;

	private ListView mListView;
	private LinearLayout mFailLoadLayout;
	private LinearLayout mRequestLayout;
	private MenuFrameLeftAdapter mAppAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A blank header view placed above the first row.
		topSpace = new View(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mContentView = inflater.inflate(R.layout.menu_frame_left_layout, null);
		mContentView.setBackgroundColor(ConfigureUtils.menuBackgroundColor);
		// menuGravity 2 centres the list vertically and 3 pins it to the bottom; any other value
		// keeps the layout's own gravity.
		if (ConfigureUtils.menuGravity == 2) {
			((RelativeLayout) mContentView).setGravity(Gravity.CENTER_VERTICAL);
		} else if (ConfigureUtils.menuGravity == 3) {
			((RelativeLayout) mContentView).setGravity(Gravity.BOTTOM);
		}
		// This must run before onActivityCreated, which uses mListView and _padding.
		getViews();
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		adapterModuleData();
	}

	/**
	 * 设置模块数据
	 */
	private void adapterModuleData() {
		mListView.setVisibility(View.VISIBLE);
		mRequestLayout.setVisibility(View.GONE);
		// On a repeat call the existing adapter is pointed at the current module list and
		// refreshed; only the first call creates it and attaches the header.
		if (mAppAdapter != null) {
			// 更新模块数据
			mAppAdapter.setModuleData(ConfigureUtils.module_list);
			mAppAdapter.notifyDataSetChanged();
		} else {

			// Removing the header first keeps a second pass from stacking two headers, and the
			// header goes in before setAdapter is called.
			try {
				mListView.removeHeaderView(topSpace);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				mListView.addHeaderView(topSpace);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			mAppAdapter = new MenuFrameLeftAdapter();
			mListView.setAdapter(mAppAdapter);
		}

		// If the list has modules, the first one opens at once; an empty list opens nothing.
		if (ConfigureUtils.module_list.size() > 0) {
			((HomeEvent) mContext).gotoChild(ConfigureUtils.module_list.get(0));
		}

		// The list height is rows times (item size plus twice the padding when the padding is
		// positive), plus one divider between each pair of rows; with 3 rows, size 50, padding 10
		// and divider 1 that is 3 × 70 + 2 × 1 = 212.
		int row = mAppAdapter.getCount();
		int parseSize320 = Util.parseSize320(ConfigureUtils.menuSize);
		int itemHeight = row * (parseSize320 + (_padding > 0 ? _padding * 2 : 0));

		MLog.log("itemHeight:%0, %1", itemHeight, _padding);

		itemHeight += (row - 1)
				* Util.parseSize320(ConfigureUtils.menuDividerHeight);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
		MLog.log("height:%0, row:%1, item height:%2", itemHeight, row,
				Util.parseSize320(ConfigureUtils.menuSize));
		// A list shorter than the screen height gets exactly that height, so the container gravity
		// can place it; a longer one fills the parent.
		if (itemHeight < Variable.HEIGHT) {
			lp.height = itemHeight;
		} else {
			lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		}
		mListView.setLayoutParams(lp);
	}

	/**
	 * Half of one third of the width left over after two items; it is used as the margin of every
	 * style-3 cell and in the list height estimate.
	 */
	int _padding;// 安卓平台左侧菜单专用

	/**
	 * 初始化和绑定控件
	 */
	private void getViews() {
		
		// Example: a screen width of 480 with weight 0.5 gives 240; two items of 60 leave 120, a
		// third of that is 40, so _padding is 20.
		int width = (int)(Variable.WIDTH * ConfigureUtils.leftMenuWeight);
		int space = width - Util.parseSize320(ConfigureUtils.menuSize) * 2;
		space= space/3;
		_padding = space/2;
		
		mListView = (ListView) mContentView
				.findViewById(R.id.menu_frame_left_listview);
		mFailLoadLayout = (LinearLayout) mContentView
				.findViewById(R.id.loading_failure_layout);
		mRequestLayout = (LinearLayout) mContentView
				.findViewById(R.id.request_layout);

		mFailLoadLayout.setVisibility(View.GONE);
	}

	/**
	 * Maps rows to a shared module list. getItem and getItemId are not used for navigation; each
	 * cell carries its own click listener instead.
	 */
	private class MenuFrameLeftAdapter extends BaseAdapter {

		private List<ModuleData> list;

		public MenuFrameLeftAdapter() {
			list = ConfigureUtils.module_list;
		}

		@Override
		public int getCount() {
			// Style 3 rounds up, so 5 modules give 3 rows and the last row holds a single module.
			if (ConfigureUtils.getMenuStyle() == 3) {
				return list.size() % 2 == 0 ? list.size() / 2
						: list.size() / 2 + 1;
			}
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * This only swaps the list reference, so the caller has to follow it with
		 * notifyDataSetChanged.
		 */
		public void setModuleData(List<ModuleData> l) {
			list = l;
		}

		/**
		 * In style 3, row n maps to modules 2n and 2n+1, so row 2 shows modules 4 and 5.
		 */
		public ModuleData getLeft(int position) {
			if (ConfigureUtils.getMenuStyle() == 3) {
				return list.get(position * 2);
			}
			return list.get(position);
		}

		public ModuleData getRight(int position) {
			return list.get(position * 2 + 1);
		}

		public View getHolder() {
			int id;
			if (ConfigureUtils.getMenuStyle() == 1) {
				id = R.layout.menu_frame_left_list_item_1;
			} else if (ConfigureUtils.getMenuStyle() == 2) {
				id = R.layout.menu_frame_left_list_item_2;
			} else {
				id = R.layout.menu_frame_left_list_item_3;
			}
			return mInflater.inflate(id, null);
		}

		@SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup parent) {

			MLog.log("===");
			ViewHolder holder;
			// A new row is sized and styled only once, here; a recycled row keeps those settings
			// and only has its content bound again below.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getHolder();
				holder.itemLayout1 = convertView.findViewById(R.id.item_layout1);
				holder.itemLayout2 = convertView.findViewById(R.id.item_layout2);
				holder.img1 = (ImageView) convertView
						.findViewById(R.id.appcenter_listitem_img1);
				holder.img2 = (ImageView) convertView
						.findViewById(R.id.appcenter_listitem_img2);
				holder.txt1 = (TextView) convertView
						.findViewById(R.id.appcenter_listitem_txt1);
				holder.txt2 = (TextView) convertView
						.findViewById(R.id.appcenter_listitem_txt2);

				if (!ConfigureUtils.menuTextVisiable) {
					holder.txt1.setVisibility(View.GONE);
					holder.txt2.setVisibility(View.GONE);
				}

				// 控制item尺寸
				LinearLayout.LayoutParams lp_item_1 = (LinearLayout.LayoutParams) holder.itemLayout1
						.getLayoutParams();
				lp_item_1.height = Util
						.parseSize320(ConfigureUtils.menuSize);

				if (ConfigureUtils.menuStyle == 3) {
					lp_item_1.rightMargin = _padding;
					lp_item_1.leftMargin = _padding;
					lp_item_1.topMargin =  _padding;
					lp_item_1.bottomMargin =  _padding;
				}

				holder.itemLayout1.setLayoutParams(lp_item_1);

				LinearLayout.LayoutParams lp_item_2 = (LinearLayout.LayoutParams) holder.itemLayout2
						.getLayoutParams();
				lp_item_2.height = Util
						.parseSize320(ConfigureUtils.menuSize);
				
				if (ConfigureUtils.menuStyle == 3) {
					lp_item_2.rightMargin = _padding;
					lp_item_2.leftMargin = _padding;
					lp_item_2.topMargin =  _padding;
					lp_item_2.bottomMargin =  _padding;
				}
				
				holder.itemLayout2.setLayoutParams(lp_item_2);

				// 控制icon尺寸
				LinearLayout.LayoutParams lp_icon_1 = (LinearLayout.LayoutParams) holder.img1
						.getLayoutParams();
				lp_icon_1.height = Util.parseSize320(ConfigureUtils.menuIconSize);
				lp_icon_1.width = lp_icon_1.height;
				holder.img1.setLayoutParams(lp_icon_1);

				LinearLayout.LayoutParams lp_icon_2 = (LinearLayout.LayoutParams) holder.img2
						.getLayoutParams();
				lp_icon_2.height = Util.parseSize320(ConfigureUtils.menuIconSize);
				lp_icon_2.width = lp_icon_2.height;
				holder.img2.setLayoutParams(lp_icon_2);

				ColorStateList colorStateList = ConfigureUtils.getMenuTextColor();
				holder.txt1.setTextColor(colorStateList);
				holder.txt2.setTextColor(colorStateList);
				holder.txt1.setTextSize(ConfigureUtils.menuTextSize);
				holder.txt2.setTextSize(ConfigureUtils.menuTextSize);

				// The divider is optional, so only row layouts that contain one get its color and
				// height.
				View divider = convertView.findViewById(R.id.divider);
				if (divider != null) {
					divider.setBackgroundColor(ConfigureUtils.menuDividerColor);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) divider
							.getLayoutParams();
					lp.height = Util.parseSize320(ConfigureUtils.menuDividerHeight);
					divider.setLayoutParams(lp);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Any exception while binding the left cell, such as an index past the end of the
			// list, is swallowed and the row is returned as it is.
			try {
				ModuleData bean1 = getLeft(position);
				if (bean1 != null) {
					holder.itemLayout1.setVisibility(View.VISIBLE);
					holder.img1.setImageDrawable(ConfigureUtils
							.getModuleIconSelector(bean1.getModule_id()));
					holder.txt1.setText(bean1.getName());

					// The click handler reads the module from this tag, so a recycled cell opens
					// whichever module it is showing now.
					holder.itemLayout1.setTag(bean1);
				}
				try {
					holder.itemLayout1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((HomeEvent) mContext).gotoChild((ModuleData) v
									.getTag());
						}
					});
				} catch (Exception e) {
					showToast("goWhich Error1 : " + e);
				}
			} catch (Exception e) {
			}

			if (ConfigureUtils.getMenuStyle() == 3) {
				int index = position * 2 + 1;
				// The right cell of the last row is hidden when the module count is odd.
				if (index < list.size()) {
					ModuleData bean2 = null;
					try {
						bean2 = getRight(position);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (bean2 != null) {
						// Visibility is set again because a recycled row may have had this cell
						// hidden when it was used for an odd last row.
						holder.itemLayout2.setVisibility(View.VISIBLE);
						holder.img2.setImageDrawable(ConfigureUtils
								.getModuleIconSelector(bean2.getModule_id()));
						holder.txt2.setText(bean2.getName());
						holder.itemLayout2.setTag(bean2);
					}
					try {
						holder.itemLayout2
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										((HomeEvent) mContext).gotoChild((ModuleData) v
												.getTag());
									}
								});
					} catch (Exception e) {
						showToast("goWhich Error2 : " + e);
					}
				} else {
					holder.itemLayout2.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		class ViewHolder {

			View itemLayout1;
			View itemLayout2;
			ImageView img1;
			ImageView img2;
			TextView txt1;
			TextView txt2;
		}
	}

	private View topSpace;

	@Override
	public void onClick(View v) {

	}
}
