/*
 * Shows one module's news list, optionally split into column tabs, inside a BaseDataList built
 * from the fragment's ModuleData. onCreateView reads the "module" argument, and getContentView and
 * initActionBar both rely on it. onStart schedules loadTab, which fills tag_list from the database
 * cache and then from the network, and hands the tabs to dataView. dataView has this fragment as
 * its DataLoadListener, and onLoadMore pages each list's news from the cache and the server. The
 * dataIsInView flag is set once list data is shown, and it stops onStart from reloading tabs on
 * later starts.
 */
package com.zenbefen.android.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleBackEvent;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.NewsBean;
import com.zenbefen.android.main.bean.TagBean;
import com.zenbefen.android.main.common.ImageData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.home2.WeatherActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.viewstyle.BaseDataList;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.viewstyle.ViewDataMapping;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.lib.actionbar.HogeActionBar;
import com.obdelin.pager.TabData;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class HomeFragment extends BaseSimpleFragment implements DataLoadListener,ModuleBackEvent {
	private ModuleData moduleData;
	private BaseDataList dataView;
	private ArrayList<TagBean> tag_list;
	private boolean dataIsInView = false;
	/**
	 * Adapts NewsBean items to the generic ViewDataMapping that the list style renders; every
	 * method casts its argument to NewsBean, so the list must hold only NewsBean objects or a
	 * ClassCastException follows.
	 */
	private ViewDataMapping mapping = new ViewDataMapping() {
		@Override
		public ImageData getImg(Object data) {
			return ((NewsBean)data).getImg();
		}
		@Override 
		public String getTitle(Object data) {
			return ((NewsBean)data).getTitle();
		}
		@Override
		public String getBrief(Object data) {
			return ((NewsBean)data).getBrief();
		}
		@Override
		public boolean getRead(Object data) {
			return ((NewsBean)data).isRead();
		};
		@Override
		public String getOutlink(Object data){
			return ((NewsBean)data).getOutlink();
		}
		@Override
		public String getId(Object data) {
			// For vote items the id handed out is content_fromid rather than the bean's own id.
			return "vote".equals(getModuleid(data)) ? ((NewsBean)data).getContent_fromid() : ((NewsBean)data).getId();
		}
		@Override
		public String getModuleid(Object data) {
			return ((NewsBean)data).getModule_id();
		};
		@Override
		public boolean isSlide(Object data) {
			return ((NewsBean)data).isSlide();
		};
		@Override
		public String getCssid(Object data) {
			return ((NewsBean)data).getCssid();
		};
		@Override
		public  List<ImageData> getChilds(Object data) {
			return ((NewsBean)data).getImages();
		}
		@Override
		public String getIscomment(Object data){
			return ((NewsBean)data).getIscomment();
		}
	};

	/**
	 * Joins the ids in tag_list with commas, so ids 3, 7 and 9 give "3,7,9"; a null or empty
	 * tag_list gives an empty string.
	 */
	public String getTagIds() {
		StringBuilder sb = new StringBuilder();
		if (tag_list != null) {
			for (int i = 0; i < tag_list.size(); i++) {
				sb.append(tag_list.get(i).getId() + ",");
			}
		}

		// Drops the trailing comma left by the loop; the length check keeps deleteCharAt from
		// failing on an empty builder.
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}

		return sb.toString();
	}

	@Override
	public void back() {

	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		// Inflates main_layout and builds the list view from moduleData. The list is inserted at
		// index 0 of the FrameLayout, so it is drawn beneath the request and failure layouts.
		FrameLayout mContentView = (FrameLayout) inflater.inflate(R.layout.main_layout, null);
		mContentView.setBackgroundColor(ConfigureUtils.globalBackground);
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
		dataView = ConfigureUtils.getDataList(mContext,moduleData);
		dataView.setMapping(mapping, fdb);
		dataView.setDataLoadListener(this);
		dataView.enableTabBar(moduleData.isOpenColumn());
		dataView.getView().setBackgroundColor(moduleData.getListBackground());
		// The tab cursor becomes a solid underline in the module's colour: its image is cleared
		// and its background colour is set.
		ImageView cursor_underline = (ImageView) dataView.getTagLayout().getCursorView().findViewById(R.id.cursor_underline);
		cursor_underline.setBackgroundColor(ConfigureUtils.getUnderLineColor(moduleData));
		cursor_underline.setImageDrawable(null);
		dataView.getTagLayout().setTabStateList(ConfigureUtils.getTabTextColor(moduleData));
		mContentView.addView(dataView.getView(), 0);
		setListener();
		return mContentView;
	}

	@Override
	protected boolean isBelowActionBar() {

		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// moduleData is set before delegating to super.onCreateView; getContentView and
		// initActionBar both dereference it.
		moduleData = (ModuleData) getArguments().getSerializable("module");
		mapping.setModuleData(moduleData);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Id of the right-hand action bar item; it is passed to the action bar setup and matched in
	 * onMenuClick.
	 */
	private final int MENU_INFO = 1;

	@Override
	protected void initActionBar() {
		// Kept in a field so onMenuClick can check whether the weather has loaded before opening
		// WeatherActivity.
		weather = new WeatherView(mActivity, null);
		ConfigureUtils.initModuleFragemntActionBar(mActivity, moduleData, actionBar, MENU_INFO,weather,fdb);
	}

	WeatherView weather;

	@Override
	public void onMenuClick(int mid, View v) {

		switch (mid) {
			// Unless the module is a "more" module, ACTIONBAR_ICON under MainTabActivity opens the weather
			// screen, and only once the weather view has loaded.
			case HogeActionBar.ACTIONBAR_ICON:
				   // When the main activity is not MainTabActivity, the icon always returns to
				   // home through HomeEvent.
				   if (ConfigureUtils.getMainActivity().equals(MainTabActivity.class)) {
						if (ConfigureUtils.isMoreModule(moduleData.getModule_id())) {
							((HomeEvent) getActivity()).toHome();
						}else {
							if(ConfigureUtils.showWeather){
								if(ConfigureUtils.isHasWeather()){
									if(weather!=null&&weather.isLoaded()){
										getActivity().startActivity(new Intent(getActivity(),WeatherActivity.class));
									}
								}
							}
						}
						break;
					} else {
						((HomeEvent) getActivity()).toHome();
					}
				break;

			// Forwards to the hosting activity's rightClick; the activity must implement
			// HomeEvent.
			case MENU_INFO:
				((HomeEvent) getActivity()).rightClick();

				break;
		}
	}
		
 
	@Override
	public void onStart() {
		super.onStart();
		// On a start before any data is shown, the failure view is hidden and loadTab runs 500 ms
		// later on a Handler bound to the main thread, where onStart runs.
		if (!dataIsInView) {
			mLoadingFailureLayout.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					loadTab();
				}
			}, 500);
		}
		// reinit runs on every start, including returns after data is already in view.
		if (dataView != null) {
			dataView.reinit();
		}
	}

	protected void setListener() {
		// Tapping the failure view retries loadTab and shows the request layout again.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadTab();
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onLoadMore(final DataListView xListLayout,final boolean isRefresh) {
		int offset = 0;
		String params = "";
		if (!isRefresh) {
			offset = xListLayout.getAdapter().getCount();
		} else {
			if (dataView.getThemeStyle().showSlide) {
				params = "&slide=1&num=" + moduleData.getSlidePicCount();
			}
		}
		TabData tab = xListLayout.getTab();
		// A tab titled "NO" uses the module's own column id; any other tab carries a TagBean whose
		// id is used.
		if("NO".equals(tab.getTitle())){
			params += "&c_id=" + moduleData.getColumn_id();
		}else{
			params += "&c_id=" + ((TagBean)tab.getTag()).getId();
		}
		final DataListAdapter adapter = xListLayout.getAdapter();
		String url = ConfigureUtils.getModuleDataUrl("publish", "content_url", moduleData.getModule_id());
		url += "&count=20&offset=" + offset + params;

		// When refreshing an empty list, the response cached under this exact URL is shown first,
		// before the network answers. The cache key is the full URL, including offset and
		// parameters.
		if (isRefresh && xListLayout.getAdapter().isEmpty()) {
			DBListBean lb = Util.find(fdb, DBListBean.class, url);
			if (lb != null) {
				ArrayList<NewsBean> newItems = JsonUtil.getNewsBeanList(fdb,lb.getData());
				adapter.clearData();
				// The refresh indicator offset is 60 scaled by Variable.DESITY.
				xListLayout.showRefreshProgress((int) (60 * Variable.DESITY));
				xListLayout.setRefreshTime(lb.getSave_time());
				adapter.appendData(newItems);
				xListLayout.showData(false);
				dataIsInView = true;
			}
		}

		// Local lists stop after the cache step and never hit the network.
		if (!xListLayout.isLocal()) {
			fh.get(url, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t, String url) {
					try {
						if (!ValidateHelper.isValidData(mActivity,t))
							return;
						if (isRefresh) {
							// Only refresh responses are saved, so the cache holds the offset-0
							// page for each URL.
							Util.save(fdb, DBListBean.class, t, url);
						}
						ArrayList<NewsBean> newItems = JsonUtil.getNewsBeanList(fdb,t);

						// An empty load-more page only shows a toast, while an empty refresh still
						// clears the adapter.
						if (!isRefresh && newItems.size() == 0) {
							CustomToast.showToast(mContext, "没有更多数据");
						} else {
							if (isRefresh) {
								adapter.clearData();
								xListLayout.updateRefreshTime();
							}
							adapter.appendData(newItems);
						}
						// Paging stays enabled only when a full page of 20 came back; for example,
						// 13 items disable pull-to-load.
						xListLayout.setPullLoadEnable(newItems.size() >= 20);
					} catch (Exception e) {

					} finally {
						// The finally block also runs after the early return for invalid data, so
						// the list is shown and the flag is set in that case too.
						dataIsInView = true;
						xListLayout.showData(true);
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg, String url){
					// On failure dataIsInView stays unchanged, so a later onStart still reloads
					// the tabs if nothing was shown yet.
					xListLayout.showFailure();
					ValidateHelper.showFailureError(mActivity,strMsg);
				}
			});
		}
	}

	/**
	 * Loads the column tabs in two passes: first from the cached copy of the column URL, applied
	 * at once, then from the network, whose result overwrites tag_list and the cache. An empty tag
	 * list is replaced by one default tag carrying the module's column id, and openColumn and the
	 * tab bar are switched off, so that single column still loads.
	 */
	public void loadTab(){
		String url = moduleData.getColumnUrl();
		DBListBean lb = Util.find(fdb,DBListBean.class,url);
		if(lb != null){
			try {
				tag_list = JsonUtil.getTagBeanList(lb.getData());
				if (tag_list.size() == 0) {
					TagBean def = new TagBean();
					def.setId(moduleData.getColumn_id());
					moduleData.setOpenColumn(false);
					dataView.enableTabBar(false);
					tag_list.add(def);
				}
				if (moduleData.isOpenColumn()&&tag_list.size()>0) {
					List<TabData> datas = new ArrayList<TabData>();
					for (int i = 0; i < tag_list.size(); i++)
						datas.add(new TabData(tag_list.get(i).getName(), tag_list.get(i)));
					dataView.setTabs(datas);
				}
				dataView.show(true);
			} catch (Exception e) {

			} finally {
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		}
		

		fh.get(moduleData.getColumnUrl(), new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				try {
					if (!ValidateHelper.isValidData(mActivity,t))
						return;
					Util.save(fdb,DBListBean.class, t, url);
					tag_list = JsonUtil.getTagBeanList(t);
					if (tag_list.size() == 0) {
						TagBean def = new TagBean();
						def.setId(moduleData.getColumn_id());
						moduleData.setOpenColumn(false);
						dataView.enableTabBar(false);
						tag_list.add(def);
					}
					if (moduleData.isOpenColumn()) {
						List<TabData> datas = new ArrayList<TabData>();
						for (int i = 0; i < tag_list.size(); i++)
							datas.add(new TabData(tag_list.get(i).getName(), tag_list.get(i)));
						dataView.setTabs(datas);
					}
					dataView.show(false);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mRequestLayout.setVisibility(View.GONE);
					// The failure view appears only when no tags are known, for example when the
					// response failed validation and no cached tags had been loaded.
					mLoadingFailureLayout.setVisibility(tag_list == null || tag_list.size() == 0 ? View.VISIBLE : View.GONE);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				ValidateHelper.showFailureError(mActivity,strMsg);
				mRequestLayout.setVisibility(View.GONE);
				// If tags were already loaded from the cache, a network failure keeps the list
				// showing; otherwise the retry view appears.
				if (tag_list == null || tag_list.size() == 0) {
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				} else {
					dataView.show(false);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// dataView is null if the view was never created, hence the check.
		super.onDestroy();
		if(dataView != null)
			dataView.destory();
	}
}
