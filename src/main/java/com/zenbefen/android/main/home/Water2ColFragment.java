/*
 * Shows a module's news as a two-column waterfall list. When the fragment starts with nothing on
 * screen, loadTab reads the column's tag list from the local database and then from the network,
 * and after each success calls firstLoad on the list layout, which has this fragment as its load
 * callback. onLoadMore fetches pages of news by offset for the module's column id, caching refresh
 * pages by URL and showing a cached first page before the network reply. The dataIsInView flag is
 * shared by both paths; once data is shown, onStart stops scheduling loads. moduleData is read
 * from the arguments in onCreateView and is used by the content view, the action bar and the
 * mapping.
 */
package com.zenbefen.android.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.viewstyle.ItemView;
import com.zenbefen.android.main.viewstyle.ViewDataMapping;
import com.zenbefen.android.main.viewstyle.items.ItemSys08;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.WaterFallViewLayout;
import com.lib.actionbar.HogeActionBar;
import com.lib.util.MLog;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class Water2ColFragment extends BaseSimpleFragment implements DataLoadListener, ModuleBackEvent {

    /** 数据是否已经在view中显示了，没有则在view可见(onStart)中显示 */
    private boolean dataIsInView = false;
    /**
     * Built in getContentView; the onLoadMore success callback calls showData on this field rather
     * than on the layout it was passed.
     */
    private WaterFallViewLayout listViewLayout;

    private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Page size sent as the count parameter; a reply shorter than this turns pull-to-load-more
     * off.
     */
    private int pageCount = 20;
    private ModuleData moduleData;
    /**
     * Filled by loadTab from the cache or the network; if it is non-empty, a failed network fetch
     * still goes on to firstLoad.
     */
    private ArrayList<TagBean> tag_list;

    /**
     * Joins tag ids with commas, then drops the trailing comma; ids 3 and 7 give "3,7", and a null
     * or empty list gives "".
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

    /**
     * Feeds the item views; every method casts its argument to NewsBean, so the adapter must hold
     * only NewsBean items.
     */
    private ViewDataMapping mapping = new ViewDataMapping() {

        @Override
        public ImageData getImg(Object data) {
            return ((NewsBean) data).getImg();
        }

        @Override
        public String getTitle(Object data) {
            return ((NewsBean) data).getTitle();
        }

        @Override
        public String getBrief(Object data) {
            return ((NewsBean) data).getBrief();
        }

        @Override
        public boolean getRead(Object data) {
            return ((NewsBean) data).isRead();
        }

        @Override
        public String getOutlink(Object data) {
            return ((NewsBean) data).getOutlink();
        }

        @Override
        public String getPublish_user(Object data) {
            return ((NewsBean) data).getPublish_user();
        }

        @Override
        public String getSource(Object data) {
            return ((NewsBean) data).getSource();
        }

        @Override
        public String getId(Object data) {
            // Items whose module id is "vote" report their content_fromid as the id instead of
            // their own id.
            if ("vote".equals(getModuleid(data))) {
                return ((NewsBean) data).getContent_fromid();
            }
            return ((NewsBean) data).getId();
        }

        @Override
        public String getModuleid(Object data) {
            return ((NewsBean) data).getModule_id();
        }

        @Override
        public boolean isSlide(Object data) {
            return ((NewsBean) data).isSlide();
        }

        @Override
        public String getPublishTimeAndSource(Object data) {
            // Publish time and source are joined with two spaces, and a null part prints as
            // "null".
            return ((NewsBean) data).getPublish_time() + "  " + ((NewsBean) data).getSource();
        }

        @Override
        public String getIscomment(Object data) {
            return ((NewsBean) data).getIscomment();
        }

    };

    @Override
    protected boolean isBelowActionBar() {
        return false;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        // Inflated without a parent; the list is inserted at index 0 below, so the request and
        // failure layouts draw on top of it.
        FrameLayout mContentView = (FrameLayout) inflater.inflate(R.layout.main_layout, null);
        mContentView.setBackgroundColor(moduleData.getListBackground());
        mContentView.findViewById(R.id.space).setVisibility(View.GONE);
        mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
        // Under the "tabbed" template the bottom padding grows by the menu height passed through
        // toDip.
        int bottomPadding = 20;
        if ("tabbed".equals(ConfigureUtils.temp_name)) {
            bottomPadding += Util.toDip(ConfigureUtils.menuHeight);
        }
        int navColor = Util.parseColor(moduleData.getNavBarBackground());
        listViewLayout = new WaterFallViewLayout(mContext, null, Util.toDip(45), bottomPadding, navColor);
        listViewLayout.setColumnCount(2);
        listViewLayout.setListLoadCall(this);
        listViewLayout.setAdapter(new DataListAdapter(new DataListAdapter.ItemViewCallBack() {

            @Override
            public ItemView getItemView() {
                ItemSys08 itemView = new ItemSys08();
                itemView.init(mActivity, mapping, animateFirstListener, fdb, moduleData);
                return itemView;
            }

        }));
        int env = Util.toDip(5);
        listViewLayout.getListView().setPadding(env, env, env, env);
        listViewLayout.setEmptyText("无相关数据");
        // Load-more starts off; onLoadMore turns it on once a full page arrives.
        listViewLayout.getListView().setPullLoadEnable(false);
        mContentView.addView(listViewLayout, 0);
        setListener();
        return mContentView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The "module" argument is read before super.onCreateView, and the mapping gets the same
        // instance.
        moduleData = (ModuleData) getArguments().getSerializable("module");
        mapping.setModuleData(moduleData);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initActionBar() {
        // 根据左右事件和样式创建actionbar
        weather = new WeatherView(mActivity, null);
        ConfigureUtils.initModuleFragemntActionBar(mActivity, moduleData, actionBar, MENU_INFO, weather, fdb);
    }

    /**
     * Id for the right action bar button; onMenuClick forwards it to the activity's rightClick.
     */
    private final int MENU_INFO = 1;

    WeatherView weather;

    @Override
    public void onMenuClick(int mid, View v) {
        switch (mid) {
            case HogeActionBar.ACTIONBAR_ICON:
                // Under MainTabActivity, ACTIONBAR_ICON goes home for a more-module and opens the weather
                // screen otherwise, but only once the weather view has loaded. Any other main
                // activity always goes home.
                if (ConfigureUtils.getMainActivity().equals(MainTabActivity.class)) {
                    if (ConfigureUtils.isMoreModule(moduleData.getModule_id())) {
                        ((HomeEvent) getActivity()).toHome();
                    } else if (ConfigureUtils.showWeather && ConfigureUtils.isHasWeather()) {
                        if (weather != null && weather.isLoaded()) {
                            getActivity().startActivity(new Intent(getActivity(), WeatherActivity.class));
                        }
                    }
                } else {
                    ((HomeEvent) getActivity()).toHome();
                }
                break;
            // Casts the host activity to HomeEvent, so a host that doesn't implement it throws
            // ClassCastException.
            case MENU_INFO:
                ((HomeEvent) getActivity()).rightClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each onStart while no data is shown hides the failure layout and schedules loadTab after
        // 500 ms.
        if (!dataIsInView) {
            mLoadingFailureLayout.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadTab();
                }
            }, 500);
        }
    }

    protected void setListener() {
        // Retry reruns loadTab and shows the request layout while it loads.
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
    public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
        final DataListAdapter adapter = xListLayout.getAdapter();
        int position = 0;
        // A refresh asks from offset 0, and a load-more asks from the current item count; with 40
        // items loaded, the URL gets count=20&offset=40.
        if (!isRefresh) {
            position = adapter.getCount();
        }
        final int offset = position;
        String mTagParams = "";
        mTagParams += "&c_id=" + moduleData.getColumn_id();

        final String url = ConfigureUtils.getModuleDataUrl("publish", "content_url", moduleData.getModule_id()) + "&count=" + pageCount + "&offset=" + offset + mTagParams;
        // The cache is read only when refreshing an empty adapter, keyed by the full URL with
        // offset 0, so cached rows show before the reply.
        if (isRefresh && adapter.getCount() == 0) { // 当第一次加载时，优先从本地获取
            DBListBean dbListBean = Util.find(fdb, DBListBean.class, url);
            if (null != dbListBean) {
                ArrayList<NewsBean> list = JsonUtil.getNewsBeanList(fdb, dbListBean.getData());
                adapter.clearData();
                adapter.appendData(list);
                // The refresh progress height is 60 scaled by screen density.
                xListLayout.showRefreshProgress((int) (60 * Variable.DESITY));
                xListLayout.setRefreshTime(dbListBean.getSave_time());
                xListLayout.showData(false);
                dataIsInView = true;
            }
        }
        // The network request runs even after a cache hit; on success a refresh clears the cached
        // rows and appends the fresh ones.
        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t, String url) {
                try {
                    if (!ValidateHelper.isValidData(mActivity, t)) {
                        return;
                    }
                    if (isRefresh) {
                        // Only refresh pages are saved, keyed by the request URL, which matches
                        // the lookup above.
                        Util.save(fdb, DBListBean.class, t, url);
                    }
                    ArrayList<NewsBean> list = JsonUtil.getNewsBeanList(fdb, t);
                    // An empty load-more page only shows a toast; an empty refresh still clears
                    // the adapter.
                    if (!isRefresh && list.size() == 0) {
                        CustomToast.showToast(mContext, "没有更多数据");
                    } else {
                        if (isRefresh) {
                            adapter.clearData();
                            xListLayout.updateRefreshTime();
                        }
                        adapter.appendData(list);
                    }

                    // A reply of 20 items keeps load-more on, and 13 items turns it off.
                    xListLayout.setPullLoadEnable(list.size() >= pageCount);
                } catch (Exception e) {
                } finally {
                    // Runs even after the early return for invalid data, so dataIsInView becomes
                    // true and onStart won't reload.
                    dataIsInView = true;
                    listViewLayout.showData(true);
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg, String url) {
                // On failure dataIsInView stays as it was, so the next onStart tries again unless
                // cached rows were shown.
                xListLayout.showFailure();
                ValidateHelper.showFailureError(mActivity, strMsg);
            }
        });

    }

    @Override
    public void back() {

    }

    public void loadTab() {

        final String url = moduleData.getColumnUrl();
        // The cached tag list triggers firstLoad at once; a successful fetch triggers it a second
        // time with the fresh list.
        DBListBean dbListBean = Util.find(fdb, DBListBean.class, url);
        if (null != dbListBean) {
            try {
                tag_list = JsonUtil.getTagBeanList(dbListBean.getData());
                MLog.log("list:%0", tag_list);
                listViewLayout.firstLoad();
            } catch (Exception e) {
            } finally {
                // Hidden in finally so the spinner and the retry layout clear even if parsing the
                // cached tags throws.
                mRequestLayout.setVisibility(View.GONE);
                mLoadingFailureLayout.setVisibility(View.GONE);
            }
        }
        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t, String url) {
                try {
                    if (!ValidateHelper.isValidData(mActivity, t)) {
                        return;
                    }
                    Util.save(fdb, DBListBean.class, t, url);
                    tag_list = JsonUtil.getTagBeanList(t);
                    // An empty tag list becomes one tag carrying the module's column id, and
                    // openColumn is set to false.
                    if (tag_list.size() == 0) {
                        TagBean tagBean = new TagBean();
                        tagBean.setId(moduleData.getColumn_id());
                        moduleData.setOpenColumn(false);
                        tag_list.add(tagBean);
                    }
                    if (tag_list != null && tag_list.size() != 0) {
                        listViewLayout.firstLoad();
                    } else {
                        CustomToast.showToast(mContext, "无栏目数据");
                        return;
                    }

                } catch (Exception e) {
                    // Exceptions are printed, and the finally block below still hides both
                    // layouts.
                    e.printStackTrace();
                } finally {
                    mRequestLayout.setVisibility(View.GONE);
                    mLoadingFailureLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(Throwable t, String strMsg, String url) {
                ValidateHelper.showFailureError(mActivity, strMsg);
                mRequestLayout.setVisibility(View.GONE);
                // With tags already loaded from the cache, the list loads anyway; otherwise the
                // retry layout is shown.
                if (tag_list != null && tag_list.size() != 0) {
                    listViewLayout.firstLoad();
                } else {
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

}
