/*
 * Shows a bottom tab bar with one child fragment per module. onCreateView inflates the layout
 * once, styles the bar and its divider from ConfigureUtils, and calls adapterModuleData. That
 * method builds the tabs from module_list, registers the tab view factory and the selection
 * listener, then selects tab 0 after 100 ms. switchModual records and highlights the position, and
 * changeChild swaps the module's fragment into R.id.frameLayout, caching fragments by module id
 * and skipping the swap when that id is already shown.
 */
package com.zenbefen.android.main.menu;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.obdelin.pager.OnPageSelectListener;
import com.obdelin.pager.TabData;
import com.obdelin.pager.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TabMenuFragment extends Fragment{
	private View mContentView;
	private TabLayout tabLayout;
	LayoutInflater mInflater;
	/**
	 * Tab entries in tab order, each carrying its ModuleData as the tag.
	 */
	final List<TabData> titles = new ArrayList<TabData>();
	private int mPos=0;
	/**
	 * Fragments created per module id and reused on later switches.
	 */
	private HashMap<String, Fragment> fmap = new HashMap<String,Fragment>();
	/**
	 * Module id of the fragment currently shown; changeChild compares against it to skip
	 * reselection.
	 */
	private String cname;
	protected View findViewById(int id) {
		return mContentView.findViewById(id);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mInflater=inflater;
		if(mContentView==null){
			mContentView=inflater.inflate(R.layout.main_tab, null);
			tabLayout=(TabLayout) findViewById(R.id.tab_layout);
			FrameLayout.LayoutParams  lpt = (FrameLayout.LayoutParams)tabLayout.getLayoutParams(); 
			lpt.height=Util.toDip(ConfigureUtils.menuHeight);
			tabLayout.setLayoutParams(lpt);
			tabLayout.setBackgroundColor(ConfigureUtils.menuBackgroundColor);
			// The configured alpha is a fraction scaled to 0-255; for example, 0.8 gives 204.
			tabLayout.getBackground().setAlpha((int) (255*ConfigureUtils.menuBackgroundAlpha));
			View divider=findViewById(R.id.divider);
			divider.setBackgroundColor(ConfigureUtils.menuDividerColor);
			FrameLayout.LayoutParams lpDivider=(FrameLayout.LayoutParams) divider.getLayoutParams();
			// A bottom margin equal to the bar height places the divider directly above the tab
			// bar.
			lpDivider.bottomMargin=lpt.height;
			divider.setLayoutParams(lpDivider);
			adapterModuleData();
		}
		ViewGroup parent=(ViewGroup) mContentView.getParent();
		if(parent!=null){
			parent.removeView(mContentView);
		}
		return mContentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Highlights the last selected tab again on resume.
		tabLayout.updatePosition(mPos, true);
	}
	
	/**
	 * Returns the tab index whose module id equals id, or -1; the synthetic "more" tab has id "0",
	 * so a lookup of "0" can match it.
	 */
	public int containsModual(String id) {
		int position=-1;
		for (int i = 0; i < titles.size(); i++) {
			ModuleData modualData = (ModuleData) titles.get(i).getTag();		
			if (modualData.getModule_id().equals(id)) {
				position = i;
				break;
			}
		}
		return position;
	}
	
	
	
	protected void adapterModuleData() {
		List<ModuleData> list = ConfigureUtils.module_list;
		titles.clear();
		if (list != null && list.size() > 0) {
			int count=list.size();
			// Seven modules give the first four plus "more", five tabs in all; exactly five
			// modules are all shown as tabs.
			if(list.size()>5){
				// more than five modules: show the first four plus a "more" tab
				count=4;
				for (int i = 0; i < count; i++) {
					titles.add(new TabData(list.get(i).getName(),list.get(i)));
				}
				ModuleData moreModual=new ModuleData();
				moreModual.setEnglish_name("More");
				moreModual.setModule_id("0");
				moreModual.setName("更多");
				moreModual.setModule_type("more");
				moreModual.setNavBarTitle("更多");
				titles.add(new TabData("更多",moreModual));
			}else{
				for (int i = 0; i < count; i++) {
					titles.add(new TabData(list.get(i).getName(),list.get(i)));
				}
			}
	
			tabLayout.setMaxCount(5);
			tabLayout.setShowType(TabLayout.SHOW_BY_WEIGHT);
			// Selected is listed before unselected because the first matching state wins.
			int[][] states = new int[][] {new int[] { android.R.attr.state_selected },new int[] { -android.R.attr.state_selected } };
			int[] color = new int[] { ConfigureUtils.menuTextPressColor,ConfigureUtils.menuTextNormalColor };
			final ColorStateList colorStateList = new ColorStateList(states, color);
			final int textSize = ConfigureUtils.menuTextSize;
			tabLayout.setInitTagCallback(new TabLayout.InitTagCallback() {
				@Override
				public View getView(int position, TabData bean) {
					ModuleData data = (ModuleData) bean.getTag();
					View tabView = mInflater.inflate(R.layout.main_tab_item, null);
					ImageView icon = (ImageView) tabView.findViewById(R.id.iv_tab_icon);
					TextView textBig = (TextView) tabView.findViewById(R.id.tv_tab_text_big);
					TextView text = (TextView) tabView.findViewById(R.id.tv_tab_text);
					text.setTextColor(colorStateList);
					textBig.setTextColor(colorStateList);
					text.setTextSize(textSize);
					textBig.setTextSize(textSize);
					icon.setLayoutParams(new LinearLayout.LayoutParams(Util.parseSize320(ConfigureUtils.menuIconSize), Util.parseSize320(ConfigureUtils.menuIconSize)));
					// Style 1 shows the name above the English name, style 2 shows only the icon,
					// and style 3 shows the icon with the name; other values leave the views as
					// the layout sets them.
					switch (ConfigureUtils.getMenuStyle()) {
					case 1:
						textBig.setVisibility(View.VISIBLE);
						text.setVisibility(View.VISIBLE);
						textBig.setText(data.getName());
						text.setText(data.getEnglish_name());
						break;
					case 2:
						icon.setVisibility(View.VISIBLE);
						icon.setImageDrawable(ConfigureUtils.getModuleIconSelector(data.getModule_id()));
						break;
					case 3:
						icon.setVisibility(View.VISIBLE);
						text.setVisibility(View.VISIBLE);
						text.setText(data.getName());
						icon.setImageDrawable(ConfigureUtils.getModuleIconSelector(data.getModule_id()));
						break;
					default:
						break;
					}
					return tabView;
				}
			});
			tabLayout.setPageSelectListener(new OnPageSelectListener() {
				@Override
				public void onPageSelect(int position) {
					switchModual(position);
				}
			});
			tabLayout.setTags(titles);
			ImageView cursor_underline=(ImageView) tabLayout.getCursorView().findViewById(R.id.cursor);
			if(TextUtils.equals(ConfigureUtils.tabCheckedType, "1")){
				cursor_underline.setBackgroundColor(Color.TRANSPARENT);
			}else {
				cursor_underline.setBackgroundColor(ConfigureUtils.colorScheme_main);
			}
			// Selects the first tab 100 ms later, posted to the looper of the thread that created
			// this Handler.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					switchModual(0);
				}
			}, 100);
		}
	}
	public void switchModual(int position) {
		mPos=position;
		// An out-of-range position throws from titles.get.
		TabData bean = titles.get(position);
		tabLayout.updatePosition(position, true);
		changeChild((ModuleData) bean.getTag());
	}
	public void changeChild(ModuleData data){
		if(TextUtils.equals(cname, data.getModule_id())){
			return;
		}
		Fragment fragment=fmap.get(data.getModule_id());
		if(fragment==null){
			fragment=ConfigureUtils.getFragment(data);
			if(fragment==null){
				// No fragment is configured for this module; cname and the shown fragment stay
				// unchanged.
				CustomToast.showToast(getActivity(), "该模块未配置");
				return;
			}
			fmap.put(data.getModule_id(), fragment);
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		cname=data.getModule_id();
		ft.replace(R.id.frameLayout, fragment);
		// Commits even after state has been saved, so the swap may be lost if the activity is
		// restored.
		ft.commitAllowingStateLoss();
	}
}
