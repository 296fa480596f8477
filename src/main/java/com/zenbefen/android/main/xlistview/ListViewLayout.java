/*
 * Single-column list screen that wraps an XListView with three sibling views: a loading layout, a
 * failure layout and a tappable empty text. Pull-down refresh and load-more events from the list,
 * plus firstLoad and taps on the failure or empty view, all become DataLoadListener.onLoadMore
 * calls. The flag is true for a fresh load and false for the next page. The loader reports back
 * through showData or showFailure, which switch the visible view and stop the list's indicators
 * after a delay. setAdapter must come before either report, because both read the adapter.
 */
package com.zenbefen.android.main.xlistview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.obdelin.pager.TabData;

public class ListViewLayout extends LinearLayout implements IXListViewListener, DataListView {

    private LinearLayout mRequestLayout;
    private LinearLayout mFailureLayout;
    private Handler mHandler = new Handler();

    private int index;// 当前tab索引
    /**
     * Only changes firstLoad: local tabs may load again on each call.
     */
    private boolean isLocal;// 是否为本地RSS

    public ListViewLayout(Context context, AttributeSet attrs, int topMargin, int bottomMargin, int loadingColor) {
        super(context, attrs);
        // Inflated without a parent and added as this layout's only child at the end of the
        // constructor.
        view = LayoutInflater.from(context).inflate(R.layout.x_list_layout, null);
        listView = (XListView) view.findViewById(R.id.list_view);
        listView.init(topMargin, bottomMargin, loadingColor);
        emptyView = (TextView) view.findViewById(R.id.emptyView);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        // The list stays hidden until showData finds items; until then the loading, failure or
        // empty view is what shows.
        listView.setVisibility(View.GONE);
        mRequestLayout = (LinearLayout) view.findViewById(R.id.request_layout);
        mFailureLayout = (LinearLayout) view.findViewById(R.id.loading_failure_layout);
        // Retry path: hides everything but the loading layout, then asks for a fresh load 500 ms
        // later through the same listener as firstLoad.
        OnClickListener reloadListener = new OnClickListener() {

            @Override
            public void onClick(View v) {

                emptyView.setVisibility(GONE);
                listView.setVisibility(View.GONE);
                mFailureLayout.setVisibility(View.GONE);
                mRequestLayout.setVisibility(View.VISIBLE);

                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // 请求数据
                        listLoadCall.onLoadMore(ListViewLayout.this, true);
                    }
                }, 500);
            }
        };
        mFailureLayout.setOnClickListener(reloadListener);
        emptyView.setOnClickListener(reloadListener);
        this.addView(view);
    }

    /**
     * Defaults both margins to 0; the next constructor defaults the loading color to dark gray.
     */
    public ListViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public ListViewLayout(Context context, AttributeSet attrs, int topMargin, int bottomMargin) {
        this(context, attrs, topMargin, bottomMargin, Color.DKGRAY);
    }

    @Override
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    private View view;
    private XListView listView;
    private TextView emptyView;

    public void setEmptyImage(int resId) {
        emptyView.setBackgroundResource(resId);
    }

    // 可能需要添加 分类表头
    private View headerView;

    public View getHeaderView() {
        return headerView;
    }

    /**
     * Adds a header on every call, so two calls leave two headers while the field keeps only the
     * last one. removeHeaderView and readdHeaderView act on that last one.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        getListView().addHeaderView(headerView);
    }

    public void removeHeaderView() {
        if (headerView != null) {
            getListView().removeHeaderView(headerView);
        }
    }

    public void readdHeaderView() {
        if (headerView != null) {
            getListView().addHeaderView(headerView);
        }
    }

    /**
     * Also turns off pull-to-load, so a list showing this text offers no next page until
     * setPullLoadEnable(true).
     */
    public void setEmptyText(String emptyText) {
        emptyView.setText(emptyText);
        listView.setPullLoadEnable(false);

    }

    public void setScrollListener(PauseOnScrollListener listener) {
        this.listView.setOnScrollListener(listener);
    }

    public XListView getListView() {
        return listView;
    }

    private TabData tabData;

    public LinearLayout getmRequestLayout() {
        return mRequestLayout;
    }

    public LinearLayout getmFailureLayout() {
        return mFailureLayout;
    }

    public DataListAdapter adapter;

    public DataListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Besides attaching the adapter to the list, gives it a back-reference to this layout rather
     * than to the inner list.
     */
    public void setAdapter(DataListAdapter adapter) {
        this.adapter = adapter;

        listView.setAdapter(adapter);
        adapter.setListView(this);
    }

    private DataLoadListener listLoadCall;
    /**
     * Set by the first non-local firstLoad so later calls do nothing.
     */
    private boolean isLoad = false;

    @Override
    public void setListLoadCall(DataLoadListener listLoadCall) {
        this.listLoadCall = listLoadCall;
    }

    @Override
    public void firstLoad() {
        // With no listener set, nothing loads and isLoad stays false, so a later call can still
        // load.
        if (listLoadCall != null && !isLoad) {
            if (!isLocal)// 本地rss可能需要加载多次
                isLoad = true;
            listLoadCall.onLoadMore(this, true);
        }
    }

    /**
     * 下拉刷新回调
     */
    @Override
    public void onRefresh() {
        // Pull-down refresh asks for a fresh load (true); onLoadMore below asks for the next page
        // (false).
        if (listLoadCall != null) {
            // 请求数据
            listLoadCall.onLoadMore(this, true);
        }
    }

    public void updateRefreshTime(String value) {
        listView.setRefreshTime(value);
    }

    @Override
    public void updateRefreshTime() {
        // Passes the current epoch milliseconds as a decimal string.
        listView.setRefreshTime(System.currentTimeMillis() + "");
    }

    /**
     * 加载更多回调
     */
    @Override
    public void onLoadMore() {
        if (listLoadCall != null) {
            // 请求数据
            listLoadCall.onLoadMore(this, false);
        }
    }

    /**
     * 加载失败
     */
    @Override
    public void showFailure() {
        // The indicators stop 200 ms later. The failure view appears only when the adapter has no
        // items; with items already loaded the list stays visible unchanged.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }, 200);
        mRequestLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        if (adapter.getCount() == 0) {
            mFailureLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示数据
     */
    public void showData(final boolean isHideRefresh) {
        // All three status views are hidden first, then either the list or the empty text is
        // shown. The indicators stop 500 ms later on the main handler.
        mRequestLayout.setVisibility(View.GONE);
        mFailureLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        if (adapter.isEmpty()) {
            showEmpty();
        } else {
            listView.setVisibility(View.VISIBLE);
        }
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isHideRefresh)
                    listView.stopRefresh();
                listView.stopLoadMore();
            }
        }, 500);
    }

    /**
     * Shows the empty text in place of the list; tapping it triggers the retry path.
     */
    public void showEmpty() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRefreshProgress(int height) {
        listView.showRefreshProgress(height);
    }

    @Override
    public void setRefreshTime(String refreshTime) {
        listView.setRefreshTime(refreshTime);
    }

    @Override
    public void setPullLoadEnable(boolean b) {
        listView.setPullLoadEnable(b);
    }

    @Override
    public void setTabData(TabData tabData) {
        this.tabData = tabData;
    }

    @Override
    public TabData getTab() {
        return tabData;
    }

    @Override
    public View getView() {
        return ListViewLayout.this;
    }

    @Override
    public void setColumnCount(int column) {

    }
}
