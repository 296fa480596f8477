/*
 * Shows a themed, paged set of data lists, one page per tab, each a waterfall grid when the theme
 * has more than one column and a plain list otherwise. Callers set the mapping, load listener and
 * tabs, then call show, which creates or reuses one DataListView per tab; enableTabBar must come
 * before show to change the top margin of lists show creates. Each list's TDataAdapter picks a row
 * style by the item's cssid through the theme and, on its first page, may move leading slide items
 * into a slider header. styleNames is shared by the adapters of every tab.
 */
package com.zenbefen.android.main.viewstyle;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.common.ImageData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.SlideImageView;
import com.zenbefen.android.main.views.css.CssStyle;
import com.zenbefen.android.main.views.css.ThemeStyle;
import com.zenbefen.android.main.viewstyle.items.CssItem;
import com.zenbefen.android.main.viewstyle.items.MultiItem;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.zenbefen.android.main.xlistview.WaterFallViewLayout;
import com.lib.util.MLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelin.pager.SimplePagerView;
import com.obdelin.pager.TabData;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class MultipleDataList extends SimplePagerView implements BaseDataList{
	private DataLoadListener dataLoadListener;
	private Context mContext;
	private ImageLoader loader = ImageLoader.getInstance();
	private AnimateFirstDisplayListener afd = new AnimateFirstDisplayListener();
	/**
	 * One list per tab index, kept across show calls so a tab at the same index reuses its list;
	 * it only grows.
	 */
	private List<DataListView> dataViews;
	/**
	 * Only whether it is above zero matters: appendData then tries to fill the slider header.
	 */
	private int headerPagerSize = 0;
	private ViewDataMapping mapping;
	private FinalDb fdb;
	/**
	 * Number of row view types each adapter reports.
	 */
	private static int MAX_ITEM_COUNT=10 ;
	private ThemeStyle theme;
	/**
	 * Cssids in first-seen order; a cssid's index here is its view type, shared by all tabs'
	 * adapters.
	 */
	private List<String> styleNames = new ArrayList<String>();
	/**
	 * Top margin for the tab bar and for lists show creates: Util.toDip(45) by default,
	 * Util.toDip(80) after enableTabBar(true).
	 */
	private int listTopMargin = 0;
	private List<TabData> tabs;

	/**
	 * Header of the first page's list, cached on each page change.
	 */
	private View staticSlideImageView;

	public MultipleDataList(Context context,ThemeStyle styles,boolean iscolumn) {
		super(context,R.layout.default_tag_pager_layout);
		dataViews = new ArrayList<DataListView>();
		this.mContext = context;
		this.theme = styles;
		listTopMargin = Util.toDip(45);
		// Pushes the inherited tabLayout down by listTopMargin.
		LinearLayout.LayoutParams lpTab = (LinearLayout.LayoutParams)tabLayout.getLayoutParams();
		lpTab.topMargin = listTopMargin;
		tabLayout.setLayoutParams(lpTab);
	}

	@Override
	public void setDataLoadListener(DataLoadListener dataLoadListener) {
		this.dataLoadListener = dataLoadListener;
	}

	@Override
	public void enableTabBar(boolean enableTabBar) {
		super.enableTabBar(enableTabBar);
		// Only lists created by a later show use the new margin; the tab bar's own margin is not
		// changed here.
		if(!enableTabBar){
			listTopMargin = Util.toDip(45);
		}else {
			listTopMargin = Util.toDip(80);
		}
	}
	
	@Override
	public void setHeaderPagerSize(int headerPagerSize) {
		this.headerPagerSize = headerPagerSize;
	}

	@Override
	public void setMapping(ViewDataMapping mapping,FinalDb fdb) {
		this.fdb =fdb;
		this.mapping = mapping;
	}


	@Override
	public void setTabs(List<TabData> tabs) {
		this.tabs = tabs;
	}

	@Override
	public void show(boolean isLocal) {
		if(isEnableTabBar){
			tabLayout.setVisibility(View.VISIBLE);
		}else{
			// Without a tab bar a single placeholder tab replaces any tabs set earlier, so exactly
			// one list is shown.
			tabs = new ArrayList<TabData>();
			tabs.add(new TabData("NO", "NO"));
			tabLayout.setVisibility(View.GONE);
		}
		if(views == null){
			views = new ArrayList<View>();
		}
		
		DataListView listView = null;
		List<View> newViews = new ArrayList<View>();
		// With the tab bar enabled, setTabs must have given a non-null list before this.
		for(int i = 0; i < tabs.size(); i++){
			// New lists are made only for tab indexes past dataViews.size(); an existing list is
			// reused even if the tab at its index changed.
			if(i>=dataViews.size()){
				// Passed to the list as its height argument: 20, plus Util.toDip(menuHeight) under
				// the tabbed template.
				int height = 20;
				if ("tabbed".equals(ConfigureUtils.temp_name)) {
					height+=Util.toDip(ConfigureUtils.menuHeight);
				}
				if(theme.columnNum >1){
					listView = new WaterFallViewLayout(getContext(),null,listTopMargin,height,theme.navColor);
					listView.setColumnCount(theme.columnNum);
				}else{
					listView = new ListViewLayout(getContext(),null,listTopMargin,height,theme.navColor);
				}
				if(theme.padding>0){
					// Scales padding from a 640-wide design to the screen: padding 20 on a screen
					// 1080 wide gives 20 / 640 * 1080 = 33.75, cut to 33.
					int tempPadding = (int) (theme.padding * 1.0 / 640 * Variable.WIDTH);
					listView.getListView().setPadding(tempPadding, tempPadding, tempPadding, tempPadding);
				}
				listView.setListLoadCall(dataLoadListener);
				// headerPagerSize is set to 5 so appendData fills the slider; the header stays
				// hidden until slide items arrive.
				if(theme.showSlide){
					headerPagerSize = 5;
					listView.setHeaderView(getSlideImage());
				}	
				// No item callback; rows come from TDataAdapter.getView.
				listView.setAdapter(new TDataAdapter(null));
				listView.setEmptyText("无相关数据");
				listView.setPullLoadEnable(false);
				listView.setListLoadCall(dataLoadListener);
				dataViews.add(listView);
			}else{
				listView = dataViews.get(i);
			}
			// Applied on every show, for new and reused lists alike.
			listView.setLocal(isLocal);
			listView.setTabData(tabs.get(i));
			newViews.add(listView.getView());
		}
		// Lists past tabs.size() stay in dataViews but are not shown.
		setViews(newViews);
		tabLayout.setTags(tabs);
	}

	@Override
	public ThemeStyle getThemeStyle() {
		return theme;
	}

	/**
	 * Builds the slider header at full screen width with a height from theme.slideHeight through
	 * Util.parseSize320, plus a TextSwitcher title that fades between single-line white titles cut
	 * with an ellipsis. It starts hidden; appendData shows it.
	 */
	private SlideImageView getSlideImage(){
		SlideImageView slideImageView = new SlideImageView(getContext(), null);
		slideImageView.setSize(Variable.WIDTH,Util.parseSize320(theme.slideHeight));
		slideImageView.setLayoutId(R.layout.slider_image_view);
		TextSwitcher ts = (TextSwitcher) slideImageView.findViewById(R.id.title);
		ts.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {  
				TextView tv = new TextView(getContext());    
				tv.setSingleLine(true); 
				tv.setTextColor(Color.WHITE);    
				tv.setTextSize(15);    
				tv.setEllipsize(TextUtils.TruncateAt.END); 
				return tv;    
			}
		});
		Animation in = AnimationUtils.loadAnimation(getContext(),android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(getContext(),android.R.anim.fade_out);
		ts.setInAnimation(in);
        ts.setOutAnimation(out);
		slideImageView.setVisibility(View.GONE);
		return slideImageView;
	}

	/**
	 * Adapter for one tab's list: view types come from cssids, rows are MultiItem holders styled
	 * from the theme, and the first loaded page may give its leading slide items to the header.
	 */
	protected class TDataAdapter extends DataListAdapter{
		private DataListView listViewLayout;

		/**
		 * Caches the adapter's listView as listViewLayout; isEmpty and appendData read that field,
		 * so they rely on this having run before, for example through clearData.
		 */
		public View getHeaderView() {
			listViewLayout = (DataListView) listView;
			return listViewLayout.getHeaderView();
		}

		@Override
		public void clearData() {
			// Hides the slider after clearing, so it comes back only when appendData finds slide
			// items again.
			super.clearData();
			View headerView = getHeaderView();
			if(headerView!=null){
				headerView.setVisibility(View.GONE);
			}
		}

		@Override
		public boolean isEmpty() {
			try {
				// A visible slider header counts as content; a missing or non-slider header throws
				// here and falls through to the plain check.
				View view =(SlideImageView) listViewLayout.getHeaderView(); //此处用try catch 因为 如果没有slider这个类型会报错
				if (view.getVisibility() == View.VISIBLE) {
					return false;
				}
			}catch(Exception e){}
			return super.isEmpty();
		}

		public TDataAdapter(ItemViewCallBack itemViewCallBack) {
			super(itemViewCallBack);
		}
		
		@Override
		public int getViewTypeCount(){
			return MAX_ITEM_COUNT;
		}
		
		@Override
		public int getItemViewType(int position) {
			String cssid  = mapping.getCssid(items.get(position));
			// A cssid the theme lacks is drawn with style "1" (ThemeStyle.get), so it takes that type.
			if(theme.cssids != null && !theme.cssids.containsKey(cssid)){
				cssid = "1";
			}
			// Registered here, before the row is made, so the type a row is kept under stays its own.
			if(!styleNames.contains(cssid)){
				styleNames.add(cssid);
			}
			// Example: items with cssids "3", "1", "3" get types 0, 1, 0.
			return styleNames.indexOf(cssid);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CssItem holder = null;
			// New row: a MultiItem built with the theme style for this cssid; a failure is printed
			// and leaves holder null, so the row is not bound.
			if(convertView == null){
				try {
					String cssid  = mapping.getCssid(items.get(position));
					holder = new MultiItem();
					if(!styleNames.contains(cssid)){
						styleNames.add(cssid);
					}
					CssStyle s = theme.get(cssid);
					holder.init(mContext,mapping,afd,fdb,s);
					convertView = holder.holder;
					convertView.setTag(holder);
				}catch(Exception e){e.printStackTrace();}
			}else{
				// Reused row: the holder was stored as the view's tag when it was created.
				holder = (CssItem) convertView.getTag();
			}
			if(holder!=null){
				holder.setData(position, items.get(position));
			}
			return convertView;
		}

		@Override
		public void appendData(ArrayList newDatas) {
			// Only on the first page, while the adapter is still empty, and only when a slider is
			// wanted.
			if(headerPagerSize > 0  && getCount() == 0){
				final SlideImageView slideImageView = (SlideImageView) listViewLayout.getHeaderView();
				int count = 0;
				final List headerItems = new ArrayList();
				// Takes the leading run of slide items and stops at the first non-slide: [slide,
				// slide, news, slide] gives tCount 2, and the last slide stays in the list.
				for (int i = 0; i < newDatas.size()&&mapping.isSlide(newDatas.get(i)); i++) {
					headerItems.add(newDatas.get(i));
					count++;
				}
				final int tCount = count;
				// With no slide items the slider stays hidden and every item goes to the list.
				if(tCount == 0) {
					slideImageView.setVisibility(View.GONE);
				}else{
					slideImageView.setVisibility(View.VISIBLE);
					// The callbacks hold this page's headerItems and tCount, so the slider keeps
					// showing them after later appends.
					slideImageView.setImageSelectedCallback(new SlideImageView.ImageSelectedCallback() {
						@Override
						public void imageSelected(int posCur, int posNext, View holder) {
							changPinctureText(headerItems,tCount,posNext,holder);
						}
					});
					slideImageView.setImages(tCount, new SlideImageView.LoadImageCallback() {
						@Override
						public void loadImage(final int pos, ImageView imageView) {
							initImageView(headerItems, pos, imageView);
						}
					});
					//移除已作为幻灯显示的数据
					ArrayList tempList = new ArrayList();
					// Copied first because a subList of newDatas itself would fail after clear;
					// the caller's list is changed in place.
					tempList.addAll(newDatas);
					newDatas.clear();
					newDatas.addAll(tempList.subList(tCount,tempList.size()));
				}
			}
			super.appendData(newDatas);
		}

		/**
		 * Redraws the dot row with one dot per slide, the dot at posNext in theme.navColor and the
		 * rest white (tCount 3, posNext 1: white, nav, white), then switches the title to that
		 * slide's title.
		 */
		private void changPinctureText(List headerItems,int tCount,int posNext,View holder) {
			MLog.log("pos:%0", posNext);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < tCount; i++) {
				sb.append("<font color='" + (posNext == i ? theme.navColor : "#ffffff") + "'" + ">● </font>");
			}
			((TextView)holder.findViewById(R.id.cursor_point)).setText(Html.fromHtml(sb.toString()));
			((TextSwitcher) holder.findViewById(R.id.title)).setText(mapping.getTitle(headerItems.get(posNext)));
		}

		private void initImageView(final List headerItems, final int pos, ImageView imageView) {
			ImageData data = mapping.getImg(headerItems.get(pos));
			if(data!=null){
				// Asks for an image of screen width by 0.56 of it: on a screen 1080 wide, 1080 by
				// 604.
				String defImg = Util.getImageUrlByWidthHeight(data.url, Variable.WIDTH,(int) (Variable.WIDTH*0.56));
				loader.displayImage(defImg, imageView, ImageOption.def_50);
			}else {
				// A slide without an image shows the bundled default.
				imageView.setImageResource(R.drawable.default_logo_50);
			}
			// Tapping a slide opens its detail with its id, title, module id, the mapping's module
			// id and outlink.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object o = headerItems.get(pos);
					ConfigureUtils.gotoDetail2(MultipleDataList.this.getContext(),mapping.getId(o),mapping.getTitle(o),
							mapping.getModuleid(o),
							mapping.getModuleData().getModule_id(),mapping.getOutlink(o));
				}
			});
		}

	}

	@Override
	public View getView() {
		// The pager itself is the root view.
		return this;
	}

	@Override
	public void setShowHeader(boolean isShowHeader) {

	}

	@Override
	public void onPageSelected(final int position) {
		super.onPageSelected(position);
		try {
			// Caches the header of the first page's list whatever page is selected; a failure is
			// only printed.
			DataListView lv = (DataListView) views.get(0);
			staticSlideImageView = ((TDataAdapter)lv.getAdapter()).getHeaderView();
		}catch(Exception e){
			e.printStackTrace();
		}
		// Loads the selected page half a second later; dataViews indexes match page positions
		// because show builds pages in that order.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dataViews.get(position).firstLoad();
			}
		}, 500);
	}

	@Override
	public boolean isNonLeftView() {
		// True only on the first tab when its list has no slider header or its slider is on the
		// first image; any other case gives false.
		if(getTagLayout().getPostion()==0 && views != null && views.size()>0){
			boolean isNonLeft = false;
			DataListView lv = (DataListView) views.get(0);
			View siv = ((TDataAdapter)lv.getAdapter()).getHeaderView();
			if(siv != null && siv instanceof SlideImageView){
				isNonLeft = ((SlideImageView)siv).getCurrentPos() == 0;  //判断当前值是否为0
			}else{
				isNonLeft = true;
			}
			return isNonLeft;
		}
		return false;
	}


	@Override
	public void reinit() {
		if (staticSlideImageView!=null){
		}
	}

	@Override
	public void destory() {
		if (staticSlideImageView!=null){
		}

	}
}
