/*
 * Lists the user's saved favorites on two swipeable tabs, one for articles and one for picture
 * sets, each a pull-to-refresh list filled through FavoriteUtil from fdb. onCreate builds the tab
 * strip and one ListViewLayout per tab, and registers this activity as each list's loader.
 * onLoadMore then reads the tab's tag to choose the module, replaces the list's data and turns off
 * paging. DataItem renders one saved entry in a picture-set or article/video layout, and opens it
 * on tap or deletes it on long press. The adapter field tracks the list in current use, and a
 * deletion refreshes that list.
 */
package com.zenbefen.android.main.favor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.FavorBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.MyDialog;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.viewstyle.ItemView;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obdelin.pager.SimplePagerView;
import com.obdelin.pager.TabData;
import com.obdelin.pager.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FavoriteActivity extends BaseSimpleActivity implements DataLoadListener {
    private MyDataList pagerView;
    /**
     * The two tab lists in tab order. MyDataList indexes this by page position, so its order must
     * match the order of tags.
     */
    private List<View> views;
    AnimateFirstDisplayListener anifd = new AnimateFirstDisplayListener();
    private DisplayImageOptions options;
    /**
     * The adapter of the most recently loaded or selected tab; the long-press delete in DataItem
     * refreshes this one.
     */
    DataListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = ImageOption.def_50;
        pagerView = new MyDataList(this, R.layout.default_tag_pager_layout);
        List<TabData> tags = new ArrayList<TabData>();
        // The numbers 1 and 2 are the tab tags. onLoadMore treats tag 1 as the news module and any
        // other tag as tuji.
        tags.add(new TabData("文章收藏", 1));
        tags.add(new TabData("图片收藏", 2));
        pagerView.getTagLayout().setShowType(TabLayout.SHOW_BY_WEIGHT);
        pagerView.getTagLayout().setTabStateList(
                ConfigureUtils.getTabTextColor(null));
        // Lowers the tab strip by Util.toDip(45) through its layout params. The cast assumes the
        // strip sits in a LinearLayout.
        int listTopMargin = Util.toDip(45);
        LinearLayout.LayoutParams lpTab = (android.widget.LinearLayout.LayoutParams) pagerView.getTagLayout().getLayoutParams();
        lpTab.topMargin = listTopMargin;
        // The cursor underline becomes a plain bar in the navigation-bar color, with its image
        // removed.
        ImageView cursor_underline = (ImageView) pagerView.getTagLayout()
                .getCursorView()
                .findViewById(R.id.cursor_underline);
        cursor_underline.setBackgroundColor(ConfigureUtils.navBarBackground);
        cursor_underline.setImageDrawable(null);
        views = new ArrayList<View>();

        // One list per tab. i indexes tags, so the count must match the two tags added above.
        for (int i = 0; i < 2; i++) {
            ListViewLayout listView = new ListViewLayout(this, null, Util.toDip(80), 8, ConfigureUtils.navBarBackground);
            listView.setListLoadCall(this);
            listView.setAdapter(new DataListAdapter(new DataListAdapter.ItemViewCallBack() {
                @Override
                public ItemView getItemView() {
                    return new DataItem(FavoriteActivity.this);
                }
            }));
            listView.setTabData(tags.get(i));
            listView.setEmptyImage(R.drawable.favor_nodata_2x);
            // Every favorite of a module comes back in one read, so there is no next page to pull.
            listView.getListView().setPullLoadEnable(false);
            views.add(listView);
        }
        pagerView.setViews(views);
        pagerView.getTagLayout().setTags(tags);
        setContentView(pagerView, false);
        actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
        actionBar.setActionView(getActionView(R.drawable.back_selector));
        actionBar.setTitle("我的收藏");
        actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);

    }

    @Override
    protected void left2Right() {
        // The left-to-right gesture reaches the base class only while the first tab is showing; on
        // the second tab it is left to the pager.
        if (pagerView != null && pagerView.isNonLeftView()) {
            super.left2Right();
        }
    }

    @Override
    public void onLoadMore(DataListView xListLayout, boolean isRefresh) {
        // Used for both first load and refresh. The whole module list is re-read each time, so
        // isRefresh only affects the refresh time.
        try {
            if (isRefresh) {
                xListLayout.updateRefreshTime();
            }
            adapter = xListLayout.getAdapter();
            ArrayList<FavorBean> favorList;
            // Appending "" turns the tag into text, so tag 1 maps to news and any other tag, tag 2
            // included, maps to tuji.
            if ("1".equals(xListLayout.getTab().getTag() + "")) {
                favorList = new ArrayList<FavorBean>(FavoriteUtil.getFavorListByModule(fdb, "news"));
            } else {
                favorList = new ArrayList<FavorBean>(FavoriteUtil.getFavorListByModule(fdb, "tuji"));
            }
            // Clearing before appending keeps a reload from duplicating entries already shown.
            adapter.clearData();
            if (isRefresh) {
                xListLayout.updateRefreshTime();
            }
            adapter.appendData(favorList);
            xListLayout.setPullLoadEnable(false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            xListLayout.showData(true);
        }
    }

    /**
     * Item view for one FavorBean. It inflates favor_list_item into holder once and keeps
     * references to its child views, and setData then switches layouts by module id.
     */
    private class DataItem extends ItemView {
        public DataItem(Context context) {
            super(context);
            holder = LayoutInflater.from(mContext).inflate(R.layout.favor_list_item,null);
            mIndexPic = (ImageView) holder.findViewById(R.id.favor_news_pic_img);
            mIndexPic1 = (ImageView) holder.findViewById(R.id.favor_pic_img1);
            mIndexPic2 = (ImageView) holder.findViewById(R.id.favor_pic_img2);
            mIndexPic3 = (ImageView) holder.findViewById(R.id.favor_pic_img3);
            mTitleNewsTv = (TextView) holder.findViewById(R.id.favor_news_title_tv);
            mTagTv = (TextView) holder.findViewById(R.id.favor_tag_tv);
            mTimeTv = (TextView) holder.findViewById(R.id.favor_time_tv);
            mTimePicTv = (TextView) holder.findViewById(R.id.favor_time_tv_pic);
            mCountPicTv = (TextView) holder.findViewById(R.id.favor_count_tv_pic);
            mNewsLayout = (LinearLayout) holder.findViewById(R.id.favor_news_layout);
            mTitlePicTv = (TextView) holder.findViewById(R.id.favor_pic_title_tv);
            mPicLayout = (LinearLayout) holder.findViewById(R.id.favor_pic_layout);
        }
        TextView mTimeTv;

        TextView mTagTv;
        ImageView mIndexPic;
        ImageView mIndexPic1;
        ImageView mIndexPic2;
        ImageView mIndexPic3;
        LinearLayout mPicLayout;
        TextView mTimePicTv;
        LinearLayout mNewsLayout;
        TextView mCountPicTv;
        TextView mTitlePicTv;
        TextView mTitleNewsTv;
        @Override
        public void setData(int position, final Object data) {
            // The cast is unchecked; the adapter is only ever filled with FavorBean lists, both in
            // onLoadMore and in the delete refresh.
            final FavorBean bean = (FavorBean) data;

            // An empty module id leaves both layouts as they were; only the time and the listeners
            // below are set.
            if (!TextUtils.isEmpty(bean.getModule_id())) {
                if ("tuji".equals(bean.getModule_id())) {
                    mPicLayout.setVisibility(View.VISIBLE);
                    mNewsLayout.setVisibility(View.GONE);
                    mTagTv.setText("图览");
                    if (!TextUtils.isEmpty(bean.getPic1())) {
                        // Thumbnails are requested at 88 by 66 scaled by Variable.DESITY, e.g. a
                        // factor of 2.0 asks for 176 by 132.
                        loader.displayImage(Util.getImageUrlByWidthHeight(bean.getPic1(), (int) (88 * Variable.DESITY), (int) (66 * Variable.DESITY)), mIndexPic1, options, anifd);
                    }
                    if (!TextUtils.isEmpty(bean.getPic2())) {
                        loader.displayImage(Util.getImageUrlByWidthHeight(bean.getPic2(), (int) (88 * Variable.DESITY), (int) (66 * Variable.DESITY)), mIndexPic2, options, anifd);
                    }
                    if (!TextUtils.isEmpty(bean.getPic3())) {
                        loader.displayImage(Util.getImageUrlByWidthHeight(bean.getPic3(), (int) (88 * Variable.DESITY), (int) (66 * Variable.DESITY)), mIndexPic3, options, anifd);
                    }
                    if (!TextUtils.isEmpty(bean.getTitle())) {
                        mTitlePicTv.setText(bean.getTitle());
                    }
                    if (!TextUtils.isEmpty(bean.getSave_time())) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                        // save_time is parsed as milliseconds since the epoch; text that is not a
                        // whole number makes Long.parseLong throw NumberFormatException.
                        String time = format.format(new Date(Long.parseLong(bean.getSave_time())));
                        mTimePicTv.setText("收藏时间:" + time);
                    }
                    // A missing count shows as 0图.
                    mCountPicTv.setText((TextUtils.isEmpty(bean.getCount()) ? "0" : bean.getCount()) + "图");
                } else if ("news".equals(bean.getModule_id())) {
                    mPicLayout.setVisibility(View.GONE);
                    mNewsLayout.setVisibility(View.VISIBLE);
                    // The news and vod entries share one layout, so the play icon is hidden here
                    // and shown only in the vod branch.
                    holder.findViewById(R.id.favor_vod_play_img).setVisibility(View.GONE);
                    mTagTv.setText("新闻");
                    if (!TextUtils.isEmpty(bean.getPic1())) {
                        loader.displayImage(Util.getImageUrlByWidthHeight(bean.getPic1(), (int) (88 * Variable.DESITY), (int) (66 * Variable.DESITY)), mIndexPic, options, anifd);
                    }
                    if (!TextUtils.isEmpty(bean.getTitle())) {
                        mTitleNewsTv.setText(bean.getTitle());
                    }
                } else if ("vod".equals(bean.getModule_id())) {
                    mPicLayout.setVisibility(View.GONE);
                    mNewsLayout.setVisibility(View.VISIBLE);
                    mTagTv.setText("视频");
                    holder.findViewById(R.id.favor_vod_play_img).setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(bean.getPic1())) {
                        loader.displayImage(Util.getImageUrlByWidthHeight(bean.getPic1(), (int) (88 * Variable.DESITY), (int) (66 * Variable.DESITY)), mIndexPic, options, anifd);
                    }
                    if (!TextUtils.isEmpty(bean.getTitle())) {
                        mTitleNewsTv.setText(bean.getTitle());
                    }
                }
            }
            // The news-layout time is set for every module, including tuji, whose news layout is
            // hidden.
            if (!TextUtils.isEmpty(bean.getSave_time())) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                String time = format.format(new Date(Long.parseLong(bean.getSave_time())));
                mTimeTv.setText("收藏时间:" + time);
            }
            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the saved entry through ConfigureUtils.gotoDetail with its id, title
                    // and module. The last argument, which WebActivity's goOutlink fills with a
                    // link, is empty here.
                    ConfigureUtils.gotoDetail(mContext, bean.getData_id(), bean.getTitle(), bean.getModule_id(), "");
                }
            });

            holder.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    MyDialog dialog = new MyDialog(mContext);
                    dialog.setTitle("删除");
                    dialog.setMessage("确定删除该收藏?")
                            .addButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // After removing the entry from fdb, the list is rebuilt from
                                    // storage rather than by dropping one row. tuji entries reload
                                    // the tuji list, and any other module reloads the news list.
                                    FavoriteUtil.removeFavor(fdb, bean.getData_id(), bean.getModule_id());
                                    if (adapter != null) {
                                        ArrayList<FavorBean> favorList = new ArrayList<>(FavoriteUtil.getFavorListByModule(fdb, "tuji".equals(bean.getModule_id()) ? "tuji" : "news"));
                                        adapter.clearData();
                                        adapter.appendData(favorList);
                                    }
                                }
                            }).addButton("取消", null).show();
                    // Returning true consumes the long press, so the click listener does not also
                    // open the entry.
                    return true;
                }
            });

        }
    }


    /**
     * Tabbed pager in which each page change triggers the newly shown list's first load and makes
     * its adapter the one that deletions refresh.
     */
    protected class MyDataList extends SimplePagerView {
        public MyDataList(Context context, int tagPagerLayoutId) {
            super(context, tagPagerLayoutId);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            ((ListViewLayout) views.get(position)).firstLoad();
            adapter = ((ListViewLayout) views.get(position)).getAdapter();
        }

        /**
         * getPostion() is the tab strip's current index, where 0 is the first tab.
         */
        public boolean isNonLeftView() {
            // 获取当前是第几个view
            return (getTagLayout().getPostion() == 0);
        }
    }
}
