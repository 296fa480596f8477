/*
 * Shows a module's news items as a swipeable pager with pull-to-refresh, and mirrors the current
 * page on a seek bar. onStart calls loadTab after a short delay. loadTab loads the column list,
 * first from the local cache and then from the server, and each successful path calls onLoadMore.
 * onLoadMore shows a cached first page when the pager is empty, then requests up to 20 items at an
 * offset. SamplePagerAdapter holds the items and builds each page with ItemSys04, which reads
 * NewsBean fields through the mapping field. The network callbacks switch the empty, request and
 * failure layouts, and clicking those layouts retries the matching load.
 */
package com.zenbefen.android.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PTRViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshViewPager;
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
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.home2.WeatherActivity;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.views.PagerSeekBar;
import com.zenbefen.android.main.viewstyle.ViewDataMapping;
import com.zenbefen.android.main.viewstyle.items.ItemSys04;
import com.zenbefen.android.main.weather.WeatherView;
import com.lib.actionbar.HogeActionBar;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 轮播图模块
 */
public class PagerFragment extends BaseSimpleFragment implements
		PullToRefreshBase.OnRefreshListener2<PTRViewPager>, ModuleBackEvent {

	private RelativeLayout mContentView;
	private TextView empty_column, empty_list;

	/**
	 * Read from the "module" argument in onCreateView, before the superclass call, and passed to
	 * mapping there. getContentView and every URL built here depend on it.
	 */
	private ModuleData moduleData;
	/**
	 * Column list from loadTab. It stays null until a cached or fetched column response is parsed.
	 */
	private ArrayList<TagBean> tag_list;
	private PullToRefreshViewPager ptrViewPager;
	private ViewPager viewPager;
	private SamplePagerAdapter adapter;
	private PagerSeekBar seer_bar;

	/**
	 * Passed to the action bar setup. onMenuClick opens the weather screen only after this view
	 * reports isLoaded.
	 */
	WeatherView weather;

	/**
	 * Joins the column ids with commas and drops the trailing comma. For example, ids 3 and 7 give
	 * "3,7", while a null or empty list gives "".
	 */
	public String getTagIds() {
		StringBuilder sb = new StringBuilder();
		if (tag_list != null) {
			for (int i = 0; i < tag_list.size(); i++) {
				sb.append(tag_list.get(i).getId() + ",");
			}
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		mContentView = (RelativeLayout) inflater.inflate(
				R.layout.main_pager_layout, null);
		empty_column = (TextView) mContentView.findViewById(R.id.empty_column);
		empty_list = (TextView) mContentView.findViewById(R.id.empty_list);
		View bottomMargin = mContentView.findViewById(R.id.bottomMargin);

		// The bottom margin is shown only for the "tabbed" template when this module is not a
		// "more" module.
		if ("tabbed".equals(ConfigureUtils.temp_name)
				&& !ConfigureUtils
						.isMoreModule(moduleData.getModule_id())) {
			bottomMargin.setVisibility(View.VISIBLE);
		} else {
			bottomMargin.setVisibility(View.GONE);
		}
		mContentView.setBackgroundColor(moduleData.getListBackground());

		mRequestLayout = (LinearLayout) mContentView
				.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView
				.findViewById(R.id.loading_failure_layout);
		ptrViewPager = (PullToRefreshViewPager) mContentView
				.findViewById(R.id.ptr_viewpager);
		ptrViewPager.setOnRefreshListener(this);
		seer_bar = (PagerSeekBar) mContentView
				.findViewById(R.id.seek_bar);
		viewPager = ptrViewPager.getRefreshableView();
		adapter = new SamplePagerAdapter();
		viewPager.setAdapter(adapter);
		setListener();
		return mContentView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		moduleData = (ModuleData) getArguments().getSerializable("module");
		mapping.setModuleData(moduleData);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initActionBar() {
		weather = new WeatherView(mActivity, null);
		ConfigureUtils.initModuleFragemntActionBar(mActivity, moduleData,
				actionBar, MENU_INFO, weather, fdb);
	}

	/**
	 * Menu id handed to initModuleFragemntActionBar. onMenuClick matches it to forward the click
	 * to the activity's rightClick.
	 */
	private final int MENU_INFO = 1;

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case MENU_INFO:
			((HomeEvent) getActivity()).rightClick();
			break;
		// ACTIONBAR_ICON is handled apart from MENU_INFO. Under MainTabActivity it goes home for a
		// "more" module, and otherwise opens the weather screen only once the weather view has
		// loaded.
		case HogeActionBar.ACTIONBAR_ICON:
			if (ConfigureUtils.getMainActivity().equals(MainTabActivity.class)) {
				if (ConfigureUtils.isMoreModule(moduleData
						.getModule_id())) {
					((HomeEvent) getActivity()).toHome();
				} else {
					if (ConfigureUtils.showWeather
							&& ConfigureUtils.isHasWeather()
							&& weather != null && weather.isLoaded()) {
						getActivity().startActivity(
								new Intent(getActivity(),
										WeatherActivity.class));
					}
				}
			} else {
				((HomeEvent) getActivity()).toHome();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Set to true in onLoadMore's finally block once any item response arrives, even an invalid
	 * one. After that, onStart no longer reloads the columns.
	 */
	private boolean dataIsInView = false;

	@Override
	public void onStart() {
		super.onStart();
		if (!dataIsInView) {
			mLoadingFailureLayout.setVisibility(View.GONE);
			// The failure layout is hidden right away, but loadTab runs 500 ms later on the main
			// thread's handler.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loadTab();
				}
			}, 500);
		}
		if (viewPager != null) {
			// Registers the pager with ConfigureUtils on each start. onPageSelected registers it
			// again, and onDestroy removes it.
			ConfigureUtils.addIngoreView(viewPager);
		}
	}

	protected void setListener() {
		// The failure layout and the empty-column view reload the columns through loadTab. The
		// empty-list view refreshes only the items.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadTab();
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		});
		empty_column.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadTab();
				empty_list.setVisibility(View.GONE);
				empty_column.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);

			}
		});
		empty_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoadMore(true, false);
				empty_list.setVisibility(View.GONE);
				empty_column.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int currentPosition,
					float currentPositionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				if (viewPager != null) {
					ConfigureUtils.addIngoreView(viewPager);
				}
				// Progress is the zero-based page index, but the thumb text is one-based, so page
				// 0 shows "1".
				seer_bar.setProgress(position, false);
				seer_bar.setThumbText(position + 1 + "");
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		seer_bar.setChangeListener(new PagerSeekBar.SeekChangeListener() {
			@Override
			public void change(int process, int maxSize) {
				// Moving the seek bar selects the page. The resulting onPageSelected writes the
				// same position back with setProgress(position, false).
				viewPager.setCurrentItem(process);
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<PTRViewPager> refreshView) {
		// Pulling down replaces the items from offset 0, and pulling up appends the next page.
		onLoadMore(true, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<PTRViewPager> refreshView) {
		onLoadMore(false, false);
	}

	/**
	 * 
	 * @param isRefresh
	 *            true：下拉刷新 ， false：上拉加载更多
	 * @param isLocal
	 *            true：只读取本地缓存
	 */
	private void onLoadMore(boolean isRefresh, boolean isLocal) {
		// When loading more, the offset is the number of items already held. With 20 pages loaded,
		// the URL ends "&count=20&offset=20&c_id=" plus the column id.
		int offset = 0;
		String params = "";
		if (!isRefresh) {
			offset = adapter.getCount();
		}
		params = params + "&c_id=" + moduleData.getColumn_id();
		final String url = ConfigureUtils.getModuleDataUrl("publish",
				"content_url", moduleData.getModule_id())
				+ "&count=20&offset=" + offset + params;
		// The cache is read only for a refresh into an empty pager. It is keyed by the offset-0
		// URL, the same key under which successful refreshes are saved.
		if (isRefresh && adapter.getCount() == 0) {
			DBListBean bean = Util.find(fdb, DBListBean.class, url);
			if (bean != null) {
				ArrayList<NewsBean> newItems = JsonUtil.getNewsBeanList(fdb,
						bean.getData());
				adapter.clearData();
				adapter.appendData(newItems);
				if (newItems.size() > 0) {
					seer_bar.setMaxSize(adapter.getCount());
					seer_bar.setThumbText("1");
				}
			}
		}
		// A cache-only call, such as the one loadTab makes from cached columns, stops here without
		// a request.
		if (isLocal) {
			return;
		}
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				try {
					if (!ValidateHelper.isValidData(mActivity, t)) {
						return;
					}
					// Only refresh responses are cached, so load-more pages never overwrite the
					// first-page cache.
					if (isRefresh) {
						Util.save(fdb, DBListBean.class, t, url);
					}
					ArrayList<NewsBean> newItems = JsonUtil.getNewsBeanList(
							fdb, t);
					// An empty load-more page keeps the current items and shows a "no more data"
					// toast. A refresh with zero items clears the adapter instead.
					if (!isRefresh && newItems.size() == 0) {
						CustomToast.showToast(mContext, "没有更多数据");
					} else {
						if (isRefresh) {
							adapter.clearData();
						}
						adapter.appendData(newItems);
					}
				} catch (Exception e) {
				} finally {
					// This runs even when validation returns early or parsing throws. The seek
					// bar, refresh indicator and layouts are therefore always reset, and
					// empty_list appears whenever no items remain.
					seer_bar.setMaxSize(adapter.getCount());
					seer_bar.setThumbText(viewPager.getCurrentItem() + 1 + "");
					dataIsInView = true;
					ptrViewPager.onRefreshComplete();
					empty_column.setVisibility(View.GONE);
					empty_list.setVisibility(View.GONE);
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.GONE);
					if (adapter.getCount() == 0) {
						empty_list.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				// The failure layout appears only if nothing is loaded, so pages already shown
				// stay visible after a failed refresh or load-more.
				ValidateHelper.showFailureError(mActivity, strMsg);
				ptrViewPager.onRefreshComplete();
				empty_column.setVisibility(View.GONE);
				empty_list.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				if (adapter.getCount() == 0) {
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Holds NewsBean items in server order. clearData does not notify the pager, so callers follow
	 * it with appendData, which does.
	 */
	class SamplePagerAdapter extends PagerAdapter {
		protected List items = new ArrayList<Object>();

		@Override
		public int getCount() {
			return items.size();
		}

		public void appendData(ArrayList data) {
			items.addAll(data);
			notifyDataSetChanged();
		}

		public void clearData() {
			items.clear();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Each page gets a fresh ItemSys04 bound to this fragment's mapping and module data;
			// views are not reused.
			ItemSys04 itemView = new ItemSys04();
			itemView.init(mContext, mapping, animateFirstListener, fdb,
					moduleData);
			itemView.setData(position, items.get(position));
			// The page fills the container with MATCH_PARENT for both width and height. The
			// holder view itself is the key that isViewFromObject compares against.
			container.addView(itemView.holder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return itemView.holder;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object here is the holder view returned from instantiateItem, so it can be
			// removed directly.
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as gone makes notifyDataSetChanged rebuild all visible pages,
			// so replaced data is redrawn instead of showing stale views.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	/**
	 * Every accessor casts the item to NewsBean, so the adapter must hold only NewsBean objects.
	 */
	private ViewDataMapping mapping = new ViewDataMapping() {

		@Override
		public ImageData getImg(Object data) {
			NewsBean newsBean = (NewsBean) data;
			return newsBean.getImg();
		}

		@Override
		public String getTitle(Object data) {
			NewsBean newsBean = (NewsBean) data;
			return newsBean.getTitle();
		}

		@Override
		public String getBrief(Object data) {
			NewsBean newsBean = (NewsBean) data;
			return newsBean.getBrief();
		}

		@Override
		public boolean getRead(Object data) {
			NewsBean newsBean = (NewsBean) data;
			return newsBean.isRead();
		}

		@Override
		public String getOutlink(Object data) {
			NewsBean newsBean = (NewsBean) data;
			return newsBean.getOutlink();
		}

		@Override
		public String getId(Object data) {
			NewsBean newsBean = (NewsBean) data;
			// 对于调查模块,点击得到的数据应该是相应的调查内容
			return "vote".equals(getModuleid(data)) ? newsBean
					.getContent_fromid() : newsBean.getId();
		}

		@Override
		public String getModuleid(Object data) {
			NewsBean newsBean = (NewsBean) data;
			return newsBean.getModule_id();
		}

		@Override
		public boolean isSlide(Object data) {
			NewsBean newsBean = (NewsBean) data;
			return newsBean.isSlide();
		}

		@Override
		public String getPublishTimeAndSource(Object data) {
			NewsBean newsBean = (NewsBean) data;
			// Joins publish time and source with two spaces, for example "10:30  Source".
			return newsBean.getPublish_time() + "  " + newsBean.getSource();
		}

		@Override
		public String getIscomment(Object data) {
			NewsBean newsBean = (NewsBean) data;
			return newsBean.getIscomment();
		}

	};

	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	public void back() {
	};

	/**
	 * Undoes the ignore-view registration made in onStart and onPageSelected.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (viewPager != null) {
			ConfigureUtils.removeIngoreView(viewPager);
		}
	}

	/**
	 * Cached columns are applied first and show only the cached item page (isLocal true); errors
	 * from that step are ignored. The network request then runs whether or not a cache hit
	 * occurred.
	 */
	public void loadTab() {
		final String url = moduleData.getColumnUrl();
		DBListBean bean = Util.find(fdb, DBListBean.class, url);
		if (bean != null) {
			try {
				tag_list = JsonUtil.getTagBeanList(bean.getData());
				onLoadMore(true, true);
			} catch (Exception e) {
			}
		}
		fh.get(moduleData.getColumnUrl(), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				try {
					if (ValidateHelper.isValidData(mActivity, t)) {
						Util.save(fdb, DBListBean.class, t, url);
						tag_list = JsonUtil.getTagBeanList(t);
						// With no columns from the server, a single default tag using the module's
						// column id is added and openColumn is turned off, so items still load for
						// that column.
						if (tag_list.size() == 0) {
							TagBean def = new TagBean();
							def.setId(moduleData.getColumn_id());
							moduleData.setOpenColumn(false);
							tag_list.add(def);
						}
						if (tag_list == null || tag_list.size() == 0) {
							CustomToast.showToast(mContext, "无栏目数据");
						} else {
							onLoadMore(true, false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Shows the empty-column view only when no columns are known after the
					// response. This covers invalid data and parse errors.
					if (tag_list == null || tag_list.size() == 0) {
						empty_column.setVisibility(View.VISIBLE);
						empty_list.setVisibility(View.GONE);
						mRequestLayout.setVisibility(View.GONE);
						mLoadingFailureLayout.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				ValidateHelper.showFailureError(mActivity, strMsg);
				mRequestLayout.setVisibility(View.GONE);
				// The failure layout appears only when no cached columns were loaded earlier.
				if (tag_list == null || tag_list.size() == 0) {
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}
