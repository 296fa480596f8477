package com.zenbefen.android.main.xlistview;

/**
 * 实现IXListViewListener,下拉刷新和加载更多的回调接口
 */
public interface IXListViewListener {
	/**
	 * 刷新数据
	 */
	public void onRefresh();

	/**
	 * 加载更多数据
	 */
	public void onLoadMore();
}
