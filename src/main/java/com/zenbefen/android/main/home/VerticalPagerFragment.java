/*
 * Shows a module's news list, driven by the ModuleData passed in the fragment arguments.
 * onCreateView reads that module, getContentView builds a ListViewLayout with this fragment as its
 * load callback, and onStart schedules loadTab until a list response has arrived. loadTab fills
 * tag_list from the cached column response and then from the network, and calls the list's
 * firstLoad each time. onLoadMore pages NewsBean items from cache and network into the adapter,
 * and the mapping field turns each NewsBean into the values the item views display.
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
import com.zenbefen.android.main.viewstyle.items.CssItem;
import com.zenbefen.android.main.viewstyle.items.ItemSys06;
import com.zenbefen.android.main.viewstyle.items.ItemSys07;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.lib.actionbar.HogeActionBar;
import com.lib.util.MLog;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class VerticalPagerFragment extends BaseSimpleFragment implements
        DataLoadListener, ModuleBackEvent {
    /**
     * Created in initActionBar and passed to the action bar setup; onMenuClick opens the weather
     * screen only once this view reports it has loaded.
     */
    WeatherView weather;
    private ModuleData moduleData;
    private ListViewLayout listViewLayout;
    private ArrayList<TagBean> tag_list;
    /**
     * Set to true in the finally block of the first network list response, even when the data was
     * invalid or parsing threw; after that, onStart no longer schedules loadTab.
     */
    private boolean dataIsInView = false;
    private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Page size sent as the count parameter of every list request.
     */
    private int pageCount = 20;

    /**
     * Joins the ids of tag_list with commas and drops the trailing comma, so ids 3 and 7 give
     * "3,7"; a null or empty tag_list gives an empty string.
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
     * Every getter casts its argument to NewsBean, so only NewsBean objects may reach the adapter;
     * onCreateView hands this mapping the module data before any row is built.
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
        public String getContent_url(Object data) {
            return ((NewsBean) data).getContent_url();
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
            // Items of the "vote" module are identified by their content_fromid; all others use
            // their own id.
            return "vote".equals(getModuleid(data)) ? ((NewsBean) data).getContent_fromid() : ((NewsBean) data).getId();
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
            // Publish time and source are joined by two spaces, for example a time of 10:30 and a
            // source of Daily gives "10:30  Daily".
            return ((NewsBean) data).getPublish_time() + "  "
                    + ((NewsBean) data).getSource();
        }

        @Override
        public String getIscomment(Object data) {
            return ((NewsBean) data).getIscomment();
        }
    };
    /**
     * Id given to the action bar setup for the right-hand button and matched again in onMenuClick.
     */
    private final int MENU_INFO = 1;

    @Override
    protected boolean isBelowActionBar() {
        return false;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        // Reads moduleData, which onCreateView assigns before it calls super.onCreateView.
        FrameLayout mContentView = (FrameLayout) inflater.inflate(
                R.layout.main_layout, null);
        mContentView.setBackgroundColor(moduleData.getListBackground());
        mContentView.findViewById(R.id.space).setVisibility(View.GONE);
        mRequestLayout = (LinearLayout) mContentView
                .findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) mContentView
                .findViewById(R.id.loading_failure_layout);

        // Base bottom margin of 20; under the "tabbed" template the menu height, passed through
        // Util.toDip, is added so the list is not hidden behind the tab menu.
        int bottomMargin = 20;
        if ("tabbed".equals(ConfigureUtils.temp_name)) {
            bottomMargin += Util.toDip(ConfigureUtils.menuHeight);
        }

        int navColor = Util.parseColor(moduleData.getNavBarBackground());
        listViewLayout = new ListViewLayout(mContext, null, Util.toDip(45),
                bottomMargin, navColor);
        listViewLayout.setListLoadCall(this);
        // Chooses the row type per item view: ui "canSetHeightPicText" builds an ItemSys07
        // initialised with the activity, any other value builds an ItemSys06 initialised with the
        // context.
        listViewLayout.setAdapter(new DataListAdapter(
                new DataListAdapter.ItemViewCallBack() {

                    @Override
                    public ItemView getItemView() {
                        CssItem item;
                        if ("canSetHeightPicText".equals(moduleData.getUi())) {
                            item = new ItemSys07();
                            ((ItemSys07) item).init(mActivity, mapping,
                                    animateFirstListener, fdb, moduleData);
                        } else {
                            item = new ItemSys06();
                            ((ItemSys06) item).init(mContext, mapping,
                                    animateFirstListener, fdb, moduleData);
                        }
                        return item;
                    }
                }));

        listViewLayout.setEmptyText("无相关数据");
        // Load-more stays off until onLoadMore receives a response of at least 20 items.
        listViewLayout.getListView().setPullLoadEnable(false);

        // Inserted at index 0 so the request and failure layouts already in the frame are drawn
        // above the list.
        mContentView.addView(listViewLayout, 0);

        setListener();

        return mContentView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The "module" argument must be present, because getArguments is dereferenced and
        // moduleData is used by every later step.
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

    @Override
    public void onMenuClick(int mid, View v) {
        // The icon button goes home, except under MainTabActivity for a module that is not a
        // "more" module: there it opens WeatherActivity only when weather display is on, weather
        // exists and the weather view has loaded, and otherwise does nothing. The hosting activity
        // must implement HomeEvent for the casts below.
        switch (mid) {
            // left action bar button
            case HogeActionBar.ACTIONBAR_ICON:
                if (ConfigureUtils.getMainActivity().equals(
                        MainTabActivity.class)) {
                    if (ConfigureUtils.isMoreModule(moduleData.getModule_id())) {
                        ((HomeEvent) getActivity()).toHome();
                    } else {
                        if (ConfigureUtils.showWeather
                                && ConfigureUtils.isHasWeather()) {
                            if (weather != null && weather.isLoaded()) {
                                getActivity().startActivity(
                                        new Intent(getActivity(),
                                                WeatherActivity.class));
                            }
                        }
                    }
                } else {
                    ((HomeEvent) getActivity()).toHome();
                }
                break;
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
        // Every start before any list response has arrived hides the failure view and runs loadTab
        // 500 ms later, so repeated starts can each schedule another load.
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
        // Tapping the failure view retries the tag load and shows the request spinner in its
        // place.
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
    public void onLoadMore(final DataListView xListLayout,
                           final boolean isRefresh) {
        final DataListAdapter adapter = xListLayout
                .getAdapter();

        // A refresh starts at offset 0; a load-more starts after the rows already held, so with 40
        // rows the URL ends in count=20, offset=40 and the column id.
        int offset = isRefresh ? 0 : adapter.getCount();
        String params = "";
        params += "&c_id=" + moduleData.getColumn_id();

        String url = ConfigureUtils.getModuleDataUrl("publish", "content_url",
                moduleData.getModule_id())
                + "&count="
                + pageCount
                + "&offset="
                + offset
                + params;

        // Only on a refresh of an empty list: the page cached under this exact URL is shown at
        // once, with its save time, while the network request below runs.
        if (isRefresh && adapter.getCount() == 0) {
            DBListBean bean = Util.find(fdb, DBListBean.class, url);
            if (bean != null) {
                ArrayList<NewsBean> newItems = JsonUtil.getNewsBeanList(fdb,
                        bean.getData());
                adapter.clearData();
                adapter.appendData(newItems);
                xListLayout
                        .showRefreshProgress((int) (60 * Variable.DESITY));
                xListLayout.setRefreshTime(bean.getSave_time());
                xListLayout.showData(false);
            }
        }

        // A list flagged local skips the network request and keeps the cached page.
        if (!xListLayout.isLocal()) {

            fh.get(url, new AjaxCallBack<String>() {

                @Override
                public void onSuccess(String t, String url) {
                    try {
                        if (ValidateHelper.isValidData(mActivity, t)) {
                            if (isRefresh) {
                                // Only refresh responses are cached, always under the offset-0 URL
                                // that the cached-page lookup above uses.
                                Util.save(fdb, DBListBean.class, t, url);
                            }
                            ArrayList<NewsBean> newItems = JsonUtil
                                    .getNewsBeanList(fdb, t);
                            // An empty load-more page keeps the current rows and shows a toast; a
                            // refresh replaces all rows, even with an empty page.
                            if (!isRefresh && newItems.size() == 0) {
                                CustomToast.showToast(mContext, "没有更多数据");
                            } else {
                                if (isRefresh) {
                                    adapter.clearData();
                                    xListLayout.updateRefreshTime();
                                }
                                adapter.appendData(newItems);
                            }
                            // Load-more is enabled only for a full page of pageCount (20) items.
                            xListLayout.setPullLoadEnable(newItems.size() >= 20);
                        }
                    } catch (Exception e) {
                    } finally {
                        // Runs even when validation fails or parsing throws, so the list leaves
                        // its loading state and onStart stops scheduling loadTab.
                        dataIsInView = true;
                        xListLayout.showData(true);
                    }
                }

                @Override
                public void onFailure(Throwable t, String strMsg, String url) {
                    // The failure view is shown without changing the adapter, so rows already
                    // displayed stay in place.
                    xListLayout.showFailure();
                    ValidateHelper.showFailureError(mActivity, strMsg);
                }
            });
        }
    }

    /**
     * No action is taken when this module receives a back event.
     */
    @Override
    public void back() {

    }

    public void loadTab() {
        // The column URL serves both as the request and as the cache key for the tag list.
        String url = moduleData.getColumnUrl();
        DBListBean bean = Util.find(fdb, DBListBean.class, url);

        // A cached tag list starts the list load right away and hides both spinner and failure
        // views; the network request still runs after this, and its success calls firstLoad a
        // second time.
        if (bean != null) {
            try {
                tag_list = JsonUtil.getTagBeanList(bean.getData());
                MLog.log("list:%0", tag_list);
                listViewLayout.firstLoad();
            } catch (Exception e) {
            } finally {
                mRequestLayout.setVisibility(View.GONE);
                mLoadingFailureLayout.setVisibility(View.GONE);
            }
        }

        fh.get(url, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t, String url) {
                try {
                    if (ValidateHelper.isValidData(mActivity, t)) {
                        Util.save(fdb, DBListBean.class, t, url);
                        tag_list = JsonUtil.getTagBeanList(t);
                        // An empty tag list from the server is replaced by one default tag
                        // carrying the module's own column id, and the module's column is marked
                        // closed.
                        if (tag_list.size() == 0) {
                            TagBean def = new TagBean();
                            def.setId(moduleData.getColumn_id());
                            moduleData.setOpenColumn(false);
                            tag_list.add(def);
                        }
                        if (tag_list == null || tag_list.size() == 0) {
                            CustomToast.showToast(mContext,
                                    "无栏目数据");
                        } else {
                            listViewLayout.firstLoad();
                        }
                    }
                } catch (Exception e) {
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
                // When no tags were cached either, the failure view offers a retry; otherwise the
                // list still loads with the cached tags.
                if (tag_list == null || tag_list.size() == 0) {
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                } else {
                    listViewLayout.firstLoad();
                }
            }
        });
    }
}
