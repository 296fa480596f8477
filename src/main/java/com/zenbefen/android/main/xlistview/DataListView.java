/*
 * Contract that ListViewLayout and WaterFallViewLayout both implement, so callers drive either
 * through one load cycle: setAdapter and setListLoadCall, then firstLoad, then showData or
 * showFailure when each load ends.
 */
package com.zenbefen.android.main.xlistview;

import android.view.View;

import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.obdelin.pager.TabData;

public interface DataListView {
    int getIndex();

    boolean isLocal();

    void setLocal(boolean isLocal);

    void setEmptyText(String text);

    void setHeaderView(View view);

    View getHeaderView();

    View getListView();

    void setAdapter(DataListAdapter adapter);

    DataListAdapter getAdapter();

    View getView();

    /**
     * isHideRefresh chooses whether the pull-down indicator stops too; the load-more indicator
     * stops either way.
     */
    void showData(boolean isHideRefresh);

    void setListLoadCall(DataLoadListener loadListener);

    void firstLoad();

    void showFailure();

    void setTabData(TabData tabData);

    TabData getTab();

    void updateRefreshTime();

    void showRefreshProgress(int height);

    void setRefreshTime(String time);

    void setPullLoadEnable(boolean b);

    void setColumnCount(int column);
}
