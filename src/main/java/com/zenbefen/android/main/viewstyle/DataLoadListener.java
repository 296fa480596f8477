/*
 * Receives load requests from a DataListView, with isRefresh telling refresh from paging.
 */
package com.zenbefen.android.main.viewstyle;

import com.zenbefen.android.main.xlistview.DataListView;

public interface DataLoadListener {
	void onLoadMore(DataListView listView, boolean isRefresh);
}
