/*
 * Multi-column version of the list screen, wrapping an XMultiColumnListView with a loading layout,
 * a failure layout and a tappable empty text. Refresh, load-more, firstLoad and retry taps all
 * call DataLoadListener.onLoadMore, with true for a fresh load and false for the next page. The
 * loader then calls showData or showFailure to switch the visible view and stop the list's
 * indicators after 200 ms. The adapter must be set before either report, because both read it.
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

public class WaterFallViewLayout extends LinearLayout implements IXListViewListener, DataListView {
    
    private LinearLayout mRequestLayout;
    private LinearLayout mFailureLayout;
    private View view;
    private XMultiColumnListView listView;
    private TextView emptyView;
    private Handler mHandler = new Handler();
    private View headerView;//可能需要添加 分类表头
    
    private int index;//当前tab索引
    /**
     * Only changes firstLoad: local tabs may load again on each call.
     */
    private boolean isLocal;//是否为本地RSS

    public WaterFallViewLayout(Context context, AttributeSet attrs, int topMargin, int bottomMargin,int loadingColor) {
        super(context, attrs);
        // Inflated without a parent and added as this layout's only child at the end of the
        // constructor.
        view = LayoutInflater.from(context).inflate(R.layout.x_multicolumnlist_layout, null);
        listView = (XMultiColumnListView) view.findViewById(R.id.list_view);
        listView.init(topMargin, bottomMargin,loadingColor);
        emptyView = (TextView) view.findViewById(R.id.emptyView);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        // The list stays hidden until showData finds items.
        listView.setVisibility(View.GONE);
        mRequestLayout=(LinearLayout)view.findViewById(R.id.request_layout);
        mFailureLayout=(LinearLayout)view.findViewById(R.id.loading_failure_layout);
        // Retry path for the failure and empty views: only the loading layout stays visible, and a
        // fresh load is requested 500 ms later.
        OnClickListener reloadListener = new OnClickListener() {

            @Override
            public void onClick(View v) {

                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                mFailureLayout.setVisibility(View.GONE);
                mRequestLayout.setVisibility(View.VISIBLE);

                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        //请求数据
                        listLoadCall.onLoadMore(WaterFallViewLayout.this,true);
                    }
                },500);
            }
        };
        mFailureLayout.setOnClickListener(reloadListener);
        emptyView.setOnClickListener(reloadListener);
        this.addView(view);
    }

    /**
     * Defaults the loading color to dark gray.
     */
    public WaterFallViewLayout(Context context, AttributeSet attrs, int topMargin, int bottomMargin) {
        this(context, attrs, topMargin, bottomMargin, Color.DKGRAY);
    }
    
    /**
     * Forwards the count to the multi-column list as its number of columns.
     */
    public void setColumnCount(int count){
		listView.setColumnNum(count);
    }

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
    
    public void setEmptyImage(int resId){
    	emptyView.setBackgroundResource(resId);
    }
    
    /**
     * Only sets the text; the pull-to-load setting is left as it was.
     */
    public void setEmptyText(String emptyText){
    	emptyView.setText(emptyText);
    }
    
    public void setScrollListener(PauseOnScrollListener listener ){
    }
    
    public XMultiColumnListView getListView(){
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
	 * Besides attaching the adapter, gives it a back-reference to this layout rather than to the
	 * inner list.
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
	public void setListLoadCall(DataLoadListener listLoadCall){
		this.listLoadCall = listLoadCall;
	}
	
	public void firstLoad(){
		// With no listener set, nothing loads and isLoad stays false, so a later call can still
		// load.
		if(listLoadCall != null && !isLoad) {
			if(!isLocal)//本地rss可能需要加载多次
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
    	if(listLoadCall != null){
    		//请求数据
    		listLoadCall.onLoadMore(this, true);
    	}
    }
    
    /**
     * 加载更多回调
     */
    @Override
    public void onLoadMore() {
    	if(listLoadCall != null){
    		//请求数据
    		listLoadCall.onLoadMore(this, false);
    	}
    }
    
    public void updateRefreshTime(String upDateTime){
    	listView.setRefreshTime(upDateTime);
    }
    
    @Override
	public void updateRefreshTime(){
		// Passes the current epoch milliseconds as a decimal string.
		listView.setRefreshTime(System.currentTimeMillis()+"");
	}

	/**
     * 加载失败
     */
	public void showFailure() {
		// The indicators stop 200 ms later. The failure view appears only when the adapter is
		// empty; otherwise the loaded items stay on screen.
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
		// Hides all status views, then shows either the list or the empty text. Stopping the
		// indicators waits 200 ms on the main handler.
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
				if(isHideRefresh)
					listView.stopRefresh();
				listView.stopLoadMore();
			}
		}, 200);
	}
	
	/**
	 * Swaps the list for the empty text, whose tap starts the retry path.
	 */
	public void showEmpty() {
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void showRefreshProgress(int height){
		listView.showRefreshProgress(height);
	}
	
	@Override
	public void setRefreshTime(String refreshTime){
		listView.setRefreshTime(refreshTime);
	}
	
	@Override
	public void setPullLoadEnable(boolean b){
		listView.setPullLoadEnable(b);
	}
	
	@Override
	public void setTabData(TabData tabData){
		this.tabData = tabData;
	}
	
	@Override
	public TabData getTab(){
		return tabData;
	}
	
	@Override
	public View getHeaderView() {
		return headerView;
	}

	/**
	 * Each call adds another header, while the field keeps only the latest one, which is the one
	 * removeHeaderView removes.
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

	/**
	 * Returns the layout itself, which callers add to their container.
	 */
	@Override
	public View getView() {
		return this;
	}
}
