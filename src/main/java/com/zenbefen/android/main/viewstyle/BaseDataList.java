/*
 * Contract for a tabbed data list view: the host sets the mapping and database, load listener,
 * tabs and header size, then calls show to build the pages, and can read back the root View, theme
 * and tab layout.
 */
package com.zenbefen.android.main.viewstyle;

import android.view.View;

import com.zenbefen.android.main.views.css.ThemeStyle;
import com.obdelin.pager.TabData;
import com.obdelin.pager.TabLayout;

import java.util.List;

import net.tsz.afinal.FinalDb;

public interface BaseDataList {

	void setHeaderPagerSize(int size);

	void setDataLoadListener(DataLoadListener dataLoadListener);

	void setMapping(ViewDataMapping mapping, FinalDb fdb);

	void setTabs(List<TabData> tabs);

	void show(boolean isLocal);

	View getView();

	void setShowHeader(boolean visibility);

	boolean isNonLeftView();

	void reinit();

	void destory();

	ThemeStyle getThemeStyle();

	TabLayout getTagLayout();

	void enableTabBar(boolean enableTabBar);
	
}
